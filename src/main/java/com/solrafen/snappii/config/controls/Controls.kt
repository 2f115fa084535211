package com.solrafen.snappii.config.controls

import com.solrafen.snappii.config.FormAction

/** A control of a form, with the formulas and auto-fill value that fill it. */
open class Control(val controlId: String?) {
    var formula: String? = null
    var defaultValueFormula: String? = null
    var autoFillValue: String? = null
}

/** A page of a form. */
class SnappiiPage(val controls: List<Control>)

/** A form: its pages and the actions it runs on submit. */
open class UniversalForm(controlId: String?, val pages: List<SnappiiPage>?, val actions: List<FormAction>) : Control(controlId) {
    var autoFillDataSource: String? = null
    val dataSourceAction get() = actions.firstOrNull { it.isDataSourceAction }
}

/** A form filled in over a PDF. */
class PdfFormControl(controlId: String?, pages: List<SnappiiPage>?, actions: List<FormAction>) : UniversalForm(controlId, pages, actions)

/** A QR code or barcode input. */
class CodeInput(controlId: String?, val isQRCode: Boolean?) : Control(controlId)

/** A button, shown with its image. */
class SnappiiButton(controlId: String?, val imageUrl: String?) : Control(controlId)
