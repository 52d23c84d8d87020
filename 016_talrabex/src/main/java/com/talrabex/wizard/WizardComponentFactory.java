package com.talrabex.wizard;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * This interface provides methods for creating Swing components used by the Wizard.
 * Different WizardComponentFactory instances can return an assortment of versions
 * of components. These implementations can provide custom behavior that distinctly
 * fulfills the design of an application, for example, creating JButtons with no border.
 */
public interface WizardComponentFactory
{
	public JLabel createLabel(String text);

	public JLabel createLabel(String text, int characteristics);

	/**
	 * Returns a text area used as a label; the outline panel uses it for each numbered step name
	 * and casts the result to JTextArea during layout.
	 */
	public JTextArea createTextAreaLabel(String text);

	public JTextArea createTextArea(String text);

	/**
	 * Both overloads build a button from an icon name; the longer one also takes alternate text, a
	 * click listener and a position.
	 */
	public JButton createRolloverButton(String icon);

	public JButton createRolloverButton(String icon, String altText, ActionListener listener, int position);

	public JCheckBox createCheckBox();

	public JTextField createTextField(String text);

	public JList createList();

	public JList createList(Collection entries);

	/**
	 * The purpose of this is to create a scroll pane with the right horizontal/vertical
	 * scrolling characteristics. So for JList, you won't want it to scroll horizontally,
	 * just vertically.
	 */
	public JScrollPane createScrollPane(Component jComponent);

	public JComboBox createComboBox();

	public JComboBox createComboBox(Collection entries);

	/**
	 * The outline panel puts this border on the active step's label to mark it.
	 */
	public Border createUnderlineBorder();
}
