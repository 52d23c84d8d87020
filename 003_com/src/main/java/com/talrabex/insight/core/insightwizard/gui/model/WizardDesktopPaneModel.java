/*
 * Pane model that takes on the WizardDesktop interface by forwarding each call to its peer view.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.iface.WizardDesktop;

public class WizardDesktopPaneModel extends PaneModel implements WizardDesktop
{
	////////////////////////////////////////////////////////////////////////////
	//                  PUBLIC CONSTRUCTORS/ CANONICALS
	////////////////////////////////////////////////////////////////////////////

	public WizardDesktopPaneModel(UINode objUINode)
	{
		super(objUINode);
	}


	////////////////////////////////////////////////////////////////////////////
	//                               PUBLIC METHODS
	////////////////////////////////////////////////////////////////////////////

	public boolean isResizeable()
	{
		// The peer view must implement WizardDesktop; any other peer makes this cast throw
		// ClassCastException, and a null peer gives a NullPointerException.
		return ((WizardDesktop)getPeerView()).isResizeable();
	}
}
