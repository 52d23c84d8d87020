/*
 * Builds a Swing form for a user group: three label and text-field rows in a two-column
 * GridBagLayout, with a panel below them that spans both columns. The constructor creates and lays
 * out every component once. Callers then use the protected getters to load values into the fields,
 * read them back, and add content to the empty server selection panel. The name and code key
 * fields carry an input verifier and the display name field does not.
 */
package com.talrabex.insight.admin.userserver.usergroup;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UserServerUserGroupEditComponent extends EditComponent
{
	// private members
	private JLabel groupNameLabel;
	private JTextField groupNameField;

	private JLabel groupCodeKeyLabel;
	private JTextField groupCodeKeyField;

	private JLabel groupDisplayNameLabel;
	private JTextField groupDisplayNameField;

	private JPanel serverSelectionPanel;


	/**
	 * Constructor.
	 *
	 */
	public UserServerUserGroupEditComponent()
	{
		// All fields are assigned here, so the getters never return null once an instance exists.
		initComponents();
	}

	/**
	 * Performes the work to initialize the GUI components and the layout of them.
	 *
	 */
	private void initComponents()
	{
		GridBagConstraints constraints;

		groupNameLabel = new JLabel();
		groupNameField = new JTextField();

		groupCodeKeyLabel = new JLabel();
		groupCodeKeyField = new JTextField();

		groupDisplayNameLabel = new JLabel();
		groupDisplayNameField = new JTextField();

		serverSelectionPanel = new JPanel();

		setLayout(new GridBagLayout());

		groupNameLabel.setText("Group Name:");
		groupNameLabel.setPreferredSize(new Dimension(100,18));
		// With no gridx or gridy set, the default relative placement puts this label at column 0
		// and the field added next at column 1 of row 0.
		constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(3, 3, 3, 3);
		add(groupNameLabel, constraints);

		// Only the first row sets preferred sizes. Later rows take the column widths from these
		// sizes through horizontal fill.
		groupNameField.setPreferredSize(new Dimension(100,22));
		groupNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(3, 3, 3, 3);
		add(groupNameField, constraints);

		groupCodeKeyLabel.setText("Code Key:");
		constraints = new GridBagConstraints();
		constraints.gridx	 = 0;
		constraints.gridy	 = 1;
		constraints.fill	   = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(3, 3, 3, 3);
		add(groupCodeKeyLabel, constraints);

		// The code key gets the same verifier as the group name.
		groupCodeKeyField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		constraints = new GridBagConstraints();
		constraints.gridx	 = 1;
		constraints.gridy	 = 1;
		constraints.fill	   = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(3, 3, 3, 3);
		add(groupCodeKeyField, constraints);

		groupDisplayNameLabel.setText("Display Name:");
		constraints = new GridBagConstraints();
		constraints.gridx	 = 0;
		constraints.gridy	 = 2;
		constraints.fill	   = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(3, 3, 3, 3);
		add(groupDisplayNameLabel, constraints);

		// The display name field has no input verifier attached.
		constraints = new GridBagConstraints();
		constraints.gridx	 = 1;
		constraints.gridy	 = 2;
		constraints.fill	   = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(3, 3, 3, 3);
		add(groupDisplayNameField, constraints);

		constraints = new GridBagConstraints();
		constraints.gridx	 = 0;
		constraints.gridy	 = 3;
		// Spanning two columns keeps the panel under both the labels and the fields. With fill
		// BOTH it stretches over its whole cell.
		constraints.gridwidth	 = 2;
		constraints.fill	   = GridBagConstraints.BOTH;
		constraints.insets = new Insets(3, 3, 3, 3);
		add(serverSelectionPanel, constraints);
	}

	/**
	 * Retrieves the Group Name field.
	 *
	 * @return The Group Name field.
	 */
	protected JTextField getGroupNameField()
	{
		return groupNameField;
	}

	/**
	 * Retrieves the Group Code Key field.
	 *
	 * @return The Group Code Key field.
	 */
	protected JTextField getGroupCodeKeyField()
	{
		return groupCodeKeyField;
	}

	/**
	 * Retrieves the Group Display Name field.
	 *
	 * @return The Group Display Name field.
	 */
	protected JTextField getGroupDisplayNameField()
	{
		return groupDisplayNameField;
	}

	/**
	 * Retrieves the Server Selection panel.
	 *
	 * @return The Server Selection panel.
	 */
	protected JPanel getServerSelectionPanel()
	{
		// The panel starts empty, so its content must come from the caller.
		return serverSelectionPanel;
	}
}
