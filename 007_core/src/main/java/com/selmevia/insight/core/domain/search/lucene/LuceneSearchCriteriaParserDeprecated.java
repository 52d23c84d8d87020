/*
 * Turns a MediaSearchCriteria into Lucene query text and then into a parsed Query.
 * generateQueryString walks the criteria's search field values and builds a term for each through
 * generateFieldValue. That method sends W4 values, collection ids and ordinary media fields down
 * separate paths, the last using derivePrefix, deriveSuffix and constrcutSearchTerm. The terms are
 * joined by each value's condition and wrapped in parentheses, then facet, specific-media,
 * media-type and collection limits are ANDed on. parse feeds that text to one QueryParser shared
 * by the shared instance, under a lock, and getSort builds the sort order separately.
 */
package com.selmevia.insight.core.domain.search.lucene;

import com.selmevia.insight.core.domain.DefaultDateField;
import com.selmevia.insight.core.domain.FullTexIndexField;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.search.MediaSearchCriteria;
import com.selmevia.insight.core.domain.search.SearchDateRangeValue;
import com.selmevia.insight.core.domain.search.SearchFieldValue;
import com.selmevia.insight.core.domain.search.SearchStringValue;
import com.selmevia.insight.core.domain.search.SearchValue;
import com.selmevia.insight.core.domain.search.W4SearchFieldValue;
import com.selmevia.insight.core.lucene.LuceneDocumentFactory;
import com.selmevia.insight.core.utils.InsightCoreUtils;
import com.selmevia.insight.core.utils.ParsingUtils;

import java.security.InvalidParameterException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.solr.schema.LunaFieldType;

/**
 * Handles the specifics of parsing a MediaSearchCriteria object and transforming it into a usable Lucene Query object.
 * <p>
 * Main entry point: parse( MediaSearchCriteria msc)
 */
public class LuceneSearchCriteriaParserDeprecated {

	/**
	 * Enum names used as literal Lucene boolean operators in the generated text, so they must stay
	 * upper case for the parser to read them as operators.
	 */
	protected static final String OR = SearchFieldValue.Condition.OR.name();
	protected static final String AND = SearchFieldValue.Condition.AND.name();

	protected static final String TO = "TO";
	/**
	 * BooleanQuery's clause limit is a static, JVM-wide setting, and parse sets it to this value
	 * before every parse.
	 */
	protected static final int LUCENE_MAX_BOOLEAN_COUNT = 6000;

	/**
	 * Created when the class loads; getInstance only builds a new one if this field has been set
	 * to null.
	 */
	protected static LuceneSearchCriteriaParserDeprecated instance = new LuceneSearchCriteriaParserDeprecated();

	protected static Log log = LogFactory.getLog(LuceneSearchCriteriaParserDeprecated.class);

	/**
	 * Matches a bracketed range such as "[a TO b]" with whitespace around TO; the pattern is
	 * compiled case-insensitively, so "to" also matches.
	 */
	protected static final String REGEX_RANGE_DEFINITION = "\\[.+\\sTO\\s.+\\]";
	protected Pattern RANGE_OPERATOR_DEFINITION = Pattern.compile(REGEX_RANGE_DEFINITION, Pattern.CASE_INSENSITIVE);

	protected Analyzer analyzer;
	protected QueryParser parser;

	/**
	 * Written as the proximity suffix "~0.7" by deriveSuffix for CONTAINS on values that are not
	 * SearchStringValue.
	 */
	protected double proximitySearchRange = 0.7;

	/**
	 * The parser has no default field, so the generated text names a field for its terms; leading
	 * wildcards are allowed so values like "*foo" parse.
	 */
	protected LuceneSearchCriteriaParserDeprecated() {
		this.analyzer = (new LunaFieldType()).getQueryAnalyzer();
		this.parser = new QueryParser(null, analyzer);
		this.parser.setAllowLeadingWildcard(true);
	}

	public synchronized static LuceneSearchCriteriaParserDeprecated getInstance() {
		if (instance == null) {
			instance = new LuceneSearchCriteriaParserDeprecated();
		}
		return instance;
	}

	/**
	 * @param msc
	 * @return Sort
	 */
	public Sort getSort(MediaSearchCriteria msc) {

		Sort toReturn = null;
		SortField[] sortFields = null;

		// Each sort field becomes a SortField on its field name with the type code 2 passed as is;
		// with no sort fields the method returns null.
		if (CollectionUtils.isEmpty(msc.getSortFields()) == false) {
			sortFields = new SortField[msc.getSortFields().size()];
			for (int i = 0; i < msc.getSortFields().size(); i++) {
				MediaField mediaField = (MediaField) msc.getSortFields().get(i);
				sortFields[i] = new SortField(mediaField.getFieldName(), 2);
			}
		}

		if (!ArrayUtils.isEmpty(sortFields)) {
			toReturn = new Sort(sortFields);
		}

		return toReturn;
	}

	/**
	 * Given a MediaSearchCriteria object, attempt to parse it's content and generate a valid Lucene
	 * Query object that can be used to query against the Lucene index.
	 * @param msc
	 * @return Query
	 * @throws InvalidParameterException
	 * @throws ParseException
	 */
	public Query parse(MediaSearchCriteria msc) throws InvalidParameterException, ParseException {
		// Both checks throw before any text is built; a criteria with search values but no media
		// fields is still rejected.
		if (msc == null) {
			throw new InvalidParameterException("MediaSearchCritera cannot be null!");
		}
		if (CollectionUtils.isEmpty(msc.getMediaFields()) == true) {
			throw new InvalidParameterException("MediaSearchCritera contains no media fields!");
		}

		String generatedQuery = generateQueryString(msc);
		// The text is stored on the criteria before parsing, so it is kept even when parse throws
		// ParseException.
		msc.setLuceneQueryString(generatedQuery);
		Query toReturn = null;

		log.debug("Query:" + generatedQuery);
		if (log.isDebugEnabled()) {
			log.debug(Thread.currentThread() + " Before parse: "  + new Date());
		}
		
		// The one parser is shared by all callers of the shared instance and is not safe for
		// concurrent use, so parsing is serialized on it.
		synchronized (parser) { 
			BooleanQuery.setMaxClauseCount(LUCENE_MAX_BOOLEAN_COUNT);
			toReturn = parser.parse(generatedQuery);
			parser.getAnalyzer();
		} 
		
		if (log.isDebugEnabled()) {
			log.debug(Thread.currentThread() + " 2Before parse: "  + new Date());
		}
		
		return toReturn;
	}

	/**
	 * Generate a string-based query from the MediaSearchCriteria object, translating from the Luna standard to the lucene standard
	 * so that parse() can be called on it.
	 * 
	 * @param msc
	 * @return String generatedQueryString
	 */
	public String generateQueryString(MediaSearchCriteria msc) {

		StringBuilder sb = new StringBuilder();

		List<SearchFieldValue> searchFieldValues = msc.getSearchFieldValues();
		// For a non-filtered search the W4 values are appended to the list returned by the
		// criteria, so they are built here as field terms and again by facetQueryString as facet
		// terms.
		if(!msc.isW4FilteredSearch()) searchFieldValues.addAll(msc.getW4SearchFieldValue());
		
		SearchFieldValue previous = null;
		for (SearchFieldValue fieldValue : searchFieldValues) {
			// Values with no search values, or whose generated text is empty, are skipped without
			// adding a condition.
			if (!CollectionUtils.isEmpty(fieldValue.getSearchValues())) {
				String generatedFieldValue = generateFieldValue(fieldValue, msc);
				if (StringUtils.isEmpty(generatedFieldValue)) {
					continue;
				}

				// The condition of the previously appended value joins it to this one, so values
				// that produce no query text add no condition.
				if (previous != null) {
					sb.append(" " + previous.getCondition().name() + " ");
				}
				sb.append(generatedFieldValue);
				previous = fieldValue;
			}
		}
		// Facet terms are ANDed after the field terms, or stand alone when there are none.
		String w4Query = facetQueryString(msc);
		if(w4Query.length()>0){
			sb.append((sb.length() == 0 ? w4Query : " " + AND + " " + w4Query)); 
		}
		// Wrapping lets the limits below apply to the whole chain: "a OR b" plus a type limit
		// gives "( a OR b ) AND ( ... )".
		if (sb.length() != 0) {
			sb.insert(0, "( ");
			sb.append(" )");
		}
		
		// specific media ids limit: coming from specific media ids as well as media groups
		List specificMedia = new ArrayList();
		// Ids from the media group come first, then the specific ids; duplicates are kept.
		if (msc.getMediaGroup() != null) {
			if (CollectionUtils.isNotEmpty(msc.getMediaGroup().getMediaIds())) {
				specificMedia.addAll(msc.getMediaGroup().getMediaIds());
			}
		}
		if (CollectionUtils.isNotEmpty(msc.getSpecificMediaIds())) {
			specificMedia.addAll(msc.getSpecificMediaIds());
		}
		if (CollectionUtils.isNotEmpty(specificMedia)) {
			String specificMediaLimit = generateSpecificMediaLimit(specificMedia);
			if( StringUtils.isNotEmpty(specificMediaLimit) ) {
				if (sb.length() != 0) {
					sb.append(" " + AND + " ");
				}
				sb.append("( " + specificMediaLimit + " )");
			}
		}

		// Each limit is ANDed to whatever text exists so far, so an empty field query still yields
		// a valid limit-only query.
		if( !CollectionUtils.isEmpty(msc.getMediaTypeLimit()) ) {
			if (sb.length() != 0) {
				sb.append(" " + AND + " ");
			}
			sb.append(generateMediaTypeLimit(msc.getMediaTypeLimit()));
		}

		if( !CollectionUtils.isEmpty(msc.getCollectionLimit()) ) {
			if (sb.length() != 0) {
				sb.append(" " + AND + " ");
			}
			sb.append(generateCollectionLimit(msc.getCollectionLimit()));
		}

		String generatedQueryString = sb.toString();

		log.info("generatedQueryString = " + generatedQueryString);
		return generatedQueryString;
	}
	
	/**
	 * ANDs together the terms of every W4 value on the criteria; returns "" when the list is null
	 * or empty.
	 */
	protected String facetQueryString(MediaSearchCriteria msc){
		StringBuilder sb = new StringBuilder();
		List<W4SearchFieldValue> w4SearchFieldValueList = msc.getW4SearchFieldValue();
		if(w4SearchFieldValueList!=null){
			for(W4SearchFieldValue w4fv : w4SearchFieldValueList){
				String temp = w4SearchFieldValue(w4fv, msc.isW4FilteredSearch()); 
						
				sb.append(sb.length() == 0 ? temp : " " + AND + " " + temp);
			}
		}
		
		log.debug("w4FieldQueryString: " + sb.toString());
		return sb.toString();		
	}
	
    /**
     * Builds one quoted facet term per search value and joins them with AND, so every value must
     * match.
     */
    protected String w4SearchFieldValue(W4SearchFieldValue w4fv, boolean isW4FilteredSearch){
    	StringBuilder sb = new StringBuilder();
    	
    	MediaField.W4Type type = w4fv.getW4Field();
    	List<SearchValue> searchValueList = w4fv.getSearchValues();
    	for(SearchValue sv : searchValueList){
    		// The facet field name is "_luna_" plus the lower-cased W4 type. A non-filtered search
    		// adds "_text", so type TITLE with value x gives _luna_title_text:"x". The value is
    		// escaped and quoted.
    		String facetQuery = "_luna_" + type.toString().toLowerCase()+(isW4FilteredSearch ? "" : "_text") + ":" + "\"" + preValueForLucene(String.valueOf(sv.getValue())) + "\"";
    		log.debug(facetQuery);
    		sb.append(sb.length() == 0 ? facetQuery : " " + AND + " " + facetQuery);    		
    	}
    	
    	return sb.toString();
    }

    /**
     * Builds an OR-joined limit on the given collections; returns "" if there are none.
     * @param mcs
     * @return
     */
    protected String generateCollectionLimit(List<MediaCollection> mcs) {
		// Tildes in ids are escaped as "\~" because "~" is Lucene's fuzzy and proximity operator;
		// id "a~b" becomes the collection id field with value "a\~b" in quotes.
		StringBuilder sb = new StringBuilder();
        if ( !CollectionUtils.isEmpty( mcs ) ) {
        	sb.append( "( " );
        	for( MediaCollection mc : mcs ) {
        		if( mc != null ) {
        			sb.append( LuceneDocumentFactory.LuceneAttribute.mediaCollectionId.getAttributeName() + ":\"" + mc.getId().replaceAll("\\~", "\\\\~") + "\" " );
        	        // OR goes after every entry except one that equals the list's last element, so
        	        // the chain ends without a trailing OR before ")".
        	        if( ! mc.equals( mcs.get( mcs.size() - 1 ) ) ) {
        			    sb.append(OR + " ");
        	        }
        		}
        	}
        	sb.append( ") " );
        }
        
    	return sb.toString();
	}

    /**
     * Builds an OR-joined limit on the given media types; returns "" if there are none.
     * @param mediaTypes
     * @return
     */
    protected String generateMediaTypeLimit(List<Media.MediaType> mediaTypes) {
		// Same shape as the collection limit, using each type's toString as the quoted value and
		// OR between entries.
		StringBuilder sb = new StringBuilder();
        if ( !CollectionUtils.isEmpty( mediaTypes ) ) {
        	sb.append( "( " );
        	for( Media.MediaType mt : mediaTypes ) {
        		if( mt != null ) {
        			sb.append( LuceneDocumentFactory.LuceneAttribute.mediaType.getAttributeName() + ":\"" + mt.toString() + "\" " );
        	        if( ! mt.equals( mediaTypes.get( mediaTypes.size() - 1 ) ) ) {
        			    sb.append(OR + " ");
        	        }
        		}
        	}
        	sb.append( ") " );
        }
        
    	return sb.toString();
	}

    /**
     * the parameter <i>ids</i> is a list of Luna Media Ids, each should be a String object
     * @param ids
     * @return
     */
    protected String generateSpecificMediaLimit( List ids ) {
		StringBuilder sb = new StringBuilder();
		if( CollectionUtils.isNotEmpty( ids ) ) {
			for( Object id : ids ) {
				// Entries that are not Strings or fail the media id format check are dropped
				// silently; if none remain the result is "".
				if( id instanceof String && InsightCoreUtils.isValidLunaMediaIdFormat( (String)id ) ) {
					if( sb.length() != 0 ) {
						sb.append(" " + OR + " ");
					}
					sb.append("\"" + preValueForLucene((String)id) + "\"");
				}
			}

			if ( sb.length() != 0 ) {
				// The result has the form id_sortable:("x" OR "y" ), with each id escaped for
				// Lucene.
				sb.insert(0, LuceneDocumentFactory.LuceneAttribute.id.name()+"_sortable" + ":(");
				sb.append(" )");
			}
		}
		
		String toReturn = sb.toString();
		log.debug("generateSpecificMediaLimit(..): query = " + toReturn);
		return toReturn;
    }
    
	/**
	 * Chooses one of three paths: W4 facet values, the collection id field, or an ordinary media
	 * field.
	 */
	protected String generateFieldValue(SearchFieldValue fieldValue, MediaSearchCriteria msc) {

		String toReturn = "";
		
		if(fieldValue instanceof W4SearchFieldValue){ // facet search
			toReturn = generateW4FieldValue((W4SearchFieldValue)fieldValue, msc);
		}
		else if (fieldValue.getField().equals(LuceneDocumentFactory.LuceneAttribute.mediaCollectionId.getAttributeName())) {
            // Only the first search value is used for the collection id field, taken through its
            // toString with tildes escaped.
            toReturn = LuceneDocumentFactory.LuceneAttribute.mediaCollectionId.getAttributeName() + ":\"" + 
            		((SearchValue)fieldValue.getSearchValues().get(0)).toString().replaceAll("\\~", "\\\\~") + "\" ";
		}
		else {
		    // The media field is looked up by name; when the lookup gives null,
		    // constrcutSearchTerm puts the term on simpleSearchField.
		    toReturn = generateFieldValue(msc.getMediaField(fieldValue.getField()), fieldValue.getSearchValues(), fieldValue.getOperator(), msc);
		}
		
		return toReturn;
	}
	
	protected String generateW4FieldValue(W4SearchFieldValue fieldValue, MediaSearchCriteria msc){
		StringBuilder sb = new StringBuilder();
		MediaField.W4Type type = fieldValue.getW4Field();
		// Only fields of the criteria's collection limit are searched, so with no collection limit
		// this returns "" and the caller skips the value.
		List<MediaField> mediaFields = getMediaFields(msc.getCollectionLimit());
    	for(MediaField mediaField : mediaFields){
    		// Every field whose W4 type matches gets its own term, and the terms are ORed, so a
    		// hit on any matching field counts.
    		if(mediaField.getType() == type){
    			String generatedFieldValue = generateFieldValue(mediaField, fieldValue.getSearchValues(), fieldValue.getOperator(), msc);
    			if(StringUtils.isNotEmpty(generatedFieldValue)){
    				if ( sb.length() != 0 ) {
    					sb.append(" " + OR + " ");
    				}
    				sb.append(generatedFieldValue);
    			}
    		}
    	}
		
		if (sb.length() > 0) {
			sb.insert(0, "( ");
			sb.append(" )");
		}
		
		return sb.toString();
	}
	
	/**
	 * Only phrase strings get an opening quote; every operator case gives "", and a null value
	 * gives "".
	 */
	protected String derivePrefix(SearchValue ssv, SearchFieldValue.Operator operator) {
		String prefix = "";

		if (ssv != null) {
			if (ssv instanceof SearchStringValue && ((SearchStringValue) ssv).isPhrase()) { 
				prefix = "\"";
			} else {
				switch (operator) {
				case EQUALS:
					prefix = "";
					break;
				case CONTAINS:
					prefix = "";
					break;
				case STARTS_WITH:
					prefix = "";
					break;
				}
			}
		}

		return prefix;
	}

	/**
	 * A phrase closes with "\"~0", an exact phrase with zero slop; STARTS_WITH gives "*", so "foo"
	 * becomes "foo*"; EQUALS gives nothing.
	 */
	protected String deriveSuffix(SearchValue ssv, SearchFieldValue.Operator operator) {
		String suffix = "";

		if (ssv != null) {
			if (ssv instanceof SearchStringValue && ((SearchStringValue) ssv).isPhrase()) {
				suffix = "\"~0";
			} else {
				switch (operator) {
				case EQUALS:
					suffix = "";
					break;
				case CONTAINS:
					// Phrases were handled above, so this only asks whether the value is a
					// SearchStringValue: plain strings get "", other values get "~0.7".
					suffix = (ssv instanceof SearchStringValue && !((SearchStringValue) ssv).isPhrase()) ? "" : "~" + proximitySearchRange;
					break;
				case STARTS_WITH:
					suffix = "*";
					break;
				}
			}
		}

		return suffix;
	}

	/**
	 * Builds the query term for one field, handling date ranges and plain search values.
	 * @param field
	 * @param values
	 * @param operator
	 * @param msc
	 * @return
	 */
	protected String generateFieldValue(MediaField field, List<SearchValue> values, SearchFieldValue.Operator operator, MediaSearchCriteria msc) {
		// Each value becomes one string in stringValues, and constrcutSearchTerm then puts them
		// all under one field.
		StringBuilder sb = new StringBuilder();

		if (CollectionUtils.isEmpty(values) == false) {
			List<String> stringValues = new ArrayList<String>();
			for (SearchValue sv : values) {
				// date ranges are written as a range of UTC timestamps
				if (sv instanceof SearchDateRangeValue) {
					String start = "";
					String end = "";
					try {
						// The format writes UTC timestamps ending in a literal Z; a new formatter
						// is made for each range value.
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

						Date dateStart = ((SearchDateRangeValue) sv).getStart();
						df.setTimeZone(TimeZone.getTimeZone("UTC"));
						start = df.format(dateStart);

						Date dateEnd = ((SearchDateRangeValue) sv).getEnd();
						df.setTimeZone(TimeZone.getTimeZone("UTC"));
						end = df.format(dateEnd);
					} catch (Exception e) {
						log.debug("generateFieldValue(): " + e.getMessage());
						e.printStackTrace();
					}
					String temp = "[" + start + " " + TO + " " + end + "]";

					if (((SearchDateRangeValue) sv).getStart() != null && ((SearchDateRangeValue) sv).getEnd() != null) {
						stringValues.add(temp);
					}
				} else if (field != null && !(sv instanceof SearchStringValue)) {
					continue;
				} else {
					String prefix = derivePrefix(sv, operator);
					String suffix = deriveSuffix(sv, operator);
					// The value is not escaped here, so Lucene syntax inside it reaches the parser
					// as written.
					String value = prefix + sv.getValue() + suffix;

					// Every value except one equal to the last carries its own condition, so
					// values a (OR) and b give "a OR " and "b"; date ranges never carry one.
					if (!sv.equals(values.get(values.size() - 1))) {
						value += " " + sv.getCondition() + " ";
					}

					stringValues.add(value);
				}
			}

			// When every value was skipped nothing is written and the caller receives "".
			if (CollectionUtils.isNotEmpty(stringValues)) {
				sb.append(constrcutSearchTerm(field, stringValues));
			}
		} else if (CollectionUtils.isEmpty(values) == false) {
			if (sb.length() > 0) {
				sb.insert(0, "( ");
				sb.append(" )");
			}
		}

		return sb.toString();
	}

	/**
	 * Build the query string used to query the Lucene index based on the searchable media field.
	 * 
	 * @param mf
	 * @param stringValues
	 * @return
	 */
	protected String constrcutSearchTerm(MediaField mf, List<String> stringValues) {
		StringBuilder sb = new StringBuilder();
		for( int i = 0; i < stringValues.size(); i ++ ) {
			// Wildcard terms are lower-cased, but a trailing " OR " or " AND " is kept upper case
			// so the parser still sees an operator: "Foo* OR " becomes "foo* OR ".
			if( isWildCardSearch( stringValues.get( i ) ) ) {
				String term = stringValues.get(i);
				int end = term.length();
				for (SearchFieldValue.Condition condition : SearchFieldValue.Condition.values()) {
					if (term.endsWith(" " + condition.name() + " ")) {
						end = term.length() - condition.name().length() - 2;
					}
				}
				// The caller's list is changed in place.
				stringValues.set(i, term.substring(0, end).toLowerCase() + term.substring(end));
			}
		}
		// Full-text and default-date fields are checked before the range test, so a range on them
		// keeps their fixed field names.
		if ( mf != null && mf instanceof FullTexIndexField ) {
			// Full text only fields need a prefix
			sb.append("fullTextSearchField:");
			sb.append("(" + ParsingUtils.toDelimitedString(stringValues, "", " ") + ")");
		}
		else if( mf != null && mf instanceof DefaultDateField ) {
			sb.append("defaultDateField:");
			sb.append("(" + ParsingUtils.toDelimitedString(stringValues, "", " ") + ")");
		}
        else if ( mf == null ) {
			// no specific field: search the simple search field
			sb.append("simpleSearchField:");
			sb.append("(" + ParsingUtils.toDelimitedString(stringValues, "", " ") + ")");
		}
		else if (isRangeSearch(ParsingUtils.toDelimitedString(stringValues, "", " "))) {
			// Range terms use the escaped field name plus "_dt", except for _processedDateMilli,
			// and are written without enclosing parentheses.
			String luceneFieldName = prepFieldNameForLucene(mf.getFieldName());
			
			// range searches use the _dt variant of the field, except for _processedDateMilli
			if(!"_processedDateMilli".equals(luceneFieldName)){
				luceneFieldName += "_dt";
			}
			sb.append( luceneFieldName + ":" );
			sb.append(ParsingUtils.toDelimitedString(stringValues, "", " "));
		}
		else  {
			// Any other field puts all its values in parentheses under the escaped field name.
			sb.append( prepFieldNameForLucene( mf.getFieldName() ) + ":" );
			sb.append("(" + ParsingUtils.toDelimitedString(stringValues, "", " ") + ")");
		} 

		return sb.toString();
	}

	/**
	 * Returns the first non-null field whose field name or display name matches
	 * case-insensitively; logs and returns null when none does.
	 */
	protected MediaField getProperField(String fieldName, Collection<MediaField> mediaFields) {
		MediaField toReturn = null;
		for (MediaField mf : mediaFields) {
			if (mf != null) {
				if (StringUtils.equalsIgnoreCase(fieldName, mf.getFieldName()) || StringUtils.equalsIgnoreCase(fieldName, mf.getDisplayName())) {
					toReturn = mf;
					break;
				}
			}
		}

		if (toReturn == null) {
			log.info("Unable to locate media field [" + fieldName + "] in " + mediaFields);
		}

		return toReturn;
	}

	/**
	 * Concatenates the fields of every non-null collection in order; duplicates are kept, and null
	 * or empty input gives an empty list.
	 */
	protected List<MediaField> getMediaFields(List<MediaCollection> mcs) {
		List<MediaField> toReturn = new ArrayList<MediaField>();
		if (!CollectionUtils.isEmpty(mcs)) {
			for (MediaCollection mc : mcs) {
				if ((mc != null) && (mc.getMediaFields() != null)) {
					toReturn.addAll(mc.getMediaFields());
				}
			}
		}

		return toReturn;
	}

	/**
	 * QueryParser.escape backslash-escapes Lucene's special characters so the value is read
	 * literally.
	 */
	protected String preValueForLucene(String value) {
		value = QueryParser.escape(value);
		return value;
	}

	protected String prepFieldNameForLucene(String fieldName) {
		fieldName = QueryParser.escape(fieldName);
		return fieldName;
	}

	/**
	 * find() matches anywhere in the text, so "x [a TO b]" also counts as a range.
	 */
	protected boolean isRangeSearch(String value) {
		Matcher m = RANGE_OPERATOR_DEFINITION.matcher(value);

		if (m.find()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A "*" or "?" anywhere counts, including inside a quoted phrase.
	 */
	protected boolean isWildCardSearch(String value) {
		if (value != null) {
			if ( ( value.contains("*") ) || ( value.contains("?") ) ) {
				return true;
			}
		}

		return false;
	}
}
