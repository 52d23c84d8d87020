/*
 * Builds a small login form from a GridBagLayout. The username and password each take a row, with
 * a label in column 0 and a field in column 1, and the remember-password check box sits alone in
 * column 1 of a third row. Callers read or fill the values through the getters. The constructor
 * builds every component first, so no getter returns null.
 */
package com.talrabex.insight.admin.lunaserver;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.NonEmptyJPasswordFieldVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * GUI component for editing properties of a server connection.  It provides the ability to edit a username,
 * password, and checkbox signifying whether or not to remember the password.
 */
public class LunaServerConnectEditComponent
    extends EditComponent
{
	private JLabel usernameLabel;
	private JTextField usernameField;
	private JLabel passwordLabel;
	private JPasswordField passwordField;
	private JCheckBox rememberCheckBox;

	public LunaServerConnectEditComponent()
	{
		initComponents();
	}

	private void initComponents()
	{
		usernameLabel = new JLabel();
		usernameField = new JTextField();
		passwordLabel = new JLabel();
		passwordField = new JPasswordField();
		rememberCheckBox = new JCheckBox();

		setLayout(new GridBagLayout());

		usernameLabel.setText("Username:");
		usernameLabel.setPreferredSize(new Dimension(100, 18));
		// The first two constraints leave gridx and gridy at their default RELATIVE, so the
		// username label lands at column 0, row 0, and the field goes next to it in column 1, in
		// the order they are added.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(usernameLabel, gridBagConstraints);

		usernameField.setPreferredSize(new Dimension(100, 22));
		// Swing asks this verifier before focus leaves the field, and if it rejects the text,
		// focus stays in the field.
		usernameField.setInputVerifier(
			new NonEmptyJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(usernameField, gridBagConstraints);

		passwordLabel.setText("Password:");
		passwordLabel.setPreferredSize(new Dimension(100, 18));
		// From here on, cells are set explicitly, so moving or reordering these add calls does not
		// shift the layout.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(passwordLabel, gridBagConstraints);

		passwordField.setPreferredSize(new Dimension(100, 22));
		passwordField.setInputVerifier(
			new NonEmptyJPasswordFieldVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(passwordField, gridBagConstraints);

		rememberCheckBox.setText("Remember password?");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		// Column 1 lines the check box up under the text fields, which leaves column 0 of row 2
		// empty.
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(rememberCheckBox, gridBagConstraints);
	}

	/**
	 * Each getter returns the live component, so writing to it changes what the form shows.
	 */
	public JTextField getUsernameField()
	{
		return usernameField;
	}

	public JPasswordField getPasswordField()
	{
		return passwordField;
	}

	public JCheckBox getRememberCheckBox()
	{
		return rememberCheckBox;
	}
}
