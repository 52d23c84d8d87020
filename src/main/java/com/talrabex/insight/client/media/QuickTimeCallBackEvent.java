package com.talrabex.insight.client.media;

/**
 * Base of the QuickTimeVR call back events that the QuickTimeCallBackHandler
 * queues and runs on its own thread.
 */
public abstract class QuickTimeCallBackEvent
{
	/**
	 * Passes this event on to the listener.
	 *
	 * @param listener	the listener the event is for
	 */
	public abstract void execute(QtvrListener listener);
}
