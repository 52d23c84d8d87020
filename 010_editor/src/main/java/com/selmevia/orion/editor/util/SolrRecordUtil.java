package com.selmevia.orion.editor.util;

import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Utils for Solr
 *
 */
public class SolrRecordUtil {

	/**
	 * @param solrRecord one record from an (un-ordered, FIXME?) solr search response (value=collection obj)
	 * @param fieldValueMap optional main map in which to place the field-values for the given record (null=will create a new map)
	 * @param includesInternals T=include/return mapped internal fields - all of them! F=filter out internals  (return sub-set) 
	 * @return The (Java) map of values (field-name=List<value>) that have been extracted for all the record's fields
	 * 
	 * Extract all the values (single or multivalued) for all the fields (any number) for one specific record (doc)
	 */
	public static LinkedHashMap<String,Object> SolrDocToFieldValueMap(Map<String, Collection<Object>> solrRecord, LinkedHashMap<String,Object> fieldValueMap, boolean includesInternals) {
		if (fieldValueMap == null){ fieldValueMap = new LinkedHashMap<>();	}
		if (solrRecord == null){ return null; }
		for (String key : solrRecord.keySet()) {
			// Internal fields are skipped only when includesInternals is false; the _ID field is
			// always kept so the record can still be keyed by its id.
			if (includesInternals == false && (includesInternals == true || SearchDAO.INTERNAL.isKey(key)) &&
					!key.equals(SearchDAO.INTERNAL._ID.toString())) continue;
			// The lookup and the storage both use the cleaned name, so values of fields that share
			// a cleaned name are merged.
			if (fieldValueMap.containsKey(cleanFieldName(key))) {
				Object value = fieldValueMap.get(cleanFieldName(key));
				List<Object> valueList = null;
				// An existing single String value is wrapped in a new list so the record's values
				// can be appended to it.
				if (value instanceof String){
					valueList = new ArrayList<Object>();
					valueList.add((String)value);
				}else if (value instanceof List<?>){
					// An existing list is appended to in place, so a list the caller passed in is
					// modified.
					valueList = ((List) value);
				}
				valueList.addAll(solrRecord.get(key));
				fieldValueMap.put(cleanFieldName(key), valueList);
			}else {
				fieldValueMap.put(cleanFieldName(key), solrRecord.get(key));
			}
		}
		return fieldValueMap;
	}

	/**
	 * @param recordIdFieldValueMap
	 * @param recordSearchResult
	 * 
	 * Copy the search-response records into a new map for safe keeping (and non-search-type field names, etc)
	 */
	public static void constructFieldValueMap(SearchResponseDAO recordSearchResult, LinkedHashMap<String, Object> recordIdFieldValueMap, boolean includesInternals) {
		if (recordSearchResult != null && recordSearchResult.size()>0) {
			int n = recordSearchResult.size();
			for (int i=0; i < n; i++) {
				Map<String, Collection<Object>> record = recordSearchResult.getResults(i);
				// A fresh map per record keeps one record's values from merging into another's.
				LinkedHashMap<String,Object> solrFieldValueMap = SolrDocToFieldValueMap(record, null, includesInternals);
				LinkedHashMap<String,Object> fieldValueMap = new LinkedHashMap<String, Object>();
				for (Map.Entry<String, Object> entry : solrFieldValueMap.entrySet()) {
					String field = entry.getKey();
					
					// don't remove id
					if (field.equals(SearchDAO.INTERNAL._ID.toString())) {
						fieldValueMap.put(field, entry.getValue());
					}
					// internal fields? use param
					else if (SearchDAO.INTERNAL.isKey(field)) {
						if (includesInternals){
							fieldValueMap.put(field, entry.getValue());
						}
					}
					else if (field != null && StringUtils.isNotBlank(field)) {
						fieldValueMap.put(field, entry.getValue());
					}

				}
				((LinkedHashMap) recordIdFieldValueMap).put(((List) fieldValueMap.get(SearchDAO.INTERNAL._ID.toString()))
						.get(0), fieldValueMap);
			}
		}
	}

	/**
	 * Removes the SOLR suffix of the field
	 * @param name
	 * @return cleaned field name
	 */
	public static String cleanFieldName(String name){
		// The text after the last underscore is dropped, e.g. "title_t" becomes "title" and
		// "a_b_c" becomes "a_b"; names starting with "ln_" are left whole.
		if (name.contains("_") && !name.startsWith("ln_"))
			name = name.substring(0, name.lastIndexOf("_"));
		return name;
	}
	
	/**
	 * Ensures that all unqualified words have the prefix applied prior to the
	 * term. For example, "bbb" becomes "aaa:bbb", and "bbb ccc" becomes
	 * "aaa:bbb aaa:ccc"
	 * 
	 * @param input
	 * @param prefix
	 * @return the prefixed input
	 */
	public static String prependFieldToTerms(String input, String prefix, String delimiter) {

		// Input that already has a field qualifier (':') or is the match-all query "*:*" is
		// returned unchanged.
		if (!StringUtils.isEmpty(input) && !StringUtils.isBlank(input) && !StringUtils.contains(input, ':') 
				&& !StringUtils.equals(StringUtils.trim(input), "*:*")) {
			// A fully quoted phrase gets one prefix for the whole phrase, e.g. "\"x y\"" becomes
			// aaa:"x y".
			if (StringUtils.startsWith(input, "\"") && StringUtils.endsWith(input, "\"")) {
				return prefix + input;
			} else {
				return prependTextToWords(input, prefix, delimiter);
			}
		}

		return input;

	}
	
	/**
	 * Prepend the given text (prefix) to the each word in the (sentence) input string
	 * @param input	words to be pre-pended, space separator
	 * @param prefix text to prepend to each word in 'input' string
	 * @return the prefixed input
	 */
	public static String prependTextToWords(String input, String prefix, String delimiter) {
		if (input == null)
			return null;

		//Removed all ( ) from the search text
		input = input.replaceAll("[()]","");
		
		String[] words = input.trim().split("\\s+");
		// Tokens equal to the delimiter are dropped so they are not prefixed as words. The
		// delimiter must not be null, because it is trimmed.
		words = removeStringFromArray(words, delimiter);
		StringBuilder resultBuilder = new StringBuilder();

		for (String word : words) {
			// The separator goes only between words, so there is no leading or trailing separator.
			if (resultBuilder.length() > 0) {
				//if delimiter exist in search string then add it when prepending words for better delimiter search
				if(StringUtils.isNotEmpty(delimiter)) 
					resultBuilder.append(delimiter);
				else 
					resultBuilder.append(" ");
			}
			resultBuilder.append(prefix).append(word);
		}

		return resultBuilder.toString();

	}

	/**
	 * Helper method to remove all occurrences of a string from an array of strings
	 * 
	 * @param array
	 * @param stringToRemove
	 * @return the array without the (trimmed) matching strings
	 */
	private static String[] removeStringFromArray (String[] array, String stringToRemove){
		int count = 0;
		for (String str : array){
			if (str.trim().equals(stringToRemove.trim()))
				count++;
		}
		// The result is sized exactly, so both passes must use the same trimmed comparison.
		String[] result = new String[array.length - count];
		int arrayIndex = 0;
		for (String str : array){
			if (!str.trim().equals(stringToRemove.trim()))
				result[arrayIndex++] = str;
		}

		return result;
	}
}
