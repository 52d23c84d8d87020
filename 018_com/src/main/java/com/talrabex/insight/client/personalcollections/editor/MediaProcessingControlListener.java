package com.talrabex.insight.client.personalcollections.editor;

import java.awt.dnd.DropTargetListener;

/**
 * Implementers must also handle drag-and-drop events, not just the process and cancel clicks.
 */
public interface MediaProcessingControlListener extends DropTargetListener
{
	/**
	 * Called by the media import panel when the user clicks the process
	 * button in the media import panel.
	 */
	public void processClicked();


	/**
	 * Called by the media import panel when the user clicks the cancel processing
	 * button in the media import panel.
	 */
	public void cancelClicked();

}
