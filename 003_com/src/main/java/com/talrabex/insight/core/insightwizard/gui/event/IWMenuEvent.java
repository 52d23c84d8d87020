/*
 * Menu action event with type code 4 that, when Swing fires it, keeps the raw ActionEvent and
 * forwards itself to its event header.
 */
package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.event.ActionEvent;

/**
 * The action event for menu items.
 */

public class IWMenuEvent extends IWActionEvent
{
	public IWMenuEvent(IWEventHeader inHeader, String inEventID, UINode inUINode)
	{
		super(4, inHeader, inEventID, inUINode);
	}

	public void actionPerformed(ActionEvent inActionEvent)
	{
		// Stored before dispatch so header listeners can read the originating ActionEvent.
		internalEvent = inActionEvent;
		eventHeader.actionPerformed(this);
	}

}
