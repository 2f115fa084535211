/*
 * Sets SubmitterImpl up for a form: offline-mode messages and report handling are on, and a record
 * is started by handing it to runSubmit, whose results it returns.
 */
package com.solrafen.snappii.submit;

import android.content.Context;

import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.values.SFormValue;

import java.util.List;

/**
 * The submitter the app creates for a form: runs the record with pending queries allowed.
 */
public class FormSubmitter extends SubmitterImpl {

    public FormSubmitter(Context context, UniversalForm control, SFormValue formValue) {
        super(context, control, formValue);
    }

    @Override
    boolean isShowOfflineModeMessages() {
        return true;
    }

    @Override
    boolean needReportHandling() {
        return true;
    }

    /**
     * SubmitTest shows that an UPDATE of a missing item ends this with one result and leaves the
     * record unfinished.
     */
    @Override
    List<ActionResult> startSubmit(FormSubmitTaskRecord record) {
        return runSubmit(record);
    }
}
