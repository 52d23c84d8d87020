package com.selmevia.orion.editor.support;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * One page of search hits with the facet counts of the search.
 */
public interface SearchResponseDAO {

	/**
	 * The number of hits on this page.
	 */
	int size();

	/**
	 * The number of hits of the whole search.
	 */
	int totalNumFound();

	/**
	 * The fields of the i-th hit of the page, each with its values.
	 */
	Map<String, Collection<Object>> getResults(int i);

	/**
	 * For each facet field, how many of its values occur in at least minCount hits.
	 */
	Map<String, Integer> getFacetFields(int minCount);

	/**
	 * The values of the facet field with the number of hits of each.
	 */
	Map<String, Long> getFacets(String field);

	/**
	 * The facet values starting with prefix (ignoring case), at most num of them.
	 */
	List<String> getValueList(String prefix, int num);

	/**
	 * The field name without its index suffix.
	 */
	String cleanFieldName(String name);
}
