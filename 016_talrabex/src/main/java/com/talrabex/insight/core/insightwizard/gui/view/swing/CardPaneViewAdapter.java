/*
 * Stacks child cards in a null-layout panel and shows one at a time. addChildComponents adds every
 * child component hidden, in the UI node's child order, so a child's index is also its layout
 * component index. selectPane finds the first child whose evaluate accepts the match string and
 * passes that index to setActivePane. setActivePane deactivates the current card, activates the
 * new one through its peer controller, and refreshes the panel. activeChild holds the shown index,
 * with -1 meaning none.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWActivationEvent;
import com.talrabex.insight.core.insightwizard.gui.iface.CardPane;
import com.talrabex.insight.core.insightwizard.gui.iface.CardSelector;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 *  ViewAdapter for CardPanes.
 */
public class CardPaneViewAdapter
    extends PaneViewAdapter
    implements CardPane
{

    /**
     * index of displayed child
     */
    protected int activeChild;

    public CardPaneViewAdapter(UINode uiNode)
    {
        super(uiNode);
        activeChild = -1;
    }

    public int getActivePane()
    {
        return activeChild;
    }

    /**
     * Sets each of the children to the proper size in the CardPane.
     */
    public void finalizeLayout()
    {
        // With a null layout nothing else sizes the cards, so each gets the full panel size at the
        // origin; a 400x300 panel gives each child the bounds (0,0,400,300).
        Rectangle bounds = new Rectangle(0,0,getJPanel().getBounds().width,
            getJPanel().getBounds().height);

        for (int ix = 0; ix < getLayoutComponent().getComponentCount(); ix++)
            getLayoutComponent().getComponent(ix).setBounds(bounds);
    }

    /**
     * Activates and displays the child specified by the passed in index.
     */
    public void setActivePane(int index) throws InsightWizardException
    {

        JComponent cardComponent;

        finalizeLayout();

        IWActivationEvent event =
            (IWActivationEvent)createEvent(13,
            "event_cardswitch");

        cardComponent = null;

        if (activeChild != -1)
        {
            // The card's adapter is read back from the component's client property stored under
            // this key.
            cardComponent = (JComponent)getLayoutComponent().
                    getComponent(activeChild);

            ((CardViewAdapter)cardComponent.getClientProperty(
                "com.talrabex.insight.core.insightwizard.swing.view.JCOMPKEY")).onDeactivate(event);
        }

        // Passing -1 only deactivates the current card and leaves none shown.
        activeChild = index;

        if (activeChild >= 0)
        {
            cardComponent = (JComponent)getLayoutComponent().
                    getComponent(activeChild);

            ((CardViewAdapter)cardComponent.getClientProperty(
                "com.talrabex.insight.core.insightwizard.swing.view.JCOMPKEY")).getPeerController().onActivate(event);
        }
        // need to do this in case of change of visibility

        getJPanel().invalidate();

        // trigger new calculation of layout

        refreshUI();
    }

    /**
     * Overrides bounds changed in PaneViewAdapter and finalizes layout.
     */
     protected void boundsChanged()
     {
        finalizeLayout();
     }

    /**
     * Adds the child components to the CardPane.
     */
    public void addChildComponents()
    {
        // The null layout lets finalizeLayout's explicit bounds decide placement, and removeAll
        // makes repeated calls rebuild the children rather than duplicate them.
        getLayoutComponent().setLayout(null);

        getLayoutComponent().removeAll();

        com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter[] children =
            getUINode().getChildBaseViews();

        for (int ix = 0; ix < children.length; ix++)
        {
            SwingViewAdapter child = (SwingViewAdapter)children[ix];
            // Cards start hidden; CardViewAdapter.switchIn makes one visible on a card switch.
            child.getJComponent().setVisible(false);
            getLayoutComponent().add(child.getJComponent());
            child.setupKeyMap();
        }
    }

    /**
     * Selects a pane and returns the index of the selected pane.
     */
    public int selectPane(Object matchObject) throws InsightWizardException
    {
        String match;

        CardViewAdapter child;

        // A null match object clears the selection through setActivePane(-1).
        if ( (match = evaluateMatchObject(matchObject)) != null)
        {
            com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter[] children =
                getUINode().getChildBaseViews();

            for (int ix = 0; ix < children.length; ix++)
            {
                child = (CardViewAdapter)children[ix];

                // The first match wins; if no child matches, the active pane is left as it was and
                // its index is returned.
                if (child.evaluate(match))
                {
                    setActivePane(ix);
                    break;
                }
            }
        }
        else
            setActivePane(-1);

        return activeChild;
    }

    /**
     * Evaluates the object of match.
     */
    protected String evaluateMatchObject(Object match)
    {
        String ret = null;

        if (match == null)
            return null;

        // A CardSelector supplies its own selector string; any other object is matched by its
        // toString value.
        if (match instanceof CardSelector)
            ret = ((CardSelector)match).getSelectorString();

        else
            ret = match.toString();

        return ret;
    }
}
