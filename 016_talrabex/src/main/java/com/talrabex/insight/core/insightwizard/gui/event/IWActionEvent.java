package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

/**
 * An event used when a generic action is performed on a
 * UI element. It is designed to define when the user interacts 
 * with a menu, link etc. so the application can perform some 
 * action in response.
 */
public class IWActionEvent extends IWEvent implements Action, ActionListener
{
	
	
	/**
	 * Constructor for event class, takes 3 parameters and constructs appropriate class variables.
	 * 
	 * @param eventHeader		  	 the IWEventHeader assigned to handle this events behavior
	 * @param eventID		  		 the namespace/ID of this event, and any related xsl function calls
	 * @param node  				 the UINode in the controller tree that is this events source
	 */

	public IWActionEvent(IWEventHeader eventHeader, String eventID, UINode node)
	{ 
		// Type 1 marks a plain action event; subclasses pass their own type through the protected
		// constructor.
		this(1, eventHeader, eventID, node); 
	}
	
	protected IWActionEvent(int eventType, IWEventHeader eventHeader, String eventID, UINode node)
	{ super(eventType, eventHeader, eventID, node); }	
	
	public void actionPerformed(ActionEvent event)
	{
		// The shared "do nothing" event has no header, so it returns before touching eventHeader.
		if (this.equals(DUMMY_IWEVENT))
			return;
		internalEvent = event;
		// Delivery goes through the header, which drops the call if it is disabled or already
		// delivering.
		this.eventHeader.actionPerformed(this);
	}
}
