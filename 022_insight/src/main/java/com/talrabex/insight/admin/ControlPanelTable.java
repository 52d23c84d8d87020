/*
 * Table used in node display panes: it wraps the given model in a TableSorter and keeps column
 * widths across model changes. Double clicks, right-click menus and menu actions are handed to its
 * NodeDisplayParent. In each of these a selected row is represented by its first cell, left to
 * right, that holds an EditableDataObject; rows with no such cell are passed over.
 */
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

public class ControlPanelTable extends JTable implements MouseListener, ActionListener
{
    protected NodeDisplayParent nodeDisplayParent = null;


    public ControlPanelTable(TableModel objectTableModel, NodeDisplayParent nodeDisplayParent)
    {

        // After this call getModel returns the sorter, not the model passed in; the cast below
        // depends on that.
        super(new TableSorter(objectTableModel));

        // Only a DisplayTableModel gets to set its own column sizes; other models keep the
        // defaults.
        if (objectTableModel instanceof DisplayTableModel) {
            ((DisplayTableModel)objectTableModel).updateColumnSizes(this);
        }

        this.nodeDisplayParent = nodeDisplayParent;
        ((TableSorter)getModel()).addMouseListenerToHeaderInTable(this, true);

        setColumnSelectionAllowed(false);
        setRowSelectionAllowed(true);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // With auto-resize off, columns keep their preferred widths and a wide table scrolls
        // sideways instead of being squeezed.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        sizeColumnsToFit(-1);
        addMouseListener(this);
    }


    public int[] getColumnWidths()
    {
        TableColumn         column = null;
        TableColumnModel    columnModel = getColumnModel();
        int[]               columnWidths = new int[columnModel.getColumnCount()];

        for (int index=0; index< columnModel.getColumnCount(); index++) {
            columnWidths[index] = columnModel.getColumn(index).getPreferredWidth();
        }

        return columnWidths;
    }


    public void setColumnWidths(int[] columnWidths)
    {
        TableColumnModel    columnModel = getColumnModel();

        // Widths are applied only when the counts agree; for example, three saved widths against a
        // model that now has four columns leave every column unchanged.
        if ((columnWidths != null) &&
            (columnWidths.length == columnModel.getColumnCount())) {

            for (int index=0; index< columnWidths.length; index++) {

                columnModel.getColumn(index).setPreferredWidth( columnWidths[index] );
            }
        }
    }


    /**
     * Keeps the column widths across table model changes.
     */
    public void tableChanged(TableModelEvent e)
    {
        // Widths are read before super.tableChanged, which can rebuild the columns at default
        // widths, and written back afterwards.
        int[]   columnWidths = getColumnWidths();

        super.tableChanged(e);

        setColumnWidths(columnWidths);
    }

    //Methods from MouseListener
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mousePressed(MouseEvent e)
    {
        maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e) {}
    public void mouseClicked(MouseEvent e)
    {
        // getSelectedRow gives the lowest selected row, so with several rows selected only that
        // one is acted on.
        if (e.getClickCount() == 2 && getSelectedRow() != -1) {

            for (int column = 0; column < getColumnCount(); column++) {

                // A double click with no row selected is ignored above.
                if (getValueAt(getSelectedRow(), column) instanceof EditableDataObject) {
                    nodeDisplayParent.defaultItemAction(getValueAt(getSelectedRow(),column));
                    break;
                }
            }
        }
    }


    /* Methods for this class */
    private void maybeShowPopup(MouseEvent e)
    {

        int                         currentRow = -1;
        JPopupMenu                  popup = null;
        Component                   component = null;

        // Only presses with the right button open a menu.
        if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
            component = e.getComponent();

            if (component instanceof JTable) {


                Point   point = new Point(e.getX(), e.getY());

                currentRow = ((JTable)component).rowAtPoint(point);

                if (currentRow != -1) {

                    // A plain right click replaces the selection with the row under the pointer;
                    // with Ctrl or Shift held the existing selection is kept as it is, even if
                    // that row is outside it.
                    if (!e.isControlDown() && !e.isShiftDown()) {
                        ((JTable)component).setRowSelectionInterval(currentRow, currentRow);
                    }

                    // The parent receives this table and the number of selected rows, and may
                    // return null for no menu.
                    popup = nodeDisplayParent.getDisplayPopupMenu(this, getSelectedRowCount());

                    if (popup != null) {
                        popup.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            }
        }
    }


    //Methods from ActionListener
    public void actionPerformed(ActionEvent e)
    {
        int[]               selectedRows = getSelectedRows();
        int                 currentIndex = 0;
        Vector              selectedValues = new Vector();

        // For each selected row only the first EditableDataObject is collected, so the vector
        // holds at most one value per row and may be empty.
        for (int loop = 0; loop < selectedRows.length; loop++) {
            for (int column = 0; column < getColumnCount(); column++) {
                if (getValueAt(selectedRows[loop], column) instanceof EditableDataObject) {
                    selectedValues.addElement(getValueAt(selectedRows[loop], column));
                    break;
                }
            }
        }

        nodeDisplayParent.actionPerformed(e.getActionCommand(), selectedValues);
    }
}
