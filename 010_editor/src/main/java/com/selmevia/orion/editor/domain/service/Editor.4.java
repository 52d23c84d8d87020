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
import com.selmevia.orion.editor.jobs.PopulateTimestampThread;
import com.selmevia.orion.editor.jobs.WatchJob;
import com.selmevia.orion.editor.media.MediaServiceFacade;
import com.selmevia.orion.editor.publisher.LibraryPublishManager;
import com.selmevia.orion.editor.support.CollectionTools;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import com.selmevia.security.CredentialsPrincipalCollection;
import com.selmevia.security.permission.PermissionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.dom4j.Document;
import org.dom4j.Element;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.context.ApplicationContext;

public class Editor {

    private static final Logger logger = Logger.getLogger(Editor.class);

    protected LibraryPublishManager publishManager;
    protected List<Collection> collectionCache = null;
    protected Map<String, String> collectionOwners = new HashMap<String, String>();

    protected Hashtable<LunaCollectionId, List<String>> collectionMediaFields = new Hashtable<LunaCollectionId, List<String>>();

    SchedulerFactory schedFact = new StdSchedulerFactory();
    Scheduler sched = null;
    private static ApplicationContext applicationContext;

    protected SearchDAO searcher;
    protected RecordDataExportManager recordDataExportManager;
    protected boolean populateTimestamp = false;

    /**
     * If mediaId passed is reference media of some inscribe media ,then this method will return valid reference media id, else value will be -1
     *
     * @param mediaId
     * @param user
     * @return referenceMediaId
     */
    public long getReferenceMediaId(LunaCollectionId lunaCollectionId, String mediaId, User user) {
        try {
            StringBuilder mediaQuery = new StringBuilder(SearchDAO.INTERNAL._MEDIAID.toString()).append(":").append(mediaId);
            InscribeMediaSearchResult mediaSearchResult = this.findMedia(lunaCollectionId, mediaQuery.toString(), null, null, null, user);
            int totoResult = mediaSearchResult.getTotalResults();
            // A media id with no search hit, no stored media, or no reference media all yield -1,
            // as does any exception.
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
            // The reference id is read before the link is cleared, because the later search for
            // other users of that reference media needs it.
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
            // The reference media loses its referenced flag only when no other media still points
            // to it; a shared reference image stays flagged.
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
     * This overload calls deleteRecord with the Record type; restoring a deleted record goes
     * through the overload that takes an explicit type.
     */
    public boolean unDeleteRecord(LunaCollectionId lunaCollectionId, String identifier, User user) throws Exception {
        return deleteRecord(lunaCollectionId, Template.entityType.Record, identifier, user);
    }

    public void unDeleteRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier, User user) throws Exception {
        Document rec = this.getRepository().unDeleteRecord(lunaCollectionId, type, identifier, user);
        // The event is logged only when the repository returned a restored document.
        if (rec != null) {
            this.getRepository().logEvent(lunaCollectionId, type, identifier, "un-deleting record", user);
        }
    }

    public void processAuthorities(Schema schema, Element entity, List<String> related, String action, User user, String start, boolean publish) {
        processAuthorities(schema, entity, related, action, user, start, publish, -1);
    }

    public void processAuthorities(Schema schema, Element entity, List<String> related, String action, User user, String start, boolean publish, long batchId) {

        // Independent entity definitions are visited in reverse schema document order, so
        // later-declared authorities are saved before earlier ones.
        List<Element> indies = schema.getDocument().selectNodes(
                "//descendant-or-self::entity[@eType='" + Template.entityType.Independent.toString() + "']");
        for (int i = indies.size() - 1; i >= 0; i--) {
            Element indy = indies.get(i);
            String eName = indy.attributeValue("name");
            List<Element> ens = entity.selectNodes("//descendant-or-self::entity[@name='" + eName + "']");

            for (Element en : ens) {
                logger.info("saving indy:" + eName);
                // Entities with no child elements, a mismatched name, or the entity type named in
                // start are skipped; the start check keeps the entity that began the walk from
                // being saved again as its own authority.
                if (en.elements().size() == 0 || (!eName.equals(en.attributeValue("name")) || eName.equals(start)))
                    continue;
                // The publish flag is inverted here: a non-publishing call is treated as a
                // migration, which suppresses updates of already existing authorities.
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
            // An entity carrying an id attribute is matched to an existing authority by that id; a
            // missing stored document leaves oldRec null so the entity is saved as new under the
            // same id.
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
                // Without an id, the entity content is digested and looked up in the index, so
                // identical authority content maps onto one id instead of creating duplicates.
                String dig = CollectionTools.encrypt(entity);
                Map resp = findRecord(lunaCollectionId, Template.entityType.Independent, entity.attributeValue("name"),
                        SearchDAO.INTERNAL._DIGEST.toString() + ":\"" + dig + "\" ", null, null, null);
                if (resp != null) {
                    ArrayList<String> eid = (ArrayList) resp.get(SearchDAO.INTERNAL._ID.toString());
                    // Only the first match is used when several indexed authorities share the same
                    // digest.
                    id = CollectionTools.getAuthorityId(eid.get(0));
                    found = true;
                    logger.info("mapping id:" + id + " to digest" + dig);
                } else {
                    logger.info("generating new id for independent entity");
                    id = generateId(lunaCollectionId, Template.entityType.Independent);
                }
            }
            // The resolved id is written back into the caller's element, so the referencing record
            // keeps a pointer to the authority.
            entity.addAttribute("id", id);
            Record newRec = new Record(schema, Template.entityType.Independent, entity.createCopy(), id, user);
            newRec.setMetaInfo(user, action);
            // Batch ids of zero or below, including the -1 passed by the shorter overload, mean no
            // batch and are not recorded.
            if (batchId > 0) {
                newRec.setBatchId(batchId);
            }

            logger.debug("found:" + found + "\n\tref:" + entity.attributeValue("id") + "\n\tname:" + entity.attributeValue("name") + "\n\ttxt:"
                    + entity.getTextTrim());
            // A digest match means identical content is already stored, so nothing is saved for
            // it.
            if (!found) {
                if (oldRec != null) {
                    // Existing authorities are rewritten only outside migration and only when the
                    // content actually changed, avoiding needless saves and history entries.
                    if (!forMigration && CollectionTools.recordsDifferent(oldRec.getDocument(), newRec.getDocument())) {
                        saveRecordInternal(schema, Template.entityType.Independent, id, newRec, related, user, "updating entity");
                    }
                } else {
                    // A new authority with no child elements is never stored.
                    if (entity.elements().size() > 0) {
                        saveRecordInternal(schema, Template.entityType.Independent, id, newRec, related, user, "saving entity");
                        // The index is committed right away so a later entity in the same walk
                        // with the same content finds this one by digest instead of creating a
                        // second copy.
                        this.commitIndex();
                    }
                }
            }

        } catch (Exception e) {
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
        Hashtable<String, Collection> collectionMap = MediaServiceFacade.getInstance().getAllMediaCollections();
        if (collectionMap != null && !collectionMap.isEmpty()) {
            // The collection map is cloned so iteration is not disturbed if the facade's table
            // changes during startup.
            Hashtable<String, Collection> _collectionMap = (Hashtable<String, Collection>) collectionMap.clone();
            collectionCache = new ArrayList<Collection>(_collectionMap.size());
            for (String collectionId : _collectionMap.keySet()) {
                collectionCache.add(_collectionMap.get(collectionId));
                this.getRepository().initialize((Collection) _collectionMap.get(collectionId));

                Schema s = this.getSchema(collectionId);
                // Owners are cached up front from the schema creator so later permission checks
                // avoid reloading schemas.
                if (s != null)
                    collectionOwners.put(collectionId, CollectionTools.getCreator(s.getDocument()));
            }
            CollectionUtil.sortCollectionByName(this.collectionCache);
        }

        this.getFileManager().initializeManager();

        // The default collection must exist; its repository base path locates the shared template
        // directory and the search option beans apply to it.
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

        Set<Map.Entry<String, Collection>> collections = collectionMap.entrySet();
        for (Iterator<Map.Entry<String, Collection>> it = collections.iterator(); it.hasNext();) {
            Map.Entry<String, Collection> entry = it.next();
            Collection c = entry.getValue();
            Schema s = this.getSchema(c.getId());
            if (s != null)
                populateCollectionProperties(c, s);

        }

        // The scheduler starts before the watch job is registered below, and search is initialized
        // before media fields are read from it.
        sched = schedFact.getScheduler();
        sched.start();

        // initialize search
        searcher.initialize();

        for (String collectionId : collectionMap.keySet()) {

            LunaCollectionId lunaCollectionId = collectionMap.get(collectionId).getId();

            // If the owner lookup fails, the media field lookup runs with a null user.
            User user = null;
            try {
                String owner = getCollectionOwner(lunaCollectionId.toString());
                user = new User();
                user.setUsername(owner);
            } catch (Exception e) {
            }

            List<String> mediaFieldList = getAllMediaFields(lunaCollectionId, user);
            // Collections with no media fields get no entry in the cache.
            if (mediaFieldList != null && !mediaFieldList.isEmpty())
                this.collectionMediaFields.put(lunaCollectionId, mediaFieldList);
        }

        if (this.getWatchDir() != null) {
            // Quartz cron with a seconds field: the watch job fires once a minute, at second 10.
            Trigger trigger = TriggerBuilder.newTrigger().withIdentity("watchTrigger", "cron").withSchedule(CronScheduleBuilder.cronSchedule("10 * * * * ?"))
                    .build();
            // The job detail carries the application context in its data map so the job can reach
            // the beans.
            JobDetail jd = JobBuilder.newJob(WatchJob.class).withIdentity("watchJob", "watchGroup").storeDurably(true).build();
            jd.getJobDataMap().put("applicationContext", this.getApplicationContext());
            sched.scheduleJob(jd, trigger);
        }

        // Export tables are emptied on every startup.
        recordDataExportManager.clearDatabaseTables();

        if (this.populateTimestamp) {
            // start thread to populate timestamp.
            Thread t = new Thread(new PopulateTimestampThread());
            // The start time is appended so each timestamp thread gets a distinct name.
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

        // A null owner yields an empty list rather than matching collections whose owner is null.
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

    /**
     * A cached owner is returned unless a refresh is requested; when the schema cannot be loaded,
     * the previous cached value, possibly null, is returned unchanged.
     */
    public String getCollectionOwner(String collectionId, boolean updateCache) {
        String owner = this.collectionOwners.get(collectionId);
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
        // Null or invalid collection ids give a null schema without touching the repository; a
        // version of -1 is passed for the latest.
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

        boolean isSuperAdmin = false;
        // The user defaults to an empty username; if the current security subject cannot be read,
        // the permission check runs with that anonymous user and no super-admin role.
        User user = new User();
        user.setUsername("");
        try {
            Subject subject = SecurityUtils.getSubject();
            isSuperAdmin = subject.hasRole(PermissionManager.getRoleSuperAdmin());
            Object principal = subject.getPrincipal();
            PrincipalCollection pc = subject.getPrincipals();
            // A credentials id is copied only when the principals are of the credentials-bearing
            // type.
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

        // Permission is checked only when media was found; a missing media returns null rather
        // than throwing.
        if (mediaXml != null) {
            String owner = this.getCollectionOwner(lunaCollectionId.toString());
            List<String> permittedUsers = mediaXml.getRestrictedTo();
            // Access is granted against the media's restricted-to list, the collection owner, and
            // super-admin status from either the role or the super-admin list.
            if (!CollectionUtil.isPermitted(user, permittedUsers, owner, isSuperAdmin || isInSuperAdminList(user))) {
                throw new Exception("User has no permission to perform such action");
            }
        }

        return mediaXml;
    }

    public Record createNewRecord(Schema s, Template.entityType type, String eName, String id, User user) throws Exception {
        Record r = new Record(s, type, eName, id, user);
        return r;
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
        Element clonedDocRoot = clonedDoc.getRootElement();
        Element fieldList = (Element) clonedDocRoot.element("entityList");
        if (fieldList != null)
            fieldList.detach();
        Element mediaList = (Element) clonedDocRoot.element("mediaList");
        if (mediaList != null)
            mediaList.detach();
        Element meta = (Element) clonedDocRoot.element("meta");
        if (meta != null)
            meta.detach();
        this.getRepository().saveStatus(schema.getLunaCollectionId(), Template.entityType.Record, rec.getId(), clonedDoc);

        List<String> fields = new ArrayList<String>();
        fields.add(SearchDAO.INTERNAL._COMMIT.toString());
        fields.add(SearchDAO.INTERNAL._RELATED_ENTITY.toString());
        List<String> relatedEntities = null;
        // Only the commit flag and related entities of the first matching index entry are fetched,
        // so the index keeps these values when the record is reindexed.
        SearchResponseDAO sr = this.findRecords(schema.getLunaCollectionId(), null, null, SearchDAO.INTERNAL._RECORDID + ":" + rec.getId(), null, fields, null, null,
                0, 1, user);

        if (sr != null && sr.size() > 0) {
            String commit = null;
            try {
                // A missing or malformed commit value leaves commit null, which parseBoolean turns
                // into false.
                commit =
                        (String) ((List) sr.getResults(0).get(SearchDAO.INTERNAL._COMMIT.toString()))
                                .get(0);
            } catch (Exception e) {
            }

            rec.setCommit(Boolean.parseBoolean(commit));

            if (sr.getResults(0).containsKey(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
                relatedEntities = new ArrayList<String>();
                for (Object relEntityId : (java.util.Collection) sr.getResults(0).get(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
                    relatedEntities.add(relEntityId.toString());
                }
            }
        }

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

            // All hidden media are removed in one batched delete rather than one request each.
            if (inscribeMediaIdsToDelete.size() > 0) {
                publishManager.addPublishEntity(new PublishEntity(user.getId(), CollectionService.getCollectionById(schema.getLunaCollectionId()),
                        inscribeMediaIdsToDelete, PublishEntity.statusType.ACTIVE, PublishEntity.actionType.DELETE), user);
            }
        }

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
        List<MediaVo> linkedMedias = null;
        Record record = getRecord(schema.getLunaCollectionId(), Template.entityType.Record, null, recId, user, -1);
        List<String> mediaIds = record.getMappedMedias();
        if (mediaIds == null) {
            mediaIds = new ArrayList<String>();
        }

        // New ids are added only once each, and an id that is also listed for unlinking is never
        // added.
        for (String mediaId : newLinkedMediaIds) {
            if (!mediaIds.contains(mediaId)) {
                if ((mediaIdsToUnlink == null || !mediaIdsToUnlink.contains(mediaId))) {
                    mediaIds.add(mediaId);
                }
            }
        }

        //lets unlink media ids
        if (mediaIdsToUnlink != null && mediaIdsToUnlink.size() > 0) {
            // Unlinking is applied after adding, so an id in both lists ends up removed even if it
            // was already linked.
            mediaIds.removeAll(mediaIdsToUnlink);
        }

        if (CollectionUtils.isNotEmpty(mediaIds)) {
            LunaCollectionId lunaCollectionId = schema.getLunaCollectionId();
            // newLinkedMediaIds is only used to size the list; the loop below walks the merged
            // mediaIds.
            linkedMedias = new ArrayList<MediaVo>(newLinkedMediaIds.size());
            for (String mediaId : mediaIds) {
                MediaVo mediaXml = getMediaXml(lunaCollectionId, mediaId, true);
                if (mediaXml != null) {
                    linkedMedias.add(mediaXml);

                }
            }
        }

        // Unlinked ids are passed along so the mapping save can act on media that dropped off the
        // record.
        saveRecordMapping(schema, record, linkedMedias, mediaIdsToUnlink, user);
    }

}
