package com.selmevia.publisher.web;

import com.google.common.util.concurrent.RateLimiter;
import com.selmevia.insight.core.dao.jdbc.JdbcAnnotationDao;
import com.selmevia.insight.core.dao.jdbc.JdbcApplicationConfigurationDao;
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
import com.selmevia.publisher.web.task.IndexCommitThread;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/media")
public class CollectionServiceController {

   protected final Log logger = LogFactory.getLog(getClass());

   protected JdbcContentDistributionDao contentDistributionDao = null;

   protected JdbcMediaFieldStandardDao mediaFieldStandardDao = null;

   protected JdbcMediaStandardFieldDao mediaStandardFieldDao = null;

   protected JdbcMediaFieldRelationDao mediaFieldRelationDao = null;

   protected JdbcApplicationConfigurationDao applicationConfigurationDao = null;

   protected JdbcCollectionDao mediaCollectionDao = null;

   protected JdbcMediaGroupsDao mediaGroupsDao = null;

   protected JdbcAnnotationDao annotationDao = null;

   protected JdbcPresentationDao presentationDao = null;

   protected MediaDAO mediaDAO = null;

   protected RateLimiter commitRateLimiter = null;

   protected int commitWithinSeconds = 0;

   /**
    * Compile request to generate present collection template
    * @return collection template properties
    */
   @RequestMapping(value = "/template", method = RequestMethod.GET)
   @ResponseBody
   public MediaCollection getTemplate() {
      logger.debug("mediaCollectionSave(): GET");
      MediaCollection mc = new MediaCollection();
      // This returns a fixed placeholder collection. Nothing is read from storage.
      mc.setCollectionName("GET: This is a test from Publisher");
      return mc;
   }

   /**
    * Compile request to create present collection template
    * @param mediaCollection template properties to replace existing template
    * @return collection template properties
    */
   @RequestMapping(value = "/template", method = RequestMethod.PUT)
   @ResponseBody
   public MediaCollection renewTemplate(@RequestBody MediaCollection mediaCollection) {
      logger.debug("renewTemplate(..): PUT, Collection name = " + mediaCollection.getCollectionName());
      // The submitted name is overwritten and nothing is stored.
      mediaCollection.setCollectionName("PUT: This is a test from LUNA");
      return mediaCollection;
   }

   /**
    * Compile request to delete present collection template and its media
    * @param lunaCollectionId id of the collection to delete
    * @return collection template properties
    */
   @RequestMapping(value = "/template/{lunaCollectionId}", method = RequestMethod.DELETE)
   @ResponseBody
   public MediaCollection deleteTemplate(@PathVariable String lunaCollectionId) {
      logger.debug("deleteTemplate(..): Passed lunaCollectionId = " + lunaCollectionId);

      try {
         // These purges run in sequence inside one try block. A failure stops the remaining steps,
         // is only logged, and the caller still receives the placeholder collection below.
         contentDistributionDao.purgeCollection(lunaCollectionId);
         mediaGroupsDao.purgeCollectionMedia(lunaCollectionId);
         annotationDao.purgeCollectionAnnotation(lunaCollectionId);
         presentationDao.purgeCollectionSlideMedia(lunaCollectionId);
         // The media records are looked up by collection before being deleted as a list.
         List<PublisherMedia> pms = mediaDAO.findByCollectionId(lunaCollectionId);
         mediaDAO.delete(pms);
      } catch (Exception e) {
         logger.error("deleteTemplate(..): " + e.getMessage());
         e.printStackTrace();
      }

      MediaCollection mc = new MediaCollection();
      mc.setCollectionName("GET: This is a test from Publisher");
      return mc;
   }

   /**
    * Compile request to save present collection template
    * @param mc collection template properties
    * @return collection template properties
    */
   @RequestMapping(value = "/template", method = RequestMethod.POST, headers = "Accept=application/xml, application/json")
   public ResponseEntity<MediaCollection> saveTemplate(@RequestBody MediaCollection mc) {
      logger.info("saveTemplate(..): POST, Passed collection name = " + mc.getCollectionName());

      //set headers
      HttpHeaders responseHeaders = new HttpHeaders();
      ResponseEntity<MediaCollection> responseEntity = null;

      try {
         //update or save template properties
         contentDistributionDao.updateOrSaveMediaCollection(mc);

         //check and insert all fields in template properties
         ExtendedCollectionProperties ecp = mc.getExtendedCollectionProperties();
         HashMap<String, ArrayList<String>> oaiFieldMap = ecp.getOaiFieldMap();
         List<MediaFieldRelation> mfrs = constructMediaFieldRelations(oaiFieldMap, mc.getId());
         mediaFieldRelationDao.updateOrSaveMediaFieldRelations(mfrs);

         //update or save buy lik param attributes map
         Map<String, String> bbmap = ecp.getBuyButtonParamMap();
         // Buy link and buy button failures are logged inside their own try blocks, so the
         // template save still returns CREATED.
         if (bbmap != null && !bbmap.isEmpty()) {
            try {
               updateOrSaveBuyLinkParamMap(mc.getId(), bbmap);
            } catch (Exception e) {
               logger.error("Unable to update Buy Link parameters", e);
               e.printStackTrace();
            }
         }

         //update or save buy button properties
         if (ecp.getBuyButtonCustomText() != null || ecp.getBuyButtonBaseUrl() != null) {
            try {
               updateOrSaveBuyButtonProperties(mc.getId(),
                  ecp.getBuyButtonCustomText(), ecp.getBuyButtonBaseUrl());
            } catch (Exception e) {
               logger.error("Unable to update Buy Button properties", e);
               e.printStackTrace();
            }
         }

         responseHeaders.set("LunaStatus", "created");
         responseEntity = new ResponseEntity<>(mc, responseHeaders, HttpStatus.CREATED);
         logger.info("template saved: collection name = " + mc.getCollectionName());

      } catch (Exception e) {
         responseHeaders.set("LunaStatus", "failed");
         // Any failure before this point, including the field relations, yields METHOD_FAILURE
         // with the submitted collection echoed back.
         responseEntity = new ResponseEntity<>(mc, responseHeaders, HttpStatus.METHOD_FAILURE);
         logger.error("Could not complete saving collection!", e);
         e.printStackTrace();
      }

      return responseEntity;
   }

   /**
    * Compile request to create present collection record
    * @param pm media properties to save
    * @return media properties
    */
   @RequestMapping(value = "/record", method = RequestMethod.POST, headers = "Accept=application/xml, application/json")
   public ResponseEntity<PublisherMedia> saveRecord(@RequestBody PublisherMedia pm) {
      logger.debug("saveRecord(..): POST, Passed mediaId = " + pm.getMediaId());

      HttpHeaders responseHeaders = new HttpHeaders();
      ResponseEntity<PublisherMedia> responseEntity = null;

      try {
         mediaDAO.save(pm);
         logger.info("Publisher Media saved. id = " + pm.id());
         responseHeaders.set("LunaStatus", "created");
         responseEntity = new ResponseEntity<>(pm, responseHeaders, HttpStatus.CREATED);
      } catch (Exception e) {
         responseHeaders.set("LunaStatus", "failed");
         responseEntity = new ResponseEntity<>(pm, responseHeaders, HttpStatus.METHOD_FAILURE);
         e.printStackTrace();
      }

      return responseEntity;
   }

   /**
    * Compile request to commit changes on media records
    * @param cReq the commit request parameters including commit types, replace types, and record delete types
    * @return commit request parameters including commit types, replace types, and record delete types
    */
   @RequestMapping(value = "/record", method = RequestMethod.PUT)
   @ResponseBody
   public CommitRequest commitMedia(@RequestBody CommitRequest cReq) {
      logger.info("commitRequest(..)");

      HttpHeaders responseHeaders = new HttpHeaders();

      try {
         logger.debug("commitWithinSeconds: " + commitWithinSeconds);
         // With commitWithinSeconds at zero or below, no rate limiting applies and each request
         // commits directly below.
         if (commitWithinSeconds > 0) {
            if (commitRateLimiter == null) {
               // The rate is one permit per commitWithinSeconds seconds. For example, 10 gives 0.1
               // permits per second, so at most one commit every 10 seconds. The limiter is
               // created on first use, and its rate is fixed from the value at that moment.
               commitRateLimiter = RateLimiter.create(1.0 / (double) commitWithinSeconds);
            }

            logger.debug("tryAcquire within: " + commitWithinSeconds);
            //proceed if rate limiter lets through
            //throw out early current commit request if a commit request is pending
            if (!commitRateLimiter.tryAcquire(1, commitWithinSeconds, TimeUnit.SECONDS)) {

               logger.warn("An existing commit request is pending. Canceling current commit request.");
               responseHeaders.set("LunaStatus", "pending");

               //return early to the caller
               return cReq;

            } else {
               logger.debug("   Launching IndexCommitThread");
               // The background thread receives the same limiter instance. The transaction below
               // still runs in this request as well.
               Thread t = new Thread(new IndexCommitThread(mediaDAO, commitRateLimiter));
               t.setName("IndexCommitThread" + System.currentTimeMillis());
               t.start();
            }
         }

         // This runs both after a permit was granted and when limiting is off.
         mediaDAO.beginTransaction();
         mediaDAO.commitTransaction();

         responseHeaders.set("LunaStatus", "committed");
         logger.info("mediaCommit(..): committed");

      } catch (Exception e) {
         responseHeaders.set("LunaStatus", "failed");
         e.printStackTrace();
      }

      return cReq;
   }

   /**
    * Compile request to delete present collection record
    * @param lunaMediaId media properties to delete
    * @return media properties
    */
   @RequestMapping(value = "/record/{lunaMediaId}", method = RequestMethod.DELETE)
   @ResponseBody
   public PublisherMedia deleteRecord(@PathVariable String lunaMediaId) {
      logger.debug("deleteRecord(..): Passed lunaMediaId = " + lunaMediaId);

      HttpHeaders responseHeaders = new HttpHeaders();

      PublisherMedia pm = new PublisherMedia();
      // Only the id field is set, and the same object is returned whether or not the delete
      // succeeded.
      pm.addField("id", lunaMediaId);

      try {
         mediaDAO.delete(pm);
         logger.info("Publisher Media deleted. id = " + lunaMediaId);
         responseHeaders.set("LunaStatus", "deleted");
      } catch (Exception e) {
         responseHeaders.set("LunaStatus", "failed");
         e.printStackTrace();
      }

      return pm;
   }

   /**
    * Compile request to delete present collection records
    * @param lunaMediaIds a comma-separated string list of media id to delete
    * @return list of media properties
    */
   @RequestMapping(value = "/records/{lunaMediaIds}", method = RequestMethod.DELETE)
   @ResponseBody
   public List<PublisherMedia> deleteRecords(@PathVariable String lunaMediaIds) {
      logger.debug("deleteRecords(..): Passed lunaMediaIds = " + lunaMediaIds);

      HttpHeaders responseHeaders = new HttpHeaders();
      List<PublisherMedia> publisherMedias = new ArrayList<>();
      // StringUtils.split drops empty tokens, so "a,,b" gives [a, b].
      String[] sLunaMediaIds = StringUtils.split(lunaMediaIds, ',');

      // Each id becomes a PublisherMedia carrying only its "id" field, which is all the delete
      // call is given.
      for (String sLunaMediaId : sLunaMediaIds) {
         PublisherMedia pm = new PublisherMedia();
         pm.addField("id", sLunaMediaId);
         publisherMedias.add(pm);
      }

      try {
         mediaDAO.delete(publisherMedias);
         logger.info("Publisher Medias deleted. ids = " + lunaMediaIds);
         responseHeaders.set("LunaStatus", "deleted");
      } catch (Exception e) {
         responseHeaders.set("LunaStatus", "failed");
         e.printStackTrace();
      }

      return publisherMedias;
   }

   /**
    * Compile request to replace present collection records
    * @param pms list of media properties to be replaced
    * @return count of media properties that was replaced
    */
   @RequestMapping(value = "/records", method = RequestMethod.POST)
   @ResponseBody
   public Integer replaceRecords(@RequestBody PublisherMediaList pms) {
      logger.debug("replaceRecords(..)");

      HttpHeaders responseHeaders = new HttpHeaders();
      List<PublisherMedia> publisherMedias = new ArrayList<>();
      int count = 0;

      try {
         publisherMedias = pms.getPublisherMedias();
         // The count is taken before saving, so it is returned even if the save throws.
         count = publisherMedias.size();
         mediaDAO.save(publisherMedias);
         logger.info("Publisher Medias replaced. count = " + publisherMedias.size());
         responseHeaders.set("LunaStatus", "created");
      } catch (Exception e) {
         responseHeaders.set("LunaStatus", "failed");
         logger.error("Unable to save media", e);
         e.printStackTrace();
      }

      return count;
   }

   /**
    * Compile request to delete present collection records
    * @param lunaCollectionId collection id to indicate what group of media to delete
    * @return an empty string
    */
   @RequestMapping(value = "/collection/records/{lunaCollectionId}", method = RequestMethod.DELETE)
   @ResponseBody
   public ResponseEntity<String> deleteCollectionRecords(@PathVariable String lunaCollectionId) {
      logger.debug("deleteCollectionRecords(..): Passed lunaCollectionId = " + lunaCollectionId);

      HttpHeaders responseHeaders = new HttpHeaders();

      ResponseEntity<String> responseEntity = null;
      try {
         // This removes only the media records. Annotations, slides and groups are untouched here,
         // unlike deleteTemplate.
         mediaDAO.deleteByCollectionId(lunaCollectionId);
         responseHeaders.set("LunaStatus", "deleted");
         responseEntity = new ResponseEntity<>("", responseHeaders, HttpStatus.ACCEPTED);
      } catch (Exception e) {
         logger.error("deleteCollectionRecords(..): " + e.getMessage());
         responseHeaders.set("LunaStatus", "failed");
         responseEntity = new ResponseEntity<>("", responseHeaders, HttpStatus.METHOD_FAILURE);
         e.printStackTrace();
      }

      return responseEntity;
   }

   /**
    * Compile request to get the total number of collection records
    * @param lunaCollectionId collection id to indicate what group of media to count
    * @return total number of collection records
    */
   @RequestMapping(value = "/collection/records/{lunaCollectionId}", method = RequestMethod.GET)
   @ResponseBody
   public Long getCollectionRecordCount(@PathVariable String lunaCollectionId) {
      logger.debug("getCollectionRecordCount(..): Passed lunaCollectionId = " + lunaCollectionId);

      long count = 0;
      try {
         // Errors are logged and 0 is returned, so a failed lookup reads the same as an empty
         // collection.
         count = mediaDAO.getCountByCollectionId(lunaCollectionId);
      } catch (Exception e) {
         logger.error("getCollectionRecordCount(..): " + e.getMessage());
         e.printStackTrace();
      }

      return Long.valueOf(count);
   }

   public void setContentDistributionDao(JdbcContentDistributionDao contentDistributionDao) {
      this.contentDistributionDao = contentDistributionDao;
   }

   public MediaDAO getMediaDAO() {
      return mediaDAO;
   }

   public void setMediaDAO(MediaDAO mediaDAO) {
      this.mediaDAO = mediaDAO;
   }

   /**
    * @param mediaFieldStandardDao the mediaFieldStandardDao to set
    */
   public void setMediaFieldStandardDao(JdbcMediaFieldStandardDao mediaFieldStandardDao) {
      this.mediaFieldStandardDao = mediaFieldStandardDao;
   }

   /**
    * @param mediaStandardFieldDao the mediaStandardFieldDao to set
    */
   public void setMediaStandardFieldDao(JdbcMediaStandardFieldDao mediaStandardFieldDao) {
      this.mediaStandardFieldDao = mediaStandardFieldDao;
   }


   private List<MediaFieldRelation> constructMediaFieldRelations(HashMap<String, ArrayList<String>> oaiFieldMap, String lunaCollectionId) {
      // A null map yields null, and that null is passed on to updateOrSaveMediaFieldRelations.
      if (oaiFieldMap == null) {
         return null;
      }

      //get Dublin Core fields
      MediaFieldStandard dcStandard = mediaFieldStandardDao.getMediaFieldStandard("DUBLIN CORE");
      // This builds a map from lower-cased Dublin Core name to stored name, so that incoming names
      // match case-insensitively. For example, "TITLE" and "title" both resolve to the stored
      // "Title".
      List<MediaStandardField> dcFields = mediaStandardFieldDao.getAllMediaStandardFields(dcStandard.getStandardId());
      HashMap<String, String> dcFieldNameMap = new HashMap<>();

      for (int i = 0; i < dcFields.size(); i++) {
         dcFieldNameMap.put(dcFields.get(i).getStandardFieldName().toLowerCase(), dcFields.get(i).getStandardFieldName());
      }

      List<MediaFieldRelation> mfrs = new ArrayList<>();

      Iterator<Map.Entry<String, ArrayList<String>>> it = oaiFieldMap.entrySet().iterator();
      while (it.hasNext()) {
         Map.Entry<String, ArrayList<String>> pairs = it.next();
         String srcFieldName = pairs.getKey();
         ArrayList<String> dcFieldList = pairs.getValue();

         // Each source field produces one relation per target name listed, so one key can map to
         // several Dublin Core fields.
         for (String dcFieldName : dcFieldList) {
            MediaFieldRelation mfr = new MediaFieldRelation();
            // A name with no Dublin Core match gets an empty destination name instead of null. The
            // relation is still added.
            mfr.setDestFieldName(dcFieldNameMap.get(dcFieldName.toLowerCase()) == null ? "" : dcFieldNameMap
                  .get(dcFieldName.toLowerCase()));
            mfr.setDestStandardId(dcStandard.getStandardId());
            mfr.setSourceFieldName(srcFieldName);
            // The collection id is stored as the source standard id of each relation.
            mfr.setSourceStandardId(lunaCollectionId);

            mfrs.add(mfr);
         }
      }

      return mfrs;

   }

   @SuppressWarnings("unused")
   private synchronized void updateApplicationConfiguration(String attribute, String value) {
      try {
         // The attribute is replaced by deleting it and then inserting it. If the insert fails
         // after the delete, the attribute is left absent.
         applicationConfigurationDao.deleteAttribute(attribute);
         applicationConfigurationDao.insertAttribute(attribute, value);
      } catch (SQLException e) {
         logger.error("Unable to insert attribute: " + attribute + ", value: " + value
               + " into ApplicationConfiguration");
         e.printStackTrace();
      }
   }

   /**
    * Replaces the stored buy button properties of a collection.
    * @param lunaCollectionId collection whose buy button properties are replaced
    * @param bBCustomText buy button custom text
    * @param baseUrl buy button base url
    * @throws Exception if the application configuration cannot be loaded
    */
   private void updateOrSaveBuyButtonProperties(String lunaCollectionId, String bBCustomText, String baseUrl)
         throws Exception {
      // The configuration is reloaded from the database before reading, so the rows rebuilt below
      // start from the stored state.
      applicationConfigurationDao.repopulateAppConfig();

      //load existing buy button collection ids, custom text and base url's from db
      ApplicationConfiguration appconfig = applicationConfigurationDao.getApplicationConfiguration();

      List<String> buyButtonCollectionIds = appconfig.getBuyButtonCollectionId();
      List<String> buyButtonCustomText = appconfig.getBuyButtonCustomText();
      List<String> buyButtonBaseUrls = appconfig.getBuyButtonBaseUrl();

      //get the collection ids, custom text and base url's into array to process
      int maxSize = Math.max(buyButtonCollectionIds.size(),
            Math.max(buyButtonCustomText.size(), buyButtonBaseUrls.size()));
      // Passing an array of length maxSize makes the shorter lists come out padded with nulls to
      // the same length. For example, 3 ids, 2 texts and 3 urls give a text array of [t0, t1,
      // null], so every index names one row across all three arrays.
      String[] abuyButtonCollectionIds = buyButtonCollectionIds.toArray(new String[maxSize]);
      String[] abuyButtonCustomText = buyButtonCustomText.toArray(new String[maxSize]);
      String[] abuyButtonBaseUrls = buyButtonBaseUrls.toArray(new String[maxSize]);

      //get the array position of collectionid that needs to be deleted from the array of collection ids, custom text and base url's
      List<Integer> removalIndexList = new ArrayList<>();
      if (buyButtonCollectionIds == null)
         buyButtonCollectionIds = new ArrayList<>();
      if (buyButtonCustomText == null)
         buyButtonCustomText = new ArrayList<>();
      if (buyButtonBaseUrls == null)
         buyButtonBaseUrls = new ArrayList<>();

      // The rows of this collection are found by the index of its id. These rows are blanked in
      // all three arrays and later removed as whole rows, so the collection's old values are
      // replaced rather than duplicated.
      for (int i = 0; i < buyButtonCollectionIds.size(); i++) {
         if (buyButtonCollectionIds.get(i) != null && buyButtonCollectionIds.get(i).equals(lunaCollectionId)) {
            removalIndexList.add(i);
         }
      }

      //strip out collecitonid to update in all 3 buy button collection id, custom text and baseurls
      for (int j = 0; j < abuyButtonCollectionIds.length; j++) {
         if (removalIndexList.contains(j)) {
            abuyButtonCollectionIds[j] = null;
            abuyButtonCustomText[j] = null;
            abuyButtonBaseUrls[j] = null;
         }
      }

      // The arrays are copied into LinkedLists so that removeNullsInSameIndex can remove elements
      // through an iterator. The fixed-size list from Arrays.asList does not allow removal.
      buyButtonCollectionIds = new LinkedList<>(Arrays.asList(abuyButtonCollectionIds));
      buyButtonCustomText = new LinkedList<>(Arrays.asList(abuyButtonCustomText));
      buyButtonBaseUrls = new LinkedList<>(Arrays.asList(abuyButtonBaseUrls));

      removeNullsInSameIndex(buyButtonCollectionIds, buyButtonCustomText, buyButtonBaseUrls);

      try {
         // Every stored buy button row is purged and the kept rows are reinserted. If the purge
         // fails, it is only logged and the insert still runs.
         applicationConfigurationDao.purgeBuyButtonProperties();
      } catch (SQLException e) {
         logger.error("Unable to purge Buy Button properties", e);
      }

      if (buyButtonCollectionIds.size() > 0) {
         try {
            applicationConfigurationDao.batchInsertBuyButtonProperties(buyButtonCollectionIds, buyButtonCustomText,
                  buyButtonBaseUrls);
         } catch (SQLException e) {
            logger.error("Unable to batch insert Buy Button properties", e);
         }
      }

      //insert collection id and custom text combination parameter pair
      int startIndex = Math.max(buyButtonCollectionIds.size(), buyButtonCustomText.size());
      insertBuyButtonProperties(lunaCollectionId, bBCustomText, baseUrl, startIndex);
   }

   private void updateOrSaveBuyLinkParamMap(String lunaCollectionId, Map<String, String> buyLinkParamMap)
         throws Exception {
      // This reloads from the database for the same reason as updateOrSaveBuyButtonProperties.
      applicationConfigurationDao.repopulateAppConfig();

      //load buy link collection id, buy link parameter name and buy link parameter src field from db
      ApplicationConfiguration appconfig = applicationConfigurationDao.getApplicationConfiguration();

      List<String> buyLinkCollectionIds = appconfig.getBuyLinkCollectionId();
      List<String> buyLinkParamNames = appconfig.getBuyLinkParamName();
      List<String> buyLinkParamSrcFields = appconfig.getBuyLinkParamSrcField();

      //get the buy link collection ids, parameter names and parameter src fields into arrays to process
      int maxSize = Math.max(buyLinkCollectionIds.size(), Math.max(buyLinkParamNames.size(), buyLinkParamSrcFields.size()));
      // The arrays are padded with nulls to the longest list, the same way as for the buy button
      // properties, but the rows are only rebuilt when the size check below passes.
      String[] aBuyLinkCollectionIds = buyLinkCollectionIds.toArray(new String[maxSize]);
      String[] aBuyLinkParamNames = buyLinkParamNames.toArray(new String[maxSize]);
      String[] aBuyLinkParamSrcFields = buyLinkParamSrcFields.toArray(new String[maxSize]);

      //get the array position of collectionid that needs to be deleted from the array of buy link collection id, buy link parameter name and buy link parameter src field
      List<Integer> removalIndexList = new ArrayList<>();
      if (buyLinkCollectionIds == null)
         buyLinkCollectionIds = new ArrayList<>();
      if (buyLinkParamNames == null)
         buyLinkParamNames = new ArrayList<>();
      if (buyLinkParamSrcFields == null)
         buyLinkParamSrcFields = new ArrayList<>();

      //proceed when buyLinkCollectionIds, buyLinkParamNames, buyLinkParamSrcFields are the same size
      //otherwise, abort!
      if (buyLinkCollectionIds.size() == buyLinkParamNames.size()
            && buyLinkCollectionIds.size() == buyLinkParamSrcFields.size()) {
         for (int i = 0; i < buyLinkCollectionIds.size(); i++) {
            if (buyLinkCollectionIds.get(i) != null && buyLinkCollectionIds.get(i).equals(lunaCollectionId)) {
               removalIndexList.add(i);
            }
         }

         //strip out collectionid to update in all 3 buy link collection id, parameter name and parameter src field
         for (int j = 0; j < aBuyLinkCollectionIds.length; j++) {
            if (removalIndexList.contains(j)) {
               aBuyLinkCollectionIds[j] = null;
               aBuyLinkParamNames[j] = null;
               aBuyLinkParamSrcFields[j] = null;
            }
         }

         buyLinkCollectionIds = new LinkedList<>(Arrays.asList(aBuyLinkCollectionIds));
         buyLinkParamNames = new LinkedList<>(Arrays.asList(aBuyLinkParamNames));
         buyLinkParamSrcFields = new LinkedList<>(Arrays.asList(aBuyLinkParamSrcFields));

         logger.info("buyLinkCollectionIds: " + buyLinkCollectionIds + " size: " + buyLinkCollectionIds.size());
         logger.info("buyLinkParamNames: " + buyLinkParamNames + " size: " + buyLinkParamNames.size());
         logger.info("buyLinkParamSrcFields: " + buyLinkParamSrcFields + " size: " + buyLinkParamSrcFields.size());

         removeNullsInSameIndex(buyLinkCollectionIds, buyLinkParamNames, buyLinkParamSrcFields);

         try {
            // The purge and the batch insert fail independently. A failed purge is logged and the
            // reinsert still runs.
            applicationConfigurationDao.purgeBuyLinkParamAttributes();
         } catch (SQLException e) {
            logger.error("Unable to purge Buy Link attributes", e);
         }

         if (buyLinkCollectionIds.size() > 0) {
            try {
               applicationConfigurationDao.batchInsertBuyLinkParamAttributes(buyLinkCollectionIds, buyLinkParamNames, buyLinkParamSrcFields);
            } catch (SQLException e) {
               logger.error("Unable to batch insert Buy Link attributes", e);
            }
         }

         //insert collection id,  buy link parameter name and buy link parameter src field combination parameter pair
         int startIndex = Math.max(buyLinkCollectionIds.size(), Math.max(buyLinkParamNames.size(), buyLinkParamSrcFields.size()));
         insertBuyLinkParamMaps(lunaCollectionId, buyLinkParamMap, startIndex);

      } else {
         logger.error("There is a mismatch between buyLinkCollectionIds, buyLinkParamNames, buyLinkParamSrcFields!");
         logger.error("    buyLinkCollectionIds: " + buyLinkCollectionIds + " size: " + buyLinkCollectionIds.size());
         logger.error("    buyLinkParamNames: " + buyLinkParamNames + " size: " + buyLinkParamNames.size());
         logger.error("    buyLinkParamSrcFields: " + buyLinkParamSrcFields + " size: " + buyLinkParamSrcFields.size());
      }
   }

   // remove null entries in the list
   private void removeNulls(List<String> list) {
      // This removes every null entry from a single list, without regard to the other parallel
      // lists.
      for (Iterator<String> iterator = list.iterator(); iterator.hasNext(); ) {
         String value = iterator.next();
         if (value == null) {
            iterator.remove();
         }
      }
   }


   // remove entries that are null at the same index in all three lists
   private void removeNullsInSameIndex(List<String> CollectionIds, List<String> Index, List<String> Ids) {
      // MARKER is matched by reference (==) in the removal loops below, so only the slots this
      // method itself overwrote are removed. A stored value with the same text but a different
      // String instance stays in the list.
      final String MARKER = "$%^_";
      // The three lists are treated as parallel rows. If their sizes differ, nothing is removed
      // and the lists are returned unchanged.
      if (CollectionIds.size() != Index.size() || Index.size() != Ids.size()) {
         return;
      }

      // A row is dropped only when all three entries are null. A row with a null id but a non-null
      // text or url is kept.
      for (int i = 0; i < CollectionIds.size(); i++) {
         if (CollectionIds.get(i) == null && Index.get(i) == null && Ids.get(i) == null) {
            CollectionIds.set(i, MARKER);
            Index.set(i, MARKER);
            Ids.set(i, MARKER);
         }
      }

      // Each list is filtered separately, so the marking pass above must run first. Filtering one
      // list before marking would shift its indexes out of line with the other two.
      for (Iterator<String> iterator = CollectionIds.iterator(); iterator.hasNext(); ) {
         String Id = iterator.next();
         if (Id == MARKER) {
            iterator.remove();
         }
      }

      for (Iterator<String> iterator = Index.iterator(); iterator.hasNext(); ) {
         String Id = iterator.next();
         if (Id == MARKER) {
            iterator.remove();
         }
      }

      for (Iterator<String> iterator = Ids.iterator(); iterator.hasNext(); ) {
         String Id = iterator.next();
         if (Id == MARKER) {
            iterator.remove();
         }
      }
   }

   /**
    * Inserts the buy button attributes of a collection at the given index.
    * @param lunaCollectionId collection id to insert
    * @param buyButtonCustomText buy button custom text, skipped if empty
    * @param buyButtonBaseUrl buy button base url, skipped if empty
    * @param startIndex index appended to the attribute names
    */
   private synchronized void insertBuyButtonProperties(String lunaCollectionId, String buyButtonCustomText,
                                                       String buyButtonBaseUrl, int startIndex) {
      // Without a collection id no row is written, so the new properties are not stored.
      if (lunaCollectionId == null) {
         return;
      }

      try {

         // The collection id attribute is always written for a non-null id. Text and url are
         // written only when non-empty, so a row may hold the id alone.
         applicationConfigurationDao.insertAttribute(
               JdbcApplicationConfigurationDao.ConfigurationAttributes.BUY_BUTTON_COLLECTION_ID
               .getAttributeName() + startIndex, lunaCollectionId);
         if (StringUtils.isNotEmpty(buyButtonCustomText)) {
            applicationConfigurationDao.insertAttribute(
                  JdbcApplicationConfigurationDao.ConfigurationAttributes.BUY_BUTTON_CUSTOM_TEXT
                  .getAttributeName() + startIndex, buyButtonCustomText);
         }
         if (StringUtils.isNotEmpty(buyButtonBaseUrl)) {
            applicationConfigurationDao.insertAttribute(
                  JdbcApplicationConfigurationDao.ConfigurationAttributes.BUY_BUTTON_BASE_URL
                  .getAttributeName() + startIndex, buyButtonBaseUrl);
         }
      } catch (SQLException e) {
         logger.error("Unable to insert "
               + JdbcApplicationConfigurationDao.ConfigurationAttributes.BUY_BUTTON_COLLECTION_ID
               .getAttributeName()
               + startIndex + ":" + lunaCollectionId + ", "
               + JdbcApplicationConfigurationDao.ConfigurationAttributes.BUY_BUTTON_CUSTOM_TEXT
               .getAttributeName() + ":" + buyButtonCustomText + " into ApplicationConfiguration", e);

      }
   }

   private synchronized void insertBuyLinkParamMaps(String lunaCollectionId, Map<String, String> buyLinkParamMap, int startIndex) {
      // A null map writes nothing. An empty map also writes nothing, because the loop does not
      // run.
      if (buyLinkParamMap == null) {
         return;
      }

      Iterator<Map.Entry<String, String>> it = buyLinkParamMap.entrySet().iterator();
      while (it.hasNext()) {
         Map.Entry<String, String> pairs = it.next();
         String attribute = pairs.getKey();
         String value = pairs.getValue();
         try {
            applicationConfigurationDao.insertAttribute(
                  JdbcApplicationConfigurationDao.ConfigurationAttributes.BUY_LINK_PARAM_NAME
                  .getAttributeName() + startIndex, attribute);
            applicationConfigurationDao.insertAttribute(
                  JdbcApplicationConfigurationDao.ConfigurationAttributes.BUY_LINK_PARAM_SRC_FIELD
                  .getAttributeName() + startIndex, value);
            applicationConfigurationDao.insertAttribute(
                  JdbcApplicationConfigurationDao.ConfigurationAttributes.BUY_LINK_COLLECTION_ID
                  .getAttributeName() + startIndex, lunaCollectionId);
            // Each map entry takes its own suffix. For example, startIndex 3 with two entries
            // writes suffixes 3 and 4. When an insert throws, the index is not advanced, so the
            // next entry reuses that suffix.
            startIndex++;
         } catch (SQLException e) {
            logger.error("Unable to insert "
                  + JdbcApplicationConfigurationDao.ConfigurationAttributes.BUY_LINK_PARAM_NAME
                  .getAttributeName()
                  + startIndex + ":" + attribute + ", "
                  + JdbcApplicationConfigurationDao.ConfigurationAttributes.BUY_LINK_PARAM_SRC_FIELD
                  .getAttributeName() + ":" + value + " into ApplicationConfiguration", e);
         }
      }
   }

   /**
    * @param mediaFieldRelationDao the mediaFieldRelationDao to set
    */
   public void setMediaFieldRelationDao(JdbcMediaFieldRelationDao mediaFieldRelationDao) {
      this.mediaFieldRelationDao = mediaFieldRelationDao;
   }

   /**
    * @param applicationConfigurationDao the applicationConfigurationDao to set
    */
   public void setApplicationConfigurationDao(JdbcApplicationConfigurationDao applicationConfigurationDao) {
      this.applicationConfigurationDao = applicationConfigurationDao;
   }

   /**
    * @param mediaCollectionDao the mediaCollectionDao to set
    */
   public void setMediaCollectionDao(JdbcCollectionDao mediaCollectionDao) {
      this.mediaCollectionDao = mediaCollectionDao;
   }

   /**
    * @param mediaGroupsDao the mediaGroupsDao to set
    */
   public void setMediaGroupsDao(JdbcMediaGroupsDao mediaGroupsDao) {
      this.mediaGroupsDao = mediaGroupsDao;
   }

   /**
    * @param annotationDao the annotationDao to set
    */
   public void setAnnotationDao(JdbcAnnotationDao annotationDao) {
      this.annotationDao = annotationDao;
   }

   /**
    * @param presentationDao the presentationDao to set
    */
   public void setPresentationDao(JdbcPresentationDao presentationDao) {
      this.presentationDao = presentationDao;
   }

   /**
    * @param commitWithinSeconds the commitWithinSeconds to set
    */
   public void setCommitWithinSeconds(int commitWithinSeconds) {
      // Zero or a negative value disables commit rate limiting in commitMedia.
      this.commitWithinSeconds = commitWithinSeconds;
   }

}
