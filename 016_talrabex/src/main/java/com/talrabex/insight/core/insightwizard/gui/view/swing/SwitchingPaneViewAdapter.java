/*
 * Shows only those child views whose controller accepts the pane's selector, a value read from the
 * "select" attribute and resolved through the resource manager's macro references. The constructor
 * evaluates the selector once and only stores it. Each activation evaluates it again, and if the
 * value has changed, the panel is emptied and its children are added back. Filtering is applied
 * only while a selector value is set; otherwise the parent's full child set and count are used.
 */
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

abstract class SwitchingPaneViewAdapter extends PaneViewAdapter implements SwitchingPane
{
    /**
     * Stays null while the node has no "select" attribute, which turns off filtering in
     * getChildBaseViews and getChildCount.
     */
    protected String switchValue = null;

    /**
     * The initial evaluateSwitch call passes a null event, so it records the selector without
     * rebuilding the panel.
     */
    public SwitchingPaneViewAdapter(UINode uiNode) throws InsightWizardException
    {
        super(uiNode);
        // initialize
        evaluateSwitch(null);
    }

    public void onActivate(IWEventBase event) throws InsightWizardException
    {
        // The selector is evaluated before the parent activation runs, so any rebuild of children
        // happens first.
        evaluateSwitch(event);
        super.onActivate(event);
    }

    protected void evaluateSwitch(IWEventBase event) throws InsightWizardException
    {
        String switchVar = getAttribute("select");
        if (switchVar != null)
        {
            switchVar = UIManager.getResourceManager().resolveMacroReferences(switchVar);
            // A rebuild needs both a real event and a changed value. For example, "a" stored at
            // construction and "b" on activation empties the panel, while "a" again leaves it
            // untouched.
            if ((event != null) && (!switchVar.equals(switchValue)))
            {
                // The new value is stored before addChildComponents runs.
                switchValue = switchVar;
                getJPanel().removeAll();
                addChildComponents();
            }
            else
            {
                switchValue = switchVar;
            }
        }
    }

    public String getSelector()
    {
        return switchValue;
    }

    /**
     * The count matches the filtered set, so excluded children are not counted.
     */
    protected int getChildCount()
    {
        if (switchValue != null)
        {
            return getChildBaseViews().length;
        }
        return super.getChildCount();
    }

    protected BaseViewAdapter[] getChildBaseViews()
    {
        BaseViewAdapter[] childSet = super.getChildBaseViews();
        if (switchValue != null)
        {
            List activeList = new ArrayList();
            for (int i = 0; i < childSet.length; i++)
            {
                // Children whose controller is not Switchable are always kept. Switchable ones are
                // kept only if evaluate accepts the selector.
                if (!(childSet[i].getUINode().getBaseControllerAdapter() instanceof Switchable))
                {
                    activeList.add(childSet[i]);
                }
                else
                {
                    if (((Switchable)childSet[i].getUINode().getBaseControllerAdapter()).evaluate(switchValue))
                    {
                        activeList.add(childSet[i]);
                    }
                }
            }
            childSet = (BaseViewAdapter[])activeList.toArray(new BaseViewAdapter[0]);
        }
        return childSet;
    }
}
