package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.Switchable;
import com.talrabex.insight.core.insightwizard.gui.iface.SwitchingPane;
import com.talrabex.insight.core.insightwizard.gui.iface.TextField;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectableString;

/**
 * Controller representation under IW for Textfield views
 */
public class TextFieldController extends EnabledObjectController implements TextField, Switchable
{
	/** The active subset string. If the active value of parent's select attribute matches this string,
	 * then this node and it's children should be rendered. */
	protected String activeSubset = null;

	/**
	 * Constructor
	 * @param inNode
	 */
	public TextFieldController(UINode inNode)
	{
		super(inNode);

		// cache subset switch value
		activeSubset = getAttribute("subset");
	}

	/**
	 * Evaluate at switch point.
	 * @param inValue string to evaluate against the subset attribute value
	 * @return boolean state
	 */
	public boolean evaluate(String inValue)
	{
		// A missing subset never matches any switch value.
		return (activeSubset != null && activeSubset.equals(inValue));
	}

	/**
	 * Returns if this node can process events based on
	 * the subset="0" attribute.
	 * @return true if node can process ; false otherwise
	 */
	public boolean canProcessEvents()
	{
		// Nodes without a subset use the inherited rule.
		if (activeSubset == null)
			return super.canProcessEvents();

		// only active when the parent's selector matches our subset
		if (getUINode().getParent().getBaseControllerAdapter() instanceof SwitchingPane)
		{
			String selector = ((SwitchingPane) getUINode().getParent().getBaseControllerAdapter()).getSelector();
			return activeSubset.equals(selector);
		}

		// A subset under a parent that is not a SwitchingPane blocks event processing.
		return false;
	}

	/**
	 * Sets the text value of the view for which this controller represents.
	 */
	public void setText(String inText)
	{
		// If the peer view is not a TextField, the ClassCastException is caught and the text is
		// silently not set.
		try
		{
			((TextField) getPeerView()).setText(inText);
		}
		catch (ClassCastException exc)
		{
			Object view = getPeerView();
			if (exc == null)
				view = null;
		}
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
	 */
	public String getText()
	{
		// Unlike setText(String), a peer view of the wrong type throws here.
		return ((TextField) getPeerView()).getText();
	}

}
