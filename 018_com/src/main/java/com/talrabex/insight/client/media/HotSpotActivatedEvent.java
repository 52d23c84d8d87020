/*
 * Carries a hot spot ID and, on execute, passes it to the given QtvrListener's hotSpotActivated
 * callback.
 */
package com.talrabex.insight.client.media;

public class HotSpotActivatedEvent extends QuickTimeCallBackEvent
{
	int hotSpotID;

	public HotSpotActivatedEvent(int hotSpotID)
	{
		this.hotSpotID = hotSpotID;
	}

    public void execute(QtvrListener listener)
	{
		listener.hotSpotActivated(hotSpotID);
	}

	public String toString()
	{
		return "HotSpotActivatedEvent, hotSpotID: " + hotSpotID;
	}
}
