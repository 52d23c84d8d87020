/*
 * Implements the importer operations by checking input with private validate overloads and then
 * handing work to three injected DAOs, one each for collections, their fields and the search
 * index. Each write builds a SimpleActionResponse that starts as SUCCESS and is switched to FAILED
 * with a message by the first failed check. Only a passing response reaches a DAO call, and a
 * DataAccessException from that call is turned into a FAILED response. The diacritics flag is
 * shared state forwarded to the media-level index calls and to index generation. The DAO setters
 * and setPathToGeneratedSearchIndex must run before the methods that use them.
 */
package com.selmevia.insight.importer;

import com.selmevia.insight.core.dao.MediaCollectionDao;
import com.selmevia.insight.core.dao.MediaFieldDao;
import com.selmevia.insight.core.dao.SearchIndexDao;
import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.ActionResponse.Status;
import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.SimpleActionResponse;
import com.selmevia.insight.core.lucene.LunaMediaLuceneIndexWriter;
import com.selmevia.insight.core.utils.FileUtils;
import com.selmevia.insight.core.utils.InsightCoreUtils;
import com.selmevia.insight.core.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;

public class StandardImporter  implements ImporterFacade {

    private static final LogUtils log = new LogUtils(StandardImporter.class);

    private MediaCollectionDao mediaCollectionDao;

    private MediaFieldDao mediaFieldDao;

    private SearchIndexDao searchIndexDao;

    /**
     * Upper bound checked in validate(MediaCollection): a collection with 4 preview fields passes
     * and one with 5 fails. The class has no setter for it, so it stays 4.
     */
    private int numberOfPreviewFields = 4;

    /**
     * Same kind of bound for summary description fields, also fixed at 4.
     */
    private int numberOfSummaryDescriptionFields = 4;

    /**
     * Folder that generateSearchIndex empties and then fills. It has to be set before that method
     * runs, since new File(null) throws NullPointerException.
     */
    private String pathToGeneratedSearchIndex;
    
    /**
     * Passed to the search index DAO when adding media, removing media and generating the index.
     * The removeFromSearch(mc) call in removeMediaCollection does not take it.
     */
    private boolean diacritics = false;

    public StandardImporter() {
        initialize();
    }

    public void setMediaCollectionDao(MediaCollectionDao mediaCollectionDao) {
        this.mediaCollectionDao = mediaCollectionDao;
    }

    public void setMediaFieldDao(MediaFieldDao mediaFieldDao) {
        this.mediaFieldDao = mediaFieldDao;
    }

    public void setSearchIndexDao(SearchIndexDao searchIndexDao) {
        this.searchIndexDao = searchIndexDao;
    }

    public void setPathToGeneratedSearchIndex(String pathToGeneratedSearchIndex) {
        this.pathToGeneratedSearchIndex = pathToGeneratedSearchIndex;
    }

    /**
     * Delegates writer construction to the search index DAO. The result can be passed to
     * saveMedia(Media, LunaMediaLuceneIndexWriter, boolean).
     */
    public LunaMediaLuceneIndexWriter getIndexWriter(MediaCollection mc) {
    	return searchIndexDao.constrcutWriter(mc);
    }
    
    /**
     * Saves the collection first and its fields second, and writes nothing if validate(mc) fails.
     * Any exception from either DAO becomes a FAILED response carrying the exception's message.
     * That message is prefixed with "Unexpected Error: " unless the exception is a
     * DataAccessException.
     */
    public ActionResponse saveMediaCollection(MediaCollection mc) {
        SimpleActionResponse response = validate(mc);
        if (response.succeeded()) {
            try {
                log.info("saveMediaCollection: Saving media collection."+mc);
                mediaCollectionDao.saveMediaCollection(mc);

                // Field groups are merged into one list so mediaFieldDao gets a single call. A
                // null group is skipped, and a field present in two groups is added twice.
                List<MediaField> mfs = new ArrayList<MediaField>();
                if (mc.getPreviewMediaFields() != null) {
                	log.info("saveMediaCollection: Found preview media fields."+mc.getPreviewMediaFields());
                    mfs.addAll(mc.getPreviewMediaFields());
                }
                if (mc.getSummaryDescriptionMediaFields() != null) {
                	log.info("saveMediaCollection: Found summary description media fields."+mc.getSummaryDescriptionMediaFields());
                    mfs.addAll(mc.getSummaryDescriptionMediaFields());
                }

                if (mc.getW4MediaFields() != null) {
                	log.info("saveMediaCollection: Found w4 media fields."+mc.getW4MediaFields());
                    mfs.addAll(mc.getW4MediaFields());
                }

                if (mc.getDefaultCollectionSortFields() != null) {
                	log.info("saveMediaCollection: Found default collection sort fields."+mc.getDefaultCollectionSortFields());
                    mfs.addAll(mc.getDefaultCollectionSortFields());
                }

                log.info("saveMediaCollection: Saving a total of " +mfs.size()+ " media fields:");
                // Unlike the groups above, this one is not null-checked. If getInsightMediaFields
                // returned null, addAll would throw NullPointerException, which is caught below as
                // an unexpected error.
                mfs.addAll(mc.getInsightMediaFields());
                mediaFieldDao.saveMediaFields(mfs, mc);

                response.setStatus(Status.SUCCESS);
            } catch (DataAccessException e) {
                response.setStatus(Status.FAILED);
                response.setMessage(e.getMessage());
                log.error(e);
            } catch (Exception e){
                response.setStatus(Status.FAILED);
                response.setMessage("Unexpected Error: " + e.getMessage());
                log.error(e);
            }
        }
        return response;
    }

    public ActionResponse removeMediaCollection(MediaCollection mc) {

        // No validation is done, so the response starts as SUCCESS and the succeeded() check below
        // always passes.
        SimpleActionResponse response = new SimpleActionResponse("", Status.SUCCESS);

        if (response.succeeded()) {
            try {
                // Deletes the collection, then its fields, then its index entries. If one step
                // throws, the later steps do not run and the response is FAILED.
                mediaCollectionDao.deleteMediaCollection(mc);
                mediaFieldDao.deleteMediaFields(mc);
                searchIndexDao.removeFromSearch(mc);
                response.setStatus(Status.SUCCESS);
                response.setMessage("");
            } catch (DataAccessException e) {
                response.setStatus(Status.FAILED);
                response.setMessage(e.getMessage());
            } catch (Exception e){
                response.setStatus(Status.FAILED);
                response.setMessage("Unexpected Error: " + e.getMessage());
                log.error(e);
            }
        }
        return response;
    }

    /**
     * Nothing is validated, so even a null media is passed on to the DAO. Only DataAccessException
     * is turned into FAILED; any other exception propagates to the caller.
     */
    public ActionResponse removeMedia(Media media) {
        SimpleActionResponse response = new SimpleActionResponse();
        try {
            searchIndexDao.removeFromSearch(diacritics, media);
            response.setStatus(Status.SUCCESS);
            response.setMessage("");
        } catch (DataAccessException e) {
            response.setStatus(Status.FAILED);
            response.setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * Same checks and error handling as the two-argument saveMedia, but passes the caller's writer
     * to addToSearch.
     */
    public ActionResponse saveMedia(Media media, LunaMediaLuceneIndexWriter indexWriter, boolean rearchive) {
        SimpleActionResponse response = validate(media);
        if (response.succeeded()) {
            try {
                searchIndexDao.addToSearch(diacritics, media, indexWriter, rearchive);
                response.setStatus(Status.SUCCESS);
                response.setMessage("");
            } catch (DataAccessException e) {
                response.setStatus(Status.FAILED);
                response.setMessage(e.getMessage());
            }
        }
        return response;
    }
    
    public ActionResponse saveMedia(Media media, boolean rearchive) {
        SimpleActionResponse response = validate(media);

        if (response.succeeded()) {
            try {

                searchIndexDao.addToSearch(diacritics, media, rearchive);
                response.setStatus(Status.SUCCESS);
                response.setMessage("");
            } catch (DataAccessException e) {
                response.setStatus(Status.FAILED);
                response.setMessage(e.getMessage());
            }
        }

        return response;
    }

    /**
     * Defaults ignoreInvalidMedia to true, so invalid items are dropped from the given list rather
     * than failing the batch.
     */
    public ActionResponse saveMedia(List<Media> media, boolean rearchive) {
        return saveMedia(media, true, rearchive);
    }

    /**
     * With ignoreInvalidMedia false, one invalid item fails the whole batch with a message naming
     * it, and nothing is indexed. With it true, invalid items are removed and the rest are
     * indexed. For example, three media of which one lacks an identity give a SUCCESS response and
     * two indexed media.
     */
    public ActionResponse saveMedia(List<Media> media, boolean ignoreInvalidMedia, boolean rearchive) {

        SimpleActionResponse response = null;

        // A null or empty list skips this branch even when ignoreInvalidMedia is true, so
        // validate(List) reports "Media is null or empty."
        if (ignoreInvalidMedia && CollectionUtils.isNotEmpty(media)) {
            // Loops over a copy because items are removed from the caller's own list. Removing
            // from that list while iterating over it could throw ConcurrentModificationException.
            ArrayList<Media> allMedia = new ArrayList<Media>(media);
            for (Media m : allMedia) {
                response = validate(m);
                if (!response.succeeded()) {
                    log.info("Removed invalid media from save: " + response.getMessage());
                    media.remove(m);
                }
            }

            // The response left by the loop reflects only the last item. It is therefore replaced
            // here by one based on whether any valid media remain.
            if (CollectionUtils.isNotEmpty(media)) {
                response = new SimpleActionResponse("", Status.SUCCESS);
            } else {
                response = new SimpleActionResponse("No valid media given.", Status.FAILED);
            }
        } else {
            response = validate(media);
        }

        if (response.succeeded()) {
            try {

                searchIndexDao.addToSearch(diacritics, media, rearchive);
                response.setStatus(Status.SUCCESS);
                response.setMessage("");
            } catch (DataAccessException e) {
                response.setStatus(Status.FAILED);
                response.setMessage(e.getMessage());
            }
        }
        return response;
    }

    /**
     * Resolves ids to collections, skipping ids for which the DAO returns null and ids that
     * resolve to a collection already in the list, as judged by MediaCollection.equals. A null or
     * empty id list hands an empty list to generateSearchIndex.
     */
    public ActionResponse generateSearchIndexByCollectionId(List<String> MediaCollectionIds) {
        List<MediaCollection> mediaCollectionsToMerge = new ArrayList<MediaCollection>();
        if (CollectionUtils.isNotEmpty(MediaCollectionIds)) {
            for (String id : MediaCollectionIds) {
                MediaCollection mc = mediaCollectionDao.getMediaCollection(id);
                if (mc != null) {
                    if (!mediaCollectionsToMerge.contains(mc)) {
                        mediaCollectionsToMerge.add(mc);
                    }
                } else {
                    log.debug("generateSearchIndexByCollectionId: Skipping unknow media collection:[" + id + "]");
                }
            }
        }
        return generateSearchIndex(mediaCollectionsToMerge);
    }

    /**
     * Rebuilds the index from scratch: any existing contents of the destination folder are deleted
     * before the DAO writes the merged index there. The response is SUCCESS unless a
     * DataAccessException occurs; other exceptions propagate.
     */
    public ActionResponse generateSearchIndex(List<MediaCollection> mediaCollectionsToMerge) {

        SimpleActionResponse response = new SimpleActionResponse("", Status.SUCCESS);
        try {
            File destination = new File(this.pathToGeneratedSearchIndex);
            if (destination.exists()) {
                FileUtils.deleteFolderContent(destination);
            }
            searchIndexDao.generateMediaSearchIndex(diacritics, mediaCollectionsToMerge, this.pathToGeneratedSearchIndex);
        } catch (DataAccessException e) {
            response.setStatus(Status.FAILED);
            response.setMessage(e.getMessage());
        }

        return response;
    }

    public MediaCollection getMediaCollection(String id) {
        return mediaCollectionDao.getMediaCollection(id);
    }

    /**
     * Stops at the first invalid item and prefixes its message with String.valueOf of that item. A
     * null element therefore shows as "null: Media is null."
     */
    private SimpleActionResponse validate(List<Media> media) {
        SimpleActionResponse response = new SimpleActionResponse("", Status.SUCCESS);
        if (!CollectionUtils.isEmpty(media)) {

            for (Media m : media) {
                response = validate(m);
                if (!response.succeeded()) {
                    response.setMessage(String.valueOf(m) + ": " + response.getMessage());
                    return response;
                }
            }
        }else{
            response.setStatus(Status.FAILED);
            response.setMessage("Media is null or empty.");
            return response;
        }

        return response;
    }

    /**
     * Checks run in a fixed order and only the first failure is reported. The LunaMedia checks
     * apply only once all the general checks pass.
     */
    private SimpleActionResponse validate(Media media) {

        SimpleActionResponse response = new SimpleActionResponse("", Status.SUCCESS);

        if (media == null) {
            response.setStatus(Status.FAILED);
            response.setMessage("Media is null.");
        }else if (media.getIdentity() == null){
            response.setStatus(Status.FAILED);
            response.setMessage("Media must contain an identity.");
        }else if (media.getCollection() == null){
            response.setStatus(Status.FAILED);
            response.setMessage("Media must have a collection set");
        }else if (StringUtils.isEmpty(media.getUrlSize0()) || StringUtils.isEmpty(media.getUrlSize1()) || StringUtils.isEmpty(media.getUrlSize2())){
            response.setStatus(Status.FAILED);
            response.setMessage("Media must contain urls for size 0 thru 2.");
        }else if (CollectionUtils.isEmpty(media.getFieldValues())){
            response.setStatus(Status.FAILED);
            response.setMessage("Luna Media contains must contain at least one field value.");
        }else if (media instanceof LunaMedia) {

            if (!InsightCoreUtils.isValidLunaMediaIdFormat(((LunaMedia) media).getId())) {
                response.setStatus(Status.FAILED);
                response.setMessage("Luna Media has an invalid id format.");
            } else if (((LunaMedia) media).getObjectId() < 0) {
                response.setStatus(Status.FAILED);
                response.setMessage("Media must have an object id set.");
            } else if (StringUtils.isEmpty(((LunaMedia) media).getInstitutionId())) {
                response.setStatus(Status.FAILED);
                response.setMessage("Media must have an institution id set.");
            }
        }
        return response;
    }

    /**
     * A null preview or summary description list fails, while an empty one passes. Server and
     * unique collection ids of 0 pass, while negative ones fail. Only a null standard name fails.
     */
    private SimpleActionResponse validate(MediaCollection mc) {

        SimpleActionResponse response = new SimpleActionResponse("", Status.SUCCESS);

        if(mc == null) {
            response.setStatus(Status.FAILED);
            response.setMessage("Media Collection is null.");
        } else if(StringUtils.isEmpty(mc.getId()) || mc.getServerId() < 0 || mc.getUniqueCollectionId() < 0 || StringUtils.isEmpty(mc.getInstitutionId())){
            response.setStatus(Status.FAILED);
            response.setMessage("Media Collection must have a valid id, serverId, unqiueCollectionId, and institutionId set.");
        }else if(StringUtils.isEmpty(mc.getCollectionName()) || StringUtils.isEmpty(mc.getAbbreviatedName())){
            response.setStatus(Status.FAILED);
            response.setMessage("Media Collection must have at a collection and abbreviated name.");
        }else if(mc.getStandardName() == null){
            response.setStatus(Status.FAILED);
            response.setMessage("Media Collection's standard name can not be null.");
        }else if(mc.getPreviewMediaFields() == null || mc.getPreviewMediaFields().size() > numberOfPreviewFields){
            response.setStatus(Status.FAILED);
            response.setMessage("Media Collection must have at most "+numberOfPreviewFields+" preview fields");
        }else if(mc.getSummaryDescriptionMediaFields() == null || mc.getSummaryDescriptionMediaFields().size() > numberOfSummaryDescriptionFields){
            response.setStatus(Status.FAILED);
            response.setMessage("Media Collection must have at most "+numberOfSummaryDescriptionFields+" summary description fields");
        }

        return response;
    }

    private void initialize() {

    }
    
    public boolean getDiacritics() {	
		return diacritics;
	}

	public void setDiacritics(boolean diacritics) {
		this.diacritics = diacritics;
	}
}
