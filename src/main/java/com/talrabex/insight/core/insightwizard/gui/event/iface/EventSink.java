package com.talrabex.insight.core.insightwizard.gui.event.iface;

/**
 * Declares an object that receives wizard events from an IWEventHeader.  The header asks every
 * sink before delivery, calls the sink's registered callback, and tells every sink afterwards
 * whether the event was delivered.  Terminated sinks are dropped from the header's list.
 */
public interface EventSink
{
	/**
	 * A terminated sink is dropped from the header's list and gets no more notifications.
	 */
	public boolean isTerminated();

	/**
	 * Returning false vetoes the event: no callback of any listener is called.
	 */
	public boolean preEventNotification(IWEventBase event);
	/**
	 * delivered is false when a sink vetoed the event.
	 */
	public void postEventNotification(IWEventBase event, boolean delivered);
}
