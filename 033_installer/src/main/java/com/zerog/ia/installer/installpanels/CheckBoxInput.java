/*
 * Shows one check box per entry atom and lets the user select any number of them. Each label goes
 * through MnemonicString, so a mnemonic marker becomes the box's mnemonic, and the bidi helper
 * sets the text orientation. The checkBoxes array keeps atom order, so the index-based methods
 * assume the atom array has the same order and length as at build time. Selections are reported as
 * one Boolean per box, and they are restored by matching labels against string values.
 */
package com.zerog.ia.installer.installpanels;

import com.zerog.ia.installer.util.BidiUtil;
import com.zerog.ia.installer.util.EntryAtom;
import com.zerog.ia.installer.util.MnemonicString;

import java.awt.Component;
import java.awt.Insets;
import java.util.Vector;

import unnamed.BidiSupport;
import unnamed.CheckBoxComponent;
import unnamed.ComponentFactory;

public class CheckBoxInput extends InputComponent
{
    /**
     * This is filled by buildComponents, which the superclass constructor calls. It has no
     * initializer, so nothing resets it after that call.
     */
    private CheckBoxComponent[] checkBoxes;

    public CheckBoxInput(EntryAtom[] atoms, int bidiOption)
    {
        super(atoms, bidiOption);
    }

    public void buildComponents(EntryAtom[] atoms, int bidiOption)
    {
        Vector boxes = new Vector();
        BidiUtil util = BidiSupport.get();
        for(int index = 0; index < atoms.length; ++index)
        {
            MnemonicString label = new MnemonicString(atoms[index].getTrimmedLabel());
            CheckBoxComponent checkBox = ComponentFactory.createCheckBox(util.applyTextOrientation(label.toString(), util.getComponentOrientation(atoms[index].getBidiOption())));
            checkBox.setMnemonic(label.getMnemonicChar());
            // The box is tracked only in a bidi locale when the label carries a mnemonic and bidi
            // text. CreateDialogPanel passes these on through addComponentsTo.
            if(BidiSupport.get().isBidiLocale() && label.isMnemonicSpecified() && BidiSupport.get().isBiDiString(label.toString()))
            {
                addTrackedObject(checkBox);
            }
            boxes.addElement(checkBox);
            // The left-to-right and right-to-left layouts pass different position and anchor
            // arguments. In both, the last argument is 1 only for the final atom and 0 for the
            // others.
            if(util.getComponentOrientation(bidiOption).isLeftToRight())
            {
                addComponent((Component)checkBox, 0, index, 0, 1, 0, new Insets(0, 0, 0, 0), 18, 1.0D, index == atoms.length - 1 ? 1 : 0);
            }
            else
            {
                addComponent((Component)checkBox, 2, index, 0, 1, 0, new Insets(0, 0, 0, 0), 12, 1.0D, index == atoms.length - 1 ? 1 : 0);
            }
            // This runs on every iteration with the same orientation, so the container ends up
            // with the panel-wide orientation.
            util.applyComponentOrientation(this, util.getComponentOrientation(bidiOption));
        }
        checkBoxes = new CheckBoxComponent[boxes.size()];
        boxes.copyInto(checkBoxes);
    }

    public void updateLabels(EntryAtom[] atoms)
    {
        BidiUtil util = BidiSupport.get();
        for(int index = 0; index < atoms.length; ++index)
        {
            MnemonicString label = new MnemonicString(atoms[index].getTrimmedLabel());
            // Only the label text is replaced, and the mnemonic set at build time stays. More
            // atoms than boxes would overrun the array.
            checkBoxes[index].setLabel(util.applyTextOrientation(label.toString(), util.getComponentOrientation(atoms[index].getBidiOption())));
        }
    }

    public void applyDefaultSelections(EntryAtom[] atoms)
    {
        for(int index = 0; index < atoms.length; ++index)
        {
            EntryAtom atom = atoms[index];
            // Each box takes its atom's default. Boxes past the end of the atoms array keep their
            // state.
            checkBoxes[index].setSelected(atom.getDefaultSelected());
        }
    }

    public void collectSelections(Vector selections)
    {
        for(int index = 0; index < checkBoxes.length; ++index)
        {
            selections.addElement(new Boolean(checkBoxes[index].isSelected()));
        }
    }

    public void setSelections(String[] values)
    {
        for(int index = 0; index < checkBoxes.length; ++index)
        {
            CheckBoxComponent checkBox = checkBoxes[index];
            // The match is against the label as displayed, meaning after orientation was applied,
            // and it must be an exact equals. A box with no match is cleared.
            checkBox.setSelected(containsString(values, checkBox.getLabel()));
        }
    }
}
