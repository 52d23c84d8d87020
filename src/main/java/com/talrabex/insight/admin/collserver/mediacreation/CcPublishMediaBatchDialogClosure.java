package com.talrabex.insight.admin.collserver.mediacreation;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Closing the publish dialog through its close box takes the same path as ESC and a finished
 * publish, so the server is always told the dialog is gone.
 */
class CcPublishMediaBatchDialogClosure extends InternalFrameAdapter
{
	private final CcPublishMediaBatchDialog dialog;

	CcPublishMediaBatchDialogClosure(CcPublishMediaBatchDialog dialog)
	{
		this.dialog = dialog;
	}

	public void internalFrameClosing(InternalFrameEvent e)
	{
		// Fired when the close box is used, before the frame is closed. close() does the rest.
		dialog.close();
	}
}
