/*
 * Reads build a Solr query string of field:value clauses, escaping each value with ClientUtils,
 * and pass it to query, which wraps each hit in a PublisherMedia. Writes send documents or ids to
 * solrServer, which the setter must supply before any call. Solr errors surface as unchecked
 * RuntimeExceptions.
 */
package com.selmevia.publisher.common.dao;

import com.selmevia.publisher.common.domain.PublisherMedia;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;

/**
 * MediaDAO on a Solr index. A record's "id" field is its key; its collection is the
 * "mediaCollectionId" field (institutionId~collectionId~uniqueCollectionId). Saves and deletes
 * are committed by commitTransaction (and by the list forms themselves).
 */
public class SolrMediaDAO implements MediaDAO {

	public static final String LUNA_COLLECTION_ID = "mediaCollectionId";

	protected final Log logger = LogFactory.getLog(getClass());

	protected SolrServer solrServer = null;
	/**
	 * Row cap for the lookups that take no page size of their own (findByExample,
	 * findByCollectionId); hits beyond it are not returned.
	 */
	protected int maxRows = 100000;

	public PublisherMedia findByPrimaryKey(Long id) {
		// The Long key is turned into its decimal text and matched against the id field.
		return findByMediaId(String.valueOf(id));
	}

	/**
	 * The record whose id is the given one, null when there is none.
	 */
	public PublisherMedia findByMediaId(String id) {
		// Escaping keeps characters such as ~ or : in the id from being read as query syntax; one
		// row is enough because id is the key.
		List<PublisherMedia> list = query("id:" + ClientUtils.escapeQueryChars(id), 0, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<PublisherMedia> findAll(int startIndex, int fetchSize) {
		return query("*:*", startIndex, fetchSize);
	}

	public List<PublisherMedia> findByExample(PublisherMedia exampleInstance, String[] excludeProperty) {
		StringBuilder q = new StringBuilder();
		// A null exclusion array counts as none; each remaining field adds a clause on its first
		// value only, joined by AND, e.g. institutionId:X AND mediaId:Y.
		List<String> excluded = excludeProperty == null ? new ArrayList<String>() : java.util.Arrays.asList(excludeProperty);
		for (String name : exampleInstance.getFieldNames()) {
			if (excluded.contains(name)) continue;
			if (q.length() > 0) q.append(" AND ");
			q.append(name).append(':').append(ClientUtils.escapeQueryChars(exampleInstance.getFieldValue(name)));
		}
		// An example with no usable fields matches every record, up to maxRows.
		return query(q.length() == 0 ? "*:*" : q.toString(), 0, maxRows);
	}

	public List<PublisherMedia> findByCollectionId(String lunaCollectionId) {
		return query(LUNA_COLLECTION_ID + ":" + ClientUtils.escapeQueryChars(lunaCollectionId), 0, maxRows);
	}

	public List<PublisherMedia> findByUriList(List<String> uriList, int maxResults) {
		// Returning early avoids building an empty uri:() clause.
		if (uriList == null || uriList.isEmpty()) {
			return new ArrayList<PublisherMedia>();
		}
		return query(uriQuery(uriList), 0, maxResults);
	}

	public long getCountByCollectionId(String lunaCollectionId) {
		SolrQuery q = new SolrQuery(LUNA_COLLECTION_ID + ":" + ClientUtils.escapeQueryChars(lunaCollectionId));
		// Zero rows makes Solr return only the hit count, not the documents.
		q.setRows(0);
		try {
			return solrServer.query(q).getResults().getNumFound();
		} catch (SolrServerException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Adds the record (its Solr document) to the index.
	 */
	public PublisherMedia save(PublisherMedia entity) {
		try {
			// The entity builds its document on first use and caches it; nothing is committed
			// here, so the record shows in searches only after commitTransaction or another
			// commit.
			solrServer.add(entity.getSolrInputDocument());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return entity;
	}

	public List<PublisherMedia> save(List<PublisherMedia> entities) {
		List<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();
		for (PublisherMedia pm : entities) {
			docs.add(pm.getSolrInputDocument());
		}
		try {
			// An empty batch skips the add but still commits, which also makes earlier uncommitted
			// single saves and deletes visible.
			if (!docs.isEmpty()) {
				solrServer.add(docs);
			}
			solrServer.commit();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return entities;
	}

	public void delete(PublisherMedia entity) {
		try {
			// Deletes by id(), which is assembled from the separate ids when the id field is
			// unset.
			solrServer.deleteById(entity.id());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void delete(List<PublisherMedia> entities) {
		List<String> ids = new ArrayList<String>();
		for (PublisherMedia pm : entities) {
			ids.add(pm.id());
		}
		try {
			if (!ids.isEmpty()) {
				solrServer.deleteById(ids);
			}
			solrServer.commit();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void deleteByCollectionId(String lunaCollectionId) {
		deleteByQuery(LUNA_COLLECTION_ID + ":" + ClientUtils.escapeQueryChars(lunaCollectionId));
	}

	public void deleteByUriList(List<String> uriList) {
		if (uriList != null && !uriList.isEmpty()) {
			deleteByQuery(uriQuery(uriList));
		}
	}

	protected void deleteByQuery(String query) {
		try {
			// Delete and commit run back to back, so the removal is visible once this returns.
			solrServer.deleteByQuery(query);
			solrServer.commit();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected String uriQuery(List<String> uriList) {
		// Builds one OR clause over the uri field, e.g. [a, b] gives uri:(a OR b) after escaping.
		StringBuilder q = new StringBuilder("uri:(");
		for (int i = 0; i < uriList.size(); i++) {
			if (i > 0) q.append(" OR ");
			q.append(ClientUtils.escapeQueryChars(uriList.get(i)));
		}
		return q.append(')').toString();
	}

	/**
	 * start is a zero-based hit offset and rows the page size; each document's values are copied
	 * field by field into a new PublisherMedia.
	 */
	protected List<PublisherMedia> query(String query, int start, int rows) {
		SolrQuery q = new SolrQuery(query);
		q.setStart(start);
		q.setRows(rows);
		List<PublisherMedia> list = new ArrayList<PublisherMedia>();
		try {
			for (SolrDocument doc : solrServer.query(q).getResults()) {
				list.add(new PublisherMedia(doc));
			}
		} catch (SolrServerException e) {
			throw new RuntimeException(e);
		}
		return list;
	}

	/**
	 * Solr has no transaction to open, so this does nothing; changes wait in the index until the
	 * next commit.
	 */
	public void beginTransaction() {
	}

	public void commitTransaction() {
		try {
			solrServer.commit();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public SolrServer getSolrServer() {
		return solrServer;
	}

	public void setSolrServer(SolrServer solrServer) {
		this.solrServer = solrServer;
	}
}
