/*
 * A card inside a CardPaneViewAdapter whose selector attribute, compiled as a regular expression,
 * decides whether a match string selects it. Card-switch activation and deactivation show or hide
 * its panel before the inherited handling runs.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.Card;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.util.regex.Pattern;

import javax.swing.JComponent;

/**
 *  ViewAdapter for Cards.
 */
public class
    CardViewAdapter
    extends PaneViewAdapter
    implements Card
{
    protected Pattern charMask;

    public CardViewAdapter(UINode uiNode)
    {
        super(uiNode);

        charMask = null;

        charMask = Pattern.compile(getAttribute("selector"),
            Pattern.DOTALL);
    }

    /**
     * matches requires the whole string to fit, and DOTALL lets the dot cover line breaks; the
     * selector a.* accepts abc but not xabc.
     */
    public boolean evaluate(String match) { return charMask.matcher(
        match).matches(); }

    protected void setPaneProperties(JComponent comp)
    {
        super.setPaneProperties(comp);
    }

    public void switchIn()
    {
        getJPanel().setVisible(true);
    }

    public void switchOut()
    {
        getJPanel().setVisible(false);
    }

    /**
     * Trnsitions the card to be active.
     */
    public void onActivate(IWEventBase event)
        throws InsightWizardException
    {
        // Only the event_cardswitch event changes visibility; other activations leave the panel as
        // it is.
        if (event.getEventID().equals("event_cardswitch"))
            switchIn();

        super.onActivate(event);
    }

    /**
     * Trnsitions the card to be deactivated.
     */
    public void onDeactivate(IWEventBase event)
        throws InsightWizardException
    {

        if (event.getEventID().equals("event_cardswitch"))
            switchOut();

        super.onDeactivate(event);
    }
}
