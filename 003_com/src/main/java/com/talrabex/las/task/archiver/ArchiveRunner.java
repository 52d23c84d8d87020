package com.talrabex.las.task.archiver;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityFieldValue;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.MediaSearchResult;
import com.talrabex.las.insight.collection.CollectionAccess;
import com.talrabex.las.insight.entity.EntityAccess;
import com.talrabex.las.task.TaskActionListener;
import com.talrabex.las.util.io.InsightWriter;
import com.talrabex.las.util.xml.LASXMLParser;
import com.selmevia.publisher.common.domain.PublisherMedia;
import com.selmevia.publisher.common.util.db.DBUtil;
import com.selmevia.publisher.dao.AncillaryIndexDAO;
import com.selmevia.publisher.dao.HibernateAncillaryIndexDAO;
import com.selmevia.publisher.dao.SolrServerMediaDAO;
import com.selmevia.publisher.domain.AncillaryIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides an implementation (run() method) such that multiple con-current archiving of records can be done by calling this method multiple times from multiple threads.
 */
public class ArchiveRunner implements Runnable
{
    // logger instance
    protected final Log logger = LogFactory.getLog(getClass());
    
    protected boolean archiveForLibrary = false;
    
    protected boolean excludeOrphan = false;

    protected boolean requiresFieldNameFix = false;

    /** the callback method that will be called once this runner runs. */
    protected TaskActionListener taskActionListener = null;

    /** a reference to current collection. */
    protected CollectionAccess collectionAccess = null;

    /** A partial set of entities. */
    protected List<EntitySearchResult> partResults = new ArrayList<EntitySearchResult>();

    /** list of orphan medias found.. */
    protected Vector<MediaSearchResult> orphanMediaResults = null;

    /** Hold certain metadata for the current collection, that are needed in the creation of metadata files. */
    protected Map map = null;

    /** to write stuff with. */
    protected InsightWriter insightWriter = null;

    /** number of entities fetched from the Convergence for at a time. */
    protected int numberOfEntitiesPerRequest = 100;

    /** whether or not to replace media which is is having no binary data tagging a default misc file. */
    protected boolean miscDefaultImage = false;

    protected SolrServerMediaDAO solrServerMediaDAO = null;

    /**
     * For initializing the runner with the necessary parameters.
     * 
     * @param cAccess the CollectionAccess to set.
     * @param partResults the result to set.
     * @param orphanMediaResults the orphan medias.
     * @param map the collection metadata.
     * @param insightWriter the insight writer.
     * @param mDefaultImage whether to replace any medias with no binary data with the default misc media.
     * @param mediaDAO the media DAO used to look up existing indexes.
     * @param isLibraryArchive Target archive server is Library Server if true, otherwise Publisher.
     * @param isExcludeOrphan whether orphan media should be excluded.
     * @param requiresFieldNameFix whether reserved field names have to be renamed.
     */
    public void init(CollectionAccess cAccess,
                     List<EntitySearchResult> partResults,
                     Vector<MediaSearchResult> orphanMediaResults,
                     Map map,
                     InsightWriter insightWriter,
                     boolean mDefaultImage,
                     SolrServerMediaDAO mediaDAO,
                     boolean isLibraryArchive,
                     boolean isExcludeOrphan,
                     boolean requiresFieldNameFix)
    {
        this.collectionAccess = cAccess;
        this.archiveForLibrary = isLibraryArchive;
        this.excludeOrphan = isExcludeOrphan;
        this.requiresFieldNameFix = requiresFieldNameFix;
        this.partResults = partResults;
        this.orphanMediaResults = orphanMediaResults;
        this.map = map;
        this.insightWriter = insightWriter;
        this.miscDefaultImage = mDefaultImage;
        this.solrServerMediaDAO = mediaDAO;
    }

    /**
     * Returns true if there is a lucene index for the media id.
     */
    protected boolean luceneIndexExists(String institutionId, long collectionId, long uniqueCollectionId, long mediaId,
                                        long entityId)
    {
        // The id has the form institution~collection~uniqueCollection~entity~media. Note that
        // entityId comes before mediaId, unlike the parameter order.
        String id = institutionId + "~" + collectionId + "~" + uniqueCollectionId + "~" + entityId + "~" + mediaId;
        return luceneIndexExists(id);
    }

    /**
     * Returns true if there is a lucene index for the media id.
     */
    protected boolean luceneIndexExists(String mediaId)
    {   
        PublisherMedia publisherMedia = solrServerMediaDAO.findByMediaId(mediaId);
        if (logger.isDebugEnabled() && publisherMedia != null)
        {
            logger.debug("media id = " + publisherMedia.id());
        }

        return publisherMedia != null;
    }

    /**
     * Calls the functions to fetch the entities and write them to a file. Creates metadata file for the orphan medias
     * in the collection.
     */
    public void run()
    {
        int toIndex = 0;
        try
        {

            // divide the results into multiple small sets and call create xml for them.
            if (partResults != null)
            {

                // Each pass removes the first chunk from partResults, so the loop ends once the
                // list is empty.
                while (partResults.size() > 0)
                {
                    if (numberOfEntitiesPerRequest < partResults.size())
                    {
                        toIndex = numberOfEntitiesPerRequest;
                    }
                    else
                    {
                        toIndex = partResults.size();
                    }

                    logger.debug("run(): toIndex = " + toIndex);
                    // subList is a view backed by partResults, so clearing it removes those
                    // entries from partResults.
                    List<EntitySearchResult> dividedPartResults = partResults.subList(0, toIndex);
                    logger.debug("run(): dividedPartResults.size() = " + dividedPartResults.size());
                    try
                    {
                        // the xml file is created.
                        createXMLForEntities(dividedPartResults);
                    }
                    catch (Exception e)
                    {
                        // A failed chunk is logged and then dropped, and processing moves on to
                        // the next chunk.
                        logger.error("Could not create XML for entities. " + e);
                    }
                    logger.debug("run(): after createXMLForEntities(...), dividedPartResults.size() = "
                            + dividedPartResults.size());
                    // clearing the sub list removes the processed entries from partResults.
                    dividedPartResults.clear();
                    logger.debug("run(): after clear(), dividedPartResults.size() = " + dividedPartResults.size()+", before partResults removeAll, partResults.size() = " + partResults.size());
                    // The view is already empty here, so this removes nothing; the chunk was taken
                    // off by clear() above.
                    partResults.removeAll(dividedPartResults);
                    logger.debug("run(): after partResults removeAll, partResults.size() = " + partResults.size());
                }
            }

            // Orphan media and batch-name files are written only for library archives.
            if (archiveForLibrary)
            {
                // creating metadata for orphan medias.
                createXMLForOrphanMedias(orphanMediaResults);

                // creating metadata for batch names.
                createXMLForBatchNames();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The listener is always notified, even after an error, so whoever waits on the runner
            // is not left hanging. This call fails if no listener was set.
            taskActionListener.actionPerformed();
        }
    }

    /**
     * Updates the status of an entry in the database that detrmines the eligibility for archiving of the particular
     * entity.
     * 
     * @param result the entity of which, the a record is updated in the ancillary index table.
     * @param status the status value to set on the entry.
     */
    protected void recordAncillaryIndex(EntitySearchResult result, int status)
    {
        // get the uniqueCollectionId property value.
        String temp = map.get("uniqueCollectionId") == null ? null : (String) map
                .get("uniqueCollectionId");
        long uniqueCollectionId = 0;
        try
        {
            // A missing or non-numeric value leaves this at 0, and the range check below then
            // skips all updates.
            uniqueCollectionId = Long.valueOf(temp);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            logger.error("recordAncillaryIndex(): Could not find uniqueCollectionId.");
        }

        long collectionId = 0;
        try
        {
            collectionId = Long.valueOf(result.getCollectionID());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            logger.error("recordAncillaryIndex(): Could not find uniqueCollectionId.");
        }

        // Both ids must be at least 1; otherwise no ancillary index rows are touched.
        if ((uniqueCollectionId >= 1) && (collectionId >= 1))
        {
            AncillaryIndex ai = null;
            List<ImageFile> imageFiles = result.getMediaFiles();
            AncillaryIndexDAO ancillaryIndexDAO = new HibernateAncillaryIndexDAO();

            for (ImageFile entry : imageFiles)
            {

                try
                {
                    // Each media file is handled in its own transaction, so one failure rolls back
                    // only that file.
                    ancillaryIndexDAO.beginTransaction();
                    ai = ancillaryIndexDAO.findEntryByMedia(result.getInstitutionID(), collectionId,
                            uniqueCollectionId, entry.getImageID(), result.getEntityID());
                    boolean luceneIndexExists = luceneIndexExists(result.getInstitutionID(), collectionId,
                            uniqueCollectionId, entry.getImageID(), result.getEntityID());

                    // A row is updated if recache is 1, or if recache is 0 and either there is no
                    // Solr media or the current status is below 10.
                    if ((ai != null)
                            && (ai.getRecache() == 1 || (ai.getRecache() == 0 && (!luceneIndexExists || ai.getStatus() < 10))))
                    {
                        ai.setStatus(status);
                        ancillaryIndexDAO.save(ai);
                        logger.info("obtained media id = " + entry.getImageID()
                                + " and saved an ancillary index record with status = " + ai.getStatus());
                    }
                    else
                    {
                        logger.debug("did not update an AncillaryIndex record for institution ID = "
                                + result.getInstitutionID() + " collection ID = " + collectionId + " uniqueCollection ID"
                                + uniqueCollectionId + " media ID = " + entry.getImageID() + " entity ID = "
                                + result.getEntityID());

                        if (ai != null)
                        {
                            logger.debug("ancillary index, recache = " + ai.getRecache() + ", status = "
                                    + ai.getStatus() + ", lucene index exists = " + luceneIndexExists);
                        }
                        else
                        {
                            logger.debug("ancillary index does not exist.");
                        }
                    }
                    ancillaryIndexDAO.commitTransaction();
                }
                catch (Exception e)
                {                  
                    DBUtil.rollback();
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Checks to see whether the entity search result and the entity objects are matching. Matching records get the
     * archive status 5, records that could not be fetched get the archive status 3.
     * 
     * @param dividedPartResults the list of entity search result objects.
     * @param allFullEntitiesList the list of entity objects.
     */
    protected void checkEntityResults(List<EntitySearchResult> dividedPartResults, List<Entity> allFullEntitiesList)
    {
        if (allFullEntitiesList == null || dividedPartResults.size() != allFullEntitiesList.size())
        {
            logger.error("checkEntityResults(): Could not get all the requested records from Collection Manager.");
        }

        // iterate through the dividedPartResults, and find the corresponding entityID and check for existence.
        int i = 0;
        for (EntitySearchResult result : dividedPartResults)
        {
            // Results are matched to entities by position, so a short or null list marks the
            // trailing results with status 3.
            if (allFullEntitiesList == null 
                ||
                allFullEntitiesList.size() <= i || allFullEntitiesList.get(i) == null
                || allFullEntitiesList.get(i).getEntityList() == null)
            {
                // Status 3 means the entity could not be fetched, and status 5 means it matched.
                recordAncillaryIndex(result, 3);
            }
            else
            {
                recordAncillaryIndex(result, 5);
            }
            i++;
        }
    }

    /**
     * Fetches the corresponding Entity objects for the given EntitySearchResult objects and writes them to a file.
     * 
     * @param dividedPartResults the EntitySearchResults.
     * @throws Exception the exception thrown.
     */
    protected void createXMLForEntities(List<EntitySearchResult> dividedPartResults)
            throws Exception
    {
        // retrieve each Entity.
        EntityAccess eAccess = collectionAccess.createEntityAccess();
        int topEntityTypeId = eAccess.getEntityTypeId();

        eAccess.setUrlForAudioDefaultImage(collectionAccess.getUrlForAudioDefaultImage());
        eAccess.setUrlForDefaultImage(collectionAccess.getUrlForDefaultImage());
        eAccess.setUrlForMiscDefaultImage(collectionAccess.getUrlForMiscDefaultImage());
        eAccess.setUrlForVideoDefaultImage(collectionAccess.getUrlForVideoDefaultImage());
        eAccess.setMiscDefaultImage(miscDefaultImage);

        List<Entity> allFullEntitiesList;

        allFullEntitiesList = eAccess.getFullEntitiesList(dividedPartResults);
        // Statuses are recorded before the null check, so a null fetch still marks every result
        // with status 3.
        checkEntityResults(dividedPartResults, allFullEntitiesList);

        if (allFullEntitiesList == null)
        {
            return;
        }

        for (int k = 0; k < dividedPartResults.size(); k++)
        {
            EntitySearchResult result = dividedPartResults.get(k);
            {
                if (result == null)
                {
                    continue;
                }
                List<Entity> fullEntitiesForOnePrimeEntityList = new ArrayList<Entity>();
                if (k >= allFullEntitiesList.size())
                {
                    continue;
                }
                final Entity fullEntitiesForOnePrimeEntity;
                fullEntitiesForOnePrimeEntity = allFullEntitiesList.get(k);
                if (fullEntitiesForOnePrimeEntity == null)
                {
                    continue;
                }

                if (requiresFieldNameFix)
                {
                    fixReservedFields(fullEntitiesForOnePrimeEntity);
                }
                fullEntitiesForOnePrimeEntityList.add(fullEntitiesForOnePrimeEntity);

                // The item id has the form institution-collection-uniqueCollection-entity, for
                // example "I1-5-12-900".
                String itemId = result.getInstitutionID() + "-" + result.getCollectionID() + "-"
                        + map.get("uniqueCollectionId") + "-" + result.getEntityID();

                // now for each FullEntities create a single xml.
                String xmlStr = eAccess.createXMLForEntitySearchResult(result, fullEntitiesForOnePrimeEntityList, map,
                        itemId, archiveForLibrary, excludeOrphan);
                if (xmlStr == null)
                {
                    continue;
                }

                // create a new xml files for each entity.
                String entityXMLFileName = result.getInstitutionID() + "-" + result.getCollectionID() + "-"
                        + result.getVCID() + "-";

                // A top-level entity gets institution-collection-vc-entity.xml, for example
                // "I1-5-2-900.xml". Other types get "authority-I1-5-2-<type>-900.xml".
                if (result.getEntityTypeID() == topEntityTypeId)
                {
                    entityXMLFileName += result.getEntityID() + ".xml";
                }
                else
                {
                    entityXMLFileName = "authority-" + entityXMLFileName + result.getEntityTypeID() + "-"
                            + result.getEntityID() + ".xml";
                }

                // more readbale output
                xmlStr = LASXMLParser.prettyPrint(xmlStr);
                insightWriter.write(new Object[] { xmlStr, entityXMLFileName });
            }

        }
        allFullEntitiesList.clear();
        eAccess = null;
    }

    /**
     * Creates metadata for orphan medias.
     * 
     * @param orphanMediaResults the orphan medias.
     * @throws Exception the exception thrown.
     */
    protected void createXMLForOrphanMedias(Vector<MediaSearchResult> orphanMediaResults)
            throws Exception
    {

        if (orphanMediaResults == null)
        {
            return;
        }

        // each media should represent a single convergence entry.
        EntityAccess eAccess = collectionAccess.createEntityAccess();

        // set the default images.
        eAccess.setUrlForAudioDefaultImage(collectionAccess.getUrlForAudioDefaultImage());
        eAccess.setUrlForDefaultImage(collectionAccess.getUrlForDefaultImage());
        eAccess.setUrlForMiscDefaultImage(collectionAccess.getUrlForMiscDefaultImage());
        eAccess.setUrlForVideoDefaultImage(collectionAccess.getUrlForVideoDefaultImage());
        eAccess.setMiscDefaultImage(miscDefaultImage);

        String xmlStr = eAccess.createXMLForOrphanMedia(orphanMediaResults, map);
        if (xmlStr == null)
        {
            return;
        }
        String entityXMLFileName = collectionAccess.getMedeCollection().getInstitutionID() + "-"
                + collectionAccess.getMedeCollection().getCollectionID() + "-"
                + collectionAccess.getMedeCollection().getVCID() + "-orphan" + ".xml";

        // more readbale output
        xmlStr = LASXMLParser.prettyPrint(xmlStr);
        insightWriter.write(new Object[] { xmlStr, entityXMLFileName });

    }

    /**
     * Creates metadata for the media batch names.
     * 
     * @throws Exception the exception thrown.
     */
    protected void createXMLForBatchNames()
            throws Exception
    {
        EntityAccess eAccess = collectionAccess.createEntityAccess();
        String xmlStr = eAccess.createXMLForMediaBatches();

        if (xmlStr == null)
        {
            return;
        }

        String entityXMLFileName = "batchNames-" + collectionAccess.getMedeCollection().getInstitutionID() + "-"
                + collectionAccess.getMedeCollection().getCollectionID() + "-"
                + collectionAccess.getMedeCollection().getVCID() + ".xml";

        // more readbale output
        xmlStr = LASXMLParser.prettyPrint(xmlStr);
        insightWriter.write(new Object[] { xmlStr, entityXMLFileName });
    }

    /**
     * Appends a running number to the names of fields that collide with reserved field names.
     */
    @SuppressWarnings("unchecked")
    private void fixReservedFields(Entity entity)
    {
        List<EntityFieldValue> fieldValues = entity.getFieldValues();
        int i = 1;

        if (CollectionUtils.isNotEmpty(fieldValues))
        {
            // The list is walked from the end, so the numbering suffixes start at the last
            // reserved field. For example, a second "title" from the end becomes "title_2".
            for (int k = fieldValues.size(); k > 0; k--)
            {
                EntityFieldValue fieldValue = fieldValues.get(k - 1);

                if (BaseTemplate.reservedFieldNames.contains(fieldValue.getField().fieldName))
                {
                    fieldValue.getField().fieldName = fieldValue.getField().fieldName + "_" + (i++);
                }
            }
        }
    }

    /**
     * The call back method that will be called once the runner finishes.
     */
    public void setTaskActionListener(TaskActionListener listener)
    {

        taskActionListener = listener;
    }

    /**
     * Returns the current callback method.
     * 
     * @return the current callback method.
     */
    public TaskActionListener getArchiveListener()
    {
        return taskActionListener;
    }

    /**
     * @return the numberOfEntitiesPerRequest : number of entities fetched from the Convergence for at a time.
     */
    public int getNumberOfEntitiesPerRequest()
    {
        return numberOfEntitiesPerRequest;
    }

    /**
     * @param numberOfEntities : number of entities fetched from the Convergence for at a time.
     */
    public void setNumberOfEntitiesPerReuest(int numberOfEntities)
    {
        // Values of 0 or below make the chunk empty, and run() would then loop without end.
        this.numberOfEntitiesPerRequest = numberOfEntities;
    }
}
