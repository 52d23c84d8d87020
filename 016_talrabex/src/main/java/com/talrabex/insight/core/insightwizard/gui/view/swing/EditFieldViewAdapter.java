/*
 * A text field view that, after the superclass builds it, is forced to be editable and enabled,
 * whatever state the superclass left it in.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

public class EditFieldViewAdapter extends TextFieldViewAdapter {

	public EditFieldViewAdapter(UINode uiNode) {
		super(uiNode);
	}

	public void createUIComponent() throws InsightWizardException {
		super.createUIComponent();
		getJTextComponent().setEditable(true);
        getJTextComponent().setEnabled(true);
	}
}
