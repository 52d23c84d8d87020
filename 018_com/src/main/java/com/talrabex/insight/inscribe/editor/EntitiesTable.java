package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.client.DisplayTableModel;
import com.talrabex.insight.client.TableSorter;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;

import java.awt.Component;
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

/**
 * <p>EntitiesTable Class -- Entity data JTable
 */
public class EntitiesTable
	extends JTable
	implements MouseListener, ActionListener, PopupMenuListener

{

	/**
	 * Custom debug output method.
	 *
	 * @param message  the message to display.
	 */
	public static void debugOut(String message) {
		debugOut(message, Debug.MEDIUM);
	}


	/**
	 * Custom debug output method.
	 *
	 * @param message  the message to display.
	 * @param debugFlag  The level at which to display this message.
	 */
	public static void debugOut(String message, int debugFlag) {
		Debug.debugOut("TableViewMainPanel: " +
					   message, debugFlag);
	}


	/** The TableView this table is displayed on. */
	protected TableView tableView;

    protected TableView menuItem;

	/**
	 * Constructor.
	 *
	 * @param  tableModel        The TableModel for the table.
	 * @param  tableView         The TableView this table is being displayed on.
	 */
	public EntitiesTable(TableModel tableModel,
							 TableView tableView)
    {
		// The given model is wrapped in a TableSorter, so getModel() always returns the sorter,
		// not tableModel; the casts to TableSorter below rely on this.
		super(new TableSorter(tableModel));
        this.tableView = tableView;

		// Column sizing is asked of the unwrapped model, since only a DisplayTableModel knows its
		// sizes.
		if (tableModel instanceof DisplayTableModel) {
			((DisplayTableModel)tableModel).updateColumnSizes(this);
		}

		((TableSorter)getModel()).addMouseListenerToHeaderInTable(this);

		setColumnSelectionAllowed(false);
		setRowSelectionAllowed(true);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // With auto-resize off, each column keeps its preferred width and the table may scroll
        // horizontally instead of squeezing columns.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        sizeColumnsToFit(-1);

		addMouseListener(this);
	}


	/**
	 * Method that returns the column widths in use by the specified table.
	 *
	 * @return  The preferred widths of the columns of the table.
	 */
	public int[] getColumnWidths() {
		int returnWidths[] = null;

		TableColumnModel columnModel = getColumnModel();

		returnWidths = new int[columnModel.getColumnCount()];

		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			returnWidths[i] = columnModel.getColumn(i).getPreferredWidth();
		}

		return returnWidths;
	}


	/**
	 * Method that sets the column widths in use by this table.
	 *
	 * @param  setWidths  The widths used to set the preferred widths of the
	 *        columns of this table.
	 */
	public void setColumnWidths(int setWidths[]) {
		if (setWidths != null) {
			TableColumnModel columnModel = getColumnModel();

			// Widths are applied only when the array matches the current column count, so a saved
			// width set from a different column layout is ignored rather than misassigned.
			if (setWidths.length == columnModel.getColumnCount()) {
				for (int i = 0; i < setWidths.length; i++) {
					columnModel.getColumn(i).setPreferredWidth(setWidths[i]);
				}
			}
		}
	}


	/**
	 * This fires the tableChanged event.
	 *
	 * @param  tme  The TableModelEvent containing information about what has
	 *        changed the table.
	 */
	public void tableChanged(TableModelEvent tme) {
		// Column widths are read before the superclass handles the event and written back after,
		// because a model change can rebuild the column model and drop user-set widths. They are
		// only restored when the column count is unchanged.
		int columnWidths[] = getColumnWidths();

		super.tableChanged(tme);

		setColumnWidths(columnWidths);
	}


	public void mouseEntered(MouseEvent e) {
	}


	public void mouseExited(MouseEvent e) {
	}


	public void mousePressed(MouseEvent e) {
		maybeShowPopup(e);
	}


	public void mouseReleased(MouseEvent e) {
		// Nothing to do here.
	}


	public void mouseClicked(MouseEvent e) {
		// Nothing to do here.
	}


	/**
	 * Method that shows the popup menu if the mouse event is over a row
	 * of the table.
	 *
	 * @param  me  The MouseEvent that triggered the popup.
	 */
	private void maybeShowPopup(MouseEvent me) {
		// Only a press carrying the third mouse button opens the menu; other presses fall through
		// with no action.
		if ((me.getModifiers() & InputEvent.BUTTON3_MASK) ==
				InputEvent.BUTTON3_MASK) {
			Component comp = me.getComponent();

			if (comp instanceof JTable) {
				JTable table = (JTable)comp;

				Point clickPoint = new Point(me.getX(), me.getY());

				int thumbnailIndex = table.rowAtPoint(clickPoint);

				// rowAtPoint returns -1 below the last row, so clicks on empty table space show no
				// menu.
				if (thumbnailIndex != -1) {
					// A plain right-click selects just the clicked row; with Control or Shift held
					// the existing selection is kept so the menu acts on it.
					if ((!me.isControlDown()) && (!me.isShiftDown())) {
						table.setRowSelectionInterval(thumbnailIndex,
													  thumbnailIndex);
					}

					// The menu is built from the table view's current thumbnail, not from the row
					// under the mouse.
					JPopupMenu contextPopupMenu =
						getContextMenu(tableView.getCurrentThumbnail().getThumbnailFiles());

					// getContextMenu returns null for an absent or empty file list, in which case
					// nothing is shown.
					if (contextPopupMenu != null) {
						contextPopupMenu.show(me.getComponent(),
										  me.getX(), me.getY());
					}
				}
			}
		}
	}


	/**
	 * The actionPerformed() method in an ActionListener.  Activated when
	 * context menu items are selected.
	 *
	 * @param  ae  The associated ActionEvent.
	 */
	public void actionPerformed(ActionEvent ae) {
		String actionCommand = ae.getActionCommand();

		debugOut("ACTION " + actionCommand);

		// Commands carry the media index as a suffix, as built in getContextMenu; for example
		// "command-context-menu-playback-2" selects file 2.
		if (actionCommand.startsWith("command-context-menu-playback-")) {
			try {
				int mediaIndex = Integer.parseInt(actionCommand.substring("command-context-menu-playback-".length()));

				// The index is checked against the current file list because that list may have
				// changed since the menu was built.
				if ((mediaIndex >= 0) &&
						(mediaIndex < tableView.getCurrentThumbnail().getThumbnailFiles().size())) {
					tableView.bringIntoMedeWorkspace(mediaIndex);
				}
			}
			catch (Exception e) {
				// Nonfatal.
			}
		}
	}


	/**
	 * Public Interface method of PopupMenuListener Interface - not used.
	 *
	 * @param  pme  The PopupMenuEvent
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent pme) {
		// Nothing to do here.
	}


	/**
	 * Public Interface method of PopupMenuListener Interface - not used.
	 *
	 * @param  pme  The PopupMenuEvent
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent pme) {
		// Nothing to do here.
	}


	/**
	 * Public Interface method of PopupMenuListener Interface - not used.
	 *
	 * @param  pme  The PopupMenuEvent
	 */
	public void popupMenuCanceled(PopupMenuEvent pme) {
		// Nothing to do here.
	}

	/**
	 * Returns the context menu to display when the user right-clicks.
	 *
	 * @param  mediaFiles  The MediaFiles component list corresponding to this
	 *        thumbnail.
	 * @return The context menu, or null if there are no media files.
	 */
	protected JPopupMenu getContextMenu(Vector mediaFiles) {
		JPopupMenu returnMenu = null;

		if ((mediaFiles != null) && (mediaFiles.size() != 0)) {
			returnMenu = new JPopupMenu();

			returnMenu.addPopupMenuListener(this);

			if (mediaFiles.size() > 0) {
				returnMenu.addSeparator();

				// Item i gets the suffix i, matching its position in mediaFiles, which
				// actionPerformed parses back.
				for (int i = 0; i < mediaFiles.size(); i++) {
                    ImageFile thumbFile = (ImageFile)mediaFiles.get(i);

					JMenuItem menuItem = createThumbnailMenuItem(MedeResources.get(MedeResources.THUMBNAIL_PLAY_MEDIA,
																				   new String[] {ImageFile.getMediaTypeToString(thumbFile.mediaType),
																				   "" + thumbFile.imageID}),
															 "command-context-menu-playback-" + i,
															 this);

					menuItem.addMouseListener(this);

					returnMenu.add(menuItem);
				}
			}
		}

		return returnMenu;
	}


	/**
	 * Creates a new JMenuItem with the given label, and, when selected, the
	 * given action command posted to the given ActionListener.
	 *
	 * @param  label                The label for the new menu item.
	 * @param  addActionCommand     The action command to be posted by this menu
	 *        item.
	 * @param  addActionListener  The listener to post the action to.
	 * @return The newly created item.
	 */
	public JMenuItem createThumbnailMenuItem(String label,
												 String addActionCommand,
												 ActionListener addActionListener) {
		JMenuItem returnItem = new JMenuItem(label);

		returnItem.setActionCommand(addActionCommand);
		returnItem.addActionListener(addActionListener);

		return returnItem;
	}


	/**
	 * Method that allows this table's sorter's reallocate to be disabled.
	 *
	 * @param  flag  indication that we want to disable table re-allocation.
	 */
	public void setDisableSort(boolean flag) {
		((TableSorter)getModel()).setDisableReallocate(flag);
	}

}
