package com.talrabex.insight.admin;

import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

//******************************************************************************
// AdminDesktopPane
//******************************************************************************
public class AdminDesktopPane extends JDesktopPane
{
	protected static final int OFFSET_PIXELS = 30;

	protected int offsetMax = 160;
	protected int currentOffset = 0;

	// cascade all the child frames
	public void cascade()
	{
		updateOffsetMax();
		currentOffset = 0;
		JInternalFrame [] children = getAllFrames();

		// Walking backwards from the end of getAllFrames leaves the last frame at the cascade
		// origin; iconified frames keep their place and take no offset.
		for (int i = children.length - 1; i > -1; i--)
		{
			JInternalFrame f = children[i];
			if (!f.isIcon())
			{
				f.setLocation(getNextLocation());

				sizeToDesktop(f);
			}
		}
	}


	// tile the child frames
	public void tile()
	{
		JInternalFrame[] children = getAllFrames();
		int tileCount = children.length;

		// nothing to tile
		if (tileCount == 0)
			return;

		// see how many columns we can handle
		int tileWidth = (int)Math.sqrt(tileCount);
		if (tileWidth == 0)
			tileWidth = 1;

		// get the size of the desktop
		int deskWidth = getWidth();
		int deskHeight = getHeight();

		int numFullColumns = tileCount / tileWidth;

		// Columns hold at most floor(sqrt(n)) frames each, for example 7 frames give 3 per column,
		// 2 full columns and 1 left over for the last column.
		int numFullRows = tileCount / numFullColumns;
		int columnWidth = deskWidth / numFullColumns;
		int rowHeight = deskHeight / numFullRows;

		int childIndex = 0;
		int column = 0;
		int row = 0;

		// frames not in the last column get placed into equal size rectangles
		for (column = 0; column < numFullColumns - 1; column++)
		{
			for (row = 0; row < numFullRows; row++)
			{
				children[childIndex].setLocation(column * columnWidth, row * rowHeight);
				children[childIndex].setSize(columnWidth, rowHeight);

				childIndex++;
			}
		}

		// find out how many frames are left in the last column
		int numLeft = tileCount - childIndex;

		// The last column splits the full desktop height among its own frames, so with 7 frames
		// and 2 columns it holds 4 frames of deskHeight/4 each.
		rowHeight = deskHeight / numLeft;

		// last column gets the left over frames
		for (row = 0; row < numLeft; row++)
		{
			children[childIndex].setLocation(column * columnWidth, row * rowHeight);
			children[childIndex].setSize(columnWidth, rowHeight);

			childIndex++;
		}
	}

	// add a frame at the next cascade position
	public void add(JComponent f)
	{
		updateOffsetMax();

		// The location must be set before sizeToDesktop, which clips against the frame's position.
		f.setLocation(getNextLocation());

		// shrink the child if needed
		sizeToDesktop(f);

		super.add(f);
		moveToFront(f);

		f.requestFocus();
	}



	// If the child is larger than the desktop, size it to the desktop's maximum size
	// starting from the child's current location
	protected void sizeToDesktop(JComponent component)
	{
		// Packing first restores the preferred size, so only a frame that is still too big after
		// packing gets clipped to the desktop edge.
		if (component instanceof JInternalFrame)
			((JInternalFrame)component).pack();

		int newWidth = component.getWidth();
		int newHeight = component.getHeight();

		if (getWidth() < (component.getWidth() + component.getX()))
			newWidth = getWidth() - component.getX();

		if (getHeight() < (component.getHeight() + component.getY()))
			newHeight = getHeight() - component.getY();

		component.setSize(newWidth, newHeight);
	}


	private Point getNextLocation()
	{
		Point result = new Point(currentOffset, currentOffset);

		// Each position steps 30 pixels further down and right, and the remainder against
		// offsetMax wraps the cascade back near the top-left once it passes roughly a third of the
		// desktop height.
		currentOffset = (currentOffset % offsetMax) + OFFSET_PIXELS;

		return result;
	}

	private void updateOffsetMax()
	{
		// The floor of 100 keeps the wrap point positive and the cascade spread out on a desktop
		// that is small or not yet laid out.
		offsetMax = Math.max(getHeight() / 3, 100);
	}
}
