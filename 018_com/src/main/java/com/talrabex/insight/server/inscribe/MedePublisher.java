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
  *	This thread publishes committed entity changes to the inverted data and
  * to the source data.  During publishing the ancestors of the changed
  * entities are gathered, the affected entities are flattened, the legacy
  * tables are updated, term indexing is triggered, and the changes are pushed
  * to the source data.  Publishing can be done immediately or asynchronously
  * at a fixed interval.<p>
  *
  * The thread is stopped using the setStillNeeded(boolean) method.
  *
  @see MedeConnector
  */
public class MedePublisher
	extends Thread
	implements InsightTableNames
{

	/** The build date of this publisher. */
	public static final String BUILD_DATE = "1Dec2011";

	/** The default interval for publishing entity changes. */
	public static final long DEFAULT_PUBLISH_CHANGES_INTERVAL = 1000 * 60 * 5;	// 5 minutes

	/** The default interval for gathering entity type, field, and relationship info. */
	public static final long DEFAULT_GATHER_INFO_INTERVAL = 1000 * 60 * 60 * 8;	// 8 hours

	/** Blocking is the default publish mode. */
	public static final boolean DEFAULT_PUBLISH_CHANGES_BLOCK_MODE = true;

	/** The default number of changed entities to publish in a block. */
	public static final int DEFAULT_PUBLISH_CHANGES_BATCH_SIZE = 0;

	/** Default term processor publish mode. */
	public static final int DEFAULT_PUBLISH_TERM_INDEX_MODE = 1;

	/** The default interval to process partially committed terms. */
	public static final long DEFAULT_PUBLISH_TERM_INDEX_INTERVAL = 0;

	/** Build the e2e map table from scratch (true) or use copy tables (false). */
	protected static final boolean USE_TEMP_TABLES = false;

	protected MedeConnector medeBackend = null;

	/**
	  * Writes a debug message at the default level.
	  *
	  * @param s The message.
	  */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	/**
	  * Writes a debug message at the given level.
	  *
	  * @param s The message.
	  * @param level The debug level.
	  */
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("MedePublisher: " + s, level);
	}

	/**
	  * Writes an empty debug line.
	  */
	public static void newLine()
	{
		Debug.debugOut("", Debug.MEDIUM);
	}

	/**
	  * Gets the fully qualified class name of this publisher.
	  *
	  * @return The class name.
	  */
	public static String getClassName()
	{
		return "com.talrabex.insight.server.inscribe.MedePublisher";
	}

	/**
	  * Constructs a MedePublisher.
	  *
	  * @param medeBackend The MEDE backend connector.
	  */
	public MedePublisher(MedeConnector medeBackend)
	{
		this(
			medeBackend,
			DEFAULT_PUBLISH_CHANGES_INTERVAL,
			DEFAULT_GATHER_INFO_INTERVAL,
			DEFAULT_PUBLISH_CHANGES_BLOCK_MODE,
			DEFAULT_PUBLISH_CHANGES_BATCH_SIZE,
			DEFAULT_PUBLISH_TERM_INDEX_MODE,
			DEFAULT_PUBLISH_TERM_INDEX_INTERVAL,
			null,
			null);
	}

	/**
	  * Constructs a MedePublisher.
	  *
	  * @param medeBackend The MEDE backend connector.
	  * @param msPublishChangesInterval The asynchronous publishing interval in
	  * milliseconds.
	  * @param msGatherInfoInterval The interval between gathering entity
	  * related information in milliseconds.
	  * @param isPublishBlocking Is saving and term processing blocking (true)
	  * or not blocking (false)?
	  * @param publishBatchSize The number of entity changes per publishImmediately
	  * call.
	  * @param termProcessingMode The term processing mode.
	  * @param termProcessingInterval The interval between term processing of
	  * partially committed terms in milliseconds.
	  * @param termProcessingFirstTime The time to run the first scheduled
	  * processing of partially committed terms.
	  * @param server The smart server instance.
	  */
	public MedePublisher(
		MedeConnector medeBackend,
		long msPublishChangesInterval,
		long msGatherInfoInterval,
		boolean isPublishBlocking,
		int publishBatchSize,
		int termProcessingMode,
		long termProcessingInterval,
		Calendar termProcessingFirstTime,
		InsightSmartServer server)
	{
		this.medeBackend = medeBackend;
		this.msPublishChangesInterval = msPublishChangesInterval;
		this.msGatherInfoInterval = msGatherInfoInterval;
		this.isPublishBlocking = isPublishBlocking;
		this.publishBatchSize = publishBatchSize;
		this.termIndexingMode = termProcessingMode;
		this.termIndexingInterval = termProcessingInterval;
		this.termIndexingFirstTime = termProcessingFirstTime;
		this.server = server;

		medeBackend.setMedePublisher(this);

		newLine();
		dcMappings = new DiacriticMappings();
		newLine();
		// Mappings that load empty are dropped to null, which the field-change commit tests to
		// skip normalization.
		if (!dcMappings.hasMappings())
		{
			debugOut("No DiacriticMappings found.");
			dcMappings = null;
		}
		else debugOut("DiacriticMappings found.");

		//mode 2 processes partially committed terms in the background
		if (termProcessingMode == MedeTermProcessor.TERM_INDEX_BACKGROUND) {
			// Scheduling happens only in background mode and only with a positive interval.
			if (termProcessingInterval > 0) MedeTermProcessorScheduler.schedule(termProcessingFirstTime, termProcessingInterval);
		}
		else {
			// Other modes zero the interval so that isTermProcessingScheduled reports false.
			this.termIndexingInterval = 0;
		}

	} // end constructor()

	/**
	  * Clears the cached terms for a particular collection.
	  *
	  * @param uniqueCollectionID The unique collection ID.
	  */
	protected void clearValueTerms(Integer uniqueCollectionID)
	{
		if (uniqueCollectionID != null) valueTerms.remove(uniqueCollectionID);
	}

	/**
	  * Gets the cached terms for a particular collection and value if
	  * they exist.
	  *
	  * @param uniqueCollectionID The unique collection ID.
	  * @param valueID The value ID
	  * @param value The full value string.
	  */
	protected Vector getValueTerms(Integer uniqueCollectionID, long valueID, String value)
	{
		//only values of 50 characters or more are cached
		if (value.length() < 50) return null;

		if (uniqueCollectionID == null) return null;
		// A linear scan over at most 301 entries per collection.
		Vector collectionValueTerms = (Vector)valueTerms.get(uniqueCollectionID);
		if (collectionValueTerms == null) return null;

		//look for this value ID in the cache
		for (int i = 0; i < collectionValueTerms.size(); i++)
		{
			ValueTermDetails vtd = (ValueTermDetails)collectionValueTerms.elementAt(i);
			if (valueID == vtd.getValueID()) return vtd.getTerms();
		}

		//didnt find it
		return null;
	}

	/**
	  * Stores a value's terms in the cache for a particular collection.
	  *
	  * @param uniqueCollectionID The unique collection ID.
	  * @param valueID The value ID.
	  * @param value The full value string.
	  * @param terms The value's parsed terms.
	  */
	protected void putValueTerms(Integer uniqueCollectionID, long valueID, String value, Vector terms)
	{
		//only values of 50 characters or more are cached
		if (value.length() < 50) return;

		if (uniqueCollectionID == null) return;

		//build the ValueTermDetails object
		ValueTermDetails vtd = new ValueTermDetails(valueID, terms);

		//get the collection's cached value terms
		Vector collectionValueTerms = (Vector)valueTerms.get(uniqueCollectionID);
		// Once a collection holds 301 entries, each add first drops the oldest, so the list stays
		// at 301. A list of exactly 300 is not over the limit and grows to 301. The same value ID
		// can be stored twice, in which case lookups return the older entry.
		if (collectionValueTerms == null)
		{
			//none found, so add one
			collectionValueTerms = new Vector(1);
			collectionValueTerms.addElement(vtd);
			valueTerms.put(uniqueCollectionID, collectionValueTerms);
		}
		else if (collectionValueTerms.size() > 300)
		{
			//limit the cache size, FIFO style
			collectionValueTerms.removeElementAt(0);
			collectionValueTerms.addElement(vtd);
			valueTerms.put(uniqueCollectionID, collectionValueTerms);
		}
		else collectionValueTerms.addElement(vtd);

	} // end putValueTerms()

	/**
	  * Clears the cached preferred EntityTypeID for a particular collection.
	  *
	  * @param uniqueCollectionID The unique collection ID.
	  */
	protected void clearPreferredEntityTypeID(Integer uniqueCollectionID)
	{
		if (uniqueCollectionID != null) preferredEntityTypeIDs.remove(uniqueCollectionID);
	}

	/**
	  * Gets the preferred entity type ID for the given collection.
	  * Used for getting the object IDs.  If it cannot be determined then
	  * EntityIndexer.DEFAULT_OBJ_ENTITY_TYPE_ID is returned.
	  *
	  * @return The preferred entity type ID for the given collection.
	  */
	protected int getPreferredEntityTypeID(Integer uniqueCollectionID)
	{
		int entityTypeID = EntityIndexer.DEFAULT_OBJ_ENTITY_TYPE_ID;

		// A null collection ID is never cached, so it is looked up on every call.
		Integer preferredEntityTypeID = null;
		if (uniqueCollectionID != null) preferredEntityTypeID = (Integer)preferredEntityTypeIDs.get(uniqueCollectionID);
		if (preferredEntityTypeID == null)
		{
			DatabaseConnector connector = null;
			try
			{
				//get a reusable connector to save some time
				connector = getDatabaseConnector();
				SqlQueryGenerator query = getQueryGenerator();

				entityTypeID = TrinityConnector.getPreferredEntityTypeID(uniqueCollectionID, connector, query);
				if (uniqueCollectionID != null) preferredEntityTypeIDs.put(uniqueCollectionID, new Integer(entityTypeID)); //cache it
				debugOut("Stored preferredEntityTypeID into cache: " + entityTypeID);
			}
			catch (Exception exc)
			{
				// On failure the default type ID is returned and nothing is cached, so the next
				// call tries again.
				debugOut("Exception while getting \"preferred\" entity type ID:\n" +
					InsightUtilities.getStackTrace(exc) );
			}
			finally
			{
				if (connector != null) connector.close();
			}
		}
		else
		{
			entityTypeID = preferredEntityTypeID.intValue();
			debugOut("Returning preferredEntityTypeID from cache: " + entityTypeID);
		}

		return entityTypeID;
	}

	/**
	  * Run loop.  Publishes any committed changes of all collections to the
	  * inverted data and the source data at the publish changes interval.
	  */
	public void run() {

		System.out.println("");
		System.out.println("MedePublisher: Started. (interval " + msPublishChangesInterval + "ms)" +
			", (GatherInfo interval " + msGatherInfoInterval + "ms)" +
			", (Blocking " + isPublishBlocking + ")" +
			", (Batch size " + publishBatchSize + ")" +
			", (Term Indexing Mode " + termIndexingMode + ")" +
			", (Term Indexing Interval " + termIndexingInterval + ")" +
			", (Term Indexing Firsttime " + (termIndexingFirstTime != null ? termIndexingFirstTime.toString() : "none") + ")"
			);
		System.out.println("MedePublisher: Build of "+BUILD_DATE);
		System.out.println("");

		//run until shutdown is requested
		while (stillNeeded) {

			//sleep for a little bit
			try { sleep(msPublishChangesInterval); }
			catch (Exception exc) {}
			// With no server the loop just keeps sleeping. The sleep comes first, so the first
			// round starts one interval after the thread starts, 300,000 ms by default.
			// setStillNeeded(false) is seen only between rounds, so shutdown can take up to a full
			// interval plus one publishing round.
			if (server == null) continue;

			//publish any committed changes for defined collections
			Iterator uidIt = server.getUniqueCollectionIDs().iterator();
			while (uidIt.hasNext())
			{
				Integer uniqueCollectionID = (Integer)uidIt.next();
				// Passes block=false, so a collection already being published is skipped this
				// round.
				publishImmediately(uniqueCollectionID, false);
			}

		}
	}

	/**
	  * Synchronously publishes any committed changes for a single collection.
	  * If blocking, this call waits for any current publishing to finish
	  * prior to starting.
	  *
	  * @param uniqueCollectionID The collection ID for which we're to publish
	  * changes.
	  * @param block The block flag. If true, wait for the lock; if false, give
	  * up when this collection is already being published.
	  */
	public void publishImmediately(Integer uniqueCollectionID, boolean block)
	{
		//if this isnt a blocking publisher, then we'll never block no matter what.
		if (!isPublishBlocking) block = false;

		debugOut("in publishImmediately(). Block=" + block);
		boolean lockObtained = false;
		try
		{
			// There is a single publish lock for all collections; the stored collection ID only
			// records which one holds it. A non-blocking call therefore gives up only when its own
			// collection is being published. While a different collection holds the lock, it keeps
			// polling every 100 ms.
			while (!getPublishChangesLock(uniqueCollectionID))
			{
				if (!block && isPublishing(uniqueCollectionID)) {
					//the publisher is busy publishing changes for this collection
					//and we're not blocking, so bail out.
					debugOut("Already publishing changes to this collection.");
					return;
				}
				try { Thread.sleep(100); }
				catch (InterruptedException iexc) { }
			}
			lockObtained = true;

			long timer = System.currentTimeMillis();

			//publish committed changes to the inverted data
			List changedObjectIDs = new Vector(1);
			List committedChanges = publishChangesToInvertedData(uniqueCollectionID, changedObjectIDs);
			if (committedChanges == null) committedChanges = new Vector();

			//publish committed changes back to the source
			committedChanges.addAll(publishChangesToSourceData(uniqueCollectionID));

			//the entities touched by the published changes
			List processedEntityKeys = Entity.getUniqueEntityKeyList(committedChanges);

			//now that the changes have been published, we can mark them committed fully
			debugOut("Marking eligible changes fully committed.");
			// Runs only after both the inverted-data and source-data passes of this call have
			// finished.
			medeBackend.markChangesFullyCommitted(uniqueCollectionID);

			//unlock any expired/obsolete locked entities
			debugOut("Unlocking expired/obsolete entity locks.");
			medeBackend.unlockEntities(processedEntityKeys);

			//clear the appropriate server internal caches
			if (processedEntityKeys != null && processedEntityKeys.size() > 0)
			{
				server.clearEntityCaches();
			}

			//update any changed object thumbs with updated field values
			if (InsightUtilities.isNonEmpty(changedObjectIDs))
			{
				// The thumbnail refresh runs on its own thread and gets this same changedObjectIDs
				// list. It can still be running after the lock is released and the next
				// collection's publishing has begun.
				Runnable r = new Runnable() {
					public void run() {
						server.updateServerThumbnailCaches(uniqueCollectionID, changedObjectIDs);
					}
				};
				new Thread(r).start();
			}

			debugOut("Time spent in publishImmediately: " + (System.currentTimeMillis() - timer));
		}
		finally
		{
			// Only a call that actually took the lock releases it, so the early return above
			// leaves a lock held by another publishing call untouched.
			if (lockObtained) releasePublishChangesLock();
		}

	} // end publishImmediately()

	/**
	  * Processes any partially committed terms for all collections if in a
	  * deferred term processing mode.
	  */
	public void processPartiallyCommittedTerms() {
		if (termIndexingMode == MedeTermProcessor.TERM_INDEX_OFF) return;
		// Does nothing when term indexing is off, and otherwise visits every collection of the
		// server.
		Iterator uidIt = server.getUniqueCollectionIDs().iterator();
		while (uidIt.hasNext())
		{
			Integer uniqueCollectionID = (Integer)uidIt.next();
			try
			{
				// Polls every 100 ms until the shared publish lock is free, so collections are
				// processed one at a time under it.
				while (!getPublishChangesLock(uniqueCollectionID))
				{
					try { Thread.sleep(100); }
					catch (InterruptedException iexc) { }
				}
				processPartiallyCommittedTerms(uniqueCollectionID);
			}
			finally
			{
				releasePublishChangesLock();
			}
		}
	}

	/**
	  * Processes any partially committed terms for a specified collection.
	  *
	  * @param uniqueCollectionID The collection ID for which we're to process
	  * terms.
	  */
	public void processPartiallyCommittedTerms(Integer uniqueCollectionID)
	{
		List committedChanges = null;
		MutableObject mQuery = new MutableObject();
		MutableBoolean haveMore = new MutableBoolean(true);

		//search for eligible entity changes in this collection
		while (haveMore.getValue())
		{
			//get list of ECLs that are partially committed
			List eligibleChangeLists = medeBackend.getEntityChangeListsPartiallyCommitted(uniqueCollectionID, mQuery, haveMore, publishBatchSize);
			if (eligibleChangeLists == null || eligibleChangeLists.size() <= 0) break;
			DatabaseConnector connector = getDatabaseConnector();
			try
			{
				//make sure we have the freshest set of collection data
				gatherEntityInfo(uniqueCollectionID);

				committedChanges = new Vector(1);
				// fieldIDs stays null, so background processing reindexes every field of the
				// affected entities.
				List fieldIDs = null;

				//loop through the eligible change-lists gathering all of the
				//changes from each
				for (int i = 0; ((eligibleChangeLists != null) && (i < eligibleChangeLists.size())); i++)
				{
					EntityChangeList ecl = (EntityChangeList)eligibleChangeLists.get(i);
					List changes = ecl.getEntityChanges();
					for (int j = 0; ((changes != null) && (j < changes.size())); j++)
					{
						committedChanges.add((EntityChange)changes.get(j));
					}
				}

				if (committedChanges.size() > 0)
				{
					//get any ancestors of the entities affected by the changes
					List ancestors = getAllEntityAncestors(uniqueCollectionID, committedChanges);

					List entitySubClauseList = MedeConnector.createEntitiesSubClauseList(ancestors, "");

					//gather the object IDs too
					List changedObjects = new Vector(1);
					List changedObjectIDs = new Vector(1);
					int preferredEntityTypeID = getPreferredEntityTypeID(uniqueCollectionID);
					for (int i = 0; i < ancestors.size(); i++)
					{
						EntityKey key = (EntityKey)ancestors.get(i);
						if (key.getEntityTypeID() == preferredEntityTypeID)
						{
							changedObjects.add(key);
							Long objectID = new Long(key.getEntityID());
							if (!changedObjectIDs.contains(objectID))
							{
								changedObjectIDs.add(objectID);
							}
						}
					}

					List objectsSubClauseList = null;
					List objectIDStrList = null;
					if ((changedObjects != null) && (changedObjects.size() > 0))
					{
						objectsSubClauseList = MedeConnector.createEntitiesSubClauseList(changedObjects, "");
						objectIDStrList = InsightUtilities.getListStringList(changedObjectIDs, 50);
					}

					List changeIDStrList = null;
					List changeIDs = new Vector(committedChanges.size());
					for (int i = 0; i < committedChanges.size(); i++)
					{
						changeIDs.add(new Long(((EntityChange)committedChanges.get(i)).getChangeID()));
					}
					changeIDStrList = InsightUtilities.getListStringList(changeIDs, 50);

					//hand this over to the background term processing
					MedeTermProcessorDetails medeTermProcessorDetails = new MedeTermProcessorDetails(this, uniqueCollectionID, entitySubClauseList, fieldIDs, objectsSubClauseList, objectIDStrList, changeIDStrList);
					// Goes to the background processor, whereas the publish path calls
					// prepareAndProcessTermIndexing.
					MedeTermProcessor.prepareAndProcessTermIndexingInBackground(medeTermProcessorDetails);
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in processPartiallyCommittedTerms():\n" +
					InsightUtilities.getStackTrace(exc));
			}
			catch (Error err)
			{
				debugOut("Error in processPartiallyCommittedTerms():\n" +
					InsightUtilities.getStackTrace(err));
			}
			connector.close();
		}
	}

	/**
	  * Returns whether this term processor is processing in the background or not.
	  *
	  * @return true if this term processor is built for background processing of partially committed terms, false if not.
	  */
	public boolean isTermProcessingInBackground() {
		return (termIndexingMode == MedeTermProcessor.TERM_INDEX_BACKGROUND);
	}

	public boolean isTermProcessingScheduled() {
		// True only in background mode with a positive interval, because the constructor zeroes
		// the interval in every other mode.
		return (termIndexingInterval > 0);
	}

	/**
	  * Returns whether this publisher is currently publishing changes or not.
	  *
	  * @return true if publishing, false if not.
	  */
	public boolean isPublishing()
	{
		return isPublishChangesLock.getValue();
	} // end isPublishing()

	/**
	  * Returns whether this publisher is currently publishing changes for the
	  * given collection or not.
	  *
	  * @return true if publishing for the given collection, false if not.
	  */
	public boolean isPublishing(Integer uniqueCollectionID)
	{
		if (isPublishing())
		{
			// A null collection ID never matches, even while the lock is held for null.
			Integer publishingUniqueCollectionID = (Integer)isPublishChangesLockUID.getValue();
			return ((uniqueCollectionID != null) && (publishingUniqueCollectionID != null) && uniqueCollectionID.equals(publishingUniqueCollectionID));
		}
		else return false;
	}

	/**
	  * Acquire the publish changes lock.  Make sure to release it after
	  * finishing the work.
	  *
	  * @return true if the lock was acquired by the calling thread, false if not.
	  */
	public boolean getPublishChangesLock(Integer uniqueCollectionID)
	{
		boolean lockObtained = false;
		// The test and the set happen under the flag's monitor, so only one caller can win. The
		// lock is not reentrant: a second call by the holder returns false.
		synchronized (isPublishChangesLock)
		{
			if (!isPublishChangesLock.getValue())
			{
				isPublishChangesLock.setValue(true);
				isPublishChangesLockUID.setValue(uniqueCollectionID);
				lockObtained = true;
			}
		}
		return lockObtained;
	}

	/**
	  * Release the publish changes lock to allow committed changes to be published again.
	  * Use this method after acquiring the lock using getPublishChangesLock().
	  */
	public void releasePublishChangesLock()
	{
		// There is no owner check here, so any caller releases the lock, and the recorded
		// collection ID is cleared with it.
		synchronized (isPublishChangesLock)
		{
			if (isPublishChangesLock.getValue())
			{
				isPublishChangesLock.setValue(false);
				isPublishChangesLockUID.setValue(null);
			}
		}
	}

	/**
	  * If set to false, will cause the shutdown of the MedePublisher.
	  *
	  * @param needed The new flag value.
	  */
	public void setStillNeeded(boolean needed) {
		stillNeeded = needed;
	}

	/**
	  * Gets the length of the given data column.
	  *
	  * @param tableName The table for which the desired data column is to be checked
	  * @param columnName The mapped name of the desired data column
	  *
	  * @return -1 on failure, otherwise the column length
	  */
	protected int getDataColumnLength(String tableName, String columnName, DatabaseConnector connector)
	{
		int colLength = -1;

		// Example key: table DTVALUES, column ValueText gives "[TAB]DTVALUES[COL]ValueText". Only
		// positive lengths are cached, so a result of 0 or -1 is looked up again on the next call.
		String keyString = "[TAB]" + tableName + "[COL]" + columnName;
		Integer dataColumnLength = (Integer)dataColumnLengths.get(keyString);
		if (dataColumnLength == null)
		{
			//try to find the column length
			colLength = SqlQueryGenerator.getDataColumnLength(tableName, columnName, connector);
			if (colLength > 0)
			{
				dataColumnLengths.put(keyString, new Integer(colLength));
			}
		}
		else colLength = dataColumnLength.intValue();

		return colLength;
	}

	private void doFlatObjectDataPopulation
	(
		Integer uniqueCollectionID,
		List thumbFields,
		List sortFields,
		int maxChars,
		List changedObjectIDs,
		DatabaseConnector connector
	)
	{
		// Returns without touching anything when there are no object IDs.
		List objectIDStrList = InsightUtilities.getListStringList(changedObjectIDs, 50);
		if ((objectIDStrList == null) || InsightUtilities.isEmpty((String)objectIDStrList.get(0))) return;
		if (connector == null) connector = getDatabaseConnector();
		try
		{
			//generate the object records holding the data column values
			TrinityFlatObjectRecord objRec = null;
			Map objRecords = new TreeMap();
			// A record is created for every changed object first, so an object with no matching
			// values still has its old row deleted and a fresh one written.
			for (int i = 0; i < (changedObjectIDs != null ? changedObjectIDs.size() : 0); i++)
			{
				objRec = TrinityIndexer.getFlatObjectRecord(objRecords, (Long)changedObjectIDs.get(i), thumbFields, sortFields);
			}

			//run through all the values for each object
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable(tableValueToObjectMap, null, "ObjectID");
			query.addTable(tableValues, null, new String[] { "FieldID", "ValueText", "ValueNumber" });
			query.addTable("IRTYPES", null, "TypeCode");
			query.addJoin(tableValueToObjectMap, tableValues, "ValueID", 0);
			query.addJoin(tableValues, "IRFIELDS", "FieldID", 0);
			query.addJoin("IRFIELDS", "FieldType", "IRTYPES", "TypeID", 0);
			query.appendToWhere
			(
				"(" +
				TrinityConnector.createFieldIDClause((Vector)thumbFields, (Vector)sortFields, tableValues) +
				" AND (" + tableValues + ".UniqueCollectionID = " + uniqueCollectionID + ")" +
				" AND (" + tableValueToObjectMap + ".Preferred = 1)" +
				" AND (" + tableValues + ".Enabled = 1)" +
				")"
			);
			connector = getDatabaseConnector();
			for (int i = 0; i < objectIDStrList.size(); i++)
			{
				String objectIDStr = (String)objectIDStrList.get(i);
				// The chunk's IN clause is appended, the query text is taken, and the clause is
				// removed again, so the base conditions are reused for each chunk.
				int whereId = query.appendToWhere("ObjectID IN (" + objectIDStr + ")");
				String valuesQuery = query.getQuery(true);
				connector.setQuery(valuesQuery);
				debugOut("Values query:\n" + valuesQuery);
				debugOut("");
				query.removeWhereAppendage(whereId);
				connector.runQuery();
				while (connector.more())
				{
					objRec = TrinityIndexer.getFlatObjectRecord(objRecords, new Long(connector.getLongField("ObjectID")), thumbFields, sortFields);
					objRec.addFieldValue
					(
						connector.getIntegerField("FieldID"),
						InsightDataAnchor.getPlainText(TrinityConnector.getFieldValue(connector)),
						maxChars
					);
					connector.next();
				}
				connector.close();
			}

			// Old rows are deleted only after every read has succeeded. An exception during the
			// reads leaves DTFLATOBJECTDATA unchanged.
			for (int i = 0; i < objectIDStrList.size(); i++)
			{
				String objectIDStr = (String)objectIDStrList.get(i);
				connector.setQuery("DELETE FROM DTFLATOBJECTDATA" +
					" WHERE ObjectID IN (" + objectIDStr + ")");
				debugOut("Remove changed objects from DTFLATOBJECTDATA:\n" +
					connector.getQuery());
				connector.runUpdateQuerySafe();
				connector.close();
			}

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
			debugOut("Exception in doFlatObjectDataPopulation():\n" +
				InsightUtilities.getStackTrace(exc));
		}
		connector.close();
	}

	/**
	  * Publishes any newly committed changes for a given collection to the
	  * inverted data.  Term reindexing is also triggered when changes of
	  * particular types are committed.
	  *
	  * @param uniqueCollectionID The collection for which changes are to be
	  * committed.
	  * @param masterChangedObjectIDs The list of object IDs affected by the
	  * committing of all of the changes.
	  *
	  * @return The list of committed changes successfully committed to the inverted data.
	  */
	public List publishChangesToInvertedData(Integer uniqueCollectionID, List masterChangedObjectIDs)
	{
		List masterCommittedChanges = null;
		List committedChanges = null;
		long startTime = System.currentTimeMillis();
		long prevTime = startTime;
		debugOut("Searching for changes ready for inverted data commit.");
		// mQuery and haveMore are handed back to the backend on every call. The loop ends when
		// haveMore turns false or a page comes back empty.
		MutableObject mQuery = new MutableObject();
		MutableBoolean haveMore = new MutableBoolean(true);

		//search for eligible entity changes in this collection
		while (haveMore.getValue())
		{
			//get list of ECLs to be committed
			List eligibleChangeLists = medeBackend.getEntityChangeListsToCommit(uniqueCollectionID, true, false, mQuery, haveMore, publishBatchSize);
			// A null or empty page ends the loop even if haveMore is still true.
			if (eligibleChangeLists == null || eligibleChangeLists.size() <= 0) break;
			long nextTime = System.currentTimeMillis();
			prevTime = nextTime;
			// Each page gets its own connector. It is closed after the page, because both catch
			// blocks fall through to the close.
			DatabaseConnector connector = getDatabaseConnector();
			try
			{
				//make sure we have the freshest set of collection data
				gatherEntityInfo(uniqueCollectionID);

				committedChanges = new Vector(1);
				boolean doFieldTermindexing = true;
				List fieldIDs = new Vector(1);				//track the IDs of changed fields
				List valueIDs = new Vector(1);				//and track the valueIDs as well
				MutableBoolean doDirectUpdate = new MutableBoolean(true);
				Map fieldChangeMap = new TreeMap();

				//loop through the eligible change-lists gathering all of the
				//committed changes from each
				for (int i = 0; ((eligibleChangeLists != null) && (i < eligibleChangeLists.size())); i++)
				{
					EntityChangeList ecl = (EntityChangeList)eligibleChangeLists.get(i);
					List changes = ecl.getEntityChanges();
					for (int j = 0; ((changes != null) && (j < changes.size())); j++)
					{
						//branch out for the particular change category so we can publish
						//to the inverted data appropriately
						EntityChange aChange = (EntityChange)changes.get(j);

						if (aChange.getChangeCategory() == EntityChange.CATEGORY_ENTITY_IMPORT)
						{
							//entity add
							if (invertedDataCommitEntityAddChange(uniqueCollectionID, (EntityAddChange)aChange, connector))
							{
								committedChanges.add(aChange);
							}
						}
						else if (aChange.getChangeCategory() == EntityChange.CATEGORY_FIELD_CHANGE)
						{
							//entity field
							if (invertedDataCommitEntityFieldChange(uniqueCollectionID, (EntityFieldChange)aChange, connector, doDirectUpdate, fieldChangeMap, valueIDs))
							{
								committedChanges.add(aChange);
								if (doFieldTermindexing)
								{
									Integer fieldID = new Integer(((EntityFieldChange)aChange).getFieldID());
									if (!fieldIDs.contains(fieldID))
									{
										fieldIDs.add(fieldID);
									}
								}
							}
							else {
								// A failed field change turns off both the field restriction and
								// the direct update for the whole batch, since its field was never
								// added to fieldIDs.
								doFieldTermindexing = false;
								doDirectUpdate.setValue(false);
							}
						}
						else if (aChange.getChangeCategory() == EntityChange.CATEGORY_ENTITY_MAP_CHANGE)
						{
							//entity map
							if (invertedDataCommitEntityMapChange(uniqueCollectionID, (EntityMapChange)aChange, connector))
							{
								committedChanges.add(aChange);
								doDirectUpdate.setValue(false);

								//field term indexing is kept only for map adds from a
								//non-dependent entity to a dependent entity
								if (((EntityMapChange)aChange).getChangeType() != EntityChange.CHANGE_TYPE_NEW)
								{
									doFieldTermindexing = false;
								}
								else if (doFieldTermindexing)
								{
									EntityType entityType = getEntityType(uniqueCollectionID, ((EntityMapChange)aChange).getEntityTypeID());
									// An entity type that cannot be found is treated like a
									// dependent parent and ends the field restriction.
									if (entityType == null || entityType.isDependent())
									{
										doFieldTermindexing = false;
									}
									else
									{
										entityType = getEntityType(uniqueCollectionID, ((EntityMapChange)aChange).getRelatedEntityTypeID());
										if (entityType == null || !entityType.isDependent()) doFieldTermindexing = false;
									}
								}
							}
							else doFieldTermindexing = false;
						}
						else if (aChange.getChangeCategory() == EntityChange.CATEGORY_ENTITY_MEDIA_MAP_CHANGE)
						{
							//entity media map; skip the commit if already committed into the source data
							if (aChange.isSourceDataCommit() || invertedDataCommitEntityMediaMapChange(uniqueCollectionID, (EntityMediaMapChange)aChange, connector))
							{
								committedChanges.add(aChange);
								doFieldTermindexing = false;
								doDirectUpdate.setValue(false);
							}
						}
						else if (aChange.getChangeCategory() == EntityChange.CATEGORY_ENTITY_DELETE)
						{
							//entity delete
							if (invertedDataCommitEntityDelete(uniqueCollectionID, aChange, connector))
							{
								committedChanges.add(aChange);
								doFieldTermindexing = false;
								doDirectUpdate.setValue(false);
							}
						}
					}
				}
				nextTime = System.currentTimeMillis();
				prevTime = nextTime;

				//restrict the term indexing to the changed fields and values
				//only when their number is small enough
				if (doFieldTermindexing)
				{
					// Example: 3 changed fields with 250 value IDs keep the field restriction but
					// drop the value restriction. 0 or 101 fields drop both, so every field and
					// value of the ancestors is cleared and reindexed.
					if ((fieldIDs.size() < 1) || (fieldIDs.size() > 100))
					{
						doFieldTermindexing = false;
						fieldIDs = null;
						valueIDs = null;
					}
					else if ((valueIDs.size() < 1) || (valueIDs.size() > 100))
					{
						//dont restrict the term processing based on value IDs
						valueIDs = null;
					}
				}
				else
				{
					fieldIDs = null;
					valueIDs = null;
				}

				// A direct update rewrites the flattened copies of an old value to the new value
				// in one UPDATE, instead of clearing and reflattening the ancestors. It survives
				// only if every committed change in the batch was a field change, each entity had
				// exactly one delete followed by one add, and no normalized variant was written.
				// Example: deleting value 17 and then adding value 42 for entity (3, 9) leaves the
				// map entry old 17, new 42.
				directUpdateCheck: //checks if a direct update of the related entity values is possible
				{
					if (doDirectUpdate.getValue())
					{
						if (fieldChangeMap.isEmpty())
						{
							doDirectUpdate.setValue(false);
						}
						Iterator itr = fieldChangeMap.keySet().iterator();
						while (itr.hasNext())
						{
							Entity entity = (Entity)itr.next();
							EntityFieldChangeDetails entityFieldChangeDetails = (EntityFieldChangeDetails)fieldChangeMap.get(entity);
							// An entity whose delete got no matching add still has new value ID 0,
							// and that blocks the direct update for the whole batch.
							if (entityFieldChangeDetails == null || entityFieldChangeDetails.getNewValueID() == 0)
							{
								//no replacement value for this entity
								doDirectUpdate.setValue(false);
								break directUpdateCheck;
							}
							try
							{
								int valueCount = 0;
								// The UPDATE further down matches on ValueID across the whole
								// collection. It is therefore used only when no entity still maps
								// the old value natively; otherwise the flattened copies belonging
								// to those entities would be switched as well.
								connector.setQuery
								(
									"SELECT COUNT(*) AS ValueCount FROM " + tableValueToEntityMap +
										" WHERE ValueID = " + entityFieldChangeDetails.getOldValueID() +
										" AND (RelEntityTypeID = 0 OR RelEntityID = 0)" +
										" AND UniqueCollectionID = " + uniqueCollectionID
								);
								connector.runQuerySafe();
								if (connector.more())
								{
									valueCount = connector.getIntegerField("ValueCount");
								}
								connector.close();
								if (valueCount > 0)
								{
									//the old value is still mapped natively, so it can't be replaced directly
									doDirectUpdate.setValue(false);
									break directUpdateCheck;
								}
							}
							catch(Throwable exc)
							{
								// Any failure of the count query falls back to the
								// clear-and-reflatten path.
								doDirectUpdate.setValue(false);
								connector.close();
								break directUpdateCheck;
							}
						}
					}
				}

				if (committedChanges.size() > 0)
				{
					if (masterCommittedChanges == null) masterCommittedChanges = committedChanges;
					else masterCommittedChanges.addAll(committedChanges);

					// Changes are marked committed before ancestors, flattening and legacy tables
					// are processed. An exception after this point is logged and does not unmark
					// them.
					medeBackend.markChangesCommitted(committedChanges, true, false, isTermProcessingInBackground());
					nextTime = System.currentTimeMillis();
					prevTime = nextTime;

					//get any ancestors of the entities affected by the changes
					List ancestors = getAllEntityAncestors(uniqueCollectionID, committedChanges);
					nextTime = System.currentTimeMillis();
					prevTime = nextTime;

					List entitySubClauseList = MedeConnector.createEntitiesSubClauseList(ancestors, "");
					nextTime = System.currentTimeMillis();
					prevTime = nextTime;

					if (doDirectUpdate.getValue())
					{
						//replace the old value IDs of the related entity values with the new ones
						Iterator itr = fieldChangeMap.keySet().iterator();
						while (itr.hasNext())
						{
							Entity entity = (Entity)itr.next();
							EntityFieldChangeDetails entityFieldChangeDetails = (EntityFieldChangeDetails)fieldChangeMap.get(entity);
							if (entityFieldChangeDetails == null)
							{
								continue;
							}
							debugOut("Updating related entity values of ancestors.");
							connector.setQuery
							(
								"UPDATE " + tableValueToEntityMap +
								" SET ValueID = " + entityFieldChangeDetails.getNewValueID() +
								" WHERE ValueID = " + entityFieldChangeDetails.getOldValueID() +
								" AND (RelEntityTypeID > 0 OR RelEntityID > 0)" +
								" AND UniqueCollectionID = " + uniqueCollectionID
							);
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
					else
					{
						debugOut("Clearing related entity values of ancestors.");
						// Native rows are written with both related columns 0, so the "> 0 OR > 0"
						// test selects only flattened copies. When valueIDs is set, only those
						// values are cleared, matching the restriction handed to the flattening
						// below.
						for (int i = 0; i < entitySubClauseList.size(); i++)
						{
							String entitySubClause = (String)entitySubClauseList.get(i);
							connector.setQuery
							(
								"DELETE FROM " + tableValueToEntityMap +
								" WHERE (RelEntityTypeID > 0 OR RelEntityID > 0)" +
								" AND (" + entitySubClause + ")" +
								" AND UniqueCollectionID = " + uniqueCollectionID +
								(valueIDs != null ? " AND ValueID IN (" + InsightUtilities.getListString(valueIDs) + ")" : "")
							);
							debugOut("Delete related entity values of ancestors cmd:\n" + connector.getQuery());
							connector.runUpdateQuerySafe();
							connector.close();
						}
						debugOut("\n\n\n***");
						nextTime = System.currentTimeMillis();
						debugOut("*** Total time to clear related entity values of ancestors: " + (nextTime - prevTime));
						prevTime = nextTime;
						debugOut("***\n\n\n");

						// This must follow the delete above, because flattening writes fresh
						// related-value rows that the delete would otherwise remove.
						doEntityFlattening(uniqueCollectionID, ancestors, valueIDs);

						debugOut("\n\n\n***");
						nextTime = System.currentTimeMillis();
						debugOut("*** Total time to flatten the affected entities: " + (nextTime - prevTime));
						prevTime = nextTime;
						debugOut("***\n\n\n");
					}

					List changedObjects = new Vector(1);
					List changedObjectIDs = new Vector(1);
					int preferredEntityTypeID = getPreferredEntityTypeID(uniqueCollectionID);
					// Only ancestors of the preferred entity type count as objects for the legacy
					// tables and thumbnails, and each object ID is kept once. Example: ancestors
					// (5,10), (7,3) and (5,10) with preferred type 5 give object IDs [10].
					for (int i = 0; i < ancestors.size(); i++)
					{
						EntityKey key = (EntityKey)ancestors.get(i);
						if (key.getEntityTypeID() == preferredEntityTypeID)
						{
							changedObjects.add(key);
							Long objectID = new Long(key.getEntityID());
							if (!changedObjectIDs.contains(objectID))
							{
								changedObjectIDs.add(objectID);
								// Collects object IDs across all batches for the caller's
								// thumbnail refresh.
								if (!masterChangedObjectIDs.contains(objectID))
								{
									masterChangedObjectIDs.add(objectID);
								}
							}
						}
					}

					nextTime = System.currentTimeMillis();
					prevTime = nextTime;
					List objectsSubClauseList = null;
					List objectIDStrList = null;
					if ((changedObjects != null) && (changedObjects.size() > 0))
					{
						objectsSubClauseList = MedeConnector.createEntitiesSubClauseList(changedObjects, "");
						objectIDStrList = InsightUtilities.getListStringList(changedObjectIDs, 50);

						debugOut("Clearing legacy table " + tableValueToObjectMap + " of changed objects.");
						// The legacy rows are cleared and then rebuilt from tableValueToEntityMap
						// after flattening, so they pick up the freshly flattened related values
						// too.
						for (int i = 0; i < objectIDStrList.size(); i++)
						{
							String objectIDStr = (String)objectIDStrList.get(i);
							connector.setQuery
							(
								"DELETE FROM " + tableValueToObjectMap +
								" WHERE ObjectID IN (" + objectIDStr + ")" +
								(valueIDs != null ? " AND ValueID IN (" + InsightUtilities.getListString(valueIDs) + ")" : "")
							);
							debugOut("Remove changed objects from " + tableValueToObjectMap + ":\n" + connector.getQuery());
							connector.runUpdateQuerySafe();
							connector.close();
						}
						debugOut("\n\n\n***");
						nextTime = System.currentTimeMillis();
						debugOut("*** Total time to clear legacy table ValueToObjectMap: " + (nextTime - prevTime));
						prevTime = nextTime;
						debugOut("***\n\n\n");

						//now, repopulate the legacy table for the changed objects
						debugOut("Updating legacy table " + tableValueToObjectMap + ".");
						for (int i = 0; i < objectsSubClauseList.size(); i++)
						{
							String objectsSubClause = (String)objectsSubClauseList.get(i);
							// Grouping is filled from RelEntityID. Native rows, whose RelEntityID
							// is 0, get grouping 0, and a flattened row gets the ID of the related
							// entity it came from.
							connector.setQuery
							(
								"INSERT INTO " + tableValueToObjectMap +
								" (UniqueCollectionID, ValueID, ObjectID, Grouping, DisplayOrder, Preferred)" +
								" SELECT DISTINCT UniqueCollectionID" +
								", ValueID" +
								", EntityID AS ObjectID" +
								", CAST(RelEntityID AS INTEGER)" +
								", DisplayOrder" +
								", Preferred" +
								" FROM " + tableValueToEntityMap +
								" WHERE (" + objectsSubClause + ")" +
								" AND UniqueCollectionID = " + uniqueCollectionID +
								(valueIDs != null ? " AND ValueID IN (" + InsightUtilities.getListString(valueIDs) + ")" : "")
							);
							debugOut("Update " + tableValueToObjectMap + " command:\n" + connector.getQuery());

							//retry without CAST if the database rejects it
							try
							{
								connector.runUpdateQuerySafe();
							}
							catch(JdbcConnectorError jerr)
							{
								// Only a JdbcConnectorError on the CAST form leads to the uncast
								// retry. If the retry also fails, that error is not caught here
								// and ends the batch in the outer catch.
								debugOut("CAST is not supported.  Trying the query without CAST");
								connector.setQuery
								(
									"INSERT INTO " + tableValueToObjectMap +
									" (UniqueCollectionID, ValueID, ObjectID, Grouping, DisplayOrder, Preferred)" +
									" SELECT DISTINCT UniqueCollectionID" +
									", ValueID" +
									", EntityID AS ObjectID" +
									", RelEntityID" +
									", DisplayOrder" +
									", Preferred" +
									" FROM " + tableValueToEntityMap +
									" WHERE (" + objectsSubClause + ")" +
									" AND UniqueCollectionID = " + uniqueCollectionID +
									(valueIDs != null ? " AND ValueID IN (" + InsightUtilities.getListString(valueIDs) + ")" : "")
								);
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

						//refresh the flat object data of the changed objects
						DatabaseConnector fieldConnector = getDatabaseConnector();
						doFlatObjectDataPopulation(
							uniqueCollectionID,
							TrinityIndexer.getBrowserThumbFields(uniqueCollectionID, connector, fieldConnector),
							TrinityIndexer.getBrowserSortFields(uniqueCollectionID, connector, fieldConnector),
							30, changedObjectIDs, connector);
						fieldConnector.close();
						debugOut("\n\n\n***");
						nextTime = System.currentTimeMillis();
						debugOut("*** Total time to update table TABLE_FLAT_OBJECT_DATA: " + (nextTime - prevTime));
						prevTime = nextTime;
						debugOut("***\n\n\n");

						debugOut("Clearing legacy table " + tableObjectToImageMap + " of changed objects.");
						for (int i = 0; i < objectIDStrList.size(); i++)
						{
							String objectIDStr = (String)objectIDStrList.get(i);
							connector.setQuery
							(
								"DELETE FROM " + tableObjectToImageMap +
								" WHERE ObjectID IN (" + objectIDStr + ")"
							);
							debugOut("Remove changed objects from " + tableObjectToImageMap + ":\n" + connector.getQuery());
							connector.runUpdateQuerySafe();
							connector.close();
						}
						debugOut("\n\n\n***");
						nextTime = System.currentTimeMillis();
						debugOut("*** Total time to clear legacy table ObjectToImageMap: " + (nextTime - prevTime));
						prevTime = nextTime;
						debugOut("***\n\n\n");

						debugOut("Updating legacy table " + tableObjectToImageMap + ".");
						for (int i = 0; i < objectsSubClauseList.size(); i++)
						{
							String objectsSubClause = (String)objectsSubClauseList.get(i);
							// ObjectToImageMap is rebuilt from the entity media table for the
							// changed objects only. Media on a related entity reaches it only
							// where copyRelatedMediaMappingChanges has already copied the mapping
							// to the object.
							connector.setQuery
							(
								"INSERT INTO " + tableObjectToImageMap +
								" (ObjectID, ImageID)" +
								" SELECT DISTINCT EntityID AS ObjectID" +
								", MediaID AS ImageID" +
								" FROM " + tableEntityToMediaMap +
								" WHERE (" + objectsSubClause + ")"
							);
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

					List changeIDStrList = null;
					// Change IDs are passed along only in background mode. Otherwise
					// changeIDStrList stays null all the way to markChangesCommittedFullState.
					if (isTermProcessingInBackground())
					{
						List changeIDs = new Vector(committedChanges.size());
						for (int i = 0; i < committedChanges.size(); i++)
						{
							changeIDs.add(new Long(((EntityChange)committedChanges.get(i)).getChangeID()));
						}
						changeIDStrList = InsightUtilities.getListStringList(changeIDs, 50);
					}

					//pass this stuff into the term indexing
					MedeTermProcessorDetails medeTermProcessorDetails = new MedeTermProcessorDetails(this, uniqueCollectionID, entitySubClauseList, fieldIDs, objectsSubClauseList, objectIDStrList, changeIDStrList);
					// Term indexing runs last because it parses values as they stand after the
					// value, flattening and legacy updates above.
					MedeTermProcessor.prepareAndProcessTermIndexing(medeTermProcessorDetails);
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in publishChangesToInvertedData():\n" +
					InsightUtilities.getStackTrace(exc));
			}
			catch (Error err)
			{
				debugOut("Error in publishChangesToInvertedData():\n" +
					InsightUtilities.getStackTrace(err));
			}
			connector.close();
		}
		debugOut("Total inverted data publishing time: " + (System.currentTimeMillis() - startTime));
		if (masterCommittedChanges == null) masterCommittedChanges = new Vector(1);
		return masterCommittedChanges;
	}

	/**
	  * Commmits a new entity creation to the inverted data.
	  *
	  * @param uniqueCollectionID The collection in which the operation is occurring.
	  * @param change The change that is to be committed.
	  * @param connector A reusable connector.
	  *
	  * @return true if the change was committed successfully, false if not.
	  */
	protected boolean invertedDataCommitEntityAddChange(Integer uniqueCollectionID, EntityAddChange change, DatabaseConnector connector)
	{
		boolean succeeded = false;
		if (change != null)
		{
			if (connector == null) connector = getDatabaseConnector();
			try
			{
				debugOut("Committing to inverted data: " + change);

				//database insert the new row
				StringBuffer fields = new StringBuffer();
				StringBuffer values = new StringBuffer();
				SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
				sqlGenUtil.appendFieldAndValue(fields, "UniqueCollectionID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, uniqueCollectionID.intValue());
				sqlGenUtil.appendFieldAndValue(fields, "EntityTypeID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, change.getEntityTypeID());
				sqlGenUtil.appendFieldAndValue(fields, "EntityID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, change.getEntityID());
				connector.setQuery("INSERT INTO ISCOLLECTIONENTITYMAP (" + fields + ") VALUES (" + values + ")");
				connector.runUpdateQuerySafe();
				succeeded = true;
			}
			catch (Error err)
			{
				debugOut("Error in invertedDataCommitEntityAddChange():\n" +
					InsightUtilities.getStackTrace(err));
				succeeded = false;
			}
			catch (Exception exc)
			{
				debugOut("Exception in invertedDataCommitEntityAddChange():\n" +
					InsightUtilities.getStackTrace(exc));
				succeeded = false;
			}
			finally
			{
				if (connector != null) connector.close();
			}
		}
		return succeeded;
	}

	/**
	  * Commmits a field value change to the inverted data.
	  *
	  * @param uniqueCollectionID The collection in which the operation is occurring.
	  * @param change The change that is to be committed.
	  * @param connector A reusable connector.
	  *
	  * @return true if the change was committed successfully, false if not.
	  */
	protected boolean invertedDataCommitEntityFieldChange(Integer uniqueCollectionID, EntityFieldChange change, DatabaseConnector connector, MutableBoolean doDirectUpdate, Map fieldChangeMap, List valueIDs)
	{
		boolean succeeded = false;
		if (change != null)
		{
			if (connector == null) connector = getDatabaseConnector();
			try
			{
				debugOut("Committing to inverted data: " + change);
				String normalizedVersion = change.getValueChange();
				if (dcMappings != null)
				{
					normalizedVersion = dcMappings.normalize(normalizedVersion);
				}
				// With no entity field configured for this type and field, eField is null. The
				// resulting exception is caught below and leaves the change uncommitted.
				EntityField eField = getEntityField(uniqueCollectionID, change.getEntityTypeID(), change.getFieldID());
				com.talrabex.insight.server.Field field = getField(change.getFieldID());
				long valueID = 0;
				if (change.getChangeType() == EntityChange.CHANGE_TYPE_NEW)
				{
					//add the new value's entity mapping
					valueID = addValueMapping(uniqueCollectionID, InsightUtilities.truncate(change.getValueChange(), eField.getMaxValueLength()), change.getEntityTypeID(), change.getEntityID(), field, "0", true, true);
					// Zero is addValueMapping's failure result. Throwing here makes the change
					// count as not committed.
					if (valueID == 0) throw new IllegalStateException("Value mapping could not be written.");
					Long valueIDL = new Long(valueID);
					if (!valueIDs.contains(valueIDL)) {
						valueIDs.add(valueIDL);
					}
					// When normalization alters the text, the normalized form is mapped as well,
					// disabled and non-preferred. Two value IDs for one change rule out the
					// one-to-one swap a direct update needs.
					if (normalizedVersion != null && !normalizedVersion.equals(change.getValueChange()))
					{
						//also map the normalized version as a disabled, non-preferred value
						doDirectUpdate.setValue(false);
						valueID = addValueMapping(uniqueCollectionID, InsightUtilities.truncate(normalizedVersion, eField.getMaxValueLength()), change.getEntityTypeID(), change.getEntityID(), getField(change.getFieldID()), "0", false, false);
						if (valueID == 0) throw new IllegalStateException("Value mapping could not be written.");
						valueIDL = new Long(valueID);
						if (!valueIDs.contains(valueIDL)) {
							valueIDs.add(valueIDL);
						}
					}
					succeeded = true;
					if (valueID == 0) {
						doDirectUpdate.setValue(false);
					} else if (doDirectUpdate.getValue()) {
						Entity entity = new Entity(change.getEntityTypeID(), change.getEntityID());
						Iterator itr = fieldChangeMap.keySet().iterator();
						while (itr.hasNext())
						{
							Entity entity1 = (Entity)itr.next();
							EntityFieldChangeDetails entityFieldChangeDetails = (EntityFieldChangeDetails)fieldChangeMap.get(entity1);
						}
						// Pairs this add with the delete recorded earlier in the batch for the
						// same entity, so the delete has to come first in change order. An add
						// with no recorded delete, or a second add, turns the direct update off.
						EntityFieldChangeDetails entityFieldChangeDetails = (EntityFieldChangeDetails)fieldChangeMap.get(entity);
						if (entityFieldChangeDetails == null) {
							//no matching value delete for this entity
							doDirectUpdate.setValue(false);
						} else if (entityFieldChangeDetails.getNewValueID() > 0) {
							//multiple value adds for the same entity
							doDirectUpdate.setValue(false);
						} else {
							entityFieldChangeDetails.setNewValueID(valueID);
						}
					}
				}
				else if (change.getChangeType() == EntityChange.CHANGE_TYPE_DELETED)
				{
					//remove the value mapping
					valueID = removeValueMapping(uniqueCollectionID, InsightUtilities.truncate(change.getValueChange(), eField.getMaxValueLength()), change.getEntityTypeID(), change.getEntityID(), getField(change.getFieldID()), "0", true);
					// removeValueMapping returns 0 when the value row is not found. The change is
					// still reported as committed.
					Long valueIDL = new Long(valueID);
					if (!valueIDs.contains(valueIDL)) {
						valueIDs.add(valueIDL);
					}
					if (normalizedVersion != null && !normalizedVersion.equals(change.getValueChange()))
					{
						//also unmap the normalized version
						doDirectUpdate.setValue(false);
						valueID = removeValueMapping(uniqueCollectionID, InsightUtilities.truncate(normalizedVersion, eField.getMaxValueLength()), change.getEntityTypeID(), change.getEntityID(), getField(change.getFieldID()), "0", false);
						valueIDL = new Long(valueID);
						if (!valueIDs.contains(valueIDL)) {
							valueIDs.add(valueIDL);
						}
					}
					succeeded = true;
					// With no known value ID there is nothing to swap, so the direct update is
					// turned off.
					if (valueID == 0) {
						doDirectUpdate.setValue(false);
					} else if (doDirectUpdate.getValue()) {
						Entity entity = new Entity(change.getEntityTypeID(), change.getEntityID());
						// The first delete for an entity is recorded with new value ID 0 until its
						// add arrives. A second delete for the same entity would make the swap
						// ambiguous, so it turns the direct update off.
						if (fieldChangeMap.containsKey(entity)) {
							doDirectUpdate.setValue(false);
						}else {
							fieldChangeMap.put(entity, new EntityFieldChangeDetails(valueID, 0));
						}
					}
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in invertedDataCommitEntityFieldChange():\n" +
					InsightUtilities.getStackTrace(exc));
				succeeded = false;
			}
			connector.close();
		}
		return succeeded;
	}

	/**
	  * Commmits an entity mapping change to the inverted data.
	  *
	  * @param uniqueCollectionID The collection in which the operation is occurring.
	  * @param change The change that is to be committed.
	  * @param connector A reusable connector.
	  *
	  * @return true if the change was committed successfully, false if not.
	  */
	protected boolean invertedDataCommitEntityMapChange(Integer uniqueCollectionID, EntityMapChange change, DatabaseConnector connector)
	{
		boolean succeeded = false;
		if (change != null)
		{
			if (connector == null) connector = getDatabaseConnector();
			try
			{
				debugOut("Committing to inverted data: " + change);
				if (change.getChangeType() == EntityChange.CHANGE_TYPE_NEW)
				{
					//make the new entity mapping
					//database insert the new row
					StringBuffer fieldList = new StringBuffer();
					StringBuffer valueList = new StringBuffer();
					SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
					sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, uniqueCollectionID.toString());
					sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, change.getEntityTypeID());
					sqlGenUtil.appendFieldAndValue(fieldList, "EntityID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, change.getEntityID());
					sqlGenUtil.appendFieldAndValue(fieldList, "RelEntityTypeID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, change.getRelatedEntityTypeID());
					sqlGenUtil.appendFieldAndValue(fieldList, "RelEntityID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, change.getRelatedEntityID());
					connector.setQuery("INSERT INTO " + tableEntityToEntityMap + " (" + fieldList.toString() + ")" + " VALUES (" + valueList.toString() + ")");
					debugOut("New entity-to-entity mapping cmd:\n" + connector.getQuery());
					connector.runUpdateQuery();
					succeeded = true;
				}
				else if (change.getChangeType() == EntityChange.CHANGE_TYPE_DELETED)
				{
					//remove the entity mapping
					connector.setQuery("DELETE FROM " + tableEntityToEntityMap +
						" WHERE EntityTypeID = " + change.getEntityTypeID() +
						" AND EntityID = " + change.getEntityID() +
						" AND RelEntityTypeID = " + change.getRelatedEntityTypeID() +
						" AND RelEntityID = " + change.getRelatedEntityID());
					debugOut("Remove entity-to-entity mapping cmd:\n" + connector.getQuery());
					connector.runUpdateQuery();

					//if this related entity is dependent, then we can remove it
					//via its own simple delete process.
					EntityType depEntityType = getEntityType(uniqueCollectionID, change.getRelatedEntityTypeID());
					// Unmapping a dependent entity also deletes the entity itself, through the
					// same path as an explicit entity delete.
					if (depEntityType != null && depEntityType.isDependent())
					{
						EntityChange deleteChange = new EntityChange(EntityChange.getNextTempChangeID(),
							4, 2, 1,
							change.getApprovalLevel(), false, false,
							change.getRelatedEntityTypeID(), change.getRelatedEntityID(),
							change.getUserID(), change.getTimeStamp());
						invertedDataCommitEntityDelete(uniqueCollectionID, deleteChange, connector);
					}

					succeeded = true;
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in invertedDataCommitEntityMapChange():\n" +
					InsightUtilities.getStackTrace(exc));
				succeeded = false;
			}
			connector.close();
		}
		return succeeded;
	}

	/**
	  * Commmits an entity media mapping change to the inverted data.
	  *
	  * @param uniqueCollectionID The collection in which the operation is occurring.
	  * @param change The change that is to be committed.
	  * @param connector A reusable connector.
	  *
	  * @return true if the change was committed successfully, false if not.
	  */
	protected boolean invertedDataCommitEntityMediaMapChange(Integer uniqueCollectionID, EntityMediaMapChange change, DatabaseConnector connector)
	{
		boolean succeeded = false;
		if (change != null)
		{
			if (connector == null) connector = getDatabaseConnector();
			try
			{
				debugOut("Committing to inverted data: " + change);
				if (change.getChangeType() == EntityChange.CHANGE_TYPE_NEW)
				{
					//make the new entity/media mapping
					//database insert the new row
					StringBuffer fieldList = new StringBuffer();
					StringBuffer valueList = new StringBuffer();
					SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
					sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, change.getEntityTypeID());
					sqlGenUtil.appendFieldAndValue(fieldList, "EntityID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, change.getEntityID());
					sqlGenUtil.appendFieldAndValue(fieldList, "MediaID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, change.getMediaID()+"");
					connector.setQuery("INSERT INTO " + tableEntityToMediaMap + " (" + fieldList.toString() + ")" + " VALUES (" + valueList.toString() + ")");
					debugOut("New entity-to-media mapping cmd:\n" + connector.getQuery());
					connector.runUpdateQuery();
					succeeded = true;
				}
				else if (change.getChangeType() == EntityChange.CHANGE_TYPE_DELETED)
				{
					//remove the entity/media mapping
					connector.setQuery("DELETE FROM " + tableEntityToMediaMap +
						" WHERE EntityTypeID = " + change.getEntityTypeID() +
						" AND EntityID = " + change.getEntityID() +
						" AND MediaID = " + change.getMediaID());
					debugOut("Remove entity-to-media mapping cmd:\n" + connector.getQuery());
					connector.runUpdateQuery();
					succeeded = true;
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in invertedDataCommitEntityMediaMapChange():\n" +
					InsightUtilities.getStackTrace(exc));
				succeeded = false;
			}
			connector.close();

			//Copy media mapping changes to the primary entity if the
			//publishRelatedMedia property is true for this relationship.
			int primaryEntityTypeID = getPreferredEntityTypeID(uniqueCollectionID);
			EntityRelationship entityRelationship = getEntityRelationship(uniqueCollectionID, primaryEntityTypeID, change.getEntityTypeID());
			if ((entityRelationship != null) && (entityRelationship.getPublishRelatedMedia()))
			{
				copyRelatedMediaMappingChanges(change, primaryEntityTypeID);
			}
		}

		return succeeded;
	}

	/**
	  * Commmits related entity media mapping changes to the primary entities
	  * related to the given child entity.
	  *
	  * @param change The media mapping change of the related entity.
	  * @param primaryEntityTypeID The primary entity type ID of the inverted data.
	  *
	  * @return true if the change was committed successfully, false if not.
	  */
	protected boolean copyRelatedMediaMappingChanges(EntityMediaMapChange change, int primaryEntityTypeID)
	{
		boolean succeeded = false;
		DatabaseConnector connector = null;
		try
		{
			try
			{
				debugOut("Copying related media mapping changes.");
				connector = getDatabaseConnector();
				if (change.getChangeType() == EntityChange.CHANGE_TYPE_NEW)
				{
					//Map the media to every primary entity that is related to this entity,
					//all in one INSERT ... SELECT.
					StringBuffer insertQuery = new StringBuffer();
					// Copies the new media to every primary entity that relates to this entity.
					// The join needs the related entity's own mapping row for this media, so this
					// has to run after the inverted-data insert of that row. The media ID is bound
					// as a query parameter.
					insertQuery.append("INSERT INTO " + tableEntityToMediaMap + "(EntityTypeID, EntityID, MediaID) ");

					insertQuery.append("SELECT " +
										primaryEntityTypeID + " AS EntityTypeID, " +
										tableEntityToEntityMap + ".EntityID AS EntityID, " +
										change.getMediaID() + " AS MediaID ");
					insertQuery.append("FROM " +
										tableEntityToEntityMap + ", " +
										tableEntityToMediaMap);
					insertQuery.append(" WHERE ("+
										tableEntityToEntityMap + ".RelEntityTypeID = " + tableEntityToMediaMap + ".EntityTypeID" +
										" AND " +
										tableEntityToEntityMap + ".RelEntityID = " + tableEntityToMediaMap + ".EntityID " +
										") AND (" +
										tableEntityToEntityMap + ".EntityTypeID = " + primaryEntityTypeID + ") " +
										"AND (" +
										tableEntityToEntityMap + ".RelEntityTypeID = " + change.getEntityTypeID() + ") " +
										"AND (" +
										tableEntityToEntityMap + ".RelEntityID = " + change.getEntityID() + ") " +
										"AND (" +
										tableEntityToMediaMap + ".MediaID = ?)");

					connector.setQuery(insertQuery.toString(), new Long(change.getMediaID()));
					debugOut("Copy related media mappings query:\n" + connector.getQuery());

					// If the insert fails, -1 is what gets logged, and the copy is still reported
					// as successful.
					int rowsInserted = -1;
					try{
					  rowsInserted = connector.runUpdateQuerySafe();
					}
					catch(JdbcConnectorError jdbcErr) {
						debugOut("JdbcConnectorError while copying related media mappings: " + jdbcErr);
					}
					debugOut("Rows inserted = " + rowsInserted);
					succeeded = true;
				}
				else if (change.getChangeType() == EntityChange.CHANGE_TYPE_DELETED)
				{
					//First select the primary entity media mappings to remove,
					//then delete them in one query.
					StringBuffer selectQuery = new StringBuffer();
					// Selects the primary entities' own mappings of this media, limited to
					// primaries related to the changed entity.
					selectQuery.append	("SELECT " +
										primaryEntityTypeID + " AS EntityTypeID, " +
										tableEntityToEntityMap + ".EntityID AS EntityID, " +
										change.getMediaID() + " AS MediaID ");
					selectQuery.append("FROM " +
										tableEntityToEntityMap + ", " +
										tableEntityToMediaMap);
					selectQuery.append(" WHERE ("+
										tableEntityToEntityMap + ".EntityTypeID = " + tableEntityToMediaMap + ".EntityTypeID" +
										" AND " +
										tableEntityToEntityMap + ".EntityID = " + tableEntityToMediaMap + ".EntityID " +
										") AND (" +
										tableEntityToEntityMap + ".EntityTypeID = " + primaryEntityTypeID + ") " +
										"AND (" +
										tableEntityToEntityMap + ".RelEntityTypeID = " + change.getEntityTypeID() + ") " +
										"AND (" +
										tableEntityToEntityMap + ".RelEntityID = " + change.getEntityID() +
										") AND (" +
										tableEntityToMediaMap + ".MediaID = " + change.getMediaID() +
										")");

					//Store the useful data from the SELECT query.
					Vector mappingDataRows = new Vector();

					//execute the query...
					connector.setQuery(selectQuery.toString());
					debugOut("Select parent media mappings query:\n" + connector.getQuery());
					connector.runQuery();

					//gather each row's EntityTypeID, EntityID, MediaID
					while (connector.more()) {
						// A row that fails to read is logged and skipped, and the rows read before
						// and after it are still deleted.
						try {
							long [] mappingData = new long[3];
							mappingData[0] = (long)connector.getIntegerField("EntityTypeID");
							mappingData[1] = connector.getLongField("EntityID");
							mappingData[2] = connector.getLongField("MediaID");

							//store this data
							mappingDataRows.addElement(mappingData);

						}
						catch(Exception exc) {
							debugOut("Exception getting existing parent entity media mappings:\n"+InsightUtilities.getStackTrace(exc));
						}

						//move to the next row
						connector.next();
					}

					//make sure we got some rows!
					if(mappingDataRows.size() > 0) {
						//build one delete query for all of the mapping data rows
						StringBuffer deleteQuery = new StringBuffer("DELETE FROM " + tableEntityToMediaMap + " WHERE (");

						// Each selected row adds one OR term, and with no rows the delete is
						// skipped entirely. Example: rows (5,10,7) and (5,11,7) give WHERE
						// ((EntityTypeID=5 AND EntityID=10 AND MediaID=7) OR (EntityTypeID=5 AND
						// EntityID=11 AND MediaID=7)).
						for(int i = 0; i < mappingDataRows.size(); i++) {
							long [] mappingData = (long [])mappingDataRows.elementAt(i);

							if(i > 0) deleteQuery.append(" OR ");
							deleteQuery.append
							(
								"(EntityTypeID=" + mappingData[0] +
								" AND EntityID=" + mappingData[1] +
								" AND MediaID=" + mappingData[2] + ")"
							);

						}
						deleteQuery.append(")");

						connector.setQuery(deleteQuery.toString());
						debugOut("Delete parent media mappings query:\n" + connector.getQuery());
						int rowsDeleted = -1;
						try {
							rowsDeleted = connector.runUpdateQuerySafe();
						}
						catch(JdbcConnectorError jdbcErr) {
							debugOut("JdbcConnectorError while deleting parent media mappings: " + jdbcErr);
						}
						debugOut("Rows deleted = " + rowsDeleted);
					}
					succeeded = true;
				}

			}
			catch (Exception exc)
			{
				debugOut("Exception in copyRelatedMediaMappingChanges():\n" + InsightUtilities.getStackTrace(exc));
				succeeded = false;
				return succeeded;
			}
			succeeded = true;
		}
		finally {
			connector.close();
		}
		return succeeded;
	}

	/**
	  * Commmits an entity removal to the inverted data.
	  *
	  * @param uniqueCollectionID The collection in which the operation is occurring.
	  * @param change The change that is to be committed.
	  * @param connector A reusable connector.
	  *
	  * @return true if the change was committed successfully, false if not.
	  */
	protected boolean invertedDataCommitEntityDelete(Integer uniqueCollectionID, EntityChange change, DatabaseConnector connector)
	{
		boolean succeeded = false;
		if (change != null)
		{
			if (connector == null) connector = getDatabaseConnector();
			try
			{
				if (change.getChangeCategory() == EntityChange.CATEGORY_ENTITY_DELETE)
				{
					// Rows are removed from values, terms, entity links and media first, and
					// ISCOLLECTIONENTITYMAP last. The value delete covers rows where this entity
					// is the owner, the related source of a flattened copy, or the parent.
					debugOut("Committing to inverted data: [ETID: " + change.getEntityTypeID() + ", EID: " + change.getEntityID() + "]-DELETE ENTITY");

					//delete all the dependent entities of this one first
					Vector dependents = (Vector)medeBackend.getDependentEntities(change);
					// Dependents are deleted first, recursively and through the same connector,
					// each as a synthetic delete with a temporary change ID. Their results are not
					// checked.
					for (int i = 0; ((dependents != null) && (i < dependents.size())); i++)
					{
						Entity dependentEntity = (Entity)dependents.get(i);

						//build the delete change and do the delete
						EntityChange deleteChange = new EntityChange(EntityChange.getNextTempChangeID(),
							4,
							2,
							1,
							change.getApprovalLevel(),
							false,
							false,
							dependentEntity.getEntityTypeID(),
							dependentEntity.getEntityID(),
							change.getUserID(),
							change.getTimeStamp());

						invertedDataCommitEntityDelete(uniqueCollectionID, deleteChange, connector);
					}

					//remove all value mappings where this entity is the entity, related entity or parent entity
					connector.setQuery
					(
						"DELETE FROM " + tableValueToEntityMap +
						" WHERE ((" +
						"EntityTypeID = " + change.getEntityTypeID() + " AND EntityID = " + change.getEntityID() + ")" +
						" OR (" +
						"RelEntityTypeID = " + change.getEntityTypeID() + " AND RelEntityID = " + change.getEntityID() + ")" +
						" OR (" +
						"ParentEntityTypeID = " + change.getEntityTypeID() + " AND ParentEntityID = " + change.getEntityID() + "))" +
						" AND UniqueCollectionID = " + uniqueCollectionID
					);
					debugOut("Delete from " + tableValueToEntityMap + " cmd:\n" + connector.getQuery());
					connector.runUpdateQuery();
					connector.close();

					//remove its term links
					connector.setQuery
					(
						"DELETE FROM " + tableTermToEntityMap +
						" WHERE EntityTypeID = " + change.getEntityTypeID() +
						" AND EntityID = " + change.getEntityID() +
						" AND UniqueCollectionID = " + uniqueCollectionID
					);
					debugOut("Delete from " + tableTermToEntityMap + " cmd:\n" + connector.getQuery());
					connector.runUpdateQuery();
					connector.close();

					//remove its entity-to-entity related / relating map entries
					connector.setQuery
					(
						"DELETE FROM " + tableEntityToEntityMap +
						" WHERE ((EntityTypeID = " + change.getEntityTypeID() +
						" AND EntityID = " + change.getEntityID() + ")" +
						" OR (RelEntityTypeID = " + change.getEntityTypeID() +
						" AND RelEntityID = " + change.getEntityID() + ")" +
						") AND UniqueCollectionID = " + uniqueCollectionID
					);
					debugOut("Delete from " + tableEntityToEntityMap + " cmd:\n" + connector.getQuery());
					connector.runUpdateQuery();
					connector.close();

					//remove its entity-to-media mappings
					connector.setQuery
					(
						"DELETE FROM " + tableEntityToMediaMap +
						" WHERE (EntityTypeID = " + change.getEntityTypeID() +
						" AND EntityID = " + change.getEntityID() + ")"
					);
					debugOut("Delete from " + tableEntityToMediaMap + " cmd:\n" + connector.getQuery());
					connector.runUpdateQuery();

					//log the delete of a dependent entity as committed to the inverted data
					EntityType entityType = getEntityType(uniqueCollectionID, change.getEntityTypeID());
					if (entityType != null && entityType.isDependent())
					{
						// Only a dependent entity's delete is recorded through the backend,
						// flagged as committed to the inverted data.
						change.setInvertedDataCommit(true);
						medeBackend.writeEntityChange(uniqueCollectionID, change, connector, true, null);
					}
					connector.close();

					//finally remove it from ISCOLLECTIONENTITYMAP
					connector.setQuery
					(
						"DELETE FROM ISCOLLECTIONENTITYMAP" +
						" WHERE (EntityTypeID = " + change.getEntityTypeID() +
						" AND EntityID = " + change.getEntityID() +
						" AND UniqueCollectionID = " + uniqueCollectionID + ")"
					);
					connector.runUpdateQuery();

					succeeded = true;
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in invertedDataCommitEntityDelete():\n" +
					InsightUtilities.getStackTrace(exc));
				succeeded = false;
			}
			connector.close();
		}
		return succeeded;
	}

	/**
	  * Gets the largest ValueID in the values table.
	  *
	  * @return The maximum value ID in the values table.
	  */
	protected long getMaxValueID()
	{
		return TrinityIndexer.getMaxValueID(getDatabaseConnector(), tableValues);
	}

	/**
	  * Gets the largest TermID in the terms table.
	  *
	  * @return The maximum term ID in the terms table.
	  */
	protected long getMaxTermID()
	{
		return TrinityIndexer.getMaxTermID(getDatabaseConnector(), tableTerms);
	}

	/**
	  * Map an entity to a particular value.  If the value doesn't already
	  * exist in the database, it is added.
	  *
	  * @param uniqueCollectionID The collection in which the operation is occurring.
	  * @param fullValue The value text to add.
	  * @param entityTypeID The entity type ID of this entity.
	  * @param entityID The entity ID to map.
	  * @param field The field in which the mapping is to be made.
	  * @param grouping The grouping of this mapping.
	  * @param preferred The preferred flag of this mapping.
	  * @param enabled The enabled flag of this mapping.
	  *
	  * @return The value ID of the added value, or 0 on failure.
	  */
	protected long addValueMapping(Integer uniqueCollectionID,
		String fullValue, int entityTypeID, long entityID, com.talrabex.insight.server.Field field,
		String grouping, boolean preferred, boolean enabled)
	{
		long valueID = 0;
		// Lookup and insert both use the trimmed text, so " abc " and "abc" share one value row.
		String value = fullValue.trim();
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			//find out if the value already exists; field type 2 is numeric
			boolean valueFound = false;
			// Enabled is part of the match, so the same text can exist once as an enabled value
			// and once as a disabled one.
			if (field.fieldType == Field.TYPE_INTEGER)
			{
				connector.setQuery("SELECT ValueID, ValueNumber FROM " + tableValues +
					" WHERE (ValueNumber = " + numericLiteral(value) +
					" AND FieldID = " + field.fieldID +
					" AND Enabled = " + (enabled ? "1" : "0") +
					" AND UniqueCollectionID = " + uniqueCollectionID + ")");
			}
			else connector.setQuery("SELECT ValueID, ValueText FROM " + tableValues
				+ " WHERE (ValueText = " + prepStringForQuery(value) +
				" AND FieldID = " + field.fieldID +
				" AND Enabled = " + (enabled ? "1" : "0") +
				" AND UniqueCollectionID = " + uniqueCollectionID + ")");

			connector.runQuery();
			while (connector.more())
			{
				//if it's a number field then we can be sure that this value exists that we want
				if (field.fieldType == Field.TYPE_INTEGER)
				{
					valueID = connector.getLongField("ValueID");
					valueFound = true;
					break;
				}

				//not a number field, so make sure the text matches case sensitively
				String valueText = connector.getFieldByName("ValueText");
				// Rows the query returns that differ from value under String.equals are skipped,
				// and the first exact match is used.
				if (valueText != null && valueText.equals(value))
				{
					valueID = connector.getLongField("ValueID");
					valueFound = true;
					break;
				}

				//didnt find it, lets keep going
				connector.next();
			}
			connector.close();

			SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
			if (!valueFound)
			{
				StringBuffer fieldList = new StringBuffer();
				StringBuffer valueList = new StringBuffer();

				//new value then get the maxID + 1 for ValueID
				valueID = getMaxValueID() + 1;
				sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, uniqueCollectionID.toString());
				sqlGenUtil.appendFieldAndValue(fieldList, "ValueID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, valueID+"");
				sqlGenUtil.appendFieldAndValue(fieldList, "FieldID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.fieldID+"");
				sqlGenUtil.appendFieldAndValue(fieldList, "Enabled", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, enabled ? "1" : "0");
				if (field.fieldType == Field.TYPE_INTEGER)
				{
					sqlGenUtil.appendFieldAndValue(fieldList, "ValueNumber", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, numericLiteral(value));
				}
				else sqlGenUtil.appendFieldAndValue(fieldList, "ValueText", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, value);
				//store the julian range of date values
				if (field.isDate())
				{
					// A date that cannot be parsed into a julian range is still stored, just
					// without ValueDate_Start and ValueDate_End.
					FuzzyDateJulianRange fuzzyDateJulianRange = UcbFuzzyDateMachine.getFuzzyDateJulianRange(value);
					if (fuzzyDateJulianRange != null)
					{
						sqlGenUtil.appendFieldAndValue(fieldList, "ValueDate_Start", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList,
							fuzzyDateJulianRange.getStartJulian()+"");
						sqlGenUtil.appendFieldAndValue(fieldList, "ValueDate_End", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList,
							fuzzyDateJulianRange.getEndJulian()+"");
					}
					else
					{
						debugOut("getFuzzyDataJulianRange failed.");
					}
				}
				connector.setQuery("INSERT INTO " + tableValues + " (" + fieldList.toString() + ")" +
					" VALUES (" + valueList.toString() + ")");
				debugOut("Insert new value '" + value + "' cmd:\n" + connector.getQuery());
				connector.runUpdateQuery();
				connector.close();
			}

			//add the mapping to that value, and there are no relationships to other entities
			StringBuffer fieldList = new StringBuffer();
			StringBuffer valueList = new StringBuffer();
			sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, uniqueCollectionID.toString());
			sqlGenUtil.appendFieldAndValue(fieldList, "ValueID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, valueID+"");
			sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, entityTypeID);
			sqlGenUtil.appendFieldAndValue(fieldList, "EntityID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, entityID);
			// Zero related and parent columns mark a native mapping. The flattening, direct-update
			// and removal queries tell native rows from flattened copies by these zeros.
			sqlGenUtil.appendFieldAndValue(fieldList, "RelEntityTypeID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, "0");
			sqlGenUtil.appendFieldAndValue(fieldList, "RelEntityID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, "0");
			sqlGenUtil.appendFieldAndValue(fieldList, "ParentEntityTypeID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, "0");
			sqlGenUtil.appendFieldAndValue(fieldList, "ParentEntityID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, "0");
			sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, "0");
			sqlGenUtil.appendFieldAndValue(fieldList, "Preferred", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, preferred ? "1" : "0");
			sqlGenUtil.appendFieldAndValue(fieldList, "Grouping", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, grouping);
			connector.setQuery("INSERT INTO " + tableValueToEntityMap + " (" + fieldList.toString() + ")" +
				" VALUES (" + valueList.toString() + ")");
			debugOut("Map value-to-entity cmd:\n" + connector.getQuery());
			connector.runUpdateQuery();
			connector.close();
		}
		catch (Exception exc)
		{
			debugOut("Exception in addValueMapping():\n" +
				InsightUtilities.getStackTrace(exc));
			// Zero signals failure to every caller.
			valueID = 0;
		}
		connector.close();
		return valueID;
	}

	/**
	  * Remove an entity mapping to a particular value, if it exists.
	  *
	  * @param uniqueCollectionID The collection in which the operation is occurring.
	  * @param fullValue The value text to remove.
	  * @param entityTypeID The entity type ID of this entity.
	  * @param entityID The entity ID to unmap.
	  * @param field The field in which the unmapping is to be made.
	  * @param grouping The grouping of the mapping.
	  * @param enabled The enabled flag of the value.
	  *
	  * @return The value ID of the removed value, or 0.
	  */
	protected long removeValueMapping(Integer uniqueCollectionID, String fullValue, int entityTypeID, long entityID, com.talrabex.insight.server.Field field,
		String grouping, boolean enabled)
	{
		long valueID = 0;
		String value = fullValue.trim();
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			//find out if the value already exists; field type 2 is numeric
			boolean valueFound = false;
			if (field.fieldType == Field.TYPE_INTEGER)
			{
				connector.setQuery("SELECT ValueID, ValueNumber FROM " + tableValues +
					" WHERE (ValueNumber = " + numericLiteral(value) +
					" AND FieldID = " + field.fieldID +
					" AND Enabled = " + (enabled ? "1" : "0") +
					" AND UniqueCollectionID = " + uniqueCollectionID + ")");
			}
			else connector.setQuery("SELECT ValueID, ValueText FROM " + tableValues
				+ " WHERE (ValueText = " + prepStringForQuery(value) +
				" AND FieldID = " + field.fieldID +
				" AND Enabled = " + (enabled ? "1" : "0") +
				" AND UniqueCollectionID = " + uniqueCollectionID + ")");

			connector.runQuery();
			while (connector.more())
			{
				//if it's a number field then we can be sure that this value exists that we want
				if (field.fieldType == Field.TYPE_INTEGER)
				{
					valueID = connector.getLongField("ValueID");
					valueFound = true;
					break;
				}

				//not a number field, so make sure the text matches case sensitively
				String valueText = connector.getFieldByName("ValueText");
				if (valueText != null && valueText.equals(value))
				{
					valueID = connector.getLongField("ValueID");
					valueFound = true;
					break;
				}

				//didnt find it, lets keep going
				connector.next();
			}
			connector.close();

			//remove the mapping to that value only if the value exists
			if (valueFound)
			{
				// Only this entity's native mapping is removed. Flattened copies elsewhere are
				// handled by the ancestor clearing of the publish pass.
				connector.setQuery("DELETE FROM " + tableValueToEntityMap +
					" WHERE ValueID = " + valueID +
					" AND EntityTypeID = " + entityTypeID +
					" AND EntityID = " + entityID +
					" AND (RelEntityTypeID = 0 OR RelEntityID = 0)" +
					" AND UniqueCollectionID = " + uniqueCollectionID);
				debugOut("Remove value-to-entity mapping cmd:\n" + connector.getQuery());
				connector.runUpdateQuery();
				connector.close();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in removeValueMapping():\n" +
				InsightUtilities.getStackTrace(exc));
			valueID = 0;
		}
		connector.close();
		return valueID;
	}

	/**
	  * Gets all of the entities affected by the changes committed, which
	  * includes the entities of the changes as well as the entities that
	  * relate to them.
	  *
	  * @param uniqueCollectionID The collection in which the entities are.
	  * @param entityChanges The entity changes to process.
	  *
	  * @return The list of all affected entities.
	  */
	protected List getAllEntityAncestors(Integer uniqueCollectionID, List entityChanges)
	{
		debugOut("Get modified entity ancestors.");
		List ancestors = null;
		// Keyed by the entity key string, so an entity found by several queries appears only once.
		Map uniqueMap = new HashMap();
		if ((entityChanges != null) && (entityChanges.size() > 0))
		{
			DatabaseConnector connector = getDatabaseConnector();
			try
			{
				//first get all of the entities that have the changed entities
				//as related entities of their values
				List entitySubClauseList = MedeConnector.createEntitiesSubClauseList(entityChanges, tableValueToEntityMap, "RelEntityTypeID", "RelEntityID");

				// Finds entities that hold flattened copies of a changed entity's values, which
				// can sit more than one relationship level above it.
				SqlQueryGenerator query = getQueryGenerator();
				query.setDistinctKeyword("DISTINCT");
				query.addTable(tableValueToEntityMap, new String [] { "EntityTypeID", "EntityID" });
				query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);

				for (int i = 0; i < entitySubClauseList.size(); i++)
				{
					String entitySubClause = (String)entitySubClauseList.get(i);
					int whereId = query.appendToWhere(entitySubClause);
					connector.setQuery(query.getQuery(true));
					query.removeWhereAppendage(whereId);
					debugOut("Get entity ancestors query:\n" + connector.getQuery());
					connector.runQuerySafe();
					while (connector.more())
					{
						Entity entity = new Entity(connector.getIntegerField("EntityTypeID"),
							connector.getLongField("EntityID"));
						uniqueMap.put(entity.getEntityKeyString(), entity);
						connector.next();
					}
					connector.close();
				}

				//next get any entities that have an entity mapping to any of the changed entities
				entitySubClauseList = MedeConnector.createEntitiesSubClauseList(entityChanges, tableEntityToEntityMap, "RelEntityTypeID", "RelEntityID");

				// Finds entities directly linked to a changed entity, including links whose
				// related entity has no values.
				query = getQueryGenerator();
				query.setDistinctKeyword("DISTINCT");
				query.addTable(tableEntityToEntityMap, new String [] { "EntityTypeID", "EntityID" });

				for (int i = 0; i < entitySubClauseList.size(); i++)
				{
					String entitySubClause = (String)entitySubClauseList.get(i);
					int whereId = query.appendToWhere(entitySubClause);
					connector.setQuery(query.getQuery(true));
					query.removeWhereAppendage(whereId);
					debugOut("Get ancestors of entities w\\out native values query:\n" + connector.getQuery());
					connector.runQuerySafe();
					while (connector.more())
					{
						Entity entity = new Entity(connector.getIntegerField("EntityTypeID"),
							connector.getLongField("EntityID"));
						uniqueMap.put(entity.getEntityKeyString(), entity);
						connector.next();
					}
					connector.close();
				}

				//and include the modified entities themselves
				for (int i = 0; i < entityChanges.size(); i++)
				{
					// The changed entities are included themselves. If an exception hits above,
					// whatever was already collected is still returned.
					Entity entity = new Entity(((EntityKey)entityChanges.get(i)).getEntityTypeID(), ((EntityKey)entityChanges.get(i)).getEntityID());
					uniqueMap.put(entity.getEntityKeyString(), entity);
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in getAllEntityAncestors():\n" +
					InsightUtilities.getStackTrace(exc));
			}
			catch (Error err)
			{
				debugOut("Error in getAllEntityAncestors():\n" +
					InsightUtilities.getStackTrace(err));
			}
			connector.close();
		}

		// Never returns null. The list is empty when nothing was found or entityChanges was empty.
		if (!uniqueMap.isEmpty())
		{
			ancestors = new ArrayList(uniqueMap.values());
		}
		else ancestors = new ArrayList(1);

		debugOut("Modified entity ancestors retrieved.");
		return ancestors;
	}

	/**
	  * Flattens the entity chains of the given entities, writing the values
	  * of related entities.
	  *
	  * @param uniqueCollectionID The collection of the entities.
	  * @param ancestors The entities to flatten.
	  * @param valueIDs The value IDs to restrict the flattening to, or null.
	  */
	protected void doEntityFlattening(Integer uniqueCollectionID, List ancestors, List valueIDs)
	{
		debugOut("Flatten entities.");
		if (ancestors != null && ancestors.size() > 0) {
			DatabaseConnector connector = getDatabaseConnector();
			SqlBatchController sqlBatchController = null;
			try {
				Map entityMap = new TreeMap();

				debugOut("Registering entity relationships.");
				for (int i = 0; ((ancestors != null) && (i < ancestors.size())); i++)
				{
					registerEntityMappings(uniqueCollectionID, entityMap, (Entity)ancestors.get(i), connector, valueIDs);
				}

				debugOut("Gathering related entity copy commands.");
				List sqlCommands = null;
				// Queued commands run in batches of 100 through a connector of their own.
				sqlBatchController = new SqlBatchController(getDatabaseConnector(), 100);
				debugOut("Executing related entity copy commands");

				SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
				for (int i = 0; ((ancestors != null) && (i < ancestors.size())); i++) {
					Entity entity = (Entity)ancestors.get(i);
					// Only ancestors registered above get copy commands.
					if (entityMap.containsKey(entity)) {
						EntityIndexer.setRelatedEntities(entityMap, entity);
						EntityIndexer.getRelatedEntitySqlCommands(uniqueCollectionID, entity, sqlCommands, tableValueToEntityMap, false, sqlBatchController, sqlGenUtil);
					}
				}

			}
			catch (Exception exc) {
				debugOut("Exception in flattenEntities():\n" + InsightUtilities.getStackTrace(exc));
			}
			catch (Error err) {
				debugOut("Error in flattenEntities():\n" + InsightUtilities.getStackTrace(err));
			}
			finally {
				try {
					// Flushed in finally, so commands queued before an exception still run. Only
					// then is the controller told to stop.
					if (sqlBatchController != null) sqlBatchController.executeRemainingCommands();
				}
				catch (Exception e) {
					//ignored
				}

				if (sqlBatchController != null) sqlBatchController.setStillNeeded(false);
			}
			connector.close();
		}
		debugOut("Entity flattening complete.");
	}

	/**
	  * Registers the entity mapping information for an entity chain.
	  *
	  * @param uniqueCollectionID The collection in which the operation is occurring.
	  * @param entityMap The map to register values in.
	  * @param entity The parent entity in the relationship.
	  * @param connector Reusable database connector.
	  * @param valueIDs The value IDs to register, or null for all.
	  */
	protected void registerEntityMappings(Integer uniqueCollectionID, Map entityMap, Entity entity, DatabaseConnector connector, List valueIDs)
	{
		if (entityMap != null && entity != null)
		{
			if (connector == null) connector = getDatabaseConnector();
			try
			{
				//register the entity mappings for this node
				if (!entityMap.containsKey(entity))
				{
					boolean mappingsDetected = false;

					//1. get the relationships with values
					SqlQueryGenerator query = getQueryGenerator();
					query.addTable(tableEntityToEntityMap, "*");
					query.addTable(tableValueToEntityMap, new String [] { "ValueID", "Preferred", "DisplayOrder" });
					// Joins each relationship to the related entity's native values only.
					query.addJoin(tableEntityToEntityMap, new String [] { "RelEntityTypeID", "RelEntityID" }, tableValueToEntityMap, new String [] { "EntityTypeID", "EntityID" }, 0);
					query.appendToWhere
					(
						"(" + tableValueToEntityMap + ".RelEntityTypeID = 0 OR " +
						tableValueToEntityMap + ".RelEntityID = 0)" +
						" AND " + tableEntityToEntityMap + ".EntityTypeID = " + entity.getEntityTypeID() +
						" AND " + tableEntityToEntityMap + ".EntityID = " + entity.getEntityID()
					);
					connector.setQuery(query.getQuery());
					debugOut("Get entity mappings query:\n" + connector.getQuery());
					connector.runQuerySafe();
					while (connector.more())
					{
						mappingsDetected = true;
						long valueID = connector.getLongField("ValueID");
						EntityValueDetails entityValueDetails = null;
						// A value outside valueIDs still registers the relationship, but with null
						// value details.
						if ((valueIDs == null) || (valueIDs.contains(new Long(valueID))))
						{
							entityValueDetails = new EntityValueDetails(
							valueID,
							connector.getIntegerField("DisplayOrder"),
							connector.getBooleanField("Preferred")
							);
						}

						EntityIndexer.registerEntityMapping(
							entityMap,
							new Entity(connector.getIntegerField("EntityTypeID"), connector.getLongField("EntityID")),
							new Entity(connector.getIntegerField("RelEntityTypeID"), connector.getLongField("RelEntityID")),
							entityValueDetails);
						connector.next();
					}
					connector.close();

					//2. get mappings with no values
					query = getQueryGenerator();
					// Registers every relationship, including those whose related entity has no
					// native values.
					query.addTable(tableEntityToEntityMap, "*");
					query.appendToWhere(tableEntityToEntityMap + ".EntityTypeID = " + entity.getEntityTypeID() +
						" AND " + tableEntityToEntityMap + ".EntityID = " + entity.getEntityID());
					connector.setQuery(query.getQuery());
					debugOut("Get entity mappings w\\out values query:\n" + connector.getQuery());
					connector.runQuerySafe();
					while (connector.more())
					{
						mappingsDetected = true;
						EntityIndexer.registerEntityMapping(
							entityMap,
							new Entity(connector.getIntegerField("EntityTypeID"), connector.getLongField("EntityID")),
							new Entity(connector.getIntegerField("RelEntityTypeID"), connector.getLongField("RelEntityID")),
							null);
						connector.next();
					}
					connector.close();

					//3. register the entity if there were no mappings
					if (!mappingsDetected)
					{
						// An entity with no relationships is still registered, so the flattening
						// loop finds it in entityMap.
						EntityIndexer.registerEntityMapping(
							entityMap,
							new Entity(entity.getEntityTypeID(), entity.getEntityID()),
							null,
							null);
					}
				}

				//run through all the related entities and register those too
				List relEntities = (List)entityMap.get(entity);
				for (int i = 0; ((relEntities != null) && (i < relEntities.size())); i++)
				{
					registerEntityMappings(uniqueCollectionID, entityMap, (Entity)relEntities.get(i), connector, valueIDs);
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in registerEntityMappings():\n" +
					InsightUtilities.getStackTrace(exc));
			}
			catch (Error err)
			{
				debugOut("Error in registerEntityMappings():\n" +
					InsightUtilities.getStackTrace(err));
			}
			connector.close();
		}
	}

	/**
	  * Processes term indexing for a particular list of entities.
	  *
	  * @param medeTermProcessorDetails The details of the term processing job.
	  */
	protected void processTermIndexing(MedeTermProcessorDetails medeTermProcessorDetails) {
		Integer uniqueCollectionID = medeTermProcessorDetails.uniqueCollectionID;
		List entitySubClauseList = medeTermProcessorDetails.entitySubClauseList;
		List fieldIDs = medeTermProcessorDetails.fieldIDs;
		List objectsSubClauseList = medeTermProcessorDetails.objectsSubClauseList;
		List objectIDStrList = medeTermProcessorDetails.objectIDStrList;
		List changeIDStrList = medeTermProcessorDetails.changeIDStrList;
		long nextTime;
		long prevTime = System.currentTimeMillis();
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			debugOut("Clearing term mappings of ancestors.");
			// Term links of the ancestors are cleared before reindexing. When fieldIDs is given,
			// only those fields are cleared, so unchanged fields keep their links.
			for (int i = 0; i < entitySubClauseList.size(); i++)
			{
				String entitySubClause = (String)entitySubClauseList.get(i);
				connector.setQuery
				(
					"DELETE FROM " + tableTermToEntityMap +
					" WHERE (" + entitySubClause + ")" +
					" AND UniqueCollectionID = " + uniqueCollectionID +
					(fieldIDs != null ? " AND FieldID IN (" + InsightUtilities.getListString(fieldIDs) + ")" : "")
				);
				debugOut("Delete term mappings of ancestors cmd:\n" + connector.getQuery());
				connector.runUpdateQuerySafe();
				connector.close();
			}
			debugOut("\n\n\n***");
			nextTime = System.currentTimeMillis();
			debugOut("*** Total time to clear term mappings of ancestors: " + (nextTime - prevTime));
			prevTime = nextTime;
			debugOut("***\n\n\n");

			//Now, re-term index the affected entities
			doTermIndexing(uniqueCollectionID, entitySubClauseList, fieldIDs);

			debugOut("\n\n\n***");
			nextTime = System.currentTimeMillis();
			debugOut("*** Total time to re-term index the affected entities: " + (nextTime - prevTime));
			prevTime = nextTime;
			debugOut("***\n\n\n");

			// Both callers set objectIDStrList whenever they set objectsSubClauseList.
			if (objectsSubClauseList != null)
			{
				debugOut("Clearing legacy table " + tableTermToObjectMap + " of changed objects.");
				for (int i = 0; i < objectIDStrList.size(); i++)
				{
					String objectIDStr = (String)objectIDStrList.get(i);
					connector.setQuery
					(
						"DELETE FROM " + tableTermToObjectMap +
						" WHERE ObjectID IN (" + objectIDStr + ")" +
						(fieldIDs != null ? " AND FieldID IN (" + InsightUtilities.getListString(fieldIDs) + ")" : "")
					);
					debugOut("Remove changed objects from " + tableTermToObjectMap + ":\n" + connector.getQuery());
					connector.runUpdateQuerySafe();
					connector.close();
				}
				debugOut("\n\n\n***");
				nextTime = System.currentTimeMillis();
				debugOut("*** Total time to clear legacy table TermToObjectMap: " + (nextTime - prevTime));
				prevTime = nextTime;
				debugOut("***\n\n\n");

				//now, populate all of the object IDs computed.
				debugOut("Updating legacy table " + tableTermToObjectMap + ".");
				// TermToObject rows are copied from the TermToEntity rows that doTermIndexing just
				// wrote, so this must come after it.
				for (int i = 0; i < objectsSubClauseList.size(); i++)
				{
					String objectsSubClause = (String)objectsSubClauseList.get(i);
					connector.setQuery
					(
						"INSERT INTO " + tableTermToObjectMap +
						" (UniqueCollectionID, TermID, ObjectID, FieldID, Grouping)" +
						" SELECT DISTINCT UniqueCollectionID" +
						", TermID" +
						", EntityID AS ObjectID" +
						", FieldID" +
						", Grouping" +
						" FROM " + tableTermToEntityMap +
						" WHERE (" + objectsSubClause + ")" +
						" AND UniqueCollectionID = " + uniqueCollectionID +
						(fieldIDs != null ? " AND FieldID IN (" + InsightUtilities.getListString(fieldIDs) + ")" : "")
					);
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
		}
		catch (Exception exc)
		{
			debugOut("Exception in processTermIndexing():\n" +
				InsightUtilities.getStackTrace(exc));
		}
		catch (Error err)
		{
			debugOut("Error in processTermIndexing():\n" +
				InsightUtilities.getStackTrace(err));
		}
		connector.close();
		// Called whatever happened above. It receives null when the caller built no change ID
		// list.
		medeBackend.markChangesCommittedFullState(changeIDStrList);
	}

	/**
	  * Parses and writes new terms for the values of the given entities.
	  *
	  * @param uniqueCollectionID The collection of the entities.
	  * @param entitySubClauseList The list of entity sub clauses selecting
	  * the entities to index.
	  * @param fieldIDs The fieldIDs that were actually changed, or null.
	  */
	protected void doTermIndexing(Integer uniqueCollectionID, List entitySubClauseList, List fieldIDs)
	{
		debugOut("Term index the entities.");
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			for (int k = 0; k < entitySubClauseList.size(); k++)
			{
				String entitySubClause = (String)entitySubClauseList.get(k);

				//Run through all of the values and get the corresponding entities
				Map ttiMap = new TreeMap();
				// values() is a live view of ttiMap, so it sees every term registered in the loop
				// below.
				Collection termsToIndex = ttiMap.values();

				boolean allValuesNull = true;

				debugOut("Reading values to parse for terms.");
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable(tableValues, null, "*");
				query.addTable(tableValueToEntityMap, null, new String [] { "EntityTypeID", "EntityID", "Grouping" });
				query.addTable("IRTYPES", null, "TypeCode");
				query.addJoin(tableValueToEntityMap, tableValues, "ValueID", 0);
				query.addJoin(tableValues, "IRFIELDS", new String [] {"FieldID"}, 0);
				query.addJoin("IRFIELDS", new String [] {"FieldType"}, "IRTYPES", new String [] {"TypeID"}, 0);
				String subClause = "(IRFIELDS.KeywordSearchable = 1) AND (" + entitySubClause + ")";
				query.appendToWhere(subClause);
				if (fieldIDs != null)
				{
					query.appendToWhere(tableValues + ".FieldID IN (" + InsightUtilities.getListString(fieldIDs) + ")");
				}
				query.appendToWhere(tableValues + ".UniqueCollectionID = " + uniqueCollectionID);

				//order by the ValueID so we can re-use the parsed terms for multiple occurences of the same value
				query.addOrderBy(tableValues, "ValueID");

				connector.setQuery(query.getQuery());
				debugOut("Get terms query:\n" + connector.getQuery());
				connector.runQuerySafe();

				long prevValueID = -1;
				Vector prevTerms = null;
				while (connector.more())
				{
					//get the value
					String value = null;
					// A value that cannot be read counts as null, and its row is skipped.
					try {value = com.talrabex.insight.server.backend.TrinityConnector.getFieldValue(connector);}
					catch (Exception exc) {}

					if (value != null)
					{
						allValuesNull = false;

						//rows are ordered by value ID, so a repeated value ID reuses the previous terms
						long valueID = connector.getLongField("ValueID");
						Vector terms;
						// Only an immediately preceding identical value ID reuses its terms.
						// Repeats further apart rely on the per-collection cache.
						if (valueID == prevValueID)
						{
							terms = prevTerms;
						}
						else
						{
							// The cache length check sees the trimmed text. Example: a
							// 52-character value with 3 trailing spaces becomes 49 characters and
							// is not cached.
							value = value.trim();

							//parse the value if its terms are not in the cache
							terms = getValueTerms(uniqueCollectionID, valueID, value);
							if (terms == null)
							{
								terms = EntityIndexer.parseTerms(value, stopList);
								putValueTerms(uniqueCollectionID, valueID, value, terms);
							}
							prevValueID = valueID;
							prevTerms = terms;
						}

						//register the terms for this entity and field
						int entityTypeID = connector.getIntegerField("EntityTypeID");
						long entityID = connector.getLongField("EntityID");
						String grouping = connector.getField("Grouping");
						EntityIndexer.registerTerms(ttiMap, terms, entityTypeID, entityID, connector.getIntegerField("FieldID"), grouping);
					}
					connector.next();
				}
				connector.close();
				if (allValuesNull) { debugOut("No terms found."); }

				//save all of the pending terms for this collection
				debugOut("Writing the terms.");
				Iterator terms = termsToIndex.iterator();
				int i = 0;
				while (terms.hasNext())
				{
					TrinityTermToIndex tti = (TrinityTermToIndex)terms.next();
					writeTerm(uniqueCollectionID, tti, connector);
					i++;
				}
				ttiMap=null;
				termsToIndex=null;
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in doTermIndexing():\n" +
				InsightUtilities.getStackTrace(exc));
		}
		catch (Error err)
		{
			debugOut("Error in doTermIndexing():\n" +
				InsightUtilities.getStackTrace(err));
		}
		connector.close();
		debugOut("Terms indexing complete.");
	}

	/**
	  * Writes a single term.
	  *
	  * @param uniqueCollectionID The collection in which the operation is occurring.
	  * @param tti The term to write.
	  * @param connector Reusable database connector.
	  */
	protected void writeTerm(Integer uniqueCollectionID, TrinityTermToIndex tti, DatabaseConnector connector)
	{
		if (connector == null) connector = getDatabaseConnector();
		try
		{
			long termID = -1;

			//check if the term exists
			connector.setQuery("SELECT TermID FROM " + tableTerms +
				" WHERE Keyword = " + prepStringForQuery(tti.getTerm()) );
			connector.runQuery();
			if (connector.more()) { termID = connector.getLongField("TermID"); }
			connector.close();

			//if no term entry exists, create one
			SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
			// A term ID of 0 or below counts as not found. The terms table is looked up by keyword
			// alone, so one term row serves every collection, while the links written below carry
			// the collection ID.
			if (termID <= 0)
			{
				// New term IDs are one past the current maximum in tableTerms.
				termID = getMaxTermID() + 1;
				StringBuffer fieldList = new StringBuffer();
				StringBuffer valueList = new StringBuffer();
				sqlGenUtil.appendFieldAndValue(fieldList, "TermID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, termID);
				sqlGenUtil.appendFieldAndValue(fieldList, "Keyword", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, tti.getTerm());
				connector.setQuery("INSERT INTO " + tableTerms + " (" + fieldList.toString() + ")" +
					" VALUES (" + valueList.toString() + ")");
				connector.runUpdateQuerySafe();
				connector.close();
			}

			//loop through all of its entities and create links to this term
			Iterator entityIDs = tti.getEntityIDs();
			while (entityIDs.hasNext())
			{
				Vector mappedEntities = (Vector)entityIDs.next();
				for (int i = 0; i < mappedEntities.size(); i++)
				{
					TrinityTermObjectToMap mappedEntity = (TrinityTermObjectToMap)mappedEntities.get(i);

					StringBuffer fieldList = new StringBuffer();
					StringBuffer valueList = new StringBuffer();
					sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, uniqueCollectionID.toString());
					sqlGenUtil.appendFieldAndValue(fieldList, "TermID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, termID);
					sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, mappedEntity.getEntityTypeID()+"");
					sqlGenUtil.appendFieldAndValue(fieldList, "EntityID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, mappedEntity.getEntityID()+"");
					sqlGenUtil.appendFieldAndValue(fieldList, "FieldID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, mappedEntity.getFieldID()+"");
					sqlGenUtil.appendFieldAndValue(fieldList, "Grouping", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, mappedEntity.getGrouping());
					connector.setQuery
					(
						"INSERT INTO " + tableTermToEntityMap +
						" (" + fieldList.toString() + ")" +
						" VALUES (" + valueList.toString() + ")"
					);
					connector.runUpdateQuerySafe();
					connector.close();
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in writeTerm():\n" +
				InsightUtilities.getStackTrace(exc), Debug.HIGH);
		}
		catch (Error err)
		{
			debugOut("Error in writeTerm():\n" +
				InsightUtilities.getStackTrace(err), Debug.HIGH);
		}
		connector.close();
	}

	/**
	  * Publishes any newly committed changes for a given collection to the
	  * source data.
	  *
	  * @param uniqueCollectionID The collection for which changes are to be published.
	  *
	  * @return The list of committed changes successfully committed to the source data.
	  */
	public List publishChangesToSourceData(Integer uniqueCollectionID)
	{
		List masterCommittedChanges = null;
		List committedChanges = null;
		long startTime = System.currentTimeMillis();
		debugOut("Searching for changes ready for source data commit.");
		MutableObject mQuery = new MutableObject();
		MutableBoolean haveMore = new MutableBoolean(true);

		//search for eligible entity changes in this collection
		while (haveMore.getValue())
		{
			//get list of ECLs to be committed
			List eligibleChangeLists = medeBackend.getEntityChangeListsToCommit(uniqueCollectionID, false, true, mQuery, haveMore, publishBatchSize);
			if (eligibleChangeLists == null || eligibleChangeLists.size() <= 0) break;
			DatabaseConnector connector = getDatabaseConnector();
			try
			{
				//make sure we have the freshest set of collection data
				gatherEntityInfo(uniqueCollectionID);

				committedChanges = new Vector(1);

				//loop through the eligible change-lists gathering all of the
				//committed changes from each
				for (int i = 0; ((eligibleChangeLists != null) && (i < eligibleChangeLists.size())); i++)
				{
					EntityChangeList ecl = (EntityChangeList)eligibleChangeLists.get(i);
					List changes = ecl.getEntityChanges();
					for (int j = 0; ((changes != null) && (j < changes.size())); j++)
					{
						//branch out for the particular change category so we can publish
						//to the source data appropriately
						EntityChange aChange = (EntityChange)changes.get(j);

						// Imports have nothing to write to the source data but still count as
						// committed.
						if (aChange.getChangeCategory() == EntityChange.CATEGORY_ENTITY_IMPORT)
						{
							//nothing to do for an entity add
							committedChanges.add(aChange);
						}
						else if (aChange.getChangeCategory() == EntityChange.CATEGORY_FIELD_CHANGE)
						{
							if (sourceDataCommitEntityFieldChange(uniqueCollectionID, (EntityFieldChange)aChange, connector))
							{
								committedChanges.add(aChange);
							}
						}
						else if (aChange.getChangeCategory() == EntityChange.CATEGORY_ENTITY_MAP_CHANGE)
						{
							if (sourceDataCommitEntityMapChange(uniqueCollectionID, (EntityMapChange)aChange, connector))
							{
								committedChanges.add(aChange);
							}
						}
						else if (aChange.getChangeCategory() == EntityChange.CATEGORY_ENTITY_MEDIA_MAP_CHANGE)
						{
							//skip the commit if already committed into the inverted data
							if (aChange.isInvertedDataCommit() || invertedDataCommitEntityMediaMapChange(uniqueCollectionID, (EntityMediaMapChange)aChange, connector))
							{
								// The media table is shared by both passes. Whichever pass writes
								// the mapping first, the other only records the change as
								// committed.
								committedChanges.add(aChange);
							}
						}
						else if (aChange.getChangeCategory() == EntityChange.CATEGORY_ENTITY_DELETE)
						{
							if (sourceDataCommitEntityDelete(uniqueCollectionID, aChange, connector))
							{
								committedChanges.add(aChange);
							}
						}
					}
				}

				if (committedChanges.size() > 0)
				{
					if (masterCommittedChanges == null) masterCommittedChanges = committedChanges;
					else masterCommittedChanges.addAll(committedChanges);
					medeBackend.markChangesCommitted(committedChanges, false, true, false);
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in publishChangesToSourceData():\n" +
					InsightUtilities.getStackTrace(exc));
			}
			catch (Error err)
			{
				debugOut("Error in publishChangesToSourceData():\n" +
					InsightUtilities.getStackTrace(err));
			}
			connector.close();
		}

		debugOut("Total source data publishing time: " + (System.currentTimeMillis() - startTime));
		if (masterCommittedChanges == null) masterCommittedChanges = new Vector(1);
		return masterCommittedChanges;
	}

	/**
	  * Commmits a field value change to the source data.
	  *
	  * @param uniqueCollectionID The collection in which the operation is occurring.
	  * @param change The change that is to be committed.
	  * @param connector A reusable connector.
	  *
	  * @return true if the change was committed successfully, false if not.
	  */
	protected boolean sourceDataCommitEntityFieldChange(Integer uniqueCollectionID, EntityFieldChange change, DatabaseConnector connector)
	{
		boolean succeeded = false;
		if (change != null)
		{
			if (connector == null) connector = getDatabaseConnector();
			try
			{
				debugOut("Committing to source data: " + change);
				EntityField entityField = getEntityField(uniqueCollectionID, change.getEntityTypeID(), change.getFieldID());
				// Only fields stored directly in the entity's own table (join ID 0) are written.
				// Joined fields, and fields with no entity field entry, return true without any
				// write.
				if (entityField != null && entityField.getJoinID() == 0)
				{
					//see if the entity is in the source data via a simple check of the field value
					SqlQueryGenerator query = getQueryGenerator();
					query.addTable(entityField.getEntityType().getTable().name, null, entityField.getFieldValueColumnName());
					query.appendToWhere(entityField.getEntityType().getEntityIDColumnName() + " = " + change.getEntityID());
					connector.setQuery(query.getQuery());
					debugOut("Get current field value query:\n" + connector.getQuery());
					connector.runQuerySafe();
					// Whether the source row exists decides between UPDATE and INSERT below.
					boolean srcEntityFound = connector.more();
					connector.close();

					//see if we need to add hierarchy data column values
					String srcHierarchyID = null;
					String srcNodeID = null;
					boolean hierarchyDataEnabled = (InsightUtilities.isNonEmpty(entityField.getSrcHierarchyIDColumnName()) &&
														InsightUtilities.isNonEmpty(entityField.getSrcHierarchyNodeIDColumnName()));

					//take the hierarchy data from the change's meta data
					if (hierarchyDataEnabled)
					{
						Map metaData = change.getMetaData();
						if (metaData != null)
						{
							String hierarchyName = (String)metaData.get("HIERARCHY_NAME");
							if (hierarchyName != null)
							{
								// The hierarchy ID is resolved from HIERARCHY_NAME through the
								// backend, while NODE_ID is used exactly as given.
								srcHierarchyID = (medeBackend.getHierarchyID(hierarchyName, connector))+"";
							}
							srcNodeID = (String)metaData.get("NODE_ID");
						}
					}

					if (change.getChangeType() == EntityChange.CHANGE_TYPE_NEW)
					{
						if (srcEntityFound)
						{
							StringBuffer hierarchyMetaData = new StringBuffer();
							// Hierarchy columns are written only when both column names are
							// configured and both meta data values are non-empty.
							if (InsightUtilities.isNonEmpty(srcHierarchyID) &&
								InsightUtilities.isNonEmpty(srcNodeID) &&
								hierarchyDataEnabled)
							{
								hierarchyMetaData.append(", " + entityField.getSrcHierarchyIDColumnName() + " = " + prepStringForQuery(srcHierarchyID));
								hierarchyMetaData.append(", " + entityField.getSrcHierarchyNodeIDColumnName() + " = " + prepStringForQuery(srcNodeID));
							}

							//update the value of the existing source data
							String queryTxt = "UPDATE " + entityField.getEntityType().getTable().name +
								" SET " + entityField.getFieldValueColumnName() + " = ";

							//field type 2 is numeric
							String valTmp = null;
							if (entityField.getField().getFieldType() != Field.TYPE_INTEGER)
							{
								// The value is truncated to the field's maximum length before
								// quoting. Numeric text goes through numericLiteral, so
								// non-numbers throw and leave the change uncommitted.
								valTmp = prepStringForQuery(InsightUtilities.truncate(change.getValueChange(), entityField.getMaxValueLength()));
							}
							else
							{
								valTmp = numericLiteral(InsightUtilities.truncate(change.getValueChange(), entityField.getMaxValueLength()));
							}

							queryTxt += valTmp + " " + hierarchyMetaData.toString() +
								" WHERE " + entityField.getEntityType().getEntityIDColumnName() + " = " + change.getEntityID();

							connector.setQuery(queryTxt);
							debugOut("Update source entity cmd:\n" + connector.getQuery());
							connector.runUpdateQuerySafe();
							connector.close();
						}
						else
						{
							//insert the new source entity
							StringBuffer fieldList = new StringBuffer();
							StringBuffer valueList = new StringBuffer();
							SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
							sqlGenUtil.appendFieldAndValue(fieldList, entityField.getEntityType().getEntityIDColumnName(), SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, change.getEntityID());

							if (entityField.getField().getFieldType() != Field.TYPE_INTEGER)
							{
								sqlGenUtil.appendFieldAndValue(fieldList, entityField.getFieldValueColumnName(), SqlQueryGenerator.VALUE_TYPE_STRING, valueList,
									InsightUtilities.truncate(change.getValueChange(), entityField.getMaxValueLength()));
							}
							else
							{
								sqlGenUtil.appendFieldAndValue(fieldList, entityField.getFieldValueColumnName(), SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList,
									numericLiteral(InsightUtilities.truncate(change.getValueChange(), entityField.getMaxValueLength())));
							}

							if (InsightUtilities.isNonEmpty(srcHierarchyID) &&
								InsightUtilities.isNonEmpty(srcNodeID) &&
								hierarchyDataEnabled)
							{
								sqlGenUtil.appendFieldAndValue(fieldList, entityField.getSrcHierarchyIDColumnName(), SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, srcHierarchyID);
								sqlGenUtil.appendFieldAndValue(fieldList, entityField.getSrcHierarchyNodeIDColumnName(), SqlQueryGenerator.VALUE_TYPE_STRING, valueList, srcNodeID);
							}

							connector.setQuery("INSERT INTO " + entityField.getEntityType().getTable().name + " (" + fieldList.toString() + ")" +
								" VALUES (" + valueList.toString() + ")");
							debugOut("Insert source entity cmd:\n" + connector.getQuery());
							connector.runUpdateQuerySafe();
							connector.close();
						}
					}
					else if (change.getChangeType() == EntityChange.CHANGE_TYPE_DELETED)
					{
						if (srcEntityFound)
						{
							//clear the value of the existing source data
							String queryTxt = "UPDATE " + entityField.getEntityType().getTable().name +
								" SET " + entityField.getFieldValueColumnName() + " = ";

							// Text columns are cleared to an empty string, numeric ones to NULL.
							if (entityField.getField().getFieldType() != Field.TYPE_INTEGER)
							{
								queryTxt += "''";
							}
							else
							{
								queryTxt += "NULL";
							}

							//only where the column still holds the deleted value
							queryTxt += " WHERE " + entityField.getEntityType().getEntityIDColumnName() + " = " + change.getEntityID() +
								" AND " + entityField.getFieldValueColumnName() + " = ";

							String valTmp = null;
							if (entityField.getField().getFieldType() != Field.TYPE_INTEGER)
							{
								valTmp = prepStringForQuery(InsightUtilities.truncate(change.getValueChange(), entityField.getMaxValueLength()));
							}
							else
							{
								valTmp = numericLiteral(InsightUtilities.truncate(change.getValueChange(), entityField.getMaxValueLength()));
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
			}
			catch (Exception exc)
			{
				debugOut("Exception in sourceDataCommitEntityFieldChange():\n" +
					InsightUtilities.getStackTrace(exc));
				succeeded = false;
			}
			catch (Error err)
			{
				debugOut("Error in sourceDataCommitEntityFieldChange():\n" +
					InsightUtilities.getStackTrace(err));
				succeeded = false;
			}
			connector.close();
		}
		return succeeded;
	}

	protected void sourceDataCommitMissingData(int changeType, EntityRelationship entityRelation, int entityTypeID, long entityID, DatabaseConnector connector)
	{
		try
		{
			//on a map add of a dependent entity type with exactly one unjoined
			//field, insert the source row of the entity if it doesn't exist yet
			if (changeType != EntityChange.CHANGE_TYPE_NEW)
			{
				return;
			}

			EntityType entityType = entityRelation.getEntityType();
			if (!entityType.isDependent())
			{
				return;
			}

			List entityFields = entityType.getEntityFields();
			if (entityFields == null || entityFields.size() != 1)
			{
				return;
			}

			EntityField entityField = (EntityField)entityFields.get(0);
			if (entityField == null || entityField.getJoinID() != 0)
			{
				return;
			}

			SqlQueryGenerator query = getQueryGenerator();
			query.addTable(entityField.getEntityType().getTable().name, null, entityField.getFieldValueColumnName());
			query.appendToWhere(entityField.getEntityType().getEntityIDColumnName() + " = " + entityID);
			connector.setQuery(query.getQuery());
			debugOut("Get current field value query:\n" + connector.getQuery());
			connector.runQuerySafe();
			boolean srcEntityFound = connector.more();
			connector.close();

			if (!srcEntityFound)
			{
				debugOut("Commiting field value which may have been missing");

				StringBuffer fieldList = new StringBuffer();
				StringBuffer valueList = new StringBuffer();
				SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
				// Only the ID column is inserted, and the single field column gets no value here.
				sqlGenUtil.appendFieldAndValue(fieldList, entityField.getEntityType().getEntityIDColumnName(), SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, entityID);

				connector.setQuery("INSERT INTO " + entityField.getEntityType().getTable().name + " (" + fieldList.toString() + ")" +
					" VALUES (" + valueList.toString() + ")");

				debugOut("Insert source entity cmd:\n" + connector.getQuery());
				connector.runUpdateQuerySafe();

				connector.close();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in sourceDataCommitMissingData():\n" +
				InsightUtilities.getStackTrace(exc));
		}
		catch (Error err)
		{
			debugOut("Error in sourceDataCommitMissingData():\n" +
				InsightUtilities.getStackTrace(err));
		}
		connector.close();
	}

	/**
	  * Commmits an entity mapping change to the source data.
	  *
	  * @param uniqueCollectionID The collection in which the operation is occurring.
	  * @param change The change that is to be committed.
	  * @param connector A reusable connector.
	  *
	  * @return true if the change was committed successfully, false if not.
	  */
	protected boolean sourceDataCommitEntityMapChange(Integer uniqueCollectionID, EntityMapChange change, DatabaseConnector connector)
	{
		boolean succeeded = false;
		if (change != null)
		{
			if (connector == null) connector = getDatabaseConnector();
			try
			{
				debugOut("Committing to source data: " + change);
				EntityRelationship entityRelation = getEntityRelationship(uniqueCollectionID, change.getEntityTypeID(), change.getRelatedEntityTypeID());
				// Without a source map table, or with either entity type missing, nothing is
				// written and the change is reported as not committed.
				if (entityRelation != null && entityRelation.getEntityType() != null && entityRelation.getRelEntityType() != null && entityRelation.getSourceMapTable() != null)
				{
					if (change.getChangeType() == EntityChange.CHANGE_TYPE_NEW)
					{
						//make the new entity mapping
						//database insert the new row
						StringBuffer fieldList = new StringBuffer();
						StringBuffer valueList = new StringBuffer();
						SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
						sqlGenUtil.appendFieldAndValue(fieldList, entityRelation.getEntityType().getEntityIDColumnName(), SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, change.getEntityID());
						sqlGenUtil.appendFieldAndValue(fieldList, entityRelation.getRelEntityType().getEntityIDColumnName(), SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, change.getRelatedEntityID());
						connector.setQuery("INSERT INTO " + entityRelation.getSourceMapTable().name + " (" + fieldList.toString() + ")" +
							" VALUES (" + valueList.toString() + ")");
						debugOut("New source entity-to-entity mapping cmd:\n" + connector.getQuery());
						connector.runUpdateQuerySafe();
						succeeded = true;
					}
					else if (change.getChangeType() == EntityChange.CHANGE_TYPE_DELETED)
					{
						//remove the entity mapping
						connector.setQuery("DELETE FROM " + entityRelation.getSourceMapTable().name +
							" WHERE " + entityRelation.getEntityType().getEntityIDColumnName() + " = " + change.getEntityID() +
							" AND " + entityRelation.getRelEntityType().getEntityIDColumnName() + " = " + change.getRelatedEntityID());
						debugOut("Remove source entity-to-entity mapping cmd:\n" + connector.getQuery());
						connector.runUpdateQuerySafe();
						succeeded = true;
					}

					if (succeeded)
					{
						// Runs only after the map row was written. For a dependent type with one
						// unjoined field, it may add that entity's missing source row.
						sourceDataCommitMissingData(change.getChangeType(), entityRelation,
							change.getEntityTypeID(), change.getEntityID(), connector);
					}
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in sourceDataCommitEntityMapChange():\n" +
					InsightUtilities.getStackTrace(exc));
				succeeded = false;
			}
			catch (Error err)
			{
				debugOut("Error in sourceDataCommitEntityMapChange():\n" +
					InsightUtilities.getStackTrace(err));
				succeeded = false;
			}
			connector.close();
		}
		return succeeded;
	}

	/**
	  * Commmits an entity removal to the source data.
	  *
	  * @param uniqueCollectionID The collection in which the operation is occurring.
	  * @param change The change that is to be committed.
	  * @param connector A reusable connector.
	  *
	  * @return true if the change was committed successfully, false if not.
	  */
	protected boolean sourceDataCommitEntityDelete(Integer uniqueCollectionID, EntityChange change, DatabaseConnector connector)
	{
		boolean succeeded = false;
		if (change != null)
		{
			if (connector == null) connector = getDatabaseConnector();
			try
			{
				if (change.getChangeCategory() == EntityChange.CATEGORY_ENTITY_DELETE)
				{
					debugOut("Committing to source data: [ETID: " + change.getEntityTypeID() + ", EID: " + change.getEntityID() + "]-DELETE ENTITY");

					//remove the entity from its entity table
					EntityType entityType = getEntityType(uniqueCollectionID, change.getEntityTypeID());
					// An unknown entity type skips the table deletes, but the media mappings below
					// are still removed and the delete reports success.
					if (entityType != null)
					{
						//remove from the entity table
						if (entityType.getTable() != null)
						{
							connector.setQuery("DELETE FROM " + entityType.getTable().name +
								" WHERE " + entityType.getEntityIDColumnName() + " = " + change.getEntityID());
							debugOut("Remove entity from entity table " + entityType.getTable().name + " cmd:\n" + connector.getQuery());
							connector.runUpdateQuerySafe();
							connector.close();
						}

						//remove from any entity type linking tables
						List entityRelations = getEntityRelationships(uniqueCollectionID, change.getEntityTypeID());
						for (int i = 0; ((entityRelations != null) && (i < entityRelations.size())); i++)
						{
							EntityRelationship relation = (EntityRelationship)entityRelations.get(i);
							if (relation != null && relation.getSourceMapTable() != null)
							{
								// Every relationship with this type on either side has its map
								// table cleared using the deleted type's ID column name.
								connector.setQuery("DELETE FROM " + relation.getSourceMapTable().name +
									" WHERE " + entityType.getEntityIDColumnName() + " = " + change.getEntityID());
								debugOut("Remove source entity mappings from " + relation.getSourceMapTable().name + " cmd:\n" + connector.getQuery());
								connector.runUpdateQuerySafe();
								connector.close();
							}
						}
					}

					//remove its entity-to-media mappings
					connector.setQuery("DELETE FROM " + tableEntityToMediaMap +
						" WHERE (EntityTypeID = " + change.getEntityTypeID() +
						" AND EntityID = " + change.getEntityID() + ")");
					debugOut("Delete from " + tableEntityToMediaMap + " cmd:\n" + connector.getQuery());
					connector.runUpdateQuery();
					connector.close();

					succeeded = true;
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in sourceDataCommitEntityDelete():\n" +
					InsightUtilities.getStackTrace(exc));
				succeeded = false;
			}
			catch (Error err)
			{
				debugOut("Error in sourceDataCommitEntityDelete():\n" +
					InsightUtilities.getStackTrace(err));
				succeeded = false;
			}
			connector.close();
		}
		return succeeded;
	}

	/**
	  * Retrieves a field based on the field ID.
	  *
	  * @param fieldID The ID of the field to retrieve.
	  */
	protected com.talrabex.insight.server.Field getField(int fieldID)
	{
		// Returns null before fields are first gathered.
		for (int i = 0; ((fields != null) && (i < fields.length)); i++)
		{
			if (fields[i].fieldID == fieldID) return fields[i];
		}
		return null;
	}

	/**
	  * Retrieves a table based on the table ID.
	  *
	  * @param tableID The ID of the table to retrieve.
	  */
	protected TrinityTable getTable(Integer uniqueCollectionID, int tableID)
	{
		// Returns null when the collection's tables have not been gathered.
		TrinityTable[] collectionTables = (TrinityTable[])tables.get(uniqueCollectionID);
		for (int i = 0; ((collectionTables != null) && (i < collectionTables.length)); i++)
		{
			if (collectionTables[i].getTableID() == tableID) return collectionTables[i];
		}
		return null;
	}

	/**
	  * Retrieves the entity type based on the type ID.
	  *
	  * @param typeID The ID of the entity type to retrieve.
	  */
	protected EntityType getEntityType(Integer uniqueCollectionID, int typeID)
	{
		// Requires the collection's entity types to be loaded. With no list for the collection,
		// the iterator call throws NullPointerException.
		Iterator it = ((List)entityTypes.get(uniqueCollectionID)).iterator();
		while (it.hasNext())
		{
			EntityType type = (EntityType)it.next();
			if (type.getEntityTypeID() == typeID) return type;
		}
		return null;
	}

	/**
	  * Retrieves the entity field based on the entity type and field IDs.
	  *
	  * @param entityTypeID The ID of the entity type of the field to retrieve.
	  * @param fieldID The ID of the field to retrieve.
	  */
	protected EntityField getEntityField(Integer uniqueCollectionID, int entityTypeID, int fieldID)
	{
		List collectionEntityFields = (List)entityFields.get(uniqueCollectionID);
		// A missing or empty list triggers a gather first. With a null collection ID nothing is
		// gathered and null is returned.
		if (collectionEntityFields == null || collectionEntityFields.size() == 0)
		{
			if (uniqueCollectionID == null) return null;
			getEntityFields(uniqueCollectionID);
			collectionEntityFields = (List)entityFields.get(uniqueCollectionID);
			if (collectionEntityFields == null) return null;
		}
		Iterator it = collectionEntityFields.iterator();
		while (it.hasNext())
		{
			EntityField field = (EntityField)it.next();
			if (field.getEntityTypeID() == entityTypeID && field.getFieldID() == fieldID) return field;
		}
		return null;
	}

	/**
	  * Retrieves the entity relationship based on the parent entity type and
	  * relating entity entity type IDs.
	  *
	  * @param entityTypeID The ID of the parent entity type.
	  * @param relEntityTypeID The ID of the relating entity type.
	  */
	protected EntityRelationship getEntityRelationship(Integer uniqueCollectionID, int entityTypeID, int relEntityTypeID)
	{
		List collectionEntityRelations = (List)entityRelations.get(uniqueCollectionID);
		if (collectionEntityRelations == null) return null;
		Iterator it = collectionEntityRelations.iterator();
		while (it.hasNext())
		{
			EntityRelationship relationship = (EntityRelationship)it.next();
			if (relationship.getEntityTypeID() == entityTypeID && relationship.getRelEntityTypeID() == relEntityTypeID) return relationship;
		}
		return null;
	}

	/**
	  * Retrieves the entity relationships for the given entity type ID,
	  * as either the parent or related entity type for the relationship.
	  *
	  * @param entityTypeID The ID of the entity type.
	  */
	protected List getEntityRelationships(Integer uniqueCollectionID, int entityTypeID)
	{
		List collectionEntityRelations = (List)entityRelations.get(uniqueCollectionID);
		if (collectionEntityRelations == null) return null;
		// Returns null when relationships are not loaded, and an empty list when they are loaded
		// but none match.
		List relationsList = new Vector(0);
		Iterator it = collectionEntityRelations.iterator();
		while (it.hasNext())
		{
			EntityRelationship rel = (EntityRelationship)it.next();
			if (rel.getEntityTypeID() == entityTypeID
				|| rel.getRelEntityTypeID() == entityTypeID)
			{
				relationsList.add(rel);
			}
		}
		return relationsList;
	}

	/**
	  * Gets the entity relationships already gathered.
	  *
	  * @return The entity relationships already loaded, or null if none are loaded.
	  */
	protected List getEntityRelationships(Integer uniqueCollectionID)
	{
		return (List)entityRelations.get(uniqueCollectionID);
	}

	/**
	  * Return the last gather entity info time.
	  *
	  * @return The last gather entity info time.
	  */
	protected long getLastGatherEntityInfoTime(Integer uniqueCollectionID)
	{
		long time = 0;

		// An unseen collection is recorded with time 0, so its first gather always reloads: now
		// minus 0 is far beyond the 28,800,000 ms default interval.
		Long lastGatherEntityInfoTime = (Long)lastGatherEntityInfoTimes.get(uniqueCollectionID);
		if (lastGatherEntityInfoTime == null)
		{
			lastGatherEntityInfoTimes.put(uniqueCollectionID, new Long(time));
		}
		else
		{
			time = lastGatherEntityInfoTime.longValue();
		}

		return time;
	}

	/**
	  * Clears the collection caches.
	  */
	public void clearEntityInfo()
	{
		debugOut("EntityInfo: clearing the cache");
		// Replacing the map with an empty one makes every collection reload on its next gather.
		// The cached types, fields and relations stay in place until then.
		synchronized(lastGatherEntityInfoTimes) { lastGatherEntityInfoTimes = Collections.synchronizedMap(new HashMap()); }
	}

	/**
	  * Clears the collection caches for the given UID.
	  *
	  * @param uniqueCollectionID The collection ID to be cleared
	  */
	public void clearEntityInfo(Integer uniqueCollectionID)
	{
		if (uniqueCollectionID != null)
		{
			debugOut("EntityInfo: clearing the cache for UID="+uniqueCollectionID);
			lastGatherEntityInfoTimes.remove(uniqueCollectionID);
		}
	}

	/**
	  * Gather entity-related information, reloading it if the gather entity
	  * info interval has elapsed.
	  *
	  * @param uniqueCollectionID The collection information to gather.
	  */
	public void gatherEntityInfo(Integer uniqueCollectionID)
	{
		long intervalTime = System.currentTimeMillis() - getLastGatherEntityInfoTime(uniqueCollectionID);
		// The comparison is strictly greater, so an elapsed time equal to the interval does not
		// reload.
		boolean reload = intervalTime > msGatherInfoInterval;
		debugOut(intervalTime + " ms passed since the last time the entity info was gathered for UID=" + uniqueCollectionID + ". Reload=" + reload);
		// Order matters here. Fields and tables come first, since entity types look up their
		// tables. Types come before entity fields, which attach to types, fields and tables.
		// Relationships come last, since they look up types and tables.
		gatherFields(reload);
		gatherStopList(reload);
		// A null collection ID refreshes only the global fields and stop list.
		if (uniqueCollectionID != null) {
			gatherTables(uniqueCollectionID, reload);
			getEntityTypes(uniqueCollectionID, reload);
			getEntityFields(uniqueCollectionID, reload);
			gatherEntityRelationships(uniqueCollectionID, reload);
		}
		if (reload && uniqueCollectionID != null) {
			lastGatherEntityInfoTimes.put(uniqueCollectionID, new Long(System.currentTimeMillis()));
			clearPreferredEntityTypeID(uniqueCollectionID); //force check for change
			clearValueTerms(uniqueCollectionID); //start cold on caches
		}
	}

	/** Gather stop list data. */
	protected void gatherStopList(boolean reload)
	{
		if (reload || this.stopList == null)
		{
			// On failure the previous stop list, or null, is kept, and the next call tries again.
			try { this.stopList = TrinityIndexer.getStopList(getDatabaseConnector()); }
			catch (Exception exc)
			{
				debugOut("Exception in gatherStopList():\n" +
					InsightUtilities.getStackTrace(exc));
			}
		}
	}

	/**
	  * Gather field data.
	  */
	protected void gatherFields(boolean reload)
	{
		//load fields if we need or are reloading them
		if (reload || this.fields == null) this.fields = medeBackend.getFieldList(null); //null is the unique collection ID
	} // end gatherFields()

	/**
	  * Gather table data.
	  */
	protected void gatherTables(Integer uniqueCollectionID, boolean reload)
	{
		//load tables if we need or are reloading them
		if (reload || tables.get(uniqueCollectionID) == null)
		{
			debugOut("");
			debugOut("Gathering table information.");
			try
			{
				DatabaseConnector connector = getDatabaseConnector();
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable("ISTABLES", null, "*");
				query.appendToWhere("ISTABLES.UniqueCollectionID = " + uniqueCollectionID);
				connector.setQuery(query.getQuery());
				debugOut("Tables query:\n" + connector.getQuery());
				connector.runQuery();
				Vector tablesVector = new Vector();
				debugOut("");
				if (connector.more())
				{
					while (connector.more())
					{
						TrinityTable table = new TrinityTable();
						table.tableID = connector.getIntegerField("TableID");
						table.name = connector.getStringField("TableName");
						debugOut("  Table #" + table.tableID + ": " + table.name);
						tablesVector.addElement(table);
						connector.next();
					}
				}
				else debugOut("Cannot gather tables from ISTABLES table.");
				connector.close();
				// Stored even when empty, so an empty result is not queried again until the next
				// reload.
				tables.put(uniqueCollectionID, tablesVector.toArray(new TrinityTable[tablesVector.size()]));
			}
			catch (Exception exc)
			{
				debugOut("Exception while gathering tables:\n" +
					InsightUtilities.convertStackTraceToString(exc));
			}
		}
		return;
	} // end gatherTables()

	/**
	  * Gathers the entity info if needed and returns the entity types.
	  *
	  * @return The list of entity types.
	  */
	public List getEntityTypes(Integer uniqueCollectionID)
	{
		gatherEntityInfo(uniqueCollectionID);
		return (List)entityTypes.get(uniqueCollectionID);
	}

	/**
	  * Gather the entity type information if we need or are forced to reload
	  * them.
	  *
	  * @return The list of entity types.
	  */
	public List getEntityTypes(Integer uniqueCollectionID, boolean reload)
	{
		if (reload || entityTypes.get(uniqueCollectionID) == null)
		{
			debugOut("");
			debugOut("Gathering entity type information.");
			DatabaseConnector connector = getDatabaseConnector();
			try
			{
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable("ISENTITYTYPES", null, "*");
				query.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
				query.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID IN " +
									"(SELECT NativeStandardID FROM IRCOLLECTIONCONFIGURATIONINFO " +
									"WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID = " +
									uniqueCollectionID + " AND " +
									"IRCOLLECTIONCONFIGURATIONINFO" + ".VCID = " + prepStringForQuery("NA") + ")");
				query.addOrderBy("ISENTITYTYPES", "EntityTypeDisplayOrder");
				query.addOrderBy("ISENTITYTYPES", "EntityTypeDisplayName");
				query.addOrderBy("ISENTITYTYPES", "EntityTypeID");
				connector.setQuery(query.getQuery());
				debugOut("Entity types query:\n" + connector.getQuery());
				connector.runQuery();
				Vector typesVector = new Vector();
				debugOut("");
				if (connector.more())
				{
					while (connector.more())
					{
						//optional flags default to false
						boolean isVocabulary;
						try { isVocabulary = connector.getBooleanField("IsVocabulary"); }
						catch (Exception exc) { isVocabulary = false; }
						boolean isDependent;
						try { isDependent = connector.getBooleanField("IsDependent"); }
						catch (Exception exc) { isDependent = false; }
						boolean isDupeCheckEnabled;
						try { isDupeCheckEnabled = connector.getBooleanField("IsDupeCheckEnabled"); }
						catch (Exception exc) { isDupeCheckEnabled = false; }
						boolean isRefCheckEnabled;
						try { isRefCheckEnabled = connector.getBooleanField("IsRefCheckEnabled"); }
						catch (Exception exc) { isRefCheckEnabled = false; }
						boolean isPreferredType;
						try { isPreferredType = connector.getBooleanField("IsPreferredEntity"); }
						catch (Exception exc) {isPreferredType = false;}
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
							isRefCheckEnabled);
						entityType.setPrimaryType(isPreferredType);
						entityType.setTable(getTable(uniqueCollectionID, entityType.getTableID()));
						debugOut("  Entity type #" + entityType.getEntityTypeID() + ": " + entityType.getName());
						typesVector.add(entityType);
						connector.next();
					}
				}
				else { debugOut("  No entity types defined."); }
				// As with tables, an empty list is stored and not queried again until a reload.
				entityTypes.put(uniqueCollectionID, typesVector);
			}
			catch (Exception exc)
			{
				debugOut("Exception while gathering entity type data:\n" +
					InsightUtilities.getStackTrace(exc));
			}
			connector.close();
		}
		return (List)entityTypes.get(uniqueCollectionID);
	} // end getEntityTypes

	/**
	  * Gathers the entity info if needed and returns the entity fields.
	  *
	  * @return The list of entity fields.
	  */
	public List getEntityFields(Integer uniqueCollectionID)
	{
		gatherEntityInfo(uniqueCollectionID);
		return (List)entityFields.get(uniqueCollectionID);
	}

	/**
	  * Gather the entity field information if we need or are forced to reload
	  * them.
	  *
	  * @return The list of entity fields.
	  */
	public List getEntityFields(Integer uniqueCollectionID, boolean reload)
	{
		if (reload || entityFields.get(uniqueCollectionID) == null || ((List)entityFields.get(uniqueCollectionID)).size() == 0)
		{
			// Unlike tables and types, an empty field list is queried again on every call.
			debugOut("");
			debugOut("Gathering entity field information.");
			try
			{
				DatabaseConnector connector = getDatabaseConnector();

				// A length lookup that fails returns -1, which then takes part in the minimums
				// below.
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
				query.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID IN " +
									"(SELECT NativeStandardID FROM IRCOLLECTIONCONFIGURATIONINFO " +
									"WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID = " +
									uniqueCollectionID + " AND " +
									"IRCOLLECTIONCONFIGURATIONINFO" + ".VCID = " + prepStringForQuery("NA") + ")");
				query.addOrderBy("ISENTITYFIELDS", "EntityTypeID");
				connector.setQuery(query.getQuery());
				connector.runQuery();
				Vector fieldsVector = new Vector();
				debugOut("");
				if (connector.more())
				{
					// These are declared once outside the loop, but the optional columns are
					// reassigned on every row, so no value carries over from the row before.
					String srcHierarchyIDColumnName = null;
					String srcHierarchyNodeIDColumnName = null;
					boolean displayInRelatedEntities = false;
					boolean alwaysValidateNewValue = false;
					int maxValueLength = 0;
					int valueColumnLength = 0;

					// A second connector is used for column lengths because connector is still
					// walking the field rows.
					DatabaseConnector colLengthConnector = getDatabaseConnector();

					while (connector.more())
					{
						//optional columns
						try { srcHierarchyIDColumnName = connector.getStringField("HierarchyIDColumnName"); }
						catch (Exception exc) { srcHierarchyIDColumnName = null; }
						try { srcHierarchyNodeIDColumnName = connector.getStringField("HierarchyNodeIDColumnName"); }
						catch (Exception exc) { srcHierarchyNodeIDColumnName = null; }
						try { alwaysValidateNewValue = connector.getBooleanField("AlwaysValidateNewValues"); }
						catch (Exception efe) { alwaysValidateNewValue = false; }
						try { displayInRelatedEntities = connector.getBooleanField("DisplayInRelatedEntities"); }
						catch (Exception efe) { displayInRelatedEntities = false; }
						EntityField entityField = new EntityField(
							connector.getIntegerField("EntityTypeID"),
							connector.getIntegerField("FieldID"),
							connector.getIntegerField("JoinID"),
							connector.getIntegerField("FieldTableID"),
							connector.getStringField("FieldValueColumnName"),
							connector.getStringField("PreferredValueColumnName"),
							srcHierarchyIDColumnName,
							srcHierarchyNodeIDColumnName);
						entityField.setRestrictionLevel(connector.getIntegerField("RestrictionLevel"));
						entityField.setRequired(connector.getBooleanField("IsRequired"));
						entityField.setIntegerRange(IntegerRange.getIntegerRange(connector.getFieldByName("IntegerRange")));
						entityField.setValueListAllowed(connector.getBooleanField("IsValueListAllowed"));
						entityField.setMinApprovalToAddValue(connector.getIntegerField("MinApprovalToAddNewValue"));
						entityField.setRepeatedValuesAllowed(connector.getBooleanField("RepeatValuesAllowed"));
						entityField.setAlwaysValidateNewValue(alwaysValidateNewValue);
						entityField.setDisplayInRelatedEntities(displayInRelatedEntities);

						EntityType entityType = getEntityType(uniqueCollectionID, entityField.getEntityTypeID());
						if (entityType != null)
						{
							entityField.setEntityType(entityType);
							entityType.addEntityField(entityField);
						}

						entityField.setField(getField(entityField.getFieldID()));
						entityField.setFieldTable(getTable(uniqueCollectionID, entityField.getFieldTableID()));

						//calculate the entity field's maximum value length; field type 2 is numeric
						try
						{
							if (entityField.getFieldTable() != null)
							{
								valueColumnLength = getDataColumnLength(
									entityField.getFieldTable().getTableName(),
									entityField.getFieldValueColumnName(),
									colLengthConnector
								);
								if (entityField.getField().getFieldType() == Field.TYPE_INTEGER)
								{
									// The limit is the smallest of the three column lengths.
									// Example: a source column of 255, ValueText of 4000 and
									// ValueChange of 2000 give 255. A failed length of -1 always
									// wins the minimum.
									maxValueLength = Math.min(valueColumnLength, Math.min(valueNumberColLength, valueChangeColLength));
								}
								else
								{
									maxValueLength = Math.min(valueColumnLength, Math.min(valueTextColLength, valueChangeColLength));
								}
							}
							else
							{
								if (entityField.getField().getFieldType() == Field.TYPE_INTEGER)
								{
									maxValueLength = Math.min(valueNumberColLength, valueChangeColLength);
								}
								else
								{
									maxValueLength = Math.min(valueTextColLength, valueChangeColLength);
								}
							}
							entityField.setMaxValueLength(maxValueLength);
						}
						catch (Exception e)
						{
							debugOut("Exception while calculating max value length for field: " + entityField.getFieldID() +
								"\n" + InsightUtilities.getStackTrace(e));
							// A field whose getField lookup returned null also ends up here with
							// -1.
							entityField.setMaxValueLength(-1);
						}

						fieldsVector.add(entityField);
						debugOut("  Entity field # " + fieldsVector.size() + ": " + entityField.getEntityType().getName() + ": " +
							entityField.getFieldID() + ", Max value length: " + entityField.getMaxValueLength() );
						connector.next();
					}
				}
				else { debugOut("  No entity fields defined."); }
				connector.close();
				entityFields.put(uniqueCollectionID, fieldsVector);
			}
			catch (Exception exc)
			{
				debugOut("Exception while gathering entity field data:\n" +
					InsightUtilities.getStackTrace(exc));
			}
		}
		return (List)entityFields.get(uniqueCollectionID);
	} // end getEntityFields()

	/**
	  * Gather the entity relationships if we need or are forced to reload
	  * them.
	  */
	protected void gatherEntityRelationships(Integer uniqueCollectionID, boolean reload)
	{
		//load relationships if we need or are reloading them
		if (reload || entityRelations.get(uniqueCollectionID) == null || ((List)entityRelations.get(uniqueCollectionID)).size() == 0)
		{
			debugOut("");
			debugOut("Gathering entity relationship information.");
			try
			{
				DatabaseConnector connector = getDatabaseConnector();
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable("ISENTITYRELATIONSHIPS", "*");
				query.addJoin("ISENTITYRELATIONSHIPS", "ISENTITYTYPES", "EntityTypeID", 0);
				query.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
				query.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID IN " +
									"(SELECT NativeStandardID FROM IRCOLLECTIONCONFIGURATIONINFO " +
									"WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID = " +
									uniqueCollectionID + " AND " +
									"IRCOLLECTIONCONFIGURATIONINFO" + ".VCID = " + prepStringForQuery("NA") + ")");
				connector.setQuery(query.getQuery());
				connector.runQuery();
				Vector relVector = new Vector();
				debugOut("");
				if (connector.more())
				{
					while (connector.more())
					{
						boolean publishRelatedMedia = false;
						try
						{
							publishRelatedMedia = connector.getBooleanField("PublishRelatedMedia");
						}
						catch (Exception exc) { }

						// RelatedEntitiesAllowed defaults to -1 when the column cannot be read.
						int relatedEntityInstancesAllowed = -1;
						try { relatedEntityInstancesAllowed = connector.getIntegerField("RelatedEntitiesAllowed"); }
						catch (Exception exc) { }

						EntityRelationship entityRel = new EntityRelationship(
							connector.getIntegerField("EntityTypeID"),
							connector.getIntegerField("RelEntityTypeID"),
							connector.getIntegerField("JoinID"),
							connector.getIntegerField("SourceMapTableID"),
							publishRelatedMedia,
							relatedEntityInstancesAllowed
							);
						entityRel.setEntityType(getEntityType(uniqueCollectionID, entityRel.getEntityTypeID()));
						entityRel.setRelEntityType(getEntityType(uniqueCollectionID, entityRel.getRelEntityTypeID()));
						entityRel.setSourceMapTable(getTable(uniqueCollectionID, entityRel.getSourceMapTableID()));
						relVector.add(entityRel);
						debugOut("  Entity relationship # " + relVector.size() + ": " + (entityRel.getEntityType() == null ? "[" + entityRel.getEntityTypeID() + "]" : entityRel.getEntityType().getName()) +
							" to " + (entityRel.getRelEntityType() == null ? "[" + entityRel.getRelEntityTypeID() + "]" : entityRel.getRelEntityType().getName()));
						connector.next();
					}
				}
				else { debugOut("  No entity relationships defined."); }
				connector.close();
				entityRelations.put(uniqueCollectionID, relVector);
			}
			catch (Exception exc)
			{
				debugOut("Exception while gathering entity relationship data:\n" +
					InsightUtilities.getStackTrace(exc));
			}
		}
		return;
	} // end gatherEntityRelationships()

	/**
	  * Gets a DatabaseConnector to use.
	  */
	protected DatabaseConnector getDatabaseConnector()
	{
		return medeBackend.getDatabaseConnector();
	}

	/**
	  * Gets a SqlQueryGenerator to use.
	  */
	protected SqlQueryGenerator getQueryGenerator()
	{
		return medeBackend.getQueryGenerator();
	}

	/**
	  * Gets a utility SqlQueryGenerator instance.
	  */
	protected SqlQueryGenerator getQueryGeneratorUtil()
	{
		return medeBackend.getQueryGeneratorUtil();
	}

	protected String escapeQuotes(String value)
	{
		return medeBackend.escapeQuotes(value);
	}

	/**
	  * Returns the trimmed value as a numeric literal for a query.
	  *
	  * @param value The numeric value text.
	  * @throws NumberFormatException if the value is not a number.
	  */
	private static String numericLiteral(String value)
	{
		// The BigDecimal is built only to reject non-numeric text with a NumberFormatException
		// before the text reaches the SQL; the trimmed text itself is returned. Example: " 42 "
		// gives "42", "1.5E3" passes unchanged, and "12a" throws.
		String number = value.trim();
		new BigDecimal(number);
		return number;
	}

	/**
	  * Prepares a string value for use in a query.
	  *
	  * @param value The string to prepare.
	  */
	protected String prepStringForQuery(String value)
	{
		return medeBackend.prepStringForQuery(value);
	}

	/** The object fields. */
	protected Field[] fields = null;

	/** Mapping of collection ID to tables - for all configured collections. */
	protected Map tables = new HashMap();

	/** Mapping of collection ID to entity types - for all configured collections. */
	protected Map entityTypes = new HashMap();

	/** Mapping of collection ID to preferred entity type IDs for all configured collections. */
	protected Map preferredEntityTypeIDs = new HashMap();

	/** Mapping of collection ID to entity fields - for all configured collections. */
	protected Map entityFields = new HashMap();

	/** Mapping of collection ID to entity relations - for all configured collections. */
	protected Map entityRelations = new HashMap();

	/** Mapping of collection ID to value terms - for all configured collections. */
	protected Map valueTerms = new HashMap();

	/** The indexing stop list. */
	protected String[] stopList = null;

	/** The last time the entity info was gathered, per collection. */
	protected Map lastGatherEntityInfoTimes = Collections.synchronizedMap(new HashMap());

	/** Table and column data lengths. */
	protected Map dataColumnLengths = new HashMap();

	/** Inverted data table names. */
	protected String tableValues = "DTVALUES";
	protected String tableTerms = "DTTERMS";
	protected String tableValueToEntityMap = "DTVALUETOENTITYMAP";
	protected String tableEntityToEntityMap = "DTENTITYTOENTITYMAP";
	protected String tableTermToEntityMap = "DTTERMTOENTITYMAP";
	protected String tableEntityToMediaMap = "IRENTITYMEDIAMAP";

	/** Legacy (old inverted data format) table names. */
	protected String tableValueToObjectMap = "DTVALUETOOBJECT";
	protected String tableTermToObjectMap = "DTTERMOBJECTMAP";
	protected String tableObjectToImageMap = "IROBJECTIMAGEMAP";

	/** Diacritic mappings used to normalize values, or null if there are none. */
	protected DiacriticMappings dcMappings;

	/** The asynchronous publish changes interval. */
	protected long msPublishChangesInterval = DEFAULT_PUBLISH_CHANGES_INTERVAL;

	/** The interval between gathering entity related information. */
	protected long msGatherInfoInterval = DEFAULT_GATHER_INFO_INTERVAL;

	/** Is saving and term processing blocking (true) or not blocking (false)? */
	protected boolean isPublishBlocking = DEFAULT_PUBLISH_CHANGES_BLOCK_MODE;

	/** The number of entity changes per publishImmediately call. */
	protected int publishBatchSize = DEFAULT_PUBLISH_CHANGES_BATCH_SIZE;

	/** The term processing mode. */
	protected int termIndexingMode = DEFAULT_PUBLISH_TERM_INDEX_MODE;

	/** The interval to process partially committed terms. */
	protected long termIndexingInterval = DEFAULT_PUBLISH_TERM_INDEX_INTERVAL;

	/** The first time partially committed terms are processed. */
	protected Calendar termIndexingFirstTime = null;

	/** The publish changes lock. */
	protected MutableBoolean isPublishChangesLock = new MutableBoolean(false);

	/** The unique collection ID of the collection for which changes are being published while the lock is held. */
	protected MutableObject isPublishChangesLockUID = new MutableObject();

	/** The still needed flag. */
	protected boolean stillNeeded = true;

	/** The smart server. */
	protected InsightSmartServer server = null;

} // end MedePublisher{}
