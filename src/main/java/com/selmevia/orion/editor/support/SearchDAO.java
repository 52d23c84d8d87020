package com.selmevia.orion.editor.support;

import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.Template;

import java.util.Collection;
import java.util.List;

/**
 * The search index of the editor. Each entry is a record with one of its media (InscribeMedia),
 * a record without media (Record), a media without record (Media) or an independent entity
 * (Independent); its id is the inscribe media id of the pair, or the authority id.
 */
public interface SearchDAO {

	/**
	 * The internal (editor maintained) fields of an index entry. Their index names start with
	 * "ln_", e.g. _MEDIAID is "ln_mediaid".
	 */
	enum INTERNAL {
		/**
		 * Each constant's index name is "ln" plus its lower-case name, e.g. _RELATED_ENTITY is
		 * "ln_related_entity" and _FIND_REPLACE_ID is "ln_find_replace_id".
		 */
		_ID, _TYPE, _COLLECTION, _RECORDID, _MEDIAID, _ENTITY, _RELATED_ENTITY, _DIGEST, _STATUS, _COMMIT,
		_MEDIA_STATUS, _MEDIA_COMMIT, _RECORD_BATCHID, _MEDIA_BATCHID, _RECORD_CREATED_BY, _MEDIA_CREATED_BY,
		_RECORD_RESTRICTED_TO, _MEDIA_RESTRICTED_TO, _REFERENCE_MEDIAID, _FIND_REPLACE_ID, _TEXT;

		/**
		 * No "_" is added here because every constant name already starts with "_", which gives
		 * the "ln_" prefix.
		 */
		private final String indexName = "ln" + name().toLowerCase();

		@Override
		public String toString() {
			return indexName;
		}

		/**
		 * Whether the index field name is one of the internal fields.
		 */
		public static boolean isKey(String key) {
			// The match is exact and case-sensitive, so "ln_MEDIAID" or "_mediaid" is not a key.
			// Only the index names count, never the constant names.
			for (INTERNAL i : values()) {
				if (i.indexName.equals(key)) {
					return true;
				}
			}
			return false;
		}
	}

	void initialize() throws Exception;

	void shutdown();

	void commit() throws Exception;

	/**
	 * Indexes a record (one entry per linked media, or a single record entry without media) or
	 * an independent entity; orphanMedias are media that lost their last record and are indexed
	 * on their own again.
	 */
	void saveRecord(LunaCollectionId lunaCollectionId, Template template, Template.entityType type, String id,
			Record record, List<String> relatedEntities, List<MediaVo> linkedMedias, List<MediaVo> orphanMedias,
			User user, boolean commit) throws Exception;

	/**
	 * This is the same as the form above, without the caller choosing whether to commit.
	 */
	void saveRecord(LunaCollectionId lunaCollectionId, Template template, Template.entityType type, String id,
			Record record, List<String> relatedEntities, List<MediaVo> linkedMedias, List<MediaVo> orphanMedias,
			User user) throws Exception;

	/**
	 * Indexes a media that is linked to no record.
	 */
	void saveMedia(LunaCollectionId lunaCollectionId, String mediaId, MediaVo media, User user, boolean commit)
			throws Exception;

	/**
	 * Re-indexes the entry of a record with one of its media.
	 */
	void updateInscribeMedia(LunaCollectionId lunaCollectionId, Template template, Record record, MediaVo media,
			User user, boolean commit) throws Exception;

	/**
	 * The id is an entry id as described above: an inscribe media id or an authority id.
	 */
	void deleteRecord(String id, boolean commit) throws Exception;

	void deleteByIds(List<String> ids, boolean commit) throws Exception;

	void deleteByCollectionId(String lunaCollectionId);

	/**
	 * This is the same as the form below, without a filter query.
	 */
	SearchResponseDAO findRecords(LunaCollectionId lunaCollectionId, Template template, Template.entityType type,
			String entityName, String query, Collection<String> fields, Collection<String> sort,
			Collection<String> facets, int start, int length);

	/**
	 * Searches the index: query and filterQuery use the query syntax with index field names (a
	 * record field by its template name), fields are the fields returned, sort entries read
	 * "field asc|desc", facets are counted; length -1 returns every hit.
	 */
	SearchResponseDAO findRecords(LunaCollectionId lunaCollectionId, Template template, Template.entityType type,
			String entityName, String query, String filterQuery, Collection<String> fields, Collection<String> sort,
			Collection<String> facets, int start, int length);

	/**
	 * The values of a record field starting with prefix, counted over the records.
	 */
	SearchResponseDAO getUniqueValueList(LunaCollectionId lunaCollectionId, Template template,
			Template.entityType type, String entityName, String field, String prefix, int num);

	/**
	 * The independent entities of the given name whose field starts with prefix.
	 */
	SearchResponseDAO getUniqueAuthorityList(LunaCollectionId lunaCollectionId, Template template,
			Template.entityType type, String entityName, String field, String prefix, int num);

	/**
	 * These are the names as the index holds them, internal "ln_" fields included.
	 */
	Collection<String> getAllIndexedFieldNames();

	/**
	 * The index name of a field: media fields carry "field_", record fields keep their template
	 * name, internal and media index fields keep theirs.
	 */
	String getInternalFieldName(String field, Template template, Template.entityType type);
}
