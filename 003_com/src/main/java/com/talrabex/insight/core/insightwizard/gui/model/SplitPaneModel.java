package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.SplitPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * This class provides code to setup and run a split pane in the UI.  The SplitPane
 * divides itself into left and right views with a draggable divider.  If an Action
 * Button is configured to do so in the UI file, it can automatically 'collapse' the
 * left view and expand the right view so further options are available in easy
 * access.
 *
 */
public class SplitPaneModel extends PaneModel implements SplitPane
{

	/**
	* Creates a new instance of a SplitPaneModel.
	*/
	public SplitPaneModel(UINode uiNode)
	{
		super(uiNode);
	}

	/**
	* Overrides onActivate() to add dynamic events defined in the .xml file
	* for the toggle attribute.
	*
	* @param activateEvent The standard onActivate event to use.
	*/
	public void onActivate(IWEventBase activateEvent) throws InsightWizardException
	{
		// The enable listener from PaneModel is set up before the toggle listener.
		super.onActivate(activateEvent);
		String listen = getAttribute("toggle");
		if (listen != null)
		{
			listenOnEvent(listen, "onToggle");
			// This shares the isRegistered flag with PaneModel. Once either attribute is
			// registered, both are deregistered on deactivate.
			isRegistered = true;
		}
	}

	/**
	* Overrides onDeactivate() to remove dynamic events defined in the .xml
	* file for the toggle attribute.
	*
	* @param deactivateEvent The standard onDeactivate event to use.
	*/
	public void onDeactivate(IWEventBase deactivateEvent) throws InsightWizardException
	{
		super.onDeactivate(deactivateEvent);

		if (isRegistered)
		{
			// PaneModel has already handled the enable attribute, so only the toggle attribute is
			// removed here.
			deregisterEvent(this.getAttribute("toggle"));
		}
	}

	/**
	* Handles a toggle operation. A toggle event moves the left/right divider
	* to its opposite most extreme state.
	*
	* @param event The standard IWEventBase event object that was triggered.
	*/
	public void onToggle(IWEventBase event)
	{
		// The event contents are ignored, and every toggle event flips the pane.
		togglePane();
	}

	/**
	 * Toggles the leftmost pane to be (in)visible.
	 */
	public void togglePane()
	{
		((SplitPane)getPeerController()).togglePane();
	}
}
