/*
 * Model that adds nothing to DefaultModel beyond passing its UINode up.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class WizardCheckPointModel extends DefaultModel
{  
	public WizardCheckPointModel(UINode objNode)
	{
		super(objNode);
	}
}
