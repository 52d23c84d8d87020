/*
 * Shows a read-only, word-wrapping text area whose text is the node's display text or, when that
 * is null, its "value" attribute. Style colors reach the text area by briefly swapping the shared
 * TextArea inactive colors in UIManager around its construction, so its UI delegate picks them up
 * when installed. The old values are put back right after. Focus, focus keys and the border are
 * switched off, and the size is pinned to the text's preferred size.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.iface.Style;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class StaticTextFieldViewAdapter extends TextFieldViewAdapter
{
	public StaticTextFieldViewAdapter(UINode uiNode)
	{
		super(uiNode);
	}

	public void createUIComponent() throws InsightWizardException
	{
		//add a text field component
		ParserTreeElement element = uiNode.getParserTreeElement();
		String displayVal;

		if((displayVal = getDisplayText()) == null)
			displayVal = element.searchAttributeList("value");

		//need to override the statics for this guy
		Color oldIfg = (Color)UIManager.get("TextArea.inactiveForeground");
		Color oldIbg = (Color)UIManager.get("TextArea.inactiveBackground");
		UIManager.put("TextArea.inactiveForeground", getStyle().getForeground());
		UIManager.put("TextArea.inactiveBackground", getStyle().getBackground());

		setJComponent(jTextComponent = new JTextArea(displayVal));

		UIManager.put("TextArea.inactiveForeground", oldIfg);
		UIManager.put("TextArea.inactiveBackground", oldIbg);

		getJTextArea().setEditable(false);
		getJTextArea().setFocusable(false);
		getJTextArea().setLineWrap(true);
		getJTextArea().setWrapStyleWord(true);
		getJTextArea().setAlignmentY(0.5f);
	}

	protected Style applyStyle()
	{
		Style style = super.applyStyle();
		getJTextComponent().setDisabledTextColor(style.getDisabledForeground());
		return (style);
	}

	public void setFocusKeys() throws InsightWizardException
	{
	}

	/**
	 * parentDim is ignored. Preferred, minimum and maximum sizes all equal the text area's
	 * preferred size, so the field neither grows nor shrinks with its container.
	 */
	public void calculateComponentSize(Dimension parentDim)
	{
		setPreferredSize(getJTextArea().getPreferredSize());
		setMaximumSize(getJTextArea().getPreferredSize());
		setMinimumSize(getJTextArea().getPreferredSize());
	}

	public JTextArea getJTextArea()
	{
		return ((JTextArea)getJComponent());
	}

	protected boolean isFocusable()
	{
		return (false);
	}

	protected Border getBorderStyle()
	{
		return (null);
	}
}
