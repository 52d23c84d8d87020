package com.talrabex.las.insight.entity;

import com.talrabex.insight.core.util.XMLConstants;
import com.talrabex.insight.inscribe.LASXMLManager;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.OrphanSearchFieldCriterion;
import com.talrabex.insight.server.StringCriterionValue;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityKey;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.EntityType;
import com.talrabex.insight.server.inscribe.MedeSmartClient;
import com.talrabex.insight.server.inscribe.MediaSearchQuery;
import com.talrabex.insight.server.inscribe.MediaSearchResult;
import com.talrabex.insight.server.mediacreation.MediaBatch;
import com.talrabex.las.LASException;
import com.selmevia.publisher.common.util.db.DBUtil;
import com.selmevia.publisher.dao.AncillaryIndexDAO;
import com.selmevia.publisher.dao.HibernateAncillaryIndexDAO;
import com.selmevia.publisher.domain.AncillaryIndex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible for maintaining a set of entity related functionality,
 * getting entity manager, and building XML strings for entities.
 */
public class EntityAccess {
	
	/**
	 * Logger is per runtime class, so a subclass logs under its own name rather than EntityAccess.
	 */
	protected final Log logger = LogFactory.getLog(getClass());
	protected LASEntityManager entityManager = null;
	protected TrinityCollectionInfo medeCollection = null;
	/**
	 * Cache for getEntityTypeId(); 0 means not yet resolved, and any value above 0 is returned
	 * without asking the entity manager again.
	 */
	protected int primaryEntityTypeId = 0;
	/**
	 * Passed through to every convertImageFiles call as the thumbnail limit; nine unless a
	 * subclass changes it.
	 */
	protected int maxNumberOfThumbnails = 9;
	protected String urlForVideoDefaultImage = null;
	protected String urlForAudioDefaultImage = null;
	protected String urlForMiscDefaultImage = null;
	protected String urlForDefaultImage = null;
	protected boolean miscDefaultImage = true;

	/**
	 * Constructor for this class.
	 * It calls the getMedeCollection method to obtain the Mede collection object
	 * that contains additional information about a collection.
	 */
	public EntityAccess(LASEntityManager em) {
		entityManager = em;
		// Read once at construction, so a collection change in the entity manager later is not
		// seen by this instance.
		medeCollection = entityManager.getMedeCollection();
	} // end constructor


	/**
	 * Calls the getEntities() method of the entity manager.
	 */
	public List<Entity> getFullEntitiesList(List<EntitySearchResult> results) {
		// A thin pass-through; the returned list is whatever the entity manager builds for these
		// results.
		return entityManager.getEntities(results);
	}

	  
	/**
	 * Builds the XML representation of an entity search result, its media and its related entities.
	 *
	 * @param result: EntitySearchResult.
	 * @param fullEntities: complete record for the entity.
	 * @param map: additional field values (additional properties).
	 * @return xmlStr: String representation of the entity record in XML.
	 */
   public String createXMLForEntitySearchResult(EntitySearchResult result,
		   List<Entity> fullEntities, Map map,
		   String itemId, boolean forLibraryMigration, boolean excludeOrphan) {

		// Returns null when there is no media, unless a library migration that keeps orphans is
		// running; then an item with an empty media section is still produced.
		String xmlStr = null;
		StringBuilder xmlString = null;

		List mediaFileList = result.getMediaFiles();
		// && binds tighter than ||, so this reads: (media present) or (migrating and not excluding
		// orphans).
		if ( mediaFileList != null && mediaFileList.size() != 0
				|| (forLibraryMigration && ! excludeOrphan) ) {
		   
		  xmlString = new StringBuilder();
		  xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		  xmlString.append(XMLConstants.NEW_LINE);

		   try {
				
				xmlString = LASXMLManager.startTag(xmlString, "itemInfo", 0);
				xmlString.append(XMLConstants.NEW_LINE);
				xmlString = LASXMLManager.startTag(xmlString, "itemID", 1);
				xmlString.append(itemId);
				xmlString = LASXMLManager.endTagLine(xmlString, "itemID");
		
				if (mediaFileList == null || mediaFileList.isEmpty()) {
					// Only a primary-type record without media gets an ancillary index entry;
					// dependent or authority types and non-migration runs record nothing here.
					if (!forLibraryMigration || excludeOrphan || result.getEntityTypeID() != getEntityTypeId()) {
						// nothing to record for this entity record with no media.
						} else {
							// a primary entity record without media is recorded when migrating a library.
							recordAncillaryIndex(map, result, -1, 6); 
						}
					} else {
					    	// Set once any media file resolves to at least one image file; a
					    	// result whose files all resolve empty yields null rather than an item
					    	// with no media.
					    	boolean mediaFound = false;
							for (Iterator it = mediaFileList.iterator(); it.hasNext(); ) {
							    Object obj = it.next();
							    ImageFile imageFile = (ImageFile) obj;
							    if (imageFile == null) {
							    	continue;
							    }
							    long imageId = imageFile.getImageID();
							    // Opens and closes a separate client connection per media file, so
							    // N files cost N round trips.
							    List imageFiles = getImageFiles(imageId);
							    if (imageFiles != null && !imageFiles.isEmpty()) { // add non-empty media object
								    xmlString.append(LASXMLManager.convertImageFiles(imageFiles,
								    		maxNumberOfThumbnails, 
								    		urlForAudioDefaultImage, urlForVideoDefaultImage,
								    		urlForMiscDefaultImage, urlForDefaultImage, miscDefaultImage));
								    if ( ! mediaFound) {
								    	mediaFound = true;
								    }
									if (forLibraryMigration) {
										// One ancillary index update per media file actually
										// written to the XML, and never for files that resolved
										// empty.
										recordAncillaryIndex(map, result, imageId, 6); 
									}
							    } // add media object
							} // for
							
							if ( ! mediaFound) { // non-empty media objects required
								// Returning here leaves the half-built buffer unused, and nothing
								// is logged for the skipped record.
								return null;
							}
					} // else: add a media object

				if (!forLibraryMigration) { // when migrating a library, additional properties are not required
				    xmlString.append(LASXMLManager.convertAdditionalProperties(map));
				} // if

				// Flattens the full entity tree so related entities appear as siblings inside
				// entityList.
				List relatedEntities = Entity.getFlatEntityList(fullEntities);
				xmlString = LASXMLManager.startTag(xmlString, "entityList", 1);
				xmlString.append(XMLConstants.NEW_LINE);				
				for (int i=0; i<relatedEntities.size(); i++) {
				    xmlString.append(LASXMLManager.convertEntity((Entity)relatedEntities.get(i)));
				} // for
				// The server address is placed inside entityList, after the entities, as an
				// additional field value.
				xmlString.append(LASXMLManager.convertAdditionalFieldValue("canonicalServerAddress", 
						(String)map.get("canonicalServerAddress")));
				xmlString = LASXMLManager.endTagLine(xmlString, "entityList");
				xmlString = LASXMLManager.endTagLine(xmlString, "itemInfo");
		   } catch (Exception e) {
			   // On failure the partial buffer is still returned below, so callers can receive XML
			   // with unclosed tags.
			   logger.debug("Exception \n:"+ InsightUtilities.getStackTrace(e));
			   e.printStackTrace();
		   } // try
		   
		   xmlStr = xmlString.toString();
		   logger.debug("createXMLString(List) : "+xmlStr);
		   return xmlStr;
		} else {
			return null;
		}
   } // createXMLForEntitySearchResult


   /**
    * Creates an xml string for a single entity search result.
    *
    * @param result: EntitySearchResult object.
    * @return xmlStr: String representation of an <code>EntitySearchResult</code> object; null if it has no media files.
    */
   public String createXMLStringForEntitySearchResult(EntitySearchResult result, Map map) {
       // Unlike createXMLForEntitySearchResult, this variant writes no ancillary index and always
       // includes additional properties.
       String xmlStr = null;

       // no important information provided by the result if no media files are present
       List mediaFileList = result.getMediaFiles();
       if ((mediaFileList == null) || (mediaFileList.size() == 0)) {
           return null;
       }

       // perform a full entity record search to obtain the entire record
       List entityList = new ArrayList<>();
       entityList.add(result);
       // The single result is wrapped in a list because getEntities only accepts lists.
       List fullEntities = entityManager.getEntities(entityList);
	   
       //
       // construct xml string for the result, the images associated with the record,
       // and the full entity record.
       // The arrangement of the parameters to startTag is
       // 1) tag name
       // 2) indentation
       // 3) attribute names
       // 4) attribute values
       //
       StringBuilder xmlString = null;
       xmlString = new StringBuilder();
       xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
       xmlString.append(XMLConstants.NEW_LINE);

       try {
           xmlString = LASXMLManager.startTag(xmlString, "itemInfo", 0);
	   	   xmlString.append(XMLConstants.NEW_LINE);
	   
           xmlString = LASXMLManager.startTag(xmlString, "itemID", 1);
           // The item id is the literal placeholder TBD, not taken from the result.
           xmlString.append("TBD");
           xmlString = LASXMLManager.endTagLine(xmlString, "itemID");
	   
           for (Iterator it = mediaFileList.iterator(); it.hasNext(); ) {
               Object obj = it.next();
               ImageFile imageFile = (ImageFile) obj;
               if (imageFile == null) {
                 continue;
               }

               long imageId = imageFile.getImageID();
               List imageFiles = getImageFiles(imageId);
               // No empty check here: image files that resolve null or empty are still passed to
               // convertImageFiles.
               xmlString.append(LASXMLManager.convertImageFiles(imageFiles,
                                                             maxNumberOfThumbnails,
                                                             urlForAudioDefaultImage,
                                                             urlForVideoDefaultImage,
                                                             urlForMiscDefaultImage,
                                                             urlForDefaultImage, miscDefaultImage));
           } // for

           xmlString.append(LASXMLManager.convertAdditionalProperties(map));

           List relatedEntities = Entity.getFlatEntityList(fullEntities);
	   
           xmlString = LASXMLManager.startTag(xmlString, "entityList", 1);
           xmlString.append(XMLConstants.NEW_LINE);
           for (int i = 0; i < relatedEntities.size(); i++) {
               xmlString.append(LASXMLManager.convertEntity((Entity) relatedEntities.get(i)));
           } // for
           xmlString.append(LASXMLManager.convertAdditionalFieldValue("canonicalServerAddress",
													   (String) map.get("canonicalServerAddress")));
           xmlString = LASXMLManager.endTagLine(xmlString, "entityList");
           xmlString = LASXMLManager.endTagLine(xmlString, "itemInfo");
       } catch (Exception e) {
           logger.debug("Exception \n:" + InsightUtilities.getStackTrace(e));
           e.printStackTrace();
       } // end try

       xmlStr = xmlString.toString();
       logger.debug("createXMLString(List) : " + xmlStr);
       return xmlStr;
     } // createXMLStringForEntitySearchResult


    /**
     * Returns a list of image files associated with the given imageId.
     *
     * @param imageId used to perform the search for the image files;
     *					an image may have multiple image files, such
	 *					as an original image file and a thumbnail.
     * @return <code>Vector</code> of image files
     */
    public Vector<ImageFile> getImageFiles(long imageId) {
      // A new client is created per call and closed before returning; if getImageFiles throws,
      // closeConnections is skipped.
      MedeSmartClient msc = new MedeSmartClient(medeCollection);
      Vector imageFiles = msc.getImageFiles(imageId, medeCollection);
      msc.closeConnections();
      return imageFiles;
    }

  /**
   * Gets all the media batches of the collection.
   * <code>MediaBatch</code> information is in the accumulatorDB, so
   * hibernate code is not necessary for this type of information.
   *
   * @return list of batches; null if they could not be obtained.
   */
  public List<MediaBatch> getAllBatches() {

      List batches = null;

      try {
          // Forces MediaBatch to load before the client call; a failure is only logged and the
          // fetch is still attempted.
          Class.forName("com.talrabex.insight.server.mediacreation.MediaBatch");
      }
      catch (Exception e1) {
          logger.error(e1);
      }

      try {
    	  
          InsightSmartClient isc = new InsightSmartClient(medeCollection);
          // When connections are bad, null is returned and the client is left unclosed.
          if (isc.areConnectionsGood()) {
              batches = isc.getMediaBatches();
              isc.closeConnections();
          }
      } catch (Exception e) {
          logger.error("Error while getting the batch list ", e);
      }

      return batches;
   }



   /**
    * Builds a search query (EntitySearchQuery object) for an all records search
    * of the primary entity type and performs the search for the entity keys.
    *
    * @returns <code>Vector</code> of the entity keys.
    */
  public Vector<EntityKey>  getAllEntityKeys() {
      logger.debug("getAllEntityKeys()");

      EntitySearchQuery entitySearchQuery = createEntitySearchQueryForAllRecords();

      return getAllEntityKeys(entitySearchQuery);
  }




  /**
   * Builds a search query (EntitySearchQuery object) for an all records search
   * of the primary entity type and gets the media records through the entity manager.
   *
   * @returns <code>Vector</code> of the all the entity records' media.
   * @throws <code>LASException</code>
   */
 public Vector<EntitySearchResult> getAllMediaRecords() throws LASException {

      logger.debug("getAllMediaRecords()");
      EntitySearchQuery entitySearchQuery = createEntitySearchQueryForAllRecords();
      return entityManager.getAllMediaRecords(entitySearchQuery);
 }


 /**
  * Gets the authority records of all accessible, non-dependent entity types
  * except the first (primary) one, by performing an all records search for each type.
  *
  * @returns <code>List</code> of authority records; null if none were found.
  * @throws <code>LASException</code>
  */
 public List<EntitySearchResult> getAllAuthorityRecords() throws LASException {

     logger.debug("getAllAuthorityRecords()");

     List<EntitySearchResult> authorityList = null;
     EntitySearchQuery entitySearchQuery = new EntitySearchQuery();
     List<?> entityTypes = entityManager.getAccessibleEntityTypes();
     // Index 0 is the primary type, so at least two types are needed before any authority type
     // exists.
     if (entityTypes == null || entityTypes.size() <= 1) {
    	 return authorityList;
     }

     int n = entityTypes.size();
     // Starts at 1 to skip the primary entity type that getEntityTypeId() uses.
     for (int i=1; i<n; i++) {
         EntityType entityType = (EntityType)  entityTypes.get(i);
         if (entityType == null || entityType.isDependent()) {
        	 continue; // do not consider dependent entity types.
         }

         // One query object is reused across types; each pass overwrites the type id, caption and
         // sort fields.
         entitySearchQuery.setEntityTypeID(entityType.getEntityTypeID());
         // Only the first caption field is requested; it is also used for sorting.
         Vector captionFields = getFields(entityType.getEntityTypeID(), 1);
         entitySearchQuery.setCaptionFields(captionFields);
         entitySearchQuery.setSortFields(captionFields);

         Vector<EntitySearchResult> searchResults = entityManager.getAllAuthorityRecords(entitySearchQuery);
         if (searchResults == null || searchResults.isEmpty()) {
        	 continue; // go with the next
         }

         // Created lazily, so the method returns null rather than an empty list when no type
         // yields results.
         if (authorityList == null) {
        	 authorityList = new ArrayList<EntitySearchResult>();
         }

         authorityList.addAll(searchResults);
     } // for

     return authorityList;
 }


   /**
    * Builds an EntitySearchQuery for an all records search
    * by first getting the entity type ID for the entity, then getting
    * its first field to use as caption and sort field.
    *
    * @returns <code>EntitySearchQuery</code> object.
    */
  protected EntitySearchQuery createEntitySearchQueryForAllRecords() {
      logger.debug("createEntitySearchQuery()");

      EntitySearchQuery entitySearchQuery = new EntitySearchQuery();
      int entityTypeId = getEntityTypeId();
      entitySearchQuery.setEntityTypeID(entityTypeId);

      // Only the first caption field is requested; it is also used for sorting.
      Vector captionFields = getFields(entityTypeId, 1);
      // The same vector serves as caption and sort fields, so a change to one changes both.
      Vector sortFields = captionFields;
      entitySearchQuery.setCaptionFields(captionFields);
      entitySearchQuery.setSortFields(sortFields);
      logger.debug("createEntitySearchQuery(): created a search query.");
      return entitySearchQuery;
  } // createEntitySearchQueryForAllRecords


  /**
   * Gets and returns the entity type ID to be set into the entity search query.
   * If it is the first time it is to be used, it gets the accessible entity types.
   *
   * @return <code>int</code>: entity type id.
   */
  public int getEntityTypeId() {
      if (primaryEntityTypeId > 0) {
        return primaryEntityTypeId;
      }

      // If no type is accessible or the first is null, 0 is returned and the lookup is retried on
      // the next call.
      List entityTypes = entityManager.getAccessibleEntityTypes();
      if (entityTypes != null && entityTypes.size() > 0) {
	      // entity type to use is first one in list.
		  EntityType entityType = (EntityType) entityTypes.get(0);
		  if (entityType != null) {
		    primaryEntityTypeId = entityType.getEntityTypeID();
		  }
      }

	  logger.debug("entityTypeId: " + primaryEntityTypeId);
	  return primaryEntityTypeId;
	  } // getEntityTypeId


  /**
   * Gets the designated fields in a vector for the given entity type ID. If
   * the number of fields requested is more than the fields defined, then the
   * number of fields defined is used instead. Fields of type 0 are skipped.
   *
   * @param entityTypeId used to get the entity fields deeply (including the ones
   *                     in other related tables).
   * @param numberOfFields: number of fields requested for the entity type.
   * @return <code>Vector</code>: vector of fields.
   */
  Vector getFields(int entityTypeId, int numberOfFields) {

      Vector fields = new Vector();
      List entityFields = entityManager.getOrderedEntityFieldsDeep(entityTypeId);
      // The limit counts fields examined, not fields kept: with numberOfFields 1 and a first field
      // of type 0, an empty vector results.
      for (int i=0; entityFields != null && i<entityFields.size() && i < numberOfFields; i++) {
	      Field field = ((EntityField) entityFields.get(i)).getField();
	      if (field.fieldType != Field.TYPE_UNSEARCHABLE) {
	 		fields.add(field);
	      }
      }

      logger.debug("getFields: fields: " + fields);
      return fields;
  }


 /**
  *
  * Creates a <code>MedeSmartClient</code> object and calls the
  * <code>getAllEntityKeys()</code> method of the <code>MedeSmartClient</code> object
  *
  * @param entitySearchQuery: EntitySearchQuery object.
  * @returns entityKeys: Vector of the entity keys.
  */
 protected Vector<EntityKey> getAllEntityKeys(EntitySearchQuery entitySearchQuery) {
      logger.info("getAllEntityKeys(...)");
      MedeSmartClient msc = new MedeSmartClient(medeCollection);
      logger.info("getAllEntityKeys(...): created msc.");
      
      // The false flag is passed as is; allResults is assumed non-null by the size call below.
      Vector allResults = msc.getAllEntityKeys(entitySearchQuery, false);
      logger.info("getAllEntityKeys(...): called msc.getAllEntityKeys(...)");
      msc.closeConnections();
       
      logger.info("getAllEntityKeys(...): obtained results: size: " + allResults.size());
      return allResults;
  }

  
  /**
   * Calls the getAllMediaRecords method to get the orphaned media records.
   * Builds the MediaSearchQuery to be sent to perform the search remotely.
   *
   * @return <code>Vector</code> of media records.
   */
  public Vector<MediaSearchResult> getOrphanedMedias() {
      MediaSearchQuery mediaSearchQuery = getMediaSearchQuery();
      // Combines the resolution-size criterion with an orphan criterion, so only orphaned media at
      // resolution size 0 match.
      mediaSearchQuery.addFieldCriterion(new OrphanSearchFieldCriterion(1));
      return entityManager.getAllMediaRecords(mediaSearchQuery);
  }
  
  
  /**
   * Builds media records in an XML format.
   *
   * @param orphanMedias: orphan media records available in a collection.
   * @param map: additional field values (additional properties).
   * @return xmlStr: String representation of the entity record in XML.
   */
  public String createXMLForOrphanMedia(Vector<MediaSearchResult> orphanMedias, Map map) {
      String xmlStr = null;
      StringBuilder xmlString = null;

      // Null or empty input gives null, not an empty itemInfo document.
      if ( orphanMedias != null && ! orphanMedias.isEmpty()) {
        
       xmlString = new StringBuilder();
       xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
       xmlString.append(XMLConstants.NEW_LINE);

        try {
           xmlString = LASXMLManager.startTag(xmlString, "itemInfo", 0);
           xmlString.append(XMLConstants.NEW_LINE);
           
            Iterator<MediaSearchResult> it = orphanMedias.iterator();

            while (it.hasNext()) {
      	       MediaSearchResult media = it.next();
      	       ImageFile imageFile = null;
      	       if (media != null) {
      	    	   imageFile = media.getMediaFile();
      	       }

      	       if (imageFile == null) {
      	    	   continue;
      	       }
               long imageId = imageFile.getImageID();
               List imageFiles = getImageFiles(imageId);
      	       if (imageFiles != null && ! imageFiles.isEmpty()) {
                   xmlString.append(LASXMLManager.convertImageFiles(imageFiles, 
                	        maxNumberOfThumbnails,
                	        urlForAudioDefaultImage, urlForVideoDefaultImage,
                	        urlForMiscDefaultImage, urlForDefaultImage, miscDefaultImage));
                   
         	       // Written only for media whose image files resolved non-empty, matching the
         	       // rule in createXMLForEntitySearchResult.
         	       recordAncillaryIndexForOrphanMedia(map, media, 6);
      	       }
    	    } // while
            
        xmlString = LASXMLManager.endTagLine(xmlString, "itemInfo");

     } catch (Exception e) {
       logger.debug("Exception \n:"+ InsightUtilities.getStackTrace(e));
       e.printStackTrace();
     } // end try

     xmlStr = xmlString.toString();
     logger.debug("createXMLString(List) : "+xmlStr);
     return xmlStr;
  } else
	return null;
 }
  


  /**
   * A method to build a list of batches in an
   * XML format. It frames the XML document
   * that contains the batch information and list.
   *
   * @return xmlStr: String representation of a list of batches in XML; null if there are no batches.
   */
  public String createXMLForMediaBatches() {
          List<MediaBatch> batchList = null;
          String xmlStr = null;

          batchList = getAllBatches();

          if (CollectionUtils.isNotEmpty(batchList)) {

              StringBuilder xmlString = new StringBuilder();
              xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
              xmlString.append(XMLConstants.NEW_LINE);

              try {
                 xmlString = LASXMLManager.startTag(xmlString, "batchList", 0);
                 xmlString.append(XMLConstants.NEW_LINE);
                 
                 // Attribute names pair by index with batchValues: name gets the batch name,
                 // lpsDir the LPS directory.
                 String[] batchAttrNames = { "name", "lpsDir" };

                 for (MediaBatch mb : batchList) {
                	String[] batchValues = new String[2];
                	batchValues[0] = mb.getBatchName();
                	batchValues[1] = mb.getLpsDir();
                    // Each batch is written at indentation 0, same as batchList itself.
                    xmlString = LASXMLManager.startTag(xmlString, "batch", 0, batchAttrNames, batchValues);
                    xmlString = LASXMLManager.endTagLine(xmlString, "batch");
                 } // for
                 xmlString = LASXMLManager.endTagLine(xmlString, "batchList");
              } 
              catch (Exception e) {
                logger.debug("Exception \n:"+ InsightUtilities.getStackTrace(e));
                e.printStackTrace();
              } // end try

          // A failure mid-loop still returns the partial document; an empty or null batch list
          // returns null.
          xmlStr = xmlString.toString();
          logger.debug("createXMLString(List) : "+xmlStr);
      } // if batchList
      return xmlStr;
    } // createXMLForMediaBatches


/**
 * A method to build the search query object, called <code>MediaSearchQuery</code>
 * for a search of all media files (resolutionSize = 0).
 *
 * @return <code>MediaSearchQuery</code> object
 */
	public MediaSearchQuery getMediaSearchQuery() {
		MediaSearchQuery msq = new MediaSearchQuery();

		FieldCriterion fc = new FieldCriterion();
		// Criterion settings are numeric codes passed as is to the query; the field id -1 and type
		// 2 likewise.
		fc.booleanOperator =  1;
		fc.setField(new Field(-1, "ResolutionSize", 2));
		fc.relationship = 1;
		// Matches media whose ResolutionSize equals 0, compared as a string value.
		fc.setEquivalence(new StringCriterionValue("0"));
		msq.addFieldCriterion(fc);
		
		return msq;
	}

	
	/**
	 * Record the ancillary index record status.
	 */
	protected void recordAncillaryIndex(Map map, EntitySearchResult result, long mediaId, int status) {
		  
       // A missing key, non-numeric text or a value below 1 leaves uniqueCollectionId unusable,
       // and the method returns without touching the database.
       String temp = map.get("uniqueCollectionId") == null ? 
				     null : (String) map.get("uniqueCollectionId");
	   long uniqueCollectionId = 0L;
	   try {
	       uniqueCollectionId = Long.valueOf(temp);
	   } catch (Exception e) {
		   e.printStackTrace();
		   logger.error("recordAncillaryIndex(): Could not find uniqueCollectionId.");
	   }
		  
	   long collectionId = 0L;  
	   try {
	       collectionId = Long.valueOf(result.getCollectionID());
	   } catch (Exception e) {
		   e.printStackTrace();
		   logger.error("recordAncillaryIndex(): Could not find uniqueCollectionId.");
	   }
		  
   		    if (uniqueCollectionId < 1 || collectionId < 1) {
   		    	return;
   		    }
   		    
   		    // update AncillaryIndex Table
   		    AncillaryIndexDAO ancillaryIndexDAO = new HibernateAncillaryIndexDAO();

   		    try {
   		        ancillaryIndexDAO.beginTransaction();

				// Lookup is keyed by institution, collection, unique collection, media id and
				// entity id; media id -1 matches the no-media entry.
				AncillaryIndex ai = ancillaryIndexDAO.findEntryByMedia(result.getInstitutionID(),
				    			        							   collectionId,  
				    			        							   uniqueCollectionId,
				    			        							   mediaId,
				    			        							   result.getEntityID());
				// An existing entry is only updated; no new ancillary index row is ever created
				// here.
				if (ai != null) {
					ai.setStatus(status); // entry exists, so update its status
					ancillaryIndexDAO.save(ai);
					logger.info("obtained media id = " + mediaId
								+ " and saved an ancillary index record with status = "
								+ ai.getStatus());
				} else {
					logger.debug("did not update an AncillaryIndex record for institution ID = "
	  				    		+ result.getInstitutionID()
	  				    		+ " collection ID = " + collectionId 
	  				    		+ " uniqueCollection ID" + uniqueCollectionId
	  				    		+ " media ID = " + mediaId
	  				    		+ " entity ID = " + result.getEntityID());
					if (ai != null) {
			            logger.debug("ancillary index, recache = " + ai.getRecache() + ", status = " + ai.getStatus());
					} else {
						logger.debug("ancillary index does not exist.");
					}
				} // if

	             	// Committed even when nothing was found, so the transaction always ends.
	             	ancillaryIndexDAO.commitTransaction();
   		    } catch(Exception e){
   		    	// Errors are swallowed after rollback; the caller continues building XML
   		    	// regardless.
   		    	DBUtil.rollback();
   		    	e.printStackTrace();
   		    }
}


	protected void recordAncillaryIndexForOrphanMedia(Map map, MediaSearchResult result, int status) {
		  
      String temp = map.get("uniqueCollectionId") == null ? 
				     null : (String) map.get("uniqueCollectionId");
	  long uniqueCollectionId = 0L;
	  try {
	      uniqueCollectionId = Long.valueOf(temp);
	  } catch (Exception e) {
		  e.printStackTrace();
		  logger.error("recordAncillaryIndex(): Could not find uniqueCollectionId.");
	  }
		  
	  long collectionId = 0L;  
	  try {
	       // The collection comes from the Mede collection, since an orphan media result is not
	       // tied to an entity.
	       collectionId = Long.valueOf(medeCollection.getCollectionID());
	  } catch (Exception e) {
		   e.printStackTrace();
		   logger.error("recordAncillaryIndex(): Could not find uniqueCollectionId.");
	  }
		  
   		    if (uniqueCollectionId < 1 || collectionId < 1) {
   		    	return;
   		    }
   		    
   		    // update AncillaryIndex Table
   		    AncillaryIndexDAO ancillaryIndexDAO = new HibernateAncillaryIndexDAO();

   		    try {
   		        ancillaryIndexDAO.beginTransaction();

				// Entity id -1 marks an entry with no entity, the counterpart of media id -1 for
				// records without media.
				AncillaryIndex ai = ancillaryIndexDAO.findEntryByMedia(medeCollection.getInstitutionID(),
				    			        							   collectionId,  
				    			        							   uniqueCollectionId,
				    			        							   result.getMediaID(),
				    			        							   -1L);
				if (ai != null) {
					ai.setStatus(status); // entry exists, so update its status
					ancillaryIndexDAO.save(ai);
					logger.info("obtained media id = " + result.getMediaID()
								+ " and saved an ancillary index record with status = "
								+ ai.getStatus());
				}

	            ancillaryIndexDAO.commitTransaction();
   		    } catch(Exception e){
   		    	DBUtil.rollback();
   		    	e.printStackTrace();
   		    }
}

	
	/**
	 * Returns the URL value for audio media file, if defined.
	 * @return String
	 */
	public String getUrlForAudioDefaultImage()
	{
		String s = null;
		s = urlForAudioDefaultImage;
		return s;
	}

	/**
	 * Returns the URL value for the default image, if defined.
	 * @return String
	 */
	public String getUrlForDefaultImage()
	{
		String s = null;
		s = urlForDefaultImage;
		return s;
	}
	
	/**
	 * Returns the URL value for the default image for undetermined/misc media, if defined.
	 * @return String
	 */
	public String getUrlForMiscDefaultImage()
	{
		String s = null;
		s = urlForMiscDefaultImage;
		return s;
	}

	/**
	 * Returns the URL value for video media file, if defined.
	 * @return String
	 */
	public String getUrlForVideoDefaultImage()
	{
		String s = null;
		s = urlForVideoDefaultImage;
		return s;
	}

	/**
	 * Sets the URL value for the audio media file.
	 * @param url
	 */
	public void setUrlForAudioDefaultImage(String url)
	{
		urlForAudioDefaultImage = url;
	}

	/**
	 * Sets the URL value for the default image.
	 * @param url
	 */
	public void setUrlForDefaultImage(String url)	{
		urlForDefaultImage = url;
	}
	
	/**
	 * Sets the URL value for the default image for undetermined/misc media.
	 * @param url
	 */
	public void setUrlForMiscDefaultImage(String url)	{
		urlForMiscDefaultImage = url;
	}

	/**
	 * Sets the URL value for the video media file.
	 * @param url
	 */
	public void setUrlForVideoDefaultImage(String url)	{
		urlForVideoDefaultImage = url;
	}
	
	
	/**
	 * Returns whether a default image is used for miscellaneous media in this installation.
	 * @return boolean
	 */
	public boolean getMiscDefaultImage() {
		return miscDefaultImage;
	}

	
	/**
	 * Sets whether a default image is used for miscellaneous media in this installation.
	 * @param miscDefault
	 */
	public void setMiscDefaultImage(boolean miscDefault)	{
		miscDefaultImage = miscDefault;
	}
}
