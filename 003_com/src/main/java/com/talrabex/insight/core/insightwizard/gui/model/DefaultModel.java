/*
 * Base model joined to a UI node. Construction registers it as the node's model adapter, and it
 * forwards events, visibility, enabling, cursor, getter access and bean lookup to the peer
 * controller. Activation routes the refresh event to onRefresh and, when a show attribute names an
 * event, that event to onShow; deactivation deregisters both. The adopt, enable, next, previous,
 * cancel and refresh hooks do nothing here, so subclasses override only what they need. Exit
 * closes the wizard window when a UI manager exists.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.DefaultBase;
import com.talrabex.insight.core.insightwizard.gui.event.IWEnableEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWEventHeader;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseModelAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.Enableable;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.iface.Visible;
import com.talrabex.insight.core.insightwizard.gui.iface.WizardComponent;
import com.talrabex.insight.core.insightwizard.parser.BeanReference;

public class DefaultModel extends DefaultBase implements BaseModelAdapter, Enableable, Visible, WizardComponent
{
	/**
	 * Starts false and changes only through setConstructed.
	 */
	protected boolean isConstructed = false;
	protected boolean isTerminated;

	public DefaultModel(UINode inPeerController)
	{
		super(inPeerController);
		// Links the node back to this model, so from construction on the node and the model refer
		// to each other.
		getUINode().setBaseModelAdapter(this);
	}

	public void terminate()
		throws InsightWizardException
	{
		// Set before the base teardown runs, so isTerminated already reads true during it.
		isTerminated = true;
		super.terminate();
	}

	public  boolean isTerminated()
	{
		return isTerminated;
	}

	public boolean preEventNotification(IWEventBase inEvent)
	{
		// The default accepts every event; subclasses can override this check.
		return true;
	}

	public void postEventNotification(IWEventBase inEvent,
		boolean bool)
	{
		;
	}

	public IWEventHeader registerEvent(String inEventID)
		throws InsightWizardException
	{
		return getPeerController().registerEvent(inEventID);
	}


	public void onAdopt(IWEventBase inAdoptEvent)
		throws InsightWizardException
	{
		;
	}


	public void onEnable(IWEventBase inEnableEvent)
		throws InsightWizardException
	{
		;
	}



	public void onNext(IWEventBase inNextEvent)
		throws InsightWizardException
	{
		;
	}


	public void onPrevious(IWEventBase inPreviousEvent)
		throws InsightWizardException
	{
		;
	}


	public void onCancel(IWEventBase inCancelEvent)
		throws InsightWizardException
	{
		;
	}


	public void onExit(IWEventBase inExitEvent)
		throws InsightWizardException
	{
		// Without a UI manager, exit does nothing rather than dereference null.
		if (getUINode().getUIManager() != null)
		{
			getUINode().getUIManager().closeWizardWindow();
		}
	}

	public void onActivate(IWEventBase inActivateEvent)
		throws InsightWizardException
	{
		// Base activation runs first. Refresh events are then routed by name to onRefresh, so a
		// subclass's onRefresh override is the one called.
		super.onActivate(inActivateEvent);
		listenOnEvent("event_refresh", "onRefresh");

		String listen;
		// Only a non-null show attribute is listened on; without it, visibility changes only
		// through direct setVisible calls.
		if ((listen = getAttribute("show")) != null)
		{
			listenOnEvent(listen, "onShow");
		}
	}


	public void onDeactivate(IWEventBase inDeactivateEvent)
		throws InsightWizardException
	{
		super.onDeactivate(inDeactivateEvent);
		deregisterEvent("event_refresh");
		// Deregisters the "show" attribute that activation listened on; the value may be null.
		deregisterEvent(getAttribute("show"));
	}

	public void onShow(IWEventBase inShowEvent)
	{
		// The show event must be an IWEnableEvent: an enabled state of true shows the component
		// and false hides it.
		setVisible(((IWEnableEvent)inShowEvent).getEnabledState());
	}

	public void setVisible(boolean inVisible)
	{
		getPeerController().setVisible(inVisible);
	}


	public void onRefresh(IWEventBase inRefreshEvent)
		throws InsightWizardException
	{
		;
	}


	public boolean isConstructed()
	{
		return isConstructed;
	}

	public void setConstructed(boolean inIsConstructed)
	{
		isConstructed = inIsConstructed;

	}



	/**
	 * Arguments pass to the peer's bound getter unchanged, and its result is returned as is.
	 */
	public Object getViaGetterMethod(Object[] inObjects)
		throws InsightWizardException
	{
		return getPeerController().getViaGetterMethod(inObjects);
	}

	public void setValid(boolean inIsValid)
		throws InsightWizardException
	{
		getPeerController().setValid(inIsValid);
	}


	public boolean hasGetterMethod()
	{
		return getPeerController().hasGetterMethod();
	}


	public Object getViaGetterMethod()
		throws InsightWizardException
	{
		// The empty argument array calls the bound getter with no parameters.
		return getPeerController().getViaGetterMethod(new Object[]{});
	}


	public void enableEvent(String inEventID)
		throws InsightWizardException
	{
		getPeerController().enableEvent(inEventID);
	}


	public void disableEvent(String inEventID)
		throws InsightWizardException
	{
		getPeerController().disableEvent(inEventID);
	}

	public void setEnabled(boolean inEnabled)
	{
		getPeerController().setEnabled(inEnabled);
	}

	public void setCursor(int inCursorType)
	{
		getPeerController().setCursor(inCursorType);
	}


	public BeanReference getBeanReference(String inBeanName)
	{
		return getPeerController().getBeanReference(inBeanName);
	}



}
