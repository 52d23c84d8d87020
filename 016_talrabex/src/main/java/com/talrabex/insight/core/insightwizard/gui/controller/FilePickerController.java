/*
 * Gives callers the chosen files and lets them set the allowed file suffixes, forwarding both
 * calls to the button-based peer view cast to FilePicker.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.FilePicker;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.io.File;

/**
 * UI State controller for FilePicker
 */
public class FilePickerController extends ButtonController implements FilePicker
{
    public FilePickerController(UINode uiNode)
    {
        super(uiNode);
    }

    public File[] getFiles()
    {
        return ((FilePicker)getPeerView()).getFiles();
    }

    /**
     * The suffix array is handed to the view as is.
     */
    public void setFileSuffixes(String[] parms)
    {
        ((FilePicker)getPeerView()).setFileSuffixes(parms);
    }
}
