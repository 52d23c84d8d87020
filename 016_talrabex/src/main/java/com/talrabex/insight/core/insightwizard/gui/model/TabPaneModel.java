package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.Tab;
import com.talrabex.insight.core.insightwizard.gui.iface.TabPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 *	A more specialized pane model for Tab panes.
 */

public class TabPaneModel extends PaneModel implements TabPane
{
	/**
	 *	Create a new TabPaneModel with its corresponding TabPaneUINode
	 *	@param	forNode	The TabPaneUINode wrapping this TabPanaModel 
	 */
	public TabPaneModel (UINode forNode)
	{
		super (forNode);	
	}//	TabPaneModel(UINode)
	
	
	/**
	 *	@return	The index of the selected tab.
	 */
	public int getSelectedTab()
	{
		// The peer controller is assumed to implement TabPane; any other peer makes this cast
		// throw ClassCastException.
		return ((TabPane)getPeerController()).getSelectedTab();	
	}//	getSelectedTab()
	
	
	/**
	 *	Determine if the curreted selected tab is the given Tab reference.  Comparison
	 *	is performed by testing that the references are equal (==).
	 *	@param	someTab		A Tab who's reference is to be tested against the selected Tab.
	 *	@return	true if the given Tab and the Selected Tab are the same object.
	 */
	public boolean isSelectedTab( Tab someTab )
	{
		// Delegates the reference-equality test to the peer controller, so a distinct but equal
		// Tab is never reported as selected.
		return ((TabPane)getPeerController()).isSelectedTab( someTab );
	}//	isSelectedTab(Tab)

}//	class TabPaneModel
