package com.selmevia.orion.editor.domain.service;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.Export;
import com.selmevia.inscribe.domain.Lps;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.Media;
import com.selmevia.inscribe.domain.MediaBatchElement;
import com.selmevia.inscribe.domain.MediaBatchElementConstants;
import com.selmevia.inscribe.domain.PublishEntity;
import com.selmevia.inscribe.domain.RestrictionAction;
import com.selmevia.inscribe.service.CollectionService;
import com.selmevia.inscribe.service.ExportService;
import com.selmevia.inscribe.service.RestrictionActionService;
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
import com.selmevia.orion.editor.restriction.RestrictionActionManager;
import com.selmevia.orion.editor.restriction.RestrictionProcessor;
import com.selmevia.orion.editor.support.MediaManagerDAO;
import com.selmevia.orion.editor.support.SearchDAO;
import com.selmevia.orion.editor.support.SearchResponseDAO;
import com.selmevia.security.permission.PermissionManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

public class Editor {
    private static final Logger logger = Logger.getLogger(Editor.class);

    protected LibraryPublishManager publishManager;
    protected static Hashtable<String, InscribeMedia> mediaCache = new Hashtable<String, InscribeMedia>();
    protected SearchDAO searcher;
    protected MediaManagerDAO mediaManager;
    protected RecordDataExportManager recordDataExportManager;
    protected RestrictionActionManager restrictionActionManager;


    public void purgeLunaIndex(LunaCollectionId lunaCollectionId, User user) {
        try {
            SearchResponseDAO sr = null;
            if (lunaCollectionId.isValidCollection()) {
                List<String> fields = new ArrayList<String>();
                fields.add(SearchDAO.INTERNAL._ID.toString());
                String query = new StringBuilder()
                        .append("(").append(SearchDAO.INTERNAL._STATUS.toString()).append(":").append("1")
                        .append(" ").append(SearchDAO.INTERNAL._MEDIA_STATUS).append(":").append("1")
                        .append(")")
                        .toString();

                // Only one result is fetched because the query only checks whether any match
                // exists before queuing a single PURGE for the whole collection.
                sr = findRecords(lunaCollectionId, Template.entityType.InscribeMedia, "", query, null, fields, null, null, 0, 1, user);
            }
            // The purge is queued only when the search found at least one match; an invalid
            // collection leaves sr null and nothing is queued.
            if (sr != null && sr.size() > 0) {
                PublishEntity delete = new PublishEntity(user.getId(), CollectionService.getCollectionById(lunaCollectionId), "", PublishEntity.statusType.ACTIVE, PublishEntity.actionType.PURGE);
                publishManager.addPublishEntity(delete, user);
            }
        } catch (Exception e) {
            // Every failure is logged without the exception and is not rethrown, so callers cannot
            // tell a failed purge from one that found nothing.
            logger.error("Error while purging media in LUNA Viewer. Items processed.");
        }
    }

    /**
     * Publishes the active media in the collection to LUNA Viewer. The active media ids are read from the search
     * index and queued for publishing in batches of the given size.
     */
    public void addToLunaIndex(LunaCollectionId lunaCollectionId, User user, int batchSize) {
        // add active records to lunaviewer/solr index
        int count = 0;
        try {
            SearchResponseDAO sr = null;
            if (lunaCollectionId.isValidCollection()) {
                List<String> fields = new ArrayList<String>();
                fields.add(SearchDAO.INTERNAL._ID.toString());
                String query = new StringBuilder()
                        .append("(").append(SearchDAO.INTERNAL._STATUS.toString()).append(":").append("1")
                        .append(" AND ").append(SearchDAO.INTERNAL._MEDIA_STATUS).append(":").append("1")
                        .append(")")
                        .toString();

                // A limit of -1 is passed so that every matching active record is read, not one
                // page.
                sr = findRecords(lunaCollectionId, Template.entityType.InscribeMedia, "", query, null, fields, new ArrayList<String>(fields), null, 0, -1, user);
                if (sr != null && sr.size() > 0) {
                    List<String> entityIds = new ArrayList<String>();
                    for (int i = 0; i < sr.size(); i++) {
                        Map<String, java.util.Collection<Object>> eachResult = sr.getResults(i);
                        String eId = (String) ((List) eachResult.get(SearchDAO.INTERNAL._ID.toString())).get(0);
                        entityIds.add(eId);
                        int j = i + 1;
                        // publish once a full batch is collected, or at the last result
                        if (j >= batchSize && (j % batchSize == 0) || sr.size() == j) {
                            Collection c = getCollectionById(lunaCollectionId);
                            // The collection from getCollectionById is given the sps map held by
                            // CollectionService, looked up again for each batch; if
                            // CollectionService has no entry, c keeps its own map.
                            if (CollectionService.getCollectionById(lunaCollectionId) != null) {
                                c.setSpsMap(CollectionService.getCollectionById(lunaCollectionId).getSpsMap());
                            }
                            // The list is copied here because entityIds is cleared right after
                            // queuing, and the queued entity must keep this batch's ids.
                            PublishEntity pm = new PublishEntity(user.getId(), c, new ArrayList(entityIds), PublishEntity.statusType.ACTIVE, PublishEntity.actionType.BATCH_UPDATE);
                            publishManager.addPublishEntity(pm, user);
                            entityIds.clear();
                            // count grows by batchSize even for a shorter final batch, so with 7
                            // results and a batchSize of 3 the logged count reads 9, not 7.
                            count += batchSize;
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Error while publishing media to LUNA Viwer. Items processed:" + count, e);
        }
    }


    // Remove the collection from the repository and the search index
    public void purgeLibraryCollection(LunaCollectionId lunaCollectionId) {
        // The repository copy is purged before the index entries, so a failure in the first step
        // leaves the index untouched.
        getRepository().purgeCollection(lunaCollectionId);
        searcher.deleteByCollectionId(lunaCollectionId.toString());
    }

    public void updateRestrictions(String query,
                                   Collection collection,
                                   User user,
                                   List<String> sortFields,
                                   String searchType,
                                   int pageSize,
                                   int offset,
                                   String[] permittedUserList,
                                   String modificationName,
                                   String description,
                                   int option) throws Exception {

         RestrictionAction ra = new RestrictionAction(query, collection.getCollectionIdString(), user.getId());
         ra.setSearchType(searchType);

         ra.setUserId(user.getId());
         ra.setPageSize(pageSize);
         ra.setOffset(offset);
         ra.setModificationName(modificationName);
         ra.setDescription(description);
         if (permittedUserList != null)
             ra.setPermittedUserList(Arrays.asList(permittedUserList));
         ra.setOption(option);

         // The action is stored first so that its generated id is set on ra before the processor
         // is queued.
         long actionId = RestrictionActionService.createAction(ra);
         ra.setId(actionId);

         Subject subject = SecurityUtils.getSubject();
         // A null subject counts as not super admin here; exportRecords calls hasRole with no such
         // check.
         boolean isSuperAdmin = subject != null && subject.hasRole(PermissionManager.getRoleSuperAdmin());
         if (isSuperAdmin) {
             addSuperAdmin(user);
         }
         else {
             removeSuperAdmin(user);
         }
         // The super-admin flag is worked out once here and handed to the processor, so a role
         // change after queuing does not reach it.
         restrictionActionManager.add(new RestrictionProcessor(ra, collection, user, this, sortFields, isSuperAdmin));
     }

     public void exportRecords(String query,
                               Collection collection,
                               User user,
                               List<String> fieldList,
                               List<String> sortFields,
                               int exportFormat,
                               String searchType,
                               int resolutionSize,
                               int batchSize,
                               int pageSize,
                               int offset) throws Exception {

         Subject subject = SecurityUtils.getSubject();
         boolean isSuperAdmin = subject.hasRole(PermissionManager.getRoleSuperAdmin());
         if (isSuperAdmin) {
             addSuperAdmin(user);
         }
         else {
             removeSuperAdmin(user);
         }

         Export exp = new Export(query, collection.getCollectionIdString(), user.getId());
         exp.setSearchType(searchType);

         exp.setUserId(user.getId());
         exp.setPageSize(pageSize);
         exp.setOffset(offset);


         // Formats 1, 2 and 3 mean CSV, XML in a zip, and images in a zip. Any other value returns
         // without creating or queuing an export, and throws no error.
         if (exportFormat == 1) {
             String filename = ExportProcessor.generateFilename(collection, ".csv");
             exp.setFilename(filename);
             // The filename is set before createExport so that it is stored with the export
             // record, and the returned id is set before the processor is queued.
             long exportId = ExportService.createExport(exp);

             exp.setId(exportId);

             recordDataExportManager.add(new CsvExportProcessor(exp, collection, user, this, fieldList, sortFields));

         }
         else if (exportFormat == 2) {
             String filename = ExportProcessor.generateFilename(collection, ".zip");
             exp.setFilename(filename);
             long exportId = ExportService.createExport(exp);

             exp.setId(exportId);

             XmlExportProcessor proc = new XmlExportProcessor(exp, collection, user, this, fieldList, sortFields);
             // Batch size applies only to the XML export, and resolution size only to the image
             // export; the CSV export takes neither.
             proc.setBatchSize(batchSize);

             recordDataExportManager.add(proc);
         }
         else if (exportFormat == 3) {
             String filename = ExportProcessor.generateFilename(collection, ".zip");
             exp.setFilename(filename);
             long exportId = ExportService.createExport(exp);

             exp.setId(exportId);

             ImageExportProcessor proc = new ImageExportProcessor(exp, collection, user, this, fieldList, sortFields);
             proc.setImageSize(resolutionSize);

             recordDataExportManager.add(proc);
         }

    }

     public void findReplaceRecords(String query,
                                    String findField,
                                    String findValue,
                                    String replaceValue,
                                    Collection collection,
                                    User user,
                                    List<String> sortFields,
                                    String searchType,
                                    int resolutionSize,
                                    int batchSize,
                                    int pageSize,
                                    int offset) throws Exception {
         FindAndReplaceTask task = new FindAndReplaceTask();
         task.setLunaCollectionId(collection.getId());

         task.setUser(user);

         // A valid collection gets its schema on the task; otherwise the task is typed as plain
         // Media with no schema.
         if (collection.getId().isValidCollection()){
            Schema schema = getSchema(collection.getId());
            task.setSchema(schema);
         }
         else{
            task.setType(Template.entityType.Media);
         }

         // The task is set up here but is never started or queued.
         task.setInscribe(this);

     }

     public void deleteExport(LunaCollectionId lunaCollectionId, long exportId) throws Exception {
         getRepository().deleteExportDir(lunaCollectionId, exportId);
     }

    public void addReferenceImage(String filename, int linkOption, LunaCollectionId lunaCollectionId, String batchId, User user) throws Exception {
        //Try to find the reference image
        String refId = null;
        StringBuilder refQuery = new StringBuilder();
        // The filename is quoted so that it is matched as a single exact term, including any
        // spaces.
        refQuery.append(MediaVo.INDEX_FIELD.FILENAME.toString()).append(":").append("\"").append(filename).append("\"");
        refQuery.append(" AND ");
        refQuery.append(SearchDAO.INTERNAL._MEDIA_BATCHID.toString() + ":" + batchId);

        List<String> fieldList = new ArrayList();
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
        // The reference image must have media type 1 and sit in the given batch; only the first of
        // at most 50 matches is used.
        filterQuery.append("mediaType:1");

        InscribeMediaSearchResult refMediaSearchResult = findMedia(lunaCollectionId, ((refQuery != null) ? refQuery.toString() : null), filterQuery.toString(), fieldList, null, null, 0, 50, user);

        // With no matching reference image, nothing is linked and no error is raised.
        if (refMediaSearchResult.getTotalResults() == 0) {
            return;
        }
        List<InscribeMedia> medias = refMediaSearchResult.getMediaList();
        Media refMedia = medias.get(0);
        refId = String.valueOf(refMedia.getMediaId());

        StringBuilder mediaQuery = new StringBuilder();
        filterQuery = new StringBuilder();
        filterQuery.append(SearchDAO.INTERNAL._COLLECTION.toString() + ":(" + SolrRepositorySearcher.cleanCollectionId(lunaCollectionId.toString()) + ") ");
        // Every file sharing the reference image's base name with any extension is matched. For
        // "scan 01.tif" the term is "scan\ 01.*", with the space escaped so that the query keeps
        // it as one term.
        String nameSearchTerm = FilenameUtils.getBaseName(filename) + ".*";
        nameSearchTerm = nameSearchTerm.replace(" ", "\\ ");
        mediaQuery.append(MediaVo.INDEX_FIELD.FILENAME.toString() + ":" + nameSearchTerm);

        // linkOption 1 limits matches to the same batch, and 2 searches the whole collection; any
        // other value returns after the reference has been found, but before anything is changed.
        if (linkOption == 1) {
            filterQuery.append(" AND ");
            filterQuery.append(SearchDAO.INTERNAL._MEDIA_BATCHID.toString() + ":" + batchId);
        } else if (linkOption == 2) {

        } else {
            return;
        }

        InscribeMediaSearchResult mediaSearchResult = findMedia(lunaCollectionId, ((mediaQuery != null) ? mediaQuery.toString() : null), filterQuery.toString(), fieldList, null, null, 0, 50, user);
        List<InscribeMedia> ims = mediaSearchResult.getMediaList();
        boolean isReferenced = false;
        for (InscribeMedia im : ims) {
            // Media of type 1 is skipped, so neither the reference image itself nor any other
            // type-1 file gets a reference to itself.
            if (im.getType() == 1) {
                continue;
            }
            MediaVo mediaXml = getMediaXml(lunaCollectionId, String.valueOf(im.getMediaId()), true);
            updateMediaXmlReferenceImage(lunaCollectionId, mediaXml, refId, user);
            saveMedia(lunaCollectionId, mediaXml, user, "Custom Thumbnail Added", true);
            isReferenced = true;
        }
        try {
            MediaVo refMediaXml = getMediaXml(lunaCollectionId, String.valueOf(refMedia.getMediaId()), true);
            // The reference record is marked and saved only when at least one media record was
            // linked and it is not already marked. Failures here are printed and not rethrown, so
            // the links already saved stay in place.
            if (!refMediaXml.isReferenced() && isReferenced) {
                refMediaXml.setReferenced(true);
                saveMedia(lunaCollectionId, refMediaXml, user, "Media referenced", true);
                // The cached entry for the reference record is dropped so that the next read sees
                // the updated referenced flag.
                mediaCache.remove(InscribeMedia.constructId(lunaCollectionId.toString(), null, refId)); // invalidate cache, since its refMedia Record
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateMediaXmlReferenceImage(LunaCollectionId lunaCollectionId, MediaVo mediaXml, String referenceId, User user) throws Exception {
        if (mediaXml == null) {
            return;
        }
        // A null referenceId clears any reference image instead of setting one.
        if (referenceId == null) {
            mediaXml.removeReferenceImage();
            return;
        }
        //remove previous reference image if any
        if (mediaXml.getReferenceMediaId() != null) {
            mediaXml.removeReferenceImage();
        }
        List<String> idList = new ArrayList();
        idList.add(InscribeMedia.constructId(lunaCollectionId, null, referenceId));
        List<InscribeMedia> ims = getMediaList(lunaCollectionId, idList, user);
        // Only a null list is checked, so an empty list would make ims.get(0) throw.
        if (ims != null) {
            Media refMedia = ims.get(0);
            MediaVo refMediaXml = getMediaXml(lunaCollectionId, String.valueOf(refMedia.getMediaId()), true);
            // The image files and lps are filled in from the reference record's XML before it is
            // attached, so the stored reference carries them.
            refMedia.setImageFiles(getMediaInfoList(lunaCollectionId, refMediaXml));
            refMedia.setLps(new Lps(refMediaXml.getLpsValue()));
            mediaXml.addReferenceImage(refMedia);
        }
    }

    public void deleteSupplMedia(LunaCollectionId lcId, String mediaIdStr, String supplElementId, User user) throws Exception {
        // The media XML is read with false first and read again with true only when that returns
        // null; the same fallback is used by the methods below.
        MediaVo srcMedia = getMediaXml(lcId, mediaIdStr, false);

        if (srcMedia == null) {
            srcMedia = getMediaXml(lcId, mediaIdStr, true);
        }

        // batchId is parsed from the media XML, and a missing or non-numeric value throws
        // NumberFormatException.
        long batchId = Long.parseLong(srcMedia.getBatchId());
        long mediaId = Long.parseLong(mediaIdStr);

        MediaBatchElement supplElement = mediaManager.getSupplBatchElementById(batchId, Long.parseLong(supplElementId), mediaId, lcId);
        // The file is deleted before the media XML is updated; if the save fails, the error is
        // logged and rethrown, but the file is already gone.
        mediaManager.deleteSupplFile(batchId, srcMedia, supplElement, lcId);


        try {
            srcMedia.removeSupplMedia(supplElement.getSrcFileName(), supplElement.getElementType(), user);
            saveMedia(lcId, srcMedia, user,  "Removed the suppl file " + supplElement.getSrcFileName(),true);
        } catch (Exception e) {
            logger.error("Deleting the suppl file " + supplElement.getSrcFileName() + " failed", e);
            throw e;

        }

    }

    public void deleteSourceFile(LunaCollectionId lcId, String mediaIdStr, User user, boolean isDeleteFromCloud) throws Exception {
        MediaVo srcMedia = getMediaXml(lcId, mediaIdStr, false);

        if (srcMedia == null) {
            srcMedia = getMediaXml(lcId, mediaIdStr, true);
        }

        long batchId = Long.parseLong(srcMedia.getBatchId());
        long mediaId = Long.parseLong(mediaIdStr);

        List<MediaBatchElement> supplElements = mediaManager.getSupplBatchElements(batchId, mediaId, lcId);
        for (MediaBatchElement supplElement : supplElements) {
            // Only the first SOURCE element is handled, and the loop stops there.
            if (supplElement.getElementType().equals(MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString())) {

                mediaManager.deleteSourceFile(batchId, srcMedia, supplElement,  lcId, isDeleteFromCloud);

                try {
                    srcMedia.removeSourceMedia();
                    saveMedia(lcId, srcMedia, user,  "Removed the source file",true);
                } catch (Exception e) {
                    // A failure to update the media XML is only logged, so the source file can be
                    // deleted while the record still refers to it.
                    logger.error("Deleting the source file " + supplElement.getSrcFileName() + " failed", e);
                }
                break;
            }
        }
    }

    public void deleteSupplFiles(LunaCollectionId lcId, String mediaIdStr, User user, boolean isDeleteFromCloud) throws Exception {
        MediaVo srcMedia = getMediaXml(lcId, mediaIdStr, false);

        if (srcMedia == null) {
            srcMedia = getMediaXml(lcId, mediaIdStr, true);
        }

        long batchId = Long.parseLong(srcMedia.getBatchId());
        long mediaId = Long.parseLong(mediaIdStr);

        List<MediaBatchElement> supplElements = mediaManager.getSupplBatchElements(batchId, mediaId, lcId);
        for (MediaBatchElement supplElement : supplElements) {
            // Each SUPPL element is deleted and saved on its own, so a failed save for one file
            // does not stop the others.
            if (supplElement.getElementType().equals(MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SUPPL.toString())) {

                mediaManager.deleteSupplFile(batchId, srcMedia, supplElement,  lcId, isDeleteFromCloud);

                try {
                    srcMedia.removeSupplMedia(supplElement.getSrcFileName(), supplElement.getElementType(), user);
                    saveMedia(lcId, srcMedia, user,  "Removed the suppl file " + supplElement.getSrcFileName(),true);
                } catch (Exception e) {
                    logger.error("Deleting the suppl file " + supplElement.getSrcFileName() + " failed", e);
                }
            }
        }
    }

    public String getSupplDownloadLink(LunaCollectionId lcId, String mediaIdStr, String supplElementId, User user) throws Exception {
        MediaVo srcMedia = getMediaXml(lcId, mediaIdStr, false);

        if (srcMedia == null) {
            srcMedia = getMediaXml(lcId, mediaIdStr, true);
        }

        long batchId = Long.parseLong(srcMedia.getBatchId());
        long mediaId = Long.parseLong(mediaIdStr);

        MediaBatchElement supplElement = mediaManager.getSupplBatchElementById(batchId, Long.parseLong(supplElementId), mediaId, lcId);

        return mediaManager.getSupplDownloadUrl(batchId, srcMedia, supplElement, lcId);
    }

    public MediaBatchElement getSupplElement(LunaCollectionId lcId, String mediaIdStr, String supplElementId, User user) throws Exception {
        MediaVo srcMedia = getMediaXml(lcId, mediaIdStr, false);

        if (srcMedia == null) {
            srcMedia = getMediaXml(lcId, mediaIdStr, true);
        }

        long batchId = Long.parseLong(srcMedia.getBatchId());
        long mediaId = Long.parseLong(mediaIdStr);

        return mediaManager.getSupplBatchElementById(batchId, Long.parseLong(supplElementId), mediaId, lcId);
    }

}
