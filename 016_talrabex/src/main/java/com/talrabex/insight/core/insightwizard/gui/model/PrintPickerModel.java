package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.PrintPicker;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Model for the print picker control; the parent class does everything required.
 * 
 * @see  Wizard
 * @see  UIManager 
 */

public class PrintPickerModel extends ButtonModel
	implements PrintPicker
{
// Methods

	/**
	 * Constructor for PrintPickerModel.
	 *
	 * @param  _node  UINode associated with this Model
	 */

	public PrintPickerModel( UINode _node )
	{
		super(_node);
	}

	/**
	 * Refresh the model
	 *
	 * @param  _event  IWEventBase this is called
	 */

	public void onRefresh( IWEventBase _event )
		throws InsightWizardException
	{
		// All refresh handling is inherited from ButtonModel.
		super.onRefresh(_event);
		
	}

}
