package com.talrabex.insight.inscribe.entitymediamap;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;

/**
 * A thumbnail for one object in the map. A press on it is sent to the controller so the controller
 * can change the anchor or a mapping.
 */
public abstract class MappedThumbnail extends JPanel
									  implements MouseListener {

	//
	// Instance Vars

	protected ManyToManyMapController controller;
	protected MappedThumbnailViewer viewer;

	/**
	 * A null controller is allowed; presses are then ignored apart from double clicks.
	 */
	public MappedThumbnail(ManyToManyMapController controller) {

		//
		// Note The local reference to the controller.

		this.controller = controller;

		//
		// Note Keep tool tips displayed until the mouse leaves the component.

		ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);

	}

	/**
	 * Indicates whether or not the current thumbnail is selected.
	 *
	 * @return	whether or not the thumbnail is selected.  */
	public abstract boolean isSelected();

	/**
	 * Forces the selection or de-selection of this thumbnail.
	 *
	 * @param	select whether or not we should be selected.
	 *
	 * @param	exclusive set this as the exclusive selection.  Used in drawing.  */
	public abstract void select(boolean select, boolean exclusive);

	/**
	 * Returns the Object that is being mapped or is set to be mapped to.
	 */
	public abstract Object getMapObject();

	/**
	 * Used to match thumbnails against objects from the map, instead of comparing with equals.
	 */
	public abstract boolean mapObjectEquals(Object obj);

	//
	// Basic Methods

	public void setViewer(MappedThumbnailViewer viewer) {
		// Set by MappedThumbnailViewer.addThumbnail; a thumbnail reports the viewer it was added
		// to last.
		this.viewer = viewer;
	}

	public MappedThumbnailViewer getViewer() {
		return viewer;
	}

	/*********************************************
	//
	//***********	MouseListener methods ********************************
	//
	***********************************************/

	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}

	/**
	 * Reimplement in sub-classes where you want to support bringing this object into the
	 * workspace.
	 */
	public void bringIntoMedeWorkspace() {
	}

	/**
	 * A double click brings this object into the workspace; any other press
	 * is passed on to the controller.
	 */
	public void mousePressed(MouseEvent e) {

		//
		// Get the click count.
		int clickCount = e.getClickCount();

		// A click count of exactly 2 goes only to bringIntoMedeWorkspace and is never sent to the
		// controller, so the controller sees only clicks 1 and 3 and above.
		if (clickCount == 2) {
			bringIntoMedeWorkspace();

		} else if (controller != null) {
			controller.thumbnailPressed(this, e);
		}
	}



}
