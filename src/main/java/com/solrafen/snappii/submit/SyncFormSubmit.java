/*
 * Extends SimpleFormSubmit with a pending-queries switch and with postprocessing that keeps the
 * stored submission task in line with the outcome. After the base class may mark the record
 * finished, the stored task is trimmed to the actions of failed tasks and updated, or deleted when
 * none remain. It is also deleted when failures come with an unrecoverable result.
 */
package com.solrafen.snappii.submit;

import android.content.Context;

import com.google.common.collect.FluentIterable;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.FormSubmitTaskHelper;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.tasks.FormSubmitTask;
import com.solrafen.snappii.utils.SubmitUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class SyncFormSubmit extends SimpleFormSubmit {

    /**
     * Read when submit tasks are created, so it must be set before submit.
     */
    private boolean isPendingQueriesAllowed = false;
    private final Context context;

    public SyncFormSubmit(Context context, UniversalForm control) {
        super(control);
        this.context = context.getApplicationContext();
    }

    void setPendingQueriesAllowed(boolean pendingQueriesAllowed) {
        isPendingQueriesAllowed = pendingQueriesAllowed;
    }

    @Override
    protected boolean isPendingQueriesAllowed() {
        return isPendingQueriesAllowed;
    }

    @Override
    void postprocessing(List<FormSubmitTask> failedSubmitTasks, FormSubmitTaskRecord record) {
        super.postprocessing(failedSubmitTasks, record);

        List<ActionResult> results = getResults();
        // With no failed tasks, the update path removes every action and so deletes the task. With
        // failures, the task is kept only if every non-null result is recoverable; for example, if
        // B fails recoverably and C was skipped, the stored task keeps B and C.
        if (failedSubmitTasks.isEmpty() || !hasUnrecoverableError(results)) {
            updateFormSubmissionRecord(failedSubmitTasks, record);
        } else {
            SubmitUtils.removeFormSubmissionTask(context, record.getId());
        }
    }

    /**
     * True when any non-null result reports that it cannot recover after an error.
     */
    private boolean hasUnrecoverableError(List<ActionResult> results) {
        return FluentIterable.from(results).anyMatch(actionResult -> actionResult != null &&
                !actionResult.isRecoverableAfterError());
    }

    private void updateFormSubmissionRecord(List<FormSubmitTask> failedSubmitTasks, FormSubmitTaskRecord record) {
        final ArrayList<FormAction> taskActions = new ArrayList<>();
        if (failedSubmitTasks != null && !failedSubmitTasks.isEmpty()) {
            for (FormSubmitTask formSubmitTask : failedSubmitTasks) {
                taskActions.add(formSubmitTask.getAction());
            }
        }

        // Actions are matched with contains, so FormAction equality decides which ones stay.
        Iterator<FormAction> iterator = record.getActions().getList().iterator();
        while (iterator.hasNext()) {
            FormAction action = iterator.next();
            if (!taskActions.contains(action)) {
                iterator.remove();
            }
        }

        if (record.getActions().getList().isEmpty()) {
            SubmitUtils.removeFormSubmissionTask(context, record.getId());
        } else {
            updateFormSubmissionTask(record);
        }
    }

    private void updateFormSubmissionTask(FormSubmitTaskRecord record) {
        FormSubmitTaskHelper helper = FormSubmitTaskHelper.getHelper(context);
        // An update failure is logged and not rethrown, and the helper is closed in every case.
        try {
            helper.update(record);
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            helper.close();
        }
    }

}
