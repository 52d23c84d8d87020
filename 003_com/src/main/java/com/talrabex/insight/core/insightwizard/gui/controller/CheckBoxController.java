package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.CheckBox;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Title:		CheckBoxController<br>
 * Description:	Class.  The Simple CheckBox Implementation<br>
 */

public class CheckBoxController extends SelectableController implements CheckBox
{
	/**
	 * Constructor.
	 * Create a new CheckBoxController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public CheckBoxController(UINode uiNode)
	{
		// All behaviour is inherited from SelectableController.
		super(uiNode);
	}
}
