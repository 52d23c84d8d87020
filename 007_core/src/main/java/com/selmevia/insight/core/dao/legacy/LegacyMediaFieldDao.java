/*
 * Reads and caches media collection field definitions and the field values of single media items.
 * It picks one of two back ends by the inherited isLuna6 flag. When the flag is false, values come
 * from a PublisherMedia lookup and field lists come from a database table. When it is true, both
 * come through an InsightSmartClient built for the collection. A collection's field list is built
 * from category lists that fetchMediaFields loads into unbound caches keyed by collection id, then
 * extended and stored in mediaFieldCache. startMaintenance purges all ten caches, and
 * endMaintenance runs initialize again to reapply cache limits.
 */
package com.selmevia.insight.core.dao.legacy;

import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.FieldValueGroup;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.MediaMetaData;
import com.talrabex.insight.server.ObjectDataRecord;
import com.talrabex.insight.server.ResultsProgressListener;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.selmevia.insight.core.dao.MediaFieldDao;
import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.MediaFieldValue;
import com.selmevia.insight.core.domain.SharedMediaCollection;
import com.selmevia.insight.core.domain.SharedMediaField;
import com.selmevia.insight.core.domain.cache.LRUCache;
import com.selmevia.insight.core.domain.cache.UnboundCache;
import com.selmevia.insight.core.domain.logic.Maintainable;
import com.selmevia.insight.core.utils.MediaFieldUtils;
import com.selmevia.insight.core.utils.ParsingUtils;
import com.selmevia.publisher.common.domain.PublisherMedia;

import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataRetrievalFailureException;

/**
 * DAO that is also Maintainable, so its caches can be purged and rebuilt around a maintenance
 * window. Most public lookups take a MediaCollection and key their cache entries by its getId().
 */
public class LegacyMediaFieldDao extends LegacyBaseDao implements MediaFieldDao, Maintainable {

    protected Log log = LogFactory.getLog(getClass());

    /**
     * Static, so it is shared by every instance of this DAO. initialize replaces it with a new
     * list, and only when maximumMediaFieldCache is above zero.
     */
    private static List<MediaField> W4MediaFields;

    /**
     * Keyed by collection id, holding the full field list built by getAllMediaFieldsFromDB or
     * getAllMediaFieldsOriginal. Both methods return a copy of the cached list on a hit. Its
     * maximum size is applied in initialize.
     */
    protected LRUCache mediaFieldCache = new LRUCache();

    /**
     * Keyed by media id, holding value lists. Both value paths write to it, but only
     * getMediaFieldValuesOriginal reads it back.
     */
    protected LRUCache mediaFieldValueCache = new LRUCache();

    protected LRUCache mediaFieldForStandardsCache = new LRUCache();

    /**
     * Keyed by collection id, holding the GroupInformation used by getUniqueValues. initialize
     * sizes it from maximumNumberOfPickListValues, not from a limit of its own.
     */
    protected LRUCache groupInfoCache = new LRUCache();

    /**
     * The w4, summary, preview and remaining-default-sort caches are filled together by
     * fetchMediaFields, each with a List of MediaField per collection id.
     */
    protected UnboundCache w4MediaFieldsCache = new UnboundCache();
    protected UnboundCache summaryMediaFieldsCache = new UnboundCache();
    protected UnboundCache previewMediaFieldsCache = new UnboundCache();
    /**
     * Unlike its neighbours, each entry holds a single MediaField (the collection's display title
     * field), not a list.
     */
    protected UnboundCache displayTitleMediaFieldsCache = new UnboundCache();
    protected UnboundCache remainingDefaultSortCache = new UnboundCache();
    /**
     * Filled by updateFieldOrderCache with the distinct fields seen in a value list, keyed by
     * collection id.
     */
    protected UnboundCache mediaFieldOrderCache = new UnboundCache();

    /**
     * Besides sizing mediaFieldCache, this value gates initialize: when it is zero or below, no
     * cache limit is applied and W4MediaFields is not built.
     */
    protected int maximumMediaFieldCache;

    protected int maximumMediaFieldValueCache;

    protected int maximumMediaFieldForStandardsCache;

    /**
     * Passed unchanged as the threshold argument of getUniqueList in getUniqueValues.
     */
    protected int unqiueValuesThreshold = -1;

    protected boolean initialized = false;

    /**
     * Caps the number of entries getUniqueValues returns. Left at its default of 0, the check
     * size() < 0 never passes and the map stays empty.
     */
    protected int maximumNumberOfPickListValues;

    /**
     * When this is 1, the value methods append technical metadata entries after the descriptive
     * fields.
     */
    protected int showMediaInfo = 1;

    public void setMaximumMediaFieldCache(int maximum) {
        maximumMediaFieldCache = maximum;
    }

    public void setMaximumMediaFieldValueCache(int maximum) {
        maximumMediaFieldValueCache = maximum;
    }

    public void setMaximumMediaFieldForStandardsCache(int maximum) {
        maximumMediaFieldForStandardsCache = maximum;
    }

    public void setUnqiueValuesThreshold(int v) {
        unqiueValuesThreshold = v;
    }

    /**
     * Normalises any input to 0 or 1: for example, 5 becomes 1, and 0 or -3 become 0.
     */
    public void setShowMediaInfo(int showMediaInfo) {
    	if(showMediaInfo < 1) {
    		this.showMediaInfo = 0;
    	}
    	else {
    		this.showMediaInfo = 1;
    	}
    }
    
    /**
     * Records the distinct fields of a value list as the field order for a collection. An existing
     * entry is replaced only by a strictly longer list. For example, with 5 fields cached, a list
     * of 7 replaces it, while another list of 5 leaves the old order in place. A null input
     * returns at once, and an empty list is never stored.
     */
    private void updateFieldOrderCache(String collectionId, List<MediaFieldValue> mfvs) {
        List<MediaField> mfList = new ArrayList<MediaField>();
        if (mfvs == null) {
            return;
        }

        for (MediaFieldValue mfv : mfvs) {
            mfList.add(mfv.getField());
        }

        // Duplicates are removed first, so a multi-valued field counts once when lists are
        // compared by size.
        mfList = ParsingUtils.removeDuplicateItems(mfList);

        if (!mediaFieldOrderCache.contains(collectionId)) {
            if (mfList.size() > 0) {
                mediaFieldOrderCache.put(collectionId, mfList);
            }
        }
        else if (mfList.size() > ((List<MediaField>)mediaFieldOrderCache.get(collectionId)).size()) {
            mediaFieldOrderCache.put(collectionId, mfList);
        }
    }

    /**
     * Returns null for a collection whose values have not yet been read by either value method.
     */
    public List<MediaField> getFieldOrderFromCache(String collectionId) {
        return (List<MediaField>)mediaFieldOrderCache.get(collectionId);
    }

    /**
     * Chooses the back end from the inherited isLuna6 flag: Solr-backed PublisherMedia when false,
     * the smart client when true.
     */
    public List<MediaFieldValue> getMediaFieldValues(Media media) {
        if(!isLuna6) {
            return getSolrMediaFieldValues(media);
        }

        return getMediaFieldValuesOriginal(media);
    }

    /**
     * This method is to fetch media field values from Solr index.
     */
    public List<MediaFieldValue> getSolrMediaFieldValues(Media media) {
        // The result stays empty when the media is not a LunaMedia or has no collection. It is
        // null when no PublisherMedia exists for the id.
        List<MediaFieldValue> toReturn = new ArrayList<MediaFieldValue>();
        if (media instanceof LunaMedia) {
            LunaMedia lm = (LunaMedia)media;

            log.debug("getSolrMediaFieldValues(..): solrMediaDAO has been set = " + (solrMediaDAO != null));
            PublisherMedia pm = solrMediaDAO.findByMediaId(lm.getId());
            if(pm == null) {
                log.error("getSolrMediaFieldValues(..): could not obtain a publisher media with id = " + lm.getId());
                return null;
            }

            if(log.isDebugEnabled()) {
                log.debug("publisher media = " + pm.toString());
            }

            log.debug("getSolrMediaFieldValues(..) Publisher Media id = " + lm.getId());

            // The media id is the key under which the sorted descriptive values are cached further
            // down.
            String key = lm.getId();
            if (lm.getCollection() != null) {
                MediaCollection mc = lm.getCollection();

                Set<String> fieldNameSet = pm.getFieldNames();
                MediaFieldValue mediaFieldValue = null;
                // Collects the values of entity sub-fields found under "_luna_display_entity_"
                // names. They are turned into fields only at the end, after sorting and metadata.
                Map<String, List<?>> entityFieldValues = new HashMap<>();
                for(String fieldName : fieldNameSet) {
                    if(fieldName != null) {
                        MediaField mediaField = MediaFieldUtils.constructMediaField(mc, fieldName, pm);
                        log.debug("getSolrMediaFieldValues(..) fieldName = " + fieldName);
                        // Fields whose constructed display order is negative are skipped entirely.
                        if(mediaField != null && mediaField.getDisplayOrder() > -1) {
                            String fieldValue = null;
                            // A field with a parent name, whose own name carries neither reserved
                            // prefix, is treated as an entity field. Its values are read from
                            // every companion name of the form
                            // "_luna_display_entity_<fieldName>_#…".
                            if(mediaField.getParentName() != null && !fieldName.startsWith("_luna_media_") &&
                                    !fieldName.startsWith("_luna_display_entity_")) {
                                // The same field name set is scanned again for each entity field.
                                // Nothing is removed from it, so the outer loop is not disturbed.
                                Iterator<String> fieldNamesIter = fieldNameSet.iterator();
                                while (fieldNamesIter.hasNext()) {
                                    String thisFieldName = fieldNamesIter.next();
                                    if(!thisFieldName.startsWith("_luna_display_entity_" + fieldName + "_#")) {
                                        continue;
                                    }

                                    List<String> fieldValueList = pm.getFieldValueList(thisFieldName);
                                    // Lists with more than one value are split, and each value is
                                    // filed under the same hierarchy string. A single value or a
                                    // null list falls back to getFieldValue.
                                    if(fieldValueList != null && fieldValueList.size() > 1) {
                                        for(int j = 0; j < fieldValueList.size(); j++) {
                                            String value = fieldValueList.get(j);
                                            mediaFieldValue = new MediaFieldValue(mediaField, value);
                                            // Takes the suffix after the prefix, the field name
                                            // and one more character. For fieldName "creator" and
                                            // "_luna_display_entity_creator_#2", the prefix is 21
                                            // characters and the name 7, so the substring starts
                                            // at index 29 and yields "#2".
                                            String hierarchyStr =
                                                    thisFieldName.substring(thisFieldName.indexOf("_luna_display_entity_")
                                                                                    + "_luna_display_entity_".length()
                                                                                    + fieldName.length() + 1);
                                            MediaFieldUtils.constructEntityFieldValues(hierarchyStr, mediaFieldValue, entityFieldValues);
                                        }
                                    }
                                    else {
                                        fieldValue = pm.getFieldValue(thisFieldName);
                                        mediaFieldValue = new MediaFieldValue(mediaField, fieldValue);
                                        String hierarchyStr =
                                                thisFieldName.substring(thisFieldName.indexOf("_luna_display_entity_")
                                                                                + "_luna_display_entity_".length()
                                                                                + fieldName.length() + 1);
                                        MediaFieldUtils.constructEntityFieldValues(hierarchyStr, mediaFieldValue, entityFieldValues);
                                    }
                                }
                            }
                            else {
                                // Plain fields go straight into the result rather than into the
                                // entity map.
                                List<String> fieldValueList = pm.getFieldValueList(fieldName);
                                if(fieldValueList != null && fieldValueList.size() > 1) {
                                    // Walks the values backwards while inserting at index 0, so
                                    // [a, b, c] ends up at the front in its original order.
                                    for(int j = fieldValueList.size() - 1; j >= 0; j--) {
                                        String value = fieldValueList.get(j);

                                        mediaFieldValue = new MediaFieldValue(mediaField, value);
                                        toReturn.add(0, mediaFieldValue);
                                    }
                                }
                                else {
                                    fieldValue = pm.getFieldValue(fieldName);

                                    // Any field whose name starts with "_luna_collection" is
                                    // forced to display order 1 before its value is added.
                                    if (fieldName.startsWith("_luna_collection")) {
                                        mediaField.setDisplayOrder(1);
                                    }

                                    // A field whose value is null adds nothing.
                                    if(fieldValue != null) {
                                        mediaFieldValue = new MediaFieldValue(mediaField, fieldValue);
                                        toReturn.add(0, mediaFieldValue);
                                    }
                                }
                            }
                        }
                    }
                }

                // The order cache gets a copy taken before sorting. It records the insertion order
                // built above, not the sorted order.
                updateFieldOrderCache(lm.getMediaCollectionId(), new ArrayList<MediaFieldValue>(toReturn));
                // Uses MediaFieldValue's natural ordering. Metadata and entity fields added
                // afterwards stay after the sorted descriptive values.
                Collections.sort(toReturn);

                // The cached copy holds only the sorted descriptive values; metadata and entity
                // fields are added later.
                mediaFieldValueCache.put(key, new ArrayList<>(toReturn));

                if(showMediaInfo == 1) {
                    toReturn.addAll(getMediaMetaData(pm));
                }

                if(log.isDebugEnabled()) {
                    // Debug-only step that logs each field of the collection with its display
                    // order.
                    testFieldDisplayOrder(mc);
                }

                // add the entity fields
                MediaFieldUtils.addEntityFields(toReturn, MediaFieldUtils.getEntityFields(entityFieldValues));
            }
        }

        return toReturn;
    }

    /**
     * Serves values from mediaFieldValueCache when possible, otherwise from the smart client. On
     * the client path, any exception propagates after the connection is closed.
     */
    public List<MediaFieldValue> getMediaFieldValuesOriginal(Media media) {
        List<MediaFieldValue> toReturn = new ArrayList<MediaFieldValue>();
        if (media instanceof LunaMedia) {
            LunaMedia lm = (LunaMedia)media;

            String key = lm.getId();
            if (mediaFieldValueCache.contains(key)) {
                toReturn = (List<MediaFieldValue>)mediaFieldValueCache.get(key);

                // An empty cached list counts as a miss and is evicted, so the fetch below runs
                // again.
                if (toReturn.size() == 0) {
                    mediaFieldValueCache.remove(key);
                }
            }

            // Checked again because the branch above may just have removed the entry.
            if (!mediaFieldValueCache.contains(key)) {
                InsightSmartClient isc = null;
                if (lm.getCollection() != null) {
                    try {
                        MediaCollection mc = lm.getCollection();
                        TrinityCollectionInfo tci = constructCollectionInfo(mc);
                        isc = new InsightSmartClient(tci);

                        // The client returns a mixed list. Only FieldValue entries are turned into
                        // values; anything else is logged in the second loop.
                        List<?> values = isc.getFullInformation(lm.getObjectId(), tci, mc.getStandardName());

                        // The first pass only looks for a field group. The extra getFullObjectData
                        // call is made only when one exists.
                        boolean hasFieldGroup = false;
                        for (Object obj : values) {
                            if (obj instanceof FieldValue) {
                                FieldValue aField = (FieldValue)obj;
                                if (aField.isFieldGroupName) {
                                    hasFieldGroup = true;
                                    break;
                                }
                            }
                        }

                        ObjectDataRecord odr = null;
                        if (hasFieldGroup) {
                            odr = isc.getFullObjectData(lm.getObjectId(), tci, mc.getStandardName());
                        }

                        for (Object obj : values) {

                            if (obj instanceof FieldValue) {
                                FieldValue aField = (FieldValue)obj;

                                // Entries with a null value are dropped before a MediaField is
                                // even constructed.
                                if (aField.getValue() != null) {
                                    MediaField mediaField = MediaFieldUtils.constructMediaField(mc, aField);
                                    if (aField.isFieldGroupName && mediaField != null) {
                                        // A group field's name is replaced by its member field
                                        // names joined with "]|#". When odr is null this yields
                                        // "".
                                        mediaField.setFieldName(getFieldNamesForFieldGroup(odr, aField));
                                    }

                                    if (mediaField != null) {
                                        MediaFieldValue mediaFieldValue = new MediaFieldValue(mediaField, aField.getValue());
                                        toReturn.add(mediaFieldValue);
                                    }
                                }
                            }
                            else {
                                log.error("unknow field value type from CollectionManger: field: " + obj);
                            }
                        }

                        // As in the Solr path, the order cache sees only descriptive values,
                        // before metadata is appended.
                        updateFieldOrderCache(lm.getMediaCollectionId(), new ArrayList<MediaFieldValue>(toReturn));

                        if(showMediaInfo == 1) {
                            toReturn.addAll(getMediaMetaData(lm));
                        }

                        // Unlike the Solr path, the cached copy here already includes the metadata
                        // entries.
                        mediaFieldValueCache.put(key, new ArrayList<>(toReturn));
                    }

                    finally {
                        // Closing happens in finally, so the client is released even when
                        // getFullInformation or the metadata fetch throws.
                        if (isc != null) {
                            isc.closeConnections();
                        }
                    }
                }
            }
        }

        return toReturn;
    }

    /**
     * Concatenates per-collection lists without removing duplicates. A collection whose lookup
     * returns null, which the smart client path can do, is skipped.
     */
    public List<MediaField> getAllMediaFields(List<MediaCollection> mcs) {
        List<MediaField> toReturn = new ArrayList<MediaField>();

        if (CollectionUtils.isNotEmpty(mcs)) {
            for (MediaCollection mc : mcs) {
                List<MediaField> fields = getAllMediaFields(mc);
                if (fields != null) {
                    toReturn.addAll(fields);
                }
            }
        }

        return toReturn;
    }

    /**
     * Same isLuna6 dispatch as getMediaFieldValues: the database path when false, the field
     * standard path when true.
     */
    public List<MediaField> getAllMediaFields(MediaCollection mc)
            throws DataAccessException {
        if(!isLuna6) {
            return getAllMediaFieldsFromDB(mc);
        }

        return getAllMediaFieldsOriginal(mc);
    }

    /**
     * Builds the list in a fixed order: w4, summary, preview and display title fields, then
     * default-sort fields, then any database rows not yet present. A cache hit returns a copy of
     * the stored list.
     */
    public List<MediaField> getAllMediaFieldsFromDB(MediaCollection mc)
            throws DataAccessException {

        List<MediaField> toReturn = new ArrayList<MediaField>();

        if (mc != null) {
            if (mediaFieldCache.contains(mc.getId())) {
                toReturn.addAll(((List<MediaField>)mediaFieldCache.get(mc.getId())));
            }
            else {
                if (mc.getStandardName() == null) {
                    // Thrown before the try block, so this failure reaches the caller instead of
                    // being logged and swallowed.
                    throw(new DataRetrievalFailureException("PublisherMedia Collection's standard name can not be null! " + mc));
                }

                try {
                    try {
                        // On a cache miss, getW4MediaFields runs fetchMediaFields, which fills all
                        // four list caches and the display title cache at once. The later checks
                        // can therefore rely on contains().
                        if(CollectionUtils.isNotEmpty(getW4MediaFields(mc))) {
                            // removeAll followed by addAll moves shared fields to the end. With
                            // [A, B] present and cached [B, C], removeAll leaves [A] and addAll
                            // gives [A, B, C]. This depends on MediaField.equals.
                            toReturn.removeAll((List<MediaField>)w4MediaFieldsCache.get(mc.getId()));
                            toReturn.addAll((List<MediaField>)w4MediaFieldsCache.get(mc.getId()));
                        }

                        if(CollectionUtils.isNotEmpty(getSummaryMediaFields(mc))) {
                            toReturn.removeAll((List<MediaField>)summaryMediaFieldsCache.get(mc.getId()));
                            toReturn.addAll((List<MediaField>)summaryMediaFieldsCache.get(mc.getId()));
                        }

                        if (previewMediaFieldsCache.contains(mc.getId())) {
                            toReturn.removeAll((List<MediaField>)previewMediaFieldsCache.get(mc.getId()));
                            toReturn.addAll((List<MediaField>)previewMediaFieldsCache.get(mc.getId()));
                        }

                        // The display title field is removed and re-added, so it sits after the
                        // preview fields.
                        if (displayTitleMediaFieldsCache.contains(mc.getId())) {
                            toReturn.remove(displayTitleMediaFieldsCache.get(mc.getId()));
                            toReturn.add((MediaField)displayTitleMediaFieldsCache.get(mc.getId()));
                        }

                        if (remainingDefaultSortCache.contains(mc.getId())) {
                            if (!toReturn.contains(mc.getId())) {
                                toReturn.remove(remainingDefaultSortCache.get(mc.getId()));
                                toReturn.addAll((List<MediaField>)remainingDefaultSortCache.get(mc.getId()));
                            }
                        }

                        // get the mediafields from db
                        MediaField mf = new MediaField();
                        // Selects every column of the MediaField table for the collection's three
                        // key columns. escapeSql doubles each single quote, so a value such as
                        // O'Hare stays inside its literal.
                        StringBuilder query = new StringBuilder("SELECT * FROM " + getMetadataBean(mf.getClass()).getTableName());
                        query.append(" WHERE INSTITUTIONID = '" + StringEscapeUtils.escapeSql(String.valueOf(mc.getInstitutionId())) + "'");
                        query.append(" AND UNIQUECOLLECTIONID = '" + StringEscapeUtils.escapeSql(String.valueOf(mc.getUniqueCollectionId())) + "'");
                        query.append(" AND COLLECTIONID = '" + StringEscapeUtils.escapeSql(String.valueOf(mc.getCollectionId())) + "'");
                        log.debug("getAllMediaFieldsFromDB(.), query = " + query);

                        // BeanListHandler maps each row to a MediaField by matching column names
                        // to bean properties.
                        List<MediaField> mfList =
                                (List<MediaField>)constructObject(query, new BeanListHandler(MediaField.class));

                        for (MediaField dbField : mfList) {
                            // The equality check stops a database row from duplicating a field
                            // already taken from a category cache.
                            if (!toReturn.contains(dbField)) {
                                toReturn.add(dbField);
                            }
                        }

                        // The cache stores the returned list, including the rows read from the
                        // database. On the next call for this collection, that list is what gets
                        // returned.
                        mediaFieldCache.put(mc.getId(), new ArrayList<MediaField>(toReturn));

                        log.debug("getAllMediaFieldsFromDB(..): List of MediaField = " + mfList);
                    } catch (Exception e) {
                        log.error("getAllMediaFieldsFromDB(..): message = " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                finally {
                }
            }
        }

        return toReturn;
    }

    /**
     * Same category assembly as the database path, followed by the searchable mappings of the
     * collection's FieldStandard from the smart client. This variant can return null.
     */
    public List<MediaField> getAllMediaFieldsOriginal(MediaCollection mc)
            throws DataAccessException {
        List<MediaField> toReturn = new ArrayList<MediaField>();

        if (mc != null) {
            if (mediaFieldCache.contains(mc.getId())) {
                toReturn.addAll(((List<MediaField>)mediaFieldCache.get(mc.getId())));
            }
            else {
                if (mc.getStandardName() == null) {
                    throw(new DataRetrievalFailureException("PublisherMedia Collection's standard name can not be null! " + mc));
                }

                InsightSmartClient isc = getInsightSmartClient(mc);
                // Returns null, not an empty list, when no client can be obtained. Callers such as
                // getAllMediaFields(List) skip it.
                if (isc == null) {
                    return null;
                }

                // A static setting on the client class, reapplied on every cache miss; it
                // therefore affects other users of InsightSmartClient too.
                InsightSmartClient.setWaitLimit(3000);
                try {
                    if(CollectionUtils.isNotEmpty(getW4MediaFields(mc))) {
                        toReturn.removeAll((List<MediaField>)w4MediaFieldsCache.get(mc.getId()));
                        toReturn.addAll((List<MediaField>)w4MediaFieldsCache.get(mc.getId()));
                    }

                    if(CollectionUtils.isNotEmpty(getSummaryMediaFields(mc))) {
                        toReturn.removeAll((List<MediaField>)summaryMediaFieldsCache.get(mc.getId()));
                        toReturn.addAll((List<MediaField>)summaryMediaFieldsCache.get(mc.getId()));
                    }

                    if (previewMediaFieldsCache.contains(mc.getId())) {
                        toReturn.removeAll((List<MediaField>)previewMediaFieldsCache.get(mc.getId()));
                        toReturn.addAll((List<MediaField>)previewMediaFieldsCache.get(mc.getId()));
                    }

                    if (displayTitleMediaFieldsCache.contains(mc.getId())) {
                        toReturn.remove(displayTitleMediaFieldsCache.get(mc.getId()));
                        toReturn.add((MediaField)displayTitleMediaFieldsCache.get(mc.getId()));
                    }

                    if (remainingDefaultSortCache.contains(mc.getId())) {
                        if (!toReturn.contains(mc.getId())) {
                            toReturn.remove(remainingDefaultSortCache.get(mc.getId()));
                            toReturn.addAll((List<MediaField>)remainingDefaultSortCache.get(mc.getId()));
                        }
                    }

                    log.debug("Fetching Field Standard found for: " + mc);

                    FieldStandard fs = isc.getFieldStandard(mc.getStandardName());
                    if (fs != null) {
                        List<FieldMapping> fieldMappings = fs.getFieldMappings();
                        if (!CollectionUtils.isEmpty(fieldMappings)) {
                            for (FieldMapping fm : fieldMappings) {
                                // Only mappings marked searchable become fields, and a mapping
                                // already present by equals is not added twice.
                                if (fm != null && fm.isDataFieldSearchable()) {
                                    MediaField mediaField = MediaFieldUtils.constructMediaField(mc, fm);
                                    if (mediaField != null) {
                                        if (!toReturn.contains(mediaField)) {
                                            toReturn.add(mediaField);
                                        }
                                    }
                                }
                            }

                            // The list is cached only when the standard has at least one mapping.
                            // With an empty mapping list, the category fields are returned
                            // uncached and rebuilt on the next call.
                            mediaFieldCache.put(mc.getId(), new ArrayList<MediaField>(toReturn));

                            log.debug("Completed Fetching Field Standard found for: " + mc);
                        }
                    }
                    else {
                        log.debug("No Field Standard found for: " + mc + " with standard name: " + mc.getStandardName());
                        // A missing standard discards the category fields collected above and
                        // returns null.
                        toReturn = null;
                    }
                }
                catch (InvalidParameterException ex) {
                    log.error("Error getting media fields for collection: " + mc, ex);
                    throw(new DataRetrievalFailureException("Error getting media fields for collection: " + mc, ex));
                }
                finally {
                    if (isc != null) {
                        isc.closeConnections();
                    }
                }
            }
        }

        return toReturn;
    }

    /**
     * Gets extra fields supplied by LegacyMediaFieldDao
     */
    public List<MediaField> getExtraFields() {
        List<MediaField> toReturn = new ArrayList<MediaField>();

        MediaField processedDate = new MediaField(1000, 1, "_processedDate", "Processed Date", 1000);
        processedDate.setSortable(true);
        toReturn.add(processedDate);

        MediaField processedDateMilli = new MediaField(1001, 1, "_processedDateMilli", "Processed Date (epoch)", 1001);
        processedDateMilli.setSortable(true);
        toReturn.add(processedDateMilli);

        return toReturn;
    }

    /**
     * Reads only fields already in w4MediaFieldsCache and never triggers a fetch. A collection not
     * yet loaded adds nothing, and fields repeated across collections appear once.
     */
    public List<MediaField> getCrossCollectionMediaFields(
            List<MediaCollection> mcs) throws DataAccessException {
        List<MediaField> toReturn = new ArrayList<MediaField>();
        if (mcs != null) {
            for (MediaCollection mc : mcs) {
                if (mc != null) {
                    String key = mc.getId();
                    if (w4MediaFieldsCache.contains(key)) {
                        toReturn.addAll(((List<MediaField>)w4MediaFieldsCache.get(key)));
                    }
                }
            }
        }

        return ParsingUtils.removeDuplicateItems(toReturn);
    }

    /**
     * Like getCrossCollectionMediaFields, reads the preview cache only, then removes duplicates.
     */
    public List<MediaField> getPreviewMediaFields(List<MediaCollection> mcs)
            throws DataAccessException {
        List<MediaField> toReturn = new ArrayList<MediaField>();
        if (mcs != null) {
            for (MediaCollection mc : mcs) {
                if (mc != null) {
                    String key = mc.getId();
                    if (previewMediaFieldsCache.contains(key)) {
                        toReturn.addAll((List<MediaField>)previewMediaFieldsCache.get(key));
                    }
                }
            }
        }

        return ParsingUtils.removeDuplicateItems(toReturn);
    }

    /**
     * Returns distinct values of one field as a display value to search value map, for pick lists.
     * Entries lacking either string are skipped. A repeated display value overwrites the earlier
     * one without growing the map. With a cap of 3, (A,a), (B,b), (A,a2) and (C,c) give {A=a2,
     * B=b, C=c}.
     */
    public Map<String, String> getUniqueValues(String term, MediaCollection mc, MediaField mf) {
        if (mc == null) {
            throw(new DataRetrievalFailureException("PublisherMedia Collection can not be null! " + mc));
        }

        GroupInformation gInfo = null;
        if (groupInfoCache.contains(mc.getId())) {
            gInfo = (GroupInformation)groupInfoCache.get(mc.getId());
        }
        else {
            // The lookup result is cached as it is, so a null GroupInformation is also stored and
            // reused.
            gInfo = getGroupInfo(mc);
            groupInfoCache.put(mc.getId(), gInfo);

        }

        Map<String, String> toReturn = new HashMap<String, String>();

        InsightSmartClient isc = getInsightSmartClient(mc);
        try {
            // The field is described to the client as a FieldMapping copied from the MediaField,
            // so mf must be non-null.
            FieldMapping fieldMapping = new FieldMapping(mf.getFieldId());
            fieldMapping.setDisplayName(mf.getDisplayName());
            fieldMapping.setFieldName(mf.getFieldName());
            fieldMapping.setFieldType(mf.getFieldType());

            // The listener only carries the group information into the client call; its callbacks
            // do nothing.
            UniqueListResultProgressListener rpl = new UniqueListResultProgressListener(gInfo);

            Vector v = new Vector();
            v.add(rpl);

            CriterionValue[] criterionValues = isc.getUniqueList(fieldMapping,
                                                                 v,
                                                                 3,
                                                                 term,
                                                                 unqiueValuesThreshold,
                                                                 null,
                                                                 null,
                                                                 false);

            if (criterionValues != null) {
                for (CriterionValue cv : criterionValues) {
                    // The size is checked before each put, so once the map holds
                    // maximumNumberOfPickListValues entries, further values are ignored.
                    if (toReturn.size() < maximumNumberOfPickListValues && cv != null &&
                        StringUtils.isNotEmpty(cv.getDisplayValue()) &&
                        StringUtils.isNotEmpty(cv.getSearchValue())) {
                        toReturn.put(cv.getDisplayValue(), cv.getSearchValue());
                    }
                }
            }
        }
        finally {
            if (isc != null) {
                isc.closeConnections();
            }
        }
        return toReturn;
    }

    /**
     * Loads the collection's categories on a cache miss, then returns a copy of its w4 list, which
     * is empty when nothing was found. SQL and parameter failures become
     * DataRetrievalFailureException.
     */
    public List<MediaField> getW4MediaFields(MediaCollection mc)
            throws DataAccessException {
        List<MediaField> toReturn = new ArrayList<MediaField>();
        try {
            if (mc != null && !w4MediaFieldsCache.contains(mc.getId())) {
                fetchMediaFields(mc);
            }
        }
        catch (InvalidParameterException e) {
            log.error(e);
            throw(new DataRetrievalFailureException("Unable to fetch w4 media fields",e));
        }
        catch (SQLException e) {
            log.error(e);
            throw(new DataRetrievalFailureException("Unable to fetch w4 media fields",e));
        }

        List<MediaField> fields = (List<MediaField>)w4MediaFieldsCache.get(mc.getId());
        if (fields != null) {
            toReturn.addAll(fields);
        }

        return toReturn;
    }

    /**
     * Concatenates w4 fields per collection without removing duplicates, unlike
     * getCrossCollectionMediaFields. Each collection may trigger a fetch.
     */
    public List<MediaField> getW4MediaFields(List<MediaCollection> mcs)
            throws DataAccessException {
        List<MediaField> toReturn = new ArrayList<MediaField>();
        if (mcs != null) {
            for (MediaCollection mc : mcs) {
                if (mc != null) {
                    List<MediaField> fields = getW4MediaFields(mc);
                    if (fields != null) {
                        toReturn.addAll(fields);
                    }
                }
            }
        }

        return toReturn;
    }

    /**
     * Same load-on-miss pattern as getW4MediaFields, returning a copy of the summary list.
     */
    public List<MediaField> getSummaryMediaFields(MediaCollection mc)
            {
        List<MediaField> toReturn = new ArrayList<MediaField>();
        try {
            if (mc != null && !summaryMediaFieldsCache.contains(mc.getId())) {
                fetchMediaFields(mc);
            }
        }
        catch (InvalidParameterException e) {
            log.error(e);
            throw(new DataRetrievalFailureException("Unable to fetch w4 media fields",e));
        }
        catch (SQLException e) {
            log.error(e);
            throw(new DataRetrievalFailureException("Unable to fetch w4 media fields",e));
        }

        List<MediaField> fields = (List<MediaField>)summaryMediaFieldsCache.get(mc.getId());
        if (fields != null) {
            toReturn.addAll(fields);
        }

        return toReturn;
    }

    /**
     * Concatenates summary fields per collection, keeping duplicates and skipping null
     * collections.
     */
    public List<MediaField> getSummaryMediaFields(List<MediaCollection> mcs) {
        List<MediaField> toReturn = new ArrayList<MediaField>();
        if (mcs != null) {
            for (MediaCollection mc : mcs) {
                if (mc != null) {
                    List<MediaField> fields = getSummaryMediaFields(mc);
                    if (fields != null) {
                        toReturn.addAll(fields);
                    }
                }
            }
        }

        return toReturn;
    }

    /**
     * Replaces all stored rows for the collection: delete first, then batch insert the list with
     * equal fields collapsed to their first occurrence. A null or empty list does nothing, not
     * even the delete. None of the caches is touched here.
     */
    public void saveMediaFields(List<MediaField> mfs, MediaCollection mc)
            throws DataAccessException {
        if(CollectionUtils.isNotEmpty(mfs)) {
            try {
                deleteMediaFields(mc);
                List<MediaField> toSave = new ArrayList<MediaField>();
                for (MediaField mf : mfs) {
                    log.debug("to save: field name = " + mf.getFieldName());
                    if (!toSave.contains(mf)) {
                        toSave.add(mf);
                        log.debug("added to save:  " + mf.getFieldName());
                    }
                }

                batchInsert(toSave);
            }
            catch (SQLException e) {
                throw(new DataRetrievalFailureException("Unable to save media fields",e));
            }
        }
    }

    /**
     * Deletes by the same three keys that the select in getAllMediaFieldsFromDB filters on.
     */
    public void deleteMediaFields(MediaCollection mc) throws DataAccessException {
        try {
            HashMap params = new HashMap();
            params.put("institutionId", mc.getInstitutionId());
            params.put("uniqueCollectionId", mc.getUniqueCollectionId());
            params.put("collectionId", mc.getCollectionId());

            deleteObjects(MediaField.class, params);
        }
        catch (SQLException e) {
            throw(new DataRetrievalFailureException("Unable to save media fields",e));
        }
    }

    /**
     * Synchronized and guarded by the initialized flag, so the body runs once until
     * startMaintenance clears the flag. The flag is set even when the size check skips all setup.
     */
    public synchronized void initialize() {
        if (!initialized) {
            log.debug("initializing LegacyMediaField Cache(s)");

            if (maximumMediaFieldCache > 0) {
                mediaFieldCache.setMaximumSize(maximumMediaFieldCache);
                mediaFieldValueCache.setMaximumSize(maximumMediaFieldValueCache);
                mediaFieldForStandardsCache.setMaximumSize(maximumMediaFieldForStandardsCache);
                groupInfoCache.setMaximumSize(maximumNumberOfPickListValues);

                W4MediaFields = new ArrayList<MediaField>();
                MediaField mf;
                // Creates one MediaField per W4Type constant, using the constant's name as both
                // field name and W4 type.
                for (MediaField.W4Type w4Type : MediaField.W4Type.values()) {
                    mf = new MediaField();
                    mf.setDisplayName(w4Type.getDisplayName());
                    mf.setFieldName(w4Type.name());
                    mf.setW4Type(w4Type.name());

                    W4MediaFields.add(mf);
                }
            }

            initialized = true;
            log.debug("completed initializing LegacyMediaField Cache(s)");
        }
    }

    /**
     * Builds one log line per collection field, with its display name and display order, for debug
     * output.
     */
    private void testFieldDisplayOrder(MediaCollection mc) {
        List<MediaField> fields = mc.getMediaFields();

        StringBuilder sb = new StringBuilder();
        sb.append("\nfield display order: \n");
        for(MediaField mf : fields) {
            String name = mf.getDisplayName();

            sb.append("Name = " + name + ", disporder = " + mf.getDisplayOrder() + "\n");
        }

        log.debug(sb.toString());
    }

    /**
     * Loads the collection's stored fields and files them into the category caches.
     * SharedMediaCollection reads SharedMediaField rows instead. A field may land in several
     * lists, for example in both w4 and preview. Each list is stored even when empty, so the
     * contains checks in the getters stop repeated fetches.
     */
    private void fetchMediaFields(MediaCollection mc) throws SQLException, InvalidParameterException {
        if (mc != null) {
            HashMap params = new HashMap();
            params.put("institutionId", mc.getInstitutionId());
            params.put("uniqueCollectionId", mc.getUniqueCollectionId());
            params.put("collectionId", mc.getCollectionId());

            Class beanClass = mc instanceof SharedMediaCollection ? SharedMediaField.class : MediaField.class;

            List<MediaField> mediaFields = (List<MediaField>)constructObjects(beanClass, params);

            List<MediaField> w4Fields = new ArrayList<MediaField>();
            List<MediaField> summaryFields = new ArrayList<MediaField>();
            List<MediaField> previewFields = new ArrayList<MediaField>();
            List<MediaField> defaultSortFields = new ArrayList<MediaField>();
            for (MediaField mf : mediaFields) {
                if (mf != null) {
                    if (mf.getType() != null) {
                        w4Fields.add(mf);
                    }

                    if (mf.isSummaryDescriptionField()) {
                        summaryFields.add(mf);
                    }

                    if (mf.isPreviewField()) {
                        previewFields.add(mf);
                    }

                    if (mf.isDisplayTitleField()) {
                        // Each display title field overwrites the previous one, so the last such
                        // field read is kept.
                        displayTitleMediaFieldsCache.put(mc.getId(), mf);
                    }

                    // Default-sort fields are kept only when they fall in no other category, so
                    // they are not appended twice when lists are assembled.
                    if (mf.getDefaultCollectionSort() > 0 &&
                        mf.getType() == null &&
                        !mf.isSummaryDescriptionField() &&
                        !mf.isPreviewField() &&
                        !mf.isDisplayTitleField()) {
                        defaultSortFields.add(mf);
                    }
                }
            }

            w4MediaFieldsCache.put(mc.getId(), w4Fields);
            summaryMediaFieldsCache.put(mc.getId(), summaryFields);
            previewMediaFieldsCache.put(mc.getId(), previewFields);
            remainingDefaultSortCache.put(mc.getId(), defaultSortFields);
        }
    }

    /**
     * Builds six metadata entries from the PublisherMedia, with display orders from 10000 to 10050
     * in steps of 10. Each is flagged as metadata.
     */
    private List<MediaFieldValue> getMediaMetaData(PublisherMedia pm) {
        List<MediaFieldValue> toReturn = new ArrayList<MediaFieldValue>();

        if(pm != null) {
            MediaField mediaField = new MediaField();
            mediaField.setDisplayOrder(10000);
            String value = pm.getFieldValue("mediaId");
            mediaField.setDisplayName("Image ID");
            MediaFieldValue mfv = new MediaFieldValue(mediaField, value);
            mfv.setMetaData(true);
            toReturn.add(mfv);

            mediaField = new MediaField();
            mediaField.setDisplayOrder(10010);
            value = pm.getFieldValueWithLastIndex("_luna_resolutionSize_");
            mediaField.setDisplayName("Resolution Size");
            mfv = new MediaFieldValue(mediaField, value);
            mfv.setMetaData(true);
            toReturn.add(mfv);

            mediaField = new MediaField();
            mediaField.setDisplayOrder(10020);
            value = pm.getFieldValueWithLastIndex("_luna_media_format_");
            String format = "";
            try {
                // A null or non-numeric format value throws here; the stack trace is printed and
                // the entry is added with an empty string.
                int temp = (new Integer(value)).intValue();
                format = ImageFile.getFormatTypeToString(temp);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            mediaField.setDisplayName("Format");
            mfv = new MediaFieldValue(mediaField, format);
            mfv.setMetaData(true);
            toReturn.add(mfv);

            mediaField = new MediaField();
            mediaField.setDisplayOrder(10030);
            value = pm.getFieldValue("mediaType");
            mediaField.setDisplayName("Media Type");
            try {
                log.debug("media type = " + value);
                // Converts the raw media type through Media.MediaType into the name that ImageFile
                // reports.
                value = ImageFile.getMediaTypeToString(Media.MediaType.toImageFileMediaType(value));

                mfv = new MediaFieldValue(mediaField, value);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            mfv.setMetaData(true);
            toReturn.add(mfv);

            mediaField = new MediaField();
            mediaField.setDisplayOrder(10040);
            value = pm.getFieldValueWithLastIndex("_luna_media_width_");
            mediaField.setDisplayName("Width");
            mfv = new MediaFieldValue(mediaField, value);
            mfv.setMetaData(true);
            toReturn.add(mfv);

            mediaField = new MediaField();
            mediaField.setDisplayOrder(10050);
            value = pm.getFieldValueWithLastIndex("_luna_media_height_");
            mediaField.setDisplayName("Height");
            mfv = new MediaFieldValue(mediaField, value);
            mfv.setMetaData(true);
            toReturn.add(mfv);
        }

        return toReturn;
    }

    /**
     * Fetches technical data for the media from the smart client and closes the connection before
     * processing the result. Only entries that are client-side MediaField objects are kept, each
     * carrying just a display name and value.
     */
    private List<MediaFieldValue> getMediaMetaData(LunaMedia media) {
        Date start = new Date();
        List<MediaFieldValue> toReturn = new ArrayList<MediaFieldValue>();
        // The media's collection must be non-null.
        InsightSmartClient isc = getInsightSmartClient(media.getCollection());
        TrinityCollectionInfo tci = constructCollectionInfo(media.getCollection());
        MediaMetaData mediaData;
        try {
            mediaData = isc.getFullMediaData(media.getMediaId(), tci, media.getMaxLevel());
        }
        finally {
            isc.closeConnections();
        }
        log.debug("fetched media data from CollectionManager in " + ((new Date()).getTime() - start.getTime()) + "ms for media " + media);
        if (mediaData != null) {
            Vector fields = mediaData.getMediaFields();
            if (fields != null) {
                for (int i = 0; i < fields.size(); i++) {
                    if (fields.get(i) instanceof com.talrabex.insight.server.MediaField) {
                        com.talrabex.insight.server.MediaField mf = (com.talrabex.insight.server.MediaField)fields.get(i);
                        MediaField mediaField = new MediaField();
                        mediaField.setDisplayName(mf.getName());
                        MediaFieldValue mfv = new MediaFieldValue(mediaField, mf.getValue());
                        mfv.setMetaData(true);
                        toReturn.add(mfv);
                    }
                }
            }

            log.debug("Completly loaded full media information in " + ((new Date()).getTime() - start.getTime()) + "ms for media " + media);
        }

        return toReturn;
    }

    /**
     * Joins the field names of the group whose name matches the value's display name, ignoring
     * case. Members with a field give its field name; others give their display name. Members
     * "title" and "subtitle" yield "title]|#subtitle". A null record yields "", and several
     * matching groups are all appended.
     */
    private String getFieldNamesForFieldGroup(ObjectDataRecord objectDataRecord, FieldValue fieldValue) {
        String toReturn = "";

        if (objectDataRecord == null) {
            return toReturn;
        }

        Vector groupedFieldValues = objectDataRecord.getGroupedFieldValues();
        for (Object obj : groupedFieldValues) {
            FieldValueGroup fvg = (FieldValueGroup)obj;
            if (fvg.getGroupName().equalsIgnoreCase(fieldValue.displayName)) {
                for (Object o : fvg.getFieldValues()) {
                    FieldValue fv = (FieldValue)o;
                    // The separator goes only between names, never before the first.
                    if (toReturn.length() > 0) {
                        toReturn += "]|#";
                    }

                    if (fv.getField() != null) {
                        toReturn += fv.getField().getFieldName();
                    }
                    else {
                        toReturn += fv.displayName;
                    }
                }
            }
        }

        return toReturn;
    }

    /**
     * Purges all ten caches and clears initialized, so the next initialize call sets the limits
     * and builds W4MediaFields again.
     */
    @Override
    public void startMaintenance() throws Exception {
        mediaFieldCache.purge();
        mediaFieldValueCache.purge();
        mediaFieldForStandardsCache.purge();
        groupInfoCache.purge();

        w4MediaFieldsCache.purge();
        summaryMediaFieldsCache.purge();
        previewMediaFieldsCache.purge();
        displayTitleMediaFieldsCache.purge();
        remainingDefaultSortCache.purge();
        mediaFieldOrderCache.purge();

        initialized = false;

    }

    /**
     * Runs initialize again, which reapplies cache limits once startMaintenance has cleared the
     * flag.
     */
    @Override
    public void endMaintenance() throws Exception {
        initialize();
    }

    public void setMaximumNumberOfPickListValues(int maximumNumberOfPickListValues) {
        this.maximumNumberOfPickListValues = maximumNumberOfPickListValues;
    }

    /**
     * Progress listener handed to getUniqueList. It holds the collection's GroupInformation, and
     * each of its callbacks does nothing.
     */
    public class UniqueListResultProgressListener implements ResultsProgressListener {
        protected GroupInformation groupInfo = null;

        public UniqueListResultProgressListener(GroupInformation g) {
            groupInfo = g;
        }

        public GroupInformation getGroupInfo() {
            return groupInfo;
        }

        @Override
        public void serverContacted(boolean successful) {

        }

        @Override
        public void findingPage() {

        }

        @Override
        public void setResultCounts(int totalHitCount, int actualCount) {

        }

        @Override
        public void setResultProgress(int progress) {

        }

        @Override
        public void resultLoadComplete() {

        }

        @Override
        public void resultLoadFailed() {

        }
    }
}
