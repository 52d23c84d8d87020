/*
 * Builds entity-relationship data and value files for one indexing run. doEntityFlattening reads
 * entity-to-entity mappings for a collection from either the IT or DT tables, resolves each
 * entity's related entities, and queues SQL through the shared sqlBatchController, flushing what
 * remains at the end. The update methods copy rows whose entity type equals objEntityTypeID into
 * object-map tables, and seed IRENTITYMEDIAMAP when it is empty. writeValueToFile appends
 * delimited value rows and value-to-entity rows to dos_VALUES and dos_VTE_MAP, taking new IDs from
 * maxValueID. Both streams start null and must be assigned before writeValueToFile is called;
 * setting indexCancelled stops the write methods.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.util.CSVLogger;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableLong;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.JdbcConnectorError;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.indexer.TrinityValueObjectToMap;
import com.talrabex.insight.server.indexer.TrinityValueToIndex;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Indexer that stores the related entities of indexed entities.
 */

public class EntityIndexer
    implements InsightTableNames
{
    /**
     * Incremented before each value is written, so starting from 1 the first value written gets ID
     * 2; it also feeds progress reporting.
     */
    protected long maxValueID = 1L;
    /**
     * Only passed through to progress reporting in this code.
     */
    protected long maxTermID = 1L;
    /**
     * Entity type treated as an Object when copying into ITVALUETOOBJECT, ITTERMOBJECTMAP and
     * IRENTITYMEDIAMAP.
     */
    protected int objEntityTypeID = DEFAULT_OBJ_ENTITY_TYPE_ID;
    /**
     * Receives the commands queued by getRelatedEntitySqlCommands; doEntityFlattening flushes it
     * with executeRemainingCommands once all entities are processed.
     */
    protected SqlBatchController sqlBatchController = null;
    /**
     * Checked by writeRelatedEntities and writeValueToFile, including inside the per-object loop,
     * so a cancel can stop partway through one value's mappings.
     */
    protected boolean indexCancelled = false;
    /**
     * Target for value rows; writeValueToFile writes to it without a null check.
     */
    protected DataOutputStream dos_VALUES = null;
    /**
     * Target for value-to-entity rows, written in the same call as the matching value row.
     */
    protected DataOutputStream dos_VTE_MAP = null;


    /**
     * Collects the entity mappings and writes the related entities of each entity.
     */
    protected void doEntityFlattening(
            Integer uniqueCollectionID,
            boolean  readFromTemp) //true if source is IT tables; false to source DT tables
    {
        debugOut("");
        debugOut("Entity flattening.");
        debugOut("");

        // Start time for the elapsed-time figure passed to every updateProgress call in both
        // branches.
        long startTime = System.currentTimeMillis();

        DatabaseConnector connector = getDatabaseConnector();
        try
        {
            // Selects between one lookup query per entity (true) and loading every mapping into
            // memory in one pass (false).
            boolean slowLowMemMode = false;

            if (slowLowMemMode)
            {
                //one lookup query per entity
                List uniqueEntities = new Vector();
                String entityToValueTable = readFromTemp ? "ITVALUETOENTITYMAP" : "DTVALUETOENTITYMAP";
                SqlQueryGenerator query = getQueryGenerator();

                query.setDistinctKeyword("DISTINCT");
                query.addTable(entityToValueTable, new String[] {"EntityTypeID", "EntityID"});
                // Keeps value-to-entity rows with no related entity set (either related field is
                // 0); DISTINCT reduces them to one row per entity pair even when an entity has
                // many values.
                query.appendToWhere("(RelEntityTypeID = 0 OR RelEntityID = 0)");
                query.appendToWhere(entityToValueTable + ".UniqueCollectionID = " + uniqueCollectionID);

                String entitiesQuery = query.getQuery();
                // The total is counted before the query runs so progress can be shown as a
                // fraction.
                int recordCount = getRecordCount(connector, entitiesQuery);

                connector.setQuery(entitiesQuery);
                debugOut("Get entities query:\n" + connector.getQuery());
                connector.runQuery();
                clearDebugOutStay();

                // collect all the entities from the value to entity list
                while (connector.more())
                {
                    uniqueEntities.add(new Entity(connector.getIntegerField("EntityTypeID"),
                                                  connector.getLongField("EntityID")));

                    updateProgress(System.currentTimeMillis() - startTime,
                                   uniqueEntities.size(),
                                   recordCount,
                                   "Retrieving entities ("+ uniqueEntities.size() +" rec) ",
                                   "");
                    connector.next();
                }
                connector.close();
                clearDebugOutStay();

                // find the related entities for each of the entities
                for (int i=0; i < uniqueEntities.size(); i++)
                {
                    updateProgress(System.currentTimeMillis() - startTime,
                                   i+1,
                                   uniqueEntities.size(),
                                   "Finding related entities ("+ (i+1) +" entity) ",
                                   "");
                    // Each entity's relation tree is built with the same connector, which
                    // setRelatedEntities reruns and closes at every level.
                    setRelatedEntities((Entity)uniqueEntities.get(i), connector, readFromTemp);
                }

				// write entities to related entities map table
				for (int i=0; i < uniqueEntities.size(); i++)
				{
					updateProgress(System.currentTimeMillis() - startTime,
								   i+1,
								   uniqueEntities.size(),
								   "Writing related entities ("+ (i+1) +" entity) ",
								   "");
					// Writing starts only after every tree is built, so each write sees a complete
					// related list.
					writeRelatedEntities(uniqueCollectionID, (Entity)uniqueEntities.get(i));
				}
            }
            else
            {
				//load all entity mappings into memory first
				clearDebugOutStay();
                // A TreeMap with no comparator needs Entity to be Comparable; keys are kept in
                // that order, and it is the order in which entities are processed below.
                Map entityMap = new TreeMap();  // <Entity, EntityRecord>
                String entityToEntityTable = readFromTemp ? "ITENTITYTOENTITYMAP" : "DTENTITYTOENTITYMAP";
				String valueToEntityTable = readFromTemp ? "ITVALUETOENTITYMAP" : "DTVALUETOENTITYMAP";
                SqlQueryGenerator query = getQueryGenerator();

                //** Collect entity mappings joined with the value details of the related entity
				query.addTable(entityToEntityTable, "*");
				// Pulls the value details of the related entity, not of the source entity, because
				// the join matches Rel* columns to the value table's entity columns.
				query.addTable(valueToEntityTable, new String[] {"ValueID", "Preferred", "DisplayOrder"});
				query.addJoin(entityToEntityTable, new String[] {"RelEntityTypeID", "RelEntityID"},
							  valueToEntityTable, new String[] {"EntityTypeID", "EntityID"},
							  0);

                // Only the entity-to-entity table is filtered by collection; the value table rows
                // come from the join.
                query.appendToWhere(entityToEntityTable + ".UniqueCollectionID = " + uniqueCollectionID);

                String entityMapQuery = query.getQuery();
                int recordCount = getRecordCount(connector, entityMapQuery);

                connector.setQuery(entityMapQuery);
                debugOut("Get entity mappings query:\n" + connector.getQuery());
                connector.runQuery();
                clearDebugOutStay();

                // Row counter used only for progress messages.
                int i=0;
                while (connector.more())
                {
                    // One call per joined row, so a related entity with several value rows
                    // produces several registrations for the same pair, each with different value
                    // details.
                    registerEntityMapping(entityMap,
                                          new Entity(connector.getIntegerField("EntityTypeID"),
                                                     connector.getLongField("EntityID")),
                                          new Entity (connector.getIntegerField("RelEntityTypeID"),
                                                      connector.getLongField("RelEntityID")),
										  new EntityValueDetails(connector.getLongField("ValueID"),
																 connector.getIntegerField("DisplayOrder"),
																 connector.getBooleanField("Preferred")));

                    updateProgress(System.currentTimeMillis() - startTime,
                                   i+1,
                                   recordCount,
                                   "Retrieving entity mapping ("+ (i+1) +" rec) ",
                                   "");
                    connector.next();
                    i++;
                }
                connector.close();
                clearDebugOutStay();

                //** Collect entity mappings whose related entity has no value records
                query = getQueryGenerator();
                query.addTable(entityToEntityTable, "*");
				// The correlated subquery returns rows only when a value row exists for that exact
				// related type and ID; NOT IN therefore keeps the mappings whose related entity
				// has no value row at all.
				query.appendToWhere(entityToEntityTable + ".RelEntityTypeID NOT IN (" + 
									"SELECT EntityTypeID" +
									" FROM " + valueToEntityTable +
									" WHERE " + valueToEntityTable + ".EntityTypeID = " + entityToEntityTable + ".RelEntityTypeID" +
									" AND " + valueToEntityTable + ".EntityID = " + entityToEntityTable + ".RelEntityID" +
                                    ")");
                query.appendToWhere(entityToEntityTable + ".UniqueCollectionID = " + uniqueCollectionID);

                entityMapQuery = query.getQuery();
                recordCount = getRecordCount(connector, entityMapQuery);

                connector.setQuery(entityMapQuery);
                debugOut("Get entity mappings w\\out values query:\n" + connector.getQuery());
                connector.runQuery();
                clearDebugOutStay();

                i=0;
                while (connector.more())
                {
                    // Registered with null details, since these related entities have no values to
                    // describe.
                    registerEntityMapping(entityMap,
                                          new Entity(connector.getIntegerField("EntityTypeID"),
                                                     connector.getLongField("EntityID")),
                                          new Entity (connector.getIntegerField("RelEntityTypeID"),
                                                      connector.getLongField("RelEntityID")),
										  null);

                    updateProgress(System.currentTimeMillis() - startTime,
                                   i+1,
                                   recordCount,
                                   "Retrieving entity mapping ("+ (i+1) +" rec) ",
                                   "");
                    connector.next();
                    i++;
                }
                connector.close();
                clearDebugOutStay();

                //Process all entities and look for their related entities.
                List sqlCommands = null;
                SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
                // Zero-based count: updateProgress receives copyIndex, while the message shows
                // copyIndex+1.
                int copyIndex = 0;
                Iterator itr = entityMap.keySet().iterator();
                while (itr.hasNext())
                {
                    Entity entity = (Entity)itr.next();

                    updateProgress(System.currentTimeMillis() - startTime,
                                   copyIndex,
                                   entityMap.size(),
                                   "Copying related entities ("+ (copyIndex+1) +" entity) ",
                                   "");

                    // Resolves relations from the loaded map rather than from per-entity queries.
                    setRelatedEntities(entityMap, entity);

                    // Called once per map key, right after that entity's relations are set.
                    getRelatedEntitySqlCommands(uniqueCollectionID, entity, sqlCommands, false, sqlBatchController, sqlGenUtil);

                    copyIndex++;
                }

				// Drops the only reference to the map so the loaded mappings can be reclaimed
				// before the final flush.
				entityMap = null; 

                clearDebugOutStay();
            }


            // Runs for both branches, sending commands still held in the batch controller.
            sqlBatchController.executeRemainingCommands();
        }
        catch (Exception exc)
        {
            // Failures are logged, not rethrown, so callers cannot tell a partial flattening from
            // a complete one.
            debugOut("Exception in doEntityFlattening():\n" + InsightUtilities.getStackTrace(exc));
        }

        // Reached on both the normal and the exception path, so the connector is closed either
        // way.
        connector.close();

        clearDebugOutStay();
    }


    /**
     * Add objectID to ITVALUETOOBJECT by copying it from ITVALUETOENTITYMAP.
     *
     */
    protected void updateValueToObjectMappings(
            Integer uniqueCollectionID)
    {
        clearDebugOutStay();
        debugOut("");
        debugOut("Updating ITVALUETOOBJECT with Object entity data.");
        debugOut("Using entity type ID " + objEntityTypeID + " for Object.");
        debugOut("");

        DatabaseConnector connector = getDatabaseConnector();

        // Copies only Object-typed rows; DISTINCT collapses duplicate rows, and Grouping is cast
        // to an integer column.
        connector.setQuery("INSERT INTO ITVALUETOOBJECT" +
                           " (UniqueCollectionID, ValueID, ObjectID, Grouping, DisplayOrder, Preferred)" +
                           " SELECT DISTINCT UniqueCollectionID, ValueID, EntityID AS ObjectID, CAST(GROUPING AS INTEGER), DisplayOrder, Preferred" +
                           " FROM ITVALUETOENTITYMAP" +
                           " WHERE EntityTypeID = " + objEntityTypeID);

        debugOut("Update ITVALUETOOBJECT command:\n" + connector.getQuery());
		try
		{
			// If the CAST form raises JdbcConnectorError, the same copy is retried below without
			// the cast.
			connector.runUpdateQuerySafe();
		}
		catch (JdbcConnectorError jerr)
		{
			debugOut("CAST is not supported.  Trying the query without CAST");
	        connector.setQuery("INSERT INTO ITVALUETOOBJECT" +
	                           " (UniqueCollectionID, ValueID, ObjectID, Grouping, DisplayOrder, Preferred)" +
	                           " SELECT DISTINCT UniqueCollectionID, ValueID, EntityID AS ObjectID, GROUPING, DisplayOrder, Preferred" +
	                           " FROM ITVALUETOENTITYMAP" +
	                           " WHERE EntityTypeID = " + objEntityTypeID);

	        debugOut("Update ITVALUETOOBJECT command:\n" + connector.getQuery());
	        // The retry uses runUpdateQuery rather than the Safe variant, and it has no further
	        // fallback.
	        connector.runUpdateQuery();
		}

        connector.close();
    }

    /**
     * Add objectID to ITTERMOBJECTMAP by copying it from ITTERMTOENTITYMAP.
     */
    protected void updateTermToObjectMappings(
            Integer uniqueCollectionID)
    {
        clearDebugOutStay();
        debugOut("");
        debugOut("Updating ITTERMOBJECTMAP with Object entity data.");
        debugOut("Using entity type ID " + objEntityTypeID + " for Object.");
        debugOut("");

        DatabaseConnector connector = getDatabaseConnector();

        // Same copy pattern for term mappings, carrying FieldID and Grouping unchanged, with no
        // fallback query.
        connector.setQuery("INSERT INTO ITTERMOBJECTMAP" +
                           " (UniqueCollectionID, TermID, ObjectID, FieldID, Grouping)" +
                           " SELECT DISTINCT UniqueCollectionID, TermID, EntityID AS ObjectID, FieldID, Grouping" +
                           " FROM ITTERMTOENTITYMAP" +
                           " WHERE EntityTypeID = " + objEntityTypeID);

        debugOut("Update ITTERMOBJECTMAP command:\n" + connector.getQuery());
        connector.runUpdateQuery();

        connector.close();
    }

    /**
     * Fills IRENTITYMEDIAMAP from IROBJECTIMAGEMAP if it is still empty.
     */
    protected void updateTableEntityToMediaMap()
    {
        clearDebugOutStay();

        DatabaseConnector connector = getDatabaseConnector();

        try
        {
            debugOut("");
            debugOut("Auto-fill IRENTITYMEDIAMAP.");

            // Stays 0 when the count query returns no row, which leads to the copy branch.
            int mapCount = 0;  //entity media map record count
            connector.setQuery("SELECT COUNT(*) AS EntityMediaMapCount FROM IRENTITYMEDIAMAP");
            connector.runQuerySafe();
            if (connector.more())
            {
                mapCount = connector.getIntegerField("EntityMediaMapCount");
            }
            connector.close();

            // The copy runs only into an empty table, so running this again does not duplicate
            // rows.
            if (mapCount > 0)
            {
                debugOut("\tIRENTITYMEDIAMAP already populated.");
            }
            else
            {
                debugOut("\tCopy IROBJECTIMAGEMAP -> IRENTITYMEDIAMAP");

                // Every IROBJECTIMAGEMAP row becomes a media mapping typed as objEntityTypeID,
                // with ObjectID as EntityID and ImageID as MediaID.
                connector.setQuery("INSERT INTO IRENTITYMEDIAMAP" +
                                   " (EntityTypeID, EntityID, MediaID)" +
                                   " SELECT DISTINCT " +
                                   objEntityTypeID + " AS EntityTypeID" +
                                   ", ObjectID AS EntityID" +
                                   ", ImageID AS MediaID" +
                                   " FROM " + "IROBJECTIMAGEMAP");
                connector.runUpdateQuerySafe();

                connector.close();
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in updateTableEntityToMediaMap():\n" + InsightUtilities.getStackTrace(exc));
        }
        catch (Error err)
        {
            debugOut("Error in updateTableEntityToMediaMap():\n" + InsightUtilities.getStackTrace(err));
        }
        // Runs after either outcome, closing the connector used by the queries above.
        connector.close();
    }


    /**
     * Set related Entities for the given entity.
     * If the given is related to any other entities then those are tacked to the given and
     * this method is then called recursively through all the realted entities.
     */
    protected void setRelatedEntities(
            Entity entity)
    {
        // Opens its own connector and always reads the DT tables.
        if (entity != null)
        {
            DatabaseConnector connector = getDatabaseConnector();

            setRelatedEntities(entity, connector, false);

            connector.close();
        }
    }


    /**
     * Set related Entities for the given entity.
     * If the given is related to any other entities then those are tacked to the given and
     * this method is then called recursively through all the realted entities.
     * readFromTemp - true if source is IT tables; false to source DT tables
     */
    protected void setRelatedEntities(
            Entity entity,
            DatabaseConnector connector,
            boolean readFromTemp)  //true if source is IT tables; false to source DT tables
    {
        // A null entity or connector makes the call a no-op.
        if (entity != null && connector != null)
        {
            String entityToEntityTable = readFromTemp ? "ITENTITYTOENTITYMAP" : "DTENTITYTOENTITYMAP";

            SqlQueryGenerator query = getQueryGenerator();

            query.addTable(entityToEntityTable, "*");
            // Selects only this entity's direct relations; deeper levels come from the recursion
            // below.
            query.appendToWhere("EntityTypeID = " + entity.getEntityTypeID() +
                                  " AND EntityID = " + entity.getEntityID());
            connector.setQuery(query.getQuery());
            connector.runQuery();

            //collect the direct relations, then recurse into them
            try
            {
                // Each row is appended to the entity's own related list, so the tree is built in
                // place on the Entity objects.
                while (connector.more())
                {
                    entity.addRelatedEntity(new Entity(connector.getIntegerField("RelEntityTypeID"),
                                                       connector.getLongField("RelEntityID")));
                    connector.next();
                }
            }
            catch (Exception exc)
            {
                debugOut("Exception in setRelatedEntities():\n" + InsightUtilities.getStackTrace(exc));
            }
            // Closed before recursing so the same connector can run each child's query.
            connector.close();

            List relEntities = entity.getRelatedEntities();
            // Depth-first: each related entity fetches its own relations before the next sibling
            // is visited.
            for (int i=0; relEntities != null && i < relEntities.size(); i++)
            {
                setRelatedEntities((Entity)relEntities.get(i), connector, readFromTemp);
            }
        }
    }


    /**
     * Queues the SQL commands for the related entities of the given entity.
     */
    protected void writeRelatedEntities(
                Integer uniqueCollectionID,
                Entity entity)
	{
		// Nothing is queued when indexing was cancelled, the entity is null, or it has no related
		// list.
		if (indexCancelled || entity == null || entity.getRelatedEntities() == null)
		{
			return;
		}

        // A new list for each entity, handed to getRelatedEntitySqlCommands along with the shared
        // batch controller.
        List sqlCommands = new Vector();
        SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

        getRelatedEntitySqlCommands(uniqueCollectionID, entity, sqlCommands, false, sqlBatchController, sqlGenUtil);
	}

    /**
     * Writes one value record and its value-to-entity mapping records.
     */
    protected void writeValueToFile(Integer uniqueCollectionID, TrinityValueToIndex vti, EntityField field,
                                MutableLong recordNumber, long recordCount, int fieldPercent, int fieldImpact,
                                boolean isFirstRecord)
        throws IOException
    {
        if (!indexCancelled)
        {
            // The same ID string goes into the value row and into every mapping row written for it
            // below.
            maxValueID++;
            String valueID = maxValueID + "";

            // The header row is written only with the first record of a file.
            if (isFirstRecord)
            {
                StringWriter build = new StringWriter();

					CSVLogger.writeFirstRecord(build, "UniqueCollectionID");
				CSVLogger.write(build, "ValueID");
				CSVLogger.write(build, "FieldID");
                CSVLogger.write(build, "Enabled");
				CSVLogger.write(build, "ValueNumber");
				CSVLogger.write(build, "ValueText");
				// The same terminator is used for every header and data row in both files.
				CSVLogger.writeEndOfRecord(build, "]|#");

                dos_VALUES.writeBytes(build.toString());
            }

            StringWriter build = new StringWriter();

            CSVLogger.writeFirstRecord(build, uniqueCollectionID);
			CSVLogger.write(build, valueID);
			CSVLogger.write(build, field.getFieldID() + "");
			CSVLogger.write(build, vti.isEnabled() ? "1" : "0");
            // For field type 2 the value fills the ValueNumber column and ValueText is null; any
            // other type does the reverse, matching the header order.
            if (field.getTrinityField().fieldType == 2)
            {
                CSVLogger.write(build, vti.getValue());
                CSVLogger.write(build, null);
            }
            else
            {
                CSVLogger.write(build, null);
				CSVLogger.write(build, vti.getValue());
            }
			CSVLogger.writeEndOfRecord(build, "]|#");
            dos_VALUES.writeBytes(build.toString());

            build = null;

            // Reports progress at the current record number without advancing it.
            updateValueWriteProgress(recordNumber.getValue(), recordCount, fieldPercent, fieldImpact, 1,
										maxValueID, maxTermID);

            // The mapping file also gets its header only with the first record.
            if (isFirstRecord)
            {
                StringWriter vttbuild = new StringWriter();

				CSVLogger.writeFirstRecord(vttbuild, "UniqueCollectionID");
				CSVLogger.write(vttbuild, "ValueID");
				CSVLogger.write(vttbuild, "EntityTypeID");
				CSVLogger.write(vttbuild, "EntityID");
				CSVLogger.write(vttbuild, "RelEntityTypeID");
				CSVLogger.write(vttbuild, "RelEntityID");
				CSVLogger.write(vttbuild, "ParentEntityTypeID");
				CSVLogger.write(vttbuild, "ParentEntityID");
				CSVLogger.write(vttbuild, "DisplayOrder");
				CSVLogger.write(vttbuild, "Preferred");
				CSVLogger.write(vttbuild, "Grouping");
				CSVLogger.writeEndOfRecord(vttbuild, "]|#");

                dos_VTE_MAP.writeBytes(vttbuild.toString());
                vttbuild = null;
            }
            // Object mappings for this value, written in the order the iterator returns them.
            Iterator entityIDs = vti.getObjectIDs();
            // Starting at -1 means the first object is always written unless its ID is -1.
            long lastEntityID = -1;
            while (entityIDs.hasNext() && !indexCancelled)
            {
                TrinityValueObjectToMap entityID = (TrinityValueObjectToMap)entityIDs.next();
                // Only adjacent repeats are skipped: object IDs 5, 5, 7, 5 write rows for 5, 7 and
                // 5.
                if (lastEntityID != entityID.getObjectID())
                {
                    lastEntityID = entityID.getObjectID();

					StringWriter vttbuild = new StringWriter();

					CSVLogger.writeFirstRecord(vttbuild, uniqueCollectionID);
					CSVLogger.write(vttbuild, valueID);
					CSVLogger.write(vttbuild, field.getEntityType().getEntityTypeID() + "");
					CSVLogger.write(vttbuild, entityID.getObjectID() + "");
					// The related and parent entity columns and DisplayOrder are written as 0,
					// which are the RelEntityTypeID/RelEntityID = 0 rows that the per-entity
					// flattening query selects.
					CSVLogger.write(vttbuild, "0");
					CSVLogger.write(vttbuild, "0");
					CSVLogger.write(vttbuild, "0");
					CSVLogger.write(vttbuild, "0");
					CSVLogger.write(vttbuild, "0");
					CSVLogger.write(vttbuild, entityID.isPreferred() ? "1" : "0");
					CSVLogger.write(vttbuild, entityID.getGrouping());
					CSVLogger.writeEndOfRecord(vttbuild, "]|#");
					dos_VTE_MAP.writeBytes(vttbuild.toString());
					vttbuild = null;
				}
                // recordNumber advances once for every mapping read, including skipped repeats, so
                // progress follows mappings consumed rather than rows written.
                updateValueWriteProgress(recordNumber.addToValue(1L), recordCount, fieldPercent, fieldImpact, 1,
										    maxValueID, maxTermID);

            }//end while entityIDs.hasNext()

        }//end if !indexCancelled
    }
}
