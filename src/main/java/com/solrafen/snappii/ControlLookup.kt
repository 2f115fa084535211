package com.solrafen.snappii

import com.solrafen.snappii.config.AppConfig
import com.solrafen.snappii.config.controls.Control
import com.solrafen.snappii.ui.view.SView

/** The config's control with this id: a form, or a control on one of the forms' pages. */
fun AppConfig.getControlById(controlId: String?): Control? =
    forms.flatMap { form -> listOf(form) + form.pages.orEmpty().flatMap { it.controls } }
        .firstOrNull { it.controlId == controlId }

/** The control of a form view, looked up in the loaded app config. */
fun getControlById(view: SView<*>): Control? = SnappiiApplication.config?.getControlById(view.controlId)
