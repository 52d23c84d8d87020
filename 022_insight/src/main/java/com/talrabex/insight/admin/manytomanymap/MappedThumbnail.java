package com.talrabex.insight.admin.manytomanymap;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

/**
 * A class to visually represent one side of the mapping of objects. Presses on
 * the thumbnail are passed on to its controller.
 */
public abstract class MappedThumbnail extends JPanel implements MouseListener
{
	/**
	 * The controller is fixed at construction; the viewer is assigned later by whoever adds the
	 * thumbnail.
	 */
	protected ManyToManyMapController controller;
	protected MappedThumbnailViewer viewer;

	/**
	 * Create a new thumbnail. When this thumbnail is pressed, the event
	 * will be redirected to the specified controller.
	 * @param controller the controller to redirect press events to
	 */
	public MappedThumbnail(ManyToManyMapController controller)
	{
		this.controller = controller;
		// The thumbnail listens to its own mouse events so presses reach the controller without
		// any outside wiring.
		addMouseListener(this);
	}

	/**
	 * Reports whether this thumbnail is currently selected/highlighted.
	 * @return true if the thumbnail is selected
	 */
	public abstract boolean isSelected();

	/**
	 * Sets this thumbnail as selected or not selected.
	 * @param selected true if this will be set as selected, false to deselect
	 * @param anchor true if this will be set as the anchor, false otherwise
	 */
	public abstract void select(boolean selected, boolean anchor);

	/**
	 * Get the object that this thumbnail represents.
	 * @return the object this thumbnail represents
	 */
	public abstract Object getMapObject();

	/**
	 * Query whether the given object matches the object this thumbnail represents.
	 */
	public abstract boolean mapObjectEquals(Object comparator);

	/**
	 * Set the viewer that holds this thumbnail.
	 * @param viewer the viewer holding this thumbnail
	 */
	public void setViewer(MappedThumbnailViewer viewer)
	{
		this.viewer = viewer;
	}

	/**
	 * Get the containing viewer for this thumbnail.
	 * @return the viewer this thumb lives in
	 */
	public MappedThumbnailViewer getViewer()
	{
		// Null until setViewer is called; the edit component relies on it being set before a
		// press.
		return viewer;
	}

	/**
	 * Presses are acted on rather than clicks, so the click count reported for a double press
	 * reaches the controller on the second press.
	 */
	public void mousePressed(MouseEvent evt)
	{
		controller.thumbnailPressed(this, evt.getClickCount());
	}

	public void mouseClicked(MouseEvent evt) {}
	public void mouseEntered(MouseEvent evt) {}
	public void mouseExited(MouseEvent evt) {}
	public void mouseReleased(MouseEvent evt) {}
}
