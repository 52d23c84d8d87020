package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditDialog;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.admin.collserver.field.CollectionServerField;
import com.talrabex.insight.admin.collserver.task.CcTaskItem;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Component;
import java.io.File;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;

/**
 * A media batch of a collection.
 *
 * @see com.talrabex.insight.admin.collserver.CollectionServer
 * @see com.talrabex.insight.admin.collserver.collection.Collection
 */
public class CcMediaBatch
    extends EditableDataObject
	implements IndexedObject, DatabaseRecord
{

	/**
	 * The prefix of a precomputed LPS directory.
	 *
	 * @see #getPrecomputedLpsDir
	 */
	public static String PRECOMPUTED_LPS_DIR_PREFIX = "D";
	
	/**
	 * The number of digits in a precomputed LPS directory.
	 * Zeros will be inserted at the beginning of the directory up to this number,
	 * giving: D0000, D0001, ... D0009, D0010, ...
	 *
	 * @see #getPrecomputedLpsDir
	 */
	public static int PRECOMPUTED_LPS_DIR_DIGITS = 4;
	
	
	/** The unique ID of the collection for this batch. */
	protected Integer uniqueCollectionID;
	
	/** The <code>Collection</code> for this batch. */
	protected Collection collection;
	
	/** The unique ID for this batch. */	
	protected int batchID;
	
	/** The name of this batch. */	
	protected String batchName;
	
	/** The status of this batch. */	
	protected int batchStatus;
	
	/** The batch profile ID for this batch. */	
	protected int resProfileID;
	
	/** The destination directory. */	
	protected String destDir;
	
	/** The low pixel server directory. */	
	protected String lpsDir;
	
	/** The log file for this batch. */	
	protected String logFilepath;
	
	/** The mapping file for this batch. */	
	protected String mappingFilepath;
	
	/** The mapping field for this batch. */	
	protected int mappingFieldID;
	
	/** A specific media id to use. */	
	protected long startingMediaID = -1L;
	
	/** Indicates whether or not this is a batch being used to process books. */
	protected boolean isBookBatch;
	
	/** The ComponentEdit component, used to interact with the user. */	
	protected CcMediaBatchEditComponent editComponent = null;
	
	protected CcTaskItem taskItem; 
	
	/** The child <code>BatchElement></code> objects of this batch. */	
	protected List batchElements = null;
	
	/** This batch's profile. */
	protected CcBatchProfile batchProfile = null;
	
	/** The resolutions for this batch object--indicates which resolutions should be created for this batch. */	
	protected List resolutions = null;
	
	/** Manages the process list of the edit component. */
	protected CcMediaBatchProcessListManager processListManager = 
		new CcMediaBatchProcessListManager(this);


	/**
	 * Creates a <code>Batch</code> object given the parameters.
	 *
	 * @param uniqueCollectionID the unique ID of the collection.
	 * @param batchID the unique ID for this batch.
	 * @param collection the parent <code>Collection</code> object.
	 */	
	public CcMediaBatch(Integer uniqueCollectionID, int batchID, Collection collection) 
	{
		this.uniqueCollectionID = uniqueCollectionID;
		this.batchID = batchID;
		this.collection = collection;
		// Only batchID is set by this point, so the name is built from it alone; batch 7 gives
		// D0007, while batch 12345 gives D12345 because longer IDs are never truncated.
		this.lpsDir = getPrecomputedLpsDir();
	}

	/**
	 * Creates a <code>Batch</code> object given the parameters.
	 *
	 * @param uniqueCollectionID the unique ID of the collection.
	 * @param collection the parent <code>Collection</code> object.
	 * @param batchID the unique ID for this batch.
	 * @param batchName the name of this batch.
	 * @param batchStatus the status of the batch.
	 * @param profileID the ID of the batch profile.
	 * @param destination the destination directory.
	 * @param lpsDir the low pixel file server directory.
	 * @param logFilepath the name and full path to the log file.
	 * @param mappingFilepath the full path to the mapping file.
	 * @param mappingField the field ID to use for mapping.
	 */
	public CcMediaBatch(
			Integer uniqueCollectionID,
			Collection collection,
			int batchID,
			String batchName,
			int batchStatus,
			int profileID,
			String destination,
			String lpsDir,
			String logFilepath,
			String mappingFilepath,
			int mappingField, 
			long startingMediaID,
			boolean isBookBatch)
	{
		// Initialize all the variables
		this.uniqueCollectionID = uniqueCollectionID;
		this.collection = collection;
		this.batchID = batchID;
		// Null text fields become empty strings so the edit fields and save() can compare values
		// without null checks; destDir also loses trailing slashes.
		this.batchName = (batchName == null) ? "" : batchName;
		this.batchStatus = batchStatus;
		this.resProfileID = profileID;
		this.destDir = InsightUtilities.rightTrimSlashes((destination == null) ? "" : destination);
		this.lpsDir = (lpsDir == null) ? "" : lpsDir;
		this.logFilepath = (logFilepath == null) ? "" : logFilepath;
		this.mappingFilepath = (mappingFilepath == null) ? "" : mappingFilepath;
		this.mappingFieldID = mappingField;
		// A value of -1 or less means no starting media ID; getEditComponent() leaves the field
		// blank unless the value is positive.
		this.startingMediaID = startingMediaID;
		this.isBookBatch = isBookBatch;
	}
	
	
	public boolean isBookBatch() {
		return isBookBatch;
	}

	public void setIsbookBatch(boolean isBookBatch) {
		this.isBookBatch = isBookBatch;
	}


	/**
	 *	Returns the unique ID of the collection for this batch.
	 *
	 *	@see #uniqueCollectionID
	 * 	@return the ID.
	 */
	public Integer getUniqueCollectionID() {
		return uniqueCollectionID;
	}

	
	/**
	 * Gets the collection that this Batch object belongs to.
	 *
	 * @return the <code>Collection</code> object.
	 */
	public Collection getCollection() {
		return collection;
	} // !getCollection

	
	/**
	 * Gets the parent <code>CollectionServer</code> object for this Batch object.
	 *
	 * @return the <code>CollectionServer</code> object.
	 */
	public CollectionServer getServer() {
		return collection.getServer();
	} // !getServer


	/**
	 * Gets this Batch object's unique ID.
	 *
	 * @return the ID.
	 */
	public int getBatchID() {
		return batchID;
	} // !getBatchID


	/** 
	 * Gets the name of this Batch object.
	 *
	 * @return the name.
	 */
	public String getBatchName() {
		return batchName;
	} // !getBatchName


	/** 
	 * Gets the status of this Batch object.
	 *
	 * @return the status.
	 */
	public int getBatchStatus() {
		return batchStatus;
	} // !getBatchStatus


	/** 
	 * Gets the batch profile ID for this Batch object.
	 * 
	 * @return the batch profile ID.
	 */
	public int getBatchProfileID() {
		return resProfileID;
	} // !getBatchProfileID

	
	/** 
	 * Gets the destination directory for this Batch object.
	 * 
	 * @return the destination directory.
	 */
	public String getDestDir() {
		return destDir;
	} // !getDestDir


	/**
	 * Gets the LPS directory for this Batch object.
	 *
	 * @return the LPS directory.
	 */
	public String getLpsDir() {
		return lpsDir;
	} // !getLpsDir


	/**
	 * Gets the log filepath for this Batch object.
	 *
	 * @return the log filepath.
	 */
	public String getLogFilepath() {
		return logFilepath;
	} // !getLogFilepath


	/**
	 * Gets the mapping filepath for this Batch object.
	 *
	 * @return the mapping filepath.
	 */
	public String getMappingFilepath() {
		return mappingFilepath;
	} // !getMappingFilepath
	

	/**
	 * Gets the mapping field ID for this Batch object.
	 *
	 * @return the field ID.
	 */
	public int getMappingFieldID() {
		return mappingFieldID;
	} // !getMappingFieldID
	
	
	public long getStartingMediaID() {
		return startingMediaID;
	} // !getStartingMediaID

	
	/**
	 * Sets the status of this Batch object.
	 *
	 * @param batchStatus the new status.
	 */
	public void setBatchStatus(int batchStatus) {
		this.batchStatus = batchStatus;
	} // !setBatchStatus


	public void setTaskItem(CcTaskItem taskItem) {
		this.taskItem = taskItem;
	}
	

	/**
	 * Get the URL prefix of the URL that contains this batch's media.
	 *
	 * @return the URL prefix
	 * 	(ex: for this URL: http://media.example:8181/cgi/nph-request/media/somefolder/s_sample.jpg
	 *         this should return: http://media.example:8181/cgi/nph-request/)
	 */
	public String getUltimateUrlPrefix() {
		if (getBatchProfile() == null) {
			return null;
		}

		return getBatchProfile().urlPrefix;
	} // !getUltimateUrlPrefix
	

	/**
	 * Get the SID URL prefix of the URL that contains this batch's media.
	 *
	 * @return the SID URL prefix
	 * 	(ex: for this URL: http://media.example:8181/cgi/nph-request/media/somefolder/s_sample.jpg
	 *         this should return: http://media.example:8181/cgi/nph-request/)
	 */
	public String getUltimateSidUrlPrefix() {
		if (getBatchProfile() == null) {
			return null;
		}

		return getBatchProfile().sidUrlPrefix;
	} // !getUltimateSidUrlPrefix
	
	
	/**
	 * Returns the precomputed LPS directory that should be used in this batch.
	 * LPS directories are of the format D0000 - D9999.
	 * This uses this batchID to determine the digits to include.
	 *
	 * @see #batchID
	 * @see #PRECOMPUTED_LPS_DIR_PREFIX
	 */
	public String getPrecomputedLpsDir() {
		// Negative IDs keep their minus sign and are padded in front of it, so -5 gives D00-5.
		StringBuffer lpsDir = new StringBuffer(""+batchID);		
		
		//-- Account for batch IDs where there are less then four digits
		while (lpsDir.length() < PRECOMPUTED_LPS_DIR_DIGITS) {
			// Zeros go to the front until the digit count is reached, so batch 42 becomes 0042
			// before the prefix is added.
			lpsDir.insert(0, '0');
		}
		lpsDir.insert(0, PRECOMPUTED_LPS_DIR_PREFIX);

		return lpsDir.toString();
	} // !getPrecomputedLpsDir
		

	/** 
	 * Gets a <code>BatchElement</code> object based on the destMediaID.
	 * 
	 * @param destMediaID the ID of the desired <code>BatchElement</code>.
	 * @return the <code>BatchElement</code> object.
	 */
	public CcMediaBatchElement getBatchElement(long destMediaID) {
		// The element list is loaded lazily, and this call makes sure batchElements is filled
		// before it is scanned.
		getBatchElements();
		
		// The scan is linear and returns the first match, so if two elements share a destMediaID
		// only the earlier one is ever returned.
		for (CcMediaBatchElement element : (List<CcMediaBatchElement>)batchElements) {
			if (element.getDestMediaID() == destMediaID) {
				return element;
			}
		}
		
		return null;
	}
	
	/** 
	 * Gets the list of <code>BatchElement</code> objects corresponding to the <code>Media</code> objects in this batch.
	 * 
	 * @return the list of <code>BatchElement</code> objects.
	 */
	public List getBatchElements() {
		if (batchElements == null) {
			// The elements are fetched from the server once and then cached; later calls return
			// the same list until save() replaces it.
			batchElements = collection.getServer().getCollectionServerConnector().getMediaBatchElements(this);
		}

		return batchElements;
	} // !getBatchElements


	/**
	 * Get the batch profile object to be associated with this object.
	 *
	 * @return the profile object to be associated with this object.
	 */
	public CcBatchProfile getBatchProfile() {
		if (batchProfile == null) {
			// Default profiles are built locally rather than read from the connector, and the
			// result is cached until save() changes resProfileID.
			if (CcBatchProfile.isDefaultProfile(getBatchProfileID())) {
				batchProfile = CcBatchProfile.getDefaultProfile(collection.getServer(), getBatchProfileID()); 
			} else {
				batchProfile = collection.getServer()
					.getCollectionServerConnector()
					.getBatchProfileRecord(getBatchProfileID());
			}
		}
		
		return batchProfile;
	} // !getBatchProfile
	
	
	/** 
	 * Gets the list of <code>BatchProfileResolution</code> records associated with this batch.
	 * If the batch profile is a default profile, the associated default profile's
	 * resolution definition will be returned.
	 * 
	 * @return the list of <code>BatchProfileResolution</code> records.
	 */
	public List getResolutions() {
		if (resolutions == null) {
			// This is cached on its own, separately from batchProfile; save() clears both cached
			// values when resProfileID changes.
			if (CcBatchProfile.isDefaultProfile(getBatchProfileID()))
			{
				resolutions = CcBatchProfile.getDefaultProfile(
					collection.getServer(), getBatchProfileID()).resolutions;
			} else {
				resolutions = collection.getServer()
					.getCollectionServerConnector()
					.getResolutionRecords(getBatchProfileID());
			}
		}

		return resolutions;
	} // !getResolutions
	
	
	/**
	 * Use this method to get a <code>CcMediaBatchLpsDirStructure</code> that represents the 
	 * current LPS directory of this batch.
	 * 
	 * @return a object representing the low pixel server directory structure for this <code>Batch</code> object.
	 */
	public CcMediaBatchLpsDirStructure getLpsDirStructure() {
		return new CcMediaBatchLpsDirStructure(collection.getServer(), this, "", lpsDir);
	} // !getLpsDirStructure
	

	/**
	 * Returns the string representation of this Batch object.
	 *
	 * @return the string representation.
	 */
	public String toString() {
		return getBatchName();
	} // !toString


	/**
	 * Returns the index of this Batch object as an int.
	 *
	 * @return the ID.
	 */
	public int getIndex() {
		return batchID;
	} // !getIndex


	/** 
	 * Gets an edit component with all the properties of this Batch object set for editing.
	 *
	 * @return the edit component.
	 */
	public EditComponent getEditComponent() {
		editComponent = new CcMediaBatchEditComponent(this);
		// A new manager is made for each new edit component, so process list actions always work
		// on the component now shown.
		processListManager = new CcMediaBatchProcessListManager(this);
		
		// Add the profile list options, with the default profiles first
		Vector batchProfiles = collection.getServer().getBatchProfiles();
		// Inserting -1 and then -2 at index 0 puts -2 first and -1 second, ahead of the server
		// profiles. This changes the Vector the server returned.
		batchProfiles.insertElementAt(CcBatchProfile.getDefaultProfile(collection.getServer(), -1), 0);
		batchProfiles.insertElementAt(CcBatchProfile.getDefaultProfile(collection.getServer(), -2), 0);
		CcBatchProfile profileToTrigger = null;
		for (int i = 0; i < batchProfiles.size(); i++) 
		{
			CcBatchProfile prof = (CcBatchProfile)batchProfiles.get(i);
			if (prof != null) {
				editComponent.getProfileComboBox().addItem(prof);
				// Remember the selected profile
				if (resProfileID == prof.getIndex()) {
					editComponent.getProfileComboBox().setSelectedItem(prof);
					profileToTrigger = prof;
				}
			}
		} // !loop
		
		// Set the text fields for this object
		editComponent.getBatchNameField().setText(batchName);
		editComponent.getDestinationField().setText(destDir);
		editComponent.getLpsDirectoryField().setText(lpsDir);
		editComponent.getLogFileField().setText(logFilepath);
		// Zero and negative values leave the field empty, and save() reads an empty field back as
		// -1.
		if (startingMediaID > 0) {
			editComponent.getStartingMediaIdField().setText(startingMediaID + "");
		}
		editComponent.getMappingFileField().setText(mappingFilepath);
		// Show/hide the directory structure button
		if (profileToTrigger != null && profileToTrigger.preserveDirStructure) {
			editComponent.getLpsDirStructureButton().setVisible(true);
		} else {
			editComponent.getLpsDirStructureButton().setVisible(false);
		}
		
		// Add the fields
		Vector fields = collection.getServer().getFields(collection.getTemplateID());
		for (int i = 0; i < fields.size(); i++) {
			CollectionServerField field = ((CollectionServerField)fields.elementAt(i));
			editComponent.getFieldComboBox().addItem(field);
			if (mappingFieldID == field.getIndex()) {
				editComponent.getFieldComboBox().setSelectedItem(field);
			}
		} // !loop
		
		// Add the media in this batch to the process list
		getBatchElements();
		for (int i = 0; i < batchElements.size(); i++) {
			CcMediaBatchElement element = (CcMediaBatchElement)batchElements.get(i);
			if (element != null) {
				processListManager.addItemToProcessList(new CcMediaBatchProcessListItem(element));
			}
		} // !loop
		
		return editComponent;
	} // !getEditComponent


	/** 
	 * Saves this Batch object, using the property values in the edit component.
	 */
	public void save() {
		CcMediaBatch.debugOut("Save.", 3);

		// See what has been changed
		requiresCommit = false;
		if (hasChanged(batchName, editComponent.getBatchNameField().getText())) {
			batchName = editComponent.getBatchNameField().getText();
		}
		if (hasChanged(destDir, editComponent.getDestinationField().getText())) {
			destDir = editComponent.getDestinationField().getText();
		}
		if (hasChanged(lpsDir, editComponent.getLpsDirectoryField().getText())) {
			lpsDir = editComponent.getLpsDirectoryField().getText();
		}
		if (hasChanged(this.logFilepath, editComponent.getLogFileField().getText())) {
			this.logFilepath = editComponent.getLogFileField().getText();
		}
		
		String startingMediaIDString = editComponent.getStartingMediaIdField().getText();
		if ((startingMediaIDString == null) || (startingMediaIDString.trim().equals(""))) {
			// An empty field is treated as -1, which matches the stored "no starting ID" value so
			// it does not count as a change.
			startingMediaIDString = "-1";
		}

		try
		{
			if (hasChanged(startingMediaID + "", startingMediaIDString))
			{
				// Text that is not an int, or that is outside the int range, throws here and is
				// ignored, so startingMediaID keeps its old value.
				this.startingMediaID = Integer.parseInt(startingMediaIDString);
			}
		}
		catch (Exception ex)
		{
		
		}
		
		
		if (hasChanged(this.mappingFilepath, editComponent.getMappingFileField().getText())) {
			this.mappingFilepath = editComponent.getMappingFileField().getText();
		}
		
		// Ignore a missing selection
		try {
			CollectionServerField field = (CollectionServerField)editComponent.getFieldComboBox().getSelectedItem();
			// A null selection causes a NullPointerException, which the catch below swallows, so
			// the mapping field stays as it was.
			int fieldID = field.getIndex();
			if (hasChanged(this.mappingFieldID, fieldID)) {
				this.mappingFieldID = fieldID;
			}
		} catch (Exception e) {}

		// Ignore a missing selection
		try {
			CcBatchProfile profile = (CcBatchProfile)editComponent.getProfileComboBox().getSelectedItem();
			int profileID = profile.getIndex();
			if (hasChanged(this.resProfileID, profileID)) {
				this.resProfileID = profileID;
				batchProfile = null;
				resolutions = null;
			}
		} catch (Exception e) {}
		
		// See if batch elements have changed
		List updatedBatchElements = getUpdatedElementsFromEditComponent();
		// When requiresCommit is already true, this returns true without comparing the lists, so
		// the edited list replaces the old one whenever any field has changed.
		if (haveBatchElementsChanged(batchElements, updatedBatchElements)) {
			batchElements = updatedBatchElements;
		}
		
		// Mark this object as completely created
		creationCompleted = true;
		
		// If this request has changed...
		if (requiresCommit) {
			// Commit it & close the edit lock
			collection.getServer().commitDataObject(this);
		} else {
			// just release the edit lock
			cancelEdit();
		}
	} // !save


	/**
	 * Cancels the editing of this Batch object.
	 */
	public void cancel() {
		CcMediaBatch.debugOut("Cancel.", 3);
		editComponent = null;
		cancelEdit();
	} // !cancel
	
	
	private void cancelEdit() {
		// The server releases the edit lock, and after that any attached task item is marked
		// cancelled.
		collection.getServer().cancelEdit(this);
		
		// Perform any necessary cleanup
		if (taskItem != null) {
			taskItem.setTaskItemCancelled();						
		}

	} // !cancelEdit


	/**
	 * Used to populate the edit window panel titles.
	 *
	 * @return the name of this Batch object.
	 */	
	public String getEditWindowTitle() {
		String tit = "Media Batch";
		// A name that is empty or only whitespace leaves just the base title.
		if (getBatchName() != null && !getBatchName().trim().equals("")) {
			tit += " - " + getBatchName();
		}
		
		return tit;
	} // !getEditWindowTitle


	/**
	 * Used to populate the edit window panel icons.
	 *
	 * @return the icon.
	 */	
	public ImageIcon getEditWindowIcon() {
		return IconMaker.createImage("images/collection-server-field-groups-node-icon.gif");
	} // !getEditWindowIcon


	/**
	 * Returns the unique identifier of the Batch object.
	 *
	 * @return the ID.
	 */
	public String getUniqueIdentifier() {
		return "" + getIndex();
	} // !getUniqueIdentifier


	/** 
	 * Checks this Batch object for equality with another object.
	 *
	 * @param ob the object to check.
	 * @return whether the 2 objects are equal.
	 */
	public boolean equals(Object ob) {
		// Any DatabaseRecord is compared by batch ID only, so a record of another type never
		// equals a batch. hashCode is not overridden to match.
		if (ob instanceof DatabaseRecord) {
			return equalsRecord((DatabaseRecord)ob);
		} else {
			return super.equals(ob);	
		}
	} // !equals


	/** 
	 * Checks this object for equality with a database record.
	 *
	 * @return whether the batch and the database record are equal.
	 */
	public boolean equalsRecord(DatabaseRecord record) {
		if (record instanceof CcMediaBatch) {
			return (getBatchID() == ((CcMediaBatch)record).getBatchID());
		} else {
			return false;	
		}
	} // !equalsRecord

	
	/**
	 * Starts the process of creating the media for this batch.
	 */
	public void startBatchProcessing(){
		CcMediaBatch.debugOut("Start batch processing.");
		// save the edit component data
		save();
		
		// close the dialog
		EditDialog dialog = getParentEditDialog();
		if (dialog != null) {
			dialog.closeDialog(null);
		}

		//-- Create the media creator and start it up
		CcMediaCreator mCreator = new CcMediaCreator(collection.getServer(), this);
		mCreator.setTaskItem(taskItem);
		// The resample and source image settings are read from the administrator each time
		// processing starts.
		mCreator.setResampleDuringResize(collection.getServer().getInsightAdministrator().readResampleDuringResize());
		mCreator.setProcessSourceImage(collection.getServer().getInsightAdministrator().readProcessSourceImage());
		mCreator.show();
	} // !startBatchProcessing


	/**
	 * Gets the parent dialog so it can be closed.
	 *
	 * @return the parent dialog.
	 */
	protected EditDialog getParentEditDialog() {
		if (editComponent == null) {
			return null;
		}
		
		// The code walks up the Swing parent chain, and if no EditDialog is found it reaches null,
		// so the method returns null.
		Component comp = editComponent.getParent();

		while (comp != null) {
			if (comp instanceof EditDialog) {
				break;
			} else {
				comp = comp.getParent();
			}
		}

		return (EditDialog)comp;
	} // !getParentEditDialog


	/**
	 * Checks to see if the passed in batch elements differ from the updated ones.
	 *
	 * @param batchEleriesToCheck the current list of <code>BatchElement</code> objects.
	 * @param updatedBatchEleries the updated list of <code>BatchElement</code> objects.
	 */	
	public boolean haveBatchElementsChanged(List batchEleriesToCheck, List updatedBatchEleries) {
		boolean changed = false;

		// see if changes have already been detected by another method
		changed = requiresCommit;

		List eleries = batchEleriesToCheck;
		List updatedEleries = updatedBatchEleries;
		// Lists of the same size are compared by membership only, so a reordered list counts as
		// unchanged, and duplicates can hide an element that was swapped out.
		if (!changed && (eleries.size() == updatedEleries.size())) {
			// only bother checking the equality of each element if no changes have been detected yet
			// and the list of eleries is even the same size
			for (int i = 0; !changed && i < updatedEleries.size(); i++) {
				if (!eleries.contains((CcMediaBatchElement)updatedEleries.get(i))) {
					// Can't find the same ery in the new list
					changed = true;
				}
			}
		} else {
			// either changed previously, or the following must be true:
			//	((!requiresCommit) && (eleries.size() != updatedEleries.size()))
			changed = true;
		}

		// If the updated list is different than the current, set the flag on...
		if (changed) {
			requiresCommit = true;
		}
		
		// return result
		return changed; 
	} // !haveBatchElementsChanged 


	/** 
	 * Gets a <code>Vector</code> containing <code>BatchElements</code> from the elements in the editComponent's process list.
	 */	
	protected Vector getUpdatedElementsFromEditComponent() {
		Vector elements = new Vector();
		// This assumes the process list uses a DefaultListModel; any other model type throws a
		// ClassCastException.
		Enumeration en = ((DefaultListModel)editComponent.getProcessList().getModel()).elements();
		while (en.hasMoreElements()) {
			elements.addElement(new CcMediaSourceRecord(collection, (CcMediaBatchProcessListItem)en.nextElement()));
		}
		
		return elements;
	} // !getUpdatedElementsFromEditComponent


	
	/** 
	 * Updates the LPS directory field of the edit component from this batch.
	 */	
	public void updateEditComponentLpsDir() {
		// Only the field is refreshed; the lpsDir value itself is taken from the text field later,
		// in save().
		editComponent.getLpsDirectoryField().setText(lpsDir != null ? lpsDir : "");
	} // !updateEditComponentLpsDir
	
	
	/** 
	 * Loads the specified mapping file to resolve the objectKeys for any valid mappings found.
	 */	
	public void loadMappingFileIntoEditComponent() {
		if (processListManager != null) {
			processListManager.loadMappingFileIntoEditComponent();
		}
	} // !loadMappingFileIntoEditComponent
	
	
	/** 
	 * Has the process list manager, if any, add the current match to the process list.
	 */	
	public void addMatchToProcessList() {
		if (processListManager != null) {
			processListManager.addMatchToProcessList();
		}
	} // !addMatchToProcessList

	
	/** 
	 * Has the process list manager, if any, remove the selection from the process list.
	 */	
	public void removeFromProcessList() {
		if (processListManager != null) {
			processListManager.removeFromProcessList();
		}
	} // !removeFromProcessList


	/** 
	 * Adds the given source files to the process list manager.
	 *
	 * @param files the files to add.
	 */	
	public void addSourceFiles(File[] files) {
		// A null array adds nothing. Each file is passed on one at a time, and nothing is added
		// while there is no process list manager.
		for (int i = 0; files != null && i < files.length; i++)	{
			addSourceFile(files[i]);
		} // !loop
	}
	
	public void addSourceFile(File file) {
		if (processListManager != null) {
			processListManager.addSourceFiles(file); 
		}
	} // !addSourceFile


	/** 
	 * Links source media files to objects in Insight.
	 */	
	public void matchObjectsAndMedia() {
		if (processListManager != null) {
			processListManager.matchObjectsAndMedia(); 
		}
	} // !matchObjectsAndMedia
	
	
	public static void debugOut(String debugString)
	{
		// Level 2 is the default debug level for messages logged by this class.
		debugOut(debugString, Debug.MEDIUM);
	} // !debugOut
    
    
    /** This method calls Debug.debugOut but prepends <code>CcMediaBatch:</code> to the front of the string. */
    public static void debugOut(String debugString, int debugLevel)
    {
    	Debug.debugOut("CcMediaBatch: " + debugString, debugLevel);
    } // !debugOut
} // !Batch
