/*
 * Pane controller for one tab. Index, selection and title calls are cast to Tab and passed to the
 * peer view, so the controller holds no tab state itself.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.Tab;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class TabController extends PaneController implements Tab
{
	public TabController(UINode inNode)
	{
		super(inNode);
	}

	public int getIndex()
	{
		return ((Tab) getPeerView()).getIndex();
	}

	public boolean isSelected()
	{
		return ((Tab) getPeerView()).isSelected();
	}

	public void setSelected(boolean inIsSelected)
	{
		((Tab) getPeerView()).setSelected(inIsSelected);
	}

	public String getTabTitle()
	{
		return ((Tab) getPeerView()).getTabTitle();
	}
}
