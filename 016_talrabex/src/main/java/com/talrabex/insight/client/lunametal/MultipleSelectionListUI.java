/*
 * A Swing list look-and-feel delegate that handles mouse and keyboard selection itself and checks
 * each multi-row selection with a pluggable SelectionValidate. Mouse presses and key actions
 * update the JList selection, then rebuild the shared selectedCollections vector of Integer row
 * indices and pass it to validateLocale. That method asks the validator which indices are
 * acceptable and clears the list selection when fewer come back. Painting also adds any selected
 * row missing from selectedCollections. setSelectionValidate must be called before any selection
 * reaches validateLocale with a non-empty collection.
 */
package com.talrabex.insight.client.lunametal;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicListUI;

public class MultipleSelectionListUI
        extends BasicListUI
        implements MouseInputListener {

    private int[] selectedInts;
    private SelectionValidate sv = null;
    /**
     * Integer row indices mirroring the rows this delegate has selected; it is the collection
     * handed to the validator and is rebuilt from the list after most selection changes.
     */
    public Vector selectedCollections = new Vector();
    /**
     * Last result returned by the validator; only its size is used, compared against the size of
     * selectedCollections.
     */
    private Vector validatedIndices = new Vector();
    /**
     * Selection types for the key actions: CHANGE_SELECTION selects just the new row,
     * EXTEND_SELECTION selects from the anchor to the new row, and any other value such as
     * CHANGE_LEAD moves only the lead.
     */
    private static final int CHANGE_LEAD = 0;
    private static final int CHANGE_SELECTION = 1;
    private static final int EXTEND_SELECTION = 2;

    /**
     * Swing's look-and-feel factory hook; each call returns a new delegate, so per-list state is
     * not shared between lists.
     */
    public static ComponentUI createUI (JComponent list) {
        return new MultipleSelectionListUI();
    }

    protected JList getList() {
        return list;
    }

    public void setSelectionValidate(SelectionValidate sv) {
        this.sv = sv;
    }

    /**
     * Draws one row and, as a side effect, adds the row to selectedCollections if the selection
     * model marks it selected and it is not already there. The renderer always receives false for
     * the focus flag.
     */
    protected void paintCell (Graphics g, int row, Rectangle rowBounds, ListCellRenderer cellRenderer, ListModel dataModel, ListSelectionModel selModel, int leadIndex) {
        Object value = dataModel.getElementAt(row);
        boolean cellHasFocus = (list.hasFocus() && (row == leadIndex));
        boolean isSelected = selModel.isSelectedIndex(row);
        if ( (isSelected == true) && (selectedCollections.contains(new Integer(row)) == false) ) {
            selectedCollections.addElement(new Integer(row));
        }
        Component rendererComponent = cellRenderer.getListCellRendererComponent(list, value, row, isSelected, false);
        int cx = rowBounds.x;
        int cy = rowBounds.y;
        int cw = rowBounds.width;
        int ch = rowBounds.height;
        rendererPane.paintComponent(g, rendererComponent, list, cx, cy, cw, ch, true);
        installKeyboardActions();
    }

    protected int convertYToRow (int y) {
        return super.convertYToRow(y);
    }

    /**
     * Returning this makes the mouse methods below the list's mouse handler in place of the basic
     * one.
     */
    protected MouseInputListener createMouseInputListener() {
        return this;
    }

  /**
    * Empty method interface implementation.
    * @param e the mouse event
    */
    public void mouseClicked (MouseEvent e)
    {
    }

    /**
    * Empty method interface implementation.
    * @param e the mouse event
    */
    public void mouseEntered (MouseEvent e)
    {
    }

    /**
    * Empty method interface implementation.
    * @param e the mouse event
    */
    public void mouseExited (MouseEvent e)
    {
    }

    /**
     * Only left presses on an enabled list act. A plain click selects just that row, ctrl toggles
     * it, and shift selects the anchor-to-row range. The selection stays marked as adjusting until
     * mouseReleased.
     */
    public void mousePressed (MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e))
            return;

        if (!getList().isEnabled())
            return;

        if (!getList().hasFocus())
            getList().requestFocus();

        int row = convertYToRow(e.getY());
        if (row != -1) {
            getList().setValueIsAdjusting(true);
            int anchorIndex = getList().getAnchorSelectionIndex();

           if (e.isControlDown()) {
                // Ctrl on a selected row deselects it and drops it from the collection without
                // revalidating.
                if (getList().isSelectedIndex(row)) {
                    int[] selectedIndices = getList().getSelectedIndices();
                    if (selectedIndices.length > 0) {
                        getList().removeSelectionInterval(row, row);
                        selectedCollections.removeElement(new Integer(row));
                    }
                }
                else {
                    // The row is collected before validation so the validator sees the proposed
                    // selection. If it is rejected, validateLocale has already cleared the list,
                    // so the selection restarts with only the clicked row.
                    selectedCollections.addElement(new Integer(row));
                    if (!validateLocale()) {
                        selectedCollections.removeAllElements();
                        selectedCollections.addElement(new Integer(row));
                    }
                    getList().addSelectionInterval(row, row);
                }
            }
            else if (e.isShiftDown() && (anchorIndex != -1)) {
                // The range replaces the previous selection. For example, anchor 2 and click on
                // row 5 select rows 2 to 5, and the collection becomes [2, 3, 4, 5] before
                // validation. A rejected range leaves the list cleared.
                getList().setSelectionInterval(anchorIndex, row);
                int[] selectedArray = getList().getSelectedIndices() ;
                selectedCollections.removeAllElements();
                for (int i=0; i<selectedArray.length; i++) {
                    selectedCollections.addElement(new Integer(selectedArray[i]));
                }
                validateLocale();
                if (selectedCollections.size() == 1) {
                    // Keep the clicked row selected when only one entry was collected.
                    getList().addSelectionInterval(row, row);
                }
            }
            else {
                // selectedCollections is reset to hold only the clicked row.
                getList().setSelectionInterval(row, row);
                selectedCollections.removeAllElements();
                selectedCollections.addElement(new Integer(row));
            }
        }
    }

    /**
     * Returns true when the validator returns as many indices as were collected. Otherwise it
     * clears the list selection and returns false, leaving selectedCollections unchanged. With an
     * empty collection the validator is not called and the previously stored validatedIndices is
     * compared with zero instead.
     */
    public boolean validateLocale() {
        boolean valid = true;
        int selColSize = selectedCollections.size();
        if (selColSize > 0) {
            validatedIndices = sv.validateSelection(selectedCollections);
        }
        if (validatedIndices.size() != selColSize) {
            // The user has selected an array of values that is invalid; do something
            //   to protect the user.
            getList().clearSelection();
            valid = false;
        }
        return valid;
    }

    /**
     * Dragging only scrolls the row under the pointer into view; it never changes the selection.
     * It is ignored while shift or ctrl is held.
     */
    public void mouseDragged (MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e))
            return;

        if (!getList().isEnabled())
            return;

        if (e.isShiftDown() || e.isControlDown())
            return;

        int row = convertYToRow(e.getY());
        if (row != -1) {
            Rectangle cellBounds = getCellBounds(getList(), row, row);
            if (cellBounds != null) {

                getList().scrollRectToVisible(cellBounds);
            }
        }
    }
    /**
    * Empty method interface implementation.
    * @param e the mouse event
    */
    public void mouseMoved (MouseEvent e)
    {
    }

    /**
     * Ends the adjusting state begun in mousePressed, so selection listeners that wait for a
     * settled value see one final event.
     */
    public void mouseReleased (MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e))
            return;

        getList().setValueIsAdjusting(false);
    }

    /**
     * Binds arrow, keypad, Home, End, Page Up and Page Down keys, with and without shift, and ctrl
     * shortcuts for select-all and clear, to this delegate's actions. The bindings apply only
     * while the list has focus.
     */
    public void installKeyboardActions()
    {
        getList().registerKeyboardAction(new IncrementLeadSelectionAction("SelectPreviousRow", CHANGE_SELECTION, -1),
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
				JComponent.WHEN_FOCUSED);

        getList().registerKeyboardAction(new IncrementLeadSelectionAction("SelectPreviousRow", CHANGE_SELECTION, -1),
				KeyStroke.getKeyStroke("KP_UP"),
				JComponent.WHEN_FOCUSED);
				
		getList().registerKeyboardAction(new IncrementLeadSelectionAction("ExtendSelectPreviousRow", EXTEND_SELECTION, -1),
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.SHIFT_MASK),
				JComponent.WHEN_FOCUSED);
				
		getList().registerKeyboardAction(new IncrementLeadSelectionAction("ExtendSelectPreviousRow", EXTEND_SELECTION, -1),
				KeyStroke.getKeyStroke("shift KP_UP"),
				JComponent.WHEN_FOCUSED);
				
		getList().registerKeyboardAction(new IncrementLeadSelectionAction("SelectNextRow", CHANGE_SELECTION, 1),
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
				JComponent.WHEN_FOCUSED);

		getList().registerKeyboardAction(new IncrementLeadSelectionAction("SelectNextRow", CHANGE_SELECTION, 1),
				KeyStroke.getKeyStroke("KP_DOWN"),
				JComponent.WHEN_FOCUSED);
				
		getList().registerKeyboardAction(new IncrementLeadSelectionAction("ExtendSelectPreviousRow", EXTEND_SELECTION, 1),
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.SHIFT_MASK),
				JComponent.WHEN_FOCUSED);
				
		getList().registerKeyboardAction(new IncrementLeadSelectionAction("ExtendSelectPreviousRow", EXTEND_SELECTION, 1),
				KeyStroke.getKeyStroke("shift KP_DOWN"),
				JComponent.WHEN_FOCUSED);
		getList().registerKeyboardAction(new HomeAction("SelectHome", CHANGE_SELECTION),
				KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0),
				JComponent.WHEN_FOCUSED);
				
		getList().registerKeyboardAction(new HomeAction("ExtendSelectHome", EXTEND_SELECTION),
				KeyStroke.getKeyStroke(KeyEvent.VK_HOME, KeyEvent.SHIFT_MASK),
				JComponent.WHEN_FOCUSED);
				
		getList().registerKeyboardAction(new EndAction("SelectEnd", CHANGE_SELECTION),
				KeyStroke.getKeyStroke(KeyEvent.VK_END, 0),
				JComponent.WHEN_FOCUSED);
				
		getList().registerKeyboardAction(new EndAction("ExtendSelectEnd", EXTEND_SELECTION),
				KeyStroke.getKeyStroke(KeyEvent.VK_END, KeyEvent.SHIFT_MASK),
				JComponent.WHEN_FOCUSED);
				
		getList().registerKeyboardAction(new PageUpAction("SelectPageUp", CHANGE_SELECTION),
				KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0),
				JComponent.WHEN_FOCUSED);
				
		getList().registerKeyboardAction(new PageUpAction("ExtendSelectPageUp", EXTEND_SELECTION),
				KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, KeyEvent.SHIFT_MASK),
				JComponent.WHEN_FOCUSED);
		
		getList().registerKeyboardAction(new PageDownAction("SelectPageDown", CHANGE_SELECTION),
				KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),
				JComponent.WHEN_FOCUSED);
				
		getList().registerKeyboardAction(new PageDownAction("ExtendSelectPageDown", EXTEND_SELECTION),
				KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, KeyEvent.SHIFT_MASK),
				JComponent.WHEN_FOCUSED);
				
		// The same listener instance serves both ctrl-A and ctrl-slash.
		ActionListener selectAll = new SelectAllAction("SelectAll");
		
		getList().registerKeyboardAction(selectAll, 
                KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED);

	
		getList().registerKeyboardAction(selectAll,
                KeyStroke.getKeyStroke('/', KeyEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED);

		getList().registerKeyboardAction(new ClearSelectionAction("ClearSelection"), 
                KeyStroke.getKeyStroke('\\', KeyEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED);
				
	}

    /**
     * Shared base for the key actions. The name argument is not stored, and isEnabled reports true
     * only while a list is installed and enabled.
     */
    private abstract class ListAction implements ActionListener {
		protected ListAction(String name) { 
		}

		public boolean isEnabled() {
			return ( ( getList() != null ) && getList().isEnabled() );
		}
	}

    /**
     * Moves the lead by a fixed amount and applies the selection type. Subclasses replace
     * getNextIndex, and the page actions also replace ensureIndexIsVisible, to reuse the same
     * selection and validation logic.
     */
    protected class IncrementLeadSelectionAction extends ListAction {
 		protected int amount;
		protected int selectionType;

		protected IncrementLeadSelectionAction(String name, int type) {
			this(name, type, -1);
		}
		
		protected IncrementLeadSelectionAction(String name, int type, int amount) { 
			super(name);
			
			this.amount = amount;
			selectionType = type;
		}
		
		/**
		 * With no lead, it starts at the first row when moving down and at the last row when
		 * moving up. For example, with size 5, amount 1 gives 0 and amount -1 gives 4. Otherwise
		 * it adds amount without clamping, so lead 4 plus 1 gives 5, which actionPerformed
		 * rejects.
		 */
		protected int getNextIndex() {
			int index = getList().getLeadSelectionIndex();
			int size = getList().getModel().getSize();

			if (index == -1) {
				if (size > 0) {
					if (amount > 0)
						index = 0;
					else
						index = size - 1;
				}
			}
			else {
				index += amount;
			}

			return index;
		}

		protected void ensureIndexIsVisible(int index) {
			getList().ensureIndexIsVisible(index);
		}

		public void actionPerformed(ActionEvent e) {
			int index = getNextIndex();
			
			// Out-of-range indices are ignored, so keys at either end of the list, or on an empty
			// list, do nothing.
			if (index >= 0 && index < getList().getModel().getSize()) {
				ListSelectionModel lsm = getList().getSelectionModel();
				
				if (selectionType == EXTEND_SELECTION) {
					int anchor = lsm.getAnchorSelectionIndex();
					// Without an anchor, the extension starts at the target row itself.
					if (anchor == -1)
						anchor = index;
					
					getList().setSelectionInterval(anchor, index);
					// Anchor and lead are set again explicitly so the anchor remains the fixed end
					// of the range for the next shift key press.
					lsm.setAnchorSelectionIndex(anchor);
					lsm.setLeadSelectionIndex(index);
					
					int[] selectedIndices = getList().getSelectedIndices() ;
					selectedCollections.removeAllElements();
					for (int i=0; i<selectedIndices.length; i++) {
						selectedCollections.addElement(new Integer(selectedIndices[i]));
					}
					boolean valid = validateLocale() ;
					// On rejection, rows from the anchor to the end are removed and only the
					// target row is selected, so the selection falls back to a single row.
					if (valid == false) {
						int listSize = getList().getModel().getSize();
						getList().removeSelectionInterval(anchor, listSize);
						getList().setSelectedIndex(index);
					}
				}
				else if (selectionType == CHANGE_SELECTION) {
					getList().setSelectedIndex(index);

					int[] selectedIndices = getList().getSelectedIndices();
					selectedCollections.removeAllElements();
					for (int i=0; i<selectedIndices.length; i++) {
						selectedCollections.addElement(new Integer(selectedIndices[i]));
					}
					// The validator runs once for each selected index, with the same collection
					// each time.
					for (int i=0; i<selectedIndices.length; i++) {
						validateLocale();
					}
				}
				else {
					// Moves only the lead without changing the selection or the collection, then
					// runs the validator against the existing collection.
					lsm.setLeadSelectionIndex(index);

					int[] selectedIndices = getList().getSelectedIndices();
					for (int i=0; i<selectedIndices.length; i++) {
						validateLocale();
					}
				}

				ensureIndexIsVisible(index);
			}
		}
	}
	
	private class HomeAction extends IncrementLeadSelectionAction {
		protected HomeAction(String name, int type) {
			super(name, type);
		}
		
		/**
		 * Always targets the first row; on an empty list 0 fails the range check, so nothing
		 * happens.
		 */
		protected int getNextIndex() {
			return 0;
		}
	}
	
	
	private class EndAction extends IncrementLeadSelectionAction {
		protected EndAction(String name, int type) {
			super(name, type);
		}
		
		protected int getNextIndex() {
			// Targets the last row; on an empty list this gives -1 and the action does nothing.
			return getList().getModel().getSize() - 1;
		}
	}

	private class PageUpAction extends IncrementLeadSelectionAction {
		protected PageUpAction(String name, int type) {
			super(name, type);
		}
		
		/**
		 * The first time, it moves to the top visible row. If the lead is already there, it moves
		 * up one viewport. For example, a view at y 250 with height 100 probes y 150, or 0 when
		 * that would be negative.
		 */
		protected int getNextIndex() {
			int index = getList().getFirstVisibleIndex();
			ListSelectionModel lsm = getList().getSelectionModel();
			if (lsm.getLeadSelectionIndex() == index) {
				//goto previous page
				Rectangle visRect = getList().getVisibleRect();
				visRect.y = Math.max(0, visRect.y - visRect.height);
				index = getList().locationToIndex(visRect.getLocation());
			}

			return index;
		}

		/**
		 * Scrolls so the target row sits at the top of a full-height viewport rectangle.
		 */
		protected void ensureIndexIsVisible(int index) {
			Rectangle visRect = getList().getVisibleRect();
			Rectangle cellBounds = getList().getCellBounds(index, index);
			cellBounds.height = visRect.height;
			getList().scrollRectToVisible(cellBounds);
 		}
	}
	
	private class PageDownAction extends IncrementLeadSelectionAction {
		protected PageDownAction(String name, int type) {
			super(name, type);
		}
		
		/**
		 * Mirrors PageUpAction: first it moves to the bottom visible row, then it pages down. For
		 * example, a view at y 0 with height 100 probes y 199, the last pixel of the next page. A
		 * probe past the rows falls back to the last row.
		 */
		protected int getNextIndex() {
			int index = getList().getLastVisibleIndex();
			ListSelectionModel lsm = getList().getSelectionModel();

			if (index == -1) { // uninitialized JList
				index = getList().getModel().getSize() - 1;
			}

			if (lsm.getLeadSelectionIndex() == index) {
				//goto next page
				Rectangle visRect = getList().getVisibleRect();
				visRect.y += (visRect.height + visRect.height) - 1;
				index = getList().locationToIndex(visRect.getLocation());
				if (index == -1) {
					index = getList().getModel().getSize() - 1;
				}
			}

			return index;
		}

		/**
		 * Scrolls so the target row ends at the bottom of the viewport. For example, a cell at y
		 * 380 with height 20 and a view height of 100 gives a rectangle from y 300 to 400.
		 */
		protected void ensureIndexIsVisible(int index) {
			Rectangle visRect = getList().getVisibleRect();
			Rectangle cellBounds = getList().getCellBounds(index, index);
			cellBounds.y = Math.max(0, (cellBounds.y + cellBounds.height) - visRect.height);
			cellBounds.height = visRect.height;
			getList().scrollRectToVisible(cellBounds);
		}
	}

	private class SelectAllAction extends ListAction {
		private SelectAllAction(String name) {
			super(name);
		}
		
		/**
		 * Selects every row directly; it does not update selectedCollections or call the
		 * validator.
		 */
		public void actionPerformed(ActionEvent e) {
			getList().setSelectionInterval(0, getList().getModel().getSize() - 1);
        }
    }
	
	private class ClearSelectionAction extends ListAction {
		private ClearSelectionAction(String name) {
			super(name);
		}
		
		/**
		 * Clears the list selection only; selectedCollections keeps its contents until the next
		 * mouse or key selection rebuilds it.
		 */
		public void actionPerformed(ActionEvent e) {
			getList().clearSelection();
        }
    }
}
