package com.talrabex.insight.admin;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Closing an EditDialog from its title bar runs the same cancel path as its Cancel button,
 * so the data object is always told the edit was abandoned.
 */
class EditDialogClosure extends InternalFrameAdapter
{
	private final EditDialog dialog;

	EditDialogClosure(EditDialog dialog)
	{
		this.dialog = dialog;
	}

	public void internalFrameClosing(InternalFrameEvent e)
	{
		// Fired as the close starts, before the frame is closed, so cancel() runs while the dialog
		// is still open.
		dialog.cancel();
	}
}
