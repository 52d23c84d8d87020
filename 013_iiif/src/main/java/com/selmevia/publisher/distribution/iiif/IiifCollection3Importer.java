/*
 * Imports a IIIF Presentation 3 collection as a media collection. initializeCollection fetches the
 * collection JSON over HTTP and builds a MediaCollection when none is supplied; run then collects
 * the collection's items, registers each manifest as active in the resource-discovery store, maps
 * them in batches, marks stored manifests that are no longer listed as inactive and queues
 * inactive ones for deletion. The JSON root, the gathered items and the progress logs are shared
 * between these steps, so initializeCollection must run before run, and the steps inside run must
 * keep their order.
 */
package com.selmevia.publisher.distribution.iiif;

import com.selmevia.insight.core.domain.ManifestIdMap;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.iiif.ChangeCollection;
import com.selmevia.insight.core.domain.iiif.ChangeObject;
import com.selmevia.insight.core.domain.iiif.ChangePage;
import com.selmevia.insight.core.utils.MediaCollectionUtils;
import com.selmevia.orion.editor.support.CollectionMapper;
import com.selmevia.publisher.common.dao.MediaDAO;
import com.selmevia.publisher.common.domain.PublisherMedia;
import com.selmevia.publisher.distribution.task.IiifTaskLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.shiro.util.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IiifCollection3Importer extends IiifResourceImporter {

    protected final Log logger = LogFactory.getLog(getClass());

    /**
     * Root collection JSON as fetched by initializeCollection; run crawls it, so it stays null if
     * that fetch failed.
     */
    protected JSONObject iiifCollection;
    /**
     * Item objects gathered by crawlCollection and then read by checkManifests.
     */
    protected List<JSONObject> itemList = new ArrayList<>();

    /**
     * Insertion-ordered log entries from each stage, handed to the resource-discovery DAO at the
     * end of run.
     */
    protected Set<IiifTaskLog> progressLogs = new LinkedHashSet<>();

    /**
     * Sent as the User-Agent header on every collection request made by getIiifCollection.
     */
    public static final String CRAWLER_USER_AGENT = "LUNA IIIF";
    public int version = 3;

    public IiifCollection3Importer() {
        super();
    }

    /**
     * The DAO is kept as publicSolrDao, which manifestListToPublisherMedia later passes to the
     * mapper.
     */
    public IiifCollection3Importer(String orderedCollectionUrl, MediaDAO mediaDao) {
        super();
        this.orderedCollectionUrl = orderedCollectionUrl;
        this.publicSolrDao = mediaDao;

    }

    /**
     * The JSON is fetched even when an existing collection is given, because run needs it; a new
     * MediaCollection is built only when existing is null. Fetch or parse failures are logged, not
     * thrown, leaving thisCollection as passed in.
     */
    @Override
    public void initializeCollection(MediaCollection existing) {

        this.thisCollection = existing;
        try {
            this.iiifCollection = getIiifCollection(orderedCollectionUrl);
            if ((this.thisCollection == null) && (iiifCollection != null)) {
                this.thisCollection = processCollection(iiifCollection);
            }
        } catch (Exception e) {
            logger.error("Fail to process collection: " + orderedCollectionUrl, e);
        }

        if (this.thisCollection != null) {
            logger.debug("initializeCollection(.): " + this.thisCollection.getId());
            this.existingFields = this.thisCollection.getMediaFields();
            // A collection with no media fields gets an empty list rather than null.
            if (this.existingFields == null) {
                this.existingFields = new ArrayList<>();
            }
        }
    }

    /**
     * Each stage depends on the one before it: crawling fills itemList, checkManifests turns it
     * into the processing queue and the processed-ID map, and checkDeletedManifests needs that map
     * to know which stored URIs were not seen.
     */
    @Override
    public void run() {

        // A crawl time set by the caller is kept; otherwise the current time is used.
        if (this.currentCrawl == null) {
            this.currentCrawl = new Timestamp(System.currentTimeMillis());
        }

        // crawlMode becomes 1 only when both times are known and the last processing predates the
        // last crawl; otherwise it is left unchanged.
        if ((this.lastCrawl != null) && (this.lastProcessedAt != null)) {
            if (lastProcessedAt.before(this.lastCrawl)) {
                this.crawlMode = 1;
            }
        }

        try {
            crawlCollection(iiifCollection);
            checkManifests();
            processManifests();
            checkDeletedManifests();
            processDeletedManifests();
        } catch (Exception e) {

            // An exception here skips the remaining stages, but the logs gathered so far are still
            // saved below.
            logger.error("Fail to process pages: " + orderedCollectionUrl, e);
        }

        resourceDiscoveryDao.setProgressLogs(progressLogs);

    }

    /**
     * Splits the queue into batches of at most 100, e.g. 250 queued manifests give batches of 100,
     * 100 and 50. A failing batch is logged and the next one still runs.
     */
    @Override
    public void processManifests() {
        if (CollectionUtils.isEmpty(manifestsToProcess)) {
            return;
        }

        // The queue is held as a raw list; here its entries are treated as the JSONObjects that
        // checkManifests added.
        List<JSONObject> v3ManifestsToProcess = (List) manifestsToProcess;

        List<List<JSONObject>> partitions = ListUtils.partition(v3ManifestsToProcess, 100);
        int count = 0;

        for (List list : partitions) {
            logger.debug("Processing list #" + (++count)  + " containing " + list.size() + " manifests");
            try {
                processManifests(list);
            } catch (Exception e) {
                logger.error("Could not process manifest list", e);
            }
        }

        // Emptying the queue keeps a later call from processing the same manifests again.
        manifestsToProcess.clear();
    }

    @Override
    protected List<PublisherMedia> manifestListToPublisherMedia(List<Object> manList) {

        ManifestV3Mapper mapper = new ManifestV3Mapper(lunaSchema, manList, publicSolrDao,
                                                       resourceDiscoveryDao,
                                                       this.thisCollection, this.defaultTermList);
        List<PublisherMedia> pms = mapper.mapFromManifests(manList, this);

        pms = mapper.removeUnchangedAndAddChecksum(pms);

        return pms;
    }


    /**
     * Stored active URIs that this crawl did not see are set to INACTIVE. Every inactive URI for
     * the collection, including ones marked earlier, is then queued for deletion.
     */
    public void checkDeletedManifests() {
        logger.info("Checking deleted manifests");

        Set<String> processedUris = processedManifestIds.keySet();

        logger.info("Processed URI count: " + (processedUris == null ? 0 : processedUris.size()));

        List<String> activeUriList = resourceDiscoveryDao.getActiveUris(thisCollection.getId());

        logger.info("Active URI count: " + (activeUriList == null ? 0 : activeUriList.size()));

        // Subtraction keeps the stored URIs missing from this crawl, e.g. active [a, b, c] minus
        // processed {a, c} leaves [b].
        activeUriList = ListUtils.subtract(activeUriList, new ArrayList<>(processedUris));

        logger.info("Active URI count after substraction: " + (activeUriList == null ? 0 : activeUriList.size()));

        if (!CollectionUtils.isEmpty(activeUriList)) {
            for (String uri : activeUriList) {
                ManifestIdMap m = resourceDiscoveryDao.getMappingByUri(uri, thisCollection.getId());
                m.setStatus(ManifestIdMap.Status.INACTIVE.getCode());
                resourceDiscoveryDao.updateStatus(m);
            }
        }

        List<String> inactiveUriList = resourceDiscoveryDao.getInactiveUris(thisCollection.getId());

        logger.info("Inactive URI count to be added for deletion from index: " +
                            (inactiveUriList == null ? 0 : inactiveUriList.size()));

        this.deletionToProcess.addAll(inactiveUriList);

        // Start and end are set back to back, so the entry records a point in time and the pending
        // deletion count rather than a duration.
        IiifTaskLog taskLog = new IiifTaskLog();
        taskLog.setStartTime(new Date());
        taskLog.setResult("in-progress");
        taskLog.setNotes("Manifest to delete: " + this.deletionToProcess.size());
        taskLog.setEndTime(new Date());
        this.progressLogs.add(taskLog);
    }

    /**
     * Each item is looked up by its ID. A missing mapping, or one with a negative media or object
     * ID, is replaced by a new mapping; it is saved only if new or not already ACTIVE, which
     * avoids rewriting unchanged rows.
     */
    public void checkManifests() {
        if (CollectionUtils.isEmpty(itemList)) {
            return;
        }

        logger.debug("Verifying " + itemList.size() + " manifests. ");

        int i = 0;

        for (JSONObject m : itemList) {

            boolean isNew = false;
            URI uri = Presentation3Util.getID(m);
            ManifestIdMap mapping = resourceDiscoveryDao.getMappingByUri(uri.toString(), thisCollection.getId());

            if (mapping == null || mapping.getMediaId() < 0 || mapping.getObjectId() < 0) {
                isNew = true;
                mapping = new ManifestIdMap(thisCollection.getId(), uri.toString());
                logger.debug("New manifest found, generating new media ID and object ID: " + uri.toString());
            }

            if (isNew || mapping.getStatus() != ManifestIdMap.Status.ACTIVE.getCode()) {
                mapping.setStatus(ManifestIdMap.Status.ACTIVE.getCode());
                resourceDiscoveryDao.saveMapping(mapping);
            }

            // Every item is queued, whether or not its mapping changed.
            manifestsToProcess.add(m);
            // The ID is recorded in the same form as the stored mapping so checkDeletedManifests
            // can compare it against the stored URIs.
            processedManifestIds.put(uri.toString(), "");

            logger.debug("Manifest to process: " + manifestsToProcess.size());


            // Progress is logged once per 100 items verified.
            if (++i % 100 == 0) {
                logger.debug("Verified " + i + "/" + itemList.size());
            }
        }

        IiifTaskLog taskLog = new IiifTaskLog();
        taskLog.setStartTime(new Date());
        taskLog.setResult("in-progress");
        taskLog.setNotes("Manifest to process: " + manifestsToProcess.size());
        taskLog.setEndTime(new Date());
        this.progressLogs.add(taskLog);
    }



    /**
     * Reads the whole stream as text and parses it as one JSON object. Any read or parse error is
     * logged and null is returned; doIdCheck is not consulted.
     */
    @Override
    protected Object getManifestFromInputStream(InputStream in, URI id, boolean doIdCheck) {

        JSONObject json = null;

        try {

            String contentBody = IOUtils.toString(in);
            json = new JSONObject(contentBody);

            in.close();

        } catch (IOException ioe) {
            logger.error("getManifest(.): " + id, ioe);
        } catch (Exception e) {
            logger.error("getManifest(.): " + id, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return json;
    }

    /**
     * Takes a one-element array so that, when the first element has no items array, it can swap in
     * the collection fetched from that element's ID and let the caller read the swap back.
     */
    private List<JSONObject> getManifests(JSONObject[] c) {
        if (c == null || c.length == 0) {
            return null;
        }

        JSONArray items = null;
        try {
            // A missing or non-array items field only prints a trace and leaves items null, which
            // triggers the refetch below.
            items = c[0].getJSONArray("items");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        logger.info("getManifests(.): manifest count: " +
                            (items == null ? "null" : items.length()));

        List<JSONObject> objList = new ArrayList<>();

        if (items == null) {

            try {
                c[0] = getIiifCollection(Presentation3Util.getID(c[0]).toASCIIString());
                items = c[0].getJSONArray("items");

                logger.info("After readValue: " + new URL(Presentation3Util.getID(c[0]).toASCIIString())
                                    + " manifest count: " + (items == null ? "null" : items.length()));

            } catch (Exception e) {
                logger.error(e);
                // If the refetch fails, the whole crawl stops.
                throw new IllegalStateException("Could not read items of collection", e);
            }
        }
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                try {
                    // Entries that are not JSON objects are skipped; the rest keep their order.
                    objList.add(items.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return objList;
    }

    /**
     * A collection without items gives a total of 0.
     */
    public void crawlCollection (JSONObject c) {

        int total = 0;
        try {
            total = c.has("items") ? c.getJSONArray("items").length() : 0;
            crawlCollection(c, total, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps any failure in an IllegalStateException, which ends run's pipeline before the manifest
     * checks.
     */
    public void crawlCollection (JSONObject c, int total, boolean isPaging)  {


        logger.debug("Current ID: " + Presentation3Util.getID(c));

        Integer size = 0;

        boolean hasNext = false;

        List<JSONObject> manifests = null;
        try {
            hasNext = false;
            JSONObject[] colArr = new JSONObject[]{c};
            manifests = this.getManifests(colArr);

            logger.debug("Manifest count: " + (manifests == null ? "null" : manifests.size()));

            // Reassigning c picks up the refetched collection if getManifests replaced it, so the
            // error message below names the object actually read.
            c = colArr[0];


            String msg = "Found: " + (manifests == null ? "null" : manifests.size()) + " manifests";
            logger.info(msg);


            this.itemList.addAll(manifests);

            IiifTaskLog taskLog = new IiifTaskLog();
            taskLog.setStartTime(new Date());
            taskLog.setResult("in-progress");
            taskLog.setNotes(msg);
            taskLog.setEndTime(new Date());

            progressLogs.add(taskLog);

        } catch (Exception e) {
            logger.error("Could not import collection page: " + (c == null ? "null" : Presentation3Util.getID(c)), e);
            throw new IllegalStateException("Could not import collection page", e);
        }
    }


    /**
     * Opens a plain URL connection with the crawler User-Agent, reads the full body as text and
     * parses it as a JSON object; I/O and JSON errors go to the caller.
     */
    public static JSONObject getIiifCollection(String uri) throws IOException, JSONException {

        URL url = new URL(uri);
        URLConnection urlConnection = url.openConnection();
        urlConnection.addRequestProperty("User-Agent", CRAWLER_USER_AGENT);


        InputStream inputStream = urlConnection.getInputStream();

        String contentBody = IOUtils.toString(inputStream);
        JSONObject json = new JSONObject(contentBody);

        inputStream.close();

        return json;
    }


    /**
     * Returns null when the JSON is missing or has no items. The total media count is the number
     * of entries in items, or 0 when items is not an array.
     */
    public MediaCollection processCollection(JSONObject cc) {

        if (cc == null || !cc.has("items")) {
            return null;
        }

        logger.info("Processing collection: " + Presentation3Util.getID(cc));

        MediaCollection mc = null;

        // With a schema, the collection is built from it and typed as distribution. Without one,
        // fields are mapped from the JSON, the standard name is iiif3, the collection is public,
        // and the theme defaults to modern.
        if (lunaSchema != null) {

            mc = CollectionMapper.createMediaCollection(lunaSchema);

            try {
                mc.setTotalMediaCount(cc.getJSONArray("items").length());
            } catch (JSONException e) {
                mc.setTotalMediaCount(0);
                e.printStackTrace();
            }
            mc.setCollectionType(MediaCollection.CollectionType.distribution.toString());
        } else {
            mc = MediaCollectionUtils.mapFrom(cc);
            mc.setStandardName("iiif3");
            mc.setPublicCollection(true);
            if (cc.has("items")) {
                try {
                    mc.setTotalMediaCount(cc.getJSONArray("items").length());
                } catch (JSONException e) {
                    mc.setTotalMediaCount(0);
                    e.printStackTrace();
                }
            }

            if (mc.getExtendedCollectionProperties().getTheme() == null) {
                mc.getExtendedCollectionProperties().setTheme("modern");
            }
        }

        return mc;
    }

    /**
     * The ChangeCollection overload returns null; initializeCollection uses the JSON overload
     * above.
     */
    @Override
    public MediaCollection processCollection(ChangeCollection cc) {
        return null;
    }


    @Override
    public ChangeCollection getCollection(String uri) {
        return null;
    }

    /**
     * No-op: page crawling is done from the JSON items in crawlCollection instead.
     */
    @Override
    public void crawlPages(ChangePage thisPage) {
    }

    @Override
    public ChangeObject processPage(ChangePage cp) {
        return null;
    }

    @Override
    public ChangePage getPage(String uri) {
        return null;
    }
}
