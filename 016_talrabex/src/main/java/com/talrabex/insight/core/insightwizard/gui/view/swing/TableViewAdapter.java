/*
 * Adapts a parsed UI node into a Swing JTable inside a scroll pane, with the adapter itself acting
 * as the table model over a list of ListElement rows whose list objects are Object arrays indexed
 * by column. Columns come from the node's ColumnViewAdapter children, which supply names, widths,
 * editors and header settings. createUIComponent must run first, since it builds the table and
 * scroll pane that every later method uses. Selection flows two ways: setTableElements copies each
 * element's selected flag into the JTable with events blocked, and user selection copies the
 * JTable's state back into the elements and fires a select event when an action is configured.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.iface.Style;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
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
import javax.swing.SwingConstants;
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

/**
 * Adapter used in creating a Table and its Components.
 */

public class TableViewAdapter extends MultiContextMenuViewAdapter implements TableModel, Table, CellEditorListener
{
	/**
	 * Read once when the class loads and used as the viewport background behind rows that do not
	 * fill the scroll pane.
	 */
	private static final Color bgColor = UIMapManager.getStyle("table").getBackground();
	protected JScrollPane scrollPane;
	protected ColumnViewAdapter children[];
	protected List modelList;
	protected JTable table;
	protected String eventID;
	protected boolean firstLayout = true;
	protected Point viewPos;
	protected List selected = null;
	private LocalMouseAdapter doubleClickAdapter;
	/**
	 * Changes the application-wide UIManager default, so the grid color applies to every JTable
	 * created afterwards, not just this one; "black" is used when the style has no such property.
	 */
	static
	{
		UIManager.put("Table.gridColor", InsightWizardUtils.decodeColor(UIMapManager.getStyle("table").getProperty("Table.gridColor" , "black")));
	}

	/**
	 * Constructor which builds this classes parent and
	 * initilizes the modelList member
	 */

	public TableViewAdapter(UINode uiNode)
	{
		super(uiNode);
		modelList = new ArrayList();
	}

	/**
	 * Creates the Table UI Component.
	 */

	public void createUIComponent() throws InsightWizardException
	{
		setJComponent(createTable());
		super.createUIComponent();
	}

	/**
	 * Creates the object needed to manage events
	 */
	protected void setupEventSupport() throws InsightWizardException
	{
		// The listener is installed only when the table is enabled or an action id is already
		// known; otherwise user selections never reach processSelection.
		if(table.isEnabled() || eventID != null)
		{
			getJTable().getSelectionModel().addListSelectionListener(
			new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					// Waits until a drag or shift-range gesture settles, so one gesture fires one
					// select event.
					if(e.getValueIsAdjusting()) return;
					processSelection(e);
				}
			});
		}
	}

	protected JComponent getPopupComponent(UINode popupNode)
	{
		return getJTable();
	}

	/**
	 * Sets the table's selection mode based on the seltype attribute
	 */
	protected void setSelectionMode(boolean enabled)
	{
		if(enabled)
		{
			// Maps "single", "interval" and "multiple" to the Swing selection modes; any other
			// value leaves mode at -1 and turns row selection off.
			String selType = getUINode().getParserTreeElement().searchAttributeList("seltype");
			int mode = -1;
			if(selType.equals("single"))
				mode = ListSelectionModel.SINGLE_SELECTION;
			else if(selType.equals("interval"))
				mode = ListSelectionModel.SINGLE_INTERVAL_SELECTION;
			else if(selType.equals("multiple"))
				mode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
			if(mode != -1)
			{
				table.setSelectionMode(mode);
				table.setRowSelectionAllowed(true);
				// The double-click listener is added only once, on the first enabled call.
				if(new Boolean(getAttribute("doubleclick")).booleanValue() && doubleClickAdapter == null)
				{
					doubleClickAdapter = new LocalMouseAdapter();
					table.addMouseListener(doubleClickAdapter);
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
	 * Sets whether or not this component is enabled
	 */

	public void setEnabled(boolean enabled)
	{
		boolean colEnabled = false;
		for(int ix = 0; ix < children.length; ix++)
		{
			if(children[ix].isEditable())
			{
				colEnabled = true;
				break;
			}
		}
		// Also assigns eventID as a side effect. For example, with no "Action" attribute and no
		// editable column, the table ends up disabled and row selection is turned off even when
		// true was passed in.
		enabled = enabled && ((eventID = getAttribute("Action")) != null || colEnabled);
		super.setEnabled(enabled);
		getJTable().setEnabled(enabled);
		setSelectionMode(enabled);
	}

	/**
	 * Processes all selection events other than popup events.
	 */

	private void processSelection(ListSelectionEvent event)
	{
		if(eventsAreBlocked()) return;
		// Saved so finalizeLayout can restore the scroll position after the table is re-laid out.
		viewPos = scrollPane.getViewport().getViewPosition();
		ListSelectionModel lsm = (ListSelectionModel) event.getSource();
		selected = new ArrayList();
		if (lsm.isSelectionEmpty())
		{
			for(int ix = 0; ix < modelList.size(); ix++)
			{
				((ListElement) modelList.get(ix)).setSelected(false);
			}
		}
		else
		{
			// The min and max bounds skip the isSelectedIndex query for rows outside the range.
			// For rows 2 and 4 selected out of five, min is 2 and max is 4; row 3 fails
			// isSelectedIndex, so selected ends up holding two SelectionItems.
			int minIndex = lsm.getMinSelectionIndex();
			int maxIndex = lsm.getMaxSelectionIndex();
			for(int ix = 0; ix < modelList.size(); ix++)
			{
				ListElement item = (ListElement) modelList.get(ix);
				if(ix >= minIndex && ix <= maxIndex && lsm.isSelectedIndex(ix))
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

		try
		{
			// Element flags are updated even when no action is set; only the event firing depends
			// on eventID.
			if(eventID != null)
			{
				IWSelectEvent ev = createSelectEvent(eventID);
				ev.setEventObject(event);
				ev.setSelectedObjects(selected);
				ev.fireEvent();
			}
		}
		catch(InsightWizardException e)
		{
			logException("table#select", e);
		}
	}

	/**
	 * Creates the Table Component.
	 */

	private JComponent createTable()
	{
		ArrayList kids = new ArrayList();
		// Only children that are ColumnViewAdapter become columns, so the column count can be
		// lower than the node's child count.
		for(int ix = 0; ix < getUINode().getChildCount(); ix++)
		{
			if(getUINode().getChildBaseViews()[ix] instanceof ColumnViewAdapter)
			{
				kids.add(getUINode().getChildBaseViews()[ix]);
			}
		}
		children = (ColumnViewAdapter[]) kids.toArray(new ColumnViewAdapter[0]);
		table = new JTable(this)
		{
			public TableCellRenderer getCellRenderer(int row, int column)
			{
				TableColumn tableColumn = getColumnModel().getColumn(column);
				TableCellRenderer renderer = tableColumn.getCellRenderer();
				if(renderer == null)
				{
					// getColumnClass returns null for an empty model, an out-of-range column or a
					// null value in row 0; such a column is treated as Object.
					Class c = getColumnClass(column);
					// objectClass is loaded lazily through classForName and cached in the static
					// field for later calls.
					if(c == null) c = objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass;
					if(c.equals(objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass))
					{
						// For Object-typed columns the renderer is chosen from the actual value in
						// this row, so one column can render different rows with different
						// renderers. When the column has no renderer of its own, a new renderer is
						// built on every call.
						Object o = getValueAt(row, column);
						if(o != null) c = getValueAt(row, column).getClass();
					}
					renderer = createCellRenderer(c);
				}
				return renderer;
			}

			private TableCellRenderer createCellRenderer(Class theClass)
			{
				Style style = getStyle();
				TableCellRenderer renderer = null;
				// Matching is by exact class name, so a java.lang.Integer value is not matched by
				// the java.lang.Number branch and falls through to the default renderer.
				if(theClass.getName().equals("java.lang.Boolean"))
				{
					 renderer = new BooleanRenderer(TableViewAdapter.this, style.getSelectedForeground(), style.getSelectedBackground(), SwingConstants.CENTER);
				}
				else if(theClass.getName().equals("javax.swing.ImageIcon") || theClass.getName().equals("javax.swing.Icon"))
				{
					renderer = new IconRenderer(TableViewAdapter.this, style.getSelectedForeground(), style.getSelectedBackground(), SwingConstants.CENTER);
				}
				else if(theClass.getName().equals("java.lang.Float") || theClass.getName().equals("java.lang.Double"))
				{
					renderer = new DoubleRenderer(TableViewAdapter.this, style.getSelectedForeground(), style.getSelectedBackground(), SwingConstants.CENTER);
				}
				else if(theClass.getName().equals("java.lang.Number"))
				{
					renderer = new NumberRenderer(TableViewAdapter.this, style.getSelectedForeground(), style.getSelectedBackground(), SwingConstants.CENTER);
				}
				else if(theClass.getName().equals("java.util.Date"))
				{
					renderer = new DateRenderer(TableViewAdapter.this, style.getSelectedForeground(), style.getSelectedBackground(), SwingConstants.RIGHT);
				}
				else
				{
					renderer = new DefaultCellRenderer(TableViewAdapter.this, style.getSelectedForeground(), style.getSelectedBackground(), SwingConstants.LEFT);
				}
				return renderer;
			}
		};
		ParserTreeElement element = getUINode().getParserTreeElement();
		// The attribute is parsed as a decimal integer; a missing or non-numeric value makes the
		// Integer constructor throw and table creation fail.
		int rowheight =  new Integer(element.searchAttributeList("rowheight")).intValue();
		table.setRowHeight(rowheight);
		table.setFocusable(false);
		scrollPane = new JScrollPane(table);
		// Enables window blitting on the viewport, which Swing uses to speed up scrolling.
		scrollPane.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
		scrollPane.getViewport().setBackground(bgColor);
		scrollPane.setFocusable(false);
		scrollPane.setBorder(InsightWizardUtils.getBorderStyle(getUINode().getParserTreeElement().searchAttributeList("border", "none"),
			                                                   getUINode().getParserTreeElement().searchAttributeList("insets")));
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setWheelScrollingEnabled(true);
		return scrollPane;
	}

	/**
	 * Applies the styles to this component.
	 */
	protected Style applyStyle()
	{
		Style style = super.applyStyle();
		String gridType = getAttribute("grid");
		// "all" turns on both kinds of grid lines, "hlines" and "vlines" turn on one kind each,
		// and any other value turns both off.
		boolean hLines = gridType.equals("all") || gridType.equals("hlines");
		boolean vLines = gridType.equals("all") || gridType.equals("vlines");
		table.setShowHorizontalLines(hLines);
		table.setShowVerticalLines(vLines);
		table.setSelectionBackground(style.getSelectedBackground());
		table.setSelectionForeground(style.getSelectedForeground());
		scrollPane.setBackground(table.getBackground());
		scrollPane.setForeground(table.getForeground());
		return style;
	}

	/**
	 * Creates an selection event
	 */
	public IWSelectEvent createSelectEvent(String action) throws InsightWizardException
	{
		return (IWSelectEvent) createEvent(15, action);
	}

	/**
	 * Sets the List of ListElements contained in
	 * the Table and causes the contents to be redisplayed.
	 */
	public void setTableElements(List list)
	{
		// Blocking makes processSelection return early, so clearing and rebuilding the selection
		// here does not overwrite element flags or fire select events.
		blockEvents();
		getJTable().getSelectionModel().clearSelection();
		modelList = list;
		ListElement[] elements = (ListElement[]) (list.toArray(new ListElement[0]));
		int start = -1;
		for(int ix = 0; ix < elements.length; ix++)
		{
			// Runs of consecutive selected elements are merged into intervals. For flags
			// [F,T,T,F,T], the run 1–2 is added at index 3 and the run 4–4 is added at the last
			// index.
			if(elements[ix].isSelected() && start == -1) start = ix;
			if(start >= 0 && (!elements[ix].isSelected() || ix == elements.length - 1))
			{
				// At the last element a run ends on that element when it is selected, otherwise on
				// the element before it.
				int end = (ix == elements.length - 1 && elements[ix].isSelected()) ? ix : ix - 1;
				// Each run is added to the selection, so the table matches every element's own
				// flag.
				getJTable().addRowSelectionInterval(start, end);
				start = -1;
			}
		}
		finalizeLayout();
		unBlockEvents();
	}

	/**
	 * Gets the List of ListElements contained in
	 * the Table.
	 */
	public List getTableElements()
	{
		return modelList;
	}
	//TableModel Methods
	public int getRowCount()
	{
		// A null list is treated as an empty table.
		return modelList == null ? 0 : modelList.size();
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
	 * The class is taken from row 0, so a column whose first value is null throws, logs and
	 * returns null; getCellRenderer then treats that column as Object.
	 */
	public Class getColumnClass(int col)
	{
		try
		{
			if(col >= children.length || modelList == null || modelList.size() == 0) return null;
			return getValueAt(0, col).getClass();
		}
		catch(Exception e)
		{
			logException("tva", e);
			return null;
		}
	}

	/**
	 * A cell can be edited only while its row's element is selected and its column is editable.
	 */
	public boolean isCellEditable(int row, int col)
	{
		ListElement item = (ListElement) modelList.get(row);
		return item.isSelected() && children[col].isEditable();
	}

	public Object getValueAt(int row, int col)
	{
		if(col >= children.length || modelList == null || modelList.size() == 0) return null;
		ListElement element = (ListElement) modelList.get(row);
		// The element's list object must be an Object array with at least as many entries as there
		// are columns.
		return ((Object[])element.getListObject())[col];
	}

	public void setValueAt(Object value, int row, int col)
	{
		// Writes straight into the element's Object array, so an edit changes the caller's data in
		// place.
		if(col >= children.length || modelList == null || modelList.size() == 0) return;
		ListElement element = (ListElement) modelList.get(row);
		((Object[])element.getListObject())[col] = value;
	}

	/**
	 * Listeners are not kept, so the JTable learns about new rows only through setTableElements,
	 * which calls finalizeLayout to revalidate and repaint.
	 */
	public void addTableModelListener(TableModelListener listener){}

	public void removeTableModelListener(TableModelListener listener){}

	//ends TableModel Methods

    /**
     * Empty method; columns are not added as child components.
     */

	public void addChildComponents() throws InsightWizardException
	{
	}

	/**
	 * Causes the table and its columns to be laied out.
	 */
	public void finalizeLayout()
	{
		calculateTableSize();
		Dimension size = getJScrollPane().getSize();
		Insets insets = getJComponent().getInsets();
		int width = size.width;
		TableColumnModel colModel = table.getColumnModel();
		for(int ix = 0; ix < children.length; ix++)
		{
			TableColumn tc = colModel.getColumn(ix);
			// Header renderers are installed only on the first layout; later calls just refresh
			// widths, names and editors.
			if(firstLayout)
			{
				tc.setHeaderRenderer(new IWTableHeaderRenderer(children[ix]));
			}
			// Preferred widths are computed from the scroll pane's current width, and each column
			// may shrink to half of that width.
			tc.setPreferredWidth(children[ix].getPreferredWidth(width));
			tc.setMinWidth(children[ix].getPreferredWidth(width) / 2);
			tc.setResizable(children[ix].isResizeable());
			tc.setHeaderValue(children[ix].getColumnName());
			if(children[ix].isEditable())
			{
				try
				{
					TableCellEditor ed = children[ix].getEditor();
					if(ed != null)
					{
						tc.setCellEditor(ed);
						ed.addCellEditorListener(this);
					}
				}
				catch(InsightWizardException e)
				{
					logException("table", e);
				}
			}
		}
		table.setBounds(insets.left, insets.right, table.getPreferredSize().width, table.getPreferredSize().height);
		table.getTableHeader().resizeAndRepaint();
		// Restores the scroll position saved by the last user selection, then clears it so later
		// layouts do not jump back to it.
		if(viewPos != null)
		{
			getJScrollPane().getViewport().setViewPosition(viewPos);
			viewPos = null;
		}
		table.revalidate();
		table.repaint();
		firstLayout = false;
	}

	/**
	 * Calculates the Table's preferred size based on its current size and
	 * number of rows.
	 */
	private void calculateTableSize()
	{
		// Makes the table at least as tall as the visible area. For example, a 400x300 pane with
		// 1-pixel insets and a 20-pixel header leaves 398x278; 30 rows of 16 pixels need 480 and
		// so set 398x480, while 10 rows need only 160 and get 398x278.
		Dimension size = getJScrollPane().getSize();
		Insets insets = getJScrollPane().getInsets();
		String hhString = getAttribute("headerheight");
		int headerHeight = table.getTableHeader().getHeight();
		// The "headerheight" attribute is used only while the header has no real height yet, as it
		// does before its first layout.
		if(headerHeight <= 0 && hhString != null)
		{
			headerHeight = new Integer(hhString).intValue();
		}
		table.getTableHeader().setPreferredSize(new Dimension(size.width, headerHeight));
		Dimension minSize = new Dimension(size.width - (insets.left + insets.right), size.height - (insets.top + insets.bottom + headerHeight));
		int width = minSize.width;
		int height = minSize.height;
		int preferredHeight = modelList.size() * table.getRowHeight();
		Dimension preferredSize = preferredHeight > height ? new Dimension(width, preferredHeight) : new Dimension(width, height);
		table.setPreferredSize(preferredSize);
		table.setPreferredScrollableViewportSize(preferredSize);
	}

    /**
     * Gets the JScrollPane object contained by this class.
     *
     * @return JScrollPane object contained by this class.
     */

	public JScrollPane getJScrollPane()
	{
		return scrollPane;
	}

    /**
     * Gets the JTable object contained by this class.
     *
     * @return JTable object contained by this class.
     */

	public JTable getJTable()
	{
		return table;
	}

	/**
	 * Returns the JTable as the component to print.
	 */

	public JComponent getPrintComponent()
	{
	    return getJTable();
	}

	protected JComponent getDropComponent()
	{
		return getJTable();
	}

    /**
     * Gets the selected elements, each wrapped in a SelectionItem.
     */

	public List getSelectedElements()
	{
		ArrayList retList = new ArrayList();
		Iterator iter = modelList.iterator();
		while(iter.hasNext())
		{
			ListElement element = (ListElement) iter.next();
			if(element.isSelected())
			{
				retList.add(new SelectionItem(element, true));
			}
		}
		return retList;
	}

	/**
	 * Gets the element under the mouse, selecting its row if it is not
	 * already selected; clears the selection if no row is hit.
	 */

	protected ListElement getSelectedItem(MouseEvent e)
	{
		Point point = e.getPoint();
		// rowAtPoint returns -1 below the last row or outside the table, which clears the
		// selection.
		int index = table.rowAtPoint(point);
		if(index != -1)
		{
			boolean currentlySelected = false;
			int[] selectedIndices = table.getSelectedRows();
			for(int ix = 0; ix < selectedIndices.length; ix++)
			{
				if(selectedIndices[ix] == index)
				{
					currentlySelected = true;
					break;
				}
			}

			// Right-clicking a row that is already part of a multi-row selection keeps that
			// selection; any other row replaces it with just that row.
			if(!currentlySelected)
			{
				table.setRowSelectionInterval(index, index);
			}
			return (ListElement)modelList.get(index);
		}
		table.clearSelection();
		return null;
	}

    /**
     * Does nothing.
     */

	public void setSelectedElements(List elements){}

    /**
     * Gets the JTable.
     */

	public JComponent getLayoutComponent()
	{
		return table;
	}

	// CellEditorListener interface methods.
	public void editingCanceled(ChangeEvent e) {}

	public void editingStopped(ChangeEvent e){
		Object x = "", y = x;
	}
	// end CellEditorListener methods.
	private class LocalMouseAdapter extends MouseAdapter
	{
		/**
		 * Non-null while a double-click event is pending, so further double clicks are ignored
		 * until it has fired.
		 */
		private javax.swing.Timer timer = null;
		private MouseEvent theME;

		public void mouseClicked(MouseEvent me)
		{
			synchronized(this)
			{
				if (me.getClickCount() == 2 && timer == null)
				{
					theME = me;
					// A zero-delay, non-repeating timer runs the action later on the event
					// dispatch thread, after the click's selection change has been processed, so
					// the event carries the selected list from the latest processSelection.
					timer = new javax.swing.Timer(0,
						new java.awt.event.ActionListener()
						{
							public void actionPerformed(ActionEvent evt)
							{
								try
								{
									IWSelectEvent ev = TableViewAdapter.this.createSelectEvent(TableViewAdapter.this.eventID);
									ev.setEventObject(theME);
									ev.setSelectedObjects(selected);
									ev.setDoubleClick(true);
									ev.fireEvent();
								}
								catch(InsightWizardException e)
								{
									logException("tva", e);
								}
								timer.stop();
								timer = null;
							}
						});
					timer.setRepeats(false);
					timer.start();
				}
			}
		}
	}

	/**
	 * Configures its look once, on first use, and registers itself with its column view so that
	 * view can reach it.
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
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column)
		{
			DefaultTableCellRenderer cell = (DefaultTableCellRenderer)super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
			if(!isSet)
			{
				// The header background comes from the adapter's style, with white as the default.
				setBackground(InsightWizardUtils.decodeColor(getStyle().getProperty("TableHeader.background", "white")));
				setName(columnView.getUINode().getParserTreeElement().getElementId());
				setText(columnView.getColumnName());
				setHorizontalAlignment(columnView.getHeaderJustificationHint());
				isSet = true;
			}
			return this;

		}
	}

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
				Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if(isSelected)
			{
				setForeground(selectedFG);
				// On a selected row the configured selection colors override whatever colors the
				// base renderer chose.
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
				Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			if(isSelected)
			{
				setForeground(selectedFG);
				super.setBackground(selectedBG);
			}
			else
			{
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			// A null value is shown as an unchecked box; a non-Boolean value would throw a
			// ClassCastException.
			setSelected(value != null && (Boolean)value);
			return this;
		}
	}

	static class NumberRenderer extends DefaultCellRenderer
	{
		public NumberRenderer(TableViewAdapter tv, Color selectedFG,
				Color selectedBG, int alignment)
		{
			super(tv, selectedFG, selectedBG, alignment);
		}
	}

	static class DoubleRenderer extends NumberRenderer
	{
		NumberFormat formatter;
		public DoubleRenderer(TableViewAdapter tv, Color selectedFG,
				Color selectedBG, int alignment)
		{
			super(tv, selectedFG, selectedBG, alignment);
		}

		/**
		 * The formatter is created on first use with the default locale's number format, so
		 * grouping and decimal separators follow that locale.
		 */
		public void setValue(Object value)
		{
			if (formatter == null) {
                formatter = NumberFormat.getInstance();
			}
			setText((value == null) ? "" : formatter.format(value));
		}
	}

	static class DateRenderer extends DefaultCellRenderer
	{
		DateFormat formatter;
		public DateRenderer(TableViewAdapter tv, Color selectedFG,
				Color selectedBG, int alignment)
		{
			super(tv, selectedFG, selectedBG, alignment);
		}

		/**
		 * Uses the default date-only format, so any time of day is not shown.
		 */
		public void setValue(Object value)
		{
			if (formatter == null) {
                formatter = DateFormat.getDateInstance();
			}
			setText((value == null) ? "" : formatter.format(value));
		}
	}

	static class IconRenderer extends DefaultCellRenderer
	{
		public IconRenderer(TableViewAdapter tv, Color selectedFG,
				Color selectedBG, int alignment)
		{
			super(tv, selectedFG, selectedBG, alignment);
		}

		/**
		 * Values that are not Icons render as an empty cell, with no text.
		 */
		public void setValue(Object value)
		{
			setIcon((value instanceof Icon) ? (Icon)value : null);
		}
	}

    static Class objectClass;
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, keeping the
     * original as its cause.
     */
    static Class classForName(String className) {
      try {
        return Class.forName(className);
      } catch(ClassNotFoundException notFound) {
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(notFound);
      }
    }

}
