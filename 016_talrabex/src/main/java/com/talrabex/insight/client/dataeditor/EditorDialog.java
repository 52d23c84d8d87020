package com.talrabex.insight.client.dataeditor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.RolloverButton;
import com.talrabex.insight.client.datawindow.MultilineLabel;
import com.talrabex.insight.server.ValueString;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

/** A small modal dialog with either yes/no/cancel buttons or a single okay button. */
public class EditorDialog extends JDialog implements ActionListener
{
	/** Result when the cancel button was pressed (also the default). */
	public static final int RESULT_CANCEL = 0;

	/** Result when the no button was pressed. */
	public static final int RESULT_NO = 1;

	/** Result when the yes button was pressed. */
	public static final int RESULT_YES = 2;

	/** Result when the single okay button was pressed. */
	public static final int RESULT_OKAY = 3;

	/** The button activating a YES result. */
	protected JButton yesButton;

	/** The button activationg a NO result. */
	protected JButton noButton;

	/** The button activating a CANCEL result. */
	protected JButton cancelButton;

	/** The button activating an OKAY result. */
	protected JButton okayButton;

	/** The result of the dialog. */
	protected int result = RESULT_CANCEL;

	/** The owner window of the dialog, re-enabled and brought to front when the dialog closes */
	protected JFrame parentFrame;


	/** Instantiates a new EditorDialog with the given title and message. */
	public EditorDialog (JFrame parentFrame, String title, String text, boolean confirm)
	{
		// Modal, so the constructor's caller blocks in setVisible until endDialog disposes the
		// dialog.
		super (parentFrame, title, true);
		this.parentFrame = parentFrame;
		// Fixed 285x115 size, matched to the absolute positions used below; the null layout means
		// nothing resizes.
		setSize (285, 115);
		setResizable (false);

		getContentPane ().setBackground (CollectionConfiguration.BACKGROUND_COLOR);
		getContentPane ().setLayout (null);


		MultilineLabel mll = new MultilineLabel (text, CollectionConfiguration.TEXT_FONT,
												 CollectionConfiguration.TEXT_COLOR, 170);
		getContentPane ().add (mll);
		// The label is 170 wide, leaving room for the 75-wide button column that starts at x 195.
		mll.setBounds (10, 10, 170, 85);

		if (confirm) {

			yesButton = createSmallButton ("yes", "yes");
			noButton = createSmallButton ("no", "no");
			cancelButton = createSmallButton ("cancel", "cancel");
			getContentPane ().add (yesButton);
			getContentPane ().add (noButton);
			getContentPane ().add (cancelButton);
			yesButton.setLocation (195, 10);
			noButton.setLocation (195, 30);
			// Cancel sits lower than yes and no to keep it apart from the two answers.
			cancelButton.setLocation (195, 65);

		} else {

			okayButton = createSmallButton ("ok", "okay");
			getContentPane ().add (okayButton);
			okayButton.setLocation (195, 10);
		}

		// centers over parent
		setLocationRelativeTo (parentFrame);
	}


	/** Instantiates a new confirm EditorDialog with the given title and message. */
	public EditorDialog (JFrame parentWindow, String title, String text)
	{
		// Defaults to the yes/no/cancel form.
		this (parentWindow, title, text, true);
	}


	/** Implements ActionListener.actionPerformed */
	public void actionPerformed (ActionEvent e)
	{
		// The action commands are the strings given to createSmallButton; a command that matches
		// none of them leaves the result and the dialog unchanged.
		String command = e.getActionCommand ();
		if (command.equals ("yes")) {
			result = RESULT_YES;
			endDialog ();
		} else if (command.equals ("no")) {
			result = RESULT_NO;
			endDialog ();
		} else if (command.equals ("cancel")) {
			result = RESULT_CANCEL;
			endDialog ();
		} else if (command.equals ("okay")) {
			result = RESULT_OKAY;
			endDialog ();
		}
	}


	/** Resets relevant aspects of the environment */
	protected void endDialog ()
	{
		// Both the owner and the active frame are re-enabled and raised before dispose, so focus
		// goes back to a usable window; the owner is raised last so it ends up on top.
		parentFrame.setEnabled (true);
		InsightConstants.main.getActiveFrame ().setEnabled (true);
		InsightConstants.main.getActiveFrame ().toFront ();
		parentFrame.toFront ();
		dispose ();
	}


	/** Returns the result at the end of this dialog */
	public int getResult ()
	{
		// Stays RESULT_CANCEL if the dialog is closed without pressing a button.
		return result;
	}


	/** Creates a little basic button and returns it. */
	protected JButton createSmallButton(String label, String action)
	{
		// The label is shown on the button, while the action command identifies which result it
		// sets.
		JButton aButton = new RolloverButton (new ValueString(label));
		aButton.setFont(CollectionConfiguration.BUTTON_FONT);
		aButton.setOpaque(true);
		aButton.setFocusPainted(false);
		aButton.setActionCommand(action);
		aButton.addActionListener(this);
		aButton.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		aButton.setForeground(CollectionConfiguration.TEXT_COLOR);
		aButton.setSize (75, CollectionConfiguration.MENU_HEIGHT);
		aButton.setHorizontalAlignment (RolloverButton.LEFT);
		return (aButton);
	}
}
