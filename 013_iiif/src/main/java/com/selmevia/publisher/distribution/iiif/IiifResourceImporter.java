package com.selmevia.publisher.distribution.iiif;

import com.fasterxml.jackson.core.JsonParseException;
import com.google.common.util.concurrent.RateLimiter;
import com.selmevia.insight.core.dao.MediaCollectionDao;
import com.selmevia.insight.core.dao.MediaSearchDao;
import com.selmevia.insight.core.dao.jdbc.JdbcResourceDiscoveryDao;
import com.selmevia.insight.core.domain.ExtendedCollectionProperties;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.SharedExtendedCollectionProperties;
import com.selmevia.insight.core.domain.iiif.ChangeCollection;
import com.selmevia.insight.core.domain.iiif.ChangeItem;
import com.selmevia.insight.core.domain.iiif.ChangeObject;
import com.selmevia.insight.core.domain.iiif.ChangePage;
import com.selmevia.insight.core.domain.iiif.ChangeResource;
import com.selmevia.insight.core.utils.InsightCoreUtils;
import com.selmevia.insight.core.utils.MediaCollectionUtils;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.support.CollectionMapper;
import com.selmevia.publisher.common.dao.MediaDAO;
import com.selmevia.publisher.common.domain.PublisherMedia;
import com.selmevia.publisher.distribution.IiifException;
import com.selmevia.publisher.distribution.task.IiifTaskLog;

import de.digitalcollections.iiif.model.jackson.IiifObjectMapper;
import de.digitalcollections.iiif.model.sharedcanvas.Manifest;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.ListUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONObject;

public class IiifResourceImporter {
	
	protected final Log logger = LogFactory.getLog(getClass());
	public final static int BATCH_SIZE_THRESHOLD = 100;
	public String orderedCollectionUrl;
	public Timestamp lastCrawl;
	public Timestamp currentCrawl;
	public Timestamp lastProcessedAt;
	public boolean isLunaCollection = false;
	public Schema lunaSchema;
	public int batchSize = BATCH_SIZE_THRESHOLD;
	
	// keyed by manifest uri
	public Map<String, String> deletedManifestIds = new HashMap<String, String>();
	public Map<String, String> processedManifestIds = new HashMap<String, String>();
	/// Once it hits a certain number, or when a collection is finished it will be processed
	public List<Object> manifestsToProcess = new ArrayList<Object>();
	public List<String> deletionToProcess = new ArrayList<String>();
	
	public static final String SUPPORTED_IIIF_PRESENTATION_API_CONTEXT = "http://iiif.io/api/presentation/2/context.json";
	public static final String SUPPORTED_IIIF_DISCOVERY_API_CONTEXT = "http://iiif.io/api/discovery/0/context.json";
	
	public static final int CRAWL_MODE_SCAN = 1; // skip items until the last processed timestamp is reached
	public static final int CRAWL_MODE_READ = 2; // fetch and queue manifests for processing
	
	protected MediaCollection thisCollection;
	protected ChangePage lastPage;
	
	protected int crawlMode = CRAWL_MODE_READ;
	
	protected MediaSearchDao mediaSearchDao = null;
	protected MediaCollectionDao collectionDao = null;
	protected MediaDAO publicSolrDao = null;
	
	protected JdbcResourceDiscoveryDao resourceDiscoveryDao = null;
	
	protected List<MediaField> existingFields = null;
	protected Map<String, MediaField> fieldMap = new HashMap<String, MediaField>();
	protected Map<String, Object> defaultTermList;

	// rate limiter
	public static final double RATE_MAXIMUM = 10.0; // 10 requests / second
	public static final double RATE_MINIMUM = 1.0;  // 1 request / second
	public static final long RATE_CHANGE_INTERVAL_MILLI = 15 * 60 * 1000; // 15 minutes
	
	protected long lastRateChange = 0;
	
	
	
	protected double maxRate = RATE_MAXIMUM;  
	protected double minRate = RATE_MINIMUM; 
	
	/**
	 * Starts at RATE_MAXIMUM, so upRate only changes it after an IOException lowered it or a
	 * server header lowered maxRate.
	 */
	protected RateLimiter manifestRateLimiter = RateLimiter.create(maxRate);
	
	private boolean isRollBack = false;
	
	public int version = 2;
	
	public IiifResourceImporter() {
		
	}
	
	public IiifResourceImporter(String orderedCollectionUrl,
			MediaDAO mediaDao) {
		this.orderedCollectionUrl = orderedCollectionUrl;
		this.publicSolrDao = mediaDao;
	}
	
	/**
	 * Initialize the thisCollection object and any fields etc
	 */
	public void initializeCollection(MediaCollection existing) {
		
		thisCollection = existing;
		
		// instantiate collection and last page
		try {
			ChangeCollection cc = getCollection(orderedCollectionUrl);
			if(thisCollection == null && cc != null) {
				thisCollection = processCollection(cc);
			}
			else if(cc != null) {
				// With an existing collection the mapped result is discarded; the call is still
				// made because it sets isLunaCollection and lunaSchema.
				processCollection(cc);
			}
			ChangeObject obj = cc.getLast();
			lastPage = getPage(obj.getId());
		}
		catch(Exception e) {
			logger.error("Fail to process collection: " + orderedCollectionUrl, e);
			throw new IiifException("Fail to process collection: " + orderedCollectionUrl);
		}
		
		if(thisCollection != null) {
			logger.debug("initializeCollection(.): " + thisCollection.getCollectionId());
			existingFields = thisCollection.getMediaFields();
			
			if(existingFields == null) {
				existingFields = new ArrayList<MediaField>();
			}
			
			if(this.lastProcessedAt == null) {
				ExtendedCollectionProperties sprops = thisCollection.getExtendedCollectionProperties();
				if(sprops instanceof SharedExtendedCollectionProperties) {
					this.lastProcessedAt = ((SharedExtendedCollectionProperties)sprops).getLastProcessed();
				}
			}
		}
	}
	
	
	/**
	 * This is what kicks off the update.
	 */
	public void run() {
		
		if(currentCrawl == null) {
			currentCrawl = new Timestamp(System.currentTimeMillis());
		}
		
		// start in scan mode when earlier items were already processed after the last completed crawl
		if((lastCrawl != null && lastProcessedAt != null && lastProcessedAt.after(lastCrawl)) 
				|| (lastCrawl == null && lastProcessedAt != null)) {
			crawlMode = CRAWL_MODE_SCAN;
		}
		
		try {
			crawlPages(lastPage);
		}
		catch(Exception e) {
			logger.error("Fail to process pages: " + orderedCollectionUrl, e);
		}
		
	}
	
	/**
	 * Get a schema from a uri
	 * 
	 * @param uri the url to get the xml schema from.
	 * @return a new schema or null if fail to get schema
	 */
	public Schema getSchema(String uri) {
		Schema s = null;
		try {
			logger.debug("Getting schema: " + uri);
			String content = IOUtils.toString(new URL(uri), "UTF-8");
			
			// parse without resolving external entities
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = reader.read(new StringReader(content));
			
			s = new Schema(null, doc);
			
			logger.debug("Received schema: " + s.toXML());
		}
		catch(Exception e) {
			logger.error("Could not get SharedSchema: " + uri, e);
		}
	
		return s;
	}
	
	/**
	 * Recursively renames array elements to "entity" or "field" by their type attribute
	 * and unwraps entity/field elements that lack one.
	 * 
	 * @param el the element to process
	 * @param arrayElementName the array element
	 */
	private void fixEntities(Element el, String arrayElementName) {
		// has @eType attribute set to name "entity"
		if(StringUtils.equals(el.getName(), arrayElementName)
				&& el.attributeValue("eType") != null) {
			el.setName("entity");
		}
		// has @fType attribute set name to "field"
		else if(StringUtils.equals(el.getName(), arrayElementName) 
				&& el.attributeValue("fType") != null) {
			el.setName("field");
		}
		
		// recurse through children.
		for(Element child : (List<Element>) el.elements()) {
			fixEntities(child, arrayElementName);
		}
		
		// remove all elements that are errors
		if((StringUtils.equals(el.getName(), "entity") && el.attributeValue("eType") == null)
				|| (StringUtils.equals(el.getName(), "field") && el.attributeValue("fType") == null)) {
			Element parent = el.getParent();
			el.detach();
			for(Element child : (List<Element>) el.elements()) {
				child.detach();
				parent.add(child);
			}
		}
		
	}
	
	/**
	 * Raises the manifest request rate by one per interval up to the maximum rate,
	 * and lowers it to the maximum if it is above.
	 */
	protected void upRate() {
		
		double currentRate = manifestRateLimiter.getRate();
		if(currentRate < maxRate
				&& (lastRateChange == 0 || (System.currentTimeMillis() - lastRateChange) > RATE_CHANGE_INTERVAL_MILLI)) {
			
			logger.debug("Increasing rate to " + (currentRate + 1.0) + " requests/second");
			manifestRateLimiter.setRate(currentRate + 1.0);
			lastRateChange = System.currentTimeMillis();
		}
		else if(currentRate > maxRate) {
			manifestRateLimiter.setRate(maxRate);
			lastRateChange = System.currentTimeMillis();
		}
		
	}
	
	/**
	 * Get a manifest from a url.
	 * @param uri the uri for the manifest
	 * @return a manifest object or null if it could not be read
	 */
	public Object getManifest(String uri) {		
		return getManifest(uri, true);
	}
	
	public Object getManifest(String uri, boolean canRetry) {
		return getManifest(uri, canRetry, true);
	}

	/**
	 * Gets and deserialize Manifest from a URI.
	 *
	 * @param uri           URI string to fetch
	 * @param canRetry      whether to pause and retry once when the server does not respond
	 * @param doIdCheck     test the returned @id against the URI
	 * @return              the manifest, or null if it could not be read
	 */
	public Object getManifest(String uri, boolean canRetry, boolean doIdCheck) {		

		// Called before acquire so a rate change applies to this request.
		upRate();
		/// start the clock for timing manifest extraction time
		long startTime = System.currentTimeMillis();	
		Object manifest = null;		

		try {
			// throttle rate at which we are requesting manifests
			logger.debug("Get rate: " + manifestRateLimiter.getRate() + " Getting manifest: " + uri);
			manifestRateLimiter.acquire();
			URLConnection conn = new URL(uri).openConnection();
			InputStream is = conn.getInputStream();
			List<String> limit = conn.getHeaderFields().get("RateLimit-Limit");
			List<String> reset = conn.getHeaderFields().get("Ratelimit-Reset");
			if(CollectionUtils.isNotEmpty(limit) && CollectionUtils.isNotEmpty(reset)) {
				try {
					double rateLimit = Double.parseDouble(limit.get(0));
					double rateReset = Double.parseDouble(reset.get(0));
					
					logger.debug("Detected server rate limit: " + rateLimit + " requests/second");
					logger.debug("Detected server rate reset: " + rateReset);
					logger.debug("Current max rate: " + maxRate);
					// The server limit only ever lowers maxRate. For example RateLimit-Limit 60
					// with Ratelimit-Reset 60 gives 1.0 request per second. A reset of 0 gives
					// infinity, which leaves maxRate unchanged.
					if(this.maxRate > (rateLimit / rateReset)) {
						this.maxRate = rateLimit / rateReset;
						logger.warn("Updated max rate to " + this.maxRate + " requests/second");
					}
				}
				catch(Exception e) {
					logger.error(e);
				}
			}
			logger.info("Getting manifest from url: " + uri);
			manifest = getManifestFromInputStream(is, new URI(uri), doIdCheck);
		}
		catch(JsonParseException je) {
			logger.error("Not a valid json", je);
		}
		catch(FileNotFoundException fe) {
			logger.error("Manifest not exist: " + uri);
		}
		catch(IOException ioe) {
			logger.error("Could not get manifest: " + uri + ". Server not responding", ioe);
			logger.error("Reducing rate to " + minRate + " request/second");
			manifestRateLimiter.setRate(minRate);
			
			// Retries at most once, since the retry passes canRetry false.
			if(canRetry) {
				// pause for a bit
				try {
					logger.info("Pause for 10 seconds");
					java.lang.Thread.sleep(10000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// try it again.
				manifest = getManifest(uri, false);
			}
		}
		catch(Exception e) { 
			logger.error("Could not parse JSON: " + uri, e);
		}

		logger.debug("getManifest() Time elapsed: " + (System.currentTimeMillis() - startTime) + "ms");
		
		return manifest;
	}
	
	/**
	 * Reads and deserializes a manifest from an input stream, retrying without
	 * non essential properties if the first attempt fails.
	 * 
	 * @param in the input stream
	 * @param id the id of the resource, also the id on the manifest
	 * @param doIdCheck whether to check the @id of the manifest against the id
	 * @return the manifest or null if it could not be read
	 */
	protected Object getManifestFromInputStream(InputStream in, URI id, boolean doIdCheck) {
		IiifObjectMapper mapper = new IiifObjectMapper();
		Manifest m  = null;
		try {

			String contentBody = IOUtils.toString(in);
			
			JSONObject json = new JSONObject(contentBody);
			in.close();
			
			logger.warn("Getting stream from url = " + id);
			
			json = ManifestMapper.fixManifestJson(json);
			
			// check @id
			if(doIdCheck && json.get("@id") != null && !StringUtils.equals(id.toString(), json.get("@id").toString())) {
				
				String id_ = (String) json.get("@id");
				logger.error("@id is not the same as manifest url! @id = " + id_);
				
				Object m_ = isHttpUri(id_) ? getManifest(id_, true, false) : null; // check whether the @id itself resolves
				if(m_ == null) {
					logger.error("Not valid ID: " + id_ + " replacing @id with: " + id.toASCIIString());
					json = json.put("@id", id.toASCIIString());
				}
				else {
					logger.info("@id is valid: " + id_);
				}
			}
			
			// 1st try
			try {
				m = mapper.readValue(json.toString(), Manifest.class);
			}
			catch(Exception e) {
				logger.error("Error trying to deserialize manifest on 1st try", e);
			}
			
			// non essential 
			if(m == null) {
				json = ManifestMapper.removeNonEssentialProps(json);
				
				// removing the extra properties should make it parse without error
				try {
					m = mapper.readValue(json.toString(), Manifest.class);
				}
				catch(Exception e) {
					logger.error("Error trying to deserialize manifest after removing non essential properties", e);
					throw e;
				}
			}
		}
		catch(IOException ioe) {
			logger.error("getManifest(.): " + id, ioe);
		}
		catch(Exception e) {
			logger.error("getManifest(.): " + id, e);
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
			
		return m;
		
	}
	
	/**
	 * Gets a shared container from the uri or null if fail to get collection
	 * 
	 * @param uri the uri to getting the thisCollection from
	 * @return the shared container or null
	 */
	public ChangeCollection getCollection(String uri) {
		IiifObjectMapper mapper = new IiifObjectMapper();
		ChangeCollection cc = null;
		try {
			cc = mapper.readValue(new URL(uri), ChangeCollection.class);	
		}
		catch(Exception e) {
			logger.error("Could not get collection: " + uri, e);
		}
		
		return cc;
	}
	
	/**
	 * Get a change page
	 * 
	 * @param uri the uri to get the change page from
	 * @return a mapped ChangePage
	 */
	public ChangePage getPage(String uri) {
		long startTime = System.currentTimeMillis();
		IiifObjectMapper mapper = new IiifObjectMapper();
		ChangePage cp = null;
		try {
			cp = mapper.readValue(new URL(uri), ChangePage.class);
		}
		catch(IOException e) {
			logger.error("Could not get page: " + uri, e);
		}
		catch(Exception e) {
			logger.error("Could not get page: " + uri, e);
		}

		logger.debug("getPage() Time Elapsed: " + (System.currentTimeMillis() - startTime) + "ms");
		
		return cp;
	}
	
	/**
	 * Creates/or updates the thisCollection object
	 * 
	 * @param cc a shared change collection object
	 * @return the mapped collection object
	 */
	public MediaCollection processCollection(ChangeCollection cc) {
		MediaCollection mc = null;
		
		// A collection without a last page cannot be crawled, so nothing is mapped.
		if(cc == null || cc.getLast() == null) {
			return null;
		}
		
		logger.info("Processing collection: " + cc.getId());
		
		// check for luna schema
		List<ChangeResource> seeAlsos = cc.getSeeAlso();
		if(seeAlsos != null) {
			for(ChangeResource cr : seeAlsos) {
				// Only the first seeAlso that declares the schema with an xml format is used; a
				// schema that cannot be downloaded aborts the collection.
				if(StringUtils.equals(cr.getConformsTo(), "LunaCollectionSchema")
						&& StringUtils.equals(cr.getFormat(),  "application/xml")) {
					
					// mark has luna collection
					this.isLunaCollection = true;
					this.lunaSchema = getSchema(cr.getId());
					
					if(this.lunaSchema == null) {
						throw new IiifException("Could not download schema from: " + cr.getId());
					}
					
					break;
				}
			}
		}
		
		// lunaSchema is an instance field, so a schema found by an earlier call is still used
		// here.
		if(this.lunaSchema != null) {
			mc = CollectionMapper.createMediaCollection(this.lunaSchema);
			mc.setTotalMediaCount(cc.getTotalItems());
			mc.setCollectionType(MediaCollection.CollectionType.distribution.toString());
		}
		else {
			mc = MediaCollectionUtils.mapFrom(cc);		
			mc.setStandardName("iiif");
			mc.setPublicCollection(true);
			mc.setTotalMediaCount(cc.getTotalItems());
			
			if(mc.getExtendedCollectionProperties().getTheme() == null) {
				mc.getExtendedCollectionProperties().setTheme("modern");
			}
		}
		
		return mc;
	}
	
	
	public void crawlPages(ChangePage thisPage) {
		
		ChangeObject prevObj = null;
		
		boolean isContinue = true;
		int MAX_RETRY = 100;
		int retry = 0;
		
		IiifTaskLog taskLog = new IiifTaskLog();		
		taskLog.setStartTime(new Date());
		// This set is handed to the dao and reused by processPage for its per-page log entries.
		Set<IiifTaskLog> progressLogs = new LinkedHashSet<IiifTaskLog>();
		resourceDiscoveryDao.setProgressLogs(progressLogs);
		
		do {
			try {
				prevObj = processPage(thisPage);
				
				if(prevObj != null) {
					ChangePage oldPage = thisPage;
					thisPage = getPage(prevObj.getId());
					
					// A failed page fetch retries the same page every 15 s, up to 100 times (about
					// 25 minutes); items already handled on it are skipped through the id maps.
					// After that thisPage stays null and the next processPage returns null, ending
					// the loop.
					if(thisPage == null && retry < MAX_RETRY) {
						if(retry < MAX_RETRY) {
							logger.error("Retry #" + retry + " Page Uri: " + prevObj.getId());
							Thread.sleep(15000); // sleep for 15 seconds
							thisPage = oldPage;
							retry++;
						}
						else {
							isContinue = false;
						}
					}
					else {
						retry = 0;
					}
				}
			}
			catch(Exception e) {
				logger.error("Fail to process page: " + thisPage.getId(), e);
			}
			
		}
		while(prevObj != null && isContinue);
		
		// Flushes whatever was queued after the last batch commit, including when the crawl
		// stopped early at lastCrawl.
		processDeletedManifests();
		processManifests();

		if(isRollBack) {
			lastCrawl = null;
		} 
		else {
			// lastCrawl becomes the start time of this crawl, so activities that ended while it
			// ran are still newer than lastCrawl next time; after a failed save it is cleared and
			// the next crawl gets no lastCrawl cutoff.
			lastCrawl = currentCrawl;
		}

		
		// track this importer
		String msg = "Create & Update Activities: " + this.processedManifestIds.size();
		msg += "<br/>Deletion Activities: " + this.deletedManifestIds.size();
		msg += "<br/>Last Crawl: " + (lastCrawl != null ? lastCrawl : "");
		msg += "<br/>Current Crawl: " + (currentCrawl != null ? currentCrawl : "");
		msg += "<br/>Last activity item timestamp: " + (lastProcessedAt != null ? lastProcessedAt : "");
		
		taskLog.setResult("in-progress");
		taskLog.setNotes(msg);
		taskLog.setEndTime(new Date());
		progressLogs.add(taskLog);
		
		logger.info("================================================");
		logger.info("Deletion Activities: " + this.deletedManifestIds.size());
		logger.info("Create & Update Activities: " + this.processedManifestIds.size());
		logger.info("Last Crawl: " + (lastCrawl != null ? lastCrawl : ""));
		logger.info("Current Crawl: " + (currentCrawl != null ? currentCrawl : ""));
		logger.info("Last activity item timestamp: " + (lastProcessedAt != null ? lastProcessedAt : ""));
		logger.info("================================================");
		
		
	}

	private Calendar parseDate(String time) throws ParseException {
		DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();
		DateTime dateTime = parser.parseDateTime(time);
		
		Calendar c = Calendar.getInstance();
		c.setTime(dateTime.toDate());
		
		return c;
	}
	
	/**
	 * Process a single page of the collection according to its items
	 * 
	 * @param cp the shared change page to process
	 * @return the previous change object for retrieval of next page.
	 */
	public ChangeObject processPage(ChangePage cp) {
		if(cp == null || cp.getOrderedItems() == null) {
			return null;
		}
		
		logger.info("Proessing page: " + cp.getId());
		
		IiifTaskLog taskLog = new IiifTaskLog();		
		taskLog.setStartTime(new Date());
		Set<IiifTaskLog> progressLogs = resourceDiscoveryDao.getProgressLogs();
		if(progressLogs == null) {
			progressLogs = new LinkedHashSet<IiifTaskLog>();
			resourceDiscoveryDao.setProgressLogs(progressLogs);
		}
		
		List<ChangeItem> items = cp.getOrderedItems();
		// start from last and work backwards to ensure correct state processing
		for(int i = items.size() - 1; i >= 0; i--) {
			ChangeItem item = items.get(i);
			
			try {
				
				Calendar end = parseDate(item.getEndTime());
				
				// stop once an item ended before the last crawl
				if(lastCrawl != null) {
					Calendar last = Calendar.getInstance();
					last.setTimeInMillis(lastCrawl.getTime());
					if(end.before(last) ) {
						// Returning null ends the whole crawl, not just this page, because
						// crawlPages stops once processPage returns null.
						return null;
					}
				}
				
				ChangeObject obj = item.getObject();
				
				// check for delete first
				if(StringUtils.equals(item.getType(), "Delete")) {
					if(obj != null) {
						if(deletedManifestIds.containsKey(obj.getId())) {
							logger.info("Previously deleted, skipping: " + obj.getId());
						}
						else if(processedManifestIds.containsKey(obj.getId())) {
							logger.info("Previously processed, must not delete: " + obj.getId());
						}
						else {
							logger.debug("Added: " + (obj != null ? obj.getId() : "") + " for deletion");
							deletedManifestIds.put(obj.getId(), "");
							this.deletionToProcess.add(obj.getId());
						}
					}
				}
				else if(obj != null) { 
					
					// Scan mode skips items newer than lastProcessedAt, which an interrupted
					// earlier run already committed, and switches to read mode at the first item
					// ending at or before it.
					if(crawlMode == CRAWL_MODE_SCAN) {
						logger.debug("IN SCAN MODE");
						// switch to read mode once this end date time is at or before the last processedAt
						Calendar current = parseDate(item.getEndTime());
						if(lastProcessedAt != null) {
							Calendar last = Calendar.getInstance();
							last.setTimeInMillis(lastProcessedAt.getTime());
							if(current.before(last) || current.equals(last)) {
								crawlMode = CRAWL_MODE_READ; // switch to read modes
							}
						}
					}

					// Skip processing if previously deleted or processed
					if(deletedManifestIds.containsKey(obj.getId())) {
						logger.info("Previously deleted, Skipping: " + obj.getId());
					}
					else if(processedManifestIds.containsKey(obj.getId())) {
						logger.info("Previously processed, Skipping: " + obj.getId());
					}
					else {
						
						try {
							if(crawlMode == CRAWL_MODE_READ) {
								
								// skip if luna collection and is not valid id format
								if(lunaSchema != null && !validLunaManifestId(obj.getId())) {
									logger.error("Invalid LUNA manifest uri format, Skipping: " + obj.getId());
									continue;
								}
									
								Object m = getManifest(obj.getId());
	
								if(m != null) {
									logger.info("Adding manifest: " + ((Manifest) m).getIdentifier());
									manifestsToProcess.add(m);
								}
								
							}
							// check for batch size
							if(isTimeToCommit()) {
								Calendar current = parseDate(item.getEndTime());
								this.lastProcessedAt = new Timestamp(current.getTimeInMillis());
								this.processDeletedManifests();
								this.processManifests();
							}
							
							// This runs in scan mode too, so a skipped uri still blocks its older
							// activities from being fetched later in the crawl.
							processedManifestIds.put(obj.getId(), "");
							
						}
						catch(Exception e) {
							logger.error("Could not process manifest: " + obj.getId(), e);
						}
					}
						
				}
							
			}
			catch(Exception e) {
				logger.error("Could not process activity: " + item.getEndTime(), e);
			}
		}
		
		String msg = "Create & Update Activities: " + this.processedManifestIds.size();
		msg += "<br/>Deletion Activities: " + this.deletedManifestIds.size();
		msg += "<br/>Last Crawl: " + (lastCrawl != null ? lastCrawl : "");
		msg += "<br/>Current Crawl: " + (currentCrawl != null ? currentCrawl : "");
		msg += "<br/>Last activity item timestamp: " + (lastProcessedAt != null ? lastProcessedAt : "");
		msg += "<br/>Current PageId: " + cp.getId();
		msg += "<br/>Items on page: " + items.size();
		
		taskLog.setResult("in-progress");
		taskLog.setNotes(msg);
		taskLog.setEndTime(new Date());
		progressLogs.add(taskLog);
		
		logger.info("================================================");
		logger.info("Deletion Activities: " + this.deletedManifestIds.size());
		logger.info("Create & Update Activities: " + this.processedManifestIds.size());
		logger.info("Last Crawl: " + (lastCrawl != null ? lastCrawl : ""));
		logger.info("Current Crawl: " + (currentCrawl != null ? currentCrawl : ""));
		logger.info("Last activity item timestamp: " + (lastProcessedAt != null ? lastProcessedAt : ""));
		logger.info("Current PageId: " + cp.getId());
		logger.info("Items on page: " + items.size());
		logger.info("================================================");
				
		
		// Pages are walked from the last one backwards through prev links; a null prev ends the
		// crawl.
		return cp.getPrev();
	}
	
	/**
	 * Deletes the queued manifest uris from the solr index
	 */
	public void processDeletedManifests() {
		// remove from solr index
		if(this.deletionToProcess.size() > 0) {
			logger.debug("Deleting: " + this.deletionToProcess.size() + " items.");	
			
			long startTime = System.currentTimeMillis();
			publicSolrDao.deleteByUriList(this.deletionToProcess);	
			
			logger.debug("Deletion time: " + (System.currentTimeMillis() - startTime) + "ms");
			
			this.deletionToProcess.clear();
		}
	}
	
	/**
	 * Processes the queued manifests and clears the queue
	 */
	public void processManifests() {
		
		if(this.manifestsToProcess.size() > 0) {
			processManifests(this.manifestsToProcess);
			this.manifestsToProcess.clear();
		}
	}
	
	protected List<PublisherMedia> manifestListToPublisherMedia(List<Object> manList) {
		ManifestV2Mapper mapper = new ManifestV2Mapper(this.lunaSchema, manList, this.publicSolrDao, this.resourceDiscoveryDao, this.thisCollection, this.defaultTermList);
		List<PublisherMedia> pms = mapper.mapFromManifests(manList, this);
		pms = mapper.removeUnchangedAndAddChecksum(pms); // removes items that have not change
		return pms;
	}
	
	/**
	 * Processes a list of manifests to be updated in the Solr index.
	 * 
	 * @param manList the manifest list to process
	 */
	public void processManifests(List<Object> manList) {
		// process the collection
		
		if(!CollectionUtils.isEmpty(manList))
		{			
			logger.info("Processing " + manList.size() + " manifests");

			List<String> manifestIds = getManifestIds(manList);
			List<PublisherMedia> pms2 = manifestListToPublisherMedia(manList); 
			logger.debug("Number of manifests have changes: " + (pms2 == null ? "0" : pms2.size()));
			
			// Ids are read again after mapping; when they differ, processedManifestIds is re-keyed
			// from the ids before mapping to the ids after it.
			List<String> manifestIdsNew = getManifestIds(manList);		
			List<String> diff = (List<String>) ListUtils.subtract(manifestIds, manifestIdsNew);
	
			if(diff.size() > 0) {
	
				for(String oldId : manifestIds) {
					processedManifestIds.remove(oldId);
				}
				for(String neuId : manifestIdsNew) {
					processedManifestIds.put(neuId, "");
				}
			}

			
			try {
				// The flag is set before touching the index and cleared only after both delete and
				// save succeed, so a failure leaves it set for crawlPages to see.
				rollBack();
				long startTime = System.currentTimeMillis();
				
				// remove existing entries before saving
				if(pms2 != null && pms2.size() > 0) {
					logger.debug("Start deleting: " + pms2.size() + " items");	
					publicSolrDao.delete(pms2);
					logger.debug("Deletion time: " + (System.currentTimeMillis() - startTime) + "ms");
				}

				startTime = System.currentTimeMillis();
				if(pms2 != null && pms2.size() > 0) {
					logger.debug("Start saving: " + pms2.size() + " items");	
					publicSolrDao.save(pms2);
					logger.debug("Save time: " + (System.currentTimeMillis() - startTime) + "ms");
				}
				
				isRollBack = false;
			}
			catch(Exception e) {
				rollBack();
				logger.error("Failed to save " + manList.size() + " manifests to Solr", e);
				if(logger.isDebugEnabled() && manList != null) {
					logger.debug("Manifests to process:");
					for(int i=0;i<manList.size();i++) {
						logger.debug("  uri: " + ((Manifest) manList.get(i)).getIdentifier().toString());						
					}
					
					
				}
			}
			
			// update the count from solr
			try {
				long count = publicSolrDao.getCountByCollectionId(thisCollection.getId());
				thisCollection.setTotalMediaCount((int)count);
				
				// set the last processed
				if(lastProcessedAt != null) {
					SharedExtendedCollectionProperties props = (SharedExtendedCollectionProperties) thisCollection.getExtendedCollectionProperties();
					props.setLastProcessed(lastProcessedAt);
				}
				
				// updates the collection mysql
				resourceDiscoveryDao.updateOrSaveMediaCollection(thisCollection);
	
			}
			catch(InvalidParameterException e) {
				logger.error("Could not save collection.", e);
			}
			catch(SQLException e) {
				logger.error("Could not save collection.", e);
			}
		}
	}


	/**
	 * @return the orderedCollectionUrl
	 */
	public String getOrderedCollectionUrl() {
		return orderedCollectionUrl;
	}

	/**
	 * @param orderedCollectionUrl the orderedCollectionUrl to set
	 */
	public void setOrderedCollectionUrl(String orderedCollectionUrl) {
		this.orderedCollectionUrl = orderedCollectionUrl;
	}

	/**
	 * @return the lastCrawl
	 */
	public Timestamp getLastCrawl() {
		return lastCrawl;
	}

	/**
	 * @param lastCrawl the lastCrawl to set
	 */
	public void setLastCrawl(Timestamp lastCrawl) {
		this.lastCrawl = lastCrawl;
	}
	
	/**
	 * Check if threshold is set and if it is time to commit data
	 * @return true if it is time to process manifests
	 */
	private boolean isTimeToCommit() {
		// A batchSize of 0 or less makes every item trigger a commit; an empty queue is then a
		// no-op in processManifests.
		return (manifestsToProcess.size() >= this.batchSize);
	}
	
	/**
	 * Checks that a uri is an absolute http or https uri.
	 * 
	 * @param uri the uri to check
	 * @return true if the uri uses the http or https scheme
	 */
	private boolean isHttpUri(String uri) {
		try {
			String scheme = new URI(uri).getScheme();
			return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
		}
		catch(Exception e) {
			return false;
		}
	}
	

	
	/**
	 * Returns a list of manifest ids from a list of manifests
	 * 
	 * @param manList
	 *            - list of manifests to retrieve the ids from
	 * @return if manList is valid then returns list of manifest ids,
	 *         otherwise an empty list
	 */
	private List<String> getManifestIds(List<Object> manList) {
		List<String> toReturn = new ArrayList<String>();
		if ((manList == null) || (manList.size() == 0))
			return toReturn;
		for (Object  m : manList) {
			if (m != null) {
				
				if(m instanceof Manifest) {
					if ((Manifest)m != null && ((Manifest)m).getIdentifier() != null)
						toReturn.add(((Manifest)m).getIdentifier().toString());
				} else if(m instanceof JSONObject) {
					if (((JSONObject)m) != null && Presentation3Util.getID((JSONObject)m) != null)
						toReturn.add(Presentation3Util.getID((JSONObject)m).toASCIIString());
				}
			}
		}
		return toReturn;
	}
	
	/**
	 * Determines whether or not uri follows a valid LUNA manifest id format.
	 * 
	 * The LUNA media id is taken from the second-to-last path segment of the uri.
	 * 
	 * @param uri the url to test (presumably this comes from a feed, so it is the id for the manifest).
	 * @return true if this is valid luna manifest id, false if it is not semantically a luna manifest formated uri.
	 */
	private boolean validLunaManifestId(String uri) {
		
		// The media id comes from the second-to-last path segment; a uri without a '/' throws
		// here, and the caller logs it as a manifest it could not process.
		String[] uriParts = uri.split("/");
		String manifestIdString = uriParts[uriParts.length - 2];
		
		int mediaId = InsightCoreUtils.getMediaIdFromLunaMediaId(manifestIdString);
		int objectId = InsightCoreUtils.getObjectIdFromLunaMediaId(manifestIdString);
		
		return (mediaId > 0 && objectId > 0);
	}

	/**
	 * @return the thisCollection
	 */
	public MediaCollection getThisCollection() {
		return thisCollection;
	}

	/**
	 * @param mediaSearchDao the mediaSearchDao to set
	 */
	public void setMediaSearchDao(MediaSearchDao mediaSearchDao) {
		this.mediaSearchDao = mediaSearchDao;
	}

	/**
	 * @param collectionDao the collectionDao to set
	 */
	public void setCollectionDao(MediaCollectionDao collectionDao) {
		this.collectionDao = collectionDao;
	}


	/**
	 * @param mediaDao the mediaDao to set
	 */
	public void setMediaDao(MediaDAO mediaDao) {
		this.publicSolrDao = mediaDao;
	}

	/**
	 * @return the crawlMode
	 */
	public int getCrawlMode() {
		return crawlMode;
	}

	/**
	 * @param crawlMode the crawlMode to set
	 */
	public void setCrawlMode(int crawlMode) {
		this.crawlMode = crawlMode;
	}
	
	/**
	 * Adds a custom media field
	 * 
	 * @param mf the new field
	 */
	public void addField(MediaField mf) {
		thisCollection.getMediaFields().add(mf);
		fieldMap.put(mf.getFieldName(), mf);
	}

	/**
	 * @param thisCollection the thisCollection to set
	 */
	public void setThisCollection(MediaCollection thisCollection) {
		this.thisCollection = thisCollection;
	}

	/**
	 * @param resourceDiscoveryDao the resourceDiscoveryDao to set
	 */
	public void setResourceDiscoveryDao(JdbcResourceDiscoveryDao resourceDiscoveryDao) {
		this.resourceDiscoveryDao = resourceDiscoveryDao;
	}

	/**
	 * @param defaultTermList the defaultTermList to set
	 */
	public void setDefaultTermList(Map<String, Object> defaultTermList) {
		this.defaultTermList = defaultTermList;
	}
	
	/**
	 * Sets the batch size for CollectionDiscovery work
	 * 
	 * @param batchSize the number of manifests to queue before processing
	 */
	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}
	
	/**
	 * Roll back the status of manifests on solr server
	 */
	private void rollBack() {
		this.isRollBack = true;
	}
}
