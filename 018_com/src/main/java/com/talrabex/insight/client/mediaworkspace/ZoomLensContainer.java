package com.talrabex.insight.client.mediaworkspace;

import java.awt.Rectangle;
import java.awt.event.ActionListener;

/**
 * Root class for all containers that can have a ZoomLens active in them.
 */
public interface ZoomLensContainer extends ActionListener
{
	/** The action command that activates a zoom lens. */
	public static final String ACTIVATE_ZOOM_COMMAND = "activate-zoom-lens";

	/**
	 * Get the master MediaWorkspace that owns this container.
	 */
	public MediaWorkspace getMediaWorkspace();

	/**
	 * Returns a bounding Rectangle for the zoom lens, relative to this ZoomLensContainer.
	 */
	public Rectangle getZoomLensBounds();

	/**
	 * Set the to-be bounding Rectangle for the zoom lens, relative to this ZoomLensContainer.
	 */
	public void setZoomLensBounds(Rectangle bounds);
}
