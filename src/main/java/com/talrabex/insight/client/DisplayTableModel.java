package com.talrabex.insight.client;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A table model for tables that only display their data: its cells are not
 * edited by the user, each column reports the class of its values (so that,
 * for example, Booleans show as check boxes), and it can size the columns of
 * a table that shows it to their contents.
 */
public class DisplayTableModel extends DefaultTableModel
{
	/** Space added around the widest cell of a column, in pixels. */
	protected static final int COLUMN_MARGIN = 10;

	/**
	 * Cells of a display table are not edited.
	 */
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	/**
	 * Gets the class of the first value found in the column.
	 */
	public Class getColumnClass(int column)
	{
		// Only the first non-null value is looked at, so a column that mixes types reports the
		// first one's class.
		for(int row = 0; row < getRowCount(); row++)
		{
			Object value = getValueAt(row, column);
			if(value != null)
				return value.getClass();
		}

		// An empty or all-null column reports Object.
		return Object.class;
	}

	/**
	 * Sets the preferred width of each column of the table to the width of
	 * its header or of its widest cell, whichever is larger.  The table's
	 * columns are in the order of this model's columns.
	 *
	 * @param table	the table that shows this model
	 */
	public void updateColumnSizes(JTable table)
	{
		// Only the columns that both the table and the model have are sized.
		int columns = Math.min(table.getColumnModel().getColumnCount(), getColumnCount());

		for(int col = 0; col < columns; col++)
		{
			TableColumn column = table.getColumnModel().getColumn(col);

			TableCellRenderer headerRenderer = column.getHeaderRenderer();
			if(headerRenderer == null && table.getTableHeader() != null)
				headerRenderer = table.getTableHeader().getDefaultRenderer();

			int width = 0;
			if(headerRenderer != null)
			{
				// Row -1 asks the renderer for the header cell.
				Component header = headerRenderer.getTableCellRendererComponent(
					table, column.getHeaderValue(), false, false, -1, col);
				width = header.getPreferredSize().width;
			}

			// Every row is rendered once, so the cost grows with the row count.
			for(int row = 0; row < table.getRowCount(); row++)
			{
				Component cell = table.getCellRenderer(row, col).getTableCellRendererComponent(
					table, table.getValueAt(row, col), false, false, row, col);
				width = Math.max(width, cell.getPreferredSize().width);
			}

			// Example: a header 40 wide and a widest cell 55 wide give a preferred width of 65.
			column.setPreferredWidth(width + COLUMN_MARGIN);
		}
	}
}
