package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWActionEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWButtonEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
import com.talrabex.insight.core.insightwizard.gui.iface.Switchable;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.Icon;

/**
 * An abstract class to define basic behavior and attributes for InsightWizard button components.
 *
 */
public abstract class AbstractButtonViewAdapter extends EnabledObjectViewAdapter implements CoreConsts, Switchable
{
    protected Icon buttonIcon = null;
    protected IWActionEvent ev = null;
    protected String activeSubset = null;

    public AbstractButtonViewAdapter(UINode uiNode)
    {
        super(uiNode);
        // Read once at construction; evaluate() compares against this value, so a null attribute
        // means the button never matches any subset.
        activeSubset = getAttribute("subset");
    }

    public void updateUIComponent() throws InsightWizardException
    {
        getAbstractButton().setBorder(InsightWizardUtils.getBorderStyle(getAttribute("border")));
        getAbstractButton().setBackground(InsightWizardUtils.decodeColor(getAttribute("bgcolor")));
        Color fg = InsightWizardUtils.decodeColor(getAttribute("fgcolor"));
        getAbstractButton().setForeground(fg);
        //-- set disabled color to the style's disabled color
        getAbstractButton().putClientProperty("Button.disabledText", getStyle().getDisabledForeground());

        getAbstractButton().setToolTipText(getToolTipText());

        setButtonIcon();

        setCursor();
    }

    protected void setButtonIcon()
    {
        String icon = getAttribute("icon");
        if (icon != null)
        {
            this.buttonIcon = CoreUtilities.getIcon(icon);
            getAbstractButton().setIcon(buttonIcon);
        }
        else
        {
            getAbstractButton().setText(getDisplayText());
        }
    }

    /**
     * Create the action event and set it in the associated UI component.
     */
    public void onActivate(IWEventBase event) throws InsightWizardException
    {
        super.onActivate(event);

        // setAction below reconfigures the button from the action, which can change its enabled
        // state; the prior state is captured here so it can be restored.
        boolean oldEnabled = getAbstractButton().isEnabled(); //-- lock in its enabled state

        // A missing action or "event_nil" yields no event, and the button then keeps whatever
        // action it already had.
        if ( (this.ev = createButtonEvent(getAttribute("action"))) != null)
        {
            getAbstractButton().setAction(ev);
        }

		// Setting the action can replace the text and icon with the action's own, so the
		// configured icon or display text is applied again afterwards.
		if(buttonIcon == null)
			getAbstractButton().setText(getDisplayText());
		else
			getAbstractButton().setIcon(buttonIcon);

        getAbstractButton().setEnabled(oldEnabled); //-- make sure it is enabled if it was intended to be enabled


    }

    public void setEnabled(boolean ena)
    {
		super.setEnabled(ena);


    }

    /**
     * Disconnect the button action listener from the button.
     */
    public void onDeactivate(IWEventBase event) throws InsightWizardException
    {
        super.onDeactivate(event);

        if (ev != null)
        {
            // Capture the enabled state before detaching the action so that removing the listener
            // does not change what the user sees.
            boolean oldEnabled = getAbstractButton().isEnabled(); //-- lock in its enabled state

            getAbstractButton().removeActionListener(ev);
            ev.deinit();
            // Cleared so a later deactivate without an activate in between does nothing.
            ev = null;

            getAbstractButton().setEnabled(oldEnabled);

        }
    }

    /**
     * Get the abstract button Swing component.
     */
    public AbstractButton getAbstractButton()
    {
        return ((AbstractButton)getJComponent());
    }

    /**
     * Create a button event given an event ID.
     *
     * @param action - The event ID to be set in the event.
     */
    public IWButtonEvent createButtonEvent(String action) throws InsightWizardException
    {
        // Event type 3 is cast to IWButtonEvent; createEvent must return that type for this number
        // or a ClassCastException follows.
        return ( (action == null) || action.equals("event_nil")) ?
                 null : ((IWButtonEvent)createEvent(IWEventType.BUTTON_EVENT, action));
    }

    /**
     * Enable keyboard focus for buttons
     */
    protected boolean isFocusable()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see com.talrabex.insight.core.insightwizard.gui.iface.Switchable#evaluate(java.lang.String)
     */
    public boolean evaluate(String match)
    {
        // The comparison is exact and case-sensitive; no pattern matching is applied here, unlike
        // CardViewAdapter.
        return (activeSubset != null &&
                activeSubset.equals(match));
    }



}
