/*
 * A pane view adapter that adds no behavior to PaneViewAdapter: construction and component
 * creation go straight to the superclass.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class DragPaneViewAdapter extends PaneViewAdapter
{

	/**
	 * Creates a new DragPaneViewAdapter
	 */
	public DragPaneViewAdapter(UINode uiNode) {
		super(uiNode);
	}

	public void createUIComponent() throws InsightWizardException {
		super.createUIComponent();
	}

}
