/*
 * Draws one straight line between two graph nodes as a transparent panel sized to the gap between
 * their bounds. redrawEdge reads both nodes' bounds, and calculateLineRect fills a rectangle
 * spanning that gap and picks one of four orientations. The edge then takes that rectangle as its
 * bounds. The overridden setBounds keeps an inner drawer panel filling the edge, and the drawer
 * paints the line across its own area with the owner's color and orientation.
 */
package com.talrabex.insight.inscribe.entitygraph;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class EntityGraphEdge extends JPanel
{
	/**
	 * Orientation codes returned by calculateLineRect and read by the drawer to choose which
	 * corners to join.
	 */
	public static final int DOWNWARD_SLOPE = -1;
	public static final int HORIZONTAL_LINE = 0;
	public static final int UPWARD_SLOPE = 1;
	public static final int VERTICAL_LINE = 20;

	public static final int LINE_THICKNESS = 1;

	public static void debugOut(String s) { debugOut(s, Debug.MEDIUM); }
	public static void debugOut(String s, int level) { Debug.debugOut("EntityGraphEdge: " + s, level); }

	/**
	 * Fills lineRect with the gap between rect1 (anchor) and rect2 (target) and returns its
	 * orientation. Example: target (0,0,10,10) above-left of anchor (20,30,10,10) gives a rect at
	 * (9,9) of size 11x21, DOWNWARD_SLOPE, joining the target's bottom-right corner to the
	 * anchor's top-left.
	 */
	public static int calculateLineRect(Rectangle rect1, Rectangle rect2, Rectangle lineRect)
	{
		int lineSlope = DOWNWARD_SLOPE;

		// Overlapping rectangles leave lineRect as given and return DOWNWARD_SLOPE.
		if(!rect2.intersects(rect1))
		{
			if((rect2.x + rect2.width - 1) < rect1.x)
			{
				if((rect2.y + rect2.height - 1) < rect1.y)
				{
					lineRect.x = rect2.x + rect2.width - 1;
					lineRect.y = rect2.y + rect2.height - 1;
					lineRect.width = rect1.x - rect2.x - rect2.width + 1;
					lineRect.height = rect1.y - rect2.y - rect2.height + 1;
					lineSlope = DOWNWARD_SLOPE;
				}
				else if(rect2.y > (rect1.y + rect1.height - 1))
				{
					lineRect.x = rect2.x + rect2.width - 1;
					lineRect.y = rect1.y + rect1.height - 1;
					lineRect.width = rect1.x - rect2.x - rect2.width + 1;
					lineRect.height = rect2.y - rect1.y - rect1.height + 1;
					lineSlope = UPWARD_SLOPE;
				}
				else
				{
					// Rows overlap vertically, so the line is a one-pixel-high horizontal strip at
					// the lower of the two top edges.
					lineRect.x = rect2.x + rect2.width - 1;
					lineRect.y = Math.max(rect2.y, rect1.y);
					lineRect.width = rect1.x - rect2.x - rect2.width + 1;
					lineRect.height = LINE_THICKNESS;
					lineSlope = HORIZONTAL_LINE;
				}
			}
			else if(rect2.x > (rect1.x + rect1.width - 1))
			{
				if((rect2.y + rect2.height) < rect1.y)
				{
					lineRect.x = rect1.x + rect1.width - 1;
					lineRect.y = rect2.y + rect2.height - 1;
					lineRect.width = rect2.x - rect1.x - rect1.width + 1;
					lineRect.height = rect1.y - rect2.y - rect2.height + 1;
					lineSlope = UPWARD_SLOPE;
				}
				else if(rect2.y > (rect1.y + rect1.height - 1))
				{
					lineRect.x = rect1.x + rect1.width - 1;
					lineRect.y = rect1.y + rect1.height - 1;
					lineRect.width = rect2.x - rect1.x - rect1.width + 1;
					lineRect.height = rect2.y - rect1.y - rect1.height + 1;
					lineSlope = DOWNWARD_SLOPE;
				}
				else
				{
					lineRect.x = rect1.x + rect1.width - 1;
					lineRect.y = Math.max(rect2.y, rect1.y);
					lineRect.width = rect2.x - rect1.x - rect1.width + 1;
					lineRect.height = LINE_THICKNESS;
					lineSlope = HORIZONTAL_LINE;
				}
			}
			else if(rect2.y < rect1.y)
			{
				// Columns overlap horizontally, so the line is a one-pixel-wide vertical strip at
				// the larger left x, spanning the vertical gap.
				lineRect.x = Math.max(rect2.x, rect1.x);
				lineRect.y = rect2.y + rect2.height - 1;
				lineRect.width = LINE_THICKNESS;
				lineRect.height = rect1.y - rect2.y - rect2.height + 1;
				lineSlope = VERTICAL_LINE;
			}
			else
			{
				lineRect.x = Math.max(rect2.x, rect1.x);
				lineRect.y = rect1.y + rect1.height - 1;
				lineRect.width = LINE_THICKNESS;
				lineRect.height = rect2.y - rect1.y - rect1.height + 1;
				lineSlope = VERTICAL_LINE;
			}
		}

		return lineSlope;
	}


	/**
	 * Paints the owner's line; it is kept at (0,0) with the owner's size, so its bounds x and y
	 * are 0 and the coordinates below are local to the edge.
	 */
	static class EntityGraphEdgeDrawer extends JPanel
	{
		private final EntityGraphEdge owner;

		public EntityGraphEdgeDrawer(EntityGraphEdge owner)
		{
			super(null);

			this.owner = owner;

			setOpaque(false);
		}

		protected void paintComponent(Graphics g)
		{
			try
			{
				Rectangle bounds = getBounds();
				g.setColor(owner.edgeColor);

				if(owner.edgeOrientation == HORIZONTAL_LINE)
				{
					Point startPoint = new Point(bounds.x, bounds.y);
					Point endPoint = new Point(bounds.width - 1, bounds.y);

					g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
				}
				else if(owner.edgeOrientation == VERTICAL_LINE)
				{
					Point startPoint = new Point(bounds.x, bounds.y);
					Point endPoint = new Point(bounds.x, bounds.height - 1);

					g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
				}
				else if(owner.edgeOrientation == UPWARD_SLOPE)
				{
					// Upward slope joins the bottom-left corner to the top-right corner.
					Point startPoint = new Point(bounds.x, bounds.height - 1);
					Point endPoint = new Point(bounds.width - 1, bounds.y);

					g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
				}
				else if(owner.edgeOrientation == DOWNWARD_SLOPE)
				{
					// Downward slope joins the top-left corner to the bottom-right corner.
					Point startPoint = new Point(bounds.x, bounds.y);
					Point endPoint = new Point(bounds.width - 1, bounds.height - 1);

					g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in paintComponent():\n" + InsightUtilities.getStackTrace(e));
			}
		}
	}


	protected EntityGraphEdgeDrawer drawer;
	protected int edgeOrientation = UPWARD_SLOPE;

	protected EntityGraphNode anchorNode;
	protected EntityGraphNode targetNode;

	protected Color edgeColor;

	/**
	 * Null layout with a transparent background so only the drawn line shows over the graph.
	 */
	public EntityGraphEdge(EntityGraphNode anchorNode, EntityGraphNode targetNode, Color edgeColor)
	{
		super(null);

		this.anchorNode = anchorNode;
		this.targetNode = targetNode;
		this.edgeColor = edgeColor;

		setOpaque(false);

		drawer = new EntityGraphEdgeDrawer(this);
		add(drawer);
	}

	public void redrawEdge()
	{
		if(anchorNode != null && targetNode != null)
		{
			Rectangle anchorBounds = anchorNode.getBounds();
			Rectangle targetBounds = targetNode.getBounds();

			// Starts empty; if the nodes overlap, calculateLineRect leaves it at zero size and the
			// edge shrinks to nothing.
			Rectangle lineRect = new Rectangle(0, 0, 0, 0);
			setEdgeOrientation(calculateLineRect(anchorBounds, targetBounds, lineRect));

			setBounds(lineRect);
		}
	}

	public void setEdgeOrientation(int lineSlope)
	{
		this.edgeOrientation = lineSlope;
	}

	public void setEdgeColor(Color edgeColor)
	{
		this.edgeColor = edgeColor;
	}

	public EntityGraphNode getAnchorNode()
	{
		return anchorNode;
	}

	public EntityGraphNode getTargetNode()
	{
		return targetNode;
	}

	/**
	 * Keeps the drawer the same size as the edge; setBounds(Rectangle), used by redrawEdge, routes
	 * through this method.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
		drawer.setBounds(0, 0, width, height);
	}
}
