package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.Button;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Title:		ButtonController<br>
 * Description:	Class.  The Simple Implementation of Button<br>
 */

public class ButtonController extends AbstractButtonController implements Button
{
	/**
	 * Contructor.
	 * Create a new ButtonController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public ButtonController(UINode uiNode)
	{
		// Adds nothing to AbstractButtonController; the subset handling and the occurs support
		// come from the superclasses.
		super(uiNode);
	}
}
