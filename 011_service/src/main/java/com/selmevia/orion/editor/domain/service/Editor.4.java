/*
 * Deletes media together with every record link, file and index entry tied to it, saves
 * independent (authority) entities found in a record's XML, and starts the editor up. deleteMedia
 * reads the media's links from the search index first, then rewrites or re-saves each linked
 * record, removes files, the repository entry and index entries, and finally drops a reference
 * media that nothing points to any more. processAuthorities walks the schema's independent entity
 * definitions and hands each matching element to processAuthority, which resolves an id and saves
 * the entity only when needed. initialize fills collectionCache and collectionMediaFields, starts
 * the scheduler and the searcher, and registers the watch job; the other methods rely on searcher,
 * the repository and these caches being ready.
 */
package com.selmevia.orion.editor.domain.service;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.PublishEntity;
import com.selmevia.inscribe.service.CollectionService;
import com.selmevia.inscribe.util.CollectionUtil;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.InscribeMediaSearchResult;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.exporter.RecordDataExportManager;
import com.selmevia.orion.editor.jobs.WatchJob;
import com.selmevia.orion.editor.media.MediaServiceFacade;
import com.selmevia.orion.editor.publisher.LibraryPublishManager;
import com.selmevia.orion.editor.support.CollectionTools;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

public class Editor {

    private static final Logger logger = Logger.getLogger(Editor.class);

    protected LibraryPublishManager publishManager;

    /**
     * Stays null until initialize finds at least one collection; it is then filled and sorted by
     * collection name.
     */
    protected List<Collection> collectionCache = null;

    /**
     * Keyed by collection id; only collections whose media field list is non-empty get an entry.
     * Hashtable rejects null keys and values.
     */
    protected Hashtable<LunaCollectionId, List<String>> collectionMediaFields = new Hashtable<>();

    SchedulerFactory schedFact = new StdSchedulerFactory();

    /**
     * Null until initialize obtains and starts it from schedFact.
     */
    Scheduler sched = null;

    /**
     * Search index used by deleteMedia for lookups, deletes and re-saves; initialize calls its
     * initialize after the scheduler starts.
     */
    protected SearchDAO searcher;

    /**
     * Its database tables are cleared at the end of every initialize call.
     */
    protected RecordDataExportManager recordDataExportManager;

    /**
     * Returns the repository's deleteRecord result, so it is false when the repository delete
     * fails or, for an invalid collection, when the ownership query finds nothing. The media
     * manager delete further down is attempted in every case, and its errors are swallowed.
     */
    public boolean deleteMedia(LunaCollectionId lunaCollectionId, String identifier, User user, boolean isDeleteSource, boolean isDeleteSupplFromCloud) throws Exception {

        StringBuilder query = new StringBuilder();

        boolean ret = false;

        // The identifier is escaped so query characters in it stay part of the value; for example
        // "a b" becomes "a\ b".
        query.append(SearchDAO.INTERNAL._MEDIAID.toString()).append(":").append(escapeQueryValue(identifier));

        // Read before anything is deleted, because once the media is gone the index lookup can no
        // longer find it and would give -1.
        long refMediaId = getReferenceMediaId(lunaCollectionId, identifier, user);

        if (lunaCollectionId.isValidCollection()) {

            // "[* TO *]" is a range that matches any value, so only index entries that carry a
            // record id are returned; these are the media-to-record links.
            query.append(" AND ").append(SearchDAO.INTERNAL._RECORDID.toString()).append(":").append("[* TO *]");
            List<String> fields = new ArrayList<>();
            List<String> idsToDelete = new ArrayList<>();

            fields.add(SearchDAO.INTERNAL._RECORDID.toString());
            fields.add(SearchDAO.INTERNAL._COMMIT.toString());

            // The collection-level index entry (built with a null record id) is always queued for
            // removal, alongside the per-record entries added below.
            idsToDelete.add(CollectionTools.constructLunaMediaId(lunaCollectionId, null, identifier));

            SearchResponseDAO searchResults = findRecords(lunaCollectionId, null, null, query.toString(), fields, null, null, 0, 1000);

            if (searchResults != null && searchResults.size() > 0) {

                // Maps record id to its commit flag, kept as text; it is parsed later with
                // Boolean.parseBoolean, so any value other than "true" (ignoring case) becomes
                // false.
                Map<String, String> linkedToIdList = new HashMap<>();

                int n = searchResults.size();
                for (int i = 0; i < n; i++) {

                    Map<String, java.util.Collection<Object>> eachRowResults = searchResults.getResults(i);

                    // Assumes every row holds both fields as lists; a missing field raises an
                    // exception that leaves this method.
                    String recordId = (String) ((List) eachRowResults.get(SearchDAO.INTERNAL._RECORDID.toString())).get(0);

                    String isCommitted = (String) ((List) eachRowResults.get(SearchDAO.INTERNAL._COMMIT.toString())).get(0);

                    if (eachRowResults != null && !linkedToIdList.containsKey(eachRowResults)) {
                        linkedToIdList.put(recordId, isCommitted);
                    }
                }

                if (!linkedToIdList.isEmpty()) {

                    query = new StringBuilder();

                    // Finds link entries for the same records that point to a different media.
                    // Example: records R1 and R2 both link media 5, and R1 also links media 7;
                    // this query returns R1, so R1 moves to linkedToOthers and only R2 stays in
                    // linkedToIdList.
                    query.append("-(").append(SearchDAO.INTERNAL._MEDIAID.toString()).append(":").append(escapeQueryValue(identifier)).append(") AND ");

                    query.append(SearchDAO.INTERNAL._RECORDID.toString()).append(":(");

                    List<String> inscribeMediaIdsToDelete = new ArrayList<>();

                    // Record ids are space-separated inside the parentheses; the same loop
                    // collects the per-record index ids and the ids for the publish delete.
                    for (String recordId : linkedToIdList.keySet()) {
                        query.append(recordId).append(" ");
                        idsToDelete.add(CollectionTools.constructLunaMediaId(lunaCollectionId, recordId, identifier));
                        inscribeMediaIdsToDelete.add(InscribeMedia.constructId(lunaCollectionId, recordId, identifier));
                    }

                    // One publish entity with the DELETE action covers all per-record media ids at
                    // once.
                    if (inscribeMediaIdsToDelete.size() > 0) {
                        publishManager.addPublishEntity(new PublishEntity(user.getId(), CollectionService.getCollectionById(lunaCollectionId),
                                inscribeMediaIdsToDelete, PublishEntity.statusType.ACTIVE, PublishEntity.actionType.DELETE), user);
                    }

                    query.append(")");

                    // The second search needs only the record id.
                    fields.remove(SearchDAO.INTERNAL._COMMIT.toString());

                    searchResults = findRecords(lunaCollectionId, null, null, query.toString(), fields, null, null, 0, 1000);

                    List<String> linkedToOthers = new ArrayList<>();

                    if (searchResults != null && searchResults.size() > 0) {

                        int n1 = searchResults.size();
                        for (int i = 0; i < n1; i++) {

                            String recordId = (String) ((List) searchResults.getResults(i).get(SearchDAO.INTERNAL._RECORDID.toString())).get(0);

                            if (recordId != null) {

                                if (!linkedToOthers.contains(recordId)) {
                                    linkedToOthers.add(recordId);
                                }
                                // After this loop, linkedToIdList holds only records whose sole
                                // linked media is the one being deleted.
                                linkedToIdList.remove(recordId);

                            }
                        }
                    }

                    if (!linkedToIdList.isEmpty()) {

                        for (String recordId : linkedToIdList.keySet()) {

                            Record record = getRecord(lunaCollectionId, recordId, user, false);

                            if (record != null) {
                                // Restores the commit state read from the index, so the re-save
                                // below keeps it.
                                record.setCommit(Boolean.parseBoolean(linkedToIdList.get(recordId)));
                            }

                            // These records have no other media, so the whole mapping is dropped
                            // rather than rewritten.
                            getRepository().deleteRecordMediaMapping(lunaCollectionId, recordId);

                            // The fields list is reused and cleared on every iteration.
                            fields.clear();

                            fields.add(SearchDAO.INTERNAL._RELATED_ENTITY.toString());

                            // Fetches the record's related entity ids (one row) so the re-index
                            // keeps them; relatedEntities stays null when the field is absent.
                            searchResults = findRecords(lunaCollectionId, Template.entityType.Record, null, SearchDAO.INTERNAL._RECORDID.toString() + ":" + recordId, fields, null, null, 0, 1);

                            List<String> relatedEntities = null;

                            if (searchResults != null && searchResults.size() > 0 && searchResults.getResults(0).containsKey(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
                                relatedEntities = new ArrayList<>();
                                for (Object relEntityId : (java.util.Collection) searchResults.getResults(0).get(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
                                    relatedEntities.add(relEntityId.toString());
                                }
                            }

                            // Re-saves the record into the index so it no longer carries the
                            // deleted media link.
                            searcher.saveRecord(lunaCollectionId, getSchema(lunaCollectionId).getTemplate(), Template.entityType.Record, recordId, record, relatedEntities, null, null, user, false);

                        }
                    }

                    if (CollectionUtils.isNotEmpty(linkedToOthers)) {

                        // For records that still have other media, the mapping is rebuilt as
                        // mediaList/mediaId elements holding every mapped id except the deleted
                        // one, and it replaces the stored mapping.
                        for (String recordId : linkedToOthers) {
                            Record record = getRecord(lunaCollectionId, recordId, user);
                            List<String> mappedMedias = record.getMappedMedias();
                            Document mediaMappingDoc = DocumentHelper.createDocument();
                            mediaMappingDoc.addElement("mediaList");
                            Element mediaListElement = mediaMappingDoc.getRootElement();
                            for (String mediaId : mappedMedias) {
                                if (!mediaId.equals(identifier)) {
                                    mediaListElement.addElement("mediaId").setText(mediaId);
                                }
                            }
                            getRepository().saveRecordMediaMapping(lunaCollectionId, recordId, mediaMappingDoc);
                        }
                    }

                }
            }

            // Unlinks before the delete so the reference media's referenced flag can be reset
            // while the media XML still exists.
            if (refMediaId > 0) {
                unlinkReferenceMedia(lunaCollectionId, identifier, user);
            }

            if (isDeleteSource) {
                deleteSourceFile(lunaCollectionId, identifier, user, isDeleteSupplFromCloud);
            }


            // Supplementary files are removed even when the source file is kept.
            deleteSupplFiles(lunaCollectionId, identifier, user, isDeleteSupplFromCloud);

            ret = getRepository().deleteRecord(lunaCollectionId, Template.entityType.Media, identifier, user);

            // Runs even when the repository delete returned false, so the collected index entries
            // (the collection-level entry plus the per-record entries) are always removed.
            searcher.deleteByIds(idsToDelete, false);             // delete the media entities from the indexer

            if (ret) {

                getRepository().logEvent(lunaCollectionId, Template.entityType.Media, identifier, "deleting record", user);
            }

        } else {

            // Outside a valid collection, the media is deleted only if the current user created it
            // or it matches the public-field pattern; a single hit is enough.
            query.append(" AND (").append(SearchDAO.INTERNAL._MEDIA_CREATED_BY.toString()).append(":");
            query.append(user.getId());
            query.append(" OR ").append(MediaVo.INDEX_FIELD.IS_PUBLIC.toString()).append(":1**1)");

            SearchResponseDAO searchResults = findRecords(lunaCollectionId, null, null, query.toString(), null, null, null, 0, 1);

            if (searchResults != null && searchResults.size() > 0) {

                if (refMediaId > 0) {
                    unlinkReferenceMedia(lunaCollectionId, identifier, user);
                }

                if (isDeleteSource) {
                    deleteSourceFile(lunaCollectionId, identifier, user, isDeleteSupplFromCloud);
                }
                deleteSupplFiles(lunaCollectionId, identifier, user, isDeleteSupplFromCloud);

                ret = getRepository().deleteRecord(lunaCollectionId, Template.entityType.Media, identifier, user);

                // Only the collection-level index entry exists to remove here.
                searcher.deleteRecord(CollectionTools.constructLunaMediaId(lunaCollectionId, null, identifier), false);
            }
        }

        try {

            // The identifier must parse as a long; a NumberFormatException is swallowed along with
            // any other failure.
            getMediaManager().deleteMedia(CollectionService.getCollectionById(lunaCollectionId), Long.parseLong(identifier));

        } catch (Exception e) {
            //do nothing
        }

        // Once the media is deleted, a reference media that no remaining media points to is
        // deleted from the repository and the index, and the event is logged.
        if (ret && refMediaId > 0) {

            StringBuilder mediaQuery = new StringBuilder(SearchDAO.INTERNAL._REFERENCE_MEDIAID.toString()).append(":").append(refMediaId);

            try {

                InscribeMediaSearchResult mediaSearchResult = findMedia(lunaCollectionId, mediaQuery.toString(), null, null, null);

                if (mediaSearchResult.getTotalResults() == 0) {

                    List<String> refIdToDelete = new ArrayList<>();
                    refIdToDelete.add(CollectionTools.constructLunaMediaId(lunaCollectionId, null, String.valueOf(refMediaId)));

                    boolean stat = getRepository().deleteRecord(lunaCollectionId, Template.entityType.Media, String.valueOf(refMediaId), user);

                    searcher.deleteByIds(refIdToDelete, false);

                    if (stat) {

                        getRepository().logEvent(lunaCollectionId, Template.entityType.Media, String.valueOf(refMediaId),
                                "deleting custom thumbnail", user);
                    }
                }
            } catch (Exception e) {

                // Failures here are logged and leave ret unchanged.
                logger.error("Error while deleting custom thumbnail- " + refMediaId, e);

            }
        }
        return ret;
    }

    /**
     * Returns the reference media id of the first index hit, or -1 when there is no hit, no
     * reference media, or any exception. Callers treat only values above zero as a link.
     */
    public long getReferenceMediaId(LunaCollectionId lunaCollectionId, String mediaId, User user) {

        try {

            StringBuilder mediaQuery = new StringBuilder(SearchDAO.INTERNAL._MEDIAID.toString()).append(":").append(escapeQueryValue(mediaId));

            InscribeMediaSearchResult mediaSearchResult = findMedia(lunaCollectionId, mediaQuery.toString(), null, null, null);

            if (mediaSearchResult.getTotalResults() == 0) {
                return -1;
            }

            List<InscribeMedia> ims = mediaSearchResult.getMediaList();

            InscribeMedia im = ims.get(0);

            if (im == null || im.getReferenceMedia() == null) {
                return -1;
            }

            return im.getReferenceMedia().getMediaId();

        } catch (Exception e) {

            logger.error("Error while checking for reference media- " + mediaId, e);

            return -1;
        }
    }

    /**
     * Puts a backslash before each query-syntax character in the set and before each whitespace
     * character, and returns null for null. For example "x:y*" becomes "x\:y\*". The & and |
     * characters are escaped one by one.
     */
    private static String escapeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if ("\\+-!():^[]\"{}~*?|&;/".indexOf(c) >= 0 || Character.isWhitespace(c)) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Clears the reference on the media XML and saves it. The search that follows is made after
     * that save; if it finds no other media still referring to the old reference, that reference
     * media is marked as not referenced and saved. Errors are logged, never thrown.
     */
    public void unlinkReferenceMedia(LunaCollectionId lunaCollectionId, String mediaId, User user) {

        try {
            MediaVo mediaXml = getMediaXml(lunaCollectionId, mediaId, true);

            String refMediaId = mediaXml.getReferenceMediaId();

            if (mediaXml != null) {

                updateMediaXmlReferenceImage(lunaCollectionId, mediaXml, null);

                saveMedia(lunaCollectionId, mediaXml, user, "Reference media unlinked", true);

            }

            StringBuilder mediaQuery = new StringBuilder(SearchDAO.INTERNAL._REFERENCE_MEDIAID.toString()).append(":").append(refMediaId);

            InscribeMediaSearchResult mediaSearchResult = findMedia(lunaCollectionId, mediaQuery.toString(), null, null, null);

            if (mediaSearchResult.getTotalResults() == 0) {

                MediaVo refMediaXml = getMediaXml(lunaCollectionId, refMediaId, true);

                refMediaXml.setReferenced(false);

                saveMedia(lunaCollectionId, refMediaXml, user, "Reference media unlinked", true);

            }

        } catch (Exception e) {

            logger.error("Error while unlinking reference media- " + mediaId, e);

        }
    }

    /**
     * This overload calls unDeleteRecord with the record type.
     */
    public boolean unDeleteRecord(LunaCollectionId lunaCollectionId, String identifier, User user) throws Exception {
        // Reports true in all cases; the void overload returns nothing, and its failures surface
        // only as exceptions.
        unDeleteRecord(lunaCollectionId, Template.entityType.Record, identifier, user);
        return true;
    }

    public void unDeleteRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier, User user) throws Exception {

        Document rec = getRepository().unDeleteRecord(lunaCollectionId, type, identifier, user);
        // The event is logged only when the repository actually returned a restored document.
        if (rec != null) {

            getRepository().logEvent(lunaCollectionId, type, identifier, "un-deleting record", user);
        }
    }

    public void processAuthorities(Schema schema, Element entity, List<String> related, String action, User user, String start, boolean publish) {
        // A batchId of -1 means no batch, because processAuthority applies only positive ids.
        processAuthorities(schema, entity, related, action, user, start, publish, -1);
    }

    public void processAuthorities(Schema schema, Element entity, List<String> related, String action, User user, String start, boolean publish, long batchId) {

        // Collects every entity definition of the independent type anywhere in the schema
        // document.
        List<Element> indies = schema.getDocument().selectNodes("//descendant-or-self::entity[@eType='" + Template.entityType.Independent.toString() + "']");

        // Walks in reverse document order, so later definitions, including nested ones, are
        // handled before the definitions enclosing them.
        for (int i = indies.size() - 1; i >= 0; i--) {
            Element indy = indies.get(i);

            String eName = indy.attributeValue("name");

            // The leading "//" makes XPath search from the root of entity's whole document, not
            // just within entity's own subtree.
            for (Element en : entity.selectNodes("//descendant-or-self::entity[@name='" + eName + "']")) {
                logger.info("saving indy:" + eName);
                // Elements with no children carry no data and are skipped.
                if (en.elements().size() == 0) {
                    continue;
                }
                if (eName.equals(en.attributeValue("name"))) {
                    // The entity named start is skipped, and the publish flag is passed inverted
                    // as forMigration.
                    if (!eName.equals(start))
                        processAuthority(schema, en, related, action, user, !publish, batchId);
                }
            }
        }
    }

    /**
     * Resolves the id in three ways. An id attribute loads the stored record. Without one, a
     * digest lookup reuses the id of an identical stored entity and sets found. Otherwise a new id
     * is generated. An entity found by digest is never saved again. Exceptions are printed and not
     * rethrown.
     */
    public void processAuthority(Schema schema, Element entity, List<String> related, String action, User user, boolean forMigration, long batchId) {

        LunaCollectionId lunaCollectionId = schema.getLunaCollectionId();

        try {
            String id = "";
            Record oldRec = null;
            boolean found = false;
            if (entity.attributeValue("id") != null) {
                id = entity.attributeValue("id");
                try {
                    Document authorityDoc = getRepository().getRecord(lunaCollectionId, Template.entityType.Independent, null, entity.attributeValue("id"), user);
                    if (authorityDoc != null) {
                        oldRec = new Record(schema, id, authorityDoc);
                    }

                } catch (FileNotFoundException fnf) {
                    // all is well-unsaved (new) authority record
                }
            } else {
                // A digest of the entity's content lets an identical authority entry without an id
                // map to the stored one instead of creating a duplicate.
                String dig = CollectionTools.encrypt(entity);
                Map resp = findRecord(lunaCollectionId, Template.entityType.Independent, entity.attributeValue("name"), SearchDAO.INTERNAL._DIGEST.toString() + ":\"" + dig + "\" ", null, null, null);
                if (resp != null) {
                    ArrayList<String> eid = (ArrayList<String>) resp.get(SearchDAO.INTERNAL._ID.toString());
                    id = CollectionTools.getAuthorityId(eid.get(0));
                    found = true;
                    logger.info("mapping id:" + id + " to digest" + dig);

                } else {
                    logger.info("generating new id for independent entity");
                    id = generateId(lunaCollectionId, Template.entityType.Independent);
                }
            }

            // Writes the resolved id onto the caller's element in place, so the source document
            // carries it afterwards.
            entity.addAttribute("id", id);
            // A copy is passed so the record does not share the live element that is still part of
            // the caller's document.
            Record newRec = new Record(schema, Template.entityType.Independent, entity.createCopy(), id, user);

            newRec.setMetaInfo(user, action);

            if (batchId > 0) {
                newRec.setBatchId(batchId);
            }

            logger.debug("found:" + found + "\n\t" +
                    "ref:" + entity.attributeValue("id") + "\n\t" +
                    "name:" + entity.attributeValue("name") + "\n\t" +
                    "txt:" + entity.getTextTrim());
            if (!found) {
                if (oldRec != null) {    // exists so just overwrite if really different
                    if (!forMigration) {
                        // Existing records are rewritten only when their content differs; in
                        // migration mode they are never overwritten.
                        if (CollectionTools.recordsDifferent(oldRec.getDocument(), newRec.getDocument())) {
                            saveRecordInternal(schema, Template.entityType.Independent, id, newRec, related, user, "updating entity");

                        }
                    }

                } else if (entity.elements().size() > 0) {

                    saveRecordInternal(schema, Template.entityType.Independent, id, newRec, related, user, "saving entity");
                    // The index is committed only after a new entity is saved, not after an
                    // update.
                    commitIndex();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String generateId(LunaCollectionId lunaCollectionId) throws Exception {
        // Defaults the entity type to Record.
        return getRepository().generateId(lunaCollectionId, Template.entityType.Record);
    }

    public String generateId(LunaCollectionId lunaCollectionId, Template.entityType type) throws Exception {
        return getRepository().generateId(lunaCollectionId, type);
    }

    public String getCollectionName(LunaCollectionId lunaCollectionId) {

        return getRepository().getCollectionName(lunaCollectionId);

    }

    /**
     * The call order matters: repositories come first, then templates, collection properties, the
     * scheduler, the searcher, the media field cache and the watch job; the export tables are
     * cleared last.
     */
    public void initialize() throws Exception {

        Hashtable<String, Collection> collectionMap = MediaServiceFacade.getInstance().getAllMediaCollections();

        if (collectionMap != null && !collectionMap.isEmpty()) {

            // A clone is iterated, so entries added to the facade's map during the loop do not
            // disturb it.
            Hashtable<String, Collection> _collectionMap = (Hashtable) collectionMap.clone();

            collectionCache = new ArrayList<Collection>(_collectionMap.size());

            for (String collectionId : _collectionMap.keySet()) {

                collectionCache.add(_collectionMap.get(collectionId));

                getRepository().initialize(_collectionMap.get(collectionId));
            }

            // The cache is sorted by name only after every collection is added.
            CollectionUtil.sortCollectionByName(collectionCache);
        }

        getFileManager().initializeManager();

        // The IMI search flags below are set on this default collection; each bean must be a
        // Boolean, because the value is cast and unboxed.
        Collection defaultCollection = CollectionService.getCollectionByLunaCollectionId("DEFAULT~0~0");

        boolean isIMIExifSearchable = (Boolean) getApplicationContext().getBean("imiExifSearchOption");
        boolean isIMIIptcSearchable = (Boolean) getApplicationContext().getBean("imiIptcSearchOption");
        boolean isIMIXmpSearchable = (Boolean) getApplicationContext().getBean("imiXmpSearchOption");

        defaultCollection.setIsExifSearchable(isIMIExifSearchable);
        defaultCollection.setIsIptcSearchable(isIMIIptcSearchable);
        defaultCollection.setIsXmpSearchable(isIMIXmpSearchable);

        // The templates directory lies under the default collection's repository base path, in a
        // folder named after the Templates entity type.
        File templateDir = new File(defaultCollection.getRepositoryBasePath(), Template.entityType.Templates.toString());

        getRepository().initializeTemplates(templateDir.getPath());

        Iterator it = collectionMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Collection> entry = (Map.Entry) it.next();
            Collection c = entry.getValue();
            Schema s = getSchema(c.getId());
            // Collections without a schema are left without populated properties.
            if (s != null) {
                populateCollectionProperties(c, s);
            }
        }

        // The scheduler is started here, before the watch job is scheduled further down; jobs
        // added later run once their trigger fires.
        sched = schedFact.getScheduler();
        sched.start();

        searcher.initialize();

        for (String collectionId : collectionMap.keySet()) {

            LunaCollectionId lunaCollectionId = collectionMap.get(collectionId).getId();

            // Cached per collection so later code need not rebuild the list; empty results are not
            // stored.
            List<String> mediaFieldList = getAllMediaFields(lunaCollectionId);

            if (mediaFieldList != null && !mediaFieldList.isEmpty()) {
                collectionMediaFields.put(lunaCollectionId, mediaFieldList);
            }

        }

        // The watch job is registered only when a watch directory is configured.
        if (getWatchDir() != null) {

            // A Quartz cron expression with a seconds field: it fires at second 10 of every
            // minute.
            Trigger trigger = new CronTrigger("watchTrigger", "cron", "10 * * * * ?");

            JobDetail jd = new JobDetail("watchJob", "watchGroup", WatchJob.class);

            // A durable job stays registered even when no trigger points at it.
            jd.setDurability(true);

            // The application context goes into the job data map so WatchJob can reach the Spring
            // beans when it runs.
            jd.getJobDataMap().put("applicationContext", getApplicationContext());

            sched.scheduleJob(jd, trigger);
        }

        recordDataExportManager.clearDatabaseTables();
    }

}
