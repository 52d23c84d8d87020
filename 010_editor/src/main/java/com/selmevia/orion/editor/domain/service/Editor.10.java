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
import com.selmevia.inscribe.service.MediaLabelService;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.lucene.SolrRepositorySearcher;
import com.selmevia.orion.editor.support.MediaManagerDAO;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.Node;

public class Editor {

	public boolean updateMediaLabelUsers(User user, int labelId, Map<String, BitSet> userList) throws Exception{

		// Negative label ids are rejected without calling the service.
		if (labelId >= 0) {

			MediaLabelService mediaLabelService = new MediaLabelService();

			return mediaLabelService.updateLabelUser(labelId, userList, false);
		}

		return false;
	}
	
	public void removeObjFromLabel(String lunaCollectionId, String recordId, String mediaId) throws Exception{
		MediaLabelService mediaLabelService = new MediaLabelService();
		mediaLabelService.removeFromLabel(lunaCollectionId, recordId, mediaId);
	}
	
	public List<Filter> getAllFiltersForUser(User user) throws Exception{
		List<Filter> userFilterList = null;
		MediaFilterService filterService = new MediaFilterService();
		userFilterList = filterService.getAllFiltersForUser(user.getId());
		return userFilterList;		
	}
	
	public List<Filter> getFilterQuickListForUser(User user){
		List<Filter> userFilterList = null;
		MediaFilterService filterService = new MediaFilterService();
		try {
			userFilterList = filterService.getFilterQuickListForUser(user.getId());
		} catch (Exception e) {
			logger.error("Error while gettng quick search list for user=" + user.getId(), e);
		}
		return userFilterList;
	}
	
	public Filter getFilter(int filterId, User user) throws Exception{
		Filter filter = null;
		
		MediaFilterService filterService = new MediaFilterService();
		filter = filterService.getFilter(filterId);
		
		if (filter != null){
			// The filter is returned only to its owner or when it is public. Otherwise null is
			// returned, the same as for a missing filter.
			if (filter.getOwnerId() == user.getId() || filter.isPublic()){
				//user is either the owner of the filter or the filter is public
				return filter;
			}
		}		
		
		return null;
	}
	
	public MediaBatch getMediaBatch(LunaCollectionId lunaCollectionId, String batchId, User user) {
		MediaBatch mediaBatch = null;
		
		Collection lunaCollection = null;
		lunaCollection = CollectionService.getCollectionById(lunaCollectionId);
		
		try {
			mediaBatch = mediaManager.getBatch(lunaCollection, Long.parseLong(batchId),true);
		} catch (Exception e) {
			// If the collection lookup returned null, this log line itself throws
			// NullPointerException. Long.parseLong failures on batchId also land in this catch,
			// and null is returned.
			logger.error("Error while getting batch list for user=" + user.getId() + ", collection = " 
					+ lunaCollection.getCollectionIdString(), e);
		}
		
		return mediaBatch;
	}
	public List<MediaBatch> getMediaBatches(LunaCollectionId lunaCollectionId, User user) {
		return getMediaBatches(lunaCollectionId, user, -1);
	}
	
	public List<MediaBatch> getMediaBatches(LunaCollectionId lunaCollectionId, User user, int batchType) {
		
		List<MediaBatch> mediaBatches = null;
		
		Collection lunaCollection = null; 
		lunaCollection = CollectionService.getCollectionById(lunaCollectionId);
		
		try {
			// A valid collection lists batches by type, where -1 comes from the two-argument
			// overload. Otherwise only this user's batches are listed.
			if (lunaCollectionId.isValidCollection()){
				mediaBatches = mediaManager.getBatchList(lunaCollection, batchType);
			} else{
				mediaBatches = mediaManager.getBatchListByUser(lunaCollection, user.getId());
			}
				
		} catch (Exception e) {
			logger.error("Error while getting batch list for user=" + user.getId() + ", collection = " 
					+ lunaCollection.getCollectionIdString(), e);
		}
		// newest batches (highest id) first
		Comparator idComparator = new Comparator() {
            @Override
            public int compare(Object c1, Object c2) {
                    // The long difference is cast to int. This gives descending id order only
                    // while the two ids differ by less than the int range.
                    long diff =((MediaBatch)c2).getBatchId() - ((MediaBatch)c1).getBatchId();
                    return (int)diff;
            }
        };
        
        // Batches stay null if the lookup failed, and the caller then receives null instead of an
        // empty list.
        if(mediaBatches != null){
        	Collections.sort(mediaBatches, idComparator);
        }
		return mediaBatches;
	}
	
	public void saveFilter(Filter filter) throws Exception{

		MediaFilterService filterService = new MediaFilterService();
		
		// An id above 0 means the filter already exists and is updated. An id of 0 or less creates
		// a new one.
		if (filter.getId() > 0){
			filterService.updateFilter(filter);
		}else{
			filterService.createFilter(filter);
		}		
	}
	
	private List<String> getAllMediaFields(LunaCollectionId lunaCollectionId , User user){
		List<String> fieldList = null;
		
		try{
			List<String> mediaFacetFieldList = new ArrayList<String>();
			//get mediaFields facet enabled
			java.util.Collection<String> allIndexedFields = searcher.getAllIndexedFieldNames();
			if(CollectionUtils.isNotEmpty(allIndexedFields)){
				for(String fieldName: allIndexedFields){
					// Indexed names of the form field_X_s are facet-enabled media fields. The
					// trailing "_s" is stripped, so "field_title_s" becomes "field_title".
					if(fieldName.startsWith("field_") && fieldName.endsWith("_s")){
						mediaFacetFieldList.add(fieldName.substring(0, fieldName.length() - 2));
					}
				}
			}
			
			SearchResponseDAO searchResult = this.findRecords(
					lunaCollectionId, 
					null, null, 
					SearchDAO.INTERNAL._MEDIAID +":"+"[* TO *] ", 
					null, null, 
					mediaFacetFieldList, 
					0, 1,
					user);
			if (searchResult != null) {
				Map<String, Integer> facetFields = searchResult.getFacetFields(1);
				if (facetFields != null){
					fieldList =  new ArrayList<String>(facetFields.keySet());
				}			
			}
			
		} catch (Exception e) {
			logger.error("getAllMediaFields", e);
		}
		return fieldList;
	}
	
	public Map<String, String> getCollectionMediaFields(LunaCollectionId lunaCollectionId){
		
		Map<String, String> mediaFields = null;
		// Fields come only from the collectionMediaFields store. Null is returned when nothing is
		// stored for this collection, and otherwise the map is sorted by display name.
		if (collectionMediaFields != null && !collectionMediaFields.isEmpty()){
		
			List<String> fields = collectionMediaFields.get( lunaCollectionId);
			if (fields != null && !fields.isEmpty()){
				mediaFields = new LinkedHashMap<String, String>(fields.size());
				for (String eachField: fields){
					String display = MediaVo.cleanMediaFieldNameForDisplay(eachField);
					mediaFields.put(MediaVo.cleanMediaFieldName(eachField), display);
				}
			}
			
			if (mediaFields == null){
				return null;
			}
			// Keys are the cleaned field names and values are their display forms, so two raw
			// fields that clean to the same name keep only the last one.
			return Template.MapUtil.sortByValue(mediaFields);
			
		}
		return null;
	}
	
	public List<String> getCollectionMediaFieldList(LunaCollectionId lunaCollectionId){
		
		if (collectionMediaFields != null && !collectionMediaFields.isEmpty()){
			return collectionMediaFields.get( lunaCollectionId);
		}
		return null;
	}

	public Map<String, String> getRecordFields(
			Schema schema, String part) {
		return getRecordFields(schema, part, true);
	}
	
	/**
	 * return the fields of the given part of a record template
	 */
	public Map<String, String> getRecordFields(
			Schema schema, String part, boolean includeIndependentEntityFields) {
		return getRecordFields(schema, part, includeIndependentEntityFields, true);
	}
	
	public Map<String, String> getRecordFields(
			Schema schema, String part, boolean includeIndependentEntityFields, boolean isAlphabetized) {
		
		Map<String, String> fields = null;
		
		if (schema != null && schema.getLunaCollectionId().isValidCollection()){
			List<String> flds = null;
			// With an empty part, the template's full display map is used. Otherwise only that
			// part's fields are used, filtered by includeIndependentEntityFields.
			if(StringUtils.isEmpty(part)){
				fields = schema.getTemplate().getFieldDisplayMap();
			}else{
				flds = schema.getTemplate().listFields(part);
			}
			if(CollectionUtils.isNotEmpty(flds)){
				fields = new LinkedHashMap<String, String>();
				for(String f:flds){
					if (!includeIndependentEntityFields && schema.getTemplate()
							.isIndependentEntityField(f)) {
						continue;
					}
					fields.put(f, schema.getTemplate().getDisplayName(f));
				}
			}
		}else{
			// An invalid or null schema yields an empty map rather than null. A valid schema whose
			// part has no fields can still yield null.
			fields = new LinkedHashMap<String, String>();
		}
		
		if (isAlphabetized) {
			fields = Template.MapUtil.sortByValue(fields);
		}
		
		return fields;
	}
	
	/**
	 * return the list of record fields belonging to a particular entity type
	 */
	public LinkedHashMap<String, String> getEntityFields(
			Schema schema, String entityName){
		LinkedHashMap<String, String> fields = null;
		
		if (schema != null && schema.getLunaCollectionId().isValidCollection()){
			List<String> flds = new ArrayList<String>();
			flds = (List) schema.getTemplate().getEntityFields(entityName);
			
			if(CollectionUtils.isNotEmpty(flds)){
				fields = new LinkedHashMap<String, String>();
				for(String f:flds){
					fields.put(f, schema.getTemplate().getDisplayName(f));
				}
			}
		}else{
			fields = new LinkedHashMap<String, String>();
		}
		
		return fields;
	}
	
	public List<String> getAllOwnersByCollections(List<String> collectionsIds){
		List<String> ownerList = null;
		
		List<String> fields = new ArrayList<String>();
		fields.add(SearchDAO.INTERNAL._RECORD_CREATED_BY.toString());
		fields.add(SearchDAO.INTERNAL._MEDIA_CREATED_BY.toString());
		
		StringBuilder query = new StringBuilder(SearchDAO.INTERNAL._COLLECTION.toString());
		// This builds "<collection field> :(id1 id2 )", a single clause listing every cleaned
		// collection id.
		query.append(" :(");		
		
		for(String lunaCollectionId:collectionsIds){
			query.append(SolrRepositorySearcher.cleanCollectionId(lunaCollectionId)).append(" ");
		}		
		query.append(")");
		
		StringBuilder filterQuery = new StringBuilder(SearchDAO.INTERNAL._TYPE.toString()).append(":(");
		filterQuery.append(Template.entityType.InscribeMedia).append(" ");
		filterQuery.append(Template.entityType.Record).append(" ");
		filterQuery.append(Template.entityType.Media).append(")");
		
		SearchResponseDAO searchResult = searcher.findRecords(null, null, null, null,
										query.toString(),
										filterQuery.toString(),
										fields, null, null, 0, 10000);
		
		if(searchResult!=null){
			ownerList = new ArrayList<String>();
			int n = searchResult.size();
			for(int i=0; i<n; i++){
				List<?> recordOwnerValues = (List<?>) searchResult.getResults(i).get(SearchDAO.INTERNAL._RECORD_CREATED_BY.toString());
				// Only the first value of each created-by field is taken. The list keeps
				// first-seen order without duplicates, at a linear contains cost.
				if(CollectionUtils.isNotEmpty(recordOwnerValues) && !ownerList.contains((String)recordOwnerValues.get(0))){
					ownerList.add((String)recordOwnerValues.get(0));
				}
				List<?> mediaOwnerValues = (List<?>) searchResult.getResults(i).get(SearchDAO.INTERNAL._MEDIA_CREATED_BY.toString());
				if(CollectionUtils.isNotEmpty(mediaOwnerValues) && !ownerList.contains((String)mediaOwnerValues.get(0))){
					ownerList.add((String)mediaOwnerValues.get(0));
				}
			}
		}
		return ownerList;
		
	}
	
	private void cleanQueryString(StringBuilder queryStr){
		int length = queryStr.length();
		
		while(length>0 && Character.isWhitespace(queryStr.charAt(length-1))){ // delete trailing whitespace
			queryStr.deleteCharAt(length-1);
	    	 length--;
	     }
	
		// After trimming, a trailing " AND" or " OR" is cut off. For "a AND b AND", length is 11,
		// lastIndexOf(" AND") is 7, which is greater than 6, so chars 7 to 11 are deleted, leaving
		// "a AND b".
		if(queryStr.lastIndexOf(" AND") > length-5){
			queryStr.delete(length-4, length);
		}else if(queryStr.lastIndexOf(" OR") > length -4){
			queryStr.delete(length-3, length);
		}
		
	}
	
	private void populateCollectionProperties(Collection c, Schema s){
		Element root = s.getDocument().getRootElement();
		Element collectionInfo = root.element("collectionInfo");
    	Element indexProperty = root.element("indexProperty");
    	Element cloudProperty = root.element("cloud_storage");
    	
    	if(collectionInfo != null){
    		c.setHeaderGraphicUrl(collectionInfo.elementText("headerGraphicUrl"));
    		c.setTheme(collectionInfo.elementText("theme"));
    		c.setCanonicalServerAddress(collectionInfo.elementText("canonicalServerAddress"));
    		
    		try{
    		// A missing or non-numeric defaultGroupId is ignored, and the collection keeps its
    		// previous default group id.
    		c.setDefaultGroupId(Integer.valueOf(collectionInfo.elementText("defaultGroupId")));
    		}catch(Exception e){
    			//ignore
    		}
    		try{
    			c.setUseAsDefault(Boolean.parseBoolean(collectionInfo.elementText("useAsDefault")));
    		}catch(Exception e){
    			//ignore
    		}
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
    		// A missing is_shared element counts as shared. The other flags above default to false
    		// when absent, because Boolean.parseBoolean(null) is false.
    		c.setIsShared(collectionInfo.elementText("is_shared")==null || Boolean.parseBoolean(collectionInfo.elementText("is_shared")));
    		


    		// The XPath begins with //, so it searches the whole document and not only
    		// collectionInfo. Any thumb_fields/name anywhere in the schema is collected.
    		List<Node> thumbFieldNodes = collectionInfo.selectNodes("//descendant-or-self::thumb_fields/name");
    		List<String> thumbFields = new ArrayList<String> (); 
    		for (Node n : thumbFieldNodes){
    			thumbFields.add(((Element)n).getText());
    		}
    		c.setThumbFields(thumbFields);
    		
    		List<Node> sortFieldNodes = collectionInfo.selectNodes("//descendant-or-self::sort_fields/name");
    		List<String> sortFields = new ArrayList<String> (); 
    		for (Node n : sortFieldNodes){
    			sortFields.add(((Element)n).getText());
    		}
    		c.setSortFields(sortFields);
    		
    		List<Node> relatedItemFieldNodes = collectionInfo.selectNodes("//descendant-or-self::related_item_fields/name");
    		List<String> relatedItemFields = new ArrayList<String> (); 
    		for (Node n : relatedItemFieldNodes){
    			relatedItemFields.add(((Element)n).getText());
    		}
    		c.setRelatedItemFields(relatedItemFields);
    		
    		Node defaultDateFieldNode = collectionInfo.selectSingleNode("//descendant-or-self::default_date_field/name");
    		if (defaultDateFieldNode != null)
    			c.setDefaultDateField(((Element)defaultDateFieldNode).getText());
    		
    		List<Node> oaiMappingNodes = collectionInfo.selectNodes("//descendant-or-self::oai_mappings/oai_map");
    		HashMap<String, ArrayList<String>> oaiMappings = new HashMap<String, ArrayList<String>>();
    		
    		for(Node n : oaiMappingNodes){
    			
    			String srcField = n.selectSingleNode("./src_field_name") != null ? n.selectSingleNode("./src_field_name").getText() : "";
    			ArrayList<String> dcFields = new ArrayList<String>();
    			List<Node> dcFieldNodes = n.selectNodes("./dc_field_name");
    			for(Node dcn : dcFieldNodes){
    				dcFields.add(dcn.getText());
    			}
    			
    			if(srcField != null && !dcFields.isEmpty()){
    				oaiMappings.put(srcField, dcFields);
    			}
    			
    			// The map is set on every pass, so it is only assigned when at least one oai_map
    			// node exists. Entries with no dc_field_name are dropped, and a missing
    			// src_field_name is stored under "".
    			c.setOaiFieldMap(oaiMappings);
    		}
    		
    		// Fill buy button info
    		Element buyButton = (Element) collectionInfo.selectSingleNode("//descendant-or-self::buy_button");

    		if(buyButton!=null){
    			// These // paths are also evaluated from the document root, not from buyButton.
    			// The first base_url or parameter anywhere in the document is picked up.
    			String buyButtonBaseUrl = buyButton.selectSingleNode("//descendant-or-self::base_url") != null 
    					? buyButton.selectSingleNode("//descendant-or-self::base_url").getText() : "";
    			String buyButtonCustomText = buyButton.selectSingleNode("//descendant-or-self::buy_button_custom_text") != null 
    					? buyButton.selectSingleNode("//descendant-or-self::buy_button_custom_text").getText() : "";
    			
    			//get the buy button info
    			List<Node> buyButtonParams = buyButton.selectNodes("//descendant-or-self::parameter");

    			HashMap<String,String> buyButtonParamMap = new HashMap<String,String>();
    			
    			for(Node n : buyButtonParams){
    				String paramName = ((Element)n).elementText("name");
    				String paramValue = ((Element)n).elementText("value");
    				buyButtonParamMap.put(paramName, paramValue);
    			}
    			c.setBuyButtonBaseUrl(buyButtonBaseUrl);
    			c.setBuyButtonParamMap(buyButtonParamMap);
    			c.setBuyButtonCustomText(buyButtonCustomText);
    			
    		}
    		try{
				List<Element> facetFields = collectionInfo.selectNodes("facet_fields/facet_field");
				if(facetFields!=null){
					ArrayList<MutablePair> orderedList = new ArrayList<MutablePair>(facetFields.size());
					for(Element facetField:facetFields){
						// A facet_field without an order attribute, or one with a non-numeric
						// value, throws here. Like any other failure in this block, that skips the
						// whole facet map, including alphasort entries already added to the
						// collection.
						int order = Integer.valueOf(facetField.attributeValue("order"));
						boolean isAlphasort = facetField.attributeValue("alphasort") != null
								&& Integer.valueOf(facetField.attributeValue("alphasort")) == 1;
						Element displayName = (Element) facetField.selectSingleNode("display_name");
						Element fieldName = (Element) facetField.selectSingleNode("name");
						// Each facet is inserted at index order-1, so orders must be 1-based and
						// arrive in a sequence where every index is at most the current list size.
						// Otherwise add throws IndexOutOfBoundsException, the catch below logs it,
						// and no facet field map is set at all.
						orderedList.add(order-1, new MutablePair(displayName.getText(), fieldName.getText()));
						if (isAlphasort) {
							c.addAlphasortedFacetFields(displayName.getText());
						}
					}
					if(orderedList != null && orderedList.size()>0){
						LinkedHashMap<String,String> facetFieldMap = new LinkedHashMap<String,String>();
						for(MutablePair<String,String> p: orderedList){
							if(p!=null)
							facetFieldMap.put(p.left, p.right);
						}
						
						c.setFacetFieldMap(facetFieldMap);
					}
				}
			}catch(Exception ex){
				logger.error("Could not get facet fields", ex);
			}
    	}
    	
    	if (cloudProperty != null){
    		
    		CloudStorageProperty cloudStorageProp = new CloudStorageProperty();
    		// The // path matches media_type elements anywhere in the document. A media_type
    		// missing name or storage_mode, or a storage_mode that is not an int, throws out of
    		// this method, because this block has no catch.
    		List<Node> mediaStorageModes = cloudProperty.selectNodes("//descendant-or-self::media_type");
    		for (Node storageModeNode: mediaStorageModes){
    			Node mediaType = storageModeNode.selectSingleNode("./name");
    			Node storageMode = storageModeNode.selectSingleNode("./storage_mode");
    			cloudStorageProp.addMediaStorageMode(mediaType.getText(), Integer.parseInt(storageMode.getText()));
    		}
    		c.setCloudStorageProperty(cloudStorageProp);
    	}
    	
    	if(indexProperty != null){
    	 
	    	// Each of these // paths matches elements of that name anywhere in the document, not
	    	// only under indexProperty.
	    	List<Node> summaryFieldNodes = indexProperty.selectNodes("//descendant-or-self::summary");
	    	List<Node> whatFieldNodes = indexProperty.selectNodes("//descendant-or-self::what");
	    	List<Node> whenFieldNodes = indexProperty.selectNodes("//descendant-or-self::when");
	    	List<Node> whereFieldNodes = indexProperty.selectNodes("//descendant-or-self::where");
	    	List<Node> whoFieldNodes = indexProperty.selectNodes("//descendant-or-self::who");
	    	List<Node> dateFieldNodes = indexProperty.selectNodes("//descendant-or-self::date");
	    	
	    	List<String> summaryFields = new ArrayList<String> ();
	    	List<String> whatFields = new ArrayList<String> ();
	    	List<String> whenFields = new ArrayList<String> ();
	    	List<String> whereFields = new ArrayList<String> ();
	    	List<String> whoFields = new ArrayList<String> ();
	    	List<String> dateFields = new ArrayList<String>();
	    	
	    	if(summaryFieldNodes!=null){
		    	for (Node n : summaryFieldNodes){
		    		summaryFields.add(n.getText());
		    	}
	    	}
	    	if(whatFieldNodes!=null){
	    		for (Node n : whatFieldNodes){
	    			whatFields.add(n.getText());
	    		}
	    	}
	    	if(whenFieldNodes!=null){
	    		for (Node n : whenFieldNodes){
	    			whenFields.add(n.getText());
	    		}
	    	}
	    	if(whereFieldNodes!=null){
	    		for (Node n : whereFieldNodes){
	    			whereFields.add(n.getText());
	    		}
	    	}
	    	if(whoFieldNodes!=null){
	    		for (Node n : whoFieldNodes){
	    			whoFields.add(n.getText());
	    		}
	    	}
	    	if(dateFieldNodes!=null){
	    		for (Node n: dateFieldNodes){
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
	
	public FileImportStatusList getFileImportStatusList(long batchId, String[] fileNames){
		// A null array yields null, while an empty array yields an empty status list.
		if(fileNames == null ){
			return null;
		}
		List<FileImportStatus> status = new ArrayList<FileImportStatus>();
		for(int i=0; i<fileNames.length; i++){
			status.add(fileImportStatusService.getStatus(batchId, fileNames[i]));
		}
		return new FileImportStatusList(status);
	}
		
	public SearchDAO getSearcher(){
		return searcher;
	}

	public void setSearcher(SearchDAO searcher){
		this.searcher = searcher;
	}
	
	private static final Logger logger = Logger.getLogger(Editor.class);

	//datastore
	protected Hashtable<LunaCollectionId, List<String>> collectionMediaFields = new Hashtable<LunaCollectionId, List<String>>();
	
	//injected
	protected SearchDAO searcher;
	protected MediaManagerDAO mediaManager;
	
	protected FileImportStatusService fileImportStatusService;
	
}
