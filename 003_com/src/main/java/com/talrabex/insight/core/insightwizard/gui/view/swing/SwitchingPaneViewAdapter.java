package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.Switchable;
import com.talrabex.insight.core.insightwizard.gui.iface.SwitchingPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: SwitchingPaneViewAdapter</p>
 *
 * <p>Description: a view similar to a pane, but displays only the children that match switch
 * evaluated from the "select" attribute.</p>
 *
 */
abstract class SwitchingPaneViewAdapter extends PaneViewAdapter implements SwitchingPane
{
	/**
	 * the evaluated value of the switch
	 */
	protected String switchValue = null;

	/**
	 * <p>
	 * Creates a new <code>SwitchingPaneViewAdapter</code>.
	 * </p>
	 *
	 * @param uiNode the <code>UINode</code> associated with this control.
	 *
	 * @throws InsightWizardException {@inheritDoc}
	 */
	public SwitchingPaneViewAdapter(UINode uiNode)
		throws InsightWizardException
	{
		super(uiNode);
		// A null event only records the switch value; children are not cleared or reloaded while
		// the view is still being built.
		evaluateSwitch(null);
	}

	/**
	 * <p>Evaluates the switch value when this view is activated before allowing it to load the
	 * appropriate switched children, then calls the super class implementation.</p>
	 *
	 * @param event {@inheritDoc}
	 *
	 * @see com.talrabex.insight.core.insightwizard.gui.view.swing.PaneViewAdapter#onActivate(com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase)
	 */
	public void onActivate(IWEventBase event)
		throws InsightWizardException
	{
		evaluateSwitch(event);
		super.onActivate(event);
	}

	/**
	 * <p>Evaluates the switch value and compares the value with the current. If the new value
	 * doesn't match the existing value, the current children are cleared and the appropriate ones
	 * are reloaded.</p>
	 *
	 * @throws InsightWizardException If there is a problem evaluating the switch value from the
	 * macro resource.
	 */
	protected void evaluateSwitch(IWEventBase event)
		throws InsightWizardException
	{
		String switchVar = getAttribute("select");

		if (switchVar != null)
		{
			switchVar = UIManager.getResourceManager().resolveMacroReferences(switchVar);

			// Children are reloaded only on an activation whose resolved value differs from the
			// last one, so an unchanged switch keeps the current components.
			if ((event != null) && (!switchVar.equals(switchValue)))
			{
				switchValue = switchVar;
				// The panel must be emptied before addChildComponents, or the previously switched
				// children would stay alongside the new ones.
				getJPanel().removeAll(); /* TODO HACK this should really be performed by the
											 ContainerView super class */
				addChildComponents();
			}
			else
				switchValue = switchVar;
		}
	}

	public String getSelector()
	{
		return switchValue;
	}

	protected int getChildCount()
	{
		// With a switch value set, the count covers only the children that pass the switch, not
		// every child.
		if (switchValue != null)
			return getChildBaseViews().length;

		else
			return super.getChildCount();
	}

	protected BaseViewAdapter[] getChildBaseViews()
	{
		BaseViewAdapter childSet[] = super.getChildBaseViews();

		if (switchValue != null)
		{
			List activeList = new ArrayList();

			for (int ix = 0; ix < childSet.length; ix++)
			{
				// Children whose controller is not Switchable are always shown; Switchable ones
				// are shown only when they evaluate true for the current switch value.
				if (!(childSet[ix].getUINode().getBaseControllerAdapter() instanceof Switchable))
					activeList.add(childSet[ix]);

				else if (((Switchable)childSet[ix].getUINode().getBaseControllerAdapter()).evaluate(switchValue))
					activeList.add(childSet[ix]);
			}

			// When no switch value is set, the full child array from the superclass is returned
			// unfiltered.
			childSet = (BaseViewAdapter[])activeList.toArray(new BaseViewAdapter[0]);
		}

		return childSet;
	}
}
