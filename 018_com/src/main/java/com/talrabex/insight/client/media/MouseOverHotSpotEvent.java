package com.talrabex.insight.client.media;

/**
 * An object used for queued QuickTimeVR "mouse over hotspot" events.
 */
public class MouseOverHotSpotEvent extends QuickTimeCallBackEvent
{
	/**
	 * Both values are fixed at construction and passed unchanged to mouseOverHotSpot when
	 * executed.
	 */
	int hotSpotID;
	boolean enter = false;
	
	public MouseOverHotSpotEvent(int hotSpotID, boolean enter)
	{
		this.hotSpotID = hotSpotID;
		this.enter = enter;
	}
	
	/**
	 * Passes this event on to the listener.
	 */
	public void execute(QtvrListener listener)
		{ listener.mouseOverHotSpot(hotSpotID, enter); }
	
	public String toString()
		{ return "MouseOverHotSpotEvent, hotSpotID: " + hotSpotID + ", enter: " + enter; }
	
} // end class MouseOverHotSpotEvent
