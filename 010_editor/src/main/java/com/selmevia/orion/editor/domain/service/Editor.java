/*
 * Coordinates records, authorities (Independent entities) and media across the repository, the
 * search index and the publish queue: imports, reads, saves, drafts, merges, reverts and deletes
 * go to getRepository(), are then indexed through searcher, and several paths queue ACTIVE publish
 * entries when record and media status are both "1" and DELETE entries otherwise. Searches go
 * through the findRecords overloads, which wrap the query in restriction clauses unless the caller
 * is a super admin by role or by name in superAdminList, instance state that restriction and
 * export calls change for every caller. initialize() must run once after the DAOs and application
 * context are set, since it fills the collection caches and starts the scheduler that
 * registerEvent uses.
 */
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
import java.util.Observable;
import java.util.Observer;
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
import com.selmevia.inscribe.domain.CloudStorageProperty;
import com.selmevia.inscribe.domain.Export;
import com.selmevia.inscribe.domain.Filter;
import com.selmevia.inscribe.domain.FindReplace;
import com.selmevia.inscribe.domain.ImageResFile;
import com.selmevia.inscribe.domain.Label.LabelMedia;
import com.selmevia.inscribe.domain.Label.systemLabel;
import com.selmevia.inscribe.domain.Label;
import com.selmevia.inscribe.domain.Lps;
import com.selmevia.inscribe.domain.Media;
import com.selmevia.inscribe.domain.MediaBatch;
import com.selmevia.inscribe.domain.MediaBatchElement;
import com.selmevia.inscribe.domain.MediaBatchElementConstants;
import com.selmevia.inscribe.domain.PublishEntity;
import com.selmevia.inscribe.domain.RestrictionAction;
import com.selmevia.inscribe.domain.jaxb.FileImportStatusList;
import com.selmevia.inscribe.service.CollectionService;
import com.selmevia.inscribe.service.ExportService;
import com.selmevia.inscribe.service.FindReplaceLogService;
import com.selmevia.inscribe.service.MediaBatchService;
import com.selmevia.inscribe.service.MediaFilterService;
import com.selmevia.inscribe.service.MediaLabelService;
import com.selmevia.inscribe.service.RestrictionActionService;
import com.selmevia.inscribe.util.CollectionUtil;
import com.selmevia.insight.core.utils.ParsingUtils;
import com.selmevia.orion.editor.domain.Category;
import com.selmevia.orion.editor.domain.Entity;
import com.selmevia.orion.editor.domain.InscribeMediaRecord;
import com.selmevia.orion.editor.domain.InscribeMediaSearchResult;
import com.selmevia.orion.editor.domain.MediaVo.INDEX_FIELD;
import com.selmevia.orion.editor.domain.Template.entityType;
import com.selmevia.orion.editor.exporter.CsvExportProcessor;
import com.selmevia.orion.editor.exporter.ExportProcessor;
import com.selmevia.orion.editor.exporter.ImageExportProcessor;
import com.selmevia.orion.editor.exporter.XmlExportProcessor;
import com.selmevia.orion.editor.jobs.AsyncJob;
import com.selmevia.orion.editor.jobs.FindAndReplaceTask;
import com.selmevia.orion.editor.jobs.GenericTask;
import com.selmevia.orion.editor.jobs.PopulateTimestampThread;
import com.selmevia.orion.editor.jobs.WatchJob;
import com.selmevia.orion.editor.lucene.Facet;
import com.selmevia.orion.editor.lucene.LibrarySearchField;
import com.selmevia.orion.editor.lucene.SolrRepositorySearcher;
import com.selmevia.orion.editor.lucene.SolrSearchResponse;
import com.selmevia.orion.editor.media.ExternalStorageDAO;
import com.selmevia.orion.editor.media.MediaServiceFacade;
import com.selmevia.orion.editor.media.storage.ExternalStorageUtil;
import com.selmevia.orion.editor.restriction.RestrictionProcessor;
import com.selmevia.orion.editor.support.CollectionTools;
import com.selmevia.orion.editor.support.SearchDAO.INTERNAL;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import com.selmevia.orion.editor.util.SolrRecordUtil;
import com.selmevia.security.CredentialsPrincipalCollection;
import com.selmevia.security.permission.PermissionManager;
import com.selmevia.security.util.SubjectUtils;
import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.dom4j.Node;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.SimpleTrigger;

/**
 * Coordinates the repository, the search index and the publish manager when records, authorities
 * and media are read, saved, merged and reverted.
 * <p>
 * Coordinates deletes across the repository, the search index and the publish queue. Each delete
 * also updates every record or media that stays linked to the deleted item.
 * <p>
 * Editor-side service for the cloud storage of media files, bucket creation, record and media
 * restrictions, and grouping search hits by record. The super admin list is instance state shared
 * by every caller of this object.
 */
public class Editor {
    public static final String BASE = "/editor/e";
    public static final String ROOT = "/editor";
    private static final Logger logger = Logger.getLogger(Editor.class);
    protected RepositoryDAO repository;
    private FileManagerDAO fileManager;
    protected LibraryPublishManager publishManager;
    /**
     * Page length used by the findRecords and findMedia overloads that take no start or length;
     * they always ask for rows 0 to 24 with this default of 25.
     */
    protected int defaultResultsSize = 25;
    /**
     * Stays null until initialize() finds at least one collection or setCollectionCache is called;
     * getCollectionById, addToCollectionCache and removeFromCollectionCache iterate it directly
     * and keep it sorted by collection name.
     */
    protected List<Collection> collectionCache = null;
    /**
     * Collection id string to the creator read from that collection's schema. initialize() fills
     * it, getCollectionOwner fills it lazily and treats a stored null as a miss, and
     * getOwnedCollections scans it to build the owner clauses of restricted searches.
     */
    protected Map<String, String> collectionOwners = new HashMap<String, String>();
    protected HashMap<String, Document> recordCache = new HashMap<String, Document>();
    /**
     * Static, so every Editor instance shares it. Keys come from
     * InscribeMedia.constructId(collection, null, mediaId); constructMedia and getMediaList add
     * entries, while saveMedia, updateMediaStatus and addReferenceImage remove the entry of a
     * media they change so the next lookup goes back to the index.
     */
    protected static Hashtable<String, InscribeMedia> mediaCache = new Hashtable<String, InscribeMedia>();
    /**
     * Per collection, the media field names found as facets in the index. initialize() fills it
     * through getAllMediaFields, saveMedia extends or rebuilds it after committed saves, and
     * getCollectionMediaFields turns it into display names.
     */
    protected Hashtable<LunaCollectionId, List<String>> collectionMediaFields = new Hashtable<LunaCollectionId, List<String>>();
    SchedulerFactory schedFact = new StdSchedulerFactory();
    /**
     * Null until initialize() obtains and starts the scheduler from schedFact; getScheduler and
     * registerEvent return or use this field as it is.
     */
    Scheduler sched = null;
    /**
     * Static, so it is shared by all instances; initialize() reads beans from it and registerEvent
     * and the watch job hand it to Quartz jobs, so it has to be set before either runs.
     */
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
    /**
     * Usernames treated as super admins by isInSuperAdminList, which findRecords and getMediaXml
     * consult. addSuperAdmin appends without checking for duplicates and removeSuperAdmin removes
     * one occurrence, so two adds followed by one remove leave the name in the list.
     */
    protected List<String> superAdminList = new ArrayList<String>();
    /**
     * Values of the linkOption argument of applySingleMediaLinking, applyLinkingByMappingFile and
     * applyBatchLinking, which compare against the literals 1, 2 and 3 rather than these names.
     */
    public static final int LINKING_OPTION_UNLINKED_MEDIA_OR_RECORDS = 1;
    public static final int LINKING_OPTION_ANY_MEDIA_OR_RECORDS = 2;
    public static final int LINKING_OPTION_BATCH_MEDIA_OR_RECORDS = 3;
    /**
     * Values of the linkOption argument of addReferenceImage: 1 limits the media search to the
     * batch, 2 searches the whole collection, and any other value makes it return without linking.
     */
    public static final int REFERENCE_IMAGE_OPTION_MISC_IN_BATCH = 1;
    public static final int REFERENCE_IMAGE_OPTION_MISC_IN_COLLECTION = 2;
    /**
     * findRecordMedia tests the literal "$media_" and "$record_" prefixes and strips them with
     * substring(7) and substring(8), the lengths of these two strings.
     */
    public static final String SEARCH_BY_MEDIAFIELD_PREFIX = "$media_";
    public static final String SEARCH_BY_RECORDFIELD_PREFIX = "$record_";
    /**
     * When true, initialize() starts a PopulateTimestampThread at the end of start-up;
     * setPopulateTimestamp must therefore be called before initialize() for it to have an effect.
     */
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
     * Case-insensitive check against six extensions. Passing it does not mean a loader handles the
     * file: loadDataFile has no branch for "mrc" and throws "unsupported file extension",
     * loadAuthorityFile does the same, and only loadBatchDataFile converts mrc files.
     */
    public boolean isValidDataFileExtension(String ext) {
        if (ext.equalsIgnoreCase("txt") || ext.equalsIgnoreCase("tab") || ext.equalsIgnoreCase("xml") || ext.equalsIgnoreCase("csv") || ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("mrc")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Imports a data file from the collection's file area as records. csv and xls go row by row
     * through JDBCReader and JDBCLoader, xml is split into one record per matching element and
     * saved through saveRecord; ids missing from xml elements are generated. entityType and
     * entityName are not used by the steps shown here.
     */
    public void loadDataFile(Schema schema, Template.entityType entityType, String entityName, String fileName, User user, LogObject logObj) throws Exception {
        logObj.log("loading datafile:" + fileName + "( collection ID: " + schema.getLunaCollectionId() + ")");
        String file = getFileManager().getFullPath(schema.getLunaCollectionId(), fileName, null);
        String ext = FilenameUtils.getExtension(fileName);
        if (!isValidDataFileExtension(ext)) {
            throw new Exception("Datafile is not a valid extension:" + ext);
        } else if (ext.equalsIgnoreCase("csv") || ext.equalsIgnoreCase("xls")) {
            try {
                JDBCReader reader = new JDBCReader();
                if (ext.equalsIgnoreCase("csv")) {
                    // A csv file is read with a comma separator; any other separator in the file
                    // is not recognised by this call.
                    reader.configureCSV(file, ",");
                } else {
                    reader.configureXLS(file);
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
                    // JDBCLoader builds and saves one record per row until its cursor is
                    // exhausted; the finally block commits the index even when a row throws.
                    while (loader.hasMore()) {
                        loader.constructRecord(user);
                    }
                } finally {
                    commitIndex();
                }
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
                // Selects every element named as the Record type's toString value, its lower- and
                // upper-case forms, or the template's primary entity name, at any depth. For a
                // primary entity named "Object", both <record> and <Object> elements become
                // separate records.
                for (Element el : (List<Element>) d.selectNodes("//descendant-or-self::*[self::" + Template.entityType.Record.toString() + " or self::" + Template.entityType.Record.toString().toLowerCase() + " or self::" + Template.entityType.Record.toString().toUpperCase() + " or self::" + schema.getTemplate().getPrimaryEntityName() + "]")) {
                    // Detaching is required before DocumentHelper.createDocument below, because
                    // dom4j refuses to add an element that still has a parent to a new document.
                    el.detach();
                    String id = el.attributeValue("id");
                    // An element with no id attribute, or an empty one, gets a fresh id from the
                    // repository for the collection's Record type.
                    if (StringUtils.isEmpty(id)) {
                        //generate an id
                        id = this.generateId(schema.getLunaCollectionId());
                    }
                    logger.info("record id:" + id);
                    Document n = DocumentHelper.createDocument(el);
                    // Goes through the full saveRecord path, so authorities are processed,
                    // validation runs and an active record is queued for publishing, with rotate
                    // and publish both true.
                    this.saveRecord(schema, Template.entityType.Record, id, n, user, "loading record");
                }
            } finally {
                // Commits the index once after all elements, also when a save throws part-way, so
                // records saved before the failure become searchable.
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
        // Batch import that also reports progress: a FileImportStatus keyed by batchId and
        // fileName is posted to fileImportStatusService at the start, after every row or record,
        // on every error and is finalized in the finally block. Returns the number of records
        // saved; unlike loadDataFile it rethrows read, structure and extension errors after
        // recording them.
        int recordCount = 0;
        FileImportStatus status = new FileImportStatus(batchId, fileName);
        status.setStatus(FileImportStatus.STATUS_IMPORTING);
        fileImportStatusService.addStatus(batchId, fileName, status);
        logObj.log("Loading datafile: " + fileName + " ( collection ID: " + schema.getLunaCollectionId() + " )");
        String file = getFileManager().getFullPath(schema.getLunaCollectionId(), fileName, null);
        String ext = FilenameUtils.getExtension(fileName);
        if (!isValidDataFileExtension(ext)) {
            String msg = "Datafile is not a valid extension: " + ext;
            status.setStatus(FileImportStatus.STATUS_IMPORTING_WITH_ERRORS);
            status.addMessage(msg);
            fileImportStatusService.addStatus(batchId, fileName, status);
            logObj.log(msg);
            throw new Exception(msg);
        }
        // getRecordFields with no part yields the whole template field map, alphabetized by
        // display name.
        LinkedHashMap<String, String> fieldToDisplayFieldMap = (LinkedHashMap<String, String>) getRecordFields(schema, null);
        // Reverse map from display name back to field name, case-insensitive, so a spreadsheet
        // header can use a field's display name in any case. If two fields share a display name
        // the later one wins. Example: field "dc_title" displayed as "Title" lets a header "TITLE"
        // resolve to "dc_title".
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
                        status.setStatus(FileImportStatus.STATUS_IMPORTING_WITH_ERRORS);
                        status.addMessage("Problem occurred when reading data file!");
                        logObj.log("Problem occurred when reading data file!");
                        status.addMessage(e.getMessage());
                        logObj.log(e.getMessage());
                        fileImportStatusService.addStatus(batchId, fileName, status);
                        throw e;
                    }
                    JDBCLoader loader = new JDBCLoader(this, schema, results, file, logObj, batchId);
                    try {
                        // Structure is checked against the display-name map before any row is
                        // read, so a file with unknown columns fails as a whole with the "Invalid
                        // Structure" message and no row is imported.
                        loader.validateStructure(displayFieldToFieldMap); //make sure all columns are accounted for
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

                    // A row counts towards the total only when constructMultiValueRecord returns
                    // true or throws; a false return changes neither the successful nor the total
                    // count.
                    while (loader.hasMore()) {
                        try {
                            boolean success = loader.constructMultiValueRecord(user, autoEnable, displayFieldToFieldMap);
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
                        fileImportStatusService.addStatus(batchId, fileName, status); //update status after each row
                    }

                    results.close();
                    reader.close();
                } catch (Exception e) {
                    logger.error("Error while processing  the import data file", e);
                    throw e;
                }
            } else if (ext.equalsIgnoreCase("xml") || ext.equalsIgnoreCase("mrc")) {
                Document d;
                // MARC files are turned into the import XML form by MarcXMLMapper and then go
                // through the same element loop as xml files.
                if (ext.equalsIgnoreCase("mrc")) {
                    d = MarcXMLMapper.marc2ImportXml(new File(file), schema);
                } else {
                    String text = FileUtils.readFileToString(new File(file), "UTF-8");
                    // XML comments are removed with a non-greedy dot-all pattern before parsing
                    // and the text is trimmed, so a file that starts with whitespace or a comment
                    // before its root parses. Example: "<!-- export -->\n<records>..." becomes
                    // "<records>...".
                    text = StringUtils.trim(text.replaceAll("(?s)<!--.*?-->", ""));
                    // external entities and DTDs are not loaded from uploaded files
                    SAXReader saxReader = new SAXReader();
                    saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    d = saxReader.read(new StringReader(text));
                }
                // One-based position of the element being processed, used only in error log lines
                // so a failure can be traced to the Nth matching element of the file.
                int recordPos = 0;
                for (Element el : (List<Element>) d.selectNodes("//descendant-or-self::*[self::" + Template.entityType.Record.toString() + " or self::" + Template.entityType.Record.toString().toLowerCase() + " or self::" + Template.entityType.Record.toString().toUpperCase() + " or self::" + schema.getTemplate().getPrimaryEntityName() + "]")) {
                    // The total is counted before the record is tried, so failing records are part
                    // of the total while only saved ones reach the successful count.
                    status.incrementTotalCount();
                    recordPos++;
                    fileImportStatusService.addStatus(batchId, fileName, status); //update status after each record
                    try {
                        el.detach();
                        // The element and any nested fieldGroup elements are renamed to entity so
                        // they match the entityList structure of the record document built below.
                        el.setName("entity");
                        //convert all nested fieldGroups to entity
                        XmlUtil.renameElements(el, "fieldGroup", "entity");
                        XmlUtil.removeIdAttribute(el);
                        // A missing name attribute falls back to the entityName argument, or to
                        // the template's primary entity name when that argument is null; nothing
                        // is added when both are empty.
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
                        String id = el.attributeValue("id");
                        if (StringUtils.isEmpty(id)) {
                            //generate an id
                            id = this.generateId(schema.getLunaCollectionId());
                        }
                        logger.info("record id:" + id);

                        // Built as an empty record with the batch id attached and status "1" when
                        // autoEnable is set, else "0"; saveRecord publishes only status "1"
                        // records, so autoEnable decides whether imported records are queued for
                        // publishing.
                        Record r = new Record(schema, Template.entityType.Record, "", id, user);
                        r.addBatchId(batchId);

                        if (autoEnable) {
                            r.setStatus("1");
                        } else {
                            r.setStatus("0");
                        }

                        // The imported entity is appended under the new record's entityList
                        // element, which the Record constructor is expected to have created.
                        Element entityListEl = (Element) r.getDocument().selectSingleNode("//descendant-or-self::entityList");
                        entityListEl.add(el);

                        // Each record goes through the full saveRecord path with rotate and
                        // publish true; any exception marks the status with errors and the loop
                        // continues with the next element.
                        saveRecord(schema, Template.entityType.Record, id, r.getDocument(), user, "loading record from " + file);
                        recordCount++;
                        status.incrementSuccessfulCount();
                        fileImportStatusService.addStatus(batchId, fileName, status); //update status after each record
                    } catch (Exception e) {
                        status.setStatus(FileImportStatus.STATUS_IMPORTING_WITH_ERRORS);
                        status.addMessage(e.getMessage());
                        fileImportStatusService.addStatus(batchId, fileName, status); //update status after each record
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
            // Runs after success and after every rethrown error alike, so the status always ends
            // in a finalized state; the index is committed only when at least one record was
            // saved.
            fileImportStatusService.finalizeStatus(batchId, fileName);
            if (recordCount > 0) {
                commitIndex();
            }
        }

        // Only the two ended states produce a closing log line; any other state leaves just the
        // total count below in the log.
        if (status.getStatus() == FileImportStatus.STATUS_ENDED_WITH_ERRORS) {
            logObj.log("Data import ended with error(s).");
        } else if (status.getStatus() == FileImportStatus.STATUS_ENDED) {
            logObj.log("Data import ended successfully.");
        }

        logObj.log("Total number of records identified: " + status.getTotalRecordCount());
        return recordCount;
    }

    public int loadAuthorityFile(Schema schema, String authorityName, String fileName, User user, LogObject logObj, long batchId) throws Exception {
        int recordCount = 0;
        FileImportStatus status = new FileImportStatus(batchId, fileName);
        status.setStatus(FileImportStatus.STATUS_IMPORTING);
        fileImportStatusService.addStatus(batchId, fileName, status);

        logObj.log("Loading authority file: " + fileName + " ( collection ID: " + schema.getLunaCollectionId() + " )");
        String file = getFileManager().getFullPath(schema.getLunaCollectionId(), fileName, null);
        String ext = FilenameUtils.getExtension(fileName);
        if (!isValidDataFileExtension(ext)) {
            String msg = "Datafile contains invalid extension: " + ext;
            status.setStatus(FileImportStatus.STATUS_IMPORTING_WITH_ERRORS);
            status.addMessage(msg);
            fileImportStatusService.addStatus(batchId, fileName, status);
            logObj.log(msg);
            throw new Exception(msg);
        }
        // Fields of the single authority entity named authorityName; getEntityFields gives display
        // names for them, which are reversed below exactly as in loadBatchDataFile.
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
                        status.setStatus(FileImportStatus.STATUS_IMPORTING_WITH_ERRORS);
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

                    while (loader.hasMore()) {
                        try {
                            // Each row becomes one authority of type authorityName tagged with
                            // batchId; success and failure counting follows the same rules as
                            // loadBatchDataFile.
                            boolean success = loader.constructAuthority(user, authorityName, batchId, displayFieldToFieldMap);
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
                        fileImportStatusService.addStatus(batchId, fileName, status); //update status after each row
                    }

                    results.close();
                    reader.close();
                } catch (Exception e) {
                    logger.error("Error while processing  the import data file", e);
                    throw e;
                }
            } else if (ext.equalsIgnoreCase("xml")) {
                String text = FileUtils.readFileToString(new File(file));
                text = StringUtils.trim(text);
                // external entities and DTDs are not loaded from uploaded files
                SAXReader saxReader = new SAXReader();
                saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document d = saxReader.read(new StringReader(text));
                int recordPos = 0;
                // Matches elements named "entity" or "ENTITY" anywhere in the file; the lower-case
                // form is the same string as the first, so only two spellings are checked.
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

                        ArrayList<String> related = new ArrayList<String>(); //required by processAuthorities
                        String start = schema.getTemplate().getPrimaryEntityName();
                        // Passing false as the publish argument makes processAuthority run with
                        // forMigration true, so an authority id that already exists in the
                        // repository is never updated from the file; only entities with no stored
                        // authority are saved.
                        boolean returnEditable = false;
                        // Exceptions raised while saving inside processAuthority are caught there,
                        // so this catch mainly sees failures from detaching, id generation and the
                        // status service.
                        processAuthorities(schema, el, related, "processing authority from upload", user, start, returnEditable, batchId);
                        recordCount++;
                        status.incrementSuccessfulCount();
                        fileImportStatusService.addStatus(batchId, fileName, status); //update status after each record
                    } catch (Exception e) {
                        status.setStatus(FileImportStatus.STATUS_IMPORTING_WITH_ERRORS);
                        status.addMessage(e.getMessage());
                        fileImportStatusService.addStatus(batchId, fileName, status); //update status after each record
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
            fileImportStatusService.finalizeStatus(batchId, fileName);
            if (recordCount > 0) {
                commitIndex();
            }
        }

        if (status.getStatus() == FileImportStatus.STATUS_ENDED_WITH_ERRORS) {
            logObj.log("Data import ended with error(s).");
        } else if (status.getStatus() == FileImportStatus.STATUS_ENDED) {
            logObj.log("Data import ended successfully.");
        }

        logObj.log("Total number of records identified: " + status.getTotalRecordCount());
        return recordCount;
    }

    /**
     * Passed to the first findAndReplace overload, where it appears only in the log line.
     */
    public enum replaceMode {
        VALUE,
        ENTIREFIELD
    }

    /**
     * Loads the current Record-type document, with authorities expanded and relations attached,
     * through the main getRecord overload with version -1 and no entity name.
     */
    public Record getRecord(LunaCollectionId lunaCollectionId, String id, User user) throws Exception {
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
        // Reads with the last flag false, the same flag getRecord's draft branch uses, and saves
        // that copy again with commit true so it becomes the committed version; nothing happens
        // when no document exists.
        Document recordXml = getRepository().getRecord(lunaCollectionId, type, null, id, user, false);
        if (recordXml != null) {
            // Any type other than Record and Independent is handled as media and saved through
            // saveMedia; records and authorities go through saveRecord with rotate true.
            if (type != Template.entityType.Record && type != Template.entityType.Independent) {
                saveMedia(lunaCollectionId, new MediaVo(id, recordXml), user, "commit", true);
            } else {
                saveRecord(getSchema(lunaCollectionId), type, id, recordXml, user, "commit", true);
            }
            commitIndex();
        }
    }

    /**
     * Reads the copy selected by flag true, deletes the draft and re-indexes what was read with
     * commit set, so search results show the committed record again. For records, linked media and
     * related entity ids are gathered first so the index entry keeps them; other types are
     * re-saved through saveMedia with commit true.
     */
    public void revertRecord(
            LunaCollectionId lunaCollectionId, Template.entityType type, String id, User user)
            throws Exception {

        Document recordXml = getRepository().getRecord(lunaCollectionId, type, null, id, user, true);
        List<String> relatedEntities = null;
        List<MediaVo> linkedMedias = null;

        if (recordXml != null) {
            // records and authorities are reverted here, anything else is handled as media
            if (type == Template.entityType.Record
                    || type == Template.entityType.Independent) {

                Record record = new Record(getSchema(lunaCollectionId), id, recordXml, type);
                record.setCommit(true); // revert the actual record
                // need to update solr indexes as well for search results to be sane.
                getRepository().deleteDraft(lunaCollectionId, type, id);
                if (type == Template.entityType.Record) {
                    // The committed media copies (showCommitted true) are attached so the
                    // re-indexed record keeps its record-media rows; ids whose media is not found
                    // are skipped.
                    List<String> linkedMediaIds = record.getMappedMedias();

                    if (CollectionUtils.isNotEmpty(linkedMediaIds)) {
                        linkedMedias = new ArrayList<MediaVo>(linkedMediaIds.size());
                        for (String mediaId : linkedMediaIds) {
                            MediaVo mediaXml = getMediaXml(lunaCollectionId, mediaId, true);
                            if (mediaXml != null) {
                                linkedMedias.add(mediaXml);
                            }
                        }
                    }
                    List<String> fields = new ArrayList<String>();
                    fields.add(SearchDAO.INTERNAL._RELATED_ENTITY.toString());

                    // Reads only the related-entity field of the record's own index row, so the
                    // re-indexed document keeps the authority links the index already had.
                    SearchResponseDAO searchResults = findRecords(lunaCollectionId, Template.entityType.Record, null, SearchDAO.INTERNAL._RECORDID.toString() + ":" + id, fields, null, null,
                            0, 1, user);

                    if (searchResults != null &&
                            searchResults.size() > 0 &&
                            searchResults.getResults(0).containsKey(
                                    SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
                        relatedEntities = new ArrayList<String>();
                        for (Object relEntityId : (java.util.Collection) searchResults.getResults(0).get(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
                            relatedEntities.add(relEntityId.toString());
                        }
                    }
                }
                searcher.saveRecord(lunaCollectionId, getSchema(lunaCollectionId)
                        .getTemplate(), type, id, record, relatedEntities, linkedMedias, null, user, true);
                // The repository event log records "committed" even though the method is named
                // revert, so the log shows this as a commit of the stored version.
                getRepository().logEvent(lunaCollectionId, type, id, "committed", user);
            }
            else {
                MediaVo mediaVo = new MediaVo(id, recordXml);
                saveMedia(lunaCollectionId, mediaVo, user, "revert", true);
            }
        }
    }

    public int getDefaultResultsSize() {
        return defaultResultsSize;
    }

    public java.util.Collection<Element> listVersions(
            Template.entityType type, LunaCollectionId lunaCollectionId, String id, User user)
            throws FileNotFoundException {

        return getRepository().listVersions(type, lunaCollectionId, id, user);
    }

    public Category getCategory(LunaCollectionId lunaCollectionId, String identifier, User user, int version) throws Exception {
        logger.info("EDITOR: getting Category > " + lunaCollectionId + " --> " + identifier + "(" + version + ")");

        Document doc = getRepository().getRecord(lunaCollectionId, Template.entityType.Category, null, identifier, user, version);

        return new Category(lunaCollectionId, identifier, doc);
    }

    public Record getRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String entityName, String identifier, User user, int version) throws Exception {
        return getRecord(lunaCollectionId, type, entityName, identifier, user, version, false);
    }

    public Record getRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String entityName, String identifier, User user, int version, boolean isDraft) throws Exception {
        logger.info("EDITOR: getting record > " + lunaCollectionId + " " + type.toString() + "[" + entityName + "] --> " + identifier + "(" + version + ")");
        Document doc = null;

        // The draft copy is read only when isDraft is set and the id is not "new"; otherwise the
        // requested version is read.
        if( isDraft && !identifier.equals("new")){
            doc = getRepository().getRecord(lunaCollectionId, type, entityName, identifier, user, false);
        } else {
            doc = getRepository().getRecord(lunaCollectionId, type, entityName, identifier, user, version);
        }

        // Returns null rather than throwing when the repository has no document for the id and
        // version.
        if (doc == null) return null;

        // Names of every entity the template marks as Independent; entity elements with these
        // names are treated as references to stored authorities.
        java.util.Collection indies = getSchema(lunaCollectionId).getTemplate().getEntitiesByType(Template.entityType.Independent);

        if (indies != null) {
            // Every entity element in the record that carries a non-empty id attribute, at any
            // depth, is a candidate reference.
            List<Element> entities = doc.selectNodes("//child::entity[@id!='']");

            for (int i = 0, n = entities.size(); i < n; i++) {
                Element indy = entities.get(i);

                // Each reference is replaced by the first entity of its stored authority document,
                // whose own nested references getAuthority has already resolved. Example: <entity
                // name="Creator" id="42"/> becomes the full Creator entity from authority 42,
                // still with id 42, at the same position.
                if (indies.contains(indy.attributeValue("name"))) { //if the entity is independent
                    Document indyDoc = getAuthority(lunaCollectionId, indy.attributeValue("id"), indies, user); //get the document

                    if (indyDoc != null) {
                        Element p = indyDoc.getRootElement().element("entityList").element("entity");
                        p.addAttribute("id", indy.attributeValue("id"));
                        p.detach();

                        List<Element> indyLevelentities = indy.getParent().elements("entity");

                        // In dom4j the list from elements(name) is backed by the parent, so set
                        // swaps the nodes in place; p was detached first because an element with a
                        // parent cannot be added elsewhere.
                        indyLevelentities.set(indyLevelentities.indexOf(indy), p);
                    } else {
                        // A reference whose authority cannot be loaded is logged and removed from
                        // the loaded copy, so callers see the record without it.
                        logger.error("Error while getting authority " + indy.attributeValue("id"));

                        indy.detach();
                    }
                }
            }
        }

        // Relationships are stored separately and only exist for saved records, so they are
        // skipped for "new"; when found, the RELATIONS element is moved under the record's root.
        if (!identifier.equals("new")) { //if not a new record
            Document rel = getRepository().getRelationships(lunaCollectionId, type, entityName, identifier, user);

            if (rel != null) {
                Element relate = rel.getRootElement().element(Record.RELATIONS);
                relate.detach();

                doc.getRootElement().add(relate);
            }
        }

        return new Record(getSchema(lunaCollectionId), identifier, doc, type);
    }

    /**
     * Loads an authority and resolves the independent references it holds, recursing through
     * getAuthority for each one, in the same way getRecord does for a record. Returns null when
     * the repository has no document.
     */
    private Document getAuthority(LunaCollectionId lunaCollectionId, String entityId, java.util.Collection entityNameList, User user) throws Exception {
        Document authorityDoc = getRepository().getRecord(lunaCollectionId, Template.entityType.Independent, null, entityId, user);

        if (authorityDoc != null) {
            // Only entities directly under the authority's top entity inside entityList are
            // scanned, with the same replace-or-drop rule as getRecord.
            List<Element> entities = authorityDoc.selectNodes("//entityList/entity/entity[@id!='']");

            for (int i = 0, n = entities.size(); i < n; i++) {
                Element indy = entities.get(i);

                if (entityNameList.contains(indy.attributeValue("name"))) { //if the entity is independent
                    Document indyDoc = getAuthority(lunaCollectionId, indy.attributeValue("id"), entityNameList, user); //get the document

                    if (indyDoc != null) {
                        Element p = indyDoc.getRootElement().element("entityList").element("entity");
                        p.addAttribute("id", indy.attributeValue("id"));
                        p.detach();

                        List<Element> indyElements = indy.getParent().elements("entity");

                        indyElements.set(indyElements.indexOf(indy), p);
                    } else {
                        logger.error("Error while getting authority " + indy.attributeValue("id"));

                        indy.detach();
                    }
                }
            }
        }

        return authorityDoc;
    }

    /**
     * Merges duplicate authorities into identifier: every parent record that references any id in
     * mergeIds has those entity elements replaced by a bare reference to identifier and is saved,
     * then each old authority is deleted. identifier itself is skipped wherever it appears in
     * mergeIds.
     */
    public void mergeRecords(
            Schema s, Template.entityType type, String entityName, String identifier,
            java.util.Collection<String> mergeIds, User user, LogObject logObj) throws Exception {

        String query = "";
        String xpath = "";

        // Records whose search type is Record are searched with an empty entity name; when the
        // merged entity sits inside another non-Record entity, that parent's type and name are
        // used for the search and for reloading.
        String parent = s.getTemplate().getParentEntityName(entityName);
        Template.entityType pType = Template.entityType.Record;

        if (parent != null) {
            pType = s.getTemplate().getEntityType(parent);
        }

        if (pType == Template.entityType.Record) {
            parent = "";
        }

        for (String oldId : mergeIds) {

            if (oldId.equalsIgnoreCase(identifier)) {
                continue;
            }

            // Builds one OR query and one XPath predicate over the old ids. Example: mergeIds [a,
            // b] with identifier c gives "(<related-entity field>:a OR <related-entity field>:b )"
            // and "@id='a' or @id='b'" after the trailing " OR " and " or " are cut.
            query += SearchDAO.INTERNAL._RELATED_ENTITY + ":" + oldId + " OR ";
            xpath += "@id='" + oldId + "' or ";


        }

        // If mergeIds holds no id other than identifier, both strings are empty here and substring
        // is given a negative end, which throws before anything is changed.
        query = "(" + query.substring(0, query.length() - 3) + ")";
        xpath = xpath.substring(0, xpath.length() - 4);

        logObj.log("merge Records: " + query);

        // Parent ids are collected in pages of 100 until start passes the total count; the first
        // page is fetched before the loop and each later page at the end of an iteration.
        int start = 0;
        int num = 100;

        java.util.Collection<String> ids = new ArrayList<String>();

        java.util.Collection<String> f = new ArrayList<String>();
        f.add(SearchDAO.INTERNAL._ID.toString());

        logObj.log("searching...\r\n");
        SearchResponseDAO sr = findRecords(s.getLunaCollectionId(), pType, parent, query, f, null, null, start, num, user);
        LunaCollectionId lunaCollectionId = s.getLunaCollectionId();

        logObj.log(sr.totalNumFound() + " records found...\r\ncompiling results\r\n");

        while (start < sr.totalNumFound()) {
            for (int i = 0; i < sr.size(); i++) {
                Map<String, java.util.Collection<Object>> m = sr.getResults(i);

                String id = (String) m.get(SearchDAO.INTERNAL._ID.toString()).iterator().next();

                ids.add(id);
            }

            start += num;

            sr = findRecords(lunaCollectionId, pType, parent, query, f, null, null, start, num, user);
        }

        logObj.log("replacing entity relations ...\r\n");

        try {
            for (String id : ids) {
                // Each parent is reloaded through getRecord, so its authorities are expanded
                // before the old entity elements are searched for.
                Record r = getRecord(lunaCollectionId, pType, entityName, id, user, -1, false);

                String note = "";

                Document d = r.getDocument();

                logger.info("xPath:" + xpath);
                logger.info("MERGE:" + id);


                // Selects every entity element in the parent whose id is one of the merged ids, at
                // any depth.
                for (Element e : (List<Element>) d.selectNodes("//descendant-or-self::entity[" + xpath + "]")) {
                    note += "replacing entity id:" + e.attributeValue("id") + " for " + identifier + "\n";

                    Element p = e.getParent();
                    e.detach();

                    // The new reference is appended as the parent element's last child, so it may
                    // move after its former siblings.
                    p.addElement("entity").addAttribute("id", identifier).addAttribute("name", entityName);
                }

                // Saved through the full saveRecord path with a note listing each replacement,
                // which becomes part of the repository event message.
                saveRecord(s, pType, id, d, user, note);
            }

            for (String oldId : mergeIds) {

                if (oldId.equalsIgnoreCase(identifier)) {
                    continue;
                }

                logObj.log("deleting:" + oldId);

                // Old authorities are deleted only after every parent has been saved; deleteRecord
                // then re-indexes active records that still name the deleted authority.
                deleteRecord(lunaCollectionId, type, oldId, user);
            }

        } finally {
            // The index is committed whether the merge finished or failed part-way.
            commitIndex();
        }

        logObj.log("merge records complete...\r\n");

        logger.info("merge:COMPLETE");
    }

    /**
     * Save a record to the repository
     */
    public Record saveRecord(Schema s, Template.entityType type, String identifier,
                             Document record, User user, String action) throws Exception {
        // Defaults rotate to true and continues with the next overload.
        return saveRecord(s, type, identifier, record, user, action, true);
    }

    /**
     * Save a record to the repository
     */
    public Record saveRecord(Schema s, Template.entityType type, String identifier,
                             Document record, User user, String action, boolean rotate) throws Exception {
        // Saves as a committed, published save: saveAsDraft false and publish true.
        return saveRecord(s, type, identifier, record, user, action, rotate, false, true);
    }

    /**
     * Save a record (or draft) to the repository
     */
    public Record saveRecord(Schema schema, Template.entityType type, String identifier,
                             Document recordXml, User user, String action, boolean rotate,
                             boolean saveAsDraft, boolean publish) throws Exception {
        // Main save path: validates, processes authorities, skips unchanged documents, then writes
        // to the repository and index through saveRecordInternal. Records are queued for
        // publishing when status is "1"; authorities reuse an existing one with the same digest
        // when new and re-index active parent records when saved. A draft save returns the
        // committed record (see saveRecordInternal).
        LunaCollectionId lunaCollectionId = schema.getLunaCollectionId();
        logger.info("EDITOR: saving record - " + lunaCollectionId.toString() + " " + type.toString() + " > " + identifier );

        boolean newRecord = false;
        // The id "new" is replaced by a generated id, which is also written into the itemID
        // element under the document root so the stored document carries it.
        if (identifier.equals("new")) {
            identifier = generateId(lunaCollectionId, type);
            recordXml.getRootElement().element("itemID").setText(identifier);
            newRecord = true;
        }

        Record record = new Record(schema, identifier, recordXml, type);

        record.validate(this);

        // this will hold the ids of the related authorities
        ArrayList<String> related = new ArrayList<String>();

        // Name of the entity processAuthorities must skip as the document's own root: the
        // template's primary entity for records, or the record's root entity name for authorities
        // and other types.
        String start = schema.getTemplate().getPrimaryEntityName();
        if (type != Template.entityType.Record) {
            start = record.getRootEntityName();
        }

        // Record documents are also checked against the schema document; other types are not.
        if (type.equals(Template.entityType.Record)){
            CollectionTools.validateRecord(schema.getDocument(), recordXml);
        }

        // recursively traverse through the document and process the authorities
        processAuthorities(schema, recordXml.getRootElement(), related, action, user, start, publish);

        // remove any empty authority entities (no id and no content)
        for (Element entity : (List<Element>) recordXml.selectNodes("//descendant-or-self::entity[not(@id) and not(node())]")) {
            // Entities left with neither an id nor any child node are dropped, so empty authority
            // slots are not stored.
            entity.detach();
        }

        // Meta information is written before the comparison below, so it is part of the document
        // compared with the stored one.
        record.setMetaInfo(user, action);

        Document newdoc = null;
        // A missing file means the record does not exist yet; newdoc then stays null and the
        // message below says "saving record".
        try {
            //determine if record exists
            newdoc = getRepository().getRecord(lunaCollectionId, type, null, identifier, user);
        } catch (FileNotFoundException e) {
        }

        // When the stored copy equals the new document, nothing is saved, indexed, logged or
        // published; a new Record wrapping the passed document is returned.
        if (newdoc != null
                && !CollectionTools.recordsDifferent(newdoc, record.getDocument())) { //if no difference, don't update
            return new Record(getSchema(lunaCollectionId), identifier, recordXml, type);
        }

        // Event message for the repository log. Example: action "commit" on an existing record
        // gives "commit - updating record".
        String msg = null;
        if (newdoc == null) {
            msg = "saving record";
        } else {
            msg = "updating record";
        }

        if (action != null) {
            msg = action + " - " + msg;
        }

        Record returnRecord = null;

        if (type == Template.entityType.Record) {

            // Linked media are loaded with the user's permissions, so a linked media the user may
            // not see throws here and aborts the save.
            List<String> mediaIds = record.getMappedMedias();
            List<MediaVo> linkedMedias = null;
            if (CollectionUtils.isNotEmpty(mediaIds)) {
                linkedMedias = new ArrayList<MediaVo>(mediaIds.size());
                for (String mediaId : mediaIds) {
                    MediaVo mediaXml = getMediaXml(lunaCollectionId, mediaId, true, user, isInSuperAdminList(user));
                    if (mediaXml != null) {
                        linkedMedias.add(mediaXml);
                    }
                }
            }

            record.updateLastEditedDate();

            // A draft is written with rotate and commit false and is neither published nor
            // re-indexed as itself.
            if (saveAsDraft) {
                returnRecord = saveRecordInternal(schema, type, identifier, record, related, linkedMedias, user, msg,
                        false, false);
            } else {
                // A committed save passes rotate through and commit true.
                returnRecord = saveRecordInternal(schema, type, identifier, record, related, linkedMedias, user, msg,
                        rotate, true);
                // Publishing happens only for a published save of a record whose status is "1".
                if (publish && "1".equals(record.getStatus())
                        && !saveAsDraft) {
                    // One ACTIVE publish entry per linked media, each for the record-and-media id,
                    // or a single entry for the record-only id when no media is linked.
                    if (record.getMappedMedias() != null) {
                        if (mediaIds != null && mediaIds.size() != 0) {
                            for (String _mediaId : mediaIds) {
                                publishManager.addPublishEntity(new PublishEntity(user.getId(), CollectionService
                                                .getCollectionById(lunaCollectionId),
                                        InscribeMedia.constructId(lunaCollectionId, identifier, _mediaId),
                                        PublishEntity.statusType.ACTIVE), user);
                            }
                        } else {
                            publishManager.addPublishEntity(new PublishEntity(user.getId(), CollectionService
                                            .getCollectionById(lunaCollectionId),
                                    InscribeMedia.constructId(lunaCollectionId, identifier, null),
                                    PublishEntity.statusType.ACTIVE), user);
                        }
                        //add for sharing purpose
                        if ("Restricted Media and Record [ILR]".equals(action)) {
                            // These action strings are the ones applyRestriction passes:
                            // restricting record and media queues a SHARING_DELETE for the
                            // record-only id, while the other three restriction actions queue a
                            // SHARING_UPDATE.
                            publishManager.addPublishEntity(new PublishEntity(user.getId(), CollectionService
                                            .getCollectionById(lunaCollectionId),
                                    InscribeMedia.constructId(lunaCollectionId,
                                            identifier, null),
                                    PublishEntity.statusType.ACTIVE, PublishEntity.actionType.SHARING_DELETE), user);
                        }
                        else if ("Unrestricted Record and Media [ILR]".equals(action)
                                || "Unrestricted Media [ILR]".equals(action)
                                || "Restricted Media [ILR]".equals(action)) {

                            publishManager.addPublishEntity(new PublishEntity(user.getId(), CollectionService
                                            .getCollectionById(lunaCollectionId),
                                    InscribeMedia.constructId(lunaCollectionId,
                                            identifier, null),
                                    PublishEntity.statusType.ACTIVE, PublishEntity.actionType.SHARING_UPDATE), user);
                        }
                    }
                }
            }
        } else if (type == Template.entityType.Independent) {
            if (saveAsDraft) {
                returnRecord = saveRecordInternal(schema, type, identifier, record, related, user, msg,
                        false, false);
            } else {
                // A new authority whose content digest, from CollectionTools.encrypt, matches an
                // indexed authority is not saved; the existing authority is loaded and returned
                // instead, so identical authorities are shared.
                if (newRecord) {
                    String dig = CollectionTools.encrypt(record.getDocument());

                    // Searches the digest field of Independent entities named start; findRecord
                    // returns the first row.
                    Map resp = findRecord(lunaCollectionId, Template.entityType.Independent, start, SearchDAO.INTERNAL._DIGEST.toString() + ":\"" + dig + "\" ", null, null, null);

                    if (resp != null) {
                        ArrayList<String> eid = (ArrayList) resp.get(SearchDAO.INTERNAL._ID.toString());
                        // The index id of the match is turned back into the authority id, which
                        // becomes the record's id.
                        identifier = CollectionTools.getAuthorityId(eid.get(0));

                        record.setId(identifier);

                        logger.info("mapping id:" + identifier + " to digest" + dig);

                        returnRecord = getRecord(lunaCollectionId, Template.entityType.Independent, start, identifier, user, -1);
                        return returnRecord;
                    }
                }

                // The authority is written and indexed as committed with the caller's rotate flag.
                returnRecord = saveRecordInternal(schema, type, identifier, record, related, user, msg, rotate, true);

                // find all active parent records that use this authority and update them
                String getRecordsWithEntity = SearchDAO.INTERNAL._RELATED_ENTITY
                        + " : "
                        + SolrRepositorySearcher.escapeCollectionSeparator(
                        CollectionTools.constructAuthorityId(lunaCollectionId,
                                identifier)) + " AND "
                        + SearchDAO.INTERNAL._STATUS + " : " + "1";
                String collectionfilter = SearchDAO.INTERNAL._COLLECTION + " : "
                        + SolrRepositorySearcher
                        .cleanCollectionId(lunaCollectionId.toString());

                List<String> fields = new ArrayList<String>();
                fields.add(SearchDAO.INTERNAL._RECORDID.toString());

                // A length of -1 asks for every match; getFullMediaRecords notes the search
                // methods use -1 for that.
                SearchResponseDAO recordsToBeUpdated = findRecords(lunaCollectionId, null, null, getRecordsWithEntity,
                        collectionfilter, fields, null, null, 0, -1, user);
                if (recordsToBeUpdated != null && recordsToBeUpdated.size() > 0) {
                    Set<String> recordIds = new HashSet<String>();

                    // Record ids are collected into a set because a record with several linked
                    // media has one index row per media.
                    for (int i = recordsToBeUpdated.size(); i > 0; i--) {
                        recordIds.add(((List)recordsToBeUpdated.getResults(i-1)
                                .get(SearchDAO.INTERNAL._RECORDID.toString())).get(0)
                                .toString());
                    }

                    // Parents are not fully re-saved: only their last-edited meta is stored, and
                    // saveRecordStatus re-indexes them so their index entries pick up the changed
                    // authority and requeues their publishing.
                    for (String parentRecordId : recordIds) {
                        Record parentRecord = this.getRecord(
                                schema.getLunaCollectionId(), parentRecordId, user);
                        parentRecord.updateLastEditedDate();
                        getRepository().saveRecordMeta(
                                lunaCollectionId,
                                parentRecord.getType(),
                                parentRecordId,
                                parentRecord.getDocument().getRootElement()
                                        .element("meta"));

                        this.saveRecordStatus(schema, parentRecord, user);
                    }
                }
            }
        }

        return returnRecord;
    }

    private Record saveRecordInternal(Schema s, Template.entityType type, String identifier,
                                      Record record, List<String> related, User user,
                                      String msg) throws Exception {
        // Defaults rotate to true.
        return saveRecordInternal(s, type, identifier, record, related, user, msg, true);
    }

    private Record saveRecordInternal(Schema s, Template.entityType type, String identifier,
                                      Record record, List<String> related, User user,
                                      String msg, boolean rotate) throws Exception {
        // commit follows rotate here, so passing rotate false through this overload also stores an
        // uncommitted draft.
        return saveRecordInternal(s, type, identifier, record, related, user, msg, rotate, rotate);
    }

    private Record saveRecordInternal(
            Schema schema, Template.entityType type, String identifier, Record record,
            List<String> related, User user, String msg, boolean rotate, boolean commit)
            throws Exception {
        // No linked media are passed, so the index entry written for the record carries none.
        return this.saveRecordInternal(schema, type, identifier, record, related, null, user, msg, rotate, commit);
    }

    /**
     * Internal save record - ensures that we are saving the doc as passed in.
     */
    public Record saveRecordInternal(Schema schema, Template.entityType type, String identifier,
                                     Record record, List<String> related, List<MediaVo> linkedMedias, User user,
                                     String msg, boolean rotate, boolean commit)
            throws Exception {
        //make a copy of the doc

        Document originalDoc = (Document) record.getDocument().clone();

        // The repository gets the clone taken above, with commit and rotate passed through; commit
        // false stores a draft.
        LunaCollectionId lunaCollectionId = schema.getLunaCollectionId();
        getRepository().saveRecord(lunaCollectionId, type, identifier, originalDoc, user, commit, rotate);

        // For a draft, the index keeps the committed version: it is reloaded, marked uncommitted
        // and indexed in place of the draft, and it is also what this method returns.
        if (!commit) { // get the previously committed record
            Record committedRecord = null;
            if (type.equals(Template.entityType.Record)) {
                committedRecord = getRecord(schema.getLunaCollectionId(), identifier, user);
            } else {
                committedRecord = getRecord(schema.getLunaCollectionId(), type, record.getRootEntityName(), identifier, user, -1);
            }
            // update the solr indexes with the committed record
            committedRecord.setCommit(false);
            record = committedRecord;
        }
        // related and linkedMedias are indexed with the record so related-entity and record-media
        // rows are written with it.
        searcher.saveRecord(lunaCollectionId, schema.getTemplate(), type, identifier, record, related, linkedMedias, null, user, false);

        getRepository().logEvent(schema.getLunaCollectionId(), type, identifier, msg, user);
        return record;
    }

	public boolean deleteRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier, User user) throws Exception {
		// Dispatches by type: Media goes to deleteMedia, Record to the record delete, Independent
		// deletes the authority and re-indexes parents, and any other type is deleted from the
		// repository and its media-style index id removed.
		if(type == Template.entityType.Media)
			return deleteMedia(lunaCollectionId, identifier, user);
		else if(type == Template.entityType.Record)
			return deleteRecord(lunaCollectionId, identifier, user);
		
		else if(type ==  Template.entityType.Independent){
			// After the authority is gone from repository and index, active parents are
			// re-indexed; when getRecord reloads each one it no longer finds the authority, logs
			// an error and drops the reference, so the index entry saveRecordStatus writes lacks
			// it.
			boolean ret =  getRepository().deleteRecord(lunaCollectionId, type, identifier, user);
			searcher.deleteRecord(CollectionTools.constructAuthorityId(lunaCollectionId,identifier), true);
			
			// Same parent search as in saveRecord: active records in this collection whose related
			// entities include the deleted authority.
			String getRecordsWithEntity = SearchDAO.INTERNAL._RELATED_ENTITY + " : " + SolrRepositorySearcher.escapeCollectionSeparator(CollectionTools.constructAuthorityId(lunaCollectionId,identifier)) 
					+ " AND " + SearchDAO.INTERNAL._STATUS+ " : " + "1";
			String collectionfilter = SearchDAO.INTERNAL._COLLECTION + " : " + SolrRepositorySearcher.cleanCollectionId(lunaCollectionId.toString());
			List<String> fields = new ArrayList<>();
			fields.add(SearchDAO.INTERNAL._RECORDID.toString());
			SearchResponseDAO recordsToBeUpdated = findRecords(lunaCollectionId, null, null, getRecordsWithEntity, collectionfilter, fields , 
					null, null, 0, -1, user);
			
			if(recordsToBeUpdated != null && recordsToBeUpdated.size() > 0 ){
				Set<String> recordIds = new HashSet<>();
				for(int i = recordsToBeUpdated.size(); i>0; i--){
					recordIds.add(((List) recordsToBeUpdated.getResults(i-1).get(SearchDAO.INTERNAL._RECORDID.toString())).get(0).toString());
				}
				for(String parentRecordId : recordIds){
					Record parentRecord = getRecord(lunaCollectionId, parentRecordId, user);
					parentRecord.updateLastEditedDate();
					getRepository().saveRecordMeta(lunaCollectionId, parentRecord.getType(), parentRecordId, parentRecord.getDocument().getRootElement().element("meta"));
					saveRecordStatus(getSchema(lunaCollectionId), parentRecord, user);
				}
			}
			return ret;
		}
		else {
			// For other types the index id is built with a null media part, the same form used for
			// record-only rows.
			boolean ret =  getRepository().deleteRecord(lunaCollectionId, type, identifier, user);
			searcher.deleteRecord(CollectionTools.constructLunaMediaId(lunaCollectionId,identifier,null), true);
			return ret;
		}
		
	}

	/**
	 * Deletes a record and cleans up the rows of media linked to it. The index id of the
	 * record-only row and of every record-media row is removed, DELETE entries for those pairs are
	 * queued for publishing, and media linked to no other record are re-indexed as stand-alone
	 * media with their previous commit flag.
	 */
	public boolean deleteRecord(LunaCollectionId lunaCollectionId, String identifier, User user) throws Exception {
		SearchResponseDAO searchResults = null;

		StringBuilder query = new StringBuilder();
		List <String> fields = new ArrayList<>();
		List<String> idsToDelete = new ArrayList<>();
		//create query with conditions for getting the total medias assigned to this record
		query.append(SearchDAO.INTERNAL._RECORDID.toString()).append(":").append(escapeQueryValue(identifier));
		// Finds this record's rows that carry any media id, up to 1000, returning each row's media
		// id and media-commit flag.
		query.append(" AND ").append(SearchDAO.INTERNAL._MEDIAID.toString()).append(":[* TO *]");
		fields.add(SearchDAO.INTERNAL._MEDIAID.toString());
		fields.add(SearchDAO.INTERNAL._MEDIA_COMMIT.toString());
		idsToDelete.add(CollectionTools.constructLunaMediaId(lunaCollectionId, identifier, null));
		searchResults = findRecords(lunaCollectionId, null, null, query.toString(), fields , null, null, 0, 1000, user);

		//if the user wants to delete records with  medias...
		if (searchResults != null && searchResults.size() > 0) {
			// Media id to that media's commit flag, as a string, so orphaned media can be
			// re-indexed with the same flag.
			Map<String, String> linkedToIdList = new HashMap<String,String>(); 
			//creating table of ids linked to this record
			for (int i = 0, n = searchResults.size(); i < n; i++) {
				
				Map<String,java.util.Collection<Object>> eachRowResults = searchResults.getResults(i);
				String mediaId = (String) ((List) eachRowResults.get(SearchDAO.INTERNAL._MEDIAID.toString())).get(0);
				String isCommitted = (String) ((List) eachRowResults.get(SearchDAO.INTERNAL._MEDIA_COMMIT.toString())).get(0);
				if(eachRowResults != null){
					if(!linkedToIdList.containsKey(eachRowResults))
					//add to table of other ids linked
					linkedToIdList.put(mediaId, isCommitted);
				}
			}
			// Example: record R links media 5 and 6 and record Q also links 6. The second search
			// finds Q's row for 6, so 6 is removed from the map and only media 5 is re-indexed as
			// stand-alone.
			if (!linkedToIdList.isEmpty()){
				//search for other records linked to these medias
				query = new StringBuilder();
				// Second query: rows of other records that link any of these media ids.
				query.append("-(").append(SearchDAO.INTERNAL._RECORDID.toString()).append(":").append(escapeQueryValue(identifier)).append(") AND ");
				query.append(SearchDAO.INTERNAL._MEDIAID.toString()).append(":(");
				List<String> inscribeMediaIdsToDelete = new ArrayList<> ();
				for(String mediaId : linkedToIdList.keySet()){
					query.append(escapeQueryValue(mediaId)).append(" ");
					idsToDelete.add(CollectionTools.constructLunaMediaId(lunaCollectionId, identifier, mediaId));
					inscribeMediaIdsToDelete.add(InscribeMedia.constructId(lunaCollectionId, identifier, mediaId));
				}
				//queue the ids for deletion through publishManager
				if(inscribeMediaIdsToDelete.size() > 0 ){
					// One DELETE entry covers every record-media pair of this record.
					publishManager.addPublishEntity(new PublishEntity(
							user.getId(), CollectionService.getCollectionById(lunaCollectionId), 
							inscribeMediaIdsToDelete, PublishEntity.statusType.ACTIVE, PublishEntity.actionType.DELETE), user);
				}
				query.append(")");
				fields.remove(SearchDAO.INTERNAL._MEDIA_COMMIT.toString());
				//search for records
				searchResults = findRecords(lunaCollectionId, null, null, query.toString(), fields , null,
						null, 0, 1000, user);

				if(searchResults != null && searchResults.size() > 0){
					for (int i = 0 , n = searchResults.size(); i < n; i++) {
						
						List<Object> eachRowResults = (List) searchResults.getResults(i).get(SearchDAO.INTERNAL._MEDIAID.toString());
						if(eachRowResults != null){
							//remove mediaid that has other records linked
								linkedToIdList.remove(eachRowResults.get(0));
						    }
						}
				}
				//update media with new mediaIds to delete
				if(!linkedToIdList.isEmpty()){
	
					// Media left in the map were linked only to this record; they are re-read
					// committed and indexed as stand-alone media.
					for(String mediaId : linkedToIdList.keySet()){
						
						MediaVo media = getMediaXml(lunaCollectionId, mediaId, true);
						media.setCommit(Boolean.parseBoolean(linkedToIdList.get(mediaId)));
						searcher.saveMedia(lunaCollectionId, mediaId, media, user, false);
					}
						
					}
				}	
		}
		// The repository delete and the removal of the collected index ids happen after the linked
		// media are handled; the event is logged only when the repository reports success.
		boolean ret =  getRepository().deleteRecord(lunaCollectionId, Template.entityType.Record, identifier, user);
		searcher.deleteByIds(idsToDelete, false);
		if (ret)
			getRepository().logEvent(lunaCollectionId, Template.entityType.Media, identifier, "deleting record", user);
		return ret;
	}
	
	public boolean deleteRecordAndMedia(LunaCollectionId lunaCollectionId, String recordIdDel, String mediaIdDel, User user) throws Exception {

		SearchResponseDAO searchResults = null;
		StringBuilder query = new StringBuilder();
		List <String> fields = new ArrayList<>();
		List<String> idsToDelete = new ArrayList<>();
		//create query with conditions for getting the total medias assigned to this record
		query.append(SearchDAO.INTERNAL._RECORDID.toString()).append(":").append(escapeQueryValue(recordIdDel));
		// Unlike deleteRecord, the first query excludes mediaIdDel, so only the record's other
		// media get the orphan handling; the pair with mediaIdDel is queued for DELETE right away.
		query.append(" AND -").append(SearchDAO.INTERNAL._MEDIAID.toString()).append(":").append(escapeQueryValue(mediaIdDel));
		fields.add(SearchDAO.INTERNAL._MEDIAID.toString());
		fields.add(SearchDAO.INTERNAL._MEDIA_COMMIT.toString());
		idsToDelete.add(CollectionTools.constructLunaMediaId(lunaCollectionId, recordIdDel, mediaIdDel));
		publishManager.addPublishEntity(new PublishEntity(
								user.getId(), CollectionService.getCollectionById(lunaCollectionId), 
								InscribeMedia.constructId(lunaCollectionId, recordIdDel, mediaIdDel), PublishEntity.statusType.ACTIVE, PublishEntity.actionType.DELETE), user);
		// The remaining steps mirror deleteRecord; see the example there.
		searchResults = findRecords(lunaCollectionId, null, null, query.toString(), fields , null, null, 0, 1000, user);

		if (searchResults != null && searchResults.size() > 0) {
			//creating table of ids linked to this record
			Map<String, String> linkedToIdList = new HashMap<String,String>(); 
			for (int i = 0, n = searchResults.size(); i < n; i++) {
				Map<String,java.util.Collection<Object>> eachRowResults = searchResults.getResults(i);
				String mediaId = (String) ((List) eachRowResults.get(SearchDAO.INTERNAL._MEDIAID.toString())).get(0);
				String isCommitted = (String) ((List) eachRowResults.get(SearchDAO.INTERNAL._MEDIA_COMMIT.toString())).get(0);
				if(eachRowResults != null){
					if(!linkedToIdList.containsKey(eachRowResults))
					//add to table of other ids linked
					linkedToIdList.put(mediaId, isCommitted);
				}
			}
			if (!linkedToIdList.isEmpty()){
				//search for other records linked to these medias
				query = new StringBuilder();
				query.append("-(").append(SearchDAO.INTERNAL._RECORDID.toString()).append(":").append(escapeQueryValue(recordIdDel)).append(") AND ");
				query.append(SearchDAO.INTERNAL._MEDIAID.toString()).append(":(");
				List<String> inscribeMediaIdsToDelete = new ArrayList<> ();
				for(String mediaId : linkedToIdList.keySet()){
					query.append(escapeQueryValue(mediaId)).append(" ");
					idsToDelete.add(CollectionTools.constructLunaMediaId(lunaCollectionId, recordIdDel, mediaId));
					inscribeMediaIdsToDelete.add(InscribeMedia.constructId(lunaCollectionId, recordIdDel, mediaId));
				}
				if(inscribeMediaIdsToDelete.size() > 0 ){
					publishManager.addPublishEntity(new PublishEntity(
							user.getId(), CollectionService.getCollectionById(lunaCollectionId), 
							inscribeMediaIdsToDelete, PublishEntity.statusType.ACTIVE, PublishEntity.actionType.DELETE), user);
				}
				query.append(")");
				fields.remove(SearchDAO.INTERNAL._MEDIA_COMMIT.toString());
				searchResults = findRecords(lunaCollectionId, null, null, query.toString(), fields , null,
						null, 0, 1000, user);

				if(searchResults != null && searchResults.size() > 0){
					for (int i = 0 , n = searchResults.size(); i < n; i++) {
						List<Object> eachRowResults = (List) searchResults.getResults(i).get(SearchDAO.INTERNAL._MEDIAID.toString());
						if(eachRowResults != null){
							//remove mediaid that has other records linked
								linkedToIdList.remove(eachRowResults.get(0));
						    }
					}
				}
				//update media with new mediaIds to delete
				if(!linkedToIdList.isEmpty()){
					for(String mediaId : linkedToIdList.keySet()){
						MediaVo media = getMediaXml(lunaCollectionId, mediaId, true);
						media.setCommit(Boolean.parseBoolean(linkedToIdList.get(mediaId)));
						searcher.saveMedia(lunaCollectionId, mediaId, media, user, false);
					}	
				}
			}	
		}
		boolean ret =  getRepository().deleteRecord(lunaCollectionId, Template.entityType.Record, recordIdDel, user);
		searcher.deleteByIds(idsToDelete, false);
		if (ret)
			getRepository().logEvent(lunaCollectionId, Template.entityType.Media, recordIdDel, "deleting record", user);

		// The media itself is deleted last, and the method returns deleteMedia's result rather
		// than the record delete's result.
		return deleteMedia(lunaCollectionId, mediaIdDel, user);
	}

	public boolean deleteMedia(LunaCollectionId lunaCollectionId, String identifier, User user) throws Exception {
		// Deletes the source file too and leaves supplementary files in cloud storage, by passing
		// isDeleteSource true and isDeleteSupplFromCloud false.
		return deleteMedia(lunaCollectionId, identifier, user, true, false);
	}

	public boolean deleteMedia(LunaCollectionId lunaCollectionId, String identifier, User user, boolean isDeleteSource, boolean isDeleteSupplFromCloud) throws Exception {
		StringBuilder query = new StringBuilder();
		boolean ret = false;
		query.append(SearchDAO.INTERNAL._MEDIAID.toString()).append(":").append(escapeQueryValue(identifier));
		// The reference media id is read before anything is deleted, because afterwards the
		// media's index row is gone.
		long refMediaId = getReferenceMediaId(lunaCollectionId, identifier, user);
		// In a valid collection the media is handled like the record delete mirrored: record rows
		// linked to it are found, records left without media are re-indexed and others get their
		// mapping rewritten. Otherwise only media the user created, or public media, can be
		// deleted.
		if(lunaCollectionId.isValidCollection()){
			// Finds this media's rows that have any record id, up to 1000, with each row's record
			// id and commit flag.
			query.append(" AND ").append(SearchDAO.INTERNAL._RECORDID.toString()).append(":[* TO *]");

			SearchResponseDAO searchResults = null;
			List<String> fields = new ArrayList<>();
			List<String> idsToDelete = new ArrayList<>();

			fields.add(SearchDAO.INTERNAL._RECORDID.toString());
			fields.add(SearchDAO.INTERNAL._COMMIT.toString());
			idsToDelete.add(CollectionTools.constructLunaMediaId(lunaCollectionId, null, identifier));
			searchResults = findRecords(lunaCollectionId, null, null, query.toString(), fields , null,
					null, 0, 1000, user);

			// Files are removed and the reference media unlinked only when the media has record
			// rows; without any, only the repository entry and the media-only index row are
			// deleted.
			if (searchResults != null && searchResults.size() > 0) {

				//if any records are associated with this media we should delete the source file
				if(refMediaId > 0){
					unlinkReferenceMedia(lunaCollectionId, identifier, user);
				}
				if(isDeleteSource){
					deleteSourceFile(lunaCollectionId, identifier, user, isDeleteSupplFromCloud);
				}
				//also delete other files created corresponding to this media
				deleteSupplFiles(lunaCollectionId, identifier, user, isDeleteSupplFromCloud);

				//creating table of record ids linked to this media
				Map<String, String> linkedToIdList = new HashMap<String,String>(); 
				// Record id to that record's commit flag, so records re-indexed below keep it.
				for (int i = 0, n = searchResults.size(); i < n; i++) {
					Map<String,java.util.Collection<Object>> eachRowResults = searchResults.getResults(i);
					String recordId = (String) ((List) eachRowResults.get(SearchDAO.INTERNAL._RECORDID.toString())).get(0);
					String isCommitted = (String) ((List) eachRowResults.get(SearchDAO.INTERNAL._COMMIT.toString())).get(0);
					if(eachRowResults != null){
						if(!linkedToIdList.containsKey(eachRowResults))
						//add to table of other ids linked
						linkedToIdList.put(recordId, isCommitted);
					}
				}
				if (!linkedToIdList.isEmpty()){
					//search for other medias linked to these records
					query = new StringBuilder();
					// Second query: rows for other media of the same records. Records found there
					// still have media and are moved from the map to linkedToOthers.
					query.append("-(").append(SearchDAO.INTERNAL._MEDIAID.toString()).append(":").append(escapeQueryValue(identifier)).append(") AND ");
					query.append(SearchDAO.INTERNAL._RECORDID.toString()).append(":(");
					List<String> inscribeMediaIdsToDelete = new ArrayList<> ();
					for(String recordId : linkedToIdList.keySet()){
						query.append(escapeQueryValue(recordId)).append(" ");
						idsToDelete.add(CollectionTools.constructLunaMediaId(lunaCollectionId, recordId, identifier));
						inscribeMediaIdsToDelete.add(InscribeMedia.constructId(lunaCollectionId, recordId, identifier));
					}
					if(inscribeMediaIdsToDelete.size() > 0 ){
						publishManager.addPublishEntity(new PublishEntity(
								user.getId(), CollectionService.getCollectionById(lunaCollectionId), 
								inscribeMediaIdsToDelete, PublishEntity.statusType.ACTIVE, PublishEntity.actionType.DELETE), user);
					}
					query.append(")");
					fields.remove(SearchDAO.INTERNAL._COMMIT.toString());
					searchResults = findRecords(lunaCollectionId, null, null, query.toString(), fields , null,
							null, 0, 1000, user);

					List<String> linkedToOthers = new ArrayList<>();
					if(searchResults != null && searchResults.size() > 0){
						for (int i = 0 , n = searchResults.size(); i < n; i++) {
							String recordId = (String) ((List) searchResults.getResults(i).get(SearchDAO.INTERNAL._RECORDID.toString())).get(0);
							if(recordId != null){
								//remove recordid that has other media linked
								if(!linkedToOthers.contains(recordId)){
									linkedToOthers.add(recordId);
								}
								linkedToIdList.remove(recordId);
							}
						}
					}
					//reindex records that were linked only to this media
					if(!linkedToIdList.isEmpty()){
						// Records linked only to this media lose their media mapping in the
						// repository and are re-indexed as plain records with their related
						// entities; a failure for one record is logged and the loop continues.
						for(String recordId : linkedToIdList.keySet()){
							try{
								Record record = getRecord(lunaCollectionId, recordId, user, false);
								if(record!=null)
									record.setCommit(Boolean.parseBoolean(linkedToIdList.get(recordId)));

								// delete all the medias related to the record from the db
								getRepository().deleteRecordMediaMapping(lunaCollectionId, recordId);
								fields.clear();

								fields.add(SearchDAO.INTERNAL._RELATED_ENTITY.toString());
								searchResults = findRecords(lunaCollectionId, Template.entityType.Record, 
										null, SearchDAO.INTERNAL._RECORDID.toString()+":"+escapeQueryValue(recordId), fields, null , null, 0, 1, user);

								List <String> relatedEntities = null;
								if(searchResults != null && searchResults.size() > 0){
									if(searchResults.getResults(0).containsKey(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
										relatedEntities = new ArrayList<>();
										for(Object relEntityId : (java.util.Collection) searchResults.getResults(0).get(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
											relatedEntities.add(relEntityId.toString());
										}
									}

								}

								// save to solr
								searcher.saveRecord(lunaCollectionId, getSchema(lunaCollectionId).getTemplate(), Template.entityType.Record, recordId, record, relatedEntities, null, null, user, false);
							}catch(Exception e){
								logger.error("Unable to update record in index, it may have already been deleted", e);
							}
						}
					}
					// Records that keep other media get a mapping document listing every mapped
					// media id except this one.
					if(CollectionUtils.isNotEmpty(linkedToOthers)){
						for(String recordId : linkedToOthers){
							Record record = getRecord(lunaCollectionId, recordId, user);
							List<String> mappedMedias = record.getMappedMedias();
							Document mediaMappingDoc = DocumentHelper.createDocument();
							mediaMappingDoc.addElement("mediaList");
							Element mediaListElement = mediaMappingDoc.getRootElement();
							for(String mediaId : mappedMedias){
								if(!mediaId.equals(identifier)){
									mediaListElement.addElement("mediaId").setText(mediaId);
								}
							}
							getRepository().saveRecordMediaMapping(lunaCollectionId, recordId, mediaMappingDoc);
						}
					}
				}
			}
			// Repository delete and index removal happen last; the event is logged only on
			// success.
			ret = getRepository().deleteRecord(lunaCollectionId, Template.entityType.Media, identifier, user);
			searcher.deleteByIds(idsToDelete, false);
			if (ret)
				getRepository().logEvent(lunaCollectionId, Template.entityType.Media, identifier, "deleting record", user);
		}else{
			// Outside a valid collection the media must be created by the user or match the
			// public-flag clause given here; if no row matches, nothing is deleted and ret stays
			// false.
			query.append(" AND (").append(SearchDAO.INTERNAL._MEDIA_CREATED_BY.toString()).append(":").append(user.getId());
			query.append(" OR ").append(MediaVo.INDEX_FIELD.IS_PUBLIC.toString()).append(":1**1)");
			SearchResponseDAO searchResults = null;
			searchResults = findRecords(lunaCollectionId, null, null, query.toString(), null , null,
					null, 0, 1, user);
			if(searchResults != null && searchResults.size() > 0){
				if(refMediaId > 0){
					unlinkReferenceMedia(lunaCollectionId, identifier, user);
				}
				if(isDeleteSource){
					deleteSourceFile(lunaCollectionId, identifier, user, isDeleteSupplFromCloud);
				}
				deleteSupplFiles(lunaCollectionId, identifier, user, isDeleteSupplFromCloud);

				ret = getRepository().deleteRecord(lunaCollectionId, Template.entityType.Media, identifier, user);
				searcher.deleteRecord(CollectionTools.constructLunaMediaId(lunaCollectionId,null,identifier), false);
			}

		}

		//delete the corresponding media from the media table
		try {
			// Also removed from the media table; the id is parsed as a long and any exception,
			// such as a non-numeric id, is ignored.
			getMediaManager().deleteMedia(CollectionService.getCollectionById(lunaCollectionId), Long.parseLong(identifier));
		} catch (Exception e) {
			// ignored
		}

		// A custom thumbnail is deleted once no media references it. Example: media 10 and 11 both
		// reference 99; deleting 10 finds 11 still referencing 99 and keeps it, deleting 11
		// afterwards finds none and removes 99.
		if(ret && refMediaId > 0){
			StringBuilder mediaQuery = new StringBuilder(SearchDAO.INTERNAL._REFERENCE_MEDIAID.toString()).append(":").append(refMediaId);
			try{
				InscribeMediaSearchResult mediaSearchResult = findMedia(lunaCollectionId, mediaQuery.toString(), null, null, null, user);
				if(mediaSearchResult.getTotalResults() == 0){
					List<String> refIdToDelete = new ArrayList<>();
					refIdToDelete.add(CollectionTools.constructLunaMediaId(lunaCollectionId, null, String.valueOf(refMediaId)));
					boolean stat = getRepository().deleteRecord(lunaCollectionId, Template.entityType.Media, String.valueOf(refMediaId), user);
					searcher.deleteByIds(refIdToDelete, false);
					if (stat)
						getRepository().logEvent(lunaCollectionId, Template.entityType.Media, String.valueOf(refMediaId), "deleting custom thumbnail", user);
				}
			}catch (Exception e){
                logger.error("Error while deleting custom thumbnail- " + refMediaId, e);
 			}
		}

		return ret;
	}

	private static String escapeQueryValue(String value) {
		// Backslash-escapes query syntax characters and whitespace. Example: "a b:c" becomes "a\
		// b\:c". A null value is turned into the text "null" by String.valueOf.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ("\\+-!():^[]\"{}~*?|&;/".indexOf(c) >= 0 || Character.isWhitespace(c)) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

    /**
     * If mediaId passed is reference media of some inscribe media ,then this method will return valid reference media id, else value will be -1
     *
     * @param mediaId
     * @param user
     * @return referenceMediaId
     */
    public long getReferenceMediaId(LunaCollectionId lunaCollectionId, String mediaId, User user) {
        try {
            // Uses the first hit of a media-id search; the id is not escaped. Any exception,
            // including a media the user may not see, is logged and reported as -1.
            StringBuilder mediaQuery = new StringBuilder(SearchDAO.INTERNAL._MEDIAID.toString()).append(":").append(mediaId);
            InscribeMediaSearchResult mediaSearchResult = this.findMedia(lunaCollectionId, mediaQuery.toString(), null, null, null, user);
            int totoResult = mediaSearchResult.getTotalResults();
            if (totoResult == 0)
                return -1;
            List<InscribeMedia> ims = mediaSearchResult.getMediaList();
            InscribeMedia im = ims.get(0);
            if (im == null || im.getReferenceMedia() == null)
                return -1;
            return im.getReferenceMedia().getMediaId();
        } catch (Exception e) {
            logger.error("Error while checking for reference media- " + mediaId, e);
            return -1;
        }
    }
    /**
     * This will unlink inscribe media and reference media and also update reference media document
     *
     * @param mediaId
     */
    public void unlinkReferenceMedia(LunaCollectionId lunaCollectionId, String mediaId, User user) {

        try {
            // The reference is removed from the media, which is saved committed; then, if no media
            // references the reference media any more, its referenced flag is cleared and it is
            // saved too. Every error is logged and not rethrown.
            MediaVo mediaXml = this.getMediaXml(lunaCollectionId, mediaId, true);
            String refMediaId = mediaXml.getReferenceMediaId();

            if (mediaXml != null) {
                this.updateMediaXmlReferenceImage(lunaCollectionId, mediaXml, null, user);
                this.saveMedia(lunaCollectionId, mediaXml, user, "Reference media unlinked", true);
            }

            // check for the image used for other images also.
            StringBuilder mediaQuery = new StringBuilder(SearchDAO.INTERNAL._REFERENCE_MEDIAID.toString()).append(":").append(refMediaId);
            InscribeMediaSearchResult mediaSearchResult = this.findMedia(lunaCollectionId, mediaQuery.toString(), null, null, null, user);
            int totoResult = mediaSearchResult.getTotalResults();
            if (totoResult == 0) {
                MediaVo refMediaXml = this.getMediaXml(lunaCollectionId, refMediaId, true);
                refMediaXml.setReferenced(false);
                this.saveMedia(lunaCollectionId, refMediaXml, user, "Reference media unlinked", true);
            }
        } catch (Exception e) {
            logger.error("Error while unlinking reference media- " + mediaId, e);
        }
    }

    /**
     * This overload restores a deleted record of the Record type.
     */
    public boolean unDeleteRecord(LunaCollectionId lunaCollectionId, String identifier, User user) throws Exception {
        // Returns true whatever the repository restored.
        unDeleteRecord(lunaCollectionId, Template.entityType.Record, identifier, user);
        return true;
    }

    public void unDeleteRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier, User user) throws Exception {
        // Only the repository is changed; the event is logged when a document came back, and the
        // search index is not updated here.
        Document rec = this.getRepository().unDeleteRecord(lunaCollectionId, type, identifier, user);
        if (rec != null) {
            this.getRepository().logEvent(lunaCollectionId, type, identifier, "un-deleting record", user);
        }
    }

    public void processAuthorities(Schema schema, Element entity, List<String> related, String action, User user, String start, boolean publish) {
        // A batch id of -1 means processAuthority does not tag saved authorities with a batch,
        // since it only sets ids above zero.
        processAuthorities(schema, entity, related, action, user, start, publish, -1);
    }

    public void processAuthorities(Schema schema, Element entity, List<String> related, String action, User user, String start, boolean publish, long batchId) {

        // Every entity definition the schema marks Independent, visited in reverse document order
        // so definitions that appear later, such as nested ones, are processed first.
        List<Element> indies = schema.getDocument().selectNodes(
                "//descendant-or-self::entity[@eType='" + Template.entityType.Independent.toString() + "']");
        for (int i = indies.size() - 1; i >= 0; i--) {
            Element indy = indies.get(i);
            String eName = indy.attributeValue("name");
            // The XPath starts with "//", so it searches the whole document that entity belongs
            // to, not only entity's subtree.
            List<Element> ens = entity.selectNodes("//descendant-or-self::entity[@name='" + eName + "']");

            for (Element en : ens) {
                logger.info("saving indy:" + eName);
                // Skips references with no child elements, entities whose name differs from the
                // definition, and the entity named start, which is the document's own root entity.
                if (en.elements().size() == 0 || (!eName.equals(en.attributeValue("name")) || eName.equals(start)))
                    continue;
                // !publish is passed as forMigration, so a non-publishing pass never updates
                // existing authorities.
                processAuthority(schema, en, related, action, user, !publish, batchId);
            }
        }
    }

    public void processAuthority(Schema schema, Element entity, List<String> related, String action, User user, boolean forMigration, long batchId) {

        LunaCollectionId lunaCollectionId = schema.getLunaCollectionId();
        try {
            String id = "";
            Record oldRec = null;
            boolean found = false;
            // With an id, the stored authority is loaded for comparison; a missing file leaves
            // oldRec null and the entity is saved as new.
            if (entity.attributeValue("id") != null) {
                id = entity.attributeValue("id");
                try {
                    Document authorityDoc = this.getRepository().getRecord(lunaCollectionId, Template.entityType.Independent, null,
                            entity.attributeValue("id"), user);
                    if (authorityDoc != null)
                        oldRec = new Record(schema, id, authorityDoc);
                } catch (FileNotFoundException e) {

                }
            } else {
                // Without an id, an indexed authority with the same content digest supplies the id
                // and marks it found, so nothing is saved; otherwise a new Independent id is
                // generated.
                String dig = CollectionTools.encrypt(entity);
                Map resp = findRecord(lunaCollectionId, Template.entityType.Independent, entity.attributeValue("name"),
                        SearchDAO.INTERNAL._DIGEST.toString() + ":\"" + dig + "\" ", null, null, null);
                if (resp != null) {
                    ArrayList<String> eid = (ArrayList) resp.get(SearchDAO.INTERNAL._ID.toString());
                    id = CollectionTools.getAuthorityId(eid.get(0));
                    found = true;
                    logger.info("mapping id:" + id + " to digest" + dig);
                } else {
                    logger.info("generating new id for independent entity");
                    id = generateId(lunaCollectionId, Template.entityType.Independent);
                }
            }
            // The id is written back into the record's element, so the record stores a reference
            // to the authority.
            entity.addAttribute("id", id);
            // A copy of the entity, not the element inside the record, becomes the authority
            // document.
            Record newRec = new Record(schema, Template.entityType.Independent, entity.createCopy(), id, user);
            newRec.setMetaInfo(user, action);
            if (batchId > 0) {
                newRec.setBatchId(batchId);
            }

            logger.debug("found:" + found + "\n\tref:" + entity.attributeValue("id") + "\n\tname:" + entity.attributeValue("name") + "\n\ttxt:"
                    + entity.getTextTrim());
            // An existing authority is re-saved only outside migration and when its content
            // changed; a new one is saved only when it has child elements.
            if (!found) {
                if (oldRec != null) {
                    if (!forMigration && CollectionTools.recordsDifferent(oldRec.getDocument(), newRec.getDocument())) {
                        saveRecordInternal(schema, Template.entityType.Independent, id, newRec, related, user, "updating entity");
                    }
                } else {
                    // The index is committed right after a new authority is saved, so a later
                    // digest lookup for the same content can find it.
                    if (entity.elements().size() > 0) {
                        saveRecordInternal(schema, Template.entityType.Independent, id, newRec, related, user, "saving entity");
                        this.commitIndex();
                    }
                }
            }

        } catch (Exception e) {
            // Any exception is printed and swallowed, so the caller goes on with the next entity
            // and the record save is not aborted.
            e.printStackTrace();
        }
    }

    public String generateId(LunaCollectionId lunaCollectionId) throws Exception {
        return this.getRepository().generateId(lunaCollectionId, Template.entityType.Record);
    }

    public String generateId(LunaCollectionId lunaCollectionId, Template.entityType type) throws Exception {
        return this.getRepository().generateId(lunaCollectionId, type);
    }

    public String getCollectionName(LunaCollectionId lunaCollectionId) {
        return this.getRepository().getCollectionName(lunaCollectionId);
    }

    public void initialize() throws Exception {
        // Works on a shallow clone of the facade's table, so the loop is not affected by changes
        // made to the original while it runs.
        Hashtable<String, Collection> collectionMap = MediaServiceFacade.getInstance().getAllMediaCollections();
        if (collectionMap != null && !collectionMap.isEmpty()) {
            Hashtable<String, Collection> _collectionMap = (Hashtable<String, Collection>) collectionMap.clone();
            collectionCache = new ArrayList<Collection>(_collectionMap.size());
            for (String collectionId : _collectionMap.keySet()) {
                collectionCache.add(_collectionMap.get(collectionId));
                // Each collection is initialized in the repository and its owner cached from the
                // schema creator.
                this.getRepository().initialize(_collectionMap.get(collectionId));

                Schema s = this.getSchema(collectionId);
                if (s != null)
                    collectionOwners.put(collectionId, CollectionTools.getCreator(s.getDocument()));
            }
            CollectionUtil.sortCollectionByName(this.collectionCache);
        }

        this.getFileManager().initializeManager();

        // The default collection's EXIF, IPTC and XMP searchable flags come from the three Spring
        // beans, and the templates directory lies under its repository base path.
        Collection defaultCollection = CollectionService.getCollectionByLunaCollectionId("DEFAULT~0~0");
        Boolean isIMIExifSearchable = (Boolean) this.getApplicationContext().getBean("imiExifSearchOption");
        Boolean isIMIIptcSearchable = (Boolean) this.getApplicationContext().getBean("imiIptcSearchOption");
        Boolean isIMIXmpSearchable = (Boolean) this.getApplicationContext().getBean("imiXmpSearchOption");
        defaultCollection.setIsExifSearchable(isIMIExifSearchable.booleanValue());
        defaultCollection.setIsIptcSearchable(isIMIIptcSearchable.booleanValue());
        defaultCollection.setIsXmpSearchable(isIMIXmpSearchable.booleanValue());

        // initialize templates
        File templateDir = new File(defaultCollection.getRepositoryBasePath(), Template.entityType.Templates.toString());
        this.getRepository().initializeTemplates(templateDir.getPath());

        // Collection properties are copied from each schema into the Collection objects the media
        // facade returned.
        Set<Map.Entry<String, Collection>> collections = collectionMap.entrySet();
        for (Iterator<Map.Entry<String, Collection>> it = collections.iterator(); it.hasNext();) {
            Map.Entry<String, Collection> entry = it.next();
            Collection c = entry.getValue();
            Schema s = this.getSchema(c.getId());
            if (s != null)
                populateCollectionProperties(c, s);

        }

        // The scheduler is started before the searcher is initialized and before the watch job is
        // scheduled.
        sched = schedFact.getScheduler();
        sched.start();

        // initialize search
        searcher.initialize();

        for (String collectionId : collectionMap.keySet()) {

            LunaCollectionId lunaCollectionId = collectionMap.get(collectionId).getId();

            // A user with only the owner's username is used for the media field search; if the
            // owner lookup throws, user stays null.
            User user = null;
            try {
                String owner = getCollectionOwner(lunaCollectionId.toString());
                user = new User();
                user.setUsername(owner);
            } catch (Exception e) {
            }

            // Media field names found as facets are cached per collection; empty results are not
            // stored.
            List<String> mediaFieldList = getAllMediaFields(lunaCollectionId, user);
            if (mediaFieldList != null && !mediaFieldList.isEmpty())
                this.collectionMediaFields.put(lunaCollectionId, mediaFieldList);
        }

        if (this.getWatchDir() != null) {
            // The Quartz cron expression fires at second 10 of every minute, running WatchJob with
            // the application context in its data map.
            Trigger trigger = new CronTrigger("watchTrigger", "cron", "10 * * * * ?");
            JobDetail jd = new JobDetail("watchJob", "watchGroup", WatchJob.class);
            jd.setDurability(true);
            jd.getJobDataMap().put("applicationContext", this.getApplicationContext());
            sched.scheduleJob(jd, trigger);
        }

        // Export tables are cleared on every start-up.
        recordDataExportManager.clearDatabaseTables();

        if (this.populateTimestamp) {
            // start thread to populate timestamp.
            Thread t = new Thread(new PopulateTimestampThread());
            t.setName("PopulateTimestampThread" + System.currentTimeMillis());
            t.start();
        }
    }

    public void clearCollectonOwnersCache() {
        this.collectionOwners.clear();
    }

    public List<String> getOwnedCollections(String owner) {
        List<String> ownedCollections = new ArrayList<String>();
        Set<Map.Entry<String, String>> entrySet;

        // Only owners already present in the cache are compared, so collections whose owner was
        // never loaded are not listed; a null owner gives an empty list.
        if (owner != null) {

            entrySet = this.collectionOwners.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                if (owner.equals(entry.getValue())) {
                    ownedCollections.add(entry.getKey());
                }
            }
        }
        return ownedCollections;
    }

    public String getCollectionOwner(String collectionId) {
        return getCollectionOwner(collectionId, false);
    }

    public String getCollectionOwner(String collectionId, boolean updateCache) {
        String owner = this.collectionOwners.get(collectionId);
        // On a miss or when updateCache is set, the creator is read from the schema and cached; if
        // the schema cannot be loaded the cached value, possibly null, is returned.
        if (updateCache || owner == null) {
            Schema s = null;
            try {
                s = this.getSchema(collectionId);
            } catch (Exception ex) {
                logger.error("Could not find creator for collection: " + collectionId, ex);
            }

            if (s != null) {
                owner = CollectionTools.getCreator(s.getDocument());
                this.collectionOwners.put(collectionId, owner);
            }
        }
        return owner;
    }

    public Scheduler getScheduler() {
        return sched;
    }

    /**
     * @return the applicationContext
     */
    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * @param applicationContext the applicationContext to set
     */
    public static void setApplicationContext(ApplicationContext applicationContext) {
        Editor.applicationContext = applicationContext;
    }

    public void shutdown() {

        searcher.shutdown();
        this.getRepository().shutdown();
        recordDataExportManager.shutdown();
    }

    public Schema getSchema(LunaCollectionId lunaCollectionId, int version) throws Exception {
        Schema s = null;
        // Returns null for a null id or one that is not a valid collection, without calling the
        // repository.
        if (lunaCollectionId != null && lunaCollectionId.isValidCollection()) {
            s = this.getRepository().getSchema(lunaCollectionId, version);
        }
        return s;
    }

    public Schema getSchema(LunaCollectionId lunaCollectionId) throws Exception {
        return getSchema(lunaCollectionId, -1);
    }

    public Schema getSchema(String collectionIdString) throws Exception {
        LunaCollectionId lunaCollectionId = new LunaCollectionId(collectionIdString);
        return getSchema(lunaCollectionId, -1);
    }

    public Template getTemplate(String templateName) throws Exception {
        return this.getRepository().getTemplate(templateName);
    }

    public Set<String> listTemplateNames() {
        return this.getRepository().listTemplateNames();
    }

    public MediaVo getMediaXml(LunaCollectionId lunaCollectionId, String mediaId, boolean showCommitted) throws Exception {

        // Builds a user from the current Shiro subject: username from the principal, credentials
        // id when the principals are a CredentialsPrincipalCollection. If no subject is available
        // the user keeps an empty username and is not a super admin.
        boolean isSuperAdmin = false;
        User user = new User();
        user.setUsername("");
        try {
            Subject subject = SecurityUtils.getSubject();
            isSuperAdmin = subject.hasRole(PermissionManager.getRoleSuperAdmin());
            Object principal = subject.getPrincipal();
            PrincipalCollection pc = subject.getPrincipals();
            if (pc instanceof CredentialsPrincipalCollection) {
                CredentialsPrincipalCollection cpc = (CredentialsPrincipalCollection) pc;
                user.setCredentialsId(cpc.getCredentialsId());
            }
            user.setUsername((String) principal);
        } catch (Exception e) {

        }
        return getMediaXml(lunaCollectionId, mediaId, showCommitted, user, isSuperAdmin || isInSuperAdminList(user));
    }

    public MediaVo getMediaXml(LunaCollectionId lunaCollectionId, String mediaId, boolean showCommitted, User user, boolean isSuperAdmin) throws Exception {
        MediaVo mediaXml = null;

        if (StringUtils.isNumeric(mediaId)) {
            mediaXml = this.getRepository().getMedia(lunaCollectionId, mediaId, showCommitted);
        } else {
            // if mediaId is not numeric then this is reference media
            mediaXml = this.getRepository().getMedia(lunaCollectionId, mediaId, showCommitted);
        }

        // Permission is checked only when a media was found: the user must pass
        // CollectionUtil.isPermitted against the media's restricted-to list, the collection owner
        // and the super-admin flag, otherwise an exception is thrown.
        if (mediaXml != null) {
            String owner = this.getCollectionOwner(lunaCollectionId.toString());
            List<String> permittedUsers = mediaXml.getRestrictedTo();
            if (!CollectionUtil.isPermitted(user, permittedUsers, owner, isSuperAdmin || isInSuperAdminList(user))) {
                throw new Exception("User has no permission to perform such action");
            }
        }

        return mediaXml;
    }

    public Record createNewRecord(Schema s, Template.entityType type, String eName, String id, User user) throws Exception {
        return new Record(s, type, eName, id, user);
    }

    public java.util.Collection<LunaCollectionId> listCollections() {
        return this.getRepository().listCollections();
    }


    public void saveSchema(Schema s, String lunaCollectionId, User user, String action) throws Exception {
        saveRecord(s, Template.entityType.Schema, null, s.getDocument(), user, action);
        this.commitIndex();
    }

    public Record saveRecord(Schema s, Record r, User user, String action) throws Exception {

        return saveRecord(s, r.getType(), r.getId(), r.getDocument(), user, action);
    }

    public void saveRecord(Schema s, Record r, User user, String action, boolean rotate) throws Exception {
        saveRecord(s, r.getType(), r.getId(), r.getDocument(), user, action, rotate);
    }

    /**
     * This method will save minimal supporting metadata for a given record
     *
     * @param user
     * @param schema
     * @param rec
     * @throws Exception
     */
    public void saveRecordStatus(Schema schema, Record rec, User user) throws Exception {

        // save a copy of the record without its entity list, media list and meta elements
        Document clonedDoc = (Document) rec.getDocument().clone();
        // The cloned document keeps only the root-level status parts, so saveStatus updates those
        // without touching fields, media list or meta.
        Element clonedDocRoot = clonedDoc.getRootElement();
        Element fieldList = clonedDocRoot.element("entityList");
        if (fieldList != null)
            fieldList.detach();
        Element mediaList = clonedDocRoot.element("mediaList");
        if (mediaList != null)
            mediaList.detach();
        Element meta = clonedDocRoot.element("meta");
        if (meta != null)
            meta.detach();
        this.getRepository().saveStatus(schema.getLunaCollectionId(), Template.entityType.Record, rec.getId(), clonedDoc);

        List<String> fields = new ArrayList<String>();
        fields.add(SearchDAO.INTERNAL._COMMIT.toString());
        fields.add(SearchDAO.INTERNAL._RELATED_ENTITY.toString());
        List<String> relatedEntities = null;
        // The record's current index row supplies its commit flag and related entities, so
        // re-indexing does not lose them.
        SearchResponseDAO sr = this.findRecords(schema.getLunaCollectionId(), null, null, SearchDAO.INTERNAL._RECORDID + ":" + rec.getId(), null, fields, null, null,
                0, 1, user);

        if (sr != null && sr.size() > 0) {
            String commit = null;
            try {
                commit =
                        (String) ((List) sr.getResults(0).get(SearchDAO.INTERNAL._COMMIT.toString()))
                                .get(0);
            } catch (Exception e) {
            }

            // Boolean.parseBoolean of a missing commit value gives false, so a row without the
            // field marks the record uncommitted.
            rec.setCommit(Boolean.parseBoolean(commit));

            if (sr.getResults(0).containsKey(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
                relatedEntities = new ArrayList<String>();
                for (Object relEntityId : (java.util.Collection) sr.getResults(0).get(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
                    relatedEntities.add(relEntityId.toString());
                }
            }
        }

        // Linked media are loaded with the current subject's permissions; each decides between an
        // ACTIVE entry and the shared DELETE entry.
        List<String> linkedMediaIds = rec.getMappedMedias();
        List<MediaVo> linkedMedias = null;
        String recordStatus = rec.getStatus();
        // Process media
        if (CollectionUtils.isNotEmpty(linkedMediaIds)) {
            linkedMedias = new ArrayList<MediaVo>(linkedMediaIds.size());
            List<String> inscribeMediaIdsToDelete = new ArrayList<String>();
            for (String mediaId : linkedMediaIds) {
                MediaVo mediaXml = getMediaXml(schema.getLunaCollectionId(), mediaId, true);
                if (mediaXml != null) {
                    linkedMedias.add(mediaXml);

                    //Inscribe media(art image) should be visible in search only, if associate record and media are published.
                    if ("1".equals(recordStatus) && "1".equals(mediaXml.getStatus())) {
                        publishManager.addPublishEntity(new PublishEntity(user.getId(), CollectionService.getCollectionById(schema.getLunaCollectionId()),
                                InscribeMedia.constructId(schema.getLunaCollectionId(), rec.getId(), mediaId), PublishEntity.statusType.ACTIVE), user);
                    } else {
                        inscribeMediaIdsToDelete.add(InscribeMedia.constructId(schema.getLunaCollectionId(), rec.getId(), mediaId));
                    }
                }
            }

            if (inscribeMediaIdsToDelete.size() > 0) {
                publishManager.addPublishEntity(new PublishEntity(user.getId(), CollectionService.getCollectionById(schema.getLunaCollectionId()),
                        inscribeMediaIdsToDelete, PublishEntity.statusType.ACTIVE, PublishEntity.actionType.DELETE), user);
            }
        }

        // The nine-argument searcher overload is used, without the orphan media list and trailing
        // flag the other paths pass.
        searcher.saveRecord(schema.getLunaCollectionId(), schema.getTemplate(), Template.entityType.Record, rec.getId(), rec, relatedEntities, linkedMedias, null,
                user);
    }

    /**
     * This method will save record and perform media mapping in the search index.
     *
     * @param schema
     * @param recId
     * @param newLinkedMediaIds
     * @param user
     * @throws Exception
     */
    public void saveRecordMediaMapping(Schema schema, String recId, List<String> newLinkedMediaIds, List<String> mediaIdsToUnlink, User user) throws Exception {
        // Merges new media ids into the record's mapped ids, leaving out ids also being unlinked,
        // removes the unlinked ones, loads the resulting media and hands them to
        // saveRecordMapping. Example: mapped [1, 2], new [2, 3], unlink [1] gives [2, 3].
        List<MediaVo> linkedMedias = null;
        Record record = getRecord(schema.getLunaCollectionId(), Template.entityType.Record, null, recId, user, -1);
        List<String> mediaIds = record.getMappedMedias();
        if (mediaIds == null) {
            mediaIds = new ArrayList<String>();
        }

        for (String mediaId : newLinkedMediaIds) {
            if (!mediaIds.contains(mediaId)) {
                if ((mediaIdsToUnlink == null || !mediaIdsToUnlink.contains(mediaId))) {
                    mediaIds.add(mediaId);
                }
            }
        }

        //lets unlink media ids
        if (mediaIdsToUnlink != null && mediaIdsToUnlink.size() > 0) {
            // Unlinking happens after the merge, so an id in both lists ends up unlinked.
            mediaIds.removeAll(mediaIdsToUnlink);
        }

        // Media that cannot be found are left out; with no ids left, linkedMedias stays null and
        // saveRecordMapping deletes the mapping.
        if (CollectionUtils.isNotEmpty(mediaIds)) {
            LunaCollectionId lunaCollectionId = schema.getLunaCollectionId();
            linkedMedias = new ArrayList<MediaVo>(newLinkedMediaIds.size());
            for (String mediaId : mediaIds) {
                MediaVo mediaXml = getMediaXml(lunaCollectionId, mediaId, true);
                if (mediaXml != null) {
                    linkedMedias.add(mediaXml);

                }
            }
        }

        saveRecordMapping(schema, record, linkedMedias, mediaIdsToUnlink, user);
    }

  /**
   * This method saves mappings into repository. Mappings associates media ids to a record.
   * Mappings are stored as media list xml file.<br>
   * Records are loaded from solr.<br>
   * Solr is updated.
   * 
   * @param schema
   * @param record
   * @param mediasToLink
   * @param mediaIdsToUnlink
   * @param user
   * @throws Exception
   */
  public void saveRecordMapping(Schema schema, Record record, List<MediaVo> mediasToLink,
      List<String> mediaIdsToUnlink, User user) throws Exception {
    // Writes the record's media mapping, updates the index and publish queue, and moves label
    // entries between record-only, media-only and record-and-media ids. Nothing happens when
    // record is null. The caller's mediaIdsToUnlink list is changed: ids still linked to other
    // records are removed from it.
    logger.info("Media mappings to save: recordId=" + (record != null ? record.getId() : null) + " mediaIds=...");

    String recordStatus = null;
    if (record != null) {
      recordStatus = record.getStatus();

      // A non-empty list replaces the mapping document; media whose status and the record's status
      // are both "1" get an UPDATE publish entry. A null or empty list deletes the mapping.
      if (mediasToLink != null && !mediasToLink.isEmpty()) {
        Document mediaMappingDoc = DocumentHelper.createDocument();
        mediaMappingDoc.addElement("mediaList");
        Element mediaListElement = mediaMappingDoc.getRootElement();

        for (MediaVo eachMedia : mediasToLink) {
          mediaListElement.addElement("mediaId").setText(eachMedia.getId());

          if ("1".equals(recordStatus) && "1".equals(eachMedia.getStatus())) {
            publishManager.addPublishEntity(new PublishEntity(user.getId(), CollectionService.getCollectionById(schema
                .getLunaCollectionId()), InscribeMedia.constructId(schema.getLunaCollectionId(), record.getId(), eachMedia
                .getId()), PublishEntity.statusType.ACTIVE, PublishEntity.actionType.UPDATE), user);
          }
        }

        getRepository().saveRecordMediaMapping(schema.getLunaCollectionId(), record.getId(), mediaMappingDoc);
      } else {
        getRepository().deleteRecordMediaMapping(schema.getLunaCollectionId(), record.getId());
      }

      //Retrieve _commit value
      List<String> fields = new ArrayList<String>(1);
      // The record's commit flag and related entities come from its index row; read errors are
      // logged and the record keeps its own flag.
      fields.add(SearchDAO.INTERNAL._COMMIT.toString());
      fields.add(SearchDAO.INTERNAL._RELATED_ENTITY.toString());

      SearchResponseDAO sr = findRecords(schema.getLunaCollectionId(), null, null, SearchDAO.INTERNAL._RECORDID + ":"
          + record.getId(), null, fields, null, null, 0, 1, user);

      List<String> relatedEntities = null;
      if (sr != null && sr.size() > 0) {
        String commit = null;
        Map<String, java.util.Collection<Object>> recordData = sr.getResults(0);
        try {
          commit = (String) ((List) recordData.get(SearchDAO.INTERNAL._COMMIT.toString())).get(0);
          record.setCommit(Boolean.parseBoolean(commit));

          if (recordData.containsKey(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
            relatedEntities = new ArrayList<String>();
            for (Object relEntityId : recordData.get(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
              relatedEntities.add(relEntityId.toString());
            }
          }
        } catch (Exception e) {
          logger.error(e.getMessage());
        }
      }

      // Each unlinked pair gets a DELETE publish entry, then unlinked media still linked to some
      // other record are dropped from the list. Example: unlinking 7 and 8 from R searches
      // "<media-id field>:(7 8 ) AND -<record-id field>:R".
      if (CollectionUtils.isNotEmpty(mediaIdsToUnlink)) {
        StringBuilder queryForOrphanMedia = new StringBuilder(SearchDAO.INTERNAL._MEDIAID.toString()).append(":(");
        List<String> inscribeMediaIdsToDelete = new ArrayList<String>();
        for (String mediaId : mediaIdsToUnlink) {
          queryForOrphanMedia.append(mediaId).append(" ");
          inscribeMediaIdsToDelete.add(InscribeMedia.constructId(schema.getLunaCollectionId(), record.getId(), mediaId));
        }

        if (inscribeMediaIdsToDelete.size() > 0) {
          publishManager.addPublishEntity(new PublishEntity(user.getId(), CollectionService.getCollectionById(schema
              .getLunaCollectionId()), inscribeMediaIdsToDelete, PublishEntity.statusType.ACTIVE,
              PublishEntity.actionType.DELETE), user);
        }

        queryForOrphanMedia.append(") AND -").append(SearchDAO.INTERNAL._RECORDID.toString()).append(":").append(record.getId());
        fields.clear();
        fields.add(SearchDAO.INTERNAL._MEDIAID.toString());
        sr = findRecords(schema.getLunaCollectionId(), null, null, queryForOrphanMedia.toString(), null, fields, null,
            null, 0, -1, user);
        if (sr != null && sr.size() > 0) {
          for (int i = 0, n = sr.size(); i < n; i++) {
            mediaIdsToUnlink.remove((String) ((List) sr.getResults(i).get(SearchDAO.INTERNAL._MEDIAID.toString())).get(0));
          }
        }
      }

      // Media left in the list are linked to no record and are indexed as stand-alone media
      // together with the record.
      List<MediaVo> orphanMediaList = null;
      if (CollectionUtils.isNotEmpty(mediaIdsToUnlink)) {
        orphanMediaList = new ArrayList<MediaVo>(mediaIdsToUnlink.size());
        for (String mediaId : mediaIdsToUnlink) {
          MediaVo mediaXml = getMediaXml(schema.getLunaCollectionId(), mediaId, true);

          if (mediaXml != null) {
            orphanMediaList.add(mediaXml);
          }
        }
      }

      if (record != null) {
        // The record is indexed with both lists so its record-media rows and the orphaned media
        // rows are written together.
        searcher.saveRecord(schema.getLunaCollectionId(), schema.getTemplate(), Template.entityType.Record, record.getId(), record,
            relatedEntities, mediasToLink, orphanMediaList, user, true);

        // Labels follow the mapping: for each linked media, labels holding its media-only id
        // switch to the record-and-media id, and every label of the record swaps its record-only
        // entry for the record-and-media entry. Example: label L holding record R alone holds (R,
        // 5) after media 5 is linked.
        MediaLabelService mediaLabelService = new MediaLabelService();
        List<Label> existingLabels = mediaLabelService.getLabelsByRecord(user.getId(), schema.getLunaCollectionId(),
            record.getId());
        if (mediasToLink != null && !mediasToLink.isEmpty()) {
          for (MediaVo media : mediasToLink) {
            List<Label> mediaLabels = mediaLabelService.getLabelsByMedia(user.getId(), schema.getLunaCollectionId(),
                media.getId());
            if (mediaLabels != null && mediaLabels.size() > 0) {
              //media is already have labels, so first remove media id and 
              //then assign label media object with media and record id to keep media label line
              for (Label l : mediaLabels) {
                List<String> lmToAdd = new ArrayList<String>();
                List<String> lmToDelete = new ArrayList<String>();
                lmToDelete.add(InscribeMedia.constructId(schema.getLunaCollectionId(), null, media.getId()));
                lmToAdd.add(InscribeMedia.constructId(schema.getLunaCollectionId(), record.getId(), media.getId()));
                updateMediaLabel(user, lmToDelete, l.getId(), null, Label.labelType.DEFAULT, false);
                updateMediaLabel(user, lmToAdd, l.getId(), null, Label.labelType.DEFAULT, true);
              }
            }

            //now remove record id entry from every label and add newly attached media
            for (Label l : existingLabels) {
              // Done per linked media, so a record label gets one record-and-media entry for each
              // newly linked media.
              List<String> lmToAdd = new ArrayList<String>();
              List<String> lmToDelete = new ArrayList<String>();
              lmToDelete.add(InscribeMedia.constructId(schema.getLunaCollectionId(), record.getId(), null));
              lmToAdd.add(InscribeMedia.constructId(schema.getLunaCollectionId(), record.getId(), media.getId()));
              updateMediaLabel(user, lmToDelete, l.getId(), null, Label.labelType.DEFAULT, false);
              updateMediaLabel(user, lmToAdd, l.getId(), null, Label.labelType.DEFAULT, true);
            }
          }
        }

        // For orphaned media the move is reversed: (R, m) entries in the record's labels go back
        // to media-only ids, and if the record keeps no media the record-only entry is added back.
        if (orphanMediaList != null && orphanMediaList.size() > 0) {
          List<String> lmToDelete = new ArrayList<String>();
          List<String> lmToAddBack = new ArrayList<String>();
          for (Label l : existingLabels) {
            // Each label is reloaded through getLabel, which throws when the user has no access to
            // it.
            l = getLabel(l.getId(), user);
            List<Label.LabelMedia> lms = l.getMedias();
            for (Label.LabelMedia lm : lms) {
              if (containsMediaId(orphanMediaList, lm.getMediaId())) {
                //this orphan media is still exists in label list, so move it to another line
                lmToDelete.add(InscribeMedia.constructId(schema.getLunaCollectionId(), record.getId(), lm.getMediaId()));
                lmToAddBack.add(InscribeMedia.constructId(schema.getLunaCollectionId(), null, lm.getMediaId()));
              }
            }

            // The single-media case counts as empty when that one media is being unlinked.
            List<String> mappedMedia = record.getMappedMedias();
            if (mappedMedia == null || mappedMedia.size() == 0 || 
                (mappedMedia.size() == 1 && mediaIdsToUnlink.contains(mappedMedia.get(0)))) {
              //label doesnt have any media now, so move it back to record-only line
              lmToAddBack.add(InscribeMedia.constructId(schema.getLunaCollectionId(), record.getId(), null));
            }
            updateMediaLabel(user, lmToDelete, l.getId(), null, Label.labelType.DEFAULT, false);
            updateMediaLabel(user, lmToAddBack, l.getId(), null, Label.labelType.DEFAULT, true);
          }
        }
      }
    }
  }

  /**
   * Matches by exact media id; a null or empty list gives false.
   */
  private boolean containsMediaId(List<MediaVo> mediaList, String mediaId) {
    if (mediaList != null && mediaList.size() > 0) {
      for (MediaVo media : mediaList) {
        if (media.getId().equals(mediaId)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Saves work in progress as drafts.
   * @param s schema with values set.
   * @param r
   * @param user
   * @param action
   * @return
   * @throws Exception
   */
  public Record saveRecordDraft(Schema s, Record r, User user, String action) throws Exception {
    // Stored as an uncommitted draft with rotate false; publish is true but saveRecord publishes
    // nothing for drafts.
    return saveRecord(s, r.getType(), r.getId(), r.getDocument(), user, action, false, true, true);
  }

  public void saveMedia(LunaCollectionId lunaCollectionId, MediaVo mediaVo, User user, String mediaLog,
      boolean commit) throws Exception {
    // The commit flag is set on the value object before cloning, so the stored copy and the
    // indexed copy both carry it.
    mediaVo.setCommit(commit);
    String mediaId = mediaVo.getId();
    // The cached search view of this media is dropped so the next lookup reflects the save.
    mediaCache.remove(InscribeMedia.constructId(lunaCollectionId, null, mediaId));

    Document mediaXml = mediaVo.getDocument();
    mediaVo.updateModInfo(user, mediaLog);

    // The repository gets a clone, made after updateModInfo, so the stored document includes the
    // modification info.
    MediaVo clonedMedia = new MediaVo(mediaVo.getId(), (Document) mediaXml.clone());

    getRepository().saveRecord(lunaCollectionId, Template.entityType.Media, mediaId, clonedMedia.getDocument(), user, commit);

    // The repository event is written only for a non-empty log message.
    if (mediaLog != null && mediaLog.length() > 0) {
      getRepository().logEvent(lunaCollectionId, Template.entityType.Media, mediaId, mediaLog, user);
    }

    MediaVo committedMedia = null;
    // For a draft, the index keeps the previous committed version: if the index row says
    // committed, the media is read with showCommitted false and indexed marked uncommitted; if it
    // was not committed, the index is not updated.
    if (!commit) { //if draft mode
      List<String> fields = new ArrayList<String>();
      fields.add(SearchDAO.INTERNAL._MEDIA_COMMIT.toString());

      SearchResponseDAO sr = findRecords(lunaCollectionId, null, null, SearchDAO.INTERNAL._MEDIAID.toString() + ":" + mediaId,
          null, fields, null, null, 0, 1, user);

      if (sr != null && sr.size() > 0) {
        boolean previousCommit = Boolean.parseBoolean((String) ((List) sr.getResults(0)
            .get(SearchDAO.INTERNAL._MEDIA_COMMIT.toString())).get(0));

        if (previousCommit) {
          committedMedia = getMediaXml(lunaCollectionId, mediaId, false, user, isInSuperAdminList(user));
          committedMedia.setCommit(false);
        }
      }
    } else {
      committedMedia = mediaVo;
    }

    // Goes through updateMediasInSolr with commit true, which re-indexes every record row of the
    // media and commits the index.
    if (committedMedia != null) {
      List<MediaVo> mediaList = new ArrayList<MediaVo>();
      mediaList.add(committedMedia);
      updateMediasInSolr(lunaCollectionId, mediaList, user, true);
    }

    // The field-name cache changes only on committed saves: without a field map the collection's
    // cache is rebuilt from facets, otherwise new field names are added under their index names.
    if (commit) { //if a draft save do not cache field names (as the changes are not saved)
      List<String> cachedMediaFields = collectionMediaFields.get(lunaCollectionId);
      // When both the field map and the cache are missing, the else branch stores an empty list
      // for the collection.
      if (mediaVo.getFieldMap() == null && cachedMediaFields != null) {
        cachedMediaFields.clear(); //recache;
        List<String> mediaFieldList = getAllMediaFields(lunaCollectionId, user);

        if (mediaFieldList != null && !mediaFieldList.isEmpty()) {
          collectionMediaFields.put(lunaCollectionId, mediaFieldList);
        }
      } else {
        boolean wasAlreadyInCache = true;
        if (cachedMediaFields == null) {
          wasAlreadyInCache = false;
          cachedMediaFields = new ArrayList<String>();
        }

        if (mediaVo.getFieldMap() != null) {
          for (String fieldname : mediaVo.getFieldMap().keySet()) {
            if (!cachedMediaFields.contains(MediaVo.getSolrInternalFieldName(fieldname))) {
              cachedMediaFields.add(MediaVo.getSolrInternalFieldName(fieldname));
            }
          }
        }

        if (!wasAlreadyInCache) {
          collectionMediaFields.put(lunaCollectionId, cachedMediaFields);
        }
      }
    }
  }

  public void updateMediaStatus(LunaCollectionId lunaCollectionId, User user, List<String> mediaIdList, String newStatus)
      throws Exception {
    List<MediaVo> mediaList = new ArrayList<MediaVo>();

    // Media the user cannot read throw out of getMediaXml and stop the loop; media not found are
    // skipped.
    for (String id : mediaIdList) {
      MediaVo mediaVo = getMediaXml(lunaCollectionId, id, true);
      if (mediaVo != null) {
        mediaCache.remove(InscribeMedia.constructId(lunaCollectionId, null, id));
        mediaVo.replaceStatus(newStatus);
        // The clone is taken before setMetaInfo, so the status document stored below has the new
        // status but not the new meta info, while the indexed object has both.
        Document clonedDoc = (Document) mediaVo.getDocument().clone();
        mediaVo.setMetaInfo(user, "status change");

        //remove field elements from cloned document.
        Element fieldEl = clonedDoc.getRootElement().element("mediaFieldList");
        if (fieldEl != null) {
          fieldEl.detach();
        }

        // mediaFieldList is stripped so saveStatus writes only the status parts.
        getRepository().saveStatus(lunaCollectionId, Template.entityType.Media, id, clonedDoc);

        // The commit flag is copied from the media's index row so re-indexing keeps it.
        List<String> fields = new ArrayList<String>();
        fields.add(SearchDAO.INTERNAL._COMMIT.toString());
        SearchResponseDAO sr = findRecords(lunaCollectionId, null, null, SearchDAO.INTERNAL._MEDIAID + ":" + id, null, fields, null,
            null, 0, 1, user);

        if (sr != null && sr.size() > 0) {
          String commit = null;
          try {
            commit = (String) ((List) sr.getResults(0).get(SearchDAO.INTERNAL._COMMIT.toString())).get(0);
          } catch (Exception e) {
            //do nothing
          }

          mediaVo.setCommit(Boolean.parseBoolean(commit));
        }

        mediaList.add(mediaVo);
      }
    }

    // Re-indexing and publish queueing for all changed media happen in one call, without an index
    // commit.
    updateMediasInSolr(lunaCollectionId, mediaList, user, false);
  }

  /**
   * This method loads and queries all the records in current collection <br>
   * that is tied to each individual media id. Then if the media entry exists in <br>
   * solr, then media entry is edited, otherwise media entry is added.<br>
   * 
   * @param lunaCollectionId
   * @param mediaList
   * @param user
   * @param commit 
   */
  public void updateMediasInSolr(LunaCollectionId lunaCollectionId, List<MediaVo> mediaList, User user, boolean commit) {
    // Media ids whose record pairs must leave the published set, queued as one DELETE after the
    // loop.
    List<String> deleteList = new ArrayList<String>();

    for (MediaVo media : mediaList) {
      try {
        SearchResponseDAO sr = null;

        // Record rows are searched only for valid collections; media of other collections always
        // go to the stand-alone branch.
        if (lunaCollectionId.isValidCollection()) {
          List<String> fields = new ArrayList<String>();
          fields.add(SearchDAO.INTERNAL._RECORDID.toString());
          fields.add(SearchDAO.INTERNAL._STATUS.toString());
          fields.add(SearchDAO.INTERNAL._COMMIT.toString());
          sr = findRecords(lunaCollectionId, Template.entityType.InscribeMedia, null, SearchDAO.INTERNAL._MEDIAID.toString() + ":"
              + media.getId(), null, fields, null, null, 0, -1, user);
        }

        if (sr != null && sr.size() > 0) {
          for (int i = 0, n = sr.size(); i < n; i++) {
            Map<String, java.util.Collection<Object>> eachResult = sr.getResults(i);
            String recordId = (String) ((List) eachResult.get(SearchDAO.INTERNAL._RECORDID.toString())).get(0);
            String recordCommit = (String) ((List) eachResult.get(SearchDAO.INTERNAL._COMMIT.toString())).get(0);
            String recordStatus = (String) ((List) eachResult.get(SearchDAO.INTERNAL._STATUS.toString())).get(0);

            // Each linked record is reloaded and given the index row's commit and status, so
            // updateInscribeMedia writes the pair with the record's current state.
            Record record = getRecord(lunaCollectionId, recordId, user);

            if (record != null) {
              record.setCommit(Boolean.parseBoolean(recordCommit));
              record.setStatus(recordStatus);
              searcher.updateInscribeMedia(lunaCollectionId, getSchema(lunaCollectionId).getTemplate(), record, media, user, false);

              // A pair is published when record and media status are both "1", otherwise queued
              // for deletion.
              if ("1".equals(recordStatus) && "1".equals(media.getStatus())) {
                publishManager.addPublishEntity(new PublishEntity(user.getId(), CollectionService
                    .getCollectionById(lunaCollectionId), InscribeMedia
                    .constructId(lunaCollectionId, recordId, media.getId()), PublishEntity.statusType.ACTIVE), user);
              } else {
                deleteList.add(InscribeMedia.constructId(lunaCollectionId, recordId, media.getId()));
              }
            }
          }
        } else { //media not linked to any record
          // Media without record rows are indexed as stand-alone media.
          searcher.saveMedia(lunaCollectionId, media.getId(), media, user, false);
        }

        // With commit set, the index is committed once per media.
        if (commit) {
          commitIndex();
        }        
      } catch (Exception e) {
        logger.error("Error while updating media in solr for id=Media-" + media.getId(), e);
      }
    }

    if (deleteList.size() > 0) {
      try {
        publishManager.addPublishEntity(new PublishEntity(user.getId(), CollectionService.getCollectionById(lunaCollectionId),
            deleteList, PublishEntity.statusType.ACTIVE, PublishEntity.actionType.DELETE), user);
      } catch (InterruptedException e) {
        logger.error("Error while updating media in solr for ids");
        e.printStackTrace();
      }
    }
  }

  /**
   * Convenience method to update media.
   * 
   * @param lunaCollectionId
   * @param user
   * @param mediaId
   * @param title
   * @param description
   * @param copyright
   * @param tagValue
   * @param status
   * @param commit
   * @throws Exception
   */
  public void updateMedia(LunaCollectionId lunaCollectionId, User user, String mediaId, String title, String description,
      String copyright, String tagValue, String status, boolean commit) throws Exception {
    MediaVo mediaVo = getMediaXml(lunaCollectionId, mediaId, true);

    if (mediaVo != null) {
      if (StringUtils.isNotBlank(title)) {
        mediaVo.removeField("title");
        mediaVo.setTitle(title);
      }

      if (StringUtils.isNotBlank(copyright)) {
        mediaVo.removeField("copyright");
        mediaVo.setCopyright(copyright);
      }

      if (StringUtils.isNotBlank(description)) {
        mediaVo.removeField("description");
        mediaVo.setDescription(description);
      }

      if (status != null) {
        mediaVo.replaceStatus(status);
      }

      mediaVo.setMetaInfo(user, "Media update");

      saveMedia(lunaCollectionId, mediaVo, user, "Updated media details", commit);
    }
  }

  /**
   * 
   * @param lunaCollectionId
   * @param t type of record to filter the result.
   * @param entityName
   * @param query
   * @param fields
   * @param sort
   * @param facets
   * @param user
   * @return
   * @throws Exception
   */
  public SearchResponseDAO findRecords(LunaCollectionId lunaCollectionId, Template.entityType t, String entityName, String query,
      java.util.Collection<String> fields, java.util.Collection<String> sort, java.util.Collection<String> facets, User user) throws Exception {
    // Asks for the first defaultResultsSize rows.
    return findRecords(lunaCollectionId, t, entityName, query, fields, sort, facets, 0, getDefaultResultsSize(), user);
  }

  public InscribeMediaSearchResult findMedia(LunaCollectionId lunaCollectionId, String query, java.util.Collection<String> fields,
      java.util.Collection<String> sort, java.util.Collection<String> facets, User user) throws Exception {
    return findMedia(lunaCollectionId, query, null, fields, sort, facets, 0, getDefaultResultsSize(), user);
  }

  /**
   * Lists authorities of entityName tagged with batchId, matching the record batch field.
   */
  public List<InscribeMedia> getAuthorities(LunaCollectionId lunaCollectionId, String entityName, int batchId, int start,
      int length, User user) throws Exception {
    List<LunaCollectionId> collectionIds = new ArrayList<LunaCollectionId>();
    collectionIds.add(lunaCollectionId);
    String query = SearchDAO.INTERNAL._RECORD_BATCHID.toString() + ":" + batchId;

    return getAuthorities(lunaCollectionId, entityName, query, start, length, user);
  }

	public List<InscribeMedia> getAuthorities(LunaCollectionId lunaCollectionId, String entityName, String query,
													int start, int length, User user) throws Exception {

		final Template template = getSchema(lunaCollectionId).getTemplate();
		List<InscribeMedia> authorityList = null;

		Entity authority = Entity.getEntity(template.getPrimaryEntity(), entityName);

		// Only an Independent entity of the template that has child fields is searched; otherwise,
		// or when nothing matches, null is returned.
		if (authority != null && authority.isIndependentEntity() && authority.hasChildren()) {
			List<String> fields = new ArrayList<String>();

			fields.add(SearchDAO.INTERNAL._ID.toString());
			fields.add(SearchDAO.INTERNAL._STATUS.toString());
			fields.add(SearchDAO.INTERNAL._COMMIT.toString());

			fields.addAll(authority.getFieldDisplayMap(true).keySet());

			SearchResponseDAO results = findRecords(lunaCollectionId, Template.entityType.Independent, entityName,
					query, fields, null, null, start, length, user);

			if (results != null && results.size() > 0) {

				authorityList = new ArrayList<InscribeMedia>();

				// Rows are read from last to first, so the list is in reverse search order.
				for (int i = results.size() - 1; i >= 0; i--) {
					Map<String, java.util.Collection<Object>> fieldValueMap = results
							.getResults(i);
					String id = ((List) fieldValueMap
							.get(SearchDAO.INTERNAL._ID.toString())).get(0).toString();
					id = CollectionTools.getAuthorityId(id);

					// Without a commit field an authority counts as committed, and without a
					// status field its status is 0.
					boolean isCommitted = true;
					short status = 0;

					if (fieldValueMap.get(SearchDAO.INTERNAL._COMMIT.toString()) != null) {
						isCommitted = Boolean
								.parseBoolean((String) ((List) fieldValueMap
										.get(SearchDAO.INTERNAL._COMMIT.toString()))
										.get(0));
					}

					if (fieldValueMap.get(SearchDAO.INTERNAL._STATUS.toString()) != null) {
						status = Short
								.parseShort((String) ((List) fieldValueMap
										.get(SearchDAO.INTERNAL._STATUS.toString()))
										.get(0));
					}

					// Every non-internal field with a non-empty first value becomes a summary
					// value under its cleaned name.
					Iterator<String> eachRecordFields = fieldValueMap
							.keySet().iterator();

					Map<String, String> summaryValues = new HashMap<String, String>();
					while (eachRecordFields.hasNext()) {
						String recordSearchField = eachRecordFields.next();
						if (!SearchDAO.INTERNAL
								.isKey(recordSearchField)) {
							String fieldName = results
									.cleanFieldName(recordSearchField);
							String fieldValue = (String) ((List) fieldValueMap
									.get(recordSearchField)).get(0);

							if (StringUtils.isNotEmpty(fieldValue)) {
								summaryValues.put(fieldName, fieldValue);
							}
						}
					}

					authorityList.add(new InscribeMedia(lunaCollectionId, id, null, isCommitted, status,
							summaryValues, getCollectionOwner(lunaCollectionId.toString())));
				}
			}
		}

		return authorityList;
	}

	public InscribeMediaSearchResult findMedia(LunaCollectionId lunaCollectionId, final String query,
												final String filterQuery,
												final java.util.Collection<String> fields,
												final java.util.Collection<String> sort,
												final java.util.Collection<String> facets, final User user) throws Exception {
		// Uses the first defaultResultsSize rows.
		return findMedia(lunaCollectionId, query, filterQuery, fields, sort, facets, 0, this.getDefaultResultsSize(), user);
	}

	public InscribeMediaSearchResult findMedia(LunaCollectionId lunaCollectionId, final String query,
												java.util.Collection<String> fields, final java.util.Collection<String> sort,
												final java.util.Collection<String> facets, final int start, final int length, User user) throws Exception {

		// The display fields are added to the caller's list, which is then passed on with no
		// filter query.
		if (fields == null)
            fields = new ArrayList<String>();
        fields.add(INTERNAL._MEDIAID.toString());
        fields.add(INTERNAL._REFERENCE_MEDIAID.toString());
        fields.add(INDEX_FIELD.IS_REFERENCED.toString());
        fields.add(INDEX_FIELD.FILENAME.toString());
        fields.add(INDEX_FIELD.URLSIZE0.toString());
        fields.add(INDEX_FIELD.URLSIZE1.toString());
        fields.add(INDEX_FIELD.URLSIZE2.toString());
        fields.add(INDEX_FIELD.MEDIA_TYPE.toString());
        fields.add(INTERNAL._MEDIA_STATUS.toString());
        
        final String filterQuery = null;
        
        return findMedia(lunaCollectionId, query, filterQuery, fields, sort, facets, start, length, user);
	}

	public InscribeMediaSearchResult findMedia(LunaCollectionId lunaCollectionId, final String query,
			final String filterQuery, java.util.Collection<String> fields, final java.util.Collection<String> sort,
			final java.util.Collection<String> facets, final int start, final int length, User user) throws Exception {

		final String internalFilterQuery;
		
		// Only match rows that carry a media id
		if (filterQuery != null && filterQuery.length() > 0) {
			// Example: filterQuery "mediaType:1" becomes "mediaType:1 AND <media-id field>:[* TO
			// *]".
			internalFilterQuery = filterQuery + " AND " + INTERNAL._MEDIAID.toString() + ":[* TO *]";
		} else {
			internalFilterQuery = INTERNAL._MEDIAID.toString() + ":[* TO *]";
		}
		if (fields == null)
			fields = new ArrayList<String>();
		fields.add(INTERNAL._MEDIAID.toString());
		fields.add(INTERNAL._MEDIA_STATUS.toString());
		fields.add(INTERNAL._MEDIA_COMMIT.toString());
		fields.add(INTERNAL._REFERENCE_MEDIAID.toString());
		fields.add(INDEX_FIELD.IS_REFERENCED.toString());
		fields.add(INDEX_FIELD.FILENAME.toString());
		fields.add(INDEX_FIELD.URLSIZE0.toString());
		fields.add(INDEX_FIELD.URLSIZE1.toString());
		fields.add(INDEX_FIELD.URLSIZE2.toString());
		fields.add(INDEX_FIELD.MEDIA_TYPE.toString());
		// No record user and the given user as media user are passed, so findRecords builds its
		// restriction clause on the media restricted-to field.
		final SearchResponseDAO results = findRecords(lunaCollectionId, null,
		 null, query, internalFilterQuery, fields, sort, facets, start,
		 length,
		 null,
		 user);

		List<InscribeMedia> mediaResults = null;
		int totalCount = 0;

		if (results != null) {
			// The total is the index's row count, which can exceed the number of distinct media
			// returned when a media appears in several rows.
			Collection collection = CollectionService.getCollectionById(lunaCollectionId);
			
			int n = results.size();
			totalCount = results.totalNumFound();
			mediaResults = new ArrayList<>();

			List<String> mediaIdList = new ArrayList<String>();

			for (int i = 0; i < n; i++) {

				Map<String, java.util.Collection<Object>> resultRow = results.getResults(i);

				// A media id may appear in several rows; keep only its first occurrence
				String mediaId = (String) ((List<?>) resultRow.get(INTERNAL._MEDIAID.toString())).get(0);
				
				// Deduplicated in row order through a list, so the first row of each media decides
				// its values.
				if (!mediaIdList.contains(mediaId)) {
					mediaResults.add(constructMedia(resultRow, collection, user));
					mediaIdList.add(mediaId);
				}
			}
		}

		return new InscribeMediaSearchResult(totalCount, mediaResults);
	}

    public InscribeMediaSearchResult findRecordMedia(List<LunaCollectionId> collectionIds, User user,
        final String query, final String includeMediaFilter, final String excludeMediaFilter, final boolean isQuickSearch,
        final java.util.Collection<String> fields, final java.util.Collection<String> sort,
        final java.util.Collection<String> facets, final int start, final int maxResults) throws Exception {
        
        // Delegates with no per-collection display fields.
        return findRecordMedia(collectionIds, user, query, includeMediaFilter, excludeMediaFilter, isQuickSearch,
                fields, null, sort, facets, start, maxResults);
        
    }

	/**
	 * Searches in Solr and returns the total number of found records and media together with a list of
	 * InscribeMedia objects based on the specified search criteria.
	 */
	public InscribeMediaSearchResult findRecordMedia(List<LunaCollectionId> collectionIds, User user, String query,
			String includeMediaFilter, String excludeMediaFilter, boolean isQuickSearch,
			java.util.Collection<String> fields, Map<LunaCollectionId, List<String>> displayFields,
			java.util.Collection<String> sort, java.util.Collection<String> facets, int start, int maxResults)
			throws Exception {

		// Builds one Solr query from a user query: quick search on the text field, or clauses for
		// media fields, record fields, authority fields and library options. Authority clauses are
		// searched first and turned into related-entity clauses. Returns null when a required
		// label, star, public or authority condition cannot match.
		List<InscribeMedia> medias = null;
		int totalFound = 0;
		int index = 0;

		List<Facet> facetList = new ArrayList<Facet>();
		query = query.trim();

		// Decides the joining operator for plain terms: AND when " AND " occurs after any " OR ",
		// otherwise OR. Example: "a AND b OR c" has OR last, so OR is used; a query with neither
		// also uses OR.
		int andIndex = query.indexOf(" AND ");
		int orIndex = query.indexOf(" OR ");

		boolean isOrOperator = true;
		if ((andIndex > 0 || orIndex > 0)) {
			if (andIndex > orIndex) {
				isOrOperator = false;
			}
		}

		String restrictionOptionString = "";
		String permittedUserString = "";

		// parseTerms splits the query into field clauses.
		List<String> clauses = parseTerms(query);

		LibrarySearchField.cleanRedundantSearchTerms(clauses);

		StringBuilder recordQuery = new StringBuilder();
		List<String> entityQueries = new ArrayList<String>();

		long time1 = new Date().getTime();

		long startTime = new Date().getTime();

		List<String> starredMediaIds = null;
		String starredMediaIdString = null;

		String labelIdString = null;
		List<String> labelMediaIds = null;

		if (StringUtils.isNotEmpty(query)) {

			if (isQuickSearch) {

				// queries with field tokens or library search fields are not handled as a quick search
				if (query.startsWith("$media_") || query.startsWith("$record_")
						|| LibrarySearchField.isValidSearchField(query)) {
					isQuickSearch = false;
				}
			}

			logger.debug("**********************start time   = " + time1);

			// A single quick-search clause without a colon is rewritten word by word: words that
			// are not AND or OR get the text field prepended, and if the joined query holds no AND
			// or OR every space becomes " AND ". Example: "red car" is joined with one space and
			// no operator, so that space becomes " AND ".
			if (isQuickSearch && clauses.size() == 1) {

				// quick search: bare terms are searched in the full-text field
				if (!StringUtils.contains(clauses.get(0), ":")) {
					String[] parts = ParsingUtils.splitIgnoreCaseTrim(clauses.get(0), " ");
					query = "";
					for (String part : parts) {
						if (StringUtils.isNotEmpty(part)) {
							if (!StringUtils.contains(part.trim(), ":") && !StringUtils.equals(part.trim(), "AND")
									&& !StringUtils.equals(part.trim(), "OR")) {
								part = SolrRecordUtil.prependFieldToTerms(part, SearchDAO.INTERNAL._TEXT + ":", " AND ");
							}
							query = query + (StringUtils.isNotBlank(query) ? " " : "") + part;
						}
					}
				}

				if (query.indexOf(" AND ") < 0 && query.indexOf(" OR ") < 0) {
					query = query.replace(" ", " AND ");
				}

				// The whole quick query is escaped for collection separators and wrapped in
				// parentheses.
				recordQuery.append("(").append(SolrRepositorySearcher.escapeCollectionSeparator(query)).append(")");

			} else {
				List<String> labelIds;
				List<String> srcStatuses = null;
				List<String> supplStatuses = null;
				String clause;

				for (String filter : clauses) {

					clause = filter;

					// Example: "$media_title:x" becomes "field_title:x"; clauses on mediaMetadata
					// keep their name.
					if (clause.startsWith("$media_")) {

						clause = clause.substring(7);

						if (!clause.startsWith("mediaMetadata:")) {
							recordQuery.append("field_");
						}
						recordQuery.append(clause);
					} else if (clause.startsWith("$record_")) {

						// The prefix is cut and the field name read up to the colon; each valid
						// collection's template decides whether the clause searches authorities,
						// kept aside in entityQueries, or the record itself. A clause is added at
						// most once to each list.
						clause = clause.substring(8);

						String fieldName = clause.substring(0, clause.indexOf(":"));
						boolean addToEntityQuery = false;
						boolean addToRecordQuery = false;

						for (LunaCollectionId lunaCollectionId : collectionIds) {

							if (addToEntityQuery && addToRecordQuery) {
								break;
							}

							if (!addToEntityQuery && lunaCollectionId.isValidCollection()
									&& getSchema(lunaCollectionId).getTemplate().isIndependentEntityField(fieldName)) {
								entityQueries.add(clause);
								addToEntityQuery = true;
							} else if (!addToRecordQuery && lunaCollectionId.isValidCollection()
									&& getSchema(lunaCollectionId).getTemplate().getEntityName(fieldName) != null) {
								recordQuery.append(clause);
								addToRecordQuery = true;
							}
						}

					} else if (LibrarySearchField.isValidSearchField(clause)) {

						// The value runs from the colon to the first " AND" or " OR" and holds
						// space-separated label ids. Example: "q_library_label:3 7 AND x" gives
						// ids 3 and 7, whose media are collected over every searched collection.
						if (clause.startsWith("q_library_label")) {

							int indexOfvalueBeginning = clause.indexOf(":") + 1;
							int indexOfOr = clause.indexOf(" AND", indexOfvalueBeginning);

							if (indexOfOr < 0) {
								indexOfOr = clause.indexOf(" OR", indexOfvalueBeginning);
							}

							if (indexOfOr > 0) {
								labelIdString = clause.substring(indexOfvalueBeginning, indexOfOr);
							} else {
								labelIdString = clause.substring(indexOfvalueBeginning);
							}

							if (labelIdString != null) {

								if (collectionIds != null) {

									for (LunaCollectionId eachId : collectionIds) {
										labelIds = Arrays.asList(labelIdString.split(" "));
										List<String> ids = getLabelMedias(labelIds, eachId.toString(), user);
										if (ids != null) {
											if (labelMediaIds == null) {
												labelMediaIds = ids;
											} else {
												labelMediaIds.addAll(ids);
											}
										}
									}
								}

								// When the labels hold no media in the searched collections, no
								// result object is returned.
								if (CollectionUtils.isEmpty(labelMediaIds)) {
									return null;
								}
							}

						} else if (clause.startsWith("q_library_star")) {

							// Reads the single character after the option name and its separator.
							// Example: "q_library_star:1" gives "1", asking only for starred
							// items; "0" excludes them.
							starredMediaIdString = clause.substring("q_library_star".length() + 1,
									"q_library_star".length() + 2);

							Label starLabel = getSystemLabelByUser(user, Label.systemLabel.STARRED);

							// Asking for starred items when the user's star label is empty or
							// missing returns null.
							if (!(starLabel != null && starLabel.getMedias() != null
									&& !starLabel.getMedias().isEmpty()) && starredMediaIdString.equals("1")) {
								return null;
							}

							if (starLabel != null) {
								starredMediaIds = starLabel.getMediaIds();
							}

						} else if (clause.startsWith("q_library_orphanM")) {

							// A value "1" limits the search to rows of the Media type; any other
							// value to InscribeMedia rows.
							String orphanMediaString = clause.substring("q_library_orphanM".length()
									+ 1, "q_library_orphanM".length() + 2);

							if (orphanMediaString != null) {

								if (recordQuery.length() > 0) {
									cleanQueryString(recordQuery);
									recordQuery.append(" AND ");
								}

								if ("1".equals(orphanMediaString)) {
									recordQuery.append(SearchDAO.INTERNAL._TYPE.toString() + ":"
											+ Template.entityType.Media.toString());
								} else {
									recordQuery.append(SearchDAO.INTERNAL._TYPE.toString() + ":"
											+ Template.entityType.InscribeMedia.toString());
								}
							}

						} else if (clause.startsWith("q_library_orphanR")) {

							// A value "1" limits the search to rows of the Record type; any other
							// value to InscribeMedia rows.
							String orphanRecordString = clause.substring(
									"q_library_orphanR".length() + 1,
									"q_library_orphanR".length() + 2);

							if (orphanRecordString != null) {

								if (recordQuery.length() > 0) {
									cleanQueryString(recordQuery);
									recordQuery.append(" AND ");
								}

								if ("1".equals(orphanRecordString)) {
									recordQuery.append(SearchDAO.INTERNAL._TYPE.toString() + ":"
											+ Template.entityType.Record.toString());
								} else {
									recordQuery.append(SearchDAO.INTERNAL._TYPE.toString() + ":"
											+ Template.entityType.InscribeMedia.toString());
								}
							}

						} else if (clause.startsWith("q_library_public")) {
							// Only possible when the default collection is searched: the caller's
							// collectionIds list is cleared down to the default collection, and a
							// value ":0" also limits results to media the user created. Otherwise
							// null is returned.
							LunaCollectionId defaultLunaCollId = new LunaCollectionId("DEFAULT~0~0");
							// searching public and private medias can be
							// possible for only default collection
							if (collectionIds.contains(defaultLunaCollId)) {

								collectionIds.clear();
								collectionIds.add(defaultLunaCollId);
								recordQuery.append(LibrarySearchField.getInternalSearchClause(clause));
								if (clause.indexOf(":0") > 0) {
									recordQuery.append(" AND ").append(SearchDAO.INTERNAL._MEDIA_CREATED_BY)
											.append(":").append(user.getId());
								}
							} else {
								return null;
							}

						} else if (clause.startsWith("q_library_hasSource")) {

							// The one-character value is appended as a condition on the has-source
							// field.
							String hasSourceString = clause.substring("q_library_hasSource".length() + 1,
									"q_library_hasSource".length() + 2);

							if (hasSourceString != null) {

								if (recordQuery.length() > 0) {
									cleanQueryString(recordQuery);
									recordQuery.append(" AND ");
								}

								recordQuery.append(MediaVo.INDEX_FIELD.HAS_SOURCE).append(":").append(hasSourceString);

							}

						} else if (clause.startsWith("q_library_hasSuppl")) {

							String hasSupplString = clause.substring("q_library_hasSuppl".length() + 1,
									"q_library_hasSuppl".length() + 2);

							if (hasSupplString != null) {

								if (recordQuery.length() > 0) {
									cleanQueryString(recordQuery);
									recordQuery.append(" AND ");
								}

								recordQuery.append(MediaVo.INDEX_FIELD.HAS_SUPPL).append(":").append(hasSupplString);

							}

						} else if (clause.startsWith("q_library_sourceStatus")) {

							// Source and supplementary status values are only collected here and
							// turned into OR clauses after the loop.
							String srcStatusString = clause.substring("q_library_sourceStatus".length() + 1,
									"q_library_sourceStatus".length() + 2);

							if (srcStatusString != null) {

								if (srcStatuses == null) {
									srcStatuses = new ArrayList<String>();
								}

								srcStatuses.add(srcStatusString);

							}

						} else if (clause.startsWith("q_library_supplStatus")) {

							String supplStatusString = clause.substring(
									"q_library_supplStatus".length() + 1,
									"q_library_supplStatus".length() + 2);

							if (supplStatusString != null) {

								if (supplStatuses == null) {
									supplStatuses = new ArrayList<String>();
								}

								supplStatuses.add(supplStatusString);
							}

						} else if (clause.startsWith("q_library_restrictionOption")) {

							// The first restriction option is kept; a later 2 after 1, or 1 after
							// 2, turns it into 3, and any other later value is ignored. Example:
							// options 1 then 2 give 3; 0 then 1 stays 0.
							String restrictionOption = clause.substring("q_library_restrictionOption"
									.length() + 1, "q_library_restrictionOption".length() + 2);

							if (restrictionOption != null && StringUtils.isEmpty(restrictionOptionString)) {
								restrictionOptionString = restrictionOption;
							} else if (StringUtils.equals(restrictionOptionString, String.valueOf(1))
									&& StringUtils.equals(restrictionOption, String.valueOf(2))) {
								restrictionOptionString = String.valueOf(3);
							} else if (StringUtils.equals(restrictionOptionString, String.valueOf(2))
									&& StringUtils.equals(restrictionOption, String.valueOf(1))) {
								restrictionOptionString = String.valueOf(3);
							}

						} else if (clause.startsWith("q_library_permittedUser")) {

							// Everything after the option name and separator is the permitted
							// user, used only when a restriction option is set.
							permittedUserString = clause.substring("q_library_permittedUser".length() + 1);
						} else {
							// Any other library field is translated to its internal clause; a null
							// translation is skipped.
							clause = LibrarySearchField.getInternalSearchClause(clause);
							if (clause != null) {
								recordQuery.append(clause);
							}
						}
					}

					else {
						// A plain clause is searched in the text field joined with the operator
						// chosen above.
						recordQuery.append(SolrRecordUtil.prependFieldToTerms(clause, SearchDAO.INTERNAL._TEXT + ":",
								isOrOperator ? " OR " : " AND "));
					}
				}

				if (srcStatuses != null) {

					if (recordQuery.length() > 0) {
						cleanQueryString(recordQuery);
						recordQuery.append(" AND ");
					}

					// The value "3" is always added to the requested statuses. Example: requesting
					// "1" gives "( <source status>:1 OR <source status>:3 )".
					srcStatuses.add(String.valueOf(3));

					recordQuery.append(buildOrQuery(MediaVo.INDEX_FIELD.SOURCE_STATUS.toString(), srcStatuses));
					recordQuery.append(" AND ");
				}

				if (supplStatuses != null) {

					if (recordQuery.length() > 0) {
						cleanQueryString(recordQuery);
						recordQuery.append(" AND ");
					}

					supplStatuses.add(String.valueOf(3));

					recordQuery.append(buildOrQuery(MediaVo.INDEX_FIELD.SUPPL_STATUS.toString(), supplStatuses));
					recordQuery.append(" AND ");
				}

				// Label and star options combine: star "1" keeps only starred label items, star
				// "0" removes them, and an empty result returns null.
				if (labelMediaIds != null) {
					if (starredMediaIds != null && !starredMediaIds.isEmpty()) {
						if (starredMediaIdString.equals("1")) {
							labelMediaIds.retainAll(starredMediaIds);
						} else {
							labelMediaIds.removeAll(starredMediaIds);
						}

						if (labelMediaIds.isEmpty()) {
							return null;
						}
					}

				} else if ("1".equals(starredMediaIdString)) {
					// Without labels, a star "1" request searches the starred items alone.
					labelMediaIds = starredMediaIds;
				}

				// The label or star items are split into three groups by which parts their ids
				// carry: record-and-media ids match the full id field, media-only ids the media-id
				// field and record-only ids the record-id field. Only items of searched
				// collections are used, and the group is ANDed with the rest of the query.
				if (CollectionUtils.isNotEmpty(labelMediaIds) && !"0".equals(labelIdString)) {

					StringBuilder tempSbForRecordsAndItsMedias = new StringBuilder();
					StringBuilder tempSbForOrphanMedias = new StringBuilder();
					StringBuilder tempSbForOrphanRecords = new StringBuilder();

					for (String medId : labelMediaIds) {
						LunaCollectionId liColId = new LunaCollectionId(InscribeMedia.getCollectionIdString(medId));

						if (collectionIds == null || collectionIds.contains(liColId)) {
							String mediaId = InscribeMedia.getMediaId(medId, true);
							String recordId = InscribeMedia.getRecordId(medId, true);

							if (StringUtils.isNotEmpty(recordId) && StringUtils.isNotEmpty(mediaId)) {
								tempSbForRecordsAndItsMedias.append(
										SolrRepositorySearcher.escapeCollectionSeparator(medId)).append(" ");
							} else if (StringUtils.isNotEmpty(mediaId)) {
								tempSbForOrphanMedias.append(mediaId).append(" ");
							} else if (StringUtils.isNotEmpty(recordId)) {
								tempSbForOrphanRecords.append(recordId).append(" ");
							}
						}
					}

					if (recordQuery.length() != 0) {
						cleanQueryString(recordQuery);
						recordQuery.append(" AND (");
					} else {
						recordQuery.append("(");
					}

					if (tempSbForRecordsAndItsMedias.length() > 0) {
						recordQuery.append(SearchDAO.INTERNAL._ID.toString()).append(":(")
								.append(tempSbForRecordsAndItsMedias).append(") ");
					}

					if (tempSbForOrphanMedias.length() > 0) {
						recordQuery.append(SearchDAO.INTERNAL._MEDIAID).append(":(").append(tempSbForOrphanMedias)
								.append(") ");
					}
					if (tempSbForOrphanRecords.length() > 0) {
						recordQuery.append(SearchDAO.INTERNAL._RECORDID).append(":(").append(tempSbForOrphanRecords)
								.append(") ");
					}

					recordQuery.append(") ");

				} else if ("0".equals(starredMediaIdString) && starredMediaIds != null && starredMediaIds.size() > 0) {

					// For star "0" the starred items are excluded with a negated group; an empty
					// query becomes "(*) AND " first.
					StringBuilder tempSbForRecordsAndMedias = new StringBuilder();
					StringBuilder tempSbForOrphanMedias = new StringBuilder();
					StringBuilder tempSbForOrphanRecords = new StringBuilder();

					for (String imId : starredMediaIds) {
						String collectionIdString = InscribeMedia.getCollectionIdString(imId);

						if (collectionIds == null || collectionIds.contains(new LunaCollectionId(collectionIdString))) {
							String mediaId = InscribeMedia.getMediaId(imId, true);
							String recordId = InscribeMedia.getRecordId(imId, true);

							if (StringUtils.isNotEmpty(recordId) && StringUtils.isNotEmpty(mediaId)) {
								tempSbForRecordsAndMedias.append(
										SolrRepositorySearcher.escapeCollectionSeparator(imId)).append(" ");
							} else if (StringUtils.isNotEmpty(mediaId)) {
								tempSbForOrphanMedias.append(mediaId).append(" ");
							} else if (StringUtils.isNotEmpty(recordId)) {
								tempSbForOrphanRecords.append(recordId).append(" ");
							}
						}
					}

					StringBuilder tmpSb = new StringBuilder("-(");

					if (tempSbForRecordsAndMedias.length() > 0) {
						tmpSb.append(SearchDAO.INTERNAL._ID.toString()).append(":(").append(tempSbForRecordsAndMedias)
								.append(") ");
					}

					if (tempSbForOrphanMedias.length() > 0) {
						tmpSb.append(SearchDAO.INTERNAL._MEDIAID).append(":(").append(tempSbForOrphanMedias)
								.append(") ");
					}

					if (tempSbForOrphanRecords.length() > 0) {
						tmpSb.append(SearchDAO.INTERNAL._RECORDID).append(":(").append(tempSbForOrphanRecords)
								.append(") ");
					}

					if (!tmpSb.toString().equals("-(")) {
						tmpSb.append(") ");

						if (recordQuery.length() != 0) {
							cleanQueryString(recordQuery);
							recordQuery.append(" AND ");
						} else {
							recordQuery.append("(*) AND ");
						}

						recordQuery.append(tmpSb);
					}
				}
			}
		}

		long time2 = new Date(time1).getTime();
		time1 = new Date().getTime();
		logger.debug("**********************Time for building query   = " + (time1 - time2));

		StringBuilder filterQuery = null;
		// Builds the filter: the restriction clause for the chosen option, valid collections ORed
		// on the collection field, a clause for a non-valid collection limited to media the user
		// created or public media, and outer parentheses. Example: valid collections A and B give
		// "(<collection> :(A B ))" before the referenced-media exclusion is appended.
		if (collectionIds != null && !collectionIds.isEmpty()) {

			filterQuery = new StringBuilder();
			String filterQueryForRecords = null;
			StringBuilder restrictedFilterQuery = null;

			if (!restrictionOptionString.isEmpty()) {
				restrictedFilterQuery = new StringBuilder();

				// Options map to: 0 neither record nor media restricted, 1 media restricted but
				// not the record, 2 both restricted, 3 either one restricted.
				if (restrictionOptionString.equals(String.valueOf(0))) {
					restrictedFilterQuery.append("-" + SearchDAO.INTERNAL._RECORD_RESTRICTED_TO.toString() + ":*"
							+ " AND -" + SearchDAO.INTERNAL._MEDIA_RESTRICTED_TO.toString() + ":*");
				} else if (restrictionOptionString.equals(String.valueOf(1))) {
					restrictedFilterQuery.append(SearchDAO.INTERNAL._MEDIA_RESTRICTED_TO.toString() + ":*" + " AND -"
							+ SearchDAO.INTERNAL._RECORD_RESTRICTED_TO.toString() + ":*");
				} else if (restrictionOptionString.equals(String.valueOf(2))) {
					restrictedFilterQuery.append(SearchDAO.INTERNAL._RECORD_RESTRICTED_TO.toString() + ":*" + " AND "
							+ SearchDAO.INTERNAL._MEDIA_RESTRICTED_TO.toString() + ":*");
				} else if (restrictionOptionString.equals(String.valueOf(3))) {
					restrictedFilterQuery.append("(" + SearchDAO.INTERNAL._RECORD_RESTRICTED_TO.toString() + ":*"
							+ " OR " + SearchDAO.INTERNAL._MEDIA_RESTRICTED_TO.toString() + ":* )");
				}

				// The permitted-user condition is appended to the main query, not to the filter.
				if (StringUtils.isNotBlank(permittedUserString)) {

					recordQuery.append(SearchDAO.INTERNAL._MEDIA_RESTRICTED_TO.toString()).append(":")
							.append(permittedUserString);
				}
			}

			for (LunaCollectionId eachCollectionId : collectionIds) {

				if (!eachCollectionId.isValidCollection()) {
					filterQueryForRecords = SearchDAO.INTERNAL._COLLECTION.toString() + ":"
							+ SolrRepositorySearcher.cleanCollectionId(eachCollectionId.toString()) + " AND ("
							+ SearchDAO.INTERNAL._MEDIA_CREATED_BY.toString() + ":" + user.getId() + " OR "
							+ MediaVo.INDEX_FIELD.IS_PUBLIC + ":1* )";
				} else {
					filterQuery.append(SolrRepositorySearcher.cleanCollectionId(eachCollectionId.toString()))
							.append(" ");
				}
			}

			if (filterQuery.length() > 0) {
				filterQuery.insert(0, SearchDAO.INTERNAL._COLLECTION.toString() + " :(").append(")");
			}

			// When a non-valid collection is searched too, its clause is placed next to the
			// collection clause inside extra parentheses.
			if (filterQueryForRecords != null) {
				filterQuery.insert(0, "(");
				filterQuery.append("(").append(filterQueryForRecords).append("))");
			}

			if (restrictedFilterQuery != null) {
				filterQuery.append(" AND " + restrictedFilterQuery);
			}

			filterQuery.insert(0, "(").append(")");
		}

		// exclude referenced media that have no record
		if (filterQuery != null)
			filterQuery.append("AND NOT (" + MediaVo.INDEX_FIELD.IS_REFERENCED.toString() + ":true AND NOT "
				+ SearchDAO.INTERNAL._RECORDID + ":[* TO *])");

		SearchResponseDAO entityResults = null;
		SearchResponseDAO recordResults = null;
		Map<String, Map<String, String>> entitySummaryFieldValues = null;

		// An empty query searches everything.
		if (entityQueries.size() == 0 && recordQuery.length() == 0) {
			recordQuery.append("*");
		}

		if (recordQuery.length() > 0 || entityQueries.size() > 0) {

			// Each authority clause is searched among Independent entities of all collections.
			// Matching ids become a related-entity clause in the record query, and their
			// non-internal field values are kept per entity id for summary columns.
			if (entityQueries.size() > 0) {

				recordQuery.insert(0, "(");
				for (String entityQuery : entityQueries) {

					entityResults = findRecords(null, Template.entityType.Independent, null, entityQuery.toString(),
							filterQuery == null ? null : filterQuery.toString(), fields, sort, facets, 0,
							-1, user);

					if (entityResults != null && entityResults.size() > 0) {
						fields.add(SearchDAO.INTERNAL._RELATED_ENTITY.toString());

						// The clause is joined with a space in OR mode or when the query ends with
						// AND or holds only "("; otherwise " AND " is inserted.
						if (isOrOperator || recordQuery.toString().trim().endsWith(" AND")
								|| recordQuery.toString().trim().length() <= 1) {
							recordQuery.append(" ");
						} else {
							recordQuery.append(" AND ");
						}

						recordQuery.append(SearchDAO.INTERNAL._RELATED_ENTITY.toString() + ":(");

						for (int i = 0, n = entityResults.size(); i < n; i++) {

							Map<String, java.util.Collection<Object>> eachRecord = entityResults.getResults(i);
							String id = (String) eachRecord.get(SearchDAO.INTERNAL._ID.toString()).iterator().next();

							recordQuery.append(SolrRepositorySearcher.escapeCollectionSeparator(id) + " ");
							Map<String, String> summaryColumnValuesMap = null;

							for (String eachField : eachRecord.keySet()) {
								if (!SearchDAO.INTERNAL.isKey(eachField)) {
									if (summaryColumnValuesMap == null) {
										summaryColumnValuesMap = new HashMap<String, String>();
									}

									summaryColumnValuesMap.put(entityResults.cleanFieldName(eachField), (String) eachRecord
											.get(eachField).iterator().next());
								}
							}

							if (summaryColumnValuesMap != null) {
								if (entitySummaryFieldValues == null) {
									entitySummaryFieldValues = new HashMap<String, Map<String, String>>();
								}

								entitySummaryFieldValues.put(id, summaryColumnValuesMap);
							}
						}

						recordQuery.append(")");

					} else if (!isOrOperator) {
						// In AND mode an authority clause with no match means nothing can match,
						// so null is returned; in OR mode it is skipped.
						return null;
					}
				}
				recordQuery.append(")");

			}

			// Media display fields are added so constructMedia can build each result's media.
			if (recordQuery.length() > 0) {

				if (fields == null) {
					fields = new ArrayList<String>();
				}

				fields.add(SearchDAO.INTERNAL._MEDIAID.toString());
				fields.add(SearchDAO.INTERNAL._MEDIA_STATUS.toString());
				fields.add(SearchDAO.INTERNAL._MEDIA_COMMIT.toString());
				fields.add(SearchDAO.INTERNAL._REFERENCE_MEDIAID.toString());
				fields.add(MediaVo.INDEX_FIELD.IS_REFERENCED.toString());
				fields.add(MediaVo.INDEX_FIELD.FILENAME.toString());
				fields.add(MediaVo.INDEX_FIELD.URLSIZE0.toString());
				fields.add(MediaVo.INDEX_FIELD.URLSIZE1.toString());
				fields.add(MediaVo.INDEX_FIELD.URLSIZE2.toString());
				fields.add(MediaVo.INDEX_FIELD.MEDIA_TYPE.toString());

				// A single non-valid collection is searched as Media rows of that collection;
				// otherwise InscribeMedia, Record and Media rows are searched and record fields
				// are requested too.
				if (collectionIds != null && collectionIds.size() == 1 && !collectionIds.get(0).isValidCollection()) {

					recordResults = findRecords(collectionIds.get(0), Template.entityType.Media, null, recordQuery
							.toString(), filterQuery == null ? null : filterQuery.toString(), fields, sort,
							facets, start, maxResults, user);
				} else {
					StringBuilder fullFilterQuery = new StringBuilder();

					if (filterQuery != null) {
						fullFilterQuery.append(filterQuery);
						fullFilterQuery.append(" AND ");
					}

					fullFilterQuery.append(SearchDAO.INTERNAL._TYPE).append(" :(");
					fullFilterQuery.append(Template.entityType.InscribeMedia.toString()).append(" ");
					fullFilterQuery.append(Template.entityType.Record.toString()).append(" ");
					fullFilterQuery.append(Template.entityType.Media.toString()).append(")");

					fields.add(SearchDAO.INTERNAL._RECORDID.toString());
					fields.add(SearchDAO.INTERNAL._STATUS.toString());
					fields.add(SearchDAO.INTERNAL._COMMIT.toString());

					// A collection id is passed only when exactly one collection is searched.
					recordResults = findRecords(collectionIds != null && collectionIds.size() == 1 ? collectionIds.get(0) : null, null, null,
							recordQuery.toString(), fullFilterQuery.toString(), fields, sort, facets,
							start, maxResults, user);
				}

			}

			time2 = new Date(time1).getTime();
			time1 = new Date().getTime();
			logger.debug("**********************Time for searching records  = " + (time1 - time2));
		}

		time2 = new Date(time1).getTime();
		time1 = new Date().getTime();
		logger.debug("**********************Time for searching media = " + (time1 - time2));

		if (recordResults != null && recordResults.size() > 0) {

			totalFound = recordResults.totalNumFound();
			medias = new ArrayList<InscribeMedia>(recordResults.size());
			Collection col = null;

			for (int i = 0, n = recordResults.size(); i < n; i++) {

				Map<String, java.util.Collection<Object>> fieldValueMap = recordResults.getResults(i);
				// Rows without a valid collection id are skipped.
				LunaCollectionId lunaCollectionId = new LunaCollectionId(SolrSearchResponse
						.getLunaCollectionId(fieldValueMap));

				if (lunaCollectionId == null || !lunaCollectionId.isValid()) {
					continue;
				}

				col = CollectionService.getCollectionById(lunaCollectionId);

				String mediaId = null;
				String recordId = null;
				InscribeMedia media = null;

				if (fieldValueMap.containsKey(SearchDAO.INTERNAL._MEDIAID.toString())) {
					mediaId = (String) fieldValueMap.get(SearchDAO.INTERNAL._MEDIAID.toString()).iterator().next();
					media = constructMedia(fieldValueMap, col, user);
				}

				Map<String, String> summaryColumnValues = null;
				// For non-valid collections at most four display fields fill the summary columns,
				// converted to their index names.
				final int MAX_SUMMARY_COLUMN_COUNT = 4;
				int summaryColumnCount = 0;

				if (!lunaCollectionId.isValidCollection()) {
					if (displayFields != null && displayFields.containsKey(lunaCollectionId)) {
						for (String field : displayFields.get(lunaCollectionId)) {
							if (summaryColumnCount < MAX_SUMMARY_COLUMN_COUNT) {
								if (!(MediaVo.INDEX_FIELD.isIndexField(field)) && !SearchDAO.INTERNAL.isKey(field)) {
									field = MediaVo.getSolrInternalFieldName(field);
								} else {
									field = searcher.getInternalFieldName(field, null, null);
								}

								if (fieldValueMap.containsKey(field)) {
									if (summaryColumnValues == null) {
										summaryColumnValues = new LinkedHashMap<String, String>();
									}
									String value = (String) fieldValueMap.get(field).iterator().next();

									if (StringUtils.isNotEmpty(value)) {
										summaryColumnValues.put(MediaVo.cleanMediaFieldNameForDisplay(field),
												value);
										summaryColumnCount++;
									}
								}
							}
						}
					}
				} else {

					// For collections with a template, display fields come from the row by cleaned
					// name, or else from the summary values of the row's related authorities,
					// labelled with the template's display names; no column limit applies here.
					if (fieldValueMap.containsKey(SearchDAO.INTERNAL._RECORDID.toString())) {
						recordId = (String) fieldValueMap.get(SearchDAO.INTERNAL._RECORDID.toString()).iterator().next();
					}

					List<String> fieldsToBeDisplayed = displayFields == null ? null
							: displayFields.get(lunaCollectionId);
					if (CollectionUtils.isNotEmpty(fieldsToBeDisplayed)) {
						Template template = getSchema(lunaCollectionId).getTemplate();
						for (String field : fieldsToBeDisplayed) {
							Iterator<String> it = fieldValueMap.keySet().iterator();
							boolean isLookedFor = false;
							while (!isLookedFor && it.hasNext()) {
								String entityFieldName = it.next();
								if (field.equals(recordResults.cleanFieldName(entityFieldName))) {
									if (summaryColumnValues == null) {
										summaryColumnValues = new LinkedHashMap<String, String>();
									}
									summaryColumnValues.put(template.getDisplayName(field), String
											.valueOf(fieldValueMap.get(entityFieldName).iterator().next()));
									isLookedFor = true;
								}
							}

							if (!isLookedFor && entitySummaryFieldValues != null
									&& fieldValueMap.containsKey(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {

								for (Object entityId : fieldValueMap.get(SearchDAO.INTERNAL._RELATED_ENTITY
										.toString())) {
									if (entitySummaryFieldValues.containsKey(entityId.toString())
											&& entitySummaryFieldValues.get(entityId.toString()).containsKey(field)) {
										if (summaryColumnValues == null) {
											summaryColumnValues = new LinkedHashMap<String, String>();
										}

										summaryColumnValues.put(template.getDisplayName(field),
												entitySummaryFieldValues.get(entityId.toString()).get(field));
									}
								}
							}
						}
					}
				}

				// Without a commit field a row counts as committed. Status comes from the status
				// field, or for default-collection rows from the media status, else it is 0.
				boolean isCommitted = true;
				short status = 0;

				if (fieldValueMap.get(SearchDAO.INTERNAL._COMMIT.toString()) != null) {
					isCommitted = Boolean.parseBoolean((String) fieldValueMap.get(SearchDAO.INTERNAL._COMMIT
							.toString()).iterator().next());
				}

				if (fieldValueMap.get(SearchDAO.INTERNAL._STATUS.toString()) != null) {
					status = Short.parseShort((String) fieldValueMap.get(SearchDAO.INTERNAL._STATUS.toString())
							.iterator().next());
				} else if (SolrRepositorySearcher.cleanCollectionId("DEFAULT~0~0").equals(
						fieldValueMap.get(SearchDAO.INTERNAL._COLLECTION.toString()).iterator().next())
						&& fieldValueMap.get(SearchDAO.INTERNAL._MEDIA_STATUS.toString()) != null) {
					status = Short.parseShort((String) fieldValueMap.get(
							SearchDAO.INTERNAL._MEDIA_STATUS.toString()).iterator().next());
				}

				String thisMediaId = InscribeMedia.constructId(lunaCollectionId, recordId, mediaId);

				// Rows matching an exclusion set, star "0" or label "0", are dropped here, after
				// the search, so totalFound still counts them.
				if (starredMediaIds != null && starredMediaIdString.equals("0")
						&& starredMediaIds.contains(thisMediaId)) {
					continue;
				}

				if ("0".equals(labelIdString) && labelMediaIds != null && labelMediaIds.contains(thisMediaId)) {
					continue;
				}

				// A row whose InscribeMedia cannot be built is logged and skipped.
				InscribeMedia im = null;
				try {
					im = new InscribeMedia(lunaCollectionId, recordId, media, isCommitted, status,
							summaryColumnValues, getCollectionOwner(col.getId().toString()));
				} catch (Exception any) {
					logger.error("Could not create InscribeMedia: " + (recordId != null ? recordId : ""),
							any);
					continue;
				}

				// Comma-separated permitted users on the row are attached to the result.
				if (fieldValueMap.get(SearchDAO.INTERNAL._MEDIA_RESTRICTED_TO.toString()) != null) {
					String[] permittedIds = StringUtils.split((String) fieldValueMap.get(
							SearchDAO.INTERNAL._MEDIA_RESTRICTED_TO.toString()).iterator().next(), ",");
					for (int k = 0; k < permittedIds.length; k++) {
						im.addPermittedUsers(permittedIds[k]);
					}
				}
				medias.add(im);
				index++;

				// Stops after maxResults added results; a maxResults of zero or below keeps every
				// row.
				if (maxResults > 0 && index >= maxResults) {
					break;
				}
			}

			time2 = new Date(time1).getTime();
			time1 = new Date().getTime();
			logger.debug("**********************Time for record-media result = " + (time1 - time2));

			// Counts per media restricted-to value become facets; any error here leaves the facet
			// list empty.
			try {
				Map<String, Long> facetFields = recordResults.getFacets(SearchDAO.INTERNAL._MEDIA_RESTRICTED_TO
						.toString());
				if (facetFields != null) {
					for (String field : facetFields.keySet()) {
						facetList.add(new Facet(field, facetFields.get(field).intValue(),
								SearchDAO.INTERNAL._MEDIA_RESTRICTED_TO.toString()));
					}
				}
			} catch (Exception any) {
			}

		}

		time1 = new Date().getTime();
		logger.debug("**********************Time for searching media = " + (time1 - startTime));

		InscribeMediaSearchResult result = new InscribeMediaSearchResult(totalFound, medias);
		result.setFacetList(facetList);

		return result;
	}

    private String buildOrQuery(String prefix, List<String> values) {
        // Joins prefix:value pairs with OR in parentheses. Example: prefix "s" and values ["1",
        // "3"] give "( s:1 OR s:3 )"; a null or empty list gives "".
        String q = "";
        if (values != null) {
            for (String v : values) {
                if (!q.isEmpty()) {
                    q += " OR ";
                }
                q += prefix + ":" + v;
            }
        }
        if (!q.isEmpty()) {
            q = "( " + q + " )";
        }
        return q;
    }

    public List<String> parseTerms(String query) {
        List<String> terms = new ArrayList<String>();
        // Matches an operator definition: "*" or a run of "$" and word characters, followed by one
        // "=", "|" or "^". Each match starts a new term.
        String REGEX_OPERATOR_DEFINITION = "(\\*|([$]*[a-zA-z0-9_])*)[=\\|\\^]{1}";
        Pattern OPERATOR_DEFINITION = Pattern.compile(REGEX_OPERATOR_DEFINITION, Pattern.CASE_INSENSITIVE);

        if (query != null) {
            // Example: "title=red car AND date=1900" gives "title:red car AND " and "date:1900":
            // text before each match becomes a term with "=" turned into ":".
            Matcher matcher = OPERATOR_DEFINITION.matcher(query);
            int lastStart = 0;
            while (matcher.find()) {
                // A term starting with "*=" loses those two characters, so "*=foo" becomes "foo".
                if (lastStart < matcher.start()) {
                    if (query.startsWith("*=", lastStart))
                    {
                        lastStart += 2;
                    }
                    String currentMatch = query.substring(lastStart, matcher.start()).replace("=", ":");
                    terms.add(currentMatch);
                }
                lastStart = matcher.start();
                if (query.startsWith("*=", lastStart))
                    lastStart += 2;
            }

            if (query.startsWith("*=", lastStart))
                lastStart += 2;
            String currentMatch = query.substring(lastStart, query.length()).replace("=", ":").trim();
            //remove last AND or OR
            if (currentMatch.endsWith(" AND")) {
                terms.add(currentMatch.substring(0, currentMatch.length()-4));
            } else if (currentMatch.endsWith(" OR")) {
                terms.add(currentMatch.substring(0, currentMatch.length()-3));
            }  else {
                terms.add(currentMatch);
            }

            //lowercase the search values of wildcard terms
            for(int i=0; i < terms.size(); i++) {
                // Values of wildcard terms are lower-cased while field names and AND/OR stay as
                // typed. Example: "Title:Red*" becomes "Title:red*".
                if (SolrRepositorySearcher.isWildCardSearch(terms.get(i))) {
                    String t = terms.get(i);
                    String term = "";

                    String[] tokens = t.split(" ");
                    for(int j=0; j<tokens.length; j++) {
                        if (term.length() > 0) {
                            term += " ";
                        }
                        if (StringUtils.equalsIgnoreCase(tokens[j], "AND") || StringUtils.equalsIgnoreCase(tokens[j], "OR")) {
                            term += tokens[j];
                        } else {
                            String searchTerm = "";
                            if (tokens[j].contains(":")) {
                                searchTerm = tokens[j].substring(tokens[j].indexOf(':') + 1, tokens[j].length());
                                tokens[j] = tokens[j].substring(0, tokens[j].indexOf(':') + 1);
                            }
                            if (!searchTerm.isEmpty()) {
                                term += tokens[j] + searchTerm.toLowerCase();
                            } else {
                                term += tokens[j].toLowerCase();
                            }
                        }
                    }
                    terms.set(i, term);
                }
            }
        }

        return terms;
    }

    public String registerEvent(String name, GenericTask cjd) throws SchedulerException {
        // Wraps one task into a list for the list overload.
        ArrayList<GenericTask> jobs = new ArrayList<GenericTask>();
        jobs.add(cjd);
        return (registerEvent(name, jobs));
    }

    public String registerEvent(String name, ArrayList<GenericTask> jobs) throws SchedulerException {
        Scheduler scheduler = getScheduler();

        // The job and trigger are named name-millis in group "generic", so two calls with the same
        // name in the same millisecond produce the same job name, which Quartz rejects.
        // initialize() must have started the scheduler before this runs.
        String id = Long.toString(System.currentTimeMillis());
        // define the job and tie it to the AsyncJob class
        JobDetail jd = new JobDetail(name + "-" + id, "generic", AsyncJob.class);
        // The job is durable and carries the task list, the id and the application context for
        // AsyncJob.
        jd.setDurability(true);
        jd.getJobDataMap().put("JOBS", jobs);
        jd.getJobDataMap().put("ID", id);
        jd.getJobDataMap().put("applicationContext", getApplicationContext());

        // Trigger the job to run once, 5 seconds from now
        Trigger trigger = new SimpleTrigger(name + "-" + id, "generic", new Date(System.currentTimeMillis() + 5*1000L));

        // Tell quartz to schedule the job using our trigger
        scheduler.scheduleJob(jd, trigger);

        // The returned id is the millisecond timestamp used in the job name.
        return id;
    }

    public java.util.Collection<String> listValuesForField(LunaCollectionId lcid, Template.entityType type, String entityName, String field, String prefix, int num, User user) {
        Template template = null;
        // Without a collection id, or when the schema cannot be loaded, a null template is passed
        // on.
        if (lcid != null) {
            try {
                template = getSchema(lcid).getTemplate();
            } catch (Exception e) {
                logger.error(e);
            }
        }

        // The list is cut to num values matching prefix by getValueList.
        SearchResponseDAO sr = getUniqueValueList(lcid, template, type, entityName, field, prefix, num, user);
        return sr.getValueList(prefix, num);
    }

    public java.util.Collection<String> listValuesForEntity(LunaCollectionId lcid, String entityName, String field, String prefix, int num, int maxLength, User user) {
        List<String> results = null;
        Template template = null;
        if (lcid != null) {
            try {
                template = getSchema(lcid).getTemplate();
            } catch (Exception e) {
                logger.error(e);
            }
        }
        // Builds one display string per authority: up to three fields joined by " | ", the
        // requested field wrapped in <b> and </b>, several values joined by " : ", each value cut
        // to maxLength, then "&&&" and the authority id.
        SearchResponseDAO sr = getUniqueValueList(lcid, template, Template.entityType.Independent, entityName, field, prefix, num, user);
        if ((sr != null) && (sr.totalNumFound() > 0)) {
            Entity entity = Entity.getEntity(template.getPrimaryEntity(), entityName);
            results = new ArrayList<String>(sr.size());
            Map<String, String> fieldMap = entity.getFieldDisplayMap(true);
            if (fieldMap != null) {
                int n = sr.size();
                for (int i = 0; i < n; i++) {
                    StringBuilder thisResult = new StringBuilder();
                    Map<String, java.util.Collection<Object>> fieldValueMap = sr.getResults(i);
                    int j = 0;
                    boolean isFieldMatched = false; // Flag to check field match in fetched and desired fields
                    for (String fieldName : fieldMap.keySet()) {
                        String ifieldName = searcher.getInternalFieldName(fieldName, template, null);
                        if (fieldValueMap.containsKey(ifieldName)) {
                            if (isFieldMatched && (j >= 3)) {
                                break;                          // Field has been matched and more than 3 fields are present so, break
                            }                                   // loop and show only 3 fields
                            // A field after the first three is still added when it is the
                            // requested one. Example: name "Smith" and dates "1900" with field
                            // name and maxLength 3 give "<b>Smi</b> | 190&&&42" for authority 42.
                            if ((j < 3) || fieldName.equals(field)) { // More than 3 fields are being fetched so, selecting only first 3 and
                                // also if desired field is among fetched fields then selecting it
                                List<Object> fieldValueList = (List<Object>) fieldValueMap.get(ifieldName);
                                if (fieldValueList != null) {
                                    if (j > 0) {
                                        thisResult.append(" | ");
                                    }
                                    if (fieldName.equals(field)) {
                                        thisResult.append("<b>");
                                    }
                                    int size = fieldValueList.size();
                                    for (int k = 0; k < size; k++) {
                                        if (k > 0) {
                                            thisResult.append(" : ");
                                        }
                                        String fieldValue = (String) fieldValueList.get(k);
                                        thisResult.append(fieldValue.length() > maxLength ? fieldValue.substring(0, maxLength) : fieldValue);
                                    }
                                    if (fieldName.equals(field)) {
                                        thisResult.append("</b>");
                                    }
                                }
                                j++;
                            }
                        }
                    }
                    thisResult.append("&&&");
                    String entityId = ((List<Object>) fieldValueMap.get(SearchDAO.INTERNAL._ID.toString())).get(0).toString();
                    thisResult.append(CollectionTools.getAuthorityId(entityId));
                    results.add(thisResult.toString());
                }
            }
        }
        return results;
    }

    public void findAndReplace(Schema schema, Template.entityType type, String entityName, String query, String findField, String findValue, String repValue, replaceMode mode, User user, LogObject logObj) throws Exception {
        int start = 0;
        int num = 100;
        // A null type searches records.
        if (type == null) {
            type = Template.entityType.Record;
        }
        // A set, so an id found in several rows is replaced once.
        java.util.Collection<String> ids = new HashSet<String>();
        //only return the id field
        java.util.Collection<String> f = new ArrayList<String>();
        if (type != Template.entityType.Media) {
            f.add(SearchDAO.INTERNAL._RECORDID.toString());
        } else {
            f.add(SearchDAO.INTERNAL._MEDIAID.toString());
        }
        if (logObj != null) {
            logObj.log("searching...");
            logObj.log("EDITOR: find&replace - " + schema.getLunaCollectionId() +  "[" + type + ":" + entityName + "] \n\tquery:" + query + "\n\tfind:" + findField + " [" + findValue + "]\n\trepl:" + repValue + " mode:" + mode + " \n\tby:" + user.getId());
        } else {
            logger.warn("searching...");
            logger.warn("EDITOR: find&replace - " + schema.getLunaCollectionId() + "[" + type + ":" + entityName + "] \n\tquery:" + query + "\n\tfind:" + findField + " [" + findValue + "]\n\trepl:" + repValue + " mode:" + mode + " \n\tby:" + user.getId());
        }

        // The first page is limited to InscribeMedia rows and rows of the given type.
        StringBuilder filterQuery = new StringBuilder();
        filterQuery.append(SearchDAO.INTERNAL._TYPE).append(":(").append(Template.entityType.InscribeMedia.toString()).append(" ")
                .append(type).append(" )");

        List<LunaCollectionId> currentCollectionIds = new ArrayList<LunaCollectionId>();
        currentCollectionIds.add(schema.getLunaCollectionId());
        this.findRecordMedia(currentCollectionIds, user, query, null, null, true, f, null,null, start, num);

        SearchResponseDAO sr = findRecords(schema.getLunaCollectionId(), null, entityName, query, filterQuery.toString(), f, null, null, start, num, user);
        if (logObj == null) {
            logger.info("TOTAL RESULTS:" + sr.totalNumFound());
        } else {
            logObj.log(sr.totalNumFound() + " records found...\r\ncompiling results\r\n");
        }
        // Ids are collected 100 at a time until start passes the total count.
        while (start < sr.totalNumFound()) {
            for (int i = 0; i < sr.size(); i++) {
                Map<String, java.util.Collection<Object>> m = sr.getResults(i);
                if (type == Template.entityType.Media) {
                    ids.add((String) (m.get(SearchDAO.INTERNAL._MEDIAID.toString())).iterator().next());
                } else {
                    ids.add((String) (m.get(SearchDAO.INTERNAL._RECORDID.toString())).iterator().next());
                }
            }

            start += num;

            sr = findRecords(schema.getLunaCollectionId(), type, entityName, query, f, null, null, start, num, user);
        }

        if (logObj != null) {
            logObj.log("replacing...");
        } else {
            logger.info("replacing....");
        }
        // Example: replacing "cat" with "dog" in "title" gives the note "find and replace:cat for
        // dog in title".
        String note = "find and replace:" + findValue + " for " + repValue + " in " + findField;

        try {
            for (String id : ids) {
                if (logObj != null) {
                    logObj.log(schema.getLunaCollectionId() + ": " + type.toString() + "-" + id);
                } else {
                    logger.info(schema.getLunaCollectionId() + ": " + type.toString() + "-" + id);
                }
                // Media are saved as drafts (commit false) while records go through the committed
                // saveRecord path.
                if (type == Template.entityType.Media) {
                    MediaVo media = repository.getMedia(schema.getLunaCollectionId(), id, true);

                    media.replaceValue(findField, findValue, repValue);
                    saveMedia(schema.getLunaCollectionId(), media, user, (findField + " replace"), false);
                } else {
                    Record r = getRecord(schema.getLunaCollectionId(), type, null, id, user, -1, false);
                    r.replaceValue(findField, findValue, repValue);
                    saveRecord(schema, type, id, r.getDocument(), user, note);
                }
            }
        } finally {
            // The index is committed whether the replacement finished or failed part-way.
            commitIndex();
        }

        if (logObj != null) {
            logObj.log("find and replace complete...");
        } else {
            logger.info("find and replace complete...");
        }
    }

    /**
     * Applies a FindReplace job. Only the single page at offset/pageSize is processed. Status is
     * set to 4 when a save throws, else to 2.
     */
    public void findAndReplace(FindReplace findReplaceObj, User user) throws Exception{
        // The page is chosen by offset and page size; the search uses findRecordMedia in
        // quick-search mode on the object's query, and media or record ids are taken from its
        // results.
        int start = findReplaceObj.getOffset();
        int num = findReplaceObj.getPageSize();
        LunaCollectionId lunaCollId = new LunaCollectionId(findReplaceObj.getCollectionId());
        java.util.Collection<String> ids = new HashSet<String>();
        //only return the id field
        java.util.Collection<String> f = new ArrayList<String>();
        f.add(SearchDAO.INTERNAL._COLLECTION.toString());
        if(Template.entityType.valueOf(findReplaceObj.getEntityType()) == Template.entityType.Record){
            f.add(SearchDAO.INTERNAL._RECORDID.toString());
        }else{
            f.add(SearchDAO.INTERNAL._MEDIAID.toString());
        }
        logger.warn("searching...");
        logger.warn("EDITOR: find&replace - " + findReplaceObj.getCollectionId()
                + "] \n\tquery:" + findReplaceObj.getQuery() + "\n\tfind:" + findReplaceObj.getFindField()
                + " [" + findReplaceObj.getFindValue() + "]\n\trepl:" + findReplaceObj.getReplaceValue()
                + " \n\tby:" + user.getId());

        StringBuilder filterQuery = new StringBuilder();
        filterQuery.append(SearchDAO.INTERNAL._TYPE).append(":(").append(Template.entityType.InscribeMedia.toString()).append(" ")
                .append(findReplaceObj.getEntityType()).append(" )");
        Template.entityType type = Template.entityType.valueOf(findReplaceObj.getEntityType());

        List<LunaCollectionId> currentCollectionIds = new ArrayList<LunaCollectionId>();
        currentCollectionIds.add(lunaCollId);
        StringBuilder replaceQuery = new StringBuilder();
        // After the run, the object's query becomes this clause, selecting the items tagged with
        // the find-replace id.
        replaceQuery.append(SearchDAO.INTERNAL._FIND_REPLACE_ID.toString()).append(":").append(findReplaceObj.getId());
        boolean failed = false;

        InscribeMediaSearchResult mediaResult = this.findRecordMedia(currentCollectionIds, user, findReplaceObj.getQuery(), null, null, true, f, null,null, start, num);

        if(mediaResult != null && CollectionUtils.isNotEmpty(mediaResult.getMediaList())){
            findRecords(lunaCollId, null, null, findReplaceObj.getQuery(), filterQuery.toString(), f, null, null, start, num, user);
            logger.info("TOTAL RESULTS:" + mediaResult.getMediaList().size());
            int n = mediaResult.getMediaList().size();
            for(int i = 0; i < n; i++){
                InscribeMedia media = mediaResult.getMediaList().get(i);
                if (type == Template.entityType.Media) {
                    ids.add(String.valueOf(media.getMediaId()));
                } else {
                    ids.add(String.valueOf(media.getRecordId()));
                }
            }

            logger.info("replacing....");
            String note = "find and replace:" + findReplaceObj.getFindValue() + " for " + findReplaceObj.getReplaceValue() + " in " + findReplaceObj.getFindField();

            try {

                for (String id : ids) {
                    logger.info(lunaCollId + ": " + type.toString() + "-" + id);
                    if (type == Template.entityType.Media) {
                        MediaVo media = repository.getMedia(lunaCollId, id, true);
                        // Media fields are addressed without the "field_" prefix. Example:
                        // "field_title" becomes "title".
                        media.replaceValue(findReplaceObj.getFindField().substring("field_".length()), findReplaceObj.getFindValue(), findReplaceObj.getReplaceValue());
                        // Each changed media or record is tagged with the find-replace id, which
                        // the replacement query above selects.
                        media.addFindReplaceId(findReplaceObj.getId());
                        saveMedia(lunaCollId, media, user, (findReplaceObj.getFindField() + " replace"), true);
                    } else {
                        Record r = getRecord(lunaCollId, type, null, id,user, -1, false);
                        r.replaceValue(findReplaceObj.getFindField(), findReplaceObj.getFindValue(), findReplaceObj.getReplaceValue());
                        r.addFindReplaceId(findReplaceObj.getId());
                        saveRecord(getSchema(lunaCollId), type, id, r.getDocument(), user, note);
                    }
                }
            }catch(Exception e){
                // The first failing save stops the remaining saves; the status is set to 4 and the
                // index is still committed.
                logger.error("find and replace failed...", e);
                failed = true;
                findReplaceObj.setStatus(4);
            }finally {
                commitIndex();
            }

        }
        findReplaceObj.setQuery(replaceQuery.toString());
        logger.error("*********** Total Obeservers for Find replace task = " + findReplaceObj.countObservers());
        // The status is set to 2 only when no save failed, including when nothing was found.
        if (!failed)
            findReplaceObj.setStatus(2);
        logger.info("find and replace complete...");
    }

    public RepositoryDAO getRepository() {
        return repository;
    }

    public void setRepository(RepositoryDAO repository) {
        this.repository = repository;
    }

    public SearchResponseDAO findRecords(LunaCollectionId lunaCollectionId,
                                         Template.entityType type, String entityName, String query, java.util.Collection<String> fields, java.util.Collection<String> sort,
                                         java.util.Collection<String> facets, int start, int length, User user) throws Exception {
        // No filter query.
        return findRecords(lunaCollectionId, type, entityName,query, null, fields, sort, facets, start, length, user);
    }

    public SearchResponseDAO findRecords(LunaCollectionId lunaCollectionId,
                                         Template.entityType type, String entityName, String query, String filterQuery, java.util.Collection<String> fields, java.util.Collection<String> sort,
                                         java.util.Collection<String> facets, int start, int length, User user) throws Exception {
        // The same user restricts both record and media fields.
        return findRecords(lunaCollectionId, type, entityName, query, filterQuery, fields, sort, facets, start, length, user, user);
    }

    public SearchResponseDAO findRecords(LunaCollectionId lunaCollectionId,
                                         Template.entityType type, String entityName, String query, String filterQuery, java.util.Collection<String> fields, java.util.Collection<String> sort,
                                         java.util.Collection<String> facets, int start, int length, User recordUser, User mediaUser) throws Exception {

        // A null field list is replaced, and the restricted-to fields are always requested so
        // callers can read them.
        if (fields == null)
            fields = new ArrayList<String>();

        // One trailing " AND" or " OR" is removed after trimming. Example: "a AND b AND" becomes
        // "a AND b".
        if (query != null) {
            query = query.trim();
            if (query.endsWith(" AND")) {
                query = query.substring(0, query.length() - 4);
            } else if (query.endsWith(" OR")) {
                query = query.substring(0, query.length() - 3);
            }
        }

        if (!fields.contains(SearchDAO.INTERNAL._RECORD_RESTRICTED_TO.toString())) {
            fields.add(SearchDAO.INTERNAL._RECORD_RESTRICTED_TO.toString());
        }
        if (!fields.contains(SearchDAO.INTERNAL._MEDIA_RESTRICTED_TO.toString())) {
            fields.add(SearchDAO.INTERNAL._MEDIA_RESTRICTED_TO.toString());
        }

        //privilege based restriction
        boolean isSuperAdmin = false;
        // Super admin comes from the Shiro role, or else from either user's name in
        // superAdminList; a failure to get the subject is logged at debug level.
        int credentialsId = -1;

        try {
            Subject subject = SecurityUtils.getSubject();
            isSuperAdmin = subject.hasRole(PermissionManager.getRoleSuperAdmin());
            credentialsId = SubjectUtils.getCredentialsId(subject);
        }catch(Exception e){
            logger.debug("No subject obtained");
        }

        // The record user's owned collections are used when present, otherwise the media user's.
        if(!isSuperAdmin) isSuperAdmin = isInSuperAdminList(recordUser) || isInSuperAdminList(mediaUser);

        List<String> cids = new ArrayList<String>();
        if(recordUser != null) {
            cids = getOwnedCollections(recordUser.getUsername());
        }else if(mediaUser != null)  {
            cids = getOwnedCollections(mediaUser.getUsername());
        }

        // The username and the credentials id, when above zero, become a restricted-to clause on
        // the record field when a record user is given, or on the media field otherwise. Example:
        // user "ann" with credentials 12 gives "<record restricted-to field>:(ann OR 12)".
        String restrictionFilter = "";
        if(!isSuperAdmin && recordUser != null){
            restrictionFilter = StringUtils.isNotBlank(recordUser.getUsername())?recordUser.getUsername():"";
            restrictionFilter += (credentialsId > 0)?" OR " + credentialsId:"";
            if(StringUtils.isNotBlank(restrictionFilter))
                restrictionFilter = SearchDAO.INTERNAL._RECORD_RESTRICTED_TO.toString() + ":(" + restrictionFilter + ")";
        }else if(!isSuperAdmin && mediaUser != null){
            restrictionFilter = StringUtils.isNotBlank(mediaUser.getUsername())?mediaUser.getUsername():"";
            restrictionFilter += (credentialsId > 0)?" OR " + credentialsId:"";
            if(StringUtils.isNotBlank(restrictionFilter))
                restrictionFilter = SearchDAO.INTERNAL._MEDIA_RESTRICTED_TO.toString() + ":(" + restrictionFilter + ")";
        }

        // Super admins search without restriction; everyone else gets the query wrapped by
        // buildRestrictionQuery.
        if(!isSuperAdmin)
            query = buildRestrictionQuery(lunaCollectionId, cids, restrictionFilter, query);

        // A template is passed only for a collection other than the default one.
        return searcher.findRecords(lunaCollectionId,
                (lunaCollectionId != null && !lunaCollectionId.equals(Collection.DEFAULT_LCID))
                        ? getSchema(lunaCollectionId).getTemplate() : null, type, entityName, query, filterQuery, fields, sort,
                facets, start, length);
    }

	private String buildRestrictionQuery(LunaCollectionId lunaCollectionId, List<String> ownedCollections,
			String restrictionFilter, String mainQuery) {
		// Makes the query an OR of three kinds of conditions: unrestricted items, items restricted
		// to the user, and restricted items of collections the user owns.
		List<String> queryConditions = new ArrayList<>();
		String rType = INTERNAL._RECORD_RESTRICTED_TO.toString();
		
		// The media restricted-to field is used when the filter names it; otherwise, including for
		// an empty filter, the record field.
		if (StringUtils.contains(restrictionFilter, INTERNAL._MEDIA_RESTRICTED_TO.toString())) {
			rType = INTERNAL._MEDIA_RESTRICTED_TO.toString();
		}
		// Example: query q, filter R:(ann), owned c1 and no collection given: "((q) AND -R:*) OR
		// ((q) AND R:(ann)) OR ((q) AND <collection>:c1 cleaned AND R:*)".
		queryConditions.add("(" + mainQuery + ") AND -" + rType + ":*");
		if (StringUtils.isNotBlank(restrictionFilter)) {
			queryConditions.add("(" + mainQuery + ") AND " + restrictionFilter);
		}
		if (ownedCollections != null && ownedCollections.size() > 0) {
			for (String cid : ownedCollections) {
				if(lunaCollectionId == null || lunaCollectionId.toString().equals(cid)){	//only when no collection is searched or it matches the searched one
					queryConditions.add("(" + mainQuery + ") AND " + INTERNAL._COLLECTION + ":" + SolrRepositorySearcher.cleanCollectionId(cid) + " AND " + rType + ":*");	
				}
			}
		}
		String mainQueryToReturn = "";							//are appended like (1) OR (2)... 
		for(String cond : queryConditions){
			if(StringUtils.isNotBlank(mainQueryToReturn)){		
				mainQueryToReturn += " OR ";
			}
			mainQueryToReturn += "("+ cond + ")";
		}
		return mainQueryToReturn;
	}
	
	public Map<String, java.util.Collection<Object>> findRecord(LunaCollectionId lunaCollectionId, Template.entityType type,
			String entityName, String query, java.util.Collection<String> fields, java.util.Collection<String> sort,
			java.util.Collection<String> facets) throws Exception {

		// Returns the first row of a one-row search with no restriction clause, used for digest
		// lookups.
		if (fields == null) {
			fields = new ArrayList<>();
		}

		SearchResponseDAO resp = searcher.findRecords(lunaCollectionId,	lunaCollectionId == null ? null : getSchema(lunaCollectionId).getTemplate(), type, entityName,
				query, fields, sort, facets, 0, 1);
		return resp.getResults(0);
	}

	public InscribeMedia constructMedia(Map<String, java.util.Collection<Object>> mediaSolrRecord, Collection collection,
			User user) throws Exception {
		InscribeMedia media = null;

		// The media id comes from the first value of the media-id field; the cache key uses the
		// collection id and no record.
		String mediaId = (String) ((List) mediaSolrRecord.get(INTERNAL._MEDIAID.toString())).get(0);
		String id = InscribeMedia.constructId(collection.getId(), null, mediaId);

			media = new InscribeMedia(collection.getId());
			media.setCollectionOwner(getCollectionOwner(collection.getId().toString()));
			Set<String> fieldNames = mediaSolrRecord.keySet();
			media.setLunaCollectionId(collection.getId());
			media.setMediaId(Long.parseLong(mediaId));

			if (fieldNames.contains("fileName"))
				media.setFileName((String) ((List) mediaSolrRecord.get("fileName")).get(0));

			if (fieldNames.contains(INTERNAL._MEDIA_STATUS.toString()))
				media.setStatus(Short.parseShort((String) ((List) mediaSolrRecord.get(INTERNAL._MEDIA_STATUS.toString())).get(0)));

			String internalFieldName = MediaVo.getSolrInternalFieldName("description");
			if (fieldNames.contains(internalFieldName))
				media.setDescription((String) ((List) mediaSolrRecord.get(internalFieldName)).get(0));

			internalFieldName = MediaVo.getSolrInternalFieldName("title");
			if (fieldNames.contains(internalFieldName))
				media.setTitle((String) ((List) mediaSolrRecord.get(internalFieldName)).get(0));

			internalFieldName = MediaVo.getSolrInternalFieldName("copyright");
			if (fieldNames.contains(internalFieldName))
					media.setCopyright((String) ((List) mediaSolrRecord.get(internalFieldName)).get(0));

			
			// Without a commit field the media counts as committed.
			if (fieldNames.contains(INTERNAL._MEDIA_COMMIT.toString()))
				media.setCommitted(Boolean.parseBoolean((String) ((List) mediaSolrRecord.get(INTERNAL._MEDIA_COMMIT.toString())).get(0)));
			else
				media.setCommitted(true);

			if (fieldNames.contains(INDEX_FIELD.MEDIA_TYPE.toString()))
				media.setType(Integer.parseInt((String) ((List) mediaSolrRecord.get(INDEX_FIELD.MEDIA_TYPE.toString())).get(0)));

			if (fieldNames.contains(INTERNAL._MEDIA_BATCHID.toString()))
				media.setBatchId(Long.parseLong((String) ((List) mediaSolrRecord.get(INTERNAL._MEDIA_BATCHID.toString())).get(0)));

			// Each stored size URL has its key extracted and filled with the collection's address
			// for that key before it is added.
			if (fieldNames.contains("urlSize0") || fieldNames.contains("urlSize1") || fieldNames.contains("urlSize2")) {
				java.util.Collection<Object> urlSize0List = mediaSolrRecord.get("urlSize0"), 
						urlSize1List = mediaSolrRecord.get("urlSize1"),
						urlSize2List = mediaSolrRecord.get("urlSize2");
				String spsKey = null, urlSize0 = null, urlSize1 = null, urlSize2 = null;
				
				if(urlSize0List !=null) {
					spsKey = MediaVo.extractSpsKeyInUrl((String) ((List) urlSize0List).get(0));
					urlSize0 = MediaVo.fillSpsInUrl((String) ((List) urlSize0List).get(0), spsKey, collection.getSpsUrlByKey(spsKey));
					media.addMediaUrl(urlSize0);
				}
				
				if(urlSize1List !=null) {
					spsKey = MediaVo.extractSpsKeyInUrl((String) ((List) urlSize1List).get(0));
					urlSize1 = MediaVo.fillSpsInUrl((String) ((List) urlSize1List).get(0), spsKey, collection.getSpsUrlByKey(spsKey));
					media.addMediaUrl(urlSize1);
				}
				
				if(urlSize2List !=null) {
					spsKey = MediaVo.extractSpsKeyInUrl((String) ((List) urlSize2List).get(0));
					urlSize2 = MediaVo.fillSpsInUrl((String) ((List) urlSize2List).get(0), spsKey, collection.getSpsUrlByKey(spsKey));
					media.addMediaUrl(urlSize2);
				}			
			}
			
			// The reference media is resolved through getMediaList, which may run another media
			// search.
			if (fieldNames.contains(INTERNAL._REFERENCE_MEDIAID.toString())) {
				long refMediaId = Long.parseLong(
						(String) ((List) mediaSolrRecord.get(INTERNAL._REFERENCE_MEDIAID.toString())).get(0));
				List<String> idList = new ArrayList<String>();
				idList.add(InscribeMedia.constructId(collection.getId(), null, String.valueOf(refMediaId)));
				List<InscribeMedia> ims = getMediaList(collection.getId(), idList, user);
				if (!ims.isEmpty())
					media.setReferenceMedia(ims.get(0));
			}

			if (fieldNames.contains(INDEX_FIELD.IS_REFERENCED.toString())) {
				boolean isReferenced = Boolean.parseBoolean((String) ((List) mediaSolrRecord.get(INDEX_FIELD.IS_REFERENCED.toString())).get(0));
				media.setReferenced(isReferenced);
			}

			
			// Each permitted user is also added to the reference media when one is set.
			if (fieldNames.contains(INTERNAL._MEDIA_RESTRICTED_TO.toString())) {
				java.util.Collection<Object> restrictedUsers = mediaSolrRecord.get(INTERNAL._MEDIA_RESTRICTED_TO.toString());
				for (Object username : restrictedUsers) {
					media.addPermittedUsers((String) username);

					if (media.getReferenceMedia() != null) {
						Media ref = media.getReferenceMedia();
						if (media instanceof InscribeMedia) {
							InscribeMedia refIm = (InscribeMedia) ref;
							refIm.addPermittedUsers((String) username);
						}
					}
				}
			}
			
			// Media of the default collection are not cached.
			if(!collection.isDefault()) {
				mediaCache.put(id, media);
			}
		return media;
	}

	public List<InscribeMedia> getMediaList(LunaCollectionId lunaCollectionId, List<String> idList, User user) {
		List<InscribeMedia> mediaList = null;
		// Returns null for a null or empty list; ids that fail to resolve are logged and left out.
		if (idList != null && !idList.isEmpty()) {

			mediaList = new ArrayList<InscribeMedia>(idList.size());

			String recordId = null, mediaId = null;
			for (String id : idList) {
				String[] ids = null;
				// Ids containing "~" are split by InscribeMedia; otherwise "-" splits record and
				// media, so "R1-5" gives record R1 and media 5; anything else is a bare media id.
				if (id.contains("~")) {
					ids = new String[2];
					recordId = InscribeMedia.getRecordId(id, true);
					mediaId = InscribeMedia.getMediaId(id, true);
				} else if (id.contains("-")) {
					ids = StringUtils.splitByWholeSeparatorPreserveAllTokens(id, "-");
					recordId = ids[0];
					mediaId = ids[1];
				} else {
					recordId = null;
					mediaId = id;
				}

				try {
					String mediaIdWithCollId = InscribeMedia.constructId(lunaCollectionId, null, mediaId);
					// Media not in the cache are searched by media id and cached; cached media are
					// wrapped with the record id.
					if (StringUtils.isNotEmpty(mediaId) && !mediaCache.containsKey(mediaIdWithCollId)) {
						InscribeMediaSearchResult searchResult = findMedia(lunaCollectionId,
								INTERNAL._MEDIAID.toString() + ":" + mediaId, null, null, null, null, user);

						if (searchResult != null && CollectionUtils.isNotEmpty(searchResult.getMediaList())) {
							InscribeMedia thisMedia = searchResult.getMediaList().get(0);
							mediaCache.put(mediaIdWithCollId, thisMedia);

							if (recordId != null)
								mediaList.add(new InscribeMedia(lunaCollectionId, recordId, thisMedia));
							else
								mediaList.add(thisMedia);
						}
					} else
						mediaList.add(new InscribeMedia(lunaCollectionId, recordId, mediaCache.get(mediaIdWithCollId)));
				} catch (Exception e) {
					logger.error("getMediaList", e);
				}
			}

		}
		return mediaList;
	}

	public InscribeMediaSearchResult getMediaList(List<String> idList, int start, int maxResults, User user) {
		InscribeMediaSearchResult searchResult = null;

		if (idList != null && !idList.isEmpty()) {
			StringBuilder queryForRecordMedia = new StringBuilder();
			StringBuilder queryForOrphanMedia = new StringBuilder();
			StringBuilder queryForOrphanRecord = new StringBuilder();
			StringBuilder query = new StringBuilder();
			// Ids containing "~" are grouped into record-and-media, media-only and record-only
			// parts; ids without "~" have neither part and are ignored.
			for (String id : idList) {
				String recordId = null, mediaId = null;
				if (id.contains("~")) {
					recordId = InscribeMedia.getRecordId(id, true);
					mediaId = InscribeMedia.getMediaId(id, true);
				} 
				if (StringUtils.isNotEmpty(recordId) && StringUtils.isNotEmpty(mediaId)) {
					queryForRecordMedia.append(SolrRepositorySearcher.escapeCollectionSeparator(id)).append(" ");
				} else if (StringUtils.isNotEmpty(mediaId)) {
					queryForOrphanMedia.append(mediaId).append(" ");
				} else if (StringUtils.isNotEmpty(recordId)) {
					queryForOrphanRecord.append(recordId).append(" ");
				}
			}

			if (queryForRecordMedia.length() > 0) {
				query.append(INTERNAL._ID.toString()).append(":(").append(queryForRecordMedia).append(") ");
			}

			if (queryForOrphanMedia.length() > 0) {
				query.append(INTERNAL._MEDIAID).append(":(").append(queryForOrphanMedia).append(") ");
			}
			
			if (queryForOrphanRecord.length() > 0) {
				query.append(INTERNAL._RECORDID).append(":(").append(queryForOrphanRecord).append(") ");
			}
			
			try {
				// The search runs over every collection, with no collection id.
				if (query.length() > 0 )
					searchResult = findMedia(null, query.toString(), null, null, null, null, start, maxResults, user);

			} catch (Exception e) {
				logger.error("getMediaList", e);
			}
		}
		return searchResult;
	}

	public Media constructMedia(MediaVo mediaXml, Collection collection, User user) {

		// Returns null for a null value object; id, status and media type are parsed as numbers.
		if (mediaXml == null)
			return null;

		Media media = new Media();

		media.setMediaId(Long.parseLong(mediaXml.getId()));
		media.setFileName(mediaXml.getFileName());
		media.setStatus(Short.parseShort(mediaXml.getStatus()));
		media.setTitle(mediaXml.getTitle());
		media.setDescription(mediaXml.getDescription());
		media.setCopyright(mediaXml.getCopyright());
		media.setType(Integer.parseInt(mediaXml.getMediaType()));
		media.setLps(new Lps(mediaXml.getLpsValue()));
		media.setMetadataList(mediaXml.getMetadataSummaryMap());
		media.setReferenced(mediaXml.isReferenced());

		// The reference media is resolved through getMediaList when the value object names one.
		if (mediaXml.getReferenceMediaId() != null) {
			List<String> idList = new ArrayList<String>();
			idList.add(mediaXml.getReferenceMediaId());
			List<InscribeMedia> ims = getMediaList(collection.getId(), idList, user);
			if (ims != null && !ims.isEmpty())
				media.setReferenceMedia(ims.get(0));
		}

		List<ImageResFile> mediaInfos = getMediaInfoList(collection.getId(), mediaXml);

		if (mediaInfos != null && mediaInfos.size() > 0) {
			media.setImageFiles(mediaInfos);

			for (ImageResFile eachMediaInfo : mediaInfos) {

				// Files that are not web URLs get their address from the collection using the
				// file's key, format, media type and resolution size.
				if (!Media.isWebUrl(eachMediaInfo.getResFileName())) {
					eachMediaInfo.setSpsUrl(collection.getSpsUrl(eachMediaInfo.getSpsNum(), eachMediaInfo.getFormat(),
							media.getType(), eachMediaInfo.getResolutionSize()));
				}

			}
		}

		return media;
	}

	public List<ImageResFile> getMediaInfoList(LunaCollectionId lunaCollectionId, MediaVo mediaXml) {
		
		List<ImageResFile> resFiles = mediaXml.getMediaInfoList();
		
		// The reference media's files with resolution size 2 or below are added to the list the
		// value object returned; errors are printed and the list comes back without them.
		if (mediaXml.getReferenceMediaId() != null) {
			try {
				MediaVo refMediaXml = getMediaXml(lunaCollectionId, mediaXml.getReferenceMediaId(), true);
				List<ImageResFile> refResFiles = refMediaXml.getMediaInfoList();
				
				for (ImageResFile res : refResFiles) {
					if (res.getResolutionSize() <= 2)
						resFiles.add(res);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
		} 
		
		return resFiles;
	}
	
	public Label getLabel(int labelId, User user) throws Exception {
		Label mediaLabel = null;
		MediaLabelService labelService = new MediaLabelService();

		// Returns null when the label does not exist; throws when the user has no access;
		// otherwise fills the label's media id strings.
		mediaLabel = labelService.getLabelById(labelId, null);

		if (mediaLabel != null) {
			if (mediaLabel.hasAccess(user.getId())) {
				if (mediaLabel.getMedias() != null && !mediaLabel.getMedias().isEmpty()) {
					for (LabelMedia media : mediaLabel.getMedias()) {
						mediaLabel.addMediaIds(InscribeMedia.constructId(media.getCollectionIdString(),
								media.getRecordId(), media.getMediaId()));
					}
				}
			} else {
				throw new Exception("User " + user.getId() + " does not have permission");
			} 
		}

		return mediaLabel;
	}

	public List<String> getLabelMedias(List<String> labelIdList, String lunaCollectionId, User user) throws Exception{
		MediaLabelService labelService = new MediaLabelService();

		List<LabelMedia> labelMediasList = null;
		List<String> labelMediaIds = null;
		if (labelIdList != null) {
			// Returns null when no label ids are given or the service returns no list.
			labelMediasList = labelService.getMediasByLabelIds(labelIdList, String.valueOf(user.getId()), lunaCollectionId);
		} 
		
		if(labelMediasList != null) {
			labelMediaIds = new ArrayList<String>();
			for(LabelMedia media : labelMediasList) {	
				labelMediaIds.add(InscribeMedia.constructId(media.getCollectionIdString(), media.getRecordId(), media.getMediaId()));
			}
		}
		
		return labelMediaIds;
	}

	public void deleteLabel(int labelId, User user) throws Exception{
		Label mediaLabel = null;
		MediaLabelService labelService = new MediaLabelService();

		mediaLabel = labelService.getLabelById(labelId, null);
		// Only the label's owner can delete it; for anyone else nothing happens and no error is
		// raised.
		if (mediaLabel.getUserId() == user.getId())
			labelService.deleteLabelById(labelId);

	}
	
	public List<Label> getLabelsForUser(User user) throws Exception {
		List<Label> userLabelList = null;
		MediaLabelService labelService = new MediaLabelService();
		userLabelList = labelService.getLabelsForUser(user.getId());

		if (userLabelList != null)
			java.util.Collections.sort(userLabelList);
		
		return userLabelList;
	}

	public List<Label> getLabelsByOwner(User user) throws Exception {
		List<Label> userLabelList = null;
		MediaLabelService labelService = new MediaLabelService();
		userLabelList = labelService.getLabelsByUser(user.getId(), Label.labelType.DEFAULT);

		if (userLabelList != null)
			java.util.Collections.sort(userLabelList);
		
		return userLabelList;
	}
	
	public List<Label> getLabelsForObject(User user, LunaCollectionId lunaCollectionId, String objId, entityType objType) throws Exception {
		MediaLabelService labelService = new MediaLabelService();
		// Media gets the media's labels; any other type gets the record's labels.
		if(entityType.Media.equals(objType)) 
			return labelService.getLabelsByMedia(user.getId(), lunaCollectionId, objId);
		else 
			return labelService.getLabelsByRecord(user.getId(), lunaCollectionId, objId);
	}
	

	public List<String> getLabelIdsForObjectList(User user, String[] inscribeMediaIds) throws Exception {
		MediaLabelService labelService = new MediaLabelService();
		List<LabelMedia> labelMediaList = new ArrayList<LabelMedia>(inscribeMediaIds.length);
		// Each id is split into collection, record and media parts for the label service.
		for(String id : inscribeMediaIds) {
			labelMediaList.add(Label.constructLabelMedia(InscribeMedia.getCollectionIdString(id), InscribeMedia.getRecordId(id, true),InscribeMedia.getMediaId(id, true)));
		}
		
		return labelService.getLabelsByMediaList(user.getId(), labelMediaList);
	}
	
	public List<Label> getLabelsForUserByType(User user, Label.labelType type) {
		
		List<Label> userLabelList = null;
		MediaLabelService labelService = new MediaLabelService();
		try {
			// A null list from the service makes the sort throw, which is logged, so null is
			// returned.
			userLabelList = labelService.getLabelsByType(user.getId(), type);
			java.util.Collections.sort(userLabelList);
		} catch (Exception e) {
			logger.error("Error while getting labels for user=" + user.getId() + ", type=" + type.toString(), e);
		}
		
		return userLabelList;
	}
	
	public List<Label> getLabelsForUserByType(User user, Label.labelType type, Label.PERMISSION permissionType) {
		
		List<Label> userLabelList = null;
		MediaLabelService labelService = new MediaLabelService();
		try {
			userLabelList = labelService.getLabelsByType(user.getId(), type, permissionType);
			java.util.Collections.sort(userLabelList);
		} catch (Exception e) {
			logger.error("Error while getting labels for user=" + user.getId() + ", type=" + type.toString(), e);
		}
		
		return userLabelList;
	}

	public Label getSystemLabelByUser(User user, systemLabel systemLabel1) throws Exception {

		MediaLabelService labelService = new MediaLabelService();

		// The system label is looked up by name for the user and its media id strings are filled.
		Label label = labelService.getLabelByName(user.getId(), systemLabel1.toString());
		if (label != null && label.getMedias() != null && !label.getMedias().isEmpty()) {
			for (LabelMedia media : label.getMedias()) {
				label.addMediaIds(InscribeMedia.constructId(media.getCollectionIdString(), media.getRecordId(), media.getMediaId()));
			}
		}

		return label;

	}

	public void updateMediaLabel(User user, Label label) throws Exception {

		// Labels without a positive id are not updated.
		if (label != null && label.getId() > 0) {

			MediaLabelService mediaLabelService = new MediaLabelService();
			mediaLabelService.updateLabel(label);
		}
	}

	public int updateMediaLabel(User user, List<String> activeMediaIds, int labelId, String labelName, Label.labelType labelType1, boolean isAdd) throws Exception {

		MediaLabelService mediaLabelService = new MediaLabelService(); 

		// A label id of zero or below creates a new label with the given name and type, whose id
		// is used from then on.
		if (labelId <= 0) {
			Label label = new Label(-1, labelName, null, labelType1.toString(), user.getId());

			mediaLabelService.createLabel(label);
			labelId = label.getId();
		} 
		
		if (labelId > 0 && activeMediaIds != null && !activeMediaIds.isEmpty()) {
			List<LabelMedia> labelMediaIds = new ArrayList<LabelMedia>();
			for(String id: activeMediaIds) {
				String mediaId = InscribeMedia.getMediaId(id, true);
				String recordId = InscribeMedia.getRecordId(id, true);
				String collId = InscribeMedia.getCollectionIdString(id);
				
				// Each id becomes a record-and-media, media-only or record-only entry; ids with
				// neither part are skipped.
				if(StringUtils.isNotEmpty(mediaId) && StringUtils.isNotEmpty(recordId)) {
					labelMediaIds.add(Label.constructLabelMedia(collId, recordId, mediaId));
				} else if(StringUtils.isNotEmpty(mediaId)) {
					labelMediaIds.add(Label.constructLabelMedia(collId, null, mediaId));
				} else if(StringUtils.isNotEmpty(recordId)) {
					labelMediaIds.add(Label.constructLabelMedia(collId, recordId, null));
				} 
			}
			
			mediaLabelService.updateLabelMedia(labelId, labelMediaIds, isAdd);
		}
		return labelId;
	}

	public boolean updateMediaLabelUsers(User user, int labelId, Map<String, BitSet> userList) throws Exception{

		// Accepts a label id of zero, unlike updateMediaLabel.
		if (labelId >= 0) {

			MediaLabelService mediaLabelService = new MediaLabelService();

			return mediaLabelService.updateLabelUser(labelId, userList, false);
		}

		return false;
	}
	
	public void removeObjFromLabel(String lunaCollectionId, String recordId, String mediaId) throws Exception{
		MediaLabelService mediaLabelService = new MediaLabelService();
		mediaLabelService.removeFromLabel(lunaCollectionId, recordId, mediaId);
	}
	
	public List<Filter> getAllFiltersForUser(User user) throws Exception{
		List<Filter> userFilterList = null;
		MediaFilterService filterService = new MediaFilterService();
		userFilterList = filterService.getAllFiltersForUser(user.getId());
		return userFilterList;		
	}
	
	public List<Filter> getFilterQuickListForUser(User user){
		List<Filter> userFilterList = null;
		MediaFilterService filterService = new MediaFilterService();
		try {
			userFilterList = filterService.getFilterQuickListForUser(user.getId());
		} catch (Exception e) {
			logger.error("Error while gettng quick search list for user=" + user.getId(), e);
		}
		return userFilterList;
	}
	
	public Filter getFilter(int filterId, User user) throws Exception{
		Filter filter = null;
		
		MediaFilterService filterService = new MediaFilterService();
		filter = filterService.getFilter(filterId);
		
		if (filter != null){
			// Returned only to its owner or when public; otherwise null.
			if (filter.getOwnerId() == user.getId() || filter.isPublic()){
				//user is either the owner of the filter or the filter is public
				return filter;
			}
		}		
		
		return null;
	}
	
	public MediaBatch getMediaBatch(LunaCollectionId lunaCollectionId, String batchId, User user) {
		MediaBatch mediaBatch = null;
		
		Collection lunaCollection = null;
		lunaCollection = CollectionService.getCollectionById(lunaCollectionId);
		
		// Errors, including a non-numeric batch id, are logged and null is returned.
		try {
			mediaBatch = mediaManager.getBatch(lunaCollection, Long.parseLong(batchId),true);
		} catch (Exception e) {
			logger.error("Error while getting batch list for user=" + user.getId() + ", collection = " 
					+ lunaCollection.getCollectionIdString(), e);
		}
		
		return mediaBatch;
	}
	public List<MediaBatch> getMediaBatches(LunaCollectionId lunaCollectionId, User user) {
		return getMediaBatches(lunaCollectionId, user, -1);
	}
	
	public List<MediaBatch> getMediaBatches(LunaCollectionId lunaCollectionId, User user, int batchType) {
		
		List<MediaBatch> mediaBatches = null;
		
		Collection lunaCollection = null; 
		lunaCollection = CollectionService.getCollectionById(lunaCollectionId);
		
		try {
			// Valid collections list batches by type, -1 by default; other collections list the
			// user's own batches.
			if (lunaCollectionId.isValidCollection()){
				mediaBatches = mediaManager.getBatchList(lunaCollection, batchType);
			} else{
				mediaBatches = mediaManager.getBatchListByUser(lunaCollection, user.getId());
			}
				
		} catch (Exception e) {
			logger.error("Error while getting batch list for user=" + user.getId() + ", collection = " 
					+ lunaCollection.getCollectionIdString(), e);
		}
		// newest batches (highest id) first
		Comparator idComparator = new Comparator() {
            @Override
            public int compare(Object c1, Object c2) {
                    long diff =((MediaBatch)c2).getBatchId() - ((MediaBatch)c1).getBatchId();
                    return (int)diff;
            }
        };
        
        if(mediaBatches != null){
        	Collections.sort(mediaBatches, idComparator);
        }
		return mediaBatches;
	}
	
	public void saveFilter(Filter filter) throws Exception{

		MediaFilterService filterService = new MediaFilterService();
		
		// A positive id updates the stored filter; otherwise a new one is created.
		if (filter.getId() > 0){
			filterService.updateFilter(filter);
		}else{
			filterService.createFilter(filter);
		}		
	}
	
	private List<String> getAllMediaFields(LunaCollectionId lunaCollectionId , User user){
		List<String> fieldList = null;
		
		try{
			List<String> mediaFacetFieldList = new ArrayList<String>();
			//get mediaFields facet enabled
			java.util.Collection<String> allIndexedFields = searcher.getAllIndexedFieldNames();
			// Indexed fields named "field_..._s" are faceted under their name without "_s".
			// Example: "field_title_s" gives the facet "field_title".
			if(CollectionUtils.isNotEmpty(allIndexedFields)){
				for(String fieldName: allIndexedFields){
					if(fieldName.startsWith("field_") && fieldName.endsWith("_s")){
						mediaFacetFieldList.add(fieldName.substring(0, fieldName.length() - 2));
					}
				}
			}
			
			// A one-row search over media rows returns the facets, whose names become the
			// collection's media field list.
			SearchResponseDAO searchResult = this.findRecords(
					lunaCollectionId, 
					null, null, 
					SearchDAO.INTERNAL._MEDIAID +":"+"[* TO *] ", 
					null, null, 
					mediaFacetFieldList, 
					0, 1,
					user);
			if (searchResult != null) {
				Map<String, Integer> facetFields = searchResult.getFacetFields(1);
				if (facetFields != null){
					fieldList =  new ArrayList<String>(facetFields.keySet());
				}			
			}
			
		} catch (Exception e) {
			logger.error("getAllMediaFields", e);
		}
		return fieldList;
	}
	
	public Map<String, String> getCollectionMediaFields(LunaCollectionId lunaCollectionId){
		
		Map<String, String> mediaFields = null;
		// Returns null when nothing is cached for the collection; otherwise cleaned field names
		// map to display names, sorted by display name.
		if (collectionMediaFields != null && !collectionMediaFields.isEmpty()){
		
			List<String> fields = collectionMediaFields.get( lunaCollectionId);
			if (fields != null && !fields.isEmpty()){
				mediaFields = new LinkedHashMap<String, String>(fields.size());
				for (String eachField: fields){
					String display = MediaVo.cleanMediaFieldNameForDisplay(eachField);
					mediaFields.put(MediaVo.cleanMediaFieldName(eachField), display);
				}
			}
			
			if (mediaFields == null){
				return null;
			}
			return Template.MapUtil.sortByValue(mediaFields);
			
		}
		return null;
	}
	
	public List<String> getCollectionMediaFieldList(LunaCollectionId lunaCollectionId){
		
		if (collectionMediaFields != null && !collectionMediaFields.isEmpty()){
			return collectionMediaFields.get( lunaCollectionId);
		}
		return null;
	}

	public Map<String, String> getRecordFields(
			Schema schema, String part) {
		// Independent-entity fields are included and the map is alphabetized.
		return getRecordFields(schema, part, true);
	}
	
	/**
	 * return the fields of the given part of a record template
	 */
	public Map<String, String> getRecordFields(
			Schema schema, String part, boolean includeIndependentEntityFields) {
		// Alphabetized by default.
		return getRecordFields(schema, part, includeIndependentEntityFields, true);
	}
	
	public Map<String, String> getRecordFields(
			Schema schema, String part, boolean includeIndependentEntityFields, boolean isAlphabetized) {
		
		Map<String, String> fields = null;
		
		// An empty part gives the template's whole display map; otherwise the part's listed fields
		// are used. includeIndependentEntityFields only applies when a part is given. A null
		// schema or invalid collection gives an empty map.
		if (schema != null && schema.getLunaCollectionId().isValidCollection()){
			List<String> flds = null;
			if(StringUtils.isEmpty(part)){
				fields = schema.getTemplate().getFieldDisplayMap();
			}else{
				flds = schema.getTemplate().listFields(part);
			}
			if(CollectionUtils.isNotEmpty(flds)){
				fields = new LinkedHashMap<String, String>();
				for(String f:flds){
					if (!includeIndependentEntityFields && schema.getTemplate()
							.isIndependentEntityField(f)) {
						continue;
					}
					fields.put(f, schema.getTemplate().getDisplayName(f));
				}
			}
		}else{
			fields = new LinkedHashMap<String, String>();
		}
		
		if (isAlphabetized) {
			fields = Template.MapUtil.sortByValue(fields);
		}
		
		return fields;
	}
	
	/**
	 * return the list of record fields belonging to a particular entity type
	 */
	public LinkedHashMap<String, String> getEntityFields(
			Schema schema, String entityName){
		// Returns null when a valid collection's entity has no fields, but an empty map for a null
		// schema or an invalid collection.
		LinkedHashMap<String, String> fields = null;
		
		if (schema != null && schema.getLunaCollectionId().isValidCollection()){
			List<String> flds = new ArrayList<String>();
			flds = (List) schema.getTemplate().getEntityFields(entityName);
			
			if(CollectionUtils.isNotEmpty(flds)){
				fields = new LinkedHashMap<String, String>();
				for(String f:flds){
					fields.put(f, schema.getTemplate().getDisplayName(f));
				}
			}
		}else{
			fields = new LinkedHashMap<String, String>();
		}
		
		return fields;
	}
	
	public List<String> getAllOwnersByCollections(List<String> collectionsIds){
		List<String> ownerList = null;
		
		// Reads up to 10000 rows of the given collections directly from the searcher, without
		// restriction clauses, and returns each creator once, record creator before media creator.
		List<String> fields = new ArrayList<String>();
		fields.add(SearchDAO.INTERNAL._RECORD_CREATED_BY.toString());
		fields.add(SearchDAO.INTERNAL._MEDIA_CREATED_BY.toString());
		
		StringBuilder query = new StringBuilder(SearchDAO.INTERNAL._COLLECTION.toString());
		query.append(" :(");		
		
		for(String lunaCollectionId:collectionsIds){
			query.append(SolrRepositorySearcher.cleanCollectionId(lunaCollectionId)).append(" ");
		}		
		query.append(")");
		
		StringBuilder filterQuery = new StringBuilder(SearchDAO.INTERNAL._TYPE.toString()).append(":(");
		filterQuery.append(Template.entityType.InscribeMedia).append(" ");
		filterQuery.append(Template.entityType.Record).append(" ");
		filterQuery.append(Template.entityType.Media).append(")");
		
		SearchResponseDAO searchResult = searcher.findRecords(null, null, null, null,
										query.toString(),
										filterQuery.toString(),
										fields, null, null, 0, 10000);
		
		if(searchResult!=null){
			ownerList = new ArrayList<String>();
			int n = searchResult.size();
			for(int i=0; i<n; i++){
				List<?> recordOwnerValues = (List<?>) searchResult.getResults(i).get(SearchDAO.INTERNAL._RECORD_CREATED_BY.toString());
				if(CollectionUtils.isNotEmpty(recordOwnerValues) && !ownerList.contains((String)recordOwnerValues.get(0))){
					ownerList.add((String)recordOwnerValues.get(0));
				}
				List<?> mediaOwnerValues = (List<?>) searchResult.getResults(i).get(SearchDAO.INTERNAL._MEDIA_CREATED_BY.toString());
				if(CollectionUtils.isNotEmpty(mediaOwnerValues) && !ownerList.contains((String)mediaOwnerValues.get(0))){
					ownerList.add((String)mediaOwnerValues.get(0));
				}
			}
		}
		return ownerList;
		
	}
	
	private void cleanQueryString(StringBuilder queryStr){
		// Removes trailing whitespace and then one trailing " AND" or " OR". Example: "a AND "
		// becomes "a".
		int length = queryStr.length();
		
		while(length>0 && Character.isWhitespace(queryStr.charAt(length-1))){ // delete trailing whitespace
			queryStr.deleteCharAt(length-1);
	    	 length--;
	     }
	
		if(queryStr.lastIndexOf(" AND") > length-5){
			queryStr.delete(length-4, length);
		}else if(queryStr.lastIndexOf(" OR") > length -4){
			queryStr.delete(length-3, length);
		}
		
	}
	
	private void populateCollectionProperties(Collection c, Schema s){
		// Copies settings from the schema into the Collection. The XPath lookups starting with
		// "//" search the whole schema document, not only the element they are called on.
		Element root = s.getDocument().getRootElement();
		Element collectionInfo = root.element("collectionInfo");
    	Element indexProperty = root.element("indexProperty");
    	Element cloudProperty = root.element("cloud_storage");
    	
    	if(collectionInfo != null){
    		c.setHeaderGraphicUrl(collectionInfo.elementText("headerGraphicUrl"));
    		c.setTheme(collectionInfo.elementText("theme"));
    		c.setCanonicalServerAddress(collectionInfo.elementText("canonicalServerAddress"));
    		
    		try{
    		// Values that do not parse for default group id and use-as-default are ignored.
    		c.setDefaultGroupId(Integer.valueOf(collectionInfo.elementText("defaultGroupId")));
    		}catch(Exception e){
    			//ignore
    		}
    		try{
    			c.setUseAsDefault(Boolean.parseBoolean(collectionInfo.elementText("useAsDefault")));
    		}catch(Exception e){
    			//ignore
    		}
    		c.setIsExifDisplayed(Boolean.parseBoolean(collectionInfo.elementText("is_exif_displayed")));
    		c.setIsExifSearchable(Boolean.parseBoolean(collectionInfo.elementText("is_exif_searchable")));
    		c.setIsIptcDisplayed(Boolean.parseBoolean(collectionInfo.elementText("is_iptc_displayed")));
    		c.setIsIptcSearchable(Boolean.parseBoolean(collectionInfo.elementText("is_iptc_searchable")));
    		c.setIsUserDefinedFieldsDisplayed(Boolean.parseBoolean(collectionInfo.elementText("is_user_defined_fields_displayed")));
    		c.setIsUserDefinedFieldsSearchable(Boolean.parseBoolean(collectionInfo.elementText("is_user_defined_fields_searchable")));
    		c.setIsXmpDisplayed(Boolean.parseBoolean(collectionInfo.elementText("is_xmp_displayed")));
    		c.setIsXmpSearchable(Boolean.parseBoolean(collectionInfo.elementText("is_xmp_searchable")));
    		c.setImageAnalysisEnabled(Boolean.parseBoolean(collectionInfo.elementText("is_image_analysis_enabled")));
    		c.setIsUploadSource(Boolean.parseBoolean(collectionInfo.elementText("is_upload_source")));
    		// A missing is_shared element counts as shared.
    		c.setIsShared(collectionInfo.elementText("is_shared")==null || Boolean.parseBoolean(collectionInfo.elementText("is_shared")));
    		


    		List<Node> thumbFieldNodes = collectionInfo.selectNodes("//descendant-or-self::thumb_fields/name");
    		List<String> thumbFields = new ArrayList<String> (); 
    		for (Node n : thumbFieldNodes){
    			thumbFields.add(((Element)n).getText());
    		}
    		c.setThumbFields(thumbFields);
    		
    		List<Node> sortFieldNodes = collectionInfo.selectNodes("//descendant-or-self::sort_fields/name");
    		List<String> sortFields = new ArrayList<String> (); 
    		for (Node n : sortFieldNodes){
    			sortFields.add(((Element)n).getText());
    		}
    		c.setSortFields(sortFields);
    		
    		List<Node> relatedItemFieldNodes = collectionInfo.selectNodes("//descendant-or-self::related_item_fields/name");
    		List<String> relatedItemFields = new ArrayList<String> (); 
    		for (Node n : relatedItemFieldNodes){
    			relatedItemFields.add(((Element)n).getText());
    		}
    		c.setRelatedItemFields(relatedItemFields);
    		
    		Node defaultDateFieldNode = collectionInfo.selectSingleNode("//descendant-or-self::default_date_field/name");
    		if (defaultDateFieldNode != null)
    			c.setDefaultDateField(((Element)defaultDateFieldNode).getText());
    		
    		// Each OAI mapping maps a source field to its Dublin Core field names; mappings
    		// without them are skipped.
    		List<Node> oaiMappingNodes = collectionInfo.selectNodes("//descendant-or-self::oai_mappings/oai_map");
    		HashMap<String, ArrayList<String>> oaiMappings = new HashMap<String, ArrayList<String>>();
    		
    		for(Node n : oaiMappingNodes){
    			
    			String srcField = n.selectSingleNode("./src_field_name") != null ? n.selectSingleNode("./src_field_name").getText() : "";
    			ArrayList<String> dcFields = new ArrayList<String>();
    			List<Node> dcFieldNodes = n.selectNodes("./dc_field_name");
    			for(Node dcn : dcFieldNodes){
    				dcFields.add(dcn.getText());
    			}
    			
    			if(srcField != null && !dcFields.isEmpty()){
    				oaiMappings.put(srcField, dcFields);
    			}
    			
    			c.setOaiFieldMap(oaiMappings);
    		}
    		
    		// Fill buy button info
    		Element buyButton = (Element) collectionInfo.selectSingleNode("//descendant-or-self::buy_button");

    		// Buy button parameters map each parameter name to its value.
    		if(buyButton!=null){
    			String buyButtonBaseUrl = buyButton.selectSingleNode("//descendant-or-self::base_url") != null 
    					? buyButton.selectSingleNode("//descendant-or-self::base_url").getText() : "";
    			String buyButtonCustomText = buyButton.selectSingleNode("//descendant-or-self::buy_button_custom_text") != null 
    					? buyButton.selectSingleNode("//descendant-or-self::buy_button_custom_text").getText() : "";
    			
    			//get the buy button info
    			List<Node> buyButtonParams = buyButton.selectNodes("//descendant-or-self::parameter");

    			HashMap<String,String> buyButtonParamMap = new HashMap<String,String>();
    			
    			for(Node n : buyButtonParams){
    				String paramName = ((Element)n).elementText("name");
    				String paramValue = ((Element)n).elementText("value");
    				buyButtonParamMap.put(paramName, paramValue);
    			}
    			c.setBuyButtonBaseUrl(buyButtonBaseUrl);
    			c.setBuyButtonParamMap(buyButtonParamMap);
    			c.setBuyButtonCustomText(buyButtonCustomText);
    			
    		}
    		try{
				List<Element> facetFields = collectionInfo.selectNodes("facet_fields/facet_field");
				if(facetFields!=null){
					ArrayList<MutablePair> orderedList = new ArrayList<MutablePair>(facetFields.size());
					for(Element facetField:facetFields){
						int order = Integer.valueOf(facetField.attributeValue("order"));
						boolean isAlphasort = facetField.attributeValue("alphasort") != null
								&& Integer.valueOf(facetField.attributeValue("alphasort")) == 1;
						Element displayName = (Element) facetField.selectSingleNode("display_name");
						Element fieldName = (Element) facetField.selectSingleNode("name");
						// Facets are inserted at index order minus one, which must not exceed the
						// number already inserted. Listed as 1, 2, 3 they keep that order; a first
						// facet with order 2 throws, and the catch skips every facet field.
						orderedList.add(order-1, new MutablePair(displayName.getText(), fieldName.getText()));
						if (isAlphasort) {
							c.addAlphasortedFacetFields(displayName.getText());
						}
					}
					if(orderedList != null && orderedList.size()>0){
						LinkedHashMap<String,String> facetFieldMap = new LinkedHashMap<String,String>();
						for(MutablePair<String,String> p: orderedList){
							if(p!=null)
							facetFieldMap.put(p.left, p.right);
						}
						
						c.setFacetFieldMap(facetFieldMap);
					}
				}
			}catch(Exception ex){
				logger.error("Could not get facet fields", ex);
			}
    	}
    	
    	// Each media type name maps to its integer storage mode.
    	if (cloudProperty != null){
    		
    		CloudStorageProperty cloudStorageProp = new CloudStorageProperty();
    		List<Node> mediaStorageModes = cloudProperty.selectNodes("//descendant-or-self::media_type");
    		for (Node storageModeNode: mediaStorageModes){
    			Node mediaType = storageModeNode.selectSingleNode("./name");
    			Node storageMode = storageModeNode.selectSingleNode("./storage_mode");
    			cloudStorageProp.addMediaStorageMode(mediaType.getText(), Integer.parseInt(storageMode.getText()));
    		}
    		c.setCloudStorageProperty(cloudStorageProp);
    	}
    	
    	// The index property lists are filled from every matching element in the schema document.
    	if(indexProperty != null){
    	 
	    	List<Node> summaryFieldNodes = indexProperty.selectNodes("//descendant-or-self::summary");
	    	List<Node> whatFieldNodes = indexProperty.selectNodes("//descendant-or-self::what");
	    	List<Node> whenFieldNodes = indexProperty.selectNodes("//descendant-or-self::when");
	    	List<Node> whereFieldNodes = indexProperty.selectNodes("//descendant-or-self::where");
	    	List<Node> whoFieldNodes = indexProperty.selectNodes("//descendant-or-self::who");
	    	List<Node> dateFieldNodes = indexProperty.selectNodes("//descendant-or-self::date");
	    	
	    	List<String> summaryFields = new ArrayList<String> ();
	    	List<String> whatFields = new ArrayList<String> ();
	    	List<String> whenFields = new ArrayList<String> ();
	    	List<String> whereFields = new ArrayList<String> ();
	    	List<String> whoFields = new ArrayList<String> ();
	    	List<String> dateFields = new ArrayList<String>();
	    	
	    	if(summaryFieldNodes!=null){
		    	for (Node n : summaryFieldNodes){
		    		summaryFields.add(n.getText());
		    	}
	    	}
	    	if(whatFieldNodes!=null){
	    		for (Node n : whatFieldNodes){
	    			whatFields.add(n.getText());
	    		}
	    	}
	    	if(whenFieldNodes!=null){
	    		for (Node n : whenFieldNodes){
	    			whenFields.add(n.getText());
	    		}
	    	}
	    	if(whereFieldNodes!=null){
	    		for (Node n : whereFieldNodes){
	    			whereFields.add(n.getText());
	    		}
	    	}
	    	if(whoFieldNodes!=null){
	    		for (Node n : whoFieldNodes){
	    			whoFields.add(n.getText());
	    		}
	    	}
	    	if(dateFieldNodes!=null){
	    		for (Node n: dateFieldNodes){
	    			dateFields.add(n.getText());
	    		}
	    	}
	    	String titleField = indexProperty.elementText("title");

	    	c.setSummaryFields(summaryFields);
	    	c.setTitleField(titleField);
	    	c.setWhatFields(whatFields);
	    	c.setWhenFields(whenFields);
	    	c.setWhereFields(whereFields);
	    	c.setWhoFields(whoFields);
	    	c.setDateFields(dateFields);

    	}
    	

    	
	}
	
	public FileImportStatusList getFileImportStatusList(long batchId, String[] fileNames){
		// Returns null for null names, else one status per file name.
		if(fileNames == null ){
			return null;
		}
		List<FileImportStatus> status = new ArrayList<FileImportStatus>();
		for(int i=0; i<fileNames.length; i++){
			status.add(fileImportStatusService.getStatus(batchId, fileNames[i]));
		}
		return new FileImportStatusList(status);
	}
		
	public SearchDAO getSearcher(){
		return searcher;
	}

	public void setSearcher(SearchDAO searcher){
		this.searcher = searcher;
	}
    
    public SearchResponseDAO getUniqueValueList(LunaCollectionId lcid, Template s, Template.entityType type, String entityName, String field, String prefix, int num, User user){
    	// Record values come from the unique value list, other types from the authority list; the
    	// prefix is escaped for the query.
    	if (Template.entityType.Record == type){		
    		return searcher.getUniqueValueList(lcid, s, type, entityName, field, ClientUtils.escapeQueryChars(prefix), num);
    	} else {
    		return searcher.getUniqueAuthorityList(lcid, s, type, entityName, field, ClientUtils.escapeQueryChars(prefix), num);
    	}
    }

    public void commitIndex() {
        // A failed commit is logged and not rethrown.
        try {
            searcher.commit();
        } catch (Exception e) {
            logger.error("Index Commit failed ", e);
        }
    }    
    
    public FileManagerDAO getFileManager() {
        return fileManager;
    }

    public void setFileManager(FileManagerDAO filemanager) {
        this.fileManager = filemanager;
    }   
    
    public List<Collection> getCollectionCache() {
        return collectionCache;
    }

    public Collection getCollectionById(LunaCollectionId lcId) {   
        // Linear search of the collection cache by id; null when absent.
        Iterator<Collection> iter = collectionCache.iterator();
        while (iter.hasNext()) {
            Collection col = iter.next();
            if (col.getId().equals(lcId)) {
                return col;
            }
        }
        
        return null;
    }

    public void addToCollectionCache(Collection collection) {
        // The cache is sorted by name after each add.
        collectionCache.add(collection);
        CollectionUtil.sortCollectionByName(collectionCache);
    }    

    public void setCollectionCache(List<Collection> collectionCache) {
        this.collectionCache = collectionCache;
    }     
    
    public void updateCollectionCache(Collection collection) {
        // Replaces the cached collection with the same id.
        removeFromCollectionCache(collection);
        addToCollectionCache(collection);
    }     
    public void removeFromCollectionCache(Collection collection) {
         Iterator<Collection> iter = collectionCache.iterator();
         while (iter.hasNext()) {
             if (iter.next().getId().equals(collection.getId())) {
                 iter.remove();
                 break;
             }
         }
    }  
    
    public int applySingleMediaLinking(String filename, int linkOption, String linkField, String lunaCollectionId, String batchId, User user) throws Exception {
        SearchResponseDAO recordResults = null;
        String mediaId = null;   
        int numOfLinks = 0;
        
        // Links one media, found by exact file name in the batch, to every record whose linkField
        // equals that file name; returns -1 when the media is not found, otherwise the number of
        // linked records.
        Schema schema = getSchema(lunaCollectionId);        
        
        // find media           
        StringBuilder query = new StringBuilder();                        
        query.append(INDEX_FIELD.FILENAME.toString()).append(":\"").append(escapeTerm(filename)).append("\"");
        query.append(" AND ");
        query.append(INTERNAL._MEDIA_BATCHID.toString() + ":" + escapeTerm(batchId));
        
        List<String> fieldList = new ArrayList<String>();
        fieldList.add(INTERNAL._MEDIAID.toString());
        fieldList.add(INDEX_FIELD.FILENAME.toString());
        fieldList.add(INDEX_FIELD.URLSIZE0.toString());
        fieldList.add(INDEX_FIELD.URLSIZE1.toString());
        fieldList.add(INDEX_FIELD.URLSIZE2.toString());  
        fieldList.add(INDEX_FIELD.MEDIA_TYPE.toString());  
        fieldList.add(INDEX_FIELD.IS_REFERENCED.toString());
        fieldList.add(INTERNAL._MEDIA_STATUS.toString());
                
        // Only the first of up to 50 media is linked.
        InscribeMediaSearchResult mediaSearchResult = findMedia(new LunaCollectionId(lunaCollectionId), query != null ? query.toString() : null, null, fieldList, null, null, 0, 50, user);    
        if (mediaSearchResult.getTotalResults() == 0){
        		return -1; 
        } else {
            List<InscribeMedia> medias = mediaSearchResult.getMediaList();
            mediaId = String.valueOf(medias.get(0).getMediaId());    
        }
                 
        // find record        
        List<String> recordFields = new ArrayList<String>();
        recordFields.add(INTERNAL._ID.toString());
        recordFields.add(INTERNAL._RECORDID.toString());
        recordFields.add(INTERNAL._STATUS.toString());
        recordFields.add(INTERNAL._COLLECTION.toString());    
                
        List<String> flds = (List<String>) schema.getTemplate().getFieldList();
        recordFields.addAll(flds);              
                
        StringBuilder recordQuery = new StringBuilder();
        recordQuery.append(INTERNAL._COLLECTION.toString() + ":(" + SolrRepositorySearcher.cleanCollectionId(lunaCollectionId.toString()) + ")");
        recordQuery.append(" AND " + escapeTerm(linkField) + ":\"" + escapeTerm(filename) + "\"");
        
        StringBuilder recordFilter = new StringBuilder();
        // Option 1 excludes rows that already carry a media id, option 3 requires the record batch
        // id, option 2 adds nothing.
        if(linkOption == 1){
            recordFilter.append("-");
            recordFilter.append(INTERNAL._MEDIAID.toString() + ":[\"\" TO *]");
            recordFilter.append(" AND ");
        } 
        else if (linkOption == 2){ // link all = do nothing
           
        } 
        else if (linkOption == 3){
            recordQuery.append(" AND ");
            recordQuery.append(INTERNAL._RECORD_BATCHID.toString() + ":" + escapeTerm(batchId));
        }  
        // records with or without linked media
        recordFilter.append(INTERNAL._TYPE).append(" :("); 
        recordFilter.append(Template.entityType.InscribeMedia.toString()).append(" ");
        recordFilter.append(Template.entityType.Record.toString()).append(")");
        
        // Up to 1000 records of any collection are searched, the collection being limited in the
        // query itself.
        recordResults = findRecords(null, null, null, recordQuery.toString(), recordFilter.toString(), recordFields, null, null, 0, 1000, user);
        
        // do linking       
        int resultSize = recordResults.size();
        List<String> mediaIds = new ArrayList<String>();
        mediaIds.add(mediaId);            
        
        for (int i = 0; i < resultSize; i++) { 
            Map<String, java.util.Collection<Object>> fieldValueMap = recordResults.getResults(i);
            
            String recordId = null;
            if (fieldValueMap.containsKey(INTERNAL._RECORDID.toString())) {
            		
            		recordId = (String) (((List) fieldValueMap.get(INTERNAL._RECORDID.toString())).get(0));
	                                 
	            // Each record is linked through saveRecordMediaMapping, which keeps its existing
	            // media.
	            saveRecordMediaMapping(schema, recordId, mediaIds, null, user);  
	            
	            numOfLinks++;
            }
        }
        
        return numOfLinks;        
    }     
    
    public void applyLinkingByMappingFile(int linkOption, String linkField, String lunaCollectionId, String batchId, User user, 
            HashMap<String, List> suppliedValueToMediaMappings) throws Exception {
        
        Schema schema = getSchema(lunaCollectionId);
                
        List<LunaCollectionId> collectionIds = new ArrayList<LunaCollectionId>();
        collectionIds.add(new LunaCollectionId(lunaCollectionId));
        
        List<String> fields = new ArrayList<String>();
        fields.add(INTERNAL._ID.toString());
        fields.add(INTERNAL._COLLECTION.toString());
        fields.add(INTERNAL._MEDIAID.toString());
        fields.add(INTERNAL._RECORDID.toString());
        fields.add("fileName");
        
        // Links by a mapping of supplied values to file names: records whose linkField equals the
        // value are linked to the media with those file names. Searches are cached by value and by
        // file-name query.
        if (suppliedValueToMediaMappings != null) {
        	Map<String, SearchResponseDAO> recordIdSearchResponseCache = new HashMap<String, SearchResponseDAO>();
        	Map<String, SearchResponseDAO> fileNameQuerySearchResponseCache = new HashMap<String, SearchResponseDAO>();
            for (final Entry<String, List> entry : suppliedValueToMediaMappings.entrySet()) {
            	long startTime = System.currentTimeMillis();

            	SearchResponseDAO rsr = null;
            	if (recordIdSearchResponseCache.containsKey(entry.getKey())) {
            		rsr = recordIdSearchResponseCache.get(entry.getKey());
            	} else {
                StringBuilder recordQuery = new StringBuilder();
                StringBuilder recordFilter = new StringBuilder();
                List<String> recordFaucets = new ArrayList<String>(1);
                recordFaucets.add(INTERNAL._RECORDID.toString().toString());

                // Option 1 limits records to the Record type, 2 adds InscribeMedia rows and 3 adds
                // them limited to the batch.
                recordFilter.append("" + INTERNAL._COLLECTION.toString() 
                        + ":" + SolrRepositorySearcher.cleanCollectionId(lunaCollectionId.toString()) + " AND " +
                        INTERNAL._TYPE.toString() + ":( " + Template.entityType.Record.toString() + " ");
                recordQuery.append(escapeTerm(linkField)).append(":\"").append(escapeTerm(entry.getKey())).append("\"");
                if (linkOption == 1) {
                    recordFilter.append(")");
                } else if (linkOption == 2) {
                    recordFilter.append(Template.entityType.InscribeMedia.toString() + ")");
                } else if (linkOption == 3) {
                    recordFilter.append(Template.entityType.InscribeMedia.toString() + ")");
                    recordFilter.append(" AND ").append(INTERNAL._RECORD_BATCHID.toString() + ":" + escapeTerm(batchId));
                }

                rsr = findRecords(new LunaCollectionId(lunaCollectionId), null, null, recordQuery.toString(), recordFilter.toString(), fields, null, recordFaucets, 0, -1, user);
                recordIdSearchResponseCache.put(entry.getKey(), rsr);
            	}
                
                if (rsr.totalNumFound() == 0) {
                    continue;
                }
                
                for (int i = 0; i < rsr.size(); i++) {
                    Map<String, java.util.Collection<Object>> eachRecordResult = rsr.getResults(i);
                    String recordId = (String) (((List) eachRecordResult.get(INTERNAL._RECORDID.toString())).get(0));
                                    
                    StringBuilder mediaQuery = new StringBuilder();
                    StringBuilder mediaFilter = new StringBuilder();
                    List<String> mediaFaucets = new ArrayList<String>(1);
                    mediaFaucets.add(INTERNAL._MEDIAID.toString().toString());
                    mediaFilter.append("" + INTERNAL._COLLECTION.toString() + ":" 
                            + SolrRepositorySearcher.cleanCollectionId(lunaCollectionId.toString()) + " AND " 
                            + INTERNAL._TYPE.toString() + ":( " + Template.entityType.Media.toString() + " ");

                    List<String> mediaFilenamesToLink = entry.getValue();
                    
                    StringBuilder filenameQuery = new StringBuilder();
                    boolean isFirstFilename = true;
                    
                    // The caller's file names are sorted in place, so the same set in any order
                    // gives the same cache key.
                    Collections.sort(mediaFilenamesToLink);
                    
                    for (String mfn : mediaFilenamesToLink) {
                        if (!isFirstFilename) {
                            filenameQuery.append(" OR ");
                        }
                        isFirstFilename = false;
                        filenameQuery.append("\"").append(escapeTerm(mfn)).append("\"");
                    }
                    SearchResponseDAO msr = null;
                    if (fileNameQuerySearchResponseCache.containsKey(filenameQuery.toString())) {
                    	msr = fileNameQuerySearchResponseCache.get(filenameQuery.toString());
                    } else {
                      mediaQuery.append("fileName:(" + filenameQuery.toString() + ")");
                      if (linkOption == 1) {
                          mediaFilter.append(")");
                      } else if (linkOption == 2) {
                          mediaFilter.append(Template.entityType.InscribeMedia.toString() + ")");
                      } else if (linkOption == 3) {
                          mediaFilter.append(Template.entityType.InscribeMedia.toString() + ")");
                          mediaFilter.append(" AND ").append(INTERNAL._MEDIA_BATCHID.toString() + ":" + escapeTerm(batchId));
                      }
                      msr = findRecords(new LunaCollectionId(lunaCollectionId), null, null, mediaQuery.toString(), mediaFilter.toString(), fields, null, mediaFaucets, 0, -1, user);
                      fileNameQuerySearchResponseCache.put(filenameQuery.toString(), msr);
                    }
                                           
                    
                    if (msr.totalNumFound() == 0) {
                        continue;
                    }
                    
                    // Media ids are deduplicated, since a media can appear in several rows.
                    List<String> mediaIdsToLink = new ArrayList<String>();
                    
                    for (int j = 0; j < msr.size(); j++) { 
                    		Map<String, java.util.Collection<Object>> eachMediaResult = msr.getResults(j);

                        String midToLink = (String) (((List) eachMediaResult.get(INTERNAL._MEDIAID.toString())).get(0));                        
                        if (!mediaIdsToLink.contains(midToLink)) {
                        	mediaIdsToLink.add(midToLink);
                        }
                    }
                    
                    logger.info("Saving mapping: [Record ID: " + recordId + " - Media ID: " + mediaIdsToLink + "]");
                    saveRecordMediaMapping(schema, recordId, mediaIdsToLink, null, user);
                }
                // Elapsed time for each mapped value is printed to standard output.
                System.out.println("^^^^^^^^^^^ Time Elapse for this mapping: " + (System.currentTimeMillis() - startTime) + "ms *************");
            }
        }        
    }
    
    public void applyBatchLinking(int linkOption, String linkField, String lunaCollectionId, String batchId, User user) throws Exception {  
        // Does nothing without a link field.
        if (StringUtils.isEmpty(linkField)) {
         return; 
        }
        Schema schema = getSchema(lunaCollectionId);
                
        List<LunaCollectionId> collectionIds = new ArrayList<LunaCollectionId>();
        collectionIds.add(new LunaCollectionId(lunaCollectionId));
        
        List<String> fields = new ArrayList<String>();
        fields.add(INTERNAL._ID.toString());
        fields.add(INTERNAL._COLLECTION.toString());
        fields.add(INTERNAL._MEDIAID.toString());
        fields.add(INTERNAL._RECORDID.toString());
        fields.add("fileName");
        
        StringBuilder mediaQuery = new StringBuilder();
        StringBuilder mediaFilter = new StringBuilder();
        List<String> mediaFaucets = new ArrayList<String>(1);
        mediaFaucets.add(INTERNAL._MEDIAID.toString().toString());
        mediaFilter.append("" + INTERNAL._COLLECTION.toString() + ":" 
                + SolrRepositorySearcher.cleanCollectionId(lunaCollectionId.toString()) + " AND " 
                + INTERNAL._TYPE.toString() + ":(" + Template.entityType.Media.toString() + " " 
                + Template.entityType.InscribeMedia.toString() + " " 
                + Template.entityType.Record.toString() + ")");
              
        // Option 1 searches Media rows, 2 Media and InscribeMedia rows, 3 those of the batch.
        if(linkOption == 1){
          mediaQuery.append(INTERNAL._TYPE.toString() + ":(" + Template.entityType.Media.toString() + ")");
        } else if (linkOption == 2){ // any media
          mediaQuery.append(INTERNAL._TYPE.toString() + ":(" + Template.entityType.Media.toString() + " " + Template.entityType.InscribeMedia.toString() + ")");
        } else if (linkOption == 3){
          mediaFilter.append(" AND ").append(INTERNAL._MEDIA_BATCHID.toString() + ":" + escapeTerm(batchId));
          mediaQuery.append(INTERNAL._TYPE.toString() + ":(" + Template.entityType.Media.toString() + " " + Template.entityType.InscribeMedia.toString() + ")");
        }                    
        
        int totalNumResults = -1;
        SearchResponseDAO msr = findRecords(new LunaCollectionId(lunaCollectionId), null, null, mediaQuery.toString(), mediaFilter.toString(), fields, null, mediaFaucets, 0, -1, user);
        totalNumResults = msr.totalNumFound();
        
        if (totalNumResults == 0) {
         return;
        }

        for (int i = 0; i < msr.size(); i++) { 
              Map<String, java.util.Collection<Object>> eachMediaResult = msr.getResults(i);
              StringBuilder recordQuery = new StringBuilder();
            StringBuilder recordFilter = new StringBuilder();
              List<String> recordFaucets = new ArrayList<String>(1);
              recordFaucets.add(INTERNAL._RECORDID.toString().toString());
            recordFilter.append("" + INTERNAL._COLLECTION.toString() 
                    + ":" + SolrRepositorySearcher.cleanCollectionId(lunaCollectionId.toString()) + " AND " +
                    INTERNAL._TYPE.toString() + ":( " + Template.entityType.Record.toString() + " ");
            // For each media, records whose linkField equals its file name are linked to it one
            // pair at a time.
            recordQuery.append(escapeTerm(linkField)).append(":\"").append(escapeTerm((String) ((List) eachMediaResult.get("fileName")).get(0))).append("\"");
            if(linkOption == 1){
                  recordFilter.append(")");  // get only no linked records
            } else if (linkOption == 2){ 
                  recordFilter.append(Template.entityType.InscribeMedia.toString() + ")");  // records with or without linked media
            } else if (linkOption == 3){
                  recordFilter.append(Template.entityType.InscribeMedia.toString() + ")");  // get linked by this batch record    
                  recordFilter.append(" AND ").append(INTERNAL._RECORD_BATCHID.toString() + ":" + escapeTerm(batchId));
            }                  
              
              SearchResponseDAO rsr = findRecords(new LunaCollectionId(lunaCollectionId), null, null, recordQuery.toString(), recordFilter.toString(), fields, null, recordFaucets, 0, -1, user);
              if (rsr.totalNumFound() == 0) {
                  continue;
              }
              for (int j = 0; j < rsr.size(); j++) { 
                  Map<String, java.util.Collection<Object>> eachRecordResult = rsr.getResults(j);
                  String mediaId = (String) (((List) eachMediaResult.get(INTERNAL._MEDIAID.toString())).get(0));
                  String recordId = (String) (((List) eachRecordResult.get(INTERNAL._RECORDID.toString())).get(0));
                  
                  logger.debug("Saving mapping: [Record ID: " + recordId + " - Media ID: " + mediaId + "]");
                  
                  // do linking
                  List<String> mediaIdToLink = new ArrayList<String>();
                  mediaIdToLink.add(mediaId);                  

                  saveRecordMediaMapping(schema, recordId, mediaIdToLink, null, user);
              }
        }                
    }      
       
    public List<InscribeMediaRecord> getFullMediaRecords(String lunaCollectionIdStr, String batchId, List<String> recordFields, String[] mediaFieldNames, User user) throws Exception {
        return getFullMediaRecords(lunaCollectionIdStr, batchId, recordFields, mediaFieldNames, user, 0, -1);
    }
    
    public List<InscribeMediaRecord> getFullMediaRecords(String lunaCollectionIdStr, String batchId, List<String> recordFields, String[] mediaFieldNames, User user, int start, int length) throws Exception {
        return getFullMediaRecords(lunaCollectionIdStr, batchId, recordFields, mediaFieldNames,user, start, length, false);
    }    
    public List<InscribeMediaRecord> getFullMediaRecords(String lunaCollectionIdStr, String batchId, List<String> recordFields, String[] mediaFieldNames, User user, int start, int length, boolean isMediaOnly) throws Exception {
     
        List<InscribeMediaRecord> inscribeMediaRecords = new ArrayList<InscribeMediaRecord>();
        LinkedHashMap<String, Object> recordIdFieldValueMap = new LinkedHashMap<String, Object>();
        
        LunaCollectionId lunaCollectionId = new LunaCollectionId(lunaCollectionIdStr);
        
        List<LunaCollectionId> collectionIds = new ArrayList<LunaCollectionId>();
        collectionIds.add(lunaCollectionId);              
        
        // query filter
        String lcId = lunaCollectionIdStr.replaceAll("~", "-");
        
        // With a batch id, valid collections match the record or media batch, media-only runs the
        // media batch alone; without one, the collection field with "~" turned into "-". Example:
        // "A~1~2" becomes "A-1-2".
        String query = batchId != null ? 
            "(" + (isMediaOnly ? "" : (lunaCollectionId.isValidCollection() ? INTERNAL._RECORD_BATCHID.toString()+ ":" + escapeTerm(batchId) + " " : "")) + INTERNAL._MEDIA_BATCHID.toString() + ":" + escapeTerm(batchId) + ")" : 
            INTERNAL._COLLECTION.toString() + ":" + lcId;     
        
        // file name filter, build a query for mediaFieldNames if it is not empty                
        String fileNameQuery = "";        
        boolean isFilterEmpty = true;
                
        // Non-blank file names are ORed as quoted terms; the clause is added only when at least
        // one name was given.
        if (mediaFieldNames != null) {
            fileNameQuery += "(" + INDEX_FIELD.FILENAME.toString() + ":(";


            for (int i = 0; i < mediaFieldNames.length; i++) {
                if (mediaFieldNames[i] == null || StringUtils.isBlank(mediaFieldNames[i])) {
                    continue;
                }

                if (!isFilterEmpty) {
                    fileNameQuery += " OR ";
                }

                fileNameQuery += "\"" + escapeTerm(mediaFieldNames[i]) + "\"";   
                isFilterEmpty = false;
            }   
            
            fileNameQuery += "))";
        }
                
        if (!isFilterEmpty) {
            query += " AND " + fileNameQuery;
        }              
            
        SearchResponseDAO recordSearchResult = findRecords(lunaCollectionId, null, "", query, null, recordFields, null, null, 0, -1, user);
        InscribeMediaSearchResult mediaSearchResult = findMedia(lunaCollectionId, query, recordFields, null, null, 0, -1, user);          
                
        
        // The two totals are summed and used as page length when length is zero or below.
        int elementCount = 0;
        if (mediaSearchResult != null) {
            elementCount += mediaSearchResult.getTotalResults();
        }
        if (recordSearchResult != null) {
            elementCount += recordSearchResult.totalNumFound();
        }
        
        elementCount = elementCount == 0 ? -1 : elementCount;  // set to -1 if elementCount = 0 as search method use -1 to indicate get all
        elementCount = length > 0 ? length : elementCount;
        
        List<InscribeMedia> ims = findRecordMedia(collectionIds, user, query, null, null, false, recordFields, null, null, start, elementCount).getMediaList();   
                    
        // Record field values are mapped by id, so each media is paired with its record's values.
        SolrRecordUtil.constructFieldValueMap(recordSearchResult, recordIdFieldValueMap, true);
        
        if (ims != null) {
            for (InscribeMedia im : ims) {
                String key = im.getId();
                InscribeMediaRecord imr = new InscribeMediaRecord(im.getRecordId(), lunaCollectionId, im, (LinkedHashMap) recordIdFieldValueMap.get(key));
                inscribeMediaRecords.add(imr);
            }
        }               
        return inscribeMediaRecords;
    }    

    private static String escapeTerm(String value) {
        return value == null ? null : ClientUtils.escapeQueryChars(value);
    }


    public void purgeLunaIndex(LunaCollectionId lunaCollectionId, User user) {
        try {
            SearchResponseDAO sr = null;
            // Only valid collections are checked; one row with active status is enough to queue a
            // PURGE for the whole collection.
            if (lunaCollectionId.isValidCollection()) {
                List<String> fields = new ArrayList<String>();
                fields.add(SearchDAO.INTERNAL._ID.toString());
                String query = new StringBuilder()
                        .append("(").append(SearchDAO.INTERNAL._STATUS.toString()).append(":").append("1")
                        .append(" ").append(SearchDAO.INTERNAL._MEDIA_STATUS).append(":").append("1")
                        .append(")")
                        .toString();

                sr = findRecords(lunaCollectionId, Template.entityType.InscribeMedia, "", query, null, fields, null, null, 0, 1, user);
            }
            if (sr != null && sr.size() > 0) {
                PublishEntity delete = new PublishEntity(user.getId(), CollectionService.getCollectionById(lunaCollectionId), "", PublishEntity.statusType.ACTIVE, PublishEntity.actionType.PURGE);
                publishManager.addPublishEntity(delete, user);
            }
        } catch (Exception e) {
            logger.error("Error while purging media in LUNA Viewer. Items processed.");
        }
    }

    /**
     * Publishes the active media in the collection to LUNA Viewer. The active media ids are read from the search
     * index and queued for publishing in batches of the given size.
     */
    public void addToLunaIndex(LunaCollectionId lunaCollectionId, User user, int batchSize) {
        // add active records to lunaviewer/solr index
        int count = 0;
        // Example: five ids with batchSize 2 are published as [a, b], [c, d] and [e]. A batchSize
        // of zero makes the modulo throw, which the catch logs.
        try {
            SearchResponseDAO sr = null;
            if (lunaCollectionId.isValidCollection()) {
                List<String> fields = new ArrayList<String>();
                fields.add(SearchDAO.INTERNAL._ID.toString());
                String query = new StringBuilder()
                        .append("(").append(SearchDAO.INTERNAL._STATUS.toString()).append(":").append("1")
                        .append(" AND ").append(SearchDAO.INTERNAL._MEDIA_STATUS).append(":").append("1")
                        .append(")")
                        .toString();

                // Ids are sorted by the id field.
                sr = findRecords(lunaCollectionId, Template.entityType.InscribeMedia, "", query, null, fields, new ArrayList<String>(fields), null, 0, -1, user);
                if (sr != null && sr.size() > 0) {
                    List<String> entityIds = new ArrayList<String>();
                    for (int i = 0; i < sr.size(); i++) {
                        Map<String, java.util.Collection<Object>> eachResult = sr.getResults(i);
                        String eId = (String) ((List) eachResult.get(SearchDAO.INTERNAL._ID.toString())).get(0);
                        entityIds.add(eId);
                        int j = i + 1;
                        // publish once a full batch is collected, or at the last result
                        if (j >= batchSize && (j % batchSize == 0) || sr.size() == j) {
                            Collection c = getCollectionById(lunaCollectionId);
                            if (CollectionService.getCollectionById(lunaCollectionId) != null) {
                                c.setSpsMap(CollectionService.getCollectionById(lunaCollectionId).getSpsMap());
                            }
                            // A copy of the id list is queued, because the list is cleared for the
                            // next batch.
                            PublishEntity pm = new PublishEntity(user.getId(), c, new ArrayList(entityIds), PublishEntity.statusType.ACTIVE, PublishEntity.actionType.BATCH_UPDATE);
                            publishManager.addPublishEntity(pm, user);
                            entityIds.clear();
                            count += batchSize;
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Error while publishing media to LUNA Viwer. Items processed:" + count, e);
        }
    }


    // Remove the collection from the repository and the search index
    public void purgeLibraryCollection(LunaCollectionId lunaCollectionId) {
        // Deletes the collection from the repository and all its index entries.
        getRepository().purgeCollection(lunaCollectionId);
        searcher.deleteByCollectionId(lunaCollectionId.toString());
    }

    public void updateRestrictions(String query,
                                   Collection collection,
                                   User user,
                                   List<String> sortFields,
                                   String searchType,
                                   int pageSize,
                                   int offset,
                                   String[] permittedUserList,
                                   String modificationName,
                                   String description,
                                   int option) throws Exception {

         // The restriction action is stored first to get its id, then the user's super-admin entry
         // is set from the current subject and the processor queued.
         RestrictionAction ra = new RestrictionAction(query, collection.getCollectionIdString(), user.getId());
         ra.setSearchType(searchType);

         ra.setUserId(user.getId());
         ra.setPageSize(pageSize);
         ra.setOffset(offset);
         ra.setModificationName(modificationName);
         ra.setDescription(description);
         if (permittedUserList != null)
             ra.setPermittedUserList(Arrays.asList(permittedUserList));
         ra.setOption(option);

         long actionId = RestrictionActionService.createAction(ra);
         ra.setId(actionId);

         Subject subject = SecurityUtils.getSubject();
         boolean isSuperAdmin = subject != null && subject.hasRole(PermissionManager.getRoleSuperAdmin());
         if (isSuperAdmin) {
             addSuperAdmin(user);
         }
         else {
             removeSuperAdmin(user);
         }
         restrictionActionManager.add(new RestrictionProcessor(ra, collection, user, this, sortFields, isSuperAdmin));
     }

     public void exportRecords(String query,
                               Collection collection,
                               User user,
                               List<String> fieldList,
                               List<String> sortFields,
                               int exportFormat,
                               String searchType,
                               int resolutionSize,
                               int batchSize,
                               int pageSize,
                               int offset) throws Exception {

         // The user's super-admin entry is set from the current subject before the export is
         // queued.
         Subject subject = SecurityUtils.getSubject();
         boolean isSuperAdmin = subject.hasRole(PermissionManager.getRoleSuperAdmin());
         if (isSuperAdmin) {
             addSuperAdmin(user);
         }
         else {
             removeSuperAdmin(user);
         }

         Export exp = new Export(query, collection.getCollectionIdString(), user.getId());
         exp.setSearchType(searchType);

         exp.setUserId(user.getId());
         exp.setPageSize(pageSize);
         exp.setOffset(offset);


         // Format 1 is CSV, 2 an XML zip with batchSize, 3 an image zip with resolutionSize; other
         // values store and queue nothing.
         if (exportFormat == 1) {
             String filename = ExportProcessor.generateFilename(collection, ".csv");
             exp.setFilename(filename);
             long exportId = ExportService.createExport(exp);

             exp.setId(exportId);

             recordDataExportManager.add(new CsvExportProcessor(exp, collection, user, this, fieldList, sortFields));

         }
         else if (exportFormat == 2) {
             String filename = ExportProcessor.generateFilename(collection, ".zip");
             exp.setFilename(filename);
             long exportId = ExportService.createExport(exp);

             exp.setId(exportId);

             XmlExportProcessor proc = new XmlExportProcessor(exp, collection, user, this, fieldList, sortFields);
             proc.setBatchSize(batchSize);

             recordDataExportManager.add(proc);
         }
         else if (exportFormat == 3) {
             String filename = ExportProcessor.generateFilename(collection, ".zip");
             exp.setFilename(filename);
             long exportId = ExportService.createExport(exp);

             exp.setId(exportId);

             ImageExportProcessor proc = new ImageExportProcessor(exp, collection, user, this, fieldList, sortFields);
             proc.setImageSize(resolutionSize);

             recordDataExportManager.add(proc);
         }

    }

     public void findReplaceRecords(String query,
                                    String findField,
                                    String findValue,
                                    String replaceValue,
                                    Collection collection,
                                    User user,
                                    List<String> sortFields,
                                    String searchType,
                                    int resolutionSize,
                                    int batchSize,
                                    int pageSize,
                                    int offset) throws Exception {
         // Valid collections get their schema; others are searched as media.
         FindAndReplaceTask task = new FindAndReplaceTask();
         task.setLunaCollectionId(collection.getId());

         task.setUser(user);

         if (collection.getId().isValidCollection()){
            Schema schema = getSchema(collection.getId());
            task.setSchema(schema);
         }
         else{
            task.setType(Template.entityType.Media);
         }

         task.setInscribe(this);

         // The entry is stored first so that its generated id is set before the task is queued;
         // its status changes (and the query that then selects the changed items) are stored too.
         FindReplace findReplace = new FindReplace(-1, query, findField, findValue, replaceValue,
                 (collection.getId().isValidCollection() ? Template.entityType.Record : Template.entityType.Media).toString(),
                 collection.getCollectionIdString(), user.getId(), System.currentTimeMillis(), 0, 0, pageSize, offset);
         findReplace.setId(FindReplaceLogService.createFindReplaceLog(findReplace));
         findReplace.addObserver(new Observer() {
             public void update(Observable o, Object arg) {
                 try {
                     FindReplaceLogService.updateFindReplaceStatus((FindReplace) o);
                 } catch (Exception e) {
                     logger.error("Could not store the status of find/replace " + ((FindReplace) o).getId(), e);
                 }
             }
         });
         task.setFindReplace(findReplace);
         // The task runs through AsyncJob five seconds after registration.
         registerEvent("findreplace-" + collection.getCollectionIdString(), task);
     }

     public void deleteExport(LunaCollectionId lunaCollectionId, long exportId) throws Exception {
         getRepository().deleteExportDir(lunaCollectionId, exportId);
     }

    public void addReferenceImage(String filename, int linkOption, LunaCollectionId lunaCollectionId, String batchId, User user) throws Exception {
        //Try to find the reference image
        String refId = null;
        // Finds the reference image by exact file name in the batch, limited to mediaType 1, then
        // attaches it to up to 50 media with the same base name. The file name is not escaped.
        StringBuilder refQuery = new StringBuilder();
        refQuery.append(MediaVo.INDEX_FIELD.FILENAME.toString()).append(":").append("\"").append(filename).append("\"");
        refQuery.append(" AND ");
        refQuery.append(SearchDAO.INTERNAL._MEDIA_BATCHID.toString() + ":" + batchId);

        List<String> fieldList = new ArrayList();
        fieldList.add(SearchDAO.INTERNAL._MEDIAID.toString());
        fieldList.add(MediaVo.INDEX_FIELD.FILENAME.toString());
        fieldList.add(MediaVo.INDEX_FIELD.URLSIZE0.toString());
        fieldList.add(MediaVo.INDEX_FIELD.URLSIZE1.toString());
        fieldList.add(MediaVo.INDEX_FIELD.URLSIZE2.toString());
        fieldList.add(MediaVo.INDEX_FIELD.MEDIA_TYPE.toString());
        fieldList.add(SearchDAO.INTERNAL._MEDIA_STATUS.toString());
        fieldList.add(MediaVo.INDEX_FIELD.IS_REFERENCED.toString());
        fieldList.add(SearchDAO.INTERNAL._REFERENCE_MEDIAID.toString());

        StringBuilder filterQuery = new StringBuilder();
        filterQuery.append("mediaType:1");

        InscribeMediaSearchResult refMediaSearchResult = findMedia(lunaCollectionId, ((refQuery != null) ? refQuery.toString() : null), filterQuery.toString(), fieldList, null, null, 0, 50, user);

        if (refMediaSearchResult.getTotalResults() == 0) {
            return;
        }
        List<InscribeMedia> medias = refMediaSearchResult.getMediaList();
        Media refMedia = medias.get(0);
        refId = String.valueOf(refMedia.getMediaId());

        StringBuilder mediaQuery = new StringBuilder();
        filterQuery = new StringBuilder();
        filterQuery.append(SearchDAO.INTERNAL._COLLECTION.toString() + ":(" + SolrRepositorySearcher.cleanCollectionId(lunaCollectionId.toString()) + ") ");
        // Example: "Scan 01.jpg" becomes "Scan\ 01.*", matching any extension.
        String nameSearchTerm = FilenameUtils.getBaseName(filename) + ".*";
        nameSearchTerm = nameSearchTerm.replace(" ", "\\ ");
        mediaQuery.append(MediaVo.INDEX_FIELD.FILENAME.toString() + ":" + nameSearchTerm);

        // Option 1 searches the batch, 2 the whole collection, any other value returns.
        if (linkOption == 1) {
            filterQuery.append(" AND ");
            filterQuery.append(SearchDAO.INTERNAL._MEDIA_BATCHID.toString() + ":" + batchId);
        } else if (linkOption == 2) {

        } else {
            return;
        }

        InscribeMediaSearchResult mediaSearchResult = findMedia(lunaCollectionId, ((mediaQuery != null) ? mediaQuery.toString() : null), filterQuery.toString(), fieldList, null, null, 0, 50, user);
        List<InscribeMedia> ims = mediaSearchResult.getMediaList();
        boolean isReferenced = false;
        for (InscribeMedia im : ims) {
            // Media of type 1, including the reference itself, are skipped.
            if (im.getType() == 1) {
                continue;
            }
            MediaVo mediaXml = getMediaXml(lunaCollectionId, String.valueOf(im.getMediaId()), true);
            updateMediaXmlReferenceImage(lunaCollectionId, mediaXml, refId, user);
            saveMedia(lunaCollectionId, mediaXml, user, "Custom Thumbnail Added", true);
            isReferenced = true;
        }
        try {
            // The reference is marked referenced once, and its cache entry dropped.
            MediaVo refMediaXml = getMediaXml(lunaCollectionId, String.valueOf(refMedia.getMediaId()), true);
            if (!refMediaXml.isReferenced() && isReferenced) {
                refMediaXml.setReferenced(true);
                saveMedia(lunaCollectionId, refMediaXml, user, "Media referenced", true);
                mediaCache.remove(InscribeMedia.constructId(lunaCollectionId.toString(), null, refId)); // invalidate cache, since its refMedia Record
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateMediaXmlReferenceImage(LunaCollectionId lunaCollectionId, MediaVo mediaXml, String referenceId, User user) throws Exception {
        // A null reference removes the reference image; otherwise the old one is replaced with the
        // reference's files and LPS value.
        if (mediaXml == null) {
            return;
        }
        if (referenceId == null) {
            mediaXml.removeReferenceImage();
            return;
        }
        //remove previous reference image if any
        if (mediaXml.getReferenceMediaId() != null) {
            mediaXml.removeReferenceImage();
        }
        List<String> idList = new ArrayList();
        idList.add(InscribeMedia.constructId(lunaCollectionId, null, referenceId));
        List<InscribeMedia> ims = getMediaList(lunaCollectionId, idList, user);
        if (ims != null) {
            Media refMedia = ims.get(0);
            MediaVo refMediaXml = getMediaXml(lunaCollectionId, String.valueOf(refMedia.getMediaId()), true);
            refMedia.setImageFiles(getMediaInfoList(lunaCollectionId, refMediaXml));
            refMedia.setLps(new Lps(refMediaXml.getLpsValue()));
            mediaXml.addReferenceImage(refMedia);
        }
    }

    public void deleteSupplMedia(LunaCollectionId lcId, String mediaIdStr, String supplElementId, User user) throws Exception {
        // Reads the media with showCommitted false first and falls back to true.
        MediaVo srcMedia = getMediaXml(lcId, mediaIdStr, false);

        if (srcMedia == null) {
            srcMedia = getMediaXml(lcId, mediaIdStr, true);
        }

        long batchId = Long.parseLong(srcMedia.getBatchId());
        long mediaId = Long.parseLong(mediaIdStr);

        MediaBatchElement supplElement = mediaManager.getSupplBatchElementById(batchId, Long.parseLong(supplElementId), mediaId, lcId);
        mediaManager.deleteSupplFile(batchId, srcMedia, supplElement, lcId);


        try {
            // A failed save is logged and rethrown.
            srcMedia.removeSupplMedia(supplElement.getSrcFileName(), supplElement.getElementType(), user);
            saveMedia(lcId, srcMedia, user,  "Removed the suppl file " + supplElement.getSrcFileName(),true);
        } catch (Exception e) {
            logger.error("Deleting the suppl file " + supplElement.getSrcFileName() + " failed", e);
            throw e;

        }

    }

    public void deleteSourceFile(LunaCollectionId lcId, String mediaIdStr, User user, boolean isDeleteFromCloud) throws Exception {
        // Only the first SOURCE element is deleted; a failed save is logged and not rethrown.
        MediaVo srcMedia = getMediaXml(lcId, mediaIdStr, false);

        if (srcMedia == null) {
            srcMedia = getMediaXml(lcId, mediaIdStr, true);
        }

        long batchId = Long.parseLong(srcMedia.getBatchId());
        long mediaId = Long.parseLong(mediaIdStr);

        List<MediaBatchElement> supplElements = mediaManager.getSupplBatchElements(batchId, mediaId, lcId);
        for (MediaBatchElement supplElement : supplElements) {
            if (supplElement.getElementType().equals(MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString())) {

                mediaManager.deleteSourceFile(batchId, srcMedia, supplElement,  lcId, isDeleteFromCloud);

                try {
                    srcMedia.removeSourceMedia();
                    saveMedia(lcId, srcMedia, user,  "Removed the source file",true);
                } catch (Exception e) {
                    logger.error("Deleting the source file " + supplElement.getSrcFileName() + " failed", e);
                }
                break;
            }
        }
    }

    public void deleteSupplFiles(LunaCollectionId lcId, String mediaIdStr, User user, boolean isDeleteFromCloud) throws Exception {
        MediaVo srcMedia = getMediaXml(lcId, mediaIdStr, false);

        if (srcMedia == null) {
            srcMedia = getMediaXml(lcId, mediaIdStr, true);
        }

        long batchId = Long.parseLong(srcMedia.getBatchId());
        long mediaId = Long.parseLong(mediaIdStr);

        List<MediaBatchElement> supplElements = mediaManager.getSupplBatchElements(batchId, mediaId, lcId);
        // Every SUPPL element is deleted and the media saved after each one.
        for (MediaBatchElement supplElement : supplElements) {
            if (supplElement.getElementType().equals(MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SUPPL.toString())) {

                mediaManager.deleteSupplFile(batchId, srcMedia, supplElement,  lcId, isDeleteFromCloud);

                try {
                    srcMedia.removeSupplMedia(supplElement.getSrcFileName(), supplElement.getElementType(), user);
                    saveMedia(lcId, srcMedia, user,  "Removed the suppl file " + supplElement.getSrcFileName(),true);
                } catch (Exception e) {
                    logger.error("Deleting the suppl file " + supplElement.getSrcFileName() + " failed", e);
                }
            }
        }
    }

    public String getSupplDownloadLink(LunaCollectionId lcId, String mediaIdStr, String supplElementId, User user) throws Exception {
        MediaVo srcMedia = getMediaXml(lcId, mediaIdStr, false);

        if (srcMedia == null) {
            srcMedia = getMediaXml(lcId, mediaIdStr, true);
        }

        long batchId = Long.parseLong(srcMedia.getBatchId());
        long mediaId = Long.parseLong(mediaIdStr);

        // Returns the download URL of the element.
        MediaBatchElement supplElement = mediaManager.getSupplBatchElementById(batchId, Long.parseLong(supplElementId), mediaId, lcId);

        return mediaManager.getSupplDownloadUrl(batchId, srcMedia, supplElement, lcId);
    }

    public MediaBatchElement getSupplElement(LunaCollectionId lcId, String mediaIdStr, String supplElementId, User user) throws Exception {
        MediaVo srcMedia = getMediaXml(lcId, mediaIdStr, false);

        if (srcMedia == null) {
            srcMedia = getMediaXml(lcId, mediaIdStr, true);
        }

        long batchId = Long.parseLong(srcMedia.getBatchId());
        long mediaId = Long.parseLong(mediaIdStr);

        return mediaManager.getSupplBatchElementById(batchId, Long.parseLong(supplElementId), mediaId, lcId);
    }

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
    // Example: a SUPPL element of batch 12 for media "img.tif" goes under [SUPPL, 12, img]; other
    // types drop the base-name part.
    String[] destParentDirs =
      new String[] {destSupplEl.getElementType(), String.valueOf(destBatchId)};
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
    if (srcSupplEl.getElementType()
      .equals("SUPPL")) {
      srcParentDirs = new String[] {srcSupplEl.getElementType(), String.valueOf(srcBatchId),
                                    FilenameUtils.getBaseName(srvMediaVo.getFileName())};
    }
    String srcFilePath = ExternalStorageUtil.getStoragePath(srcLcId, srcParentDirs,
                                                            srcSupplEl.getSrcFileName(), gss);
    cloudResponse = gss
      .copyFile(srcLcId, srcFilePath, destLcId, destFilePath, metadata,
                srcSupplEl.getCrc32c());

    // Status is 1 before the copy, 2 with times and CRC on a response, 4 without.
    if (cloudResponse != null) {
      destSupplEl
        .setGoogleCloudStatus(2);
      destSupplEl.setGoogleCloudLastCheckTime(
        String.valueOf(cloudResponse.get(ExternalStorageDAO.CLOUD_FILE_CREATION_TIME)));
      destSupplEl.setGoogleCloudUploadTime(
        String.valueOf(cloudResponse.get(ExternalStorageDAO.CLOUD_FILE_CREATION_TIME)));
      destSupplEl
        .setCrc32c(String.valueOf(cloudResponse.get(ExternalStorageDAO.CLOUD_FILE_CRC32C)));
    } else {
      destSupplEl.setGoogleCloudStatus(4);
    }


    MediaBatchService batchService = new MediaBatchService();
    MediaBatch destBatch = batchService
      .getMediaBatchById(destBatchId, CollectionService.getCollectionById(destLcId));

    // A SOURCE element is updated in the database by file name; others are added to the
    // destination batch.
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

    long fileSize = -1;
    // The size comes from the cloud response, else -1.
    if (cloudResponse != null && cloudResponse.containsKey(ExternalStorageDAO.CLOUD_FILE_SIZE)) {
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

    // Uploads the media's SOURCE file with its checksum, records the cloud status, removes the
    // local copy when local SOURCE storage is off, saves the media and re-indexes its record rows.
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
    for (ImageResFile imageResFile : media.getImageFiles()) {
      if (imageResFile.getFormat().equals("SOURCE")) {
        sourceResFile = imageResFile;
        String filePath = getMediaManager().generateLocalFilePath(media, imageResFile);
        srcMediaFile = new File(filePath);
        break;
      }
    }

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

      // The batch element is looked up again with the URL-decoded file name.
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
      String destinationPath = ExternalStorageUtil.getStoragePath(collection.getId(),
                                                                  new String[] {mbe.getElementType(),
                                                                                String.valueOf(
                                                                                  batchId)},
                                                                  mbe.getSrcFileName(), gss);

      cloudResponse =
        gss.insertIntoBucket(collection.getId(), fileChecksum.getKey(), destinationPath,
                             metadata, fileChecksum.getValue());

      // Status is 1 before upload, 2 on a response, 4 without.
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
      MediaBatchService.updateBatchElement(batchId, mbe);

      // Master XML should add cloud info for the source media file
      srcMedia.addSupplMedia(fileChecksum.getKey(), mbe, ExternalStorageDAO.CLOUD_SOURCE.GOOGLE,
                             user, cloudResponse, metadata);

      // remove the local copy when local storage of source files is not enabled
      if (cloudResponse != null && !collection.getCloudStorageProperty()
        .isLocalEnabled(MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString())) {
        // just delete the source file from local mode
        srcMediaFile.delete();

        MediaServiceFacade.getInstance()
          .deleteMediaResolution(media.getMediaId(), sourceResFile, collection.getId());

        // delete the file path from master XML
        srcMedia.removeSourceMedia();
      }

      getRepository().saveStatus(collection.getId(), Template.entityType.Media, mediaIdStr,
                                 srcMedia.getDocument());
      getRepository().logEvent(collection.getId(), Template.entityType.Media, mediaIdStr,
                               "Google cloud info for source added", user);
      saveMedia(collection.getId(), srcMedia, user, "Google cloud info for source added", true);

      try {
        SearchResponseDAO sr = null;
        if (collection.getId().isValidCollection()) {
          List<String> fields = new ArrayList<String>();
          fields.add(SearchDAO.INTERNAL._RECORDID.toString());
          fields.add(SearchDAO.INTERNAL._STATUS.toString());
          fields.add(SearchDAO.INTERNAL._COMMIT.toString());
          sr = findRecords(collection.getId(), Template.entityType.InscribeMedia, null,
                           SearchDAO.INTERNAL._MEDIAID.toString() + ":" + mediaIdStr, null, fields,
                           null, null, 0, -1, user);
        }

        // Each linked record is re-indexed with the media; without records the media is indexed
        // alone.
        if (sr != null && sr.size() > 0) {
          int n = sr.size();
          for (int i = 0; i < n; i++) {
            Map<String, java.util.Collection<Object>> eachResult = sr.getResults(i);
            String recordId = (String) ((List) eachResult.get(SearchDAO.INTERNAL._RECORDID.toString())).get(0);
            String recordCommit = (String) ((List) eachResult.get(SearchDAO.INTERNAL._COMMIT.toString())).get(0);
            String recordStatus = (String) ((List) eachResult.get(SearchDAO.INTERNAL._STATUS.toString())).get(0);

            Record record = getRecord(collection.getId(), recordId, user);
            if (record != null) {
              record.setCommit(Boolean.parseBoolean(recordCommit));
              record.setStatus(recordStatus);
              searcher
                .updateInscribeMedia(collection.getId(),
                                     getSchema(collection.getId()).getTemplate(), record,
                                     srcMedia, user, false);
            }
          }
        } else {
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

  public boolean createCloudCollectionBucket(LunaCollectionId lcId) {

    try {
      //get collection object
      Collection collection = getCollectionById(lcId);
      //build bucket labels
      Map<String, String> bucketLabels = new HashMap<String, String>();
      // Example: "My Photos 2020!" becomes "my_photos_2020_", cut to 63 characters.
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
      // Returns false on a null bucket name or any exception.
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

  public void applyRestriction(User user, LunaCollectionId lunaCollectionId, Schema schema,
                               String[] mediaIdList, String recordId,
                               List<String> permittedUserList, int restrictionOption,
                               boolean isSuperAdmin) {
    // The user's super-admin entry is set for the call and removed at the end.
    if (isSuperAdmin) {
      addSuperAdmin(user);
    } else {
      removeSuperAdmin(user);
    }

    String owner = getCollectionOwner(lunaCollectionId.toString());

    // Options 1 and 2 restrict media to the given users; 2 also restricts the record.
    if ((restrictionOption == 2 || restrictionOption == 1) && mediaIdList != null) {
      for (int i = 0; i < mediaIdList.length; i++) {
        try {
          MediaVo mediaXml =
            getMediaXml(lunaCollectionId, mediaIdList[i], true, user, isSuperAdmin ||
                                                                      isInSuperAdminList(user));

          List<String> permittedUsers = mediaXml.getRestrictedTo();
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

    // Option 0 clears media and record restrictions.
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

    // Option 1 clears the record's restriction.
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

    // The index is committed once for all changes.
    commitIndex();

    removeSuperAdmin(user);
  }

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

    // Quick search when searchType is "qs"; a negative offset becomes 0.
    boolean isQuickSearch = searchType.equals("qs");

    int start = offset > 0 ? offset : 0;
    InscribeMediaSearchResult imsr =
      findRecordMedia(collectionIds, user, query, null, "", isQuickSearch, recordFields, null,
                      sortFields, mediaFaucets, start, pageSize);

    List<InscribeMedia> ims = imsr.getMediaList();
    if (ims != null) {
      for (InscribeMedia im : ims) {
        String rId = im.getRecordId();

        Object toAdd = im;
        // A record with one media maps to that media, with several to a list. Example: R with
        // media 5 and 6 maps to [5, 6].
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

  public boolean isInSuperAdminList(User user) {
    // Null users are never super admins.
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
