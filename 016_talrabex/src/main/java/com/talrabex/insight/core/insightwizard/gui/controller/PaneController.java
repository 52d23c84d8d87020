package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWValidationEvent;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.iface.WizardPane;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardConsts;

/**
 * Controller class for UI elements that are part of a WizardPane.
 * This is basically a virtual controller class.
 */
public class PaneController extends DefaultController implements InsightWizardConsts, WizardPane
{
    /**
     * Create a new controller
     */
    public PaneController(UINode uiNode)
    {
        super(uiNode);
    }

    /**
     * Notify the dialog's controller that the pane is validated or not validated
     *
     * @param valid true: is validated, false no
     */
    public void setValid(boolean valid)
    {
        try
        {
            // Event type 7 named "event_validate" carries the state to the dialog's controller.
            IWValidationEvent ev = (IWValidationEvent)createEvent(7, "event_validate");
            ev.setValidState(valid);
            ev.fireEvent();
        }
        catch (InsightWizardException iwe) {}
    }

    /**
     * Notify the panel that the bundle has changed and
     * it's current stored text settings should be updated
     * from the current bundle
     */
    public void updateTitledBorder()
    {
        // Views that are not WizardPanes are skipped instead of failing the cast.
        if (getPeerView() instanceof WizardPane)
            ((WizardPane)getPeerView()).updateTitledBorder();
    }
}
