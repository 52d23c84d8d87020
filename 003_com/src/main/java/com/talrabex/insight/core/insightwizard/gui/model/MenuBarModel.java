package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.controller.MenuBarController;
import com.talrabex.insight.core.insightwizard.gui.event.IWMenuEnableEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * This is the model class for a wizards menu bar.  The items of the <code>MenuBarModel</code>
 * can be enabled or disabled based on a <code>IWMenuEnableEvent</code>.
 */
public class MenuBarModel extends DefaultModel
{
	public MenuBarModel(UINode uiNode)
	{
		super(uiNode);
	}

	public void onActivate(IWEventBase iwEvent) throws InsightWizardException
	{
		// Does not call super.onActivate, so base activation is skipped for the menu bar.
		listenOnEvent("event_menu_enable", "onMenuEnable");
	}

	public void onMenuEnable(IWEventBase iwEvent)
	{
		IWMenuEnableEvent ev = (IWMenuEnableEvent)iwEvent;
		MenuBarController mbc = (MenuBarController)getPeerController();
		String[] itemList = ev.getItemList();
		// Applies one enabled state to every named item; a null item list throws
		// NullPointerException.
		for(int ix = 0; ix < itemList.length; ix++)
			mbc.enableMenuItem(itemList[ix], ev.getEnabledState());
	}
}
