/*
 * Runs media searches against Solr through a SolrServerAdapter and wraps the processed hits as
 * media search results. Every findMedia overload that takes criteria funnels into one private
 * method. That method builds a query string from the criteria and resolves sort fields. It then
 * either fetches documents by internal media id or runs the query string with a chosen set of
 * response fields. The adapter, default result cap and value delimiters are injected through
 * setters before use, and findDocumentIds and deleteById act on the same adapter for id-only
 * lookups and removals.
 */
package com.selmevia.insight.core.dao.lucene;

import com.selmevia.insight.core.dao.MediaSearchDao;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.logic.Maintainable;
import com.selmevia.insight.core.domain.search.MediaSearchCriteria;
import com.selmevia.insight.core.domain.search.MediaSearchResult;
import com.selmevia.insight.core.domain.search.lucene.LuceneMediaSearchCriteriaParser;
import com.selmevia.insight.core.domain.search.lucene.LuceneMediaSearchResult;
import com.selmevia.insight.core.domain.search.lucene.LuceneSearchCriteriaParserDeprecated;
import com.selmevia.insight.core.domain.search.lucene.LuceneSearchResult;
import com.selmevia.insight.core.domain.search.lucene.MediaResultProcessor;
import com.selmevia.insight.core.lucene.LuceneDocumentFactory;
import com.selmevia.insight.core.lucene.LuceneResultProcessor;
import com.selmevia.publisher.common.domain.PublisherMedia;
import com.selmevia.publisher.common.solr.SolrServerAdapter;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.springframework.dao.DataRetrievalFailureException;

public class LuceneMediaSearchDao implements MediaSearchDao, Maintainable {
	private Log log = LogFactory.getLog(LuceneMediaSearchDao.class);
	/**
	 * Passed as the maximumSearchResults argument by the two public overloads that do not take
	 * one; it is zero until its setter is called.
	 */
	private int maximumSearchResults;
	/**
	 * Handed to every MediaResultProcessor built for a search, so it shapes how field values in
	 * the hits are processed.
	 */
	protected List<String> valueDelimeter;
	protected SolrServerAdapter solrServerAdapter;
	protected SolrLunaMediaDAO solrLunaMediaDAO = null;

	public LuceneMediaSearchDao() {
	}

	public void setMaximumSearchResults(int maximumSearchResults) {
		this.maximumSearchResults = maximumSearchResults;
	}

	public void setValueDelimeter(List<String> valueDelimeter) {
		this.valueDelimeter = valueDelimeter;
	}

	@Override
	public MediaSearchResult findMedia(MediaSearchCriteria criteria, int offset, int maximimumNumberOfDocuments)
	throws Exception {
		// Delegates with fullData false, so only the criteria's fields plus the required fields
		// are requested.
		return findMedia(criteria, offset, maximimumNumberOfDocuments, maximumSearchResults, false);
	}

	@Override
	public MediaSearchResult findMedia(MediaSearchCriteria criteria, int offset, int maximimumNumberOfDocuments, boolean fullData)
	throws Exception {
		return findMedia(criteria, offset, maximimumNumberOfDocuments, maximumSearchResults, fullData);
	}

	@Override
	public MediaSearchResult findMedia(MediaSearchCriteria criteria, int offset, int maximimumNumberOfDocuments,
	                                   int maximumSearchResults) throws Exception {
		return findMedia(criteria, offset, maximimumNumberOfDocuments, maximumSearchResults, false);
	}

	private MediaSearchResult findMedia(MediaSearchCriteria criteria, int offset, int maximimumNumberOfDocuments,
	                                   int maximumSearchResults, boolean fullData) throws Exception {
		LuceneMediaSearchResult toReturn = new LuceneMediaSearchResult();
		try {
			LuceneSearchResult result = null;

			LuceneResultProcessor processor = new MediaResultProcessor(this.valueDelimeter);
			criteria.luceneQuery();
			String queryString = LuceneSearchCriteriaParserDeprecated.getInstance().generateQueryString(criteria);
			log.info("Search query :" + queryString);

			// sort results.

			// this is where we add sorting fields  from solr to sortFields.
			SolrDocument doc = null;
			List<String> sortFields = null;

			// Sort field names are resolved only when the criteria carries sort fields; otherwise
			// sortFields stays null and the query is sent with no sorting.
			if (criteria.getSortFields().size() > 0) {
				sortFields = LuceneMediaSearchCriteriaParser.getInstance().getSortFieldNames(criteria, doc);
			}

			boolean sortOrder = false;
			// The order flag becomes true only for exactly one sort field with getSortOrder()
			// true; with two sort fields it stays false even if getSortOrder() is true.
			if (sortFields != null && criteria.getSortFields().size() == 1 && criteria.getSortOrder()) {
				sortOrder = true;
			}

			log.debug(Thread.currentThread() + " Before fetchDocuments: " + new Date());

			// When internal media ids are given, documents are fetched by those ids with the
			// offset and limit, and the query string, sort fields and response field list are not
			// passed.
			if (criteria.getInternalMediaIds() != null && criteria.getInternalMediaIds().length > 0) {
				log.debug("Before process solr documents");
				result = processor.processSolrDocuments(solrServerAdapter.query(criteria.getInternalMediaIds(),
						offset, maximimumNumberOfDocuments));

			} else {
				log.debug("findMedia(): criteria mediaFields = " + criteria.getMediaFields());
				List<String> responseFields = new ArrayList<String>();

				// Collects each distinct field name once, in first-seen order; two MediaFields
				// sharing a name yield one entry.
				for (MediaField f : criteria.getMediaFields()) {
					if (!responseFields.contains(f.getFieldName())) {
						responseFields.add(f.getFieldName());
					}
				}

				if (fullData) {
					responseFields = null; // get all fields
				} else {
					// addAll does not check for repeats, so a required field also named in the
					// criteria appears twice in the list.
					responseFields.addAll(PublisherMedia.lunaSolrRequiredFields());
				}

				result = findMedia(criteria, processor, queryString, responseFields, sortFields, sortOrder, offset,
						maximimumNumberOfDocuments);
			}

			log.debug("search result = " + result);

			// Replaces the empty result created at the top with one built from the processed hits.
			toReturn = new LuceneMediaSearchResult(result);

			// make sure we send the displayTitle back with the result
			toReturn.addDisplayAttributeName(LuceneDocumentFactory.LuceneAttribute.displayTitle.getAttributeName());
			toReturn.setSearchCriteria(criteria);

			if (log.isInfoEnabled()) {
				log.debug(Thread.currentThread() + " returning from findMedia: " + new Date());
			}

			return toReturn;
		} catch (IOException e) {
			if (log.isErrorEnabled()) {
				log.error(e);
			}

			throw new DataRetrievalFailureException("Unable to access Lucene Index!", e);
		}
	}

	@Override
	public void startMaintenance() throws Exception {
	}

	@Override
	public void endMaintenance() throws Exception {
	}

	public SolrServerAdapter getSolrServerAdapter() {
		return solrServerAdapter;
	}

	public void setSolrServerAdapter(SolrServerAdapter solrServerAdapter) {
		this.solrServerAdapter = solrServerAdapter;
	}

	/**
	 * Sends the query through the adapter and converts the returned document list with the given
	 * processor, capped by the criteria's collection limit.
	 */
	public LuceneSearchResult findMedia(
			MediaSearchCriteria criteria, LuceneResultProcessor processor, String query,
			List<String> responseFields, List<String> sortFields, boolean sortOrder,
			int offset, int maximimumNumberOfDocuments)
	throws Exception {
		LuceneSearchResult searchResult = null;

		log.debug("findMedia(..): query = " + query);

		SolrDocumentList docs = this.solrServerAdapter.query(query, responseFields, sortFields, sortOrder,
				offset, maximimumNumberOfDocuments);

		log.debug("findMedia(..): docs size = " + docs.size());

		searchResult = processor.processSolrDocumentList(docs, criteria.getCollectionLimit());

		log.debug("findMedia(..): search result = " + searchResult);
		return searchResult;
	}

	public String[] findDocumentIds(String query, List<String> sortFields,
	                                int offset, int maximumNumberOfDocuments)
	throws Exception {
		String[] docIds = null;

		// Input is checked before any Solr work, so a bad call never reaches the adapter.
		if (query == null)
			throw new InvalidParameterException("Query cannot be null.");

		if (maximumNumberOfDocuments < 1)
			throw new InvalidParameterException("maximumNumberOfDocuments must be at least 1!");

		log.info(Thread.currentThread() + " Top of LC:fetchDocumentIds " + new Date());

		SolrQuery solrQuery = new SolrQuery();
		solrQuery.setQuery(query);
		solrQuery.setRows(maximumNumberOfDocuments);

		// A negative offset leaves the start unset, so Solr's own default start applies.
		if (offset >= 0) solrQuery.setStart(offset);

		if (sortFields != null) {
			for (int i = 0; i < sortFields.size(); i++) {
				// Every sort field is added ascending, whatever order the caller wants.
				solrQuery.addSortField(sortFields.get(i), SolrQuery.ORDER.asc);    // need to pass sort order
			}
		}

		QueryResponse rsp = null;
		try {
			rsp = this.solrServerAdapter.query(solrQuery);
		} catch (Exception e) {
			log.error("Solr: message: " + e.getMessage());

			// On any query failure the adapter is marked unauthenticated, then the same exception
			// is rethrown.
			this.solrServerAdapter.setAuthenticated(false);
			e.printStackTrace();
			// Catch and throw to set that the solr connection is lost.
			throw e;
		}
		SolrDocumentList solrDocList = rsp.getResults();
		// With no hits the method returns null, not an empty array; otherwise the array has one
		// slot per returned document.
		if (solrDocList != null && solrDocList.size() > 0) {
			docIds = new String[solrDocList.size()];
			for (int i = 0; i < solrDocList.size(); i++) {
				SolrDocument d = solrDocList.get(i);
				Object f = d.getFieldValue("id");
				// A document with no id field leaves its slot null, so callers may see null
				// entries among the ids.
				if (f != null) {
					docIds[i] = f.toString();
				}
			}
		}
		return docIds;
	}

	public void deleteById(String[] ids) throws Exception {
		// Arrays.asList wraps the array as a fixed-size list view; a null array throws
		// NullPointerException before the adapter is called.
		List<String> idList = Arrays.asList(ids);
		this.solrServerAdapter.deleteById(idList);
	}

	public SolrLunaMediaDAO getSolrLunaMediaDAO() {
		return solrLunaMediaDAO;
	}

	public void setSolrLunaMediaDAO(SolrLunaMediaDAO solrLunaMediaDAO) {
		this.solrLunaMediaDAO = solrLunaMediaDAO;
	}

}
