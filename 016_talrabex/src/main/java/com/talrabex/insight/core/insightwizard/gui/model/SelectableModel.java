package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.Selectable;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * SelectableModel is implemented by ui classes that allow the selection of objects.
 * 
 * @see  Wizard
 * @see  Page 
 */

public class SelectableModel extends EnabledObjectModel
	implements Selectable
{
// Methods

	/**
	 * Constructor for SelectableModel.
	 *
	 * @param  _node  UINode associated with this Model
	 */

	public SelectableModel( UINode _node )
	{
		super(_node);
	}

	/**
	 * Refresh the model
	 *
	 * @param  _event  IWEventBase this is called
	 * @exception  InsightWizardException
	 */

	public void onRefresh( IWEventBase _event )
		throws InsightWizardException
	{
		// A control bound to an occurs method refreshes as an array of controls and returns early,
		// skipping the getter and super.onRefresh.
		if (hasOccursMethod())
		{
			refreshControlArray();
			return;
		}

		if (hasGetterMethod())
		{
			Object value = super.getViaGetterMethod();
	
			// Only Boolean values change the selection. Any other value, including null, leaves
			// the current state as it is.
			if( value != null
				&& value instanceof Boolean )
				setSelected( (Boolean)value );
		}

		super.onRefresh(_event);
	}

	/**
	 * Sets the selected state of the peer controller.
	 *
	 * @param  _selected  boolean
	 */

	public void setSelected( boolean _selected )
	{
		((Selectable)getPeerController()).setSelected(_selected);
	}

	/**
	 * Returns the selected state of the peer controller.
	 *
	 * @return  boolean
	 */

 	public boolean isSelected()
	{
		return ((Selectable)getPeerController()).isSelected();
	}
}
