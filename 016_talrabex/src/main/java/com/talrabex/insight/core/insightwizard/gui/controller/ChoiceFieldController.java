/*
 * Exposes a choice field's elements and selected item by forwarding each call to the peer view,
 * cast to ChoiceField. It also reports the SelectionItem class as its setter argument class; that
 * class is loaded by name once and kept in a static field shared by all instances.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.ChoiceField;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.util.List;

/**
 * Controller for ChoiceField
 */
public class ChoiceFieldController extends EditFieldController implements ChoiceField
{
    public ChoiceFieldController(UINode uiNode)
    {
        super(uiNode);
    }

    public List getElements()
    {
        return ((ChoiceField)getPeerView()).getElements();
    }

    public void setElements(List elements)
    {
        ((ChoiceField)getPeerView()).setElements(elements);
    }

    public Object getSelectedItem()
    {
        return ((ChoiceField)getPeerView()).getSelectedItem();
    }

    public void setSelectedItem(Object element)
    {
        ((ChoiceField)getPeerView()).setSelectedItem(element);
    }

    /**
     * Gets the Class object for SelectionItem
     * @return the class
     */
    protected Class getSetterArgumentClass()
    {
        // The first call loads the class and stores it in the field, and later calls return the
        // stored Class without another lookup.
        return (selectionItemClass == null ? selectionItemClass = classForName("com.talrabex.insight.core.insightwizard.gui.util.SelectionItem") : selectionItemClass);
    }

    static Class selectionItemClass;

    /** Loads a class by name, turning a ClassNotFoundException into a NoClassDefFoundError */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // A missing class is rethrown as an unchecked NoClassDefFoundError with the original
            // exception kept as its cause, so callers need no checked handler.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }

    }

}
