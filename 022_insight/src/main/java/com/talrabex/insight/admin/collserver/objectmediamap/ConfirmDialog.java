package com.talrabex.insight.admin.collserver.objectmediamap;

import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Wraps a Yes/No JOptionPane with an optional checkbox that lets the user stop future prompts.
 */
public class ConfirmDialog extends JComponent {

	/**
		 Method to be used for debugging.  This method outputs the passed string
		 with the default severity.

		 @param str The string to be debug printed.
	 */
	public static void debugOut(String str) {
		debugOut(str, Debug.MEDIUM);
	}

	/**
		 Method to be used for debugging.  This method outputs the passed string.

		 @param str The string to be printed.
		 @param severity The severity of the messages to be printed.
	 */
	public static void debugOut(String str, int severity) {
		Debug.debugOut("ConfirmDialog: " + str, severity);
	}

	protected JDialog dialog;

	protected JComponent parentComponent;

	protected String title;

	protected String message;

	protected boolean addKeepDialogCheckbox;

	protected JCheckBox keepDialogCheckbox;

	/**
	 * By default the "Always prompt" checkbox is added.
	 */
	public ConfirmDialog(JComponent parentComponent, String title, String message) {
		this(parentComponent, title, message, true);
	}

	public ConfirmDialog(JComponent parentComponent, String title, String message, boolean addKeepDialogCheckbox) {
		this.parentComponent = parentComponent;
		this.title = title;
		this.message = message;
		this.addKeepDialogCheckbox = addKeepDialogCheckbox;
	}

	/**
	 * Each call shows a new modal dialog; closing it without choosing counts as not confirmed.
	 */
	public boolean isConfirmed() {
		int choice = showDialog();
		return (choice == JOptionPane.YES_OPTION);
	}

	/**
	 * False when no checkbox was added or the dialog has not been shown yet.
	 */
	public boolean keepDialog() {
		return (keepDialogCheckbox != null && keepDialogCheckbox.isSelected());
	}

	protected int showDialog() {
		Object[] options = null;
		JOptionPane pane = new JOptionPane( message, JOptionPane.QUESTION_MESSAGE,
																				JOptionPane.YES_NO_OPTION,
																				null, options, options);
		pane.setInitialValue(options);
		JDialog dialog = pane.createDialog(parentComponent, title);
		pane.selectInitialValue();

		if (addKeepDialogCheckbox) {
			keepDialogCheckbox = new JCheckBox("Always prompt for confirmation.");
			keepDialogCheckbox.setBorder( new EmptyBorder(4, 0, 0, 4) );
			keepDialogCheckbox.setSelected(true);
			JPanel keepPanel = new JPanel(new BorderLayout(5,0));
			keepPanel.setBorder(new EmptyBorder(4, 0, 0, 0));
			keepPanel.add(keepDialogCheckbox, BorderLayout.WEST);
			pane.add(keepPanel);
			// The dialog is already sized by createDialog, so it is heightened by the checkbox row
			// or the checkbox would be clipped.
			dialog.setSize(dialog.getWidth(), dialog.getHeight() + keepDialogCheckbox.getPreferredSize().height);
		}

		// Blocks until the modal dialog closes.
		dialog.show();
		Object choice = pane.getValue();
		if(choice instanceof Integer)
			return ((Integer)choice).intValue();
		else {
			// Closing the dialog without a button leaves a non-Integer value, reported as -1.
			return -1;
		}
	}
}
