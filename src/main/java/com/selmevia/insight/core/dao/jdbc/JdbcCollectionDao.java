/*
 * Maps each published collection to one table row and its media fields to rows of a second table,
 * keyed by the collection id. Every read method goes through collections(), which loads the
 * collection rows (only shared ones when the shared flag is set), attaches the field rows and
 * builds the field role lists. The public methods are synchronized on the instance. Writes replace
 * rather than update: the old row or rows for the id are deleted and new ones are inserted.
 */
package com.selmevia.insight.core.dao.jdbc;

import com.selmevia.insight.core.dao.MediaCollectionDao;
import com.selmevia.insight.core.domain.ExtendedCollectionProperties;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.SharedExtendedCollectionProperties;
import com.selmevia.insight.core.domain.SharedMediaCollection;
import com.selmevia.insight.core.domain.logic.Maintainable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;

/**
 * The published collections in the database: one row a collection (with its extended
 * properties; a shared collection also has the uri it is harvested from) and one row a media
 * field. Every read goes to the database, so nothing is kept across maintenance.
 */
public class JdbcCollectionDao extends JdbcBaseDao implements MediaCollectionDao, Maintainable {

	/**
	 * The order here must match the argument order in saveCollectionRow, and the names must match
	 * what CollectionMapper reads, so adding a column means changing all three.
	 */
	protected static final String COLUMNS = "ID, INSTITUTION_ID, COLLECTION_ID, UNIQUE_COLLECTION_ID, VC_ID, COLLECTION_NAME, "
			+ "ABBREVIATED_NAME, COLLECTION_TYPE, STANDARD_NAME, PUBLIC_COLLECTION, SERVER_ADDRESS, SERVER_PORT, SERVER_ID, "
			+ "TOTAL_MEDIA_COUNT, SORT_ORDER, THEME, HEADER_GRAPHIC_URL, INTRODUCTION_TEXT, DEFAULT_GROUP_ID, SHARED, URI, "
			+ "LAST_CRAWL, LAST_PROCESSED";

	/**
	 * The order must match the arguments in saveFields, and the names must match what FieldMapper
	 * reads.
	 */
	protected static final String FIELD_COLUMNS = "COLLECTION_ID, FIELD_ID, FIELD_NAME, FIELD_REF, DISPLAY_NAME, DISPLAY_ORDER, "
			+ "FIELD_TYPE, MAX_VALUE_LENGTH, MULTIVALUED, REQUIRED, DATE_FIELD, DISPLAY_TITLE_FIELD, EXPANDABLE_STRING, "
			+ "SEARCHABLE, SORTABLE, PREVIEW_FIELD, PREVIEW_FIELD_SORT, SUMMARY_DESCRIPTION_FIELD, "
			+ "SUMMARY_DESCRIPTION_FIELD_SORT, DEFAULT_COLLECTION_SORT, W4_TYPE";

	/** When true, the DAO holds only the shared (harvested) collections. */
	protected boolean shared = false;

	/**
	 * Read on every collections() call, so a change takes effect at the next read. When false, the
	 * query has no filter and shared collections come back too.
	 */
	public void setShared(boolean shared) {
		this.shared = shared;
	}

	/**
	 * Loads every collection and every field row to answer one id; an unknown id gives null from
	 * the map.
	 */
	public synchronized MediaCollection getMediaCollection(String id) {
		return collections().get(id);
	}

	/**
	 * Returns a fresh list in ID order. The collections are new objects on each call, so edits to
	 * them are not seen by later reads until saved.
	 */
	public synchronized List<MediaCollection> getAllMediaCollections() {
		return new ArrayList<MediaCollection>(collections().values());
	}

	/**
	 * Filters on the public flag, which CollectionMapper sets only for PUBLIC_COLLECTION = 1, and
	 * keeps ID order.
	 */
	public synchronized List<MediaCollection> getPublicMediaCollections() {
		List<MediaCollection> list = new ArrayList<MediaCollection>();
		for (MediaCollection mc : collections().values()) {
			if (mc.isPublicCollection()) {
				list.add(mc);
			}
		}
		return list;
	}

	/**
	 * A null uri never matches, so it gives null. The cast holds because CollectionMapper builds a
	 * SharedMediaCollection only with shared extended properties. The first match in ID order
	 * wins.
	 */
	public synchronized SharedMediaCollection getSharedCollection(String uri) {
		for (MediaCollection mc : collections().values()) {
			if (mc instanceof SharedMediaCollection
					&& uri != null && uri.equals(((SharedExtendedCollectionProperties) mc.getExtendedCollectionProperties()).getUri())) {
				return (SharedMediaCollection) mc;
			}
		}
		return null;
	}

	/**
	 * Saves the collection row (not its fields).
	 */
	public synchronized void saveMediaCollection(MediaCollection mc) {
		// Field rows stay as they were; updateOrSaveMediaCollection replaces them as well.
		saveCollectionRow(mc);
	}

	/**
	 * Deletes the collection and its fields.
	 */
	public synchronized void deleteMediaCollection(MediaCollection mc) {
		// Goes by the id alone; no other value of the passed object is read.
		purge(mc.getId());
	}

	/**
	 * Saves the collection with its media fields (replacing the fields it had).
	 */
	public synchronized void updateOrSaveMediaCollection(MediaCollection mc) throws SQLException {
		// Writes the row first, then the fields, both under the collection's id. saveFields drops
		// every earlier field row for that id, including rows for fields missing from the new
		// list.
		saveCollectionRow(mc);
		saveFields(mc.getId(), mc.getMediaFields());
	}

	/**
	 * Deletes the field rows and the collection row for the id; an unknown id deletes nothing.
	 */
	protected void purge(String lunaCollectionId) {
		jdbcTemplate.update("DELETE FROM " + table(MediaField.class) + " WHERE COLLECTION_ID = ?", lunaCollectionId);
		jdbcTemplate.update("DELETE FROM " + table(MediaCollection.class) + " WHERE ID = ?", lunaCollectionId);
	}

	protected void saveCollectionRow(MediaCollection mc) {
		ExtendedCollectionProperties ecp = mc.getExtendedCollectionProperties();
		// Only the shared subtype sets SHARED to 1 and carries the uri and crawl times. Otherwise
		// those columns get 0 and nulls, so the row reads back as a plain MediaCollection.
		SharedExtendedCollectionProperties shared = ecp instanceof SharedExtendedCollectionProperties
				? (SharedExtendedCollectionProperties) ecp : null;
		// Deleting and then inserting acts as an upsert by id: a new id is just inserted, and an
		// existing row is replaced with every column rewritten from the object.
		jdbcTemplate.update("DELETE FROM " + table(MediaCollection.class) + " WHERE ID = ?", mc.getId());
		// With no extended properties, theme, header url and introduction are null and the default
		// group id is 0. Booleans are stored as 1 or 0, the form the mapper reads back.
		jdbcTemplate.update("INSERT INTO " + table(MediaCollection.class) + " (" + COLUMNS + ") VALUES "
				+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				mc.getId(), mc.getInstitutionId(), mc.getCollectionId(), mc.getUniqueCollectionId(), mc.getVcId(),
				mc.getCollectionName(), mc.getAbbreviatedName(), mc.getCollectionType(), mc.getStandardName(),
				mc.isPublicCollection() ? 1 : 0, mc.getServerAddress(), mc.getServerPort(), mc.getServerId(),
				mc.getTotalMediaCount(), mc.getSortOrder(),
				ecp != null ? ecp.getTheme() : null, ecp != null ? ecp.getHeaderGraphicUrl() : null,
				ecp != null ? ecp.getIntroductionText() : null, ecp != null ? ecp.getDefaultGroupId() : 0,
				shared != null ? 1 : 0, shared != null ? shared.getUri() : null,
				shared != null ? shared.getLastCrawl() : null, shared != null ? shared.getLastProcessed() : null);
	}

	protected void saveFields(String lunaCollectionId, List<MediaField> fields) {
		// The delete runs before the null check, so null clears every field of the collection,
		// just as an empty list does.
		jdbcTemplate.update("DELETE FROM " + table(MediaField.class) + " WHERE COLLECTION_ID = ?", lunaCollectionId);
		if (fields == null) {
			return;
		}
		// Keeps one field per field id: a later duplicate replaces the earlier value but keeps its
		// place. For example, ids 3, 5, 3 write two rows: the second field 3 first, then 5.
		Map<Integer, MediaField> unique = new LinkedHashMap<Integer, MediaField>();
		for (MediaField f : fields) {
			unique.put(f.getFieldId(), f);
		}
		for (MediaField f : unique.values()) {
			jdbcTemplate.update("INSERT INTO " + table(MediaField.class) + " (" + FIELD_COLUMNS + ") VALUES "
					+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					lunaCollectionId, f.getFieldId(), f.getFieldName(), f.getFieldRef(), f.getDisplayName(),
					f.getDisplayOrder(), f.getFieldType(), f.getMaxValueLength(), f.getMultivalued() ? 1 : 0,
					f.getRequired() ? 1 : 0, f.isDateField() ? 1 : 0, f.isDisplayTitleField() ? 1 : 0,
					f.isExpandableString() ? 1 : 0, f.isSearchable() ? 1 : 0, f.isSortable() ? 1 : 0,
					f.isPreviewField() ? 1 : 0, f.getPreviewFieldSort(), f.isSummaryDescriptionField() ? 1 : 0,
					f.getSummaryDescriptionFieldSort(), f.getDefaultCollectionSort(), f.getW4Type());
		}
	}

	protected Map<String, MediaCollection> collections() {
		Map<String, MediaCollection> map = new LinkedHashMap<String, MediaCollection>();
			// Reads all collection rows ordered by ID into a map keyed by id; insertion order
			// keeps that ordering for the list methods.
			for (MediaCollection mc : jdbcTemplate.query("SELECT " + COLUMNS + " FROM " + table(MediaCollection.class)
					+ (shared ? " WHERE SHARED = 1" : "") + " ORDER BY ID", new CollectionMapper())) {
				map.put(mc.getId(), mc);
			}
			final Map<String, MediaCollection> byId = map;
			// Reads all field rows, not just those of the loaded collections. Rows whose
			// COLLECTION_ID is not in the map, such as non-shared ones when the flag is set, are
			// skipped. Ordering by FIELD_ID gives each field list that order.
			jdbcTemplate.query("SELECT " + FIELD_COLUMNS + " FROM " + table(MediaField.class) + " ORDER BY COLLECTION_ID, FIELD_ID",
					new RowCallbackHandler() {
						public void processRow(ResultSet rs) throws SQLException {
							MediaCollection mc = byId.get(rs.getString("COLLECTION_ID"));
							if (mc != null) {
								// CollectionMapper gave every collection an empty list, so this
								// add always has a list to go to.
								mc.getMediaFields().add(new FieldMapper().mapRow(rs, 0));
							}
						}
					});
			for (MediaCollection mc : map.values()) {
				// Role lists are built only after all fields are attached, since each needs the
				// full field list.
				sortFieldRoles(mc);
			}
		return map;
	}

	/**
	 * Rebuilds the preview, summary, W4 and sort field lists from the roles of the fields.
	 */
	protected void sortFieldRoles(MediaCollection mc) {
		// A field can land in several lists. The preview and summary lists sort by their own sort
		// numbers. The sort list keeps only fields with DEFAULT_COLLECTION_SORT above 0, ordered
		// by that number. The W4 list keeps field order. Collections.sort is stable, so equal
		// numbers keep field order: preview sorts 2, 1, 2 on ids 4, 7, 9 give 7, 4, 9.
		List<MediaField> preview = new ArrayList<MediaField>();
		List<MediaField> summary = new ArrayList<MediaField>();
		List<MediaField> w4 = new ArrayList<MediaField>();
		List<MediaField> sort = new ArrayList<MediaField>();
		for (MediaField f : mc.getMediaFields()) {
			if (f.isPreviewField()) preview.add(f);
			if (f.isSummaryDescriptionField()) summary.add(f);
			// A null W4 type means no W4 role; any non-null value, even an empty one, counts.
			if (f.getW4Type() != null) w4.add(f);
			if (f.getDefaultCollectionSort() > 0) sort.add(f);
		}
		Collections.sort(preview, new Comparator<MediaField>() {
			public int compare(MediaField a, MediaField b) {
				return a.getPreviewFieldSort() - b.getPreviewFieldSort();
			}
		});
		Collections.sort(summary, new Comparator<MediaField>() {
			public int compare(MediaField a, MediaField b) {
				return a.getSummaryDescriptionFieldSort() - b.getSummaryDescriptionFieldSort();
			}
		});
		Collections.sort(sort, new Comparator<MediaField>() {
			public int compare(MediaField a, MediaField b) {
				return a.getDefaultCollectionSort() - b.getDefaultCollectionSort();
			}
		});
		// Replaces, rather than appends to, whatever lists the collection held.
		mc.setPreviewMediaFields(preview);
		mc.setSummaryDescriptionMediaFields(summary);
		mc.setW4MediaFields(w4);
		mc.setDefaultCollectionSortFields(sort);
	}

	protected static class CollectionMapper implements RowMapper<MediaCollection> {
		public MediaCollection mapRow(ResultSet rs, int rowNum) throws SQLException {
			MediaCollection mc;
			ExtendedCollectionProperties ecp;
			// SHARED = 1 picks the subtype. The new SharedMediaCollection already holds shared
			// extended properties, which this casts and fills rather than replaces. Any other
			// value gives a plain collection with a new properties object.
			if (rs.getInt("SHARED") == 1) {
				mc = new SharedMediaCollection();
				SharedExtendedCollectionProperties shared = (SharedExtendedCollectionProperties) mc.getExtendedCollectionProperties();
				shared.setUri(rs.getString("URI"));
				shared.setLastCrawl(rs.getTimestamp("LAST_CRAWL"));
				shared.setLastProcessed(rs.getTimestamp("LAST_PROCESSED"));
				ecp = shared;
			} else {
				mc = new MediaCollection();
				ecp = new ExtendedCollectionProperties();
				mc.setExtendedCollectionProperties(ecp);
			}
			mc.setId(rs.getString("ID"));
			mc.setInstitutionId(rs.getString("INSTITUTION_ID"));
			mc.setCollectionId(rs.getString("COLLECTION_ID"));
			mc.setUniqueCollectionId(rs.getInt("UNIQUE_COLLECTION_ID"));
			mc.setVcId(rs.getString("VC_ID"));
			mc.setCollectionName(rs.getString("COLLECTION_NAME"));
			mc.setAbbreviatedName(rs.getString("ABBREVIATED_NAME"));
			mc.setCollectionType(rs.getString("COLLECTION_TYPE"));
			mc.setStandardName(rs.getString("STANDARD_NAME"));
			mc.setPublicCollection(rs.getInt("PUBLIC_COLLECTION") == 1);
			mc.setServerAddress(rs.getString("SERVER_ADDRESS"));
			mc.setServerPort(rs.getInt("SERVER_PORT"));
			mc.setServerId(rs.getInt("SERVER_ID"));
			mc.setTotalMediaCount(rs.getInt("TOTAL_MEDIA_COUNT"));
			mc.setSortOrder(rs.getString("SORT_ORDER"));
			// Ties the properties to their collection by the same id.
			ecp.setCollectionId(mc.getId());
			ecp.setTheme(rs.getString("THEME"));
			ecp.setHeaderGraphicUrl(rs.getString("HEADER_GRAPHIC_URL"));
			ecp.setIntroductionText(rs.getString("INTRODUCTION_TEXT"));
			ecp.setDefaultGroupId(rs.getInt("DEFAULT_GROUP_ID"));
			// Starts each collection with an empty field list, which collections() fills from the
			// field table.
			mc.setMediaFields(new ArrayList<MediaField>());
			return mc;
		}
	}

	/**
	 * Maps one field row. A flag is true only for the value 1, so 0, 2 or NULL (which getInt reads
	 * as 0) all give false. COLLECTION_ID is not mapped; the caller uses it to pick the owning
	 * collection.
	 */
	protected static class FieldMapper implements RowMapper<MediaField> {
		public MediaField mapRow(ResultSet rs, int rowNum) throws SQLException {
			MediaField f = new MediaField();
			f.setFieldId(rs.getInt("FIELD_ID"));
			f.setFieldName(rs.getString("FIELD_NAME"));
			f.setFieldRef(rs.getString("FIELD_REF"));
			f.setDisplayName(rs.getString("DISPLAY_NAME"));
			f.setDisplayOrder(rs.getInt("DISPLAY_ORDER"));
			f.setFieldType(rs.getInt("FIELD_TYPE"));
			f.setMaxValueLength(rs.getInt("MAX_VALUE_LENGTH"));
			f.setMultivalued(rs.getInt("MULTIVALUED") == 1);
			f.setRequired(rs.getInt("REQUIRED") == 1);
			f.setDateField(rs.getInt("DATE_FIELD") == 1);
			f.setDisplayTitleField(rs.getInt("DISPLAY_TITLE_FIELD") == 1);
			f.setExpandableString(rs.getInt("EXPANDABLE_STRING") == 1);
			f.setSearchable(rs.getInt("SEARCHABLE") == 1);
			f.setSortable(rs.getInt("SORTABLE") == 1);
			f.setPreviewField(rs.getInt("PREVIEW_FIELD") == 1);
			f.setPreviewFieldSort(rs.getInt("PREVIEW_FIELD_SORT"));
			f.setSummaryDescriptionField(rs.getInt("SUMMARY_DESCRIPTION_FIELD") == 1);
			f.setSummaryDescriptionFieldSort(rs.getInt("SUMMARY_DESCRIPTION_FIELD_SORT"));
			f.setDefaultCollectionSort(rs.getInt("DEFAULT_COLLECTION_SORT"));
			f.setW4Type(rs.getString("W4_TYPE"));
			return f;
		}
	}

	/**
	 * Both hooks are empty because no collection data is held between calls.
	 */
	public void startMaintenance() throws Exception {
	}

	public void endMaintenance() throws Exception {
	}
}
