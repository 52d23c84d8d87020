package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * Special ThumbnailQuery used together with a
 * DynamicThumbnailDistribution.
 *
 * @see DynamicThumbnailDistribution
 */
 
public class DynamicDistributionThumbnailQuery extends ThumbnailQuery implements Serializable
{
	static final long serialVersionUID = 192149706538163037L;

	public static void debugOut(
		String message
	){
		debugOut(message, Debug.HIGH);
	} /* debugOut() */

	public static void debugOut(
		String message,
		int    level
	) {
		Debug.debugOut("DynamicTQ: " + message, level);
	} /* debugOut() */

	/**
	 * Converts a ThumbnailQuery to a DynamicDistributionThumbnailQuery.
	 * The converted copy is returned, and the original thumbnail query
	 * is not modified. Returns null if the passed query is null.
	 */
	public static DynamicDistributionThumbnailQuery getDynamicThumbnailQuery(ThumbnailQuery tq)
	{
		if(tq != null){

			// Both lookups are turned off, so the copy takes the raw stored profile and user
			// collection IDs. The query itself is passed as the queried object key.
			DynamicDistributionThumbnailQuery dynamicQuery = new DynamicDistributionThumbnailQuery(
				tq,
				tq.getCollectionName(),
				tq.getGroupID(),
				tq.getCaptionFields(),
				tq.getSortFields(),
				tq.getCriteria(),
				tq.isFreeTextSearch(),
				tq.getThumbnailSize(),
				tq.getProfileID(false), // don't do lookup
				tq.getUserCollection(false), // don't do lookup
				tq.refuseResultCache()
				);

			// Paging position, length and result count are not constructor parameters, so they are
			// copied separately.
			dynamicQuery.setStart(tq.getStart());
			dynamicQuery.setLength(tq.getLength());
			dynamicQuery.setResultCount(tq.getResultCount());

			// The copy shares the original's result cache object rather than building its own.
			dynamicQuery.setThumbnailResultCache(tq.getThumbnailResultCache());

			return dynamicQuery;
		}else
			return null;
	} /* getDynamicThumbnailQuery() */


	/**
	 * Builds a DynamicDistributionThumbnailQuery object.
	 *
	 * @param queriedObjectKey A key pointing to the object for which we're building results. It
	 *		may be a folder or a thumbnail's parent record.
	 * @param collectionName The collection we are search.
	 * @param groupID Top parent folder of the folder structure we're searching.
	 * @param captionFields A FieldMapping[] containing the fields whose values get put into
	 *		the thumbnail(s) we bring back when this query's executed.
	 * @param sortFields A FieldMapping[] of the fields by which to sort the thumbnails that
	 *		come back. The ordering is critical, it's the sorting priority.
	 * @param criteria A Object[] of ThumbnailQuery.CriterionOperators and filter
	 *		values, alternating and ending with filter values. This is used so we can filter
	 *		the contents of the folder groups we're browsing. May be null.
	 * @param freeTextSearch Whether this is a free text search.
	 * @param thumbnailSize A class variable indicating which size thumbnail we're looking for.
	 * @param profileID The user's profile ID.
	 * @param userCollection The user collection ID.
	 * @param refuseResultCache If true, this query's result cache (if it has one) will not
	 *		be used.
	 */
	public DynamicDistributionThumbnailQuery (
		CollectionKey queriedObjectKey,
		String collectionName,
		int groupID,
		FieldMapping[] captionFields,
		FieldMapping[] sortFields,
		Object[] criteria,
		boolean freeTextSearch,
		int thumbnailSize,
		int profileID,
		int userCollection,
		boolean refuseResultCache
	){
		super(queriedObjectKey, collectionName, groupID, captionFields,
			sortFields, criteria, freeTextSearch, thumbnailSize,
			profileID, userCollection, refuseResultCache);
	}

	/**
	 * Builds a DynamicDistributionThumbnailQuery object with fewer fields.
	 * Other fields must be set later with mutator methods.
	 *
	 * @param queriedObjectKey A key pointing to the object for which we're building results. It
	 *		may be a folder or a thumbnail's parent record.
	 * @param groupID Top parent folder of the folder structure we're searching.
	 * @param thumbnailSize A class variable indicating which size thumbnail we're looking for.
	 * @param profileID The user's profile ID.
	 * @param userCollection The user collection ID.
	 * @param refuseResultCache If true, this query's result cache (if it has one) will not
	 *		be used.
	 */
	public DynamicDistributionThumbnailQuery (
		CollectionKey queriedObjectKey,
		int groupID,
		int thumbnailSize,
		int profileID,
		int userCollection,
		boolean refuseResultCache
	){
		super(queriedObjectKey, groupID, thumbnailSize, profileID, userCollection, refuseResultCache);
	}

} /*DynamicDistributionThumbnailQuery*/
