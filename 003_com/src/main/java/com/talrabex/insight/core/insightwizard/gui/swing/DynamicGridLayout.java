package com.talrabex.insight.core.insightwizard.gui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JViewport;

/**
 * Lays out components in wrapping rows of equally sized cells.
**/
public class DynamicGridLayout
	implements LayoutManager
{
	public static void debugOut(String x)
	{
	}

	public static void debugOut(String x, int level)
	{
	}

	protected int xGap = 5;
	protected int yGap = 5;

	protected int xInsets = 5;
	protected int yInsets = 5;

	/**
	 * A cache used by both layout and sizing; it is rebuilt only when the component count changes.
	 * Resizing components without adding or removing any leaves it stale.
	 */
	protected Dimension largestComponentSize = new Dimension(0,0);
	protected int previouslyKnownComponentCount = 0;

	public DynamicGridLayout()
	{
	}

	public DynamicGridLayout(int xGap, int yGap)
	{
		this();
		this.xGap = xGap;	
		this.yGap = yGap;
	}

	public DynamicGridLayout(int xGap, int yGap, int xInsets, int yInsets)
	{
		this(xGap, yGap);
		this.xInsets = xInsets;
		this.yInsets = yInsets;
	}

	/**
	 * <p>LayoutManager Interface method.</p>
	 * <i>Not implemented.</i>
	 * @param string Representing the developer defined string, adding a LayoutManager.
	 * @param component Representing the component to addLayoutComponent to this method.
	 */
	public void addLayoutComponent(String string, Component component) {}

	/**
	 * <p>LayoutManager Interface method.</p>
	 * <p><i>Not implemented.</i></p>
	 * @param component Representing the component to removeLayoutComponent to this method.
	 */
	public void removeLayoutComponent(Component component) {}

	/**
	 * <p>LayoutManager Interface method.</p>
	 * @param container Representing the container that contains the LayoutManager,
	 * to layoutContainer within this method.
	 */
	public void layoutContainer(Container container)
	{
		synchronized(container.getTreeLock())
		{
			Dimension containerSize = container.getSize();
			// Inside a scroll pane, wrapping follows the visible width instead of the panel's own
			// width.
			if(container.getParent() instanceof JViewport)
			{
				JViewport viewport = (JViewport)container.getParent();
				containerSize.width = viewport.getExtentSize().width;
			}

			// If the numOfComponents changes, that tells us that possibly,
			// a member of the set we touched has changed in some way. so we recalculate the
			// Largest Dimension of the Whole Set.
			int ncomponents = container.getComponentCount();

			if(ncomponents != previouslyKnownComponentCount)
			{
				largestComponentSize = getLargestComponentSize(container);
				previouslyKnownComponentCount = ncomponents;
			}

			// Calculate the width and the height once for all the components
			// since we always layout the components with the same width and height.
			int width = largestComponentSize.width;
			int height = largestComponentSize.height;

			int yPosition = yInsets;
			int xPosition = xInsets;

			Component comp;
			for(int c=0; c<ncomponents; c++)
			{
				comp = container.getComponent(c);

				// Will the component fit within the confines of the set
				// if it can't, then we know we have outgrown the width
				// of the container. So we must re-calculate the number of columns
				// and knowing that also recalculate the new position of the
				// component within the pane's layout.
				if(xPosition + width < containerSize.width)
				{
					// This component will fit,
					comp.setBounds(xPosition, yPosition, width, height);
				}
				else
				{
					// This component won't fit.
					// If it's a new line, we don't need to increment yPosition
					// as its already taken care of, and the position y variable
					// reflects the correct placement of a nonexistant row.
					if(xPosition != xInsets)
					{
						yPosition += height + yGap;
						
						// New Line And Leading Edge Starts Both Over.
						xPosition = xInsets;
					}

					comp.setBounds(xPosition, yPosition, width, height);
				}

				comp.doLayout();

				xPosition += width + xGap;
			}
		} // End of synchronized(container.getTreeLock()) scope
	}

	/**
	 * <p>LayoutManager Interface method.</p>
	 * <p>Determines the minimum size of this container's set.</p>
	 * @param container Representing the container that contains the GridLayout,
	 * to determine the minimum size within this method.
	 * @return The minimum dimension need to display Grid's set, and other necessary components.
	 */
	public Dimension minimumLayoutSize(Container container)
	{
		synchronized(container.getTreeLock())
		{
			Dimension containerSize = container.getSize();
			if(container.getParent() instanceof JViewport)
			{
				JViewport viewport = (JViewport)container.getParent();
				containerSize.width = viewport.getExtentSize().width;
			}


			// If the numOfComponents changes, that tells us that possibly,
			//  a member of the set we touched has changed in some way. so we recalculate the
			//  Largest Dimension of the Whole Set.
			int ncomponents = container.getComponentCount();

			if(ncomponents != previouslyKnownComponentCount)
			{
				largestComponentSize = getLargestComponentSize(container);
				previouslyKnownComponentCount = ncomponents;
			}

			// Calculate the width and the height once for all the components
			// since we always layout the components with the same width and height.
			int width = largestComponentSize.width;
			int height = largestComponentSize.height;

			int yPosition = yInsets;
			int xPosition = xInsets;
			int maxWidth = 0;
	
			for(int c=0; c<ncomponents; c++)
			{
				// We don't actually have to get access to the component since
				// at this point, we're only after the v param of it's
				// preferred size, rather than the component, and the width
				// and height are already set above.

				// Will the component fit within the confines of the set
				// if it can't, then we know we have outgrown the width
				// of the container. So we must re-calculate the number of columns
				// and knowing that also recalculate the new position of the
				// component within the pane's layout.
				if((xPosition + width >= containerSize.width) && xPosition != xInsets)
				{
					yPosition += height + yGap;
						
					// New Line And Leading Edge Starts Both Over.
					xPosition = xInsets;
				}

				xPosition += width + xGap;
				if ((xPosition - xGap) > maxWidth)
				{
					// Records the right edge of the widest row, without the trailing gap. Left
					// insets are counted, but right insets are not.
					maxWidth = xPosition - xGap;
				}
			}

			// The height is the last row's bottom plus one gap. With no components it is still
			// yInsets + height + yGap.
			return new Dimension(
				maxWidth,
				yPosition + height + yGap);
		}
	}

	/**
	 * <p>LayoutManager Interface method.</p>
	 * <p>Determines the preferred size of this container's set.</p>
	 * @param container Representing the container that contains the GridLayout,
	 * to determine the preferred size within this method.
	 * @return The preferred dimension need to display Grid's set, and other necessary components.
	 */
	public Dimension preferredLayoutSize(Container container) {return minimumLayoutSize(container);}

	/**
	 * <p>Utility method for calculating the Largest Size of all given components in
	 * the set of components passed in.</p>
	 * @param container Representing the container that contains the LayoutManager,
	 * to logically grid it's set.
	 * @return The Largest Dimension found for the given set of components.
	 */
	protected Dimension getLargestComponentSize(Container container)
	{
		int width = 0;
		int height = 0;
		Component component;
		int ncomponents = container.getComponentCount();
		for(int c=0; c<ncomponents; c++)
		{
			component = container.getComponent(c);

			// Uses minimum sizes, not preferred sizes, so every cell is as large as the largest
			// minimum size in either direction.
			if(component.getMinimumSize().width > width)
			{
				width = component.getMinimumSize().width;
			}

			if(component.getMinimumSize().height > height)
			{
				height = component.getMinimumSize().height;
			}
		}

		return new Dimension(width, height);
	}
}
