package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
 * A panel made of two square sizer boxes joined by a thin bar; dragging the bar moves the whole
 * line and dragging a box stretches that end. Its cross dimension is always forced to
 * LINE_THICKNESS by setBounds.
 */
public class MovableLine
    extends JPanel
    implements MouseListener, MouseMotionListener
{
	/** The thickness of the sizer boxes at the end of the line. */
	public static final int LINE_THICKNESS = 8;

	/** The minimum length of the entire line. */
	public static final int MINIMUM_LINE_LENGTH = 18;

	/** A vertically oriented line. */
	public static final int VERTICAL_LINE = 0;

	/** A horizontally oriented line. */
	public static final int HORIZONTAL_LINE = 1;

	/** The default color of the line non-interactive parts. */
	public static final Color LINE_COLOR = CollectionConfiguration.WINDOW_BACKGROUND;

	/** The color used to indicate the user's mouse cursor has rolled over the line. */
	public static final Color LINE_ROLLOVER_COLOR = CollectionConfiguration.TEXT_COLOR;

	/** The color used to draw the border around the line and its sizer boxes. */
	public static final Color LINE_BORDER_COLOR = CollectionConfiguration.HIGHLIGHT_COLOR;


	/** The part of the line used for moving. */
	protected JPanel barPanel;

	/** The part of the line used for resizing, for a vertical line this is the top end and for a
	    horizontal line it is the left end. */
	protected JPanel topLeftSizer;

	/** The part of the line used for resizing, for a vertical line this is the bottom end and for a
	    horizontal line it is the right end. */
	protected JPanel bottomRightSizer;

	/** The orientation of the line either VERTICAL_LINE or HORIZONTAL_LINE. */
	protected int orientation;

	/** The starting x position of the beginning of a move or resize action. */
	protected int startX;

	/** The starting y position of the beginning of a move or resize action. */
	protected int startY;

	/** The bounds of the line before a move or resize action occured. */
	protected Rectangle startingBounds = new Rectangle(0, 0, 0, 0);

	/** True if a resize action is underway. */
	protected boolean resizing = false;

	/** True if a move action is underway. */
	protected boolean moving = false;

	/** The width or height of the bar part of the line. */
	protected int barThickness = LINE_THICKNESS / 2;

	/** The width or height of a single dotted bar part of the line. */
	protected int singleBarThickness = barThickness / 2;

	/** The MatteBorder used to paint the horizontal orientation bar. */
	protected Border hBarBorder = new MatteBorder(1, 0, 1, 0, LINE_BORDER_COLOR);

	/**  The MatteBorder used to paint the vertical orientation bar. */
	protected Border vBarBorder = new MatteBorder(0, 1, 0, 1, LINE_BORDER_COLOR);

	/**  The MatteBorder used to paint the sizer boxes. */
	protected Border sizerBorder = new MatteBorder(1, 1, 1, 1, LINE_BORDER_COLOR);


	/**
	 * Creates a new MovableLine.
	 *
	 * @param orientation the orientation of the line either VERTICAL_LINE or HORIZONTAL_LINE
	 */
	public MovableLine(int orientation)
	{
		// A null layout manager, so doLayout below is the only thing that places the children.
		super(null);
		setOpaque(false);
		this.orientation = orientation;

		// Each sizer is a fixed 8x8 square; doLayout reads these sizes to work out where the bar
		// starts and ends.
		topLeftSizer = new JPanel();
		topLeftSizer.setOpaque(true);
		topLeftSizer.setBackground(LINE_COLOR);
		topLeftSizer.setBorder(sizerBorder);
		topLeftSizer.setSize(LINE_THICKNESS, LINE_THICKNESS);

		bottomRightSizer = new JPanel();
		bottomRightSizer.setOpaque(true);
		bottomRightSizer.setBackground(LINE_COLOR);
		bottomRightSizer.setBorder(sizerBorder);
		bottomRightSizer.setSize(LINE_THICKNESS, LINE_THICKNESS);

		barPanel = new JPanel();
		barPanel.setOpaque(true);
		barPanel.setBackground(LINE_COLOR);

		// Any orientation other than the two constants leaves the bar without a border, and the
		// layout and drag code then do nothing for it.
		if (orientation == VERTICAL_LINE)
		{
			barPanel.setBorder(vBarBorder);
		}
		else if (orientation == HORIZONTAL_LINE)
		{
			barPanel.setBorder(hBarBorder);
		}

		// This one object listens to all three parts, and the handlers tell them apart by
		// e.getSource().
		topLeftSizer.addMouseListener(this);
		topLeftSizer.addMouseMotionListener(this);

		bottomRightSizer.addMouseListener(this);
		bottomRightSizer.addMouseMotionListener(this);

		barPanel.addMouseListener(this);
		barPanel.addMouseMotionListener(this);

		add(topLeftSizer);
		add(bottomRightSizer);
		add(barPanel);
	}

	/**
	 * Returns the current length of the line depending on its orientation.
	 *
	 * @return int the current length.
	 */
	public int getLength()
	{
		if (orientation == VERTICAL_LINE)
		{
			return getHeight();
		}
		if (orientation == HORIZONTAL_LINE)
		{
			return getWidth();
		}

		return 0;
	}

	/**
	 * Adjusts the bounds of the line so that the line is always completely inside it's parent.
	 */
	public void adjustBounds()
	{
		// Only the parent's width and height are used, because this line's own position is in the
		// parent's coordinates and so is relative to its origin.
		Rectangle parentBounds = getParent().getBounds();

		int newX = getX();
		int newY = getY();
		int newWidth = getWidth();
		int newHeight = getHeight();

		// Shrinking comes before shifting, so the shift below can never push x or y negative as
		// long as the parent size is not negative.
		if (newWidth > parentBounds.width)
		{
			newWidth = parentBounds.width;
		}

		if (newHeight > parentBounds.height)
		{
			newHeight = parentBounds.height;
		}

		if (newX + newWidth > parentBounds.width)
		{
			newX = parentBounds.width - newWidth;
		}

		if (newY + newHeight > parentBounds.height)
		{
			newY = parentBounds.height - newHeight;
		}

		// setBounds is skipped when nothing changes, so no layout is triggered needlessly.
		if ((getX() != newX) || (getY() != newY) || (getWidth() != newWidth) ||
		    (getHeight() != newHeight))
		{
			setBounds(newX, newY, newWidth, newHeight);
		}
	}

	/**
	 * Intercepts calls to setBounds and sets the width or height of the component to
	 * LINE_THICKNESS depending on the orientation, (width for vertical and height for horizontal).
	 *
	 * @param x int the x coordinate of the new location
	 * @param y int the y coordinate of the new location
	 * @param width int the new width
	 * @param height int the new height
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		int newWidth = width;
		int newHeight = height;

		// Whatever the caller passes, the cross dimension is overridden, e.g. setBounds(5, 5, 40,
		// 100) on a vertical line gives a width of 8.
		if (orientation == VERTICAL_LINE)
		{
			newWidth = LINE_THICKNESS;
		}
		else if (orientation == HORIZONTAL_LINE)
		{
			newHeight = LINE_THICKNESS;
		}

		super.setBounds(x, y, newWidth, newHeight);

		// repack the contents if we are changing the size of the line
		if (resizing)
		{
			doLayout();
		}
	}

	/**
	 * Overrides doLayout, positions the sizer boxes and sizes the bar panel between them.
	 */
	public void doLayout()
	{
		Dimension ourSize = getSize();

		if (orientation == VERTICAL_LINE)
		{
			// With a length of 18 and two 8 pixel sizers, the bar is 2 pixels long;
			// MINIMUM_LINE_LENGTH keeps this from going negative.
			int barHeight = ourSize.height - topLeftSizer.getHeight() - bottomRightSizer.getHeight();
			topLeftSizer.setLocation(0, 0);
			// The bar is centred across the sizer width: (8 - 4) / 2 = 2 pixels in.
			barPanel.setBounds((topLeftSizer.getWidth() - barThickness) / 2,
			    topLeftSizer.getHeight(), barThickness, barHeight);
			bottomRightSizer.setLocation(0, ourSize.height - bottomRightSizer.getHeight());
		}
		else if (orientation == HORIZONTAL_LINE)
		{
			int barWidth = ourSize.width - topLeftSizer.getWidth() - bottomRightSizer.getWidth();
			topLeftSizer.setLocation(0, 0);
			barPanel.setBounds(topLeftSizer.getWidth(), (topLeftSizer.getHeight() - barThickness) /
			    2, barWidth, barThickness);
			bottomRightSizer.setLocation(ourSize.width - bottomRightSizer.getWidth(), 0);
		}
	}

	/**
	 * Not used.
	 *
	 * @param e MouseEvent the event
	 */
	public void mouseClicked(MouseEvent e)
	{
	}

	/**
	 * Called when the user places the mouse cursor over the line or a sizer box, highligts the
	 * selected sizer box.
	 *
	 * @param e MouseEvent the event
	 */
	public void mouseEntered(MouseEvent e)
	{
		if (e.getSource() == topLeftSizer)
		{
			topLeftSizer.setBackground(LINE_ROLLOVER_COLOR);
		}
		else if (e.getSource() == bottomRightSizer)
		{
			bottomRightSizer.setBackground(LINE_ROLLOVER_COLOR);
		}
	}

	/**
	 * Called when the user moves the mouse cursor off the line or a sizer box, restores the
	 * selected sizer box to it's original color.
	 *
	 * @param e MouseEvent the event
	 */
	public void mouseExited(MouseEvent e)
	{
		if (e.getSource() == topLeftSizer)
		{
			topLeftSizer.setBackground(LINE_COLOR);
		}
		else if (e.getSource() == bottomRightSizer)
		{
			bottomRightSizer.setBackground(LINE_COLOR);
		}
	}

	/**
	 * Called when the user presses the mouse, stores the starting event values and bounds for use
	 * when dragging.
	 *
	 * @param e MouseEvent the event
	 */
	public void mousePressed(MouseEvent e)
	{
		// The press point is in the pressed child's coordinates; drag events from that same child
		// are measured against it.
		startX = e.getX();
		startY = e.getY();
		startingBounds = getBounds();

		// Both sizers set the same flag; mouseDragged decides which end moves by the event source,
		// not by this flag.
		if (e.getSource() == topLeftSizer)
		{
			resizing = true;
		}
		else if (e.getSource() == bottomRightSizer)
		{
			resizing = true;
		}
		else if (e.getSource() == barPanel)
		{
			moving = true;
		}
	}

	/**
	 * Called when the user releases the mouse, stops resizing or moving.
	 *
	 * @param e MouseEvent the event
	 */
	public void mouseReleased(MouseEvent e)
	{
		// Both flags are cleared whatever was pressed, so no action carries over to the next
		// press.
		moving = false;
		resizing = false;
	}

	/**
	 * Called while the user drags the mouse, resizes or moves the line as appropriate.
	 *
	 * @param e MouseEvent the event
	 */
	public void mouseDragged(MouseEvent e)
	{
		if (e.getSource() == topLeftSizer)
		{
			if (orientation == VERTICAL_LINE)
			{
				// drag it up or down
				int newHeight = startingBounds.height + (startY - e.getY());

				if (newHeight < MINIMUM_LINE_LENGTH)
				{
					newHeight = MINIMUM_LINE_LENGTH;
				}

				// The bottom edge stays fixed, e.g. y=50, height=30, new height 40 gives y=40.
				int newY = startingBounds.y + startingBounds.height - newHeight;
				// At the parent's top edge the line is pinned to y=0 and its length becomes the
				// old bottom edge, so it can grow no further.
				if (newY < 0)
				{
					newY = 0;
					newHeight = startingBounds.y + startingBounds.height;
				}

				if (newHeight != startingBounds.height)
				{
					setBounds(startingBounds.x, newY, startingBounds.width, newHeight);
				}
			}
			else if (orientation == HORIZONTAL_LINE)
			{
				// drag it left or right
				int newWidth = startingBounds.width + (startX - e.getX());

				if (newWidth < MINIMUM_LINE_LENGTH)
				{
					newWidth = MINIMUM_LINE_LENGTH;
				}

				int newX = startingBounds.x + startingBounds.width - newWidth;
				if (newX < 0)
				{
					newX = 0;
					newWidth = startingBounds.x + startingBounds.width;
				}

				if (newWidth != startingBounds.width)
				{
					setBounds(newX, startingBounds.y, newWidth, startingBounds.height);
				}
			}
		}
		else if (e.getSource() == bottomRightSizer)
		{
			if (orientation == VERTICAL_LINE)
			{
				// just drag it down
				int newHeight = startingBounds.height + (e.getY() - startY);

				if (newHeight < MINIMUM_LINE_LENGTH)
				{
					newHeight = MINIMUM_LINE_LENGTH;
				}

				// The bottom end is clamped to the parent's height; the top stays at its starting
				// y.
				Rectangle parentBounds = getParent().getBounds();
				if (startingBounds.y + newHeight > parentBounds.height)
				{
					newHeight = parentBounds.height - startingBounds.y;
				}

				if (newHeight != startingBounds.height)
				{
					setBounds(startingBounds.x, startingBounds.y, startingBounds.width, newHeight);
				}
			}
			else if (orientation == HORIZONTAL_LINE)
			{
				// just drag it right
				int newWidth = startingBounds.width + (e.getX() - startX);

				if (newWidth < MINIMUM_LINE_LENGTH)
				{
					newWidth = MINIMUM_LINE_LENGTH;
				}

				Rectangle parentBounds = getParent().getBounds();
				if (startingBounds.x + newWidth > parentBounds.width)
				{
					newWidth = parentBounds.width - startingBounds.x;
				}

				if (newWidth != startingBounds.width)
				{
					setBounds(startingBounds.x, startingBounds.y, newWidth, startingBounds.height);
				}
			}
		}
		else if (e.getSource() == barPanel)
		{
			// moving is the same for both vertical and horizontal
			int newX = startingBounds.x + (e.getX() - startX);
			int newY = startingBounds.y + (e.getY() - startY);

			Rectangle parentBounds = getParent().getBounds();
			// The far edges are clamped first and the zero edges last, so if the line is larger
			// than its parent it ends up pinned at 0.
			if (newX + getWidth() > parentBounds.width)
			{
				newX = parentBounds.width - getWidth();
			}

			if (newY + getHeight() > parentBounds.height)
			{
				newY = parentBounds.height - getHeight();
			}

			if (newX < 0)
			{
				newX = 0;
			}

			if (newY < 0)
			{
				newY = 0;
			}

			setBounds(newX, newY, startingBounds.width, startingBounds.height);
		}

		// The new bounds become the base for the next event. Because the sizer moves with the
		// line, event coordinates stay relative to the component being dragged.
		startingBounds = getBounds();
	}

	/**
	 * Not used.
	 *
	 * @param e MouseEvent the event
	 */
	public void mouseMoved(MouseEvent e)
	{
	}
}
