package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Title:		MenuBarController<br>
 * Description:	Class.   The controller for the menubar widget<br>
 */

public class MenuBarController extends BaseMenuController
{
	/**
	 * Contructor.
	 * Create a new MenuBarController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public MenuBarController(UINode uiNode)
	{
		// Item enabling by id is inherited from BaseMenuController.
		super(uiNode);
	}
}
