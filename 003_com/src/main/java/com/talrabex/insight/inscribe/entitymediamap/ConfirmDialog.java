package com.talrabex.insight.inscribe.entitymediamap;

import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Displays a messagbox asking to confirm an action.  The text of
 * the maxbox is passed in the constructor.  The caller can choose
 * whether or not to allow the user to check the keepDialog box.
 * If the keeopDialog checkbox is used the caller can get it's
 * checked state by calling keepDialog().
 */
public class ConfirmDialog extends JComponent {


	//
	// Protected Variables
	//

	/** The dialog created */
	protected JDialog dialog;

	/** The component to center the dialog on. */
	protected JComponent parentComponent;

	/** The dialog title */
	protected String title;

	/** The dialog message */
	protected String message;

	/** A flag to keep track of whether to display the keep dialog checkbox. */
	protected boolean addKeepDialogCheckbox;

	/** The checkbox indicating whether to keep the dialog or not. */
	protected JCheckBox keepDialogCheckbox;


	//
	// Utility Methods
	//

	/** Utility method for standard output. */
	public static void debugOut(String s) { debugOut(s, 2); }

	/** Utility method for standard output. */
	public static void debugOut(String s, int debugLevel) {
		Debug.debugOut("ConfirmDialog: " + s, debugLevel);
	}


	//
	// Public Constructors
	//

	/**
	 * Creates a dialog with a keepDialog checkbox.
	 * The dialog is displayed by isConfirmed().
	 * @see #showDialog()
	 */
	public ConfirmDialog(JComponent parent, String dlgTitle, String dlgMsg) {
		this(parent, dlgTitle, dlgMsg, true);
	}

	/**
	 * Creates a dialog, optionally allowing a keepDialog checkbox.
	 * The dialog is displayed by isConfirmed().
	 * @see #showDialog()
	 */
	public ConfirmDialog(JComponent parent, String dlgTitle, String dlgMsg, boolean allowKeepDialog) {
		parentComponent = parent;
		title = dlgTitle;
		message = dlgMsg;
		addKeepDialogCheckbox = allowKeepDialog;
	}


	//
	// Public Methods
	//

	/** Returns true if the Yes button is pressed */
	public boolean isConfirmed() {
		// Only the Yes button (0) confirms; No (1) and closing the dialog (-1) both count as not
		// confirmed.
		return (showDialog() == 0);
	}

	/** Returns true if the user chose to keep being prompted for confirmation. */
	public boolean keepDialog() {
		// if no keepDialogCheckbox exists or
		// if not selected, return false
		return ((keepDialogCheckbox != null) && keepDialogCheckbox.isSelected());
	}



	//
	// Protected Methods
	//

	/**
	 * Displays the dialog. Returns the value of the option the user
	 * chose out of the "Yes" and "No" constant as described below:
	 * <ul>
	 *   <li>0 for "Yes"</li>
	 *   <li>1 for "No"</li>
	 *   <li>-1 for dialog closed</li>
	 * </ul>
	 */
	protected int showDialog() {
		Object[] options = { "Yes", "No" };
		// No is the initial choice, so pressing Enter at once does not confirm.
		Object okay = options[1]; // Default to No selected.

		JOptionPane optionPane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE,
		  JOptionPane.YES_NO_OPTION, null, options, okay);

		optionPane.setInitialValue(okay);

		JDialog dialog = optionPane.createDialog(parentComponent, title);
		// Focus goes to the initial value only after the dialog exists, since the pane must be in
		// a window to take focus.
		optionPane.selectInitialValue();

		if (addKeepDialogCheckbox) {
			// add a checkbox saying to keep this dialog in the future
			keepDialogCheckbox = new JCheckBox("Always prompt for confirmation.");
			keepDialogCheckbox.setBorder(new EmptyBorder(4, 0, 0, 4));
			// Starts checked, so keepDialog() returns true unless the user unchecks it; with no
			// checkbox it always returns false.
			keepDialogCheckbox.setSelected(true);

			JPanel keepPanel = new JPanel(new BorderLayout(5, 0));
			keepPanel.setBorder(new EmptyBorder(4, 0, 0, 0));
			keepPanel.add(keepDialogCheckbox, BorderLayout.WEST);
			optionPane.add(keepPanel);

			// The dialog was sized before the checkbox was added, so its height grows by the
			// checkbox height to keep everything visible.
			dialog.setSize(dialog.getWidth(), (dialog.getHeight() + keepDialogCheckbox.getPreferredSize().height));
		}

		// Blocks until the user answers, because the dialog from createDialog is modal.
		dialog.show();

		// return the value chosen
		Object returned = optionPane.getValue();

		// An Integer value means the dialog was closed without a button; a String is the chosen
		// button label.
		if (returned instanceof Integer)
			return ((Integer)returned).intValue(); // -1 for dialog closed by user
		else if (returned instanceof String)
			return (returned.equals(options[0])) ? 0 : 1; // 0 for Yes, 1 for No
		else // if some other weirdo O got returned, let's return something valid!!
			return JOptionPane.CLOSED_OPTION;
	}
}
