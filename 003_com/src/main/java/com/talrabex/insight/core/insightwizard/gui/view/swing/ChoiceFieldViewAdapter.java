/*
 * Wraps a JComboBox as a single-choice field. The field keeps its own SelectionItem array and the
 * index of the selected item, and puts only each item's string into the combo box. setElements
 * refills the combo box while change events are blocked. When the user makes a choice,
 * actionPerformed finds the matching SelectionItem from the chosen string. It then passes the item
 * to the peer controller's setter, or fires a select event, or does both. The inner classes
 * restyle the Metal arrow button with a small drawn triangle.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
import com.talrabex.insight.core.insightwizard.gui.iface.ChoiceField;
import com.talrabex.insight.core.insightwizard.gui.iface.ListElement;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectableString;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.plaf.metal.MetalComboBoxButton;

/**
 * An InsightWizard choice field view adapter wraps a JComboBox leading
 * to support a simple "Choice" widget of the Windows-native SELECT variety.
 *
 */
public class ChoiceFieldViewAdapter extends SwingViewAdapter implements ChoiceField, ActionListener
{
    /**
     * Draws a downward triangle that is 10 pixels wide and 5 rows tall, in the style's foreground
     * colour.
     */
    private class CoreCombBoxIcon implements Icon, Serializable
    {
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            JComponent component = (JComponent)c;
            int iconWidth = getIconWidth();

            // Moves the origin to x,y so the lines can be drawn in icon coordinates; it is moved
            // back after drawing.
            g.translate(x, y);

            g.setColor(iconFgColor);
            // Each row starts one pixel further in and ends one pixel sooner: row 0 spans x 0 to
            // 9, row 1 spans 1 to 8, and row 4 spans only 4 to 5.
            g.drawLine( 0, 0, iconWidth-1, 0);
            g.drawLine( 1, 1, 1 + (iconWidth-3), 1);
            g.drawLine( 2, 2, 2 + (iconWidth-5), 2);
            g.drawLine( 3, 3, 3 + (iconWidth-7), 3);
            g.drawLine( 4, 4, 4 + (iconWidth-9), 4);

            g.translate(-x, -y);
        }

        public int getIconWidth()       { return 10; }
        public int getIconHeight()      { return 5; }

    }
    private class CoreJComboBox extends JComboBox
    {
        public CoreJComboBox(Object[] object)
        {
            super(object);
            super.setBackground(getStyle().getBackground());
            // Keeps the component array so the log message can show it if the cast fails.
            Object tmp = super.getComponents();
            try
            {
                Component[] component = super.getComponents();
                // The arrow button is restyled only under the Metal look and feel; under any other
                // look and feel it keeps its default appearance.
                if (component[0] instanceof MetalComboBoxButton)
                {
                    MetalComboBoxButton lmcbb = (MetalComboBoxButton)component[0];
                    // Negative insets pull the arrow icon out to the button's edges.
                    lmcbb.setMargin(new Insets(-3, -3, -3, -1));
                    lmcbb.setBorderPainted(false);
                    lmcbb.setBackground(new Color(192, 192, 192));
                    lmcbb.setComboIcon(new CoreCombBoxIcon());
                }
            }
            catch (ClassCastException e)
            {
                logInfo("cva#CoreJComboBox - ClassCastException: " + tmp);
            }
        }
    }
    /**
     * An empty array used both as the starting list and as the type given to toArray.
     */
    private static final SelectionItem[] LIST_TYPE = new SelectionItem[0];

    /**
     * Read once when the class loads, so a later change to the "choicefield" style does not change
     * the colour of icons already drawn.
     */
    static Color iconFgColor = UIMapManager.getStyle("choicefield").getForeground();
	String eventID;
	SelectionItem[] dataList = LIST_TYPE;
	/**
	 * -1 means nothing is selected; otherwise it is an index into dataList.
	 */
	int selected = -1;
    boolean initialFocus = false;
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * Public constructor.
	 */
	public ChoiceFieldViewAdapter(UINode uiNode)
	{
		super(uiNode);
	}

	/**
	 * Create the Swing component.
	 */
	public void createUIComponent() throws InsightWizardException
	{
		// The combo box starts empty; items are added only through setElements.
		setJComponent(new CoreJComboBox(EMPTY_OBJECT_ARRAY));
        // make sure the combo box UI delegate is initialized
        getJComboBox().getUI();
		setupEventSupport();
        this.initialFocus = new Boolean(getAttribute("focus")).booleanValue();

	}

	/**
	 * Add ourselves as an action listener if needed.
	 */
	private void setupEventSupport() throws InsightWizardException
	{
		// The assignment to eventID sits in the first operand, so it always runs, even though the
		// other two tests may be skipped. The listener is attached when there is an action, a
		// "value" attribute, or a child element in the parsed node.
		if ( ((this.eventID = getAttribute("action")) != null) ||
			(getAttribute("value") != null) ||
			getUINode().getParserTreeElement().getChildren().size() != 0)
		{
			getJComboBox().addActionListener(this);
		}
	}
	/**
	 * Set the component properties, the background and the border
	 * @throws InsightWizardException
	 */
	public void setUIComponentProperties() throws InsightWizardException
	{
		super.setUIComponentProperties();

		// Component 0 is the combo's arrow button, so the arrow takes the same background as the
		// rest of the field.
		getJComboBox().getComponent(0).setBackground(getStyle().getBackground());
        getJComboBox().setBorder(InsightWizardUtils.getBorderStyle("lowered"));

	}

	/**
	 * Create a select event.
	 *
	 * @param action The event ID.
	 */
	public IWSelectEvent createSelectEvent(String action) throws InsightWizardException
	{
		return ( (IWSelectEvent)createEvent(IWEventType.SELECT_EVENT, action) );
	}

	/**
	 * Get the combo box Swing component.
	 */
	public JComboBox getJComboBox()
	{
		return ((JComboBox)getJComponent());
	}

    public void onActivate(IWEventBase event) throws InsightWizardException
    {
        super.onActivate(event);
        // The "focus" attribute is read once in createUIComponent and is then honoured on every
        // activation.
        if (this.initialFocus)
        {
            getJComponent().requestFocusInWindow(); //-- make sure
        }
        getJComponent().setFocusable(hasFocusRoot());
        // The "enabled" attribute is applied only on the first activation, so later activations do
        // not undo enable changes made while running.
        if (getActivationCount() == 1)
        {
            if (getAttribute("enabled") != null)
            {
                setEnabled(new Boolean(getAttribute("enabled")).booleanValue());
            }
        }
    }


	/**
	 * Return a java.util.List containing the items in the choice field.
	 *
	 * @return List
	 */
	public List getElements()
	{
		// Copies the items into a new list, so changing the returned list does not change
		// dataList.
		ArrayList al = new ArrayList(dataList.length);

		for (int i = 0; i < dataList.length; i++)
		{
			al.add(dataList[ i ]);
		}

		return (al);
	}

	/**
	 * Set the list elements from a java.util.List.
	 *
	 * @param elements The elements to put in the choice box.
	 */
	public void setElements(List elements)
	{
		// Blocked events make actionPerformed ignore the combo events fired by removeAllItems,
		// addItem and setSelectedIndex while the list is rebuilt.
		blockEvents();
        ( (JComboBox)getJComponent()).removeAllItems();
		// The list must hold only SelectionItem objects, because the array copy is typed by
		// LIST_TYPE.
		dataList = (SelectionItem[])elements.toArray(LIST_TYPE);
		selected = -1;


		for (int i = 0; i < dataList.length; i++)
		{
			SelectionItem item = dataList[ i ];

			// If several items are flagged as selected, the last one wins: with items 0 and 2
			// flagged, selected becomes 2.
			if (item.isSelected())
				selected = i;

			( (JComboBox)getJComponent()).addItem(item.toString());
		}

		// When no item is flagged, selected stays -1 and the combo box keeps whatever default
		// selection it chose.
		if (selected != -1)
			( (JComboBox)getJComponent()).setSelectedIndex(selected);
        unBlockEvents();
	}

	/**
	 * Set the selected item in this choice field given an arbitrary item.
	 */
	public void setSelectedItem( Object anItem )
	{
		// A value that is not a ListElement is wrapped in a SelectionItem so it can be compared by
		// its list object.
		SelectionItem item = (anItem instanceof ListElement) ? (SelectionItem)anItem : new SelectionItem(anItem);

		for (int i = 0; i < dataList.length; i++)
		{
			// Items are compared by the string form of their list objects, and every other item is
			// cleared, so only the last match stays flagged.
			if (item.getListObject().toString().equals(dataList[ i ].getListObject().toString()))
			{
				selected = i;
				dataList[ i ].setSelected(true);
			}
			else
			{
				dataList[ i ].setSelected(false);
			}
		}

		((JComboBox)getJComponent()).setSelectedIndex( (selected >= 0 ? selected : (dataList.length > 0 ? 0 : -1)) );
	}

    /**
     * Marks the item whose list-object string equals the given text as selected and clears all the
     * others. It returns that item, or null when the text is null or matches no item; in both null
     * cases the selected index is not changed.
     */
    private SelectionItem locateSelectedItem(String item)
    {
        SelectionItem selectedItem = null;
        if (item == null)
        {
            return null;
        }
        else
        {
            for (int i = 0; i < dataList.length; i++)
            {
                if (item.equals(dataList[ i ].getListObject().toString()))
                {
                    selected = i;
                    dataList[ i ].setSelected(true);
                    selectedItem = dataList[ i ];

                }
                else
                {
                    dataList[ i ].setSelected(false);
                }
            }
            return selectedItem;
        }
    }

	/**
	 * Return the currently-selected item in this choice field.
	 */
	public Object getSelectedItem()
	{
		return ((selected < 0) ? null : dataList[ selected ]);
	}

	/**
	 * Return the number of elements in this choice field.
	 */
	public int getSize()
	{
		return dataList.length;
	}

	/**
	 * Return the string form of the item at the given index.
	 */
	public Object getElementAt(int index)
	{
		// Returns the string form of the item's list object; an index outside 0 to getSize()-1
		// throws.
		return dataList[ index ].getListObject().toString();
	}

	public void actionPerformed(ActionEvent e)
	{
		// Guards against re-entry: events raised while the list is being rebuilt, or while this
		// handler is running, are ignored.
		if (eventsAreBlocked())
		{
			return;
		}

		blockEvents();

		try
		{
            // The combo box holds the strings added by setElements, so its selection is turned
            // back into a SelectionItem here.
            SelectionItem selected = locateSelectedItem((String)((CoreJComboBox)e.getSource()).getSelectedItem());


            // When the peer has a setter, the chosen item is pushed to the model first. With no
            // action ID, the method returns before any select event is fired; the finally block
            // still unblocks events.
            if (hasSetterMethod())
            {
                setViaSetterMethod(new Object[]
                                                {
                                                selected
                });
                if (eventID == null)
                {
                    return;
                }
            }
			IWSelectEvent cEvent = createSelectEvent(eventID);
		    ArrayList list = new ArrayList(1);
            // The selection list is empty when the chosen string matched no item.
            if (selected != null)
            {
                list.add(selected);
            }

			cEvent.setEventObject(e);
			cEvent.setSelectedObjects(list);
			cEvent.fireEvent();
		}
		catch (InsightWizardException exc)
		{
			logException(exc);
		}
		finally
		{
			// Runs on every exit path, including the early return and a logged exception, so
			// events never stay blocked.
			unBlockEvents();
		}
	}

    /**
     * Both setText overloads do nothing; the text shown depends only on the selected item.
     */
    public void setText(String text)
    {
    }
    public void setText( SelectableString text)
    {
    }
    public String getText()
    {
        Object selected = getSelectedItem();
        // Returns the selected SelectionItem's toString, or an empty string when nothing is
        // selected.
        return (selected != null)  ? getSelectedItem().toString() : "";
    }
    
}
