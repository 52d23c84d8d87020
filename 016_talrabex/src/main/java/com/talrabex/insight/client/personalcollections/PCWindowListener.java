package com.talrabex.insight.client.personalcollections;

/**
 * Implementations can veto closing the PC window by returning false from windowClosing.
 */
public interface PCWindowListener 
{
	// Fires when PC Window is closing.  If the return value is false
	//   the listener requests that the window not close.
	public boolean windowClosing();	
	
}
