package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.Button;
import com.talrabex.insight.core.insightwizard.gui.iface.Switchable;
import com.talrabex.insight.core.insightwizard.gui.iface.SwitchingPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Title:		AbstractButtonController<br>
 * Description:	Abstract Class.  This is the base class for all Button Type Controllers<br>
 */

public class AbstractButtonController extends EnabledObjectController implements Button, Switchable
{
	// Locals
	protected String activeSubset = null;

	/**
	 * Contructor.
	 * Create a new AbstractButtonController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public AbstractButtonController(UINode uiNode)
	{
		super(uiNode);

		// A missing "subset" attribute leaves this null, and the button then follows the inherited
		// rules in canProcessEvents.
		activeSubset = getAttribute("subset");
	}

	/**
	 * Checks whether the given value matches this button's "subset" attribute.
	 *
	 * @param match The value to compare against the active subset.
	 * @return true if an active subset is set and equals the match, false otherwise.
	 */
	public boolean evaluate(String match)
	{
		// Null-safe comparison: a button without a subset never matches, even when match is null.
		return (activeSubset != null && activeSubset.equals(match));
	}

	/**
	 * Indication that certain events cannot *always* be applied to the button.
	 * Look at the active subset to determine if a certain event can be processed.
	 * @return True if the event can be processed.
     */
	@Override
	public boolean canProcessEvents()
	{
		if (activeSubset == null)
		{
			return (super.canProcessEvents());
		}

		// A button with a subset only takes events inside a SwitchingPane whose selector equals
		// that subset. Under any other parent it never does.
		if (getUINode().getParent().getBaseControllerAdapter() instanceof SwitchingPane)
		{
			String selector = ((SwitchingPane)getUINode().getParent().getBaseControllerAdapter()).getSelector();
			return (activeSubset.equals(selector));
		}
		else
		{
			return false;
		}
	}
}
