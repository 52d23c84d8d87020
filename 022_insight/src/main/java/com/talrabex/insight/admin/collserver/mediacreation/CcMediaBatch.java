package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditDialog;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.field.CollectionServerField;
import com.talrabex.insight.admin.collserver.task.CcTaskItem;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Component;
import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;

/**
 * This class represents a media batch.  If the EditComponent for a
 * CcMediaBatch is displayed, then it allows source files to be matched
 * to collection objects and the batch to be processed.
 */
public class CcMediaBatch
	extends EditableDataObject
	implements IndexedObject, DatabaseRecord
{
	/**
	 * Debug method.
	 *
	 * @param message Message to display for debugging.
	 */
	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	/**
	 * Debug method.
	 *
	 * @param message Message to display for debugging.
	 * @param level Debug level of the message.
	 */
	public static void debugOut(String message, int level)
	{
		Debug.debugOut("CcMediaBatch: " + message, level);
	}

	/**
	 * Prefix and minimum digit count for the LPS directory name built by getPrecomputedLpsDir; ids
	 * with more digits than this are not truncated, so batch 12345 gives D12345.
	 */
	public static String PRECOMPUTED_LPS_DIR_PREFIX = "D";
	public static int PRECOMPUTED_LPS_DIR_DIGITS = 4;

	protected CollectionServer   server;                     // The server this media batch belongs to.
	protected int                batchID;                    // Unique id of this media batch.
	protected String             batchName;                  // The name of this media batch.
	protected int                batchStatus;                // The status of the batch.
	/**
	 * -1 selects the default profile in getBatchProfile and getResolutions instead of a server
	 * lookup.
	 */
	protected int                resProfileID;               // Batch profile ID for this batch (-1 for the default profile).
	protected String             destDir;                    // The destination directory for this batch.
	protected String             lpsDir;                     // The LPS directory for this batch.
	protected String             logFilepath;                // Filepath of log file for this batch.
	protected String             mappingFilepath;            // Filepath of mapping file for this batch.
	protected int                mappingFieldID;             // CollectionServerField id of the field used for matching the mapping file.

	protected CcMediaBatchEditComponent editComponent = null;
	protected CcTaskItem                taskItem;
	protected List               batchElements = null;       // Source file records for this batch.
	protected CcBatchProfile     batchProfile = null;        // Batch profile for this batch.
	protected List               resolutions = null;         // Resolution settings for this batch.
	protected CcMediaBatchProcessListManager processListManager = new CcMediaBatchProcessListManager(this);
	protected long startingMediaID = -1;

	/**
	 * Creates a media batch with the given id; the LPS directory is set to
	 * the precomputed one.
	 *
	 * @param batchID the id of the batch
	 * @param server the collection server to use for certain operations.
	 */
	public CcMediaBatch(int batchID, CollectionServer server)
	{
		this.batchID = batchID;
		this.server = server;
		// Built from batchID, so the id must be assigned before this line.
		this.lpsDir = getPrecomputedLpsDir();
	}

	/**
	 * Creates a media batch from stored values.  Null strings become empty.
	 */
	public CcMediaBatch(CollectionServer server, int batchID, String batchName, int batchStatus, int resProfileID,
						String destDir, String lpsDir, String logFilepath, String mappingFilepath, int mappingFieldID,
						long startingMediaID)
	{
		this.server = server;
		this.batchID = batchID;
		this.batchName = (batchName != null) ? batchName : "";
		this.batchStatus = batchStatus;
		this.resProfileID = resProfileID;
		// Trailing slashes are trimmed so later joins with a separator do not double them.
		this.destDir = InsightUtilities.rightTrimSlashes((destDir != null) ? destDir : "");
		this.lpsDir = (lpsDir != null) ? lpsDir : "";
		this.logFilepath = (logFilepath != null) ? logFilepath : "";
		this.mappingFilepath = (mappingFilepath != null) ? mappingFilepath : "";
		this.mappingFieldID = mappingFieldID;
		this.startingMediaID = startingMediaID;
	}

	public CollectionServer getServer()
	{
		return server;
	}
	public int getBatchID()
	{
		return batchID;
	}
	public String getBatchName()
	{
		return batchName;
	}
	public int getBatchStatus()
	{
		return(batchStatus);
	}
	public int getBatchProfileID()
	{
		return resProfileID;
	}
	public String getDestDir()
	{
		return destDir;
	}
	public String getLpsDir()
	{
		return lpsDir;
	}
	public String getLogFilepath()
	{
		return logFilepath;
	}
	public String getMappingFilepath()
	{
		return mappingFilepath;
	}
	public int getMappingFieldID()
	{
		return mappingFieldID;
	}
	public long getStartingMediaID()
	{
		return startingMediaID;
	}
	public void setBatchStatus(int batchStatus)
	{
		this.batchStatus = batchStatus;
	}
	public void setTaskItem(CcTaskItem taskItem)
	{
		this.taskItem = taskItem;
	}

	public String getUltimateUrlPrefix()
	{
		if (getBatchProfile() == null)
		{
			return null;
		}
		else
		{
			return(getBatchProfile().urlPrefix);
		}
	}

	public String getUltimateSidUrlPrefix()
	{
		if (getBatchProfile() == null)
		{
			return null;
		}
		else
		{
			return(getBatchProfile().sidUrlPrefix);
		}
	}

	/**
	 * Returns the batch specific LPS directory name: the prefix followed by
	 * the zero-padded batch id.
	 */
	public String getPrecomputedLpsDir()
	{
		// Examples:  D0001, D0010, D0230
		StringBuffer dirName = new StringBuffer("" + batchID);
		// Left-pads the id with zeros up to the digit count, then prepends the prefix: batch 23
		// becomes "0023" and then "D0023".
		while (dirName.length() < PRECOMPUTED_LPS_DIR_DIGITS)
		{
			dirName.insert(0, '0');
		}
		dirName.insert(0, PRECOMPUTED_LPS_DIR_PREFIX);

		return dirName.toString();
	}

	public CcMediaBatchElement getBatchElement(long destMediaID)
	{
		// Forces the lazy load so batchElements is not null when iterated below.
		getBatchElements();
		Iterator iter = batchElements.iterator();

		while (iter.hasNext())
		{
			CcMediaBatchElement el = (CcMediaBatchElement)iter.next();
			if (el.getDestMediaID() == destMediaID)
			{
				return(el);
			}
		}

		// Null when no element has this destination media id; if several match, the first in list
		// order wins.
		return(null);
	}

	/**
	 * Returns the source file records for this batch, loading them from the
	 * server on first use.
	 */
	public List getBatchElements()
	{
		if (batchElements == null)
		{
			// Loaded once and cached; later calls return the same list until save replaces it.
			batchElements = server.getCollectionServerConnector().getMediaBatchElements(this);
		}

		return batchElements;
	}

	public CcBatchProfile getBatchProfile()
	{
		// Cached after the first lookup, so a changed resProfileID is not reflected here until
		// batchProfile is reset.
		if (batchProfile == null)
		{
			if (getBatchProfileID() == -1)
			{
				batchProfile = CcBatchProfile.getDefaultProfile(server);
			}
			else
			{
				batchProfile = server.getCollectionServerConnector().getBatchProfileRecord(getBatchProfileID());
			}
		}

		return batchProfile;
	}

	/**
	 * Returns the resolutions for this batch, loading them on first use.
	 */
	public List getResolutions()
	{
		// Cached like the batch profile; a later change to resProfileID does not reload these.
		if (resolutions == null)
		{
			if (getBatchProfileID() == -1)
			{
				resolutions = CcBatchProfile.getDefaultProfile(server).resolutions;
			}
			else
			{
				resolutions = server.getCollectionServerConnector().getResolutionRecords(getBatchProfileID());
			}
		}

		return resolutions;
	}


	public CcMediaBatchLpsDirStructure getLpsDirStructure()
	{
		return(new CcMediaBatchLpsDirStructure(server, this, "", lpsDir));
	}

	public String toString()
	{
		return getBatchName();
	}

	public int getIndex()
	{
		return batchID;
	}

	public EditComponent getEditComponent()
	{	
		// Showing the EditComponent should always create a new CcMediaBatchEditComponent.
		editComponent = new CcMediaBatchEditComponent(this);

		// Showing the EditComponent should always create a new list manager.
		processListManager = new CcMediaBatchProcessListManager(this);

		// The default profile is inserted at position 0 so it appears first and is selected when
		// resProfileID matches its index.
		Vector batchProfiles = server.getBatchProfiles();

		// Add a make-shift record for the default batch profile.
		batchProfiles.insertElementAt(CcBatchProfile.getDefaultProfile(server), 0);

		CcBatchProfile bp = null;
		// Populate the profile combo box.
		for (int i = 0; i < batchProfiles.size(); i++)
		{
			CcBatchProfile tempBp = (CcBatchProfile)batchProfiles.get(i);

			if (tempBp != null)
			{
				editComponent.getProfileComboBox().addItem(tempBp);

				// Select this batch's profile.
				if (resProfileID == tempBp.getIndex())
				{
					editComponent.getProfileComboBox().setSelectedItem(tempBp);
					bp = tempBp;
				}
			}
		}

		editComponent.getBatchNameField().setText(batchName);
		editComponent.getDestinationField().setText(destDir);
		editComponent.getLpsDirectoryField().setText(lpsDir);
		editComponent.getLogFileField().setText(logFilepath);
		// A value of zero or less, including the -1 default, leaves the field blank rather than
		// showing a meaningless id.
		if (startingMediaID > 0)
        {
            editComponent.getStartingMediaIdField().setText(startingMediaID + "");
        }
		editComponent.getMappingFileField().setText(mappingFilepath);

		// The LPS directory structure button only applies to profiles that preserve the source
		// directory layout.
		if (bp != null && bp.preserveDirStructure)
		{
			editComponent.getLpsDirStructureButton().setVisible(true);
		}
		else
		{
			editComponent.getLpsDirStructureButton().setVisible(false);
		}

		// Populate the field menu.
		Vector fields = server.getFields();
		for (int i = 0; i < fields.size(); i++)
		{
			CollectionServerField field = (CollectionServerField)fields.elementAt(i);

			editComponent.getFieldComboBox().addItem(field);

			// Select the mapping field.
			if (mappingFieldID == field.getIndex())
			{
				editComponent.getFieldComboBox().setSelectedItem(field);
			}
		}

		// Makes sure the elements are loaded before the loop reads batchElements directly.
		getBatchElements();
		for (int i = 0; i < batchElements.size(); i++)
		{
			CcMediaBatchElement be = (CcMediaBatchElement)batchElements.get(i);

			if (be != null)
			{
				processListManager.addItemToProcessList(new CcMediaBatchProcessListItem(be));
			}
		}

		return(editComponent);
	}

	public void save()
	{
		debugOut("Save.", 3);
		// Each hasChanged call below may set requiresCommit, so it is cleared first to reflect
		// only this edit.
		requiresCommit = false;
		String tempStringVal = null;
		int tempIntVal = 0;

		if (hasChanged(batchName, editComponent.getBatchNameField().getText()))
		{
			batchName = editComponent.getBatchNameField().getText();
		}

		if (hasChanged(destDir, editComponent.getDestinationField().getText()))
		{
			destDir = editComponent.getDestinationField().getText();
		}

		if (hasChanged(lpsDir, editComponent.getLpsDirectoryField().getText()))
		{
			lpsDir = editComponent.getLpsDirectoryField().getText();
		}

		if (hasChanged(logFilepath, editComponent.getLogFileField().getText()))
		{
			logFilepath = editComponent.getLogFileField().getText();
		}

        tempStringVal = editComponent.getStartingMediaIdField().getText();
        // A blank field is stored as -1, the same value used when no starting media id is set.
        if (tempStringVal == null || tempStringVal.trim().equals(""))
        {
            tempStringVal = "-1";
        }
        // Text that does not parse as an int is ignored and the previous starting media id is
        // kept.
        try
        {
    		if (hasChanged(startingMediaID + "", tempStringVal))
	    	{
                startingMediaID = Integer.parseInt(tempStringVal);
            }
        }
        catch (Exception ex)
        {
        }

		if (hasChanged(mappingFilepath, editComponent.getMappingFileField().getText()))
		{
			mappingFilepath = editComponent.getMappingFileField().getText();
		}

		// If nothing is selected, the cast on null throws and the mapping field is left unchanged.
		try
		{
			tempIntVal = ((CollectionServerField)editComponent.getFieldComboBox().getSelectedItem()).getIndex();
			if (hasChanged(mappingFieldID, tempIntVal))
			{
				mappingFieldID = tempIntVal;
			}
		}
		catch(Exception e)
		{}

		try
		{
			tempIntVal = ((CcBatchProfile)editComponent.getProfileComboBox().getSelectedItem()).getIndex();
			if (hasChanged(resProfileID, tempIntVal))
			{
				resProfileID = tempIntVal;
			}
		}
		catch(Exception e)
		{}

		// Process list.
		Vector newBatchElements = getUpdatedElementsFromEditComponent();
		// Must run after the field checks: it treats an already set requiresCommit as a change and
		// keeps it set.
		if (haveBatchElementsChanged(batchElements, newBatchElements))
		{
			batchElements = newBatchElements;
		}

		// Unchanged edits are cancelled instead of committed, which also marks any linked task
		// item cancelled.
		creationCompleted = true;
		if (requiresCommit)
		{
			server.commitDataObject(this);
		}
		else
		{
			cancelEdit();
		}
	}

	public void cancel()
	{
		debugOut("Cancel.", 3);
		editComponent = null;
		cancelEdit();
	}

	private void cancelEdit()
	{
		server.cancelEdit(this);

		if (taskItem != null)
		{
			taskItem.setTaskItemCancelled();
		}
	}

	public String getEditWindowTitle()
	{
		String title = "Media Batch";
		if (getBatchName() != null && !getBatchName().trim().equals(""))
		{
			title = title + " - " + getBatchName();
		}

		return title;
	}

	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/collection-server-field-groups-node-icon.gif");
	}

	public String getUniqueIdentifier()
	{
		return "" + getIndex();
	}

	public boolean equals(Object dr)
	{
		if (dr instanceof DatabaseRecord)
		{
			return(equalsRecord((DatabaseRecord)dr));
		}
		else
		{
			return super.equals(dr);
		}
	}

	public boolean equalsRecord(DatabaseRecord dr)
	{
		if (dr instanceof CcMediaBatch)
		{
			return(getBatchID() == ((CcMediaBatch)dr).getBatchID());
		}
		else
		{
			return false;
		}
	}

	/**
	 * Saves first so the media creator works from the values currently in the dialog.
	 */
	public void startBatchProcessing()
	{
		debugOut("Start batch processing.");

		// Save changes.
		save();

		// Close the media batch window.
		EditDialog ed = getParentEditDialog();
		if (ed != null)
		{
			// Looked up before the dialog closes, while the edit component still has its parent
			// chain.
			ed.closeDialog(null);
		}

		// Open the media creator window.
		CcMediaCreator cmc = new CcMediaCreator(server, this);
		cmc.setTaskItem(taskItem);
		cmc.show();
	}

	protected EditDialog getParentEditDialog()
	{
		if (editComponent == null)
		{
			return null;
		}

		Component c = editComponent.getParent();
		while (c != null)
		{
			if (c instanceof EditDialog)
			{
				return (EditDialog)c;
			}

			c = c.getParent();
		}

		return null;
	}

	/**
	 * Reports a change, and sets requiresCommit, when a commit is already pending, the sizes
	 * differ, or a new element is missing from the existing list. Element equality compares only
	 * batch element ids.
	 */
	public boolean haveBatchElementsChanged(List existingBatch, List batch)
	{
		boolean containsElement = false;
		List ebatch = existingBatch;
		List nbatch = batch;

		// Both lists must be non-null; the existing list is only loaded while the edit component
		// is built.
		if (requiresCommit || ebatch.size() != nbatch.size())
		{
			containsElement = true;
		}
		else
		{
			for (int i = 0; !containsElement && i < nbatch.size(); i++)
			{
				if (!ebatch.contains((CcMediaBatchElement)nbatch.get(i)))
				{
					containsElement = true;
				}
			}
		}

		if (containsElement)
		{
			requiresCommit = true;
		}

		return containsElement;
	}

	/**
	 * Each row of the process list is turned into a new source record, so the result reflects the
	 * list as currently edited.
	 */
	protected Vector getUpdatedElementsFromEditComponent()
	{
		Vector batchElements = new Vector();

		Enumeration elements = ((DefaultListModel)editComponent.getProcessList().getModel()).elements();

		while (elements.hasMoreElements())
		{
			CcMediaBatchProcessListItem pli = (CcMediaBatchProcessListItem)elements.nextElement();
			batchElements.addElement(new CcMediaSourceRecord(server, pli));
		}

		return(batchElements);
	}

	public void updateEditComponentLpsDir()
	{
		// Requires the edit component to be showing; it is null after cancel.
		editComponent.getLpsDirectoryField().setText( (lpsDir != null) ? lpsDir : "");
	}

	public void loadMappingFileIntoEditComponent()
	{
		if (processListManager != null)
		{
			processListManager.loadMappingFileIntoEditComponent();
		}
	}

	public void addMatchToProcessList()
	{
		if (processListManager != null)
		{
			processListManager.addMatchToProcessList();
		}
	}

	public void removeFromProcessList()
	{
		if (processListManager != null)
		{
			processListManager.removeFromProcessList();
		}
	}

	public void addSourceFiles(File[] files)
	{
		// A null array adds nothing.
		for (int i = 0; files != null && i < files.length; i++)
		{
			addSourceFile(files[i]);
		}
	}

	public void addSourceFile(File sourceFile)
	{
		if (processListManager != null)
		{
			processListManager.addSourceFiles(sourceFile);
		}
	}

	public void matchObjectsAndMedia()
	{
		if (processListManager != null)
		{
			processListManager.matchObjectsAndMedia();
		}
	}
}
