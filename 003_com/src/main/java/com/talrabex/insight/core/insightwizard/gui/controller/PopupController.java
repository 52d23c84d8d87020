package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Controller for a popup menu.
 */
public class PopupController extends BaseMenuController
{

	/**
	 * Constructor
	 */
	public PopupController(UINode inNode)
	{
		// Nothing beyond the inherited menu behaviour is added.
		super(inNode);
	}

}
