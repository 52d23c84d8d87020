package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.FilePicker;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.io.File;

/**
 * Title:		FilePickerController<br>
 * Description:	Class.  The Simple FilePicker Implementation<br>
 */

public class FilePickerController extends ButtonController implements FilePicker
{
	/**
	 * Contructor.
	 * Create a new FilePickerController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public FilePickerController(UINode uiNode)
	{
		// Is a button, so it keeps the subset handling of ButtonController.
		super(uiNode);
	}


	/**
	 * get the <code>File[]</code> from the FilePicker.
	 *
	 */
	public File[] getFiles()
	{
		// The view must implement FilePicker.
		return ((FilePicker) getPeerView()).getFiles();
	}

	/**
	 *  Set the file suffix extensions that will get used in the file chooser dialog
	 * @param suffixes An array of file extensions, without the '.' e.g.  {"jpg", "gif"}
	 */

	 public void setFileSuffixes(String[] suffixes)
	 {
			((FilePicker) getPeerView()).setFileSuffixes(suffixes);
  }
}
