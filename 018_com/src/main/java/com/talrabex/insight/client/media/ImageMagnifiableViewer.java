/*
 * Adds a zoom lens to a magnifiable image viewer and places it on the media workspace desktop.
 * Each constructor passes its arguments to the superclass, then takes the media workspace from the
 * inherited control panel. The lens is built on the first performZoomLens call. Every call then
 * shows or hides it according to the flag that toggleZoomLensActive flips, so a toggle takes
 * effect only when performZoomLens is called after it.
 */
package com.talrabex.insight.client.media;

import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.mediaworkspace.ControlPanel;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.client.mediaworkspace.ZoomLensContainer;
import com.talrabex.insight.client.mpd.ZoomLens;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLayeredPane;

public class ImageMagnifiableViewer extends AbstractImageMagnifiableViewer implements ZoomLensContainer
{
	private static final long serialVersionUID = -7668114770320524858L;
	
	/**
	 * Set from the lens bounds when the lens is created; null until then unless setZoomLensBounds
	 * is called first.
	 */
	protected Rectangle zoomLensBounds = null;
	protected ZoomLens zoomLens = null;
	protected boolean zoomLensActive = false;
	protected MediaWorkspace mediaWorkspace = null;


	public ImageMagnifiableViewer(Thumbnail primarySlideImage, List currentSlideImage,
				ImageIcon toolIcon, Dimension screenDimension, ControlPanel controlPanel,
				Container resultContainer)
	{
		super(primarySlideImage, currentSlideImage, toolIcon, screenDimension,
			controlPanel, resultContainer);

		// theControlPanel must be non-null once the superclass constructor returns, or this call
		// throws a NullPointerException.
		mediaWorkspace = theControlPanel.getMediaWorkspace();
	}

	public ImageMagnifiableViewer(Thumbnail primarySlideImage, List currentSlideImage,
				int startScreen, ImageIcon toolIcon,
				Dimension screenDimension, ControlPanel controlPanel,
				Container resultContainer)
	{
		super(primarySlideImage, currentSlideImage, startScreen, toolIcon,
				screenDimension, controlPanel, resultContainer);

		mediaWorkspace = theControlPanel.getMediaWorkspace();
	}

	public ImageMagnifiableViewer(Thumbnail primarySlideImage, List currentSlideImage,
				int startScreen, ImageIcon toolIcon,
				Dimension screenDimension, ControlPanel controlPanel,
				Container resultContainer, ImageRescaler imageRescaler)
	{
		super(primarySlideImage, currentSlideImage, startScreen, toolIcon,
				screenDimension, controlPanel, resultContainer, imageRescaler);

		mediaWorkspace = theControlPanel.getMediaWorkspace();
	}

	protected void createZoomLens()
	{
		zoomLens = new ZoomLens(mediaWorkspace.getDesktop(), this, mediaWorkspace.getStatusBar(), this);
		zoomLens.toFront();
		zoomLens.makeInvisible();
		// The lens goes one layer below JLayeredPane.PALETTE_LAYER, so palette-layer windows on
		// the desktop draw above it; it starts hidden.
		mediaWorkspace.getDesktop().add(zoomLens, new Integer(JLayeredPane.PALETTE_LAYER.intValue() - 1));
		zoomLens.centerOnImage();
		// The bounds are recorded after centering, so getZoomLensBounds reflects the lens's first
		// position.
		setZoomLensBounds(zoomLens.getBounds());
	}

	public void actionPerformed(ActionEvent e)
	{
	}

	public void toggleZoomLensActive()
	{
		// Only flips the flag; the lens is shown or hidden on the next performZoomLens call.
		zoomLensActive = !zoomLensActive;
	}

	public void performZoomLens()
	{
		// The first call builds the lens whether or not it is active, and the branch below then
		// applies the current flag.
		if(zoomLens == null)
			createZoomLens();

		if (zoomLensActive)
			zoomLens.restore();
		else
			zoomLens.makeInvisible();

	}

	public MediaWorkspace getMediaWorkspace()
	{
		return mediaWorkspace;
	}

	public Rectangle getZoomLensBounds()
	{
		return zoomLensBounds;
	}

	public void setZoomLensBounds(Rectangle zoomLensBounds)
	{
		this.zoomLensBounds = zoomLensBounds;
	}

}
