package com.talrabex.insight.client;

import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 *	A table model wrapper that presents the rows of the underlying model sorted by
 *	one column, in ascending or descending order. Null values sort before all others.
 */
public class TableSorter extends TableMap
{
	
	/**
	 * Maps each view row to a model row; getValueAt and setValueAt index it directly, so it must
	 * hold exactly one entry per model row.
	 */
	int							indexes[];
	Vector						sortingColumns = new Vector();
	boolean						ascending = true;
	int							compares;

	/**
	 *	  Prevents reallocateIndexes() from doing anything
	 		(see setDisableReallocate()).
	 */
	boolean disableReallocate = false;


	/**
	 * Leaves model unset, so setModel must be called before any row access or sort.
	 */
	public TableSorter() 
	{
		indexes = new int[0]; 	// For consistency.
	}

	
	public TableSorter(TableModel model) 
	{
		setModel(model);
	}

	
	public void setModel(TableModel model) 
	{
		super.setModel(model);
		reallocateIndexes();
	}
	
	
	/**
	 *	Function to compare two rows of the table by the given column, and return an
	 *	int detailing which should be considered larger.
	 */
	public int compareRowsByColumn(int row1, int row2, int column) 
	{
		Class type = model.getColumnClass(column);
		TableModel data = model;

		// Check for nulls.
		Object o1 = data.getValueAt(row1, column);
		Object o2 = data.getValueAt(row2, column);

		// If both values are null, return 0.
		if (o1 == null && o2 == null) {
			return 0;
		} else if (o1 == null) {
			return -1;
		} else if (o2 == null) {
			return 1;
		}
		
		// Only classes whose direct superclass is Number are compared numerically; a column
		// declared as Number itself falls through to the string comparison.
		if (type.getSuperclass() == numberClass) 
		{
			double n1 = ((Number)data.getValueAt(row1, column)).doubleValue();
			double n2 = ((Number)data.getValueAt(row2, column)).doubleValue();
			
			if (n1 < n2) return -1;
			else if (n1 > n2) return 1;
			else return 0;
		} 
		else if (type == dateClass) 
		{
			long d1 = ((Date)data.getValueAt(row1, column)).getTime();
			long d2 = ((Date)data.getValueAt(row2, column)).getTime();
			
			if (d1 < d2) return -1;
			else if (d1 > d2) return 1;
			else return 0;
		} 
		else if (type == booleanClass) 
		{
			boolean b1 = ((Boolean)data.getValueAt(row1, column)).booleanValue();
			boolean b2 = ((Boolean)data.getValueAt(row2, column)).booleanValue();
			
			if (b1 == b2) return 0;
			else if (b1) return 1;
			else return -1;
		} 
		else 
		{
			// Other types are compared by toString() ignoring case, so "b" and "B" tie and the
			// next sorting column decides.
			String s1 = data.getValueAt(row1, column).toString();
			String s2 = data.getValueAt(row2, column).toString();
			
			int result = s1.compareToIgnoreCase(s2);
			
			if (result < 0) return -1;
			else if (result > 0) return 1;
			else return 0;
		}
	}
	

	public int compare(int row1, int row2) 
	{
		compares++;
		
		// Columns are tried in list order; the first non-zero result decides, and ties on every
		// column return 0.
		for(int level = 0; level < sortingColumns.size(); level++) 
		{
			Integer column = (Integer)sortingColumns.elementAt(level);
			
			int result = compareRowsByColumn(row1, row2, column.intValue());
			
			if (result != 0) 
			{
				// Direction is applied once here, so nulls move to the end in a descending sort.
				return ascending ? result : -result;
			}
		}
		
		return 0;
	}
	

	public void reallocateIndexes() 
	{
		// With reallocation disabled, indexes keeps its old length after a model change and
		// checkModel reports a mismatch.
		if (!disableReallocate) 
		{
			int rowCount = model.getRowCount();
	
			// Set up a new array of indexes with the right number of elements
			// for the new data model.
			indexes = new int[rowCount];
	
			// Initialise with the identity mapping.
			for(int row = 0; row < rowCount; row++) 
			{
				indexes[row] = row;
			}
		}
	}
	

	public void tableChanged(TableModelEvent e) 
	{
		reallocateIndexes();
		// Indexes are reset to identity before listeners are told, so a change in the model drops
		// any current sort order.
		super.tableChanged(e);
	}
	

	public void checkModel() 
	{
		if (indexes.length != model.getRowCount()) 
		{
			System.err.println("Sorter not informed of a change in model.");
		}
	}
	

	public void sort(Object sender) 
	{
		checkModel();
		
		compares = 0;
		
		// The clone is the source and indexes the destination; both start equal, which the
		// shuttling between them relies on.
		shuttlesort(indexes.clone(), indexes, 0, indexes.length);
	}
	
	
	public void n2sort() 
	{
		for(int i = 0; i < getRowCount(); i++) 
		{
			for(int j = i + 1; j < getRowCount(); j++) 
			{
				// Tests only for -1, so equal rows are never swapped.
				if (compare(indexes[i], indexes[j]) == -1) 
				{
					swap(i, j);
				}
			}
		}
	}

	// A merge sort that requires twice the space of an in-place
	// algorithm and makes NlgN assignments shuttling the values
	// between the two arrays. The number of compares varies between
	// N-1 and NlgN depending on the initial order. It is stable.
	public void shuttlesort(int from[], int to[], int low, int high) 
	{
		if (high - low < 2) 
		{
			return;
		}
		
		// For 3 elements, middle is low+1: one element on the left, two on the right.
		int middle = (low + high)/2;
		
		// Arrays are swapped on each level, so the halves end up sorted in from, ready to merge
		// into to.
		shuttlesort(to, from, low, middle);
		shuttlesort(to, from, middle, high);
		
		int p = low;
		int q = middle;
		
		/* This is an optional short-cut; at each recursive call, 
		   check to see if the elements in this subset are already 
		   ordered. If so, no further comparisons are needed; the 
		   sub-array can just be copied. The array must be copied rather
		   than assigned otherwise sister calls in the recursion might
		   get out of sinc. When the number of elements is three they 
		   are partitioned so that the first set, [low, mid), has one 
		   element and and the second, [mid, high), has two. We skip the 
		   optimisation when the number of elements is three or less as 
		   the first compare in the normal merge will produce the same 
		   sequence of steps. */
		   
		if (high - low >= 4 && compare(from[middle-1], from[middle]) <= 0) 
		{
			for (int i = low; i < high; i++) 
			{
				to[i] = from[i];
			}
			return;
		}

		// A normal merge. 

		for(int i = low; i < high; i++) 
		{
			// The left run wins ties, which keeps the sort stable.
			if (q >= high || (p < middle && compare(from[p], from[q]) <= 0)) 
			{
				to[i] = from[p++];
			}
			else 
			{
				to[i] = from[q++];
			}
		}
	}
	

	public void swap(int i, int j) 
	{
		int temp = indexes[i];
		indexes[i] = indexes[j];
		indexes[j] = temp;
	}
	

	// The mapping only affects the contents of the data rows.
	// Pass all requests to these rows through the mapping array: "indexes".

	public Object getValueAt(int aRow, int aColumn) 
	{
		checkModel();
		return model.getValueAt(indexes[aRow], aColumn);
	}
	
	
	public void setValueAt(Object aValue, int aRow, int aColumn) 
	{
		checkModel();
		model.setValueAt(aValue, indexes[aRow], aColumn);
	}

	
	public void sortByColumn(int column) 
	{
		sortByColumn(column, true);
	}	
	
	
	/**
	 *	Sorts the indexes by the columns and direction specified, and calls super.tableChanged
	 *	to update the table.
	 *
	 *	@param	column			The column to sort by.
	 *	@param	ascending		True for an ascending sort, false for a descending sort.
	 */
	public void sortByColumn(int column, boolean ascending) 
	{
		// Replaces the whole sort key list with this single column.
		this.ascending = ascending;
		
		sortingColumns.removeAllElements();
		sortingColumns.addElement(new Integer(column));
		
		sort(this);
		// Fires through the parent directly, skipping this class's tableChanged so the new order
		// is not reset to identity.
		super.tableChanged(new TableModelEvent(this));
	}
	
	// Add a mouse listener to the Table to trigger a table sort 
	// when a column heading is clicked in the JTable. 
	
	public void addMouseListenerToHeaderInTable(JTable table) 
	{
		addMouseListenerToHeaderInTable(table, false);
	}
	
	
	public void addMouseListenerToHeaderInTable(final JTable aTable, final boolean respectSortOrder) 
	{ 
		final TableSorter sorter = this; 
		final JTable tableView = aTable; 
		final boolean fRespectSortOrder = respectSortOrder;
		tableView.setColumnSelectionAllowed(false); 
		// Passes this instance twice, as the sorter and as its own reference.
		TableSorterClosure listMouseListener = new TableSorterClosure(this, tableView, fRespectSortOrder, sorter); 
		
		JTableHeader th = tableView.getTableHeader(); 
		th.addMouseListener(listMouseListener); 
	}
	
	/**
	 * For giving the derived sorter a chance to disable reallocation of its indices.
	 */
	public void setDisableReallocate(boolean disableReallocate) {
		this.disableReallocate = disableReallocate;
	}
	
	static {
		// This block runs before the field declarations below, which are not initialised and so
		// keep these values.
		numberClass = classForName("java.lang.Number");
		dateClass = classForName("java.util.Date");
		booleanClass = classForName("java.lang.Boolean");
	}
	static Class numberClass;
	static Class dateClass;
	static Class booleanClass;
	
	static Class classForName(String s) 
	{
		try 
		{
			return Class.forName(s);
		} 
		catch (ClassNotFoundException e) 
		{
			// A missing core class is turned into an unchecked error, so static initialisation
			// fails instead of leaving null classes.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
