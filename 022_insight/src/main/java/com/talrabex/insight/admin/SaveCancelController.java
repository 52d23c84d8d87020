package com.talrabex.insight.admin;

import javax.swing.ImageIcon;

/**
 * Implemented by controllers for the com.talrabex.insight.admin.SaveCancelDialog.
 */
public interface SaveCancelController
{
  /**
    * Saves the information from the edit panel.
    */
    public void save();


  /**
    * Cancels the information on the edit panel.
    */
    public void cancel();


  /**
    * Gets the edit component that will be used by this SaveCancelDialog.
    * This cannot be null.
    * @return component
    */
    public EditComponent getEditComponent();


  /**
    * Gets the title of the window, which may not be null, if the constructor
    * without a title is used to create the save/cancel dialog.
    */
    public String getWindowTitle();


  /**
    * Gets the icon of the window, or null if the dialog should keep the default icon.
    */
    public ImageIcon getWindowIcon();


  /**
    * Gets the text that should be displayed in the save button
    */
    public String getSaveButtonText();


  /**
    * Gets the text that should appear in the cancel button
    */
    public String getCancelButtonText();


}
