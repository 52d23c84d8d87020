/*
 * Builds a Swing form for an administrator account: a username and password, then two groups of
 * permission checkboxes, one for the server and one for accounts, in a two-column GridBagLayout.
 * The constructor calls initComponents to create and place every control, then removes some server
 * options depending on the mode. Each permission checkbox's action listener calls one of two
 * update methods, and each method ticks its group's Read box whenever a stronger permission in
 * that group is ticked. Protected getters hand the live controls to subclasses and package
 * classes, which read and fill them, since the component holds no account data of its own.
 */
package com.talrabex.insight.admin;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/***
 * A component used for entering or changing insightServ Administrator account information.
 ***/
public class AdminAccountEditComponent extends EditComponent {


	//***
	// GUI Controls
	//***

    private JLabel usernameLabel;
    /**
     * Given a preferred size of 150 by 22 in initComponents, which also sets a minimum width for
     * the input column.
     */
    private JTextField usernameField;
    private JLabel passwordLabel;
    private JPasswordField passwordField;
    private JSeparator serverPermissionsSeparator;
    private JLabel serverAdminPermissionsLabel;
    private JCheckBox serverReadPermissionCheckBox;
    private JCheckBox serverEditPermissionCheckBox;
    private JCheckBox serverAddPermissionCheckBox;
    private JCheckBox serverDeletePermissionCheckBox;
    /**
     * Shown as "Collection Editor" and removed from the panel in modes 0 and 2. Removing it does
     * not change its selected state, so it still counts in updateServerReadPermissionCheckBox.
     */
    private JCheckBox serverTaskMasterCheckBox;
    /**
     * This box and the next are removed only in mode 2, and their handlers are empty, so they
     * never force Server Read on.
     */
    private JCheckBox serverStudioAuthenticationCheckBox;
    private JCheckBox serverStudioCollectionDeleteCheckBox;

    private JSeparator accountPermissionsSeparator;
    private JLabel accountAdminLevelLabel;
    private JCheckBox accountReadPermissionCheckBox;
    private JCheckBox accountEditPermissionCheckBox;
    private JCheckBox accountAddPermissionCheckBox;
    private JCheckBox accountDeletePermissionCheckBox;

	/**
	 * Creates a <code>AdminAccountEditComponent</code> in mode 0.
	 **/
	public AdminAccountEditComponent() {

		// Mode 0 hides only the Collection Editor box.
		this(0);
	}

	/**
	 * Creates a <code>AdminAccountEditComponent</code> of the given mode.
	 * @param editMode the mode in which this edit component will operate; mode 0 hides the collection editor
	 * option, mode 2 hides the collection editor and Insight Studio options.
	 **/
	public AdminAccountEditComponent(int editMode) {

		// Must run before the mode checks below, because it creates the checkboxes and adds them
		// to the panel, and only then can they be removed.
		initComponents();

		// Any mode other than 0 or 2, for example 1, keeps every control. Mode 2 removes the
		// Collection Editor box again, so it does not depend on the mode 0 branch.
		if (editMode == 0)
			remove(serverTaskMasterCheckBox);

		if (editMode == 2) {

			remove(serverTaskMasterCheckBox);
			remove(serverStudioAuthenticationCheckBox);
			remove(serverStudioCollectionDeleteCheckBox);
		}
	}// end AdminAccountEditComponent constructor



	/**
	 * Creates every control, then adds each one with a new GridBagConstraints so no setting
	 * carries over. Labels go in column 0 and inputs in column 1. Rows are: 0 username, 1
	 * password, 2 separator, 3 to 9 server boxes, 10 separator, 11 to 14 account boxes.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
        GridBagConstraints gridBagConstraints2;

		usernameLabel = new JLabel();
		usernameField = new JTextField();
		passwordLabel = new JLabel();
		passwordField = new JPasswordField();
		serverPermissionsSeparator = new JSeparator();
		serverAdminPermissionsLabel = new JLabel();
		serverReadPermissionCheckBox = new JCheckBox();
		serverEditPermissionCheckBox = new JCheckBox();
		serverAddPermissionCheckBox = new JCheckBox();
		serverDeletePermissionCheckBox = new JCheckBox();
		serverTaskMasterCheckBox = new JCheckBox();
		serverStudioAuthenticationCheckBox = new JCheckBox();
		serverStudioCollectionDeleteCheckBox = new JCheckBox();
		accountPermissionsSeparator = new JSeparator();
		accountAdminLevelLabel = new JLabel();
		accountReadPermissionCheckBox = new JCheckBox();
		accountEditPermissionCheckBox = new JCheckBox();
		accountAddPermissionCheckBox = new JCheckBox();
		accountDeletePermissionCheckBox = new JCheckBox();

		setLayout(new GridBagLayout());

		usernameLabel.setText("Username:");
		// No gridx or gridy is set here or for the username field, so both stay RELATIVE. The
		// label lands at column 0, row 0, and the field goes to its right at column 1.
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		add(usernameLabel, gridBagConstraints2);

		usernameField.setPreferredSize(new Dimension(150, 22));
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		add(usernameField, gridBagConstraints2);

		passwordLabel.setText("Password:");
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		add(passwordLabel, gridBagConstraints2);

		// The password field has no preferred size, and fill BOTH lets it stretch to the width of
		// column 1.
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		add(passwordField, gridBagConstraints2);

		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 2;
		// With gridwidth 2 and zero left and right insets, the separator runs across both columns,
		// edge to edge.
		gridBagConstraints2.gridwidth = 2;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new Insets(3, 0, 3, 0);
		add(serverPermissionsSeparator, gridBagConstraints2);

		serverAdminPermissionsLabel.setText("Server Admin Permissions:");
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		// The group label shares row 3 with the Read checkbox, so the server boxes start on the
		// label's row.
		gridBagConstraints2.gridy = 3;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		add(serverAdminPermissionsLabel, gridBagConstraints2);

		serverReadPermissionCheckBox.setText("Read");
		// Every checkbox listener forwards to a private handler. ActionEvent fires on user clicks
		// and doClick but not on setSelected, so when an update method ticks Read, the handlers do
		// not run again.
		serverReadPermissionCheckBox.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {serverReadPermissionCheckBoxActionPerformed(e);} });
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 3;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		add(serverReadPermissionCheckBox, gridBagConstraints2);

		serverEditPermissionCheckBox.setText("Edit");
		serverEditPermissionCheckBox.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {serverEditPermissionCheckBoxActionPerformed(e);} });
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 4;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		add(serverEditPermissionCheckBox, gridBagConstraints2);

		serverAddPermissionCheckBox.setText("Add");
		serverAddPermissionCheckBox.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {serverAddPermissionCheckBoxActionPerformed(e);} });
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 5;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		add(serverAddPermissionCheckBox, gridBagConstraints2);

		serverDeletePermissionCheckBox.setText("Delete");
		serverDeletePermissionCheckBox.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {serverDeletePermissionCheckBoxActionPerformed(e);} });
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 6;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		add(serverDeletePermissionCheckBox, gridBagConstraints2);

		// Row 7. Rows 7 to 9 hold the options that the constructor may remove, depending on the
		// mode.
		serverTaskMasterCheckBox.setText("Collection Editor");
		serverTaskMasterCheckBox.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {serverTaskMasterCheckBoxActionPerformed(e);} });
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 7;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		add(serverTaskMasterCheckBox, gridBagConstraints2);

		serverStudioAuthenticationCheckBox.setText("Insight Studio Access");
		serverStudioAuthenticationCheckBox.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {serverStudioAuthenticationCheckBoxActionPerformed(e);} });
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 8;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		add(serverStudioAuthenticationCheckBox, gridBagConstraints2);

		serverStudioCollectionDeleteCheckBox.setText("Insight Studio Collection and Template Delete");
		serverStudioCollectionDeleteCheckBox.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {serverStudioCollectionDeleteCheckBoxActionPerformed(e);} });
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 9;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		add(serverStudioCollectionDeleteCheckBox, gridBagConstraints2);

		// The second separator at row 10 closes the server block before the account block starts
		// at row 11.
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 10;
		gridBagConstraints2.gridwidth = 2;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new Insets(3, 0, 3, 0);
		add(accountPermissionsSeparator, gridBagConstraints2);

		accountAdminLevelLabel.setText("Account Admin Permissions:");
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 11;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		add(accountAdminLevelLabel, gridBagConstraints2);

		// Like server Read, account Read shares its row with the group label.
		accountReadPermissionCheckBox.setText("Read");
		accountReadPermissionCheckBox.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {accountReadPermissionCheckBoxActionPerformed(e);} });
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 11;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		add(accountReadPermissionCheckBox, gridBagConstraints2);

		accountEditPermissionCheckBox.setText("Edit");
		accountEditPermissionCheckBox.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {accountEditPermissionCheckBoxActionPerformed(e);} });
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 12;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		add(accountEditPermissionCheckBox, gridBagConstraints2);

		accountAddPermissionCheckBox.setText("Add");
		accountAddPermissionCheckBox.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {accountAddPermissionCheckBoxActionPerformed(e);} });
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 13;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		add(accountAddPermissionCheckBox, gridBagConstraints2);

		accountDeletePermissionCheckBox.setText("Delete");
		accountDeletePermissionCheckBox.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {accountDeletePermissionCheckBoxActionPerformed(e);} });
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 14;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		add(accountDeletePermissionCheckBox, gridBagConstraints2);

	}//GEN-END:initComponents



	//***
	// Asthetic Behavior Methods (non-validating)
	//***

    private void serverTaskMasterCheckBoxActionPerformed(ActionEvent e) {//GEN-FIRST:event_serverTaskMasterCheckBoxActionPerformed

		// The Collection Editor counts as a server permission that implies Read.
		updateServerReadPermissionCheckBox();

    }//GEN-LAST:event_serverTaskMasterCheckBoxActionPerformed
    /**
     * Empty, so ticking or clearing either Insight Studio box leaves Server Read as it is.
     */
    private void serverStudioAuthenticationCheckBoxActionPerformed(ActionEvent e) {//GEN-FIRST:event_serverStudioAuthenticationCheckBoxActionPerformed
    }//GEN-LAST:event_serverStudioAuthenticationCheckBoxActionPerformed
    private void serverStudioCollectionDeleteCheckBoxActionPerformed(ActionEvent e) {//GEN-FIRST:event_serverStudioCollectionDeleteCheckBoxActionPerformed
    }//GEN-LAST:event_serverStudioCollectionDeleteCheckBoxActionPerformed

    private void accountDeletePermissionCheckBoxActionPerformed(ActionEvent e) {//GEN-FIRST:event_accountDeletePermissionCheckBoxActionPerformed

		// Every account handler applies the same rule, whichever box changed.
		updateAccountReadPermissionCheckBox();
    }//GEN-LAST:event_accountDeletePermissionCheckBoxActionPerformed
    private void accountAddPermissionCheckBoxActionPerformed(ActionEvent e) {//GEN-FIRST:event_accountAddPermissionCheckBoxActionPerformed

		updateAccountReadPermissionCheckBox();
    }//GEN-LAST:event_accountAddPermissionCheckBoxActionPerformed
    private void accountEditPermissionCheckBoxActionPerformed(ActionEvent e) {//GEN-FIRST:event_accountEditPermissionCheckBoxActionPerformed

		updateAccountReadPermissionCheckBox();
    }//GEN-LAST:event_accountEditPermissionCheckBoxActionPerformed
    private void accountReadPermissionCheckBoxActionPerformed(ActionEvent e) {//GEN-FIRST:event_accountReadPermissionCheckBoxActionPerformed

		// If the user clears Read while Edit, Add or Delete is still ticked, this call ticks Read
		// again at once, so Read can only be cleared after those three are cleared.
		updateAccountReadPermissionCheckBox();
    }//GEN-LAST:event_accountReadPermissionCheckBoxActionPerformed
    private void serverReadPermissionCheckBoxActionPerformed(ActionEvent e) {//GEN-FIRST:event_serverReadPermissionCheckBoxActionPerformed

		// Example: with Delete ticked, clearing Read fires this handler, the update sees Delete
		// selected, and Read is set back to true.
		updateServerReadPermissionCheckBox();
    }//GEN-LAST:event_serverReadPermissionCheckBoxActionPerformed
    private void serverDeletePermissionCheckBoxActionPerformed(ActionEvent e) {//GEN-FIRST:event_serverDeletePermissionCheckBoxActionPerformed

		updateServerReadPermissionCheckBox();
    }//GEN-LAST:event_serverDeletePermissionCheckBoxActionPerformed
    private void serverAddPermissionCheckBoxActionPerformed(ActionEvent e) {//GEN-FIRST:event_serverAddPermissionCheckBoxActionPerformed

		updateServerReadPermissionCheckBox();
    }//GEN-LAST:event_serverAddPermissionCheckBoxActionPerformed
    private void serverEditPermissionCheckBoxActionPerformed(ActionEvent e) {//GEN-FIRST:event_serverEditPermissionCheckBoxActionPerformed

		updateServerReadPermissionCheckBox();
    }//GEN-LAST:event_serverEditPermissionCheckBoxActionPerformed

	/**
	 * The rule works in one direction only: it sets Read to true but never clears it, so clearing
	 * Edit leaves Read ticked. It runs only from the action handlers, so code that ticks boxes
	 * with setSelected must call it to apply the rule.
	 */
	protected void updateServerReadPermissionCheckBox() {

		// The check covers the Collection Editor box even in modes where it was removed, so a
		// selection left on that hidden box still forces Read.
		if (serverEditPermissionCheckBox.isSelected() ||
			serverAddPermissionCheckBox.isSelected() ||
			serverTaskMasterCheckBox.isSelected() ||
			serverDeletePermissionCheckBox.isSelected())
		{

			serverReadPermissionCheckBox.setSelected(true);
		}

	}// end updateServerReadPermissionCheckBox()

	/**
	 * Account counterpart of the server rule with three triggers: Edit, Add and Delete. Like the
	 * server version, it never clears Read.
	 */
	protected void updateAccountReadPermissionCheckBox() {

		if (accountEditPermissionCheckBox.isSelected() ||
			accountAddPermissionCheckBox.isSelected() ||
			accountDeletePermissionCheckBox.isSelected())
		{

			accountReadPermissionCheckBox.setSelected(true);
		}

	}// end updateAccountReadPermissionCheckBox()


	/**
	 * Each getter returns the live control itself. Changes made through it show on screen at once
	 * and skip the Read rules unless the caller runs the update methods.
	 */
	protected JTextField getUsernameField() {

		return usernameField;
	}

	protected JPasswordField getPasswordField() {

		return passwordField;
	}

	/**
	 * Read may already be ticked by the update rules, so its state can reflect a stronger
	 * permission as well as a direct choice.
	 */
	protected JCheckBox getServerReadPermissionCheckBox() {

		return serverReadPermissionCheckBox;
	}

	protected JCheckBox getServerEditPermissionCheckBox() {

		return serverEditPermissionCheckBox;
	}

	protected JCheckBox getServerAddPermissionCheckBox() {

		return serverAddPermissionCheckBox;
	}

	protected JCheckBox getServerDeletePermissionCheckBox() {

		return serverDeletePermissionCheckBox;
	}

	/**
	 * Returns the box even after the constructor removed it from the panel, so callers can still
	 * read or set a value the user cannot see.
	 */
	protected JCheckBox getServerTaskMasterCheckBox() {

		return serverTaskMasterCheckBox;
	}

	protected JCheckBox getServerStudioAuthenticationCheckBox() {

		return serverStudioAuthenticationCheckBox;
	}

	/**
	 * Removed in mode 2 along with Insight Studio Access, but still returned here.
	 */
	protected JCheckBox getServerStudioCollectionDeleteCheckBox() {

		return serverStudioCollectionDeleteCheckBox;
	}

	/**
	 * Account Read is the box forced on whenever Edit, Add or Delete in the account group is
	 * ticked.
	 */
	protected JCheckBox getAccountReadPermissionCheckBox() {

		return accountReadPermissionCheckBox;
	}

	protected JCheckBox getAccountEditPermissionCheckBox() {

		return accountEditPermissionCheckBox;
	}

	protected JCheckBox getAccountAddPermissionCheckBox() {

		return accountAddPermissionCheckBox;
	}

	protected JCheckBox getAccountDeletePermissionCheckBox() {

		// The last account control. Ticking it through the UI also ticks account Read, through its
		// handler.
		return accountDeletePermissionCheckBox;
	}






}// end class AdminAccountEditComponent
