package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Event type 5; the enabled state defaults to false until setEnabledState is called.
 */
public class IWEnableEvent  extends IWEvent
{
    /**
    * The state of the enable event. <code>true</code> is enabled; <code>false</code> is disabled.
    **/
    protected boolean isEnabledState;

    public IWEnableEvent(
        IWEventHeader header,
        String actionID,
        UINode uiNode)
    {
        super(5, header, actionID, uiNode);
    }

    protected IWEnableEvent(
        int type,
        IWEventHeader header,
        String actionID,
        UINode uiNode)
    {
        super(type, header, actionID, uiNode);
    }
    
    /**
    * Set the state of the enable event.
    * @param enabledState The state of the enable event.
    **/
    public void setEnabledState(boolean enabledState){isEnabledState = enabledState;}
    
    /**
    * Get the state of the enable event.
    * @return The state of the enable event.
    **/
    public boolean getEnabledState(){return isEnabledState;}
}
