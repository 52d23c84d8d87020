/*
 * Holds a hot spot ID and whether the pointer entered that hot spot. execute passes both values to
 * a QtvrListener's mouseOverHotSpot.
 */
package com.talrabex.insight.client.media;

public class MouseOverHotSpotEvent extends QuickTimeCallBackEvent
{
	int hotSpotID;
	boolean enter;

	public MouseOverHotSpotEvent(int hotSpotID, boolean enter)
	{
		this.enter = false;
		this.hotSpotID = hotSpotID;
		this.enter = enter;
	}

	public void execute(QtvrListener listener)
	{
		listener.mouseOverHotSpot(hotSpotID, enter);
	}

	public String toString()
	{
		return "MouseOverHotSpotEvent, hotSpotID: "+hotSpotID+", enter: "+enter;
	}
}
