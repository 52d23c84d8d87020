package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.Password;
import com.talrabex.insight.core.insightwizard.gui.iface.Switchable;
import com.talrabex.insight.core.insightwizard.gui.iface.SwitchingPane;
import com.talrabex.insight.core.insightwizard.gui.iface.TextField;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectableString;

/**
 * Controller for a Password.
 * <p/>
 * State beans for model or view.  Instances of these beans manage certain
 * states of model/views.  Not necessarily one-for-one mapping to a view or
 * model.  Used to manage non-UI centric functionality.  Encapsulation of
 * functionality is the key concept here.
 */

public class PasswordController extends EnabledObjectController implements Password, Switchable
{
    /** The subset to which the parent pane's panel selector must be set for this component to be allowed to process events. */
    protected String activeSubset = null;

    /**
     * Creates a new controller object.  Reads the "subset" attribute.  This should be used to
     * compare with the parent's parent pane selector to know which events to process.
     * @param uiNode the UINode being controlled
     */
    public PasswordController(UINode uiNode)
    {
        super(uiNode);
        // Read after the superclass constructor, which provides attribute lookup.
        activeSubset = getAttribute("subset");
    }

    /**
     * Used to evaluate the match parameter against the argument passed
     * to us from the UI definition file. This is used by the parent (switching pane)
     * to tell whether to enable/disable this component.
     *
     * @param match the string to match.
     * @return true if matching, false if not.
     */
    public boolean evaluate(String match)
    {
        // A null subset never matches, and neither does a null match.
        return (activeSubset != null) && (activeSubset.equals(match));
    }

    /**
     * Returns whether this controller should process events, basically returns
     * canProcessEvents from our parent switching pane if we are in a switcher
     *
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
            SwitchingPane spc = (SwitchingPane) getUINode().getParent().getBaseControllerAdapter();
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

    //###############
    // Methods
    //###############

    /**
     * Set the text value for the Password
     *
     * @param text the string to set
     */
    public void setText(String text)
    {
        ((Password)getPeerView()).setText(text);
    }

    /**
     * Set the Password's text value from a SelectableString
     *
     * @param text the SelectableString to set from
     */
    public void setText(SelectableString text)
    {
        ((TextField)getPeerView()).setText(text);
    }

    /**
     * Gets the Password's text value as a string
     *
     * @return the Password's string
     */
    public String getText()
    {
        // The view must implement Password for this cast to succeed.
        return ((Password)getPeerView()).getText();
    }
}
