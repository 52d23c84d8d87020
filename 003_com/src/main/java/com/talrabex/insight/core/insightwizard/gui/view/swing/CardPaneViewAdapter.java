/*
 * Shows one child card at a time inside a panel that uses no layout manager. addChildComponents
 * adds every child hidden, and finalizeLayout gives each child the panel's full bounds.
 * setActivePane sends one "event_cardswitch" activation event to both cards: the old card receives
 * it as a deactivation and the new card as an activation, and each card toggles its own visibility
 * in response. selectPane turns a match object into a string and activates the first child card
 * whose evaluate accepts that string.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWActivationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
import com.talrabex.insight.core.insightwizard.gui.iface.CardPane;
import com.talrabex.insight.core.insightwizard.gui.iface.CardSelector;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.Rectangle;

import javax.swing.JComponent;

public class CardPaneViewAdapter extends PaneViewAdapter implements CardPane
{
    /**
     * -1 means no card is active; any other value indexes into the layout component's children.
     */
    protected int activeChild = -1;

    public CardPaneViewAdapter(UINode uiNode)
    {
        super(uiNode);
    }

    public int getActivePane()
    {
        return activeChild;
    }
    /**
     * Instead of a CardLayout, each component gets the full bounds of the panel;
     * cards are then switched by turning each component's visibility on or off.
     */
    public void finalizeLayout()
    {
        // The rectangle starts at 0,0 and takes the panel's size, so a 400x300 panel gives each
        // card Rectangle(0,0,400,300), and all cards overlap.
        Rectangle bounds = new Rectangle(0, 0, getJPanel().getBounds().width, getJPanel().getBounds().height);
        for (int ix = 0; ix < getLayoutComponent().getComponentCount(); ix++)
        {
            getLayoutComponent().getComponent(ix).setBounds(bounds);
        }
    }
    public void setActivePane(int index) throws InsightWizardException
    {
        // Layout is refreshed first so the card about to be shown already has the panel's current
        // size.
        finalizeLayout();
        // CardViewAdapter only switches its visibility for this exact event ID, so both the
        // outgoing and the incoming card must receive this event.
        IWActivationEvent event = (IWActivationEvent)createEvent(IWEventType.ACTIVATE_EVENT, "event_cardswitch");
        JComponent cardComponent = null;
        if (activeChild != -1)
        {
            cardComponent = (JComponent)getLayoutComponent().getComponent(activeChild);
            // The adapter is recovered from a client property stored on the Swing component, which
            // links each JComponent back to its own adapter.
            CardViewAdapter cva = ((CardViewAdapter)cardComponent.getClientProperty("com.talrabex.insight.core.insightwizard.swing.view.JCOMPKEY"));
            // The old card is deactivated directly on its adapter, whereas the new card below is
            // activated through its peer controller.
            cva.onDeactivate(event);
        }
        // Any negative index, such as the -1 passed by selectPane, only hides the old card and
        // leaves no card shown.
        activeChild = index;
        if (activeChild >= 0)
        {
            cardComponent = (JComponent)getLayoutComponent().getComponent(activeChild);
            CardViewAdapter cva = ((CardViewAdapter)cardComponent.getClientProperty("com.talrabex.insight.core.insightwizard.swing.view.JCOMPKEY"));
            cva.getPeerController().onActivate(event);
        }
        // The panel is invalidated and redrawn so the change in visibility appears on screen.
        getJPanel().invalidate();
        refreshUI();
    }

    /**
     * Runs finalizeLayout whenever the bounds change, so every card keeps filling the resized
     * panel.
     */
    protected void boundsChanged()
    {
        finalizeLayout();
    }

    public void addChildComponents()
    {
        // Uses a null layout because finalizeLayout positions every card by hand.
        getLayoutComponent().setLayout(null);
        getLayoutComponent().removeAll();
        com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter[] children = getUINode().getChildBaseViews();

        for (int ix = 0; ix < children.length; ix++)
        {
            SwingViewAdapter child = (SwingViewAdapter)children[ix];
            // Every card starts hidden; it becomes visible only when setActivePane activates it
            // and it calls switchIn.
            child.getJComponent().setVisible(false);
            getLayoutComponent().add(child.getJComponent());
            child.setupKeyMap();
        }
    }

    public int selectPane(Object matchObject) throws InsightWizardException
    {
        String match;

        // A null match object hides the current card through setActivePane(-1).
        if ((match = evaluateMatchObject(matchObject)) != null)
        {
            com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter[] children = getUINode().getChildBaseViews();
            for (int ix = 0; ix < children.length; ix++)
            {
                CardViewAdapter child = (CardViewAdapter)children[ix];
                // The first card whose selector matches wins; if none matches, activeChild is left
                // unchanged and the current card stays shown.
                if (child.evaluate(match))
                {
                    setActivePane(ix);
                    break;
                }
            }
        }
        else
        {
            setActivePane(-1);
        }

        // Returns the resulting index, which is -1 when no card is shown.
        return activeChild;
    }

    protected String evaluateMatchObject(Object match)
    {
        if (match == null)
        {
            return null;
        }
        // A CardSelector supplies its own selector string; any other object is matched by its
        // toString value.
        if (match instanceof CardSelector)
        {
            return ((CardSelector)match).getSelectorString();
        }
        else
        {
            return match.toString();
        }
    }



}
