package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.iface.Style;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.Selectable;
import com.talrabex.insight.core.insightwizard.gui.iface.Switchable;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JViewport;

/**
 *  Everything having to do with drawing a CheckBox or CheckBoxGroup goes on
 *  in this class, which is included by iw.jar, and extends EnabledObjectViewAdapter.
 *  <p>
 *  ToggleButtonViewAdapters are a special type of CheckBox that can be used to
 *  add Selection controls to a Panel with Visibility controllable.
 */
public abstract class SelectableViewAdapter extends EnabledObjectViewAdapter
        implements Selectable, ItemListener, Switchable
{
	/**
	 *  Used to track the state of my ToggleButtonViewAdapter(s) when they are
	 *  changing state
	 */
	protected boolean stateChanging = false;
	protected JToggleButton[] tbArray = null;
	protected String[] controlArray = null;
        protected String activeSubset = null;

	/**
	 *  This JPanel holds my toggle buttons when I show a list of selection
	 *  items; it lays them out whenever its bounds are set.
	 */
	protected JPanel theFieldPane = null;

        /**
         *  Sole constructor for this class.
         *
         * @param  iObj  The UINode Component that this ViewAdapter wraps.
         */
        public SelectableViewAdapter(UINode iObj)
        {
            super(iObj);
            activeSubset = getAttribute("subset");
        }

        /**
         *  Creates an IWSelectEvent for the given action
         *
         * @param  action       The action that appears after the EVENT = within
         *                      the command codes.
         * @return              The selectable event that was created, or null
         *                      if there is no action.
         */
        public IWSelectEvent createSelectionEvent( String action )
                throws InsightWizardException
        {
                // A null action or "event_nil" means no event, and callers must handle the null
                // result.
                return (action != null && ! action.equals("event_nil")) ? (IWSelectEvent)createEvent(15, action) : null;
        }

        /**
         *  Creates my Component for this ViewAdapter
         *
         * @exception  InsightWizardException  If the Component cannot be created
         */
        public void createUIComponent()
                throws InsightWizardException
        {
        	// With an occurs method, the control is a pane holding one button per list item.
        	// Otherwise it is a single button described by attributes.
        	if (hasOccursMethod())
        	{
            	setJComponent(createToggleButtonPane());
        	}
        	else
        	{
                tbArray = new JToggleButton[1];
                controlArray = new String[1];
                controlArray[0] = getDisplayText(getAttribute("reskey"));
                setJComponent(tbArray[0] = createButton(controlArray[0]));
                // The Boolean(String) constructor is true only for "true" in any letter case; null
                // or any other text gives false.
                getJToggleButton(0).setSelected((new Boolean(getAttribute("selected"))).booleanValue());

                if (getAttribute("action") != null || getAttribute("value") != null )
		{
                    tbArray[0].addItemListener(this);
                    tbArray[0].setText(controlArray[0]);
                }
                getJToggleButton(0).setName(getAttribute("id"));
                getJToggleButton(0).setText(controlArray[0]);
                // When the "label" attribute is "left", right-to-left orientation puts the text
                // before the check mark. A missing "label" attribute gives left-to-right.
                ComponentOrientation orientation = "left".equals(getAttribute("label")) ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT;
                getJToggleButton(0).setComponentOrientation(orientation);

            }
            updateUIComponent();
        }

        public void updateUIComponent()
                throws InsightWizardException
        {
            for (int ix = 0; ix < tbArray.length; ix++)
            {
                JToggleButton button = getJToggleButton(ix);
                Style theStyle = getStyle();
                Color selected = theStyle.getSelectedBackground();
                Color selFg = theStyle.getSelectedForeground();
                Color bg = theStyle.getBackground();

                button.putClientProperty("Button.disabledText", theStyle.getDisabledForeground());
                button.setToolTipText( getToolTipText() );
                // A button inside a pane that has a parent takes the pane's background; otherwise
                // it takes the style background.
                button.setBackground(theFieldPane != null && theFieldPane.getParent() != null  ? theFieldPane.getBackground() : bg);
                button.setForeground(theStyle.getForeground());
                button.setFont(theStyle.getFont());
            }
        }

        /**
         *  Constructs and assembles all the components necessary to display a
         *  ToggleButton Pane.  This pane is populated w/ one row per selection item
         *
         * @return                                   The assembled component which will be
         *                                           the Container for all the Toggle Buttons
         * @exception  InsightWizardException        If the populateControlArray method
         *                                           throws it
         */
        protected JPanel createToggleButtonPane()
                throws InsightWizardException
        {
            // this panel is kept in theFieldPane
            theFieldPane = new JPanel()
            {
                public void setBounds(int x, int y, int w, int h)
                {
                    super.setBounds(x, y, w, h);
                    // The background is forced to white on every resize, after any style colour
                    // that was applied earlier.
                    setBackground(Color.white);
                    layoutControlArray();
                }
                public Dimension getPreferredSize()
                {
                    // no size until we have a parent
                    if (getParent() == null) {
                        return new Dimension(0, 0);
                    }
                    // Each item takes a 24-pixel row. Example: 3 items give a height of 72, and a
                    // parent 200 wide gives a width of 192.
                    int height = tbArray != null ? tbArray.length * 24 : 0;
                    // When the pane sits in a scroll pane, the width is taken from the container
                    // that holds the viewport rather than from the viewport itself.
                    Container parent = getParent() instanceof JViewport
                        ? (Container)getParent().getParent()
                        : getParent();
                    int width = parent.getWidth();
                    Dimension retDim = new Dimension(
                        width <= 0 ? 0 : width - 8,
                        height
                    );
                    return retDim;
                }
            };

            theFieldPane.setLayout(null);
            populateControlArray(theFieldPane, (List)getViaOccursMethod(new Object[0]));
            return theFieldPane;
        }

        private void layoutControlArray() {
            Rectangle bounds = theFieldPane.getBounds();
            if (tbArray != null) {
                for (int ix = 0; ix < tbArray.length; ix++) {
                    // Each button is 20 pixels high in a 24-pixel row, inset 4 pixels on each
                    // side; this matches the width of 8 less in getPreferredSize.
                    tbArray[ix].setBounds(4, ix * 24, bounds.width - 8, 20);
                }
            }
        }


        /**
         *  Helper method to create and/or populate the ToggleButtons that reside
         *  in the pane.
         *
         * @param  parent                            The Container that will own the
         *                                           ToggleButtons
         * @param  controlList                       The List that contains the text for
         *                                           each component
         * @exception  InsightWizardException        If the EVTable cannot be built
         */
        protected void populateControlArray(JPanel parent, List controlList)
                throws InsightWizardException
        {
            if (controlList == null) {
                controlList = EMPTY_LIST;
            }

            ComponentOrientation orientation = "left".equals(getAttribute("label")) ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT;

            // Listeners are removed from the old buttons so that discarded buttons no longer fire
            // into this adapter.
            if (tbArray != null) {
                for (int ix = 0; ix < tbArray.length; ix++) {
                    tbArray[ix].removeItemListener(this);
                    tbArray[ix] = null;
                }
            }

            // an empty list gives zero-length arrays
            tbArray = new JToggleButton[controlList.size()];
            controlArray = new String[controlList.size()];

            if (parent.getLayout() instanceof GridLayout) {
                ((GridLayout)parent.getLayout()).setRows(controlList.size());
            }
            int ix = 0;

            parent.removeAll();

            boolean hasAction = getAttribute("action") != null;

            for (Iterator iter = controlList.iterator(); iter.hasNext();) {
                SelectionItem element = (SelectionItem)iter.next();

                String fieldName = element.getListObject().toString();

                JToggleButton tb = createButton(fieldName);
                // Links each button back to this adapter through a client property.
                tb.putClientProperty("com.talrabex.insight.core.insightwizard.swing.view.JCOMPKEY", this);
                tb.setName(fieldName);
                tb.getMargin();
                tbArray[ix] = tb;
                controlArray[ix] = fieldName;

                tb.setSelected(element.isSelected());
                tb.setComponentOrientation(orientation);
                parent.add(tb);
                // Listening starts only after setSelected, so the initial selection fires no item
                // event.
                if ( hasAction || hasSetterMethod() ) {
                    tb.addItemListener(this);
                    tb.setText(fieldName);
                }

		ix++;
            }

            layoutControlArray();
            updateUIComponent();
        }

        public void refreshControlArray() throws InsightWizardException {
            populateControlArray((JPanel)this.getJComponent(),
                                 (List)this.getViaOccursMethod(new Object[0]));
        }

        /**
         *  Creates and sets up a ToggleButton that presents a text string as
         *  its label.
         *
         * @param  text  The String that is to be used as the label.
         * @return       The ToggleButton for this ViewAdapter
         */
        abstract JToggleButton createButton(String text);

	/**
	  *  If I am a single CheckBox, set my style from my Model's attributes.  Otherwise
	  *  set the style of my many checkBox's to the defaults
	  *
	  * @exception  InsightWizardException  If this UINode does not have it's model method set
	  */
	public void setUIComponentProperties()
		throws InsightWizardException
	{
   		// A single button takes the superclass styling. Several buttons get the node style with
   		// the default background.
   		if (tbArray.length > 1)
   		{
			Style theStyle = getUINode().getStyle();
			Style theDefault = UIMapManager.getStyle("default");
			for (int ix = 0; ix < tbArray.length; ix++)
			{
                theStyle.apply(tbArray[ix]);
				tbArray[ix].setBackground(theDefault.getBackground());
			}
			if (theFieldPane != null)
			{
				theFieldPane.setBorder(InsightWizardUtils.getInsetBorder(10, 0, 0, 0));
				theFieldPane.setBackground(theDefault.getBackground());
			}
		}
		else
			super.setUIComponentProperties();
   	}

   	/**
   	 *  Gets the focusable attribute of the  SelectableViewAdapter.
   	 *
   	 * @return  The focusable value
   	 */
   	protected boolean isFocusable()
   	{
   		return true;
	}

	/**
	 *  Activates me through the superclass.
	 *
	 * @exception  InsightWizardException  If something goes wrong with the content
	 */
	public void onActivate(IWEventBase activateEvent)
		throws InsightWizardException
	{
		super.onActivate(activateEvent);
	}

	/**
	 *  Deactivates me through the superclass.
	 *
	 * @exception  InsightWizardException  If something goes wrong.
	 */
	public void onDeactivate(IWEventBase activateEvent)
		throws InsightWizardException
	{
		super.onDeactivate(activateEvent);
	}

	/**
	 *  Returns the specified ToggleButton Component.
	 *
	 * @return  The specified ToggleButton Component.
	 */
	public JToggleButton getJToggleButton(int x)
	{
		return tbArray[x];
	}

	/**
	 *  Sets the selected state of my Component
	 */
	public void setSelected(boolean state)
	{
		// The button is changed with events blocked, so setting the state from code does not fire
		// a selection event or call the setter. It has no effect when there are several buttons.
		blockEvents();
		if (tbArray.length == 1)
		{
            getJToggleButton(0).setSelected(state);
		}
		unBlockEvents();
	}

	/**
	 *  Always returns false; the selected state is not reported here.
	 *
     * @return  false
     */
    public boolean isSelected()
    {
        return false;
    }

	/**
	 *  Interface to handle a CheckBox State Changed, or ToggleButton Toggled Event.
	 *  I construct a CheckBox Event if state change is detected, and pass it along,
	 *  after setting the selected objects.
	 *
	 * @param  e  The Event that caused my method call
	 */
	public void itemStateChanged(ItemEvent e)
	{
        // Events are ignored while blocked, and events are blocked during handling so that nested
        // changes are not handled again.
        if (eventsAreBlocked())
            return;
        blockEvents();

        if ((e.getStateChange() == ItemEvent.SELECTED) || (e.getStateChange() == ItemEvent.DESELECTED))
        {
			try {
                if (hasSetterMethod()) {
                    setViaSetterMethod(new Object[] {
                        e.getStateChange() == ItemEvent.SELECTED
                            ? Boolean.TRUE : Boolean.FALSE
                       });
                }
                if (getAttribute("action") == null) {
                    // An early return still passes through finally, so events are always
                    // unblocked.
                    return;
                }

                IWSelectEvent ev =
                    createSelectionEvent(getAttribute("action"));
                if (ev == null) {
                    return;
                }
                ev.setEventObject(e);
                int ix = -1;
                // Finds the index of the button that fired the event.
                while (++ix < tbArray.length)
                {
                	if (tbArray[ix] == e.getSource())
                        break;
                }
                ev.setSelectedObjects(Arrays.asList(
                    new Object[] {
                        new SelectionItem(
                            getJToggleButton(ix),
                            e.getStateChange() == ItemEvent.SELECTED,
                            getJToggleButton(ix).getText())
                    }));
                ev.fireEvent();
			}
			catch (InsightWizardException ex)
			{
				logException("selectable", ex);
			}
			finally
			{
                unBlockEvents();
			}
        }
    }

    public boolean evaluate(String subset) {
        return (this.activeSubset != null) && (this.activeSubset.equals(subset));
    }
}
