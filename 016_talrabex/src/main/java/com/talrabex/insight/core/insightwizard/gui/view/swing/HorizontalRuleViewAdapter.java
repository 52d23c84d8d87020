/*
 * Shows a horizontal rule as a plain, empty JPanel set as this adapter's component; the panel has
 * no children, so whatever it shows comes from its own size and styling.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import javax.swing.JPanel;

public class HorizontalRuleViewAdapter
	extends SwingViewAdapter
{
    public HorizontalRuleViewAdapter(UINode uiNode)
    {
    	super(uiNode);
    }

    public void createUIComponent()
        throws InsightWizardException 
    {
        setJComponent(new JPanel());
    } //end method createUIComponent
} //end class HorizontalRuleViewAdapter
