package com.selmevia.orion.editor.domain.service;

import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.ImageResFile;
import com.selmevia.inscribe.domain.Label;
import com.selmevia.inscribe.domain.Label.LabelMedia;
import com.selmevia.inscribe.domain.Label.systemLabel;
import com.selmevia.inscribe.domain.Lps;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.Media;
import com.selmevia.inscribe.service.MediaLabelService;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.InscribeMediaSearchResult;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.MediaVo.INDEX_FIELD;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.domain.Template.entityType;
import com.selmevia.orion.editor.lucene.SolrRepositorySearcher;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchDAO.INTERNAL;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class Editor {
	private static final Logger logger = Logger.getLogger(Editor.class);

	protected static Hashtable<String, InscribeMedia> mediaCache = new Hashtable<String, InscribeMedia>();
	protected SearchDAO searcher;

	private String buildRestrictionQuery(LunaCollectionId lunaCollectionId, List<String> ownedCollections,
			String restrictionFilter, String mainQuery) {
		List<String> queryConditions = new ArrayList<>();
		String rType = INTERNAL._RECORD_RESTRICTED_TO.toString();
		
		if (StringUtils.contains(restrictionFilter, INTERNAL._MEDIA_RESTRICTED_TO.toString())) {
			rType = INTERNAL._MEDIA_RESTRICTED_TO.toString();
		}
		queryConditions.add("(" + mainQuery + ") AND -" + rType + ":*");
		if (StringUtils.isNotBlank(restrictionFilter)) {
			queryConditions.add("(" + mainQuery + ") AND " + restrictionFilter);
		}
		if (ownedCollections != null && ownedCollections.size() > 0) {
			for (String cid : ownedCollections) {
				if(lunaCollectionId == null || lunaCollectionId.toString().equals(cid)){	//only when no collection is searched or it matches the searched one
					queryConditions.add("(" + mainQuery + ") AND " + INTERNAL._COLLECTION + ":" + SolrRepositorySearcher.cleanCollectionId(cid) + " AND " + rType + ":*");	
				}
			}
		}
		String mainQueryToReturn = "";							//are appended like (1) OR (2)... 
		for(String cond : queryConditions){
			if(StringUtils.isNotBlank(mainQueryToReturn)){		
				mainQueryToReturn += " OR ";
			}
			mainQueryToReturn += "("+ cond + ")";
		}
		return mainQueryToReturn;
	}
	
	public Map<String, java.util.Collection<Object>> findRecord(LunaCollectionId lunaCollectionId, Template.entityType type,
			String entityName, String query, java.util.Collection<String> fields, java.util.Collection<String> sort,
			java.util.Collection<String> facets) throws Exception {

		if (fields == null) {
			fields = new ArrayList<>();
		}

		SearchResponseDAO resp = searcher.findRecords(lunaCollectionId,	lunaCollectionId == null ? null : getSchema(lunaCollectionId).getTemplate(), type, entityName,
				query, fields, sort, facets, 0, 1);
		return resp.getResults(0);
	}

	public InscribeMedia constructMedia(Map<String, java.util.Collection<Object>> mediaSolrRecord, Collection collection,
			User user) throws Exception {
		InscribeMedia media = null;

		String mediaId = (String) ((List) mediaSolrRecord.get(INTERNAL._MEDIAID.toString())).get(0);
		String id = InscribeMedia.constructId(collection.getId(), null, mediaId);

			media = new InscribeMedia(collection.getId());
			media.setCollectionOwner(getCollectionOwner(collection.getId().toString()));
			Set<String> fieldNames = mediaSolrRecord.keySet();
			media.setLunaCollectionId(collection.getId());
			media.setMediaId(Long.parseLong(mediaId));

			if (fieldNames.contains("fileName"))
				media.setFileName((String) ((List) mediaSolrRecord.get("fileName")).get(0));

			if (fieldNames.contains(INTERNAL._MEDIA_STATUS.toString()))
				media.setStatus(Short.parseShort((String) ((List) mediaSolrRecord.get(INTERNAL._MEDIA_STATUS.toString())).get(0)));

			String internalFieldName = MediaVo.getSolrInternalFieldName("description");
			if (fieldNames.contains(internalFieldName))
				media.setDescription((String) ((List) mediaSolrRecord.get(internalFieldName)).get(0));

			internalFieldName = MediaVo.getSolrInternalFieldName("title");
			if (fieldNames.contains(internalFieldName))
				media.setTitle((String) ((List) mediaSolrRecord.get(internalFieldName)).get(0));

			internalFieldName = MediaVo.getSolrInternalFieldName("copyright");
			if (fieldNames.contains(internalFieldName))
					media.setCopyright((String) ((List) mediaSolrRecord.get(internalFieldName)).get(0));

			
			if (fieldNames.contains(INTERNAL._MEDIA_COMMIT.toString()))
				media.setCommitted(Boolean.parseBoolean((String) ((List) mediaSolrRecord.get(INTERNAL._MEDIA_COMMIT.toString())).get(0)));
			else
				media.setCommitted(true);

			if (fieldNames.contains(INDEX_FIELD.MEDIA_TYPE.toString()))
				media.setType(Integer.parseInt((String) ((List) mediaSolrRecord.get(INDEX_FIELD.MEDIA_TYPE.toString())).get(0)));

			if (fieldNames.contains(INTERNAL._MEDIA_BATCHID.toString()))
				media.setBatchId(Long.parseLong((String) ((List) mediaSolrRecord.get(INTERNAL._MEDIA_BATCHID.toString())).get(0)));

			if (fieldNames.contains("urlSize0") || fieldNames.contains("urlSize1") || fieldNames.contains("urlSize2")) {
				java.util.Collection<Object> urlSize0List = mediaSolrRecord.get("urlSize0"), 
						urlSize1List = mediaSolrRecord.get("urlSize1"),
						urlSize2List = mediaSolrRecord.get("urlSize2");
				String spsKey = null, urlSize0 = null, urlSize1 = null, urlSize2 = null;
				
				if(urlSize0List !=null) {
					spsKey = MediaVo.extractSpsKeyInUrl((String) ((List) urlSize0List).get(0));
					urlSize0 = MediaVo.fillSpsInUrl((String) ((List) urlSize0List).get(0), spsKey, collection.getSpsUrlByKey(spsKey));
					media.addMediaUrl(urlSize0);
				}
				
				if(urlSize1List !=null) {
					spsKey = MediaVo.extractSpsKeyInUrl((String) ((List) urlSize1List).get(0));
					urlSize1 = MediaVo.fillSpsInUrl((String) ((List) urlSize1List).get(0), spsKey, collection.getSpsUrlByKey(spsKey));
					media.addMediaUrl(urlSize1);
				}
				
				if(urlSize2List !=null) {
					spsKey = MediaVo.extractSpsKeyInUrl((String) ((List) urlSize2List).get(0));
					urlSize2 = MediaVo.fillSpsInUrl((String) ((List) urlSize2List).get(0), spsKey, collection.getSpsUrlByKey(spsKey));
					media.addMediaUrl(urlSize2);
				}			
			}
			
			if (fieldNames.contains(INTERNAL._REFERENCE_MEDIAID.toString())) {
				long refMediaId = Long.parseLong(
						(String) ((List) mediaSolrRecord.get(INTERNAL._REFERENCE_MEDIAID.toString())).get(0));
				List<String> idList = new ArrayList<String>();
				idList.add(InscribeMedia.constructId(collection.getId(), null, String.valueOf(refMediaId)));
				List<InscribeMedia> ims = getMediaList(collection.getId(), idList, user);
				if (!ims.isEmpty())
					media.setReferenceMedia(ims.get(0));
			}

			if (fieldNames.contains(INDEX_FIELD.IS_REFERENCED.toString())) {
				boolean isReferenced = Boolean.parseBoolean((String) ((List) mediaSolrRecord.get(INDEX_FIELD.IS_REFERENCED.toString())).get(0));
				media.setReferenced(isReferenced);
			}

			
			if (fieldNames.contains(INTERNAL._MEDIA_RESTRICTED_TO.toString())) {
				java.util.Collection<Object> restrictedUsers = mediaSolrRecord.get(INTERNAL._MEDIA_RESTRICTED_TO.toString());
				for (Object username : restrictedUsers) {
					media.addPermittedUsers((String) username);

					if (media.getReferenceMedia() != null) {
						Media ref = media.getReferenceMedia();
						if (media instanceof InscribeMedia) {
							InscribeMedia refIm = (InscribeMedia) ref;
							refIm.addPermittedUsers((String) username);
						}
					}
				}
			}
			
			if(!collection.isDefault()) {
				mediaCache.put(id, media);
			}
		return media;
	}

	public List<InscribeMedia> getMediaList(LunaCollectionId lunaCollectionId, List<String> idList, User user) {
		List<InscribeMedia> mediaList = null;
		if (idList != null && !idList.isEmpty()) {

			mediaList = new ArrayList<InscribeMedia>(idList.size());

			String recordId = null, mediaId = null;
			for (String id : idList) {
				String[] ids = null;
				if (id.contains("~")) {
					ids = new String[2];
					recordId = InscribeMedia.getRecordId(id, true);
					mediaId = InscribeMedia.getMediaId(id, true);
				} else if (id.contains("-")) {
					ids = StringUtils.splitByWholeSeparatorPreserveAllTokens(id, "-");
					recordId = ids[0];
					mediaId = ids[1];
				} else
					mediaId = id;

				try {
					String mediaIdWithCollId = InscribeMedia.constructId(lunaCollectionId, null, mediaId);
					if (StringUtils.isNotEmpty(mediaId) && !mediaCache.containsKey(mediaIdWithCollId)) {
						InscribeMediaSearchResult searchResult = findMedia(lunaCollectionId,
								INTERNAL._MEDIAID.toString() + ":" + mediaId, null, null, null, null, user);

						if (searchResult != null && CollectionUtils.isNotEmpty(searchResult.getMediaList())) {
							InscribeMedia thisMedia = searchResult.getMediaList().get(0);
							mediaCache.put(mediaIdWithCollId, thisMedia);

							if (recordId != null)
								mediaList.add(new InscribeMedia(lunaCollectionId, recordId, thisMedia));
							else
								mediaList.add(thisMedia);
						}
					} else
						mediaList.add(new InscribeMedia(lunaCollectionId, recordId, mediaCache.get(mediaIdWithCollId)));
				} catch (Exception e) {
					logger.error("getMediaList", e);
				}
			}

		}
		return mediaList;
	}

	public InscribeMediaSearchResult getMediaList(List<String> idList, int start, int maxResults, User user) {
		InscribeMediaSearchResult searchResult = null;

		if (idList != null && !idList.isEmpty()) {
			StringBuilder queryForRecordMedia = new StringBuilder();
			StringBuilder queryForOrphanMedia = new StringBuilder();
			StringBuilder queryForOrphanRecord = new StringBuilder();
			StringBuilder query = new StringBuilder();
			for (String id : idList) {
				String recordId = null, mediaId = null;
				if (id.contains("~")) {
					recordId = InscribeMedia.getRecordId(id, true);
					mediaId = InscribeMedia.getMediaId(id, true);
				} 
				if (StringUtils.isNotEmpty(recordId) && StringUtils.isNotEmpty(mediaId)) {
					queryForRecordMedia.append(SolrRepositorySearcher.escapeCollectionSeparator(id)).append(" ");
				} else if (StringUtils.isNotEmpty(mediaId)) {
					queryForOrphanMedia.append(mediaId).append(" ");
				} else if (StringUtils.isNotEmpty(recordId)) {
					queryForOrphanRecord.append(recordId).append(" ");
				}
			}

			if (queryForRecordMedia.length() > 0) {
				query.append(INTERNAL._ID.toString()).append(":(").append(queryForRecordMedia).append(") ");
			}

			if (queryForOrphanMedia.length() > 0) {
				query.append(INTERNAL._MEDIAID).append(":(").append(queryForOrphanMedia).append(") ");
			}
			
			if (queryForOrphanRecord.length() > 0) {
				query.append(INTERNAL._RECORDID).append(":(").append(queryForOrphanRecord).append(") ");
			}
			
			try {
				if (query.length() > 0 )
					searchResult = findMedia(null, query.toString(), null, null, null, null, start, maxResults, user);

			} catch (Exception e) {
				logger.error("getMediaList", e);
			}
		}
		return searchResult;
	}

	public Media constructMedia(MediaVo mediaXml, Collection collection, User user) {

		if (mediaXml == null)
			return null;

		Media media = new Media();

		media.setMediaId(Long.parseLong(mediaXml.getId()));
		media.setFileName(mediaXml.getFileName());
		media.setStatus(Short.parseShort(mediaXml.getStatus()));
		media.setTitle(mediaXml.getTitle());
		media.setDescription(mediaXml.getDescription());
		media.setCopyright(mediaXml.getCopyright());
		media.setType(Integer.parseInt(mediaXml.getMediaType()));
		media.setLps(new Lps(mediaXml.getLpsValue()));
		media.setMetadataList(mediaXml.getMetadataSummaryMap());
		media.setReferenced(mediaXml.isReferenced());

		if (mediaXml.getReferenceMediaId() != null) {
			List<String> idList = new ArrayList<String>();
			idList.add(mediaXml.getReferenceMediaId());
			List<InscribeMedia> ims = getMediaList(collection.getId(), idList, user);
			if (ims != null && !ims.isEmpty())
				media.setReferenceMedia(ims.get(0));
		}

		List<ImageResFile> mediaInfos = getMediaInfoList(collection.getId(), mediaXml);

		if (mediaInfos != null && mediaInfos.size() > 0) {
			media.setImageFiles(mediaInfos);

			for (ImageResFile eachMediaInfo : mediaInfos) {

				if (!Media.isWebUrl(eachMediaInfo.getResFileName())) {
					eachMediaInfo.setSpsUrl(collection.getSpsUrl(eachMediaInfo.getSpsNum(), eachMediaInfo.getFormat(),
							media.getType(), eachMediaInfo.getResolutionSize()));
				}

			}
		}

		return media;
	}

	public List<ImageResFile> getMediaInfoList(LunaCollectionId lunaCollectionId, MediaVo mediaXml) {
		
		List<ImageResFile> resFiles = mediaXml.getMediaInfoList();
		
		if (mediaXml.getReferenceMediaId() != null) {
			try {
				MediaVo refMediaXml = getMediaXml(lunaCollectionId, mediaXml.getReferenceMediaId(), true);
				List<ImageResFile> refResFiles = refMediaXml.getMediaInfoList();
				
				for (ImageResFile res : refResFiles) {
					if (res.getResolutionSize() <= 2)
						resFiles.add(res);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
		} 
		
		return resFiles;
	}
	
	public Label getLabel(int labelId, User user) throws Exception {
		Label mediaLabel = null;
		MediaLabelService labelService = new MediaLabelService();

		mediaLabel = labelService.getLabelById(labelId, null);

		if (mediaLabel != null) {
			if (mediaLabel.hasAccess(user.getId())) {
				if (mediaLabel.getMedias() != null && !mediaLabel.getMedias().isEmpty()) {
					for (LabelMedia media : mediaLabel.getMedias()) {
						mediaLabel.addMediaIds(InscribeMedia.constructId(media.getCollectionIdString(),
								media.getRecordId(), media.getMediaId()));
					}
				}
			} else {
				throw new Exception("User " + user.getId() + " does not have permission");
			} 
		}

		return mediaLabel;
	}

	public List<String> getLabelMedias(List<String> labelIdList, String lunaCollectionId, User user) throws Exception{
		MediaLabelService labelService = new MediaLabelService();

		List<LabelMedia> labelMediasList = null;
		List<String> labelMediaIds = null;
		if (labelIdList != null) {
			labelMediasList = labelService.getMediasByLabelIds(labelIdList, String.valueOf(user.getId()), lunaCollectionId);
		} 
		
		if(labelMediasList != null) {
			labelMediaIds = new ArrayList<String>();
			for(LabelMedia media : labelMediasList) {	
				labelMediaIds.add(InscribeMedia.constructId(media.getCollectionIdString(), media.getRecordId(), media.getMediaId()));
			}
		}
		
		return labelMediaIds;
	}

	public void deleteLabel(int labelId, User user) throws Exception{
		Label mediaLabel = null;
		MediaLabelService labelService = new MediaLabelService();

		mediaLabel = labelService.getLabelById(labelId, null);
		if (mediaLabel.getUserId() == user.getId())
			labelService.deleteLabelById(labelId);

	}
	
	public List<Label> getLabelsForUser(User user) throws Exception {
		List<Label> userLabelList = null;
		MediaLabelService labelService = new MediaLabelService();
		userLabelList = labelService.getLabelsForUser(user.getId());

		if (userLabelList != null)
			java.util.Collections.sort(userLabelList);
		
		return userLabelList;
	}

	public List<Label> getLabelsByOwner(User user) throws Exception {
		List<Label> userLabelList = null;
		MediaLabelService labelService = new MediaLabelService();
		userLabelList = labelService.getLabelsByUser(user.getId(), Label.labelType.DEFAULT);

		if (userLabelList != null)
			java.util.Collections.sort(userLabelList);
		
		return userLabelList;
	}
	
	public List<Label> getLabelsForObject(User user, LunaCollectionId lunaCollectionId, String objId, entityType objType) throws Exception {
		MediaLabelService labelService = new MediaLabelService();
		if(entityType.Media.equals(objType)) 
			return labelService.getLabelsByMedia(user.getId(), lunaCollectionId, objId);
		else 
			return labelService.getLabelsByRecord(user.getId(), lunaCollectionId, objId);
	}
	

	public List<String> getLabelIdsForObjectList(User user, String[] inscribeMediaIds) throws Exception {
		MediaLabelService labelService = new MediaLabelService();
		List<LabelMedia> labelMediaList = new ArrayList<LabelMedia>(inscribeMediaIds.length);
		for(String id : inscribeMediaIds) {
			labelMediaList.add(Label.constructLabelMedia(InscribeMedia.getCollectionIdString(id), InscribeMedia.getRecordId(id, true),InscribeMedia.getMediaId(id, true)));
		}
		
		return labelService.getLabelsByMediaList(user.getId(), labelMediaList);
	}
	
	public List<Label> getLabelsForUserByType(User user, Label.labelType type) {
		
		List<Label> userLabelList = null;
		MediaLabelService labelService = new MediaLabelService();
		try {
			userLabelList = labelService.getLabelsByType(user.getId(), type);
			java.util.Collections.sort(userLabelList);
		} catch (Exception e) {
			logger.error("Error while getting labels for user=" + user.getId() + ", type=" + type.toString(), e);
		}
		
		return userLabelList;
	}
	
	public List<Label> getLabelsForUserByType(User user, Label.labelType type, Label.PERMISSION permissionType) {
		
		List<Label> userLabelList = null;
		MediaLabelService labelService = new MediaLabelService();
		try {
			userLabelList = labelService.getLabelsByType(user.getId(), type, permissionType);
			java.util.Collections.sort(userLabelList);
		} catch (Exception e) {
			logger.error("Error while getting labels for user=" + user.getId() + ", type=" + type.toString(), e);
		}
		
		return userLabelList;
	}

	public Label getSystemLabelByUser(User user, systemLabel systemLabel1) throws Exception {

		MediaLabelService labelService = new MediaLabelService();

		Label label = labelService.getLabelByName(user.getId(), systemLabel1.toString());
		if (label != null && label.getMedias() != null && !label.getMedias().isEmpty()) {
			for (LabelMedia media : label.getMedias()) {
				label.addMediaIds(InscribeMedia.constructId(media.getCollectionIdString(), media.getRecordId(), media.getMediaId()));
			}
		}

		return label;

	}

	public void updateMediaLabel(User user, Label label) throws Exception {

		if (label != null && label.getId() > 0) {

			MediaLabelService mediaLabelService = new MediaLabelService();
			mediaLabelService.updateLabel(label);
		}
	}

	public int updateMediaLabel(User user, List<String> activeMediaIds, int labelId, String labelName, Label.labelType labelType1, boolean isAdd) throws Exception {

		MediaLabelService mediaLabelService = new MediaLabelService(); 

		if (labelId <= 0) {
			Label label = new Label(-1, labelName, null, labelType1.toString(), user.getId());

			mediaLabelService.createLabel(label);
			labelId = label.getId();
		} 
		
		if (labelId > 0 && activeMediaIds != null && !activeMediaIds.isEmpty()) {
			List<LabelMedia> labelMediaIds = new ArrayList<LabelMedia>();
			for(String id: activeMediaIds) {
				String mediaId = InscribeMedia.getMediaId(id, true);
				String recordId = InscribeMedia.getRecordId(id, true);
				String collId = InscribeMedia.getCollectionIdString(id);
				
				if(StringUtils.isNotEmpty(mediaId) && StringUtils.isNotEmpty(recordId)) {
					labelMediaIds.add(Label.constructLabelMedia(collId, recordId, mediaId));
				} else if(StringUtils.isNotEmpty(mediaId)) {
					labelMediaIds.add(Label.constructLabelMedia(collId, null, mediaId));
				} else if(StringUtils.isNotEmpty(recordId)) {
					labelMediaIds.add(Label.constructLabelMedia(collId, recordId, null));
				} 
			}
			
			mediaLabelService.updateLabelMedia(labelId, labelMediaIds, isAdd);
		}
		return labelId;
	}

}
