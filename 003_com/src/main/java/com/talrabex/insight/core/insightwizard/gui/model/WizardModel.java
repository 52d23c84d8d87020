/*
 * Handles the wizard's help and about events: onHelp works out a help address and opens it in a
 * browser through CoreHelper, and onAbout hands off to the UIManager.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.util.CoreHelper;

public class WizardModel extends DefaultModel
{
	public WizardModel(UINode objNode)
	{
		super(objNode);
	}

	public void onHelp(IWEventBase objEvent)
		throws InsightWizardException
	{
		String strUrl = getUINode().getUIManager().getF1HelpURL();
		String strBaseUrl  = "";

		if(strUrl != null)
		{
			strBaseUrl = strUrl.startsWith("http://") ? strUrl : getHelpURL() + strUrl;
		}
		else
		{
			strBaseUrl = getHelpURL();
		}

		CoreHelper.launchBrowser(strBaseUrl);
	}

	public String getHelpURL()
	{
		return UIManager.getResourceManager().getDictionaryEntry("F1_HELP_BASE");
	}

	public void onAbout(IWEventBase objEvent)
		throws InsightWizardException
	{
		getUINode().getUIManager().showAbout();
	}
}
