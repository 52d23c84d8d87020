/*
 * Pane controller for split panes that forwards togglePane to its peer view. That view must
 * implement SplitPane, or the cast fails.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.SplitPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class SplitPaneController extends PaneController implements SplitPane
{
	public SplitPaneController(UINode inNode)
	{
		super(inNode);
	}

	public void togglePane()
	{
		((SplitPane) getPeerView()).togglePane();
	}
}
