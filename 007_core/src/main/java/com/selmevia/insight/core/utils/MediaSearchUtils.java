/*
 * Fills a MediaSearchCriteria from request input: sort fields from a comma-separated name list,
 * resolved against known MediaFields, and who/what/where/when facet filters taken from the URL and
 * URL-decoded. addFacetsToSeachCriteria(request) passes the request path to the URL overload,
 * which runs each facet list through decode before building criteria. containsOperation checks a
 * list of facet values for a given operator.
 */
package com.selmevia.insight.core.utils;

import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.search.MediaSearchCriteria;
import com.selmevia.insight.core.domain.search.SearchFieldValue;
import com.selmevia.insight.core.domain.search.SearchStringValue;
import com.selmevia.insight.core.domain.search.W4SearchFieldValue;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class MediaSearchUtils 
{

    /**
     * True when any non-null element's operator equals op, stopping at the first hit; false for a
     * null list, a null op or no match.
     */
    public static boolean containsOperation(List<W4SearchFieldValue> searchFieldValues, SearchFieldValue.Operator op) 
    {
        boolean toReturn = false;

        if (searchFieldValues != null && op != null) {
            for (W4SearchFieldValue sfv : searchFieldValues) 
            {
                if (sfv != null && op.equals(sfv.getOperator())) 
                {
                    toReturn = true;
                    break;
                }
            }
        }

        return toReturn;
    }

    
    public static void addSortFieldsToSeachCriteria 
    (
            String fieldNames, MediaSearchCriteria searchCriteria, Collection<MediaField> mediaFields
           ) 
    {
        if (fieldNames != null) 
        {
            // StringUtils.split drops empty tokens, so "title,,date" yields [title, date]; names
            // with no matching field are skipped, and sort fields are added in list order.
            String[] split = StringUtils.split(fieldNames, ",");
            for (String fieldName : split) 
            {
                if (StringUtils.isNotEmpty(fieldName)) {
                    MediaField mf = findMediaField(fieldName, mediaFields);
                    if (mf != null) 
                    {
                        searchCriteria.addSortField(mf);
                    }
                }
            }
        }
    }

    
    /**
     * Returns the first field whose name matches ignoring case, in the collection's iteration
     * order; a null collection or no match gives null.
     */
    protected static MediaField findMediaField(String fieldName, Collection<MediaField> mediaFields) 
    {
        MediaField toReturn = null;

        if (mediaFields != null) {
            for (MediaField mf : mediaFields) {
                if (StringUtils.equalsIgnoreCase(mf.getFieldName(), fieldName)) 
                {
                    toReturn = mf;
                    break;
                }
            }
        }

        return toReturn;
    }

    
    public static void addFacetsToSeachCriteria(HttpServletRequest request, MediaSearchCriteria searchCriteria) 
    {
        // getRequestURI returns the path without the query string, so only facets carried in the
        // path are seen.
        String url = request.getRequestURI();
        addFacetsToSeachCriteria(url, searchCriteria);
    }

    
    public static void addFacetsToSeachCriteria(String url, MediaSearchCriteria searchCriteria) 
    {
        ArrayList<String> who = MediaSearchUtils.decode(UrlUtils.getWhoListFromURL(url));
        ArrayList<String> what = MediaSearchUtils.decode(UrlUtils.getWhatListFromURL(url));
        ArrayList<String> where = MediaSearchUtils.decode(UrlUtils.getWhereListFromURL(url));
        ArrayList<String> when = MediaSearchUtils.decode(UrlUtils.getWhenListFromURL(url));

        // The W4 flag is set when any list has entries, even if none of their values parse below.
        if (CollectionUtils.isNotEmpty(who) || CollectionUtils.isNotEmpty(what) || CollectionUtils.isNotEmpty(where) 
            || CollectionUtils.isNotEmpty(when)) 
        {
            searchCriteria.setW4FilteredSearch(true);
        }

        for (String s : who)
        {
            // Only values whose parse(true) succeeds become criteria; each is an EQUALS term
            // joined with AND, and the terms are added in who, what, where, when order.
            SearchStringValue ssv = new SearchStringValue(s);
            if (ssv.parse(true)) 
            {
                searchCriteria.add(new W4SearchFieldValue(MediaField.W4Type.WHO, ssv, SearchFieldValue.Operator.EQUALS, SearchFieldValue.Condition.AND));
            }
        }

        for (String s : what)
        {
            SearchStringValue ssv = new SearchStringValue(s);
            if (ssv.parse(true)) 
            {
                searchCriteria.add(new W4SearchFieldValue(MediaField.W4Type.WHAT, ssv, SearchFieldValue.Operator.EQUALS, SearchFieldValue.Condition.AND));
            }
        }

        for (String s: where)
        { 
            SearchStringValue ssv = new SearchStringValue(s);
            if (ssv.parse(true)) 
            {
                searchCriteria.add(new W4SearchFieldValue(MediaField.W4Type.WHERE, ssv, SearchFieldValue.Operator.EQUALS, SearchFieldValue.Condition.AND));
            }
        }

        for (String s: when)
        {
            SearchStringValue ssv = new SearchStringValue(s);
            if (ssv.parse(true)) 
            {
                searchCriteria.add(new W4SearchFieldValue(MediaField.W4Type.WHEN, ssv, SearchFieldValue.Operator.EQUALS, SearchFieldValue.Condition.AND));
            }
        }
    }

    
    /**
     * URL-decodes each value as UTF-8, so "+" becomes a space and "%2C" a comma; a value with a
     * stray % such as "50%off" is kept undecoded. The list must be non-null.
     */
    public static ArrayList<String> decode(ArrayList<String> list) 
    {
        ArrayList<String> returnList = new ArrayList<String>();
        for (String value : list) 
        {
            try 
            {
                returnList.add(URLDecoder.decode(value, "UTF-8"));
            } 
            //catches problems with values that have a % sign in middle
            catch (IllegalArgumentException iae) 
            {
                returnList.add(value);
            } 
            //should never happen here
            catch (UnsupportedEncodingException e) 
            {

            }
        }
        return returnList;
    }
}
