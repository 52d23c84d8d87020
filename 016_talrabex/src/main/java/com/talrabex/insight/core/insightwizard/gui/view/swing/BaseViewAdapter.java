package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.DefaultBase;
import com.talrabex.insight.core.insightwizard.gui.event.IWEnableEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.iface.WizardComponent;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardConsts;
import com.talrabex.insight.core.insightwizard.parser.BeanReference;

/**
 *  General superclass and default implentation of all Insight Wizard ViewAdapters.
 */
abstract public class
    BaseViewAdapter
    extends DefaultBase
    implements com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter,
               InsightWizardConsts,
               WizardComponent
{
    /**
     * Set by subclasses through setIsContentSet once their content has been filled in.
     */
    protected boolean isContentSet;
    /**
     * Counts onActivate calls; never decremented, so subclasses can tell the first activation
     * (count 1) from later ones.
     */
    protected int activationCounter;

    /**
     * Makes a new BaseViewAdapter with underlying UINode node.
     */
    public BaseViewAdapter(UINode uiNode)
    {
        super(uiNode);

        // Links the node back to this adapter so the node can reach its view.
        getUINode().setBaseViewAdapter(this);

        activationCounter = 0;
    }

    /**
     * Enables this BaseView.
     */
    public void onEnable(IWEventBase enableEvent)
        throws InsightWizardException
    {
        // The event must be an IWEnableEvent; any other type throws ClassCastException.
        IWEnableEvent enable = (IWEnableEvent)enableEvent;

        if (enable.isEnabled())
            getPeerView().setEnabled();

        else
            getPeerView().setDisabled();
    }

    public boolean isContentSet() { return isContentSet; }

    /**
     * Sets whether the content is set.
     * Only accessable to subclasses of this class.
     */
    protected void setIsContentSet(boolean isSet) { isContentSet = isSet; }

    /**
     * Called when this ViewAdapter in added to a parent.
     */
    public void onAdopt(IWEventBase event)
        throws InsightWizardException
    {}

    /**
     * Called when a next event has been fired from a user interface action.
     * An object is included in this event to provide needed information.
     */
    public void onNext(IWEventBase event)
        throws InsightWizardException
    {}

    /**
     * Called when a previous event has been fired from a user interface action.
     * An object is included in this event to provide needed information.
     */
    public void onPrevious(IWEventBase event)
        throws InsightWizardException
    {}

    /**
     * Called when a cancel event has been fired from a user interface action.
     * An object is included in this event to provide needed information.
     */
    public void onCancel(IWEventBase event)
        throws InsightWizardException
    {}

    /**
     * Called when an exit event has been fired like when a user selects an
     * exit or quit option on a user interface.
     */
    public void onExit(IWEventBase event)
        throws InsightWizardException
        {}

    /**
     * Subclasses can implement this to set focus.
     * This is called when the user interface is activated.
     */
    protected void onActivateFocus() {}

    /**
     * Called when this ViewAdapter has been activated by
     * the interface.
     */
    public void onActivate(IWEventBase event)
        throws InsightWizardException
    {
        // Counter goes up before focus handling, so onActivateFocus and later subclass code
        // already see the new count.
        activationCounter++;
        onActivateFocus();
    }

    public int getActivationCounter()
    {
        return activationCounter;
    }

    /**
     * Called when this ViewAdapter has been deactivated by
     * the interface.
     */
    public void onDeactivate(IWEventBase event)
        throws InsightWizardException
    {}

    /**
     * Calls the setters method from the PeerController.
     */
    public void setViaSetterMethod(Object[] param)
        throws InsightWizardException
    {
        // The setter/getter and event helpers below all delegate to the peer controller and pass
        // on its exceptions.
        getPeerController().setViaSetterMethod(param);
    }

    /**
     * Calls the getters method from the PeerController.
     */
    public Object getViaGetterMethod(Object[] params)
        throws InsightWizardException
    {
        return getPeerController().getViaGetterMethod(params);
    }

    /**
     * See if there is a setters method in the PeerController.
     */
    public boolean hasSetterMethod()
    {
        return getPeerController().hasSetterMethod();
    }

    /**
     * See if there is a getters method in the PeerController.
     */
    public boolean hasGetterMethod()
    {
        return getPeerController().hasGetterMethod();
    }

    /**
     * Enables a component to listen for a particular event.
     */
    public void enableEvent(String eventID)
        throws InsightWizardException
    {
        getPeerController().enableEvent(eventID);
    }

    /**
     * Disables a component from listening for a particular event.
     */
    public void disableEvent(String eventID)
        throws InsightWizardException
    {
        getPeerController().disableEvent(eventID);
    }

    /**
     * Gets the Parent ViewAdapter of this ViewAdapter.
     */
    public com.talrabex.insight.core.insightwizard.gui.iface
            .BaseViewAdapter getParentView()
    {
        // The parent must implement the BaseViewAdapter interface, otherwise the cast fails.
        return
            (com.talrabex.insight.core.insightwizard.gui.iface
                    .BaseViewAdapter)getParent();
    }

    /**
     * No-op by default; subclasses that show a cursor override it.
     */
    public void setCursor(int cursorType) {}

    /**
     * Convenience for the getBeanReference method from the PeerController
     */
    public BeanReference getBeanReference(String beanRef)
    {
        return getPeerController().getBeanReference(beanRef);
    }
}
