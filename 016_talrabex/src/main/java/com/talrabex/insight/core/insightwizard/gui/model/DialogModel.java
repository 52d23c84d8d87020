/*
 * Models a dialog that closes itself when it receives OK or cancel events. Activation registers
 * "event_dialog_ok" and "event_dialog_cancel" and routes them to onOK and onCancel. Each handler
 * passes a fixed result code to the peer's removeDialog.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.DialogPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class DialogModel
	extends DefaultModel
	implements DialogPane
{
	public DialogModel(UINode node)
	{
		super(node);
	}

	public void onActivate(IWEventBase anEvent)
		throws InsightWizardException
	{
		super.onActivate(anEvent);
		// Both events are registered before listenOnEvent subscribes to them.
		registerEvent("event_dialog_ok");
		registerEvent("event_dialog_cancel");
		listenOnEvent("event_dialog_ok","onOK");
		listenOnEvent("event_dialog_cancel","onCancel");
	}

	public void setValid(boolean value)
		throws InsightWizardException
	{
	    ((DialogPane)getPeerController()).setValid(value);
	}

	public void onOK(IWEventBase anEvent)
		throws InsightWizardException
	{
		// OK passes result code 0, while cancel below passes 2.
		removeDialog(0);
	}

	public void onCancel(IWEventBase anEvent)
		throws InsightWizardException
	{
		removeDialog(2);
	}

	public void removeDialog(int results)
		throws InsightWizardException
	{
	    ((DialogPane)getPeerController()).removeDialog(results);
	}

}
