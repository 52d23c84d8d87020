/*
 * Builds a Lucene Document for a LunaMedia and fills a PublisherMedia with matching fields as it
 * goes. The LunaMedia overload of constrcutMediaDocument gathers the bean properties named in
 * LuceneAttribute and the media's field values into one name-to-value map. The map overload then
 * indexes that map: the attributes come first, and a missing required one makes the result null.
 * Next comes each remaining metadata entry with optional sortable and wildcard variants, then
 * W4-typed values collected by the inner W4FieldValues, and finally a combined simple-search
 * field. The map overload removes attribute entries from the map it is given. The no-argument
 * constructor always throws, and simpleSearchTokens is set separately through its setter.
 */
package com.selmevia.insight.core.lucene;

import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.MediaFieldValue;
import com.selmevia.insight.core.utils.ParsingUtils;
import com.selmevia.publisher.common.domain.PublisherMedia;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanMap;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.Term;

/**
 * Responsible for facilitating the transformation between LunaMedia and Lucene Document.
 */
public class LuceneDocumentFactory {
	
	private static final Log log = LogFactory.getLog(LuceneDocumentFactory.class);
	
	/**
	 * Name of the combined field built from searchable values; it is indexed but never stored.
	 */
	public static final String SIMPLE_SEARCH_FIELD	 					= "simpleSearchField";
	/**
	 * A metadata field with this name is indexed unstored and gets no sortable or wildcard copy.
	 */
	public static final String FULL_TEXT_SEARCH_FIELD					= "fullTextSearchField";
	public static final String DEFAULT_DATE_FIELD						= "defaultDateField";
	public static final String ANCILLARY_INDEX_FIELD					= "ancillaryIndexField";
	/**
	 * Prefix for the W4 index fields; metadata names starting with it get no _sortable copy.
	 */
	public static final String LUNA_RESERVED_INDEX_FIELD_PREFIX			= "_luna_";

	
	/**
	 * Reserved prefix for media fields.
	 */
	public static final String MEDIA_PREFIX									= "_luna_media_";
	public static final String MEDIA_ID										= MEDIA_PREFIX + "id";
	public static final String MEDIA_RESOLUTION								= MEDIA_PREFIX + "resolution_";
	public static final String MEDIA_FORMAT									= MEDIA_PREFIX + "format_";
	public static final String MEDIA_TYPE									= MEDIA_PREFIX + "type_";
	public static final String MEDIA_WIDTH									= MEDIA_PREFIX + "width_";
	public static final String MEDIA_HEIGHT									= MEDIA_PREFIX + "height_";
	public static final String DATE_SUFFIX									= "_dt";
	
	public static final String LUNA_COLLECTION_NAME									= "_luna_collection";

	
	/**
	 * Reserved prefix for display fields.
	 */
	public static final String LUNA_DISPLAY_FIELD_PREFIX					= "_luna_display_";
	public static final String LUNA_DISPLAY_ORDER_PREFIX					= "_luna_display_order_";
	
	/**
	 * Bean property names read from LunaMedia through BeanMap; a required attribute with no value
	 * makes the map overload of constrcutMediaDocument return null.
	 */
	public enum LuceneAttribute {
		id ("id", true),
		uniqueCollectionID ("uniqueCollectionId", true),
		objectID ("objectId", true),
		mediaId ("mediaId", true),
		institutionId ("institutionId", true),
		urlSize0 ("urlSize0", true),
		urlSize1 ("urlSize1", true),
		urlSize2 ("urlSize2", true),
		urlSize3 ("urlSize3", false),
		urlSize4 ("urlSize4", false),
		urlSize5 ("urlSize5", false),
		urlSize6 ("urlSize6", false),
		urlSize7 ("urlSize7", false),
		urlSize8 ("urlSize8", false),
		urlSource ("urlSource", false),
		mediaCollectionId ("mediaCollectionId", true),
		mediaType ("mediaType", true),
		displayTitle ("displayTitle", false),
		canonicalServerAddress ("canonicalServerAddress", false),
		referenceMediaId ("referenceMediaId", false),
		refUrlSize0 ("refUrlSize0", false),
		refUrlSize1 ("refUrlSize1", false),
		refUrlSize2 ("refUrlSize2", false),
		refUrlSize3	 ("refUrlSize3", false),
		refUrlSize4	("refUrlSize4", false);
		
		protected String attributeName;
		protected boolean required;
		
		private LuceneAttribute() {
		}
			
		private LuceneAttribute(String attributeName, boolean required) {
			this.attributeName = attributeName;
			this.required = required;
		}
		
		public String getAttributeName() {
			// Fallback to the constant's own name when no attribute name was given; every constant
			// declared here passes one.
			if (StringUtils.isEmpty( this.attributeName)) {
				return toString();
			}
			else return attributeName;
		}
		
		public boolean isRequired() {
			return this.required;
		}
		
		/**
		 * Comparison ignores case, so "MEDIAID" matches mediaId; a null s matches nothing.
		 */
		public static boolean isLuceneAttribute(String s) {
			for (LuceneAttribute la : LuceneAttribute.values()) {
				if (StringUtils.equalsIgnoreCase( s, la.getAttributeName() ))
					return true;
			}
			return false;
		}
		
		/**
		 * Same case-insensitive match as isLuceneAttribute, returning null when nothing matches.
		 */
		public static LuceneAttribute findLuceneAttribute(String s) {
			for (LuceneAttribute la : LuceneAttribute.values()) {
				if (StringUtils.equalsIgnoreCase( s, la.getAttributeName() ))
					return la;
			}
			return null;			
		}
	}	
	
	/**
	 * Text put in place of simple-search tokens by appendToReservedFieldValue.
	 */
	protected static final String SIMPLE_TOKEN_PLACEMENT 				= " ";

	/**
	 * Fields whose names supply the canonical casing in getProperMediaFieldName; the list is
	 * appended to, never replaced.
	 */
	protected List<MediaField> storableFields;
	protected Collection<String> simpleSearchTokens;
	/**
	 * Delimiters used by parseFieldValues to split W4 values; when empty, no W4 fields are
	 * written.
	 */
	protected List<String> facetValueDelimiter;
	
	
	public Collection<String> getSimpleSearchTokens() {
		return simpleSearchTokens;
	}
	
	public void setSimpleSearchTokens(Collection<String> simpleSearchTokens) {
		this.simpleSearchTokens = simpleSearchTokens;
	}
	
	public LuceneDocumentFactory(List<MediaField> storableFields, List<String> delimiter) {
		// The list must exist before setStorableFields, which only calls addAll on it.
		this.storableFields = new ArrayList<MediaField>();
		this.setStorableFields(storableFields);
		this.facetValueDelimiter = delimiter;
	}
	
	public LuceneDocumentFactory(List<String> delimiter) {
		this(null, delimiter);
	}
	
	public LuceneDocumentFactory() throws Exception{
		throw new Exception("NO Delimiter!!!!");
	}

	/**
	 * Adds the given fields to the storable fields.
	 * 
	 * @param mediaFields
	 */

	public void setStorableFields(List<MediaField> mediaFields) {
		// Each call adds to the existing list, so repeated calls accumulate, including duplicates.
		if (mediaFields != null) {
			this.storableFields.addAll( mediaFields );		
		}
	}
	
	/**
	 * Returns null when media or its collection is null; pm must be non-null because it is written
	 * to directly.
	 */
	public Document constrcutMediaDocument(LunaMedia media, PublisherMedia pm) {
		Map<String, Object> data = new HashMap<String, Object>();
		Document doc = null;
		if (media != null && media.getCollection() != null) {
			// BeanMap reads properties through their getters; a name with no value yields null and
			// is skipped.
			BeanMap bean = new BeanMap(media);
				
			for(LuceneAttribute la : LuceneAttribute.values()){
				if (bean.get( la.getAttributeName() ) != null) {
					data.put( la.getAttributeName(), bean.get( la.getAttributeName() ));
					pm.addField( la.getAttributeName(), bean.get( la.getAttributeName() ));
				}
			}
			
			if (media.getFieldValues() != null) {
				
				// accumulates the values of searchable fields for default "search all" searches
				final List<Object> simpleSearchValues = new ArrayList<Object>();
				
				// Entries with a null field, field name or value are skipped.
				for (MediaFieldValue mfv : media.getFieldValues()) {
					if (mfv != null && mfv.getField() != null && mfv.getField().getFieldName() != null && mfv.getValue() != null) {
						String name = mfv.getField().getFieldName();
						if(mfv.getField().isSearchable()){
							simpleSearchValues.add(mfv.getValue());
						}
						
						// data keeps one value per name, with the last entry winning, while pm
						// below receives every value from getValueList.
						data.put( name, mfv.getValue() );
																
						// mediaId, simpleSearchField and names ending in _sortable are kept out of
						// pm.
						if (name != null  &&
								!"mediaId".equalsIgnoreCase( name ) && 
								 !"simpleSearchField".equalsIgnoreCase( name ) &&
								 !(name.endsWith( "_sortable"  ))){
							
							List<Object> valueList =  mfv.getValueList();
							for(Object v : valueList){
								pm.addField(name, v);
							}
						}
						
						if (mfv.getValue() != null && mfv.getValue().toString().indexOf( " of " ) > -1) {
							log.debug( "constrcutMediaDocument(..): fieldname = " + name + ", value = " + mfv.getValue() );
						}
					}
				}
				
				if(!simpleSearchValues.isEmpty()){
					// The whole list is passed in one addField call, rather than value by value.
					pm.addField("simpleSearchField", simpleSearchValues);
				}
			}
			
			
			// The collection's media fields let the map overload match names and read the
			// searchable and W4 settings.
			doc = constrcutMediaDocument(data, media.getCollection().getMediaFields(), pm);
		}
			
		return doc;
	}
	
	/**
	 * Collects values for one document build under the WHAT, WHEN, WHERE and WHO keys. It then
	 * writes each delimiter-separated part as a prefixed, lowercased field to the Document through
	 * add and to the PublisherMedia through addTo.
	 */
	public class W4FieldValues {
		Map<String, List<String>> w4FieldValueMap = new HashMap<String, List<String>>();
		
		W4FieldValues(){
			w4FieldValueMap.put( MediaField.W4Type.WHAT.toString(), new ArrayList<String>());
			w4FieldValueMap.put( MediaField.W4Type.WHEN.toString(), new ArrayList<String>());
			w4FieldValueMap.put( MediaField.W4Type.WHERE.toString(), new ArrayList<String>());
			w4FieldValueMap.put( MediaField.W4Type.WHO.toString(), new ArrayList<String>());			
		}
		
		/**
		 * Any field with a non-null getType counts. Its getW4Type must then be one of the four
		 * keys, or append(String, String) throws.
		 */
		boolean isW4Field(MediaField mf) {
			boolean b = false;
			if (mf != null && mf.getType() != null) {
				b = true;
			}
			return b;
		}
		
		void append(MediaField mf, String value) {
			if (isW4Field( mf )) {
				this.append( mf.getW4Type(), value );
			
			}
		}
		
		/**
		 * An unknown or null type logs and throws RuntimeException, which aborts the whole
		 * document build.
		 */
		void append(String w4Type, String value) {
			List<String> fieldValues = this.w4FieldValueMap.get( w4Type );
			if (fieldValues != null) {
				fieldValues.add( value );
			}
			else {
				String m = "ERROR: Check W4 type";
				log.error( m );
				throw new  RuntimeException( m );
			}			
		}
		
		/**
		 * Each value is split by parseFieldValues; a null result or empty parts add nothing. Parts
		 * are tokenized and not stored.
		 */
		void add(Document doc) {
			for (String k : w4FieldValueMap.keySet()) {
				List<String> fieldValues = w4FieldValueMap.get( k );
				
				if (fieldValues != null && fieldValues.size() > 0) {
					for (String fieldValue : fieldValues) {
						
						String[] fieldValuesParsed = parseFieldValues( fieldValue );
						
						if (fieldValuesParsed != null && fieldValuesParsed.length != 0) {
							for (String s : fieldValuesParsed) {
								if (s != null && s.length() > 0) {
									doc.add( new Field(LUNA_RESERVED_INDEX_FIELD_PREFIX + k.toLowerCase(), s, Field.Store.NO, Field.Index.TOKENIZED) );
								}
							}
						}
					
					}
				}
			}
		}
		
		/* add w4 into PublisherMedia ***/
		void addTo(PublisherMedia pm) {
			// Same splitting as add, so the Document and the PublisherMedia get the same W4 parts
			// under the same names.
			for (String k : w4FieldValueMap.keySet()) {
				List<String> fieldValues = w4FieldValueMap.get( k );
				
				if (fieldValues != null && fieldValues.size() > 0) {
					for (String fieldValue : fieldValues) {
						
						String[] fieldValuesParsed = parseFieldValues( fieldValue );
						
						if (fieldValuesParsed != null && fieldValuesParsed.length != 0) {
							for (String s : fieldValuesParsed) {
								if (s != null && s.length() > 0) {
									pm.addField(LUNA_RESERVED_INDEX_FIELD_PREFIX + k.toLowerCase(), s);
								}
							}
						}
					
					}
				}
			}
		}		
	}
	
	/**
	 * Returns null when there are no delimiters or the value is empty; otherwise the split is done
	 * by ParsingUtils.splitIgnoreCaseTrim.
	 */
	protected String[] parseFieldValues(String fieldValue) {
		String[] fieldValues = null;
		if (CollectionUtils.isNotEmpty( this.facetValueDelimiter) && StringUtils.isNotEmpty( fieldValue )) {
			fieldValues = ParsingUtils.splitIgnoreCaseTrim( fieldValue, facetValueDelimiter );
		}
		return fieldValues;
	}
	
	/**
	 * rawData is modified, because attribute entries are removed as they are written.
	 * allMediaFields must be non-null because properField iterates it.
	 */
	public Document constrcutMediaDocument(Map<String, Object> rawData, List<MediaField> allMediaFields, PublisherMedia pm) {
		Document doc = new Document();
		MediaField mf = null;
		String fieldName = null;
		String fieldValue = null;
		
		StringBuilder simpleSearchValue = new StringBuilder();
		 // Created as an inner instance so it can reach parseFieldValues and facetValueDelimiter
		 // on this factory.
		 W4FieldValues w4FieldValues = this.new W4FieldValues();
		 
		// add all the well-known Luna attributes
		for (LuceneAttribute la : LuceneAttribute.values()) {
			fieldName = la.getAttributeName();
			// properStringValue returns null only for null input, and that null is what the
			// required check below looks at.
			fieldValue = properStringValue( rawData.get( fieldName ) );
			if (fieldValue != null) {
				mf = properField(fieldName, allMediaFields);
				
				/* check for W4_TYPE **/
				w4FieldValues.append( mf, fieldValue );
				
				// Only id gets an untokenized stored copy; constrcutMediaTerm targets this
				// id_sortable field.
				if(("id").equals(fieldName)) {
					doc.add( new Field(fieldName + "_sortable", fieldValue, Field.Store.YES, Field.Index.UN_TOKENIZED));
				}
									
				doc.add( new Field(la.getAttributeName(), fieldValue, Field.Store.YES, Field.Index.TOKENIZED) );
				appendToReservedFieldValue(simpleSearchValue, fieldValue);
				// Removal keeps the metadata loop below from indexing the attribute a second time.
				rawData.remove( fieldName );
			}
			else if (la.isRequired()) {
				log.error( "PublisherMedia missing required value for: [" + fieldName + "] in " + rawData );
				// A null doc skips the metadata loop, so no W4 or simple-search fields are added;
				// break leaves later attributes unchecked.
				doc = null;
				break;
			}
		}
		
		// add each metadata to the lucene document
		if (doc != null && rawData != null) {
			Set<String> keys = rawData.keySet();
			for (String key : keys) {
				fieldValue = properStringValue(rawData.get( key ));
				// When no media field matches, mf is null, and that value gets no W4 or wildcard
				// treatment.
				mf = properField(key, allMediaFields);
				
				/* check for W4_TYPE **/
				w4FieldValues.append( mf, fieldValue );
				
				// If no media field matches, the raw key itself is used as the field name.
				if (mf != null) {
					fieldName = mf.getFieldName();
				}
				else {
					fieldName = key;
				}
				
				// The W4 value is recorded before this check, so empty values reach W4FieldValues,
				// where parseFieldValues drops them.
				if (StringUtils.isNotEmpty( fieldName ) && StringUtils.isNotEmpty( fieldValue )) {
					if (! FULL_TEXT_SEARCH_FIELD.equals( fieldName )) {
						
						// A searchable field such as "title" produces title, title_sortable and an
						// unstored title_wildcard.
						if (mf != null && mf.isSearchable()) {
							appendToReservedFieldValue(simpleSearchValue, fieldValue);
							
							doc.add( new Field(getProperMediaFieldName(fieldName) + "_wildcard", fieldValue, Field.Store.NO, Field.Index.TOKENIZED) );
						}
						
						/*
						 * add the non-tokenized version of the field value -- this may be
						 * utilized by sorting
						 */
						if (! fieldName.startsWith( LUNA_RESERVED_INDEX_FIELD_PREFIX )) {	
							
							doc.add( new Field(getProperMediaFieldName(fieldName) + "_sortable", fieldValue, Field.Store.YES, Field.Index.UN_TOKENIZED));
						}
												
						doc.add( new Field(getProperMediaFieldName(fieldName), fieldValue, Field.Store.YES, Field.Index.TOKENIZED) );
						
					}
					else {
						/* this is the catch-all field for full-text indexing -- tokenized but not stored */
						doc.add( new Field(getProperMediaFieldName(fieldName), fieldValue, Field.Store.NO, Field.Index.TOKENIZED) );
					}
				}
			}
			
			/* add W4 fields to doc **/
			w4FieldValues.add(doc);
			
			/* add W4 to Publisher Media */
			w4FieldValues.addTo(pm);
			
			/* add a special field to index the simple search field values */
			doc.add(new Field(SIMPLE_SEARCH_FIELD, simpleSearchValue.toString(), Field.Store.NO, Field.Index.TOKENIZED));
		}
		return doc;
	}
	
	/**
	 * Returns the first case-insensitive name match, or null for a null key or when none matches.
	 */
	protected MediaField properField(String key, List<MediaField> allMediaFields){
		MediaField toReturn = null;
		if (key != null) {
			for (MediaField mf : allMediaFields) {
				if (StringUtils.equalsIgnoreCase( mf.getFieldName(), key )) {
					toReturn = mf;
					break;
				}
			}
		}
		return toReturn;
	}
	
	public Term constrcutMediaTerm(Media media) {
		// properStringValue gives the same conversion as indexing, so the term text equals the
		// stored id_sortable value.
		return new Term(LuceneAttribute.id.getAttributeName() + "_sortable", properStringValue(media.getIdentity()));
	}
	
	/**
	 * Appends the specified value to the argument specified.  If the value contains any of the
	 * simple search tokens, a copy with those tokens replaced by spaces is appended as well.
	 * 
	 * @param reservedFieldValue
	 */
	protected void appendToReservedFieldValue(StringBuilder reservedFieldValue, String value) {
		// A null value adds nothing. The trailing space keeps successive values from running
		// together into one token.
		if (value != null) {
			if (ParsingUtils.containsAny(this.simpleSearchTokens, value)) {
				reservedFieldValue.append( ParsingUtils.replaceWith( value, this.simpleSearchTokens, SIMPLE_TOKEN_PLACEMENT) ).append(" ");
			}
			reservedFieldValue.append(value).append(" ");
		}
	}

	protected String properStringValue(Object value) {
		String toReturn = null;
		
		// dates are converted explicitly, at year resolution
		if (value instanceof Date) {
			// At YEAR resolution DateTools keeps only the year, so any Date in 2005 becomes
			// "2005".
			toReturn = DateTools.dateToString( (Date) value, DateTools.Resolution.YEAR );
		}
		else if (value != null) {
			if (value instanceof Clob) {
				toReturn = getStringValue( (Clob) value );
			}
			else {				
				
				toReturn = String.valueOf( value );
				
			}
		}
		return toReturn;
	}
	
	protected boolean isStorableField(String key) {
		if (key != null && this.storableFields != null) {
			for (MediaField mf : this.storableFields) {
				if (mf != null && StringUtils.equalsIgnoreCase( mf.getFieldName(), key ))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the storable field's own spelling: "TITLE" becomes "Title" if a storable field is
	 * named "Title"; otherwise the input is returned unchanged.
	 */
	protected String getProperMediaFieldName(String fieldName) {
		String toReturn = fieldName;
		
		if (fieldName != null && this.storableFields != null) {
			for (MediaField mf : this.storableFields) {
				if (mf != null && StringUtils.equalsIgnoreCase( mf.getFieldName(), fieldName )) {
					toReturn = mf.getFieldName();
					break;
				}
			}			
		}
		return toReturn;
	}
	
	protected String getStringValue(Clob clob) {
		StringBuilder toReturn = new StringBuilder();

		BufferedReader reader = null;
		
		try {
			// Reads in chunks of 65,536 chars (4096 * 16).
			char[] charbuffer = new char[4096*16];
			reader = new BufferedReader(clob.getCharacterStream());
			int read = 0;
			// Reads until end of stream (-1); on SQLException or IOException, the text read so far
			// is returned.
			for (read = reader.read( charbuffer, 0, charbuffer.length ); read != -1; read = reader.read( charbuffer, 0, charbuffer.length )) {
				toReturn.append( charbuffer, 0, read );
			}
						
		} catch (SQLException e) {
			/* ignored, whatever was read so far is returned */
		} catch (IOException e) {
			/* ignored, whatever was read so far is returned */			
		}
		finally {
			if (reader != null) {
				try {
					// A failure while closing is ignored and does not affect the returned text.
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return toReturn.toString();
	}
	
}
