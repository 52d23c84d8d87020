package com.selmevia.orion.editor.domain.service;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.PublishEntity;
import com.selmevia.inscribe.service.CollectionService;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.Entity;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.InscribeMediaSearchResult;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.publisher.LibraryPublishManager;
import com.selmevia.orion.editor.support.CollectionTools;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public class Editor {

    private final static Logger logger = Logger.getLogger(Editor.class);

    protected LibraryPublishManager publishManager;

    /**
     * This is a caching mechanism for InscribeMedia, keyed by the constructed media id.
     */
    protected static java.util.Hashtable<String, InscribeMedia> mediaCache = new java.util.Hashtable<>();

    /**
     * This is a caching mechanism for collection's Media fields list. An entry in the hashtable is collection id, with
     * the associated value being a list of Strings that represent the ENTIRE set of possible media fields, regardless
     * of whether or not they are all actually present or not.
     */
    protected Hashtable<LunaCollectionId, List<String>> collectionMediaFields = new Hashtable<>();

    protected SearchDAO searcher;

    /**
     * @param lunaCollectionId
     * @param mediaVo
     * @param user
     * @param mediaLog         the audit log message about to updated media
     * @throws Exception
     */
    public void saveMedia(LunaCollectionId lunaCollectionId, MediaVo mediaVo, User user, String mediaLog,
                          boolean commit) throws Exception {

        mediaVo.setCommit(commit);
        String mediaId = mediaVo.getId();

        // remove this media from the media cache
        mediaCache.remove(InscribeMedia.constructId(lunaCollectionId, null, mediaId));

        Document mediaXml = mediaVo.getDocument();
        mediaVo.updateModInfo(user, mediaLog);

        // The repository receives a separate copy of the document, so later changes to mediaVo,
        // such as the commit flag set below, do not reach the saved copy.
        MediaVo clonedMedia = new MediaVo(mediaVo.getId(), (Document) mediaXml.clone());
        getRepository().saveRecord(lunaCollectionId, Template.entityType.Media, mediaId, clonedMedia.getDocument(), user,
                commit);

        // only log event description if it was provided
        if ((mediaLog != null) && (mediaLog.length() > 0)) {
            getRepository().logEvent(lunaCollectionId, Template.entityType.Media, mediaId, mediaLog, user);
        }

        MediaVo committedMedia = null;
        // An uncommitted save is not indexed itself. The index is refreshed only if an earlier
        // committed revision exists, and then with that committed revision, so searches keep
        // showing the last committed state.
        if (!commit) {
            // if commit flag is not set then we need to check if there is older committed revision
            List<String> fields = new ArrayList<>();
            // get media commit solr field
            fields.add(SearchDAO.INTERNAL._MEDIA_COMMIT.toString());

            // Only the first matching index row (offset 0, one row) is checked for the previous
            // commit flag.
            SearchResponseDAO sr = findRecords(lunaCollectionId, null, null, SearchDAO.INTERNAL._MEDIAID.toString() + ":" + mediaId, // search by mediaId
                    null, fields, null, null, 0, 1);
            if (sr != null && sr.size() > 0) {
                boolean previousCommit = Boolean.parseBoolean((String) ((List) sr.getResults(0)
                        .get(SearchDAO.INTERNAL._MEDIA_COMMIT.toString())).get(0));
                if (previousCommit) {
                    // if committed version exists then we need to update solr cache with committed version of media
                    committedMedia = getMediaXml(lunaCollectionId, mediaId, false);
                    committedMedia.setCommit(false);
                }
            }
        } else {
            // On commit, the media just saved is the one indexed.
            committedMedia = mediaVo;
        }
        // if there is committed media then update media in solr
        if (committedMedia != null) {
            List<MediaVo> mediaList = new ArrayList<>();
            mediaList.add(committedMedia);
            // Passing true makes the index commit after this media is updated.
            updateMediasInSolr(lunaCollectionId, mediaList, user, true);
        }
        if (commit) {
            // The per-collection field cache is maintained only when committing.
            List<String> cachedMediaFields = collectionMediaFields.get(lunaCollectionId);
            // With no field map but an existing cache entry, the entry is rebuilt from the full
            // field list. If that list is null or empty, the cleared (now empty) list stays
            // cached.
            if (mediaVo.getFieldMap() == null && cachedMediaFields != null) {
                // clear the cached list
                cachedMediaFields.clear();
                // then repopulate it with complete list of possible media fields
                List<String> mediaFieldList = getAllMediaFields(lunaCollectionId);
                if (mediaFieldList != null && !mediaFieldList.isEmpty()) {
                    collectionMediaFields.put(lunaCollectionId, mediaFieldList);
                }
            } else {
                // make sure there is a cache entry for this collection
                boolean wasAlreadyInCache = true;
                // A new list is stored only when the collection had no entry. An existing list is
                // extended in place, so nothing needs to be put back.
                if (cachedMediaFields == null) {
                    wasAlreadyInCache = false;
                    cachedMediaFields = new ArrayList<>();
                }
                // put field names from mediaVo into cache
                if (mediaVo.getFieldMap() != null) {
                    for (String fieldname : mediaVo.getFieldMap().keySet()) {
                        // Names are cached in their Solr internal form, and each name is added
                        // only once.
                        if (!cachedMediaFields.contains(MediaVo.getSolrInternalFieldName(fieldname))) {
                            cachedMediaFields.add(MediaVo.getSolrInternalFieldName(fieldname));
                        }
                    }
                }
                // if list wasn't already in cache, put newly created list
                if (!wasAlreadyInCache) {
                    collectionMediaFields.put(lunaCollectionId, cachedMediaFields);
                }
            }
        }
    }

    /**
     * Sets a new status on each of the given media, saves it to the repository and updates solr.
     *
     * @param mediaIdList
     * @param newStatus
     * @throws Exception
     */

    public void updateMediaStatus(LunaCollectionId lunaCollectionId, User user,
                                  List<String> mediaIdList, String newStatus) throws Exception {

        // update media status in the repository (media xml)
        List<MediaVo> mediaList = new ArrayList<>();
        // Ids with no media XML are skipped, so they are neither saved nor indexed.
        for (String id : mediaIdList) {
            MediaVo mediaVo = getMediaXml(lunaCollectionId, id, true);
            if (mediaVo != null) {
                // remove this media from the media cache
                mediaCache.remove(InscribeMedia.constructId(lunaCollectionId, null, id));
                mediaVo.replaceStatus(newStatus);
                // Only the clone loses mediaFieldList before the repository save. mediaVo keeps
                // its field list for the index update below.
                Document clonedDoc = (Document) mediaVo.getDocument().clone();
                mediaVo.setMetaInfo(user, "status change");
                // remove media field list before saving to repository
                Element fieldEl = clonedDoc.getRootElement().element("mediaFieldList");
                if (fieldEl != null) {
                    fieldEl.detach();
                }
                getRepository().saveStatus(lunaCollectionId, Template.entityType.Media, id, clonedDoc);

                // read the current commit flag of the media from the solr index
                List<String> fields = new ArrayList<>();
                fields.add(SearchDAO.INTERNAL._COMMIT.toString());
                SearchResponseDAO sr = findRecords(lunaCollectionId, null, null,
                        SearchDAO.INTERNAL._MEDIAID + ":" + id, null, fields, null, null, 0, 1);
                // If no index row exists, the commit flag loaded with the media stays as it is.
                if (sr != null && sr.size() > 0) {
                    String commit = null;
                    // A missing or malformed commit field gives null, and
                    // Boolean.parseBoolean(null) yields false.
                    try {
                        commit = (String) ((List) sr.getResults(0).get(SearchDAO.INTERNAL._COMMIT.toString())).get(0);
                    } catch (Exception ex) {
                        commit = null;
                    }
                    // set media commit field
                    mediaVo.setCommit(Boolean.parseBoolean(commit));
                }
                mediaList.add(mediaVo);
            }
        }
        // update medias in solr and publish records
        updateMediasInSolr(lunaCollectionId, mediaList, user, false);
    }

    /**
     * Updates every record linked to each media in the index, and queues a catalog publish or
     * delete for each record/media pair. A failure on one media is logged and the loop moves on to
     * the next.
     */
    public void updateMediasInSolr(LunaCollectionId lunaCollectionId, List<MediaVo> mediaList, User user,
                                   boolean commit) {
        // update media status/medias in solr
        List<String> deleteList = new ArrayList<>();
        for (MediaVo media : mediaList) {
            try {
                SearchResponseDAO sr = null;
                // For a collection that is not valid, no search is made, and the media goes down
                // the media-only branch below.
                if (lunaCollectionId.isValidCollection()) {
                    List<String> fields = new ArrayList<>();
                    fields.add(SearchDAO.INTERNAL._RECORDID.toString());
                    fields.add(SearchDAO.INTERNAL._STATUS.toString());
                    fields.add(SearchDAO.INTERNAL._COMMIT.toString());

                    // A row count of -1 asks for every record attached to this media, not one
                    // page.
                    sr = findRecords(lunaCollectionId, Template.entityType.InscribeMedia, null,
                            SearchDAO.INTERNAL._MEDIAID.toString() + ":" + media.getId(), null, fields, null, null, 0,
                            -1);
                }

                if (sr != null && sr.size() > 0) {
                    // records exists. so update the index
                    int n = sr.size();
                    for (int i = 0; i < n; i++) {
                        Map<String, java.util.Collection<Object>> eachResult = sr.getResults(i);
                        String recordId = (String) ((List) eachResult.get(SearchDAO.INTERNAL._RECORDID.toString()))
                                .get(0);
                        String recordCommit = (String) ((List) eachResult.get(SearchDAO.INTERNAL._COMMIT.toString()))
                                .get(0);
                        String recordStatus = (String) ((List) eachResult.get(SearchDAO.INTERNAL._STATUS.toString()))
                                .get(0);
                        Record record = getRecord(lunaCollectionId, recordId, user);
                        if (record != null) {
                            record.setCommit(Boolean.parseBoolean(recordCommit));
                            record.setStatus(recordStatus);
                            searcher.updateInscribeMedia(lunaCollectionId, getSchema(lunaCollectionId).getTemplate(),
                                    record, media, user, false);
                            // in case both active then publish records containing this record otherwise remove record
                            // from catalog
                            if ("1".equals(recordStatus) && "1".equals(media.getStatus())) {
                                publishManager.addPublishEntity(new PublishEntity(user.getId(), CollectionService
                                        .getCollectionById(lunaCollectionId), InscribeMedia.constructId(
                                        lunaCollectionId, recordId, media.getId()), PublishEntity.statusType.ACTIVE),
                                        user);
                            } else {
                                deleteList.add(InscribeMedia.constructId(lunaCollectionId, recordId, media.getId()));
                            }
                        }
                    }
                } else {
                    // no records found for this media, hence update only media info
                    searcher.saveMedia(lunaCollectionId, media.getId(), media, user, false);
                }
                if (commit) {
                    commitIndex();
                }
            } catch (Exception e) {
                logger.error("Error while updating media in solr for id=Media-" + media.getId(), e);
            }
        }
        // remove deleted records from catalog
        if (deleteList.size() > 0) {
            try {
                publishManager.addPublishEntity(
                        new PublishEntity(user.getId(), CollectionService.getCollectionById(lunaCollectionId),
                                deleteList, PublishEntity.statusType.ACTIVE, PublishEntity.actionType.DELETE), user);
            } catch (InterruptedException e) {
                logger.error("Error while updating media in solr for ids");
                e.printStackTrace();
            }
        }
    }

    /**
     * @param mediaId
     * @param title
     * @param description
     * @param copyright
     * @param user
     * @param status
     * @throws Exception
     */
    public void updateMedia(LunaCollectionId lunaCollectionId, User user,
                            String mediaId, String title, String description, String copyright,
                            String tagValue, String status, boolean commit) throws Exception {

        MediaVo mediaVo = getMediaXml(lunaCollectionId, mediaId, true);
        if (mediaVo != null) {
            if (StringUtils.isNotBlank(title)) {
                mediaVo.removeField("title");
                mediaVo.setTitle(title);
            }
            if (StringUtils.isNotBlank(copyright)) {
                mediaVo.removeField("copyright");
                mediaVo.setCopyright(copyright);
            }
            if (StringUtils.isNotBlank(description)) {
                mediaVo.removeField("description");
                mediaVo.setDescription(description);
            }
            if (status != null) {
                mediaVo.replaceStatus(status);
            }
            mediaVo.setMetaInfo(user, "Media update");
            // saveMedia also evicts the media from the cache and refreshes the index according to
            // the commit flag.
            saveMedia(lunaCollectionId, mediaVo, user, "Updated media details", commit);
        }
    }

    /**
     * Find records in the entire Collection that match a specific search. Sort is applied to this.
     *
     * @param lunaCollectionId
     * @param t
     * @param entityName
     * @param query
     * @param fields
     * @param sort
     * @param facetFields
     * @return
     * @throws Exception
     */
    public SearchResponseDAO findRecords(LunaCollectionId lunaCollectionId, Template.entityType t, String entityName, String query,
                                         java.util.Collection<String> fields, java.util.Collection<String> sort,
                                         java.util.Collection<String> facetFields) throws Exception {

        // Starts at offset 0 with the default result size.
        return findRecords(lunaCollectionId, t, entityName, query, fields, sort, facetFields, 0,
                getDefaultResultsSize());
    }

    /**
     * Find media in a specific Collection that match a specific search.
     *
     * @param lunaCollectionId  -- the composite LunaCollectionId object containing parent and collection ids
     * @param query             -- term(s) to search for media files
     * @param fields            -- the media fields to display for each media entry returned from the search
     * @param sort              -- fields define the sorting order
     * @param facetFields       --
     * @return
     * @throws Exception
     */
    public InscribeMediaSearchResult findMedia(LunaCollectionId lunaCollectionId, String query,
                                               java.util.Collection<String> fields, java.util.Collection<String> sort,
                                               java.util.Collection<String> facetFields) throws Exception {

        return findMedia(lunaCollectionId, query, null, fields, sort, facetFields, 0, getDefaultResultsSize());
    }

    /**
     * Returns a list of authorities of an independent entity of the Collection's template
     * that belong to a specific batch.
     *
     * @param lunaCollectionId Luna Collection Identifier
     * @param entityName       Name of the Entity
     * @param batchNumber      Number of the batch that search is restricted to
     * @param start            record position offset (1st = 0)
     * @param length           Maximum number of records to return
     * @return a list of authority summaries
     * @throws Exception
     */
    public List<InscribeMedia> getAuthorities(LunaCollectionId lunaCollectionId,
                                              String entityName, int batchNumber, int start, int length) throws Exception {

        List<LunaCollectionId> collectionIds = new ArrayList<>();
        collectionIds.add(lunaCollectionId);
        // Restricts the search to records of one batch, e.g. batch 7 gives "<batch id field>:7".
        String query = SearchDAO.INTERNAL._RECORD_BATCHID.toString() + ":" + batchNumber;
        List<InscribeMedia> authorities = getAuthorities(lunaCollectionId, entityName, query, start, length);
        return authorities;
    }

    /**
     * Returns a list of authorities based on the combination of a specific query
     * and independent entity referenced in the template of a Collection.
     *
     * @param lunaCollectionId Luna Collection Identifier
     * @param entityName       Name of the Entity
     * @param query            Query that restricts the authority search
     * @param start            record position offset (1st = 0)
     * @param length           Maximum number of records to return
     * @return a list of authority summaries, or null if none were found
     * @throws Exception
     */
    public List<InscribeMedia> getAuthorities(LunaCollectionId lunaCollectionId, String entityName,
                                              String query, int start, int length) throws Exception {

        Template template = getSchema(lunaCollectionId).getTemplate();

        List<InscribeMedia> authorityList = null;
        // make sure first that the template has the entity, and it is an authority
        Entity authority = Entity.getEntity(template.getPrimaryEntity(), entityName);
        // Returns null unless the entity exists, is independent and has children. Callers must
        // handle null as well as a non-empty list.
        if (authority != null && authority.isIndependentEntity() && authority.hasChildren()) {

            // id and fields from search results
            List<String> fields = new ArrayList<>();
            fields.add(SearchDAO.INTERNAL._ID.toString());
            fields.add(SearchDAO.INTERNAL._STATUS.toString());
            fields.add(SearchDAO.INTERNAL._COMMIT.toString());
            // Both the display fields of the authority and the key fields are requested, so the
            // values can be parsed below.
            fields.addAll(authority.getFieldDisplayMap(true).keySet());

            SearchResponseDAO results = findRecords(lunaCollectionId, Template.entityType.Independent,
                    entityName, query, fields, null, null, start, length);

            // create the result list parsed from the search response
            if (results != null && results.size() > 0) {
                authorityList = new ArrayList<>();

                // The loop walks the results backwards, so the returned list is in reverse search
                // order.
                for (int i = results.size() - 1; i >= 0; i--) {
                    Map<String, java.util.Collection<Object>> fieldValueMap = results.getResults(i);

                    String id = ((List) fieldValueMap.get(
                            SearchDAO.INTERNAL._ID.toString())).get(0).toString();
                    // remove id suffix
                    id = CollectionTools.getAuthorityId(id);

                    // parse commit flag from result
                    boolean isCommitted = true;
                    short status = 0;
                    if (fieldValueMap.get(SearchDAO.INTERNAL._COMMIT.toString()) != null) {
                        isCommitted = Boolean.parseBoolean((String) ((List) fieldValueMap.get(
                                SearchDAO.INTERNAL._COMMIT.toString())).get(0));
                    }
                    // parse status value
                    if (fieldValueMap.get(SearchDAO.INTERNAL._STATUS.toString()) != null) {
                        // A status value that is not numeric throws NumberFormatException out of
                        // this method.
                        status = Short.parseShort((String) ((List) fieldValueMap.get(
                                SearchDAO.INTERNAL._STATUS.toString())).get(0));
                    }

                    // process key fields and place the results in a map, of
                    // field and value.
                    Iterator<String> eachRecordFields = fieldValueMap.keySet().iterator();
                    Map<String, String> summaryValues = new HashMap<>();

                    while (eachRecordFields.hasNext()) {

                        String recordSearchField = eachRecordFields.next();
                        // skip key fields
                        if (!SearchDAO.INTERNAL.isKey(recordSearchField)) {

                            String fieldName = results.cleanFieldName(recordSearchField);
                            String fieldValue = (String) ((List) fieldValueMap.get(recordSearchField)).get(0);

                            if (StringUtils.isNotEmpty(fieldValue)) {
                                summaryValues.put(fieldName, fieldValue);
                            }
                        }
                    }
                    // add each authority summary to the list to return
                    authorityList.add(new InscribeMedia(lunaCollectionId, id,
                            null, isCommitted, status, summaryValues));
                }
            }
        }
        return authorityList;
    }

    public InscribeMediaSearchResult findMedia(LunaCollectionId lunaCollectionId, String query, String filterQuery,
                                               java.util.Collection<String> fields, java.util.Collection<String> sort,
                                               java.util.Collection<String> facetFields) throws Exception {

        return findMedia(lunaCollectionId, query, filterQuery, fields, sort, facetFields, 0, getDefaultResultsSize());
    }

    public InscribeMediaSearchResult findMedia(LunaCollectionId lunaCollectionId, String query,
                                               java.util.Collection<String> fields, java.util.Collection<String> sort,
                                               java.util.Collection<String> facetFields, int startMediaRecordNumber,
                                               int maxMediaResults) throws Exception {

        // always request the fields needed to construct the media
        if (fields == null) {
            fields = new ArrayList<>();
        }
        // These fields are added to the collection the caller passed in, so the caller's
        // collection grows with every call.
        fields.add(SearchDAO.INTERNAL._MEDIAID.toString());
        fields.add(SearchDAO.INTERNAL._REFERENCE_MEDIAID.toString());
        fields.add(MediaVo.INDEX_FIELD.IS_REFERENCED.toString());
        fields.add(MediaVo.INDEX_FIELD.FILENAME.toString());
        fields.add(MediaVo.INDEX_FIELD.URLSIZE0.toString());
        fields.add(MediaVo.INDEX_FIELD.URLSIZE1.toString());
        fields.add(MediaVo.INDEX_FIELD.URLSIZE2.toString());
        fields.add(MediaVo.INDEX_FIELD.MEDIA_TYPE.toString());
        fields.add(SearchDAO.INTERNAL._MEDIA_STATUS.toString());
        // The filter is null here, so the overload below falls back to the media-id presence
        // filter alone.
        return findMedia(lunaCollectionId, query, null, fields, sort, facetFields, startMediaRecordNumber,
                maxMediaResults);
    }

    /**
     * Find media in a specific Collection that match a specific search.
     *
     * @param lunaCollectionId          -- the composite LunaCollectionId object containing parent and collection ids
     * @param query                     -- term(s) to search for media files
     * @param filterQuery               -- additional filter for the search
     * @param fields                    -- the media fields to display for each media entry returned from the search
     * @param sort                      -- fields define the sorting order
     * @param facetFields               --
     * @param startMediaRecordNumber    -- zero based offset for results
     * @param maxMediaResults           -- max number of results to return
     * @return
     * @throws Exception
     */
    public InscribeMediaSearchResult findMedia(LunaCollectionId lunaCollectionId, String query,
                                               String filterQuery, java.util.Collection<String> fields,
                                               java.util.Collection<String> sort,
                                               java.util.Collection<String> facetFields, int startMediaRecordNumber,
                                               int maxMediaResults) throws Exception {

        // there must be a media id on all result rows, so use as filter to
        // ensure listed rows contain media.
        if (filterQuery != null && filterQuery.length() > 0) {
            // Every row must have a media id. For example, a filter "status:1" becomes "status:1
            // AND <media id field>:[* TO *]".
            filterQuery += " AND " + SearchDAO.INTERNAL._MEDIAID.toString() + ":[* TO *]";
        } else {
            filterQuery = SearchDAO.INTERNAL._MEDIAID.toString() + ":[* TO *]";
        }

        // query using searcher
        SearchResponseDAO results = findRecords(lunaCollectionId, null, null, query, filterQuery, fields, sort,
                facetFields, startMediaRecordNumber, maxMediaResults);
        List<InscribeMedia> mediaResults = null;
        int totalCount = 0;
        List<String> mediaIdList = null;
        if (results != null) {
            Collection collection = CollectionService.getCollectionById(lunaCollectionId);
            int n = results.size();
            // totalCount is the search-wide hit count, so it can exceed the returned list because
            // of paging and the duplicate removal below.
            totalCount = results.totalNumFound();
            mediaResults = new ArrayList<>();
            mediaIdList = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                Map<String, java.util.Collection<Object>> resultRow = results.getResults(i);
                String mediaId = (String) ((List) resultRow.get(
                        SearchDAO.INTERNAL._MEDIAID.toString())).get(0);
                // Do not allow duplicate media results (would prob occur if media is attached to multiple records
                if (!mediaIdList.contains(mediaId)) {
                    mediaResults.add(constructMedia(resultRow, collection));
                    mediaIdList.add(mediaId);
                }
            }
        }
        // When the search returns null, the result holds count 0 and a null media list.
        return new InscribeMediaSearchResult(totalCount, mediaResults);
    }

    /**
     * Looks for media files associated with records. Because there may be more than
     * one Media file which results from this query, the results field is a list.
     *
     * @param collectionIds
     * @param user
     * @param query
     * @param includeMediaFilter Media ID to include in search results
     * @param excludeMediaFilter Comma-separated list of media IDs to exclude from search results
     * @param isQuickSearch
     * @param fields
     * @param sort
     * @param facetFields
     * @param startMediaRecordNumber
     * @param maxMediaResults
     * @return
     * @throws Exception
     */
    public InscribeMediaSearchResult findRecordMedia(List<LunaCollectionId> collectionIds, User user,
                                                     String query, String includeMediaFilter, String excludeMediaFilter,
                                                     boolean isQuickSearch, java.util.Collection<String> fields,
                                                     java.util.Collection<String> sort,
                                                     java.util.Collection<String> facetFields, int startMediaRecordNumber,
                                                     int maxMediaResults) throws Exception {

        // Delegates with a null filter query inserted after the fields argument.
        return findRecordMedia(collectionIds, user, query, includeMediaFilter, excludeMediaFilter, isQuickSearch,
                fields, null, sort, facetFields, startMediaRecordNumber, maxMediaResults);
    }


}
