/*
 * Copies or uploads media files into Google cloud storage and records each transfer's outcome on
 * media batch elements, media value objects, the repository and the search index.
 * copySupplFileInCloud copies an already stored file from one collection's storage path to
 * another's. addSourceMediaToCloud finds a media's local SOURCE file, checksums it, registers it
 * as a batch element, uploads it and may delete the local copy. It then saves the media and
 * reindexes the records that reference it. createCloudCollectionBucket creates a labelled bucket
 * for a collection. Both transfer methods set status 1 on the element before the transfer, then 2
 * when the storage call returns a response and 4 when it returns null.
 */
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
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.exporter.RecordDataExportManager;
import com.selmevia.orion.editor.media.ExternalStorageDAO;
import com.selmevia.orion.editor.media.MediaServiceFacade;
import com.selmevia.orion.editor.media.storage.ExternalStorageUtil;
import com.selmevia.orion.editor.publisher.LibraryPublishManager;
import com.selmevia.orion.editor.support.MediaManagerDAO;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import com.selmevia.publisher.distribution.exporter.MediaCollectionExporter;

import java.io.File;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class Editor {

    private static final Logger logger = Logger.getLogger(Editor.class);
    protected LibraryPublishManager publishManager;
    protected SearchDAO searcher;
    protected MediaManagerDAO mediaManager;
    
    //list of patterns to be used while validating date field
    protected List<String> datePatterns;
    protected FileImportStatusService fileImportStatusService; 
    protected RecordDataExportManager recordDataExportManager;
    /**
     * Starts as null until setMediaCollectionExporter injects an exporter, so callers of the
     * getter must handle null.
     */
    protected MediaCollectionExporter mediaCollectionExporter = null;
    
    public LibraryPublishManager getPublishManager() {
        return this.publishManager;
    }
    
    public void setPublishManager(LibraryPublishManager publishManager) {
        this.publishManager = publishManager;
    }

    public void setFileImportStatusService(FileImportStatusService fileImportStatusService) {
        this.fileImportStatusService = fileImportStatusService;
    }
    
    /**
     * Copies one element's file inside cloud storage from the source collection and batch to the
     * destination ones, then stores the result on destSupplEl. For SOURCE elements it updates the
     * matching stored element; for other types it adds destSupplEl to the destination batch.
     * Finally it records the copy on destMediaVo's supplemental list. srvMediaVo and destMediaVo
     * supply the file base names used in SUPPL paths.
     */
    public void copySupplFileInCloud(LunaCollectionId srcLcId, LunaCollectionId destLcId,
            long srcBatchId, long destBatchId, MediaBatchElement srcSupplEl, MediaBatchElement destSupplEl, MediaVo srvMediaVo, MediaVo destMediaVo, User user) throws Exception {
        
        Map<Integer,Object> cloudResponse = null;
        
        // The same storage service builds both paths and performs the copy, so the paths follow
        // its layout rules.
        ExternalStorageDAO gss =  getMediaManager().getGoogleStorageService(); 
        // The metadata is attached to the copied object and also passed to destMediaVo, so both
        // record the same owner and destination media id.
        Map<String, String> metadata = new HashMap<String, String>();
        //add owner information
        metadata.put("owner", user.getUsername());
        //Stores media Id into Google cloud metadata
        metadata.put("libraryMediaId", destMediaVo.getId());
        // The status is set on destSupplEl before any path is built, so it reads 1 if the copy
        // call throws.
        destSupplEl.setGoogleCloudStatus(1);
        //build the destination and source paths in the cloud storage
        String destFilePath = null;
        // Path folders are element type then batch id. SUPPL elements get a third folder, the
        // media file's base name. For example, type SUPPL, batch 42 and media file "photo.jpg"
        // give {SUPPL, 42, photo}, while type SOURCE gives {SOURCE, 42}.
        String[] destParentDirs = new String[] {
                    destSupplEl.getElementType(), String.valueOf(destBatchId) };
            if(destSupplEl.getElementType().equals("SUPPL"))
                destParentDirs = new String[] {
                                        destSupplEl.getElementType(), String.valueOf(destBatchId), FilenameUtils.getBaseName(destMediaVo.getFileName())};
            destFilePath = ExternalStorageUtil.getStoragePath(destLcId,
                                destParentDirs, destSupplEl.getSrcFileName(), gss);
        String srcFilePath = null;
            // The source path is built the same way from the source element, source batch and
            // srvMediaVo. It must match the layout used when the source file was stored, or the
            // copy cannot find it.
            String[] srcParentDirs = new String[] {
                    srcSupplEl.getElementType(), String.valueOf(srcBatchId) };
            if(srcSupplEl.getElementType().equals("SUPPL"))
                srcParentDirs = new String[] {
                                        srcSupplEl.getElementType(), String.valueOf(srcBatchId), FilenameUtils.getBaseName(srvMediaVo.getFileName())};
            srcFilePath = ExternalStorageUtil.getStoragePath(srcLcId,
                                srcParentDirs, srcSupplEl.getSrcFileName(), gss);

        // The source element's CRC32C is passed with the copy. On success the destination element
        // takes the checksum the service reports back.
        cloudResponse = gss.copyFile(srcLcId, srcFilePath, destLcId, destFilePath, metadata, srcSupplEl.getCrc32c());
        if (cloudResponse != null) {
           destSupplEl.setGoogleCloudStatus(2);
           // The reported creation time fills both the last-check and the upload time fields.
           destSupplEl.setGoogleCloudLastCheckTime(String.valueOf(cloudResponse.get(ExternalStorageDAO.CLOUD_FILE_CREATION_TIME)));
           destSupplEl.setGoogleCloudUploadTime(String.valueOf(cloudResponse.get(ExternalStorageDAO.CLOUD_FILE_CREATION_TIME)));
           destSupplEl.setCrc32c(String.valueOf(cloudResponse.get(ExternalStorageDAO.CLOUD_FILE_CRC32C)));
        } else {
           destSupplEl.setGoogleCloudStatus(4);
           //todo: should log the error somewhere
        }

        // The destination batch is loaded in both branches but only used in the else branch.
        MediaBatchService batchService = new MediaBatchService();
        MediaBatch destBatch = batchService.getMediaBatchById(destBatchId, CollectionService.getCollectionById(destLcId));
        // A SOURCE element already exists in the destination batch under its file name. The cloud
        // fields are copied onto that stored element and saved, so no second SOURCE element is
        // added.
        if(destSupplEl.getElementType().equals(MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString())){
            MediaBatchService mbs = new MediaBatchService();
            MediaBatchElement mbe = mbs.getMediaBatchElementByFilename(destBatchId, destSupplEl.getSrcFileName(), CollectionService.getCollectionById(destLcId));
            mbe.setGoogleCloudStatus(destSupplEl.getGoogleCloudStatus());
            mbe.setGoogleCloudLastCheckTime(destSupplEl.getGoogleCloudLastCheckTime());
            mbe.setGoogleCloudUploadTime(destSupplEl.getGoogleCloudUploadTime());
            mbe.setCrc32c(destSupplEl.getCrc32c());
            MediaBatchService.updateBatchElement(destBatchId, mbe);
        }else {
            //add to batch and save the batch
            destBatch.addBatchElement(destSupplEl);
            MediaBatchService.updateMediaBatch(destBatch);
        } 

        //add to media Vo supplimental list
        long fileSize = -1L;
        // fileSize stays -1 when the copy failed or the response has no size. The size arrives as
        // a BigInteger and is narrowed to long.
        if(cloudResponse != null && cloudResponse.containsKey(ExternalStorageDAO.CLOUD_FILE_SIZE))
           fileSize = ((BigInteger)cloudResponse.get(ExternalStorageDAO.CLOUD_FILE_SIZE)).longValue();
        destMediaVo.addSupplMedia(destSupplEl.getSrcFileName(), fileSize, destSupplEl, ExternalStorageDAO.CLOUD_SOURCE.GOOGLE, user, cloudResponse, metadata);

    }

    /**
     * Moves a media's SOURCE resolution file into cloud storage. It registers the file as a batch
     * element with its checksum, uploads it and records the result on the element and on srcMedia.
     * It then saves the media and updates the search index for records that reference it. When
     * commit is true the index is committed at the end.
     */
    public void addSourceMediaToCloud(Collection collection, MediaVo srcMedia, User user, boolean commit) throws Exception {
        // The batch and media ids are strings on the value object. A non-numeric value throws
        // NumberFormatException before anything is stored.
        long batchId = Long.parseLong(srcMedia.getBatchId());
        String mediaIdStr = srcMedia.getId();

        //get the media from where its stored as of now, so its easy to move it
        MediaServiceFacade mediaServiceFacade = MediaServiceFacade.getInstance();
        Media media = mediaServiceFacade.getMediaById(collection.getId(), Long.parseLong(mediaIdStr));
        if (media == null) {
            throw new Exception("Media not found");
        }
        
        //get the file
        File srcMediaFile = null;
        ImageResFile sourceResFile = null;
        // Only the first image file whose format is exactly "SOURCE" is used, and its local path
        // comes from the media manager.
        for (ImageResFile imageResFile : media.getImageFiles()) {
            if (imageResFile.getFormat().equals("SOURCE")) {
                sourceResFile = imageResFile;
                String filePath = getMediaManager().generateLocalFilePath(media, imageResFile);
                srcMediaFile = new File(filePath);
                break;
            }
        }

        //add to the batch element before moving it to the cloud -- add checksum while at it
        String checksumValue = ExternalStorageUtil.generate64EncodedCrc32C(srcMediaFile);
        // The map holds the single source file, so the loop below runs once.
        Map<File, String> fileChecksumMap = new HashMap<File, String>();
        fileChecksumMap.put(srcMediaFile, checksumValue);
        MediaBatch batch = getMediaManager().addBatchElements(collection, batchId, Long.parseLong(mediaIdStr), fileChecksumMap, MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString());

        ExternalStorageDAO gss =  getMediaManager().getGoogleStorageService();
        Map<String, String> metadata = new HashMap<String, String>();
        //add owner information
        metadata.put("owner", user.getUsername());
        //Stores media Id into Google cloud metadata
        metadata.put("libraryMediaId", mediaIdStr);

        Map<Integer,Object> cloudResponse = null;
        //push to the cloud
        for (Map.Entry<File, String> fileChecksum : fileChecksumMap.entrySet()) {
            //find the batch element for this file, also by its decoded name
            MediaBatchElement mbe = batch.getBatchElementByName(fileChecksum.getKey().getName(), MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString());
            if(mbe == null)
                mbe = batch.getBatchElementByName(URLDecoder.decode(fileChecksum.getKey().getName(), "UTF-8"), MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString());
            if(mbe == null)
                throw new Exception("could not find the batch element " + fileChecksum.getKey().getName());
            mbe.setGoogleCloudStatus(1);
            //copy
            String destinationPath = ExternalStorageUtil.getStoragePath(
                        collection.getId(), new String[] {
                            mbe.getElementType(),
                            String.valueOf(batchId) },
            mbe.getSrcFileName(), gss);
            cloudResponse = gss.insertIntoBucket(collection.getId(), fileChecksum.getKey(), destinationPath, metadata, fileChecksum.getValue());
            if (cloudResponse != null) {
               mbe.setGoogleCloudStatus(2);
               mbe.setGoogleCloudLastCheckTime(String.valueOf(cloudResponse.get(ExternalStorageDAO.CLOUD_FILE_CREATION_TIME)));
               mbe.setGoogleCloudUploadTime(String.valueOf(cloudResponse.get(ExternalStorageDAO.CLOUD_FILE_CREATION_TIME)));
            } else {
               mbe.setGoogleCloudStatus(4);
               //todo: should log the error somewhere
            }
            //update batch for this element
            MediaBatchService mbs = new MediaBatchService();
            // The element's status is persisted here whether the upload succeeded or not, before
            // any local file is removed.
            MediaBatchService.updateBatchElement(batchId, mbe);
            //save to Resource Vo
            srcMedia.addSupplMedia(fileChecksum.getKey(), mbe, ExternalStorageDAO.CLOUD_SOURCE.GOOGLE,  user, cloudResponse, metadata);

            // The local file and its SOURCE resolution are removed only after a successful upload,
            // and only when the collection does not keep local copies for SOURCE elements. A
            // failed upload never loses the local file.
            if (cloudResponse != null && !collection.getCloudStorageProperty().isLocalEnabled(MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString())) {
                //delete from the local
                srcMediaFile.delete();
                //also delete from the Media asset
                MediaServiceFacade.getInstance().deleteMediaResolution(media.getMediaId(), sourceResFile, collection.getId());
                //remove from the saved Media Document
                srcMedia.removeSourceMedia();
            }
            
            //save internal status
            getRepository().saveStatus(collection.getId(), Template.entityType.Media, mediaIdStr, srcMedia.getDocument());
            getRepository().logEvent(collection.getId(), Template.entityType.Media, mediaIdStr, "Google cloud info for source added", user);
            //save to DB
            saveMedia(collection.getId(), srcMedia, user, "Google cloud info for source added", true);
            // Index errors are only logged, so the cloud upload and saved media stay in place even
            // if reindexing fails.
            try {

                SearchResponseDAO sr = null;
                //first get the records that have this media, searching the entire collection
                if (collection.getId().isValidCollection()) {
                    List<String> fields = new ArrayList<String>();
                    fields.add(SearchDAO.INTERNAL._RECORDID.toString());
                    fields.add(SearchDAO.INTERNAL._STATUS.toString());
                    fields.add(SearchDAO.INTERNAL._COMMIT.toString());
                    // The query matches records whose internal media id field equals this media's
                    // id. Only the record id, status and commit fields are requested.
                    sr = findRecords(collection.getId(), Template.entityType.InscribeMedia, null, SearchDAO.INTERNAL._MEDIAID.toString() + ":" + mediaIdStr, null, fields, null, null, 0, -1);
                }
                if (sr != null && sr.size() > 0) {
                    int n = sr.size();
                    for (int i = 0; i < n; i++) {
                        Map<String, java.util.Collection<Object>> eachResult = sr.getResults(i);
                        // Each requested field comes back as a list, and only its first value is
                        // read.
                        String recordId = (String) ((List) eachResult.get(SearchDAO.INTERNAL._RECORDID.toString())).get(0);
                        String recordCommit = (String) ((List) eachResult.get(SearchDAO.INTERNAL._COMMIT.toString())).get(0);
                        String recordStatus = (String) ((List) eachResult.get(SearchDAO.INTERNAL._STATUS.toString())).get(0);
                        Record record = getRecord(collection.getId(), recordId, user);
                        if (record != null) {
                            // The commit flag and status from the index are copied onto the loaded
                            // record so the update keeps those values.
                            record.setCommit(Boolean.parseBoolean(recordCommit));
                            record.setStatus(recordStatus);
                            searcher.updateInscribeMedia(collection.getId(), getSchema(collection.getId()).getTemplate(), record, srcMedia, user, false);
                        }
                    }
                } else {
                    // No record references the media, so the media document itself is saved to the
                    // index.
                    searcher.saveMedia(collection.getId(), mediaIdStr, srcMedia, user, false);
                }

                if (commit) {
                    commitIndex();
                }
            } catch (Exception e) {
                logger.error("Error while updating media in solr for id=Media-" + mediaIdStr, e);
            }
        }
    }

     //creates a cloud bucket for the collection of the lcid
    public boolean createCloudCollectionBucket(LunaCollectionId lcId) {
        // Returns true only when the storage service returns a bucket name. Any exception,
        // including a failed collection lookup, is logged and yields false.
        try {
            com.selmevia.inscribe.domain.Collection collection = getCollectionById(lcId);
            Map<String,String> bucketLabels = new HashMap<String, String>();
            // Labels are derived from collection fields, for example name "My Rare Maps" becomes
            // "my_rare_maps" and type "Public" becomes "public". Only spaces are replaced.
            bucketLabels.put("collectionname", collection.getCollectionName().toLowerCase().replaceAll(" ", "_"));
            bucketLabels.put("collectiontype", collection.getCollectionType().toLowerCase());
                    String bucketName = mediaManager.getGoogleStorageService().createCollectionBucket(lcId, collection.getCloudStorageProperty().getCloudType(), bucketLabels);
            if(bucketName == null)
                return false;
            else
                return true;
        } catch (Exception e) {
            logger.error("Problem creating a bucket for collection "+ lcId.toString() +" in cloud", e);
            return false;
        }
    }
    
    public MediaCollectionExporter getMediaCollectionExporter() {
        return mediaCollectionExporter;
    }

    /**
     * Injection setter; the exporter is only stored here and handed out by the getter.
     */
    public void setMediaCollectionExporter(MediaCollectionExporter mce) {
        this.mediaCollectionExporter = mce;
    }

    public void setRecordDataExportManager(RecordDataExportManager recordDataExportManager) {
        this.recordDataExportManager = recordDataExportManager;
    }
    
    public List<String> getDatePatterns() {
        return this.datePatterns;
    }
    
    /**
     * The list is stored as given, so later changes by the caller are visible through
     * getDatePatterns.
     */
    public void setDatePatterns(List<String> datePatterns) {
        this.datePatterns = datePatterns;
    }
}
