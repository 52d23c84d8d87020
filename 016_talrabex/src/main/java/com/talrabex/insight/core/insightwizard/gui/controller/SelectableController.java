package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.Selectable;
import com.talrabex.insight.core.insightwizard.gui.iface.Switchable;
import com.talrabex.insight.core.insightwizard.gui.iface.SwitchingPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 *
 * Create a UI state bean controller for selectable objects
 */
public abstract class SelectableController extends EnabledObjectController implements Selectable, Switchable
{
    /**
     * The subset the parent switching pane's selector must equal for events to be processed.
     */
    protected String activeSubset = null;

    /**
     * Create a selectable controller
     * @param uiNode the UINode for this control
     */
    public SelectableController(UINode uiNode)
    {
        super(uiNode);
        // Read after the superclass constructor, which provides attribute lookup.
        activeSubset = getAttribute("subset");
    }

    /** Select / unselect the button
     * @param selected (true:selected)
     */
    public void setSelected(boolean selected)
    {
        ((Selectable)getPeerView()).setSelected(selected);
    }

    /** Is the button selected?
     * @return true is selected, false no
     */
    public boolean isSelected()
    {
        return ((Selectable)getPeerView()).isSelected();
    }

    /**
     * Returns whether this controller should process events, basically returns
     * canProcessEvents from our parent switching pane if we are in a switcher
     * @return true if this instance may process events
     */
    public boolean canProcessEvents()
    {
        //if not in a switcher, simply return
        if (activeSubset == null)
            return super.canProcessEvents();

        //this is a switcher, look and see if this instance is allowed to process events
        else if (getUINode().getParent().getBaseControllerAdapter() instanceof SwitchingPane)
        {
            // Only the direct parent is consulted as the switching pane.
            SwitchingPane spc = (SwitchingPane)getUINode().getParent().getBaseControllerAdapter();
            String selector = spc.getSelector();

            //see if this instance should be allowed to process events
            if (activeSubset.equals(selector))
                return true;

            // Any other selector, including null, blocks events.
            return false;
        }

        // A subset outside a switching pane disables event processing.
        return false;
    }

    /**
     * Used to evaluate the match parameter against the argument passed
     * to us from the UI definition file. This is used by the parent (switching pane)
     * to tell whether to enable/disable this component.
     * @param match the string to match.
     * @return true if matching, false if not.
     */
    public boolean evaluate(String match)
    {
        // A null subset never matches, and neither does a null match.
        return (activeSubset != null) && (activeSubset.equals(match));
    }


}
