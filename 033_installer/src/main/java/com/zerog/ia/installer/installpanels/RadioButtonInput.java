/*
 * Builds a vertical group of mutually exclusive radio buttons, one per entry, and moves selections
 * between those buttons and entry data. buildComponents creates the buttons and fills the buttons
 * array in entry order. updateLabels, applyDefaultSelections, collectSelections and setSelections
 * all index that array, so buildComponents must run first, and any later entry array must be no
 * longer than the one the buttons were built from. Each label's text direction comes from its
 * entry's bidi option, while the panel layout direction comes from oInt.
 */
package com.zerog.ia.installer.installpanels;

import com.zerog.ia.installer.util.BidiUtil;
import com.zerog.ia.installer.util.EntryAtom;
import com.zerog.ia.installer.util.MnemonicString;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Vector;

import unnamed.BidiUtilProvider;
import unnamed.ButtonGroupComponent;
import unnamed.ComponentFactory;
import unnamed.RadioButtonComponent;

public class RadioButtonInput extends InputComponent
{
    /**
     * Filled by buildComponents in entry order, so index i always matches entryAtoms[i].
     */
    private RadioButtonComponent[] buttons;

    public RadioButtonInput(EntryAtom[] entryAtoms, int oInt)
    {
        super(entryAtoms, oInt);
    }

    /**
     * Construct the Radio Button Panel based on the entryAtoms
     */
    public void buildComponents(EntryAtom[] entryAtoms, int oInt)
    {
        BidiUtil   bidiUtil = BidiUtilProvider.getBidiUtil();
        Vector     vector = new Vector();
        ButtonGroupComponent buttonGroup = ComponentFactory.createButtonGroup();

        for (int i = 0; i < entryAtoms.length; i++) {
            EntryAtom entryAtom = entryAtoms[i];
            MnemonicString mnemonicString = new MnemonicString(entryAtom.getTrimmedLabel());
            RadioButtonComponent radioButton = ComponentFactory.createRadioButton(bidiUtil.applyTextOrientation(mnemonicString.toString(), bidiUtil.getComponentOrientation(entryAtom.getBidiOption())));
            radioButton.setMnemonic(mnemonicString.getMnemonicChar());

            // In a bidi locale, a button whose mnemonic text is bidi is passed to
            // addTrackedObject; other buttons are not.
            if (BidiUtilProvider.getBidiUtil().isBidiLocale() && mnemonicString.isMnemonicSpecified() && BidiUtilProvider.getBidiUtil().isBiDiString(mnemonicString.toString()))
            {
                addTrackedObject(radioButton);
            }

            // Every button starts unselected, and the shared button group allows at most one to be
            // selected later.
            radioButton.setSelected(false);
            buttonGroup.add(radioButton);
            vector.addElement(radioButton);

            // Left-to-right panels put each button in column 0 anchored NORTHWEST, and
            // right-to-left panels put it in column 2 anchored NORTHEAST. Only the last row gets 1
            // as the final argument; every other row gets 0.
            if (bidiUtil.getComponentOrientation(oInt).isLeftToRight())
            {
                this.addGridBagComponent((Component)radioButton, 0, i,
                       0, 1, 0,
                       new Insets(0, 0, 0, 0), GridBagConstraints.NORTHWEST, 1.0, i == (entryAtoms.length - 1) ? 1 : 0);
            }
            else
            {
                this.addGridBagComponent((Component)radioButton, 2, i,
                       0, 1, 0,
                       new Insets(0, 0, 0, 0), GridBagConstraints.NORTHEAST, 1.0, i == (entryAtoms.length - 1) ? 1 : 0);
            }
            bidiUtil.applyComponentOrientation(this, bidiUtil.getComponentOrientation(oInt));
        }
        buttons = new RadioButtonComponent[vector.size()];
        vector.copyInto(buttons);
    }

    public void updateLabels(EntryAtom[] entryAtoms)
    {
        // Change the button labels to show the new variable values.
        BidiUtil   bidiUtil = BidiUtilProvider.getBidiUtil();

        // Relabels by index only; the mnemonics set at build time are left as they were.
        for (int i=0; i<entryAtoms.length; i++)
        {
            MnemonicString mnemonicString = new MnemonicString(entryAtoms[i].getTrimmedLabel());
            buttons[i].setLabel(bidiUtil.applyTextOrientation(mnemonicString.toString(),
                                                          bidiUtil.getComponentOrientation(entryAtoms[i].getBidiOption())));
        }
    }

    public void applyDefaultSelections(EntryAtom[] entryAtoms)
    {
        // Take the EntryAtoms and make sure that the buttons are set appropriately
        for (int i = 0; i < entryAtoms.length; i++)
        {
            EntryAtom entryAtom = entryAtoms[i];
            // The loop stops at the first entry whose default is selected, so later buttons keep
            // their state. For example, defaults false, true, true turn button 0 off and button 1
            // on, and button 2 is not touched.
            buttons[i].setSelected(entryAtom.getDefaultSelected());

            if (entryAtom.getDefaultSelected())
            {
                break;
            }
        }
    }

    public void collectSelections(Vector vector)
    {
        for (int i = 0; i < buttons.length; i++)
        {
            // Adds one Boolean per button in button order, so position i in the vector corresponds
            // to entry i.
            vector.addElement(new Boolean(buttons[i].isSelected()));
        }
    }

    public void setSelections(String[] strings)
    {
        for (int i = 0; i < buttons.length; i++)
        {
            RadioButtonComponent radioButton = buttons[i];
            // Selects the first button whose label is found in strings. Earlier buttons are
            // cleared, and later ones are left untouched even if their labels are also listed.
            boolean isContainedInStrings = containsString(strings, radioButton.getLabel());
            radioButton.setSelected(isContainedInStrings);

            if (isContainedInStrings)
            {
                break;
            }
        }
    }
}
