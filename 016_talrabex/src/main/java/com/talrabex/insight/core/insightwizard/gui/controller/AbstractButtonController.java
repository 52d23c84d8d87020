package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.Button;
import com.talrabex.insight.core.insightwizard.gui.iface.Switchable;
import com.talrabex.insight.core.insightwizard.gui.iface.SwitchingPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * <p>Description: Controller class for UI elements that are "clickable" components
 * for example, push button, radio button, checkbox</p>
 */
public class AbstractButtonController extends EnabledObjectController implements Button, Switchable
{
    /** The subset to which the parent pane's panel selector must be set for this component to be allowed to process events. */
    protected String activeSubset = null;

    /**
     * Creates a new controller object.  Reads the "subset" attribute.  This should be used to
     * compare with the parent's parent pane selector to know which events to process.
     * @param uiNode the UINode for this control
     */
    public AbstractButtonController(UINode uiNode)
    {
        // The superclass must be built first, since the subset is read through the node it stores.
        super(uiNode);
        activeSubset = getAttribute("subset");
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
        // A null subset never matches, so a null match also returns false.
        return (activeSubset != null) && (activeSubset.equals(match));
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
            // Only the direct parent is checked; a switching pane higher up the tree is not
            // consulted.
            SwitchingPane spc = (SwitchingPane)getUINode().getParent().getBaseControllerAdapter();
            String selector = spc.getSelector();

            //see if this instance should be allowed to process events
            if (activeSubset.equals(selector))
                return true;

            // Any selector other than this subset, including null, blocks events.
            return false;
        }

        // A subset set outside a switching pane disables event processing entirely.
        return false;
    }
}
