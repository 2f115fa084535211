/*
 * Stores each datasource's items as one Gson JSON array in private shared preferences, keyed by
 * datasource name. getItems reads and decodes the whole list, and saveItems encodes and replaces
 * it, so callers change an item by reading, editing and saving the full list.
 */
package com.solrafen.snappii.database

import android.content.Context
import com.google.gson.Gson
import com.solrafen.snappii.SnappiiApplication
import com.solrafen.snappii.config.controls.Control
import com.solrafen.snappii.values.SValue

/** A datasource record: its texts by control id. */
class DatasourceItem(val key: String?) {
    val values = LinkedHashMap<String?, String?>()

    companion object {
        @JvmStatic
        fun createEmpty() = DatasourceItem(null)
    }
}

/** Reads and keeps the datasources' items on the device. */
object DataSourceUtils {
    private val preferences get() = SnappiiApplication.getInstance().getSharedPreferences("datasources", Context.MODE_PRIVATE)

    /**
     * A stored text becomes a non-empty SValue, and a control id the item lacks gives null; the
     * caller sets the control id.
     */
    @JvmStatic
    fun getValueFromDatasourceItem(item: DatasourceItem, control: Control): SValue? =
        item.values[control.controlId]?.let { SValue().apply { textValue = it; isEmpty = false } }

    @JvmStatic
    fun getItems(dataSource: String): MutableList<DatasourceItem> =
        preferences.getString(dataSource, null)?.let { Gson().fromJson(it, Array<DatasourceItem>::class.java).toMutableList() } ?: mutableListOf()

    @JvmStatic
    fun saveItems(dataSource: String, items: List<DatasourceItem>) {
        preferences.edit().putString(dataSource, Gson().toJson(items)).apply()
    }
}
