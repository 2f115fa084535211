package com.solrafen.snappii.config

import com.solrafen.snappii.config.controls.UniversalForm

/** The loaded app: its forms and where its submissions go. */
class AppConfig(val forms: List<UniversalForm>, val appDbId: String?, val branch: String?)

/** What a form does on submit: writes to a datasource, or makes a report when it names none. */
class FormAction(val dataSource: String?, val submissionType: SubmissionType?) {
    enum class SubmissionType { ADD, UPDATE }

    val isDataSourceAction get() = dataSource != null
}
