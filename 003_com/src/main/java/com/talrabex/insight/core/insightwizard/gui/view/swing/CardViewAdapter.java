/*
 * Makes a pane that acts as one card of a CardPaneViewAdapter. At construction it compiles its
 * "selector" attribute into a regular expression, and evaluate then tests a whole match string
 * against it. Its visibility changes only when it receives an activation or deactivation event
 * whose ID is "event_cardswitch". Other events pass straight through to the pane superclass.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.Card;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.util.regex.Pattern;

import javax.swing.JComponent;

public class CardViewAdapter extends PaneViewAdapter implements Card
{
    protected Pattern charMask = null;

    public CardViewAdapter(UINode uiNode)
    {
        super(uiNode);
        // DOTALL lets "." also match line breaks, so a selector such as "a.*" accepts a multi-line
        // string.
        this.charMask = Pattern.compile(getAttribute("selector"), Pattern.DOTALL);
    }

    /* (non-Javadoc)
     * @see com.talrabex.insight.core.insightwizard.gui.iface.Switchable#evaluate(java.lang.String)
     */
    public boolean evaluate(String match)
    {
        // matches() needs the whole string to fit the pattern, so "a.*" accepts "abc" but rejects
        // "xabc".
        return charMask.matcher(match).matches();
    }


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

    public void onActivate(IWEventBase event) throws InsightWizardException
    {
        // The visibility switch runs before the superclass activation, so the panel is already
        // visible while that activation proceeds.
        if (event.getEventID().equals("event_cardswitch"))
        {
            switchIn();
        }
        super.onActivate(event);
    }

    public void onDeactivate(IWEventBase event) throws InsightWizardException
    {
        // Events with other IDs leave the card's visibility unchanged.
        if (event.getEventID().equals("event_cardswitch"))
        {
            switchOut();
        }
        super.onDeactivate(event);

    }


}
