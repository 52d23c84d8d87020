/*
 * Turns an editor record and the media attached to it into PublisherMedia documents whose fields
 * feed a search index. createPublisherMediaList searches for the record's active media ids, loads
 * the collection schema and date patterns, and builds one record-level PublisherMedia with
 * populateRecordPart. It then calls populatePublisherMedia per media id, which clones that shared
 * part and adds ids, URLs, metadata, resolution data, restrictions and the collection owner.
 * createPublisherMedia runs the same steps for one given media id. populateRecordPart changes the
 * record's dom4j Document in place: it reorders entity elements and detaches primary-entity
 * fields.
 */
package com.selmevia.orion.editor.support;

import com.talrabex.insight.server.ImageFile;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.ImageResFile;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.Sps;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.Field;
import com.selmevia.orion.editor.domain.ImageAnalysis;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.domain.service.Editor;
import com.selmevia.publisher.common.domain.PublisherMedia;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.solr.common.util.DateUtil;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public class MediaRecordMapper {

    protected static Log logger = LogFactory.getLog(CollectionMapper.class);

    /**
     * cleanFieldNameSuffix appends "*" to any generated field name that ends with one of these
     * suffixes, ignoring case, so that metadata keys cannot produce a name ending in one of them.
     */
    static public String[] forbiddenFieldSuffixes = {"_i", "_s", "_l", "_b", "_f", "_d", "_dt", "_ti", "_tl", "_tf",
            "_td", "_tdt", "_pi"};

    /**
     * Fallback parse patterns for date fields, used by populateRecordPart only when the editor
     * supplies no patterns of its own. DateUtils.parseDate tries them in this order, and the first
     * one that parses wins.
     */
    public final static String[] DATE_PATTERNS = {"MM/dd/yyyy", "dd MMM yyyy", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy hh:mm:ss aa", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd hh:mm:ss aa", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd't'HH:mm:ss'z'"};

    /**
     * Inscribe specific method
     */
    public static List<PublisherMedia> createPublisherMediaList(Editor inscribe, Collection collection, Record record, User user) {
        // Filled once per media id that converts. It stays empty if every conversion throws, and
        // it holds a null entry where populatePublisherMedia found no media XML or no media info
        // list.
        List<PublisherMedia> publisherMediaList = new ArrayList<>();
        LunaCollectionId lunaCollectionId = collection.getId();
        List<String> mediaIdList = null;

        /*
         *  Mapped medias
         */
        if (record != null) {
            // The query matches media entries whose record-id field equals this record's id and
            // whose media status is 1. Only the media-id field is requested back.
            String query = SearchDAO.INTERNAL._RECORDID.toString() + ":" + record.getId() + " AND " + SearchDAO.INTERNAL._MEDIA_STATUS.toString() + ":1";
            List<String> fields = new ArrayList<>(1);
            fields.add(SearchDAO.INTERNAL._MEDIAID.toString());
            try {
                SearchResponseDAO sr = inscribe.findRecords(lunaCollectionId, Template.entityType.InscribeMedia, null, query, fields, null, null, 0, -1, user);
                // A null response or zero hits leaves mediaIdList null, so the method returns null
                // rather than an empty list.
                if (sr != null && sr.size() > 0) {
                    int mediaCount = sr.size();
                    mediaIdList = new ArrayList<>(mediaCount);
                    for (int i = 0; i < mediaCount; i++) {
                        // Each hit's media-id value comes back as a list, and only its first
                        // element is taken.
                        mediaIdList.add((String) ((List<?>) sr.getResults(i).get(SearchDAO.INTERNAL._MEDIAID.toString())).get(0));
                    }
                }
            } catch (Exception e) {
                // A failed search is only logged. mediaIdList stays null and the method returns
                // null below.
                logger.error("Error while getting the mapped medias for record" + record.getId(), e);
            }
        } else {
            logger.info("createPublisherMediaList(..): no record has been given. (The record is null.)");
        }

        // Null covers three cases: no record was given, the search found no hits, or the search
        // failed.
        if (mediaIdList == null) {
            logger.info("createPublisherMediaList(..): record does not have any media record.");
            return null;
        }
        logger.info("createPublisherMediaList(..): the number of media records: " + mediaIdList.size());

        // The schema is read once and shared by all media of this record.
        Schema schema = null;
        try {
            schema = inscribe.getSchema(lunaCollectionId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String[] datePatternArr = null;
        if (inscribe.getDatePatterns() != null) {
            // The editor's configured patterns replace DATE_PATTERNS. Leaving this null makes
            // populateRecordPart fall back to the defaults.
            datePatternArr = inscribe.getDatePatterns().toArray(new String[inscribe.getDatePatterns().size()]);
        }
        // Record-level fields are computed only once here. populatePublisherMedia clones this part
        // for each media, so the media fields do not accumulate in it.
        PublisherMedia pmRecordPart = populateRecordPart(schema, collection, record, datePatternArr);

        for (String mediaId : mediaIdList) {
            try {
                // A media whose conversion throws (for example a non-numeric id in
                // populateIdFields) is printed and skipped, and the remaining ids are still
                // processed.
                PublisherMedia pm = populatePublisherMedia(mediaId, inscribe, collection, record, pmRecordPart, lunaCollectionId, user);
                publisherMediaList.add(pm);
                logger.debug("createPublisherMediaList(..): publisher media = " + pm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        logger.debug("createPublisherMediaList(..): end of createPublisherMedia");

        return publisherMediaList;
    }

    /**
     * Single-media variant of createPublisherMediaList. The caller supplies the media id, so no
     * search is done. It returns null when the record or the id is null, and also when conversion
     * fails. Any unexpected exception is logged, and whatever pm holds at that point is returned.
     */
    public static PublisherMedia createPublisherMedia(Editor inscribe, Collection collection, Record record, String mediaId, User user) {
        LunaCollectionId lunaCollectionId = collection.getId();
        PublisherMedia pm = null;

        try {
           if (record == null) {
                logger.info("createPublisherMediaList(..): no record has been given. (The record is null.)");
                return null;
            }

           if (mediaId == null) {
                logger.info("createPublisherMediaList(..): record does not have any media record.");
                return null;
            }


            Schema schema = null;
            try {
                schema = inscribe.getSchema(lunaCollectionId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String[] datePatternArr = null;
            if (inscribe.getDatePatterns() != null) {
                datePatternArr = inscribe.getDatePatterns().toArray(new String[inscribe.getDatePatterns().size()]);
            }

            // The record part is built for just this one media. It is still cloned inside
            // populatePublisherMedia, the same as in the list variant.
            PublisherMedia pmRecordPart = populateRecordPart(schema, collection, record, datePatternArr);

            try {
                // A failure here is printed and leaves pm null, which is then returned.
                pm = populatePublisherMedia(mediaId, inscribe, collection, record, pmRecordPart, lunaCollectionId, user);
                logger.debug("createPublisherMediaList(..): publisher media = " + pm);
            } catch (Exception e) {

                e.printStackTrace();
            }

            logger.debug("createPublisherMediaList(..): end of createPublisherMedia");


        } catch (Exception e) {
            logger.error("conversion Library record to publisher media failed", e);
        }
        return pm;
    }

    /**
     * Builds the record-level fields from every field/value element of the record's document. It
     * adds the raw values plus typed copies, the four W4 fields, related-item copies, normalized
     * dates, facet copies, hierarchy-qualified display fields for non-primary entities, viewer
     * labels and one simple-search list. If the primary entity element is absent it returns an
     * empty PublisherMedia.
     */
    protected static PublisherMedia populateRecordPart(Schema schema, Collection collection, Record record, String[] datePatterns) {
        PublisherMedia pmRecordPart = new PublisherMedia();

        long startTime = System.currentTimeMillis();

        // Collects the values of fields marked searchable. They are added as a single multi-valued
        // field after the loop.
        List<String> simpleSearchFieldValues = new ArrayList<>();
        if (logger.isDebugEnabled()) {
            String rcId = record.getId();
            logger.debug("populateRecordPart(..): record id = " + rcId);
        }
        Document document = record.getDocument();
        // The first entity element at any depth whose name attribute equals the template's primary
        // entity name. Its only job is to find the root for rearrangeEntityNodes.
        Node primaryEntity = document.selectSingleNode("//descendant-or-self::entity[@name='" + schema.getTemplate().getPrimaryEntityName() + "']");
        if (primaryEntity == null) {
            return pmRecordPart;
        }
        // Reordering has to happen before the field unique paths are read, because the [n]
        // positions used for the display-entity names below depend on sibling order.
        rearrangeEntityNodes(primaryEntity, schema.getTemplate());

        // Every field element at any depth, in document order, including fields of nested
        // entities. The list is fixed before any detach happens below, so detaching does not
        // disturb the iteration.
        List<Node> nodes = document.selectNodes("//descendant-or-self::field");

        List<String> relatedItemFields = collection.getRelatedItemFields();
        List<String> dateFields = schema.getTemplate().getDateFields();
        LinkedHashMap<String, String> facetFieldMap = collection.getFacetFieldMap();


        for (Node obj : nodes) {
            Element node = (Element) obj;

            long startTime1 = System.currentTimeMillis();
            String fieldName = node.attributeValue("name");
            List<Element> valueNodes = node.elements("value");
            Field field = null;

            for (Element valueNode : valueNodes) {
                String value = valueNode.getText();
                logger.debug("populateRecordPart(..): fieldName = " + fieldName + ", value = " + value);

                // The raw value is always added under the plain field name, even when the template
                // does not know the field.
                pmRecordPart.addField(fieldName, value);

                logger.debug(">>>>>>>>>Time elapsed before adding simple search field  >>>>>> " + (System
                        .currentTimeMillis() - startTime1)
                        + "ms");

                // The W4 copies also happen before the template check, so unknown fields can still
                // feed _luna_what/_when/_where/_who.
                populateW4FieldValues(collection, pmRecordPart, fieldName, value);

                field = schema.getTemplate().getField(fieldName);

                // A field missing from the template gets no typed, date, facet or hierarchy
                // copies. Because field stays null, it also gets no viewer label after the loop.
                if (field == null) {
                    continue;
                }

                if (field.isIsLUNASearchable()) {
                    simpleSearchFieldValues.add(value);
                }

                if (field.getFieldType() == Template.fieldType.INTEGER) {
                    // Only INTEGER, TEXT and STRING fields get a suffixed copy. Other field types
                    // keep only the plain name.
                    pmRecordPart.addField(fieldName + "_i", value, false);
                } else if (field.getFieldType() == Template.fieldType.TEXT || field.getFieldType() == Template.fieldType.STRING) {
                    pmRecordPart.addField(fieldName + "_s", value);
                }

                if (relatedItemFields != null && relatedItemFields.contains(fieldName)) {
                    // Fields listed as related-item fields are copied under a _luna_ri_ prefix.
                    pmRecordPart.addField("_luna_ri_" + fieldName, value);
                }

                // A date value is parsed with the patterns in the JVM's default time zone and then
                // re-formatted in UTC as yyyy-MM-dd'T'HH:mm:ss'Z'. For example, "03/15/1920" under
                // a UTC default zone becomes "1920-03-15T00:00:00Z".
                if (dateFields != null && dateFields.contains(fieldName)) {
                    String dateValue = value;
                    try {
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        df.setTimeZone(TimeZone.getTimeZone("Zulu"));
                        if (datePatterns == null) {
                            // This reassigns the parameter, so the defaults stay in effect for
                            // every later field of this call.
                            datePatterns = DATE_PATTERNS;
                        }
                        Date date = DateUtils.parseDate(dateValue, datePatterns);
                        dateValue = df.format(date);

                        // The normalized string is checked again against the same patterns. A
                        // ParseException from this check or from the earlier parse skips all date
                        // copies for this value.
                        DateUtil.parseDate(dateValue, Arrays.asList(datePatterns));
                        pmRecordPart.addField(fieldName + PublisherMedia._DATE, dateValue);

                        // The collection's default date field is copied once more under the shared
                        // DEFAULT_DATE_FIELD name.
                        if (fieldName.equals(collection.getDefaultDateField())) {
                            pmRecordPart.addField(PublisherMedia.DEFAULT_DATE_FIELD, dateValue);
                        }


                        // a year only date is also saved as the year end date value
                        if (NumberUtils.isDigits(value)) {
                            // For a digits-only value, the normalized start date is re-parsed and
                            // moved forward. From January 1, adding 11 months gives December 1,
                            // and adding 30 more days gives December 31. Both the start and the
                            // end value are then stored under the same date field, making it a
                            // range of two values.
                            Date yearEndDate = DateUtils.parseDate(dateValue, datePatterns);
                            //add 11 months
                            yearEndDate = DateUtils.addMonths(yearEndDate, 11);
                            //add 30 days. So the date will be Dec 31.
                            yearEndDate = DateUtils.addDays(yearEndDate, 30);
                            String yearEndDateValue = df.format(yearEndDate);

                            DateUtil.parseDate(yearEndDateValue, Arrays.asList(datePatterns));
                            pmRecordPart.addField(fieldName + PublisherMedia._DATE, yearEndDateValue);
                            if (fieldName.equals(collection.getDefaultDateField())) {
                                pmRecordPart.addField(PublisherMedia.DEFAULT_DATE_FIELD, yearEndDateValue);
                            }
                        }


                    } catch (ParseException e) {
                        // An unparseable date is logged and the loop moves on. The raw and other
                        // copies of the value are kept.
                        logger.error("Cannot parse date value: " + dateValue, e);
                    }
                }

                /**
                 * If this is a facet field, populate field in pm.
                 */
                if (facetFieldMap != null && facetFieldMap.containsValue((fieldName))) {
                    // facetFieldMap maps a facet key to a field name. Only the first key whose
                    // value equals this field is used, and the key is normalized into the
                    // _luna_fct_ name.
                    for (Map.Entry<String, String> entry : facetFieldMap.entrySet()) {
                        if (Objects.equals(fieldName, entry.getValue())) {
                            pmRecordPart.addField("_luna_fct_" + PublisherMedia.normalizeField(entry.getKey()), value);
                            break;
                        }
                    }
                }

                logger.debug(">>>>>>>>>Time elapsed before checking hierarchy  >>>>>> " + (System.currentTimeMillis() - startTime1) + "ms");

                String currentEntityName = field.getEntityName();

                // fields of the primary entity are detached instead of getting an entity display field
                if (!currentEntityName.equals(schema.getTemplate().getPrimaryEntityName())) {

                    String thisNodeUniquePath = obj.getUniquePath();
                    // The index just past the first "entityList/entity" in the path. For example,
                    // "/record/entityList/entity/entity[2]/field[3]" gives 8 + 10 + 1 + 6 = 25.
                    int hierarchyLevel = thisNodeUniquePath.indexOf("entityList".toString()) + "entityList".length() + 1 + "entity".length();
                    StringBuilder fieldNameWithSuffix = new StringBuilder("_luna_display_entity_");
                    fieldNameWithSuffix.append(fieldName).append("_");

                    // using unique xpath to determine hierarchy
                    //for example /record/entityList/entity/field/value
                    while (hierarchyLevel > 0) {
                        // find next entity if there is one
                        hierarchyLevel = thisNodeUniquePath.indexOf("entity".toString(), hierarchyLevel) + "entity".length();
                        // Each pass jumps past the next "entity" and keeps what follows it. An
                        // element with no [n] index is counted as #1. For example,
                        // "/record/entityList/entity/entity[2]/entity/field" yields
                        // "_luna_display_entity_<name>_#2#1".
                        thisNodeUniquePath = thisNodeUniquePath.substring(hierarchyLevel);
                        if (thisNodeUniquePath.startsWith("/")) {
                            fieldNameWithSuffix.append("#1");
                        } else {
                            fieldNameWithSuffix.append("#").append(thisNodeUniquePath.substring(thisNodeUniquePath.indexOf(("[")) + 1, thisNodeUniquePath.indexOf("]")));
                        }
                        hierarchyLevel = thisNodeUniquePath.indexOf("entity".toString());
                    }

                    // Each value of a nested field goes under a name that encodes its entity
                    // position, so values from different entity instances stay apart.
                    pmRecordPart.addField(fieldNameWithSuffix.toString(), value);

                    logger.info(">>>>>>>>>Time elapsed in converting authority " + (System.currentTimeMillis() - startTime1) + "ms");
                } else {
                    // This removes the field element from the caller's record Document. Later
                    // reads of that document no longer see primary-entity fields.
                    obj.detach();
                }
            }

            // add viewer field display
            if (field != null && field.isIsLUNAViewerEnabled()) {
                // Added once per field element, after its values. The label comes from the
                // template's display text. A field element with no value children never sets
                // field, so it gets no label.
                pmRecordPart.addField("_luna_display_" + fieldName, field.getDisplay(), false);
                logger.debug("populateRecordPart(..): _luna_display_" + fieldName + ", display = " + field.getDisplay());
            }
        }

        if (simpleSearchFieldValues != null && !simpleSearchFieldValues.isEmpty()) {
            // The collected values are added as one list, not once per value.
            pmRecordPart.addField(PublisherMedia.SIMPLE_SEARCH_FIELD, simpleSearchFieldValues);
        }

        logger.debug(">>>>>>>>>Time elapsed in converting record " + (System.currentTimeMillis() - startTime) + "ms");

        return pmRecordPart;
    }

    /**
     * Recursively reorders child entity elements to follow the order in template.listEntities for
     * the parent's entity name. Children are reordered bottom-up first. Then, when more than one
     * entity type is listed, each matching child is detached and re-appended in list order. For
     * example, with list [A, B] and children B1, A1, B2, the result is A1, B1, B2. Children whose
     * names are not in the list stay ahead of the moved ones.
     */
    private static void rearrangeEntityNodes(Node parentEntity, Template template) {
        List<Node> nodes = parentEntity.selectNodes("child::entity");
        String currentEntityName = ((Element) parentEntity).attributeValue("name");
        if (nodes != null && !nodes.isEmpty()) {
            List<String> entities = (ArrayList<String>) template.listEntities(currentEntityName);
            for(Node node: nodes) {
                rearrangeEntityNodes(node, template);
            }
            if(entities.size() > 1 ) {
                for (String entityName: entities) {
                    for (Node node: nodes) {
                        String thisEntityName = ((Element) node).attributeValue("name");
                        if (thisEntityName.equals(entityName)) {
                            ((Element) parentEntity).add(node.detach());
                        }
                    }
                }
            }
        }
    }

    /**
     * Populate W4 field values in pm
     */
    protected static void populateW4FieldValues(Collection collection, PublisherMedia pm, String fieldName, String value) {

        // A null name or value adds nothing. A field listed in several of the four lists is copied
        // into each matching W4 field.
        if (fieldName == null || value == null) {
            return;
        }

        List<String> whatFields = collection.getWhatFields();
        if (whatFields != null && whatFields.contains(fieldName)) {
            pm.addField("_luna_what", value);
        }
        List<String> whenFields = collection.getWhenFields();
        if (whenFields != null && whenFields.contains(fieldName)) {
            pm.addField("_luna_when", value);
        }
        List<String> whereFields = collection.getWhereFields();
        if (whereFields != null && whereFields.contains(fieldName)) {
            pm.addField("_luna_where", value);
        }
        List<String> whoFields = collection.getWhoFields();
        if (whoFields != null && whoFields.contains(fieldName)) {
            pm.addField("_luna_who", value);
        }

    }


    /**
     * Loads the media XML and returns null when it or its media info list is missing. Otherwise it
     * clones the shared record part and fills in ids, URLs, metadata, resolution data,
     * restrictions and the owner, in that order. populateImageInformation must run after
     * populateIdFields, because it compares against the _processedDateMilli value set there.
     * Exceptions propagate to the caller, which skips this media.
     */
    protected static PublisherMedia populatePublisherMedia(String mediaId, Editor inscribe, Collection collection, Record record, PublisherMedia pmRecordPart, LunaCollectionId lunaCollectionId, User user) throws Exception {
        MediaVo mvo = inscribe.getMediaXml(lunaCollectionId, mediaId, true, user, true);
        logger.debug("populatePublisherMedia(..): mvo = " + mvo);
        if (mvo == null) {
            return null;
        }
        List<ImageResFile> imageResFileList = mvo.getMediaInfoList();
        if (imageResFileList == null) {
            return null;
        }

        // Cloning keeps each media's fields out of the shared record part that is reused for the
        // next media id.
        PublisherMedia pm = pmRecordPart.clone();

        populateIdFields(mediaId, pm, lunaCollectionId, record);
        populateUrls(pm, collection, mvo);
        populateImageMetaData(pm, mvo, collection);
        populateImageInformation(pm, mvo);
        populateRestrictions(pm, record, mvo);
        // The owner is looked up again for every media, keyed by the collection id string.
        String owner = inscribe.getCollectionOwner(lunaCollectionId.toString());
        if (owner != null) {
            pm.addField("_luna_collection_owner", owner);
        }

        logger.debug("populatePublisherMedia(..): Publisher Media: " + pm);

        return pm;
    }

    /**
     * Long.valueOf throws NumberFormatException for a non-numeric media or record id. That ends
     * this media's conversion in the caller.
     */
    protected static void populateIdFields(String mediaId, PublisherMedia pm, LunaCollectionId lunaCollectionId, Record record) {
        pm.setInstitutionId(lunaCollectionId.getInstitutionId());
        pm.setCollectionId(Long.valueOf(lunaCollectionId.getCollectionId()));
        pm.setUniqueCollectionId(lunaCollectionId.getUniqueCollectionId());
        pm.setMediaId(Long.valueOf(mediaId));
        pm.setObjectId(Long.valueOf(record.getId()));

        // id parts are separated by ~
        pm.addField("id", pm.getInstitutionId() + "~" + pm.getCollectionId() + "~" + pm.getUniqueCollectionId() + "~" + pm
                .getObjectId() + "~" + pm.getMediaId());
        pm.addField("mediaCollectionId", lunaCollectionId.toString());
        pm.addField("_luna_collection", record.getTitle());
        pm.addField("_luna_display_luna_collection", "collection");
        // A record without a last-edited date is stamped with the current time.
        // populateImageInformation may later replace this value with a newer media date.
        Date recordLastEditDate = record.getLastEditedDate();
        if (recordLastEditDate == null) {
            recordLastEditDate = new Date();
        }
        pm.addField("_processedDateMilli", PublisherMedia.solrDateFormatter.format(recordLastEditDate));
    }

    /**
     * Fills URL fields from the media's size entries, putting the collection's SPS URL into each
     * one. Media types "1" and "7" take sizes 0 to 8 in order and stop at the first missing size.
     * A size whose SPS format is "source" goes under urlSource instead of urlSizeN. Every other
     * type stores one URL (size 3, else size 2) as urlSize2, plus reference-media sizes 0 to 4 as
     * refUrlSizeN when a reference id is present.
     */
    protected static void populateUrls(PublisherMedia pm, Collection collection, MediaVo mvo) {
        // url
        if (String.valueOf(1).equals(mvo.getMediaType()) || String.valueOf(7).equals(mvo.getMediaType())) {
            String url;
            for (int i = 0; i <= 8; i++) {
                String urlSize = mvo.getUrlSize(i);
                if (urlSize == null) {
                    break;
                }

                String spsKey = MediaVo.extractSpsKeyInUrl(urlSize);
                url = MediaVo.fillSpsInUrl(urlSize, spsKey, collection.getSpsUrlByKey(spsKey));

                Sps sps = collection.getSpsByKey(spsKey);
                pm.addField((sps != null && sps.getFormat().equalsIgnoreCase("source") ? "urlSource" : "urlSize" + i), url);
            }
        } else {
            String urlSize = mvo.getUrlSize(3);
            if (urlSize == null) {
                urlSize = mvo.getUrlSize(2);
            }

            String spsKey = MediaVo.extractSpsKeyInUrl(urlSize);
            String url = MediaVo.fillSpsInUrl(urlSize, spsKey, collection.getSpsUrlByKey(spsKey));
            pm.addField("urlSize2", url);

            if (mvo.getReferenceMediaId() != null && StringUtils.isNotBlank(mvo.getReferenceMediaId())) {
                for (int i = 0; i <= 4; i++) {
                    String refUrlSize = mvo.getUrlSize(i, false, false, true);
                    if (refUrlSize == null) {
                        break;
                    }
                    String refSpsKey = MediaVo.extractSpsKeyInUrl(refUrlSize);
                    String refUrl = MediaVo.fillSpsInUrl(refUrlSize, refSpsKey, collection.getSpsUrlByKey(refSpsKey));
                    pm.addField("refUrlSize" + i, refUrl);
                }
            }
        }
    }

    /**
     * For the EXIF, IPTC and XMP maps, each key gets a display field whose value is the key
     * itself, plus a value field. Values go into the metadata and simple-search fields only when
     * the collection marks that kind as searchable and the value is not empty. Custom field-map
     * values are always searchable and also feed W4 under an "IA_" prefix. Image analysis is used
     * only when the field map is null.
     */
    protected static void populateImageMetaData(PublisherMedia pm, MediaVo mvo, Collection collection) {
        // Metadata Summary
        Map<String, String> metaDataExifMap = mvo.getMetadataSummaryMap();
        if (metaDataExifMap != null) {
            Set<String> keys = metaDataExifMap.keySet();
            for (String k : keys) {
                String value = metaDataExifMap.get(k);
                pm.addField(cleanFieldNameSuffix("_luna_display_media_exif_" + Template.cleanName(k)), k);
                pm.addField(cleanFieldNameSuffix("_luna_media_exif_" + Template.cleanName(k)), value);
                logger.debug("metadata summary: field = " + k + ", value = " + value);
                if (collection.getIsExifSearchable() && StringUtils.isNotEmpty(value)) {
                    pm.addField("_luna_media_metadata", value);

                    pm.addField(PublisherMedia.SIMPLE_SEARCH_FIELD, value);
                }
            }
        }

        // Metadata Iptc
        Map<String, String> metaDataIptcMap = mvo.getMetadataIptcMap();
        if (metaDataIptcMap != null) {
            Set<String> keys = metaDataIptcMap.keySet();
            for (String k : keys) {
                String value = metaDataIptcMap.get(k);
                pm.addField(cleanFieldNameSuffix("_luna_display_media_iptc_" + Template.cleanName(k)), k);
                pm.addField(cleanFieldNameSuffix("_luna_media_iptc_" + Template.cleanName(k)), value);
                logger.debug("metadata summary: field = " + k + ", value = " + value);
                if (collection.getIsIptcSearchable() && StringUtils.isNotEmpty(value)) {
                    pm.addField("_luna_media_metadata", value);

                    pm.addField(PublisherMedia.SIMPLE_SEARCH_FIELD, value);
                }
            }
        }

        // Metadata Xmp
        Map<String, String> metaDataXmpMap = mvo.getMetadataXmpMap();
        if (metaDataXmpMap != null) {
            Set<String> keys = metaDataXmpMap.keySet();
            for (String k : keys) {
                String value = metaDataXmpMap.get(k);
                pm.addField(cleanFieldNameSuffix("_luna_display_media_xmp_" + Template.cleanName(k)), k);
                pm.addField(cleanFieldNameSuffix("_luna_media_xmp_" + Template.cleanName(k)), value);
                logger.debug("metadata summary: field = " + k + ", value = " + value);
                if (collection.getIsXmpSearchable() && StringUtils.isNotEmpty(value)) {
                    pm.addField("_luna_media_metadata", value);

                    pm.addField(PublisherMedia.SIMPLE_SEARCH_FIELD, value);
                }
            }
        }

        // Values may be single strings or lists. A list adds the display label once per element,
        // so duplicate label values can appear. Values of any other type are ignored.
        Map<String, Object> userFieldMap = mvo.getFieldMap();

        if (userFieldMap != null) {
            Set<String> keys = userFieldMap.keySet();
            for (String k : keys) {
                Object vObj = userFieldMap.get(k);
                if (vObj instanceof String) {
                    String value = (String) vObj;
                    pm.addField(cleanFieldNameSuffix("_luna_display_media_custom_" + Template.cleanName(k)), k);
                    pm.addField(cleanFieldNameSuffix("_luna_media_custom_" + Template.cleanName(k)), value);
                    logger.debug("metadata summary: field = " + k + ", value = " + value);
                    if (StringUtils.isNotEmpty(value)) {
                        pm.addField(PublisherMedia.SIMPLE_SEARCH_FIELD, value);
                    }
                    populateW4FieldValues(collection, pm, "IA_" + k, value);
                } else if (vObj instanceof List) {
                    List<String> vList = (List) vObj;

                    for (String v : vList) {
                        pm.addField(cleanFieldNameSuffix("_luna_display_media_custom_" + Template.cleanName(k)), k);
                        pm.addField(cleanFieldNameSuffix("_luna_media_custom_" + Template.cleanName(k)), v);
                        logger.debug("metadata summary: field = " + k + ", value = " + v);
                        if (StringUtils.isNotEmpty(v)) {
                            pm.addField(PublisherMedia.SIMPLE_SEARCH_FIELD, v);
                        }

                        populateW4FieldValues(collection, pm, "IA_" + k, v);
                    }
                }
            }
        }
        else {
            ImageAnalysis ia = mvo.getImageAnalysis();
            if (ia != null) {
                if (ia.getTranscript() != null) {
                    String value = ia.getTranscript();
                    // The transcript is added to simple search but, unlike labels and landmarks,
                    // is not passed to populateW4FieldValues.
                    pm.addField(cleanFieldNameSuffix("_luna_display_media_custom_" + Template.cleanName("transcript")), "transcript");
                    pm.addField(cleanFieldNameSuffix("_luna_media_custom_" + Template.cleanName("transcript")), value);
                    logger.debug("Image analysis: field = transcript, value = " + value);
                    if (StringUtils.isNotEmpty(value)) {
                        pm.addField(PublisherMedia.SIMPLE_SEARCH_FIELD, value);
                    }

                }
                if (ia.getLabels() != null) {
                    for (String label : ia.getLabels()) {
                        pm.addField(cleanFieldNameSuffix("_luna_display_media_custom_" + Template.cleanName("label")), "label");
                        pm.addField(cleanFieldNameSuffix("_luna_media_custom_" + Template.cleanName("label")), label);
                        logger.debug("Image analysis: field = label, value = " + label);
                        if (StringUtils.isNotEmpty(label)) {
                            pm.addField(PublisherMedia.SIMPLE_SEARCH_FIELD, label);
                        }
                        populateW4FieldValues(collection, pm, "IA_" + "label", label);

                    }
                }
                if (ia.getLandmarks() != null) {
                    // Landmarks are deduplicated through a HashSet, so their order is not kept.
                    // Labels are added as given, including duplicates.
                    Set<String> landMarkSet = new HashSet<>(ia.getLandmarks());
                    for (String landmark : landMarkSet) {
                        pm.addField(cleanFieldNameSuffix("_luna_display_media_custom_" + Template.cleanName("landmark")), "landmark");
                        pm.addField(cleanFieldNameSuffix("_luna_media_custom_" + Template.cleanName("landmark")), landmark);
                        logger.debug("Image analysis: field = landmark, value = " + landmark);
                        if (StringUtils.isNotEmpty(landmark)) {
                            pm.addField(PublisherMedia.SIMPLE_SEARCH_FIELD, landmark);
                        }
                        populateW4FieldValues(collection, pm, "IA_" + "landmark", landmark);

                    }
                }
            }
        }
    }

    /**
     * Records the media type name, the file name, per-resolution format, height, width and size,
     * optional reference-media resolution data, and the latest processing date. Integer.valueOf
     * throws NumberFormatException for a non-numeric media type, and that fails this media in the
     * caller.
     */
    protected static void populateImageInformation(PublisherMedia pm, MediaVo mvo) {
        String mediaType = mvo.getMediaType();
        int mediaTypeInt = Integer.valueOf(mediaType);
        String mediaTypeStr = ImageFile.getMediaTypeToString(mediaTypeInt);
        // For types above 1, the four named constants override the name from getMediaTypeToString.
        // Any other type keeps that name.
        if (mediaTypeInt > 1) {
            switch (mediaTypeInt) {
                case ImageFile.MEDIA_TYPE_AUDIO:
                    mediaTypeStr = "AUDIO";
                    break;
                case ImageFile.MEDIA_TYPE_VIDEO:
                    mediaTypeStr = "VIDEO";
                    break;
                case ImageFile.MEDIA_TYPE_QTVR:
                    mediaTypeStr = "QTVR";
                    break;
                case ImageFile.MEDIA_TYPE_MISC:
                    mediaTypeStr = "MISC";
                    break;
                default:
                    break;
            }
        }
        pm.addField("mediaType", mediaTypeStr);

        // fileName, also added to the simple search field
        String fileName = mvo.getFileName();
        pm.addField("media" + MediaVo.INDEX_FIELD.FILENAME.toString(), fileName);
        // The file name is also searchable through the simple-search field.
        pm.addField(PublisherMedia.SIMPLE_SEARCH_FIELD, fileName);

        List<ImageResFile> imageResFileList = mvo.getMediaInfoList();
        // a single resolution file is recorded for the sizes 0 to 2
        if (mediaTypeInt != 0 && imageResFileList.size() <= 1) {
            // When the type is non-zero and there is only one file, that single file's format,
            // height, width and resolution size are repeated under suffixes 0, 1 and 2.
            ImageResFile irf = imageResFileList.get(0);
            for (int i = 0; i <= 2; i++) {
                pm.addField("_luna_media_format_" + i, ImageFile.getFormatTypeToInt(irf.getFormat()));
                pm.addField("_luna_media_height_" + i, irf.getHeight());
                pm.addField("_luna_media_width_" + i, irf.getWidth());
                pm.addField("_luna_resolutionSize_" + i, irf.getResolutionSize());
                logger.debug("_luna_resolutionSize_" + i + " = " + irf.getResolutionSize());
            }
        } else {
            for (ImageResFile irf : imageResFileList) {
                // Each file is keyed by its own resolution size. For example, files with sizes 0,
                // 1 and 3 produce suffixes _0, _1 and _3, with nothing for _2.
                int index = irf.getResolutionSize();
                pm.addField("_luna_media_format_" + index, ImageFile.getFormatTypeToInt(irf.getFormat()));
                pm.addField("_luna_media_height_" + index, irf.getHeight());
                pm.addField("_luna_media_width_" + index, irf.getWidth());
                pm.addField("_luna_resolutionSize_" + index, irf.getResolutionSize());
                logger.debug("_luna_resolutionSize_" + index + " = " + irf.getResolutionSize());
            }
        }

        if (mvo.getReferenceMediaId() != null && StringUtils.isNotBlank(mvo.getReferenceMediaId())) {
            pm.addField("referenceMediaId", mvo.getReferenceMediaId());

            List<ImageResFile> refImageResFileList = mvo.getRefMediaInfoList();
            for (ImageResFile rirf : refImageResFileList) {
                int index = rirf.getResolutionSize();
                pm.addField("_luna_ref_media_format_" + index, ImageFile.getFormatTypeToInt(rirf.getFormat()));
                pm.addField("_luna_ref_media_height_" + index, rirf.getHeight());
                pm.addField("_luna_ref_media_width_" + index, rirf.getWidth());
                pm.addField("_luna_ref_resolutionSize_" + index, rirf.getResolutionSize());
                logger.debug("_luna_ref_resolutionSize_" + index + " = " + rirf.getResolutionSize());
            }
        }

        // set last edited date for _processedDateMilli
        Date mediaLastEditDate = mvo.getLastModifiedDate();
        if (mediaLastEditDate != null) {
            // Modify the Date only if the media last edit date is later than the record's last edit date.
            List<String> valueList = pm.getFieldValueList("_processedDateMilli");
            String lastEditedTime = "";
            if (valueList != null && valueList.size() > 0) {
                lastEditedTime = valueList.get(0);
                try {
                    Date existingDate = PublisherMedia.solrDateFormatter.parse(lastEditedTime);
                    if (existingDate.before(mediaLastEditDate))
                        pm.addField("_processedDateMilli", PublisherMedia.solrDateFormatter.format(mediaLastEditDate), false);
                }
                catch (ParseException e) {
                    // An unparseable existing value is printed and left unchanged.
                    e.printStackTrace();
                }
            }
            else
                pm.addField("_processedDateMilli", PublisherMedia.solrDateFormatter.format(mediaLastEditDate));

        }
    }

    protected static void populateRestrictions(PublisherMedia pm, Record r, MediaVo mvo) {
        // Record-level and media-level restriction lists go to two separate multi-valued fields. A
        // null list adds nothing.
        List<String> rRTUsers = r.getRestrictedTo();
        if (rRTUsers != null) {
            for (String u : rRTUsers) {
                pm.addField("_luna_record_restricted_to", u);
            }
        }

        List<String> mRTUsers = mvo.getRestrictedTo();
        if (mRTUsers != null) {
            for (String u : mRTUsers) {
                pm.addField("_luna_media_restricted_to", u);
            }
        }
    }

    private static String cleanFieldNameSuffix(String name) {
        // The check ignores case and appends at most one "*", because of the break. For example,
        // "_luna_media_exif_color_s" becomes "_luna_media_exif_color_s*", while
        // "_luna_media_exif_color" is returned unchanged.
        for (String suffix : forbiddenFieldSuffixes) {
            if (StringUtils.endsWithIgnoreCase(name, suffix)) {
                name = name + "*";
                break;
            }
        }
        return name;
    }
}
