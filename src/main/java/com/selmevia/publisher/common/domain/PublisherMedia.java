package com.selmevia.publisher.common.domain;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.CRC32;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One media record as the publisher indexes it: named fields with one or more values each, which
 * become a Solr document. The record's ids are fields too: "id" is
 * institutionId~collectionId~uniqueCollectionId~objectId~mediaId.
 */
@XmlRootElement(name = "publisherMedia")
@XmlAccessorType(XmlAccessType.NONE)
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE,
		setterVisibility = JsonAutoDetect.Visibility.NONE, fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class PublisherMedia implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public static final String SOURCE_INSIGHT = "insight";
	public static final String _SORTABLE = "_sortable";
	public static final String _DATE = "_dt";
	public static final String SIMPLE_SEARCH_FIELD = "simpleSearchField";
	public static final String FULL_TEXT_SEARCH_FIELD = "fullTextSearchField";
	public static final String DEFAULT_DATE_FIELD = "defaultDateField";
	public static final String ID = "id";
	public static final String INSTITUTION_ID = "institutionId";
	public static final String COLLECTION_ID = "collectionId";
	public static final String UNIQUE_COLLECTION_ID = "uniqueCollectionId";
	public static final String OBJECT_ID = "objectId";
	public static final String MEDIA_ID = "mediaId";

	/**
	 * The form the index takes dates in (UTC).
	 */
	public static final SimpleDateFormat solrDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	static {
		// The Z in the pattern is literal text, which is right only because the formatter is fixed
		// to UTC.
		solrDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Insertion order is kept, and the checksum and the xml and json field lists follow it, so the
	 * same fields added in another order give another checksum.
	 */
	protected Map<String, List<Object>> fields = new LinkedHashMap<String, List<Object>>();
	/**
	 * This is built once and reused. Changes made after it is built are not seen until
	 * prepareSolrInputDocument runs again.
	 */
	protected transient SolrInputDocument solrInputDocument = null;
	protected String source = null;
	protected int status = 0;

	public PublisherMedia() {
	}

	/**
	 * A record read back from the index.
	 */
	public PublisherMedia(SolrDocument doc) {
		for (String name : doc.getFieldNames()) {
			for (Object value : doc.getFieldValues(name)) {
				addField(name, value);
			}
		}
	}

	/**
	 * Adds a value to the field; a collection adds each of its elements.
	 */
	public void addField(String name, Object value) {
		// A null value adds nothing. An empty collection, or one of nulls only, still creates the
		// field with no values.
		if (value == null) return;
		List<Object> values = fields.get(name);
		if (values == null) {
			values = new ArrayList<Object>();
			fields.put(name, values);
		}
		if (value instanceof Collection) {
			for (Object v : (Collection<?>) value) {
				if (v != null) values.add(v);
			}
		} else {
			values.add(value);
		}
	}

	/**
	 * Adds the value to the field (append) or makes it the field's only value.
	 */
	public void addField(String name, Object value, boolean append) {
		// With append false and a null value, the field is simply removed.
		if (!append) {
			fields.remove(name);
		}
		addField(name, value);
	}

	/**
	 * A name made fit to be an index field name: lower case, every character other than a letter,
	 * digit or "_" turned into "_".
	 */
	public static String normalizeField(String name) {
		// Example: " Date Created " gives "date_created", and "a-b.c" gives "a_b_c".
		return name == null ? null : name.trim().toLowerCase().replaceAll("[^a-z0-9_]", "_");
	}

	protected void setField(String name, Object value) {
		fields.remove(name);
		addField(name, value);
	}

	public Set<String> getFieldNames() {
		// This is the live key set of the map, so removing from it removes the field.
		return fields.keySet();
	}

	/**
	 * The first value of the field as text, null when the field has none.
	 */
	public String getFieldValue(String name) {
		List<Object> values = fields.get(name);
		return (values == null || values.isEmpty()) ? null : String.valueOf(values.get(0));
	}

	/**
	 * The values of the field as text, null when the record has no such field.
	 */
	public List<String> getFieldValueList(String name) {
		List<Object> values = fields.get(name);
		if (values == null) return null;
		List<String> list = new ArrayList<String>();
		for (Object v : values) list.add(String.valueOf(v));
		return list;
	}

	public boolean fieldValueExists(String name, String value) {
		List<Object> values = fields.get(name);
		if (values != null) {
			for (Object v : values) {
				if (String.valueOf(v).equals(value)) return true;
			}
		}
		return false;
	}

	/**
	 * The field, else the part of the record id at the index
	 * (institutionId~collectionId~uniqueCollectionId~objectId~mediaId).
	 */
	protected String idField(String name, int index) {
		String v = getFieldValue(name);
		String id = getFieldValue(ID);
		// A field of its own wins. The id is used only when it has exactly five parts: with id
		// "7~12~3~900~55", index 1 gives "12", and "7~12" gives null.
		if (v == null && id != null) {
			String[] parts = id.split("~");
			if (parts.length == 5) {
				v = parts[index];
			}
		}
		return v;
	}

	protected long longField(String name, int index) {
		String v = idField(name, index);
		try {
			// A missing or non-numeric value gives -1.
			return v == null ? -1L : Long.parseLong(v);
		} catch (NumberFormatException e) {
			return -1L;
		}
	}

	public String getInstitutionId() {
		return idField(INSTITUTION_ID, 0);
	}

	public void setInstitutionId(String id) {
		setField(INSTITUTION_ID, id);
	}

	public long getCollectionId() {
		return longField(COLLECTION_ID, 1);
	}

	public void setCollectionId(long id) {
		setField(COLLECTION_ID, Long.toString(id));
	}

	public long getUniqueCollectionId() {
		return longField(UNIQUE_COLLECTION_ID, 2);
	}

	public void setUniqueCollectionId(long id) {
		setField(UNIQUE_COLLECTION_ID, Long.toString(id));
	}

	public long getObjectId() {
		return longField(OBJECT_ID, 3);
	}

	public void setObjectId(long id) {
		setField(OBJECT_ID, Long.toString(id));
	}

	public long getMediaId() {
		return longField(MEDIA_ID, 4);
	}

	public void setMediaId(long id) {
		setField(MEDIA_ID, Long.toString(id));
	}

	/**
	 * The id of the record: its "id" field, else made from its ids.
	 */
	public String id() {
		String id = getFieldValue(ID);
		// The id is built only when an institution id is known. Missing numeric parts show as -1,
		// e.g. "7~12~-1~-1~-1".
		if (id == null && getInstitutionId() != null) {
			id = getInstitutionId() + "~" + getCollectionId() + "~" + getUniqueCollectionId() + "~" + getObjectId()
					+ "~" + getMediaId();
		}
		return id;
	}

	/**
	 * The url of the text to index in full: the source of a book or miscellaneous media.
	 */
	public String fullTextUrl() {
		String mediaType = getFieldValue("mediaType");
		// The match is exact and case-sensitive, so "book" or "Misc" have no full text url.
		if ("Book".equals(mediaType) || "MISC".equals(mediaType)) {
			return getFieldValue("urlSource");
		}
		return null;
	}

	public void setFullTextIndexed(boolean b) {
		setField("fullTextIndexed", Boolean.toString(b));
	}

	/**
	 * A checksum over all fields but the stored checksum itself, to tell whether a record changed.
	 */
	public String getCRC32Checksum() {
		CRC32 crc = new CRC32();
		for (Map.Entry<String, List<Object>> e : fields.entrySet()) {
			// The stored checksum is skipped so that storing it does not change the next checksum.
			// The result is the unsigned 32-bit value in decimal, 0 to 4294967295.
			if ("_luna_checksum".equals(e.getKey())) continue;
			crc.update(e.getKey().getBytes(java.nio.charset.StandardCharsets.UTF_8));
			for (Object v : e.getValue()) {
				crc.update(String.valueOf(v).getBytes(java.nio.charset.StandardCharsets.UTF_8));
			}
		}
		return Long.toString(crc.getValue());
	}

	/**
	 * Builds the Solr document of the record (setting its id field).
	 */
	public SolrInputDocument prepareSolrInputDocument() {
		String id = id();
		// The built id is stored as a field, so the record is changed and later calls read it from
		// there.
		if (id != null && getFieldValue(ID) == null) {
			setField(ID, id);
		}
		solrInputDocument = new SolrInputDocument();
		for (Map.Entry<String, List<Object>> e : fields.entrySet()) {
			for (Object v : e.getValue()) {
				// Numbers and dates keep their type for the index. Every other value is sent as
				// text.
				solrInputDocument.addField(e.getKey(), v instanceof Number || v instanceof java.util.Date ? v : String.valueOf(v));
			}
		}
		return solrInputDocument;
	}

	public SolrInputDocument getSolrInputDocument() {
		if (solrInputDocument == null) {
			prepareSolrInputDocument();
		}
		return solrInputDocument;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** The fields as xml reads and writes them (filled before marshalling, read after unmarshalling). */
	@XmlElement(name = "field")
	private List<FieldEntry> xmlFields = null;

	/**
	 * JAXB calls this and afterUnmarshal by name. They move the fields between the map and the
	 * list xml reads and writes.
	 */
	void beforeMarshal(javax.xml.bind.Marshaller marshaller) {
		xmlFields = getFieldList();
	}

	void afterUnmarshal(javax.xml.bind.Unmarshaller unmarshaller, Object parent) {
		if (xmlFields != null) {
			setFieldList(xmlFields);
		}
		// This is cleared so the map stays the only copy of the fields after reading.
		xmlFields = null;
	}

	/**
	 * The fields as a list, the form the record takes in xml and json.
	 */
	@JsonProperty("fields")
	public List<FieldEntry> getFieldList() {
		List<FieldEntry> list = new ArrayList<FieldEntry>();
		for (Map.Entry<String, List<Object>> e : fields.entrySet()) {
			FieldEntry f = new FieldEntry();
			f.name = e.getKey();
			// Values are written as text, so a round trip through xml or json turns numbers and
			// dates into strings.
			for (Object v : e.getValue()) f.values.add(String.valueOf(v));
			list.add(f);
		}
		return list;
	}

	@JsonProperty("fields")
	public void setFieldList(List<FieldEntry> list) {
		// This replaces all fields. Entries of the same name merge, and an entry with no values
		// leaves an empty field.
		fields.clear();
		for (FieldEntry f : list) {
			addField(f.name, f.values);
		}
	}

	@Override
	public PublisherMedia clone() {
		PublisherMedia pm = new PublisherMedia();
		for (Map.Entry<String, List<Object>> e : fields.entrySet()) {
			// addField copies each value list, so changing the clone's fields leaves this record
			// alone. The value objects themselves are shared, and the Solr document is rebuilt on
			// demand.
			pm.addField(e.getKey(), e.getValue());
		}
		pm.source = source;
		pm.status = status;
		return pm;
	}

	@Override
	@JsonIgnore
	public String toString() {
		return "PublisherMedia" + fields;
	}

	/**
	 * A field with its values.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class FieldEntry implements Serializable {
		private static final long serialVersionUID = 1L;
		@XmlAttribute
		@JsonProperty
		public String name;
		@XmlElement(name = "value")
		@JsonProperty
		public List<String> values = new ArrayList<String>();
	}
}
