/*
 * Plain event fixed at type code 16, with a protected constructor so subclasses can pass another
 * code. It adds no state of its own.
 */
package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class IWRefreshEvent extends IWEvent
{
	public IWRefreshEvent(IWEventHeader inHeader, String inEventID, UINode inUINode)
	{
		super(16, inHeader, inEventID, inUINode);
	}


	protected IWRefreshEvent(int inType, IWEventHeader inHeader, String inEventID, UINode inUINode)
	{
		super(inType, inHeader, inEventID, inUINode);
	}

}
