package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableInteger;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlColumnSelection;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.List;
import java.util.Vector;

/**
 *  Tool offers connections to MEDE databases for "inscribing" using the Insight interface.
 *
 */
public class MedeConnector extends TrinityConnector
{
	// Mutable instance variables

	/** The object incharge of writting to the database on behalf of this object. */
	protected MedePublisher publisher;

	/**
	 *  Gets a list of all the root entity types (those that are not used as child entity types) of
	 *  the specified collection.
	 *
	 *
	 *  @param collectionId Unique ID of the collection to search.
	 *  @return List of EntityType instances, or null if problems were encountered.
	 */
	public List getEntityTypes(Integer collectionId)
	{
		debugOut("In getEntityTypes().");
		EntityTypeBuilder builder = new EntityTypeBuilder();
		DatabaseConnector databaseConnector = getDatabaseConnector();
		try
		{
			int i;
			SqlQueryGenerator qGen = getQueryGenerator();
			List eTypes = publisher.getEntityTypes(collectionId);
			// A null list from the publisher is treated as empty rather than as an error.
			for (i = 0; eTypes != null && i < eTypes.size(); i++)
			{
				EntityType entityType = (EntityType)eTypes.get(i);
				builder.addEntityType(entityType);
				// Indexes below 10 are zero-padded, for example "07", so the debug lines stay
				// aligned up to index 99.
				if (i < 10)
				{
					debugOut("0" + i + " " + entityType);
				}
				else
				{
					debugOut(i + " " + entityType);
				}
			}

			// Query out the entity type relationships.
			qGen.clear();
			qGen.addTable("ISEntityRelationships", "*");
			qGen.addJoin("ISEntityRelationships", "ISEntityTypes", "EntityTypeID", 0);
			// The relationships are limited to entity types mapped to the template that is the
			// collection's NativeStandardID.
			qGen.addJoin("ISEntityTypes", "ISTemplateEntityTypeMap", "EntityTypeID", 0);
			qGen.addJoin("ISTemplateEntityTypeMap", "TemplateID", 
					"IRCollectionConfigurationInfo", "NativeStandardID", 0);
			qGen.appendToWhere("IRCollectionConfigurationInfo.UniqueCollectionID = " + 
					collectionId);

			databaseConnector.setQuery(qGen.getQuery());
			debugOut("Entity type relationships query:\n" + databaseConnector.getQuery());
			databaseConnector.runQuery();
			while (databaseConnector.more()) 
			{
				builder.setEntityTypeRelationship(
						databaseConnector.getIntegerField("EntityTypeID"), 
						databaseConnector.getIntegerField("RelEntityTypeID"));
				databaseConnector.next();
			}
			databaseConnector.close();

			// Get all the entity fields.
			List fields = publisher.getEntityFields(collectionId);
			for (i = 0; fields != null && i < fields.size(); i++)
			{
				builder.addEntityField((EntityField)fields.get(i));
			}

		}	
		catch(Exception e)
		{
			debugOut("Exception in getEntityTypes():\n" + InsightUtilities.getStackTrace(e));
		}
		// This second close covers the case where an exception skipped the close inside the try.
		// Whatever the builder collected before the failure is still returned.
		databaseConnector.close();
		return builder.getEntityTypes();
	}

	/**
	 * Performs an exact-match query of the data tables to find the field value like the 
	 * specified value.
	 * 
	 * NOTE: This may or may not return the first value or the value that controls the
	 * entity's display name.  This method is more for when the caller wants to make
	 * sure a certain value exists or does not exist.
	 *
	 * @param collectionId Id of the collection to search within.
	 * @param entityTypeId The entity type of the row to return.
	 * @param fieldId the column that is searched.
	 * @param value the actual value we are looking for.
	 * @param matchCount MutableInteger to fill with the number of matches found or null if we
	 * 	are not interested
	 * @return An Entity that matched the specified search parameters, or null if no entities
	 * was found.
	 */
	public Entity getEntityByFieldValue(Integer collectionId, int entityTypeId, int fieldId,
			String value, MutableInteger matchCount)
	{
		Entity entity = null;
		// A null or empty value returns null without touching the database, and matchCount is left
		// unchanged.
		if (value != null && value.length() > 0)
		{
			DatabaseConnector databaseConnector = getDatabaseConnector();
			SqlQueryGenerator queryGen;

			try
			{
				queryGen = getQueryGenerator();

				// Prepare the parts of the query that will be used by all queries.
				queryGen.addTable("DTValueToEntityMap", new String[] {"EntityTypeID",
						"EntityID"});
				queryGen.addTable("DTValues", new String[] {"ValueText", "ValueNumber"});
				queryGen.addJoin("DTValueToEntityMap", "DTValues", "ValueID", 0);

				String valueSearchClause = "DTValues.ValueText = '" + escapeQuotes(value) + "'";
				try
				{
					// A numeric value also matches stored numbers, and the parsed long is used
					// rather than the raw text. For example, "007" becomes "ValueText = '007' OR
					// ValueNumber = 7". A value that does not parse as a long only matches
					// ValueText.
					long longValue = Long.parseLong(value);
					valueSearchClause += " OR DTValues.ValueNumber = " + longValue;
				}
				catch(Exception e) {} // This is just extra search fun.

				// The value clause is wrapped in parentheses. Without them, its OR would bind
				// against the entity type, collection, field and Enabled conditions and match rows
				// outside them.
				queryGen.appendToWhere("DTValueToEntityMap.EntityTypeID = " + entityTypeId + " AND " +
					"DTValues" + ".UniqueCollectionID = " + collectionId + " AND " +
					"DTValues" + ".FieldID = " + fieldId + " AND " +
					"DTValues" + ".Enabled = 1" + " AND (" + 
					valueSearchClause + ")");

				queryGen.addOrderBy("DTValues", "ValueText");
				queryGen.addOrderBy("DTValues", "ValueNumber");
				queryGen.addOrderBy("DTValueToEntityMap", "EntityID");

				String query = queryGen.getQuery();

				// Get the number of matches if they requested it.
				if (matchCount != null)
				{
					// The count is built from the same query string as the fetch below, so
					// matchCount agrees with the rows searched. The connector is closed before it
					// is reused for the second query.
					databaseConnector.setQuery(SqlQueryGenerator.getCountQuery(query, "ResultCount"));
					debugOut("Get entity by field value COUNT query:\n" + databaseConnector.getQuery());
					databaseConnector.runQuery();
					if (databaseConnector.more())
					{
						matchCount.setValue(databaseConnector.getIntegerField("ResultCount"));
					}
					databaseConnector.close();
				}

				databaseConnector.setQuery(query);
				debugOut("Get entity by field value query:\n" + databaseConnector.getQuery());
				databaseConnector.runQuery();
				// Only the first row is used, so the result is the lowest-sorting value and then
				// the lowest EntityID among the matches.
				if (databaseConnector.more())
				{
					entity = getEntity(collectionId, 
									databaseConnector.getIntegerField("EntityTypeID"),
									databaseConnector.getLongField("EntityID"));
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in getEntityByFieldValue():\n" + InsightUtilities.getStackTrace(e));
			}
			databaseConnector.close();
		}
		return entity;
	}

	/**
	 * Performs an exact-match query of the data tables to find the field value like the 
	 * specified value.  The values must exactly match the specified value and only
	 * entities are returned.
	 *
	 * @param collectionId Id of the collection to search within.
	 * @param entityTypeId The entity type of the row to return.
	 * @param fieldId the column that is searched.
	 * @param value the actual value we are looking for.
	 * @param startIndex index of first match desired by the caller.
	 * @param maxToPresent Maximum number of values the caller wants to get back.
	 * @param matchCount MutableInteger to fill with the number of matches found or null if we
	 * 	are not interested.
	 * 
	 * @return List of Entities that matched the specified search paramenters, or an empty
	 * list if nothing was found.
	 */
	public List getEntitiesByFieldValue(Integer collectionId, int entityTypeId, int fieldId,
			String value, int startIndex, int maxToPresent, MutableInteger matchCount)
	{
		List entities = new Vector(0);
		// A null or empty value returns an empty list, and matchCount is left unchanged.
		if (value != null && value.length() > 0)
		{
			DatabaseConnector databaseConnector = getDatabaseConnector();
			SqlQueryGenerator queryGen;

			try
			{
				queryGen = getQueryGenerator();

				// Prepare the parts of the query that will be used by all queries.
				queryGen.addTable("DTValueToEntityMap", new String[] {"EntityTypeID",
						"EntityID"});
				queryGen.addTable("DTValues", new String[] {"ValueText", "ValueNumber"});
				queryGen.addJoin("DTValueToEntityMap", "DTValues", "ValueID", 0);

				String valueSearchClause = "DTValues.ValueText = '" + escapeQuotes(value) + "'";
				try
				{
					long longValue = Long.parseLong(value);
					valueSearchClause += " OR DTValues.ValueNumber = " + longValue;
				}
				catch(Exception e) {} // This is just extra search fun.

				queryGen.appendToWhere("DTValueToEntityMap.EntityTypeID = " + entityTypeId + " AND " +
					"DTValues" + ".UniqueCollectionID = " + collectionId + " AND " +
					"DTValues" + ".FieldID = " + fieldId + " AND " +
					"DTValues" + ".Enabled = 1" + " AND (" + 
					valueSearchClause + ")");

				queryGen.addOrderBy("DTValues", "ValueText");
				queryGen.addOrderBy("DTValues", "ValueNumber");
				queryGen.addOrderBy("DTValueToEntityMap", "EntityID");

				// This is the normal query.  But we fork off to determine what to present.
				databaseConnector.setQuery(queryGen.getQuery());
				debugOut("Get entities by field value query:\n" + databaseConnector.getQuery());
				databaseConnector.runQuerySafe();

				// Review, present, and count additional matches.
				List keysToPresent = new Vector(0);
				// Rows are paged here rather than in SQL. The first loop skips startIndex rows,
				// the second takes up to maxToPresent rows (-1 means no limit), and the third only
				// counts what is left. For example, with 30 matching rows, startIndex 10 and
				// maxToPresent 5, rows 10 to 14 are presented and totalCount ends at 30.
				int totalCount = 0;
				int currentRow = 0;
				int presentedCount = 0;
				
				// First, handle the starting point.
				while (databaseConnector.more() && currentRow < startIndex)
				{
					currentRow++;
					totalCount++;
					databaseConnector.next();
				}

				// Second, actually present the entities.
				while (databaseConnector.more() && currentRow >= startIndex && 
						(maxToPresent == -1 || presentedCount < maxToPresent))
				{
					// Create and send off the entity to be present later.
					EntityKeyWrapper key = new EntityKeyWrapper(
						databaseConnector.getIntegerField("EntityTypeID"),
						databaseConnector.getLongField("EntityID"));
					
					// Don't worry about the collection because it's coming from the DB.
					key.setIgnoreCollectionKey(true);
					
					// Add it unless we already did.
					if ( !keysToPresent.contains(key) )
					{
						// One entity can match on more than one row. Such a repeat still uses up a
						// presentation slot and adds to totalCount, but its key is added only
						// once, so fewer than maxToPresent entities may come back.
						keysToPresent.add(key);
					}

					// Increment our presentation counters.
					presentedCount++;
					currentRow++;

					// Get more data.
					totalCount++;
					databaseConnector.next();
				}			
				
				// Third, count.
				while (databaseConnector.more())
				{
					totalCount++;
					databaseConnector.next();
				}

				databaseConnector.close();
			
				// Report the total number of matches to the caller.
				if (matchCount != null)
				{
					// totalCount is the number of matching value rows, not distinct entities. It
					// is reported only when all three loops finished without an exception.
					matchCount.setValue(totalCount);
				}
				
				// Finally, get the entities.
				entities = getEntities(collectionId, keysToPresent, false);
			}
			catch(Exception e)
			{
				debugOut("Exception in getEntitiesByFieldValue():\n" + InsightUtilities.getStackTrace(e));
			}
			catch(Error e)
			{
				debugOut("Error in getEntitiesByFieldValue():\n" + InsightUtilities.getStackTrace(e));
			}
			databaseConnector.close();
		}
		return entities;
	}

	/**
	 * Returns how many value mappings an entity has.
	 *
	 * @param collectionId Unique ID to identify the collection in which to search.
	 * @param key EntityKey which identifys the entity to use.
	 */
	public int getEntityValueCount(Integer collectionId, EntityKey key)
	{
		// This overload passes null, so a new connector is taken from getDatabaseConnector().
		return getEntityValueCount(collectionId, key, null);
	}


	/**
	 * @param collectionId Unique ID to identify the collection in which to search.
	 * @param key EntityKey which identifys the entity to use.
	 * @param databaseConnector For when we are nested so we don't have to get a new
	 * 	master.  If this parameter is set, it will be "closed" by this method.
	 */
	public int getEntityValueCount(Integer collectionId, EntityKey key, 
			DatabaseConnector databaseConnector)
	{
		int numMaps = 0;

		// Make sure we get out databaseConnector instnace set up.
		if (databaseConnector == null)
		{
			// A connector passed in by the caller is used for this query and is then closed at the
			// end of the method, so the caller must not rely on it staying open.
			databaseConnector = getDatabaseConnector();
		}

		try
		{
			SqlQueryGenerator qGen = getQueryGenerator();

			// Set up the database query.
			qGen.addTable("DTValueToEntityMap", null, new Object[]
			{
				// We are only intereste in getting the count.
				new SqlColumnSelection("COUNT(*) AS ResultCount", false)
			});
            qGen.addJoin("DTValueToEntityMap", "DTValues", "ValueID", 0);

			// We want to match our entity and make sure it's active.
            qGen.appendToWhere("DTValueToEntityMap.EntityTypeID = " + key.getEntityTypeID() + " AND " +
            		"DTValueToEntityMap" + ".EntityID = " + key.getEntityID() + " AND " + 
            		"DTValues" + ".Enabled = 1");

			// query and see if we get anything back.			
			databaseConnector.setQuery(qGen.getQuery());
			debugOut("Get entity value count query:\n" + databaseConnector.getQuery());
			databaseConnector.runQuerySafe();		
			if (databaseConnector.more())
			{
				numMaps = databaseConnector.getIntegerField("ResultCount");
			}			
		}
		catch(Exception e)
		{
			debugOut("Exception in getEntityValueCount():\n" + InsightUtilities.getStackTrace(e));
		}
		databaseConnector.close();
		return numMaps;
	}	

	/**
	 * Gets absolutely all the information related to specified entity.
	 * 
	 * @param collectionId Unique ID to identify the collection in which to search.
	 * @param entityTypeId The unique ID that identifies which type of entity this is.
	 * @param entityId The unique ID that identifies the entity.
	 * @return Entity instance represented by entityId or null if there was a problem
	 * getting the data from the server.
	 */
	public Entity getEntity(Integer collectionId, int entityTypeId, long entityId)
	{
		// Prepare the query and tell the generator what it is we need.
		SqlQueryGenerator queryGen = getQueryGenerator();
		
		queryGen.addTable("DTValueToEntityMap", "*");
		queryGen.addTable("DTValues", new String[] {"ValueText", "ValueNumber"});
		queryGen.addTable("IRFields", "FieldID");
		queryGen.addTable("IRTypes", "TypeCode");

		queryGen.addJoin("DTValueToEntityMap", "DTValues", "ValueID", 0);
		queryGen.addJoin("DTValues", "IRFields", "FieldID", 0);
		queryGen.addJoin("IRFields", "FieldType", "IRTypes", "TypeID", 0);
		
		queryGen.appendToWhere(
				"DTValueToEntityMap" + ".EntityTypeID = " + entityTypeId + " AND " +
				"DTValueToEntityMap" + ".EntityID = " + entityId + " AND " +
				"DTValues" + ".Enabled = 1");

		// The rows come back grouped by field display order, then by mapping display order, then
		// by value. EntityBuilder therefore receives each field's values already ordered.
		queryGen.addOrderBy("IRFields", "DisplayOrder");
		queryGen.addOrderBy("DTValueToEntityMap", "DisplayOrder");
		queryGen.addOrderBy("DTValues", "ValueText");
		queryGen.addOrderBy("DTValues", "ValueNumber");
		
		// Query out the data and turn it into Entities with mapped matadata.
		EntityBuilder entityBuilder = buildEntities(queryGen.getQuery());
		return entityBuilder.getEntity(entityTypeId, entityId);
	}

	/**
	 * Gets absolutely all the information related to the specified entities.
	 *  
	 * @param collectionId Unique ID to identify the collection in which to search.
	 * @param keys vector of EntityKey instances to use as the base of the query.  
	 * @param fetchChildren are we to recurse across all the sub-children of this entity?  If
	 * 	so, this call will be really slow but return what you want.  If not, the MEDE
	 * 	connector only populates the fields of the specified entity.  This does not mean it
	 * 	cannot return Entity instances that are related.  This simply dictates that any
	 * 	Entities in the .getChildren() list will be "dead".
	 * @return List of Entity instances. Empty list is returned if no problems were encountered.
	 */
	public List getEntities(Integer collectionId, List keys, boolean fetchChildren)
	{
		List entities = new Vector(0);
		// An empty or null key list, or a key list that produces no sub-clause, returns an empty
		// list without querying.
		if (keys != null && keys.size() > 0)
		{
			// Prepare the query and tell the generator what it is we need.
			SqlQueryGenerator queryGen;
			StringBuffer splat;
			EntityBuilder entityBuilder;
			Entity entity;
			int i;

			// First, add the key sub-query.
			splat = new StringBuffer(createEntitiesSubClause(keys, "DTValueToEntityMap"));
			if (splat.length() > 0)
			{
				queryGen = getQueryGenerator();
				queryGen.addTable("DTValueToEntityMap", "*");
				queryGen.addTable("DTValues", new String[] {"ValueText", "ValueNumber"});
				queryGen.addTable("IRFields", "FieldID");
				queryGen.addTable("IRTypes", "TypeCode");
				
				queryGen.addJoin("DTValueToEntityMap", "DTValues", "ValueID", 0);
				queryGen.addJoin("DTValues", "IRFields", "FieldID", 0);
				queryGen.addJoin("IRFields", "FieldType", "IRTypes", "TypeID", 0);

				// Second, we must make sure that each group controls which entity we are in.
				// We do this by ANDING the EntityTypeID and EntityID fields of the
				// DTValueToEntityMap table.
				queryGen.appendToWhere(
						"DTValues" + ".UniqueCollectionID = " + collectionId);
				queryGen.appendToWhere(
						"DTValues" + ".Enabled = 1 AND " + splat.toString());
				
				queryGen.addOrderBy("IRFields", "DisplayOrder");
				queryGen.addOrderBy("DTValueToEntityMap", "DisplayOrder");

				// Query out the data and turn it into Entities.
				entityBuilder = buildEntities(queryGen.getQuery());

				// Pick out each requested entity in key order.
				for(i = 0; i < keys.size(); i++)
				{
					// The results follow the order of the keys passed in, not the query order.
					// Keys with no enabled values produce no entity and are silently left out.
					entity = entityBuilder.getEntity((EntityKey)keys.get(i), fetchChildren);
					if (entity != null)
					{
						entities.add(entity);
					}
				}
			}
		}
		return entities;
	}

	/**
	 * Gets absolutely all the information related to the specified entities.  Does not 
	 * follow children or parents.
	 * 
	 * @param collectionId Unique ID to identify the collection in which to search.
	 * @param keys vector of EntityKey instances to use as the base of the query.  
	 * @return Entity objects that are specified by the list of keys.
	 */
	public List getShallowEntities(Integer collectionId, List keys)
	{
		List entities = new Vector(0);
		if (keys != null && keys.size() > 0)
		{
			// Prepare the query and tell the generator what it is we need.
			SqlQueryGenerator queryGen;
			StringBuffer splat;
			
			// First, add the key sub-query.
			splat = new StringBuffer(createEntitiesSubClause(keys, "DTValueToEntityMap"));
			if (splat.length() > 0)
			{
				queryGen = getQueryGenerator();
				queryGen.addTable("DTValueToEntityMap", "*");
				queryGen.addTable("DTValues", new String[] {"ValueText", "ValueNumber"});
				queryGen.addTable("IRFields", "FieldID");
				queryGen.addTable("IRTypes", "TypeCode");
				queryGen.addJoin("DTValueToEntityMap", "DTValues", "ValueID", 0);
				queryGen.addJoin("DTValues", "IRFields", "FieldID", 0);
				queryGen.addJoin("IRFields", "FieldType", "IRTypes", "TypeID", 0);
				
				// A zero RelEntityTypeID and RelEntityID keeps only the entity's own field values
				// and drops rows that map related entities. Unlike getEntities, the results come
				// back in builder order rather than key order.
				queryGen.appendToWhere("DTValueToEntityMap.RelEntityTypeID = 0 AND " + 
					"DTValues" + ".UniqueCollectionID = " + collectionId + " AND " +					
					"DTValueToEntityMap" + ".RelEntityID = 0" + " AND " +
					"DTValues" + ".Enabled = 1" + " AND (" + 
					splat.toString() + ")");

				queryGen.addOrderBy("IRFields", "DisplayOrder");
				queryGen.addOrderBy("DTValueToEntityMap", "DisplayOrder");

				// Query out the data and turn it into Entities.
				entities = buildEntities(queryGen.getQuery()).getEntities();
			}
		}
		return entities;
	}
	
	/**
	 *  A helper method which takes a given SQL query and return the data tables contained 
	 *  within it in the guise of a EntityBuilder instance.  The idea is that this query as a 
	 *  certain format.  This method will use the appropriate guys to parse it and return the 
	 *  truncated information.
	 *
	 *  @param query The SQL that describes the data to build.
	 *  @return EntityBuilder holding the entities specified by the query.
	 */
	protected EntityBuilder buildEntities(String query)
	{
		debugOut("In buildEntities().");
		DatabaseConnector connector;
		EntityBuilder builder = new EntityBuilder();
		try
		{
			if (query != null)
			{
				connector = getDatabaseConnector();
				connector.setQuery(query);
				debugOut("Build entities query:\n" + connector.getQuery());
				connector.runQuery();
				while (connector.more())
				{
					builder.addEntityData(
						connector.getIntegerField("EntityTypeID"),
						connector.getIntegerField("EntityID"),
						connector.getIntegerField("RelEntityTypeID"),
						connector.getIntegerField("RelEntityID"),
						connector.getIntegerField("ParentEntityTypeID"),
						connector.getIntegerField("ParentEntityID"),
						connector.getIntegerField("FieldID"),
						getFieldValue(connector));
					connector.next();
				}
				connector.close();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in buildEntities():\n" + InsightUtilities.getStackTrace(e));
		}
		
		// Process the entity data we collected.
		builder.ensureParentChildRelationships();
		// Parent and child links are set up even if the query failed part way through, so callers
		// get a consistent builder over whatever rows were read. A null query yields an empty
		// builder.
		return builder;
	}

	/**
	 * Builds a list of MediaFiles that are mapped to the specified entity using the 
	 * parameters as restraints during the query.
	 * 
	 * @param key key of the entity to which the media is mapped.
	 * @param profileID SPSSet ID to query on - if we are given -1, we try to match all 
	 * 	SPS profiles to the ResolutionSize.
	 * @param collectionId ID of the collection in which to make the query.  If this
	 * 	parameter is given profileID must also be a valid.  Note: if we are given -1, we try
	 * 	to match all SPS profile for the ResolutionSize.
	 * @param resolutionSize size of the image we are looking for.
	 * @return List of MediaFile objects that fit the above parameters.
	 */
	public List getMappedMediaFiles(EntityKey key, int profileID, int collectionId, 
			int resolutionSize)
	{
		List files = new Vector(0);
		if (key != null)
		{
			DatabaseConnector databaseConnector = getDatabaseConnector();
			SqlQueryGenerator queryGen;

			try
			{
				queryGen = getQueryGenerator();

				queryGen.addTable("IREntityMediaMap", null, new String[] {"MediaID"});
				queryGen.addTable("IRImageFiles", null, new String[]
						{"ImageID", "ResolutionSize", "Width", "Height", "Filename", "Format",
								"MediaType"});
				queryGen.addJoin("IREntityMediaMap", "MediaID", 
					"IRImageFiles", "ImageID", 0);

				StringBuffer clause = new StringBuffer();
				clause.append("IRImageFiles.ResolutionSize" + " = " + resolutionSize);
				clause.append(" AND ");
				clause.append("IREntityMediaMap" + ".EntityTypeID" + " = " + key.getEntityTypeID() 
																		+ " AND ");
				
				// Only one entity ID is ever placed in this IN list.
				clause.append("IREntityMediaMap" + ".EntityID" + " IN (" + key.getEntityID() + ")");
				queryGen.appendToWhere(clause.toString());

				// The SPS, LPS and profile joins are added when either profileID or collectionId
				// is non-negative. Both values are then placed in the profile filter.
				boolean fullPath = profileID >= 0 || collectionId >= 0;
				if ( fullPath )
				{
					// Establish path to table we need to get SPSPath
					queryGen.addTable("IRSPS", null, "URL");
					queryGen.addTable("IRLPS", null, "LPS");
					queryGen.addJoin("IRImageFiles", "IRLPS", "LPSid", 0);

					// The SPS row must agree with the image on resolution, format and media type,
					// so each image file is paired only with SPS entries for that exact rendition.
					queryGen.addJoin("IRImageFiles", "IRSPS", 
							new String[] {"ResolutionSize", "Format", "MediaType"}, 0);

					queryGen.addJoin("IRSPS", "IRProfile", new String[] {"SPSNum"}, 0);

					queryGen.appendToWhere("IRProfile" + ".ProfileId" + " = " + profileID + 
							" AND " + "IRProfile" + ".CollectionId" + " = " + collectionId);
				}

				// This is the normal query.  But we fork off to determine what to return.
				databaseConnector.setQuery(queryGen.getQuery());
				debugOut("Get mapped media files query:\n" + databaseConnector.getQuery());
				databaseConnector.runQuerySafe();
				
				while (databaseConnector.more())
				{
					// Create and add MediaData object.
					files.add(getImageFile(databaseConnector));
					databaseConnector.next();
				}
			}
			catch (Exception e)
			{
				debugOut("Exception in getMappedMediaFiles():\n" + InsightUtilities.getStackTrace(e));
			}
			catch (Error e)
			{
				debugOut("Error in getMappedMediaFiles():\n" + InsightUtilities.getStackTrace(e));
			}
			databaseConnector.close();
		}
		return files;
	}

	/**
	 * Generates the SQL Query string to get a list of unique values within a column.  
	 * This allows the caller to get a list of values which are in the htmlRawData format.
	 * 
	 * @param collectionId Unique ID to identify the collection in which to search.
	 * @param entityTypeID the entityTypeID we want to unique with.
	 * @param fieldID exact field to unique with.
	 * @param col the column to get a unique list from.
	 * @param matchType matching algorithm used to match incoming values to the given pattern.
	 * @param sortType technique to use when sorting the returned strings.
	 * @param columnPattern The pattern to use during the search.
	 * @return a string ready to be used in a DatabaseConnector
	 */
	protected String getUniqueListQuery(Integer collectionId, int entityTypeID, 
			int fieldID, String col, int matchType, int sortType, String columnPattern)
	{
		SqlQueryGenerator queryGen = getQueryGenerator();

		if (useDistinctKeyword)
		{
			queryGen.setDistinctKeyword("DISTINCT");
		}

		queryGen.addTable("DTValues", null, col);
		queryGen.addJoin("DTValues", "DTValueToEntityMap", "ValueID", 0);
		queryGen.appendToWhere("DTValueToEntityMap.EntityTypeID = " + entityTypeID + " AND " +
			"DTValues" + ".UniqueCollectionID = " + collectionId + " AND " +
			"DTValues" + ".FieldID = " + fieldID + " AND " +
			"DTValues" + ".Enabled = 1");

		// Apply the WHERE clause for the searching algo.
		if (sortType != 0 && columnPattern != null)
		{
			String queryCol = "DTValues." + col;

			// Adjust column as needed.
			if (useLowerCaseCommand && matchType != 2)
			{
				// Match type 2 compares against the column as stored. The pattern is still
				// lower-cased whenever useLowerCaseCommand is set.
				queryCol = "LOWER(" + queryCol + ")";
			}

			// Adjust pattern as needed.
			String pattern = escapeSpecialCharacters(columnPattern);
			if (pattern == null)
			{
				// A null from escapeSpecialCharacters becomes "" so that the lower-casing below
				// cannot throw.
				pattern = "";
			}
			if (useLowerCaseCommand)
			{
				pattern = pattern.toLowerCase();
			}

			// So long as we are going to actually search, apply the filter to the SQL 
			// query that gets the unique listing.  Note: the null check is neededing by 
			// LIKE and NOT LIKE error out if there isn't a pattern.
			if (matchType != 2 || (pattern != null && ! 
					pattern.equals("")))
			{
				// Implement the filter.
				queryGen.appendToWhere(createEquivalenceRelationshipClause(queryCol, matchType, 
						sortType, pattern));
			}
		}
		
		// Order by the selected column when the DISTINCT keyword is used.
		if (useDistinctKeyword)
		{
			// The ordering is added only together with DISTINCT, so queries without DISTINCT come
			// back unordered.
			queryGen.addOrderBy("DTValues", col);
		}
		return queryGen.getQuery();
	}

	/**
	 * Gets/counts the number of unique values matching the request for a column.
	 * This allows the caller to get a list of values which are in the htmlRawData format.
	 * 
	 * @param collectionId Unique ID to identify the collection in which to search.
	 * @param entityTypeID the entityTypeID we want to unique with.
	 * @param fieldID exact field to unique with.
	 * @param col the column to get a unique list from.
	 * @param matchType matching algorithm used to match incoming values to the given pattern.
	 * @param sortType technique to use when sorting the returned strings.
	 * @param columnPattern The pattern to use during the search.
	 * @return the number of unique values in the column.
	 */
	protected int getUniqueListCount(Integer collectionId, int entityTypeID, int fieldID, 
			String col, int matchType, int sortType, String columnPattern)
	{
		DatabaseConnector databaseConnector = getDatabaseConnector();		 		
		int valueCount = 0;

		try
		{
			String baseQuery = getUniqueListQuery(collectionId, entityTypeID, fieldID, col,
					matchType, sortType, columnPattern);

			// Query out the count so we can tell the caller how many there are.
			databaseConnector.setQuery(SqlQueryGenerator.getCountQuery(baseQuery, "ResultCount", 
					true, useDistinctInCount));
			debugOut("Unique list count query:\n" + databaseConnector.getQuery());
			databaseConnector.runQuery();
			if (databaseConnector.more())
			{
				valueCount = databaseConnector.getIntegerField("ResultCount");
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getUniqueListCount():\n" + InsightUtilities.getStackTrace(e));
		}
		databaseConnector.close();
		// The result is 0 when the count query fails or returns no row.
		return valueCount;
	}

}
