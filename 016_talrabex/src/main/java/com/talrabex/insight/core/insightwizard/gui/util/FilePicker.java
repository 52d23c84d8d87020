/*
 * Shows a Swing open or save dialog under the system look and feel and returns the chosen files,
 * or an empty array on cancel or error. Both overloads end in the full version, which saves the
 * current look and feel, sets up the chooser, shows it modally over the wizard's main window, then
 * restores the earlier look and feel. The last directory a file was picked from is kept in a
 * static field, so each later dialog opens there.
 */
package com.talrabex.insight.core.insightwizard.gui.util;

import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardIF;
import com.talrabex.insight.core.util.CoreConstants;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.Color;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * Create and display a File Open or Save Dialog for the user, using the
 * system look and feel while the dialog is shown.
 * File Dialog is a canned dialog brought up to retrieve one or more files from
 * the user.
 */
public class FilePicker implements CoreConsts {

    /**
     * Shared by every call; stays null until a first approved pick, and then holds the parent of
     * the first chosen file.
     */
    private static File lastDir = null;

    public static File[] createAndShowPicker(InsightWizardIF wizard,
                                             String dialogTitle,
                                             String buttonText,
                                             String[] filters,
                                             String description,
                                             boolean multiSelect,
                                             boolean saveAs)
    {
        // Delegates with a null default file name, so no file is preselected.
        return createAndShowPicker(wizard, dialogTitle, buttonText, filters, description, null, multiSelect, saveAs);
    }

    public static File[] createAndShowPicker(InsightWizardIF wizard,
                                             String dialogTitle,
                                             String buttonText,
                                             String[] filters,
                                             String description,
                                             String defaultFileName,
                                             boolean multiSelect,
                                             boolean saveAs)
    {
        try {
            // Kept so the system look and feel only applies while the dialog is up; it is put back
            // once the dialog returns.
            LookAndFeel previous = UIManager.getLookAndFeel();
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );

            // These table colours go into the global UIManager defaults and are not undone when
            // the look and feel is restored.
            if( CoreConstants.EXECUTING_ON_MAC_OS_X ) {
                UIManager.put("Table.background", Color.white );
                UIManager.put("Table.focusCellBackground", Color.darkGray );
                UIManager.put("Table.focusCellForeground", Color.white );
                UIManager.put("Table.foreground",Color.black );

            }

            JFileChooser fileChooser = new JFileChooser( new File(CoreUtilities.getUserHomeDirFilepath()) );

            if( fileChooser != null ) {
                fileChooser.setDialogTitle( dialogTitle);
                fileChooser.setDialogType(saveAs?JFileChooser.SAVE_DIALOG:JFileChooser.OPEN_DIALOG);
                // Overrides the home directory given to the constructor once lastDir has been set.
                fileChooser.setCurrentDirectory(lastDir);

                // A blank or whitespace-only name is ignored, just as null is.
                if( defaultFileName != null && !defaultFileName.trim().equals("") ) {
                    fileChooser.setSelectedFile( new File(defaultFileName) );
                }

                // Only open dialogs accept directories and honour multiSelect; save dialogs keep
                // the chooser's default single-selection mode.
                if (!saveAs) {
                    fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                    fileChooser.setMultiSelectionEnabled(multiSelect);
                }

                // Explicit filters win; a description alone gets a catch-all "*" pattern so that
                // the description is still shown.
                if( filters != null && filters.length > 0 ) { 
                    fileChooser.setFileFilter( createFileFilter(filters, description) );
                } else if( description != null && !description.equals("") ) {
                    fileChooser.setFileFilter( createFileFilter( new String[]{"*"}, description) );
                }

                // Get a results of the user's selections
                int n = 0;
                File[] chosenFiles = EMPTY_FILE_ARRAY;
                try {
                    n = saveAs?fileChooser.showSaveDialog(wizard.getMainWizardWindow()):fileChooser.showOpenDialog(wizard.getMainWizardWindow());
                } catch( Throwable t ) {
                    CoreUtilities.logException("Exception when opening file dialo", t );
                }

                if( n == JFileChooser.APPROVE_OPTION ) {
                    // In single mode the one selected file is wrapped, so callers always get an
                    // array.
                    if( multiSelect ) {
                        chosenFiles = fileChooser.getSelectedFiles();
                    } else {
                        chosenFiles = new File[]{ fileChooser.getSelectedFile() };
                    }

                    // Only the first file's parent is remembered, even when several files are
                    // chosen.
                    lastDir = chosenFiles[0].getParentFile();
                }

                UIManager.setLookAndFeel( previous );

                return chosenFiles;
            }
            UIManager.setLookAndFeel( previous );
        } catch( Throwable it ) {
            CoreUtilities.logException("filepicker", it );
        }
        return EMPTY_FILE_ARRAY;
    }

    /**
     * Builds an ExtensionFileFilter for the given patterns, using the one-argument constructor
     * when no description is given.
     */
    protected static FileFilter createFileFilter(String[] filters, String description)
    {
        ExtensionFileFilter filter = description == null
                ? new ExtensionFileFilter(filters)
                : new ExtensionFileFilter(filters, description);
        // With a caller-supplied description, the extension list is left out of the text shown to
        // the user.
        if (description != null) {
            filter.setExtensionListInDescription(false);
        }
        return filter;
    }
}
