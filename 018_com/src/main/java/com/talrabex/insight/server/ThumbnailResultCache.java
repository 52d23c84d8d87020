package com.talrabex.insight.server;

import com.talrabex.insight.server.backend.TrinityConnector;

import java.util.List;
import java.util.Vector;

/**
* This class contains the results of a search query along with any other useful information associated with them.
*/
public class ThumbnailResultCache {

	protected ThumbnailQuery thumbQuery = null;
	protected Vector results = null;
	protected IscrMap iscrMap = null;
	protected ThumbnailDistribution distribution = null;
	protected DynamicThumbnailDistribution dynamicDistribution = null;
	protected Integer uniqueCollectionID = null;

	public static void debugOut(String s) {
		Debug.debugOut("TRC: "+s);
	}


	/**
	* Creates a new ThumbnailResultCache object.
	*/
	public ThumbnailResultCache(Integer uniqueCollectionID, ThumbnailQuery tq) {

		this.thumbQuery = tq;
		this.uniqueCollectionID = uniqueCollectionID;
	}


	/**
	* Sets the IscrMap object for this thumbnail result cache.
	*/
	public void setIscrMap(IscrMap map) {

		iscrMap = map;
	}


	/**
	* Sets the results field of this cache and creates the distributions for this results set.
	*/
	protected void setResults(Vector thumbResults, int maxBucketSize) {

		// Results passed in are assumed already sorted; they are only tallied, not reinserted, so
		// the distributions match their order.
		InsightSmartClientResults iscr = null;

		results = thumbResults;
		// Both distributions are rebuilt from scratch, so calling this again discards earlier
		// tallies.
		distribution = new ThumbnailDistribution();
		dynamicDistribution = new DynamicThumbnailDistribution(maxBucketSize);

		for (int i = 0; i < results.size(); i++) {
			iscr = (InsightSmartClientResults)results.get(i);
			addThumbnail(iscr, true);
		}
	}
	
	
	/**
	* Returns the dynamic distribution for this thumbnail result set.
	*/
	public synchronized DynamicThumbnailDistribution getDynamicDistribution() {
	
		return dynamicDistribution;
	}

	
	/**
	* Returns the distribution for this thumbnail result set.
	*/
	public synchronized ThumbnailDistribution getDistribution() {
	
		return distribution;
	}


	/**
	* Returns the IscrMap object for this set of thumbnails.
	*/
	public synchronized IscrMap getIscrMap() {
	
		return iscrMap;
	}
	

	/**
	* Returns the total number of thumbnails in this result set.
	*/
	public int getTotalCount() {
	
		// Prefers the distribution's count, since it is kept in step with adds and removes; falls
		// back to the raw vector before results are set.
		if (distribution != null) {
			return distribution.totalCount;
		}
		else if (results != null) {
			return results.size();
		}
		else {
			return 0;
		}
	}
	

	/**
	* Returns the InsightSmartClientResults mapped to a given Vector of ThumbnailTallyMarks.
	*/
	public Vector getThumbnails(Vector tallyMarks) {
	
		InsightSmartClientResults iscr = null;
		Vector toReturn = new Vector();
		ThumbnailTallyMark ttm = null;

		// Without a map, this does a linear scan that relies on each result being equal to its
		// tally mark; the loop stops once every mark has been matched.
		if (iscrMap != null) {
			for (int i = 0; (tallyMarks != null) && (i < tallyMarks.size()); i++) {
				ttm = (ThumbnailTallyMark)tallyMarks.get(i);
				iscr = iscrMap.getIscr(ttm.getObjectID(), ttm.getImageID(), ttm.isMultiview(), ttm.isMultipage(), 0);
				if (iscr != null) {
					toReturn.add(iscr);
				}
			}
		}
		else {
			// Here a null tallyMarks or unset results throws NullPointerException.
			for (int i = 0; (i < results.size()) && (toReturn.size() != tallyMarks.size()); i++) {
				iscr = (InsightSmartClientResults)results.elementAt(i);
				int index = tallyMarks.indexOf(iscr);
			
				if (index > -1) {
					toReturn.addElement(iscr);
				}
			}
		}
		
		return toReturn;
	}

	
	/**
	* Atomically removes the InsightSmartClientResults with the given keys and adds the given InsightSmartClientResults.
	* It uses removeThumbnails(List) and addThumbnails(List).
	*/
	public synchronized void replaceThumbnails(List oldObjectIDs, List newThumbnails) {
	
		// Removal runs first, so a replacement with the same object ID is not removed straight
		// after being added.
		removeThumbnails(oldObjectIDs);
		addThumbnails(newThumbnails);
	}
	
	
	/**
	* Adds multiple InsightSmartClientResults to the results vector and the distributions.
	*/
	protected synchronized void addThumbnails(List iscrs) {

		for (int i = 0; (iscrs != null) && (i < iscrs.size()); i++) {
			addThumbnail((InsightSmartClientResults)iscrs.get(i), false);
		}
		// Buckets are recalculated once after the whole batch rather than per thumbnail.
		dynamicDistribution.calculateBuckets();
	}
	
	
	/**
	* Adds a single InsightSmartClientResults to the results vector and the distributions.
	*/
	protected synchronized void addThumbnail(InsightSmartClientResults iscr, boolean distributionsOnly) {

		ThumbnailTallyMark ttm = null;
		
		if (iscr != null) {
			iscr.institutionID = thumbQuery.getInstitutionID();
			iscr.collectionID = thumbQuery.getCollectionID();
			iscr.vcID = thumbQuery.getVCID();
			// An empty or blank sort string is replaced: a nonpositive absoluteOrder sorts as a
			// single space, otherwise the converted order value is used.
			if ((iscr.sortString == null) || (iscr.sortString.trim().length() == 0) ) {
				iscr.sortString = (iscr.absoluteOrder <= 0) ? " " : TrinityConnector.convertSortValue(""+iscr.absoluteOrder);
			}
			if (!distributionsOnly) {
				InsightUtilities.addToSortedList(results, iscr);
			}
			ttm = new ThumbnailTallyMark(iscr.sortString, iscr);
			distribution.addTally(ttm);
			dynamicDistribution.addTally(ttm);
			if (iscrMap != null) {
				iscrMap.addIscr(iscr);
			}
			// The query's result count is kept equal to the cache total after every change.
			thumbQuery.resultCount = getTotalCount();
		}
	}
	
	
	/**
	* Adds multiview version of the InsightSmartClientResults specified by the given objectID & imageID to results.
	* This creates a new result by cloning it and setting the hasMviSeries flag to true.
	* The distributions and the IscrMap are updated.
	*/
	public synchronized void addMultiviewThumbnail(long objectID, long imageID, CollectionKey key) {
	
		InsightSmartClientResults iscr;
		InsightSmartClientResults mviIscr;
		ObjectKey nonMviKey;
		ObjectKey mviKey;
		ThumbnailTallyMark ttm;

		// First, check to see if an mvi version is in the results already.
		mviKey = new ObjectKeyWrapper(objectID, imageID, true, false, key);
		// Returns without change if the multiview version is already present, so repeat calls add
		// no duplicate.
		int index = results.indexOf(mviKey);
		if (index == -1) {

			// If the mvi version isn't in results, find the non-mvi version.
			nonMviKey = new ObjectKeyWrapper(objectID, imageID, false, false, key);
			index = results.indexOf(nonMviKey);
			if (index > -1) {

				// The non-mvi result was found.  Get it, clone it, and set the mvi flag.
				iscr = (InsightSmartClientResults)results.elementAt(index);
				mviIscr = (InsightSmartClientResults)iscr.clone();
				mviIscr.hasMviSeries = true;

				// Add the mvi result to the results vector and the distribution(s).
				results.insertElementAt(mviIscr, index + 1);
				ttm = new ThumbnailTallyMark(mviIscr.sortString, mviIscr);
				distribution.addTally(ttm, nonMviKey);
				dynamicDistribution.addTally(ttm);
				if (iscrMap != null) {
					iscrMap.addIscr(mviIscr);
				}
				thumbQuery.resultCount = getTotalCount();
			}
			else {
				debugOut("in addMultiviewThumbnail().  The non-mvi thumbnail was not found.");
			}
		}
	}
	
	
	/**
	* Removes multiple InsightSmartClientResults from the results vector and the distributions.
	*/
	public synchronized void removeThumbnails(List objectIDs) {

		for (int i = 0; (objectIDs != null) && (i < objectIDs.size()); i++) {
			removeThumbnails(((Long)objectIDs.get(i)).longValue());
		}
	}
	
	
	/**
	* Removes all InsightSmartClientResults with the given objectID from the results vector and the distributions.
	*/
	public synchronized void removeThumbnails(long objectID) {

		InsightSmartClientResults iscr = null;
		
		// Handles the case when there are two entries for a certain oid.
		for (int i = 0; (results != null) && i < results.size(); ) {
			iscr = (InsightSmartClientResults)results.get(i);
			if (iscr.getObjectID() == objectID) {
				results.remove(i);
			}
			else {
				i++;
			}
		}

		if (iscrMap != null) {
			iscrMap.removeIscrs(objectID);
		}
		distribution.removeTally(objectID);
		dynamicDistribution.removeTally(objectID);
		thumbQuery.resultCount = getTotalCount();
	}

	
	/**
	* Removes the multiview InsightSmartClientResults from the results vector and the distribution(s).
	*/
	public synchronized void removeMultiviewThumbnail(long objectID, long imageID, CollectionKey key) {

		int index;
		ObjectKeyWrapper mviKey;

		mviKey = new ObjectKeyWrapper(objectID, imageID, true, false, key);
		index = results.indexOf(mviKey);
		if (index > -1) {
			results.removeElementAt(index);
			distribution.removeTally(mviKey);
			dynamicDistribution.removeTally(mviKey);
			if (iscrMap != null) {
				iscrMap.removeIscr(mviKey);
			}
			thumbQuery.resultCount = getTotalCount();
		}
		else {
			debugOut("in removeMultiviewThumbnail().  The target ISCR was not found.");
		}
	}
	
	
	/**
	* Returns the uniqueCollectionID associated with this result cache.
	*/
	public Integer getUniqueCollectionID() {
	
		return uniqueCollectionID;
	}
}
