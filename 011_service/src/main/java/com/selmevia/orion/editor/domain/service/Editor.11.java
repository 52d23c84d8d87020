/*
 * Links media to records in a search index by matching a record's link-field value against media
 * file names, and builds lists of media paired with their record's field values. Each search
 * method builds query and filter strings in Lucene syntax, escaping bare terms with
 * escapeQueryChars and quoted phrases with escapePhrase, and passes them to findRecords, findMedia
 * or findRecordMedia. The linking methods read each hit as a map from field name to a list of
 * values, take the first value, and store links through saveRecordMediaMapping using the schema
 * that getSchema returned first. Separately, an in-memory list of collections is kept sorted by
 * name; it starts null and must be supplied through setCollectionCache before any lookup, add,
 * update or remove.
 */
package com.selmevia.orion.editor.domain.service;

import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.Media;
import com.selmevia.inscribe.util.CollectionUtil;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.InscribeMediaRecord;
import com.selmevia.orion.editor.domain.InscribeMediaSearchResult;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.lucene.SolrRepositorySearcher;
import com.selmevia.orion.editor.support.FileManagerDAO;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import com.selmevia.orion.editor.util.SolrRecordUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class Editor {
    private static final Logger logger = Logger.getLogger(Editor.class);

    private FileManagerDAO fileManager;

    /**
     * Starts null, and the cache methods iterate or add to it without a null check, so
     * setCollectionCache must run first with a list that allows add and remove.
     */
    protected List<Collection> collectionCache = null;

    public FileManagerDAO getFileManager() {
        return this.fileManager;
    }

    /**
     * Puts a backslash before every Lucene query operator character and every whitespace
     * character, for values written into a query as bare terms. For example, the batch id b-7 x
     * becomes b\-7\ x. Null is returned unchanged.
     */
    private static String escapeQueryChars(String s) {
        if (s == null) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            // Each character is tested on its own, so a pair such as && becomes \&\&.
            if ("\\+-!():^[]\"{}~*?|&;/".indexOf(c) >= 0 || Character.isWhitespace(c)) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Escapes a value that is placed between double quotes, where only the backslash and the quote
     * itself are special. Null is returned unchanged.
     */
    private static String escapePhrase(String s) {
        if (s == null) {
            return s;
        }
        // Backslashes are doubled before quotes are escaped, because the other order would double
        // the backslash just added before each quote. For example, a"b\ becomes a\"b\\.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public void setFileManager(FileManagerDAO filemanager) {
        this.fileManager = filemanager;
    }

    public List<Collection> getCollectionCache() {
        return collectionCache;
    }

    /**
     * Linear scan that returns the first cached collection whose id equals lcId, or null when none
     * matches.
     */
    public Collection getCollectionById(LunaCollectionId lcId) {
        Collection col = null;
        Iterator<Collection> iter = collectionCache.iterator();
        while (iter.hasNext()) {
            col = iter.next();
            if (col.getId().equals(lcId)) {
                return col;
            }
        }
        return null;
    }

    /**
     * Appends without checking for an existing entry with the same id, then re-sorts the whole
     * list by name, so the cache stays in name order after every add.
     */
    public void addToCollectionCache(Collection collection) {
        collectionCache.add(collection);
        CollectionUtil.sortCollectionByName(this.collectionCache);
    }

    public void setCollectionCache(List<Collection> collectionCache) {
        this.collectionCache = collectionCache;
    }

    /**
     * Replaces the entry that has the same id by removing it before adding, so no duplicate is
     * left behind; when the id is not cached yet this acts as a plain add.
     */
    public void updateCollectionCache(Collection collection) {
        removeFromCollectionCache(collection);
        addToCollectionCache(collection);
    }

    /**
     * Removes only the first entry with a matching id. Removing through the iterator keeps the
     * loop valid, and the break stops the scan after that entry.
     */
    public void removeFromCollectionCache(Collection collection) {
        Iterator<Collection> iter = collectionCache.iterator();
        while (iter.hasNext()) {
            if (iter.next().getId().equals(collection.getId())) {
                iter.remove();
                break;
            }
        }
    }

    /**
     * Links a single media file to every record whose link field holds exactly that file name.
     * Returns -1 when no media with that name exists in the batch; otherwise it returns the number
     * of records linked, which may be 0.
     */
    public int applySingleMediaLinking(String filename, int linkOption,
        String linkField, String lunaCollectionId, String batchId, User user)
        throws Exception {
        SearchResponseDAO recordResults = null;
        String mediaId = null;
        int numOfLinks = 0;
        // The schema is fetched before any search because its template supplies the record fields
        // to request and it is passed to every save.
        Schema schema = getSchema(lunaCollectionId);

        StringBuilder query = new StringBuilder();
        // For the file a.jpg and batch b-1 the query reads the file-name field with the phrase
        // "a.jpg", AND the media batch-id field with the term b\-1.
        query.append(MediaVo.INDEX_FIELD.FILENAME.toString()).append(":\"").append(escapePhrase(filename)).
            append("\"");
        query.append(" AND ");
        query.append(SearchDAO.INTERNAL._MEDIA_BATCHID.toString() + ":" + escapeQueryChars(batchId));
        List<String> fieldList = new ArrayList<String>();
        fieldList.add(SearchDAO.INTERNAL._MEDIAID.toString());
        fieldList.add(MediaVo.INDEX_FIELD.FILENAME.toString());
        fieldList.add(MediaVo.INDEX_FIELD.URLSIZE0.toString());
        fieldList.add(MediaVo.INDEX_FIELD.URLSIZE1.toString());
        fieldList.add(MediaVo.INDEX_FIELD.URLSIZE2.toString());
        fieldList.add(MediaVo.INDEX_FIELD.MEDIA_TYPE.toString());
        fieldList.add(MediaVo.INDEX_FIELD.IS_REFERENCED.toString());
        fieldList.add(SearchDAO.INTERNAL._MEDIA_STATUS.toString());

        // Asks for at most 50 hits from offset 0, but only the first hit is used below.
        InscribeMediaSearchResult mediaSearchResult = findMedia(new LunaCollectionId(lunaCollectionId),
                                                                query != null ? query.toString() : null,
                                                                null,
                                                                fieldList,
                                                                null,
                                                                null,
                                                                0, 50);

        // A -1 result tells the caller that no media was found, as distinct from media found with
        // no matching records.
        if (mediaSearchResult.getTotalResults() == 0) {
            return -1;
        }

        List<InscribeMedia> medias = mediaSearchResult.getMediaList();

        // When several media in the batch share the file name, only the first hit returned by
        // findMedia is linked.
        mediaId = String.valueOf(medias.get(0).getMediaId());

        List<String> recordFields = new ArrayList<String>();
        recordFields.add(SearchDAO.INTERNAL._ID.toString());
        recordFields.add(SearchDAO.INTERNAL._RECORDID.toString());
        recordFields.add(SearchDAO.INTERNAL._STATUS.toString());
        recordFields.add(SearchDAO.INTERNAL._COLLECTION.toString());
        // The template's field values are fetched along with the internal id, record id, status
        // and collection fields.
        List<String> flds = (List) schema.getTemplate().getFieldList();
        recordFields.addAll(flds);

        StringBuilder recordQuery = new StringBuilder();
        recordQuery.append(SearchDAO.INTERNAL._COLLECTION.toString() + ":(" +
                           SolrRepositorySearcher.cleanCollectionId(lunaCollectionId.toString()) +
                           ")");

        // The link field name is escaped as a bare term and the file name as a phrase, so the
        // record must hold the exact file name in that field.
        recordQuery.append(" AND " + escapeQueryChars(linkField) + ":\"" + escapePhrase(filename) + "\"");
        StringBuilder recordFilter = new StringBuilder();
        // Option 1 adds a negated open range on the media-id field, which excludes records that
        // already carry any media id. Option 2 adds nothing. Option 3 limits records to the same
        // batch through the record batch-id field in the query. Any other value behaves like
        // option 2.
        if (linkOption == 1) {
            recordFilter.append("-");
            recordFilter.append(SearchDAO.INTERNAL._MEDIAID.toString() + ":[\"\" TO *]");
            recordFilter.append(" AND ");
        } else if (linkOption == 2) {
            // no extra restriction
        } else if (linkOption == 3) {
            recordQuery.append(" AND ");
            recordQuery.append(SearchDAO.INTERNAL._RECORD_BATCHID.toString() + ":" + escapeQueryChars(batchId));
        }
        // Added for every option, so hits are limited to the InscribeMedia and Record entity
        // types.
        recordFilter.append(SearchDAO.INTERNAL._TYPE).append(" :(");
        recordFilter.append(Template.entityType.InscribeMedia.toString()).append(" ");
        recordFilter.append(Template.entityType.Record.toString()).append(")");

        // At most 1000 records from offset 0 are read, so matching records beyond that count are
        // not linked.
        recordResults = findRecords(null, null, null, recordQuery.toString(), recordFilter.toString(),
                                    recordFields, null, null, 0, 1000);
        int resultSize = recordResults.size();

        // The same one-element list of media ids is used for every record below.
        List<String> mediaIds = new ArrayList<String>();
        mediaIds.add(mediaId);

        for (int i = 0; i < resultSize; i++) {
            Map<String, java.util.Collection<Object>> fieldValueMap = recordResults.getResults(i);

            String recordId = null;

            // A hit without a record id is skipped and not counted.
            if (fieldValueMap.containsKey(SearchDAO.INTERNAL._RECORDID.toString())) {
                recordId = (String) ((List) fieldValueMap.get(SearchDAO.INTERNAL._RECORDID.toString())).get(0);
            } else {
                continue;
            }

            // One save per record, each linking that record to the single media id; numOfLinks
            // counts the calls made.
            saveRecordMediaMapping(schema, recordId, mediaIds, null, user);
            numOfLinks++;
        }
        return numOfLinks;
    }

    /**
     * For each entry of the supplied map, finds the records whose link field equals the key, then
     * the media whose file names appear in the entry's list, and links all of those media to each
     * record. A null map does nothing.
     */
    public void applyLinkingByMappingFile(int linkOption, String linkField,
        String lunaCollectionId, String batchId, final User user,
        HashMap<String, List> suppliedValueToMediaMappings) throws Exception {

        // keys are values of the link field, values are the media file names to link
        Schema schema = getSchema(lunaCollectionId);

        List<LunaCollectionId> collectionIds = new ArrayList<LunaCollectionId>();
        collectionIds.add(new LunaCollectionId(lunaCollectionId));

        List<String> fields = new ArrayList<String>();
        fields.add(SearchDAO.INTERNAL._ID.toString());
        fields.add(SearchDAO.INTERNAL._COLLECTION.toString());
        fields.add(SearchDAO.INTERNAL._MEDIAID.toString());
        fields.add(SearchDAO.INTERNAL._RECORDID.toString());
        fields.add("fileName");

        if (suppliedValueToMediaMappings != null) {
            for (Map.Entry<String, List> entry : suppliedValueToMediaMappings.entrySet()) {
                StringBuilder recordQuery = new StringBuilder();
                StringBuilder recordFilter = new StringBuilder();
                // A one-element list naming the record-id field, handed to findRecords along with
                // the query and filter.
                List<String> recordFaucets = new ArrayList<String>(1);
                recordFaucets.add(SearchDAO.INTERNAL._RECORDID.toString().toString());
                // The filter opens the type group with Record and leaves it open; each of options
                // 1 to 3 below closes it.
                recordFilter.append("" +
                                    SearchDAO.INTERNAL._COLLECTION.toString() + ":" +
                                    SolrRepositorySearcher.cleanCollectionId(lunaCollectionId.toString()) +
                                    " AND " +
                                    SearchDAO.INTERNAL._TYPE.toString() +
                                    ":( " + Template.entityType.Record.toString() + " ");
                // build record query
                recordQuery.append(escapeQueryChars(linkField)).append(":\"").append(escapePhrase(entry.getKey())).append("\"");

                // Option 1 keeps Record only, option 2 adds InscribeMedia, and option 3 also
                // requires the record batch id. For batch b-1, option 3 gives: collection clause
                // AND type:( Record InscribeMedia) AND record batch-id:b\-1.
                if (linkOption == 1) {
                    recordFilter.append(")");
                } else if (linkOption == 2) {
                    recordFilter.append(Template.entityType.InscribeMedia.toString() + ")");
                } else if (linkOption == 3) {
                    recordFilter.append(Template.entityType.InscribeMedia.toString() + ")");
                    recordFilter.append(" AND ").append(SearchDAO.INTERNAL._RECORD_BATCHID.toString() + ":" + escapeQueryChars(batchId));
                }
                // Length -1 is the same value the shorter getFullMediaRecords overloads pass for
                // an unspecified length.
                SearchResponseDAO rsr = findRecords(new LunaCollectionId(lunaCollectionId), null, null,
                                                    recordQuery.toString(), recordFilter.toString(),
                                                    fields, null, recordFaucets, 0, -1);
                // When no record carries this key, the method moves on to the next map entry.
                if (rsr.totalNumFound() == 0)
                    continue;

                // build media query
                for (int i = 0; i < rsr.size(); i++) {
                    Map<String, java.util.Collection<Object>> eachRecordResult = rsr.getResults(i);
                    // Each record hit is expected to carry a record-id field, and its first value
                    // is used.
                    String recordId = (String) ((List) eachRecordResult.get(SearchDAO.INTERNAL._RECORDID.toString())).get(0);
                    StringBuilder mediaQuery = new StringBuilder();
                    StringBuilder mediaFilter = new StringBuilder();
                    List<String> mediaFaucets = new ArrayList<String>(1);
                    mediaFaucets.add(SearchDAO.INTERNAL._MEDIAID.toString().toString());
                    // Built like the record filter but with the Media type in the open group; the
                    // option branch below closes it.
                    mediaFilter.append("" +
                                        SearchDAO.INTERNAL._COLLECTION.toString() + ":" +
                                        SolrRepositorySearcher.cleanCollectionId(lunaCollectionId.toString()) +
                                        " AND " +
                                        SearchDAO.INTERNAL._TYPE.toString() +
                                        ":( " + Template.entityType.Media.toString() + " ");
                    // The media query depends only on the map entry, so every record found for
                    // this key is linked to the same set of media.
                    List<String> mediaFilenamesToLink = entry.getValue();

                    StringBuilder filenameQuery = new StringBuilder();
                    boolean isFirstFilename = true;
                    // Joins the quoted names with OR. For example, the list a.jpg and b c.tif
                    // gives fileName:("a.jpg" OR "b c.tif").
                    for (String mfn : mediaFilenamesToLink) {
                        if (!isFirstFilename) {
                            filenameQuery.append(" OR ");
                        }
                        isFirstFilename = false;
                        filenameQuery.append("\"").append(escapePhrase(mfn)).append("\"");
                    }
                    mediaQuery.append("fileName:(" + filenameQuery.toString() + ")");

                    // Option 1 keeps Media only, option 2 adds InscribeMedia, and option 3 also
                    // requires the media batch id.
                    if (linkOption == 1) {
                        mediaFilter.append(")");
                    } else if (linkOption == 2) {
                        mediaFilter.append(Template.entityType.InscribeMedia.toString() + ")");
                    } else if (linkOption == 3) {
                        mediaFilter.append(Template.entityType.InscribeMedia.toString() + ")");
                        mediaFilter.append(" AND ").append(SearchDAO.INTERNAL._MEDIA_BATCHID.toString() + ":" + escapeQueryChars(batchId));
                    }

                    SearchResponseDAO msr = findRecords(new LunaCollectionId(lunaCollectionId), null, null,
                                                        mediaQuery.toString(), mediaFilter.toString(),
                                                        fields, null, mediaFaucets, 0, -1);
                    // A record is skipped when none of the listed files is found, so no empty link
                    // list is saved.
                    if (msr.totalNumFound() == 0)
                        continue;

                    // build mediaIds list
                    List<String> mediaIdsToLink = new ArrayList<String>();
                    // Takes the first media-id value of every media hit, so one save can link
                    // several media to the record.
                    for (int j = 0; j < msr.size(); j++) {
                        Map<String, java.util.Collection<Object>> eachMediaResult = msr.getResults(j);
                        mediaIdsToLink.add((String) ((List) eachMediaResult.get(SearchDAO.INTERNAL._MEDIAID.toString())).get(0));
                    }
                    logger.info("Saving mapping: [Record ID: " + recordId + " - Media ID: " +
                                mediaIdsToLink + "]");
                    // save link
                    saveRecordMediaMapping(schema, recordId, mediaIdsToLink, null, user);
                } // end for loop
            }
        }
    }

    /**
     * Works in the reverse direction from the mapping-file method: it lists the media first, then
     * for each media finds the records whose link field equals that media's file name, and links
     * each pair. An empty or null link field returns before any search.
     */
    public void applyBatchLinking(int linkOption, String linkField,
        String lunaCollectionId, String batchId, final User user)
        throws Exception {

        if (StringUtils.isEmpty(linkField)) {
            return;
        }
        Schema schema = getSchema(lunaCollectionId);

        List<LunaCollectionId> collectionIds = new ArrayList<LunaCollectionId>();
        collectionIds.add(new LunaCollectionId(lunaCollectionId));

        List<String> fields = new ArrayList<String>();
        fields.add(SearchDAO.INTERNAL._ID.toString());
        fields.add(SearchDAO.INTERNAL._COLLECTION.toString());
        fields.add(SearchDAO.INTERNAL._MEDIAID.toString());
        fields.add(SearchDAO.INTERNAL._RECORDID.toString());
        fields.add("fileName");

        // build media query
        StringBuilder mediaQuery = new StringBuilder();
        StringBuilder mediaFilter = new StringBuilder();
        List<String> mediaFaucets = new ArrayList<String>(1);
        mediaFaucets.add(SearchDAO.INTERNAL._MEDIAID.toString().toString());
        // The filter admits the Media, InscribeMedia and Record types in the collection, and the
        // query chosen below narrows the type further.
        mediaFilter.append("" +
                            SearchDAO.INTERNAL._COLLECTION.toString() + ":" +
                            SolrRepositorySearcher.cleanCollectionId(lunaCollectionId.toString()) +
                            " AND " +
                            SearchDAO.INTERNAL._TYPE.toString() + ":(" + Template.entityType.Media.toString() +
                            " " + Template.entityType.InscribeMedia.toString() + 
                            " " + Template.entityType.Record.toString() + ")");
        // Option 1 matches Media only. Options 2 and 3 match Media or InscribeMedia, and option 3
        // also filters on the media batch id. Any other value leaves the query string empty.
        if (linkOption == 1) {
            mediaQuery.append(SearchDAO.INTERNAL._TYPE.toString() + ":(" + Template.entityType.Media.toString() + ")");
        } else if (linkOption == 2) {
            mediaQuery.append(SearchDAO.INTERNAL._TYPE.toString() + ":(" + Template.entityType.Media.toString() +
                    " " + Template.entityType.InscribeMedia.toString() + ")");
        } else if (linkOption == 3) {
            mediaFilter.append(" AND ").append(SearchDAO.INTERNAL._MEDIA_BATCHID.toString() + ":" + escapeQueryChars(batchId));
            mediaQuery.append(SearchDAO.INTERNAL._TYPE.toString() + ":(" + Template.entityType.Media.toString() +
                    " " + Template.entityType.InscribeMedia.toString() + ")");
        }
        SearchResponseDAO msr;
        int totalNumResults = -1;
        msr = findRecords(new LunaCollectionId(lunaCollectionId), null, null,
                            mediaQuery.toString(), mediaFilter.toString(),
                            fields, null, mediaFaucets,
                            0, -1);
        totalNumResults = msr.totalNumFound();
        // When no media match, nothing is linked and no record search runs.
        if (totalNumResults == 0) {
            return;
        }

        // build records query
        for (int i = 0; i < msr.size(); i++) {
            Map<String, java.util.Collection<Object>> eachMediaResult = msr.getResults(i);
            StringBuilder recordQuery = new StringBuilder();
            StringBuilder recordFilter = new StringBuilder();
            List<String> recordFaucets = new ArrayList<String>(1);
            recordFaucets.add(SearchDAO.INTERNAL._RECORDID.toString().toString());
            // Filter built the same way as in applyLinkingByMappingFile; options 1 to 3 close the
            // type group.
            recordFilter.append("" +
                                SearchDAO.INTERNAL._COLLECTION.toString() + ":" +
                                SolrRepositorySearcher.cleanCollectionId(lunaCollectionId.toString()) +
                                " AND " +
                                SearchDAO.INTERNAL._TYPE.toString() + ":( " + Template.entityType.Record.toString() + " ");
            // Uses the media's first fileName value as the phrase. For example, link field ref and
            // file a.jpg give ref:"a.jpg".
            recordQuery.append(escapeQueryChars(linkField)).append(":\"").
                append(escapePhrase((String) ((List) eachMediaResult.get("fileName")).get(0))).append("\"");

            if (linkOption == 1) {
                recordFilter.append(")");
            } else if (linkOption == 2) {
                recordFilter.append(Template.entityType.InscribeMedia.toString() + ")");
            } else if (linkOption == 3) {
                recordFilter.append(Template.entityType.InscribeMedia.toString() + ")");
                recordFilter.append(" AND ").append(SearchDAO.INTERNAL._RECORD_BATCHID.toString() + ":" + escapeQueryChars(batchId));
            }

            SearchResponseDAO rsr = findRecords(new LunaCollectionId(lunaCollectionId), null, null,
                                                recordQuery.toString(), recordFilter.toString(),
                                                fields, null, recordFaucets, 0, -1);

            // Media with no matching record are skipped.
            if (rsr.totalNumFound() == 0) {
                continue;
            }

            // Perform linking
            for (int j = 0; j < rsr.size(); j++) {
                Map<String, java.util.Collection<Object>> eachRecordResult = rsr.getResults(j);
                // Read from the outer media hit, so the value is the same on every pass of this
                // inner loop.
                String mediaId = (String) ((List) eachMediaResult.get(SearchDAO.INTERNAL._MEDIAID.toString())).get(0);
                String recordId = (String) ((List) eachRecordResult.get(SearchDAO.INTERNAL._RECORDID.toString())).get(0);
                logger.debug("Saving mapping: [Record ID: " + recordId + " - Media ID: " + mediaId + "]");
                List<String> mediaIdToLink = new ArrayList<String>();
                mediaIdToLink.add(mediaId);
                // One save per record and media pair, so a record that matches several media gets
                // several separate saves.
                saveRecordMediaMapping(schema, recordId, mediaIdToLink, null, user);
            }
        } // end for loop
    }

    /**
     * Defaults to offset 0 and length -1.
     */
    public List<InscribeMediaRecord> getFullMediaRecords(String lunaCollectionIdStr,
                                                         String batchId,
                                                         List<String> recordFields,
                                                         String[] mediaFieldNames,
                                                         User user) throws Exception {
        return getFullMediaRecords(lunaCollectionIdStr, batchId, recordFields, mediaFieldNames, user, 0, -1);
    }

    /**
     * Defaults isMediaOnly to false, so in the batch case the record batch clause is included when
     * the collection is valid.
     */
    public List<InscribeMediaRecord> getFullMediaRecords(String lunaCollectionIdStr,
                                                         String batchId,
                                                         List<String> recordFields,
                                                         String[] mediaFieldNames,
                                                         User user,
                                                         int start,
                                                         int length) throws Exception {
        return getFullMediaRecords(lunaCollectionIdStr, batchId, recordFields, mediaFieldNames, user, start, length, false);
    }

    /**
     * Finds the media of a collection or batch, optionally limited to the given file names,
     * and pairs each with the field values of its record.
     */
    public List<InscribeMediaRecord> getFullMediaRecords(String lunaCollectionIdStr,
                                                         String batchId,
                                                         List<String> recordFields,
                                                         String[] mediaFieldNames,
                                                         User user,
                                                         int start,
                                                         int length,
                                                         boolean isMediaOnly) throws Exception {
        List<InscribeMediaRecord> inscribeMediaRecords = new ArrayList<InscribeMediaRecord>();
        // Filled from the record search below and then read with each media's id as the key.
        LinkedHashMap<String, Object> recordIdFieldValueMap = new LinkedHashMap<String, Object>();

        LunaCollectionId lunaCollectionId = new LunaCollectionId(lunaCollectionIdStr);
        List<LunaCollectionId> collectionIds = new ArrayList<LunaCollectionId>();
        collectionIds.add(lunaCollectionId);
        // The collection clause uses the id with every ~ turned into -. For example, a~b becomes
        // a-b.
        String lcId = lunaCollectionIdStr.replaceAll("~", "-");
        String escapedBatchId = escapeQueryChars(batchId);
        // With a batch id, the query is a parenthesised group holding the media batch clause,
        // preceded by the record batch clause only when isMediaOnly is false and the collection is
        // valid. For example, batch b1 gives (record-batch:b1 media-batch:b1). Without a batch id
        // it matches the whole collection.
        String query = (batchId != null ?
            "(" + (isMediaOnly ? "" : (lunaCollectionId.isValidCollection() ? SearchDAO.INTERNAL._RECORD_BATCHID.toString() + ":" + escapedBatchId + " " :"")) + SearchDAO.INTERNAL._MEDIA_BATCHID.toString() + ":" + escapedBatchId + ")" :
            SearchDAO.INTERNAL._COLLECTION.toString() + ":" + lcId);
        String fileNameQuery = "";
        boolean isFilterEmpty = true;
        // Blank or null names are skipped, and OR is added only before a non-blank name that
        // follows an earlier one. For example, a.jpg, an empty name and b.jpg give
        // (FILENAME:("a.jpg" OR "b.jpg")).
        if (mediaFieldNames != null) {
            fileNameQuery = "(" + MediaVo.INDEX_FIELD.FILENAME.toString() + ":(";
            for (int i = 0; i < mediaFieldNames.length; i++) {
                if (!isFilterEmpty && StringUtils.isNotBlank(mediaFieldNames[i]))
                    fileNameQuery += " OR ";

                if (mediaFieldNames[i] != null && StringUtils.isNotBlank(mediaFieldNames[i])) {
                    // Writes the escaped name back into the caller's array, so the caller sees
                    // escaped names after the call.
                    mediaFieldNames[i] = escapePhrase(mediaFieldNames[i]);
                    fileNameQuery += "\"" + mediaFieldNames[i] + "\"";
                    isFilterEmpty = false;
                }
            }
            fileNameQuery += "))";
        }
        // An array that is null or holds only blank names adds no file-name restriction.
        if (!isFilterEmpty) {
            query += " AND " + fileNameQuery;
        }
        // The same query string drives the record search, the media count and the media listing
        // below.
        SearchResponseDAO recordSearchResult = findRecords(lunaCollectionId,
                                                           null,
                                                           "",
                                                           query,
                                                           null,
                                                           recordFields,
                                                           null,
                                                           null,
                                                           0,
                                                           -1);
        InscribeMediaSearchResult mediaSearchResult = findMedia(lunaCollectionId,
                                                                query,
                                                                recordFields,
                                                                null,
                                                                null,
                                                                0,
                                                                -1);
        // The size passed to findRecordMedia is the media total plus the record total. For
        // example, 3 media and 5 records give 8.
        int elementCount = 0;
        if (mediaSearchResult != null) {
            elementCount += mediaSearchResult.getTotalResults();
        }
        if (recordSearchResult != null) {
            elementCount += recordSearchResult.totalNumFound();
        }

        // Zero is turned into -1, the value the shorter overloads use when no length is given.
        if (elementCount == 0) {
            elementCount = -1;
        }

        // a positive requested length takes precedence over the counted results
        if (length > 0) {
            elementCount = length;
        }

        // Reads media from offset start, taking elementCount entries.
        List<InscribeMedia> ims = findRecordMedia(collectionIds,
                                                  user,
                                                  query,
                                                  null,
                                                  null,
                                                  false,
                                                  recordFields,
                                                  null,
                                                  null,
                                                  start,
                                                  elementCount).getMediaList();

        // map each record id to its field values

        SolrRecordUtil.constructFieldValueMap(recordSearchResult, recordIdFieldValueMap, true);

        if (ims != null) {
            for (InscribeMedia im : ims) {
                // The field values are looked up by the media's own id; when there is no entry,
                // the record is built with null field values.
                String key = im.getId();

                InscribeMediaRecord imr = new InscribeMediaRecord(im.getRecordId(),
                                                                  lunaCollectionId,
                                                                  im,
                                                                  (LinkedHashMap) recordIdFieldValueMap
                                                                  .get(key));

                inscribeMediaRecords.add(imr);
            }
        }
        // Records appear in the order findRecordMedia returned the media; the list is empty when
        // that call gave no media list.
        return inscribeMediaRecords;
    }

}
