package com.talrabex.insight.client.media;

/******************************************************************************
 * This QuickTimeCallback subclass is for QuickTimeTimeListener to generate a
 * HotSpotActivated event.
 *
 ******************************************************************************
 */
public class HotSpotActivatedEvent extends QuickTimeCallBackEvent
{
	/** The id of the hot spot that was activated. */
	int hotSpotID;

	/**************************************************************************
	 * Sets the hot spot id to report.
	 *
	 * @param hotSpotID the hot spot id to report.
	 */
	public HotSpotActivatedEvent(int hotSpotID)
	{
		this.hotSpotID = hotSpotID;
	}

	/**************************************************************************
	 * Executes the HotSpotActivated event.
	 *
	 * @param qtvrListener the receiving QTVR listener.
	 */
	public void execute(QtvrListener qtvrListener)
	{
		qtvrListener.hotSpotActivated(hotSpotID);
	}

	/**************************************************************************
	 * Returns a String representation of this object.
	 *
	 */
	public String toString()
	{
		return "HotSpotActivatedEvent, hotSpotID: " + hotSpotID;
	}
}
