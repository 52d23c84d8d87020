package com.talrabex.insight.admin;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.DefaultFocusManager;
import javax.swing.JInternalFrame;

public class AdminFocusManager extends DefaultFocusManager
{

	JInternalFrame[] cycleFrames = null;
	int frameIndex = 0;

	/*
	 * Need to override default implementation to allow window cycling
	 * with ctrl+tab.  This method gets called every time a keyEvent is processed.
	 */
	public void processKeyEvent(Component component, KeyEvent keyEvent)
	{
		// Pressing Ctrl takes a snapshot of the open frames, and releasing it clears the snapshot,
		// so each Ctrl press starts a new cycle.
		if (keyEvent.getKeyCode() == KeyEvent.VK_CONTROL)
		{
			if (keyEvent.getID() == KeyEvent.KEY_PRESSED)
			{
				// reset all values
				frameIndex = 0;
				cycleFrames = InsightAdministrator.getInsightAdministrator().getDesktop().getAllFrames();
			}
			else
			{
				cycleFrames = null;
				frameIndex = 0;
			}
		}

		if ((keyEvent.getKeyCode() == KeyEvent.VK_TAB
			|| keyEvent.getKeyChar() == KeyEvent.VK_TAB)
			&& (keyEvent.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK)
		{
			// Tab releases and typed events while Ctrl is held are consumed so they never reach
			// the focused component.
			if (keyEvent.getID() != KeyEvent.KEY_PRESSED)
			{
				// we only care when the key is first pressed
				keyEvent.consume();
				return;
			}

			if(cycleFrames != null && cycleFrames.length > 0)
			{
				// Starts at 0 and increments first, so the first Ctrl+Tab selects the second frame
				// and wraps back to 0 at the end.
				frameIndex++;
				if (frameIndex == cycleFrames.length)
				{
					frameIndex = 0;
				}
				(InsightAdministrator.getInsightAdministrator()).setSelectedFrame(
					cycleFrames[frameIndex]);
				keyEvent.consume();
			}
		}
		else
		{
			super.processKeyEvent(component, keyEvent);
		}
	}
}
