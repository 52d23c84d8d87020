/*
 * Crawls each given IIIF URI through an importer and keeps the database state the crawl needs.
 * fetchExternalPublicContent calls fetch for each URI and catches failures, so one bad URI only
 * adds an error entry to progressLogs. fetch reads the JSON at the URI and picks the importer by
 * its type. It passes this object to the importer as both collection DAO and resource discovery
 * DAO, seeds it with the stored collection and last crawl time, runs it, and saves the collection
 * with its new media count. While it runs, the importer can call saveMapping, getMappingByUri,
 * updateStatus and the URI lists, which read and write the manifest id table.
 */
package com.selmevia.insight.core.dao.jdbc;

import com.selmevia.insight.core.dao.MediaSearchDao;
import com.selmevia.insight.core.domain.ManifestIdMap;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.SharedExtendedCollectionProperties;
import com.selmevia.insight.core.domain.SharedMediaCollection;
import com.selmevia.publisher.common.dao.MediaDAO;
import com.selmevia.publisher.distribution.iiif.IiifCollection3Importer;
import com.selmevia.publisher.distribution.iiif.IiifResourceImporter;
import com.selmevia.publisher.distribution.task.IiifTaskLog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * Harvests public IIIF content (resource discovery) into shared collections: for each URI, an
 * activity stream (OrderedCollection) is crawled for its changed manifests, a IIIF collection for
 * its manifests; the records go to the public index (mediaDao), the collection and the ids given
 * to each manifest to the database.
 */
public class JdbcResourceDiscoveryDao extends JdbcCollectionDao {

	/**
	 * Writer for the harvested records. It is handed to each importer and later asked for the
	 * collection's media count, so it must be set before fetchExternalPublicContent runs.
	 */
	protected MediaDAO mediaDao = null;
	protected MediaSearchDao mediaSearchDao = null;
	/**
	 * Passed unchanged to every importer through setDefaultTermList.
	 */
	protected Map<String, Object> defaultTermList = null;

	/**
	 * Task settings: when non-null, each one overrides the matching value on the crawled
	 * collection in applyTaskSettings; null keeps the importer's value.
	 */
	protected String collectionName = null;
	protected String institutionName = null;
	protected String collectionType = null;
	/**
	 * Log entries of the current run; each fetchExternalPublicContent call replaces this with a
	 * new empty ordered set.
	 */
	protected Set<IiifTaskLog> progressLogs = null;

	/**
	 * Harvests each URI; a URI that fails is logged in the progress logs and the next one runs.
	 */
	public void fetchExternalPublicContent(List<String> uriList) {
		// A fresh set for each run, also kept in a local, because fetch hands this object to the
		// importer, which can replace progressLogs through setProgressLogs during the crawl.
		progressLogs = new LinkedHashSet<IiifTaskLog>();
		Set<IiifTaskLog> logs = progressLogs;
		for (String uri : uriList) {
			Date start = new Date();
			try {
				fetch(uri);
				// If the field no longer points at the run's set, the entries written to the
				// replacement are copied in so the run keeps them; the set drops any entry it
				// already holds.
				if (progressLogs != null && progressLogs != logs) {
					logs.addAll(progressLogs);
				}
			} catch (Exception e) {
				log.error("fetchExternalPublicContent(..): " + uri, e);
				IiifTaskLog taskLog = new IiifTaskLog();
				taskLog.setStartTime(start);
				taskLog.setEndTime(new Date());
				taskLog.setResult("error.task-execution");
				taskLog.setNotes(uri + ": " + e.getMessage());
				logs.add(taskLog);
			}
		}
		// Points the field back at the run's set, so getProgressLogs returns the entries of the
		// whole run.
		progressLogs = logs;
	}

	protected void fetch(String uri) throws Exception {
		// The document is fetched and parsed here only to read its type; the chosen importer is
		// given the URI, not this JSON.
		JSONObject json = IiifCollection3Importer.getIiifCollection(uri);
		// A document whose type is OrderedCollection (an activity stream) gets the resource
		// importer; any other type, or none, gets the IIIF collection importer.
		boolean activityStream = "OrderedCollection".equals(json.optString("type"));
		IiifResourceImporter importer = activityStream ? new IiifResourceImporter(uri, mediaDao)
				: new IiifCollection3Importer(uri, mediaDao);
		importer.setCollectionDao(this);
		importer.setMediaSearchDao(mediaSearchDao);
		importer.setResourceDiscoveryDao(this);
		importer.setDefaultTermList(defaultTermList);

		// A stored collection for the URI means a repeat crawl. Its last crawl time goes to the
		// importer, and its extended properties must be the shared type or the cast throws.
		SharedMediaCollection existing = getSharedCollection(uri);
		if (existing != null) {
			importer.setLastCrawl(((SharedExtendedCollectionProperties) existing.getExtendedCollectionProperties()).getLastCrawl());
		}
		// existing is null on the first crawl of a URI.
		importer.initializeCollection(existing);
		MediaCollection collection = importer.getThisCollection();
		// The importer holds no collection when the document could not be read as one; throwing
		// here lets fetchExternalPublicContent record the URI as an error.
		if (collection == null) {
			throw new IllegalStateException("not a IIIF collection: " + uri);
		}
		// Applied after initialization so the task's names replace the importer's, and before run
		// so the crawl works on the named collection.
		applyTaskSettings(collection, uri);
		importer.run();

		// Read again after run, since by then the importer may hold a different collection object.
		collection = importer.getThisCollection();
		SharedExtendedCollectionProperties props = (SharedExtendedCollectionProperties) collection.getExtendedCollectionProperties();
		// Uses the importer's crawl time if it gave one, else the current time. It is stored so
		// the next fetch of this URI can pass it on through setLastCrawl.
		props.setLastCrawl(importer.getLastCrawl() != null ? importer.getLastCrawl() : new Timestamp(System.currentTimeMillis()));
		// The index's record count for the collection, narrowed from long to int.
		collection.setTotalMediaCount((int) mediaDao.getCountByCollectionId(collection.getId()));
		updateOrSaveMediaCollection(collection);
	}

	/**
	 * The names the task gives (when it gives them) and the uri go on the collection.
	 */
	protected void applyTaskSettings(MediaCollection collection, String uri) {
		if (collectionName != null) collection.setCollectionName(collectionName);
		if (institutionName != null) collection.setGroupName(institutionName);
		if (collectionType != null) collection.setCollectionType(collectionType);
		if (collection.getExtendedCollectionProperties() instanceof SharedExtendedCollectionProperties) {
			((SharedExtendedCollectionProperties) collection.getExtendedCollectionProperties()).setUri(uri);
		}
	}

	/**
	 * Stores a new manifest with new record and media ids (the id of its row), or the status of a
	 * known one.
	 */
	public synchronized ManifestIdMap saveMapping(final ManifestIdMap mapping) {
		// The method is synchronized, so on one instance this lookup and the insert below cannot
		// interleave between threads, and one URI of a collection gets one row.
		ManifestIdMap known = getMappingByUri(mapping.getUri(), mapping.getCollectionId());
		// A URI already mapped in this collection keeps its ids. Only the status is updated, and
		// the stored mapping is returned instead of the argument.
		if (known != null) {
			known.setStatus(mapping.getStatus());
			updateStatus(known);
			return known;
		}
		// The database generates the row id, and the key holder reads it back.
		KeyHolder key = new GeneratedKeyHolder();
		jdbcTemplate.update(new org.springframework.jdbc.core.PreparedStatementCreator() {
			public java.sql.PreparedStatement createPreparedStatement(java.sql.Connection c) throws SQLException {
				java.sql.PreparedStatement ps = c.prepareStatement("INSERT INTO " + table(ManifestIdMap.class)
						+ " (COLLECTION_ID, URI, STATUS) VALUES (?, ?, ?)", java.sql.Statement.RETURN_GENERATED_KEYS);
				ps.setString(1, mapping.getCollectionId());
				ps.setString(2, mapping.getUri());
				ps.setInt(3, mapping.getStatus());
				return ps;
			}
		}, key);
		// Record id and media id are both the new row id. For example, a row given ID 57 yields
		// object id 57 and media id 57, which are the values getMappingByUri later reads back.
		mapping.setObjectId(key.getKey().longValue());
		mapping.setMediaId(key.getKey().longValue());
		return mapping;
	}

	/**
	 * Null when no row matches the URI and collection; if several match, the first row the
	 * database returns.
	 */
	public ManifestIdMap getMappingByUri(String uri, String lunaCollectionId) {
		List<ManifestIdMap> list = jdbcTemplate.query("SELECT ID, COLLECTION_ID, URI, STATUS FROM " + table(ManifestIdMap.class)
				+ " WHERE URI = ? AND COLLECTION_ID = ?", new RowMapper<ManifestIdMap>() {
					public ManifestIdMap mapRow(ResultSet rs, int rowNum) throws SQLException {
						ManifestIdMap m = new ManifestIdMap(rs.getString("COLLECTION_ID"), rs.getString("URI"));
						m.setObjectId(rs.getLong("ID"));
						m.setMediaId(rs.getLong("ID"));
						m.setStatus(rs.getInt("STATUS"));
						return m;
					}
				}, uri, lunaCollectionId);
		return list.isEmpty() ? null : list.get(0);
	}

	public void updateStatus(ManifestIdMap mapping) {
		// Rows are matched by URI and collection rather than by row id, so a mapping built from
		// those two values alone can be updated.
		jdbcTemplate.update("UPDATE " + table(ManifestIdMap.class) + " SET STATUS = ? WHERE URI = ? AND COLLECTION_ID = ?",
				mapping.getStatus(), mapping.getUri(), mapping.getCollectionId());
	}

	public List<String> getActiveUris(String lunaCollectionId) {
		return uris(lunaCollectionId, ManifestIdMap.Status.ACTIVE.getCode());
	}

	public List<String> getInactiveUris(String lunaCollectionId) {
		return uris(lunaCollectionId, ManifestIdMap.Status.INACTIVE.getCode());
	}

	/**
	 * The collection's URIs with the given status code, in ascending row id order; empty when none
	 * match.
	 */
	protected List<String> uris(String lunaCollectionId, int status) {
		return jdbcTemplate.queryForList("SELECT URI FROM " + table(ManifestIdMap.class)
				+ " WHERE COLLECTION_ID = ? AND STATUS = ? ORDER BY ID", String.class, lunaCollectionId, status);
	}

	public Set<IiifTaskLog> getProgressLogs() {
		return progressLogs;
	}

	public void setProgressLogs(Set<IiifTaskLog> progressLogs) {
		this.progressLogs = progressLogs;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	public void setInstitutionName(String institutionName) {
		this.institutionName = institutionName;
	}

	public void setCollectionType(String collectionType) {
		this.collectionType = collectionType;
	}

	public void setMediaDao(MediaDAO mediaDao) {
		this.mediaDao = mediaDao;
	}

	public void setMediaSearchDao(MediaSearchDao mediaSearchDao) {
		this.mediaSearchDao = mediaSearchDao;
	}

	public void setDefaultTermList(Map<String, Object> defaultTermList) {
		this.defaultTermList = defaultTermList;
	}
}
