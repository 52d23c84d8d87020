/*
 * Builds the logon form shown on the splash window, with a server address row, name and password
 * fields, and Logon and Cancel buttons, all placed with absolute bounds. The splash calls
 * addUserServerAddressList before showing the panel and then polls isDone. Enter or the Logon
 * button reach done(), which sets the flag and hides the panel. Escape or the Cancel button end
 * the process. getName, getPassword and getUserServerAddress then read the entered values straight
 * from the components.
 */
package com.talrabex.insight.inscribe;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class MedeLogonPanel
    extends JPanel
    implements ActionListener, KeyListener, FocusListener
{

	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("MedeLogonPanel: " + msg, level);
	}

	public static final String COMMAND_LOGON = "command-logon";
	public static final String COMMAND_CANCEL = "command-cancel";

	protected JTextField nameField = null;

	protected JPasswordField passwordField = null;

	protected JLabel nameLabel = null;

	protected JLabel passwordLabel = null;

	/**
	 * Only ever assigned a read-only text field, and it is read back through a JTextField cast, so
	 * it must stay a text field.
	 */
	protected JComponent serverLabel = null;

	protected JLabel addressLabel = null;

	protected JComboBox serverComboBox = null;

	/**
	 * The splash resets this to false before showing the panel and done() sets it true; the
	 * splash's wait loop keeps polling isDone until this flips.
	 */
	protected boolean done = false;

	protected JButton okayButton = null;

	protected JButton cancelButton = null;

	protected MedeSplash splash = null;

	public MedeLogonPanel(MedeSplash splash)
	{
		this.splash = splash;
		setOpaque(false);
		setLayout(null);

			// addressLabel
		addressLabel = MedeComponentFactory.createLabel(MedeResources.AUTHENTICATION_SERVER_COLON);
		addressLabel.setVerticalAlignment(JLabel.CENTER);
		addressLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);

			// nameLabel
		nameLabel = MedeComponentFactory.createLabel(MedeResources.USERNAME_COLON);
		nameLabel.setVerticalAlignment(JLabel.CENTER);
		nameLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);

			// passwordLabel
		passwordLabel = MedeComponentFactory.createLabel(MedeResources.PASSWORD_COLON);
		passwordLabel.setVerticalAlignment(JLabel.CENTER);
		passwordLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);

			// nameField
		nameField = MedeComponentFactory.createLogonTextField(this, this);

			// passwordField
		passwordField = MedeComponentFactory.createPasswordField(this, this);
		passwordField.setNextFocusableComponent(nameField); // force focus cycle to cycle between these two fields

			// add components
		add(addressLabel);
		add(nameLabel);
		add(passwordLabel);
		add(nameField);
		add(passwordField);

			// setup bounds for components
		addressLabel.setBounds(4, 0, 140, 22);
		// The name row sits at y = 30 + (22 + 2) * 1 = 54, which leaves the band from y 24 to 46
		// for the server drop-down or field that addUserServerAddressList adds later.
		nameLabel.setBounds(4, 30 + ((22 + 2) * 1), 70, 22);
		passwordLabel.setBounds(4, 85, 70, 22);
		nameField.setBounds(82, 30 + ((22 + 2) * 1), 140, 22);
		passwordField.setBounds(82, 85, 140, 22);

			// Logon button
		okayButton = createSmallSubMenuButton(MedeResources.LOGON, COMMAND_LOGON);

			// Cancel button
		cancelButton = createSmallSubMenuButton(MedeResources.CANCEL_LCASE,
			COMMAND_CANCEL);

			// add buttons
		add(okayButton);
		add(cancelButton);
		okayButton.setBounds(4, 115, 105, 20);
		// Cancel starts at x = 4 + 105 + 9 = 118. The panel width set below is therefore 118 + 105
		// + 10 = 233, and its height is 115 + 20 + 10 = 145, or 135 on Macintosh.
		cancelButton.setBounds(4 + 105 + 9, 115, 105, 20);

			// set panel size
		setSize(cancelButton.getX() + cancelButton.getWidth() + 10, cancelButton.getY() + cancelButton.getHeight()+ (InsightConstants.EXECUTING_ON_MACINTOSH ? 0 : 10));
	}

	public void addUserServerAddressList(List userServerAddresses)
	{
		if (userServerAddresses != null)
		{
			// Two or more addresses give a drop-down. Zero or one give a read-only field holding
			// that address, or the empty string when the list is empty. A null list adds nothing.
			if (userServerAddresses.size() > 1)
			{
				// The combo box is built only once and reused on later calls, so a second address
				// list does not replace its items.
				if (serverComboBox == null)
					serverComboBox = MedeComponentFactory.createLogonDropDown(userServerAddresses);

				serverComboBox.setBounds(4, 24, 220, 22);
				add(serverComboBox);
			}
			else
			{
				String userServerAddress = "";
				if (userServerAddresses.size() > 0)
					userServerAddress = (String)userServerAddresses.get(0);

				serverLabel = MedeComponentFactory.createTextField();
				((JTextField)serverLabel).setText(userServerAddress);
				((JTextField)serverLabel).setEditable(false);
				serverLabel.setBounds(4, 24, 220, 22);
				add(serverLabel);
			}
		}
	}

		/**
		 * Refresh the dialog
		 */
	public void updateDisplay()
	{
	}

	/**
	 * Overrides Component.getName, so asking this panel for its component name returns the typed
	 * user name instead.
	 */
	public String getName()
	{
		return nameField.getText();
	}

	public String getPassword()
	{
		return new String(passwordField.getPassword());
	}

	public String getUserServerAddress()
	{
		String userServerAddress = "";

		// The read-only field is checked before the combo box, and when neither has been created
		// the empty string is returned.
		if (serverLabel != null)
			userServerAddress = ((JTextField)serverLabel).getText();
		else if (serverComboBox != null)
			userServerAddress = serverComboBox.getSelectedItem().toString();

		return userServerAddress;
	}

		/**
		 * Set the 'done' flag to indicate the logon dialog is completed.
		 */
	public void setDone(boolean done)
	{
		this.done = done;
	}

	protected void done()
	{
		done = true;
		setVisible(false);
	}

		/**
		 * Query to return the 'done' flag
		 */
	public boolean isDone()
	{
		return done;
	}

	/**
	 * Selecting all text on entry lets the user overwrite a field just by typing; focusLost clears
	 * the selection again.
	 */
	public void focusGained(FocusEvent fe)
	{
		if (fe.getSource() instanceof JTextField)
			((JTextField)fe.getSource()).selectAll();
	}

	public void focusLost(FocusEvent fe)
	{
		if (fe.getSource() instanceof JTextField)
			((JTextField)fe.getSource()).select(0, 0);
	}

	public void actionPerformed(ActionEvent ae)
	{
		String command = ae.getActionCommand();
		debugOut("Received command: " + command);

		// Logon only marks the panel done and hides it; the entered values are used by whatever
		// code polls isDone. Cancel ends the whole process with status 0.
		if (command.equals(COMMAND_LOGON))
			done();
		else if (command.equals(COMMAND_CANCEL))
			System.exit(0);
	}

	public void keyPressed(KeyEvent ke)
	{
		if (ke.getKeyCode() == KeyEvent.VK_ENTER)
		{
			// With an empty password, Enter moves focus to the password field instead of logging
			// on. With any password text it clicks Logon, which ends in actionPerformed.
			if (getPassword().length() > 0)
				okayButton.doClick();
			else
				passwordField.requestFocus();
		}
		else if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)
			cancelButton.doClick();
	}

	public void keyTyped(KeyEvent ke)
	{
	}

	public void keyReleased(KeyEvent ke)
	{
	}

	protected JButton createSmallSubMenuButton(String text, String actionCommand)
	{
		JButton theButton = MedeComponentFactory.createRolloverButton(text, actionCommand, this);
		theButton.setSize(105, 20);

		return theButton;
	}
}
