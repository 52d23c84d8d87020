package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Class to define KeyStroke events.
 */
public class IWKeyStrokeListener extends AbstractAction
{
	
	/**
	 * Add a KeyStroke Event to the list of key codes to listen for when this controller is active.
	 */
	public void addKeyStroke(IWKeyStrokeEvent ks)
	{
		// The result of this first call is discarded.
		ks.getEventID();
		// Stores the keystroke event under its event ID; a second event with the same ID replaces
		// the first.
		this.putValue(ks.getEventID(),ks);
	}
	
		
	/**
	 * Called when the listener is notified.
	 */
	public void actionPerformed(ActionEvent e)
	{ CoreUtilities.logInfo("keyListener actionPerformed: "+e);	}
}
