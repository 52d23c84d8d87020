/*
 * Stands for a menu separator: its component is a plain JMenuItem, while PopupViewAdapter
 * recognises this type and adds a real separator in its place.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import javax.swing.JMenuItem;

public class SeparatorViewAdapter extends SwingViewAdapter
{
    public SeparatorViewAdapter(UINode uiNode)
    {
        super(uiNode);
    }

    public void createUIComponent()
        throws InsightWizardException
    {
        setJComponent(new JMenuItem());
    }
}
