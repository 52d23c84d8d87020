package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Title:		ButtonGroupController<br>
 * Description:	Class.   This is the controller class for groups of buttons<br>
 */

public class ButtonGroupController extends SwitchingPaneController
{
	/**
	 * Contructor.
	 * Create a new ButtonGroupController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public ButtonGroupController(UINode uiNode)
		throws InsightWizardException
	{
		// All switching behaviour comes from SwitchingPaneController. Its constructor may throw
		// InsightWizardException.
		super(uiNode);
	}
}
