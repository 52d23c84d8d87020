package com.selmevia.orion.editor.domain.service;

import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.service.CollectionService;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.Entity;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.InscribeMediaSearchResult;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.MediaVo.INDEX_FIELD;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.support.CollectionTools;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchDAO.INTERNAL;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang.StringUtils;

public class Editor {

	public List<InscribeMedia> getAuthorities(LunaCollectionId lunaCollectionId, String entityName, String query,
													int start, int length, User user) throws Exception {

		final Template template = getSchema(lunaCollectionId).getTemplate();
		List<InscribeMedia> authorityList = null;

		Entity authority = Entity.getEntity(template.getPrimaryEntity(), entityName);

		if (authority != null && authority.isIndependentEntity() && authority.hasChildren()) {
			List<String> fields = new ArrayList<String>();

			fields.add(SearchDAO.INTERNAL._ID.toString());
			fields.add(SearchDAO.INTERNAL._STATUS.toString());
			fields.add(SearchDAO.INTERNAL._COMMIT.toString());

			// The display fields of the authority are requested next to the internal id, status
			// and commit fields.
			fields.addAll(authority.getFieldDisplayMap(true).keySet());

			SearchResponseDAO results = findRecords(lunaCollectionId, Template.entityType.Independent, entityName,
					query, fields, null, null, start, length, user);

			if (results != null && results.size() > 0) {

				authorityList = new ArrayList<InscribeMedia>();

				// Rows are walked from last to first, so the authorities come out in the reverse
				// of the search order.
				for (int i = results.size() - 1; i >= 0; i--) {
					Map<String, java.util.Collection<Object>> fieldValueMap = results
							.getResults(i);
					String id = ((List) fieldValueMap
							.get(SearchDAO.INTERNAL._ID.toString())).get(0).toString();
					// The raw _ID value is passed through getAuthorityId before it becomes the
					// media id.
					id = CollectionTools.getAuthorityId(id);

					// With no _COMMIT field a record counts as committed, and with no _STATUS
					// field its status is 0.
					boolean isCommitted = true;
					short status = 0;

					if (fieldValueMap.get(SearchDAO.INTERNAL._COMMIT.toString()) != null) {
						isCommitted = Boolean
								.parseBoolean((String) ((List) fieldValueMap
										.get(SearchDAO.INTERNAL._COMMIT.toString()))
										.get(0));
					}

					if (fieldValueMap.get(SearchDAO.INTERNAL._STATUS.toString()) != null) {
						status = Short
								.parseShort((String) ((List) fieldValueMap
										.get(SearchDAO.INTERNAL._STATUS.toString()))
										.get(0));
					}

					Iterator<String> eachRecordFields = fieldValueMap
							.keySet().iterator();

					Map<String, String> summaryValues = new HashMap<String, String>();
					while (eachRecordFields.hasNext()) {
						String recordSearchField = eachRecordFields.next();
						// Internal keys such as _ID, _STATUS and _COMMIT are kept out of the
						// summary; only the first value of every other field is used.
						if (!SearchDAO.INTERNAL
								.isKey(recordSearchField)) {
							String fieldName = results
									.cleanFieldName(recordSearchField);
							String fieldValue = (String) ((List) fieldValueMap
									.get(recordSearchField)).get(0);

							// Empty values are left out, so a summary may lack some display
							// fields.
							if (StringUtils.isNotEmpty(fieldValue)) {
								summaryValues.put(fieldName, fieldValue);
							}
						}
					}

					authorityList.add(new InscribeMedia(lunaCollectionId, id, null, isCommitted, status,
							summaryValues, getCollectionOwner(lunaCollectionId.toString())));
				}
			}
		}

		// Null, not an empty list, when the entity is not found, is not an independent entity with
		// children, or the search finds nothing.
		return authorityList;
	}

	public InscribeMediaSearchResult findMedia(LunaCollectionId lunaCollectionId, final String query,
												final String filterQuery,
												final java.util.Collection<String> fields,
												final java.util.Collection<String> sort,
												final java.util.Collection<String> facets, final User user) throws Exception {
		// Starts at row 0 and asks for the default page size.
		return findMedia(lunaCollectionId, query, filterQuery, fields, sort, facets, 0, this.getDefaultResultsSize(), user);
	}

	public InscribeMediaSearchResult findMedia(LunaCollectionId lunaCollectionId, final String query,
												java.util.Collection<String> fields, final java.util.Collection<String> sort,
												final java.util.Collection<String> facets, final int start, final int length, User user) throws Exception {

		// A null field list is replaced; a given list is added to in place, so it must be
		// modifiable.
		if (fields == null)
            fields = new ArrayList<String>();
        fields.add(INTERNAL._MEDIAID.toString());
        fields.add(INTERNAL._REFERENCE_MEDIAID.toString());
        fields.add(INDEX_FIELD.IS_REFERENCED.toString());
        fields.add(INDEX_FIELD.FILENAME.toString());
        fields.add(INDEX_FIELD.URLSIZE0.toString());
        fields.add(INDEX_FIELD.URLSIZE1.toString());
        fields.add(INDEX_FIELD.URLSIZE2.toString());
        fields.add(INDEX_FIELD.MEDIA_TYPE.toString());
        fields.add(INTERNAL._MEDIA_STATUS.toString());
        
        // This form takes no filter, so only the media-id filter of the full search applies.
        final String filterQuery = null;
        
        return findMedia(lunaCollectionId, query, filterQuery, fields, sort, facets, start, length, user);
	}

	public InscribeMediaSearchResult findMedia(LunaCollectionId lunaCollectionId, final String query,
			final String filterQuery, java.util.Collection<String> fields, final java.util.Collection<String> sort,
			final java.util.Collection<String> facets, final int start, final int length, User user) throws Exception {

		final String internalFilterQuery;
		
		// Only match rows that carry a media id
		if (filterQuery != null && filterQuery.length() > 0) {
			// The caller's filter is kept and narrowed with AND, so only rows with some media id
			// are matched, e.g. "a:b" becomes "a:b AND " plus the media-id range clause.
			internalFilterQuery = filterQuery + " AND " + INTERNAL._MEDIAID.toString() + ":[* TO *]";
		} else {
			internalFilterQuery = INTERNAL._MEDIAID.toString() + ":[* TO *]";
		}
		if (fields == null)
			fields = new ArrayList<String>();
		fields.add(INTERNAL._MEDIAID.toString());
		fields.add(INTERNAL._MEDIA_STATUS.toString());
		fields.add(INTERNAL._MEDIA_COMMIT.toString());
		// Callers' field names come first, then the internal media fields; a duplicate of a caller
		// field may be appended, and the caller's own collection gets these additions.
		fields.add(INTERNAL._REFERENCE_MEDIAID.toString());
		fields.add(INDEX_FIELD.IS_REFERENCED.toString());
		fields.add(INDEX_FIELD.FILENAME.toString());
		fields.add(INDEX_FIELD.URLSIZE0.toString());
		fields.add(INDEX_FIELD.URLSIZE1.toString());
		fields.add(INDEX_FIELD.URLSIZE2.toString());
		fields.add(INDEX_FIELD.MEDIA_TYPE.toString());
		final SearchResponseDAO results = findRecords(lunaCollectionId, null,
		 null, query, internalFilterQuery, fields, sort, facets, start,
		 length,
		 null,
		 user);

		List<InscribeMedia> mediaResults = null;
		int totalCount = 0;

		if (results != null) {
			Collection collection = CollectionService.getCollectionById(lunaCollectionId);
			
			int n = results.size();
			// totalCount is the overall hit count from the search, not the size of this page of
			// rows.
			totalCount = results.totalNumFound();
			mediaResults = new ArrayList<>();

			List<String> mediaIdList = new ArrayList<String>();

			for (int i = 0; i < n; i++) {

				Map<String, java.util.Collection<Object>> resultRow = results.getResults(i);

				// A media id may appear in several rows; keep only its first occurrence
				String mediaId = (String) ((List<?>) resultRow.get(INTERNAL._MEDIAID.toString())).get(0);
				
				// Rows keep the search order; a media id seen again is dropped, so the list may be
				// shorter than the row count while totalCount still reports the total number
				// found.
				if (!mediaIdList.contains(mediaId)) {
					mediaResults.add(constructMedia(resultRow, collection, user));
					mediaIdList.add(mediaId);
				}
			}
		}

		// With no search response the result has a count of 0 and a null media list rather than an
		// empty one.
		return new InscribeMediaSearchResult(totalCount, mediaResults);
	}

    public InscribeMediaSearchResult findRecordMedia(List<LunaCollectionId> collectionIds, User user,
        final String query, final String includeMediaFilter, final String excludeMediaFilter, final boolean isQuickSearch,
        final java.util.Collection<String> fields, final java.util.Collection<String> sort,
        final java.util.Collection<String> facets, final int start, final int maxResults) throws Exception {
        
        // The mapping fields argument is passed as null.
        return findRecordMedia(collectionIds, user, query, includeMediaFilter, excludeMediaFilter, isQuickSearch,
                fields, null, sort, facets, start, maxResults);
        
    }
}
