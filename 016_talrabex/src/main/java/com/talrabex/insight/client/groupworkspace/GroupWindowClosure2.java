package com.talrabex.insight.client.groupworkspace;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * This class provides event management for key press events
 */
class GroupWindowClosure2 extends KeyAdapter
{
	private final GroupWindow window;
	GroupWindowClosure2(GroupWindow window)
	{
		this.window = window;
	}

	/**
	 * Listen for ENTER key, then call processEnteredPage which
	 * will parse the typed string and attempt to navigate to
	 * that page within the group.
	 *
	 */
	@Override
    public void keyPressed (KeyEvent e)
	{
		// Only ENTER triggers navigation; other keys are left for normal text entry in the
		// position field.
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			window.processEnteredPage();
		}
	}
}
