/*
 * Keeps one query's thumbnail records in a sorted list and mirrors every add or remove into two
 * tally distributions and, when one is set, an IscrMap keyed by object and image. setResults must
 * run first: it creates both distributions, and each later add, remove or count uses them. Every
 * change, including multiview records cloned from a base record, ends by copying the new total
 * into the query's resultCount. The public mutators are synchronized on the instance, so a replace
 * or removal is never interleaved with another change.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.server.backend.TrinityConnector;

import java.util.List;
import java.util.Vector;

public class ThumbnailResultCache
{

	protected Vector results;
	protected Integer uniqueCollectionID;

	protected ThumbnailQuery thumbQuery;
	protected ThumbnailDistribution distribution;
	protected DynamicThumbnailDistribution dynamicDistribution;
	protected IscrMap iscrMap;

	public static void debugOut(String msg)
	{
		Debug.debugOut("TRC: " + msg);
	}

	public ThumbnailResultCache(Integer id, ThumbnailQuery query) { thumbQuery = query; uniqueCollectionID = id; }

	public void setIscrMap(IscrMap iscrMap) { this.iscrMap = iscrMap; }

	/**
	 * Called with records already in sort order, so each one is tallied with presorted=true and is
	 * not inserted into the list a second time while the loop walks that same list. Bucket counts
	 * are not recalculated here, unlike addThumbnails.
	 */
	protected void setResults(Vector res, int bucketCount)
	{
		results = res;
		distribution = new ThumbnailDistribution();
		dynamicDistribution = new DynamicThumbnailDistribution(bucketCount);
		ThumbnailTallyMark tm = null;
		for(int i = 0; i < results.size(); i++)
			addThumbnail((InsightSmartClientResults)results.get(i), true);
	}

	public synchronized DynamicThumbnailDistribution getDynamicDistribution() { return dynamicDistribution; }
	public synchronized ThumbnailDistribution getDistribution() { return distribution; }
	public synchronized IscrMap getIscrMap() { return iscrMap; }

	/**
	 * Prefers the distribution's tally count and falls back to the raw list size only before
	 * setResults has built a distribution; with neither it returns 0.
	 */
	public int getTotalCount()
	{
		int retVal = 0;

		if(distribution != null)
		{
			retVal = distribution.totalCount;
		}
		else if(results != null)
		{
			retVal = results.size();
		}
		return retVal;
	}

	/**
	 * With a map, each tally mark is looked up by object ID, image ID and its multiview and
	 * multipage flags, and misses are dropped. Without one, the result list is scanned in sort
	 * order, keeping records that ttms contains, and the scan stops once as many records as marks
	 * have been found.
	 */
	public Vector getThumbnails(Vector ttms)
	{
		Vector retVal = new Vector();
		InsightSmartClientResults isr = null;

		if(iscrMap != null)
		{
			ThumbnailTallyMark tm = null;

			for(int i = 0; ttms != null && i < ttms.size(); i++)
			{
				tm = (ThumbnailTallyMark)ttms.get(i);
				isr = iscrMap.getIscr(tm.getObjectID(), tm.getImageID(), tm.isMultiview(), tm.isMultipage(), 0);
				if(isr != null)
					retVal.add(isr);
			}
		}
		else
		{
			for(int i = 0; i < results.size() && retVal.size() != ttms.size(); i++)
			{
				isr = (InsightSmartClientResults)results.elementAt(i);
				if(ttms.indexOf(isr) > -1)
					retVal.addElement(isr);
			}
		}
		return retVal;
	}

	/**
	 * Removal runs before adding, inside one lock, so re-added records for a removed object ID are
	 * not deleted again.
	 */
	public synchronized void replaceThumbnails(List removeIDs, List addResults)
	{
		removeThumbnails(removeIDs);
		addThumbnails(addResults);
	}

	/**
	 * Bucket boundaries are recalculated once after the whole batch rather than per record.
	 */
	protected synchronized void addThumbnails(List isrList)
	{
		for(int i = 0; isrList != null && i < isrList.size(); i++)
			addThumbnail((InsightSmartClientResults)isrList.get(i), false);

		//recalc buckets
		dynamicDistribution.calculateBuckets();
	}

	/**
	 * Stamps the query's institution, collection and VC IDs on the record before tallying.
	 */
	protected synchronized void addThumbnail(InsightSmartClientResults isc, boolean presorted)
	{
		if(isc == null)
			return;

		//make sure parts of the collection key is set
		isc.institutionID = thumbQuery.getInstitutionID();
		isc.collectionID = thumbQuery.getCollectionID();
		isc.vcID = thumbQuery.getVCID();

		//set a sort string when none is present
		if(isc.sortString == null || isc.sortString.trim().length() == 0)
		{
			// A record with absoluteOrder 0 and no sort string gets " "; a positive order is
			// converted through TrinityConnector.
			if(isc.absoluteOrder <= 0)
				isc.sortString = " ";
			else
				isc.sortString = TrinityConnector.convertSortValue(isc.absoluteOrder + "");
		}

		// Only records arriving after the initial load need a sorted insert into the list.
		if(!presorted)
		{
			InsightUtilities.addToSortedList(results, isc);
		}

		ThumbnailTallyMark ttm = new ThumbnailTallyMark(isc.sortString, isc);

		distribution.addTally(ttm);
		dynamicDistribution.addTally(ttm);

		if(iscrMap != null)
		{
			iscrMap.addIscr(isc);
		}

		thumbQuery.resultCount = getTotalCount();
	}

	public synchronized void addMultiviewThumbnail(long objectID, long iid, CollectionKey collKey)
	{
		//already has an mvi
		ObjectKeyWrapper mviKey = new ObjectKeyWrapper(objectID, iid, true, false, collKey);
		// Vector.indexOf uses the key's equals against each record, so this match is decided by
		// ObjectKeyWrapper; if a multiview record already exists nothing changes.
		if(results.indexOf(mviKey) != -1)
			return;

		ObjectKeyWrapper baseNonMviKey = new ObjectKeyWrapper(objectID, iid, false, false, collKey);
		int nonMviIndex = results.indexOf(baseNonMviKey);

		if(nonMviIndex > -1)//already has a non-mvi record
		{
			//clone of the non-mvi record used to create the mvi.
			InsightSmartClientResults mviRes = (InsightSmartClientResults)((InsightSmartClientResults)results.elementAt(nonMviIndex)).clone();
			mviRes.hasMviSeries = true;

			//add the results to all of the necessary holders
			results.insertElementAt(mviRes, nonMviIndex + 1);
			ThumbnailTallyMark ttm = new ThumbnailTallyMark(mviRes.sortString, mviRes);
			distribution.addTally(ttm, baseNonMviKey);
			dynamicDistribution.addTally(ttm);
			if(iscrMap != null) iscrMap.addIscr(mviRes);

			thumbQuery.resultCount = getTotalCount();
		}
		else
		{
			debugOut("in addMultiviewThumbnail().  The non-mvi thumbnail was not found.");
		}
	}

	public synchronized void removeThumbnails(List objectIDs)
	{
		for(int i = 0; objectIDs != null && i < objectIDs.size(); i++)
			removeThumbnails(((Long)objectIDs.get(i)).longValue());
	}

	/**
	 * Removes every record with this object ID, multiview clones included, then clears it from the
	 * map and both distributions.
	 */
	public synchronized void removeThumbnails(long objectID)
	{
		//remove from the results list
		for(int i = 0; results != null && i < results.size();)
		{
			if(((InsightSmartClientResults)results.get(i)).getObjectID() == objectID)
			{
				// Removing shifts the next record into slot i, so i is not advanced; for object
				// IDs [5,5,7], removing 5 deletes at index 0 twice, then moves past 7.
				results.remove(i);//autoincrement i isn't used here on purpose
			}
			else
			{
				i++;
			}
		}

		//remove from the map
		if(iscrMap != null) iscrMap.removeIscrs(objectID);

		//remove from the distributions
		distribution.removeTally(objectID);
		dynamicDistribution.removeTally(objectID);

		//set the cached total count
		thumbQuery.resultCount = getTotalCount();
	}

	/**
	 * Only the multiview record is removed; the base record for the same object and image stays.
	 */
	public synchronized void removeMultiviewThumbnail(long objectID, long iid, CollectionKey ck)
	{
		ObjectKeyWrapper mviKey = new ObjectKeyWrapper(objectID, iid, true, false, ck);
		int index = results.indexOf(mviKey);

		if(index > -1)//already has a mvi record
		{
			results.removeElementAt(index);
			distribution.removeTally(mviKey);
			dynamicDistribution.removeTally(mviKey);
			if(iscrMap != null) iscrMap.removeIscr(mviKey);
			thumbQuery.resultCount = getTotalCount();
		}
		else
		{
			debugOut("in removeMultiviewThumbnail().  The target ISCR was not found.");
		}
	}

	public Integer getUniqueCollectionID() { return uniqueCollectionID; }
}
