/*
 * Coordinates editor-side operations on a collection's media and records: queueing viewer publish
 * and purge jobs, handing record exports to format-specific processors, linking reference
 * (thumbnail) images to media, and deleting or linking supplementary and source files. Most
 * methods follow one path: search the index with findRecords or findMedia, load a media's XML
 * value object with getMediaXml, change it, then persist it with saveMedia. Publish jobs go to
 * publishManager and export processors to recordDataExportManager. The static mediaCache is shared
 * by all instances and keyed by InscribeMedia.constructId ids; addReferenceImage evicts an entry
 * after it changes that media's referenced flag.
 */
package com.selmevia.orion.editor.domain.service;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.Export;
import com.selmevia.inscribe.domain.Lps;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.Media;
import com.selmevia.inscribe.domain.MediaBatchElement;
import com.selmevia.inscribe.domain.MediaBatchElementConstants;
import com.selmevia.inscribe.domain.PublishEntity;
import com.selmevia.inscribe.service.CollectionService;
import com.selmevia.inscribe.service.ExportService;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.InscribeMediaSearchResult;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.exporter.CsvExportProcessor;
import com.selmevia.orion.editor.exporter.ExportProcessor;
import com.selmevia.orion.editor.exporter.ImageExportProcessor;
import com.selmevia.orion.editor.exporter.RecordDataExportManager;
import com.selmevia.orion.editor.exporter.XmlExportProcessor;
import com.selmevia.orion.editor.jobs.FindAndReplaceTask;
import com.selmevia.orion.editor.lucene.SolrRepositorySearcher;
import com.selmevia.orion.editor.publisher.LibraryPublishManager;
import com.selmevia.orion.editor.support.MediaManagerDAO;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import com.selmevia.orion.editor.util.SolrRecordUtil;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class Editor
{
    private static final Logger logger = Logger.getLogger(Editor.class);
    /**
     * Receives the PURGE and BATCH_UPDATE PublishEntity jobs built by purgeLunaIndex and
     * addToLunaIndex.
     */
    protected LibraryPublishManager publishManager;

    //cache Media
    protected static Hashtable<String,InscribeMedia> mediaCache =
            new Hashtable<String, InscribeMedia>();

    /**
     * Used by purgeLibraryCollection to drop every index document whose collection id matches.
     */
    protected SearchDAO searcher;

    //special manager to handle file system and other resources external to collection data entries
    protected MediaManagerDAO mediaManager;

    /**
     * Receives the CSV, XML and image export processors that exportRecords builds.
     */
    protected RecordDataExportManager recordDataExportManager;

    /**
     * For each record, collects the ids in its related-entity field, fetches those Independent
     * entities with only recordFields, and merges their fields into the record's own map in place.
     * Each value in recordIdFieldValueMap must be a LinkedHashMap<String, Object>, or the cast
     * throws ClassCastException.
     */
    private void mergeLinkedAuthorityFields(LunaCollectionId lunaCollectionId, LinkedHashMap<String, Object> recordIdFieldValueMap,
                                            List<String> recordFields) throws Exception {

        // A null map or null field list leaves the records unchanged.
        if (recordIdFieldValueMap == null || recordFields == null)
            return;

        for (Map.Entry<String, Object> entry : recordIdFieldValueMap.entrySet()) {

            LinkedHashMap<String, Object> fieldValueMap = (LinkedHashMap<String, Object>) entry.getValue();

            Object relEntities = fieldValueMap.get(SearchDAO.INTERNAL._RELATED_ENTITY.toString());
            if (relEntities != null) {
                String query = "";
                // The related-entity value is either a single id or a list; for a list ["a", "b"]
                // the loop builds "<id field>:a OR <id field>:b", adding " OR " only once the
                // query is non-empty.
                if (relEntities instanceof String){
                    String entityId = (String) relEntities;

                    query += SearchDAO.INTERNAL._ID + ":" + entityId;
                }else if (relEntities instanceof List){
                    List<String> entityIds = (List<String>) relEntities;

                    for (String eid : entityIds) {
                        if (query.length() > 0)
                            query += " OR ";

                        query += SearchDAO.INTERNAL._ID + ":" + eid;
                    }
                }

                // Escaping is applied to the whole joined query, so the separator is handled in
                // every id, not only the first.
                query = SolrRepositorySearcher.escapeCollectionSeparator(query);

                SearchResponseDAO results = findRecords(lunaCollectionId, Template.entityType.Independent,
                        "", query, null, recordFields, null, null, 0, -1);
                // Each returned document is written into the same fieldValueMap, so fields from
                // several related entities all land in one record map, in result order.
                for (int i = 0; i < results.size(); i ++) {
                    Map<String, java.util.Collection<Object>> record = results.getResults(i);
                    SolrRecordUtil.SolrDocToFieldValueMap(record, fieldValueMap, false);
                }
            }

            entry.setValue(fieldValueMap);
        }
    }

    /**
     * Queues a single collection-wide PURGE job when a probe search finds at least one media
     * entity with status 1; only one row is requested because only existence is checked. An
     * invalid collection leaves sr null, so nothing is queued. Every exception is caught and
     * logged, so callers never see a failure.
     */
    public void purgeLunaIndex(LunaCollectionId lunaCollectionId, User user) {
        try {
            SearchResponseDAO sr = null;
            if (lunaCollectionId.isValidCollection()) {
                List<String> fields = new ArrayList<String>();
                fields.add(SearchDAO.INTERNAL._ID.toString());
                String query = "("+ SearchDAO.INTERNAL._STATUS.toString() +
                        ":" + "1" + " " + SearchDAO.INTERNAL._MEDIA_STATUS + ":" + "1"  + ")";
                sr = findRecords(lunaCollectionId, Template.entityType.InscribeMedia, "", query, null, fields, null, null, 0, 1);
            }
            if (sr != null && sr.size() > 0) {
                PublishEntity delete = new PublishEntity(user.getId(), CollectionService.getCollectionById(lunaCollectionId), "",
                        PublishEntity.statusType.ACTIVE, PublishEntity.actionType.PURGE);
                publishManager.addPublishEntity(delete, user);
            }
        } catch (Exception e) {
            logger.error("Error while purging media in LUNA Viewer. Items processed.");
        }
    }

    /**
     * Finds every media id with status 1 and media status 1 and queues them as BATCH_UPDATE jobs
     * of up to batchSize ids each. batchSize must be positive: zero makes j % batchSize throw
     * ArithmeticException, which is caught and logged like any other error.
     */
    public void addToLunaIndex(LunaCollectionId lunaCollectionId, User user, int batchSize) {
        int count = 0;
        try {
            SearchResponseDAO sr = null;
            if (lunaCollectionId.isValidCollection()) {
                List<String> fields = new ArrayList<String>();
                fields.add(SearchDAO.INTERNAL._ID.toString());
                String query = "("+ SearchDAO.INTERNAL._STATUS.toString() +
                        ":" + "1" + " AND " + SearchDAO.INTERNAL._MEDIA_STATUS + ":" + "1"  + ")";
                sr = findRecords(lunaCollectionId, Template.entityType.InscribeMedia, "", query, null, fields, fields, null, 0, -1);

                if (sr != null && sr.size() > 0) {
                    List<String> entityIds = new ArrayList<String>();
                    for (int i=0; i<sr.size(); i++) {
                        Map<String, java.util.Collection<Object>> eachResult = sr.getResults(i);
                        // The id field is read as a List and its first value is taken; a document
                        // without that field would throw and end the whole publish.
                        String eId = (String) ((List<String>) eachResult.get(SearchDAO.INTERNAL._ID.toString())).get(0);
                        entityIds.add(eId);
                        int j = i + 1;
                        // j is the 1-based count of ids seen. With 5 results and batchSize 2, jobs
                        // are flushed at j=2 and j=4 on the modulo test, and at j=5 because it is
                        // the last result, giving batches of 2, 2 and 1.
                        if ((j >= batchSize && j % batchSize == 0) || sr.size() == j) {
                            // The collection is reloaded for each batch, and its SPS map is copied
                            // from CollectionService's copy whenever that lookup is non-null.
                            com.selmevia.inscribe.domain.Collection c = getCollectionById(lunaCollectionId);
                            if (CollectionService.getCollectionById(lunaCollectionId) != null) {
                                c.setSpsMap(CollectionService.getCollectionById(lunaCollectionId).getSpsMap());
                            }

                            // Passing a new ArrayList keeps the queued job's ids intact when
                            // entityIds is cleared on the following line.
                            PublishEntity pm = new PublishEntity(user.getId(), c, new ArrayList<String>(entityIds),
                                    PublishEntity.statusType.ACTIVE, PublishEntity.actionType.BATCH_UPDATE);
                            publishManager.addPublishEntity(pm, user);
                            entityIds.clear();
                            // count grows by batchSize for every job, including a short last
                            // batch, and is read only by the error log.
                            count += batchSize;
                        }
                    }
                }
            }

        } catch (Exception e) {
            logger.error("Error while publishing media to LUNA Viwer. Items processed:" + count, e);
        }
    }

    /**
     * Removes the collection's stored data through the repository first, then deletes its
     * documents from the search index by collection id string.
     */
    public void purgeLibraryCollection(LunaCollectionId lunaCollectionId)
    {
        getRepository().purgeCollection(lunaCollectionId);
        searcher.deleteByCollectionId(lunaCollectionId.toString());
    }

    /**
     * Saves an Export row through ExportService to get its id, then queues a processor by format:
     * 1 gives a CSV file, 2 a zip of XML written in batchSize chunks, 3 a zip of images at
     * resolutionSize. Any other format value creates no Export row and queues nothing.
     */
    public void exportRecords(String query, com.selmevia.inscribe.domain.Collection collection, User user, List<String> fieldList,
                              List<String> sortFields, int exportFormat, String searchType, int resolutionSize, int batchSize,
                              int pageSize, int offset) throws Exception {

        Export exp = new Export(query, collection.getCollectionIdString(), user.getId());
        exp.setSearchType(searchType);
        exp.setUserId(user.getId());
        exp.setPageSize(pageSize);
        exp.setOffset(offset);

        if (exportFormat == 1) { // TEXT
            String filename = ExportProcessor.generateFilename(collection, ".csv");
            exp.setFilename(filename);
            // The generated id is set on exp before the processor is built, so the queued
            // processor is holding the saved export's id.
            long exportId = ExportService.createExport(exp);
            exp.setId(exportId);
            recordDataExportManager.add(new CsvExportProcessor(exp, collection, user, this, fieldList, sortFields));
        }
        else if (exportFormat == 2) { // XML
            String filename = ExportProcessor.generateFilename(collection, ".zip");
            exp.setFilename(filename);
            long exportId = ExportService.createExport(exp);
            exp.setId(exportId);
            XmlExportProcessor proc = new XmlExportProcessor(exp, collection, user, this, fieldList, sortFields);
            proc.setBatchSize(batchSize);
            recordDataExportManager.add(proc);
        }
        else if (exportFormat == 3) { // Image
            String filename = ExportProcessor.generateFilename(collection, ".zip");
            exp.setFilename(filename);
            long exportId = ExportService.createExport(exp);
            exp.setId(exportId);
            ImageExportProcessor proc = new ImageExportProcessor(exp, collection, user, this, fieldList, sortFields);
            proc.setImageSize(resolutionSize);
            recordDataExportManager.add(proc);
        }
    }

    /**
     * Builds a FindAndReplaceTask tied to the collection and user, with this editor as its
     * Inscribe reference.
     */
    public void findReplaceRecords(String query, String findField, String findValue, String replaceValue,
                                   com.selmevia.inscribe.domain.Collection collection, User user,
                                   List<String> sortFields, String searchType, int resolutionSize, int batchSize,
                                   int pageSize, int offset) throws Exception {

        FindAndReplaceTask task = new FindAndReplaceTask();
        task.setLunaCollectionId(collection.getId());
        task.setUser(user);
        // A valid collection supplies its schema; otherwise the task is typed as plain Media
        // instead.
        if (collection.getId().isValidCollection()) {
            Schema schema = getSchema(collection.getId());
            task.setSchema(schema);
        } else {
            task.setType(Template.entityType.Media);
        }

        task.setInscribe(this);

    }

    /**
     * Delegates removal of the stored export directory for this collection and export id to the
     * repository.
     */
    public void deleteExport(LunaCollectionId lunaCollectionId, long exportId) throws Exception {
        getRepository().deleteExportDir(lunaCollectionId, exportId);
    }

    /**
     * Finds the reference image by exact filename inside the given batch, then finds media whose
     * filenames start with its base name, links each of them to it as a custom thumbnail, and
     * finally flags the reference image as referenced. linkOption 1 limits the second search to
     * the same batch, 2 searches the whole collection, and any other value returns after the first
     * lookup with no changes.
     */
    public void addReferenceImage(String filename, int linkOption, LunaCollectionId lunaCollectionId, String batchId, User user) throws Exception
    {
        String refId = null;
        //first look up reference image by media batch id and filename
        StringBuilder refQuery = new StringBuilder();
        // The filename is wrapped in double quotes so it is matched as one exact phrase, even with
        // spaces.
        refQuery.append(MediaVo.INDEX_FIELD.FILENAME.toString()).append(":\"").append(filename).append("\"");
        refQuery.append(" AND ");
        refQuery.append(SearchDAO.INTERNAL._MEDIA_BATCHID.toString() + ":" + batchId);

        List<String> fieldList = new ArrayList<String>();
        fieldList.add(SearchDAO.INTERNAL._MEDIAID.toString());
        fieldList.add(MediaVo.INDEX_FIELD.FILENAME.toString());
        fieldList.add(MediaVo.INDEX_FIELD.URLSIZE0.toString());
        fieldList.add(MediaVo.INDEX_FIELD.URLSIZE1.toString());
        fieldList.add(MediaVo.INDEX_FIELD.URLSIZE2.toString());
        fieldList.add(MediaVo.INDEX_FIELD.MEDIA_TYPE.toString());
        fieldList.add(SearchDAO.INTERNAL._MEDIA_STATUS.toString());
        fieldList.add(MediaVo.INDEX_FIELD.IS_REFERENCED.toString());
        fieldList.add(SearchDAO.INTERNAL._REFERENCE_MEDIAID.toString());

        StringBuilder filterQuery = new StringBuilder();
        // mediaType 1 is the type the later loop treats as the reference image itself, so only
        // reference candidates are returned here.
        filterQuery.append("mediaType:1");
        InscribeMediaSearchResult refMediaSearchResult =
                findMedia(lunaCollectionId, (refQuery != null) ? refQuery.toString() : null, filterQuery.toString(), fieldList, null, null, 0, 50);
        if (refMediaSearchResult.getTotalResults() == 0) {
            return;
        }

        List<InscribeMedia> medias = refMediaSearchResult.getMediaList();
        // When several media match, the first hit of the 50 requested is used as the reference.
        Media refMedia = medias.get(0);
        refId = String.valueOf(refMedia.getMediaId());

        StringBuilder mediaQuery = new StringBuilder();
        filterQuery = new StringBuilder();
        filterQuery.append(SearchDAO.INTERNAL._COLLECTION.toString() + ":(" + SolrRepositorySearcher.cleanCollectionId(lunaCollectionId.toString()) + ") ");

        // For "Plate 01.tif", the base name "Plate 01" becomes "Plate 01.*" and then "Plate\
        // 01.*"; escaping the space keeps the wildcard term one token, so "Plate 01.jpg" and
        // "Plate 01.png" both match.
        String nameSearchTerm = FilenameUtils.getBaseName(filename) + ".*";
        nameSearchTerm = nameSearchTerm.replace(" ", "\\ ");
        mediaQuery.append(MediaVo.INDEX_FIELD.FILENAME.toString()).append(":").append(nameSearchTerm);

        if (linkOption == 1) { // same batch
            filterQuery.append(" AND ");
            filterQuery.append(SearchDAO.INTERNAL._MEDIA_BATCHID.toString() + ":" + batchId);
        } else if (linkOption == 2) { // all batches
        } else
            return ;

        // Requests offset 0 and 50 rows, the same window as the reference lookup, with the
        // collection filter and any batch filter added above.
        InscribeMediaSearchResult mediaSearchResult =
                findMedia(lunaCollectionId, (mediaQuery != null) ? mediaQuery.toString() : null, filterQuery.toString(), fieldList, null, null, 0, 50);
        List<InscribeMedia> ims = mediaSearchResult.getMediaList();

        boolean isReferenced = false;
        for (InscribeMedia im : ims) {
            // The prefix search also matches the reference image's own filename, so entries of
            // type 1 are skipped rather than linked to themselves.
            if (im.getType() == 1) // exclude reference image itself!
                continue;

            MediaVo mediaXml = getMediaXml(lunaCollectionId, String.valueOf(im.getMediaId()), true);
            //add reference image - custom thumbnail
            updateMediaXmlReferenceImage(lunaCollectionId, mediaXml, refId);

            saveMedia(lunaCollectionId, mediaXml, user, "Custom Thumbnail Added", true);
            isReferenced = true;
        }

        MediaVo refMediaXml = getMediaXml(lunaCollectionId, String.valueOf(refMedia.getMediaId()), true);
        // The reference image is flagged and saved only when at least one media was linked and it
        // was not already flagged; its cache entry is then removed so later reads miss the cache
        // instead of returning the unflagged copy.
        if (!refMediaXml.isReferenced() && isReferenced) {
            refMediaXml.setReferenced(true);
            saveMedia(lunaCollectionId, refMediaXml, user, "Media referenced", true);
            mediaCache.remove(InscribeMedia.constructId(lunaCollectionId.toString(), null, refId));
        }
    }

    /**
     * A null mediaXml does nothing, and a null referenceId removes any existing link. Otherwise
     * any current reference is removed first, so a media points to at most one reference image,
     * and the reference media is then loaded and attached.
     */
    public void updateMediaXmlReferenceImage(LunaCollectionId lunaCollectionId, MediaVo mediaXml, String referenceId) throws Exception
    {
        if (mediaXml == null)
            return;

        if (referenceId == null)
        {
            //if image is part of reference group, and reference image is removed
            mediaXml.removeReferenceImage();
            return;
        }

        if (mediaXml.getReferenceMediaId() != null) {
            //if image is referenced to different reference image, remove current reference and then continue
            mediaXml.removeReferenceImage();
        }

        List<String> idList = new ArrayList<String>(1);
        // The id is built with a null middle part, the same form used for the cache key in
        // addReferenceImage.
        idList.add(InscribeMedia.constructId(lunaCollectionId, null, referenceId));
        List<InscribeMedia> ims = getMediaList(lunaCollectionId, idList);
        if (ims != null)
        {
            Media refMedia = ims.get(0);
            MediaVo refMediaXml = getMediaXml(lunaCollectionId, String.valueOf(refMedia.getMediaId()), true);
            // The reference media's image files and LPS value are read from its own XML and set
            // before attaching, so mediaXml carries them in its reference entry.
            refMedia.setImageFiles(getMediaInfoList(lunaCollectionId, refMediaXml));
            refMedia.setLps(new Lps(refMediaXml.getLpsValue()));

            mediaXml.addReferenceImage(refMedia);
        }
    }

    /**
     * Loads the media XML with the false flag and falls back to the true flag when that returns
     * null. Batch id and media id are parsed as longs, so non-numeric values throw
     * NumberFormatException before anything is deleted. The stored file is deleted before the XML
     * is changed, and a failure while updating the XML is logged and rethrown after the file is
     * already gone.
     */
    public void deleteSupplMedia(LunaCollectionId lcId, String mediaIdStr, String supplElementId, User user) throws Exception {

        MediaVo srcMedia = getMediaXml(lcId, mediaIdStr, false);
        if (srcMedia == null) {
            srcMedia = getMediaXml(lcId, mediaIdStr, true);
        }

        long batchId = Long.parseLong(srcMedia.getBatchId());
        long mediaId = Long.parseLong(mediaIdStr);

        MediaBatchElement supplElement = mediaManager.getSupplBatchElementById(batchId, Long.parseLong(supplElementId), mediaId, lcId);
        mediaManager.deleteSupplFile(batchId, srcMedia, supplElement, lcId);

        //remove suppl. media from the xml
        try {
            srcMedia.removeSupplMedia(supplElement.getSrcFileName(), supplElement.getElementType(), user);
            saveMedia(lcId, srcMedia, user, "Removed the suppl file " + supplElement.getSrcFileName(), true);
        } catch (Exception e) {
            logger.error("Deleting the suppl file " + supplElement.getSrcFileName() + " failed", e);
            throw e;
        }
    }

    /**
     * Deletes the media's SOURCE element file, honouring isDeleteFromCloud, and removes its entry
     * from the XML. Unlike deleteSupplMedia, a failure while updating the XML is logged but not
     * rethrown.
     */
    public void deleteSourceFile(LunaCollectionId lcId, String mediaIdStr, User user, boolean isDeleteFromCloud) throws Exception {

        MediaVo srcMedia = getMediaXml(lcId, mediaIdStr, false);
        if (srcMedia == null) {
            srcMedia = getMediaXml(lcId, mediaIdStr, true);
        }

        long batchId = Long.parseLong(srcMedia.getBatchId());
        long mediaId = Long.parseLong(mediaIdStr);

        List<MediaBatchElement> supplElements = mediaManager.getSupplBatchElements(batchId, mediaId, lcId);
        for (MediaBatchElement supplElement: supplElements) {
            if (supplElement.getElementType().equals(MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString())) {
                mediaManager.deleteSourceFile(batchId, srcMedia, supplElement, lcId, isDeleteFromCloud);
                //remove suppl. media from the xml
                try {
                    srcMedia.removeSupplMedia(supplElement.getSrcFileName(), supplElement.getElementType(), user);
                    saveMedia(lcId, srcMedia, user, "Removed the suppl file " + supplElement.getSrcFileName(), true);
                } catch (Exception e) {
                    logger.error("Deleting the suppl file " + supplElement.getSrcFileName() + " failed", e);
                }
                // Stops after the first SOURCE element, so at most one source file is removed per
                // call.
                break;
            }
        }
    }

    /**
     * Deletes every SUPPL element of the media, saving the XML after each removal, so each
     * deletion is persisted on its own. A failed XML update for one element is logged and the loop
     * moves on to the rest.
     */
    public void deleteSupplFiles(LunaCollectionId lcId, String mediaIdStr, User user, boolean isDeleteFromCloud) throws Exception {

        MediaVo srcMedia = getMediaXml(lcId, mediaIdStr, false);
        if (srcMedia == null) {
            srcMedia = getMediaXml(lcId, mediaIdStr, true);
        }

        long batchId = Long.parseLong(srcMedia.getBatchId());
        long mediaId = Long.parseLong(mediaIdStr);

        List<MediaBatchElement> supplElements = mediaManager.getSupplBatchElements(batchId, mediaId, lcId);
        for (MediaBatchElement supplElement: supplElements) {
            if (supplElement.getElementType().equals(MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SUPPL.toString())) {
                mediaManager.deleteSupplFile(batchId, srcMedia, supplElement, lcId, isDeleteFromCloud);
                //remove suppl. media from the xml
                try {
                    srcMedia.removeSupplMedia(supplElement.getSrcFileName(), supplElement.getElementType(), user);
                    saveMedia(lcId, srcMedia, user, "Removed the suppl file " + supplElement.getSrcFileName(), true);
                } catch (Exception e) {
                    logger.error("Deleting the suppl file " + supplElement.getSrcFileName() + " failed", e);
                }
            }
        }
    }

    /**
     * Resolves the media's batch and the requested supplementary element, then returns the
     * download URL that mediaManager builds for it; the media XML is read but not changed.
     */
    public String getSupplDownloadLink(LunaCollectionId lcId, String mediaIdStr, String supplElementId, User user) throws Exception {
        MediaVo srcMedia = getMediaXml(lcId, mediaIdStr, false);
        if (srcMedia == null) {
            srcMedia = getMediaXml(lcId, mediaIdStr, true);
        }

        long batchId = Long.parseLong(srcMedia.getBatchId());
        long mediaId = Long.parseLong(mediaIdStr);

        MediaBatchElement supplElement = mediaManager.getSupplBatchElementById(batchId, Long.parseLong(supplElementId), mediaId, lcId);
        String downloadURl = mediaManager.getSupplDownloadUrl(batchId, srcMedia, supplElement, lcId);

        return downloadURl;
    }

}
