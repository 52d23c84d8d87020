package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.CardPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Controller class for the switchable pane.
 * This allows a hybrid tabbed pane and switching panel to support
 * hiding and showing of tabs. Instead of a normal tabbed pane, this
 * allows tabs to be removed/added from the visual area.
 */
public class CardPaneController extends PaneController implements CardPane
{


    /**
     * Creates a new controller for a CardPane, a parent for cards.
     * @param uiNode the UINode for this control
     */
    public CardPaneController(UINode uiNode)
    {
        super(uiNode);
    }

    /**
     * Returns the active pane
     * @exception InsightWizardException if something goes wrong
     */
    public int getActivePane() throws InsightWizardException
    {
        // The view decides how panes are numbered; this controller only forwards.
        return ((CardPane)getPeerView()).getActivePane();
    }

    /**
     * Sets the active pane
     * @param which the new active pane
     * @exception InsightWizardException if someting goes wrong
     */
    public void setActivePane(int which) throws InsightWizardException
    {
        ((CardPane)getPeerView()).setActivePane(which);
    }

    /**
     * Selects a pane based on a match for the selectPane attribute of
     * the switchable panes
     * @param match the match Object
     * @exception InsightWizardException if something goes wrong
     */
    public int selectPane(Object match) throws InsightWizardException
    {
        // Returns the view's result for the match, so the numbering and any no-match value come
        // from the view.
        return ((CardPane)getPeerView()).selectPane(match);
    }

}
