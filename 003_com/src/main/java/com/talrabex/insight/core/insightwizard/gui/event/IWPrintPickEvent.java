/*
 * Button event fixed at type code 24. The protected constructor lets subclasses supply their own
 * code while reusing button-event behavior.
 */
package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class IWPrintPickEvent extends IWButtonEvent
{

	public IWPrintPickEvent(IWEventHeader inHeader, String inEventID, UINode inUINode)
	{
		super(24, inHeader, inEventID, inUINode);
	}


	protected IWPrintPickEvent(int inType, IWEventHeader inHeader, String inEventID, UINode inUINode)
	{
		super(inType, inHeader, inEventID, inUINode);
	}

}
