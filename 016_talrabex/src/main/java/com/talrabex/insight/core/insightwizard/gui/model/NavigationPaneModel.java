package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.event.IWEnableEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWNavigationItemEnableEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.NavigationPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Implement NavigationPane methods
 * @see Wizard
 */

public class NavigationPaneModel extends PaneModel implements NavigationPane
{

	/**
	 * Constructor
	 * @param _node  The UINode for the NavigationPane controller
	 */

	public NavigationPaneModel(UINode _node)
	{
		super(_node);
	}

	/**
	 * Called as a result of a navigation enable event.
	 * Enable/disable the navigation panel buttons
	 * @param _event  The event
	 */

	public void onNavigationEnable( IWEventBase _event )
	{
		// The event must be an IWEnableEvent. The state it carries is applied to all navigation
		// buttons at once.
		IWEnableEvent ev = (IWEnableEvent)_event;
		setNavigationEnabled(ev.getEnabledState());
	}

	/**
	 * Called as a result of a navigation item enable event.
	 * Enable/disable individual navigation panel buttons
	 * @param _event  The event
	 */

	public void onNavigationItemEnable( IWEventBase _event )
	{
		// Only the buttons named in the event's item list change. The others keep their current
		// state.
		IWNavigationItemEnableEvent ev = (IWNavigationItemEnableEvent)_event;
		setNavigationItemsEnabled(ev.getItemList(), ev.getEnabledState());
	}

	/**
	 * This enables or disables the navigation buttons in the panel.
	 * @param enabled Whether to enable the buttons
	 */

	public void setNavigationEnabled( boolean enabled )
	{
		((NavigationPane)getPeerController()).setNavigationEnabled(enabled);
	}

	/**
	 * This enables or disables individual button in the panel.
	 * @param enabled Whether to enable the buttons
	 * @param items Array of Strings representing the names of the buttons
	 */

	public void setNavigationItemsEnabled( String[] items, boolean enabled )
	{
		((NavigationPane)getPeerController()).setNavigationItemsEnabled(items, enabled);
	}
}
