package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserTreeElementAccessor;

/**
 * This subclass controls the methods and IWEvent object that
 * directs the user from the xml file.
 */
public class IWNavigationEvent extends IWEvent {
	
	//member declarations
	protected ParserTreeElementAccessor source;
	/**
	 * Either end may be null until setNavigationParameters is called.
	 */
	protected ParserTreeElementAccessor destination;
	protected String message;
	/**
	 * Default severity is 1 until setSeverity is called.
	 */
	protected int severity=1;
	
	/**
	 * Type 8 marks a navigation event.
	 */
	public IWNavigationEvent(IWEventHeader eventHeader, String eventID, UINode node)
	{ super(8, eventHeader, eventID, node); }

	protected IWNavigationEvent(int eventType, IWEventHeader eventHeader, String eventID, UINode node)
	{ super(eventType, eventHeader, eventID, node); }
	
	/**
	 * Sets the value of the source of this event as well as
	 * the destination of this event.
	 */
	public void setNavigationParameters(ParserTreeElementAccessor source, ParserTreeElementAccessor destination)
	{
		this.source = source;
		this.destination = destination;
	}
	
	/**
	 * Getter method for class variable source.
	 *
	 * @return The source for this navigation event.
	 */
	public ParserTreeElementAccessor getSource()
	{ return source; }
	
	/**
	 * Getter method for variable destination.
	 *
	 * @return Gets variable to retreive information on which control will recieve this event.
	 */
	public ParserTreeElementAccessor getDestination()
	{ return destination; }

	/**
	 * Return the events Event ID, its sources name and its destination.
	 *
	 * @return   The event ID, event source unique name and target.
	 */
	public String toString(){
		StringBuffer buff = new StringBuffer();

		buff.append("id[").append(getEventID()).append("],")
		    .append("source[").append(this.getEventSourceName()).append("],")
		    .append("target[").append(getDestination()).append("]");

		return buff.toString();
	}
	
	/**
	 * Returns the message of this event.
	 */
	public String getMessage() { return message; }


	/**
	 * Sets the message of this event.
	 */
	public void setMessage(String message) { this.message = message; }


	/**
	 * Returns the severity of this event.
	 */
	public int getSeverity() { return severity; }


	/**
	 * Sets the severity of this event.
	 */
	public void setSeverity(int severity) { this.severity = severity; }
	
}
