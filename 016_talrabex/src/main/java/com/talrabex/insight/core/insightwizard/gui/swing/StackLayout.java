package com.talrabex.insight.core.insightwizard.gui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

/**
  * This is a simple layout class that will stack components two-dimensionally
  * rather than the one-dimensional designation of <code>FlowLayout</code>.
  * Works like <code>FlowLayout</code>, but will simply wrap components
  * to the next line in the specific number of columns requested.
  */

public class StackLayout extends FlowLayout
{
	// protected variables
	// this represents how many columns of components should be
	// stacked in a row of the laid out container.
	protected int layoutColumns = 1;

	// this represents the maximum pixel width allowed for a row
	protected int totalWidth = 0;

	// this adds an amount of space between the various lines of components
	protected int pixelLineSpacing = 0;

	/**
	 * When set, the last component of a row with two or more components is pushed flush against
	 * totalWidth instead of following its neighbour.
	 */
	protected boolean rightJustifyLastComponentInRow = false;

	//////////////////////////////////////////////////////////////////////
	// constructors
	//////////////////////////////////////////////////////////////////////

	public StackLayout(int width)
	{
		this(1, width);
	}

	/**
	 * Neither this constructor nor the single-width one clamps columns, so a value below 1 lays
	 * out no components per row and the row loop never advances.
	 */
	public StackLayout(int columns, int width)
	{
		layoutColumns = columns;
		totalWidth = width;
	}

	public StackLayout(int columns, int width, int lineSpacing)
	{
		this(columns, width, lineSpacing, false);
	}

	public StackLayout(int columns, int width, int lineSpacing, boolean rightJustifyLastComponentInRow)
	{
		layoutColumns = columns;
		totalWidth = width;
		pixelLineSpacing = lineSpacing;
		this.rightJustifyLastComponentInRow = rightJustifyLastComponentInRow;
		// Clamped after assignment so a zero or negative column count still yields at least one
		// component per row.
		if (layoutColumns < 1)
		{
			layoutColumns = 1;
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Overrides FlowLayout methods
	//////////////////////////////////////////////////////////////////////

	public void layoutContainer(Container c)
	{
		int components = c.getComponentCount();
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		int rowWidth = 0;
		Component comp;
		int componentsInRow = 0;
		for (int componentIndex = 0; componentIndex < components; componentIndex += componentsInRow)
		{
			// reset various values for this row of components
			rowHeight = 0;
			rowWidth = 0;
			componentsInRow = 0;
			// loop for the max number of components in a row
			for (int column = 0; column < layoutColumns; column++)
			{
				// be sure we dont go over the number of components
				if (componentIndex + column < components)
				{
					// get the preferred size of the component
					comp = c.getComponent(componentIndex + column);
					Dimension componentSize = comp.getPreferredSize();
					int height = componentSize.height;
					int width = componentSize.width;
					// if adding this component to the row will go over the
					// maximum allowed width and there is at least one component
					// in the row, stop adding this component and wrap to a
					// new row.
					if (rowWidth + width > totalWidth &&
						componentsInRow != 0)
					{
						break;
					}
					// otherwise add this to teh rowWidth value and increase
					// number of components
					rowWidth += width;
					componentsInRow++;
					// if this component is taller than other components in
					// this row, adjust the rowHeight to this component's height
					if (height > rowHeight)
					{
						rowHeight = height;
					}
				}
			}
			// Rows are placed from x = 0 in a second pass because the row height is only known
			// once every member of the row has been measured.
			x = 0;
			for (int column = 0; column < componentsInRow; column++)
			{
				// set the position of the component
				comp = c.getComponent(componentIndex + column);
				int compWidth = comp.getPreferredSize().width;
				
				if (	rightJustifyLastComponentInRow &&
						column == componentsInRow-1 && componentsInRow > 1)
				{
					// With totalWidth 300 and a last component 80 wide, it starts at x = 220
					// regardless of the gap left by earlier components.
					x = totalWidth - compWidth;
				}
				// Every component in a row gets the tallest height in that row, but keeps its own
				// preferred width.
				comp.setBounds(x, y, compWidth, rowHeight);
				comp.doLayout();
				x += comp.getWidth();
			}
			y += rowHeight+pixelLineSpacing;
		}
		// The spacing added after the last row is removed; with no components y is 0 and the
		// height becomes -pixelLineSpacing.
		c.setSize(totalWidth, y-pixelLineSpacing);
	}

	/**
	 * Repeats the row-wrapping pass of layoutContainer without placing anything, so both must
	 * change together to report matching heights.
	 */
	public Dimension minimumLayoutSize(Container c)
	{
		int components = c.getComponentCount();
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		int rowWidth = 0;
		Component comp;
		int componentsInRow = 0;
		for (int componentIndex = 0; componentIndex < components; componentIndex += componentsInRow)
		{
			// reset various values for this row of components
			rowHeight = 0;
			rowWidth = 0;
			componentsInRow = 0;
			// loop for the max number of components in a row
			for (int column = 0; column < layoutColumns; column++)
			{
				// be sure we dont go over the number of components
				if (componentIndex + column < components)
				{
					// get the preferred size of the component
					comp = c.getComponent(componentIndex + column);
					Dimension componentSize = comp.getPreferredSize();
					int height = componentSize.height;
					int width = componentSize.width;
					// if adding this component to the row will go over the
					// maximum allowed width and there is at least one component
					// in the row, stop adding this component and wrap to a
					// new row.
					if (rowWidth + width > totalWidth &&
						componentsInRow != 0)
					{
						break;
					}
					// otherwise add this to teh rowWidth value and increase
					// number of components
					rowWidth += width;
					componentsInRow++;
					// if this component is taller than other components in
					// this row, adjust the rowHeight to this component's height
					if (height > rowHeight)
					{
						rowHeight = height;
					}
				}
			}
			y += rowHeight+pixelLineSpacing;
		}
		// Width is always totalWidth, not the widest row.
		return new Dimension(totalWidth, y-pixelLineSpacing);
	}

	public Dimension preferredLayoutSize(Container c)
	{
		return minimumLayoutSize(c);
	}

	//////////////////////////////////////////////////////////////////////
	// Access methods
	//////////////////////////////////////////////////////////////////////

	public int getColumns()
	{
		return layoutColumns;
	}
}
