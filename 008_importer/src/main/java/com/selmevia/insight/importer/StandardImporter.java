/*
 * Validates media collections and media items, stores collections and their field lists, adds or
 * removes media in a search index, and rebuilds a whole index into a configured folder. Each
 * public operation returns a SimpleActionResponse: a private validate overload runs first where
 * one applies, the DAOs are called only on success, and caught exceptions become a FAILED status
 * carrying the exception message. The diacritics flag is shared state passed to every search-index
 * call. When saveMedia is given a client, the PublisherMedia returned by the index is passed on to
 * copy its legacy annotations into the JDBC annotation store.
 */
package com.selmevia.insight.importer;

import com.talrabex.insight.server.InsightSmartClient;
import com.selmevia.insight.core.dao.MediaCollectionDao;
import com.selmevia.insight.core.dao.MediaFieldDao;
import com.selmevia.insight.core.dao.SearchIndexDao;
import com.selmevia.insight.core.dao.jdbc.JdbcAnnotationDao;
import com.selmevia.insight.core.dao.legacy.LegacyAnnotationDao;
import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.Annotation;
import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.SimpleActionResponse;
import com.selmevia.insight.core.lucene.LunaMediaLuceneIndexWriter;
import com.selmevia.insight.core.utils.FileUtils;
import com.selmevia.insight.core.utils.InsightCoreUtils;
import com.selmevia.publisher.common.domain.PublisherMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;

/**
 * Every DAO arrives through a setter and none is null-checked, so each DAO a called method uses
 * must be set before that call.
 */
public class StandardImporter implements ImporterFacade{
    
    private static final Log log = LogFactory.getLog(StandardImporter.class);

    // required to connect to the db and save
    private MediaCollectionDao mediaCollectionDao;
    private MediaFieldDao mediaFieldDao;
    private SearchIndexDao searchIndexDao;
    
    /**
     * Upper bounds checked by validate(MediaCollection): with the default of 4, a collection with
     * 5 preview fields or 5 summary description fields is rejected.
     */
    private int numberOfPreviewFields = 4;
    private int numberOfSummaryDescriptionFields = 4;
    
    // for importing to search
    private String pathToGeneratedSearchIndex;
    /**
     * Forwarded unchanged to addToSearch, removeFromSearch and generateMediaSearchIndex; defaults
     * to false until setDiacritics is called.
     */
    private boolean diacritics = false;
    
    protected boolean legacyIndex = false;
    
    /**
     * Target store for copied annotations; exportLegacyAnnotation dereferences both annotation
     * DAOs, so they must be set before media is saved with a client.
     */
    protected JdbcAnnotationDao annotationDao = null;
    protected LegacyAnnotationDao legacyAnnotationDao = null;
  
     public StandardImporter(){
        initialize();
     }
 
    public void setMediaCollectionDao(MediaCollectionDao mediaCollectionDao) {
        this.mediaCollectionDao = mediaCollectionDao;
    }
    
    public void setMediaFieldDao(MediaFieldDao mediaFieldDao){
        this.mediaFieldDao = mediaFieldDao;
    }
    
    public void setSearchIndexDao(SearchIndexDao searchIndexDao){
        this.searchIndexDao = searchIndexDao;
    }
  
    public void setPathToGeneratedSearchIndex(
            String pathToGeneratedSearchIndex) {
        this.pathToGeneratedSearchIndex = pathToGeneratedSearchIndex;
    }
  
    /**
     * Pure delegation to the search index DAO; the returned writer is what callers pass back into
     * saveMedia.
     */
    public LunaMediaLuceneIndexWriter getIndexWriter(MediaCollection mc){
        return searchIndexDao.constrcutWriter(mc);
    }
  
    public ActionResponse saveMediaCollection(MediaCollection mc) {
        SimpleActionResponse response = validate(mc);
        if (response.succeeded()){
            try{
            // save the media collection object
                log.info("saveMediaCollection: Saving media collection."+mc);
                // The collection is saved before its fields are gathered, so if this call throws,
                // no field is saved and the response reports FAILED.
                mediaCollectionDao.saveMediaCollection(mc);
            // save the media field objects (after constructing a list of them)
                List<MediaField> mfs = new ArrayList<MediaField>();
                if(mc.getPreviewMediaFields()!=null){
                    log.info("saveMediaCollection: Found preview media fields."+mc.getPreviewMediaFields());
                    mfs.addAll(mc.getPreviewMediaFields());
                }
                if(mc.getSummaryDescriptionMediaFields()!=null){
                    log.info("saveMediaCollection: Found summary description media fields."+mc.getSummaryDescriptionMediaFields());
                    mfs.addAll(mc.getSummaryDescriptionMediaFields());
                }
                if(mc.getW4MediaFields()!=null){
                    log.info("saveMediaCollection: Found w4 media fields."+mc.getW4MediaFields());
                    mfs.addAll(mc.getW4MediaFields());
                }
                //add default collection sort fields if any; the list may contain duplicates
                if(mc.getDefaultCollectionSortFields()!=null){
                    log.info("saveMediaCollection: Found default collection sort fields."+mc.getDefaultCollectionSortFields());
                    mfs.addAll(mc.getDefaultCollectionSortFields());
                }
                log.info("saveMediaCollection: Saving a total of "+mfs.size()+" media fields:");
                mfs.addAll(mc.getInsightMediaFields());
                
                // All fields go to the DAO in one call together with mc, in the order preview,
                // summary description, w4, default sort, insight; for example 2 preview, 3
                // summary, no w4, 1 sort and 4 insight fields gives a list of 10.
                mediaFieldDao.saveMediaFields(mfs, mc);
                response.setStatus(ActionResponse.Status.SUCCESS);
                
            } catch (DataAccessException e) {
                // Data access failures keep the DAO message as is; any other exception gets the
                // "Unexpected Error: " prefix so the two cases can be told apart by the message.
                response.setStatus(ActionResponse.Status.FAILED);
                response.setMessage(e.getMessage());
                log.error(e);
            } catch (Exception e) {
                response.setStatus(ActionResponse.Status.FAILED);
                response.setMessage("Unexpected Error: " + e.getMessage());
                log.error(e);
                e.printStackTrace();
            }
        }

        return response;
    }

    /**
     * No validation is done; the response starts as SUCCESS, so the deletes always run, in the
     * order collection, fields, search entries. If one throws, the deletes before it have already
     * run and those after it are not attempted.
     */
    public ActionResponse removeMediaCollection(MediaCollection mc) {

        SimpleActionResponse response = new SimpleActionResponse("", ActionResponse.Status.SUCCESS);
        if (response.succeeded()){
            try{
                mediaCollectionDao.deleteMediaCollection(mc);
                mediaFieldDao.deleteMediaFields(mc);
                searchIndexDao.removeFromSearch(mc);
                response.setStatus(ActionResponse.Status.SUCCESS);
                response.setMessage("");
            } catch (DataAccessException e) {
                response.setStatus(ActionResponse.Status.FAILED);
                response.setMessage(e.getMessage());
            } catch (Exception e) {
                response.setStatus(ActionResponse.Status.FAILED);
                response.setMessage("Unexpected Error: " + e.getMessage());
                log.error(e);
            }
        }

        return response;
    }

    /**
     * Only DataAccessException is turned into FAILED; any other exception from the DAO propagates
     * to the caller.
     */
    public ActionResponse removeMedia(Media media) {
        SimpleActionResponse response = new SimpleActionResponse();
        
        try{
            searchIndexDao.removeFromSearch(diacritics,media);
            response.setStatus(ActionResponse.Status.SUCCESS);
            response.setMessage("");
        } 
        catch (DataAccessException e) {
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage(e.getMessage());
        }

        return response;
    }

     /**
      * The PublisherMedia returned by the index is stored on the response before the annotation
      * copy runs. If the copy throws, the status flips to FAILED even though the media was already
      * added to the index.
      */
     public SimpleActionResponse saveMedia(Media media, LunaMediaLuceneIndexWriter indexWriter, InsightSmartClient isc, boolean rearchive, boolean includeImg128275Url) {
        SimpleActionResponse response = validate(media);
        if (response.succeeded()){
            try{
                PublisherMedia m = null;
                m = searchIndexDao.addToSearch(diacritics,media,indexWriter,rearchive,includeImg128275Url);
                response.setPublisherMedia(m);
                response.setStatus(ActionResponse.Status.SUCCESS);
                response.setMessage("");
               
                // A null client skips the annotation copy entirely; this method never closes the
                // client it is given, unlike the one-argument exportLegacyAnnotation, which opens
                // and closes its own.
                if (isc != null) {
                    exportLegacyAnnotation(m, isc);
                }      
            
            } catch (Exception e) {
                e.printStackTrace();
                response.setStatus(ActionResponse.Status.FAILED);
                response.setMessage(e.getMessage());
            }
        }

        return response;
    }
    

    /**
     * Null or empty id lists yield an empty list for generateSearchIndex; unknown ids are skipped
     * and repeats dropped via contains, so ids "7", "7", "9" with 9 unknown produce one
     * collection.
     */
    public ActionResponse generateSearchIndexByCollectionId(List<String> MediaCollectionIds) {
        List<MediaCollection> mediaCollectionsToMerge = new ArrayList<MediaCollection>();
        if ( CollectionUtils.isNotEmpty(MediaCollectionIds)){
            for (Iterator itr = MediaCollectionIds.iterator(); itr.hasNext();){
                String id = (String) itr.next();
                MediaCollection mc = mediaCollectionDao.getMediaCollection(id);
                if (mc != null){
                    if (!mediaCollectionsToMerge.contains(mc)){
                        mediaCollectionsToMerge.add(mc);
                    }
                }else {
                    log.debug("generateSearchIndexByCollectionId: Skipping unknow media collection:["+id+"]");
                }
            }
        }
        return generateSearchIndex(mediaCollectionsToMerge);
    }
    
    /**
     * The response starts as SUCCESS and only DataAccessException changes it;
     * pathToGeneratedSearchIndex must be set first, since the File constructor throws
     * NullPointerException on a null path.
     */
    public ActionResponse generateSearchIndex(List<MediaCollection> mediaCollectionsToMerge) {
        SimpleActionResponse response = new SimpleActionResponse("", ActionResponse.Status.SUCCESS);
        try{
            // clear the content of an existing index folder first
            File destination = new File(pathToGeneratedSearchIndex);
            // Existing index files are removed so the new index is not mixed with old ones; the
            // folder itself is kept, and a missing folder is left for the DAO to deal with.
            if (destination.exists()){
                FileUtils.deleteFolderContent(destination);
            }
            searchIndexDao.generateMediaSearchIndex(diacritics,mediaCollectionsToMerge,pathToGeneratedSearchIndex);
        }
        catch (DataAccessException e) {
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage(e.getMessage());
        }        
        return response;
    }

    public MediaCollection getMediaCollection(String id) {
        return mediaCollectionDao.getMediaCollection(id);
    }    
   
    private SimpleActionResponse validate(List<Media> media) {
        SimpleActionResponse response = new SimpleActionResponse("", ActionResponse.Status.SUCCESS);

        if (!CollectionUtils.isEmpty(media)){
            Media m = null;
            for (Iterator itr = media.iterator(); itr.hasNext();){
                m = (Media) itr.next();
                response = validate(m);
                if (!response.succeeded()){
                    response.setMessage(String.valueOf(m)+": "+response.getMessage());
                    break;
                }
            }
        }
        else{
            response.setStatus(ActionResponse.Status.FAILED);                    
            response.setMessage("PublisherMedia is null or empty.");
        }
        return response;
    }

    /**
     * Checks run in a fixed order and the first failure decides the message; later checks assume
     * earlier ones passed, so the LunaMedia casts only run on a non-null item with identity,
     * collection, three urls and field values.
     */
    private SimpleActionResponse validate(Media media) {
        SimpleActionResponse response = new SimpleActionResponse("", ActionResponse.Status.SUCCESS);

        if (media == null) {
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("PublisherMedia is null.");
        }
        else if (media.getIdentity() == null){
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("PublisherMedia must contain an identity.");
        }
         else if ( media.getCollection() == null){
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("PublisherMedia must have a collection set");
        }
        else if (StringUtils.isEmpty(media.getUrlSize0())
                || StringUtils.isEmpty(media.getUrlSize1())
                || StringUtils.isEmpty(media.getUrlSize2())){

            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("PublisherMedia must contain urls for size 0 thru 2.");
        }
        else if (CollectionUtils.isEmpty(media.getFieldValues())){
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("Luna PublisherMedia contains must contain at least one field value.");
        }
        else if (media instanceof LunaMedia){
            if (!InsightCoreUtils.isValidLunaMediaIdFormat(((LunaMedia)media).getId())){
                response.setStatus(ActionResponse.Status.FAILED);
                response.setMessage("Luna PublisherMedia has an invalid id format.");
            }
            else if (((LunaMedia)media).getObjectId() < 0){
                response.setStatus(ActionResponse.Status.FAILED);
                response.setMessage("PublisherMedia must have an object id set.");
            }
            else if (StringUtils.isEmpty(((LunaMedia)media).getInstitutionId())){
                response.setStatus(ActionResponse.Status.FAILED);
                response.setMessage("PublisherMedia must have an institution id set.");  
            }
        }
        
        return response;
    }

    /**
     * serverId and uniqueCollectionId may be 0 but not negative; the preview and summary
     * description lists must be non-null, while an empty list passes.
     */
    private SimpleActionResponse validate(MediaCollection mc) {
        SimpleActionResponse response = new SimpleActionResponse("", ActionResponse.Status.SUCCESS);

        if (mc == null){
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("PublisherMedia Collection is null.");
        }
        else if (
            StringUtils.isEmpty(mc.getId()) ||
            mc.getServerId() < 0 ||
            mc.getUniqueCollectionId() < 0 ||
           (StringUtils.isEmpty(mc.getInstitutionId()))
        ){
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("PublisherMedia Collection must have a valid id, serverId, unqiueCollectionId, and institutionId set.");
        }
        else if (StringUtils.isEmpty(mc.getCollectionName()) || StringUtils.isEmpty(mc.getAbbreviatedName())) {
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("PublisherMedia Collection must have at a collection and abbreviated name.");
        } else if (mc.getStandardName() == null){
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("PublisherMedia Collection's standard name can not be null.");
        } 
        else if (mc.getPreviewMediaFields() == null || mc.getPreviewMediaFields().size() > numberOfPreviewFields){
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("PublisherMedia Collection must have at most "+numberOfPreviewFields +" preview fields");
        }
        else if (mc.getSummaryDescriptionMediaFields() == null || mc.getSummaryDescriptionMediaFields().size() > numberOfSummaryDescriptionFields){
            response.setStatus(ActionResponse.Status.FAILED);
            response.setMessage("PublisherMedia Collection must have at most "+numberOfSummaryDescriptionFields+" summary description fields");
        }

        return response;
    }

    private void initialize() {
    }

    public boolean getDiacritics() {
        return diacritics;
    }

    public void setDiacritics(boolean b) {
        diacritics = b;
    }
    
    /**
     * Returns the InsightSmartClient associated with the given media collection.
     * @param mc MediaCollection
     */
    public InsightSmartClient getInsightSmartClient(MediaCollection mc){
        // A null collection returns null without touching the legacy DAO.
        InsightSmartClient insightSmartClient = null;
        
        if (mc != null){
                log.debug("Reteived the media collection Info");
            insightSmartClient = legacyAnnotationDao.getInsightSmartClient(mc);
        }
        return insightSmartClient;
    }
    
    public void setAnnotationDao(JdbcAnnotationDao dao) {
        annotationDao = dao;
    }
   
    public void setLegacyAnnotationDao(LegacyAnnotationDao dao) {
        legacyAnnotationDao = dao;
    }
    
    /**
     * 
     * @param pm {@link PublisherMedia}
     */
    protected void exportLegacyAnnotation(PublisherMedia pm){
        // The collection id is turned into its decimal string to reuse getMediaCollection; a
        // client is opened just for this export and closed in the finally block, while any
        // exception is only printed and never reaches the caller.
        long collectionId = pm.getCollectionId();
        MediaCollection mc = getMediaCollection(Long.toString(collectionId));
        log.info("Reteived the media collection Info");
        
        InsightSmartClient isc = null;
        try{
            isc = legacyAnnotationDao.getInsightSmartClient(mc);
            exportLegacyAnnotation(pm, isc);
        }
        catch (Exception e){
            e.printStackTrace();
        } 
        finally{
          // isc stays null if getInsightSmartClient threw, so only a client that was actually
          // obtained is closed.
          if (isc != null) {
              isc.closeConnections();
          }
        } 
            
    }
    
    /**
     * 
     * @param pm {@link PublisherMedia}
     * @param isc {@link InsightSmartClient}
     */
    protected void exportLegacyAnnotation(PublisherMedia pm, InsightSmartClient isc){
        
        log.debug("exportLegacyAnnotation(..): legacyAnnotationDao = " + legacyAnnotationDao);
        // The full collection list is fetched and handed to the legacy DAO on every call, before
        // any legacy annotation is read.
        legacyAnnotationDao.setAllMediaCollections(mediaCollectionDao.getAllMediaCollections());
      
        List<Annotation> legacyAnnotationList = legacyAnnotationDao.getAnnotations(pm.id());
        // iterate through the legacy annotation list and save each to the new db
        for (Annotation legacyAnnotation : legacyAnnotationList) {
            // set the id to the lunaAnnotation id by searching for the annotation based on pageId and coordinates
            List<Annotation> lunaAnnotationList = annotationDao.getAnnotations(pm.id(), 0, 0, legacyAnnotation.getXPos(), legacyAnnotation.getYPos());
            // Only the first match is used when several stored annotations share the coordinates;
            // with no match, the legacy annotation keeps the id it came with.
            if (lunaAnnotationList != null && lunaAnnotationList.size() > 0) {
                 Annotation lunaAnnotation = lunaAnnotationList.get(0);
                 legacyAnnotation.setId(lunaAnnotation.getId());
            }
            // Every legacy annotation is saved, whether or not a match was found, one DAO call per
            // annotation.
            annotationDao.saveAnnotation(legacyAnnotation);
        }       
    }
}
