package com.solrafen.snappii.values

import com.solrafen.snappii.config.controls.Control
import com.solrafen.snappii.database.DataSourceUtils
import com.solrafen.snappii.database.DatasourceItem

/** A form's value: its controls' values by control id, in the order they were added. */
class SFormValue(controlId: String?) : SValue() {
    private val values = LinkedHashMap<String?, SValue>()
    var datasourceItem: DatasourceItem? = null
    var mode = 0
    val key get() = datasourceItem?.key
    val controlValues: Collection<SValue> get() = values.values

    init {
        this.controlId = controlId
    }

    fun addControlValue(value: SValue) {
        values[value.controlId] = value
    }

    fun addControlValues(values: List<SValue>) = values.forEach(::addControlValue)

    fun getValueByControlId(controlId: String?) = values[controlId]
}

/** Makes control values. */
object SValueFactory {
    /** The item's value for the control, else an empty value; either way of that control. */
    @JvmStatic
    fun createControlValue(control: Control, item: DatasourceItem?): SValue =
        (item?.let { DataSourceUtils.getValueFromDatasourceItem(it, control) } ?: SValue()).apply { controlId = control.controlId }
}
