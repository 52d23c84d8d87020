/*
 * An action event of type 3. When Swing calls actionPerformed, it keeps the ActionEvent and hands
 * itself to its header.
 */
package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class IWButtonEvent extends IWActionEvent implements ActionListener
{
	public IWButtonEvent(
		IWEventHeader header,
		String actionID,
		UINode uiNode)
	{
		super(3, header, actionID, uiNode);		
	}

	protected IWButtonEvent(
		int type,
		IWEventHeader header,
		String actionID,
		UINode uiNode)
	{
		super(type, header, actionID, uiNode);		
	}
    
	/**
	 * Replaces the parent's version and skips its check for a missing header or a match with
	 * DUMMY_IWEVENT.
	 */
	public void actionPerformed(ActionEvent e){
		// Stored before delivery so listeners can read it through getEventObject.
		internalEvent = e;
		eventHeader.actionPerformed(this);
	}
}
