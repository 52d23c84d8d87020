/*
 * Loads collection data files into stored records and reports progress for batch imports.
 * Comma-separated and spreadsheet files are read as JDBC result sets and turned into records row
 * by row by a JDBCLoader. XML and MARC files are parsed, and each record element is detached and
 * saved through saveRecord. The batch path keeps a FileImportStatus per batch and file up to date
 * through FileImportStatusService after each step. It finalizes that status before committing the
 * search index. Repository, file manager, media and export collaborators are injected through
 * setters and shared by these paths.
 */
package com.selmevia.orion.editor.domain.service;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.FileImportStatus;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.service.FileImportStatusService;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.utils.FileUtils;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.exporter.RecordDataExportManager;
import com.selmevia.orion.editor.importer.JDBCLoader;
import com.selmevia.orion.editor.importer.JDBCReader;
import com.selmevia.orion.editor.jobs.LogObject;
import com.selmevia.orion.editor.publisher.LibraryPublishManager;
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
import org.apache.commons.collections.map.CaseInsensitiveMap;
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

/**
 * Central editing service: loads data files into records, saves records and gives access
 * to the repository, the file manager and the media services.
 */
public class Editor {

    /**
     * URL mappings.
     */
    public static final String BASE = "/editor/e";
    /**
     * Path prefixes for the editor's URLs; BASE sits under ROOT.
     */
    public static final String ROOT = "/editor";

    private static final Logger logger = Logger.getLogger(Editor.class);
    protected RepositoryDAO repository;
    private FileManagerDAO fileManager;
    protected int defaultResultsSize = 25;
    /**
     * Starts null and is not filled anywhere in this class.
     */
    protected List<Collection> collectionCache = null;
    protected Hashtable<LunaCollectionId, List<String>> collectionMediaFields = new Hashtable<LunaCollectionId, List<String>>();
    /**
     * The factory is created with the instance, but the scheduler field stays null until something
     * assigns it.
     */
    SchedulerFactory schedFact = new StdSchedulerFactory();
    Scheduler sched = null;
    protected SearchDAO searcher;
    protected MediaGeneratorDAO mediaGenerator;
    protected FileImportStatusService fileImportStatusService;
    protected List<String> datePatterns;
    protected RecordDataExportManager recordDataExportManager;
    protected LibraryPublishManager publishManager;
    protected MediaCollectionExporter mediaCollectionExporter = null;
    /**
     * Plain HashMap per Editor instance, so concurrent use of one instance must be synchronized by
     * callers.
     */
    protected HashMap<String, Document> recordCache = new HashMap<String, Document>();
    /**
     * Static, so one media cache is shared by every Editor in the JVM; Hashtable makes single get
     * and put calls synchronized.
     */
    protected static Hashtable<String, InscribeMedia> mediaCache = new Hashtable<String, InscribeMedia>();

    private static ApplicationContext applicationContext;

    protected boolean processMedia = true;
    protected String watchDir = null;
    protected List<String> additionalParts;

    /**
     * Linking option codes 1 to 3; reference image option codes reuse 1 and 2, so the two sets
     * must not be compared with each other.
     */
    public static final int LINKING_OPTION_UNLINKED_MEDIA_OR_RECORDS = 1;
    public static final int LINKING_OPTION_ANY_MEDIA_OR_RECORDS = 2;
    public static final int LINKING_OPTION_BATCH_MEDIA_OR_RECORDS = 3;
    public static final int REFERENCE_IMAGE_OPTION_MISC_IN_BATCH = 1;
    public static final int REFERENCE_IMAGE_OPTION_MISC_IN_COLLECTION = 2;
    /**
     * Search keys that start with these prefixes select a media field or a record field.
     */
    public static final String SEARCH_BY_MEDIAFIELD_PREFIX = "$media_";
    public static final String SEARCH_BY_RECORDFIELD_PREFIX = "$record_";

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

    public java.util.Collection<String> listCategories(LunaCollectionId cid) {
        return this.getRepository().listCategories(cid);
    }

    public MediaGeneratorDAO getMediaGenerator() {
        return mediaGenerator;
    }

    public void setMediaGenerator(MediaGeneratorDAO mediaGenerator) {
        this.mediaGenerator = mediaGenerator;
    }

    protected MediaManagerDAO mediaManager;

    public MediaManagerDAO getMediaManager() {
        return mediaManager;
    }

    public void setMediaManager(MediaManagerDAO mediaManager) {
        this.mediaManager = mediaManager;
    }

    /**
     * Parses an in-memory XML string with dom4j's SAXReader and returns the document; parse errors
     * propagate as exceptions.
     */
    private static Document parseXmlText(String text) throws Exception {
        SAXReader reader = new SAXReader();
        // External general and parameter entities and external DTD loading are switched off, so
        // parsing reads only the given text and never fetches outside resources.
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader.read(new StringReader(text));
    }

    /**
     * Case-insensitive whitelist; a null ext throws NullPointerException. The loaders only handle
     * some of the accepted types: txt and tab reach their unsupported-extension branch, as mrc
     * does in loadDataFile.
     */
    public boolean isValidDataFileExtension(String ext) {
        boolean isValid = false;

        if (ext.equalsIgnoreCase("txt") || ext.equalsIgnoreCase("tab") || ext.equalsIgnoreCase("xml") || ext.equalsIgnoreCase("csv") || ext.equalsIgnoreCase("xls") ||
            ext.equalsIgnoreCase("mrc")) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Non-batch import with no status tracking. entityType and entityName are not read here, and
     * every record is saved as the Record type.
     */
    public void loadDataFile(Schema schema, Template.entityType entityType, String entityName, String fileName, User user, LogObject logObj) throws Exception {
        logObj.log("loading datafile:" + fileName + "( collection ID: " + schema.getLunaCollectionId() + ")");
        // The path is resolved inside the collection's file area before the extension check, so
        // path resolution runs even for files that are then rejected.
        String file = getFileManager().getFullPath(schema.getLunaCollectionId(), fileName, null);
        String ext = FileUtils.getFileExtension(fileName);

        if (!isValidDataFileExtension(ext)) {
            throw new Exception("Datafile is not a valid extension:" + ext);
        }

        // Errors in this branch are caught below and only logged, so a bad CSV or XLS file does
        // not make the method throw.
        if (ext.equalsIgnoreCase("csv") || ext.equalsIgnoreCase("xls")) {
            // do data import
            try {
                JDBCReader reader = new JDBCReader();
                if (ext.equalsIgnoreCase("csv")) {
                    reader.configureCSV(file, ",");
                } else {
                    reader.configureXLS(file);
                }
                logObj.log(StringUtils.join(schema.getTemplate().getFieldList(), ", "));
                ResultSet results = reader.getFileResults();
                // validateStructure runs before any rows are read, so a structural mismatch stops
                // the import before a record is built.
                JDBCLoader loader = new JDBCLoader(this, schema, results, file, logObj);
                loader.validateStructure();
                ArrayList<String> cols = new ArrayList<String>();
                for (int i = 1; i <= results.getMetaData().getColumnCount(); i++) {
                    cols.add(results.getMetaData().getColumnName(i));
                }
                logger.debug(cols.toString());
                // The finally commits whatever rows were built before a failure, so partial
                // imports become visible in the index.
                try {
                    while (loader.hasMore()) {
                        loader.constructRecord(user);
                    }
                } finally {
                    this.commitIndex();
                }
                // A second commit after a normal finish; reaching this point means the finally
                // above has already committed once.
                this.commitIndex();
                results.close();
                reader.close();
            } catch (Exception e) {
                logger.error("Error while processing  the import data file", e);
            }
        } else if (ext.equalsIgnoreCase("xml")) {
            // assume records; only records are supported in xml format
            Document doc = parseXmlText(FileUtils.readFile(new File(file)));
            try {
                // Matches elements at any depth whose name is the Record type's string form, its
                // lower-case or upper-case form, or the template's primary entity name. Matches
                // that are nested inside other matches are detached and saved separately.
                for (Element el : (List<Element>) (doc.selectNodes("//descendant-or-self::*[self::" + Template.entityType.Record.toString() + " or self::" + Template.entityType.Record.toString().toLowerCase() + " or self::" + Template.entityType.Record.toString().toUpperCase() + " or self::" + schema.getTemplate().getPrimaryEntityName() + "]"))) {
                    // dom4j will not make an element with a parent the root of a new document, so
                    // it must be detached first.
                    el.detach();
                    String id = el.attributeValue("id");
                    if (StringUtils.isEmpty(id)) {
                        // A record without an id attribute, or with an empty one, gets a new id
                        // from the collection.
                        id = this.generateId(schema.getLunaCollectionId());
                    }
                    logger.info("record id:" + id);
                    Document recordDoc = DocumentHelper.createDocument(el);
                    saveRecord(schema, Template.entityType.Record, id, recordDoc, user, "loading record");
                }
            } finally {
                this.commitIndex();
            }
        } else {
            // Also reached by mrc and the other accepted types that this method does not load.
            throw new Exception("unsupported file extension:" + ext);
        }
    }

    /**
     * Batch import that returns the number of records saved. Progress is stored per batch and file
     * through fileImportStatusService after each step, so callers can follow the import while it
     * runs.
     */
    public int loadBatchDataFile(Schema schema, Template.entityType entityType, String entityName, String fileName, User user, LogObject logObj, long batchId, boolean autoEnable) throws Exception {
        int recordCount = 0;
        // The status is registered as importing before any validation, so even a rejected file
        // leaves an entry.
        FileImportStatus status = new FileImportStatus(batchId, fileName);
        status.setStatus(FileImportStatus.STATUS_IMPORTING);
        fileImportStatusService.addStatus(batchId, fileName, status);
        logObj.log("Loading datafile: " + fileName + " ( collection ID: " + schema.getLunaCollectionId() + " )");
        String file = getFileManager().getFullPath(schema.getLunaCollectionId(), fileName, null);
        String ext = FileUtils.getFileExtension(fileName);

        // On a bad extension the error is recorded and thrown before the try below, so
        // finalizeStatus is not called for this case.
        if (!isValidDataFileExtension(ext)) {
            String msg = "Datafile is not a valid extension: " + ext;
            status.setStatus(FileImportStatus.STATUS_IMPORTING_WITH_ERRORS);
            status.addMessage(msg);
            fileImportStatusService.addStatus(batchId, fileName, status);
            logObj.log(msg);
            throw new Exception(msg);
        }
        // Expects getRecordFields to return a LinkedHashMap of field name to display name; any
        // other map type fails this cast.
        LinkedHashMap<String, String> fieldToDisplayFieldMap = (LinkedHashMap<String, String>) this.getRecordFields(schema, null);
        // The inverse map lets file column headers name fields by their display name, in any
        // letter case. For example, field dc_title shown as "Title" matches a header "TITLE". If
        // two fields share a display name, the later field wins.
        CaseInsensitiveMap displayFieldToFieldMap = new CaseInsensitiveMap();
        for (String field : fieldToDisplayFieldMap.keySet()) {
            displayFieldToFieldMap.put(fieldToDisplayFieldMap.get(field), field);
        }
        try {
            // The CSV/XLS inner catch swallows errors, including the read and structure errors
            // rethrown below, so those still reach finalizeStatus but return 0 instead of
            // throwing.
            if (ext.equalsIgnoreCase("csv") || ext.equalsIgnoreCase("xls")) {
                // do data import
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
                    // Read failures are written to the status before being rethrown, so the batch
                    // view shows the cause even though the outer catch only logs it.
                    try {
                        results = reader.getFileResults();
                    } catch (Exception e) {
                        status.setStatus(FileImportStatus.STATUS_IMPORTING_WITH_ERRORS);
                        status.addMessage("Problem occurred when reading data file!");
                        logObj.log("Problem occurred when reading data file!");
                        status.addMessage(e.getMessage());
                        logObj.log(e.getMessage());
                        fileImportStatusService.addStatus(batchId, fileName, status);
                        throw e;
                    }
                    // This loader is tied to the batch id, unlike the one in loadDataFile.
                    JDBCLoader loader = new JDBCLoader(this, schema, results, file, logObj, batchId);
                    // Columns are checked against the display-name map, so headers may be display
                    // names.
                    try {
                        loader.validateStructure(displayFieldToFieldMap);
                    } catch (Exception e) {
                        status.setStatus(FileImportStatus.STATUS_IMPORTING_WITH_ERRORS);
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
                    // A row for which constructMultiValueRecord returns false changes neither the
                    // successful count nor the total count.
                    boolean success = false;
                    while (loader.hasMore()) {
                        try {
                            success = loader.constructMultiValueRecord(user, autoEnable, displayFieldToFieldMap);
                            if (success) {
                                recordCount++;
                                status.incrementSuccessfulCount();
                                status.incrementTotalCount();
                            }
                        } catch (Exception e) {
                            status.setStatus(FileImportStatus.STATUS_IMPORTING_WITH_ERRORS);
                            String msg = "Row #" + loader.getCurrentPos() + " - " + e.getMessage();
                            status.addMessage(msg);
                            logObj.log(msg);
                            status.incrementTotalCount();
                            e.printStackTrace();

                        }
                        // Status is saved after every row, whether it passed or failed.
                        fileImportStatusService.addStatus(batchId, fileName, status);
                    }
                    results.close();
                    reader.close();
                } catch (Exception e) {
                    logger.error("Error while processing  the import data file", e);
                }
            } else if (ext.equalsIgnoreCase("xml") || ext.equalsIgnoreCase("mrc")) {
                // assume records; only records are supported in xml format
                Document doc;
                // MARC files are first turned into the same import XML that XML files use, so both
                // go through the one record loop below.
                if (ext.equalsIgnoreCase("mrc")) {
                    doc = MarcXMLMapper.marc2ImportXml(new File(file), schema);
                } else {
                    String text = org.apache.commons.io.FileUtils.readFileToString(new File(file), "UTF-8");
                    // Comments are removed with a lazy regex that may span lines, then the text is
                    // trimmed, so leading whitespace or comments do not break parsing. For
                    // example, "  <!-- x -->\n<records/>" becomes "<records/>".
                    text = StringUtils.trim(text.replaceAll("(?s)<!--.*?-->", ""));
                    doc = parseXmlText(text);
                }
                // One-based position of the current matched element, used only in error log lines.
                int recordPos = 0;
                for (Element el : (List<Element>) (doc.selectNodes("//descendant-or-self::*[self::" + Template.entityType.Record.toString() + " or self::" + Template.entityType.Record.toString().toLowerCase() + " or self::" + Template.entityType.Record.toString().toUpperCase() + " or self::" + schema.getTemplate().getPrimaryEntityName() + "]"))) {
                    // The total is counted before the record is processed, so failed records are
                    // included in it.
                    status.incrementTotalCount();
                    recordPos++;
                    fileImportStatusService.addStatus(batchId, fileName, status);

                    try {

                        el.detach();
                        // The matched element becomes an "entity" and its fieldGroup elements are
                        // renamed to match, so the element can be placed in a Record's entityList.
                        el.setName("entity");
                        XmlUtil.renameElements(el, "fieldGroup", "entity");
                        XmlUtil.removeIdAttribute(el);
                        String primaryEntityName = el.attributeValue("name");
                        // A missing name is filled from the entityName argument, or from the
                        // template's primary entity name when the argument is null. It is added
                        // only if the result is non-empty.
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
                        String id = el.attributeValue("id");
                        // The id is read after XmlUtil.removeIdAttribute has run on the element.
                        // When it comes back empty, a new one is generated from the collection.
                        if (StringUtils.isEmpty(id)) {
                            id = this.generateId(schema.getLunaCollectionId());
                        }
                        logger.info("record id:" + id);
                        // A new Record wrapper supplies the document structure. The imported
                        // element is appended to its entityList, and the record carries the batch
                        // id.
                        Record r = new Record(schema, Template.entityType.Record, "", id, user);
                        r.addBatchId(batchId);

                        // autoEnable sets status "1"; otherwise the record is saved with status
                        // "0".
                        if (autoEnable) {
                            r.setStatus("1");
                        } else {
                            r.setStatus("0");
                        }
                        // Assumes the Record document contains an entityList element; without one
                        // this is null and the add fails, which is caught below as a record error.
                        Element entityListEl = ((Element) (r.getDocument().selectSingleNode("//descendant-or-self::entityList")));
                        entityListEl.add(el);

                        // The saved document is the whole Record wrapper, not the bare imported
                        // element.
                        saveRecord(schema, Template.entityType.Record, id, r.getDocument(), user, "loading record from " + file);
                        recordCount++;
                        status.incrementSuccessfulCount();
                        fileImportStatusService.addStatus(batchId, fileName, status);

                    } catch (Exception e) {
                        // Each failing element marks the status as having errors and is logged,
                        // and the loop goes on with the next element.
                        status.setStatus(FileImportStatus.STATUS_IMPORTING_WITH_ERRORS);
                        status.addMessage(e.getMessage());
                        fileImportStatusService.addStatus(batchId, fileName, status);
                        logObj.log("Record Position: " + recordPos + " - " + e.getMessage());
                        logger.error(e.getMessage());
                        e.printStackTrace();
                    }
                }
            } else {
                String msg = "unsupported file extension:" + ext;
                status.setStatus(FileImportStatus.STATUS_IMPORTING_WITH_ERRORS);
                status.addMessage(msg);
                logObj.log(msg);
                fileImportStatusService.addStatus(batchId, fileName, status);
                throw new Exception(msg);
            }
        } finally {
            // Runs after every branch inside the try, including errors, so the batch and file
            // status is always closed here.
            fileImportStatusService.finalizeStatus(batchId, fileName);
            // The index is committed only when at least one record was saved.
            if (recordCount > 0) {
                this.commitIndex();
            }
        }

        // A closing line is logged only for the two ended states; any other status adds no summary
        // line beyond the total below.
        if (status.getStatus() == FileImportStatus.STATUS_ENDED_WITH_ERRORS) {
            logObj.log("Data import ended with error(s).");
        } else if (status.getStatus() == FileImportStatus.STATUS_ENDED) {
            logObj.log("Data import ended successfully.");
        }
        logObj.log("Total number of records identified: " + status.getTotalRecordCount());

        // Counts only records saved or rows that loaded successfully; it can be lower than the
        // total logged above.
        return recordCount;
    }
}
