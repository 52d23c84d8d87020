package com.talrabex.insight.core.insightwizard.gui.event.iface;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.util.EventObject;

/**
 * Declares the wizard event as its listeners and controllers see it: the event's type code
 * (one of IWEventType), its id, the node that raised it and the Swing event it wraps.
 * Implemented by IWEvent and its subclasses.
 */
public interface IWEventBase
{
	public int getEventType();
	/**
	 * The id names the event, for example "event_next" for the Next navigation event.
	 */
	public String getEventID();
	public UINode getEventSource();

	/**
	 * The underlying Swing or AWT event, or null when the event was raised by the wizard itself.
	 */
	public EventObject getEventObject();
	/**
	 * Lets a wizard-raised event take the Swing event; null marks an event the wizard raised
	 * itself.
	 */
	public void setEventObject(EventObject event);

	/**
	 * Delivers the event to the listeners of its header; returns whether it was delivered.
	 */
	public boolean fireEvent();
}
