package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.Enableable;
import com.talrabex.insight.core.insightwizard.gui.iface.Occurs;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Abstract base class for all SwingViewAdapters that also implement Enableable
 * and/or Occurs. This class implements these methods common to all types of
 * these Adapters.
 *
 * @see SwingViewAdapter
 */
public abstract class EnabledObjectViewAdapter extends SwingViewAdapter
	implements Enableable, Occurs {

	public EnabledObjectViewAdapter(UINode uiNode) {
		super(uiNode);
	}

	/**
	 * Sets whether this gui object is enabled. This is implemented
	 * by sending the method down to the JComponent contained by this View.
	 */
	public void setEnabled(boolean enabled) {
	    // Fails if no JComponent has been set yet.
	    getJComponent().setEnabled(enabled);
	}


	/**
	 * Queries the peer controller for an array of values to populate this
	 * control with.
	 */
	public Object getViaOccursMethod(Object[] args) throws InsightWizardException  {
		// Both occurs methods assume the peer controller implements Occurs; if it does not, they
		// throw ClassCastException.
		return ((Occurs)getPeerController()).getViaOccursMethod(args);
	}


	/**
	 * Tests whether the occurs method is present on the peer controller.
	 */
	public boolean hasOccursMethod() {
		return ((Occurs)getPeerController()).hasOccursMethod();
	}


	/**
	 * Does nothing here; subclasses that hold control arrays override it.
	 */
	public void refreshControlArray() throws InsightWizardException  {

	}



} // End class EnabledObjectViewAdapter
