package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.Switchable;
import com.talrabex.insight.core.insightwizard.gui.iface.SwitchingPane;
import com.talrabex.insight.core.insightwizard.gui.iface.TextField;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectableString;

/**
 * This controller isolates the UI TextField from the peer object, delegating
 * text access to the peer view.  As a Switchable, it only accepts events
 * when its subset matches the selector of an enclosing SwitchingPane.
 */

public class TextFieldController
    extends EnabledObjectController
    implements TextField, Switchable
{
    protected String activeSubset = null;
    
    public TextFieldController(UINode uiNode)
    {
        super(uiNode);
        // The subset is read once at construction, unlike SwitchingPaneController, so later
        // changes to the attribute are not seen.
        activeSubset = getAttribute("subset");
    }
    
    
    public boolean evaluate(String subset)
    {
        // A null subset never matches, so a field without a subset is never picked out by a
        // selector.
        if ((activeSubset != null) && (activeSubset.equals(subset)))
            return true;
        else
            return false;
    }

    public boolean canProcessEvents()
    {
        boolean val = false;
        // The same gating rule as SwitchingPaneController.canProcessEvents: with a subset, events
        // are accepted only when the direct parent is a SwitchingPane whose selector equals that
        // subset.
        if (activeSubset == null)
            val = super.canProcessEvents();
        else
        {
            if (getUINode().getParent().getBaseControllerAdapter() instanceof SwitchingPane)
            {
                String s = ((SwitchingPane) getUINode().getParent().getBaseControllerAdapter()).getSelector();
                if (activeSubset.equals(s))
                    val = true;
            }
        }
        return val;
    }
    public void setText(String s)
    {
        // A peer view that is not a TextField is tolerated here, and the text is silently dropped.
        try
        {
            ((TextField) getPeerView()).setText(s);
        }
        catch (ClassCastException cce)
        {
        	// peer view is not a TextField; the text is ignored
        	Object obj = ((Object) getPeerView());
        	// This check changes nothing; both branches simply return.
        	if (obj == null) return;
        }
    }

    /**
     * Unlike setText(String), this overload does not catch ClassCastException.
     */
    public void setText(SelectableString sl)
    {
        ((TextField) getPeerView()).setText(sl);
    }
    public String getText()
    {
        return ((TextField) getPeerView()).getText();
    }
}
