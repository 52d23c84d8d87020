/*
 * Base class for toggle-button selectables whose concrete buttons come from the subclass's
 * createButton. Without an occurs method, it builds one button from the node's attributes. With an
 * occurs method, it builds a panel holding one button per SelectionItem in the returned list, and
 * places them by hand 24 pixels apart. tbArray and controlArray hold the buttons and their labels
 * in the same order. Item changes go to itemStateChanged, which passes the new selected flag to
 * the setter and fires the select event named by "action", blocking events meanwhile so that
 * changes it causes are not handled again.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.iface.Style;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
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
 * An abstract class representing a selectable ui object.
 *
 */

 public abstract class SelectableViewAdapter extends EnabledObjectViewAdapter implements Selectable, ItemListener, Switchable
{
	protected boolean stateChanging = false;
	/**
	 * Null until createUIComponent runs; updateUIComponent, setSelected and
	 * setUIComponentProperties all read its length, so they need that call first.
	 */
	protected JToggleButton tbArray[] = null;
	protected String controlArray[] = null;
	protected String activeSubset = null;
	/**
	 * Set only in list mode, by createToggleButtonPane.
	 */
	protected JPanel theFieldPane = null;

	public SelectableViewAdapter(UINode uiNode)
	{
		super(uiNode);
		activeSubset = getAttribute("subset");
	}

	/**
	 * Creates a select event for the given action.
	 * @return the event, or null if there is no action or it is "event_nil"
	 */
	public IWSelectEvent createSelectionEvent(String aString)
		throws InsightWizardException
	{
		// A null action or "event_nil" yields null, so every caller must check the result.
		if ((aString != null) && (aString.equals("event_nil") == false))
		{
			return (IWSelectEvent)createEvent(IWEventType.SELECT_EVENT, aString);
		}
		return null;
	}

	public void createUIComponent()
		throws InsightWizardException
	{
		if (hasOccursMethod())
		{
			// roll through the occurs method
			setJComponent(createToggleButtonPane());
		}
		else
		{
			// this selectable is just a single object
			tbArray = new JToggleButton[1];
			controlArray = new String[1];
			controlArray[0] = getDisplayText(getAttribute("reskey"));
			setJComponent(tbArray[0] = createButton(controlArray[0]));
			// A missing attribute gives false; "true" in any letter case gives true.
			getJToggleButton(0).setSelected(new Boolean(getAttribute("selected")).booleanValue());

			// Without an "action" or "value" attribute no listener is added, so clicks reach
			// neither the setter nor an event.
			if ((getAttribute("action") != null) || (getAttribute("value") != null))
			{
				tbArray[0].addItemListener(this);
				tbArray[0].setText(controlArray[0]);
			}

			getJToggleButton(0).setName(getAttribute("id"));
			getJToggleButton(0).setText(controlArray[0]);

			// set the label
			ComponentOrientation orientation = "left".equals(getAttribute("label")) ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT;

			getJToggleButton(0).setComponentOrientation(orientation);
		}

		// apply the styled properties here
		updateUIComponent();
	}

	public void updateUIComponent()
	    throws InsightWizardException
	{
		for (int ix = 0; ix < tbArray.length; ix++)
		{
			JToggleButton button = getJToggleButton(ix);

			Style theStyle = getStyle();
			theStyle.getSelectedBackground();
			theStyle.getSelectedForeground();
			Color bg = theStyle.getBackground();

			button.putClientProperty("Button.disabledText", theStyle.getDisabledForeground());
			button.setToolTipText(getToolTipText());
			// Buttons take the panel's background once the panel is in a container; otherwise they
			// take the style background.
			button.setBackground(theFieldPane != null && theFieldPane.getParent() != null ? theFieldPane.getBackground() : bg);
			button.setForeground(theStyle.getForeground());
			button.setFont(theStyle.getFont());
		}

	}

	protected JPanel createToggleButtonPane()
		throws InsightWizardException
	{
			theFieldPane = new JPanel()
			{
				// Each resize repaints the panel white and places the buttons again to fit the new
				// width.
				public void setBounds(int x, int y, int width, int height)
				{
					super.setBounds(x, y, width, height);
					setBackground(Color.white);
					layoutControlArray();
				}

				public Dimension getPreferredSize()
				{
					if (getParent() == null)
					{
						return new Dimension(0, 0);
					}

					// 24 pixels per button, so 5 buttons ask for a height of 120.
					int height = (tbArray != null) ? tbArray.length * 24 : 0;

					// Inside a scroll pane, the width comes from the viewport's parent.
					// Subtracting 8 leaves the 4-pixel margins used by layoutControlArray, so a
					// parent 200 wide gives 192.
					Container parent = getParent() instanceof JViewport ? getParent().getParent() : getParent();
					int width = parent.getWidth();
					return new Dimension(width <= 0 ? 0 : width - 8, height);
				}
			};

			// Null layout; layoutControlArray sets each button's bounds by hand.
			theFieldPane.setLayout(null);

		// populate the control array
		List controlList = (List)getViaOccursMethod(new Object[0]);
		populateControlArray(theFieldPane, controlList);

		return theFieldPane;
	}

	private void layoutControlArray()
	{
		Rectangle bounds = theFieldPane.getBounds();

		if (tbArray != null)
		{
			for (int ix = 0; ix < tbArray.length; ix++)
			{
				// Each button is 20 high in a 24-pixel row, leaving a 4-pixel gap; button 2 sits
				// at y 48.
				tbArray[ix].setBounds(4, ix * 24, bounds.width - 8, 20);
			}
		}
    }

	protected void populateControlArray(JPanel theParent, List controlList)
	    throws InsightWizardException
	{
		if (controlList == null)
		{
			// A null list yields zero buttons, not an error.
			controlList = EMPTY_LIST;
		}

		// set the label
		ComponentOrientation orientation = "left".equals(getAttribute("label")) ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT;

		if (tbArray != null)
		{
			for (int ix = 0; ix < tbArray.length; ix++)
			{
				// Old buttons lose this listener so they stop reporting once they are replaced.
				tbArray[ix].removeItemListener(this);
				tbArray[ix] = null;
			}
		}

		tbArray = new JToggleButton[controlList.size()];
		controlArray = new String[controlList.size()];

		// Applies only when the given parent uses a GridLayout; the panel built here has a null
		// layout.
		if (theParent.getLayout() instanceof GridLayout)
			((GridLayout)theParent.getLayout()).setRows(controlList.size());

		int ix = 0;
		String fieldName;
		theParent.removeAll();

		boolean hasAction = (getAttribute("action") != null);
		for (Iterator iter = controlList.iterator(); iter.hasNext(); )
		{
			SelectionItem element = (SelectionItem)iter.next();
			fieldName = element.getListObject().toString();
			JToggleButton tb = createButton(fieldName);
	        // Lets code that holds only the button find this adapter.
	        tb.putClientProperty("com.talrabex.insight.core.insightwizard.swing.view.JCOMPKEY", this);
			tb.setName(fieldName);
			tb.getMargin();
			tbArray[ix] = tb;
			controlArray[ix] = fieldName;
			tb.setSelected(element.isSelected());
			tb.setComponentOrientation(orientation);
			theParent.add(tb);

			// In list mode the "value" attribute is not checked; only an action or a setter adds
			// the listener.
			if ((hasAction) || hasSetterMethod())
			{
				tb.addItemListener(this);
				tb.setText(fieldName);
			}

			ix++;
		}

		layoutControlArray();

		updateUIComponent();
    }

    public void refreshControlArray()
		throws InsightWizardException
	{
		// Casts the component to JPanel, so this works only in list mode; it reruns the occurs
		// method and rebuilds every button.
		populateControlArray((JPanel)getJComponent(), (List)getViaOccursMethod(new Object[0]));
	}

	// each concrete must create a button with the label
	abstract javax.swing.JToggleButton createButton(String label);

	public void setUIComponentProperties() throws InsightWizardException
	{
        // special code for selectables that are going to be horizontal instead
        //  of vertical.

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

	public void onActivate(IWEventBase activateEvent)
		throws InsightWizardException
	{
		super.onActivate(activateEvent);
	}

	public void onDeactivate(IWEventBase activateEvent)
		throws InsightWizardException
	{
		super.onDeactivate(activateEvent);
    }

	protected boolean isFocusable()
	{
		return true;
	}

	// return a particular toggle button by index
	public JToggleButton getJToggleButton(int index)
	{
		return tbArray[index];
	}

	public void setSelected(boolean isSelected)
	{
		// Blocking makes itemStateChanged ignore the ItemEvent this causes; in list mode the call
		// changes nothing.
		blockEvents();
		if (tbArray.length == 1)
		{
			getJToggleButton(0).setSelected(isSelected);
		}
		unBlockEvents();
	}

	// Selectables are never inherently selected, so return false
	public boolean isSelected()
	{
		return false;
	}

	public void itemStateChanged(ItemEvent e)
	{
		// Skips events raised by setSelected or by this method's own setter and event work.
		if (eventsAreBlocked())
			return;

		blockEvents();

		if ((e.getStateChange() == ItemEvent.DESELECTED) || (e.getStateChange() == ItemEvent.SELECTED))
		{
			try
			{
				if (hasSetterMethod())
					setViaSetterMethod(new Object[]{e.getStateChange() == ItemEvent.SELECTED ? Boolean.TRUE : Boolean.FALSE});

				// If there's no event to fire, just return after the setter stuff
				if (getAttribute("action") == null)
					return;

				IWSelectEvent ev = createSelectionEvent(getAttribute("action"));
				if (ev == null)
					return;
				ev.setEventObject(e);

				int ix = -1;
				// Finds the changed button by identity to build the selection item from it.
				while(++ix < tbArray.length)
					if (tbArray[ix] == e.getSource())
						break;

				// The event carries a one-element list describing only the button that changed,
				// its new state and its text.
				ev.setSelectedObjects(Arrays.asList(new Object[]{new SelectionItem(getJToggleButton(ix), (e.getStateChange() == ItemEvent.SELECTED ? true : false), getJToggleButton(ix).getText())}));
				ev.fireEvent();
			}
			catch(InsightWizardException ex)
			{
				logException("selectable", ex);
			}
			finally
			{
				unBlockEvents();
			}
		}
	}
	public boolean evaluate(String match)
	{
		return ((activeSubset != null) && activeSubset.equals(match));
	}
}
