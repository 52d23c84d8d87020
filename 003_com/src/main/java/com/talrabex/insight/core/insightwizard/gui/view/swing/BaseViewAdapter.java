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
 * A base implementation of a view adapter.
 *
 */
public abstract class BaseViewAdapter extends DefaultBase
implements com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter, InsightWizardConsts,
WizardComponent

{
    protected boolean isContentSet;
    protected int activationCounter;
    /**
     * Public constructor.
     * This sets up the model-view relationship between the peer controller
     * and the view adapter.
     *
     * @param uiNode - The UINode object that was created when parsing the XML code.
     */
    public BaseViewAdapter(UINode uiNode)
    {
        super(uiNode);
        // Registers this adapter on the node so the node can reach its view; it runs before
        // subclass constructors finish, so subclass fields are not yet set at this point.
        getUINode().setBaseViewAdapter(this);
        activationCounter = 0;
    }


    /**
     * Enable or disable the UI Component.
     *
     * @param enableEvent - The IWEnableEvent generated for this event hook.
     */
    public void onEnable(IWEventBase enableEvent) throws InsightWizardException
    {
        // The cast assumes only IWEnableEvent instances are delivered to this hook; any other
        // event type throws ClassCastException.
        IWEnableEvent enable = (IWEnableEvent)enableEvent;

        if (enable.isEnabled())
        {
            getPeerView().setEnabled();
        }
        else
        {
            getPeerView().setDisabled();
        }


    }

    public boolean isContentSet()
    {
        return isContentSet;
    }
    protected void setIsContentSet(boolean k)
    {
        isContentSet = k;
    }

    public void onAdopt(IWEventBase event) throws InsightWizardException
    {
		// Intentionally Empty
    }

    ///////////////////////////////////////////////////////////////////////////////
    // The following methods are associated with the previous/next/exit/cancel
    // navigation event hooks.  They should be overridden in pages that contain
    // their elements.
    ///////////////////////////////////////////////////////////////////////////////

    public void onNext(IWEventBase event) throws InsightWizardException
    {
		// Intentionally Empty
    }

    public void onPrevious(IWEventBase event) throws InsightWizardException
    {
		// Intentionally Empty
    }

    public void onCancel(IWEventBase event) throws InsightWizardException
    {
		// Intentionally Empty
    }

    public void onExit(IWEventBase event) throws InsightWizardException
    {
		// Intentionally Empty
    }

    ///////////////////////////////////////////////////////////////////////////////

    protected void onActivateFocus()
    {
		// Intentionally Empty
    }

    /**
     * Count the activation and focus the UI component.
     */
    public void onActivate(IWEventBase event) throws InsightWizardException
    {
        // Counts every activation and is never reset by deactivation, so subclasses can use a
        // count of 1 to detect the first activation only.
        activationCounter++;
        // Hook called after counting; the default does nothing and subclasses override it to
        // request focus.
        onActivateFocus();
    }

    public int  getActivationCounter()
    {
        return activationCounter;
    }

    /**
     * Tell the UI component that it is deactivated.
     *
     */
    public void onDeactivate(IWEventBase event) throws InsightWizardException
    {
    }

    ///////////////////////////////////////////////////////////////////////////////


    /**
     * Get peer controller to set data item on view
     * @param param
     * @throws InsightWizardException
     */
    public void setViaSetterMethod(Object[] param) throws InsightWizardException
	{
		// The view holds no data of its own; every get and set is delegated to the peer
		// controller.
		getPeerController().setViaSetterMethod(param);
	}

    /**
     * Get peer controller to obtain actual item from model view
     * @param params
     * @return the item obtained by the peer controller
     * @throws InsightWizardException
     */
    public Object getViaGetterMethod(Object[] params) throws InsightWizardException
    {
        return getPeerController().getViaGetterMethod(params);
    }

    /**
     * allow view to know if it should
     * simply assign rather than via model view
     * @return whether the peer controller has a setter method
     */
    public boolean hasSetterMethod()
    {
        return getPeerController().hasSetterMethod();
    }
    /**
     * allow view to know how to handle get
     * underneath
     * @return whether the peer controller has a getter method
     */
    public boolean hasGetterMethod()
    {
        return getPeerController().hasGetterMethod();
    }


    //-- events
    public void enableEvent(String eventID) throws InsightWizardException
    {
        getPeerController().enableEvent(eventID);
    }
    public void disableEvent(String eventID) throws InsightWizardException
    {
        getPeerController().disableEvent(eventID);
    }
    //-- parents
    public com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter getParentView()
    {
        // Assumes the parent is itself a view adapter; any other parent type throws
        // ClassCastException.
        return (com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter)getParent();
    }


    /**
     * Deliberately a no-op at this level; subclasses that show a cursor override it.
     */
    public void setCursor( int cursorType)
    {

    }

    public BeanReference getBeanReference(String beanRef)
    {
        return getPeerController().getBeanReference(beanRef);
    }
}
