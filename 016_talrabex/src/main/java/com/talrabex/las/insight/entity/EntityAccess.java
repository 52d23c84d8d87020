/*
 * Builds XML item descriptions for entity search results and fetches entity keys or media records
 * for the first accessible entity type. The constructor takes the entity manager and reads its
 * collection info, which every later server lookup uses. XML building walks a result's media
 * files, fetches the image files of each one, and then appends additional properties and the
 * flattened related entities. Each image or key lookup opens its own MedeSmartClient and closes it
 * before returning. The default image URLs set through the setters are passed into every image
 * conversion, and they stay null until set.
 */
package com.talrabex.las.insight.entity;

import com.talrabex.insight.core.util.XMLConstants;
import com.talrabex.insight.inscribe.LASXMLManager;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityKey;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.EntityType;
import com.talrabex.insight.server.inscribe.MedeSmartClient;
import com.talrabex.las.LASException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EntityAccess {

  /** Logger for this class and subclasses */
  protected final Log logger = LogFactory.getLog(getClass());
  protected LASEntityManager entityManager = null;
  protected TrinityCollectionInfo medeCollection = null;
  /**
   * Thumbnail limit passed to LASXMLManager.convertImageFiles for each image; no setter in this
   * class changes it from 5.
   */
  protected int maxNumberOfThumbnails = 5;
  /**
   * These four URLs are handed unchanged to convertImageFiles on each XML build and stay null
   * until their setters are called.
   */
  protected String urlForVideoDefaultImage = null;
  protected String urlForAudioDefaultImage = null;
  protected String urlForMiscDefaultImage = null;
  protected String urlForDefaultImage = null;

  public EntityAccess(LASEntityManager em) {
    entityManager = em;
    // The collection info is read once here and reused for every MedeSmartClient this class opens.
    medeCollection = entityManager.getMedeCollection();
  }

  /**
   * Get full entities corresponding to the complete hierarchy associated with the search results
   */
  public List<Entity> getFullEntitiesList(List<EntitySearchResult> results) {
    // Delegates to the entity manager; createXMLStringForEntitySearchResult makes the same call
    // with a one-element list.
    List<Entity> fullEntitiesList = entityManager.getEntities(results);
    return fullEntitiesList;
  }

  /**
   * Create an XML string for an EntitySearchResult object
   */
  public String createXMLForEntitySearchResult(EntitySearchResult result, List<Entity> fullEntities, Map map,
      String itemId) {
    String xmlStr = null;
    List mediaFileList = result.getMediaFiles();

    // A result with no media files yields null rather than an empty document, so callers can drop
    // it.
    if (mediaFileList == null || mediaFileList.size() == 0) {
      return null;
    }

    StringBuffer xmlString = new StringBuffer();
    xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    xmlString.append(XMLConstants.NEW_LINE);

    try {
      xmlString = LASXMLManager.startTag(xmlString, "itemInfo", 0).append(XMLConstants.NEW_LINE);
      xmlString = LASXMLManager.startTag(xmlString, "itemID", 1).append(itemId);
      xmlString = LASXMLManager.endTagLine(xmlString, "itemID");

      Iterator it = mediaFileList.iterator();
      boolean mediaFound = false;

      // Every non-null entry triggers its own getImageFiles call, and so its own server
      // connection, while null entries are skipped.
      while (it.hasNext()) {
        Object obj = it.next();
        ImageFile imageFile = (ImageFile)obj;

        if (imageFile != null) {
          long imageId = imageFile.getImageID();
          List imageFiles = getImageFiles(imageId);
          xmlString.append(LASXMLManager.convertImageFiles(imageFiles, maxNumberOfThumbnails, urlForAudioDefaultImage,
              urlForVideoDefaultImage, urlForMiscDefaultImage, urlForDefaultImage));

          if (!mediaFound) {
            mediaFound = true;
          }
        }
      }

      // if media not found for the entity instance, return null
      // so that it can be discarded
      if (!mediaFound) {
        // A media list that holds only null entries also ends here. For example, a list [null,
        // null] passes the size check above but still yields null.
        return null;
      }

      // Additional properties go after all image blocks and before the entity list, in that order.
      xmlString.append(LASXMLManager.convertAdditionalProperties(map));
      // Flattening the hierarchy lets each related entity be converted in turn inside a single
      // entityList element.
      List relatedEntities = Entity.getFlatEntityList(fullEntities);

      xmlString = LASXMLManager.startTag(xmlString, "entityList", 1).append(XMLConstants.NEW_LINE);

      for (int i = 0; i < relatedEntities.size(); i++) {
        xmlString.append(LASXMLManager.convertEntity((Entity) relatedEntities.get(i)));
      }

      xmlString = LASXMLManager.endTagLine(xmlString, "entityList");
      xmlString = LASXMLManager.endTagLine(xmlString, "itemInfo");
    }
    catch (Exception e) {
      logger.debug("Exception \n:" + InsightUtilities.getStackTrace(e));
      e.printStackTrace();
    }

    xmlStr = xmlString.toString();
    logger.debug("createXMLString(List) : " + xmlStr);
    return xmlStr;
  }

  /**
   * Create an xml string for an EntitySearchResult object, loading the full entities
   * for the result.
   */
  public String createXMLStringForEntitySearchResult(EntitySearchResult result, Map map) {
    String xmlStr = null;
    List mediaFileList = result.getMediaFiles();

    if (mediaFileList == null || mediaFileList.size() == 0) {
      return null;
    }

    // The single result is wrapped in a list because entityManager.getEntities takes a list of
    // results.
    List entityList = new ArrayList();
    entityList.add(result);
    List fullEntities = entityManager.getEntities(entityList);

    StringBuffer xmlString = new StringBuffer();
    xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    xmlString.append(XMLConstants.NEW_LINE);

    try {
      xmlString = LASXMLManager.startTag(xmlString, "itemInfo", 0).append(XMLConstants.NEW_LINE);
      // No item id is passed to this method, so the itemID element always holds the literal TBD.
      xmlString = LASXMLManager.startTag(xmlString, "itemID", 1).append("TBD");
      xmlString = LASXMLManager.endTagLine(xmlString, "itemID");

      Iterator it = mediaFileList.iterator();

      // Unlike createXMLForEntitySearchResult there is no found-media check here, so a list of
      // only null entries still produces a full document without image blocks.
      while (it.hasNext()) {
        Object obj = it.next();
        ImageFile imageFile = (ImageFile)obj;

        if (imageFile != null) {
          long imageId = imageFile.getImageID();
          List imageFiles = getImageFiles(imageId);
          xmlString.append(LASXMLManager.convertImageFiles(imageFiles, maxNumberOfThumbnails, urlForAudioDefaultImage,
              urlForVideoDefaultImage, urlForMiscDefaultImage, urlForDefaultImage));
        }
      }

      xmlString.append(LASXMLManager.convertAdditionalProperties(map));
      List relatedEntities = Entity.getFlatEntityList(fullEntities);

      xmlString = LASXMLManager.startTag(xmlString, "entityList", 1).append(XMLConstants.NEW_LINE);

      for (int i = 0; i < relatedEntities.size(); i++) {
        xmlString.append(LASXMLManager.convertEntity((Entity) relatedEntities.get(i)));
      }

      xmlString = LASXMLManager.endTagLine(xmlString, "entityList");
      xmlString = LASXMLManager.endTagLine(xmlString, "itemInfo");
    }
    catch (Exception e) {
      logger.debug("Exception \n:" + InsightUtilities.getStackTrace(e));
      e.printStackTrace();
    }

    xmlStr = xmlString.toString();
    logger.debug("createXMLString(List) : " + xmlStr);
    return xmlStr;
  }

  /**
   * Get the image files  corresponding to a image id
   */
  public Vector<ImageFile> getImageFiles(long imageId) {
    // A new client is created for each image id and closed once its image files have been read.
    MedeSmartClient msc = new MedeSmartClient(medeCollection);
    Vector imageFiles = msc.getImageFiles(imageId, medeCollection);
    msc.closeConnections();
    return imageFiles;
  }

  /**
   * Get all entity keys for the first accessible entity type.
   */
  public Vector<EntityKey> getAllEntityKeys() {
    logger.debug("getAllEntityKeys()");
    // Uses the same all-records query as getAllMediaRecords, but sends it straight to the server
    // client instead of the entity manager.
    EntitySearchQuery entitySearchQuery = createEntitySearchQueryForAllRecords();
    return getAllEntityKeys(entitySearchQuery);
  }

  /**
   * Get all media records for the first accessible entity type.
   */
  public Vector<EntitySearchResult> getAllMediaRecords() throws LASException {
    logger.debug("getAllMediaRecords()");
    EntitySearchQuery entitySearchQuery = createEntitySearchQueryForAllRecords();
    return entityManager.getAllMediaRecords(entitySearchQuery);
  }

  /**
   * Create an EntitySearchQuery matching all records of the entity type.
   *
   */
  protected EntitySearchQuery createEntitySearchQueryForAllRecords() {
    logger.debug("createEntitySearchQuery()");
    EntitySearchQuery entitySearchQuery = new EntitySearchQuery();

    // When no entity type is accessible this is 0, and the query is still built with that id.
    int entityTypeId = getEntityTypeId();
    entitySearchQuery.setEntityTypeID(entityTypeId);

    // TBD: use an artificial constant instead of 1 for number of fields
    //
    Vector captionFields = getFields(entityTypeId, 1);
    // Caption and sort fields are the same Vector instance, so the query sorts on exactly the
    // fields it shows as captions.
    Vector sortFields = captionFields;
    entitySearchQuery.setCaptionFields(captionFields);
    entitySearchQuery.setSortFields(sortFields);
    logger.debug("createEntitySearchQuery(): created a search query.");
    return entitySearchQuery;
  }

  /**
   * Retrieves the id of the first accessible entity type, or 0 if there is none.
   */
  protected int getEntityTypeId() {
    int entityTypeId = 0;
    List entityTypes = entityManager.getAccessibleEntityTypes();

    // Guards against a null list, an empty list and a null first element; in each of these cases
    // the id stays 0.
    if (entityTypes != null && entityTypes.size() > 0) {
      EntityType entityType = (EntityType) entityTypes.get(0);

      if (entityType != null) {
        entityTypeId = entityType.getEntityTypeID();
      }
    }

    logger.debug("entityTypeId: " + entityTypeId);
    return entityTypeId;
  }

  /**
   * Retrieves Field instances associated with an entity type id.
   */
  Vector getFields(int entityTypeId, int numberOfFields) {
    Vector fields = new Vector();
    List entityFields = entityManager.getOrderedEntityFieldsDeep(entityTypeId);

    // The limit counts fields examined, not fields kept. With numberOfFields 1 and an unsearchable
    // first field, the loop ends after one step and returns an empty Vector.
    for (int i = 0; entityFields != null && i < entityFields.size() && i < numberOfFields; i++) {
      Field field = ((EntityField) entityFields.get(i)).getField();

      // Unsearchable fields are left out, so the result may hold fewer than numberOfFields
      // entries.
      if (field.fieldType != Field.TYPE_UNSEARCHABLE) {
        fields.add(field);
      }
    }

    logger.debug("getFields: fields: " + fields);
    return fields;
  }

  /**
   * Get all entity keys meeting criteria specified in a EntitySearchQuery object.
   *
   * @param entitySearchQuery A com.talrabex.insight.server.inscribe.EntitySearchQuery instance.
   */
  protected Vector<EntityKey> getAllEntityKeys(EntitySearchQuery entitySearchQuery) {
    logger.debug("getAllEntityKeys(...)");
    MedeSmartClient msc = new MedeSmartClient(medeCollection);
    logger.debug("getAllEntityKeys(...): created msc.");
    Vector allResults = msc.getAllEntityKeys(entitySearchQuery, false);
    logger.debug("getAllEntityKeys(...): called msc.getAllEntityKeys(...)");
    // The connection is closed after the keys are read, so each call opens and releases its own
    // client.
    msc.closeConnections();
    logger.debug("getAllEntityKeys(...): obtained results: size: " + allResults.size());
    return allResults;
  }

  public String getUrlForAudioDefaultImage() {
    return urlForAudioDefaultImage;
  }

  public String getUrlForDefaultImage() {
    return urlForDefaultImage;
  }

  public String getUrlForMiscDefaultImage() {
    return urlForMiscDefaultImage;
  }

  public String getUrlForVideoDefaultImage() {
    return urlForVideoDefaultImage;
  }

  /**
   * A value set here takes effect on the next XML build, because the build methods read these
   * fields each time they run.
   */
  public void setUrlForAudioDefaultImage(String url) {
    urlForAudioDefaultImage = url;
  }

  public void setUrlForDefaultImage(String url) {
    urlForDefaultImage = url;
  }

  public void setUrlForMiscDefaultImage(String url) {
    urlForMiscDefaultImage = url;
  }

  public void setUrlForVideoDefaultImage(String url) {
    urlForVideoDefaultImage = url;
  }
}
