package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.event.ActionEvent;

/**
 * Sub-class of IWActionEvent. Used when the user
 * interacts with a menu so the application can perform
 * some action when it happens.
 */
public class IWMenuEvent extends IWActionEvent
{
	


	/**
	 * Type 4 marks a menu event.
	 */
	public IWMenuEvent(IWEventHeader eventHeader, String eventID, UINode node)
	{ super(4, eventHeader, eventID, node); }
	
	public void actionPerformed(ActionEvent event)
	{
		internalEvent = event;
		this.eventHeader.actionPerformed(this);
	}
}
