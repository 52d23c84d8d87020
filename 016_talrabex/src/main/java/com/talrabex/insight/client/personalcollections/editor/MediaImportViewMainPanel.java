/*
 * Builds and lays out the media import form: a source path field with a Browse button, a two-list
 * file selector, a status label and a progress bar, all placed by hand in doLayout. Choosing a
 * directory in the file chooser fills the selector's left list with that directory's entries and
 * empties the right list. Choosing a plain file appends it to the left list.
 * getMediaFilesToProcess returns the selector's chosen items. The display and enable methods let
 * the owning panel show import status and lock the controls during an import. Files dropped on the
 * panel go to the MediaProcessingControlListener passed in.
 */
package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.ListItemSelector;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspaceProgressBar;
import com.talrabex.insight.server.Debug;

import java.awt.Insets;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MediaImportViewMainPanel extends JPanel
									  implements ActionListener
{
	protected static final String COMMAND_BROWSE_SOURCE = "command-browse-source";

	protected static int SOURCE_V_SPACING = 5;
	protected static int SOURCE_H_SPACING = 3;

	protected static int PROGRESS_PANEL_HEIGHT = 20;
	protected static int PROGRESSBAR_HEIGHT = 5;

	protected static final String SOURCE_MEDIA_FILES_TEXT = "Source Media Files:";

	protected static final String PROCESS_MEDIA_FILES_TEXT = "Media Files To Process:";

	protected static final String BROWSE_BUTTON_TEXT = "Browse";

	protected static final String PROCESSING_TEXT = "Processing...";

	protected static final String PROCESSING_COMPLETE_TEXT = "Media Import Complete.";

	protected static final String PROCESSING_CANCELLED_TEXT = "Media Import Cancelled.";

	/**
	 * Listener given to the constructor; it becomes the drop target listener for this whole panel.
	 */
	protected MediaProcessingControlListener mpControlListener = null;

	public static void debugOut(String themsg){
		debugOut(themsg, 2);
	}

	public static void debugOut(String themsg, int priority){
		Debug.debugOut("MediaImportViewMainPanel: " + themsg, priority);
	}

	protected Insets insets = new Insets(5, 10, 5, 10);
	protected JLabel sourceMediaLabel;
	protected JLabel processMediaLabel;
	protected JTextField sourceMediaField;
	protected JButton browseSourceButton;
	protected ListItemSelector fileSelectorPanel;
	protected JLabel progressLabel;
	protected MediaWorkspaceProgressBar progressBar;

	public MediaImportViewMainPanel(MediaProcessingControlListener mpcl)
	{
		// No layout manager is used, so any child added here must also be given bounds in doLayout
		// or it stays at zero size.
		super(null);

		mpControlListener = mpcl;

		sourceMediaLabel = new JLabel(SOURCE_MEDIA_FILES_TEXT);
		processMediaLabel = new JLabel(PROCESS_MEDIA_FILES_TEXT);

		sourceMediaLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		processMediaLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

		sourceMediaField = new JTextField();
		browseSourceButton = SimpleComponent.createRolloverButton(
			BROWSE_BUTTON_TEXT, COMMAND_BROWSE_SOURCE, this, 0);

		fileSelectorPanel = new ListItemSelector();

		progressLabel = new JLabel("");
		progressLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		progressBar = new MediaWorkspaceProgressBar();

		add(sourceMediaLabel);
		add(processMediaLabel);
		add(sourceMediaField);
		add(browseSourceButton);
		add(fileSelectorPanel);
		add(progressLabel);
		add(progressBar);


		fileSelectorPanel.setMoveAllButtonsVisible(true);

		// Registers the listener for drag-and-drop on this panel, so dropped files are handled by
		// the listener rather than by this class.
		new DropTarget(this, mpControlListener);
	}

	/**
	 * Stacks four rows inside the 5/10 insets: the two labels, then the source field with Browse,
	 * then the selector filling the spare height, then the status label and the progress bar.
	 */
	public void doLayout()
	{
		int xPos = insets.left;
		int yPos = insets.top;

		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;

		// width / 2 is integer division done before the Double wrap, so an odd width rounds down,
		// for example 601 gives 300.
		int centerXPos = new Double(width / 2).intValue();

		// The "Media Files To Process" label lines up with the right-hand
		// list of fileSelectorPanel. That position is not known until that
		// component is laid out, so it is pre-calculated here.
		sourceMediaLabel.setBounds(xPos, yPos,
								   sourceMediaLabel.getPreferredSize().width,
								   sourceMediaLabel.getPreferredSize().height);

		// Starts the right label half a MIDDLE_SPACING past the centre, which lines it up with the
		// selector's right-hand list.
		xPos = centerXPos +
			   new Double(ListItemSelector.MIDDLE_SPACING / 2).intValue();
		processMediaLabel.setBounds(xPos, yPos,
									processMediaLabel.getPreferredSize().width,
									processMediaLabel.getPreferredSize().height);

		xPos = insets.left;
		yPos += sourceMediaLabel.getPreferredSize().height + SOURCE_V_SPACING;

		// The field takes the left half, minus the middle spacing, minus the button width and the
		// 3-pixel gap, so the field and Browse together end where the left list ends.
		int sourceFieldWidth = new Double(
			(width - ListItemSelector.MIDDLE_SPACING) / 2 -
										browseSourceButton.getPreferredSize().width -
										SOURCE_H_SPACING).intValue();

		sourceMediaField.setBounds(xPos, yPos,
								   sourceFieldWidth,
								   browseSourceButton.getPreferredSize().height);

		xPos += sourceFieldWidth + SOURCE_H_SPACING;
		browseSourceButton.setBounds(xPos, yPos,
									 browseSourceButton.getPreferredSize().width,
									 browseSourceButton.getPreferredSize().height);

		xPos = insets.left;
		yPos += browseSourceButton.getPreferredSize().height + SOURCE_V_SPACING;

		// The selector gets whatever height the other rows leave. For example, on a 400-high panel
		// with 16-high labels and a 24-high button, the height is 390 and yPos is 55, so this
		// gives 390 - 55 - 16 - 10 - 5 = 304. The status label then goes at 364 and the bar at
		// 385.
		int vSpaceRemaining = (height - yPos -
							   progressLabel.getPreferredSize().height -
							   2 * SOURCE_V_SPACING -
							   PROGRESSBAR_HEIGHT);
		fileSelectorPanel.setBounds(xPos, yPos, width, vSpaceRemaining);

		yPos += vSpaceRemaining + SOURCE_V_SPACING;
		progressLabel.setBounds(xPos, yPos,
								progressLabel.getPreferredSize().width,
								progressLabel.getPreferredSize().height);

		yPos += progressLabel.getPreferredSize().height + SOURCE_V_SPACING;
		progressBar.setBounds(xPos, yPos, width, PROGRESSBAR_HEIGHT);
	}

	/**
	 * A directory replaces the left list with its listing. Any other non-null file is handed to
	 * loadSourceFile. Null does nothing.
	 */
	protected void loadSourceDirectory(File sourceDirectory)
	{
		if (sourceDirectory != null && sourceDirectory.isDirectory())
		{
			File[] dirContents = sourceDirectory.listFiles();
			fileSelectorPanel.setFromItems(dirContents);
			// Empties the chosen list, so no entries from a previously loaded source remain
			// selected.
			fileSelectorPanel.setToItems(new Object[0]);
		}
		else if (sourceDirectory != null)
		{
			loadSourceFile(sourceDirectory);
		}
	}

	/**
	 * Appends to the existing left list rather than replacing it, so repeated picks of single
	 * files build up.
	 */
	protected void loadSourceFile(File sourceFile)
	{
		if (sourceFile != null)
		{
			fileSelectorPanel.addFrom(sourceFile);
		}
	}

	/**
	 * Returns null only when the selector does not exist. Otherwise it returns whatever the
	 * selector reports as chosen.
	 */
	public Object[] getMediaFilesToProcess()
	{
		Object[] filesToProcess = null;

		if (fileSelectorPanel != null)
		{
			filesToProcess = fileSelectorPanel.getChosenItems();
		}

		return filesToProcess;
	}

	/**
	 * Resets the path field and both lists. The status label and the progress bar are left as they
	 * are.
	 */
	public void clearAll()
	{
		if (sourceMediaField != null)
		{
			sourceMediaField.setText("");
		}

		if (fileSelectorPanel != null)
		{
			fileSelectorPanel.setFromItems(new Object[0]);
			fileSelectorPanel.setToItems(new Object[0]);
		}
	}

	public void displayImportingMessage()
	{
		if (progressLabel != null)
		{
			progressLabel.setText(PROCESSING_TEXT);
			// Asks Repainter to repaint at once after the text change.
			Repainter.repaintImmediately();
		}
	}

	public void displayDoneImportingMessage()
	{
		if (progressLabel != null)
		{
			progressLabel.setText(PROCESSING_COMPLETE_TEXT);
			Repainter.repaintImmediately();
		}

		if (progressBar != null)
		{
			// Hides the bar once the import has finished. The cancelled message below does the
			// same.
			progressBar.setProgressVisible(false);
		}
	}

	public void displayImportingCancelledMessage()
	{
		if (progressLabel != null)
		{
			progressLabel.setText(PROCESSING_CANCELLED_TEXT);
			Repainter.repaintImmediately();
		}

		if (progressBar != null)
		{
			progressBar.setProgressVisible(false);
		}
	}

	/**
	 * Only Browse and the selector are toggled. The source text field stays editable.
	 */
	public void setAllButtonsEnabled(boolean enabled)
	{
		if (browseSourceButton != null)
		{
			browseSourceButton.setEnabled(enabled);
		}

		if (fileSelectorPanel != null)
		{
			fileSelectorPanel.setEnabled(enabled);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		debugOut("Received action: " + command);

		if (command.equals(COMMAND_BROWSE_SOURCE))
		{
			// Opens the chooser at the typed path if there is one, otherwise at the directory
			// shared through MediaImportView.FC_DIRECTORY_PATH.
			JFileChooser fc = new JFileChooser(
		        ((sourceMediaField.getText().length() > 0)
					? sourceMediaField.getText()
					: MediaImportView.FC_DIRECTORY_PATH));
		    fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		    int returnVal = fc.showOpenDialog(this);

		    // Process the results.
		    if (returnVal == JFileChooser.APPROVE_OPTION) {
				// Saves the chooser's current directory to the shared static, so later choosers
				// with an empty field open there.
				MediaImportView.FC_DIRECTORY_PATH = fc.getCurrentDirectory().getAbsolutePath();
		        File file = fc.getSelectedFile();
				if (file != null)
				{
					sourceMediaField.setText(file.getAbsolutePath());
					// Shows the chosen path and then loads it as a directory or as a single file.
					loadSourceDirectory(file);
				}
		    }
		}
	}

	public ListItemSelector getFileSelectorPanel()
	{
		return fileSelectorPanel;
	}

	public MediaWorkspaceProgressBar getProgressBar()
	{
		return progressBar;
	}

}
