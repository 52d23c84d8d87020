/*
 * A plain event of type 12 with no data of its own; the protected constructor lets subclasses pick
 * another type.
 */
package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class IWExitEvent extends IWEvent
{
	public IWExitEvent(
		IWEventHeader header,
		String actionID,
		UINode uiNode)
	{
		super(12, header, actionID, uiNode);		
	}

	protected IWExitEvent(
		int eventType,
		IWEventHeader header,
		String actionID,
		UINode uiNode)
	{
		super(eventType, header, actionID, uiNode);		
	}
    
}
