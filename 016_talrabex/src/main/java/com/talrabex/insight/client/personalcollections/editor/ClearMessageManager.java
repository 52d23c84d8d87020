package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.inscribe.editor.ClearMessageListener;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

/**
 * Basic message manager that enables disparate components to subscribe for messaging
 * services
 */

public class ClearMessageManager
{
	/**
	 * Listeners are called in the order they were added, and adding the same listener twice calls
	 * it twice.
	 */
	Vector clearMessageListeners = new Vector();
	MouseListener clearMouseListener = null;
	
	/**
	 * @param listener Adds the listener to this MessageManager
	 */
	public void addClearMessageListener(ClearMessageListener listener)
	{
		clearMessageListeners.add(listener);
	}
	
	/**
	 *	Removes the listener from this MessageManager
	 */
	public void removeClearMessageListener(ClearMessageListener listener)
	{
		clearMessageListeners.remove(listener);
	}	
		
	/**
	 * alert that an event has occured
	 */
	public void alert()
	{
		clearMessage();
	}
	
	/**
	 * iterates all the listeners and calls clearMessage()
	 */	
	protected void clearMessage()
	{
		// Uses a live index with no copy, so a listener that adds or removes listeners during the
		// call changes which ones are reached.
		for(int i=0;i<clearMessageListeners.size();i++)
		{
			((ClearMessageListener) clearMessageListeners.get(i)).clearMessage();
		}
	}
	
	/**
	 * @return A generic MouseListener which calls alert() on mouse presses
	 */
	public MouseListener getClearMessageMouseListener()
	{
		// Created once and reused, so every component shares one listener instance.
		if(clearMouseListener == null)
		{
			clearMouseListener = new MouseAdapter()
			{
				public void mousePressed(MouseEvent event)
				{
					alert();
				}
			};
		}
		return clearMouseListener;
	}

}
