package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.client.DisplayTableModel;
import com.talrabex.insight.client.TableSorter;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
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

public class EntitiesTable extends JTable implements MouseListener, ActionListener,
                                                     PopupMenuListener {

  //**************************************************************************
  //* MEMBERS
  //**************************************************************************
  
  // Reference to the containing table view entities tab
  protected TableView tableView;
  protected TableView menuItem;
  
  
  //**************************************************************************
  //* DEBUG
  //**************************************************************************
  
  public static void debugOut(String message) {
    // Defaults to verbose level 2.
    debugOut(message, 2);
  }

  public static void debugOut(String message, int verboseLevel) {
    // Messages carry a "TableViewMainPanel: " prefix, not this class name.
    Debug.debugOut("TableViewMainPanel: " + message, verboseLevel);
  }

  //**************************************************************************
  //* PUBLIC CONSTRUCTORS
  //**************************************************************************
  
  /**
   * Constructor: EntitiesTable() Constructor used by manual construction
   *
   * @param tableModel  The table model to initialize the table with
   * @param tableView   The TableView that contains this instance
   */
  public EntitiesTable(TableModel tableModel, TableView tableView) {
    // The given model is wrapped in a TableSorter, so getModel() returns the sorter, not the model
    // passed in, and the casts to TableSorter elsewhere rely on this.
    super(new TableSorter(tableModel));
    this.tableView = tableView;

    // Update column widths by table type
    if (tableModel instanceof DisplayTableModel) {
      ((DisplayTableModel) tableModel).updateColumnSizes(this);
    }

    // Wire up the sorter to the table headers
    ((TableSorter)getModel()).addMouseListenerToHeaderInTable(this);

    // Set table properties
    setColumnSelectionAllowed(false);
    setRowSelectionAllowed(true);
    setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // With auto-resize off, this sizes the columns to fit once, at construction.
    sizeColumnsToFit(-1);
    addMouseListener(this);
  }

  //--------------------------------------------------------------------------
  public int[] getColumnWidths()
  {
	int[] colWidths = null;
	  
	TableColumnModel tcm = getColumnModel();
	
	// One entry per column in view order, so the array lines up with setColumnWidths on the same
	// column model.
	colWidths = new int[tcm.getColumnCount()];

	for(int i = 0; i < tcm.getColumnCount(); i++)
	{
		colWidths[i] = tcm.getColumn(i).getPreferredWidth();
	}
	  
	  
	return colWidths;
  }
  
  //--------------------------------------------------------------------------
  public void setColumnWidths(int[] colWidths)
  {
	// A null array means nothing was saved, so the current widths stay.
	if(colWidths == null) 
	{
		return;
	}
	  
	TableColumnModel tcm = getColumnModel();
	  
	// A saved width array only applies when the column count is unchanged; after columns are added
	// or removed the widths are left as the table made them.
	if(colWidths.length != tcm.getColumnCount())
	{
		return;
	}
	
	for(int i = 0; i < colWidths.length; i++)
	{
		tcm.getColumn(i).setPreferredWidth(colWidths[i]);
	}
  }
  
  //--------------------------------------------------------------------------
  public void tableChanged(TableModelEvent e)
  {
	// Keep the column widths across model changes
	int[] colWidths = getColumnWidths();
    // JTable may rebuild its columns on a structure change, which resets preferred widths; saving
    // them first and restoring them after keeps widths the user set.
    super.tableChanged(e);
    setColumnWidths(colWidths);
  }

  //**************************************************************************
  //* MOUSE LISTENER
  //**************************************************************************

  //---------------------------------------------------------------------------
  /**
   * Method: mouseEntered() Is implemented to satisfy the MouseListener
   * interface
   */
  public void mouseEntered(MouseEvent mevt) {}

  //---------------------------------------------------------------------------
  /**
   * Method: mouseExited() Is implemented to satisfy the MouseListener
   * interface
   */
  public void mouseExited(MouseEvent mevt) {}

  //---------------------------------------------------------------------------
  /**
   * Method: mousePressed() Handles a mouse pressed event by seeing if a pop-up
   * menu might need to be shown.
   */
  public void mousePressed(MouseEvent mevt) {
    maybeShowPopup(mevt);
  }

  //---------------------------------------------------------------------------
  /**
   * Method: mouseReleased() Is implemented to satisfy the MouseListener
   * interface
   */
  public void mouseReleased(MouseEvent mevt) {}

  //---------------------------------------------------------------------------
  /**
   * Method: mouseClicked() Is implemented to satisfy the MouseListener
   * interface
   */
  public void mouseClicked(MouseEvent mevt) {}

  //**************************************************************************
  //* PRIVATE METHODS
  //**************************************************************************

  //---------------------------------------------------------------------------
  /**
   * Method: maybeShowPopup() Determines if we need to show a pop-up menu.
   *
   * @param mevt  The MouseEvent to check
   */
  private void maybeShowPopup(MouseEvent mevt) {
    // If this is the right click
    if((mevt.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
      Object comp = mevt.getComponent();

      if(comp instanceof JTable) {

        // Get the table under the right click
        JTable table = (JTable)comp;
        // rowAtPoint gives -1 when the click lands below the last row, and such clicks show no
        // menu.
        int row = table.rowAtPoint(new Point(mevt.getX(), mevt.getY()));

        // Only care about row clicks
        if(row != -1){

          // Set the row to the one under the click if we are dealing with single
          // selection
          if (!(mevt.isControlDown() || mevt.isShiftDown())) {
            // A plain right click first selects the row under the pointer; with Ctrl or Shift
            // held, the existing multiple selection is kept.
            table.setRowSelectionInterval(row, row);
          }

          // Get the context menu for the current selection
          JPopupMenu contextMenu = getContextMenu(tableView.getCurrentThumbnail().getThumbnailFiles());
          
         
          // If there are menu items to show
          if ( contextMenu != null ) {
            // Show the menu
            contextMenu.show(mevt.getComponent(),
                             mevt.getX(),
                             mevt.getY());
          }
        }
      }
    }
  }

  //**************************************************************************
  //* ACTION LISTENER
  //**************************************************************************

  //---------------------------------------------------------------------------
  /**
   * Method: actionPerformed() Handles an action by performing the requested
   * action
   *
   * @param aevt  The action event to process
   */
  public void actionPerformed(ActionEvent aevt) {
    String cmd = aevt.getActionCommand();
    debugOut("ACTION " +cmd);
    if (cmd.startsWith("command-context-menu-playback-")) {
      try {
        // The suffix is the list position set by getContextMenu; a non-numeric suffix throws and
        // is swallowed below, so a malformed command does nothing.
        int requestedThumbIdx = Integer.parseInt(cmd.substring("command-context-menu-playback-".length()));
        // The thumbnail list is read again at click time, so an index that was valid when the menu
        // was built is checked against the current list before use.
        if (requestedThumbIdx >= 0 && requestedThumbIdx < tableView.getCurrentThumbnail().getThumbnailFiles().size()) {
          tableView.bringIntoMedeWorkspace(requestedThumbIdx);
        }
      }
      catch (Exception e) {
        // Squeltch any exceptions and ignore this event
      }
    }
  }

  //**************************************************************************
  //* POP UP MENU LISTENER
  //**************************************************************************

  //---------------------------------------------------------------------------
  /**
   * Method: popupMenuWillBecomeVisible() Is implemented to satisfy the
   * PopupMenuListener interface
   */
  public void popupMenuWillBecomeVisible(PopupMenuEvent pmevt) { }

  //---------------------------------------------------------------------------
  /**
   * Method: popupMenuWillBecomeInvisible() Is implemented to satisfy the
   * PopupMenuListener interface
   */
  public void popupMenuWillBecomeInvisible(PopupMenuEvent pmevt) { }

  //---------------------------------------------------------------------------
  /**
   * Method: popupMenuCanceled() Is implemented to satisfy the
   * PopupMenuListener interface
   */
  public void popupMenuCanceled(PopupMenuEvent pmevt) { }

  
  
  //**************************************************************************
  //* PROTECTED METHODS
  //**************************************************************************

  //---------------------------------------------------------------------------
  /**
   * Method: getContextMenu() Builds a context menu with one playback item per
   * thumbnail file
   *
   * @param thumbFiles  The thumbnail files to offer for playback
   * @return  The menu, or null if there are no thumbnail files
   */
  protected JPopupMenu getContextMenu(Vector thumbFiles) {
    // If there are right clickable items
    if ((thumbFiles == null) || (thumbFiles.size() == 0)) {
      // No thumbnail files means no menu, and the caller then shows nothing.
      return null;
    }

    JPopupMenu contextMenu = new JPopupMenu();

    contextMenu.addPopupMenuListener(this);

    if( thumbFiles.size() > 0 ) {
      contextMenu.addSeparator();
      for (int i = 0; i < thumbFiles.size(); i++) {
        // Each element is cast to ImageFile, so a list holding other types throws
        // ClassCastException here.
        ImageFile iFile = (ImageFile) thumbFiles.get(i);
        JMenuItem menuItem = 
          createThumbnailMenuItem(
              MedeResources.get(MedeResources.THUMBNAIL_PLAY_MEDIA, 
                  new String[] {ImageFile.getMediaTypeToString(iFile.mediaType), iFile.imageID + ""}),
                               "command-context-menu-playback-" + i, this);
        // The item also reports mouse presses to this table, so maybeShowPopup runs for presses on
        // menu items as well.
        menuItem.addMouseListener(this);
        contextMenu.add(menuItem);
      }
    }

    return contextMenu;

  } // End getContextMenu()

  //---------------------------------------------------------------------------
  /**
   * Method: createThumbnailMenuItem() Creates a new menu item
   *
   * @param label    The button label to use
   * @param cmdStr   The command string the button uses
   * @param alisten  The ActionListener to listen to the button
   * @return         The created menu item
   */
  public JMenuItem createThumbnailMenuItem(String label, String cmdStr, ActionListener alisten) {
    // Create the button
    JMenuItem mItem = new JMenuItem(label);

    // Set it's command string
    mItem.setActionCommand(cmdStr);

    // Add it's action listener
    mItem.addActionListener(alisten);

    return mItem;
  }

  //---------------------------------------------------------------------------
  /**
   * Method: setDisableSort() Sets whether or not sorting the tables is disabled.
   *
   * @param sort  True to disable sorting, false to enable sorting.
   */
  public void setDisableSort(boolean sort) {
    ((TableSorter)getModel()).setDisableReallocate(sort);
  }

} // End class EntitiesTable
