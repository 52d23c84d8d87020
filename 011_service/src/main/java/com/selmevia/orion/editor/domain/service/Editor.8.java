/*
 * Provides collection-editing operations on top of a search component and a repository: parsing
 * user query strings into field terms, queuing task batches on the Quartz scheduler, building
 * value lists for entity fields, and bulk find-and-replace. Find-and-replace runs in two phases.
 * It first collects matching record or media ids from search results, then loads, edits and saves
 * each item, with the index commit placed in a finally block. Every search path goes through the
 * searcher field and media loading through the repository field, so both must be assigned before
 * these methods run.
 */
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
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

public class Editor {
    private static final Logger logger = Logger.getLogger(com.selmevia.orion.editor.domain.service.Editor.class);
    protected RepositoryDAO repository;
    /**
     * Used by every search here, and by listValuesForEntity to map display field names to index
     * field names; unlike repository it has no setter in this class.
     */
    protected SearchDAO searcher;

    public enum replaceMode {
        VALUE, ENTIREFIELD
    };

    /**
     * Joins each value as prefix:value with OR and wraps the whole in parentheses, so prefix "id"
     * with values a and b gives "( id:a OR id:b )". A null or empty list yields an empty string
     * rather than empty parentheses, and values are inserted as given, without escaping.
     */
    private String buildOrQuery(String prefix, List<String> values) {
        String q = "";

        if (values != null) {
            for (String v : values) {
                if (!q.isEmpty())
                    q = q + " OR ";

                q = q + (prefix + ":" + v);
            }
        }

        if (!q.isEmpty())
            q = "( " + q + " )";

        return q;
    }

    /**
     * Splits a query into field terms at each operator match, which is an optional run of
     * identifier characters or a lone "*", followed by one "=", "|" or "^". Text from one match
     * start to the next becomes a term with every "=" turned into ":". For "title=cat creator=dog"
     * the first match starts at 0, so nothing is added; the second starts at 10 and adds
     * "title:cat " with its trailing space, and the tail gives "creator:dog". A null query returns
     * an empty list.
     */
    public List <String> parseTerms(String query) {
        List<String> terms = new ArrayList<String>();
        String REGEX_OPERATOR_DEFINITION = "(\\*|([$]*[a-zA-z0-9_])*)[=\\|\\^]{1}";
        Pattern OPERATOR_DEFINITION = Pattern.compile(REGEX_OPERATOR_DEFINITION, Pattern.CASE_INSENSITIVE);

        if (query != null) {
                Matcher matcher = OPERATOR_DEFINITION.matcher(query);
                String currentMatch = null;
                int lastStart = 0;
                while (matcher.find()) {
                        if (lastStart < matcher.start()) {
                                // A "*=" prefix marks a term without a field, so it is skipped and
                                // only the value remains: "*=cat" yields just "cat".
                                if (query.startsWith("*=", lastStart))
                                        lastStart = lastStart + 2;
                                currentMatch = query.substring(lastStart, matcher.start());
                                currentMatch = currentMatch.replace("=", ":");
                                terms.add(currentMatch);
                        }
                        lastStart = matcher.start();
                        if (query.startsWith("*=", lastStart))
                                lastStart = lastStart + 2;
                }

                if (query.startsWith("*=", lastStart))
                        lastStart = lastStart + 2;

                // Only this final term is trimmed and stripped of one trailing " AND" or " OR";
                // terms added inside the loop keep their spacing and any connective text before
                // the next operator.
                currentMatch = query.substring(lastStart, query.length());
                currentMatch = currentMatch.replace("=", ":").trim();
                if(currentMatch.endsWith(" AND"))
                        terms.add(currentMatch.substring(0, currentMatch.length() - 4));
                else if(currentMatch.endsWith(" OR"))
                        terms.add(currentMatch.substring(0, currentMatch.length() - 3));
                else
                    terms.add(currentMatch);
            // For wildcard terms each space-separated token is lowercased after its first colon,
            // keeping the field prefix as written, while AND and OR tokens in any case stay
            // unchanged: "Title:Ca* AND Subject:Dog" becomes "Title:ca* AND Subject:dog". A token
            // with no colon is lowercased whole.
            for(int i = 0; i < terms.size(); i++){
                // If this is a wild card search, lowercase the search terms
                if(SolrRepositorySearcher.isWildCardSearch(terms.get(i))){
                    String t = terms.get(i);
                    String term = "";
                    String[] tokens = t.split(" ");
                    for(int j = 0; j < tokens.length; j++){
                        if(term.length() > 0)
                            term += " ";

                        if(StringUtils.equalsIgnoreCase(tokens[j], "AND") || StringUtils.equalsIgnoreCase(tokens[j], "OR"))
                            term += tokens[j];
                        else{
                            String searchTerm = "";
                            if(tokens[j].contains(":")){
                                searchTerm = tokens[j].substring(tokens[j].indexOf(':') + 1, tokens[j].length());
                                tokens[j] = tokens[j].substring(0, tokens[j].indexOf(':') + 1);
                            }

                            if(!searchTerm.isEmpty())
                                term += tokens[j] + searchTerm.toLowerCase();
                            else
                                term += tokens[j].toLowerCase();
                        }
                    }
                    terms.set(i, term);
                }
            }

        }
        return terms;
    }

    /**
     * Wraps the single task in a one-element list and delegates, returning the same id as the list
     * form.
     */
    public String registerEvent(String name, GenericTask cjd)
            throws SchedulerException {
        ArrayList<GenericTask> jobs = new ArrayList<GenericTask>();
        jobs.add(cjd);
        return registerEvent(name, jobs);
    }

    /**
     * The id is the current time in milliseconds as a string, and the job and trigger are both
     * named name-id. Two calls with the same name in the same millisecond therefore produce the
     * same job name, which the scheduler rejects with a SchedulerException. The tasks, the id and
     * the application context travel in the job data map for AsyncJob to read when it fires.
     */
    public String registerEvent(String name, ArrayList<GenericTask> jobs)
            throws SchedulerException {
        Scheduler scheduler = getScheduler();
        String id = Long.toString(System.currentTimeMillis());
        JobDetail jd = new JobDetail(name + "-" + id, "generic", AsyncJob.class);
        // A durable job stays stored in the scheduler after its one-shot trigger has fired.
        jd.setDurability(true);
        jd.getJobDataMap().put("JOBS", jobs);
        jd.getJobDataMap().put("ID", id);
        jd.getJobDataMap().put("applicationContext", getApplicationContext());

        // Every registration uses the job's name for its trigger in the same group, and the job fires about 5000 ms
        // after being scheduled.
        Trigger trigger = new SimpleTrigger(name + "-" + id, "group1", new Date(
                System.currentTimeMillis() + 5000));
        scheduler.scheduleJob(jd, trigger);
        return id;
    }

    /**
     * A failed schema lookup is only logged. The template then stays null, as it does for a null
     * collection id, and the value search proceeds without it. The returned values come from the
     * response, filtered by the same prefix and limit.
     */
    public java.util.Collection<String> listValuesForField(LunaCollectionId lcid,
            Template.entityType type, String entityName, String field, String prefix,
            int num, User user) {
        Template template = null;
        if (lcid != null) {
            try {
                template = getSchema(lcid).getTemplate();
            } catch (Exception e) {
                logger.error(e);
            }
        }
        SearchResponseDAO sr = getUniqueValueList(lcid, template, type,
                entityName, field, prefix, num, user);
        return sr.getValueList(prefix, num);
    }

    /**
     * Builds one display string per matching entity from fields in the entity's display map.
     * Fields are joined by " | " and multiple values by " : ", each value is cut to maxLength
     * characters, and the requested field is wrapped in <b> and </b>, followed by "&&&" and the
     * authority id. Returns null when the search gives no response or no hits, and an empty list
     * when the entity has no display map.
     */
    public java.util.Collection<String> listValuesForEntity(LunaCollectionId lcid,
            String entityName, String field, String prefix, int num,
            int maxLength, User user) {
        List<String> results = null;
        Template template = null;
        if (lcid != null) {
            try {
                template = getSchema(lcid).getTemplate();
            } catch (Exception e) {
                logger.error(e);
            }
        }
        SearchResponseDAO sr = getUniqueValueList(lcid, template,
                Template.entityType.Independent, entityName, field, prefix, num, user);
        if (sr != null && sr.totalNumFound() > 0) {
            Entity entity = Entity.getEntity(template.getPrimaryEntity(),
                    entityName);
            results = new ArrayList<String>(sr.size());
            Map<String, String> fieldMap = entity.getFieldDisplayMap(true);
            if (fieldMap != null) {
                int n = sr.size();
                for (int i = 0; i < n; i++) {
                    StringBuilder thisResult = new StringBuilder();
                    Map<String, java.util.Collection<Object>> fieldValueMap = sr
                            .getResults(i);
                    // j counts display fields found in the hit, including ones whose value list is
                    // null. After three, only the requested field is still appended. With display
                    // fields title, creator, date, subject in that order and field subject, the
                    // result is "t | c | d | <b>s</b>" before the "&&&" suffix.
                    int j = 0;
                    boolean isFieldMatched = false;
                    for (String fieldName : fieldMap.keySet()) {
                        // Display names are translated to index field names with the collection
                        // template before they are looked up in the hit.
                        String ifieldName = searcher.getInternalFieldName(
                                fieldName, template, null);
                        if (fieldValueMap.containsKey(ifieldName)) {
                            if (isFieldMatched && j >= 3)
                                break;
                            if (j >= 3 && !fieldName.equals(field))
                                continue;
                            List<Object> fieldValueList = (List<Object>) fieldValueMap
                                    .get(ifieldName);
                            if (fieldValueList != null) {
                                if (j > 0)
                                    thisResult.append(" | ");
                                if (fieldName.equals(field))
                                    thisResult.append("<b>");
                                int size = fieldValueList.size();

                                for (int k = 0; k < size; k++) {
                                    if (k > 0)
                                        thisResult.append(" : ");
                                    String fieldValue = (String) fieldValueList
                                            .get(k);
                                    thisResult
                                            .append(fieldValue.length() > maxLength ? fieldValue
                                                    .substring(0, maxLength)
                                                    : fieldValue);
                                }
                                if (fieldName.equals(field))
                                    thisResult.append("</b>");
                            }
                            j++;
                        }
                    }
                    thisResult.append("&&&");
                    // The entity id is the first value of the internal id field, passed through
                    // CollectionTools.getAuthorityId and appended after the "&&&" separator.
                    String entityId = ((List<?>) fieldValueMap.get(SearchDAO.INTERNAL._ID
                            .toString())).get(0).toString();
                    thisResult.append(CollectionTools.getAuthorityId(entityId));
                    results.add(thisResult.toString());
                }
            }
        }
        return results;
    }

    /**
     * Collects the ids of all hits page by page, 100 per request, into a set so that an item seen
     * twice is edited once; it then loads, edits and saves each item. A null type is treated as
     * Record. Progress goes to logObj when one is given, otherwise to the class logger. The index
     * commit runs in the finally block, so items saved before an exception are still committed
     * while the exception propagates to the caller.
     */
    public void findAndReplace(Schema schema, Template.entityType type, String entityName, String query, String findField,
                               String findValue, String repValue, Editor.replaceMode mode, User user, LogObject logObj) throws Exception {

        int start = 0;
        int num = 100;

        if (type == null)
            type = Template.entityType.Record;

        java.util.Collection<String> ids = new HashSet<String>();
        java.util.Collection<String> f = new ArrayList<String>();
        // The id field requested here must match the one read from each hit in the loop below: the
        // media id for Media, and the record id for every other type.
        if (type != Template.entityType.Media)
            f.add(SearchDAO.INTERNAL._RECORDID.toString());
        else
            f.add(SearchDAO.INTERNAL._MEDIAID.toString());

        if (logObj != null) {
            logObj.log("searching...");
            logObj.log("EDITOR: find&replace - " + schema.getLunaCollectionId()
                    + "[" + type + ":" + entityName + "] \n\tquery:" + query
                    + "\n\tfind:" + findField + " [" + findValue + "]\n\t"
                    + "repl:" + repValue + " mode:" + mode + " \n\tby:"
                    + user.getId());
        } else {
            logger.warn("searching...");
            logger.warn("EDITOR: find&replace - " + schema.getLunaCollectionId()
                    + "[" + type + ":" + entityName + "] \n\tquery:" + query
                    + "\n\tfind:" + findField + " [" + findValue + "]\n\t"
                    + "repl:" + repValue + " mode:" + mode + " \n\tby:"
                    + user.getId());
        }
        // Builds a filter on the internal type field that matches either the InscribeMedia type or
        // the requested type, both written through their toString values.
        StringBuilder filterQuery = new StringBuilder();
        filterQuery.append(SearchDAO.INTERNAL._TYPE).append(":(").append(Template.entityType.InscribeMedia.toString()).append(" ")
                .append(type).append(" )");

        List<LunaCollectionId> currentCollectionIds = new ArrayList<LunaCollectionId>();
        currentCollectionIds.add(schema.getLunaCollectionId());
        findRecordMedia(currentCollectionIds, user, query, null, null, true, f, null, null, start, num);

        SearchResponseDAO sr = findRecords(schema.getLunaCollectionId(), null, entityName, query,
                filterQuery.toString(), f, null, null, start, num);

        if (logObj == null)
            logger.info("TOTAL RESULTS:" + sr.totalNumFound());
        else
            logObj.log(sr.totalNumFound() + " records found...\r\n"
                    + "compiling results\r\n");
        // The bound is re-read from each new response. With 250 hits, pages start at 0, 100 and
        // 200, and the loop stops once start reaches 300.
        while (start < sr.totalNumFound()) {
            for (int i = 0; i < sr.size(); i++) {
                Map<String, java.util.Collection<Object>> m = sr.getResults(i);
                if (type == Template.entityType.Media) {
                    ids.add((String) m.get(
                            SearchDAO.INTERNAL._MEDIAID.toString()).iterator().next());
                } else {
                    ids.add((String) m.get(
                            SearchDAO.INTERNAL._RECORDID.toString()).iterator().next());
                }
            }
            start += num;
            // Later pages are fetched with the same query and filter query as the first page.
            sr = findRecords(schema.getLunaCollectionId(), null, entityName,
                    query, filterQuery.toString(), f, null, null, start, num);
        }
        if (logObj != null) {
            logObj.log("replacing...");
        } else {
            logger.info("replacing....");
        }
        // Record saves carry this note; media saves are labelled with the find field plus "
        // replace" instead.
        String note = "find and replace:" + findValue + " for " + repValue
                + " in " + findField;
        try {
            for (String id : ids) {
                if (logObj != null) {
                    logObj.log(schema.getLunaCollectionId() + ": "
                            + type.toString() + "-" + id);
                } else {
                    logger.info(schema.getLunaCollectionId() + ": "
                            + type.toString() + "-" + id);
                }
                // Media items are loaded from the repository directly, while records go through
                // getRecord and are saved back as a document under the same id.
                if (type == Template.entityType.Media) {
                    MediaVo m = repository.getMedia(schema.getLunaCollectionId(), id, true);
                    m.replaceValue(findField, findValue, repValue);
                    saveMedia(schema.getLunaCollectionId(), m, user, findField
                            + " replace", false);
                } else {
                    Record r = getRecord(schema.getLunaCollectionId(), type,
                            null, id, user, -1, false);

                    r.replaceValue(findField, findValue, repValue);
                    saveRecord(schema, type, id, r.getDocument(), user, note);
                }
            }
        } finally {
            commitIndex();
        }
        if (logObj != null) {
            logObj.log("find and replace complete...");
        } else {
            logger.info("find and replace complete...");
        }
    }

    /**
     * Processes a single page, using the task's offset and page size, rather than looping over all
     * hits. It takes ids from the media search result list instead of from the findRecords
     * response. Each edited item is stamped with the task id. The task status ends as 4 when
     * editing throws and as 2 otherwise, including when the search finds nothing. Exceptions
     * during editing are logged and recorded in the status, not rethrown.
     */
    public void findAndReplace(FindReplace findReplaceObj, User user) throws Exception {
        int start = findReplaceObj.getOffset();
        int num = findReplaceObj.getPageSize();

        LunaCollectionId lunaCollId = new LunaCollectionId(findReplaceObj.getCollectionId());
        java.util.Collection<String> ids = new HashSet<String>();
        java.util.Collection<String> f = new ArrayList<String>();
        f.add(SearchDAO.INTERNAL._COLLECTION.toString());
        // An entity type name that is not a Template.entityType constant makes valueOf throw
        // IllegalArgumentException here, before any search or status change.
        if (Template.entityType.valueOf(findReplaceObj.getEntityType()) == Template.entityType.Record)
            f.add(SearchDAO.INTERNAL._RECORDID.toString());
        else
            f.add(SearchDAO.INTERNAL._MEDIAID.toString());

        logger.warn("searching...");
        logger.warn("EDITOR: find&replace - " + findReplaceObj.getCollectionId()
                + "] \n\tquery:" + findReplaceObj.getQuery()
                + "\n\tfind:" + findReplaceObj.getFindField() + " [" + findReplaceObj.getFindValue() + "]\n\t"
                + "repl:" + findReplaceObj.getReplaceValue() + " \n\tby:" + user.getId());

        StringBuilder filterQuery = new StringBuilder();
        filterQuery.append(SearchDAO.INTERNAL._TYPE).append(":(").append(Template.entityType.InscribeMedia.toString()).append(" ")
                .append(findReplaceObj.getEntityType()).append(" )");
		Template.entityType type = Template.entityType.valueOf(findReplaceObj.getEntityType());

        List<LunaCollectionId> currentCollectionIds = new ArrayList<LunaCollectionId>();
        currentCollectionIds.add(lunaCollId);

        String replaceQuery = SearchDAO.INTERNAL._FIND_REPLACE_ID.toString() + ':' + findReplaceObj.getId();
        boolean failed = false;

        InscribeMediaSearchResult mediaResult = findRecordMedia(currentCollectionIds, user, findReplaceObj.getQuery(), null, null, true, f, null, null, start, num);

        // Editing happens only when the media search returns a non-empty list; otherwise no item
        // is touched and the task still ends with status 2.
        if(mediaResult != null && CollectionUtils.isNotEmpty(mediaResult.getMediaList())) {
            findRecords(lunaCollId, null, null, findReplaceObj.getQuery(), filterQuery.toString(),
                                              f, null, null, start, num);

            logger.info("TOTAL RESULTS:" + mediaResult.getMediaList().size());
            for (int i = 0, n = mediaResult.getMediaList().size(); i < n; i++) {
                final InscribeMedia inscribeMedia = (InscribeMedia) mediaResult.getMediaList().get(i);
                if (type == Template.entityType.Media) {
                    // Each InscribeMedia hit contributes either its media id or its record id,
                    // depending on the task's entity type, and the set drops duplicates.
                    ids.add(String.valueOf(inscribeMedia.getMediaId()));
                } else {
                    ids.add(String.valueOf(inscribeMedia.getRecordId()));
                }
            }
            logger.info("replacing....");
            String note = "find and replace:" + findReplaceObj.getFindValue() + " for " + findReplaceObj.getReplaceValue() + " in " + findReplaceObj.getFindField();
            try {
                for (String id : ids) {
                    logger.info(lunaCollId + ": " + type.toString() + "-" + id);

                    if (type == Template.entityType.Media) {
                        MediaVo m = repository.getMedia(lunaCollId, id, true);
                        // Media fields are addressed without the "field_" prefix, so the first six
                        // characters of the find field are cut off, while records receive the full
                        // name. A find field shorter than six characters throws here and ends in
                        // status 4.
                        m.replaceValue(findReplaceObj.getFindField().substring("field_".length()),
                                findReplaceObj.getFindValue(), findReplaceObj.getReplaceValue());
                        m.addFindReplaceId(findReplaceObj.getId());
                        // Media saves here pass true as the last argument, where the other
                        // find-and-replace overload passes false.
                        saveMedia(lunaCollId, m, user, findReplaceObj.getFindField() + " replace", true);
                    }
                    else {
                        Record r = getRecord(lunaCollId, type, null, id, user, -1, false);
                        r.replaceValue(findReplaceObj.getFindField(), findReplaceObj.getFindValue(), findReplaceObj.getReplaceValue());
                        r.addFindReplaceId(findReplaceObj.getId());
                        saveRecord(getSchema(lunaCollId), type, id, r.getDocument(), user, note);
                    }
                }
            } catch (Exception e) {
                logger.error("find and replace failed...", e);
                // A failure sets status 4, and status 2 is then not set afterwards.
                failed = true;
                findReplaceObj.setStatus(4);
            } finally {
                commitIndex();
            }
        }
        // Swaps the task's query for a match on the find-replace id field with this task's id, the
        // id that addFindReplaceId attached to each edited item; this happens whether or not
        // editing failed.
        findReplaceObj.setQuery(replaceQuery.toString());
        logger.error("*********** Total Obeservers for Find replace task = " + findReplaceObj.countObservers());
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

    /**
     * Runs the same search as the full overload, with no filter query.
     */
    public SearchResponseDAO findRecords(LunaCollectionId lunaCollectionId,
            Template.entityType type, String entityName, String query,
            java.util.Collection<String> fields, java.util.Collection<String> sort,
            java.util.Collection<String> facets, int start, int length)
            throws Exception {
        return findRecords(lunaCollectionId, type, entityName, query, null,
                fields, sort, facets, start, length);
    }

    /**
     * Trims the query and removes one trailing " AND" or " OR", so "a:1 AND" becomes "a:1" but
     * "a:1 AND OR" only becomes "a:1 AND". Null fields become an empty list. No template is passed
     * when the collection id is null or equals Collection.DEFAULT_LCID.
     */
    public SearchResponseDAO findRecords(LunaCollectionId lunaCollectionId,
            Template.entityType type, String entityName, String query, String filterQuery,
            java.util.Collection<String> fields, java.util.Collection<String> sort,
            java.util.Collection<String> facets, int start, int length)
            throws Exception {

        if (fields == null)
            fields = new ArrayList<String>();

        // handle query ends with OR AND
        if (null != query) {
            query = query.trim();
            if (query.endsWith(" AND")) {
                query = query.substring(0, query.length() - 4);
            } else if (query.endsWith(" OR")) {
                query = query.substring(0, query.length() - 3);
            }
        }

        return searcher.findRecords(
                lunaCollectionId,
                ((lunaCollectionId == null || lunaCollectionId
                        .equals(Collection.DEFAULT_LCID)) ? null : getSchema(
                        lunaCollectionId).getTemplate()), type, entityName,
                query, filterQuery, fields, sort, facets, start, length);
    }

    /**
     * Requests only the first hit (start 0, length 1) and returns its field map. Unlike
     * findRecords, it keeps a trailing AND or OR in the query, sends no filter query, and looks up
     * the schema for Collection.DEFAULT_LCID as well.
     */
    public Map<String, java.util.Collection<Object>> findRecord(
            LunaCollectionId lunaCollectionId, Template.entityType type, String entityName,
            String query, java.util.Collection<String> fields,
            java.util.Collection<String> sort, java.util.Collection<String> facets)
            throws Exception {
        if (fields == null)
            fields = new ArrayList<String>();
        SearchResponseDAO resp = searcher.findRecords(lunaCollectionId,
                (lunaCollectionId == null ? null : getSchema(lunaCollectionId)
                        .getTemplate()), type, entityName, query, fields, sort,
                facets, 0, 1);

        return resp.getResults(0);
    }
}
