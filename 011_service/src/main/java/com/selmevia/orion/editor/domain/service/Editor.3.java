/*
 * Saves and deletes records, authorities (Independent entities) and media, keeping a repository
 * reached through getRepository(), the search index in searcher and the publish queue in
 * publishManager in step. A save assigns an id to a "new" record, validates it, processes its
 * authorities and strips empty entity elements. It then compares the result with the stored copy
 * and skips all writes when nothing changed; otherwise saveRecordInternal writes the repository,
 * indexes the record and logs the event. Authority saves and deletes also refresh the active
 * parent records that reference the authority. Record deletes re-index media left linked to no
 * other record.
 */
package com.selmevia.orion.editor.domain.service;

import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.PublishEntity;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.lucene.SolrRepositorySearcher;
import com.selmevia.orion.editor.publisher.LibraryPublishManager;
import com.selmevia.orion.editor.support.CollectionTools;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Both fields are protected and nothing here assigns them, so they must be set before any save or
 * delete call, which dereferences them without checks.
 */
public class Editor {
  private static final Logger  logger = Logger.getLogger(Editor.class);
  /**
   * Receives PublishEntity entries: ACTIVE entries when a record is published on save, and DELETE
   * entries for media links removed by the delete methods.
   */
  protected LibraryPublishManager publishManager;
  /**
   * Search index written by saveRecordInternal and cleared entry by entry by the delete methods.
   */
  protected SearchDAO searcher;

  // ===== Save Record
  /**
   * Saves a record, its authorities and its search index entry.
   *
   * @return the saved record
   */
  public Record saveRecord(Schema schema, Template.entityType type, String identifier, Document recordXml, User user, String action,
      boolean rotate, boolean saveAsDraft, boolean publish) throws Exception {

    // Every repository, index and publish call below uses this collection id, taken from the
    // schema rather than from the caller.
    LunaCollectionId lunaCollectionId = schema.getLunaCollectionId();
    logger.info("EDITOR: saving record - " + lunaCollectionId.toString() + " " + type.toString() + " > " + identifier);

    // Set only when the placeholder id "new" was replaced; it gates the digest lookup below, so
    // existing authorities are never merged with a duplicate.
    boolean newRecord = false;

    // A null identifier throws NullPointerException here. The generated id is written into itemID
    // before the Record is built so the document and the record carry the same id; a root without
    // an itemID child makes element() return null and setText fail.
    if (identifier.equals("new")) {
      identifier = generateId(lunaCollectionId, type);
      recordXml.getRootElement().element("itemID").setText(identifier);
      newRecord = true;
    }

    Record record = new Record(schema, identifier, recordXml, type);
    // Validation is handed this editor, so it runs before any authority processing or repository
    // access.
    record.validate(this);

    //process authority documents:
    List<String> related = new ArrayList<String>();
    // The start entity is the template's primary entity for full records and the record's own root
    // entity otherwise; it is used by processAuthorities and by the digest lookup for authorities.
    String start = schema.getTemplate().getPrimaryEntityName();
    if (type != Template.entityType.Record) {
      start = record.getRootEntityName();
    }

    //validate record
    if (type.equals(Template.entityType.Record))
      CollectionTools.validateRecord(schema.getDocument(), recordXml);

    // related starts empty and is later handed, through saveRecordInternal, to the search index
    // together with the record, so anything added here reaches the index.
    processAuthorities(schema, recordXml.getRootElement(), related, action, user, start, publish);
    // removes empty entity elements that have no id
    for (Element entity : ((List<Element>) recordXml.selectNodes("//descendant-or-self::entity[not(@id) and not(node())]"))) {
            entity.detach();
    }

    // Meta info is set before the stored copy is read, so the comparison sees the document as it
    // would be written.
    record.setMetaInfo(user, action);

    //---------
    Document newdoc = null;
    // A FileNotFoundException means no stored copy exists; newdoc stays null, which later selects
    // the "saving record" message and skips the unchanged check.
    try {
      newdoc = getRepository().getRecord(lunaCollectionId, type, null, identifier, user);
    } catch (FileNotFoundException fnf) {
        
    }

    //record unchanged-- don't save
    if (newdoc != null && (!CollectionTools.recordsDifferent(newdoc, record.getDocument()))) {
        // Nothing is written, indexed, logged or published in this case; the returned Record uses
        // the schema looked up again by collection id.
        return new Record(getSchema(lunaCollectionId), identifier, recordXml, type);
    }

    // Example: action "import" on a stored record gives "import - updating record", and a null
    // action gives just "updating record"; the text becomes the repository log entry.
    String msg = null;
    if (newdoc == null) {
      msg = "saving record";
    } else {
      msg = "updating record";
    }
    if (action != null) {
      msg = action + " - " + msg;
    }
    // Stays null for any type other than Record and Independent, so such types reach the final
    // return with nothing saved.
    Record returnRecord = null;
    if (type == Template.entityType.Record) {
          // get linked media elements for record if any
      List<String> mediaIds = record.getMappedMedias();
      List<MediaVo> linkedMedias = null;
      if (CollectionUtils.isNotEmpty(mediaIds)) {
        linkedMedias = new ArrayList<MediaVo>(mediaIds.size());
                for (String mediaId : mediaIds) {
            MediaVo mediaXml = getMediaXml(lunaCollectionId, mediaId, true);
                    if (mediaXml != null) {
              linkedMedias.add(mediaXml);
                    }
                }
      }

      //update lastEditedDate
      record.updateLastEditedDate();

      // drafts are saved without rotating and without committing
      if (saveAsDraft) {
        // With commit false, saveRecordInternal reloads the record from the repository and indexes
        // that reloaded copy, marked as uncommitted.
        returnRecord = saveRecordInternal(schema, type, identifier, record, related, linkedMedias, user, msg, false, false);
      } else {
        // A normal save uses the caller's rotate flag and always commits.
        returnRecord = saveRecordInternal(schema, type, identifier, record, related, linkedMedias, user, msg, rotate, true);
        // only active records with mapped media are published
        if (publish && ("1".equals(record.getStatus())) && !saveAsDraft && record.getMappedMedias() != null) {
                    // The queued entity is built from InscribeMedia.constructId with a null media
                    // id, so it refers to the record itself rather than to one of its media.
                    publishManager.addPublishEntity(new PublishEntity(user.getId(), com.selmevia.inscribe.service.CollectionService.getCollectionById(lunaCollectionId), InscribeMedia.constructId(
                            lunaCollectionId, identifier, null), PublishEntity.statusType.ACTIVE), user);
        }
      }
    } else if (type == Template.entityType.Independent) {
      if (saveAsDraft) {
        // Draft authorities take the shorter overload, which indexes them with no linked media and
        // neither rotates nor commits.
        returnRecord = saveRecordInternal(schema, type, identifier, record, related, user, msg, false, false);
      } else {
                if (newRecord) {
          // The digest of the whole document is searched in the _DIGEST field as a quoted phrase,
          // restricted to the start entity, so only authorities with identical content match.
          String dig = CollectionTools.encrypt(record.getDocument());

          // reuse an existing authority with the same digest
          Map resp = findRecord(lunaCollectionId, Template.entityType.Independent, start, SearchDAO.INTERNAL._DIGEST.toString() + ":\"" + dig + "\" ", null, null, null);

                    if (resp != null) {
            // On a match, the first returned _ID is turned into an authority id and the stored
            // authority is returned unsaved; the freshly generated id is discarded and no parent
            // refresh runs.
            ArrayList<String> eid = (ArrayList<String>) resp.get(SearchDAO.INTERNAL._ID.toString());
            identifier = CollectionTools.getAuthorityId(eid.get(0));
            record.setId(identifier);
            logger.info("mapping id:" + identifier + " to digest" + dig);
            returnRecord = getRecord(lunaCollectionId, Template.entityType.Independent, start, identifier, user, -1);
            return returnRecord;
          }
        }

        // From here on, only non-draft authorities continue, both new ones without a digest match
        // and edits of existing ones.
        returnRecord = saveRecordInternal(schema, type, identifier, record, related, user, msg, rotate, true);

        // update the active parent records that use this authority
          String getRecordsWithEntity = new StringBuilder().append(SearchDAO.INTERNAL._RELATED_ENTITY).append(" : ")
                .append(SolrRepositorySearcher.escapeCollectionSeparator(CollectionTools.constructAuthorityId(lunaCollectionId, identifier))).append(" AND ")
                .append(SearchDAO.INTERNAL._STATUS).append(" : ").append("1").toString();

          // The filter limits matches to this collection, and only _RECORDID is requested per row,
          // from offset 0 with -1 as the last argument.
          String collectionfilter = SearchDAO.INTERNAL._COLLECTION + " : " + SolrRepositorySearcher.cleanCollectionId(lunaCollectionId.toString());

          List<String> fields = new ArrayList<String>();

          fields.add(SearchDAO.INTERNAL._RECORDID.toString());
          SearchResponseDAO recordsToBeUpdated = findRecords(lunaCollectionId, null, // type
              null, // type value
              getRecordsWithEntity, // query
              collectionfilter, // filter
              fields, null, null, 0, -1);
                // Rows are read from last to first into a set, so order is irrelevant and
                // duplicates collapse: three rows carrying the same first _RECORDID yield one
                // parent.
                if ((null != recordsToBeUpdated) && (recordsToBeUpdated.size() > 0)) {
          Set<String> recordIds = new HashSet<String>();

                    for (int i = recordsToBeUpdated.size(); i > 0; i--) {
            recordIds.add(((List) recordsToBeUpdated.getResults(i - 1).get(SearchDAO.INTERNAL._RECORDID.toString())).get(0).toString());
                    }

                    // For each parent only the meta element is rewritten, with its refreshed
                    // last-edited date, followed by saveRecordStatus with the same schema.
                    for (String parentRecordId : recordIds) {
            Record parentRecord = getRecord(schema.getLunaCollectionId(), parentRecordId, user);
            parentRecord.updateLastEditedDate();
            getRepository().saveRecordMeta(lunaCollectionId, parentRecord.getType(), parentRecordId, parentRecord.getDocument().getRootElement().element("meta"));
            saveRecordStatus(schema, parentRecord, user);
          }
        }
      }
    }

    // Null for types other than Record and Independent, as no branch assigns it.
    return returnRecord;
    }

  /**
   * For saving record internally
   */
  private Record saveRecordInternal(Schema s, Template.entityType type, String identifier, Record record, List<String> related, User user, String msg) throws Exception {
    // Defaults rotate to true, which the next overload also uses as the commit flag, so this path
    // rotates and commits.
    return saveRecordInternal(s, type, identifier, record, related, user, msg, true);
  }

  /**
   * For saving record internally
   */
  private Record saveRecordInternal(Schema s, Template.entityType type, String identifier, Record record, List<String> related, User user, String msg, boolean rotate)
      throws Exception {
    // Commit mirrors rotate: true gives a committed, rotated save, and false gives an uncommitted
    // save that is reloaded below.
    return saveRecordInternal(s, type, identifier, record, related, user, msg, rotate, rotate);
  }

  /**
   * For saving record internally
   */
  private Record saveRecordInternal(Schema schema, Template.entityType type, String identifier, Record record, List<String> related, User user, String msg, boolean rotate,
      boolean commit) throws Exception {
    // Passes null linked media, so authorities and drafts saved through these overloads are
    // indexed without media.
    return saveRecordInternal(schema, type, identifier, record, related, null, user, msg, rotate, commit);
  }

  /**
   * Writes the repository first, then indexes, then logs. The index receives either the caller's
   * record or, when commit is false, a copy reloaded from the repository and flagged uncommitted;
   * that same object is returned.
   */
  public Record saveRecordInternal(Schema schema, Template.entityType type, String identifier, Record record, List<String> related, List<MediaVo> linkedMedias, User user, String msg,
      boolean rotate, boolean commit) throws Exception {

    // The repository receives a clone, so later changes to record's document do not alter what was
    // passed to saveRecord.
    Document originalDoc = (Document) record.getDocument().clone();
    LunaCollectionId lunaCollectionId = schema.getLunaCollectionId();
    getRepository().saveRecord(lunaCollectionId, type, identifier, originalDoc, user, commit, rotate);

        // Full records are reloaded by id alone; other types need the root entity name and -1 for
        // the lookup.
        if (!commit) {
            // reload the saved record
            Record committedRecord = null;
            if (type.equals(Template.entityType.Record)) {
                committedRecord = getRecord(schema.getLunaCollectionId(), identifier, user);
            } else {
                committedRecord = getRecord(schema.getLunaCollectionId(), type, record.getRootEntityName(), identifier, user, -1);
            }

            committedRecord.setCommit(false);
            record = committedRecord;
        }
    // The search entry is written after the repository save, so it reflects the stored state,
    // including the uncommitted flag on a reload.
    searcher.saveRecord(lunaCollectionId, schema.getTemplate(), type, identifier, record, related, linkedMedias, null, user, false);
    // Logged for every save that reaches this point, drafts included.
    getRepository().logEvent(schema.getLunaCollectionId(), type, identifier, msg, user);


    return record;
  }

  // === Delete Record
  /**
   * For deletion of record, metadata and media.
   */
  public boolean deleteRecord(LunaCollectionId lunaCollectionId, Template.entityType type, String entityName, User user) throws Exception {
    // entityName carries the entity id in every branch; Media and Record hand off to their own
    // delete methods.
    if (type == Template.entityType.Media) {
            return deleteMedia(lunaCollectionId, entityName, user); // entityName = id here
    } else if (type == Template.entityType.Record) {
            return deleteRecord(lunaCollectionId, entityName, user); //entityName = id here
    } else if (type == Template.entityType.Independent) {
            // The repository result is returned unchanged, even though the index entry, stored
            // under the authority id, is removed regardless of that result.
            boolean ret = getRepository().deleteRecord(lunaCollectionId, type, entityName, user); //entityName = id here
            searcher.deleteRecord(CollectionTools.constructAuthorityId(lunaCollectionId, entityName), true);

      //Authority Delete - do indexing for all of the associated records
      String getRecordsWithEntity = new StringBuilder().append(SearchDAO.INTERNAL._RELATED_ENTITY)
                                                       .append(" : ")
                .append(SolrRepositorySearcher.escapeCollectionSeparator(CollectionTools.constructAuthorityId(lunaCollectionId, entityName)))
                                                       .append(" AND ").append(SearchDAO.INTERNAL._STATUS).append(" : ")
                                                       .append("1").toString();

          String collectionfilter = SearchDAO.INTERNAL._COLLECTION + " : " + SolrRepositorySearcher.cleanCollectionId(lunaCollectionId.toString());

      List<String> fields = new ArrayList<String>();
      fields.add(SearchDAO.INTERNAL._RECORDID.toString());

      SearchResponseDAO recordsToBeUpdated = findRecords(lunaCollectionId, null, // type
          null, // type value
          getRecordsWithEntity, // query
          collectionfilter, // filter
          fields, null, null, 0, -1);
          // Each distinct parent gets a new last-edited date in its meta and a status save, so
          // entries that referenced the deleted authority are refreshed.
          if ((null != recordsToBeUpdated) && (recordsToBeUpdated.size() > 0))
      {
        Set<String> recordIds = new HashSet<String>();
                for (int i = recordsToBeUpdated.size(); i > 0; i--) {
          recordIds.add(((List) recordsToBeUpdated.getResults(i - 1).get(SearchDAO.INTERNAL._RECORDID.toString())).
                    get(0).toString());
                }

                for (String parentRecordId : recordIds) {
          Record parentRecord = getRecord(lunaCollectionId, parentRecordId, user);
          parentRecord.updateLastEditedDate();

          getRepository().saveRecordMeta(lunaCollectionId, parentRecord.getType(), parentRecordId, parentRecord.getDocument().getRootElement().element("meta"));
                    // No Schema is passed to this method, so it is looked up by collection id for
                    // each parent.
                    saveRecordStatus(getSchema(lunaCollectionId), parentRecord, user);
        }
      }

      return ret;
    } else {
            // Other types are removed from the index under a media-style id built with a null
            // media id.
            boolean ret = getRepository().deleteRecord(lunaCollectionId, type, entityName, user);
            searcher.deleteRecord(CollectionTools.constructLunaMediaId(lunaCollectionId, entityName, null), true);
      return ret;
    }
  }

  /**
   * Deletes the record, it's metadata and it's media and any links to the media. Find media links
   * for the record, which are not linked to another record. If it exists, set commit to false and index that media.
   *
   * @param lunaCollectionId
   * @param recordId
   * @param user
   * @return true if the record was deleted
   * @throws Exception
   */
  public boolean deleteRecord(LunaCollectionId lunaCollectionId, String recordId, User user) throws Exception {

        // fields picks the index values read back; idsToDelete collects every index entry removed
        // at the end in one deleteByIds call.
        List<String> fields = new ArrayList<String>();
        List<String> idsToDelete = new ArrayList<String>();
        StringBuilder query = new StringBuilder();
        // Example for record r1: _RECORDID:r1 AND _MEDIAID:[* TO *], where the open range matches
        // only entries that carry some media id.
        query.append(SearchDAO.INTERNAL._RECORDID.toString()).append(":").append(recordId);
        query.append(" AND ").append(SearchDAO.INTERNAL._MEDIAID.toString()).append(":[* TO *]"); // only entries that have a media id
        fields.add(SearchDAO.INTERNAL._MEDIAID.toString());
        fields.add(SearchDAO.INTERNAL._MEDIA_COMMIT.toString());

        // The record-level entry, built with a null media id, is always deleted even if the record
        // has no media.
        idsToDelete.add(CollectionTools.constructLunaMediaId(lunaCollectionId, recordId, null));
    // remove record level media if any
    SearchResponseDAO searchResults = findRecords(lunaCollectionId, null, null, query.toString(), fields, null, null, 0, 1000);
    if (searchResults != null && searchResults.size() > 0) {
      // Maps media id to its _MEDIA_COMMIT value as a string, keeping the first value seen for
      // each id.
      Map<String, String> linkedToIdList = new HashMap<String, String>();
            int n = searchResults.size();
            for (int i = 0; i < n; i++) {
        Map<String, java.util.Collection<Object>> eachRowResults = searchResults.getResults(i);
                List<String> eachRowResults1 = (List<String>) eachRowResults.get(SearchDAO.INTERNAL._MEDIAID.toString());
          String mediaId = eachRowResults1.get(0);
                List<String> eachRowResults2 = (List<String>) eachRowResults.get(SearchDAO.INTERNAL._MEDIA_COMMIT.toString());
                String isCommitted = eachRowResults2.get(0);
                // the same media may be linked more than once; keep each media id only once
                if (eachRowResults != null && !linkedToIdList.containsKey(mediaId)) {
                    linkedToIdList.put(mediaId, isCommitted);
                }
            }

            if (!linkedToIdList.isEmpty()) {
                query = new StringBuilder();
                // Example with media m1 and m2 on r1: -(_RECORDID:r1) AND _MEDIAID:(m1 m2 ), which
                // finds entries of other records that link the same media.
                query.append("-(").append(SearchDAO.INTERNAL._RECORDID.toString()).append(":").append(recordId).append(") AND ");
                query.append(SearchDAO.INTERNAL._MEDIAID.toString()).append(":(");
        List<String> inscribeMediaIdsToDelete = new ArrayList<String>();
                for (String mediaId : linkedToIdList.keySet()) {
                    query.append(mediaId).append(" "); // matches the same media linked to other records
                    // Every link between this record and one of its media is queued for removal
                    // from the index and from the publish side, whether or not the media is
                    // shared.
                    idsToDelete.add(CollectionTools.constructLunaMediaId(lunaCollectionId, recordId, mediaId));
          inscribeMediaIdsToDelete.add(InscribeMedia.constructId(lunaCollectionId, recordId, mediaId));
                }
        // All link removals go out as one DELETE entity carrying the list of ids.
        if (inscribeMediaIdsToDelete.size() > 0) {
          publishManager.addPublishEntity(new PublishEntity(user.getId(), com.selmevia.inscribe.service.CollectionService.getCollectionById(lunaCollectionId), inscribeMediaIdsToDelete,
                  PublishEntity.statusType.ACTIVE, PublishEntity.actionType.DELETE), user);
        }

                query.append(")");
                // The second query needs only the media id, so the commit field is dropped from
                // the requested fields.
                fields.remove(SearchDAO.INTERNAL._MEDIA_COMMIT.toString());
                searchResults = findRecords(lunaCollectionId, null, null, query.toString(), fields, null, null, 0, 1000); // if these results have media, then don't update solr, just delete the linked entry
                if (searchResults != null && searchResults.size() > 0) {
                    int n1 = searchResults.size();
                    for (int i = 0; i < n1; i++) {
                        List<Object> eachRowResults = (List<Object>) searchResults.getResults(i).get(SearchDAO.INTERNAL._MEDIAID.toString());
                        // Media still linked from another record are removed from the map, leaving
                        // only media that this delete orphans.
                        if (eachRowResults != null) { //remove media that are still linked to a another record
                            linkedToIdList.remove(eachRowResults.get(0));
                        }
                    }
                }

        // Orphaned media are re-indexed on their own, their commit flag restored from the stored
        // string: "true" gives true and anything else false.
        if (!linkedToIdList.isEmpty()) {
                    for (String mediaId : linkedToIdList.keySet()) {
                        MediaVo media = getMediaXml(lunaCollectionId, mediaId, true);
            media.setCommit(Boolean.parseBoolean(linkedToIdList.get(mediaId)));
                        searcher.saveMedia(lunaCollectionId, mediaId, media, user, false);
          }
                }
            }
    }

        // The repository delete runs after the index queries, while deleteByIds runs whatever the
        // repository returns; only a true result is logged, under the Media entity type.
        boolean ret = getRepository().deleteRecord(lunaCollectionId, Template.entityType.Record, recordId, user);
        searcher.deleteByIds(idsToDelete, false);
    if (ret) {
      getRepository().logEvent(lunaCollectionId, Template.entityType.Media, recordId, "deleting record", user);
        }

    return ret;
  }


  /**
   * Deletes the record, it's metadata and it's media and any links to the media, then deletes the given media.
   * Find media links for the record, which are not linked to another record. If it exists, set commit to false
   * and index that media.
   *
   * @param lunaCollectionId
   * @param recordIdDel
   * @param mediaIdDel
   * @param user
   * @return the result of deleting the media
   * @throws Exception
   */
  public boolean deleteRecordAndMedia(LunaCollectionId lunaCollectionId, String recordIdDel, String mediaIdDel, User user) throws Exception {

        // Works like the record delete, except that the target media's link is handled first and
        // the method ends by deleting that media itself.
        List<String> fields = new ArrayList<String>();
        List<String> idsToDelete = new ArrayList<String>();
    StringBuilder query = new StringBuilder();
        query.append(SearchDAO.INTERNAL._RECORDID.toString()).append(":").append(recordIdDel);
    // Example for record r1 and media m9: _RECORDID:r1 AND -_MEDIAID:m9 selects r1's other
    // entries, so m9 is not treated as a candidate orphan.
    query.append(" AND -").append(SearchDAO.INTERNAL._MEDIAID.toString()).append(":").append(mediaIdDel); // for the parent record find everything but the target one

        fields.add(SearchDAO.INTERNAL._MEDIAID.toString());
        fields.add(SearchDAO.INTERNAL._MEDIA_COMMIT.toString());

    // Unlike the record-only delete, the first queued id is the r1–m9 link entry rather than the
    // record-level entry, and its publish DELETE is sent before any search runs.
    idsToDelete.add(CollectionTools.constructLunaMediaId(lunaCollectionId, recordIdDel, mediaIdDel));
    publishManager.addPublishEntity(new PublishEntity(user.getId(), com.selmevia.inscribe.service.CollectionService.getCollectionById(lunaCollectionId), InscribeMedia.constructId(
            lunaCollectionId, recordIdDel, mediaIdDel), PublishEntity.statusType.ACTIVE, PublishEntity.actionType.DELETE), user);


    // remove record level media if any
    SearchResponseDAO searchResults = findRecords(lunaCollectionId, null, null, query.toString(), fields, null, null, 0, 1000);
    if (searchResults != null && searchResults.size() > 0) {
      Map<String, String> linkedToIdList = new HashMap<String, String>();
            int n = searchResults.size();
            for (int i = 0; i < n; i++) {
        Map<String, java.util.Collection<Object>> eachRowResults = searchResults.getResults(i);
                List<String> eachRowResults1 = (List<String>) eachRowResults.get(SearchDAO.INTERNAL._MEDIAID.toString());
          String mediaId = eachRowResults1.get(0);
                List<String> eachRowResults2 = (List<String>) eachRowResults.get(SearchDAO.INTERNAL._MEDIA_COMMIT.toString());
                String isCommitted = eachRowResults2.get(0);
                // the same media may be linked more than once; keep each media id only once
                if (eachRowResults != null && !linkedToIdList.containsKey(mediaId)) {
          linkedToIdList.put(mediaId, isCommitted);
        }
      }

            if (!linkedToIdList.isEmpty()) {
                query = new StringBuilder();
                query.append("-(").append(SearchDAO.INTERNAL._RECORDID.toString()).append(":").append(recordIdDel).append(") AND ");
                query.append(SearchDAO.INTERNAL._MEDIAID.toString()).append(":(");
        List<String> inscribeMediaIdsToDelete = new ArrayList<String>();
                for (String mediaId : linkedToIdList.keySet()) {
                    query.append(mediaId).append(" "); // matches the same media linked to other records
                    // Links of the record's other media are queued the same way as in the
                    // record-only delete.
                    idsToDelete.add(CollectionTools.constructLunaMediaId(lunaCollectionId, recordIdDel, mediaId));
          inscribeMediaIdsToDelete.add(InscribeMedia.constructId(lunaCollectionId, recordIdDel, mediaId));
                }

          if (inscribeMediaIdsToDelete.size() > 0) {
            publishManager.addPublishEntity(new PublishEntity(user.getId(), com.selmevia.inscribe.service.CollectionService.getCollectionById(lunaCollectionId), inscribeMediaIdsToDelete,
              PublishEntity.statusType.ACTIVE, PublishEntity.actionType.DELETE), user);
          }


                query.append(")");
                fields.remove(SearchDAO.INTERNAL._MEDIA_COMMIT.toString());
                // As before, media still linked from other records are dropped from the orphan
                // map.
                searchResults = findRecords(lunaCollectionId, null, null, query.toString(), fields, null, null, 0, 1000); // if these results have media, then don't update solr, just delete the linked entry
                if (searchResults != null && searchResults.size() > 0) {
                    int n1 = searchResults.size();
                    for (int i = 0; i < n1; i++) {
                        List<Object> eachRowResults = (List<Object>) searchResults.getResults(i).get(SearchDAO.INTERNAL._MEDIAID.toString());
                        if (eachRowResults != null) { //remove media that are still linked to a another record
                            linkedToIdList.remove(eachRowResults.get(0));
                        }
                    }
                }

        if (!linkedToIdList.isEmpty()) {
                    for (String mediaId : linkedToIdList.keySet()) {
                        // Same orphan re-indexing as the record-only delete, with the stored
                        // commit flag restored.
                        MediaVo media = getMediaXml(lunaCollectionId, mediaId, true);
            media.setCommit(Boolean.parseBoolean(linkedToIdList.get(mediaId)));
                        searcher.saveMedia(lunaCollectionId, mediaId, media, user, false);
          }
                }
            }
    }

        // The record is removed after its media links have been handled; its result affects only
        // whether an event is logged.
        boolean ret = getRepository().deleteRecord(lunaCollectionId, Template.entityType.Record, recordIdDel, user);
        searcher.deleteByIds(idsToDelete, false);
    if (ret) {
      getRepository().logEvent(lunaCollectionId, Template.entityType.Media, recordIdDel, "deleting record", user);
        }


    // The return value comes from the media delete alone, not from the record delete.
    return deleteMedia(lunaCollectionId, mediaIdDel, user);
  }

  /**
   * For deletion of media and also for associated solr entry.
   */
  public boolean deleteMedia(LunaCollectionId lunaCollectionId, String entityName, User user) throws Exception {
    // Delegates to the five-argument overload, passing true and false as its two extra flags.
    return deleteMedia(lunaCollectionId, entityName, user, true, false);
  }
}
