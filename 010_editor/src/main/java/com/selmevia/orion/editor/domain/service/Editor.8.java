package com.selmevia.orion.editor.domain.service;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.FindReplace;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.Entity;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.InscribeMediaSearchResult;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.jobs.AsyncJob;
import com.selmevia.orion.editor.jobs.GenericTask;
import com.selmevia.orion.editor.jobs.LogObject;
import com.selmevia.orion.editor.lucene.SolrRepositorySearcher;
import com.selmevia.orion.editor.support.CollectionTools;
import com.selmevia.orion.editor.support.RepositoryDAO;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import com.selmevia.security.permission.PermissionManager;
import com.selmevia.security.util.SubjectUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

public class Editor {

    private static final Logger logger = Logger.getLogger(Editor.class);

    public enum replaceMode {
        VALUE,
        ENTIREFIELD
    }

    /**
     * Builds "( p:a OR p:b )" from the values. A null or empty list gives "" rather than "()", so
     * callers can test for an empty result.
     */
    private String buildOrQuery(String prefix, List<String> values) {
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
        // Splits the query at each "field=", "field|" or "field^" operator token; a bare "*="
        // counts as a token too. The class range A-z also admits the six punctuation characters
        // between Z and a.
        String REGEX_OPERATOR_DEFINITION = "(\\*|([$]*[a-zA-z0-9_])*)[=\\|\\^]{1}";
        Pattern OPERATOR_DEFINITION = Pattern.compile(REGEX_OPERATOR_DEFINITION, Pattern.CASE_INSENSITIVE);

        if (query != null) {
            Matcher matcher = OPERATOR_DEFINITION.matcher(query);
            int lastStart = 0;
            while (matcher.find()) {
                if (lastStart < matcher.start()) {
                    // A leading "*=" marks an any-field term, so it is skipped rather than kept;
                    // the term's text starts after it.
                    if (query.startsWith("*=", lastStart))
                    {
                        lastStart += 2;
                    }
                    // Each term runs from the previous operator up to the next one, so it keeps
                    // its trailing connective (e.g. "title=cat AND " becomes "title:cat AND ").
                    // Only the first "=" in the operator becomes ":", as in Solr field syntax.
                    String currentMatch = query.substring(lastStart, matcher.start()).replace("=", ":");
                    terms.add(currentMatch);
                }
                // The next term starts at this operator, so the field name stays attached to its
                // value.
                lastStart = matcher.start();
                if (query.startsWith("*=", lastStart))
                    lastStart += 2;
            }

            if (query.startsWith("*=", lastStart))
                lastStart += 2;
            // The tail after the last operator is the final term; when the query has no operators
            // at all, the whole query becomes one term.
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
                                // Only the first ':' splits a token, so a value that itself holds
                                // ':' is lowercased whole after the field prefix.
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
        ArrayList<GenericTask> jobs = new ArrayList<GenericTask>();
        jobs.add(cjd);
        return (registerEvent(name, jobs));
    }

    /**
     * Stores the task list in a durable Quartz job that runs once, five seconds after scheduling.
     * The returned id is the millisecond timestamp that is also placed in the job data under "ID".
     */
    public String registerEvent(String name, ArrayList<GenericTask> jobs) throws SchedulerException {
        Scheduler scheduler = getScheduler();

        // Two calls in the same millisecond with the same name give the same job identity.
        String id = Long.toString(System.currentTimeMillis());
        // define the job and tie it to the AsyncJob class
        JobBuilder jobBuilder = JobBuilder.newJob(AsyncJob.class).
                withIdentity(name + "-" + id, "generic").storeDurably(true);

        JobDetail jd = jobBuilder.build();
        jd.getJobDataMap().put("JOBS", jobs);
        jd.getJobDataMap().put("ID", id);
        // The application context goes into the job data so that AsyncJob can look up beans when
        // it runs off the request thread.
        jd.getJobDataMap().put("applicationContext", getApplicationContext());

        // Trigger the job to run once, 5 seconds from now
        Trigger trigger = TriggerBuilder.newTrigger()
                .withIdentity("trigger1", "group1")
                .startAt(new Date(System.currentTimeMillis() + 5*1000L))
                .build();

        // Tell quartz to schedule the job using our trigger
        scheduler.scheduleJob(jd, trigger);

        return id;
    }

    /**
     * A schema lookup that fails is only logged; the search then runs with a null template.
     */
    public java.util.Collection<String> listValuesForField(LunaCollectionId lcid, Template.entityType type, String entityName, String field, String prefix, int num, User user) {
        Template template = null;
        if (lcid != null) {
            try {
                template = getSchema(lcid).getTemplate();
            } catch (Exception e) {
                logger.error(e);
            }
        }

        SearchResponseDAO sr = getUniqueValueList(lcid, template, type, entityName, field, prefix, num, user);
        return sr.getValueList(prefix, num);
    }

    /**
     * Builds one suggestion string per hit: up to three field values joined by " | ", with the
     * requested field wrapped in <b>, then "&&&" and the authority id. Returns null when nothing
     * is found.
     */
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
        SearchResponseDAO sr = getUniqueValueList(lcid, template, Template.entityType.Independent, entityName, field, prefix, num, user);
        if ((sr != null) && (sr.totalNumFound() > 0)) {
            // Here the template must be non-null. If the schema lookup above failed and hits were
            // still found, this line throws a NullPointerException.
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
                    // Fields are taken in the display map's order. Once three fields have been
                    // appended and the requested field has been seen, the loop stops. Before that
                    // point, a requested field that comes later is still appended as a fourth
                    // entry.
                    for (String fieldName : fieldMap.keySet()) {
                        String ifieldName = searcher.getInternalFieldName(fieldName, template, null);
                        if (fieldValueMap.containsKey(ifieldName)) {
                            if (isFieldMatched && (j >= 3)) {
                                break;                          // Field has been matched and more than 3 fields are present so, break
                            }                                   // loop and show only 3 fields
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
                                        // Each value is cut to maxLength characters. When there
                                        // are several values, they are joined with " : ".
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
                    // The first _ID value of the hit is turned into the authority id placed after
                    // "&&&". A hit with no _ID fails here.
                    String entityId = ((List<Object>) fieldValueMap.get(SearchDAO.INTERNAL._ID.toString())).get(0).toString();
                    thisResult.append(CollectionTools.getAuthorityId(entityId));
                    results.add(thisResult.toString());
                }
            }
        }
        return results;
    }

    /**
     * Gathers every matching id page by page, then edits and saves each record or media item. The
     * index is committed even if a save throws.
     */
    public void findAndReplace(Schema schema, Template.entityType type, String entityName, String query, String findField, String findValue, String repValue, replaceMode mode, User user, LogObject logObj) throws Exception {
        int start = 0;
        int num = 100;
        if (type == null) {
            type = Template.entityType.Record;
        }
        // A set is used so that an id returned on more than one page is edited only once.
        java.util.Collection<String> ids = new HashSet<String>();
        //only return the id field
        java.util.Collection<String> f = new ArrayList<String>();
        if (type == Template.entityType.Record) {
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

        StringBuilder filterQuery = new StringBuilder();
        filterQuery.append(SearchDAO.INTERNAL._TYPE).append(":(").append(Template.entityType.InscribeMedia.toString()).append(" ")
                .append(type).append(" )");

        List<LunaCollectionId> currentCollectionIds = new ArrayList<LunaCollectionId>();
        currentCollectionIds.add(schema.getLunaCollectionId());
        this.findRecordMedia(currentCollectionIds, user, query, null, null, true, f, null,null, start, num);

        // The first page is searched with no entity type but with the _TYPE filter. The later
        // pages below are searched with the type and no filter, so the pages can come from
        // different result sets.
        SearchResponseDAO sr = findRecords(schema.getLunaCollectionId(), null, entityName, query, filterQuery.toString(), f, null, null, start, num, user);
        if (logObj == null) {
            logger.info("TOTAL RESULTS:" + sr.totalNumFound());
        } else {
            logObj.log(sr.totalNumFound() + " records found...\r\ncompiling results\r\n");
        }
        // Paging stops once start passes the total reported by the latest response. With num = 100
        // and 250 hits, the pages start at 0, 100 and 200.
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

            // A page read after an edit is already applied is not a concern here, because no edits
            // happen until every id has been collected.
            sr = findRecords(schema.getLunaCollectionId(), type, entityName, query, f, null, null, start, num, user);
        }

        if (logObj != null) {
            logObj.log("replacing...");
        } else {
            logger.info("replacing....");
        }
        String note = "find and replace:" + findValue + " for " + repValue + " in " + findField;

        try {
            for (String id : ids) {
                if (logObj != null) {
                    logObj.log(schema.getLunaCollectionId() + ": " + type.toString() + "-" + id);
                } else {
                    logger.info(schema.getLunaCollectionId() + ": " + type.toString() + "-" + id);
                }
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
            // Commits whatever was saved before a failure, so a partial replace stays indexed.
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
     * set to 4 when a save throws, but the final line always sets it to 2, which replaces the 4.
     */
    public void findAndReplace(FindReplace findReplaceObj, User user) throws Exception{
        int start = findReplaceObj.getOffset();
        int num = findReplaceObj.getPageSize();
        LunaCollectionId lunaCollId = new LunaCollectionId(findReplaceObj.getCollectionId());
        java.util.Collection<String> ids = new HashSet<String>();
        //only return the id field
        java.util.Collection<String> f = new ArrayList<String>();
        f.add(SearchDAO.INTERNAL._COLLECTION.toString());
        // valueOf throws IllegalArgumentException for a type name the enum does not know.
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
        // After the run, the job's query becomes "_FIND_REPLACE_ID:<id>", so it then selects the
        // items this job stamped.
        replaceQuery.append(SearchDAO.INTERNAL._FIND_REPLACE_ID.toString()).append(":").append(findReplaceObj.getId());

        InscribeMediaSearchResult mediaResult = this.findRecordMedia(currentCollectionIds, user, findReplaceObj.getQuery(), null, null, true, f, null,null, start, num);

        if(mediaResult != null && CollectionUtils.isNotEmpty(mediaResult.getMediaList())){
            findRecords(lunaCollId, null, null, findReplaceObj.getQuery(), filterQuery.toString(), f, null, null, start, num, user);
            logger.info("TOTAL RESULTS:" + mediaResult.getMediaList().size());
            int n = mediaResult.getMediaList().size();
            for(int i = 0; i < n; i++){
                InscribeMedia media = (InscribeMedia) mediaResult.getMediaList().get(i);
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
                        // For media, the leading "field_" prefix is removed from the find field;
                        // for records, it is kept.
                        media.replaceValue(findReplaceObj.getFindField().substring("field_".length()), findReplaceObj.getFindValue(), findReplaceObj.getReplaceValue());
                        // Each edited item is stamped with the job id so that the query set below
                        // can find it.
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
                logger.error("find and replace failed...", e);
                findReplaceObj.setStatus(4);
            }finally {
                commitIndex();
            }

        }
        findReplaceObj.setQuery(replaceQuery.toString());
        logger.error("*********** Total Obeservers for Find replace task = " + findReplaceObj.countObservers());
        findReplaceObj.setStatus(2);
        logger.info("find and replace complete...");
    }

    protected RepositoryDAO repository;
    protected SearchDAO searcher;

    public RepositoryDAO getRepository() {
        return repository;
    }

    public void setRepository(RepositoryDAO repository) {
        this.repository = repository;
    }

    public SearchResponseDAO findRecords(LunaCollectionId lunaCollectionId,
                                         Template.entityType type, String entityName, String query, java.util.Collection<String> fields, java.util.Collection<String> sort,
                                         java.util.Collection<String> facets, int start, int length, User user) throws Exception {
        return findRecords(lunaCollectionId, type, entityName,query, null, fields, sort, facets, start, length, user);
    }

    public SearchResponseDAO findRecords(LunaCollectionId lunaCollectionId,
                                         Template.entityType type, String entityName, String query, String filterQuery, java.util.Collection<String> fields, java.util.Collection<String> sort,
                                         java.util.Collection<String> facets, int start, int length, User user) throws Exception {
        return findRecords(lunaCollectionId, type, entityName, query, filterQuery, fields, sort, facets, start, length, user, user);
    }

    public SearchResponseDAO findRecords(LunaCollectionId lunaCollectionId,
                                         Template.entityType type, String entityName, String query, String filterQuery, java.util.Collection<String> fields, java.util.Collection<String> sort,
                                         java.util.Collection<String> facets, int start, int length, User recordUser, User mediaUser) throws Exception {

        // The caller's fields collection is extended in place with the two restriction fields, so
        // it must be mutable.
        if (fields == null)
            fields = new ArrayList<String>();

        if (query != null) {
            query = query.trim();
            // A dangling trailing connective would make the query invalid, so it is removed.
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
        int credentialsId = -1;

        // With no Shiro subject bound, such as on a background job thread, the role check is
        // skipped here. The user lists below then decide.
        try {
            Subject subject = SecurityUtils.getSubject();
            isSuperAdmin = subject.hasRole(PermissionManager.getRoleSuperAdmin());
            credentialsId = SubjectUtils.getCredentialsId(subject);
        }catch(Exception e){
            logger.debug("No subject obtained");
        }

        if(!isSuperAdmin) isSuperAdmin = isInSuperAdminList(recordUser) || isInSuperAdminList(mediaUser);

        List<String> cids = new ArrayList<String>();
        if(recordUser != null) {
            // Collections owned by the record user take precedence; those of the media user are
            // used only when there is no record user.
            cids = getOwnedCollections(recordUser.getUsername());
        }else if(mediaUser != null)  {
            cids = getOwnedCollections(mediaUser.getUsername());
        }

        String restrictionFilter = "";
        // The filter matches "username OR credentialsId" on the record restriction field when
        // there is a record user, or else on the media restriction field. A credentials id of zero
        // or below is left out. For example, "bob" with id 42 gives "_RECORD_RESTRICTED_TO:(bob OR
        // 42)".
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

        // Super admins bypass the restriction query entirely.
        if(!isSuperAdmin)
            query = buildRestrictionQuery(lunaCollectionId, cids, restrictionFilter, query);

        // The default collection id, like a null id, gets no template.
        return searcher.findRecords(lunaCollectionId,
                (lunaCollectionId != null && !lunaCollectionId.equals(Collection.DEFAULT_LCID))
                        ? getSchema(lunaCollectionId).getTemplate() : null, type, entityName, query, filterQuery, fields, sort,
                facets, start, length);
    }

}
