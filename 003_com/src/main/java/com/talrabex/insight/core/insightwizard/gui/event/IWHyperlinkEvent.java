/*
 * An event whose getURL and getDescription cast the wrapped Swing event to HyperlinkEvent, so a
 * HyperlinkEvent must be set through setEventObject first.
 */
package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.net.URL;

import javax.swing.event.HyperlinkEvent;

public class IWHyperlinkEvent extends IWEvent
{
	public IWHyperlinkEvent(
		IWEventHeader header,
		String actionID,
		UINode uiNode)
	{
		// Shares type 17 with IWActivationEvent, so the type alone does not tell the two apart.
		super(17, header, actionID, uiNode);		
	}

	protected IWHyperlinkEvent(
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
