package com.selmevia.orion.editor.domain.service;

import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.Label;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.service.CollectionService;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.utils.ParsingUtils;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.InscribeMediaSearchResult;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.lucene.Facet;
import com.selmevia.orion.editor.lucene.LibrarySearchField;
import com.selmevia.orion.editor.lucene.SolrRepositorySearcher;
import com.selmevia.orion.editor.lucene.SolrSearchResponse;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import com.selmevia.orion.editor.util.SolrRecordUtil;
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

	private final static Logger logger = Logger.getLogger(Editor.class);

	protected SearchDAO searcher;

	/**
	 * Searches in Solr and returns the total number of found records and media together with a list of
	 * InscribeMedia objects based on the specified search criteria.
	 */
	public InscribeMediaSearchResult findRecordMedia(List<LunaCollectionId> collectionIds, User user, String query,
			String includeMediaFilter, String excludeMediaFilter, boolean isQuickSearch,
			java.util.Collection<String> fields, Map<LunaCollectionId, List<String>> displayFields,
			java.util.Collection<String> sort, java.util.Collection<String> facets, int start, int maxResults)
			throws Exception {

		List<InscribeMedia> medias = null;
		int totalFound = 0;
		int index = 0;

		List<Facet> facetList = new ArrayList<Facet>();
		query = query.trim();

		int andIndex = query.indexOf(" AND ");
		int orIndex = query.indexOf(" OR ");

		boolean isOrOperator = true;
		if ((andIndex > 0 || orIndex > 0)) {
			if (andIndex > orIndex) {
				isOrOperator = false;
			}
		}

		String restrictionOptionString = "";
		String permittedUserString = "";

		List<String> clauses = parseTerms(query);

		LibrarySearchField.cleanRedundantSearchTerms(clauses);

		StringBuilder recordQuery = new StringBuilder();
		List<String> entityQueries = new ArrayList<String>();

		long time1 = new Date().getTime();

		long startTime = new Date().getTime();

		List<String> starredMediaIds = null;
		String starredMediaIdString = null;

		String labelIdString = null;
		List<String> labelMediaIds = null;

		if (StringUtils.isNotEmpty(query)) {

			if (isQuickSearch) {

				// queries with field tokens or library search fields are not handled as a quick search
				if (query.startsWith("$media_") || query.startsWith("$record_")
						|| LibrarySearchField.isValidSearchField(query)) {
					isQuickSearch = false;
				}
			}

			logger.debug("**********************start time   = " + time1);

			if (isQuickSearch && clauses.size() == 1) {

				// quick search: bare terms are searched in the full-text field
				if (!StringUtils.contains(clauses.get(0), ":")) {
					String[] parts = ParsingUtils.splitIgnoreCaseTrim(clauses.get(0), " ");
					query = "";
					for (String part : parts) {
						if (StringUtils.isNotEmpty(part)) {
							if (!StringUtils.contains(part.trim(), ":") && !StringUtils.equals(part.trim(), "AND")
									&& !StringUtils.equals(part.trim(), "OR")) {
								part = SolrRecordUtil.prependFieldToTerms(part, SearchDAO.INTERNAL._TEXT + ":", " AND ");
							}
							query = query + (StringUtils.isNotBlank(query) ? " " : "") + part;
						}
					}
				}

				if (query.indexOf(" AND ") < 0 && query.indexOf(" OR ") < 0) {
					query = query.replace(" ", " AND ");
				}

				recordQuery.append("(").append(SolrRepositorySearcher.escapeCollectionSeparator(query)).append(")");

			} else {
				List<String> labelIds;
				List<String> srcStatuses = null;
				List<String> supplStatuses = null;
				String clause;

				for (String filter : clauses) {

					clause = filter;

					if (clause.startsWith("$media_")) {

						clause = clause.substring(7);

						if (!clause.startsWith("mediaMetadata:")) {
							recordQuery.append("field_");
						}
						recordQuery.append(clause);
					} else if (clause.startsWith("$record_")) {

						clause = clause.substring(8);

						String fieldName = clause.substring(0, clause.indexOf(":"));
						boolean addToEntityQuery = false;
						boolean addToRecordQuery = false;

						for (LunaCollectionId lunaCollectionId : collectionIds) {

							if (addToEntityQuery && addToRecordQuery) {
								break;
							}

							if (!addToEntityQuery && lunaCollectionId.isValidCollection()
									&& getSchema(lunaCollectionId).getTemplate().isIndependentEntityField(fieldName)) {
								entityQueries.add(clause);
								addToEntityQuery = true;
							} else if (!addToRecordQuery && lunaCollectionId.isValidCollection()
									&& getSchema(lunaCollectionId).getTemplate().getEntityName(fieldName) != null) {
								recordQuery.append(clause);
								addToRecordQuery = true;
							}
						}

					} else if (LibrarySearchField.isValidSearchField(clause)) {

						if (clause.startsWith("q_library_label")) {

							int indexOfvalueBeginning = clause.indexOf(":") + 1;
							int indexOfOr = clause.indexOf(" AND", indexOfvalueBeginning);

							if (indexOfOr < 0) {
								indexOfOr = clause.indexOf(" OR", indexOfvalueBeginning);
							}

							if (indexOfOr > 0) {
								labelIdString = clause.substring(indexOfvalueBeginning, indexOfOr);
							} else {
								labelIdString = clause.substring(indexOfvalueBeginning);
							}

							if (labelIdString != null) {

								if (collectionIds != null) {

									for (LunaCollectionId eachId : collectionIds) {
										labelIds = Arrays.asList(labelIdString.split(" "));
										List<String> ids = getLabelMedias(labelIds, eachId.toString(), user);
										if (ids != null) {
											if (labelMediaIds == null) {
												labelMediaIds = ids;
											} else {
												labelMediaIds.addAll(ids);
											}
										}
									}
								}

								if (CollectionUtils.isEmpty(labelMediaIds)) {
									return null;
								}
							}

						} else if (clause.startsWith("q_library_star")) {

							starredMediaIdString = clause.substring("q_library_star".length() + 1,
									"q_library_star".length() + 2);

							Label starLabel = getSystemLabelByUser(user, Label.systemLabel.STARRED);

							if (!(starLabel != null && starLabel.getMedias() != null
									&& !starLabel.getMedias().isEmpty()) && starredMediaIdString.equals("1")) {
								return null;
							}

							if (starLabel != null) {
								starredMediaIds = starLabel.getMediaIds();
							}

						} else if (clause.startsWith("q_library_orphanM")) {

							String orphanMediaString = clause.substring("q_library_orphanM".length()
									+ 1, "q_library_orphanM".length() + 2);

							if (orphanMediaString != null) {

								if (recordQuery.length() > 0) {
									cleanQueryString(recordQuery);
									recordQuery.append(" AND ");
								}

								if ("1".equals(orphanMediaString)) {
									recordQuery.append(SearchDAO.INTERNAL._TYPE.toString() + ":"
											+ Template.entityType.Media.toString());
								} else {
									recordQuery.append(SearchDAO.INTERNAL._TYPE.toString() + ":"
											+ Template.entityType.InscribeMedia.toString());
								}
							}

						} else if (clause.startsWith("q_library_orphanR")) {

							String orphanRecordString = clause.substring(
									"q_library_orphanR".length() + 1,
									"q_library_orphanR".length() + 2);

							if (orphanRecordString != null) {

								if (recordQuery.length() > 0) {
									cleanQueryString(recordQuery);
									recordQuery.append(" AND ");
								}

								if ("1".equals(orphanRecordString)) {
									recordQuery.append(SearchDAO.INTERNAL._TYPE.toString() + ":"
											+ Template.entityType.Record.toString());
								} else {
									recordQuery.append(SearchDAO.INTERNAL._TYPE.toString() + ":"
											+ Template.entityType.InscribeMedia.toString());
								}
							}

						} else if (clause.startsWith("q_library_public")) {
							LunaCollectionId defaultLunaCollId = new LunaCollectionId("DEFAULT~0~0");
							// searching public and private medias can be
							// possible for only default collection
							if (collectionIds.contains(defaultLunaCollId)) {

								collectionIds.clear();
								collectionIds.add(defaultLunaCollId);
								recordQuery.append(LibrarySearchField.getInternalSearchClause(clause));
								if (clause.indexOf(":0") > 0) {
									recordQuery.append(" AND ").append(SearchDAO.INTERNAL._MEDIA_CREATED_BY)
											.append(":").append(user.getId());
								}
							} else {
								return null;
							}

						} else if (clause.startsWith("q_library_hasSource")) {

							String hasSourceString = clause.substring("q_library_hasSource".length() + 1,
									"q_library_hasSource".length() + 2);

							if (hasSourceString != null) {

								if (recordQuery.length() > 0) {
									cleanQueryString(recordQuery);
									recordQuery.append(" AND ");
								}

								recordQuery.append(MediaVo.INDEX_FIELD.HAS_SOURCE).append(":").append(hasSourceString);

							}

						} else if (clause.startsWith("q_library_hasSuppl")) {

							String hasSupplString = clause.substring("q_library_hasSuppl".length() + 1,
									"q_library_hasSuppl".length() + 2);

							if (hasSupplString != null) {

								if (recordQuery.length() > 0) {
									cleanQueryString(recordQuery);
									recordQuery.append(" AND ");
								}

								recordQuery.append(MediaVo.INDEX_FIELD.HAS_SUPPL).append(":").append(hasSupplString);

							}

						} else if (clause.startsWith("q_library_sourceStatus")) {

							String srcStatusString = clause.substring("q_library_sourceStatus".length() + 1,
									"q_library_sourceStatus".length() + 2);

							if (srcStatusString != null) {

								if (srcStatuses == null) {
									srcStatuses = new ArrayList<String>();
								}

								srcStatuses.add(srcStatusString);

							}

						} else if (clause.startsWith("q_library_supplStatus")) {

							String supplStatusString = clause.substring(
									"q_library_supplStatus".length() + 1,
									"q_library_supplStatus".length() + 2);

							if (supplStatusString != null) {

								if (supplStatuses == null) {
									supplStatuses = new ArrayList<String>();
								}

								supplStatuses.add(supplStatusString);
							}

						} else if (clause.startsWith("q_library_restrictionOption")) {

							String restrictionOption = clause.substring("q_library_restrictionOption"
									.length() + 1, "q_library_restrictionOption".length() + 2);

							if (restrictionOption != null && StringUtils.isEmpty(restrictionOptionString)) {
								restrictionOptionString = restrictionOption;
							} else if (StringUtils.equals(restrictionOptionString, String.valueOf(1))
									&& StringUtils.equals(restrictionOption, String.valueOf(2))) {
								restrictionOptionString = String.valueOf(3);
							} else if (StringUtils.equals(restrictionOptionString, String.valueOf(2))
									&& StringUtils.equals(restrictionOption, String.valueOf(1))) {
								restrictionOptionString = String.valueOf(3);
							}

						} else if (clause.startsWith("q_library_permittedUser")) {

							permittedUserString = clause.substring("q_library_permittedUser".length() + 1);
						} else {
							clause = LibrarySearchField.getInternalSearchClause(clause);
							if (clause != null) {
								recordQuery.append(clause);
							}
						}
					}

					else {
						recordQuery.append(SolrRecordUtil.prependFieldToTerms(clause, SearchDAO.INTERNAL._TEXT + ":",
								isOrOperator ? " OR " : " AND "));
					}
				}

				if (srcStatuses != null) {

					if (recordQuery.length() > 0) {
						cleanQueryString(recordQuery);
						recordQuery.append(" AND ");
					}

					srcStatuses.add(String.valueOf(3));

					recordQuery.append(buildOrQuery(MediaVo.INDEX_FIELD.SOURCE_STATUS.toString(), srcStatuses));
					recordQuery.append(" AND ");
				}

				if (supplStatuses != null) {

					if (recordQuery.length() > 0) {
						cleanQueryString(recordQuery);
						recordQuery.append(" AND ");
					}

					supplStatuses.add(String.valueOf(3));

					recordQuery.append(buildOrQuery(MediaVo.INDEX_FIELD.SUPPL_STATUS.toString(), supplStatuses));
					recordQuery.append(" AND ");
				}

				if (labelMediaIds != null) {
					if (starredMediaIds != null && !starredMediaIds.isEmpty()) {
						if (starredMediaIdString.equals("1")) {
							labelMediaIds.retainAll(starredMediaIds);
						} else {
							labelMediaIds.removeAll(starredMediaIds);
						}

						if (labelMediaIds.isEmpty()) {
							return null;
						}
					}

				} else if ("1".equals(starredMediaIdString)) {
					labelMediaIds = starredMediaIds;
				}

				if (CollectionUtils.isNotEmpty(labelMediaIds) && !"0".equals(labelIdString)) {

					StringBuilder tempSbForRecordsAndItsMedias = new StringBuilder();
					StringBuilder tempSbForOrphanMedias = new StringBuilder();
					StringBuilder tempSbForOrphanRecords = new StringBuilder();

					for (String medId : labelMediaIds) {
						LunaCollectionId liColId = new LunaCollectionId(InscribeMedia.getCollectionIdString(medId));

						if (collectionIds == null || collectionIds.contains(liColId)) {
							String mediaId = InscribeMedia.getMediaId(medId, true);
							String recordId = InscribeMedia.getRecordId(medId, true);

							if (StringUtils.isNotEmpty(recordId) && StringUtils.isNotEmpty(mediaId)) {
								tempSbForRecordsAndItsMedias.append(
										SolrRepositorySearcher.escapeCollectionSeparator(medId)).append(" ");
							} else if (StringUtils.isNotEmpty(mediaId)) {
								tempSbForOrphanMedias.append(mediaId).append(" ");
							} else if (StringUtils.isNotEmpty(recordId)) {
								tempSbForOrphanRecords.append(recordId).append(" ");
							}
						}
					}

					if (recordQuery.length() != 0) {
						cleanQueryString(recordQuery);
						recordQuery.append(" AND (");
					} else {
						recordQuery.append("(");
					}

					if (tempSbForRecordsAndItsMedias.length() > 0) {
						recordQuery.append(SearchDAO.INTERNAL._ID.toString()).append(":(")
								.append(tempSbForRecordsAndItsMedias).append(") ");
					}

					if (tempSbForOrphanMedias.length() > 0) {
						recordQuery.append(SearchDAO.INTERNAL._MEDIAID).append(":(").append(tempSbForOrphanMedias)
								.append(") ");
					}
					if (tempSbForOrphanRecords.length() > 0) {
						recordQuery.append(SearchDAO.INTERNAL._RECORDID).append(":(").append(tempSbForOrphanRecords)
								.append(") ");
					}

					recordQuery.append(") ");

				} else if ("0".equals(starredMediaIdString) && starredMediaIds != null && starredMediaIds.size() > 0) {

					StringBuilder tempSbForRecordsAndMedias = new StringBuilder();
					StringBuilder tempSbForOrphanMedias = new StringBuilder();
					StringBuilder tempSbForOrphanRecords = new StringBuilder();

					for (String imId : starredMediaIds) {
						String collectionIdString = InscribeMedia.getCollectionIdString(imId);

						if (collectionIds == null || collectionIds.contains(new LunaCollectionId(collectionIdString))) {
							String mediaId = InscribeMedia.getMediaId(imId, true);
							String recordId = InscribeMedia.getRecordId(imId, true);

							if (StringUtils.isNotEmpty(recordId) && StringUtils.isNotEmpty(mediaId)) {
								tempSbForRecordsAndMedias.append(
										SolrRepositorySearcher.escapeCollectionSeparator(imId)).append(" ");
							} else if (StringUtils.isNotEmpty(mediaId)) {
								tempSbForOrphanMedias.append(mediaId).append(" ");
							} else if (StringUtils.isNotEmpty(recordId)) {
								tempSbForOrphanRecords.append(recordId).append(" ");
							}
						}
					}

					StringBuilder tmpSb = new StringBuilder("-(");

					if (tempSbForRecordsAndMedias.length() > 0) {
						tmpSb.append(SearchDAO.INTERNAL._ID.toString()).append(":(").append(tempSbForRecordsAndMedias)
								.append(") ");
					}

					if (tempSbForOrphanMedias.length() > 0) {
						tmpSb.append(SearchDAO.INTERNAL._MEDIAID).append(":(").append(tempSbForOrphanMedias)
								.append(") ");
					}

					if (tempSbForOrphanRecords.length() > 0) {
						tmpSb.append(SearchDAO.INTERNAL._RECORDID).append(":(").append(tempSbForOrphanRecords)
								.append(") ");
					}

					if (!tmpSb.toString().equals("-(")) {
						tmpSb.append(") ");

						if (recordQuery.length() != 0) {
							cleanQueryString(recordQuery);
							recordQuery.append(" AND ");
						} else {
							recordQuery.append("(*) AND ");
						}

						recordQuery.append(tmpSb);
					}
				}
			}
		}

		long time2 = new Date(time1).getTime();
		time1 = new Date().getTime();
		logger.debug("**********************Time for building query   = " + (time1 - time2));

		StringBuilder filterQuery = null;
		if (collectionIds != null && !collectionIds.isEmpty()) {

			filterQuery = new StringBuilder();
			String filterQueryForRecords = null;
			StringBuilder restrictedFilterQuery = null;

			if (!restrictionOptionString.isEmpty()) {
				restrictedFilterQuery = new StringBuilder();

				if (restrictionOptionString.equals(String.valueOf(0))) {
					restrictedFilterQuery.append("-" + SearchDAO.INTERNAL._RECORD_RESTRICTED_TO.toString() + ":*"
							+ " AND -" + SearchDAO.INTERNAL._MEDIA_RESTRICTED_TO.toString() + ":*");
				} else if (restrictionOptionString.equals(String.valueOf(1))) {
					restrictedFilterQuery.append(SearchDAO.INTERNAL._MEDIA_RESTRICTED_TO.toString() + ":*" + " AND -"
							+ SearchDAO.INTERNAL._RECORD_RESTRICTED_TO.toString() + ":*");
				} else if (restrictionOptionString.equals(String.valueOf(2))) {
					restrictedFilterQuery.append(SearchDAO.INTERNAL._RECORD_RESTRICTED_TO.toString() + ":*" + " AND "
							+ SearchDAO.INTERNAL._MEDIA_RESTRICTED_TO.toString() + ":*");
				} else if (restrictionOptionString.equals(String.valueOf(3))) {
					restrictedFilterQuery.append("(" + SearchDAO.INTERNAL._RECORD_RESTRICTED_TO.toString() + ":*"
							+ " OR " + SearchDAO.INTERNAL._MEDIA_RESTRICTED_TO.toString() + ":* )");
				}

				if (StringUtils.isNotBlank(permittedUserString)) {

					recordQuery.append(SearchDAO.INTERNAL._MEDIA_RESTRICTED_TO.toString()).append(":")
							.append(permittedUserString);
				}
			}

			for (LunaCollectionId eachCollectionId : collectionIds) {

				if (!eachCollectionId.isValidCollection()) {
					filterQueryForRecords = SearchDAO.INTERNAL._COLLECTION.toString() + ":"
							+ SolrRepositorySearcher.cleanCollectionId(eachCollectionId.toString()) + " AND ("
							+ SearchDAO.INTERNAL._MEDIA_CREATED_BY.toString() + ":" + user.getId() + " OR "
							+ MediaVo.INDEX_FIELD.IS_PUBLIC + ":1* )";
				} else {
					filterQuery.append(SolrRepositorySearcher.cleanCollectionId(eachCollectionId.toString()))
							.append(" ");
				}
			}

			if (filterQuery.length() > 0) {
				filterQuery.insert(0, SearchDAO.INTERNAL._COLLECTION.toString() + " :(").append(")");
			}

			if (filterQueryForRecords != null) {
				filterQuery.insert(0, "(");
				filterQuery.append("(").append(filterQueryForRecords).append("))");
			}

			if (restrictedFilterQuery != null) {
				filterQuery.append(" AND " + restrictedFilterQuery);
			}

			filterQuery.insert(0, "(").append(")");
		}

		// exclude referenced media that have no record
		filterQuery.append("AND NOT (" + MediaVo.INDEX_FIELD.IS_REFERENCED.toString() + ":true AND NOT "
				+ SearchDAO.INTERNAL._RECORDID + ":[* TO *])");

		SearchResponseDAO entityResults = null;
		SearchResponseDAO recordResults = null;
		Map<String, Map<String, String>> entitySummaryFieldValues = null;

		if (entityQueries.size() == 0 && recordQuery.length() == 0) {
			recordQuery.append("*");
		}

		if (recordQuery.length() > 0 || entityQueries.size() > 0) {

			if (entityQueries.size() > 0) {

				recordQuery.insert(0, "(");
				for (String entityQuery : entityQueries) {

					entityResults = findRecords(null, Template.entityType.Independent, null, entityQuery.toString(),
							filterQuery == null ? null : filterQuery.toString(), fields, sort, facets, 0,
							-1, user);

					if (entityResults != null && entityResults.size() > 0) {
						fields.add(SearchDAO.INTERNAL._RELATED_ENTITY.toString());

						if (isOrOperator || recordQuery.toString().trim().endsWith(" AND")
								|| recordQuery.toString().trim().length() <= 1) {
							recordQuery.append(" ");
						} else {
							recordQuery.append(" AND ");
						}

						recordQuery.append(SearchDAO.INTERNAL._RELATED_ENTITY.toString() + ":(");

						for (int i = 0, n = entityResults.size(); i < n; i++) {

							Map<String, java.util.Collection<Object>> eachRecord = entityResults.getResults(i);
							String id = (String) eachRecord.get(SearchDAO.INTERNAL._ID.toString()).iterator().next();

							recordQuery.append(SolrRepositorySearcher.escapeCollectionSeparator(id) + " ");
							Map<String, String> summaryColumnValuesMap = null;

							for (String eachField : eachRecord.keySet()) {
								if (!SearchDAO.INTERNAL.isKey(eachField)) {
									if (summaryColumnValuesMap == null) {
										summaryColumnValuesMap = new HashMap<String, String>();
									}

									summaryColumnValuesMap.put(entityResults.cleanFieldName(eachField), (String) eachRecord
											.get(eachField).iterator().next());
								}
							}

							if (summaryColumnValuesMap != null) {
								if (entitySummaryFieldValues == null) {
									entitySummaryFieldValues = new HashMap<String, Map<String, String>>();
								}

								entitySummaryFieldValues.put(id, summaryColumnValuesMap);
							}
						}

						recordQuery.append(")");

					} else if (!isOrOperator) {
						return null;
					}
				}
				recordQuery.append(")");

			}

			if (recordQuery.length() > 0) {

				if (fields == null) {
					fields = new ArrayList<String>();
				}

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

				if (collectionIds.size() == 1 && !collectionIds.get(0).isValidCollection()) {

					recordResults = findRecords(collectionIds.get(0), Template.entityType.Media, null, recordQuery
							.toString(), filterQuery == null ? null : filterQuery.toString(), fields, sort,
							facets, start, maxResults, user);
				} else {
					StringBuilder fullFilterQuery = new StringBuilder();

					if (filterQuery != null) {
						fullFilterQuery.append(filterQuery);
						fullFilterQuery.append(" AND ");
					}

					fullFilterQuery.append(SearchDAO.INTERNAL._TYPE).append(" :(");
					fullFilterQuery.append(Template.entityType.InscribeMedia.toString()).append(" ");
					fullFilterQuery.append(Template.entityType.Record.toString()).append(" ");
					fullFilterQuery.append(Template.entityType.Media.toString()).append(")");

					fields.add(SearchDAO.INTERNAL._RECORDID.toString());
					fields.add(SearchDAO.INTERNAL._STATUS.toString());
					fields.add(SearchDAO.INTERNAL._COMMIT.toString());

					recordResults = findRecords(collectionIds.size() == 1 ? collectionIds.get(0) : null, null, null,
							recordQuery.toString(), fullFilterQuery.toString(), fields, sort, facets,
							start, maxResults, user);
				}

			}

			time2 = new Date(time1).getTime();
			time1 = new Date().getTime();
			logger.debug("**********************Time for searching records  = " + (time1 - time2));
		}

		time2 = new Date(time1).getTime();
		time1 = new Date().getTime();
		logger.debug("**********************Time for searching media = " + (time1 - time2));

		if (recordResults != null && recordResults.size() > 0) {

			totalFound = recordResults.totalNumFound();
			medias = new ArrayList<InscribeMedia>(recordResults.size());
			Collection col = null;

			for (int i = 0, n = recordResults.size(); i < n; i++) {

				Map<String, java.util.Collection<Object>> fieldValueMap = recordResults.getResults(i);
				LunaCollectionId lunaCollectionId = new LunaCollectionId(SolrSearchResponse
						.getLunaCollectionId(fieldValueMap));

				if (lunaCollectionId == null || !lunaCollectionId.isValid()) {
					continue;
				}

				col = CollectionService.getCollectionById(lunaCollectionId);

				String mediaId = null;
				String recordId = null;
				InscribeMedia media = null;

				if (fieldValueMap.containsKey(SearchDAO.INTERNAL._MEDIAID.toString())) {
					mediaId = (String) fieldValueMap.get(SearchDAO.INTERNAL._MEDIAID.toString()).iterator().next();
					media = constructMedia(fieldValueMap, col, user);
				}

				Map<String, String> summaryColumnValues = null;
				final int MAX_SUMMARY_COLUMN_COUNT = 4;
				int summaryColumnCount = 0;

				if (!lunaCollectionId.isValidCollection()) {
					if (displayFields != null && displayFields.containsKey(lunaCollectionId)) {
						for (String field : displayFields.get(lunaCollectionId)) {
							if (summaryColumnCount < MAX_SUMMARY_COLUMN_COUNT) {
								if (!(MediaVo.INDEX_FIELD.isIndexField(field)) && !SearchDAO.INTERNAL.isKey(field)) {
									field = MediaVo.getSolrInternalFieldName(field);
								} else {
									field = searcher.getInternalFieldName(field, null, null);
								}

								if (fieldValueMap.containsKey(field)) {
									if (summaryColumnValues == null) {
										summaryColumnValues = new LinkedHashMap<String, String>();
									}
									String value = (String) fieldValueMap.get(field).iterator().next();

									if (StringUtils.isNotEmpty(value)) {
										summaryColumnValues.put(MediaVo.cleanMediaFieldNameForDisplay(field),
												value);
										summaryColumnCount++;
									}
								}
							}
						}
					}
				} else {

					if (fieldValueMap.containsKey(SearchDAO.INTERNAL._RECORDID.toString())) {
						recordId = (String) fieldValueMap.get(SearchDAO.INTERNAL._RECORDID.toString()).iterator().next();
					}

					List<String> fieldsToBeDisplayed = displayFields == null ? null
							: displayFields.get(lunaCollectionId);
					if (CollectionUtils.isNotEmpty(fieldsToBeDisplayed)) {
						Template template = getSchema(lunaCollectionId).getTemplate();
						for (String field : fieldsToBeDisplayed) {
							Iterator<String> it = fieldValueMap.keySet().iterator();
							boolean isLookedFor = false;
							while (!isLookedFor && it.hasNext()) {
								String entityFieldName = it.next();
								if (field.equals(recordResults.cleanFieldName(entityFieldName))) {
									if (summaryColumnValues == null) {
										summaryColumnValues = new LinkedHashMap<String, String>();
									}
									summaryColumnValues.put(template.getDisplayName(field), String
											.valueOf(fieldValueMap.get(entityFieldName).iterator().next()));
									isLookedFor = true;
								}
							}

							if (!isLookedFor && entitySummaryFieldValues != null
									&& fieldValueMap.containsKey(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {

								for (Object entityId : fieldValueMap.get(SearchDAO.INTERNAL._RELATED_ENTITY
										.toString())) {
									if (entitySummaryFieldValues.containsKey(entityId.toString())
											&& entitySummaryFieldValues.get(entityId.toString()).containsKey(field)) {
										if (summaryColumnValues == null) {
											summaryColumnValues = new LinkedHashMap<String, String>();
										}

										summaryColumnValues.put(template.getDisplayName(field),
												entitySummaryFieldValues.get(entityId.toString()).get(field));
									}
								}
							}
						}
					}
				}

				boolean isCommitted = true;
				short status = 0;

				if (fieldValueMap.get(SearchDAO.INTERNAL._COMMIT.toString()) != null) {
					isCommitted = Boolean.parseBoolean((String) fieldValueMap.get(SearchDAO.INTERNAL._COMMIT
							.toString()).iterator().next());
				}

				if (fieldValueMap.get(SearchDAO.INTERNAL._STATUS.toString()) != null) {
					status = Short.parseShort((String) fieldValueMap.get(SearchDAO.INTERNAL._STATUS.toString())
							.iterator().next());
				} else if (SolrRepositorySearcher.cleanCollectionId("DEFAULT~0~0").equals(
						fieldValueMap.get(SearchDAO.INTERNAL._COLLECTION.toString()).iterator().next())
						&& fieldValueMap.get(SearchDAO.INTERNAL._MEDIA_STATUS.toString()) != null) {
					status = Short.parseShort((String) fieldValueMap.get(
							SearchDAO.INTERNAL._MEDIA_STATUS.toString()).iterator().next());
				}

				String thisMediaId = InscribeMedia.constructId(lunaCollectionId, recordId, mediaId);

				if (starredMediaIds != null && starredMediaIdString.equals("0")
						&& starredMediaIds.contains(thisMediaId)) {
					continue;
				}

				if ("0".equals(labelIdString) && labelMediaIds != null && labelMediaIds.contains(thisMediaId)) {
					continue;
				}

				InscribeMedia im = null;
				try {
					im = new InscribeMedia(lunaCollectionId, recordId, media, isCommitted, status,
							summaryColumnValues, getCollectionOwner(col.getId().toString()));
				} catch (Exception any) {
					logger.error("Could not create InscribeMedia: " + (recordId != null ? recordId : ""),
							any);
					continue;
				}

				if (fieldValueMap.get(SearchDAO.INTERNAL._MEDIA_RESTRICTED_TO.toString()) != null) {
					String[] permittedIds = StringUtils.split((String) fieldValueMap.get(
							SearchDAO.INTERNAL._MEDIA_RESTRICTED_TO.toString()).iterator().next(), ",");
					for (int k = 0; k < permittedIds.length; k++) {
						im.addPermittedUsers(permittedIds[k]);
					}
				}
				medias.add(im);
				index++;

				if (maxResults > 0 && index >= maxResults) {
					break;
				}
			}

			time2 = new Date(time1).getTime();
			time1 = new Date().getTime();
			logger.debug("**********************Time for record-media result = " + (time1 - time2));

			try {
				Map<String, Long> facetFields = recordResults.getFacets(SearchDAO.INTERNAL._MEDIA_RESTRICTED_TO
						.toString());
				if (facetFields != null) {
					for (String field : facetFields.keySet()) {
						facetList.add(new Facet(field, facetFields.get(field).intValue(),
								SearchDAO.INTERNAL._MEDIA_RESTRICTED_TO.toString()));
					}
				}
			} catch (Exception any) {
			}

		}

		time1 = new Date().getTime();
		logger.debug("**********************Time for searching media = " + (time1 - startTime));

		InscribeMediaSearchResult result = new InscribeMediaSearchResult(totalFound, medias);
		result.setFacetList(facetList);

		return result;
	}

}
