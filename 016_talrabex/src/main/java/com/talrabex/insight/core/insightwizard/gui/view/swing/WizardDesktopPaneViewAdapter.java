/*
 * Builds the wizard's desktop, a JPanel whose border, name, fixed preferred size and background
 * come from the node's attributes, and then adds the child components inside a BorderLayout.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.iface.WizardDesktop;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class WizardDesktopPaneViewAdapter extends PaneViewAdapter implements WizardDesktop
{
	/**
	 * Boolean's string constructor yields true only for "true" in any letter case, so a missing or
	 * other value means not resizeable.
	 */
	protected boolean isResizeable = (new Boolean(getAttribute("resizeable"))).booleanValue();

	public WizardDesktopPaneViewAdapter(UINode uiNode)
	{
		super(uiNode);
	}

	public void createUIComponent() throws InsightWizardException
	{
		getUINode().getParserTreeElement();

		setJComponent(new JPanel());
		getDesktopPane().setBorder(InsightWizardUtils.getBorderStyle(getAttribute("border", "none"), getAttribute("insets")));
		getDesktopPane().setVisible(true);
		getDesktopPane().setName(getUINode().getParserTreeElement().getElementId());

		String width = getAttribute("width");
		String height = getAttribute("height");

		// Both "width" and "height" must be present integer strings; otherwise Integer.parseInt
		// throws NumberFormatException before any child is added.
		this.preferredSize = new Dimension(Integer.parseInt(width), Integer.parseInt(height));
		getDesktopPane().setPreferredSize(preferredSize);

		getDesktopPane().setBackground(InsightWizardUtils.decodeColor(getAttribute("bgcolor")));
		addChildComponents();
	}

	/**
	 * Layout type 0 is paired here with a BorderLayout on the panel, and the layout just installed
	 * is returned.
	 */
	protected LayoutManager setLayoutManager()
	{
		layoutType = 0;

		getDesktopPane().setLayout(new BorderLayout());
		return getDesktopPane().getLayout();
	}

	JPanel getDesktopPane()
	{
		return (JPanel)getJComponent();
	}

	public boolean isResizeable()
	{
		return isResizeable;
	}
}
