/*
 * Metal combo box UI that supplies its own popup class and keeps the arrow button it creates so
 * callers can reach it. The nested popup holds this UI and uses the public accessors to read the
 * protected combo box and editor fields. When a mouse press asks it to pass focus on, it moves
 * focus to the editor only for an editable combo box. It takes its border from the
 * "MedeMetalComboBox.popupBorder" UIManager key.
 */
package com.talrabex.insight.inscribe.medemetal;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

public class MedeMetalComboBoxUI extends MetalComboBoxUI
{
    protected JButton theArrowButton;

    public MedeMetalComboBoxUI()
    {
    }

    public static ComponentUI createUI(JComponent c)
    {
        return new MedeMetalComboBoxUI();
    }

    protected ComboPopup createPopup()
    {
        return new MedeMetalComboPopup(this, comboBox);
    }

    protected JButton createArrowButton()
    {
        // Stored so that getArrowButton can return it; it stays null until Swing installs the UI
        // and calls this method.
        theArrowButton = super.createArrowButton();
        return theArrowButton;
    }

    public JButton getArrowButton()
    {
        return theArrowButton;
    }

    public JComboBox metalGetComboBox()
    {
        return comboBox;
    }

    public Component metalGetEditor()
    {
        return editor;
    }

    public static class MedeMetalComboPopup extends BasicComboPopup
    {
        private final MedeMetalComboBoxUI comboBoxUI;

        public MedeMetalComboPopup(MedeMetalComboBoxUI ui, JComboBox comboBox)
        {
            super(comboBox);
            comboBoxUI = ui;
        }

        /**
         * A non-editable combo box gets no focus request here at all; an editable one sends focus
         * to its editor component.
         */
        public void delegateFocus(MouseEvent e)
        {
            if(comboBoxUI.metalGetComboBox().isEditable())
            {
                comboBoxUI.metalGetEditor().requestFocus();
            }
        }

        protected void configurePopup()
        {
            super.configurePopup();
            // Set after the base configuration so that the UIManager border replaces whatever
            // border the base assigned.
            setBorder(UIManager.getBorder("MedeMetalComboBox.popupBorder"));
        }
    }

}
