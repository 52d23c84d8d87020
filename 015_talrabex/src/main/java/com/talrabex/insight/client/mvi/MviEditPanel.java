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
 * Swing panel that lays out five edit thumbnails (north, east, south, west, center) and four arrow
 * buttons around the center, and passes selection, hover and drop events on to the MultiviewImage.
 */
public class MviEditPanel  extends JPanel
{
	/**
	 * Gap in pixels kept between the center thumbnail, each arrow button and each outer thumbnail.
	 */
	public static final int SPACING = 7;

	protected MultiviewImage mvi; //links us to our mvi that we're editing

	// the edit thumbnails of the n,e,s,w and center; each holds a null thumbnail if there is none in that direction
	// directions: 0 = north, 1 = east, 2 = south, 3 = west, 4 = center
	protected MviEditThumbnail northEditThumb;
	protected MviEditThumbnail southEditThumb;
	protected MviEditThumbnail eastEditThumb;
	protected MviEditThumbnail westEditThumb;
	protected MviEditThumbnail centerEditThumb;

	protected MviEditThumbnail selectedEditThumbnail; //the selected thumbnail, null if none
	protected MviEditThumbnail hoveredEditThumbnail; //the thumbnail our cursor is hovering over 

	protected JButton northButton; //the buttons around the MVI
	protected JButton southButton;
	protected JButton eastButton;
	protected JButton westButton;

	protected ImageIcon northPassive; //images for the direction buttons
	protected ImageIcon northRollover;
	protected ImageIcon northPressed;
	protected ImageIcon northDisabled;

	protected ImageIcon southPassive;
	protected ImageIcon southRollover;
	protected ImageIcon southPressed;
	protected ImageIcon southDisabled;

	protected ImageIcon eastPassive;
	protected ImageIcon eastRollover;
	protected ImageIcon eastPressed;
	protected ImageIcon eastDisabled;

	protected ImageIcon westPassive;
	protected ImageIcon westRollover;
	protected ImageIcon westPressed;
	protected ImageIcon westDisabled;

	protected int thumbnailSize = 0; //the size of the thumbnails that we are displaying


	/**
	 * The mvi passed in is also the ActionListener of all four arrow buttons, so it receives their
	 * "mvi-remote-move-*" action commands.
	 */
	public MviEditPanel(MultiviewImage mvi)
	{
		// A null layout manager means nothing is positioned until setBounds runs, so the children
		// sit at their initial locations until the panel is first sized.
		super(null); //we lay out ourselves

		this.mvi = mvi;

		//create the 5 image places, in the four directions, and the middle
		northEditThumb = new MviEditThumbnail(this, 0);
		southEditThumb = new MviEditThumbnail(this, 2);
		eastEditThumb = new MviEditThumbnail(this, 1);
		westEditThumb = new MviEditThumbnail(this, 3);
		// Only the center is built as never selectable, so clicking it never changes the selected
		// thumbnail.
		centerEditThumb = new MviEditThumbnail(this, 4, true);

		//fetch the direction button images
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

		//create the direction buttons for moving the center in each of the four directions

		northButton = createImageButton(northPassive, northRollover, northPressed, northDisabled, "mvi-remote-move-north", mvi);
		southButton = createImageButton(southPassive, southRollover, southPressed, southDisabled, "mvi-remote-move-south", mvi);
		eastButton = createImageButton(eastPassive, eastRollover, eastPressed, eastDisabled, "mvi-remote-move-east", mvi);
		westButton = createImageButton(westPassive, westRollover, westPressed, westDisabled, "mvi-remote-move-west", mvi);

		//disable the direction buttons to start with
		northButton.setEnabled(false);
		eastButton.setEnabled(false);
		southButton.setEnabled(false);
		westButton.setEnabled(false);


		add(northEditThumb); //add them all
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
	 * lays out the MviEditPanel and centers the pieces of the mvi editing interface (thumbnails and buttons)
	 *
	 * @param x - our x
	 * @param y - our y
	 * @param w - our width
	 * @param h - our height
	 *
	 */
	public void setBounds(int x, int y, int w, int h)
	{
		// Children are placed from the center outward, so each step needs the position worked out
		// in the step before it. Example: w = 300 with a center 102 wide gives centerImgX = (300 -
		// 102)/2 - 2 = 97.
		super.setBounds(x, y, w, h);

		//first, put the center image in the middle of the screen
		int centerImgX = (w - centerEditThumb.getPreferredSize().width)/2 - 2;
		int centerImgY = (h - centerEditThumb.getPreferredSize().height)/2;
		centerEditThumb.setLocation(centerImgX, centerImgY);

		//center the north/south buttons over the center image

		int verticalButtonX = (centerEditThumb.getWidth() - northButton.getWidth())/2 + centerImgX;
		northButton.setLocation(verticalButtonX, centerImgY - northButton.getHeight() - SPACING);
		southButton.setLocation(verticalButtonX, centerImgY + centerEditThumb.getHeight() + SPACING);

		//center the east/west buttons over the center image

		int horizButtonY = (centerEditThumb.getHeight() - westButton.getHeight())/2 + centerImgY;
		westButton.setLocation(centerImgX - westButton.getWidth() - SPACING, horizButtonY);
		eastButton.setLocation(centerImgX + centerEditThumb.getWidth() + SPACING, horizButtonY);

		//put the north image over the north button
		northEditThumb.setLocation(centerImgX, northButton.getY() - northEditThumb.getHeight() - SPACING);
		southEditThumb.setLocation(centerImgX, southButton.getY() + southButton.getHeight() + SPACING);

		//put the east/west images next to the east/west buttons
		eastEditThumb.setLocation(eastButton.getX() + eastButton.getWidth() + SPACING, centerImgY);
		westEditThumb.setLocation(westButton.getX() - westEditThumb.getWidth() - SPACING, centerImgY);
	}


	/**
	 * Always 0 here, since nothing in this class assigns it. MviEditThumbnail uses it as an index
	 * into InsightConstants.SIZES while it is being built.
	 */
	public int getThumbnailSize()
	{
		return thumbnailSize;
	}



	/**
	 * presses one of the mvi direction buttons in this mvi edit tool as if the user clicked it during the mvi editing
	 */
	public void clickDirectionButton(int dir)
	{
		switch (dir)
		{
			case 0: //north
				northButton.doClick();
				break;

			case 2: //south
				southButton.doClick();
				break;

			case 1: //east
				eastButton.doClick();
				break;

			case 3: //west
				westButton.doClick();
				break;
		}
	}


	/**
	 * Returns null for any direction other than 0 through 4.
	 */
	public MviEditThumbnail getEditThumbnail(int dir)
	{
		switch (dir)
		{
			case 4: //center
				return centerEditThumb;

			case 0: //north
				return northEditThumb;

			case 2: //south
				return southEditThumb;

			case 1: //east
				return eastEditThumb;

			case 3: //west
				return westEditThumb;
		}

		return null;
	}


	/**
	 * Returns null both for an unknown direction and for a slot that holds no thumbnail.
	 */
	public MviThumbnail getThumbnail(int dir)
	{
		MviEditThumbnail thumb = getEditThumbnail(dir);
		if (thumb != null)
		{
			return thumb.getThumbnail();
		}
		else
		{
			return null;
		}
	}

	//drops a mvi thumbnail into whatever thumbnail we're hovering over

	public void dropIntoThumbnailRequested(MviThumbnail droppedThumb)
	{
		//if we are dropped into something then tell the mvi to drop it in there
		if (hoveredEditThumbnail != null)
		{
			mvi.dropIntoThumbnail(droppedThumb, hoveredEditThumbnail);
			unhoverThumbnail(); //the drop is complete, so unhover it
		}
	}


	/**
	 * Sets up the MviEditPanel interface based on the thumbnail that should be in the middle.  The center thumbnail is set,
	 * and the other thumbnails are gotten from the center thumbnail's mvi references.
	 *
	 */
	public void setCenterThumbnail(MviThumbnail currentThumb)
	{
		MviThumbnailRefs refs = currentThumb.getThumbnailRefs();

		northEditThumb.setThumbnail(refs.getThumbnail(0));
		southEditThumb.setThumbnail(refs.getThumbnail(2));
		eastEditThumb.setThumbnail(refs.getThumbnail(1));
		westEditThumb.setThumbnail(refs.getThumbnail(3));

		centerEditThumb.setThumbnail(currentThumb);

		updateDirectionButtons();
	}




	/**
	 * refreshes the MviEditPanel by re-getting the mvi thumbnail references from the current center thumbnail
	 * and re-setting the edit panel with the new references
	 *
	 */
	public void refreshCenter()
	{
		//get the references from the current center thumbnail, which should already be set

		MviThumbnailRefs refs = centerEditThumb.getThumbnail().getThumbnailRefs();
		northEditThumb.setThumbnail(refs.getThumbnail(0));
		southEditThumb.setThumbnail(refs.getThumbnail(2));
		eastEditThumb.setThumbnail(refs.getThumbnail(1));
		westEditThumb.setThumbnail(refs.getThumbnail(3));

		updateDirectionButtons();
	}


	public void setThumbnail(MviThumbnail thumb, MviEditThumbnail editThumb)
	{
		editThumb.setThumbnail(thumb);
		updateDirectionButtons();
	}


	/**
	 * removes the thumb from the edit panel, easier than setThumbnail for that thumb.
	 * @param thumb the thumb to remove, or null to clear out the image
	 *
	 * @return true if the thumb was removed from the center, false otherwise
	 */
	public boolean removeThumbnail(MviThumbnail thumb)
	{
		boolean foundThumbnail = false;
		MviEditThumbnail editThumb = getEditThumbnail(4);
		if (editThumb != null && editThumb.getThumbnail() == thumb)
		{
			foundThumbnail = true;
			editThumb.setThumbnail(null);
		}
		if (!foundThumbnail) // no use looping through these if we found it up there :)
		{
			for (int i = 0; i < 4; i++)
			{
				editThumb = getEditThumbnail(i);
				if (editThumb != null && editThumb.getThumbnail() == thumb)
				{
					editThumb.setThumbnail(null);
					// Only the first outer slot holding thumb is cleared, even if it appears in
					// more than one slot.
					break;
				}
			}
		}

		updateDirectionButtons();
		return foundThumbnail;
	}


	/**
	 * checks each of the edit thumbnails in the four directions, and sets the button enabled or not, based on if
	 * we have the thumbnail.
	 *
	 */
	public void updateDirectionButtons()
	{
		//fire a mouse exit event on each of the buttons to ensure that the buttons aren't stuck rollovered until next mouse move
		northButton.dispatchEvent(new MouseEvent(northButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
						0, 0, 0, 0, false));
		eastButton.dispatchEvent(new MouseEvent(eastButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
						0, 0, 0, 0, false));
		southButton.dispatchEvent(new MouseEvent(southButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
						0, 0, 0, 0, false));
		westButton.dispatchEvent(new MouseEvent(westButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
						0, 0, 0, 0, false));

		//verify that the edit references thumbnail refs and have the buttons point to the right place
		MviThumbnail centerThumb = centerEditThumb.getThumbnail();
		if (centerThumb != null)
		{
			MviThumbnailRefs refs = centerThumb.getThumbnailRefs();
			northButton.setEnabled(refs.getThumbnail(0) != null);
			eastButton.setEnabled(refs.getThumbnail(1) != null);
			southButton.setEnabled(refs.getThumbnail(2) != null);
			westButton.setEnabled(refs.getThumbnail(3) != null);
		}
		else
		{
			northButton.setEnabled(false);
			eastButton.setEnabled(false);
			southButton.setEnabled(false);
			westButton.setEnabled(false);
		}
	}


	/**
	 * Passing null clears the selection. The mvi is told even when the same thumbnail is selected
	 * again.
	 */
	public void thumbnailSelected(MviEditThumbnail editThumb)
	{
		//unselects the old thumbnail and selects the new one
		if (selectedEditThumbnail != null)
		{
			selectedEditThumbnail.select(false);
		}

		if (editThumb != null)
		{
			editThumb.select(true);
		}

		selectedEditThumbnail = editThumb; //set the current one

		mvi.thumbnailSelected(editThumb);
	}


	/**
	 * @return the currently selected MviEditThumbnail, null if none selected
	 */
	public MviEditThumbnail getSelectedEditThumbnail()
	{
		return selectedEditThumbnail;
	}




	//hovers over a thumbnail in the mvi tool.  This is where we're hovering and where a drop into would target

	public void hoverThumbnail(MviEditThumbnail newHoveredEditThumbnail)
	{
		hoveredEditThumbnail = newHoveredEditThumbnail;
		if (hoveredEditThumbnail != null)
		{
			hoveredEditThumbnail.drawHover(true);
		}
	}


	//stop hovering over anything (like if the drop was canceled)

	public void unhoverThumbnail()
	{
		if (hoveredEditThumbnail != null) // we WERE over a thumbnail when this was called
		{
			hoveredEditThumbnail.drawHover(false);
		}
		hoveredEditThumbnail = null;
	}





	/**
	 * gets the x position needed to center the center component between two components (typically the edgeA and edgeB comps)
	 *
	 * @param edgeA - the left edge
	 * @param center - the component wanting to be centered horizontally between edgeA and edgeB
	 * @param edgeB - the right edge
	 *
	 * @return the x position that should be used to center the component horizontally
	 */
	protected int getHorizontalCenter(JComponent edgeA, JComponent center, JComponent edgeB)
	{
		int edgeAX = edgeA.getX() + edgeA.getWidth();
		int possibleSpace = edgeB.getX() - edgeAX;

		return edgeAX + (possibleSpace - center.getWidth())/2;
	}


	/**
	 * gets the y position needed to center the center component between two components (typically the edgeA and edgeB comps)
	 *
	 * @param edgeA - the top edge
	 * @param center - the component wanting to be centered vertically between edgeA and edgeB
	 * @param edgeB - the bottom edge
	 *
	 * @return the y position that should be used to center the component vertically
	 */
	protected int getVerticalCenter(JComponent edgeA, JComponent center, JComponent edgeB)
	{
		int edgeAY = edgeA.getY() + edgeA.getHeight();
		int possibleSpace = edgeB.getY() - edgeAY;

		return edgeAY + (possibleSpace - center.getHeight())/2;
	}



	/**
	 * standard create button for an image-only button
	 */
	protected JButton createImageButton(ImageIcon passive, ImageIcon rollover,
					ImageIcon pressed, ImageIcon disabled, String actionCommand, ActionListener listener)
	{
		JButton button = new JButton(passive);
		button.setRolloverIcon(rollover);
		button.setPressedIcon(pressed);
		button.setDisabledIcon(disabled);

		button.setFocusPainted(false);
		button.setActionCommand(actionCommand);
		button.addActionListener(listener);
		button.setMargin(new Insets(0, 0, 0, 0));

		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setBorder(null);
		button.setSize(passive.getIconWidth(), passive.getIconHeight());

		button.setPreferredSize(button.getSize());
		button.setMinimumSize(button.getSize());

		return button;
	}





}
