package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.view.swing.WizardViewAdapter;

/**
 * The Wizard class is modeled as a specialized controller.<br>
 * </br>
 * On activation it registers the wizard-level events it handles
 * and enables the menus of its view.
 */
public class WizardController
    extends DefaultController
{
    public WizardController(UINode uiNode)
        throws InsightWizardException
    {
        super(uiNode);
    }

    /**
     * The wizard-level events are registered before the default activation runs.
     */
    public void onActivate(IWEventBase e)
        throws InsightWizardException
    {
        registerEvent("event_refresh");
        registerEvent("event_hyperlink");
        registerEvent("event_select");
        registerEvent("event_dialog");
        registerEvent("event_nav_enable");
        registerEvent("event_dialog_ok");
        registerEvent("event_dialog_cancel");
        registerEvent("event_cancel");
        
        // The peer view must be a WizardViewAdapter, and menus are enabled only after activation
        // succeeds.
        super.onActivate(e);
        
        // enable the view's menus once activation is done
		((WizardViewAdapter)getPeerView()).enableMenus();
    }
}
