package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.util.IntegerRange;
import com.talrabex.insight.core.util.MutableBoolean;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightDataAnchor;
import com.talrabex.insight.server.InsightSmartServer;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableObject;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.JdbcConnectorError;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.indexer.DiacriticMappings;
import com.talrabex.insight.server.indexer.TrinityFlatObjectRecord;
import com.talrabex.insight.server.indexer.TrinityIndexer;
import com.talrabex.insight.server.indexer.TrinityTable;
import com.talrabex.insight.server.indexer.TrinityTermObjectToMap;
import com.talrabex.insight.server.indexer.TrinityTermToIndex;
import com.talrabex.insight.server.ucb.FuzzyDateJulianRange;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 *	<code>MedePublisher</code> is a thread that periodically commits "changes" from the index database
 *	to the source and other inverted data tables.
 */

public class MedePublisher extends Thread implements InsightTableNames
{

    /**
     *	The build of this class
     */
    public static final String BUILD_DATE = "30Jul2010";

    /**
     *  The default interval to publish changes. (5 mins)
     */
    public static final long DEFAULT_PUBLISH_CHANGES_INTERVAL = 1000 * 60L * 5; // 5 min

    /**
     *  The default interval to gather information. (8 hours)
     */
    public static final long DEFAULT_GATHER_INFO_INTERVAL = 1000 * 60 * 60 * 8L; // 8 hr

    /**
     *  The default publish block setting.
     */
    public static final boolean DEFAULT_PUBLISH_CHANGES_BLOCK_MODE = true;

    /**
     *  The default batch size to publish. (0 = use all eligible changes) 
     */
    public static final int DEFAULT_PUBLISH_CHANGES_BATCH_SIZE = 0;

    /**
     *  The default mode to index terms as part of the publish daemon.
     */
    public static final int DEFAULT_PUBLISH_TERM_INDEX_MODE = 1;

    /**
     *  The default interval to index terms.
     */
    	public static final long DEFAULT_PUBLISH_TERM_INDEX_INTERVAL = 0; // 0 sec (i.e. disable fixed interval)

    /**
     *  True if temporary tables should be used instead of real tables. 
     */
    	protected static final boolean USE_TEMP_TABLES = false;
    
    /**
	 *  MedeConnector instance that called/constructed this object.
	 *  This is needed to perform certain backend operations.
	 */
	protected MedeConnector medeBackend;

	/**
	 *	Prints out a debug message along with the name of the class.
	 *
	 *	@param message	The message to print.
	 */
	public static void debugOut(String message) {
		// Level 2 is the level used for the class's routine messages.
		debugOut(message, 2);
	}

	/**
	 *	Prints out a debug message along with the name of the class.
	 *
	 *	@param message	The message to print.
	 *	@param level	The debug level of the message.
	 */
	public static void debugOut(String message, int level) {
		Debug.debugOut("MedePublisher: " + message, level);
	}

	/**
	 *	Prints an empty debug line.
	 */
	public static void newLine() {
		Debug.debugOut("", 2);
	}

	public static String getClassName() {
		return "com.talrabex.insight.server.inscribe.MedePublisher";
	}

	/**
	 *  The system fields.
	 */
	protected Field[] fields = null;

	/**
	 *  Map of collections tables.  This keeps data about the tables related to each uniqueCollectionID so they don't
	 *  have to be loaded from the database every time a collection is referenced.
	 *  <p>Key: uniqueCollectionID
	 *  <p>Value: TrinityTable[] with tables in collection
	 */
	protected Map tables = new HashMap();

	/**
	 *  Map of entity types in each collection.  This keeps data about the entity types in each collection so they don't have
	 *  to be loaded from the database every time a collection is referenced.
	 *  <p>Key: uniqueCollectionID
	 *  <p>Value: List of EntityTypes in collection
	 */
	protected Map entityTypes = new HashMap();

	/**
	 *  Holds the preferred entity type ids for each collection.
	 * <Key: uniqueCollectionID, Value: Integer id of preferred entity type>
	 */
	protected Map preferredEntityTypeIDs = new HashMap();

	/**
	 *  Map of entity fields in each collection.  This keeps data about the entity fields in each collection so they
	 *  don't have to be loaded from the database every time a collection is referenced.
	 *  <p>Key: uniqueCollectionID
	 *  <p>Value: List of EntityFields in collection
	 */
	protected Map entityFields = new HashMap();

	/**
	 *  Map of entity relationships.  This keeps data about the relationships between entity types in each collection
	 */
	protected Map entityRelations = new HashMap();

	/**
	 * Map of previously parsed value terms.  This is a cache to store already parsed strings
	 * so they do not have to be re-parsed every time they are committed to the backend.
	 * <p>Key: UniqueCollectionID of the collection you are getting value terms for.
	 * <p>Value: Vector of ValueTermDetails
	 */
	protected Map valueTerms = new HashMap();

	/**
	 *  The stop list used for term indexing.
	 */
	protected String[] stopList = null;

	/**
	 *  Stores the lengths of the dataColumns from different tables of interest.  Key is <"[TAB]" + Table + "[COL]" + Column>
	 */
	protected Map dataColumnLengths = new HashMap();
	
	/**
	 *  Holds the table name for values
	 */
	protected String tableValues = "DTVALUES";
	
	/**
	 *  Holds the table name for terms
	 */
	protected String tableTerms = "DTTERMS";
	
	/**
	 *  Holds the table name for the enity-to-value mapping table.
	 */
	protected String tableValueToEntityMap = "DTVALUETOENTITYMAP";
	
	/**
	 *  Holds the table name for the enity-to-entity mapping table.
	 */
	protected String tableEntityToEntityMap = "DTENTITYTOENTITYMAP";
	
	/**
	 *  Holds the table name for the enity-to-term mapping table.
	 */
	protected String tableTermToEntityMap = "DTTERMTOENTITYMAP";
	
	/**
	 *  Holds the table name for the enity-to-media mapping table.
	 */
	protected String tableEntityToMediaMap = "IRENTITYMEDIAMAP";
	
	/**
	 *  Holds the table name for the value-to-object mapping table.
	 */
	protected String tableValueToObjectMap = "DTVALUETOOBJECT";
	
	/**
	 *  Holds the table name for the term-to-object mapping table.
	 */
	protected String tableTermToObjectMap = "DTTERMOBJECTMAP";
	
	/**
	 *  Holds the table name for the object-to-image mapping table.
	 */
	protected String tableObjectToImageMap = "IROBJECTIMAGEMAP";
	
	/**
	 *  The special character mappings used for normalized searching.
	 */
	protected DiacriticMappings dcMappings;

	/**
	 *  The time interval to publish changes from the index db to the inverted (source) data.
	 */
	protected long msPublishChangesInterval = DEFAULT_PUBLISH_CHANGES_INTERVAL;
	
	/**
	 *  The time interval to gather entity information (except stop list)
	 */
	protected long msGatherInfoInterval = DEFAULT_GATHER_INFO_INTERVAL;

	/**
	 * True if a consumer can safely retrieve up to the minute data. (default=true)
	 */
	protected boolean isPublishBlocking = DEFAULT_PUBLISH_CHANGES_BLOCK_MODE;
	
	/**
	 * The batch size to commit (0 = all eligible changes).
	 */
	protected int publishBatchSize = DEFAULT_PUBLISH_CHANGES_BATCH_SIZE;

	/**
	 *  The mode to index terms as part of the publish daemon.
	 */
	protected int termIndexingMode = DEFAULT_PUBLISH_TERM_INDEX_MODE;

	/**
	 *  The fixed time interval to index terms.
	*/
	protected long termIndexingInterval = DEFAULT_PUBLISH_TERM_INDEX_INTERVAL;

	/**
	 *  The fixed time to perform the first term indexing after the interval.
	*/
	protected Calendar termIndexingFirstTime = null;

	/**
	 *  True if the publish thread is currently busy.
	 */
	protected MutableBoolean isPublishChangesLock = new MutableBoolean(false);
    
    /**
     *  The UID of the collection we are publishing if the publish lock has been locked.
     */
    protected MutableObject isPublishChangesLockUID = new MutableObject();
    
	/**
	 *  True if an instance of this thread is needed.
	 */
	protected boolean stillNeeded = true;

	/**
	 * The server whose collections are published and whose caches are updated.
	 */
	protected InsightSmartServer server = null;

	/**
	 * Table to store timestamps for last gathering of entity info per collectionID.  If a collection
	 * does not exist then the values will be read from the database.
	 * @see #getLastGatherEntityInfoTime(Integer)
	 */
	protected Map lastGatherEntityInfoTimes = Collections.synchronizedMap(new HashMap());

	/**
	 *  Default constructor.
	 *
	 *  @param medeBackend - This should be a reference to the creator of this object.
	 */
	public MedePublisher(MedeConnector medeBackend) {
		this(medeBackend, DEFAULT_PUBLISH_CHANGES_INTERVAL, DEFAULT_GATHER_INFO_INTERVAL, DEFAULT_PUBLISH_CHANGES_BLOCK_MODE, DEFAULT_PUBLISH_CHANGES_BATCH_SIZE, DEFAULT_PUBLISH_TERM_INDEX_MODE, DEFAULT_PUBLISH_TERM_INDEX_INTERVAL, null, null);
	}

	/**
	 *  Constructor with timer interval.
	 *
	 *  @param medeBackend - This should be a reference to the creator of this object.
	 *  @param msPublishChangesInterval - The time interval to publish changes from the index db to the inverted (source) data.
	 *  @param msGatherInfoInterval - The time interval to gather entity information (except stop list)
	 *  @param isPublishBlocking - True if a consumer can safely retrieve up to the minute data.
	 *  @param publishBatchSize - The batch size to commit (0 = all eligible changes).
	 *  @param termIndexingMode - The mode to index terms.
	 *  @param termIndexingInterval - The fixed time interval to index terms.
	 *  @param termIndexingFirstTime - The fixed time to perform the first term indexing after the interval.
	 *  @param server - The server whose collections are published.
	 */
	public MedePublisher(MedeConnector medeBackend, long msPublishChangesInterval, long msGatherInfoInterval, boolean isPublishBlocking, int publishBatchSize, int termIndexingMode, long termIndexingInterval, Calendar termIndexingFirstTime, InsightSmartServer server) {
		this.medeBackend = medeBackend;
		this.msPublishChangesInterval = msPublishChangesInterval;
		this.msGatherInfoInterval = msGatherInfoInterval;
		this.isPublishBlocking = isPublishBlocking;
		this.publishBatchSize = publishBatchSize;
		this.termIndexingMode = termIndexingMode;
		this.termIndexingInterval = termIndexingInterval;
		this.termIndexingFirstTime = termIndexingFirstTime;
		this.server = server;
		medeBackend.setMedePublisher(this);
		
		newLine();
		dcMappings = new DiacriticMappings();
		newLine();
		// With no mappings the field is set to null. Field commits then skip the normalized copy
		// of each value.
		if (!dcMappings.hasMappings()) {
			debugOut("No DiacriticMappings found.");
			dcMappings = null;
		}
		else {
			debugOut("DiacriticMappings found.");
		}

		// Only mode 2 keeps a fixed interval. Every other mode forces the interval to zero, so
		// isTermProcessingScheduled() is true only in mode 2 with a positive interval.
		if (termIndexingMode == 2) {
			if (termIndexingInterval > 0) {
				// Start a task to index terms every interval.
				MedeTermProcessorScheduler.schedule(termIndexingFirstTime, termIndexingInterval);
			}
		}
		else {
			this.termIndexingInterval = 0;
		}
	}

	/**
	 *  Clears the entire term cache associated with the provided UniqueCollectionID.
	 */
	protected void clearValueTerms(Integer uniqueCollectionID) {
		// A null ID is ignored, because the cache is never filled for a null collection.
		if (uniqueCollectionID != null) {
			valueTerms.remove(uniqueCollectionID);
		}
	}
	
	/**
	 *  Gets the cached terms for the provided value ID in the provided collection.
	 *
	 *  @param uniqueCollectionID	The collection you are getting terms for.
	 *  @param valueID				The value ID you are getting terms for.
	 *  @param value				The value text you are getting terms for.
	 *
	 *  @return	The cached terms for the value ID or null if no suitable cached version of the terms can be found.
	 */
	protected Vector getValueTerms(Integer uniqueCollectionID, long valueID, String value) {
		
		// This threshold must match the one in putValueTerms(). Values under 50 characters are
		// never cached, so a lookup for them could only miss.
		if (value.length() < 50) {
			// We will not store shorter strings in the cache, so don't bother looking for them.
			return null;
		}

		if (uniqueCollectionID == null) {
			return null;
		}

		Vector collectionValueTerms = (Vector)valueTerms.get(uniqueCollectionID);
		
		if (collectionValueTerms == null) {
			return null;
		}

		// This is a linear scan over at most about 301 entries. The first entry with a matching
		// value ID wins.
		for (int i = 0; i < collectionValueTerms.size(); i++) {
			ValueTermDetails vtd = (ValueTermDetails)collectionValueTerms.elementAt(i);
			if (valueID == vtd.getValueID()) {
				return vtd.getTerms();
			}
		}
		return null;
	}
	
	/**
	 *  Puts the provided value ID and terms into the cache for the provided collection.  
	 *
	 *  @param uniqueCollectionID	The collection you are caching the terms for.
	 *  @param valueID				The value ID you are caching the terms for.
	 *  @param value				The value text you are caching the terms for.
	 *  @param terms				The parsed terms you are caching.
	 */
	protected void putValueTerms(Integer uniqueCollectionID, long valueID, String value, Vector terms) {
		// Must stay equal to the threshold in getValueTerms(). Short values are cheap to parse
		// again, so they are not kept.
		if (value.length() < 50) {
			// Save only large strings to save space in the cache.
			return;
		}

		if (uniqueCollectionID == null) {
			return;
		}

		// The value text is not stored. A hit depends only on the value ID, so the entry is
		// dropped whenever entity info is reloaded (see gatherEntityInfo).
		ValueTermDetails vtd = new ValueTermDetails(valueID, terms);

		Vector collectionValueTerms = (Vector)valueTerms.get(uniqueCollectionID);
		
		// If no collection values stored yet, then create the new vector, add the value to the vector,
		//	and store the new vector into the valueTerms map
		if (collectionValueTerms == null) {
			collectionValueTerms = new Vector(1);
			collectionValueTerms.addElement(vtd);
			valueTerms.put(uniqueCollectionID, collectionValueTerms);
			return;
		}

		// Bound the vector size to prevent memory problems.
		if (collectionValueTerms.size() > 300) {
			collectionValueTerms.removeElementAt(0);
			collectionValueTerms.addElement(vtd);
			valueTerms.put(uniqueCollectionID, collectionValueTerms);
		}
		else {
			collectionValueTerms.addElement(vtd);
		}
	}


	/**
	 *  Clears the Preferred Entity Type id.  
	 */
	protected void clearPreferredEntityTypeID(Integer uniqueCollectionID) {
		if (uniqueCollectionID != null) {
			preferredEntityTypeIDs.remove(uniqueCollectionID);
		}
	}
	
	/**
	 *  Gets the Preferred Entity Type id, caching it per collection.
	 *
	 *  @param uniqueCollectionID	The collection you are getting preferred entity type id for.
	 *
	 *  @return	The preferred entity type id for the collection or the default if none could be found.
	 */
	protected int getPreferredEntityTypeID(Integer uniqueCollectionID) {
		// If the lookup below throws, this default is returned and nothing is cached, so the next
		// call queries again.
		int entityTypeID = EntityIndexer.DEFAULT_OBJ_ENTITY_TYPE_ID;
		Integer preferredEntityTypeID = null;
		
		if (uniqueCollectionID != null) {
			preferredEntityTypeID = (Integer) preferredEntityTypeIDs.get(uniqueCollectionID);
		}

		if (preferredEntityTypeID == null) {
			DatabaseConnector connector = null;
			try {
				connector = getDatabaseConnector();
				SqlQueryGenerator query = getQueryGenerator();
				entityTypeID = TrinityConnector.getPreferredEntityTypeID(uniqueCollectionID, connector, query);
				// A null collection is never cached, so every call with null goes to the database.
				if (uniqueCollectionID != null) {
					preferredEntityTypeIDs.put(uniqueCollectionID, new Integer(entityTypeID));
				}
				debugOut("Stored preferredEntityTypeID into cache: " + entityTypeID);
			} catch(Exception exc) {
				debugOut("Exception while getting \"preferred\" entity type ID:\n" + InsightUtilities.getStackTrace(exc));
			} finally {
				if (connector != null) {
					connector.close();
				}
			}
		} else {
			entityTypeID = preferredEntityTypeID.intValue();
			debugOut("Returning preferredEntityTypeID from cache: " + entityTypeID);
		}

		return entityTypeID;
	}

	/**
	 *  Runs this thread.
	 */
	public void run() {
		System.out.println("");
		System.out.println("MedePublisher: Started. " +
				"(interval " + msPublishChangesInterval + "ms)" + 
				", (GatherInfo interval " + msGatherInfoInterval + "ms)" + 
				", (Blocking " + isPublishBlocking + ")" + 
				", (Batch size " + publishBatchSize + ")" + 
				", (Term Indexing Mode " + termIndexingMode + ")" + 
				", (Term Indexing Interval " + termIndexingInterval + ")" + 
				", (Term Indexing Firsttime " + (termIndexingFirstTime != null ? termIndexingFirstTime.toString() : "none") + ")");
		System.out.println("MedePublisher: Build of " + BUILD_DATE);
		System.out.println("");
		
		// stillNeeded is read once per loop, so a stop request takes effect only after the current
		// sleep and the publish pass finish.
		while (stillNeeded)
        {
            // Sleep for the interval.
            try{sleep(msPublishChangesInterval);} catch (Exception exc){}
            if (server == null) continue;
            Iterator uidIt = server.getUniqueCollectionIDs().iterator();
            // Collections are published one after another. Passing false means a collection
            // already being published is skipped rather than waited for.
            while(uidIt.hasNext()){
                publishImmediately((Integer)uidIt.next(), false);
            }
        }
	}

	/**
	 *  Commits the pending changes of the collection to the inverted and source data immediately.  The publishing of the changes takes place inside the current thread.
	 *
	 *  @param uniqueCollectionID	The collection you are committing changes to.
	 *  @param block If true (and publishing is in blocking mode), this method will wait until any current publishing of this collection is finished.
	 *
	 */
	public void publishImmediately(Integer uniqueCollectionID, boolean block) {
		// In non-blocking mode no caller may wait, whatever it asked for.
		if (!isPublishBlocking) {
			block = false;
		}
		debugOut("in publishImmediately(). Block=" + block);
		boolean lockHeld = false;
		// If not in blocking mode then only publish if not already publishing.
		try {
			while (true){
				// The lock is one flag shared by all collections. While any collection is
				// publishing, every other collection waits here.
				if (getPublishChangesLock(uniqueCollectionID)) {
					lockHeld = true;
					long timer = System.currentTimeMillis();
					List changedObjectIDs = new Vector(1); //< this List will be populated within publishChangesToInvertedData()
					// Inverted data is published before source data. The change lists of both
					// passes are merged so that every touched entity gets unlocked.
					List committedChanges = publishChangesToInvertedData(uniqueCollectionID, changedObjectIDs);
					if (committedChanges == null) {
						committedChanges = new Vector();
					}
					committedChanges.addAll(publishChangesToSourceData(uniqueCollectionID));
					List processedEntityKeys = Entity.getUniqueEntityKeyList(committedChanges);
					// Mark all eligible changes fully committed.
					debugOut("Marking eligible changes fully committed.");
					// This runs only after both passes. Changes that are committed on one side
					// only stay eligible for the pass they still lack.
					medeBackend.markChangesFullyCommitted(uniqueCollectionID);
					// Release the entity locks as soon as possible
					debugOut("Unlocking expired/obsolete entity locks.");
					// Entity locks are released before the cache clear and the thumbnail work, so
					// editors are not held up by them.
					medeBackend.unlockEntities(processedEntityKeys);
					// update the cache
					if ( processedEntityKeys!=null && processedEntityKeys.size() >0 )
					{
						server.clearEntityCaches();
					}
					// update thumbnails if any objects were updated
					if(InsightUtilities.isNonEmpty(changedObjectIDs)){
						// Thumbnail caches are refreshed on a separate thread so that the publish
						// lock is released without waiting for them.
						Runnable r = new Runnable(){
							public void run(){
								server.updateServerThumbnailCaches(uniqueCollectionID, changedObjectIDs);
							}//run()
						};//runnable
						new Thread(r).start();
					}
					
					debugOut("Time spent in publishImmediately: " + (System.currentTimeMillis() - timer));
					releasePublishChangesLock();
					lockHeld = false;
					return;
				}
				// This early return only fires when this same collection is being published. If a
				// different collection holds the lock, the loop keeps polling every 100 ms even
				// when block is false.
				if (!block && isPublishing(uniqueCollectionID)) {
					debugOut("Already publishing changes to this collection.");
					return; //just return if we're not trying to block and we are already publishing
				}
				try{Thread.sleep(100);}catch(InterruptedException iexc){}
		   }//end while
		} finally {
			// The lock is released here only if this call still holds it, for example after an
			// exception.
			if (lockHeld) {
				releasePublishChangesLock();
			}
		}
	}
	
	
	public void processPartiallyCommittedTerms(){
		// Mode 0 means terms are never indexed as part of publishing.
		if(termIndexingMode == 0){
			return;
		}
		Iterator uidIt = server.getUniqueCollectionIDs().iterator();
		while(uidIt.hasNext()){
			Integer uniqueCollectionID = (Integer)uidIt.next();
			try {
				while (true) {
					// This waits for the shared publish lock, polling every 100 ms, so term
					// catch-up never overlaps a publish pass.
					if (getPublishChangesLock(uniqueCollectionID)) {
						processPartiallyCommittedTerms(uniqueCollectionID);
						releasePublishChangesLock();
						break;//break out of inner while and continue onto the next uniqueCollectionID
					} else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException iexc) {
						}
					}//end else
				}//end while
			} finally {
				releasePublishChangesLock();
			}
		}
	}
	
	/**
	 * This re-runs term indexing in the background for changes whose inverted commit is done but
	 * whose terms were never indexed. haveMore and mQuery carry paging state between batches.
	 */
	public void processPartiallyCommittedTerms(Integer uniqueCollectionID){
		List committedChanges = null;
		MutableObject mQuery = new MutableObject();
		MutableBoolean haveMore = new MutableBoolean(true);
		while (haveMore.getValue()) {
			List eligibleChangeLists =
				medeBackend.getEntityChangeListsPartiallyCommitted(uniqueCollectionID, mQuery, haveMore, publishBatchSize);

			// An empty batch ends the loop even if haveMore is still true.
			if (eligibleChangeLists == null || eligibleChangeLists.size() <= 0)
			break;
			DatabaseConnector connector =getDatabaseConnector();
			try {
				// Get fairly recent information about the entities.
				gatherEntityInfo(uniqueCollectionID);
				committedChanges = new Vector(1);
				// fieldIDs stays null, so every field of the affected entities is indexed again.
				List fieldIDs = null;
				for (int i = 0; (eligibleChangeLists != null && i < eligibleChangeLists.size()); i++) {
					EntityChangeList ecl = (EntityChangeList) eligibleChangeLists.get(i);
					List changes = ecl.getEntityChanges();
					for (int j = 0; changes != null && j < changes.size(); j++) {
						committedChanges.add((EntityChange)changes.get(j));
					}
				}
				if(committedChanges.size() > 0){
					// Get a list of all entity ancestors of the affected entities.
					List ancestors = getAllEntityAncestors(uniqueCollectionID, committedChanges);
					// Prep the entity IDs for a query
					List entitySubClauseList = MedeConnector.createEntitiesSubClauseList(ancestors, "");
					
					List changedObjects = new Vector(1);
					List changedObjectIDs = new Vector(1);
					int preferredEntityTypeID = getPreferredEntityTypeID(uniqueCollectionID);
					for (int i = 0; i < ancestors.size(); i++)
				{
					EntityKey key = (EntityKey) ancestors.get(i);
					// Only ancestors of the preferred entity type are objects. Their IDs feed the
					// object-level term tables.
					if(key.getEntityTypeID() == preferredEntityTypeID)
					{
						changedObjects.add(key);
						Long objectID = new Long(key.getEntityID());
						if(!changedObjectIDs.contains(objectID))
						{
							changedObjectIDs.add(objectID);
						}
					}
				}
					// Prep the changed objects for a query
					List objectsSubClauseList = null;
					List objectIDStrList = null;
					if (changedObjects != null && changedObjects.size() > 0)
					{
						objectsSubClauseList = MedeConnector.createEntitiesSubClauseList(changedObjects, "");
						// IDs are split into strings of at most 50. For example, 120 IDs become
						// three IN lists of 50, 50 and 20.
						objectIDStrList = InsightUtilities.getListStringList(changedObjectIDs, 50);
					}
					// Prep the changes IDs for updating changes to fully committed state.
					List changeIDStrList = null;
					List changeIDs = new Vector(committedChanges.size());
					for(int i=0;i<committedChanges.size();i++){
						changeIDs.add(new Long(((EntityChange)committedChanges.get(i)).getChangeID()));
					}
					changeIDStrList = InsightUtilities.getListStringList(changeIDs, 50);
					MedeTermProcessorDetails medeTermProcessorDetails = new MedeTermProcessorDetails(this, uniqueCollectionID, entitySubClauseList, fieldIDs, objectsSubClauseList, objectIDStrList, changeIDStrList);
					MedeTermProcessor.prepareAndProcessTermIndexingInBackground(medeTermProcessorDetails);
				}
			} catch (Exception exc) {
				debugOut("Exception in processPartiallyCommittedTerms():\n" + InsightUtilities.getStackTrace(exc));
			} catch (Error err) {
				debugOut("Error in processPartiallyCommittedTerms():\n" + InsightUtilities.getStackTrace(err));
			}
			connector.close();
		}
	}

	/**
	 *  Returns true if the term indexing is being done by a stand-alone processor.
	 */
	public boolean isTermProcessingInBackground() {
		return (termIndexingMode == MedeTermProcessor.TERM_INDEX_BACKGROUND);
	}

	/**
	 *  Returns true if the term indexing is being done by a scheduler on a fixed interval.
	 */
	public boolean isTermProcessingScheduled() {
		return (termIndexingInterval > 0);
	}

	/**
	 *  Returns true if the publish thread is currently busy.
	 */
	public boolean isPublishing() {
        return isPublishChangesLock.getValue();
    }
    
    /**
     *  Returns true if the given collection is already being published.
     */
    public boolean isPublishing(Integer uniqueCollectionID){
        // Returns false when the lock is held for another collection, or when either ID is null.
        if( this.isPublishing() )
        {
            Integer publishingUniqueCollectionID = (Integer)isPublishChangesLockUID.getValue();
            return ( uniqueCollectionID!=null && publishingUniqueCollectionID!=null && uniqueCollectionID.equals(publishingUniqueCollectionID) );
        }
        return false;
    }

	/**
	 *  Gets the lock the prevents the MEDE publisher from running multiple instances.
	 *  Use a try..finally block with this lock to ensure the lock gets released even in the case of an interruption.
	 *
	 *  @return True if this thread received the lock.  If false, then the caller does not have the lock.
	 */
	public boolean getPublishChangesLock(Integer uniqueCollectionID) {
		boolean lockObtained = false;

		// The check and the set happen inside one synchronized block, so two threads can never
		// both obtain the lock.
		synchronized(isPublishChangesLock)
		{
			if (!isPublishChangesLock.getValue()) {
				isPublishChangesLock.setValue(true);
                // The collection ID is recorded with the flag so that isPublishing(uid) can tell
                // which collection holds the lock.
                isPublishChangesLockUID.setValue(uniqueCollectionID);
				lockObtained = true;
			}
		}

		return lockObtained;
	}

	/**
	 *  Releases the lock the prevents the MEDE publisher from running multiple instances.
	 */
	public void releasePublishChangesLock() {
		// The caller is not checked. Any caller clears the flag and the recorded collection.
		synchronized(isPublishChangesLock)
		{
			if (isPublishChangesLock.getValue()) {
				isPublishChangesLock.setValue(false);
                isPublishChangesLockUID.setValue(null);
			}
		}
	}

	/**
	 *	Sets whether an instance of this thread is needed to run.  It is up to the caller
	 *  to ensure that no more than one publisher exists at any given time.
	 *
	 *	@param needed	True if an instance of this thread is needed.  False to allow the thread to die.
	 */
	public void setStillNeeded(boolean needed)
    {
		this.stillNeeded = needed;
	}

	/**
	 *	Returns the length of the provided field in the table.
	 *
	 *	@param tableName	The table.
	 *	@param columnName	The column.
	 *	@param connector	The database connector to use for database queries if the needed length is not already stored in memory.
	 *
	 *	@return	The length of data column in the table.  Returns -1 if there was an error.
	 */
	protected int getDataColumnLength(String tableName, String columnName, DatabaseConnector connector) {
		int colLength = -1;

		// Example key: "[TAB]DTVALUES[COL]ValueText".
		String keyString = "[TAB]" + tableName + "[COL]" + columnName;

		Integer dataColumnLength = (Integer)dataColumnLengths.get(keyString);

		if (dataColumnLength == null) {
			colLength = SqlQueryGenerator.getDataColumnLength(tableName, columnName, connector);
			// Only positive lengths are cached, so a failed lookup (-1) is retried on the next
			// call.
			if (colLength > 0) {
	            dataColumnLengths.put(keyString, new Integer(colLength));
			}
		} else {
			colLength = dataColumnLength.intValue();
		}

		return colLength;
	}

        /**
	 *	Populates the DTFLATOBJECTDATA table for the objects that had changes. <p>
         *      Does nothing if there are no changed object IDs.
         */
	private void doFlatObjectDataPopulation( 
                        Integer uniqueCollectionID,
                        List thumbFields, 
                        List sortFields, 
                        int maxChars, 
                        List changedObjectIDs, 
                        DatabaseConnector connector)
        {
                List objectIDStrList = InsightUtilities.getListStringList(changedObjectIDs, 50);
                // Returns early when there are no IDs. This relies on getListStringList() yielding
                // an empty first string for an empty list.
                if (objectIDStrList == null || InsightUtilities.isEmpty((String)objectIDStrList.get(0)))
                {
                    return;
                }

                if (connector == null)
                {
                     connector = getDatabaseConnector();
                }

		try
                {
                    // STEP 1: Get the field data for the changed objects 
                    Map objRecords = new TreeMap();
                    TrinityFlatObjectRecord objRec;

                    // Every changed object gets a record first, so an object whose values are all
                    // gone still has its row rewritten, with empty fields.
                    for (int i = 0; (changedObjectIDs != null && i < changedObjectIDs.size()); i++)
                    {
                           TrinityIndexer.getFlatObjectRecord(objRecords, 
                                                                              ((Long)changedObjectIDs.get(i)).longValue(), 
                                                                              thumbFields, 
                                                                              sortFields);
                    }

                    SqlQueryGenerator query = getQueryGenerator();
                    query.addTable(tableValueToObjectMap, (String[])null, "ObjectID");
                    query.addTable(tableValues, (String[])null, new String[]{"FieldID", "ValueText", "ValueNumber"});
                    query.addTable("IRTYPES", (String[])null, "TypeCode");
                    query.addJoin(tableValueToObjectMap, tableValues, "ValueID", 0);
                    query.addJoin(tableValues, "IRFIELDS", "FieldID", 0);
                    query.addJoin("IRFIELDS", "FieldType", "IRTYPES", "TypeID", 0);
                    query.appendToWhere("(" + TrinityConnector.createFieldIDClause((Vector)thumbFields, (Vector)sortFields, tableValues)
                                         + " AND (" + tableValues + ".UniqueCollectionID = " + uniqueCollectionID + ")"
                                         + " AND (" + tableValueToObjectMap + ".Preferred = 1)"
                                         + " AND (" + tableValues + ".Enabled = 1)" + ")");

                    // Query the values for each chunk of changed object IDs (up to 50 per chunk)
                    int i, whereId;
                    String valuesQuery;
                    String objectIDStr;
                    connector = getDatabaseConnector();
                    for (i = 0; i < objectIDStrList.size(); i++)
                    {
                            objectIDStr = (String) objectIDStrList.get(i);
                            // The IN clause is appended for this chunk and removed again before
                            // the next one, so the base WHERE clause is reused for each group of
                            // up to 50 IDs.
                            whereId = query.appendToWhere("ObjectID IN (" + objectIDStr +")");
                            valuesQuery = query.getQuery(true);

                            connector.setQuery(valuesQuery);

                            debugOut("Values query:\n" + valuesQuery);
                            debugOut("");

                            query.removeWhereAppendage(whereId);

                            connector.runQuery();

                            while (connector.more())
                            {
                                    objRec = TrinityIndexer.getFlatObjectRecord(objRecords, connector.getLongField("ObjectID"), thumbFields, sortFields);
                                    // maxChars caps each stored field value. The inverted publish
                                    // passes 30.
                                    objRec.addFieldValue(connector.getIntegerField("FieldID"),InsightDataAnchor.getPlainText(TrinityConnector.getFieldValue(connector)), maxChars);
                                    connector.next();
                            }

                            connector.close();
                    }

                    // STEP 2: Remove the changed objects from the existing flatObjectData table.

                    for (i = 0; i < objectIDStrList.size(); i++)
                    {
                            objectIDStr = (String) objectIDStrList.get(i);

                            connector.setQuery("DELETE FROM DTFLATOBJECTDATA"
                                    + " WHERE ObjectID IN (" + objectIDStr + ")");

                            debugOut("Remove changed objects from DTFLATOBJECTDATA:\n" + connector.getQuery());

                            connector.runUpdateQuerySafe();

                            connector.close();
                    }

                    // STEP 3: Write the flat object records.  We only do 1 INSERT statement per object record for error control.
                    debugOut("Writing the flat object records.");
                    debugOut("");

                	SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
                    Iterator itr = objRecords.values().iterator();
                    while (itr.hasNext())
                    {
                            connector.setQuery(((TrinityFlatObjectRecord)itr.next()).getInsertStatement(uniqueCollectionID, "DTFLATOBJECTDATA", sqlGenUtil));
                            debugOut("Update DTFLATOBJECTDATA command:\n" + connector.getQuery());

                            connector.runUpdateQuerySafe();
                            connector.close();
                    }
                }
		catch (Exception exc)
                {
                        debugOut("Exception in doFlatObjectDataPopulation():\n" + InsightUtilities.getStackTrace(exc));
		}
		connector.close();
	}

	/**
	 *	Commits the entity mappings and value changes to the inverted data.  
         *
	 *	@param uniqueCollectionID	Which UniqueCollectionID will be publishing to.
	 *      @param MasterChangedObjectIDs	List that receives the changed object ids
	 *
	 *  @return A list of committed changes, or an empty list if none were committed.
	 */
	public List publishChangesToInvertedData(Integer uniqueCollectionID, List MasterChangedObjectIDs) {

		// This list accumulates the changes of all batches. It stays null until the first batch
		// commits something.
		List MasterCommittedChanges = null;
		List committedChanges = null;
		
		long startTime = System.currentTimeMillis();
		long prevTime = startTime;
		
		debugOut("Searching for changes ready for inverted data commit.");
		
		MutableObject mQuery = new MutableObject();
		MutableBoolean haveMore = new MutableBoolean(true);
		while (haveMore.getValue()) {
			
			// true and false select changes that still need an inverted commit. publishBatchSize 0
			// takes all eligible changes in one batch.
			List eligibleChangeLists =
				medeBackend.getEntityChangeListsToCommit(uniqueCollectionID, true, false, mQuery, haveMore, publishBatchSize);
	
			if (eligibleChangeLists == null || eligibleChangeLists.size() <= 0)
				break;
			
			long nextTime = System.currentTimeMillis();
			prevTime = nextTime;

			DatabaseConnector connector = getDatabaseConnector();
			try {
				// Get fairly recent information about the entities.
				gatherEntityInfo(uniqueCollectionID);

				committedChanges = new Vector(1);
				// This stays true only while every change is a successful field change, or an add
				// of a map to a dependent entity. Only then can indexing be limited to the touched
				// fields.
				boolean doFieldTermindexing = true;
	
				List fieldIDs = new Vector(1); // field IDs that may need to be indexed
				List valueIDs = new Vector(1); // value IDs that may need to be indexed
				
				// A direct update rewrites value IDs in place instead of flattening again. Any
				// non-field change, or any failed field change, turns it off for the whole batch.
				MutableBoolean doDirectUpdate = new MutableBoolean(true);

				// Holds information about entity fields to determine how to commit the related entity changes to the entity-to-entity mapping table.
				Map fieldChangeMap = new TreeMap();

				for (int i = 0; (eligibleChangeLists != null && i < eligibleChangeLists.size()); i++) {
					EntityChangeList ecl = (EntityChangeList) eligibleChangeLists.get(i);
					List changes = ecl.getEntityChanges();
					for (int j = 0; changes != null && j < changes.size(); j++) {
						EntityChange aChange = (EntityChange)changes.get(j);
						
						// Categories used here: 5 entity add, 1 field value, 2 entity-to-entity
						// map, 3 media map, 4 entity delete.
						if (aChange.getChangeCategory() == 5) {
							if (invertedDataCommitEntityAddChange(uniqueCollectionID, (EntityAddChange)aChange, connector)) {
								committedChanges.add(aChange);
							}
						}
						else if (aChange.getChangeCategory() == 1) {
							if (invertedDataCommitEntityFieldChange(uniqueCollectionID, (EntityFieldChange)aChange, connector, doDirectUpdate, fieldChangeMap, valueIDs)) {
								committedChanges.add(aChange);
								if (doFieldTermindexing) {
									Integer fieldID = new Integer(((EntityFieldChange)aChange).getFieldID());
									if (!fieldIDs.contains(fieldID)) {
										fieldIDs.add(fieldID);
									}
								}
							}
							else {
								// A failed field change forces full re-indexing and flattening of
								// the batch.
								doFieldTermindexing = false;
								doDirectUpdate.setValue(false);
							}
						}
						else if (aChange.getChangeCategory() == 2) {
							if (invertedDataCommitEntityMapChange(uniqueCollectionID, (EntityMapChange) aChange, connector)) {
								committedChanges.add(aChange);
								doDirectUpdate.setValue(false);
								// Any map change type other than 1 is treated as a removal.
								// Ancestors may then lose inherited values, so all fields are
								// indexed again.
								if (((EntityMapChange)aChange).getChangeType()
									!= 1
								)
								{
									// if we removed a map, then we will need to check dependent entity ancestors.
									doFieldTermindexing = false;
								}
								else if (doFieldTermindexing)
								{
									// if we add a map, we may still need to check the new value if the previous was first removed.
									EntityType entityType = getEntityType(uniqueCollectionID,
										((EntityMapChange)aChange).getEntityTypeID()
									);
									// Field-limited indexing survives a map add only when the
									// mapped entity is dependent, or when the related entity type
									// is dependent.
									if (
										entityType != null
										&&
										!entityType.isDependent()
									)
									{
										// see if the related entity is dependent.
										entityType = getEntityType(uniqueCollectionID,
											((EntityMapChange)aChange).getRelatedEntityTypeID()
										);
										if (
											entityType == null ||
											!entityType.isDependent()
										)
										{
											doFieldTermindexing = false;
										}
									}
									else
									{
										doFieldTermindexing = false;
									}
								}
							}
							else {
								doFieldTermindexing = false;
							}
						}
						else if (aChange.getChangeCategory() == 3) {
							// A media change already committed to source data counts as committed
							// here without touching the inverted tables again.
							if (
								aChange.isSourceDataCommit()
								||
								invertedDataCommitEntityMediaMapChange(uniqueCollectionID, (EntityMediaMapChange) aChange, connector)
							) {
								committedChanges.add(aChange);
								doFieldTermindexing = false;
								doDirectUpdate.setValue(false);
							}
						}
						else if (aChange.getChangeCategory() == 4) {
							if (invertedDataCommitEntityDelete(uniqueCollectionID, aChange, connector)) {
								committedChanges.add(aChange);
								doFieldTermindexing = false;
								doDirectUpdate.setValue(false);
							}
						}
					}
				}
				
				nextTime = System.currentTimeMillis();
				prevTime = nextTime;
	
				// If there are too many fields to make an efficient query out of, then
				//	just re-term all of them.
				if (doFieldTermindexing) {
					// Field-limited indexing needs between 1 and 100 field IDs to build an
					// efficient IN clause. Otherwise every field is indexed again.
					if (fieldIDs.size() < 1 || fieldIDs.size() > 100) {
						doFieldTermindexing = false;
						fieldIDs = null;
						valueIDs = null;
					}
					else if (valueIDs.size() < 1 || valueIDs.size() > 100) {
						valueIDs = null;
					}
				}
				else {
					fieldIDs = null;
					valueIDs = null;
				}
				
				// If one value was found for each entity, then we can do a direct update
				//	instead of flattening all the ancestor entities.
				if (doDirectUpdate.getValue()) {

					// No recorded field change means there is nothing to rewrite, so the code
					// falls back to flattening.
					if (fieldChangeMap.isEmpty()) {
						doDirectUpdate.setValue(false);
					}

					Iterator itr = fieldChangeMap.keySet().iterator();
					while (itr.hasNext()) {
						Entity entity = (Entity)itr.next();
						EntityFieldChangeDetails entityFieldChangeDetails = (EntityFieldChangeDetails)fieldChangeMap.get(entity);
						// Each entity needs both an old and a new value. A removal with no
						// matching add leaves the new ID at 0 and forces flattening.
						if (entityFieldChangeDetails == null || entityFieldChangeDetails.getNewValueID() == 0) {
							doDirectUpdate.setValue(false);
							break;
						}
						int valueCount = 0;
						try {
							// If the old value is still mapped directly to any entity, it cannot
							// be renamed globally without corrupting that entity's related rows.
							connector.setQuery("SELECT COUNT(*) AS ValueCount FROM " + tableValueToEntityMap
									+ " WHERE ValueID = " + entityFieldChangeDetails.getOldValueID()
									+ " AND (RelEntityTypeID = 0 OR RelEntityID = 0)" 
									+ " AND UniqueCollectionID = " + uniqueCollectionID);
							connector.runQuerySafe();
							if (connector.more()) {
								valueCount = connector.getIntegerField("ValueCount");
							}
							connector.close();
						} catch (Throwable exc) {
							doDirectUpdate.setValue(false);
							connector.close();
							break;
						}
						if (valueCount > 0) {
							doDirectUpdate.setValue(false);
							break;
						}
					}
				}

				if (committedChanges.size() > 0) {
					if (MasterCommittedChanges == null) {
						MasterCommittedChanges = committedChanges;
					}
					else {
						MasterCommittedChanges.addAll(committedChanges);
					}

					// Mark the processed changes as committed (to the inverted data only).
					medeBackend.markChangesCommitted(committedChanges, true, false, isTermProcessingInBackground());

					nextTime = System.currentTimeMillis();
					prevTime = nextTime;
		   			
					// Get a list of all entity ancestors of the affected entities.
					List ancestors = getAllEntityAncestors(uniqueCollectionID, committedChanges);
					
					nextTime = System.currentTimeMillis();
					prevTime = nextTime;
		   			
					// Prep the entity IDs for a query
					List entitySubClauseList = MedeConnector.createEntitiesSubClauseList(ancestors, "");
				
					nextTime = System.currentTimeMillis();
					prevTime = nextTime;

					if (doDirectUpdate.getValue()) {
						Iterator itr = fieldChangeMap.keySet().iterator();
						while (itr.hasNext()) {
							Entity entity = (Entity)itr.next();
							EntityFieldChangeDetails entityFieldChangeDetails = (EntityFieldChangeDetails)fieldChangeMap.get(entity);
							if (entityFieldChangeDetails == null) {
								continue;
							}

							// Update the related value IDs in the ancestor records.
							debugOut("Updating related entity values of ancestors.");
							// Only related-entity rows (Rel IDs above 0) are renamed. For example,
							// an entity removing value 7 and adding value 9 has inherited rows
							// with ValueID 7 switched to 9.
							connector.setQuery("UPDATE " + tableValueToEntityMap
									+ " SET ValueID = " + entityFieldChangeDetails.getNewValueID()
									+ " WHERE ValueID = " + entityFieldChangeDetails.getOldValueID()
									+ " AND (RelEntityTypeID > 0 OR RelEntityID > 0)" 
									+ " AND UniqueCollectionID = " + uniqueCollectionID);
									
							debugOut("Update related entity values of ancestors cmd:\n" + connector.getQuery());
							connector.runUpdateQuerySafe();
							connector.close();
						}

						debugOut("\n\n\n***");
						nextTime = System.currentTimeMillis();
						debugOut("*** Total time to update related entity values of ancestors: " + (nextTime - prevTime));
						prevTime = nextTime;
						debugOut("***\n\n\n");

					}
					else {
					
						// Clear the ValueToEntity mapping table for related entity entries of ancestors
						debugOut("Clearing related entity values of ancestors.");
						for (int i = 0; i < entitySubClauseList.size(); i++) {
				
							String entitySubClause = (String) entitySubClauseList.get(i);
		
							// Inherited rows of the ancestors are deleted, limited to the changed
							// values when valueIDs is known. The flattening below writes them
							// back.
							connector.setQuery("DELETE FROM " + tableValueToEntityMap
									+ " WHERE (RelEntityTypeID > 0 OR RelEntityID > 0)"
									+ " AND (" + entitySubClause + ")" 
									+ " AND UniqueCollectionID = " + uniqueCollectionID
									+ (valueIDs != null ? (" AND ValueID IN (" + InsightUtilities.getListString(valueIDs) + ")") : ""));
		
							debugOut("Delete related entity values of ancestors cmd:\n" + connector.getQuery());
							connector.runUpdateQuerySafe();
							connector.close();
						}
						debugOut("\n\n\n***");
						nextTime = System.currentTimeMillis();
						debugOut("*** Total time to clear related entity values of ancestors: " + (nextTime - prevTime));
						prevTime = nextTime;
						debugOut("***\n\n\n");
		
						// Flatten all the entities to re-copy the related entity mappings into the ValueToEntity mapping table.
						doEntityFlattening(uniqueCollectionID, ancestors, valueIDs);
	
	
						debugOut("\n\n\n***");
						nextTime = System.currentTimeMillis();
						debugOut("*** Total time to flatten the affected entities: " + (nextTime - prevTime));
						prevTime = nextTime;
						debugOut("***\n\n\n");

					}
					
					// Get a list of changed objects for the inverted data updates.
					List changedObjects = new Vector(1);
					List changedObjectIDs = new Vector(1);
					int preferredEntityTypeID = getPreferredEntityTypeID(uniqueCollectionID);
					for(int i = 0; i < ancestors.size(); i++)
					{
						EntityKey key = (EntityKey) ancestors.get(i);
                                                // Only ancestors of the preferred entity type are
                                                // treated as objects for the object-level tables.
                                                if(key.getEntityTypeID() == preferredEntityTypeID)
						{
							changedObjects.add(key);
							Long objectID = new Long(key.getEntityID());
                                                	if(!changedObjectIDs.contains(objectID))
                                                	{
                                                		changedObjectIDs.add(objectID);
								// The caller's list gathers object IDs from all batches without
								// duplicates. It drives the thumbnail refresh.
								if(!MasterChangedObjectIDs.contains(objectID)) MasterChangedObjectIDs.add(objectID);
                                                	}
						}
					}

					nextTime = System.currentTimeMillis();
					prevTime = nextTime;

					// Prep the changed objects for a query
					List objectsSubClauseList = null;
					List objectIDStrList = null; //< String list of IDs padded by 50 for SQL IN clause
					if (changedObjects != null && changedObjects.size() > 0)
					{
						objectsSubClauseList = MedeConnector.createEntitiesSubClauseList(changedObjects, "");
						objectIDStrList = InsightUtilities.getListStringList(changedObjectIDs, 50);

						// Clear the old table of entries of objects w/ changed related entities.
						debugOut("Clearing legacy table " + tableValueToObjectMap + " of changed objects.");
						for (int i = 0; i < objectIDStrList.size(); i++)
						{
							String objectIDStr = (String) objectIDStrList.get(i);
							// The object-value rows are deleted and then copied again from the
							// entity map for the same chunks and value filter, so the two tables
							// stay in step.
							connector.setQuery("DELETE FROM " + tableValueToObjectMap
									+ " WHERE ObjectID IN (" + objectIDStr + ")"
									+ (valueIDs != null ? (" AND ValueID IN (" + InsightUtilities.getListString(valueIDs) + ")") : ""));
							debugOut("Remove changed objects from " + tableValueToObjectMap + ":\n" + connector.getQuery());
							connector.runUpdateQuerySafe();
							connector.close();
						}
		
						debugOut("\n\n\n***");
						nextTime = System.currentTimeMillis();
						debugOut("*** Total time to clear legacy table ValueToObjectMap: " + (nextTime - prevTime));
						prevTime = nextTime;
						debugOut("***\n\n\n");
		
						// Copy the value-to-entity mapping table records of changed objects
						//	into the obj-to-value mapping table.
						debugOut("Updating legacy table " + tableValueToObjectMap + ".");
						for (int i = 0; i < objectsSubClauseList.size(); i++)
						{
							String objectsSubClause = (String) objectsSubClauseList.get(i);
			
							connector.setQuery("INSERT INTO " + tableValueToObjectMap
									+ " (UniqueCollectionID, ValueID, ObjectID, Grouping, DisplayOrder, Preferred)"
									+ " SELECT DISTINCT UniqueCollectionID" 
									+ ", ValueID"
									+ ", EntityID AS ObjectID" 
									+ ", CAST(RelEntityID AS INTEGER)" 
									+ ", DisplayOrder" 
									+ ", Preferred"
									+ " FROM " + tableValueToEntityMap
									+ " WHERE (" + objectsSubClause + ")"
									+ " AND UniqueCollectionID = " + uniqueCollectionID
									+ (valueIDs != null ? (" AND ValueID IN (" + InsightUtilities.getListString(valueIDs) + ")") : ""));
							
							debugOut("Update " + tableValueToObjectMap + " command:\n" + connector.getQuery());
							try {
								connector.runUpdateQuerySafe();
							} catch (JdbcConnectorError jerr){
								// Retry without CAST for databases that reject it.
								debugOut("CAST is not supported.  Trying the query without CAST");
								connector.setQuery("INSERT INTO " + tableValueToObjectMap
										+ " (UniqueCollectionID, ValueID, ObjectID, Grouping, DisplayOrder, Preferred)"
										+ " SELECT DISTINCT UniqueCollectionID" 
										+ ", ValueID"
										+ ", EntityID AS ObjectID" 
										+ ", RelEntityID" 
										+ ", DisplayOrder" 
										+ ", Preferred"
										+ " FROM " + tableValueToEntityMap
										+ " WHERE (" + objectsSubClause + ")"
										+ " AND UniqueCollectionID = " + uniqueCollectionID
										+ (valueIDs != null ? (" AND ValueID IN (" + InsightUtilities.getListString(valueIDs) + ")") : ""));
								debugOut("Update " + tableValueToObjectMap + " command:\n" + connector.getQuery());
								connector.runUpdateQuerySafe();
							}
							connector.close();
							
						}
		
						debugOut("\n\n\n***");
						nextTime = System.currentTimeMillis();
						debugOut("*** Total time to update legacy table ValueToObjectMap: " + (nextTime - prevTime));
						prevTime = nextTime;
						debugOut("***\n\n\n");
						
		                DatabaseConnector fieldConnector = getDatabaseConnector();
						// Thumbnail and sort fields are read with a separate connector because the
						// main one may hold an open result. 30 caps each flat field value.
						doFlatObjectDataPopulation(uniqueCollectionID, TrinityIndexer.getBrowserThumbFields(uniqueCollectionID, connector, fieldConnector), TrinityIndexer.getBrowserSortFields(uniqueCollectionID, connector, fieldConnector), 30, changedObjectIDs, connector);
						fieldConnector.close();

						debugOut("\n\n\n***");
						nextTime = System.currentTimeMillis();
						debugOut("*** Total time to update table TABLE_FLAT_OBJECT_DATA: " + (nextTime - prevTime));
						prevTime = nextTime;
						debugOut("***\n\n\n");
		
						// Clear the old table of entries of objects w/ changed related entities.
						debugOut("Clearing legacy table " + tableObjectToImageMap + " of changed objects.");
						for (int i = 0; i < objectIDStrList.size(); i++)
						{
							String objectIDStr = (String) objectIDStrList.get(i);
							// The object-image rows are rebuilt from the entity-to-media map of
							// each changed object.
							connector.setQuery("DELETE FROM " + tableObjectToImageMap
									+ " WHERE ObjectID IN (" + objectIDStr + ")");
							debugOut("Remove changed objects from " + tableObjectToImageMap + ":\n" + connector.getQuery());
							connector.runUpdateQuerySafe();
							connector.close();
						}
		
						debugOut("\n\n\n***");
						nextTime = System.currentTimeMillis();
						debugOut("*** Total time to clear legacy table ObjectToImageMap: " + (nextTime - prevTime));
						prevTime = nextTime;
						debugOut("***\n\n\n");
		
						// Copy the entity-to-media mapping table records dependent on changed entities
						//	into the obj-to-image mapping table.
						debugOut("Updating legacy table " + tableObjectToImageMap + ".");
						for (int i = 0; i < objectsSubClauseList.size(); i++)
						{
							String objectsSubClause = (String) objectsSubClauseList.get(i);
			
							connector.setQuery("INSERT INTO " + tableObjectToImageMap
									+ " (ObjectID, ImageID)"
									+ " SELECT DISTINCT EntityID AS ObjectID" 
									+ ", MediaID AS ImageID"
									+ " FROM " + tableEntityToMediaMap
									+ " WHERE (" + objectsSubClause + ")");
							debugOut("Update " + tableObjectToImageMap + " command:\n" + connector.getQuery());
							connector.runUpdateQuerySafe();
							connector.close();
						}
		
						debugOut("\n\n\n***");
						nextTime = System.currentTimeMillis();
						debugOut("*** Total time to update legacy table ObjectToImageMap: " + (nextTime - prevTime));
						prevTime = nextTime;
						debugOut("***\n\n\n");

					}

					// Prep the changes IDs for updating changes to fully committed state.
					List changeIDStrList = null;
					// Change IDs are collected only for background processing, which marks the
					// changes fully committed after indexing. Otherwise null is passed.
					if(isTermProcessingInBackground()){
						List changeIDs = new Vector(committedChanges.size());
						for(int i=0;i<committedChanges.size();i++)
						{
							changeIDs.add(new Long(((EntityChange)committedChanges.get(i)).getChangeID()));
						}
						changeIDStrList = InsightUtilities.getListStringList(changeIDs, 50);
					}
					
					MedeTermProcessorDetails medeTermProcessorDetails = new MedeTermProcessorDetails(this, uniqueCollectionID, entitySubClauseList,
						fieldIDs, objectsSubClauseList, objectIDStrList, changeIDStrList);
					// Term indexing runs after all mapping tables are rebuilt, because it reads
					// the value-to-entity rows written above.
					MedeTermProcessor.prepareAndProcessTermIndexing(medeTermProcessorDetails);
				}
			} catch (Exception exc) {
				debugOut("Exception in publishChangesToInvertedData():\n" + InsightUtilities.getStackTrace(exc));
			} catch (Error err) {
				debugOut("Error in publishChangesToInvertedData():\n" + InsightUtilities.getStackTrace(err));
			}
			// Each batch opens its own connector and closes it here, even after an exception.
			connector.close();
		}

		debugOut("Total inverted data publishing time: " + (System.currentTimeMillis() - startTime));

		// Never returns null. An empty list means nothing was committed.
		if(MasterCommittedChanges == null) MasterCommittedChanges = new Vector(1);
        	return MasterCommittedChanges;
	}
	
	/**
	 *	Commits the given entityAddChange to the inverted data tables.
	 *
	 *	@param uniqueCollectionID	Which collection we are committing to.
	 *	@param change	EntityAddChange to commit.
	 *	@param connector	Database connector to use for update queries.
	 *
	 *	@return True if the change was successfully committed to the inverted data.
	 */
	protected boolean invertedDataCommitEntityAddChange(Integer uniqueCollectionID, EntityAddChange change, DatabaseConnector connector) {
		boolean succeeded = false;

		if (change != null) {
			if (connector == null) {
				connector = getDatabaseConnector();
			}
			try {

				debugOut("Committing to inverted data: " + change);
				
 		  	StringBuffer fields = new StringBuffer();
 			StringBuffer values = new StringBuffer();
 			SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
 			// Registers the new entity as a member of the collection. A duplicate add fails the
 			// insert and the change is not counted as committed.
 			sqlGenUtil.appendFieldAndValue( fields, "UniqueCollectionID", 2, values, uniqueCollectionID.intValue() );
 			sqlGenUtil.appendFieldAndValue( fields, "EntityTypeID", 2, values, change.getEntityTypeID() );
 			sqlGenUtil.appendFieldAndValue( fields, "EntityID", 2, values, change.getEntityID() );
 			connector.setQuery("INSERT INTO ISCOLLECTIONENTITYMAP (" + fields + ") VALUES (" + values + ")");

				connector.runUpdateQuerySafe();
				succeeded = true;
			} catch (Error err) {
				debugOut("Error in invertedDataCommitEntityAddChange():\n" + InsightUtilities.getStackTrace(err));
				succeeded = false;
			} catch (Exception exc) {
				debugOut("Exception in invertedDataCommitEntityAddChange():\n" + InsightUtilities.getStackTrace(exc));
				succeeded = false;
			} finally {
				if (connector != null) {
					connector.close();
				}
			}
		}
		
		return succeeded;
	}
	
	/**
	 *	Commits the given entityFieldChange to the inverted data tables.
	 *
	 *	@param uniqueCollectionID	Which collection we are committing to.
	 *	@param change	EntityFieldChange to commit.
	 *	@param connector	Database connector to use for update queries.
	 *
	 *	@return True if the change was successfully committed to the inverted data.
	 */
	protected boolean invertedDataCommitEntityFieldChange(Integer uniqueCollectionID, EntityFieldChange change, DatabaseConnector connector, MutableBoolean doDirectUpdate, Map fieldChangeMap, List valueIDs) {
		boolean succeeded = false;

		if (change != null) {
			if (connector == null) {
				connector = getDatabaseConnector();
			}
			try {

				debugOut("Committing to inverted data: " + change);

				String normalizedVersion = change.getValueChange();
				// When mappings exist, each value is also stored in normalized form so that
				// searches without diacritics still match.
				if (dcMappings != null) {
					normalizedVersion = dcMappings.normalize(normalizedVersion);
				}
				
				EntityField eField = getEntityField(uniqueCollectionID, change.getEntityTypeID(), change.getFieldID());
				Field field = getField(change.getFieldID());

				long valueID = 0;
				
				// Change type 1 adds a value and type 2 removes one.
				if (change.getChangeType() == 1) {
				
					// Add the mapping for the entity field
					valueID = addValueMapping(uniqueCollectionID,
						InsightUtilities.truncate(change.getValueChange(), eField.getMaxValueLength()),
						change.getEntityTypeID(), change.getEntityID(), field, "0", true, true);

					Long valueIDWrapper = new Long(valueID);
					if (!valueIDs.contains(valueIDWrapper)) {
						valueIDs.add(valueIDWrapper);
					}

					// Add the normalized mapping for the entity field so that the normalized values are also searchable.
					if (normalizedVersion != null && !normalizedVersion.equals(change.getValueChange())) {
						// Two value IDs for one change cannot be expressed by a direct update.
						doDirectUpdate.setValue(false);
						valueID = addValueMapping(uniqueCollectionID, 
							InsightUtilities.truncate(normalizedVersion, eField.getMaxValueLength()),
							change.getEntityTypeID(), change.getEntityID(), getField(change.getFieldID()), "0", false, false);

						valueIDWrapper = new Long(valueID);
						if (!valueIDs.contains(valueIDWrapper)) {
							valueIDs.add(valueIDWrapper);
						}
					}
					succeeded = true;

					// addValueMapping returns 0 on any failure. The change is still treated as
					// committed, but related rows are rebuilt by flattening.
					if (valueID == 0) {
						// There was a failure, so just clear out the old mappings and reindex.
						doDirectUpdate.setValue(false);
					}
					else if (doDirectUpdate.getValue()) {
						Entity entity = new Entity(change.getEntityTypeID(), change.getEntityID());
						Entity otherEntity;
						EntityFieldChangeDetails entityFieldChangeDetails;
						Iterator itr = fieldChangeMap.keySet().iterator();
						while (itr.hasNext()) {
							otherEntity = (Entity)itr.next();
							entityFieldChangeDetails = (EntityFieldChangeDetails)fieldChangeMap.get(otherEntity);
						}
						// A direct update is possible only if this entity's removal was recorded
						// earlier in the same batch. An add with no prior removal forces
						// flattening.
						entityFieldChangeDetails = (EntityFieldChangeDetails)fieldChangeMap.get(entity);
						if (entityFieldChangeDetails == null) {
							doDirectUpdate.setValue(false);
						}
						else if (entityFieldChangeDetails.getNewValueID() > 0) {
							// A new value was already recorded for this entity, so a direct update
							//	is not possible and the entities need to be fully re-indexed.
							doDirectUpdate.setValue(false);
						}
						else {
							entityFieldChangeDetails.setNewValueID(valueID);
						}
					}
				}
				else if (change.getChangeType() == 2) {

					// The same truncation as in the add path ensures the lookup matches the stored
					// value text.
					valueID = removeValueMapping(uniqueCollectionID,
						InsightUtilities.truncate(change.getValueChange(), eField.getMaxValueLength()),
						change.getEntityTypeID(), change.getEntityID(), getField(change.getFieldID()), "0", true);

					Long valueIDWrapper = new Long(valueID);
					if (!valueIDs.contains(valueIDWrapper)) {
						valueIDs.add(valueIDWrapper);
					}

					// Remove the normalized mapping for the entity field
					if (normalizedVersion != null && !normalizedVersion.equals(change.getValueChange())) {
						doDirectUpdate.setValue(false);
						valueID = removeValueMapping(uniqueCollectionID,
							InsightUtilities.truncate(normalizedVersion, eField.getMaxValueLength()),
							change.getEntityTypeID(), change.getEntityID(), getField(change.getFieldID()), "0", false);

						valueIDWrapper = new Long(valueID);
						if (!valueIDs.contains(valueIDWrapper)) {
							valueIDs.add(valueIDWrapper);
						}
					}
					succeeded = true;

					if (valueID == 0) {
						// There was a failure, so just clear out the old mappings and reindex.
						doDirectUpdate.setValue(false);
					}
					else if (doDirectUpdate.getValue()) {
						Entity entity = new Entity(change.getEntityTypeID(), change.getEntityID());
						// If the entity has already been recorded for a field change, then
						//	it can't be done directly and everything is re-indexed.
						if (fieldChangeMap.containsKey(entity)) {
							doDirectUpdate.setValue(false);
						}
						else {
							// Records the removed value ID with no new value yet. A later add in
							// the batch fills in the new ID.
							fieldChangeMap.put(entity, new EntityFieldChangeDetails(valueID, 0L));
						}
					}
				}

			} catch (Exception exc) {
				debugOut("Exception in invertedDataCommitEntityFieldChange():\n" + InsightUtilities.getStackTrace(exc));
				succeeded = false;
			}
			connector.close();
		}
		
		return succeeded;
	}
	
	/**
	 *	Commits the given entityMapChange to the inverted data tables.
	 *
	 *	@param uniqueCollectionID	Which collection we are committing to.
	 *	@param change	EntityMapChange to commit.
	 *	@param connector	Database connector to use for update queries.
	 *
	 *	@return True if the change was successfully committed to the inverted data.
	 */
	protected boolean invertedDataCommitEntityMapChange(Integer uniqueCollectionID, EntityMapChange change, DatabaseConnector connector) {
		boolean succeeded = false;

		if (change != null) {
			if (connector == null) {
				connector = getDatabaseConnector();
			}
			try {

				debugOut("Committing to inverted data: " + change);

				if (change.getChangeType() == 1) {
					StringBuffer fieldList = new StringBuffer();
					StringBuffer valueList = new StringBuffer();
					SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
					sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, uniqueCollectionID.toString());
					sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2, valueList, change.getEntityTypeID());
					sqlGenUtil.appendFieldAndValue(fieldList, "EntityID", 2, valueList, change.getEntityID());
					sqlGenUtil.appendFieldAndValue(fieldList, "RelEntityTypeID", 2, valueList, change.getRelatedEntityTypeID());
					sqlGenUtil.appendFieldAndValue(fieldList, "RelEntityID", 2, valueList, change.getRelatedEntityID());
					connector.setQuery("INSERT INTO " + tableEntityToEntityMap
							+ " (" + fieldList.toString() + ")"
							+ " VALUES (" + valueList.toString() + ")");
					
					debugOut("New entity-to-entity mapping cmd:\n" + connector.getQuery());
					connector.runUpdateQuery();

					succeeded = true;
				}
				else if (change.getChangeType() == 2) {
					connector.setQuery("DELETE FROM " + tableEntityToEntityMap
							+ " WHERE EntityTypeID = " + change.getEntityTypeID()
							+ " AND EntityID = " + change.getEntityID()
							+ " AND RelEntityTypeID = " + change.getRelatedEntityTypeID()
							+ " AND RelEntityID = " + change.getRelatedEntityID());
							
					debugOut("Remove entity-to-entity mapping cmd:\n" + connector.getQuery());
					connector.runUpdateQuery();

					// If the related entity is dependent, then delete it too.
					EntityType depEntityType = getEntityType(uniqueCollectionID,
						change.getRelatedEntityTypeID()
					);
					// A dependent entity has no meaning without its parent link, so it is deleted
					// as well through a synthesized delete change with a temporary change ID.
					if (depEntityType != null && depEntityType.isDependent())
					{
						EntityChange deleteChange = new EntityChange(
							EntityChange.getNextTempChangeID(),
							4,
							2,
							1,
							change.getApprovalLevel(),
							false,
							false,
							change.getRelatedEntityTypeID(),
							change.getRelatedEntityID(),
							change.getUserID(),
							change.getTimeStamp()
						);
						invertedDataCommitEntityDelete(uniqueCollectionID, deleteChange, connector);
					}
					
					succeeded = true;
				}
			} catch (Exception exc) {
				debugOut("Exception in invertedDataCommitEntityMapChange():\n" + InsightUtilities.getStackTrace(exc));
				succeeded = false;
			}
			connector.close();
		}
		
		return succeeded;
	}
	
	/**
	 *	Commits the given entityMediaMapChange to the inverted data tables.
	 *
	 *	@param uniqueCollectionID	Which collection we are committing to.
	 *	@param change	EntityMediaMapChange to commit.
	 *	@param connector	Database connector to use for update queries.
	 *
	 *	@return True if the change was successfully committed to the inverted data.
	 */
	protected boolean invertedDataCommitEntityMediaMapChange(Integer uniqueCollectionID, EntityMediaMapChange change, DatabaseConnector connector) {

		boolean succeeded = false;

		if (change != null) {
			if (connector == null) {
				connector = getDatabaseConnector();
			}
			try {

				debugOut("Committing to inverted data: " + change);

				if (change.getChangeType() == 1) {
					StringBuffer fieldList = new StringBuffer();
					StringBuffer valueList = new StringBuffer();
					SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
					sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2, valueList, change.getEntityTypeID());
					sqlGenUtil.appendFieldAndValue(fieldList, "EntityID", 2, valueList, change.getEntityID());
					// The media ID is passed as a string, so the SQL generator formats it the same
					// way as the other numeric columns.
					sqlGenUtil.appendFieldAndValue(fieldList, "MediaID", 2, valueList, change.getMediaID() + "");
					connector.setQuery("INSERT INTO " + tableEntityToMediaMap
							+ " (" + fieldList.toString() + ")"
							+ " VALUES (" + valueList.toString() + ")");
					
					debugOut("New entity-to-media mapping cmd:\n" + connector.getQuery());
					connector.runUpdateQuery();

					succeeded = true;
				}
				else if (change.getChangeType() == 2) {
					connector.setQuery("DELETE FROM " + tableEntityToMediaMap
							+ " WHERE EntityTypeID = " + change.getEntityTypeID()
							+ " AND EntityID = " + change.getEntityID()
							+ " AND MediaID = " + change.getMediaID());
							
					debugOut("Remove entity-to-media mapping cmd:\n" + connector.getQuery());
					connector.runUpdateQuery();

					succeeded = true;
				}
				
			} catch (Exception exc) {
				debugOut("Exception in invertedDataCommitEntityMediaMapChange():\n" + InsightUtilities.getStackTrace(exc));
				succeeded = false;
			}
			connector.close();

			// Check if related media mapping changes are required.
			int primaryEntityTypeID = getPreferredEntityTypeID(uniqueCollectionID);
			EntityRelationship entityRelationship = getEntityRelationship(uniqueCollectionID, primaryEntityTypeID, change.getEntityTypeID());
			if (entityRelationship != null && entityRelationship.getPublishRelatedMedia()) {
				copyRelatedMediaMappingChanges(change, primaryEntityTypeID);
			}
		}

		return succeeded;		
	}
	
	/**
	 *	Copies the given entity media mapping change to the primary entities related to the changed entity.
	 *
	 *	@param change	EntityMediaMapChange to commit.
	 *	@param primaryEntityTypeID	Primary entity type.
	 *
	 *	@return True if the change was successfully committed to the inverted data.
	 */
	protected boolean copyRelatedMediaMappingChanges(EntityMediaMapChange change, int primaryEntityTypeID) {
		boolean succeeded = false;
		DatabaseConnector connector = null;

		try {
			
			debugOut("Copying related media mapping changes.");
	
			connector = getDatabaseConnector();
	
			if (change.getChangeType() == 1) {

				// Create a query that inserts mappings for each primary records related to the provided entity
				StringBuffer insertQuery = new StringBuffer();
				// For an add, one row is inserted per primary entity mapped to the changed entity,
				// all pointing at the same media ID.
				insertQuery.append("INSERT INTO " + tableEntityToMediaMap + "(EntityTypeID, EntityID, MediaID) ");
				insertQuery.append("SELECT " + primaryEntityTypeID + " AS EntityTypeID, " +
						tableEntityToEntityMap + ".EntityID AS EntityID, " +
						change.getMediaID() + " AS MediaID ");
				insertQuery.append("FROM " + tableEntityToEntityMap + ", " + tableEntityToMediaMap + " WHERE (");
				insertQuery.append(tableEntityToEntityMap + ".RelEntityTypeID = " +
						tableEntityToMediaMap + ".EntityTypeID AND ");
				insertQuery.append(tableEntityToEntityMap + ".RelEntityID = " +
						tableEntityToMediaMap + ".EntityID ");
				insertQuery.append(") AND (" + tableEntityToEntityMap + ".EntityTypeID = " +
						primaryEntityTypeID + ") ");
				insertQuery.append("AND (" + tableEntityToEntityMap + ".RelEntityTypeID = " +
						change.getEntityTypeID() + ") ");
				insertQuery.append("AND (" + tableEntityToEntityMap + ".RelEntityID = " +
						change.getEntityID() + ") ");
				insertQuery.append("AND (" + tableEntityToMediaMap + ".MediaID = ?)");

				connector.setQuery(insertQuery.toString(), new Long(change.getMediaID()));

				debugOut("Copy related media mappings query:\n" + connector.getQuery());
				int rowsInserted = -1;
				try {
					// An insert error is logged and the method still reports success.
					rowsInserted = connector.runUpdateQuerySafe();
				} catch (JdbcConnectorError jdbcErr) {
					debugOut("JdbcConnectorError while copying related media mappings: " + jdbcErr);
				}
				debugOut("Rows inserted = " + rowsInserted);

				succeeded = true;
			}

			else if (change.getChangeType() == 2) {
				// Select all mappings to be deleted and store them in a Vector.
				StringBuffer selectQuery;
				Vector mappingDataRows = new Vector();
				selectQuery = new StringBuffer();
				selectQuery.append("SELECT " + primaryEntityTypeID + " AS EntityTypeID, " +
						tableEntityToEntityMap + ".EntityID AS EntityID, " +
						change.getMediaID() + " AS MediaID ");
				selectQuery.append("FROM " + tableEntityToEntityMap + ", " + tableEntityToMediaMap + " WHERE (");
				selectQuery.append(tableEntityToEntityMap + ".EntityTypeID = " +
						tableEntityToMediaMap + ".EntityTypeID AND ");
				selectQuery.append(tableEntityToEntityMap + ".EntityID = " +
						tableEntityToMediaMap + ".EntityID ");
				selectQuery.append(") AND (" + tableEntityToEntityMap + ".EntityTypeID = " +
						primaryEntityTypeID + ") ");
				selectQuery.append("AND (" + tableEntityToEntityMap + ".RelEntityTypeID = " +
						change.getEntityTypeID() + ") ");
				selectQuery.append("AND (" + tableEntityToEntityMap + ".RelEntityID = " +
						change.getEntityID() + ") ");
				selectQuery.append("AND (" + tableEntityToMediaMap + ".MediaID = " +
						change.getMediaID() + ")");
				connector.setQuery(selectQuery.toString());

				debugOut("Select parent media mappings query:\n" + connector.getQuery());
				connector.runQuery();
				while (connector.more()) {
					try {
						// Each row is stored as {entity type ID, entity ID, media ID}.
						long[] mappingData = new long[3];
						mappingData[0] = connector.getIntegerField("EntityTypeID");
						mappingData[1] = connector.getLongField("EntityID");
						mappingData[2] = connector.getLongField("MediaID");
						mappingDataRows.addElement(mappingData);
					} catch (Exception exc) {
						debugOut("Exception getting existing parent entity media mappings:\n" +
							InsightUtilities.getStackTrace(exc));
					}
					connector.next();
				}
				
				// Delete rows from the parent entity media-mapping table.
				if (mappingDataRows.size() > 0) {
					StringBuffer deleteQuery = new StringBuffer("DELETE FROM " +
							tableEntityToMediaMap + " WHERE (");
					// For example, two rows produce WHERE ((EntityTypeID=a AND EntityID=b AND
					// MediaID=c) OR (...)).
					for (int i = 0; i < mappingDataRows.size(); i++) {
						long[] mappingData = (long[])mappingDataRows.elementAt(i);
						if (i > 0) {
							deleteQuery.append(" OR ");
						}
						deleteQuery.append("(EntityTypeID=" + mappingData[0] + " AND EntityID=" +
							mappingData[1] + " AND MediaID=" + mappingData[2] + ")");
					}
					deleteQuery.append(")");
					connector.setQuery(deleteQuery.toString());
	
					debugOut("Delete parent media mappings query:\n" + connector.getQuery());
					int rowsDeleted = -1;
					try {
						rowsDeleted = connector.runUpdateQuerySafe();
					} catch (JdbcConnectorError jdbcErr) {
						debugOut("JdbcConnectorError while deleting parent media mappings: " + jdbcErr);
					}
					debugOut("Rows deleted = " + rowsDeleted);
				}
				
				succeeded = true;
			}

			// Reaching this line means success for any change type, including types other than 1
			// and 2.
			succeeded = true;
		} catch (Exception exc) {
			debugOut("Exception in copyRelatedMediaMappingChanges():\n" + InsightUtilities.getStackTrace(exc));
			succeeded = false;
		} finally {
			connector.close();
		}

		return succeeded;
	}

	/**
	 *	Removes information about an entity from the inverted data tables.
	 *
	 *	@param uniqueCollectionID	Which collection we are committing to.
	 *	@param change	EntityChange to commit.
	 *	@param connector	Database connector to use for update queries.
	 *	
	 *	@return True if the change was successfully committed to the inverted data.
	 */
	protected boolean invertedDataCommitEntityDelete(Integer uniqueCollectionID, EntityChange change, DatabaseConnector connector) {

		boolean succeeded = false;

		if (change != null) {
			if (connector == null) {
				connector = getDatabaseConnector();
			}
			try {

				// Only category 4 is acted on. Any other change returns false and is not counted
				// as committed.
				if (change.getChangeCategory() == 4) {
					debugOut("Committing to inverted data: [ETID: " + change.getEntityTypeID() + ", EID: " + change.getEntityID() + "]-DELETE ENTITY");

					// Delete the dependent entities related to the entity being deleted.
					Vector dependents = (Vector)medeBackend.getDependentEntities(change);

					// Dependents are deleted before their parent, with the same approval level,
					// user and timestamp as the parent change.
					for (int i = 0; dependents != null && i < dependents.size(); i++)
					{
						Entity dependentEntity = (Entity)dependents.get(i);
						EntityChange deleteChange = new EntityChange(
							EntityChange.getNextTempChangeID(),
							4,
							2,
							1,
							change.getApprovalLevel(),
							false,
							false,
							dependentEntity.getEntityTypeID(),
							dependentEntity.getEntityID(),
							change.getUserID(),
							change.getTimeStamp()
						);
						invertedDataCommitEntityDelete(uniqueCollectionID, deleteChange, connector);
					}

					// Delete the entity related value mappings
					connector.setQuery("DELETE FROM " + tableValueToEntityMap
							+ " WHERE ((" + "EntityTypeID = " + change.getEntityTypeID()
							+ " AND EntityID = " + change.getEntityID() + ") OR ("
							+ "RelEntityTypeID = " + change.getEntityTypeID()
							+ " AND RelEntityID = " + change.getEntityID() + ") OR ("
							+ "ParentEntityTypeID = " + change.getEntityTypeID()
							+ " AND ParentEntityID = " + change.getEntityID()
							+ ")) AND UniqueCollectionID = " + uniqueCollectionID);
							
					debugOut("Delete from " + tableValueToEntityMap + " cmd:\n" + connector.getQuery());
					connector.runUpdateQuery();
					connector.close();

					// Delete the entity related term mappings
					connector.setQuery("DELETE FROM " + tableTermToEntityMap
							+ " WHERE EntityTypeID = " + change.getEntityTypeID()
							+ " AND EntityID = " + change.getEntityID()
							+ " AND UniqueCollectionID = " + uniqueCollectionID);
							
					debugOut("Delete from " + tableTermToEntityMap + " cmd:\n" + connector.getQuery());
					connector.runUpdateQuery();
					connector.close();
							
					// Delete the entity related entity mappings
					connector.setQuery("DELETE FROM " + tableEntityToEntityMap
							+ " WHERE ((EntityTypeID = " + change.getEntityTypeID()
							+ " AND EntityID = " + change.getEntityID() + ")"
							+ " OR (RelEntityTypeID = " + change.getEntityTypeID()
							+ " AND RelEntityID = " + change.getEntityID() + ")"
							+ ") AND UniqueCollectionID = " + uniqueCollectionID);
							
					debugOut("Delete from " + tableEntityToEntityMap + " cmd:\n" + connector.getQuery());
					connector.runUpdateQuery();
					connector.close();
								
					// Delete mappings to media associated with the deleted entity
					connector.setQuery("DELETE FROM " + tableEntityToMediaMap
							+ " WHERE (EntityTypeID = " + change.getEntityTypeID()
							+ " AND EntityID = " + change.getEntityID() + ")");
							
					debugOut("Delete from " + tableEntityToMediaMap + " cmd:\n" + connector.getQuery());
					connector.runUpdateQuery();

					// Dependent entity deletes are written back as inverted data commits.
					EntityType entityType = getEntityType(uniqueCollectionID, change.getEntityTypeID());
					// Only deletes of dependent entities are written back to the change table,
					// flagged as already committed to inverted data.
					if (entityType != null && entityType.isDependent()) {
						change.setInvertedDataCommit(true);
						medeBackend.writeEntityChange(uniqueCollectionID, change, connector, true, null);
					}
					connector.close();

					// Delete the entity from ISCOLLECTIONENTITYMAP
					connector.setQuery("DELETE FROM ISCOLLECTIONENTITYMAP WHERE (EntityTypeID = "+change.getEntityTypeID() +" AND EntityID = "+change.getEntityID() + " AND UniqueCollectionID = " + uniqueCollectionID + ")");
					connector.runUpdateQuery();

					succeeded = true;
				}
			} catch (Exception exc) {
				debugOut("Exception in invertedDataCommitEntityDelete():\n" + InsightUtilities.getStackTrace(exc));
				succeeded = false;
			}
			connector.close();
		}
		
		return succeeded;
	}

	/**
	 *	Gets the max value ID in the values table.
	 *
	 *	@return	The max value ID.
	 */
	protected long getMaxValueID() {
		// Each call opens a new connector for the max lookup.
		return TrinityIndexer.getMaxValueID(getDatabaseConnector(), tableValues);
	}

	/**
	 *	Gets the max term ID in the terms table.
	 *
	 *	@return	The max term ID in the terms table.
	 */
	protected long getMaxTermID() {
		// Like getMaxValueID, each call uses its own connector.
		return TrinityIndexer.getMaxTermID(getDatabaseConnector(), tableTerms);
	}
	
	/**
	 *  Adds a mapping between a value and a specific entity in the value-to-entity mapping and values tables.
	 *
	 *	@param uniqueCollectionID	Which collection we are adding to.
	 *  @param fullValue	The value to map.
	 *  @param entityTypeID	The entity type ID to map the value to.
	 *  @param entityID	The entity ID to map the value to.
	 *  @param field	The field that contains the value.
	 *	@param grouping		The grouping of the value.
	 *	@param preferred	Whether this is a preferred value mapping.
	 *	@param enabled		Whether this value is enabled (valid), as opposed to a "bad" value that might be indexed.
	 *
	 *  @return The value ID of the new mapping (or the ID of the value if it already exists in the value table), or zero on error.
	 */
	protected long addValueMapping(Integer uniqueCollectionID, String fullValue, int entityTypeID, long entityID,
			Field field, String grouping, boolean preferred, boolean enabled) {
			
		long valueID = 0;
		// The trimmed text is what is matched and stored. "abc " and "abc" share one value.
		String value = fullValue.trim();
		DatabaseConnector connector = getDatabaseConnector();
		
		try {
			
			// If the value does not currently exist in the values table, then we need to add
			//	a new value for it.
			boolean valueFound = false;

			if (field.fieldType == 2) {
				connector.setQuery("SELECT ValueID, ValueNumber FROM " + tableValues
						+ " WHERE (ValueNumber = " + value + " AND FieldID = " + field.fieldID + " AND Enabled = " + (enabled ? "1" : "0") + " AND UniqueCollectionID = " + uniqueCollectionID + ")");
			}
			else {
				connector.setQuery("SELECT ValueID, ValueText FROM " + tableValues
						+ " WHERE (ValueText = " + prepStringForQuery(value) + " AND FieldID = " + field.fieldID + " AND Enabled = " + (enabled ? "1" : "0") + " AND UniqueCollectionID = " + uniqueCollectionID + ")");
			}
			// Throws NumberFormatException for a non-number. The catch below turns that into a 0
			// return, and nothing is written.
			if (field.fieldType == 2) {
				checkNumericValue(value);
			}

			connector.runQuery();
			while (connector.more()) {
				if (field.fieldType == 2) {
					valueID = connector.getLongField("ValueID");
					valueFound = true;
					break;
				}
				String valueText = (String)connector.getFieldByName("ValueText");
				// The database match is checked again with an exact Java equals. Only a row
				// identical to the trimmed text is reused.
				if (valueText != null && valueText.equals(value)) {
					valueID = connector.getLongField("ValueID");
					valueFound = true;
					break;
				}
				connector.next();
			}
			connector.close();

			SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

			if (!valueFound) {
				// This is a new value, so we need to add it to the value table.
				StringBuffer fieldList = new StringBuffer();
				StringBuffer valueList = new StringBuffer();

				// New IDs are max + 1. For example, a largest ValueID of 41 gives 42.
				valueID = getMaxValueID() + 1;
				
				sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, uniqueCollectionID.toString());
				sqlGenUtil.appendFieldAndValue(fieldList, "ValueID", 2, valueList, "" + valueID);
				sqlGenUtil.appendFieldAndValue(fieldList, "FieldID", 2, valueList, "" + field.fieldID);
				sqlGenUtil.appendFieldAndValue(fieldList, "Enabled", 2, valueList, enabled ? "1" : "0");
				if (field.fieldType == 2) {
					sqlGenUtil.appendFieldAndValue(fieldList, "ValueNumber", 2, valueList, value);
				}
				else {
					sqlGenUtil.appendFieldAndValue(fieldList, "ValueText", 1, valueList, value);
				} 
					
				// Date fields also store a Julian start and end, so that range searches work. If
				// parsing fails, the value is stored without them.
				if (field.isDate()) {
					FuzzyDateJulianRange fuzzyDateJulianRange = UcbFuzzyDateMachine.getFuzzyDateJulianRange(value);
					if (fuzzyDateJulianRange != null) {
						sqlGenUtil.appendFieldAndValue(fieldList, "ValueDate_Start", 2, valueList, fuzzyDateJulianRange.getStartJulian() + "");
						sqlGenUtil.appendFieldAndValue(fieldList, "ValueDate_End", 2, valueList, fuzzyDateJulianRange.getEndJulian() + "");
					}
					else {
						debugOut("getFuzzyDataJulianRange failed.");
					}
				}

				connector.setQuery("INSERT INTO " + tableValues
						+ " (" + fieldList.toString() + ")"
						+ " VALUES (" + valueList.toString() + ")");
						
				debugOut("Insert new value '" + value + "' cmd:\n" + connector.getQuery());
				connector.runUpdateQuery();
				connector.close();
			}
			
			// Now that we have a valueID, map it to the entity.
			StringBuffer fieldList = new StringBuffer();
			StringBuffer valueList = new StringBuffer();
				
			sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, uniqueCollectionID.toString());
			sqlGenUtil.appendFieldAndValue(fieldList, "ValueID", 2, valueList, "" + valueID);
			sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2, valueList, entityTypeID);
			sqlGenUtil.appendFieldAndValue(fieldList, "EntityID", 2, valueList, entityID);
			// Zero Rel and Parent IDs mark a direct mapping of the value to the entity itself, not
			// an inherited one.
			sqlGenUtil.appendFieldAndValue(fieldList, "RelEntityTypeID", 2, valueList, "0");
			sqlGenUtil.appendFieldAndValue(fieldList, "RelEntityID", 2, valueList, "0");
			sqlGenUtil.appendFieldAndValue(fieldList, "ParentEntityTypeID", 2, valueList, "0");
			sqlGenUtil.appendFieldAndValue(fieldList, "ParentEntityID", 2, valueList, "0");
			sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder", 2, valueList, "0");
			sqlGenUtil.appendFieldAndValue(fieldList, "Preferred", 2, valueList, preferred ? "1" : "0");
			sqlGenUtil.appendFieldAndValue(fieldList, "Grouping", 1, valueList, grouping);
				
			connector.setQuery("INSERT INTO " + tableValueToEntityMap
					+ " (" + fieldList.toString() + ")"
					+ " VALUES (" + valueList.toString() + ")");
						
			debugOut("Map value-to-entity cmd:\n" + connector.getQuery());
			connector.runUpdateQuery();
			connector.close();


		} catch (Exception exc) {
			debugOut("Exception in addValueMapping():\n" + InsightUtilities.getStackTrace(exc));
			// Zero signals failure to callers, which then disable direct updates.
			valueID = 0;
		}
		connector.close();

		return valueID;
	}

	/**
	 *  Removes a mapping between a value and a specific entity from the value-to-entity mapping table.
	 *
	 *	@param uniqueCollectionID	Which collection we are removing from.
	 *  @param fullValue	The value to un-map.
	 *  @param entityTypeID	The entity type to un-map the value from.
	 *  @param entityID	The entity ID to un-map the value from.
	 *  @param field	The field that contains the value.
	 *	@param grouping		The grouping of the value.
	 *	@param enabled		Whether this value is enabled (valid), as opposed to a "bad" value that might be indexed.
	 *
	 *  @return The value ID of the removed mapping or zero if no mapping was removed.
	 */
	protected long removeValueMapping(Integer uniqueCollectionID, String fullValue, int entityTypeID, long entityID, Field field, String grouping, boolean enabled) {
		long valueID = 0;
		String value = fullValue.trim();
		DatabaseConnector connector = getDatabaseConnector();
		
		try {
		
			boolean valueFound = false;

			if (field.fieldType == 2) {
				connector.setQuery("SELECT ValueID, ValueNumber FROM " + tableValues
						+ " WHERE (ValueNumber = " + value + " AND FieldID = " + field.fieldID + " AND Enabled = " + (enabled ? "1" : "0") + " AND UniqueCollectionID = " + uniqueCollectionID + ")");
			}
			else {
				connector.setQuery("SELECT ValueID, ValueText FROM " + tableValues
						+ " WHERE (ValueText = " + prepStringForQuery(value) + " AND FieldID = " + field.fieldID + " AND Enabled = " + (enabled ? "1" : "0") + " AND UniqueCollectionID = " + uniqueCollectionID + ")");
			}
			if (field.fieldType == 2) {
				checkNumericValue(value);
			}
			connector.runQuery();
			while (connector.more()) {
				if (field.fieldType == 2) {
					valueID = connector.getLongField("ValueID");
					valueFound = true;
					break;
				}
				String valueText = (String)connector.getFieldByName("ValueText");
				if (valueText != null && valueText.equals(value)) {
					valueID = connector.getLongField("ValueID");
					valueFound = true;
					break;
				}
				connector.next();
			}
			connector.close();

			// Only the entity's direct mapping is removed. Inherited rows are handled by the
			// direct update or by flattening.
			if (valueFound) {
				connector.setQuery("DELETE FROM " + tableValueToEntityMap
						+ " WHERE ValueID = " + valueID 
						+ " AND EntityTypeID = " + entityTypeID
						+ " AND EntityID = " + entityID 
						+ " AND (RelEntityTypeID = 0 OR RelEntityID = 0)"
						+ " AND UniqueCollectionID = " + uniqueCollectionID);

						
				debugOut("Remove value-to-entity mapping cmd:\n" + connector.getQuery());
				connector.runUpdateQuery();
				connector.close();
			}

		} catch (Exception exc) {
			debugOut("Exception in removeValueMapping():\n" + InsightUtilities.getStackTrace(exc));
			valueID = 0;
		}
		connector.close();

		return valueID;
	}

	/**
	 *	Gets and returns a list of entities that are dependent on EntityChanges in the provided list of changes 
	 *	as well as the entities provided in the list of changes.
	 *
	 *	@param uniqueCollectionID	The collection that the change relates to.
	 *	@param entityChanges	The list of EntityChanges.
	 *
	 *	@return The list containing all affected entities.
	 */
	protected List getAllEntityAncestors(Integer uniqueCollectionID, List entityChanges) {
		
		debugOut("Get modified entity ancestors.");
		
		List ancestors = null;
		// Keyed by entity key string, so an entity reached through several paths appears once.
		Map uniqueMap = new HashMap();  // used to ensure that no duplicates are inserted
		
		if (entityChanges != null && entityChanges.size() > 0) {
			DatabaseConnector connector = getDatabaseConnector();
			try {
				// Prep the entity IDs for a query
				List entitySubClauseList = MedeConnector.createEntitiesSubClauseList(entityChanges, tableValueToEntityMap, "RelEntityTypeID", "RelEntityID");

				SqlQueryGenerator query = getQueryGenerator();
				query.setDistinctKeyword("DISTINCT");
				query.addTable(tableValueToEntityMap, new String[]{"EntityTypeID", "EntityID"});
				
				// See if the entity is the RelEntity of any of the EntityChanges.
				query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
				for (int i = 0; i < entitySubClauseList.size(); i++) {
					String entitySubClause = (String)entitySubClauseList.get(i);
					int whereId = query.appendToWhere(entitySubClause);
					connector.setQuery(query.getQuery(true));

					query.removeWhereAppendage(whereId);
					debugOut("Get entity ancestors query:\n" + connector.getQuery());

					connector.runQuerySafe();
					while (connector.more()) {
						Entity entity = new Entity(connector.getIntegerField("EntityTypeID"), connector.getLongField("EntityID"));
						uniqueMap.put(entity.getEntityKeyString(), entity);
						connector.next();
					}
					connector.close();
				}

				// See also if the entity exists as the RelEntity in the entity-to-entity mapping table.
				entitySubClauseList = MedeConnector.createEntitiesSubClauseList(entityChanges, tableEntityToEntityMap, "RelEntityTypeID", "RelEntityID");
				query = getQueryGenerator();
				query.setDistinctKeyword("DISTINCT");
				query.addTable(tableEntityToEntityMap, new String[]{"EntityTypeID", "EntityID"});
				for (int i = 0; i < entitySubClauseList.size(); i++) {
					String entitySubClause = (String)entitySubClauseList.get(i);
					int whereId = query.appendToWhere(entitySubClause);
					connector.setQuery(query.getQuery(true));

					query.removeWhereAppendage(whereId);
					debugOut("Get ancestors of entities w\\out native values query:\n" + connector.getQuery());

					connector.runQuerySafe();
					while (connector.more()) {
						Entity entity = new Entity(connector.getIntegerField("EntityTypeID"), connector.getLongField("EntityID"));
						uniqueMap.put(entity.getEntityKeyString(), entity);
						connector.next();
					}
					connector.close();
				}

				// The changed entities themselves are affected too.
				for (int i = 0; i < entityChanges.size(); i++) {
					// Each change supplies its own entity, so the changed entities are always in
					// the result.
					Entity entity = new Entity(((EntityKey)entityChanges.get(i)).getEntityTypeID(), ((EntityKey)entityChanges.get(i)).getEntityID());
					uniqueMap.put(entity.getEntityKeyString(), entity);
				}

			} catch (Exception exc) {
				debugOut("Exception in getAllEntityAncestors():\n" + InsightUtilities.getStackTrace(exc));
			} catch (Error err) {
				debugOut("Error in getAllEntityAncestors():\n" + InsightUtilities.getStackTrace(err));
			}
			connector.close();
		}

		if (!uniqueMap.isEmpty()) {
			ancestors = new ArrayList(uniqueMap.values());
		}
		else {
			// Never returns null. The result is empty when there are no changes or every query
			// failed.
			ancestors = new ArrayList(1);
		}
		
		debugOut("Modified entity ancestors retrieved.");

		return ancestors;
	}

	/**
	 *	"Flattens" the provided entities so that their related entity mapping table contains
	 * records of distant relationships that are derived from joining other entity and value records.  
	 *
	 *	@param uniqueCollectionID	The collection to flatten for.
	 *	@param ancestors	List of ancestors of the changed entities.
	 *  @param valueIDs	List of value IDs that have changed, or null to flatten all values.
	 */
	protected void doEntityFlattening(Integer uniqueCollectionID, List ancestors, List valueIDs) {
		
		debugOut("Flatten entities.");
		
		// An empty ancestor list does nothing, so no connector is opened.
		if (ancestors != null && ancestors.size() > 0) {
			DatabaseConnector connector = getDatabaseConnector();
			SqlBatchController sqlBatchController = null;
			try {
				Map entityMap = new TreeMap();

				// Get an entity mappings tree, which is a multi-level Entity-to-Entity map.
				debugOut("Registering entity relationships.");
				// Builds the whole relation tree first, then generates copy commands for every
				// ancestor against that complete tree.
				for (int i = 0; ancestors != null && i < ancestors.size(); i++) {
					registerEntityMappings(uniqueCollectionID, entityMap, (Entity)ancestors.get(i), connector, valueIDs);
				}
				
				// Cascade scan to all related entities for each entity and insert a row
				//	for each new distant relationship found.
				debugOut("Gathering related entity copy commands.");
				List sqlCommands = null;
				// Commands are buffered and executed in groups of 100.
				sqlBatchController = new SqlBatchController(getDatabaseConnector(), 100);
				
				debugOut("Executing related entity copy commands");
				SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
				for (int i = 0; ancestors != null && i < ancestors.size(); i++) {
					Entity entity = (Entity)ancestors.get(i);

					if(entityMap.containsKey(entity)){	
						EntityIndexer.setRelatedEntities(entityMap, entity);
						EntityIndexer.getRelatedEntitySqlCommands(uniqueCollectionID, entity, sqlCommands, tableValueToEntityMap, false, sqlBatchController, sqlGenUtil);
					}
				}

			} catch (Exception exc) {
				debugOut("Exception in flattenEntities():\n" + InsightUtilities.getStackTrace(exc));
			} catch (Error err) {
				debugOut("Error in flattenEntities():\n" + InsightUtilities.getStackTrace(err));
			} finally {
				// Execute remaining commands and stop the batch controller.
				try
				{
					if (sqlBatchController != null) {
						// Commands still buffered are run even after an exception, so the rows
						// already generated are not lost.
						sqlBatchController.executeRemainingCommands();
					}
				}
				catch (Exception exc2)
				{
				}
				if (sqlBatchController != null) {
					// The batch controller is stopped in every case.
					sqlBatchController.setStillNeeded(false);
				}
			}
			connector.close();
		}
			
		debugOut("Entity flattening complete.");
	}
	
	/**
	 *	Registers the entity-to-entity mappings of the specified entity and, recursively, of its related entities.
	 *
	 *	@param uniqueCollectionID	The collection this entity belongs to.
	 *	@param entityMap	The map/tree of entity-to-entity mappings.
	 *	@param entity	The entity to check for related entities.
	 *	@param connector	Connector to use for any database commands if necessary
	 *  @param valueIDs	List of value IDs that have changed, or null to register all values.
	 */
	protected void registerEntityMappings(Integer uniqueCollectionID, Map entityMap, Entity entity, DatabaseConnector connector, List valueIDs) {

		if (entityMap == null || entity == null) {
			return;
		}

		if (connector == null) {
			connector = getDatabaseConnector();
		}

		try {
			// An entity already in the map is not queried again. This also ends the recursion on
			// cyclic relations.
			if (!entityMap.containsKey(entity)) {

				boolean mappingsDetected = false;

				// Mappings to related entities that have values.
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable(tableEntityToEntityMap, "*");
				query.addTable(tableValueToEntityMap, new String[]{"ValueID", "Preferred", "DisplayOrder"});
				query.addJoin(tableEntityToEntityMap, new String[]{"RelEntityTypeID", "RelEntityID"}, tableValueToEntityMap, new String[]{"EntityTypeID", "EntityID"}, 0);
				query.appendToWhere("(" + tableValueToEntityMap + ".RelEntityTypeID = 0 OR "
						 + tableValueToEntityMap + ".RelEntityID = 0)"
						+ " AND " + tableEntityToEntityMap + ".EntityTypeID = " + entity.getEntityTypeID()
						+ " AND " + tableEntityToEntityMap + ".EntityID = " + entity.getEntityID());
				connector.setQuery(query.getQuery());

				debugOut("Get entity mappings query:\n" + connector.getQuery());
				connector.runQuerySafe();
				while (connector.more()) {
					mappingsDetected = true;
					long valueID = connector.getLongField("ValueID");
					EntityValueDetails entityValueDetails = null;
					// With a value filter, only changed values carry details. Other related
					// entities are still registered, but without a value.
					if (valueIDs == null || valueIDs.contains(new Long(valueID))) {
						entityValueDetails = new EntityValueDetails(valueID, connector.getIntegerField("DisplayOrder"), connector.getBooleanField("Preferred"));
					}
					EntityIndexer.registerEntityMapping(entityMap,
						// key is the primary entity
						new Entity(connector.getIntegerField("EntityTypeID"), connector.getLongField("EntityID")),
						// value is the related entity
						new Entity(connector.getIntegerField("RelEntityTypeID"), connector.getLongField("RelEntityID")),
						entityValueDetails
					);
					connector.next();
				}
				connector.close();

				// Mappings to related entities with no values are registered too, so deeper
				// relations are reached.
				query = getQueryGenerator();
				query.addTable(tableEntityToEntityMap, "*");
				query.appendToWhere(tableEntityToEntityMap + ".EntityTypeID = " + entity.getEntityTypeID()
						+ " AND " + tableEntityToEntityMap + ".EntityID = " + entity.getEntityID()
				);
				connector.setQuery(query.getQuery());

				debugOut("Get entity mappings w\\out values query:\n" + connector.getQuery());
				connector.runQuerySafe();
				while (connector.more()) {
					mappingsDetected = true;
					EntityIndexer.registerEntityMapping(entityMap,
						// key is the primary entity
						new Entity(connector.getIntegerField("EntityTypeID"), connector.getLongField("EntityID")),
						// value is the related entity
						new Entity(connector.getIntegerField("RelEntityTypeID"), connector.getLongField("RelEntityID")),
						// no value details
						null);
					connector.next();
				}
				connector.close();

				// The placeholder puts a key for the entity in the map, so it is not queried again
				// and is still flattened.
				if (!mappingsDetected) {
					// If no mappings were detected then we have to put in a dummy record
					//	for the entity with no related entity or value details.
					EntityIndexer.registerEntityMapping(entityMap,
						// key is the primary entity
						new Entity(entity.getEntityTypeID(), entity.getEntityID()),
						// no related entity
						null,
						// no value details
						null);
				}
			}

			// Check to see if each entity linked to this entity has already been checked.
			List relEntities = (List)entityMap.get(entity);
			// Recursion follows each related entity to build the multi-level tree.
			for (int i = 0; relEntities != null && i < relEntities.size(); i++) {
				registerEntityMappings(uniqueCollectionID, entityMap, (Entity)relEntities.get(i), connector, valueIDs);
			}
		} catch (Exception exc) {
			debugOut("Exception in registerEntityMappings():\n" + InsightUtilities.getStackTrace(exc));
		} catch (Error err) {
			debugOut("Error in registerEntityMappings():\n" + InsightUtilities.getStackTrace(err));
		}

		connector.close();
	}

	/**
	*	Processes the term indexing of the affected entities and objects and then marks the
	*	changes as fully committed.
	*/
	
	protected void processTermIndexing(MedeTermProcessorDetails medeTermProcessorDetails) {
		Integer uniqueCollectionID = medeTermProcessorDetails.uniqueCollectionID;
		List entitySubClauseList = medeTermProcessorDetails.entitySubClauseList;
		List fieldIDs = medeTermProcessorDetails.fieldIDs;
		List objectsSubClauseList = medeTermProcessorDetails.objectsSubClauseList;
		List objectIDStrList = medeTermProcessorDetails.objectIDStrList;
		List changeIDStrList = medeTermProcessorDetails.changeIDStrList;

		long prevTime = System.currentTimeMillis();

		DatabaseConnector connector = getDatabaseConnector();
		try {
			// Clear the TermToEntity mapping table for related entity entries of ancestors
			debugOut("Clearing term mappings of ancestors.");
			// Term rows of the affected entities are removed first, limited to the changed fields
			// when known. They are rewritten below.
			for (int i = 0; i < entitySubClauseList.size(); i++) {
	
				String entitySubClause = (String) entitySubClauseList.get(i);

				connector.setQuery("DELETE FROM " + tableTermToEntityMap
						+ " WHERE (" + entitySubClause + ")" 
						+ " AND UniqueCollectionID = " + uniqueCollectionID
						+ (fieldIDs != null ? (" AND FieldID IN (" + InsightUtilities.getListString(fieldIDs) + ")") : ""));

				debugOut("Delete term mappings of ancestors cmd:\n" + connector.getQuery());
				connector.runUpdateQuerySafe();
				connector.close();
			}
			debugOut("\n\n\n***");
			long nextTime = System.currentTimeMillis();
			debugOut("*** Total time to clear term mappings of ancestors: " + (nextTime - prevTime));
			prevTime = nextTime;
			debugOut("***\n\n\n");

			// Parse through the affected values and reindex their influences.
			doTermIndexing(uniqueCollectionID, entitySubClauseList, fieldIDs);

			debugOut("\n\n\n***");
			nextTime = System.currentTimeMillis();
			debugOut("*** Total time to re-term index the affected entities: " + (nextTime - prevTime));
			prevTime = nextTime;
			debugOut("***\n\n\n");

			// Object-level term tables are rebuilt only when objects of the preferred type
			// changed.
			if(objectsSubClauseList!=null){
				// Clear the old table of entries of objects w/ changed related entities.
				debugOut("Clearing legacy table " + tableTermToObjectMap + " of changed objects.");
				for (int i = 0; i < objectIDStrList.size(); i++)
				{
					String objectIDStr = (String) objectIDStrList.get(i);
					connector.setQuery("DELETE FROM " + tableTermToObjectMap
							+ " WHERE ObjectID IN (" + objectIDStr + ")"
							+ (fieldIDs != null ? (" AND FieldID IN (" + InsightUtilities.getListString(fieldIDs) + ")") : ""));
					debugOut("Remove changed objects from " + tableTermToObjectMap + ":\n" + connector.getQuery());
					connector.runUpdateQuerySafe();
					connector.close();
				}

				debugOut("\n\n\n***");
				nextTime = System.currentTimeMillis();
				debugOut("*** Total time to clear legacy table TermToObjectMap: " + (nextTime - prevTime));
				prevTime = nextTime;
				debugOut("***\n\n\n");

				// Copy the term-to-entity mapping table records of changed objects
				//	into the term-to-object mapping table.
				debugOut("Updating legacy table " + tableTermToObjectMap + ".");
				for (int i = 0; i < objectsSubClauseList.size(); i++)
				{
					String objectsSubClause = (String) objectsSubClauseList.get(i);

					connector.setQuery("INSERT INTO " + tableTermToObjectMap
							+ " (UniqueCollectionID, TermID, ObjectID, FieldID, Grouping)"
							+ " SELECT DISTINCT UniqueCollectionID" 
							+ ", TermID"
							+ ", EntityID AS ObjectID" 
							+ ", FieldID" 
							+ ", Grouping"
							+ " FROM " + tableTermToEntityMap
							+ " WHERE (" + objectsSubClause + ")"
							+ " AND UniqueCollectionID = " + uniqueCollectionID
							+ (fieldIDs != null ? (" AND FieldID IN (" + InsightUtilities.getListString(fieldIDs) + ")") : ""));
					
					debugOut("Update " + tableTermToObjectMap + " command:\n" + connector.getQuery());
					connector.runUpdateQuerySafe();
					connector.close();
				}

				debugOut("\n\n\n***");
				nextTime = System.currentTimeMillis();
				debugOut("*** Total time to update legacy table TermToObjectMap: " + (nextTime - prevTime));
				prevTime = nextTime;
				debugOut("***\n\n\n");
			}
		} catch (Exception exc) {
			debugOut("Exception in processTermIndexing():\n" + InsightUtilities.getStackTrace(exc));
		} catch (Error err) {
			debugOut("Error in processTermIndexing():\n" + InsightUtilities.getStackTrace(err));
		}
		connector.close();

		// Runs even after an exception above. A null list is passed when terms were indexed in the
		// foreground.
		medeBackend.markChangesCommittedFullState(changeIDStrList);
	}
	

	/**
	 *	Parses through the affected values and reindexes their influences.
	 *
	 *	@param uniqueCollectionID	Which collection we are committing to.
	 *	@param entitySubClauseList	List of sub-clauses with the affected entities' IDs.
	 *  @param fieldIDs	Field IDs may be optionally specified.  Only values in these fields will be term-indexed.  If null, then ALL value records for the entities will be re-indexed.
	 */
	protected void doTermIndexing(Integer uniqueCollectionID, List entitySubClauseList, List fieldIDs) {

		debugOut("Term index the entities.");

		DatabaseConnector connector = getDatabaseConnector();
		try {

			// One chunk of entity IDs per pass. Terms are written after each chunk, which keeps
			// the term map small.
			for (int k = 0; k < entitySubClauseList.size(); k++) {
			
				String entitySubClause = (String)entitySubClauseList.get(k);
		
				// Holds the mappings of terms to entities for a single iteration.
				Map ttiMap = new TreeMap();
				Collection termsToIndex = ttiMap.values();

				boolean allValuesNull = true;

				debugOut("Reading values to parse for terms.");
				
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable(tableValues, (String[])null, "*");
				query.addTable(tableValueToEntityMap, (String[])null, new String[]{"EntityTypeID", "EntityID", "Grouping"});
				query.addTable("IRTYPES", (String[])null, "TypeCode");
				query.addJoin(tableValueToEntityMap, tableValues, "ValueID", 0);
				query.addJoin(tableValues, "IRFIELDS", new String[]{"FieldID"}, 0);
				query.addJoin("IRFIELDS", new String[]{"FieldType"}, "IRTYPES", new String[]{"TypeID"}, 0);
				String subClause = new StringBuffer().append("(IRFIELDS.KeywordSearchable = 1) AND (").append(entitySubClause).append(")").toString();
				query.appendToWhere(subClause);
				if (fieldIDs != null) {
					query.appendToWhere(new StringBuffer().append(tableValues).append(".FieldID IN (").append(InsightUtilities.getListString(fieldIDs)).append(")").toString());
				}
				query.appendToWhere(new StringBuffer().append(tableValues).append(".UniqueCollectionID = ").append(uniqueCollectionID).toString());
				// Ordering by ValueID lets consecutive rows of the same value reuse the terms
				// already parsed.
				query.addOrderBy(tableValues, "ValueID");
				connector.setQuery(query.getQuery());

				debugOut(new StringBuffer().append("Get terms query:\n").append(connector.getQuery()).toString());
				connector.runQuerySafe();
				long prevValueID = -1;
				Vector prevTerms = null;
				while (connector.more()) {
					String value;
					try
					{
						value = TrinityConnector.getFieldValue(connector);
					}
					catch (Exception exc2)
					{
						// A row whose value cannot be read is skipped.
						value = null;
					}
					if (value != null)
					{
						allValuesNull = false;

						long valueID = connector.getLongField("ValueID");

						Vector terms;
						if (valueID == prevValueID)
						{
							terms = prevTerms;
						}
						else
						{
							value = value.trim();

							terms = getValueTerms(uniqueCollectionID, valueID, value);
							if (terms == null)
							{
								// Parses into terms, leaving out stop-list words, and caches the
								// result for long values.
								terms = EntityIndexer.parseTerms(value, this.stopList);
								putValueTerms(uniqueCollectionID, valueID, value, terms);
							}
							prevValueID = valueID;
							prevTerms = terms;
						}

						int entityTypeID = connector.getIntegerField("EntityTypeID");
						long entityID = connector.getLongField("EntityID");
						String grouping = connector.getField("Grouping");
						EntityIndexer.registerTerms(ttiMap, terms, entityTypeID, entityID, connector.getIntegerField("FieldID"), grouping);
					}
					connector.next();
                }
				connector.close();

				if (allValuesNull) {
					debugOut("No terms found.");
				}

				debugOut("Writing the terms.");
							
				Iterator terms = termsToIndex.iterator();

				int i = 0;
				while(terms.hasNext()){

					TrinityTermToIndex tti = (TrinityTermToIndex)terms.next();
					writeTerm(uniqueCollectionID, tti, connector);
					i++;
				}

				ttiMap = null;
				termsToIndex = null;
			}
		} catch (Exception exc) {
			debugOut("Exception in doTermIndexing():\n" + InsightUtilities.getStackTrace(exc));
		} catch (Error err) {
			debugOut("Error in doTermIndexing():\n" + InsightUtilities.getStackTrace(err));
		}
		connector.close();

		debugOut("Terms indexing complete.");
	}
	
	/**
	 *	Writes a term to the terms and term-to-entity mapping tables.
	 */
	protected void writeTerm(Integer uniqueCollectionID, TrinityTermToIndex tti, DatabaseConnector connector) {
    
	  	if (connector == null)
        {
            connector = getDatabaseConnector();
        }
		try {
			// First, see if the termID exists already, and if not, make a new one.
			long termID = -1;
			connector.setQuery("SELECT TermID FROM " + tableTerms  
					+ " WHERE Keyword = " + prepStringForQuery(tti.getTerm()));
			connector.runQuery();
			if (connector.more())
			{
				termID = connector.getLongField("TermID");
			}
			connector.close();
			SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
			// A term is reused across all collections, since the lookup uses only Keyword. A new
			// term gets max + 1.
			if (termID <= 0) {
				// This is a new term, so we need to add it to the term table.
				termID = getMaxTermID() + 1;
				StringBuffer fieldList = new StringBuffer();
				StringBuffer valueList = new StringBuffer();
				sqlGenUtil.appendFieldAndValue(fieldList, "TermID", 2, valueList, termID);
				sqlGenUtil.appendFieldAndValue(fieldList, "Keyword", 1, valueList, tti.getTerm());
				connector.setQuery("INSERT INTO " + tableTerms
						+ " (" + fieldList.toString() + ")"
						+ " VALUES (" + valueList.toString() + ")");
				connector.runUpdateQuerySafe();
				connector.close();
			}

			// Each mapped entity gets its own row, carrying the field and grouping it came from.
			Iterator entityIDs = tti.getEntityIDs();
			while(entityIDs.hasNext()){
				Vector mappedEntities = (Vector)entityIDs.next();
				for (int i = 0; i < mappedEntities.size(); i++) {
					TrinityTermObjectToMap mappedEntity = (TrinityTermObjectToMap)mappedEntities.get(i);

					StringBuffer fieldList = new StringBuffer();
					StringBuffer valueList = new StringBuffer();
					sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, uniqueCollectionID.toString());
					sqlGenUtil.appendFieldAndValue(fieldList, "TermID", 2, valueList, termID);
					sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2, valueList, mappedEntity.getEntityTypeID() + "");
					sqlGenUtil.appendFieldAndValue(fieldList, "EntityID", 2, valueList, mappedEntity.getEntityID() + "");
					sqlGenUtil.appendFieldAndValue(fieldList, "FieldID", 2, valueList, mappedEntity.getFieldID() + "");
					sqlGenUtil.appendFieldAndValue(fieldList, "Grouping", 2, valueList, mappedEntity.getGrouping());
					connector.setQuery("INSERT INTO " + tableTermToEntityMap 
							+ " (" + fieldList.toString() + ")"
							+ " VALUES (" + valueList.toString() + ")");
	
					connector.runUpdateQuerySafe();
					connector.close();
				}
			}
		} catch (Exception exc) {
			debugOut("Exception in writeTerm():\n" + InsightUtilities.getStackTrace(exc),3);
		} catch (Error err) {
			debugOut("Error in writeTerm():\n" + InsightUtilities.getStackTrace(err),3);
		}
		connector.close();
	}

	/**
	 *	Commits the provided changes in all lists of "changes" to the source data tables.
	 *
	 *	@param uniqueCollectionID	The collection you are committing changes to.
	 *
	 *  @return - A list of committed changes, or an empty list if none were committed.
	 */
	public List publishChangesToSourceData(Integer uniqueCollectionID){

		List MasterCommittedChanges = null;
		List committedChanges = null;
		
		long startTime = System.currentTimeMillis();
		
		debugOut("Searching for changes ready for source data commit.");
		
		MutableObject mQuery = new MutableObject();
		MutableBoolean haveMore = new MutableBoolean(true);
		// false and true select changes that still need a source commit. Paging works as in the
		// inverted pass.
		while (haveMore.getValue()) {
			List eligibleChangeLists =
				medeBackend.getEntityChangeListsToCommit(uniqueCollectionID, false, true, mQuery, haveMore, publishBatchSize);

			if (eligibleChangeLists == null || eligibleChangeLists.size() <= 0)
				break;

			DatabaseConnector connector = getDatabaseConnector();
			try {
				// Get fairly recent information about the entities.
				gatherEntityInfo(uniqueCollectionID);

				committedChanges = new Vector(1);

				for (int i = 0; (eligibleChangeLists != null && i < eligibleChangeLists.size()); i++) {
					EntityChangeList ecl = (EntityChangeList) eligibleChangeLists.get(i);
					List changes = ecl.getEntityChanges();
					for (int j = 0; changes != null && j < changes.size(); j++) {
						EntityChange aChange = (EntityChange)changes.get(j);
						// An add needs no source row. Field changes create it when needed.
						if (aChange.getChangeCategory() == 5) {
							// New entities need no source data commit.
							committedChanges.add(aChange);
						}
						else if (aChange.getChangeCategory() == 1) {
							if (sourceDataCommitEntityFieldChange(uniqueCollectionID, (EntityFieldChange)aChange, connector)) {
								committedChanges.add(aChange);
							}
						}
						else if (aChange.getChangeCategory() == 2) {
							if (sourceDataCommitEntityMapChange(uniqueCollectionID, (EntityMapChange) aChange, connector)) {
								committedChanges.add(aChange);
							}
						}
						else if (aChange.getChangeCategory() == 3) {
							// Media maps exist only in the inverted tables. A change not yet
							// committed there is committed now.
							if (
								// Already committed to the inverted data
								aChange.isInvertedDataCommit()
								||
								invertedDataCommitEntityMediaMapChange(uniqueCollectionID, (EntityMediaMapChange) aChange, connector)
							) {
								committedChanges.add(aChange);
							}
						}
						else if (aChange.getChangeCategory() == 4) {
							if (sourceDataCommitEntityDelete(uniqueCollectionID, aChange, connector)) {
								committedChanges.add(aChange);
							}
						}
					}
				}

				if (committedChanges.size() > 0) {

					// Mark the processed changes as committed.
					if (MasterCommittedChanges == null) {
						MasterCommittedChanges = committedChanges;
					}
					else {
						MasterCommittedChanges.addAll(committedChanges);
					}
					medeBackend.markChangesCommitted(committedChanges, false, true, false);
		   			
				}
			} catch (Exception exc) {
				debugOut("Exception in publishChangesToSourceData():\n" + InsightUtilities.getStackTrace(exc));
			} catch (Error err) {
				debugOut("Error in publishChangesToSourceData():\n" + InsightUtilities.getStackTrace(err));
			}
			connector.close();
		}

		debugOut("Total source data publishing time: " + (System.currentTimeMillis() - startTime));

		if(MasterCommittedChanges == null) MasterCommittedChanges = new Vector(1);
        return MasterCommittedChanges;
	}
	
	/**
	 *	Commits the given entityFieldChange to the source data tables.
	 *
	 *	@param uniqueCollectionID	Which collection we are committing to.
	 *	@param change	EntityFieldChange to commit.
	 *	@param connector	Database connector to use for update queries.
	 *
	 *	@return True if the change was successfully committed to the source data.
	 */
	protected boolean sourceDataCommitEntityFieldChange(Integer uniqueCollectionID, EntityFieldChange change, DatabaseConnector connector) {
		boolean succeeded = false;

		if (change != null) {
			if (connector == null) {
				connector = getDatabaseConnector();
			}
			try {

				debugOut("Committing to source data: " + change);
	
				EntityField entityField = getEntityField(uniqueCollectionID, change.getEntityTypeID(), change.getFieldID()); 
				
				// Only fields without a join are committed directly to the source data.
				if (entityField != null && entityField.getJoinID() == 0) {
					if (entityField.getField().getFieldType() == 2) {
						// Throws for a non-number before any SQL is built. The catch then marks
						// the change not committed.
						checkNumericValue(InsightUtilities.truncate(change.getValueChange(), entityField.getMaxValueLength()));
					}
					// Check whether the target record exists in the database.
					SqlQueryGenerator query = getQueryGenerator();
					query.addTable(entityField.getEntityType().getTable().name, (String[])null, entityField.getFieldValueColumnName());
					query.appendToWhere(entityField.getEntityType().getEntityIDColumnName() + " = " + change.getEntityID());
					connector.setQuery(query.getQuery());

					debugOut("Get current field value query:\n" + connector.getQuery());
					connector.runQuerySafe();
					boolean srcEntityFound = connector.more();
					connector.close();

					String srcHierarchyID = null;
					String srcNodeID = null;
					// Hierarchy columns are filled only when both column names are set and the
					// change carries HIERARCHY_NAME and NODE_ID metadata.
					if (InsightUtilities.isNonEmpty(entityField.getSrcHierarchyIDColumnName())
							&& InsightUtilities.isNonEmpty(entityField.getSrcHierarchyNodeIDColumnName())) {
						Map metaData = change.getMetaData();
						if (metaData != null) {
							String hierarchyName = (String) metaData.get("HIERARCHY_NAME");
							if (hierarchyName != null) {
								srcHierarchyID = medeBackend.getHierarchyID(hierarchyName, connector) + "";
							}
							srcNodeID = (String) metaData.get("NODE_ID");
						}
					}
					
					if (change.getChangeType() == 1) {
						// Updates the row if it exists, otherwise inserts a new one holding only
						// the ID, the value and the optional hierarchy columns.
						if (srcEntityFound) {
							// Set the hierarchy columns only if the field has column names for them.
							StringBuffer hierarchyMetaData = new StringBuffer();
							if (InsightUtilities.isNonEmpty(srcHierarchyID)
									&& InsightUtilities.isNonEmpty(srcNodeID)
									&& InsightUtilities.isNonEmpty(entityField.getSrcHierarchyIDColumnName())
									&& InsightUtilities.isNonEmpty(entityField.getSrcHierarchyNodeIDColumnName())) {
								hierarchyMetaData.append(", " + entityField.getSrcHierarchyIDColumnName() + " = " + prepStringForQuery(srcHierarchyID));
								hierarchyMetaData.append(", " + entityField.getSrcHierarchyNodeIDColumnName() + " = " + prepStringForQuery(srcNodeID));
							}
							String queryTxt = "UPDATE " + entityField.getEntityType().getTable().name
									+ " SET " + entityField.getFieldValueColumnName() + " = ";

							String valTmp = null;
							if(entityField.getField().getFieldType() != 2)
	  	  					{
	  	  						valTmp = prepStringForQuery(InsightUtilities.truncate(change.getValueChange(), entityField.getMaxValueLength()));
	  	  					}
	  	  					else
	  	  					{
	  	  						// Numeric values go into the SQL unquoted, with only their quotes
	  	  						// escaped.
	  	  						valTmp = escapeQuotes(InsightUtilities.truncate(change.getValueChange(), entityField.getMaxValueLength()));
	  	  					}
	  	  					queryTxt += valTmp;
							queryTxt += " " + hierarchyMetaData.toString()
									+ " WHERE " + entityField.getEntityType().getEntityIDColumnName() + " = " + change.getEntityID();
							connector.setQuery(queryTxt);

							debugOut("Update source entity cmd:\n" + connector.getQuery());
							connector.runUpdateQuerySafe();
							connector.close();
						}
						else {
							// Insert a new source data record
							StringBuffer fieldList = new StringBuffer();
							StringBuffer valueList = new StringBuffer();
		
							SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
							sqlGenUtil.appendFieldAndValue(fieldList, entityField.getEntityType().getEntityIDColumnName(), 2, valueList, change.getEntityID());
	  	  				if(entityField.getField().getFieldType() != 2)
	  	  				{
	  	  						sqlGenUtil.appendFieldAndValue(fieldList, entityField.getFieldValueColumnName(), 1, valueList, InsightUtilities.truncate(change.getValueChange(), entityField.getMaxValueLength()));
	  	  				}
	  	  				else
	  	  				{
	  	  						sqlGenUtil.appendFieldAndValue(fieldList, entityField.getFieldValueColumnName(), 2, valueList, InsightUtilities.truncate(change.getValueChange(), entityField.getMaxValueLength()));
	  	  				}
							if (InsightUtilities.isNonEmpty(srcHierarchyID) 
									&& InsightUtilities.isNonEmpty(srcNodeID) 
									&& InsightUtilities.isNonEmpty(entityField.getSrcHierarchyIDColumnName())
									&& InsightUtilities.isNonEmpty(entityField.getSrcHierarchyNodeIDColumnName())) {
								sqlGenUtil.appendFieldAndValue(fieldList, entityField.getSrcHierarchyIDColumnName(), 2, valueList, srcHierarchyID);
								sqlGenUtil.appendFieldAndValue(fieldList, entityField.getSrcHierarchyNodeIDColumnName(), 1, valueList, srcNodeID);
							}
		
							connector.setQuery("INSERT INTO " + entityField.getEntityType().getTable().name
									+ " (" + fieldList.toString() + ")"
									+ " VALUES (" + valueList.toString() + ")");
									
							debugOut("Insert source entity cmd:\n" + connector.getQuery());
							connector.runUpdateQuerySafe();
							connector.close();
						}
					}
					else if (change.getChangeType() == 2) {
						// A removal blanks the column only while it still holds the removed value.
						// Text becomes '' and numbers become NULL.
						if (srcEntityFound) {
							// Just clear out the record.
							String queryTxt = "UPDATE " + entityField.getEntityType().getTable().name
									+ " SET " + entityField.getFieldValueColumnName() + " = ";
	  	  				if(entityField.getField().getFieldType() != 2)
	  	  				{
								queryTxt +=  "''";    
	  	  				}
	  	  				else
	  	  				{
								queryTxt +=  "NULL";    
	  	  				}
	  	  				queryTxt += " WHERE " + entityField.getEntityType().getEntityIDColumnName() + " = " + change.getEntityID()
									+ " AND " + entityField.getFieldValueColumnName() + " = ";

							String valTmp = null;
							if(entityField.getField().getFieldType() != 2)
	  	  					{
	  	  						valTmp = prepStringForQuery(InsightUtilities.truncate(change.getValueChange(), entityField.getMaxValueLength()));
	  	  					}
	  	  					else
	  	  					{
	  	  						valTmp = escapeQuotes(InsightUtilities.truncate(change.getValueChange(), entityField.getMaxValueLength()));
	  	  					}
	  	  					queryTxt += valTmp;
							connector.setQuery(queryTxt);

							debugOut("Delete source entity value cmd:\n" + connector.getQuery());
							connector.runUpdateQuerySafe();
							connector.close();
						}
					}
				}
				succeeded = true;
				
			} catch (Exception exc) {
				debugOut("Exception in sourceDataCommitEntityFieldChange():\n" + InsightUtilities.getStackTrace(exc));
				succeeded = false;
			} catch (Error err) {
				debugOut("Error in sourceDataCommitEntityFieldChange():\n" + InsightUtilities.getStackTrace(err));
				succeeded = false;
			}
			connector.close();
		}
		
		return succeeded;
	}
	
    	/**
    	*	Adds a source record for a dependent entity with a single field if it is missing, so that
    	*	the related data in other tables has a corresponding source data record.
    	*
    	*	@param changeType	Which type of delta this is.
    	*	@param entityRelation	The relationship affected by the change.
    	*	@param entityTypeID	The entity type of the changed entity.
    	*	@param entityID	The entity ID of the changed entity.
    	*	@param connector	Database connector to use for update queries.
    	*/
	protected void sourceDataCommitMissingData(
        int changeType,
        EntityRelationship entityRelation,
        int entityTypeID,
        long entityID,
        DatabaseConnector connector)
    {
		try {
        // Acts only on an add (change type 1) where the relationship's entity type is dependent,
        // has exactly one field and that field has no join.
        if( !(changeType == 1) )
        {
            return;
        }
        
        EntityType entityType = entityRelation.getEntityType();
        if( !entityType.isDependent() )
        {
            return;
        }

        List entityFields = entityType.getEntityFields();
        if( !(entityFields!=null && entityFields.size()==1) )
        {
            return;
        }
        
        EntityField entityField =  (EntityField)entityFields.get(0);
        if( !(entityField!=null && entityField.getJoinID() == 0) )
        {
            return;
        }
		
		// Check whether the target record exists in the database.
		SqlQueryGenerator query = getQueryGenerator();
		query.addTable(entityField.getEntityType().getTable().name, (String[])null, entityField.getFieldValueColumnName());
		query.appendToWhere(entityField.getEntityType().getEntityIDColumnName() + " = " + entityID);
		connector.setQuery(query.getQuery());

		debugOut("Get current field value query:\n" + connector.getQuery());
		connector.runQuerySafe();
		boolean srcEntityFound = connector.more();
		connector.close();
        
        // Inserts a source row holding only the ID, so the new source map row has a matching
        // entity row.
        if( !srcEntityFound )
        {
            // Insert a new source data record with only the entity ID
            debugOut("Commiting field value which may have been missing");
            StringBuffer fieldList = new StringBuffer();
            StringBuffer valueList = new StringBuffer();
        
            SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
            sqlGenUtil.appendFieldAndValue(fieldList, entityField.getEntityType().getEntityIDColumnName(), 2, valueList, entityID);

		connector.setQuery("INSERT INTO " + entityField.getEntityType().getTable().name
                 	+ " (" + fieldList.toString() + ")"
                   	+ " VALUES (" + valueList.toString() + ")");
                    
            debugOut("Insert source entity cmd:\n" + connector.getQuery());
            connector.runUpdateQuerySafe();
            connector.close();
        }
		} catch (Exception exc) {
			debugOut("Exception in sourceDataCommitMissingData():\n" + InsightUtilities.getStackTrace(exc));
		} catch (Error err) {
			debugOut("Error in sourceDataCommitMissingData():\n" + InsightUtilities.getStackTrace(err));

		}
		connector.close();
    }

	/**
	 *	Commits the given entityMapChange to the source data tables.
	 *
	 *	@param uniqueCollectionID	Which collection we are committing to.
	 *	@param change	EntityMapChange to commit.
	 *	@param connector	Database connector to use for update queries.
	 *
	 *	@return True if the change was successfully committed to the source data.
	 */
	protected boolean sourceDataCommitEntityMapChange(Integer uniqueCollectionID, EntityMapChange change, DatabaseConnector connector) {
		boolean succeeded = false;

		if (change != null) {
			if (connector == null) {
				connector = getDatabaseConnector();
			}
	
			try {
				
				debugOut("Committing to source data: " + change);

				EntityRelationship entityRelation = getEntityRelationship(uniqueCollectionID, change.getEntityTypeID(), change.getRelatedEntityTypeID()); 
				
				// Without a source map table, or with either type missing, nothing is written and
				// the change counts as not committed.
				if (entityRelation != null
					&& entityRelation.getEntityType() != null
					&& entityRelation.getRelEntityType() != null
					&& entityRelation.getSourceMapTable() != null)
				{
					if (change.getChangeType() == 1) {
						StringBuffer fieldList = new StringBuffer();
						StringBuffer valueList = new StringBuffer();
						SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
						sqlGenUtil.appendFieldAndValue(fieldList, entityRelation.getEntityType().getEntityIDColumnName(),
								2, valueList, change.getEntityID());
						sqlGenUtil.appendFieldAndValue(fieldList, entityRelation.getRelEntityType().getEntityIDColumnName(),
								2, valueList, change.getRelatedEntityID());
						connector.setQuery("INSERT INTO " + entityRelation.getSourceMapTable().name
								+ " (" + fieldList.toString() + ")"
								+ " VALUES (" + valueList.toString() + ")");
						
						debugOut("New source entity-to-entity mapping cmd:\n" + connector.getQuery());
						connector.runUpdateQuerySafe();

						succeeded = true;
					}
					else if (change.getChangeType() == 2) {
						connector.setQuery("DELETE FROM " + entityRelation.getSourceMapTable().name 
								+ " WHERE " + entityRelation.getEntityType().getEntityIDColumnName() + " = " + change.getEntityID()
								+ " AND " + entityRelation.getRelEntityType().getEntityIDColumnName() + " = " + change.getRelatedEntityID());
							
						debugOut("Remove source entity-to-entity mapping cmd:\n" + connector.getQuery());
						connector.runUpdateQuerySafe();

						succeeded = true;
					}
					if (succeeded)
					{
						// The missing source row is filled in only after the map row was written.
						sourceDataCommitMissingData(change.getChangeType(), entityRelation, change.getEntityTypeID(), change.getEntityID(), connector);
					}
				}
				
			} catch (Exception exc) {
				debugOut("Exception in sourceDataCommitEntityMapChange():\n" + InsightUtilities.getStackTrace(exc));
				succeeded = false;
			} catch (Error err) {
				debugOut("Error in sourceDataCommitEntityMapChange():\n" + InsightUtilities.getStackTrace(err));
				succeeded = false;
			}
			connector.close();
		}
		
		return succeeded;
	}
	
	/**
	 *	Removes information about an entity from the source data tables.
	 *
	 *	@param uniqueCollectionID	Which collection we are committing to.
	 *	@param change	EntityChange to commit.
	 *	@param connector	Database connector to use for update queries.
	 *	
	 *	@return True if the change was successfully committed to the source data.
	 */
	protected boolean sourceDataCommitEntityDelete(Integer uniqueCollectionID, EntityChange change, DatabaseConnector connector) {
		boolean succeeded = false;

		if (change != null) {
			if (connector == null) {
				connector = getDatabaseConnector();
			}
			try {

				if (change.getChangeCategory() == 4) {
					debugOut("Committing to source data: [ETID: " + change.getEntityTypeID() + ", EID: " + change.getEntityID() + "]-DELETE ENTITY");

					// Delete source entity data
					EntityType entityType = getEntityType(uniqueCollectionID, change.getEntityTypeID());
					
					if (entityType != null) {

						// The entity's own row is deleted first, then its rows in every source map
						// table of any relation that includes its type.
						if (entityType.getTable() != null) {
							connector.setQuery("DELETE FROM " + entityType.getTable().name
								+ " WHERE "
								+ entityType.getEntityIDColumnName() + " = " + change.getEntityID());
							
							debugOut("Remove entity from entity table " + entityType.getTable().name + " cmd:\n" + connector.getQuery());
							connector.runUpdateQuerySafe();
							connector.close();
						}

						// Delete source entity-to-entity mapping data
						List entityRelations = getEntityRelationships(uniqueCollectionID, change.getEntityTypeID());
	
						for (int i = 0; entityRelations != null && i < entityRelations.size(); i++) {
							EntityRelationship relation = (EntityRelationship)entityRelations.get(i);
							
							if (relation != null && relation.getSourceMapTable() != null) {
								connector.setQuery("DELETE FROM " + relation.getSourceMapTable().name
										+ " WHERE "
										+ entityType.getEntityIDColumnName() + " = " + change.getEntityID());
									
								debugOut("Remove source entity mappings from " + relation.getSourceMapTable().name + " cmd:\n" + connector.getQuery());
								connector.runUpdateQuerySafe();
								connector.close();
							}
						}
					}

					// Delete mappings to media associated with the deleted entity
					connector.setQuery("DELETE FROM " + tableEntityToMediaMap
							+ " WHERE (EntityTypeID = " + change.getEntityTypeID()
							+ " AND EntityID = " + change.getEntityID() + ")");
							
					debugOut("Delete from " + tableEntityToMediaMap + " cmd:\n" + connector.getQuery());
					connector.runUpdateQuery();
					connector.close();
					
					succeeded = true;
				}
			} catch (Exception exc) {
				debugOut("Exception in sourceDataCommitEntityDelete():\n" + InsightUtilities.getStackTrace(exc));
				succeeded = false;
			} catch (Error err) {
				debugOut("Error in sourceDataCommitEntityDelete():\n" + InsightUtilities.getStackTrace(err));
				succeeded = false;
			}
			connector.close();
		}
		
		return succeeded;
	}

	/**
	 *	Returns the Field with the given fieldID.
	 *
	 *	@return Field with the given fieldID.  Returns null if not found.
	 */
	protected Field getField(int fieldID) {
		for (int i = 0; fields != null && i < fields.length; i++) {
			if (fields[i].fieldID == fieldID) {
				return fields[i];
			}
		}
		return null;
	}
	
	/**
	 *	Returns the table with the given table ID for the provided collection.
	 *
	 *	@param uniqueCollectionID	The collection ID.
	 *	@param tableID	The table ID of the table within the collection.
	 *
	 *	@return The table with the given table ID or null if not found.
	 */
	protected TrinityTable getTable(Integer uniqueCollectionID, int tableID) {
		TrinityTable[] collectionTables = (TrinityTable[])tables.get(uniqueCollectionID);
		for (int i = 0; collectionTables != null && i < collectionTables.length; i++) {
			if (collectionTables[i].getTableID() == tableID) {
				return collectionTables[i];
			}
		}
		return null;
	}
	
	/**
	 *	Returns the entity type of the specified entity type ID w\in the specified collection.
	 *
	 *	@param uniqueCollectionID	The collection to get the entity type from.
	 *	@param typeID	The entity type ID.
	 *
	 *	@return The corresponding entity type or null if none was found.
	 */
	protected EntityType getEntityType(Integer uniqueCollectionID, int typeID) {
		// Expects the collection's entity types to be loaded already, as gatherEntityInfo() does.
		// No such entry makes this throw.
		Iterator itr = ((List)entityTypes.get(uniqueCollectionID)).iterator();
		while (itr.hasNext()) {
			EntityType type = (EntityType)itr.next();
			if (type.getEntityTypeID() == typeID) {
				return type;
			}
		}
		return null;
	}

	/**
	 *	Returns the EntityField of the entity type with the given field ID.
	 *
	 *	@param uniqueCollectionID	The collection to check.
	 *	@param entityTypeID	The entity type.
	 *	@param fieldID	The field ID to check for.
	 *
	 *	@return The EntityField or null if not found.
	 */
	protected EntityField getEntityField(Integer uniqueCollectionID, int entityTypeID, int fieldID) {
		List collectionEntityFields = (List)this.entityFields.get(uniqueCollectionID);

		// Check if this collection's entity fields have not been loaded yet.  
		if (collectionEntityFields == null || collectionEntityFields.size() == 0) {
			// Without a valid uniqueCollectionID the fields cannot be loaded.
			if (uniqueCollectionID == null) {
				return null;
			}

			getEntityFields(uniqueCollectionID);

			collectionEntityFields = (List)this.entityFields.get(uniqueCollectionID);
			if (collectionEntityFields == null) {
				return null;
			}
		}

		Iterator itr = collectionEntityFields.iterator();
		while (itr.hasNext()) {
			EntityField field = (EntityField)itr.next();
			if (field.getEntityTypeID() == entityTypeID && field.getFieldID() == fieldID) {
				return field;
			}
		}
		
		return null;
	}

	/**
	 *	Returns the EntityRelationship between the two entity types.
	 *
	 *	@param uniqueCollectionID	The collection to check for the relationship.
	 *  @param entityTypeID	The one type in the relationship.
	 *  @param relEntityTypeID	The other type in the relationship.
	 *
	 *  @return The EntityRelationship or null if not found.
	 */
	protected EntityRelationship getEntityRelationship(Integer uniqueCollectionID, int entityTypeID, int relEntityTypeID) {
		List collectionEntityRelations = (List)entityRelations.get(uniqueCollectionID);
		if (collectionEntityRelations == null) {
			return null;
		}
		Iterator itr = collectionEntityRelations.iterator();
		while (itr.hasNext()) {
			EntityRelationship relationship = (EntityRelationship)itr.next();
			// The direction matters: (A, B) does not match a relationship stored as (B, A).
			if (relationship.getEntityTypeID() == entityTypeID && relationship.getRelEntityTypeID() == relEntityTypeID) {
				return relationship;
			}
		}
		return null;
	}

	/**
	 *	Gets the EntityRelationships that involve the given entity type ID.
	 *
	 *	@param uniqueCollectionID	The collection to check for the relationship.
	 *	@param entityTypeID	The entity type ID.
	 *
	 *  @return The List of EntityRelationships for the specified entity type.  Returns null if the collection has none loaded.
	 */
	protected List getEntityRelationships(Integer uniqueCollectionID, int entityTypeID) {
		List collectionEntityRelations = (List) entityRelations.get(uniqueCollectionID);
		if (collectionEntityRelations == null) {
			return null;
		}
		List relationsList = new Vector(0);		
		
		Iterator itr = collectionEntityRelations.iterator();
		while (itr.hasNext()) {
			EntityRelationship rel = (EntityRelationship)itr.next();
			// Get relationships that involve the given entity type ID.
			if ( rel.getEntityTypeID() == entityTypeID || rel.getRelEntityTypeID() == entityTypeID ) {
				relationsList.add(rel);
			}
		}
		return relationsList;
	}

	/**
	 *	Gets the EntityRelationships for the specified collection.
	 *
	 *	@param uniqueCollectionID	The collection to check for the relationship.
	 *
	 *  @return The List of EntityRelationships for the collection, or null if none are loaded.
	 */
	protected List getEntityRelationships(Integer uniqueCollectionID) {
		List relationsList = null;		
		
		relationsList = (List) entityRelations.get(uniqueCollectionID);

		return relationsList;
	}

	/**
	 *	Gets the time of the last time the entity info was gathered for the specified uniqueCollectionID.
	 *
	 *	@param uniqueCollectionID	The unique collection ID to get the last gather entity info time.
	 *
	 *	@return	The last time the entity info was gathered for the specified unique collection ID.
	 */
	protected long getLastGatherEntityInfoTime(Integer uniqueCollectionID) {
		long time = 0;
		Long lastGatherEntityInfoTime = (Long) lastGatherEntityInfoTimes.get(uniqueCollectionID);
		// A first call stores 0 and returns it. The elapsed time then exceeds any interval, so the
		// first gather always reloads.
		if (lastGatherEntityInfoTime == null) {
			lastGatherEntityInfoTimes.put(uniqueCollectionID, new Long(time));
		} else {
			time = lastGatherEntityInfoTime.longValue();
		}
		return time;
	}

	/**
	 * Clears the entire cache table for entity info last gather times.
	 * @see #lastGatherEntityInfoTimes
	 */
	public void clearEntityInfo() {
		debugOut("EntityInfo: clearing the cache");
		synchronized(lastGatherEntityInfoTimes)
		{
			// The map is replaced rather than cleared, so the next gather reloads every
			// collection.
			lastGatherEntityInfoTimes = Collections.synchronizedMap(new HashMap());
		}
	}
	
	/**
	 * Removes the specified entity info last gather time for this unique collection ID.
	 * @see #lastGatherEntityInfoTimes
	 */
	public void clearEntityInfo(Integer uniqueCollectionID) {
		if(uniqueCollectionID!=null){
			debugOut("EntityInfo: clearing the cache for UID="+uniqueCollectionID);
			lastGatherEntityInfoTimes.remove(uniqueCollectionID);
		}
	}
	
	/**
	 *	Gathers entity information from backend.
	 */
	public void gatherEntityInfo(Integer uniqueCollectionID) {
		// Determine if this entity info has been updated recently.
		long intervalTime = (System.currentTimeMillis()-getLastGatherEntityInfoTime(uniqueCollectionID));
		// For example, with the 8-hour default the cache reloads once more than 28,800,000 ms have
		// passed.
		boolean reload = (intervalTime > msGatherInfoInterval);
		debugOut(intervalTime + " ms passed since the last time the entity info was gathered for UID="+uniqueCollectionID+". Reload=" + reload);
		// Fields and the stop list are global, but they follow the reload decision of whichever
		// collection is being gathered.
		gatherFields(reload);
		gatherStopList(reload);
		if (uniqueCollectionID != null) {
			// The order matters: types look up tables, and fields and relationships look up types.
			gatherTables(uniqueCollectionID, reload);
			getEntityTypes(uniqueCollectionID, reload);
			getEntityFields(uniqueCollectionID, reload);
			gatherEntityRelationships(uniqueCollectionID, reload);
		}
		if (reload && uniqueCollectionID != null) {
			// The time is recorded only after a reload, so the next reload comes one interval
			// later.
			lastGatherEntityInfoTimes.put(uniqueCollectionID, new Long(System.currentTimeMillis()));
			// Cached preferred type IDs and parsed terms depend on the reloaded info, so they are
			// dropped together.
			clearPreferredEntityTypeID(uniqueCollectionID);

			// Clear the value term cache whenever the entity info is reloaded.
			clearValueTerms(uniqueCollectionID);
		}
	}

	/**
	 *	Gathers the value for the stop list (if necessary).
	 * 
	 * @param reload if true, the stop list is reloaded regardless of it already existing
	 */
	protected void gatherStopList(boolean reload) {
		if (reload || stopList == null) {
			try
			{
				// On failure the old stop list is kept.
				stopList = TrinityIndexer.getStopList(getDatabaseConnector());
			}
			catch (Exception exc)
			{
				debugOut("Exception in gatherStopList():\n" + InsightUtilities.getStackTrace(exc));
			}
		}
	}

	/**
	 *	Gathers all system field data from the backend if necessary.
	 * 
	 * @param reload if true, the fields are reloaded regardless of them already existing
	 */
	protected void gatherFields(boolean reload) {
		if (reload || fields == null) {
			fields = medeBackend.getFieldList(null);
		}
	}

	/**
	 *	Gathers table data from the backend for the provided collection if necessary.
	 * 
	 * @param reload if true, the tables are reloaded regardless of them already existing
 	 */
	protected void gatherTables(Integer uniqueCollectionID, boolean reload) {
		if (reload || tables.get(uniqueCollectionID) == null) {

			debugOut("");
			debugOut("Gathering table information.");

			try {			
	
				DatabaseConnector connector = getDatabaseConnector();
	
				SqlQueryGenerator query = getQueryGenerator();
	
				query.addTable("ISTABLES", (String[])null, "*");
				query.appendToWhere("ISTABLES.UniqueCollectionID = " + uniqueCollectionID);
				connector.setQuery(query.getQuery());
	
				debugOut("Tables query:\n" + connector.getQuery());
				
				connector.runQuery();
				Vector tablesVector = new Vector();
				
				debugOut("");
				if (connector.more()) {
					while (connector.more()) {
						TrinityTable table = new TrinityTable();
						table.tableID = connector.getIntegerField("TableID");
						table.name = connector.getStringField("TableName");
						debugOut("  Table #" + table.tableID + ": " + table.name);
						tablesVector.addElement(table);
						connector.next();
					}
				} else {
					debugOut("Cannot gather tables from ISTABLES table.");
				}
				connector.close();
				
				// Convert vector to array.
				tables.put(uniqueCollectionID, tablesVector.toArray(new TrinityTable[tablesVector.size()]));

			} catch(Exception exc) {
				debugOut("Exception while gathering tables:\n" + InsightUtilities.convertStackTraceToString(exc));
			}
		}
	}

	/**
	 *	Returns all entity type data for the provided collection.
	 */
	public List getEntityTypes(Integer uniqueCollectionID) {
		gatherEntityInfo(uniqueCollectionID);
		return (List)entityTypes.get(uniqueCollectionID);
	}

	/**
	 *	Gathers entity type data for the provided collection from the backend if necessary.
	 * 
	 * @param reload if true, the entity types are reloaded regardless of them already existing
	 */
	public List getEntityTypes(Integer uniqueCollectionID, boolean reload) {

		if (reload || entityTypes.get(uniqueCollectionID) == null) {
		
			debugOut("");
			debugOut("Gathering entity type information.");

			DatabaseConnector connector = getDatabaseConnector();

			try {

				SqlQueryGenerator query = getQueryGenerator();
	
				query.addTable("ISENTITYTYPES", (String[])null, "*");
				query.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
				// Only types in templates configured for this collection with VCID 'NA' are
				// loaded.
				query.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID IN (SELECT NativeStandardID FROM IRCOLLECTIONCONFIGURATIONINFO WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID = "
					+ uniqueCollectionID + " AND " + "IRCOLLECTIONCONFIGURATIONINFO"
					+ ".VCID = " + prepStringForQuery("NA") + ")");
				query.addOrderBy("ISENTITYTYPES", "EntityTypeDisplayOrder");
				query.addOrderBy("ISENTITYTYPES", "EntityTypeDisplayName");
				query.addOrderBy("ISENTITYTYPES", "EntityTypeID");
				connector.setQuery(query.getQuery());
	
				debugOut("Entity types query:\n" + connector.getQuery());
				
				connector.runQuery();
				Vector typesVector = new Vector();
				
				debugOut("");
				if (connector.more()) {
					while (connector.more()) {
						boolean isVocabulary = false;
						// These flag columns are optional. A missing column reads as false.
						try {
							isVocabulary = connector.getBooleanField("IsVocabulary");
						} catch (Exception exc) {
						}
						boolean isDependent = false;
						try {
							isDependent = connector.getBooleanField("IsDependent");
						} catch (Exception exc) {
						}
						boolean isDupeCheckEnabled = false;
						try {
							isDupeCheckEnabled = connector.getBooleanField("IsDupeCheckEnabled");
						} catch (Exception exc) {
						}
						boolean isRefCheckEnabled = false;
						try {
							isRefCheckEnabled = connector.getBooleanField("IsRefCheckEnabled");
						} catch (Exception exc) {
						}
						boolean isPreferredType = false;
						try {
							isPreferredType = connector.getBooleanField("IsPreferredEntity");
						} catch (Exception exc) {
						}
						EntityType entityType = new EntityType(
							connector.getIntegerField("EntityTypeID"),
							connector.getStringField("EntityTypeName"),
							connector.getStringField("EntityTypeDisplayName"),
							connector.getIntegerField("EntityTypeDisplayOrder"),
							connector.getIntegerField("EntityTableID"),
							connector.getStringField("EntityIDColumnName"),
							connector.getIntegerField("RestrictionLevel"),
							isVocabulary,
							isDependent,
							isDupeCheckEnabled,
							isRefCheckEnabled
						);
						entityType.setPrimaryType(isPreferredType);
						
						// Needs the tables of the collection gathered first, otherwise the table
						// stays null.
						entityType.setTable(getTable(uniqueCollectionID, entityType.getTableID()));
						
						debugOut("  Entity type #" + entityType.getEntityTypeID() + ": " + entityType.getName());
						typesVector.add(entityType);
						connector.next();
					}
				} else {
					debugOut("  No entity types defined.");
				}
				
				entityTypes.put(uniqueCollectionID, typesVector);

			} catch(Exception exc) {
				debugOut("Exception while gathering entity type data:\n" + InsightUtilities.getStackTrace(exc));
			}
			connector.close();
		}
		
		return (List)entityTypes.get(uniqueCollectionID);
	}

	/**
	 *	Gets all entity field data for the provided collection.
	 */
	public List getEntityFields(Integer uniqueCollectionID) {
		gatherEntityInfo(uniqueCollectionID);
		return (List)entityFields.get(uniqueCollectionID);
	}

	/**
	 *	Gathers entity field data for the provided collection from the backend if necessary.
	 * 
	 * @param reload if true, the EntityFields are reloaded regardless of them already existing
	 */
	public List getEntityFields(Integer uniqueCollectionID, boolean reload) {

		// A reload adds fields to EntityType objects that were just rebuilt. Without a type reload
		// the same type gets each field again.
		if (reload || entityFields.get(uniqueCollectionID) == null || ((List)entityFields.get(uniqueCollectionID)).size() == 0) {

			debugOut("");
			debugOut("Gathering entity field information.");

			DatabaseConnector connector;
			
			try {

				connector = getDatabaseConnector();

				// Holds the length of the value columns so we can prevent oversized
				//	values from being published.
				int valueTextColLength = getDataColumnLength("DTVALUES", "ValueText", connector);
				debugOut("DTVALUES.ValueText data length: " + valueTextColLength);
				int valueNumberColLength = getDataColumnLength("DTVALUES", "ValueNumber", connector);
				debugOut("DTVALUES.ValueNumber data length: " + valueNumberColLength);
				int valueChangeColLength = getDataColumnLength("IRENTITYCHANGES", "ValueChange", connector);
				debugOut("IRENTITYCHANGES.ValueChange data length: " + valueChangeColLength);

				SqlQueryGenerator query = getQueryGenerator();
				
				query.addTable("ISENTITYFIELDS", "*");
				query.addJoin("ISENTITYFIELDS", "ISENTITYTYPES", "EntityTypeID", 0);
				query.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);				
				query.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID IN (SELECT NativeStandardID FROM IRCOLLECTIONCONFIGURATIONINFO WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID = "
					+ uniqueCollectionID + " AND " + "IRCOLLECTIONCONFIGURATIONINFO"
					+ ".VCID = " + prepStringForQuery("NA") + ")");
				query.addOrderBy("ISENTITYFIELDS", "EntityTypeID");
				connector.setQuery(query.getQuery());
	
				connector.runQuery();

				Vector fieldsVector = new Vector();
				
				debugOut("");
				if (connector.more()) {

					DatabaseConnector colLengthConnector;
					String srcHierarchyIDColumnName = null;
					String srcHierarchyNodeIDColumnName = null;
					boolean displayInRelatedEntities = false;
					boolean alwaysValidateNewValue = false;
					int maxValueLength = 0;
					int valueColumnLength = 0;
					colLengthConnector = getDatabaseConnector();
	
          while (connector.more()) {

						try {
							srcHierarchyIDColumnName = connector.getStringField("HierarchyIDColumnName");
						} catch (Exception exc) {
							srcHierarchyIDColumnName = null;
						}
						try {
							srcHierarchyNodeIDColumnName = connector.getStringField("HierarchyNodeIDColumnName");
						} catch (Exception exc) {
							srcHierarchyNodeIDColumnName = null;
						}
						try {
							alwaysValidateNewValue = connector.getBooleanField("AlwaysValidateNewValues");
						} catch (Exception e) {
							alwaysValidateNewValue = false;
						}
						
						try {
							displayInRelatedEntities = connector.getBooleanField("DisplayInRelatedEntities");
						} catch (Exception e) {
							displayInRelatedEntities = false;
						}
						
						EntityField entityField = new EntityField(
							connector.getIntegerField("EntityTypeID"),
							connector.getIntegerField("FieldID"),
							connector.getIntegerField("JoinID"),
							connector.getIntegerField("FieldTableID"),
							connector.getStringField("FieldValueColumnName"),
							connector.getStringField("PreferredValueColumnName"),
							srcHierarchyIDColumnName,
							srcHierarchyNodeIDColumnName
						);
						entityField.setRestrictionLevel(connector.getIntegerField("RestrictionLevel"));
						entityField.setRequired(connector.getBooleanField("IsRequired"));
						entityField.setIntegerRange(IntegerRange.getIntegerRange(connector.getFieldByName("IntegerRange")));
						entityField.setValueListAllowed(connector.getBooleanField("IsValueListAllowed"));
						entityField.setMinApprovalToAddValue(connector.getIntegerField("MinApprovalToAddNewValue"));
						entityField.setRepeatedValuesAllowed(connector.getBooleanField("RepeatValuesAllowed"));
						entityField.setAlwaysValidateNewValue(alwaysValidateNewValue);
						entityField.setDisplayInRelatedEntities(displayInRelatedEntities);

						// Set the entity type to the entity field.
						EntityType entityType = getEntityType(uniqueCollectionID, entityField.getEntityTypeID());
						if (entityType != null) {
							entityField.setEntityType(entityType);
							// Fields are attached to their type, which sourceDataCommitMissingData
							// relies on.
							entityType.addEntityField(entityField);
						}
						
						// Set the field to the entity field.
						entityField.setField(getField(entityField.getFieldID()));
						
						// Set the table of the entity field.
						entityField.setFieldTable(getTable(uniqueCollectionID, entityField.getFieldTableID()));
						
						// Calculate the max value length for the field.
						try {
							if (entityField.getFieldTable() != null) {
								valueColumnLength =
									getDataColumnLength(entityField.getFieldTable().getTableName(), entityField.getFieldValueColumnName(), colLengthConnector);
								// The limit is the smallest of the source column, the value column
								// and the change column. For example, lengths 255, 2000 and 4000
								// give 255.
								if (entityField.getField().getFieldType() == 2) {
									maxValueLength = Math.min(valueColumnLength, Math.min(valueNumberColLength, valueChangeColLength)); 
								}
								else {
									maxValueLength = Math.min(valueColumnLength, Math.min(valueTextColLength, valueChangeColLength)); 
								}
							}
							else {
								if (entityField.getField().getFieldType() == 2) {
									maxValueLength = Math.min(valueNumberColLength, valueChangeColLength); 
								}
								else {
									maxValueLength = Math.min(valueTextColLength, valueChangeColLength); 
								}
							}
							entityField.setMaxValueLength(maxValueLength);
						}
						catch (Exception e) {
							debugOut(
								"Exception while calculating max value length for field: " +
								entityField.getFieldID() + 
								"\n" + InsightUtilities.getStackTrace(e)
							);
							// -1 marks an unknown limit for this field.
							entityField.setMaxValueLength(-1);
						}
						
						fieldsVector.add(entityField);

						debugOut("  Entity field # " + fieldsVector.size()
							+ ": " + entityField.getEntityType().getName()
							+ ": " + entityField.getFieldID()
							+ ", Max value length: " + entityField.getMaxValueLength()
						);

						// Move recordSet cursor to next.
						connector.next();
					}

				} else {
					debugOut("  No entity fields defined.");
				}
				connector.close();
				
				entityFields.put(uniqueCollectionID, fieldsVector);

			} catch (Exception exc) {
				debugOut("Exception while gathering entity field data:\n" + InsightUtilities.getStackTrace(exc));
			}
			
		}

		return (List)entityFields.get(uniqueCollectionID);
	}
	
	/**
	 *	Gathers entity relationship data for the provided collection from the backend if necessary.
	 *
	 * 	@param reload if true, the EntityRelationships are reloaded regardless of them already existing
	 */
	protected void gatherEntityRelationships(Integer uniqueCollectionID, boolean reload) {
	
		// An empty list counts as not loaded, so a collection with no relationships is queried
		// each time.
		if (reload || entityRelations.get(uniqueCollectionID) == null || ((List)entityRelations.get(uniqueCollectionID)).size() == 0) {
		
			debugOut("");
			debugOut("Gathering entity relationship information.");
			try {
				DatabaseConnector connector = getDatabaseConnector();

				SqlQueryGenerator query = getQueryGenerator();
	
				query.addTable("ISENTITYRELATIONSHIPS", "*");
				query.addJoin("ISENTITYRELATIONSHIPS", "ISENTITYTYPES", "EntityTypeID", 0);
				query.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);				
				query.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID IN (SELECT NativeStandardID FROM IRCOLLECTIONCONFIGURATIONINFO WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID = "
					+ uniqueCollectionID + " AND " + "IRCOLLECTIONCONFIGURATIONINFO"
					+ ".VCID = " + prepStringForQuery("NA") + ")");
				connector.setQuery(query.getQuery());
	
				connector.runQuery();
				Vector relVector = new Vector();
				
				debugOut("");
				if (connector.more()) {
					while (connector.more()) {
						boolean publishRelatedMedia = false;
						try {
							publishRelatedMedia = connector.getBooleanField("PublishRelatedMedia");
						} catch (Exception exc) {
						}

						// -1 stands for no value when the column is absent.
						int relatedEntityInstancesAllowed = -1;
						try {
							relatedEntityInstancesAllowed = connector.getIntegerField("RelatedEntitiesAllowed");
						} catch (Exception exc) {
						}

						EntityRelationship entityRel = new EntityRelationship(
							connector.getIntegerField("EntityTypeID"),
							connector.getIntegerField("RelEntityTypeID"),
							connector.getIntegerField("JoinID"),
							connector.getIntegerField("SourceMapTableID"),
							publishRelatedMedia,
							relatedEntityInstancesAllowed
						);
						
						// Add the entity type references to the relationship record.
						entityRel.setEntityType(getEntityType(uniqueCollectionID, entityRel.getEntityTypeID()));
						// Unknown type IDs leave null references. Callers check for null before
						// using them.
						entityRel.setRelEntityType(getEntityType(uniqueCollectionID, entityRel.getRelEntityTypeID()));
						
						// Set the table reference of the map table.
						entityRel.setSourceMapTable(getTable(uniqueCollectionID, entityRel.getSourceMapTableID()));
						
						relVector.add(entityRel);

						debugOut(	"  Entity relationship # " + relVector.size()
							+ ": " + (entityRel.getEntityType() == null ? "[" + entityRel.getEntityTypeID() + "]" : entityRel.getEntityType().getName())
							+ " to " + (entityRel.getRelEntityType() == null ? "[" + entityRel.getRelEntityTypeID() + "]" : entityRel.getRelEntityType().getName())
						);
						
						// Move recordSet cursor to next.
						connector.next();
					}
				} else {
					debugOut("  No entity relationships defined.");
				}
				connector.close();
				
				entityRelations.put(uniqueCollectionID, relVector);

			} catch (Exception exc) {
				debugOut("Exception while gathering entity relationship data:\n" + InsightUtilities.getStackTrace(exc));
			}

		}
	
	}

    /**
     * Gets a database connector 
     */
	protected DatabaseConnector getDatabaseConnector() {
		return medeBackend.getDatabaseConnector();
	}
    
    /**
     * Gets a query generator
     */
    protected SqlQueryGenerator getQueryGenerator() {
        return medeBackend.getQueryGenerator();
    }
	
    /**
     * Gets a separate query generator for utility operations
     */
    protected SqlQueryGenerator getQueryGeneratorUtil() {
        return medeBackend.getQueryGeneratorUtil();
    }
	
    /**
     * Escapes the quotes in the specified value string
     */
    protected String escapeQuotes( String value ) {
        return medeBackend.escapeQuotes(value);
    }
	
	/**
     * Prepares a string for inclusion in SQL queries.
     *
     * @param value
     *
     * @return prepedString
     */
    protected String prepStringForQuery(String value) 
    {
        return medeBackend.prepStringForQuery( value );
    }

    /**
     * Verifies that a non-empty value is a number before it is used as a numeric SQL literal.
     *
     * @throws NumberFormatException if the value is not a number
     */
    private static String checkNumericValue(String value) {
        // Null or blank values are passed through unchecked. Any other value must parse as a
        // BigDecimal, otherwise NumberFormatException is thrown.
        if (value != null && value.trim().length() > 0) {
            new BigDecimal(value.trim());
        }
        return value;
    }
	
}
