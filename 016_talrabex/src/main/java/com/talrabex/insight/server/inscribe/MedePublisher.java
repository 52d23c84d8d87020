/*
 * MedePublisher is a background thread that moves pending entity changes from the backend into two
 * stores: the inverted data tables (values, terms and entity maps) and the source data tables that
 * belong to each entity type. run sleeps, then calls publishImmediately for every collection.
 * publishImmediately holds one instance-wide lock while it runs publishChangesToInvertedData and
 * then publishChangesToSourceData, marks the changes fully committed, unlocks entities and
 * refreshes the server caches. The inverted pass commits each change, then re-flattens the
 * ancestor entities, rebuilds the object-keyed tables and hands term indexing to
 * MedeTermProcessor, which comes back into processTermIndexing. Per-collection metadata is cached
 * in maps and reloaded through gatherEntityInfo, which each batch calls first.
 */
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
 * MedePublisher pulls entity changes from the MedeConnector backend and writes them to the source data tables
 * and the inverted data tables.
 */

public class MedePublisher extends Thread implements InsightTableNames
{
	//Build date constant.
	public static final String BUILD_DATE = "23August2007";

	//----------------------------------------START DEBUG UTILITIES----------------------------------------
	//Debug utilities.
	public static void debugOut(String s)
		{ debugOut(s, 2); }
	/**
	 * Adds the "MedePublisher: " prefix to every message and passes the level on to Debug; the
	 * one-argument overload always uses level 2.
	 */
	public static void debugOut(String s, int level)
		{ Debug.debugOut("MedePublisher: "+s, level); }
	/**
	 * Writes an empty level-2 message; the constructor uses it to frame the log output of loading
	 * the diacritic mappings.
	 */
	public static void newLine()
		{ Debug.debugOut("", 2); }
	/**
	 * Returns the fully qualified name as a literal string, so it does not follow the class if it
	 * is renamed or moved.
	 */
	public static String getClassName()
		{ return "com.talrabex.insight.server.inscribe.MedePublisher"; }

	//----------------------------------------START CLASS DATA----------------------------------------
	/** How frequently to attempt to publish outstanding changes. */
	public static final long DEFAULT_PUBLISH_CHANGES_INTERVAL = 1000L * 60 * 5; //Five minutes.

	/** How frequently to gather entity info. */
	public static final long DEFAULT_GATHER_INFO_INTERVAL = 1000L * 60 * 60 * 8; //Eight hours.

	/** Default for whether to block when publishing changes. */
	public static final boolean DEFAULT_PUBLISH_CHANGES_BLOCK_MODE = true;

	/** Default for how many changes to read from the editor tables at one time. */
	public static final int DEFAULT_PUBLISH_CHANGES_BATCH_SIZE = 0;

	/** Default for when the indexer should process term indexing. */
	public static final int DEFAULT_PUBLISH_TERM_INDEX_MODE = 1;

	/** Default for how frequently to term index in background process. */
	public static final long DEFAULT_PUBLISH_TERM_INDEX_INTERVAL = 0L;

	/** Whether to use temporary tables when building the related entity commands. */
	protected static final boolean USE_TEMP_TABLES = false;



	//----------------------------------------START MEMBER DATA----------------------------------------
	/** Backing for this thread. */
	protected MedeConnector medeBackend;

	/** Entity and fields data. */
	protected Field[] fields = null;
	/**
	 * Maps a collection ID to a TrinityTable array; gatherTables fills it and getTable searches it
	 * linearly by table ID.
	 */
	protected Map tables = new HashMap();
	/**
	 * Maps a collection ID to a List of EntityType. getEntityType casts and iterates this list
	 * with no null check, so a collection must be gathered before its types are looked up.
	 */
	protected Map entityTypes = new HashMap();
	/**
	 * Maps a collection ID to the Integer type ID that the publish and term code treats as the
	 * object type; gatherEntityInfo empties the entry on each reload.
	 */
	protected Map preferredEntityTypeIDs = new HashMap();
	/**
	 * Maps a collection ID to a List of EntityField. getEntityField and getEntityFields reload the
	 * entry when it is missing or empty, not only when the gather interval expires.
	 */
	protected Map entityFields = new HashMap();
	/**
	 * Maps a collection ID to a List of EntityRelationship; both relationship lookups return null
	 * when the collection has no entry.
	 */
	protected Map entityRelations = new HashMap();
	/**
	 * Maps a collection ID to a Vector of ValueTermDetails that caches the parsed terms of long
	 * values; putValueTerms bounds it and clearValueTerms empties it on reload.
	 */
	protected Map valueTerms = new HashMap();
	/**
	 * Shared by all collections: one stop list is loaded by gatherStopList and passed to
	 * EntityIndexer.parseTerms for every value.
	 */
	protected String[] stopList = null;
	/**
	 * Caches column lengths under keys such as "[TAB]DTVALUES[COL]ValueText"; only positive
	 * lengths are stored, so an unknown length is looked up again on the next call.
	 */
	protected Map dataColumnLengths = new HashMap();

	/** How frequently to attempt to publish outstanding changes. */
	protected long msPublishChangesInterval = DEFAULT_PUBLISH_CHANGES_INTERVAL;

	/** How frequently to gather entity info. */
	protected long msGatherInfoInterval = DEFAULT_GATHER_INFO_INTERVAL;

	/** Whether to block when publishing changes. */
	protected boolean isPublishBlocking = DEFAULT_PUBLISH_CHANGES_BLOCK_MODE;

	/** How many changes to read from the editor tables at one time. */
	protected int publishBatchSize = DEFAULT_PUBLISH_CHANGES_BATCH_SIZE;

	/** When the indexer should process term indexing. */
	protected int termIndexingMode = DEFAULT_PUBLISH_TERM_INDEX_MODE;

	/** How frequently to term index in background process. */
	protected long termIndexingInterval = DEFAULT_PUBLISH_TERM_INDEX_INTERVAL;

	/** What time to first run the processor. */
	protected Calendar termIndexingFirstTime = null;

	/** For preventing clashes between publishing of currently incoming changes, especially if blocking is off. */
	protected MutableBoolean isPublishChangesLock = new MutableBoolean(false);
	/**
	 * Holds the collection ID that owns isPublishChangesLock. It is written only inside
	 * synchronized blocks on isPublishChangesLock, together with the flag, and
	 * isPublishing(Integer) reads it to tell which collection is publishing.
	 */
	protected MutableObject isPublishChangesLockUID = new MutableObject();

	/** When set to false, the run loop stops. */
	protected boolean stillNeeded = true;

	/** Reference to the server.  Used to flush the entity and thumbnail caches. */
	protected InsightSmartServer server = null;

	/** The time at which each Uid's entity info was last gotten. */
	protected Map lastGatherEntityInfoTimes = Collections.synchronizedMap(new HashMap());

	/** Various PublisherTable names. */
	protected String tableValues               = "DTVALUES";
	protected String tableTerms                = "DTTERMS";
	protected String tableValueToEntityMap     = "DTVALUETOENTITYMAP";
	protected String tableEntityToEntityMap    = "DTENTITYTOENTITYMAP";
	protected String tableTermToEntityMap      = "DTTERMTOENTITYMAP";
	protected String tableEntityToMediaMap     = "IRENTITYMEDIAMAP";
	/**
	 * The three object-keyed tables are rebuilt by copying rows after each publish:
	 * ValueToObjectMap from ValueToEntityMap, TermToObjectMap from TermToEntityMap, and
	 * ObjectToImageMap from EntityToMediaMap.
	 */
	protected String tableValueToObjectMap     = "DTVALUETOOBJECT";  //Legacy table name.
	protected String tableTermToObjectMap      = "DTTERMOBJECTMAP";  //Legacy table name.
	protected String tableObjectToImageMap     = "IROBJECTIMAGEMAP"; //Legacy table name.


	/**
	 * Null when no mappings were loaded. The constructor sets it to null in that case, so the
	 * field-change commit tests for null instead of calling hasMappings each time.
	 */
	protected DiacriticMappings dcMappings;


	//----------------------------------------START CONSTRUCTORS----------------------------------------
	public MedePublisher(MedeConnector medeBackend)
	{
		// Uses every default and passes null for both the first term-indexing time and the server;
		// run, publishImmediately and processPartiallyCommittedTerms all call methods on server.
		this(medeBackend, DEFAULT_PUBLISH_CHANGES_INTERVAL, DEFAULT_GATHER_INFO_INTERVAL,
			DEFAULT_PUBLISH_CHANGES_BLOCK_MODE, DEFAULT_PUBLISH_CHANGES_BATCH_SIZE,
			DEFAULT_PUBLISH_TERM_INDEX_MODE, DEFAULT_PUBLISH_TERM_INDEX_INTERVAL, null, null);
	}


	/**
	 * Copies every setting before the backend registration and the diacritic load, because the
	 * term-indexing mode and interval checks at the end read the fields that were just set.
	 */
	public MedePublisher(MedeConnector medeBackend, long msPublishChangesInterval, long msGatherInfoInterval,
			boolean isPublishBlocking, int publishBatchSize,
			int termIndexingMode, long termIndexingInterval, Calendar termIndexingFirstTime,
			InsightSmartServer server)
	{
		this.medeBackend = medeBackend;
		this.msPublishChangesInterval = msPublishChangesInterval;
		this.msGatherInfoInterval = msGatherInfoInterval;
		this.isPublishBlocking = isPublishBlocking;
		this.publishBatchSize = publishBatchSize;
		this.termIndexingMode = termIndexingMode;
		this.termIndexingInterval = termIndexingInterval;
		this.termIndexingFirstTime = termIndexingFirstTime;
		this.server = server;

		//Set the publisher reference up in the backer.
		medeBackend.setMedePublisher(this);

		newLine();
		// Builds the mappings between two blank log lines; hasMappings below decides whether the
		// instance is kept or dropped.
		dcMappings = new DiacriticMappings();
		newLine();

		//Log msg about what type of DC mapping we've got going on, if any.
		if(!dcMappings.hasMappings())
		{
			debugOut("No DiacriticMappings found.");
			dcMappings = null;
		}
		else
		{
			debugOut("DiacriticMappings found.");
		}

		// Only mode 2 with a positive interval is passed to MedeTermProcessorScheduler. Any other
		// mode forces the interval to 0, so isTermProcessingScheduled reports false even if a
		// positive interval was given.
		if(termIndexingMode == 2)
		{
			if(termIndexingInterval > 0)
				//This registers itself with the static scheduler.
				MedeTermProcessorScheduler.schedule(termIndexingFirstTime, termIndexingInterval);
		}
		else
		{
			//Only the background mode uses a scheduled interval.
			this.termIndexingInterval = 0L;
		}
	}




	//----------------------------------------START TERM PROCESSOR STUFF--------------------------------------
	protected void clearValueTerms(Integer uniqueCollectionID)
	{
		// A null ID is ignored, matching putValueTerms, which never stores terms under a null key.
		if(uniqueCollectionID != null)
			valueTerms.remove(uniqueCollectionID);
	}


	/** Get the parsed value terms if we've preprocessed the value already.  Only holding on to preprocessed
	    value terms if the values are long enough. */
	protected Vector getValueTerms(Integer uniqueCollectionID, long valueID, String value)
	{
		// Values shorter than 50 characters are never cached, so this lookup skips them. For
		// example, a 49-character value is parsed again every time, while a 50-character one can
		// be served from the cache.
		if(value.length() < 50)
			return null;

		if(uniqueCollectionID == null)
			return null;

		// The entries of a collection are scanned linearly by valueID, and the first match wins.
		// The list holds at most 301 entries (see putValueTerms), which bounds the scan.
		Vector ventry = (Vector)valueTerms.get(uniqueCollectionID);
		if(ventry == null)
			return null;

		for(int i = 0; i < ventry.size(); i++)
		{
			ValueTermDetails vtd = (ValueTermDetails)ventry.elementAt(i);

			if(valueID == vtd.getValueID())
				return vtd.getTerms();
		}

		return null;
	}

	/** Put preprocessed value terms into the cache.  This method only caches the terms for values that
	    are 50 or more chars in length, and holds on to a limited number of them per Uid. */
	protected void putValueTerms(Integer uniqueCollectionID, long valueID, String value, Vector terms)
	{
		// Same 50-character threshold as getValueTerms, so a value that is stored here can always
		// be found there.
		if(value.length() < 50)
			return;

		if(uniqueCollectionID == null)
			return;

		ValueTermDetails vtd = new ValueTermDetails(valueID, terms);

		Vector ventry = (Vector)valueTerms.get(uniqueCollectionID);
		if(ventry == null)
		{
			ventry = new Vector(1);
			ventry.addElement(vtd);
			valueTerms.put(uniqueCollectionID, ventry);
		}
		else
		{
			// The size is checked before the add, so the list grows to 301 entries before eviction
			// begins. After that each put drops index 0, the oldest entry, and appends, keeping
			// the size at 301. For example, at size 300 the add makes 301; at 301 one entry is
			// removed and one is added.
			if(ventry.size() > 300)
			{
				ventry.removeElementAt(0);
				ventry.addElement(vtd);
				valueTerms.put(uniqueCollectionID, ventry);
			}
			else
				ventry.addElement(vtd);
		}
	}


	/** Clear the preferred entity type ID out of the cache in case something's changed. */
	protected void clearPreferredEntityTypeID(Integer uniqueCollectionID)
	{
		// Called from gatherEntityInfo on reload, so a changed preferred entity type takes effect
		// at most one gather interval later.
		if(uniqueCollectionID != null)
			preferredEntityTypeIDs.remove(uniqueCollectionID);
	}


	/** Get the EntityTypeID for the preferred entity type for this Uid.  If it can't be read, the default
	    object entity type ID is returned. */
	protected int getPreferredEntityTypeID(Integer uniqueCollectionID)
	{
		// Returned unchanged if the database lookup throws, so callers always get a usable type
		// ID.
		int preferredEntityTypeID = EntityIndexer.DEFAULT_OBJ_ENTITY_TYPE_ID;

		//Try to retrieve it from the cache.
		Integer fromcache = null;

		// With a null collection ID the cache is neither read nor written, so every such call
		// queries the database again.
		if(uniqueCollectionID != null)
			fromcache = (Integer)preferredEntityTypeIDs.get(uniqueCollectionID);

		if(fromcache == null)
		{
			//Not cached, so get it from the DB and store it.
			DatabaseConnector dconn = null;

			try
			{
				dconn = getDatabaseConnector();
				// Reads the preferred type through a fresh connector that the finally block
				// closes, whether or not the query succeeds.
				preferredEntityTypeID = TrinityConnector.getPreferredEntityTypeID(uniqueCollectionID, dconn, getQueryGenerator());

				if(uniqueCollectionID != null)
					preferredEntityTypeIDs.put(uniqueCollectionID, new Integer(preferredEntityTypeID));

				debugOut("Stored preferredEntityTypeID into cache: "+preferredEntityTypeID);
			}
			catch(Exception e)
				{ debugOut("Exception while getting \"preferred\" entity type ID:\n"+InsightUtilities.getStackTrace(e)); }
			finally
				{ if(dconn != null) dconn.close(); }
		}
		else
		{
			// Cached values are returned without a database call until clearPreferredEntityTypeID
			// removes them.
			preferredEntityTypeID = fromcache.intValue();
			debugOut("Returning preferredEntityTypeID from cache: "+preferredEntityTypeID);
		}

		return preferredEntityTypeID;

	}



	//----------------------------------------START RUN METHOD----------------------------------------
	@Override
	public void run()
	{
		System.out.println("");
		System.out.println("MedePublisher: Started. (interval "+msPublishChangesInterval+"ms)"+
			", (GatherInfo interval "+msGatherInfoInterval+"ms)"+
			", (Blocking "+isPublishBlocking+")"+
			", (Batch size "+publishBatchSize+")"+
			", (Term Indexing Mode "+termIndexingMode+")"+
			", (Term Indexing Interval "+termIndexingInterval+")"+
			", (Term Indexing Firsttime "+((termIndexingFirstTime != null) ? termIndexingFirstTime.toString() : "none")+")"
			);
		System.out.println("MedePublisher: Build of "+BUILD_DATE);
		System.out.println("");

		// Sleeps before each pass, so the first publish happens one full interval after start. An
		// interrupt only shortens the wait, because the exception is swallowed.
		// setStillNeeded(false) ends the loop after the pass that is running.
		while(stillNeeded)
		{
			try
				{ sleep(msPublishChangesInterval); }
			catch(Exception e) { }

			// The collection list is fetched again on every pass, so collections the server adds
			// later are picked up. Each is published with block=false, so a collection that is
			// already being published is skipped for this pass.
			List uids = (List)server.getUniqueCollectionIDs();
			for(Iterator it = uids.iterator(); it.hasNext(); )
				publishImmediately((Integer)it.next(), false);
		}
	}


	/** Publish the outstanding changes of a collection to the inverted data and then to the source data.
	    When blocking, waits until the publish lock can be had. */
	public void publishImmediately(Integer uniqueCollectionID, boolean block)
	{
		// When blocking is turned off in the configuration, a caller's request to block is
		// ignored.
		if(!isPublishBlocking)
			block = false;

		debugOut("in publishImmediately(). Block="+block);
		boolean isLockHeld = false;

		try //Finally for releasing the publish lock.
		{
			// There is one lock for all collections. If the lock is free, the publish runs. If it
			// is busy, the call sleeps for 100 ms and retries when blocking or when another
			// collection holds the lock. It gives up only when it is not blocking and the same
			// collection is already publishing. For example, if collection 3 is publishing, a
			// non-blocking call for 3 returns at once, while a call for 4 waits.
			while(true)
			{
				//Set to allow one pub at a time to run. If not, then sleep and try again.
				if(getPublishChangesLock(uniqueCollectionID))
				{
					isLockHeld = true;
					long start = System.currentTimeMillis();

					Vector changedObjectIDs = new Vector(1);
					// changedObjectIDs is filled with the Long IDs of the preferred-type entities
					// that the inverted pass touched; the thumbnail refresh below uses it.
					List allPublished = publishChangesToInvertedData(uniqueCollectionID, changedObjectIDs);
					if(allPublished == null)
						allPublished = new Vector();

					// Runs after the inverted pass. Media-map changes depend on this order:
					// whichever pass reaches a change first writes the mapping, and the other pass
					// only marks it.
					List moreChanges = publishChangesToSourceData(uniqueCollectionID);

					allPublished.addAll(moreChanges);

					// Changes from both passes are merged into one key list without duplicates. It
					// is used for unlocking entities and for deciding whether the entity caches
					// need clearing.
					List changedEntityList = Entity.getUniqueEntityKeyList(allPublished);

					//Changes committed to both the inverted and the source data are marked fully committed.
					debugOut("Marking eligible changes fully committed.");
					// Called only after both passes, so a change counts as fully committed only
					// once it could have reached both stores.
					medeBackend.markChangesFullyCommitted(uniqueCollectionID);

					debugOut("Unlocking expired/obsolete entity locks.");
					medeBackend.unlockEntities(changedEntityList);

					//Update anything that's changed.
					if( (changedEntityList != null) && (changedEntityList.size() > 0) )
						server.clearEntityCaches();

					// The thumbnail refresh runs on its own thread, so publishImmediately returns,
					// and releases the lock, without waiting for it. The anonymous class reads the
					// captured uniqueCollectionID and changedObjectIDs.
					if(InsightUtilities.isNonEmpty(changedObjectIDs))
					{
						Runnable r = new Runnable()
						{
							public void run()
								{ server.updateServerThumbnailCaches(uniqueCollectionID, changedObjectIDs); }
						};

						(new Thread(r)).start();
					}

					debugOut("Time spent in publishImmediately: "+(System.currentTimeMillis() - start));

					break;
				}
				else if(block || !isPublishing(uniqueCollectionID))
				{
					//Wait a bit before checking the lock again.
					try{ Thread.sleep(100); } catch(InterruptedException ie) {}
				}
				else
				{
					debugOut("Already publishing changes to this collection.");
					break;
				}

			}
		}
		finally
		{
			// Only a caller that actually took the lock releases it, because
			// releasePublishChangesLock clears the flag without checking the owner. A call that
			// gave up without the lock must not free another collection's publish.
			if(isLockHeld)
				releasePublishChangesLock();
		}
	}


	/** Finds EntityChanges that were published but whose terms were not processed yet, for all
	    collections, and then processes those terms for indexing. Does nothing in mode 0. */
	public void processPartiallyCommittedTerms()
	{
		// Mode 0 turns this off completely. Every other mode walks all collections and waits
		// without limit for the shared lock of each one.
		if(termIndexingMode == 0)
			return;

		List uids = (List)server.getUniqueCollectionIDs();
		for(Iterator it = uids.iterator(); it.hasNext(); )
		{
			Integer uid = (Integer)it.next();
			try
			{
				while(true)
				{
					//Set to allow one pub at a time to run. If not, then sleep and try again.
					if(getPublishChangesLock(uid))
					{
						// Runs while holding the lock, so it cannot overlap with
						// publishImmediately for any collection. The finally block releases the
						// lock after each collection.
						processPartiallyCommittedTerms(uid);
						break;
					}
					else
					{
						//Wait a bit before checking the lock again.
						try{ Thread.sleep(100); } catch(InterruptedException ie) {}
					}
				}
			}
			finally
			{
				releasePublishChangesLock();
			}
		}
	}


	/** Finds EntityChanges of a collection that were published but whose terms were not processed yet, and then
	    processes those terms for indexing in the background. */
	public void processPartiallyCommittedTerms(Integer uniqueCollectionID)
	{
		// Both holders are passed to the backend, which moves the starting point forward and
		// clears isKeepGoing when no more batches remain. publishBatchSize limits how many change
		// lists each call returns.
		MutableObject newStartingPoint = new MutableObject(); //Returned (and sometimes replaced).
		MutableBoolean isKeepGoing = new MutableBoolean(true);

		while(isKeepGoing.getValue())
		{
			List entityChangeListsPartCommitted = medeBackend.getEntityChangeListsPartiallyCommitted(
				uniqueCollectionID, newStartingPoint, isKeepGoing, publishBatchSize);

			// An empty or null batch ends the loop even if the backend left isKeepGoing true.
			if( (entityChangeListsPartCommitted == null) || (entityChangeListsPartCommitted.size() <= 0) )
				break;

			DatabaseConnector dconn = getDatabaseConnector();

			try
			{
				// Makes sure the types, fields and relationships of the collection are loaded
				// before ancestors and preferred types are looked up.
				gatherEntityInfo(uniqueCollectionID);

				List changedEntities = new Vector(1);
				// Left null on purpose. MedeTermProcessorDetails then carries no field filter, so
				// every field of the affected entities is indexed again, not only the changed
				// ones.
				List changedFieldIDs = null;

				for(int i = 0; ( (entityChangeListsPartCommitted != null) && (i < entityChangeListsPartCommitted.size()) ); i++)
				{
					List echangeList = ((EntityChangeList)entityChangeListsPartCommitted.get(i)).getEntityChanges();

					for(int j = 0; ( (echangeList != null) && (j < echangeList.size()) ); j++)
						changedEntities.add((EntityChange)echangeList.get(j));
				}


				if(changedEntities.size() > 0)
				{
					//Get all the ancestors of all the edited entities.
					List allEntityAncestors = getAllEntityAncestors(uniqueCollectionID, changedEntities);
					// The ancestors include the changed entities themselves, so the term rebuild
					// covers both the edited entities and the entities whose flattened values
					// contain them.
					List entitySubClauseList = MedeConnector.createEntitiesSubClauseList(allEntityAncestors, "");

					List objects = new Vector(1);
					List objectIDs = new Vector(1);

					// Only ancestors of the preferred type are collected as objects. objectIDs
					// removes duplicate IDs, so an object reached through several changes appears
					// once in the IN-clause chunks.
					int preferredEntityTypeID = getPreferredEntityTypeID(uniqueCollectionID);

					//Separate out the Objects.
					for(int i = 0; i < allEntityAncestors.size(); i++)
					{
						EntityKey tempKey = (EntityKey)allEntityAncestors.get(i);
						if(tempKey.getEntityTypeID() == preferredEntityTypeID)
						{
							objects.add(tempKey);
							Long key = new Long(tempKey.getEntityID());
							if(!objectIDs.contains(key))
								objectIDs.add(key);
						}
					}

					List objectSubClauseList = null;
					List objectIDStrList = null;

					if( (objects != null) && (objects.size() > 0) )
					{
						objectSubClauseList = MedeConnector.createEntitiesSubClauseList(objects, "");
						// The object IDs are joined into strings for IN clauses, with 50 passed as
						// the chunk size. These strings drive the deletes and inserts on the
						// term-to-object table.
						objectIDStrList = InsightUtilities.getListStringList(objectIDs, 50);
					}

					List changeIDs = new Vector(changedEntities.size());
					for(int i = 0; i < changedEntities.size(); i++)
						changeIDs.add(new Long(((EntityChange)changedEntities.get(i)).getChangeID()));
					// The change IDs are sent along so that processTermIndexing can mark exactly
					// these changes fully committed once the terms are written.
					List changeIDStrList = InsightUtilities.getListStringList(changeIDs, 50);

					MedeTermProcessorDetails details = new MedeTermProcessorDetails(
						this, uniqueCollectionID, entitySubClauseList,
						changedFieldIDs, objectSubClauseList, objectIDStrList, changeIDStrList);

					// Hands the work to MedeTermProcessor to run in the background. A failure
					// while preparing it is only logged, and the loop goes on to the next batch.
					MedeTermProcessor.prepareAndProcessTermIndexingInBackground(details);
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in processPartiallyCommittedTerms():\n"+InsightUtilities.getStackTrace(e));
			}
			catch(Error e)
			{
				debugOut("Error in processPartiallyCommittedTerms():\n"+InsightUtilities.getStackTrace(e));
			}

			dconn.close();

		} //end while
	}

	public boolean isTermProcessingInBackground()
	{
		// Compares the mode with MedeTermProcessor's constant. publishChangesToInvertedData uses
		// the result to decide whether to send change IDs to the term processor.
		return (termIndexingMode == MedeTermProcessor.TERM_INDEX_BACKGROUND);
	}


	public boolean isTermProcessingScheduled()
	{
		// True only when the constructor kept a positive interval, which happens only for mode 2.
		return (termIndexingInterval > 0);
	}


	/**
	 * Reads the flag without synchronizing, so the answer can be stale by the time the caller acts
	 * on it.
	 */
	public boolean isPublishing(){ return isPublishChangesLock.getValue(); }
	public boolean isPublishing(Integer uniqueCollectionID)
	{
		if(isPublishing())
		{
			Integer lockUID = (Integer)isPublishChangesLockUID.getValue();
			// Requires both IDs to be non-null and equal, so a publish started with a null
			// collection ID never counts as publishing any collection.
			return ((uniqueCollectionID!=null) && (lockUID!=null) && uniqueCollectionID.equals(lockUID));
		}
		return false;
	}
	public boolean getPublishChangesLock(Integer uniqueCollectionID)
	{
		boolean successGettingLock = false;

		synchronized(isPublishChangesLock)
		{
			// Testing and setting happen inside one synchronized block, so two threads can never
			// both see the flag free and take it.
			if(!isPublishChangesLock.getValue())
			{
				isPublishChangesLock.setValue(true);
				isPublishChangesLockUID.setValue(uniqueCollectionID);
				successGettingLock = true;
			}
		}
		return successGettingLock;
	}
	public void releasePublishChangesLock()
	{
		synchronized(isPublishChangesLock)
		{
			// Clears the flag and the owner no matter which thread calls. Callers must only call
			// it after a successful getPublishChangesLock.
			if(isPublishChangesLock.getValue())
			{
				isPublishChangesLock.setValue(false);
				isPublishChangesLockUID.setValue(null);
			}
		}
	}
	/** Tell the publisher to keep runnin' or not. */
	public void setStillNeeded(boolean stillNeeded){ this.stillNeeded = stillNeeded; }


	//------------------------INTERNAL UTILITIES------------------------
	/** Gets the max data length of the given column, caching it when known.  Returns -1 or less if it's unknown. */
	protected int getDataColumnLength(String tableName, String columnName, DatabaseConnector dconn)
	{
		int len = -1;

		// Builds the cache key from the table and column names, for example
		// "[TAB]DTVALUES[COL]ValueText".
		String key = "[TAB]"+tableName+"[COL]"+columnName;

		Integer columnLength = (Integer)dataColumnLengths.get(key);

		if(columnLength == null)
		{
			len = SqlQueryGenerator.getDataColumnLength(tableName, columnName, dconn);
			// Only positive lengths are cached. A lookup that returns -1 is repeated on the next
			// call, so a column that shows up later is measured then.
			if(len > 0)
				dataColumnLengths.put(key, new Integer(len));
		}
		else
		{
			len = columnLength.intValue();
		}

		return len;
	}


	//---------------GATHERING INFO FROM THE BACKING DATA STORE--------------
	/** Rebuilds the flat object data records of the given objects from their thumbnail and sort field values. */
	private void doFlatObjectDataPopulation(Integer uniqueCollectionID, List enabledThumbFields, List enabledSortFields,
		int maxValueLength, List objectIDs, DatabaseConnector dconn)
	{
		// The object IDs are split into IN-clause strings. An empty first chunk means there is
		// nothing to rebuild, and the method returns before opening a connector.
		List objectIDStrList = InsightUtilities.getListStringList(objectIDs, 50);

		if( (objectIDStrList == null) || (InsightUtilities.isEmpty((String)objectIDStrList.get(0))) )
			return;

		if(dconn == null) dconn = getDatabaseConnector();

		try
		{
			//Map keyed with the ObjectIDs.
			Map flatObjects = new TreeMap();

			// The return values are discarded; the calls only seed flatObjects with a record for
			// every object ID. An object with no matching values still has its old row deleted and
			// a fresh record written.
			for(int i = 0; ( (objectIDs != null) && (i < objectIDs.size()) ); i++)
				TrinityIndexer.getFlatObjectRecord(flatObjects, (Long)objectIDs.get(i),
					enabledThumbFields, enabledSortFields);

			//The Thumbnail values query.
			SqlQueryGenerator qsbldr = getQueryGenerator();

			// The query joins value-to-object rows with their values, the field definitions and
			// the field types, and selects ObjectID, FieldID, both value columns and TypeCode.
			qsbldr.addTable(tableValueToObjectMap, null, "ObjectID");
			qsbldr.addTable(tableValues, null, new String[]{"FieldID", "ValueText", "ValueNumber"});
			qsbldr.addTable("IRTYPES", null, "TypeCode");

			qsbldr.addJoin(tableValueToObjectMap, tableValues, "ValueID", 0);
			qsbldr.addJoin(tableValues, "IRFIELDS", "FieldID", 0);
			qsbldr.addJoin("IRFIELDS", "FieldType", "IRTYPES", "TypeID", 0);

			// Restricts the rows to enabled values of the enabled thumbnail and sort fields in
			// this collection whose object mapping is marked Preferred.
			StringBuffer whereBfr = new StringBuffer();
			whereBfr.append("(");
			whereBfr.append(TrinityConnector.createFieldIDClause((Vector)enabledThumbFields,
				(Vector)enabledSortFields, tableValues));
			whereBfr.append(" AND (");
			whereBfr.append(tableValues).append(".UniqueCollectionID = ").append(uniqueCollectionID);
			whereBfr.append(")");
			whereBfr.append(" AND (");
			whereBfr.append(tableValueToObjectMap).append(".Preferred = 1)");
			whereBfr.append(" AND (");
			whereBfr.append(tableValues).append(".Enabled = 1))");
			qsbldr.appendToWhere(whereBfr.toString());

			dconn = getDatabaseConnector();

			for(int h = 0; h < objectIDStrList.size(); h++)
			{
				String objectIDClause = (String)objectIDStrList.get(h);
				// Each chunk's ObjectID clause is appended, turned into the query, and then
				// removed by its index, so the shared filter is reused and the chunks never pile
				// up in one WHERE clause.
				int objIDClauseIndex = qsbldr.appendToWhere("ObjectID IN ("+objectIDClause+")");

				String temp = qsbldr.getQuery(true);
				dconn.setQuery(temp);

				debugOut("Values query:\n"+temp);
				debugOut("");

				//Remove the object clause so the next chunk gets its own.
				qsbldr.removeWhereAppendage(objIDClauseIndex);

				dconn.runQuery();

				while(dconn.more())
				{
					// Looks up, or creates, the record for the row's object and adds the field
					// value as plain text, cut to maxValueLength (callers pass 30).
					TrinityFlatObjectRecord obr = TrinityIndexer.getFlatObjectRecord(flatObjects,
						dconn.getLongField("ObjectID"), enabledThumbFields, enabledSortFields);
					int fid = dconn.getIntegerField("FieldID");
					String value = InsightDataAnchor.getPlainText(TrinityConnector.getFieldValue(dconn));
					obr.addFieldValue(fid, value, maxValueLength);

					dconn.next();
				}
				dconn.close();
			}

			//Clear the changed objects out of the table before populating it.
			for(int n = 0; n < objectIDStrList.size(); n++)
			{
				String clause = (String)objectIDStrList.get(n);
				dconn.setQuery("DELETE FROM DTFLATOBJECTDATA WHERE ObjectID IN ("+clause+")");

				debugOut("Remove changed objects from DTFLATOBJECTDATA:\n"+dconn.getQuery());
				dconn.runUpdateQuerySafe();
				dconn.close();
			}

			//WRITE THE OBJECTS TO THE DATABASE...
			debugOut("Writing the flat object records.");
			debugOut("");

			//Get another separate query generator for the database updates.
			SqlQueryGenerator utilitySqlBldr = getQueryGeneratorUtil();
			// flatObjects is a TreeMap, so the records are inserted in key order, one statement
			// per object, using a separate generator for the updates.
			for(Iterator objER = flatObjects.values().iterator(); objER.hasNext(); )
			{
				TrinityFlatObjectRecord obr = (TrinityFlatObjectRecord)objER.next();
				dconn.setQuery(obr.getInsertStatement(uniqueCollectionID, "DTFLATOBJECTDATA", utilitySqlBldr));

				debugOut("Update DTFLATOBJECTDATA command:\n"+dconn.getQuery());
				dconn.runUpdateQuerySafe();
				dconn.close();
			}
		}
		catch(Exception e)
		{ debugOut("Exception in doFlatObjectDataPopulation():\n"+InsightUtilities.getStackTrace(e)); }

		dconn.close();
	}




//----------------------------------------START INVERTED DATA PUBLISHER----------------------------------------


	/** Publishes the changes that are ready for commit to the inverted data.  The IDs of changed objects
	    are added to updateForThumbCache.  Returns the changes that were committed. */
	public List publishChangesToInvertedData(Integer uniqueCollectionID, List updateForThumbCache)
	{
		// Stays null until a batch commits something, then collects every committed change across
		// batches. The method turns null into an empty Vector before returning.
		List changedInvertedIndexesForEntities = null;

		MutableObject newStartingPoint = new MutableObject(); //Returned (and sometimes replaced).
		MutableBoolean isKeepGoing = new MutableBoolean(true);

		long overallPublisherStart = System.currentTimeMillis();

		debugOut("Searching for changes ready for inverted data commit.");

		// Each pass fetches one batch starting from newStartingPoint. Committing, re-flattening
		// and term indexing run per batch, so a large backlog is processed in publishBatchSize
		// steps.
		while(isKeepGoing.getValue())
		{
			// The flag pair here is (true, false), while publishChangesToSourceData passes (false,
			// true) to the same backend call.
			List eligibleChangesLists = medeBackend.getEntityChangeListsToCommit(uniqueCollectionID, true, false,
				newStartingPoint, isKeepGoing, publishBatchSize);

			if( (eligibleChangesLists == null) || (eligibleChangesLists.size() <= 0) )
				break;

			DatabaseConnector dconn = getDatabaseConnector();

			try
			{
				gatherEntityInfo(uniqueCollectionID);

				List changesCommitted = new Vector(1);
				// Starts true and is cleared by any change other than a successful field change or
				// a qualifying map insert. While it stays true, term and flattening work can be
				// limited to changedFieldIDs.
				boolean isFieldChkValidated = true; //Whether reindexing can be limited to the changed fields.
				List changedFieldIDs = new Vector(1);
				List changedValueIDs = new Vector(1);
				// Starts true and is cleared by anything other than a clean one-for-one value
				// replacement. If it survives, related rows are updated in place instead of being
				// deleted and flattened again.
				MutableBoolean isValueSwapOnly = new MutableBoolean(true); //Whether values only need swapping in the flattened mappings.
				// A TreeMap keyed by Entity, holding one EntityFieldChangeDetails for each entity
				// whose direct value was removed in this batch. A later add for the same entity
				// fills in the new value ID.
				Map deletions = new TreeMap(); //Removed values per entity, for pairing with the added ones.

				for(int i = 0; ( (eligibleChangesLists != null) && (i < eligibleChangesLists.size()) ); i++)
				{
					List echanges = ((EntityChangeList)eligibleChangesLists.get(i)).getEntityChanges();

					for(int j = 0; ( (echanges != null) && (j < echanges.size()) ); j++)
					{
						EntityChange echange = (EntityChange)echanges.get(j);

						int changeCategory = echange.getChangeCategory();

						// The category decides which commit method runs and how the change casts:
						// 5 as EntityAddChange, 1 as EntityFieldChange, 2 as EntityMapChange, 3 as
						// EntityMediaMapChange, and 4 as a plain delete.
						if(changeCategory == 5)
						{
							if(invertedDataCommitEntityAddChange(uniqueCollectionID, (EntityAddChange)echange, dconn))
								changesCommitted.add(echange);
						}
						else if(changeCategory == 1)
						{
							if(invertedDataCommitEntityFieldChange(uniqueCollectionID, (EntityFieldChange)echange, dconn,
							   isValueSwapOnly, deletions, changedValueIDs))
							{
								changesCommitted.add(echange);
								if(isFieldChkValidated)
								{
									Integer fid = new Integer(((EntityFieldChange)echange).getFieldID());
									if(!changedFieldIDs.contains(fid))
										changedFieldIDs.add(fid);
								}
							}
							else
							{
								// A failed field change clears both flags, so the batch falls back
								// to full re-flattening and term indexing of all fields.
								isFieldChkValidated = false;
								isValueSwapOnly.setValue(false);
							}
						}
						else if(changeCategory == 2)
						{
							EntityMapChange mapChange = (EntityMapChange)echange;
							if(invertedDataCommitEntityMapChange(uniqueCollectionID, mapChange, dconn))
							{
								changesCommitted.add(echange);
								isValueSwapOnly.setValue(false);

								//Only adding a dependent entity to an independent one keeps the field-limited reindexing.
								if(mapChange.getChangeType() != 1)
									isFieldChkValidated = false;
								else if(isFieldChkValidated)
								{
									// Field-limited work survives a map change only when the
									// change inserts (type 1), the parent type is independent, and
									// the related type is known and dependent. For example, an
									// independent object gaining a dependent child keeps the
									// limit; linking two independent types, or an unknown related
									// type, clears it.
									EntityType entityType = getEntityType(uniqueCollectionID, mapChange.getEntityTypeID());
									if( (entityType != null) && !entityType.isDependent() )
									{
										EntityType relEntityType = getEntityType(uniqueCollectionID, mapChange.getRelatedEntityTypeID());
										if( (relEntityType == null) || !relEntityType.isDependent() )
											isFieldChkValidated = false;
									}
									else
										isFieldChkValidated = false;
								}
							}
							else
							{
								isFieldChkValidated = false;
							}
						}
						else if(changeCategory == 3)
						{
							// If isSourceDataCommit reports true, the change counts as committed
							// without being written again, since the source pass writes media
							// mappings into the same table (see publishChangesToSourceData).
							if(echange.isSourceDataCommit() ||
							   invertedDataCommitEntityMediaMapChange(uniqueCollectionID, (EntityMediaMapChange)echange, dconn))
							{
								changesCommitted.add(echange);
								isFieldChkValidated = false;
								isValueSwapOnly.setValue(false);
							}
						}
						else if( (changeCategory == 4) && invertedDataCommitEntityDelete(uniqueCollectionID, echange, dconn) )
						{
							changesCommitted.add(echange);
							isFieldChkValidated = false;
							isValueSwapOnly.setValue(false);
						}
					}
				}

				//Limit the reindexing to the changed fields and values only when there are few enough of them.
				if(isFieldChkValidated)
				{
					// The limit is kept only for 1 to 100 changed fields; value IDs are kept only
					// for 1 to 100 values, otherwise the value filter is dropped. For example, 3
					// fields and 150 values keep the field filter but clear the value filter, and
					// 0 or 101 fields clear both.
					if( (changedFieldIDs.size() >= 1) && (changedFieldIDs.size() <= 100) )
					{
						if( (changedValueIDs.size() < 1) || (changedValueIDs.size() > 100) )
							changedValueIDs = null;
					}
					else
					{
						changedFieldIDs = null;
						changedValueIDs = null;
					}
				}
				else
				{
					changedFieldIDs = null;
					changedValueIDs = null;
				}

				//Values can simply be swapped in the flattened mappings only if every removed value was replaced
				//and the old value isn't mapped directly to any entity anymore.
				if(isValueSwapOnly.getValue())
				{
					// Needs at least one removal. Every removed value must have a paired new value
					// ID, and the old value must have no direct mapping (RelEntityTypeID or
					// RelEntityID equal to 0) left anywhere in the collection, or in-place updates
					// would be wrong.
					if(deletions.isEmpty())
						isValueSwapOnly.setValue(false);

					for(Iterator d = deletions.keySet().iterator(); d.hasNext(); )
					{
						EntityFieldChangeDetails effDetails = (EntityFieldChangeDetails)deletions.get((Entity)d.next());
						if( (effDetails == null) || (effDetails.getNewValueID() == 0L) )
						{
							isValueSwapOnly.setValue(false);
							break;
						}

						int valueCount = 0;
						try
						{
							// Counts the direct mappings still pointing to the old value. If
							// another entity still owns it directly, its flattened copies must
							// stay, so the swap is turned off.
							dconn.setQuery("SELECT COUNT(*) AS ValueCount FROM "+tableValueToEntityMap+
								" WHERE ValueID = "+effDetails.getOldValueID()+
								" AND (RelEntityTypeID = 0 OR RelEntityID = 0)"+
								" AND UniqueCollectionID = "+uniqueCollectionID);
							dconn.runQuerySafe();
							if(dconn.more())
								valueCount = dconn.getIntegerField("ValueCount");
							dconn.close();
						}
						catch(Throwable t)
						{
							// Any failure while counting turns off the swap, choosing the slower
							// full rebuild over a risky update.
							isValueSwapOnly.setValue(false);
							dconn.close();
							break;
						}

						if(valueCount > 0)
						{
							isValueSwapOnly.setValue(false);
							break;
						}
					}
				}

				if(changesCommitted.size() > 0)
				{
					if(changedInvertedIndexesForEntities == null)
						changedInvertedIndexesForEntities = changesCommitted;
					else
						changedInvertedIndexesForEntities.addAll(changesCommitted);

					// The last flag tells the backend whether term processing runs in the
					// background, which the backend can use when recording the commit state.
					medeBackend.markChangesCommitted(changesCommitted, true, false, isTermProcessingInBackground());

					//Gather the ancestors of the changed entities, which need to be flattened again.
					List allEntityAncestors = getAllEntityAncestors(uniqueCollectionID, changesCommitted);
					// Ancestors include the changed entities themselves; entitySubClauseList is
					// reused for clearing the flattened rows and for term indexing.
					List entitySubClauseList = MedeConnector.createEntitiesSubClauseList(allEntityAncestors, "");

					long chunkStart = System.currentTimeMillis();
					long now;

					// Swap path: each flattened row (RelEntityTypeID or RelEntityID above 0) of
					// the old value is redirected to the new value. For example, old value 17
					// replaced by 42 turns every related row holding 17 into 42, with no
					// re-flattening.
					if(isValueSwapOnly.getValue())
					{
						for(Iterator d = deletions.keySet().iterator(); d.hasNext(); )
						{
							EntityFieldChangeDetails effDetails = (EntityFieldChangeDetails)deletions.get((Entity)d.next());
							if(effDetails == null)
								continue;

							debugOut("Updating related entity values of ancestors.");
							StringBuffer qbuf = new StringBuffer();
							qbuf.append("UPDATE ").append(tableValueToEntityMap);
							qbuf.append(" SET ValueID = ").append(effDetails.getNewValueID());
							qbuf.append(" WHERE ValueID = ").append(effDetails.getOldValueID());
							qbuf.append(" AND (RelEntityTypeID > 0 OR RelEntityID > 0)");
							qbuf.append(" AND UniqueCollectionID = ").append(uniqueCollectionID);

							dconn.setQuery(qbuf.toString());
							debugOut("Update related entity values of ancestors cmd:\n"+dconn.getQuery());
							dconn.runUpdateQuerySafe();
							dconn.close();
						}

						debugOut("\n\n\n***");
						now = System.currentTimeMillis();
						debugOut("*** Total time to update related entity values of ancestors: "+(now - chunkStart));
						chunkStart = now;
						debugOut("***\n\n\n");
					}
					else
					{
						// Full path: the flattened rows of every ancestor are deleted, limited to
						// changedValueIDs when that survived, and doEntityFlattening then rebuilds
						// them from the entity graph with the same value filter.
						debugOut("Clearing related entity values of ancestors.");
						for(int n = 0; n < entitySubClauseList.size(); n++)
						{
							String clause = (String)entitySubClauseList.get(n);
							dconn.setQuery("DELETE FROM "+tableValueToEntityMap+
								" WHERE (RelEntityTypeID > 0 OR RelEntityID > 0)"+
								" AND ("+clause+") AND UniqueCollectionID = "+uniqueCollectionID+
								( (changedValueIDs != null) ? " AND ValueID IN ("+InsightUtilities.getListString(changedValueIDs)+")" : "" ));

							debugOut("Delete related entity values of ancestors cmd:\n"+dconn.getQuery());
							dconn.runUpdateQuerySafe();
							dconn.close();
						}

						debugOut("\n\n\n***");
						now = System.currentTimeMillis();
						debugOut("*** Total time to clear related entity values of ancestors: "+(now - chunkStart));
						chunkStart = now;
						debugOut("***\n\n\n");

						doEntityFlattening(uniqueCollectionID, allEntityAncestors, changedValueIDs);

						debugOut("\n\n\n***");
						now = System.currentTimeMillis();
						debugOut("*** Total time to flatten the affected entities: "+(now - chunkStart));
						chunkStart = now;
						debugOut("***\n\n\n");
					}

					List objects = new Vector(1);
					List objectIDs = new Vector(1);
					// Splits out ancestors of the preferred type as objects. Each new object ID
					// also goes into updateForThumbCache, the caller's list, without duplicates.
					int preferredEntityTypeID = getPreferredEntityTypeID(uniqueCollectionID);

					//Separate out the Objects.
					for(int i = 0; i < allEntityAncestors.size(); i++)
					{
						EntityKey tempKey = (EntityKey)allEntityAncestors.get(i);
						if(tempKey.getEntityTypeID() == preferredEntityTypeID)
						{
							objects.add(tempKey);
							Long key = new Long(tempKey.getEntityID());
							if(!objectIDs.contains(key))
							{
								objectIDs.add(key);
								if(!updateForThumbCache.contains(key))
									updateForThumbCache.add(key);
							}
						}
					}

					chunkStart = System.currentTimeMillis();

					List objectSubClauseList = null;
					List objectIDStrList = null;

					if( (objects != null) && (objects.size() > 0) )
					{
						objectSubClauseList = MedeConnector.createEntitiesSubClauseList(objects, "");
						objectIDStrList = InsightUtilities.getListStringList(objectIDs, 50);

						debugOut("Clearing legacy table "+tableValueToObjectMap+" of changed objects.");
						for(int n = 0; n < objectIDStrList.size(); n++)
						{
							String clause = (String)objectIDStrList.get(n);
							// Deletes the object's value rows, limited to the changed values when
							// that filter survived, so the insert below replaces exactly what it
							// removes.
							dconn.setQuery("DELETE FROM "+tableValueToObjectMap+" WHERE ObjectID IN ("+clause+")"+
								( (changedValueIDs != null) ? " AND ValueID IN ("+InsightUtilities.getListString(changedValueIDs)+")" : "" ));

							debugOut("Remove changed objects from "+tableValueToObjectMap+":\n"+dconn.getQuery());
							dconn.runUpdateQuerySafe();
							dconn.close();
						}

						debugOut("\n\n\n***");
						now = System.currentTimeMillis();
						debugOut("*** Total time to clear legacy table ValueToObjectMap: "+(now - chunkStart));
						chunkStart = now;
						debugOut("***\n\n\n");

						debugOut("Updating legacy table "+tableValueToObjectMap+".");
						for(int n = 0; n < objectSubClauseList.size(); n++)
						{
							String clause = (String)objectSubClauseList.get(n);
							// Copies each object's flattened value rows into the object-keyed
							// table, with RelEntityID cast to INTEGER and stored as Grouping, so
							// both tables describe the same values.
							dconn.setQuery("INSERT INTO "+tableValueToObjectMap+
								" (UniqueCollectionID, ValueID, ObjectID, Grouping, DisplayOrder, Preferred)"+
								" SELECT DISTINCT UniqueCollectionID"+", ValueID"+", EntityID AS ObjectID"+
								", CAST(RelEntityID AS INTEGER)"+", DisplayOrder"+", Preferred"+
								" FROM "+tableValueToEntityMap+" WHERE ("+clause+") AND UniqueCollectionID = "+uniqueCollectionID+
								( (changedValueIDs != null) ? " AND ValueID IN ("+InsightUtilities.getListString(changedValueIDs)+")" : "" ));

							debugOut("Update "+tableValueToObjectMap+" command:\n"+dconn.getQuery());
							try
							{
								dconn.runUpdateQuerySafe();
							}
							catch(JdbcConnectorError e)
							{
								// If the connector reports an error, the same insert is tried once
								// more with RelEntityID copied without the CAST; a failure of this
								// second attempt is not caught here.
								debugOut("CAST is not supported.  Trying the query without CAST");
								dconn.setQuery("INSERT INTO "+tableValueToObjectMap+
									" (UniqueCollectionID, ValueID, ObjectID, Grouping, DisplayOrder, Preferred)"+
									" SELECT DISTINCT UniqueCollectionID"+", ValueID"+", EntityID AS ObjectID"+
									", RelEntityID"+", DisplayOrder"+", Preferred"+
									" FROM "+tableValueToEntityMap+" WHERE ("+clause+") AND UniqueCollectionID = "+uniqueCollectionID+
									( (changedValueIDs != null) ? " AND ValueID IN ("+InsightUtilities.getListString(changedValueIDs)+")" : "" ));

								debugOut("Update "+tableValueToObjectMap+" command:\n"+dconn.getQuery());
								dconn.runUpdateQuerySafe();
							}
							dconn.close();
						}

						debugOut("\n\n\n***");
						now = System.currentTimeMillis();
						debugOut("*** Total time to update legacy table ValueToObjectMap: "+(now - chunkStart));
						chunkStart = now;
						debugOut("***\n\n\n");

						// A second connector is opened for the field lookups and closed right
						// after. The thumbnail and sort field lists and the length 30 go to
						// doFlatObjectDataPopulation together with the main connector.
						DatabaseConnector fieldsDconn = getDatabaseConnector();
						doFlatObjectDataPopulation(uniqueCollectionID,
							TrinityIndexer.getBrowserThumbFields(uniqueCollectionID, dconn, fieldsDconn),
							TrinityIndexer.getBrowserSortFields(uniqueCollectionID, dconn, fieldsDconn), 30,
							objectIDs, dconn);
						fieldsDconn.close();

						debugOut("\n\n\n***");
						now = System.currentTimeMillis();
						debugOut("*** Total time to update table TABLE_FLAT_OBJECT_DATA: "+(now - chunkStart));
						chunkStart = now;
						debugOut("***\n\n\n");

						debugOut("Clearing legacy table "+tableObjectToImageMap+" of changed objects.");
						for(int n = 0; n < objectIDStrList.size(); n++)
						{
							String clause = (String)objectIDStrList.get(n);
							// The image table is cleared per object with no value filter, because
							// media mappings do not depend on values; the insert below copies all
							// of the object's media rows back.
							dconn.setQuery("DELETE FROM "+tableObjectToImageMap+" WHERE ObjectID IN ("+clause+")");

							debugOut("Remove changed objects from "+tableObjectToImageMap+":\n"+dconn.getQuery());
							dconn.runUpdateQuerySafe();
							dconn.close();
						}

						debugOut("\n\n\n***");
						now = System.currentTimeMillis();
						debugOut("*** Total time to clear legacy table ObjectToImageMap: "+(now - chunkStart));
						chunkStart = now;
						debugOut("***\n\n\n");

						debugOut("Updating legacy table "+tableObjectToImageMap+".");
						for(int n = 0; n < objectSubClauseList.size(); n++)
						{
							String clause = (String)objectSubClauseList.get(n);
							dconn.setQuery("INSERT INTO "+tableObjectToImageMap+" (ObjectID, ImageID)"+
								" SELECT DISTINCT EntityID AS ObjectID"+", MediaID AS ImageID"+
								" FROM "+tableEntityToMediaMap+" WHERE ("+clause+")");

							debugOut("Update "+tableObjectToImageMap+" command:\n"+dconn.getQuery());
							dconn.runUpdateQuerySafe();
							dconn.close();
						}

						debugOut("\n\n\n***");
						now = System.currentTimeMillis();
						debugOut("*** Total time to update legacy table ObjectToImageMap: "+(now - chunkStart));
						chunkStart = now;
						debugOut("***\n\n\n");
					}

					//In background mode the term processor marks the changes fully committed afterwards.
					List changeIDStrList = null;
					// Change IDs are collected only in background mode; otherwise null is passed
					// on, and processTermIndexing hands that null to
					// markChangesCommittedFullState.
					if(isTermProcessingInBackground())
					{
						List changeIDs = new Vector(changesCommitted.size());
						for(int i = 0; i < changesCommitted.size(); i++)
							changeIDs.add(new Long(((EntityChange)changesCommitted.get(i)).getChangeID()));
						changeIDStrList = InsightUtilities.getListStringList(changeIDs, 50);
					}

					// Runs term indexing for this batch with the filters that survived. The
					// details object carries all the clause lists, so the term work does not
					// depend on this method's local state.
					MedeTermProcessor.prepareAndProcessTermIndexing(new MedeTermProcessorDetails(this, uniqueCollectionID,
						entitySubClauseList, changedFieldIDs, objectSubClauseList, objectIDStrList, changeIDStrList));
				}
			}
			catch(Exception e)
				{ debugOut("Exception in publishChangesToInvertedData():\n"+InsightUtilities.getStackTrace(e)); }
			catch(Error e)
				{ debugOut("Error in publishChangesToInvertedData():\n"+InsightUtilities.getStackTrace(e)); }

			// Each batch's connector is closed even when the batch failed, because both catch
			// blocks only log, and the loop moves on to the next batch.
			dconn.close();

		} //end while


		debugOut("Total inverted data publishing time: "+(System.currentTimeMillis() - overallPublisherStart));

		// The method always returns a list, never null, so publishImmediately can merge the
		// source-data results into it.
		if(changedInvertedIndexesForEntities == null)
			changedInvertedIndexesForEntities = new Vector(1);

		return changedInvertedIndexesForEntities;
	}


	/** Registers a newly added entity with the collection. */
	protected boolean invertedDataCommitEntityAddChange(Integer uniqueCollectionID, EntityAddChange change,
		DatabaseConnector dconn)
	{
		boolean success = false;

		if(change != null)
		{
			if(dconn == null) dconn = getDatabaseConnector();

			try
			{
				debugOut("Committing to inverted data: "+change);

				StringBuffer fieldsBfr = new StringBuffer();
				StringBuffer valuesBfr = new StringBuffer();
				SqlQueryGenerator qBldr = getQueryGeneratorUtil();
				// Builds the column and value lists for collection, type and entity ID; the INSERT
				// uses them in matching order.
				qBldr.appendFieldAndValue(fieldsBfr, "UniqueCollectionID", 2, valuesBfr, uniqueCollectionID.intValue());
				qBldr.appendFieldAndValue(fieldsBfr, "EntityTypeID", 2, valuesBfr, change.getEntityTypeID());
				qBldr.appendFieldAndValue(fieldsBfr, "EntityID", 2, valuesBfr, change.getEntityID());

				dconn.setQuery("INSERT INTO ISCOLLECTIONENTITYMAP ("+fieldsBfr+") VALUES ("+valuesBfr+")");
				dconn.runUpdateQuerySafe();
				// Returns true straight from the try block; the finally block still closes the
				// connector. An Error falls through to return false, and an Exception returns
				// false directly.
				return true;
			}
			catch(Error e)
			{
				debugOut("Error in invertedDataCommitEntityAddChange():\n"+InsightUtilities.getStackTrace(e));
				success = false;
			}
			catch(Exception e)
			{
				debugOut("Exception in invertedDataCommitEntityAddChange():\n"+InsightUtilities.getStackTrace(e));
				return false;
			}
			finally
			{
				if(dconn != null)
					dconn.close();
			}
		}

		return success;
	}


	/** Adds or removes the value mappings of a field change.  Added and removed value IDs are collected in
	    changedValueIDs, and removals are recorded in deletions so they can be paired with additions. */
	protected boolean invertedDataCommitEntityFieldChange(Integer uniqueCollectionID, EntityFieldChange change,
		DatabaseConnector dconn, MutableBoolean isValueSwapOnly, Map deletions, List changedValueIDs)
	{
		boolean success = false;

		if(change != null)
		{
			if(dconn == null) dconn = getDatabaseConnector();

			try
			{
				debugOut("Committing to inverted data: "+change);

				// The diacritic-normalized form is computed once and compared with the raw value
				// below, to decide whether a second mapping is needed.
				String normalizedValue = change.getValueChange();
				if(dcMappings != null)
					normalizedValue = dcMappings.normalize(normalizedValue);

				// If the EntityField is not found, the call to getMaxValueLength throws, and the
				// catch block reports the change as failed.
				EntityField entityField = getEntityField(uniqueCollectionID, change.getEntityTypeID(), change.getFieldID());
				Field field = getField(change.getFieldID());

				if(change.getChangeType() == 1)
				{
					// Writes the truncated raw value as a preferred, enabled mapping. A 0 return
					// means failure and is turned into an exception, so the change is reported as
					// not committed.
					long valueID = addValueMapping(uniqueCollectionID,
						InsightUtilities.truncate(change.getValueChange(), entityField.getMaxValueLength()),
						change.getEntityTypeID(), change.getEntityID(), field, "0", true, true);
					if(valueID == 0L)
						throw new IllegalStateException("Value mapping could not be written.");
					Long valueKey = new Long(valueID);
					if(!changedValueIDs.contains(valueKey))
						changedValueIDs.add(valueKey);

					//The diacritic-normalized form is mapped too, as a non-preferred, disabled value.
					if( (normalizedValue != null) && !normalizedValue.equals(change.getValueChange()) )
					{
						// Mapping a second, normalized value means the entity's values are not a
						// simple one-for-one swap, so swapping in place is turned off.
						isValueSwapOnly.setValue(false);
						valueID = addValueMapping(uniqueCollectionID,
							InsightUtilities.truncate(normalizedValue, entityField.getMaxValueLength()),
							change.getEntityTypeID(), change.getEntityID(), getField(change.getFieldID()), "0",
							false, false);
						if(valueID == 0L)
							throw new IllegalStateException("Value mapping could not be written.");
						Long normalizedKey = new Long(valueID);
						if(!changedValueIDs.contains(normalizedKey))
							changedValueIDs.add(normalizedKey);
					}

					success = true;

					// valueID now holds the last mapped ID, which is the normalized one when both
					// were written. Swapping only goes on when no normalized form was added.
					if(valueID == 0L)
						isValueSwapOnly.setValue(false);
					else if(isValueSwapOnly.getValue())
					{
						Entity entity = new Entity(change.getEntityTypeID(), change.getEntityID());
						for(Iterator it = deletions.keySet().iterator(); it.hasNext(); )
						{
							EntityFieldChangeDetails existing = (EntityFieldChangeDetails)deletions.get((Entity)it.next());
						}

						//The added value must replace exactly one removed value of the same entity.
						EntityFieldChangeDetails effDetails = (EntityFieldChangeDetails)deletions.get(entity);
						// An add is paired with a removal of the same entity in this batch, and
						// only once. For example, removing 17 from (3,100) records (17,0), and
						// adding 42 completes it to (17,42). An add without a removal, or a second
						// add, turns off swapping.
						if(effDetails == null)
							isValueSwapOnly.setValue(false);
						else if(effDetails.getNewValueID() > 0L)
							isValueSwapOnly.setValue(false);
						else
							effDetails.setNewValueID(valueID);
					}
				}
				else if(change.getChangeType() == 2)
				{
					// Removal is matched by value text and entity and deletes only the direct
					// mapping row; the value itself stays in the values table.
					long valueID = removeValueMapping(uniqueCollectionID,
						InsightUtilities.truncate(change.getValueChange(), entityField.getMaxValueLength()),
						change.getEntityTypeID(), change.getEntityID(), getField(change.getFieldID()), "0", true);
					Long valueKey = new Long(valueID);
					if(!changedValueIDs.contains(valueKey))
						changedValueIDs.add(valueKey);

					if( (normalizedValue != null) && !normalizedValue.equals(change.getValueChange()) )
					{
						isValueSwapOnly.setValue(false);
						valueID = removeValueMapping(uniqueCollectionID,
							InsightUtilities.truncate(normalizedValue, entityField.getMaxValueLength()),
							change.getEntityTypeID(), change.getEntityID(), getField(change.getFieldID()), "0",
							false);
						Long normalizedKey = new Long(valueID);
						if(!changedValueIDs.contains(normalizedKey))
							changedValueIDs.add(normalizedKey);
					}

					success = true;

					// A second removal for the same entity in one batch cannot be paired with one
					// add, so swapping is turned off.
					if(valueID == 0L)
						isValueSwapOnly.setValue(false);
					else if(isValueSwapOnly.getValue())
					{
						Entity entity = new Entity(change.getEntityTypeID(), change.getEntityID());
						if(deletions.containsKey(entity))
							isValueSwapOnly.setValue(false);
						else
							deletions.put(entity, new EntityFieldChangeDetails(valueID, 0L));
					}
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in invertedDataCommitEntityFieldChange():\n"+InsightUtilities.getStackTrace(e));
				success = false;
			}

			// The connector is closed here, after the catch block, on both the success path and
			// the failure path.
			dconn.close();
		}

		return success;
	}


	/** Adds or removes an entity-to-entity mapping.  Removing a mapping to a dependent entity deletes that entity. */
	protected boolean invertedDataCommitEntityMapChange(Integer uniqueCollectionID, EntityMapChange change,
		DatabaseConnector dconn)
	{
		boolean success = false;

		if(change != null)
		{
			if(dconn == null) dconn = getDatabaseConnector();

			try
			{
				debugOut("Committing to inverted data: "+change);

				// Change type 1 inserts the link between parent and related entity; type 2 deletes
				// it. Any other type leaves success false.
				if(change.getChangeType() == 1)
				{
					StringBuffer fieldsBfr = new StringBuffer();
					StringBuffer valuesBfr = new StringBuffer();
					SqlQueryGenerator qBldr = getQueryGeneratorUtil();
					qBldr.appendFieldAndValue(fieldsBfr, "UniqueCollectionID", 2, valuesBfr, uniqueCollectionID.toString());
					qBldr.appendFieldAndValue(fieldsBfr, "EntityTypeID", 2, valuesBfr, change.getEntityTypeID());
					qBldr.appendFieldAndValue(fieldsBfr, "EntityID", 2, valuesBfr, change.getEntityID());
					qBldr.appendFieldAndValue(fieldsBfr, "RelEntityTypeID", 2, valuesBfr, change.getRelatedEntityTypeID());
					qBldr.appendFieldAndValue(fieldsBfr, "RelEntityID", 2, valuesBfr, change.getRelatedEntityID());

					dconn.setQuery("INSERT INTO "+tableEntityToEntityMap+" ("+fieldsBfr.toString()+")"+
						" VALUES ("+valuesBfr.toString()+")");
					debugOut("New entity-to-entity mapping cmd:\n"+dconn.getQuery());
					dconn.runUpdateQuery();
					success = true;
				}
				else if(change.getChangeType() == 2)
				{
					dconn.setQuery("DELETE FROM "+tableEntityToEntityMap+" WHERE EntityTypeID = "+change.getEntityTypeID()+
						" AND EntityID = "+change.getEntityID()+" AND RelEntityTypeID = "+change.getRelatedEntityTypeID()+
						" AND RelEntityID = "+change.getRelatedEntityID());
					debugOut("Remove entity-to-entity mapping cmd:\n"+dconn.getQuery());
					dconn.runUpdateQuery();

					// Removing a link to an entity of a dependent type also deletes that entity,
					// by building a category-4 EntityChange with a temporary change ID and reusing
					// the delete path on the same connector.
					EntityType relEntityType = getEntityType(uniqueCollectionID, change.getRelatedEntityTypeID());
					if( (relEntityType != null) && relEntityType.isDependent() )
					{
						invertedDataCommitEntityDelete(uniqueCollectionID,
							new EntityChange(EntityChange.getNextTempChangeID(), 4, 2, 1, change.getApprovalLevel(),
								false, false, change.getRelatedEntityTypeID(), change.getRelatedEntityID(),
								change.getUserID(), change.getTimeStamp()), dconn);
					}

					success = true;
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in invertedDataCommitEntityMapChange():\n"+InsightUtilities.getStackTrace(e));
				success = false;
			}

			dconn.close();
		}

		return success;
	}


	/** Adds or removes an entity-to-media mapping, and copies it to the preferred entities when the
	    relationship publishes related media. */
	protected boolean invertedDataCommitEntityMediaMapChange(Integer uniqueCollectionID, EntityMediaMapChange change,
		DatabaseConnector dconn)
	{
		boolean success = false;

		if(change != null)
		{
			if(dconn == null) dconn = getDatabaseConnector();

			try
			{
				debugOut("Committing to inverted data: "+change);

				if(change.getChangeType() == 1)
				{
					StringBuffer fieldsBfr = new StringBuffer();
					StringBuffer valuesBfr = new StringBuffer();
					SqlQueryGenerator qBldr = getQueryGeneratorUtil();
					qBldr.appendFieldAndValue(fieldsBfr, "EntityTypeID", 2, valuesBfr, change.getEntityTypeID());
					qBldr.appendFieldAndValue(fieldsBfr, "EntityID", 2, valuesBfr, change.getEntityID());
					qBldr.appendFieldAndValue(fieldsBfr, "MediaID", 2, valuesBfr, change.getMediaID()+"");

					dconn.setQuery("INSERT INTO "+tableEntityToMediaMap+" ("+fieldsBfr.toString()+")"+
						" VALUES ("+valuesBfr.toString()+")");
					debugOut("New entity-to-media mapping cmd:\n"+dconn.getQuery());
					dconn.runUpdateQuery();
					success = true;
				}
				else if(change.getChangeType() == 2)
				{
					dconn.setQuery("DELETE FROM "+tableEntityToMediaMap+" WHERE EntityTypeID = "+change.getEntityTypeID()+
						" AND EntityID = "+change.getEntityID()+" AND MediaID = "+change.getMediaID());
					debugOut("Remove entity-to-media mapping cmd:\n"+dconn.getQuery());
					dconn.runUpdateQuery();
					success = true;
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in invertedDataCommitEntityMediaMapChange():\n"+InsightUtilities.getStackTrace(e));
				success = false;
			}

			dconn.close();

			// Runs after the connector is closed and whether or not the mapping write succeeded.
			// The change is copied up only when the relationship from the preferred type to this
			// type publishes related media.
			int preferredEntityTypeID = getPreferredEntityTypeID(uniqueCollectionID);
			EntityRelationship relationship = getEntityRelationship(uniqueCollectionID, preferredEntityTypeID,
				change.getEntityTypeID());
			if( (relationship != null) && relationship.getPublishRelatedMedia() )
				copyRelatedMediaMappingChanges(change, preferredEntityTypeID);
		}

		return success;
	}


	/** Copies a media mapping change of a related entity to the preferred entities that map to it. */
	protected boolean copyRelatedMediaMappingChanges(EntityMediaMapChange change, int preferredEntityTypeID)
	{
		DatabaseConnector dconn = null;

		try
		{
			try
			{
				debugOut("Copying related media mapping changes.");
				dconn = getDatabaseConnector();

				// Type 1: for every preferred-type entity linked to the changed entity that has
				// the media ID, the mapping is added to the parent. For example, object 7 linked
				// to entity (5,100) with media 900 gets the row (preferred type, 7, 900). The
				// media ID is bound as a query parameter.
				if(change.getChangeType() == 1)
				{
					StringBuffer qbuf = new StringBuffer();
					qbuf.append("INSERT INTO "+tableEntityToMediaMap+"(EntityTypeID, EntityID, MediaID) ");
					qbuf.append("SELECT "+preferredEntityTypeID+" AS EntityTypeID, "+tableEntityToEntityMap+
						".EntityID AS EntityID, "+change.getMediaID()+" AS MediaID ");
					qbuf.append("FROM "+tableEntityToEntityMap+", "+tableEntityToMediaMap+" WHERE (");
					qbuf.append(tableEntityToEntityMap+".RelEntityTypeID = "+tableEntityToMediaMap+".EntityTypeID AND ");
					qbuf.append(tableEntityToEntityMap+".RelEntityID = "+tableEntityToMediaMap+".EntityID ");
					qbuf.append(") AND ("+tableEntityToEntityMap+".EntityTypeID = "+preferredEntityTypeID+") ");
					qbuf.append("AND ("+tableEntityToEntityMap+".RelEntityTypeID = "+change.getEntityTypeID()+") ");
					qbuf.append("AND ("+tableEntityToEntityMap+".RelEntityID = "+change.getEntityID()+") ");
					qbuf.append("AND ("+tableEntityToMediaMap+".MediaID = ?)");

					dconn.setQuery(qbuf.toString(), new Long(change.getMediaID()));
					debugOut("Copy related media mappings query:\n"+dconn.getQuery());

					// Stays -1 if the update throws a connector error, which is only logged, so
					// the method still returns true.
					int rows = -1;
					try
					{
						rows = dconn.runUpdateQuerySafe();
					}
					catch(JdbcConnectorError e)
					{
						debugOut("JdbcConnectorError while copying related media mappings: "+e);
					}
					debugOut("Rows inserted = "+rows);
				}
				else if(change.getChangeType() == 2)
				{
					// Type 2: finds the preferred-type parents linked to the changed entity that
					// themselves map the media ID, gathers their (type, entity, media) triples,
					// and deletes them with one statement joined by OR.
					StringBuffer qbuf = new StringBuffer();
					qbuf.append("SELECT "+preferredEntityTypeID+" AS EntityTypeID, "+tableEntityToEntityMap+
						".EntityID AS EntityID, "+change.getMediaID()+" AS MediaID ");
					qbuf.append("FROM "+tableEntityToEntityMap+", "+tableEntityToMediaMap+" WHERE (");
					qbuf.append(tableEntityToEntityMap+".EntityTypeID = "+tableEntityToMediaMap+".EntityTypeID AND ");
					qbuf.append(tableEntityToEntityMap+".EntityID = "+tableEntityToMediaMap+".EntityID ");
					qbuf.append(") AND ("+tableEntityToEntityMap+".EntityTypeID = "+preferredEntityTypeID+") ");
					qbuf.append("AND ("+tableEntityToEntityMap+".RelEntityTypeID = "+change.getEntityTypeID()+") ");
					qbuf.append("AND ("+tableEntityToEntityMap+".RelEntityID = "+change.getEntityID()+") ");
					qbuf.append("AND ("+tableEntityToMediaMap+".MediaID = "+change.getMediaID()+")");

					Vector parentMappings = new Vector();
					dconn.setQuery(qbuf.toString());
					debugOut("Select parent media mappings query:\n"+dconn.getQuery());
					dconn.runQuery();

					while(dconn.more())
					{
						try
						{
							long[] mapping = new long[3];
							mapping[0] = dconn.getIntegerField("EntityTypeID");
							mapping[1] = dconn.getLongField("EntityID");
							mapping[2] = dconn.getLongField("MediaID");
							parentMappings.addElement(mapping);
						}
						catch(Exception e)
						{
							debugOut("Exception getting existing parent entity media mappings:\n"+InsightUtilities.getStackTrace(e));
						}
						dconn.next();
					}

					// No delete statement is built when no parent holds the media, which avoids an
					// empty WHERE clause.
					if(parentMappings.size() > 0)
					{
						StringBuffer deleteBfr = new StringBuffer("DELETE FROM "+tableEntityToMediaMap+" WHERE (");
						for(int i = 0; i < parentMappings.size(); i++)
						{
							long[] mapping = (long[])parentMappings.elementAt(i);
							if(i > 0)
								deleteBfr.append(" OR ");
							deleteBfr.append("(EntityTypeID="+mapping[0]+" AND EntityID="+mapping[1]+" AND MediaID="+mapping[2]+")");
						}
						deleteBfr.append(")");

						dconn.setQuery(deleteBfr.toString());
						debugOut("Delete parent media mappings query:\n"+dconn.getQuery());

						int rows = -1;
						try
						{
							rows = dconn.runUpdateQuerySafe();
						}
						catch(JdbcConnectorError e)
						{
							debugOut("JdbcConnectorError while deleting parent media mappings: "+e);
						}
						debugOut("Rows deleted = "+rows);
					}
				}

				return true;
			}
			catch(Exception e)
			{
				debugOut("Exception in copyRelatedMediaMappingChanges():\n"+InsightUtilities.getStackTrace(e));
				return false;
			}
		}
		finally
		{
			// The finally block closes the connector on every path, including the early returns
			// from both branches.
			dconn.close();
		}
	}


	/** Removes an entity, and its dependent entities, from the inverted data. */
	protected boolean invertedDataCommitEntityDelete(Integer uniqueCollectionID, EntityChange change, DatabaseConnector dconn)
	{
		boolean success = false;

		if(change != null)
		{
			if(dconn == null) dconn = getDatabaseConnector();

			try
			{
				// Only category-4 changes are processed; any other category returns false with
				// nothing written.
				if(change.getChangeCategory() == 4)
				{
					debugOut("Committing to inverted data: [ETID: "+change.getEntityTypeID()+", EID: "+
						change.getEntityID()+"]-DELETE ENTITY");

					// Dependent entities are deleted first, through recursive calls on the same
					// connector, so their rows are gone before the owner's own rows are removed.
					Vector dependentEntities = (Vector)medeBackend.getDependentEntities(change);
					for(int i = 0; ( (dependentEntities != null) && (i < dependentEntities.size()) ); i++)
					{
						Entity dependent = (Entity)dependentEntities.get(i);
						invertedDataCommitEntityDelete(uniqueCollectionID,
							new EntityChange(EntityChange.getNextTempChangeID(), 4, 2, 1, change.getApprovalLevel(),
								false, false, dependent.getEntityTypeID(), dependent.getEntityID(), change.getUserID(),
								change.getTimeStamp()), dconn);
					}

					// Removes every value row where the entity is the owner, the related entity or
					// the parent, which also clears the flattened copies held by its ancestors.
					dconn.setQuery("DELETE FROM "+tableValueToEntityMap+" WHERE (("+
						"EntityTypeID = "+change.getEntityTypeID()+" AND EntityID = "+change.getEntityID()+") OR ("+
						"RelEntityTypeID = "+change.getEntityTypeID()+" AND RelEntityID = "+change.getEntityID()+") OR ("+
						"ParentEntityTypeID = "+change.getEntityTypeID()+" AND ParentEntityID = "+change.getEntityID()+
						")) AND UniqueCollectionID = "+uniqueCollectionID);
					debugOut("Delete from "+tableValueToEntityMap+" cmd:\n"+dconn.getQuery());
					dconn.runUpdateQuery();
					dconn.close();

					dconn.setQuery("DELETE FROM "+tableTermToEntityMap+" WHERE EntityTypeID = "+change.getEntityTypeID()+
						" AND EntityID = "+change.getEntityID()+" AND UniqueCollectionID = "+uniqueCollectionID);
					debugOut("Delete from "+tableTermToEntityMap+" cmd:\n"+dconn.getQuery());
					dconn.runUpdateQuery();
					dconn.close();

					// Links are removed in both directions, so no other entity keeps pointing to
					// the deleted one.
					dconn.setQuery("DELETE FROM "+tableEntityToEntityMap+" WHERE ((EntityTypeID = "+change.getEntityTypeID()+
						" AND EntityID = "+change.getEntityID()+")"+
						" OR (RelEntityTypeID = "+change.getEntityTypeID()+" AND RelEntityID = "+change.getEntityID()+")"+
						") AND UniqueCollectionID = "+uniqueCollectionID);
					debugOut("Delete from "+tableEntityToEntityMap+" cmd:\n"+dconn.getQuery());
					dconn.runUpdateQuery();
					dconn.close();

					dconn.setQuery("DELETE FROM "+tableEntityToMediaMap+" WHERE (EntityTypeID = "+change.getEntityTypeID()+
						" AND EntityID = "+change.getEntityID()+")");
					debugOut("Delete from "+tableEntityToMediaMap+" cmd:\n"+dconn.getQuery());
					dconn.runUpdateQuery();

					//Deletions of dependent entities are recorded as changes of their own.
					EntityType entityType = getEntityType(uniqueCollectionID, change.getEntityTypeID());
					// A change is written only for dependent types, with its inverted-commit flag
					// set first, so the record shows this side as already done.
					if( (entityType != null) && entityType.isDependent() )
					{
						change.setInvertedDataCommit(true);
						medeBackend.writeEntityChange(uniqueCollectionID, change, dconn, true, null);
					}
					dconn.close();

					// The collection membership row is removed last, after all the mapping rows
					// that refer to the entity.
					dconn.setQuery("DELETE FROM ISCOLLECTIONENTITYMAP WHERE (EntityTypeID = "+change.getEntityTypeID()+
						" AND EntityID = "+change.getEntityID()+" AND UniqueCollectionID = "+uniqueCollectionID+")");
					dconn.runUpdateQuery();

					success = true;
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in invertedDataCommitEntityDelete():\n"+InsightUtilities.getStackTrace(e));
				success = false;
			}

			dconn.close();
		}

		return success;
	}


	protected long getMaxValueID()
	{
		// addValueMapping adds 1 to this maximum to make a new ValueID.
		return TrinityIndexer.getMaxValueID(getDatabaseConnector(), tableValues);
	}


	protected long getMaxTermID()
	{
		// writeTerm adds 1 to this maximum to make a new TermID.
		return TrinityIndexer.getMaxTermID(getDatabaseConnector(), tableTerms);
	}


	/** Maps a value to an entity, adding the value first if it doesn't exist.  Returns the value ID, or 0 on failure. */
	protected long addValueMapping(Integer uniqueCollectionID, String value, int entityTypeID, long entityID, Field field,
		String grouping, boolean isPreferred, boolean isEnabled)
	{
		long valueID = 0L;
		// Lookups and inserts use the trimmed value, so " Smith " and "Smith" resolve to the same
		// value row.
		String trimmedValue = value.trim();
		DatabaseConnector dconn = getDatabaseConnector();

		try
		{
			boolean isFound = false;

			// Numeric fields (type 2) are matched on ValueNumber using the normalized literal;
			// other fields are matched on ValueText. Both also filter on field, Enabled state and
			// collection.
			if(field.fieldType == 2)
			{
				dconn.setQuery("SELECT ValueID, ValueNumber FROM "+tableValues+" WHERE (ValueNumber = "+toNumericLiteral(trimmedValue)+
					" AND FieldID = "+field.fieldID+" AND Enabled = "+(isEnabled ? "1" : "0")+
					" AND UniqueCollectionID = "+uniqueCollectionID+")");
			}
			else
			{
				dconn.setQuery("SELECT ValueID, ValueText FROM "+tableValues+" WHERE (ValueText = "+
					prepStringForQuery(trimmedValue)+" AND FieldID = "+field.fieldID+" AND Enabled = "+
					(isEnabled ? "1" : "0")+" AND UniqueCollectionID = "+uniqueCollectionID+")");
			}

			dconn.runQuery();

			while(dconn.more())
			{
				if(field.fieldType == 2)
				{
					valueID = dconn.getLongField("ValueID");
					isFound = true;
					break;
				}

				//Text values must match exactly.
				String foundText = dconn.getFieldByName("ValueText");
				// The database match is checked again in Java. A row that the database treats as
				// equal, for example under a case-insensitive collation, is skipped unless its
				// text is identical.
				if( (foundText != null) && foundText.equals(trimmedValue) )
				{
					valueID = dconn.getLongField("ValueID");
					isFound = true;
					break;
				}

				dconn.next();
			}
			dconn.close();

			SqlQueryGenerator qBldr = getQueryGeneratorUtil();

			// When no row matches, a new value is inserted with ID max+1, its number or text, and,
			// for date fields, the Julian start and end of the fuzzy date range when one can be
			// parsed.
			if(!isFound)
			{
				StringBuffer fieldsBfr = new StringBuffer();
				StringBuffer valuesBfr = new StringBuffer();
				valueID = getMaxValueID() + 1L;

				qBldr.appendFieldAndValue(fieldsBfr, "UniqueCollectionID", 2, valuesBfr, uniqueCollectionID.toString());
				qBldr.appendFieldAndValue(fieldsBfr, "ValueID", 2, valuesBfr, valueID+"");
				qBldr.appendFieldAndValue(fieldsBfr, "FieldID", 2, valuesBfr, field.fieldID+"");
				qBldr.appendFieldAndValue(fieldsBfr, "Enabled", 2, valuesBfr, isEnabled ? "1" : "0");

				if(field.fieldType == 2)
					qBldr.appendFieldAndValue(fieldsBfr, "ValueNumber", 2, valuesBfr, toNumericLiteral(trimmedValue));
				else
					qBldr.appendFieldAndValue(fieldsBfr, "ValueText", 1, valuesBfr, trimmedValue);

				if(field.isDate())
				{
					FuzzyDateJulianRange dateRange = UcbFuzzyDateMachine.getFuzzyDateJulianRange(trimmedValue);
					if(dateRange != null)
					{
						qBldr.appendFieldAndValue(fieldsBfr, "ValueDate_Start", 2, valuesBfr, dateRange.getStartJulian()+"");
						qBldr.appendFieldAndValue(fieldsBfr, "ValueDate_End", 2, valuesBfr, dateRange.getEndJulian()+"");
					}
					else
						debugOut("getFuzzyDataJulianRange failed.");
				}

				dconn.setQuery("INSERT INTO "+tableValues+" ("+fieldsBfr.toString()+")"+" VALUES ("+valuesBfr.toString()+")");
				debugOut("Insert new value '"+trimmedValue+"' cmd:\n"+dconn.getQuery());
				dconn.runUpdateQuery();
				dconn.close();
			}

			// The mapping row is inserted whether the value was found or new. The zeroed related
			// and parent columns mark it as a direct mapping, which the flattening and swap logic
			// tell apart from copied rows.
			StringBuffer fieldsBfr = new StringBuffer();
			StringBuffer valuesBfr = new StringBuffer();
			qBldr.appendFieldAndValue(fieldsBfr, "UniqueCollectionID", 2, valuesBfr, uniqueCollectionID.toString());
			qBldr.appendFieldAndValue(fieldsBfr, "ValueID", 2, valuesBfr, valueID+"");
			qBldr.appendFieldAndValue(fieldsBfr, "EntityTypeID", 2, valuesBfr, entityTypeID);
			qBldr.appendFieldAndValue(fieldsBfr, "EntityID", 2, valuesBfr, entityID);
			qBldr.appendFieldAndValue(fieldsBfr, "RelEntityTypeID", 2, valuesBfr, "0");
			qBldr.appendFieldAndValue(fieldsBfr, "RelEntityID", 2, valuesBfr, "0");
			qBldr.appendFieldAndValue(fieldsBfr, "ParentEntityTypeID", 2, valuesBfr, "0");
			qBldr.appendFieldAndValue(fieldsBfr, "ParentEntityID", 2, valuesBfr, "0");
			qBldr.appendFieldAndValue(fieldsBfr, "DisplayOrder", 2, valuesBfr, "0");
			qBldr.appendFieldAndValue(fieldsBfr, "Preferred", 2, valuesBfr, isPreferred ? "1" : "0");
			qBldr.appendFieldAndValue(fieldsBfr, "Grouping", 1, valuesBfr, grouping);

			dconn.setQuery("INSERT INTO "+tableValueToEntityMap+" ("+fieldsBfr.toString()+")"+" VALUES ("+valuesBfr.toString()+")");
			debugOut("Map value-to-entity cmd:\n"+dconn.getQuery());
			dconn.runUpdateQuery();
			dconn.close();
		}
		catch(Exception e)
		{
			debugOut("Exception in addValueMapping():\n"+InsightUtilities.getStackTrace(e));
			// Any failure returns 0, which callers treat as "not written".
			valueID = 0L;
		}

		dconn.close();
		return valueID;
	}


	/** Removes the direct mapping of a value to an entity.  Returns the value ID, or 0 if it wasn't found or on failure. */
	protected long removeValueMapping(Integer uniqueCollectionID, String value, int entityTypeID, long entityID, Field field,
		String grouping, boolean isEnabled)
	{
		long valueID = 0L;
		String trimmedValue = value.trim();
		DatabaseConnector dconn = getDatabaseConnector();

		try
		{
			boolean isFound = false;

			if(field.fieldType == 2)
			{
				dconn.setQuery("SELECT ValueID, ValueNumber FROM "+tableValues+" WHERE (ValueNumber = "+toNumericLiteral(trimmedValue)+
					" AND FieldID = "+field.fieldID+" AND Enabled = "+(isEnabled ? "1" : "0")+
					" AND UniqueCollectionID = "+uniqueCollectionID+")");
			}
			else
			{
				dconn.setQuery("SELECT ValueID, ValueText FROM "+tableValues+" WHERE (ValueText = "+
					prepStringForQuery(trimmedValue)+" AND FieldID = "+field.fieldID+" AND Enabled = "+
					(isEnabled ? "1" : "0")+" AND UniqueCollectionID = "+uniqueCollectionID+")");
			}

			dconn.runQuery();

			while(dconn.more())
			{
				if(field.fieldType == 2)
				{
					valueID = dconn.getLongField("ValueID");
					isFound = true;
					break;
				}

				String foundText = dconn.getFieldByName("ValueText");
				if( (foundText != null) && foundText.equals(trimmedValue) )
				{
					valueID = dconn.getLongField("ValueID");
					isFound = true;
					break;
				}

				dconn.next();
			}
			dconn.close();

			// Deletes only direct mapping rows (RelEntityTypeID or RelEntityID equal to 0) of this
			// entity. When the value is not found, nothing is deleted and 0 is returned.
			if(isFound)
			{
				dconn.setQuery("DELETE FROM "+tableValueToEntityMap+" WHERE ValueID = "+valueID+
					" AND EntityTypeID = "+entityTypeID+" AND EntityID = "+entityID+
					" AND (RelEntityTypeID = 0 OR RelEntityID = 0)"+
					" AND UniqueCollectionID = "+uniqueCollectionID);
				debugOut("Remove value-to-entity mapping cmd:\n"+dconn.getQuery());
				dconn.runUpdateQuery();
				dconn.close();
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in removeValueMapping():\n"+InsightUtilities.getStackTrace(e));
			valueID = 0L;
		}

		dconn.close();
		return valueID;
	}


	/** Returns the given entities together with all the entities that map to them, directly through values
	    or through entity-to-entity mappings. */
	protected List getAllEntityAncestors(Integer uniqueCollectionID, List entities)
	{
		debugOut("Get modified entity ancestors.");

		// Keyed by the entity key string, so an entity reached through several queries is stored
		// once.
		Map ancestors = new HashMap();

		if( (entities != null) && (entities.size() > 0) )
		{
			DatabaseConnector dconn = getDatabaseConnector();

			try
			{
				// First source: owners of value rows whose related entity is one of the given
				// entities, found one IN-clause chunk at a time within this collection.
				List valueSubClauses = MedeConnector.createEntitiesSubClauseList(entities, tableValueToEntityMap,
					"RelEntityTypeID", "RelEntityID");

				SqlQueryGenerator qBldr = getQueryGenerator();
				qBldr.setDistinctKeyword("DISTINCT");
				qBldr.addTable(tableValueToEntityMap, new String[]{"EntityTypeID", "EntityID"});
				qBldr.appendToWhere("UniqueCollectionID = "+uniqueCollectionID);

				for(int i = 0; i < valueSubClauses.size(); i++)
				{
					int clauseIndex = qBldr.appendToWhere((String)valueSubClauses.get(i));
					dconn.setQuery(qBldr.getQuery(true));
					qBldr.removeWhereAppendage(clauseIndex);

					debugOut("Get entity ancestors query:\n"+dconn.getQuery());
					dconn.runQuerySafe();

					while(dconn.more())
					{
						Entity ent = new Entity(dconn.getIntegerField("EntityTypeID"), dconn.getLongField("EntityID"));
						ancestors.put(ent.getEntityKeyString(), ent);
						dconn.next();
					}
					dconn.close();
				}

				// Second source: parents in the entity-to-entity map, which also covers entities
				// that have no values of their own. This query has no collection filter.
				List mapSubClauses = MedeConnector.createEntitiesSubClauseList(entities, tableEntityToEntityMap,
					"RelEntityTypeID", "RelEntityID");

				SqlQueryGenerator mapQBldr = getQueryGenerator();
				mapQBldr.setDistinctKeyword("DISTINCT");
				mapQBldr.addTable(tableEntityToEntityMap, new String[]{"EntityTypeID", "EntityID"});

				for(int i = 0; i < mapSubClauses.size(); i++)
				{
					int clauseIndex = mapQBldr.appendToWhere((String)mapSubClauses.get(i));
					dconn.setQuery(mapQBldr.getQuery(true));
					mapQBldr.removeWhereAppendage(clauseIndex);

					debugOut("Get ancestors of entities w\\out native values query:\n"+dconn.getQuery());
					dconn.runQuerySafe();

					while(dconn.more())
					{
						Entity ent = new Entity(dconn.getIntegerField("EntityTypeID"), dconn.getLongField("EntityID"));
						ancestors.put(ent.getEntityKeyString(), ent);
						dconn.next();
					}
					dconn.close();
				}

				//The entities themselves are included too.
				for(int i = 0; i < entities.size(); i++)
				{
					// The given entities are added last, so the result always includes them even
					// when nothing maps to them.
					Entity ent = new Entity(((EntityKey)entities.get(i)).getEntityTypeID(),
						((EntityKey)entities.get(i)).getEntityID());
					ancestors.put(ent.getEntityKeyString(), ent);
				}
			}
			catch(Exception e)
				{ debugOut("Exception in getAllEntityAncestors():\n"+InsightUtilities.getStackTrace(e)); }
			catch(Error e)
				{ debugOut("Error in getAllEntityAncestors():\n"+InsightUtilities.getStackTrace(e)); }

			dconn.close();
		}

		ArrayList result;
		// The order comes from a HashMap and is not defined; callers do not depend on it.
		if(!ancestors.isEmpty())
			result = new ArrayList(ancestors.values());
		else
			result = new ArrayList(1);

		debugOut("Modified entity ancestors retrieved.");
		return result;
	}


	/** Operates on a per-entity basis.  The values of each entity's descendants are copied up to the entity
	    as related entity values. */
	protected void doEntityFlattening(Integer uniqueCollectionID, List entities, List validValueIDs)
	{
		debugOut("Flatten entities.");

		if( (entities != null) && (entities.size() > 0) )
		{
			DatabaseConnector dconn = getDatabaseConnector();
			//Used for executing the inserts in batches.
			SqlBatchController batchSqlCtrlr = null;

			try
			{
				//For the EntityIndexer.
				Map entityForest = new TreeMap();

				debugOut("Registering entity relationships.");

				for(int i = 0; ( (entities != null) && (i < entities.size()) ); i++)
				{
					// The cast to Entity relies on the caller's list, which comes from
					// getAllEntityAncestors, holding Entity objects. Each entity's subtree is
					// loaded into the forest before any SQL is generated.
					Entity ent = (Entity)entities.get(i);
					registerEntityMappings(uniqueCollectionID, entityForest, ent, dconn, validValueIDs);
				}

				debugOut("Gathering related entity copy commands.");

				List entityValueEntSelectSqls = null;

				//Create the batch controller.
				batchSqlCtrlr = new SqlBatchController(getDatabaseConnector(), 100);

				debugOut("Executing related entity copy commands");

				// Statements go through a batch controller that has its own connector and a batch
				// size of 100; EntityIndexer adds the copy commands for each entity to it.
				SqlQueryGenerator qBldr = getQueryGeneratorUtil();

				for(int i = 0; ( (entities != null) && (i < entities.size()) ); i++)
				{
					Entity ent = (Entity)entities.get(i);

					// Only entities that were registered get commands; setRelatedEntities has to
					// run before the command generation that reads its result.
					if(entityForest.containsKey(ent))
					{
						EntityIndexer.setRelatedEntities(entityForest, ent);

						EntityIndexer.getRelatedEntitySqlCommands(uniqueCollectionID, ent, entityValueEntSelectSqls,
							tableValueToEntityMap, USE_TEMP_TABLES, batchSqlCtrlr, qBldr);
					}
				}
			}
			catch(Exception e)
				{ debugOut("Exception in flattenEntities():\n"+InsightUtilities.getStackTrace(e)); }
			catch(Error e)
				{ debugOut("Error in flattenEntities():\n"+InsightUtilities.getStackTrace(e)); }
			finally
			{
				try
				{
					// Any statements left in the batch run even after an exception, and the
					// controller is then stopped so that it releases its resources.
					if(batchSqlCtrlr != null)
						batchSqlCtrlr.executeRemainingCommands();
				}
				catch(Exception e) { }

				//For closing the connection and other cleanups.
				if(batchSqlCtrlr != null)
					batchSqlCtrlr.setStillNeeded(false);
			}

			dconn.close();
		}

		debugOut("Entity flattening complete.");
	}


	/** Registers the mappings of an entity and, recursively, of its descendants into the entity forest
	    for EntityIndexer functions. */
	protected void registerEntityMappings(Integer uniqueCollectionID, Map entityForest,
		Entity parent, DatabaseConnector dconn, List validValueIDs)
	{
		if( (entityForest != null) && (parent != null) )
		{
			if(dconn == null) dconn = getDatabaseConnector();

			try
			{
				// An entity already in the forest is not queried again, but the recursion below
				// still visits its children.
				if(!entityForest.containsKey(parent))
				{
					boolean isFoundDescendants = false;

					SqlQueryGenerator qBldr = getQueryGenerator();

					// First query: direct values (related columns equal to 0) of each child of the
					// parent, joining the entity map's related side with the value map's owner
					// side.
					qBldr.addTable(tableEntityToEntityMap, "*");
					qBldr.addTable(tableValueToEntityMap, new String[]{"ValueID", "Preferred", "DisplayOrder"});

					qBldr.addJoin(tableEntityToEntityMap, new String[]{"RelEntityTypeID", "RelEntityID"},
						tableValueToEntityMap, new String[]{"EntityTypeID", "EntityID"}, 0);

					StringBuffer whereBfr = new StringBuffer();
					whereBfr.append("(").append(tableValueToEntityMap).append(".RelEntityTypeID = 0 OR ");
					whereBfr.append(tableValueToEntityMap).append(".RelEntityID = 0)");
					whereBfr.append(" AND ");
					whereBfr.append(tableEntityToEntityMap).append(".EntityTypeID = ").append(parent.getEntityTypeID());
					whereBfr.append(" AND ");
					whereBfr.append(tableEntityToEntityMap).append(".EntityID = ").append(parent.getEntityID());

					qBldr.appendToWhere(whereBfr.toString());

					//Get the values of the entities that are immediately related to the parent entity.
					dconn.setQuery(qBldr.getQuery());

					debugOut("Get entity mappings query:\n"+dconn.getQuery());

					dconn.runQuerySafe();

					while(dconn.more())
					{
						isFoundDescendants = true;

						//Value details are only kept for the values we care about.
						long valID = dconn.getLongField("ValueID");
						EntityValueDetails valDets = null;
						// With a null list every value is kept; otherwise only values in the list
						// get details, and other rows still register the link with null details.
						if( (validValueIDs == null) || (validValueIDs.contains(new Long(valID))) )
						{
							valDets = new EntityValueDetails(
								valID,
								dconn.getIntegerField("DisplayOrder"),
								dconn.getBooleanField("Preferred")
							);
						}

						EntityIndexer.registerEntityMapping(entityForest,
							new Entity(dconn.getIntegerField("EntityTypeID"), dconn.getLongField("EntityID")),
							new Entity(dconn.getIntegerField("RelEntityTypeID"), dconn.getLongField("RelEntityID")),
							valDets
						);

						dconn.next();
					}

					dconn.close();

					qBldr = getQueryGenerator();

					// Second query: all children, with or without values, registered with null
					// details, so entities without values still appear in the tree.
					qBldr.addTable(tableEntityToEntityMap, "*");

					StringBuffer mapWhereBfr = new StringBuffer();
					mapWhereBfr.append(tableEntityToEntityMap).append(".EntityTypeID = ").append(parent.getEntityTypeID());
					mapWhereBfr.append(" AND ");
					mapWhereBfr.append(tableEntityToEntityMap).append(".EntityID = ").append(parent.getEntityID());

					qBldr.appendToWhere(mapWhereBfr.toString());

					//Get the entities that are immediately related to the parent entity, with or without values.
					dconn.setQuery(qBldr.getQuery());

					debugOut("Get entity mappings w\\out values query:\n"+dconn.getQuery());

					dconn.runQuerySafe();

					while(dconn.more())
					{
						isFoundDescendants = true;

						EntityIndexer.registerEntityMapping(entityForest,
							new Entity(dconn.getIntegerField("EntityTypeID"), dconn.getLongField("EntityID")),
							new Entity(dconn.getIntegerField("RelEntityTypeID"), dconn.getLongField("RelEntityID")),
							null
						);

						dconn.next();
					}
					dconn.close();


					//Since it has no children to map, we need to make a reference for it to be found (e.g. for EntityIndexer).
					if(!isFoundDescendants)
					{
						EntityIndexer.registerEntityMapping(entityForest,
							new Entity(parent.getEntityTypeID(), parent.getEntityID()),
							null,
							null
						);
					}
				}

				//Grab the entity's immediate descendants and continue growing the tree.
				List templst = (List)entityForest.get(parent);

				// Recurses into each child the forest holds for this parent, reusing the same
				// connector; the tree's depth sets the recursion depth.
				for(int i = 0; ( (templst != null) && (i < templst.size()) ); i++)
					registerEntityMappings(uniqueCollectionID, entityForest, (Entity)templst.get(i), dconn, validValueIDs);

			}
			catch(Exception e)
				{ debugOut("Exception in registerEntityMappings():\n"+InsightUtilities.getStackTrace(e)); }
			catch(Error e)
				{ debugOut("Error in registerEntityMappings():\n"+InsightUtilities.getStackTrace(e)); }

			dconn.close();
		}
	}






	/** Runs the term processing.  This involves deleting the terms for the related entities and recreating
	    them from scratch, then refreshing the legacy term-to-object table.  Errors are logged, and the changes
	    are marked fully committed in any case. */
	protected void processTermIndexing(MedeTermProcessorDetails mtpd)
	{
		Integer uniqueCollectionID = mtpd.uniqueCollectionID;
		List entitySubClauseList = mtpd.entitySubClauseList;
		List fieldIDs = mtpd.fieldIDs;
		List objectsSubClauseList = mtpd.objectsSubClauseList;
		List objectIDStrList = mtpd.objectIDStrList;
		List changeIDStrList = mtpd.changeIDStrList;

		long chunkTimeStart = System.currentTimeMillis();
		long now;

		DatabaseConnector dconn = getDatabaseConnector();

		try
		{
			debugOut("Clearing term mappings of ancestors.");
			// Deletes the term rows of each entity chunk, limited to the changed fields when a
			// filter exists, before doTermIndexing writes them again.
			for(int n = 0; n < entitySubClauseList.size(); n++)
			{
				String clause = (String)entitySubClauseList.get(n);
				dconn.setQuery("DELETE FROM "+tableTermToEntityMap+" WHERE "+
					"("+clause+") AND UniqueCollectionID = "+uniqueCollectionID +
					( (fieldIDs != null) ? " AND FieldID IN ("+InsightUtilities.getListString(fieldIDs)+")" : "" ));

				debugOut("Delete term mappings of ancestors cmd:\n"+dconn.getQuery());
				dconn.runUpdateQuerySafe();
				dconn.close();
			}


			debugOut("\n\n\n***");
			now = System.currentTimeMillis();
			debugOut("*** Total time to clear term mappings of ancestors: "+(now - chunkTimeStart));
			chunkTimeStart = now;
			debugOut("***\n\n\n");


			doTermIndexing(uniqueCollectionID, entitySubClauseList, fieldIDs);


			debugOut("\n\n\n***");
			now = System.currentTimeMillis();
			debugOut("*** Total time to re-term index the affected entities: "+(now - chunkTimeStart));
			chunkTimeStart = now;
			debugOut("***\n\n\n");



			// The object-keyed term table is touched only when the batch contained preferred-type
			// objects; both object lists are null otherwise.
			if(objectsSubClauseList != null)
			{
				debugOut("Clearing legacy table "+tableTermToObjectMap+" of changed objects.");
				for(int n = 0; n < objectIDStrList.size(); n++)
				{
					String clause = (String)objectIDStrList.get(n);
					dconn.setQuery("DELETE FROM "+tableTermToObjectMap+" WHERE ObjectID IN ("+clause+")" +
						( (fieldIDs != null) ? " AND FieldID IN ("+InsightUtilities.getListString(fieldIDs)+")" : "" ));

					debugOut("Remove changed objects from "+tableTermToObjectMap+":\n"+dconn.getQuery());
					dconn.runUpdateQuerySafe();
					dconn.close();
				}

				debugOut("\n\n\n***");
				now = System.currentTimeMillis();
				debugOut("*** Total time to clear legacy table TermToObjectMap: "+(now - chunkTimeStart));
				chunkTimeStart = now;
				debugOut("***\n\n\n");


				debugOut("Updating legacy table "+tableTermToObjectMap+".");
				// Copies the objects' term rows into the object-keyed term table, with EntityID
				// becoming ObjectID, using the same field filter as the delete above.
				for(int n = 0; n < objectsSubClauseList.size(); n++)
				{
					String clause = (String)objectsSubClauseList.get(n);
					dconn.setQuery("INSERT INTO "+tableTermToObjectMap+
						" (UniqueCollectionID, TermID, ObjectID, FieldID, Grouping)" +
						" SELECT DISTINCT UniqueCollectionID"+
						", TermID"+", EntityID AS ObjectID"+
						", FieldID"+", Grouping"+" FROM "+tableTermToEntityMap +
						" WHERE ("+clause+") AND UniqueCollectionID = "+uniqueCollectionID +
						( (fieldIDs != null) ? " AND FieldID IN ("+InsightUtilities.getListString(fieldIDs)+")" : "" ));

					debugOut("Update "+tableTermToObjectMap+" command:\n"+dconn.getQuery());
					dconn.runUpdateQuerySafe();
					dconn.close();
				}

				debugOut("\n\n\n***");
				now = System.currentTimeMillis();
				debugOut("*** Total time to update legacy table TermToObjectMap: "+(now - chunkTimeStart));
				chunkTimeStart = now;
				debugOut("***\n\n\n");
			}
		}
		catch(Exception e)
			{ debugOut("Exception in processTermIndexing():\n"+InsightUtilities.getStackTrace(e)); }
		catch(Error e)
			{ debugOut("Error in processTermIndexing():\n"+InsightUtilities.getStackTrace(e)); }

		dconn.close();

		// Runs after the connector is closed. A null list is passed on as it is when term
		// processing did not run in the background.
		medeBackend.markChangesCommittedFullState(changeIDStrList);

	}


	/** Regenerates the terms of the entities in the given sub clauses from their keyword searchable values. */
	protected void doTermIndexing(Integer uniqueCollectionID, List entitySubClauses, List fieldIDs)
	{
		debugOut("Term index the entities.");

		DatabaseConnector dconn = getDatabaseConnector();

		try
		{
			for(int i = 0; i < entitySubClauses.size(); i++)
			{
				String tempEntityClause = (String)entitySubClauses.get(i);

				// indxrVals is a live view of terms, so it shows every term that registerTerms
				// adds, in the TreeMap's key order.
				Map terms = new TreeMap();
				Collection indxrVals = terms.values();

				boolean isNoTermsFound = true;
				debugOut("Reading values to parse for terms.");

				SqlQueryGenerator qBldr = getQueryGenerator();

				// The query reads all value columns plus owner, grouping and type code, for
				// keyword-searchable fields of the entity chunk in this collection, limited to
				// fieldIDs when given.
				qBldr.addTable(tableValues, null, "*");
				qBldr.addTable(tableValueToEntityMap, null, new String[]{"EntityTypeID", "EntityID", "Grouping"});
				qBldr.addTable("IRTYPES", null, "TypeCode");

				qBldr.addJoin(tableValueToEntityMap, tableValues, "ValueID", 0);
				qBldr.addJoin(tableValues, "IRFIELDS", new String[]{"FieldID"}, 0);
				qBldr.addJoin("IRFIELDS", new String[]{"FieldType"}, "IRTYPES", new String[]{"TypeID"}, 0);

				qBldr.appendToWhere("(IRFIELDS.KeywordSearchable = 1) AND ("+tempEntityClause+")");
				if(fieldIDs != null)
					qBldr.appendToWhere(tableValues+".FieldID IN ("+InsightUtilities.getListString(fieldIDs)+")");
				qBldr.appendToWhere(tableValues+".UniqueCollectionID = "+uniqueCollectionID);

				qBldr.addOrderBy(tableValues, "ValueID");

				dconn.setQuery(qBldr.getQuery());

				debugOut("Get terms query:\n"+dconn.getQuery());
				dconn.runQuerySafe();

				//Rows are ordered by ValueID, so the terms of the previous row can be reused for the same value.
				long lastValueID = -1L;
				Vector lastValueTerms = null;

				while(dconn.more())
				{
					String fieldValue;

					try
					{
						// A row whose value cannot be read becomes null and is skipped, without
						// ending the loop.
						fieldValue = TrinityConnector.getFieldValue(dconn);
					}
					catch(Exception e)
					{
						fieldValue = null;
					}

					if(fieldValue != null)
					{
						isNoTermsFound = false;

						long valueID = dconn.getLongField("ValueID");
						Vector value2Terms;

						if(valueID == lastValueID)
						{
							value2Terms = lastValueTerms;
						}
						else
						{
							String trimmedValue = fieldValue.trim();
							// Parsing works in three layers: the previous row's terms, the
							// long-value cache, and a fresh parse with the stop list that is then
							// offered to the cache.
							value2Terms = getValueTerms(uniqueCollectionID, valueID, trimmedValue);
							if(value2Terms == null)
							{
								value2Terms = EntityIndexer.parseTerms(trimmedValue, stopList);
								putValueTerms(uniqueCollectionID, valueID, trimmedValue, value2Terms);
							}

							lastValueID = valueID;
							lastValueTerms = value2Terms;
						}

						int entityTypeID = dconn.getIntegerField("EntityTypeID");
						long entityID = dconn.getLongField("EntityID");
						// Each row registers its terms with its own owner, field and grouping, so
						// a value shared by several entities gives each of them its own term
						// mappings.
						String grouping = dconn.getField("Grouping");
						EntityIndexer.registerTerms(terms, value2Terms, entityTypeID, entityID,
							dconn.getIntegerField("FieldID"), grouping);
					}

					dconn.next();
				}
				dconn.close();

				if(isNoTermsFound)
					debugOut("No terms found.");

				debugOut("Writing the terms.");

				// Terms are written after the query's connector is closed, one writeTerm call
				// each, with the same connector reused for every term.
				for(Iterator iter = indxrVals.iterator(); iter.hasNext(); )
					writeTerm(uniqueCollectionID, (TrinityTermToIndex)iter.next(), dconn);
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in doTermIndexing():\n"+InsightUtilities.getStackTrace(e));
		}
		catch(Error e)
		{
			debugOut("Error in doTermIndexing():\n"+InsightUtilities.getStackTrace(e));
		}

		dconn.close();
		debugOut("Terms indexing complete.");
	}


	/** Writes a term, adding it to the terms table if needed, and maps it to its entities. */
	protected void writeTerm(Integer uniqueCollectionID, TrinityTermToIndex term, DatabaseConnector dconn)
	{
		if(dconn == null) dconn = getDatabaseConnector();

		try
		{
			long termID = -1L;

			// The term is looked up by Keyword only, with no collection filter, so one TermID is
			// shared by every collection that uses the keyword.
			dconn.setQuery("SELECT TermID FROM "+tableTerms+" WHERE Keyword = "+prepStringForQuery(term.getTerm()));
			dconn.runQuery();
			if(dconn.more())
				termID = dconn.getLongField("TermID");
			dconn.close();

			SqlQueryGenerator qBldr = getQueryGeneratorUtil();

			// An unknown term gets ID max+1 and is inserted before its mappings, so the mappings
			// always refer to an existing term row.
			if(termID <= 0L)
			{
				termID = getMaxTermID() + 1L;

				StringBuffer fieldsBfr = new StringBuffer();
				StringBuffer valuesBfr = new StringBuffer();
				qBldr.appendFieldAndValue(fieldsBfr, "TermID", 2, valuesBfr, termID);
				qBldr.appendFieldAndValue(fieldsBfr, "Keyword", 1, valuesBfr, term.getTerm());

				dconn.setQuery("INSERT INTO "+tableTerms+" ("+fieldsBfr.toString()+")"+" VALUES ("+valuesBfr.toString()+")");
				dconn.runUpdateQuerySafe();
				dconn.close();
			}

			// The iterator yields Vectors of TrinityTermObjectToMap, and each becomes one
			// term-to-entity row with its collection, entity, field and grouping.
			Iterator entityIDs = term.getEntityIDs();
			while(entityIDs.hasNext())
			{
				Vector termMaps = (Vector)entityIDs.next();
				for(int i = 0; i < termMaps.size(); i++)
				{
					TrinityTermObjectToMap termMap = (TrinityTermObjectToMap)termMaps.get(i);

					StringBuffer fieldsBfr = new StringBuffer();
					StringBuffer valuesBfr = new StringBuffer();
					qBldr.appendFieldAndValue(fieldsBfr, "UniqueCollectionID", 2, valuesBfr, uniqueCollectionID.toString());
					qBldr.appendFieldAndValue(fieldsBfr, "TermID", 2, valuesBfr, termID);
					qBldr.appendFieldAndValue(fieldsBfr, "EntityTypeID", 2, valuesBfr, termMap.getEntityTypeID()+"");
					qBldr.appendFieldAndValue(fieldsBfr, "EntityID", 2, valuesBfr, termMap.getEntityID()+"");
					qBldr.appendFieldAndValue(fieldsBfr, "FieldID", 2, valuesBfr, termMap.getFieldID()+"");
					qBldr.appendFieldAndValue(fieldsBfr, "Grouping", 2, valuesBfr, termMap.getGrouping());

					dconn.setQuery("INSERT INTO "+tableTermToEntityMap+" ("+fieldsBfr.toString()+")"+
						" VALUES ("+valuesBfr.toString()+")");
					dconn.runUpdateQuerySafe();
					dconn.close();
				}
			}
		}
		catch(Exception e)
			{ debugOut("Exception in writeTerm():\n"+InsightUtilities.getStackTrace(e), 3); }
		catch(Error e)
			{ debugOut("Error in writeTerm():\n"+InsightUtilities.getStackTrace(e), 3); }

		dconn.close();
	}




//----------------------------------------START SOURCE DATA PUBLISHER----------------------------------------


	/** Publishes the changes that are ready for commit to the source data.  Returns the changes that were committed. */
	public List publishChangesToSourceData(Integer uniqueCollectionID)
	{
		List changesCommittedToSource = null;
		long overallPublisherStart = System.currentTimeMillis();

		debugOut("Searching for changes ready for source data commit.");

		MutableObject newStartingPoint = new MutableObject();
		MutableBoolean isKeepGoing = new MutableBoolean(true);

		while(isKeepGoing.getValue())
		{
			// The flag pair is (false, true), the reverse of the inverted pass. Batching and the
			// loop exit work as in publishChangesToInvertedData.
			List eligibleChangesLists = medeBackend.getEntityChangeListsToCommit(uniqueCollectionID, false, true,
				newStartingPoint, isKeepGoing, publishBatchSize);

			if( (eligibleChangesLists == null) || (eligibleChangesLists.size() <= 0) )
				break;

			DatabaseConnector dconn = getDatabaseConnector();

			try
			{
				gatherEntityInfo(uniqueCollectionID);

				List changesCommitted = new Vector(1);

				for(int i = 0; ( (eligibleChangesLists != null) && (i < eligibleChangesLists.size()) ); i++)
				{
					List echanges = ((EntityChangeList)eligibleChangesLists.get(i)).getEntityChanges();

					for(int j = 0; ( (echanges != null) && (j < echanges.size()) ); j++)
					{
						EntityChange echange = (EntityChange)echanges.get(j);

						int changeCategory = echange.getChangeCategory();

						// Category 5 adds need no source write and count as committed right away.
						if(changeCategory == 5)
						{
							changesCommitted.add(echange);
						}
						else if(changeCategory == 1)
						{
							if(sourceDataCommitEntityFieldChange(uniqueCollectionID, (EntityFieldChange)echange, dconn))
								changesCommitted.add(echange);
						}
						else if(changeCategory == 2)
						{
							if(sourceDataCommitEntityMapChange(uniqueCollectionID, (EntityMapChange)echange, dconn))
								changesCommitted.add(echange);
						}
						else if(changeCategory == 3)
						{
							// A media change already committed on the inverted side is only
							// marked. Otherwise the mapping is written here, using the same method
							// as the inverted pass, because both passes share the entity-to-media
							// table.
							if(echange.isInvertedDataCommit() ||
							   invertedDataCommitEntityMediaMapChange(uniqueCollectionID, (EntityMediaMapChange)echange, dconn))
								changesCommitted.add(echange);
						}
						else if( (changeCategory == 4) && sourceDataCommitEntityDelete(uniqueCollectionID, echange, dconn) )
						{
							changesCommitted.add(echange);
						}
					}
				}

				if(changesCommitted.size() > 0)
				{
					if(changesCommittedToSource == null)
						changesCommittedToSource = changesCommitted;
					else
						changesCommittedToSource.addAll(changesCommitted);

					// The flags mark the source side as committed; the final false means no
					// term-processing flag is passed for this pass.
					medeBackend.markChangesCommitted(changesCommitted, false, true, false);
				}
			}
			catch(Exception e)
				{ debugOut("Exception in publishChangesToSourceData():\n"+InsightUtilities.getStackTrace(e)); }
			catch(Error e)
				{ debugOut("Error in publishChangesToSourceData():\n"+InsightUtilities.getStackTrace(e)); }

			dconn.close();
		}

		debugOut("Total source data publishing time: "+(System.currentTimeMillis() - overallPublisherStart));

		if(changesCommittedToSource == null)
			changesCommittedToSource = new Vector(1);

		return changesCommittedToSource;
	}


	/** Writes a field change to the entity's source table, updating the existing row or inserting a new one. */
	protected boolean sourceDataCommitEntityFieldChange(Integer uniqueCollectionID, EntityFieldChange change,
		DatabaseConnector dconn)
	{
		boolean success = false;

		if(change != null)
		{
			if(dconn == null) dconn = getDatabaseConnector();

			try
			{
				debugOut("Committing to source data: "+change);

				EntityField entityField = getEntityField(uniqueCollectionID, change.getEntityTypeID(), change.getFieldID());

				// Only fields with JoinID 0 are written; other fields, or a field that is not
				// found, skip the write but still report success.
				if( (entityField != null) && (entityField.getJoinID() == 0) )
				{
					SqlQueryGenerator qBldr = getQueryGenerator();
					qBldr.addTable(entityField.getEntityType().getTable().name, null, entityField.getFieldValueColumnName());
					qBldr.appendToWhere(entityField.getEntityType().getEntityIDColumnName()+" = "+change.getEntityID());

					dconn.setQuery(qBldr.getQuery());
					debugOut("Get current field value query:\n"+dconn.getQuery());
					dconn.runQuerySafe();
					// Records whether the entity already has a row, which decides between UPDATE
					// and INSERT for adds and whether a removal has anything to clear.
					boolean isExistingRow = dconn.more();
					dconn.close();

					String hierarchyID = null;
					String nodeID = null;

					// Hierarchy columns are filled only when both column names are configured and
					// the change metadata supplies HIERARCHY_NAME, resolved to an ID through the
					// backend, and NODE_ID.
					if(InsightUtilities.isNonEmpty(entityField.getSrcHierarchyIDColumnName()) &&
					   InsightUtilities.isNonEmpty(entityField.getSrcHierarchyNodeIDColumnName()))
					{
						Map metaData = change.getMetaData();
						if(metaData != null)
						{
							String hierarchyName = (String)metaData.get("HIERARCHY_NAME");
							if(hierarchyName != null)
								hierarchyID = medeBackend.getHierarchyID(hierarchyName, dconn)+"";
							nodeID = (String)metaData.get("NODE_ID");
						}
					}

					boolean isHierarchyValue = InsightUtilities.isNonEmpty(hierarchyID) && InsightUtilities.isNonEmpty(nodeID) &&
						InsightUtilities.isNonEmpty(entityField.getSrcHierarchyIDColumnName()) &&
						InsightUtilities.isNonEmpty(entityField.getSrcHierarchyNodeIDColumnName());

					if(change.getChangeType() == 1)
					{
						if(isExistingRow)
						{
							StringBuffer hierarchyBfr = new StringBuffer();
							if(isHierarchyValue)
							{
								hierarchyBfr.append(", "+entityField.getSrcHierarchyIDColumnName()+" = "+prepStringForQuery(hierarchyID));
								hierarchyBfr.append(", "+entityField.getSrcHierarchyNodeIDColumnName()+" = "+prepStringForQuery(nodeID));
							}

							String updateCmd = "UPDATE "+entityField.getEntityType().getTable().name+" SET "+
								entityField.getFieldValueColumnName()+" = ";

							String newValue;
							// Numeric fields (type 2) take a plain numeric literal, others a
							// quoted string; both are cut to the field's max value length first.
							if(entityField.getField().getFieldType() != 2)
								newValue = prepStringForQuery(InsightUtilities.truncate(change.getValueChange(), entityField.getMaxValueLength()));
							else
								newValue = toNumericLiteral(InsightUtilities.truncate(change.getValueChange(), entityField.getMaxValueLength()));

							dconn.setQuery(updateCmd+newValue+" "+hierarchyBfr.toString()+" WHERE "+
								entityField.getEntityType().getEntityIDColumnName()+" = "+change.getEntityID());
							debugOut("Update source entity cmd:\n"+dconn.getQuery());
							dconn.runUpdateQuerySafe();
							dconn.close();
						}
						else
						{
							// With no row yet, one is inserted holding the entity ID, the value
							// and, when available, the hierarchy columns.
							StringBuffer fieldsBfr = new StringBuffer();
							StringBuffer valuesBfr = new StringBuffer();
							SqlQueryGenerator utilBldr = getQueryGeneratorUtil();

							utilBldr.appendFieldAndValue(fieldsBfr, entityField.getEntityType().getEntityIDColumnName(), 2,
								valuesBfr, change.getEntityID());

							if(entityField.getField().getFieldType() != 2)
								utilBldr.appendFieldAndValue(fieldsBfr, entityField.getFieldValueColumnName(), 1, valuesBfr,
									InsightUtilities.truncate(change.getValueChange(), entityField.getMaxValueLength()));
							else
								utilBldr.appendFieldAndValue(fieldsBfr, entityField.getFieldValueColumnName(), 2, valuesBfr,
									toNumericLiteral(InsightUtilities.truncate(change.getValueChange(), entityField.getMaxValueLength())));

							if(isHierarchyValue)
							{
								utilBldr.appendFieldAndValue(fieldsBfr, entityField.getSrcHierarchyIDColumnName(), 2, valuesBfr, hierarchyID);
								utilBldr.appendFieldAndValue(fieldsBfr, entityField.getSrcHierarchyNodeIDColumnName(), 2, valuesBfr, nodeID);
							}

							dconn.setQuery("INSERT INTO "+entityField.getEntityType().getTable().name+" ("+fieldsBfr.toString()+")"+
								" VALUES ("+valuesBfr.toString()+")");
							debugOut("Insert source entity cmd:\n"+dconn.getQuery());
							dconn.runUpdateQuerySafe();
							dconn.close();
						}
					}
					else if( (change.getChangeType() == 2) && isExistingRow )
					{
						//Blank out the value if it is still the removed one.
						String deleteCmd = "UPDATE "+entityField.getEntityType().getTable().name+" SET "+
							entityField.getFieldValueColumnName()+" = ";

						// Text columns are set to an empty string and numeric columns to NULL,
						// only when the current value equals the removed one. For example,
						// removing "Red" does nothing if the row already holds "Blue".
						if(entityField.getField().getFieldType() != 2)
							deleteCmd = deleteCmd+"''";
						else
							deleteCmd = deleteCmd+"NULL";

						deleteCmd = deleteCmd+" WHERE "+entityField.getEntityType().getEntityIDColumnName()+" = "+
							change.getEntityID()+" AND "+entityField.getFieldValueColumnName()+" = ";

						String oldValue;
						if(entityField.getField().getFieldType() != 2)
							oldValue = prepStringForQuery(InsightUtilities.truncate(change.getValueChange(), entityField.getMaxValueLength()));
						else
							oldValue = toNumericLiteral(InsightUtilities.truncate(change.getValueChange(), entityField.getMaxValueLength()));

						dconn.setQuery(deleteCmd+oldValue);
						debugOut("Delete source entity value cmd:\n"+dconn.getQuery());
						dconn.runUpdateQuerySafe();
						dconn.close();
					}
				}

				success = true;
			}
			catch(Exception e)
			{
				debugOut("Exception in sourceDataCommitEntityFieldChange():\n"+InsightUtilities.getStackTrace(e));
				success = false;
			}
			catch(Error e)
			{
				debugOut("Error in sourceDataCommitEntityFieldChange():\n"+InsightUtilities.getStackTrace(e));
				success = false;
			}

			dconn.close();
		}

		return success;
	}


	/** After adding a mapping from a dependent entity type with a single field, makes sure the entity has a row
	    in its source table. */
	protected void sourceDataCommitMissingData(int changeType, EntityRelationship relationship, int entityTypeID,
		long entityID, DatabaseConnector dconn)
	{
		try
		{
			// Acts only when a mapping was added, the relationship's entity type is dependent, and
			// that type has exactly one field with JoinID 0.
			if(changeType != 1)
				return;

			EntityType entityType = relationship.getEntityType();
			if(!entityType.isDependent())
				return;

			List typeFields = entityType.getEntityFields();
			if( (typeFields == null) || (typeFields.size() != 1) )
				return;

			EntityField field = (EntityField)typeFields.get(0);
			if( (field == null) || (field.getJoinID() != 0) )
				return;

			SqlQueryGenerator qBldr = getQueryGenerator();
			qBldr.addTable(field.getEntityType().getTable().name, null, field.getFieldValueColumnName());
			qBldr.appendToWhere(field.getEntityType().getEntityIDColumnName()+" = "+entityID);

			dconn.setQuery(qBldr.getQuery());
			debugOut("Get current field value query:\n"+dconn.getQuery());
			dconn.runQuerySafe();
			boolean isExistingRow = dconn.more();
			dconn.close();

			// If the entity has no row in its type's table, one holding only its ID column is
			// inserted, so the source table lists the entity.
			if(!isExistingRow)
			{
				debugOut("Commiting field value which may have been missing");

				StringBuffer fieldsBfr = new StringBuffer();
				StringBuffer valuesBfr = new StringBuffer();
				getQueryGeneratorUtil().appendFieldAndValue(fieldsBfr, field.getEntityType().getEntityIDColumnName(), 2,
					valuesBfr, entityID);

				dconn.setQuery("INSERT INTO "+field.getEntityType().getTable().name+" ("+fieldsBfr.toString()+")"+
					" VALUES ("+valuesBfr.toString()+")");
				debugOut("Insert source entity cmd:\n"+dconn.getQuery());
				dconn.runUpdateQuerySafe();
				dconn.close();
			}
		}
		catch(Exception e)
			{ debugOut("Exception in sourceDataCommitMissingData():\n"+InsightUtilities.getStackTrace(e)); }
		catch(Error e)
			{ debugOut("Error in sourceDataCommitMissingData():\n"+InsightUtilities.getStackTrace(e)); }

		// Closes the connector it was given; the calling method closes it again afterwards.
		dconn.close();
	}


	/** Writes an entity-to-entity mapping change to the relationship's source map table. */
	protected boolean sourceDataCommitEntityMapChange(Integer uniqueCollectionID, EntityMapChange change,
		DatabaseConnector dconn)
	{
		boolean success = false;

		if(change != null)
		{
			if(dconn == null) dconn = getDatabaseConnector();

			try
			{
				debugOut("Committing to source data: "+change);

				EntityRelationship relationship = getEntityRelationship(uniqueCollectionID, change.getEntityTypeID(),
					change.getRelatedEntityTypeID());

				// Needs the relationship, both entity types and a source map table; without them
				// nothing is written and false is returned.
				if( (relationship != null) && (relationship.getEntityType() != null) &&
				    (relationship.getRelEntityType() != null) && (relationship.getSourceMapTable() != null) )
				{
					if(change.getChangeType() == 1)
					{
						StringBuffer fieldsBfr = new StringBuffer();
						StringBuffer valuesBfr = new StringBuffer();
						SqlQueryGenerator qBldr = getQueryGeneratorUtil();
						qBldr.appendFieldAndValue(fieldsBfr, relationship.getEntityType().getEntityIDColumnName(), 2,
							valuesBfr, change.getEntityID());
						qBldr.appendFieldAndValue(fieldsBfr, relationship.getRelEntityType().getEntityIDColumnName(), 2,
							valuesBfr, change.getRelatedEntityID());

						dconn.setQuery("INSERT INTO "+relationship.getSourceMapTable().name+" ("+fieldsBfr.toString()+")"+
							" VALUES ("+valuesBfr.toString()+")");
						debugOut("New source entity-to-entity mapping cmd:\n"+dconn.getQuery());
						dconn.runUpdateQuerySafe();
						success = true;
					}
					else if(change.getChangeType() == 2)
					{
						dconn.setQuery("DELETE FROM "+relationship.getSourceMapTable().name+" WHERE "+
							relationship.getEntityType().getEntityIDColumnName()+" = "+change.getEntityID()+" AND "+
							relationship.getRelEntityType().getEntityIDColumnName()+" = "+change.getRelatedEntityID());
						debugOut("Remove source entity-to-entity mapping cmd:\n"+dconn.getQuery());
						dconn.runUpdateQuerySafe();
						success = true;
					}

					// Runs only after a successful insert or delete; sourceDataCommitMissingData
					// itself then ignores anything other than inserts.
					if(success)
						sourceDataCommitMissingData(change.getChangeType(), relationship, change.getEntityTypeID(),
							change.getEntityID(), dconn);
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in sourceDataCommitEntityMapChange():\n"+InsightUtilities.getStackTrace(e));
				success = false;
			}
			catch(Error e)
			{
				debugOut("Error in sourceDataCommitEntityMapChange():\n"+InsightUtilities.getStackTrace(e));
				success = false;
			}

			dconn.close();
		}

		return success;
	}


	/** Removes an entity from its source table, its source mappings and its media mappings. */
	protected boolean sourceDataCommitEntityDelete(Integer uniqueCollectionID, EntityChange change, DatabaseConnector dconn)
	{
		boolean success = false;

		if(change != null)
		{
			if(dconn == null) dconn = getDatabaseConnector();

			try
			{
				if(change.getChangeCategory() == 4)
				{
					debugOut("Committing to source data: [ETID: "+change.getEntityTypeID()+", EID: "+
						change.getEntityID()+"]-DELETE ENTITY");

					EntityType entityType = getEntityType(uniqueCollectionID, change.getEntityTypeID());
					if(entityType != null)
					{
						if(entityType.getTable() != null)
						{
							dconn.setQuery("DELETE FROM "+entityType.getTable().name+" WHERE "+
								entityType.getEntityIDColumnName()+" = "+change.getEntityID());
							debugOut("Remove entity from entity table "+entityType.getTable().name+" cmd:\n"+dconn.getQuery());
							dconn.runUpdateQuerySafe();
							dconn.close();
						}

						// Rows are removed from the source map table of every relationship that
						// has this type on either side, matching on this type's ID column.
						List relationships = getEntityRelationships(uniqueCollectionID, change.getEntityTypeID());
						for(int i = 0; ( (relationships != null) && (i < relationships.size()) ); i++)
						{
							EntityRelationship relationship = (EntityRelationship)relationships.get(i);
							if( (relationship != null) && (relationship.getSourceMapTable() != null) )
							{
								dconn.setQuery("DELETE FROM "+relationship.getSourceMapTable().name+" WHERE "+
									entityType.getEntityIDColumnName()+" = "+change.getEntityID());
								debugOut("Remove source entity mappings from "+relationship.getSourceMapTable().name+
									" cmd:\n"+dconn.getQuery());
								dconn.runUpdateQuerySafe();
								dconn.close();
							}
						}
					}

					// The media mapping is removed here as well as on the inverted side, so each
					// pass leaves no mapping for the deleted entity.
					dconn.setQuery("DELETE FROM "+tableEntityToMediaMap+" WHERE (EntityTypeID = "+change.getEntityTypeID()+
						" AND EntityID = "+change.getEntityID()+")");
					debugOut("Delete from "+tableEntityToMediaMap+" cmd:\n"+dconn.getQuery());
					dconn.runUpdateQuery();
					dconn.close();

					success = true;
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in sourceDataCommitEntityDelete():\n"+InsightUtilities.getStackTrace(e));
				success = false;
			}
			catch(Error e)
			{
				debugOut("Error in sourceDataCommitEntityDelete():\n"+InsightUtilities.getStackTrace(e));
				success = false;
			}

			dconn.close();
		}

		return success;
	}




//----------------------------------------START ENTITY INFO----------------------------------------


	protected Field getField(int fieldID)
	{
		// A linear search of the global field array; it returns null when the field is unknown or
		// the fields were never gathered.
		for(int i = 0; ( (fields != null) && (i < fields.length) ); i++)
		{
			if(fields[i].fieldID == fieldID)
				return fields[i];
		}
		return null;
	}


	protected TrinityTable getTable(Integer uniqueCollectionID, int tableID)
	{
		// Returns null when the collection has no tables cached or no table has the given ID.
		TrinityTable[] tableArray = (TrinityTable[])tables.get(uniqueCollectionID);
		for(int i = 0; ( (tableArray != null) && (i < tableArray.length) ); i++)
		{
			if(tableArray[i].getTableID() == tableID)
				return tableArray[i];
		}
		return null;
	}


	protected EntityType getEntityType(Integer uniqueCollectionID, int entityTypeID)
	{
		// Requires the collection's type list to be loaded; gatherEntityInfo does this at the
		// start of every publish batch.
		for(Iterator it = ((List)entityTypes.get(uniqueCollectionID)).iterator(); it.hasNext(); )
		{
			EntityType type = (EntityType)it.next();
			if(type.getEntityTypeID() == entityTypeID)
				return type;
		}
		return null;
	}


	protected EntityField getEntityField(Integer uniqueCollectionID, int entityTypeID, int fieldID)
	{
		// A missing or empty list triggers getEntityFields(uid), which runs gatherEntityInfo; a
		// null collection ID returns null instead.
		List fieldList = (List)entityFields.get(uniqueCollectionID);
		if( (fieldList == null) || (fieldList.size() == 0) )
		{
			if(uniqueCollectionID == null)
				return null;

			getEntityFields(uniqueCollectionID);

			fieldList = (List)entityFields.get(uniqueCollectionID);
			if(fieldList == null)
				return null;
		}

		for(Iterator it = fieldList.iterator(); it.hasNext(); )
		{
			EntityField field = (EntityField)it.next();
			if( (field.getEntityTypeID() == entityTypeID) && (field.getFieldID() == fieldID) )
				return field;
		}
		return null;
	}


	protected EntityRelationship getEntityRelationship(Integer uniqueCollectionID, int entityTypeID, int relEntityTypeID)
	{
		List relationList = (List)entityRelations.get(uniqueCollectionID);
		if(relationList == null)
			return null;

		for(Iterator it = relationList.iterator(); it.hasNext(); )
		{
			EntityRelationship relationship = (EntityRelationship)it.next();
			if( (relationship.getEntityTypeID() == entityTypeID) && (relationship.getRelEntityTypeID() == relEntityTypeID) )
				return relationship;
		}
		return null;
	}


	/** Returns the relationships in which the given entity type takes part on either side. */
	protected List getEntityRelationships(Integer uniqueCollectionID, int entityTypeID)
	{
		// Collects the relationships in which the type is either the entity or the related type,
		// in cache order.
		List relationList = (List)entityRelations.get(uniqueCollectionID);
		if(relationList == null)
			return null;

		List result = new Vector(0);
		for(Iterator it = relationList.iterator(); it.hasNext(); )
		{
			EntityRelationship relationship = (EntityRelationship)it.next();
			if( (relationship.getEntityTypeID() != entityTypeID) && (relationship.getRelEntityTypeID() != entityTypeID) )
				continue;
			result.add(relationship);
		}
		return result;
	}


	protected List getEntityRelationships(Integer uniqueCollectionID)
	{
		return (List)entityRelations.get(uniqueCollectionID);
	}


	protected long getLastGatherEntityInfoTime(Integer uniqueCollectionID)
	{
		// The first call stores 0, so the time since the last gather equals the current epoch time
		// and always exceeds the interval, which forces the first load.
		long lastTime = 0L;
		Long stored = (Long)lastGatherEntityInfoTimes.get(uniqueCollectionID);
		if(stored == null)
			lastGatherEntityInfoTimes.put(uniqueCollectionID, new Long(lastTime));
		else
			lastTime = stored.longValue();
		return lastTime;
	}


	public void clearEntityInfo()
	{
		debugOut("EntityInfo: clearing the cache");
		synchronized(lastGatherEntityInfoTimes)
		{
			// Swapping in an empty map makes every collection reload on its next gather; the lock
			// is held on the old map object.
			lastGatherEntityInfoTimes = Collections.synchronizedMap(new HashMap());
		}
	}


	public void clearEntityInfo(Integer uniqueCollectionID)
	{
		if(uniqueCollectionID != null)
		{
			debugOut("EntityInfo: clearing the cache for UID="+uniqueCollectionID);
			// Removing the entry brings the time back to 0 on the next lookup, so the next gather
			// of this collection reloads.
			lastGatherEntityInfoTimes.remove(uniqueCollectionID);
		}
	}


	/** Gathers the field, stop list, table and entity info, reloading it once the gather interval has passed. */
	public void gatherEntityInfo(Integer uniqueCollectionID)
	{
		// For example, with the default interval of eight hours, a last gather nine hours ago
		// gives isReload true, and one two hours ago reuses the caches.
		long sinceLast = System.currentTimeMillis() - getLastGatherEntityInfoTime(uniqueCollectionID);
		boolean isReload = sinceLast > msGatherInfoInterval;

		debugOut(sinceLast+" ms passed since the last time the entity info was gathered for UID="+uniqueCollectionID+". Reload="+isReload);

		// Fields and the stop list are shared by all collections, so a reload for any collection
		// refreshes them for every collection.
		gatherFields(isReload);
		gatherStopList(isReload);

		if(uniqueCollectionID != null)
		{
			// Tables are gathered before types, and types before fields and relationships, because
			// each step looks up the results of the one before it.
			gatherTables(uniqueCollectionID, isReload);
			getEntityTypes(uniqueCollectionID, isReload);
			getEntityFields(uniqueCollectionID, isReload);
			gatherEntityRelationships(uniqueCollectionID, isReload);
		}

		if(isReload && (uniqueCollectionID != null))
		{
			// The time is stored only on reload and after the gathers. The preferred type and
			// value-term caches are then dropped, because they depend on the reloaded metadata.
			lastGatherEntityInfoTimes.put(uniqueCollectionID, new Long(System.currentTimeMillis()));
			clearPreferredEntityTypeID(uniqueCollectionID);
			clearValueTerms(uniqueCollectionID);
		}
	}


	protected void gatherStopList(boolean isReload)
	{
		if(isReload || (stopList == null))
		{
			try
			{
				// A failed load is logged and the previous stop list is kept, which may still be
				// null.
				stopList = TrinityIndexer.getStopList(getDatabaseConnector());
			}
			catch(Exception e)
			{
				debugOut("Exception in gatherStopList():\n"+InsightUtilities.getStackTrace(e));
			}
		}
	}


	protected void gatherFields(boolean isReload)
	{
		// The backend supplies every field; the null argument is passed through unchanged.
		if(isReload || (fields == null))
			fields = medeBackend.getFieldList(null);
	}


	protected void gatherTables(Integer uniqueCollectionID, boolean isReload)
	{
		if(isReload || (tables.get(uniqueCollectionID) == null))
		{
			debugOut("");
			debugOut("Gathering table information.");

			try
			{
				DatabaseConnector dconn = getDatabaseConnector();

				SqlQueryGenerator qBldr = getQueryGenerator();
				qBldr.addTable("ISTABLES", null, "*");
				qBldr.appendToWhere("ISTABLES.UniqueCollectionID = "+uniqueCollectionID);

				dconn.setQuery(qBldr.getQuery());
				debugOut("Tables query:\n"+dconn.getQuery());
				dconn.runQuery();

				Vector tableList = new Vector();
				debugOut("");

				if(dconn.more())
				{
					while(dconn.more())
					{
						TrinityTable table = new TrinityTable();
						table.tableID = dconn.getIntegerField("TableID");
						table.name = dconn.getStringField("TableName");
						debugOut("  Table #"+table.tableID+": "+table.name);
						tableList.addElement(table);
						dconn.next();
					}
				}
				else
				{
					debugOut("Cannot gather tables from ISTABLES table.");
				}

				dconn.close();
				// The array is stored even when it is empty, so a collection without tables is not
				// queried again until the next reload; an exception keeps the old entry.
				tables.put(uniqueCollectionID, (TrinityTable[])tableList.toArray(new TrinityTable[tableList.size()]));
			}
			catch(Exception e)
			{
				debugOut("Exception while gathering tables:\n"+InsightUtilities.convertStackTraceToString(e));
			}
		}
	}


	public List getEntityTypes(Integer uniqueCollectionID)
	{
		// Runs the full gather first, so the types returned are fresh whenever the interval has
		// expired.
		gatherEntityInfo(uniqueCollectionID);
		return (List)entityTypes.get(uniqueCollectionID);
	}


	public List getEntityTypes(Integer uniqueCollectionID, boolean isReload)
	{
		if(isReload || (entityTypes.get(uniqueCollectionID) == null))
		{
			debugOut("");
			debugOut("Gathering entity type information.");

			DatabaseConnector dconn = getDatabaseConnector();

			try
			{
				SqlQueryGenerator qBldr = getQueryGenerator();
				qBldr.addTable("ISENTITYTYPES", null, "*");
				qBldr.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
				// Limits the types to those mapped to the template named by the collection's
				// configuration row, then orders them by display order, display name and ID.
				qBldr.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID IN (SELECT NativeStandardID FROM IRCOLLECTIONCONFIGURATIONINFO WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID = "+
					uniqueCollectionID+" AND "+"IRCOLLECTIONCONFIGURATIONINFO"+".VCID = "+prepStringForQuery("NA")+")");
				qBldr.addOrderBy("ISENTITYTYPES", "EntityTypeDisplayOrder");
				qBldr.addOrderBy("ISENTITYTYPES", "EntityTypeDisplayName");
				qBldr.addOrderBy("ISENTITYTYPES", "EntityTypeID");

				dconn.setQuery(qBldr.getQuery());
				debugOut("Entity types query:\n"+dconn.getQuery());
				dconn.runQuery();

				Vector typeList = new Vector();
				debugOut("");

				if(dconn.more())
				{
					while(dconn.more())
					{
						//These columns may be missing in older databases.
						boolean isVocabulary;
						// Each optional column is read on its own, and a read failure falls back
						// to false, so the other flags can still load.
						try { isVocabulary = dconn.getBooleanField("IsVocabulary"); }
						catch(Exception e) { isVocabulary = false; }

						boolean isDependent;
						try { isDependent = dconn.getBooleanField("IsDependent"); }
						catch(Exception e) { isDependent = false; }

						boolean isDupeCheckEnabled;
						try { isDupeCheckEnabled = dconn.getBooleanField("IsDupeCheckEnabled"); }
						catch(Exception e) { isDupeCheckEnabled = false; }

						boolean isRefCheckEnabled;
						try { isRefCheckEnabled = dconn.getBooleanField("IsRefCheckEnabled"); }
						catch(Exception e) { isRefCheckEnabled = false; }

						boolean isPreferredEntity;
						try { isPreferredEntity = dconn.getBooleanField("IsPreferredEntity"); }
						catch(Exception e) { isPreferredEntity = false; }

						EntityType type = new EntityType(dconn.getIntegerField("EntityTypeID"),
							dconn.getStringField("EntityTypeName"),
							dconn.getStringField("EntityTypeDisplayName"),
							dconn.getIntegerField("EntityTypeDisplayOrder"),
							dconn.getIntegerField("EntityTableID"),
							dconn.getStringField("EntityIDColumnName"),
							dconn.getIntegerField("RestrictionLevel"), isVocabulary, isDependent,
							isDupeCheckEnabled, isRefCheckEnabled);
						type.setPrimaryType(isPreferredEntity);
						// Links each type to its table through getTable, which is why the tables
						// have to be gathered first.
						type.setTable(getTable(uniqueCollectionID, type.getTableID()));

						debugOut("  Entity type #"+type.getEntityTypeID()+": "+type.getName());
						typeList.add(type);
						dconn.next();
					}
				}
				else
				{
					debugOut("  No entity types defined.");
				}

				// New EntityType objects replace the old list, so fields and relationships must be
				// gathered again to attach to them, as gatherEntityInfo does.
				entityTypes.put(uniqueCollectionID, typeList);
			}
			catch(Exception e)
			{
				debugOut("Exception while gathering entity type data:\n"+InsightUtilities.getStackTrace(e));
			}

			dconn.close();
		}

		return (List)entityTypes.get(uniqueCollectionID);
	}


	public List getEntityFields(Integer uniqueCollectionID)
	{
		gatherEntityInfo(uniqueCollectionID);
		return (List)entityFields.get(uniqueCollectionID);
	}


	public List getEntityFields(Integer uniqueCollectionID, boolean isReload)
	{
		// Also reloads when the cached list is empty, so a collection with no fields is queried on
		// every call.
		if(isReload || (entityFields.get(uniqueCollectionID) == null) || (((List)entityFields.get(uniqueCollectionID)).size() == 0))
		{
			debugOut("");
			debugOut("Gathering entity field information.");

			try
			{
				DatabaseConnector dconn = getDatabaseConnector();

				// Measures the values column, the number column and the change column once, then
				// uses them as limits for each field's max value length.
				int valueTextLength = getDataColumnLength("DTVALUES", "ValueText", dconn);
				debugOut("DTVALUES.ValueText data length: "+valueTextLength);
				int valueNumberLength = getDataColumnLength("DTVALUES", "ValueNumber", dconn);
				debugOut("DTVALUES.ValueNumber data length: "+valueNumberLength);
				int valueChangeLength = getDataColumnLength("IRENTITYCHANGES", "ValueChange", dconn);
				debugOut("IRENTITYCHANGES.ValueChange data length: "+valueChangeLength);

				SqlQueryGenerator qBldr = getQueryGenerator();
				qBldr.addTable("ISENTITYFIELDS", "*");
				qBldr.addJoin("ISENTITYFIELDS", "ISENTITYTYPES", "EntityTypeID", 0);
				qBldr.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
				qBldr.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID IN (SELECT NativeStandardID FROM IRCOLLECTIONCONFIGURATIONINFO WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID = "+
					uniqueCollectionID+" AND "+"IRCOLLECTIONCONFIGURATIONINFO"+".VCID = "+prepStringForQuery("NA")+")");
				qBldr.addOrderBy("ISENTITYFIELDS", "EntityTypeID");

				dconn.setQuery(qBldr.getQuery());
				dconn.runQuery();

				Vector fieldList = new Vector();
				debugOut("");

				if(dconn.more())
				{
					// A second connector measures the source columns while dconn is still walking
					// the result rows.
					DatabaseConnector lengthDconn = getDatabaseConnector();

					while(dconn.more())
					{
						//These columns may be missing in older databases.
						String hierarchyIDColumnName;
						try { hierarchyIDColumnName = dconn.getStringField("HierarchyIDColumnName"); }
						catch(Exception e) { hierarchyIDColumnName = null; }

						String hierarchyNodeIDColumnName;
						try { hierarchyNodeIDColumnName = dconn.getStringField("HierarchyNodeIDColumnName"); }
						catch(Exception e) { hierarchyNodeIDColumnName = null; }

						boolean isAlwaysValidate;
						try { isAlwaysValidate = dconn.getBooleanField("AlwaysValidateNewValues"); }
						catch(Exception e) { isAlwaysValidate = false; }

						boolean isDisplayInRelated;
						try { isDisplayInRelated = dconn.getBooleanField("DisplayInRelatedEntities"); }
						catch(Exception e) { isDisplayInRelated = false; }

						EntityField field = new EntityField(dconn.getIntegerField("EntityTypeID"),
							dconn.getIntegerField("FieldID"),
							dconn.getIntegerField("JoinID"),
							dconn.getIntegerField("FieldTableID"),
							dconn.getStringField("FieldValueColumnName"),
							dconn.getStringField("PreferredValueColumnName"), hierarchyIDColumnName, hierarchyNodeIDColumnName);
						field.setRestrictionLevel(dconn.getIntegerField("RestrictionLevel"));
						field.setRequired(dconn.getBooleanField("IsRequired"));
						field.setIntegerRange(IntegerRange.getIntegerRange(dconn.getFieldByName("IntegerRange")));
						field.setValueListAllowed(dconn.getBooleanField("IsValueListAllowed"));
						field.setMinApprovalToAddValue(dconn.getIntegerField("MinApprovalToAddNewValue"));
						field.setRepeatedValuesAllowed(dconn.getBooleanField("RepeatValuesAllowed"));
						field.setAlwaysValidateNewValue(isAlwaysValidate);
						field.setDisplayInRelatedEntities(isDisplayInRelated);

						EntityType entityType = getEntityType(uniqueCollectionID, field.getEntityTypeID());
						if(entityType != null)
						{
							field.setEntityType(entityType);
							// Each field is attached to its entity type, so later code can reach
							// its table and ID column through getEntityType.
							entityType.addEntityField(field);
						}

						field.setField(getField(field.getFieldID()));
						field.setFieldTable(getTable(uniqueCollectionID, field.getFieldTableID()));

						//The max value length is the smallest of the columns the value is stored in.
						try
						{
							// The limit is the smallest of the columns involved. For example, a
							// source column of 255, ValueText of 1000 and ValueChange of 2000 give
							// 255. An unknown length of -1 wins the minimum and gives -1.
							int maxLength;
							if(field.getFieldTable() != null)
							{
								int sourceLength = getDataColumnLength(field.getFieldTable().getTableName(),
									field.getFieldValueColumnName(), lengthDconn);
								if(field.getField().getFieldType() == 2)
									maxLength = Math.min(sourceLength, Math.min(valueNumberLength, valueChangeLength));
								else
									maxLength = Math.min(sourceLength, Math.min(valueTextLength, valueChangeLength));
							}
							else if(field.getField().getFieldType() == 2)
								maxLength = Math.min(valueNumberLength, valueChangeLength);
							else
								maxLength = Math.min(valueTextLength, valueChangeLength);

							field.setMaxValueLength(maxLength);
						}
						catch(Exception e)
						{
							debugOut("Exception while calculating max value length for field: "+field.getFieldID()+
								"\n"+InsightUtilities.getStackTrace(e));
							// Any failure, including a field missing from the global list, stores
							// -1 as the max value length.
							field.setMaxValueLength(-1);
						}

						fieldList.add(field);
						debugOut("  Entity field # "+fieldList.size()+": "+field.getEntityType().getName()+": "+
							field.getFieldID()+", Max value length: "+field.getMaxValueLength());
						dconn.next();
					}
				}
				else
				{
					debugOut("  No entity fields defined.");
				}

				dconn.close();
				entityFields.put(uniqueCollectionID, fieldList);
			}
			catch(Exception e)
			{
				debugOut("Exception while gathering entity field data:\n"+InsightUtilities.getStackTrace(e));
			}
		}

		return (List)entityFields.get(uniqueCollectionID);
	}


	protected void gatherEntityRelationships(Integer uniqueCollectionID, boolean isReload)
	{
		// Like the fields, the relationships are reloaded whenever the cached list is empty, and
		// not only on reload.
		if(isReload || (entityRelations.get(uniqueCollectionID) == null) || (((List)entityRelations.get(uniqueCollectionID)).size() == 0))
		{
			debugOut("");
			debugOut("Gathering entity relationship information.");

			try
			{
				DatabaseConnector dconn = getDatabaseConnector();

				SqlQueryGenerator qBldr = getQueryGenerator();
				qBldr.addTable("ISENTITYRELATIONSHIPS", "*");
				qBldr.addJoin("ISENTITYRELATIONSHIPS", "ISENTITYTYPES", "EntityTypeID", 0);
				qBldr.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
				qBldr.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID IN (SELECT NativeStandardID FROM IRCOLLECTIONCONFIGURATIONINFO WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID = "+
					uniqueCollectionID+" AND "+"IRCOLLECTIONCONFIGURATIONINFO"+".VCID = "+prepStringForQuery("NA")+")");

				dconn.setQuery(qBldr.getQuery());
				dconn.runQuery();

				Vector relationList = new Vector();
				debugOut("");

				if(dconn.more())
				{
					while(dconn.more())
					{
						//These columns may be missing in older databases.
						boolean isPublishRelatedMedia = false;
						try { isPublishRelatedMedia = dconn.getBooleanField("PublishRelatedMedia"); }
						catch(Exception e) { }

						// Older databases may lack this column; -1 is kept when the read fails.
						int relatedEntitiesAllowed = -1;
						try { relatedEntitiesAllowed = dconn.getIntegerField("RelatedEntitiesAllowed"); }
						catch(Exception e) { }

						EntityRelationship relationship = new EntityRelationship(dconn.getIntegerField("EntityTypeID"),
							dconn.getIntegerField("RelEntityTypeID"),
							dconn.getIntegerField("JoinID"),
							dconn.getIntegerField("SourceMapTableID"), isPublishRelatedMedia, relatedEntitiesAllowed);
						// Resolves both types and the source map table from the caches; any of
						// them can be null, which the log line and sourceDataCommitEntityMapChange
						// allow for.
						relationship.setEntityType(getEntityType(uniqueCollectionID, relationship.getEntityTypeID()));
						relationship.setRelEntityType(getEntityType(uniqueCollectionID, relationship.getRelEntityTypeID()));
						relationship.setSourceMapTable(getTable(uniqueCollectionID, relationship.getSourceMapTableID()));

						relationList.add(relationship);
						debugOut("  Entity relationship # "+relationList.size()+": "+
							(relationship.getEntityType() == null ? "["+relationship.getEntityTypeID()+"]"
								: relationship.getEntityType().getName())+" to "+
							(relationship.getRelEntityType() == null ? "["+relationship.getRelEntityTypeID()+"]"
								: relationship.getRelEntityType().getName()));
						dconn.next();
					}
				}
				else
				{
					debugOut("  No entity relationships defined.");
				}

				dconn.close();
				entityRelations.put(uniqueCollectionID, relationList);
			}
			catch(Exception e)
			{
				debugOut("Exception while gathering entity relationship data:\n"+InsightUtilities.getStackTrace(e));
			}
		}
	}




//----------------------------------------START BACKEND DELEGATES----------------------------------------


	protected DatabaseConnector getDatabaseConnector()
	{
		// Each call gets a connector from the backend; the methods here close it themselves after
		// use.
		return medeBackend.getDatabaseConnector();
	}


	protected SqlQueryGenerator getQueryGenerator()
	{
		// A generator for building SELECT queries; callers get a new one from the backend for each
		// query they build.
		return medeBackend.getQueryGenerator();
	}


	protected SqlQueryGenerator getQueryGeneratorUtil()
	{
		// The utility generator builds the column and value lists for INSERT statements.
		return medeBackend.getQueryGeneratorUtil();
	}


	protected String escapeQuotes(String s)
	{
		return medeBackend.escapeQuotes(s);
	}


	/** Parses a numeric field value and returns it as a plain SQL numeric literal. */
	private static String toNumericLiteral(String value)
	{
		// Trims the text and returns BigDecimal's plain form. For example, "  12.50 " becomes
		// "12.50" and "1E3" becomes "1000". Text that is not a number throws
		// NumberFormatException, which the calling methods catch as a failed change.
		return new BigDecimal(value.trim()).toPlainString();
	}


	protected String prepStringForQuery(String s)
	{
		// Every quoted text literal in the hand-built SQL here goes through the backend's
		// formatting.
		return medeBackend.prepStringForQuery(s);
	}

}
