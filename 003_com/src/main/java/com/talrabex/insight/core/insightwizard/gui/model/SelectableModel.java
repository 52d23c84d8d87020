/*
 * Keeps a selectable control's checked state in step with its node. Refresh reads a Boolean from
 * the getter and passes it to the peer controller, which also answers isSelected.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.Selectable;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * This class provides functionality to wrap controls that can be selected.
 *
 */
public class SelectableModel extends EnabledObjectModel implements Selectable
{
	/**
	 * Creates a new instance of a selectable model.
	 */
	public SelectableModel(UINode uiNode)
	{
		super(uiNode);
	}

	public void onRefresh(IWEventBase event) throws InsightWizardException
	{
		// When the node has an occurs method, only the control array is refreshed; the getter and
		// the inherited refresh are skipped entirely.
		if (hasOccursMethod())
		{
			refreshControlArray();
			return;
		}

		if (hasGetterMethod())
		{
			Object value = super.getViaGetterMethod();
			// Non-Boolean values, null among them, leave the current selection untouched.
			if (value != null && value instanceof Boolean)
			{
				setSelected(((Boolean)value).booleanValue());
			}
		}

		super.onRefresh(event);
	}

	public void setSelected(boolean selected)
	{
		((Selectable)getPeerController()).setSelected(selected);
	}

	public boolean isSelected()
	{
		return ((Selectable)getPeerController()).isSelected();
	}
}
