/*
 * Configures a Swing AbstractButton from its UI node's attributes and ties a button event to it
 * while it is active. updateUIComponent applies border, colors, disabled text color, tooltip, icon
 * or text, and cursor. onActivate builds an event from the action attribute, installs it with
 * setAction, then restores the text or icon and the enabled state. onDeactivate detaches and
 * deinitializes that event. The ev field carries the event from activation to deactivation, so
 * deactivating without an installed event does nothing.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWActionEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWButtonEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.Switchable;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.Icon;

/**
 *  Superclass for button view adapters. Supports configuration of an action tag for
 *  buttons.
 */
public abstract class AbstractButtonViewAdapter
    extends EnabledObjectViewAdapter
    implements CoreConsts, Switchable
{
    /**
     * maps to icon
     */
    protected Icon buttonIcon = null;


    /**
     * holds the event
     */
    protected IWActionEvent ev = null;

    /**
     * Read once from the subset attribute in the constructor; when it is null, evaluate never
     * matches.
     */
    protected String activeSubset = null;

    public AbstractButtonViewAdapter(UINode uiNode)
    {
        super(uiNode);

        activeSubset = getAttribute("subset");
    }

    public void updateUIComponent() throws InsightWizardException
    {
        getAbstractButton().setBorder(InsightWizardUtils.getBorderStyle(getAttribute("border")));

        getAbstractButton().setBackground(InsightWizardUtils.decodeColor(
            getAttribute("bgcolor")));

        Color fg = InsightWizardUtils.decodeColor(getAttribute("fgcolor"));

        getAbstractButton().setForeground(fg);

        getAbstractButton().putClientProperty("Button.disabledText",
            getStyle().getDisabledForeground());

        getAbstractButton().setToolTipText(getToolTipText());

        setButtonIcon();

        setCursor();
    }

    /**
     * An icon attribute takes precedence: the button then shows the icon and no text is set here,
     * and without one the display text is used. The icon is kept in buttonIcon so onActivate can
     * put it back.
     */
    protected void setButtonIcon()
    {
        String icon = getAttribute("icon");

        if (icon != null)
        {
            buttonIcon = CoreUtilities.getIcon(icon);

            getAbstractButton().setIcon(buttonIcon);
        }

        else
            getAbstractButton().setText(getDisplayText());
    }

    public void onActivate(IWEventBase activateEvent)
        throws InsightWizardException
    {
        super.onActivate(activateEvent);

        // setAction copies the action's enabled state and can replace text and icon, so the old
        // enabled value is saved here and the text or icon is re-applied below.
        boolean oldEnabled = getAbstractButton().isEnabled();

        if ( (ev = createButtonEvent(getAttribute("action"))) != null)
            getAbstractButton().setAction(ev);

        if (buttonIcon == null)
            getAbstractButton().setText(getDisplayText());

        else
            getAbstractButton().setIcon(buttonIcon);

        getAbstractButton().setEnabled(oldEnabled);
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
    }

    public void onDeactivate(IWEventBase activateEvent)
        throws InsightWizardException
    {
        super.onDeactivate(activateEvent);

        if (ev != null)
        {
            boolean oldEnabled = getAbstractButton().isEnabled();

            getAbstractButton().removeActionListener(ev);

            ev.deinit();

            ev = null;

            getAbstractButton().setEnabled(oldEnabled);
        }
    }

    public AbstractButton getAbstractButton()
    {
        return (AbstractButton)getJComponent();
    }

    /**
     * creates a buttonevent
     */
    public IWButtonEvent createButtonEvent(String action)
        throws InsightWizardException
    {
        // A missing action or the value event_nil yields null, so onActivate installs no action
        // and ev stays null.
        return (action == null || action.equals("event_nil")) ? null :
            (IWButtonEvent)createEvent(3, action);
    }

    protected boolean isFocusable() { return true; }

    public boolean evaluate(String match)
    {
        // True only for an exact, case-sensitive match against a non-null subset; a null match
        // returns false.
        return (activeSubset != null && activeSubset.equals(match));
    }
}
