/*
 * Asks a modal Yes/No question through JOptionPane and reports the answer, optionally with a
 * checkbox for whether to keep prompting. Each isConfirmed call builds and shows a new dialog, and
 * keepDialog then reads the checkbox made during that showing, so call it only after isConfirmed.
 */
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
 * Standardizes a confirm dialog for the editor.
 * Defines the component layout and setup for a basic, editor-specific confirm
 * dialog.
 */
public class ConfirmDialog extends JComponent
{
	//***************************************
	//PROPERTIES
	//***************************************
	protected JDialog dialog;
	protected JComponent parentComponent;
	protected String title;
	protected String message;
	/**
	 * When true, showDialog adds a preselected "Always prompt" checkbox below the message and
	 * grows the dialog to fit it.
	 */
	protected boolean addKeepDialogCheckbox;
	protected JCheckBox keepDialogCheckbox;

	//***************************************
	//DEBUG
	//***************************************
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int i)
	{
		Debug.debugOut("ConfirmDialog: " + s, i);
	}

	//***************************************
	//CONSTRUCTOR
	//***************************************
	public ConfirmDialog(JComponent parentComponent, String title, String message)
	{
		// Defaults to showing the keep-prompting checkbox.
		this(parentComponent, title, message, true);
	}

	public ConfirmDialog(JComponent parentComponent, String title, String message,
			boolean addKeepDialogCheckbox)
	{
		this.parentComponent = parentComponent;
		this.title = title;
		this.message = message;
		this.addKeepDialogCheckbox = addKeepDialogCheckbox;
	}

	//***************************************
	//PUBLIC METHODS
	//***************************************
	public boolean isConfirmed()
	{
		// Only an explicit "Yes" counts; "No" and a closed dialog both give false.
		return (showDialog() == JOptionPane.YES_OPTION);
	}

	public boolean keepDialog()
	{
		// False when no checkbox was made, either because the flag is off or because no dialog has
		// been shown yet.
		return (keepDialogCheckbox != null) && keepDialogCheckbox.isSelected();
	}

	protected int showDialog()
	{
		Object[] options = { "Yes", "No" };
		// "No" is the initial value, so it has focus when the dialog opens.
		Object initValue = options[1];

		JOptionPane dialogPane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.YES_NO_OPTION, null, options, initValue);

		dialogPane.setInitialValue(initValue);

		JDialog dialog = dialogPane.createDialog(parentComponent, title);
		dialogPane.selectInitialValue();

		if (addKeepDialogCheckbox)
		{
			keepDialogCheckbox = new JCheckBox("Always prompt for confirmation.");
			keepDialogCheckbox.setBorder(new EmptyBorder(4, 0, 0, 4));
			keepDialogCheckbox.setSelected(true);

			JPanel keepDialogPanel = new JPanel(new BorderLayout(5, 0));
			keepDialogPanel.setBorder(new EmptyBorder(4, 0, 0, 0));
			keepDialogPanel.add(keepDialogCheckbox, BorderLayout.WEST);
			dialogPane.add(keepDialogPanel);
			// createDialog has already sized the dialog, so the height grows by the checkbox's
			// preferred height to keep the added panel in view.
			dialog.setSize(dialog.getWidth(),
					dialog.getHeight() + keepDialogCheckbox.getPreferredSize().height);
		}

		dialog.show();
		Object result = dialogPane.getValue();

		// With custom options the chosen value is the option String, so "Yes" maps to YES_OPTION
		// and other Strings to NO_OPTION; a value of any other type gives CLOSED_OPTION.
		if (result instanceof Integer)
		{
			return ((Integer) result).intValue();
		}
		else if (result instanceof String)
		{
			return (result.equals(options[0])) ?
					JOptionPane.YES_OPTION :
					JOptionPane.NO_OPTION;
		}
		return JOptionPane.CLOSED_OPTION;
	}
}
