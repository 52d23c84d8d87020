/*
 * Button event of type 3 that records the Swing ActionEvent and passes itself to its
 * IWEventHeader, which delivers it to the registered listeners.
 */
package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class IWButtonEvent extends IWActionEvent implements ActionListener
{
	
	

	public IWButtonEvent(IWEventHeader eventHeader, String eventID, UINode node)
	{ super(3, eventHeader, eventID, node); }
	
	protected IWButtonEvent(int eventType, IWEventHeader eventHeader, String eventID, UINode node)
	{ super(eventType, eventHeader, eventID, node); }

	public void actionPerformed(ActionEvent event)
	{
		// Stored before notifying so listeners can read the Swing event through getEventObject.
		internalEvent = event;
		this.eventHeader.actionPerformed(this);
	}

}
