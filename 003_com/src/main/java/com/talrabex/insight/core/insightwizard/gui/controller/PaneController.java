/*
 * Base controller for pane nodes. It reports a pane's valid state by firing a validation event,
 * and it passes title-border updates on to its peer view.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWValidationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.iface.WizardPane;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardConsts;

public class PaneController extends DefaultController implements InsightWizardConsts, WizardPane
{
	public PaneController(UINode inNode)
	{
		super(inNode);
	}


	/**
	 * Fires a validation event carrying the given valid state.
	 */
	public void setValid(boolean inIsValid)
	{
		try
		{
			// The cast assumes that createEvent returns an IWValidationEvent for this type. If
			// creating or firing throws, the exception is dropped and no event is sent.
			IWValidationEvent ev = (IWValidationEvent) createEvent(IWEventType.VALIDATION_EVENT, "event_validate");
			ev.setValidState(inIsValid);
			ev.fireEvent();
		}
		catch (InsightWizardException exc)
		{
			// ignored
		}
	}


	/**
	 * Update the title border, if any, of our view.
	 */
	public void updateTitledBorder()
	{
		// A view that does not implement WizardPane gets no update, so the call does nothing.
		if (getPeerView() instanceof WizardPane)
			((WizardPane) getPeerView()).updateTitledBorder();
	}

}
