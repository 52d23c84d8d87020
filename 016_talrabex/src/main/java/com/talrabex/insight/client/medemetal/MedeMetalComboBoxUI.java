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

/**
 * Overrides MetalComboBoxUI in order to override the look of the combo and it's
 * internals to match the MEDE theme.
 */

public class MedeMetalComboBoxUI extends MetalComboBoxUI
{
	/**
	 * Set only when the UI installs its arrow button, so getArrowButton returns null before
	 * installUI has run.
	 */
	protected JButton theArrowButton;

    public static ComponentUI createUI (JComponent c)
    {
        return new MedeMetalComboBoxUI();
    }

	protected ComboPopup createPopup ()
	{
		// Swapping in our popup lets delegateFocus and the themed border below take effect.
		return new MedeMetalComboPopup(comboBox);
	}

	protected JButton createArrowButton ()
	{
		theArrowButton = super.createArrowButton();
		return theArrowButton;
	}

	public JButton getArrowButton ()
	{
		return theArrowButton;
	}

	// Public accessors for the protected combo box and editor fields
	public JComboBox metalGetComboBox () {
		return comboBox;
	}
	public Component metalGetEditor () {
		return editor;
	}

	/**
	 * Inner class so it can reach the enclosing UI's comboBox and editor through the public
	 * accessors.
	 */
	public class MedeMetalComboPopup extends BasicComboPopup
	{
		public MedeMetalComboPopup (JComboBox box) {
			super(box);
		}

		// this is protected in BasicComboPopup
		public void delegateFocus (MouseEvent e)
		{
			// Focus moves to the editor only for editable combos; a non-editable combo keeps focus
			// where it is.
			if (metalGetComboBox().isEditable()) {
				metalGetEditor().requestFocus();
			}
		}

		protected void configurePopup ()
		{
			super.configurePopup();

			// Applied after the superclass configures the popup so this border replaces the
			// default one.
			setBorder( UIManager.getBorder("MedeMetalComboBox.popupBorder") );
		}
	}

} //class MedeMetalComboBoxUI
