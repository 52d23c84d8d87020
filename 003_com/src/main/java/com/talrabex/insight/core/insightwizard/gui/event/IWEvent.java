/*
 * Base for the wizard's GUI events. Each event records a numeric type, an ID string, the UINode it
 * came from and the IWEventHeader that delivers it. While the event is enabled, fireEvent asks the
 * header to notify its listeners and keeps the result for wasDelivered; registerEventListener also
 * forwards to the header. Extra data is kept in a key-value map created on first use. deinit drops
 * the header, node and wrapped Swing event, and IWActionEvent.actionPerformed treats a missing
 * header as a reason not to deliver.
 */
package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.event.iface.EventConsts;
import com.talrabex.insight.core.insightwizard.gui.event.iface.EventSink;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.EventObject;
import java.util.HashMap;

public abstract class IWEvent
	implements IWEventBase, EventConsts
{
	protected int eventType;
	
	protected String eventID;
	protected UINode uiNode;
	
	protected IWEventHeader eventHeader;
	
	/**
	* The swing event class.
	**/
	protected EventObject internalEvent;
	
	protected boolean isEnabled;
	protected boolean delivered;
	//When an event needs o convey additional information this will facilitate a means 
	//to do that.
	protected HashMap valueMap;
	
    /**
     * A shared placeholder with type 0, no header, no node and the ID event_nil. Its
     * registerEventListener does nothing, so it never reaches for the missing header.
     */
    public final static IWEvent DUMMY_IWEVENT =
		new IWEvent(){
			public void registerEventListener(EventSink target,Method callBack){}
		};
	
	IWEvent(){this(0,null,"event_nil",null);}

	IWEvent(int eventType,IWEventHeader header, String eventID, UINode uiNode){
		this.eventType = eventType;
		this.eventHeader = header;
		this.eventID = eventID;
		this.uiNode = uiNode;
		// Events start enabled; fireEvent does nothing while one is disabled.
		isEnabled = true;
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener){}
	
	public synchronized void registerEventListener(EventSink target,
													 Method callBack){
		eventHeader.registerEventListener(target, callBack);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener){}
	
	public void setEnabled(boolean state){isEnabled = state;}
    
	public boolean isEnabled(){return isEnabled;}
    
	public boolean fireEvent(){
		if (isEnabled){
			// The header returns false when it is disabled or already busy notifying, or when a
			// listener's pre-notification hook refuses the event.
			delivered = getEventHeader().notifyListeners(this);
			return delivered;
		}
		// A disabled event leaves delivered unchanged, so wasDelivered can still report an earlier
		// delivery.
		return false;
	}
    
	public boolean wasDelivered(){return delivered;}
    
	public String getEventID(){return eventID;}
    
	public IWEventHeader getEventHeader(){return eventHeader;}
		
	public EventObject getEventObject(){return internalEvent;}
    
	public void setEventObject(EventObject event){internalEvent = event;}
    
	public int getEventType(){return eventType;}

	public String getEventSourceName(){
		// Needs a node whose parser tree element is present; toString also goes through here.
		return uiNode.getParserTreeElement().getUniqueName();
	}
	
	public UINode getEventSource(){return uiNode;}
		
	public Object getValue(String key){
		// A null key or a map never filled both give null, the same as an absent key.
		if (key != null && valueMap != null){
			return valueMap.get(key);
		}else{
			return null;
		}
	}
	
	public void putValue(String key, Object value){
		// The map is created on the first put, so events with no extra data never allocate one.
		if (valueMap == null){
			valueMap = new HashMap();	
		}
		
		valueMap.put(key, value);
	}

	public String toString(){
		return "id[" + eventID + "],source[" + getEventSourceName() + "]";
	}
	
	public void deinit(){
		eventHeader = null;
		uiNode = null;
		internalEvent = null;
	}
}
