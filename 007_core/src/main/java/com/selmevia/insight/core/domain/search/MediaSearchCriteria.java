/*
 * Builds a media search from a query string or from explicit scope calls. parse cuts off a
 * trailing "Limit:" clause that picks collections, splits the remaining text into terms wherever a
 * field-operator pair starts, and turns each term into a W4SearchFieldValue or a plain
 * SearchFieldValue, kept in two separate lists. The find methods set only the collection scope
 * plus optional id lists or a media group. All of this lives in mutable per-instance state that
 * getDescription renders and that the Lucene parser reads when luceneQuery builds and caches a
 * Query from this object.
 */
package com.selmevia.insight.core.domain.search;

import com.selmevia.insight.core.dao.exceptions.InvalidSearchQuery;
import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.DefaultDateField;
import com.selmevia.insight.core.domain.FullTexIndexField;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.search.lucene.LuceneSearchCriteriaParserDeprecated;
import com.selmevia.insight.core.utils.ParsingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.search.Query;

public class MediaSearchCriteria {

    protected static final Log log = LogFactory.getLog(MediaSearchCriteria.class);

    protected static final String LIMIT_PREFIX = "Limit:";

    protected static final String REGEX_LIMIT_DEFINITION = "Limit:.*$";
    /**
     * Finds the first "Limit:" in any case and takes everything from there to the end of the
     * input, so a limit clause must come last. For example, "cat Limit: Maps, Photos" gives the
     * limit "Limit: Maps, Photos" and leaves "cat" as the term text.
     */
    protected Pattern LIMIT_DEFINITION = Pattern.compile(REGEX_LIMIT_DEFINITION, Pattern.CASE_INSENSITIVE);


    protected static final String REGEX_OPERATOR_DEFINITION = "[a-zA-z0-9_]*[=\\|\\^]{1}";
    /**
     * Matches a run of letters, digits or underscores followed by exactly one of =, | or ^, as in
     * "title=" or "author|". The run may be empty, so a lone operator character also matches. Each
     * match marks where a new term begins.
     */
    protected Pattern OPERATOR_DEFINITION = Pattern.compile(REGEX_OPERATOR_DEFINITION, Pattern.CASE_INSENSITIVE);

    protected List<MediaField> mediaFields;
    protected List<SearchFieldValue> fieldValues;
    protected List<W4SearchFieldValue> w4FieldValues;
    protected List<MediaCollection> collectionLimit;
    protected List<MediaField> sortFields;
    protected String parsedQuery;
    protected MediaGroup mediaGroup;
    protected List specificMediaIds;
    protected List<String> internalMediaIds;
    protected boolean w4FilteredSearch = true;
    protected Authenticable authenticable;

    protected List<Media.MediaType> mediaTypeLimit;
    protected boolean sortByRequest = false;
    protected boolean sortOrder = false;

    /*
     * cached Lucene query built from this criteria
     */
    protected boolean luceneQueryParsed = false;
    protected Query luceneQuery = null;
    protected String luceneQueryString = null;


    public final boolean REVERSE = true;


    public MediaSearchCriteria() {
        fieldValues = new ArrayList<SearchFieldValue>();
        w4FieldValues = new ArrayList<W4SearchFieldValue>();
        sortFields = new ArrayList<MediaField>();
        collectionLimit = new ArrayList<MediaCollection>();
        mediaTypeLimit = new ArrayList<Media.MediaType>();
        setW4FilteredSearch(true);
    }

    public void addSortField(MediaField mediaField) {
        if (mediaField != null)
            sortFields.add(mediaField);
    }

    /**
     * A null list is ignored, but null elements inside a non-null list are added as they are.
     */
    public void addSortField(List<MediaField> mediaField) {
        if (mediaField != null)
            sortFields.addAll(mediaField);
    }

    /**
     * Routes by runtime type: W4SearchFieldValue instances go to w4FieldValues and every other
     * value goes to fieldValues. A null value is dropped.
     */
    public void add(SearchFieldValue searchFieldValue) {
        if (searchFieldValue != null) {
            if (searchFieldValue instanceof W4SearchFieldValue)
                w4FieldValues.add((W4SearchFieldValue) searchFieldValue);
            else
                fieldValues.add(searchFieldValue);
        }
    }

    /**
     * Unlike add, this does no routing by type: every element, including W4SearchFieldValue
     * instances and nulls, goes into fieldValues.
     */
    public void addAll(List<SearchFieldValue> searchFieldValues) {
        if (searchFieldValues != null) {
            fieldValues.addAll(searchFieldValues);
        }
    }

    public List<SearchFieldValue> getSearchFieldValues() {
        return fieldValues;
    }

    public List<W4SearchFieldValue> getW4SearchFieldValue() {
        return w4FieldValues;
    }

    public List<MediaField> getMediaFields() {
        return mediaFields;
    }

    /**
     * Resolves a name case-insensitively in this order. The two reserved names return a new
     * pseudo-field object on each call. Next, the configured mediaFields are searched and the
     * first match wins. Finally, a name starting with "_luna_media_" (checked case-sensitively)
     * gets a fresh MediaField that carries only that name. Any other name, including null or
     * empty, returns null.
     */
    public MediaField getMediaField(String fieldName) {
        if ("fullTextSearchField".equalsIgnoreCase(fieldName))
            return new FullTexIndexField();

        if ("defaultDateField".equalsIgnoreCase(fieldName))
            return new DefaultDateField();

        if (StringUtils.isNotEmpty(fieldName) && CollectionUtils.isNotEmpty(mediaFields)) {
            for (MediaField mf : mediaFields) {
                if (mf != null && StringUtils.equalsIgnoreCase(mf.getFieldName(), fieldName))
                    return mf;
            }
        }
        /*
        * luna media fields are accepted even when they are not among the configured media fields
        */
        if (fieldName != null && fieldName.startsWith("_luna_media_"))
        {
            MediaField mf = new MediaField();
            mf.setFieldName(fieldName);
            return mf;
        }
        return null;
    }

    public void setMediaFields(List<MediaField> mediaFields) {
        this.mediaFields = mediaFields;
    }

    public List<MediaField> getSortFields() {
        return sortFields;
    }

    public void setSortOrder(boolean order) {
        this.sortOrder = order;
    }

    public boolean getSortOrder() {
        return sortOrder;
    }

    public List<MediaCollection> getCollectionLimit() {
        return collectionLimit;
    }

    /**
     * Only the two value lists and the collection limit are checked. Sort fields, media type
     * limits, specific or internal ids and a media group do not make the criteria non-empty.
     */
    public boolean isEmpty() {
        if (CollectionUtils.isEmpty(fieldValues) &&
                CollectionUtils.isEmpty(w4FieldValues) &&
                CollectionUtils.isEmpty(collectionLimit))
            return true;
        return false;
    }

    /**
     * Sets the scope without parsing. parseLimit receives no limit text with the flag set, so
     * every given collection is added, without duplicates, to the collection limit. A null or
     * empty list throws InvalidSearchQuery.
     */
    public void findAllMedia(List<MediaCollection> collections) throws InvalidSearchQuery {
        parseLimit(null, collections, true);
    }

    /**
     * A null collection produces an empty list, so this call then throws InvalidSearchQuery.
     */
    public void findAllMedia(MediaCollection mc) throws InvalidSearchQuery {
        List<MediaCollection> collections = new ArrayList<MediaCollection>();
        if (mc != null)
            collections.add(mc);
        findAllMedia(collections);
    }

    /**
     * Replaces any earlier id list with a fresh copy, and null or empty ids leave an empty list
     * rather than null. The ids are stored before the collection check, so they stay set even when
     * findAllMedia throws.
     */
    public void findSpecificMedia(List ids, List<MediaCollection> collections) throws InvalidSearchQuery {
        this.specificMediaIds = new ArrayList();
        if (CollectionUtils.isNotEmpty(ids)) {
            specificMediaIds.addAll(ids);
        }
        findAllMedia(collections);
    }

    /**
     * Same steps as findSpecificMedia. An empty result here later makes getInternalMediaIds return
     * null.
     */
    public void findInternalMedia(List<String> ids, List<MediaCollection> collections) throws InvalidSearchQuery {
        this.internalMediaIds = new ArrayList<String>();
        if (CollectionUtils.isNotEmpty(ids)) {
            internalMediaIds.addAll(ids);
        }
        findAllMedia(collections);
    }

    /**
     * Only stores the group. The collections argument is not read, and the collection limit is
     * left as it was.
     */
    public void findByMediaGroup(MediaGroup mediaGroup, List<MediaCollection> collections) throws InvalidSearchQuery {
        if (mediaGroup == null) {
            throw new InvalidSearchQuery("PublisherMedia group cannot be null!");
        }
        this.mediaGroup = mediaGroup;
    }


    public void parse(String query, List<MediaCollection> collections)
            throws InvalidSearchQuery
    {
        parse(query, collections, true);
    }

    /**
     * A null or empty query changes nothing, not even the collection limit. Otherwise parsedQuery
     * keeps the untrimmed input, the limit is applied first (which throws when no collections are
     * given), and the rest of the text becomes terms.
     */
    public void parse(String query, List<MediaCollection> collections, boolean addAllCollectionsIfNoneSpecified)
            throws InvalidSearchQuery {
        if (StringUtils.isNotEmpty(query)) {
            parsedQuery = query;
            query = StringUtils.trim(query);
            String limit = "";

            Matcher matcher = LIMIT_DEFINITION.matcher(query);
            if (matcher.find()) {
                limit = query.substring(matcher.start(), matcher.end());
                query = query.substring(0, matcher.start()).trim();
            }

            // Runs even when no clause was found, in which case limit is "", so with the flag set
            // all given collections still become the limit.
            parseLimit(limit, collections, addAllCollectionsIfNoneSpecified);



            List<String> terms = parseTerms(query);
            // Carries the condition forward: each plain term is parsed with the previous term's
            // condition as its default. A trailing AND on one term therefore becomes the default
            // for the next term.
            SearchFieldValue.Condition lastCondition = SearchFieldValue.Condition.OR;
            for (String term : terms) {
                if (StringUtils.isNotEmpty(term)) {
                    // The W4 form is tried first through the one-argument parse. Only if it
                    // rejects the term is a plain SearchFieldValue tried with the carried
                    // condition. A term that both reject is dropped and does not change
                    // lastCondition.
                    SearchFieldValue sfv = new W4SearchFieldValue();
                    if (!sfv.parse(term)) {
                        sfv = new SearchFieldValue();
                        if (!sfv.parse(term, lastCondition))
                            sfv = null;
                    }
                    if (sfv != null) {
                        lastCondition = sfv.getCondition();
                        add(sfv);
                    }
                }
            }
        }
    }

    /**
     * Each term runs from one operator match up to the next, and any text before the first match
     * forms its own term. Example: "title=cat author|dog" has matches at 0 and 10, giving
     * "title=cat " and "author|dog". Text with no match becomes one term, null gives an empty
     * list, and "" gives one empty term.
     */
    public List<String> parseTerms(String query) {
        List<String> terms = new ArrayList<String>();
        if (query != null) {
            Matcher matcher = OPERATOR_DEFINITION.matcher(query);

            int lastStart = 0;
            while (matcher.find()) {
                if (lastStart < matcher.start()) {
                    String currentMatch = query.substring(lastStart, matcher.start());
                    terms.add(currentMatch);
                }
                // Moves to the match start, not its end, so the field name and operator stay at
                // the front of the next term.
                lastStart = matcher.start();
            }
            String currentMatch = query.substring(lastStart, query.length());
            terms.add(currentMatch);
        }
        return terms;
    }


    /**
     * Limit names are separated by commas; each is stripped and looked up only among the given
     * collections. An unknown name is logged at info level and skipped.
     */
    private void parseLimit(String limit, List<MediaCollection> collections, boolean addAllCollectionsIfNoneSpecified) throws InvalidSearchQuery {
        if (CollectionUtils.isEmpty(collections)) {
            throw new InvalidSearchQuery("Must contain at least one PublisherMedia Collection to search from!");
        }
        /*
        * If a limit has been defined as part of the query, have these limits be used instead of the provided collections
        */
        if (limit != null && StringUtils.isNotEmpty(limit)) {
            limit = ParsingUtils.removePrefixIgnoreCaseTrim(limit, LIMIT_PREFIX);
            String[] split = limit.split(",");
            for (String s : split) {
                MediaCollection c = getMediaCollection(StringUtils.strip(s), collections);
                if (c != null)
                    addCollectionLimit(c);
                else if (log.isInfoEnabled())
                    log.info("Unable to locate collection [" + s + "]");
            }
        }
        /*
        * If no limit collection was found, optionally search all provided collections
        */
        if (addAllCollectionsIfNoneSpecified && CollectionUtils.isEmpty(collectionLimit) && collections != null) {
            // collectionLimit is checked as a whole, so limits left from an earlier call on this
            // object also stop this fallback.
            setCollectionLimit(collections);
        }
    }

    /**
     * Keeps collectionLimit free of duplicates: a linear scan compares with equals, and items keep
     * the order in which they were first added.
     */
    public void addCollectionLimit(MediaCollection mc) {
        if (mc != null) {
            for (MediaCollection mcl : collectionLimit) {
                if (mcl.equals(mc))
                    return;
            }
            collectionLimit.add(mc);
        }
    }

    public void setCollectionLimit(List<MediaCollection> mcs) {
        if (mcs != null) {
            for (MediaCollection mc : mcs) {
                addCollectionLimit(mc);
            }
        }
    }

    /**
     * Compares the value case-insensitively with each collection's name, abbreviated name and id.
     * The first collection in list order that matches any of the three is returned, and null
     * entries are skipped.
     */
    private MediaCollection getMediaCollection(String value, List<MediaCollection> collections) {
        MediaCollection toReturn = null;
        for (MediaCollection c : collections) {
            if (c != null && (
                    (value.equalsIgnoreCase(c.getCollectionName()) ||
                            value.equalsIgnoreCase(c.getAbbreviatedName()))
                            || value.equalsIgnoreCase(c.getId()))) {
                toReturn = c;
                break;
            }
        }
        return toReturn;
    }


    /**
     * Produces text such as "Search Results: Title equal to 'Cat'". Values from both lists are
     * joined only when fieldValues is non-empty; otherwise just the prefix is returned. Any
     * exception is logged and the text built so far is returned.
     */
    public String getDescription() {
        StringBuilder result = new StringBuilder();
        try {
            result.append("Search Results: ");

            if (!CollectionUtils.isEmpty(fieldValues)) {
                List<SearchFieldValue> sfvs = new ArrayList<SearchFieldValue>();
                sfvs.addAll(fieldValues);
                sfvs.addAll(w4FieldValues);
                sfvs = ParsingUtils.removeDuplicateItems(sfvs);
                for (SearchFieldValue sfv : sfvs) {
                    String toFind = sfv.field;
                    try {
                        // Swaps field names for display names on the stored objects while they are
                        // described; the field name is put back afterwards. A null mediaFields
                        // throws here and is caught below, so the text is cut short.
                        for (MediaField m : mediaFields) {
                            if (m != null && m.getFieldName() != null && m.getFieldName().equals(toFind)) {
                                sfv.setField(m.getDisplayName());
                                break;
                            }
                        }
                        // The joining word is the current value's own condition, placed before it,
                        // so the first value's condition is never shown.
                        if (!sfv.equals(sfvs.get(0)))
                            result.append(" " + sfv.getCondition().getDisplayName() + " ");
                        result.append(sfv.getDescription());
                    } finally {
                        sfv.setField(toFind);
                    }
                }
            }
        } catch (Exception e) {
            log.info("Unable to generate search description (title).", e);
        }
        return result.toString();
    }

    public String toString() {
        return parsedQuery;
    }

    public MediaGroup getMediaGroup() {
        return mediaGroup;
    }

    public List getSpecificMediaIds() {
        return specificMediaIds;
    }

    /**
     * Returns null for a null or empty list; otherwise a new array in list order. An element that
     * fails the cast leaves its slot null.
     */
    public String[] getInternalMediaIds() {
        if (internalMediaIds == null || internalMediaIds.size() == 0)
            return null;
        String[] ret = new String[internalMediaIds.size()];
        for (int i = 0; i < internalMediaIds.size(); i++) {
            try {
                ret[i] = (String) internalMediaIds.get(i);
            } catch (Exception ignore) {}
        }

        return ret;
    }

    public boolean isW4FilteredSearch() {
        return w4FilteredSearch;
    }

    public void setW4FilteredSearch(boolean filterSearch) {
        w4FilteredSearch = filterSearch;
    }

    public Authenticable getAuthenticable() {
        return authenticable;
    }

    public void setAuthenticable(Authenticable authenticable) {
        this.authenticable = authenticable;
    }

    public void addMediaTypeLimit(Media.MediaType mt) {
        if (mt != null)
            mediaTypeLimit.add(mt);
    }

    public List<Media.MediaType> getMediaTypeLimit() {
        return mediaTypeLimit;
    }

    public boolean getSortByRequest() {
        return sortByRequest;
    }

    public void setSortByRequest(boolean b) {
    	sortByRequest = b;
    }
    
	public Query luceneQuery() {
        return luceneQuery(false);
    }

    /**
     * Parses on the first call or when forceParse is set; later calls return the cached Query, so
     * changes made to the criteria afterwards are not seen unless forced. If the parser throws a
     * runtime exception, luceneQueryParsed stays false so the next call retries, and the earlier
     * Query (null if none) is returned.
     */
    public Query luceneQuery(boolean forceParse) {

        try {
            if (!luceneQueryParsed || forceParse) {
                luceneQuery = LuceneSearchCriteriaParserDeprecated.getInstance().parse(this);
            }
            luceneQueryParsed = true;
        } catch (Exception ex) {
            // checked exceptions are rethrown unchecked; runtime exceptions are swallowed
            if (!(ex instanceof RuntimeException))
                throw new RuntimeException(ex);
        }
        return luceneQuery;
    }

    public String getLuceneQueryString() {
        return luceneQueryString;
    }

    /**
     * Only stored here; luceneQuery neither reads nor sets this string.
     */
    public void setLuceneQueryString(String s) {
        luceneQueryString = s;
    }
}
