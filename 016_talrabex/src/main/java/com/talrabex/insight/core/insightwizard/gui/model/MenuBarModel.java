package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.controller.MenuBarController;
import com.talrabex.insight.core.insightwizard.gui.event.IWMenuEnableEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * MenuBarModel is a wrapper class around the menu bar.  We really don't care about individual
 * menu items, just that we can make sure the menus are enabled correctly.
 * <p>
 * For more detailed documentation see the com.talrabex.insight.core.insightwizard.gui package.
 * @see  Wizard
 * @see  Page
 * @see  UIManager
 */

public class MenuBarModel extends DefaultModel
{
// Methods

	/**
	 * Constructor for MenuBarModel.
	 * @param  _node  UINode associated with this Model
	 */

	public MenuBarModel(UINode _node)
	{
		super(_node);
	}

	/**
	 * Register for the "event_menu_enable" event.
	 * @param  _event  IWEventBase this is called
	 */

	public void onActivate( IWEventBase _event )
		throws InsightWizardException
	{
		// The listener is registered on every activation. Unlike the other models, this class does
		// not call super.onActivate and there is no matching deregistration.
		listenOnEvent("event_menu_enable", "onMenuEnable");
	}

	/**
	 * Called when someone has requested that a menu item be enabled/disabled.
	 * @param  _event  Event that this method is acting on
	 */

	public void onMenuEnable( IWEventBase _event )
	{
		// The event must be an IWMenuEnableEvent and the peer controller a MenuBarController, or
		// the casts throw.
		IWMenuEnableEvent ev = (IWMenuEnableEvent)_event;
		MenuBarController mbc = (MenuBarController)getPeerController();

		String[] itemList = ev.getItemList();

		// Every named item gets the same enabled state.
		for (int ix = 0; ix < itemList.length; ix++)
			mbc.enableMenuItem(itemList[ix], ev.getEnabledState());
	}
}
