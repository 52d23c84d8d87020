package com.talrabex.insight.client.layouts;

import com.talrabex.insight.client.datawindow.Divider;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

/**
 * A StackLayout lays out a container's components in rows of up to a given
 * number of columns, stacking the rows from top to bottom.  Each component
 * keeps its preferred width and each row is as tall as its tallest component.
 */
public class StackLayout extends FlowLayout
{
	protected int layoutColumns = 1;

	protected int totalWidth = 0;
	protected int pixelLineSpacing = 0;
	protected boolean rightJustifyLastComponentInRow = false;

	public StackLayout(int width)
	{
		this(1, width);
	}

	/**
	 * Constructor
	 *
	 * @param columns	the number of columns to layout the components
	 * @param width		the total width of the column
	 */
	public StackLayout(int columns, int width)
	{
		layoutColumns = columns;
		totalWidth = width;
	}

	/**
	 * Constructor
	 *
	 * @param columns				the number of columns to layout the components
	 * @param width					the total width of the column
	 * @param lineSpacing		 	the pixel spacing to offset lines from one another
	 */
	public StackLayout(int columns, int width, int lineSpacing)
	{
		this(columns, width, lineSpacing, false);
	}

	/**
	 * Constructor
	 *
	 * @param columns				the number of columns to layout the components
	 * @param width					the total width of the column
	 * @param lineSpacing		 	the pixel spacing to offset lines from one another
	 * @param rightJustifyLastComponentInRow true if you want to right justify the last component in a row, false o/w
	 */
	public StackLayout(int columns, int width, int lineSpacing, boolean rightJustifyLastComponentInRow)
	{
		layoutColumns = columns;
		totalWidth = width;
		pixelLineSpacing = lineSpacing;
		this.rightJustifyLastComponentInRow = rightJustifyLastComponentInRow;
		
		// Fewer than one column is clamped to one, but only in this constructor; the two-argument
		// constructor keeps the value given.
		if (layoutColumns < 1)
			layoutColumns = 1;
	}

	/**
	 * Lays out the container. It is laid out like a stack, each row stacked
	 * below the previous row.
	 *
	 * The layout manager can invoke the <code>setSize</code> and
	 * <code>setLocation</code> methods of the components it controls
	 * during the layout operation.
	 *
	 * This method changes layout-related information, and therefore,
	 * invalidates the component hierarchy.
	 *
	 * @param c the container to laid out
	 * @see	   Container#doLayout
	 */
	public void layoutContainer(Container c)
	{
		int components = c.getComponentCount();
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		int rowWidth = 0;
		int componentsInRow = 0;
		int column = 0;

		for (int componentIndex = 0; componentIndex < components; componentIndex += componentsInRow)
		{
			rowHeight = 0;
			rowWidth = 0;
			componentsInRow = 0;

			for (column = 0; column < layoutColumns; ++column)
			{
				if (componentIndex + column < components)
				{
					Component component = c.getComponent(componentIndex + column);
					Dimension componentSize;
					
					// Dividers use their own stored size instead of the preferred size.
					if (component instanceof Divider)
						componentSize = ((Divider)component).dividerSize;
					else
						componentSize = component.getPreferredSize();
					
					int height = componentSize.height;
					int width = componentSize.width;

					// The first component in a row is always placed even when it is wider than
					// totalWidth, so the loop always advances.
					if (rowWidth + width > totalWidth && componentsInRow != 0)
					{
						break;
					}

					rowWidth += width;
					componentsInRow++;

					if (height > rowHeight)
					{
						rowHeight = height;
					}
				}
			}

			x = 0;

			for (column = 0; column < componentsInRow; ++column)
			{
				Component comp = c.getComponent(componentIndex + column);
				int compWidth;
				
				if (comp instanceof Divider)
					compWidth = ((Divider)comp).dividerWidth;
				else
					compWidth = comp.getPreferredSize().width;

				if (rightJustifyLastComponentInRow)
				{
					// In a row with one component, that component is never right justified.
					if ((column == componentsInRow - 1) && (componentsInRow > 1))
						x = totalWidth - compWidth;
				}

				comp.setBounds(x, y, compWidth, rowHeight);
				comp.doLayout();

				// This steps by the width just set, so the next component starts right after it.
				x += comp.getWidth();
			}

			y += rowHeight + pixelLineSpacing;
		}

		// The layout sets the container size itself; the last row's spacing is removed. With no
		// components the height is -pixelLineSpacing.
		c.setSize(totalWidth, y-pixelLineSpacing);
	}

	/**
	 * Returns the minimum dimensions needed to layout the components
	 * contained in the specified target container.
	 *
	 * @param c the specified component being laid out
	 * @return the dimension needed to layout the components in the container
	 * @see Container
	 */
	public Dimension minimumLayoutSize(Container c)
	{
		int components = c.getComponentCount();
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		int rowWidth = 0;
		int componentsInRow = 0;
		int column = 0;

		for (int componentIndex = 0; componentIndex < components; componentIndex += componentsInRow)
		{
			rowHeight = 0;
			rowWidth = 0;
			componentsInRow = 0;

			for (column = 0; column < layoutColumns; ++column)
			{
				if (componentIndex + column < components)
				{
					Component component = c.getComponent(componentIndex + column);
					Dimension componentSize;
					
					if (component instanceof Divider)
						componentSize = ((Divider)component).dividerSize;
					else
						componentSize = component.getPreferredSize();
						
					int height = componentSize.height;
					int width = componentSize.width;

					if (rowWidth+width > totalWidth && componentsInRow != 0)
					{
						break;
					}

					rowWidth += width;
					componentsInRow++;

					if (height > rowHeight)
					{
						rowHeight = height;
					}
				}
			}

			y += rowHeight + pixelLineSpacing;
		}

		// Must match layoutContainer's row-breaking rule, or the reported size will differ from
		// the laid-out size.
		return(new Dimension(totalWidth, y - pixelLineSpacing));
	}

	/**
	 * Returns the minimum dimensions needed to layout the components
	 * contained in the specified target container.
	 *
	 * @param c the specified component being laid out 
	 * @return the dimension needed to layout the components in the container
	 * @see Container
	 */
	public Dimension preferredLayoutSize(Container c)
	{
		return minimumLayoutSize(c);
	}

	public int getColumns()
	{
		return layoutColumns;
	}

} // end of class StackLayout
