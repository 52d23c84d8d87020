package com.talrabex.insight.client.mvi;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * <code>MviEditPanel</code> is the panel containing the center, north, south, east, and west edit thumbnails
 */
public class MviEditPanel extends JPanel
{
	// the spacing used between the edit buttons and the edit thumbnails
	public static final int SPACING = 7;

	/** stores our associated multi view image object */
	protected MultiviewImage mvi;

	/** the North MviEditThumbnail */
	protected MviEditThumbnail northEditThumb;

	/** the South MviEditThumbnail */
	protected MviEditThumbnail southEditThumb;

	/** the East MviEditThumbnail */
	protected MviEditThumbnail eastEditThumb;

	/** the West MviEditThumbnail */
	protected MviEditThumbnail westEditThumb;

	/** the Center MviEditThumbnail */
	protected MviEditThumbnail centerEditThumb;

	/** stores the selected edit thumbnail */
	protected MviEditThumbnail selectedEditThumbnail;

	/** stores the currently hover edit thumbnail */
	protected MviEditThumbnail hoveredEditThumbnail;

	/** the North edit button */
	protected JButton northButton;

	/** the South edit button */
	protected JButton southButton;

	/** the East edit button */
	protected JButton eastButton;

	/** the West edit button */
	protected JButton westButton;

	/** NORTH - passive icon */
    protected ImageIcon northPassive;

    /** NORTH - rollover icon */
    protected ImageIcon northRollover;

    /** NORTH - pressed icon */
    protected ImageIcon northPressed;

    /** NORTH - disabled icon */
    protected ImageIcon northDisabled;

    /** SOUTH - passive icon */
    protected ImageIcon southPassive;

    /** SOUTH - rollover icon */
    protected ImageIcon southRollover;

    /** SOUTH - pressed icon */
    protected ImageIcon southPressed;

    /** SOUTH - disabled icon */
    protected ImageIcon southDisabled;

    /** EAST - passive icon */
    protected ImageIcon eastPassive;

    /** EAST - rollover icon */
    protected ImageIcon eastRollover;

    /** EAST - pressed icon */
    protected ImageIcon eastPressed;

    /** EAST - disabled icon */
    protected ImageIcon eastDisabled;

    /** WEST - passive icon */
    protected ImageIcon westPassive;

    /** WEST - rollover icon */
    protected ImageIcon westRollover;

    /** WEST - pressed icon */
    protected ImageIcon westPressed;

    /** WEST - disabled icon */
    protected ImageIcon westDisabled;

	/** The size of the displayed thumbnails */
	protected int thumbnailSize = 0;

	/**
	 * Constructs a MviEditPanel with the specified MultiviewImage object
	 *
	 * @param mvi the specified mvi object
	 */
	public MviEditPanel(MultiviewImage mvi)
	{
		// A null layout manager means every child is placed by hand in setBounds; without it the
		// panel's layout would override those locations.
		super(null);

		// initialize ourself
		this.mvi = mvi;

		// create the edit thumbnails (directions: 0 north, 1 east, 2 south, 3 west, 4 center)
		northEditThumb = new MviEditThumbnail(this, 0);
		southEditThumb = new MviEditThumbnail(this, 2);
		eastEditThumb = new MviEditThumbnail(this, 1);
		westEditThumb = new MviEditThumbnail(this, 3);
		centerEditThumb = new MviEditThumbnail(this, 4, true);

		// load the direction arrows for the buttons
		northPassive = CoreUtilities.getIcon("images/passive-mvi-north.gif");
		northRollover = CoreUtilities.getIcon("images/rollover-mvi-north.gif");
		northPressed = CoreUtilities.getIcon("images/selected-mvi-north.gif");
		northDisabled = CoreUtilities.getIcon("images/disabled-mvi-north.gif");
		southPassive = CoreUtilities.getIcon("images/passive-mvi-south.gif");
		southRollover = CoreUtilities.getIcon("images/rollover-mvi-south.gif");
		southPressed = CoreUtilities.getIcon("images/selected-mvi-south.gif");
		southDisabled = CoreUtilities.getIcon("images/disabled-mvi-south.gif");
		eastPassive = CoreUtilities.getIcon("images/passive-mvi-east.gif");
		eastRollover = CoreUtilities.getIcon("images/rollover-mvi-east.gif");
		eastPressed = CoreUtilities.getIcon("images/selected-mvi-east.gif");
		eastDisabled = CoreUtilities.getIcon("images/disabled-mvi-east.gif");
		westPassive = CoreUtilities.getIcon("images/passive-mvi-west.gif");
		westRollover = CoreUtilities.getIcon("images/rollover-mvi-west.gif");
		westPressed = CoreUtilities.getIcon("images/selected-mvi-west.gif");
		westDisabled = CoreUtilities.getIcon("images/disabled-mvi-west.gif");

		// create the four edit buttons
		northButton = createImageButton(northPassive, northRollover, northPressed, northDisabled, "mvi-remote-move-north", mvi);
		southButton = createImageButton(southPassive, southRollover, southPressed, southDisabled, "mvi-remote-move-south", mvi);
		eastButton = createImageButton(eastPassive, eastRollover, eastPressed, eastDisabled, "mvi-remote-move-east", mvi);
		westButton = createImageButton(westPassive, westRollover, westPressed, westDisabled, "mvi-remote-move-west", mvi);

		northButton.setEnabled(false);
		eastButton.setEnabled(false);
		southButton.setEnabled(false);
		westButton.setEnabled(false);

		// add all components
		add(northEditThumb);
		add(southEditThumb);
		add(eastEditThumb);
		add(westEditThumb);
		add(centerEditThumb);
		add(northButton);
		add(southButton);
		add(eastButton);
		add(westButton);

		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
	}

	/**
	 * Positions are recomputed on every resize, working outward from the center thumbnail: center,
	 * then buttons, then outer thumbnails, because each step reads the location of the previous
	 * one.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);

		// find the center x and y for where to place the center thumbnail
		// NOTE, for the center, we are going to fudge things by two pixels because when this is
		// rendered vertically, the layout really starts looking better when it is ever *so slightly*
		// left justified within the pan.  (this is only effects the center thubmnail)
		int centerX = (width - centerEditThumb.getPreferredSize().width)/2 - 2;
		// Example: a 300 wide panel with a 100 wide center thumbnail gives centerX = (300 - 100)/2
		// - 2 = 98.
		int centerY = (height - centerEditThumb.getPreferredSize().height)/2;

		// place the center thumbnail
		centerEditThumb.setLocation(centerX, centerY);

		// place the direction buttons
		int centerButtonX = (centerEditThumb.getWidth() - northButton.getWidth())/2 + centerX;
		// Buttons keep the fixed size set in createImageButton, so getWidth and getHeight are
		// valid here even before any layout pass.
		northButton.setLocation(centerButtonX, centerY - northButton.getHeight() - SPACING);
		southButton.setLocation(centerButtonX, centerY + centerEditThumb.getHeight() + SPACING);
		int centerButtonY = (centerEditThumb.getHeight() - westButton.getHeight())/2 + centerY;
		westButton.setLocation(centerX - westButton.getWidth() - SPACING, centerButtonY);
		eastButton.setLocation(centerX + centerEditThumb.getWidth() + SPACING, centerButtonY);

		// place the direction thumbnails
		northEditThumb.setLocation(centerX, northButton.getY() - northEditThumb.getHeight() - SPACING);
		southEditThumb.setLocation(centerX, southButton.getY() + southButton.getHeight() + SPACING);
		// Side thumbnails share centerY with the center thumbnail, so they line up with its top
		// edge, not with the button's centered y.
		eastEditThumb.setLocation(eastButton.getX() + eastButton.getWidth() + SPACING, centerY);
		westEditThumb.setLocation(westButton.getX() - westEditThumb.getWidth() - SPACING, centerY);
	}

	public int getThumbnailSize()
	{
		return thumbnailSize;
	}

	/**
	 * Direction codes match the constructor: 0 north, 1 east, 2 south, 3 west. The center (4) and
	 * any other value are ignored. doClick fires the button's ActionListener, the MultiviewImage,
	 * with the button's action command.
	 */
	public void clickDirectionButton(int direction)
	{
		switch(direction)
		{
			case 0:
			    northButton.doClick();
			    break;

			case 1:
			    eastButton.doClick();
			    break;

			case 3:
			    westButton.doClick();
			    break;

			case 2:
			    southButton.doClick();
			    break;
		}
	}

	/**
	 * Returns the MviEditThumbnail registered with the specified direction
	 *
	 * @param direction the specified direction
	 * @return the MviEditThumbnail registered with the specified direction
	 */
	public MviEditThumbnail getEditThumbnail(int direction)
	{
		// Returns null for any code outside 0 to 4, so callers must check for null.
		switch(direction)
		{
			case 4: return centerEditThumb;
			case 0: return northEditThumb;
			case 1: return eastEditThumb;
			case 3: return westEditThumb;
			case 2: return southEditThumb;
		}
		return null;
	}

	/**
	 * Returns the MviThumbnail registered with the specified direction
	 *
	 * @param direction the specified direction
	 * @return the MviThumbnail registered with the specified direction
	 */
	public MviThumbnail getThumbnail(int direction)
	{
		MviEditThumbnail met = getEditThumbnail(direction);
		if (met != null)
			return met.getThumbnail();
		return null;
	}

	/**
	 * Drops the specified thumbnail into the currently hovered edit thumbnail, if any
	 */
	public void dropIntoThumbnailRequested(MviThumbnail mt)
	{
		// Nothing happens when no thumbnail is hovered; after a drop the hover state is cleared so
		// the border returns to selected or unselected.
		if (hoveredEditThumbnail != null)
		{
			mvi.dropIntoThumbnail(mt, hoveredEditThumbnail);
			unhoverThumbnail();
		}
	}

	/**
	 * Sets the image to be assigned to the CENTER thumbnail with corresponding insight object
	 *
	 * @param mt the thumbnail object being assigned
	 */
	public void setCenterThumbnail(MviThumbnail mt)
	{
		// get a references to the mt thubmanil objects
		MviThumbnailRefs thumbRefs = mt.getThumbnailRefs();

		// assign the edit thumbnails
		northEditThumb.setThumbnail(thumbRefs.getThumbnail(0));
		southEditThumb.setThumbnail(thumbRefs.getThumbnail(2));
		eastEditThumb.setThumbnail(thumbRefs.getThumbnail(1));
		westEditThumb.setThumbnail(thumbRefs.getThumbnail(3));

		// finally assigne the center
		centerEditThumb.setThumbnail(mt);

		// make sure our diections buttons are enabled properly
		updateDirectionButtons();
	}

	/**
	 * Rebuilds only the four neighbours from the center's current refs. The center must hold a
	 * thumbnail, otherwise getThumbnail returns null and this throws.
	 */
	public void refreshCenter()
	{
		// get a references to the mt thubmanil objects
		MviThumbnailRefs thumbRefs = centerEditThumb.getThumbnail().getThumbnailRefs();

		// assign the edit thumbnails
		northEditThumb.setThumbnail(thumbRefs.getThumbnail(0));
		southEditThumb.setThumbnail(thumbRefs.getThumbnail(2));
		eastEditThumb.setThumbnail(thumbRefs.getThumbnail(1));
		westEditThumb.setThumbnail(thumbRefs.getThumbnail(3));

		// make sure our diections buttons are enabled properly
		updateDirectionButtons();
	}

	public void setThumbnail(MviThumbnail mt, MviEditThumbnail met)
	{
		met.setThumbnail(mt);

		// make sure our diections buttons are enabled properly
		updateDirectionButtons();
	}

	/**
	 * The center is checked first and wins if mt is in more than one slot; only the first matching
	 * side slot is cleared. The return value says whether the center was cleared, not whether
	 * anything was found.
	 */
	public boolean removeThumbnail(MviThumbnail mt)
	{
		boolean found = false;
		boolean isCenter = false;

		// first try the center
		MviEditThumbnail centerThumb = getEditThumbnail(4);
		if (centerThumb != null && centerThumb.getThumbnail() == mt)
		{
			centerThumb.setThumbnail(null);
			found = true;
			isCenter = true;
		}

		// not the center? let's try the others
		if (!found)
		{
			for (int i = 0; i < 4; i++)
			{
				MviEditThumbnail editThumb = getEditThumbnail(i);
				if (editThumb != null && editThumb.getThumbnail() == mt)
				{
					found = true;
					editThumb.setThumbnail(null);
					break;
				}
			}
		}

		// make sure our diections buttons are enabled properly
		updateDirectionButtons();

		return isCenter;
	}

	/**
	 * The synthetic exit events clear any leftover rollover or pressed look before the enabled
	 * state changes, so a button disabled under the cursor does not keep its highlighted icon.
	 */
	public void updateDirectionButtons()
	{
		// yank any button pressage
		northButton.dispatchEvent(new MouseEvent(northButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		eastButton.dispatchEvent(new MouseEvent(eastButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		southButton.dispatchEvent(new MouseEvent(southButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		westButton.dispatchEvent(new MouseEvent(westButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));

		// grab the center thumbnail
		MviThumbnail mt = centerEditThumb.getThumbnail();
		// A button is enabled only when the center thumbnail has a neighbour in that direction;
		// with no center all four are disabled.
		if (mt != null)
		{
			// get a references to the mt thubmanil refs object
			MviThumbnailRefs thumbRefs = mt.getThumbnailRefs();

			// enabled/disable the edit thumbnails
			northButton.setEnabled(thumbRefs.getThumbnail(0) != null);
			eastButton.setEnabled(thumbRefs.getThumbnail(1) != null);
			southButton.setEnabled(thumbRefs.getThumbnail(2) != null);
			westButton.setEnabled(thumbRefs.getThumbnail(3) != null);
		}
		else
		{
			// disabled everything
			northButton.setEnabled(false);
			eastButton.setEnabled(false);
			southButton.setEnabled(false);
			westButton.setEnabled(false);
		}
	}

	/**
	 * At most one edit thumbnail is selected at a time; the previous one is deselected before the
	 * new one. Passing null clears the selection, and the MultiviewImage is notified either way.
	 */
	public void thumbnailSelected(MviEditThumbnail met)
	{
		// if there is already a selected thumbnail, unselect it
		if (selectedEditThumbnail != null)
			selectedEditThumbnail.select(false);

		// select the new thumbnail is it is not null
		if (met != null)
			met.select(true);

		// assign the newly selected thumbnail
		selectedEditThumbnail = met;

		// notify the multiview image of the selection
		mvi.thumbnailSelected(met);
	}

	/**
	 * Returns a reference to the currently selected MviEditThumbnail
	 */
	public MviEditThumbnail getSelectedEditThumbnail()
	{
		return selectedEditThumbnail;
	}

	/**
	 * Hovers on the specified thumbnail...
	 */
	public void hoverThumbnail(MviEditThumbnail met)
	{
		// A previously hovered thumbnail is not unhovered here; callers must call unhoverThumbnail
		// first or its hover border stays.
		hoveredEditThumbnail = met;
		if (hoveredEditThumbnail != null)
			hoveredEditThumbnail.drawHover(true);
	}

	/**
	 * Removes the hover state from the currently hovered thumbnail
	 */
	public void unhoverThumbnail()
	{
		if (hoveredEditThumbnail != null)
			hoveredEditThumbnail.drawHover(false);
		hoveredEditThumbnail = null;
	}


	/**
	 * Returns the x position on the point where the component should be horizontally centered
	 *
	 * @param left the left component
	 * @param mid the component to be centered
	 * @param right the right component
	 *
	 * @return the x position where the center comonent should be placed
	 */
	protected int getHorizontalCenter(JComponent left, JComponent mid, JComponent right)
	{
		int leftEdge = left.getX() + left.getWidth();
		// Example: left ends at x 50, right starts at 150, mid is 40 wide: (150 - 50 - 40)/2 + 50
		// = 80.
		return ((right.getX() - leftEdge - mid.getWidth())/2) + leftEdge;
	}

	/**
	 * Returns the y position on the point where the component should be vertically centered
	 *
	 * @param top the top component
	 * @param mid the component to be centered
	 * @param bottom the bottom component
	 *
	 * @return the y position where the center comonent should be placed
	 */
	protected int getVerticalCenter(JComponent top, JComponent mid, JComponent bottom)
    {
        int bottomEdge = top.getY() + top.getHeight();
        // Same as getHorizontalCenter on the y axis, with the space between the bottom of top and
        // the top of bottom.
        return ((bottom.getY() - bottomEdge - mid.getHeight())/2) + bottomEdge;
    }

	/**
	 * Creates a JButton configured for MVI editing
	 *
	 * @param passive the icon used for the passive state
	 * @param rollover the icon used for the rollover state
	 * @param pressed the icon used for the pressed state
	 * @param disabled the icon used for the disabled state
	 * @param action the action command to be associated with the button
	 * @param al an ActionListener object
	 *
	 * @return the created MVI button
	 */
	protected JButton createImageButton(ImageIcon passive, ImageIcon rollover, ImageIcon pressed, ImageIcon disabled, String action, ActionListener al)
	{
		JButton aButton = new JButton(passive);
        aButton.setRolloverIcon(rollover);
        aButton.setPressedIcon(pressed);
        aButton.setDisabledIcon(disabled);
        aButton.setFocusPainted(false);
        aButton.setActionCommand(action);
        aButton.addActionListener(al);
        aButton.setMargin(new Insets(0, 0, 0, 0));
        aButton.setBorderPainted(false);
        aButton.setContentAreaFilled(false);
        aButton.setBorder(null);
        // The size comes from the passive icon alone, so the other state icons should have the
        // same dimensions or they are clipped. An explicit size is needed because the null layout
        // of the parent never sizes children.
        aButton.setSize(passive.getIconWidth(), passive.getIconHeight());
        aButton.setPreferredSize(aButton.getSize());
        aButton.setMinimumSize(aButton.getSize());
        return aButton;
	}
}
