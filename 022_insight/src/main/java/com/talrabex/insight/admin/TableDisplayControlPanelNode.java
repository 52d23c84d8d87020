package com.talrabex.insight.admin;

import com.talrabex.insight.client.DisplayTableModel;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/**
 * A control panel node that shows its information as a table. Subclasses fill tableModel, and the
 * table is rebuilt each time it is displayed.
 */
public abstract class TableDisplayControlPanelNode extends ControlPanelNode implements NodeDisplayParent
{
    protected ControlPanelTable oldTable = null;

    protected DisplayTableModel tableModel = null;
    protected Object[] columnNames = null;


  /**
    * Constructs a new TableDisplayControlPanelNode.
    * @param admin InsightAdministrator for this Control Panel Node.
    * @param name name of this Control Panel Node
    * @param userCreatedNode indicates if this is a user created Node
    */
    public TableDisplayControlPanelNode(InsightAdministrator admin, String name, boolean userCreatedNode)
    {
        super(admin, name, userCreatedNode);
    }


  /**
    * Create the default DisplayTableModel
    */
    protected void createInformationModel()
    {
        // A fresh model is created on every display request. Subclasses repopulate it in
        // updateInformationDisplay, which must not rely on earlier model contents.
        tableModel = new DisplayTableModel();

        updateInformationDisplay();
    }


  /**
    * Update the information in this node's DisplayTableModel, whatever
    * this happens to be.
    */
    public abstract void updateInformationDisplay();


  /**
    * Indicates that we have read permission for this node.
    */
    public abstract boolean hasReadPermission();


  /**
    * Returns the display component for this node, keeping the column widths of the previous table.
    */
    public final JComponent getDisplayComponent()
    {
        // Without read permission, no model is built and the previous table, with its column
        // widths, is kept.
        if (hasReadPermission())
        {
            createInformationModel();

            // Column widths carry over from the previous table, so a user's resizing survives a
            // refresh. On the first call, null is passed to setColumnWidths.
            int[] colWidths = null;
            if (oldTable != null)
                colWidths = oldTable.getColumnWidths();

            oldTable = new ControlPanelTable(tableModel, this);
            oldTable.setColumnWidths(colWidths);

            return oldTable;
        }

        else
        {
            return new JLabel("You do not have permission to view this information.");
        }
    }


  /**
    * Returns a popup menu for this node, or null if it has none.
    * @param listener listener that is listening to the actions that happen on the popup menu
    * @param selectedRow the selected row
    * @return a popup menu for this node
    */
    public abstract JPopupMenu getDisplayPopupMenu(ActionListener listener, int selectedRow);


  /**
    * Performs the specified action on an item maintained by this component.  This can implement
    * whatever actions are necessary, but is usually called when the user selects an item from
    * the menus of this component's popup menu.
    * @param actionCommand the command to perform
    * @param selectedItems the items that the user had selected when the action was triggered (or null)
    */
    public abstract void actionPerformed(String actionCommand, Vector selectedItems);


  /**
    * Implements the default item action, that is, what actions to take when an object
    * is "double clicked."
    * @param selectedObject the object that was "double clicked"
    */
    public abstract void defaultItemAction(Object selectedObject);
}
