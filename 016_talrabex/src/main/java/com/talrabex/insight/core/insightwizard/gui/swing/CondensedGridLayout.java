/*
 * Lays out a container's children left to right in grid order, giving each its preferred size
 * rather than an equal cell. The column count is the component count divided by the row count,
 * rounded up, and with one configured column every component gets its own row. layoutContainer
 * places the children and starts a new line after each full row. preferredLayoutSize repeats the
 * same walk to report the height it reaches.
 */
package com.talrabex.insight.core.insightwizard.gui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class CondensedGridLayout implements LayoutManager
{
	/**
	 * A positive rows value sets the shape. cols is read only for the one-column case or when rows
	 * is not positive.
	 */
	int rows;
	int cols;
	int hgap;
	int vgap;

	/** layout a table vers multiple fixed rows and any number colunns */
	public CondensedGridLayout(int row, int col, int hgap, int vgap)
	{
		rows = row;
		cols = col;
		this.hgap = hgap;
		this.vgap = vgap;
	}

	public CondensedGridLayout(int row, int col)
	{
		this(row, col, 0, 0);
	}

	public CondensedGridLayout()
	{
		this(1, 1, 0, 0);
	}

	public void layoutContainer(Container parent)
	{
		synchronized (parent.getTreeLock())
		{
			Insets insects = parent.getInsets();
			int nComps = parent.getComponentCount();

			// a single column gets at least one row per component
			int nRows = rows;
			if (cols == 1)
			{
				nRows = java.lang.Math.max(rows, nComps);
			}
			int nCols = cols;
			if (nComps == 0)
			{
				return;
			}

			if (nRows > 0)
			{
				// Ceiling division: 7 components over 3 rows gives (7+2)/3 = 3 columns.
				nCols = (nComps + nRows - 1) / nRows;
			}
			else
			{
				nRows = (nComps + nCols - 1) / nCols;
			}

			int x, y, w, h;
			Dimension dim = parent.getSize();
			int currentRow = 0, currentCol = 1;

			int totalWidth = dim.width - (insects.left + insects.right);
			int totalHeight = dim.height - (insects.top + insects.bottom);
			int maxHeight = 0;

			x = insects.left;
			y = insects.top;

			for (int i = 0; i < nComps; i++)
			{
				Component comp = parent.getComponent(i);

				Dimension compDim = comp.getPreferredSize();
				w = compDim.width;
				h = compDim.height;

				// Only the width is shrunk so the component ends at totalWidth; the height is
				// never clipped.
				if (w + x > totalWidth)
				{
					// constrain
					w = totalWidth - x;
				}

				comp.setBounds(x, y, w, h);

				x += w + hgap;

				currentCol++;
				if (currentCol > nCols)
				{
					currentCol = 0;
					x = insects.left;
					// The next row starts below the last component placed, not below the tallest
					// one in the row.
					y += h + vgap;
					currentCol = 1;
					currentRow++;
				}
			}
		}
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		synchronized (parent.getTreeLock())
		{
			int actCols, actRows;
			int horizontalSpace = 0, verticalSpace = 0;
			Insets insects = parent.getInsets();
			int nComps = parent.getComponentCount();
			int nRows = rows;
			if (cols == 1)
			{
				nRows = java.lang.Math.max(rows, nComps);
			}
			int nCols = cols;
			if (nRows > 0)
			{
				nCols = (nComps + nRows - 1) / nRows;
			}
			else
			{
				nRows = (nComps + nCols - 1) / nCols;
			}

			int x, y, w = 0, h = 0;
			Dimension dim = parent.getSize();
			actRows = 1;
			actCols = 1;

			int totalWidth = dim.width - (insects.left + insects.right);
			int totalHeight = dim.height - (insects.top + insects.bottom);
			int maxHeight = 0;

			x = insects.left;
			y = insects.top;

			for (int i = 0; i < nComps; i++)
			{
				Component comp = parent.getComponent(i);
				Dimension compDim = comp.getPreferredSize();
				w = compDim.width;
				h = compDim.height;

				if (w + x > totalWidth)
				{
					// constrain
					w = totalWidth - x;
				}
				x += w + hgap;

				actCols++;
				if (actCols > nCols)
				{
					x = insects.left;
					y += h + vgap;

					actCols = 1;

					actRows++;
				}
			}

			// A partly filled last row has not added its height yet, so the last component's
			// height is added.
			if (actCols > 1)
			{
				y += h;
			}

			// The reported width is the parent's current inner width, not a sum of preferred
			// widths.
			return new Dimension(totalWidth, y);

		}
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return preferredLayoutSize(parent);
	}

	/**
	 * Children are read from the parent at layout time, so nothing is recorded per component.
	 */
	public void addLayoutComponent(String name, Component comp)
	{}

	public void removeLayoutComponent(Component comp)
	{}
}
