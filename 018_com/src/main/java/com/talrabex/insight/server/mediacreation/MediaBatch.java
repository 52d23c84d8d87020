/*
 * Models one media transformation batch: its collection, profile, destination, status and an
 * ordered list of elements. The shorter constructors create an unsaved batch that is already
 * marked modified. The long constructor rebuilds a saved batch, turning null strings into empty
 * ones. Some setters raise the modified flag when a value changes, and setHasBeenSaved clears it
 * after a commit. Lookups by source filename use a lazily built map, which every change to the
 * element list must discard, either directly or through updateHashes.
 */
package com.talrabex.insight.server.mediacreation;

import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of a source -> destination
 * media transformation batch.
 */
public class MediaBatch implements IMediaBatch, Serializable
{
	static final long serialVersionUID = 1078871328387304523L;

	protected Integer uniqueCollectionID;
	protected CollectionKeyWrapper collectionKey;
	/**
	 * True once the batch exists in storage; set by the loading constructor and by
	 * setHasBeenSaved.
	 */
	protected boolean hasBeenSaved = false;
	/**
	 * Dirty flag raised by the creating constructor, setMappingFieldID and setBatchStatus on a
	 * real change, and cleared by setHasBeenSaved.
	 */
	private boolean modifiedSinceLastCommit = false;

	protected int batchID;
	protected String batchName;
	protected int batchStatus;
	/**
	 * Copy of the profile's id taken at construction; getBatchProfileID returns this copy rather
	 * than asking the profile again.
	 */
	protected int resProfileID;
	protected String destDir;
	protected String lpsDir;
	protected int lpsId;
	protected String logFilepath;
	protected String mappingFilepath;
	protected int mappingFieldID;
	/**
	 * Stays null after the loading constructor until addBatchElement or setBatchElements supplies
	 * a list, so every reader checks for null.
	 */
	protected List batchElements = null;
	protected boolean isBookBatch = false;
	protected IMediaBatchProfile batchProfile = null;
	/**
	 * Remains -1 unless the loading constructor supplies a value.
	 */
	protected long startingMediaID = -1;

	// Map of the batch elements by filename.
	protected Map filenameElementMap = null;
	
	//*****************************************************************************
	// Public Constructors
	//*****************************************************************************

	/**
	 * Creates a new, unsaved batch with an initial
	 * empty media element list.
	 */
	public MediaBatch(Integer uniqueCollectionID, IMediaBatchProfile profile, CollectionKeyWrapper collectionKey, String batchName, String destDir,
		String logFilepath)
	{
		// Delegates with isBookBatch false.
		this(uniqueCollectionID, profile, collectionKey, batchName, destDir, false, logFilepath);
 	}

	public MediaBatch(Integer uniqueCollectionID, IMediaBatchProfile profile, CollectionKeyWrapper collectionKey, String batchName, String destDir,
		boolean isBookBatch, String logFilepath)
	{
		this.uniqueCollectionID = uniqueCollectionID;
		this.collectionKey = collectionKey;
		// The profile must be non-null, because its id is read immediately.
		this.resProfileID = profile.getProfileId();
		this.batchProfile = profile;
		this.batchName = batchName;
		this.destDir = destDir;
		this.logFilepath = logFilepath;
		this.isBookBatch = isBookBatch;
		this.batchElements = new ArrayList();
		// Nothing is stored yet, so the batch starts dirty while hasBeenSaved stays false.
		modifiedSinceLastCommit = true;
 	}

	public MediaBatch(Integer uniqueCollectionID, int batchID, String batchName, int batchStatus,
		IMediaBatchProfile batchProfile, String destDir, String lpsDir, int lpsId, String logFilepath,
		String mappingFilepath, int mappingFieldID, long startingMediaID, boolean isBookBatch)
	{
		this.uniqueCollectionID = uniqueCollectionID;
		this.batchID = batchID;
		this.batchName = (batchName == null ? "" : batchName);
		this.batchStatus = batchStatus;
		this.resProfileID = batchProfile.getProfileId();
		this.batchProfile = batchProfile;
		this.destDir = InsightUtilities.rightTrimSlashes(destDir == null ? "" : destDir);
		this.lpsDir = (lpsDir == null ? "" : lpsDir);
		this.lpsId = lpsId;
		this.logFilepath = (logFilepath == null ? "" : logFilepath);
		this.mappingFilepath = (mappingFilepath == null ? "" : mappingFilepath);
		this.mappingFieldID = mappingFieldID;
		this.startingMediaID = startingMediaID;
		this.isBookBatch = isBookBatch;
		// A loaded batch counts as saved and, unlike a new one, starts unmodified.
		hasBeenSaved = true;
	}

	//*****************************************************************************
	// Public Methods
	//*****************************************************************************

	public int getMappingFieldID() { return mappingFieldID; }

	public void setMappingFieldID(int id)
	{
		// Only a different id dirties the batch, but the id is still pushed to every element
		// below, so elements that hold another id are brought in line.
		if (mappingFieldID != id)
		{
			modifiedSinceLastCommit = true;
			mappingFieldID = id;
		}
		if (batchElements != null)
		{
			Iterator it = batchElements.iterator();
			while (it.hasNext())
			{
				IMediaBatchElement element = (IMediaBatchElement)it.next();
				element.setObjectKeyFieldID(id);
			}
		}
	}

	public String getMappingFilepath() { return mappingFilepath; }

	public String getLpsDir() { return lpsDir; }

	public void setLpsDir(String dir) { lpsDir = dir; }

	public int getLpsId() { return lpsId; }

	public void setLpsId(int id) { lpsId = id; }

	public List getResolutions() {
		return batchProfile.getResolutions();
	}

	public long getStartingMediaID() { return startingMediaID; }

	public IMediaBatchProfile getBatchProfile() {
		return batchProfile;
	}

	/**
	 * Sets the batch status, marking the batch as modified
	 * if the status changes.
	 */
	public void setBatchStatus(int status)
	{
		// The value is stored either way; only a change raises the dirty flag.
		if (batchStatus != status)
		{
			modifiedSinceLastCommit = true;
		}
		batchStatus = status;
	}

	public Integer getUniqueCollectionID() { return this.uniqueCollectionID; }

	public String getUltimateUrlPrefix() {
		// Returns null when no profile is set instead of throwing.
		if (getBatchProfile() == null) { return null; }
		return getBatchProfile().getUrlPrefix();
	}

	public String getUltimateSidUrlPrefix() {
		return getBatchProfile().getSidUrlPrefix();
	}

	public List getBatchElements() { return batchElements; }

	public int getBatchID() { return batchID; }

	public void setBatchID(int id) { batchID = id; }

	public String getBatchName() { return batchName; }

	public int getBatchProfileID() { return resProfileID; }

	public int getBatchStatus() { return batchStatus; }

	public String getDestDir() { return destDir; }

	public String getLogFilepath() { return logFilepath; }

	/**
	 * Linear scan by destination media id that returns the first match, or null when there are no
	 * elements.
	 */
	public IMediaBatchElement getBatchElement(long mediaID)
	{
		IMediaBatchElement element = null;

		if (batchElements != null)
		{
			Iterator it = batchElements.iterator();
			while (it.hasNext())
			{
				element = (IMediaBatchElement)it.next();
				if (element.getDestMediaID() == mediaID)
				{
					return element;
				}
			}
		}

		return null;
	}

	/**
	 * Adds the specified media batch element to the
	 * end of the ordered list.
	 */
	public void addBatchElement(IMediaBatchElement element)
	{
		if (batchElements == null)
		{
			batchElements = new ArrayList();
		}
		batchElements.add(element);
		// Invalidates the filename map so that the next lookup rebuilds it including this element.
		filenameElementMap = null;
	}

	public void setBatchElements(List elements)
	{
		// The list is kept by reference, so later outside edits to it are not seen by the filename
		// map until updateHashes is called.
		this.batchElements = elements;
		filenameElementMap = null;
	}

	public boolean hasBeenSaved() { return hasBeenSaved; }

	public void setHasBeenSaved(boolean saved)
	{
		hasBeenSaved = saved;
		// Both saving and unsaving clear the dirty flag, treating the current state as committed.
		modifiedSinceLastCommit = false;
	}

	public IMediaBatchElement getBatchElementBySourceFilename(String filename)
	{
		if (filenameElementMap == null){
			// Builds the map on first use or after any invalidation.
			hashElementsByFilename();
		}

		IMediaBatchElement batchElement = (IMediaBatchElement)filenameElementMap.get(filename);
		// For book batches, fall back to an http element name containing the filename.
		if (batchElement == null && isBookBatch){
			Iterator batchElementNames = filenameElementMap.keySet().iterator();
			if (batchElementNames != null){
				String elementFilename;
				// Stops as soon as a match is found.
				while (batchElement == null && batchElementNames.hasNext()){
					elementFilename = (String)batchElementNames.next();
					if (elementFilename.toLowerCase().startsWith("http")){
						if (elementFilename.toLowerCase().indexOf(filename.toLowerCase()) != -1){
							batchElement = (IMediaBatchElement)filenameElementMap.get(elementFilename);
						}
					}
				}
			}
		}
		return batchElement;
	}

	/**
	 * Discards the filename map so that it is rebuilt on the next
	 * lookup. Must be called after every add or remove to the
	 * MediaBatchElement list.
	 */
	public void updateHashes()
	{
		filenameElementMap = null;
	}

	private void hashElementsByFilename()
	{
		if (filenameElementMap == null)
		{
			filenameElementMap = new HashMap();
		}
		else
		{
			filenameElementMap.clear();
		}
		if (batchElements != null)
		{
			Iterator it = batchElements.iterator();
			String filename = null;
			while (it.hasNext())
			{
				IMediaBatchElement element = (IMediaBatchElement)it.next();
				filename = element.getSourceFilename();
				// Book elements without a source filename are keyed by their source directory
				// instead.
				if (isBookBatch && element.getSourceDirectory() != null && element.getSourceFilename() == null){
					filename = element.getSourceDirectory();
				}
				// Null or empty keys are skipped; when two elements share a filename, the later
				// one in the list replaces the earlier one.
				if (filename != null && !filename.equals(""))
				{
					filenameElementMap.put(filename, element);
				}
			}
		}
	}

	public boolean isModifiedSinceLastCommit() { return modifiedSinceLastCommit; }

	public void setModifiedSinceLastCommit(boolean modifiedSinceLastCommit) { this.modifiedSinceLastCommit = modifiedSinceLastCommit; }

	public boolean hasModifiedElements()
	{
		boolean rc = false;
		if (batchElements != null)
		{
			Iterator it = batchElements.iterator();
			// Stops at the first modified element; the batch's own dirty flag is not consulted
			// here.
			while (!rc && it.hasNext())
			{
				IMediaBatchElement mbe = (IMediaBatchElement)it.next();
				if (mbe.isModifiedSinceLastCommit())
				{
					rc = true;
				}
			}
		}
		return rc;
	}

	public CollectionKeyWrapper getCollectionKeyWrapper()
	{
		return collectionKey;
	}

	public boolean isBookBatch()
	{
		return isBookBatch;
	}

	public void setBookBatch(boolean isBookBatch)
	{
		this.isBookBatch = isBookBatch;
	}

}
