package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.MenuChoice;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Title:		MenuChoiceController<br>
 * Description:	Class.  Handles interaction and translation of generic events to and from menuchoices<br>
 */

public class MenuChoiceController extends DefaultController implements MenuChoice
{
	/**
	 * Contructor.
	 * Create a new MenuChoiceController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public MenuChoiceController(UINode uiNode)
	{
		// Enabling goes to the view, which must implement MenuChoice.
		super(uiNode);
	}

    /**
	 * set the menuChoice to be enabled or disabled based on the state
	 * @param state is <code> true / false </code> to enable / disable the menuChoice
	 */
	public void setEnabled(boolean state)
	{
		 ((MenuChoice) getPeerView()).setEnabled(state);
	}
}
