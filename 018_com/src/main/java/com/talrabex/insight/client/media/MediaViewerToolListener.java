package com.talrabex.insight.client.media;

import java.awt.Point;

/**
 * A interface used to for ensuring the media viewers that implement a tool can
 * launch its the tools capabilities when the tool is active as well as terminate
 * them otherwise.
 */
public interface MediaViewerToolListener
{
	//------------------------------------------------------------------------------
	/**
	 * This is called when the mouse is pressed on the media viewer.  It should
	 * not be used for handling mouse released.
	 */
	public void mousePressedOnMedia(Point mediaLocation, MediaViewer theViewer);

}
