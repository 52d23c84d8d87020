package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.gui.iface.CheckBox;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * An InsightWizard check box view wraps a Swing JCheckBox.
 *
 *
 */
public class CheckBoxViewAdapter extends SelectableViewAdapter implements CheckBox
{
    JCheckBox localCB;
    static
    {
        // Runs once when the class loads, so a checkbox style change after that is not reflected
        // in the disabled text colour.
        UIManager.put("CheckBox.disabledText", UIMapManager.getStyle("checkbox").getDisabledForeground());
    }


    /**
     * Public constructor.
     *
     */
	public CheckBoxViewAdapter(UINode uiNode)
	{
		super(uiNode);
	}

	/**
	 * Create the actual Swing checkbox for this wrapper.
	 */
    protected JToggleButton createButton(String fieldName)
	{
		// Keeps the most recently created checkbox; with several columns, only the last is held
		// here.
		localCB = new JCheckBox(fieldName);
		localCB.getUI();
		return localCB;
	}

	/**
	 * Sets the style for the component.
	 */
	public void updateUIComponent() throws InsightWizardException
	{
		super.updateUIComponent();
	}

    public JCheckBox getJCheckBox(int column)
    {
        return ((JCheckBox)getJToggleButton(column));
    }


}
