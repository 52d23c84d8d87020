/*
 * Enable event with type code 22, or a subclass's code, that carries a string array item list
 * beside the inherited enabled state.
 */
package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class IWNavigationItemEnableEvent extends IWEnableEvent
{
	private String[] itemList;

	public IWNavigationItemEnableEvent(IWEventHeader inHeader, String inEventID, UINode inUINode)
	{
		super(22, inHeader, inEventID, inUINode);
	}


	protected IWNavigationItemEnableEvent(int inType, IWEventHeader inHeader, String inEventID, UINode inUINode)
	{
		super(inType, inHeader, inEventID, inUINode);
	}

	public String[] getItemList()
	{
		return itemList;
	}

	public void setItemList(String[] inItemList)
	{
		// Kept by reference with no copy, so this event and the caller share the array's contents.
		itemList = inItemList;
	}

}
