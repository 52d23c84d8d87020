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
 * Reads entity metadata and entity values for a collection. Most methods open their own
 * connection, log failures through debugOut and return an empty or partial result instead of
 * throwing.
 */
public class MedeConnector extends TrinityConnector {

  // supplies entity types, entity relationships and entity fields
  protected MedePublisher publisher;

  /**
   * <p>
   * Marks the collection's committed entity changes as fully committed (ChangeStatus 3).
   * </p>
   * 
   * @param collectionID
   *          Identifies the collection that contains the changes to mark.
   */
  public void markChangesFullyCommitted(Integer collectionID) {
    // Each flag becomes true if any approval level of the collection has it set. A flag is not
    // read again once it is true.
    boolean committingToInvData = false;
    boolean committingToSourceData = false;
    StringBuffer whereContent = null;
    StringBuffer statement = null;
    DatabaseConnector dbCon = getDatabaseConnector();

    try {
      // get the approval level information for the collection
      dbCon.setQuery("SELECT * FROM IRAPPROVALLEVELS WHERE (CommitToInvertedData = 1 OR CommitToSourceData = 1) AND UniqueCollectionID = " + collectionID);
      debugOut("Get approval level information:\n" + dbCon.getQuery());
      dbCon.runQuerySafe();

      // stop reading records once both flags are known to be set
      while (dbCon.more()) {
        // is the collection committing changes to inverted data?
        if (!committingToInvData)
          committingToInvData = dbCon.getBooleanField("CommitToInvertedData");

        // is the collection committing changes to source data?
        if (!committingToSourceData)
          committingToSourceData = dbCon.getBooleanField("CommitToSourceData");

        if (committingToInvData && committingToSourceData)
          break;

        dbCon.next();
      }

      dbCon.close();

      whereContent = new StringBuffer();

      if (committingToInvData) {
        if (whereContent.length() > 0)
          whereContent.append(" AND ");
        else
          whereContent.append(" WHERE ");

        whereContent.append("CommittedToInvertedData > 0");
      } // if (committingToInvData)

      if (committingToSourceData) {
        if (whereContent.length() > 0)
          whereContent.append(" AND ");
        else
          whereContent.append(" WHERE ");

        whereContent.append("CommittedToSourceData = 1");
      } // if (committingToSourceData)

      // Example for collection 7 committing to both: " WHERE CommittedToInvertedData > 0 AND
      // CommittedToSourceData = 1 AND UniqueCollectionID = 7". With neither flag set, only the
      // collection filter remains, so every change row of the collection is set to 3.
      if (whereContent.length() > 0)
        whereContent.append(" AND UniqueCollectionID = " + collectionID);
      else
        whereContent.append(" WHERE UniqueCollectionID = " + collectionID);

      // create the SQL to set the ChangeStatus values to 'fully committed' (3)
      statement = new StringBuffer("UPDATE IRENTITYCHANGES SET ChangeStatus = 3");
      statement.append(whereContent.toString());

      dbCon.setQuery(statement.toString());
      debugOut("Mark changes fully committed cmd:\n" + dbCon.getQuery());
      dbCon.runUpdateQuerySafe();
    } catch (Exception e) {
      // Failures are only logged, and the caller gets no signal whether any rows were updated.
      debugOut("Exception in markEligibleChangesFullyCommitted():\n" + InsightUtilities.getStackTrace(e));
    } catch (Error er) {
      debugOut("Error in markEligibleChangesFullyCommitted():\n" + InsightUtilities.getStackTrace(er));
    }

    // This close is reached on the exception path as well as after the update.
    dbCon.close();
  } // markChangesFullyCommitted

  /**
   * <p>
   * Retrieves the entity type relationships for all entity types within the given collection.
   * </p>
   * 
   * @param uniqueCollId
   *          Identifies the collection that contains the meta-data of interest.
   * @return A list of entity type relationships.
   */
  public List getEntityTypeRelationships(Integer uniqueCollId) {
    debugOut("In getEntityTypeRelationships().");
    return publisher.getEntityRelationships(uniqueCollId);
  } // getEntityTypeRelationships

  /**
   * <p>
   * Retrieves {@link EntityType} objects for all entity types within the given collection.
   * </p>
   * 
   * @param uniqueCollId
   *          Identifies the collection that contains the meta-data of interest.
   * @return A list of {@link EntityType} objects.
   */
  public List getEntityTypes(Integer uniqueCollId) {
    debugOut("In getEntityTypes().");

    EntityTypeBuilder builder = new EntityTypeBuilder();
    EntityType entityType = null;
    DatabaseConnector dbCon = getDatabaseConnector();

    try {
      SqlQueryGenerator queryCreator = getQueryGenerator();

      List entityTypeList = publisher.getEntityTypes(uniqueCollId);

      // A null list from the publisher adds no types.
      for(int i=0; entityTypeList!=null && i<entityTypeList.size(); i++) {
        entityType = (EntityType) entityTypeList.get(i);

        builder.addEntityType(entityType);
        // Indices below 10 get a leading zero so log lines line up, e.g. "03" next to "12".
        if (i < 10)
          debugOut("0" + i + " " + entityType);
        else
          debugOut(i + " " + entityType);
      } // for

      queryCreator.clear();

      // get entity type map
      queryCreator.addTable("ISENTITYRELATIONSHIPS", "*");
      queryCreator.addJoin("ISENTITYRELATIONSHIPS", "ISENTITYTYPES", "EntityTypeID", 0);
      queryCreator.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
      // Only relationships of entity types mapped to the collection's native standard template,
      // where VCID is 'NA', are read.
      queryCreator.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID IN " +
          "(SELECT NativeStandardID FROM IRCOLLECTIONCONFIGURATIONINFO " +
          "WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID = " + uniqueCollId +
          " AND " + "IRCOLLECTIONCONFIGURATIONINFO" + ".VCID = " + prepStringForQuery("NA") + ")");

      dbCon.setQuery(queryCreator.getQuery());
      debugOut("Entity type relationships query:\n" + dbCon.getQuery());
      dbCon.runQuery();

      while (dbCon.more()) {
        builder.setEntityTypeRelationship(dbCon.getIntegerField("EntityTypeID"),
            dbCon.getIntegerField("RelEntityTypeID"));
        dbCon.next();
      }

      dbCon.close();

      // add fields to their corresponding entity type
      List entityFields = publisher.getEntityFields(uniqueCollId);
      for (int i = 0; (entityFields != null) && (i < entityFields.size()); i++)
        builder.addEntityField((EntityField) entityFields.get(i));
    } catch (Exception e) {
      debugOut("Exception in getEntityTypes():\n" + InsightUtilities.getStackTrace(e));
    }

    // After an exception, the types built so far are still returned, possibly without
    // relationships or fields.
    dbCon.close();

    return builder.getEntityTypes();
  } // getEntityTypes

  /**
   * <p>
   * Retrieves the {@link Entity} for the given unique collection ID, entity type ID, and field value combination.
   * </p>
   * 
   * @param uniqueCollId
   *          Identifies the collection that contains the meta-data of interest.
   * @param entityTypeId
   *          Identifies the entity type that the retrieved entity must belong to.
   * @param fieldId
   *          Identifies the field whose value identifies the entity.
   * @param fieldValue
   *          The value uniquely identifying the entity of interest.
   * @param count
   *          Mutable integer to store the retrieved count in. If this parameter is <code>null</code>, the count isn't fetched.
   * @return An {@link Entity} or <code>null</code> if no such entity exists.
   */
  public Entity getEntityByFieldValue(Integer uniqueCollId, int entityTypeId, int fieldId,
      String fieldValue, MutableInteger count) {
    Entity e = null;

    // A null or empty fieldValue returns null without touching the database.
    if ((fieldValue != null) && (fieldValue.length() > 0)) {
      DatabaseConnector dbCon = getDatabaseConnector();

      try {
        SqlQueryGenerator queryCreator = getQueryGenerator();
        queryCreator.addTable("DTVALUETOENTITYMAP", new String[]{"EntityTypeID", "EntityID"});
        queryCreator.addTable("DTVALUES", new String[]{"ValueText", "ValueNumber"});
        queryCreator.addJoin("DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0);

        String whereSection = "DTVALUES.ValueText = " + prepStringForQuery(fieldValue);
        try {
          // If for some reason this fails to parse as a long, an exception will be thrown which
          // will cause us to just omit the clause for it from the query, which is perfectly fine.
          // OR'ing a condition of field = val with field = INVALID is the same as just saying field = val.
          long lValue = Long.parseLong(fieldValue);
          // Example: "007" matches ValueText '007' or ValueNumber 7. "7.5" and "abc" match on
          // ValueText only.
          whereSection += " OR DTVALUES.ValueNumber = " + lValue;
        } catch (Exception ignored) { }

        queryCreator.appendToWhere("DTVALUETOENTITYMAP.EntityTypeID = " + entityTypeId +
            " AND " + "DTVALUES" + ".UniqueCollectionID = " + uniqueCollId + " AND " +
            "DTVALUES" + ".FieldID = " + fieldId  + " AND " + "DTVALUES" +
            ".Enabled = 1" + " AND (" + whereSection + ")");
        // Only the first row is used below, so this ordering decides which entity is returned when
        // several match.
        queryCreator.addOrderBy("DTVALUES", "ValueText");
        queryCreator.addOrderBy("DTVALUES", "ValueNumber");
        queryCreator.addOrderBy("DTVALUETOENTITYMAP", "EntityID");

        String query = queryCreator.getQuery();

        // The count is built from the same filtered query as the data fetch below.
        if (count != null) {
          // Get the count, too.
          dbCon.setQuery(SqlQueryGenerator.getCountQuery(query, "ResultCount"));
          debugOut("Get entity by field value COUNT query:\n" + dbCon.getQuery());
          dbCon.runQuery();
          // If the count query returns no row, count keeps its prior value.
          if (dbCon.more()) count.setValue(dbCon.getIntegerField("ResultCount"));
          dbCon.close();
        }

        // now get the actual data we want.
        dbCon.setQuery(query);
        debugOut("Get entity by field value query:\n" + dbCon.getQuery());
        dbCon.runQuery();

        // check to see the record exists
        if (dbCon.more()) {
          // get the entity corresponding to the previously obtained entity ID and
          // entity type ID
          e = getEntity(uniqueCollId, dbCon.getIntegerField("EntityTypeID"), dbCon.getLongField("EntityID"));
        } // if we retrieved a record

      } catch (Exception exc) {
        debugOut("Exception in getEntityByFieldValue():\n" + InsightUtilities.getStackTrace(exc));
      }

      dbCon.close();
    } // if the fieldValue value is not null and constitutes actual data

    return e;
  } // getEntityByFieldValue()

  /**
   * <p>
   * Retrieves a <code>List</code> of {@link Entity} objects that have a particular value in a particular field.
   * </p>
   * 
   * @param uniqueCollId
   *          The ID of the collection that contains the entity or entities of interest.
   * @param entityTypeId
   *          The ID of the entity type that each retrieved entity must belong to.
   * @param fid
   *          The ID of the field to search on.
   * @param fieldValue
   *          Only those entities with one or more field values matching this search string will be retrieved.
   * @param index
   *          The index of the first desired Entity.
   * @param maxRecords
   *          The total number of desired Entity objects. To get all records starting with and after index, set this parameter to be -1.
   * @param totalRecords
   *          Used to return the total number of results that would be found were the query unbounded.
   * @return A (possibly empty) <code>List</code> of {@link Entity} objects.
   */
  public List getEntitiesByFieldValue(Integer uniqueCollId, int entityTypeId, int fid,
      String fieldValue, int index, int maxRecords, MutableInteger totalRecords) {
    List entities = new Vector(0);

    if ((fieldValue != null) && (fieldValue.length() > 0)) {
      DatabaseConnector dbCon = getDatabaseConnector();

      try {
        SqlQueryGenerator queryCreator = getQueryGenerator();
        queryCreator.addTable("DTVALUETOENTITYMAP", new String[]{"EntityTypeID", "EntityID"});
        queryCreator.addTable("DTVALUES", new String[]{"ValueText", "ValueNumber"});
        queryCreator.addJoin("DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0);

        String whereSection = "DTVALUES.ValueText = " + prepStringForQuery(fieldValue);
        try {
          // If for some reason this fails to parse as a long, an exception will be thrown which
          // will cause us to just omit the clause for it from the query, which is perfectly fine.
          // OR'ing a condition of field = val with field = INVALID is the same as just saying field = val.
          long lValue = Long.parseLong(fieldValue);
          whereSection += " OR DTVALUES.ValueNumber = " + lValue;
        } catch (Exception ignored) { }

        queryCreator.appendToWhere("DTVALUETOENTITYMAP.EntityTypeID = " + entityTypeId +
            " AND " + "DTVALUES" + ".UniqueCollectionID = " + uniqueCollId + " AND " +
            "DTVALUES" + ".FieldID = " + fid + " AND " + "DTVALUES" +
            ".Enabled = 1" + " AND (" + whereSection + ")");
        queryCreator.addOrderBy("DTVALUES", "ValueText");
        queryCreator.addOrderBy("DTVALUES", "ValueNumber");
        queryCreator.addOrderBy("DTVALUETOENTITYMAP", "EntityID");

        dbCon.setQuery(queryCreator.getQuery());
        debugOut("Get entities by field value query:\n" + dbCon.getQuery());
        dbCon.runQuerySafe();

        EntityKeyWrapper key;
        List keys = new Vector(0);
        int total = 0;
        int position = 0;
        int added = 0;

        // Advance all the way up to index.
        while (dbCon.more() && position < index) {
          position++;
          total++;
          dbCon.next();
        }

        // Now, put all the entities we get into the list.
        while (dbCon.more() && position >= index && (maxRecords == -1 || added < maxRecords)) {
          key = new EntityKeyWrapper(dbCon.getIntegerField("EntityTypeID"), dbCon.getLongField("EntityID"));
          // Keys are compared without the collection key, so an entity reached through several
          // value rows is listed once.
          key.setIgnoreCollectionKey(true);
          if (!keys.contains(key))
            keys.add(key);
          added++;
          position++;
          total++;
          dbCon.next();
        }

        // Finally, just increment the total number.
        while (dbCon.more()) {
          total++;
          dbCon.next();
        }

        dbCon.close();

        // totalRecords is set only after the whole result set was read. If an exception occurs
        // first, it keeps its prior value.
        if (totalRecords != null)
          totalRecords.setValue(total);

        // The entities are fetched without full detail and without parents. The list follows key
        // order, which is the order in which each entity first appeared in the sorted rows.
        entities = getEntities(uniqueCollId, keys, false, false);

      } catch (Exception exc) {
        debugOut("Exception in getEntitiesByFieldValue():\n" + InsightUtilities.getStackTrace(exc));
      } catch (Error er) {
        debugOut("Error in getEntitiesByFieldValue():\n" + InsightUtilities.getStackTrace(er));
      }

      dbCon.close();
    } // if the fieldValue value is not null and constitutes actual data

    return entities;
  } // method getEntitiesByFieldValue()

  /**
   * <p>
   * Returns a count of DTValues for the given entity key.
   * </p>
   * 
   * @param uniqueCollId
   *          Identifies the collection that contains the meta-data of interest.
   * @param entKey
   *          Used to identify the records of interest.
   * @return The count.
   */
  public int getEntityValueCount(Integer uniqueCollId, EntityKey entKey) {
    return getEntityValueCount(uniqueCollId, entKey, null);
  } // getEntityValueCount

  /**
   * <p>
   * Works just like getEntityValueCount except that it allows a connection to be passed in.
   * The connection is closed afterwards.
   * </p>
   * 
   * @see getEntityValueCount
   */
  public int getEntityValueCount(Integer uniqueCollId, EntityKey entKey, DatabaseConnector dbCon) {
    SqlQueryGenerator queryCreator = null;
    int count = 0;

    // A connection passed in is closed here as well, so the caller cannot keep using it
    // afterwards.
    if (dbCon == null) {
      dbCon = getDatabaseConnector();
    }

    try {
      queryCreator = getQueryGenerator();
      queryCreator.addTable("DTVALUETOENTITYMAP", null,
          new Object[] { new SqlColumnSelection("COUNT(*) AS ResultCount", false) });
      queryCreator.addJoin("DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0);
      queryCreator.appendToWhere("DTVALUETOENTITYMAP.EntityTypeID = "
          + entKey.getEntityTypeID() + " AND " + "DTVALUETOENTITYMAP"
          + ".EntityID = " + entKey.getEntityID() + " AND "
          + "DTVALUES" + ".Enabled = 1");

      dbCon.setQuery(queryCreator.getQuery());
      debugOut("Get entity value count query:\n" + dbCon.getQuery());

      dbCon.runQuerySafe();

      if (dbCon.more())
        count = dbCon.getIntegerField("ResultCount");
    } catch (Exception e) {
      // Returns 0 when no row comes back or the query fails.
      debugOut("Exception in getEntityValueCount():\n" + InsightUtilities.getStackTrace(e));
    }

    dbCon.close();

    return count;
  } // method getEntityValueCount()

  /**
   * <p>
   * Retrieves the {@link Entity} corresponding to the given key.
   * </p>
   * 
   * @param uniqueCollId
   *          The ID of the collection containing the entity.
   * @param entityTypeId
   *          The ID of the entity type of the entity.
   * @param entityId
   *          The ID of the entity.
   * @return An {@link Entity} or <code>null</code> if no such entity exists.
   */
  public Entity getEntity(Integer uniqueCollId, int entityTypeId, long entityId) {
    SqlQueryGenerator queryCreator = getQueryGenerator();
    queryCreator.addTable("DTVALUETOENTITYMAP", "*");
    queryCreator.addTable("DTVALUES", new String[]{"ValueText", "ValueNumber"});
    queryCreator.addTable("IRFIELDS", "FieldID");
    queryCreator.addTable("IRTYPES", "TypeCode");
    queryCreator.addJoin("DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0);
    queryCreator.addJoin("DTVALUES", "IRFIELDS", "FieldID", 0);
    queryCreator.addJoin("IRFIELDS", "FieldType", "IRTYPES", "TypeID", 0);
    queryCreator.appendToWhere("DTVALUETOENTITYMAP.EntityTypeID = " + entityTypeId +
        " AND " + "DTVALUETOENTITYMAP" + ".EntityID = " + entityId + " AND " +
        "DTVALUES" + ".Enabled = 1");
    // This ordering fixes the sequence in which values reach the builder: field display order,
    // then value display order, then the value itself.
    queryCreator.addOrderBy("IRFIELDS", "DisplayOrder");
    queryCreator.addOrderBy("DTVALUETOENTITYMAP", "DisplayOrder");
    queryCreator.addOrderBy("DTVALUES", "ValueText");
    queryCreator.addOrderBy("DTVALUES", "ValueNumber");

    EntityBuilder entityBuilder = buildEntities(queryCreator.getQuery());

    return entityBuilder.getEntity(entityTypeId, entityId);
  } // method getEntity()

  /**
   * <p>
   * Retrieves a <code>List</code> of {@link Entity} objects.
   * </p>
   * 
   * @param uniqueCollId
   *          The ID of the collection that contains the entities of interest.
   * @param keyList
   *          A <code>List</code> of {@link EntityKey}s used to identify the {@link Entity} objects.
   * @param getAllDetail
   *          Passed to the entity builder when each {@link Entity} is looked up.
   * @param loadParents
   *          <code>True</code> to load parent relationships for each {@link Entity} returned, <code>false</code> otherwise.
   * @return A (possibly empty) <code>List</code> of {@link Entity} objects.
   */
  public List getEntities(Integer uniqueCollId, List keyList, boolean getAllDetail, boolean loadParents) {
    List entityList = new Vector(0);
    EntityKey key = null;
    StringBuffer idList = null;
    String conditionSection = null;
    DatabaseConnector dbCon = null;

    try {
      if ((keyList != null) && (keyList.size() > 0)) {
        conditionSection = createEntitiesSubClause(keyList, "DTVALUETOENTITYMAP");

        // An empty sub clause yields an empty list without any query.
        if (conditionSection.length() > 0) {
          SqlQueryGenerator queryCreator = getQueryGenerator();
          queryCreator.addTable("DTVALUETOENTITYMAP", "*");
          queryCreator.addTable("DTVALUES", new String[]{"ValueText", "ValueNumber"});
          queryCreator.addTable("IRFIELDS", "FieldID");
          queryCreator.addTable("IRTYPES", "TypeCode");
          queryCreator.addJoin("DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0);
          queryCreator.addJoin("DTVALUES", "IRFIELDS", "FieldID", 0);
          queryCreator.addJoin("IRFIELDS", "FieldType", "IRTYPES", "TypeID", 0);
          queryCreator.appendToWhere("DTVALUES.UniqueCollectionID = " + uniqueCollId);
          queryCreator.appendToWhere("DTVALUES.Enabled = 1 AND " +
              conditionSection.toString());
          queryCreator.addOrderBy("IRFIELDS", "DisplayOrder");
          queryCreator.addOrderBy("DTVALUETOENTITYMAP", "DisplayOrder");

          // build entities
          EntityBuilder entityBuilder = buildEntities(queryCreator.getQuery());

          // The result follows keyList order. Keys for which the builder has no entity are
          // dropped.
          for (int i = 0; i < keyList.size(); i++) {
            key = (EntityKey) keyList.get(i);

            Entity entity = entityBuilder.getEntity(key, getAllDetail);
            if (entity != null)
              entityList.add(entity);
          } // for i

          if (loadParents && (entityList.size() > 0)) {
            // first get the parent entities for each entity
            List parents = null;
            Map parentMap = new HashMap();
            Entity curEntity = null;
            boolean firstEntity = true;
            // Example: two entities give "((RelEntityTypeID = ? AND RelEntityID = ?) OR
            // (RelEntityTypeID = ? AND RelEntityID = ?))", with each type and ID as parameters.
            idList = new StringBuffer("(");
            List idParams = new ArrayList();
            for (Iterator iterator = entityList.iterator(); iterator.hasNext(); ) {
              curEntity = (Entity) iterator.next();

              idList.append((firstEntity ? "" : " OR ") + "(RelEntityTypeID = ? AND RelEntityID = ?)");
              idParams.add(new Integer(curEntity.getEntityTypeID()));
              idParams.add(new Long(curEntity.getEntityID()));
              firstEntity = false;
            } // for
            idList.append(")");

            dbCon = getDatabaseConnector();
            dbCon.setQuery("SELECT * FROM DTENTITYTOENTITYMAP WHERE UniqueCollectionID = " + uniqueCollId
                + " AND " + idList, idParams.toArray());
            dbCon.runQuery();
            Entity childEntKey;
            Entity parentEntKey;

            while (dbCon.more()) {
              try {
                childEntKey = new Entity(dbCon.getIntegerField("RelEntityTypeID"), dbCon.getLongField("RelEntityID"));
                parents = (List) parentMap.get(childEntKey);
                if (parents == null) {
                  parents = new ArrayList();
                  parentMap.put(childEntKey, parents);
                }
                parentEntKey = new Entity(dbCon.getIntegerField("EntityTypeID"),
                    dbCon.getLongField("EntityID"));
                parents.add(parentEntKey);
              }
              catch (Exception e) {
                // A failure while reading any relationship row discards every entity already built
                // and returns an empty list. The finally block still closes the connection.
                return new Vector();
              } // when exception is thrown, just return an empty list

              dbCon.next();
            } // while

            Entity myEntity = null;
            Entity parent;
            // now assign the parents to each entity
            for (Iterator iterator = parentMap.keySet().iterator(); iterator.hasNext(); ) {
              childEntKey = (Entity) iterator.next();

              myEntity = entityBuilder.getEntity(childEntKey);
              if (myEntity != null) {
                for (Iterator iter2 = ((List) parentMap.get(childEntKey)).iterator(); iter2.hasNext(); ) {
                  parent = (Entity) iter2.next();
                  myEntity.addParentEntity(parent);
                } // for
              } // if
            } // for
          } // if (loadParents ...
        } // if (conditionSection.length() > 0)
      } // if (keyList != null && keyList.size() > 0)
    }

    finally {
      // This method only opens the parent-lookup connection. Exceptions other than those in the
      // row loop reach the caller after this close.
      if (dbCon != null)
        dbCon.close();
    }

    return entityList;
  } // method getEntities()

  /**
   * <p>
   * Retrieves the entities for a list of keys, limited to values with no related entity.
   * </p>
   * 
   * @param uniqueCollId
   *          The ID of the collection that contains the entities of interest.
   * @param keyList
   *          A <code>List</code> of {@link EntityKey}s used to identify the {@link Entity} objects.
   * @return A (possibly empty) <code>List</code> of {@link Entity} objects.
   */
  public List getShallowEntities(Integer uniqueCollId, List keyList) {
    List entityList = new Vector(0);
    String conditionSection = null;

    if ((keyList != null) && (keyList.size() > 0)) {
      conditionSection = createEntitiesSubClause(keyList, "DTVALUETOENTITYMAP");

      if (conditionSection.length() > 0) {
        SqlQueryGenerator queryCreator = getQueryGenerator();
        queryCreator.addTable("DTVALUETOENTITYMAP", "*");
        queryCreator.addTable("DTVALUES", new String[]{"ValueText", "ValueNumber"});
        queryCreator.addTable("IRFIELDS", "FieldID");
        queryCreator.addTable("IRTYPES", "TypeCode");
        queryCreator.addJoin("DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0);
        queryCreator.addJoin("DTVALUES", "IRFIELDS", "FieldID", 0);
        queryCreator.addJoin("IRFIELDS", "FieldType", "IRTYPES", "TypeID", 0);
        // Only values with no related entity are loaded, that is, with both related IDs equal to
        // 0.
        queryCreator.appendToWhere("DTVALUETOENTITYMAP.RelEntityTypeID = 0 AND DTVALUES.UniqueCollectionID = " +
            uniqueCollId + " AND " + "DTVALUETOENTITYMAP" + ".RelEntityID = 0" + " AND " +
            "DTVALUES" + ".Enabled = 1" + " AND (" + conditionSection.toString() + ")");
        queryCreator.addOrderBy("IRFIELDS", "DisplayOrder");
        queryCreator.addOrderBy("DTVALUETOENTITYMAP", "DisplayOrder");

        // build entities
        entityList = buildEntities(queryCreator.getQuery()).getEntities();
      } // if (conditionSection.length() > 0)
    }

    return entityList;
  } // method getShallowEntities()

  /**
   * <p>
   * Builds entities from the rows returned by the given query.
   * </p>
   * 
   * @param query
   *          The SQL to use to query the database.
   * @return An {@link EntityBuilder} object containing the built entities.
   */
  protected EntityBuilder buildEntities(String query) {
    debugOut("In buildEntities().");

    DatabaseConnector dbCon = null;
    EntityBuilder builder = new EntityBuilder();

    try {
      // A null query leaves the builder empty and opens no connection.
      if (query != null) {
        dbCon = getDatabaseConnector();
        dbCon.setQuery(query);
        debugOut("Build entities query:\n" + dbCon.getQuery());
        dbCon.runQuery();

        while (dbCon.more()) {
          builder.addEntityData(dbCon.getIntegerField("EntityTypeID"),
              dbCon.getLongField("EntityID"),
              dbCon.getIntegerField("RelEntityTypeID"),
              dbCon.getLongField("RelEntityID"),
              dbCon.getIntegerField("ParentEntityTypeID"),
              dbCon.getLongField("ParentEntityID"),
              dbCon.getIntegerField("FieldID"),
              getFieldValue(dbCon));

          dbCon.next();
        }

        dbCon.close();
      }
    }

    catch (Exception e) {
      // On an exception, the rows read so far stay in the builder and are still returned.
      debugOut("Exception in buildEntities():\n" + InsightUtilities.getStackTrace(e));
      if (dbCon != null)
        dbCon.close();
    }

    // This runs even after a failure or a null query, so every returned builder has gone through
    // it.
    builder.ensureParentChildRelationships();
    return builder;
  } // method buildEntities()

} // class MedeConnector
