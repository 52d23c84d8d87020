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
 * A pane that shows one subset of its children at a time, chosen by its resolved 'select'
 * attribute, and that can itself be a subset of an enclosing switching pane.
 */
public class SwitchingPaneController
    extends PaneController
    implements SwitchingPane, Switchable
{
    protected String activeSubset = null;
    protected String switchValue = null;

    public SwitchingPaneController(UINode uiNode)
        throws InsightWizardException
    {
        super(uiNode);
        // A null event only records the initial selector; no children are deactivated during
        // construction.
        evaluateSwitch(null);
    }
    
    /**
     * Called when the pane is activated.  Re-evaluates the switch before
     * the default activation takes place.
     */

    protected void onActivate(List lateList, IWEventBase event)
        throws InsightWizardException
    {
        // The switch is re-evaluated before the default activation so that children see the
        // current selector.
        evaluateSwitch(event);
        super.onActivate(lateList, event);
    }

    /**
     * Evaluates the 'select' and 'subset' attributes of this object to
     * determine the current selector and this pane's own subset.
     */
   protected void evaluateSwitch(IWEventBase event)
        throws InsightWizardException
    {
        // get the value of this Pane's 'select' attribute
        String switchVar = getAttribute("select");

        // Without a 'select' attribute the previous switchValue is kept and only the subset is
        // refreshed.
        if (switchVar != null)
        {
            // get the ResourceManager to resolve macros
            switchVar = UIManager.getResourceManager().resolveMacroReferences(switchVar);

            // go through each child controller
            if ((event != null) && (!switchVar.equals(switchValue)))
            {
                BaseControllerAdapter c[] = getUINode().getChildBaseControllers();
                for (int ix = 0; ix < c.length; ix++)
                {
                    // deactivate the Switchables matching the old selector
                    if ((c[ix] instanceof Switchable) && (((Switchable) c[ix]).evaluate(switchValue)))
                        c[ix].onDeactivate(event);
                }
            }

            // The selector is stored after the loop, so the children are compared against the old
            // value while it is still held here.
            switchValue = switchVar;
        }

        // The subset is read again on every evaluation, so a change to the attribute takes effect
        // on the next activation.
        activeSubset = getAttribute("subset");
    }
    
    public String getSelector()
    {
        return switchValue;
    }
    
    /**
	 * this is part of the Switchable implementation.
	 */
	public boolean evaluate(String switchVar)
	{
		// A null subset never matches, even when the selector is null.
		if ((activeSubset != null) && (activeSubset.equals(switchVar)))
			return true;
		else
			return false;
	}
		
    /**
     * Do we accept events?
     * 
     * Since SwitchingPanes can be nested, a pane with a subset only accepts
     * events when the parent SwitchingPane's selector matches that subset.
     */
    public boolean canProcessEvents()
    {
        boolean val = false;
        // A pane without a subset follows the default rule; a pane with a subset ignores that rule
        // and depends only on its parent's selector.
        if (activeSubset == null)
            val = super.canProcessEvents();
        else
        {
            // With a subset but no SwitchingPane parent, events are always refused.
            if (getUINode().getParent().getBaseControllerAdapter() instanceof SwitchingPane)
            {
                String s = ((SwitchingPane) getUINode().getParent().getBaseControllerAdapter()).getSelector();
                if (activeSubset.equals(s))
                    val = true;
            }
        }
        return val;
    }
}
