package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseControllerAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.Switchable;
import com.talrabex.insight.core.insightwizard.gui.iface.SwitchingPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.util.List;

/**
 * The SwitchingPane control
 */
public class SwitchingPaneController extends PaneController implements SwitchingPane, Switchable
{
	/** The active subset string. If the active value of parent's select attribute matches this string,
	 * then this node and it's children should be rendered. */
	protected String activeSubset = null;
	/**
	 * Last resolved value of the select attribute; children compare their subset against it
	 * through getSelector.
	 */
	protected String switchValue = null;

	public SwitchingPaneController(UINode inNode) throws InsightWizardException
	{
		// The switch is evaluated during construction with a null event, so the value is cached
		// without deactivating any children.
		super(inNode);

		// cache our currently selected switch
		evaluateSwitch(null);
	}

	/**
	 * Evaluates the switch before the SwitchingPane's children are activated.
	 */
	protected void onActivate(List inLateList, IWEventBase inEvent) throws InsightWizardException
	{
		// The switch must be resolved before the children activate, so they see the current
		// selector in canProcessEvents.
		evaluateSwitch(inEvent);

		// and activate/render our children
		super.onActivate(inLateList, inEvent);
	}


	/**
	 * Resolves the select attribute and deactivates matching children when the selection changes.
	 */
	protected void evaluateSwitch(IWEventBase inEvent) throws InsightWizardException
	{
		// Without a select attribute switchValue stays unchanged and only the subset is refreshed.
		String switchVar = getAttribute("select");
		if (switchVar != null) // if there is a macro, then find it
		{
			// Macros are resolved on every evaluation, so the selector follows the current macro
			// values.
			switchVar = UIManager.getResourceManager().resolveMacroReferences(switchVar);

			// we should only do this if the select var is different
			if (inEvent != null && !switchVar.equals(switchValue))
			{
				// clean up child controllers
				BaseControllerAdapter[] childControllers = getUINode().getChildBaseControllers();
				// Children whose subset equals the previous value are deactivated before switchValue is
				// updated; children without a subset or with other values are left alone.
				for (int ix=0; ix<childControllers.length; ix++)
					if (childControllers[ix] instanceof Switchable
					    && ((Switchable) childControllers[ix]).evaluate(switchValue))
						childControllers[ix].onDeactivate(inEvent);
			}

			// Stored even when no event was given, so the first evaluation sets the selector
			// silently.
			switchValue = switchVar;

		}

		// cache subset switch value
		activeSubset = getAttribute("subset");
	}

	public String getSelector()
	{
		// Null until a select attribute has been resolved.
		return switchValue;
	}

	public boolean evaluate(String inValue)
	{
		return (activeSubset != null && activeSubset.equals(inValue));
	}


	/**
	 * Returns if this node can process events based on the subset="0" attribute.
	 */
	public boolean canProcessEvents()
	{
		// Nested switching panes follow the same subset rules as the leaf controllers.
		if (activeSubset == null)
			return super.canProcessEvents();

		// only active when the parent's selector matches our subset
		if (getUINode().getParent().getBaseControllerAdapter() instanceof SwitchingPane)
		{
			String selector = ((SwitchingPane) getUINode().getParent().getBaseControllerAdapter()).getSelector();
			return activeSubset.equals(selector);
		}

		return false;
	}

}
