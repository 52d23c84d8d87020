/*
 * Builds a search-index query from a user's library search string and turns the matching index
 * hits into InscribeMedia results. findRecordMedia splits the query into clauses and routes each
 * one by prefix into a record query, a list of independent-entity queries, label and star id
 * lists, or status filters, then adds a collection filter. Entity queries run first through
 * findRecords so their ids can be folded into a related-entity clause. The record query then runs
 * once, and each hit is mapped to an InscribeMedia with summary values taken from the hit or its
 * related entities.
 */
package com.selmevia.orion.editor.domain.service;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.Label;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.service.CollectionService;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.InscribeMediaSearchResult;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.lucene.LibrarySearchField;
import com.selmevia.orion.editor.lucene.SolrRepositorySearcher;
import com.selmevia.orion.editor.lucene.SolrSearchResponse;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class Editor {

	private static final Logger logger = Logger.getLogger(Editor.class);

	/**
	 * Used here only to turn index or key summary field names into internal names for hits from
	 * collections that fail isValidCollection.
	 */
	protected SearchDAO searcher;

    /**
     * Returns null when a label, star or public filter, or an AND-joined entity clause, rules out
     * every hit. Otherwise it returns a result whose list is null when nothing matched. A
     * public-library clause may clear and refill collectionIds, and fields gains internal field
     * names, so callers see both lists changed. start and maxResults page the index search, and a
     * maxResults above zero also caps the list built here.
     */
    public InscribeMediaSearchResult findRecordMedia(final List<LunaCollectionId> collectionIds, final User user,
			String query, final String includeMediaFilter, final String excludeMediaFilter, boolean isQuickSearch,
			java.util.Collection<String> fields, final Map<LunaCollectionId, List<String>> displayFields,
			final java.util.Collection<String> sort, final java.util.Collection<String> facets, final int start,
			final int maxResults) throws Exception {

		List<InscribeMedia> inscribeMediaList = null;
		int totalResult = 0;
		int count = 0;
		// Trimming first keeps the operator detection and the startsWith prefix checks below from
		// being thrown off by leading spaces. A null query throws NullPointerException here.
		query = query.trim();
		// if the last " AND $" comes after the last " OR $" then AND is used to
		// join the entity queries, otherwise OR is used
		int indexOfAnd = query.indexOf(" AND $");
		// Both positions are first occurrences. Example: "$record_a:x AND $record_b:y" has no " OR
		// $", so indexOfOr is -1, indexOfAnd is larger, and AND is chosen. With neither operator
		// present both are -1 and OR stays the default.
		int indexOfOr = query.indexOf(" OR $");
		boolean isOrOperator = true;
		if ((indexOfAnd > 0 || indexOfOr > 0) && indexOfAnd > indexOfOr) {
			isOrOperator = false;
		}
		// The clause list drives everything below; the free-text branch only uses it when it holds
		// exactly one clause.
		List<String> searchClauses = parseTerms(query);
		// uniqueSearchTerms
		LibrarySearchField.cleanRedundantSearchTerms(searchClauses);

		StringBuilder recordQuery = new StringBuilder();
		List<String> entityQueries = new ArrayList<String>();

		// currentTime is moved forward after each phase so phase durations can be logged, while
		// startTime stays fixed for the total logged at the end.
		long currentTime = (new Date()).getTime();
		long startTime = (new Date()).getTime();
		// These four values are filled by the star and label clauses. They later decide both the
		// id clauses added to the query and the per-hit exclusion check in the result loop.
		List<String> starredMediaList = null;
		String starredFilterString = null;

		String labelIdString = null;
		List<String> labelMediaList = null;

		if (StringUtils.isNotEmpty(query)) {
			// A quick search that starts with a field prefix, or is itself a library search field,
			// is treated as a fielded search and goes through the per-clause branch instead.
			if (isQuickSearch
					&& (query.startsWith("$media_") || query
							.startsWith("$record_") || LibrarySearchField
								.isValidSearchField(query))) {
				isQuickSearch = false;
			}
			logger.debug("**********************start time   = " + currentTime);
			if (isQuickSearch && searchClauses.size() == 1) {
				query = searchClauses.get(0);
				// if quick search without any field filter then AND is configured
				// as default operator
				if (query.indexOf(" AND ") < 0 && query.indexOf(" OR ") < 0) {
					// Example: "red car" becomes "red AND car", so every word must match; text
					// that already contains AND or OR keeps its own operators.
					query = query.replace(" ", " AND ");
				}
				recordQuery.append("(")
						.append(SolrRepositorySearcher.escapeCollectionSeparator(query)).append(")");
			} else {
				List<String> supplStatusList = null;
				List<String> srcStatusList = null;
				for (String eachClause : searchClauses) {
					// "$media_" is seven characters, so "$media_title:x" yields "title:x" and is
					// appended as "field_title:x". Clauses on mediaMetadata: keep their name
					// unprefixed.
					if (eachClause.startsWith("$media_")) {
						String mediaFieldClause = eachClause
								.substring(7);
						if (!mediaFieldClause.startsWith("mediaMetadata:")) {
							recordQuery.append("field_");
						}
						recordQuery.append(mediaFieldClause);
					} else if (eachClause.startsWith("$record_")) {
						// Stripping the eight-character prefix leaves "name:value". A clause with
						// no colon makes the next substring throw, because indexOf returns -1.
						eachClause = eachClause.substring(8);
						String fieldName = eachClause.substring(0, eachClause.indexOf(":"));
						boolean addedToEntityQuery = false;
						boolean addedToRecordQuery = false;
						// Each clause goes to each target at most once. The first valid collection
						// whose template marks the field as independent puts it in entityQueries,
						// and the first valid collection that knows an entity for the field puts
						// it in the record query. The loop stops once both have happened.
						for (LunaCollectionId lunaCollectionId : collectionIds) {
							if (addedToEntityQuery && addedToRecordQuery) {
								break;
							}
							// if field in record metadata independent of collection
							if (!addedToEntityQuery
									&& lunaCollectionId.isValidCollection()
									&& getSchema(lunaCollectionId).getTemplate()
											.isIndependentEntityField(fieldName)) {
								entityQueries.add(eachClause);
								addedToEntityQuery = true;
							} else if (!addedToRecordQuery
									&& lunaCollectionId.isValidCollection()) {
								String entityName = getSchema(lunaCollectionId).getTemplate()
										.getEntityName(fieldName);
								if (entityName != null) {
									recordQuery.append(eachClause);
									addedToRecordQuery = true;
								}
							}
						}
					} else if (LibrarySearchField.isValidSearchField(eachClause)) {
						if (eachClause.startsWith("q_library_label")) {
							// The label ids run from after the first colon to the first " AND", or
							// failing that the first " OR". Example: "q_library_label:12 34 AND x"
							// gives "12 34", which is split on spaces into ids 12 and 34.
							int indexOfValueStart = eachClause.indexOf(":") + 1;
							int indexOfValueEnd = eachClause.indexOf(" AND", indexOfValueStart);
							if (indexOfValueEnd < 0) {
								indexOfValueEnd = eachClause.indexOf(" OR", indexOfValueStart);
							}
							if (indexOfValueEnd > 0) {
								labelIdString = eachClause
										.substring(indexOfValueStart, indexOfValueEnd);
							} else {
								labelIdString = eachClause.substring(indexOfValueStart);
							}
							if (labelIdString != null) {
								if (collectionIds != null) {
									for (LunaCollectionId eachCollection : collectionIds) {
										// Ids from every collection are merged into one list: the
										// first non-null list is kept and later ones are appended
										// to it.
										List<String> labelMediaIds = getLabelMedias(Arrays.asList(labelIdString.split(" ")), eachCollection.toString(),
												user);
										if (labelMediaIds != null) {
											if (labelMediaList == null) {
												labelMediaList = labelMediaIds;
											} else {
												labelMediaList.addAll(labelMediaIds);
											}
										}
									}
								}
								// A label filter that finds no media in any listed collection
								// makes the whole search return null rather than an empty result.
								if (CollectionUtils.isEmpty(labelMediaList)) {
									// no record for the specified label.
									return null;
								}
							}

						} else if (eachClause.startsWith("q_library_star")) {
							// the single character after the field name and ':' is the filter value
							starredFilterString = eachClause.substring(
									"q_library_star".length() + 1,
									"q_library_star".length() + 2);

							// With no starred media, a filter for starred items ("1") cannot
							// match, so null is returned. A filter for unstarred items ("0") goes
							// on and excludes nothing.
							Label label = getSystemLabelByUser(user, Label.systemLabel.STARRED);
							if (label == null || label.getMedias() == null
									|| label.getMedias().isEmpty()) {
								if (starredFilterString.equals("1")) {
									return null;
								}
							}
							if (label != null) {
								starredMediaList = label.getMediaIds();
							}
						} else if (eachClause.startsWith("q_library_orphanM")) {
							// The character after the colon picks the document type: "1" selects
							// Media documents and any other character selects InscribeMedia ones.
							// The orphan-record branch below follows the same pattern with Record.
							String mediaOrphanStatusString = eachClause.substring(
									"q_library_orphanM".length() + 1,
									"q_library_orphanM".length() + 2);
							if (mediaOrphanStatusString != null) {
								// Each flag clause is joined to an existing query with AND after
								// cleanQueryString runs on it; an empty query gets the clause with
								// no leading operator.
								if (recordQuery.length() > 0) {
									cleanQueryString(recordQuery);
									recordQuery.append(" AND ");
								}
								if ("1".equals(mediaOrphanStatusString)) {
									recordQuery
											.append(SearchDAO.INTERNAL._TYPE.toString())
											.append(":")
											.append(Template.entityType.Media.toString());
								} else {
									recordQuery
											.append(SearchDAO.INTERNAL._TYPE.toString())
											.append(":")
											.append(Template.entityType.InscribeMedia.toString());
								}
							}
						} else if (eachClause.startsWith("q_library_orphanR")) {
							String recordOrphanStatusString = eachClause.substring(
									"q_library_orphanR".length() + 1,
									"q_library_orphanR".length() + 2);
							if (recordOrphanStatusString != null) {
								if (recordQuery.length() > 0) {
									cleanQueryString(recordQuery);
									recordQuery.append(" AND ");
								}
								if ("1".equals(recordOrphanStatusString)) {
									recordQuery
											.append(SearchDAO.INTERNAL._TYPE.toString())
											.append(":")
											.append(Template.entityType.Record.toString());
								} else {
									recordQuery
											.append(SearchDAO.INTERNAL._TYPE.toString())
											.append(":")
											.append(Template.entityType.InscribeMedia.toString());
								}
							}
						} else if (eachClause.startsWith("q_library_public")) {
							// The public-library clause applies only when DEFAULT~0~0 is among the
							// collections. The caller's list is then narrowed to that single id;
							// otherwise null is returned.
							LunaCollectionId defaultLunaCollId = new LunaCollectionId("DEFAULT~0~0");
							if (collectionIds.contains(defaultLunaCollId)) {

								collectionIds.clear();
								collectionIds.add(defaultLunaCollId);
								recordQuery.append(
										LibrarySearchField.getInternalSearchClause(eachClause));
								// A ":0" value also limits hits to media created by the current
								// user.
								if (eachClause.indexOf(":0") > 0) {
									recordQuery.append(" AND ")
											.append(SearchDAO.INTERNAL._MEDIA_CREATED_BY)
											.append(":").append(user.getId());
								}

							} else {
								return null;
							}

						} else if (eachClause.startsWith("q_library_hasSource")) {
							String mediaHasSourceString = eachClause.substring(
									"q_library_hasSource".length() + 1,
									"q_library_hasSource".length() + 2);
							if (mediaHasSourceString != null) {
								if (recordQuery.length() > 0) {
									cleanQueryString(recordQuery);
									recordQuery.append(" AND ");
								}
								recordQuery.append(MediaVo.INDEX_FIELD.HAS_SOURCE).append(":")
										.append(mediaHasSourceString);
							}
						} else if (eachClause.startsWith("q_library_hasSuppl")) {
							String mediaHasSupplString = eachClause.substring(
									"q_library_hasSuppl".length() + 1,
									"q_library_hasSuppl".length() + 2);
							if (mediaHasSupplString != null) {
								if (recordQuery.length() > 0) {
									cleanQueryString(recordQuery);
									recordQuery.append(" AND ");
								}
								recordQuery.append(MediaVo.INDEX_FIELD.HAS_SUPPL).append(":")
										.append(mediaHasSupplString);
							}
						} else if (eachClause.startsWith("q_library_sourceStatus")) {
							// Source and supplement status values are collected first, so several
							// of them become one OR group instead of separate terms.
							String srcStatusString = eachClause.substring(
									"q_library_sourceStatus".length() + 1,
									"q_library_sourceStatus".length() + 2);
							if (srcStatusString != null) {
								if (srcStatusList == null) {
									srcStatusList = new ArrayList<String>();
								}
								srcStatusList.add(srcStatusString);
							}
						} else if (eachClause.startsWith("q_library_supplStatus")) {
							String supplStatusString = eachClause.substring(
									"q_library_supplStatus".length() + 1,
									"q_library_supplStatus".length() + 2);
							if (supplStatusString != null) {
								if (supplStatusList == null) {
									supplStatusList = new ArrayList<String>();
								}
								supplStatusList.add(supplStatusString);
							}
						} else {
							// Other library search fields are translated to their internal clause,
							// and a null translation is dropped.
							eachClause = LibrarySearchField.getInternalSearchClause(eachClause);
							if (eachClause != null) {
								recordQuery.append(eachClause);
							}
						}

					} else {
						// Clauses that are neither prefixed nor library search fields are appended
						// as they are, with no joining operator.
						recordQuery.append(eachClause);
					}
				}

				if (srcStatusList != null) {
					if (recordQuery.length() > 0) {
						cleanQueryString(recordQuery);
						recordQuery.append(" AND ");
					}
					// Status 3 is always added to the requested values, so the OR group also
					// matches it. The trailing " AND " is left for the next clause, or trimmed
					// before the search when nothing follows.
					srcStatusList.add(String.valueOf(3));
					recordQuery.append(buildOrQuery(MediaVo.INDEX_FIELD.SOURCE_STATUS.toString(),
							srcStatusList));
					recordQuery.append(" AND ");
				}
				if (supplStatusList != null) {
					if (recordQuery.length() > 0) {
						cleanQueryString(recordQuery);
						recordQuery.append(" AND ");
					}
					supplStatusList.add(String.valueOf(3));
					recordQuery.append(buildOrQuery(MediaVo.INDEX_FIELD.SUPPL_STATUS.toString(),
							supplStatusList));
					recordQuery.append(" AND ");
				}

				// With both filters, starred "1" keeps only label ids that are also starred and
				// starred "0" drops them; an empty result ends the search with null. Without a
				// label filter, starred "1" uses the starred ids as the id list.
				if (labelMediaList != null) {
					if (starredMediaList != null && !starredMediaList.isEmpty()) {
						if (starredFilterString.equals("1")) {
							labelMediaList.retainAll(starredMediaList);
						} else {
							labelMediaList.removeAll(starredMediaList);
						}
						if (labelMediaList.isEmpty()) {
							return null;
						}
					}
				} else if ("1".equals(starredFilterString)) {
					labelMediaList = starredMediaList;
				}

				// Label id "0" skips this positive id clause; those ids are instead excluded one
				// hit at a time in the result loop.
				if (CollectionUtils.isNotEmpty(labelMediaList) && !"0".equals(labelIdString)) {
					StringBuilder labelQueryForRecordMedia = new StringBuilder();
					StringBuilder labelQueryForOrphanMedia = new StringBuilder();
					StringBuilder labelQueryForOrphanRecord = new StringBuilder();
					String mediaId;
					String recordId;
					for (String id : labelMediaList) {
						// Ids outside the searched collections are skipped. An id with both record
						// and media parts is matched on the full escaped id, one with only a media
						// part on the media id field, and one with only a record part on the
						// record id field.
						LunaCollectionId lunaCollectionId = new LunaCollectionId(
								InscribeMedia.getCollectionIdString(id));
						if (collectionIds != null && !collectionIds.contains(lunaCollectionId)) {
							continue;
						}
						mediaId = InscribeMedia.getMediaId(id, true);
						recordId = InscribeMedia.getRecordId(id, true);
						if (StringUtils.isNotEmpty(recordId) && StringUtils.isNotEmpty(mediaId)) {
							labelQueryForRecordMedia.append(
									SolrRepositorySearcher.escapeCollectionSeparator(id)).append(" ");
						} else if (StringUtils.isNotEmpty(mediaId)) {
							labelQueryForOrphanMedia.append(mediaId).append(" ");
						} else if (StringUtils.isNotEmpty(recordId)) {
							labelQueryForOrphanRecord.append(recordId).append(" ");
						}
					}
					// Example: one record-media id R and one orphan media id M append "(<id
					// field>:(R ) <media id field>:(M ) ) ", joined with AND when the query
					// already has content.
					if (recordQuery.length() != 0) {
						cleanQueryString(recordQuery);
						recordQuery.append(" AND (");
					} else {
						recordQuery.append("(");
					}
					if (labelQueryForRecordMedia.length() > 0) {
						recordQuery.append(SearchDAO.INTERNAL._ID.toString()).append(":(")
								.append(labelQueryForRecordMedia).append(") ");
					}
					if (labelQueryForOrphanMedia.length() > 0) {
						recordQuery.append(SearchDAO.INTERNAL._MEDIAID).append(":(")
								.append(labelQueryForOrphanMedia).append(") ");
					}
					if (labelQueryForOrphanRecord.length() > 0) {
						recordQuery.append(SearchDAO.INTERNAL._RECORDID).append(":(")
								.append(labelQueryForOrphanRecord).append(") ");
					}
					recordQuery.append(") ");

				} else if ("0".equals(starredFilterString) && starredMediaList != null
						&& starredMediaList.size() > 0) {
					// For the unstarred filter without a label list, the starred ids are sorted
					// the same way but wrapped in "-( )", so matching documents are excluded.
					StringBuilder labelQueryForRecordMedia = new StringBuilder();
					StringBuilder labelQueryForOrphanMedia = new StringBuilder();
					StringBuilder labelQueryForOrphanRecord = new StringBuilder();
					String recordId;
					String mediaId;
					String collectionId;
					for (String id : starredMediaList) {
						collectionId = InscribeMedia.getCollectionIdString(id);
						if (collectionIds != null
								&& !collectionIds.contains(new LunaCollectionId(collectionId))) {
							continue;
						}

						mediaId = InscribeMedia.getMediaId(id, true);
						recordId = InscribeMedia.getRecordId(id, true);
						if (StringUtils.isNotEmpty(recordId) && StringUtils.isNotEmpty(mediaId)) {
							labelQueryForRecordMedia.append(
									SolrRepositorySearcher.escapeCollectionSeparator(id)).append(" ");
						} else if (StringUtils.isNotEmpty(mediaId)) {
							labelQueryForOrphanMedia.append(mediaId).append(" ");
						} else if (StringUtils.isNotEmpty(recordId)) {
							labelQueryForOrphanRecord.append(recordId).append(" ");
						}
					}

					if (recordQuery.length() != 0) {
						cleanQueryString(recordQuery);
						recordQuery.append(" AND -(");
					} else {
						recordQuery.append("-(");
					}
					if (labelQueryForRecordMedia.length() > 0) {
						recordQuery.append(SearchDAO.INTERNAL._ID.toString()).append(":(")
								.append(labelQueryForRecordMedia).append(") ");
					}
					if (labelQueryForOrphanMedia.length() > 0) {
						recordQuery.append(SearchDAO.INTERNAL._MEDIAID).append(":(")
								.append(labelQueryForOrphanMedia).append(") ");
					}
					if (labelQueryForOrphanRecord.length() > 0) {
						recordQuery.append(SearchDAO.INTERNAL._RECORDID).append(":(")
								.append(labelQueryForOrphanRecord).append(") ");
					}
					recordQuery.append(") ");
				}
			}
		}
		// new Date(currentTime).getTime() equals currentTime, so prevTime is simply the previous
		// phase mark.
		long prevTime = new Date(currentTime).getTime();
		currentTime = (new Date()).getTime();
		logger.debug("**********************Time for building query   = "
				+ (currentTime - prevTime));

		StringBuilder filterQuery = null;
		// Valid ids are gathered into one collection clause. An id failing isValidCollection
		// instead yields a clause limited to media the user created or media whose public flag
		// starts with 1. Each such id overwrites imiFilter, so the last one sets the clause.
		if (collectionIds != null && !collectionIds.isEmpty()) {
			filterQuery = new StringBuilder();
			String imiFilter = null;

			// append CollectionIds query to filter query
			for (LunaCollectionId lunaCollectionId : collectionIds) {
				if (!lunaCollectionId.isValidCollection()) {
					imiFilter = SearchDAO.INTERNAL._COLLECTION.toString()
							+ ":"
							+ SolrRepositorySearcher.cleanCollectionId(lunaCollectionId.toString())
							+ " AND (" + SearchDAO.INTERNAL._MEDIA_CREATED_BY.toString() + ":"
							+ user.getId() + " OR " + MediaVo.INDEX_FIELD.IS_PUBLIC + ":1* )";
				} else {
					filterQuery.append(
							SolrRepositorySearcher.cleanCollectionId(lunaCollectionId.toString()))
							.append(" ");
				}
			}
			if (filterQuery.length() > 0) {
				// Example: valid ids A and B give "(" + collection field + " :(A B ))", with any
				// invalid-id clause appended right after the collection clause inside the outer
				// parentheses.
				filterQuery.insert(0, SearchDAO.INTERNAL._COLLECTION.toString() + " :(").append(")");
			}
			if (imiFilter != null) {
				filterQuery.append("(").append(imiFilter).append(")");
			}
			filterQuery.insert(0, "(").append(")");
		}

		// exclude referenced media that are not attached to any record
		if (filterQuery != null) {
			// Referenced media are kept only when they carry a record id: [* TO *] matches any
			// value, so NOT of it selects documents with no record id.
			filterQuery.append("AND NOT ("
					+ MediaVo.INDEX_FIELD.IS_REFERENCED.toString()
					+ ":true AND NOT "
					+ SearchDAO.INTERNAL._RECORDID
					+ ":[* TO *])"
					);
		}

		SearchResponseDAO entityResults = null;
		SearchResponseDAO recordResults = null;
		Map<String, Map<String, String>> entityRecords = null;
		// A status filter leaves a trailing " AND ", which is removed only when no entity clause
		// will follow. An empty query with no entity clauses becomes "*" so that everything the
		// filter allows is matched.
		if (entityQueries.size() == 0 && recordQuery.toString().endsWith(" AND ")) {
			recordQuery.setLength(recordQuery.length() - " AND ".length());
		}
		if (entityQueries.size() == 0 && recordQuery.length() == 0) {
			recordQuery.append("*");
		}
		// search with media query and record query
		if (recordQuery.length() > 0 || entityQueries.size() > 0) {
			String entityQuery;
			if (entityQueries.size() > 0) {
				// This parenthesis is closed after the entity loop and groups the record clauses
				// with every related-entity clause.
				recordQuery.insert(0, "(");
				for (String entityQueryEntry : entityQueries) {
					entityQuery = entityQueryEntry;
					// search for independent entity records matching entityQuery
					entityResults = findRecords(null, Template.entityType.Independent, null,
							entityQuery.toString(),
							filterQuery == null ? null : filterQuery.toString(), fields, sort,
							facets, 0, -1);
					// if entity records for the entityQuery exist then the related
					// entity clause is built, else with the AND operator no result
					// is returned
					if (entityResults != null && entityResults.size() > 0) {
						fields.add(SearchDAO.INTERNAL._RELATED_ENTITY.toString());
						// Under AND, the related-entity clause is joined with " AND " unless the
						// query is only "(" or already ends in AND; under OR a space separates it.
						// Example: "(title:x" plus one entity hit E becomes "(title:x AND <related
						// field>:(E )".
						if (!isOrOperator && !recordQuery.toString().trim().endsWith(" AND")
								&& recordQuery.toString().trim().length() > 1) {
							recordQuery.append(" AND ");
						} else {
							recordQuery.append(" ");
						}
						recordQuery.append(SearchDAO.INTERNAL._RELATED_ENTITY.toString()).append(
								":(");
						int n = entityResults.size();
						String id;
						for (int i = 0; i < n; i++) {
							Map<String, java.util.Collection<Object>> eachEntityRecord = entityResults
									.getResults(i);
							// Each entity's first id value goes into the clause. The first values
							// of its non-key fields are stored by id in entityRecords, so
							// summaries can fall back to them later.
							id = (String) ((List) eachEntityRecord.get(SearchDAO.INTERNAL._ID.toString()))
									.get(0);
							recordQuery.append(
									SolrRepositorySearcher.escapeCollectionSeparator(id) + " ");
							Map<String, String> entityFieldValueMap = null;
							for (String eachEntityField : eachEntityRecord.keySet()) {
								if (!SearchDAO.INTERNAL.isKey(eachEntityField)) {
									if (entityFieldValueMap == null) {
										entityFieldValueMap = new HashMap<String, String>();
									}

									entityFieldValueMap.put(
											entityResults.cleanFieldName(eachEntityField),
											(String) ((List) eachEntityRecord.get(eachEntityField)).get(0));
								}
							}
							if (entityFieldValueMap != null) {
								if (entityRecords == null) {
									entityRecords = new HashMap<String, Map<String, String>>();
								}
								entityRecords.put(id, entityFieldValueMap);
							}
						}
						recordQuery.append(")");
					} else {
						if (!isOrOperator) {
							// if some entity is attached to the record and the
							// query for that entity returns no results then stop
							// the remaining search as AND operator is applied
							return null;
						}
					}
				}
				recordQuery.append(")");
			}
			if (recordQuery.length() > 0) {
				if (fields == null) {
					fields = new ArrayList<String>();
				}
				// The result mapping below reads these media fields, so they are requested
				// whatever the caller asked for.
				fields.add(SearchDAO.INTERNAL._MEDIAID.toString());
				fields.add(SearchDAO.INTERNAL._MEDIA_STATUS.toString());
				fields.add(SearchDAO.INTERNAL._MEDIA_COMMIT.toString());
				fields.add(SearchDAO.INTERNAL._REFERENCE_MEDIAID.toString());
				fields.add(MediaVo.INDEX_FIELD.IS_REFERENCED.toString());
				fields.add(MediaVo.INDEX_FIELD.FILENAME.toString());
				fields.add(MediaVo.INDEX_FIELD.URLSIZE0.toString());
				fields.add(MediaVo.INDEX_FIELD.URLSIZE1.toString());
				fields.add(MediaVo.INDEX_FIELD.URLSIZE2.toString());
				fields.add(MediaVo.INDEX_FIELD.MEDIA_TYPE.toString());
				// A single collection that fails isValidCollection is searched as the Media type
				// under the shared filter. Otherwise the filter is narrowed to the InscribeMedia,
				// Record and Media types, and the record id, status and commit fields are also
				// requested for the mapping.
				if (collectionIds != null && collectionIds.size() == 1 && !collectionIds.get(0).isValidCollection()) {
					recordResults = findRecords(collectionIds.get(0), Template.entityType.Media,
							null, recordQuery.toString(),
							filterQuery == null ? null : filterQuery.toString(), fields, sort,
							facets, start, maxResults);
				} else {
					StringBuilder recordFilter = new StringBuilder();
					if (filterQuery != null) {
						recordFilter.append(filterQuery);
						recordFilter.append(" AND ");
					}
					recordFilter.append(SearchDAO.INTERNAL._TYPE).append(" :(");
					recordFilter.append(Template.entityType.InscribeMedia.toString()).append(" ");
					recordFilter.append(Template.entityType.Record.toString()).append(" ");
					recordFilter.append(Template.entityType.Media.toString()).append(")");
					fields.add(SearchDAO.INTERNAL._RECORDID.toString());
					fields.add(SearchDAO.INTERNAL._STATUS.toString());
					fields.add(SearchDAO.INTERNAL._COMMIT.toString());

					// A collection argument is passed only when exactly one collection is
					// searched.
					recordResults = findRecords(
							collectionIds != null && collectionIds.size() == 1 ? collectionIds.get(0) : null, null, null,
							recordQuery.toString(), recordFilter.toString(), fields, sort, facets,
							start, maxResults);
				}

			}

			prevTime = new Date(currentTime).getTime();
			currentTime = (new Date()).getTime();
			logger.debug("**********************Time for searching records  = "
					+ (currentTime - prevTime));
		}
		prevTime = new Date(currentTime).getTime();
		currentTime = (new Date()).getTime();

		logger.debug("**********************Time for searching media = " + (currentTime - prevTime));

		if (recordResults != null && recordResults.size() > 0) {
			// This is the index's total hit count, so it can exceed the list size when paging or
			// the exclusions below drop hits.
			totalResult = recordResults.totalNumFound();
			Collection collection = null;
			int n = recordResults.size();
			inscribeMediaList = new ArrayList<InscribeMedia>(n);
			for (int i = 0; i < n; i++) {
				Map<String, java.util.Collection<Object>> fieldValueMap = recordResults
						.getResults(i);
				LunaCollectionId lunaCollectionId = new LunaCollectionId(
						SolrSearchResponse.getLunaCollectionId(fieldValueMap));
				Map<String, String> summaryValues = null;
				int totalSummaryFields = 0;
				// Hits whose collection id is not valid add nothing to the list, though
				// totalResult still counts them.
				if (lunaCollectionId != null && lunaCollectionId.isValid()) {
					collection = CollectionService.getCollectionById(lunaCollectionId);

					String mediaId = null;
					String recordId = null;
					InscribeMedia media = null;
					if (fieldValueMap.containsKey(SearchDAO.INTERNAL._MEDIAID.toString())) {
						mediaId = (String) ((List) fieldValueMap.get(
								SearchDAO.INTERNAL._MEDIAID.toString())).get(0);
						// The media object is built only when the hit has a media id, so a record
						// without media gets a null media.
						media = constructMedia(fieldValueMap, collection);
					}
					if (!lunaCollectionId.isValidCollection()) {
						// For collections failing isValidCollection, at most four non-empty
						// summary fields are taken, in displayFields order. Plain media names are
						// mapped through MediaVo, and index or key names through searcher.
						if (displayFields != null && displayFields.containsKey(lunaCollectionId)) {
							for (String summaryField : displayFields.get(lunaCollectionId)) {
								if (totalSummaryFields < 4) {
									if (!MediaVo.INDEX_FIELD.isIndexField(summaryField)
											&& !SearchDAO.INTERNAL.isKey(summaryField)) {
										summaryField = MediaVo.getSolrInternalFieldName(summaryField);
									} else {
										summaryField = searcher.getInternalFieldName(summaryField, null, null);
									}
									if (fieldValueMap.containsKey(summaryField)) {
										if (summaryValues == null) {
											summaryValues = new LinkedHashMap<String, String>();
										}
										String fieldValue = (String) ((List) fieldValueMap.get(summaryField)).get(0);
										if (StringUtils.isNotEmpty(fieldValue)) {
											summaryValues.put(MediaVo.cleanMediaFieldNameForDisplay(summaryField), 
													fieldValue);
											totalSummaryFields++;
										}
									}
								}

							}
						}
					} else {
						// Record hits take each summary value from the first hit field whose
						// cleaned name equals the summary field, labelled with the template's
						// display name.
						if (fieldValueMap.containsKey(SearchDAO.INTERNAL._RECORDID.toString())) {
							recordId = (String) ((List) fieldValueMap
									.get(SearchDAO.INTERNAL._RECORDID.toString())).get(0);
						}

						List<String> collectionSummaryFields = (displayFields == null ? null
								: displayFields.get(lunaCollectionId));
						if (CollectionUtils.isNotEmpty(collectionSummaryFields)) {
							Template template = getSchema(lunaCollectionId).getTemplate();
							for (String summaryField : collectionSummaryFields) {
								Iterator<String> eachRecordFields = fieldValueMap.keySet()
										.iterator();
								boolean isFieldFound = false;
								while (!isFieldFound && eachRecordFields.hasNext()) {
									String recordSearchField = eachRecordFields.next();
									if (summaryField.equals(recordResults
											.cleanFieldName(recordSearchField))) {
										if (summaryValues == null) {
											summaryValues = new LinkedHashMap<String, String>();
										}
										summaryValues.put(
												template.getDisplayName(summaryField),
												String.valueOf(((List) fieldValueMap.get(
														recordSearchField)).get(0)));
										isFieldFound = true;
									}
								}

								// if field not found in record, try to get the
								// field from related entity for the summaryField
								if (!isFieldFound && entityRecords != null
										&& fieldValueMap.containsKey(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
									for (Object entityId : fieldValueMap
											.get(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
										if (entityRecords.containsKey(entityId.toString())
												&& entityRecords.get(entityId.toString())
														.containsKey(summaryField)) {
											if (summaryValues == null) {
												summaryValues = new LinkedHashMap<String, String>();
											}
											summaryValues.put(
													template.getDisplayName(summaryField),
													entityRecords.get(entityId.toString()).get(
															summaryField));
										}
									}

								}
							}
						}
					}

					// A hit without a commit field counts as committed. Status comes from the
					// status field; a DEFAULT~0~0 hit without one falls back to the media status
					// field, and any other hit stays 0. A non-numeric value makes parseShort
					// throw.
					boolean isCommitted = true;
					short status = 0;
					if (fieldValueMap.get(SearchDAO.INTERNAL._COMMIT.toString()) != null) {
						isCommitted = Boolean.parseBoolean((String) ((List) fieldValueMap.get(
								SearchDAO.INTERNAL._COMMIT.toString())).get(0));
					}
					if (fieldValueMap.get(SearchDAO.INTERNAL._STATUS.toString()) != null) {
						status = Short.parseShort((String) ((List) fieldValueMap.get(
								SearchDAO.INTERNAL._STATUS.toString())).get(0));
					} else if (SolrRepositorySearcher.cleanCollectionId("DEFAULT~0~0").equals(
							((List) fieldValueMap.get(SearchDAO.INTERNAL._COLLECTION.toString())).get(0))
							&& fieldValueMap.get(SearchDAO.INTERNAL._MEDIA_STATUS.toString()) != null) {
						status = Short.parseShort((String) ((List) fieldValueMap.get(
								SearchDAO.INTERNAL._MEDIA_STATUS.toString())).get(0));
					}

					// The composed id has the form the label and star lists hold, so it decides
					// the exclusions below.
					String thisMediaId = InscribeMedia.constructId(lunaCollectionId,
							recordId, mediaId);
					// A hit is dropped when the star filter is "0" and the hit is starred, or when
					// the label id is "0" and the hit is in the label list; every other hit is
					// added.
					if ((starredMediaList == null
							|| !starredFilterString.equals("0")
							|| !starredMediaList.contains(thisMediaId)) 
							&& (!"0".equals(labelIdString) || labelMediaList == null
									|| !labelMediaList.contains(thisMediaId))
							) {
						inscribeMediaList
								.add(new InscribeMedia(lunaCollectionId, recordId, media,
										isCommitted, status, summaryValues));
						count++;
						// count only counts added hits, so with maxResults 10 the loop stops after
						// the tenth kept hit even if the index returned more.
						if (maxResults > 0 && count >= maxResults) {
							break;
						}

					}
					if (maxResults > 0 && count >= maxResults) {
						break;
					}
				}
			}

			prevTime = new Date(currentTime).getTime();
			currentTime = (new Date()).getTime();
			logger.debug("**********************Time for record-media result = "
					+ (currentTime - prevTime));
		}
		currentTime = (new Date()).getTime();
		logger.debug("**********************Time for searching media = "
				+ (currentTime - startTime));
		// inscribeMediaList stays null when the search produced no hits.
		return new InscribeMediaSearchResult(totalResult, inscribeMediaList);
	}

}
