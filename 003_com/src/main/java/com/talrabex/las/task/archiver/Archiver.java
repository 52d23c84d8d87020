/*
 * Archives one collection, identified by institution, collection and vc, into an output file
 * written through insightWriter. It also keeps an ancillary index table for that collection in
 * step with the archive. handleArchive takes a lock per collection and opens the writer, then
 * archiveData does the main work. It logs in, gathers media entities, orphan media and authority
 * records, and builds a property map that also sets uniqueCollectionId. It then marks every
 * ancillary row inactive, reactivates or inserts a row for each record found, hands the records to
 * an ArchiveRunnerManager, and writes a merged template XML. Rows left inactive at the end are
 * deleted from the table and removed from the search index through the importer. Because
 * uniqueCollectionId, cAccess and eAccess are shared fields, the order of these calls matters.
 */
package com.talrabex.las.task.archiver;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.util.XMLWriter;
import com.talrabex.insight.inscribe.LASXMLManager;
import com.talrabex.insight.inscribe.MedeException;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.MediaSearchResult;
import com.talrabex.insight.server.profile.CollectionProfileKey;
import com.talrabex.insight.server.usergroup.CollectionUserGroupKey;
import com.talrabex.las.LASException;
import com.talrabex.las.insight.collection.CollectionAccess;
import com.talrabex.las.insight.entity.EntityAccess;
import com.talrabex.las.insight.entity.LASEntityManager;
import com.talrabex.las.task.AbstractTask;
import com.talrabex.las.task.Task;
import com.talrabex.las.task.field.Field;
import com.talrabex.las.task.field.SummaryField;
import com.talrabex.las.task.field.TitleField;
import com.talrabex.las.task.field.WhatField;
import com.talrabex.las.task.field.WhenField;
import com.talrabex.las.task.field.WhereField;
import com.talrabex.las.task.field.WhoField;
import com.talrabex.las.util.ExceptionUtil;
import com.selmevia.insight.core.dao.lucene.LuceneSearchIndexDao;
import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.importer.ImporterFacade;
import com.selmevia.publisher.common.util.db.DBUtil;
import com.selmevia.publisher.dao.AncillaryIndexDAO;
import com.selmevia.publisher.dao.HibernateAncillaryIndexDAO;
import com.selmevia.publisher.domain.AncillaryIndex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;

/**
 * Each run fills several instance fields (cAccess, eAccess, uniqueCollectionId,
 * unindexedDataFound) that later steps read. An instance therefore holds state for the collection
 * it is archiving.
 */
public class Archiver extends AbstractTask{

	public static final long serialVersionUID = 805L;
	public static final String taskType = "archiver";
	protected final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Stays null until createAdditionalPropertyMap sets it. initAncillaryIndexRecords,
	 * adjustIndexes and createAncillaryEntry all use it to select table rows, so they must run
	 * after that method.
	 */
	protected Integer uniqueCollectionId = null;
	
	protected int entityFetchSize = 1000;
	protected int numberOfArchiveRunner = 0;

	/**
	 * Set to true by getAllMediaRecords, getOrphanMedias or getAuthorityList whenever they return
	 * a non-empty result. Nothing in this class sets it back to false.
	 */
	protected boolean unindexedDataFound = false;

	
	/**
	 * createCollectionAccess sets both fields. workaroundForUniqueCollectionId can replace eAccess
	 * with the parent collection's EntityAccess, and createAncillaryEntries then compares entity
	 * type ids against whichever access is current.
	 */
	protected CollectionAccess cAccess = null;
	protected EntityAccess eAccess = null;
	
	/**
	 * Shared by all Archiver instances. It maps a key of the form "institution-collection-vc" to
	 * the object that handleArchive synchronizes on. An entry stays in the map until
	 * removeArchiveLock removes it.
	 */
	protected static Map<String, Object> archiveLockMap = Collections.synchronizedMap(new HashMap<String, Object>());
	protected LuceneSearchIndexDao luceneSearchIndexDao = null;
	
	/**
	 * Optional. When it is null, redefineRecache changes nothing, and each new row's recache flag
	 * comes only from the media-type default set in createAncillaryEntry.
	 */
	protected RecacheConfig recacheConfig = null;
	
	/**
	 * If the bean lookup in the constructor fails, these fields stay null and the failure is only
	 * logged.
	 */
	protected ImporterFacade importer = null;
	protected AncillaryIndexDAO ancillaryIndexDAO = null;
	
	
	/**
	 * Properties ignored when rows are matched by example. "active" is in this list, so
	 * initAncillaryIndexRecords matches rows in both states.
	 */
	protected String[] excludeProperties = {"mediaType", "recache", "status", "active"};
	/**
	 * "active" is absent from this list, so the example's active=0 takes part in the match and
	 * adjustIndexes selects only inactive rows.
	 */
	protected String[] excludePropertiesForInactive = {"mediaType", "recache", "status"};
	

	/**
	 * Each bean is looked up in its own try block, so a missing bean leaves only that field null
	 * and the others are still set.
	 */
	public Archiver ()
	{
		try {
			luceneSearchIndexDao = (LuceneSearchIndexDao) applicationContext.getBean("searchIndexDao");
		} catch (Throwable t) {
			logger.error("Archiver creattion: " + t.getMessage());
		}
		try {
			recacheConfig = (RecacheConfig) applicationContext.getBean("recacheConfig");
		} catch (Throwable t) {
			logger.info("recacheConfig is not defined. Recache will be controlled by LAS_ANCILLARY_INDEX table.");
		}
		try {
			importer = (ImporterFacade) applicationContext.getBean("importer");
		} catch (Throwable t) {
			logger.error("importer is not defined.");
		}
		try {
			ancillaryIndexDAO = (AncillaryIndexDAO) applicationContext.getBean("ancillaryIndexDAO");
		} catch (Throwable t) {
			logger.error("ancillaryIndexDAO is not defined.");
		}
	}

	/**
	 * Runs the chained nextTask only after handleArchive returns normally. A LASException from the
	 * archive stops the chain.
	 */
	@Override
	public void execute() throws LASException {
		handleArchive();
		if (nextTask  != null)
			nextTask.execute();
	}
	
	/**
	 * Checks each required connection setting in turn and reports the first one that is missing. A
	 * collectionId of zero or below counts as missing.
	 */
	protected void validateInformation () throws LASException
	{
		if (userServerAddress == null)
			ExceptionUtil.throwLASException("error.user-server-address-required");
		if (userName == null)
			ExceptionUtil.throwLASException("error.user-name-required");
		if (password == null)
			ExceptionUtil.throwLASException("error.password-required");
		if (institutionId == null)
			ExceptionUtil.throwLASException("error.institution-id-required");
		if (collectionId <= 0)
			ExceptionUtil.throwLASException("error.collection-id-required");
		if (vcId == null)
			ExceptionUtil.throwLASException("error.vc-id-required");
	}
	
	
	/**
	 * First half of a mark-and-sweep over the ancillary table. Every row for this institution,
	 * collection, uniqueCollectionId and vc is set inactive in one transaction.
	 * createAncillaryEntry later reactivates the rows still in use, and adjustIndexes removes the
	 * rest. On any failure the transaction is rolled back through DBUtil and the exception is
	 * rethrown.
	 */
	protected void initAncillaryIndexRecords() throws Exception {
        try {
            ancillaryIndexDAO.beginTransaction();
                        
            //set all records as inactive
            AncillaryIndex example = new AncillaryIndex();
            example.setInstitutionId(institutionId);
            example.setCollectionId(collectionId);          
            example.setUniqueCollectionId(uniqueCollectionId);
            example.setVcId(vcId);
            
            List<AncillaryIndex> list = ancillaryIndexDAO.findByExample(example, excludeProperties);
            
            if (list != null)
            {
            	for (AncillaryIndex ai : list)
            	{
            		ai.setActive(0);
            		ancillaryIndexDAO.save(ai);
            	}
            }
            
            ancillaryIndexDAO.commitTransaction();
            
            
        } catch (Exception e) {
        	DBUtil.rollback();
        	e.printStackTrace();
        	throw e;
        }      
	}
	
	/**
	 * Sweep half of the mark-and-sweep. Each row still inactive after the archive run is deleted
	 * from the table, and if it has a media id, the matching media is removed from the search
	 * index through the importer. All table deletes are committed together at the end. An
	 * exception outside the per-row block rolls them all back.
	 */
	protected void adjustIndexes () throws Exception
	{
        try {
            ancillaryIndexDAO.beginTransaction();
                        
            //find all records still inactive
            AncillaryIndex example = new AncillaryIndex();
            example.setInstitutionId(institutionId);
            example.setCollectionId(collectionId);          
            example.setUniqueCollectionId(uniqueCollectionId);
            example.setVcId(vcId);
            example.setActive(0);
            
            List<AncillaryIndex> list = ancillaryIndexDAO.findByExample(example, excludePropertiesForInactive);
            
            if (list != null)
            {
            	for (AncillaryIndex ai : list)
            	{
            		//remove from the db and the index
            		logger.info("deleting media id = " + ai.getMediaId());
            		ancillaryIndexDAO.delete(ai);
            		logger.info("deleted media id = " + ai.getMediaId());
            		
            		// Search-index failures are printed and swallowed for each row, so one bad row
            		// does not stop the loop or undo the table deletes.
            		try {
            			//remove from the lucene index
	                    String uniqueCollectionIdStr = Long.toString(ai.getUniqueCollectionId());
	                    // Orphan-media rows are created without an entity id (createAncillaryEntry
	                    // only sets it when above zero), so they map back to -1 here.
	                    int entityId = (ai.getEntityId() != null) ? ai.getEntityId().intValue() : -1;
	                    // Rows without a media id, such as entity-only rows, are deleted from the
	                    // table only; nothing is sent to the importer for them.
	                    if (ai.getMediaId() != null)
	                    {
		                    int mediaId = ai.getMediaId().intValue();
		                    LunaMedia media = new LunaMedia(uniqueCollectionIdStr, entityId, mediaId, null);
		                    //set collection
		                    MediaCollection mc = new MediaCollection();
		                    mc.setInstitutionId(institutionId);
		                    mc.setCollectionId(Long.toString(collectionId));         
		                    mc.setUniqueCollectionId(uniqueCollectionId);
		                    mc.setVcId(vcId); 
		                    // The ids are built by joining parts with "~". For example,
		                    // institution "I1", collection 5, unique id 12, entity -1 and media 77
		                    // give collection id "I1~5~12" and media id "I1~5~12~-1~77".
		                    mc.setId(institutionId + "~" + collectionId + "~" + uniqueCollectionIdStr);
		                    
		                    media.setId(institutionId + "~" + collectionId + "~"  + uniqueCollectionIdStr  + "~"  + entityId + "~"  + mediaId);
		                    media.setCollection(mc);
		                    
		                    ActionResponse response = importer.removeMedia(media); 
		                    if (response != null)
		                    {
		                    	logger.info("Lucene Index deletion response: " + response.getMessage() + ", media id " + ai.getMediaId());
		                    }
		                    else
		                    {
		                        logger.info("Could not delete media id = " + ai.getMediaId());
		                    }
	                    }
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
            	}
            }
            
            ancillaryIndexDAO.commitTransaction();
            
            
        } catch (Exception e) {
        	DBUtil.rollback();
        	e.printStackTrace();
        	throw e;
        }
	}
	
	
	/**
	 * Fetches the collection's entity records with media, keeping the returned vector, which
	 * archiveData later extends and filters.
	 */
	protected Vector<EntitySearchResult> getAllMediaRecords (EntityAccess eAccess) throws LASException
	{
		
		Vector<EntitySearchResult> results = eAccess.getAllMediaRecords();//exclude orphan
		
        if (results != null && results.size() > 0)
        {
            unindexedDataFound = true;
        }
        
        return results;
	}
	
	/**
	 * Fetches media not attached to any entity. archiveData only calls this for the "archiver"
	 * task type when orphans are not excluded.
	 */
	protected Vector<MediaSearchResult> getOrphanMedias (EntityAccess eAccess) throws LASException
	{
		
		Vector<MediaSearchResult> results = eAccess.getOrphanedMedias();
		
        if (results != null && results.size() > 0)
        {
            unindexedDataFound = true;
        }
        
        return results;
	}
	
	/**
	 * Fetches authority records, which archiveData appends to the entity list so they pass through
	 * the same ancillary filtering.
	 */
	protected List<EntitySearchResult> getAuthorityList (EntityAccess eAccess) throws LASException
	{
		
		List<EntitySearchResult> results = eAccess.getAllAuthorityRecords();
		
        if (results != null && results.size() > 0)
        {
            unindexedDataFound = true;
        }
        
        return results;
	}
	
	
	/**
	 * Holds the lock shared by every task with the same institution, collection and vc, so
	 * archives of one target run one at a time while different targets can run in parallel. A
	 * LASException is rethrown unchanged. Building and I/O failures are turned into LASExceptions
	 * with their own message keys. Any other exception becomes "error.archive-io-error", and an
	 * InterruptedException first restores the thread's interrupt flag.
	 */
	protected void handleArchive () throws LASException
	{
		if (recacheConfig == null)
		{
			logger.info("recacheConfig is not defined. Recache will be controlled by LAS_ANCILLARY_INDEX table.");
		}
		
		synchronized(getArchiveLock(this))
		{
		
			try {
				
				validateInformation();
				
				// The writer must have its resource set before init is called. Every later write
				// in the run, including those from the runner manager, goes into this file.
				File outputFile = createXMLZipFile ();
				insightWriter.setResource(outputFile);
				insightWriter.init();
				logger.info("archiving..."); 
				archiveData();
				
			} catch (LASException le) {
				logger.error("Error: " + le.getMessage());
				le.printStackTrace();
				throw le;
			} catch (CollectionBuildingIOException ce) {
				logger.error("Error: " + ce.getMessage());
				ce.printStackTrace();
				ExceptionUtil.throwLASException("error.archive-building-template", ce.getMessage());
			} catch (IOException ie) {
				logger.error("Error: " + ie.getMessage());
				ie.printStackTrace();
				ExceptionUtil.throwLASException("error.archive-io-error", ie.getMessage());
			} catch (Exception e) {
				logger.error("Error: " + e.getMessage());
				e.printStackTrace();
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				ExceptionUtil.throwLASException("error.archive-io-error", e.getMessage());
			}
			finally {
				// The writer is flushed and closed on success and on failure alike. Errors while
				// closing are only printed, so they never hide the exception already being thrown.
				try {
					insightWriter.flush();
					insightWriter.close();
				} catch (Exception ie) {
					ie.printStackTrace();
				}
			}
		}
    	
	}
	
	/**
	 * Logs in to the user manager, selects this institution, collection and vc, and creates the
	 * EntityAccess that all the fetch methods use. A login failure becomes
	 * "error.user-server-login", and a MedeException becomes a message key pointing at the user
	 * and collection managers.
	 */
	protected void createCollectionAccess () throws LASException
	{
		cAccess = new CollectionAccess();
    	try {
    		cAccess.loginUserManager(userServerAddress, userName, password);
    	} catch (LASException e) {
    		logger.info("archive: could not login: user manager address: " + userServerAddress + ", user name: " + userName);
    		ExceptionUtil.throwLASException("error.user-server-login", e.getMessage());
    	}
    	String collectionIdStr = Long.toString(collectionId);
    	cAccess.addSelectedCollection(institutionId, collectionIdStr, vcId);
    	
    	try {
    	    logger.info("archive: trying to create an Entity Access.");
    		eAccess = cAccess.createEntityAccess();
    		logger.info("archive: created an Entity Access.");
    	} catch (LASException le) {
    		logger.error("archive: " + le.getMessage());
    		le.printStackTrace();
    		throw le;
    	} catch (MedeException me) {
    	    logger.error("archive: "+ me.toString());
            me.printStackTrace();
    		ExceptionUtil.throwLASException("error.check-user-manager-and-collection-manager-for-mede");
    	} catch (Exception e) {
            logger.error("archive: "+ e.toString());
            e.printStackTrace();
    		ExceptionUtil.throwLASException("error.access-entity", e.getMessage());
    	}
    	
	}
	
	/**
	 * Main body of the run, called with the archive lock held and the writer open. Ancillary rows
	 * and the search index change only when at least one entity or orphan medium was found.
	 */
	protected void archiveData () throws CollectionBuildingIOException, LASException, IOException, InterruptedException, Exception
	{
        long startTime = System.currentTimeMillis();
        
        logger.debug("User Manager Address: " + userServerAddress);
		logger.debug("User name: " + userName);		
		logger.debug("collection ID: " + collectionId);
		logger.debug("institution ID: " + institutionId);
		logger.debug("VC ID: " + vcId);
        
        createCollectionAccess ();
        
        
        // Get all the master records and sub records for a given
        // collection.
        logger.info ("archive: trying to get all entity keys for institutionId: " + institutionId + ", collectionId: " + collectionId + ", vcId: " + vcId);
        String collectionIdStr = Long.toString(collectionId);

        CollectionBuildingObject collectionBuildingObject = cAccess.createCollectionBuildingObject(institutionId, collectionIdStr, vcId);
        
        BaseTemplate template = null;
        boolean templateFieldsFixed = false;
        if(collectionBuildingObject != null)
        {
            template = collectionBuildingObject.getCollectionTemplate();
            // fixReservedFields may rename template fields. isModified reports whether it did, and
            // that flag is passed on to the runner manager.
            template.fixReservedFields();
            templateFieldsFixed = template.isModified();
        }
        
        Vector<EntitySearchResult> entitiesToCollect = getAllMediaRecords (eAccess);
        Vector<MediaSearchResult> orphanMediasToCollect = null;
        List<EntitySearchResult> authorityList = null;
        
        
        
        // Orphan media and authority records are gathered only when getTaskType() returns exactly
        // "archiver"; other task types archive media entities alone.
        if ( ("archiver").equals(this.getTaskType()) )
        {
        	if (!isExcludeOrphan()) //exclude orphan media
	        {
	        	orphanMediasToCollect = getOrphanMedias(eAccess);
	        }
        }
        //add the authority records
        if ( ("archiver").equals(this.getTaskType()) )
        {
        	authorityList = getAuthorityList(eAccess);
        	if (authorityList != null)
        	{
        		// Authority records are appended to the media-entity vector itself, so the later
        		// log size and the ancillary filtering include them.
        		entitiesToCollect.addAll(authorityList);
        	}
        }
        
        logger.info ("archive: obtained all the entity keys: size: " + entitiesToCollect.size());
        logger.info("archive: obtained all the orphan medias: size: " + (orphanMediasToCollect == null? 0: orphanMediasToCollect.size()));

        
        // When nothing was found, the ancillary table, the search index and the template entry are
        // all left untouched.
        if ((entitiesToCollect != null && !entitiesToCollect.isEmpty())
        		|| (orphanMediasToCollect != null && !orphanMediasToCollect.isEmpty())
        		)
        	
        {
        	try {
	        	// Must come before initAncillaryIndexRecords, because building the map is what
	        	// sets uniqueCollectionId, which the table queries use.
	        	Map map = createAdditionalPropertyMap (cAccess);
	        	
	        	initAncillaryIndexRecords();
	        	
	        	// Replaces the list with only the entities for which an ancillary entry was
	        	// accepted. The runner manager receives this filtered list.
	        	entitiesToCollect = createAncillaryEntries(entitiesToCollect, map);
	        	
	        	if (orphanMediasToCollect != null && !orphanMediasToCollect.isEmpty())
	        	{
	        		createAncillaryEntriesForOrphanedMedia (orphanMediasToCollect, map);
	        	}
	        	
	        	// Adds thumb and sort field names to the map before the runner manager is given
	        	// it.
	        	addThumnailAndSortFieldMaps (map, collectionBuildingObject);
           
	            ArchiveRunnerManager arManager = (ArchiveRunnerManager) applicationContext.getBean("archiveRunnerManager");
	            // The manager shares this task's writer and property map, so its output goes into
	            // the same archive file.
	            arManager.init(this.id, this.getTaskType(), excludeOrphanMedia, cAccess, map, entitiesToCollect, orphanMediasToCollect, insightWriter, templateFieldsFixed);
	           
	            arManager.run();
	           // The SPS records are put into the map only after the runner has run, but before
	           // the template XML is built from the map.
	           addSpsRecords (map, collectionBuildingObject);
	            
	           addTemplateXMLToArchive(template, map);
	            
	            insightWriter.flush ();
            
        	} catch (Throwable e) {
        		throw e;
        	}
        	
        	// Reached only when everything above succeeded. If an exception is thrown, rows marked
        	// inactive at the start of this run are left in the table.
        	adjustIndexes();
        }
            
        long endTime = System.currentTimeMillis();
        logger.debug("archive: " + (endTime - startTime) / 1000 + " sec.");
	}
	
	/**
	 * Serializes the template to UTF-8 text and parses it with dom4j. It then rewrites the thumb
	 * and sort field refs from ids to field names and turns the property map into index-property
	 * XML. Four collection settings are moved under collectionInfo, three extra field definitions
	 * (ids 1000 to 1002) are appended to the entities, and every index-property element is moved
	 * under the template root. The pretty-printed result is written to the archive as one named
	 * entry. Parse errors are only printed.
	 */
	protected void addTemplateXMLToArchive(BaseTemplate template, Map map) throws CollectionBuildingIOException, LASException, IOException 
	{
	    ByteArrayOutputStream os = new ByteArrayOutputStream(4096);
        OutputStreamWriter pw = new OutputStreamWriter(os, "UTF8");
        XMLWriter writer = template.toXML(pw);
        writer.flush();            
        String xmlStr = os.toString("UTF-8");
        
        Document indexProperties = null;
        Document xmlTemplate = null;
        try {
        	
        	//the template XML already has fixed names, so the reserved field names have to be fixed
        	//here before LASXMLManager.convertAdditionalProperties() generates the index fields.
        	fixReservedFieldNames(map);
        	
            String indexPropertiesStr = LASXMLManager.convertAdditionalProperties(map);
            logger.debug(indexPropertiesStr);
            // The converted string can hold several top-level elements, so it is wrapped in one
            // root element to form a parseable document.
            indexProperties = DocumentHelper.parseText("<data>" + indexPropertiesStr + "</data>");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            xmlTemplate = DocumentHelper.parseText(xmlStr);
            
            //update sort/thumb fields
            /*
             * <thumb_fields>
            <ref state="active">3</ref>
            </thumb_fields>
             */
            fixThumbSortFields("thumb_fields", xmlTemplate);
            fixThumbSortFields("sort_fields", xmlTemplate);
            
            //update theme, headerGraphicUrl, accesslevel, userGroup
            
            Element theme = indexProperties.getRootElement().element("indexProperty").element("theme");
            Element headerGraphicUrl = indexProperties.getRootElement().element("indexProperty").element("headerGraphicUrl");
            Element accessLevel = indexProperties.getRootElement().element("indexProperty").element("accessLevel");
            Element userGroup = indexProperties.getRootElement().element("indexProperty").element("userGroup");
            //remove
            theme.detach();
            headerGraphicUrl.detach();
            accessLevel.detach();
            userGroup.detach();
            
            indexProperties.getRootElement().element("collectionInfo").add(theme);
            indexProperties.getRootElement().element("collectionInfo").add(headerGraphicUrl);
            indexProperties.getRootElement().element("collectionInfo").add(accessLevel);
            indexProperties.getRootElement().element("collectionInfo").add(userGroup);
            
            //add _processedDate
            Element modTime = DocumentHelper.createElement("field").addAttribute("id", "1000");
            modTime.addElement("name").setText("_processedDate");
            modTime.addElement("display_name").setText("Processed Date");
            modTime.addElement("display_order").setText("1000");
            modTime.addElement("is_fuzzy").setText("false");
            modTime.addElement("field_type").setText("TYPE_STRING");
            modTime.addElement("sort_option").setText("true");
            
            //add _processedDateMilli
            Element modTimeMilli = DocumentHelper.createElement("field").addAttribute("id", "1001");
            modTimeMilli.addElement("name").setText("_processedDateMilli");
            modTimeMilli.addElement("display_name").setText("Processed Date (epoch)");
            modTimeMilli.addElement("display_order").setText("1001");
            modTimeMilli.addElement("is_fuzzy").setText("false");
            modTimeMilli.addElement("field_type").setText("TYPE_STRING");
            modTimeMilli.addElement("sort_option").setText("true");
            
            Element canonicalServerAddress = DocumentHelper.createElement("field").addAttribute("id", "1002");
            canonicalServerAddress.addElement("name").setText("canonicalServerAddress");
            canonicalServerAddress.addElement("display_name").setText("canonicalServerAddress");
            canonicalServerAddress.addElement("display_order").setText("1002");
            canonicalServerAddress.addElement("is_fuzzy").setText("false");
            canonicalServerAddress.addElement("field_type").setText("TYPE_STRING");
            canonicalServerAddress.addElement("sort_option").setText("false");
            
            
           
            xmlTemplate.getRootElement().element("entities").add(modTime);
            xmlTemplate.getRootElement().element("entities").add(modTimeMilli);
            xmlTemplate.getRootElement().element("entities").add(canonicalServerAddress);
            
            
		    
		    if (indexProperties != null)
		    {
		    	// Each top-level element of the converted properties, including the collectionInfo
		    	// just extended, ends up as a direct child of the template root.
		    	for (Element e : (List<Element>)indexProperties.getRootElement().elements())
		    	{
		    		e.detach();
			    	xmlTemplate.getRootElement().add(e);
		    	}
		    }
        } catch(DocumentException e){
            e.printStackTrace();
        }
        
        
        OutputFormat format  = OutputFormat.createPrettyPrint();
		StringWriter w = new StringWriter ();
		try {
            org.dom4j.io.XMLWriter writer1 = new org.dom4j.io.XMLWriter(w, format);
            writer1.write(xmlTemplate);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
            
        // For example, institution "I1", collection 5 and vc "V2" give the entry name
        // "template-I1-5-V2.xml".
        String templateXMLFileName = "template-" + institutionId + "-" + collectionId + "-" + vcId + ".xml";
        // The writer takes a pair of values: the entry's text and its file name.
        insightWriter.write(new Object [] {w.toString(), templateXMLFileName});
        
       
    }
	
	/**
	 * For each child of the thumb_fields or sort_fields element, it replaces the ref attribute,
	 * which holds an entity field id, with that field's name. For example, ref "3" becomes "title"
	 * when the field with id 3 is named "title".
	 */
	private void fixThumbSortFields(String key, Document xmlTemplate)
    {
        logger.debug(key + "|" + xmlTemplate.getRootElement().element(key).asXML());
        for(Element e : (List<Element>)xmlTemplate.getRootElement().element(key).elements())
        {
            String ref = e.attributeValue("ref");
            e.attribute("ref").setValue(lookupFieldName(ref, xmlTemplate));
            logger.debug(e.asXML());
        }
    }
	/**
	 * Applies the reserved-name rewrite to each of the six field-group arrays the property map
	 * carries.
	 */
	private void fixReservedFieldNames(Map collectionInfoMap)
    {
		fixReservedFieldNames(collectionInfoMap.get("title"));
        fixReservedFieldNames(collectionInfoMap.get("summary"));
        fixReservedFieldNames(collectionInfoMap.get("who"));
        fixReservedFieldNames(collectionInfoMap.get("what"));
        fixReservedFieldNames(collectionInfoMap.get("when"));
        fixReservedFieldNames(collectionInfoMap.get("where"));
    }
	
	/**
	 * The rewrite happens in place on the array. A name X that appears in
	 * BaseTemplate.reservedFieldNames becomes "X_1". A missing group (null) is skipped.
	 */
	private void fixReservedFieldNames(Object fieldsObj)
    {
		//appends "_1" to every reserved field name
        if(fieldsObj != null)
        {
            String[] fields = (String[]) fieldsObj;
            for(int i = 0; i < fields.length; i++)
            {
                if(BaseTemplate.reservedFieldNames.contains(fields[i]) )
                    fields[i] = (new StringBuilder()).append(fields[i]).append("_1").toString();
            }

        }
    }
	
	/**
	 * Compares the id attribute of each field under "entities" with the ref, ignoring case, and
	 * returns the first match's name. It returns null when no field matches.
	 */
	private String lookupFieldName(String ref, Document xmlTemplate)
    {
        for(Element e : (List<Element>)xmlTemplate.getRootElement().element("entities").elements("field"))
        {
            if(e.attributeValue("id").equalsIgnoreCase(ref))
                return e.elementText("name");
        }

        return null;
    }
	
	/**
	 * Always returns the static type name "archiver", whatever getTaskType() returns.
	 */
	@Override
	public String toString()
	{
		return taskType;
	}
	
	
	/**
	 * Copies the field names from the collection's thumbnail and sort mappings into two lists and
	 * stores them under "thumb_fields" and "sort_fields". A key is stored only when its mapping
	 * list is non-null, and null mappings are skipped. Nothing is stored when the map or the
	 * building object is null.
	 */
	protected void addThumnailAndSortFieldMaps (Map<String, Object> additionalPropertyMap, CollectionBuildingObject collectionBuildingObject)
	{
		List<String> thumbnailFieldList = new ArrayList<String>();
		List<String> sortFieldList = new ArrayList<String>();
	  	 
	  	 if (additionalPropertyMap != null && collectionBuildingObject != null)
	  	 {
	  		List<FieldMapping> fieldMappings = collectionBuildingObject.getThumbnailFieldMappings();
	  		if (fieldMappings != null)
	  		{
				for (int i=0; i < fieldMappings.size(); i++)
				{
					Object obj = fieldMappings.get(i);
		  			if (obj != null)
		  			{
		  				String fieldName = ((FieldMapping)obj).getFieldName();
		  				thumbnailFieldList.add(fieldName);
		  				
		  			}
				}
				additionalPropertyMap.put("thumb_fields", thumbnailFieldList);
	  		}
	  	 }
	  	 
	  	if (additionalPropertyMap != null && collectionBuildingObject != null)
	  	{
	  		List<FieldMapping> fieldMappings = collectionBuildingObject.getSortFieldMappings();
	  		if (fieldMappings != null)
	  		{
	  			for (int i=0; i < fieldMappings.size(); i++)
	  			{
	  				Object obj = fieldMappings.get(i);
	  				if (obj != null)
		  			{
		  				String fieldName = ((FieldMapping)obj).getFieldName();
		  				sortFieldList.add(fieldName);
		  			}
	  			}
	  		
	  			additionalPropertyMap.put("sort_fields", sortFieldList);
	  		}
	  	}
	}
	
	/**
	 * Builds the map of collection properties used by the runner manager and the template XML. As
	 * a side effect it sets uniqueCollectionId, falling back to the parent collection when the
	 * collection itself reports none. If that still leaves it null, it throws
	 * "error.unique-collection-id-not-available".
	 */
	protected Map<String, Object> createAdditionalPropertyMap (CollectionAccess cAccess) throws LASException
	{
		
		Map<String, Object> map = new HashMap<String, Object> ();
		
		map.put("accessLevel", this.accessLevel);
		String userGroupCodeKey = "";
		Vector standardPrefs = cAccess.getStandardPreferences ();
		String standardCollectionName = null;
		if (standardPrefs != null)
		{
			Object obj = standardPrefs.get(0);
			if (obj != null)
				standardCollectionName = obj.toString();
		}
		
		//let's get the additional properties to be added to domain docs
		TrinityCollectionInfo tci = cAccess.getMedeCollection ();
		String shortDescription = cAccess.getShortDescription();
		String collectionServerAddress = tci.getServerAddress();
		String serverPort = Integer.toString(tci.getServerPort());
		logger.debug("archive:  collectionServerAddress = " + collectionServerAddress);
		uniqueCollectionId = tci.getUniqueCollectionID();
		logger.debug("archive:  = uniqueCollectionId " + uniqueCollectionId);
		if (uniqueCollectionId == null)
		{
			uniqueCollectionId = workaroundForUniqueCollectionId(tci);
		}
		
		if (uniqueCollectionId == null)
			ExceptionUtil.throwLASException("error.unique-collection-id-not-available");
		
		String collectionName = tci.getCollectionName(); 
		String userId = Integer.toString(tci.getUserID());
		String collectionID = tci.getCollectionID(); 
		String institutionID = tci.getInstitutionID(); 
		// This local userName is the collection's user name from tci, or empty when that is null.
		// It shadows the login user name only inside this method.
		String userName = tci.getUserName();
		userName = userName != null ? userName : "";
		
		String serverId = Integer.toString(tci.getServerID());
		
		
		String profileId = "";
		String sessionGroupName = this.userGroup;
		String sessionCodeKey = "";
		CollectionUserGroupKey collectionUserGroupKey = cAccess.getCollectionUserGroupKey(this.userGroup);
		// The code key and profile id are filled only when the user group has both a key and a
		// profile; otherwise both stay empty strings. The session code key always equals the
		// user-group code key.
		if (collectionUserGroupKey != null)
		{
			CollectionProfileKey profileKey = collectionUserGroupKey.getProfile();
			if (profileKey != null)
			{
				userGroupCodeKey = sessionCodeKey = collectionUserGroupKey.getCodeKey();
				profileId = Integer.toString(profileKey.getProfileID());
			}
		}

		map.put("serverAddress", collectionServerAddress);
		map.put("serverPort", serverPort);
		map.put("collectionID", collectionID);
		map.put("institutionID", institutionID);
		
		map.put("uniqueCollectionId", uniqueCollectionId.toString());
		
		map.put("collectionName", collectionName);
		map.put("standardCollectionName", standardCollectionName);
		map.put("userID", userId);
		map.put("userName", userName);
		map.put("serverId", serverId);
		map.put("userGroupCodeKey", userGroupCodeKey);
		map.put("profileID", profileId);
		
		map.put("sessionCodeKey", sessionCodeKey);
		map.put("sessionGroupName", sessionGroupName);
		
		map.put("summary", Field.toStringArray(this.summaryFields));
		map.put("theme", this.theme);
		map.put("headerGraphicUrl", this.headerGraphicURL);
		map.put("canonicalServerAddress", this.canonicalServerAddress);
			
		map.put("title", Field.toStringArray(this.titleFields));
		
		map.put("userGroup", this.userGroup);
		
		map.put("what", Field.toStringArray(this.whatFields));
	
		map.put("when", Field.toStringArray(this.whenFields));
		map.put("where", Field.toStringArray(this.whereFields));
		map.put("who", Field.toStringArray(this.whoFields));
		map.put("introductionText", shortDescription);
		// Any failure while reading the entity field list becomes
		// "error.collection-info-not-available". A null list leaves "collectionInfo" out of the
		// map.
		try {
			List list = createCollectionFieldInfo(cAccess);
			if (list != null)
				map.put("collectionInfo", list);
		} catch (Exception e) {
			ExceptionUtil.throwLASException("error.collection-info-not-available", e.getMessage());
		}
		return map;
	}
	
	
	protected void addSpsRecords (Map<String, Object> additionalPropertyMap, CollectionBuildingObject collectionBuildingObject)
	{
		// Stores whatever cAccess returns, possibly null, under "spsList".
		Vector<?> spsRecords = cAccess.getSpsRecords();
		additionalPropertyMap.put("spsList", spsRecords);
		
	}
	
	/**
	 * Reads the collection's entity field list through a fresh entity manager from the given
	 * access.
	 */
	public List createCollectionFieldInfo (CollectionAccess ca) throws Exception
	{
		LASEntityManager entityManager = ca.createEntityManager();
		return entityManager.getEntityFieldList();
	}
	
	
	
	
	@Override
	public void setWhoFields (WhoField[] who) { this.whoFields = who; };
    @Override
    public WhoField[] getWhoFields () { return this.whoFields; };
    
    @Override
    public void setWhatFields (WhatField[] what) { this.whatFields = what; };
    @Override
    public WhatField[] getWhatFields () { return this.whatFields; };
    
    @Override
    public void setWhereFields (WhereField[] where) { this.whereFields = where; };
    @Override
    public WhereField[] getWhereFields () { return this.whereFields; };
    
    @Override
    public void setWhenFields (WhenField[] when) { this.whenFields = when; };
    @Override
    public WhenField[] getWhenFields () { return this.whenFields; };

    @Override
    public void setTitleFields (TitleField[] title) { this.titleFields = title; };
    @Override
    public TitleField[] getTitleFields () { return this.titleFields; };

    @Override
    public void setSummaryFields (SummaryField[] summary) { this.summaryFields = summary; };
    @Override
    public SummaryField[] getSummaryFields () { return this.summaryFields; };
    
    /**
     * Builds the key from the task's institution, collection and vc. For example, "I1", 5 and "V2"
     * give "I1-5-V2".
     */
    public static Object getArchiveLock(Task task)
	{
		String key = task.getInstitutionId() + "-" + task.getCollectionId() + "-" + task.getVcId();
		return getArchiveLock(key);
	}
	
    public static Object getArchiveLock(String key)
	{
		Object lock = null;
		// Lookup and insert happen under one lock on the map, so two threads asking for the same
		// key get the same object. The synchronized wrapper alone would not make the get-then-put
		// step atomic.
		synchronized(archiveLockMap)
		{
			lock = archiveLockMap.get(key);
	        if(lock == null)
	        {
	            lock = new Object();
	            archiveLockMap.put(key, lock);
	        }    
		}
        return lock;
	}
	
	public static boolean removeArchiveLock(Task task)
	{
		String key = task.getInstitutionId() + "-" + task.getCollectionId() + "-" + task.getVcId();
		return removeArchiveLock(key);
	}
	
	/**
	 * Returns true only when a lock existed for the key. Threads already holding the removed
	 * object keep it, while a later getArchiveLock call creates a new object.
	 */
	protected static boolean removeArchiveLock(String key)
	{
		boolean isArchiveLockRemoved = false;
		synchronized(archiveLockMap)
		{
			Object lock = archiveLockMap.remove(key);
	        if (lock != null)
	        	isArchiveLockRemoved = true;
		}
		return isArchiveLockRemoved;
	}
    
   //looks up the unique collection id through the parent collection ("NA" vc)
   protected Integer workaroundForUniqueCollectionId(TrinityCollectionInfo tci) throws LASException
   {
   	// Logs in with the task's credentials and selects the same institution and collection with vc
   	// "NA". A login failure is only logged. When the EntityAccess is created, it replaces the
   	// eAccess field.
   	Integer uniqueCollectionId = null;
   	
   	CollectionAccess parentAccess = new CollectionAccess();
   	try {
   		parentAccess.loginUserManager(userServerAddress, userName, password);
   	} catch (LASException e) {
   		logger.info("workaroundForUniqueCollectionId(): could not login: user manager address: " + userServerAddress + ", user name: " + userName);
   	}
   	String collectionIdStr = Long.toString(collectionId);
   	parentAccess.addSelectedCollection(institutionId, collectionIdStr, "NA");
   	
   	try {
   	    logger.debug("workaroundForUniqueCollectionId(): trying to create the parent's Entity Access.");
   		eAccess = parentAccess.createEntityAccess();
   		logger.debug("workaroundForUniqueCollectionId(): created the parent's Entity Access.");
   	} catch (Exception le) {
   		logger.error("workaroundForUniqueCollectionId(): " + le.getMessage());
   		le.printStackTrace();
   	}
   
   	TrinityCollectionInfo parentTci = parentAccess.getMedeCollection(); 
   	uniqueCollectionId = parentTci.getUniqueCollectionID();
   	
   	return uniqueCollectionId;
   	
   }
   
   /**
    * Decides whether one entity's record is archived, and writes an ancillary row for each of its
    * media. For a non-empty list, the last medium is inspected; if it is not MEDIA_TYPE_MISC the
    * first one is used instead. That choice only affects the debug log and the early return when
    * the first entry is null. With no media, only the "archiver" task type continues. When
    * excludeOrphanMedia is false, a single entity-only row is then written.
    */
   protected boolean createAncillaryEntries(List<ImageFile> imageFiles, long entityId, String institutionId, long collectionId, long uniqueCollectionId, String vcId) 
   {
       boolean entryToCollect = false;

       if (imageFiles != null && !imageFiles.isEmpty())
       {         
           ImageFile ifile = imageFiles.get(imageFiles.size() - 1);
           if (ifile.getMediaType() != ImageFile.MEDIA_TYPE_MISC)
           {
	           ifile = imageFiles.get(0); // use the first media 
	           if (ifile == null) 
	               return entryToCollect;
           }
           logger.debug("createAncillaryEntries: lastEntry mediaId = " + ifile.getImageID());
       }
       else if (!("archiver".equals(this.getTaskType())))
       {
           return entryToCollect;
       }  
       
       entryToCollect = true;
       try {
           if((imageFiles == null || imageFiles.isEmpty())
           		&& !excludeOrphanMedia//exclude orphan as well as ancillary records from DB
           		)
           {
               createAncillaryEntry(entityId, null);
           }
           else
           {
        	   //create entries for all of them, not just the last one
               for (ImageFile entry : imageFiles)
               {
                   createAncillaryEntry(entityId, entry);
                   entryToCollect = true;
               }
           }            
       } catch (Exception e) {
           DBUtil.rollback();
           e.printStackTrace();
       }
       return entryToCollect;
   }
   
   /**
    * Uses its own DAO and transaction for each call. It looks a row up by media id, or by -1 when
    * there is no medium, together with the entity id. A new row starts active; its recache flag is
    * 0 for PDF MEDIA_TYPE_MISC or MEDIA_TYPE_BOOK media and 1 otherwise, and redefineRecache may
    * then override it. An existing row is reactivated but its recache flag is not recomputed.
    * Failures are left for the caller to catch.
    */
   private void createAncillaryEntry(long entityId, ImageFile mediaDetail)
   {
       AncillaryIndexDAO ancillaryIndexDAO = new HibernateAncillaryIndexDAO();
       ancillaryIndexDAO.beginTransaction();
       AncillaryIndex ai = ancillaryIndexDAO.findEntryByMedia(institutionId, collectionId, uniqueCollectionId, (mediaDetail != null)? mediaDetail.getImageID() : -1L, entityId);
       boolean newAi = false;
       boolean redefined = false;
       if (ai == null)
       {
           newAi = true;
           ai = new AncillaryIndex();
           ai.setInstitutionId(institutionId);
           ai.setCollectionId(collectionId);               
           ai.setUniqueCollectionId(uniqueCollectionId);
           ai.setVcId(vcId);
           if (entityId > 0)
               ai.setEntityId(entityId);
           ai.setActive(1);
           
           if (mediaDetail != null)
           {
               ai.setMediaId(mediaDetail.getImageID());
               ai.setMediaType(mediaDetail.getMediaType());
               ai.setUrl(mediaDetail.getUrl());
               if((mediaDetail.getMediaType() == ImageFile.MEDIA_TYPE_MISC && mediaDetail.getUrl() != null && mediaDetail.getUrl().endsWith(".pdf"))
                     ||  mediaDetail.getMediaType() == ImageFile.MEDIA_TYPE_BOOK
                     )
               {
            	   //PDF / MEDIA_TYPE_BOOK
               	ai.setRecache(0);
               }
               else
               {
               	ai.setRecache(1);
               }
               redefined = redefineRecache(mediaDetail, ai);
           }
       }
       else
       {
           ai.setActive(1);
           redefined = true;
       }
       if (newAi || redefined)
           ancillaryIndexDAO.save(ai);
       ancillaryIndexDAO.commitTransaction();
   }
   
	//sets the recache flag from recacheConfig; returns whether the flag changed
	protected boolean redefineRecache(ImageFile entry, AncillaryIndex ai)
	{
	    boolean redefined = false;
	    if (recacheConfig != null && ai != null)
	    {
	        int prevRecache = ai.getRecache();
	        if((entry.getMediaType() == ImageFile.MEDIA_TYPE_MISC && entry.getUrl() != null && entry.getUrl().endsWith(".pdf") && recacheConfig != null && !recacheConfig.getRecachePdf())
	              || ( entry.getMediaType() == ImageFile.MEDIA_TYPE_BOOK && recacheConfig != null && !recacheConfig.getRecacheBook())
	              )
	        {
	            //PDF / MEDIA_TYPE_BOOK
	            ai.setRecache(0);
	        }
	        else
	        {
	            ai.setRecache(1);
	        }
	        redefined = prevRecache != ai.getRecache();
	    }
	    return redefined;
	}
	
	protected boolean isEntryToCollect(AncillaryIndex ai) 
   {
       return false;
   } 
   
	
   /**
    * Filters the fetched entities, keeping each one whose ancillary entries were accepted. An
    * entity is considered only when its type id equals the current EntityAccess's type or it has
    * media. Others, such as authority records of another type without media, are dropped. Progress
    * is logged every 100 records, and an exception stops the loop and returns the entities kept so
    * far.
    */
   protected Vector<EntitySearchResult> createAncillaryEntries(Vector<EntitySearchResult> results, Map map)
   {
       Vector<EntitySearchResult> entitiesToCollect = new Vector<EntitySearchResult>();
       if (results == null || results.size() == 0)
           return entitiesToCollect;
       try {
           boolean validEntry = false;
           int i = 0;
           for (EntitySearchResult r : results)
           {
               i++;
               validEntry = false;
               if (logger.isDebugEnabled() && i % 100 == 0)
        	   	   logger.debug ("Created ancillary entries. count = " + i);
               if (r.getEntityTypeID() == eAccess.getEntityTypeId() || (r.getMediaFiles() != null && !r.getMediaFiles().isEmpty()))
               {
                   validEntry = createAncillaryEntries(r.getMediaFiles(), r.getEntityID(), institutionId, collectionId, uniqueCollectionId, vcId);
               }
               if (validEntry)
                   entitiesToCollect.add(r);
           }
           
       } catch (Exception e) {
            e.printStackTrace();
       }
       
       return entitiesToCollect;
   }
   
   
   /**
    * Writes one row per orphan medium with entity id -1, so the row has no entity id. An exception
    * stops the loop and is only printed.
    */
   protected void createAncillaryEntriesForOrphanedMedia(Vector<MediaSearchResult> results, Map map)
   {
       // Using a nullified entity id.
       try {
           int i = 0;
           for(MediaSearchResult r : results)
           {
	           i++;
	           if (logger.isDebugEnabled() && i % 100 == 0)
        	   	   logger.debug ("Created ancillary entries. count = " + i);
	           //TODO: filter out the duplicate records!!
	           createAncillaryEntry(-1L, r.getMediaFile());
           }
          
           
       } catch (Exception e) {
           e.printStackTrace();
       }
   }   
}
