/*
 * Holds the device check and the submit helpers around the outgoing store. compileSubmitTask
 * builds a record from a copy of the chosen actions and the config's database id and branch.
 * saveFormToOutgoing inserts it, removeFormSubmissionTask deletes it by id, and
 * updateUnfinishedCount stores how many unfinished rows that database and branch still have. Each
 * store call opens its own helper and closes it through use.
 */
package com.solrafen.snappii.utils

import android.content.Context
import android.net.ConnectivityManager
import com.solrafen.snappii.SnappiiApplication
import com.solrafen.snappii.config.FormAction
import com.solrafen.snappii.config.controls.UniversalForm
import com.solrafen.snappii.database.orm.FormSubmitTaskHelper
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord
import com.solrafen.snappii.database.orm.SubmitInfoRecord
import com.solrafen.snappii.values.SFormValue

/** Device state. */
object Utils {
    /**
     * Needs an active network that reports connected; no active network counts as offline.
     */
    @JvmStatic
    fun isConnected() = (SnappiiApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .activeNetworkInfo?.isConnected == true
}

/** Builds submit records and keeps the outgoing store. */
object SubmitUtils {
    @JvmStatic
    fun getFormAction(form: UniversalForm) = form.actions.toMutableList()

    @JvmStatic
    fun compileSubmitTask(form: UniversalForm, formValue: SFormValue, actions: List<FormAction>, reportType: FormSubmitTaskRecord.UserChosenReportType) =
        FormSubmitTaskRecord(formValue, actions.toMutableList(), SnappiiApplication.config?.let { SubmitInfoRecord(it.appDbId, it.branch) }, reportType)

    @JvmStatic
    fun saveFormToOutgoing(context: Context, record: FormSubmitTaskRecord) = FormSubmitTaskHelper.getHelper(context).use { it.create(record) }

    @JvmStatic
    fun removeFormSubmissionTask(context: Context, id: Long) {
        FormSubmitTaskHelper.getHelper(context).use { it.delete(id) }
    }

    @JvmStatic
    fun updateUnfinishedCount(context: Context, appDbId: String?, branch: String?) {
        val count = FormSubmitTaskHelper.getHelper(context).use { it.countUnfinished(appDbId, branch) }
        // The key joins id and branch; e.g. app and main give unfinished_app_main.
        context.getSharedPreferences("outgoing", Context.MODE_PRIVATE).edit().putInt("unfinished_${appDbId}_$branch", count).apply()
    }
}
