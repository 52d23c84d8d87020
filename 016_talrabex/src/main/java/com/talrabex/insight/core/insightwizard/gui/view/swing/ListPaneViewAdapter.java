package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.iface.Style;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.ListElement;
import com.talrabex.insight.core.insightwizard.gui.iface.ListPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Description: ListPaneViewAdapter is the Swing implementation of the ListPaneView.
 */
public class ListPaneViewAdapter extends MultiContextMenuViewAdapter implements ListPane, ListModel, ListSelectionListener
{

	/**
	 * The list widget; it is created in createComponent and wrapped in the scroll pane that
	 * becomes this adapter's component.
	 */
	JList jList = null;
    /**
     * Backing store for the ListModel methods below; it holds whatever objects setElements
     * received, in order.
     */
    List dataList = new ArrayList();
    /**
     * True only while setElements loads data, so valueChanged does not fire an action for a
     * selection made by code.
     */
    boolean isPriming;
    String action;

	/**
	 * Constructor, passes the UINode to the superclass.
	 *
	 * @see com.talrabex.insight.core.insightwizard.gui.view.swing.BaseViewAdapter#BaseViewAdapter(UINode)
	 */
	public ListPaneViewAdapter(UINode uiNode) {
		super(uiNode);
	}

	/**
	 * Creates the UI component when it is called by the UIBuilder. It calls it's created component
	 * the jComponent. It then calls parent createUIComponent mehtod.
	 *
	 * @see com.talrabex.insight.core.insightwizard.gui.view.swing.BaseViewAdapter#createUIComponent()
	 */
    public void createUIComponent() throws InsightWizardException {

        setJComponent(createComponent());
        jList.setSelectionBackground(jList.getForeground());
        jList.setSelectionForeground(jList.getBackground());
        super.createUIComponent();
    }

	/**
	 * Registers the selection listener when an action is given and sets the
	 * selection mode from the "selType" attribute.
	 */
    protected void setupEventSupport() throws InsightWizardException {

        // The selection listener is added only when an "action" attribute exists, so valueChanged
        // never runs with a null action.
        if ((action = getAttribute("action")) != null){
            jList.addListSelectionListener(this);
        }

        String selType = getAttribute("selType");
        String select = getAttribute("select");
        // Support types for selType
        // none = disabled listpane
        // single = single selection
        // interval = interval selection
        // multiple = multiple interval selection
        if (selType.equals("none")) {
            // With "none" the list is disabled; the renderer below ignores setEnabled so rows keep
            // their normal look instead of greyed text.
            jList.setEnabled(false);
            // Allow for selected foreground color:
            jList.setCellRenderer(new DefaultListCellRenderer() {
               	public void setEnabled(boolean enabled){
	            	// Never set foreround & background, always use L&F colors
	    		}
		   });
		} else if (select != null) {
			// Any selType other than "interval" or "multiple" falls back to single selection; the
			// mode is set only when a "select" attribute is present.
			int mode = ListSelectionModel.SINGLE_SELECTION;
            if (selType.equals("interval")) {
				mode = ListSelectionModel.SINGLE_INTERVAL_SELECTION;
			} else if (selType.equals("multiple")) {
				mode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
			}
			jList.setSelectionMode(mode);
		}

	}

	/**
	 * creates a JComponent where it sets listeners, preferences and returns the new jList JComponent
	 *
	 * @return    JComponent that has been made.
	 */
	private JComponent createComponent() {
        // The adapter is its own ListModel, so the JList reads rows through getSize and
        // getElementAt.
        jList = new JList(this);

		// Ensure that a selected foreground exists
	    jList.setSelectionBackground(InsightWizardUtils.decodeColor(getAttribute("selcolor")));
		jList.setForeground(getPreferredForegroundColor());
        jList.setBackground(getPreferredBackgroundColor());
        //NEED TO: add rowheight to parser treee

        ParserTreeElement element = getUINode().getParserTreeElement();

        // The row height is parsed but not applied.
        new Integer(element.searchAttributeList("rowheight")).intValue();

        // The scroll pane, not the JList, is returned and becomes the jComponent; getJScrollPane
        // relies on that cast.
        JScrollPane scrollPane = new JScrollPane(jList);
        scrollPane.setFocusable(false);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setWheelScrollingEnabled(true);
        scrollPane.setBorder(InsightWizardUtils.getBorderStyle("lowered"));

        return scrollPane;
	}


    /**
     * Allow the JList to scroll instead of fitting on the parent.  This
     * way, page up/down will work normally.
     */
    public void finalizeLayout() {
        // Sizing the list to at least the viewport's visible extent, and past it with the rows, lets
        // it scroll inside the pane, so page up and page down move by a page.
        Dimension size = getJScrollPane().getViewport().getExtentSize();

        Insets insets = getJComponent().getInsets();
        int lWidth = size.width;
        Dimension rows = jList.getUI().getPreferredSize(jList);
        Dimension view = new Dimension(Math.max(lWidth, rows.width), Math.max(size.height, rows.height));
        jList.setPreferredSize(view);
		jList.setMaximumSize(view);
		jList.setMinimumSize(size);
		// The height drops the component's top and bottom insets; for a 200 pixel extent with 2
		// pixel insets on each side, the list is 196 high.
		jList.setBounds(insets.left, insets.top,
            lWidth,
            size.height - (insets.top+insets.bottom));
    }

	/**
	 * Returns the List's as a JScrollPane Component
	 *
	 * @return
	 */
	public JScrollPane getJScrollPane() {
		return (JScrollPane)getJComponent();
	}

	/**
	 * returns jList
	 *
	 * @return JList
	 */
    public JList getJList() {
        return jList;
    }


    /**
     * Get the component used for receiving drop events.
     */
    protected JComponent getDropComponent()
    {
        return jList;
    }


	/**
	 * returns jList
	 *
	 * @return JComponent
	 */
    public JComponent getLayoutComponent() {
        return jList;
    }


	/**
	 * returns jList
	 *
	 * @return JComponent
	 */
    protected JComponent getPopupComponent(UINode popupNode) {
        return jList;
    }

	/**
	 * Returns a java.utils.List that contains the displayed elements of this list pane.
	 *
	 * @return List
	 *
	 * @see com.talrabex.insight.core.insightwizard.gui.iface.ListPane#getElements()
	 */
    public java.util.List getElements() {
        return dataList;
    }


	/**
	 * Get the selected elements of the the list
	 *
	 * @return List of ListElements.
	 */
	public java.util.List getSelectedElements()
	{
		// Each selected value is wrapped in a SelectionItem so callers get objects of a single
		// type.
		Object[] elements = getJList().getSelectedValues();
		ArrayList retList = new ArrayList(elements.length);
		for(int ix=0; ix<elements.length; ix++)
		{
			retList.add(ix, new SelectionItem(elements[ix]));
		}

		return retList;
	}


    /**
     * Get the item that the mouse was over as determined by the cell bound.
     *
     * @return The element under the cursor within a MouseEvent - or null if
     * none is found.
     */
    protected ListElement getSelectedItem(MouseEvent e)
    {

        // ensure that the item under the cursor is selected
        Point point = e.getPoint();
        int index = jList.locationToIndex(point);

        // locationToIndex returns the nearest row even below the last one, so the bounds check
        // keeps a click in empty space from picking that row.
        if(index != -1 && jList.getCellBounds(0, index).contains(point.x, point.y))
        {
        	// Ignore selection if value is already selected
        	boolean currentlySelected = false;
			int[] selectedIndices = jList.getSelectedIndices();
			for(int ix=0; ix<selectedIndices.length; ix++) {
        		if(selectedIndices[ix] == index) {
            		currentlySelected = true;
            	    break;
				}
            }

            // An item that is already selected is left alone, so right clicking inside a multiple
            // selection does not collapse it.
            if (!currentlySelected) {
            	jList.setSelectedIndex(index);
            }

        	return (ListElement)jList.getSelectedValue();
		}
		else
		{
			// A click outside every row clears the selection and returns null, which leads to the
			// general popup instead of the item menu.
			jList.clearSelection();
			return null;
		}
    }


    /**
     * Select the specified elements if they are found, otherwise just
     * ignore that element.
     *
     * @param The selected elements as a List of ListElement's.
     */
	public void selectElements(List elements) {

		System.out.println("ListPanelView#selectElemnt: " + elements);
		Iterator iter = elements.listIterator();
		int ix;
		boolean first = true;

		// Loop thru potential selected elements.
		while (iter.hasNext()) {
			// Elements are matched by their toString text. The first match replaces the
			// selection and later matches are added to it.
			String element = iter.next().toString();

			// Search for target elements.
			for (ix=0; ix<dataList.size(); ix++) {
				if (element.equals(dataList.get(ix).toString())) {
					if (first) {
						getJList().clearSelection();
						first = false;
					}
					getJList().addSelectionInterval(ix, ix);
					break;
				}
			}
		}
	}

	/**
    * Sets the ListElement objects that will be used for this list pane.
    *
    * @param elements The ListElement objects that will be used as the source
    * for the list item display or SelectionItem objects.
    */
    public void setElements(java.util.List elements) {
        // The list is replaced, not added to. If several SelectionItems are marked selected, the
        // last one wins.
        dataList.clear();
		Object next;
		int selectedRow = -1;
        for (int ix = 0; ix < elements.size(); ix++) {
			next = elements.get(ix);
            dataList.add(next);
			if (next instanceof SelectionItem) {
				if (((SelectionItem)next).isSelected()) {
					selectedRow = ix;
				}
			}
        }

		// Set the list's contents.
		isPriming = true;
        // isPriming is set before the data and selection change, so neither fires the action
        // event.
        getJList().setListData(dataList.toArray());

		if (selectedRow != -1) {
			getJList().setSelectedIndex(selectedRow);
		}
		isPriming = false;
    }

	/**
	 * Set the panes properties.
	 *
	 * @see com.talrabex.insight.core.insightwizard.gui.view.swing.BaseViewAdapter#setPaneProperties()
	 */
	protected void setPaneProperties(JComponent comp) {
		JScrollPane jsp = (JScrollPane)comp;

        jsp.setName(getUINode().getParserTreeElement().getElementId());
        jsp.setBorder(InsightWizardUtils.getBorderStyle(getAttribute("border","none"), "1,1,1,1"));
        jsp.setViewportBorder(InsightWizardUtils.getBorderStyle("none", getAttribute("insets", "0,0,0,0")));
	}





	//=============================================
	// Implementation of the ListModel Interface
	//=============================================


	/**
	 * Returns the size of the list
	 *
	 * @return int size.
	 */
	public int getSize() { return dataList.size(); }


	/**
	 * Returns an element at the specified index
	 *
	 * @param index
	 * @return Object at index in list
	 */
	public Object getElementAt(int index) {
        // Every stored element must be a ListElement, or this cast throws; the row shows
        // getListObject rather than the element itself.
        return ((ListElement)dataList.get(index)).getListObject();
    }


    /**
     * The listeners are not kept; changes appear only through setListData in setElements.
     */
    public void addListDataListener(ListDataListener l) {}
	public void removeListDataListener(ListDataListener l) {}




    public void valueChanged(ListSelectionEvent e)
	{
        if (isPriming) {
        	return;
        }
		try {
	        // Event type 15 is created with the "action" attribute captured in setupEventSupport.
	        // A failure is logged and does not reach Swing.
	        IWEventBase event = uiNode.getBaseControllerAdapter().createEvent(15, action);
            event.setEventObject(e);
			event.fireEvent();
		} catch (InsightWizardException exc) {
			logException(exc);
		}
    }

    /**
     * List panes must be able to receive focus on a mouse click.
     */
    protected boolean isFocusable() {
        return true;
    }


    /**
	 *  Apply a style to this view
   	 *
   	 */
   	protected Style applyStyle() {
		Style style = super.applyStyle();
        // The style's selection colours override the ones set in createUIComponent.
        jList.setSelectionForeground(style.getSelectedForeground());
        jList.setSelectionBackground(style.getSelectedBackground());
		return style;
    }

}
