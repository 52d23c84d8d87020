package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.Selectable;
import com.talrabex.insight.core.insightwizard.gui.iface.Switchable;
import com.talrabex.insight.core.insightwizard.gui.iface.SwitchingPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * A controller adapter that represent Selectable views under IW
 */
public abstract class SelectableController extends EnabledObjectController implements Selectable, Switchable
{
	/** The active subset string. If the active value of parent's select attribute matches this string,
	 * then this node and it's children should be rendered. */
	protected String activeSubset = null;

	/**
	 * Constructor
	 */
	public SelectableController(UINode inNode)
	{
		// The subset is read once here; later changes to the attribute are not seen.
		super(inNode);

		// cache subset switch value
		activeSubset = getAttribute("subset");
	}

	/**
	 * Sets the selected state of this node
	 * @param inState
	 */
	public void setSelected(boolean inState)
	{
		((Selectable) getPeerView()).setSelected(inState);
	}

	/**
	 * Returns the selected state of this node
	 * @return selected
	 */
	public boolean isSelected()
	{
		// The peer view must implement Selectable.
		return ((Selectable) getPeerView()).isSelected();
	}

	/**
	 * Returns if this node can process events based on
	 * the subset="0" attribute.
	 * @return true if node can process ; false otherwise
	 */
	public boolean canProcessEvents()
	{
		// No subset attribute means inherited event handling applies unchanged.
		if (activeSubset == null)
			return super.canProcessEvents();

		// only active when the parent's selector matches our subset
		if (getUINode().getParent().getBaseControllerAdapter() instanceof SwitchingPane)
		{
			String selector = ((SwitchingPane) getUINode().getParent().getBaseControllerAdapter()).getSelector();
			// Comparison is exact and case sensitive; a null parent selector never matches.
			return activeSubset.equals(selector);
		}

		// A subset on a child of a non switching parent disables event processing.
		return false;
	}

	/**
	 * Evaluate at switch point.
	 * @param inValue string to evaluate against the subset attribute value
	 * @return boolean state
	 */
	public boolean evaluate(String inValue)
	{
		// Null subset never matches, so nodes without the attribute are not deactivated by a
		// switch.
		return (activeSubset != null && activeSubset.equals(inValue));

	}
}
