package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Title:		HelpPaneController<br>
 * Description:	Class.  Implementation of what amounts to an HTMLPane
 */

public class HelpPaneController extends HTMLPaneController
{
	/**
	 * Contructor.
	 * Create a new HelpPaneController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public HelpPaneController(UINode uiNode)
	{
		// Adds nothing to HTMLPaneController.
		super(uiNode);
	}
}
