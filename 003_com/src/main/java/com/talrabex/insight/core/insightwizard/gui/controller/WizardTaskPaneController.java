/*
 * Pane controller for wizard task panes. At construction it registers the "event_validate" name,
 * which is the same name PaneController.setValid uses when it creates and fires validation events.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.iface.WizardTaskPane;

/**
 * A wizard task controller.
 */
public class WizardTaskPaneController extends PaneController implements WizardTaskPane
{
	/**
	 * Constructor
	 */
	public WizardTaskPaneController(UINode inNode) throws InsightWizardException
	{
		super(inNode);

		registerEvent("event_validate");
	}
}
