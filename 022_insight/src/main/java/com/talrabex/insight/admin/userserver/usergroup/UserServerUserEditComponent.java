/*
 * Lays out the user edit form as a two-column GridBagLayout, with labels on the left, text fields
 * on the right and a full-width panel at the bottom. The rows run full name, username, password,
 * organization, e-mail, phone and address, followed by the profile panel. The component only
 * builds and exposes the widgets. UserServerUser fills the fields, adds its profile selector to
 * the bottom panel and reads the text back when saving.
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

/**
 * The gui for editing a user.
 */

public class UserServerUserEditComponent extends EditComponent {

	/*
	 * Creates new form for the user window
	 */
	public UserServerUserEditComponent() {
		
		// Every widget is created here, so each getter returns a non-null component once the
		// constructor finishes.
		initComponents();
	}
		
	private void initComponents() {

		fullnameLabel = new JLabel();
		fullnameField = new JTextField();
		usernameLabel = new JLabel();
		usernameField = new JTextField();
		passwordLabel = new JLabel();
		passwordField = new JTextField();
		organizationLabel = new JLabel();
		organizationField = new JTextField();
		emailLabel = new JLabel();
		emailField = new JTextField();
		phoneLabel = new JLabel();
		phoneField = new JTextField();
		addressLabel = new JLabel();
		addressField = new JTextField();
		profileSelectionPanel = new JPanel();

		// Every cell uses 3-pixel insets on all sides and horizontal fill, so labels and fields
		// stretch to the width of their column.
		setLayout(new GridBagLayout());

		fullnameLabel.setText("Full Name:");
		// GridBagLayout sizes each column from the widest preferred width in it, so the 100-pixel
		// widths set on this row give both columns a base width that the other rows share.
		fullnameLabel.setPreferredSize(new java.awt.Dimension(100, 18));
		// With gridx and gridy left at RELATIVE, the label lands in the first cell and the field
		// beside it, so the full-name pair forms row 0, ahead of the explicitly placed rows 1 to
		// 6.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(fullnameLabel, gridBagConstraints);

		// Only full name, username and password get the NonEmpty verifier; the four fields from
		// organization down carry none. Swing consults an InputVerifier when focus tries to leave
		// its field.
		fullnameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		fullnameField.setPreferredSize(new java.awt.Dimension(100, 22));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(fullnameField, gridBagConstraints);

		usernameLabel.setText("Username:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(usernameLabel, gridBagConstraints);

		usernameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(usernameField, gridBagConstraints);

		passwordLabel.setText("Password:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(passwordLabel, gridBagConstraints);

		passwordField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(passwordField, gridBagConstraints);

		organizationLabel.setText("Organization:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(organizationLabel, gridBagConstraints);

		// From row 3 onward the label/field pattern repeats: gridy rises by one per row, and gridx
		// stays 0 for labels and 1 for fields.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(organizationField, gridBagConstraints);

		emailLabel.setText("E-mail:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(emailLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(emailField, gridBagConstraints);

		phoneLabel.setText("Phone:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(phoneLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(phoneField, gridBagConstraints);

		addressLabel.setText("Address:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(addressLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(addressField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		// Spanning both columns with BOTH fill lets the profile selector take the full form width
		// below row 6.
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(profileSelectionPanel, gridBagConstraints);
	}

	/**
	 * The getters are protected, which in Java also grants access within the same package, so
	 * UserServerUser can reach them.
	 */
	protected JTextField getFullnameField() { return fullnameField; }
	protected JTextField getUsernameField() { return usernameField; }
	protected JTextField getPasswordField() { return passwordField; }
	protected JTextField getOrganizationField() { return organizationField; }
	protected JTextField getEmailField() { return emailField; }
	protected JTextField getPhoneField() { return phoneField; }
	protected JTextField getAddressField() { return addressField; }
	/**
	 * The panel is left empty here; the editing record adds its ListItemSelector to it after
	 * construction.
	 */
	protected JPanel getProfileSelectionPanel() { return profileSelectionPanel; }
					
	/**
	 * The labels are fields only because initComponents creates them before placing them; nothing
	 * else in the class reads them.
	 */
	private JLabel fullnameLabel;
	private JTextField fullnameField;
	private JLabel usernameLabel;
	private JTextField usernameField;
	private JLabel passwordLabel;
	private JTextField passwordField;
	private JLabel organizationLabel;
	private JTextField organizationField;
	private JLabel emailLabel;
	private JTextField emailField;
	private JLabel phoneLabel;
	private JTextField phoneField;
	private JLabel addressLabel;
	private JTextField addressField;
	private JPanel profileSelectionPanel;
}
