/*
 * Keeps the editor's search index in an embedded Solr core and answers the editor's searches from
 * it. initialize copies any missing configuration from the classpath, starts the core and sets the
 * one server that every save, delete and search then uses; shutdown clears it again, so initialize
 * must come first. Every entry gets an id, a type and the collection id with "-" for its
 * separators (newDoc), then record fields (addRecord), media fields (addMedia) or both. Searches
 * rewrite the query text with toIndexQuery, narrow it with filter queries and return a
 * SolrSearchResponse, or null when the query fails.
 */
package com.selmevia.orion.editor.lucene;

import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.support.CollectionTools;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.index.IndexReader;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.core.CoreContainer;
import org.apache.solr.core.SolrCore;
import org.apache.solr.search.SolrIndexSearcher;
import org.apache.solr.util.RefCounted;
import org.dom4j.Element;

/**
 * The editor's search index, an embedded Solr core kept under solrHome (its configuration is
 * copied there from the classpath when missing). Internal fields are "ln_*" strings, record fields
 * are indexed under their template names (text) and as name_s (string, for facets), media fields
 * as field_name and field_name_s.
 */
public class SolrRepositorySearcher implements SearchDAO {

	private static final Logger logger = Logger.getLogger(SolrRepositorySearcher.class);

	/**
	 * Classpath folder of the configuration; copyConfig appends relative names such as
	 * "conf/schema.xml".
	 */
	private static final String CONF = "/orion/solr/";

	/**
	 * Read only by initialize, so setSolrHome must be called before it to have any effect.
	 */
	private String solrHome = System.getProperty("java.io.tmpdir") + File.separator + "orion-solr";
	private String coreName = "editor";

	/**
	 * coreContainer and server are set together in initialize and cleared together in shutdown; a
	 * null server means the index is not started.
	 */
	private CoreContainer coreContainer;
	private EmbeddedSolrServer server;

	public void setSolrHome(String solrHome) {
		this.solrHome = solrHome;
	}

	public void setCoreName(String coreName) {
		this.coreName = coreName;
	}

	@Override
	public synchronized void initialize() throws Exception {
		// A second call while started does nothing; after shutdown a call starts the core again.
		if (server != null) {
			return;
		}
		File home = new File(solrHome);
		// Each file is copied only when absent, so configuration already in solrHome is kept
		// across restarts.
		copyConfig(home, "solr.xml");
		copyConfig(home, "conf/solrconfig.xml");
		copyConfig(home, "conf/schema.xml");
		System.setProperty("solr.solr.home", home.getAbsolutePath());
		coreContainer = new CoreContainer();
		coreContainer.load(home.getAbsolutePath(), new File(home, "solr.xml"));
		server = new EmbeddedSolrServer(coreContainer, coreName);
		logger.info("search index at " + home.getAbsolutePath());
	}

	private static void copyConfig(File home, String name) throws Exception {
		File target = new File(home, name);
		if (!target.exists()) {
			InputStream in = SolrRepositorySearcher.class.getResourceAsStream(CONF + name);
			// A missing resource stops initialize before the core is built, leaving server null.
			if (in == null) {
				throw new Exception("Missing search index configuration " + CONF + name);
			}
			try {
				// copyInputStreamToFile also creates parent folders such as "conf".
				FileUtils.copyInputStreamToFile(in, target);
			} finally {
				in.close();
			}
		}
	}

	@Override
	public synchronized void shutdown() {
		// Does nothing when the core was never started or is already shut down.
		if (coreContainer != null) {
			coreContainer.shutdown();
			coreContainer = null;
			server = null;
		}
	}

	@Override
	public void commit() throws Exception {
		// Adds and deletes made with commit false become visible to searches only after this.
		server.commit();
	}

	/*
	 * ids and query text
	 */

	/**
	 * The collection id as the index holds it ("~" becomes "-").
	 */
	public static String cleanCollectionId(String lunaCollectionId) {
		return lunaCollectionId == null ? null : lunaCollectionId.replace(LunaCollectionId.SEPARATOR, "-");
	}

	/**
	 * The collection id of an index value, "inst-1-5" gives "inst~1~5".
	 */
	public static String uncleanCollectionId(String cleanId) {
		// Only the last two dashes become separators: for "inst-1-5" last is 6 and prev is 4,
		// giving "inst~1~5", and "a-b-1-5" gives "a-b~1~5". With fewer than two dashes the value
		// is returned unchanged.
		int last = cleanId.lastIndexOf('-');
		int prev = last > 0 ? cleanId.lastIndexOf('-', last - 1) : -1;
		if (prev < 0) {
			return cleanId;
		}
		return cleanId.substring(0, prev) + LunaCollectionId.SEPARATOR + cleanId.substring(prev + 1, last)
				+ LunaCollectionId.SEPARATOR + cleanId.substring(last + 1);
	}

	/**
	 * Escapes the "~" of collection ids in query text (it is the fuzzy operator of the syntax).
	 */
	public static String escapeCollectionSeparator(String query) {
		// "inst~1~5" becomes "inst\~1\~5".
		return query == null ? null : query.replace(LunaCollectionId.SEPARATOR, "\\" + LunaCollectionId.SEPARATOR);
	}

	public static boolean isWildCardSearch(String query) {
		return query != null && (query.contains("*") || query.contains("?"));
	}

	/**
	 * Rewrites the forms the query parser of the index does not take: "field:*" (has a value)
	 * becomes "field:[* TO *]", a lone "*" becomes "*:*", and a lone collection id ("inst~1~5",
	 * the editor's way of asking for everything of a collection) becomes a search on the collection
	 * field.
	 */
	static String toIndexQuery(String query) {
		// A null or blank query matches every entry.
		if (StringUtils.isBlank(query)) {
			return "*:*";
		}
		// "title:* AND x" becomes "title:[* TO *] AND x"; the lookahead needs end, space or ")"
		// after the star, so "title:ab*" is left alone.
		String q = query.replaceAll("([\\w\\-]+)\\s*:\\s*\\*(?=$|[\\s)])", "$1:[* TO *]");
		// Runs after the range rewrite; neither star of "[* TO *]" matches, since one follows "["
		// and the other is followed by "]".
		q = q.replaceAll("(^|[\\s(])\\*(?=$|[\\s)])", "$1*:*");
		// "inst~1~5" becomes the collection field with value "inst-1-5", the form
		// cleanCollectionId writes; only an id whose last two parts are digits and which stands
		// alone matches.
		q = q.replaceAll("(^|[\\s(])(\\w+)~(\\d+)~(\\d+)(?=$|[\\s)])", "$1" + SearchDAO.INTERNAL._COLLECTION + ":$2-$3-$4");
		return q;
	}

	/*
	 * indexing
	 */

	private static void add(SolrInputDocument doc, Object field, Object value) {
		// Null values and empty strings are skipped, so a field is never indexed with an empty
		// value; everything else is stored as its toString.
		if (value != null && !(value instanceof String && ((String) value).length() == 0)) {
			doc.addField(field.toString(), value.toString());
		}
	}

	/**
	 * These three fields go into every entry; the id is the value deleteById and deleteByIds
	 * match.
	 */
	private static SolrInputDocument newDoc(String id, Template.entityType type, LunaCollectionId lunaCollectionId) {
		SolrInputDocument doc = new SolrInputDocument();
		add(doc, INTERNAL._ID, id);
		add(doc, INTERNAL._TYPE, type);
		add(doc, INTERNAL._COLLECTION, cleanCollectionId(lunaCollectionId.toString()));
		return doc;
	}

	/**
	 * The record part of an entry: internal record fields, the entities it refers to and its
	 * field values.
	 */
	private static void addRecord(SolrInputDocument doc, LunaCollectionId lunaCollectionId, Template template,
			Record record, List<String> relatedEntities) {
		add(doc, INTERNAL._RECORDID, record.getId());
		add(doc, INTERNAL._STATUS, record.getStatus());
		add(doc, INTERNAL._COMMIT, String.valueOf(record.isCommit()));
		add(doc, INTERNAL._ENTITY, record.getRootEntityName());
		for (String batchId : record.getBatchIds())
			add(doc, INTERNAL._RECORD_BATCHID, batchId);
		for (String user : record.getRestrictedTo())
			add(doc, INTERNAL._RECORD_RESTRICTED_TO, user);
		for (String id : record.getFindReplaceIds())
			add(doc, INTERNAL._FIND_REPLACE_ID, id);
		// The creator is indexed only when the record document has a meta element under its root.
		Element meta = record.getDocument().getRootElement().element("meta");
		if (meta != null)
			add(doc, INTERNAL._RECORD_CREATED_BY, meta.elementText("createdBy"));
		// The sorted set drops duplicates between the given related ids and those found in the
		// document.
		TreeSet<String> related = new TreeSet<String>();
		if (relatedEntities != null) {
			for (String id : relatedEntities) {
				// An id that already holds the separator is taken as complete; a bare one gets the
				// collection through constructAuthorityId.
				related.add(id.contains(LunaCollectionId.SEPARATOR) ? id : CollectionTools.constructAuthorityId(
						lunaCollectionId, id));
			}
		}
		// With no template every entity with an id counts; otherwise only entities named among the
		// template's Independent entities.
		Collection<?> independents = template == null ? null : template.getEntitiesByType(Template.entityType.Independent);
		for (Element entity : (List<Element>) record.getDocument().selectNodes("//entityList//entity[@id]")) {
			// For an Independent record the direct children of entityList are skipped, so only
			// nested entities are listed.
			if (record.getType() == Template.entityType.Independent && entity.getParent().getName().equals("entityList")) {
				continue;
			}
			if (independents == null || independents.contains(entity.attributeValue("name"))) {
				related.add(CollectionTools.constructAuthorityId(lunaCollectionId, entity.attributeValue("id")));
			}
		}
		for (String id : related)
			add(doc, INTERNAL._RELATED_ENTITY, id);
		// Each value goes in three times: under the field name, under name_s for facets and value
		// lists, and into the common text field.
		for (Element field : (List<Element>) record.getDocument().selectNodes("//entityList//field")) {
			String name = field.attributeValue("name");
			for (Element value : (List<Element>) field.elements("value")) {
				add(doc, name, value.getText());
				add(doc, name + "_s", value.getText());
				add(doc, INTERNAL._TEXT, value.getText());
			}
		}
	}

	/**
	 * The media part of an entry.
	 */
	private static void addMedia(SolrInputDocument doc, MediaVo media) {
		add(doc, INTERNAL._MEDIAID, media.getId());
		add(doc, INTERNAL._MEDIA_STATUS, media.getStatus());
		add(doc, INTERNAL._MEDIA_COMMIT, String.valueOf(media.isCommit()));
		add(doc, INTERNAL._MEDIA_BATCHID, media.getBatchId());
		add(doc, INTERNAL._MEDIA_CREATED_BY, media.getOwner());
		add(doc, INTERNAL._REFERENCE_MEDIAID, media.getReferenceMediaId());
		for (String user : media.getRestrictedTo())
			add(doc, INTERNAL._MEDIA_RESTRICTED_TO, user);
		add(doc, MediaVo.INDEX_FIELD.FILENAME, media.getFileName());
		add(doc, INTERNAL._TEXT, media.getFileName());
		add(doc, MediaVo.INDEX_FIELD.MEDIA_TYPE, media.getMediaType());
		add(doc, MediaVo.INDEX_FIELD.IS_REFERENCED, String.valueOf(media.isReferenced()));
		// "1" when the media has no restricted users, "0" otherwise; LibrarySearchField matches
		// this flag as a prefix.
		add(doc, MediaVo.INDEX_FIELD.IS_PUBLIC, media.getRestrictedTo().isEmpty() ? "1" : "0");
		add(doc, MediaVo.INDEX_FIELD.HAS_SOURCE, media.hasSource() ? "1" : "0");
		// Only a suppl of type SUPPL sets the flag; each suppl's cloudStatus goes to the source
		// status for type SOURCE and to the supplement status for any other type.
		boolean hasSuppl = media.getDocument().selectSingleNode("/media/supplMedia/suppl[@type='SUPPL']") != null;
		add(doc, MediaVo.INDEX_FIELD.HAS_SUPPL, hasSuppl ? "1" : "0");
		for (Element suppl : (List<Element>) media.getDocument().selectNodes("/media/supplMedia/suppl")) {
			add(doc, "SOURCE".equals(suppl.attributeValue("type")) ? MediaVo.INDEX_FIELD.SOURCE_STATUS
					: MediaVo.INDEX_FIELD.SUPPL_STATUS, suppl.attributeValue("cloudStatus"));
		}
		MediaVo.INDEX_FIELD[] urls = { MediaVo.INDEX_FIELD.URLSIZE0, MediaVo.INDEX_FIELD.URLSIZE1,
				MediaVo.INDEX_FIELD.URLSIZE2, MediaVo.INDEX_FIELD.URLSIZE3, MediaVo.INDEX_FIELD.URLSIZE4 };
		// For sizes 0 to 2 of a media with a reference media id the URL with the last flag true is
		// tried first; when it is null, or for sizes 3 and 4, the false form is used.
		for (int i = 0; i < urls.length; i++) {
			String url = i <= 2 && media.getReferenceMediaId() != null ? media.getUrlSize(i, false, false, true) : null;
			add(doc, urls[i], url != null ? url : media.getUrlSize(i, false, false, false));
		}
		Map<String, Object> fields = media.getFieldMap();
		if (fields != null) {
			for (Map.Entry<String, Object> entry : fields.entrySet()) {
				// A list value is indexed once per element, any other value once.
				List<Object> values = new ArrayList<Object>();
				if (entry.getValue() instanceof List)
					values.addAll((List<?>) entry.getValue());
				else
					values.add(entry.getValue());
				for (Object value : values) {
					add(doc, MediaVo.getSolrInternalFieldName(entry.getKey()), value);
					add(doc, MediaVo.getSolrInternalFieldName(entry.getKey()) + "_s", value);
					add(doc, INTERNAL._TEXT, value);
				}
			}
		}
		Map<String, String> summary = media.getMetadataSummaryMap();
		if (summary != null) {
			// Summary values only feed the common text field.
			for (String value : summary.values())
				add(doc, INTERNAL._TEXT, value);
		}
	}

	@Override
	public void saveRecord(LunaCollectionId lunaCollectionId, Template template, Template.entityType type, String id,
			Record record, List<String> relatedEntities, List<MediaVo> linkedMedias, List<MediaVo> orphanMedias, User user)
			throws Exception {
		// Saves with commit false, so the caller must commit later.
		saveRecord(lunaCollectionId, template, type, id, record, relatedEntities, linkedMedias, orphanMedias, user, false);
	}

	@Override
	public void saveRecord(LunaCollectionId lunaCollectionId, Template template, Template.entityType type, String id,
			Record record, List<String> relatedEntities, List<MediaVo> linkedMedias, List<MediaVo> orphanMedias,
			User user, boolean commit) throws Exception {
		List<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();
		if (type == Template.entityType.Independent) {
			// An Independent record is one entry keyed by its authority id, with a digest of its
			// document.
			SolrInputDocument doc = newDoc(CollectionTools.constructAuthorityId(lunaCollectionId, id), type, lunaCollectionId);
			addRecord(doc, lunaCollectionId, template, record, relatedEntities);
			add(doc, INTERNAL._DIGEST, CollectionTools.encrypt(record.getDocument()));
			docs.add(doc);
		} else if (type == Template.entityType.Record) {
			// Removes every Record and InscribeMedia entry of this record in the collection first,
			// so a media no longer linked loses its pair entry.
			server.deleteByQuery(INTERNAL._COLLECTION + ":" + ClientUtils.escapeQueryChars(cleanCollectionId(lunaCollectionId.toString()))
					+ " AND " + INTERNAL._RECORDID + ":" + ClientUtils.escapeQueryChars(id) + " AND " + INTERNAL._TYPE + ":("
					+ Template.entityType.Record + " " + Template.entityType.InscribeMedia + ")");
			if (linkedMedias == null || linkedMedias.isEmpty()) {
				// With no linked media the record is a single entry whose id has no media part.
				SolrInputDocument doc = newDoc(InscribeMedia.constructId(lunaCollectionId, id, null), type, lunaCollectionId);
				addRecord(doc, lunaCollectionId, template, record, relatedEntities);
				docs.add(doc);
			} else {
				// Each linked media gets a pair entry, and its media-only entry (id with no record
				// part) is deleted.
				List<String> orphanIds = new ArrayList<String>();
				for (MediaVo media : linkedMedias) {
					docs.add(inscribeMediaDoc(lunaCollectionId, template, record, media, relatedEntities));
					orphanIds.add(InscribeMedia.constructId(lunaCollectionId, null, media.getId()));
				}
				server.deleteById(orphanIds);
			}
		} else {
			// Any other type indexes nothing, not even the orphan media.
			return;
		}
		if (orphanMedias != null) {
			for (MediaVo media : orphanMedias) {
				docs.add(mediaDoc(lunaCollectionId, media));
			}
		}
		// All entries go in one add after the deletes; none are visible until a commit.
		server.add(docs);
		if (commit) {
			server.commit();
		}
	}

	private SolrInputDocument inscribeMediaDoc(LunaCollectionId lunaCollectionId, Template template, Record record,
			MediaVo media, List<String> relatedEntities) {
		// The pair entry carries both record and media fields, so a search on either finds it.
		SolrInputDocument doc = newDoc(InscribeMedia.constructId(lunaCollectionId, record.getId(), media.getId()),
				Template.entityType.InscribeMedia, lunaCollectionId);
		addRecord(doc, lunaCollectionId, template, record, relatedEntities);
		addMedia(doc, media);
		return doc;
	}

	private SolrInputDocument mediaDoc(LunaCollectionId lunaCollectionId, MediaVo media) {
		SolrInputDocument doc = newDoc(InscribeMedia.constructId(lunaCollectionId, null, media.getId()),
				Template.entityType.Media, lunaCollectionId);
		addMedia(doc, media);
		return doc;
	}

	@Override
	public void saveMedia(LunaCollectionId lunaCollectionId, String mediaId, MediaVo media, User user, boolean commit)
			throws Exception {
		server.add(mediaDoc(lunaCollectionId, media));
		if (commit) {
			server.commit();
		}
	}

	@Override
	public void updateInscribeMedia(LunaCollectionId lunaCollectionId, Template template, Record record, MediaVo media,
			User user, boolean commit) throws Exception {
		// Related entities are only those found in the record document, as none are passed in.
		server.add(inscribeMediaDoc(lunaCollectionId, template, record, media, null));
		if (commit) {
			server.commit();
		}
	}

	@Override
	public void deleteRecord(String id, boolean commit) throws Exception {
		// Takes the full index id as newDoc built it.
		server.deleteById(id);
		if (commit) {
			server.commit();
		}
	}

	@Override
	public void deleteByIds(List<String> ids, boolean commit) throws Exception {
		// An empty or null list deletes nothing, but the commit still runs when asked.
		if (ids != null && !ids.isEmpty()) {
			server.deleteById(ids);
		}
		if (commit) {
			server.commit();
		}
	}

	@Override
	public void deleteByCollectionId(String lunaCollectionId) {
		// Failures are logged, not thrown, so callers do not learn the collection may still be
		// indexed.
		try {
			server.deleteByQuery(INTERNAL._COLLECTION + ":" + ClientUtils.escapeQueryChars(cleanCollectionId(lunaCollectionId)));
			server.commit();
		} catch (Exception e) {
			logger.error("Could not remove collection " + lunaCollectionId + " from the index", e);
		}
	}

	/*
	 * searching
	 */

	@Override
	public SearchResponseDAO findRecords(LunaCollectionId lunaCollectionId, Template template, Template.entityType type,
			String entityName, String query, Collection<String> fields, Collection<String> sort, Collection<String> facets,
			int start, int length) {
		// Same search with no extra filter query.
		return findRecords(lunaCollectionId, template, type, entityName, query, null, fields, sort, facets, start, length);
	}

	@Override
	public SearchResponseDAO findRecords(LunaCollectionId lunaCollectionId, Template template, Template.entityType type,
			String entityName, String query, String filterQuery, Collection<String> fields, Collection<String> sort,
			Collection<String> facets, int start, int length) {
		SolrQuery q = new SolrQuery(toIndexQuery(query));
		if (lunaCollectionId != null) {
			q.addFilterQuery(INTERNAL._COLLECTION + ":" + ClientUtils.escapeQueryChars(cleanCollectionId(lunaCollectionId.toString())));
		}
		if (type != null) {
			q.addFilterQuery(INTERNAL._TYPE + ":" + type);
		}
		if (StringUtils.isNotEmpty(entityName)) {
			q.addFilterQuery(INTERNAL._ENTITY + ":" + ClientUtils.escapeQueryChars(entityName));
		}
		if (StringUtils.isNotBlank(filterQuery)) {
			// The filter query gets the same rewriting as the main query.
			q.addFilterQuery(toIndexQuery(filterQuery));
		}
		if (fields != null && !fields.isEmpty()) {
			// The id is always returned with the asked fields; with no fields given Solr returns
			// its default field list.
			q.addField(INTERNAL._ID.toString());
			for (String field : fields) {
				q.addField(getInternalFieldName(field, template, type));
			}
		}
		if (sort != null) {
			for (String s : sort) {
				// Each sort is "field" or "field desc"; any second word other than "desc" sorts
				// ascending, e.g. "title_s desc" sorts descending.
				String[] parts = s.trim().split("\\s+");
				q.addSortField(parts[0], parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? SolrQuery.ORDER.desc
						: SolrQuery.ORDER.asc);
			}
		}
		if (facets != null && !facets.isEmpty()) {
			q.setFacet(true);
			// Facets list only values with at least one hit, with no limit on their number.
			q.setFacetMinCount(1);
			q.setFacetLimit(-1);
			for (String facet : facets) {
				q.addFacetField(facet);
			}
		}
		q.setStart(Math.max(start, 0));
		try {
			// A negative length means all hits: a zero-row query counts them, then rows are the
			// count minus start, e.g. 120 hits from start 20 gives 100 rows, never below 0.
			if (length < 0) {
				q.setRows(0);
				long numFound = server.query(q).getResults().getNumFound();
				q.setRows((int) Math.max(numFound - Math.max(start, 0), 0));
			} else {
				q.setRows(length);
			}
			QueryResponse response = server.query(q);
			return new SolrSearchResponse(response);
		} catch (Exception e) {
			logger.error("Search failed: " + q, e);
			// Callers get null on any failure and must check for it.
			return null;
		}
	}

	@Override
	public SearchResponseDAO getUniqueValueList(LunaCollectionId lunaCollectionId, Template template,
			Template.entityType type, String entityName, String field, String prefix, int num) {
		// Zero rows: only the facet counts are wanted, over Record and InscribeMedia entries.
		SolrQuery q = new SolrQuery("*:*");
		if (lunaCollectionId != null) {
			q.addFilterQuery(INTERNAL._COLLECTION + ":" + ClientUtils.escapeQueryChars(cleanCollectionId(lunaCollectionId.toString())));
		}
		q.addFilterQuery(INTERNAL._TYPE + ":(" + Template.entityType.Record + " " + Template.entityType.InscribeMedia + ")");
		q.setRows(0);
		q.setFacet(true);
		q.setFacetMinCount(1);
		q.setFacetLimit(num);
		// Facets on the name_s form that addRecord and addMedia write, so each value counts whole.
		q.addFacetField(getInternalFieldName(field, template, type) + "_s");
		if (StringUtils.isNotEmpty(prefix)) {
			// Backslashes are removed because a facet prefix is compared as plain text, not parsed
			// as query syntax.
			q.setFacetPrefix(prefix.replace("\\", ""));
		}
		try {
			return new SolrSearchResponse(server.query(q));
		} catch (Exception e) {
			logger.error("Value list failed: " + q, e);
			return null;
		}
	}

	@Override
	public SearchResponseDAO getUniqueAuthorityList(LunaCollectionId lunaCollectionId, Template template,
			Template.entityType type, String entityName, String field, String prefix, int num) {
		// With a prefix, matches Independent entries whose name_s value starts with it; the first
		// num are returned.
		String query = StringUtils.isEmpty(prefix) ? "*:*" : getInternalFieldName(field, template, type) + "_s:" + prefix + "*";
		return findRecords(lunaCollectionId, template, Template.entityType.Independent, entityName, query, null, null,
				null, 0, num);
	}

	@Override
	public Collection<String> getAllIndexedFieldNames() {
		// Reads the field names from the core's current searcher; the finally block releases the
		// searcher and the core taken here.
		SolrCore core = coreContainer.getCore(coreName);
		RefCounted<SolrIndexSearcher> searcher = core.getSearcher();
		try {
			return new TreeSet<String>(searcher.get().getReader().getFieldNames(IndexReader.FieldOption.ALL));
		} finally {
			searcher.decref();
			core.close();
		}
	}

	@Override
	public String getInternalFieldName(String field, Template template, Template.entityType type) {
		// Names pass through unchanged, so callers must give index field names.
		return field;
	}
}
