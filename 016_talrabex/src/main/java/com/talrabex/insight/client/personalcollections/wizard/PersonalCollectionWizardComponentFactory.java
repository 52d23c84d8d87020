package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.wizard.WizardComponentFactory;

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
 * Implementation of the <code>WizardComponentFactory</code> interface
 * which vends Swing widgets for use within the PersonalCollectionWizard.
 * Using the vended components helps maintain a unified color scheme,
 * and font usage within the wizard.  This strategy requires that all
 * user msg from wizard steps comes through the vended components.
 *
 * @see com.talrabex.wizard.WizardComponentFactory
 * @see com.talrabex.insight.client.SimpleComponent
 */

public class PersonalCollectionWizardComponentFactory implements WizardComponentFactory
{
    /**
     * Vends a JLabel from SimpleComponent.
     * @param pText the text string
     * @return the JLabel
     * @see com.talrabex.insight.client.SimpleComponent#createLabel
     */
    public JLabel createLabel(String pText)
	{
		// Every widget here comes from SimpleComponent, so the wizard shares one color scheme and
		// font set; steps should not create Swing widgets directly.
		return SimpleComponent.createLabel(pText);
	}

	/**
	 * Vends a JLabel from SimpleComponent.
     * @param pText the text string
     * @param pAlignment the text alignment
     * @return the JLabel
     * @see com.talrabex.insight.client.SimpleComponent#createLabel
	 */
	public JLabel createLabel(String pText, int pAlignment)
	{
		// pAlignment is passed through unchanged, so it takes the same constants as
		// SimpleComponent.
		return SimpleComponent.createLabel(pText, pAlignment);
	}
    
    /**
     * Vends a JTextArea from SimpleComponent as JLabel.
     * @param pText the text string
     * @return the non-editable <code>JTextArea</code> used as a label
     * @see com.talrabex.insight.client.SimpleComponent#createTextAreaLabel
     */
    public JTextArea createTextAreaLabel(String pText)
    {
        // The text area is built to act as a label, which suits text too long for a single-line
        // JLabel.
        return SimpleComponent.createTextAreaLabel(pText);
    }

    /**
     * Vends a rollover style JButton from SimpleComponent.
     * @param pText the text string
     * @return the JButton
     * @see com.talrabex.insight.client.SimpleComponent#createRolloverButton
     */
    public JButton createRolloverButton(String pText)
    {
        return SimpleComponent.createRolloverButton(pText);
    }

	/**
	 * Vends a rollover style JButton from SimpleComponent.
     * @param pText the text string
     * @param pAction the command action as String
     * @param pListener The ActionListener
     * @param pAlignment the text alignment
     * @return the JButton
     * @see com.talrabex.insight.client.SimpleComponent#createRolloverButton
	 */
	public JButton createRolloverButton(String pText, String pAction, ActionListener pListener, int pAlignment)
	{
		// The action command string and listener are attached here, so the caller can tell which
		// button fired from the event's command.
		return SimpleComponent.createRolloverButton(pText, pAction, pListener, pAlignment);
	}

    /**
     * Vends a JCheckBox from SimpleComponent.
     * @return the JCheckBox
     * @see com.talrabex.insight.client.SimpleComponent#createCheckBox
     */
    public JCheckBox createCheckBox()
    {
        return SimpleComponent.createCheckBox();
    }

    /**
     * Vends a JTextField from SimpleComponent.
     * @param pText the text string
     * @return the JTextField
     * @see com.talrabex.insight.client.SimpleComponent#createTextField
     */
    public JTextField createTextField(String pText)
    {
        return SimpleComponent.createTextField(pText);
    }
    
	/**
	 * Vends a JTextArea from SimpleComponent.
     * @param pText the text string
     * @return the JTextArea
     * @see com.talrabex.insight.client.SimpleComponent#createTextArea
	 */
	public JTextArea createTextArea(String pText)
	{
		return SimpleComponent.createTextArea(pText);
	}

    /**
     * Vends a JList from SimpleComponent.
     * @return the JList
     * @see com.talrabex.insight.client.SimpleComponent#createList
     */
    public JList createList()
    {
        // Both list forms delegate; the no-argument form gives a list with no initial items.
        return SimpleComponent.createList();
    }

    /**
     * Vends a JList from SimpleComponent.
     * @param pListItems The Collection of objects
     * @return the JList
     * @see com.talrabex.insight.client.SimpleComponent#createList
     */
    public JList createList(Collection pListItems)
    {
        // The items come from the collection as given; empty is allowed.
        return SimpleComponent.createList(pListItems);
    }

    /**
     * Vends a JScrollPane from SimpleComponent.
     * @param pList the content displayable area JList
     * @return the JScrollPane
     * @see com.talrabex.insight.client.SimpleComponent#createScrollPane
     */
    public JScrollPane createScrollPane(Component pList)
    {
        // Despite the parameter name, any Component can be wrapped, not only a JList.
        return SimpleComponent.createScrollPane(pList);
    }

    /**
     * Vends a JComboBox from SimpleComponent.
     * @return the JComboBox
     * @see com.talrabex.insight.client.SimpleComponent#createComboBox
     */
    public JComboBox createComboBox()
    {
        return SimpleComponent.createComboBox();
    }

	/**
	 * Vends a JComboBox from SimpleComponent.
     * @param pOptions Collection of objects representing the combo box items
     * @return the JComboBox
     * @see com.talrabex.insight.client.SimpleComponent#createComboBox
	 */
	public JComboBox createComboBox(Collection pOptions)
	{
		// The options collection sets the initial combo box items; the no-argument form starts
		// empty.
		return SimpleComponent.createComboBox(pOptions);
	}

	/**
	 * Vends a border with an underline only from SimpleComponent.
     * @return the vended <code>Border</code>
	 * @see com.talrabex.insight.client.SimpleComponent#createUnderlineBorder
	 */
	public Border createUnderlineBorder()
	{
		// An underline-only border lets the wizard mark a field without drawing a full box.
		return SimpleComponent.createUnderlineBorder();
	}

}
