/*
 * Adds enable control to a model: the event named by the "enable" attribute switches the peer on
 * or off. It also passes occurs-related calls to a peer that implements Occurs.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWEnableEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.Enableable;
import com.talrabex.insight.core.insightwizard.gui.iface.Occurs;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class EnabledObjectModel
	extends DefaultModel
	implements Enableable
{
	/**
	 * True only when an "enable" event was listened on, so deactivation deregisters it only then.
	 */
	protected boolean isRegistered;

	public EnabledObjectModel(UINode node)
	{
		super(node);
	}

	public void onActivate(IWEventBase activateEvent)
		throws InsightWizardException
	{
		super.onActivate(activateEvent);

		String eventStr = getAttribute("enable");
		if (eventStr != null)
		{
			listenOnEvent(eventStr,"onEnable");
			isRegistered = true;
		}
	}

	public void onDeactivate(IWEventBase deactivateEvent)
		throws InsightWizardException
	{
		super.onDeactivate(deactivateEvent);
		if (isRegistered)
    		deregisterEvent(getAttribute("enable"));
	}

	public void onEnable(IWEventBase anEvent)
	{
		// The event's enabled state is passed straight on, so an enable event carrying false
		// disables the peer.
		this.setEnabled(((IWEnableEvent)anEvent).getEnabledState());
	}

	public void setEnabled(boolean value)
	{
		getPeerController().setEnabled(value);
	}

	public boolean hasOccursMethod()
	{
	    return ((Occurs)getPeerController()).hasOccursMethod();
	}

	public void refreshControlArray()
		throws InsightWizardException
	{
	    ((Occurs)getPeerController()).refreshControlArray();
	}

}
