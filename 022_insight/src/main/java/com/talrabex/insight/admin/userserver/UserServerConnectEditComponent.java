package com.talrabex.insight.admin.userserver;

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
* The class that handles the display of the initial server login
* information dialog when a user wants to connect to a user server.
* It offers a username field, a password field and a checkbox for
* remembering the password.
*
* @see com.talrabex.insight.admin.EditComponent
*/

public class UserServerConnectEditComponent extends EditComponent
{
	// the label that describes the username field
	private JLabel usernameLabel;
	// the text field for the username
	private JTextField usernameField;

	// the label that describes the password field
	private JLabel passwordLabel;
	// the password field that is used to get the user's password for the user server
	private JPasswordField passwordField;

	// the checkbox that indicates whether or not the database password should be stored
	private JCheckBox rememberCheckBox;


	/** Constructor that does not require any parentNode object. */
	public UserServerConnectEditComponent()
	{
		// All fields start empty and the checkbox starts unchecked.
		initComponents();
	}


	//--------------------------------------------------------------------------------------------------------------------
	// initialization
	//--------------------------------------------------------------------------------------------------------------------


	/**
	* Sets the layout for this component.
	*/
	private void initComponents()
	{
		usernameLabel = new JLabel();
		usernameField = new JTextField();
		passwordLabel = new JLabel();
		passwordField = new JPasswordField();
		rememberCheckBox = new JCheckBox();

		setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints;

		usernameLabel.setText("Username:");
		// Labels and fields share a preferred width of 100, so the username and password rows line
		// up.
		usernameLabel.setPreferredSize(new Dimension(100, 18));
		// gridx and gridy stay RELATIVE, so the label takes the first cell of row 0 and the
		// username field takes the next one.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3,3,3,3);
		add(usernameLabel, gridBagConstraints);

		usernameField.setPreferredSize(new Dimension(100,22));
		// While the verifier rejects the text, focus cannot leave the field.
		usernameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3,3,3,3);
		add(usernameField, gridBagConstraints);

		passwordLabel.setText("Password:");
		passwordLabel.setPreferredSize(new Dimension(100, 18));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3,3,3,3);
		add(passwordLabel, gridBagConstraints);

		passwordField.setPreferredSize(new Dimension(100,22));
		// The same rule applies here, so focus stays in the password field until the verifier
		// accepts it.
		passwordField.setInputVerifier(new NonEmptyJPasswordFieldVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3,3,3,3);
		add(passwordField, gridBagConstraints);

		rememberCheckBox.setText("Remember password?");
		// Column 1 of row 2 puts the checkbox under the password field, leaving column 0 of that
		// row empty.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3,3,3,3);
		add(rememberCheckBox, gridBagConstraints);
	}


	//--------------------------------------------------------------------------------------------------------------------
	// get and set methods
	//--------------------------------------------------------------------------------------------------------------------


	public JTextField getUsernameField()
	{
		return usernameField;
	}


	public JPasswordField getPasswordField()
	{
		return passwordField;
	}


	/**
	 * This only reports the user's choice, and nothing in this class acts on it.
	 */
	public JCheckBox getRememberCheckBox()
	{
		return rememberCheckBox;
	}

}
