package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Title:		MenuController<br>
 * Description:	Class.  Controller of a Menu Widget<br>
 */

public class MenuController extends DefaultController
{
	/**
	 * Contructor.
	 * Create a new MenuController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public MenuController(UINode uiNode)
	{
		// Has no item table, unlike BaseMenuController.
		super(uiNode);
	}
}
