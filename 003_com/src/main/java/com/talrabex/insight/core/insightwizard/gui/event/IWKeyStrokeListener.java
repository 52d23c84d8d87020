/*
 * A Swing action that stores key-stroke events as action values under their event IDs and logs
 * each action it receives.
 */
package com.talrabex.insight.core.insightwizard.gui.event;

import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class IWKeyStrokeListener extends AbstractAction
{
	public void addKeyStroke(IWKeyStrokeEvent inKS)
	{
		inKS.getEventID();
		// AbstractAction keeps one value per key, so a second event with the same ID replaces the
		// first.
		putValue(inKS.getEventID(), inKS);
	}


	public void actionPerformed(ActionEvent inActionEvent)
	{
		CoreUtilities.logInfo("keyListener actionPerformed: "+inActionEvent);
	}
}
