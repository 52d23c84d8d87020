package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Defines the control layer for an IW wizard checkpoint.
 */
public class WizardCheckPointController extends DefaultController
{
	/**
	 * Constructor
	 */
	public WizardCheckPointController(UINode inNode)
	{
		// Checkpoint nodes need only the default behaviour.
		super(inNode);
	}

}
