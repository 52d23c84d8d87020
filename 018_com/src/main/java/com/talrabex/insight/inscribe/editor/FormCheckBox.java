/*
 * Models a form field as a checkbox whose checked state, not its string value, is what gets
 * validated and compared for change. The Swing checkbox is built lazily. Once it exists,
 * setChecked and setText push into it and isChecked reads back from it, so the flag follows user
 * clicks.
 */
package com.talrabex.insight.inscribe.editor;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class FormCheckBox extends FormElement {
    public static final String DEFAULT_VALUE = "y";
    public static final String DEFAULT_TEXT = "";
    protected String textLabel;
    protected boolean startingChecked = false;
    protected boolean checked = false;
    protected JCheckBox checkBox = null;

    public FormCheckBox(Object key, String name, String value, String text, boolean required, boolean checked, boolean readOnly) {
        super(key, name, value, required);
        setText(text);
        setStartingChecked(checked);
        // The checked state comes from this argument, because this class's field initializers run
        // after super returns and reset whatever the superclass constructor set through setValue.
        setChecked(checked);
        setReadOnly(readOnly);
    }

    public JComponent getInputComponent() {
        if (checkBox == null) {
            checkBox = new JCheckBox(getText(), isChecked());
            // Enablement is fixed at creation, so a later setReadOnly does not reach a checkbox
            // that already exists.
            checkBox.setEnabled(!isReadOnly());
        }
        return checkBox;
    }

    public JCheckBox getCopyForwardCheckBox() {
        // Returns the input checkbox itself, not the separate one built by getCopyFwdCheckBox.
        return (JCheckBox) getInputComponent();
    }

    public FormSingleValidation validate() {
        if (isRequired() && !isChecked()) {
            return new FormSingleValidation(this,
                true,
                new StringBuffer().append("Checkbox ").append(getDisplayName()).append(" is not selected.").toString(),
                new StringBuffer().append("Checkbox ").append(getDisplayName()).append(" must be selected.").toString(),
                null);
        }
        return null;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checkBox != null) {
            checkBox.setSelected(checked);
        }
    }

    public boolean isChecked() {
        if (checkBox != null) {
            checked = checkBox.isSelected();
        }
        return checked;
    }

    public void setStartingChecked(boolean startingChecked) {
        this.startingChecked = startingChecked;
    }

    public boolean getStartingChecked() {
        return startingChecked;
    }

    public void setText(String textLabel) {
        this.textLabel = textLabel;
        if (checkBox != null) {
            checkBox.setText(textLabel);
        }
    }

    public String getText() {
        if (textLabel == null) {
            return "";
        } else {
            return textLabel;
        }
    }

    public void setValue(String value) {
        if (!isReadOnly()) {
            // The first stored value sticks, and the superclass constructor always stores at least
            // an empty string. Later calls therefore only change the checked state: "y" checks,
            // while "" or null unchecks.
            if (this.value == null) {
                this.value = value;
            }
            setChecked(value != null && value.length() > 0);
        }
    }

    public void setStartingValue(String value) {
        // A checkbox keeps no starting value.
    }

    public String getStartingValue() {
        // A checked start reports DEFAULT_VALUE and an unchecked start reports null, which is why
        // setStartingValue needs to store nothing.
        return getStartingChecked() ? DEFAULT_VALUE : null;
    }

    public boolean isChanged() {
        return getStartingChecked() != isChecked();
    }
} // End class FormCheckBox
