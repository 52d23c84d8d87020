/*
 * Builds a Swing form for the seven database settings, with a label and an input for each setting
 * in a GridBagLayout plus a check box for debug mode. DefaultConfigurationFileProperties fills the
 * inputs through the protected getters and reads them back on save. Choosing a database connector
 * in the combo box runs setJdbcFieldsAppropriately, which enables the JDBC driver and URL prefix
 * fields only for "JDBC". EditComponent.verify skips disabled fields when it checks input.
 */
package com.talrabex.insight.admin;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class DefaultConfigurationFilePropertiesEditComponent extends EditComponent {
	/**
	 * Each setting pairs a label with an input; the check box carries its own text and needs no
	 * label.
	 */
	private javax.swing.JLabel databaseConnectorLabel;
	private javax.swing.JComboBox databaseConnectorComboBox;
	private javax.swing.JLabel jdbcDriverNameLabel;
	private javax.swing.JTextField jdbcDriverNameField;
	private javax.swing.JLabel jdbcUrlPrefixLabel;
	private javax.swing.JTextField jdbcUrlPrefixField;
	private javax.swing.JLabel usernameLabel;
	private javax.swing.JTextField usernameField;
	private javax.swing.JLabel passwordLabel;
	private javax.swing.JTextField passwordField;
	private javax.swing.JLabel debugFilenameLabel;
	private javax.swing.JTextField debugFilenameField;
	private javax.swing.JCheckBox debugModeCheckBox;

	public DefaultConfigurationFilePropertiesEditComponent() {
		super();
		// initComponents has to run here because the getters return these fields, which stay null
		// until it builds them.
		initComponents();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
    private void initComponents() {
        databaseConnectorLabel = new javax.swing.JLabel();
        databaseConnectorComboBox = new javax.swing.JComboBox();
        jdbcDriverNameLabel = new javax.swing.JLabel();
        jdbcDriverNameField = new javax.swing.JTextField();
        jdbcUrlPrefixLabel = new javax.swing.JLabel();
        jdbcUrlPrefixField = new javax.swing.JTextField();
        usernameLabel = new javax.swing.JLabel();
        usernameField = new javax.swing.JTextField();
        passwordLabel = new javax.swing.JLabel();
        passwordField = new javax.swing.JTextField();
        debugFilenameLabel = new javax.swing.JLabel();
        debugFilenameField = new javax.swing.JTextField();
        debugModeCheckBox = new javax.swing.JCheckBox();

        // Labels go in column 0 and inputs span columns 1 to 3, one setting per row, with 3-pixel
        // insets around each cell.
        setLayout(new java.awt.GridBagLayout());

        databaseConnectorLabel.setText("Database Connector:");
        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        // Rows run from 7 to 13; rows 0 to 6 hold no components, so GridBagLayout gives them no
        // height and the form begins at the top.
        gridBagConstraints5.gridy = 7;
        gridBagConstraints5.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints5.insets = new java.awt.Insets(3, 3, 3, 3);
        add(databaseConnectorLabel, gridBagConstraints5);

        // There are three fixed choices. The model selects "JDBC", its first item, until something
        // else is chosen, and only that item enables the JDBC fields.
        databaseConnectorComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "JDBC", "RDO", "ADO" }));
        // EditComponent.verify consults a verifier only when it is an AdminComponentVerifier, and
        // only on enabled components.
        databaseConnectorComboBox.setInputVerifier(new com.talrabex.insight.admin.verifier.NonEmptyJComboBoxVerifier());
        databaseConnectorComboBox.setPreferredSize(new java.awt.Dimension(200, 27));
        // A change of selection delivers a DESELECTED event and then a SELECTED event, so the
        // handler runs twice. It only reads the current selection, so the result is the same both
        // times.
        databaseConnectorComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                databaseConnectorComboBoxItemStateChanged(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 7;
        // gridwidth 3 lets each input fill the columns to the right of its label.
        gridBagConstraints6.gridwidth = 3;
        gridBagConstraints6.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints6.insets = new java.awt.Insets(3, 3, 3, 3);
        add(databaseConnectorComboBox, gridBagConstraints6);

        jdbcDriverNameLabel.setText("JDBC Driver Name:");
        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 8;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jdbcDriverNameLabel, gridBagConstraints7);

        // Disabling this field for a non-JDBC connector also keeps EditComponent.verify from
        // consulting its verifier.
        jdbcDriverNameField.setInputVerifier(new com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier());
        java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 8;
        gridBagConstraints8.gridwidth = 3;
        gridBagConstraints8.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints8.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jdbcDriverNameField, gridBagConstraints8);

        jdbcUrlPrefixLabel.setText("JDBC URL Prefix:");
        java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 9;
        gridBagConstraints9.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints9.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jdbcUrlPrefixLabel, gridBagConstraints9);

        jdbcUrlPrefixField.setInputVerifier(new com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier());
        java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 1;
        gridBagConstraints10.gridy = 9;
        gridBagConstraints10.gridwidth = 3;
        gridBagConstraints10.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints10.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jdbcUrlPrefixField, gridBagConstraints10);

        usernameLabel.setText("Username:");
        java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 10;
        gridBagConstraints11.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints11.insets = new java.awt.Insets(3, 3, 3, 3);
        add(usernameLabel, gridBagConstraints11);

        usernameField.setInputVerifier(new com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier());
        java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
        gridBagConstraints12.gridx = 1;
        gridBagConstraints12.gridy = 10;
        gridBagConstraints12.gridwidth = 3;
        gridBagConstraints12.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints12.insets = new java.awt.Insets(3, 3, 3, 3);
        add(usernameField, gridBagConstraints12);

        passwordLabel.setText("Password:");
        java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 11;
        gridBagConstraints13.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints13.insets = new java.awt.Insets(3, 3, 3, 3);
        add(passwordLabel, gridBagConstraints13);

        passwordField.setInputVerifier(new com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier());
        java.awt.GridBagConstraints gridBagConstraints14 = new java.awt.GridBagConstraints();
        gridBagConstraints14.gridx = 1;
        gridBagConstraints14.gridy = 11;
        gridBagConstraints14.gridwidth = 3;
        gridBagConstraints14.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints14.insets = new java.awt.Insets(3, 3, 3, 3);
        add(passwordField, gridBagConstraints14);

        debugFilenameLabel.setText("Debug Filename:");
        java.awt.GridBagConstraints gridBagConstraints15 = new java.awt.GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 12;
        gridBagConstraints15.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints15.insets = new java.awt.Insets(3, 3, 3, 3);
        add(debugFilenameLabel, gridBagConstraints15);

        debugFilenameField.setInputVerifier(new com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier());
        java.awt.GridBagConstraints gridBagConstraints16 = new java.awt.GridBagConstraints();
        gridBagConstraints16.gridx = 1;
        gridBagConstraints16.gridy = 12;
        gridBagConstraints16.gridwidth = 3;
        gridBagConstraints16.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints16.insets = new java.awt.Insets(3, 3, 3, 3);
        add(debugFilenameField, gridBagConstraints16);

        debugModeCheckBox.setText("Debug Mode On");
        java.awt.GridBagConstraints gridBagConstraints17 = new java.awt.GridBagConstraints();
        gridBagConstraints17.gridx = 0;
        // The check box sits in column 0 with no gridwidth, so it lines up under the labels rather
        // than the inputs.
        gridBagConstraints17.gridy = 13;
        gridBagConstraints17.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints17.insets = new java.awt.Insets(3, 3, 3, 3);
        add(debugModeCheckBox, gridBagConstraints17);

    }

	/**
	 * Runs for both events of every selection change, including the one that getEditComponent
	 * causes when it loads a connector other than the current one.
	 */
	private void databaseConnectorComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {
		setJdbcFieldsAppropriately();
	}

	/**
	 * The constructor never calls this method, so both JDBC fields start enabled, which matches
	 * the initial "JDBC" selection.
	 */
	public void setJdbcFieldsAppropriately() {
		Object connectorType = databaseConnectorComboBox.getSelectedItem();

		// The combo box is untyped, so the item is checked for null and String before the
		// comparison. For example, "RDO" or no selection disables both JDBC fields, and "JDBC"
		// enables them.
		if ((connectorType != null) &&
			(connectorType instanceof String) &&
			(connectorType.equals("JDBC"))) {
			jdbcDriverNameField.setEnabled(true);
			jdbcUrlPrefixField.setEnabled(true);
		}
		else {
			jdbcDriverNameField.setEnabled(false);
			jdbcUrlPrefixField.setEnabled(false);
		}
	}

	/**
	 * These getters hand the live components to DefaultConfigurationFileProperties, which sets
	 * their contents in getEditComponent and reads them in save.
	 */
	protected JComboBox getDatabaseConnectorComboBox() {
		return databaseConnectorComboBox;
	}

	protected JTextField getJdbcDriverNameField() {
		return jdbcDriverNameField;
	}

	protected JTextField getJdbcUrlPrefixField() {
		return jdbcUrlPrefixField;
	}

	protected JTextField getUsernameField() {
		return usernameField;
	}

	protected JTextField getPasswordField() {
		return passwordField;
	}

	protected JTextField getDebugFilenameField() {
		return debugFilenameField;
	}

	protected JCheckBox getDebugModeCheckBox() {
		return debugModeCheckBox;
	}
}
