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

/**
 * Implements the main view panel for the MediaGeneration, responsible for
 * displaying lists of images to process, and images that have been created.
 */
public class MediaImportViewMainPanel extends JPanel implements ActionListener {

    /************************************ DEBUG METHODS *************************************/

    /** Print debug output for this class. */
    public static void debugOut(String msg) {debugOut(msg, Debug.MEDIUM);}
    /** Print debug output for this class if appropriate. */
    public static void debugOut(String msg, int errLevel) {Debug.debugOut("MediaImportViewMainPanel: " + msg, errLevel);}

    /************************************* CLASS CONSTANTS *************************************/

    /** Command sent when browse button is pressed. */
    protected static final String COMMAND_BROWSE_SOURCE = "command-browse-source";

    /** The amount of spacing between the source elements (e.g., from the label to the field ...).
      * Vertical darn. */
    protected static int SOURCE_V_SPACING = 5;

    /** The amount of spacing between the source elements (e.g., from the label to the field ...).
      * Horizontal darn. */
    protected static int SOURCE_H_SPACING = 3;

    /** The height of the panel that contains the progressbar and progress display label. */
    protected static int PROGRESS_PANEL_HEIGHT = 20;

    /** The height of the progressbar in the bottom corner. */
    protected static int PROGRESSBAR_HEIGHT = 5;

    /** The text to display in the left label above the source field. */
    protected static final String SOURCE_MEDIA_FILES_TEXT = "Source Media Files:";

    /** The text to display in the right label above the processing field. */
    protected static final String PROCESS_MEDIA_FILES_TEXT = "Media Files To Process:";

    /** The text to display on the browse button. */
    protected static final String BROWSE_BUTTON_TEXT = "Browse";

    /** The text to display when processing is occuring. */
    protected static final String PROCESSING_TEXT = "Processing...";

    /** The text to display when processing has completed. */
    protected static final String PROCESSING_COMPLETE_TEXT = "Media Import Complete.";

    /** The text to display when processing has been cancelled. */
    protected static final String PROCESSING_CANCELLED_TEXT = "Media Import Cancelled.";

    /************************************* MEMBER DATA *************************************/

    /** The inset used around each view */
    protected Insets insets = new Insets(5, 10, 5, 10);

    /** A label telling the users to choose a source directory of media files to process. */
    protected JLabel sourceMediaLabel;

    /** A label telling the users to choose the list of media files to process. */
    protected JLabel processMediaLabel;

    /** A field that displays the current source directory of media files to process. */
    protected JTextField sourceMediaField;

    /** A button used to choose the source directory of media files to process. */
    protected JButton browseSourceButton;

    /** A panel that enables the user to select files from a source directory, and then
      * move them into the process list. */
    protected ListItemSelector fileSelectorPanel;

    /** A label indicating the progress of the processing task. */
    protected JLabel progressLabel;

    /** A progressBar used to show the progress of the processing job. */
    protected MediaWorkspaceProgressBar progressBar;

    /** A reference to the MediaProcessingControlListener that is the current parent
      * of this object. */
    protected MediaProcessingControlListener mpControlListener;



    //--------------------------------------------------------------------------------------------------------------------------------


    /**
     * Initialize the mainView, assign it a parent and create all subcomponents.
     */
    public MediaImportViewMainPanel(MediaProcessingControlListener parent) {
        // Null layout: every child is positioned by doLayout.
        super(null);

        // Initialize member data
        mpControlListener = parent;

        // Create and style the two labels ...
        sourceMediaLabel = new JLabel(SOURCE_MEDIA_FILES_TEXT);
        processMediaLabel = new JLabel(PROCESS_MEDIA_FILES_TEXT);

        sourceMediaLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
        processMediaLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

        // Create the field and button ...
        sourceMediaField = new JTextField();
        browseSourceButton = SimpleComponent.createRolloverButton(BROWSE_BUTTON_TEXT,
                                                                  COMMAND_BROWSE_SOURCE,
                                                                  this, 0);

        // Create the ListItemSelector
        fileSelectorPanel = new ListItemSelector();

        progressLabel = new JLabel("");
        progressLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

        // Create the actual progress bar
        progressBar = new MediaWorkspaceProgressBar();

        // Add all components
        add(sourceMediaLabel);
        add(processMediaLabel);
        add(sourceMediaField);
        add(browseSourceButton);
        add(fileSelectorPanel);
        add(progressLabel);
        add(progressBar);

        // Show the 'add all/remove all' buttons for the list items.
        fileSelectorPanel.setMoveAllButtonsVisible(true);

        // implements dnd
        new DropTarget(this, mpControlListener);
    }




    /**
     * Implemented to layout Components.
     */
    public void doLayout() {

        int x = insets.left;
        int y = insets.top;
        int w = getWidth()  - insets.left - insets.right;
        int h = getHeight() - insets.top  - insets.bottom;
        int middleW = new Double(w / 2).intValue();

        // First, position the labels
        // Set the top left label
        sourceMediaLabel.setBounds(x, y, sourceMediaLabel.getPreferredSize().width,
                                   sourceMediaLabel.getPreferredSize().height);

        // Set the top right label
        processMediaLabel.setBounds(middleW +
                                    new Double(ListItemSelector.MIDDLE_SPACING / 2).intValue(),
                                    y, processMediaLabel.getPreferredSize().width,
                                    processMediaLabel.getPreferredSize().height);

        // Next, position the field and button
        int nextYLoc = y + sourceMediaLabel.getPreferredSize().height + SOURCE_V_SPACING;
        // The field and button together fill the left half minus the selector's middle gap. For
        // example, w = 600, MIDDLE_SPACING = 20, and a button 80 px wide give (580/2) - 80 - 3 =
        // 207.
        int fieldWidth = new Double((w - ListItemSelector.MIDDLE_SPACING) / 2 -
                         browseSourceButton.getPreferredSize().width - SOURCE_H_SPACING).intValue();

        sourceMediaField.setBounds(x, nextYLoc, fieldWidth, browseSourceButton.getPreferredSize().height);
        browseSourceButton.setBounds(x + fieldWidth + SOURCE_H_SPACING, nextYLoc,
                                     browseSourceButton.getPreferredSize().width,
                                     browseSourceButton.getPreferredSize().height);


        // Lastly, position the ListItemSelector list....
        int selectorTop = nextYLoc + browseSourceButton.getPreferredSize().height + SOURCE_V_SPACING;
        // The selector takes whatever height remains after the label, two vertical gaps and the
        // progress bar. On a short panel this can be zero or negative.
        int selectorHeight = h - selectorTop - progressLabel.getPreferredSize().height - (2 * SOURCE_V_SPACING) - PROGRESSBAR_HEIGHT;

        fileSelectorPanel.setBounds(x, selectorTop, w, selectorHeight);

        // Position the progress label & bar
        nextYLoc = selectorTop + selectorHeight + SOURCE_V_SPACING;
        progressLabel.setBounds(x, nextYLoc, progressLabel.getPreferredSize().width, progressLabel.getPreferredSize().height);
        nextYLoc = nextYLoc + progressLabel.getPreferredSize().height + SOURCE_V_SPACING;
        progressBar.setBounds(x, nextYLoc, w, PROGRESSBAR_HEIGHT);
    }



    /**
     * Load all files under the directory location into the left hand list of
     * files to process in the fileSelectorPanel.
     */
    protected void loadSourceDirectory(File theDir) {
        // Clear the list of files
        if(theDir != null && theDir.isDirectory()) {
            // listFiles can return null for an unreadable directory. The previously chosen items
            // are cleared whenever a new directory is loaded.
            File[] allFiles = theDir.listFiles();
            fileSelectorPanel.setFromItems(allFiles);
            fileSelectorPanel.setToItems(new Object[0]);
        } else if(theDir != null) {
            // If they selected a file, add the file location to the list....
            loadSourceFile(theDir);
        }
    }

    /**
     * Load a specific file into the source media list.
     */
    protected void loadSourceFile(File theFile) {
        if(theFile == null) {
            return;
        }
        fileSelectorPanel.addFrom(theFile);
    }

    /** Get the list of all files that the users have selected from the source list
      * to be processed. */
    public Object[] getMediaFilesToProcess() {
        Object[] files = null;
        if(fileSelectorPanel != null) {
            // Returns the items on the "to" side of the selector, which are the ones passed to
            // processing.
            files = fileSelectorPanel.getChosenItems();
        }
        return files;
    }

    /**
     * Clear all the parameters of this class back to pre-start state.
     */
    public void clearAll() {
        if(sourceMediaField != null) {
            sourceMediaField.setText("");
        }
        if(fileSelectorPanel != null) {
            fileSelectorPanel.setFromItems(new Object[0]);
            fileSelectorPanel.setToItems(new Object[0]);
        }
    }

    /**
     * Display a simple message indicating that TN generation is proceeding.
     */
    public void displayImportingMessage() {
        if(progressLabel != null) {
            progressLabel.setText(PROCESSING_TEXT);
            // Forces a repaint right away so the message appears even while other work is busy.
            Repainter.repaintImmediately();
        }
    }

    /**
     * Display a simple message indicating that TN generation has finished.
     */
    public void displayDoneImportingMessage() {
        if(progressLabel != null) {
            progressLabel.setText(PROCESSING_COMPLETE_TEXT);
            Repainter.repaintImmediately();
        }

        if(progressBar != null) {
            progressBar.setProgressVisible(false);
        }
    }

    /**
     * Display a simple message indicating that TN generation has been cancelled.
     */
    public void displayImportingCancelledMessage() {
        if(progressLabel != null) {
            progressLabel.setText(PROCESSING_CANCELLED_TEXT);
            Repainter.repaintImmediately();
        }

        if(progressBar != null) {
            progressBar.setProgressVisible(false);
        }
    }

    /** Set all buttons and components in this UI enabled/disabled. */
    public void setAllButtonsEnabled(boolean isEnabled) {
        if(browseSourceButton != null) {
            browseSourceButton.setEnabled(isEnabled);
        }

        if(fileSelectorPanel != null) {
            fileSelectorPanel.setEnabled(isEnabled);
        }
    }


    /** Process all button events. */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        debugOut("Received action: " + cmd);

        // the browse buttons
        if(cmd.equals(COMMAND_BROWSE_SOURCE)) {
            JFileChooser fc;
            // The chooser opens at the typed path if there is one, otherwise at the last directory
            // shared across all instances.
            fc = new JFileChooser((sourceMediaField.getText().length() > 0 ? sourceMediaField.getText() : MediaImportView.FC_DIRECTORY_PATH));
            fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            if(fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                // Save the new location for the next time through FileChooser
                MediaImportView.FC_DIRECTORY_PATH = fc.getCurrentDirectory().getAbsolutePath();

                // Call into whatever behaviour is necessary to change the directory location
                File newDir = fc.getSelectedFile();
                if(newDir != null) {
                    sourceMediaField.setText(newDir.getAbsolutePath());
                    loadSourceDirectory(newDir);
                }
            }
        }
    }



    /**
     * Accessor method.
     */
    public ListItemSelector getFileSelectorPanel() {
        return fileSelectorPanel;
    }

    /**
     * Convenience method to get the progressBar for this instance.
     */
    public MediaWorkspaceProgressBar getProgressBar() {
        return progressBar;
    }

}
