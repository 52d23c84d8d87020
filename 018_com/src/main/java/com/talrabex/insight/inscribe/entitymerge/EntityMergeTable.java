package com.talrabex.insight.inscribe.entitymerge;

import com.talrabex.insight.client.DisplayTableModel;
import com.talrabex.insight.client.TableSorter;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Wraps the model in a TableSorter, so row indices seen by the view can differ from those in the
 * model.
 */
public class EntityMergeTable extends JTable implements MouseListener,
										ActionListener,
										PopupMenuListener
{
	protected EntityMergePanel tableView;

	protected EntityMergePanel menuItem;

	/**
	 * A short-cut method to output a debug message with a medium verbosity. This is
	 * a convenience method that prefixes the message and passes it to Debug.debugOut.
	 *
	 * @param s the message to output.
	 */

	public static void debugOut(String s)
	{
		debugOut(s,  Debug.MEDIUM);
	}

	/**
	 * A short-cut method to output a debug message at a given verbosity. This is
	 * a convenience method that prefixes the message and passes it to Debug.debugOut.
	 *
	 * @param s the message to output.
	 * @param verbosityLevel the verbosity level of the message.
	 */

	public static void debugOut(String s, int verbosityLevel)
	{
		Debug.debugOut("TableViewMainPanel: " + s, verbosityLevel);
	}

	public EntityMergeTable(TableModel dm, EntityMergePanel tv)
	{
		// getModel returns the sorter, not dm; the cast below depends on that.
		super(new TableSorter(dm));

		tableView = tv;

		if(dm instanceof DisplayTableModel)
		{
			((DisplayTableModel)dm).updateColumnSizes(this); // changes sizes of columns
		}

		((TableSorter)getModel()).addMouseListenerToHeaderInTable(this);

		setColumnSelectionAllowed(false);
		setRowSelectionAllowed(true);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// Columns keep their own widths and the table scrolls horizontally instead of shrinking
		// columns to fit.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		sizeColumnsToFit(-1);

		addMouseListener(this);
	}

	/**
	 * Returns the preferred widths of all the columns in the table.
	 *
	 * @return an array of integers, the widths of the table's columns.
	 */

	public int[] getColumnWidths()
	{
		int[] rv = null;
		TableColumnModel tcm;

		tcm = getColumnModel();

		rv = new int[tcm.getColumnCount()];

		for(int i = 0; i < tcm.getColumnCount(); i++)
		{
			rv[i] = tcm.getColumn(i).getPreferredWidth();
		}
		return rv;
	}

	/**
	 * Sets the preferred column widths of the table to a given set. Nothing is
	 * changed unless the array has one width per column.
	 *
	 * @param widths an array of integers, the width to make each corresponding column.
	 */

	public void setColumnWidths(int[] widths)
	{
		TableColumnModel tcm;

		if(widths != null)
		{
			tcm = getColumnModel();

			if(widths.length == tcm.getColumnCount())
			{
				for(int i = 0; i < widths.length; i++)
				{
					tcm.getColumn(i).setPreferredWidth(widths[i]);
				}
			}
		}
	}

	/**
	 * Tells the table that the model has changed, keeps the current
	 * widths of all columns.
	 *
	 * @param e the table event
	 */

	public void tableChanged(TableModelEvent e)
	{
		int[] colSizes;

		colSizes = getColumnWidths();      // get the current widths
		// Restores the widths afterwards, because a model change can reset the column widths.
		super.tableChanged(e);             // tell the table...
		setColumnWidths(colSizes);         // put back the current widths...
	}

	/**  Not implemented
	 */

	public void mouseEntered(MouseEvent event) { }

	/**  Not implemented
	 */

	public void mouseExited(MouseEvent event) {  }

	public void mousePressed(MouseEvent event)
	{
		maybeShowPopup(event);
	}

	/**  Not implemented
	 */

	public void mouseReleased(MouseEvent event)
	{

	}

	/**  Not implemented
	 */

	public void mouseClicked(MouseEvent event)
	{

	}

	/**
	 * Not implemented, does nothing when called.
	 *
	 * @param event the mouse event.
	 */

	private void maybeShowPopup(MouseEvent event)
	{
	}

	/**
	 * Not implemented, does nothing when called.
	 *
	 * @param event the menu event.
	 */

	public void actionPerformed(ActionEvent event)
	{
	}

	/**
	 * Not implemented, does nothing when called.
	 *
	 * @param event the popup menu event.
	 */

	public void popupMenuWillBecomeVisible(PopupMenuEvent event)
	{
	}

	/**
	 * Not implemented, does nothing when called.
	 *
	 * @param event the popup menu event.
	 */

	public void popupMenuWillBecomeInvisible(PopupMenuEvent event)
	{
	}

	/**
	 * Not implemented, does nothing when called.
	 *
	 * @param event the popup menu event.
	 */

	public void popupMenuCanceled(PopupMenuEvent event)
	{
	}

	/**
	 * Not implemented; no context menu is provided.
	 *
	 */

	protected JPopupMenu getContextMenu(Vector selectedData)
	{
		return null;
	}

	/**
	 * Creates a menu item with the given text and command.
	 */

	public JMenuItem createThumbnailMenuItem(String text, String command, ActionListener listener)
	{
		JMenuItem menuItem;

		menuItem = new JMenuItem(text);
		menuItem.setActionCommand(command);
		menuItem.addActionListener(listener);
		return menuItem;
	}

	public void setDisableSort(boolean disable)
	{
     ((TableSorter)getModel()).setDisableReallocate(disable);
	}

}
