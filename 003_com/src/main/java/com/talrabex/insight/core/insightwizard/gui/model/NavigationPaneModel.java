/*
 * Model for a navigation pane that turns enable events into calls on its peer controller, cast to
 * NavigationPane: one switch for the whole navigation, or one for a named list of items.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.event.IWEnableEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWNavigationItemEnableEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.NavigationPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class NavigationPaneModel extends PaneModel implements NavigationPane
{
	public NavigationPaneModel(UINode uiNode)
	{
		super(uiNode);
	}

	/**
	 * Expects an IWEnableEvent; any other event type throws ClassCastException.
	 */
	public void onNavigationEnable(IWEventBase iwEvent)
	{
		IWEnableEvent ev = (IWEnableEvent)iwEvent;
		setNavigationEnabled(ev.getEnabledState());
	}

	/**
	 * Passes the event's item names and enabled state through unchanged in a single call.
	 */
	public void onNavigationItemEnable(IWEventBase iwEvent)
	{
		IWNavigationItemEnableEvent ev = (IWNavigationItemEnableEvent)iwEvent;
		setNavigationItemsEnabled(ev.getItemList(), ev.getEnabledState());
	}

	public void setNavigationEnabled(boolean enabled)
	{
		((NavigationPane)getPeerController()).setNavigationEnabled(enabled);
	}

	public void setNavigationItemsEnabled(String[] items, boolean enabled)
	{
		((NavigationPane)getPeerController()).setNavigationItemsEnabled(items, enabled);
	}
}
