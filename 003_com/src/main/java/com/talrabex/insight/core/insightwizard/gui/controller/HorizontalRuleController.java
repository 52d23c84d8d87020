package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Title:		HorizontalRuleController<br>
 * Description:	Class.  Controller  of a simple line widget<br>
 */

public class HorizontalRuleController extends DefaultController
{
	/**
	 * Contructor.
	 * Create a new HorizontalRuleController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public HorizontalRuleController(UINode uiNode)
	{
		// Adds nothing to DefaultController.
		super(uiNode);
	}
}
