package com.talrabex.insight.admin.collserver.usergroup;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

/*
 * An edit component containing GUI settings for viewing and editing the properties of an connectionPool.
 */
public class CollectionServerConnectionPoolEditComponent extends EditComponent {

	/**
	 * Constructs and lays out all of the components in this edit component.
	 */
	public CollectionServerConnectionPoolEditComponent() {
		super();
		initComponents();
	}

	/**
	 * Initializes all of the components for this JPanel.
	 */
	private void initComponents() {
		// All four components exist before layout begins, so the getters return them as soon as
		// the constructor finishes.
		poolNameLabel = new JLabel();
		poolNameField = new JTextField();
		maxConnectionsLabel = new JLabel();
		maxConnectionsField = new JTextField();

		// Constructs the connectionPool name label
		this.setLayout(new GridBagLayout());
		poolNameLabel.setText("Connection Pool Name:");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		// gridx and gridy are left RELATIVE, so the label lands at column 0, row 0 and the name
		// field goes to its right.
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);

		this.add(poolNameLabel, gridBagConstraints);

		// Constructs the connectionPool name text field
		poolNameField.setPreferredSize( new Dimension(150, 22));
		poolNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);

		this.add(poolNameField, gridBagConstraints);

		// Constructs the maximum connections label
		maxConnectionsLabel.setText("Maximum Connections:");
		gridBagConstraints = new GridBagConstraints();
		// An explicit row 1 puts this label under the name label, since relative placement would
		// keep it on row 0.
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);

		this.add(maxConnectionsLabel, gridBagConstraints);

		// Constructs the maximum connections field
		maxConnectionsField.setInputVerifier(new IntegerJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);

		this.add(maxConnectionsField, gridBagConstraints);
	}

	/**
	 * Gets the connectionPool name text field.
	 */
	public JTextField getPoolNameField() {
		return poolNameField;
	}

	/**
	 * Gets the maximum connections text field.
	 */
	public JTextField getMaxConnectionsField() {
		return maxConnectionsField;
	}

	// Variables declaration - do not modify
	private JLabel poolNameLabel;
	private JTextField poolNameField;
	private JLabel maxConnectionsLabel;
	private JTextField maxConnectionsField;
	// End of variables declaration

}
