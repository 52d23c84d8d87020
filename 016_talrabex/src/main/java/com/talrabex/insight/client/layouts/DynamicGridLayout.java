package com.talrabex.insight.client.layouts;

import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JViewport;

/**
 * <p>DynamicGridLayout.java</p> is a layout manager for organizing a component in
 * a container in a grid formation.  <p>The grid does have the ability to
 * provide horizontal and vertical spacing between the components which can be
 * set in the constructor.<b/>Like the <code>GridLayout</code> manager, all
 * the components in the container are resized.
 * @see GridLayout 
 */
public class DynamicGridLayout 
	implements LayoutManager
{
	//
  // Static Members
  //
 
	public static void debugOut(String s)
	{
		Debug.debugOut("DynamicGridLayout: " + s,2);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("DynamicGridLayout: " + s,level);
	}


  //
	// Protected Members
	//

	protected int xGap = 5;
	protected int yGap = 5;
	protected int xInsets = 5;
	protected int yInsets = 5;

	/**
	 * Cached cell size, shared by all cells and rebuilt only when the child count changes.
	 */
	protected Dimension largestComponentSize = new Dimension(0, 0);

	/**
	 * A child whose size changes while the count stays the same keeps the old cached cell size
	 * until the count changes.
	 */
	protected int previouslyKnownComponentCount = 0;

	/**
	 * Constructor
	 * Constucts a new <code>DynamicGridLayout</code> object with the default gaps and insets.
	 */
	public DynamicGridLayout()
	{
	}

	/**
	 * Constructor
	 * Contructs a <code>DynamicGridLayout</code> object with the specified horizontal and vertical gaps.  
	 * The components in a container will be placed starting from the top of the container.
	 * @param xGap the horizontal gap in pixels
	 * @param yGap the vertical gap in pixels
	 */
	public DynamicGridLayout(int xGap, int yGap)
	{
		this.xGap = xGap;
		this.yGap = yGap;
	}

	/**
	 * Constructor
	 * Contructs a <code>DynamicGridLayout</code> object with the specified horizontal and vertical gaps and the specified insets.
	 * @param xGap the horizontal gap in pixels
	 * @param yGap the vertical gap in pixels
	 * @param xInsets the horizontal insets in pixels
	 * @param yInsets the vertical insets in pixels 
	 */
	public DynamicGridLayout(int xGap, int yGap, int xInsets, int yInsets)
	{
		this.xGap = xGap;
		this.yGap = yGap;
		this.xInsets = xInsets;
		this.yInsets = yInsets;
	}
	
	/**
	 *
	 * Ignored.  Implemented to satisfy the LayoutManager interface.  (unused)
	 */
	public void addLayoutComponent(String name, Component comp)
	{
	}

	/**
	 * Ignored.  Implemented to satisfy the LayoutManager interface.  (unused)
	 */
	public void removeLayoutComponent(Component comp)
	{
	}

	/**
	 * Satisfies the LayoutManager interface, has all the magic code which 
	 * positions the components.  It organizes the components to have the largest 
	 * size of all components, in addition to the gap between the components as 
	 * specified in the constructor.
	 */
	public void layoutContainer(Container parent)
	{
		synchronized(parent.getTreeLock())
		{
			Dimension size = parent.getSize();

			// In a scroll pane the viewport width is used so cells wrap instead of widening the
			// container.
			if (parent.getParent() instanceof JViewport)
			{
				JViewport viewport = (JViewport)parent.getParent();
				size.width = viewport.getExtentSize().width;
			}

			int ncomponents = parent.getComponentCount();

			// optimization to prevent the layout manager from having to always
			// recompute the size of the components in the container
			if (ncomponents != previouslyKnownComponentCount)
			{
				largestComponentSize = getLargestComponentSize(parent);
				previouslyKnownComponentCount = ncomponents;
			}

			int width = largestComponentSize.width, height = largestComponentSize.height;

			int yPosition = yInsets;
			int xPosition = xInsets;

			// now we have the largest size, we can layout the components in a grid with the widths/heights
			// specified
			for (int c = 0; c < ncomponents; ++c)
			{
				Component comp = parent.getComponent(c);

				// Strict less-than, so a cell that would end exactly at the edge moves to the next
				// line.
				if (xPosition+width < size.width)
				{
					comp.setBounds(xPosition, yPosition, width, height);
				}
				else
				{
				// drop down to the next line
					if (xPosition != xInsets)
					{
						yPosition += height + yGap;
						xPosition = xInsets;
					}

					comp.setBounds(xPosition, yPosition, width, height);
				}

				// Each child is laid out right away because its bounds are now final.
				comp.doLayout();
				xPosition += width + xGap;
			}
		}
	}

	/**
	 * Returns the minimum <code>Dimension</code> for this containter given the type 
	 * of layout in use and the components held in the container.
	 *
	 * @param parent the container in question
	 * @return the minimum dimension
	 */
	public Dimension minimumLayoutSize(Container parent)
	{
		synchronized(parent.getTreeLock())
		{
			Dimension size = parent.getSize();

			if (parent.getParent() instanceof JViewport)
			{
				JViewport viewport = (JViewport)parent.getParent();
				size.width = viewport.getExtentSize().width;
			}

			int ncomponents = parent.getComponentCount();

			// optimization to prevent the layout manager from having to always
			// recompute the size of the components in the container
			if (ncomponents != previouslyKnownComponentCount)
			{
				largestComponentSize = getLargestComponentSize(parent);
				previouslyKnownComponentCount = ncomponents;
			}

			int width = largestComponentSize.width, height = largestComponentSize.height;
			int maxWidth = 0;

			int yPosition = yInsets;
			int xPosition = xInsets;

			// now we have the largest size, we can layout the components in a grid with the widths/heights
			// specified
			for (int c = 0; c < ncomponents; ++c)
			{
				// Mirrors the wrapping rule in layoutContainer; the first cell of a row is always
				// placed even when it is too wide.
				if (xPosition+width < size.width || xPosition == xInsets)
				{
					xPosition += width + xGap;
					if (xPosition-xGap > maxWidth)
					{
						maxWidth = xPosition-xGap;
					}
				}
				else
				{
				// drop down to the next line
					yPosition += height + yGap;
					xPosition = xInsets;

					xPosition += width + xGap;
					if (xPosition-xGap > maxWidth)
					{
						maxWidth = xPosition-xGap;
					}
				}
			}

			// Height is the last row's top plus one cell plus a trailing gap; with no children it
			// is still yInsets plus the cached height plus yGap.
			return new Dimension(maxWidth, yPosition + height + yGap);
		}
	}

	/**
	 * Returns the minimum <code>Dimension</code> for this containter given the type 
	 * of layout in use and the components held in the container.
	 *
	 * @param parent the container in question
	 * @return the preferred dimension
	 */
	public Dimension preferredLayoutSize(Container parent)
	{
		// Preferred and minimum sizes are the same, so parents cannot shrink the grid below its
		// wrapped height.
		return minimumLayoutSize(parent);
	}


	
	protected Dimension getLargestComponentSize(Container parent)
	{
		int width = 0;
		int height = 0;
		int ncomponents = parent.getComponentCount();

		// compute the largest width and height of any component in the container
		for (int c = 0; c < ncomponents; ++c)
		{
			Component comp = parent.getComponent(c);

			// Minimum sizes, not preferred ones, define the shared cell; width and height may come
			// from different components.
			if (comp.getMinimumSize().width > width)
			{
				width = comp.getMinimumSize().width;
			}

			if (comp.getMinimumSize().height > height)
			{
				height = comp.getMinimumSize().height;
			}
		}

		return(new Dimension(width, height));
	}
}
