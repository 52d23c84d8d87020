/*
 * Backs up a chosen personal collection into a directory the user picks, and restores a collection
 * from a recorded backup. The inherited collection list feeds doAction. doAction copies the
 * collection's directory to <chosen dir>/personalcollection-backup/<URL-encoded name>, records a
 * PCBackup with PersonalCollectionManager, saves settings and refreshes the restore list. The
 * restore list holds the manager's backup records and feeds restoreCollection through the restore
 * button; restoreCollection cleans the collection's directory and copies the backup over it. Both
 * flows write the status label and then call doLayout, which places every component at absolute
 * bounds and sizes the label to its new text.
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
import java.awt.FontMetrics;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BackupCollectionPanel extends AbstractPCSelectionPanel implements ListSelectionListener, ActionListener
{
    /**
     * The action command which invokes the PC restore process.
     */
    public static String COMMAND_RESTORE = "restore";

    /**
     * the name of the directory to which to backup the collection
     */
    public static String BACKUP_DIR_NAME = "personalcollection-backup";

    /**
     * Logs at Debug.MEDIUM; every message gets a fixed class prefix before it reaches Debug.
     */
    public static void debugOut(String s)
    {
        debugOut(s, Debug.MEDIUM);
    }

    public static void debugOut(String s, int debugLevel)
    {
        Debug.debugOut("ExportCollectionPanel: " + s, debugLevel);
    }
    /**
     * Empty until the first backup; each successful or attempted backup overwrites it with the
     * full destination path.
     */
    protected String backupDirName = "";	// The PC backup dir.
    /**
     * Read once when the panel is built and stored in every PCBackup this panel creates.
     */
    protected String userName = PersonalCollectionManager.getInsightUser().getLoginName();	// The current user's login name.

    /**
     * The button that starts the restore
     */
    protected JButton restoreButton;

    /**
     * The restore scroller
     */
    protected JScrollPane restoreScroller;

    /**
     * The restore label
     */
    protected JLabel restoreLabel;

    /**
     * The restore list
     */
    protected JList restoreList;

    /**
     * The Backed-up PCs.
     */
    protected Vector pcBackups = PersonalCollectionManager.getPcBackups();

    /**
     * Field initializers run after super(...) returns, so pcBackups and userName are set before
     * the null check below. Both labels fall back to English text when the resource key is
     * missing.
     */
    public BackupCollectionPanel(PersonalCollectionMainWindow parentWindow)
    {
	super(parentWindow, InsightResourceBundleManager.getInstance().getResourceString(
										 "T_OBJECT_EDITOR_BACKUP_LABEL", null, null, "Collections available for backup:"),
              InsightResourceBundleManager.getInstance().getResourceString(
									  "T_OBJECT_EDITOR_BACKUP_BUTTON", null, null, "backup"));
	// Replaces a null list from the manager with an empty Vector, so later size() calls on it do
	// not meet null.
	if (pcBackups == null)
	    pcBackups = new Vector(0);
	// Must follow super(...) so the restore widgets are added to an already built panel;
	// refreshTableScrollPane is overridden empty here, so that call does nothing.
	constructMoreComponents();
	refreshTableScrollPane();
    }

    /**
     *	Constructs the restore components of the dialog.
     *
     *  @see SimpleComponent
     */
    protected void constructMoreComponents()
    {
	Border restoreUnderline = SimpleComponent.createUnderlineBorder();

	String buttonText = InsightResourceBundleManager.getInstance().getResourceString(
										 "T_OBJECT_EDITOR_RESTORE_COLLECTION_BUTTON", null, null, "restore");
	restoreButton = SimpleComponent.createRolloverButton(buttonText, COMMAND_RESTORE, this, 0);
	restoreLabel = SimpleComponent.createLabel(InsightResourceBundleManager.getInstance().getResourceString(
												      "T_OBJECT_EDITOR_RESTORE_COLLECTION_LABEL", null, null, "Collections available for restore:"),
						   4);
	restoreLabel.setBorder(restoreUnderline);

	restoreScroller= new JScrollPane();
	// An empty or null backup list gets a JList with no items, so the restore button stays
	// disabled until a backup exists.
	if (pcBackups != null && pcBackups.size() > 0)
	    restoreList = new JList(pcBackups);
	else
	    restoreList = new JList();
	// Selection changes route to valueChanged, which enables or disables restoreButton.
	restoreList.addListSelectionListener(this);
	// Single selection makes getSelectedValue the one backup that restoreCollection acts on.
	restoreList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	restoreScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
	restoreScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	restoreScroller.setViewportView(restoreList);
	// Bounds for these components are set only in doLayout, not by their order of adding.
	add(restoreScroller);
	add(restoreButton);
	add(restoreLabel);
    }

    /**
     * create the table for the restore list.  Display the backup personal collection, path, and backup date
     */
    public JTable createTable()
    {

	// Column 0 holds the PCBackup object itself, not a string; columns 1 and 2 hold its backup
	// path and recorded date.
	Object[] columnNames = {"Collection Name","Location", "Backup Date"};
	// One row per backup; an empty list gives a table with headers and zero rows.
	Object[][] tableData = new Object[pcBackups.size()][columnNames.length];
	PCBackup pcBackup = null;
	for (int i = 0; i < pcBackups.size(); i++)
	{
	    pcBackup = (PCBackup)pcBackups.get(i);
	    tableData[i][0] = pcBackup;
	    tableData[i][1] = pcBackup.getBackupPath();
	    tableData[i][2] = pcBackup.getDate();
	}

	DisplayTableModel displayTableModel = new DisplayTableModel();
        displayTableModel.setDataVector(tableData, columnNames);
        JTable table = new JTable(displayTableModel);
        table.setForeground(Color.black);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Table selections go to the same valueChanged handler as both lists.
        table.getSelectionModel().addListSelectionListener(this);
	return table;
    }

    /**
     * Overrides this method so as to not do anything
     */
    public void refreshTable()
    {

    }

    /**
     * Backs up the selected collection and returns whether the backup succeeded
     */
    protected boolean doAction()
    {
	debugOut("selected for export:" +  collectionList.getSelectedValue());
	// Collection list entries are names, so the cast yields the selected collection's name. Any
	// exception from the lookup or copy lands in the catch below and reports failure.
	String collectionName = (String) collectionList.getSelectedValue();
	String backupFailedText = InsightResourceBundleManager.getInstance().getResourceString(
											      "T_OBJECT_EDITOR_BACKUP_FAILED", null, null, "Backup failed.");
	String backupSucceededText = InsightResourceBundleManager.getInstance().getResourceString(
												   "T_OBJECT_EDITOR_BACKUP_SUCCEEDED", null, null, "Backup succeeded.");
	String backupInProgress = InsightResourceBundleManager.getInstance().getResourceString(
											       "T_OBJECT_EDITOR_BACKUP_PROGRESS", null, null, "Back up in progress...");
	try
	{
	    PersonalCollection pc = PersonalCollectionManager.getInstance(collectionName).getPersonalCollection();
	    pc.getTci();

	    // prompt for the directory where to backup the collection
	    File directory = getDirPath(InsightResourceBundleManager.getInstance().getResourceString(
												    "T_OBJECT_EDITOR_RESTORE_COLLECTION_DIRECTORY", null, null, "Please choose the directory you want to backup to"));
	    // A null directory also reaches the create prompt; creating it then returns false.
	    if (directory == null || !directory.exists())
	    {
		debugOut("file path not valid");

		// Choosing No returns false without touching the status label.
		if (JOptionPane.showConfirmDialog(getParent(),
						  InsightResourceBundleManager.getInstance().getResourceString(
															       "T_PC_SETUP_DIRECTORY_NOT_EXIST", null, null, "The directory entered does not exist.  Would you like to create it?"),
						  "Export",
						  JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
		{
		    return false;
		}
		else
		{
		    if (directory == null)
			return false;
		    // mkdir creates only the last path component, so a missing parent makes it fail and
		    // shows the error dialog.
		    directory = directory.getAbsoluteFile();
		    if (!directory.mkdir())
		    {
			JOptionPane.showMessageDialog(getParent(),
						      InsightResourceBundleManager.getInstance().getResourceString(
														   "T_PC_SETUP_DIRECTORY_NOT_CREATED", null, null, "The directory could not be created"),
						      "Export",
						      JOptionPane.ERROR_MESSAGE);
			statusLabel.setText(backupFailedText);
			doLayout();
			return false;
		    }
		}
	    }

	    // The label is resized by doLayout and painting is requested before the copy starts, so
	    // "in progress" can show while this method blocks.
	    statusLabel.setText(backupInProgress);
	    doLayout();
	    repaint();
	    Repainter.repaintImmediately();

	    // The one-argument encode makes the name fit one directory level. For example, a chosen
	    // dir of /home/u/bk and the name "My Docs" give
	    // /home/u/bk/personalcollection-backup/My+Docs.
	    String name = URLEncoder.encode(collectionName);
	    backupDirName = directory.getAbsolutePath() + File.separator + BACKUP_DIR_NAME + File.separator + name;
	    File backupDirectoy = new File(backupDirName);
	    // An existing directory for the same collection name is reused rather than replaced.
	    if (!backupDirectoy.exists())
		backupDirectoy.mkdir();
	    String sourcePathName = PersonalCollectionManager.getPersonalCollectionDirectoryPath(pc.getTci());
	    debugOut("sourcePath path = " + sourcePathName + " dest path " + backupDirName);

	    // On a false result no PCBackup is recorded, so the restore list is unchanged.
	    if (!InsightUtilities.copyDirectory(sourcePathName, backupDirName))
	    {
		statusLabel.setText(backupFailedText);
		doLayout();
		return false;
	    }
	    else
	    {
		//add the pc backup entry
		PCBackup pcBackup = new PCBackup(backupDirName, sourcePathName, collectionName, Calendar.getInstance().getTime().toLocaleString(), userName);
		// Settings are saved after the new record is added to the manager.
		PersonalCollectionManager.addPcBackup(pcBackup);

		//save Insight settings
		Insight.saveInsightSettings();

		// Re-reads the manager's list so the new backup can be restored at once.
		refreshRestoreList();
		statusLabel.setText(backupSucceededText);
		doLayout();
		return true;
	    }
	}
	catch (Exception e)
	{
	    debugOut("Exception in doAction " + InsightUtilities.getStackTrace(e));
	    statusLabel.setText(backupFailedText);
	    doLayout();
	    return false;
	}
    }

    /**
     * Method called when the restore action is taken
     */
    public boolean restoreCollection()
    {
	// With no backup selected this returns false with no dialog or status change. It returns true
	// only after the copy succeeds.
	if (restoreList.getSelectedValue() != null)
	{
	    PCBackup backup = (PCBackup)restoreList.getSelectedValue();

	    String restoreFailedText = InsightResourceBundleManager.getInstance().getResourceString(
												   "T_OBJECT_EDITOR_RESTORE_COLLECTION_FAIL", null, null, "Restore failed.");
	    String restoreSucceededText = InsightResourceBundleManager.getInstance().getResourceString(
													"T_OBJECT_EDITOR_RESTORE_COLLECTION_SUCCEEDED", null, null, "Restore succeeded.");
	    String restoreInProgress = InsightResourceBundleManager.getInstance().getResourceString(
												    "T_OBJECT_EDITOR_RESTORE_COLLECTION_PROGRESS", null, null, "Restore in progress...");

	    // The backup path is the full directory recorded at backup time. The target is recomputed
	    // from the collection name, not taken from the recorded source path.
	    String backupDir = backup.getBackupPath();
	    String backupName = backup.getCollectionName();
	    String sourceDir = PersonalCollectionManager.getPersonalCollectionDirectoryPath(backupName);
	    debugOut("backupDir " +backupDir);
	    debugOut("sourceDir " +sourceDir);
	    debugOut("backupName " +backupName);

	    //check to see if backup directory exists
	    File file = new File(backupDir);
	    // A vanished backup directory stops the restore before anything is deleted.
	    if (!file.exists())
	    {
		//backup directory does not exist, notify user and return
		String message = InsightResourceBundleManager.getInstance().getResourceString(
											      "T_OBJECT_EDITOR_RESTORE_COLLECTION_NOT_EXIST", null, null, "This backup directory no longer exists");
		String title = InsightResourceBundleManager.getInstance().getResourceString(
											    "T_OBJECT_EDITOR_RESTORE_COLLECTION_DIALOG_TITLE", null, null, "Restore");
		JOptionPane.showMessageDialog(getParent(),
					      message, title, JOptionPane.WARNING_MESSAGE);
		statusLabel.setText(restoreFailedText);
		doLayout();
		repaint();
		return false;
	    }


	    // First warn user with dialog box
	    if (JOptionPane.showConfirmDialog(	getParent(),
						InsightResourceBundleManager.getInstance().getResourceString(
													     "T_OBJECT_EDITOR_RESTORE_COLLECTION_WARNING", null, null, "Warning: You are are about to restore this collection and overwrite the existing one.\n" +
													     "Do you want to continue?"),
						"Restore",
						JOptionPane.YES_NO_OPTION)
		== JOptionPane.YES_OPTION)
	    {
		debugOut("begin restore");
		//begin restoring collection
		statusLabel.setText(restoreInProgress);
		doLayout();
		repaint();
		Repainter.repaintImmediately();

		//first delete the exiting personal collection directory
		debugOut("Deleting existing collection files");
		// The current collection files are cleaned before copying, so files absent from the backup
		// do not remain. If the copy then fails, the directory stays cleaned.
		InsightUtilities.cleanDirectory(sourceDir, false, true, false);

		//now copy backup files to source
		debugOut("Copying backup files from "+ backupDir+ " to " + sourceDir);
		try
		{
		    // copyDirectory can fail by returning false or by throwing; both paths set the same
		    // failure status.
		    if (!InsightUtilities.copyDirectory(backupDir, sourceDir))
		    {
			//copy failed
			statusLabel.setText(restoreFailedText);
			doLayout();
			repaint();
			return false;
		    }
		}
		catch (Exception e)
		{
		    debugOut("Exception in restore " + InsightUtilities.getStackTrace(e));
		    statusLabel.setText(restoreFailedText);
		    doLayout();
		    repaint();
		    return false;
		}

		statusLabel.setText(restoreSucceededText);
		doLayout();
		repaint();
		// refreshTableScrollPane is an empty override in this class, so this call does nothing.
		refreshTableScrollPane();
		return true;
	    }
	    // Answering No to the overwrite warning returns false and leaves the status label as it
	    // was.
	    return false;
	}
	return false;

    }


    /**
     * Set the dimensions of all the panel components.
     *
     * @see SimpleComponent
     */
    public void doLayout()
    {
	// Absolute layout from the top inset: title, collection scroller 20 px lower, restore label,
	// restore scroller, then one row holding the status label and three buttons.
	Insets insets = getInsets();
	int xPosition = insets.left;
	int yPosition = insets.top;
	int compWidth = getWidth() - insets.left - insets.right;
	int compHeight = getHeight() - insets.top - insets.bottom;
	int availableWidth = compWidth;
	int availableHeight = compHeight;

	compWidth = titleLabel.getPreferredSize().width;
	compHeight = (int)titleLabel.getPreferredSize().getHeight();
	titleLabel.setBounds(xPosition, yPosition, compWidth, compHeight);
	yPosition = yPosition + compHeight;

	//pos Table Scroller
	if(scroller.getPreferredSize().width < 300)
	{
	    // The collection scroller is at least 300 px wide.
	    compWidth = 300;
	}
	// Height is the preferred height, but never less than 100 px.
	if(scroller.getPreferredSize().height < 100)
	    compHeight = 100;
	else
	    compHeight = scroller.getPreferredSize().height;


	scroller.setBounds(xPosition, yPosition + 20, compWidth, compHeight);
	scroller.doLayout();
	// Advancing by height + 30 leaves a 10 px gap below the scroller, which itself starts 20 px
	// below the title.
	yPosition += compHeight + 30;

	//pos restore label
	restoreLabel.setBounds(xPosition, yPosition, restoreLabel.getPreferredSize().width, restoreLabel.getPreferredSize().height);
	// getHeight() returns the height just set by setBounds, which is the label's preferred height.
	yPosition += restoreLabel.getHeight() + 20;

	// Width is at least 300 px and at most the available width. Height is the collection
	// scroller's preferred height (at least 100), capped at the room left. For example, 150 px
	// left and a preferred height of 80 give 100.
	compWidth = Math.min(availableWidth, Math.max(300, restoreScroller.getPreferredSize().width));
	compHeight = Math.min((availableHeight - yPosition), Math.max(100, scroller.getPreferredSize().height));
	restoreScroller.setBounds(xPosition, yPosition, compWidth, compHeight);

	restoreScroller.doLayout();
	// Keeps yPosition from moving up when the room left is negative and compHeight is below zero.
	yPosition = Math.max(yPosition + compHeight, yPosition);
	// three 60-pixel buttons separated by 15-pixel gaps
	xPosition = Math.max(insets.left, availableWidth - (60 * 3) - (15 * 2));
	// Buttons sit at the bottom inset unless that would overlap the restore scroller; in that case
	// they go 15 px below it. With an available width of 500, the buttons start at x = 290, 365
	// and 440.
	yPosition = Math.max(getHeight() - insets.bottom - (int)actionButton.getPreferredSize().getHeight(), yPosition+15);
	compWidth = 60;
	compHeight = (int)actionButton.getPreferredSize().getHeight();

	//pos Restore Button
	restoreButton.setBounds(xPosition, yPosition, compWidth, compHeight);

	//pos Ok Button
	actionButton.setBounds((xPosition + 60 + 15), yPosition, compWidth, compHeight);

	//pos Cancel Button
	cancelButton.setBounds(xPosition + (60 + 15) * 2, yPosition, compWidth, compHeight);

	//enable action button only if a pc is selected
	if (collections != null && collections.size() > 0 && collectionList.getSelectedIndex() > -1)
	    actionButton.setEnabled(true);
	else
	    actionButton.setEnabled(false);

	//enable the restore button if a backup is selected
	if (collections != null && collections.size() > 0 && restoreList.getSelectedIndex() > -1)
	    restoreButton.setEnabled(true);
	else
	    restoreButton.setEnabled(false);

	// The status label is clipped to the space left of the buttons. For example, buttons at x=290,
	// a zero left inset and 400 px of text give a 290 px label.
	FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(statusLabel.getFont());
	int stringWidth = SwingUtilities.computeStringWidth(fontMetrics, statusLabel.getText());
	compWidth = Math.min(xPosition - insets.left, stringWidth);
	statusLabel.setBounds(insets.left, yPosition, compWidth, statusLabel.getPreferredSize().height);
	statusLabel.doLayout();
	// Sets the size again after the label's own layout: the same clipped width and the preferred
	// height.
	statusLabel.setSize(compWidth, statusLabel.getPreferredSize().height);

    }

    /**
     * Refresh the restore list in the dialog box.
     */
    protected void refreshRestoreList()
    {
	// Replaces the field with the manager's current list, so later table and list code see the new
	// backups.
	pcBackups = PersonalCollectionManager.getPcBackups();
	restoreList.setListData(pcBackups);
	refreshScrollPane(restoreScroller);
    }

    /**
     * Override the inherited method so we do nothing
     */
    public void refreshTableScrollPane()
    {

    }

    public void valueChanged(ListSelectionEvent e)
    {
	// The superclass handles the collection list first; the restore button then follows only the
	// restore list's selection.
	super.valueChanged(e);
	if (restoreList.getSelectedIndex() > -1)
	    restoreButton.setEnabled(true);
	else
	    restoreButton.setEnabled(false);
    }

    /**
     *	Event handler for button clicks and enter key presses.
     */
    public void actionPerformed(ActionEvent anEvent)
    {
	// The superclass gets every command first, and restore is handled here as well.
	// restoreCollection's result is ignored, since its outcome already shows in the status label.
	super.actionPerformed(anEvent);
	String eventCommand = anEvent.getActionCommand();
	debugOut("Received command: " + eventCommand);

	if (eventCommand.equals(COMMAND_RESTORE))
	{
	    restoreCollection();
	}
    }
}
