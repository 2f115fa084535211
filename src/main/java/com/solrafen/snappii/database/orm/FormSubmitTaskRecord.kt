/*
 * Persists form submissions in a SQLite outgoing store. FormSubmitTaskRecord holds the form value,
 * the actions still to run and where the submission goes. FormSubmitTaskHelper writes each record
 * as one row: it copies the app database id, branch and finished flag into columns for counting,
 * and keeps the whole record as Gson JSON in data. create must come before update or delete, since
 * it sets the record's id from the insert.
 */
package com.solrafen.snappii.database.orm

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.solrafen.snappii.config.FormAction
import com.solrafen.snappii.values.SFormValue

/** Where a submission goes: the app database and branch. */
class SubmitInfoRecord(val appDbId: String?, val branch: String?)

/** A form submission in the outgoing store: the form value and the actions still to run. */
class FormSubmitTaskRecord(val formValue: SFormValue, actions: MutableList<FormAction>, val submitInfo: SubmitInfoRecord?, val reportType: UserChosenReportType) {
    enum class UserChosenReportType { DEFAULT }

    class Actions(val list: MutableList<FormAction>)

    var id = 0L
    /**
     * Wraps the given list itself, so removing actions from it changes what the next update saves.
     */
    val actions = Actions(actions)
    var isFinished = false
}

/** The outgoing store: one row a submission, the record kept as JSON. */
class FormSubmitTaskHelper private constructor(context: Context) : SQLiteOpenHelper(context, "outgoing.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $TABLE(id INTEGER PRIMARY KEY AUTOINCREMENT, app_db_id TEXT, branch TEXT, finished INTEGER, data TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    private fun row(record: FormSubmitTaskRecord) = ContentValues().apply {
        put("app_db_id", record.submitInfo?.appDbId)
        put("branch", record.submitInfo?.branch)
        // A Boolean is stored as 1 or 0, which countUnfinished compares with finished = 0.
        put("finished", record.isFinished)
        put("data", Gson().toJson(record))
    }

    fun create(record: FormSubmitTaskRecord) {
        // insert returns -1 on failure, and that becomes the id, which matches no row.
        record.id = writableDatabase.insert(TABLE, null, row(record))
    }

    fun update(record: FormSubmitTaskRecord) = writableDatabase.update(TABLE, row(record), "id = ?", arrayOf(record.id.toString()))

    fun delete(id: Long) = writableDatabase.delete(TABLE, "id = ?", arrayOf(id.toString()))

    fun countUnfinished(appDbId: String?, branch: String?) =
        DatabaseUtils.queryNumEntries(readableDatabase, TABLE, "app_db_id = ? AND branch = ? AND finished = 0", arrayOf(appDbId, branch)).toInt()

    companion object {
        private const val TABLE = "form_submit_task"

        @JvmStatic
        fun getHelper(context: Context) = FormSubmitTaskHelper(context)
    }
}
