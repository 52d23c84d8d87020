/*
 * Shows the entry atoms in a list box in multiple-selection mode, so any number of items can be
 * chosen. Selections are kept as item indices. updateLabels converts the selected items to indices
 * before rebuilding, which keeps the selection by position. collectSelections reports one Boolean
 * per item, decided by item equality.
 */
package com.zerog.ia.installer.installpanels;

import com.zerog.ia.installer.util.BidiUtil;
import com.zerog.ia.installer.util.EntryAtom;

import java.awt.Component;
import java.awt.Insets;
import java.util.Vector;

import unnamed.BidiSupport;
import unnamed.ComponentFactory;
import unnamed.ListComponent;

public class ListInput extends InputComponent
{
    private ListComponent listBox;

    public ListInput(EntryAtom[] atoms, int bidiOption)
    {
        super(atoms, bidiOption);
    }

    public void buildComponents(EntryAtom[] atoms, int bidiOption)
    {
        BidiUtil util = BidiSupport.get();
        listBox = ComponentFactory.createListBox();
        for(int index = 0; index < atoms.length; ++index)
        {
            listBox.addItem(util.applyTextOrientation(atoms[index].getTrimmedLabel(), util.getComponentOrientation(atoms[index].getBidiOption())));
        }
        util.applyComponentOrientation((Component)listBox, util.getComponentOrientation(bidiOption));
        // Multiple mode lets several entries be chosen, like check boxes.
        listBox.setMultipleMode(true);
        addComponent((Component)listBox, 0, 0, 0, 0, 2, new Insets(0, 0, 0, 0), 18, 1.0D, 1.0D);
    }

    public void updateLabels(EntryAtom[] atoms)
    {
        // This must run before removeAllItems, because indexOfItem searches the items currently in
        // the list.
        int[] selectedIndices = toIndices(listBox.getSelectedObjects());
        listBox.removeAllItems();
        BidiUtil util = BidiSupport.get();
        for(int index = 0; index < atoms.length; ++index)
        {
            listBox.addItem(util.applyTextOrientation(atoms[index].getTrimmedLabel(), util.getComponentOrientation(atoms[index].getBidiOption())));
        }
        listBox.setSelectedIndices(selectedIndices);
    }

    private int[] toIndices(Object[] items)
    {
        int[] indices = new int[items.length];
        for(int index = 0; index < indices.length; ++index)
        {
            indices[index] = indexOfItem(items[index]);
        }
        return indices;
    }

    private int indexOfItem(Object obj)
    {
        Object[] items = listBox.getItems();
        for(int index = 0; index < items.length; ++index)
        {
            if(obj.equals(items[index]))
            {
                return index;
            }
        }
        // The objects come from the list's own selection, so a miss means the list changed between
        // the two reads.
        throw new IllegalStateException("The item should have been found in list: " + obj);
    }

    public void applyDefaultSelections(EntryAtom[] atoms)
    {
        Vector indices = new Vector();
        for(int index = 0; index < atoms.length; ++index)
        {
            if(atoms[index].getDefaultSelected())
            {
                indices.addElement(new Integer(index));
            }
        }
        selectIndices(indices);
    }

    private void selectIndices(Vector indices)
    {
        // The selection is cleared first so the new indices replace it instead of adding to it. An
        // empty vector leaves nothing selected.
        listBox.clearSelection();
        int[] selected = new int[indices.size()];
        for(int index = 0; index < indices.size(); ++index)
        {
            selected[index] = ((Integer)indices.elementAt(index)).intValue();
        }
        listBox.setSelectedIndices(selected);
    }

    public void collectSelections(Vector selections)
    {
        Vector selectedItems = new Vector();
        Object[] objects = listBox.getSelectedObjects();
        for(int index = 0; index < objects.length; ++index)
        {
            selectedItems.addElement(objects[index]);
        }
        objects = listBox.getItems();
        for(int index = 0; index < objects.length; ++index)
        {
            // Membership is by equals, so equal labels are marked together. For example, items A,
            // B, A with the first A selected give true, false, true.
            selections.addElement(new Boolean(selectedItems.contains(objects[index])));
        }
    }

    public void setSelections(String[] values)
    {
        Vector indices = new Vector();
        for(int index = 0; index < listBox.getItemCount(); ++index)
        {
            // Items are compared by their toString, exactly and case-sensitively. Items with no
            // match end up unselected.
            if(containsString(values, listBox.getItemAt(index).toString()))
            {
                indices.addElement(new Integer(index));
            }
        }
        selectIndices(indices);
    }
}
