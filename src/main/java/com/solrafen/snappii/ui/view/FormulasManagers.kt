/*
 * Evaluates control formulas with exp4j, where each control id in the form value stands for that
 * control's number. The base class runs a subclass's calculations in order against the current
 * form value and hands each result to report. ControlValueFormulasManager takes the controls'
 * formulas and reports to valueRecalculatedListener; DefaultValueFormulasManager takes
 * default-value formulas and reports to defaultValueRecalculatedListener. Both listener fields sit
 * on the base class, so each manager ignores the other's listener.
 */
package com.solrafen.snappii.ui.view

import android.util.Log
import com.solrafen.snappii.config.controls.Control
import com.solrafen.snappii.values.SFormValue
import com.solrafen.snappii.values.SValue
import net.objecthunter.exp4j.ExpressionBuilder

/** Evaluates formulas over a form value, whose control ids are the variables, and reports the results. */
abstract class FormulasManagerBase(val formValue: SFormValue) {
    interface CalculationListener {
        fun calculationFinished(calculation: Calculation?, value: SValue?)
    }

    class Calculation(val control: Control, val formula: String)

    var valueRecalculatedListener: ControlValueFormulasManager.OnValueRecalculatedListener? = null
    var defaultValueRecalculatedListener: ControlValueFormulasManager.OnDefaultValueRecalculatedListener? = null

    protected abstract val calculations: List<Calculation>

    protected abstract fun report(controlId: String?, value: SValue)

    /** Reports each result in order, then calls the listener once with the last one. */
    @JvmOverloads
    fun recalculateAll(listener: CalculationListener? = null) {
        var last: Calculation? = null
        var lastValue: SValue? = null
        for (calculation in calculations) {
            // A failed calculation is skipped, so the final listener call gets the last one that
            // worked, or two nulls when none did.
            val value = calculate(calculation) ?: continue
            last = calculation
            lastValue = value
            // Results are not written into formValue here, so a later formula sees a new value
            // only if the listener adds it.
            report(calculation.control.controlId, value)
        }
        listener?.calculationFinished(last, lastValue)
    }

    private fun calculate(calculation: Calculation): SValue? = try {
        val values = formValue.controlValues.filter { it.controlId != null }.associateBy { it.controlId!! }
        // Declaring every id lets a formula name any control; a name that is no control id makes
        // build throw, and the catch turns that into null.
        val expression = ExpressionBuilder(calculation.formula).variables(values.keys).build()
        // An empty value counts 0.
        expression.variableNames.forEach { expression.setVariable(it, values[it]!!.textValue?.ifEmpty { null }?.toDouble() ?: 0.0) }
        val result = expression.evaluate()
        SValue().apply {
            controlId = calculation.control.controlId
            // Whole results drop the decimal part: 2.5 * 4 gives 10.0, stored as 10, while 7.5
            // stays 7.5.
            textValue = if (result % 1 == 0.0) result.toLong().toString() else result.toString()
            isEmpty = false
        }
    } catch (e: Exception) {
        Log.w("Formulas", "${calculation.control.controlId}: ${calculation.formula} failed", e)
        null
    }
}

/** Calculates the controls' formulas. */
class ControlValueFormulasManager(controls: Collection<Control>, formValue: SFormValue) : FormulasManagerBase(formValue) {
    interface OnValueRecalculatedListener {
        fun valueRecalculated(controlId: String?, value: SValue)
    }

    interface OnDefaultValueRecalculatedListener {
        fun defaultValueRecalculated(controlId: String?, value: SValue)
    }

    override val calculations = controls.mapNotNull { control -> control.formula?.let { Calculation(control, it) } }

    override fun report(controlId: String?, value: SValue) {
        valueRecalculatedListener?.valueRecalculated(controlId, value)
    }
}

/** Calculates the controls' default-value formulas. */
class DefaultValueFormulasManager(controls: List<Control>, formValue: SFormValue) : FormulasManagerBase(formValue) {
    override val calculations = controls.mapNotNull { control -> control.defaultValueFormula?.let { Calculation(control, it) } }

    override fun report(controlId: String?, value: SValue) {
        defaultValueRecalculatedListener?.defaultValueRecalculated(controlId, value)
    }

    companion object {
        @JvmStatic
        fun getControlsWithoutValues(controls: Collection<Control>, values: List<SValue>): List<Control> {
            val controlIds = values.map { it.controlId }.toSet()
            return controls.filter { it.controlId !in controlIds }
        }
    }
}
