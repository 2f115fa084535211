/*
 * Runs a compiled submit record in two phases, first the prepare tasks and then the submit tasks,
 * each built by SubmitTasksFactory and run in order, with every non-null result gathered in
 * results. A failed prepare task ends the submit with no submit tasks and no postprocessing.
 * Unfinished submit tasks are handed to postprocessing, which subclasses extend.
 */
package com.solrafen.snappii.submit;

import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.tasks.FormPrepareTask;
import com.solrafen.snappii.submit.tasks.FormSubmitTask;
import com.solrafen.snappii.submit.tasks.SubmitTasksFactory;
import com.solrafen.snappii.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SimpleFormSubmit {
    private final UniversalForm universalForm;
    /**
     * Holds the results of both phases; getResults returns this same list.
     */
    private final List<ActionResult> results;

    SimpleFormSubmit(UniversalForm control) {
        this.universalForm = control;
        results = new ArrayList<>();
    }

    public void submit(FormSubmitTaskRecord record) {
        List<FormPrepareTask> prepareTasks = SubmitTasksFactory.createPrepareTasks(
                record.getFormValue(), record.getActions(), record.getSubmitInfo());

        for (FormPrepareTask formPrepareTask : prepareTasks) {
            formPrepareTask.run();

            ActionResult result = formPrepareTask.getResult();
            if (result != null) {
                addResult(result);
            }

            // A failed prepare task stops here after its result is recorded, so the record is
            // never marked finished.
            if (!formPrepareTask.isSuccessfullyFinished()) {
                return;
            }
        }

        executeSubmitTasks(record);
    }

    private void executeSubmitTasks(FormSubmitTaskRecord record) {
        List<FormSubmitTask> submitTasks = SubmitTasksFactory.createSubmitTasks(isPendingQueriesAllowed(), record, universalForm);

        if (!submitTasks.isEmpty()) {
            List<FormSubmitTask> successfullyFinishedTasks = new ArrayList<>();

            for (FormSubmitTask formSubmitTask : submitTasks) {
                formSubmitTask.run();

                ActionResult result = formSubmitTask.getResult();
                if (result != null) {
                    addResult(result);
                }

                // A failed task stops the loop only when its result sets failNextOnError;
                // otherwise later tasks still run.
                if (!formSubmitTask.isSuccessfullyFinished()) {
                    if (result != null && result.failNextOnError()) {
                        break;
                    }
                } else {
                    successfullyFinishedTasks.add(formSubmitTask);
                }
            }
            // What remains are the failed tasks plus any skipped by the break. For example, with
            // tasks A, B and C where B fails with failNextOnError, A is removed and postprocessing
            // gets B and C.
            submitTasks.removeAll(successfullyFinishedTasks);
        }

        postprocessing(submitTasks, record);
    }

    private void addResult(ActionResult result) {
        results.add(result);
    }

    void postprocessing(List<FormSubmitTask> failedSubmitTasks, FormSubmitTaskRecord record) {
        // An empty task list counts as success, but the record is marked finished only while
        // connected.
        if (failedSubmitTasks.isEmpty() && Utils.isConnected()) {
            record.setFinished(true);
        }
    }

    protected boolean isPendingQueriesAllowed() {
        return false;
    }

    public List<ActionResult> getResults() {
        return results;
    }

}
