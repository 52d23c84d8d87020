package com.talrabex.insight.client.groupworkspace;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This class is added as a MouseListener to the position field of the GroupWindow
 * to provide onClick text editing of the position field.
 */
class GroupWindowClosure extends MouseAdapter
{
	private final GroupWindow window;
	GroupWindowClosure(GroupWindow window)
	{
		// The window's positionEntryFieldEnabled flag, not the field's own state, decides what
		// each click does, so the flag and the field must stay in step.
		this.window = window;
	}

	/**
	 * Causes the field to have its text editable or non-editable
	 * based on whether it's currently marked as enabled
	 *
	 */
	@Override
    public void mouseClicked (MouseEvent e)
	{
		// first, enable or disable the field to edit based on it's marked status
		window.enablePositionEntry(window.positionEntryFieldEnabled ? false : true);
		// then, change it to it's opposite status so that the next onclick
		// does the opposite action
		window.positionEntryFieldEnabled = window.positionEntryFieldEnabled ? false : true;
	}
}
