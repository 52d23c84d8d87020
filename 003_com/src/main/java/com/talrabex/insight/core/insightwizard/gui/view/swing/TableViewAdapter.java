/*
 * Shows a list of rows as a Swing table inside a scroll pane, and acts as its own TableModel. Each
 * row is a ListElement whose list object is an Object array with one slot per ColumnViewAdapter
 * child. createUIComponent builds the JTable, renderers and scroll pane. setEnabled reads the
 * "Action" attribute and picks the selection mode. User selections are copied into each
 * ListElement's selected flag and, when an action is set, fire a select event. setTableElements
 * swaps in a new list and restores its selection with events blocked, then finalizeLayout sizes
 * the columns and the table to match.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.iface.Style;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
import com.talrabex.insight.core.insightwizard.gui.iface.ListElement;
import com.talrabex.insight.core.insightwizard.gui.iface.Table;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class TableViewAdapter extends MultiContextMenuViewAdapter
implements TableModel, Table, CellEditorListener {

	/**
	 * Read once at class load from the "table" style; used as the viewport background behind rows
	 * that do not fill the pane.
	 */
	private static final Color bgColor = UIMapManager.getStyle("table").getBackground();

	protected JScrollPane scrollPane;
	/**
	 * Column children in display order; a child's index is both its column index and its slot in
	 * each row's Object array. Set in createTable, so column queries need createUIComponent to
	 * have run.
	 */
	protected ColumnViewAdapter[] children;
	/**
	 * Rows of the table, each a ListElement wrapping an Object[]; setTableElements stores the
	 * caller's list as given rather than copying it.
	 */
	protected List modelList;
	protected JTable table;
	/**
	 * Refreshed from the "Action" attribute by setEnabled(true); while null, selections update
	 * flags but fire no event.
	 */
	protected String eventID;
	/**
	 * Stays true until the first finalizeLayout, so header renderers are installed only once.
	 */
	protected boolean firstLayout = true;
	/**
	 * Viewport position saved by each processed selection and restored, then cleared, by the next
	 * finalizeLayout.
	 */
	protected Point viewPos;
	/**
	 * Selection built by the last processSelection, a list of SelectionItem; null until the first
	 * selection and passed on as-is by the double-click event.
	 */
	protected List selected = null;
	/**
	 * Created on the first enable with doubleclick set and reused after that.
	 */
	private LocalMouseAdapter doubleClickListener;
	
	
	/**
	 * Runs once before any instance exists and puts the "table" style's Table.gridColor, default
	 * "black", into the UIManager defaults that Swing tables use for their grid.
	 */
	static
	{
		// Setup the color of the grid.
		//
		UIManager.put("Table.gridColor",
						InsightWizardUtils.decodeColor( UIMapManager.
														getStyle("table").
														getProperty("Table.gridColor",
														"black")));
	}
	

    /**
     * Creates a table view adapter with an empty model list.
	 * @param uiNode sets the UI node as known externally
     */
    public TableViewAdapter(UINode uiNode)
    {
		super(uiNode);
		// Starts with an empty list so getRowCount, getValueAt and the layout code work before
		// setTableElements is called.
		modelList = new ArrayList();
    }

	public void createUIComponent() throws InsightWizardException {
		// Builds the table and scroll pane and registers the scroll pane as this view's component
		// before the superclass step runs, so table, scrollPane and children are set by then.
		setJComponent(createTable());
		super.createUIComponent();
	}


	/**
	 * Set up the list selection listener.
	 */
	protected void setupEventSupport() throws InsightWizardException {
		// Listens only if the table is enabled or an action is known. Adjusting events are
		// skipped, so a mouse drag over rows gives one processSelection at the end.
		if (table.isEnabled() || eventID != null)
		{
			getJTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						if (e.getValueIsAdjusting())
							return;
						processSelection(e);
					}
				});
		}
	}


    /**
     * Get the component the popup menu is attached to.
     * @return the table of this view
     */
	protected JComponent getPopupComponent(UINode popupNode)
    {
		return getJTable();
    }
    
	/**
	 * Set the mode for swing to use in allowing selection.
	 *
	 * @param enabled whether selection is allowed
	 */
	protected void setSelectionMode(boolean enabled)
	{
		if (enabled)
		{
			// Maps "single" to SINGLE_SELECTION, "interval" to SINGLE_INTERVAL_SELECTION and
			// "multiple" to MULTIPLE_INTERVAL_SELECTION. Any other value leaves mode at -1 and
			// turns row selection off.
			String selType = getUINode().getParserTreeElement().searchAttributeList("seltype");

			int mode = -1;
			if (selType.equals("single"))
			{
				mode = ListSelectionModel.SINGLE_SELECTION;
			}
			else if (selType.equals("interval"))
			{
				mode = ListSelectionModel.SINGLE_INTERVAL_SELECTION;
			}
			else if (selType.equals("multiple"))
			{
				mode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
			}

			if (mode != -1)
			{
				table.setSelectionMode(mode);
				// The doubleclick attribute is then parsed as with Boolean(String): only "true",
				// in any case, adds the listener, and null or other text does not.
				table.setRowSelectionAllowed(true);
				
				// fire a select event on double click
				if (new Boolean(getAttribute("doubleclick")).booleanValue()) {
                    // The mouse listener is added only once, so repeated setEnabled(true) calls
                    // do not stack listeners.
                    if (doubleClickListener == null) {
                        doubleClickListener = new LocalMouseAdapter();
                        table.addMouseListener(doubleClickListener);
                    }
                }
			}
			else
			{
				table.setRowSelectionAllowed(false);
			}
		}
		else
		{
			table.setRowSelectionAllowed(false);
		}
	}
	
	/**
	 * On a double click, schedules a one-shot Swing Timer with zero delay that fires a select
	 * event marked as a double click. A non-null timer means an event is pending, and further
	 * double clicks are ignored until it has run.
	 */
	private class LocalMouseAdapter extends MouseAdapter {

         private Timer timer = null;    // Tracks double clicks.
         private MouseEvent theME;       // Last mouse event for timer usage.

         public void mouseClicked(MouseEvent me) {

             // Guards the check and setting of timer so only one pending event is scheduled at a
             // time.
             synchronized(this) {
					
                 // Only a click count of exactly 2 qualifies, so the third click of a triple click
                 // does not schedule a second event.
                 if (me.getClickCount() == 2 && timer == null) {
                     this.theME = me;  // Save last mouse event to pass on later.
					
                     // Prepare a timer that fires once.          
                     timer = new Timer(0, new ActionListener() {
                         // This is the listener for timer ticks.
                         public void actionPerformed(ActionEvent evt) {
                            try {
	                           //Create a select Action
								IWSelectEvent ev = createSelectEvent(eventID);					
								ev.setEventObject(theME);
								// Passes the list from the most recent processSelection rather
								// than working out which row was clicked.
								ev.setSelectedObjects(selected);			
								ev.setDoubleClick(true);
								ev.fireEvent();
                            } catch (InsightWizardException e) {
                                // The exception is logged and the timer is still stopped and
                                // cleared below.
                                logException("tva",e);								
                            }

                              // Cleanup.
                              timer.stop();
                              // Clearing the field lets the next double click schedule a new
                              // event.
                              timer = null;
                          }
                                     });
                                 // Fire once and stop, rather than ticking every 0 ms.
                                 timer.setRepeats(false);
                                 timer.start();
                             }
                         }
                     }
             }

    /**
     * Enables the view only when asked to and either an "Action" attribute exists or some column
     * is editable. Example: setEnabled(true) with no Action and one editable column gives true
     * with eventID null. Because of short-circuiting, eventID is re-read only when enabled is
     * true; setEnabled(false) keeps the old value.
     */
    public void setEnabled(boolean enabled)	{
		boolean colEnabled = false;
		// Needs children, so it must be called after createTable.
		for (int ix = 0; ix < children.length; ix++)
		{
			if (children[ix].isEditable())
			{
				colEnabled = true;
				break;
			}
		}
		enabled = enabled && ((eventID = getAttribute("Action")) != null
					|| colEnabled);
		
		super.setEnabled(enabled);

		// The JTable's enabled state is kept in step with the computed value, not with the
		// argument.
		getJTable().setEnabled(enabled);

		// Row selection is allowed only when the view ended up enabled and seltype names a known
		// mode.
		setSelectionMode(enabled);
	}




	/* This is an internal callback */
	private void processSelection(ListSelectionEvent event)
	{
		// setTableElements blocks events while it rebuilds the selection, so its programmatic
		// changes neither overwrite the row flags nor fire events.
		if(eventsAreBlocked()) return;
		  // Saves the scroll position so finalizeLayout can put the viewport back after the table
		  // is laid out again.
		  viewPos = scrollPane.getViewport().getViewPosition();
		  ListSelectionModel lsm = (ListSelectionModel)event.getSource();
		  // A new list is built each time, so a list already handed to an event is not changed
		  // later.
		  selected = new ArrayList();

		  // With nothing selected, every row's flag is cleared and the event still fires with an
		  // empty list.
		  if (lsm.isSelectionEmpty()) {
			  for(int ix = 0; ix < modelList.size(); ix++)
			  {
				  ((ListElement)modelList.get(ix)).setSelected(false);
			  }

		  }
		  else
		  {
			   // Only rows in [first, last] can be selected; every other row's flag is cleared.
			   // Example: rows 1 and 3 selected out of 5 gives first=1 and last=3, row 2 is
			   // cleared, and selected holds rows 1 and 3 in row order.
			   int first = lsm.getMinSelectionIndex();
			   int last = lsm.getMaxSelectionIndex();
			   for (int ix = 0; ix < modelList.size(); ix++)
			   {
				   ListElement item = (ListElement)modelList.get(ix);

					// use first and last to speed up loop
					//
					if ((ix >= first && ix <= last)
						&& (lsm.isSelectedIndex(ix)))
					{
						item.setSelected(lsm.isSelectedIndex(ix));
						selected.add(new SelectionItem(item, true));
					}
					else
					{
						item.setSelected(false);
					}
				}
			}

		try {
		  // No action means the flags are updated but nothing is fired.
		  if(eventID != null) {
				IWSelectEvent ev = createSelectEvent(eventID);
				ev.setEventObject(event);
				ev.setSelectedObjects(selected);
				ev.fireEvent();
		  }
		} catch(InsightWizardException e) {
				logException("table#select",e);
		}
	}



	private JComponent createTable()
	{
		// Only ColumnViewAdapter children become columns, in child order. Example: children
		// [label, colA, colB] give colA column 0 and colB column 1, and the label is ignored.
		ArrayList kids = new ArrayList();
		for (int ix = 0; ix < getUINode().getChildCount(); ix++)
		{
			if (getUINode().getChildBaseViews()[ix]
						instanceof ColumnViewAdapter)
			{
				kids.add(getUINode().getChildBaseViews()[ix]);
			}
		}
		children = (ColumnViewAdapter[])(kids.toArray(new ColumnViewAdapter[0]));

		// The JTable uses this adapter as its model. When a column has no renderer of its own, the
		// override picks one by the column class, which comes from row 0. If that class is unknown
		// or Object, it uses this cell's own value class instead. A new renderer is built on each
		// such call.
		table = new JTable(this) {
				public TableCellRenderer getCellRenderer(int row, int column)
				{
					TableColumn tableColumn = getColumnModel().getColumn(column);
					TableCellRenderer renderer = tableColumn.getCellRenderer();
					if (renderer == null)
					{
						Class c = getColumnClass(column);
						if (c == null)
						{
							c = Object.class;
						}
						if (c.equals(Object.class))
						{
							Object o = getValueAt(row, column);
							if (o != null)
							{
								c = getValueAt(row, column).getClass();
							}
						}
						renderer = createCellRenderer(c);
					}
					return renderer;
				}
				
				// Matches exact class names only. Boolean gets a centred check box; Float and
				// Double get a centred formatted number; Date is right-aligned; Icon and ImageIcon
				// show an icon. Integer or Long is not the name "java.lang.Number", so it falls to
				// the left-aligned default, as do subclasses such as Timestamp.
				private TableCellRenderer createCellRenderer(Class theClass)
				{
					Style style = getStyle();
					TableCellRenderer renderer = null;
					if (theClass.getName().equals("java.lang.Boolean"))
					{
						renderer = new BooleanRenderer(TableViewAdapter.this,
														style.getSelectedForeground(),
														style.getSelectedBackground(),
														SwingConstants.CENTER);
					}
					else if (theClass.getName().equals("javax.swing.ImageIcon")
								|| theClass.getName().equals("javax.swing.Icon"))
					{
						renderer = new IconRenderer(TableViewAdapter.this,
														style.getSelectedForeground(),
														style.getSelectedBackground(),
														SwingConstants.CENTER);
					}
					else if (theClass.getName().equals("java.lang.Float")
								|| theClass.getName().equals("java.lang.Double"))
					{
						renderer = new DoubleRenderer(TableViewAdapter.this,
														style.getSelectedForeground(),
														style.getSelectedBackground(),
														SwingConstants.CENTER);
					}
					else if (theClass.getName().equals("java.lang.Number"))
					{
						renderer = new NumberRenderer(TableViewAdapter.this,
														style.getSelectedForeground(),
														style.getSelectedBackground(),
														SwingConstants.CENTER);
					}
					else if (theClass.getName().equals("java.util.Date"))
					{
						renderer = new DateRenderer(TableViewAdapter.this,
														style.getSelectedForeground(),
														style.getSelectedBackground(),
														SwingConstants.RIGHT);
					}
					else
					{
						renderer = new DefaultCellRenderer(TableViewAdapter.this,
														style.getSelectedForeground(),
														style.getSelectedBackground(),
														SwingConstants.LEFT);
					}
					return renderer;
				}
	
			};
	
		ParserTreeElement element = getUINode().getParserTreeElement();
		// Every row gets the fixed height from the "rowheight" attribute, and calculateTableSize
		// multiplies it by the row count.
		int rowheight = (new Integer(element.searchAttributeList("rowheight"))).intValue();
		table.setRowHeight(rowheight);

		table.setFocusable(false);
		scrollPane = new JScrollPane(table);
		scrollPane.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
		scrollPane.getViewport().setBackground(bgColor);

		scrollPane.setFocusable(false);
		// The border style comes from the "border" attribute, default "none", combined with the
		// "insets" attribute.
		scrollPane.setBorder(InsightWizardUtils.getBorderStyle(getUINode().getParserTreeElement().searchAttributeList("border", "none"),getUINode().getParserTreeElement().searchAttributeList("insets")));

		scrollPane.setVerticalScrollBarPolicy(
                                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(
                                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setWheelScrollingEnabled(true);

		return scrollPane;
	}



	/**
	 * The "grid" attribute picks the lines: "all" shows both, "hlines" only horizontal, "vlines"
	 * only vertical, and any other value none. The scroll pane then takes the table's colours so
	 * the area around the rows matches.
	 */
	protected Style applyStyle()
	{
		Style style = super.applyStyle();

		String gridType = getAttribute("grid");

		boolean hLines = (gridType.equals("all") || gridType.equals("hlines"));
		boolean vLines = (gridType.equals("all") || gridType.equals("vlines"));

        table.setShowHorizontalLines(hLines);
        table.setShowVerticalLines(vLines);

		table.setSelectionBackground(style.getSelectedBackground());
		table.setSelectionForeground(style.getSelectedForeground());

		scrollPane.setBackground(table.getBackground());
		scrollPane.setForeground(table.getForeground());

		return style;
	}


	  public IWSelectEvent createSelectEvent(String action)throws InsightWizardException{
			// Narrows the generic event from createEvent to a select event for the given action
			// id.
			return (IWSelectEvent)createEvent(IWEventType.SELECT_EVENT,action);
		}
	/**
	 * Replaces the rows and selects the runs of rows whose flags are already set. Example: flags
	 * [T,T,F,T] start a run at 0 that ends at 1 on row 2, then row 3 opens a run that ends on
	 * itself as the last row, giving intervals 0-1 and 3-3.
	 */
	public void setTableElements(List list)
	{
		blockEvents();
		
		getJTable().getSelectionModel().clearSelection();
		modelList = list;
		ListElement [] elements = (ListElement [])list.toArray(new ListElement[0]);
		int start = -1;
		for (int ix = 0; ix < elements.length; ix++)
		{
			if (elements[ix].isSelected() && start == -1)
			{
				start = ix;
			}
			if (start >= 0 && (!elements[ix].isSelected()
						|| ix == elements.length - 1))
			{
				int end = (ix == elements.length -1
								&& elements[ix].isSelected())
								? ix : ix - 1;
				// addRowSelectionInterval keeps earlier runs selected in multiple-interval mode.
				getJTable().addRowSelectionInterval(start, end);
				start = -1;
			}
		}
		// Resizes the table for the new row count and repaints with the new data.
		finalizeLayout();
		
		unBlockEvents();
	}
	public List getTableElements()
	{
		return modelList;
	}

	public int getRowCount()
	{
		// Null-safe, unlike the other model methods, which read modelList directly.
		return (modelList == null) ? 0 : modelList.size();
	}
	public int getColumnCount()
	{
		return children.length;
	}

	ColumnViewAdapter getCVAChild(int index)
	{
		return children[index];
	}

	public String getColumnName(int col)
	{
		return children[col].getColumnName();
	}

	/**
	 * Types every row of a column by row 0's value. It returns null for no rows or an out-of-range
	 * column, and a null value in row 0 throws, which is caught, logged and also gives null.
	 */
	public Class getColumnClass(int col)
	{
		try
		{
			if (col >= children.length
							|| modelList == null
							|| modelList.size() == 0)
			{
				return null;
			}

			return getValueAt(0, col).getClass();
		} catch (Exception e)
		{
			logException("tva",e);
		}
		return null;
	}
	public boolean isCellEditable(int row, int col)
	{
		ListElement item = (ListElement)modelList.get(row);
		// A cell can be edited only in a selected row and an editable column, so the user must
		// select a row before editing it.
		return (item.isSelected()
						&& children[col].isEditable());
	}
	public Object getValueAt(int row, int col)
	{
		if (col >= children.length
							|| modelList == null
							|| modelList.size() == 0)
		{
			return null;
		}

		ListElement element = (ListElement)modelList.get(row);
		// Reads the column slot of the row's Object[]; a row past the end of the list throws from
		// List.get.
		return ((Object [])element.getListObject())[col];
	}

	/**
	 * Writes straight into the row's Object[], so the ListElement's own object changes with no
	 * copy or notice.
	 */
	public void setValueAt(Object value, int row, int col)
	{
		if (col >= children.length
							|| modelList == null
							|| modelList.size() == 0)
		{
			return;
		}

		ListElement element = (ListElement)modelList.get(row);
		((Object [])element.getListObject())[col] = value;
	}
	/**
	 * No listener is kept, so the JTable gets no model events. Changes show through the revalidate
	 * and repaint in finalizeLayout.
	 */
	public void addTableModelListener(TableModelListener listener)
	{
		/* nothing to do */
	}
    public void removeTableModelListener(TableModelListener listener)
	{
		/* nothing to do */
	}

	/**
	 * Add the column child. We carry this out in finalizeLayout
	 *
	 */
	public void addChildComponents() throws InsightWizardException
	{
	}
	
	/**
	 * Header renderer for one column; it registers itself with that column view when constructed.
	 */
	private class IWTableHeaderRenderer extends DefaultTableCellRenderer
	{
		boolean isSet = false;
		ColumnViewAdapter columnView;
		
		private IWTableHeaderRenderer(ColumnViewAdapter columnView)
		{
			this.columnView = columnView;
			columnView.setTableHeaderRenderer(this);
		}

		public Component getTableCellRendererComponent(JTable table,
														Object value,
														boolean isSelected,
														boolean hasFocus,
														int row,
														int column) {
			// The superclass call sets the text from value on each paint. On the first paint only,
			// this renderer sets its background, name, text and alignment from the column view.
			// Later paints keep that background, because DefaultTableCellRenderer.setBackground
			// also records it as the unselected background.
			DefaultTableCellRenderer cell = (DefaultTableCellRenderer)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (!isSet)
			{
				setBackground(InsightWizardUtils.
								decodeColor( getStyle().getProperty("TableHeader.background", "white")));
				setName(columnView.getUINode().getParserTreeElement().getElementId());
				setText(columnView.getColumnName());
				setHorizontalAlignment(columnView.getHeaderJustificationHint());
				isSet = true;
			}
			return this;
		}
	}
	
	/**
	 * Re-applies column settings after each data change. Each column's preferred width comes from
	 * its child for the current scroll pane width, and its minimum is half of that. Example: 120
	 * gives a minimum of 60. Column editors are installed with this adapter as a listener.
	 */
	public void finalizeLayout() {
		calculateTableSize();
	
		Dimension size = getJScrollPane().getSize();
		Insets insets = getJComponent().getInsets();
		int width = size.width;
			
		// The columns were created from this model when the JTable was built, so indexes 0 to
		// children.length - 1 exist.
		TableColumnModel colModel = table.getColumnModel();
		for (int ix = 0; ix < children.length; ix++)
		{
				TableColumn tc = colModel.getColumn(ix);
				
				if (firstLayout) {
					tc.setHeaderRenderer(new IWTableHeaderRenderer(children[ix]));
				}
				tc.setPreferredWidth(children[ix].getPreferredWidth(width));
				tc.setMinWidth(children[ix].getPreferredWidth(width)/2);
				tc.setResizable(children[ix].isResizeable());
				tc.setHeaderValue(children[ix].getColumnName());

				if (children[ix].isEditable())
				{
					try
					{
						TableCellEditor ed = children[ix].getEditor();
						if (ed != null)
						{
							tc.setCellEditor(ed);
							ed.addCellEditorListener(this);
						}
					} catch (InsightWizardException e)
					{
						logException("table", e);
					}
				}
		}

		table.setBounds(insets.left, insets.right, table.getPreferredSize().width, table.getPreferredSize().height);
		table.getTableHeader().resizeAndRepaint();
		// Puts back the scroll position saved by processSelection once, so refreshes after a
		// selection do not jump to the top.
		if (viewPos != null) {
			getJScrollPane().getViewport().setViewPosition(viewPos);
			viewPos = null;
		}

		table.revalidate();
		table.repaint();
		
		firstLayout = false;
	}
	
	/**
	 * Sizes the table to at least fill the scroll pane's interior, so the area below the last row
	 * stays table, not viewport. The header height is the laid-out height, or the "headerheight"
	 * attribute if the header has no height yet. Example: 20 rows of 18 = 360 against an interior
	 * of 300 gives 360 and a scroll bar; 5 rows = 90 gives 300.
	 */
	private void calculateTableSize() {
		Dimension size = getJScrollPane().getSize();
		Insets insets = getJScrollPane().getInsets();

		String hhString = getAttribute("headerheight");
		int headerHeight = table.getTableHeader().getHeight();
		if (headerHeight <= 0 && hhString != null)
		{
			headerHeight = (new Integer(hhString)).intValue();
		}

		table.getTableHeader().setPreferredSize(new Dimension(size.width, headerHeight));

		Dimension minSize = new Dimension(size.width - (insets.left + insets.right),
									size.height - (insets.top + insets.bottom + headerHeight));

		// interior width and height of the JScrollPane
		int width = minSize.width;
		int height = minSize.height;

		int preferredHeight = modelList.size() * table.getRowHeight();
		Dimension preferredSize = (preferredHeight > height)
									? new Dimension(width, preferredHeight)
									: new Dimension(width, height);

		table.setPreferredSize(preferredSize);
		table.setPreferredScrollableViewportSize(preferredSize);
	}


	public JScrollPane getJScrollPane()
	{
		return scrollPane;
	}
	public JTable getJTable()
	{
		return table;
	}


	public JComponent getPrintComponent()
	{
		return getJTable();
	}


		/**
	 	 * gets the Component that accepts drops
		 */
		protected JComponent getDropComponent() {
			return getJTable();
	}

    
    /**
     * Get the list of elements selected.
     * @return List of items selected. Each item is a SelectionItem.
     * @see com.talrabex.insight.core.insightwizard.gui.util.SelectionItem
     */
    public List getSelectedElements()
    {
        // Built from the rows' selected flags, not from the JTable, in list order.
        ArrayList retList = new ArrayList();
		Iterator iter = modelList.iterator();
		while (iter.hasNext())
		{
			ListElement element = (ListElement) iter.next();
			if (element.isSelected())
			{
				retList.add(new SelectionItem(element, true));
			}
		}
        return retList;
    }
	
	/**
	 * Returns the item over which a right mouse click has occurred.
	 * This is to support context menus which are associated with this
	 * class of view which handles multiple selected items.
	 * @param e the mouse event which is associated with a right mouse click
	 * @return null if no item was over the popup trigger point
	 */
	protected ListElement getSelectedItem(MouseEvent e) {
		Point point = e.getPoint();
		int index = table.rowAtPoint(point);
		if (index != -1) {
			boolean currentlySelected = false;
			int[] selectedIndices = table.getSelectedRows();
			for (int ix = 0; ix < selectedIndices.length; ix++) {
				if (selectedIndices[ix] == index) {
					currentlySelected = true;
					break;
				}
			}
			if (!currentlySelected) {
				table.setRowSelectionInterval(index, index);
			}
				
			return (ListElement) modelList.get(index);
		}
		table.clearSelection();
		return null;
	}
    
    /**
     * Set the list of elements that should be selected on this control.
     * @param elements elements to select in the control
     * @see com.talrabex.insight.core.insightwizard.gui.util.SelectionItem
     */
    public void setSelectedElements(List elements)
    {/* nothing to do here yet... the SelectionItem doesn't quite fit */}
	
	/**
	 * Layout works on the table itself, not the scroll pane.
	 */
	public JComponent getLayoutComponent()
	{
		return table;
	}
	
	/**
	 * Edited values reach the row arrays through JTable's own call to setValueAt; these callbacks
	 * take no part in that.
	 */
	public void editingCanceled(ChangeEvent e)
	{
		/* nothing! */
	}
	public void editingStopped(ChangeEvent e)
	{
		Object x = "";
		Object y = x;
	}


	/**
	 * Colours selected cells with the style's selection colours passed at construction instead of
	 * the table's own selection colours.
	 */
	static class DefaultCellRenderer extends DefaultTableCellRenderer
	{
		Color selectedFG;
		Color selectedBG;
		TableViewAdapter tv;
		public DefaultCellRenderer(TableViewAdapter tv, Color selectedFG, Color selectedBG, int alignment)
		{
			this.tv = tv;
			this.selectedFG = selectedFG;
			this.selectedBG = selectedBG;
			setHorizontalAlignment(alignment);
		}

		public Component getTableCellRendererComponent(JTable table,
														Object value,
														boolean isSelected,
														boolean hasFocus,
														int row,
														int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			
			if (isSelected)
			{
				setForeground(selectedFG);
				// super.setBackground skips DefaultTableCellRenderer's override, so the selection
				// colour is not recorded as the unselected background. The setBackground in the
				// else branch does record the table background.
				super.setBackground(selectedBG);
			}
			else
			{
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}

			return this;
		}
	}

	/**
	 * Shows a Boolean cell as a check box; null or false leaves it unchecked.
	 */
	static class BooleanRenderer extends JCheckBox implements TableCellRenderer
	{
		Color selectedFG;
		Color selectedBG;
		TableViewAdapter tv;
		public BooleanRenderer(TableViewAdapter tv, Color selectedFG, Color selectedBG, int alignment)
		{
			this.tv = tv;
			this.selectedFG = selectedFG;
			this.selectedBG = selectedBG;
			setHorizontalAlignment(alignment);
		}

		public Component getTableCellRendererComponent(JTable table,
														Object value,
														boolean isSelected,
														boolean hasFocus,
														int row,
														int column) {

			if (isSelected)
			{
				setForeground(selectedFG);
				super.setBackground(selectedBG);
			}
			else
			{
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}

			setSelected(value != null && ((Boolean)value).booleanValue());

			return this;
		}
	}

	/**
	 * Behaves as the default renderer; only the alignment passed in by the caller differs.
	 */
	static class NumberRenderer extends DefaultCellRenderer
	{
		public NumberRenderer(TableViewAdapter tv, Color selectedFG, Color selectedBG, int alignment)
		{
			super(tv, selectedFG, selectedBG, alignment);
		}
	}
	static class DoubleRenderer extends NumberRenderer
	{
		NumberFormat formatter;
		public DoubleRenderer(TableViewAdapter tv, Color selectedFG, Color selectedBG, int alignment)
		{
			super(tv, selectedFG, selectedBG, alignment);
		}

		/**
		 * The formatter is created on first use with the default locale. Example: in an English
		 * locale 1234.5678 shows as "1,234.568", and null shows as "".
		 */
		public void setValue(Object value) {
			if (formatter == null) {
                formatter = NumberFormat.getInstance();
            }
			setText((value == null) ? "" : formatter.format(value));
		}
	}

	static class DateRenderer extends DefaultCellRenderer
	{
		DateFormat formatter;
		public DateRenderer(TableViewAdapter tv, Color selectedFG, Color selectedBG, int alignment)
		{
			super(tv, selectedFG, selectedBG, alignment);
		}

		/**
		 * Formats the date with the default locale's default date style, so no time of day is
		 * shown.
		 */
		public void setValue(Object value) {
			if (formatter == null) {
                formatter = DateFormat.getDateInstance();
            }
			setText((value == null) ? "" : formatter.format(value));
		}
	}

	static class IconRenderer extends DefaultCellRenderer
	{
		public IconRenderer(TableViewAdapter tv, Color selectedFG, Color selectedBG, int alignment)
		{
			super(tv, selectedFG, selectedBG, alignment);
		}

		/**
		 * Sets only the icon and never the text; a value that is not an Icon clears the icon.
		 */
		public void setValue(Object value) {
			setIcon((value instanceof Icon) ? (Icon)value : null);
		}
	}

}
