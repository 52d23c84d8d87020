/*
 * Supplies JCheckBox instances as the toggle buttons of a SelectableViewAdapter. Once, at class
 * load, it sets the look-and-feel default for disabled check box text from the checkbox style.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.gui.iface.CheckBox;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 *  Wrapper class for JCheckBoxes.
 *  Maps JcheckBoxes to CheckBoxes
 */
public class CheckBoxViewAdapter
    extends SelectableViewAdapter
    implements CheckBox
{
    JCheckBox localCB;

    static
    {
        // UIManager.put changes a shared default, so it affects every JCheckBox that reads this
        // key, not just those built here.
        UIManager.put("CheckBox.disabledText",
            UIMapManager.getStyle("checkbox").getDisabledForeground());
    }

    public CheckBoxViewAdapter(UINode uiNode)
    {
        super(uiNode);
    }

    protected JToggleButton createButton(String fieldName)
    {
        // localCB holds only the most recently created box.
        localCB = new JCheckBox(fieldName);

        localCB.getUI();

        return localCB;
    }

    public void updateUIComponent()
        throws InsightWizardException
    {
        super.updateUIComponent();
    }

    public JCheckBox getJCheckBox(int index) { return (JCheckBox)getJToggleButton(index); }
}
