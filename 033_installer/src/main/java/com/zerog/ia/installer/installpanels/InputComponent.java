/*
 * The common base for the dialog panel's input widgets, each a grid-bag container. The constructor
 * calls buildComponents, so subclass fields are assigned while the superclass constructor runs,
 * and an initializer on such a field would overwrite them afterwards. getSelections gathers
 * results through collectSelections. containsString is the exact-match helper the subclasses use
 * in setSelections.
 */
package com.zerog.ia.installer.installpanels;

import com.zerog.ia.installer.util.EntryAtom;
import com.zerog.ui.gui.liteweight.ZGGridBagContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class InputComponent extends ZGGridBagContainer
{
    private List trackedObjects = null;

    public InputComponent(EntryAtom[] atoms, int bidiOption)
    {
        // This runs before the subclass constructor body.
        buildComponents(atoms, bidiOption);
    }

    public abstract void buildComponents(EntryAtom[] atoms, int bidiOption);

    public abstract void updateLabels(EntryAtom[] atoms);

    public abstract void applyDefaultSelections(EntryAtom[] atoms);

    public final Vector getSelections()
    {
        Vector selections = new Vector();
        collectSelections(selections);
        return selections;
    }

    public abstract void collectSelections(Vector selections);

    public abstract void setSelections(String[] values);

    public final boolean containsString(String[] values, String value)
    {
        // The test is exact and case-sensitive. A null values array, or a null value when values
        // is non-empty, throws NullPointerException.
        for(int index = 0; index < values.length; ++index)
        {
            if(value.equals(values[index]))
            {
                return true;
            }
        }
        return false;
    }

    public void addTrackedObject(Object obj)
    {
        // The list is created on first use, so getTrackedObjects returns null until something is
        // added.
        if(trackedObjects == null)
        {
            trackedObjects = new ArrayList();
        }
        trackedObjects.add(obj);
    }

    /**
     * Returns the objects added through addTrackedObject, or null if none were added.
     */
    public List getTrackedObjects(){
    return trackedObjects;
  }
}
