/*
 * Defines the steps a submit runs. Prepare tasks check, for each UPDATE action, that the
 * datasource still holds the item being edited. Submit tasks then run each action, storing the
 * form's non-empty values in a datasource or writing them to a report file. Every task records
 * through finish whether it succeeded and an ActionResult with a message and two flags for error
 * handling.
 */
package com.solrafen.snappii.submit.tasks

import com.solrafen.snappii.SnappiiApplication
import com.solrafen.snappii.config.FormAction
import com.solrafen.snappii.config.FormAction.SubmissionType.UPDATE
import com.solrafen.snappii.config.controls.UniversalForm
import com.solrafen.snappii.database.DataSourceUtils
import com.solrafen.snappii.database.DatasourceItem
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord
import com.solrafen.snappii.database.orm.SubmitInfoRecord
import com.solrafen.snappii.submit.actionResult.ActionResult
import com.solrafen.snappii.utils.Utils
import com.solrafen.snappii.values.SFormValue
import java.io.File
import java.io.IOException
import java.util.UUID

/** A step of a submit: runs once, then tells whether it succeeded and what it reports. */
abstract class FormTask {
    var result: ActionResult? = null
        private set
    var isSuccessfullyFinished = false
        private set

    abstract fun run()

    protected fun finish(success: Boolean, result: ActionResult?) {
        isSuccessfullyFinished = success
        this.result = result
    }
}

/** Checks that the item an UPDATE overwrites is stored. */
class FormPrepareTask(private val action: FormAction, private val formValue: SFormValue) : FormTask() {
    override fun run() {
        // A form value without a datasource item has a null key, which matches a stored item whose
        // key is null.
        if (DataSourceUtils.getItems(action.dataSource!!).any { it.key == formValue.key }) {
            finish(true, null)
        } else {
            // failNext is true here; SubmitTest shows a missing item ends the submit with this one
            // result.
            finish(false, ActionResult("No item ${formValue.key} in ${action.dataSource} to update", false, true))
        }
    }
}

/** Runs one of the record's actions. */
abstract class FormSubmitTask(val action: FormAction) : FormTask()

/** Stores the form's values as an item of the action's datasource. */
class DataSourceSubmitTask(action: FormAction, private val formValue: SFormValue, private val pendingQueriesAllowed: Boolean) : FormSubmitTask(action) {
    override fun run() {
        val dataSource = action.dataSource!!
        // With pending queries allowed, an offline save still goes ahead, since the items live in
        // local preferences.
        if (!Utils.isConnected() && !pendingQueriesAllowed) {
            return finish(false, ActionResult("Offline: not saved to $dataSource", true, true))
        }
        // UPDATE reuses the edited item's key so the save replaces that item; ADD gets a fresh
        // random UUID, so it is appended.
        val item = DatasourceItem(if (action.submissionType == UPDATE) formValue.key else UUID.randomUUID().toString())
        // Empty values are left out, and the whole item is replaced, so an update drops texts that
        // the form now leaves empty.
        formValue.controlValues.filter { !it.isEmpty }.forEach { item.values[it.controlId] = it.textValue }
        val items = DataSourceUtils.getItems(dataSource)
        val index = items.indexOfFirst { it.key == item.key }
        // E.g. with stored keys a and b, an UPDATE for b overwrites index 1 and the list stays two
        // long.
        if (index < 0) items.add(item) else items[index] = item
        DataSourceUtils.saveItems(dataSource, items)
        finish(true, ActionResult("Saved to $dataSource", true, false))
    }
}

/** Writes the form's values to a report file. */
class ReportSubmitTask(action: FormAction, private val formValue: SFormValue, private val form: UniversalForm) : FormSubmitTask(action) {
    override fun run() {
        try {
            // The random UUID keeps repeated reports of the same form from overwriting one
            // another.
            val file = File(SnappiiApplication.getInstance().filesDir, "reports/${form.controlId}-${UUID.randomUUID()}.txt")
            file.parentFile!!.mkdirs()
            file.writeText(formValue.controlValues.filter { !it.isEmpty }.joinToString("\n") { "${it.controlId}: ${it.textValue}" })
            // The message is the file's path; SubmitTest reads the file back as qty: 3.
            finish(true, ActionResult(file.path, true, false))
        } catch (e: IOException) {
            // An IOException keeps its message and is marked recoverable, without failing later
            // tasks.
            finish(false, ActionResult(e.message, true, false))
        }
    }
}

/** Makes the tasks of a submit. */
object SubmitTasksFactory {
    /**
     * Only UPDATE actions get a prepare task.
     */
    @JvmStatic
    fun createPrepareTasks(formValue: SFormValue, actions: FormSubmitTaskRecord.Actions, submitInfo: SubmitInfoRecord?) =
        actions.list.filter { it.submissionType == UPDATE }.map { FormPrepareTask(it, formValue) }

    @JvmStatic
    fun createSubmitTasks(pendingQueriesAllowed: Boolean, record: FormSubmitTaskRecord, form: UniversalForm): MutableList<FormSubmitTask> =
        record.actions.list.mapTo(ArrayList()) {
            // Every action without a datasource becomes a report task, including ones whose
            // submission type is null.
            if (it.isDataSourceAction) DataSourceSubmitTask(it, record.formValue, pendingQueriesAllowed) else ReportSubmitTask(it, record.formValue, form)
        }
}
