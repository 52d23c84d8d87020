package com.talrabex.insight.client.pcm.editor;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * A check box element of a form.
 */
public class FormCheckBox extends FormElement {
    /** The default value of this checkbox */
    public static final String DEFAULT_VALUE = "y";
    public static final String DEFAULT_TEXT = "";

    /** The description for display next to the checkbox. */
    protected String textLabel;
    /** The initial value of this checkbox */
    protected boolean startingChecked = false;
    /** Whether this checkbox is checked. */
    protected boolean checked = false;

    /** The check box this FormCheckBox holds */
    protected JCheckBox checkBox = null;

    /** Creates a checkbox. */
    public FormCheckBox(Object owner, String name, String display, String text, boolean required, boolean checked, boolean readOnly)
    {
        super(owner, name, display, required);
        setText(text);
        setStartingChecked(checked);
        setChecked(checked);
        setReadOnly(readOnly);
    }


    /**
     * The Swing check box is created lazily, once, from the current text and checked state, and is
     * reused afterwards.
     */
    public JComponent getInputComponent()
    {
        if(checkBox == null) {
            checkBox = new JCheckBox(getText(), isChecked());
            checkBox.setEnabled(!isReadOnly());
        }
        return checkBox;
    }

    public JCheckBox getCopyForwardCheckBox()
    {
        return (JCheckBox) getInputComponent();
    }

    public FormSingleValidation validate()
    {
        if(isRequired() && !isChecked())
            return new FormSingleValidation(this, true,
                "Checkbox " + getDisplayName() + " is not selected.",
                "Checkbox " + getDisplayName() + " must be selected.", null );

        return null;
    }

    /**
     * Sets whether this checkbox is checked.
     */
    public void setChecked(boolean checked)
    {
        // The flag and any existing check box are updated together so they stay in step.
        this.checked = checked;
        if(checkBox != null)
            checkBox.setSelected(checked);
    }

    /** Tells whether the user has checked this checkbox. */
    public boolean isChecked()
    {
        // Once the check box exists, it is the source of truth and the flag is refreshed from it.
        if(checkBox != null)
            checked = checkBox.isSelected();

        return checked;
    }

    /** Lets you set whether this checkbox is initially checked */
    public void setStartingChecked(boolean checked)
    {
        startingChecked = checked;
    }

    /** Gets the value this checkbox had before the user messed with it. */
    public boolean getStartingChecked()
    {
        return startingChecked;
    }

    public void setText(String text)
    {
        this.textLabel = text;
        if (checkBox != null)
            checkBox.setText(text);
    }

    public String getText()
    {
        // A null label is reported as an empty string.
        if (textLabel == null)
            return "";

        return textLabel;
    }

    public void setValue(String o)
    {
        // A read-only box ignores setValue. Only the first value is stored; any non-empty string
        // checks the box, while null or "" unchecks it.
        if(!isReadOnly()) {
            if(value == null)
                value = o;
            setChecked(o != null && o.length() > 0);
        }
    }

    public void setStartingValue(String o)
    {
        // nothing to do
    }

    public String getStartingValue()
    {
        return null;
    }

    public boolean isChanged()
    {
        // Changed means the box now differs from its starting state, not from the value string.
        return getStartingChecked() != isChecked();
    }
}
