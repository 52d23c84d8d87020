/*
 * Shows the Personal Collections start page as seven rows, each pairing a fixed-size button with a
 * text-area label that describes it, placed by hand because the panel has no layout manager.
 * constructComponents builds the rows and registers this panel as the listener for every button.
 * doLayout stacks the rows top to bottom. setButtonStates enables buttons from
 * PersonalCollectionManager's setup state and local collection count. actionPerformed passes each
 * button's command on to the matching process method of the owning window.
 */
package com.talrabex.insight.client.personalcollections;

import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.server.Debug;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * This panel displays the startup options to the user for managing Personal Collections.
 */
public class StartUpPanel extends JPanel implements ActionListener
{
	/**
	 * Used for controling layout.
	 */
	public static final int BORDER_WIDTH = 25;
	/**
	 * Pixel sizes for doLayout: every button gets exactly MIN_BUTTON_WIDTH by MIN_BUTTON_HEIGHT,
	 * and MIN_LABEL_WIDTH is the lower bound for a label's width when the panel is narrow.
	 */
	public static final int MIN_BUTTON_WIDTH = 100;
	public static final int MIN_BUTTON_HEIGHT = 25;
	public static final int MIN_X_SPACING = 15;
	public static final int MIN_Y_SPACING = 25;
	public static final int MIN_LABEL_WIDTH = 50;

	/**
	 * Action commands.
	 */
	public static final String COMMAND_SET_UP = "command-set-up";
	/**
	 * Each command string links one button to one branch of actionPerformed, so the values must
	 * stay distinct.
	 */
	public static final String COMMAND_NEW = "command-new";
	public static final String COMMAND_EDIT = "command-edit";
	public static final String COMMAND_EXPORT = "command-export";
	public static final String COMMAND_MOVE = "command-move";
	public static final String COMMAND_DELETE = "command-delete";
	public static final String COMMAND_BACKUP = "command-backup";

	/** buttons */
	protected JButton mSetUpButton;
	protected JButton mNewButton;
	protected JButton mEditButton;
	protected JButton mExportButton;
	protected JButton mMoveButton;
	protected JButton mDeleteButton;
	protected JButton mBackUpButton;

	/** labels */
	protected JTextArea mSetUpLabel;
	/**
	 * Each text area acts as a label, and doLayout takes its height from its preferred size, so a
	 * longer description can make its row taller.
	 */
	protected JTextArea mNewLabel;
	protected JTextArea mEditLabel;
	protected JTextArea mExportLabel;
	protected JTextArea mMoveLabel;
	protected JTextArea mDeleteLabel;
	protected JTextArea mBackUpLabel;

	/** The window that owns this panel. */
	protected PersonalCollectionMainWindow mWindow;

	/**
	 * Used for debugging purpose.
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	 * Basic debug function for this class.
	 */
	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("StartUpPanel: " + msg, level);
	}

	/**
	 * Constructor.  Constructs the gui components for the panel.
	 * 
	 * @param pWindow the owning window.
	 */
	public StartUpPanel(PersonalCollectionMainWindow pWindow)
	{
		super(null);

		// The owning window is stored first so that it is in place before any button can send a
		// command to actionPerformed.
		setPersonalCollectionMainWindow(pWindow);
		constructComponents();
	}

	/**
	 * Layout the components within the panel.
	 */
	public void doLayout()
	{
		Insets insets = getInsets();

		int xPos = insets.left;
		int yPos = insets.top;
		// The content width inside the insets is kept as panelWidth; each label's width is derived
		// from it.
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;
		int panelWidth = width;
		int panelHeight = height;

		// set up button
		width = MIN_BUTTON_WIDTH;
		height = MIN_BUTTON_HEIGHT;
		mSetUpButton.setBounds(xPos, yPos, width, height);
		xPos += mSetUpButton.getWidth() + MIN_X_SPACING;

		// set up label
		width = Math.max(panelWidth - mSetUpButton.getWidth() - MIN_X_SPACING,
			MIN_LABEL_WIDTH);
		height = (int)mSetUpLabel.getPreferredSize().getHeight();
		mSetUpLabel.setBounds(xPos, yPos, width, height);
		// The next row starts again at BORDER_WIDTH, the width of the empty border that
		// constructComponents installs as the left inset.
		xPos = BORDER_WIDTH;
		// The heights are read back after setBounds, so the row is as tall as its taller member
		// plus the gap. For example, a 40 pixel label beside a 25 pixel button moves yPos down by
		// 40 + 25 = 65.
		yPos += Math.max(mSetUpButton.getHeight(), mSetUpLabel.getHeight()) + MIN_Y_SPACING;

		// new button
		width = MIN_BUTTON_WIDTH;
		height = MIN_BUTTON_HEIGHT;
		mNewButton.setBounds(xPos, yPos, width, height);
		xPos += mNewButton.getWidth() + MIN_X_SPACING;

		// new label
		width = Math.max(panelWidth - mNewButton.getWidth() - MIN_X_SPACING,
			MIN_LABEL_WIDTH);
		height = (int)mNewLabel.getPreferredSize().getHeight();
		mNewLabel.setBounds(xPos, yPos, width, height);
		xPos = BORDER_WIDTH;
		yPos += Math.max(mNewButton.getHeight(), mNewLabel.getHeight()) + MIN_Y_SPACING;

		// edit button
		width = MIN_BUTTON_WIDTH;
		height = MIN_BUTTON_HEIGHT;
		mEditButton.setBounds(xPos, yPos, width, height);
		xPos += mEditButton.getWidth() + MIN_X_SPACING;

		// edit label
		width = Math.max(panelWidth - mEditButton.getWidth() - MIN_X_SPACING,
			MIN_LABEL_WIDTH);
		height = (int)mEditLabel.getPreferredSize().getHeight();
		mEditLabel.setBounds(xPos, yPos, width, height);
		xPos = BORDER_WIDTH;
		yPos += Math.max(mEditButton.getHeight(), mEditLabel.getHeight()) + MIN_Y_SPACING;

		// export button
		width = MIN_BUTTON_WIDTH;
		height = MIN_BUTTON_HEIGHT;
		mExportButton.setBounds(xPos, yPos, width, height);
		xPos += mExportButton.getWidth() + MIN_X_SPACING;

		// export label
		width = Math.max(panelWidth - mExportButton.getWidth() - MIN_X_SPACING,
			MIN_LABEL_WIDTH);
		height = (int)mExportLabel.getPreferredSize().getHeight();
		mExportLabel.setBounds(xPos, yPos, width, height);
		xPos = BORDER_WIDTH;
		yPos += Math.max(mExportButton.getHeight(), mExportLabel.getHeight()) + MIN_Y_SPACING;

		// move button
		width = MIN_BUTTON_WIDTH;
		height = MIN_BUTTON_HEIGHT;
		mMoveButton.setBounds(xPos, yPos, width, height);
		xPos += mMoveButton.getWidth() + MIN_X_SPACING;

		// move label
		width = Math.max(panelWidth - mMoveButton.getWidth() - MIN_X_SPACING,
			MIN_LABEL_WIDTH);
		height = (int)mMoveLabel.getPreferredSize().getHeight();
		mMoveLabel.setBounds(xPos, yPos, width, height);
		xPos = BORDER_WIDTH;
		yPos += Math.max(mMoveButton.getHeight(), mMoveLabel.getHeight()) + MIN_Y_SPACING;

		// delete button
		width = MIN_BUTTON_WIDTH;
		height = MIN_BUTTON_HEIGHT;
		mDeleteButton.setBounds(xPos, yPos, width, height);
		xPos += mDeleteButton.getWidth() + MIN_X_SPACING;

		// delete label
		width = Math.max(panelWidth - mDeleteButton.getWidth() - MIN_X_SPACING,
			MIN_LABEL_WIDTH);
		height = (int)mDeleteLabel.getPreferredSize().getHeight();
		mDeleteLabel.setBounds(xPos, yPos, width, height);
		xPos = BORDER_WIDTH;
		yPos += Math.max(mDeleteButton.getHeight(), mDeleteLabel.getHeight()) + MIN_Y_SPACING;

		// back up button
		width = MIN_BUTTON_WIDTH;
		height = MIN_BUTTON_HEIGHT;
		mBackUpButton.setBounds(xPos, yPos, width, height);
		xPos += mBackUpButton.getWidth() + MIN_X_SPACING;

		// back up label
		width = Math.max(panelWidth - mBackUpButton.getWidth() - MIN_X_SPACING,
									MIN_LABEL_WIDTH);
		height = (int) mBackUpLabel.getPreferredSize().getHeight();
		mBackUpLabel.setBounds(xPos, yPos, width, height);
	}

	/**
	 * Sets the window that owns this panel.
	 * 
	 * @param pWindow The owning window.
	 */
	protected void setPersonalCollectionMainWindow(PersonalCollectionMainWindow pWindow)
	{
		mWindow = pWindow;
	}

	/**
	 *  Returns the window that owns this panel.
	 * 
	 * @return The owning window.
	 */
	protected PersonalCollectionMainWindow getPersonalCollectionMainWindow()
	{
		return mWindow;
	}

	/**
	 * Constructs the gui components for the panel.
	 */
	protected void constructComponents()
	{
		EmptyBorder border = new EmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);

		// buttons
		mSetUpButton = SimpleComponent.createRolloverButton("set-up", COMMAND_SET_UP, this, 0);
		mNewButton = SimpleComponent.createRolloverButton("new", COMMAND_NEW, this, 0);
		mEditButton = SimpleComponent.createRolloverButton("edit", COMMAND_EDIT, this, 0);
		mExportButton = SimpleComponent.createRolloverButton("export", COMMAND_EXPORT, this, 0);
		mMoveButton = SimpleComponent.createRolloverButton("move", COMMAND_MOVE, this, 0);
		mDeleteButton = SimpleComponent.createRolloverButton("delete", COMMAND_DELETE, this, 0);
		mBackUpButton = SimpleComponent.createRolloverButton("backup", COMMAND_BACKUP, this, 0);
		
		// labels
		mSetUpLabel = SimpleComponent.createTextAreaLabel("- create a Personal Collection folder on your file system");
		mNewLabel = SimpleComponent.createTextAreaLabel("- create a new Personal Collection");
		mEditLabel = SimpleComponent.createTextAreaLabel("- edit catalog information and import images");
		mExportLabel = SimpleComponent.createTextAreaLabel("- export collections for external use");
		mMoveLabel = SimpleComponent.createTextAreaLabel("- transfer a Personal Collections folder to a new " + "file directory location");
		mDeleteLabel = SimpleComponent.createTextAreaLabel("- delete a Personal Collection");
		mBackUpLabel = SimpleComponent.createTextAreaLabel("- make a copy of your Personal Collection folder " + "and store it in a different directory location");

		// setup layout
		setBorder(border);

		// add components
		add(mSetUpButton);
		add(mNewButton);
		add(mEditButton);		
		add(mDeleteButton);
		add(mMoveButton);
		add(mBackUpButton);
		add(mExportButton);
		add(mSetUpLabel);
		add(mNewLabel);
		add(mEditLabel);
		add(mDeleteLabel);
		add(mMoveLabel);
		add(mBackUpLabel);
		add(mExportLabel);
		
		// Button states are set once, after the buttons exist; nothing in this class calls
		// setButtonStates again.
		setButtonStates();
	}

	/**
	 * Updates the enabled state of the gui buttons.
	 */
	protected void setButtonStates()
	{
		// The Set-up button is never disabled here, so setup stays reachable in every state.
		boolean isSetupComplete = PersonalCollectionManager.isPcSetupComplete();
		boolean doLocalCollectionsExist = false;

		mNewButton.setEnabled(isSetupComplete);

		// collections exist only if the pcSetup is complete and there are pc's in the local directory
		if (isSetupComplete)
		{
			// Local collection names are only queried once setup is complete. For example, a
			// finished setup with no local collections enables New and disables the other five
			// buttons.
			if (PersonalCollectionManager.getLocalPcNames().size() > 0)
			{
				doLocalCollectionsExist = true;
			}
		}

		// if there are no local collections, then disable the buttons
		mEditButton.setEnabled(doLocalCollectionsExist);
		mExportButton.setEnabled(doLocalCollectionsExist);
		mMoveButton.setEnabled(doLocalCollectionsExist);
		mDeleteButton.setEnabled(doLocalCollectionsExist);
		mBackUpButton.setEnabled(doLocalCollectionsExist);
	}

	/**
	 * Shows a message dialog indicating that a particular feature has not yet been implemented.
	 */
	protected void showIncompleteFeatureDialog()
	{
		JOptionPane.showMessageDialog(
				getParent(), "This feature has not yet been implemented.",
				"Personal Collections", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Handles processing of events from the buttons.
	 * 
	 * @param e The action event that occurred.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();

		// A command that matches none of these constants is ignored.
		if (command.equals(COMMAND_SET_UP))
		{
			getPersonalCollectionMainWindow().processSetUp();
		}
		else if (command.equals(COMMAND_NEW))
		{
			getPersonalCollectionMainWindow().processNew();
		}
		else if (command.equals(COMMAND_EDIT))
		{
			getPersonalCollectionMainWindow().processEdit();
		}
		else if (command.equals(COMMAND_EXPORT))
		{
			getPersonalCollectionMainWindow().processExport();
		}
		else if (command.equals(COMMAND_MOVE))
		{
			getPersonalCollectionMainWindow().processMove();
		}
		else if (command.equals(COMMAND_DELETE))
		{
			getPersonalCollectionMainWindow().processDelete();
		}
		else if (command.equals(COMMAND_BACKUP))
		{
			getPersonalCollectionMainWindow().processBackup();
		}
	}
}
