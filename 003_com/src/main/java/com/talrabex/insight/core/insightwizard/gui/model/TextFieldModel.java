/*
 * Moves text between a text field node and its peer controller. Refresh reads the node's getter
 * value and writes it as text, and getText reads the value back from the peer.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.TextField;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectableString;

/**
 * This class controls a text field UI element.
 *
 */
public class TextFieldModel extends EnabledObjectModel implements TextField
{
	/**
	* Creates a new instance of a TextFieldModel.
	*/
	public TextFieldModel(UINode uiNode)
	{
		super(uiNode);
	}

	public void onRefresh(IWEventBase event) throws InsightWizardException
	{
		if (hasGetterMethod())
		{
			Object value = super.getViaGetterMethod();
			// A SelectableString keeps its own overload. Other non-null values are sent via
			// toString(), so Integer 42 becomes "42". Null clears the field to an empty string
			// rather than leaving stale text.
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
		((TextField)getPeerController()).setText(text);
	}

	public void setText(SelectableString text)
	{
		((TextField)getPeerController()).setText(text);
	}

	public String getText()
	{
		return ((TextField)getPeerController()).getText();
	}
}
