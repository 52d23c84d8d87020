/*
 * Controls a dialog: it reports validity by firing a validation event, closes the dialog through
 * its peer view, and swaps event headers while active. While the dialog is active, any ok and
 * cancel headers already in the event map are set aside and fresh ones are registered. onActivate
 * saves and removes the old headers before registering new ones, and onDeactivate runs the
 * superclass step first and then puts the saved headers back.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWEventHeader;
import com.talrabex.insight.core.insightwizard.gui.event.IWValidationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.DialogPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardConsts;

/**
 * The Controller class for a dialog.  This class manages the Dialog event handling and
 * notifies the dialog's view of any state changes.
 */
public class DialogController extends DefaultController implements InsightWizardConsts, DialogPane
{
    /**
     * These hold the headers saved by onActivate, and both are null outside an activation.
     */
    IWEventHeader okHeader, cancelHeader;

    public DialogController(UINode uiNode)
    {
        super(uiNode);
    }

    public void setValid(boolean valid)
    {
        try
        {
            // The event carries the valid flag to its listeners. An InsightWizardException from
            // creating or firing it is discarded, so the caller gets no sign of failure.
            IWValidationEvent ev = (IWValidationEvent)createEvent(7, "event_validate");
            ev.setValidState(valid);
            ev.fireEvent();
        }
        catch (InsightWizardException iwe) {}
    }

    /**
     * Closes the dialog
     * @param opt what option to return
     */
    public void removeDialog(int opt) throws InsightWizardException
    {
        ((DialogPane)getPeerView()).removeDialog(opt);
    }

    public void onActivate(IWEventBase event) throws InsightWizardException
    {
        okHeader = (IWEventHeader)eventMap.get("event_dialog_ok");
        cancelHeader = (IWEventHeader)eventMap.get("event_dialog_cancel");
        eventMap.remove("event_dialog_ok");
        eventMap.remove("event_dialog_cancel");

        registerEvent("event_dialog_ok");
        registerEvent("event_dialog_cancel");

        super.onActivate(event);
    }

    public void onDeactivate(IWEventBase event) throws InsightWizardException
    {
        super.onDeactivate(event);

        eventMap.remove("event_dialog_cancel");
        eventMap.remove("event_dialog_ok");

        // Only headers that existed at activation are restored. If the map had no ok header then,
        // the key stays absent after deactivation.
        if (okHeader != null)
            eventMap.put("event_dialog_ok", okHeader);
        if (cancelHeader != null)
            eventMap.put("event_dialog_cancel", cancelHeader);

        okHeader = null;
        cancelHeader = null;
    }
}
