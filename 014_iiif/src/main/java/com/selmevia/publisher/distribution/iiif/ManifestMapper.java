/*
 * Builds search-ready PublisherMedia records for one MediaCollection from IIIF manifests, and
 * keeps that collection's field list up to date. The constructor stores the schema, DAOs,
 * collection and optional W4 term arrays, then calls populateExistingMedia and initializeFields.
 * initializeFields builds the who/what/when/where field-name lists, either from the schema or,
 * without one, from field properties that constructFieldProps sets. It also indexes the fields by
 * name and id so that addField can extend them. mapFromManifests sends each manifest through
 * createPublisherMedia, and the populate helpers fill in ids, W4 values and resolution URLs and
 * sizes built by constructResolutionUrls. The static JSON helpers normalise manifest JSON in
 * place.
 */
package com.selmevia.publisher.distribution.iiif;

import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.mediacreation.IMediaBatchProfileResolution;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.insight.core.dao.jdbc.JdbcResourceDiscoveryDao;
import com.selmevia.insight.core.domain.ManifestIdMap;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.iiif.IipImageApiSelector;
import com.selmevia.insight.core.lucene.LuceneDocumentFactory;
import com.selmevia.insight.core.utils.InsightCoreUtils;
import com.selmevia.insight.core.utils.ParsingUtils;
import com.selmevia.insight.core.utils.UrlUtils;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.publisher.common.dao.MediaDAO;
import com.selmevia.publisher.common.domain.PublisherMedia;

import de.digitalcollections.core.model.api.MimeType;
import de.digitalcollections.iiif.model.enums.ViewingHint;
import de.digitalcollections.iiif.model.image.ImageApiProfile;
import de.digitalcollections.iiif.model.image.ImageApiSelector;
import de.digitalcollections.iiif.model.image.ResolvingException;
import de.digitalcollections.iiif.model.image.SizeRequest;

import java.awt.Dimension;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ManifestMapper.
 */
public class ManifestMapper {
	/**
	 * Fallback term lists for constructFieldProps, used when the matching instance term array is
	 * null; display names are compared against them without regard to case.
	 */
	public static String[] DEFAULT_WHO_TERM_LIST = new String[] { "creator", "author", "artist" };
	public static String[] DEFAULT_WHAT_TERM_LIST = new String[] { "subject", "category" };
	public static String[] DEFAULT_WHEN_TERM_LIST = new String[] { "date", "period", "era" };
	public static String[] DEFAULT_WHERE_TERM_LIST = new String[] { "location", "place" };
	public static String[] DEFAULT_TITLE_TERM_LIST = new String[] { "title" };
	
	// used if no lunaSchema is supplied
	protected String[] whoTerms;
	/**
	 * Set from the constructor's term map or by the setters; null means the matching
	 * DEFAULT_*_TERM_LIST applies.
	 */
	protected String[] whatTerms;
	protected String[] whenTerms;
	protected String[] whereTerms;
	
	/** The luna schema. */
	protected Schema lunaSchema;
	
	/** The manifests. */
	protected List<Object> manifests;
	
	/** The media dao. */
	protected MediaDAO mediaDAO;
	
	/** The resource discovery dao. */
	protected JdbcResourceDiscoveryDao resourceDiscoveryDao;
	
	/** The existing media map. */
	protected Map<String, PublisherMedia> existingMediaMap;
	
	/** The uri checksum map. */
	protected Map<String, String> uriChecksumMap;
	
	/** The what fields. */
	protected List<String> whatFields;
	
	/** The when fields. */
	protected List<String> whenFields;
	
	/** The where fields. */
	protected List<String> whereFields;
	
	/** The who fields. */
	protected List<String> whoFields;
	
	/** The related item fields. */
	protected List<String> relatedItemFields;
	
	/** The date fields. */
	protected List<String> dateFields;
	
	/** The fields. */
	public List<MediaField> fields;

	/**
	 * Both maps are filled from the collection's fields in initializeFields and extended by
	 * addField. A later field with the same display name replaces the earlier map entry; the id
	 * map gives addField the current highest id.
	 */
	protected Map<String, MediaField> fieldNameFieldMap = new LinkedHashMap<String, MediaField>();
	protected Map<Integer, MediaField> fieldIdFieldMap = new LinkedHashMap<Integer, MediaField>();
	
	/** The collection. */
	public MediaCollection collection;

	/**
	 * Holds the template's field display map with keys and values swapped, so values that repeat
	 * collapse to one key. It is only set when a schema is present and stays null without one.
	 */
	protected Map<String, String> displayFieldMap;

	/** The Constant logger. */
	protected static Log logger = LogFactory.getLog(ManifestMapper.class);
	
	/**
	 * Forbidden field suffixes.
	 * A field name ending with one of these gets a trailing '*' appended by cleanFieldNameSuffix.
	 */
	public static String[] forbiddenFieldSuffixes = {"_i", "_s", "_l", "_b", "_f", "_d", "_dt", "_ti", "_tl", "_tf", "_td", "_tdt", "_pi"};
	/**
	 * Written as the referenceMediaId attribute by populateImageInformation for every
	 * reference-media image.
	 */
	public static final String DUMMY_REFERENCE_MEDIA_ID = "SHARED_REFERENCE_MEDIA_ID";
	

	/**
	 * Date format patterns in SimpleDateFormat syntax, tried as month-first, day-month-name and
	 * ISO-like layouts.
	 */
	public static final String[] DATE_PATTERNS = new String[] {"MM/dd/yyyy", "dd MMM yyyy", "MM/dd/yyyy HH:mm:ss", //America
																"MM/dd/yyyy hh:mm:ss aa", "yyyy-MM-dd HH:mm:ss",
																"yyyy-MM-dd hh:mm:ss aa", "yyyy-MM-dd'T'HH:mm:ss'Z'",
																"yyyy-MM-dd't'HH:mm:ss'z'"};
	public static final String CRAWLER_USER_AGENT = "LUNA IIIF";

	
	/**
	 * Instantiates a new manifest mapper.
	 *
	 * @param schema the schema
	 * @param manifests the manifests
	 * @param mediaDAO the media dao
	 * @param resourceDiscoveryDao the resource discovery dao
	 * @param collection the collection
	 * @param defaultTermList the who/what/where/when term lists
	 */
	public ManifestMapper(Schema schema, List<Object> manifests, MediaDAO mediaDAO, JdbcResourceDiscoveryDao resourceDiscoveryDao, MediaCollection collection, Map<String, Object> defaultTermList) {
		super();
		this.lunaSchema = schema;
		this.manifests = manifests;
		this.collection = collection;
		this.mediaDAO = mediaDAO;
		this.resourceDiscoveryDao = resourceDiscoveryDao;
		// The field list is the collection's own list; when the collection has none, a new list is
		// attached to it so that fields appended by addField also appear on the collection.
		this.fields = collection.getMediaFields();
		if (fields == null) {
			fields = new ArrayList<MediaField>();
			collection.setMediaFields(fields);
		}
		// Only the keys whoList, whatList, whereList and whenList are read, and each value must be
		// a String[] or the cast fails; a missing key leaves that term array null so the default
		// list applies.
		if (defaultTermList != null) {
			if (defaultTermList.containsKey("whoList"))
				whoTerms = (String[]) defaultTermList.get("whoList");
			if (defaultTermList.containsKey("whatList"))
				whatTerms = (String[]) defaultTermList.get("whatList");
			if (defaultTermList.containsKey("whereList"))
				whereTerms = (String[]) defaultTermList.get("whereList");
			if (defaultTermList.containsKey("whenList"))
				whenTerms = (String[]) defaultTermList.get("whenList");
		}
		// The term arrays are assigned before this point because initializeFields, through
		// constructFieldProps, reads them; calling the setters after construction does not rebuild
		// the W4 lists already computed.
		populateExistingMedia();
		initializeFields();
	}


	
	
	/**
	 * Populate existing media.
	 */
	protected void populateExistingMedia() {
	}

	/**
	 * Creates the publisher media list.
	 *
	 * @param manifestObjects the manifests; each entry is replaced by the one left in the holder
	 * @param importerInstance the importer
	 * @return the list
	 */
	public List<PublisherMedia> mapFromManifests(List<Object> manifestObjects, IiifResourceImporter importerInstance) {
		List<PublisherMedia> publisherMediaList = new ArrayList<PublisherMedia>();
		for (int i = 0; i < manifestObjects.size(); i++) {
			Object m = manifestObjects.get(i);
			try {
				// The one-element holder lets createPublisherMedia swap in a different manifest
				// object. It is written back into the caller's list even when no media is
				// returned; if an exception is thrown the original entry stays and the loop moves
				// on to the next manifest.
				Object mHolder[] = new Object[]{ m };
				PublisherMedia pm = createPublisherMedia(mHolder, importerInstance); 
				manifestObjects.set(i, mHolder[0]);
				// A null result means the manifest produced no record and is skipped.
				if (pm != null)
					publisherMediaList.add(pm);
			} catch (Exception e) {
				logger.error("Could not convert manifest " + m.toString() + " to PublisherMedia", e);
			}
		}
		logger.debug("createPublisherMediaList(..): end of createPublisherMedia");
		return publisherMediaList;
	}


	/**
	 * Removes the unchanged and add checksum.
	 *
	 * @param pms the pms
	 * @return the list
	 */
	public List<PublisherMedia> removeUnchangedAndAddChecksum(
			List<PublisherMedia> pms) {
		// Keeps only records that are new or whose checksum differs from the one stored for their
		// uri. For example, with uriChecksumMap {a=123}, a record for a with checksum 123 is
		// dropped, one with 456 is kept, and a record for b is kept. Kept records get
		// _luna_checksum; a null input gives an empty list, and uriChecksumMap must already be
		// set.
		List<PublisherMedia> changededPms = new ArrayList<PublisherMedia>();
		
		
		if (pms != null) {
			for (PublisherMedia pm : pms) {
				String uri = pm.getFieldValue("uri");
				// The checksum is taken before _luna_checksum is added to the record.
				String checksum = pm.getCRC32Checksum();
				if (this.uriChecksumMap.containsKey(uri)) {
					String oldChecksum = this.uriChecksumMap.get(uri);
					logger.debug("      oldchecksum: " + oldChecksum + "     new checksum: " + checksum);
					if (oldChecksum.equals(checksum))
						continue;
					else {
						pm.addField("_luna_checksum", checksum);
						changededPms.add(pm);
					}
				} else {
					pm.addField("_luna_checksum", checksum);
					changededPms.add(pm);
				}
			}
		}
		return changededPms;		
	}


	private void initializeFields() {
		// With a schema, the W4 lists, related-item fields, date fields and display map come from
		// the schema and its template. Without one, only the four W4 lists are built, and
		// relatedItemFields, dateFields and displayFieldMap keep their prior values.
		if (lunaSchema != null) {
			this.whatFields = lunaSchema.getW4Fields("what");
			this.whenFields = lunaSchema.getW4Fields("when");
			this.whereFields = lunaSchema.getW4Fields("where");
			this.whoFields = lunaSchema.getW4Fields("who");
			this.relatedItemFields = lunaSchema.getRelatedItemFields();
			this.dateFields = lunaSchema.getTemplate().getDateFields();
			Map<String, String> fieldDisplayMap = lunaSchema.getTemplate().getFieldDisplayMap();
			displayFieldMap = MapUtils.invertMap(fieldDisplayMap);
		} else {
			// schemaless
			constructFieldProps(collection);
			this.whatFields = new ArrayList<String>();
			this.whenFields = new ArrayList<String>();
			this.whereFields = new ArrayList<String>();
			this.whoFields = new ArrayList<String>();
			// Each W4 field's display name goes into the list for its type; getW4Type must be
			// non-null for every field returned here.
			for (MediaField mf : collection.getW4MediaFields()) {
				if (mf.getW4Type().equals(MediaField.W4Type.WHO.toString()))
					whoFields.add(mf.getDisplayName());
				if (mf.getW4Type().equals(MediaField.W4Type.WHAT.toString()))
					whatFields.add(mf.getDisplayName());
				if (mf.getW4Type().equals(MediaField.W4Type.WHERE.toString()))
					whereFields.add(mf.getDisplayName());
				if (mf.getW4Type().equals(MediaField.W4Type.WHEN.toString()))
					whenFields.add(mf.getDisplayName());
			}
	
		}
		// Runs for both paths and indexes the collection's current fields by display name and by
		// id.
		if (this.fields != null) {
			for (MediaField mf : fields) {
				fieldNameFieldMap.put(mf.getDisplayName(), mf);
				fieldIdFieldMap.put(mf.getFieldId(), mf);
			}
		}
	}
	
	protected MediaField addField(String name) {
		return addField(name, false);
	}

	/**
	 * An exact, case-sensitive display-name match returns the existing field. Otherwise the new id
	 * is the highest id plus one, and the display order is that highest-id field's order plus one
	 * (both start at 1 when there are no fields). For example, ids {3,7} where field 7 has order 5
	 * give id 8 and order 6. Template.cleanName of the name becomes the field name, and the raw
	 * name becomes the display name.
	 */
	protected MediaField addField(String name, boolean isTitle) {
		if (fieldNameFieldMap.containsKey(name)) {
			return fieldNameFieldMap.get(name);
		}
		
		int maxId = 0;
		MediaField lastField = null;
		if (this.fieldIdFieldMap.size() > 0) {
			maxId = Collections.max(this.fieldIdFieldMap.keySet());
			lastField = fieldIdFieldMap.get(maxId);
		}
		maxId++;
		MediaField newField = new MediaField(maxId, 1, Template.cleanName(name), name, lastField != null ? lastField.getDisplayOrder() + 1 : 1);
		newField.setSortable(true);
		newField.setSearchable(true);
		newField.setDisplayTitleField(isTitle);
		newField.setInstitutionId(collection.getInstitutionId());
		newField.setCollectionId(Integer.valueOf(collection.getCollectionId()));
		newField.setUniqueCollectionId(this.collection.getUniqueCollectionId());
		// Registering in both maps keeps later addField calls from reusing this id or duplicating
		// this name.
		fieldNameFieldMap.put(newField.getDisplayName(), newField);
		fieldIdFieldMap.put(newField.getFieldId(), newField);
		if (fields == null)
			fields = new ArrayList<MediaField>();
		fields.add(newField);
		return newField;
	}
	

	/**
	 * Populate w4 field values.
	 * 
	 * @param pm the pm
	 * @param fieldName the field name
	 * @param value the value
	 */
	protected void populateW4FieldValues(PublisherMedia pm, String fieldName, String value) {
		// A null name or value adds nothing. Membership is an exact List.contains test, so a name
		// present in several W4 lists gets the value under each matching _luna_ field.
		if (fieldName == null || value == null)
			return;
		
		if (this.whatFields != null && this.whatFields.contains(fieldName)) {
			pm.addField("_luna_what", value);
		}
		if (this.whenFields != null && this.whenFields.contains(fieldName)) {
			pm.addField("_luna_when", value);
		}
		if (this.whereFields != null && this.whereFields.contains(fieldName)) {
			pm.addField("_luna_where", value);
		}
		if (this.whoFields != null && this.whoFields.contains(fieldName)) {
			pm.addField("_luna_who", value);
		}		
	}

	
	/**
	 * Populate non image information.
	 *
	 * @param pm the pm
	 * @param nonImageResourceUri the non image resource uri
	 */
	protected void populateNonImageInformation(PublisherMedia pm, URI nonImageResourceUri) {
		// A null URI is logged and nothing is added. Otherwise the resource URL goes into urlSize2
		// and resolution slots 0 to 2 are all set to 2.
		if (nonImageResourceUri == null) {
			logger.error("nonImageResourceUri is null ");
			return;
		}
		pm.addField("urlSize2", nonImageResourceUri.toString());		
		pm.addField("_luna_resolutionSize_0", Integer.valueOf(2));
		pm.addField("_luna_resolutionSize_1", Integer.valueOf(2));
		pm.addField("_luna_resolutionSize_2", Integer.valueOf(2));

		// The primary MIME type chooses the media type: AUDIO gets format code 3, VIDEO gets 7,
		// and anything else, including a null primary type, becomes MISC with 14. The comparison
		// ignores case.
		MimeType type = MimeType.fromURI(nonImageResourceUri);
		if (StringUtils.equalsIgnoreCase(type.getPrimaryType(), "AUDIO")) {
			pm.addField("mediaType", "AUDIO");
			pm.addField("_luna_media_format_2", Integer.valueOf(3));
		} else if (StringUtils.equalsIgnoreCase(type.getPrimaryType(), "VIDEO")) {
			pm.addField("mediaType", "VIDEO");
			pm.addField("_luna_media_format_2", Integer.valueOf(7));
		} else {
			pm.addField("mediaType", "MISC");
			pm.addField("_luna_media_format_2", Integer.valueOf(14));
		}
	}
	
	/**
	 * Gets the non image resource.
	 *
	 * @param id the id
	 * @return the non image resource
	 * @throws MalformedURLException the malformed url exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	protected URI getNonImageResource(URI id) throws MalformedURLException, IOException {
		return null;
	}
	
	/**
	 * Appends a single '*' when the name ends, ignoring case, with any listed suffix; the break
	 * stops after the first match, so "Date_dt" becomes "Date_dt*" and "Title" is unchanged. A
	 * null name is returned as null.
	 */
	private static String cleanFieldNameSuffix(String name) {
		for (String suffix : forbiddenFieldSuffixes) {
			if (StringUtils.endsWithIgnoreCase(name, suffix)) {
				name += '*';
				break;
			}

		}
		return name;
	}
	
	
	/**
	 * Creates the publisher media.
	 *
	 * @param mHolder the m holder
	 * @return the publisher media
	 */
	protected PublisherMedia createPublisherMedia(Object mHolder[], IiifResourceImporter importerInstance) {
		return null;
	}
	
	/**
	 * Gets the meta data.
	 *
	 * @param manifest the manifest
	 * @return the meta data
	 */
	protected Object getMetaData(Object manifest) {
		return null;
	}
	
	/**
	 * Populate record part.
	 *
	 * @param pmRecordPart the pm record part
	 * @param manifest the manifest
	 * @param datePatterns the date patterns
	 */
	protected void populateRecordPart(PublisherMedia pmRecordPart, Object manifest, String[] datePatterns) {
		
	}

	
	/**
	 * Mutates the given object and returns the same instance; keys that are absent are skipped.
	 */
	public static JSONObject removeNonEssentialProps(JSONObject json) {
		if (json.has("navDate"))
			json.remove("navDate");
		if (json.has("thumbnail"))
			json.remove("thumbnail");
		if (json.has("rendering"))
			json.remove("rendering");
		if (json.has("viewingHint"))
			json.remove("viewingHint");
		if (json.has("viewingDirection"))
			json.remove("viewingDirection");
		if (json.has("seeAlso"))
			json.remove("seeAlso");
		return json;
	}
	
	public static JSONObject fixManifestJson(JSONObject json) {
		try {
			if (json.has("description")) {
				Object obj = json.get("description");
				if (obj instanceof JSONArray || obj instanceof JSONObject) {
					String v = getDefaultString(obj, "description");
					json.remove("description");
					// A null default string removes the property entirely rather than storing
					// null.
					if (v != null)
						json = json.put("description", v);
				}
			} 
			if (json.has("label")) {
				Object obj = json.get("label");
				if (obj instanceof JSONArray || obj instanceof JSONObject) {
					String v = getDefaultString(obj, "label");
					json.remove("label");
					if (v != null)
						json = json.put("label", v);
				}
			}
			if (json.has("attribution")) {
				Object obj = json.get("attribution");
				if (obj != null && (obj instanceof JSONArray || obj instanceof JSONObject)) {
					String v = getDefaultString(obj, "attribution");
					json.remove("attribution");
					if (v != null)
						json = json.put("attribution", v);
				}
			}
			if (json.has("navDate")) {
				json.remove("navDate");
			}
			if (json.has("sequences")) {
				// fixSequencesJson edits the array in place and returns it, so putting it back
				// stores the same array.
				Object seqJson = fixSequencesJson(json.get("sequences"));
				if (seqJson != null)
					json = json.put("sequences", seqJson);
			}
		} catch (JSONException e) {
			logger.error("Could not parse json", e);
		} catch (Exception e) {
			logger.error("Error", e);
		}
		return json;
	}
	
	
	/**
	 * In a sequences array, a viewingHint that does not parse to individuals, paged or continuous
	 * is removed from its sequence object. An element that fails, for example one that is not an
	 * object, is logged and skipped, and the rest are still processed. A non-array value is
	 * returned unchanged.
	 */
	protected static Object fixSequencesJson(Object seq) {
		List<ViewingHint.Type> supportedTypes = Arrays.asList(ViewingHint.Type.INDIVIDUALS, ViewingHint.Type.PAGED, ViewingHint.Type.CONTINUOUS);
		if (seq != null && seq instanceof JSONArray) {
			JSONArray seqArr = (JSONArray) seq;
			for (int i = 0; i < seqArr.length(); i++) {
				try {
					JSONObject seqObj = seqArr.getJSONObject(i);
					if (seqObj.has("viewingHint")) {
						ViewingHint hint = new ViewingHint(String.valueOf(seqObj.get("viewingHint")));
						if (supportedTypes.indexOf(hint.getType()) < 0) {
							seqObj.remove("viewingHint");
						}
					}
				} catch (JSONException e) {
					logger.error("Could not parse json", e);
				} catch (Exception e) {
					logger.error("Error in fixSequencesJson()", e);
				}
				
			}
			return seqArr;
		}
		return seq;
	}
	
	/**
	 * Gets the default string.
	 *
	 * @param obj the obj
	 * @return the default string
	 */
	protected static String getDefaultString(Object obj, String propertyName) {
		// Collects language-to-value pairs from an array of objects or a single object, reading
		// "language"/"value" first and falling back to "@language"/"@value" when those are blank.
		// An entry without a language is stored under a null key, and a later entry with the same
		// language overwrites an earlier one.
		Map<String, String> langToValueMap = new HashMap<String, String>();
		if (obj instanceof JSONArray) {			
			JSONArray arr = (JSONArray) obj;
			for (int i = 0; i < arr.length(); i++) {
				try {
					JSONObject pObj = arr.getJSONObject(i);
					String lang = pObj.has("language") ? (String) pObj.get("language") : null;
					if (StringUtils.isBlank(lang))
						lang = pObj.has("@language") ? (String) pObj.get("@language") : null;
					String val = pObj.has("value") ? (String) pObj.get("value") : null;
					if (StringUtils.isBlank(val))
						val = pObj.has("@value") ? (String) pObj.get("@value") : null;
					langToValueMap.put(lang, val);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (obj instanceof JSONObject){
			JSONObject pObj = (JSONObject) obj;
			String lang;
			try {
				lang = pObj.has("language") ? (String) pObj.get("language") : null;
				if (StringUtils.isBlank(lang))
					lang = pObj.has("@language") ? (String) pObj.get("@language") : null;
				String val = pObj.has("value") ? (String) pObj.get("value") : null;
				if (StringUtils.isBlank(val))
					val = pObj.has("@value") ? (String) pObj.get("@value") : null;
				langToValueMap.put(lang, val);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// English wins. Otherwise the first value in HashMap iteration order is returned, which
		// need not follow array order. Input that is neither an array nor an object yields an
		// empty string.
		if (langToValueMap.containsKey("en"))
			return langToValueMap.get("en");
		else {
			// return first one
			for (Map.Entry<String, String> entry : langToValueMap.entrySet()) {
				return entry.getValue();
			}
		}
		return "";
	}
	

	/**
	 * Checks if is id valid.
	 *
	 * @param instituionId the institution id
	 * @param mediaId the media id
	 * @param recordId the record id
	 * @param collectionId the collection id
	 * @param uniqueCollectionId the unique collection id
	 * @return true, if is id valid
	 */
	protected boolean isIdValid(String instituionId, long mediaId, long recordId, long collectionId, long uniqueCollectionId) {
		// Zero counts as valid; the -1 starting values in populateIdFields, or an empty
		// institution id, make the result false.
		return !StringUtils.isEmpty(instituionId) && mediaId >= 0 && recordId >= 0 && collectionId >= 0 && uniqueCollectionId >= 0 ? true : false;
		
	}
	
	/**
	 * Populate id fields.
	 *
	 * @param pm the pm
	 * @param manifestUri the manifest uri
	 */
	protected void populateIdFields(PublisherMedia pm, URI manifestUri) {
		logger.debug("populateIdFields(..)");
		
		// -1 marks an id that has not been resolved yet.
		long mediaId = -1;
		long recordId = -1;
		long collectionId = -1;
		long uniqueCollectionId = -1;
		String institutionId = null;
		// With a schema, the ids come from the media id between "iiif/m/" and "/manifest" in the
		// manifest URI. Its collection part is split on "~" into institution, collection and
		// unique collection id, so "INST~1~2" gives "INST", 1 and 2. Fewer than three parts, or
		// non-numeric ids, throw from here to the caller.
		if (lunaSchema != null) {
			// read the ids from a luna manifest uri of the form .../iiif/m/{lunaMediaId}/manifest
			String id = StringUtils.substringBetween(manifestUri.toString(), "iiif/m/", "/manifest");
			String cid = InsightCoreUtils.getCollectionIdFromLunaMediaId(id);
			recordId = InsightCoreUtils.getObjectIdFromLunaMediaId(id); 
			mediaId = InsightCoreUtils.getMediaIdFromLunaMediaId(id); 
			String split[] = cid.split("~");
			institutionId = split[0];
			collectionId = Long.valueOf(split[1]).longValue();
			uniqueCollectionId = Long.valueOf(split[2]).longValue();
		} else {
			long start = System.currentTimeMillis();
			
			PublisherMedia existing = null;
			// Without a schema, a record already known for this manifest URI supplies all five
			// ids.
			if (existingMediaMap.containsKey(manifestUri.toString())) {
				existing = existingMediaMap.get(manifestUri.toString());
				mediaId = existing.getMediaId();
				recordId = existing.getObjectId();
				institutionId = existing.getInstitutionId();
				collectionId = existing.getCollectionId();
				uniqueCollectionId = existing.getUniqueCollectionId();
			}

	
			// A new mapping is saved when there is no prior record, the prior record has no
			// institution id, or both its media and object ids are zero or less. In that case the
			// ids from saveMapping and the current collection replace any values copied above. A
			// prior record with only one positive id keeps its values.
			if (existing == null || existing.getInstitutionId() == null || (existing.getMediaId() <= 0 && existing.getObjectId() <= 0)) {
				
				ManifestIdMap idMap = resourceDiscoveryDao.saveMapping(new ManifestIdMap(collection.getId(), manifestUri.toString()));
				recordId = idMap.getObjectId();
				mediaId = idMap.getMediaId();
	
				logger.debug("recordId: " + recordId + " mediaId: " + mediaId);
	
				institutionId = collection.getInstitutionId();
				collectionId = Long.valueOf(collection.getCollectionId());
				uniqueCollectionId = collection.getUniqueCollectionId();
			}
		}
		
		pm.setInstitutionId(institutionId);
		pm.setCollectionId(collectionId);
		pm.setUniqueCollectionId(uniqueCollectionId);
		
		pm.setMediaId(mediaId);
		pm.setObjectId(recordId);
		
		// The composite id joins institution, collection, unique collection, object and media ids
		// with "~", for example "INST~1~2~10~11".
		pm.addField("id", pm.getInstitutionId() + "~" + pm.getCollectionId() + "~"
				+ pm.getUniqueCollectionId() + "~" + pm.getObjectId() + "~" + pm.getMediaId());

		// The unique collection id is narrowed to int here.
		LunaCollectionId lunaCollectionId = new LunaCollectionId(institutionId, String.valueOf(collectionId),	(int) uniqueCollectionId);
		pm.addField("mediaCollectionId", lunaCollectionId.toString());

		pm.addField("_luna_display_luna_collection", "collection");
	}

	/**
	 * Only the first three resolution URLs are stored, as urlSize0 to urlSize2, stopping at a
	 * null. The book URL, when given, goes into urlSize3. An exception is logged, and the fields
	 * already added stay.
	 */
	protected void populateBookUrls(PublisherMedia pm, int imgWidth, int imgHeight, URI imgUri, String bookUrl) {
		try {
			List<String> imageResFileList = constructResolutionUrls(imgWidth, imgHeight, imgUri);
			for (int i = 0; i < imageResFileList.size() && i < 3 ; i++) {
				String urlSize = imageResFileList.get(i);
				if (urlSize == null)
					break;
				pm.addField("urlSize" + i, urlSize);
			}
			if (bookUrl != null)
				pm.addField("urlSize3", bookUrl);
		} catch (Exception e) {
			logger.error("populateBookUrls(...)", e);
		}
 
	}
	
	protected void populateBookInformation(PublisherMedia pm, int imgWidth, int imgHeight, URI imgUri) {

		pm.addField("mediaType", "BOOK");

		// The profile caps are the full image size, so resolved sizes are checked against the
		// source dimensions.
		ImageApiProfile profile = new ImageApiProfile();
		profile.setMaxWidth(imgWidth);
		profile.setMaxHeight(imgHeight);
		try {
			List<String> imageResFileList = constructResolutionUrls(imgWidth, imgHeight, imgUri);
			for (int i = 0; i < imageResFileList.size(); i++) {
				ImageApiSelector selector = ImageApiSelector.fromString(imageResFileList.get(i));
				
				SizeRequest req = selector.getSize();
				// Format code 16 is used when the URL's file extension is "BOOK" (ignoring case),
				// otherwise 0. Format and resolution index are added before resolving, so they
				// remain even when the size cannot be resolved.
				int type = StringUtils.equalsIgnoreCase(FilenameUtils.getExtension(imageResFileList.get(i)), "BOOK") ? 16 : 0;
				pm.addField("_luna_media_format_" + i, Integer.valueOf(type));
				pm.addField("_luna_resolutionSize_" + i, Integer.valueOf(i));
				try {
					// A size that cannot be resolved against the image and profile is logged, and
					// only that index's height and width are skipped.
					Dimension dim = req.resolve(new Dimension(imgWidth, imgHeight), profile);
					pm.addField("_luna_media_height_" + i, (int) dim.getHeight());
					pm.addField("_luna_media_width_" + i, (int) dim.getWidth());
					
					logger.debug("_luna_media_height_" + i + " = " + (int) dim.getHeight());
					logger.debug("_luna_media_width_" + i + " = " + (int) dim.getWidth());
				} catch (ResolvingException re) {
					logger.error("Could not resolve " + imageResFileList.get(i) + " MaxH:" + profile.getMaxHeight() + " MaxW:" + profile.getMaxWidth() + " reqH:" + imgHeight + " reqW:" + imgWidth, re);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

		
	/**
	 * Populate image urls.
	 *
	 * @param pm the pm
	 * @param imgWidth the img width
	 * @param imgHeight the img height
	 * @param imgUri the img uri
	 * @param isRefMedia the is ref media
	 */
	protected void populateImageUrls(PublisherMedia pm, int imgWidth, int imgHeight, URI imgUri, boolean isRefMedia) {
		// Reference media are stored under refUrlSize0..n instead of urlSize0..n. The index
		// follows constructResolutionUrls' order, from smallest to largest.
		String fieldName = "urlSize";
		if (isRefMedia) {
			fieldName = "refUrlSize";
		}
		try {
			List<String> imageResFileList = constructResolutionUrls(imgWidth, imgHeight, imgUri);
			for (int i = 0; i < imageResFileList.size(); i++) {
				String urlSize = imageResFileList.get(i);
				if (urlSize == null)
					break;
				pm.addField(fieldName + i, urlSize);
			}
		} catch (Exception e) {
			logger.error("populateImageUrls(...):" + (imgUri != null ? imgUri : ""), e);
		}
	}
	
	/**
	 * Populate img properties.
	 *
	 * @param pm the pm
	 * @param imgWidth the img width
	 * @param imgHeight the img height
	 * @param imgUri the img uri
	 * @param isRefMedia the is ref media
	 */
	protected void populateImageInformation(PublisherMedia pm, int imgWidth, int imgHeight, URI imgUri, boolean isRefMedia) {
		// The media type is set only for primary media, so a reference image does not overwrite
		// the record's own type.
		String mediaTypeStr = ImageFile.getMediaTypeToString(-1);
		if (!isRefMedia)
			pm.addField("mediaType", mediaTypeStr);
		
		// The "_ref" prefix keeps reference-image sizes apart, for example
		// _luna_ref_media_height_0 versus _luna_media_height_0.
		String prefix = "";
		if (isRefMedia) {
			prefix = "_ref";
			pm.addField(LuceneDocumentFactory.LuceneAttribute.referenceMediaId.getAttributeName(), DUMMY_REFERENCE_MEDIA_ID);
		}
		ImageApiProfile profile = new ImageApiProfile();
		profile.setMaxWidth(imgWidth);
		profile.setMaxHeight(imgHeight);
		try {
			List<String> imageResFileList = constructResolutionUrls(imgWidth, imgHeight, imgUri);

			for (int i = 0; i < imageResFileList.size(); i++) {
				ImageApiSelector selector = ImageApiSelector.fromString(imageResFileList.get(i));
				
				SizeRequest req = selector.getSize();
				// Every image resolution gets format 0 and its list index as resolution size;
				// height and width are added only when the size resolves.
				pm.addField("_luna" + prefix + "_media_format_" + i, Integer.valueOf(0));
				pm.addField("_luna" + prefix + "_resolutionSize_" + i, Integer.valueOf(i));
				try {
					Dimension dim = req.resolve(new Dimension(imgWidth, imgHeight), profile);
					pm.addField("_luna" + prefix + "_media_height_" + i, (int) dim.getHeight());
					pm.addField("_luna" + prefix + "_media_width_" + i, (int) dim.getWidth());
					
					logger.debug("_luna" + prefix + "_media_height_" + i + " = " + (int) dim.getHeight());
					logger.debug("_luna" + prefix + "_media_width_" + i + " = " + (int) dim.getWidth());
				} catch (ResolvingException re) {
					logger.error("Could not resolve " + imageResFileList.get(i) + " MaxH:" + profile.getMaxHeight() + " MaxW:" + profile.getMaxWidth() + " reqH:" + imgHeight + " reqW:" + imgWidth, re);
				}

			}

		} catch (Exception e) {
			logger.error("populateImageInformation(...)", e);
			
		}
	}


	/**
	 * Returns width-only Image API URLs ordered from smallest to largest, covering the standard
	 * pixel sizes below the image's long side followed by halving levels down from full size. Any
	 * exception is logged and the URLs built so far are returned, possibly none.
	 */
	protected List<String> constructResolutionUrls(int width, int height, URI imageUri) throws Exception {
		List<String> resUrls = new ArrayList<String>();
		
		int longSide = Math.max(width, height);
		// Width divided by height; a portrait image scales each target length by it so that the
		// target becomes the height. For example, 2000x4000 gives 0.5, and a 2000 level requests
		// width 1000.
		double ratio = ((double) width)/((double)height);
		
		URI uri = imageUri;
		ImageApiSelector selector = null;
		boolean isUriValid = false;
		try {
			// The URI is first parsed as a standard Image API URI; if that fails and it contains
			// the IIP prefix, it is parsed as an IIP URI. isUriValid stays false for the IIP case
			// and for custom URLs.
			try {
				selector = ImageApiSelector.fromImageApiUri(uri);
				isUriValid = true;
			} catch (ResolvingException e) {
				if (uri.toString().contains(IipImageApiSelector.IIP_IMAGE_PREFIX)) {
					selector = IipImageApiSelector.fromImageApiUri(uri);
				}
	
			}
			// The base is everything before the selector's string form, so that new size requests
			// can be rebuilt on it.
			String baseUri = selector == null ? uri.toString() : StringUtils.substringBefore(uri.toString(), selector.toString());
			logger.debug("baseUri: " + baseUri);
			// When no selector could be parsed, the last URL segment becomes the identifier and
			// the base is whatever precedes it; an encoded http identifier is decoded first.
			if (selector == null) {
				selector = new ImageApiSelector();
				String last = null;
				last = UrlUtils.parseLastValue(uri.toString());
				logger.debug("last: " + last);
				baseUri = StringUtils.substringBefore(baseUri, last);
				if (last.startsWith("http") && UrlUtils.isEncoded(last)) {
					last = UrlUtils.decodeAndSanitize(last);
				}
				selector.setIdentifier(last);
			}
			int res = 0;
			// Adds one URL per standard pixel size, up to five, while the long side exceeds it.
			// The same selector is resized and serialised for each one.
			for (int i = 0; longSide > IMediaBatchProfileResolution.PIXEL_SIZES[i] && i <= 4; i++) {
				SizeRequest size = null;
				// landscape: use the pixel size as width; portrait: scale it by the aspect ratio
				if (width >= height)
					size = new SizeRequest(IMediaBatchProfileResolution.PIXEL_SIZES[i], null);
				else
					size = new SizeRequest((int) (ratio * IMediaBatchProfileResolution.PIXEL_SIZES[i]), null);
				selector.setSize(size);
				resUrls.add(selector.asImageApiUri(new URI(baseUri)).toString());
				res++;
			}
			List<String> levelUrls = new ArrayList<String>();

			// levels above the biggest standard resolution, halving from the long side
			for (int i = 0, length = longSide; (length / Math.pow(2, i)) > IMediaBatchProfileResolution.PIXEL_SIZES[4]; i++)
			{
				SizeRequest size = null;
				if (width >= height)
					size = new SizeRequest((int)(length / Math.pow(2, i)), null);
				else
					size = new SizeRequest((int) (ratio * length / Math.pow(2, i)), null);

				selector.setSize(size);
				
				String levelUrl = selector.asImageApiUri(new URI(baseUri)).toString();

				// For IIP or custom URLs, each level URL is reparsed and kept only if it parses.
				// The parsed selector then replaces the working one for the next level.
				if (!isUriValid) {
					try { //check if custom url is valid
						selector = ImageApiSelector.fromString(levelUrl);
						levelUrls.add(levelUrl);
					} catch (ResolvingException e) {
						logger.error("Custom url is not valid: "+ levelUrl, e);
					}
				} else {
					levelUrls.add(levelUrl);
				}
			}

			//Add larger image res url from smallest to biggest to resUrls
			for (int k = levelUrls.size()-1; k >= 0; k--) {
				resUrls.add(levelUrls.get(k));
			}

		} catch (Exception e) {
			logger.error("constructResolutionUrls(..): ", e);
		}
		logger.debug("resUrls: " + resUrls);
		return resUrls;
	}

	public String getRecordId() {
		return null;
	}

	/**
	 * Gets the fields.
	 *
	 * @return the fields
	 */
	public List<MediaField> getFields() {
		// Returns the live list shared with the collection; addField appends to it.
		return fields;
	}


	/**
	 * Construct display properties of the collection's fields:
	 * assigns W4 types from the term lists and picks title, summary and
	 * thumbnail label fields where none are set yet.
	 */
	public void constructFieldProps(MediaCollection collection) {
		// Works in three passes over the collection's fields. The first records whether any title,
		// summary or preview field is already flagged. The second finds fields whose name matches
		// exactly, and the third, for roles still missing, finds names that contain the term. Only
		// the roles with no flagged field get defaults, and a null field list changes nothing.
		List<MediaField> mfs = collection.getMediaFields();
		
		boolean hasTitle = false;
		boolean hasSummary = false;
		boolean hasThumbanailLabels = false;
		MediaField title = null;
		MediaField creator = null;
		MediaField description = null;
		MediaField subject = null;
		MediaField date = null;
		MediaField publisher = null;
		MediaField rights = null;
		MediaField location = null;
		
		String[] whoList = whoTerms == null ? DEFAULT_WHO_TERM_LIST : whoTerms;
		String[] whatList = whatTerms == null ? DEFAULT_WHAT_TERM_LIST : whatTerms;
		String[] whereList = whereTerms == null ? DEFAULT_WHERE_TERM_LIST : whereTerms;
		String[] whenList = whenTerms == null ? DEFAULT_WHEN_TERM_LIST : whenTerms;

		if (mfs != null) {
			for (MediaField mf : mfs) {
				if (mf.isPreviewField())
					hasThumbanailLabels = true;
				if (mf.isSummaryDescriptionField())
					hasSummary = true;
				if (mf.isDisplayTitleField())
					hasTitle = true;
			}
			for (MediaField mf : mfs) {
				if (title == null && StringUtils.equalsIgnoreCase(mf.getDisplayName(), "title"))
					title = mf;
				if (publisher == null && StringUtils.equalsIgnoreCase(mf.getDisplayName(), "publisher"))
					publisher = mf;
				if (rights == null && StringUtils.equalsIgnoreCase(mf.getDisplayName(), "rights"))
					rights = mf;
				if (description== null && StringUtils.equalsIgnoreCase(mf.getDisplayName(), "description"))
					description = mf;
				
				// W4 types are assigned in the order who, what, when, where, so a name matching
				// several lists keeps the last type set. A match in the contains pass can also
				// replace a type set in the exact pass.
				if (ParsingUtils.equalsIgnoreCase(mf.getDisplayName(), whoList)) {
					mf.setW4Type(MediaField.W4Type.WHO.toString());
					if (creator == null)
						creator = mf;
				}
				if (ParsingUtils.equalsIgnoreCase(mf.getDisplayName(), whatList)) {
					mf.setW4Type(MediaField.W4Type.WHAT.toString());
					if (subject == null)
						subject = mf;
				}
				if (ParsingUtils.equalsIgnoreCase(mf.getDisplayName(), whenList)) {
					mf.setW4Type(MediaField.W4Type.WHEN.toString());
					if (date == null)
						date = mf;
				}
				if (ParsingUtils.equalsIgnoreCase(mf.getDisplayName(), whereList)) {
					mf.setW4Type(MediaField.W4Type.WHERE.toString());
					if (location == null)
						location = mf;
				}
			}
			// if not matched, then try contains for whole string
			for (MediaField mf : mfs) {
				if (title == null && StringUtils.containsIgnoreCase(mf.getDisplayName(), "title"))
					title = mf;
				if (publisher == null && StringUtils.containsIgnoreCase(mf.getDisplayName(), "publisher"))
					publisher = mf;
				if (description== null && StringUtils.containsIgnoreCase(mf.getDisplayName(), "description"))
					description = mf;

				if (ParsingUtils.containsIgnoreCaseTrim(mf.getDisplayName(), whoList)) {
					mf.setW4Type(MediaField.W4Type.WHO.toString());
					if (creator == null)
						creator = mf;
				}
				if (ParsingUtils.containsIgnoreCaseTrim(mf.getDisplayName(), whatList)) {
					mf.setW4Type(MediaField.W4Type.WHAT.toString());
					if (subject == null)
						subject = mf;
				}
				if (ParsingUtils.containsIgnoreCaseTrim(mf.getDisplayName(), whenList)) {
					mf.setW4Type(MediaField.W4Type.WHEN.toString());
					if (date == null)
						date = mf;
				}
				if (ParsingUtils.containsIgnoreCaseTrim(mf.getDisplayName(), whereList)) {
					mf.setW4Type(MediaField.W4Type.WHERE.toString());
					if (location == null)
						location = mf;
				}
			}

			if (!hasTitle && title != null)
				title.setDisplayTitleField(true);
			
			// Title, creator, description and subject are added whenever found. Location,
			// publisher, rights and date are added only while fewer than four are listed. For
			// example, title, creator and date give summary sorts 1, 2 and 3.
			if (!hasSummary) {
				List<MediaField> summaryFields = new ArrayList<MediaField>();
				if (title != null)
					summaryFields.add(title);
				if (creator != null)
					summaryFields.add(creator);
				if (description != null)
					summaryFields.add(description);
				if (subject != null)
					summaryFields.add(subject);
				if (location != null && summaryFields.size() < 4)
					summaryFields.add(location);
				if (publisher != null && summaryFields.size() < 4)
					summaryFields.add(publisher);
				if (rights != null && summaryFields.size() < 4)
					summaryFields.add(rights);
				if (date != null && summaryFields.size() < 4)
					summaryFields.add(date);

				int i = 1;
				
				for (MediaField sum : summaryFields ) {
					sum.setSummaryDescriptionField(true);
					sum.setSummaryDescriptionFieldSort(i++);
				}
			}
			// Thumbnail labels follow the same rule but without description or rights: title,
			// creator and subject first, then location, publisher and date while fewer than four
			// are listed.
			if (!hasThumbanailLabels) {
				List<MediaField> thumbFields = new ArrayList<MediaField>();
				if (title != null)
					thumbFields.add(title);
				if (creator != null)
					thumbFields.add(creator);
				if (subject != null)
					thumbFields.add(subject);
				if (location != null && thumbFields.size() < 4)
					thumbFields.add(location);
				if (publisher != null && thumbFields.size() < 4)
					thumbFields.add(publisher);
				if (date != null && thumbFields.size() < 4)
					thumbFields.add(date);
				int i = 1;
				for (MediaField thumb : thumbFields ) {
					thumb.setPreviewField(true);
					thumb.setPreviewFieldSort(i++);
				}
			}
		}
	}


	/**
	 * The term setters only change later constructFieldProps calls; W4 lists already built in the
	 * constructor are not rebuilt.
	 */
	public void setWhoTerms(String[] whoTerms) {
		this.whoTerms = whoTerms;
	}


	public void setWhatTerms(String[] whatTerms) {
		this.whatTerms = whatTerms;
	}


	public void setWhenTerms(String[] whenTerms) {
		this.whenTerms = whenTerms;
	}


	public void setWhereTerms(String[] whereTerms) {
		this.whereTerms = whereTerms;
	}
	
}
