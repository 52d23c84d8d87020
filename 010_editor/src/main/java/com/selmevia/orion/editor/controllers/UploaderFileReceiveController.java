/*
 * Spring MVC controller that receives uploader traffic under any path ending in
 * uploaderfilereceiver. Media uploads are written straight below baseMediaDir in folders named
 * after the form key and the batch's lps value. Data, authority, mapping and supplemental uploads
 * are first copied into baseMediaDir/temp, each target checked by checkInside, then handed to the
 * Editor held in inscribe for saving, loading, linking or importing. Data and authority loads
 * write per-batch logs into logDir, which the two GET log endpoints rebuild from the same
 * collection id and batch id. setBaseMediaDir and setInscribe must run before requests arrive,
 * because they fill baseMediaDir, logDir and controllerHelper.
 */
package com.selmevia.orion.editor.controllers;

import au.com.bytecode.opencsv.CSVReader;

import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.MediaBatch;
import com.selmevia.inscribe.domain.jaxb.ImageResFileList;
import com.selmevia.inscribe.domain.jaxb.StringMap;
import com.selmevia.inscribe.service.CollectionService;
import com.selmevia.inscribe.service.MediaBatchService;
import com.selmevia.inscribe.service.UploaderSecurityService;
import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.ImageAnalysis;
import com.selmevia.orion.editor.domain.InscribeMediaSearchResult;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.domain.service.Editor;
import com.selmevia.orion.editor.domain.service.GoogleVisionService;
import com.selmevia.orion.editor.domain.service.UserService;
import com.selmevia.orion.editor.jobs.ImportDataFileTask;
import com.selmevia.orion.editor.jobs.LogObject;
import com.selmevia.orion.editor.media.MediaImporter;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.web.SessionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.stereotype.Controller;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/*
 * Receives media, data, authority, mapping and supplemental files sent by the uploader.
 */
@Controller
@RequestMapping("**/uploaderfilereceiver")
public class UploaderFileReceiveController {

    /**
     * Editor that every upload handler relies on for schemas, the file manager, data and authority
     * loading, linking, media XML and saving; setInscribe also derives controllerHelper from it.
     */
    protected Editor inscribe;
    /**
     * Stays null until setInscribe runs, so any handler that calls getUser before then throws
     * NullPointerException.
     */
    protected ControllerHelper controllerHelper = null;
    /**
     * Turns the XML request parameters imageResFileList and options into objects; it is filled
     * only through setJaxb2Marshaller.
     */
    private Jaxb2Marshaller jaxb2Marshaller = null;
    private final static Logger logger = Logger.getLogger(UploaderFileReceiveController.class);

    /**
     * Separator used to join every upload path built below, such as baseMediaDir + SEP + "temp".
     */
    public static final String SEP = System.getProperty("file.separator");
    public final static String JSON = "application/json";
    public final static int BUF_SIZE = 4096;
    /**
     * With the empty default, built paths start at the separator, so "" + SEP + "temp" gives
     * "/temp" on Unix; setBaseMediaDir replaces it and recomputes logDir at the same time.
     */
    private String baseMediaDir = ""; //Directory where the media directories are saved
    /**
     * Holds baseMediaDir + "/Data/logs/" once setBaseMediaDir has run; the log download and
     * existence endpoints rebuild this same folder on their own instead of reading this field.
     */
    private String logDir = "";

    private UploaderSecurityService uploaderSecurityService = null;
    private GoogleVisionService googleVisionService = null;
    private UserService userService = null;

    /**
     * Parses the submitted image resource file list. No existence check is
     * performed, so this always returns 1.
     * @param collectionId
     * @return
     */
    @SuppressWarnings("unchecked")
	@RequestMapping(value = "/server/upload/verify/{collectionId}/{batchId}", method = RequestMethod.POST)
    public @ResponseBody Integer fileExistCheck(HttpServletRequest request,
            HttpServletResponse response,
            @PathVariable("batchId") Integer batchId,
            @PathVariable("collectionId") String collectionId) {
    	boolean exists = false;

        // The cast only works when Spring's multipart resolver has wrapped the request; a plain
        // request throws ClassCastException here.
        MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
        Map<String, String[]> paramMap = multipartRequest.getParameterMap();
        Object fileListParam = paramMap.get("imageResFileList");

        // Only the first value of imageResFileList is read; when the parameter is missing, the map
        // returns null and indexing it throws NullPointerException.
        String fileList = ((String[]) fileListParam)[0];

        Source source = new StreamSource(new StringReader(fileList));
        ImageResFileList imageResFileList = null;
        try {
            // An unmarshalling failure is only printed and leaves imageResFileList null, so the
            // following getImageResFiles call then throws NullPointerException.
            imageResFileList = (ImageResFileList) jaxb2Marshaller.unmarshal(source);
        } catch (Exception e) {
            e.printStackTrace();
        }

        imageResFileList.getImageResFiles();

        return (exists ? 0 : 1);
    }


    /**
     * Writes each uploaded part to baseMediaDir/<form key>/<lps
     * value>[/<bookName>[/JP2K]]/<original name>. It returns "1" when all form keys are written or
     * no files came, and "0" for a non-multipart request or on the first failure. Files written
     * before a failure stay on disk.
     */
    @RequestMapping(value = "/server/file/upload/{batchId}", method = RequestMethod.POST)
    public @ResponseBody
    String processUpload(HttpServletRequest request,
            HttpServletResponse response,
            @PathVariable("batchId") Integer batchId) {


        // Checks the request's content type for multipart before the cast below, which would fail
        // for other requests.
        boolean isMultipart = ServletFileUpload.isMultipartContent(request);

        if (isMultipart) {

            MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
            MultiValueMap<String, MultipartFile> fileMap = multipartRequest.getMultiFileMap();
            Map<String, String[]> paramMap = multipartRequest.getParameterMap();

            Object collectionId = paramMap.get("collectionId");
            Object paramBatchId = paramMap.get("batchId");
            Object paramBookName = paramMap.get("bookName");

            // collectionId and batchId are required: a missing parameter yields null and indexing
            // it throws before the try blocks, so the request fails instead of returning "0".
            String lunaCollectionId = ((String[]) collectionId)[0];
            String bId = ((String[]) paramBatchId)[0];
            String bookName = null;

            // bookName is optional and only affects paths under the BOOK form key.
            if (paramBookName != null) {
                bookName = ((String[]) paramBookName)[0];
            }

            if (Integer.toString(batchId) != bId) {

            }

            // The collection looked up here is what the batch lookup needs to resolve the batch id
            // inside it.
            Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);

            MediaBatch batch = null;
            MediaBatchService mediaBatchService = new MediaBatchService();
            try {
                // A non-numeric batchId or an SQL error is only printed and leaves batch null; the
                // first file then fails at batch.getLps(), which the generic catch turns into "0".
                batch = mediaBatchService.getMediaBatchByBatchId(Long.parseLong(bId), collection);
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }

            if (fileMap != null) {
                // Each form key becomes a directory name, so a client sending files under "Size4"
                // gets them written below baseMediaDir/Size4.
                Iterator<?> iter = fileMap.keySet().iterator();
                while (iter.hasNext()) {
                    try {
                        String dirName = (String) iter.next();

                        List<MultipartFile> fileList = fileMap.get(dirName);
                        for (MultipartFile mpf : fileList) {

                            if (logger.isDebugEnabled()) {
                                printFileUploadDebug(mpf);
                            }

                            // Example: baseMediaDir "/media", form key "Size4" and lps value "L1"
                            // give "/media/Size4/L1".
                            String dirPath = baseMediaDir + SEP + dirName + SEP + batch.getLps().getLpsValue();

                            // book
                            if (StringUtils.isNotEmpty(bookName) && "BOOK".equals(dirName)) {
                                dirPath = dirPath + SEP + bookName;

                                if (mpf.getOriginalFilename().endsWith(".jp2")) {
                                    dirPath = dirPath + SEP + "JP2K";
                                }
                            }

                            File destFileDir = new File(dirPath);
                            // Runs before mkdirs so that a form key or bookName containing ".."
                            // that leads outside baseMediaDir throws IOException before any
                            // directory is created; the catch then returns "0".
                            checkInside(new File(baseMediaDir + SEP), destFileDir);

                            destFileDir.mkdirs();

                            File localFile = new File(dirPath + SEP + mpf.getOriginalFilename());
                            // Second check against the target folder rejects original file names
                            // that carry path segments, such as "../x.tif".
                            checkInside(destFileDir, localFile);

                            // Commons-backed files over 1,000,000 bytes are copied from their
                            // input stream in 1024-byte chunks; smaller files and other
                            // MultipartFile types go through transferTo.
                            if (mpf instanceof CommonsMultipartFile && mpf.getSize() > 1000000) {
                                InputStream input = null;
                                OutputStream output = null;
                                try {
                                    input = mpf.getInputStream();
                                    output = new FileOutputStream(localFile);
                                    byte[] buf = new byte[1024];
                                    int bytesRead;
                                    while ((bytesRead = input.read(buf)) > 0) {
                                        output.write(buf, 0, bytesRead);
                                    }
                                } finally {
                                    input.close();
                                    output.close();
                                }
                            } else {
                                // transferTo writes the part to localFile, replacing any file of
                                // that name already there.
                                mpf.transferTo(localFile);
                            }
                        }
                    } catch (IOException iox) {
                        iox.printStackTrace();
                        return "0";
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "0";
                    }
                }
            }

            // Reached when every form key was written or fileMap was null, so "1" does not prove
            // that a file was received.
            return ("1");
        }
        return "0";
    }



    /**
     * Streams the import log "<collectionId>_batch-<batchId>.log" from baseMediaDir/Data/logs/ as
     * an attachment; for collectionId "C1" and batchId 7 it reads "C1_batch-7.log".
     */
    @RequestMapping(value = "/file/upload/data/log/collectionId/{collectionId}/batchId/{batchId}", method = RequestMethod.GET,  produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
    public ResponseEntity<byte[]> downloadDataImportLog (HttpServletRequest request,
                                                         HttpServletResponse response,
                                                         @PathVariable("batchId") Integer batchId,
                                                         @PathVariable("collectionId") String collectionId) throws IOException, Exception {
        
        HttpHeaders responseHeaders = new HttpHeaders();
        String logFileName = collectionId + "_batch-" + batchId + ".log";
        // Uses a literal "/" rather than SEP, matching how setBaseMediaDir builds logDir, so both
        // point to the same folder.
        String logFilePath = baseMediaDir + "/Data/logs/" + logFileName;

        responseHeaders.add("Content-Disposition", "attachment; filename="+logFileName);

        File file = new File(logFilePath);
        // File.length returns 0 for a missing file, so a missing log gives an empty body with
        // status 200; the int cast limits the buffer to logs below 2 GB.
        byte[] fileContent = new byte[(int) file.length()];
        if (file.exists()) {

            try (InputStream inputStream = new FileInputStream(file)) {
                // A single read call fills the buffer; any bytes it does not deliver stay zero in
                // the response.
                inputStream.read(fileContent);
            }
        }
        return new ResponseEntity<byte[]>(fileContent, responseHeaders, HttpStatus.OK);
    }



    /**
     * Reports whether the import log exists: 202 ACCEPTED when the file is present, 404 NOT_FOUND
     * otherwise. The body is "File not found." in both cases, so callers must go by the status
     * code only.
     */
    @RequestMapping(value = "/file/upload/data/logs/existing/collectionId/{collectionId}/batchId/{batchId}", method = RequestMethod.GET)
    public ResponseEntity<String> checkDataImportLogExists (HttpServletRequest request,
                                                            HttpServletResponse response,
                                                            @PathVariable("batchId") Integer batchId,
                                                            @PathVariable("collectionId") String collectionId) throws IOException, Exception {

        HttpHeaders responseHeaders = new HttpHeaders();
        HttpStatus httpStatus = null;
        ResponseEntity<String> responseEntity = null;

        String logFileName = collectionId + "_batch-" + batchId + ".log";
        String logFilePath = baseMediaDir + "/Data/logs/" + logFileName;

        responseHeaders.setContentType(MediaType.TEXT_PLAIN);

        File file = new File(logFilePath);
        if (file.exists()) {
            httpStatus = HttpStatus.ACCEPTED;
        } else {
            httpStatus = HttpStatus.NOT_FOUND;
        }
        responseEntity = new ResponseEntity<String>("File not found.", responseHeaders, httpStatus);
        return responseEntity;
    }



    /**
     * For each uploaded part, copies it to the temp folder, stores it through the file manager,
     * and loads it as batch data when its extension is accepted, logging the processed record
     * count. It returns recordCount as it stands after the last loaded file, provided isSuccess is
     * still true: files giving 10 and then 5 records return "5". An IO or other error on any form
     * key resets isSuccess and the answer becomes "0".
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/file/data/upload/{batchId}", method = RequestMethod.POST)
    public @ResponseBody
    String processDataUpload(HttpServletRequest request,
            HttpServletResponse response,
            @PathVariable("batchId") long batchId) throws IOException, Exception {


        boolean isMultipart = ServletFileUpload.isMultipartContent(request);

        boolean isSuccess = false;
        int recordCount = 0;
        User user = null;

        if (isMultipart) {

            MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
            MultiValueMap<String, MultipartFile> fileMap = multipartRequest.getMultiFileMap();
            Map<String, String[]> paramMap = multipartRequest.getParameterMap();

            Object collectionId = paramMap.get("collectionId");
            Object paramBatchId = paramMap.get("batchId");
            Object recordAutoEnabled = paramMap.get("recordAutoEnabled");

            String[] collId = (String[])collectionId;
            String[] bId = (String[])paramBatchId;

            String[] recordAutoEnabled_ = (String[])recordAutoEnabled;
            // recordAutoEnabled is required; parseBoolean yields true only for "true" in any case,
            // so "yes" or "1" turn auto records off.
            boolean bRecordAutoEnabled = Boolean.parseBoolean(recordAutoEnabled_[0]);

            if (Long.toString(batchId) != bId[0]) {

            }

            if (fileMap != null) {

                // The schema and collection are fetched once for all files; the schema is
                // dereferenced for each file when the file manager stores it.
                Schema schema = inscribe.getSchema(collId[0]);
                Collection collection = CollectionService.getCollectionByLunaCollectionId(collId[0]);

                Iterator<?> iter = fileMap.keySet().iterator();
                while (iter.hasNext()) {
                    try {
                        String formKey = (String) iter.next();

                        List<MultipartFile> fileList = fileMap.get(formKey);
                        for (MultipartFile mpf : fileList) {

                            if (logger.isDebugEnabled()) {
                                printFileUploadDebug(mpf);
                            }

                            // Temp and log folders are recreated for each file; mkdirs does
                            // nothing when they already exist.
                            String tempDirPath = baseMediaDir + SEP + "temp";
                            (new File(tempDirPath)).mkdirs();

                            // log directory
                            (new File(logDir)).mkdirs();
                            // The log is named from the collection id and batch id, the same pair
                            // the two log endpoints use to build the file name they look for.
                            LogObject logObj = new LogObject(logDir, collId[0] + "_batch-" + batchId, true);

                            File f = new File(tempDirPath, mpf.getOriginalFilename());
                            // A file name such as "../x.csv" resolves outside the temp folder and
                            // throws IOException, which the outer catch turns into isSuccess =
                            // false.
                            checkInside(new File(tempDirPath), f);
                            mpf.transferTo(f);

                            //Store data file in system
                            inscribe.getFileManager().saveFile(schema.getLunaCollectionId(), f);

                            ImportDataFileTask task = new ImportDataFileTask();
                            task.setLunaCollectionId(collection.getId());
                            // controllerHelper only exists after setInscribe, so this call depends
                            // on that setter having run.
                            user = controllerHelper.getUser(request);
                            task.setUser(user);

                            // The task's type is Record when the schema carries a valid collection
                            // id, otherwise Media.
                            if (schema != null && schema.getLunaCollectionId().isValidCollection()) {
                                task.setType(Template.entityType.Record);
                            } else {
                                task.setType(Template.entityType.Media);
                            }

                            task.setInscribe(inscribe);
                            task.setSchema(schema);
                            task.setFileName(mpf.getOriginalFilename());

                            String ext = FilenameUtils.getExtension(mpf.getOriginalFilename());
                            // Only files whose extension the editor accepts are loaded and deleted
                            // afterwards; others are still stored through the file manager but
                            // remain in the temp folder.
                            if (inscribe.isValidDataFileExtension(ext)) {
                                try {
                                    // Loads synchronously and always passes entityType.Record,
                                    // independent of the type chosen for the task above; the count
                                    // returned becomes this file's recordCount.
                                    recordCount = inscribe.loadBatchDataFile( schema,
                                                                                Template.entityType.Record,
                                                                                null,
                                                                                mpf.getOriginalFilename(),
                                                                                user,
                                                                                logObj,
                                                                                batchId,
                                                                                bRecordAutoEnabled);

                                    // Only a positive count sets success; a load exception is
                                    // logged and leaves isSuccess as earlier files set it.
                                    if (recordCount > 0) {
                                        isSuccess = true;
                                    }
                                    logObj.log("Processed records: " + recordCount);
                                } catch (Exception ex) {
                                    logger.error("Error while processing  the import data file", ex);
                                }

                                //Delete temp data file
                                f.delete();
                            }

                        }
                    } catch (IOException iox) {
                        // Resets success for the whole request, even if earlier files loaded, then
                        // continues with the next form key.
                        iox.printStackTrace();
                        isSuccess = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        isSuccess = false;
                    }
                }
            }
        }
        if (isSuccess) {
            return (String.valueOf(recordCount));
        }
        return "0";
    }


    /**
     * Loads uploaded files into the authority named by authorityName, following the same temp
     * copy, store, load and delete steps as processDataUpload. It returns the last recordCount
     * while isSuccess holds, otherwise "0". An error at the form-key level resets isSuccess for
     * the whole request.
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/file/authority/upload/{batchId}", method = RequestMethod.POST)
    public @ResponseBody
    String processAuthorityUpload(HttpServletRequest request,
                                  HttpServletResponse response,
                                  @PathVariable("batchId") long batchId) throws IOException, Exception {
        
        boolean isMultipart = ServletFileUpload.isMultipartContent(request);
        boolean isSuccess = false;
        int recordCount = 0;
        User user = null;
        
        if (isMultipart) {
            
            MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
            MultiValueMap<String, MultipartFile> fileMap = multipartRequest.getMultiFileMap();
            Map<String, String[]> paramMap = multipartRequest.getParameterMap();

            Object collectionId = paramMap.get("collectionId");
            Object paramBatchId = paramMap.get("batchId");
            Object paramAuthorityName = paramMap.get("authorityName");
            
            String[] collId = (String[])collectionId;
            String[] bId = (String[])paramBatchId;
            String[] authorityName_ = (String[])paramAuthorityName;

            // authorityName is required; when it is missing, indexing null throws before any file
            // is handled.
            String authorityName = authorityName_[0];
            if (fileMap != null) {
                
                Schema schema = inscribe.getSchema(collId[0]);
                CollectionService.getCollectionByLunaCollectionId(collId[0]);
                
                Iterator<?> iter = fileMap.keySet().iterator();
                while (iter.hasNext()) {
                    try {
                        String formKey = (String) iter.next();

                        List<MultipartFile> fileList = fileMap.get(formKey);
                        for (MultipartFile mpf : fileList) {

                            String tempDirPath = baseMediaDir + SEP + "temp";
                            (new File(tempDirPath)).mkdirs();
                            
                            // log directory
                            (new File(logDir)).mkdirs();
                            LogObject logObj = new LogObject(logDir, collId[0] + "_batch-" + batchId, true);
                            
                            File f = new File(tempDirPath, mpf.getOriginalFilename());
                            // Rejects original file names that resolve outside the temp folder;
                            // the IOException lands in the catch below and clears isSuccess.
                            checkInside(new File(tempDirPath), f);
                            mpf.transferTo(f);
                            
                            //Store data file in system
                            inscribe.getFileManager().saveFile(schema.getLunaCollectionId(), f);
                            
                            // controllerHelper is built by setInscribe, so that setter must have
                            // run for the user lookup to work.
                            user = controllerHelper.getUser(request);
                            String ext = FilenameUtils.getExtension(mpf.getOriginalFilename());
                            if (inscribe.isValidDataFileExtension(ext)) {
                                try {
                                    // Loads the file synchronously into the named authority within
                                    // the given batch; its count becomes recordCount and a
                                    // positive value marks success.
                                    recordCount = inscribe.loadAuthorityFile( schema,
                                                                                authorityName,
                                                                                mpf.getOriginalFilename(),
                                                                                user,
                                                                                logObj,
                                                                                batchId);
                                    
                                    // A zero count leaves isSuccess unchanged, so one positive
                                    // file earlier keeps the request successful unless an outer
                                    // error follows.
                                    if (recordCount > 0) {
                                        isSuccess = true;
                                    }
                                    logObj.log("Processed records: " + recordCount);
                                } catch (Exception ex) {
                                    logger.error("Error while processing  the import data file", ex);
                                }
                                
                                //Delete temp data file
                                f.delete();
                            }
                            
                        }
                    } catch (IOException iox) {
                        // IO and other errors on a form key clear success for the whole request,
                        // then processing moves on to the next key.
                        iox.printStackTrace();
                        isSuccess = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        isSuccess = false;
                    }
                }
            }
        }
        if (isSuccess) {
            return (String.valueOf(recordCount));
        }
        return "0";
    }


    /** 
     * Accepts a tab delimited mapping file (TXT) whose rows hold a media file name and a supplied value,
     * groups the file names by the lower-cased supplied value and applies linking in the batch using
     * the given autoLinkOption and autoLinkField.
     * 
     * Returns 201 when the links were applied, otherwise METHOD_FAILURE with the reason in the
     * LunaStatus header.
     * */

    @RequestMapping(value = "/file/upload/mappings", method = RequestMethod.POST)
    public ResponseEntity<String> processMappingFileUpload (HttpServletRequest request,
                                                        HttpServletResponse response) throws IOException, Exception {

        boolean isMultipart = ServletFileUpload.isMultipartContent(request);

        User user = null;
        HttpHeaders responseHeaders = new HttpHeaders();
        // Keys keep first-seen order, and the map lives across all uploaded files, so each linking
        // call below also receives the mappings of files read before it in the same request.
        LinkedHashMap<String, List> suppliedValueToMediaMappings = new LinkedHashMap<String, List>();
        int linkOption = 0;

        if (isMultipart) {
            MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
            MultiValueMap<String, MultipartFile> fileMap = multipartRequest.getMultiFileMap();
            Map<String, String[]> paramMap = multipartRequest.getParameterMap();

            Object paramCollectionId = paramMap.get("collectionId");
            Object paramAutoLinkOption = paramMap.get("autoLinkOption");
            Object paramAutoLinkField = paramMap.get("autoLinkField");
            Object paramBatchId = paramMap.get("batchId");

            // All four parameters are required; a missing one makes the indexing throw before the
            // try block, so no 420 response is produced for it.
            String lunaCollectionId = ((String[]) paramCollectionId)[0];
            String autoLinkOption = ((String[]) paramAutoLinkOption)[0];
            String autoLinkField = ((String[]) paramAutoLinkField)[0];
            String batchId = ((String[]) paramBatchId)[0];

            if (fileMap != null) {

                Iterator<?> iter = fileMap.keySet().iterator();
                while (iter.hasNext()) {
                    try {
                        String formKey = (String) iter.next();
                        List<MultipartFile> fileList = fileMap.get(formKey);

                        for (MultipartFile mpf : fileList) {

                            String tempDirPath = baseMediaDir + SEP + "temp";
                            (new File(tempDirPath)).mkdirs();

                            // log directory
                            (new File(logDir)).mkdirs();
                            LogObject logObj = new LogObject(logDir, lunaCollectionId + "_batch-" + batchId, true);
                            //Save the file locally in the temp path
                            File f = new File(tempDirPath, mpf.getOriginalFilename());
                            checkInside(new File(tempDirPath), f);
                            mpf.transferTo(f);

                            //Only tab delimited TXT files are accepted
                            if (!FilenameUtils.isExtension(f.getName(), new String[] {"TXT", "txt"}))
                            {
                                logObj.log("Invalid File Extension! (" + f.getName() + ")");
                                responseHeaders.set("LunaStatus", "Invalid File Extension!");
                                return new ResponseEntity(null, responseHeaders, HttpStatus.METHOD_FAILURE);
                            }

                            // Rows are split on tabs; opencsv's default quote character still
                            // applies, so a double-quoted field may contain tabs.
                            CSVReader reader = new CSVReader(new FileReader(f.getAbsolutePath()), '\t');
                            List<String[]> mappings = reader.readAll();
                            for (String[] mapping : mappings)
                            {
                                // Rows with fewer than two columns or a blank first or second
                                // column are skipped; columns after the second are ignored.
                                if (mapping == null || mapping.length < 2 || StringUtils.isBlank(mapping[0]) || StringUtils.isBlank(mapping[1]))
                                    continue;

                                String filename = mapping[0];
                                // The value is lower-cased so rows "a.jpg<TAB>X1" and
                                // "b.jpg<TAB>x1" group as {"x1": [a.jpg, b.jpg]}; file names keep
                                // their case.
                                String value = mapping[1].toLowerCase();

                                List mediaList;
                                if (suppliedValueToMediaMappings.containsKey(value))
                                {
                                    mediaList = suppliedValueToMediaMappings.get(value);
                                }
                                else
                                {
                                    mediaList = new ArrayList();
                                }

                                mediaList.add(filename);
                                // Putting the list back stores it for a new key; for an existing
                                // key it replaces the entry with the same list.
                                suppliedValueToMediaMappings.put(value, mediaList);
                            }
                            // Closing the reader releases the file handle before the delete below,
                            // which some platforms require.
                            reader.close();

                            //Delete file from server cache
                            if (f.exists())
                            {
                                boolean isDeleted = f.delete();
                                if (!isDeleted)
                                {
                                    logger.error("File: " + f.getAbsolutePath() + " could not be deleted");
                                }
                            }

                            // The user comes from the session here, not from controllerHelper; it
                            // stays null when the authenticated entity is not a User.
                            Authenticable authObj = SessionManager.getAuthenticatedEntity(request);
                            if (authObj instanceof User)
                            {
                                user = (User)authObj;
                            }

                            // A non-numeric autoLinkOption throws NumberFormatException, which the
                            // catch below answers with 420 METHOD_FAILURE.
                            linkOption = Integer.parseInt(autoLinkOption);

                            // Called once per uploaded file, each time with the whole accumulated
                            // map.
                            inscribe.applyLinkingByMappingFile(linkOption, autoLinkField, lunaCollectionId, batchId, user, suppliedValueToMediaMappings);
                        }

                    }
                    catch(Exception e) {
                        // Any failure while reading a file or linking ends the request with 420
                        // METHOD_FAILURE and "Error in applying links!" in the LunaStatus header.
                        e.printStackTrace();
                        responseHeaders.set("LunaStatus", "Error in applying links!");
                        return new ResponseEntity(null, responseHeaders, HttpStatus.METHOD_FAILURE);
                    }
                }
            }
        }
        // Also reached for non-multipart requests or when no files were sent, so 201 does not by
        // itself mean that links were applied.
        responseHeaders.set("LunaStatus", "created");
        return new ResponseEntity("", responseHeaders, HttpStatus.CREATED);
    }


    /**
     * Runs a Google Vision analysis on a media item and stores the result in the media XML.
     * Expected multipart parameters: collectionId, batchId, mediaId and options, an XML StringMap
     * whose keys name the requested features (LABEL_DETECTION, TEXT_DETECTION, LANDMARK_DETECTION,
     * DOCUMENT_TEXT_DETECTION).
     * 
     * @param request containing the parameters
     * @param response 
     * @return
     * @throws Exception
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @RequestMapping(value = "/imageAnalysis", method = RequestMethod.POST)
    public ResponseEntity<String> imageAnalysisHandler(HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
        boolean isMultipart = ServletFileUpload.isMultipartContent(request);

        HttpHeaders responseHeaders = new HttpHeaders();

        if (isMultipart) {
            MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
            Map<String, String[]> paramMap = multipartRequest.getParameterMap();
            Set <String> options = null;

            Object paramCollectionId = paramMap.get("collectionId");
            Object paramBatchId = paramMap.get("batchId");
            Object paramMediaId = paramMap.get("mediaId");
            Object paramOptions = paramMap.get("options");

            // options is required; a missing parameter throws NullPointerException out of the
            // handler.
            Source source = new StreamSource(new StringReader(((String[]) paramOptions)[0]));

            try { 
                // Only the key set of the StringMap is used; an unmarshalling failure leaves
                // options null and the feature loop below then throws.
                StringMap sm = (StringMap) jaxb2Marshaller.unmarshal(source);
                options = sm.getFieldMap().keySet();
            }
            catch (Exception e) {
                e.printStackTrace();    
            }

            String lunaCollectionId = ((String[]) paramCollectionId)[0];
            String mediaId = ((String[]) paramMediaId)[0];
            String batchId = ((String[]) paramBatchId)[0];

            Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);

            MediaBatch batch = null;
            MediaBatchService mediaBatchService = new MediaBatchService();

            try {
                // A non-numeric batchId or an SQL error is only logged and leaves batch null;
                // getLocalFile then throws when it reads the batch's lps, and the exception leaves
                // the handler.
                batch = mediaBatchService.getMediaBatchByBatchId(Long.parseLong(batchId), collection);
            } catch (NumberFormatException e1) {

                logger.error("Error in getting batch!", e1);
            }
            catch (SQLException e1) {
                logger.error("Error in getting batch!", e1);
            }

            // Starts looking at size 4 and falls back to smaller sizes; a missing local file is
            // only logged, since the analysis below works from the search result and the media
            // XML.
            File imageFile = getLocalFile(new LunaCollectionId(lunaCollectionId), mediaId, 4, batch);
            if (imageFile == null) {
                logger.error("Unable to locate local file for media: " + mediaId);
            }

            // Option names map to integer codes exactly as the if chain below gives them:
            // LABEL_DETECTION 1, TEXT_DETECTION 2, LANDMARK_DETECTION 3, DOCUMENT_TEXT_DETECTION
            // 8. Matching ignores case, unknown names add nothing, and an empty list skips the
            // analysis.
            List<Integer> features = new ArrayList<Integer>();

            Iterator<String> itr = options.iterator();
            while(itr.hasNext()) {

                String f = itr.next();
                if (f.equalsIgnoreCase("LABEL_DETECTION"))
                    features.add(1);

                if (f.equalsIgnoreCase("LANDMARK_DETECTION"))
                    features.add(3);

                if (f.equalsIgnoreCase("TEXT_DETECTION"))
                    features.add(2);

                if (f.equalsIgnoreCase("DOCUMENT_TEXT_DETECTION"))
                    features.add(8);


            }

            User user = null;
            try{
                // A failed user lookup is only printed; the search and save below then run with a
                // null user.
                user = controllerHelper.getUser(request);
            }catch (Exception e) {
                e.printStackTrace();
            }

            String query = SearchDAO.INTERNAL._MEDIAID.toString() + ":" + mediaId;
            List<String> fields = new ArrayList<String>();
            fields.add(SearchDAO.INTERNAL._MEDIA_BATCHID.toString());

            fields.add("field_title");
            fields.add("field_description");
            fields.add("field_copyright");


            InscribeMediaSearchResult mediaSearchResult = inscribe.findMedia( new LunaCollectionId(lunaCollectionId), query, fields, null, null, 0, -1, user);

            logger.debug("mediaSearchResult #: " + mediaSearchResult.getTotalResults());

            //Trigger the google vision analysis service...

            GoogleVisionService gvs = googleVisionService;

            // The media XML is loaded before the analysis so that a result can be attached to it
            // and saved.
            MediaVo mediaXml = inscribe.getMediaXml(new LunaCollectionId(lunaCollectionId), mediaId, true);

            // Analysis runs only when at least one feature was requested and the search found the
            // media; only the first hit is used.
            if (features.size() > 0 && mediaSearchResult!=null && mediaSearchResult.getMediaList().size() > 0)
            { 
                ImageAnalysis ia = null;
                try
                {
                	// The first attempt passes only the search hit; an exception is printed and
                	// treated like a null result.
                	ia = gvs.requestAnalysis(mediaSearchResult.getMediaList().get(0), features);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // The fallback attempt also passes the collection id and media XML; the log
                // messages name the two attempts "using url" and "by sending media file".
                if (ia == null)
                {
                    logger.debug("Image Analysis failed using url");
                    ia = gvs.requestAnalysis(mediaSearchResult.getMediaList().get(0),new LunaCollectionId(lunaCollectionId),mediaXml,features);
                }

                if (ia != null)
                {
                    // The analysis is added to the media XML, which is then saved with a fixed
                    // change note; a save failure is only logged.
                    mediaXml.addImageAnalysis(ia);

                    try
                    {
                        inscribe.saveMedia(collection.getId(), mediaXml, user, "Image Analysis added thru uploader", true);
                    }
                    catch(Exception e)
                    {
                        logger.error("MediaVo Xml could not be saved in repository-" + e.toString());
                    }
                }
                else
                {
                    logger.debug("Image Analysis failed using url and by sending media file");
                }
            }
        }
        // Returns 201 "created" in every path that reaches here, including non-multipart requests
        // and failed analyses.
        responseHeaders.set("LunaStatus", "created");
        return new ResponseEntity("", responseHeaders, HttpStatus.CREATED);
    }


    /**
     * Receives supplemental files for a media item and imports them as
     * supplemental media of that item.
     * 
     * collectionId: {COLLECTION_ID}
     *  
     * @param request multipart request with the collectionId parameter and the supplemental files
     * @param response
     * @param srcMediaId id of the media the files belong to
     * @return
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/server/suppl/upload/{srcMediaId}", method = RequestMethod.POST)
    public ResponseEntity<String> processSupplUpload(HttpServletRequest request, 
                                                        HttpServletResponse response, 
                                                        @PathVariable("srcMediaId") String srcMediaId) 
    {
        // The user is looked up before the multipart check, so this needs controllerHelper even
        // for requests that end as "Invalid Request".
        User user = controllerHelper.getUser(request);
        Iterator<String> fileNames = null;
        List<File> supplFiles = null;
        MediaVo srcMedia = null;
        long batchId = -1;

        HttpHeaders responseHeaders = new HttpHeaders();
        
        boolean isMultipart = ServletFileUpload.isMultipartContent(request);
        String path = baseMediaDir;

        if (isMultipart) {
            MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
            Map<String, String[]> paramMap = multipartRequest.getParameterMap();

            Object collectionId = paramMap.get("collectionId");
            
            String lunaCollectionId = ((String[]) collectionId)[0];
            Collection collection = CollectionService.getCollectionByLunaCollectionId(lunaCollectionId);
            
            try {
                // A collection id that resolves to no collection throws here; the catch below logs
                // it, supplFiles stays null, nothing is imported and the response is still 201.
                srcMedia = inscribe.getMediaXml(collection.getId(), srcMediaId, true);
                
                if (request instanceof MultipartHttpServletRequest)
                {
                    multipartRequest = (MultipartHttpServletRequest)request;
                    fileNames = multipartRequest.getFileNames();
                }
                
                if (fileNames != null)
                {
                    supplFiles = new ArrayList<File>();
                    while (fileNames.hasNext())
                    {
                        // getFile returns one file per field name, so only the first of several
                        // files sent under the same name is taken.
                        MultipartFile uploadedFile = multipartRequest.getFile(fileNames.next());
                        if (uploadedFile != null)
                        {
                            String tempDirPath = baseMediaDir + SEP + "temp";

                            File f = new File(tempDirPath, uploadedFile.getOriginalFilename());
                            checkInside(new File(tempDirPath), f);
                            uploadedFile.transferTo(f);

                            inscribe.getFileManager().saveFile(collection.getId(), f);
                            
                            // After the file manager stores the temp copy, the list holds the path
                            // the manager reports, so the import works on the stored copy.
                            f = new File(inscribe.getFileManager().getFullPath(collection.getId(), f.getName(), null));
                            supplFiles.add(f);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                logger.error("Error in receiving files in processSupplUpload()", e);
            }
            
            //Start importing the supplemental media
            if (supplFiles != null && !supplFiles.isEmpty())
            {
                MediaImporter mediaImporter = new MediaImporter(inscribe);

                if (srcMedia != null)
                {
                    // The source media's batch id is used when it loaded; a non-numeric value
                    // throws NumberFormatException out of the handler, as this line is outside any
                    // try.
                    batchId = Long.parseLong(srcMedia.getBatchId());
                }

                // With no source media or a batch id below 1, the collection's default batch for
                // the user is used; if that lookup fails, batchId stays -1 for the import.
                if (batchId < 1)
                {
                    try {
                        batchId = mediaImporter.getDefaultBatchId(collection, user);                	
                    }
                    catch(Exception e)
                    {
                        logger.error("Error in getting default batch ID", e);
                    }
                }

                try {
                    // Import failures are only logged, so the client cannot tell them apart from
                    // success.
                    mediaImporter.importSupplMedia(batchId, srcMedia, supplFiles, collection, user, "Supplement import thru Uploader");
                }
                catch(Exception e)
                {
                    logger.error("Error in importing suppl media", e);
                }
            }
            
            // Any multipart request gets 201 here, whatever happened during receiving or
            // importing.
            responseHeaders.set("LunaStatus", "created");
            return new ResponseEntity("", responseHeaders, HttpStatus.CREATED);
        }
        // Non-multipart requests are answered with 420 METHOD_FAILURE and "Invalid Request".
        responseHeaders.set("LunaStatus", "Invalid Request");
        return new ResponseEntity(null, responseHeaders, HttpStatus.METHOD_FAILURE);
    }
    

    // Ensures that the given file lies below the given directory
    private static void checkInside(File dir, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links, so "/media/temp/../x" is compared as
        // "/media/x".
        String dirPath = dir.getCanonicalPath();
        // The trailing separator stops a sibling with the same prefix from passing:
        // "/media/temp2/a" does not start with "/media/temp/". A file equal to the folder itself
        // is rejected for the same reason.
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(dirPath)) {
            throw new IOException("Invalid file path: " + file.getPath());
        }
    }

    // Looks for the local JPG of the media, starting at the given size and falling back to smaller sizes
    private File getLocalFile(LunaCollectionId cid, String mediaId, int size, MediaBatch batch) throws Exception {
        // The media XML supplies the URL for each size; a failure to load it throws out of this
        // method.
        MediaVo mediaXml = inscribe.getMediaXml(cid, mediaId, true);

        // Tries sizes from size down to 1; for size 4, lps "L1" and URL ending "abc.png" it checks
        // "/media/Size4/L1/abc.jpg", then Size3, Size2 and Size1, and returns null if none exists.
        for (int i = size; i > 0; i--) {
            String url = mediaXml.getUrlSize(i);

            String dirPath = baseMediaDir + SEP + "Size" + i + SEP + batch.getLps().getLpsValue();

            File localFile = new File(dirPath + SEP + FilenameUtils.getBaseName(url) + ".jpg");
            if (localFile.exists()) {
                return localFile;
            }
        }
        return null;
    }

    /**
     * Sets the media root and derives logDir from it, so later changes to baseMediaDir must go
     * through this setter to keep both in step.
     */
    public void setBaseMediaDir(String baseMediaDir) {
        this.baseMediaDir = baseMediaDir;

        this.logDir = this.baseMediaDir + "/Data/logs/";
    }

    public void setJaxb2Marshaller(Jaxb2Marshaller marshaller) {
        this.jaxb2Marshaller = marshaller;
    }

    /**
     * Rebuilds controllerHelper around the new Editor; handlers that need the user depend on this
     * having run.
     */
    public void setInscribe(Editor inscribe) {
        this.inscribe = inscribe;
        controllerHelper = new ControllerHelper(this.inscribe);
    }

    @Autowired
    public void setUploaderSecurityService(UploaderSecurityService uploaderSecurityService) {
        this.uploaderSecurityService = uploaderSecurityService;
    }

    @Autowired
    public void setGoogleVisionService(GoogleVisionService gvs)
    {
    	this.googleVisionService = gvs;
    }
    
    @Autowired
    public void setUserService(UserService userService)
    {
        this.userService = userService;
    }
    
    /**
     * Called only when debug logging is on; it logs CommonsMultipartFile parts only, and adds the
     * disk size and store location only when the item has been stored on disk rather than kept in
     * memory.
     */
    private void printFileUploadDebug(MultipartFile mpf) {
        if (mpf instanceof CommonsMultipartFile) {
            CommonsMultipartFile cmpf = (CommonsMultipartFile) mpf;
            FileItem fi = cmpf.getFileItem();
            boolean isDiskFile = false;
            boolean isDiskFileExists = false;
            long diskFileSize = 0L;
            String diskStoreLocation = "";
            if (fi instanceof DiskFileItem && !fi.isInMemory()) {
                isDiskFile = true;
                DiskFileItem dfi = (DiskFileItem)fi;
                diskFileSize = dfi.getSize();
                isDiskFileExists = dfi.getStoreLocation().exists();
                diskStoreLocation = dfi.getStoreLocation().getAbsolutePath();
            }
            logger.debug("File name: " + fi.getName() + " File size: " + cmpf.getSize() +  " Disk File size: " + diskFileSize + " isInMemory? " + fi.isInMemory() +
                    " DiskFileItem? " +  isDiskFile + " DiskFileExists? " + isDiskFileExists + " DiskStoreLocation: " + diskStoreLocation);
        }
    }
}
