/*
 * Base for form panels that track a validity flag and a button bar. Subclasses call buildForm,
 * which adds apply, cancel and reset buttons, calls initForm, and then registers a listener so
 * each validation result from the action registry updates the flag. Subclasses can attach
 * itemListener to controls to mark the form valid and enable apply on any item change.
 */
package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.widgets.CheckedButtonAction;
import ch.hin.cs.client.ui.widgets.GridBagPanel;
import ch.hin.cs.client.ui.widgets.WizardResult;
import ch.hin.cs.client.ui.widgets.fields.ValidatedButton;
import ch.hin.cs.client.ui.validation.ValidationListener;

import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Panel for View Forms with validation
 */
public abstract class ValidatedFormPanel extends GridBagPanel {
    private ValidatedButton primaryField;
    private ValidatedButton secondaryField;
    private boolean valid = false;

    /**
     * primaryField stays null until this runs, so setPrimaryEnabled and itemListener need it
     * called first.
     */
    protected void buildForm(boolean showSecondaryButton) {
        nextRow();
        addFiller();
        getConstraints().fill = GridBagConstraints.HORIZONTAL;
        setVerticalExpand(false);
        nextRow();
        primaryField = createApplyButton();
        secondaryField = createResetButton();

        CheckedButtonAction buttonAction = new CheckedButtonAction(primaryField, createCancelButton(), secondaryField, WizardResult.RESET);
        addComponent(buttonAction, showSecondaryButton);
        nextRow();
        addComponent(createSpacer(1));
        initForm();

        // Registered after initForm; each validation result overwrites the flag, including a true
        // set by itemListener.
        getActionRegistry().addListener(new ValidationListener() {
            @Override
            public void validationPerformed(boolean valid) {
                setValid(valid);
            }
        });
    }

    public void setPrimaryEnabled(boolean enabled) {
        primaryField.setEnabled(enabled);
    }

    protected abstract void initForm();

    protected ItemListener itemListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent itemEvent) {
            setValid(true);
            primaryField.setEnabled(true);
        }
    };

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Starts false and reflects only the latest setValid call.
     */
    public boolean isFormValid() {
        return valid;
    }
}
