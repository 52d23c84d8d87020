package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.Tab;
import com.talrabex.insight.core.insightwizard.gui.iface.TabPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * This class creates a tabbed pane to hold multiple panes.
 *
 */
public class TabPaneModel extends PaneModel implements TabPane
{
	/**
	* Creates a new instance of a TabPaneModel.
	* This class creates a tabbed pane to hold multiple panes.
	*/
	public TabPaneModel(UINode uiNode)
	{
		super(uiNode);
	}

	/**
	 * Returns the index of the selected Tab.
	 */
	public int getSelectedTab()
	{
		// This delegates to the peer, which owns the selection state.
		return ((TabPane)getPeerController()).getSelectedTab();
	}

	/**
	 * Returns whether the given Tab is the selected one.
	 */
	public boolean isSelectedTab(Tab tab)
	{
		return ((TabPane)getPeerController()).isSelectedTab(tab);
	}
}
