package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.Tab;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * This Controller class manages the interactions for a UI Tab component.
 * All queries and updates are delegated to the peer view.
 */
public class TabController 
    extends PaneController 
    implements Tab
{

	/**
	 * Construct a new TabController.
	 * @arg the UINode that holds this TabController
	 */ 
    public TabController(UINode uiNode)
    {
        super(uiNode);
    }

	/**
	 * Retrieve the assigned tab index.
	 */
    public int getIndex()
    {
        // The peer view must implement Tab; every method here fails with ClassCastException
        // otherwise.
        return ((Tab) getPeerView()).getIndex();
    }

	/**
	 * Check the underlying object to see if we are selected.
	 */
    public boolean isSelected()
    {
        return ((Tab) getPeerView()).isSelected();
    }

	/**
	 * Set the underlying object to reflect the provided
	 * selected state.
	 */
    public void setSelected(boolean isSelected)
    {
        ((Tab) getPeerView()).setSelected(isSelected);
    }
	/**
	 * The title comes from the peer view each time it is asked for; nothing is cached here.
	 */
	public String getTabTitle()
	{
		return ((Tab) getPeerView()).getTabTitle();
	}
}
