/*
 * Holds one media-creation batch: its settings, its resolution profile and a list of elements.
 * Elements are found by destination media ID through a linear scan, or by source filename through
 * a map that is built on first use. The first constructor makes a new, unsaved batch that is
 * already marked modified. The second rebuilds a stored batch, marks it saved and turns null
 * strings into empty ones. The batch's own dirty flag changes only through its setters and
 * setHasBeenSaved, while hasModifiedElements asks each element for its own flag.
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

public class MediaBatch implements IMediaBatch, Serializable{
	
	static final long serialVersionUID = 1078871328387304523L;

	protected Integer uniqueCollectionID;
	protected CollectionKeyWrapper collectionKey;
	protected boolean hasBeenSaved = false;
	/**
	 * Set by the first constructor, setMappingFieldID and setBatchStatus when a value really
	 * changes. It is cleared by setHasBeenSaved or by setModifiedSinceLastCommit(false).
	 */
	private boolean modifiedSinceLastCommit = false;

	protected int batchID;
	protected String batchName;
	protected int batchStatus;
	protected int resProfileID;
	protected String destDir;
	protected String lpsDir;
	protected int lpsId;
	protected String logFilepath;
	protected String mappingFilepath;
	protected int mappingFieldID;

	/**
	 * Raw list of IMediaBatchElement. The second constructor leaves it null until setBatchElements
	 * or addBatchElement supplies one, so every reader checks for null first.
	 */
	protected List batchElements = null;
	protected IMediaBatchProfile batchProfile = null;
	/**
	 * Stays -1 for batches made with the first constructor.
	 */
	protected long startingMediaID = -1;
	/**
	 * Cache from source filename to element. Null means stale; it is rebuilt by the next
	 * getBatchElementBySourceFilename call.
	 */
	protected Map filenameElementMap = null;

	public MediaBatch(Integer uniqueCollectionID, IMediaBatchProfile profile, CollectionKeyWrapper collectionKey,
						String batchName, String destDir, String logFilepath){

		this.uniqueCollectionID = uniqueCollectionID;
		this.collectionKey = collectionKey;

		// The profile ID is copied here, so a null profile throws NullPointerException in either
		// constructor.
		this.resProfileID = profile.getProfileId();

		this.batchProfile = profile;
		this.batchName = batchName;
		this.destDir = destDir;
		this.logFilepath = logFilepath;

		batchElements = new ArrayList();
		// A brand-new batch has nothing stored yet, so it starts out dirty.
		modifiedSinceLastCommit = true;
	}

	public MediaBatch(Integer uniqueCollectionID, int batchID, String batchName, int batchStatus, IMediaBatchProfile
				batchProfile, String destDir, String lpsDir, int lpsId, String logFilepath,
				String mappingFilepath, int mappingFieldID, long startingMediaID){

		this.uniqueCollectionID = uniqueCollectionID;

		this.batchID = batchID;
		// Stored nulls become empty strings so that getters never return null for these fields.
		this.batchName = (!(batchName == null)) ? batchName : "";
		this.batchStatus = batchStatus;

		this.resProfileID = batchProfile.getProfileId();

		this.batchProfile = batchProfile;
		this.destDir = InsightUtilities.rightTrimSlashes((destDir == null) ? "" : destDir);
		this.lpsDir = (lpsDir == null) ? "" : lpsDir;
		this.lpsId = lpsId;
		this.logFilepath = (logFilepath == null) ? "" : logFilepath;
		this.mappingFilepath = (mappingFilepath == null) ? "" : mappingFilepath;
		this.mappingFieldID = mappingFieldID;
		this.startingMediaID = startingMediaID;

		// Rebuilt from stored values, so it counts as saved and the dirty flag stays false.
		hasBeenSaved = true;
	}


	public int getMappingFieldID(){

		return mappingFieldID;
	}


	public void setMappingFieldID(int mappingFieldID){

		// The dirty flag changes only on a real change, but the loop below still runs, so every
		// element gets the ID even when it was already equal.
		if(this.mappingFieldID != mappingFieldID){

			modifiedSinceLastCommit = true;
			this.mappingFieldID = mappingFieldID;

		}

		// so only a field id needs to be passed to update the object key field for all the batch elements
		if(batchElements != null){

			Iterator elementIter = batchElements.iterator();
			while(elementIter.hasNext()){

				((IMediaBatchElement)elementIter.next()).setObjectKeyFieldID(mappingFieldID);

			}
		}
	}


	public String getMappingFilepath(){

		return mappingFilepath;
	}


	public String getLpsDir(){

		return lpsDir;
	}

	public void setLpsDir(String lpsDirPath){

		lpsDir = lpsDirPath;
	}

	public int getLpsId(){

		return lpsId;
	}

	public void setLpsId(int lpsId){

		this.lpsId = lpsId;
	}

	public List getResolutions(){

		return batchProfile.getResolutions();
	}


	public long getStartingMediaID(){

		return startingMediaID;
	}


	public IMediaBatchProfile getBatchProfile(){

		return batchProfile;
	}


	public void setBatchStatus(int batchStatus){

		// Same rule as the mapping field ID: assigning an equal status leaves the dirty flag
		// alone.
		if(this.batchStatus != batchStatus){

			modifiedSinceLastCommit = true;

		}
		this.batchStatus = batchStatus;
	}


	public Integer getUniqueCollectionID(){

		return uniqueCollectionID;
	}


	public String getUltimateUrlPrefix(){

		// Returns null when there is no profile, rather than failing.
		if (getBatchProfile() == null) return null;
		else return getBatchProfile().getUrlPrefix();

	}


	public String getUltimateSidUrlPrefix(){

		return getBatchProfile().getSidUrlPrefix();
	}


	/**
	 * Returns the live list, not a copy. Edits made through it do not reset the filename cache, so
	 * callers must call updateHashes afterwards.
	 */
	public List getBatchElements(){

		return batchElements;
	}


	public int getBatchID(){

		return batchID;
	}


	public void setBatchID(int batchID){

		this.batchID = batchID;
	}


	public String getBatchName(){

		return batchName;
	}


	public int getBatchProfileID(){

		return resProfileID;
	}


	public int getBatchStatus(){

		return batchStatus;
	}


	public String getDestDir(){

		return destDir;
	}


	public String getLogFilepath(){

		return logFilepath;
	}


	/**
	 * Returns the first element, in list order, whose destination media ID matches. Returns null
	 * when none match or the list is null.
	 */
	public IMediaBatchElement getBatchElement(long mediaId){

		IMediaBatchElement batchElement;

		if(batchElements != null){

			Iterator batchElementIter = batchElements.iterator();
			while(batchElementIter.hasNext()){

				batchElement = (IMediaBatchElement) batchElementIter.next();
				if(batchElement.getDestMediaID() == mediaId){

					return batchElement;

				}
			}
		}

		return null;
	}


	public void addBatchElement(IMediaBatchElement batchElement){

		if(batchElements == null){

			batchElements = new ArrayList();

		}

		batchElements.add(batchElement);

		// The new element may bring a new filename, so the cache is dropped and rebuilt on the
		// next lookup.
		filenameElementMap = null;
	}


	public void setBatchElements(List batchElements){

		this.batchElements = batchElements;

		filenameElementMap = null;
	}


	public boolean hasBeenSaved(){

		return hasBeenSaved;
	}


	/**
	 * Clears the batch's own dirty flag only; each element keeps its own flag.
	 */
	public void setHasBeenSaved(boolean hasBeenSaved){

		this.hasBeenSaved = hasBeenSaved;

		modifiedSinceLastCommit = false;

	}


	/**
	 * Returns null for an unknown name. Null and empty names are never put in the map, so looking
	 * them up always gives null.
	 */
	public IMediaBatchElement getBatchElementBySourceFilename(String sourceFilename){

		if(filenameElementMap == null){

			hashElementsByFilename();

		}

		return (IMediaBatchElement) filenameElementMap.get(sourceFilename);
	}


	/**
	 * Call this after changing elements' filenames or the list returned by getBatchElements.
	 */
	public void updateHashes(){

		filenameElementMap = null;
	}

	private void hashElementsByFilename(){

		if(filenameElementMap == null){

			filenameElementMap = new HashMap();

		}else{

			filenameElementMap.clear();

		}

		if(batchElements != null){

			IMediaBatchElement batchElement;
			String batchElementFilename;
			Iterator elementIter = batchElements.iterator();
			while(elementIter.hasNext()){

				batchElement = (IMediaBatchElement) elementIter.next();
				batchElementFilename = batchElement.getSourceFilename();
				if(batchElementFilename != null && !batchElementFilename.equals("")){

					// With duplicate filenames the later element overwrites the earlier one, so a
					// lookup returns the last match in list order.
					filenameElementMap.put(batchElementFilename, batchElement);

				}
			}
		}
	}

	public boolean isModifiedSinceLastCommit(){
		return modifiedSinceLastCommit;
	}

	public void setModifiedSinceLastCommit(boolean modifiedSinceLastCommit){
		this.modifiedSinceLastCommit = modifiedSinceLastCommit;
	}

	/**
	 * Stops at the first modified element. An empty or null list gives false.
	 */
	public boolean hasModifiedElements(){

		boolean rc = false;

		if(batchElements != null){

			Iterator elementIter = batchElements.iterator();
			IMediaBatchElement element;
			while(elementIter.hasNext()){

				element = (IMediaBatchElement)elementIter.next();
				if(element.isModifiedSinceLastCommit()){

					rc = true;
					break;

				}
			}
		}

		return rc;
	}

	public CollectionKeyWrapper getCollectionKeyWrapper(){

		return collectionKey;
	}
}
