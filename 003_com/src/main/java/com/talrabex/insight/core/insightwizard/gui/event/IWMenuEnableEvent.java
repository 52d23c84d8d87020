/*
 * An enable event with type code 21, or a subclass's own code, that also carries a string array
 * item list set and read by callers.
 */
package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class IWMenuEnableEvent extends IWEnableEvent
{
	private String[] itemList;

	public IWMenuEnableEvent(IWEventHeader inHeader, String inEventID, UINode inUINode)
	{
		super(21, inHeader, inEventID, inUINode);
	}


	protected IWMenuEnableEvent(int inType, IWEventHeader inHeader, String inEventID, UINode inUINode)
	{
		super(inType, inHeader, inEventID, inUINode);
	}
	public String[] getItemList()
	{
		return itemList;
	}

	public void setItemList(String[] inItemList)
	{
		// The array is kept by reference, so later changes to the caller's array show through
		// getItemList.
		itemList = inItemList;
	}

}
