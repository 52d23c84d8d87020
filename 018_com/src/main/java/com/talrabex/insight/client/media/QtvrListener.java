package com.talrabex.insight.client.media;

/**
 * An interface defining the qtvr listening requirements required for handling QuickTimeVR callback events
 */
public interface QtvrListener
{
	public void nodeEntered(int nodeID);
	public boolean hotSpotActivated(int hotSpotID);
	public boolean isInsightHotSpot(int hotSpotID);
	/**
	 * Reached through MouseOverHotSpotEvent.execute with the event's hot spot ID and enter flag.
	 */
	public void mouseOverHotSpot(int hotSpotID, boolean enter);
	public void setShotHotSpotsEnabled(boolean enable);
}
