package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWEnableEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.Enableable;
import com.talrabex.insight.core.insightwizard.gui.iface.Occurs;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * The class provides enabling functionality.  The model listens on the event named by its
 * <code>enable</code> attribute and enables or disables its component accordingly.
 */
public class EnabledObjectModel extends DefaultModel implements Enableable
{
	/**
	 * Records that onActivate registered a listener, so onDeactivate deregisters only what was
	 * registered.
	 */
	protected boolean isRegistered;

	public EnabledObjectModel(UINode uiNode)
	{
		super(uiNode);
	}

	/**
	 * Registers for the event named by the <code>enable</code> attribute, if present.
	 */
	public void onActivate(IWEventBase activateEvent) throws InsightWizardException
	{
		super.onActivate(activateEvent);

		String listen;
		// With no "enable" attribute the model never listens, and its enabled state changes only
		// through direct calls.
		if((listen = getAttribute("enable")) != null)
		{
			listenOnEvent(listen, "onEnable");
			isRegistered = true;
		}
	}

	public void onDeactivate(IWEventBase deactivateEvent) throws InsightWizardException
	{
		super.onDeactivate(deactivateEvent);

		if(isRegistered)
			deregisterEvent(getAttribute("enable"));
	}

	public void onEnable(IWEventBase enableEvent)
	{
		// The event must be an IWEnableEvent; any other type throws ClassCastException.
		setEnabled(((IWEnableEvent)enableEvent).getEnabledState());
	}

	public void setEnabled(boolean enabledState)
	{
		getPeerController().setEnabled(enabledState);
	}

	public boolean hasOccursMethod()
	{
		// Requires the peer controller to implement Occurs.
		return ((Occurs)getPeerController()).hasOccursMethod();
	}

	public void refreshControlArray() throws InsightWizardException
	{
		((Occurs)getPeerController()).refreshControlArray();
	}

}
