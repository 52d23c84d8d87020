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
 * One slot in the edit panel. It shows a thumbnail or the NO_IMAGE icon, and it toggles selection
 * when pressed.
 */
public class MviEditThumbnail extends JPanel implements MouseListener
{
	protected MviEditPanel parent;
	protected int direction;
	protected MviThumbnail mviThumbnail = null;
	protected JLabel thumbnailLabel; // just a label to show the mvi thumbnail

	/**
	 * Starts true even though the slot is empty, so an empty slot can be selected until
	 * setThumbnail is first called.
	 */
	protected boolean selectable = true; //we can only be selected if we hold a thumbnail
	protected boolean neverSelectable = false; //we can never be selected (the center thumbnail)
	protected boolean selected = false;
	protected Dimension ourSize;



	public MviEditThumbnail(MviEditPanel parent, int dir)
	{
		this(parent, dir, false);
	}

	public MviEditThumbnail(MviEditPanel parent, int dir, boolean neverSelectable)
	{
		this.parent = parent;
		this.direction = dir;
		this.neverSelectable = neverSelectable;

		setOpaque(false);
		setLayout(null);
		setBorder(GroupThumbnail.UNSELECTED_BORDER);
		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

		//create the thumbnail label
		thumbnailLabel = new JLabel(InsightConstants.NO_IMAGE);
		// Reads the parent's thumbnailSize, so the parent's field must already be initialized.
		// This holds here because the field initializer runs before the MviEditPanel constructor
		// body creates these slots.
		thumbnailLabel.setPreferredSize(InsightConstants.SIZES[parent.getThumbnailSize()]);
		thumbnailLabel.setMinimumSize(InsightConstants.SIZES[parent.getThumbnailSize()]);
		add(thumbnailLabel);

		Dimension labelSize = thumbnailLabel.getPreferredSize();
		// The extra 2 pixels in each direction leave room for a 1-pixel border around the label.
		ourSize = new Dimension(labelSize.width+2, labelSize.height+2);

		//set our preferred size
		setPreferredSize(ourSize);
		setSize(ourSize);

		// doLayout fills the label to our bounds, so it has to run after setSize. If it ran
		// earlier, the bounds would still be 0x0.
		doLayout(); //make the thumbnail label fit in us

		// The listener goes on the label because it covers the whole panel and would receive the
		// clicks first.
		thumbnailLabel.addMouseListener(this); //hook up ourselves to find mouse events

		selected = false;
		drawSelected(false, false); //don't bother to repaint
	}



	/**
	 * Setting a thumbnail neither clears the selection nor repaints the border, so a selected slot
	 * that is emptied stays selected.
	 */
	public void setThumbnail(MviThumbnail thumb)
	{
		mviThumbnail = thumb;

		if (mviThumbnail == null)
		{
			thumbnailLabel.setIcon(InsightConstants.NO_IMAGE);
			selectable = false;
		}
		else
		{
			thumbnailLabel.setIcon(mviThumbnail.getThumbnailImage());
			selectable = true;
		}
	}


	public MviThumbnail getThumbnail()
	{
		return mviThumbnail;
	}



	public int getDirection()
	{
		return direction;
	}



	//simply fits the image label to our bounds

	public void doLayout()
	{
		Rectangle layoutBounds = getBounds();

		thumbnailLabel.setBounds(0,0 ,layoutBounds.width, layoutBounds.height);
	}



	//selects us as the current thumbnail

	public void select(boolean select)
	{
		selected = select;
		drawSelected(selected, false);
	}


	/**
	 * @return true if this thumbnail is currently selected
	 */
	public boolean isSelected()
	{
		return selected;
	}



	public void drawHover(boolean hoverOn)
	{
		if (hoverOn)
		{
			setBorder(MviThumbnail.HOVER_BORDER);
		}
		else //set the normal thumbnail border
		{
			// Turning hover off puts back the selected or unselected border, depending on the
			// current state.
			drawSelected(isSelected(), false);
		}

	}




	//sets us to be drawn as selected (or not), use the repaintNow var to draw immediately

	public void drawSelected(boolean setSelected, boolean repaintNow)
	{
		if (setSelected)
		{
			setBorder(GroupThumbnail.SELECTED_BORDER);
		}
		else
		{
			setBorder(GroupThumbnail.UNSELECTED_BORDER);
		}

		if (repaintNow)
		{
			repaint();
			// Paints the dirty regions straight away instead of waiting for the next queued
			// repaint.
			RepaintManager.currentManager(this).paintDirtyRegions();
		}
	}



	public void mouseEntered(MouseEvent e)
	{}


	public void mouseExited(MouseEvent e)
	{}


	public void mouseClicked(MouseEvent e)
	{}

	public void mouseReleased(MouseEvent e)
	{}


	//the MviEditThumbnail is clicked, so select it unless if it has no Thumb or it is the neverSelectable thumb

	public void mousePressed(MouseEvent e)
	{
		//check first if this is what we want to select (never selectable or not selectable if no thumbnail)

		if (!neverSelectable && selectable)
		{
			// Toggling happens locally first. The parent then deselects any other slot, because
			// thumbnailSelected calls select(false) on the slot selected before.
			selected = !selected; //toggle us
	
			//tell the parent which one we have selected
			if (selected)
			{
				parent.thumbnailSelected(this);
			}
			else
			{
				parent.thumbnailSelected(null);	//null out if we're this unselected
			}
		}
	}



}
