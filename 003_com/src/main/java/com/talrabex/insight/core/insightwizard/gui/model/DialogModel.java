/*
 * Model for a dialog pane. Activation registers OK and cancel dialog events and routes them to
 * onOK and onCancel. Those close the dialog through the peer controller, which must implement
 * DialogPane, passing the matching JOptionPane status.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.DialogPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import javax.swing.JOptionPane;

public class DialogModel extends DefaultModel implements DialogPane
{
	public DialogModel(UINode inPeerController)
	{
		super(inPeerController);

	}

	public void onActivate(IWEventBase inActivateEvent)
		throws InsightWizardException
	{
		super.onActivate(inActivateEvent);

		// Each dialog event is registered before it is listened on.
		registerEvent("event_dialog_ok");
		registerEvent("event_dialog_cancel");
		listenOnEvent("event_dialog_ok", "onOK");
		listenOnEvent("event_dialog_cancel", "onCancel");
	}

	/**
	 * Overrides the default so validity goes through the DialogPane interface of the peer.
	 */
	public void setValid(boolean inIsValid)
		throws InsightWizardException
	{
		((DialogPane)getPeerController()).setValid(inIsValid);
	}


	public void onOK(IWEventBase inEvent)
		throws InsightWizardException
	{
		removeDialog(JOptionPane.OK_OPTION);
	}


	/**
	 * Replaces the inherited empty cancel hook, so any cancel event routed here closes the dialog
	 * with CANCEL_OPTION.
	 */
	public void onCancel(IWEventBase inEvent)
		throws InsightWizardException
	{
		removeDialog(JOptionPane.CANCEL_OPTION);
	}

	public void removeDialog(int inCloseStatus)
		throws InsightWizardException
	{
		((DialogPane)getPeerController()).removeDialog(inCloseStatus);
	}
}
