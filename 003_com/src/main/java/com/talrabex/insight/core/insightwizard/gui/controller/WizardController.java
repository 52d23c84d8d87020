package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.view.swing.WizardViewAdapter;

/**
 * The control layer interface for the IW wizard.
 */
public class WizardController extends DefaultController
{
	/**
	 * Constructor
	 */
	public WizardController(UINode inNode) throws InsightWizardException
	{
		// May throw InsightWizardException.
		super(inNode);
	}

	/**
	 * Register some handlers for system events that the wizard will need to respond to
	 */
	public void onActivate(IWEventBase inEvent) throws InsightWizardException
	{
		// The handlers are registered before the inherited activation runs, so they are in place
		// while children activate.
		registerEvent("event_refresh");
		registerEvent("event_hyperlink");
		registerEvent("event_select");
		registerEvent("event_dialog");
		registerEvent("event_nav_enable");
		registerEvent("event_dialog_ok");
		registerEvent("event_dialog_cancel");
		registerEvent("event_cancel");
		// Menus are enabled only after the inherited activation has completed; the peer view must
		// be a WizardViewAdapter.
		super.onActivate(inEvent);

		((WizardViewAdapter) getPeerView()).enableMenus();
	}

}
