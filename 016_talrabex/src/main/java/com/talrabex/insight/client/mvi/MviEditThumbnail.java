package com.talrabex.insight.client.mvi;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.groupworkspace.GroupThumbnail;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RepaintManager;

/**
 * One slot in the edit panel showing a thumbnail for a direction (0 north, 1 east, 2 south, 3
 * west, 4 center). A click toggles its selection through the parent panel.
 */
public class MviEditThumbnail extends JPanel implements MouseListener
{
	/** Our associated MviEditPanel */
	protected MviEditPanel parent;

	/** The direction this thubmnail is point */
	protected int direction;

	/** The MultiviewThumbnail associated with this thumbnail */
	protected MviThumbnail mviThumbnail = null;

	/**  The JLabel containing the thumbnail image */
	protected JLabel thumbnailLabel;

	/** Is the thumbnail selectable */
	protected boolean selectable = true;

	/** is this a never selectable object */
	protected boolean neverSelectable = false;

	/** Is the thumbnail selected */
	protected boolean selected = false;

	/** Our component size, derived from the SIZES constant for the parent's thumbnail size */
	protected Dimension ourSize;

	/**
	 * Creates a new MviEditThumbnail for the specified direction within the parent MviEditPanel
	 *
	 * @param parent is a reference to the parent MviEditPanel object
	 * @param direction is the direction of this thumbnail
	 */
	public MviEditThumbnail(MviEditPanel parent, int direction)
	{
		this(parent, direction, false);
	}

	/**
	 * The parent's thumbnail size is read here, so it must already be valid when the parent builds
	 * its thumbnails; it indexes InsightConstants.SIZES.
	 */
	public MviEditThumbnail(MviEditPanel parent, int direction, boolean neverSelectable)
	{
		// initalize ourself
		this.parent = parent;
		this.direction = direction;
		this.neverSelectable = neverSelectable;

		// Not opaque, so the parent's background shows around the label and border.
		setOpaque(false);

		// use absolute layout
		setLayout(null);

		// set the default border
		setBorder(GroupThumbnail.UNSELECTED_BORDER);
		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

		// create the no image label object
		thumbnailLabel = new JLabel(InsightConstants.NO_IMAGE);

		// add the no image label object
		thumbnailLabel.setPreferredSize(InsightConstants.SIZES[parent.getThumbnailSize()]);
		thumbnailLabel.setMinimumSize(InsightConstants.SIZES[parent.getThumbnailSize()]);
		add(thumbnailLabel);

		// configure preferred and minimum sizes
		Dimension thumbnailSize = thumbnailLabel.getPreferredSize();
		// Two pixels are added on each axis around the label's preferred size, for example a 96 by
		// 72 label gives a 98 by 74 component.
		ourSize = new Dimension(thumbnailSize.width + 2, thumbnailSize.height + 2);
		setPreferredSize(ourSize);
		setSize(ourSize);

		// layout our children using our current size
		doLayout();

		// listen for mouse presses
		thumbnailLabel.addMouseListener(this);

		// by default, we are not selected
		selected = false;
		drawSelected(false, false);

	}


	/**
	 * Sets the thumbnail object and updates the displayed image.  A null thumbnail shows the
	 * no image icon and makes this thumbnail unselectable.
	 */
	public void setThumbnail(MviThumbnail thumbnail)
	{
		// assign
		mviThumbnail = thumbnail;

		// set the drawable
		if (mviThumbnail == null)
		{
			thumbnailLabel.setIcon(InsightConstants.NO_IMAGE);
			// An empty slot cannot be selected by mouse, but an already set selected flag is not
			// cleared here.
			selectable = false;
		}
		else
		{
			thumbnailLabel.setIcon(mviThumbnail.getThumbnailImage());
			selectable = true;
		}
	}

	/**
	 * Returns a reference to the Thumbnail object backing this thumbnail
	 */
	public MviThumbnail getThumbnail()
	{
		return mviThumbnail;
	}

	public int getDirection()
	{
		return direction;
	}

	/**
	 * Lays out the thumbnail label to fit its bounds
	 */
	public void doLayout()
	{
		Rectangle bounds = getBounds();
		thumbnailLabel.setBounds(0, 0, bounds.width, bounds.height);
	}


	public void select(boolean state)
	{
		selected = state;
		drawSelected(selected, false);
	}

	/**
	 * Returns if the thumbnail is selected
	 */
	public boolean isSelected()
	{
		return selected;
	}

	public void drawHover(boolean hover)
    {
        if (hover)
            setBorder(MviThumbnail.HOVER_BORDER);
        else
            drawSelected(isSelected(), false);
    }

	/**
	 * Draws or undraws the selected state depending on the state of <code>selected</code>
	 *
	 * @param selected if true, the selected state will be drawn on the image.  if false, it will
	 * be removed
	 * @param repaintImmediately if true, the method will repaint and immediately paint the
	 * dirty regions of the component, otherwise, the method will only set the border
	 * based on <code>selected</code> and return.
	 */
	public void drawSelected(boolean selected, boolean repaintImmediately)
	{
		// based on the value of selected, adjust the border
		if (selected)
			setBorder(GroupThumbnail.SELECTED_BORDER);
		else
			setBorder(GroupThumbnail.UNSELECTED_BORDER);

		// the repaintImmediately flag determines if we should immediately repaint
		if (repaintImmediately)
		{
			// do our standard repaint
			repaint();

			// immediately process refresh states of selected, unselected and hovered components
			RepaintManager repaintManager = RepaintManager.currentManager(this);
			// Paints dirty regions at once instead of waiting for the normal repaint cycle.
			repaintManager.paintDirtyRegions();
		}

	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
		// The center slot is built with neverSelectable true, so clicks on it never change
		// selection. A second press on a selected slot deselects it and clears the panel's
		// selection.
		if (!neverSelectable && selectable)
		{
			selected = !selected;

			if (selected)
				parent.thumbnailSelected(this);
			else
				parent.thumbnailSelected(null);
		}
	}
}
