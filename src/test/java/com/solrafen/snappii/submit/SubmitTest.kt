/*
 * Exercises submitting a two-action form, an ADD to orders followed by a report, through
 * SimpleFormSubmit, FormSubmitter and SyncFormSubmit. The cases check that results come in action
 * order, the stored item and the report text, the unfinished count written after a submit, what an
 * offline submit leaves in the record, an UPDATE stopped by a missing item, and edit mode without
 * an item.
 */
package com.solrafen.snappii.submit

import android.net.ConnectivityManager
import com.solrafen.snappii.SnappiiApplication
import com.solrafen.snappii.config.*
import com.solrafen.snappii.config.FormAction.SubmissionType.ADD
import com.solrafen.snappii.config.FormAction.SubmissionType.UPDATE
import com.solrafen.snappii.config.controls.*
import com.solrafen.snappii.database.DataSourceUtils
import com.solrafen.snappii.database.orm.FormSubmitTaskHelper
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord.UserChosenReportType.DEFAULT
import com.solrafen.snappii.utils.SubmitUtils
import com.solrafen.snappii.values.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SubmitTest {
    private val app get() = SnappiiApplication.getInstance()
    private val add = FormAction("orders", ADD)
    private val report = FormAction(null, null)
    private val form = UniversalForm("order", null, listOf(add, report))
    private val formValue = SFormValue("order").apply { addControlValue(SValue().apply { controlId = "qty"; textValue = "3"; isEmpty = false }) }

    init {
        // JUnit builds a new instance for each test, so every test gets this config and its
        // records carry app and main.
        SnappiiApplication.config = AppConfig(listOf(form), "app", "main")
    }

    private fun unfinished() = FormSubmitTaskHelper.getHelper(app).use { it.countUnfinished("app", "main") }

    private fun submit(form: UniversalForm, actions: List<FormAction>) = FormSubmitter(app, form, formValue).submit(actions).toBlocking().value()

    @Test
    fun simpleSubmitRunsActionsInOrderAndFinishesOnline() {
        val record = SubmitUtils.compileSubmitTask(form, formValue, form.actions, DEFAULT)
        val submit = SimpleFormSubmit(form).apply { submit(record) }
        // Results follow action order: the datasource save first, then the report's path.
        assertEquals("Saved to orders", submit.results[0].message)
        assertEquals("qty: 3", File(submit.results[1].message!!).readText())
        assertTrue(record.isFinished)
    }

    @Test
    fun formSubmitterStoresItemAndEmptiesOutgoing() {
        assertEquals(2, submit(form, form.actions).size)
        assertEquals("3", DataSourceUtils.getItems("orders").single().values["qty"])
        // The default of -1 tells a count that was never written apart from a written zero.
        assertEquals(0, app.getSharedPreferences("outgoing", 0).getInt("unfinished_app_main", -1))
    }

    @Test
    fun offlineDatasourceTaskStopsLaterTasksAndRecordKeepsFailedAndUnreachedActions() {
        // With no active network, Utils.isConnected returns false.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val laterReport = FormAction(null, null)
        val record = SubmitUtils.compileSubmitTask(form, formValue, listOf(report, add, laterReport), DEFAULT)
        SubmitUtils.saveFormToOutgoing(app, record)
        val submit = SyncFormSubmit(app, form).apply { submit(record) }
        // The report runs and the offline ADD fails, giving two results; laterReport never runs.
        assertEquals(2, submit.results.size)
        // The finished report is gone, while the failed ADD and the unreached report stay in the
        // record.
        assertEquals(listOf(add, laterReport), record.actions.list)
        assertEquals(1, unfinished())
    }

    @Test
    fun updateOfMissingItemStopsAtPrepareAndRecordStays() {
        assertEquals(1, submit(form, listOf(FormAction("orders", UPDATE), report)).size)
        assertEquals(1, unfinished())
    }

    @Test
    fun editModeWithoutItemDropsDatasourceActionsExceptForPdfForms() {
        // 2 is the mode that FormDatasourceItemAutoFiller treats as EDIT; this form value has no
        // datasource item.
        formValue.mode = 2
        assertEquals(1, submit(form, form.actions).size)
        assertEquals(2, submit(PdfFormControl("pdf", null, form.actions), form.actions).size)
        // Only the PDF form's ADD stored an item.
        assertEquals(1, DataSourceUtils.getItems("orders").size)
    }
}
