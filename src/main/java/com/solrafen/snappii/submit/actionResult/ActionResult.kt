package com.solrafen.snappii.submit.actionResult

/** What an action's task reports: a message, and how a failure is handled. */
class ActionResult(val message: String?, val isRecoverableAfterError: Boolean, private val failNext: Boolean) {
    fun failNextOnError() = failNext
}
