/*
 * An action event of type 23 that carries a message string, which stays null until setMessage is
 * called. As an IWActionEvent, it is delivered through the parent's actionPerformed.
 */
package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class IWErrorNotificationEvent extends IWActionEvent{

	protected String message;
    
	public IWErrorNotificationEvent(
		IWEventHeader header,
		String actionID,
		UINode uiNode){
		
		super(23, header, actionID, uiNode);		
	}

	protected IWErrorNotificationEvent(
		int type,
		IWEventHeader header,
		String actionID,
		UINode uiNode){
		
		super(type, header, actionID, uiNode);		
	}
    
	public String getMessage(){return message;}
	public void setMessage(String message){this.message = message;}
    
}
