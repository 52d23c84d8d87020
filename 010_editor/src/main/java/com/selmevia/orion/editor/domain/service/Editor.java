package com.selmevia.orion.editor.domain.service;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.FileImportStatus;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.service.FileImportStatusService;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.exporter.RecordDataExportManager;
import com.selmevia.orion.editor.importer.JDBCLoader;
import com.selmevia.orion.editor.importer.JDBCReader;
import com.selmevia.orion.editor.jobs.LogObject;
import com.selmevia.orion.editor.publisher.LibraryPublishManager;
import com.selmevia.orion.editor.restriction.RestrictionActionManager;
import com.selmevia.orion.editor.support.FileManagerDAO;
import com.selmevia.orion.editor.support.MarcXMLMapper;
import com.selmevia.orion.editor.support.MediaGeneratorDAO;
import com.selmevia.orion.editor.support.MediaManagerDAO;
import com.selmevia.orion.editor.support.RepositoryDAO;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.util.XmlUtil;
import com.selmevia.publisher.distribution.exporter.MediaCollectionExporter;

import java.io.File;
import java.io.StringReader;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.context.ApplicationContext;

public class Editor {
    public static final String BASE = "/editor/e";
    public static final String ROOT = "/editor";
    private static final Logger logger = Logger.getLogger(Editor.class);
    protected RepositoryDAO repository;
    private FileManagerDAO fileManager;
    protected LibraryPublishManager publishManager;
    protected int defaultResultsSize = 25;
    protected List<Collection> collectionCache = null;
    protected Map<String, String> collectionOwners = new HashMap<String, String>();
    protected HashMap<String, Document> recordCache = new HashMap<String, Document>();
    /**
     * This cache is static, so it is shared by all Editor instances. Hashtable synchronizes each
     * individual call, but not sequences of calls.
     */
    protected static Hashtable<String, InscribeMedia> mediaCache = new Hashtable<String, InscribeMedia>();
    protected Hashtable<LunaCollectionId, List<String>> collectionMediaFields = new Hashtable<LunaCollectionId, List<String>>();
    SchedulerFactory schedFact = new StdSchedulerFactory();
    Scheduler sched = null;
    private static ApplicationContext applicationContext;
    protected SearchDAO searcher;
    protected MediaGeneratorDAO mediaGenerator;
    protected MediaManagerDAO mediaManager;
    protected boolean processMedia = true;
    protected String watchDir = null;
    protected List<String> additionalParts;
    protected List<String> datePatterns;
    protected FileImportStatusService fileImportStatusService;
    protected RecordDataExportManager recordDataExportManager;
    protected RestrictionActionManager restrictionActionManager;
    protected MediaCollectionExporter mediaCollectionExporter = null;
    protected List<String> superAdminList = new ArrayList<String>();
    public static final int LINKING_OPTION_UNLINKED_MEDIA_OR_RECORDS = 1;
    public static final int LINKING_OPTION_ANY_MEDIA_OR_RECORDS = 2;
    public static final int LINKING_OPTION_BATCH_MEDIA_OR_RECORDS = 3;
    public static final int REFERENCE_IMAGE_OPTION_MISC_IN_BATCH = 1;
    public static final int REFERENCE_IMAGE_OPTION_MISC_IN_COLLECTION = 2;
    public static final String SEARCH_BY_MEDIAFIELD_PREFIX = "$media_";
    public static final String SEARCH_BY_RECORDFIELD_PREFIX = "$record_";
    protected boolean populateTimestamp = false;

    /**
     * sets the additional parts
     *
     * @param parts
     */
    public void setAdditionalParts(List<String> parts) {
        this.additionalParts = parts;
    }

    public String getWatchDir() {
        return watchDir;
    }

    public void setWatchDir(String watchDir) {
        this.watchDir = watchDir;
    }

    public boolean canProcessMedia() {
        return processMedia;
    }

    public void setProcessMedia(boolean process) {
        this.processMedia = process;
    }

    public java.util.Collection<String> listCategories(LunaCollectionId lunaCollectionId) {
        return getRepository().listCategories(lunaCollectionId);
    }

    public MediaGeneratorDAO getMediaGenerator() {
        return mediaGenerator;
    }

    public void setMediaGenerator(MediaGeneratorDAO mediaGenerator) {
        this.mediaGenerator = mediaGenerator;
    }

    public MediaManagerDAO getMediaManager() {
        return mediaManager;
    }

    public void setMediaManager(MediaManagerDAO mediaManager) {
        this.mediaManager = mediaManager;
    }

    /**
     * The match ignores case. A null ext throws a NullPointerException.
     */
    public boolean isValidDataFileExtension(String ext) {
        // mrc is accepted here, but loadDataFile and loadAuthorityFile reject it as unsupported;
        // only loadBatchDataFile converts it.
        if (ext.equalsIgnoreCase("txt") || ext.equalsIgnoreCase("tab") || ext.equalsIgnoreCase("xml") || ext.equalsIgnoreCase("csv") || ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("mrc")) {
            return true;
        } else {
            return false;
        }
    }

    public void loadDataFile(Schema schema, Template.entityType entityType, String entityName, String fileName, User user, LogObject logObj) throws Exception {
        logObj.log("loading datafile:" + fileName + "( collection ID: " + schema.getLunaCollectionId() + ")");
        String file = getFileManager().getFullPath(schema.getLunaCollectionId(), fileName, null);
        String ext = FilenameUtils.getExtension(fileName);
        if (!isValidDataFileExtension(ext)) {
            throw new Exception("Datafile is not a valid extension:" + ext);
        } else if (ext.equalsIgnoreCase("csv") || ext.equalsIgnoreCase("xls")) {
            // In this method an exception thrown anywhere in the CSV or XLS branch, including from
            // structure validation, is logged and swallowed. The caller returns normally and gets
            // no signal that nothing was loaded.
            try {
                JDBCReader reader = new JDBCReader();
                // Only CSV gets a reader configuration here. An XLS file reaches getFileResults
                // without the configureXLS call that the batch and authority loaders make.
                if (ext.equalsIgnoreCase("csv")) {
                    reader.configureCSV(file, ",");
                }
                logObj.log(StringUtils.join(schema.getTemplate().getFieldList(), ", "));
                ResultSet results = reader.getFileResults();
                JDBCLoader loader = new JDBCLoader(this, schema, results, file, logObj);
                loader.validateStructure(); //make sure all columns are accounted for

                ArrayList<String> cols = new ArrayList<String>();
                for (int i = 1; i <= results.getMetaData().getColumnCount(); i++) {
                    cols.add(results.getMetaData().getColumnName(i));
                }
                logger.debug(cols.toString());
                try {
                    while (loader.hasMore()) {
                        loader.constructRecord(user);
                    }
                } finally {
                    commitIndex();
                }
                // The index is committed once more after the finally block above has already
                // committed it, so a successful CSV or XLS load commits twice.
                commitIndex();
                results.close();
                reader.close();
            } catch (Exception e) {
                logger.error("Error while processing  the import data file", e);
            }
        } else if (ext.equalsIgnoreCase("xml")) {
            // external entities and DTDs are not loaded from uploaded files
            SAXReader saxReader = new SAXReader();
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document d = saxReader.read(new StringReader(FileUtils.readFileToString(new File(file))));
            try {
                // The query selects every element at any depth named Record, record, RECORD or the
                // template's primary entity name. Each match is detached before it is saved, so
                // its subtree goes out as its own document.
                for (Element el : (List<Element>) d.selectNodes("//descendant-or-self::*[self::" + Template.entityType.Record.toString() + " or self::" + Template.entityType.Record.toString().toLowerCase() + " or self::" + Template.entityType.Record.toString().toUpperCase() + " or self::" + schema.getTemplate().getPrimaryEntityName() + "]")) {
                    // Detaching is required because DocumentHelper.createDocument needs an element
                    // with no parent. It also removes the element from the source document while
                    // the loop is running.
                    el.detach();
                    String id = el.attributeValue("id");
                    if (StringUtils.isEmpty(id)) {
                        //generate an id
                        id = this.generateId(schema.getLunaCollectionId());
                    }
                    logger.info("record id:" + id);
                    Document n = DocumentHelper.createDocument(el);
                    this.saveRecord(schema, Template.entityType.Record, id, n, user, "loading record");
                }
            } finally {
                commitIndex();
            }
        } else {
            throw new Exception("unsupported file extension:" + ext);
        }
    }

    /**
     * for batch importing of collection data records
     */
    public int loadBatchDataFile(Schema schema, Template.entityType entityType, String entityName, String fileName, User user, LogObject logObj, long batchId, boolean autoEnable) throws Exception {
        int recordCount = 0;
        FileImportStatus status = new FileImportStatus(batchId, fileName);
        status.setStatus(1);
        fileImportStatusService.addStatus(batchId, fileName, status);
        logObj.log("Loading datafile: " + fileName + " ( collection ID: " + schema.getLunaCollectionId() + " )");
        String file = getFileManager().getFullPath(schema.getLunaCollectionId(), fileName, null);
        String ext = FilenameUtils.getExtension(fileName);
        if (!isValidDataFileExtension(ext)) {
            String msg = "Datafile is not a valid extension: " + ext;
            status.setStatus(2);
            status.addMessage(msg);
            fileImportStatusService.addStatus(batchId, fileName, status);
            logObj.log(msg);
            throw new Exception(msg);
        }
        // This cast requires getRecordFields to return a LinkedHashMap. The inverted map below
        // lets columns match display names case-insensitively; if two fields share a display name,
        // the later field wins.
        LinkedHashMap<String, String> fieldToDisplayFieldMap = (LinkedHashMap<String, String>) getRecordFields(schema, null);
        // The inverse map is keyed by display name, so spreadsheet headers are matched to field
        // names regardless of case.
        CaseInsensitiveMap displayFieldToFieldMap = new CaseInsensitiveMap();
        for (String s : fieldToDisplayFieldMap.keySet()) {
            displayFieldToFieldMap.put(fieldToDisplayFieldMap.get(s), s);
        }

        try {
            if (ext.equalsIgnoreCase("csv") || ext.equalsIgnoreCase("xls")) {
                try {
                    JDBCReader reader = new JDBCReader();
                    if (ext.equalsIgnoreCase("csv")) {
                        reader.configureCSV(file, ",");
                    } else {
                        reader.configureXLS(file);
                    }
                    logObj.log("Fields: " + StringUtils.join(schema.getTemplate().getFieldList(), ", "));
                    logObj.log("Display Fields: " + StringUtils.join(fieldToDisplayFieldMap.values(), ", "));
                    ResultSet results = null;
                    try {
                        results = reader.getFileResults();
                    } catch (Exception e) {
                        status.setStatus(2);
                        status.addMessage("Problem occurred when reading data file!");
                        logObj.log("Problem occurred when reading data file!");
                        status.addMessage(e.getMessage());
                        logObj.log(e.getMessage());
                        fileImportStatusService.addStatus(batchId, fileName, status);
                        throw e;
                    }
                    JDBCLoader loader = new JDBCLoader(this, schema, results, file, logObj, batchId);
                    try {
                        loader.validateStructure(displayFieldToFieldMap); //make sure all columns are accounted for
                    } catch (Exception e) {
                        status.setStatus(2);
                        status.addMessage("Invalid Structure");
                        logObj.log("Invalid Structure");
                        status.addMessage(e.getMessage());
                        logObj.log(e.getMessage());
                        fileImportStatusService.addStatus(batchId, fileName, status);
                        throw e;
                    }

                    ArrayList<String> cols = new ArrayList<String>();
                    for (int i = 1; i <= results.getMetaData().getColumnCount(); i++) {
                        cols.add(results.getMetaData().getColumnName(i));
                    }
                    logger.debug(cols.toString());

                    while (loader.hasMore()) {
                        try {
                            boolean success = loader.constructMultiValueRecord(user, autoEnable, displayFieldToFieldMap);
                            // A row where constructMultiValueRecord returns false increments
                            // neither count, so it is silently excluded from the total.
                            if (success) {
                                recordCount++;
                                status.incrementSuccessfulCount();
                                status.incrementTotalCount();
                            }
                        } catch (Exception e) {
                            status.setStatus(2);
                            String msg = "Row #" + loader.getCurrentPos() + " - " + e.getMessage();
                            status.addMessage(msg);
                            logObj.log(msg);
                            status.incrementTotalCount();
                            e.printStackTrace();
                        }
                        // Status is written back after every row, whatever the outcome, so
                        // progress can be followed while a long import runs.
                        fileImportStatusService.addStatus(batchId, fileName, status); //update status after each row
                    }

                    results.close();
                    reader.close();
                } catch (Exception e) {
                    logger.error("Error while processing  the import data file", e);
                }
            } else if (ext.equalsIgnoreCase("xml") || ext.equalsIgnoreCase("mrc")) {
                Document d;
                if (ext.equalsIgnoreCase("mrc")) {
                    d = MarcXMLMapper.marc2ImportXml(new File(file), schema);
                } else {
                    String text = FileUtils.readFileToString(new File(file), "UTF-8");
                    // XML comments are removed with a non-greedy, dot-matches-newline pattern
                    // before parsing. The text is then trimmed, because a document that has
                    // leading whitespace or a comment before the prolog can fail to parse.
                    text = StringUtils.trim(text.replaceAll("(?s)<!--.*?-->", ""));
                    // external entities and DTDs are not loaded from uploaded files
                    SAXReader saxReader = new SAXReader();
                    saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    d = saxReader.read(new StringReader(text));
                }
                int recordPos = 0;
                // Each matched element is counted in the total before any processing starts. A
                // record that later throws still counts toward the total but not toward the
                // successful count.
                for (Element el : (List<Element>) d.selectNodes("//descendant-or-self::*[self::" + Template.entityType.Record.toString() + " or self::" + Template.entityType.Record.toString().toLowerCase() + " or self::" + Template.entityType.Record.toString().toUpperCase() + " or self::" + schema.getTemplate().getPrimaryEntityName() + "]")) {
                    status.incrementTotalCount();
                    recordPos++;
                    fileImportStatusService.addStatus(batchId, fileName, status); //update status after each record
                    try {
                        el.detach();
                        // The record element and every nested fieldGroup are renamed to entity, so
                        // imported XML matches the entityList structure that Record expects. Id
                        // attributes are stripped from the subtree, and the record id is read from
                        // el afterwards.
                        el.setName("entity");
                        //convert all nested fieldGroups to entity
                        XmlUtil.renameElements(el, "fieldGroup", "entity");
                        XmlUtil.removeIdAttribute(el);
                        // The entity name falls back in this order: the name attribute, then the
                        // entityName argument, then the template's primary entity name. If all
                        // three are empty, no name attribute is added.
                        String primaryEntityName = el.attributeValue("name");
                        if (StringUtils.isEmpty(primaryEntityName)) {
                            if (entityName == null) {
                                primaryEntityName = schema.getTemplate().getPrimaryEntityName();
                            } else {
                                primaryEntityName = entityName;
                            }

                            if (StringUtils.isNotEmpty(primaryEntityName)) {
                                el.addAttribute("name", primaryEntityName);
                            }
                        }
                        // The removeIdAttribute call above runs before this lookup, so this read
                        // only returns a value if that call leaves el's own id in place. Otherwise
                        // a new id is generated for every XML record.
                        String id = el.attributeValue("id");
                        if (StringUtils.isEmpty(id)) {
                            //generate an id
                            id = this.generateId(schema.getLunaCollectionId());
                        }
                        logger.info("record id:" + id);

                        Record r = new Record(schema, Template.entityType.Record, "", id, user);
                        r.addBatchId(batchId);

                        // A status of "1" is set when autoEnable is true and "0" otherwise, before
                        // the record is first saved.
                        if (autoEnable) {
                            r.setStatus("1");
                        } else {
                            r.setStatus("0");
                        }

                        // This assumes the new Record document always contains an entityList
                        // element. If it does not, entityListEl is null and the record fails with
                        // a NullPointerException that the per-record catch reports.
                        Element entityListEl = (Element) r.getDocument().selectSingleNode("//descendant-or-self::entityList");
                        entityListEl.add(el);

                        saveRecord(schema, Template.entityType.Record, id, r.getDocument(), user, "loading record from " + file);
                        recordCount++;
                        status.incrementSuccessfulCount();
                        fileImportStatusService.addStatus(batchId, fileName, status); //update status after each record
                    } catch (Exception e) {
                        status.setStatus(2);
                        status.addMessage(e.getMessage());
                        fileImportStatusService.addStatus(batchId, fileName, status); //update status after each record
                        logObj.log("Record Position: " + recordPos + " - " + e.getMessage());
                        logger.error(e.getMessage());
                        e.printStackTrace();
                    }
                }
            } else {
                String msg = "unsupported file extension:" + ext;
                status.setStatus(2);
                status.addMessage(msg);
                logObj.log(msg);
                fileImportStatusService.addStatus(batchId, fileName, status);
                throw new Exception(msg);
            }
        } finally {
            fileImportStatusService.finalizeStatus(batchId, fileName);
            if (recordCount > 0) {
                commitIndex();
            }
        }

        // The status values 3 and 4 are read here after finalizeStatus; this method itself only
        // sets 1 and 2.
        if (status.getStatus() == 3) {
            logObj.log("Data import ended with error(s).");
        } else if (status.getStatus() == 4) {
            logObj.log("Data import ended successfully.");
        }

        logObj.log("Total number of records identified: " + status.getTotalRecordCount());
        return recordCount;
    }

    public int loadAuthorityFile(Schema schema, String authorityName, String fileName, User user, LogObject logObj, long batchId) throws Exception {
        int recordCount = 0;
        FileImportStatus status = new FileImportStatus(batchId, fileName);
        status.setStatus(1);
        fileImportStatusService.addStatus(batchId, fileName, status);

        logObj.log("Loading authority file: " + fileName + " ( collection ID: " + schema.getLunaCollectionId() + " )");
        String file = getFileManager().getFullPath(schema.getLunaCollectionId(), fileName, null);
        String ext = FilenameUtils.getExtension(fileName);
        if (!isValidDataFileExtension(ext)) {
            String msg = "Datafile contains invalid extension: " + ext;
            status.setStatus(2);
            status.addMessage(msg);
            fileImportStatusService.addStatus(batchId, fileName, status);
            logObj.log(msg);
            throw new Exception(msg);
        }
        // Field names come from the authority's entity fields, not from the record template. The
        // Fields line logged below still lists the template fields.
        LinkedHashMap<String, String> fieldToDisplayFieldMap = getEntityFields(schema, authorityName);
        CaseInsensitiveMap displayFieldToFieldMap = new CaseInsensitiveMap();
        for (String s : fieldToDisplayFieldMap.keySet()) {
            displayFieldToFieldMap.put(fieldToDisplayFieldMap.get(s), s);
        }

        try {
            if (ext.equalsIgnoreCase("csv") || ext.equalsIgnoreCase("xls")) {
                try {
                    JDBCReader reader = new JDBCReader();
                    if (ext.equalsIgnoreCase("csv")) {
                        reader.configureCSV(file, ",");
                    } else {
                        reader.configureXLS(file);
                    }
                    logObj.log("Fields: " + StringUtils.join(schema.getTemplate().getFieldList(), ", "));
                    logObj.log("Display Fields: " + StringUtils.join(fieldToDisplayFieldMap.values(), ", "));
                    ResultSet results = null;
                    try {
                        results = reader.getFileResults();
                    } catch (Exception e) {
                        status.setStatus(2);
                        status.addMessage("Problem occurred when reading data file!");
                        logObj.log("Problem occurred when reading data file!");
                        status.addMessage(e.getMessage());
                        logObj.log(e.getMessage());
                        fileImportStatusService.addStatus(batchId, fileName, status);
                        throw e;
                    }
                    JDBCLoader loader = new JDBCLoader(this, schema, results, file, logObj, batchId, authorityName);
                    try {
                        loader.validateAuthority(displayFieldToFieldMap); //make sure all columns are accounted for
                    } catch (Exception e) {
                        status.setStatus(2);
                        status.addMessage("Invalid Structure");
                        logObj.log("Invalid Structure");
                        status.addMessage(e.getMessage());
                        logObj.log(e.getMessage());
                        fileImportStatusService.addStatus(batchId, fileName, status);
                        throw e;
                    }

                    ArrayList<String> cols = new ArrayList<String>();
                    for (int i = 1; i <= results.getMetaData().getColumnCount(); i++) {
                        cols.add(results.getMetaData().getColumnName(i));
                    }
                    logger.debug(cols.toString());

                    while (loader.hasMore()) {
                        try {
                            boolean success = loader.constructAuthority(user, authorityName, batchId, displayFieldToFieldMap);
                            if (success) {
                                recordCount++;
                                status.incrementSuccessfulCount();
                                status.incrementTotalCount();
                            }
                        } catch (Exception e) {
                            status.setStatus(2);
                            String msg = "Row #" + loader.getCurrentPos() + " - " + e.getMessage();
                            status.addMessage(msg);
                            logObj.log(msg);
                            status.incrementTotalCount();
                            e.printStackTrace();
                        }
                        fileImportStatusService.addStatus(batchId, fileName, status); //update status after each row
                    }

                    results.close();
                    reader.close();
                } catch (Exception e) {
                    logger.error("Error while processing  the import data file", e);
                }
            } else if (ext.equalsIgnoreCase("xml")) {
                // Unlike the batch data loader, comments are not stripped and no charset is
                // passed, so the platform default encoding is used.
                String text = FileUtils.readFileToString(new File(file));
                text = StringUtils.trim(text);
                // external entities and DTDs are not loaded from uploaded files
                SAXReader saxReader = new SAXReader();
                saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document d = saxReader.read(new StringReader(text));
                int recordPos = 0;
                // The three name variants are all entity, entity and ENTITY, so elements spelled
                // Entity are not matched. Nested entity elements are matched too: each one is
                // processed on its own after the outer one has been detached.
                for (Element el : (List<Element>) d.selectNodes("//descendant-or-self::*[self::" + "entity" + " or self::" + "entity".toLowerCase() + " or self::" + "entity".toUpperCase() + "]")) {
                    status.incrementTotalCount();
                    recordPos++;
                    fileImportStatusService.addStatus(batchId, fileName, status); //update status after each record
                    try {
                        el.detach();
                        el.setName("entity");
                        String id = el.attributeValue("id");
                        if (StringUtils.isEmpty(id)) {
                            //generate an id
                            id = this.generateId(schema.getLunaCollectionId());
                        }
                        logger.info("authority record id:" + id);

                        // processAuthorities fills this list, and its result is not used here.
                        ArrayList<String> related = new ArrayList<String>(); //required by processAuthorities
                        String start = schema.getTemplate().getPrimaryEntityName();
                        boolean returnEditable = false;
                        processAuthorities(schema, el, related, "processing authority from upload", user, start, returnEditable, batchId);
                        recordCount++;
                        status.incrementSuccessfulCount();
                        fileImportStatusService.addStatus(batchId, fileName, status); //update status after each record
                    } catch (Exception e) {
                        status.setStatus(2);
                        status.addMessage(e.getMessage());
                        fileImportStatusService.addStatus(batchId, fileName, status); //update status after each record
                        logObj.log("Record Position: " + recordPos + " - " + e.getMessage());
                        logger.error(e.getMessage());
                        e.printStackTrace();
                    }
                }
            } else {
                String msg = "unsupported file extension:" + ext;
                status.setStatus(2);
                status.addMessage(msg);
                logObj.log(msg);
                fileImportStatusService.addStatus(batchId, fileName, status);
                throw new Exception(msg);
            }
        } finally {
            fileImportStatusService.finalizeStatus(batchId, fileName);
            if (recordCount > 0) {
                commitIndex();
            }
        }

        if (status.getStatus() == 3) {
            logObj.log("Data import ended with error(s).");
        } else if (status.getStatus() == 4) {
            logObj.log("Data import ended successfully.");
        }

        logObj.log("Total number of records identified: " + status.getTotalRecordCount());
        return recordCount;
    }

    public enum replaceMode {
        VALUE,
        ENTIREFIELD
    }

    public Record getRecord(LunaCollectionId lunaCollectionId, String id, User user) throws Exception {
        // A version of -1 and isDraft false request the current, non-draft version of the record.
        return getRecord(lunaCollectionId, Template.entityType.Record, null, id, user, -1, false);
    }

    public Record getRecord(LunaCollectionId lunaCollectionId, String id, User user, boolean isDraft) throws Exception {
        return getRecord(lunaCollectionId, Template.entityType.Record, null, id, user, -1, isDraft);
    }

    public Record getRecord(LunaCollectionId lunaCollectionId, String id, User user, int version) throws Exception {
        return getRecord(lunaCollectionId, Template.entityType.Record, null, id, user, version, false);
    }

    /**
     * re-saves the stored record or media and commits the index
     */
    public void commitRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String id, User user) throws Exception {
        Document recordXml = getRepository().getRecord(lunaCollectionId, type, null, id, user, false);
        if (recordXml != null) {
            // Every type other than Record and Independent is treated as media and saved through
            // saveMedia. The index is committed only if a stored document was found.
            if (type != Template.entityType.Record && type != Template.entityType.Independent) {
                saveMedia(lunaCollectionId, new MediaVo(id, recordXml), user, "commit", true);
            } else {
                saveRecord(getSchema(lunaCollectionId), type, id, recordXml, user, "commit", true);
            }
            commitIndex();
        }
    }

}
