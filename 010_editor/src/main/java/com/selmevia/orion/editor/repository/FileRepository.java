/*
 * Stores each collection's schema, records, media, categories, templates and exported files as XML
 * and plain files under a root directory registered per collection id, and keeps schemas,
 * templates, collection names and media field lists cached in memory. Most entity paths come from
 * mapIdToDir, which turns an entity type and identifier into a directory, using a pair-tree layout
 * for most types, while resolveInside keeps caller-supplied names inside their base directory. On
 * save a record is split into record.xml, meta.xml, fields.xml or fields_draft.xml and
 * mediaMapping.xml, and getRecord joins them back together; committed saves can rotate older
 * copies into numbered files. A collection's root path must be registered and initialize run
 * before its other calls, because that step creates the root, loads the schema, recovers id
 * counters and loads media settings. loadTemplate, writeTemplate and deleteTemplate find their
 * directory from the path registered for the "DEFAULT~0~0" collection id.
 */
package com.selmevia.orion.editor.repository;

import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.Sps;
import com.selmevia.inscribe.service.CollectionService;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.Category;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.SpsVo;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.importer.JDBCReader;
import com.selmevia.orion.editor.media.MediaServiceFacade;
import com.selmevia.orion.editor.repository.paths.PairTreePathAlgorithm;
import com.selmevia.orion.editor.support.BaseXMLDoc;
import com.selmevia.orion.editor.support.CollectionTools;
import com.selmevia.orion.editor.support.FileManagerDAO;
import com.selmevia.orion.editor.support.RepositoryDAO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Serves as both the entity store and the file manager, so both groups of methods share the same
 * path map and caches.
 */
public class FileRepository implements RepositoryDAO, FileManagerDAO {

    private final static Logger logger = Logger.getLogger(FileRepository.class);

    /**
     * Highest numbered backup rotateFile keeps; with 5, a file keeps copies .1 to .5 and the .5
     * copy is deleted on the next rotation.
     */
    private static int ROTATE_MAX = 5;
    /**
     * Segment length passed to PairTreePathAlgorithm; getLastId also uses it to treat a directory
     * name shorter than this as the last segment of an id.
     */
    public int pairLength = 3;

    public static final String RECORD_FILE = "record";
    public static final String META_FILE = "meta";
    public static final String RECORD_FIELDS_DRAFT = "fields_draft";
    public static final String RECORD_FIELDS = "fields";
    public static final String RECORD_MEDIA_MAPPING_FILE = "mediaMapping";
    public static final String RELATIONS_FILE = "relations";
    public static final String DOTXML = ".xml";
    public static final String SCHEMA_SUFFIX = "-collection-template";
    public static final String TEMPLATE_SUFFIX = "-template";
    public static final String DELETED_SUFFIX = ".deleted";
    public static final String EXPORT_DIR = "Exports";


    /**
     * Filled by loadSchema, initialize, getSchema and writeCollectionSchema; its key set is what
     * listCollections returns.
     */
    protected HashMap<LunaCollectionId, Schema> schema = new HashMap<LunaCollectionId, Schema>();
    /**
     * Keyed by template name; loadTemplate and writeTemplate fill it and deleteTemplate removes
     * entries.
     */
    protected HashMap<String, Template> templates = new HashMap<String, Template>();
    /**
     * Holds the text of the schema root's name element, refreshed each time loadSchema or
     * writeCollectionSchema runs.
     */
    protected HashMap<LunaCollectionId, String> collectionName = new HashMap<LunaCollectionId, String>();
    /**
     * An entry is set only when MediaFields.csv gives at least one non-blank first-column value,
     * so getMediaFields returns null for collections without one.
     */
    protected Map<LunaCollectionId, List<String>> mediaFieldList = new HashMap<LunaCollectionId, List<String>>();

    // Repository root path per collection, filled in when a collection is initialized.
    public Map<LunaCollectionId, String> collectionRepositoryPath = new HashMap<LunaCollectionId, String>();

    /**
     * Version -1 with showCommited true reads the current committed fields.xml rather than a
     * numbered backup or the draft.
     */
    @Override
    public Document getRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String entityName,
            String identifier, User user) throws Exception {
        return getRecord(lunaCollectionId, type, entityName, identifier, user, -1, true);
    }

    @Override
    public Document getRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String entityName,
            String identifier, User user, boolean showCommited) throws Exception {
        return getRecord(lunaCollectionId, type, entityName, identifier, user, -1, showCommited);
    }

    /**
     * Builds the tail of a versioned file name, matching the names rotateFile creates: version 3
     * with ".xml" gives ".3.xml", while 0 or -1 gives just ".xml", the current file.
     */
    public String addVersion(int version, String suffix) {
        String ret = "";
        if (version > 0) {
            ret += "." + version;
        }
        return ret + suffix;
    }

    /**
     * Returns one meta element per fields file in the record's directory, each tagged with the
     * file name and the version it came from; the meta content itself comes from the unversioned
     * meta.xml, so only the added children differ between entries.
     */
    @Override
    public Collection<Element> listVersions(Template.entityType type, LunaCollectionId lunaCollectionId, String id,
            User user) throws FileNotFoundException {
        Collection<Element> ret = new ArrayList();
        // Passes mkDirs false so listing never creates directories; a missing record directory
        // becomes a FileNotFoundException.
        File dFile = mapIdToDir(lunaCollectionId, type, id, false);
        if (!dFile.exists()) {
            throw new FileNotFoundException("file " + dFile.getAbsolutePath() + " does not exist");
        }

        for (File f : dFile.listFiles()) {
            /*
             * if this is not a fields_draft file - read the file, get an
             * element, add the file name to this element, push the this
             * element to the ret list
             */
            if (f.getName().startsWith(this.RECORD_FIELDS) && f.getName().endsWith(this.DOTXML)) {
                // Trace: "fields.2.xml" leaves ".2.xml" here, ".2" after the cut at the last dot,
                // then "2"; "fields.xml" leaves ".xml", then "", which becomes "-1". For
                // "fields_draft.xml" the text ends as "_draft", which Integer.parseInt rejects, so
                // the catch leaves that file out.
                String vers = f.getName().substring(this.RECORD_FIELDS.length());
                vers = vers.substring(0, vers.lastIndexOf("."));
                if (vers.length() > 0 && vers.startsWith(".")) {
                    vers = vers.substring(1);
                }
                if (vers.equals("")) {
                    vers = "-1";
                }
                try {
                    // Uses the committed fields file for the parsed version; an empty record
                    // directory or missing record.xml makes getRecord return null and the
                    // following dereference throws into the catch.
                    Document d = getRecord(lunaCollectionId, type, null, id, user, Integer.parseInt(vers));
                    // The clone has no parent, so it can be extended and returned on its own
                    // without keeping the parsed document.
                    Element r = (Element) d.getRootElement().element(META_FILE).clone();
                    // Version "-1" means the unnumbered fields.xml, which is reported to callers
                    // as "current".
                    if (vers.trim().length() == 0 || vers.equals("-1")) {
                        vers = "current";
                    }
                    r.addElement("file").setText(f.getName());
                    r.addElement("version").setText(vers);
                    ret.add(r);
                } catch (Exception e) {

                }
            }
        }

        return ret;
    }

    @Override
    public Document getRelationships(LunaCollectionId lunaCollectionId, Template.entityType type, String entity,
            String identifier, User user) throws Exception {
        // Reads relations.xml from the entity directory without creating it; returns null when
        // there is no relations file yet.
        File dFile = new File(mapIdToDir(lunaCollectionId, type, identifier, false), RELATIONS_FILE + DOTXML);
        if (dFile.exists()) {
            return DocumentHelper.parseText(FileUtils.readFileToString(dFile));
        } else {
            return null;
        }
    }

    @Override
    public void saveRelationships(LunaCollectionId lunaCollectionId, Template.entityType type, String entity,
            String identifier, Document d, User user) throws Exception {
        // Creates the directory if needed and rotates, so earlier relation sets stay as
        // relations.1.xml up to relations.5.xml.
        writeFile(new File(mapIdToDir(lunaCollectionId, type, identifier), RELATIONS_FILE + DOTXML), d, true);
    }

    @Override
    public String getPart(LunaCollectionId lunaCollectionId, Template.entityType type, String entityName,
            String identifier, User user, String partName) throws Exception {
        // The part name is resolved inside the entity directory, so a name such as "../other" that
        // leaves it throws IllegalArgumentException.
        File dFile = resolveInside(mapIdToDir(lunaCollectionId, type, identifier, false), partName);
        // readFile logs read errors instead of throwing, so a missing part comes back as an empty
        // string.
        return readFile(dFile);
    }

    @Override
    public Document getRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String entityName,
            String identifier, User user, int version) throws Exception {
        return getRecord(lunaCollectionId, type, entityName, identifier, user, version, true);
    }

    /**
     * For a Record, Media or Independent entity, record.xml is the base document and the roots of
     * the fields, meta and, for Records, media mapping files are appended under its root in that
     * order.
     */
    public Document getRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String entityName,
            String identifier, User user, int version, boolean showCommited) throws Exception {

        logger.debug("FR: getting file:" + lunaCollectionId + " > " + type.toString() + "[" + entityName + "] > "
                + identifier + " (" + version + ")");

        Document doc = null;

        /**
         * If create new is request, generate a new record based in the schema.
         */
        if ("new".equals(identifier)) {
            // The identifier "new" builds a fresh document without touching the disk; a
            // Record-style document takes its structure from the cached schema.
            switch (type) {
                case Schema:
                    doc = CollectionTools.createNewSchema(lunaCollectionId);
                    break;
                case Category:
                    doc = new Category(Category.type.LIST, lunaCollectionId, identifier, user).getDocument();
                    break;
                default:
                    doc = new Record(getSchema(lunaCollectionId), type, entityName, identifier, user).getDocument();
                    break;
            }
            return doc;
        }

        /**
         * Get the record.xml and the fields.xml and then combine the objects.
         */

        switch (type) {
            case Schema:

                // mapIdToDir returns the Schema directory itself for this type, so the identifier
                // plays no part in the path; a missing file reads as an empty string, which
                // parseText rejects with an exception.
                doc = DocumentHelper.parseText(readFile(new File(mapIdToDir(lunaCollectionId, type, identifier, false),
                        (lunaCollectionId + SCHEMA_SUFFIX) + addVersion(version, DOTXML))));

                break;
            case Category:

                // Categories live at Category/<identifier>/<identifier>.xml, with the version
                // inserted before the extension.
                doc = DocumentHelper.parseText(readFile(new File(mapIdToDir(lunaCollectionId, type, identifier, false),
                        identifier + addVersion(version, DOTXML))));
                break;

            case Record:
            case Media:
            case Independent:
                // showCommited chooses between fields and fields_draft, and the version applies to
                // whichever is chosen, e.g. version 2 draft reads fields_draft.2.xml.
                File fieldsFile = new File(mapIdToDir(lunaCollectionId, type, identifier, false), (showCommited ? RECORD_FIELDS
                        : RECORD_FIELDS_DRAFT) + addVersion(version, DOTXML));
                // Without the chosen fields file the result is null even when record.xml exists,
                // so a record saved only as a draft reads as null with showCommited true.
                if (fieldsFile != null && !fieldsFile.exists()) {
                    return null;
                }

                File dFile = new File(mapIdToDir(lunaCollectionId, type, identifier, false), RECORD_FILE + DOTXML);
                // When record.xml is absent the method returns null even if fields or meta files
                // remain, which is how a soft-deleted record reads.
                if (dFile != null && dFile.exists()) {

                    doc = DocumentHelper.parseText(readFile(dFile));

                    if (fieldsFile != null && fieldsFile.exists()) {
                        Document fieldDoc = DocumentHelper.parseText(readFile(fieldsFile));
                        doc.getRootElement().add(fieldDoc.getRootElement());
                    }

                    File metaFile = new File(mapIdToDir(lunaCollectionId, type, identifier, false), META_FILE + DOTXML);
                    if (metaFile != null && metaFile.exists()) {
                        Document fieldDoc = DocumentHelper.parseText(readFile(metaFile));
                        doc.getRootElement().add(fieldDoc.getRootElement());
                    }
                    // Only Records carry a media mapping, matching saveRecord, which extracts
                    // mediaList only for the Record type.
                    if (type == Template.entityType.Record) {
                        File mediaMappingFile = new File(mapIdToDir(lunaCollectionId, type, identifier, false),
                                RECORD_MEDIA_MAPPING_FILE + DOTXML);
                        if (mediaMappingFile != null && mediaMappingFile.exists()) {
                            Document fieldDoc = DocumentHelper.parseText(readFile(mediaMappingFile));
                            doc.getRootElement().add(fieldDoc.getRootElement());
                        }
                    }
                }

                break;
            // Other types, such as Project, are kept whole in record.xml and read back as stored,
            // or null when it is missing.
            default:
                dFile = new File(mapIdToDir(lunaCollectionId, type, identifier, false), RECORD_FILE + DOTXML);
                if (dFile.exists()) {

                    doc = DocumentHelper.parseText(readFile(dFile));
                }
                break;
        }

        return doc;
    }

    /**
     * Defaults to a committed save.
     */
    public void saveRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier,
            Document record, User user) throws Exception {
        saveRecord(lunaCollectionId, type, identifier, record, user, true);
    }

    @Override
    public void saveRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier,
            Document record, User user, boolean commit) throws Exception {
        // Chooses rotation for this overload: Project never rotates, Schema always does, and other
        // types rotate only when committing, so a Record saved as a draft overwrites nothing
        // numbered.
        boolean rotate = true;

        if (type == Template.entityType.Project) {
            rotate = false;
        } else if (type == Template.entityType.Schema) {
            rotate = true;
        } else if (!commit) {
            rotate = false;
        }

        saveRecord(lunaCollectionId, type, identifier, record, user, commit, rotate);
    }

    @Override
    public void saveRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier,
            Document record, User user, boolean commit, boolean rotate) throws Exception {

        logger.debug("FR: saving file:" + lunaCollectionId + " > " + type.toString() + " > " + identifier);
        // The parts below are detached from this root, so the caller's document is changed by the
        // save and afterwards holds only what goes into record.xml.
        Element root = record.getRootElement();

        /**
         * If this is a schema, the whole thing is written out.
         */
        if (type == Template.entityType.Schema) {
            // The schema file name ignores the identifier; the whole document goes to
            // <id>-collection-template.xml, rotated when requested.
            writeFile(new File(mapIdToDir(lunaCollectionId, type, identifier), lunaCollectionId + SCHEMA_SUFFIX
                    + DOTXML), record, rotate);

        } else {
            if (Template.entityType.Record == type || Template.entityType.Media == type
                    || Template.entityType.Independent == type) {
                /**
                 * Record Contains 2 parts, and optionally the media mapping
                 * 1) meta
                 * 2) the entryList OR mediaFieldList
                 *
                 * Fields are saved to a separate fields.xml file.
                 */
                Element recordMeta = root.element(META_FILE);
                // Meta is written first and detached, so it ends up only in meta.xml; a document
                // without a meta element leaves any existing meta.xml unchanged.
                saveRecordMeta(lunaCollectionId, type, identifier, recordMeta);

                // Records and Independent entities keep their fields under entityList; Media uses
                // mediaFieldList instead.
                String fieldElement = "entityList";
                Element mediaMappingElement = null;
                // Media keeps its fields in mediaFieldList;
                // a Record additionally carries its media mapping in mediaList
                if (Template.entityType.Media == type) {
                    fieldElement = "mediaFieldList";
                } else if (Template.entityType.Record == type) {
                    mediaMappingElement = root.element("mediaList");
                }

                Element recordFields = root.element(fieldElement);

                // With no fields element nothing is written to either fields file and an existing
                // draft is not removed.
                if (recordFields != null) {
                    recordFields.detach();
                    Document fieldsDoc = DocumentHelper.createDocument();
                    fieldsDoc.add(recordFields);

                    // Draft writes never rotate, so each draft save simply replaces
                    // fields_draft.xml.
                    if (!commit) {
                        /*
                         * Save as a draft, without committing.
                         */
                        writeFile(new File(mapIdToDir(lunaCollectionId, type, identifier), RECORD_FIELDS_DRAFT
                                + DOTXML), fieldsDoc, false);

                    } else {
                        /**
                         * If this is committed, remove the fields_draft file.
                         * Save and Rotate the fields.xml file.
                         */
                        deleteDraft(lunaCollectionId, type, identifier);
                        // The draft is deleted before the commit is written, so a later draft read
                        // returns null until a new draft is saved.
                        writeFile(new File(mapIdToDir(lunaCollectionId, type, identifier), RECORD_FIELDS + DOTXML),
                                fieldsDoc, rotate);
                    }
                }

                // The media mapping overwrites mediaMapping.xml without backups.
                if (mediaMappingElement != null) {
                    mediaMappingElement.detach();
                    Document mediaMappingDoc = DocumentHelper.createDocument();
                    mediaMappingDoc.add(mediaMappingElement);
                    writeFile(new File(mapIdToDir(lunaCollectionId, type, identifier), RECORD_MEDIA_MAPPING_FILE
                            + DOTXML), mediaMappingDoc, false);
                }

            }

            // Runs last, after the detaches, so for Record, Media and Independent entities it
            // stores the remaining shell, while for other types it stores the whole document;
            // record.xml is never rotated.
            writeFile(new File(mapIdToDir(lunaCollectionId, type, identifier), RECORD_FILE + DOTXML), record, false);
        }
    }

    @Override
    public void saveRecordMediaMapping(LunaCollectionId lunaCollectionId, String identifier, Document mediaMappingXml)
            throws Exception {
        // Replaces the Record's mediaMapping.xml, creating its directory when needed.
        writeFile(new File(mapIdToDir(lunaCollectionId, Template.entityType.Record, identifier),
                RECORD_MEDIA_MAPPING_FILE + DOTXML), mediaMappingXml, false);

    }

    @Override
    public void saveStatus(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier, Document doc)
            throws Exception {
        // Overwrites record.xml with the given document as it is, without splitting out meta or
        // fields.
        writeFile(new File(mapIdToDir(lunaCollectionId, type, identifier), RECORD_FILE + DOTXML), doc, false);
    }

    @Override
    public void saveRecordMeta(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier,
            Element recordMeta) throws Exception {
        // A null meta element is ignored, leaving the current meta.xml in place.
        if (recordMeta != null) {
            // Detaching changes the caller's document, removing meta from whatever tree it was in.
            recordMeta.detach();
            Document metaDoc = DocumentHelper.createDocument();
            metaDoc.add(recordMeta);
            writeFile(new File(mapIdToDir(lunaCollectionId, type, identifier), META_FILE + DOTXML), metaDoc, false);

        }
    }

    @Override
    public void deleteRecordMediaMapping(LunaCollectionId lunaCollectionId, String identifier) throws Exception {
        // Deleting a missing mapping file has no effect and reports nothing.
        new File(mapIdToDir(lunaCollectionId, Template.entityType.Record, identifier, false),
                RECORD_MEDIA_MAPPING_FILE + DOTXML).delete();
    }

    @Override
    public boolean deleteDraft(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier)
            throws Exception {
        // Returns the File.delete result, so false also covers the case where no draft existed.
        return new File(mapIdToDir(lunaCollectionId, type, identifier, false), RECORD_FIELDS_DRAFT + DOTXML).delete();
    }

    @Override
    public boolean deleteRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier,
            User user) {
        // Soft delete: record.xml is renamed to record.xml.deleted, fields and meta files stay,
        // and the method returns true whatever the rename did.
        File f = null;
        f = new File(mapIdToDir(lunaCollectionId, type, identifier, false), RECORD_FILE + DOTXML);
        File deletedFile = new File(f.getAbsolutePath() + DELETED_SUFFIX);
        // An earlier marker is removed first so the rename can reuse the same name.
        if (deletedFile.exists()) {
            deletedFile.delete();
        }
        f.renameTo(deletedFile);
        return true;
    }

    @Override
    public Document unDeleteRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier,
            User user) throws Exception {
        // Renames the marker back and parses record.xml; with no marker the rename does nothing
        // and the existing record.xml, if any, is returned, and with neither file parsing the
        // empty text throws.
        File f = new File(mapIdToDir(lunaCollectionId, type, identifier, false), RECORD_FILE + DOTXML + DELETED_SUFFIX);
        File restoredFile = new File(mapIdToDir(lunaCollectionId, type, identifier, false), RECORD_FILE + DOTXML);
        f.renameTo(restoredFile);
        return DocumentHelper.parseText(readFile(restoredFile));
    }

    @Override
    public Schema getSchema(LunaCollectionId lunaCollectionId) {
        return getSchema(lunaCollectionId, -1);
    }

    @Override
    public Schema getSchema(LunaCollectionId lunaCollectionId, int version) {
        // Only the current schema is loaded and cached; a request for version 1 or higher on an
        // uncached collection returns null, and cached entries are returned without reloading.
        if (!schema.containsKey(lunaCollectionId) && version < 1) {
            try {
                schema.put(
                        lunaCollectionId,
                        new Schema(lunaCollectionId,
                                getRecord(lunaCollectionId, Template.entityType.Schema, null, null, null, true)));
            } catch (Exception ex) {
                // A failed load is logged and leaves no cache entry, so the method returns null.
                logger.error("getSchema", ex);
            }
        }
        return schema.get(lunaCollectionId);
    }

    @Override
    public Template getTemplate(String templateName) {
        return templates.get(templateName);
    }

    @Override
    public MediaVo getMedia(LunaCollectionId lunaCollectionId, String mediaId, boolean showCommitted) {
        // Returns null when the chosen fields file is missing or when reading fails for any
        // reason.
        MediaVo mediaVo = null;
        try {
            Document mediaXml = getRecord(lunaCollectionId, Template.entityType.Media, null, mediaId, null,
                    showCommitted);
            if (mediaXml != null) {
                mediaVo = new MediaVo(mediaId, mediaXml);
            }
        } catch (Exception e) {
            logger.error("Error while loading media " + mediaId, e);
        }

        return mediaVo;
    }

    @Override
    public String generateId(LunaCollectionId lunaCollectionId, Template.entityType type) throws Exception {
        // The counter lives in CollectionService, keyed by collection and the type's name.
        return String.valueOf(CollectionService.generateNextEntityId(lunaCollectionId, type.toString()));
    }

    @Override
    public boolean clearMaxEntityId(LunaCollectionId lunaCollectionId) {
        // Both counters are reset to -1, but only the Record reset's result is returned;
        // initialize treats a value below 1 as unset and rebuilds it from the directories on disk.
        CollectionService.setMaxEntityId(lunaCollectionId, Template.entityType.Independent.toString(), -1L);
        return CollectionService.setMaxEntityId(lunaCollectionId, Template.entityType.Record.toString(), -1L);
    }

    /*
     * ID & Path Transforms, translates a numeric id into a pairTree path
     * to be used for object and fields construction in the repository
     */
    private File mapIdToDir(LunaCollectionId lunaCollectionId, Template.entityType type, String id) {
        return mapIdToDir(lunaCollectionId, type, id, true);
    }

    /**
     * Schema maps to <root>/Schema, Category and File to <root>/<type>/<id> checked by
     * resolveInside, and other types to a pair-tree path; an unregistered collection gives null,
     * and a pair-tree failure is logged and gives the plain <root>/<type> directory.
     */
    private File mapIdToDir(LunaCollectionId lunaCollectionId, Template.entityType type, String id, boolean mkDirs) {
        File file = null;
        if (collectionRepositoryPath != null) {
            logger.info(lunaCollectionId + " - " + type.toString() + " - " + id);
            if (collectionRepositoryPath.containsKey(lunaCollectionId)) {
                file = new File(new File(collectionRepositoryPath.get(lunaCollectionId)), type.toString());
                switch (type) {
                    case Schema:
                        return file;
                    case Category:
                    case File:
                        // An empty id resolves to the type directory itself, which listCategories
                        // uses to list all categories.
                        return resolveInside(file, id);
                    default:
                        try {
                            file =
                                    PairTreePathAlgorithm.formatToPath(collectionRepositoryPath.get(lunaCollectionId),
                                            pairLength, type.toString(), id, mkDirs);

                            logger.info(file.getAbsolutePath());
                            return file;
                        } catch (Exception ex) {
                            logger.error("mapidToDir", ex);
                        }
                }
            }
        }
        return file;
    }

    @Override
    public File getExportFile(LunaCollectionId lunaCollectionId, long exportId, String filename) {
        String id = String.valueOf(exportId);
        return resolveInside(mapIdToDir(lunaCollectionId, EXPORT_DIR, id, true), filename);
    }

    /*
     * Resolves a name against a directory, making sure the result does not
     * leave that directory.
     */
    private static File resolveInside(File base, String name) {
        File file = new File(base, name);
        // A null base is measured against the working directory, which is what an empty File
        // resolves to.
        String basePath = FilenameUtils.normalizeNoEndSeparator((base != null ? base : new File("")).getAbsolutePath());
        String path = FilenameUtils.normalizeNoEndSeparator(file.getAbsolutePath());
        if (basePath == null || path == null) {
            throw new IllegalArgumentException("Invalid path name: " + name);
        }
        // The trailing separator stops a sibling such as /repo/Categoryx from passing as a child
        // of /repo/Category; a base path ends with a separator only at a filesystem root.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // A name that resolves to the base itself, such as "" or ".", is accepted.
        if (!path.equals(basePath) && !path.startsWith(prefix)) {
            throw new IllegalArgumentException("Invalid path name: " + name);
        }
        return file;
    }

    @Override
    public void deleteExportDir(LunaCollectionId lunaCollectionId, long exportId) {
        // Uses the creating variant, so the directory is created if absent and then removed;
        // deletion errors are printed, not thrown.
        File f = mapIdToDir(lunaCollectionId, EXPORT_DIR, String.valueOf(exportId));
        try {
            FileUtils.deleteDirectory(f);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File mapIdToDir(LunaCollectionId lunaCollectionId, String dir, String ptPath) {
        return mapIdToDir(lunaCollectionId, dir, ptPath, true);
    }

    /**
     * Same resolution for a plain directory name instead of an entity type: always a pair tree,
     * with <root>/<dir> returned after a logged failure.
     */
    private File mapIdToDir(LunaCollectionId lunaCollectionId, String dir, String ptPath, boolean mkDirs) {
        File file = null;
        if (collectionRepositoryPath != null) {
            logger.info(lunaCollectionId + " - " + dir + " - " + ptPath);
            if (collectionRepositoryPath.containsKey(lunaCollectionId)) {
                file = new File(new File(collectionRepositoryPath.get(lunaCollectionId)), dir);
                try {
                    file =
                            PairTreePathAlgorithm.formatToPath(collectionRepositoryPath.get(lunaCollectionId),
                                    pairLength, dir, ptPath, mkDirs);

                    logger.info(file.getAbsolutePath());
                    return file;
                } catch (Exception ex) {
                    logger.error("mapidToDir", ex);
                }
            }
        }
        return file;
    }

    /*
     * File Writing and Reading Methods
     */
    public void writeFile(File file, Document d, boolean rotate) {
        writeFile(file.getAbsolutePath(), BaseXMLDoc.prettyPrintXML(d).toString(), rotate);
    }

    public static void writeFile(String name, StringBuffer pageContent, boolean rotate) {
        writeFile(name, pageContent.toString(), rotate);
    }

    /**
     * Example with ROTATE_MAX 5 and fields.xml plus fields.1.xml to fields.5.xml present: fields.5
     * is deleted, 4 becomes 5, 3 becomes 4, 2 becomes 3, 1 becomes 2, and fields.xml becomes
     * fields.1.xml; counting down frees each target name before it is used.
     */
    static void rotateFile(String name) {
        File file = new File(name);
        // The extension is taken from the last dot in the path, so the name needs a dot for the
        // substring to work.
        String ext = name.substring(name.lastIndexOf("."));
        String base = name.substring(0, name.lastIndexOf("."));
        if (file.exists()) {
            for (int i = ROTATE_MAX; i > 0; i--) {
                File ft = new File(base + "." + i + ext);
                if (ft.exists()) {
                    if (i == ROTATE_MAX) {
                        ft.delete();
                    } else {
                        ft.renameTo(new File(base + "." + (i + 1) + ext));
                    }
                }
            }
            // The current name is left empty until the caller writes, so when that write is
            // skipped for empty data the file is absent under its usual name.
            file.renameTo(new File(base + ".1" + ext));
        }
    }

    /**
     * Moves an existing file into place rather than copying its bytes; rename is tried first and
     * FileUtils.moveFile handles moves that rename cannot do, such as across file systems.
     */
    static void writeFile(String name, File data, boolean rotate) throws IOException {
        if (rotate) {
            rotateFile(name);
        }

        // A zero-length source file is not moved and stays where it was, even after rotation has
        // moved the old target away.
        if (data.length() > 0) {

            File newFile = new File(name);
            newFile.getParentFile().mkdirs();

            if (!data.renameTo(newFile)) {
                FileUtils.moveFile(data, newFile);
            }
        }
    }

    /**
     * Writes UTF-8 text, creating the parent directories taken from the text before the last
     * separator; an empty string writes nothing, and write errors are logged rather than thrown.
     */
    static void writeFile(String name, String data, boolean rotate) {
        if (rotate) {
            rotateFile(name);
        }

        if (data.length() > 0) {
            try {
                // The name must contain File.separator for this substring; callers pass absolute
                // paths.
                File f = new File(name.substring(0, name.lastIndexOf(File.separator)));
                f.mkdirs();
                FileUtils.write(new File(name), data, "UTF-8");
            } catch (IOException ex) {
                logger.error("writeFile", ex);
            }

        }

    }

    public String readFile(File fn) throws IOException {
        return readFile(fn, false);
    }

    /**
     * With escapeInvalidXml set, characters XML cannot hold are escaped by BaseXMLDoc before the
     * text is returned.
     */
    public String readFile(File fn, boolean escapeInvalidXml) throws IOException {
        logger.debug("reading: " + fn.getAbsolutePath());
        String fileContent = readFile(fn.getAbsoluteFile().getAbsolutePath()).toString();
        if (escapeInvalidXml) {
            return BaseXMLDoc.escapeInvalidXMLCharacters(fileContent);
        }
        return fileContent;
    }

    /**
     * Each line is rejoined with "\r\n" whatever the file used, so output gains a trailing line
     * break; read errors, including a missing file, are logged and give whatever was read so far,
     * which is empty for a missing file.
     */
    public StringBuffer readFile(String fn) {
        logger.debug(fn);
        StringBuffer data = new StringBuffer();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(fn), "UTF-8"));
            String s = "";
            while ((s = in.readLine()) != null) {
                data.append(s + "\r\n");
            }
        } catch (IOException e) {
            logger.error("readFile", e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                logger.error("readFile", e);

            }
        }
        return data;
    }

    @Override
    public String getCollectionName(LunaCollectionId lunaCollectionId) {
        return collectionName.get(lunaCollectionId);
    }

    /**
     * Needs the root path already registered for this id; it validates the id, creates the root,
     * loads the schema and id counters for non-default collections, then loads SPS and media field
     * data; errors are logged and rethrown.
     */
    @Override
    public boolean initialize(LunaCollectionId lunaCollectionId, Schema newCollectionSchema) throws Exception {
        logger.info("initializing:" + lunaCollectionId.toString());

        try {
            if (!lunaCollectionId.isValid()) {
                throw new Exception("Could not initialize Collection because collectionId or instiutionId were empty");
            }

            File repo = new File(collectionRepositoryPath.get(lunaCollectionId));

            mkdir(repo);
            String thisCollectionRecordId = null;
            String thisCollectionEntityId = null;

            // The default collection gets a Schema with no document and skips schema loading and
            // counter recovery.
            if (!lunaCollectionId.equals(com.selmevia.inscribe.domain.Collection.DEFAULT_LCID)) {
                this.loadSchema(lunaCollectionId, newCollectionSchema);
                long startTime = System.currentTimeMillis();
                logger.info("Getting the last record id for the collection " + lunaCollectionId
                        + "  ..................");
                long thisCollectionsRecordIdFromDb =
                        CollectionService.getMaxEntityId(lunaCollectionId, Template.entityType.Record.toString());
                // A stored Record counter below 1 counts as unset, so it is rebuilt from the
                // highest id found under the Record directory.
                if (thisCollectionsRecordIdFromDb < 1) {
                    thisCollectionRecordId = getLastId(new File(repo, Template.entityType.Record.toString()));
                    if (StringUtils.isNotEmpty(thisCollectionRecordId)) {
                        // Example with pairLength 3 and directories Record/000/12: getLastId
                        // returns "00012", which parses to 12 and becomes the counter.
                        thisCollectionsRecordIdFromDb = Long.parseLong(thisCollectionRecordId);
                        CollectionService.setMaxEntityId(lunaCollectionId, Template.entityType.Record.toString(),
                                thisCollectionsRecordIdFromDb);
                        logger.info("Time to get the last record id for the collection " + lunaCollectionId + " = "
                                + (System.currentTimeMillis() - startTime));
                    }
                }

                long thisCollectionsEntityIdFromDb =
                        CollectionService.getMaxEntityId(lunaCollectionId, Template.entityType.Independent.toString());
                if (thisCollectionsEntityIdFromDb < 1) {
                    // The Independent counter is recovered the same way, from the Independent
                    // directory.
                    thisCollectionEntityId = getLastId(new File(repo, Template.entityType.Independent.toString()));
                    if (StringUtils.isNotEmpty(thisCollectionEntityId)) {
                        CollectionService.setMaxEntityId(lunaCollectionId, Template.entityType.Independent.toString(),
                                Long.parseLong(thisCollectionEntityId));
                    }
                    logger.info("Time to get the last record id for the collection " + lunaCollectionId + " = "
                            + (System.currentTimeMillis() - startTime));
                }
            } else {
                schema.put(
                        lunaCollectionId,
                        new Schema(lunaCollectionId, null));
            }

            // SPS and media field data are loaded for the default collection too.
            loadSps(lunaCollectionId);

            loadMediaFields(lunaCollectionId);
        } catch (Exception e) {
            logger.error("Error while initializing the collection-" + lunaCollectionId, e);
            throw e;
        }
        return true;
    }

    /**
     * Rebuilds the highest id by walking the pair tree: names shorter than pairLength are final
     * segments, longer ones are prefixes joined with the best id found beneath them; returns ""
     * for a directory with no usable subdirectories.
     */
    private String getLastId(File sub) {
        String thisMaxId = "";
        if (sub != null && sub.isDirectory()) {
            StringComparator comparator = new StringComparator();
            File[] subDirs = sub.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    File thisFile = new File(dir.getPath() + File.separator + name);
                    // Only directories count, and names "obj" and "new" (any case) are skipped.
                    return thisFile.isDirectory() && !name.equals("obj") && !(name.equalsIgnoreCase("new"));
                }
            });
            if (subDirs == null || subDirs.length == 0) {
                return thisMaxId;
            } else {
                // Find the highest id among the subdirectories
                thisMaxId = "-1";
                for (int incr = 0; incr < subDirs.length; incr++) {
                    if (subDirs[incr].getName().length() < pairLength) {
                        if (comparator.compare(subDirs[incr].getName(), thisMaxId) > 0) {
                            thisMaxId = subDirs[incr].getName();
                        }
                    } else {
                        // Example: for directory "000" holding "12", this builds "000" + "12" =
                        // "00012" and compares it numerically with the current best.
                        String nestedMaxId = subDirs[incr].getName() + getLastId(subDirs[incr]);
                        if (comparator.compare(nestedMaxId, thisMaxId) > 0) {
                            thisMaxId = nestedMaxId;
                        }
                    }
                }
            }
        }
        return thisMaxId;
    }

    @Override
    public void shutdown() {
    }

    /*
     * Convenience method for finding the directory of an entity type
     * within a collection's repository
     */
    protected File getFilePath(LunaCollectionId lunaCollectionId, Template.entityType type) {
        return new File(new File(collectionRepositoryPath.get(lunaCollectionId)), type.toString());
    }

    /**
     * Reads the schema file when present; otherwise caches the given schema, or a newly created
     * one when none is given, and writes it out; both paths then validate it and record the
     * collection name.
     */
    protected void loadSchema(LunaCollectionId lunaCollectionId, Schema newCollectionSchema) throws Exception {
        File schemaFile = getFilePath(lunaCollectionId, Template.entityType.Schema);
        mkdir(schemaFile);
        schemaFile =
                new File(schemaFile, (lunaCollectionId + SCHEMA_SUFFIX) + DOTXML);

        if (!schemaFile.exists()) {

            if (newCollectionSchema == null) {
                schema.put(lunaCollectionId, new Schema(lunaCollectionId, CollectionTools.createNewSchema(lunaCollectionId)));
            } else {
                schema.put(lunaCollectionId, newCollectionSchema);
            }
            writeFile(schemaFile, schema.get(lunaCollectionId).getDocument(), true);
        } else {
            schema.put(lunaCollectionId, new Schema(lunaCollectionId, DocumentHelper.parseText(readFile(schemaFile))));
        }
        Document doc = schema.get(lunaCollectionId).getDocument();
        CollectionTools.validateSchema(doc, lunaCollectionId);
        collectionName.put(lunaCollectionId, doc.getRootElement().elementText("name"));
    }

    @Override
    public void loadTemplate(String templateName) throws Exception {
        loadTemplate(templateName, null, null);
    }

    /**
     * The template directory is the DEFAULT~0~0 repository path cut just before that text, plus
     * Templates; an existing template file is loaded, otherwise a new template is built from the
     * name, description and user and written.
     */
    public void loadTemplate(String templateName, String templateDescription, String username) throws Exception {
        String imiRepositoryPath = collectionRepositoryPath.get(new LunaCollectionId("DEFAULT~0~0"));
        File templateFile =
                new File(StringUtils.substring(imiRepositoryPath, 0,
                        StringUtils.indexOf(imiRepositoryPath, "DEFAULT~0~0")), Template.entityType.Templates.toString());
        mkdir(templateFile);
        templateFile =
                resolveInside(templateFile, (templateName + TEMPLATE_SUFFIX) + DOTXML);
        if (!templateFile.exists()) {
            templates.put(templateName, new Template(CollectionTools.createNewTemplate(templateName, templateDescription, username)));
            writeFile(templateFile, templates.get(templateName).getDocument(), true);
        } else {
            templates.put(templateName, new Template(DocumentHelper.parseText(readFile(templateFile))));
        }
        Document doc = templates.get(templateName).getDocument();
        // Validation runs for loaded and newly created templates alike.
        CollectionTools.validateTemplate(doc, templateName);
    }

    @Override
    public boolean deleteTemplate(String templateName) throws Exception {
        // The cache entry is removed only when the file exists, even if the delete then fails;
        // true means the file was deleted.
        String imiRepositoryPath = collectionRepositoryPath.get(new LunaCollectionId("DEFAULT~0~0"));
        File templateFile = new File(StringUtils.substring(imiRepositoryPath, 0, StringUtils.indexOf(imiRepositoryPath, "DEFAULT~0~0")), Template.entityType.Templates.toString());

        templateFile = resolveInside(templateFile, (templateName + TEMPLATE_SUFFIX) + DOTXML);
        if (templateFile.exists()) {
            templates.remove(templateName);
            if (templateFile.delete()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Collection<LunaCollectionId> listCollections() {
        // Returns the cache's live key set, so collections added or loaded later show up in it.
        return schema.keySet();
    }

    @Override
    public Set<String> listTemplateNames() {
        // Sorted case-insensitively; names that differ only in case count as equal to TreeSet and
        // collapse into one entry.
        Set<String> templateNames = templates.keySet();
        TreeSet<String> sortedTemplateNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        for (String tn : templateNames) {
            sortedTemplateNames.add(tn);
        }
        return sortedTemplateNames;
    }

    @Override
    public boolean initialize(com.selmevia.inscribe.domain.Collection collection) throws Exception {
        return initialize(collection, null);
    }

    /**
     * Registers the collection's root path before initializing; a collection without a path
     * returns false and nothing is registered.
     */
    @Override
    public boolean initialize(com.selmevia.inscribe.domain.Collection collection, Schema newCollectionSchema)
            throws Exception {
        String collectionRepositoryPath = collection.getRepositoryPath();

        if (collectionRepositoryPath != null) {
            this.collectionRepositoryPath.put(collection.getId(), collectionRepositoryPath);
            return initialize(collection.getId(), newCollectionSchema);
        }
        return false;
    }

    /**
     * Only names come from this directory: each file name containing "-template.xml" after at
     * least one character gives a template name, and loadTemplate then reads that template from
     * the DEFAULT~0~0 based Templates directory.
     */
    @Override
    public void initializeTemplates(String templateBasePath) throws Exception {
        File dir = new File(templateBasePath);
        String[] children = dir.list();
        // A null listing means the directory could not be read, so it is created and listed again.
        if (children == null) {
            logger.error("Invalid Template Directory.");
            logger.error("Creating template directory: " + templateBasePath);
            mkdir(dir);
        }
        // Get filename of file or directory
        children = dir.list();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                String filename = children[i];
                if (StringUtils.indexOf(filename, TEMPLATE_SUFFIX + DOTXML) > 0) {
                    String templateName = StringUtils.substring(filename, 0,
                            StringUtils.indexOf(filename, TEMPLATE_SUFFIX + DOTXML));
                    if (StringUtils.isNotBlank(templateName)) {
                        loadTemplate(templateName);
                    }
                }
            }
        } else {
            // Thrown when the directory still cannot be listed after the attempt to create it.
            throw new Exception("Invalid Template Directory.");
        }
    }

    /**
     * Creates missing directories and wraps any exception from mkdirs with the directory path.
     */
    protected void mkdir(File dir) throws Exception {
        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (Exception e) {
                throw new Exception("could not create repository directory:" + dir.getAbsolutePath(), e);
            }
        }
    }

    public void saveUser(User user) {
    }

    /**
     * Appends "date, user, event" as one tab-separated line to log.txt in the entity directory,
     * without creating the directory; IO errors are logged.
     */
    @Override
    public void logEvent(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier, String event,
            User user) {
        File f = mapIdToDir(lunaCollectionId, type, identifier, false);

        try {
            // Runs of CR, LF and tab become two spaces, so "a\n\tb" is stored as "a  b" and each
            // event stays on one line with its columns intact.
            event = event.replaceAll("(\r|\n|\t)+", "  ");
            FileWriter fw = new FileWriter(new File(f, "log.txt"), true);
            fw.write(CollectionTools.formatDate() + "\t" + user + "\t" + event + "\n");
            fw.close();
        } catch (IOException ioe) {
            logger.error("IOException: " + ioe.getMessage());
        }
    }

    @Override
    public List<String> getEvents(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier,
            String event, String user) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Lists category directory names, skipping names that start with a dot and categories whose
     * own directory holds <name>.xml.deleted.
     */
    @Override
    public Collection<String> listCategories(LunaCollectionId lunaCollectionId) {
        ArrayList<String> ret = new ArrayList<String>();
        File dir = mapIdToDir(lunaCollectionId, Template.entityType.Category, "", false);
        for (String f : dir.list()) {
            if (f.startsWith(".")) {
                continue;
            }
            // The deleted marker sits inside the category's own directory.
            if (!new File(new File(dir, f), f + DOTXML + DELETED_SUFFIX).exists()) {
                ret.add(f);
            }
        }
        return ret;
    }

    /*
     * File Management Methods @see FileManagerDAO
     */
    @Override
    public String getFile(LunaCollectionId lunaCollectionId, String name, String version) throws IOException {
        // The version argument does not affect the path, which getFullPath resolves to
        // File/<name>/<name>.
        return FileUtils.readFileToString(new File(getFullPath(lunaCollectionId, name, version)));
    }

    @Override
    public void saveFile(LunaCollectionId lunaCollectionId, File f) {
        try {
            writeFile(new File(mapIdToDir(lunaCollectionId, Template.entityType.File, f.getName()), f.getName())
                    .getAbsolutePath(), f, true);
        } catch (IOException ex) {
            logger.error("saveFile", ex);
        }


    }

    /**
     * Moves the file into the pair-tree path for ptPath under dir, keeping its name inside that
     * directory, with rotation.
     */
    public void saveFile(LunaCollectionId lunaCollectionId, String dir, String ptPath, File f) {
        try {
            writeFile(resolveInside(mapIdToDir(lunaCollectionId, dir, ptPath), f.getName()).getAbsolutePath(), f, true);
        } catch (IOException ex) {
            logger.error("saveFile", ex);
        }
    }

    @Override
    public void saveFile(LunaCollectionId lunaCollectionId, Template.entityType entityType, File f) {
        try {
            writeFile(new File(mapIdToDir(lunaCollectionId, entityType, f.getName()), f.getName()).getAbsolutePath(), f,
                    true);
        } catch (IOException ex) {
            logger.error("saveFile", ex);
        }
    }

    /**
     * Writes <docName>.xml into the entity directory for docName, creating it, without rotation.
     */
    @Override
    public void saveDocument(LunaCollectionId lunaCollectionId, Template.entityType entityType, Document document,
            String docName) {
        writeFile(new File(mapIdToDir(lunaCollectionId, entityType, docName), (docName + DOTXML)), document, false);
    }

    @Override
    public void initializeManager(LunaCollectionId lunaCollectionId) {
    }

    @Override
    public void initializeManager() {
    }

    @Override
    public Collection<LunaCollectionId> listFiles(LunaCollectionId lunaCollectionId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getFullPath(LunaCollectionId lunaCollectionId, String name, String version) {
        // Resolves File/<name>/<name> without creating directories; the version is not used.
        return resolveInside(mapIdToDir(lunaCollectionId, Template.entityType.File, name, false), name).getAbsolutePath();
    }

    @Override
    public void writeTemplate(String templateName, Document templateDoc) throws Exception {
        String imiRepositoryPath = collectionRepositoryPath.get(new LunaCollectionId("DEFAULT~0~0"));
        File templateFile =
                new File(StringUtils.substring(imiRepositoryPath, 0,
                        StringUtils.indexOf(imiRepositoryPath, "DEFAULT~0~0")), Template.entityType.Templates.toString());
        mkdir(templateFile);
        templateFile =
                resolveInside(templateFile, (templateName + TEMPLATE_SUFFIX) + DOTXML);
        Template t = new Template(templateDoc, templateName);
        templates.put(templateName, t);
        writeFile(templateFile, templateDoc, true);
    }

    /**
     * Clears the files in Media/Sps, recreates the folder, and writes sps.xml from the media
     * service's entries for the collection when the service returns a map.
     */
    private void loadSps(LunaCollectionId lunaCollectionId) throws Exception {
        Map<String, Sps> collectionsSps = MediaServiceFacade.getInstance().getSpsByCollection(lunaCollectionId);
        File spsFolder = new File(getFilePath(lunaCollectionId, Template.entityType.Media), "Sps");
        if (spsFolder.exists()) {
            File[] filesToBeRemoved = spsFolder.listFiles();
            for (File file : filesToBeRemoved) {
                file.delete();
            }
        }
        mkdir(spsFolder);
        File spsFile = new File(spsFolder, "sps.xml");
        Map<String, String> spsMap = null;
        if (collectionsSps != null) {
            spsMap = new HashMap<String, String>();
            SpsVo spsXml = new SpsVo();
            for (String spsKey : collectionsSps.keySet()) {
                spsXml.addSps(collectionsSps.get(spsKey));
                spsMap.put(spsKey, collectionsSps.get(spsKey).getUrl());
            }
            if (!spsFile.exists()) {
                writeFile(spsFile, spsXml.getDocument(), false);
            }

        }
    }

    /**
     * Reads the first column of Media/MediaFields.csv through JDBCReader in comma-separated mode,
     * skipping blank values; a missing or empty file leaves any earlier cached list untouched.
     */
    private void loadMediaFields(LunaCollectionId lunaCollectionId) throws Exception {
        File mediaFieldsFile = new File(getFilePath(lunaCollectionId, Template.entityType.Media), "MediaFields.csv");
        List<String> fieldList = null;
        if (mediaFieldsFile.exists()) {
            JDBCReader reader = new JDBCReader();
            reader.configureCSV(mediaFieldsFile.getPath(), ",");
            ResultSet results = reader.getFileResults();
            if (results != null) {
                fieldList = new ArrayList<String>();
                while (results.next()) {
                    if (StringUtils.isNotBlank(results.getString(1))) {
                        fieldList.add(results.getString(1));
                    }
                }
            }
        }
        if (fieldList != null && !fieldList.isEmpty()) {
            mediaFieldList.put(lunaCollectionId, fieldList);
        }
    }

    @Override
    public List<String> getMediaFields(LunaCollectionId lunaCollectionId) {
        return mediaFieldList.get(lunaCollectionId);
    }

    /**
     * Returns null when the type directory is missing or holds no numeric subdirectories.
     */
    @Override
    public List<String> getIds(LunaCollectionId lunaCollId, Template.entityType type) {
        List<String> idList = null;
        File entityDir = new File(collectionRepositoryPath.get(lunaCollId), type.toString());
        if (entityDir != null && entityDir.exists() && entityDir.isDirectory()) {
            idList = getNestedIds(entityDir);
        }
        return idList;
    }

    /**
     * Rebuilds ids from numeric directory names: a directory without numeric children gives its
     * own name, one with children gives its name joined to each child id, plus its own name when
     * it holds an obj directory; e.g. 000/12 and 000/obj give "00012" and "000".
     */
    private List<String> getNestedIds(File dir) {
        List<String> ret = null;
        if (dir.isDirectory()) {
            File[] subDirs = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    File thisFile = new File(dir.getPath() + File.separator + name);
                    return thisFile.isDirectory() && StringUtils.isNumeric(name);
                }
            });
            if (subDirs == null || subDirs.length == 0) {
                return null;
            } else {
                ret = new ArrayList<String>();
                for (File eachidDir : subDirs) {
                    List<String> nestedSubDirs = getNestedIds(eachidDir);
                    // Null here means the directory had no numeric subdirectories, so it ends an
                    // id.
                    if (nestedSubDirs == null) {
                        ret.add(eachidDir.getName());
                    } else {
                        for (String childDir : nestedSubDirs) {
                            ret.add(eachidDir.getName() + childDir);
                        }

                        File[] objDir = eachidDir.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                File thisFile = new File(dir.getPath() + File.separator + name);
                                return thisFile.isDirectory() && "obj".equals(name);
                            }
                        });
                        if (objDir != null && objDir.length > 0) {
                            ret.add(eachidDir.getName());
                        }
                    }
                }
            }

        }
        return ret;
    }

    @Override
    public void writeCollectionSchema(LunaCollectionId lunaCollectionId, Schema updatedCollectionSchema) throws Exception {
        File schemaFile = getFilePath(lunaCollectionId, Template.entityType.Schema);

        mkdir(schemaFile);
        Calendar calendar = new GregorianCalendar();

        // The month is an abbreviated name in the default locale, so backup names depend on that
        // locale.
        SimpleDateFormat formatter = new SimpleDateFormat("-yyyy-MMM-dd");

        File backupSchemaFile =
                new File(schemaFile, (lunaCollectionId + SCHEMA_SUFFIX) + formatter.format(calendar.getTime())
                        + DOTXML);

        if (!backupSchemaFile.exists() && updatedCollectionSchema != null) {
            writeFile(backupSchemaFile, updatedCollectionSchema.getDocument(), false);
        }

        schemaFile =
                new File(schemaFile, (lunaCollectionId + SCHEMA_SUFFIX) + DOTXML);

        if (schemaFile.exists() && updatedCollectionSchema != null) {
            schema.put(lunaCollectionId, updatedCollectionSchema);
            writeFile(schemaFile, updatedCollectionSchema.getDocument(), true);
        }
        // Validation and the name refresh use the cached schema, which is the updated one only
        // when the current file existed and an update was given.
        Document doc = schema.get(lunaCollectionId).getDocument();
        CollectionTools.validateSchema(doc, lunaCollectionId);
        collectionName.put(lunaCollectionId, doc.getRootElement().elementText("name"));
    }

    @Override
    public Map<LunaCollectionId, String> getAllCollectionRepositoryPath() {
        // Returns a copy, so callers cannot change the registered paths through it.
        Map<LunaCollectionId, String> paths = new HashMap<LunaCollectionId, String>();
        for (Map.Entry<LunaCollectionId, String> entry : this.collectionRepositoryPath.entrySet()) {
            paths.put(entry.getKey(), entry.getValue());
        }
        return paths;
    }

    @Override
    public void purgeCollection(LunaCollectionId lunaCollectionId) {
        if (collectionRepositoryPath.containsKey(lunaCollectionId)) {
            File file = new File(collectionRepositoryPath.get(lunaCollectionId));
            if (file.isDirectory()) {
                FileUtils.deleteQuietly(file);
            }
        }

    }

    /**
     * Orders ids as numbers, so "9" comes before "10" and leading zeros are ignored, "007"
     * equalling "7".
     */
    class StringComparator implements Comparator<String> {

        @Override
        public int compare(String str1, String str2) {
            return (Integer.valueOf(str1)).compareTo(Integer.valueOf(str2));
        }
    }
}
