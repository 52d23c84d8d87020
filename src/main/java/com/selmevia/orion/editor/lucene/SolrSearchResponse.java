/*
 * Copies a SolrJ QueryResponse into plain maps once, in the constructor, so later reads need
 * nothing from the response. Hits become an ordered list of field maps, and facet fields become
 * ordered maps from value to count. Every getter reads only these maps and the stored total.
 */
package com.selmevia.orion.editor.lucene;

import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import com.selmevia.orion.editor.util.SolrRecordUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

/**
 * A page of hits of the Solr index. Every field of a hit comes back as a list of values.
 */
public class SolrSearchResponse implements SearchResponseDAO {

	private final List<Map<String, Collection<Object>>> results = new ArrayList<Map<String, Collection<Object>>>();
	private final Map<String, Map<String, Long>> facets = new LinkedHashMap<String, Map<String, Long>>();
	/**
	 * The number of matches for the whole query, which can be larger than the page held in
	 * results.
	 */
	private final long numFound;

	public SolrSearchResponse(QueryResponse response) {
		SolrDocumentList docs = response.getResults();
		// A response without a result list counts as zero matches and no hits.
		numFound = docs == null ? 0 : docs.getNumFound();
		if (docs != null) {
			for (SolrDocument doc : docs) {
				Map<String, Collection<Object>> fields = new LinkedHashMap<String, Collection<Object>>();
				for (String name : doc.getFieldNames()) {
					fields.put(name, new ArrayList<Object>(doc.getFieldValues(name)));
				}
				results.add(fields);
			}
		}
		if (response.getFacetFields() != null) {
			for (FacetField ff : response.getFacetFields()) {
				Map<String, Long> counts = new LinkedHashMap<String, Long>();
				// A facet field with no values still gets an empty map, so getFacets returns an
				// empty map for it rather than null.
				if (ff.getValues() != null) {
					for (FacetField.Count c : ff.getValues()) {
						counts.put(c.getName(), c.getCount());
					}
				}
				facets.put(ff.getName(), counts);
			}
		}
	}

	@Override
	public int size() {
		return results.size();
	}

	@Override
	public int totalNumFound() {
		// Narrows the long total to int, so totals above Integer.MAX_VALUE wrap.
		return (int) numFound;
	}

	@Override
	public Map<String, Collection<Object>> getResults(int i) {
		// Returns null at or past the page size; a negative index reaches ArrayList.get and
		// throws.
		return i < results.size() ? results.get(i) : null;
	}

	/**
	 * Counts, per facet field, the values with at least minCount hits, and leaves out fields with
	 * none, e.g. creator {a=5, b=1} with minCount 2 gives creator=1.
	 */
	@Override
	public Map<String, Integer> getFacetFields(int minCount) {
		Map<String, Integer> map = new LinkedHashMap<String, Integer>();
		for (Map.Entry<String, Map<String, Long>> entry : facets.entrySet()) {
			int n = 0;
			for (Long count : entry.getValue().values()) {
				if (count >= minCount)
					n++;
			}
			if (n > 0)
				map.put(entry.getKey(), n);
		}
		return map;
	}

	@Override
	public Map<String, Long> getFacets(String field) {
		return facets.get(field);
	}

	/**
	 * Matches the prefix case-insensitively after removing its backslashes; a null prefix matches
	 * everything and a negative num means no limit. A value found in two fields is added twice.
	 * For example, prefix "Ro" with num 2 over creator {Rome, Rodin} and place {Roma} gives [Rome,
	 * Rodin].
	 */
	@Override
	public List<String> getValueList(String prefix, int num) {
		List<String> values = new ArrayList<String>();
		for (Map<String, Long> counts : facets.values()) {
			for (String value : counts.keySet()) {
				if ((prefix == null || value.toLowerCase().startsWith(prefix.toLowerCase().replace("\\", "")))
						&& (num < 0 || values.size() < num)) {
					values.add(value);
				}
			}
		}
		return values;
	}

	@Override
	public String cleanFieldName(String name) {
		return SolrRecordUtil.cleanFieldName(name);
	}

	/**
	 * The collection id ("inst~coll~unique") of a hit.
	 */
	public static String getLunaCollectionId(Map<String, Collection<Object>> hit) {
		// Only the first value of the internal collection field is used, and a hit without that
		// field gives null.
		Collection<Object> values = hit.get(SearchDAO.INTERNAL._COLLECTION.toString());
		if (values == null || values.isEmpty()) {
			return null;
		}
		return SolrRepositorySearcher.uncleanCollectionId(String.valueOf(values.iterator().next()));
	}
}
