package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.FilePicker;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.io.File;

public class FilePickerModel extends ButtonModel implements FilePicker
{
	public FilePickerModel(UINode uiNode)
	{
		super(uiNode);
	}

	/**
	* Sets the file suffixes from the getter method, or else from the
	* <code>suffix</code> attribute, before refreshing.
	*/
	public void onRefresh(IWEventBase iwEvent) throws InsightWizardException
	{
		// The getter's result must be a String array; with no getter, a single "suffix" attribute
		// is used, or null when absent.
		setFileSuffixes(
			hasGetterMethod()
				? (String[])getViaGetterMethod()
				: getSuffixList());

		// Suffixes are set before the base refresh, so the dialog filter is current when the
		// refresh runs.
		super.onRefresh(iwEvent);
	}

	protected String[] getSuffixList()
	{
		String suffix = getAttribute("suffix");

		// Only one suffix can come from the attribute, e.g. "txt" gives {"txt"}.
		return suffix == null ? null : new String[] { suffix };
	}

	/**
	* Gets the files that were selected by the user.
	*/
	public File[] getFiles()
	{
		return ((FilePicker)getPeerController()).getFiles();
	}

	/**
	* Sets the suffix array controlling what type of files show up in the
	* file dialog.
	*/
	public void setFileSuffixes(String[] suffixes)
	{
		((FilePicker)getPeerController()).setFileSuffixes(suffixes);
	}
}
