/*
 * Editor saves schemas, records and record-to-media mappings, reading and writing through
 * getRepository(), reindexing records through the searcher and queuing publish or delete work with
 * publishManager. saveRecordStatus and saveRecordMapping share one pattern: persist to the
 * repository, read the record's _COMMIT and _RELATED_ENTITY fields back from the search index so
 * reindexing keeps them, resolve media ids into MediaVo objects, queue InscribeMedia publishing,
 * then call searcher.saveRecord. saveRecordMapping also moves media labels between
 * collection-level and record-level InscribeMedia ids. The ApplicationContext is held statically,
 * so every Editor instance shares it.
 */
package com.selmevia.orion.editor.domain.service;
import com.selmevia.inscribe.domain.Label;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.PublishEntity;
import com.selmevia.inscribe.service.CollectionService;
import com.selmevia.inscribe.service.MediaLabelService;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.exporter.RecordDataExportManager;
import com.selmevia.orion.editor.publisher.LibraryPublishManager;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.quartz.Scheduler;
import org.springframework.context.ApplicationContext;

public class Editor {
	private static final Logger logger = Logger.getLogger(Editor.class);

	protected LibraryPublishManager publishManager;
	/**
	 * Starts null; getScheduler hands back whatever is held here.
	 */
	Scheduler sched = null;
	/**
	 * Static, so one setApplicationContext call serves all instances, and getApplicationContext
	 * returns null until that call is made.
	 */
	private static ApplicationContext applicationContext;

	protected SearchDAO searcher;
	protected RecordDataExportManager recordDataExportManager;

	public Scheduler getScheduler() {
		return sched;
	}

	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public static void setApplicationContext(ApplicationContext ctx) {
		Editor.applicationContext = ctx;
	}

	/**
	 * The searcher, repository and exporter shut down in this order; an exception from an earlier
	 * call stops the later ones from running.
	 */
	public void shutdown() {
		searcher.shutdown();
		getRepository().shutdown();
		recordDataExportManager.shutdown();
	}

	/**
	 * A null id or one that fails isValidCollection yields null instead of reaching the
	 * repository; the version is passed through unchanged.
	 */
	public Schema getSchema(LunaCollectionId lunaCollectionId, int version) throws Exception {
		if (lunaCollectionId != null && lunaCollectionId.isValidCollection()) {
			return getRepository().getSchema(lunaCollectionId, version);
		} else {
			return null;
		}
	}

	/**
	 * Delegates with version -1, so the same null or invalid-id rule applies.
	 */
	public Schema getSchema(LunaCollectionId lunaCollectionId) throws Exception {
		return getSchema(lunaCollectionId, -1);
	}

	/**
	 * The string is wrapped in a new LunaCollectionId and then goes through the same validity
	 * check as the other overloads.
	 */
	public Schema getSchema(String collectionIdString) throws Exception {
		return getSchema(new LunaCollectionId(collectionIdString), -1);
	}

	public Template getTemplate(String templateName) throws Exception {
		return getRepository().getTemplate(templateName);
	}

	public Set<String> listTemplateNames() {
		return getRepository().listTemplateNames();
	}

	public MediaVo getMediaXml(LunaCollectionId lunaCollectionId, String mediaId, boolean showCommitted)
			throws Exception {
		if (StringUtils.isNumeric(mediaId)) {
			return getRepository().getMedia(lunaCollectionId, mediaId, showCommitted);
		} else {
			return getRepository().getMedia(lunaCollectionId, mediaId, showCommitted);
		}
	}

	/**
	 * Only builds the Record in memory; nothing is stored until it goes through one of the
	 * saveRecord methods.
	 */
	public Record createNewRecord(Schema s, Template.entityType type, String eName, String id, User user)
			throws Exception {
		Record r = new Record(s, type, eName, id, user);
		return r;
	}

	public java.util.Collection<LunaCollectionId> listCollections() {
		return getRepository().listCollections();
	}

	public void saveSchema(Schema s, String lunaCollectionId, User user, String action) throws Exception {
		// The schema's document is saved as a Schema-type entity with a null id, and commitIndex
		// runs afterwards so the index change is committed before this method returns.
		saveRecord(s, Template.entityType.Schema, null, s.getDocument(), user, action);
		commitIndex();
	}

	public Record saveRecord(Schema s, Record r, User user, String action) throws Exception {
		// Forwards the record's own type, id and document, returning the Record the six-argument
		// save produces.
		return saveRecord(s, r.getType(), r.getId(), r.getDocument(), user, action);
	}

	public void saveRecord(Schema s, Record r, User user, String action, boolean rotate) throws Exception {
		saveRecord(s, r.getType(), r.getId(), r.getDocument(), user, action, rotate);
	}

	/**
	 * Stores only the record's status data, refreshes publishing of its linked media, and
	 * reindexes the record with its previous commit flag and related entities kept.
	 */
	public void saveRecordStatus(Schema schema, Record rec, User user) throws Exception {
		// Edit a clone so we don't mess up the rec object
		Document clonedDoc = (Document) rec.getDocument().clone();
		Element clonedDocRoot = clonedDoc.getRootElement();

		// Each detach is guarded because the element may be absent; removing entityList, mediaList
		// and meta leaves only the remaining root content for saveStatus.
		Element fieldList = clonedDocRoot.element("entityList");
		if (fieldList != null) {
			fieldList.detach();
		}

		Element mediaList = clonedDocRoot.element("mediaList");
		if (mediaList != null) {
			mediaList.detach();
		}

		Element meta = clonedDocRoot.element("meta");
		if (meta != null) {
			meta.detach();
		}

		getRepository().saveStatus(schema.getLunaCollectionId(), Template.entityType.Record, rec.getId(), clonedDoc);

		// Retrieve the commit and related entities field so we don't overwrite
		List<String> fields = new ArrayList<>();
		fields.add(SearchDAO.INTERNAL._COMMIT.toString());
		fields.add(SearchDAO.INTERNAL._RELATED_ENTITY.toString());
		List<String> relatedEntities = null;
		// Query is the record-id field, a colon and the id (record "42" gives _RECORDID:42),
		// asking for at most one hit from offset 0 with only the two fields above.
		SearchResponseDAO sr = findRecords(schema.getLunaCollectionId(), null, null,
				SearchDAO.INTERNAL._RECORDID + ":" + rec.getId(), null, fields, null, null, 0, 1);
		if (sr != null && sr.size() > 0) {
			String commit = null;
			// Any failure reading the first _COMMIT value, such as a missing field, leaves commit
			// null; Boolean.parseBoolean(null) is false, so the record is then marked uncommitted.
			try {
				commit = (String) ((List) sr.getResults(0).get(SearchDAO.INTERNAL._COMMIT.toString())).get(0);
			} catch (Exception e) {

			}
			rec.setCommit(Boolean.parseBoolean(commit));
			if (sr.getResults(0).containsKey(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
				// We have related entities that we need to put back in!
				relatedEntities = new ArrayList<String>();
				// Related entity ids come back as generic objects and are kept as their toString
				// form.
				for (Object relEntityId : (java.util.Collection) sr.getResults(0)
						.get(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
					relatedEntities.add(relEntityId.toString());
				}
			}
		}

		// We actually have just the related media ids in the record right now
		// so we have to construct a list of related MediaVo data so when we
		// update the record the control fields get set correctly.
		List<String> linkedMediaIds = rec.getMappedMedias();
		List<MediaVo> linkedMedias = null;
		String recordStatus = rec.getStatus();
		// With no mapped media, linkedMedias stays null and nothing is queued for publishing.
		if (CollectionUtils.isNotEmpty(linkedMediaIds)) {
			linkedMedias = new ArrayList<MediaVo>(linkedMediaIds.size());
			
			List<String> inscribeMediaIdsToDelete = new ArrayList<>();
			for (String mediaId : linkedMediaIds) {
				// Media that resolve to null are skipped entirely: they are neither published nor
				// deleted, and they are left out of the reindex.
				MediaVo mediaXml = getMediaXml(schema.getLunaCollectionId(), mediaId, true);
				if (mediaXml != null) {
					linkedMedias.add(mediaXml);
					// Publish the InscribeMedia when both record and media are active,
					// otherwise delete it from the publishing server
					if ("1".equals(recordStatus) && "1".equals(mediaXml.getStatus())) {
						publishManager.addPublishEntity(
								new PublishEntity(user.getId(),
								CollectionService.getCollectionById(schema.getLunaCollectionId()),
								InscribeMedia.constructId(schema.getLunaCollectionId(), rec.getId(), mediaId),
								PublishEntity.statusType.ACTIVE), user);
					} else {
						inscribeMediaIdsToDelete.add(InscribeMedia.constructId(schema.getLunaCollectionId(),
								rec.getId(), mediaId));
					}
				}
			}
			
			// Now in one place publish Inscribe media delete records.
			if (inscribeMediaIdsToDelete.size() > 0) {
				// Deletes go out as a single PublishEntity carrying the whole id list with action
				// DELETE, while each activation is queued as its own PublishEntity.
				publishManager.addPublishEntity(new PublishEntity(user.getId(),
						CollectionService.getCollectionById(schema.getLunaCollectionId()), inscribeMediaIdsToDelete,
						PublishEntity.statusType.ACTIVE,
						PublishEntity.actionType.DELETE), user); // delete
																	// inscribe
																	// media
			}
		}

		// The orphan-media argument is null here; only the resolved linked media and the preserved
		// related entities go to the index.
		searcher.saveRecord(schema.getLunaCollectionId(), schema.getTemplate(), Template.entityType.Record, rec.getId(),
				rec, relatedEntities, linkedMedias, null, user);
	}

	/**
	 * Example: mapped [a,b], new [b,c,d], unlink [d,a]; c is added (b is already present, d is
	 * being unlinked), giving [a,b,c], then a is removed, leaving [b,c], which is resolved and
	 * saved.
	 */
	public void saveRecordMediaMapping(Schema schema, String recId, List<String> newLinkedMediaIds,
			List<String> mediaIdsToUnlink, User user) throws Exception {
		// Merge the new and unlinked media ids into the record's mapping
		// and save it together with the resolved media data
		List<MediaVo> linkedMedias = null;

		// Loads the record with version -1 and a null entity name; its current mapped media ids
		// form the starting list.
		Record record = getRecord(schema.getLunaCollectionId(), Template.entityType.Record, null, recId, user, -1);
		List<String> mediaIds = record.getMappedMedias();

		if (mediaIds == null) {
			mediaIds = new ArrayList<>();
		}

		// Add only new media ids.
		for (String mediaId : newLinkedMediaIds) {
			if (!mediaIds.contains(mediaId) && (mediaIdsToUnlink == null || !mediaIdsToUnlink.contains(mediaId))) {
				mediaIds.add(mediaId);
			}
		}

		if (mediaIdsToUnlink != null && mediaIdsToUnlink.size() > 0) {
			mediaIds.removeAll(mediaIdsToUnlink);
		}

		// An empty merged list leaves linkedMedias null, which makes saveRecordMapping delete the
		// stored mapping.
		if (CollectionUtils.isNotEmpty(mediaIds)) {
			LunaCollectionId lunaCollectionId = schema.getLunaCollectionId();
			linkedMedias = new ArrayList<MediaVo>(newLinkedMediaIds.size());

			for (String mediaId : mediaIds) {
				MediaVo mediaXml = getMediaXml(lunaCollectionId, mediaId, true);
				if (mediaXml != null) {
					linkedMedias.add(mediaXml);
				}
			}
		}

		saveRecordMapping(schema, record, linkedMedias, mediaIdsToUnlink, user);
	}

	/**
	 * Saves the media mapping, publishes active media, reindexes the record with orphaned media,
	 * and moves labels between collection level and record level.
	 */
	public void saveRecordMapping(Schema schema, Record record, List<MediaVo> mediasToLink, List<String> mediaIdsToUnlink, User user)
			throws Exception {
		logger.info("Media mappings to save: recordId=" + record.getId() + " mediaIds=...");
		String recordStatus = null;
		if (record != null) {
			recordStatus = record.getStatus();

			// A null or empty link list deletes the record's stored mapping; otherwise a mediaList
			// document with one mediaId child per media replaces it.
			if (mediasToLink == null || mediasToLink.isEmpty()) {
				getRepository().deleteRecordMediaMapping(schema.getLunaCollectionId(), record.getId());
			} else {
				// Build the document of media mappings to save in DB.
				Document mediaMappingDoc = DocumentHelper.createDocument();
				mediaMappingDoc.addElement("mediaList");

				Element mediaListElement = mediaMappingDoc.getRootElement();
				for (MediaVo eachMedia : mediasToLink) {
					mediaListElement.addElement("mediaId").setText(eachMedia.getId());
					// Only pairs where both record and media have status "1" are queued, with
					// action UPDATE; inactive media are not queued for deletion on this path.
					if ("1".equals(recordStatus) && "1".equals(eachMedia.getStatus())) {
						publishManager.addPublishEntity(
								new PublishEntity(user.getId(),
										CollectionService.getCollectionById(schema.getLunaCollectionId()),
										InscribeMedia.constructId(schema.getLunaCollectionId(), record.getId(),
												eachMedia.getId()),
										PublishEntity.statusType.ACTIVE, PublishEntity.actionType.UPDATE),
								user);
					}
				}

				getRepository().saveRecordMediaMapping(schema.getLunaCollectionId(), record.getId(), mediaMappingDoc);
			}

			// Retrieve the commit and related entities field so we don't
			// overwrite.
			List<String> fields = new ArrayList<>(1);
			fields.add(SearchDAO.INTERNAL._COMMIT.toString());
			fields.add(SearchDAO.INTERNAL._RELATED_ENTITY.toString());

			// Same single-hit lookup as in saveRecordStatus, but here a read failure is only
			// logged, so setCommit is skipped and the record keeps the commit value it was loaded
			// with.
			SearchResponseDAO sr = findRecords(schema.getLunaCollectionId(), null, null,
					SearchDAO.INTERNAL._RECORDID + ":" + record.getId(), null, fields, null, null, 0, 1);
			List<String> relatedEntities = null;
			if (sr != null && sr.size() > 0) {
				String commit = null;
				Map<String, java.util.Collection<Object>> recordData = sr.getResults(0);
				try {
					commit = (String) ((List) recordData.get(SearchDAO.INTERNAL._COMMIT.toString())).get(0);
					record.setCommit(Boolean.parseBoolean(commit));
					if (recordData.containsKey(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
						// We have related entities that we need to put back
						// in!
						relatedEntities = new ArrayList<String>();
						for (Object relEntityId : recordData.get(SearchDAO.INTERNAL._RELATED_ENTITY.toString())) {
							relatedEntities.add(relEntityId.toString());
						}
					}
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			}
			// Example: unlinking m1 and m2 from record 42 builds the query "<media-id field>:(m1
			// m2 ) AND -<record-id field>:42". Delete entities are queued for every unlinked id
			// before any filtering.
			if (CollectionUtils.isNotEmpty(mediaIdsToUnlink)) {
				StringBuilder queryForOrphanMedia = new StringBuilder(
						SearchDAO.INTERNAL._MEDIAID.toString()).append(":(");
				List<String> inscribeMediaIdsToDelete = new ArrayList<>();
				for (String mediaId : mediaIdsToUnlink) {
					queryForOrphanMedia.append(mediaId).append(" ");
					// Unlinked media need their InscribeMedia deleted
					// from the publishing server
					inscribeMediaIdsToDelete.add(
							InscribeMedia.constructId(schema.getLunaCollectionId(), record.getId(), mediaId));

				}

				// Now in one place publish Inscribe media delete records.
				if (inscribeMediaIdsToDelete.size() > 0) {
					publishManager.addPublishEntity(new PublishEntity(user.getId(),
							CollectionService.getCollectionById(schema.getLunaCollectionId()), inscribeMediaIdsToDelete,
							PublishEntity.statusType.ACTIVE, PublishEntity.actionType.DELETE), user); // delete
																										// inscribe
																										// media
				}

				queryForOrphanMedia.append(") AND -").append(SearchDAO.INTERNAL._RECORDID.toString()).append(":")
						.append(record.getId());

				// The field list is reused so the orphan search returns only the media id; the row
				// count here is -1 instead of 1.
				fields.clear();
				fields.add(SearchDAO.INTERNAL._MEDIAID.toString());

				sr = findRecords(schema.getLunaCollectionId(), null, null, queryForOrphanMedia.toString(), null, fields,
						null, null, 0, -1);
				// Each hit's first media-id value is removed from mediaIdsToUnlink, which changes
				// the caller's list; ids that remain are treated as orphan media.
				if (sr != null && sr.size() > 0) {
					int n = sr.size();
					for (int i = 0; i < n; i++) {
						mediaIdsToUnlink.remove(
								(String) ((List) sr.getResults(i).get(SearchDAO.INTERNAL._MEDIAID.toString())).get(0));
					}
				}
			}

			List<MediaVo> orphanMediaList = null;
			// Remaining ids are resolved with committed data shown; ids that resolve to null are
			// dropped.
			if (CollectionUtils.isNotEmpty(mediaIdsToUnlink)) {
				// There may be some orphan medias we need to clean out.
				orphanMediaList = new ArrayList<MediaVo>(mediaIdsToUnlink.size());
				for (String mediaId : mediaIdsToUnlink) {
					MediaVo mediaXml = getMediaXml(schema.getLunaCollectionId(), mediaId, true);
					if (mediaXml != null) {
						orphanMediaList.add(mediaXml);
					}
				}
			}

			if (record != null) {
				// Unlike the status save, the orphan list and a trailing true are passed to the
				// index.
				searcher.saveRecord(schema.getLunaCollectionId(), schema.getTemplate(), Template.entityType.Record,
						record.getId(), record, relatedEntities, mediasToLink, orphanMediaList, user, true);

				// Following is for moving labels.
				// Scenario 1: Moving labels from collection level to record
				// level for media.
				MediaLabelService mediaLabelService = new MediaLabelService();

				// The record-level labels are fetched once, before linked media and orphans are
				// handled, and both label scenarios use this list.
				List<Label> existingLabels = mediaLabelService.getLabelsByRecord(user.getId(),
						schema.getLunaCollectionId(), record.getId());
				if (mediasToLink != null && !mediasToLink.isEmpty()) {
					for (MediaVo media : mediasToLink) {
						List<Label> mediaLabels = mediaLabelService.getLabelsByMedia(user.getId(),
								schema.getLunaCollectionId(), media.getId());
						if (mediaLabels != null && mediaLabels.size() > 0) {

							// For every label on a linked media, the collection-level pair (null
							// record) is deleted before the record-level pair is added.
							for (Label l : mediaLabels) {
								List<String> lmToAdd = new ArrayList<>();
								List<String> lmToDelete = new ArrayList<>();
								lmToDelete.add(
										InscribeMedia.constructId(schema.getLunaCollectionId(), null, media.getId()));
								lmToAdd.add(InscribeMedia.constructId(schema.getLunaCollectionId(), record.getId(),
										media.getId()));
								updateMediaLabel(user, lmToDelete, l.getId(), null, Label.labelType.DEFAULT, false);
								updateMediaLabel(user, lmToAdd, l.getId(), null, Label.labelType.DEFAULT, true);
							}
						}

						// Get existing record level labels and map the new labes
						// to this record
						for (Label l : existingLabels) {
							List<String> lmToAdd = new ArrayList<>();
							List<String> lmToDelete = new ArrayList<>();
							lmToDelete.add(InscribeMedia.constructId(schema.getLunaCollectionId(), record.getId(), null));
							lmToAdd.add(InscribeMedia.constructId(schema.getLunaCollectionId(), record.getId(),
									media.getId()));
							updateMediaLabel(user, lmToDelete, l.getId(), null, Label.labelType.DEFAULT, false);
							updateMediaLabel(user, lmToAdd, l.getId(), null, Label.labelType.DEFAULT, true);
						}
					}
				}

				// Scneario 2: Moving labels to collection level when the media
				// is
				// removed from the record.
				if (orphanMediaList != null && orphanMediaList.size() > 0) {
					List<String> lmToDelete = new ArrayList<>();
					List<String> lmToAddBack = new ArrayList<>();

					// For each one of the existing labels to the record, find
					// the labels contain any media which is removed from the
					// record.
					// For each one of these labels, delete the pair from the IM
					// table
					// and add them back to the collection level.
					for (Label l : existingLabels) {
						// Labels from getLabelsByRecord are reloaded through getLabel so their
						// media list can be read.
						l = getLabel(l.getId(), user); // Get the detail.
						List<Label.LabelMedia> lms = l.getMedias();
						for (Label.LabelMedia lm : lms) {
							if (containsMediaId(orphanMediaList, lm.getMediaId())) {
								lmToDelete.add(InscribeMedia.constructId(schema.getLunaCollectionId(), record.getId(),
										lm.getMediaId()));
								lmToAddBack.add(
										InscribeMedia.constructId(schema.getLunaCollectionId(), null, lm.getMediaId()));
							}
						}

						// If there is no medias left in the record, also need to
						// add back the
						// IM pair with <record,null media> back to the
						// collection level.
						List<String> mappedMedia = record.getMappedMedias();
						// Example: mapped media [m1] with m1 still in mediaIdsToUnlink means the
						// record would have no media left, so the record-with-no-media pair is
						// added back at collection level.
						if (mappedMedia == null || mappedMedia.size() == 0 || (mappedMedia.size() == 1
								&& mediaIdsToUnlink.contains(mappedMedia.get(0)))) {
							lmToAddBack.add(InscribeMedia.constructId(schema.getLunaCollectionId(), record.getId(), null));
						}

						updateMediaLabel(user, lmToDelete, l.getId(), null, Label.labelType.DEFAULT, false);
						updateMediaLabel(user, lmToAddBack, l.getId(), null, Label.labelType.DEFAULT, true);
					}

				}

			}

		}
	}
	
	/**
	 * Linear scan by id equality; a null or empty list gives false.
	 */
	private boolean containsMediaId (List<MediaVo> mediaList, String mediaId) {
		if (mediaList != null && mediaList.size() > 0) {
			for (MediaVo media : mediaList) {
				if (media.getId().equals(mediaId)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public Record saveRecordDraft(Schema s, Record r, User user, String action) throws Exception {
		// Forwards the record's type, id and document like saveRecord(Schema, Record, User,
		// String), but adds the arguments false, true, true.
		return saveRecord(s, r.getType(), r.getId(), r.getDocument(), user, action, false, true, true);
	}

}
