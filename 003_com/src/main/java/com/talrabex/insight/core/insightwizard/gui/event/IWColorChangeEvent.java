/*
 * A button event of type 18 that also carries a Color, which is set by setColor and read back by
 * getColor. The color stays null until it is set.
 */
package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.Color;

public class IWColorChangeEvent extends IWButtonEvent
{
	protected Color color;
    
    public IWColorChangeEvent(
		IWEventHeader header,
		String actionID,
		UINode uiNode)
    {
		super(18, header, actionID, uiNode);		
    }
    
	protected IWColorChangeEvent(
		int type,
		IWEventHeader header,
		String actionID,
		UINode uiNode)
    {
		super(type, header, actionID, uiNode);		
    }

	public Color getColor(){return color;}
    
	public void setColor(Color color){this.color = color;}
}
