/*
 * Serves REST endpoints under /media that save and remove collection settings and media records,
 * handing storage to DAOs injected through setters. Saving a collection stores the collection
 * first. It then rebuilds the collection's field mappings against the standard named "DUBLIN
 * CORE". Last, it rewrites its buy-link and buy-button settings, which are kept as numbered
 * attribute rows in application configuration. Each settings group is read as three index-aligned
 * lists: the collection's old entries are blanked, the lists are compacted, purged and
 * re-inserted, and the new entry goes at the next free index. Handlers that build a ResponseEntity
 * report the outcome in a LunaStatus header and an HTTP status.
 */
package com.selmevia.publisher.web;

import com.selmevia.insight.core.dao.jdbc.JdbcAnnotationDao;
import com.selmevia.insight.core.dao.jdbc.JdbcApplicationConfigurationDao;
import com.selmevia.insight.core.dao.jdbc.JdbcApplicationConfigurationDao.ConfigurationAttributes;
import com.selmevia.insight.core.dao.jdbc.JdbcCollectionDao;
import com.selmevia.insight.core.dao.jdbc.JdbcContentDistributionDao;
import com.selmevia.insight.core.dao.jdbc.JdbcMediaFieldRelationDao;
import com.selmevia.insight.core.dao.jdbc.JdbcMediaFieldStandardDao;
import com.selmevia.insight.core.dao.jdbc.JdbcMediaGroupsDao;
import com.selmevia.insight.core.dao.jdbc.JdbcMediaStandardFieldDao;
import com.selmevia.insight.core.dao.jdbc.JdbcPresentationDao;
import com.selmevia.insight.core.domain.ApplicationConfiguration;
import com.selmevia.insight.core.domain.ExtendedCollectionProperties;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaFieldRelation;
import com.selmevia.insight.core.domain.MediaFieldStandard;
import com.selmevia.insight.core.domain.MediaStandardField;
import com.selmevia.publisher.common.dao.MediaDAO;
import com.selmevia.publisher.common.domain.CommitRequest;
import com.selmevia.publisher.common.domain.PublisherMedia;
import com.selmevia.publisher.common.domain.xml.PublisherMediaList;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Spring controller bound to /media. Every DAO field starts as null and must be set through its
 * setter before a request reaches a handler that uses it.
 */
@Controller
@RequestMapping("/media")
public class CollectionServiceController {
    /**
     * getClass() is resolved at runtime, so a subclass logs under its own class name.
     */
    protected final Log logger = LogFactory.getLog(getClass());
    protected JdbcContentDistributionDao contentDistributionDao = null;
    /**
     * Together with mediaStandardFieldDao, used only while building field mappings, to find the
     * "DUBLIN CORE" standard and its field names.
     */
    protected JdbcMediaFieldStandardDao mediaFieldStandardDao = null;
    protected JdbcMediaStandardFieldDao mediaStandardFieldDao = null;
    protected JdbcMediaFieldRelationDao mediaFieldRelationDao = null;
    /**
     * Holds the numbered buy-link and buy-button attribute rows that the private update methods
     * read, purge and re-insert.
     */
    protected JdbcApplicationConfigurationDao applicationConfigurationDao = null;
    protected JdbcCollectionDao mediaCollectionDao = null;
    protected JdbcMediaGroupsDao mediaGroupsDao = null;
    protected JdbcAnnotationDao annotationDao = null;
    protected JdbcPresentationDao presentationDao = null;
    protected MediaDAO mediaDAO = null;

	/**
	 * Returns a fixed placeholder collection with only its name set; nothing is read from storage.
	 */
	@RequestMapping(value = "/template", method = RequestMethod.GET)
	public @ResponseBody MediaCollection getTemplate() {

		logger.debug("mediaCollectionSave(): GET");

        MediaCollection mc = new MediaCollection();
        mc.setCollectionName("GET: This is a test from Publisher");

		return mc;
	}

	/**
	 * Echoes the request body back with its name overwritten; nothing is stored.
	 */
	@RequestMapping(value = "/template", method = RequestMethod.PUT)
	public @ResponseBody MediaCollection renewTemplate(@RequestBody MediaCollection mc)
	{
        logger.debug("renewTemplate(..): PUT, Collection name = " + mc.getCollectionName() );
        mc.setCollectionName("PUT: This is a test from LUNA");
        return mc;
	}

	/**
	 * Purges the collection's data through four DAOs in turn, then loads and deletes its media
	 * records. All steps share one try block, so a failure stops the later steps but is only
	 * logged. The caller gets the same placeholder in every case and cannot tell success from
	 * failure.
	 */
	@RequestMapping(value = "/template/{lunaCollectionId}", method = RequestMethod.DELETE)
	public @ResponseBody MediaCollection deleteTemplate(@PathVariable("lunaCollectionId") String lunaCollectionId)
	{
        logger.debug("deleteTemplate(..): Passed lunaCollectionId = " + lunaCollectionId );
        try
        {
            contentDistributionDao.purgeCollection(lunaCollectionId);
            mediaGroupsDao.purgeCollectionMedia(lunaCollectionId);
            annotationDao.purgeCollectionAnnotation(lunaCollectionId);
            presentationDao.purgeCollectionSlideMedia(lunaCollectionId);

            // Media records are looked up only after the other purges have run, and the found list
            // is passed straight to delete.
            List<PublisherMedia> pms = mediaDAO.findByCollectionId( lunaCollectionId );
            mediaDAO.delete( pms );
        }
        catch( Exception e )
        {
            logger.error("deleteTemplate(..): " + e.getMessage() );
            e.printStackTrace();
        }

        MediaCollection mc = new MediaCollection();
        mc.setCollectionName("GET: This is a test from Publisher");
        return mc;
	}

	/**
	 * The headers condition maps this handler only for requests whose Accept header is matched by
	 * the given XML and JSON values.
	 */
	@RequestMapping(value = "/template", method=RequestMethod.POST,
            headers = "Accept=application/xml, application/json")
	public ResponseEntity<MediaCollection> saveTemplate(@RequestBody MediaCollection mc)
	{
        logger.info("saveTemplate(..): POST, Passed collection name = " + mc.getCollectionName() );

        HttpHeaders responseHeaders = new HttpHeaders();
        ResponseEntity<MediaCollection> responseEntity = null;

        try
        {
            // The collection is stored before anything else, and mc.getId() is read only after
            // this call. Any exception from the later steps therefore still leaves the collection
            // row written.
            contentDistributionDao.updateOrSaveMediaCollection(mc);
            // ecp is used without a null check. A null here raises inside the outer try, so the
            // response reports failed.
            ExtendedCollectionProperties ecp = mc.getExtendedCollectionProperties();

            // Update media field relations
            HashMap<String,ArrayList<String>> oaiFieldMap = ecp.getOaiFieldMap();
            // A null field map makes constructMediaFieldRelations return null, and that null is
            // handed to the DAO as it is.
            List<MediaFieldRelation> oaiMappings = constructMediaFieldRelations(oaiFieldMap,mc.getId());
            mediaFieldRelationDao.updateOrSaveMediaFieldRelations(oaiMappings);

            Map<String, String> buyLinkParamMap = ecp.getBuyButtonParamMap();

            // The buy-link update runs only for a non-empty map. It has its own try block, so a
            // failure is logged and the response can still be 201 CREATED.
            if (buyLinkParamMap != null && !buyLinkParamMap.isEmpty())
            {
                try
                {
                    updateOrSaveBuyLinkParamMap(mc.getId(), buyLinkParamMap);
                }
                catch(Exception e)
                {
                    logger.error("Unable to update Buy Link parameters", e);
                    e.printStackTrace();
                }
            }

            // Runs when either the text or the URL is non-null; an empty string counts as present
            // here but is filtered out later in insertBuyButtonProperties.
            if (ecp.getBuyButtonCustomText() != null || ecp.getBuyButtonBaseUrl() != null)
            {
                try
                {
                    updateOrSaveBuyButtonProperties(mc.getId(), ecp.getBuyButtonCustomText(), ecp.getBuyButtonBaseUrl());
                }
                catch(Exception e)
                {
                    logger.error("Unable to update Buy Button properties", e);
                    e.printStackTrace();
                }
            }

            // The success path is reached even if either nested buy update failed, since those
            // failures are caught inside.
            responseHeaders.set("LunaStatus", "created");
            responseEntity = new ResponseEntity<MediaCollection>( mc, responseHeaders, HttpStatus.CREATED);

            logger.info("template saved: collection name = " + mc.getCollectionName());

        }
        catch( Exception e )
        {
            responseHeaders.set("LunaStatus", "failed");
            // METHOD_FAILURE is Spring's non-standard status 420; the body echoes the collection
            // as received.
            responseEntity = new ResponseEntity<MediaCollection>( mc, responseHeaders, HttpStatus.METHOD_FAILURE);

            logger.error("Could not complete saving collection!", e);
            e.printStackTrace();
        }

        return responseEntity;
	}

    /**
     * Saves one media record and answers 201 CREATED, or 420 METHOD_FAILURE with the request
     * echoed; exceptions are not rethrown.
     */
    @RequestMapping(value = "/record", method=RequestMethod.POST,
            headers = "Accept=application/xml, application/json")
    public ResponseEntity<PublisherMedia> saveRecord( @RequestBody PublisherMedia pm )
    {
        logger.debug( "saveRecord(..): POST, Passed mediaId = " + pm.getMediaId() );

        HttpHeaders responseHeaders = new HttpHeaders();
        ResponseEntity<PublisherMedia> responseEntity = null;

        try
        {
            mediaDAO.save( pm );
            // pm.id() is read after save, so the log shows whatever id the record holds once it is
            // stored.
            logger.info( "Publisher Media saved. id = " + pm.id() );

            responseHeaders.set("LunaStatus", "created");
            responseEntity = new ResponseEntity<PublisherMedia>( pm, responseHeaders, HttpStatus.CREATED);
        }
        catch( Exception e )
        {
            responseHeaders.set("LunaStatus", "failed");
            responseEntity = new ResponseEntity<PublisherMedia>( pm, responseHeaders, HttpStatus.METHOD_FAILURE);

            e.printStackTrace();
        }

        return responseEntity;
    }

    /**
     * Begins and then commits a transaction on mediaDAO with no work in between in this method.
     * The request is returned unchanged whether or not the commit succeeds, and a failure is only
     * printed.
     */
    @RequestMapping(value = "/record", method=RequestMethod.PUT)
    public @ResponseBody CommitRequest commitMedia( @RequestBody CommitRequest cReq )
    {
        logger.info( "commitRequest(..)" );
        HttpHeaders responseHeaders = new HttpHeaders();
        try
        {
            mediaDAO.beginTransaction();
            mediaDAO.commitTransaction();

            responseHeaders.set("LunaStatus", "committed");
            logger.info("mediaCommit(..): committed");
        }
        catch( Exception e )
        {
            responseHeaders.set("LunaStatus", "failed");
            e.printStackTrace();
        }

        return cReq;
    }

    /**
     * Builds a stub PublisherMedia carrying only an "id" field, so the delete depends on that
     * field alone. A failure is rethrown as IllegalStateException, which leaves the error response
     * to Spring; on success the stub is returned.
     */
    @RequestMapping(value = "/record/{lunaMediaId}", method = RequestMethod.DELETE)
    public @ResponseBody PublisherMedia deleteRecord(@PathVariable("lunaMediaId") String lunaMediaId)
    {
        logger.debug("deleteRecord(..): Passed lunaMediaId = " + lunaMediaId);

        HttpHeaders responseHeaders = new HttpHeaders();
        PublisherMedia pm = new PublisherMedia();
        pm.addField( "id", lunaMediaId );

        try
        {
            mediaDAO.delete( pm );
            logger.info("Publisher Media deleted. id = " + lunaMediaId );

            responseHeaders.set("LunaStatus", "deleted");
        }
        catch( Exception e )
        {
            responseHeaders.set("LunaStatus", "failed");

            e.printStackTrace();
            throw new IllegalStateException("Unable to delete media " + lunaMediaId, e);
        }

        return pm;
    }

    /**
     * The path holds comma-separated ids, and one id-only stub is built per id before a single
     * batch delete.
     */
    @RequestMapping(value = "/records/{lunaMediaIds}", method = RequestMethod.DELETE)
    public @ResponseBody List<PublisherMedia> deleteRecords(@PathVariable("lunaMediaIds") String lunaMediaIds)
    {
        logger.debug("deleteRecords(..): Passed lunaMediaIds = " + lunaMediaIds);

        HttpHeaders responseHeaders = new HttpHeaders();
        List<PublisherMedia> publisherMedias = new ArrayList<PublisherMedia>();
        // StringUtils.split merges adjacent separators and drops empty tokens. For example,
        // "a,,b," gives ["a","b"] and so two stubs.
        String[] sLunaMediaIds = StringUtils.split( lunaMediaIds, ',' );

        for( String sLunaMediaId : sLunaMediaIds )
        {
            PublisherMedia pm = new PublisherMedia();
            pm.addField( "id", sLunaMediaId );
            publisherMedias.add( pm );
        }

        try
        {
            // All stubs go to the DAO in one call, so the whole batch succeeds or fails as one
            // call; a failure is rethrown with the raw id string.
            mediaDAO.delete( publisherMedias );
            logger.info("Publisher Medias deleted. ids = " + lunaMediaIds );

            responseHeaders.set("LunaStatus", "deleted");
        }
        catch( Exception e )
        {
            responseHeaders.set("LunaStatus", "failed");

            e.printStackTrace();
            throw new IllegalStateException("Unable to delete medias " + lunaMediaIds, e);
        }

        return publisherMedias;
    }

    /**
     * Saves the request's whole media list in one DAO call and returns how many records were in
     * it.
     */
    @RequestMapping(value = "/records", method = RequestMethod.POST)
    public @ResponseBody Integer replaceRecords(@RequestBody PublisherMediaList pms)
    {
        logger.debug("replaceRecords(..)");

        HttpHeaders responseHeaders = new HttpHeaders();
        // This empty list is only a starting value and is replaced by the request's list inside
        // the try.
        List<PublisherMedia> publisherMedias = new ArrayList<PublisherMedia>();
        int count = 0;

        try
        {
            publisherMedias = pms.getPublisherMedias();
            // The count is taken before saving; a failed save throws below, so it is returned
            // only when the save succeeds.
            count = publisherMedias.size();
            mediaDAO.save(publisherMedias);
            logger.info("Publisher Medias replaced. count = " + publisherMedias.size() );

            responseHeaders.set("LunaStatus", "created");
        }
        catch( Exception e )
        {
            responseHeaders.set("LunaStatus", "failed");
            logger.error("Unable to save media",e);
            e.printStackTrace();
            throw new IllegalStateException("Unable to save media", e);
        }

        // count is still the pre-save size here, since every failure path throws before reaching
        // this line.
        return new Integer(count);
    }


    /**
     * Deletes only the media records of a collection, unlike deleteTemplate, which also purges the
     * collection's other data. It answers 202 ACCEPTED with an empty body, or 420 on failure.
     */
    @RequestMapping(value = "/collection/records/{lunaCollectionId}", method = RequestMethod.DELETE)
    public @ResponseBody ResponseEntity<String> deleteCollectionRecords(@PathVariable("lunaCollectionId") String lunaCollectionId)
    {
        logger.debug("deleteCollectionRecords(..): Passed lunaCollectionId = " + lunaCollectionId);

        HttpHeaders responseHeaders = new HttpHeaders();
        ResponseEntity<String> responseEntity = null;

        try
        {
            mediaDAO.deleteByCollectionId( lunaCollectionId );

            responseHeaders.set("LunaStatus", "deleted");
            responseEntity = new ResponseEntity<String>( "", responseHeaders, HttpStatus.ACCEPTED);
        }
        catch( Exception e )
        {
            logger.error( "deleteCollectionRecords(..): " + e.getMessage() );
            responseHeaders.set("LunaStatus", "failed");
            responseEntity = new ResponseEntity<String>( "", responseHeaders, HttpStatus.METHOD_FAILURE);

            e.printStackTrace();
        }

        return responseEntity;
    }

    /**
     * Any exception is logged and 0 is returned, so a count of 0 can mean either no records or a
     * failed lookup.
     */
    @RequestMapping(value = "/collection/records/{lunaCollectionId}", method = RequestMethod.GET)
    public @ResponseBody Long getCollectionRecordCount(@PathVariable("lunaCollectionId") String lunaCollectionId)
    {
        logger.debug("getCollectionRecordCount(..): Passed lunaCollectionId = " + lunaCollectionId);

        long count = 0;

        try
        {
            count = mediaDAO.getCountByCollectionId( lunaCollectionId );

        }
        catch( Exception e )
        {
            logger.error( "getCollectionRecordCount(..): " + e.getMessage() );
            e.printStackTrace();
        }

        return new Long(count);
    }


    /**
     * Setter injection point; the other DAO setters below follow the same pattern.
     */
    public void setContentDistributionDao(JdbcContentDistributionDao contentDistributionDao)
	{
		this.contentDistributionDao = contentDistributionDao;
	}

    public MediaDAO getMediaDAO() {
        return mediaDAO;
    }

    public void setMediaDAO(MediaDAO mediaDAO) {
        this.mediaDAO = mediaDAO;
    }

	public void setMediaFieldStandardDao(JdbcMediaFieldStandardDao mediaFieldStandardDao) {
		this.mediaFieldStandardDao = mediaFieldStandardDao;
	}

	public void setMediaStandardFieldDao(JdbcMediaStandardFieldDao mediaStandardFieldDao) {
		this.mediaStandardFieldDao = mediaStandardFieldDao;
	}

	/**
     * @param oaiFieldMap
     * @param lunaCollectionId
     * @return a List<MediaFieldRelation> converted from a Map of oaiFieldMaps that are of the format:
     * 		<MediaStandardField name.string, List of associated DC fields>
     */
    private List<MediaFieldRelation> constructMediaFieldRelations( HashMap<String, ArrayList<String>> oaiFieldMap,
            String lunaCollectionId)
    {
    	// A null map yields null rather than an empty list, and the caller passes that null on
    	// unchanged.
    	if(oaiFieldMap==null) return null;

    	// Looks the standard up by this fixed name, and its result is used without a null check.
    	MediaFieldStandard dcStandard = mediaFieldStandardDao.getMediaFieldStandard("DUBLIN CORE");
    	List<MediaStandardField> dcFields = mediaStandardFieldDao.getAllMediaStandardFields(dcStandard.getStandardId());

    	// Maps each stored field name in lower case to its stored form, so incoming names match
    	// without regard to case. If the stored name is "Title", both "title" and "TITLE" resolve
    	// to "Title". Two stored names that differ only in case collapse to the later one.
    	HashMap<String,String> dcFieldNameMap = new HashMap<String,String>();
    	for(int i=0;i<dcFields.size();i++)
    	{
    		dcFieldNameMap.put(dcFields.get(i).getStandardFieldName().toLowerCase(), dcFields.get(i).getStandardFieldName());
    	}

    	List<MediaFieldRelation> mfrs = new ArrayList<MediaFieldRelation>();
        // Each source key produces one relation per listed target field. For example, a key
        // "creatorField" with ["creator","contributor"] gives two relations that share the same
        // source name.
        Iterator it = oaiFieldMap.entrySet().iterator();
        while (it.hasNext()) {
        	MediaFieldRelation mfr;
            Map.Entry pairs = (Map.Entry)it.next();
            String srcFieldName = (String) pairs.getKey();
            ArrayList<String> dcFieldList = (ArrayList<String>) pairs.getValue();

            // A null list for a key throws NullPointerException here.
            for (String dcFieldName : dcFieldList) {
            	mfr = new MediaFieldRelation();

            	// A target name missing from the standard is kept as an empty string rather than
            	// skipped.
            	mfr.setDestFieldName(dcFieldNameMap.get(dcFieldName.toLowerCase())==null?"":dcFieldNameMap.get(dcFieldName.toLowerCase()));
            	mfr.setDestStandardId(dcStandard.getStandardId());

            	mfr.setSourceFieldName(srcFieldName);
            	// The collection id is stored as the source standard id, which ties each relation
            	// to this collection.
            	mfr.setSourceStandardId(lunaCollectionId);

            	mfrs.add(mfr);
            }
        }

        return mfrs;
    }

    /*
     * Updates the value of an attribute. If an existing attribute with the same name is found, it is removed prior to insertion.
     * To the application configuration
     * @param attribute, the attribute name
     * @param value, the attribute value
     */
    private synchronized void updateApplicationConfiguration(String attribute, String value) {
    	// The method is synchronized, so callers on this controller instance run one at a time. A
    	// SQLException is logged and swallowed.
    	try
    	{
	    	// Get the key/value pairs for app config
	    	applicationConfigurationDao.repopulateAppConfig();
	    	// Deleting before inserting leaves a single row for the attribute name instead of
	    	// adding a second one.
	    	applicationConfigurationDao.deleteAttribute(attribute);
	    	applicationConfigurationDao.insertAttribute(attribute, value);
    	}
    	catch(SQLException e)
    	{
    		logger.error("Unable to insert attribute: " + attribute + ", value: " + value + " into ApplicationConfiguration");
    		e.printStackTrace();
    	}
    }


    /**
     *  Updates the buy button properties if the provided lunaCollectionId is already associated with one of the properties, then removes
     *  the properties and rotates the existing properties. Otherwise this method adds the BuyButtonProperties to the end
     *
     * @param lunaCollectionId the collection id
     * @param bBCustomText the custom text
     * @param baseUrl base url
     * @throws Exception if unable to correctly update the buy button properties
     */
    private void updateOrSaveBuyButtonProperties(String lunaCollectionId, String bBCustomText, String baseUrl) throws Exception
    {
        // Overwrite Buy Button Collection Ids to the highest index.
        ApplicationConfiguration appconfig = applicationConfigurationDao.getApplicationConfiguration();

        // The three lists are parallel: index i of each describes one buy button. Any exception
        // from the DAO propagates to saveTemplate, which logs it.
        List<String> buyButtonCollectionIds = appconfig.getBuyButtonCollectionId();
        List<String> buyButtonCustomText = appconfig.getBuyButtonCustomText();
        List<String> buyButtonBaseUrls = appconfig.getBuyButtonBaseUrl();

        List<Integer> removalIndexList = new ArrayList<Integer>();

        // A missing list is treated as empty so the loops below need no null checks.
        if(buyButtonCollectionIds == null)
            buyButtonCollectionIds = new ArrayList<String>();

        if(buyButtonCustomText == null)
            buyButtonCustomText = new ArrayList<String>();

        if(buyButtonBaseUrls == null)
            buyButtonBaseUrls = new ArrayList<String>();

        // Collects every index whose collection id equals the one being saved; several matches are
        // possible.
        for (int i = 0; i < buyButtonCollectionIds.size(); i++)
        {
            if(buyButtonCollectionIds.get(i) != null && buyButtonCollectionIds.get(i).equals(lunaCollectionId))
            {
                removalIndexList.add(i);
            }
        }

        //Remove any duplicates that had matching collectionIds
        for (int j = 0; j < buyButtonCollectionIds.size(); j++)
        {
            // Matched entries are blanked in all three lists. The text and URL lists are first
            // padded with nulls so set(j) cannot go out of range when they are shorter. For
            // example, with ids of size 3, texts of size 1 and a match at j=2, texts grows to size
            // 3 before set(2, null).
            if(removalIndexList.contains(j))
            {
                buyButtonCollectionIds.set(j, null);

                while(buyButtonCustomText.size() <= j)
                    buyButtonCustomText.add(null);

                buyButtonCustomText.set(j, null);

                while(buyButtonBaseUrls.size() <= j)
                    buyButtonBaseUrls.add(null);

                buyButtonBaseUrls.set(j, null);
            }
        }

        // Remove any null entries in same index
        removeNullsInSameIndex(buyButtonCollectionIds, buyButtonCustomText, buyButtonBaseUrls);

        // Batch Insert new list of buyButtonCollectionIds & buyButtonCustomText's to the FRONT of the list if there are any unique entries remaining
        // Re-insert list prior to inserting the new value
        try{
            // The stored rows are purged before the compacted lists are written back. A failed
            // purge is logged and the method still goes on to insert.
            applicationConfigurationDao.purgeBuyButtonProperties();
        }catch(SQLException e){
            logger.error("Unable to purge Buy Button properties",e);
        }
        // When no other collections remain, the batch insert is skipped and only the new entry is
        // written.
        if(buyButtonCollectionIds.size() > 0)
        {
            try{
                applicationConfigurationDao.batchInsertBuyButtonProperties(buyButtonCollectionIds, buyButtonCustomText, buyButtonBaseUrls);
            }catch(SQLException e){
                logger.error("Unable to batch insert Buy Button properties", e);
            }
        }

        // The new entry takes the next index after the larger of the ids and text list sizes; the
        // URL list size is not considered. For example, ids [c1,c2,c3] with equal-size text and
        // URL lists, saving c2, compact to two rows, so the new attributes get suffix 2.
        int startIndex = Math.max(buyButtonCollectionIds.size(), buyButtonCustomText.size());//insert new buy button at the end
        insertBuyButtonProperties(lunaCollectionId, bBCustomText, baseUrl, startIndex );
    }

    /**
     * Updates the map parameters for the buy link if map exists for the provided collectionId then remove such map and rotate
     * the other maps. Otherwise add to end of the list
     *
     * @param lunaCollectionId collection id
     * @param buyLinkParamMap parameter map to update/or add.
     * @throws Exception if unable to correctly update the buy map
     */
    private void updateOrSaveBuyLinkParamMap(String lunaCollectionId, Map<String, String> buyLinkParamMap) throws Exception
    {
        // Overwrite Buy Link Param Maps - Collection Ids to the highest index.
        ApplicationConfiguration appconfig = applicationConfigurationDao.getApplicationConfiguration();

        // Three parallel lists: index i holds the collection id, parameter name and source field
        // of one buy-link parameter.
        List<String> buyLinkCollectionIds = appconfig.getBuyLinkCollectionId();
        List<String> buyLinkParamNames = appconfig.getBuyLinkParamName();
        List<String> buyLinkParamSrcFields = appconfig.getBuyLinkParamSrcField();

        List<Integer> removalIndexList = new ArrayList<Integer>();

        if(buyLinkCollectionIds == null)
            buyLinkCollectionIds = new ArrayList<String>();

        if(buyLinkParamNames == null)
            buyLinkParamNames = new ArrayList<String>();

        if(buyLinkParamSrcFields == null)
            buyLinkParamSrcFields = new ArrayList<String>();

        // The lists are copied to arrays so the blanking below works on the copies. If the three
        // lists differ in size, the method then returns before any purge or insert: the new map is
        // not stored and no exception reaches the caller.
        String[] aBuyLinkCollectionIds = buyLinkCollectionIds.toArray(new String[buyLinkCollectionIds.size()]);
        String[] aBuyLinkParamNames = buyLinkParamNames.toArray(new String[buyLinkParamNames.size()]);
        String[] aBuyLinkParamSrcFields = buyLinkParamSrcFields.toArray(new String[buyLinkParamSrcFields.size()]);

        //If the sizes of the three lists does not match, there is an error
        if(buyLinkCollectionIds.size() != buyLinkParamNames.size() ||
                buyLinkCollectionIds.size() != buyLinkParamSrcFields.size())
            return;

        //Get the indexed of the arrays which have the same id
        for (int i = 0; i < buyLinkCollectionIds.size(); i++)
        {
            // Collects every index owned by this collection; one collection can own several
            // parameter rows.
            if(buyLinkCollectionIds.get(i) != null && buyLinkCollectionIds.get(i).equals(lunaCollectionId))
            {
                removalIndexList.add(i);
            }
        }

        //Remove any duplicates that had matching collectionIds from the array
        for (int j = 0; j < aBuyLinkCollectionIds.length; j++)
        {
            // The size check above guarantees equal lengths, so all three arrays are blanked at
            // the same index without padding.
            if(removalIndexList.contains(j))
            {
                aBuyLinkCollectionIds[j] = null;
                aBuyLinkParamNames[j]= null;
                aBuyLinkParamSrcFields[j] = null;
            }
        }

        //Convert the array data back to lists after removing
        //all entries at indexes that of the same collectionId
        buyLinkCollectionIds =new LinkedList<String>(Arrays.asList(aBuyLinkCollectionIds));
        // Arrays.asList gives a fixed-size list, and iterator removal on it would throw
        // UnsupportedOperationException. Wrapping each list in a LinkedList lets
        // removeNullsInSameIndex delete entries.
        buyLinkParamNames = new LinkedList<String>(Arrays.asList(aBuyLinkParamNames));
        buyLinkParamSrcFields = new LinkedList<String>(Arrays.asList(aBuyLinkParamSrcFields));

        // Remove any null entries in same index
        removeNullsInSameIndex(buyLinkCollectionIds,buyLinkParamNames,buyLinkParamSrcFields);

        // Batch Insert new list of buyLinkCollectionIds to the FRONT of the list if there are any unique entries remaining
        // Re-insert list prior to inserting the new value
        try{
            // Purge failures are only logged, so the batch insert and new inserts still run.
            applicationConfigurationDao.purgeBuyLinkParamAttributes();
        }catch(SQLException e){
            logger.error("Unable to purge Buy Link attributes",e);
        }
        // An empty remainder skips the batch insert.
        if(buyLinkCollectionIds.size() > 0)
        {
            try{
                applicationConfigurationDao.batchInsertBuyLinkParamAttributes(buyLinkCollectionIds, buyLinkParamNames, buyLinkParamSrcFields);
            }catch(SQLException e){
                logger.error("Unable to batch insert Buy Link attributes", e);
            }
        }

        //Insert new links at the end - but not before
        int startIndex = Math.max(buyLinkCollectionIds.size(), Math.max(buyLinkParamNames.size(), buyLinkParamSrcFields.size()));

        // The new parameters start right after the compacted rows. For example, ids [a,b,b,c],
        // saving b, compact to [a,c], so startIndex is 2 and b's parameters get suffixes 2, 3 and
        // so on.
        insertBuyLinkParamMaps(lunaCollectionId, buyLinkParamMap, startIndex );
    }

    /**
     * Goes through the passed in list and removes any existing NULL values.
     *
     * @param list to be modified, null value will be removed
     */
    private void removeNulls(List<String> list)
    {
        // Removal goes through the iterator so the list can shrink during the loop without a
        // ConcurrentModificationException.
        for(Iterator<String> i = list.iterator(); i.hasNext(); ) {
            if(i.next() == null)
            {
                i.remove();
            }
        }
    }
    /**
     *  Takes three list of the same size:
     *  If the data in each list at the same index is null
     *  the item is null and the entry at that index is removed from each of the three lists
     *
     * @param list1
     * @param list2
     * @param list3
     */
    private void removeNullsInSameIndex(List<String> list1, List<String> list2, List<String> list3)
    {
        // All-null rows are overwritten with this one String instance, so each list can later be
        // filtered on its own by an identity (==) comparison against it.
        String MARKER = "$%^_";
        //If list sizes do not match - return
        if(!(list1.size() == list2.size() && list2.size() == list3.size()))
            return;
        int i = 0;
        // Only rows that are null in all three lists are marked; a row with a null id but some
        // non-null text is kept. For example, ids [a,null,null], texts [x,null,y] and urls
        // [u,null,null] lose only index 1, giving [a,null], [x,y] and [u,null].
        while (i < list1.size())
        {
            //Add a marker to the entry if all three lists has no data at that index
            if(list1.get(i) == null && list2.get(i) == null && list3.get(i) == null)
            {
                list1.set(i, MARKER);
                list2.set(i, MARKER);
                list3.set(i, MARKER);
            }
            i++;
        }
        //Joint Removal
        //Go through each list and remove the data only if it is null in all three lists
        for(Iterator<String> i1 = list1.iterator(); i1.hasNext(); ) {
            // Marked rows sit at the same index in every list, so removing them from each list
            // separately keeps the three lists aligned.
            if(i1.next() == MARKER)
            {
                i1.remove();
            }
        }
        for(Iterator<String> i2 = list2.iterator(); i2.hasNext(); ) {
            if(i2.next() == MARKER)
            {
                i2.remove();
            }
        }
        for(Iterator<String> i3 = list3.iterator(); i3.hasNext(); ) {
            if(i3.next() == MARKER)
            {
                i3.remove();
            }
        }
    }

    /**
     * Updates/insert buy button properties
     * @param lunaCollectionId collection id
     * @param buyButtonCustomText custom text
     * @param buyButtonBaseUrl
     */
    private synchronized void insertBuyButtonProperties(
    		String lunaCollectionId,
    		String buyButtonCustomText,
            String buyButtonBaseUrl,
    		int startIndex
            ) {
    	// A null collection id writes nothing, so the buy button is dropped.
    	if(lunaCollectionId==null) return;
    	applicationConfigurationDao.repopulateAppConfig();
        try
    	{

            // Each attribute name is the base name with startIndex appended, which ties the three
            // rows of one buy button together by that suffix.
            applicationConfigurationDao.insertAttribute(ConfigurationAttributes.BUY_BUTTON_COLLECTION_ID.getAttributeName() + startIndex,
                    lunaCollectionId);

            // Null or empty text and URL values are not written, so that index may hold only a
            // collection id row.
            if (StringUtils.isNotEmpty(buyButtonCustomText)){
                applicationConfigurationDao.insertAttribute(ConfigurationAttributes.BUY_BUTTON_CUSTOM_TEXT.getAttributeName() + startIndex,
                        buyButtonCustomText);
            }

            if(StringUtils.isNotEmpty(buyButtonBaseUrl))
            {
                applicationConfigurationDao.insertAttribute(ConfigurationAttributes.BUY_BUTTON_BASE_URL.getAttributeName() + startIndex,
                        buyButtonBaseUrl);
            }
    	}
    	catch(SQLException e)
    	{
    		// One SQLException skips any inserts still pending for this button and is logged, not
    		// rethrown.
    		logger.error("Unable to insert " +
                    ConfigurationAttributes.BUY_BUTTON_COLLECTION_ID.getAttributeName() + startIndex + ":" + lunaCollectionId + ", "
					+ ConfigurationAttributes.BUY_BUTTON_CUSTOM_TEXT.getAttributeName() + ":" + buyButtonCustomText
					+ " into ApplicationConfiguration", e);
    	}
    }

    /**
     * Insert buy link param
     *
     * @param lunaCollectionId collectionId
     * @param buyLinkParamMap values to add
     * @param startIndex index to start
     */
    private synchronized void insertBuyLinkParamMaps(
            String lunaCollectionId,
            Map<String, String> buyLinkParamMap, int startIndex
    ) {

        // A null map inserts nothing; the caller only reaches here with a non-empty map.
        if(buyLinkParamMap==null) return;
        applicationConfigurationDao.repopulateAppConfig();

        Iterator it = buyLinkParamMap.entrySet().iterator();
        // Each map entry takes one index and writes three rows with the same suffix, repeating the
        // collection id. For example, a two-entry map at startIndex 2 fills suffixes 2 and 3, in
        // the map's iteration order.
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            String attribute = (String) pairs.getKey();
            String value = (String) pairs.getValue();
            try
            {
                applicationConfigurationDao.insertAttribute(ConfigurationAttributes.BUY_LINK_PARAM_NAME.getAttributeName() + startIndex,
                        attribute);
                applicationConfigurationDao.insertAttribute(ConfigurationAttributes.BUY_LINK_PARAM_SRC_FIELD.getAttributeName() + startIndex,
                        value);
                applicationConfigurationDao.insertAttribute(ConfigurationAttributes.BUY_LINK_COLLECTION_ID.getAttributeName() + startIndex,
                        lunaCollectionId);
                // The index advances only after all three inserts succeed. After a failure the
                // next entry reuses the same suffix, and rows already written for the failed entry
                // stay in place.
                startIndex++;
            }
            catch(SQLException e)
            {
                logger.error("Unable to insert " + ConfigurationAttributes.BUY_LINK_PARAM_NAME.getAttributeName() + startIndex + ":" + attribute + ", "
                        + ConfigurationAttributes.BUY_LINK_PARAM_SRC_FIELD.getAttributeName() + ":" + value
                        + " into ApplicationConfiguration", e);
            }
        }
    }

    public void setMediaFieldRelationDao(JdbcMediaFieldRelationDao mediaFieldRelationDao) {
        this.mediaFieldRelationDao = mediaFieldRelationDao;
    }

    /**
     * Needed by saveTemplate's buy-link and buy-button updates; must be set before a collection
     * save.
     */
    public void setApplicationConfigurationDao(JdbcApplicationConfigurationDao applicationConfigurationDao) {
        this.applicationConfigurationDao = applicationConfigurationDao;
    }

    public void setMediaCollectionDao(JdbcCollectionDao mediaCollectionDao) {
        this.mediaCollectionDao = mediaCollectionDao;
    }

    public void setMediaGroupsDao(JdbcMediaGroupsDao mediaGroupsDao) {
        this.mediaGroupsDao = mediaGroupsDao;
    }

    public void setAnnotationDao(JdbcAnnotationDao annotationDao) {
        this.annotationDao = annotationDao;
    }

    public void setPresentationDao(JdbcPresentationDao presentationDao) {
        this.presentationDao = presentationDao;
    }
}
