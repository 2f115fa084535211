/*
 * Checks what ShadowSubmitter stores when it submits a form with no typed input, by reading back
 * the one item in the orders datasource. The cases cover auto-fill texts, default-value formulas,
 * formulas over other controls, filling from an auto-fill datasource item, and a failing formula
 * whose control is left out.
 */
package com.solrafen.snappii.submit

import com.solrafen.snappii.config.FormAction
import com.solrafen.snappii.config.controls.*
import com.solrafen.snappii.database.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShadowSubmitterTest {
    private fun control(id: String, autoFill: String? = null, default: String? = null, formula: String? = null) =
        Control(id).apply { autoFillValue = autoFill; defaultValueFormula = default; this.formula = formula }

    private fun shadowSubmit(vararg controls: Control, autoFillDataSource: String? = null): Map<String?, String?> {
        val form = UniversalForm("order", listOf(SnappiiPage(controls.toList())), listOf(FormAction("orders", FormAction.SubmissionType.ADD)))
        form.autoFillDataSource = autoFillDataSource
        ShadowSubmitter(form).submit()
        // single() fails the test unless exactly one item was stored.
        return DataSourceUtils.getItems("orders").single().values
    }

    @Test
    fun shadowSubmitStoresAutoFillDefaultAndFormulaValues() {
        val stored = shadowSubmit(control("qty", autoFill = "3"), control("price", default = "2.5 * 4"), control("total", formula = "qty * price"))
        assertEquals(mapOf("qty" to "3", "price" to "10", "total" to "30"), stored)
    }

    @Test
    fun valuesComeFromTheAutoFillDatasourceItem() {
        // The customers item supplies both texts; its key c1 is not carried over, since ADD gives
        // the new item its own key.
        DataSourceUtils.saveItems("customers", listOf(DatasourceItem("c1").apply { values["name"] = "Ann"; values["qty"] = "2" }))
        assertEquals(mapOf("name" to "Ann", "qty" to "2"), shadowSubmit(control("name"), control("qty"), autoFillDataSource = "customers"))
    }

    @Test
    fun defaultValuesKeepAutoFillAndFailingFormulasAreSkipped() {
        val stored = shadowSubmit(control("qty", autoFill = "3", default = "5"), control("note", autoFill = "abc"),
            control("notNumber", formula = "note + 1"), control("total", formula = "qty * 2"))
        // qty keeps its auto-fill 3 over default 5, note + 1 fails on abc so notNumber is left
        // out, and total is 3 * 2.
        assertEquals(mapOf("qty" to "3", "note" to "abc", "total" to "6"), stored)
    }
}
