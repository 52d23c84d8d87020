/*
 * Turns search-index records and media value objects into media objects, resolves lists of id
 * strings into media through searches, and passes label reads and writes to a MediaLabelService
 * created fresh in each method. Built media are kept in a static table keyed by a
 * collection-qualified id, which all instances share. The record-based constructMedia and the
 * collection-scoped getMediaList call each other: building a replica fetches its source through
 * getMediaList, and getMediaList searches through findMedia and fills the same table. The label
 * methods build composite ids with InscribeMedia.constructId and split them back with its getters,
 * so both sides must use the same format.
 */
package com.selmevia.orion.editor.domain.service;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.ImageResFile;
import com.selmevia.inscribe.domain.Label;
import com.selmevia.inscribe.domain.Lps;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.Media;
import com.selmevia.inscribe.service.MediaLabelService;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.InscribeMediaSearchResult;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.lucene.SolrRepositorySearcher;
import com.selmevia.orion.editor.support.SearchDAO;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class Editor {

    private static final Logger logger = Logger.getLogger(Editor.class);
    /**
     * Keys come from InscribeMedia.constructId(collectionId, null, mediaId), so a media is cached
     * once per collection whatever record it appears under. Any record-specific wrapping happens
     * only after lookup. Hashtable makes each single get or put synchronized, but a containsKey
     * followed by get is two separate calls.
     */
    protected static Hashtable<String, InscribeMedia> mediaCache = new Hashtable<String, InscribeMedia>();

    /**
     * Constructs the media from a SOLR search response, using the media cache where possible.
     *
     * @param mediaSolrRecord SOLR search response for media.
     */
    public InscribeMedia constructMedia(Map<String, java.util.Collection<Object>> mediaSolrRecord, Collection collection) throws Exception {
        InscribeMedia media = null;
        // Every field in the search record holds a collection of values, and only element 0 is
        // read. The cast to List fails if the value is another kind of collection. If the record
        // has no _MEDIAID field, this line throws a NullPointerException.
        String mediaId = (String) ((List) mediaSolrRecord.get(SearchDAO.INTERNAL._MEDIAID.toString())).get(0);
        String id = InscribeMedia.constructId(collection.getId(), null, mediaId);
        // On a hit the cached instance is returned as is, so later changes in the index are not
        // picked up for that id.
        if (mediaCache.containsKey(id)) {
            media = mediaCache.get(id);
        } else {
            media = new InscribeMedia(collection.getId());
            String internalFieldName;
            Set<String> fieldNames = mediaSolrRecord.keySet();

            /** populate direct media fields **/
            media.setLunaCollectionId(collection.getId());
            // A non-numeric media id throws NumberFormatException, which leaves the method before
            // anything is cached.
            media.setMediaId(Long.parseLong(mediaId));

            if (fieldNames.contains("fileName")) {
                media.setFileName((String) ((List) mediaSolrRecord.get("fileName")).get(0));
            }
            if (fieldNames.contains(SearchDAO.INTERNAL._MEDIA_STATUS.toString())) {
                media.setStatus(Short.parseShort((String) ((List) mediaSolrRecord.get(SearchDAO.INTERNAL._MEDIA_STATUS.toString())).get(0)));
            }

            internalFieldName = MediaVo.getSolrInternalFieldName("description");
            if (fieldNames.contains(internalFieldName)) {
                media.setDescription((String) ((List) mediaSolrRecord.get(internalFieldName)).get(0));
            }
            internalFieldName = MediaVo.getSolrInternalFieldName("title");
            if (fieldNames.contains(internalFieldName)) {
                media.setTitle((String) ((List) mediaSolrRecord.get(internalFieldName)).get(0));
            }
            internalFieldName = MediaVo.getSolrInternalFieldName("copyright");
            if (fieldNames.contains(internalFieldName)) {
                media.setCopyright((String) ((List) mediaSolrRecord.get(internalFieldName)).get(0));
            }
            // When the commit flag is absent, the media counts as committed. When it is present,
            // any text other than "true" (ignoring case) parses as false.
            if (fieldNames.contains(SearchDAO.INTERNAL._MEDIA_COMMIT.toString())) {
                media.setCommitted(Boolean.parseBoolean((String) ((List) mediaSolrRecord.get(SearchDAO.INTERNAL._MEDIA_COMMIT.toString())).get(0)));
            } else {
                media.setCommitted(true);
            }
            if (fieldNames.contains(MediaVo.INDEX_FIELD.MEDIA_TYPE.toString())) {
                media.setType(Integer.parseInt((String) ((List) mediaSolrRecord.get(MediaVo.INDEX_FIELD.MEDIA_TYPE.toString())).get(0)));
            }
            if (fieldNames.contains(SearchDAO.INTERNAL._MEDIA_BATCHID.toString())) {
                media.setBatchId(Long.parseLong((String) ((List) mediaSolrRecord.get(SearchDAO.INTERNAL._MEDIA_BATCHID.toString())).get(0)));
            }

            /** populate media urls from the "urlSize" fields **/
            if (fieldNames.contains("urlSize0") || fieldNames.contains("urlSize1") || fieldNames.contains("urlSize2")) {
                java.util.Collection<Object> urlSize0List = mediaSolrRecord.get("urlSize0");
                if (urlSize0List != null) {
                    String spsKey = MediaVo.extractSpsKeyInUrl((String) ((List) urlSize0List).get(0));
                    String urlSize0 = MediaVo.fillSpsInUrl((String) ((List) urlSize0List).get(0), spsKey, collection.getSpsUrlByKey(spsKey));
                    media.addMediaUrl(urlSize0);
                }
                java.util.Collection<Object> urlSize1List = mediaSolrRecord.get("urlSize1");
                if (urlSize1List != null) {
                    String spsKey = MediaVo.extractSpsKeyInUrl((String) ((List) urlSize1List).get(0));
                    String urlSize1 = MediaVo.fillSpsInUrl((String) ((List) urlSize1List).get(0), spsKey, collection.getSpsUrlByKey(spsKey));
                    media.addMediaUrl(urlSize1);
                }
                java.util.Collection<Object> urlSize2List = mediaSolrRecord.get("urlSize2");
                if (urlSize2List != null) {
                    String spsKey = MediaVo.extractSpsKeyInUrl((String) ((List) urlSize2List).get(0));
                    String urlSize2 = MediaVo.fillSpsInUrl((String) ((List) urlSize2List).get(0), spsKey, collection.getSpsUrlByKey(spsKey));
                    media.addMediaUrl(urlSize2);
                }
            }

            /** for replica: also set the source media **/
            if (fieldNames.contains(SearchDAO.INTERNAL._REFERENCE_MEDIAID.toString())) {
                long refMediaId = Long.parseLong((String) ((List) mediaSolrRecord.get(SearchDAO.INTERNAL._REFERENCE_MEDIAID.toString())).get(0));
                List<String> idList = new ArrayList<String>();
                idList.add(InscribeMedia.constructId(collection.getId(), null, String.valueOf(refMediaId)));
                List<InscribeMedia> ims = getMediaList(collection.getId(), idList);
                if (!ims.isEmpty()) {
                    media.setReferenceMedia(ims.get(0));
                }
            }

            /** check if media is referenced **/
            if (fieldNames.contains(MediaVo.INDEX_FIELD.IS_REFERENCED.toString())) {
                boolean isReferenced = Boolean.parseBoolean((String) ((List) mediaSolrRecord.get(MediaVo.INDEX_FIELD.IS_REFERENCED.toString())).get(0));
                media.setReferenced(isReferenced);
            }

            /** push to hash table **/
            if (!collection.isDefault()) {
                mediaCache.put(id, media);
            }
        }
        return media;
    }

    /**
     * Returns list of InscribeMedia for passed in id list, which may hold media ids or record-media ids.
     */
    public List<InscribeMedia> getMediaList(LunaCollectionId lunaCollectionId, List<String> idList) {
        // A null or empty idList yields null, not an empty list, so callers must check for null.
        List<InscribeMedia> mediaList = null;
        if (idList != null && !idList.isEmpty()) {
            mediaList = new ArrayList<InscribeMedia>(idList.size());

            String recordId = null;
            String mediaId = null;
            for (String id : idList) {
                String[] ids = null;
                // Three id forms are accepted: a "~" composite split by the InscribeMedia helpers,
                // a "record-media" pair, and a plain media id. Example: "12-34" gives record "12"
                // and media "34". "-34" gives record "", which is non-null, so that media is still
                // wrapped with a record id.
                if (id.contains("~")) {
                    ids = new String[2];
                    recordId = InscribeMedia.getRecordId(id, true);
                    mediaId = InscribeMedia.getMediaId(id, true);
                } else if (id.contains("-")) {
                    // Tokens past the second are ignored, so "1-2-3" is read as record "1" and
                    // media "2".
                    ids = StringUtils.splitByWholeSeparatorPreserveAllTokens(id, "-");
                    recordId = ids[0];
                    mediaId = ids[1];
                } else {
                    recordId = null;
                    mediaId = id;
                }
                try {
                    String mediaIdWithCollId = InscribeMedia.constructId(lunaCollectionId, null, mediaId);
                    // On a cache miss, one search runs on _MEDIAID:<id> within the collection, and
                    // only the first hit is cached and used. If the search finds nothing, no entry
                    // is added for this id.
                    if (StringUtils.isNotEmpty(mediaId) && !mediaCache.containsKey(mediaIdWithCollId)) {
                        InscribeMediaSearchResult searchResult = findMedia(lunaCollectionId, SearchDAO.INTERNAL._MEDIAID.toString() + ":" + mediaId, null, null, null, null);
                        if (searchResult != null && CollectionUtils.isNotEmpty(searchResult.getMediaList())) {
                            InscribeMedia thisMedia = searchResult.getMediaList().get(0);
                            mediaCache.put(mediaIdWithCollId, thisMedia);
                            if (recordId != null) {
                                mediaList.add(new InscribeMedia(lunaCollectionId, recordId, thisMedia));
                            } else {
                                mediaList.add(thisMedia);
                            }
                        }
                    } else {
                        // A cache hit is always wrapped in a new InscribeMedia carrying the record
                        // id, even when that id is null. A miss adds the found media itself when
                        // there is no record id.
                        mediaList.add(new InscribeMedia(lunaCollectionId, recordId, mediaCache.get(mediaIdWithCollId)));
                    }
                } catch (Exception e) {
                    // A failure is logged and only that id is skipped, so the result can be
                    // shorter than idList and its positions may no longer match.
                    logger.error("getMediaList", e);
                }
            }
        }

        return mediaList;
    }

    /**
     * Returns list of InscribeMedia for passed in id list, which could be a list of media ids or a list of record ids or a list of record-media combination ids.
     */
    public InscribeMediaSearchResult getMediaList(List<String> idList, int start, int maxResults) {
        // Builds a single search query with up to three clauses and returns null when no clause is
        // produced or the search throws. Only ids containing "~" are parsed. Any other id leaves
        // both parts null and is silently dropped.
        InscribeMediaSearchResult searchResult = null;
        if (idList != null && !idList.isEmpty()) {
            StringBuilder queryForRecordMedia = new StringBuilder();
            StringBuilder queryForOrphanMedia = new StringBuilder();
            StringBuilder queryForOrphanRecord = new StringBuilder();
            StringBuilder query = new StringBuilder();
            for (String id : idList) {
                String recordId = null;
                String mediaId = null;
                if (id.contains("~")) {
                    recordId = InscribeMedia.getRecordId(id, true);
                    mediaId = InscribeMedia.getMediaId(id, true);
                }
                if (StringUtils.isNotEmpty(recordId) && StringUtils.isNotEmpty(mediaId)) {
                    // An id with both a record part and a media part is matched whole on _ID, with
                    // its collection separator escaped for the query syntax.
                    queryForRecordMedia.append(SolrRepositorySearcher.escapeCollectionSeparator(id)).append(" ");
                } else if (StringUtils.isNotEmpty(mediaId)) {
                    queryForOrphanMedia.append(mediaId).append(" ");
                } else if (StringUtils.isNotEmpty(recordId)) {
                    queryForOrphanRecord.append(recordId).append(" ");
                }
            }

            if (queryForRecordMedia.length() > 0) {
                // Clauses follow one another in the order record-media, media, record, each as
                // FIELD:(v1 v2 ). With one pair and one lone media, the query reads
                // "_ID:(escapedPair ) _MEDIAID:(m ) ", with field names as the enum renders them.
                query.append(SearchDAO.INTERNAL._ID.toString()).append(":(").append(queryForRecordMedia).append(") ");
            }
            if (queryForOrphanMedia.length() > 0) {
                query.append(SearchDAO.INTERNAL._MEDIAID).append(":(").append(queryForOrphanMedia).append(") ");
            }
            if (queryForOrphanRecord.length() > 0) {
                query.append(SearchDAO.INTERNAL._RECORDID).append(":(").append(queryForOrphanRecord).append(") ");
            }
            try {
                if (query.length() > 0) {
                    // No collection id is passed, and start and maxResults page the result.
                    searchResult = findMedia(null, query.toString(), null, null, null, null, start, maxResults);
                }
            } catch (Exception e) {
                logger.error("getMediaList", e);
            }
        }

        return searchResult;
    }

    /**
     * Constructs Media object from MediaVo.
     */
    public Media constructMedia(MediaVo mediaXml, Collection collection) {
        // A null value object yields null. Non-numeric id, status or type strings throw
        // NumberFormatException, which is unchecked and not declared.
        if (mediaXml == null) {
            return null;
        }

        Media media = new Media();
        media.setMediaId(Long.parseLong(mediaXml.getId()));
        media.setFileName(mediaXml.getFileName());
        media.setStatus(Short.parseShort(mediaXml.getStatus()));
        media.setTitle(mediaXml.getTitle());
        media.setDescription(mediaXml.getDescription());
        media.setCopyright(mediaXml.getCopyright());
        media.setType(Integer.parseInt(mediaXml.getMediaType()));
        media.setLps(new Lps(mediaXml.getLpsValue()));
        media.setMetadataList(mediaXml.getMetadataSummaryMap());
        media.setReferenced(mediaXml.isReferenced());
        // The reference id may be in any form getMediaList accepts. The reference is left unset
        // when getMediaList returns null or an empty list.
        if (mediaXml.getReferenceMediaId() != null) {
            List<String> idList = new ArrayList<String>();
            idList.add(mediaXml.getReferenceMediaId());
            List<InscribeMedia> ims = getMediaList(collection.getId(), idList);
            if (ims != null && !ims.isEmpty()) {
                media.setReferenceMedia(ims.get(0));
            }
        }
        // The type is set above before this loop because the SPS URL lookup below uses
        // media.getType(). Files whose names are already web URLs keep them. All others get an SPS
        // URL chosen by SPS number, format, media type and resolution size.
        List<ImageResFile> mediaInfos = getMediaInfoList(collection.getId(), mediaXml);
        if (mediaInfos != null && mediaInfos.size() > 0) {
            media.setImageFiles(mediaInfos);
            for (ImageResFile eachMediaInfo : mediaInfos) {
                if (!Media.isWebUrl(eachMediaInfo.getResFileName())) {
                    eachMediaInfo.setSpsUrl(collection.getSpsUrl(eachMediaInfo.getSpsNum(), eachMediaInfo.getFormat(), media.getType(), eachMediaInfo.getResolutionSize()));
                }
            }
        }

        return media;
    }

    /**
     * Returns media info for the passed in media plus the smaller resolutions of its reference media
     */
    public List<ImageResFile> getMediaInfoList(LunaCollectionId lunaCollectionId, MediaVo mediaXml) {
        // Reference files are appended to the list returned by mediaXml.getMediaInfoList(), and
        // that same list is returned.
        List<ImageResFile> resFiles = mediaXml.getMediaInfoList();
        if (mediaXml.getReferenceMediaId() != null) {
            try {
                MediaVo refMediaXml = getMediaXml(lunaCollectionId, mediaXml.getReferenceMediaId(), true);
                List<ImageResFile> refResFiles = refMediaXml.getMediaInfoList();
                for (ImageResFile res : refResFiles) {
                    // Only the reference's resolution sizes up to 2 are taken. Example: if the
                    // reference has sizes 0 to 4, then 0, 1 and 2 are added and 3 and 4 are
                    // dropped.
                    if (res.getResolutionSize() <= 2) {
                        resFiles.add(res);
                    }
                }
            } catch (Exception e) {
                // Any failure while loading the reference is printed, and the media's own files
                // are returned without the reference files.
                e.printStackTrace();
            }
        }
        return resFiles;
    }

    /**
     * Returns the label info and its media info if user has access to the label
     */
    public Label getLabel(int labelId, User user)
            throws Exception {
        Label mediaLabel = null;

        MediaLabelService labelService = new MediaLabelService();
        // The second argument is passed as null.
        mediaLabel = labelService.getLabelById(labelId, null);

        // A missing label returns null. An existing label the user cannot access throws instead,
        // so callers can tell the two cases apart.
        if (mediaLabel != null) {
            if (mediaLabel.hasAccess(user.getId())) {
                if (mediaLabel.getMedias() != null && !mediaLabel.getMedias().isEmpty()) {
                    for (Label.LabelMedia media : mediaLabel.getMedias()) {
                        // Each label media becomes a composite collection/record/media id added to
                        // the label, in the same format that the id getters elsewhere in this
                        // class split apart.
                        mediaLabel.addMediaIds(InscribeMedia.constructId(media.getCollectionIdString(), media.getRecordId(), media.getMediaId()));
                    }
                }
                return mediaLabel;
            } else {
                throw new Exception("User " + user.getId() + " does not have permission");
            }
        }
        return null;
    }

    /**
     * Returns the media ids for a list of label ids
     */
    public List<String> getLabelMedias(List<String> labelIdList, String lunaCollectionId, User user)
            throws Exception {

        MediaLabelService labelService = new MediaLabelService();
        List<Label.LabelMedia> labelMediasList = null;
        List<String> labelMediaIds = null;

        if (labelIdList != null) {
            // A null labelIdList skips the service call and makes the method return null. The user
            // id is passed as a string.
            labelMediasList = labelService.getMediasByLabelIds(labelIdList, String.valueOf(user.getId()), lunaCollectionId);
        }

        if (labelMediasList != null) {
            labelMediaIds = new ArrayList<String>();
            for (Label.LabelMedia media : labelMediasList) {
                labelMediaIds.add(InscribeMedia.constructId(media.getCollectionIdString(), media.getRecordId(), media.getMediaId()));
            }
        }
        return labelMediaIds;
    }

    /**
     * Deletes the label if the user owns it
     */
    public void deleteLabel(int labelId, User user)
            throws Exception {
        Label mediaLabel = null;

        MediaLabelService labelService = new MediaLabelService();
        mediaLabel = labelService.getLabelById(labelId, null);

        // A non-owner's request is ignored without an error. A label id that does not exist makes
        // getLabelById return null here, which throws a NullPointerException.
        if (mediaLabel.getUserId() == user.getId()) {
            labelService.deleteLabelById(labelId);
        }
    }

    /**
     * Returns the sorted Label list for the user
     */
    public List<Label> getLabelsForUser(User user) throws Exception {
        List<Label> userLabelList = null;

        MediaLabelService labelService = new MediaLabelService();
        userLabelList = labelService.getLabelsForUser(user.getId());
        if (userLabelList != null) {
            // Sorting uses Label's own ordering. A null result from the service is returned
            // without sorting.
            Collections.sort(userLabelList);
        }

        return userLabelList;
    }

    /**
     * Returns the sorted default-type labels of the user
     */
    public List<Label> getLabelsByOwner(User user) throws Exception {
        List<Label> userLabelList = null;

        MediaLabelService labelService = new MediaLabelService();
        // Limited to labels of type DEFAULT, unlike getLabelsForUser, which passes no type.
        userLabelList = labelService.getLabelsByUser(user.getId(), Label.labelType.DEFAULT);
        if (userLabelList != null) {
            Collections.sort(userLabelList);
        }

        return userLabelList;
    }

    /**
     * Returns the labels of a media or a record
     */
    public List<Label> getLabelsForObject(User user, LunaCollectionId lunaCollectionId, String objId, Template.entityType objType) throws Exception {

        MediaLabelService labelService = new MediaLabelService();
        // Any objType other than Media, including null, is looked up as a record.
        if (Template.entityType.Media.equals(objType)) {
            return labelService.getLabelsByMedia(user.getId(), lunaCollectionId, objId);
        } else {
            return labelService.getLabelsByRecord(user.getId(), lunaCollectionId, objId);
        }
    }

    /**
     * Splits each composite id into collection, record and media parts, and makes one service call
     * for the whole batch. A null array throws a NullPointerException.
     */
    public List<String> getLabelIdsForObjectList(User user, String[] inscribeMediaIds) throws Exception {
        MediaLabelService labelService = new MediaLabelService();
        List<Label.LabelMedia> labelMediaList = new ArrayList<Label.LabelMedia>(inscribeMediaIds.length);
        for (String id : inscribeMediaIds) {
            labelMediaList.add(Label.constructLabelMedia(InscribeMedia.getCollectionIdString(id), InscribeMedia.getRecordId(id, true), InscribeMedia.getMediaId(id, true)));
        }
        return labelService.getLabelsByMediaList(user.getId(), labelMediaList);
    }

    /**
     * Returns the sorted Label list for the user by type
     */
    public List<Label> getLabelsForUserByType(User user, Label.labelType type) {
        List<Label> userLabelList = null;

        MediaLabelService labelService = new MediaLabelService();
        try {
            userLabelList = labelService.getLabelsByType(user.getId(), type);
            // If the service returns null, sorting it throws a NullPointerException. That
            // exception is caught and logged below, and null is returned.
            Collections.sort(userLabelList);
        } catch (Exception e) {
            logger.error("Error while getting labels for user=" + user.getId() + ", type=" + type.toString(), e);
        }

        return userLabelList;
    }

    /**
     * Returns the sorted Label list for the user by type and permission
     */
    public List<Label> getLabelsForUserByType(User user, Label.labelType type, Label.PERMISSION permissionType) {
        List<Label> userLabelList = null;
        MediaLabelService labelService = new MediaLabelService();
        try {
            userLabelList = labelService.getLabelsByType(user.getId(), type, permissionType);
            // Same error handling as the two-argument form. The log message does not include the
            // permission type.
            Collections.sort(userLabelList);
        } catch (Exception e) {
            logger.error("Error while getting labels for user=" + user.getId() + ", type=" + type.toString(), e);
        }

        return userLabelList;
    }

    /**
     * Returns the user's label named after the given system label, with its media ids
     */
    public Label getSystemLabelByUser(User user, Label.systemLabel systemLabel) throws Exception {

        MediaLabelService labelService = new MediaLabelService();
        // The label is looked up by the enum constant's name. A null result is returned as null
        // without error.
        Label label = labelService.getLabelByName(user.getId(), systemLabel.toString());
        if (label != null && label.getMedias() != null && !label.getMedias().isEmpty()) {
            for (Label.LabelMedia media : label.getMedias()) {
                label.addMediaIds(InscribeMedia.constructId(media.getCollectionIdString(), media.getRecordId(), media.getMediaId()));
            }
        }
        return label;
    }

    /**
     * Updates label
     */
    public void updateMediaLabel(User user, Label label)
            throws Exception {
        if (label != null) {
            // Labels with an id of zero or less are not sent to the service, so this method never
            // creates a label.
            if (label.getId() > 0) {
                MediaLabelService mediaLabelService = new MediaLabelService();
                mediaLabelService.updateLabel(label);
            }
        }
    }

    /**
     * Updates label media. Creates the label if labelId is not positive.
     */
    public int updateMediaLabel(User user, List<String> activeMediaIds, int labelId, String labelName, Label.labelType labelType, boolean isAdd)
            throws Exception {

        MediaLabelService mediaLabelService = new MediaLabelService();

        if (labelId <= 0) {
            // create label
            Label label = new Label(-1, labelName, null, labelType.toString(), user.getId());
            // The label starts with id -1, and createLabel is expected to set the real id on the
            // same object. If the id is still not positive afterwards, no media are written and
            // that value is returned.
            mediaLabelService.createLabel(label);
            labelId = label.getId();
        }

        if (labelId > 0) {
            if (activeMediaIds != null && !activeMediaIds.isEmpty()) {
                List<Label.LabelMedia> labelMediaIds = new ArrayList<Label.LabelMedia>();
                for (String id : activeMediaIds) {
                    String mediaId = InscribeMedia.getMediaId(id, true);
                    String recordId = InscribeMedia.getRecordId(id, true);
                    String collId = InscribeMedia.getCollectionIdString(id);
                    // Each id becomes a record-media pair, a media-only entry or a record-only
                    // entry. An id with neither part is skipped.
                    if (StringUtils.isNotEmpty(mediaId) && StringUtils.isNotEmpty(recordId)) {
                        labelMediaIds.add(Label.constructLabelMedia(collId, recordId, mediaId));
                    } else if (StringUtils.isNotEmpty(mediaId)) {
                        labelMediaIds.add(Label.constructLabelMedia(collId, null, mediaId));
                    } else if (StringUtils.isNotEmpty(recordId)) {
                        labelMediaIds.add(Label.constructLabelMedia(collId, recordId, null));
                    }
                }
                // isAdd is passed through to the service. An empty or null id list skips this
                // call, yet a new label is still created above.
                mediaLabelService.updateLabelMedia(labelId, labelMediaIds, isAdd);
            }
        }

        return labelId;
    }

    /**
     * Updates users' permissions for a given labelId
     */
    public boolean updateMediaLabelUsers(User user, int labelId, Map<String, BitSet> userList)
            throws Exception {
        // Zero is accepted here, unlike updateMediaLabel, which needs a positive id. A negative id
        // returns false without any service call. The third argument to updateLabelUser is always
        // false.
        if (labelId >= 0) {
            MediaLabelService mediaLabelService = new MediaLabelService();
            return mediaLabelService.updateLabelUser(labelId, userList, false);
        }
        return false;
    }

    /**
     * Remove media or record or both from all its labels.
     */
    public void removeObjFromLabel(String lunaCollectionId, String recordId, String mediaId) throws Exception {
        MediaLabelService mediaLabelService = new MediaLabelService();
        // Passes all three values to the service as given, with no checks here.
        mediaLabelService.removeFromLabel(lunaCollectionId, recordId, mediaId);
    }

}
