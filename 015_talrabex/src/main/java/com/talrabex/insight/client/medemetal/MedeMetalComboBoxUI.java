/*
 * Customizes the Metal combo box UI so that it builds its own popup and keeps a handle to the
 * arrow button. It also exposes its protected combo box and editor fields so the nested popup
 * class can reach them. The popup takes its border from a UIManager key, and it passes focus to
 * the editor only when the combo box is editable.
 */
package com.talrabex.insight.client.medemetal;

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

    
    public static ComponentUI createUI(JComponent c)
    {
        return new MedeMetalComboBoxUI();
    }
    
    
    protected ComboPopup createPopup()
    {
        ComboPopup baseComboPopup = new MedeMetalComboPopup(this, comboBox);

        return baseComboPopup;
    }
    
    
    protected JButton createArrowButton()
    {
        // Kept so getArrowButton can return it; the field stays null until Swing asks this UI to
        // create the arrow button.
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
       private final MedeMetalComboBoxUI ui;

       public MedeMetalComboPopup(MedeMetalComboBoxUI ui_, JComboBox jcb)
       {
            super(jcb);
            ui = ui_;
       }

       public void delegateFocus(MouseEvent e)
       {
            // For a non-editable combo box this method does nothing with focus.
            if (ui.metalGetComboBox().isEditable())
                ui.metalGetEditor().requestFocus();
       }

       protected void configurePopup()
       {
            super.configurePopup();
            // Set after super.configurePopup, so this border replaces any border that call
            // installed.
            setBorder(UIManager.getBorder("MedeMetalComboBox.popupBorder"));
       }
    }
}
