/*
 * A ThumbnailQuery subclass that adds only its own constructors, a debug prefix and a static
 * factory that builds one from an existing query. The factory passes the source query's settings
 * to the full constructor. It then sets start, length, result count and thumbnail result cache,
 * which the constructor does not take.
 */
package com.talrabex.insight.server;

import java.io.Serializable;

public class DynamicDistributionThumbnailQuery extends ThumbnailQuery implements Serializable 
{
    static final long serialVersionUID = 192149706538163037L;
    //############################### STATIC METHODS #########################################

    public static void debugOut(String s)
    {
        // Messages given without a level print only when the debug mode is HIGH.
        debugOut(s, Debug.HIGH);
    }

    public static void debugOut(String s, int level)
    {
        Debug.debugOut("DynamicTQ: "+ s, level);
    }

    public static DynamicDistributionThumbnailQuery getDynamicThumbnailQuery (ThumbnailQuery tq)
    {
        if (tq != null)
        {
            // The source query itself is passed as the CollectionKey argument, so ThumbnailQuery
            // must be usable as a CollectionKey.
            DynamicDistributionThumbnailQuery dynamicQuery = new DynamicDistributionThumbnailQuery(
                                                        tq,
                                                        tq.getCollectionName(),
                                                        tq.getGroupID(),
                                                        tq.getCaptionFields(),
                                                        tq.getSortFields(),
                                                        tq.getCriteria(),
                                                        tq.isFreeTextSearch(),
                                                        tq.getThumbnailSize(),
                                                        tq.getProfileID(false),
                                                        tq.getUserCollection(false),
                                                        tq.refuseResultCache()
                                                    );


            // Paging and cached results are set from the source afterwards, so the new query
            // resumes at the same position with the same result cache.
            dynamicQuery.setStart(tq.getStart());
            dynamicQuery.setLength(tq.getLength());
            dynamicQuery.setResultCount(tq.getResultCount());
            dynamicQuery.setThumbnailResultCache(tq.getThumbnailResultCache());
            
            return dynamicQuery;
        }
        // A null query gives null rather than an empty query, so callers must check the result.
        return null;
    }

    //########################## CONSTRUCTORS ##################################################

    public DynamicDistributionThumbnailQuery(CollectionKey key, String collectionName, int groupID, FieldMapping[] captionFields,
                                                       FieldMapping[] sortFields, Object[] criteria, boolean freeTextSearch,
                                                       int thumbnailSize,
                                                       int profileID, int userCollection, boolean refuseResultCache)
    {
        super(key, collectionName, groupID, captionFields, sortFields, criteria, freeTextSearch, thumbnailSize,
                            profileID, userCollection, refuseResultCache);
    }

    /**
     * This takes no caption fields, sort fields or criteria, so these stay as the superclass
     * constructor leaves them.
     */
    public DynamicDistributionThumbnailQuery(CollectionKey key, int groupID, int thumbnailSize,
                        int profileID, int userCollection, boolean refuseResultCache)
    {
        super(key, groupID, thumbnailSize, profileID, userCollection, refuseResultCache);
    }

    //############################## END CONSTRUCTORS ##############################################
}
