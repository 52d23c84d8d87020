/*
 * Shows the entry atoms as items of a single combo box, so exactly one item is chosen.
 * updateLabels rebuilds the items but keeps the selected position, and the default and stored
 * selections choose the first matching item. Selections are reported as one Boolean per item, true
 * only at the selected index.
 */
package com.zerog.ia.installer.installpanels;

import com.zerog.ia.installer.util.BidiUtil;
import com.zerog.ia.installer.util.EntryAtom;

import java.awt.Component;
import java.awt.Insets;
import java.util.Vector;

import unnamed.BidiSupport;
import unnamed.ComboComponent;
import unnamed.ComponentFactory;

public class ComboBoxInput extends InputComponent
{
    private ComboComponent comboBox;

    public ComboBoxInput(EntryAtom[] atoms, int bidiOption)
    {
        super(atoms, bidiOption);
    }

    public void buildComponents(EntryAtom[] atoms, int bidiOption)
    {
        BidiUtil util = BidiSupport.get();
        comboBox = ComponentFactory.createComboBox();
        for(int index = 0; index < atoms.length; ++index)
        {
            comboBox.addItem(util.applyTextOrientation(atoms[index].getTrimmedLabel(), util.getComponentOrientation(atoms[index].getBidiOption())));
        }
        util.applyComponentOrientation((Component)comboBox, util.getComponentOrientation(bidiOption));
        addComponent((Component)comboBox, 0, 0, 0, 0, 2, new Insets(0, 0, 0, 0), 18, 1.0D, 1.0D);
    }

    public void updateLabels(EntryAtom[] atoms)
    {
        // The position is kept across the rebuild. For example, a selection at index 4 with only 3
        // new atoms resets to 0.
        int selectedIndex = comboBox.getSelectedIndex();
        if(selectedIndex >= atoms.length)
        {
            selectedIndex = 0;
        }
        comboBox.removeAllItems();
        BidiUtil util = BidiSupport.get();
        for(int index = 0; index < atoms.length; ++index)
        {
            comboBox.addItem(util.applyTextOrientation(atoms[index].getTrimmedLabel(), util.getComponentOrientation(atoms[index].getBidiOption())));
        }
        comboBox.setSelectedIndex(selectedIndex);
    }

    public void applyDefaultSelections(EntryAtom[] atoms)
    {
        // The first atom marked as default wins. If no atom is marked, the current selection
        // stays.
        for(int index = 0; index < atoms.length; ++index)
        {
            if(atoms[index].getDefaultSelected())
            {
                comboBox.setSelectedIndex(index);
                break;
            }
        }
    }

    public void collectSelections(Vector selections)
    {
        // For example, with 3 items and index 1 selected, the result is false, true, false.
        int selectedIndex = comboBox.getSelectedIndex();
        int itemCount = comboBox.getItemCount();
        for(int index = 0; index < itemCount; ++index)
        {
            selections.addElement(new Boolean(index == selectedIndex));
        }
    }

    public void setSelections(String[] values)
    {
        // The first item whose text equals one of the values is selected. If none matches, the
        // selection does not change.
        for(int index = 0; index < comboBox.getItemCount(); ++index)
        {
            if(containsString(values, comboBox.getItem(index)))
            {
                comboBox.setSelectedIndex(index);
                break;
            }
        }
    }
}
