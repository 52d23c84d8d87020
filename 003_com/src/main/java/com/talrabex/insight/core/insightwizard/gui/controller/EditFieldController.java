package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Title:		EditFieldController<br>
 * Description:	Class.  A Simple EditField implementation.<br>
 */

public class EditFieldController extends TextFieldController
{
	/**
	 * Contructor.
	 * Create a new EditFieldController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public EditFieldController(UINode uiNode)
	{
		// All behaviour is inherited from TextFieldController.
		super(uiNode);
	}
}
