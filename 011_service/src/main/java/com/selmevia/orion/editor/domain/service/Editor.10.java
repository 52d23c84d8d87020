package com.selmevia.orion.editor.domain.service;

import com.selmevia.inscribe.domain.CloudStorageProperty;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.FileImportStatus;
import com.selmevia.inscribe.domain.Filter;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.MediaBatch;
import com.selmevia.inscribe.domain.jaxb.FileImportStatusList;
import com.selmevia.inscribe.service.CollectionService;
import com.selmevia.inscribe.service.FileImportStatusService;
import com.selmevia.inscribe.service.MediaFilterService;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.lucene.SolrRepositorySearcher;
import com.selmevia.orion.editor.support.MediaManagerDAO;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.dom4j.Element;
import org.dom4j.Node;

public class Editor {
	private static final Logger logger = Logger.getLogger (Editor.class);
	protected Hashtable <LunaCollectionId, List<String>> collectionMediaFields = new Hashtable <LunaCollectionId, List<String>>();
	protected SearchDAO searcher = null;
	protected MediaManagerDAO mediaManager = null;
	protected FileImportStatusService fileImportStatusService;

	/**
	 * method to get all the filters created by a user
	 * 
	 * @param user - user whose filters are requested
	 * @return list of filters of the user
	 * @throws Exception
	 */
	
	public List<Filter> getAllFiltersForUser(User user)throws Exception{
		
		List<Filter> userFilterList = null;

		MediaFilterService filterService = new MediaFilterService();
		userFilterList = filterService.getAllFiltersForUser(user.getId());

		return userFilterList;
	}

	/**
	 * method to get filters to put on query bar, does not throw exception
	 * 
	 * @param user
	 * @return list of MediaFilter objects, null on error
	 */
	public List<Filter> getFilterQuickListForUser(User user){
		
		List<Filter> userFilterList = null;
		
		MediaFilterService filterService = new MediaFilterService();
		try {
			// Failures are logged and swallowed, so the result is null on error.
			userFilterList = filterService.getFilterQuickListForUser (user.getId());
		} catch (Exception e) {
			logger.error ("Error while gettng quick search list for user="+user.getId(), e);
		}

		return userFilterList;
	}

	/**
	 * gets the info for a particular MediaFilter
	 * 
	 * @param filterId - unique id of the filter
	 * @param user - user requesting the filter
	 * @return the MediaFilter object, null if it is neither owned by the user nor public
	 * @throws Exception
	 */
	public Filter getFilter(int filterId, User user) throws Exception{
		
		Filter filter = null;

		MediaFilterService filterService = new MediaFilterService();
        filter = filterService.getFilter(filterId);
		
		// The filter is returned only when the caller owns it or it is public. Ownership is
		// compared with ==, which compares values for primitive ids.
		if(filter != null && (filter.getOwnerId()==user.getId() || filter.isPublic()))
			return filter;
		else
			return null;
	}

	/**
	 * gets information for particular BatchInfo
	 * 
	 * @param lunaCollectionId - id of collection that the batch is for
	 * @param batchId - unique id of the batch info
	 * @param user - the user requesting the batch information
	 * @return the batch, null on error
	 */
	public MediaBatch getMediaBatch(LunaCollectionId lunaCollectionId, String batchId, User user){

		MediaBatch mediaBatch = null;
		// The collection is looked up outside the try block, so a failure in the lookup is not
		// caught here. Likewise, a null collection makes the log line in the catch block fail.
		Collection lunaCollection = CollectionService.getCollectionById(lunaCollectionId);
		try {
			// A batchId that is not numeric throws NumberFormatException here. The catch block
			// logs it and the method returns null.
			mediaBatch = mediaManager.getBatch(lunaCollection, Long.parseLong(batchId), true);
		} catch (Exception e) {
			logger.error ("Error while getting batch list for user="+user.getId()+", collection = "+lunaCollection.getCollectionIdString(), e);
		}
		return mediaBatch;
	}
	
	/**
	 * gets the batches of the collection, or of the given user when the collection id is not a valid collection
	 * 
	 * @param lunaCollectionId
	 * @param user
	 */

	public List<MediaBatch> getMediaBatches(LunaCollectionId lunaCollectionId, User user) {
		return getMediaBatches(lunaCollectionId, user, -1);
	}
	
	/**
	 * gets the batches of the collection filtered on the given batchType, or of the given user
	 * when the collection id is not a valid collection; sorted by descending batch id
	 * 
	 * @param lunaCollectionId
	 * @param user
	 * @param batchType
	 */

	public List<MediaBatch> getMediaBatches(LunaCollectionId lunaCollectionId, User user, int batchType) {
		
		List<MediaBatch> mediaBatches = null;
		Collection lunaCollection = CollectionService.getCollectionById(lunaCollectionId);
		try {
			// For a collection id that is not valid, batchType is ignored and the batches are
			// those of the user.
			if (lunaCollectionId.isValidCollection()) {
				mediaBatches = mediaManager.getBatchList(lunaCollection, batchType);
			} else {
				mediaBatches = mediaManager.getBatchListByUser(lunaCollection, user.getId());
			}
		} catch (Exception e) {
			logger.error ("Error while getting batch list for user="+user.getId()+", collection = "+lunaCollection.getCollectionIdString(), e);
		}
		
		// The raw Comparator casts both arguments to MediaBatch, so the list may hold only
		// MediaBatch objects.
		Comparator idComparator = new Comparator(){
			public int compare (Object c1, Object c2) {
				// Batches are ordered by descending batch id. The long difference is narrowed to
				// int, so ids further apart than the int range can give a result with the wrong
				// sign.
				long diff = ( (MediaBatch) c2).getBatchId() - ( (MediaBatch) c1).getBatchId();
				return (int) diff;
			}
		};

		if (mediaBatches != null) {
			Collections.sort(mediaBatches, idComparator);
		}
		return mediaBatches;
	}

	
	/**
	 * saves the given filter, updating it if it already has an id
	 * 
	 * @param filter - the filter you want to save
	 * @throws Exception
	 */
	public void saveFilter(Filter filter) throws Exception {
		
		MediaFilterService filterService = new MediaFilterService();
		// A positive id means the filter already exists. Zero or a negative id creates a new
		// filter.
		if(filter.getId() > 0) {
			filterService.updateFilter(filter);			
		} else {
			filterService.createFilter(filter);
		}
	}


	
	
	/**
	 * gets the media fields that have values for media in the given collection, using the indexed "field_..._s" fields as facets
	 * 
	 * @param lunaCollectionId - id of the collection
	 */
	private List<String> getAllMediaFields (LunaCollectionId lunaCollectionId) {

		List<String> fieldList = null;
		try {
			List<String> mediaFacetFieldList = new ArrayList<String>();
			java.util.Collection<String> allIndexedFields =  searcher.getAllIndexedFieldNames();
			if (CollectionUtils.isNotEmpty(allIndexedFields)) {
				for (String fieldName : allIndexedFields) {
					// Only indexed names of the form field_X_s count as media facet fields. The
					// final "_s" is cut off before they are used as facets, so field_3_s becomes
					// field_3.
					if (fieldName.startsWith("field_") && fieldName.endsWith("_s")) {
						mediaFacetFieldList.add(fieldName.substring(0, fieldName.length()-2));
					}
				}
			}
			// Asks for matches of any document that has a media id, in the range 0 to 1, together
			// with the facets. The facet counts are the only thing read from the response.
			SearchResponseDAO searchResult = findRecords(lunaCollectionId, null, null, SearchDAO.INTERNAL._MEDIAID+":[* TO *] ",
					null, null, mediaFacetFieldList, 0, 1);
			if (searchResult!=null) {
				// The keys of the facet map become the field list, so the order follows the map
				// returned here. If there is no response or no facets, the method returns null.
				Map<String, Integer> facetFields = searchResult.getFacetFields(1);
				if (facetFields!=null) {
					fieldList = new ArrayList<String>(facetFields.keySet());
				}
			}
		} catch (Exception e) {
			logger.error ("getAllMediaFields", e);
		}
		return fieldList;
	}
	
	/**
	 * method to get media fields on the given collection
	 * 
	 * @param lunaCollectionId - id of the collection user is currently viewing
	 * @return a map of media field names to display names sorted by display name, null if there are none
	 */
	public Map<String,String> getCollectionMediaFields(LunaCollectionId lunaCollectionId) {

		Map<String,String> mediaFields = null;
		// Returns null both when the cache is empty and when the collection has no entry, so
		// callers must handle null rather than an empty map.
		if (collectionMediaFields == null || collectionMediaFields.isEmpty()) {
			return null;
		} 
		List<String> fields = collectionMediaFields.get(lunaCollectionId); 
		if (fields != null && !fields.isEmpty()) {
			mediaFields = new LinkedHashMap<String,String> (fields.size());
			for (String eachField: fields) {
				String display = MediaVo.cleanMediaFieldNameForDisplay (eachField);
				// The cleaned field name is the key. Two raw fields that clean to the same name
				// leave only the last one's display name.
				mediaFields.put (MediaVo.cleanMediaFieldName(eachField), display);
			}
		}
		if (mediaFields == null) return null;
		else return Template.MapUtil.sortByValue(mediaFields);
	}
	
	public List<String> getCollectionMediaFieldList(LunaCollectionId lunaCollectionId) {

		List<String> fields = null;
		if (collectionMediaFields == null || collectionMediaFields.isEmpty()) {
			return null;
		} 
		fields = collectionMediaFields.get(lunaCollectionId);
		
		return fields;
	}
	
	/**
	 *gets a map of the record fields  available to a user on a particular collection. This 
	 *method gets the fields and also sorts them alphabetically
	 * 
	 * @param schema the schema of the collection
	 * @return a map containing record fields with the actual name (e.g. field_3_s) as the key. 
	 */
	public Map<String, String> getRecordFields(Schema schema, String part) {
		return getRecordFields(schema, part, true);
	}

	/**
	 *gets a map of the record fields  available to a user on a particular collection. This 
	 *method gets the fields and also sorts them alphabetically
	 * 
	 * @param schema the schema of the collection
	 * @param includeIndependentEntityFields - indicates if the independent entity fields must be included in the field list
	 * @return a map containing record fields with the actual name (e.g. field_3_s) as the key. 
	 */
	public Map<String, String> getRecordFields(Schema schema, String part, boolean includeIndependentEntityFields)
	{
		return getRecordFields(schema,part,includeIndependentEntityFields,true);
	}
	
	
	/**
	 *gets a map of the fields available to a user on a particular collection
	 * 
	 * @param schema the schema of the collection
	 * @param isAlphabetized: true indicates that sorting should be done
	 * @return a map containing all fields with the actual name (e.g. field_3_s) as the key. 
	 */
	public Map<String, String> getRecordFields(Schema schema, String part, boolean includeIndependentEntityFields, boolean isAlphabetized)
	{
		Map<String, String> fields = null;
		// Any other case, including a null schema, falls to the else branch and yields an empty
		// map.
		if (schema!=null && schema.getLunaCollectionId().isValidCollection()){
			List<String> flds = null;
			// With no part, the template's full display map is used as is, and the
			// independent-entity filter below is skipped. flds stays null, so the loop that
			// follows does not run.
			if (StringUtils.isEmpty(part)) fields = schema.getTemplate().getFieldDisplayMap();
			else flds = schema.getTemplate().listFields(part);
			// If the part has no fields, fields stays null here. sortByValue then receives null
			// when isAlphabetized is true.
			if ( CollectionUtils.isNotEmpty(flds)) {
				fields = new LinkedHashMap<String, String>();
				for(String f:flds) {
					// Independent-entity fields are dropped only when the caller asks for that.
					if (!includeIndependentEntityFields && schema.getTemplate().isIndependentEntityField(f)) continue;
					fields.put(f,schema.getTemplate().getDisplayName(f));
				}
			}
		} else {
			fields = new LinkedHashMap<String, String>();
		}
		
		if (isAlphabetized) fields = Template.MapUtil.sortByValue(fields);

		return fields;
	}
	
	
	public LinkedHashMap<String, String> getEntityFields(Schema schema, String entityName) {
		LinkedHashMap<String, String> fields = null;
		if (schema!=null && schema.getLunaCollectionId().isValidCollection()){
			List<String> flds = new ArrayList<String>();
			// The empty list built above is replaced right away by the template's result, which
			// may be null. CollectionUtils.isNotEmpty treats null as empty.
			flds =(List<String>) schema.getTemplate().getEntityFields(entityName);
			
			if ( CollectionUtils.isNotEmpty(flds)) {
				fields = new LinkedHashMap<String, String>();
				for(String f:flds) {
					fields.put(f,schema.getTemplate().getDisplayName(f));
				}
			}
		} else {
			fields = new LinkedHashMap<String, String>();
		}
		return fields;
	}

	
	

	/**
	 * 	method to get all owners of record and media by a list of collections
	 * */
	public List<String> getAllOwnersByCollections(List<String> collectionsIds) {
		List<String> ownerList = null;
		List<String> fields = new ArrayList<String>();
		fields.add(SearchDAO.INTERNAL._RECORD_CREATED_BY.toString());
		fields.add(SearchDAO.INTERNAL._MEDIA_CREATED_BY.toString());
		
		// Builds a query of the form _COLLECTION :(id1 id2 ), with each id passed through
		// cleanCollectionId. An empty list gives "()".
		StringBuilder query = new StringBuilder(SearchDAO.INTERNAL._COLLECTION.toString()).append(" :(");
		for(String lunaCollectionId : collectionsIds) {
			query.append(SolrRepositorySearcher.cleanCollectionId(lunaCollectionId)).append(" ");
		}
		query.append(")");
		
		StringBuilder filterQuery = new StringBuilder(SearchDAO.INTERNAL._TYPE.toString()).append(":(");
		filterQuery.append(Template.entityType.InscribeMedia).append(" ");
		filterQuery.append(Template.entityType.Record).append(" ");
		filterQuery.append(Template.entityType.Media).append(")");
		
		int from = 0;
		// The search covers at most the 10000 hits from 0 to 10000. Owners that appear only beyond
		// that range are not listed.
		int to = 10000;
		SearchResponseDAO searchResult = searcher.findRecords(null, null, null, null, query.toString(), filterQuery.toString(), fields, null, null, from, to);
		if(searchResult != null) {
			ownerList = new ArrayList<String>();
			int n = searchResult.size();
			for(int i = 0; i < n; i++) {
				List recordOwnerValues = (List) searchResult.getResults(i).get(SearchDAO.INTERNAL._RECORD_CREATED_BY.toString());
				// Only the first value of each created-by field is used. The contains check keeps
				// the list free of duplicates and keeps first-seen order. This check is linear for
				// each hit.
				if(CollectionUtils.isNotEmpty(recordOwnerValues) && !ownerList.contains( (String) recordOwnerValues.get(0))) {
					ownerList.add((String) recordOwnerValues.get(0));
				}
				
				List mediaOwnerValues = (List) searchResult.getResults(i).get(SearchDAO.INTERNAL._MEDIA_CREATED_BY.toString());
				if(CollectionUtils.isNotEmpty(mediaOwnerValues) && !ownerList.contains((String) mediaOwnerValues.get(0))) {
					ownerList.add((String) mediaOwnerValues.get(0));
				}
			}
		}
		return ownerList;
	}

	/**
	 * Trailing whitespace is removed first so that the operator checks below measure against the
	 * real end of the query. At most one trailing operator is removed.
	 */
	private void cleanQueryString (StringBuilder queryStr) {
		int length = queryStr.length();

		// get rid of whitespaces at the end of query string
		while(( length > 0) && (Character.isWhitespace(queryStr.charAt(length - 1)))) {
			queryStr.deleteCharAt(length - 1);
			length--;
		}
		// get rid of trailing ' AND
		if(queryStr.lastIndexOf(" AND") > length - 5) {
			queryStr.delete(length - 4, length);
			return;
		}
		// get rid of trailing ' OR
		if(queryStr.lastIndexOf(" OR") > length - 4) {
			queryStr.delete(length - 3, length);
			return;
		}
	}

	/**
	 * sets the properties of the given collection, such as headerGraphicUrl, theme, thumbnail,
	 * sort, oai, buy button, cloud storage and search box fields, from the document of the given schema.
	 */
	private void populateCollectionProperties(Collection c, Schema s) {

		Element root = s.getDocument().getRootElement();
		
		Element collectionInfo = root.element("collectionInfo");
		Element indexProperty = root.element("indexProperty");
		Element cloudProperty = root.element("cloud_storage");
		
		//********************************* WORKING WITH STRINGS *****************************************//
		if (collectionInfo != null) {
			
			c.setHeaderGraphicUrl(collectionInfo.elementText("headerGraphicUrl"));
			c.setTheme(collectionInfo.elementText("theme"));
			c.setCanonicalServerAddress(collectionInfo.elementText("canonicalServerAddress"));
			
			// A missing or non-numeric value leaves the current default group id unchanged.
			// Boolean.parseBoolean never throws, so useAsDefault becomes false when missing.
			try{ c.setDefaultGroupId(Integer.valueOf (collectionInfo.elementText("defaultGroupId"))); }catch(Exception e) {/*do nothing*/}
			try{ c.setUseAsDefault(Boolean.parseBoolean(collectionInfo.elementText("useAsDefault"))); }catch(Exception e) {/*do nothing*/}

			// A missing element gives null, and parseBoolean(null) is false, so every flag missing
			// from the document is set to false.
			c.setIsExifDisplayed(Boolean.parseBoolean(collectionInfo.elementText("is_exif_displayed")));
			c.setIsExifSearchable(Boolean.parseBoolean(collectionInfo.elementText("is_exif_searchable")));
			
			c.setIsIptcDisplayed(Boolean.parseBoolean(collectionInfo.elementText("is_iptc_displayed")));
			c.setIsIptcSearchable(Boolean.parseBoolean(collectionInfo.elementText("is_iptc_searchable")));
			
			c.setIsUserDefinedFieldsDisplayed(Boolean.parseBoolean(collectionInfo.elementText("is_user_defined_fields_displayed")));
			c.setIsUserDefinedFieldsSearchable(Boolean.parseBoolean(collectionInfo.elementText("is_user_defined_fields_searchable")));
			
			c.setIsXmpDisplayed(Boolean.parseBoolean(collectionInfo.elementText("is_xmp_displayed")));
			c.setIsXmpSearchable(Boolean.parseBoolean(collectionInfo.elementText("is_xmp_searchable")));
			
			c.setImageAnalysisEnabled(Boolean.parseBoolean(collectionInfo.elementText("is_image_analysis_enabled")));
			c.setIsUploadSource(Boolean.parseBoolean(collectionInfo.elementText("is_upload_source")));

			// get the thumbnail fields
			List<Node> thumbFieldNodes = collectionInfo.selectNodes("//descendant-or-self::thumb_fields/name");
			List<String> thumbFields = new ArrayList<String>();
			for(Node n: thumbFieldNodes) {
				thumbFields.add(((Element) (n)).getText());
			}
			c.setThumbFields(thumbFields);
			
			// get the sort fields
			List<Node> sortFieldNodes = collectionInfo.selectNodes("//descendant-or-self::sort_fields/name");
			List<String> sortFields = new ArrayList<String>();
			for(Node n: sortFieldNodes) {
				sortFields.add(((Element) (n)).getText());
			}
			c.setSortFields(sortFields);
			
			List<Node> relatedItemFieldNodes = collectionInfo.selectNodes("//descendant-or-self::related_item_fields/name");
			List<String> relatedItemFields = new ArrayList<String>();
			for(Node n: relatedItemFieldNodes) {
				relatedItemFields.add(((Element) (n)).getText());
			}
			c.setRelatedItemFields(relatedItemFields);
			
			Node defaultDateFieldNode = collectionInfo.selectSingleNode("//descendant-or-self::default_date_field/name");
			if (defaultDateFieldNode != null) {
				c.setDefaultDateField(((Element) (defaultDateFieldNode)).getText());
			}
			
			// get oai field maps and write them into HashMap
			List<Node> oaiMappingNodes = collectionInfo.selectNodes("//descendant-or-self::oai_mappings/oai_map");
			HashMap<String, ArrayList<String>> oaiMappings = new HashMap<String, ArrayList<String>>();
			for (Node n: oaiMappingNodes){
				 // A mapping without src_field_name is stored under the empty string. Mappings
				 // with no dc_field_name entries are skipped.
				 String srcField = n.selectSingleNode("./src_field_name")!=null?n.selectSingleNode("./src_field_name").getText():"";
				 ArrayList<String> dcFields = new ArrayList<String>();
				 List<Node> dcFieldNodes = n.selectNodes("./dc_field_name");
				 for(Node dcn: dcFieldNodes){
					 dcFields.add(dcn.getText());
				 }
				 if(srcField!=null && !dcFields.isEmpty()){
					 oaiMappings.put(srcField, dcFields);
				 }
				 // The setter runs on every pass, each time with the same growing map. With no
				 // oai_map nodes it is never called.
				 c.setOaiFieldMap(oaiMappings);
			}
			//get Buy Button properties specified in the Template
			Element buyButton = (Element) collectionInfo.selectSingleNode("//descendant-or-self::buy_button");
			if(buyButton!= null){
			// These paths also start with //, so they search the whole document rather than only
			// the buy_button element. The first match anywhere wins, and a missing element gives
			// "".
			String buyButtonBaseUrl = (buyButton.selectSingleNode("//descendant-or-self::base_url"))!=null? buyButton.selectSingleNode("//descendant-or-self::base_url").getText():"";
			String buyButtonCustomText = (buyButton.selectSingleNode("//descendant-or-self::buy_button_custom_text"))!=null? buyButton.selectSingleNode("//descendant-or-self::buy_button_custom_text").getText():"";
			
			List<Node> buyButtonParams = buyButton.selectNodes("//descendant-or-self::parameter");
			HashMap<String,String> buyButtonParamMap = new HashMap<String, String>();
			for(Node n: buyButtonParams){
				String paramName = ((Element)n).elementText("name");
				String paramValue = ((Element)n).elementText("value");
				// A parameter name that appears more than once keeps the last value.
				buyButtonParamMap.put(paramName, paramValue);
			}
			c.setBuyButtonBaseUrl(buyButtonBaseUrl);
			c.setBuyButtonParamMap(buyButtonParamMap);
			c.setBuyButtonCustomText(buyButtonCustomText);
			}
		}
		
		//********************************* WORKING WITH LISTS *****************************************//
		
		// CLOUD STORAGE 
		if(cloudProperty != null){
			CloudStorageProperty cloudStorageProp = new CloudStorageProperty();
			List<Node> mediaStorageModes = cloudProperty.selectNodes("//descendant-or-self::media_type");
			for(Node storageModeNode: mediaStorageModes) {
				Node mediaType = storageModeNode.selectSingleNode("./name");
				Node storageMode = storageModeNode.selectSingleNode("./storage_mode");
				// Each media_type needs both a name and a numeric storage_mode. A missing child or
				// a non-numeric mode throws here and aborts the whole populate step.
				cloudStorageProp.addMediaStorageMode(mediaType.getText(), Integer.parseInt(storageMode.getText()));
			}
			c.setCloudStorageProperty(cloudStorageProp);
		}
		
		//SEARCHBOX PROPERTIES 
		if (indexProperty != null) {
			
			// Each list is collected from the whole document and takes the full text of every
			// matching element.
			List<Node> summaryFieldNodes = indexProperty.selectNodes("//descendant-or-self::summary"); 
			List<Node> whatFieldNodes = indexProperty.selectNodes("//descendant-or-self::what"); 
			List<Node> whenFieldNodes = indexProperty.selectNodes("//descendant-or-self::when"); 
			List<Node> whereFieldNodes = indexProperty.selectNodes("//descendant-or-self::where"); 
			List<Node> whoFieldNodes = indexProperty.selectNodes("//descendant-or-self::who"); 
			List<Node> dateFieldNodes = indexProperty.selectNodes("//descendant-or-self::date"); 
		
			List<String> summaryFields = new ArrayList<String>();
			List<String> whatFields = new ArrayList<String>();
			List<String> whenFields = new ArrayList<String>();
			List<String> whereFields = new ArrayList<String>();
			List<String> whoFields = new ArrayList<String>();
			List<String> dateFields = new ArrayList<String>();

			if(summaryFieldNodes != null) {
				for(Node n: summaryFieldNodes) {
					summaryFields.add(n.getText());
				}			
			}		
			if(whatFieldNodes != null) {
				for(Node n: whatFieldNodes) {
					whatFields.add(n.getText());
				}			
			}
			if(whenFieldNodes != null) {
				for(Node n: whenFieldNodes) {
					whenFields.add(n.getText());
				}			
			}
			if(whereFieldNodes != null) {
				for(Node n: whereFieldNodes) {
					whereFields.add(n.getText());
				}			
			}
			if(whoFieldNodes != null) {
				for(Node n: whoFieldNodes) {
					whoFields.add(n.getText());
				}			
			}
			if(dateFieldNodes != null) {
				for(Node n: dateFieldNodes) {
					dateFields.add(n.getText());
				}			
			}
			String titleField = indexProperty.elementText("title");

			c.setSummaryFields(summaryFields);
			c.setTitleField(titleField);
			c.setWhatFields(whatFields);
			c.setWhenFields(whenFields);
			c.setWhereFields(whereFields);
			c.setWhoFields(whoFields);
			c.setDateFields(dateFields);
		}
	}

	public FileImportStatusList getFileImportStatusList (long batchId, String[] fileNames) {

		// A null array gives null. An empty array gives an empty status list.
		if (fileNames == null) return null;
		
		List<FileImportStatus> status = new ArrayList<FileImportStatus>();
		for (int i=0; i< fileNames.length; i++) {
			status.add(fileImportStatusService.getStatus (batchId, fileNames[i]));
		}
		
		return new FileImportStatusList (status);
	}

	public SearchDAO getSearcher() {
		return searcher;
	}

	public void setSearcher(SearchDAO searcher) {
		this.searcher = searcher;
	}
	
	public SearchResponseDAO getUniqueValueList(LunaCollectionId lcid, Template s, Template.entityType type, String entityName, String field, String prefix, int num, User user) {		

		// The prefix is escaped so that Solr query syntax characters are matched literally. The
		// user argument is not used.
		return searcher.getUniqueValueList(lcid, s, type, entityName, field, ClientUtils.escapeQueryChars (prefix), num);
	}
	
	
	public void commitIndex() {
		try {
			// A failed commit is only logged and is not reported to the caller.
			searcher.commit();
		} catch (Exception e) {
			logger.error("Index Commit failed ", e);
		}
	}

}
