package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Title:		ButtonPaneController<br>
 * Description:	Class.  Represents a container of buttons<br>
 */

public class ButtonPaneController extends SwitchingPaneController
{
	/**
	 * Contructor.
	 * Create a new ButtonPaneController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public ButtonPaneController(UINode uiNode)
		throws InsightWizardException
	{
		// Behaves like ButtonGroupController: a SwitchingPaneController with no additions, so it
		// also may throw.
		super(uiNode);
	}
}
