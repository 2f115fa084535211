package com.solrafen.snappii.ui.view.form

import com.solrafen.snappii.config.controls.UniversalForm
import com.solrafen.snappii.database.DataSourceUtils
import com.solrafen.snappii.database.DatasourceItem
import com.solrafen.snappii.values.SValue

/** Makes the values of a form's controls that have an auto-fill value. */
class FormFieldsAutoFiller {
    fun getAutoFillValues(form: UniversalForm): List<SValue> = form.pages.orEmpty().flatMap { it.controls }.mapNotNull { control ->
        control.autoFillValue?.let { SValue().apply { controlId = control.controlId; textValue = it; isEmpty = false } }
    }
}

/** Finds the datasource item that fills a form: by key, else the one at the index. */
class FormDatasourceItemAutoFiller(private val index: Int) {
    var key: String? = null

    fun getAutoFillDatasourceItem(form: UniversalForm, item: DatasourceItem?, mode: Int): DatasourceItem? {
        // mode 2 is the EDIT mode
        if (mode == 2 && item?.key != null) return item
        val items = DataSourceUtils.getItems(form.autoFillDataSource ?: return null)
        return if (key != null) items.firstOrNull { it.key == key } else items.getOrNull(index)
    }
}
