/*
 * Extends the button model with file suffix filtering and gives access to the files chosen through
 * the peer FilePicker controller.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.FilePicker;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.io.File;

public class FilePickerModel
	extends ButtonModel
	implements FilePicker
{
	public FilePickerModel(UINode node)
	{
		super(node);
	}

	public void onRefresh(IWEventBase anEvent)
		throws InsightWizardException
	{
		// The getter's String[] takes priority. Without a getter, a "suffix" attribute of "xml"
		// gives {"xml"}, and with no attribute null is passed.
		setFileSuffixes((String[])(hasGetterMethod() ? (String[])getViaGetterMethod() : getSuffixList()));
		super.onRefresh(anEvent);
	}

	protected String[] getSuffixList()
	{
		String suffix = getAttribute("suffix");
		return (suffix == null) ? null : new String[]{ suffix };
	}

	public File[] getFiles()
	{
	    return ((FilePicker)getPeerController()).getFiles();
	}

	public void setFileSuffixes(String[] value)
	{
	    ((FilePicker)getPeerController()).setFileSuffixes(value);
	}

}
