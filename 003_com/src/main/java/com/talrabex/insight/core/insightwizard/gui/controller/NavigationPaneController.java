package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.NavigationPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Title:		NavigationPaneController<br>
 * Description:	Class.  Controller for a navigation pane (a selectable pane thingy)<br>
 */

public class NavigationPaneController extends PaneController implements NavigationPane
{
	/**
	 * Contructor.
	 * Create a new NavigationPaneController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public NavigationPaneController(UINode uiNode)
	{
		// All navigation state is held by the view.
		super(uiNode);
	}

	/**
	 * Turns navigation as a whole on or off in the view.
	 */
	public void setNavigationEnabled(boolean enable)
	{
		((NavigationPane) getPeerView()).setNavigationEnabled(enable);
	}


	/**
	 * Only the named items change; the view decides how to match the names.
	 */
	public void setNavigationItemsEnabled(String[] itemNames, boolean enable)

	{
		((NavigationPane)getPeerView()).setNavigationItemsEnabled(itemNames, enable);
	}


}
