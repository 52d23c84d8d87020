package com.talrabex.las.service;

import java.util.HashMap;

/**
 *  The AncillaryIndexService interface to tell LUNA to index the Ancillary
 *  collection.  It does not add ancillary data, just tell LUNA to pick it up
 *  and index it.
 *
 */
public interface AncillaryIndexService
{
    /**
     * Returns a map from Long keys to String values for the given institution, collection and
     * user.
     */
    public HashMap<Long, String> unindexedCountMap(String institution, int collection, String user);

}
