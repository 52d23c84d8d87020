package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.Password;
import com.talrabex.insight.core.insightwizard.gui.iface.Switchable;
import com.talrabex.insight.core.insightwizard.gui.iface.SwitchingPane;
import com.talrabex.insight.core.insightwizard.gui.iface.TextField;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectableString;

/**
 * Password controller that takes part in subset switching the same way as the text field and
 * selectable controllers.
 */
public class PasswordController extends EnabledObjectController implements Password, Switchable
{
	/** The active subset string. If the active value of parent's select attribute matches this string,
	 * then this node and it's children should be rendered. */
	protected String activeSubset = null;

	public PasswordController(UINode inNode)
	{
		super(inNode);

		// cache subset switch value
		activeSubset = getAttribute("subset");
	}

	public boolean evaluate(String inValue)
	{
		// A node without a subset attribute never matches, even when the value passed in is null.
		return (activeSubset != null && activeSubset.equals(inValue));
	}

	/**
	 * Returns if this node can process events based on the subset="0" attribute.
	 */
	public boolean canProcessEvents()
	{
		// With no subset attribute the node falls back to the inherited rule and ignores any
		// switching parent.
		if (activeSubset == null)
			return super.canProcessEvents();

		// only active when the parent's selector matches our subset
		if (getUINode().getParent().getBaseControllerAdapter() instanceof SwitchingPane)
		{
			String selector = ((SwitchingPane) getUINode().getParent().getBaseControllerAdapter()).getSelector();
			return activeSubset.equals(selector);
		}

		// A subset attribute under a parent that is not a SwitchingPane leaves the node
		// permanently unable to process events.
		return false;
	}

	/**
	 * Sets the text value of the view for which this controller represents.
	 */
	public void setText(String inText)
	{
		((Password) getPeerView()).setText(inText);
	}

	/**
	 * Sets the formatted text value of the view for which this controller represents.
	 */
	public void setText(SelectableString inText)
	{
		((TextField) getPeerView()).setText(inText);
	}

	/**
	 * Gets the appropriate text cooresponding to this controlles view
	 * @return text
	 */
	public String getText()
	{
		// The peer view must implement Password, or a ClassCastException is thrown.
		return ((Password) getPeerView()).getText();
	}

}
