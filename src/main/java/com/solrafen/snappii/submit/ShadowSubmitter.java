/*
 * Submits a form without showing it by building a fresh form value, filling it from auto-fill
 * values, an auto-fill datasource item or per-control defaults, running the default-value and
 * value formulas, and then submitting the result. The class listens to both formula managers, so
 * every recalculated value is written back into formValue. submit() must run first, because it
 * sets controls, formValue and formulasManager, which the listener methods and execute() read.
 */
package com.solrafen.snappii.submit;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.ui.view.ControlValueFormulasManager;
import com.solrafen.snappii.ui.view.DefaultValueFormulasManager;
import com.solrafen.snappii.ui.view.FormulasManagerBase;
import com.solrafen.snappii.ui.view.form.FormDatasourceItemAutoFiller;
import com.solrafen.snappii.ui.view.form.FormFieldsAutoFiller;
import com.solrafen.snappii.utils.SubmitUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import timber.log.Timber;

public class ShadowSubmitter implements ControlValueFormulasManager.OnDefaultValueRecalculatedListener, ControlValueFormulasManager.OnValueRecalculatedListener {

    private final UniversalForm universalForm;
    /**
     * Keyed by control id and filled by submit(); valueRecalculated looks controls up here.
     */
    private Map<String, Control> controls;
    private ControlValueFormulasManager formulasManager;
    /**
     * Null until submit() runs, which is why valueRecalculated checks it.
     */
    private SFormValue formValue;

    public ShadowSubmitter(UniversalForm control) {
        this.universalForm = control;
    }

    public void submit() {
        controls = getAllControls(universalForm);
        formValue = getFormValue(universalForm);

        // Auto-fill values go in first, so the loop below only fills the controls they left
        // without a value.
        List<SValue> autoFillValues = new FormFieldsAutoFiller().getAutoFillValues(universalForm);
        formValue.addControlValues(autoFillValues);
        FormDatasourceItemAutoFiller formDatasourceItemAutoFiller = new FormDatasourceItemAutoFiller(0);
        formDatasourceItemAutoFiller.setKey(formValue.getKey());
        DatasourceItem autoFillDatasourceItem = formDatasourceItemAutoFiller.getAutoFillDatasourceItem(universalForm, formValue.getDatasourceItem(), formValue.getMode());
        // If an auto-fill datasource item exists, a control takes its value from that item, tagged
        // with the control id, and a control the item has no value for stays empty. Only when
        // there is no such item does each remaining control get a value from SValueFactory.
        for (Control control : controls.values()) {
            if (formValue.getValueByControlId(control.getControlId()) == null) {
                if (autoFillDatasourceItem != null) {
                    SValue valueFromDatasourceItem = DataSourceUtils.getValueFromDatasourceItem(autoFillDatasourceItem, control);
                    if (valueFromDatasourceItem != null) {
                        valueFromDatasourceItem.setControlId(control.getControlId());
                        formValue.addControlValue(valueFromDatasourceItem);
                    }
                } else {
                    SValue value = SValueFactory.createControlValue(control, formValue.getDatasourceItem());
                    formValue.addControlValue(value);
                }
            }
        }

        // Controls without values are judged from autoFillValues alone, not from the datasource
        // item values added above.
        List<Control> controlsWithoutValues = DefaultValueFormulasManager.getControlsWithoutValues(controls.values(), autoFillValues);
        DefaultValueFormulasManager defaultValueFormulas = new DefaultValueFormulasManager(controlsWithoutValues, formValue);
        defaultValueFormulas.setDefaultValueRecalculatedListener(this);
        formulasManager = new ControlValueFormulasManager(controls.values(), formValue);
        formulasManager.setValueRecalculatedListener(this);
        formulasManager.setDefaultValueRecalculatedListener(this);

        // Default formulas start first, and their results reach formValue through
        // defaultValueRecalculated.
        defaultValueFormulas.recalculateAll();

        // The submit is not run right after this call but from the callback, once recalculateAll
        // reports a finished calculation.
        formulasManager.recalculateAll(new FormulasManagerBase.CalculationListener() {
            @Override
            public void calculationFinished(FormulasManagerBase.Calculation calculation, SValue value) {
                execute();
            }
        });
    }

    /**
     * Merges the controls of all pages into one map by control id. A null or empty page list gives
     * an empty map, and a repeated id keeps the control met last.
     */
    private Map<String, Control> getAllControls(UniversalForm form) {
        Map<String, Control> result = new HashMap<>();
        List<SnappiiPage> pages = form.getPages();
        if (pages != null && !pages.isEmpty()) {
            for (SnappiiPage page : pages) {
                List<Control> controls = page.getControls();
                for (Control control : controls) {
                    result.put(control.getControlId(), control);
                }
            }
        }
        return result;

    }

    /**
     * The form value always starts with an empty datasource item; only UPDATE actions switch it to
     * mode 2, and ADD and any other type keep the default mode.
     */
    private SFormValue getFormValue(UniversalForm form) {
        final DatasourceItem datasourceItem = makeDatasourceItem();
        SFormValue formValue = new SFormValue(form.getControlId());
        formValue.setDatasourceItem(datasourceItem);
        final FormAction dataSourceAction = form.getDataSourceAction();
        if (dataSourceAction != null) {
            // mode 2 is the EDIT mode, 0 the default one of a new record
            switch (dataSourceAction.getSubmissionType()) {
                case UPDATE:
                    formValue.setMode(2);
                    break;
                case ADD:
                    formValue.setMode(0);
                    break;
                default:
                    break;
            }
        }
        return formValue;
    }

    private DatasourceItem makeDatasourceItem() {
        return DatasourceItem.createEmpty();
    }

    @Override
    public void valueRecalculated(String controlId, SValue value) {
        Control control = controls.get(controlId);
        if (formValue != null) {
            SValue newValue = SValueFactory.createControlValue(control, formValue.getDatasourceItem());
            newValue.setTextValue(value.getTextValue());
            newValue.setEmpty(false);
            formValue.addControlValue(newValue);
            formulasManager.getFormValue().addControlValue(newValue);
        }
    }

    @Override
    public void defaultValueRecalculated(String controlId, SValue value) {
        valueRecalculated(controlId, value);
    }

    /**
     * Compiles a submit record from the form's actions with the default report type and hands it
     * to SimpleFormSubmit.
     */
    public void execute() {
        List<FormAction> formActions = SubmitUtils.getFormAction(universalForm);

        FormSubmitTaskRecord record = SubmitUtils.compileSubmitTask(universalForm, formValue, formActions,
                FormSubmitTaskRecord.UserChosenReportType.DEFAULT);

        // Have not proper dataSource item
        boolean removeDataSourceAction = false;

        // In mode 2 with no datasource item, every data-source action is dropped from the record
        // before submit; the other actions still go out.
        if (formValue.getMode() == 2
                && formValue.getDatasourceItem() == null) {
            removeDataSourceAction = true;
        }

        if (removeDataSourceAction) {
            // Removal goes through the ListIterator so the list can shrink while it is being
            // walked.
            ListIterator<FormAction> iterator = record.getActions().getList().listIterator();
            while (iterator.hasNext()) {
                FormAction action = iterator.next();
                if (action.isDataSourceAction()) {
                    iterator.remove();
                    Timber.i("Refuse to submit to dataSource. Have not proper dataSource item with EDIT mode.");
                }
            }
        }

        new SimpleFormSubmit(universalForm).submit(record);
    }


}
