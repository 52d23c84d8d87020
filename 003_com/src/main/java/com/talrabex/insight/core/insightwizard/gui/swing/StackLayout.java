/*
 * Places a container's children in rows from left to right. Each row takes at most layoutColumns
 * components and ends early when the summed preferred widths would pass totalWidth, but a row
 * always takes at least one component. Every component in a row gets its own preferred width and
 * the row's tallest preferred height. Rows are separated by pixelLineSpacing. minimumLayoutSize
 * repeats the same row split without placing anything, and the width it reports is always
 * totalWidth.
 */
package com.talrabex.insight.core.insightwizard.gui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

public class StackLayout
	extends FlowLayout
{
	/**
	 * Upper bound on components per row; every constructor leaves it at least 1, which the row
	 * loops need in order to advance.
	 */
	protected int layoutColumns = 1;
	/**
	 * Used both to end rows and as the width reported for, and set on, the container; children
	 * wider than it are not shrunk.
	 */
	protected int totalWidth = 0;
	protected int pixelLineSpacing = 0;
	protected boolean rightJustifyLastComponentInRow = false;

	public StackLayout(int width)
	{
		this(1, width);
	}

	public StackLayout(int columns, int width)
	{
		layoutColumns = Math.max(1, columns);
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

		// Columns are clamped to 1, as in the two-argument constructor; zero or negatives would
		// leave componentsInRow at 0 and the outer loop would never advance.
		if (layoutColumns < 1)
			layoutColumns = 1;
	}

	public void layoutContainer(Container c) {
		int components = c.getComponentCount();
		int x = 0, y = 0, rowHeight = 0, rowWidth = 0, componentsInRow = 0;

		for (int componentIndex = 0; componentIndex < components; componentIndex += componentsInRow) {
			rowHeight = 0;
			rowWidth = 0;
			componentsInRow = 0;

			for (int column = 0; column < layoutColumns; column++) {
				if (componentIndex + column < components) {
					Component component = c.getComponent(componentIndex + column);
					Dimension componentSize = component.getPreferredSize();
					int height = componentSize.height;
					int width = componentSize.width;

					// Example: totalWidth 300, three columns, widths 120, 120 and 100: 240 fits
					// and 340 does not, so this row takes two and the third starts the next row.
					// The componentsInRow check still lets a single too-wide component take a row
					// alone.
					if (rowWidth + width > totalWidth && componentsInRow != 0)
						break;

					rowWidth += width;
					componentsInRow++;

					if (height > rowHeight)
						rowHeight = height;
				}
			}

			x = 0;
			for (int column = 0; column < componentsInRow; column++) {
				Component comp = c.getComponent(componentIndex + column);
				int compWidth = comp.getPreferredSize().width;

				// Moves the last of two or more components so its right edge meets totalWidth; a
				// lone component stays at x 0.
				if (rightJustifyLastComponentInRow && column == componentsInRow - 1 && componentsInRow > 1)
					x = totalWidth - compWidth;

				comp.setBounds(x, y, compWidth, rowHeight);
				comp.doLayout(); //Guarantees the component is laid out normally
				x += comp.getWidth();
			}

			y += rowHeight + pixelLineSpacing;
		}

		// Besides placing children, resizes the container itself to totalWidth by the stacked
		// height, dropping the spacing added after the last row.
		c.setSize(totalWidth, y - pixelLineSpacing);
	}

	public Dimension minimumLayoutSize(Container c) {
		int components = c.getComponentCount();
		int x = 0, y = 0, rowHeight = 0, rowWidth = 0, componentsInRow = 0;

		for (int componentIndex = 0; componentIndex < components; componentIndex += componentsInRow) {
			rowHeight = 0;
			rowWidth = 0;
			componentsInRow = 0;

			for (int column = 0; column < layoutColumns; column++) {
				if (componentIndex + column < components) {
					Component component = c.getComponent(componentIndex + column);
					Dimension componentSize = component.getPreferredSize();
					int height = componentSize.height;
					int width = componentSize.width;

					if (rowWidth + width > totalWidth && componentsInRow != 0)
						break;

					rowWidth += width;
					componentsInRow++;

					if (height > rowHeight)
						rowHeight = height;
				}
			}

			y += rowHeight + pixelLineSpacing;
		}

		return new Dimension(totalWidth, y - pixelLineSpacing);
	}

	public Dimension preferredLayoutSize(Container c) {
		return minimumLayoutSize(c);
	}

	public int getColumns()
	{
		return layoutColumns;
	}
}
