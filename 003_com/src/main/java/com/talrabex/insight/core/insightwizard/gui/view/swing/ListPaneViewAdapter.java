package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.iface.Style;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Swing list view that serves as its own ListModel, so the JList always reads rows straight from
 * dataList.
 */
public class ListPaneViewAdapter
	extends MultiContextMenuViewAdapter
	implements ListPane, ListModel, ListSelectionListener
{

	JList jList = null;
	List dataList = new ArrayList();
	String action;
	/**
	 * True only while setElements reloads the list, so selection events raised by that reload are
	 * not sent on as actions.
	 */
	boolean isPriming;

	public ListPaneViewAdapter(UINode uiNode)
	{
		super(uiNode);
	}

	public void createUIComponent()
		throws InsightWizardException
	{
		setJComponent(createComponent());
		// Swaps the colours so selected rows draw inverted; applyStyle may later replace both
		// selection colours.
		jList.setSelectionBackground(jList.getForeground());
		jList.setSelectionForeground(jList.getBackground());
		super.createUIComponent();
	}

	protected void setupEventSupport()
		throws InsightWizardException
	{
		// A selection listener is added only when an "action" attribute exists; valueChanged
		// relies on action being set.
		if ((action = getAttribute("action")) != null)
			jList.addListSelectionListener(this);

		String selType = getAttribute("selType");
		String select = getAttribute("select");

		// A missing "selType" attribute throws NullPointerException here.
		if (selType.equals("none"))
		{
			jList.setEnabled(false);
  		// Setting the list disabled would grey every cell; this renderer ignores setEnabled so
  		// rows keep their normal colours.
  		jList.setCellRenderer(new DefaultListCellRenderer()
  			{
    		public void setEnabled(boolean b) {}
  			});
		}
		else if (select != null)
		{
			int mode = ListSelectionModel.SINGLE_SELECTION;
			if (selType.equals("interval"))
			  mode = ListSelectionModel.SINGLE_INTERVAL_SELECTION;
			else if (selType.equals("multiple"))
			  mode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;

			jList.setSelectionMode(mode);
		}
	}

	private JComponent createComponent()
	{
		// Passing this adapter as the model means getSize and getElementAt read from dataList.
		jList = new JList(this);

		jList.setSelectionBackground(InsightWizardUtils.decodeColor(getAttribute("selcolor")));
		jList.setForeground(getPreferredForegroundColor());
		jList.setBackground(getPreferredBackgroundColor());

		ParserTreeElement element = getUINode().getParserTreeElement();

		// Throws NumberFormatException when "rowheight" is given but not numeric.
		String rowHeightAttr = element.searchAttributeList("rowheight");
		if (rowHeightAttr != null && rowHeightAttr.length() > 0)
		{
			int rowHeight = Integer.valueOf(rowHeightAttr).intValue();
			jList.setFixedCellHeight(rowHeight);
		}

		JScrollPane scrollPane =
	    new JScrollPane(jList);
	  scrollPane.setFocusable(false);
	  scrollPane.setVerticalScrollBarPolicy(
	    ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(
	    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setWheelScrollingEnabled(true);
		scrollPane.setBorder(InsightWizardUtils.getBorderStyle("lowered"));

		return scrollPane;
	}

	/*
	 * Sizes the list to the visible extent of the scroll pane's viewport.
	 */
	public void finalizeLayout()
	{
	  Dimension size =
	  	getJScrollPane().getViewport().getExtentSize();
	  Insets insets = getJComponent().getInsets();

	  int width = size.width;

	  // Fixes the minimum size to the viewport extent so the list fills the visible area; the
	  // preferred and maximum size grow past it with the rows, so the scroll bars can reach them.
	  Dimension rows = jList.getUI().getPreferredSize(jList);
	  Dimension view = new Dimension(Math.max(width, rows.width), Math.max(size.height, rows.height));
	  jList.setPreferredSize(view);
		jList.setMaximumSize(view);
		jList.setMinimumSize(size);

	  jList.setBounds(insets.left, insets.right, width,
                    size.height - (insets.top + insets.bottom));
	}

	public JScrollPane getJScrollPane()
	{
		return (JScrollPane)getJComponent();
	}

	public JList getJList()
	{
		return jList;
	}

	protected JComponent getDropComponent()
	{
		return jList;
	}

	public JComponent getLayoutComponent()
	{
		return jList;
	}

	protected JComponent getPopupComponent(UINode itemNode)
	{
		return jList;
	}

	public List getElements()
	{
		return dataList;
	}

	public List getSelectedElements()
	{
		// Each selected value is wrapped in a new SelectionItem; the returned list is new, never
		// dataList itself.
		Object[] elements = getJList().getSelectedValues();
		ArrayList retList = new ArrayList(elements.length);
		for (int ix=0; ix<elements.length; ix++)
			retList.add(ix, new SelectionItem(elements[ix]));

		return retList;
	}

	protected ListElement getSelectedItem(MouseEvent e)
	{
		Point point = e.getPoint();
		int index = jList.locationToIndex(point);

		// determine if the item is clicked or outside the actual components
		// area
		if (index != -1 && jList.getCellBounds(0, index).contains(point.x, point.y))
		{
 			// By default the item is selected on mouseclick, if there are
 			// no selections, select the item.  If there is already a selection
 			// we have to select the item only if it is part of an existing
 			// selection (i.e. the context menu is going to act on a selected
 			// group).
 			boolean currentlySelected = false;
			int[] selectedIndices = jList.getSelectedIndices();

			// determine if the clicked item is part of currently selected
			// items
 			for (int ix=0; ix<selectedIndices.length; ix++)
 				if (selectedIndices[ix] == index)
 				{
 					currentlySelected = true;
   				break;
 				}

			// Right-clicking inside an existing multi-row selection keeps it, so the context menu
			// acts on the whole group.
			if (!currentlySelected)
				jList.setSelectedIndex(index);

			// With several rows selected this returns only the first selected value.
			return (ListElement)jList.getSelectedValue();
		}
		else
		{
			jList.clearSelection();
			return null;
		}
	}

	public void selectElements(List elements)
	{
		System.out.println("ListPanelView#selectElemnt: " + elements);
		Iterator iter = elements.listIterator();
		boolean firstMatch = true;
		while (iter.hasNext())
		{
			// Matches by toString; for each element only the first equal row is chosen. The first
			// match replaces any earlier selection and later matches are added to it.
			String element = iter.next().toString();
			for (int ix=0; ix<dataList.size(); ix++)
			{
				if (element.equals(dataList.get(ix).toString()))
				{
					if (firstMatch)
						getJList().setSelectedIndex(ix);
					else
						getJList().addSelectionInterval(ix, ix);
					firstMatch = false;
					break;
				}
			}
		}
	}

	public void setElements(List elements)
	{
		// If several SelectionItems are flagged selected, the last one wins.
		int selected = -1;
		dataList.clear();
		for (int ix=0; ix<elements.size(); ix++)
		{
			Object next = elements.get(ix);
			dataList.add(next);
			if (next instanceof SelectionItem && ((SelectionItem)next).isSelected())
				selected = ix;
		}
		isPriming = true;
		// setListData replaces the model with a plain array model, so from here on the list no
		// longer reads from this adapter.
		getJList().setListData(dataList.toArray());  // reset the list
		if (selected != -1)
			getJList().setSelectedIndex(selected);
		isPriming = false;
	}

	protected void setPaneProperties(JComponent comp)
	{
		JScrollPane jsp = (JScrollPane) comp;
		jsp.setName(getUINode().getParserTreeElement().getElementId());
		jsp.setBorder(InsightWizardUtils.getBorderStyle(getAttribute("border",
  		"none"), "1,1,1,1"));
		jsp.setViewportBorder(InsightWizardUtils.getBorderStyle("none",
  		getAttribute("insets", "0,0,0,0")));
	}

	// implement the ListModel interface.
	public int getSize()
	{
		return dataList.size();
  }

	public Object getElementAt(int index)
	{
		// Every stored element must be a ListElement, or this cast fails.
		return ((ListElement)dataList.get(index)).getListObject();
	}

	/**
	 * Listeners are dropped, so changes to dataList reach the view only through setListData.
	 */
	public void addListDataListener(ListDataListener l) {};

	public void removeListDataListener(ListDataListener l) {};


	// implement ListSelectionListener
	public void valueChanged(ListSelectionEvent e)
	{
		if (isPriming)
			return;

		try
		{
			IWEventBase event = uiNode.getBaseControllerAdapter()
				.createEvent(IWEventType.SELECT_EVENT, action);
			event.setEventObject(e);
			event.fireEvent();
		}
		catch (InsightWizardException exc)
		{
  		logException(exc);
		}
	}



  protected boolean isFocusable()
  {
    return true;
  }

	protected Style applyStyle()
	{
    Style style = super.applyStyle();

		jList.setSelectionForeground(style.getSelectedForeground());
		jList.setSelectionBackground(style.getSelectedBackground());
    return style;
	}
}
