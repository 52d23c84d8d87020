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

/**
 * This is class StaticTextFieldViewAdapter.
 *
 * This class is a concrete implementation of a TextArea for displaying text which is non can be selected directly.
 * We override the construct of the jcomponent as a jtextarea.
 */
public class StaticTextFieldViewAdapter extends TextFieldViewAdapter
{
	/**
	 * This is the constructor for a StaticTextFieldViewAdapter.
	 *
	 * @param uiNode UINode that this StaticTextFieldViewAdapter represents
	 */
	public StaticTextFieldViewAdapter(UINode uiNode)
	{
		super(uiNode);
	}

	/**
	 * This method instantates the JComponent which is of type JTextArea.
	 *
	 * @throws InsightWizardException if the UIComponent cannot be created
	 */
	public void createUIComponent() throws InsightWizardException {

		//
		//	Select the instance or class based text
		ParserTreeElement element = uiNode.getParserTreeElement();
		String displayValue = null;
		// Text from getDisplayText wins; the node's "value" attribute is used only when that
		// returns null.
		if ((displayValue = getDisplayText()) == null)
		{
			displayValue = element.searchAttributeList("value");
		}

		// The old inactive colors are saved because UIManager defaults are shared by every text
		// area made later.
		Color oldIfg = (Color)UIManager.get("TextArea.inactiveForeground");
		Color oldIbg = (Color)UIManager.get("TextArea.inactiveBackground");

		// to make the text field look correct, it must NOT be disabled, just make it uneditable
		//
		UIManager.put("TextArea.inactiveForeground", getStyle().getForeground());
		UIManager.put("TextArea.inactiveBackground", getStyle().getBackground());
		// The text area reads the inactive colors while it is built, so the style colors are put
		// in just for this construction and restored right after.
		setJComponent(jTextComponent = new JTextArea(displayValue));
		UIManager.put("TextArea.inactiveForeground", oldIfg);
		UIManager.put("TextArea.inactiveBackground", oldIbg);
		// Kept enabled but not editable and not focusable, so the text shows in the style colors
		// and cannot be tabbed into.
		getJTextArea().setEditable(false);
		getJTextArea().setFocusable(false);
		getJTextArea().setLineWrap(true);
		getJTextArea().setWrapStyleWord(true);
		getJTextArea().setAlignmentY(JTextArea.CENTER_ALIGNMENT);
	}

	/** This method applies the style and sets the disabled text color from it. */
	protected Style applyStyle( ) {
		Style style = super.applyStyle();

		getJTextComponent().setDisabledTextColor( style.getDisabledForeground() );

		return style;
	}

	public void setFocusKeys() throws InsightWizardException
	{
		//
		/* DO NOTHING - REMOVE KEYBOARD ACCESSIBILITY FOR DISPLAY ONLY TEXT AREAS*/
	}


	/**
	 * Preferred, minimum and maximum sizes are all pinned to the text area's preferred size, so
	 * the parent dimension is ignored and the area neither grows nor shrinks.
	 */
	public void calculateComponentSize(Dimension parentDim)
	{
		setPreferredSize(getJTextArea().getPreferredSize());
		setMaximumSize(getJTextArea().getPreferredSize());
		setMinimumSize(getJTextArea().getPreferredSize());
	}


	public JTextArea getJTextArea()
	{
		return (JTextArea)getJComponent();
	}

    protected boolean isFocusable() {
        return false;
    }

    protected Border getBorderStyle() {
        return null;
    }
}
