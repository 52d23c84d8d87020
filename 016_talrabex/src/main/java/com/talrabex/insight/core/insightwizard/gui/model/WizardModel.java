package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.util.CoreHelper;

/**
 *	This is the primary model for the Wizard UI.  Here is a incomplete construction of this Model layer. However,
 *	this model is responcible for top level events that logically leave their UINodes without a better destination.
 */

public class WizardModel extends DefaultModel
{
	/**
	 *	Create a new WizardModel with its corresponding WizardUINode.
	 *	@param	forNode		the WizardUINode
	 */
	public WizardModel (UINode forNode)
	{
		super(forNode);
	}//	WizardModel()


	/**
	 *	When a event has hit a model that deems to invoke the onHelp() method this event will be triggered.  The
	 *	F1 help URL is resolved against the help base URL and opened in the browser.
	 *	@param	event	The helpEveent that was originally invoked to call this method.
	 *	@throws	InsightWizardException if a Processing error should occur.
	 */
	public void onHelp (IWEventBase event) throws InsightWizardException
	{	
		
		String f1Help = getUINode().getUIManager().getF1HelpURL();
		String helpURL;
		
		// If F1 help doesn't exist, then launch the help base URL
		if (f1Help != null)
		{
			if (f1Help.startsWith("http://"))  // If a full path to a web page is specified
			{                                  // then launch that page.
				helpURL = f1Help;
			}
			else // Launch relative to the help root
			{
				// Plain concatenation: with base ".../help/" and f1Help "index.html" the result is
				// ".../help/index.html", so the base must end in its own separator.
				helpURL = getHelpURL() + f1Help;
			}
		}
		else
		{
			// With no F1 help set, the base URL itself is opened; if the dictionary entry is
			// missing this passes null on.
			helpURL = getHelpURL();
		}
		
		
		CoreHelper.launchBrowser( helpURL );
	}//	onHelp()


	/**
	 *	@return	The help base URL from the resource dictionary.
	 */
	public String getHelpURL()
	{
		return UIManager.getResourceManager().getDictionaryEntry ("F1_HELP_BASE");
	}


	/**
	 *	When a event has hit a model that deems to invoke the onAbout() method this event will be triggered.  The event
	 *	asks the UIManager to show the about display.
	 *	@param	event	The aboutEventthat was originally invoked to call this method.
	 *	@throws	InsightWizardException if a Processing error should occur.
	 */
	public void onAbout (IWEventBase event) throws InsightWizardException
	{
		getUINode().getUIManager().showAbout();
	}//	onAbout()

}//	class WizardModel
