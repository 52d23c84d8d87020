package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseModelAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.Enableable;
import com.talrabex.insight.core.insightwizard.gui.iface.Occurs;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;

import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * Controller for objects that can have enabled/disabled state.
 */
public class EnabledObjectController extends DefaultController implements Enableable, Occurs
{
    // Occurs support
    /** The occurs method */
    protected Method occursMethod;
    /** The model target for the occurs */
    protected BaseModelAdapter occursTarget;
    /** The occurs ParserTreeElement */
    protected ParserTreeElement occursElement;

    public EnabledObjectController(UINode uiNode)
    {
        super(uiNode);
    }

    /**
     * Enable or disable the object
     * @param enabled true: enabled, false: disabled
     */
    public void setEnabled(boolean enabled)
    {
        ((Enableable)getPeerView()).setEnabled(enabled);
    }

    /**
     * The Controller's onAdopt method.
     * This version registers any occurs methods found
     * @param adopter the adopt event
     * @exception InsightWizardException if something goes wrong
     */
    public void onAdopt(IWEventBase adopter) throws InsightWizardException
    {
        // Only occurs registration happens on adoption; the superclass onAdopt is not called.
        registerOccurs();                                           //register any occurs method
    }

    /**
     * Does this element have a occurs method?
     * @return true method exists, false not
     */
    public boolean hasOccursMethod()
    {
        return occursMethod != null;
    }

    /**
     * Refresh the control array
     * @exception InsightWizardException if something goes wrong refreshing the control array
     */
    public void refreshControlArray() throws InsightWizardException
    {
        ((Occurs)uiNode.getBaseViewAdapter()).refreshControlArray();
    }

    /**
     * Invoke the occurs method if it exists
     * @param params the arguments to pass to the occurs method.
     * @return any object returned by the method, or null if none
     * @exception InsightWizardException if something goes wrong calling the occurs method
     */
    public Object getViaOccursMethod(Object[] params) throws InsightWizardException
    {
        Object retObj = null;
        // Null is returned when no occurs method was found, without invoking anything.
        retObj = (occursMethod == null ? null : invokeOccurs(params));
        return retObj;
    }

    /**
     * Register any occurs methods found.
     */
    boolean occursCheckComplete = false;
    private void registerOccurs()
    {
        // Unlike the editor check, the flag is set only after the search finishes.
        if (occursCheckComplete)
            return;

        Iterator children = getUINode().getParserTreeElement().getChildren().iterator();
        while(children.hasNext())
        {
            ParserTreeElement currentElement = (ParserTreeElement)children.next();
            // Only the first child named "occurs" is registered.
            if (currentElement.getQName().equals("occurs"))
            {
                createOccurs(currentElement); //register type
                break;
            }
        }
        occursCheckComplete = true;
    }

    /**
     * Create a occurs method for this element
     * @param occursElement the element to use for this method
     */
    private void createOccurs(ParserTreeElement occursElement)
    {
        try
        {
            // The target attribute names the ancestor whose model supplies the method.
            UINode targetNode = getUINode().searchParent(occursElement.searchAttributeList("target"));

            //save for future calls
            this.occursElement = occursElement;
            occursTarget = targetNode.getBaseModelAdapter();
            // On failure occursMethod keeps its prior value while element and target are cleared.
            occursMethod = locateMethod(occursTarget, occursElement);
        }
        catch (Throwable e)
        {
            //just disable this function
            this.occursElement = null;
            occursTarget = null;
            // The error is logged and swallowed, leaving occurs support disabled.
            logException("createInit", e);
        }
    }

    /**
     * Invoke the occurs method
     * @param params the parameters to pass to the occurs method.
     * @exception InsightWizardException if something goes wrong calling the occurs method
     */
    private Object invokeOccurs(Object params[]) throws InsightWizardException
    {
        return invokeMethod(occursElement, true, occursTarget, occursMethod, params);
    }
}
