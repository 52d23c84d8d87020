package com.selmevia.orion.editor.domain.service;
import com.selmevia.inscribe.domain.Label;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.PublishEntity;
import com.selmevia.inscribe.service.CollectionService;
import com.selmevia.inscribe.service.MediaLabelService;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.InscribeMediaSearchResult;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.publisher.LibraryPublishManager;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Editor {

  private static final Logger logger = Logger.getLogger(Editor.class);

  protected LibraryPublishManager publishManager;

  //Individual media cache, keyed by inscribe media id.
  protected static Hashtable<String, InscribeMedia> mediaCache = new Hashtable<String, InscribeMedia>();
  //Media field names cached per collection.
  protected Hashtable<LunaCollectionId, List<String>> collectionMediaFields = new Hashtable<LunaCollectionId, List<String>>();

  protected SearchDAO searcher;

  /**
   * This method saves mappings into repository. Mappings associates media ids to a record.
   * Mappings are stored as media list xml file.<br>
   * Records are loaded from solr.<br>
   * Solr is updated.
   * 
   * @param schema
   * @param record
   * @param mediasToLink
   * @param mediaIdsToUnlink
   * @param user
   * @throws Exception
   */
  public void saveRecordMapping(Schema schema, Record record, List<MediaVo> mediasToLink,
      List<String> mediaIdsToUnlink, User user) throws Exception {
    logger.info("Media mappings to save: recordId=" + (record != null ? record.getId() : null) + " mediaIds=...");

    String recordStatus = null;
    if (record != null) {
      recordStatus = record.getStatus();

      if (mediasToLink != null && !mediasToLink.isEmpty()) {
        Document mediaMappingDoc = DocumentHelper.createDocument();
        mediaMappingDoc.addElement("mediaList");
        Element mediaListElement = mediaMappingDoc.getRootElement();

        for (MediaVo eachMedia : mediasToLink) {
          mediaListElement.addElement("mediaId").setText(eachMedia.getId());

          // Publish an update only when both the record and the media have status "1".
          if ("1".equals(recordStatus) && "1".equals(eachMedia.getStatus())) {
            publishManager.addPublishEntity(new PublishEntity(user.getId(), CollectionService.getCollectionById(schema
                .getLunaCollectionId()), InscribeMedia.constructId(schema.getLunaCollectionId(), record.getId(), eachMedia
                .getId()), PublishEntity.statusType.ACTIVE, PublishEntity.actionType.UPDATE), user);
          }
        }

        // The whole mapping is rewritten from mediasToLink, so any media left out of it is no
        // longer mapped.
        getRepository().saveRecordMediaMapping(schema.getLunaCollectionId(), record.getId(), mediaMappingDoc);
      } else {
        // An empty or null link list removes the record's mapping entirely.
        getRepository().deleteRecordMediaMapping(schema.getLunaCollectionId(), record.getId());
      }

      //Retrieve _commit value
      List<String> fields = new ArrayList<String>(1);
      fields.add(SearchDAO.INTERNAL._COMMIT.toString());
      fields.add(SearchDAO.INTERNAL._RELATED_ENTITY.toString());

      // Only the first matching row is needed to read the record's commit flag and related
      // entities.
      SearchResponseDAO sr = findRecords(schema.getLunaCollectionId(), null, null, SearchDAO.INTERNAL._RECORDID + ":"
          + record.getId(), null, fields, null, null, 0, 1, user);

      List<String> relatedEntities = null;
      if (sr != null && sr.size() > 0) {
        String commit = null;
        Map<String, Collection<Object>> recordData = sr.getResults(0);
        try {
          // The commit flag comes back as a list of strings and only the first value is read. If
          // anything here fails, the error is only logged. The record's commit flag is then left
          // unchanged and relatedEntities may stay null, and the save below still runs.
          commit = (String) ((List) recordData.get(SearchDAO.INTERNAL._COMMIT.toString())).get(0);
          record.setCommit(Boolean.parseBoolean(commit));

          if (recordData.containsKey(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
            relatedEntities = new ArrayList<String>();
            for (Object relEntityId : recordData.get(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
              relatedEntities.add(relEntityId.toString());
            }
          }
        } catch (Exception e) {
          logger.error(e.getMessage());
        }
      }

      if (CollectionUtils.isNotEmpty(mediaIdsToUnlink)) {
        StringBuilder queryForOrphanMedia = new StringBuilder(SearchDAO.INTERNAL._MEDIAID.toString()).append(":(");
        List<String> inscribeMediaIdsToDelete = new ArrayList<String>();
        for (String mediaId : mediaIdsToUnlink) {
          queryForOrphanMedia.append(mediaId).append(" ");
          inscribeMediaIdsToDelete.add(InscribeMedia.constructId(schema.getLunaCollectionId(), record.getId(), mediaId));
        }

        // All unlinked record-plus-media ids are sent as a single delete batch.
        if (inscribeMediaIdsToDelete.size() > 0) {
          publishManager.addPublishEntity(new PublishEntity(user.getId(), CollectionService.getCollectionById(schema
              .getLunaCollectionId()), inscribeMediaIdsToDelete, PublishEntity.statusType.ACTIVE,
              PublishEntity.actionType.DELETE), user);
        }

        // The query finds the given media under other records. For ids a and b and record r1 it
        // reads "_MEDIAID:(a b ) AND -_RECORDID:r1", where the trailing space before ")" is
        // harmless.
        queryForOrphanMedia.append(") AND -").append(SearchDAO.INTERNAL._RECORDID.toString()).append(":").append(record.getId());
        fields.clear();
        fields.add(SearchDAO.INTERNAL._MEDIAID.toString());
        sr = findRecords(schema.getLunaCollectionId(), null, null, queryForOrphanMedia.toString(), null, fields, null,
            null, 0, -1, user);
        if (sr != null && sr.size() > 0) {
          for (int i = 0, n = sr.size(); i < n; i++) {
            // Drop from the caller's own list every media id that another record still maps, so
            // only media left with no record at all are treated as orphans below. The caller sees
            // this list change.
            mediaIdsToUnlink.remove((String) ((List) sr.getResults(i).get(SearchDAO.INTERNAL._MEDIAID.toString())).get(0));
          }
        }
      }

      List<MediaVo> orphanMediaList = null;
      if (CollectionUtils.isNotEmpty(mediaIdsToUnlink)) {
        orphanMediaList = new ArrayList<MediaVo>(mediaIdsToUnlink.size());
        for (String mediaId : mediaIdsToUnlink) {
          // Media that cannot be loaded are skipped and not reindexed as orphans.
          MediaVo mediaXml = getMediaXml(schema.getLunaCollectionId(), mediaId, true);

          if (mediaXml != null) {
            orphanMediaList.add(mediaXml);
          }
        }
      }

      if (record != null) {
        // The record is reindexed with the linked media and the orphaned media's current
        // documents.
        searcher.saveRecord(schema.getLunaCollectionId(), schema.getTemplate(), Template.entityType.Record, record.getId(), record,
            relatedEntities, mediasToLink, orphanMediaList, user, true);

        MediaLabelService mediaLabelService = new MediaLabelService();
        List<Label> existingLabels = mediaLabelService.getLabelsByRecord(user.getId(), schema.getLunaCollectionId(),
            record.getId());
        if (mediasToLink != null && !mediasToLink.isEmpty()) {
          for (MediaVo media : mediasToLink) {
            List<Label> mediaLabels = mediaLabelService.getLabelsByMedia(user.getId(), schema.getLunaCollectionId(),
                media.getId());
            if (mediaLabels != null && mediaLabels.size() > 0) {
              //media is already have labels, so first remove media id and 
              //then assign label media object with media and record id to keep media label line
              for (Label l : mediaLabels) {
                List<String> lmToAdd = new ArrayList<String>();
                List<String> lmToDelete = new ArrayList<String>();
                // For each label already on the media, swap its media-only entry for a
                // record-plus-media entry, so the label follows the media into this record.
                lmToDelete.add(InscribeMedia.constructId(schema.getLunaCollectionId(), null, media.getId()));
                lmToAdd.add(InscribeMedia.constructId(schema.getLunaCollectionId(), record.getId(), media.getId()));
                updateMediaLabel(user, lmToDelete, l.getId(), null, Label.labelType.DEFAULT, false);
                updateMediaLabel(user, lmToAdd, l.getId(), null, Label.labelType.DEFAULT, true);
              }
            }

            //now remove record id entry from every label and add newly attached media
            for (Label l : existingLabels) {
              List<String> lmToAdd = new ArrayList<String>();
              List<String> lmToDelete = new ArrayList<String>();
              // Every label on the record loses its record-only entry and gains an entry for each
              // newly linked media.
              lmToDelete.add(InscribeMedia.constructId(schema.getLunaCollectionId(), record.getId(), null));
              lmToAdd.add(InscribeMedia.constructId(schema.getLunaCollectionId(), record.getId(), media.getId()));
              updateMediaLabel(user, lmToDelete, l.getId(), null, Label.labelType.DEFAULT, false);
              updateMediaLabel(user, lmToAdd, l.getId(), null, Label.labelType.DEFAULT, true);
            }
          }
        }

        if (orphanMediaList != null && orphanMediaList.size() > 0) {
          List<String> lmToDelete = new ArrayList<String>();
          List<String> lmToAddBack = new ArrayList<String>();
          for (Label l : existingLabels) {
            // Reload the label so its media list reflects the label updates made in the link loop
            // above.
            l = getLabel(l.getId(), user);
            List<Label.LabelMedia> lms = l.getMedias();
            for (Label.LabelMedia lm : lms) {
              // A label entry for an orphaned media moves from the record-plus-media id to the
              // media-only id.
              if (containsMediaId(orphanMediaList, lm.getMediaId())) {
                //this orphan media is still exists in label list, so move it to another line
                lmToDelete.add(InscribeMedia.constructId(schema.getLunaCollectionId(), record.getId(), lm.getMediaId()));
                lmToAddBack.add(InscribeMedia.constructId(schema.getLunaCollectionId(), null, lm.getMediaId()));
              }
            }

            List<String> mappedMedia = record.getMappedMedias();
            // If the record had no mapped media, or its only mapped media is among those being
            // unlinked, the label would lose its link to the record. Re-adding the record-only
            // entry keeps that link.
            if (mappedMedia == null || mappedMedia.size() == 0 || 
                (mappedMedia.size() == 1 && mediaIdsToUnlink.contains(mappedMedia.get(0)))) {
              //label doesnt have any media now, so move it back to record-only line
              lmToAddBack.add(InscribeMedia.constructId(schema.getLunaCollectionId(), record.getId(), null));
            }
            // Deletes run before additions, and both lists grow across labels. A later label
            // therefore also gets the entries collected for earlier labels.
            updateMediaLabel(user, lmToDelete, l.getId(), null, Label.labelType.DEFAULT, false);
            updateMediaLabel(user, lmToAddBack, l.getId(), null, Label.labelType.DEFAULT, true);
          }
        }
      }
    }
  }

  /**
   * A null or empty list returns false. Ids are matched by exact string equality.
   */
  private boolean containsMediaId(List<MediaVo> mediaList, String mediaId) {
    if (mediaList != null && mediaList.size() > 0) {
      for (MediaVo media : mediaList) {
        if (media.getId().equals(mediaId)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Saves work in progress as drafts.
   * @param s schema with values set.
   * @param r
   * @param user
   * @param action
   * @return
   * @throws Exception
   */
  public Record saveRecordDraft(Schema s, Record r, User user, String action) throws Exception {
    return saveRecord(s, r.getType(), r.getId(), r.getDocument(), user, action, false, true, true);
  }

  public void saveMedia(LunaCollectionId lunaCollectionId, MediaVo mediaVo, User user, String mediaLog,
      boolean commit) throws Exception {
    mediaVo.setCommit(commit);
    String mediaId = mediaVo.getId();
    // Evict the cached copy first so later reads load the saved version.
    mediaCache.remove(InscribeMedia.constructId(lunaCollectionId, null, mediaId));

    Document mediaXml = mediaVo.getDocument();
    mediaVo.updateModInfo(user, mediaLog);

    // The repository gets a copy of the document, so later changes to mediaVo do not reach what
    // was saved.
    MediaVo clonedMedia = new MediaVo(mediaVo.getId(), (Document) mediaXml.clone());

    getRepository().saveRecord(lunaCollectionId, Template.entityType.Media, mediaId, clonedMedia.getDocument(), user, commit);

    if (mediaLog != null && mediaLog.length() > 0) {
      getRepository().logEvent(lunaCollectionId, Template.entityType.Media, mediaId, mediaLog, user);
    }

    MediaVo committedMedia = null;
    // In draft mode the search index keeps the last committed version. It is refreshed only if the
    // media was committed before, and it is then marked as not committed.
    if (!commit) { //if draft mode
      List<String> fields = new ArrayList<String>();
      fields.add(SearchDAO.INTERNAL._MEDIA_COMMIT.toString());

      SearchResponseDAO sr = findRecords(lunaCollectionId, null, null, SearchDAO.INTERNAL._MEDIAID.toString() + ":" + mediaId,
          null, fields, null, null, 0, 1, user);

      if (sr != null && sr.size() > 0) {
        boolean previousCommit = Boolean.parseBoolean((String) ((List) sr.getResults(0)
            .get(SearchDAO.INTERNAL._MEDIA_COMMIT.toString())).get(0));

        if (previousCommit) {
          committedMedia = getMediaXml(lunaCollectionId, mediaId, false, user, isInSuperAdminList(user));
          committedMedia.setCommit(false);
        }
      }
    } else {
      // On commit the saved media itself is indexed.
      committedMedia = mediaVo;
    }

    if (committedMedia != null) {
      List<MediaVo> mediaList = new ArrayList<MediaVo>();
      mediaList.add(committedMedia);
      updateMediasInSolr(lunaCollectionId, mediaList, user, true);
    }

    // Field names are cached only on commit, because a draft's fields are not saved yet.
    if (commit) { //if a draft save do not cache field names (as the changes are not saved)
      List<String> cachedMediaFields = collectionMediaFields.get(lunaCollectionId);
      // With no field map, the cached list is rebuilt from every media field in the collection. If
      // that comes back empty, the cleared list stays in the map.
      if (mediaVo.getFieldMap() == null && cachedMediaFields != null) {
        cachedMediaFields.clear(); //recache;
        List<String> mediaFieldList = getAllMediaFields(lunaCollectionId, user);

        if (mediaFieldList != null && !mediaFieldList.isEmpty()) {
          collectionMediaFields.put(lunaCollectionId, mediaFieldList);
        }
      } else {
        boolean wasAlreadyInCache = true;
        if (cachedMediaFields == null) {
          wasAlreadyInCache = false;
          cachedMediaFields = new ArrayList<String>();
        }

        if (mediaVo.getFieldMap() != null) {
          for (String fieldname : mediaVo.getFieldMap().keySet()) {
            if (!cachedMediaFields.contains(MediaVo.getSolrInternalFieldName(fieldname))) {
              cachedMediaFields.add(MediaVo.getSolrInternalFieldName(fieldname));
            }
          }
        }

        // A list already in the map was changed in place, so only a newly created list needs
        // storing.
        if (!wasAlreadyInCache) {
          collectionMediaFields.put(lunaCollectionId, cachedMediaFields);
        }
      }
    }
  }

  public void updateMediaStatus(LunaCollectionId lunaCollectionId, User user, List<String> mediaIdList, String newStatus)
      throws Exception {
    List<MediaVo> mediaList = new ArrayList<MediaVo>();

    for (String id : mediaIdList) {
      MediaVo mediaVo = getMediaXml(lunaCollectionId, id, true);
      if (mediaVo != null) {
        mediaCache.remove(InscribeMedia.constructId(lunaCollectionId, null, id));
        mediaVo.replaceStatus(newStatus);
        Document clonedDoc = (Document) mediaVo.getDocument().clone();
        mediaVo.setMetaInfo(user, "status change");

        //remove field elements from cloned document.
        Element fieldEl = clonedDoc.getRootElement().element("mediaFieldList");
        if (fieldEl != null) {
          fieldEl.detach();
        }

        getRepository().saveStatus(lunaCollectionId, Template.entityType.Media, id, clonedDoc);

        List<String> fields = new ArrayList<String>();
        fields.add(SearchDAO.INTERNAL._COMMIT.toString());
        SearchResponseDAO sr = findRecords(lunaCollectionId, null, null, SearchDAO.INTERNAL._MEDIAID + ":" + id, null, fields, null,
            null, 0, 1, user);

        if (sr != null && sr.size() > 0) {
          String commit = null;
          try {
            // A missing commit value leaves commit null, and parseBoolean then yields false.
            commit = (String) ((List) sr.getResults(0).get(SearchDAO.INTERNAL._COMMIT.toString())).get(0);
          } catch (Exception e) {
            //do nothing
          }

          mediaVo.setCommit(Boolean.parseBoolean(commit));
        }

        mediaList.add(mediaVo);
      }
    }

    // The index is updated without a commit per media.
    updateMediasInSolr(lunaCollectionId, mediaList, user, false);
  }

  /**
   * This method loads and queries all the records in current collection <br>
   * that is tied to each individual media id. Then if the media entry exists in <br>
   * solr, then media entry is edited, otherwise media entry is added.<br>
   * 
   * @param lunaCollectionId
   * @param mediaList
   * @param user
   * @param commit 
   */
  public void updateMediasInSolr(LunaCollectionId lunaCollectionId, List<MediaVo> mediaList, User user, boolean commit) {
    List<String> deleteList = new ArrayList<String>();

    for (MediaVo media : mediaList) {
      try {
        SearchResponseDAO sr = null;

        if (lunaCollectionId.isValidCollection()) {
          List<String> fields = new ArrayList<String>();
          fields.add(SearchDAO.INTERNAL._RECORDID.toString());
          fields.add(SearchDAO.INTERNAL._STATUS.toString());
          fields.add(SearchDAO.INTERNAL._COMMIT.toString());
          sr = findRecords(lunaCollectionId, Template.entityType.InscribeMedia, null, SearchDAO.INTERNAL._MEDIAID.toString() + ":"
              + media.getId(), null, fields, null, null, 0, -1, user);
        }

        if (sr != null && sr.size() > 0) {
          for (int i = 0, n = sr.size(); i < n; i++) {
            Map<String, Collection<Object>> eachResult = sr.getResults(i);
            String recordId = (String) ((List) eachResult.get(SearchDAO.INTERNAL._RECORDID.toString())).get(0);
            String recordCommit = (String) ((List) eachResult.get(SearchDAO.INTERNAL._COMMIT.toString())).get(0);
            String recordStatus = (String) ((List) eachResult.get(SearchDAO.INTERNAL._STATUS.toString())).get(0);

            Record record = getRecord(lunaCollectionId, recordId, user);
            record.setCommit(Boolean.parseBoolean(recordCommit));
            record.setStatus(recordStatus);

            if (record != null) {
              searcher.updateInscribeMedia(lunaCollectionId, getSchema(lunaCollectionId).getTemplate(), record, media, user, false);

              // A record-and-media pair is published only when both statuses are "1". Every other
              // pair is gathered and sent as one delete batch after the loop.
              if ("1".equals(recordStatus) && "1".equals(media.getStatus())) {
                publishManager.addPublishEntity(new PublishEntity(user.getId(), CollectionService
                    .getCollectionById(lunaCollectionId), InscribeMedia
                    .constructId(lunaCollectionId, recordId, media.getId()), PublishEntity.statusType.ACTIVE), user);
              } else {
                deleteList.add(InscribeMedia.constructId(lunaCollectionId, recordId, media.getId()));
              }
            }
          }
        } else { //media not linked to any record
          // Media with no linked record are indexed on their own.
          searcher.saveMedia(lunaCollectionId, media.getId(), media, user, false);
        }

        // When commit is requested, the index is committed after each media, not once at the end.
        if (commit) {
          commitIndex();
        }        
      } catch (Exception e) {
        logger.error("Error while updating media in solr for id=Media-" + media.getId(), e);
      }
    }

    if (deleteList.size() > 0) {
      try {
        publishManager.addPublishEntity(new PublishEntity(user.getId(), CollectionService.getCollectionById(lunaCollectionId),
            deleteList, PublishEntity.statusType.ACTIVE, PublishEntity.actionType.DELETE), user);
      } catch (InterruptedException e) {
        logger.error("Error while updating media in solr for ids");
        e.printStackTrace();
      }
    }
  }

  /**
   * Convenience method to update media.
   * 
   * @param lunaCollectionId
   * @param user
   * @param mediaId
   * @param title
   * @param description
   * @param copyright
   * @param tagValue
   * @param status
   * @param commit
   * @throws Exception
   */
  public void updateMedia(LunaCollectionId lunaCollectionId, User user, String mediaId, String title, String description,
      String copyright, String tagValue, String status, boolean commit) throws Exception {
    MediaVo mediaVo = getMediaXml(lunaCollectionId, mediaId, true);

    if (mediaVo != null) {
      if (StringUtils.isNotBlank(title)) {
        mediaVo.removeField("title");
        mediaVo.setTitle(title);
      }

      if (StringUtils.isNotBlank(copyright)) {
        mediaVo.removeField("copyright");
        mediaVo.setCopyright(copyright);
      }

      if (StringUtils.isNotBlank(description)) {
        mediaVo.removeField("description");
        mediaVo.setDescription(description);
      }

      if (status != null) {
        mediaVo.replaceStatus(status);
      }

      mediaVo.setMetaInfo(user, "Media update");

      // Saving also evicts the cache entry and refreshes the index.
      saveMedia(lunaCollectionId, mediaVo, user, "Updated media details", commit);
    }
  }

  /**
   * 
   * @param lunaCollectionId
   * @param t type of record to filter the result.
   * @param entityName
   * @param query
   * @param fields
   * @param sort
   * @param facets
   * @param user
   * @return
   * @throws Exception
   */
  public SearchResponseDAO findRecords(LunaCollectionId lunaCollectionId, Template.entityType t, String entityName, String query,
      Collection<String> fields, Collection<String> sort, Collection<String> facets, User user) throws Exception {
    // Results start at offset 0 and use the default result size.
    return findRecords(lunaCollectionId, t, entityName, query, fields, sort, facets, 0, getDefaultResultsSize(), user);
  }

  public InscribeMediaSearchResult findMedia(LunaCollectionId lunaCollectionId, String query, Collection<String> fields,
      Collection<String> sort, Collection<String> facets, User user) throws Exception {
    return findMedia(lunaCollectionId, query, null, fields, sort, facets, 0, getDefaultResultsSize(), user);
  }

  public List<InscribeMedia> getAuthorities(LunaCollectionId lunaCollectionId, String entityName, int batchId, int start,
      int length, User user) throws Exception {
    List<LunaCollectionId> collectionIds = new ArrayList<LunaCollectionId>();
    collectionIds.add(lunaCollectionId);
    // Example: for batch 7 the query is "_RECORD_BATCHID:7".
    String query = SearchDAO.INTERNAL._RECORD_BATCHID.toString() + ":" + batchId;

    List<InscribeMedia> authorities = getAuthorities(lunaCollectionId, entityName, query, start, length, user);

    return authorities;
  }
}
