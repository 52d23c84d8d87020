/*
 * Pane controller for a tab container. Selected-tab queries go to the peer view cast as TabPane,
 * so that view decides which tab counts as selected.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.Tab;
import com.talrabex.insight.core.insightwizard.gui.iface.TabPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class TabPaneController extends PaneController implements TabPane
{
	public TabPaneController(UINode inNode)
	{
		super(inNode);
	}

	public int getSelectedTab()
	{
		return ((TabPane) getPeerView()).getSelectedTab();
	}

	public boolean isSelectedTab(Tab inTab)
	{
		return ((TabPane) getPeerView()).isSelectedTab(inTab);
	}
}
