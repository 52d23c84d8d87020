package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

/**
 * Event type 1; doubles as a Swing ActionListener so it can be wired straight to a component.
 */
public class IWActionEvent extends IWEvent implements Action, ActionListener
{
	public IWActionEvent(
		IWEventHeader header,
		String actionID,
		UINode uiNode)
	{
		super(1, header, actionID, uiNode);		
	}

	protected IWActionEvent(
		int eventType,
		IWEventHeader header,
		String actionID,
		UINode uiNode)
	{
		super(eventType, header, actionID, uiNode);		
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// An event matching DUMMY_IWEVENT, or one without a header, is dropped instead of being passed to a header.
		if (eventHeader == null || equals(IWEvent.DUMMY_IWEVENT))
		{//This event has been deinitailized; don't deliver it for processing
			return;
		}
		// Stored before dispatch so listeners can read the Swing event through getEventObject.
		internalEvent = e;		
		eventHeader.actionPerformed(this);
	}
}
