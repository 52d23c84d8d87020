/*
 * A button event of type 20 that carries an array of picked files. The array stays null until
 * setFilePicks is called, and it is stored and returned as is.
 */
package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.io.File;

public class IWFilePickEvent extends IWButtonEvent
{
	protected File[] filePicks;
    
    public IWFilePickEvent(
		IWEventHeader header,
		String actionID,
		UINode uiNode)
    {
		super(20, header, actionID, uiNode);		
    }
    
	protected IWFilePickEvent(
		int type,
		IWEventHeader header,
		String actionID,
		UINode uiNode)
    {
		super(type, header, actionID, uiNode);		
    }

	public File[] getFilePicks(){return filePicks;}
    
	public void setFilePicks(File[] filePicks){this.filePicks = filePicks;}
}
