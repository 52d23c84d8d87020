/*
 * Base model for every wizard UI element here, binding to its UI node and passing nearly all work
 * to the peer controller returned by getPeerController. The constructor registers the model as the
 * node's base model adapter. Activation subscribes the model to "event_refresh", which calls
 * onRefresh, and to the event named by the "show" attribute, which calls onShow. Deactivation
 * removes both subscriptions. Subclasses override the empty event hooks and onRefresh to pull
 * values through the bound getter and push them to the peer.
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

public class DefaultModel
	extends DefaultBase
	implements BaseModelAdapter,
		   Enableable,
		   Visible,
		   WizardComponent
{
	/**
	 * Flag kept only for callers through isConstructed/setConstructed; nothing in this class sets
	 * it to true.
	 */
	protected boolean isConstructed = false;
    protected boolean isTerminated;

    public DefaultModel(UINode node)
	{
		super(node);
		// Lets the node find this model from its side, which lookups such as getBaseModelAdapter
		// depend on.
		getUINode().setBaseModelAdapter(this);
	}

    public void terminate()
        throws InsightWizardException
    {
        // The flag is set before the superclass terminate runs, so isTerminated already reports
        // true while that runs.
        isTerminated = true;
        super.terminate();
    }

    public boolean isTerminated() { return isTerminated; }

	public boolean preEventNotification(IWEventBase anEvent)
	{
		// Lets every event through by default; a subclass can override this to return false and
		// suppress delivery.
		return true;
	}

	public void postEventNotification(IWEventBase anEvent, boolean wasDelivered) {}

	public IWEventHeader registerEvent( String eventID )
		throws InsightWizardException
	{
		return getPeerController().registerEvent(eventID);
	}

	public void onAdopt(IWEventBase anEvent)
		throws InsightWizardException
	{
	}

	public void onEnable(IWEventBase anEvent)
		throws InsightWizardException
	{
	}

	public void onNext(IWEventBase anEvent)
		throws InsightWizardException
	{
	}

	public void onPrevious(IWEventBase anEvent)
		throws InsightWizardException
	{
	}

	public void onCancel(IWEventBase anEvent)
		throws InsightWizardException
	{
	}

	public void onExit(IWEventBase anEvent)
		throws InsightWizardException
	{
		// Closes the wizard window only when the node is attached to a UI manager; otherwise exit
		// does nothing.
		if (getUINode().getUIManager() != null) 
		    getUINode().getUIManager().closeWizardWindow();
	}

	public void onActivate(IWEventBase anEvent)
		throws InsightWizardException
	{
		super.onActivate(anEvent);
		listenOnEvent("event_refresh","onRefresh");

		String eventStr = getAttribute("show");
		if (eventStr != null)
			listenOnEvent(eventStr,"onShow");
	}

	public void onDeactivate(IWEventBase anEvent)
		throws InsightWizardException
	{
		super.onDeactivate(anEvent);
		deregisterEvent("event_refresh");
		// Deregisters the event named by "show", which was listened on in onActivate.
		String eventStr = getAttribute("show");
		if (eventStr != null)
			deregisterEvent(eventStr);
	}

	public void onShow(IWEventBase anEvent)
	{
		// The enable event's state is used as visibility, so a "show" event carrying false hides
		// the element.
		setVisible(((IWEnableEvent)anEvent).getEnabledState());
	}

	public void setVisible(boolean value)
	{
	    getPeerController().setVisible(value);
	}

	public void onRefresh(IWEventBase anEvent)
		throws InsightWizardException
	{
	}

	public boolean isConstructed()
	{
		return isConstructed;
	}

	public void setConstructed(boolean value)
	{
		isConstructed = value;
	}

	public Object getViaGetterMethod(Object[] params)
		throws InsightWizardException
	{
	    return getPeerController().getViaGetterMethod(params);
	}

	public void setValid(boolean value)
		throws InsightWizardException
	{
	    getPeerController().setValid(value);
	}

	public boolean hasGetterMethod()
	{
	    return getPeerController().hasGetterMethod();
	}

	public Object getViaGetterMethod()
		throws InsightWizardException
	{
	    // Calls the getter with an empty argument array, for getters that take no parameters.
	    return getPeerController().getViaGetterMethod(new Object[]{});
	}

	public void enableEvent(String eventName)
		throws InsightWizardException
	{
	    getPeerController().enableEvent(eventName);
	}

	public void disableEvent(String eventName)
		throws InsightWizardException
	{
	    getPeerController().disableEvent(eventName);
	}

	public void setEnabled(boolean value)
	{
	    getPeerController().setEnabled(value);
	}

	public void setCursor(int cursorType)
	{
	    getPeerController().setCursor(cursorType);
	}

    public BeanReference getBeanReference(String name)
    {
        return getPeerController().getBeanReference( name );
    }

}
