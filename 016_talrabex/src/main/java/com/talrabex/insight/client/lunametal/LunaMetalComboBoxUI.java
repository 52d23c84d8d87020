/*
 * A Metal combo box delegate that records the arrow button it creates and lets its popup reach the
 * combo box and editor. The popup takes its border from the "LunaMetalComboBox.popupBorder"
 * UIManager key. It moves focus to the editor on mouse presses only when the combo is editable.
 * When the combo box's selection-color client properties change, it copies them onto the popup
 * list.
 */
package com.talrabex.insight.client.lunametal;

import com.talrabex.insight.server.InsightUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

public class LunaMetalComboBoxUI extends MetalComboBoxUI {

	protected JButton theArrowButton;

	public static ComponentUI createUI(JComponent c) {
		return new LunaMetalComboBoxUI();
	}

	protected ComboPopup createPopup() {
		return new LunaMetalComboPopup(comboBox);
	}

	protected JButton createArrowButton() {
		// theArrowButton stays null until Metal asks for an arrow button, so getArrowButton
		// returns null before installation.
		theArrowButton = super.createArrowButton();
		return theArrowButton;
	}

	public JButton getArrowButton() {
		return theArrowButton;
	}

	public JComboBox metalGetComboBox() { return comboBox; }

	public Component metalGetEditor() { return editor; }

	public class LunaMetalComboPopup extends BasicComboPopup implements PropertyChangeListener {

		public LunaMetalComboPopup(JComboBox cBox) {
			super(cBox);
			// The popup listens on the combo box itself, so client-property changes made with
			// putClientProperty reach propertyChange.
			cBox.addPropertyChangeListener(this);
		}

		public void delegateFocus(MouseEvent e) {
			// For a non-editable combo box, focus is left where it is.
			if (metalGetComboBox().isEditable())
				metalGetEditor().requestFocus();
		}

		protected void configurePopup() {
			super.configurePopup();
			setBorder(UIManager.getBorder("LunaMetalComboBox.popupBorder"));
		}

		public void propertyChange(PropertyChangeEvent evt) {

			if (InsightUtilities.isNonEmpty(evt.getPropertyName()))
			{
				// The color is read from the combo box's client property rather than from the
				// event. If that value is not a Color, the list keeps its current selection color.
				// Property names are compared ignoring case.
				if (evt.getPropertyName().equalsIgnoreCase("ComboBox.selectionForeground") &&
			        comboBox.getClientProperty("ComboBox.selectionForeground") instanceof Color)
				{
					list.setSelectionForeground((Color)comboBox.getClientProperty("ComboBox.selectionForeground"));
				}

				if (evt.getPropertyName().equalsIgnoreCase("ComboBox.selectionBackground") &&
			        comboBox.getClientProperty("ComboBox.selectionBackground") instanceof Color)
				{
					list.setSelectionBackground((Color)comboBox.getClientProperty("ComboBox.selectionBackground"));
				}
			}
		}
	}
}
