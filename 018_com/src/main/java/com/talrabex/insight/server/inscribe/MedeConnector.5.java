package com.talrabex.insight.server.inscribe;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableInteger;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlColumnSelection;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 *  Provides access to database entities/values/fields.
 */
public class MedeConnector extends TrinityConnector
{

	protected 					MedePublisher	publisher;

	/**
	 *	Marks as fully committed (ChangeStatus 3) all changes of the collection that have been
	 *	committed to inverted data and/or source data, as required by the approval levels.
	 *	If a level commits to inverted data then the change must be committed
	 *	to at least one server, if a level commits to source data then the
	 *	change must be committed to the source server.
	 */
	public void markChangesFullyCommitted( Integer uniqueCollectionID )
	{
		DatabaseConnector connector = getDatabaseConnector();

		try
		{
			//build the WHERE clause
			boolean requiresInvertedCommit = false;
			boolean requiresSourceCommit = false;

			//find out if any of the approval levels commit to inverted or source
			connector.setQuery( "SELECT * FROM IRAPPROVALLEVELS " +
								"WHERE (CommitToInvertedData = 1 OR CommitToSourceData = 1) AND UniqueCollectionID = " + uniqueCollectionID );

			debugOut( "Get approval level information:\n" + connector.getQuery() );

			connector.runQuerySafe();

			// The loop stops early once both flags are true. Each flag, once set, is never cleared
			// by a later level.
			while( connector.more() )
			{
				if( ! requiresInvertedCommit )
				{
					requiresInvertedCommit = connector.getBooleanField( "CommitToInvertedData" );
				}
				if( ! requiresSourceCommit )
				{
					requiresSourceCommit = connector.getBooleanField( "CommitToSourceData" );
				}
				if( requiresInvertedCommit && requiresSourceCommit ) break;

				connector.next();
			}
			connector.close();

			// With no level committing anywhere, the clause holds only the collection filter, so
			// every change in the collection is marked with status 3.
			StringBuffer whereClause = new StringBuffer();

			//check if it needs to be committed against inverted data
			if( requiresInvertedCommit )
			{
				//it needs to go against at least one server
				if( whereClause.length() > 0 ) whereClause.append( " AND " );
				else whereClause.append( " WHERE " );
				// A value above zero means the change was committed to at least one server.
				whereClause.append( "CommittedToInvertedData > 0" );
			}

			//check if it needs to be committed against source data
			if( requiresSourceCommit )
			{
				//it needs to go against the source data server
				if( whereClause.length() > 0 ) whereClause.append( " AND " );
				else whereClause.append( " WHERE " );
				whereClause.append( "CommittedToSourceData = 1" );
			}

			//make sure we only update for changes in this collection
			if( whereClause.length() > 0 ) whereClause.append( " AND UniqueCollectionID = " + uniqueCollectionID );
			else whereClause.append( " WHERE UniqueCollectionID = " + uniqueCollectionID );

			//update the changes
			connector.setQuery( "UPDATE IRENTITYCHANGES SET ChangeStatus = 3" + whereClause.toString() );

			debugOut( "Mark changes fully committed cmd:\n" + connector.getQuery() );

			connector.runUpdateQuerySafe();

		}
		catch( Exception exc ) { debugOut( "Exception in markEligibleChangesFullyCommitted():\n" + InsightUtilities.getStackTrace(exc) ); }
		catch( Error err ) { debugOut( "Error in markEligibleChangesFullyCommitted():\n" + InsightUtilities.getStackTrace(err) ); }
		// The connector is closed again here so that it is released even when the try block fails
		// before its own close().
		connector.close();
	}


    public List getEntityTypeRelationships( Integer collectionID )
    {
		debugOut( "In getEntityTypeRelationships()." );

		// Relationships come from the publisher, not from a query here.
		List entityTypeRelationships = publisher.getEntityRelationships( collectionID );

		return entityTypeRelationships;
    }

	/**
	 *	Returns the entity types of the given collection, with their relationships and fields.
	 */
	public List getEntityTypes( Integer collectionID )
	{
		debugOut( "In getEntityTypes()." );

		EntityTypeBuilder builder = new EntityTypeBuilder();
		DatabaseConnector connector = getDatabaseConnector();

		try
		{
			EntityType entityType = null;
			SqlQueryGenerator query = getQueryGenerator();

			List entityTypes = publisher.getEntityTypes( collectionID );
			for( int i = 0; entityTypes != null && i < entityTypes.size(); ++i )
			{
				entityType = (EntityType)entityTypes.get( i );
				builder.addEntityType( entityType );

				// The index is padded to two digits in the debug log only, for indices below 10.
				if( i < 10) debugOut( "0" + i + " " + entityType );
				else debugOut( i + " " + entityType );
			}

			query.clear();
			query.addTable( "ISENTITYRELATIONSHIPS", "*" );
			query.addJoin( "ISENTITYRELATIONSHIPS", "ISENTITYTYPES", "EntityTypeID", 0 );
			query.addJoin( "ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0 );
			// Only relationships whose entity type is mapped to the collection's native standard
			// template for VCID 'NA' are loaded.
			query.appendToWhere(	"ISTEMPLATEENTITYTYPEMAP" + "." + "TemplateID" + " IN " +
									"(SELECT " + "NativeStandardID" + " FROM " + "IRCOLLECTIONCONFIGURATIONINFO" +
									" WHERE " + "IRCOLLECTIONCONFIGURATIONINFO" + "." + "UniqueCollectionID" + " = " + collectionID +
									" AND " + "IRCOLLECTIONCONFIGURATIONINFO" + "." + "VCID" + " = " + prepStringForQuery( "NA" ) + ")" );

			connector.setQuery( query.getQuery() );

			debugOut( "Entity type relationships query:\n" + connector.getQuery() );

			connector.runQuery();
			while( connector.more() )
			{
				builder.setEntityTypeRelationship(	connector.getIntegerField( "EntityTypeID" ),
													connector.getIntegerField( "RelEntityTypeID" ) );
				connector.next();
			}
			connector.close();

			List entityFields = publisher.getEntityFields( collectionID );
			for( int i = 0; entityFields != null && i < entityFields.size(); ++i )
			{
				EntityField entityField = (EntityField)entityFields.get( i );
				builder.addEntityField( entityField );
			}
		}
		catch( Exception exc )	{ debugOut( "Exception in getEntityTypes():\n" + InsightUtilities.getStackTrace(exc) ); }

		connector.close();

		return(builder.getEntityTypes());
	}

	/**
	 *	Returns the entity with the specified EntityTypeID and FieldID that has a field value
	 *	equal to the specified value (as text, or as number if the value is an integer).
	 *
	 *	NOTE: this method only returns one entity! If more than one entity matches the given
	 *	field value, the first one is returned; the match count goes to outResultCnt if given.
	 */
	public Entity getEntityByFieldValue( Integer collectionID, int entityTypeID, int fieldID, String valueStr, MutableInteger outResultCnt )
	{
		Entity resultEntity = null;

		// A null or empty value skips the lookup and returns null.
		if( valueStr != null && valueStr.length() > 0 )
		{
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				//get the value information for entities of the given type that have the given value
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable( "DTVALUETOENTITYMAP", new String[] { "EntityTypeID", "EntityID" } );
				query.addTable( "DTVALUES", new String[] { "ValueText", "ValueNumber" } );
				query.addJoin( "DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0 );

				String valueSubClause = "DTVALUES" + "." + "ValueText" + " = " + prepStringForQuery( valueStr );
				try
				{
					// When the text parses as a long, rows whose numeric column equals it also
					// match. For example, "42" matches ValueText '42' or ValueNumber 42, while
					// "4.2" only matches as text.
					long valueNum = Long.parseLong( valueStr );	//also match the numeric value
					valueSubClause += " OR " + "DTVALUES" + "." + "ValueNumber" + " = " + valueNum;
				}
				catch( Exception exc ){}    //ignore non integer

				query.appendToWhere(	"DTVALUETOENTITYMAP" + "." + "EntityTypeID" + " = " + entityTypeID + " AND " +
										"DTVALUES" + "." + "UniqueCollectionID"  + " = " + collectionID + " AND " +
										"DTVALUES" + "." + "FieldID" + " = " + fieldID + " AND " +
										"DTVALUES" + "." + "Enabled" + " = 1 AND (" + valueSubClause + ")" );

				query.addOrderBy( "DTVALUES", "ValueText" );
				query.addOrderBy( "DTVALUES", "ValueNumber" );
				query.addOrderBy( "DTVALUETOENTITYMAP", "EntityID" );

				String getFieldValueQuery = query.getQuery();

				if( outResultCnt != null )
				{
					// The count is taken with a separate query over the same SQL before the main
					// query runs, and it counts rows, not distinct entities.
					connector.setQuery( SqlQueryGenerator.getCountQuery(getFieldValueQuery, "ResultCount") );
					debugOut( "Get entity by field value COUNT query:\n" + connector.getQuery() );
					connector.runQuery();
					if( connector.more() ) outResultCnt.setValue( connector.getIntegerField( "ResultCount" ) );
					connector.close();
				}

				connector.setQuery( getFieldValueQuery );

				debugOut( "Get entity by field value query:\n" + connector.getQuery() );

				connector.runQuery();
				// Only the first row in ValueText, ValueNumber, EntityID order is used, so when
				// several entities match, the one with the lowest EntityID among equal values
				// wins.
				if( connector.more() )
				{
					// The type ID from the matched row replaces the parameter before the entity is
					// loaded.
					entityTypeID = connector.getIntegerField( "EntityTypeID" );
					long entityID = connector.getLongField( "EntityID" );

					//we've got our entity
					resultEntity = getEntity( collectionID, entityTypeID, entityID );
				}

			}
			catch( Exception exc ) { debugOut( "Exception in getEntityByFieldValue():\n" + InsightUtilities.getStackTrace(exc) ); }
			connector.close();
		}

		return(resultEntity);
	}



	public List getEntitiesByFieldValue( Integer collectionID, int entityTypeID, int fieldID, String valueStr, int startIdx, int maxCnt, MutableInteger outResultCnt )
	{
		List entities = new Vector(0);

		// A null or empty value skips the lookup and returns an empty list, and outResultCnt is
		// left unchanged.
		if( valueStr != null && valueStr.length() > 0 )
		{
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				//get the value information for entities of the given type that have the given value
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable( "DTVALUETOENTITYMAP", new String[] { "EntityTypeID", "EntityID" } );
				query.addTable( "DTVALUES", new String[] { "ValueText", "ValueNumber" } );
				query.addJoin( "DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0 );

				String valueSubClause = "DTVALUES" + "." + "ValueText" + " = " + prepStringForQuery( valueStr );
				try
				{
					// When the text parses as a long, rows whose numeric column equals it also
					// match. For example, "42" matches ValueText '42' or ValueNumber 42, while
					// "4.2" only matches as text.
					long valueNum = Long.parseLong( valueStr );	//also match the numeric value
					valueSubClause += " OR " + "DTVALUES" + "." + "ValueNumber" + " = " + valueNum;
				}
				catch( Exception exc ){}    //ignore non integer

				query.appendToWhere(	"DTVALUETOENTITYMAP" + "." + "EntityTypeID" + " = " + entityTypeID + " AND " +
										"DTVALUES" + "." + "UniqueCollectionID"  + " = " + collectionID + " AND " +
										"DTVALUES" + "." + "FieldID" + " = " + fieldID + " AND " +
										"DTVALUES" + "." + "Enabled" + " = 1 AND (" + valueSubClause + ")" );

				query.addOrderBy( "DTVALUES", "ValueText" );
				query.addOrderBy( "DTVALUES", "ValueNumber" );
				query.addOrderBy( "DTVALUETOENTITYMAP", "EntityID" );

				connector.setQuery( query.getQuery() );

				debugOut( "Get entities by field value query:\n" + connector.getQuery() );

				connector.runQuerySafe();
				List entityKeys = new Vector(0);
				int resultCnt = 0;
				int idx = 0;
				int cnt = 0;
				// Rows before startIdx are skipped but still counted. For example, with startIdx
				// 20 and maxCnt 10, rows 0 to 19 are passed over and rows 20 to 29 are collected.
				while( connector.more() && idx < startIdx )
				{
					++idx;
					++resultCnt;
					connector.next();
				}
				// Everything before startIdx was already skipped, so this loop only collects up to
				// maxCnt rows; a maxCnt of -1 means no upper limit on the page size.
				while( connector.more() && idx >= startIdx && ( maxCnt == -1 || cnt < maxCnt ) )
				{
					EntityKeyWrapper entityKey = new EntityKeyWrapper(
                                                connector.getIntegerField( "EntityTypeID" ),
                                                connector.getLongField( "EntityID" ));
                    // The collection part of the key is ignored, so the contains() check compares
                    // only the type and entity IDs.
                    entityKey.setIgnoreCollectionKey(true);
                    // A single entity can match through more than one value row, so duplicate keys
                    // are dropped here. The page can therefore hold fewer than maxCnt entities
                    // while cnt still counts every row.
                    if( ! entityKeys.contains( entityKey ) ) entityKeys.add( entityKey );

					++cnt;
					++idx;
					++resultCnt;
					connector.next();
				}
				// The remaining rows are walked only to count them, so outResultCnt holds the full
				// number of matching rows and not just the size of the page that was returned.
				while( connector.more() )
				{
					++resultCnt;
					connector.next();
				}
				connector.close();

				if( outResultCnt != null ) outResultCnt.setValue( resultCnt );

				//get the entities
				entities = getEntities( collectionID, entityKeys, false, false );

			}
			catch( Exception exc ) { debugOut( "Exception in getEntitiesByFieldValue():\n" + InsightUtilities.getStackTrace(exc) ); }
			catch( Error err ) { debugOut( "Error in getEntitiesByFieldValue():\n" + InsightUtilities.getStackTrace(err) ); }
			connector.close();
		}

		return(entities);

	}

	public int getEntityValueCount( Integer collectionID, EntityKey entityKey )
	{
		return(getEntityValueCount( collectionID, entityKey, null ));
	}

	/**
	 *  Returns the number of enabled values for the given entity.
	 */
	public int getEntityValueCount( Integer collectionID, EntityKey entityKey, DatabaseConnector connector )
	{
		int valueCount = 0;
		// When no connector is passed in, a new one is obtained. A connector that is passed in is
		// still closed at the end, so the caller cannot reuse it afterwards.
		if( connector == null ) connector = getDatabaseConnector();

		try
		{
			SqlQueryGenerator query = getQueryGenerator();

			query.addTable("DTVALUETOENTITYMAP", null, 
					new Object[] {new SqlColumnSelection("COUNT(*) AS ResultCount", false)});
			query.addJoin( "DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0 );
			query.appendToWhere(	"DTVALUETOENTITYMAP" + "." + "EntityTypeID" + " = " + entityKey.getEntityTypeID() + " AND " +
									"DTVALUETOENTITYMAP" + "." + "EntityID" + " = " + entityKey.getEntityID() + " AND " +
									"DTVALUES" + "." + "Enabled" + " = 1" );

			connector.setQuery( query.getQuery() );

			debugOut( "Get entity value count query:\n" + connector.getQuery() );

			connector.runQuerySafe();
			// The query returns one COUNT row, and 0 stays the result if no row comes back or the
			// query fails.
			if( connector.more() ) valueCount = connector.getIntegerField( "ResultCount" );
		}
		catch( Exception exc ) { debugOut( "Exception in getEntityValueCount():\n" + InsightUtilities.getStackTrace(exc) ); }
		connector.close();

		return(valueCount);
	}

	/**
	 *	Returns the fully populated entity with the given EntityTypeID/EntityID
	 */
	public Entity getEntity( Integer collectionID, int entityTypeID, long entityID )
	{
		SqlQueryGenerator query = getQueryGenerator();
		query.addTable( "DTVALUETOENTITYMAP", "*" );
		query.addTable( "DTVALUES", new String[] { "ValueText", "ValueNumber" } );
		query.addTable( "IRFIELDS", "FieldID" );
		query.addTable( "IRTYPES", "TypeCode" );
		query.addJoin( "DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0 );
		query.addJoin( "DTVALUES", "IRFIELDS", "FieldID", 0 );
		query.addJoin( "IRFIELDS", "FieldType", "IRTYPES", "TypeID", 0 );
		query.appendToWhere(	"DTVALUETOENTITYMAP" + "." + "EntityTypeID" + " = " + entityTypeID + " AND " +
								"DTVALUETOENTITYMAP" + "." + "EntityID" + " = " + entityID + " AND " +
								"DTVALUES" + "." + "Enabled" + " = 1" );
		// Rows are ordered by field display order first, so the builder receives values in the
		// order they are displayed.
		query.addOrderBy( "IRFIELDS", "DisplayOrder" );
		query.addOrderBy( "DTVALUETOENTITYMAP", "DisplayOrder"  );
		query.addOrderBy( "DTVALUES", "ValueText" );
		query.addOrderBy( "DTVALUES", "ValueNumber" );

		EntityBuilder builder = buildEntities( query.getQuery() );
		Entity entity = builder.getEntity( entityTypeID, entityID );

		return(entity);
	}

	/**
	 *	Returns the (possibly) fully populated entities with the given EntityTypeID/EntityID pairs
	 */
	public List getEntities( Integer collectionID, List entityKeys, boolean addIfMissing, boolean getParentRelations )
	{
		List entities = new Vector( 0 );
		DatabaseConnector connector = null;

		try
		{
			if( entityKeys != null && entityKeys.size() > 0 )
			{
				String subClause = createEntitiesSubClause( entityKeys, "DTVALUETOENTITYMAP" );
				if( subClause.length() > 0 )
				{
					SqlQueryGenerator query = getQueryGenerator();
					query.addTable( "DTVALUETOENTITYMAP", "*" );
					query.addTable( "DTVALUES", new String[] { "ValueText", "ValueNumber" } );
					query.addTable( "IRFIELDS", "FieldID" );
					query.addTable( "IRTYPES", "TypeCode" );
					query.addJoin( "DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0 );
					query.addJoin( "DTVALUES", "IRFIELDS", "FieldID", 0 );
					query.addJoin( "IRFIELDS", "FieldType", "IRTYPES", "TypeID", 0 );
					query.appendToWhere(	"DTVALUES" + "." + "UniqueCollectionID"  + " = " + collectionID );
					query.appendToWhere(	"DTVALUES" + "." + "Enabled" + " = 1 AND " + subClause.toString() );
					query.addOrderBy( "IRFIELDS", "DisplayOrder" );
					query.addOrderBy( "DTVALUETOENTITYMAP", "DisplayOrder" );

					EntityBuilder builder = buildEntities( query.getQuery() );

					//get the entities, using the previously retrieved entityKeys to maintain the sort order
					for( int i = 0; i < entityKeys.size(); ++i )
					{
						Entity anEntity = builder.getEntity( (EntityKey)entityKeys.get(i), addIfMissing );
						if( anEntity != null ) entities.add( anEntity );
					}

					if( getParentRelations && entities.size() > 0 )
					{
						//we need to get the relation information associated with entityKeys
						int entityTypeID = 0;
						// The type ID of the first entity is used for the whole IN list, so the
						// parent lookup assumes every requested entity has the same type.
						StringBuffer inClause = new StringBuffer( "IN (" );
						boolean firstIdx = true;
						Iterator it = entities.iterator();
						while( it.hasNext() )
						{
							Entity entity = (Entity)it.next();
							inClause.append( firstIdx ? "" + entity.getEntityID() : ", " + entity.getEntityID() );
							if( firstIdx )
							{
								entityTypeID = entity.getEntityTypeID();
								firstIdx = false;
							}
						}
						inClause.append( ")" );
						String parentsQuery = "SELECT * FROM " + "DTENTITYTOENTITYMAP" + " WHERE " + "UniqueCollectionID" + " = " + collectionID + " AND " +
												"RelEntityTypeID" + " = " + entityTypeID + " AND " + "RelEntityID" + " " + inClause;

						connector = getDatabaseConnector();
						connector.setQuery( parentsQuery );
						connector.runQuery();

						//get a mapping of the entity keys to their parent entity keys
						Map entityParentsMap = new HashMap();
						while( connector.more() )
						{
							try
							{
								// This creates a key-only Entity for the child, used as the map
								// key and later resolved back to the built entity through the
								// builder.
								Entity entity = new Entity( entityTypeID, connector.getLongField( "RelEntityID" ) );

								List parents = (List)entityParentsMap.get( entity );
								if( parents == null )
								{
									parents = new ArrayList();
									entityParentsMap.put( entity, parents );
								}

								parents.add( new Entity( connector.getIntegerField( "EntityTypeID" ), connector.getLongField( "EntityID" ) ) );
							}
							catch( Exception exc )
							{
								// Any failure while reading a parent row discards all results and
								// returns an empty list. The connector is still closed by the
								// finally block.
								return new Vector();
							}
							connector.next();
						}

						//add the parent keys to the entities as appropriate
						Iterator it2 = entityParentsMap.keySet().iterator();
						while( it2.hasNext() )
						{
							Entity keyEntity = (Entity)it2.next();
							Entity entity = builder.getEntity( keyEntity );
							if( entity != null )
							{
								Iterator it3 = ((List)entityParentsMap.get( keyEntity )).iterator();
								while( it3.hasNext() ) entity.addParentEntity( (Entity)it3.next() );
							}
						}
					}
				}
			}
		} finally {
			// A connector is only opened when parent relations are requested, so it can still be
			// null here.
			if (connector != null)
				connector.close();
		}
		return(entities);
	}

	/**
	 *	Returns the shallow entities with the given EntityTypeID/EntityID pairs
	 */
	public List getShallowEntities( Integer collectionID, List entityKeys )
	{
		List entities = new Vector( 0 );
		if( entityKeys != null && entityKeys.size() > 0 )
		{
			String subClause = createEntitiesSubClause( entityKeys, "DTVALUETOENTITYMAP" );
			if( subClause.length() > 0 )
			{
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable( "DTVALUETOENTITYMAP", "*" );
				query.addTable( "DTVALUES", new String[] { "ValueText", "ValueNumber" } );
				query.addTable( "IRFIELDS", "FieldID" );
				query.addTable( "IRTYPES", "TypeCode" );
				query.addJoin( "DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0 );
				query.addJoin( "DTVALUES", "IRFIELDS", "FieldID", 0 );
				query.addJoin( "IRFIELDS", "FieldType", "IRTYPES", "TypeID", 0 );
				// Only rows with RelEntityTypeID and RelEntityID of 0 are read, which leaves out
				// relation-scoped values for these shallow entities.
				query.appendToWhere(	"DTVALUETOENTITYMAP" + "." + "RelEntityTypeID" + " = 0 AND " + "DTVALUES" + "." + "UniqueCollectionID"  + " = " + collectionID + " AND " +
										"DTVALUETOENTITYMAP" + "." + "RelEntityID" + " = 0 AND " +
										"DTVALUES" + "." + "Enabled" + " = 1 AND (" + subClause.toString() + ")" );
				query.addOrderBy( "IRFIELDS", "DisplayOrder" );
				query.addOrderBy( "DTVALUETOENTITYMAP", "DisplayOrder" );

				EntityBuilder builder = buildEntities( query.getQuery() );

				entities = builder.getEntities();
			}
		}

		return(entities);
	}

	//===================================== Protected Methods =======================================================


	/**
	 *	Builds a list of entity objects from the set of database records returned by the specified query
	 */
	protected EntityBuilder buildEntities( String entityQuery )
	{
		debugOut( "In buildEntities()." );

		EntityBuilder builder = new EntityBuilder();
		try
		{
			// A null query produces an empty builder and no database access.
			if( entityQuery != null )
			{
				DatabaseConnector connector = getDatabaseConnector();
				connector.setQuery( entityQuery );

				debugOut( "Build entities query:\n" + connector.getQuery() );

				connector.runQuery();
				while( connector.more() )
				{
					builder.addEntityData(	connector.getIntegerField( "EntityTypeID" ),
											connector.getLongField( "EntityID" ),
											connector.getIntegerField( "RelEntityTypeID" ),
											connector.getLongField( "RelEntityID" ),
											connector.getIntegerField( "ParentEntityTypeID" ),
											connector.getLongField( "ParentEntityID" ),
											connector.getIntegerField( "FieldID" ),
											getFieldValue( connector ) );
					connector.next();
				}
				connector.close();
			}
		}
		catch( Exception exc ) { debugOut( "Exception in buildEntities():\n" + InsightUtilities.getStackTrace(exc) ); }

		// This runs even when the query fails or entityQuery is null, so the builder returned is
		// always in a consistent state, even if it is empty.
		builder.ensureParentChildRelationships();

		return(builder);
	}

	
}
