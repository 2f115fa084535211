/*
 * Builds a one-form config with an auto-fill control, a default-value formula and a formula
 * control, plus an ADD to orders and a report action, then runs three things and prints what they
 * return. ShadowSubmitter submits the form with no typed input. FormSubmitter submits a form value
 * holding only qty set to 7 and waits for its results. An ImageFileOverlayBinder syncs an audio
 * view's path onto a PDF overlay.
 */
package com.solrafen.snappii.submit;

import com.google.gson.Gson;
import com.snappii.library.pdf.overlay.ImagePdfOverlay;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AppConfig;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.ui.view.SAudioInputView;
import com.solrafen.snappii.ui.view.pdf.binder.ImageFileOverlayBinder;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Runs the shadow submit, the submitter and the PDF binder once on a one-form config and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        Control qty = new Control("qty");
        qty.setAutoFillValue("3");
        Control price = new Control("price");
        // 2.5 * 4 evaluates to 10.0, which is stored as 10.
        price.setDefaultValueFormula("2.5 * 4");
        Control total = new Control("total");
        total.setFormula("qty * price");
        UniversalForm form = new UniversalForm("order", List.of(new SnappiiPage(List.of(qty, price, total))),
                List.of(new FormAction("orders", FormAction.SubmissionType.ADD), new FormAction(null, null)));
        // Set as the static config so lookups and submit records see this form and the ids app and
        // main.
        SnappiiApplication.config = new AppConfig(List.of(form), "app", "main");

        // Per ShadowSubmitterTest, this stores qty 3, price 10 and total 30 in orders.
        new ShadowSubmitter(form).submit();
        System.out.println("Stored items: " + new Gson().toJson(DataSourceUtils.getItems("orders")));

        SFormValue formValue = new SFormValue("order");
        SValue value = new SValue();
        value.setControlId("qty");
        value.setTextValue("7");
        value.setEmpty(false);
        formValue.addControlValue(value);
        // Blocks until the submit emits its list of results, one for each action that ran.
        for (ActionResult result : new FormSubmitter(SnappiiApplication.getInstance(), form, formValue).submit(form.getActions()).toBlocking().value()) {
            System.out.println("Result: " + result.getMessage());
        }

        SAudioInputView view = new SAudioInputView(SnappiiApplication.getInstance(), "audio");
        view.getValue().setPath("/sdcard/note.m4a");
        ImagePdfOverlay overlay = new ImagePdfOverlay();
        new ImageFileOverlayBinder(view, overlay).syncOverlay();
        System.out.println("Overlay: " + overlay.getValue() + ", \"" + overlay.getDescription() + "\"");
    }
}
