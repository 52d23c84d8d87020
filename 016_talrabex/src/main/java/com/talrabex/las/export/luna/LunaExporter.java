/*
 * Collects one LUNA media collection, its field definitions and its media records through a series
 * of parser callbacks, then saves them all through an ImporterFacade in export(). init() resets
 * the run and picks the facet delimiter, so facetValueDelimeter must already be set; each
 * initAtParse() then starts a new document list that export() will later gather. Within a
 * document, createNewLunaMedia() makes the current record, the media-property calls fill it, and
 * emitFieldValue() writes field values onto every record in the current list. Field definitions
 * live in one name-keyed map that several methods create or update. Every record points at the
 * same shared mediaCollection object.
 */
package com.talrabex.las.export.luna;

import com.talrabex.insight.server.ucb.FuzzyDateJulianRange;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;
import com.talrabex.las.LASException;
import com.talrabex.las.export.Exporter;
import com.talrabex.las.export.IndexMerge;
import com.talrabex.las.util.DateUtil;
import com.talrabex.las.util.ExceptionUtil;
import com.talrabex.las.util.html.HTML2Text;
import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.ExtendedCollectionProperties;
import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.MediaFieldValue;
import com.selmevia.insight.importer.ImporterFacade;

import edu.berkeley.mip.FuzzyDateMachine.FuzzyDateMachine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LunaExporter implements Exporter
{
	/**
	 * getClass() is used, so a subclass logs under its own class name.
	 */
	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * Every media made by createNewLunaMedia points at this one object, and export() fills in the
	 * rest of its properties.
	 */
	protected MediaCollection mediaCollection = null;
	protected ImporterFacade importer = null;
	/**
	 * Holds one media list per parsed document, added by initAtParse; export() flattens all of
	 * them into a single save.
	 */
	protected List<List<Media>> lunaMediaListOfDocuments = null;
	/**
	 * Keyed by field name. The field-definition methods fetch or create the entry here, so
	 * repeated calls for the same name all update one MediaField.
	 */
	protected Map<String, MediaField>mediaFieldMap = null;
	/**
	 * Joins institution, collection and unique ids into the composite collection id: "5", "12" and
	 * "3" give "5~12~3".
	 */
	protected String lunaDelimiter = "~";
	/**
	 * When true, export() saves all media in one importer call; when false, it saves each record
	 * separately.
	 */
	protected boolean mediaSaveBatch = true;
	
	protected List<Media> lunaMediaList = null;
	/**
	 * The record that addMediaProperty writes to. It is null until the first createNewLunaMedia
	 * call.
	 */
	protected LunaMedia lunaMedia = null;
	/**
	 * Set by the displayTitle media property. emitFieldValue copies the value of the field with
	 * this name into each record's display title.
	 */
	protected String displayTitleFieldName = null;
	protected String themeFieldValue = null;
	protected String headerGraphicUrl = null;
	protected String introductionTextFieldValue = null;

	/**
	 * Sort counters start at 1. Each registration takes the current number and then increments it,
	 * so the first preview field gets 1, the next gets 2, and so on.
	 */
	protected int summaryDescriptionFieldSort = 1;
	protected int previewFieldSort = 1;
	protected int defaultCollectionFieldSort = 1;

	/**
	 * Index of the next URL slot, from 0 to 4, on the current record. It is reset for each new
	 * record.
	 */
	protected int urlSize = 0;
	protected boolean exportSuccess = false;

	protected String institutionId = null;
	protected String collectionId = null;
	protected String uniqueCollectionId = null;
	protected String vcId = null;

	/**
	 * Only stored and returned here.
	 */
	protected String entityTypeNameForPrimaryEntityId = null;

	protected MediaField displayTitleField = null;
	protected List<MediaField> summaryMediaFields = null;
	protected List<MediaField> previewMediaFields = null;
	protected List<MediaField> defaultCollectionSortFields = null;
	protected List<MediaField> w4MediaFields = null;
	protected String mediaSearchIndexDirectoryPath = null;
	protected HTML2Text html2Text = null;
	protected IndexMerge indexMerge =null;
	/**
	 * init() always takes the last element of this list as the active delimiter.
	 */
	protected List<String>facetValueDelimeter = null;
	/**
	 * Placed between successive values emitted for the same non-date field on one record.
	 */
	protected String selectedFacetValueDelimiter = null;

	public LunaExporter()
	{
		// Built once and kept across init() calls; convert() runs every incoming value through it.
		html2Text = new HTML2Text();
	}

	/**
	 * Resets collection-level state for a new export run. Theme, header graphic URL and
	 * introduction text are not cleared here, so they carry over unless they are set again.
	 */
	public void init()
	{
		// This list is not added to lunaMediaListOfDocuments. export() only sees the lists that
		// initAtParse registers.
		lunaMediaList = new ArrayList<Media>();
		mediaCollection = new MediaCollection();
		mediaFieldMap = new HashMap<String, MediaField>();
		
		summaryDescriptionFieldSort = 1;
		previewFieldSort = 1;
		defaultCollectionFieldSort = 1;
		
		lunaMediaListOfDocuments = new ArrayList<List<Media>>();
		urlSize = 0;

		institutionId = null;
		collectionId = null;
		uniqueCollectionId = null;
		vcId = null;

		displayTitleFieldName = null;
		displayTitleField = null;
		
		summaryMediaFields = new ArrayList<MediaField>();
		previewMediaFields = new ArrayList<MediaField>();
		defaultCollectionSortFields = new ArrayList<MediaField>();
		w4MediaFields = new ArrayList<MediaField>();	
		// Fails with an index error if the delimiter list is empty, or with a NullPointerException
		// if it was never set.
		selectedFacetValueDelimiter = facetValueDelimeter.get(facetValueDelimeter.size()-1);
	}
	
	/**
	 * Starts a new document. It registers a fresh media list and resets the sort counters and
	 * field lists, but keeps mediaFieldMap and mediaCollection. Because the lists are reset here,
	 * export() uses only the last document's preview, summary, sort and W4 lists.
	 */
	public void initAtParse()
	{
		lunaMediaList = new ArrayList<Media>();
		// The list is registered while still empty; records added to it later are still seen,
		// because the outer list holds the same object.
		lunaMediaListOfDocuments.add(lunaMediaList);
		
		summaryDescriptionFieldSort = 1;
		previewFieldSort = 1;
		defaultCollectionFieldSort = 1;
		
		urlSize = 0;

		summaryMediaFields = new ArrayList<MediaField>();
		previewMediaFields = new ArrayList<MediaField>();
		defaultCollectionSortFields = new ArrayList<MediaField>();
		w4MediaFields = new ArrayList<MediaField>();	
	}
	
	/**
	 * Routes each collection property into mediaCollection or into a field that export() uses.
	 * Unmatched properties are only logged.
	 */
	public void addCollectionProperty(CollectionProperty property, String v)
	{
		// The value is passed through HTML-to-text conversion and becomes "" if that fails. The
		// introductionText branch stores the raw v instead, so its markup is kept.
		String value = convert(v);
		
		if(property.equals(Exporter.CollectionProperty.groupName)) {
			//LUNA collection : media_collection.group_name
			mediaCollection.setGroupName(value);
		} else if(property.equals(Exporter.CollectionProperty.theme)) {
			//LUNA collection:extended_collection_properties.theme
			themeFieldValue = value;
		} else if(property.equals(Exporter.CollectionProperty.headerGraphicUrl)) {
			//LUNA collection:extended_collection_properties.header_graphic_url
			headerGraphicUrl = value;
		} else if(property.equals(Exporter.CollectionProperty.introductionText)) {
			//LUNA collection:extended_collection_properties.introduction_text
			introductionTextFieldValue = v;
		} else if(property.equals(Exporter.CollectionProperty.accessLevel)) {
			//LUNA collection : media_collection.public_collection
			if("public".equals(value)) {
				// Only the exact, case-sensitive string "public" makes the collection public;
				// anything else, including "", makes it private.
				mediaCollection.setPublicCollection(true);
			} else {
				mediaCollection.setPublicCollection(false);
			}
		} else if(property.equals(Exporter.CollectionProperty.uniqueCollectionId)) {
			//LUNA collection : media_collection.unique_collection_id
			try {
				// uniqueCollectionId is assigned only after the parse succeeds. A non-numeric
				// value such as "abc" leaves it null after init, and export() then builds "null"
				// into the composite id.
				mediaCollection.setUniqueCollectionId(Integer.parseInt(value));
				uniqueCollectionId = value;
			} catch(Exception e) {
			}
		} else if(property.equals(Exporter.CollectionProperty.collectionId)) {
			// Stored as text even when it is not numeric; only setUserCollection needs it to parse
			// as a number.
			collectionId = value;
			
			try {
				mediaCollection.setUserCollection(Integer.parseInt(value));
			} catch(Exception e) {
			}
		} else if(property.equals(Exporter.CollectionProperty.profileId)) {
			//LUNA collection : media_collection.profile_id, media_collection.group_profile_id
			try {
				// One parsed id is used for both the profile and the group profile. A non-numeric
				// value sets neither.
				int profileId = Integer.parseInt(value);
				mediaCollection.setProfileId(profileId);
				mediaCollection.setGroupProfileId(profileId);
			} catch(Exception e) {
			}
		} else if(property.equals(Exporter.CollectionProperty.vcId)) {
			//LUNA collection : media_collection.vc_id
			vcId = value;
			mediaCollection.setVcId(value);
		} else if(property.equals(Exporter.CollectionProperty.collectionName)) {
			//LUNA collection : media_collection.collection_name
			mediaCollection.setCollectionName(value);
			//LUNA collection: media_collection.standard_collection_name
			mediaCollection.setStandardName(value);
		} else if(property.equals(Exporter.CollectionProperty.standardCollectionName)) {
			//LUNA collection: media_collection.standard_collection_name
			mediaCollection.setStandardName(value);
		} else if(property.equals(Exporter.CollectionProperty.institutionId)) {
			//LUNA collection: media_collection.institution_id
			mediaCollection.setInstitutionId(value);
			// Also pushed onto records already in the current list. Records created after this
			// call do not get the id from here.
			institutionId = value;
			
			for(Media m: lunaMediaList) {
				LunaMedia lm = (LunaMedia)m;
				lm.setInstitutionId(value);
			}
			
		} else if(property.equals(Exporter.CollectionProperty.id)) {
			//LUNA collection: media_collection.id
			mediaCollection.setId(value);
		} else if(property.equals(Exporter.CollectionProperty.serverAddress)) {
			//LUNA collection: media_collection.server_address
			mediaCollection.setServerAddress(value);
		} else if(property.equals(Exporter.CollectionProperty.collectionType)) {
			//LUNA collection: media_collection.collection_type
			mediaCollection.setCollectionType(value);
		} else if(property.equals(Exporter.CollectionProperty.serverPort)) {
			// Unlike the other numeric properties, a failed parse here prints a stack trace; the
			// port is left unset.
			try {
				//LUNA collection: media_collection.server_port
				mediaCollection.setServerPort(Integer.parseInt(value));
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else if(property.equals(Exporter.CollectionProperty.serverId)) {
			try {
				//LUNA collection: media_collection.server_id
				mediaCollection.setServerId(Integer.parseInt(value));
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else if(property.equals(Exporter.CollectionProperty.userId)) {
			try {
				//LUNA collection: media_collection.user_id
				mediaCollection.setUserId(Integer.parseInt(value));
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else if(property.equals(Exporter.CollectionProperty.userName)) {
			//LUNA collection: media_collection.user_name
			mediaCollection.setUserName(value);
		} else if(property.equals(Exporter.CollectionProperty.userGroupCodeKey)) {
			//LUNA collection: media_collection.group_key_code
			mediaCollection.setGroupKeyCode(value);
		} else if(property.equals(Exporter.CollectionProperty.sessionCodeKey)) {
			//LUNA collection: media_collection.session_code_key
			mediaCollection.setSessionCodeKey(value);
		} else if(property.equals(Exporter.CollectionProperty.sessionGroupName)) {
			//LUNA collection: media_collection.session_group_name
			mediaCollection.setSessionGroupName(value);
		}
		
		logger.debug("addCollectionProperty(CollectionProperty, value) : CollectionProperty = " + property + ", value = " + value);
	}
	
	/**
	 * Makes a new current record, links it to the shared collection, and resets urlSize so the
	 * record's first URL goes into slot 0.
	 */
	public void createNewLunaMedia() {
		
		lunaMedia = new LunaMedia();
		lunaMediaList.add(lunaMedia);

		lunaMedia.setCollection(mediaCollection);
		urlSize = 0;
	}
	
	/**
	 * Does nothing on an empty list. lunaMedia still points at the removed record, so later media
	 * properties are written to a record that will not be exported.
	 */
	public void removeLastLunaMedia() {
		
		if(lunaMediaList.size()>0) {
			lunaMediaList.remove(lunaMediaList.size()-1);
		}
	}

	public void addMediaProperty(MediaProperty property, String v)
	{
		String value = convert(v);
		
		// Sets the id of the current record only; the id property later adds a prefix to it.
		if (property.equals(Exporter.MediaProperty.temp_id)) {
			lunaMedia.setId(value);
		} else if(property.equals(Exporter.MediaProperty.id)) {
			
			// Adds the value as a prefix to the id of every record in the current list: temp ids
			// "1" and "2" with value "ABC" become "ABC1" and "ABC2". A record without a temp id
			// gets "ABCnull", and calling this twice adds the prefix twice.
			for(Media m: lunaMediaList) {
				LunaMedia lm = (LunaMedia)m;
				String mediaId = value + lm.getId();
				logger.debug("addMediaProperty(..): media id = " + mediaId);
				lm.setId(mediaId);
			}
		} else if(property.equals(Exporter.MediaProperty.url)) {
			
			// Successive URLs fill slots 0 to 4 in order. A sixth URL or any later one is dropped,
			// although the counter keeps counting.
			if(urlSize == 0) {
				lunaMedia.setUrlSize0(value);
			} else if(urlSize == 1) {
				lunaMedia.setUrlSize1(value);
			} else if(urlSize == 2) {
				lunaMedia.setUrlSize2(value);
			} else if(urlSize == 3) {
				lunaMedia.setUrlSize3(value);
			} else if(urlSize == 4) {
				lunaMedia.setUrlSize4(value);
			}
			
			urlSize++;
			
		} else if(property.equals(Exporter.MediaProperty.mediaType)) {
			// -1 is the fallback, so a value that is not a number falls through to MISC.
			int type = -1;
			
			try {
				type = Integer.parseInt(value);
			} catch(Exception e) {
				//value is not an integer and the type should be "MISC"
			}
			
			// Maps 1 to IMAGE, 2 to AUDIO, and both 3 and 4 to VIDEO; any other number, such as 7,
			// gives MISC.
			if(type == 1) {
				lunaMedia.setMediaType("IMAGE");
			} else if(type == 2) {
				lunaMedia.setMediaType("AUDIO");
			} else if(type == 3) {
				lunaMedia.setMediaType("VIDEO");
			} else if(type == 4) {
				lunaMedia.setMediaType("VIDEO");
			} else {
				lunaMedia.setMediaType("MISC");
			}
			logger.debug("addMediaProperty(..): Media Type set to: " + lunaMedia.getMediaType());
			
		} else if(property.equals(Exporter.MediaProperty.objectId)) {
			// A non-numeric object id is ignored and the record's object id is left as it was.
			try {
				int intValue = Integer.parseInt(value);
				lunaMedia.setObjectId(intValue);
			} catch(Exception e) {
			}
		} else if(property.equals(Exporter.MediaProperty.displayTitle)) {
			//LUNA media : media.display_title
			//the value is the field name. Later on when the string value is found, then it will be set.
			displayTitleFieldName = value;
		}
		
		logger.debug("addCollectionProperty(CollectionProperty, value) : MediaProperty = " + property + ", value = " + value);
	}
	
	/**
	 * Adds a field value to every record in the current list. Unknown or null field names are
	 * ignored. Values for a non-date field are merged with any earlier value for the same field
	 * id, while each date value is added as a new entry.
	 */
	public void emitFieldValue(String fieldName, String v)
	{
		String value = convert(v);
		
		if(fieldName == null) return;
		
		MediaField mediaField = null;
		
		try
		{
			logger.trace("getting:" + fieldName+" from mediaFieldMap");    
			mediaFieldMap.get(fieldName);
			mediaField = (MediaField)mediaFieldMap.get(fieldName);

		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// The field must already be defined through addFieldDef or addFieldProperty; otherwise the
		// value is dropped.
		if(mediaField == null) return;
		
		MediaFieldValue mfv = null;
		// For date fields, one MediaFieldValue is built once and the same object is added to every
		// record. Repeated calls add further entries and never merge.
		if(mediaField.isDateField()) {
			mfv = new MediaFieldValue();
			mfv.setField(mediaField);
			emitDateValue(mfv, value);
		}
		
		for(Media m: lunaMediaList) {
			LunaMedia lm = (LunaMedia)m;
			
			if(!mediaField.isDateField()) {
				
				int fieldId = mediaField.getFieldId();
				
				// Takes out any existing entry for this field so the merged value can be added
				// back. As a result, the entry moves to the end of the record's value list.
				mfv = removeMediaFieldValue(lm, fieldId);
				if(mfv == null){
					mfv = new MediaFieldValue();
					mfv.setField(mediaField);
					mfv.setValue(value);
				} else {
					Object previousValue = mfv.getValue();
				
					if(previousValue == null) {
						mfv.setValue(value);
					} else {
						// Assumes earlier values of non-date fields are Strings, which holds for
						// values stored by this method.
						String previousValueStr = (String) previousValue;
						String updatedValue = "";
						if(previousValueStr.length() > 0) {
							// With delimiter d, an earlier value "red" and a new value "blue" give
							// "red" + d + "blue"; an empty earlier value gives just "blue".
							updatedValue = previousValue + selectedFacetValueDelimiter + value;
						} else {
							updatedValue = value;
						}
					
						mfv.setValue(updatedValue);
					}
				}
			}
			
			// For non-date fields, mfv is a separate object for each record, built or merged in
			// the branch above.
			lm.add(mfv);
			logger.debug("emit(String, value) : name = " + fieldName + ", value = " + value);
		}
		
		// The display title gets only this call's value, not the merged one, so the last value
		// emitted wins.
		if(fieldName.equals(displayTitleFieldName)) {
			
			 for(Media m: lunaMediaList) { 
				 m.setDisplayTitle(value); 
			}
		}
	}
	
	/**
	 * Finds the first value whose field has the given id, removes it from the record's list and
	 * returns it. Returns null when there is none.
	 */
	protected MediaFieldValue removeMediaFieldValue(LunaMedia lm, int fieldId) {
		MediaFieldValue mediaFieldValue = null;
		List<MediaFieldValue> list = lm.getFieldValues();
		for(MediaFieldValue mfv: list) {
			// Entries with no field attached are skipped.
			if(mfv.getField()!=null && mfv.getField().getFieldId() == fieldId) {
				mediaFieldValue = mfv;
				list.remove(mfv);
				// Leaving the loop right after the removal means the changed list is never
				// iterated further.
				break;
			}
		}
		
		return mediaFieldValue;
	}

	/**
	 * Gets or creates the field by name and sets its id. The display-title flag is set here only
	 * if the displayTitle media property was received before this call.
	 */
	public void addFieldDef(int id, String fieldName)
	{
		MediaField f = (MediaField)mediaFieldMap.get(fieldName);
		
		if(f==null) {
			f = new MediaField();
		}

		f.setFieldId(id);
		f.setFieldName(fieldName);
		mediaFieldMap.put(fieldName, f);

		//LUNA media_fields: media_fields.display_title_field - check if this is the display title field
		if(fieldName!=null && fieldName.equals(displayTitleFieldName)) {
			f.setDisplayTitleField(true);
		}
	}
	
	 /**
	  * Applies only to fields already in the map. Each call adds the field to the list again with
	  * the next sort number, even if it is already there.
	  */
	 public void addThumbnailFieldName(String fieldName)
	{
		MediaField f = (MediaField)mediaFieldMap.get(fieldName);
		if(f!=null) {
			//LUNA media_fields: media_fields.is_preview_field
			f.setPreviewField(true);
			
			//LUNA media_fields: media_fields.preview_field_sort
			f.setPreviewFieldSort(previewFieldSort++);
			
			previewMediaFields.add(f);
		}
	}
	
	/**
	 * Same rule as for thumbnails: an unknown name is ignored, and each call takes the next sort
	 * number, 1, 2, 3 and so on.
	 */
	public void addSortFieldName(String fieldName)
	{
		MediaField f = (MediaField)mediaFieldMap.get(fieldName);
		if(f!=null) {
			//LUNA media_fields: media_fields.default_collection_sort
			f.setDefaultCollectionSort(defaultCollectionFieldSort++);
			defaultCollectionSortFields.add(f);
		}
	}
 
	
	/**
	 * Sets type, order and display name but not the id or name; those come from the other
	 * overload. The date flag is set here from type == 3, so a later call with any other type
	 * clears a date flag set earlier by addFieldProperty.
	 */
	public void addFieldDef(String fieldName, int type, String displayName, int displayOrder)
	{
		MediaField f = (MediaField)mediaFieldMap.get(fieldName);
		if(f==null) {
			f = new MediaField();
		}
		
		//LUNA media_fields: media_fields.field_type
		f.setFieldType(type);
		
		//LUNA media_fields: media_fields.display_order
		f.setDisplayOrder(displayOrder);
		
		//LUNA media_fields: media_fields.display_name
		f.setDisplayName(displayName);

		//LUNA media_fields: media_fields.is_date_field
		f.setDateField((type==3));

		mediaFieldMap.put(fieldName, f);
		
		logger.debug("addFieldDef(...) : fieldName = " + fieldName + ", type = " + type + ", displayName = " + displayName + ", displayOrder = " + displayOrder);
	}
	
	/**
	 * Unlike the thumbnail and sort methods, this one creates the field if it is missing, so a
	 * property may arrive before the field is defined.
	 */
	public void addFieldProperty(String fieldName, FieldProperty property)
	{
		MediaField f = (MediaField)mediaFieldMap.get(fieldName);
		if(f==null) {
			f = new MediaField();
		}
		if(Exporter.FieldProperty.sortable.equals(property)) {
			//LUNA media_fields: media_fields.is_sortable_field
			f.setSortable(true);
		} else if (Exporter.FieldProperty.summaryDescriptionField.equals(property)) {
			//LUNA media_fields: media_fields.is_summary_description_field
			f.setSummaryDescriptionField(true);
			
			//LUNA media_fields: media_fields.summary_description_field_sort
			f.setSummaryDescriptionFieldSort(summaryDescriptionFieldSort++);
			
			//LUNA media_collection: media_collection.summary_description_fields
			summaryMediaFields.add(f);
			
		} else if (Exporter.FieldProperty.dateField.equals(property)) {
			f.setDateField(true);
		} else if (Exporter.FieldProperty.displayTitleField.equals(property)) {
			f.setDisplayTitleField(true);
			// If several fields are marked, the last one becomes the collection's display title
			// field.
			displayTitleField = f;
		}
		
		mediaFieldMap.put(fieldName, f);
		
		logger.debug("addFieldProperty(String, FieldProperty): fieldName = " + fieldName + " FieldProperty = " + property);
	}
	
	/**
	 * Each call adds the field to the W4 list again, and a null w4Type throws a
	 * NullPointerException.
	 */
	public void addFieldProperty(String fieldName, MediaField.W4Type w4Type)
	{
		MediaField f = (MediaField)mediaFieldMap.get(fieldName);
		if(f==null) {
			f = new MediaField();
		}
		//LUNA media_fields: media_fields.w4_type
		f.setW4Type(w4Type.name());
		//LUNA media_collection: media_collection.w4_fields
		w4MediaFields.add(f);
		
		mediaFieldMap.put(fieldName, f);
		
		logger.debug("addFieldProperty(String, W4Type): name = " + fieldName + " " + w4Type);
	}
	
	/**
	 * Checks only the current document's list and throws on the first record that has no id.
	 */
	public void validateMedia() throws Exception
	{
		for(Media m: lunaMediaList) {
			LunaMedia lm = (LunaMedia)m;
			String mediaId = lm.getId();
			logger.debug("validateMedia(..): media id = " + mediaId);
			if(mediaId == null) {
				throw new Exception("No Media ID found.");
			}
		}
	}
	
	/**
	 * Copies the default group id from the collection already stored under this id onto the new
	 * properties, so a re-export keeps that setting. If there is no stored collection, the new
	 * default is left unchanged.
	 */
	protected void keepDefaultFeaturedMediaGroup(String lunaCollectionId)
	{
		MediaCollection prevMc = importer.getMediaCollection(lunaCollectionId);
		if(prevMc!=null) {
			ExtendedCollectionProperties prevEcp = prevMc.getExtendedCollectionProperties();
			if(prevEcp!=null ) {
				int defaultMediaGroupId = prevEcp.getDefaultGroupId();
				
				ExtendedCollectionProperties ecp = mediaCollection.getExtendedCollectionProperties();
				if(ecp!=null) {
					ecp.setDefaultGroupId(defaultMediaGroupId);
				}
			}
		}
	}
	
	/**
	 * Order matters here. It clears the old search index, builds the collection properties, stamps
	 * every field and record with the collection ids, saves the collection, and then saves the
	 * media only if the collection save succeeded.
	 */
	public boolean export() throws LASException
	{
		ExtendedCollectionProperties ecp = new ExtendedCollectionProperties();
		
		// Built from the three ids with the delimiter: "5", "12" and "3" with "~" give "5~12~3".
		// An id that was never set appears as "null".
		String lunaCollectionId = institutionId + lunaDelimiter + collectionId + lunaDelimiter + uniqueCollectionId;
		// Throws before anything is saved if no index directory path was configured.
		deletelasMediaSearchIndexDirectory(lunaCollectionId);
		
		ecp.setCollectionId(lunaCollectionId);
		ecp.setTheme(themeFieldValue);
		ecp.setHeaderGraphicUrl(headerGraphicUrl);
		ecp.setIntroductionText(introductionTextFieldValue);
		// The properties must be attached before keepDefaultFeaturedMediaGroup, which reads them
		// back from mediaCollection.
		mediaCollection.setExtendedCollectionProperties(ecp);

		mediaCollection.setCountryCode("US");
		mediaCollection.setLanguageCode("en");
		mediaCollection.setCollectionId(collectionId);
		keepDefaultFeaturedMediaGroup(lunaCollectionId);
		
		List<Media> allTheLunaMediasOfThisCollection = new ArrayList<Media>();
		
		List<MediaField> mfList = new ArrayList<MediaField>();
		// Covers every field defined during the run, across all documents. If collectionId fails
		// to parse, the unique id is not set on that field either; the error is logged and the
		// loop continues.
		Iterator<MediaField> it = mediaFieldMap.values().iterator();
		while(it.hasNext()) {
			MediaField f = it.next();
			mfList.add(f);
			f.setInstitutionId(institutionId); 
			try {
				f.setCollectionId(Integer.parseInt(collectionId));
				f.setUniqueCollectionId(Integer.parseInt(uniqueCollectionId));
			} catch(Exception e) {
				logger.error("export(): collectionId = " + collectionId);
				logger.error("export(): uniqueCollectionId = " + uniqueCollectionId);
				e.printStackTrace();
			}
		}
		
		Iterator<List<Media>> allLMsIt = lunaMediaListOfDocuments.iterator();
		while(allLMsIt.hasNext()) {
			List<Media> allLMs = allLMsIt.next();
			Iterator<Media> it2 = allLMs.iterator();
			while(it2.hasNext()) {
				Media m = it2.next();
				// Records share the collection object, so every record ends up holding the same
				// field list.
				m.getCollection().setMediaFields(mfList);
				m.setUniqueCollectionId(uniqueCollectionId);
				allTheLunaMediasOfThisCollection.add(m);
			}
		}
		
		// These lists come from the last init or initAtParse, as that is when they were last
		// replaced.
		mediaCollection.setDisplayTitleField(displayTitleField);
		mediaCollection.setSummaryDescriptionMediaFields(summaryMediaFields);
		mediaCollection.setPreviewMediaFields(previewMediaFields);
		mediaCollection.setDefaultCollectionSortFields(defaultCollectionSortFields);
		mediaCollection.setW4MediaFields(w4MediaFields);
		mediaCollection.setAbbreviatedName(institutionId+lunaDelimiter+collectionId+lunaDelimiter+uniqueCollectionId);
		
			
		ActionResponse mediaCollectionSaveResponse = null;
		
		ActionResponse response = null;
		mediaCollectionSaveResponse = importer.saveMediaCollection(mediaCollection);
		logger.info("Media collection save response: code: "+mediaCollectionSaveResponse.getStatusCode());
		logger.info("Media collection save response: message: "+mediaCollectionSaveResponse.getMessage());
		// Status code 1 only affects logging; whether the media are saved depends on succeeded().
		if(mediaCollectionSaveResponse.getStatusCode()==1){
	    	logger.info("Media collection save response: message: successful");
	    }
		logger.debug("getPreviewMediaFields: "+ mediaCollection.getPreviewMediaFields());
		logger.debug("getSummaryDescriptionMediaFields: "+ mediaCollection.getSummaryDescriptionMediaFields());
		logger.debug("getW4MediaFields: "+ mediaCollection.getW4MediaFields());
		
		
		// Reset so that a failed collection save makes this method return false without throwing.
		exportSuccess = false;

		long start = System.currentTimeMillis();

		if(mediaCollectionSaveResponse.succeeded())		
		{	
			if(mediaSaveBatch)
			{ 	
				// One call saves all media. A failure is logged and then reported through
				// ExceptionUtil.throwLASException with the response message.
				response = importer.saveMedia(allTheLunaMediasOfThisCollection);
				exportSuccess = response.succeeded();

				logger.debug("export(): ActionResponse status = " + response.getStatus());
				logger.debug("export(): ActionResponse message = " + response.getMessage());

				long end = System.currentTimeMillis();
				// Integer division, so 1999 ms is logged as 1 sec.
				logger.debug("export(): Saved media with batch mode: took " + ((end-start)/1000) + " sec.");

				if(!exportSuccess) {
					logger.info("Save Media Response: status code: "+response.getStatusCode());
					logger.info("Save Media Response: message: "+response.getMessage());
					ExceptionUtil.throwLASException("error.export-to-luna-server", response.getMessage());
				}
			} else {
				ActionResponse mediaSave = null;
				Media aMedia = null;
				// In non-batch mode exportSuccess is true only when every media is saved; each
				// failure is logged. An empty list leaves it false.
				for(int i=0;i<allTheLunaMediasOfThisCollection.size();i++)
				{
					aMedia = allTheLunaMediasOfThisCollection.get(i);
					mediaSave = importer.saveMedia(aMedia);
					logger.debug("mediaSave[" + i + "]: " + mediaSave);

					if(!mediaSave.succeeded()) {
						exportSuccess = false;
						logger.error("export: failed to save media: "+aMedia);
					} else {
						// Example: success, failure, success gives true, then false, then stays
						// false. A failure at index 0 gives false, and later successes keep it
						// false.
						exportSuccess = (i == 0 || exportSuccess);
					}
				}

				long end = System.currentTimeMillis();
				logger.info("export(): Saved media " + allTheLunaMediasOfThisCollection.size() + " records with non-batch mode: took " + ((end-start)/1000) + " sec.");
			}
		}
		
		logger.debug("export(): success = " + exportSuccess);

		return exportSuccess;
	}

	/**
	 * Returns the result of the last export(), or false if export() has never run.
	 */
	public boolean exportSuccess()
	{
		return exportSuccess;
	}

	public void setImporter(ImporterFacade i)
	{
		importer = i;
	}

	public ImporterFacade getImporter()
	{
		return importer;
	}

	public String getEntityTypeNameForPrimaryEntityId()
	{
		return entityTypeNameForPrimaryEntityId;
	}

	public void setEntityTypeNameForPrimaryEntityId(String theEntityTypeNameForPrimaryEntityId)
	{
		entityTypeNameForPrimaryEntityId = theEntityTypeNameForPrimaryEntityId;
	}

	public String getMediaSearchIndexDirectoryPath()
	{
		return mediaSearchIndexDirectoryPath;
	}

	public void setMediaSearchIndexDirectoryPath(String p)
	{
		mediaSearchIndexDirectoryPath = p;
	}

	/**
	 * Removes the stored search index directory for the composite collection id before a new
	 * export. Missing directories are skipped.
	 */
	protected void deletelasMediaSearchIndexDirectory(String lunaCollectionId) throws LASException
	{	   
		//mediaSearchIndexDirectoryPath is where the LUNA media search index are stored.
		//The system property file.separator is used as the directory separator char
		if(mediaSearchIndexDirectoryPath == null) {
			// A null path ends the export here.
			ExceptionUtil.throwLASException("error.media-search-index-directory-path-not-specified");
		}

		if(lunaCollectionId != null)
		{
			//mediaSearchIndexDirectoryPath: this directory stores all the index directories as follows:
			//mediaSearchIndexDirectoryPath
			//         |
			//         |
			//         |------------- dir1
			//         |
			//         |------------- dir2
			//         |
			//         |------------- dir3

			String dirToDelete = mediaSearchIndexDirectoryPath + System.getProperty("file.separator") + lunaCollectionId ;
			File file = new File(dirToDelete);

			boolean deleted = false;

			if(file!= null && file.exists()  )
				//Only the files directly inside the directory are deleted; if there are any
				//sub directories, the delete of the directory itself will fail.
				if(file.isDirectory())
				{

					// listFiles returns null on an I/O error, and the null check covers that case.
					File[] indexFiles = file.listFiles();

					if(indexFiles != null && indexFiles.length >0)
					{
						//delete each file in the directory first
						for(int i=0;i< indexFiles.length; i++)
						{	
							// Each delete result is ignored, so a file that cannot be deleted also
							// makes the directory delete fail.
							indexFiles[i].delete();
						}
					}
					// A failed delete is only logged as false; export() goes on.
					deleted = file.delete();
				}

			logger.debug("deletelasMediaSearchIndexDirectory(...): file deleted = " + deleted);
		}
	}
	
	public IndexMerge getIndexMerge()
	{
		return indexMerge;
	}
	
	public void setIndexMerge(IndexMerge im)
	{
		indexMerge = im;
	}
	
	/**
	 * indexMerge must be set through setIndexMerge before this call or merge().
	 */
	public void addCollectionToMerge(String dirName)
	{
		indexMerge.addCollectionToMerge(dirName);
	}
	
	public ActionResponse merge()
	{
		return indexMerge.merge();
	}
	
	/**
	 * On any conversion error this logs the message and returns "", so the value is stored as an
	 * empty string.
	 */
	protected String convert(String v)
	{
		String value = "";
		
		try {
			value = html2Text.convert(v);
		} catch(Exception e) {
			logger.error("convert(..): v = " + e.getMessage());
		}
		
		return value;
	}
	
	public String getLunaDelimiter() 
	{
		return lunaDelimiter;
	}

	public void setLunaDelimiter(String s)
	{
		lunaDelimiter = s;
	}

	public List<String> getFacetValueDelimeter() 
	{
		return facetValueDelimeter;
	}

	public void setFacetValueDelimeter(List<String> dList)
	{
		this.facetValueDelimeter = dList;
	}

	public boolean getMediaSaveBatch()
	{
		return mediaSaveBatch;
	}
	
	public void setmediaSaveBatch(boolean b)
	{
		mediaSaveBatch = b;
	}
	
	/**
	 * Parses a fuzzy date text into a Julian start and end, then turns each into a date string.
	 * The Julian numbers are narrowed from long to int for DateUtil.
	 */
	public static String[] convertJulianToDate(String value)
	{
		String[] startAndEnd = new String[]{"",""};
		
		FuzzyDateMachine.getFuzzyDate(value);
		FuzzyDateJulianRange range = UcbFuzzyDateMachine.getFuzzyDateJulianRange(value);
		long startJulian = range.getStartJulian();    
		long endJulian = range.getEndJulian();    
		
		startAndEnd[0] = DateUtil.convertJulianToDate((int) startJulian);
		startAndEnd[1] = DateUtil.convertJulianToDate((int) endJulian);
		
		return startAndEnd;
	}
	
	/**
	 * Protected, so a subclass can override it; here the converted text is stored unchanged.
	 */
	protected void emitDateValue(MediaFieldValue mfv, String value)
	{
		 mfv.setValue(value);
	}
}
