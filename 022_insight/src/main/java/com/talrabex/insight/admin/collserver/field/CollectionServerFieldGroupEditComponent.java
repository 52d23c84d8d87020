/*
 * Builds the form for editing a collection server field group: a display name box, a field group
 * type drop-down, a display order box and an empty panel for choosing member fields.
 * CollectionServerFieldGroup.getEditComponent creates the form, fills these widgets through the
 * package-visible getters and adds its own ListItemSelector to the panel. Its save method later
 * reads the same widgets back. The widgets exist only once the constructor has run initComponents,
 * so the getters return null until then.
 */
package com.talrabex.insight.admin.collserver.field;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJComboBoxVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * UI used to edit Field Groups.
 */

public class CollectionServerFieldGroupEditComponent extends EditComponent
{
	private JLabel displayNameLabel;

	private JTextField displayNameField;

	private JLabel fieldGroupTypeLabel;

	/**
	 * Starts empty; the owning field group adds its option strings, and save takes the type number
	 * as the text before the first space of the selected one.
	 */
	private JComboBox fieldGroupTypeComboBox;

	private JLabel displayOrderLabel;

	private JTextField displayOrderField;

	/**
	 * Empty here; the owner adds the available/member field selector to it after construction.
	 */
	private JPanel fieldSelectionPanel;

	private JLabel spacerLabel;

	/** Creates new form CollectionServerFieldGroupEditComponent */

	public CollectionServerFieldGroupEditComponent()
	{
		super();
		// Every widget field is null until this runs, so nothing may touch the getters before it.
		initComponents();
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */

	private void initComponents()
	{
		displayNameLabel = new JLabel();
		displayNameField = new JTextField();
		fieldGroupTypeLabel = new JLabel();
		fieldGroupTypeComboBox = new JComboBox();
		displayOrderLabel = new JLabel();
		displayOrderField = new JTextField();
		fieldSelectionPanel = new JPanel();
		spacerLabel = new JLabel();

		setLayout(new GridBagLayout());

		displayNameLabel.setText("Display Name:");
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		// Labels sit in column 1 anchored EAST and inputs in column 2, so each label lines up
		// against its input. GridBagLayout gives rows with no components zero height, so the gaps
		// between rows 4, 8, 10 and 14 set only the order.
		gridBagConstraints11.gridx = 1;
		gridBagConstraints11.gridy = 4;
		gridBagConstraints11.anchor = GridBagConstraints.EAST;
		add(displayNameLabel, gridBagConstraints11);

		displayNameField.setPreferredSize(new Dimension(150, 22));
		// Swing consults an input verifier when focus tries to leave the component.
		displayNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 2;
		gridBagConstraints12.gridy = 4;
		gridBagConstraints12.fill = GridBagConstraints.BOTH;
		gridBagConstraints12.insets = new Insets(3, 3, 3, 3);
		add(displayNameField, gridBagConstraints12);

		fieldGroupTypeLabel.setText("Field Group Type:");
		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.gridx = 1;
		gridBagConstraints13.gridy = 8;
		gridBagConstraints13.anchor = GridBagConstraints.EAST;
		add(fieldGroupTypeLabel, gridBagConstraints13);

		fieldGroupTypeComboBox.setInputVerifier(new NonEmptyJComboBoxVerifier());
		GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
		gridBagConstraints14.gridx = 2;
		gridBagConstraints14.gridy = 8;
		gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints14.insets = new Insets(3, 3, 3, 3);
		add(fieldGroupTypeComboBox, gridBagConstraints14);

		displayOrderLabel.setText("Display Order:");
		GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
		gridBagConstraints15.gridx = 1;
		gridBagConstraints15.gridy = 10;
		gridBagConstraints15.anchor = GridBagConstraints.EAST;
		add(displayOrderLabel, gridBagConstraints15);

		displayOrderField.setPreferredSize(new Dimension(150, 22));
		// save parses this text with Integer.parseInt and drops any exception, so text that isn't
		// a number leaves the stored display order unchanged.
		displayOrderField.setInputVerifier(new IntegerJTextComponentVerifier());
		GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
		gridBagConstraints16.gridx = 2;
		gridBagConstraints16.gridy = 10;
		gridBagConstraints16.fill = GridBagConstraints.BOTH;
		gridBagConstraints16.insets = new Insets(3, 3, 3, 3);
		add(displayOrderField, gridBagConstraints16);

		GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
		gridBagConstraints17.gridx = 0;
		gridBagConstraints17.gridy = 14;
		// Spanning four columns from column 0 lets the selector panel run under the spacer, label
		// and input columns at full width.
		gridBagConstraints17.gridwidth = 4;
		gridBagConstraints17.fill = GridBagConstraints.BOTH;
		gridBagConstraints17.insets = new Insets(3, 3, 3, 3);
		add(fieldSelectionPanel, gridBagConstraints17);

		// The spaces give column 0 a width, which pushes the label and input columns in from the
		// left edge.
		spacerLabel.setText("                     ");
		GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
		gridBagConstraints18.gridx = 0;
		gridBagConstraints18.gridy = 4;
		gridBagConstraints18.anchor = GridBagConstraints.EAST;
		add(spacerLabel, gridBagConstraints18);

	}


	/**
	 * Method to get the display name field.
	 */
	protected JTextField getDisplayNameField()
	{
		return displayNameField;
	}

	/**
	 * Method to get the combo box where the user chooses the field group type.
	 */
	protected JComboBox getFieldGroupTypeComboBox()
	{
		return fieldGroupTypeComboBox;
	}

	/**
	 * Method to get the display order field.
	 */
	protected JTextField getDisplayOrderField()
	{
		return displayOrderField;
	}

	/**
	 * Method to get the field selection panel.
	 */
	protected JPanel getFieldSelectionPanel()
	{
		return fieldSelectionPanel;
	}

}
