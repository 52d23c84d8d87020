package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import javax.swing.JPanel;

/**
 *	Adapter for a horizontal line that separates items in the XML tag.
 *	It is actually a JPanel.
 */
public class HorizontalRuleViewAdapter extends SwingViewAdapter
{
    /**
     *	Constructor for an HorizontalRuleViewAdapter
     *	@param	uiNode		the initializing UINode
     */
    public HorizontalRuleViewAdapter(UINode uiNode)
    { super(uiNode); }

    /**
     *	Creates the UIComponent - a JPanel.  The
     *	actual size of the rule is dictated by the layout manager.
     */
    public void createUIComponent()
	throws InsightWizardException
    {
	// It has no content of its own; the layout manager gives it its size and appearance.
	setJComponent(new JPanel());
    }
}
