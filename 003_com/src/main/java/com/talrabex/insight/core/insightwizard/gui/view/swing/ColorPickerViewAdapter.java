/*
 * Shows a color-choosing popup when the button is pressed and keeps the last chosen color,
 * painting it as the button background. Activation installs one of two Swing actions, chosen by
 * the "action" attribute. When that attribute names something other than "event_nil", the chosen
 * color is wrapped in a color change event built by createColorEvent and fired. Otherwise the
 * color is pushed through the controller's setter method when one exists. getColor and setColor
 * share the selectedColor field with those actions, so a programmatic set and a user pick
 * overwrite each other.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWColorChangeEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
import com.talrabex.insight.core.insightwizard.gui.iface.ColorPicker;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ColorPickerViewAdapter extends ButtonViewAdapter implements ColorPicker
{
    /**
     * Never null: setColor maps null to DEFAULT_COLOR, and a cancelled picker in
     * actionPerformed keeps the earlier color.
     */
    protected Color selectedColor = DEFAULT_COLOR;
    /**
     * The action installed by the latest onActivate. onDeactivate passes it to
     * removeActionListener and then clears it, so it is null between a deactivation and the next
     * activation.
     */
    protected AbstractAction absAction = null;

    //**************************************************************************************
    //* Constructors
    //**************************************************************************************

    /**
     * Constructor method
     */
    public ColorPickerViewAdapter(UINode uiNode)
    {
    	super(uiNode);
    }
    
    /**
     * Sets the button icon with a default value.
     */
    @Override
    protected void setButtonIcon()
	{
		// Replaces the inherited icon with the color-pick image, keeping the loaded icon in
		// buttonIcon as well as setting it on the button.
		buttonIcon = CoreUtilities.getIcon("com/talrabex/insight/core/icons/color_pick.gif");
		getAbstractButton().setIcon(buttonIcon);
	}

    //**************************************************************************************
    //* Public Methods
    //**************************************************************************************

	/**
     * Assigns the button an action that shows a color picker and applies the chosen color,
     * either through a color change event or through the setter method.
     */
    @Override
	public void onActivate(IWEventBase ev) throws InsightWizardException
    {
        // The inherited activation runs first, and setAction below then replaces whatever action
        // the button carried.
        super.onActivate(ev);

        getAbstractButton().isEnabled();

        // The attribute is read once here to choose the branch; the event branch reads it again on
        // every click, so its event uses the value current at click time.
        final String action = getAttribute("action");

        // A missing attribute or the literal "event_nil" means no event is wanted, and the color
        // goes to the setter method instead.
        if(action != null && !action.equals("event_nil"))
        {
            getAbstractButton().setAction(absAction = new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        // Opens the picker over the main wizard window, passing empty strings as
                        // its two text arguments.
                        Color picked = com.talrabex.insight.core.insightwizard.gui.util.ColorPicker.createAndShowPicker(getUINode().getUIManager().getWizard().getMainWizardWindow(), "", "");
                        // A null result means the picker was closed without a choice, so nothing
                        // is applied and the earlier color is kept.
                        if(picked != null)
                        {
                                selectedColor = picked;
                                // The field is updated before the event is built, so the event
                                // carries the new color and getColor already returns it while the
                                // event runs.
                                IWColorChangeEvent color = createColorEvent(getAttribute("action"), selectedColor);
                                getJButton().setBackground(selectedColor);
                                color.actionPerformed(e);
                        }
                    }
                    catch (InsightWizardException insw)
                    {
                        // Failures are logged rather than rethrown because actionPerformed cannot
                        // throw the checked exception; selectedColor may already hold the new
                        // color at that point.
                        logException("color", insw);
                    }
                }
            });
        }
        else
        {
            getAbstractButton().setAction(absAction = new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        Color picked = com.talrabex.insight.core.insightwizard.gui.util.ColorPicker.createAndShowPicker(getUINode().getUIManager().getWizard().getMainWizardWindow(), "", "");
                        // The choice is stored even when no setter method exists, so getColor
                        // reports it while the button background stays unchanged.
                        if(picked != null)
                            selectedColor = picked;

                        if(picked != null && hasSetterMethod())
                        {
                            // The setter receives the color as its only argument; the background
                            // is repainted only if the setter returns without throwing.
                            setViaSetterMethod(new Object[] {selectedColor});
                            getJButton().setBackground(selectedColor);
                        }
                    }
                    catch (InsightWizardException insw)
                    {
                        logException("color", insw);
                    }
                }
            });

        }
        updateUIComponent();
    }


    /**
     * Removes the button's action listener, keeping its enabled state.
     */

    @Override
	public void onDeactivate(IWEventBase ev) throws InsightWizardException
    {
        // The listener is removed only when the inherited ev field is set; otherwise absAction
        // stays attached.
        if(this.ev != null)
        {
        	// Removing the button's own Action through removeActionListener makes Swing call
        	// setAction(null), which resets properties such as enabled, so the state is saved
        	// first and restored afterwards.
        	boolean oldEnabled = getAbstractButton().isEnabled();
            getAbstractButton().removeActionListener(absAction);
            getAbstractButton().setEnabled(oldEnabled);
            absAction = null;
        }
    }

    /**
     * creates color event as per action attribute.
     */
    public IWColorChangeEvent createColorEvent(String action, Color selectedColor) throws InsightWizardException
    {
        // action must not be null. "event_nil" yields null, and any other value creates a
        // COLOR_CHANGE event named by the action; that event must be an IWColorChangeEvent for the
        // cast to succeed.
        IWColorChangeEvent ev = (action.equals("event_nil"))?
            null : (IWColorChangeEvent)createEvent(IWEventType.COLOR_CHANGE, action);
        
        if(ev != null)
            ev.setColor(selectedColor);

        return ev;
    }

    public Color getColor()
    {
    	return selectedColor;
    }
    
    public void setColor(Color color)
    {
    	// null is reset to DEFAULT_COLOR, so getColor never returns null. Unlike the click
    	// actions, this method fires no event and calls no setter.
    	selectedColor = (color != null ? color : DEFAULT_COLOR);
    	getAbstractButton().setBackground(selectedColor);
    }
}
