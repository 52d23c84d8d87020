/*
 * Sends batch files to a remote media processor over HTTP and records the returned image
 * resolutions as Media entities. Each batch run first registers for a ticket with
 * getMediaUploadTicket, then posts each pending element's file with uploadMediaToProcessor, which
 * answers with Java-serialized ImageFile lists and metadata. processBatchElement turns that answer
 * into a stored Media, new or supplemental, marks the element and batch, and returns JSON that
 * generateEditorMedia later matches back to elements to build MediaVo results. mediaProcessorUrl
 * must be set before any of these calls, since every request URL starts with it. A separate path
 * reuses one ticket to ask the processor to rebuild book search text for each directory.
 */
package com.selmevia.orion.editor.media;

import com.talrabex.insight.client.personalcollections.mediacreation.ProcessedMediaResolutionResults;
import com.talrabex.insight.client.personalcollections.mediacreation.ProcessedMediaResults;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.security.MediaSecurityIOException;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.ImageResFile;
import com.selmevia.inscribe.domain.Media;
import com.selmevia.inscribe.domain.MediaBatch;
import com.selmevia.inscribe.domain.MediaBatchElement;
import com.selmevia.inscribe.domain.Sps;
import com.selmevia.inscribe.service.MediaBatchService;
import com.selmevia.inscribe.service.MediaService;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.support.MediaGeneratorDAO;
import com.selmevia.orion.editor.support.MediaManagerDAO;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Holds only configuration strings; each call creates its own service, manager and connection
 * objects, so no per-batch state is kept between calls.
 */
public class MediaProcessingManager implements MediaGeneratorDAO {

    private final static Logger logger = Logger.getLogger(MediaProcessingManager.class);
    
    /**
     * Both base values default to the empty string and are handed to MediaManager.uploadMediaFiles
     * when imported media is committed.
     */
    private String baseMediaURL = "";
    private String baseMediaDir = "";
    /**
     * Base endpoint for every processor request; the code appends ?cmd=... to it, so it should
     * hold a URL with no query string of its own.
     */
    private String mediaProcessorUrl;
    /**
     * Sent to the processor as supportedFormats when a ticket is registered; when null, that
     * parameter is left out of the request.
     */
    private String supportedUploadFormats;
    
    public static final String SEP = System.getProperty("file.separator");
    
    public MediaProcessingManager() {

    }

    @Override
    public void initialize() {
        // Only logs the configured directory; nothing is opened or created here.
        logger.info("bmd:" + baseMediaDir);
    }

    /**
     * The cid argument is not read, so ids depend only on the clock and two calls in the same
     * millisecond return the same value.
     */
    @Override
    public long generateMediaId(String cid) {
        // the current timestamp serves as the media id
        return System.currentTimeMillis();
    }

    @Override
    public int generateBatchId(String cid) {
        // no batch id is generated here
        return -1;
    }

    @Override
    public String getBaseMediaDir() {
        return this.baseMediaDir;
    }

    @Override
    public void setBaseMediaDir(String bmd) {
        logger.info(bmd);
        this.baseMediaDir = bmd;
    }

    @Override
    public String getBaseMediaURL() {
        return this.baseMediaURL;
    }

    @Override
    public void setBaseMediaURL(String bmu) {
        this.baseMediaURL = bmu;
    }
    
    /**
     * Only elements with status 0 are sent, and each adds one JSON result to mediaDataJsonArray in
     * element order. The batch's user id goes into the ticket only for the default collection;
     * otherwise 0 is passed, which leaves userId out of the request.
     */
    @Override
    public List<MediaVo> processBatchMedia(Collection collection, MediaBatch newBatch, List<File> fileList) {
        List<JSONObject> mediaDataJsonArray = new ArrayList<JSONObject>();
        try {
            String uploadTicketId = getMediaUploadTicket(newBatch.getCollection().getCollectionIdString(), 
                    newBatch.getBatchId(),
                    (collection.isDefault()) ? newBatch.getUserId() : 0L, 
                    600000L,
                    supportedUploadFormats, false);
            // A null ticket means registration failed; throwing here skips every element, and the
            // catch below only logs it.
            if (uploadTicketId == null)
                throw new Exception("MediaVo Upload failed - Upload ticket could not be generated");
            
            for (MediaBatchElement batchElement : newBatch.getBatchElements()) {
                if(batchElement.getElementStatus() == 0) {
                    mediaDataJsonArray.add(processBatchElement(newBatch, batchElement, uploadTicketId, false, null));
                }
            }
            
            // The batch, including element statuses changed by processBatchElement, is saved once
            // after the loop, so any exception before this point skips the save.
            MediaBatchService mediaBatchService = new MediaBatchService();
            mediaBatchService.updateMediaBatch(newBatch);
            
        } catch (Exception e) {
            logger.error("Batch creation failed ",e);
        } finally {
            // Because the return sits in finally, the caller always gets editor media built from
            // whatever JSON was gathered, even after a failure; with an empty list
            // generateEditorMedia falls back to scanning elements with status 1.
            return generateEditorMedia(newBatch, mediaDataJsonArray);
        }
    }
    
    /**
     * Follows the same ticket-then-upload flow as processBatchMedia but registers with
     * isSupplMedia true and passes srcMedia's cleaned file name to each upload as srcMediaName.
     * Nothing is returned, so results reach callers only through the batch elements and the saved
     * batch.
     */
    @Override
    public void processSupplMedia(Collection collection, MediaBatch batch, List<File> fileList, MediaVo srcMedia) {
        List<JSONObject> mediaDataJsonArray = new ArrayList<JSONObject>();
        try {
            String uploadTicketId = getMediaUploadTicket(batch.getCollection().getCollectionIdString(), 
                    batch.getBatchId(),
                    (collection.isDefault()) ? batch.getUserId() : 0L, 
                    600000L,
                    supportedUploadFormats, true);
            if (uploadTicketId == null)
                throw new Exception("MediaVo Upload failed - Upload ticket could not be generated");
            
            for (MediaBatchElement batchElement : batch.getBatchElements()) {
                if(batchElement.getElementStatus() == 0) {
                    JSONObject supplProcessResponse = processBatchElement(batch, batchElement, uploadTicketId, true,
                            Media.cleanString(srcMedia.getFileName()));
                    mediaDataJsonArray.add(supplProcessResponse);
                }
            }
            
            MediaBatchService mediaBatchService = new MediaBatchService();
            mediaBatchService.updateMediaBatch(batch);
        } catch (Exception e) {
            logger.error("Batch creation failed ", e);
        }
    }
    
    private JSONObject processBatchElement(MediaBatch batch, MediaBatchElement batchElement, 
            String uploadTicketId, boolean isSupplementMedia, String srcMediaName) {
        boolean success = false;
        JSONObject metadataJson = null;
        try {
            
            // Throws on any I/O or protocol failure; the catch below then logs it and the method
            // returns null, because metadataJson has not been set yet.
            Map uploadResponse = uploadMediaToProcessor(uploadTicketId, batchElement.getSrcFilePath(), srcMediaName);
            
            // Retrieve any metadata that was generated during processing.
            Object metadata = uploadResponse.get("metadata");
            // Once the upload answers, metadataJson is always a JSON object, so the accumulate
            // calls below add keys beside whatever the processor reported.
            metadataJson = (metadata != null) ? JSONObject.fromObject(metadata) : new JSONObject();
            
            List<ImageFile> imageFiles = (List)uploadResponse.get("imageFiles");
            // With no image files the element keeps its status and no mediaId is added, so
            // generateEditorMedia will skip this result.
            if (imageFiles != null && imageFiles.size() > 0) {
                
                Media media = null;
                if(isSupplementMedia) {
                    // The Media returned by addMediaSupplData is not kept; the element's existing
                    // Media is taken instead, so the getMediaId check below uses what the element
                    // already held.
                    addMediaSupplData(batch, batchElement, imageFiles);
                    media = batchElement.getMedia();
                    List<ImageResFile> imgResFiles = new ArrayList<ImageResFile>();
                    for(ImageFile imgF : imageFiles) {
                        // Each resolution is described with the literal 1 as the first argument
                        // and the format in its string form; the list goes into the JSON under
                        // supplFiles.
                        imgResFiles.add(new ImageResFile(1, imgF.filename, imgF.resolution,
                                ImageFile.getFormatTypeToString(imgF.format), imgF.imageSize.width, imgF.imageSize.height));
                    }
                    metadataJson.accumulate("supplFiles", imgResFiles);
                    
                } else {
                    // If the Media could not be stored, null comes back and the getMediaId call
                    // below throws, which the catch logs; the element's status is then left as it
                    // was.
                    media = addMediaFilesData(batch, imageFiles);
                }
                
                // A positive id gives the element status 1, a processed time and the linked Media;
                // otherwise it gets status 2. Only status 1 elements are later turned into MediaVo
                // results.
                if(media.getMediaId() > 0) {
                    batchElement.setElementStatus(1);
                    batchElement.setProcessedTime(new SimpleDate());
                    batchElement.setMedia(media);
                    metadataJson.accumulate("mediaId", media.getMediaId());
                    success = true;
                } else {
                    batchElement.setElementStatus(2);
                }
            }
        } catch (Exception ex) {
            logger.error("processBatchElement", ex);
        }
        // The batch status only moves up to BATCH_STATUS_PROCESSED and is never lowered; one
        // successful element is enough to set it.
        if (success && batch.getBatchStatus() < MediaBatch.BATCH_STATUS_PROCESSED) {
            batch.setBatchStatus(MediaBatch.BATCH_STATUS_PROCESSED);
        }
        return metadataJson;
    }

    /**
     * Converts processor results to ImageFiles, copies them through MediaManager, then records
     * them as Media. Element status is touched only when the copy succeeds, and the returned flag
     * reports the copy alone, not whether the Media was stored.
     */
    private boolean commitImportedMedia(MediaBatch batch, MediaBatchElement batchElement,
        ProcessedMediaResults mediaResult)
        throws Exception {
        
        List<ImageFile> imageFiles = generateImageFiles(mediaResult);
        
        boolean success = uploadMediaFilesToMediaManager(imageFiles, this.baseMediaDir);
        if (success) {
            Media media = addMediaFilesData(batch, imageFiles);
            if(media.getMediaId() > 0) {
                batchElement.setElementStatus(1);
                batchElement.setProcessedTime(new SimpleDate());
                batchElement.setMedia(media);
            } else {
                batchElement.setElementStatus(2);
            }
        }
        return success;
    }
    
    /**
     * Only MediaSecurityIOException is turned into false; any other exception from
     * uploadMediaFiles propagates. The directory comes from the argument while the URL always
     * comes from the baseMediaURL field.
     */
    private boolean uploadMediaFilesToMediaManager(List<ImageFile> imageFiles, 
            String baseMediaDir) {
        try {
            MediaManagerDAO mediaManager = new MediaManager();
            mediaManager.uploadMediaFiles(imageFiles, this.baseMediaURL, baseMediaDir);
        } catch (MediaSecurityIOException e) {
            logger.error("Error while uploading the media files to MediaVo srvr", e);
            return false;
        }
        return true;
    }
    
    /**
     * Needs a non-empty list: the first ImageFile supplies the media type and file name of the new
     * Media, and an empty list makes get(0) throw. Each ImageFile adds one resolution whose URL
     * comes from the collection's Sps, matched on format string, media type and resolution.
     */
    @Override
    public Media addMediaFilesData(MediaBatch batch, List<ImageFile> mediaFiles) throws Exception {
        MediaService mediaService = new MediaService();
        boolean success = false;
        
        ImageFile firstimageFile = mediaFiles.get(0);
        // -1 is passed in the position where addMediaSupplData passes the batch element's media
        // id.
        Media media = new Media(batch.getCollection().getId(), -1, firstimageFile.mediaType, batch.getLps(), firstimageFile.filename);
        
        for(ImageFile imageFile : mediaFiles) {
             media.addImageResolution(1, imageFile.filename, imageFile.resolution, 
                     ImageFile.getFormatTypeToString(imageFile.format), 
                     imageFile.imageSize.width, imageFile.imageSize.height, 
                     batch.getCollection().getSps(1, 
                             ImageFile.getFormatTypeToString(imageFile.format), 
                             imageFile.mediaType, imageFile.resolution).getUrl());
        }
        
        // Returns the Media only when createMedia reports a positive result; otherwise null, which
        // callers must handle.
        if(mediaService.createMedia(media) > 0)
            success = true;
    
        if(success)
            return media;
        else
            return null;
    }
    
    /**
     * Builds the Media the same way as addMediaFilesData, except that it takes the batch element's
     * media id and each resolution also records the media type. getUrl is called directly on the
     * getSps result, so a file with no matching Sps throws.
     */
    public Media addMediaSupplData(MediaBatch batch, MediaBatchElement batchElement, List<ImageFile> mediaFiles) throws Exception {
        MediaService mediaService = new MediaService();
        boolean success = false;
        ImageFile firstimageFile = mediaFiles.get(0);
        Media media = new Media(batch.getCollection().getId(), batchElement.getMediaId(), firstimageFile.mediaType, batch.getLps(), firstimageFile.filename);
        
        for(ImageFile imageFile : mediaFiles) {
            Sps sps = batch.getCollection().getSps(1, 
                            ImageFile.getFormatTypeToString(imageFile.format), 
                            imageFile.mediaType, imageFile.resolution);
             media.addImageResolution(1, imageFile.filename, imageFile.resolution, 
                     ImageFile.getFormatTypeToString(imageFile.format), 
                     imageFile.mediaType, imageFile.imageSize.width,
                     imageFile.imageSize.height, sps.getUrl());
        }
        
        if(mediaService.createMedia(media) > 0)
            success = true;
    
        if(success)
            return media;
        else
            return null;
    }

    /**
     * Builds one ImageFile per non-null generated resolution, passing the array index as the
     * second constructor argument. Nulls are skipped but still use up an index, so results [r0,
     * null, r2] give two ImageFiles with indices 0 and 2. A null array yields an empty list.
     */
    private List<ImageFile> generateImageFiles(ProcessedMediaResults mediaResults) {
        boolean isBookMedia = false;
        List<ImageFile> imageFiles = new ArrayList<ImageFile>();
        
        if(mediaResults.getMediaType() == ImageFile.MEDIA_TYPE_BOOK)
            isBookMedia = true;
        
        ProcessedMediaResolutionResults generatedResolutions[] = mediaResults.getGeneratedResolutions();

        for (int j = 0; generatedResolutions != null && j < generatedResolutions.length; j++) {
            ProcessedMediaResolutionResults resolution = generatedResolutions[j];
            if (resolution == null)
                continue;

            // book media use a fixed format and media type for every resolution
            int format     = (isBookMedia)? 16 : resolution.format; 
            int mediaType  = (isBookMedia)? 7 : resolution.mediaType; 
            
            ImageFile imageFile = new ImageFile(resolution.generatedDimensions, 
                    j, 
                    resolution.generatedFilepath, format, mediaType, 
                    resolution.filename);
            imageFiles.add(imageFile);

        }

        return imageFiles;
    }
    
    @Override
    public List<MediaVo> generateEditorMedia(MediaBatch newBatch) {
        return generateEditorMedia(newBatch, null);
    }
    
    @Override
    public List<MediaVo> generateEditorMedia(MediaBatch newBatch, List<JSONObject> mediaDataJsonArray) {
        List<MediaVo> editorMediaList = new ArrayList<MediaVo>();
        // Without JSON, every element with status 1 and a Media becomes a MediaVo in element
        // order, after its Media is tagged with the batch id.
        if(mediaDataJsonArray == null || mediaDataJsonArray.isEmpty()) {
            for (int i = 0, n = newBatch.getBatchElements().size(); i < n; i++) {
                MediaBatchElement batchElement = newBatch.getBatchElements().get(i);
                if (batchElement.getElementStatus() == 1 && batchElement.getMedia() != null) {
                    Media thisMedia = batchElement.getMedia(); 
                    thisMedia.setBatchId(newBatch.getBatchId());
                    MediaVo mediaRecord = new MediaVo(thisMedia);
                    editorMediaList.add(mediaRecord);
                }
            }
        } else {
            for(JSONObject mediaJsonObject : mediaDataJsonArray) {
                // Results that are null, empty or lack mediaId are skipped; processBatchElement
                // produces these when an upload fails or no Media was stored.
                if(mediaJsonObject == null || mediaJsonObject.isEmpty() || !mediaJsonObject.containsKey("mediaId"))
                    continue;
                long mediaId = mediaJsonObject.getLong("mediaId");
                Media thisMedia = null;
                // Linear search for the first status 1 element whose Media has this id; for n
                // results over m elements this costs up to n×m checks, and a mediaId with no
                // matching element adds nothing.
                for (int i = 0, n = newBatch.getBatchElements().size(); i < n; i++) {  
                    MediaBatchElement batchElement = newBatch.getBatchElements().get(i);
                    if (batchElement.getElementStatus() == 1 && batchElement.getMedia() != null) {
                        Media batchMedia = batchElement.getMedia();
                        if(batchMedia.getMediaId() == mediaId) {
                            thisMedia = batchMedia; 
                            thisMedia.setBatchId(newBatch.getBatchId());
                            break;
                        }
                    }
                }
                if (thisMedia != null) {
                    MediaVo mediaRecord = new MediaVo(thisMedia);
                    // metadata and metadataSummary are added only when the JSON carries those
                    // keys; the summary is passed with true as the second argument.
                    if (mediaJsonObject.containsKey("metadata"))
                        mediaRecord.addMetadata(JSONObject.fromObject(mediaJsonObject.get("metadata")));
                    if (mediaJsonObject.containsKey("metadataSummary"))
                        mediaRecord.addMetadata(JSONObject.fromObject(mediaJsonObject.get("metadataSummary")),true);
                    editorMediaList.add(mediaRecord);
                }
            }
        }
        return editorMediaList;
    }

    /**
     * @return the mediaProcessorUrl
     */
    public String getMediaProcessorUrl() {
        return mediaProcessorUrl;
    }

    /**
     * @param mediaProcessorUrl the mediaProcessorUrl to set
     */
    public void setMediaProcessorUrl(String mediaProcessorUrl) {
        this.mediaProcessorUrl = mediaProcessorUrl;
    }
    
    
    /**
     * @return the supportedUploadFormats
     */
    @Override
    public String getSupportedUploadFormats() {
        return supportedUploadFormats;
    }

    /**
     * @param supportedUploadFormats the supportedUploadFormats to set
     */
    public void setSupportedUploadFormats(String supportedUploadFormats) {
        this.supportedUploadFormats = supportedUploadFormats;
    }

    /**
     * Registers with the processor and returns the ticket id that later upload and reprocess
     * requests must carry, or null on any failure.
     */
    private String getMediaUploadTicket(String collectionIdString, long batchId, 
            long userId, long mediaUploadDuration, String supportedUploadFormats, boolean isSupplMedia) {
        String output = null;
        URLConnection theUrlConnection = null;
                
        StringBuffer finalUrl;
        try {
            // With formats "jpg,png", batch 5 and userId 0 the query becomes
            // cmd=register&supportedFormats=jpg%2Cpng&duration=600000&collectionId=...&batchId=5&isSupplMedia=false;
            // with null formats it starts cmd=register&&duration=.
            finalUrl = new StringBuffer(mediaProcessorUrl+"?cmd=register&");
                
            try {
                if (supportedUploadFormats != null) {
                    finalUrl.append("supportedFormats=");
                    finalUrl.append(URLEncoder.encode(supportedUploadFormats,"UTF-8"));
                }
                finalUrl.append("&duration=");
                // The duration value is the literal 600000; the mediaUploadDuration argument is
                // not read here.
                finalUrl.append(URLEncoder.encode(String.valueOf(600000),"UTF-8"));
                finalUrl.append("&collectionId=");
                finalUrl.append(URLEncoder.encode(collectionIdString,"UTF-8"));
                finalUrl.append("&batchId=");
                finalUrl.append(URLEncoder.encode(String.valueOf(batchId),"UTF-8"));
                finalUrl.append("&isSupplMedia=");
                finalUrl.append(URLEncoder.encode(String.valueOf(isSupplMedia),"UTF-8"));
                // userId is only sent when positive, so callers pass 0 to leave it out.
                if(userId > 0) {
                    finalUrl.append("&userId=");
                    finalUrl.append(URLEncoder.encode(String.valueOf(userId),"UTF-8"));
                }
            } catch (UnsupportedEncodingException e) { // ignored
            }
            logger.debug("final media processor getTicketurl = --" + finalUrl+"--");

            URL destUrl = new URL(finalUrl.toString());
            theUrlConnection = destUrl.openConnection();
            // Setting doOutput and opening the output stream makes an HTTP connection send a POST;
            // the body is empty, since every parameter is in the query string.
            theUrlConnection.setDoOutput(true);
            theUrlConnection.setDoInput(true);
            theUrlConnection.setUseCaches(false);
 
            theUrlConnection.setRequestProperty("Content-Language", "en-US");
            DataOutputStream wr = new DataOutputStream ( theUrlConnection.getOutputStream());
            wr.flush ();
            wr.close ();
            InputStream is = theUrlConnection.getInputStream();
            // The processor answers with a Java-serialized String holding the ticket id, so the
            // reply must be read with object deserialization, not as plain text.
            ObjectInputStream outputFromServlet = new ObjectInputStream(is);
            output = (String)outputFromServlet.readObject();           
            outputFromServlet.close();
            is.close();
        } catch (Exception exc) {
            exc.printStackTrace();
            logger.error("getMediaUploadTicket", exc);
            // Any failure, including a malformed URL or a non-String answer, yields null, which
            // the callers turn into an exception.
            output = null;
        }
        return output;
    }


    /**
     * Posts one file as multipart form data under the given ticket and reads back the processor's
     * answer. srcMediaName is URL-encoded and added to the query only when non-empty; the ticket
     * is appended exactly as given.
     */
    private Map uploadMediaToProcessor(String ticketId, String mediaFilePath, String srcMediaName) 
        throws Exception {
        Map uploadResponse = new HashMap();
        DataOutputStream postFormFile = null;
        boolean replace = true;
        try {
            URL destUrl = null;
            URLConnection theUrlConnection = null;
            InputStream responseFromDestUrl = null;
            ObjectInputStream outputFromServlet = null;
            StringBuffer streamSend = null;
            // The body uses "--" plus this value as the part delimiter and the same value in the
            // Content-Type header, so the two must stay in step.
            String boundary = "--7d021a37605f0";

            destUrl = new URL(mediaProcessorUrl+"?cmd=uploadmedia&ticket="+ticketId+(StringUtils.isNotEmpty(srcMediaName)?"&srcMediaName="+URLEncoder.encode(srcMediaName,"UTF-8"):""));
            
            theUrlConnection = destUrl.openConnection();
            theUrlConnection.setDoOutput(true);
            theUrlConnection.setDoInput(true);
            theUrlConnection.setUseCaches(false);

            theUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            theUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            postFormFile = new DataOutputStream(theUrlConnection.getOutputStream());

            // sending file
            streamSend = new StringBuffer();
            // The single part is named clientlocalfpath and its filename field carries the full
            // local path; the blank line ends the part headers, and the part has no Content-Type
            // of its own.
            streamSend.append("--" + boundary + "\r\n");
            streamSend.append("Content-Disposition: form-data; name=\"clientlocalfpath\";");
            streamSend.append(" filename=\"");
            streamSend.append(mediaFilePath + "\"\r\n");
            streamSend.append("\r\n");

            postFormFile.write(streamSend.toString().getBytes());

            // copy the media file into the output stream
            // -------------------------------------
            FileInputStream uploadFileReader = null;

            try {
                uploadFileReader = new FileInputStream(mediaFilePath);

                int numBytesToRead = 1024;
                int availableBytesToRead = uploadFileReader.available();

                // Chunk size is the smaller of 1024 and available(): a 2500-byte file gives
                // buffers of 1024, 1024 and 452 bytes, and the loop ends once available() reports
                // 0.
                while ((availableBytesToRead = uploadFileReader.available()) > 0) {
                    // Read at most one buffer-sized chunk at a time
                    byte[] bufferBytesRead = availableBytesToRead >= numBytesToRead ? new byte[numBytesToRead]
                            : new byte[availableBytesToRead];
                    int numberOfBytesRead = uploadFileReader.read(bufferBytesRead);

                    // While still data to be read, add into the output
                    // stream
                    if (numberOfBytesRead != -1) {
                        postFormFile.write(bufferBytesRead);
                    }

                    // Stop once the end of the file has been reached
                    else {
                        break;
                    }
                }

                // Close the upload image file
                uploadFileReader.close();
            } catch (IOException ioe) {
                logger.error("Caught exception while reading/writing media file: ", ioe);
                throw ioe;
            } finally {
                if (uploadFileReader != null) {
                    try {
                        uploadFileReader.close();
                    } catch (Exception e) { // It's okay to let this fail
                                            // here
                    }
                }
            }
            // ---------------------------------------

            // finished sending post fields
            streamSend = new StringBuffer();
            // The closing delimiter ends with -- to mark the end of the multipart body; the stream
            // is closed before the reply is read, so the request is complete.
            streamSend.append("\r\n--" + boundary + "--\r\n");
            postFormFile.write(streamSend.toString().getBytes());
            postFormFile.flush();

            postFormFile.close();

            responseFromDestUrl = theUrlConnection.getInputStream();
            
            outputFromServlet = new ObjectInputStream(responseFromDestUrl);

            // The answer holds two serialized objects read in this order: a List of ImageFile,
            // then a JSONObject that may be null. Reading them in another order would make the
            // casts fail.
            List<ImageFile> imageFiles = (List) outputFromServlet.readObject();
            uploadResponse.put("imageFiles", imageFiles);
            
            JSONObject metadata = (JSONObject)outputFromServlet.readObject();
            
            // A null metadata object leaves the metadata key out of the map, which
            // processBatchElement then treats as an empty JSON object.
            if(metadata != null) {
                uploadResponse.put("metadata", metadata);
            }
            
            outputFromServlet.close();
            
            responseFromDestUrl.close();
            
            return uploadResponse;
        } catch (IOException exc) {
            // IOExceptions are logged and rethrown, leaving processBatchElement's catch to deal
            // with them.
            logger.error("Caught exception while uploading media file: ", exc);
            throw exc;
        } finally {
            // Closing here covers exits where an exception leaves the request stream open; errors
            // on close are ignored.
            if (postFormFile != null) {
                try {
                    postFormFile.flush();
                    postFormFile.close();
                } catch (Exception e) { // No need to respond to this since the
                                            // object will get cleaned up
                }

            }

        }
    }
 
    /**
     * Asks the processor to rebuild search text for one book directory under an existing ticket.
     * The reply is a serialized String holding JSON: statusCode 1 returns its status value, while
     * any other code or any exception returns an error message naming the directory, so nothing is
     * thrown despite the throws clause.
     */
    private String reprocessBookSearchText(String ticketId, String bookDirPath) 
        throws Exception {
        String output = null;
        URLConnection theUrlConnection = null;
                
        StringBuffer finalUrl;
        try {
            // bookDirPath goes through String.valueOf before encoding, so null is sent as the text
            // null.
            finalUrl = new StringBuffer(this.mediaProcessorUrl+"?cmd=replaceBookSearchText"+"&bookDirectory="+URLEncoder.encode(String.valueOf(bookDirPath),"UTF-8")+"&ticket="+ticketId);

            logger.debug("final media processor replaceBookSearchText url = --" + finalUrl+"--");

            URL destUrl = new URL(finalUrl.toString());
            theUrlConnection = destUrl.openConnection();
            theUrlConnection.setDoOutput( true );
            theUrlConnection.setDoInput ( true );
            theUrlConnection.setUseCaches( false );

            theUrlConnection.setRequestProperty("Content-Language", "en-US");  
            logger.debug("[Before] Connect Timout: "+theUrlConnection.getConnectTimeout()+" ms, ReadTimout: "+theUrlConnection.getReadTimeout()+"ms");
            
            theUrlConnection.setConnectTimeout(60000*60); //1 hr
            theUrlConnection.setReadTimeout(60000*60); //1 hr
            logger.debug("Connect Timout: "+theUrlConnection.getConnectTimeout()+" ms, ReadTimout: "+theUrlConnection.getReadTimeout()+"ms");
            
            DataOutputStream wr = new DataOutputStream ( theUrlConnection.getOutputStream());
            wr.flush ();
            wr.close ();
            InputStream is = theUrlConnection.getInputStream();
            ObjectInputStream outputFromServlet = new ObjectInputStream(is);
            output = (String)outputFromServlet.readObject();
            outputFromServlet.close();
            is.close();
            
            // statusCode is read with getInt, so a reply without that key throws and falls into
            // the catch below.
            JSONObject jsonObj = JSONObject.fromObject(output);
            if(jsonObj.getInt("statusCode") == 1) {
                output = (String)jsonObj.get("status");
            } else {
                output = "Error occurred in processing: "+ bookDirPath;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            logger.error("reprocessBookSearchText", exc);
            output = "Error occurred in processing: "+ bookDirPath;
        }
        return output;
    }
    
    /**
     * Registers one ticket with batch 0 and user 0, so no userId is sent, and reuses it for every
     * directory, one request at a time. Each directory's result string is discarded, and since
     * reprocessBookSearchText catches its own errors, one failed directory does not stop the rest.
     */
    @Override
    public void processBookTextOnly(Collection collection, List<String> bookDirList) {
        try {
            String uploadTicketId = getMediaUploadTicket(collection.getCollectionIdString(), 
                    0, 
                    0, 
                    600000L,
                    supportedUploadFormats, false);
            if (uploadTicketId == null)
                throw new Exception("processBookTextOnly failed - ticket could not be generated");
            
            for (String bookDir : bookDirList) {
                logger.info("Requesting: "+bookDir+" to be updated.");
                reprocessBookSearchText(uploadTicketId, bookDir);
            }
        } catch (Exception e) {
            logger.error("Batch creation failed ", e);
        } finally {
            // The return in finally ends the method normally, so even a ticket failure only
            // reaches the log.
            return;
        }
    }
}
