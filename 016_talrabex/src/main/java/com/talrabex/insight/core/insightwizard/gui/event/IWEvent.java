package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.event.iface.EventConsts;
import com.talrabex.insight.core.insightwizard.gui.event.iface.EventSink;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.EventObject;
import java.util.HashMap;

/**
 * This class defines the base Event used in the InsightWizard GUI. It initializes
 * generic event parameters.
 */
public abstract class IWEvent implements IWEventBase, EventConsts 
{


	/**
	 * Set once by the constructor; subclasses choose the number (1 action, 3 button, 4 menu, 6
	 * text field, 8 navigation, 15 select).
	 */
	protected int			eventType;
	protected String		eventID;
	protected UINode		uiNode;
	protected IWEventHeader	eventHeader;
	protected EventObject	internalEvent;
	protected boolean		isEnabled;
	/**
	 * Holds the result of the last fireEvent(); it stays false until an enabled fire succeeds.
	 */
	protected boolean		delivered;
	/**
	 * Created on the first putValue, so getValue returns null until then.
	 */
	protected HashMap 		valueMap;
	//
	// Constants
	/** A "do nothing" event, used to suppress this element. */
	public static final IWEvent DUMMY_IWEVENT = new IWEvent() 
	{ public void registerEventListener(EventSink listener, Method callbackMethod) {} };
	
	/**
	 * Creates an empty IWEvent class that does nothing. Used to suppress an event.
	 */
	IWEvent() 
	{ this(0, null, "event_nil", null); }
	
	/**
	 * Event constructor. Creates an event with the parameters specified.
	 *
	 * @param    eventType The type of event this is.
	 * @param    eventHeader The header that contains all of the events headers and defines the events behavior.
	 * @param    eventID The ID of the event.
	 * @param    uiNode The UINode assosiated with this event.
	 */
	IWEvent(int eventType, IWEventHeader eventHeader, String eventID, UINode uiNode)
	{
		// Events start enabled; only setEnabled(false) stops fireEvent from notifying.
		this.eventType = eventType;
		this.eventHeader = eventHeader;
		this.eventID = eventID;
		this.uiNode = uiNode;
		this.isEnabled = true;		
	}
	
	/**
	 * Adds an EventSink to the IWEvent.
	 *
	 * @param    target The EventSink to add.
	 * @param    method A callback method to the specified EventSink.
	 */
	public synchronized void registerEventListener(EventSink target, Method method) 
	{ eventHeader.registerEventListener(target, method); }
	


	/**
	 * Empty implementation of addPropertyChangeListener().
	 *
	 * @param    propertyChangeListener Unused.
	 */
	public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {}
	


	/**
	 * Get the ID of the Event.
	 *
	 * @return   The EventID.
	 */
	public String getEventID() { return eventID; }



	/**
	 * Get this events IWEventHeader.
	 *
	 * @return   This events IWEventHeader.
	 */
	public IWEventHeader getEventHeader()
	{
		return eventHeader;
	}


	/**
	 * Get the internal event object.
	 *
	 * @return   The internal event object.
	 */
	public EventObject getEventObject() { return internalEvent; }

	/**
	 * Subclasses store their Swing event in this field, which getEventObject returns.
	 */
	public void setEventObject(EventObject e) { internalEvent = e; }

	/**
	 * Get the source elements unique name. Finds this information from its assigned UINode
	 * and that Nodes related ParserTreeElement.
	 *
	 * @return   The source name.
	 */
	public String getEventSourceName()
	{ return uiNode.getParserTreeElement().getUniqueName(); }


	/**
	 * Returns the UINode assocaited with this event object.
	 *
	 * @return   This events UINode.
	 */
	public UINode getEventSource()
	{
		return uiNode;
	}


	/**
	 * Getter method for variable valueMap.
	 * If the map object is null, or the key is null
	 * it will return null.
	 *
	 * @return The object associated with the key in the valueMap.
	 * @param key The key used for retrieving the object.
	 */
	public Object getValue(String key) 
	{ 
	
		// A missing map or key gives null instead of an exception.
		if(key == null || valueMap == null)
			return null;

		return valueMap.get(key);
	}
	

	/**
	 * Setter method for variable valueMap.
	 *
	 * @param key The key associated with this object.
	 * @param value Sets value to associate with key.
	 */
	public void putValue(String key, Object value) 
	{ 
		// Created lazily; a null key or value is accepted by HashMap.
		if(valueMap == null)
			valueMap = new HashMap();

		valueMap.put(key, value);
	}

	/**
	 * Empty implementation of removePropertyChangeListener().
	 *
	 * @param    propertyChangeListener Unused.
	 */
	public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {}


	/**
	 * Enables or disables the event.
	 *
	 * @param    enabled Set the events enabled state.
	 */
	public void setEnabled(boolean enabled) { isEnabled = enabled; }


	/**
	 * Returns enabled state of this event.
	 *
	 * @return   The enabled state of this event.
	 */
	public boolean isEnabled() { return isEnabled; }


	/**
	 * Fires this event and attempts to deliver it to the targets assocaited with this event.
	 *
	 * @return   Whether or not the event was successfully delivered.
	 */
	public boolean fireEvent()
	{
		// The result is kept in delivered so wasDelivered() can report it later; a disabled event
		// leaves delivered unchanged.
		if (isEnabled)
			return (delivered = getEventHeader().notifyListeners(this));
		else	// If this event is disabled, don't do any notify.
			return false;
	}

	public boolean wasDelivered() 
	{ return delivered; }


	/**
	 * Gets the type of event that this IWEvent is.
	 *
	 * @return The type of IWEvent this is.
	 */
	public int getEventType() { return eventType; }
	

	/**
	 * Return the events Event ID and its sources name.
	 *
	 * @return   The event ID and event source unique name.
	 */
	public String toString()
	{ return "id[" + eventID + "],source[" + getEventSourceName()+"]"; }


	/**
	 * De-init this event.
	 *
	 */
	public void deinit()
	{
		// After deinit, fireEvent, toString and registerEventListener throw NullPointerException
		// because header and node are gone.
		eventHeader = null;
		uiNode = null;
		internalEvent = null;
	}
}
