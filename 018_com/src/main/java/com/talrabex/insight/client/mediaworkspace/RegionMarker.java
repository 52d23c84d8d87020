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
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

/**
* A transparent region that contains two markers that can be dragged around to specify
* a rectangle (RegionMarker.RECTANGLE_MARKER) or a line (RegionMarker.LINE_MARKER) on an image to use in the
* ruler tool's calculations.
*/
public class RegionMarker
        extends JPanel
        implements MouseListener, MouseMotionListener
{
	// Constants 
	public static final int LINE_MARKER = 0;
	public static final int RECTANGLE_MARKER = 1;

	public static final int MARKER_THICKNESS = 8;
	public static final int LINE_THICKNESS = 3;

	public static final Color MARKER_COLOR = CollectionConfiguration.WINDOW_BACKGROUND;
	public static final Color MARKER_ROLLOVER_COLOR = CollectionConfiguration.TEXT_COLOR;
	public static final Color MARKER_BORDER_COLOR = CollectionConfiguration.HIGHLIGHT_COLOR;

	public static final Border MARKER_BORDER =
		new MatteBorder(1, 1, 1, 1, MARKER_BORDER_COLOR);

	public static final Border RECTANGLE_MARKER_BORDER =
		new CompoundBorder(MARKER_BORDER, new MatteBorder(1, 1, 1, 1, MARKER_COLOR));

	// Non-constants 
	protected JPanel markerOne;
	protected JPanel markerTwo;
	protected JPanel regionPanel;
	protected Point  markerOneImagePoint;
	protected Point  markerTwoImagePoint;

	protected int type;

	protected MeasurementScalingTool msTool = null;

	protected RegionLineDrawer lineDrawer = null;

	/**
	* @param type LINE_MARKER or RECTANGLE_MARKER as defined in this class
	*/
	public RegionMarker(int type)
	{
		// Without a MeasurementScalingTool, the single-argument point setters and dragging do
		// nothing except log.
		this(type, null);
	}

	/**
	* @param type LINE_MARKER or RECTANGLE_MARKER as defined in this class
	*/
	public RegionMarker(int type, MeasurementScalingTool msTool)
	{
		super(null);

		setOpaque(false);


		this.type = type;
		this.msTool = msTool;

		// Create and setup the point one marker 
		markerOne = new JPanel();

		markerOne.setOpaque(true);
		markerOne.setBackground(MARKER_COLOR);
		markerOne.setBorder(MARKER_BORDER);
		markerOne.setSize(MARKER_THICKNESS, MARKER_THICKNESS);

		// Create and setup the point two marker 
		markerTwo = new JPanel();

		markerTwo.setOpaque(true);
		markerTwo.setBackground(MARKER_COLOR);
		markerTwo.setBorder(MARKER_BORDER);
		markerTwo.setSize(MARKER_THICKNESS, MARKER_THICKNESS);

		regionPanel = new JPanel(null);
		regionPanel.setOpaque(false);

		// Add the listeners 
		markerOne.addMouseListener(this);
		markerOne.addMouseMotionListener(this);
		markerTwo.addMouseListener(this);
		markerTwo.addMouseMotionListener(this);
	}

	/**
	* Returns the size of the region.
	*/
	public Dimension getRegionSize()
	{
		return regionPanel.getSize();
	}

	/**
	* Returns the line orientation if this region is a LINE_MARKER; without a line drawer it returns
	* JSplitPane.HORIZONTAL_SPLIT.
	* @return the line orientation
	*/
	public int getMarkLineOrientation()
	{
		if(lineDrawer != null)
		{
			return lineDrawer.getOrientation();
		}
		else
		{
			return JSplitPane.HORIZONTAL_SPLIT;
		}
	}

	/**
	* Sets the first point to the given virtuallocation translated into image coords.
	*/
	public void setPointOne(Point virtualviewportLocation)
	{
		// Both the tool and its image viewer are required to find the image bounds. If either is
		// missing, the call is only logged.
		if ((msTool != null) && (msTool.getImageViewer() != null))
		{
			setPointOne(virtualviewportLocation, msTool.getImageViewer().getVirtualViewport().getImageBounds());
		}
		else
		{
			Debug.debugOut("Could not setPointOne, MeasurementScalingTool is " + msTool);
		}
	}

	/**
	* Sets the first point to the given virtuallocation translated into image coords.
	*/
	public void setPointOne(Point virtualviewportLocation, Rectangle imageBounds)
	{
		// This value is overwritten below with the clamped image point. Only the clamped value
		// reaches updateRegion.
		markerOneImagePoint = new Point(virtualviewportLocation);

		// Reset the JPanel 
		removeAll();

		add(markerOne);
		markerOne.setLocation(0, 0);
		// The panel is shrunk to just this marker so that getWidth and getHeight below are the
		// marker size. The clamp and centring maths depend on that size.
		setSize(markerOne.getSize());

		// Set the new location 

		// Convert from the image coordinate scheme, into the virtual coordinate 
		// scheme.  For display purposes; but check them to make sure they keep 
		// us within the image bounds. 

		int x = (virtualviewportLocation.x - (getWidth() / 2)) - imageBounds.x;
		// The marker is centred on the cursor and shifted into image-relative coordinates, then
		// clamped so the whole marker stays inside the image. For example, with an x of 105, width
		// 8 and imageBounds.x 20, x becomes 105 - 4 - 20 = 81.
		int y = (virtualviewportLocation.y - (getHeight() / 2)) - imageBounds.y;

		// The right and bottom clamps run before the zero clamps. If the image is narrower than
		// the marker, the final x is 0 rather than negative.
		if ((x + getWidth()) > imageBounds.width)
		{
			x = imageBounds.width - getWidth();
		}

		if ((y + getHeight()) > imageBounds.height)
		{
			y = imageBounds.height - getHeight();
		}

		if (x < 0)
		{
			x = 0;
		}

		if (y < 0)
		{
			y = 0;
		}

		// The actual location 
		setLocation(x, y);

		// The true image point 

		x = virtualviewportLocation.x - imageBounds.x;
		// The stored image point is the raw cursor position, not the marker's corner. It is
		// clamped to the range 0..width-1 and 0..height-1, so a drag outside the image pins it to
		// the nearest edge pixel.
		y = virtualviewportLocation.y - imageBounds.y;

		// Position points correctly even if cursor goes outside of the image bounds 

		if ((x + 1) > imageBounds.width)
		{
			x = imageBounds.width - 1;
		}

		if ((y + 1) > imageBounds.height)
		{
			y = imageBounds.height - 1;
		}

		if (x < 0)
		{
			x = 0;
		}

		if (y < 0)
		{
			y = 0;
		}

		markerOneImagePoint = new Point(x, y);

		// Repaint, then rebuild the enclosing region 
		repaint();
		// updateRegion returns early until both image points are set. Until then only the single
		// marker is shown.
		updateRegion();
	}

	/**
	* Sets the second point to the given virtuallocation translated into image coords.
	*/
	public void setPointTwo(Point virtualviewportLocation)
	{
		if ( (msTool != null) && (msTool.getImageViewer() != null) ) 
		{
			setPointTwo(virtualviewportLocation, msTool.getImageViewer().getVirtualViewport().getImageBounds());
		}
		else
		{
			Debug.debugOut("Could not setPointTwo, MeasurementScalingTool is " + msTool);
		}
	}

	/**
	* Sets the second point to the given virtuallocation translated into image coords.
	*/
	public void setPointTwo(Point virtualviewportLocation, Rectangle imageBounds)
	{
		// This value is overwritten below with the clamped image point.
		markerTwoImagePoint = new Point(virtualviewportLocation);

		// Reset the JPanel 
		removeAll();

		add(markerTwo);
		markerTwo.setLocation(0, 0);
		setSize(markerTwo.getSize());

		// Set the new location 

		// Convert from the image coordinate scheme, into the virtual coordinate 
		// scheme.  For display purposes; but check them to make sure they keep 
		// us within the image bounds. 

		int x = (virtualviewportLocation.x - (getWidth() / 2)) - imageBounds.x;
		int y = (virtualviewportLocation.y - (getHeight() / 2)) - imageBounds.y;

		if ((x + getWidth()) > imageBounds.width)
		{
			x = imageBounds.width - getWidth();
		}

		if ((y + getHeight()) > imageBounds.height)
		{
			y = imageBounds.height - getHeight();
		}

		if (x < 0)
		{
			x = 0;
		}

		if (y < 0)
		{
			y = 0;
		}

		// This is the marker's top-left position in image-relative coordinates. It is kept in a
		// field because updateRegion reads it, while markerOne's position is recovered from this
		// panel's current bounds.
		markerTwoPos = new Point(x, y);

		// The true image point 

		x = virtualviewportLocation.x - imageBounds.x;
		y = virtualviewportLocation.y - imageBounds.y;

		// Position points correctly even if cursor goes outside of the image bounds 

		if ((x + 1) > imageBounds.width)
		{
			x = imageBounds.width - 1;
		}

		if ((y + 1) > imageBounds.height)
		{
			y = imageBounds.height - 1;
		}

		if (x < 0)
		{
			x = 0;
		}

		if (y < 0)
		{
			y = 0;
		}

		markerTwoImagePoint = new Point(x, y);

		// Repaint, then rebuild the enclosing region 
		repaint();
		updateRegion();
	}

	/**
	 * This is written only by setPointTwo(Point, Rectangle). updateRegion dereferences it once
	 * both image points are set.
	 */
	Point markerTwoPos = null;

	/**
	* Updates the held region to be a rectangular area that encloses the two marker regions.
	*/
	public void updateRegion()
	{
		if ( (markerOneImagePoint == null) || (markerTwoImagePoint == null) )
		{
			return;
		}

		// The following are done: 
		// Create a new rectangle that encloses markerOne and markerTwo 
		// Put each marker into their positions 
		// Remove the region drawer panel from the panel because its unsure if it changed length 
		// Create the proper scaled regiondrawer and position it 

		Point markerOnePos = new Point(getX() + markerOne.getX(), getY() + markerOne.getY());
		// Note the variable "markerTwoPos" is a member of this class, set in setPointTwo()
		Rectangle encloser = new Rectangle(0,0,0,0);

		// Calculate a rectangle that encloses the two marks, and move each mark into it 
		if (markerOnePos.x <= markerTwoPos.x)
		{
			// encloser x pos is markerOne's x pos 
			encloser.x = markerOnePos.x;

			// encloser width is markerTwo pos pos + markerTwo width - markerOne pos x 
			encloser.width = markerTwoPos.x + markerTwo.getWidth() - markerOnePos.x;
		}
		else
		{
			// encloser x pos is markerTwo's x pos 
			encloser.x = markerTwoPos.x;

			// markerOne x pos + markerOne width - markerTwo x 
			encloser.width = markerOnePos.x + markerOne.getWidth() - markerTwoPos.x;
		}

		// Calculate the proper height based upon the y coords 
		if (markerOnePos.y <= markerTwoPos.y)
		{
			encloser.y = markerOnePos.y;
			encloser.height = markerTwoPos.y + markerTwo.getHeight() - markerOnePos.y;
		}
		else
		{
			encloser.y = markerTwoPos.y;
			encloser.height = markerOnePos.y + markerOne.getHeight() - markerTwoPos.y;
		}

		// Reset the JPanel 
		removeAll();

		// translate the markers given the encloser and add the markers 
		markerOne.setLocation(markerOnePos.x - encloser.x, markerOnePos.y - encloser.y);
		markerTwo.setLocation(markerTwoPos.x - encloser.x, markerTwoPos.y - encloser.y);
		add(markerOne);
		add(markerTwo);

		// Remove the panel and bring in the new one properly scaled 
		regionPanel.removeAll();
		// The drawer is rebuilt on every update. getMarkLineOrientation falls back to
		// HORIZONTAL_SPLIT until one exists.
		lineDrawer = null;

		// Set the proper location based upon the markers' image coordinates 
		regionPanel.setLocation((markerOneImagePoint.x <= markerTwoImagePoint.x) ? markerOneImagePoint.x - encloser.x : markerTwoImagePoint.x - encloser.x, (markerOneImagePoint.y <= markerTwoImagePoint.y) ? markerOneImagePoint.y - encloser.y : markerTwoImagePoint.y - encloser.y);

		// set the proper size - add 1 so the region includes both end points
		regionPanel.setSize((markerOneImagePoint.x >= markerTwoImagePoint.x) ? (markerOneImagePoint.x - encloser.x) - regionPanel.getX() + 1 : (markerTwoImagePoint.x - encloser.x) - regionPanel.getX() + 1, (markerOneImagePoint.y >= markerTwoImagePoint.y) ? (markerOneImagePoint.y - encloser.y) - regionPanel.getY() + 1 : (markerTwoImagePoint.y - encloser.y) - regionPanel.getY() + 1);

		// Both marker types use the same region size, computed above, which covers both end points
		// inclusively. For example, points at x 10 and 13 give a width of 4.
		if (type == RECTANGLE_MARKER)
		{
			// keep the region at least one pixel wide and high 
			if (regionPanel.getWidth() == 0)
				regionPanel.setSize(1, regionPanel.getHeight());
			if (regionPanel.getHeight() == 0)
				regionPanel.setSize(regionPanel.getWidth(), 1);

			// Outline the region 
			regionPanel.setBorder(RECTANGLE_MARKER_BORDER);
		}
		else if (type == LINE_MARKER)
		{
			lineDrawer = new RegionLineDrawer();
			// A width or height of 1 means both points share a column or row. That axis is widened
			// to LINE_THICKNESS so the line is visible.
			if (regionPanel.getWidth() == 1)
			{
				regionPanel.setSize(LINE_THICKNESS, regionPanel.getHeight());
				lineDrawer.setOrientation(20);
			}
			else if (regionPanel.getHeight() == 1)
			{
				regionPanel.setSize(regionPanel.getWidth(), LINE_THICKNESS);
				lineDrawer.setOrientation(JSplitPane.VERTICAL_SPLIT);
			}
			else
			{
				// When both dimensions exceed 1, the choice depends on which marker is
				// leftmost (x of 0) and whether that marker is also on top (y of 0). A top-left
				// start gets orientation -1; a bottom-left start gets HORIZONTAL_SPLIT.
				if (markerOne.getX() == 0)
				{
					if (markerOne.getY() == 0)
						lineDrawer.setOrientation(-1);
					else
						lineDrawer.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
				}
				else
				{
					if (markerTwo.getY() == 0)
						lineDrawer.setOrientation(-1);
					else
						lineDrawer.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
				}
			}

			lineDrawer.setSize(regionPanel.getSize());
			lineDrawer.setLocation(0, 0);
			regionPanel.add(lineDrawer);
		}

		// The region panel is added after the markers, so the markers come first in the child
		// order.
		add(regionPanel);

		// set the bounds of the region the encloser
		setBounds(encloser);

		// repaint the markers 
		repaint();
	}

	public void mouseClicked(MouseEvent e) {}

	/**
	* Called when the mouse cursor enters a marker.
	*/
	public void mouseEntered(MouseEvent e)
	{
		// Rollover colouring applies only to the two markers. Events from any other source are
		// ignored.
		if (e.getSource() == markerOne)
		{
			markerOne.setBackground(MARKER_ROLLOVER_COLOR);
		}
		else if (e.getSource() == markerTwo)
		{
			markerTwo.setBackground(MARKER_ROLLOVER_COLOR);
		}
	}

	/**
	* Called when the mouse cursor leaves a marker.
	*/
	public void mouseExited(MouseEvent e)
	{
		// return the markers back to their normal color 
		if (e.getSource() == markerOne)
		{
			markerOne.setBackground(MARKER_COLOR);
		}
		else if (e.getSource() == markerTwo)
		{
			markerTwo.setBackground(MARKER_COLOR);
		}
	}

	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

	/**
	* Handles the dragging of the markers accross the images.
	* No need to drag the rectangle in between.
	*/
	public void mouseDragged(MouseEvent e)
	{
		// Any exception during a drag is logged and swallowed, so one bad event does not end the
		// drag handling.
		try
		{
			if (e.getSource().equals(markerOne))
			{
				if ((msTool != null) && (msTool.getImageViewer() != null))
				{
					// The drag point is converted from marker coordinates into image viewer
					// coordinates. setPointOne then subtracts the image bounds origin.
					Point newPoint = SwingUtilities.convertPoint(markerOne, new Point(e.getX() - 2, e.getY() - 2), msTool.getImageViewer());
					setPointOne(newPoint);

					// Update calculations 
					msTool.updateCalculations();
				}
			}
			else if (e.getSource().equals(markerTwo))
			{
				if ((msTool != null) && (msTool.getImageViewer() != null))
				{
					Point newPoint = SwingUtilities.convertPoint(markerTwo, new Point(e.getX() - 2, e.getY() - 2), msTool.getImageViewer());
					setPointTwo(newPoint);

					// Update calculations 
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
			Debug.debugOut("RegionMarker: Exception in mouseDragged(): " + exc);
		}
	}

	public void mouseMoved(MouseEvent e) {}
}
