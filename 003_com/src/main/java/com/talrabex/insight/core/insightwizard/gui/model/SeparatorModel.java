package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * This class displays a vertical or horizontal line segmenting a pane.
 *
 */
public class SeparatorModel extends DefaultModel
{
	/**
	* Creates a new instance of a SeparatorModel
	* This class displays a vertical or horizontal line segmenting a pane.
	*/
	public SeparatorModel(UINode uiNode)
	{
		// The line orientation is not handled in this class.
		super(uiNode);
	}
}
