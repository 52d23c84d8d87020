package com.selmevia.orion.editor.domain.service;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.util.CollectionUtil;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.InscribeMediaRecord;
import com.selmevia.orion.editor.domain.InscribeMediaSearchResult;
import com.selmevia.orion.editor.domain.MediaVo.INDEX_FIELD;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.lucene.SolrRepositorySearcher;
import com.selmevia.orion.editor.support.FileManagerDAO;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchDAO.INTERNAL;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import com.selmevia.orion.editor.util.SolrRecordUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.util.ClientUtils;

public class Editor {
    private static final Logger logger = Logger.getLogger(Editor.class);
    private FileManagerDAO fileManager;

    protected List<Collection> collectionCache = null;  
    
    protected SearchDAO searcher;
    
    public SearchResponseDAO getUniqueValueList(LunaCollectionId lcid, Template s, Template.entityType type, String entityName, String field, String prefix, int num, User user){
    	// Record fields are answered from record values, other entity types from authority values;
    	// the prefix is escaped so query characters in it are matched literally.
    	if (Template.entityType.Record == type){		
    		return searcher.getUniqueValueList(lcid, s, type, entityName, field, ClientUtils.escapeQueryChars(prefix), num);
    	} else {
    		return searcher.getUniqueAuthorityList(lcid, s, type, entityName, field, ClientUtils.escapeQueryChars(prefix), num);
    	}
    }

    /**
     * Commit failures are logged and not rethrown, so callers carry on without knowing the index
     * was not committed.
     */
    public void commitIndex() {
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

    /**
     * Linear scan of the cache; returns null when no collection has the id. Throws if the cache
     * was never set.
     */
    public Collection getCollectionById(LunaCollectionId lcId) {   
        Iterator<Collection> iter = collectionCache.iterator();
        while (iter.hasNext()) {
            Collection col = iter.next();
            if (col.getId().equals(lcId)) {
                return col;
            }
        }
        
        return null;
    }

    /**
     * The cache is kept sorted by name after every add.
     */
    public void addToCollectionCache(Collection collection) {
        collectionCache.add(collection);
        CollectionUtil.sortCollectionByName(collectionCache);
    }    

    public void setCollectionCache(List<Collection> collectionCache) {
        this.collectionCache = collectionCache;
    }     
    
    /**
     * Remove then add so the cache holds one entry per id, replacing the old copy and keeping name
     * order.
     */
    public void updateCollectionCache(Collection collection) {
        removeFromCollectionCache(collection);
        addToCollectionCache(collection);
    }     
    /**
     * Only the first entry with the same id is removed; a collection not in the cache is ignored.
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
    
    public int applySingleMediaLinking(String filename, int linkOption, String linkField, String lunaCollectionId, String batchId, User user) throws Exception {
        SearchResponseDAO recordResults = null;
        String mediaId = null;   
        int numOfLinks = 0;
        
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
                
        // The media is matched by exact filename within the batch, up to 50 hits; only the first
        // hit is linked.
        InscribeMediaSearchResult mediaSearchResult = findMedia(new LunaCollectionId(lunaCollectionId), query != null ? query.toString() : null, null, fieldList, null, null, 0, 50, user);    
        // -1 tells the caller no media with that filename exists in the batch, as distinct from 0
        // links made.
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
        // Option 1 excludes records that already have any media id, so only unlinked records are
        // linked; option 2 adds no restriction; option 3 limits the record query to this batch.
        // The "AND" left after the exclusion joins it to the type filter below.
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
        
        // Only the first 1000 matching records are linked.
        recordResults = findRecords(null, null, null, recordQuery.toString(), recordFilter.toString(), recordFields, null, null, 0, 1000, user);
        
        // do linking       
        int resultSize = recordResults.size();
        List<String> mediaIds = new ArrayList<String>();
        mediaIds.add(mediaId);            
        
        for (int i = 0; i < resultSize; i++) { 
            Map<String, java.util.Collection<Object>> fieldValueMap = recordResults.getResults(i);
            
            String recordId = null;
            // Results without a record id are skipped and not counted in numOfLinks.
            if (fieldValueMap.containsKey(INTERNAL._RECORDID.toString())) {
            		
            		recordId = (String) (((List) fieldValueMap.get(INTERNAL._RECORDID.toString())).get(0));
	                                 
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
        
        if (suppliedValueToMediaMappings != null) {
        	Map<String, SearchResponseDAO> recordIdSearchResponseCache = new HashMap<String, SearchResponseDAO>();
        	Map<String, SearchResponseDAO> fileNameQuerySearchResponseCache = new HashMap<String, SearchResponseDAO>();
            for (final Entry<String, List> entry : suppliedValueToMediaMappings.entrySet()) {
            	long startTime = System.currentTimeMillis();

            	SearchResponseDAO rsr = null;
            	// Record lookups are cached by the supplied link value; a value seen again reuses
            	// the earlier response instead of searching again.
            	if (recordIdSearchResponseCache.containsKey(entry.getKey())) {
            		rsr = recordIdSearchResponseCache.get(entry.getKey());
            	} else {
                StringBuilder recordQuery = new StringBuilder();
                StringBuilder recordFilter = new StringBuilder();
                List<String> recordFaucets = new ArrayList<String>(1);
                recordFaucets.add(INTERNAL._RECORDID.toString().toString());

                // The type group is left open here and closed by the link option: option 1 keeps
                // only plain Record entries, options 2 and 3 also allow InscribeMedia, and option
                // 3 further limits to records of this batch. Any other option leaves the
                // parenthesis unclosed.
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
                    // Assumes every returned record has a record id; a missing field throws here.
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
                    
                    // Sorting makes the joined OR query the same for the same set of filenames in
                    // any order, so it can hit fileNameQuerySearchResponseCache. This sorts the
                    // caller's list in place.
                    Collections.sort(mediaFilenamesToLink);
                    
                    for (String mfn : mediaFilenamesToLink) {
                        if (!isFirstFilename) {
                            filenameQuery.append(" OR ");
                        }
                        isFirstFilename = false;
                        filenameQuery.append("\"").append(escapeTerm(mfn)).append("\"");
                    }
                    SearchResponseDAO msr = null;
                    // Media lookups are cached by the exact filename query string, so records
                    // sharing the same filenames cost one search for the mapping run.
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
                    
                    List<String> mediaIdsToLink = new ArrayList<String>();
                    
                    for (int j = 0; j < msr.size(); j++) { 
                    		Map<String, java.util.Collection<Object>> eachMediaResult = msr.getResults(j);

                        String midToLink = (String) (((List) eachMediaResult.get(INTERNAL._MEDIAID.toString())).get(0));                        
                        // Several media hits can carry the same media id, so duplicates are
                        // dropped before saving so each id is linked once.
                        if (!mediaIdsToLink.contains(midToLink)) {
                        	mediaIdsToLink.add(midToLink);
                        }
                    }
                    
                    logger.info("Saving mapping: [Record ID: " + recordId + " - Media ID: " + mediaIdsToLink + "]");
                    saveRecordMediaMapping(schema, recordId, mediaIdsToLink, null, user);
                }
                System.out.println("^^^^^^^^^^^ Time Elapse for this mapping: " + (System.currentTimeMillis() - startTime) + "ms *************");
            }
        }        
    }
    
    public void applyBatchLinking(int linkOption, String linkField, String lunaCollectionId, String batchId, User user) throws Exception {  
        // Without a link field there is nothing to match on, so no linking is done.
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
              
        // The query picks which media types take part: option 1 only plain Media, options 2 and 3
        // both Media and InscribeMedia, with option 3 also limited by the media batch in the
        // filter.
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
            // Each media's filename is matched exactly against linkField in the records; media
            // without a fileName value throw here.
            recordQuery.append(escapeTerm(linkField)).append(":\"").append(escapeTerm((String) ((List) eachMediaResult.get("fileName")).get(0))).append("\"");
            // Record filter mirrors the media rules: option 1 only unlinked records, option 2 any
            // record, option 3 records of this batch.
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
       
    /**
     * Defaults to the whole result: start 0 and length -1 mean all.
     */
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
        
        // With a batch the query matches either batch field, e.g. "(recordBatch:B1
        // mediaBatch:B1)"; the record-batch clause is left out when isMediaOnly is set or the
        // collection id is not a valid collection. Without a batch it matches the whole
        // collection, using the id with "~" turned into "-".
        String query = batchId != null ? 
            "(" + (isMediaOnly ? "" : (lunaCollectionId.isValidCollection() ? INTERNAL._RECORD_BATCHID.toString()+ ":" + escapeTerm(batchId) + " " : "")) + INTERNAL._MEDIA_BATCHID.toString() + ":" + escapeTerm(batchId) + ")" : 
            INTERNAL._COLLECTION.toString() + ":" + lcId;     
        
        // file name filter, build a query for mediaFieldNames if it is not empty                
        String fileNameQuery = "";        
        boolean isFilterEmpty = true;
                
        // Builds "(FILENAME:("a" OR "b"))"; blank and null entries are skipped and the OR is only
        // written between names that were kept.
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
                
        // The filename clause is only added when at least one non-blank name was seen, so an array
        // of only nulls or blanks leaves the query unfiltered rather than adding an empty
        // "fileName:()" group.
        if (!isFilterEmpty) {
            query += " AND " + fileNameQuery;
        }              
            
        SearchResponseDAO recordSearchResult = findRecords(lunaCollectionId, null, "", query, null, recordFields, null, null, 0, -1, user);
        InscribeMediaSearchResult mediaSearchResult = findMedia(lunaCollectionId, query, recordFields, null, null, 0, -1, user);          
                
        
        int elementCount = 0;
        if (mediaSearchResult != null) {
            elementCount += mediaSearchResult.getTotalResults();
        }
        if (recordSearchResult != null) {
            elementCount += recordSearchResult.totalNumFound();
        }
        
        // A zero total becomes -1 because the search methods read -1 as "return everything"; a
        // positive length then overrides it, so 0 hits with length 20 still asks for 20.
        elementCount = elementCount == 0 ? -1 : elementCount;  // set to -1 if elementCount = 0 as search method use -1 to indicate get all
        elementCount = length > 0 ? length : elementCount;
        
        // Media records are paged with start and the computed count, and each is joined to its
        // record's field values by the media's id; a media with no matching record gets a null
        // map.
        List<InscribeMedia> ims = findRecordMedia(collectionIds, user, query, null, null, false, recordFields, null, null, start, elementCount).getMediaList();   
                    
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

    /**
     * Null passes through as null so callers can append it without a check; other values have
     * query characters escaped.
     */
    private static String escapeTerm(String value) {
        return value == null ? null : ClientUtils.escapeQueryChars(value);
    }
}
