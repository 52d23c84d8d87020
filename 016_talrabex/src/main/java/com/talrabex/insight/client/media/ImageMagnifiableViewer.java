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

/********************************************************************************
* Magnifiable image viewer that can show a ZoomLens.
 ********************************************************************************/
public class ImageMagnifiableViewer extends AbstractImageMagnifiableViewer implements ZoomLensContainer {
	private static final long serialVersionUID = -7668114770320524858L;

	// The bounds of the ZoomLens used when toggling off and on
	protected Rectangle zoomLensBounds = null;

	// The reference for the associated ZoomLens.
	protected ZoomLens zoomLens = null;

	// Indicates whether the ZoomLens is active.
	protected boolean zoomLensActive = false;

	// Reference to the media workspace
	protected MediaWorkspace mediaWorkspace = null;

	/**
	 * constructor
	 * @param thumbnail
	 * @param imageFilesVector
	 * @param imageToScale
	 * @param scaleDim
	 * @param control
	 * @param mainWindow
	 */
	public ImageMagnifiableViewer(Thumbnail thumbnail, List imageFilesVector,
			ImageIcon imageToScale, Dimension scaleDim, ControlPanel control,
			Container mainWindow) {

			super(thumbnail, imageFilesVector, imageToScale, scaleDim, control, mainWindow);

			// theControlPanel is set by the superclass constructor, so this line must come after
			// the super call.
			this.mediaWorkspace = theControlPanel.getMediaWorkspace();
	}

	/**
	 * constructor
	 * @param thumbnail
	 * @param imageFilesVector
	 * @param desiredResolution
	 * @param imageToScale
	 * @param scaleDim
	 * @param control
	 * @param mainWindow
	 */
	public ImageMagnifiableViewer(Thumbnail thumbnail, List imageFilesVector,
			int desiredResolution, ImageIcon imageToScale, Dimension scaleDim,
			ControlPanel control, Container mainWindow) {

			super(thumbnail, imageFilesVector, desiredResolution, imageToScale, scaleDim, control, mainWindow);

			this.mediaWorkspace = theControlPanel.getMediaWorkspace();
	}

	/**
	 * constructor
	 * @param thumbnail
	 * @param imageFilesVector
	 * @param desiredResolution
	 * @param imageToScale
	 * @param scaleDim
	 * @param control
	 * @param mainWindow
	 * @param rescaler
	 */
	public ImageMagnifiableViewer(Thumbnail thumbnail, List imageFilesVector,
			int desiredResolution, ImageIcon imageToScale, Dimension scaleDim,
			ControlPanel control, Container mainWindow, ImageRescaler rescaler) {

			super(thumbnail, imageFilesVector, desiredResolution, imageToScale, scaleDim, control, mainWindow, rescaler);

			this.mediaWorkspace = theControlPanel.getMediaWorkspace();
	}

	/**
	 * Creates a hidden ZoomLens on the desktop and stores its bounds to be
	 * used while it is hidden.
	 */
	protected void createZoomLens() {

		// The lens is created hidden and lazily, on the first performZoomLens call, and the viewer
		// is passed as both the image source and the container.
		zoomLens = new ZoomLens(mediaWorkspace.getDesktop(), this, mediaWorkspace.getStatusBar(), this);

		zoomLens.toFront();
		zoomLens.makeInvisible();

		// One layer below the palette layer, so that palette windows stay on top of the lens.
		mediaWorkspace.getDesktop().add(zoomLens, new Integer(JLayeredPane.PALETTE_LAYER.intValue()-1));

		zoomLens.centerOnImage();
		// Records the centred position, so that later show and hide calls can reuse these bounds
		// while the lens is hidden.
		setZoomLensBounds(zoomLens.getBounds());
	}

	/**
	 * Invoked when a ZoomLens-related control is activated.
	 *
	 * @param 	e 	ActionEvent that has occurred.
	 */
	public void actionPerformed(ActionEvent e) {

	}

	/**
	 * Toggles the zoomLensActive flag.
	 */
	public void toggleZoomLensActive() {
		// This only flips the flag. performZoomLens must be called for the lens to appear or
		// disappear.
		zoomLensActive = !zoomLensActive;
	}

	/**
	 * Shows or hides the ZoomLens according to the zoomLensActive flag,
	 * creating it first if needed.
	 */
	public void performZoomLens() {

		// Creating the lens leaves it hidden, so the branch below decides whether it is shown.
		if(zoomLens==null)
			createZoomLens();

		// If the ZoomLens is active, then make it visible
		if(zoomLensActive) {

			zoomLens.restore();

		} else { // Otherwise hide it

			zoomLens.makeInvisible();
		}
	}

	/**
	 * Implementation method to return the MediaWorkspace that's included in the
	 * ZoomLensContainer interface.
	 */
	public MediaWorkspace getMediaWorkspace() {

		return mediaWorkspace;
	}

	/**
	 * Implementation method that returns the current bounds of the ZoomLens
	 * or null if they are undetermined.
	 */
	public Rectangle getZoomLensBounds() {

		// Null until the lens is first created.
		return zoomLensBounds;
	}

	/**
	 * Implementation method for resetting the current bounds of the ZoomLens.
	 */
	public void setZoomLensBounds(Rectangle newBounds) {

		this.zoomLensBounds = newBounds;
	}
}
