/*
 * Places two draggable marker boxes over an image and draws the region between them, either as a
 * bordered rectangle or as a straight line. setPointOne and setPointTwo each clamp an image point
 * into the given image bounds, store it as a pixel offset from the bounds origin, place the
 * matching marker centred on it, and then call updateRegion. updateRegion does nothing until both
 * points exist; it then resizes this panel to enclose both markers and rebuilds the inner region
 * panel. Dragging a marker feeds its new position back through the same setters and asks the
 * MeasurementScalingTool to recalculate.
 */
package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.server.Debug;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

public class RegionMarker
    extends JPanel
    implements MouseListener, MouseMotionListener
{
	/**
	 * Chosen once in the constructor; updateRegion reads it to pick a rectangle border or a line
	 * drawer.
	 */
	public static final int LINE_MARKER = 0;
	public static final int RECTANGLE_MARKER = 1;

	/**
	 * Side length of each square marker box, so a marker is 8 by 8 pixels and its centre sits 4
	 * pixels in.
	 */
	public static final int MARKER_THICKNESS          = 8;
	public static final int LINE_THICKNESS            = 3;

	/** The default color of the markers. */
	public static final Color MARKER_COLOR = CollectionConfiguration.WINDOW_BACKGROUND;

	/** The color used to indicate the user's mouse cursor has rolled over a marker. */
	public static final Color MARKER_ROLLOVER_COLOR = CollectionConfiguration.TEXT_COLOR;

	/** The color used to draw the border around the markers. */
	public static final Color MARKER_BORDER_COLOR = CollectionConfiguration.HIGHLIGHT_COLOR;

	/** The default border used on the markers. */
	public static final Border MARKER_BORDER = new MatteBorder(1, 1, 1, 1, MARKER_BORDER_COLOR);

	/** The default border used on the rectangular regions. */
	public static final Border RECTANGLE_MARKER_BORDER = new CompoundBorder( MARKER_BORDER,
		new MatteBorder(1, 1, 1, 1, MARKER_COLOR) );

	/**
	 * None of these are added in the constructor; the setters and updateRegion add and position
	 * them by hand.
	 */
	protected JPanel markerOne;
	protected JPanel markerTwo;
	protected JPanel regionPanel;

	/**
	 * Null until the matching setter runs, which keeps updateRegion from running; once set, each
	 * is a pixel inside the image bounds, measured from their origin.
	 */
	protected Point markerOneImagePoint;
	protected Point markerTwoImagePoint;

	protected int type;

	/**
	 * May be null; then the one-argument setters and dragging only log a message.
	 */
	protected MeasurementScalingTool msTool = null;

	/**
	 * Rebuilt by every updateRegion for line markers and left null for rectangle markers.
	 */
	protected RegionLineDrawer lineDrawer = null;

	public RegionMarker(int type)
	{
		this(type, null);
	}

	public RegionMarker(int type, MeasurementScalingTool msTool)
	{
		// Null layout, so every child location and size is set explicitly.
		super(null);
		setOpaque(false);

		this.type = type;
		this.msTool = msTool;

		markerOne = new JPanel();
		markerOne.setOpaque(true);
		markerOne.setBackground(MARKER_COLOR);
		markerOne.setBorder(MARKER_BORDER);
		markerOne.setSize(MARKER_THICKNESS, MARKER_THICKNESS);

		markerTwo = new JPanel();
		markerTwo.setOpaque(true);
		markerTwo.setBackground(MARKER_COLOR);
		markerTwo.setBorder(MARKER_BORDER);
		markerTwo.setSize(MARKER_THICKNESS, MARKER_THICKNESS);

		regionPanel = new JPanel(null);
		regionPanel.setOpaque(false);

		markerOne.addMouseListener(this);
		markerOne.addMouseMotionListener(this);

		markerTwo.addMouseListener(this);
		markerTwo.addMouseMotionListener(this);
	}

	public Dimension getRegionSize()
	{
		return regionPanel.getSize();
	}

    /**
     * Returns 1 when no drawer exists, which holds for rectangle markers and before both points
     * are set.
     */
    public int getMarkLineOrientation() {
        if (lineDrawer != null) {
            return lineDrawer.getOrientation();
        }
        // 45-degree up line
        return 1;
    }

	public void setPointOne(Point imagePoint)
	{
		if (msTool != null && msTool.getImageViewer() != null)
		{
			setPointOne(imagePoint, msTool.getImageViewer().getVirtualViewport().getImageBounds());
		}
		else
		{
			Debug.debugOut("Could not setPointOne, MeasurementScalingTool is " + msTool);
		}
	}

	public void setPointOne(Point imagePoint, Rectangle imageBounds)
	{
		markerOneImagePoint = new Point(imagePoint);

		// convert the image point to our coordinate system and set our location
		removeAll();
		// After removeAll only markerOne is a child; markerTwo and the region come back only when
		// updateRegion runs with both points set.
		add(markerOne);
		markerOne.setLocation(0, 0);

		setSize(markerOne.getSize());

		// Centres this 8 by 8 panel on the point, then clamps it inside the bounds. With point
		// (100,50) and bounds (20,10,200,100) this gives 100-4-20=76 and 36; a point at x 230
		// gives 206, clamped to 192.
		int xPos = imagePoint.x - (getWidth() / 2) - imageBounds.x;
		int yPos = imagePoint.y - (getHeight() / 2) - imageBounds.y;

		if (xPos + getWidth() > imageBounds.width)
			xPos = imageBounds.width - getWidth();

		if (yPos + getHeight() > imageBounds.height)
			yPos = imageBounds.height - getHeight();

		if (xPos < 0)
			xPos = 0;

		if (yPos < 0)
			yPos = 0;

		setLocation(xPos, yPos);

		// clamp markerOneImagePoint to a pixel inside the image bounds
		xPos = imagePoint.x - imageBounds.x;
		// Same example: (100,50) becomes pixel (80,40); x 230 becomes 210, clamped to the last
		// column 199.
		yPos = imagePoint.y - imageBounds.y;

		if (xPos + 1 > imageBounds.width)
			xPos = imageBounds.width - 1;

		if (yPos + 1 > imageBounds.height)
			yPos = imageBounds.height - 1;

		if (xPos < 0)
			xPos = 0;

		if (yPos < 0)
			yPos = 0;

		markerOneImagePoint = new Point(xPos, yPos);

		repaint();
		updateRegion();
	}

	public void setPointTwo(Point imagePoint)
	{
		if (msTool != null && msTool.getImageViewer() != null)
		{
			setPointTwo(imagePoint, msTool.getImageViewer().getVirtualViewport().getImageBounds());
		}
		else
		{
			Debug.debugOut("Could not setPointTwo, MeasurementScalingTool is " + msTool);
		}
	}

	/**
	 * Unlike setPointOne, this panel is not moved. markerTwo's parent position goes to
	 * markerTwoPos, while markerOne keeps its offset so updateRegion can still rebuild its
	 * position.
	 */
	public void setPointTwo(Point imagePoint, Rectangle imageBounds)
	{
		markerTwoImagePoint = new Point(imagePoint);

		// convert the image point to our coordinate system and remember the marker position
		removeAll();
		add(markerTwo);
		markerTwo.setLocation(0, 0);

		setSize(markerTwo.getSize());

		int xPos = imagePoint.x - (getWidth() / 2) - imageBounds.x;
		int yPos = imagePoint.y - (getHeight() / 2) - imageBounds.y;

		if (xPos + getWidth() > imageBounds.width)
			xPos = imageBounds.width - getWidth();

		if (yPos + getHeight() > imageBounds.height)
			yPos = imageBounds.height - getHeight();

		if (xPos < 0)
			xPos = 0;

		if (yPos < 0)
			yPos = 0;

		markerTwoPos = new Point(xPos, yPos);

		// clamp markerTwoImagePoint to a pixel inside the image bounds
		xPos = imagePoint.x - imageBounds.x;
		yPos = imagePoint.y - imageBounds.y;

		if (xPos + 1 > imageBounds.width)
			xPos = imageBounds.width - 1;

		if (yPos + 1 > imageBounds.height)
			yPos = imageBounds.height - 1;

		if (xPos < 0)
			xPos = 0;

		if (yPos < 0)
			yPos = 0;

		markerTwoImagePoint = new Point(xPos, yPos);

		repaint();
		updateRegion();
	}

	/**
	 * Parent-space position of markerTwo, written only by setPointTwo; both image points being set
	 * guarantees it is non-null in updateRegion.
	 */
	Point markerTwoPos = null;

	public void updateRegion()
	{
		if (markerOneImagePoint == null || markerTwoImagePoint == null)
			return;

		// This panel's location plus the marker's offset gives markerOne's position in the parent,
		// whichever setter ran last.
		Point markerOnePos = new Point(getX() + markerOne.getX(), getY() + markerOne.getY());

		Rectangle bounds = new Rectangle(0, 0, 0, 0);

		// Bounding box of both markers. Markers at (76,36) and (116,56) give x 76, width
		// 116+8-76=48, y 36, height 28.
		if (markerOnePos.x <= markerTwoPos.x)
		{
			bounds.x = markerOnePos.x;
			bounds.width = markerTwoPos.x + markerTwo.getWidth() - markerOnePos.x;
		}
		else
		{
			bounds.x = markerTwoPos.x;
			bounds.width = markerOnePos.x + markerOne.getWidth() - markerTwoPos.x;
		}

		if (markerOnePos.y <= markerTwoPos.y)
		{
			bounds.y = markerOnePos.y;
			bounds.height = markerTwoPos.y + markerTwo.getHeight() - markerOnePos.y;
		}
		else
		{
			bounds.y = markerTwoPos.y;
			bounds.height = markerOnePos.y + markerOne.getHeight() - markerTwoPos.y;
		}

		removeAll();

		// With that example markerOne lands at (0,0) and markerTwo at (40,20) inside this panel.
		markerOne.setLocation(markerOnePos.x - bounds.x, markerOnePos.y - bounds.y);
		markerTwo.setLocation(markerTwoPos.x - bounds.x, markerTwoPos.y - bounds.y);

		add(markerOne);
		add(markerTwo);

		regionPanel.removeAll();

		lineDrawer = null;

		// Places the region at the smaller image point minus the bounds origin: points (80,40) and
		// (120,60) give (4,4), the centre of the first marker.
		regionPanel.setLocation(markerOneImagePoint.x <= markerTwoImagePoint.x ? markerOneImagePoint.x - bounds.x
			: markerTwoImagePoint.x - bounds.x, markerOneImagePoint.y <= markerTwoImagePoint.y ? markerOneImagePoint.y -
			bounds.y : markerTwoImagePoint.y - bounds.y);
		// Larger point minus origin minus location plus one, so both end pixels are included:
		// 120-76-4+1=41 wide and 21 high.
		regionPanel.setSize(markerOneImagePoint.x >= markerTwoImagePoint.x ? markerOneImagePoint.x - bounds.x -
			regionPanel.getX() + 1 : markerTwoImagePoint.x - bounds.x - regionPanel.getX() + 1,
			markerOneImagePoint.y >= markerTwoImagePoint.y ? markerOneImagePoint.y - bounds.y -
			regionPanel.getY() + 1 : markerTwoImagePoint.y - bounds.y - regionPanel.getY() + 1);

		if (type == RECTANGLE_MARKER)
		{
			// if either dimension is zero make it a single line so it shows up
			if (regionPanel.getWidth() == 0)
			{
				regionPanel.setSize(1, regionPanel.getHeight());
			}

			if (regionPanel.getHeight() == 0)
			{
				regionPanel.setSize(regionPanel.getWidth(), 1);
			}

			// The compound border draws an outer highlight line with an inner line in the marker
			// colour.
			regionPanel.setBorder(RECTANGLE_MARKER_BORDER);
		}
		else if (type == LINE_MARKER)
		{
			lineDrawer = new RegionLineDrawer();
			// if both points share a column or row (a size of 1) make it a 3 pixel line so it shows up

            if (regionPanel.getWidth() == 1) {
                // vertical line
                regionPanel.setSize(3, regionPanel.getHeight());
                // The orientation codes are the ones RegionLineDrawer.paintComponent tests: 20
                // vertical, 0 horizontal, 1 up, -1 down. A width of 1 means both points share a
                // column.
                lineDrawer.setOrientation(20);
            }
            else if (regionPanel.getHeight() == 1) {
                // horizontal line
                regionPanel.setSize(regionPanel.getWidth(), 3);
                lineDrawer.setOrientation(0);
            }
            else if (markerOne.getX() == 0) {
                // Markers at equal x go to markerOne because bounds uses <=, so here markerOne is
                // the left end; at y 0 it is also the top, so the line falls to the right.
                if (markerOne.getY() == 0) {
                    // 45-degree down line
                    lineDrawer.setOrientation(-1);
                }
                else {
                    // 45-degree up line
                    lineDrawer.setOrientation(1);
                }
            }
            else { // markerTwo.getX() == 0
                // Here markerTwo is the left end, tested the same way.
                if (markerTwo.getY() == 0) {
                    // 45-degree down line
                    lineDrawer.setOrientation(-1);
                }
                else {
                    // 45-degree up line
                    lineDrawer.setOrientation(1);
                }
            }

			// Sized after any widening to 3, so the drawer always covers the whole region panel.
			lineDrawer.setSize(regionPanel.getSize());
			lineDrawer.setLocation(0, 0);
			regionPanel.add(lineDrawer);
		}

		add(regionPanel);

		// Applied last so the panel grows to the box that contains both markers before repainting.
		setBounds(bounds);

		repaint();
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
		// Only the marker under the cursor changes colour; the region panel has no listeners.
		if (e.getSource() == markerOne)
		{
			markerOne.setBackground(MARKER_ROLLOVER_COLOR);
		}
		else if (e.getSource() == markerTwo)
		{
			markerTwo.setBackground(MARKER_ROLLOVER_COLOR);
		}
	}

	public void mouseExited(MouseEvent e)
	{
		if (e.getSource() == markerOne)
		{
			markerOne.setBackground(MARKER_COLOR);
		}
		else if (e.getSource() == markerTwo)
		{
			markerTwo.setBackground(MARKER_COLOR);
		}
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{

	}

	public void mouseDragged(MouseEvent e)
	{
		try
		{
			if (e.getSource().equals(markerOne))
			{
				// shift the drag point by two pixels before converting it to viewer coordinates
				if (msTool != null && msTool.getImageViewer() != null)
				{
					// mousePressed stores no offset, so the drag point itself, converted into
					// image viewer coordinates, becomes the new image point measured against the
					// viewport's image bounds.
					setPointOne(SwingUtilities.convertPoint(markerOne, new Point(e.getX() - 2, e.getY() - 2),
					                msTool.getImageViewer()));

					// Runs after the setter so the tool sees the updated image points.
					msTool.updateCalculations();
				}
			}
			else if (e.getSource().equals(markerTwo))
			{
				if (msTool != null && msTool.getImageViewer() != null)
				{
					setPointTwo(SwingUtilities.convertPoint(markerTwo, new Point(e.getX() - 2, e.getY() - 2),
					                msTool.getImageViewer()));

					msTool.updateCalculations();
				}
			}
			else
			{
				Debug.debugOut("Not markerOne or markerTwo: " + e);
			}
		}
		catch (Exception exc)
		{
			// Any failure while dragging is logged and the drag step is dropped, leaving the
			// previous points in place.
			Debug.debugOut("RegionMarker: Exception in mouseDragged(): " + exc);
		}
	}

	public void mouseMoved(MouseEvent e)
	{
	}
}
