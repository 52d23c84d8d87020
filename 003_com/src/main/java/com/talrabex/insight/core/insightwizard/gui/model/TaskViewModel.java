package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * This class provides code to setup and run a pane in the UI.  This class is
 * used to provide task views to show lists of panes to the users.
 *
 */
public class TaskViewModel extends PaneModel
{
	/**
	 * Creates a new instance of a TaskViewModel.
	 */
	public TaskViewModel(UINode uiNode)
	{
		// This adds nothing to PaneModel.
		super(uiNode);
	}
}
