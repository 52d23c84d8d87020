package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.SplitPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Implement SplitPane methods
 * <p>
 * For more detailed documentation see the com.talrabex.insight.core.insightwizard.gui package.
 * @see Wizard
 */

public class SplitPaneModel extends PaneModel implements SplitPane
{

	/**
	 * Constructor
	 * @param _node  The UINode for the SplitPane controller
	 */

	public SplitPaneModel(UINode _node)
	{
		super(_node);
	}

	/**
	 * Get registered
	 *
	 * @param  activateEvent  IWEventBase this is called
	 * @exception  InsightWizardException
	 */

	public void onActivate( IWEventBase activateEvent )
		throws InsightWizardException
	{
		super.onActivate(activateEvent);

		// This adds a subscription to the event named by "toggle" on top of the "enable" one made
		// in PaneModel. Both share the isRegistered flag.
		String listen = getAttribute("toggle");

		if (listen != null)
		{
			listenOnEvent(listen, "onToggle");
			isRegistered = true;
		}
	}

	/**
	 * Deregister
	 *
	 * @param  deactivateEvent  IWEventBase this is called
	 * @exception  InsightWizardException
	 */

	public void onDeactivate( IWEventBase deactivateEvent )
		throws InsightWizardException
	{
		super.onDeactivate(deactivateEvent);

		// The flag is also set by an "enable" registration in PaneModel, so "toggle" may be
		// deregistered even though it was never registered.
		if (isRegistered)
			deregisterEvent(getAttribute("toggle"));
	}

	/**
	 * Process toggle event
	 *
	 * @param _event  Event
	 */

	public void onToggle(IWEventBase _event)
	{
		togglePane();
	}

	/**
	 * Toggle the pane from visible to hidden and vice versa
	 */

	public void togglePane()
	{
		((SplitPane)getPeerController()).togglePane();
	}
}
