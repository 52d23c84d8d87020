package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Title:		DragPaneController<br>
 * Description:	Class.  The drag pane implementation.<br>
 */

public class DragPaneController extends PaneController
{
	/**
	 * Contructor.
	 * Create a new DragPaneController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public DragPaneController(UINode uiNode)
	{
		// All behaviour is inherited from PaneController.
		super(uiNode);
	}
}
