package com.selmevia.orion.editor.domain.service;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.ImageResFile;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.Media;
import com.selmevia.inscribe.domain.MediaBatch;
import com.selmevia.inscribe.domain.MediaBatchElement;
import com.selmevia.inscribe.domain.MediaBatchElementConstants;
import com.selmevia.inscribe.service.CollectionService;
import com.selmevia.inscribe.service.FileImportStatusService;
import com.selmevia.inscribe.service.MediaBatchService;
import com.selmevia.inscribe.util.CollectionUtil;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.InscribeMediaSearchResult;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.exporter.RecordDataExportManager;
import com.selmevia.orion.editor.media.ExternalStorageDAO;
import com.selmevia.orion.editor.media.MediaServiceFacade;
import com.selmevia.orion.editor.media.storage.ExternalStorageUtil;
import com.selmevia.orion.editor.publisher.LibraryPublishManager;
import com.selmevia.orion.editor.restriction.RestrictionActionManager;
import com.selmevia.orion.editor.support.MediaManagerDAO;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import com.selmevia.publisher.distribution.exporter.MediaCollectionExporter;

import java.io.File;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Editor-side service for the cloud storage of media files, bucket creation, record and media
 * restrictions, and grouping search hits by record. The super admin list is instance state shared
 * by every caller of this object.
 */
public class Editor {
  private static final Logger logger = Logger.getLogger(Editor.class);
  protected LibraryPublishManager publishManager;
  protected SearchDAO searcher;
  protected MediaManagerDAO mediaManager;
  protected List<String> datePatterns;
  protected FileImportStatusService fileImportStatusService;
  protected RecordDataExportManager recordDataExportManager;
  protected RestrictionActionManager restrictionActionManager;
  protected MediaCollectionExporter mediaCollectionExporter = null;
  protected List<String> superAdminList = new ArrayList<>();
  protected boolean populateTimestamp = false;

  /**
   * Copies a supplementary or source element from one collection and batch to another in cloud
   * storage. It records the result on the destination element, persists it, and updates the
   * destination MediaVo in memory. Exceptions from path building or the copy propagate before
   * anything is persisted.
   */
  public void copySupplFileInCloud(LunaCollectionId srcLcId, LunaCollectionId destLcId,
                                   long srcBatchId, long destBatchId,
                                   MediaBatchElement srcSupplEl, MediaBatchElement destSupplEl,
                                   MediaVo srvMediaVo, MediaVo destMediaVo, User user)
    throws Exception {
    Map<Integer, Object> cloudResponse = null;
    ExternalStorageDAO gss = getMediaManager()
      .getGoogleStorageService();
    Map<String, String> metadata = new HashMap<String, String>();
    metadata.put("owner", user.getUsername());
    metadata.put("libraryMediaId", destMediaVo.getId());

    destSupplEl.setGoogleCloudStatus(1);
    String[] destParentDirs =
      new String[] {destSupplEl.getElementType(), String.valueOf(destBatchId)};
    // SUPPL elements get an extra directory named after the media file's base name, so two media
    // in one batch can hold supplementary files with the same name. For example, batch 17 and
    // media "page01.tif" give SUPPL/17/page01. Other types use only type/batchId.
    if (destSupplEl.getElementType()
      .equals("SUPPL")) {
      destParentDirs = new String[] {destSupplEl.getElementType(), String.valueOf(destBatchId),
                                     FilenameUtils.getBaseName(destMediaVo.getFileName())};
    }

    String destFilePath = ExternalStorageUtil.getStoragePath(destLcId, destParentDirs,
                                                             destSupplEl.getSrcFileName(), gss);

    //figure out source bucket info
    String[] srcParentDirs =
      new String[] {srcSupplEl.getElementType(), String.valueOf(srcBatchId)};
    // The source path must follow the same rule, or the copy reads from a path the file was never
    // written to.
    if (srcSupplEl.getElementType()
      .equals("SUPPL")) {
      srcParentDirs = new String[] {srcSupplEl.getElementType(), String.valueOf(srcBatchId),
                                    FilenameUtils.getBaseName(srvMediaVo.getFileName())};
    }
    String srcFilePath = ExternalStorageUtil.getStoragePath(srcLcId, srcParentDirs,
                                                            srcSupplEl.getSrcFileName(), gss);
    // The source element's crc32c is passed so storage can check the copied bytes.
    cloudResponse = gss
      .copyFile(srcLcId, srcFilePath, destLcId, destFilePath, metadata,
                srcSupplEl.getCrc32c());

    // A null response counts as a failed copy. The element is still persisted below with that
    // status.
    if (cloudResponse != null) {
      destSupplEl
        .setGoogleCloudStatus(2);
      destSupplEl.setGoogleCloudLastCheckTime(
        String.valueOf(cloudResponse.get(ExternalStorageDAO.CLOUD_FILE_CREATION_TIME)));
      destSupplEl.setGoogleCloudUploadTime(
        String.valueOf(cloudResponse.get(ExternalStorageDAO.CLOUD_FILE_CREATION_TIME)));
      // The checksum reported by storage replaces whatever the destination element carried.
      destSupplEl
        .setCrc32c(String.valueOf(cloudResponse.get(ExternalStorageDAO.CLOUD_FILE_CRC32C)));
    } else {
      destSupplEl.setGoogleCloudStatus(4);
    }


    MediaBatchService batchService = new MediaBatchService();
    MediaBatch destBatch = batchService
      .getMediaBatchById(destBatchId, CollectionService.getCollectionById(destLcId));

    if (destSupplEl.getElementType()
      .equals(MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString())) {
      //to make sure we include crc32c value collected above.
      //the element is actually in the db and passed in didn't have crc32c info
      MediaBatchService mbs = new MediaBatchService();
      MediaBatchElement mbe = mbs.getMediaBatchElementByFilename(destBatchId,
                                                                 destSupplEl.getSrcFileName(),
                                                                 CollectionService.getCollectionById(destLcId));
      mbe.setGoogleCloudStatus(destSupplEl.getGoogleCloudStatus());
      mbe.setGoogleCloudLastCheckTime(destSupplEl.getGoogleCloudLastCheckTime());
      mbe.setGoogleCloudUploadTime(destSupplEl.getGoogleCloudUploadTime());
      mbe.setCrc32c(destSupplEl.getCrc32c());
      MediaBatchService.updateBatchElement(destBatchId, mbe);
    } else {
      //the element was set up but not in the db yet
      destBatch.addBatchElement(destSupplEl);
      MediaBatchService.updateMediaBatch(destBatch);
    }

    // -1 marks the size as unknown, either when the copy returned nothing or the response has no
    // size.
    long fileSize = -1;
    if (cloudResponse != null && cloudResponse.containsKey(ExternalStorageDAO.CLOUD_FILE_SIZE)) {
      // Storage reports the size as a BigInteger; it is narrowed to long here.
      fileSize = ((BigInteger) cloudResponse.get(ExternalStorageDAO.CLOUD_FILE_SIZE)).longValue();
    }

    //media vo may be in memory so update it in memory as well
    destMediaVo.addSupplMedia(destSupplEl.getSrcFileName(), fileSize,
                              destSupplEl, ExternalStorageDAO.CLOUD_SOURCE.GOOGLE, user,
                              cloudResponse, metadata);
  }

  /* Uploads the local source file of the media to cloud storage and records the result in the
   * batch, the master XML and the search index. */
  public void addSourceMediaToCloud(com.selmevia.inscribe.domain.Collection collection,
                                    MediaVo srcMedia, User user, boolean commit) throws Exception {

    // Both the batch id and the media id must be numeric strings, or parseLong throws before any
    // work is done.
    long batchId = Long.parseLong(srcMedia.getBatchId());
    String mediaIdStr = srcMedia.getId();
    MediaServiceFacade mediaServiceFacade = MediaServiceFacade.getInstance();

    Media media = mediaServiceFacade
      .getMediaById(collection.getId(), Long.parseLong(mediaIdStr));

    if (media == null) {
      throw new Exception("Media not found");
    }

    File srcMediaFile = null;
    ImageResFile sourceResFile = null;
    // Only the first SOURCE image file is used; the loop stops at the first match.
    for (ImageResFile imageResFile : media.getImageFiles()) {
      if (imageResFile.getFormat().equals("SOURCE")) {
        sourceResFile = imageResFile;
        String filePath = getMediaManager().generateLocalFilePath(media, imageResFile);
        srcMediaFile = new File(filePath);
        break;
      }
    }

    // The checksum is computed once from the local file. That same value goes into the batch
    // element and into insertIntoBucket, so the stored file can be verified against it.
    String checksumValue = ExternalStorageUtil.generate64EncodedCrc32C(srcMediaFile);
    Map<File, String> fileChecksumMap = new HashMap<>();
    fileChecksumMap.put(srcMediaFile, checksumValue);
    MediaBatch batch = getMediaManager()
      .addBatchElements(collection, batchId, Long.parseLong(mediaIdStr),
                         fileChecksumMap,
                        MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString());

    ExternalStorageDAO gss = getMediaManager()
      .getGoogleStorageService();
    Map<String, String> metadata = new HashMap<String, String>();
    metadata.put("owner", user.getUsername());
    metadata.put("libraryMediaId", mediaIdStr);

    Map<Integer, Object> cloudResponse = null;

    // send to cloud provider and deal with responses
    for (Map.Entry<File, String> fileChecksum : fileChecksumMap.entrySet()) {
      MediaBatchElement mbe =
        batch.getBatchElementByName(fileChecksum.getKey().getName(),
                                     MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE
                                       .toString());

      // The element may be stored under the URL-decoded file name, so a second lookup tries that
      // form. For example, "a%20b.tif" is looked up again as "a b.tif".
      if (mbe == null) {
        mbe = batch.getBatchElementByName(
          URLDecoder.decode(fileChecksum.getKey().getName(), "UTF-8"),
          MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString());
      }

      if (mbe == null) {
        throw new Exception(
          "could not find the batch element " + fileChecksum.getKey().getName());
      }

      mbe.setGoogleCloudStatus(1);
      // Source paths have no media-name subdirectory, unlike SUPPL paths in copySupplFileInCloud.
      String destinationPath = ExternalStorageUtil.getStoragePath(collection.getId(),
                                                                  new String[] {mbe.getElementType(),
                                                                                String.valueOf(
                                                                                  batchId)},
                                                                  mbe.getSrcFileName(), gss);

      cloudResponse =
        gss.insertIntoBucket(collection.getId(), fileChecksum.getKey(), destinationPath,
                             metadata, fileChecksum.getValue());

      if (cloudResponse != null) {
        mbe.setGoogleCloudStatus(2);
        mbe.setGoogleCloudLastCheckTime(
          String.valueOf(cloudResponse.get(ExternalStorageDAO.CLOUD_FILE_CREATION_TIME)));
        mbe.setGoogleCloudUploadTime(
          String.valueOf(cloudResponse.get(ExternalStorageDAO.CLOUD_FILE_CREATION_TIME)));
      } else {
        mbe.setGoogleCloudStatus(4);
      }

      new MediaBatchService();
      // The batch element status is persisted before the master XML is changed.
      MediaBatchService.updateBatchElement(batchId, mbe);

      // Master XML should add cloud info for the source media file
      srcMedia.addSupplMedia(fileChecksum.getKey(), mbe, ExternalStorageDAO.CLOUD_SOURCE.GOOGLE,
                             user, cloudResponse, metadata);

      // remove the local copy when local storage of source files is not enabled
      if (cloudResponse != null && !collection.getCloudStorageProperty()
        .isLocalEnabled(MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString())) {
        // just delete the source file from local mode
        srcMediaFile.delete();

        // The local copy is removed only after a successful upload and only when local storage is
        // off for SOURCE. The file is deleted first, then the resolution entry, then the path in
        // the XML.
        MediaServiceFacade.getInstance()
          .deleteMediaResolution(media.getMediaId(), sourceResFile, collection.getId());

        // delete the file path from master XML
        srcMedia.removeSourceMedia();
      }

      // The status is saved after the possible removal, so the stored document no longer lists a
      // local source path.
      getRepository().saveStatus(collection.getId(), Template.entityType.Media, mediaIdStr,
                                 srcMedia.getDocument());
      getRepository().logEvent(collection.getId(), Template.entityType.Media, mediaIdStr,
                               "Google cloud info for source added", user);
      saveMedia(collection.getId(), srcMedia, user, "Google cloud info for source added", true);

      // Index failures are only logged. The media is already saved, so the index can lag behind
      // it.
      try {
        SearchResponseDAO sr = null;
        if (collection.getId().isValidCollection()) {
          List<String> fields = new ArrayList<String>();
          fields.add(SearchDAO.INTERNAL._RECORDID.toString());
          fields.add(SearchDAO.INTERNAL._STATUS.toString());
          fields.add(SearchDAO.INTERNAL._COMMIT.toString());
          // Only record id, status and commit are fetched for the records that use this media id.
          sr = findRecords(collection.getId(), Template.entityType.InscribeMedia, null,
                           SearchDAO.INTERNAL._MEDIAID.toString() + ":" + mediaIdStr, null, fields,
                           null, null, 0, -1, user);
        }

        // Every record linked to the media is re-indexed with the new media data. With no linked
        // record, the media is indexed on its own.
        if (sr != null && sr.size() > 0) {
          int n = sr.size();
          for (int i = 0; i < n; i++) {
            Map<String, java.util.Collection<Object>> eachResult = sr.getResults(i);
            String recordId = (String) ((List) eachResult.get(SearchDAO.INTERNAL._RECORDID.toString())).get(0);
            String recordCommit = (String) ((List) eachResult.get(SearchDAO.INTERNAL._COMMIT.toString())).get(0);
            String recordStatus = (String) ((List) eachResult.get(SearchDAO.INTERNAL._STATUS.toString())).get(0);

            Record record = getRecord(collection.getId(), recordId, user);
            // The commit flag and status from the index are put onto the loaded record so that
            // re-indexing keeps them.
            record.setCommit(Boolean.parseBoolean(recordCommit));
            record.setStatus(recordStatus);
            if (record != null) {
              searcher
                .updateInscribeMedia(collection.getId(),
                                     getSchema(collection.getId()).getTemplate(), record,
                                     srcMedia, user, false);
            }
          }
        } else {
          searcher.saveMedia(collection.getId(), mediaIdStr, srcMedia, user, false);
        }

        // The commit is left to the caller when false, so batch callers can commit once at the
        // end.
        if (commit) {
          commitIndex();
        }
      } catch (Exception e) {
        logger.error("Error while updating media in solr for id=Media-" + mediaIdStr, e);
      }
    }
  }

  /**
   * Returns false on a null bucket name or on any exception, which is logged. It returns true only
   * after a bucket name came back.
   */
  public boolean createCloudCollectionBucket(LunaCollectionId lcId) {

    try {
      //get collection object
      Collection collection = getCollectionById(lcId);
      //build bucket labels
      Map<String, String> bucketLabels = new HashMap<String, String>();
      // The name is lowercased, and every character that is not a lowercase letter, another
      // letter, a digit, underscore or hyphen becomes "_". The result is cut to 63 characters, the
      // label value limit in Google Cloud. For example, "Rare Maps & Atlases" gives
      // "rare_maps___atlases".
      String sanitizedName =
        collection.getCollectionName().toLowerCase().replaceAll("[^\\p{Ll}\\p{Lo}\\p{N}_-]", "_");
      sanitizedName = sanitizedName.substring(0, Math.min(sanitizedName.length(), 63));
      bucketLabels.put("collectionname", sanitizedName);
      bucketLabels.put("collectiontype", collection.getCollectionType().toLowerCase());
      String bucketName =
        mediaManager.getGoogleStorageService().createCollectionBucket(lcId,
                                                                      collection.getCloudStorageProperty()
                                                                        .getCloudType(),
                                                                      bucketLabels);
      if (bucketName == null) {
        //if there was any problem we will get null from the method call above
        return false;
      }
    } catch (Exception e) {
      logger.error("Problem creating a bucket for collection " + lcId.toString() + " in cloud", e);
      return false;
    }

    return true;
  }

  /**
   * restrictionOption 0 clears restrictions on the media and the record. Option 1 restricts the
   * media and clears the record. Option 2 restricts both. Each item's failure is logged, and the
   * remaining items are still processed.
   */
  public void applyRestriction(User user, LunaCollectionId lunaCollectionId, Schema schema,
                               String[] mediaIdList, String recordId,
                               List<String> permittedUserList, int restrictionOption,
                               boolean isSuperAdmin) {
    // The user's super admin entry lasts for this call and is removed at the end. When the user is
    // not a super admin, any entry left from an earlier call is removed first.
    if (isSuperAdmin) {
      addSuperAdmin(user);
    } else {
      removeSuperAdmin(user);
    }

    String owner = getCollectionOwner(lunaCollectionId.toString());

    if ((restrictionOption == 2 || restrictionOption == 1) && mediaIdList != null) {
      for (int i = 0; i < mediaIdList.length; i++) {
        try {
          MediaVo mediaXml =
            getMediaXml(lunaCollectionId, mediaIdList[i], true, user, isSuperAdmin ||
                                                                      isInSuperAdminList(user));

          List<String> permittedUsers = mediaXml.getRestrictedTo();
          // Permission is checked against the current restriction list before that list is
          // replaced.
          if (!CollectionUtil.isPermitted(user, permittedUsers, owner, isSuperAdmin)) {
            throw new Exception("User has no permission to perform such action");
          }

          mediaXml.setRestrictedTo(permittedUserList);
          saveMedia(lunaCollectionId, mediaXml, user, "Restrictions updated", true);
        } catch (Exception e) {
          logger.error("Could not update restrictions for media: " + mediaIdList[i], e);
        }
      }
    }

    // The record is touched only for option 2 and a non-empty recordId.
    if (restrictionOption == 2 && !recordId.isEmpty()) {
      {
        try {
          Record r = getRecord(lunaCollectionId, recordId, user);
          List<String> permittedUsers = r.getRestrictedTo();
          if (!CollectionUtil.isPermitted(user, permittedUsers, owner, isSuperAdmin)) {
            throw new Exception("User has no permission to perform such action");
          }

          r.setRestrictedTo(permittedUserList);
          saveRecord(schema, r, user, "Restricted Media and Record [ILR]");
        } catch (Exception e) {
          logger.error("Could not update restriction for record: " + recordId, e);
        }
      }
    }

    // Option 0 also clears the record, whatever the recordId.
    if (restrictionOption == 0) {
      for (int i = 0; mediaIdList != null && i < mediaIdList.length; i++) {
        try {
          MediaVo mediaXml =
            getMediaXml(lunaCollectionId, mediaIdList[i], true, user, isSuperAdmin ||
                                                                      isInSuperAdminList(user));
          List<String> permittedUsers = mediaXml.getRestrictedTo();
          if (!CollectionUtil.isPermitted(user, permittedUsers, owner, isSuperAdmin)) {
            throw new Exception("User has no permission to perform such action");
          }

          mediaXml.clearRestrictedTo();
          saveMedia(lunaCollectionId, mediaXml, user, "Unrestricted Media [ILR]", true);
        } catch (Exception e) {
          logger.error("Could not update restrictions for media: " + mediaIdList[i], e);
        }
      }

      try {
        Record r = getRecord(lunaCollectionId, recordId, user);
        List<String> permittedUsers = r.getRestrictedTo();
        if (!CollectionUtil.isPermitted(user, permittedUsers, owner, isSuperAdmin)) {
          throw new Exception("User has no permission to perform such action");
        }

        r.clearRestrictedTo();
        saveRecord(schema, r, user, "Unrestricted Record and Media [ILR]");
      } catch (Exception e) {
        logger.error("Could not update restriction for record: " + recordId, e);
      }
    }

    if (restrictionOption == 1) {
      try {
        Record r = getRecord(lunaCollectionId, recordId, user);
        List<String> permittedUsers = r.getRestrictedTo();
        if (!CollectionUtil.isPermitted(user, permittedUsers, owner, isSuperAdmin)) {
          throw new Exception("User has no permission to perform such action");
        }

        r.clearRestrictedTo();
        saveRecord(schema, r, user, "Restricted Media [ILR]");
      } catch (Exception e) {
        logger.error("Could not update restriction for record: " + recordId, e);
      }
    }

    // A single index commit covers all the saves above.
    commitIndex();

    removeSuperAdmin(user);
  }

  /**
   * Groups media search hits by record id, keeping search order. The value is a single
   * InscribeMedia when a record has one hit and an ArrayList when it has several. For example,
   * hits m1(r1), m2(r2), m3(r1) give {r1:[m1,m3], r2:m2}.
   */
  public LinkedHashMap<String, Object> getRecordAndMediaIds(User user, String query, Collection collection,
                                                            String searchType, int pageSize,
                                                            int offset, List<String> sortFields)
    throws Exception {

    LunaCollectionId lunaCollectionId = collection.getId();
    List<String> recordFields = new ArrayList<String>();
    recordFields.add(SearchDAO.INTERNAL._ID.toString());
    recordFields.add(SearchDAO.INTERNAL._COLLECTION.toString());
    recordFields.add(SearchDAO.INTERNAL._RECORDID.toString());
    recordFields.add(SearchDAO.INTERNAL._COMMIT.toString());
    List<LunaCollectionId> collectionIds = new ArrayList<LunaCollectionId>();
    collectionIds.add(lunaCollectionId);
    List<String> mediaFaucets = new ArrayList<String>(1);
    mediaFaucets.add(SearchDAO.INTERNAL._MEDIAID.toString().toString());

    LinkedHashMap<String, Object> recordIdToMediaIdMap = new LinkedHashMap<String, Object>();

    // Only the exact value "qs" selects quick search; any other searchType runs the full search.
    boolean isQuickSearch = searchType.equals("qs");

    // A negative offset is treated as 0.
    int start = offset > 0 ? offset : 0;
    InscribeMediaSearchResult imsr =
      findRecordMedia(collectionIds, user, query, null, "", isQuickSearch, recordFields, null,
                      sortFields, mediaFaucets, start, pageSize);

    List<InscribeMedia> ims = imsr.getMediaList();
    if (ims != null) {
      for (InscribeMedia im : ims) {
        String rId = im.getRecordId();

        Object toAdd = im;
        // A second hit for a record turns the single value into a list. Later hits are appended to
        // that same list.
        if (recordIdToMediaIdMap.containsKey(rId)) {
          Object media = recordIdToMediaIdMap.get(rId);
          if (media instanceof InscribeMedia) {
            List<InscribeMedia> mediaList = new ArrayList<InscribeMedia>();
            mediaList.add((InscribeMedia) media);
            mediaList.add(im);
            toAdd = mediaList;
          } else if (media instanceof List) {
            ((ArrayList) media).add(im);
            toAdd = media;
          } else if (media == null) {
            toAdd = im;
          }
        }

        recordIdToMediaIdMap.put(rId, toAdd);
      }
    }

    return recordIdToMediaIdMap;
  }

  public MediaCollectionExporter getMediaCollectionExporter() {
    return mediaCollectionExporter;
  }

  public void setMediaCollectionExporter(MediaCollectionExporter mce) {
    this.mediaCollectionExporter = mce;
  }

  public LibraryPublishManager getPublishManager() {
    return publishManager;
  }

  public void setPublishManager(LibraryPublishManager publishManager) {
    this.publishManager = publishManager;
  }

  public void setFileImportStatusService(FileImportStatusService fileImportStatusService) {
    this.fileImportStatusService = fileImportStatusService;
  }

  public void setRecordDataExportManager(RecordDataExportManager recordDataExportManager) {
    this.recordDataExportManager = recordDataExportManager;
  }

  public void setRestrictionActionManager(RestrictionActionManager restrictionActionManager) {
    this.restrictionActionManager = restrictionActionManager;
  }

  public List<String> getDatePatterns() {
    return datePatterns;
  }

  public void setDatePatterns(List<String> datePatterns) {
    this.datePatterns = datePatterns;
  }

  /**
   * The list holds usernames. Adding twice stores two entries, and List.remove drops only one of
   * them.
   */
  public boolean isInSuperAdminList(User user) {
    return user != null && superAdminList.contains(user.getUsername());
  }

  public void addSuperAdmin(User user) {
    if (user != null && StringUtils.isNotEmpty(user.getUsername())) {
      superAdminList.add(user.getUsername());
    }
  }

  public void removeSuperAdmin(User user) {
    if (user != null && StringUtils.isNotEmpty(user.getUsername())) {
      superAdminList.remove(user.getUsername());
    }
  }

  public void setPopulateTimestamp(boolean populateTimestamp) {
    this.populateTimestamp = populateTimestamp;
  }

}
