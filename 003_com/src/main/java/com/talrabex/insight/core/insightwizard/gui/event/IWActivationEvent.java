/*
 * An event of type 17 that reads its wrapped Swing event as a HyperlinkEvent. That event must be
 * set before getURL or getDescription is called.
 */
package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.net.URL;

import javax.swing.event.HyperlinkEvent;

public class IWActivationEvent extends IWEvent
{
	public IWActivationEvent(
		IWEventHeader header,
		String actionID,
		UINode uiNode)
	{
		// Type 17 is also used by IWHyperlinkEvent.
		super(17, header, actionID, uiNode);		
	}

	protected IWActivationEvent(
		int eventType,
		IWEventHeader header,
		String actionID,
		UINode uiNode)
	{
		super(eventType, header, actionID, uiNode);		
	}
	
	public URL getURL(){return ((HyperlinkEvent)internalEvent).getURL();}
    public String getDescription(){return ((HyperlinkEvent)internalEvent).getDescription();}
}
