package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * A text field that is always editable and enabled.
 */

public class EditFieldViewAdapter extends TextFieldViewAdapter
{

	//**************************************************************************************
	//* Constructors
	//**************************************************************************************

  /**
    * Constructor method
    */
    public EditFieldViewAdapter(UINode uiNode)
    {
    	super(uiNode);
    }

	//**************************************************************************************
	//* Public Methods
	//**************************************************************************************

    /**
     * Set text field to be editable and enabled.
     */
	@Override
	public void createUIComponent() throws InsightWizardException
    {
        // Overrides whatever editable and enabled state the parent set up, after the component
        // exists.
        super.createUIComponent();
        getJTextComponent().setEditable(true);
        getJTextComponent().setEnabled(true);

    }

}
