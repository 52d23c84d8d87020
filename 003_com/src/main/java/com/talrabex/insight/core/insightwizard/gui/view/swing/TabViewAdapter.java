package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.gui.iface.Tab;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Implementation of the Tab interface with Swing.
 */
public class TabViewAdapter extends PaneViewAdapter implements Tab
{
	/**
	 * index of the tab in its tab pane
	 */
	protected int tabIndex = -1;

	/**
	 * is this the selected tab in its tab pane.
	 */
	protected boolean selected = false;

	/**
	 * <p>Creates a new <code>TabViewAdapter</code> class.</p>
	 *
	 * @param uiNode the <code>UINode</code> associated with this control.
	 */
	public TabViewAdapter(UINode uiNode)
	{
		super(uiNode);
	}

	public void setChildIndex(int tabIndex)
	{
		// The default of -1 means no index has been assigned yet, so isSelectedTab reports false
		// until this is called.
		this.tabIndex = tabIndex;
	}

	public int getIndex()
	{
		return tabIndex;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public String getTabTitle()
	{
		String tabTitle = getAttribute("title");
		// When no title attribute is given, the tab is labelled "tab".
		tabTitle = (tabTitle != null ? getDisplayText(tabTitle) : "tab");

		return tabTitle;
	}
}
