/*
 * Controls a dialog pane: it reports validity by firing a validation event and forwards dialog
 * removal to its view. While active, it owns the ok and cancel entries in the shared eventMap.
 * onActivate saves whatever headers were already there and replaces them, and onDeactivate puts
 * the saved ones back, so the two calls must come as a pair.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWEventHeader;
import com.talrabex.insight.core.insightwizard.gui.event.IWValidationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
import com.talrabex.insight.core.insightwizard.gui.iface.DialogPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardConsts;

/**
 * Title:		DialogController<br>
 * Description:	Class.  Implementation of the Dialog stuff.<br>
 */

public class DialogController extends DefaultController implements InsightWizardConsts,DialogPane
{
	// Locals
	IWEventHeader okHeader, cancelHeader;

	/**
	 * Contructor.
	 * Create a new DialogController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public DialogController(UINode uiNode)
	{
		super(uiNode);
	}

	/**
	 * Any InsightWizardException from creating or firing the event is caught and dropped, so
	 * callers get no sign that the state was not reported.
	 */
	public void setValid(boolean valid)
	{
		try
		{
			// 7 is the validation event type
			IWValidationEvent ev = (IWValidationEvent)createEvent(IWEventType.VALIDATION_EVENT, "event_validate");
			ev.setValidState(valid);
			ev.fireEvent();
		}
	  	catch(InsightWizardException e) {}
	}

	public void removeDialog(int result)
		throws InsightWizardException
	{
		((DialogPane) getPeerView()).removeDialog(result);
	}

 	public void onActivate(IWEventBase ev)
		throws InsightWizardException
	{
		// Manage the events.  We don't want some other components events to
		// be fired
		okHeader = (IWEventHeader)eventMap.get("event_dialog_ok");
		// Either saved header may be null when nothing was under that key; onDeactivate restores
		// only the non-null ones.
		cancelHeader = (IWEventHeader)eventMap.get("event_dialog_cancel");
		eventMap.remove("event_dialog_ok");
		eventMap.remove("event_dialog_cancel");
		registerEvent("event_dialog_ok");
		registerEvent("event_dialog_cancel");
		super.onActivate(ev);
	}


	public void onDeactivate(IWEventBase ev)
		throws InsightWizardException
	{
		// The superclass runs before the map is restored, so deactivation still sees this dialog's
		// own entries.
		super.onDeactivate(ev);
		eventMap.remove("event_dialog_cancel");
		eventMap.remove("event_dialog_ok");
		if (okHeader != null)
			eventMap.put("event_dialog_ok", okHeader);
		if (cancelHeader != null)
			eventMap.put("event_dialog_cancel", cancelHeader);
		// Clearing the fields means a second deactivation, without a new activation, restores
		// nothing stale.
		okHeader = null;
		cancelHeader = null;
	}
}
