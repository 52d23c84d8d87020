package com.selmevia.orion.editor.domain.service;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.PublishEntity;
import com.selmevia.inscribe.service.CollectionService;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.Category;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.jobs.LogObject;
import com.selmevia.orion.editor.lucene.SolrRepositorySearcher;
import com.selmevia.orion.editor.publisher.LibraryPublishManager;
import com.selmevia.orion.editor.support.CollectionTools;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Coordinates the repository, the search index and the publish manager when records, authorities
 * and media are read, saved, merged and reverted.
 */
public class Editor {

    private static final Logger logger = Logger.getLogger(Editor.class);

    protected LibraryPublishManager publishManager;

    protected int defaultResultsSize = 25;

    protected SearchDAO searcher;

    /**
     * Restores the stored committed version of an entity: the draft is deleted and the index is
     * rewritten from the fetched document. If the repository returns null, nothing happens. Types
     * other than Record and Independent are treated as media.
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

                    // The related-entity ids come from the current index entry, not from the
                    // document, so the rewritten entry keeps the same authority links as before.
                    SearchResponseDAO searchResults = findRecords(lunaCollectionId, Template.entityType.Record, null, SearchDAO.INTERNAL._RECORDID.toString() + ":" + id, fields, null, null,
                            0, 1, user);

                    if (searchResults != null &&
                            searchResults.size() > 0 &&
                            searchResults.getResults(0).containsKey(
                                    SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
                        relatedEntities = new ArrayList<String>();
                        // The field value is a multi-valued collection, and each id is stored as a
                        // string.
                        for (Object relEntityId : (java.util.Collection) searchResults.getResults(0).get(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
                            relatedEntities.add(relEntityId.toString());
                        }
                    }
                }
                searcher.saveRecord(lunaCollectionId, getSchema(lunaCollectionId)
                        .getTemplate(), type, id, record, relatedEntities, linkedMedias, null, user, true);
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

    /**
     * With isDraft, the draft is read (the version argument is ignored) unless identifier is
     * "new". Embedded independent entities are then inlined, and stored relationships are appended
     * unless identifier is "new". Returns null when no document exists.
     */
    public Record getRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String entityName, String identifier, User user, int version, boolean isDraft) throws Exception {
        logger.info("EDITOR: getting record > " + lunaCollectionId + " " + type.toString() + "[" + entityName + "] --> " + identifier + "(" + version + ")");
        Document doc = null;

        if( isDraft && !identifier.equals("new")){
            doc = getRepository().getRecord(lunaCollectionId, type, entityName, identifier, user, false);
        } else {
            doc = getRepository().getRecord(lunaCollectionId, type, entityName, identifier, user, version);
        }

        if (doc == null) return null;

        java.util.Collection indies = getSchema(lunaCollectionId).getTemplate().getEntitiesByType(Template.entityType.Independent);

        if (indies != null) {
            // Only entity references with a non-empty id are resolved. Those whose name is an
            // independent type are swapped in place for the authority's top entity, and that
            // entity keeps the referring id.
            List<Element> entities = doc.selectNodes("//child::entity[@id!='']");

            for (int i = 0, n = entities.size(); i < n; i++) {
                Element indy = entities.get(i);

                if (indies.contains(indy.attributeValue("name"))) { //if the entity is independent
                    Document indyDoc = getAuthority(lunaCollectionId, indy.attributeValue("id"), indies, user); //get the document

                    if (indyDoc != null) {
                        Element p = indyDoc.getRootElement().element("entityList").element("entity");
                        p.addAttribute("id", indy.attributeValue("id"));
                        p.detach();

                        List<Element> indyLevelentities = indy.getParent().elements("entity");

                        // set is applied to the parent's live element list, which keeps the
                        // authority at the same position as the reference it replaces.
                        indyLevelentities.set(indyLevelentities.indexOf(indy), p);
                    } else {
                        logger.error("Error while getting authority " + indy.attributeValue("id"));

                        // An authority that cannot be loaded is dropped from the returned
                        // document, not left as a bare reference.
                        indy.detach();
                    }
                }
            }
        }

        if (!identifier.equals("new")) { //if not a new record
            Document rel = getRepository().getRelationships(lunaCollectionId, type, entityName, identifier, user);

            if (rel != null) {
                Element relate = rel.getRootElement().element(Record.RELATIONS);
                relate.detach();

                doc.getRootElement().add(relate);
            }
        }

        Record r = new Record(getSchema(lunaCollectionId), identifier, doc, type);

        return r;
    }

    /**
     * Loads an authority and resolves its nested independent references recursively, the same way
     * getRecord does. If authorities refer to each other in a cycle, this recursion does not
     * terminate.
     */
    private Document getAuthority(LunaCollectionId lunaCollectionId, String entityId, java.util.Collection entityNameList, User user) throws Exception {
        Document authorityDoc = getRepository().getRecord(lunaCollectionId, Template.entityType.Independent, null, entityId, user);

        if (authorityDoc != null) {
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

    public void mergeRecords(
            Schema s, Template.entityType type, String entityName, String identifier,
            java.util.Collection<String> mergeIds, User user, LogObject logObj) throws Exception {

        String query = "";
        String xpath = "";

        // A merged entity nested under another independent entity is searched under that parent's
        // type and name. A top-level entity, or one whose parent is a Record, is searched with an
        // empty entity name, which means plain records.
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

            query += SearchDAO.INTERNAL._RELATED_ENTITY + ":" + oldId + " OR ";
            xpath += "@id='" + oldId + "' or ";


        }

        // Each loop pass appends " OR " and " or ", so the trailing separator is cut here: 3
        // characters from the query (leaving one space before the closing parenthesis) and 4 from
        // the xpath. If every id in mergeIds equals identifier, both strings are still empty and
        // substring throws StringIndexOutOfBoundsException.
        query = "(" + query.substring(0, query.length() - 3) + ")";
        xpath = xpath.substring(0, xpath.length() - 4);

        logObj.log("merge Records: " + query);

        int start = 0;
        int num = 100;

        java.util.Collection<String> ids = new ArrayList<String>();

        java.util.Collection<String> f = new ArrayList<String>();
        f.add(SearchDAO.INTERNAL._ID.toString());

        logObj.log("searching...\r\n");
        SearchResponseDAO sr = findRecords(s.getLunaCollectionId(), pType, parent, query, f, null, null, start, num, user);
        LunaCollectionId lunaCollectionId = s.getLunaCollectionId();

        logObj.log(sr.totalNumFound() + " records found...\r\ncompiling results\r\n");

        // Pages through the search 100 hits at a time. Example: 230 hits means requests at start
        // 0, 100 and 200, then a fourth at 300 whose result is discarded when the loop ends. The
        // total is re-read from each response, so it can shift between pages.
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
                Record r = getRecord(lunaCollectionId, pType, entityName, id, user, -1, false);

                String note = "";

                Document d = r.getDocument();

                logger.info("xPath:" + xpath);
                logger.info("MERGE:" + id);


                // Each matching entity reference to a merged-away id is replaced by a fresh empty
                // entity that carries only the surviving identifier and entityName. Any content
                // the old element held is dropped, and the new element is appended at the end of
                // the parent rather than in the old position.
                for (Element e : (List<Element>) d.selectNodes("//descendant-or-self::entity[" + xpath + "]")) {
                    note += "replacing entity id:" + e.attributeValue("id") + " for " + identifier + "\n";

                    Element p = e.getParent();
                    e.detach();

                    p.addElement("entity").addAttribute("id", identifier).addAttribute("name", entityName);
                }

                saveRecord(s, pType, id, d, user, note);
            }

            // Old records are deleted only after every referring parent has been rewritten, so no
            // saved parent ever points at a deleted id. The id equal to identifier is skipped here
            // too, because it is the survivor of the merge.
            for (String oldId : mergeIds) {

                if (oldId.equalsIgnoreCase(identifier)) {
                    continue;
                }

                logObj.log("deleting:" + oldId);

                deleteRecord(lunaCollectionId, type, oldId, user);
            }

        } finally {
            // The index is committed in finally, so saves and deletes that did happen before a
            // failure still become visible in search.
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
        return saveRecord(s, type, identifier, record, user, action, true);
    }

    /**
     * Save a record to the repository
     */
    public Record saveRecord(Schema s, Template.entityType type, String identifier,
                             Document record, User user, String action, boolean rotate) throws Exception {
        return saveRecord(s, type, identifier, record, user, action, rotate, false, true);
    }

    /**
     * Save a record (or draft) to the repository
     */
    public Record saveRecord(Schema schema, Template.entityType type, String identifier,
                             Document recordXml, User user, String action, boolean rotate,
                             boolean saveAsDraft, boolean publish) throws Exception {
        LunaCollectionId lunaCollectionId = schema.getLunaCollectionId();
        logger.info("EDITOR: saving record - " + lunaCollectionId.toString() + " " + type.toString() + " > " + identifier );

        boolean newRecord = false;
        // A "new" identifier is replaced by a generated id before the Record is built, so
        // validation and indexing both see the real id.
        if (identifier.equals("new")) {
            identifier = generateId(lunaCollectionId, type);
            recordXml.getRootElement().element("itemID").setText(identifier);
            newRecord = true;
        }

        Record record = new Record(schema, identifier, recordXml, type);

        record.validate(this);

        // this will hold the ids of the related authorities
        ArrayList<String> related = new ArrayList<String>();

        String start = schema.getTemplate().getPrimaryEntityName();
        if (type != Template.entityType.Record) {
            start = record.getRootEntityName();
        }

        if (type.equals(Template.entityType.Record)){
            CollectionTools.validateRecord(schema.getDocument(), recordXml);
        }

        // recursively traverse through the document and process the authorities
        processAuthorities(schema, recordXml.getRootElement(), related, action, user, start, publish);

        // remove any empty authority entities (no id and no content)
        for (Element entity : (List<Element>) recordXml.selectNodes("//descendant-or-self::entity[not(@id) and not(node())]")) {
            entity.detach();
        }

        record.setMetaInfo(user, action);

        Document newdoc = null;
        try {
            //determine if record exists
            newdoc = getRepository().getRecord(lunaCollectionId, type, null, identifier, user);
        } catch (FileNotFoundException e) {
        }

        // If the stored document does not differ from the incoming one, nothing is written,
        // indexed or published.
        if (newdoc != null
                && !CollectionTools.recordsDifferent(newdoc, record.getDocument())) { //if no difference, don't update
            return new Record(getSchema(lunaCollectionId), identifier, recordXml, type);
        }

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

            // A draft is saved without rotation and without commit. The index is then refreshed
            // from the committed record, not from the draft.
            if (saveAsDraft) {
                returnRecord = saveRecordInternal(schema, type, identifier, record, related, linkedMedias, user, msg,
                        false, false);
            } else {
                returnRecord = saveRecordInternal(schema, type, identifier, record, related, linkedMedias, user, msg,
                        rotate, true);
                // Publish entries are queued only for a committed save with status "1". A record
                // with no mapped media gets a single entry whose media id is null.
                if (publish && "1".equals(record.getStatus())
                        && !saveAsDraft) {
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
                // A new authority whose content digest matches an existing authority is not saved.
                // The existing id is returned instead, which avoids duplicate authorities.
                if (newRecord) {
                    String dig = CollectionTools.encrypt(record.getDocument());

                    Map resp = findRecord(lunaCollectionId, Template.entityType.Independent, start, SearchDAO.INTERNAL._DIGEST.toString() + ":\"" + dig + "\" ", null, null, null);

                    if (resp != null) {
                        ArrayList<String> eid = (ArrayList) resp.get(SearchDAO.INTERNAL._ID.toString());
                        identifier = CollectionTools.getAuthorityId(eid.get(0));

                        record.setId(identifier);

                        logger.info("mapping id:" + identifier + " to digest" + dig);

                        returnRecord = getRecord(lunaCollectionId, Template.entityType.Independent, start, identifier, user, -1);
                        return returnRecord;
                    }
                }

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

                SearchResponseDAO recordsToBeUpdated = findRecords(lunaCollectionId, null, null, getRecordsWithEntity,
                        collectionfilter, fields, null, null, 0, -1, user);
                if (recordsToBeUpdated != null && recordsToBeUpdated.size() > 0) {
                    Set<String> recordIds = new HashSet<String>();

                    // Hits are gathered into a set, so a parent that appears in more than one hit
                    // is updated only once.
                    for (int i = recordsToBeUpdated.size(); i > 0; i--) {
                        recordIds.add(((List)recordsToBeUpdated.getResults(i-1)
                                .get(SearchDAO.INTERNAL._RECORDID.toString())).get(0)
                                .toString());
                    }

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
        return saveRecordInternal(s, type, identifier, record, related, user, msg, true);
    }

    private Record saveRecordInternal(Schema s, Template.entityType type, String identifier,
                                      Record record, List<String> related, User user,
                                      String msg, boolean rotate) throws Exception {
        // The rotate flag is also used as the commit flag.
        return saveRecordInternal(s, type, identifier, record, related, user, msg, rotate, rotate);
    }

    private Record saveRecordInternal(
            Schema schema, Template.entityType type, String identifier, Record record,
            List<String> related, User user, String msg, boolean rotate, boolean commit)
            throws Exception {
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

        LunaCollectionId lunaCollectionId = schema.getLunaCollectionId();
        getRepository().saveRecord(lunaCollectionId, type, identifier, originalDoc, user, commit, rotate);

        // When not committing, the index is fed the previously committed record, and the caller
        // receives that committed record rather than the draft that was passed in.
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
        searcher.saveRecord(lunaCollectionId, schema.getTemplate(), type, identifier, record, related, linkedMedias, null, user, false);

        getRepository().logEvent(schema.getLunaCollectionId(), type, identifier, msg, user);
        return record;
    }

}
