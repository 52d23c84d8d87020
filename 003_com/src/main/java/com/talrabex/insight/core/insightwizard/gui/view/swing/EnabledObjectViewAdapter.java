package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.Enableable;
import com.talrabex.insight.core.insightwizard.gui.iface.Occurs;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 *	Abstract Adapter class that is subclassed by all Enabled widgets.
 *	<p>Insight Reference: none
 */
public abstract class EnabledObjectViewAdapter extends SwingViewAdapter implements Enableable, Occurs
{
    /**
     *	Creates a new EnabledObjectViewAdapter instance.
     *	@param	uiNode	the initializing UINode
     */
    public EnabledObjectViewAdapter(UINode uiNode)
    {
	super(uiNode);
    }

    /**
     * Applies the state straight to the Swing component; the peer controller is not consulted
     * here.
     */
    public void setEnabled(boolean isEnabled)
    {
	getJComponent().setEnabled(isEnabled);
    }

    public Object getViaOccursMethod(Object[] values)
	throws InsightWizardException
    {
	// Delegates to the peer controller, which must implement Occurs or this cast throws
	// ClassCastException.
	return ((Occurs)getPeerController()).getViaOccursMethod(values);
    }

    public boolean hasOccursMethod()
    {
	return ((Occurs)getPeerController()).hasOccursMethod();
    }

    //no-op method
    public void refreshControlArray()
	throws InsightWizardException
    {
    }
}
