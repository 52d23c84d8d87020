package com.talrabex.insight.client;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * Listens to clicks on the header of a table shown through a TableSorter
 * and sorts the table by the clicked column: ascending, or descending when
 * shift is held down.  When the sort order is respected, a click on the
 * column the table is already sorted by reverses the order.
 */
class TableSorterClosure extends MouseAdapter
{
	final TableSorter tableSorter;
	final JTable tableView;
	final boolean respectSortOrder;
	final TableSorter sorter;

	TableSorterClosure(TableSorter tableSorter, JTable tableView, boolean respectSortOrder, TableSorter sorter)
	{
		this.tableSorter = tableSorter;
		this.tableView = tableView;
		this.respectSortOrder = respectSortOrder;
		this.sorter = sorter;
	}

	public void mouseClicked(MouseEvent e)
	{
		TableColumnModel columnModel = tableView.getColumnModel();
		int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		// Converted to the model index, so sorting follows the right column after columns are
		// dragged.
		int column = tableView.convertColumnIndexToModel(viewColumn);

		// Only single clicks count; -1 means the click was off the columns.
		if(e.getClickCount() == 1 && column != -1)
		{
			boolean ascending = (e.getModifiers() & InputEvent.SHIFT_MASK) == 0;

			// The order is reversed only when the table is sorted by this one column alone, and
			// shift is then ignored.
			if(respectSortOrder && sorter.sortingColumns.size() == 1
				&& ((Integer)sorter.sortingColumns.elementAt(0)).intValue() == column)
				ascending = !sorter.ascending;

			sorter.sortByColumn(column, ascending);
		}
	}
}
