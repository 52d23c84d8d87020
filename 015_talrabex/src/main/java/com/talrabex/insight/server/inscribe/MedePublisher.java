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
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 *    The publisher for the MedeBackend.
 */
public class MedePublisher extends Thread implements InsightTableNames {

	/**
	 * Printed in the startup banner of run and not read anywhere else in this class.
	 */
	public static final String BUILD_DATE = "30Jul2010";
    /**
     * Default sleep between publish passes in run, in milliseconds; 300000 ms is five minutes.
     */
    public static final long DEFAULT_PUBLISH_CHANGES_INTERVAL = 300000;
    /**
     * Default age after which gatherEntityInfo reloads the cached metadata, in milliseconds;
     * 28800000 ms is eight hours.
     */
    public static final long DEFAULT_GATHER_INFO_INTERVAL = 28800000;
    /**
     * Default for isPublishBlocking; when it is false, publishImmediately ignores a caller's
     * request to wait for its own collection.
     */
    public static final boolean DEFAULT_PUBLISH_CHANGES_BLOCK_MODE = true;
    /**
     * Default page size handed to the backend's change-list getters together with the change ID
     * cursor; what zero means there is decided by medeBackend.
     */
    public static final int DEFAULT_PUBLISH_CHANGES_BATCH_SIZE = 0;
    /**
     * Default term indexing mode; the constructor treats only 2 as background processing and
     * zeroes the schedule interval for every other mode.
     */
    public static final int DEFAULT_PUBLISH_TERM_INDEX_MODE = 1;
    /**
     * Default schedule interval for background term processing; the constructor schedules only
     * when the interval is positive, so zero means no schedule.
     */
    public static final long DEFAULT_PUBLISH_TERM_INDEX_INTERVAL = 0;
    /**
     * Passed to EntityIndexer.getRelatedEntitySqlCommands during flattening; fixed off here, so no
     * temporary tables are requested.
     */
    protected static final boolean USE_TEMP_TABLES = false;
    /**
     * Supplies connectors, query generators, change lists, commit marking and entity unlocking;
     * the constructor registers this publisher with it.
     */
    protected MedeConnector medeBackend;

    /**
     * Logs at level 2, the level used by most messages in this class.
     */
    public static void debugOut(String s) {

		debugOut(s, 2);
    }

    /**
     * Every message is prefixed with the class name so publisher output can be told apart in the
     * shared debug log.
     */
    public static void debugOut(String s, int debugLevel) {

    	Debug.debugOut("MedePublisher: " + s, debugLevel);
    }

    /**
     * Writes an empty level-2 line to separate blocks of log output.
     */
    public static void newLine() {

    	Debug.debugOut("", 2);
    }


    /**
     * Returns the fully qualified name as a literal, so it has to be kept in step by hand if the
     * package or class is renamed.
     */
    public static String getClassName() {

    	return "com.talrabex.insight.server.inscribe.MedePublisher";
    }

    /**
     * Field definitions shared by all collections, loaded by gatherFields from
     * medeBackend.getFieldList(null); getField scans it linearly and returns null while it is
     * still unloaded.
     */
    protected Field[] fields = null;
    /**
     * Per-collection arrays of TrinityTable keyed by unique collection ID; filled by gatherTables
     * and read through getTable when entity types, fields and relationships resolve their tables.
     */
    protected Map tables = new HashMap();
    /**
     * Per-collection lists of EntityType filled by getEntityTypes(Integer, boolean); getEntityType
     * expects a list to be present for the collection it is asked about.
     */
    protected Map entityTypes = new HashMap();
    /**
     * Cache of the preferred entity type ID per collection; gatherEntityInfo drops the entry on
     * every reload so the next lookup queries again.
     */
    protected Map preferredEntityTypeIDs = new HashMap();
    /**
     * Per-collection lists of EntityField; getEntityField loads them on demand when the list is
     * missing or empty.
     */
    protected Map entityFields = new HashMap();
    /**
     * Per-collection lists of EntityRelationship; the relationship lookups return null when a
     * collection has no entry yet.
     */
    protected Map entityRelations = new HashMap();
    /**
     * Per-collection Vector of ValueTermDetails holding parsed terms of long values, so
     * doTermIndexing can skip re-parsing a value it has already seen; cleared on each metadata
     * reload.
     */
    protected Map valueTerms = new HashMap();
    /**
     * Stop words handed to EntityIndexer.parseTerms; loaded on first use and replaced on every
     * reload.
     */
    protected String stopList[] = null;
    /**
     * Column lengths keyed by table and column names joined with "[TAB]" and "[COL]" markers; only
     * positive lengths are stored, so failed lookups are retried on the next call.
     */
    protected Map dataColumnLengths = new HashMap();
    /**
     * Names of the inverted data and legacy tables used in the generated SQL; all statements in
     * this class read these fields rather than repeating the literals.
     */
    protected String tableValues = "DTVALUES";
    protected String tableTerms = "DTTERMS";
    protected String tableValueToEntityMap = "DTVALUETOENTITYMAP";
    protected String tableEntityToEntityMap = "DTENTITYTOENTITYMAP";
    protected String tableTermToEntityMap = "DTTERMTOENTITYMAP";
    protected String tableEntityToMediaMap = "IRENTITYMEDIAMAP";
    protected String tableValueToObjectMap = "DTVALUETOOBJECT";
    protected String tableTermToObjectMap = "DTTERMOBJECTMAP";
    protected String tableObjectToImageMap = "IROBJECTIMAGEMAP";
    /**
     * Normalizer for diacritics; set to null by the constructor when no mappings exist, and every
     * caller tests for null before normalizing.
     */
    protected DiacriticMappings dcMappings;
    protected long msPublishChangesInterval = DEFAULT_PUBLISH_CHANGES_INTERVAL;
    protected long msGatherInfoInterval = DEFAULT_GATHER_INFO_INTERVAL;
    protected boolean isPublishBlocking = DEFAULT_PUBLISH_CHANGES_BLOCK_MODE;
    protected int publishBatchSize = DEFAULT_PUBLISH_CHANGES_BATCH_SIZE;
    /**
     * Compared with 2 to decide background term processing and with
     * MedeTermProcessor.TERM_INDEX_OFF to skip partially committed term processing.
     */
    protected int termIndexingMode = DEFAULT_PUBLISH_TERM_INDEX_MODE;
    /**
     * Forced to zero by the constructor unless the mode is 2, which makes
     * isTermProcessingScheduled report false for every other mode.
     */
    protected long termIndexingInterval = DEFAULT_PUBLISH_TERM_INDEX_INTERVAL;
    /**
     * First run time handed to the scheduler; otherwise only printed in the startup banner, with
     * "none" shown when it is null.
     */
    protected Calendar termIndexingFirstTime = null;
    /**
     * One flag guards publishing for every collection, so only one collection is published at a
     * time; the object also serves as the monitor for taking and releasing the lock.
     */
    protected MutableBoolean isPublishChangesLock = new MutableBoolean(false);
    /**
     * Collection ID of the current lock holder, or null when the lock is free;
     * isPublishing(Integer) compares against it.
     */
    protected MutableObject isPublishChangesLockUID = new MutableObject();
    /**
     * Loop condition for run, checked once per pass after the publish work; a pass that is already
     * sleeping still publishes before the loop ends.
     */
    protected boolean stillNeeded = true;
    /**
     * Supplies the collection IDs and the entity cache clearing; the one-argument constructor
     * leaves it null, so run, processPartiallyCommittedTerms and a publish that commits edits need
     * a server passed in.
     */
    protected InsightSmartServer server = null;
    /**
     * Time of the last metadata gather per collection; a missing entry counts as time zero, which
     * forces the next gather to reload.
     */
    protected Map lastGatherEntityInfoTimes = Collections.synchronizedMap(new HashMap());


    /**
     * Uses every default and passes null for both the first term indexing time and the server.
     */
    public MedePublisher(MedeConnector medeBackend) {

      this(medeBackend, DEFAULT_PUBLISH_CHANGES_INTERVAL, DEFAULT_GATHER_INFO_INTERVAL,
    	  	DEFAULT_PUBLISH_CHANGES_BLOCK_MODE, DEFAULT_PUBLISH_CHANGES_BATCH_SIZE,
    	  	DEFAULT_PUBLISH_TERM_INDEX_MODE, DEFAULT_PUBLISH_TERM_INDEX_INTERVAL, null, null);
    }

    /**
     * Copies the settings, registers with the backend, loads diacritic mappings and, for mode 2
     * with a positive interval, schedules background term processing through
     * MedeTermProcessorScheduler. Mode 2 with a zero interval processes terms in the background
     * but without a schedule. Any other mode sets the interval to zero.
     */
    public MedePublisher(MedeConnector medeBackend, long publishChangesInterval, long gatherInfoInterval,
    	boolean publishBlockingMode, int publishBatchSize, int publishTermIndexMode, long publishTermIndexInterval,
    	Calendar publishTermIndexFirstTime, InsightSmartServer server) {

		this.medeBackend = medeBackend;
    	this.msPublishChangesInterval = publishChangesInterval;
    	this.msGatherInfoInterval = gatherInfoInterval;
		this.isPublishBlocking = publishBlockingMode;
		this.publishBatchSize = publishBatchSize;
		this.termIndexingMode = publishTermIndexMode;
		this.termIndexingInterval = publishTermIndexInterval;
		this.termIndexingFirstTime = publishTermIndexFirstTime;
		this.server = server;
		// Links the backend back to this publisher before any other setup runs.
		medeBackend.setMedePublisher(this);

        newLine();
        dcMappings = new DiacriticMappings();
        newLine();
        // A mappings object that holds no mappings is dropped so that later code only needs a null
        // test.
        if (!dcMappings.hasMappings()) {

          debugOut("No DiacriticMappings found.");
          dcMappings = null;
        }
        else debugOut("DiacriticMappings found.");

        // mode 2: term processing in a background thread
        if (publishTermIndexMode == 2) {
        	// Scheduling is a static call made once here; a later change to termIndexingInterval
        	// does not reschedule.
        	if (publishTermIndexInterval > 0) {
        		MedeTermProcessorScheduler.schedule(termIndexingFirstTime, termIndexingInterval);
        	}
        }
        else this.termIndexingInterval = 0;
    }

    /**
     * Drops the parsed-term cache of one collection; a null ID is ignored.
     */
    protected void clearValueTerms(Integer uniqueCollectionID) {

		if (uniqueCollectionID != null) valueTerms.remove(uniqueCollectionID);
    }

    /**
     * Returns cached terms for a value, or null when the value text is shorter than 50 characters,
     * the collection ID is null, the collection has no cache or the value ID is not in it. The
     * search is a linear scan of at most a few hundred entries. For example, a 120-character value
     * with ID 42 that was parsed earlier in this collection returns its stored Vector.
     */
    protected Vector getValueTerms(Integer uniqueCollectionID, long valueID, String valueText) {

    	// Must match the threshold in putValueTerms; short values are never stored, so looking
    	// them up could only miss.
    	if (valueText.length() < 50) return null;
    	if (uniqueCollectionID == null) return null;

    	Vector groupValueDetails = (Vector)valueTerms.get(uniqueCollectionID);
    	if (groupValueDetails == null) return null;

    	for (int i = 0; i < groupValueDetails.size(); i++) {

    		ValueTermDetails valueDetails = (ValueTermDetails)groupValueDetails.elementAt(i);
    		if (valueID == valueDetails.getValueID()) return valueDetails.getTerms();
    	}

    	return null;
    }

    /**
     * Stores parsed terms of a value of at least 50 characters. Once a collection's list holds
     * more than 300 entries, the oldest entry is removed before each add. A list at 300 entries
     * grows to 301, and from then on every add removes one first, so it never holds more than 301
     * entries.
     */
    protected void putValueTerms(Integer uniqueCollectionID, long valueID, String valueText, Vector terms) {

    	// Same threshold as getValueTerms; shorter values are always parsed again.
    	if (valueText.length() < 50) return;
    	if (uniqueCollectionID == null) return;

    	ValueTermDetails valueDetails = new ValueTermDetails(valueID, terms);
    	Vector groupValueDetails = (Vector)valueTerms.get(uniqueCollectionID);

    	if (groupValueDetails == null) {

    		groupValueDetails = new Vector(1);
    		groupValueDetails.addElement(valueDetails);
    		valueTerms.put(uniqueCollectionID, groupValueDetails);
    	}
    	else if (groupValueDetails.size() > 300) {

    		groupValueDetails.removeElementAt(0);
    		groupValueDetails.addElement(valueDetails);
    		valueTerms.put(uniqueCollectionID, groupValueDetails);
    	}
    	else groupValueDetails.addElement(valueDetails);
    }

    /**
     * Drops the cached preferred type ID of one collection; a null ID is ignored.
     */
    protected void clearPreferredEntityTypeID(Integer uniqueCollectionID) {

    	if (uniqueCollectionID != null) preferredEntityTypeIDs.remove(uniqueCollectionID);
    }

    /**
     * Returns the cached preferred entity type ID of a collection, or queries it through
     * TrinityConnector and caches the result. If the query throws,
     * EntityIndexer.DEFAULT_OBJ_ENTITY_TYPE_ID is returned without being cached, so the next call
     * tries again. A null collection ID is queried on every call and never cached.
     */
    protected int getPreferredEntityTypeID(Integer uniqueCollectionID) {

    	int retVal = EntityIndexer.DEFAULT_OBJ_ENTITY_TYPE_ID;
    	DatabaseConnector dbc = null;
    	Integer cachedPreferredEntityTypeID = null;

    	if (uniqueCollectionID != null) {

    		cachedPreferredEntityTypeID = (Integer)preferredEntityTypeIDs.get(uniqueCollectionID);
    	}

    	if (cachedPreferredEntityTypeID == null) {

	    	try {
	    		dbc = getDatabaseConnector();
				retVal = TrinityConnector.getPreferredEntityTypeID(uniqueCollectionID, dbc,
					getQueryGenerator());

				if (uniqueCollectionID != null) {

					preferredEntityTypeIDs.put(uniqueCollectionID, new Integer(retVal));
				}

				debugOut("Stored preferredEntityTypeID into cache: " + retVal);
			}
			catch (Exception e) {
				debugOut("Exception while getting \"preferred\" entity type ID:\n" +
					InsightUtilities.getStackTrace(e));
			}
			finally {
				// Closed in finally so the connector is released whether or not the lookup failed.
				if (dbc != null) dbc.close();
			}
    	}
    	else {

    		retVal = cachedPreferredEntityTypeID.intValue();
			debugOut("Returning preferredEntityTypeID from cache: " + retVal);
    	}

    	return retVal;
    }


    /**
     * Prints a banner with the settings, then loops while stillNeeded: sleep for the publish
     * interval, then publish each collection the server lists without blocking. An interrupt
     * during the sleep is swallowed, and the pass runs early.
     */
    public void run() {

        System.out.println("");
        System.out.println("MedePublisher: Started. (interval " + msPublishChangesInterval + "ms)" +
        	", (GatherInfo interval " + msGatherInfoInterval + "ms)" +
        	", (Blocking " + isPublishBlocking + ")" +
        	", (Batch size " + publishBatchSize + ")" +
        	", (Term Indexing Mode " + termIndexingMode + ")" +
        	", (Term Indexing Interval " + termIndexingInterval + ")" +
        	", (Term Indexing Firsttime " +
        	((termIndexingFirstTime != null) ? termIndexingFirstTime.toString() : "none") + ")");
		System.out.println("MedePublisher: Build of " + BUILD_DATE);
		System.out.println("");

        while (stillNeeded) {
            try {

                // Sleeping comes first, so the first publish happens one full interval after the
                // thread starts.
                this.sleep(msPublishChangesInterval);
            }
            catch (Exception e) {
            }

            // The list is fetched again on every pass, so collections added to the server are
            // picked up on the next pass.
            List uniqueCollectionIDs = server.getUniqueCollectionIDs();
            for (Iterator i = uniqueCollectionIDs.iterator(); i.hasNext(); ) {

            	Integer uniqueCollectionID = (Integer)i.next();
            	// Non-blocking, so a collection that is already being published is skipped rather
            	// than waited on.
            	publishImmediately(uniqueCollectionID, false);
            }
    	}
    }

    /**
     * Publishes one collection under the shared lock. With the lock held, it commits inverted data
     * and then source data, marks changes fully committed, unlocks entities, clears caches when
     * entities changed, and hands the changed preferred entity IDs to a new thread. Without the
     * lock it returns only if the call is non-blocking and this same collection holds the lock;
     * otherwise it polls every 100 ms. For example, a non-blocking call for collection 7 while
     * collection 3 publishes still waits until 3 finishes, whereas while 7 itself publishes it
     * returns at once.
     */
    public void publishImmediately(Integer uniqueCollectionID, boolean blockDesired) {

		// The configuration overrides the caller; with blocking disabled, every call behaves as
		// non-blocking.
		if (!isPublishBlocking) blockDesired = false;
		debugOut("in publishImmediately(). Block=" + blockDesired);

		long startTime;
        List localChangesCommittedList;
        // Tracks ownership so the finally block releases only a lock this call still holds.
        boolean lockHeld = false;

    	try {

    		while (true) {

    			if (getPublishChangesLock(uniqueCollectionID)) {

    				lockHeld = true;
    				startTime = System.currentTimeMillis();
					Vector valueIDsList = new Vector(1);

					// valueIDsList is an output argument that collects the preferred entity IDs
					// touched by the inverted commit.
					localChangesCommittedList = publishChangesToInvertedData(uniqueCollectionID, valueIDsList);
					if (localChangesCommittedList == null) localChangesCommittedList = new Vector();
					// Source data runs after inverted data, and its committed changes are appended
					// so the unlock list covers both phases.
					localChangesCommittedList.addAll(publishChangesToSourceData(uniqueCollectionID));

					// Reduces the committed changes to their distinct entity keys for unlocking
					// and for the cache decision.
					List uniqueEntityKeyList = Entity.getUniqueEntityKeyList(localChangesCommittedList);

					// mark changes fully committed
					debugOut("Marking eligible changes fully committed.");
					// Runs after both phases so the backend can mark changes that now have both
					// commits.
					medeBackend.markChangesFullyCommitted(uniqueCollectionID);

					// unlock any entities involved if changes were committed
					debugOut("Unlocking expired/obsolete entity locks.");
					medeBackend.unlockEntities(uniqueEntityKeyList);

					// refresh caches if edits occurred
					if (uniqueEntityKeyList != null && uniqueEntityKeyList.size() > 0) {

						server.clearEntityCaches();
					}

					// hand the changed preferred entity IDs to a separate thread
					if (InsightUtilities.isNonEmpty(valueIDsList)) {

						// The closure runs on its own thread and this method does not wait for it;
						// the list it receives is not used again here.
						MedePublisherClosure runnable = new MedePublisherClosure(this, uniqueCollectionID, valueIDsList);

						(new Thread(runnable)).start();
					}

    				debugOut("Time spent in publishImmediately: " + (System.currentTimeMillis()-startTime));
    				// lockHeld is cleared right after release so the finally block cannot release
    				// a lock that another thread may have taken in the meantime.
    				releasePublishChangesLock();
    				lockHeld = false;
    				break;
    			}
    			else if (!blockDesired && isPublishing(uniqueCollectionID)) {

	    			debugOut("Already publishing changes to this collection.");
    				return;
    			}
    			else {

    				try {
    					// Polls every 100 ms; an interrupt only ends the current wait and the loop
    					// tries again.
    					Thread.sleep(100);
    				}
    				catch (InterruptedException e) {
    				}
    			}
			}
		}
		finally {

			// Releases the lock on any exit only while this call still holds it.
			if (lockHeld) releasePublishChangesLock();
		}
    }

    /**
     * Processes partially committed terms for every collection the server lists, one at a time,
     * each under the shared publish lock. Unlike publishImmediately it always waits for the lock,
     * polling every 100 ms. It returns at once when term indexing is off.
     */
    public void processPartiallyCommittedTerms() {

    	// mode 0: no term processing
    	if (termIndexingMode == MedeTermProcessor.TERM_INDEX_OFF) return;

    	List uniqueCollectionIDs = server.getUniqueCollectionIDs();
    	for (Iterator i = uniqueCollectionIDs.iterator(); i.hasNext(); ) {

    		Integer uniqueCollectionID = (Integer)i.next();

    		try {

    			while (true) {

    				if (getPublishChangesLock(uniqueCollectionID)) {

    					// Runs under the shared lock, so no publish pass can run for any
    					// collection while these terms are processed.
    					processPartiallyCommittedTerms(uniqueCollectionID);
    					break;
    				}
    				else {

    					try {
    						Thread.sleep(100);
    					}
    					catch (InterruptedException ex) {
    					}
    				}
    			}
    		}
    		finally {

    			// Released in finally so an exception while processing does not leave every later
    			// publish waiting forever.
    			releasePublishChangesLock();
    		}
    	}
   	}

    /**
     * Pages through changes that are only partly committed, using the backend's change ID cursor,
     * and for each page finds all affected ancestor entities and the preferred-type entities among
     * them, then hands the term indexing to MedeTermProcessor to run in the background. No field
     * ID list is passed, so the terms of all fields of those entities are redone. Exceptions and
     * errors of one page are logged and the next page is still read.
     */
    public void processPartiallyCommittedTerms(Integer uniqueCollectionID) {

    	DatabaseConnector dbcSelect = null;
    	List entityChangeLists = null;
    	MutableObject changeIDCursor = new MutableObject();
    	MutableBoolean changeIDCursorMore = new MutableBoolean(true);

    	while (changeIDCursorMore.getValue()) {

    		// The backend advances changeIDCursor and updates changeIDCursorMore between calls;
    		// the loop ends when no more pages remain or a page comes back empty.
    		entityChangeLists = medeBackend.getEntityChangeListsPartiallyCommitted(uniqueCollectionID,
    			changeIDCursor, changeIDCursorMore, this.publishBatchSize);

    		if (entityChangeLists == null || entityChangeLists.size() <= 0) break;

    		// Opened per page and closed at the end of the page, even after a logged failure.
    		dbcSelect = getDatabaseConnector();
	    	try {

				// Refreshes the metadata if it is stale, so the preferred type and entity fields
				// used below are current.
				gatherEntityInfo(uniqueCollectionID);
				List ancestorKeys = null;
				List changedEntityIDSubClauseList = null;
				List changedObjectIDSubClauseList = null;
				List allEntityChanges = new Vector(1);

				// determine all starting affected entities
				for (int i = 0; entityChangeLists != null && i < entityChangeLists.size(); i++) {

					List entityChanges = ((EntityChangeList)entityChangeLists.get(i)).getEntityChanges();
					for (int j = 0; entityChanges != null && j < entityChanges.size(); j++) {

						allEntityChanges.add((EntityChange)entityChanges.get(j));
					}
				}

				if (allEntityChanges.size() > 0) {

					// determine all remaining affected ancestor entities
					ancestorKeys = getAllEntityAncestors(uniqueCollectionID, allEntityChanges);
					// The ancestor list also contains the changed entities themselves, so these
					// sub-clauses cover both.
					changedEntityIDSubClauseList = MedeConnector.createEntitiesSubClauseList(ancestorKeys, "");

					// determine the preferred entity IDs for legacy table support
					List conflictingPreferredEntityIDs = new Vector(1);
					List preferredEntityIDs = new Vector(1);
					int preferredEntityTypeID = getPreferredEntityTypeID(uniqueCollectionID);
					// Collects the preferred-type entities twice: as keys for sub-clauses and as
					// distinct IDs for ID strings, with the contains check keeping each ID only
					// once.
					for (int i = 0; i < ancestorKeys.size(); i++) {

						EntityKey entityKey = (EntityKey)ancestorKeys.get(i);
						if (entityKey.getEntityTypeID() == preferredEntityTypeID) {

							conflictingPreferredEntityIDs.add(entityKey);

							Long preferredEntityID = new Long(entityKey.getEntityID());
							if (!preferredEntityIDs.contains(preferredEntityID)) {

								preferredEntityIDs.add(preferredEntityID);
							}
						}
					}
					if (conflictingPreferredEntityIDs != null && conflictingPreferredEntityIDs.size() > 0) {

						changedObjectIDSubClauseList = MedeConnector.createEntitiesSubClauseList(conflictingPreferredEntityIDs, "");
					}

					List changedObjectIDStrList = null;
					if (conflictingPreferredEntityIDs != null && conflictingPreferredEntityIDs.size() > 0) {

						// Grouped into strings of at most 50 IDs like the change IDs below, so 120
						// IDs would give three strings of 50, 50 and 20.
						changedObjectIDStrList = InsightUtilities.getListStringList(preferredEntityIDs, 50);
					}

					// do the term indexing work in a background thread
					List changeIDsWorkOnly = new Vector(allEntityChanges.size());
					// The change IDs let the term processor mark these changes fully committed
					// once the terms are written.
					for (int i = 0; i < allEntityChanges.size(); i++) {

						changeIDsWorkOnly.add(new Long(((EntityChange)allEntityChanges.get(i)).getChangeID()));
					}

					// break up the IDs into strings of at most 50 IDs each
					List changeIDStrList = InsightUtilities.getListStringList(changeIDsWorkOnly, 50);

					// prepare the term indexing
					MedeTermProcessor.prepareAndProcessTermIndexingInBackground(new MedeTermProcessorDetails(
						this, uniqueCollectionID, changedEntityIDSubClauseList, null, changedObjectIDSubClauseList,
						changedObjectIDStrList, changeIDStrList));
				}
			}
			catch (Exception e) {

				debugOut("Exception in processPartiallyCommittedTerms():\n" + InsightUtilities.getStackTrace(e));
			}
			catch (Error e) {

				debugOut("Error in processPartiallyCommittedTerms():\n" + InsightUtilities.getStackTrace(e));
			}

			// Closed after each page so no connector stays open across pages.
			dbcSelect.close();
    	}
   	}

    /**
     * True only in mode 2, where term indexing runs apart from the publish pass.
     */
    public boolean isTermProcessingInBackground() {

    	return (this.termIndexingMode == 2);
    }

    /**
     * True only when the mode is 2 and the interval is positive, because the constructor zeroes
     * the interval for every other mode.
     */
    public boolean isTermProcessingScheduled() {

    	return (this.termIndexingInterval > 0);
    }

    /**
     * Reports whether any collection holds the publish lock.
     */
    public boolean isPublishing() {

    	return isPublishChangesLock.getValue();
    }

    /**
     * True only when the lock is held and its holder equals the given ID; a null ID always gives
     * false.
     */
    public boolean isPublishing(Integer uniqueCollectionID) {

    	if (isPublishing()) {

    		Integer value = (Integer)isPublishChangesLockUID.getValue();
    		if (uniqueCollectionID != null && value != null && uniqueCollectionID.equals(value)) return true;
    	}

    	return false;
    }

    /**
     * Non-blocking test-and-set under the flag's monitor: returns true and records the collection
     * as holder only when the lock was free, otherwise returns false at once. Callers poll for the
     * lock by calling this repeatedly.
     */
    public boolean getPublishChangesLock(Integer uniqueCollectionID) {

    	boolean retVal = false;

    	synchronized (isPublishChangesLock) {

    		if (!isPublishChangesLock.getValue()) {

    			isPublishChangesLock.setValue(true);
    			isPublishChangesLockUID.setValue(uniqueCollectionID);
    			retVal = true;
    		}
    	}

    	return retVal;
    }

    /**
     * Clears the flag and holder whichever collection set them; calling it when the lock is
     * already free does nothing.
     */
    public void releasePublishChangesLock() {

    	synchronized (isPublishChangesLock) {

    		if (isPublishChangesLock.getValue()) {

    			isPublishChangesLock.setValue(false);
    			isPublishChangesLockUID.setValue(null);
    		}
    	}
    }

    /**
     * Read by run's loop once per pass, after that pass's publishing.
     */
    public void setStillNeeded(boolean stillNeeded) {

        this.stillNeeded = stillNeeded;
    }


    /**
     * Returns a column's data length from the cache, or asks SqlQueryGenerator and caches only a
     * positive answer. Unknown lengths come back as -1 or whatever non-positive value the lookup
     * gave, and are retried on the next call. For example, table DTVALUES and column ValueText use
     * the key "[TAB]DTVALUES[COL]ValueText".
     */
    protected int getDataColumnLength(String tableName, String columnName, DatabaseConnector dbcQuery) {

    	int columnLength = -1;
    	Integer length = null;
    	String lengthKey = "[TAB]" + tableName + "[COL]" + columnName;

    	length = (Integer)dataColumnLengths.get(lengthKey);
    	if (length == null) {

	    	columnLength = SqlQueryGenerator.getDataColumnLength(tableName, columnName, dbcQuery);
    		if (columnLength > 0) dataColumnLengths.put(lengthKey, new Integer(columnLength));
    	}
    	else columnLength = length.intValue();

    	return columnLength;
	}

	/**
	 * Rebuilds DTFLATOBJECTDATA rows for the given preferred entity IDs. It first creates a record
	 * for each ID, then per chunk of up to 50 IDs reads the preferred, enabled values of the
	 * thumbnail and sort fields and adds them to the records. It then deletes the objects'
	 * existing rows and inserts one row per record. Failures are logged and not rethrown.
	 */
	private void doFlatObjectDataPopulation(Integer uniqueCollectionID, List thumbFields,
		List sortFields, int displayOrder, List preferredEntityIDsList,
		DatabaseConnector dbc) {

		List objS = InsightUtilities.getListStringList(preferredEntityIDsList, 50);

		// Nothing is done when the ID list yields no chunk or an empty first chunk.
		if (objS != null && !InsightUtilities.isEmpty((String)objS.get(0))) {

			if (dbc == null) {

				dbc = getDatabaseConnector();
			}

			try {

				Map flatObjectRecords = new TreeMap();
				// fills the thumbnail and sort fields map with entity type IDs and field IDs
				for (int i = 0; preferredEntityIDsList != null && i < preferredEntityIDsList.size(); i++) {

					TrinityIndexer.getFlatObjectRecord(flatObjectRecords, (Long)preferredEntityIDsList.get(i),
						thumbFields, sortFields);
				}

				SqlQueryGenerator sqlQueryGenerator = getQueryGenerator();
				sqlQueryGenerator.addTable(tableValueToObjectMap, null, "ObjectID");
				sqlQueryGenerator.addTable(tableValues, null, new String[] {"FieldID", "ValueText", "ValueNumber"});
				sqlQueryGenerator.addTable("IRTYPES", null, "TypeCode");
				sqlQueryGenerator.addJoin(tableValueToObjectMap, tableValues,
					"ValueID", 0);
				sqlQueryGenerator.addJoin(tableValues, "IRFIELDS", "FieldID", 0);
				sqlQueryGenerator.addJoin("IRFIELDS", "FieldType", "IRTYPES",
					"TypeID", 0);
				// Base clause shared by all chunks; each chunk appends its own ObjectID filter and
				// removes it after building the query.
				sqlQueryGenerator.appendToWhere("(" +
					TrinityConnector.createFieldIDClause((Vector)thumbFields, (Vector)sortFields, tableValues) +
					" AND (" + tableValues + ".UniqueCollectionID = "+ uniqueCollectionID + ")" +
					" AND (" + tableValueToObjectMap + ".Preferred = 1)" +
					" AND (" + tableValues + ".Enabled = 1))");
				// Queries below use a connector taken from the backend here.
				dbc = getDatabaseConnector();

				for (int repIndex = 0; repIndex < objS.size(); repIndex++) {

					String objectIDs = (String)objS.get(repIndex);
					String whereStatementRepl = "ObjectID IN (" + objectIDs + ")";
					int whereStatementReplID =
						sqlQueryGenerator.appendToWhere(whereStatementRepl);
					String query = sqlQueryGenerator.getQuery(true);
					dbc.setQuery(query);
					debugOut("Values query:\n" + query);
					debugOut("");
					// Removing the chunk's filter right after the query is built returns the
					// generator to the base clause for the next chunk.
					sqlQueryGenerator.removeWhereAppendage(whereStatementReplID);

					dbc.runQuery();

					while (dbc.more()) {

						TrinityFlatObjectRecord record = null;

						record = TrinityIndexer.getFlatObjectRecord(flatObjectRecords,
							dbc.getLongField("ObjectID"), thumbFields, sortFields);
						// Values are stored as plain text with the display order given by the
						// caller, which passes 30.
						record.addFieldValue(dbc.getIntegerField("FieldID"),
							InsightDataAnchor.getPlainText(TrinityConnector.getFieldValue(dbc)), displayOrder);
						dbc.next();
					}

					dbc.close();
				}

				// Old rows are deleted only after all values are read and before any record is
				// written, so each object's rows are replaced as a whole.
				for (int repIndex = 0; repIndex < objS.size(); repIndex++) {
					String objectIDs = (String)objS.get(repIndex);
					dbc.setQuery("DELETE FROM DTFLATOBJECTDATA" +
						" WHERE ObjectID IN (" + objectIDs + ")");
					debugOut("Remove changed objects from DTFLATOBJECTDATA:\n" + dbc.getQuery());
					dbc.runUpdateQuerySafe();
					dbc.close();
				}

				debugOut("Writing the flat object records.");
				debugOut("");
				SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGeneratorUtil();

				// Records come from a TreeMap, so they are written in key order.
				for (Iterator i = flatObjectRecords.values().iterator(); i.hasNext(); ) {

					TrinityFlatObjectRecord fobRec = (TrinityFlatObjectRecord)i.next();

					dbc.setQuery(fobRec.getInsertStatement(uniqueCollectionID, "DTFLATOBJECTDATA",
						sqlQueryGeneratorUtil));

					debugOut("Update DTFLATOBJECTDATA command:\n" + dbc.getQuery());
					dbc.runUpdateQuerySafe();

					dbc.close();
				}
			}
			catch (Exception e) {
				debugOut("Exception in doFlatObjectDataPopulation():\n" + InsightUtilities.getStackTrace(e));
			}

			dbc.close();
		}
	}

    /**
     * Commits pending changes to the inverted data one page at a time and returns every change it
     * committed, never null. Add, field, map, media and delete changes are dispatched by category.
     * Two flags follow the page: isOkToUpdateAncestors limits later ancestor work to the changed
     * fields and values, and canUpdateAncestorFieldValuesInPlace allows ancestor value rows to be
     * repointed instead of cleared and flattened again. Committed changes are then marked, their
     * ancestors reworked, legacy object tables rebuilt for preferred-type entities, and term
     * indexing started. Preferred entity IDs are also appended to valueIDsList for the caller.
     */
    public List publishChangesToInvertedData(Integer uniqueCollectionID, List valueIDsList) {

    	DatabaseConnector dbcSelect = null;
    	List entityChangeLists = null;
    	List localChangesCommittedList = null;
    	long startTime = System.currentTimeMillis();
    	MutableObject changeIDCursor = new MutableObject();
    	MutableBoolean changeIDCursorMore = new MutableBoolean(true);

    	debugOut("Searching for changes ready for inverted data commit.");
    	while (changeIDCursorMore.getValue()) {

    		// The two flags select changes still waiting for an inverted data commit; the source
    		// data pass asks with the flags swapped.
    		entityChangeLists = medeBackend.getEntityChangeListsToCommit(uniqueCollectionID,
    			true, false, changeIDCursor, changeIDCursorMore, this.publishBatchSize);

    		if (entityChangeLists == null || entityChangeLists.size() <= 0) break;

    		dbcSelect = getDatabaseConnector();
	    	try {

				gatherEntityInfo(uniqueCollectionID);
				List ancestorKeys = null;
				List changedEntityIDSubClauseList = null;
				List changedObjectIDSubClauseList = null;
				List changedObjectIDStrList = null;
				List allEntityChanges = new Vector(1);

				// determine all starting effected entities
				boolean isOkToUpdateAncestors = true;
				// Mutable because the field change helper also clears it while committing.
				MutableBoolean canUpdateAncestorFieldValuesInPlace = new MutableBoolean(true);
				// Collects, per entity, the pair of old and new value IDs that an in-place
				// ancestor update would swap.
				Map changedNewValues = new TreeMap();
				List changedFieldIDs = new Vector(1);
				List changedValueIDs = new Vector(1);
				for (int i = 0; entityChangeLists != null && i < entityChangeLists.size(); i++) {

					List entityChanges = ((EntityChangeList)entityChangeLists.get(i)).getEntityChanges();
					for (int j = 0; entityChanges != null && j < entityChanges.size(); j++) {

						EntityChange entityChange = (EntityChange)entityChanges.get(j);

						// check for entity add change
						if (entityChange.getChangeCategory() == 5) {

							if (invertedDataCommitEntityAddChange(uniqueCollectionID,
								(EntityAddChange)entityChange, dbcSelect)) {

								allEntityChanges.add(entityChange);
							}
						}

						// check for entity field change
						else if (entityChange.getChangeCategory() == 1) {

							if (invertedDataCommitEntityFieldChange(uniqueCollectionID,
								(EntityFieldChange)entityChange, dbcSelect, canUpdateAncestorFieldValuesInPlace,
								changedNewValues, changedValueIDs)) {

								allEntityChanges.add(entityChange);
								if (isOkToUpdateAncestors) {

									Integer fieldID = new Integer(((EntityFieldChange)entityChange).getFieldID());
									if (!changedFieldIDs.contains(fieldID)) {

										changedFieldIDs.add(fieldID);
									}
								}
							}
							else {

								isOkToUpdateAncestors = false;
								canUpdateAncestorFieldValuesInPlace.setValue(false);
							}
						}

						// check for entity map change
						else if (entityChange.getChangeCategory() == 2) {

							if (invertedDataCommitEntityMapChange(uniqueCollectionID,
								(EntityMapChange)entityChange, dbcSelect)) {

								allEntityChanges.add(entityChange);
								canUpdateAncestorFieldValuesInPlace.setValue(false);
								if (((EntityMapChange)entityChange).getChangeType() != 1) {

									isOkToUpdateAncestors = false;
								}
								else if (isOkToUpdateAncestors) {

									EntityType et = getEntityType(uniqueCollectionID,
										((EntityMapChange)entityChange).getEntityTypeID());

									if (et != null && !et.isDependent()) {

										et = getEntityType(uniqueCollectionID,
											((EntityMapChange)entityChange).getRelatedEntityTypeID());

										if (et == null || !et.isDependent()) {

											isOkToUpdateAncestors = false;
										}
									}
									else {

										isOkToUpdateAncestors = false;
									}
								}
							}
							else {

								isOkToUpdateAncestors = false;
							}
						}

						// check for entity-to-Media mapping change
						else if (entityChange.getChangeCategory() == 3) {

							// the source data commit may already have committed this media mapping
							if (entityChange.isSourceDataCommit() || invertedDataCommitEntityMediaMapChange(
								uniqueCollectionID, (EntityMediaMapChange)entityChange, dbcSelect)) {

								allEntityChanges.add(entityChange);
								isOkToUpdateAncestors = false;
								canUpdateAncestorFieldValuesInPlace.setValue(false);
							}
						}

						// check for entity delete change
						else if (entityChange.getChangeCategory() == 4) {

							if (invertedDataCommitEntityDelete(uniqueCollectionID,
								entityChange, dbcSelect)) {

								allEntityChanges.add(entityChange);
								isOkToUpdateAncestors = false;
								canUpdateAncestorFieldValuesInPlace.setValue(false);
							}
						}
					}
				}

				// restrict the ancestor updates to the changed fields and values only when there are few of them
				if (isOkToUpdateAncestors) {

					if (changedFieldIDs.size() >= 1 && changedFieldIDs.size() <= 100) {

						if (changedValueIDs.size() < 1 || changedValueIDs.size() > 100) {

							changedValueIDs = null;
						}
					}
					else {

						changedFieldIDs = null;
						changedValueIDs = null;
					}
				}
				else {

					changedFieldIDs = null;
					changedValueIDs = null;
				}

				// In-place updates need every recorded entity to have both an old and a new value
				// ID, and an old value that no longer has any native row; an empty map rules them
				// out.
				if (canUpdateAncestorFieldValuesInPlace.getValue()) {

					if (changedNewValues.isEmpty()) canUpdateAncestorFieldValuesInPlace.setValue(false);

					// iterate through all entities needing an update
					for (Iterator keyIt = changedNewValues.keySet().iterator(); keyIt.hasNext(); ) {

						EntityFieldChangeDetails entityFieldChangeDetails =
							(EntityFieldChangeDetails)changedNewValues.get(keyIt.next());

						if (entityFieldChangeDetails == null || entityFieldChangeDetails.getNewValueID() == 0) {

							canUpdateAncestorFieldValuesInPlace.setValue(false);
							break;
						}
						else {

							// make sure that the changed value does not exist as a native related entity value anywhere
							int valueIDCount = 0;
							try {

								// Counts native rows of the old value, those with a zero related
								// type or ID; any remaining native row turns the in-place update
								// off.
								dbcSelect.setQuery("SELECT COUNT(*) AS ValueCount FROM " + tableValueToEntityMap +
									" WHERE ValueID = " + entityFieldChangeDetails.getOldValueID() +
									" AND (RelEntityTypeID = 0 OR RelEntityID = 0)" +
									" AND UniqueCollectionID = " + uniqueCollectionID);
								dbcSelect.runQuerySafe();
								if (dbcSelect.more()) valueIDCount = dbcSelect.getIntegerField("ValueCount");
								dbcSelect.close();
							}
							catch (Throwable t) {

								canUpdateAncestorFieldValuesInPlace.setValue(false);
								dbcSelect.close();
								break;
							}

							if (valueIDCount > 0) {

								canUpdateAncestorFieldValuesInPlace.setValue(false);
								break;
							}
						}
					}
				}

				// Ancestor, legacy and term work runs only when at least one change in this page
				// was committed.
				if (allEntityChanges.size() > 0) {

					// record the changes that were committed
					if (localChangesCommittedList == null) localChangesCommittedList = allEntityChanges;
					else localChangesCommittedList.addAll(allEntityChanges);
					// Records the inverted commit, and tells the backend whether term indexing
					// will finish in the background.
					medeBackend.markChangesCommitted(allEntityChanges, true, false, isTermProcessingInBackground());

					// determine all ancestor affected entities due to the changes
					ancestorKeys = getAllEntityAncestors(uniqueCollectionID, allEntityChanges);

					changedEntityIDSubClauseList = MedeConnector.createEntitiesSubClauseList(ancestorKeys, "");

					long time_ancestor = System.currentTimeMillis();

					// In-place path: each ancestor row holding the old value as a related entity
					// value is repointed to the new value ID with one UPDATE per entity.
					if (canUpdateAncestorFieldValuesInPlace.getValue()) {

						// iterate through all entities needing an update
						for (Iterator keyIt = changedNewValues.keySet().iterator(); keyIt.hasNext(); ) {

							EntityFieldChangeDetails entityFieldChangeDetails =
								(EntityFieldChangeDetails)changedNewValues.get(keyIt.next());

							// Null details are skipped here, though the check above already turns
							// the in-place path off for them.
							if (entityFieldChangeDetails == null) continue;

							debugOut("Updating related entity values of ancestors.");
							dbcSelect.setQuery("UPDATE " + tableValueToEntityMap +
								" SET ValueID = " + entityFieldChangeDetails.getNewValueID() +
								" WHERE ValueID = " + entityFieldChangeDetails.getOldValueID() +
								" AND (RelEntityTypeID > 0 OR RelEntityID > 0)" +
								" AND UniqueCollectionID = " + uniqueCollectionID);
							debugOut("Update related entity values of ancestors cmd:\n" + dbcSelect.getQuery());
							dbcSelect.runUpdateQuerySafe();
							dbcSelect.close();
						}

						debugOut("\n\n\n***");
						time_ancestor = System.currentTimeMillis() - time_ancestor;
						debugOut("*** Total time to update related entity values of ancestors: " + time_ancestor);
						debugOut("***\n\n\n");
					}
					else {

						debugOut("Clearing related entity values of ancestors.");
						for (int repIndex = 0; repIndex < changedEntityIDSubClauseList.size(); repIndex++) {

							String changedEntityIDSubClauseRepl =
								(String)changedEntityIDSubClauseList.get(repIndex);
							dbcSelect.setQuery("DELETE FROM " + tableValueToEntityMap +
								" WHERE (RelEntityTypeID > 0 OR RelEntityID > 0)" +
								" AND (" + changedEntityIDSubClauseRepl + ")" +
								" AND UniqueCollectionID = " + uniqueCollectionID +
								(changedValueIDs != null
								 ? (" AND ValueID IN (" + InsightUtilities.getListString(changedValueIDs) + ")")
								 : ""));
							debugOut("Delete related entity values of ancestors cmd:\n" + dbcSelect.getQuery());
							dbcSelect.runUpdateQuerySafe();
							dbcSelect.close();
						}

						debugOut("\n\n\n***");
						time_ancestor = System.currentTimeMillis() - time_ancestor;
						debugOut("*** Total time to clear related entity values of ancestors: " + time_ancestor);
						debugOut("***\n\n\n");

						time_ancestor = System.currentTimeMillis();

						// The same value filter is passed on, so flattening writes back only the
						// values that were deleted.
						doEntityFlattening(uniqueCollectionID, ancestorKeys, changedValueIDs);

						debugOut("\n\n\n***");
						time_ancestor = System.currentTimeMillis() - time_ancestor;
						debugOut("*** Total time to flatten the affected entities: " + time_ancestor);
						debugOut("***\n\n\n");
					}

					// determine the preferred entity IDs for legacy table support
					List conflictingPreferredEntityIDs = new Vector(1);
					List preferredEntityIDs = new Vector(1);
					int preferredEntityTypeID = getPreferredEntityTypeID(uniqueCollectionID);
					for (int i = 0; i < ancestorKeys.size(); i++) {

						EntityKey entityKey = (EntityKey)ancestorKeys.get(i);
						if (entityKey.getEntityTypeID() == preferredEntityTypeID) {

							conflictingPreferredEntityIDs.add(entityKey);

							Long preferredEntityID = new Long(entityKey.getEntityID());
							if (!preferredEntityIDs.contains(preferredEntityID)) {

								preferredEntityIDs.add(preferredEntityID);
								if (!valueIDsList.contains(preferredEntityID)) {

									valueIDsList.add(preferredEntityID);
								}
							}
						}
					}

					long time_objectIDs = System.currentTimeMillis();

					// the following is only for legacy table support
					if (conflictingPreferredEntityIDs != null && conflictingPreferredEntityIDs.size() > 0) {

						changedObjectIDSubClauseList = MedeConnector.createEntitiesSubClauseList(conflictingPreferredEntityIDs, "");

						changedObjectIDStrList = InsightUtilities.getListStringList(preferredEntityIDs, 50);

						debugOut("Clearing legacy table " + tableValueToObjectMap + " of changed objects.");
						for (int repIndex = 0; repIndex < changedObjectIDStrList.size(); repIndex++) {

							String changedObjectIDs = (String)changedObjectIDStrList.get(repIndex);
							// Deletes the objects' legacy value rows, limited to the changed
							// values when the value filter survived, so the INSERT below does not
							// duplicate them.
							dbcSelect.setQuery("DELETE FROM " + tableValueToObjectMap +
								" WHERE ObjectID IN (" + changedObjectIDs + ")" +
								(changedValueIDs != null
								 ? (" AND ValueID IN (" + InsightUtilities.getListString(changedValueIDs) + ")")
								 : ""));
							debugOut("Remove changed objects from " + tableValueToObjectMap +":\n" + dbcSelect.getQuery());
							dbcSelect.runUpdateQuerySafe();
							dbcSelect.close();
						}

						debugOut("\n\n\n***");
						time_objectIDs = System.currentTimeMillis() - time_objectIDs;
						debugOut("*** Total time to clear legacy table ValueToObjectMap: " + time_objectIDs);
						debugOut("***\n\n\n");

						time_objectIDs = System.currentTimeMillis();

						debugOut("Updating legacy table " + tableValueToObjectMap + ".");
						for (int repIndex = 0; repIndex < changedObjectIDSubClauseList.size(); repIndex++) {
							String changedObjectIDSubClauseRepl =
								(String)changedObjectIDSubClauseList.get(repIndex);
							// Copies the preferred entities' value rows into the legacy table,
							// storing the related entity ID as the Grouping column and the entity
							// ID as ObjectID.
							dbcSelect.setQuery("INSERT INTO " + tableValueToObjectMap +
								" (UniqueCollectionID, ValueID, ObjectID, Grouping, DisplayOrder, Preferred)" +
								" SELECT DISTINCT UniqueCollectionID" +
								", ValueID" +
								", EntityID AS ObjectID" +
								", CAST(RelEntityID AS INTEGER)" +
								", DisplayOrder" +
								", Preferred" +
								" FROM " + tableValueToEntityMap +
								" WHERE (" + changedObjectIDSubClauseRepl + ")" +
								" AND UniqueCollectionID = " + uniqueCollectionID +
								(changedValueIDs != null
								 ? (" AND ValueID IN (" + InsightUtilities.getListString(changedValueIDs) + ")")
								 : ""));
							debugOut("Update " + tableValueToObjectMap + " command:\n" + dbcSelect.getQuery());

							try {

								dbcSelect.runUpdateQuerySafe();
							}
							catch (JdbcConnectorError e) {

								debugOut("CAST is not supported.  Trying the query without CAST");
								dbcSelect.setQuery("INSERT INTO " + tableValueToObjectMap +
									" (UniqueCollectionID, ValueID, ObjectID, Grouping, DisplayOrder, Preferred)" +
									" SELECT DISTINCT UniqueCollectionID" +
									", ValueID" +
									", EntityID AS ObjectID" +
									", RelEntityID" +
									", DisplayOrder" +
									", Preferred" +
									" FROM " + tableValueToEntityMap +
									" WHERE (" + changedObjectIDSubClauseRepl + ")" +
									" AND UniqueCollectionID = " + uniqueCollectionID +
									(changedValueIDs != null
									 ? (" AND ValueID IN (" + InsightUtilities.getListString(changedValueIDs) + ")")
									 : ""));
								debugOut("Update " + tableValueToObjectMap + " command:\n" + dbcSelect.getQuery());
								dbcSelect.runUpdateQuerySafe();
							}

							dbcSelect.close();
						}

						debugOut("\n\n\n***");
						time_objectIDs = System.currentTimeMillis() - time_objectIDs;
						debugOut("*** Total time to update legacy table ValueToObjectMap: " + time_objectIDs);
						debugOut("***\n\n\n");

						time_objectIDs = System.currentTimeMillis();

						// update flat object data
						DatabaseConnector dbcUtil = getDatabaseConnector();
						doFlatObjectDataPopulation(uniqueCollectionID,
							TrinityIndexer.getBrowserThumbFields(uniqueCollectionID, dbcSelect, dbcUtil),
							TrinityIndexer.getBrowserSortFields(uniqueCollectionID, dbcSelect, dbcUtil),
							30, preferredEntityIDs, dbcSelect);
						dbcUtil.close();

						debugOut("\n\n\n***");
						time_objectIDs = System.currentTimeMillis() - time_objectIDs;
						debugOut("*** Total time to update table TABLE_FLAT_OBJECT_DATA: " + time_objectIDs);
						debugOut("***\n\n\n");

						time_objectIDs = System.currentTimeMillis();

						// the following are only for legacy table support
						debugOut("Clearing legacy table " + tableObjectToImageMap + " of changed objects.");
						// The image map is cleared for the changed objects without any value
						// filter, because image rows are not tied to values.
						for (int repIndex = 0; repIndex < changedObjectIDStrList.size(); repIndex++) {

							String changedObjectIDs = (String)changedObjectIDStrList.get(repIndex);
							dbcSelect.setQuery("DELETE FROM " + tableObjectToImageMap +
								" WHERE ObjectID IN (" + changedObjectIDs + ")");
							debugOut("Remove changed objects from " + tableObjectToImageMap +":\n" + dbcSelect.getQuery());
							dbcSelect.runUpdateQuerySafe();
							dbcSelect.close();
						}

						debugOut("\n\n\n***");
						time_objectIDs = System.currentTimeMillis() - time_objectIDs;
						debugOut("*** Total time to clear legacy table ObjectToImageMap: " + time_objectIDs);
						debugOut("***\n\n\n");

						time_objectIDs = System.currentTimeMillis();

						debugOut("Updating legacy table " + tableObjectToImageMap + ".");
						for (int repIndex = 0; repIndex < changedObjectIDSubClauseList.size(); repIndex++) {
							String changedObjectIDSubClauseRepl =
								(String)changedObjectIDSubClauseList.get(repIndex);

							// Refills the image map from the entity-to-media map for the same
							// objects.
							dbcSelect.setQuery("INSERT INTO " + tableObjectToImageMap + " (ObjectID, ImageID)" +
								" SELECT DISTINCT EntityID AS ObjectID" +
								", MediaID AS ImageID" +
								" FROM " + tableEntityToMediaMap +
								" WHERE (" + changedObjectIDSubClauseRepl + ")");
							debugOut("Update " + tableObjectToImageMap + " command:\n" + dbcSelect.getQuery());
							dbcSelect.runUpdateQuerySafe();
							dbcSelect.close();
						}

						debugOut("\n\n\n***");
						time_objectIDs = System.currentTimeMillis() - time_objectIDs;
						debugOut("*** Total time to update legacy table ObjectToImageMap: " + time_objectIDs);
						debugOut("***\n\n\n");
					}

					// break up the IDs into strings of at most 50 IDs each
					List changeIDsWorkOnly = null;
					List changeIDStrList = null;
					// Change ID strings are built only for background term processing; otherwise
					// null is passed.
					if (isTermProcessingInBackground()) {

						changeIDsWorkOnly = new Vector(allEntityChanges.size());
						for (int i = 0; i < allEntityChanges.size(); i++) {

							changeIDsWorkOnly.add(new Long(((EntityChange)allEntityChanges.get(i)).getChangeID()));
						}
						changeIDStrList = InsightUtilities.getListStringList(changeIDsWorkOnly, 50);
					}

					// prepare the term indexing
					MedeTermProcessor.prepareAndProcessTermIndexing(new MedeTermProcessorDetails(
						this, uniqueCollectionID, changedEntityIDSubClauseList, changedFieldIDs,
						changedObjectIDSubClauseList, changedObjectIDStrList, changeIDStrList));
				}
			}
			catch (Exception e) {

				debugOut("Exception in publishChangesToInvertedData():\n" + InsightUtilities.getStackTrace(e));
			}
			catch (Error e) {

				debugOut("Error in publishChangesToInvertedData():\n" + InsightUtilities.getStackTrace(e));
			}

			// Closed after each page, including pages whose work failed and was logged.
			dbcSelect.close();
    	}

    	debugOut("Total inverted data publishing time: " + (System.currentTimeMillis() - startTime));
    	// An empty Vector is returned instead of null when nothing was committed.
    	if (localChangesCommittedList == null) localChangesCommittedList = new Vector(1);
		return localChangesCommittedList;
    }

    /**
     * Inserts the collection membership row for an added entity and returns true on success. A
     * null change returns false without database work, and any exception or error is logged and
     * returns false. The connector is closed in finally, and callers reuse it afterwards, since
     * this class calls close after each statement and then keeps using the same connector.
     */
    protected boolean invertedDataCommitEntityAddChange(Integer uniqueCollectionID, EntityAddChange entityAddChange,
    	DatabaseConnector dbc) {

    	boolean retVal = false;

    	if (entityAddChange != null) {

    		if (dbc == null) {

    			dbc = getDatabaseConnector();
    		}

    		try {

	    		debugOut("Committing to inverted data: " + entityAddChange);

				StringBuffer fields = new StringBuffer();
				StringBuffer values = new StringBuffer();
				SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGeneratorUtil();
				sqlQueryGeneratorUtil.appendFieldAndValue(fields, "UniqueCollectionID", 2, values, uniqueCollectionID.intValue());
				sqlQueryGeneratorUtil.appendFieldAndValue(fields, "EntityTypeID", 2, values, entityAddChange.getEntityTypeID());
				sqlQueryGeneratorUtil.appendFieldAndValue(fields, "EntityID", 2, values, entityAddChange.getEntityID());

				dbc.setQuery("INSERT INTO ISCOLLECTIONENTITYMAP (" + fields + ")" +
					" VALUES (" + values + ")");
				dbc.runUpdateQuerySafe();
				retVal = true;
			}
			catch (Error e) {

				debugOut("Error in invertedDataCommitEntityAddChange():\n" + InsightUtilities.getStackTrace(e));
				retVal = false;
			}
			catch (Exception e) {

				debugOut("Exception in invertedDataCommitEntityAddChange():\n" + InsightUtilities.getStackTrace(e));
				retVal = false;
			}
			finally {

				if (dbc != null) dbc.close();
			}
    	}

    	return retVal;
    }

    /**
     * Commits one field change to the value tables. Change type 1 adds a preferred, enabled value
     * mapping for the truncated value; type 2 removes the matching native mapping. When the
     * diacritic-normalized text differs, a second, non-preferred mapping with Enabled 0 is added
     * or removed as well. Every affected value ID is recorded once in changedValueIDsList. The
     * in-place bookkeeping pairs a removal with a later addition on the same entity. For example,
     * removing "Red" (value 40) and then adding "Blue" (value 41) for one entity stores 40 with
     * new ID 0 and then fills in 41. Returns true for either type even when the mapping call
     * returned 0, and false for other types or on an exception.
     */
    protected boolean invertedDataCommitEntityFieldChange(Integer uniqueCollectionID,
    	EntityFieldChange entityFieldChange, DatabaseConnector dbc,
    	MutableBoolean canUpdateAncestorFieldValuesInPlace, Map changedNewValues,
    	List changedValueIDsList) {

		boolean retVal = false;

		if (entityFieldChange != null) {

			if (dbc == null) {

				dbc = getDatabaseConnector();
			}

			try {

				debugOut("Committing to inverted data: " + entityFieldChange);

				String normedValueAlt = entityFieldChange.getValueChange();
				// Normalized only when mappings exist; with none, the alternate text equals the
				// original and no second mapping is made.
				if (dcMappings != null) normedValueAlt = dcMappings.normalize(normedValueAlt);

				EntityField entityField = getEntityField(uniqueCollectionID, entityFieldChange.getEntityTypeID(), entityFieldChange.getFieldID());
				Field field = getField(entityFieldChange.getFieldID());

				long addedValueID = 0;
				if (entityFieldChange.getChangeType() == 1) {

					// Values are cut to the field's maximum length before lookup, so stored and
					// searched text agree.
					addedValueID = addValueMapping(uniqueCollectionID,
						InsightUtilities.truncate(entityFieldChange.getValueChange(), entityField.getMaxValueLength()),
						entityFieldChange.getEntityTypeID(), entityFieldChange.getEntityID(), field,
							"0", true, true);

					Long valueID = new Long(addedValueID);
					if (!changedValueIDsList.contains(valueID)) changedValueIDsList.add(valueID);

					// add a similar alternative entry for a diacritic mapping
					if (normedValueAlt != null && !normedValueAlt.equals(entityFieldChange.getValueChange())) {

						canUpdateAncestorFieldValuesInPlace.setValue(false);
						addedValueID = addValueMapping(uniqueCollectionID,
							InsightUtilities.truncate(normedValueAlt, entityField.getMaxValueLength()),
							entityFieldChange.getEntityTypeID(), entityFieldChange.getEntityID(),
							getField(entityFieldChange.getFieldID()),
							"0", false, false);

						valueID = new Long(addedValueID);
						if (!changedValueIDsList.contains(valueID)) changedValueIDsList.add(valueID);
					}

					retVal = true;
					// Zero means addValueMapping failed, so there is no value ID to swap in.
					if (addedValueID == 0) {

						canUpdateAncestorFieldValuesInPlace.setValue(false);
					}
					else if (canUpdateAncestorFieldValuesInPlace.getValue()) {

						Entity entity = new Entity(entityFieldChange.getEntityTypeID(), entityFieldChange.getEntityID());

						Set conflictingKeys = changedNewValues.keySet();
						for (Iterator keyIt = conflictingKeys.iterator(); keyIt.hasNext(); ) {
							EntityFieldChangeDetails efcd = (EntityFieldChangeDetails)
								changedNewValues.get((Entity)keyIt.next());
						}

						// ancestor's field values can't be changed in place if this entity already has a new value
						Object obj = changedNewValues.get(entity);
						EntityFieldChangeDetails entityFieldChangeDetails = (EntityFieldChangeDetails)obj;

						// An addition without an earlier removal on the same entity cannot be
						// paired, so in-place updates are turned off.
						if (entityFieldChangeDetails == null) {

							canUpdateAncestorFieldValuesInPlace.setValue(false);
						}
						else if (entityFieldChangeDetails.getNewValueID() > 0) {

							canUpdateAncestorFieldValuesInPlace.setValue(false);
						}
						else {

							// Completes the old/new pair that the removal started.
							entityFieldChangeDetails.setNewValueID(addedValueID);
						}
					}
				}
				else if (entityFieldChange.getChangeType() == 2) {

					// Removes only the native mapping of the enabled value; related entity rows
					// are left to the ancestor step.
					long removedValueID = removeValueMapping(uniqueCollectionID,
						InsightUtilities.truncate(entityFieldChange.getValueChange(),
							entityField.getMaxValueLength()), entityFieldChange.getEntityTypeID(),
							entityFieldChange.getEntityID(), getField(entityFieldChange.getFieldID()),
							"0", true);

					Long valueID = new Long(removedValueID);
					if (!changedValueIDsList.contains(valueID)) changedValueIDsList.add(valueID);

					// remove the similar alternative entry for a diacritic mapping
					if (normedValueAlt != null && !normedValueAlt.equals(entityFieldChange.getValueChange())) {

						canUpdateAncestorFieldValuesInPlace.setValue(false);
						// Removes the normalized alternate, which was added with Enabled 0, so it
						// is looked up with enabled false.
						removedValueID = removeValueMapping(uniqueCollectionID,
							InsightUtilities.truncate(normedValueAlt, entityField.getMaxValueLength()),
							entityFieldChange.getEntityTypeID(), entityFieldChange.getEntityID(),
							getField(entityFieldChange.getFieldID()),
							"0", false);

						valueID = new Long(removedValueID);
						if (!changedValueIDsList.contains(valueID)) changedValueIDsList.add(valueID);
					}

					retVal = true;
					if (removedValueID == 0) {

						canUpdateAncestorFieldValuesInPlace.setValue(false);
					}
					else if (canUpdateAncestorFieldValuesInPlace.getValue()) {

						Entity entity = new Entity(entityFieldChange.getEntityTypeID(), entityFieldChange.getEntityID());

						// ancestor's field values can't be changed in place if this entity already has a change
						if (changedNewValues.containsKey(entity)) {

							canUpdateAncestorFieldValuesInPlace.setValue(false);
						}
						else {

							EntityFieldChangeDetails entityFieldChangeDetails =
								new EntityFieldChangeDetails(removedValueID, 0L);
							// Starts a pair with new value ID 0, waiting for a matching addition
							// on the same entity.
							changedNewValues.put(entity, entityFieldChangeDetails);
						}
					}
				}
			}
			catch (Exception e) {

				debugOut("Exception in invertedDataCommitEntityFieldChange():\n" + InsightUtilities.getStackTrace(e));
				retVal = false;
			}

			// Closed after the commit whether it succeeded or not.
			dbc.close();
		}

		return retVal;
    }

    /**
     * Commits one entity-to-entity map change. Type 1 inserts the mapping row. Type 2 deletes it
     * and, when the related type is dependent, deletes the related entity as well through a delete
     * change built here. Other types and a null change return false, as does any exception.
     */
    protected boolean invertedDataCommitEntityMapChange(Integer uniqueCollectionID,
    	EntityMapChange entityMapChange, DatabaseConnector dbc) {

		boolean retVal = false;

		if (entityMapChange != null) {

			if (dbc == null) {

				dbc = getDatabaseConnector();
			}

			try {

				debugOut("Committing to inverted data: " + entityMapChange);

				if (entityMapChange.getChangeType() == 1) {

					StringBuffer fields = new StringBuffer();
					StringBuffer values = new StringBuffer();
					SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGeneratorUtil();

					sqlQueryGeneratorUtil.appendFieldAndValue(fields, "UniqueCollectionID", 2, values, uniqueCollectionID.toString());
					sqlQueryGeneratorUtil.appendFieldAndValue(fields, "EntityTypeID", 2, values, entityMapChange.getEntityTypeID());
					sqlQueryGeneratorUtil.appendFieldAndValue(fields, "EntityID", 2, values, entityMapChange.getEntityID());
					sqlQueryGeneratorUtil.appendFieldAndValue(fields, "RelEntityTypeID", 2, values, entityMapChange.getRelatedEntityTypeID());
					sqlQueryGeneratorUtil.appendFieldAndValue(fields, "RelEntityID", 2, values, entityMapChange.getRelatedEntityID());

					dbc.setQuery("INSERT INTO " + tableEntityToEntityMap + " (" + fields + ")" +
						" VALUES (" + values + ")");
					debugOut("New entity-to-entity mapping cmd:\n" + dbc.getQuery());
					dbc.runUpdateQuery();
					retVal = true;
				}
				else if (entityMapChange.getChangeType() == 2) {

					dbc.setQuery("DELETE FROM " + tableEntityToEntityMap +
						" WHERE EntityTypeID = " + entityMapChange.getEntityTypeID() +
						" AND EntityID = " + entityMapChange.getEntityID() +
						" AND RelEntityTypeID = " + entityMapChange.getRelatedEntityTypeID() +
						" AND RelEntityID = " + entityMapChange.getRelatedEntityID());
					debugOut("Remove entity-to-entity mapping cmd:\n" + dbc.getQuery());
					dbc.runUpdateQuery();

					// a dependent related entity is deleted along with its mapping
					EntityType relEntityType = getEntityType(uniqueCollectionID, entityMapChange.getRelatedEntityTypeID());
					if (relEntityType != null && relEntityType.isDependent()) {

						// The delete change gets a temporary change ID from
						// EntityChange.getNextTempChangeID and copies the map change's approval
						// level, user and time stamp.
						invertedDataCommitEntityDelete(uniqueCollectionID, new EntityChange(
							EntityChange.getNextTempChangeID(), 4, 2, 1, entityMapChange.getApprovalLevel(),
							false, false, entityMapChange.getRelatedEntityTypeID(),
							entityMapChange.getRelatedEntityID(), entityMapChange.getUserID(),
							entityMapChange.getTimeStamp()), dbc);
					}

					retVal = true;
				}
			}
			catch (Exception e) {

				debugOut("Exception in invertedDataCommitEntityMapChange():\n" + InsightUtilities.getStackTrace(e));
				retVal = false;
			}

			dbc.close();
		}

		return retVal;
    }

    /**
     * Commits one entity-to-media map change: type 1 inserts the mapping row and type 2 deletes
     * it. Afterwards, whatever the commit's result, if the relationship from the preferred entity
     * type to this entity's type has publishRelatedMedia set, the change is copied to the
     * preferred-type parents. A null change returns false with no work.
     */
    protected boolean invertedDataCommitEntityMediaMapChange(Integer uniqueCollectionID,
    		EntityMediaMapChange entityMediaMapChange, DatabaseConnector dbc) {

		boolean retVal = false;

		if (entityMediaMapChange != null) {

			if (dbc == null) {

				dbc = getDatabaseConnector();
			}

			try {

				debugOut("Committing to inverted data: " + entityMediaMapChange);

				if (entityMediaMapChange.getChangeType() == 1) {

					StringBuffer fields = new StringBuffer();
					StringBuffer values = new StringBuffer();
					SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGeneratorUtil();

					sqlQueryGeneratorUtil.appendFieldAndValue(fields, "EntityTypeID", 2, values, entityMediaMapChange.getEntityTypeID());
					sqlQueryGeneratorUtil.appendFieldAndValue(fields, "EntityID", 2, values, entityMediaMapChange.getEntityID());
					sqlQueryGeneratorUtil.appendFieldAndValue(fields, "MediaID", 2, values, entityMediaMapChange.getMediaID() + "");

					dbc.setQuery("INSERT INTO " + tableEntityToMediaMap + " (" + fields + ")" +
						" VALUES (" + values + ")");
					debugOut("New entity-to-media mapping cmd:\n" + dbc.getQuery());
					dbc.runUpdateQuery();
					retVal = true;
				}
				else if (entityMediaMapChange.getChangeType() == 2) {

					dbc.setQuery("DELETE FROM " + tableEntityToMediaMap +
						" WHERE EntityTypeID = " + entityMediaMapChange.getEntityTypeID() +
						" AND EntityID = " + entityMediaMapChange.getEntityID() +
						" AND MediaID = " + entityMediaMapChange.getMediaID());
					debugOut("Remove entity-to-media mapping cmd:\n" + dbc.getQuery());
					dbc.runUpdateQuery();
					retVal = true;
				}
			}
			catch (Exception e) {

				debugOut("Exception in invertedDataCommitEntityMediaMapChange():\n" + InsightUtilities.getStackTrace(e));
				retVal = false;
			}

			// Closed before the propagation, which takes its own connector.
			dbc.close();

	    	// propagate related media mapping changes to related entities
	    	int preferredEntityTypeID = getPreferredEntityTypeID(uniqueCollectionID);
	    	EntityRelationship entityRelationship = getEntityRelationship(uniqueCollectionID,
	    		preferredEntityTypeID, entityMediaMapChange.getEntityTypeID());

	    	if (entityRelationship != null && entityRelationship.getPublishRelatedMedia()) {

	    		copyRelatedMediaMappingChanges(entityMediaMapChange, preferredEntityTypeID);
	    	}
		}

		return retVal;
    }

    /**
     * Copies a media change to parents of the preferred type that map to the changed entity. On an
     * addition it inserts the new media ID for each such parent; on a removal it finds parents
     * that carry the same media ID and deletes those rows with one OR'd DELETE. For example, child
     * (7, 55) gaining media 900 with parents (1, 10) and (1, 11) inserts rows (1, 10, 900) and (1,
     * 11, 900). Statement failures are logged and still return true; only earlier exceptions
     * return false.
     */
    protected boolean copyRelatedMediaMappingChanges(EntityMediaMapChange entityMediaMapChange,
    	int preferredEntityTypeID) {

    	boolean retVal = false;
    	int rows = -1;
    	StringBuffer query = null;
		DatabaseConnector dbc = null;

		try {

			debugOut("Copying related media mapping changes.");
			dbc = getDatabaseConnector();

			if (entityMediaMapChange.getChangeType() == 1) {

				// copy any newly added mappings to all parent entity's one level up
				query = new StringBuffer();
    			query.append("INSERT INTO " + tableEntityToMediaMap + "(EntityTypeID, EntityID, MediaID) ");
				// The join to the media map requires the child to have a media row, so the insert
				// only finds parents once the child's own mapping exists.
				query.append("SELECT DISTINCT " + preferredEntityTypeID + " AS EntityTypeID" +
        			", " + tableEntityToEntityMap + ".EntityID AS EntityID" +
        			", " + entityMediaMapChange.getMediaID() + " AS MediaID ");
    			query.append("FROM " + tableEntityToEntityMap + ", " + tableEntityToMediaMap + " WHERE (");
    			query.append(tableEntityToEntityMap + ".RelEntityTypeID = " + tableEntityToMediaMap + ".EntityTypeID AND ");
        		query.append(tableEntityToEntityMap + ".RelEntityID = " + tableEntityToMediaMap + ".EntityID ");
        		query.append(") AND (" + tableEntityToEntityMap + ".EntityTypeID = " + preferredEntityTypeID + ") ");
        		query.append("AND (" + tableEntityToEntityMap + ".RelEntityTypeID = " +
        			entityMediaMapChange.getEntityTypeID() + ") ");
        		query.append("AND (" + tableEntityToEntityMap + ".RelEntityID = " +
        			entityMediaMapChange.getEntityID() + ")");

				dbc.setQuery(query.toString());
				debugOut("Copy related media mappings query:\n" + dbc.getQuery());
				try {

					rows = dbc.runUpdateQuerySafe();
				}
				catch (JdbcConnectorError jce) {

					debugOut("JdbcConnectorError while copying related media mappings: " + jce);
				}
				debugOut("Rows inserted = " + rows);
			}
			else if (entityMediaMapChange.getChangeType() == 2) {

				// check for and remove any existing mappings from all parent entity's one level up
				query = new StringBuffer();
				// Here the media map is joined on the parent's own columns, so only parents
				// already holding this media ID are selected.
				query.append("SELECT " + preferredEntityTypeID + " AS EntityTypeID" +
        			", " + tableEntityToEntityMap + ".EntityID AS EntityID" +
        			", " + entityMediaMapChange.getMediaID() + " AS MediaID ");
    			query.append("FROM " + tableEntityToEntityMap + ", " + tableEntityToMediaMap + " WHERE (");
    			query.append(tableEntityToEntityMap + ".EntityTypeID = " + tableEntityToMediaMap + ".EntityTypeID AND ");
        		query.append(tableEntityToEntityMap + ".EntityID = " + tableEntityToMediaMap + ".EntityID ");
        		query.append(") AND (" + tableEntityToEntityMap + ".EntityTypeID = " + preferredEntityTypeID + ") ");
        		query.append("AND (" + tableEntityToEntityMap + ".RelEntityTypeID = " +
        			entityMediaMapChange.getEntityTypeID() + ") ");
        		query.append("AND (" + tableEntityToEntityMap + ".RelEntityID = " +
        			entityMediaMapChange.getEntityID() + ") ");
        		query.append("AND (" + tableEntityToMediaMap + ".MediaID = " +
        			entityMediaMapChange.getMediaID() + ")");

        		Vector existingMappings = new Vector();
				dbc.setQuery(query.toString());
				debugOut("Select parent media mappings query:\n" + dbc.getQuery());
				dbc.runQuery();
				while (dbc.more()) {

					// A row that cannot be read is logged and skipped, and the remaining rows are
					// still collected.
					try {

						long[] existingMapping = new long[3];
						existingMapping[0] = dbc.getIntegerField("EntityTypeID");
						existingMapping[1] = dbc.getLongField("EntityID");
						existingMapping[2] = dbc.getLongField("MediaID");
						existingMappings.addElement(existingMapping);
					}
					catch (Exception e) {

						debugOut("Exception getting existing parent entity media mappings:\n" +
							InsightUtilities.getStackTrace(e));
					}
					dbc.next();
				}

				// With no matching parent rows, no DELETE is issued.
				if (existingMappings.size() > 0) {

					query = new StringBuffer("DELETE FROM " + tableEntityToMediaMap + " WHERE (");
					for (int i = 0; i < existingMappings.size(); i++) {

						long[] existingMapping = (long[])existingMappings.elementAt(i);
						if (i > 0) query.append(" OR ");
						query.append(
							"(EntityTypeID=" + existingMapping[0] +
							" AND EntityID=" + existingMapping[1] +
							" AND MediaID=" + existingMapping[2] +
							")");
					}
					query.append(")");

					dbc.setQuery(query.toString());
					debugOut("Delete parent media mappings query:\n" + dbc.getQuery());
    				try {

	    				rows = dbc.runUpdateQuerySafe();
    				}
    				catch (JdbcConnectorError jce) {

    					debugOut("JdbcConnectorError while deleting parent media mappings: " + jce);
    				}
    				debugOut("Rows deleted = " + rows);
				}
			}
			retVal = true;
		}
		catch (Exception e) {

			debugOut("Exception in copyRelatedMediaMappingChanges():\n" + InsightUtilities.getStackTrace(e));
			retVal = false;
		}
		finally {

			dbc.close();
		}

		return retVal;
    }

    /**
     * Deletes an entity from the inverted data and returns true when done, false for other
     * categories, a null change or an exception. Dependent entities the backend reports are
     * deleted first, recursively, through delete changes built here. Then the entity's value rows
     * as owner, related or parent, its term rows, its entity map rows at either end, its media
     * rows and finally its membership row are removed. For a dependent type the change is also
     * written back with its inverted commit flag set.
     */
    protected boolean invertedDataCommitEntityDelete(Integer uniqueCollectionID, EntityChange entityChange,
		DatabaseConnector dbc) {

    	boolean retVal = false;

		if (entityChange != null) {

			if (dbc == null) {

				dbc = getDatabaseConnector();
			}

			try {

				if (entityChange.getChangeCategory() == 4) {

					debugOut("Committing to inverted data: [ETID: " + entityChange.getEntityTypeID() +
						", EID: " + entityChange.getEntityID() + "]-DELETE ENTITY");

					// iterate through the dependent entities
					Vector dependentEntities =
						(Vector)(medeBackend.getDependentEntities(entityChange));
					for (int i = 0; dependentEntities != null && i < dependentEntities.size(); i++) {

						Entity dependentEntity = (Entity)dependentEntities.get(i);
						invertedDataCommitEntityDelete(uniqueCollectionID, new EntityChange(
							EntityChange.getNextTempChangeID(), 4, 2, 1, entityChange.getApprovalLevel(),
							false, false, dependentEntity.getEntityTypeID(), dependentEntity.getEntityID(),
							entityChange.getUserID(), entityChange.getTimeStamp()), dbc);
					}

					// Covers the entity as owner, as related entity and as parent, so no flattened
					// copy of its values remains.
					dbc.setQuery("DELETE FROM " + tableValueToEntityMap + " WHERE (" +
						"(EntityTypeID = " + entityChange.getEntityTypeID() + " AND EntityID = " + entityChange.getEntityID() + ")" +
						" OR (RelEntityTypeID = " + entityChange.getEntityTypeID() + " AND RelEntityID = " + entityChange.getEntityID() + ")" +
						" OR (ParentEntityTypeID = " + entityChange.getEntityTypeID() + " AND ParentEntityID = " + entityChange.getEntityID() + ")" +
						")" +
						" AND UniqueCollectionID = " + uniqueCollectionID);
					debugOut("Delete from " + tableValueToEntityMap + " cmd:\n" + dbc.getQuery());
					dbc.runUpdateQuery();
					dbc.close();

					dbc.setQuery("DELETE FROM " + tableTermToEntityMap + " WHERE EntityTypeID = " + entityChange.getEntityTypeID() +
						" AND EntityID = " + entityChange.getEntityID() + " AND UniqueCollectionID = " + uniqueCollectionID);
					debugOut("Delete from " + tableTermToEntityMap + " cmd:\n" + dbc.getQuery());
					dbc.runUpdateQuery();
					dbc.close();

					dbc.setQuery("DELETE FROM " + tableEntityToEntityMap + " WHERE (" +
						"(EntityTypeID = " + entityChange.getEntityTypeID() + " AND EntityID = " + entityChange.getEntityID() + ")" +
						" OR (RelEntityTypeID = " + entityChange.getEntityTypeID() + " AND RelEntityID = " + entityChange.getEntityID() + ")" +
						") AND UniqueCollectionID = " + uniqueCollectionID);
					debugOut("Delete from " + tableEntityToEntityMap + " cmd:\n" + dbc.getQuery());
					dbc.runUpdateQuery();
					dbc.close();

    				// The media inserts in this class carry no collection ID, so this delete
    				// matches on the entity alone.
    				dbc.setQuery("DELETE FROM " + tableEntityToMediaMap + " WHERE (EntityTypeID = " + entityChange.getEntityTypeID() + " AND EntityID = " + entityChange.getEntityID() + ")");
					debugOut("Delete from " + tableEntityToMediaMap + " cmd:\n" + dbc.getQuery());
    				dbc.runUpdateQuery();

					// record the inverted data commit of a dependent entity's delete
					EntityType et = getEntityType(uniqueCollectionID, entityChange.getEntityTypeID());
					if (et != null && et.isDependent()) {

						// Only dependent entity deletes are written back here, recording that
						// their inverted commit is done.
						entityChange.setInvertedDataCommit(true);
						medeBackend.writeEntityChange(uniqueCollectionID, entityChange, dbc, true, null);
					}

					dbc.close();

					// remove the membership record
					dbc.setQuery("DELETE FROM ISCOLLECTIONENTITYMAP WHERE (EntityTypeID = " + entityChange.getEntityTypeID() +
						" AND EntityID = " + entityChange.getEntityID() +
						" AND UniqueCollectionID = " + uniqueCollectionID + ")");
					dbc.runUpdateQuery();

					retVal = true;
				}
			}
			catch (Exception e) {

				debugOut("Exception in invertedDataCommitEntityDelete():\n" + InsightUtilities.getStackTrace(e));
				retVal = false;
			}

			dbc.close();
		}

		return retVal;
    }

    /**
     * Reads the current maximum value ID; addValueMapping adds one to get the ID of a new row.
     */
    protected long getMaxValueID() {

		return TrinityIndexer.getMaxValueID(getDatabaseConnector(), tableValues);
    }

    /**
     * Reads the current maximum term ID; writeTerm adds one to get the ID of a new term.
     */
    protected long getMaxTermID() {

		return TrinityIndexer.getMaxTermID(getDatabaseConnector(), tableTerms);
    }

    /**
     * Maps a value to an entity and returns the value's ID, or 0 on failure. An existing value row
     * of the same field, enabled flag and collection is reused; otherwise a new row gets the
     * current maximum ID plus one. Then one native value-to-entity row is always inserted, with
     * zero related and parent columns and display order 0. For example, " 1850 " is trimmed to
     * "1850" before both the lookup and the insert.
     */
    protected long addValueMapping(Integer uniqueCollectionID, String value, int parentEntityTypeID,
		long parentEntityID, Field field, String grouping, boolean preferred, boolean enabled) {

		long valueID = 0;
		String valueTrimmed = value.trim();
		DatabaseConnector dbc = getDatabaseConnector();

		try {

			boolean found = false;

			// Fields of type 2 are matched and stored through ValueNumber; every other field uses
			// ValueText.
			if (field.fieldType == 2) {
				// toNumericLiteral throws for text that is not a number, which lands in the catch
				// below and returns 0.
				dbc.setQuery("SELECT ValueID, ValueNumber FROM " + tableValues +
					" WHERE (ValueNumber = " + toNumericLiteral(valueTrimmed) + " AND FieldID = " + field.fieldID +
					" AND Enabled = " + (enabled ? "1" : "0") +
					" AND UniqueCollectionID = " + uniqueCollectionID + ")");
			}
			else {
				dbc.setQuery("SELECT ValueID, ValueText FROM " + tableValues +
					" WHERE (ValueText = " + prepStringForQuery(valueTrimmed) +
					" AND FieldID = " + field.fieldID +
					" AND Enabled = " + (enabled ? "1" : "0") +
					" AND UniqueCollectionID = " + uniqueCollectionID + ")");
			}
    		dbc.runQuery();

    		while (dbc.more()) {
    			if (field.fieldType == 2) {
    				valueID = dbc.getLongField("ValueID");
    				found = true;
    				break;
				}
				else {
					String existingValue = dbc.getFieldByName("ValueText");
					// The exact, case-sensitive equals check keeps only an identical text, even if
					// the database comparison is looser.
					if (existingValue != null && existingValue.equals(valueTrimmed)) {
						valueID = dbc.getLongField("ValueID");
						found = true;
						break;
					}
				}
    			dbc.next();
   			}

    		dbc.close();

			StringBuffer fields = new StringBuffer();
			StringBuffer values = new StringBuffer();
			SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGeneratorUtil();

			// if the value wasn't found, add it to DTVALUES
    		if (!found) {
    			// New IDs are the maximum plus one, read just before the insert.
    			valueID = getMaxValueID() + 1;

				sqlQueryGeneratorUtil.appendFieldAndValue(fields, "UniqueCollectionID", 2, values, uniqueCollectionID.toString());
				sqlQueryGeneratorUtil.appendFieldAndValue(fields, "ValueID", 2, values, valueID + "");
				sqlQueryGeneratorUtil.appendFieldAndValue(fields, "FieldID", 2, values, field.fieldID + "");
  				sqlQueryGeneratorUtil.appendFieldAndValue(fields, "Enabled", 2, values, enabled ? "1" : "0");

      				if (field.fieldType == 2) {
    				sqlQueryGeneratorUtil.appendFieldAndValue(fields, "ValueNumber", 2, values, toNumericLiteral(valueTrimmed));
				}
				else {
    				sqlQueryGeneratorUtil.appendFieldAndValue(fields, "ValueText", 1, values, valueTrimmed);
				}

				// Date fields also store a Julian day range; if the text cannot be parsed the
				// value is still inserted, just without the range.
				if (field.isDate()) {

					FuzzyDateJulianRange range = UcbFuzzyDateMachine.getFuzzyDateJulianRange(valueTrimmed);
					if(range != null) {
	    				sqlQueryGeneratorUtil.appendFieldAndValue(fields, "ValueDate_Start", 2, values, range.getStartJulian() + "");
	    				sqlQueryGeneratorUtil.appendFieldAndValue(fields, "ValueDate_End", 2, values, range.getEndJulian() + "");
					}
					else debugOut("getFuzzyDataJulianRange failed.");
				}

				dbc.setQuery("INSERT INTO " + tableValues +" (" + fields.toString() + ")" +
					" VALUES (" + values.toString() + ")");
    			debugOut("Insert new value '" + valueTrimmed + "' cmd:\n" + dbc.getQuery());
    			dbc.runUpdateQuery();
    			dbc.close();
    		}

			fields = new StringBuffer();
			values = new StringBuffer();

			// The mapping row is inserted whether the value was found or newly added.
			sqlQueryGeneratorUtil.appendFieldAndValue(fields, "UniqueCollectionID", 2, values, uniqueCollectionID.toString());
			sqlQueryGeneratorUtil.appendFieldAndValue(fields, "ValueID", 2, values, valueID + "");
			sqlQueryGeneratorUtil.appendFieldAndValue(fields, "EntityTypeID", 2, values, parentEntityTypeID);
			sqlQueryGeneratorUtil.appendFieldAndValue(fields, "EntityID", 2, values, parentEntityID);
			sqlQueryGeneratorUtil.appendFieldAndValue(fields, "RelEntityTypeID", 2, values, "0");
			sqlQueryGeneratorUtil.appendFieldAndValue(fields, "RelEntityID", 2, values, "0");
			sqlQueryGeneratorUtil.appendFieldAndValue(fields, "ParentEntityTypeID", 2, values, "0");
			sqlQueryGeneratorUtil.appendFieldAndValue(fields, "ParentEntityID", 2, values, "0");
			sqlQueryGeneratorUtil.appendFieldAndValue(fields, "DisplayOrder", 2, values, "0");
			sqlQueryGeneratorUtil.appendFieldAndValue(fields, "Preferred", 2, values, preferred ? "1" : "0");
			sqlQueryGeneratorUtil.appendFieldAndValue(fields, "Grouping", 1, values, grouping);

			dbc.setQuery("INSERT INTO " + tableValueToEntityMap +" (" + fields.toString() + ")" +
				" VALUES (" + values.toString() + ")");
    		debugOut("Map value-to-entity cmd:\n" + dbc.getQuery());
    		dbc.runUpdateQuery();
    		dbc.close();
    	}
    	catch (Exception e) {

    		debugOut("Exception in addValueMapping():\n" + InsightUtilities.getStackTrace(e));
    		valueID = 0;
    	}

		dbc.close();
    	return valueID;
    }

    /**
     * Removes the native mapping of a value from one entity and returns the value's ID, or 0 when
     * the value is not found or an exception occurs. The lookup matches the one in
     * addValueMapping. Only rows with a zero related type or ID are deleted, so flattened copies
     * held by ancestors stay until the ancestor step handles them.
     */
    protected long removeValueMapping(Integer uniqueCollectionID, String value, int parentEntityTypeID,
		long parentEntityID, Field field, String grouping, boolean enabled) {

		long valueID = 0;
		String valueTrimmed = value.trim();
		DatabaseConnector dbc = getDatabaseConnector();

		try {

			boolean found = false;

			if (field.fieldType == 2) {
				dbc.setQuery("SELECT ValueID, ValueNumber FROM " + tableValues +
					" WHERE (ValueNumber = " + toNumericLiteral(valueTrimmed) + " AND FieldID = " + field.fieldID +
					" AND Enabled = " + (enabled ? "1" : "0") +
					" AND UniqueCollectionID = " + uniqueCollectionID + ")");
			}
			else {
				dbc.setQuery("SELECT ValueID, ValueText FROM " + tableValues +
					" WHERE (ValueText = " + prepStringForQuery(valueTrimmed) +
					" AND FieldID = " + field.fieldID +
					" AND Enabled = " + (enabled ? "1" : "0") +
					" AND UniqueCollectionID = " + uniqueCollectionID + ")");
			}
    		dbc.runQuery();

    		while (dbc.more()) {
    			if (field.fieldType == 2) {
    				valueID = dbc.getLongField("ValueID");
    				found = true;
    				break;
				}
				else {
					String existingValue = dbc.getFieldByName("ValueText");
					if (existingValue != null && existingValue.equals(valueTrimmed)) {
						valueID = dbc.getLongField("ValueID");
						found = true;
						break;
					}
				}
    			dbc.next();
   			}

    		dbc.close();

			// if the value was found, remove this mapping from the value-to-entity map
    		if (found) {
      			dbc.setQuery("DELETE FROM " + tableValueToEntityMap +
      				" WHERE ValueID = " + valueID +
      				" AND EntityTypeID = " + parentEntityTypeID +
      				" AND EntityID = " + parentEntityID +
      				" AND (RelEntityTypeID = 0 OR RelEntityID = 0)" +
      				" AND UniqueCollectionID = " + uniqueCollectionID);
    			debugOut("Remove value-to-entity mapping cmd:\n" + dbc.getQuery());
    			dbc.runUpdateQuery();
    			dbc.close();
    		}
    	}
    	catch (Exception e) {

    		debugOut("Exception in removeValueMapping():\n" + InsightUtilities.getStackTrace(e));
    		valueID = 0;
    	}

		dbc.close();
    	return valueID;
    }

    /**
     * Returns the changed entities together with every entity that refers to one of them as a
     * related entity, in either the value-to-entity map or the entity-to-entity map. Results are
     * kept unique by entity key string. A failure is logged, and whatever was found so far is
     * returned. The result is never null; it is empty when there are no changes.
     */
    protected List getAllEntityAncestors(Integer uniqueCollectionID, List allEntityChanges) {

		debugOut("Get modified entity ancestors.");

		Map retMap = null;
    	List retList = null;
		DatabaseConnector entitySelect = null;

		retMap = new HashMap();
    	if (allEntityChanges != null && allEntityChanges.size() > 0) {

    		entitySelect = getDatabaseConnector();
			try {

				List queryWhereElements = MedeConnector.createEntitiesSubClauseList(allEntityChanges,
					tableValueToEntityMap, "RelEntityTypeID", "RelEntityID");
				SqlQueryGenerator sqlQueryGenerator = getQueryGenerator();
				sqlQueryGenerator.setDistinctKeyword("DISTINCT");
				sqlQueryGenerator.addTable(tableValueToEntityMap,
					new String[] {"EntityTypeID", "EntityID"});

				// The collection filter is appended once and stays for every chunk of the first
				// query; the second query has no collection filter.
				String whereStatementRepl = "UniqueCollectionID = " + uniqueCollectionID;
				sqlQueryGenerator.appendToWhere(whereStatementRepl);

				for (int repIndex = 0; repIndex < queryWhereElements.size(); repIndex++) {

					whereStatementRepl = (String)queryWhereElements.get(repIndex);
					int whereStatementReplID = sqlQueryGenerator.appendToWhere(whereStatementRepl);
					entitySelect.setQuery(sqlQueryGenerator.getQuery(true));
					// The chunk's clause is removed right after the query is built, so the next
					// chunk starts from the base clause.
					sqlQueryGenerator.removeWhereAppendage(whereStatementReplID);
					debugOut("Get entity ancestors query:\n" + entitySelect.getQuery());
					entitySelect.runQuerySafe();

					Entity entityReturned = null;
					while (entitySelect.more()) {

						entityReturned = new Entity(entitySelect.getIntegerField("EntityTypeID"),
							entitySelect.getLongField("EntityID"));
						retMap.put(entityReturned.getEntityKeyString(), entityReturned);
						entitySelect.next();
					}

					entitySelect.close();
				}

				queryWhereElements = MedeConnector.createEntitiesSubClauseList(allEntityChanges,
					tableEntityToEntityMap, "RelEntityTypeID", "RelEntityID");
				sqlQueryGenerator = getQueryGenerator();
				sqlQueryGenerator.setDistinctKeyword("DISTINCT");
				sqlQueryGenerator.addTable(tableEntityToEntityMap,
					new String[] {"EntityTypeID", "EntityID"});

				for (int repIndex = 0; repIndex < queryWhereElements.size(); repIndex++) {

					whereStatementRepl = (String)queryWhereElements.get(repIndex);
					int whereStatementReplID = sqlQueryGenerator.appendToWhere(whereStatementRepl);
					entitySelect.setQuery(sqlQueryGenerator.getQuery(true));
					sqlQueryGenerator.removeWhereAppendage(whereStatementReplID);
					debugOut("Get ancestors of entities w\\out native values query:\n" + entitySelect.getQuery());
					entitySelect.runQuerySafe();

					Entity entityReturned = null;
					while (entitySelect.more()) {

						entityReturned = new Entity(entitySelect.getIntegerField("EntityTypeID"),
							entitySelect.getLongField("EntityID"));
						retMap.put(entityReturned.getEntityKeyString(), entityReturned);
						entitySelect.next();
					}

					entitySelect.close();
				}

				// The changed entities themselves are added last, so they are always part of the
				// result.
				for (int i = 0; i < allEntityChanges.size(); i++) {

					Entity entity = new Entity(((EntityKey)allEntityChanges.get(i)).getEntityTypeID(),
						((EntityKey)allEntityChanges.get(i)).getEntityID());
					retMap.put(entity.getEntityKeyString(), entity);
				}
			}
			catch (Exception e) {

				debugOut("Exception in getAllEntityAncestors():\n" +
					InsightUtilities.getStackTrace(e));
			}
			catch (Error err) {

				debugOut("Error in getAllEntityAncestors():\n" +
					InsightUtilities.getStackTrace(err));
			}

			entitySelect.close();
    	}

    	Collection valuesCol = retMap.values();
    	if (!retMap.isEmpty()) retList = new ArrayList(valuesCol);
    	else retList = new ArrayList(1);
		debugOut("Modified entity ancestors retrieved.");
		return retList;
    }

    /**
     * Flattens related entity values for the given entities. Each entity's mappings are registered
     * recursively into one map, then for each registered entity the related entities are set and
     * SQL commands are generated into a batch controller. Remaining commands run in finally even
     * after a failure, and the controller is then told to stop. The list is expected to hold
     * Entity objects, as the ancestor list does.
     */
    protected void doEntityFlattening(Integer uniqueCollectionID, List allEntityChanges,
    	List changedValueIDsOldList) {

	    debugOut("Flatten entities.");

    	if (allEntityChanges != null && allEntityChanges.size() > 0) {

    		DatabaseConnector dbc = getDatabaseConnector();
    		SqlBatchController sqlBatchController = null;

			try {

				Map flattenedDataMap = new TreeMap();

		   		debugOut("Registering entity relationships.");
		   		for (int i = 0; allEntityChanges != null && i < allEntityChanges.size(); i++) {

		   			registerEntityMappings(uniqueCollectionID, flattenedDataMap,
		   				(Entity)allEntityChanges.get(i), dbc, changedValueIDsOldList);
		   		}

		   		debugOut("Gathering related entity copy commands.");
		   		List relatedEntitiesFileTableList = null;

		   		// The batch controller gets its own connector and the size 100.
		   		sqlBatchController = new SqlBatchController(getDatabaseConnector(), 100);

		   		debugOut("Executing related entity copy commands");
		   		SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGeneratorUtil();
		   		for (int i = 0; allEntityChanges != null && i < allEntityChanges.size(); i++) {

		   			Entity entity = (Entity)allEntityChanges.get(i);
		   			if (flattenedDataMap.containsKey(entity)) {

						EntityIndexer.setRelatedEntities(flattenedDataMap, entity);
						EntityIndexer.getRelatedEntitySqlCommands(uniqueCollectionID, entity, relatedEntitiesFileTableList,
							tableValueToEntityMap, USE_TEMP_TABLES,
							sqlBatchController, sqlQueryGeneratorUtil);
		   			}
		   		}

    		}
    		catch (Exception e) {

    			debugOut("Exception in flattenEntities():\n" +
    				InsightUtilities.getStackTrace(e));
    		}
    		catch (Error err) {

    			debugOut("Error in flattenEntities():\n" +
    				InsightUtilities.getStackTrace(err));
    		}
    		finally {

	    		try {

		    		// Executes whatever commands were still queued; a failure here is swallowed.
		    		if (sqlBatchController != null) sqlBatchController.executeRemainingCommands();
	   			}
	    		catch (Exception e) {}
	    		if (sqlBatchController != null) sqlBatchController.setStillNeeded(false);
			}

			dbc.close();
    	}

   		debugOut("Entity flattening complete.");
    }

    /**
     * Registers an entity's child mappings depth-first. An entity not yet in the map gets two
     * queries: children that carry native values, registered with their value details, and all
     * children, registered without details. An entity with no children is registered alone so it
     * is not queried again. Then its children are visited recursively, whether or not they were
     * just queried.
     */
    protected void registerEntityMappings(Integer uniqueCollectionID, Map flattenedDataMap,
    	Entity sourceEntity, DatabaseConnector dbc, List changedValueIDsOldList) {

		if (flattenedDataMap != null && sourceEntity != null) {

			if (dbc == null) {

				dbc = getDatabaseConnector();
			}

			try {

				// determines if we need to register the mappings for a given entity
			   	if (!flattenedDataMap.containsKey(sourceEntity)) {

			   		boolean mapFound = false;

					SqlQueryGenerator sqlQueryGenerator = getQueryGenerator();
					sqlQueryGenerator.addTable(tableEntityToEntityMap, "*");
					sqlQueryGenerator.addTable(tableValueToEntityMap,
						new String[] {"ValueID", "Preferred", "DisplayOrder"});
					sqlQueryGenerator.addJoin(tableEntityToEntityMap,
						new String[] {"RelEntityTypeID", "RelEntityID"}, tableValueToEntityMap,
							new String[] {"EntityTypeID", "EntityID"}, 0);

					sqlQueryGenerator.appendToWhere("(" + tableValueToEntityMap + ".RelEntityTypeID = 0 OR " +
						tableValueToEntityMap + ".RelEntityID = 0)" +
						" AND " + tableEntityToEntityMap + ".EntityTypeID = " + sourceEntity.getEntityTypeID() +
						" AND " + tableEntityToEntityMap + ".EntityID = " + sourceEntity.getEntityID());
					dbc.setQuery(sqlQueryGenerator.getQuery());
					debugOut("Get entity mappings query:\n" + dbc.getQuery());
					dbc.runQuerySafe();

			   		while (dbc.more()) {

			   			mapFound = true;
						long valueID = dbc.getLongField("ValueID");
						EntityValueDetails entityValueDetails = null;
						// A null filter keeps every value; otherwise values outside the filter are
						// registered without details.
						if (changedValueIDsOldList == null || changedValueIDsOldList.contains(new Long(valueID))) {

							entityValueDetails = new EntityValueDetails(valueID,
								dbc.getIntegerField("DisplayOrder"), dbc.getBooleanField("Preferred"));
						}

			   			EntityIndexer.registerEntityMapping(flattenedDataMap,
			   				/*parent*/new Entity(dbc.getIntegerField("EntityTypeID"),
			   				dbc.getLongField("EntityID")),
							/*child*/new Entity(dbc.getIntegerField("RelEntityTypeID"),
							dbc.getLongField("RelEntityID")), entityValueDetails);
			   			dbc.next();
			   		}

			   		dbc.close();

					// also register the mappings to related entities without values
					sqlQueryGenerator = getQueryGenerator();
					sqlQueryGenerator.addTable(tableEntityToEntityMap, "*");
					sqlQueryGenerator.appendToWhere(tableEntityToEntityMap + ".EntityTypeID = " +
						sourceEntity.getEntityTypeID() + " AND " +
						tableEntityToEntityMap + ".EntityID = " + sourceEntity.getEntityID());
					dbc.setQuery(sqlQueryGenerator.getQuery());
					debugOut("Get entity mappings w\\out values query:\n" + dbc.getQuery());
					dbc.runQuerySafe();

			   		while (dbc.more()) {

			   			mapFound = true;
			   			EntityIndexer.registerEntityMapping(flattenedDataMap,
			   				/*parent*/new Entity(dbc.getIntegerField("EntityTypeID"),
			   				dbc.getLongField("EntityID")),
							/*child*/new Entity(dbc.getIntegerField("RelEntityTypeID"),
							dbc.getLongField("RelEntityID")), null);
			   			dbc.next();
			   		}

			   		dbc.close();

			   		// register the entity itself so that it is not processed again
			   		if (!mapFound) {

			   			// Registering with a null child marks the entity as seen even though it
			   			// has no children.
			   			EntityIndexer.registerEntityMapping(flattenedDataMap,
			   				/*parent*/new Entity(sourceEntity.getEntityTypeID(), sourceEntity.getEntityID()),
							/*child*/null, null);
			   		}
			   	}

		   		// get the child list of the related entity
		   		List children = (List)flattenedDataMap.get(sourceEntity);
		   		// Children come from the shared map, so an entity registered through another path
		   		// is still descended into.
		   		for (int i = 0; children != null && i < children.size(); i++) {

		   			registerEntityMappings(uniqueCollectionID, flattenedDataMap, (Entity)children.get(i), dbc, changedValueIDsOldList);
		   		}
			}
			catch (Exception e) {

				debugOut("Exception in registerEntityMappings():\n" +
					InsightUtilities.getStackTrace(e));
			}
			catch (Error err) {

				debugOut("Error in registerEntityMappings():\n" +
					InsightUtilities.getStackTrace(err));
			}

			dbc.close();
		}
    }

    /**
     * Re-indexes terms for the affected entities. It deletes their term mappings, limited to the
     * changed fields when a field list is given, indexes them again, and then clears and rebuilds
     * the legacy term-object rows for changed preferred-type objects. Whatever happened, the
     * changes in changeIDStrList are then marked fully committed.
     */
    protected void processTermIndexing(MedeTermProcessorDetails details) {

		Integer uniqueCollectionID = details.uniqueCollectionID;
		List changedEntityIDSubClauseList = details.entitySubClauseList;
		List changedFieldIDsList = details.fieldIDs;
		List changedObjectIDSubClauseList = details.objectsSubClauseList;
		List changedObjectIDStrList = details.objectIDStrList;
		List changeIDStrList = details.changeIDStrList;

		String changedEntityIDSubClauseRepl;
    	long time = System.currentTimeMillis();
    	DatabaseConnector dbc = getDatabaseConnector();

    	try {

			debugOut("Clearing term mappings of ancestors.");
			for (int repIndex = 0; repIndex < changedEntityIDSubClauseList.size(); repIndex++) {

				changedEntityIDSubClauseRepl = (String)changedEntityIDSubClauseList.get(repIndex);
				dbc.setQuery("DELETE FROM " + tableTermToEntityMap +
					" WHERE (" + changedEntityIDSubClauseRepl + ")" +
					" AND UniqueCollectionID = " + uniqueCollectionID +
					(changedFieldIDsList != null
					 ? (" AND FieldID IN (" + InsightUtilities.getListString(changedFieldIDsList) + ")")
					 : ""));
				debugOut("Delete term mappings of ancestors cmd:\n" + dbc.getQuery());
				dbc.runUpdateQuerySafe();
				dbc.close();
			}

			debugOut("\n\n\n***");
			time = System.currentTimeMillis() - time;
			debugOut("*** Total time to clear term mappings of ancestors: " + time);
			debugOut("***\n\n\n");

			time = System.currentTimeMillis();

			// update the term indexing
			doTermIndexing(uniqueCollectionID, changedEntityIDSubClauseList, changedFieldIDsList);

			debugOut("\n\n\n***");
			time = System.currentTimeMillis() - time;
			debugOut("*** Total time to re-term index the affected entities: " + time);
			debugOut("***\n\n\n");

			time = System.currentTimeMillis();

			// update the legacy table, term indexing
			if (changedObjectIDSubClauseList != null) {

				debugOut("Clearing legacy table " + tableTermToObjectMap + " of changed objects.");
				// Both callers set the object ID strings whenever they set the object sub-clauses,
				// so this list is present here.
				for (int repIndex = 0; repIndex < changedObjectIDStrList.size(); repIndex++) {

					String changedObjectIDs = (String)changedObjectIDStrList.get(repIndex);
					dbc.setQuery("DELETE FROM " + tableTermToObjectMap +
						" WHERE ObjectID IN (" + changedObjectIDs + ")" +
						(changedFieldIDsList != null
						 ? (" AND FieldID IN (" + InsightUtilities.getListString(changedFieldIDsList) + ")")
						 : ""));
					debugOut("Remove changed objects from " + tableTermToObjectMap +":\n" + dbc.getQuery());
					dbc.runUpdateQuerySafe();
					dbc.close();
				}

				debugOut("\n\n\n***");
				time = System.currentTimeMillis() - time;
				debugOut("*** Total time to clear legacy table TermToObjectMap: " + time);
				debugOut("***\n\n\n");

				time = System.currentTimeMillis();

				debugOut("Updating legacy table " + tableTermToObjectMap + ".");
				for (int repIndex = 0; repIndex < changedObjectIDSubClauseList.size(); repIndex++) {

					changedEntityIDSubClauseRepl = (String)changedObjectIDSubClauseList.get(repIndex);
					// Copies term rows of the changed preferred-type entities into the legacy
					// table, with the entity ID stored as ObjectID.
					dbc.setQuery("INSERT INTO " + tableTermToObjectMap +
						" (UniqueCollectionID, TermID, ObjectID, FieldID, Grouping)" +
						" SELECT DISTINCT UniqueCollectionID" +
						", TermID" +
						", EntityID AS ObjectID" +
						", FieldID" +
						", Grouping" +
						" FROM " + tableTermToEntityMap +
						" WHERE (" + changedEntityIDSubClauseRepl + ")" +
						" AND UniqueCollectionID = " + uniqueCollectionID +
						(changedFieldIDsList != null
						 ? (" AND FieldID IN (" + InsightUtilities.getListString(changedFieldIDsList) + ")")
						 : ""));
					debugOut("Update " + tableTermToObjectMap + " command:\n" + dbc.getQuery());
					dbc.runUpdateQuerySafe();

					dbc.close();
				}

				debugOut("\n\n\n***");
				time = System.currentTimeMillis() - time;
				debugOut("*** Total time to update legacy table TermToObjectMap: " + time);
				debugOut("***\n\n\n");
			}
    	}
    	catch (Exception e) {

    		debugOut("Exception in processTermIndexing():\n" +
    			InsightUtilities.getStackTrace(e));
    	}
    	catch (Error err) {

    		debugOut("Error in processTermIndexing():\n" +
    			InsightUtilities.getStackTrace(err));
    	}

		dbc.close();

		// mark the changes as "fully" committed
		medeBackend.markChangesCommittedFullState(changeIDStrList);
    }

    /**
     * Indexes terms per entity sub-clause. It selects keyword-searchable values of the entities,
     * optionally limited to the changed fields, ordered by value ID. Each distinct value is parsed
     * once, reusing cached terms of long values, and the terms are registered per entity, field
     * and grouping. Every collected term is then written through writeTerm.
     */
    protected void doTermIndexing(Integer uniqueCollectionID,
    	List subClauseList, List changedFieldIDsList) {

		debugOut("Term index the entities.");
    	DatabaseConnector dbc = getDatabaseConnector();

    	try {

    		// need to loop each SubClause
    	   	for (int repIndex = 0; repIndex < subClauseList.size(); repIndex++) {

    	   		String changedEntityIDSubClause = (String)subClauseList.get(repIndex);
    	   		Map entityTerms = new TreeMap();
    	   		// Taken before the map is filled; as a live view it still sees every term
    	   		// registered below.
    	   		Collection keyCollection = entityTerms.values();

    	   		// gather the data to search
    	   		boolean noterms = true;
    	   		debugOut("Reading values to parse for terms.");

				SqlQueryGenerator sqlQueryGenerator = getQueryGenerator();
				sqlQueryGenerator.addTable(tableValues, null, "*");
				sqlQueryGenerator.addTable(tableValueToEntityMap, null,
    	   			new String[] {"EntityTypeID", "EntityID", "Grouping"});
    	   		sqlQueryGenerator.addTable("IRTYPES", null, "TypeCode");
				sqlQueryGenerator.addJoin(tableValueToEntityMap,
					tableValues, "ValueID", 0);
    	   		sqlQueryGenerator.addJoin(tableValues, "IRFIELDS",
    	   			new String[] {"FieldID"}, 0);
    	   		sqlQueryGenerator.addJoin("IRFIELDS", new String[] {"FieldType"}, "IRTYPES",
    	   			new String[] {"TypeID"}, 0);
				sqlQueryGenerator.appendToWhere("(IRFIELDS.KeywordSearchable = 1) AND (" +
					changedEntityIDSubClause + ")");
   	   			if (changedFieldIDsList != null) {

					sqlQueryGenerator.appendToWhere(tableValues + ".FieldID IN (" +
    	   				InsightUtilities.getListString(changedFieldIDsList) + ")");
				}
				sqlQueryGenerator.appendToWhere(tableValues + ".UniqueCollectionID = " + uniqueCollectionID);
    	   		sqlQueryGenerator.addOrderBy(tableValues, "ValueID");

				dbc.setQuery(sqlQueryGenerator.getQuery());
    	   		debugOut("Get terms query:\n" + dbc.getQuery());
    	   		dbc.runQuerySafe();

				// parse and register the terms; values are ordered by ID so the terms of a repeated value are reused
				String s = null;
				String fieldValue = null;
    	   		// Starts at -1 so the first row always triggers a parse.
    	   		long lastValueID = -1L;
    	   		long newValueID;
    	   		Vector vecTerms = null;
    	   		while (dbc.more()) {

    	   			try {

						// A value that cannot be read is treated as absent and its row is skipped.
						fieldValue = TrinityConnector.getFieldValue(dbc);
    	   			}
    	   			catch (Exception e) {

    	   				fieldValue = null;
    	   			}

					if (fieldValue != null) {

						noterms = false;
						newValueID = dbc.getLongField("ValueID");

						// Rows sharing a value ID are adjacent because of the ordering, so value
						// IDs 12, 12, 15 lead to two parses, not three.
						if (newValueID != lastValueID) {

							s = fieldValue.trim();
							// The cache only answers for values of 50 characters or more; shorter
							// ones always fall through to parsing.
							vecTerms = getValueTerms(uniqueCollectionID, newValueID, s);

							if (vecTerms == null) {

								vecTerms = EntityIndexer.parseTerms(s, stopList);
								putValueTerms(uniqueCollectionID, newValueID, s, vecTerms);
							}
							lastValueID = newValueID;
						}

						EntityIndexer.registerTerms(entityTerms, vecTerms,
							dbc.getIntegerField("EntityTypeID"), dbc.getLongField("EntityID"),
								dbc.getIntegerField("FieldID"), dbc.getField("Grouping"));
					}
					dbc.next();
				}

				dbc.close();
				if (noterms) debugOut("No terms found.");

				// write the terms
				debugOut("Writing the terms.");

				TrinityTermToIndex t = null;
				int temp = 0;
				for (Iterator i = keyCollection.iterator(); i.hasNext(); ) {

					t = (TrinityTermToIndex)i.next();
					// go write the term
					writeTerm(uniqueCollectionID, t, dbc);
					temp++;
				}

				t = null;
				vecTerms = null;
				entityTerms = null;
				keyCollection = null;
    		}
    	}
    	catch (Exception e) {

    		debugOut("Exception in doTermIndexing():\n" +
    			InsightUtilities.getStackTrace(e));
    	}
    	catch (Error err) {

    		debugOut("Error in doTermIndexing():\n" +
    			InsightUtilities.getStackTrace(err));
    	}

		dbc.close();
		debugOut("Terms indexing complete.");
    }

    /**
     * Writes one term and its entity mappings. The term is looked up by keyword across all
     * collections and inserted with the maximum ID plus one if missing. Then one term-to-entity
     * row is inserted per entity, field and grouping recorded on the term. Failures are logged at
     * level 3.
     */
    protected void writeTerm(Integer uniqueCollectionID,
    	TrinityTermToIndex term, DatabaseConnector dbc) {

		if (dbc == null) {

			dbc = getDatabaseConnector();
		}

		try {

			long termID = -1L;

    		dbc.setQuery("SELECT TermID FROM " + tableTerms +
				" WHERE Keyword = " + prepStringForQuery(term.getTerm()));
   			dbc.runQuery();

    		// Only the first matching row is read.
    		if (dbc.more()) {
    			termID = dbc.getLongField("TermID");
   			}
   			dbc.close();

   			StringBuffer fields = null;
   			StringBuffer values = null;
   			SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGeneratorUtil();

    		// if the term wasn't found, add it to the terms table
    		if (termID <= 0) {
    			termID = getMaxTermID() + 1;
   				fields = new StringBuffer();
   				values = new StringBuffer();
   				sqlQueryGeneratorUtil.appendFieldAndValue(fields, "TermID", 2,
    				values, termID);
	    		sqlQueryGeneratorUtil.appendFieldAndValue(fields, "Keyword", 1,
	    			values, term.getTerm());

				dbc.setQuery("INSERT INTO " + tableTerms +
					" (" + fields.toString() + ")" +
					" VALUES (" + values.toString() + ")");
	    		dbc.runUpdateQuerySafe();
	    		dbc.close();
    		}

    		// add mappings of the term to the entities
    		Vector entityVec = null;
    		Iterator entKey = term.getEntityIDs();
    		while (entKey.hasNext()) {

    			entityVec = (Vector)entKey.next();

    			for (int i = 0; i < entityVec.size(); i++) {

    				TrinityTermObjectToMap termEntity =
    					(TrinityTermObjectToMap)entityVec.get(i);

    				fields = new StringBuffer();
    				values = new StringBuffer();

    				sqlQueryGeneratorUtil.appendFieldAndValue(fields, "UniqueCollectionID", 2, values, uniqueCollectionID.toString());
					sqlQueryGeneratorUtil.appendFieldAndValue(fields, "TermID", 2, values, termID);
    				sqlQueryGeneratorUtil.appendFieldAndValue(fields, "EntityTypeID", 2, values, termEntity.getEntityTypeID() + "");
    				sqlQueryGeneratorUtil.appendFieldAndValue(fields, "EntityID", 2, values, termEntity.getEntityID() + "");
					sqlQueryGeneratorUtil.appendFieldAndValue(fields, "FieldID", 2, values, termEntity.getFieldID() + "");
		    		sqlQueryGeneratorUtil.appendFieldAndValue(fields, "Grouping", 2, values, termEntity.getGrouping());

					dbc.setQuery("INSERT INTO " + tableTermToEntityMap +
						" (" + fields.toString() + ")" +
						" VALUES (" + values.toString() + ")");
    				dbc.runUpdateQuerySafe();
    				dbc.close();
    			}
    		}
   		}
  		catch (Exception e) {

    		debugOut("Exception in writeTerm():\n" +
    			InsightUtilities.getStackTrace(e), 3);
    	}
		catch (Error e) {

    		debugOut("Error in writeTerm():\n" +
    			InsightUtilities.getStackTrace(e), 3);
    	}

		dbc.close();
    }

    /**
     * Commits pending changes to the source data one page at a time and returns every change it
     * committed, never null. Adds are recorded without any write. Field, map and delete changes go
     * to their source commit helpers. Media changes reuse the inverted media commit unless it
     * already happened. Committed changes are marked as source-committed; no ancestor or term work
     * happens here.
     */
    public List publishChangesToSourceData(Integer uniqueCollectionID) {

    	DatabaseConnector dbcSelect = null;
    	List entityChangeLists = null;
    	List localChangesCommittedList = null;
    	long startTime = System.currentTimeMillis();
    	MutableObject changeIDCursor = new MutableObject();
    	MutableBoolean changeIDCursorMore = new MutableBoolean(true);

    	debugOut("Searching for changes ready for source data commit.");
    	while (changeIDCursorMore.getValue()) {

    		// The flags are swapped from the inverted data pass, so this asks for changes still
    		// waiting for a source data commit.
    		entityChangeLists = medeBackend.getEntityChangeListsToCommit(uniqueCollectionID,
    			false, true, changeIDCursor, changeIDCursorMore, this.publishBatchSize);

    		if (entityChangeLists == null || entityChangeLists.size() <= 0) break;

    		dbcSelect = getDatabaseConnector();
	    	try {

				gatherEntityInfo(uniqueCollectionID);

				List allEntityChanges = new Vector(1);

				// determine all starting effected entities
				for (int i = 0; entityChangeLists != null && i < entityChangeLists.size(); i++) {

					List entityChanges = ((EntityChangeList)entityChangeLists.get(i)).getEntityChanges();
					for (int j = 0; entityChanges != null && j < entityChanges.size(); j++) {

						EntityChange entityChange = (EntityChange)entityChanges.get(j);

						// check for entity add change
						if (entityChange.getChangeCategory() == 5) {

							// An entity add has no source data of its own to write, so it is
							// recorded as committed right away.
							allEntityChanges.add(entityChange);
						}

						// check for entity field change
						else if (entityChange.getChangeCategory() == 1) {

							if (sourceDataCommitEntityFieldChange(uniqueCollectionID,
								(EntityFieldChange)entityChange, dbcSelect)) {

								allEntityChanges.add(entityChange);
							}
						}

						// check for entity map change
						else if (entityChange.getChangeCategory() == 2) {

							if (sourceDataCommitEntityMapChange(uniqueCollectionID,
								(EntityMapChange)entityChange, dbcSelect)) {

								allEntityChanges.add(entityChange);
							}
						}

						// check for entity-to-Media mapping change
						else if (entityChange.getChangeCategory() == 3) {

							// the inverted data commit may already have committed this media mapping
							if (entityChange.isInvertedDataCommit() || invertedDataCommitEntityMediaMapChange(
								uniqueCollectionID, (EntityMediaMapChange)entityChange, dbcSelect)) {

								allEntityChanges.add(entityChange);
							}
						}

						// check for entity delete change
						else if (entityChange.getChangeCategory() == 4) {

							if (sourceDataCommitEntityDelete(uniqueCollectionID,
								entityChange, dbcSelect)) {

								allEntityChanges.add(entityChange);
							}
						}
					}
				}

				if (allEntityChanges.size() > 0) {

					// record the changes that were committed
					if (localChangesCommittedList == null) localChangesCommittedList = allEntityChanges;
					else localChangesCommittedList.addAll(allEntityChanges);
					// Marks the source commit only; the last argument is always false here.
					medeBackend.markChangesCommitted(allEntityChanges, false, true, false);
				}
			}
			catch (Exception e) {

				debugOut("Exception in publishChangesToSourceData():\n" + InsightUtilities.getStackTrace(e));
			}
			catch (Error err) {

				debugOut("Error in publishChangesToSourceData():\n" + InsightUtilities.getStackTrace(err));
			}

			dbcSelect.close();
    	}

    	debugOut("Total source data publishing time: " + (System.currentTimeMillis() - startTime));
    	if (localChangesCommittedList == null) localChangesCommittedList = new Vector(1);
		return localChangesCommittedList;
    }

    /**
     * Writes one field change back to the entity's source table. Only fields whose join ID is 0
     * are written; other fields, and fields not found, return true without any write. An addition
     * updates the existing row or inserts a new one; a removal blanks the column only where it
     * still holds the removed value. Hierarchy ID and node ID columns are filled when the field
     * defines both and the change's metadata supplies them. Exceptions and errors return false.
     */
    protected boolean sourceDataCommitEntityFieldChange(Integer uniqueCollectionID,
    	EntityFieldChange entityFieldChange, DatabaseConnector dbc) {

		boolean retVal = false;

		if (entityFieldChange != null) {

			if (dbc == null) {

				dbc = getDatabaseConnector();
			}

			try {

				debugOut("Committing to source data: " + entityFieldChange);

				EntityField entityField = getEntityField(uniqueCollectionID,
					entityFieldChange.getEntityTypeID(), entityFieldChange.getFieldID());

				if (entityField != null && entityField.getJoinID() == 0) {

					boolean hasCurrentValue = false;
					SqlQueryGenerator sqlQueryGenerator = getQueryGenerator();
					sqlQueryGenerator.addTable(entityField.getEntityType().getTable().name, null,
						entityField.getFieldValueColumnName());
					sqlQueryGenerator.appendToWhere(entityField.getEntityType().getEntityIDColumnName() +
						" = " + entityFieldChange.getEntityID());
					dbc.setQuery(sqlQueryGenerator.getQuery());
					debugOut("Get current field value query:\n" + dbc.getQuery());
					dbc.runQuerySafe();
					// Only the existence of a row for the entity is checked, not its value.
					if (dbc.more()) hasCurrentValue = true;
					dbc.close();

					String hierarchyID = null;
					String nodeID = null;
					if (InsightUtilities.isNonEmpty(entityField.getSrcHierarchyIDColumnName()) &&
						InsightUtilities.isNonEmpty(entityField.getSrcHierarchyNodeIDColumnName())) {
	
						// need the hierarchy ID and node ID
						Map metaData = entityFieldChange.getMetaData();
						if (metaData != null) {
	
							String hierarchyAlias = (String)metaData.get("HIERARCHY_NAME");
							if (hierarchyAlias != null) {
	
								// The hierarchy ID is resolved from its alias through the backend.
								hierarchyID = medeBackend.getHierarchyID(hierarchyAlias, dbc) + "";
							}
	
							nodeID = (String)metaData.get("NODE_ID");
						}
					}
	
					if (entityFieldChange.getChangeType() == 1) {

						if (hasCurrentValue) {

							StringBuffer updates = new StringBuffer();

							if (InsightUtilities.isNonEmpty(hierarchyID) &&
								InsightUtilities.isNonEmpty(nodeID) &&
								InsightUtilities.isNonEmpty(entityField.getSrcHierarchyIDColumnName()) &&
								InsightUtilities.isNonEmpty(entityField.getSrcHierarchyNodeIDColumnName())) {

								// Each extra assignment starts with a comma so it can follow the
								// main value assignment.
								updates.append(", " + entityField.getSrcHierarchyIDColumnName() + " = " +
									prepStringForQuery(hierarchyID));
								updates.append(", " + entityField.getSrcHierarchyNodeIDColumnName() + " = " +
									prepStringForQuery(nodeID));
							}

							String srcWriteBackValue = null;
							String whereClause = entityField.getEntityType().getEntityIDColumnName() + " = " + entityFieldChange.getEntityID();
							String updateClause = "UPDATE " + entityField.getEntityType().getTable().name + " SET " +
									entityField.getFieldValueColumnName() + " = ";
							Field field = entityField.getField();

							if (field.getFieldType() != 2) {

								srcWriteBackValue = prepStringForQuery(InsightUtilities.truncate(
									entityFieldChange.getValueChange(), entityField.getMaxValueLength()));
							}
							else {

								srcWriteBackValue = toNumericLiteral(InsightUtilities.truncate(
									entityFieldChange.getValueChange(), entityField.getMaxValueLength()));
							}

							// For example, ID column ObjID, value column Title and entity 5 give
							// UPDATE T SET Title = 'New' WHERE ObjID = 5, with any hierarchy
							// assignments between the value and the WHERE.
							dbc.setQuery(updateClause + srcWriteBackValue + " " + updates.toString() + " WHERE " + whereClause);
							debugOut("Update source entity cmd:\n" + dbc.getQuery());
							dbc.runUpdateQuerySafe();
							dbc.close();
						}
						else {

							StringBuffer fields = new StringBuffer();
							StringBuffer values = new StringBuffer();
							SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGeneratorUtil();

							sqlQueryGeneratorUtil.appendFieldAndValue(fields,
								entityField.getEntityType().getEntityIDColumnName(), 2,
								values, entityFieldChange.getEntityID());

							if (entityField.getField().getFieldType() != 2) {

								sqlQueryGeneratorUtil.appendFieldAndValue(fields,
									entityField.getFieldValueColumnName(), 1,
									values, InsightUtilities.truncate(entityFieldChange.getValueChange(),
										entityField.getMaxValueLength()));
							}
							else {

								sqlQueryGeneratorUtil.appendFieldAndValue(fields,
									entityField.getFieldValueColumnName(), 2,
									values, toNumericLiteral(InsightUtilities.truncate(entityFieldChange.getValueChange(),
										entityField.getMaxValueLength())));
							}

							if (InsightUtilities.isNonEmpty(hierarchyID) &&
								InsightUtilities.isNonEmpty(nodeID) &&
								InsightUtilities.isNonEmpty(entityField.getSrcHierarchyIDColumnName()) &&
								InsightUtilities.isNonEmpty(entityField.getSrcHierarchyNodeIDColumnName())) {

								sqlQueryGeneratorUtil.appendFieldAndValue(fields,
									entityField.getSrcHierarchyIDColumnName(), 2,
									values, hierarchyID);
								sqlQueryGeneratorUtil.appendFieldAndValue(fields,
									entityField.getSrcHierarchyNodeIDColumnName(), 2,
									values, nodeID);
							}

							dbc.setQuery("INSERT INTO " + entityField.getEntityType().getTable().name +" (" + fields + ")" +
								" VALUES (" + values + ")");
							debugOut("Insert source entity cmd:\n" + dbc.getQuery());
							dbc.runUpdateQuerySafe();
							dbc.close();
						}
					}
					else if (entityFieldChange.getChangeType() == 2) {

						if (hasCurrentValue) {

							String updateClause = "UPDATE " + entityField.getEntityType().getTable().name + " SET " +
									entityField.getFieldValueColumnName() + " = ";
							Field field = entityField.getField();
							String srcWriteBackValue = null;
							if (field.getFieldType() != 2) {
								srcWriteBackValue = updateClause + "''";
							}
							else {
								// Fields of type 2 are cleared with NULL rather than an empty
								// string.
								srcWriteBackValue = updateClause + "NULL";
							}

							// Holds the whole statement up to the value: for a text field, UPDATE
							// T SET Title = '' WHERE ObjID = 5 AND Title = , followed by the
							// quoted removed value, so a row that has changed since is left alone.
							String whereClause = srcWriteBackValue + " WHERE " +
									entityField.getEntityType().getEntityIDColumnName() + " = " + entityFieldChange.getEntityID() +
									" AND " + entityField.getFieldValueColumnName() + " = ";

							if (field.getFieldType() != 2) {

								srcWriteBackValue = prepStringForQuery(InsightUtilities.truncate(
									entityFieldChange.getValueChange(), entityField.getMaxValueLength()));
							}
							else {

								srcWriteBackValue = toNumericLiteral(InsightUtilities.truncate(
									entityFieldChange.getValueChange(), entityField.getMaxValueLength()));
							}

							dbc.setQuery(whereClause + srcWriteBackValue);
							debugOut("Delete source entity value cmd:\n" + dbc.getQuery());
							dbc.runUpdateQuerySafe();
							dbc.close();
						}
					}
				}

				retVal = true;
			}
			catch (Exception e) {

				debugOut("Exception in sourceDataCommitEntityFieldChange():\n" + InsightUtilities.getStackTrace(e));
				retVal = false;
			}
			catch (Error e) {

				debugOut("Error in sourceDataCommitEntityFieldChange():\n" + InsightUtilities.getStackTrace(e));
				retVal = false;
			}

			dbc.close();
		}

		return retVal;
    }

    /**
     * After a new mapping, makes sure a source row exists for the entity when the relationship's
     * entity type is dependent and has exactly one field, with join ID 0. If no row holds that
     * entity ID, a row containing only the ID column is inserted. Every other case returns without
     * writing. Failures are logged, and the connector is closed at the end.
     */
    protected void sourceDataCommitMissingData(int changeType, EntityRelationship follower, int entityTypeID, long entityID, DatabaseConnector dbc) {

    	try {

    		if (changeType != EntityChange.CHANGE_TYPE_NEW)
    				return;

    		EntityType follower_type = follower.getEntityType();
    		if (!follower_type.isDependent())
    				return;

    		List follower_fields = follower_type.getEntityFields();
    		// The check needs exactly one field; none or several fields return at once.
    		if(follower_fields == null || follower_fields.size() != 1)
    				return;

    		EntityField only_field = (EntityField) follower_fields.get(0);
    		if(only_field == null) {
    			return;
    		}

    		if(only_field.getJoinID() != 0) {
    			return;
    		}

			SqlQueryGenerator sqlQueryGenerator = getQueryGenerator();
			sqlQueryGenerator.addTable(only_field.getEntityType().getTable().name, null,
				only_field.getFieldValueColumnName());
			sqlQueryGenerator.appendToWhere(only_field.getEntityType().getEntityIDColumnName() +
				" = " + entityID);
			dbc.setQuery(sqlQueryGenerator.getQuery());
			debugOut("Get current field value query:\n" + dbc.getQuery());
			dbc.runQuerySafe();
			boolean already_has_value = false;
			if (dbc.more()) already_has_value = true;
			dbc.close();

			if(!already_has_value) {
				debugOut("Commiting field value which may have been missing");
				StringBuffer fields = new StringBuffer();
				StringBuffer values = new StringBuffer();
				SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGeneratorUtil();
				sqlQueryGeneratorUtil.appendFieldAndValue(fields, only_field.getEntityType().getEntityIDColumnName(), 2, values, entityID );

				dbc.setQuery("INSERT INTO " + only_field.getEntityType().getTable().name +" (" + fields + ")" +
					" VALUES (" + values + ")");
				debugOut("Insert source entity cmd:\n" + dbc.getQuery());
				dbc.runUpdateQuerySafe();
				dbc.close();
			}

    	}
    	catch (Exception e) {

    		debugOut("Exception in sourceDataCommitMissingData():\n" + InsightUtilities.getStackTrace(e));
    	}
    	catch (Error e) {

    		debugOut("Error in sourceDataCommitMissingData():\n" + InsightUtilities.getStackTrace(e));
    	}

    	dbc.close();
    }

    /**
     * Writes one map change to the relationship's source map table: an addition inserts the pair
     * of entity IDs and a removal deletes it. Nothing is written, and false is returned, unless
     * the relationship, both entity types and the source map table are all known. After a write,
     * sourceDataCommitMissingData may insert a missing source row.
     */
    protected boolean sourceDataCommitEntityMapChange(Integer uniqueCollectionID,
    	EntityMapChange entityMapChange, DatabaseConnector dbc) {

		boolean retVal = false;

		if (entityMapChange != null) {

			if (dbc == null) {

				dbc = getDatabaseConnector();
			}

			try {

				debugOut("Committing to source data: " + entityMapChange);

				EntityRelationship entityRelationship = getEntityRelationship(uniqueCollectionID,
					entityMapChange.getEntityTypeID(), entityMapChange.getRelatedEntityTypeID());

				if (entityRelationship != null && entityRelationship.getEntityType() != null &&
					entityRelationship.getRelEntityType() != null &&
					entityRelationship.getSourceMapTable() != null) {

					if (entityMapChange.getChangeType() == 1) {

						StringBuffer fields = new StringBuffer();
						StringBuffer values = new StringBuffer();
						SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGeneratorUtil();

						sqlQueryGeneratorUtil.appendFieldAndValue(fields, entityRelationship.getEntityType().getEntityIDColumnName(),
							2, values, entityMapChange.getEntityID());
						sqlQueryGeneratorUtil.appendFieldAndValue(fields, entityRelationship.getRelEntityType().getEntityIDColumnName(),
							2, values, entityMapChange.getRelatedEntityID());

						dbc.setQuery("INSERT INTO " + entityRelationship.getSourceMapTable().name +" (" +
							fields.toString() + ")" + " VALUES (" + values.toString() + ")");
						debugOut("New source entity-to-entity mapping cmd:\n" + dbc.getQuery());
						dbc.runUpdateQuerySafe();
						retVal = true;
					}
					else if (entityMapChange.getChangeType() == 2) {

						dbc.setQuery("DELETE FROM " + entityRelationship.getSourceMapTable().name +
							" WHERE " + entityRelationship.getEntityType().getEntityIDColumnName() + " = " + entityMapChange.getEntityID() +
							" AND " + entityRelationship.getRelEntityType().getEntityIDColumnName() + " = " + entityMapChange.getRelatedEntityID());
						debugOut("Remove source entity-to-entity mapping cmd:\n" + dbc.getQuery());
						dbc.runUpdateQuerySafe();
						retVal = true;
					}

					if (retVal == true)
						sourceDataCommitMissingData(entityMapChange.getChangeType(), entityRelationship, entityMapChange.getEntityTypeID(), entityMapChange.getEntityID(), dbc);
				}
			}
			catch (Exception e) {

				debugOut("Exception in sourceDataCommitEntityMapChange():\n" + InsightUtilities.getStackTrace(e));
				retVal = false;
			}
			catch (Error e) {

				debugOut("Error in sourceDataCommitEntityMapChange():\n" + InsightUtilities.getStackTrace(e));
				retVal = false;
			}

			dbc.close();
    	}

		return retVal;
    }

    /**
     * Deletes an entity from the source data and returns true once done, even when its entity type
     * is unknown. It removes the entity's row from its table, rows naming it in each
     * relationship's source map table, and its media rows. Other categories, a null change or an
     * exception give false.
     */
    protected boolean sourceDataCommitEntityDelete(Integer uniqueCollectionID, EntityChange entityChange, DatabaseConnector dbc) {

    	boolean retVal = false;

		if (entityChange != null) {

			if (dbc == null) {

				dbc = getDatabaseConnector();
			}

			try {

				if (entityChange.getChangeCategory() == 4) {

					debugOut("Committing to source data: [ETID: " + entityChange.getEntityTypeID() +
						", EID: " + entityChange.getEntityID() + "]-DELETE ENTITY");

					EntityType entityType = getEntityType(uniqueCollectionID, entityChange.getEntityTypeID());
					if (entityType != null) {

						if (entityType.getTable() != null) {

							dbc.setQuery("DELETE FROM " + entityType.getTable().name +
								" WHERE " + entityType.getEntityIDColumnName() + " = " + entityChange.getEntityID());
							debugOut("Remove entity from entity table " + entityType.getTable().name + " cmd:\n" + dbc.getQuery());
							dbc.runUpdateQuerySafe();
							dbc.close();
						}

						List entityRelationships = getEntityRelationships(uniqueCollectionID,
							entityChange.getEntityTypeID());
						for (int i = 0; entityRelationships != null && i < entityRelationships.size(); i++) {

							EntityRelationship entityRelationship = (EntityRelationship)entityRelationships.get(i);
							// check if there is a map table for this relationship
							if (entityRelationship != null && entityRelationship.getSourceMapTable() != null) {

								// Map tables are matched on this entity's ID column, whichever
								// side of the relationship it is on.
								dbc.setQuery("DELETE FROM " + entityRelationship.getSourceMapTable().name +
									" WHERE " + entityType.getEntityIDColumnName() + " = " + entityChange.getEntityID());
								debugOut("Remove source entity mappings from " + entityRelationship.getSourceMapTable().name + " cmd:\n" + dbc.getQuery());
								dbc.runUpdateQuerySafe();
								dbc.close();
							}
						}
					}

    				dbc.setQuery("DELETE FROM " + tableEntityToMediaMap + " WHERE (EntityTypeID = " + entityChange.getEntityTypeID() + " AND EntityID = " + entityChange.getEntityID() + ")");
					debugOut("Delete from " + tableEntityToMediaMap + " cmd:\n" + dbc.getQuery());
    				dbc.runUpdateQuery();
					dbc.close();

					retVal = true;
				}
			}
			catch (Exception e) {

				debugOut("Exception in sourceDataCommitEntityDelete():\n" + InsightUtilities.getStackTrace(e));
				retVal = false;
			}
			catch (Error e) {

				debugOut("Error in sourceDataCommitEntityDelete():\n" + InsightUtilities.getStackTrace(e));
				retVal = false;
			}

			dbc.close();
    	}

		return retVal;
    }


    /**
     * Linear search of the shared field array; null when the array is unloaded or has no such ID.
     */
    protected Field getField(int fieldID) {

    	if (fields != null) {

    		for (int i = 0; i < fields.length; i++) {

    			if (fields[i].fieldID == fieldID) return fields[i];
    		}
    	}

    	return null;
    }

    /**
     * Linear search of the collection's cached tables; null when none are cached or the ID is
     * absent.
     */
    protected TrinityTable getTable(Integer uniqueCollectionID, int tableID) {

    	TrinityTable[] tables = (TrinityTable[])this.tables.get(uniqueCollectionID);

    	if (tables != null) {

    		for (int i = 0; i < tables.length; i++) {

    			if (tables[i].getTableID() == tableID) return tables[i];
    		}
    	}

    	return null;
    }

    /**
     * Linear search of the collection's cached entity types; it expects gatherEntityInfo to have
     * stored a list for the collection, and returns null when no type matches.
     */
    protected EntityType getEntityType(Integer uniqueCollectionID, int entityTypeID) {

    	EntityType et = null;

		List entityTypes = (List)this.entityTypes.get(uniqueCollectionID);

		for (Iterator i = entityTypes.iterator(); i.hasNext(); ) {

    		et = (EntityType)i.next();
    		if (et.getEntityTypeID() == entityTypeID) return et;
    	}

    	return null;
    }

    /**
     * Finds a field of an entity type, loading the collection's fields first when none are cached.
     * A null collection ID with nothing cached returns null.
     */
    protected EntityField getEntityField(Integer uniqueCollectionID, int entityTypeID, int fieldID) {

		List entityFields = (List)this.entityFields.get(uniqueCollectionID);
		// reload the entity fields if none are cached
        if(entityFields == null || entityFields.size()==0) {

        	if (uniqueCollectionID == null) return null;
        	getEntityFields(uniqueCollectionID);
        	entityFields = (List)this.entityFields.get(uniqueCollectionID);
        	if (entityFields == null) return null;
        }

        EntityField ef = null;
    	for (Iterator i = entityFields.iterator(); i.hasNext(); ) {

    		ef = (EntityField)i.next();
    		if (ef.getEntityTypeID() == entityTypeID) {

    			if (ef.getFieldID() == fieldID) return ef;
    		}
    	}

    	return null;
    }

    /**
     * Retrieves an entity relationship object of the given entity type ID and related entity type ID.
     * <P>
     * <b>NOTE</b>: This only returns the first match.
     * @param	uniqueCollectionID	The unique collection ID of the entities.
     * @param	entityTypeID	The entity type ID
     * @param	relatedEntityTypeID	The related entity type ID
     * @return	an instance of an EntityRelationship
     */
    protected EntityRelationship getEntityRelationship(Integer uniqueCollectionID, int entityTypeID, int relatedEntityTypeID) {

		List entityRelations = (List)this.entityRelations.get(uniqueCollectionID);
    	// No relationships cached for the collection gives null.
    	if (entityRelations == null) return null;

    	EntityRelationship er = null;
    	for (Iterator i = entityRelations.iterator(); i.hasNext(); ) {

    		er = (EntityRelationship)i.next();

    		if (er.getEntityTypeID() == entityTypeID &&
    			er.getRelEntityTypeID() == relatedEntityTypeID) return er;
    	}

    	return null;
    }

    /**
     * Retrieves all entity relationships in which the given entity type ID is either the entity type
     * or the related entity type.
     * @param	uniqueCollectionID	The unique collection ID of the entities.
     * @param	entityTypeID	The entity type ID
     * @return	a list of EntityRelationship instances, or null if no relationships are known for the collection
     */
    protected List getEntityRelationships(Integer uniqueCollectionID, int entityTypeID) {

    	EntityRelationship er = null;

		List entityRelations = (List)this.entityRelations.get(uniqueCollectionID);
    	if (entityRelations == null) return null;

    	List relations = new Vector(0);
    	for (Iterator i = entityRelations.iterator(); i.hasNext(); ) {

    		er = (EntityRelationship)i.next();

    		if (er.getEntityTypeID() == entityTypeID ||
    			er.getRelEntityTypeID() == entityTypeID) {

    			relations.add(er);
    		}
    	}

    	return relations;
    }

    /**
     * Returns the cached list itself, so changes made by a caller are seen by every later lookup.
     */
    protected List getEntityRelationships(Integer uniqueCollectionID) {

		return (List)this.entityRelations.get(uniqueCollectionID);
    }

    /**
     * A collection seen for the first time is stored with time 0, so its first gather always
     * reloads. For example, with now at 1,000,000 ms the elapsed span is 1,000,000 ms, which
     * exceeds any smaller interval.
     */
    protected long getLastGatherEntityInfoTime(Integer uniqueCollectionID) {

    	long retVal = 0;
    	Long lastGatherEntityInfoTime = (Long)this.lastGatherEntityInfoTimes.get(uniqueCollectionID);

    	if (lastGatherEntityInfoTime == null) {

    		this.lastGatherEntityInfoTimes.put(uniqueCollectionID, new Long(retVal));
    	}
    	else retVal = lastGatherEntityInfoTime.longValue();

    	return retVal;
    }

    /**
     * Replacing the map resets every collection's gather time, so the next gather of each one
     * reloads; the cached metadata stays until then.
     */
    public void clearEntityInfo() {

    	debugOut("EntityInfo: clearing the cache");
    	synchronized (lastGatherEntityInfoTimes) { lastGatherEntityInfoTimes = Collections.synchronizedMap(new HashMap()); }
    }

    /**
     * Only this collection's time is removed, so only its next gather reloads.
     */
    public void clearEntityInfo(Integer uniqueCollectionID) {

		if (uniqueCollectionID != null) {

    		debugOut("EntityInfo: clearing the cache for UID=" + uniqueCollectionID);
			this.lastGatherEntityInfoTimes.remove(uniqueCollectionID);
		}
    }

    /**
     * Reloads all metadata once the gather interval has passed and otherwise only loads what is
     * missing. Fields and the stop list are shared; tables, entity types, entity fields and
     * relationships are per collection and are skipped for a null ID. The order matters: types
     * resolve tables, fields attach to types, and relationships resolve types and tables. For
     * example, with an eight-hour interval and a last gather nine hours ago, everything is
     * reloaded.
     */
    public void gatherEntityInfo(Integer uniqueCollectionID) {

        long timeSpan = (System.currentTimeMillis() - getLastGatherEntityInfoTime(uniqueCollectionID));
        boolean reload = (timeSpan > this.msGatherInfoInterval);
        debugOut(timeSpan + " ms passed since the last time the entity info was gathered for UID=" + uniqueCollectionID + ". Reload=" + reload);

        gatherFields(reload);
        gatherStopList(reload);
        if (uniqueCollectionID != null) {

        	gatherTables(uniqueCollectionID, reload);
        	getEntityTypes(uniqueCollectionID, reload);
        	getEntityFields(uniqueCollectionID, reload);
        	gatherEntityRelationships(uniqueCollectionID, reload);
        }

        if (reload && uniqueCollectionID != null) {

    		// The new time is stored after the loaders run, whatever their result, and the derived
    		// caches are dropped so they are rebuilt from the new metadata.
    		this.lastGatherEntityInfoTimes.put(uniqueCollectionID, new Long(System.currentTimeMillis()));
    		clearPreferredEntityTypeID(uniqueCollectionID);
    		clearValueTerms(uniqueCollectionID);
        }
    }

    /**
     * Loads the stop list when reloading or when none is held; a failure is logged and the old
     * list kept.
     */
    protected void gatherStopList(boolean reload) {

		if (reload || stopList == null) {
        	try {

        		stopList = TrinityIndexer.getStopList(getDatabaseConnector());
      		}
        	catch (Exception e) {

        		debugOut("Exception in gatherStopList():\n" +
        			InsightUtilities.getStackTrace(e));
        	}
        }
    }

    /**
     * Loads the shared field list when reloading or when none is held.
     */
    protected void gatherFields(boolean reload) {

		if (reload || fields == null) {

    		fields = medeBackend.getFieldList(null);
        }
    }

    /**
     * Loads the collection's tables from ISTABLES when reloading or when none are cached. An empty
     * result still stores an empty array, so a later call without reload does not query again.
     */
    protected void gatherTables(Integer uniqueCollectionID, boolean reload) {

		if (reload || tables.get(uniqueCollectionID) == null) {

	        debugOut("");
    	    debugOut("Gathering table information.");
        	try {

        		DatabaseConnector dbc = getDatabaseConnector();
				SqlQueryGenerator sqlQueryGenerator = getQueryGenerator();

        	    sqlQueryGenerator.addTable("ISTABLES", null, "*");
   				sqlQueryGenerator.appendToWhere("ISTABLES.UniqueCollectionID = " + uniqueCollectionID);
 
       	        dbc.setQuery(sqlQueryGenerator.getQuery());
            	debugOut("Tables query:\n" + dbc.getQuery());
          	    dbc.runQuery();
	        	Vector temp = new Vector();
            	TrinityTable t;
          	  	debugOut("");

          	  	if (dbc.more()) {

        	        while (dbc.more()) {

          	            t = new TrinityTable();
                        t.tableID = dbc.getIntegerField("TableID");
            	        t.name = dbc.getStringField("TableName");

            	        debugOut("  Table #" + t.tableID + ": " + t.name);

            	        temp.addElement(t);
                	    dbc.next();
           	        }
           	    }
           	    else debugOut("Cannot gather tables from ISTABLES table.");

				dbc.close();

  	         	tables.put(uniqueCollectionID, (TrinityTable[])temp.toArray(
  	         		new TrinityTable[temp.size()]));

          	}
           catch (Exception e) {

                debugOut("Exception while gathering tables:\n" +
                    InsightUtilities.convertStackTraceToString(e));
            }
        }
    }

    /**
     * Refreshes stale metadata first, then returns the cached list.
     */
    public List getEntityTypes(Integer uniqueCollectionID) {

    	gatherEntityInfo(uniqueCollectionID);
        return (List)entityTypes.get(uniqueCollectionID);
    }

    /**
     * Loads entity types of the collection's native template, ordered by display order, display
     * name and ID. Optional flag columns are each read in their own try, so a missing column
     * leaves the flag false. Tables must already be cached because each type resolves its table
     * here. An empty result still stores an empty list.
     */
    public List getEntityTypes(Integer uniqueCollectionID, boolean reload) {

		if (reload || entityTypes.get(uniqueCollectionID) == null) {

	        debugOut("");
    	    debugOut("Gathering entity type information.");
        	DatabaseConnector dbc = getDatabaseConnector();
        	EntityType et;

        	try {

				SqlQueryGenerator sqlQueryGenerator = getQueryGenerator();

				sqlQueryGenerator.addTable("ISENTITYTYPES", null, "*");
				sqlQueryGenerator.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
				sqlQueryGenerator.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID IN (SELECT NativeStandardID FROM IRCOLLECTIONCONFIGURATIONINFO WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID = "+uniqueCollectionID+" AND " +
						"IRCOLLECTIONCONFIGURATIONINFO" + ".VCID = " + prepStringForQuery("NA") + ")");
            	sqlQueryGenerator.addOrderBy("ISENTITYTYPES", "EntityTypeDisplayOrder");
              	sqlQueryGenerator.addOrderBy("ISENTITYTYPES", "EntityTypeDisplayName");
             	sqlQueryGenerator.addOrderBy("ISENTITYTYPES", "EntityTypeID");
        		dbc.setQuery(sqlQueryGenerator.getQuery());
            	debugOut("Entity types query:\n" + dbc.getQuery());
           	    dbc.runQuery();
            	Vector temp = new Vector();
          	  	debugOut("");

          	  	if (dbc.more()) {

	                while (dbc.more()) {

                		boolean isVocab = false;
                		try {
                    		isVocab = dbc.getBooleanField("IsVocabulary");
                    	}
                    	catch (Exception e) {}

                		boolean isDepndnt = false;
                		try {
                    		isDepndnt = dbc.getBooleanField("IsDependent");
                    	}
                    	catch (Exception e) {}

                		boolean isDupeCheck = false;
                		try {
                    		isDupeCheck = dbc.getBooleanField("IsDupeCheckEnabled");
                    	}
                    	catch (Exception e) {}

                		boolean isRefCheck = false;
                		try {
                    		isRefCheck = dbc.getBooleanField("IsRefCheckEnabled");
                    	}
                    	catch (Exception e) {}

                		boolean isPreferred = false;
                		try {
                    		isPreferred = dbc.getBooleanField("IsPreferredEntity");
                    	}
                    	catch (Exception e) {}

                		et = new EntityType(dbc.getIntegerField("EntityTypeID"),
                			dbc.getStringField("EntityTypeName"),
                			dbc.getStringField("EntityTypeDisplayName"),
                			dbc.getIntegerField("EntityTypeDisplayOrder"),
                			dbc.getIntegerField("EntityTableID"),
                			dbc.getStringField("EntityIDColumnName"),
                			dbc.getIntegerField("RestrictionLevel"),
                			isVocab, isDepndnt, isDupeCheck, isRefCheck);
                		et.setPrimaryType(isPreferred);
                		// Resolves through the tables cache, so gatherTables has to run before
                		// this method.
                		et.setTable(getTable(uniqueCollectionID, et.getTableID()));

  						debugOut("  Entity type #" + et.getEntityTypeID() + ": " + et.getName());

                		temp.add(et);
          	            dbc.next();
           	        }
           	   }
           	    else debugOut("  No entity types defined.");

              	entityTypes.put(uniqueCollectionID, temp);
        	}
        	catch (Exception e) {

	            debugOut("Exception while gathering entity type data:\n" +
    	            InsightUtilities.getStackTrace(e));
        	}

			dbc.close();
		}

        return (List)entityTypes.get(uniqueCollectionID);
    }

    /**
     * Refreshes stale metadata first, then returns the cached list.
     */
    public List getEntityFields(Integer uniqueCollectionID) {

    	gatherEntityInfo(uniqueCollectionID);
        return (List)entityFields.get(uniqueCollectionID);
    }

    /**
     * Loads entity fields of the collection's native template when reloading or when the cache is
     * missing or empty. Each field is attached to its entity type and gets a maximum value length:
     * the smallest of its source column, the matching DTVALUES column and
     * IRENTITYCHANGES.ValueChange. For example, lengths 255, 2000 and 1000 give 255, while any
     * unknown length of -1 makes the result -1. A failure while sizing one field sets its length
     * to -1.
     */
    public List getEntityFields(Integer uniqueCollectionID, boolean reload) {

		if (reload || entityFields.get(uniqueCollectionID) == null ||
			((List)entityFields.get(uniqueCollectionID)).size() == 0) {

	        debugOut("");
    	    debugOut("Gathering entity field information.");
        	try {

        		DatabaseConnector dbc = getDatabaseConnector();
				int valueTextLength = getDataColumnLength("DTVALUES", "ValueText", dbc);
				debugOut("DTVALUES.ValueText data length: " + valueTextLength);
				int valueNumberLength = getDataColumnLength("DTVALUES", "ValueNumber", dbc);
				debugOut("DTVALUES.ValueNumber data length: " + valueNumberLength);
				int valueChangeLength = getDataColumnLength("IRENTITYCHANGES", "ValueChange", dbc);
				debugOut("IRENTITYCHANGES.ValueChange data length: " + valueChangeLength);

				SqlQueryGenerator sqlQueryGenerator = getQueryGenerator();

				sqlQueryGenerator.addTable("ISENTITYFIELDS", "*");
				sqlQueryGenerator.addJoin("ISENTITYFIELDS", "ISENTITYTYPES", "EntityTypeID", 0);
				sqlQueryGenerator.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
				sqlQueryGenerator.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID IN (SELECT NativeStandardID FROM IRCOLLECTIONCONFIGURATIONINFO WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID = "+uniqueCollectionID+" AND " +
					"IRCOLLECTIONCONFIGURATIONINFO" + ".VCID = " + prepStringForQuery("NA") + ")");

    	        sqlQueryGenerator.addOrderBy("ISENTITYFIELDS", "EntityTypeID");

  				dbc.setQuery(sqlQueryGenerator.getQuery());
            	dbc.runQuery();

            	Vector temp = new Vector();
	            EntityField ef;

          	  	debugOut("");

          	  	if (dbc.more()) {

					EntityType et;
					// A second connector looks up column lengths while dbc is still iterating over
					// the field rows.
					DatabaseConnector dbc2 = getDatabaseConnector();

	                while (dbc.more()) {

                		String srcHierarchyIDColumnName;
                		String srcHierarchyNodeIDColumnName;

                		try {
                    		srcHierarchyIDColumnName = dbc.getStringField("HierarchyIDColumnName");
                    	}
                    	catch (Exception e) {

                    		srcHierarchyIDColumnName = null;
                    	}

                		try {
                    		srcHierarchyNodeIDColumnName = dbc.getStringField("HierarchyNodeIDColumnName");
                    	}
                    	catch (Exception e) {

                    		srcHierarchyNodeIDColumnName = null;
                    	}

                		boolean alwaysValidate = false;
                		try {
                    		alwaysValidate = dbc.getBooleanField("AlwaysValidateNewValues");
                    	}
                    	catch (Exception e) {}

                		boolean displayInRelatedEntities = false;
                		try {
                			displayInRelatedEntities = dbc.getBooleanField("DisplayInRelatedEntities");
                    	}
                    	catch (Exception e) {}

						ef = new EntityField(dbc.getIntegerField("EntityTypeID"),
   							dbc.getIntegerField("FieldID"),
    	                    dbc.getIntegerField("JoinID"),
    	                    dbc.getIntegerField("FieldTableID"),
    	                    dbc.getStringField("FieldValueColumnName"),
    	                    dbc.getStringField("PreferredValueColumnName"),
    	                    srcHierarchyIDColumnName, srcHierarchyNodeIDColumnName);

    	                ef.setRestrictionLevel(dbc.getIntegerField("RestrictionLevel"));
    	                ef.setRequired(dbc.getBooleanField("IsRequired"));
    	                ef.setIntegerRange(IntegerRange.getIntegerRange(dbc.getFieldByName("IntegerRange")));
    	                ef.setValueListAllowed(dbc.getBooleanField("IsValueListAllowed"));
    	                ef.setMinApprovalToAddValue(dbc.getIntegerField("MinApprovalToAddNewValue"));
    	                ef.setRepeatedValuesAllowed(dbc.getBooleanField("RepeatValuesAllowed"));
    	                ef.setAlwaysValidateNewValue(alwaysValidate);
    	                ef.setDisplayInRelatedEntities(displayInRelatedEntities);

    	     			et = getEntityType(uniqueCollectionID, ef.getEntityTypeID());
    	     			if (et != null) {

    	      				ef.setEntityType(et);
							et.addEntityField(ef);
						}

    	       			ef.setField(getField(ef.getFieldID()));
          				ef.setFieldTable(getTable(uniqueCollectionID, ef.getFieldTableID()));

          				// determine and set the maximum data value length
          				try {

          					int maxLen = -1;
							if (ef.getFieldTable() != null) {

								int fieldColumnLength = getDataColumnLength(ef.getFieldTable().getTableName(),
										ef.getFieldValueColumnName(), dbc2);

								// Fields of type 2 are sized against ValueNumber, all others
								// against ValueText.
								if (ef.getField().getFieldType() == 2)
									maxLen = Math.min(fieldColumnLength, Math.min(valueNumberLength, valueChangeLength));
								else
									maxLen = Math.min(fieldColumnLength, Math.min(valueTextLength, valueChangeLength));
							}
							else {

								// Without a source table only the two value columns limit the
								// length.
								if (ef.getField().getFieldType() == 2)
									maxLen = Math.min(valueNumberLength, valueChangeLength);
								else
									maxLen = Math.min(valueTextLength, valueChangeLength);
							}

							ef.setMaxValueLength(maxLen);
    	        		}
    	        		catch (Exception e) {

    		        		debugOut("Exception while calculating max value length for field: " + ef.getFieldID() +
    		        			"\n" + InsightUtilities.getStackTrace(e));
    		        		ef.setMaxValueLength(-1);
    	        		}

						temp.add(ef);
            	        debugOut("  Entity field # " + temp.size() +
            	        	": " + ef.getEntityType().getName() + ": " + ef.getFieldID() +
            	        	", Max value length: " + ef.getMaxValueLength());

          	            dbc.next();
           	        }
            	}
            	else debugOut("  No entity fields defined.");

            	dbc.close();
         		// Stored even when empty; because an empty list counts as missing, the next call
         		// loads again.
         		entityFields.put(uniqueCollectionID, temp);
        	}
        	catch (Exception e) {

	            debugOut("Exception while gathering entity field data:\n" +
    	            InsightUtilities.getStackTrace(e));
        	}
		}

        return (List)entityFields.get(uniqueCollectionID);
    }

    /**
     * Loads relationships of the collection's native template when reloading or when none are
     * cached. The optional flags default to false and -1 when their columns cannot be read. Entity
     * types and the source map table are resolved from the caches, so types and tables must be
     * gathered first.
     */
    protected void gatherEntityRelationships(Integer uniqueCollectionID, boolean reload) {

		if (reload || entityRelations.get(uniqueCollectionID) == null ||
			((List)entityRelations.get(uniqueCollectionID)).size() == 0) {

	        debugOut("");
    	    debugOut("Gathering entity relationship information.");
        	try {

        		DatabaseConnector dbc = getDatabaseConnector();
				SqlQueryGenerator sqlQueryGenerator = getQueryGenerator();
 				sqlQueryGenerator.addTable("ISENTITYRELATIONSHIPS", "*");
 				sqlQueryGenerator.addJoin("ISENTITYRELATIONSHIPS", "ISENTITYTYPES", "EntityTypeID", 0);
 				sqlQueryGenerator.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
				sqlQueryGenerator.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID IN (SELECT NativeStandardID FROM IRCOLLECTIONCONFIGURATIONINFO WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID = "+uniqueCollectionID+" AND " +
						"IRCOLLECTIONCONFIGURATIONINFO" + ".VCID = " + prepStringForQuery("NA") + ")");
  				dbc.setQuery(sqlQueryGenerator.getQuery());
            	dbc.runQuery();

            	Vector temp = new Vector();
	            EntityRelationship er;

          	  	debugOut("");

          	  	if (dbc.more()) {

	                while (dbc.more()) {

	                	boolean publishRelatedMedia = false;
	                	try {

	                		publishRelatedMedia = dbc.getBooleanField("PublishRelatedMedia");
	                	}
	                	catch (Exception e) {}

	                	int relatedEntitiesAllowed = -1;
	                	try {

	                		relatedEntitiesAllowed = dbc.getIntegerField("RelatedEntitiesAllowed");
	                	}
	                	catch (Exception e) {}

						er = new EntityRelationship(dbc.getIntegerField("EntityTypeID"),
        					dbc.getIntegerField("RelEntityTypeID"),
        					dbc.getIntegerField("JoinID"),
        					dbc.getIntegerField("SourceMapTableID"),
        					publishRelatedMedia, relatedEntitiesAllowed);

     					er.setEntityType(getEntityType(uniqueCollectionID, er.getEntityTypeID()));
     					er.setRelEntityType(getEntityType(uniqueCollectionID, er.getRelEntityTypeID()));
     					er.setSourceMapTable(getTable(uniqueCollectionID, er.getSourceMapTableID()));

						temp.add(er);

						debugOut("  Entity relationship # " + temp.size() +
	            	        ": " + ((er.getEntityType() == null) ? ("[" + er.getEntityTypeID() + "]") : (er.getEntityType().getName())) +
	            	        " to " + ((er.getRelEntityType() == null) ? ("[" + er.getRelEntityTypeID() + "]") : (er.getRelEntityType().getName())));

          	            dbc.next();
           	        }

				}
            	else debugOut("  No entity relationships defined.");

				dbc.close();
         		// Stored even when empty; an empty list counts as missing, so the next gather
         		// loads again.
         		entityRelations.put(uniqueCollectionID, temp);
        	}
        	catch (Exception e) {

	            debugOut("Exception while gathering entity relationship data:\n" +
    	            InsightUtilities.getStackTrace(e));
        	}
		}
    }


    /**
     * Every connector in this class comes from the backend.
     */
    protected DatabaseConnector getDatabaseConnector() {

    	return medeBackend.getDatabaseConnector();
    }

    /**
     * Query generators are taken fresh for each statement, since sub-clauses are appended and
     * removed on them.
     */
    protected SqlQueryGenerator getQueryGenerator() {

    	return medeBackend.getQueryGenerator();
    }

    protected SqlQueryGenerator getQueryGeneratorUtil() {

    	return medeBackend.getQueryGeneratorUtil();
    }

    protected String escapeQuotes(String str) {

    	return medeBackend.escapeQuotes(str);
	}

    protected String prepStringForQuery(String str) {

    	return medeBackend.prepStringForQuery(str);
	}

    /**
     * Checks that the text parses as a BigDecimal and returns the trimmed text unchanged, so "
     * 3.50 " becomes "3.50", not "3.5". Text such as "12a" throws NumberFormatException to the
     * caller, and null returns null.
     */
    private static String toNumericLiteral(String str) {

    	if (str == null) return null;
    	String trimmed = str.trim();
    	new BigDecimal(trimmed);
    	return trimmed;
    }
}
