/*
 * Wraps a combo box whose entries are SelectionItem objects and reports the user's choices.
 * dataList holds the items and the combo box holds their strings at the same indexes; selected is
 * the current item's index or -1. setElements and setSelectedItem change both under program
 * control. actionPerformed turns a user choice into a setter call on the peer controller or a
 * select event. blockEvents and eventsAreBlocked keep these two paths from triggering each other.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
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
 *  Wrapper for JComboBoxes.
 *  A combox box of option choices.
 *  Maps JComboBoxes to ChoiceField.
 */
public
    class ChoiceFieldViewAdapter
    extends SwingViewAdapter
    implements ChoiceField,
               ActionListener
{
    /**
     * Shared by all instances and read once when the class loads.
     */
    static Color iconFgColor = UIMapManager.getStyle("choicefield")
            .getForeground();

    private class CoreCombBoxIcon
        implements Icon, Serializable
    {
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            JComponent component = (JComponent)c;

            int iconWidth = getIconWidth();

            g.translate(x, y);

            g.setColor(iconFgColor);

            // Each row starts one pixel further right and ends one pixel earlier: row 0 spans 0..9
            // and row 4 spans 4..5, drawing a downward triangle 10 wide and 5 high.
            g.drawLine(0, 0, iconWidth - 1, 0);
            g.drawLine(1, 1, 1 + (iconWidth - 3), 1);
            g.drawLine(2, 2, 2 + (iconWidth - 5), 2);
            g.drawLine(3, 3, 3 + (iconWidth - 7), 3);
            g.drawLine(4, 4, 4 + (iconWidth - 9), 4);

            g.translate( -x, -y);
        }

        public int getIconWidth()
        {
            return 10;
        }

        public int getIconHeight()
        {
            return 5;
        }
    }

    // Replacement class for superclass to modify setMargin(d,d,d,d) for MetalComboBoxButton

    private class CoreJComboBox
        extends JComboBox
    {

        public CoreJComboBox(Object[] object)
        {
            super(object);

            super.setBackground(getStyle().getBackground());

            Object tmp = super.getComponents();

            try
            {
                Component[] component = super.getComponents();
                // Only the Metal look and feel's arrow button is restyled; with other look and
                // feels the first child is left alone.
                if (component[0] instanceof MetalComboBoxButton)
                {

                    MetalComboBoxButton lmcbb = (MetalComboBoxButton)
                            component[0];

                    lmcbb.setMargin(new Insets(-3, -3, -3, -1)); // top,left,bottom,right

                    lmcbb.setBorderPainted(false);

                    lmcbb.setBackground(new Color(192, 192, 192));

                    lmcbb.setComboIcon(new CoreCombBoxIcon());
                }}
            catch (ClassCastException e)
            {
                logInfo("cva#CoreJComboBox - ClassCastException: " + tmp);
            }
        }
    }

    private final static SelectionItem[] LIST_TYPE = new SelectionItem[0];

    /**
     * Null when no action attribute is configured.
     */
    String eventID;

    SelectionItem[] dataList;

    int selected;

    boolean initialFocus;

    public ChoiceFieldViewAdapter(UINode uiNode)
    {
        super(uiNode);

        dataList = LIST_TYPE;
        selected = -1;
        initialFocus = false;
    }

    public void createUIComponent()
        throws InsightWizardException
    {
        setJComponent(new CoreJComboBox(EMPTY_OBJECT_ARRAY));

        getJComboBox().getUI();

        setupEventSupport();

        // Boolean parsing gives true only for the text true in any letter case; the value is read
        // here and used on each activation.
        initialFocus = new Boolean(getAttribute("focus")).booleanValue();
    }

    /**
     * Listens for combo box actions when an action, a value or child
     * elements are configured.
     */
    private void setupEventSupport()
        throws InsightWizardException
    {
        // eventID is assigned on every call because it is the first operand; the listener is added
        // only if an action, a value or child elements exist.
        if (((eventID = getAttribute("action")) != null) ||
            getAttribute("value") != null ||
            (getUINode().getParserTreeElement().getChildren().size() != 0))
            getJComboBox().addActionListener(this);
    }

    public void setUIComponentProperties()
        throws InsightWizardException
    {
        super.setUIComponentProperties();

        getJComboBox().getComponent(0).setBackground(getStyle().getBackground());

        getJComboBox().setBorder(InsightWizardUtils.getBorderStyle("lowered"));
    }

    public
        IWSelectEvent createSelectEvent(String action)
        throws InsightWizardException
    {
        return (IWSelectEvent)createEvent(15, action);
    }

    public JComboBox getJComboBox()
    {
        return (JComboBox)getJComponent();
    }

    public void onActivate(IWEventBase event)
        throws InsightWizardException
    {
        super.onActivate(event);

        if (initialFocus)
            getJComponent().requestFocusInWindow();

        getJComponent().setFocusable(hasFocusRoot());

        // Applied only when getActivationCount returns 1, so later activations keep any enabled
        // state set since.
        if ( (getActivationCount() == 1) && (getAttribute("enabled") != null))
            setEnabled(new Boolean(getAttribute("enabled")).booleanValue());
    }

    public List getElements()
    {
        // Returns a new list; changing it does not change dataList, though the items themselves
        // are shared.
        ArrayList al = new ArrayList(dataList.length);

        for (int ix = 0; ix < dataList.length; ix++)
            al.add(dataList[ix]);

        return al;
    }

    public void setElements(List elements)
    {
        // Removing and adding combo items can notify action listeners, and blocking keeps
        // actionPerformed from treating these changes as user choices.
        blockEvents();

        getJComboBox().removeAllItems();

        dataList = (SelectionItem[])elements.toArray(LIST_TYPE);
        selected = -1;

        SelectionItem item;
        for (int ix = 0; ix < dataList.length; ix++)
        {
            item = dataList[ix];

            // If several items are marked selected the last one wins; with none marked, selected
            // stays -1.
            if (item.isSelected())
                selected = ix;

            getJComboBox().addItem(item.toString());
        }

        if (selected != -1)
            getJComboBox().setSelectedIndex(selected);

        unBlockEvents();
    }

    public void setSelectedItem(Object anItem)
    {
        SelectionItem item = anItem instanceof ListElement ?
            (SelectionItem)anItem : new SelectionItem(anItem);

        for (int ix = 0; ix < dataList.length; ix++)
        {
            // Items are compared by the string of their list object, so distinct objects with
            // equal text count as the same.
            if (item.getListObject().toString().equals(dataList[ix].
                getListObject().toString()))
            {
                selected = ix;
                dataList[ix].setSelected(true);
            }

            else
                dataList[ix].setSelected(false);
        }

        // With no valid index the first entry is shown if there is one; with three items and
        // selected -1, the combo shows index 0. When nothing matched, selected keeps its earlier
        // value.
        getJComboBox().setSelectedIndex( (selected < 0) ? ( (dataList.length > 0) ? 0 : -1) : selected);
    }

    /**
     *  locate selected entry in combo-box, return selected entry.
     */
    private SelectionItem locateSelectedItem(String item)
    {
        SelectionItem selectedItem = null;

        // A null string yields null without touching the selection flags.
        if (item == null)
            return null;

        for (int ix = 0; ix < dataList.length; ix++)
        {
            // Updates the selected field and the items' flags as a side effect; when nothing
            // matches, every flag is cleared but selected keeps its value.
            if (item.equals(dataList[ix].getListObject().toString()))
            {
                selected = ix;
                dataList[ix].setSelected(true);
                selectedItem = dataList[ix];
            }

            else
                dataList[ix].setSelected(false);
        }

        return selectedItem;
    }

    public Object getSelectedItem()
    {
        return (selected < 0) ? null : dataList[selected];
    }

    public int getSize() { return dataList.length; }

    public Object getElementAt(int index)
    {
        // Returns the list object's string, the same text that locateSelectedItem compares
        // against.
        return dataList[index].getListObject().toString();
    }

    public void actionPerformed(ActionEvent e)
    {
        // Re-entrant calls, such as those caused by the setter or the fired event changing the
        // combo box, are dropped while blocked; finally always unblocks.
        if (eventsAreBlocked())
            return;

        blockEvents();

        try
        {
            // The combo box holds strings, so the selected value is cast to String and mapped back
            // to its SelectionItem.
            String str = (String)((CoreJComboBox)e.getSource()).
                    getSelectedItem();

            SelectionItem selected = locateSelectedItem(str);

            // With a setter the chosen item goes to it first; the early return still passes
            // through finally, so events are unblocked.
            if (hasSetterMethod())
            {
                setViaSetterMethod(new Object[]
                        {
                        selected});


                    // the setter updates the user object; a select event is only fired when an action is configured

                if (eventID == null)
                    return;
            }

            IWSelectEvent cEvent = createSelectEvent(eventID);

            ArrayList list = new ArrayList(1);
            // The event carries an empty list when the string matched no item.
            if (selected != null)
                list.add(selected);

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
            unBlockEvents();
        }
    }

    public void setText(String text)
    {
    }

    public void setText(SelectableString text)
    {
    }

    public String getText()
    {
        // Returns an empty string rather than null when nothing is selected.
        Object selected = getSelectedItem();

        return (selected != null) ? getSelectedItem().toString() : "";
    }
}
