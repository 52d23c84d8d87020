/*
 * Validation event with type code 7 that records a valid or invalid result as the enabled state
 * inherited from the enable event.
 */
package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class IWValidationEvent extends IWEnableEvent
{
	public IWValidationEvent(IWEventHeader inHeader, String inEventID, UINode inUINode)
	{
		super(7, inHeader, inEventID, inUINode);
	}

	public void setValidState(boolean inVerified)
	{
		super.setEnabledState(inVerified);
	}

}
