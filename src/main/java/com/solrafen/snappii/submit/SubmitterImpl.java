/*
 * Base for form submitters: submit() wraps record building and the subclass's startSubmit in a
 * Single, so both run only when the Single is subscribed. runSubmit stores the record in the
 * outgoing store, submits it through SyncFormSubmit and then refreshes the unfinished count.
 */
package com.solrafen.snappii.submit;

import android.content.Context;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.database.orm.SubmitInfoRecord;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.utils.SubmitUtils;
import com.solrafen.snappii.values.SFormValue;

import java.util.List;
import java.util.ListIterator;

import rx.Single;
import rx.SingleSubscriber;

import timber.log.Timber;

abstract class SubmitterImpl {
    private final Context applicationContext;
    private final UniversalForm universalForm;
    private final SFormValue formValue;
    /**
     * Starts as DEFAULT. A value from setReportFormat counts only if it is set before the Single
     * from submit is subscribed, since createRecord reads it then.
     */
    private FormSubmitTaskRecord.UserChosenReportType reportType;

    SubmitterImpl(Context context, UniversalForm control, SFormValue formValue) {
        this.applicationContext = context.getApplicationContext();
        this.universalForm = control;
        this.formValue = formValue;
        reportType = FormSubmitTaskRecord.UserChosenReportType.DEFAULT;
    }

    void setReportFormat(FormSubmitTaskRecord.UserChosenReportType reportType) {
        this.reportType = reportType;
    }

    Single<List<ActionResult>> submit(final List<FormAction> actions) {
        return Single.create((SingleSubscriber<? super List<ActionResult>> subscriber) -> {
            final FormSubmitTaskRecord record = createRecord(actions);
            List<ActionResult> results = startSubmit(record);
            // The work has already run by this point; an unsubscribed subscriber just gets no
            // result.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onSuccess(results);
            }
        });
    }

    private FormSubmitTaskRecord createRecord(List<FormAction> actions) {
        final FormSubmitTaskRecord record = SubmitUtils.compileSubmitTask(universalForm, formValue, actions, reportType);

        // PDF form records keep every action, data-source ones included, whatever the mode.
        if(universalForm instanceof PdfFormControl){
            return record;
        }

        // mode 2 is the EDIT mode
        if (formValue.getMode() == 2
                && formValue.getDatasourceItem() == null) {
            // With mode 2 and no datasource item, data-source actions are removed from the
            // record's list in place, and the other actions stay.
            ListIterator<FormAction> iterator = record.getActions().getList().listIterator();
            while (iterator.hasNext()) {
                FormAction action = iterator.next();
                if (action.isDataSourceAction()) {
                    iterator.remove();
                    Timber.i("Refuse to submit to dataSource. Have not proper dataSource item with EDIT mode.");
                }
            }
        }
        return record;
    }

    UniversalForm getControl() {
        return universalForm;
    }

    private void saveRecordInDatabase(FormSubmitTaskRecord record) {
        SubmitUtils.saveFormToOutgoing(applicationContext, record);
    }

    List<ActionResult> runSubmit(FormSubmitTaskRecord record) {
        // Allows pending queries by default, while SimpleFormSubmit's own setting is false.
        return runSubmit(record, true);
    }

    List<ActionResult> runSubmit(FormSubmitTaskRecord record, boolean allowPendingQueries) {
        // The record is stored before the submit, because SyncFormSubmit's postprocessing then
        // updates or removes the stored task by record id.
        saveRecordInDatabase(record);

        SyncFormSubmit formSubmit = new SyncFormSubmit(applicationContext, getControl());
        formSubmit.setPendingQueriesAllowed(allowPendingQueries);
        formSubmit.submit(record);
        List<ActionResult> results = formSubmit.getResults();

        SubmitInfoRecord submitInfo = record.getSubmitInfo();
        // The unfinished count is refreshed only when the record carries submit info, keyed by its
        // app database id and branch.
        if (submitInfo != null) {
            SubmitUtils.updateUnfinishedCount(applicationContext, submitInfo.getAppDbId(), submitInfo.getBranch());
        }
        return results;
    }

    abstract boolean isShowOfflineModeMessages();

    abstract boolean needReportHandling();

    /**
     * Called inside the Single from submit with the freshly built record; its list becomes the
     * Single's success value.
     */
    abstract List<ActionResult> startSubmit(FormSubmitTaskRecord record);
}
