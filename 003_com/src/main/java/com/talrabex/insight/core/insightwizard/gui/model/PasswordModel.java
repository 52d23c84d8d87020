/*
 * Bridges a password UI node to its peer controller. On refresh it reads the node's getter value,
 * passes it to the peer as text, and then runs the inherited refresh.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.Password;
import com.talrabex.insight.core.insightwizard.gui.iface.TextField;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectableString;

public class PasswordModel extends EnabledObjectModel implements Password
{
	public PasswordModel(UINode uiNode)
	{
		super(uiNode);
	}

	public void onRefresh(IWEventBase event) throws InsightWizardException
	{
		if (hasGetterMethod())
		{
			Object value = super.getViaGetterMethod();
			// A SelectableString goes to its own overload, which casts the peer to TextField. Any
			// other non-null value is sent as its toString(), and null becomes an empty string so
			// the field is cleared.
			if (value instanceof SelectableString)
			{
				setText((SelectableString)value);
			}
			else if (value != null)
			{
				setText(value.toString());
			}
			else
			{
				setText("");
			}
		}
		super.onRefresh(event);
	}

	public void setText(String text)
	{
		((Password)getPeerController()).setText(text);
	}

	public void setText(SelectableString text)
	{
		((TextField)getPeerController()).setText(text);
	}

	public String getText()
	{
		return ((Password)getPeerController()).getText();
	}
}
