/*
 * A control panel node that shows its data as a table when the user may read it. Each
 * getDisplayComponent call builds a fresh DisplayTableModel and lets the subclass fill it in
 * updateInformationDisplay. It wraps the model in a new ControlPanelTable with this node as its
 * NodeDisplayParent, and keeps that table so the next one reuses its column widths. Without read
 * permission a text label is returned instead.
 */
package com.talrabex.insight.admin;

import com.talrabex.insight.client.DisplayTableModel;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public abstract class TableDisplayControlPanelNode
    extends ControlPanelNode	implements NodeDisplayParent
{

  protected DisplayTableModel tableModel = null;

  protected Object[] columnNames = null;

  //-- Last table shown; its column widths carry over to the next one.
  protected ControlPanelTable oldTable = null;

  public TableDisplayControlPanelNode(InsightAdministrator mg, String name,
                                      boolean append)
  {
    super(mg, name, append);
  }


  //#######################################################################
  //####################### TABLE MODEL GENERATION ########################
  //#######################################################################

  protected void createInformationModel()
  {
    // A new model is built on each call, so rows from the previous display are not carried over.
    tableModel = new DisplayTableModel();

    updateInformationDisplay();
  }


  public abstract void updateInformationDisplay();


  public abstract boolean hasReadPermission();


  //#######################################################################
  //############################# GET METHOD ##############################
  //#######################################################################

  public final JComponent getDisplayComponent()
  {
    if (hasReadPermission())
    {
      //-- POPULATE THE TABLE
      //---------------------
      int[] lastWidths = null;

      createInformationModel();

      if (oldTable != null)
      {
        // On the first call no earlier table exists, so null widths are passed on.
        lastWidths = oldTable.getColumnWidths();
      } //-- if (oldTable != null){...}

      oldTable = new ControlPanelTable(tableModel, this);
      oldTable.setColumnWidths(lastWidths);

      return oldTable;
    }
    else
    {
      return new JLabel("You do not have permission to view this information.");
    } //-- if (hasReadPermission())else...
  }


  public abstract JPopupMenu getDisplayPopupMenu(ActionListener listener,
                                                 int tableSelectionType);


  public abstract void actionPerformed(String actionName, Vector items);


  public abstract void defaultItemAction(Object item);


  /**
   * This is an empty default for the no-item case; subclasses may override it.
   */
  public void defaultItemAction()
  {
  }
}
