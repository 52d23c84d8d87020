/*
 * Wraps one Lucene search hit's attribute map and turns it into display-ready media field values.
 * setFieldValues finds the hit's media collection by its mediaCollectionId attribute, matches each
 * attribute key to a collection field by name ignoring case, and sorts the matches into full,
 * summary, preview and related-item lists. The URL and media type getters read straight from the
 * inherited attributes map, so trimAttributes, which drops most keys, shrinks what those getters
 * and any later setFieldValues can see. The field value lists stay null until setFieldValues
 * builds them, and removeFieldValues() sets them back to null.
 */
package com.selmevia.insight.core.domain.search.lucene;

import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.MediaFieldValue;
import com.selmevia.insight.core.domain.search.MediaResult;
import com.selmevia.insight.core.lucene.LuceneDocumentFactory;
import com.techempower.ReflectiveComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * Lucene specific implementation of a Result
 */
public class LuceneMediaResult
        extends LuceneResult implements MediaResult {

    /**
     * Every attribute that matched a collection field, plus three fixed entries for processed
     * date, processed date in milliseconds and canonical server address; null until setFieldValues
     * builds it.
     */
    protected List<MediaFieldValue> fieldValues; // Field Collection Value translated from List<attributes>
    /**
     * Subsets of fieldValues holding the same MediaFieldValue objects, so one value can sit in
     * several lists at once.
     */
    protected List<MediaFieldValue> summaryFieldValues; // displayed from Media search result view
    protected List<MediaFieldValue> previewFieldValues;
    protected List<MediaFieldValue> relatedItemFieldValues;

    /**
     * Stored as given by setIiifManifestUrl and returned unchanged.
     */
    protected String iiifManifest;

    public LuceneMediaResult(int docId) {
        super(docId);
    }

    /**
     * A result built this way carries document id 0.
     */
    public LuceneMediaResult() {
        this(0);
    }

    public List<MediaFieldValue> getSummaryFieldValues() {
        return summaryFieldValues;
    }

    public List<MediaFieldValue> getPreviewFieldValues() {
        return previewFieldValues;
    }

    public List<MediaFieldValue> getRelatedItemFieldValues() {
        return relatedItemFieldValues;
    }

    public List<MediaFieldValue> getFieldValues() {
        return fieldValues;
    }

    /**
     * Returns the first non-null collection whose id equals the hit's mediaCollectionId ignoring
     * case, or null when the list is null or nothing matches.
     */
    private MediaCollection getMediaCollection(List<MediaCollection> mcs) {
        MediaCollection toReturn = null;
        if (mcs != null) {
            String mediaCollectionId = (String) attributes.get(LuceneDocumentFactory.LuceneAttribute.mediaCollectionId.getAttributeName());
            for (MediaCollection mc : mcs) {
                if (mc != null) {
                    if (StringUtils.equalsIgnoreCase(mc.getId(), mediaCollectionId)) {
                        toReturn = mc;
                        break;
                    }
                }
            }
        }
        return toReturn;
    }

    @SuppressWarnings("unchecked")
    public void setFieldValues(List<MediaCollection> mcs) {
        // If no collection matches, or the collection or attributes are empty, the lists from any
        // earlier call are left as they were rather than cleared.
        MediaCollection mc = getMediaCollection(mcs);
        if (mc != null) {
            List<MediaField> fields = mc.getMediaFields();
            MediaFieldValue mfv = null;

            if (!CollectionUtils.isEmpty(fields) &&
                    !CollectionUtils.isEmpty(attributes)) {
                // Each successful call builds fresh lists, replacing whatever an earlier call
                // produced.
                fieldValues = new ArrayList<MediaFieldValue>();
                // assign the field summary field value lists
                this.summaryFieldValues = new ArrayList<MediaFieldValue>();
                this.previewFieldValues = new ArrayList<MediaFieldValue>();
                this.relatedItemFieldValues = new ArrayList<MediaFieldValue>();

                MediaField field;
                // Entries follow the attributes map's key order. Keys with no field of the same
                // name, compared ignoring case, are skipped.
                for (String key : attributes.keySet()) {
                    field = getMediaField(fields, key);

                    if (field != null) {
                        mfv = new MediaFieldValue(field, attributes.get(key));
                        fieldValues.add(mfv);
                        if (field.isSummaryDescriptionField()) {
                            this.summaryFieldValues.add(mfv);
                        }
                        if (field.isPreviewField()) {
                            this.previewFieldValues.add(mfv);
                        }
                        if (field.isRelatedItemField()) {
                            this.relatedItemFieldValues.add(mfv);
                        }
                    }
                }

                /**
                 * Append processed date field entries so that it may be included automatically
                 * with every Media result view.
                 */
                MediaField processedDate = new MediaField(1000, 1, "_processedDate", "Processed Date", 1000);
                // These three entries are added only to fieldValues, never to the summary or
                // preview lists. They are added even when the attribute is absent, in which case
                // the value is null. If the collection also defines a field with one of these
                // names, that name appears twice.
                processedDate.setSortable(true);

                MediaField processedDateMilli = new MediaField(1001, 1, "_processedDateMilli", "Processed Date (epoch)", 1001);
                processedDateMilli.setSortable(true);

                MediaField canonicalServerAddress = new MediaField(1002, 1, "canonicalServerAddress", "CanonicalServerAddress", 1002);
                canonicalServerAddress.setSortable(false);

                MediaFieldValue pDv = new MediaFieldValue(processedDate, attributes.get("_processedDate"));
                fieldValues.add(pDv);

                MediaFieldValue pDmv = new MediaFieldValue(processedDateMilli, attributes.get("_processedDateMilli"));
                fieldValues.add(pDmv);

                MediaFieldValue pCv = new MediaFieldValue(canonicalServerAddress, attributes.get("canonicalServerAddress"));
                fieldValues.add(pCv);

                // Summary and preview lists are ordered by each value's named sort getter through
                // ReflectiveComparator. The related-item list keeps attribute order.
                Collections.sort(this.summaryFieldValues, new ReflectiveComparator("getSummaryDescriptionFieldSort", 2));
                Collections.sort(this.previewFieldValues, new ReflectiveComparator("getPreviewFieldSort", 2));
            }
        }
    }

    /**
     * Clears every derived list. The attributes map is not touched, so setFieldValues can rebuild
     * the lists afterwards.
     */
    public void removeFieldValues() {
        this.fieldValues = null;
        this.previewFieldValues = null;
        this.summaryFieldValues = null;
        this.relatedItemFieldValues = null;
    }

    /**
     * Each value is compared through toString, ignoring case, against field names, and every
     * matching entry is removed. For example "TITLE" removes a field named title. The summary,
     * preview and related lists keep their entries. fieldValues must already be built.
     */
    public void removeFieldValues(List<Object> values) {
        for (Object value : values) {
            Iterator itr = fieldValues.iterator();
            while (itr.hasNext()) {
                MediaFieldValue mfv = (MediaFieldValue) itr.next();
                if (mfv.getField().getFieldName().equalsIgnoreCase(value.toString())) {
                    itr.remove();
                }
            }
        }
    }

    /**
     * Remove all attributes except the id, media type, display title
     * and the image and reference image URLs.
     */

    public void trimAttributes() {
        // Keys are matched exactly and case-sensitively, unlike the case-insensitive field lookup
        // in setFieldValues.
        if (!attributes.isEmpty()) {
            Iterator keySetItr = attributes.keySet().iterator();

            while (keySetItr.hasNext()) {
                String key = keySetItr.next().toString();
                if (!key.equals("id") &&
                    !key.equals("mediaType") &&
                    !key.equals("urlSize0") &&
                    !key.equals("urlSize1") &&
                    !key.equals("urlSize2") &&
                    !key.equals("urlSize3") &&
                    !key.equals("urlSize4") &&
                    !key.equals("displayTitle") &&
                    !key.equals("refUrlSize0") &&
                    !key.equals("refUrlSize1") &&
                    !key.equals("refUrlSize2") &&
                    !key.equals("refUrlSize3") &&
                    !key.equals("refUrlSize4")) {
                    // Removing through the key-set iterator deletes the entry from the attributes
                    // map itself and avoids a ConcurrentModificationException during the loop.
                    keySetItr.remove();
                }

            }
        }


    }

    /**
     * Linear scan that skips null fields and returns the first name match ignoring case, or null.
     */
    private MediaField getMediaField(Collection<MediaField> fields, String fieldName) {
        for (MediaField field : fields) {
            if (field != null) {
                if (StringUtils.equalsIgnoreCase(field.getFieldName(), fieldName)) {
                    return field;
                }
            }
        }

        return null;
    }

    /**
     * Each URL getter casts the raw attribute to String and returns null when the key is missing,
     * for example after trimAttributes on urlSource.
     */
    public String getUrlSize0() {
        return (String) attributes.get(LuceneDocumentFactory.LuceneAttribute.urlSize0.getAttributeName());
    }

    public String getUrlSize1() {
        return (String) attributes.get(LuceneDocumentFactory.LuceneAttribute.urlSize1.getAttributeName());
    }

    public String getUrlSize2() {
        return (String) attributes.get(LuceneDocumentFactory.LuceneAttribute.urlSize2.getAttributeName());
    }

    public String getUrlSize3() {
        return (String) attributes.get(LuceneDocumentFactory.LuceneAttribute.urlSize3.getAttributeName());
    }

    public String getUrlSize4() {
        return (String) attributes.get(LuceneDocumentFactory.LuceneAttribute.urlSize4.getAttributeName());
    }

    public String getUrlSource() {
        return (String) attributes.get(LuceneDocumentFactory.LuceneAttribute.urlSource.getAttributeName());
    }

    /**
     * Writes straight into attributes, so getUrlSize3 and getUrlSize4 return the new value right
     * away.
     */
    public void setUrlSize3(String url) {
        attributes.put(LuceneDocumentFactory.LuceneAttribute.urlSize3.getAttributeName(), url);
    }

    public void setUrlSize4(String url) {
        attributes.put(LuceneDocumentFactory.LuceneAttribute.urlSize4.getAttributeName(), url);
    }

    /**
     * A missing or empty media type counts as an image, so null gives true. A set type must equal
     * IMAGE ignoring case, so "video" gives false.
     */
    public boolean isImage() {
        if (!StringUtils.isEmpty((String) attributes.get(LuceneDocumentFactory.LuceneAttribute.mediaType.getAttributeName()))) {
            if (!StringUtils.equalsIgnoreCase(Media.MediaType.IMAGE.toString(), getMediaType())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike isImage, a missing media type gives false here and in the other type checks.
     */
    public boolean isVideo() {
        if (StringUtils.equalsIgnoreCase(Media.MediaType.VIDEO.toString(), getMediaType())) {
            return true;
        }

        return false;
    }

    public boolean isAudio() {
        if (StringUtils.equalsIgnoreCase(Media.MediaType.AUDIO.toString(), getMediaType())) {
            return true;
        }

        return false;
    }

    public boolean isMisc() {
        if (StringUtils.equalsIgnoreCase(Media.MediaType.MISC.toString(), getMediaType())) {
            return true;
        }

        return false;
    }

    /**
     * True only for the MISC type when urlSize2 ends in .pdf, compared after lowercasing, so
     * "scan.PDF" passes and a null URL gives false.
     */
    public boolean isPdf() {
        if (StringUtils.equalsIgnoreCase(Media.MediaType.MISC.toString(), getMediaType())) {
            String url = getUrlSize2();
            if (url != null) {
                if (url.toLowerCase().endsWith(".pdf")) {

                    return true;
                }
            }
        }

        return false;
    }

    public boolean isBook() {
        if (StringUtils.equalsIgnoreCase(Media.MediaType.BOOK.toString(), getMediaType())) {
            return true;
        }

        return false;
    }

    /**
     * Raw media type string, compared ignoring case by each type check above.
     */
    public String getMediaType() {
        return (String) attributes.get(LuceneDocumentFactory.LuceneAttribute.mediaType.getAttributeName());
    }

    public String getCanonicalServerAddress() {
        return (String) attributes.get(LuceneDocumentFactory.LuceneAttribute.canonicalServerAddress.getAttributeName());
    }

    /**
     * Reference fields are read like the URL getters. Only the refUrlSize keys survive
     * trimAttributes; referenceMediaId does not.
     */
    public String getReferenceMediaId() {
        return (String) attributes.get(LuceneDocumentFactory.LuceneAttribute.referenceMediaId.getAttributeName());
    }

    public String getRefUrlSize0() {
        return (String) attributes.get(LuceneDocumentFactory.LuceneAttribute.refUrlSize0.getAttributeName());
    }

    public String getRefUrlSize1() {
        return (String) attributes.get(LuceneDocumentFactory.LuceneAttribute.refUrlSize1.getAttributeName());
    }

    public String getRefUrlSize2() {
        return (String) attributes.get(LuceneDocumentFactory.LuceneAttribute.refUrlSize2.getAttributeName());
    }

    public String getRefUrlSize3() {
        return (String) attributes.get(LuceneDocumentFactory.LuceneAttribute.refUrlSize3.getAttributeName());
    }

    public String getRefUrlSize4() {
        return (String) attributes.get(LuceneDocumentFactory.LuceneAttribute.refUrlSize4.getAttributeName());
    }

    public String getIiifManifest() {
        return iiifManifest;
    }

    /**
     * Unlike the URL setters, this writes to its own field and leaves the attributes map
     * unchanged.
     */
    public void setIiifManifestUrl(String iiifManifestUrl) {
        this.iiifManifest = iiifManifestUrl;
    }

}
