/*
 * Adds backup and restore of personal collections to the inherited collection-selection panel.
 * doAction copies the selected collection's directory into <chosen
 * folder>/personalcollection-backup/<encoded name>, then registers a PCBackup record with
 * PersonalCollectionManager and saves the Insight settings. restoreCollection takes the PCBackup
 * picked in the restore list, cleans the collection's directory and copies the backup into it. The
 * pcBackups vector, read from PersonalCollectionManager, feeds both the restore list and
 * createTable. doLayout places every widget by hand and also sets which buttons are enabled, so it
 * is called again after each status change.
 */
package com.talrabex.insight.client.personalcollections;

import com.talrabex.insight.client.DisplayTableModel;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.personalcollections.PersonalCollection;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  Panel for backing up personal collections and restoring them from backups.
 */
public class BackupCollectionPanel extends AbstractPCSelectionPanel
		implements ListSelectionListener, ActionListener {
    /**
     * Action command given to restoreButton; actionPerformed compares incoming commands against
     * this string to start a restore.
     */
    public static String COMMAND_RESTORE = "restore";
    /**
     * Folder level placed between the user-chosen directory and the per-collection backup folder.
     */
    public static String BACKUP_DIR_NAME = "personalcollection-backup";

	/**
	 *  Writes a debug message at the default level.
	 *
	 *@param  message  The message to write
	 */
	public static void debugOut(String message) {
		// Level 2 is the default for messages logged without an explicit level.
		debugOut(message, 2);
	}


	/**
	 *  Writes a debug message at the given level.
	 *
	 *@param  message  The message to write
	 *@param  level    The debug level
	 */
	public static void debugOut(String message, int level) {
		// Every message gets a fixed prefix before it is passed to Debug at the given level.
		Debug.debugOut("ExportCollectionPanel: " + message, level);
	}

    /**
     * Full path of the most recent backup destination, written by doAction; it stays empty until
     * the first backup runs.
     */
    protected String backupDirName = "";
    /**
     * Login name read once at construction and stored in each PCBackup record this panel creates.
     */
    protected String userName = PersonalCollectionManager.getInsightUser().getLoginName();
    protected JButton restoreButton;
    protected JScrollPane restoreScroller;
    protected JLabel restoreLabel;
    protected JList restoreList;
    /**
     * Backup records from the manager, each cast to PCBackup in createTable; may be null here,
     * which the constructor replaces with an empty vector.
     */
    protected Vector pcBackups = PersonalCollectionManager.getPcBackups();

	/**
	 *  Constructor for the BackupCollectionPanel object
	 *
	 */
	public BackupCollectionPanel(PersonalCollectionMainWindow parentWindow) {
		// The superclass constructor runs before this class's field initializers, so pcBackups and
		// userName are still unset while it executes.
		super(parentWindow, 
                  InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_BACKUP_LABEL", null, null,
                  "Collections available for backup:"), 
				  InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_BACKUP_BUTTON", null, null,
                  "backup"));
		// Guarantees a non-null vector, so the size() calls in createTable and
		// constructMoreComponents cannot throw.
		if(pcBackups == null)
			pcBackups =  new Vector(0);
		// Must run before any layout pass, because doLayout dereferences restoreLabel,
		// restoreScroller, restoreList and restoreButton without null checks.
		constructMoreComponents();
		refreshTableScrollPane();

	}

	/**
	 * Builds the restore section: a label, a single-selection list of backups inside a scroll
	 * pane, and a restore button that reports to this panel.
	 */
	protected void constructMoreComponents() {
            Border labelBorder = SimpleComponent.createUnderlineBorder();

            restoreButton = SimpleComponent.createRolloverButton(
                                                InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_RESTORE_COLLECTION_BUTTON", null, null,
                                                                                                             "restore"),
                                                COMMAND_RESTORE, this,  SwingConstants.CENTER);

            restoreLabel = SimpleComponent.createLabel(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_RESTORE_COLLECTION_LABEL", null, null, "Collections available for restore:"), SwingConstants.RIGHT);
            restoreLabel.setBorder(labelBorder);

            restoreScroller = new JScrollPane();
            // JList(Vector) shows the vector's elements in order; with no backups an empty list is
            // created instead.
            if(pcBackups != null && pcBackups.size() > 0)
                restoreList = new JList(pcBackups); 
            else
                restoreList = new JList();
            // Selection changes reach valueChanged, which enables or disables the restore button.
            restoreList.addListSelectionListener(this);
            restoreList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            restoreScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            restoreScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            restoreScroller.setViewportView(this.restoreList);

            // Positions come only from the setBounds calls in doLayout.
            add(restoreScroller);
        add(restoreButton);
            add(restoreLabel);
	}

    /**
     * Builds a three-column row per backup in pcBackups order; column 0 holds the PCBackup object
     * itself, so the cell shows its toString. With two backups the data array is 2 by 3.
     */
    public JTable createTable(){
        String columnNames[] = { "Collection Name", "Location", "Backup Date" };
        Object data[][] = new Object[pcBackups.size()][columnNames.length];
        for (int i = 0; i < pcBackups.size(); i++){
            PCBackup  pcbackup = (PCBackup)pcBackups.get(i);
            data[i][0] = pcbackup;
            data[i][1] = pcbackup.getBackupPath();
            data[i][2] = pcbackup.getDate();
        }
       
        DisplayTableModel tableModel = new DisplayTableModel();
        tableModel.setDataVector(data, columnNames);

        JTable table = new JTable(tableModel);
        table.setForeground(Color.black);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ListSelectionModel rowSM = table.getSelectionModel();
        // Row selection in this table is routed to the same valueChanged handler as the lists.
        rowSM.addListSelectionListener(this);
        return table;
    }

    public void refreshTable() {
    }

	/**
	 *  Backs up the selected collection into a directory chosen by the user.
	 *
	 *@return    true if the backup succeeded
	 */
	protected boolean doAction() {
		// Stays false on every early return, cancellation and failure path; becomes true only
		// after a successful copy is recorded.
		boolean returnValue = false;
        debugOut("selected for export:" +  collectionList.getSelectedValue());

		// Nothing selected yields null here; the lookup below then runs inside the try, so any
		// exception it raises ends in the catch block.
		String selectedPcName = (String) collectionList.getSelectedValue();

		//localization
		String failed =  InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_BACKUP_FAILED", null, null, "Backup failed.");
          
		String succeeded =  InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_BACKUP_SUCCEEDED", null, null, "Backup succeeded.");
          
		String exportProgress = InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_BACKUP_PROGRESS", null, null,
                "Back up in progress...");
		try {
			// Get the selected personal collection.
			PersonalCollection selectedPc =  PersonalCollectionManager.getInstance(selectedPcName).getPersonalCollection();
			selectedPc.getTci();

            // A null result is handled like a missing directory in the check that follows.
            File dirFile = getDirPath(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_RESTORE_COLLECTION_DIRECTORY", null, null,
                                                                                                   "Please choose the directory you want to backup to"));
			// A missing or unselected directory leads to an offer to create it; declining ends the
			// backup.
			if (dirFile == null || !dirFile.exists()) {
				debugOut("file path not valid");

				// if the directory does not exist show a warning
				int returnVal = JOptionPane.showConfirmDialog(getParent(),
						InsightResourceBundleManager.getInstance().getResourceString("T_PC_SETUP_DIRECTORY_NOT_EXIST", null, null, "The directory entered does not exist.  " + "Would you like to create it?"), "Export", JOptionPane.YES_NO_OPTION);

				// if yes create it
				if (returnVal == JOptionPane.YES_OPTION) {
					// Answering Yes with no directory chosen aborts without changing the status
					// label.
					if (dirFile == null) {
						return false;
					}
					// File.mkdir creates only the final path element, so the parent of the chosen
					// directory must already exist.
					dirFile = dirFile.getAbsoluteFile();
					//create a new directory
					if (dirFile.mkdir() == false) {
						JOptionPane.showMessageDialog(getParent(), 
												  InsightResourceBundleManager.getInstance().getResourceString("T_PC_SETUP_DIRECTORY_NOT_CREATED", null, null,
																											   "The directory could not be created"), "Export",
						JOptionPane.ERROR_MESSAGE);
						statusLabel.setText(failed);
						doLayout();
						return false;
					}

				}
				//otherwise abort
				else {
					// Declining creation returns false and leaves the status label as it was.
					return false;
				}
			}

			// show the progress message
			statusLabel.setText(exportProgress);
			doLayout();
			repaint();
			// Forces the progress text to paint before the copy below, which runs on this same
			// thread.
			Repainter.repaintImmediately();
			
            // Encoding turns the collection name into a single path segment, for example "My PC"
            // becomes "My+PC" and "a/b" becomes "a%2Fb".
            String backupDirNameX = URLEncoder.encode(selectedPcName);
            // With the chosen folder C:\bak and the name "My PC" this gives
            // C:\bak\personalcollection-backup\My+PC on Windows.
            backupDirName = dirFile.getAbsolutePath() + File.separator +  BACKUP_DIR_NAME + File.separator + backupDirNameX ;
            File backupDirFile = new File(backupDirName);
            // File.mkdir creates only the final element, so this call creates the folder only when
            // the personalcollection-backup level already exists; its result is not checked.
            if(! backupDirFile.exists())
                backupDirFile.mkdir();

            // Source is the collection's own storage directory, looked up from its TCI.
            String sourceDirName = PersonalCollectionManager.getPersonalCollectionDirectoryPath(selectedPc.getTci());
            debugOut("sourcePath path = " + sourceDirName + " dest path " + backupDirName);
            boolean  backupSuccess = InsightUtilities.copyDirectory(sourceDirName, backupDirName);

			// Only a successful copy adds a record. It holds the backup path, source path, name, a
			// locale-formatted timestamp and the user. Insight settings are saved afterwards, and
			// the restore list is reloaded.
			if (backupSuccess) {
                // record the new backup
                PersonalCollectionManager.addPcBackup(
                       new PCBackup(backupDirName, sourceDirName, selectedPcName, Calendar.getInstance().getTime().toLocaleString(), userName));
                Insight.saveInsightSettings();

                // refresh backup list
                refreshRestoreList();
                statusLabel.setText(succeeded);
		    	doLayout();
                returnValue = true;
		    }
    		else {
	    		// On a failed copy no backup record is added and the restore list keeps its old
	    		// contents.
	    		statusLabel.setText(failed);
		    	doLayout();
                returnValue = false;
		    }
		}
		catch (Exception e) {
			// Any exception from lookup, directory choice, folder creation or copying is logged
			// with its stack trace and reported as a failed backup.
			debugOut("Exception in doAction " + InsightUtilities.getStackTrace(e));
			statusLabel.setText(failed);
			doLayout();
            returnValue = false;
		}
        return returnValue;
	}

    /**
     * Returns false when no backup is selected, the backup folder is gone, the user declines, or
     * the copy fails or throws; true only after a complete copy.
     */
    public boolean restoreCollection(){
        boolean result = false;
        if (restoreList.getSelectedValue() != null){
            // get backup object
            PCBackup selectedPcBackup = (PCBackup)restoreList.getSelectedValue();

            String failedMsg = InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_RESTORE_COLLECTION_FAIL", null, null, "Restore failed.");
            String succeeded = InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_RESTORE_COLLECTION_SUCCEEDED", null, null, "Restore succeeded.");
            String restoreProgress = InsightResourceBundleManager.getInstance().
                                         getResourceString("T_OBJECT_EDITOR_RESTORE_COLLECTION_PROGRESS", null, null,
                                                           "Restore in progress...");

            // checking the backup and source directories
            String backupDir = selectedPcBackup.getBackupPath();
            // The target directory is found from the collection name, not from the source path
            // stored in the backup record.
            String backupName = selectedPcBackup.getCollectionName();
            String sourceDir = PersonalCollectionManager.getPersonalCollectionDirectoryPath(backupName);

            debugOut("backupDir " + backupDir);
            debugOut("sourceDir " + sourceDir);
            debugOut("backupName " + backupName);

            File backupDirFile = new File(backupDir);
            // A backup folder removed since it was recorded stops the restore before any existing
            // files are touched.
            if (!backupDirFile.exists()) {
                 // Backup directory does not exist, show a warning
                 JOptionPane.showMessageDialog(getParent(), 
                      InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_RESTORE_COLLECTION_NOT_EXIST", null, null,
                                                                                       "This backup directory no longer exists"), 
                      InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_RESTORE_COLLECTION_DIALOG_TITLE", null, null,
                                                                                       "Restore"),
                                               JOptionPane.WARNING_MESSAGE );
	            statusLabel.setText(failedMsg);
		    	doLayout();
                repaint();
                return result;
            }

            // show a warning
            int returnVal = JOptionPane.showConfirmDialog(getParent(),
                            InsightResourceBundleManager.getInstance().
                                   getResourceString("T_OBJECT_EDITOR_RESTORE_COLLECTION_WARNING", null, null,
                                     "Warning: You are are about to restore this collection and overwrite the existing one.\nDo you want to continue?"), 
                                                   "Restore", JOptionPane.YES_NO_OPTION);

            // Any answer other than Yes falls through and returns false with the status label
            // unchanged.
            if (returnVal == JOptionPane.YES_OPTION) {
                debugOut("begin restore");
                // outputs messages to the user
                statusLabel.setText(restoreProgress);
                doLayout();
                repaint();
                Repainter.repaintImmediately();

                // delete the existing directory of the collection
                debugOut("Deleting existing collection files");
                // The cleanDirectory call sits outside the try block, so an exception from it
                // propagates to the caller instead of setting the failure status.
                InsightUtilities.cleanDirectory(sourceDir, false, true, false);

                debugOut("Copying backup files from " + backupDir + " to " + sourceDir);
                try {
                    // Copies from the backup into the now-cleaned collection directory.
                    boolean restoreSuccess = InsightUtilities.copyDirectory(backupDir, sourceDir);

                    if (!restoreSuccess) {
                        statusLabel.setText(failedMsg);
                        doLayout();
                        repaint();
                        return result;
                    }
                }
                catch (Exception e) {
                debugOut("Exception in restore " + InsightUtilities.getStackTrace(e));
                    statusLabel.setText(failedMsg);
                    doLayout();
                    repaint();
                    return result;
                }

                statusLabel.setText(succeeded);
                doLayout();
                repaint();
                result = true;
                refreshTableScrollPane();
                return result;

            }
        }
        return result;
    }

    /**
     * Lays out top to bottom: title, collection scroller, restore label, restore scroller, then a
     * bottom row with the status label at the left and three 60-pixel buttons at the right.
     */
    public void doLayout() {
        Insets insets = getInsets();
        int distBetweenControls = 15;
        int x = insets.left;
        int y = insets.top;
        int widthAvail = this.getWidth() - insets.left - insets.right;
        int heightAvail = this.getHeight() - insets.top - insets.bottom;
        int maxWidth = widthAvail;
        int maxHeight = heightAvail;

        int w = titleLabel.getPreferredSize().width;
        int h = (int) titleLabel.getPreferredSize().getHeight();
        titleLabel.setBounds(x, y, w, h);
        y = y + h;

        // When the scroller's preferred width is 300 or more, w is not reassigned and still holds
        // the title label's width.
        if (scroller.getPreferredSize().width < 300) {
            w = 300;
        }

        // Height is at least 100 pixels; a taller preferred height is used as is.
        if (scroller.getPreferredSize().height < 100) {
            h = 100;
        }
        else {
            h = scroller.getPreferredSize().height;
        }
        // Leaves a 20-pixel gap below the title.
        scroller.setBounds(x, y + 20, w, h );
        scroller.doLayout();

        int restoreLabeYPos = y + h + 30;
        restoreLabel.setBounds(x, restoreLabeYPos, restoreLabel.getPreferredSize().width, restoreLabel.getPreferredSize().height);
        // getHeight here returns the height just set by setBounds, placing the list 20 pixels
        // below the label.
        int restoreListYPos = restoreLabeYPos + restoreLabel.getHeight() + 20;
        

        // Width is at least 300 but never more than the space available; for example, 500
        // available and 200 preferred gives 300.
        int restoreListWidth = Math.min(maxWidth, Math.max(300,  restoreScroller.getPreferredSize().width));
        // Uses the collection scroller's preferred height, at least 100, capped by the room left
        // below. For example, 400 available with the list starting at 250 caps it at 150, and a
        // preferred 80 gives 100.
        int restoreListHeight = Math.min(maxHeight - restoreListYPos, Math.max(100, scroller.getPreferredSize().height));

        restoreScroller.setBounds(x,  restoreListYPos , restoreListWidth,  restoreListHeight);
        restoreScroller.doLayout();
        // Only differs from restoreListYPos plus restoreListHeight when that height came out
        // negative in a small panel.
        int restoreBtnYPos = Math.max(restoreListYPos + restoreListHeight,  restoreListYPos);

        // three buttons of width 60 are placed at the right edge
        int restoreX = Math.max(insets.left, maxWidth - 3 * 60 -  2* distBetweenControls);
        // The button row sits at the bottom edge, or 15 pixels below the restore list if that is
        // lower.
        int actionY = Math.max(getHeight() - insets.bottom - (int)actionButton.getPreferredSize().getHeight(), restoreBtnYPos + 15);

        int bwidth = 60;
        int bheight = (int) actionButton.getPreferredSize().getHeight();
        restoreButton.setBounds(restoreX, actionY, bwidth, bheight);
        // The restore, action and cancel buttons sit at restoreX, restoreX + 75 and restoreX +
        // 150.
        actionButton.setBounds(restoreX + distBetweenControls + bwidth, actionY , bwidth, bheight);
        cancelButton.setBounds(restoreX + 2 * bwidth + 2 *distBetweenControls, actionY, bwidth, bheight);

        // The action button is enabled only when collections exist and one of them is selected.
        if(collections != null && collections.size() > 0 && collectionList.getSelectedIndex() > -1)
            actionButton.setEnabled(true);
        else
            actionButton.setEnabled(false);

        // Unlike valueChanged, this check also requires a non-empty collections list before
        // enabling restore.
        if(collections != null && collections.size() > 0 && restoreList.getSelectedIndex() > -1)
            restoreButton.setEnabled(true);
        else
            restoreButton.setEnabled(false);

        // The width is measured from the current status text, then capped so the label ends before
        // the restore button.
        int statusLabelWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(statusLabel.getFont()), statusLabel.getText());
        statusLabelWidth = Math.min(restoreX - insets.left, statusLabelWidth);
        statusLabel.setBounds(insets.left, actionY, statusLabelWidth, statusLabel.getPreferredSize().height );
        statusLabel.doLayout();
        statusLabel.setSize(statusLabelWidth, statusLabel.getPreferredSize().height );

    }



    /**
     * Reloads the backup records from the manager and replaces the list's data with them, so a new
     * backup appears immediately.
     */
    protected void refreshRestoreList(){
        // refresh backup list
        this.pcBackups = PersonalCollectionManager.getPcBackups();
        restoreList.setListData(pcBackups);
        refreshScrollPane(this.restoreScroller);

    }

    public void refreshTableScrollPane(){
    }



    /**
     * The superclass handles the event first; the restore button then follows only whether a
     * backup is selected.
     */
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);

        if (restoreList.getSelectedIndex() > -1) {
            restoreButton.setEnabled(true);
        }
        else {
            restoreButton.setEnabled(false);
        }
    }

    /**
     * The superclass sees every command, including restore, before this class checks for
     * COMMAND_RESTORE.
     */
    public void actionPerformed(ActionEvent event) {
        super.actionPerformed(event);
 		String actionCommand = event.getActionCommand();
                
        debugOut("Received command: " + actionCommand);
        if (actionCommand.equals(COMMAND_RESTORE)) {
            restoreCollection();
        }
    }


}
