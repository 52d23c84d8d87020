package com.talrabex.insight.admin;

import com.talrabex.insight.client.DisplayTableModel;
import com.talrabex.insight.client.TableSorter;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * An extension of JTable that shows popup menus and passes actions on the selected
 * data objects to its NodeDisplayParent.
 *
 */

public class ControlPanelTable extends JTable implements MouseListener, ActionListener
{


	//////////////////////////////////////////////////////////////////////////////////////////
	// Data Fields
	//

	protected NodeDisplayParent nodeDisplayParent = null;

	

	//////////////////////////////////////////////////////////////////////////////////////////
	// Constructors
	//


	/**
	 * Constructs a new instance of this specified object. 
	 *
	 * @param model is the TableModel used to initialize this table
	 * @param nodeDisplayParent is the parent that handles popup menus and actions
	 */
	public ControlPanelTable(TableModel model, NodeDisplayParent nodeDisplayParent)
	{
		// The table always shows a TableSorter wrapped around the given model. getModel()
		// therefore returns the sorter, and cell reads go through the sorted view.
		super(new TableSorter(model));
		
		// Column sizes are taken from the raw model, because only a DisplayTableModel knows its
		// preferred widths.
		if (model instanceof DisplayTableModel)
		{
			((DisplayTableModel)model).updateColumnSizes(this);
		} 
		
		this.nodeDisplayParent = nodeDisplayParent;
		((TableSorter)getModel()).addMouseListenerToHeaderInTable(this, true);

		setColumnSelectionAllowed(false);
		setRowSelectionAllowed(true);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// With auto-resize off, the preferred widths stay as they are and the table scrolls
		// horizontally instead of squeezing its columns.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		sizeColumnsToFit(-1);

		addMouseListener(this);
	}


	/**
	 * Returns an int array containing the current column widths.
	 *
	 * @return the current column withs.
	 */
	public int[] getColumnWidths()
	{																	
		TableColumn column = null;  
		TableColumnModel columns = getColumnModel(); 
		int[] widths = new int[columns.getColumnCount()];

		for (int i = 0; i < columns.getColumnCount(); i++)
		{
			column = columns.getColumn(i);
			widths[i] = column.getPreferredWidth();
		}

		return widths;
	}


	/**
	 * Sets the column widths, if the specified array length matches
	 * the current number of columns.
	 *
	 * @param widths the column width to set.
	 */
	public void setColumnWidths(int[] widths)
	{
		TableColumn column = null;
		TableColumnModel columns = getColumnModel(); 
				
		// A null array or a length mismatch, such as after the column set has changed, is silently
		// ignored so that widths never go to the wrong columns.
		if ((widths != null) && (widths.length == columns.getColumnCount()))
		{
			for (int i = 0; i < widths.length; i++)
			{
				column = columns.getColumn(i);			
				column.setPreferredWidth(widths[i]);
			}
		}
	}


	/**
	 * Assures original table header column width is maintained when table model is changed.
	 */
	public void tableChanged(TableModelEvent e)
	{    
		// JTable rebuilds its columns on a structure change and loses their widths. The widths are
		// saved before and reapplied after, and this only works if the column count stays the
		// same.
		int[] columnWidths = getColumnWidths();
		super.tableChanged(e);
		setColumnWidths(columnWidths);
	}


	/////////////////////////////////////////////////////////////////////////////
	// MouseListener methods
	//
	public void mouseEntered(MouseEvent evt) {}
	public void mouseExited(MouseEvent evt) {}

	public void mousePressed(MouseEvent evt) 
	{ 
		maybeShowPopup(evt);
	}
	public void mouseReleased(MouseEvent evt)
	{
	}

	public void mouseClicked(MouseEvent evt) 
	{ 	
		boolean found = false;

		if (evt.getClickCount() == 2 && getSelectedRow() != -1)
		{
			for (int i = 0; i < getColumnCount(); i++)
			{
				// The first EditableDataObject in the row is taken as that row's item. If no cell
				// holds one, the parent's action without an argument runs instead.
				if (getValueAt(getSelectedRow(), i) instanceof EditableDataObject)
				{
 					nodeDisplayParent.defaultItemAction(getValueAt(getSelectedRow(), i));
					found = true;
					break;
				}
			}
			if (!found) 
			{
				nodeDisplayParent.defaultItemAction();
			}
			return;
		} 
	}

	// If the right mouse button is pressed on a row, pop up a popup menu.
	private void maybeShowPopup(MouseEvent evt)
	{
		JPopupMenu popup = null;
		
		// Only right-button presses open the popup, and the check runs on press, not on release.
		if ((evt.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
		{
			int row = -1;
			Component comp = evt.getComponent();
			if (comp instanceof JTable)
			{
				JTable table = (JTable)comp;
				Point clickPoint = new Point(evt.getX(), evt.getY());
				row = table.rowAtPoint(clickPoint);
				if (row != -1)
				{
					// Unless the selection is being extended, select the clicked row.
					if (!(evt.isControlDown() || evt.isShiftDown()))
					{
						table.setRowSelectionInterval(row, row);
					}
				}
				else
				{
					// A click below the last row shows no menu.
					return;
				}
				// The selected row count lets the parent change or withhold the menu for single or
				// multiple selections. A null result shows nothing.
				popup = nodeDisplayParent.getDisplayPopupMenu(this, getSelectedRowCount());
				if (popup != null)
				{
					popup.show(evt.getComponent(), evt.getX(), evt.getY());
				}
			}
		}
	}


	/**
	 * Implements the ActionListener's actionPerformed method.
	 *
	 * @param evt is the ActionEvent
	 */
	public void actionPerformed(ActionEvent evt)
	{
		// Each selected row contributes at most one object, its first EditableDataObject cell;
		// rows without one are left out, so the vector can be shorter than the selection.
		int[] selRows = getSelectedRows();
		Vector selObjects = new Vector();

		for (int r = 0; r < selRows.length; r++)
		{
			for (int c = 0; c < getColumnCount(); c++)
			{
				if (getValueAt(selRows[r], c) instanceof EditableDataObject)
				{
					selObjects.addElement(getValueAt(selRows[r], c));
					break;
				}
			}
		}	
		
		nodeDisplayParent.actionPerformed(evt.getActionCommand(), selObjects);
	}

}
