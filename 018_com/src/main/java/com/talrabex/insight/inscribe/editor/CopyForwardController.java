package com.talrabex.insight.inscribe.editor;

/**
 * Implemented by components holding a copy forward checkbox, so callers can read and set its
 * state.
 */
public interface CopyForwardController
{

    /**
     * This is used to determine if the CopyForwardCheckBox is selected.
     * @returns boolean true or false value representing the state of the copy forward checkbox is selected.
     */
    public boolean isCopyForwardChecked();

    /**
     * This is used to set the copyForward CheckBox with the specified boolean check value.
     * @param newValue true or false value representing the state of the copy forward checkbox to be selected.
     */
    public void setCopyForwardChecked(boolean newValue);

}
