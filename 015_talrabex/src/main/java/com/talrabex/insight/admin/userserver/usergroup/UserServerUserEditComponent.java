/*
 * Builds the Swing form that UserServerUser uses to edit a user: twelve labelled text fields in a
 * two-column grid, plus an empty panel for the authentication group selector.
 * UserServerUser.getEditComponent creates a fresh instance on every call, fills each field from
 * the user's stored values and adds a ListItemSelector to the selection panel. Its save() later
 * reads the text back through the same protected getters, so getEditComponent must run before
 * save. The constructor creates and places every widget once, and each getter returns that same
 * instance.
 */
package com.talrabex.insight.admin.userserver.usergroup;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edit panel for a User Server user's details and authentication groups.
 */
public class UserServerUserEditComponent extends EditComponent
{
	/**
	 * Each label and field pair fills one grid row. The on-screen order is set in initComponents,
	 * from username at row 1 down to country at row 12, and differs from the order of these
	 * declarations.
	 */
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

	/**
	 * Left empty here. UserServerUser adds its ListItemSelector to it, so the available and
	 * assigned authentication groups appear in the bottom row of the form.
	 */
	private JPanel authenticationGroupsSelectionPanel;

	private JLabel firstNameLabel;

	private JTextField firstNameField;

	private JLabel lastNameLabel;

	private JTextField lastNameField;

	private JLabel cityLabel;

	private JTextField cityField;

	private JLabel stateLabel;

	private JTextField stateField;

	private JLabel postalCodeLabel;

	private JTextField postalCodeField;

	private JLabel countryLabel;

	private JTextField countryField;

	/**
	 * Builds the whole layout at construction, so every getter returns a non-null component as
	 * soon as the object exists.
	 */
	public UserServerUserEditComponent()
	{
		initComponents();
	}

	/**
	 * Creates every widget first, then places each one with its own GridBagConstraints. Labels go
	 * in column 0 and fields in column 1, with HORIZONTAL fill so a field widens to its column.
	 * Each cell has 3-pixel insets on every side, so two neighbouring cells sit 3 + 3 = 6 pixels
	 * apart. Rows start at 1: nothing is put in row 0, and GridBagLayout gives an empty row no
	 * height, so the form still starts at the top.
	 */
	private void initComponents()
	{
		usernameLabel = new JLabel();
		usernameField = new JTextField();
		passwordLabel = new JLabel();
		passwordField = new JTextField();
		firstNameLabel = new JLabel();
		firstNameField = new JTextField();
		lastNameLabel = new JLabel();
		lastNameField = new JTextField();
		organizationLabel = new JLabel();
		organizationField = new JTextField();
		emailLabel = new JLabel();
		emailField = new JTextField();
		phoneLabel = new JLabel();
		phoneField = new JTextField();
		addressLabel = new JLabel();
		addressField = new JTextField();
		cityLabel = new JLabel();
		cityField = new JTextField();
		stateLabel = new JLabel();
		stateField = new JTextField();
		postalCodeLabel = new JLabel();
		postalCodeField = new JTextField();
		countryLabel = new JLabel();
		countryField = new JTextField();
		authenticationGroupsSelectionPanel = new JPanel();

		// Must come before any add call. Container.add hands each constraints object to the layout
		// manager present at that moment, so a GridBagLayout set afterwards would not receive
		// them.
		setLayout(new GridBagLayout());

		usernameLabel.setText("Username:");
		// A fresh constraints object per component keeps settings such as gridwidth from carrying
		// over into the next cell.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(3, 3, 3, 3);
		add(usernameLabel, constraints);

		// Swing consults an InputVerifier when focus tries to leave the field. Only the username,
		// password, first name and last name fields get one; the other eight fields have none.
		usernameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		GridBagConstraints constraints1 = new GridBagConstraints();
		constraints1.gridx = 1;
		constraints1.gridy = 1;
		constraints1.fill = GridBagConstraints.HORIZONTAL;
		constraints1.insets = new Insets(3, 3, 3, 3);
		add(usernameField, constraints1);

		passwordLabel.setText("Password:");
		GridBagConstraints constraints2 = new GridBagConstraints();
		constraints2.gridx = 0;
		constraints2.gridy = 2;
		constraints2.fill = GridBagConstraints.HORIZONTAL;
		constraints2.insets = new Insets(3, 3, 3, 3);
		add(passwordLabel, constraints2);

		passwordField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		GridBagConstraints constraints3 = new GridBagConstraints();
		constraints3.gridx = 1;
		constraints3.gridy = 2;
		constraints3.fill = GridBagConstraints.HORIZONTAL;
		constraints3.insets = new Insets(3, 3, 3, 3);
		add(passwordField, constraints3);

		firstNameLabel.setText("First name:");
		GridBagConstraints constraints4 = new GridBagConstraints();
		constraints4.gridx = 0;
		constraints4.gridy = 3;
		constraints4.fill = GridBagConstraints.HORIZONTAL;
		constraints4.insets = new Insets(3, 3, 3, 3);
		add(firstNameLabel, constraints4);

		firstNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		GridBagConstraints constraints5 = new GridBagConstraints();
		constraints5.gridx = 1;
		constraints5.gridy = 3;
		constraints5.fill = GridBagConstraints.HORIZONTAL;
		constraints5.insets = new Insets(3, 3, 3, 3);
		add(firstNameField, constraints5);

		lastNameLabel.setText("Last name:");
		GridBagConstraints constraints6 = new GridBagConstraints();
		constraints6.gridx = 0;
		constraints6.gridy = 4;
		constraints6.fill = GridBagConstraints.HORIZONTAL;
		constraints6.insets = new Insets(3, 3, 3, 3);
		add(lastNameLabel, constraints6);

		lastNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		GridBagConstraints constraints7 = new GridBagConstraints();
		constraints7.gridx = 1;
		constraints7.gridy = 4;
		constraints7.fill = GridBagConstraints.HORIZONTAL;
		constraints7.insets = new Insets(3, 3, 3, 3);
		add(lastNameField, constraints7);

		organizationLabel.setText("Organization:");
		GridBagConstraints constraints8 = new GridBagConstraints();
		constraints8.gridx = 0;
		constraints8.gridy = 5;
		constraints8.fill = GridBagConstraints.HORIZONTAL;
		constraints8.insets = new Insets(3, 3, 3, 3);
		add(organizationLabel, constraints8);

		GridBagConstraints constraints9 = new GridBagConstraints();
		constraints9.gridx = 1;
		constraints9.gridy = 5;
		constraints9.fill = GridBagConstraints.HORIZONTAL;
		constraints9.insets = new Insets(3, 3, 3, 3);
		add(organizationField, constraints9);

		emailLabel.setText("E-mail:");
		GridBagConstraints constraints10 = new GridBagConstraints();
		constraints10.gridx = 0;
		constraints10.gridy = 6;
		constraints10.fill = GridBagConstraints.HORIZONTAL;
		constraints10.insets = new Insets(3, 3, 3, 3);
		add(emailLabel, constraints10);

		GridBagConstraints constraints11 = new GridBagConstraints();
		constraints11.gridx = 1;
		constraints11.gridy = 6;
		constraints11.fill = GridBagConstraints.HORIZONTAL;
		constraints11.insets = new Insets(3, 3, 3, 3);
		add(emailField, constraints11);

		phoneLabel.setText("Phone:");
		GridBagConstraints constraints12 = new GridBagConstraints();
		constraints12.gridx = 0;
		constraints12.gridy = 7;
		constraints12.fill = GridBagConstraints.HORIZONTAL;
		constraints12.insets = new Insets(3, 3, 3, 3);
		add(phoneLabel, constraints12);

		GridBagConstraints constraints13 = new GridBagConstraints();
		constraints13.gridx = 1;
		constraints13.gridy = 7;
		constraints13.fill = GridBagConstraints.HORIZONTAL;
		constraints13.insets = new Insets(3, 3, 3, 3);
		add(phoneField, constraints13);

		addressLabel.setText("Address:");
		GridBagConstraints constraints14 = new GridBagConstraints();
		constraints14.gridx = 0;
		constraints14.gridy = 8;
		constraints14.fill = GridBagConstraints.HORIZONTAL;
		constraints14.insets = new Insets(3, 3, 3, 3);
		add(addressLabel, constraints14);

		GridBagConstraints constraints15 = new GridBagConstraints();
		constraints15.gridx = 1;
		constraints15.gridy = 8;
		constraints15.fill = GridBagConstraints.HORIZONTAL;
		constraints15.insets = new Insets(3, 3, 3, 3);
		add(addressField, constraints15);

		cityLabel.setText("City:");
		GridBagConstraints constraints16 = new GridBagConstraints();
		constraints16.gridx = 0;
		constraints16.gridy = 9;
		constraints16.fill = GridBagConstraints.HORIZONTAL;
		constraints16.insets = new Insets(3, 3, 3, 3);
		add(cityLabel, constraints16);

		GridBagConstraints constraints17 = new GridBagConstraints();
		constraints17.gridx = 1;
		constraints17.gridy = 9;
		constraints17.fill = GridBagConstraints.HORIZONTAL;
		constraints17.insets = new Insets(3, 3, 3, 3);
		add(cityField, constraints17);

		stateLabel.setText("State:");
		GridBagConstraints constraints18 = new GridBagConstraints();
		constraints18.gridx = 0;
		constraints18.gridy = 10;
		constraints18.fill = GridBagConstraints.HORIZONTAL;
		constraints18.insets = new Insets(3, 3, 3, 3);
		add(stateLabel, constraints18);

		GridBagConstraints constraints19 = new GridBagConstraints();
		constraints19.gridx = 1;
		constraints19.gridy = 10;
		constraints19.fill = GridBagConstraints.HORIZONTAL;
		constraints19.insets = new Insets(3, 3, 3, 3);
		add(stateField, constraints19);

		postalCodeLabel.setText("Postal code:");
		GridBagConstraints constraints20 = new GridBagConstraints();
		constraints20.gridx = 0;
		constraints20.gridy = 11;
		constraints20.fill = GridBagConstraints.HORIZONTAL;
		constraints20.insets = new Insets(3, 3, 3, 3);
		add(postalCodeLabel, constraints20);

		GridBagConstraints constraints21 = new GridBagConstraints();
		constraints21.gridx = 1;
		constraints21.gridy = 11;
		constraints21.fill = GridBagConstraints.HORIZONTAL;
		constraints21.insets = new Insets(3, 3, 3, 3);
		add(postalCodeField, constraints21);

		countryLabel.setText("Country:");
		GridBagConstraints constraints22 = new GridBagConstraints();
		constraints22.gridx = 0;
		constraints22.gridy = 12;
		constraints22.fill = GridBagConstraints.HORIZONTAL;
		constraints22.insets = new Insets(3, 3, 3, 3);
		add(countryLabel, constraints22);

		GridBagConstraints constraints23 = new GridBagConstraints();
		constraints23.gridx = 1;
		constraints23.gridy = 12;
		constraints23.fill = GridBagConstraints.HORIZONTAL;
		constraints23.insets = new Insets(3, 3, 3, 3);
		add(countryField, constraints23);

		// A gridwidth of 2 lets the selection panel span both columns in row 13. BOTH fill
		// stretches it across that whole span and the height of its row, unlike the HORIZONTAL
		// fill used in the rows above.
		GridBagConstraints constraints24 = new GridBagConstraints();
		constraints24.gridx = 0;
		constraints24.gridy = 13;
		constraints24.gridwidth = 2;
		constraints24.fill = GridBagConstraints.BOTH;
		constraints24.insets = new Insets(3, 3, 3, 3);
		add(authenticationGroupsSelectionPanel, constraints24);
	}

	/**
	 * Protected, so only this package and subclasses reach the fields. UserServerUser writes the
	 * stored values into them with setText before the form is shown. In save() it reads each
	 * getText and compares it with hasChanged to decide between commit and cancel.
	 */
	protected JTextField getUsernameField()
	{
		return usernameField;
	}

	protected JTextField getPasswordField()
	{
		return passwordField;
	}

	protected JTextField getOrganizationField()
	{
		return organizationField;
	}

	protected JTextField getEmailField()
	{
		return emailField;
	}

	protected JTextField getPhoneField()
	{
		return phoneField;
	}

	protected JTextField getAddressField()
	{
		return addressField;
	}

	/**
	 * Returns the container itself rather than a selector, so the caller decides what goes in it.
	 * UserServerUser adds one ListItemSelector to each new edit component.
	 */
	protected JPanel getAuthenticationGroupsSelectionPanel()
	{
		return authenticationGroupsSelectionPanel;
	}

	protected JTextField getFirstNameField()
	{
		return firstNameField;
	}

	protected JTextField getLastNameField()
	{
		return lastNameField;
	}

	protected JTextField getCityField()
	{
		return cityField;
	}

	protected JTextField getStateField()
	{
		return stateField;
	}

	protected JTextField getPostalCodeField()
	{
		return postalCodeField;
	}

	/**
	 * Country is the last text row, at 12. A field added below it needs the selection panel's
	 * gridy moved down from 13, or the two would share a row.
	 */
	protected JTextField getCountryField()
	{
		return countryField;
	}
}
