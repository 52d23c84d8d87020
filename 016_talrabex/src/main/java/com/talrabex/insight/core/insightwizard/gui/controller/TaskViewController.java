package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * The Controller representing a task view.  It extends the {@link PaneController}.
 * <p>
 */
public class TaskViewController extends PaneController
{

	/**
	 * A pane controller whose event registration methods only call through to the superclass.
	 */
	public TaskViewController(UINode uiNode)
	{
		super(uiNode);
	}

	/**
	 * Adds a new event to this TaskViewController.
	 *
	 * @param uiNode The UINode that this event is listening for.
	 * @param eName The name of the event to listen for.
	 * @param eHandler Method name for handling the event.
	 *
	 * @throws InsightWizardException If any errors occur adding the
	 * listen event.
	 */
	@Override
	public void listenOnEvent(UINode uiNode, String eName, String eHandler)
		throws InsightWizardException
	{
		super.listenOnEvent(uiNode, eName, eHandler);
		// This branch is empty, so only the superclass call has any effect; uiNode must not be
		// null or equals throws.
		if (!uiNode.equals(getUINode()))
		{
		}
	}

	/**
	 * Deregisters an event.
	 *
	 * @param uiNode The UINode that this event is listening for.
	 * @param eName Name of the event.
	 *
	 * @throws InsightWizardException If any errors occur deregistering
	 * the event.
	 */
	@Override
	public void deregisterEvent(UINode uiNode, String eName)
		throws InsightWizardException
	{
		super.deregisterEvent(uiNode, eName);
		// This branch is empty, so the method behaves like the superclass; a null uiNode throws
		// here.
		if (!uiNode.equals(getUINode()))
		{
		}
	}
}
