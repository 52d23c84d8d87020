package com.selmevia.orion.editor.domain.service;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.PublishEntity;
import com.selmevia.inscribe.service.CollectionService;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.InscribeMediaSearchResult;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.lucene.SolrRepositorySearcher;
import com.selmevia.orion.editor.publisher.LibraryPublishManager;
import com.selmevia.orion.editor.support.CollectionTools;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Coordinates deletes across the repository, the search index and the publish queue. Each delete
 * also updates every record or media that stays linked to the deleted item.
 */
public class Editor {
	private static final Logger logger = Logger.getLogger(Editor.class);

	protected LibraryPublishManager publishManager;

	protected SearchDAO searcher;

	/**
	 * Sends Media and Record types to their own delete methods. Independent entities also refresh
	 * the records that reference them. Any other type is removed from the repository and the index
	 * only.
	 */
	public boolean deleteRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String identifier, User user) throws Exception {
		if(type == Template.entityType.Media)
			return deleteMedia(lunaCollectionId, identifier, user);
		else if(type == Template.entityType.Record)
			return deleteRecord(lunaCollectionId, identifier, user);
		
		else if(type ==  Template.entityType.Independent){
			boolean ret =  getRepository().deleteRecord(lunaCollectionId, type, identifier, user);
			searcher.deleteRecord(CollectionTools.constructAuthorityId(lunaCollectionId,identifier), true);
			
			// Finds records whose related-entity field holds this authority id and whose status is
			// 1. Those records must be refreshed so they stop pointing at the deleted entity.
			String getRecordsWithEntity = SearchDAO.INTERNAL._RELATED_ENTITY + " : " + SolrRepositorySearcher.escapeCollectionSeparator(CollectionTools.constructAuthorityId(lunaCollectionId,identifier)) 
					+ " AND " + SearchDAO.INTERNAL._STATUS+ " : " + "1";
			String collectionfilter = SearchDAO.INTERNAL._COLLECTION + " : " + SolrRepositorySearcher.cleanCollectionId(lunaCollectionId.toString());
			List<String> fields = new ArrayList<>();
			fields.add(SearchDAO.INTERNAL._RECORDID.toString());
			// Passes 0 and -1 as the paging arguments, unlike the fixed 1000-row cap used by the
			// other searches here.
			SearchResponseDAO recordsToBeUpdated = findRecords(lunaCollectionId, null, null, getRecordsWithEntity, collectionfilter, fields , 
					null, null, 0, -1, user);
			
			if(recordsToBeUpdated != null && recordsToBeUpdated.size() > 0 ){
				Set<String> recordIds = new HashSet<>();
				// Walks the results from last to first. The set drops a record id that appears in
				// more than one row, so each parent is saved once.
				for(int i = recordsToBeUpdated.size(); i>0; i--){
					recordIds.add(((List) recordsToBeUpdated.getResults(i-1).get(SearchDAO.INTERNAL._RECORDID.toString())).get(0).toString());
				}
				// Touches each parent's last-edited date, rewrites its meta element and re-saves
				// its status. Without this the parent would keep its stale link to the deleted
				// entity.
				for(String parentRecordId : recordIds){
					Record parentRecord = getRecord(lunaCollectionId, parentRecordId, user);
					parentRecord.updateLastEditedDate();
					getRepository().saveRecordMeta(lunaCollectionId, parentRecord.getType(), parentRecordId, parentRecord.getDocument().getRootElement().element("meta"));
					saveRecordStatus(getSchema(lunaCollectionId), parentRecord, user);
				}
			}
			return ret;
		}
		else {
			boolean ret =  getRepository().deleteRecord(lunaCollectionId, type, identifier, user);
			searcher.deleteRecord(CollectionTools.constructLunaMediaId(lunaCollectionId,identifier,null), true);
			return ret;
		}
		
	}

	/**
	 * Deletes a record and its record-media pairs. A media is reindexed only when this record was
	 * its only link.
	 */
	public boolean deleteRecord(LunaCollectionId lunaCollectionId, String identifier, User user) throws Exception {
		SearchResponseDAO searchResults = null;

		StringBuilder query = new StringBuilder();
		List <String> fields = new ArrayList<>();
		List<String> idsToDelete = new ArrayList<>();
		//create query with conditions for getting the total medias assigned to this record
		query.append(SearchDAO.INTERNAL._RECORDID.toString()).append(":").append(escapeQueryValue(identifier));
		// The range [* TO *] matches only rows that have a media id, so the record's own row is
		// left out. The result is capped at 1000 rows.
		query.append(" AND ").append(SearchDAO.INTERNAL._MEDIAID.toString()).append(":[* TO *]");
		fields.add(SearchDAO.INTERNAL._MEDIAID.toString());
		fields.add(SearchDAO.INTERNAL._MEDIA_COMMIT.toString());
		// The record's own index id, built with a null media id, is always deleted, even when no
		// media is linked.
		idsToDelete.add(CollectionTools.constructLunaMediaId(lunaCollectionId, identifier, null));
		searchResults = findRecords(lunaCollectionId, null, null, query.toString(), fields , null, null, 0, 1000, user);

		//if the user wants to delete records with  medias...
		if (searchResults != null && searchResults.size() > 0) {
			Map<String, String> linkedToIdList = new HashMap<String,String>(); 
			//creating table of ids linked to this record
			for (int i = 0, n = searchResults.size(); i < n; i++) {
				
				Map<String,java.util.Collection<Object>> eachRowResults = searchResults.getResults(i);
				String mediaId = (String) ((List) eachRowResults.get(SearchDAO.INTERNAL._MEDIAID.toString())).get(0);
				String isCommitted = (String) ((List) eachRowResults.get(SearchDAO.INTERNAL._MEDIA_COMMIT.toString())).get(0);
				if(eachRowResults != null){
					if(!linkedToIdList.containsKey(eachRowResults))
					//add to table of other ids linked
					linkedToIdList.put(mediaId, isCommitted);
				}
			}
			if (!linkedToIdList.isEmpty()){
				//search for other records linked to these medias
				query = new StringBuilder();
				// Builds a query for other records that link to any of these media. The record
				// being deleted is excluded, and the escaped media ids are separated by spaces
				// inside the group closed at line 123. For example, media 12 and 15 give "...:(12
				// 15 )".
				query.append("-(").append(SearchDAO.INTERNAL._RECORDID.toString()).append(":").append(escapeQueryValue(identifier)).append(") AND ");
				query.append(SearchDAO.INTERNAL._MEDIAID.toString()).append(":(");
				List<String> inscribeMediaIdsToDelete = new ArrayList<> ();
				for(String mediaId : linkedToIdList.keySet()){
					query.append(escapeQueryValue(mediaId)).append(" ");
					idsToDelete.add(CollectionTools.constructLunaMediaId(lunaCollectionId, identifier, mediaId));
					inscribeMediaIdsToDelete.add(InscribeMedia.constructId(lunaCollectionId, identifier, mediaId));
				}
				//queue the ids for deletion through publishManager
				if(inscribeMediaIdsToDelete.size() > 0 ){
					// Queues one DELETE publish entity for all record-media pairs of this record.
					// The queue entry is made before the repository delete.
					publishManager.addPublishEntity(new PublishEntity(
							user.getId(), CollectionService.getCollectionById(lunaCollectionId), 
							inscribeMediaIdsToDelete, PublishEntity.statusType.ACTIVE, PublishEntity.actionType.DELETE), user);
				}
				query.append(")");
				// The second search only needs media ids, so the commit field is dropped from the
				// returned fields.
				fields.remove(SearchDAO.INTERNAL._MEDIA_COMMIT.toString());
				//search for records
				searchResults = findRecords(lunaCollectionId, null, null, query.toString(), fields , null,
						null, 0, 1000, user);

				if(searchResults != null && searchResults.size() > 0){
					for (int i = 0 , n = searchResults.size(); i < n; i++) {
						
						// Any media still linked to another record is removed from the map. What
						// remains is media whose only link was this record.
						List<Object> eachRowResults = (List) searchResults.getResults(i).get(SearchDAO.INTERNAL._MEDIAID.toString());
						if(eachRowResults != null){
							//remove mediaid that has other records linked
								linkedToIdList.remove(eachRowResults.get(0));
						    }
						}
				}
				//update media with new mediaIds to delete
				if(!linkedToIdList.isEmpty()){
	
					for(String mediaId : linkedToIdList.keySet()){
						
						// The commit flag read in the first search is put back before the media is
						// saved to the index again. The save is made with the last argument false.
						MediaVo media = (MediaVo) getMediaXml(lunaCollectionId, mediaId, true);
						media.setCommit(Boolean.parseBoolean(linkedToIdList.get(mediaId)));
						searcher.saveMedia(lunaCollectionId, mediaId, media, user, false);
					}
						
					}
				}	
		}
		// The repository delete runs first, then the index ids collected above are removed. The
		// event is logged only when the repository reports success.
		boolean ret =  getRepository().deleteRecord(lunaCollectionId, Template.entityType.Record, identifier, user);
		searcher.deleteByIds(idsToDelete, false);
		if (ret)
			getRepository().logEvent(lunaCollectionId, Template.entityType.Media, identifier, "deleting record", user);
		return ret;
	}
	
	/**
	 * Removes a single record-media pair, cleans up the record's other media as in deleteRecord,
	 * and then deletes the media itself.
	 */
	public boolean deleteRecordAndMedia(LunaCollectionId lunaCollectionId, String recordIdDel, String mediaIdDel, User user) throws Exception {

		SearchResponseDAO searchResults = null;
		StringBuilder query = new StringBuilder();
		List <String> fields = new ArrayList<>();
		List<String> idsToDelete = new ArrayList<>();
		//create query with conditions for getting the total medias assigned to this record
		query.append(SearchDAO.INTERNAL._RECORDID.toString()).append(":").append(escapeQueryValue(recordIdDel));
		// Excludes the media being deleted, so only the record's other media are collected here.
		query.append(" AND -").append(SearchDAO.INTERNAL._MEDIAID.toString()).append(":").append(escapeQueryValue(mediaIdDel));
		fields.add(SearchDAO.INTERNAL._MEDIAID.toString());
		fields.add(SearchDAO.INTERNAL._MEDIA_COMMIT.toString());
		idsToDelete.add(CollectionTools.constructLunaMediaId(lunaCollectionId, recordIdDel, mediaIdDel));
		// Queues the DELETE for this exact record-media pair before any search runs.
		publishManager.addPublishEntity(new PublishEntity(
								user.getId(), CollectionService.getCollectionById(lunaCollectionId), 
								InscribeMedia.constructId(lunaCollectionId, recordIdDel, mediaIdDel), PublishEntity.statusType.ACTIVE, PublishEntity.actionType.DELETE), user);
		searchResults = findRecords(lunaCollectionId, null, null, query.toString(), fields , null, null, 0, 1000, user);

		if (searchResults != null && searchResults.size() > 0) {
			//creating table of ids linked to this record
			Map<String, String> linkedToIdList = new HashMap<String,String>(); 
			for (int i = 0, n = searchResults.size(); i < n; i++) {
				Map<String,java.util.Collection<Object>> eachRowResults = searchResults.getResults(i);
				String mediaId = (String) ((List) eachRowResults.get(SearchDAO.INTERNAL._MEDIAID.toString())).get(0);
				String isCommitted = (String) ((List) eachRowResults.get(SearchDAO.INTERNAL._MEDIA_COMMIT.toString())).get(0);
				if(eachRowResults != null){
					if(!linkedToIdList.containsKey(eachRowResults))
					//add to table of other ids linked
					linkedToIdList.put(mediaId, isCommitted);
				}
			}
			if (!linkedToIdList.isEmpty()){
				//search for other records linked to these medias
				query = new StringBuilder();
				query.append("-(").append(SearchDAO.INTERNAL._RECORDID.toString()).append(":").append(escapeQueryValue(recordIdDel)).append(") AND ");
				query.append(SearchDAO.INTERNAL._MEDIAID.toString()).append(":(");
				List<String> inscribeMediaIdsToDelete = new ArrayList<> ();
				for(String mediaId : linkedToIdList.keySet()){
					query.append(escapeQueryValue(mediaId)).append(" ");
					idsToDelete.add(CollectionTools.constructLunaMediaId(lunaCollectionId, recordIdDel, mediaId));
					inscribeMediaIdsToDelete.add(InscribeMedia.constructId(lunaCollectionId, recordIdDel, mediaId));
				}
				if(inscribeMediaIdsToDelete.size() > 0 ){
					publishManager.addPublishEntity(new PublishEntity(
							user.getId(), CollectionService.getCollectionById(lunaCollectionId), 
							inscribeMediaIdsToDelete, PublishEntity.statusType.ACTIVE, PublishEntity.actionType.DELETE), user);
				}
				query.append(")");
				fields.remove(SearchDAO.INTERNAL._MEDIA_COMMIT.toString());
				searchResults = findRecords(lunaCollectionId, null, null, query.toString(), fields , null,
						null, 0, 1000, user);

				if(searchResults != null && searchResults.size() > 0){
					for (int i = 0 , n = searchResults.size(); i < n; i++) {
						List<Object> eachRowResults = (List) searchResults.getResults(i).get(SearchDAO.INTERNAL._MEDIAID.toString());
						if(eachRowResults != null){
							//remove mediaid that has other records linked
								linkedToIdList.remove(eachRowResults.get(0));
						    }
					}
				}
				//update media with new mediaIds to delete
				if(!linkedToIdList.isEmpty()){
					for(String mediaId : linkedToIdList.keySet()){
						MediaVo media = (MediaVo) getMediaXml(lunaCollectionId, mediaId, true);
						media.setCommit(Boolean.parseBoolean(linkedToIdList.get(mediaId)));
						searcher.saveMedia(lunaCollectionId, mediaId, media, user, false);
					}	
				}
			}	
		}
		boolean ret =  getRepository().deleteRecord(lunaCollectionId, Template.entityType.Record, recordIdDel, user);
		searcher.deleteByIds(idsToDelete, false);
		if (ret)
			getRepository().logEvent(lunaCollectionId, Template.entityType.Media, recordIdDel, "deleting record", user);

		// The returned value is the media delete's result, not the record delete's result.
		return deleteMedia(lunaCollectionId, mediaIdDel, user);
	}

	public boolean deleteMedia(LunaCollectionId lunaCollectionId, String identifier, User user) throws Exception {
		return deleteMedia(lunaCollectionId, identifier, user, true, false);
	}

	/**
	 * isDeleteSource controls removal of the source file. isDeleteSupplFromCloud is passed through
	 * to the file deletions.
	 */
	public boolean deleteMedia(LunaCollectionId lunaCollectionId, String identifier, User user, boolean isDeleteSource, boolean isDeleteSupplFromCloud) throws Exception {
		StringBuilder query = new StringBuilder();
		boolean ret = false;
		query.append(SearchDAO.INTERNAL._MEDIAID.toString()).append(":").append(escapeQueryValue(identifier));
		// The reference media id is read before anything is deleted. After the delete it could no
		// longer be looked up, and it is needed at line 400.
		long refMediaId = getReferenceMediaId(lunaCollectionId, identifier, user);
		// In a valid collection, every record linked to the media is processed. Otherwise the
		// media is deleted only if this user created it or the public-flag pattern matches.
		if(lunaCollectionId.isValidCollection()){
			query.append(" AND ").append(SearchDAO.INTERNAL._RECORDID.toString()).append(":[* TO *]");

			SearchResponseDAO searchResults = null;
			List<String> fields = new ArrayList<>();
			List<String> idsToDelete = new ArrayList<>();

			fields.add(SearchDAO.INTERNAL._RECORDID.toString());
			fields.add(SearchDAO.INTERNAL._COMMIT.toString());
			idsToDelete.add(CollectionTools.constructLunaMediaId(lunaCollectionId, null, identifier));
			searchResults = findRecords(lunaCollectionId, null, null, query.toString(), fields , null,
					null, 0, 1000, user);

			if (searchResults != null && searchResults.size() > 0) {

				//if any records are associated with this media we should delete the source file
				if(refMediaId > 0){
					unlinkReferenceMedia(lunaCollectionId, identifier, user);
				}
				if(isDeleteSource){
					deleteSourceFile(lunaCollectionId, identifier, user, isDeleteSupplFromCloud);
				}
				//also delete other files created corresponding to this media
				deleteSupplFiles(lunaCollectionId, identifier, user, isDeleteSupplFromCloud);

				//creating table of record ids linked to this media
				Map<String, String> linkedToIdList = new HashMap<String,String>(); 
				for (int i = 0, n = searchResults.size(); i < n; i++) {
					Map<String,java.util.Collection<Object>> eachRowResults = searchResults.getResults(i);
					String recordId = (String) ((List) eachRowResults.get(SearchDAO.INTERNAL._RECORDID.toString())).get(0);
					String isCommitted = (String) ((List) eachRowResults.get(SearchDAO.INTERNAL._COMMIT.toString())).get(0);
					if(eachRowResults != null){
						if(!linkedToIdList.containsKey(eachRowResults))
						//add to table of other ids linked
						linkedToIdList.put(recordId, isCommitted);
					}
				}
				if (!linkedToIdList.isEmpty()){
					//search for other medias linked to these records
					query = new StringBuilder();
					query.append("-(").append(SearchDAO.INTERNAL._MEDIAID.toString()).append(":").append(escapeQueryValue(identifier)).append(") AND ");
					query.append(SearchDAO.INTERNAL._RECORDID.toString()).append(":(");
					List<String> inscribeMediaIdsToDelete = new ArrayList<> ();
					for(String recordId : linkedToIdList.keySet()){
						query.append(escapeQueryValue(recordId)).append(" ");
						idsToDelete.add(CollectionTools.constructLunaMediaId(lunaCollectionId, recordId, identifier));
						inscribeMediaIdsToDelete.add(InscribeMedia.constructId(lunaCollectionId, recordId, identifier));
					}
					if(inscribeMediaIdsToDelete.size() > 0 ){
						publishManager.addPublishEntity(new PublishEntity(
								user.getId(), CollectionService.getCollectionById(lunaCollectionId), 
								inscribeMediaIdsToDelete, PublishEntity.statusType.ACTIVE, PublishEntity.actionType.DELETE), user);
					}
					query.append(")");
					// The second search only needs record ids, so the commit field is dropped from
					// the returned fields.
					fields.remove(SearchDAO.INTERNAL._COMMIT.toString());
					searchResults = findRecords(lunaCollectionId, null, null, query.toString(), fields , null,
							null, 0, 1000, user);

					// Records that still have other media. Their stored media mapping is rewritten
					// without this media at line 351.
					List<String> linkedToOthers = new ArrayList<>();
					if(searchResults != null && searchResults.size() > 0){
						for (int i = 0 , n = searchResults.size(); i < n; i++) {
							String recordId = (String) ((List) searchResults.getResults(i).get(SearchDAO.INTERNAL._RECORDID.toString())).get(0);
							if(recordId != null){
								//remove recordid that has other media linked
								if(!linkedToOthers.contains(recordId)){
									linkedToOthers.add(recordId);
								}
								linkedToIdList.remove(recordId);
							}
						}
					}
					//reindex records that were linked only to this media
					if(!linkedToIdList.isEmpty()){
						for(String recordId : linkedToIdList.keySet()){
							// A failure on one record is logged and the loop continues, so the
							// remaining records and the media delete still run.
							try{
								Record record = getRecord(lunaCollectionId, recordId, user, false);
								if(record!=null)
									record.setCommit(Boolean.parseBoolean(linkedToIdList.get(recordId)));

								// delete all the medias related to the record from the db
								getRepository().deleteRecordMediaMapping(lunaCollectionId, recordId);
								fields.clear();

								fields.add(SearchDAO.INTERNAL._RELATED_ENTITY.toString());
								// Reads the record's related entities, one row only, so they can
								// be passed through when the record is saved to the index again.
								searchResults = findRecords(lunaCollectionId, Template.entityType.Record, 
										null, SearchDAO.INTERNAL._RECORDID.toString()+":"+escapeQueryValue(recordId), fields, null , null, 0, 1, user);

								List <String> relatedEntities = null;
								if(searchResults != null && searchResults.size() > 0){
									if(searchResults.getResults(0).containsKey(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
										relatedEntities = new ArrayList<>();
										for(Object relEntityId : (java.util.Collection) searchResults.getResults(0).get(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
											relatedEntities.add(relEntityId.toString());
										}
									}

								}

								// save to solr
								searcher.saveRecord(lunaCollectionId, getSchema(lunaCollectionId).getTemplate(), Template.entityType.Record, recordId, record, relatedEntities, null, null, user, false);
							}catch(Exception e){
								logger.error("Unable to update record in index, it may have already been deleted", e);
							}
						}
					}
					// The records that keep other media get a new mapping document with this media
					// left out, in the form mediaList containing mediaId elements. Building the
					// document from scratch replaces the old mapping.
					if(CollectionUtils.isNotEmpty(linkedToOthers)){
						for(String recordId : linkedToOthers){
							Record record = getRecord(lunaCollectionId, recordId, user);
							List<String> mappedMedias = record.getMappedMedias();
							Document mediaMappingDoc = DocumentHelper.createDocument();
							mediaMappingDoc.addElement("mediaList");
							Element mediaListElement = mediaMappingDoc.getRootElement();
							for(String mediaId : mappedMedias){
								if(!mediaId.equals(identifier)){
									mediaListElement.addElement("mediaId").setText(mediaId);
								}
							}
							getRepository().saveRecordMediaMapping(lunaCollectionId, recordId, mediaMappingDoc);
						}
					}
				}
			}
			ret = getRepository().deleteRecord(lunaCollectionId, Template.entityType.Media, identifier, user);
			searcher.deleteByIds(idsToDelete, false);
			if (ret)
				getRepository().logEvent(lunaCollectionId, Template.entityType.Media, identifier, "deleting record", user);
		}else{
			query.append(" AND (").append(SearchDAO.INTERNAL._MEDIA_CREATED_BY.toString()).append(":").append(user.getId());
			query.append(" OR ").append(MediaVo.INDEX_FIELD.IS_PUBLIC.toString()).append(":1**1)");
			SearchResponseDAO searchResults = null;
			searchResults = findRecords(lunaCollectionId, null, null, query.toString(), null , null,
					null, 0, 1, user);
			if(searchResults != null && searchResults.size() > 0){
				if(refMediaId > 0){
					unlinkReferenceMedia(lunaCollectionId, identifier, user);
				}
				if(isDeleteSource){
					deleteSourceFile(lunaCollectionId, identifier, user, isDeleteSupplFromCloud);
				}
				deleteSupplFiles(lunaCollectionId, identifier, user, isDeleteSupplFromCloud);

				ret = getRepository().deleteRecord(lunaCollectionId, Template.entityType.Media, identifier, user);
				searcher.deleteRecord(CollectionTools.constructLunaMediaId(lunaCollectionId,null,identifier), false);
			}

		}

		//delete the corresponding media from the media table
		try {
			// Long.parseLong throws on a non-numeric identifier. Any failure here is swallowed, so
			// it never changes the returned result.
			getMediaManager().deleteMedia(CollectionService.getCollectionById(lunaCollectionId), Long.parseLong(identifier));
		} catch (Exception e) {
			// ignored
		}

		// This runs only after a successful delete of a media that had a reference media. If no
		// media still points at that reference media, it is deleted and removed from the index
		// too.
		if(ret && refMediaId > 0){
			StringBuilder mediaQuery = new StringBuilder(SearchDAO.INTERNAL._REFERENCE_MEDIAID.toString()).append(":").append(refMediaId);
			try{
				InscribeMediaSearchResult mediaSearchResult = findMedia(lunaCollectionId, mediaQuery.toString(), null, null, null, user);
				if(mediaSearchResult.getTotalResults() == 0){
					List<String> refIdToDelete = new ArrayList<>();
					refIdToDelete.add(CollectionTools.constructLunaMediaId(lunaCollectionId, null, String.valueOf(refMediaId)));
					boolean stat = getRepository().deleteRecord(lunaCollectionId, Template.entityType.Media, String.valueOf(refMediaId), user);
					searcher.deleteByIds(refIdToDelete, false);
					if (stat)
						getRepository().logEvent(lunaCollectionId, Template.entityType.Media, String.valueOf(refMediaId), "deleting custom thumbnail", user);
				}
			}catch (Exception e){
                logger.error("Error while deleting custom thumbnail- " + refMediaId, e);
 			}
		}

		return ret;
	}

	/**
	 * Puts a backslash before each query-syntax character and each whitespace character. For
	 * example, "a b-1" becomes "a\ b\-1". A null value is turned into the text "null" by
	 * String.valueOf.
	 */
	private static String escapeQueryValue(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ("\\+-!():^[]\"{}~*?|&;/".indexOf(c) >= 0 || Character.isWhitespace(c)) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}


}
