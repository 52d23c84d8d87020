/*
 * Reads and updates one collection's entity data through pooled DatabaseConnector objects and SQL
 * text built with SqlQueryGenerator, extending TrinityConnector. markChangesFullyCommitted first
 * reads the collection's approval levels to decide which commit flags a change row needs, then
 * sets the status of matching IRENTITYCHANGES rows. getEntityTypes merges types and fields from
 * the shared publisher with relationship rows read from the database into an EntityTypeBuilder.
 * The field-value lookups find entity keys in DTVALUETOENTITYMAP joined to DTVALUES and then load
 * full entities through getEntity or getEntities. Those loaders, like getShallowEntities, feed
 * their rows to buildEntities, which fills an EntityBuilder.
 */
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
 * Most methods log failures through debugOut and return an empty or partial result instead of
 * throwing. getEntities and getShallowEntities are the exceptions: their own query code has no
 * catch.
 */
public class MedeConnector extends TrinityConnector {
    /**
     * Source of each collection's entity types, fields and type relationships. It is dereferenced
     * with no null check, so it must be set before getEntityTypes or getEntityTypeRelationships is
     * called.
     */
    protected MedePublisher publisher;

    //===========================================================================

    /**
     * updates all eligible ents to commit status
     */
    public void markChangesFullyCommitted(Integer uniqueCollectionID){

        DatabaseConnector	dbc;
        StringBuffer		whereClause;
        // Each flag is the OR of its column over all approval-level rows of the collection, so one
        // level that asks for a commit is enough.
        boolean				requiresInvertedCommit	= false,
                            requiresSourceCommit	= false;


        dbc = getDatabaseConnector();

        // A failure in either the SELECT or the UPDATE is only logged, and the close at the end
        // still runs.
        try{
            // get the approval information for the collection
            dbc.setQuery(new StringBuffer()
                .append("SELECT * FROM IRAPPROVALLEVELS")
                .append(" WHERE (CommitToInvertedData = 1 OR CommitToSourceData = 1)")
                .append(" AND UniqueCollectionID = ").append(uniqueCollectionID).toString()
            );

            debugOut(new StringBuffer()
                .append("Get approval level information:\n")
                .append(dbc.getQuery()).toString()
            );

            dbc.runQuerySafe();
            while(dbc.more()){
                // A flag only ever goes from false to true, so a later row holding 0 cannot clear
                // it. For rows (1,0) then (0,1), both flags are true after the second row.
                if(!requiresInvertedCommit){
                    requiresInvertedCommit = dbc.getBooleanField("CommitToInvertedData");
                }
                if(!requiresSourceCommit){
                    requiresSourceCommit = dbc.getBooleanField("CommitToSourceData");
                }

                // Once both flags are set, no later row can change them, so the remaining rows are
                // skipped.
                if(requiresInvertedCommit && requiresSourceCommit){
                    break;
                }
                dbc.next();
            }

            // Closing here ends the read before the same connector is reused for the UPDATE.
            dbc.close();

            // set the where clause for the collection
            whereClause = new StringBuffer();

            // whereClause is still empty here, so this branch always opens with WHERE. With only
            // the inverted flag set and collection 5, the final clause is " WHERE
            // CommittedToInvertedData > 0 AND UniqueCollectionID = 5".
            if(requiresInvertedCommit){
                if(whereClause.length() > 0){
                    whereClause.append(" AND ");
                }
                else{
                    whereClause.append(" WHERE ");
                }

                whereClause.append("CommittedToInvertedData > 0");
            }

            // When both flags are set, the two conditions are joined with AND, so a change row
            // must be committed to both targets to be marked.
            if(requiresSourceCommit){
                if(whereClause.length() > 0){
                    whereClause.append(" AND ");
                }
                else{
                    whereClause.append(" WHERE ");
                }

                whereClause.append("CommittedToSourceData = 1");
            }

            // The collection filter is always added last. With neither flag set, it is the only
            // condition, so every change row of the collection is marked.
            if(whereClause.length() > 0){
                whereClause.append(new StringBuffer().append(" AND UniqueCollectionID = ").append(uniqueCollectionID).toString());
            }
            else{
                whereClause.append(new StringBuffer().append(" WHERE UniqueCollectionID = ").append(uniqueCollectionID).toString());
            }

            // ChangeStatus is set to 3 for every row the clause selects. Rows that fail a required
            // commit condition keep their status.
            dbc.setQuery(new StringBuffer()
                .append("UPDATE IRENTITYCHANGES SET ChangeStatus = 3")
                .append(whereClause.toString()).toString()
            );

            debugOut(new StringBuffer().append("Mark changes fully committed cmd:\n")
                    .append(dbc.getQuery()).toString());

            dbc.runUpdateQuerySafe();
        }
        catch(Exception exc){
            debugOut(new StringBuffer()
                .append("Exception in markEligibleChangesFullyCommitted():\n")
                .append(InsightUtilities.getStackTrace(exc)).toString()
            );
        }
        catch(Error err){

            debugOut(new StringBuffer()
                .append("Error in markEligibleChangesFullyCommitted():\n")
                .append(InsightUtilities.getStackTrace(err)).toString()
            );
        }

        // Reached on both the success and the failure path, so the connector is released either
        // way.
        dbc.close();
    }

    //===========================================================================

    public List getEntityTypeRelationships(Integer uniqueCollectionID){

        debugOut("In getEntityTypeRelationships().");
        // There is no try here, so any exception raised by the publisher reaches the caller.
        List	entityTypeRels = publisher.getEntityRelationships(uniqueCollectionID);

        return entityTypeRels;
    }

    //===========================================================================

    public List getEntityTypes(Integer uniqueCollectionID){

        debugOut("In getEntityTypes().");

        // Collects types, then relationships, then fields. Its getEntityTypes result is returned
        // even if loading stops partway through.
        EntityTypeBuilder		etBldr			= new EntityTypeBuilder();
        EntityType				et				= null;
        EntityField				ef				= null;
        SqlQueryGenerator		query			= null;
        DatabaseConnector		dbc				= getDatabaseConnector();
        List					entityTypes		= null,
                                entityFields	= null;
        int						i;

        try{
            query = getQueryGenerator();
            
            // load the collection entity types into the builder
            entityTypes = publisher.getEntityTypes(uniqueCollectionID);
            // The null check in the loop condition makes a null list from the publisher behave
            // like an empty one.
            for(i=0; (entityTypes != null && i < entityTypes.size()); i++){

                et = (EntityType)entityTypes.get(i);
                
                etBldr.addEntityType(et);
                
                // Pads indexes below 10 with a leading zero in the log. Index 3 prints as "03 "
                // and index 12 as "12 ".
                if(i < 10){
                    debugOut(new StringBuffer().append("0").append(i).append(" ").append(et).toString());
                }
                else{
                    debugOut(new StringBuffer().append(i).append(" ").append(et).toString());
                }
            }
            
            // load the collection entity type relationships into the builder
            query.clear();
            // Relationship rows are joined through ISENTITYTYPES to ISTEMPLATEENTITYTYPEMAP. They
            // are kept only when the template is a NativeStandardID listed for this collection
            // under VCID 'NA'.
            query.addTable("ISENTITYRELATIONSHIPS", "*");
            query.addJoin("ISENTITYRELATIONSHIPS", "ISENTITYTYPES", "EntityTypeID", 0);
            query.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
            query.appendToWhere(new StringBuffer()
                .append("ISTEMPLATEENTITYTYPEMAP.TemplateID IN (SELECT NativeStandardID FROM ")
                    .append("IRCOLLECTIONCONFIGURATIONINFO WHERE IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID = ")
                    .append(uniqueCollectionID).append(" AND ").append("IRCOLLECTIONCONFIGURATIONINFO").append(".VCID = ")
                    .append(prepStringForQuery("NA")).append(")").toString()
            );

            dbc.setQuery(query.getQuery());
            
            debugOut(new StringBuffer()
                .append("Entity type relationships query:\n").append(dbc.getQuery()).toString()
            );
            
            dbc.runQuery();
            
            while(dbc.more()){
                // Each row records one pair: an entity type and a related entity type.
                etBldr.setEntityTypeRelationship(
                    dbc.getIntegerField("EntityTypeID"),
                    dbc.getIntegerField("RelEntityTypeID")
                );
                dbc.next();
            }
            
            // Closed before the field step, which uses the publisher and not this connector.
            dbc.close();

            // load the collection entity fields into the builder
            entityFields = publisher.getEntityFields(uniqueCollectionID);
            for(i=0; (entityFields != null && i < entityFields.size()); i++){

                ef = (EntityField)entityFields.get(i);
                etBldr.addEntityField(ef);
            }
        }
        catch(Exception exc){
            // A failure at any step leaves the builder with whatever was loaded before it, and
            // that is what gets returned.
            debugOut(new StringBuffer().append("Exception in getEntityTypes():\n")
                .append(InsightUtilities.getStackTrace(exc)).toString()
            );
        }
        
        dbc.close();

        // return the entity types in the builder
        return etBldr.getEntityTypes();
    }

    //===========================================================================

    public Entity getEntityByFieldValue(Integer uniqueCollectionID,
                                        int entityTypeID,
                                        int fieldID,
                                        String value,
                                        MutableInteger resultCnt)
    {
        Entity					ent				= null;
        SqlQueryGenerator		query			= null;
        DatabaseConnector		dbc				= null;
        String					fieldValueQuery	= null,
                                valueSubQuery	= null;

        // A null or empty value returns null at once. No connection is opened, and resultCnt is
        // left unchanged.
        if(value == null || value.length() == 0){
            return ent;
        }

        dbc = getDatabaseConnector();
        try{
            // get the get entity by field query
            query = getQueryGenerator();
            // Selects each mapping's type and entity ID, together with the matched value's text
            // and number.
            query.addTable("DTVALUETOENTITYMAP", new String[] { "EntityTypeID", "EntityID" });
            query.addTable("DTVALUES", new String[] { "ValueText", "ValueNumber" });
            query.addJoin("DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0);
            
            // The text comparison is always present. The numeric comparison is added only when the
            // whole value parses as a long. "42" yields "ValueText = <quoted 42> OR
            // DTVALUES.ValueNumber = 42", while "4.2" or "abc" keeps the text test alone.
            valueSubQuery = new StringBuffer()
                .append("DTVALUES.ValueText = ").append(prepStringForQuery(value)).toString();
            
            long	valueNumber;
            
            try{
                valueNumber = Long.parseLong(value);
                valueSubQuery = new StringBuffer().append(valueSubQuery)
                    .append(" OR DTVALUES.ValueNumber = ").append(valueNumber).toString();
            }
            catch(Exception exc){}

            // The value conditions are wrapped in parentheses so their OR cannot escape the AND
            // filters on type, collection, field and Enabled.
            query.appendToWhere(new StringBuffer()
                .append("DTVALUETOENTITYMAP.EntityTypeID = ").append(entityTypeID)
                .append(" AND ").append("DTVALUES").append(".UniqueCollectionID = ")
                .append(uniqueCollectionID).append(" AND ").append("DTVALUES").append(".FieldID = ")
                .append(fieldID).append(" AND ").append("DTVALUES").append(".Enabled = 1")
                .append(" AND (").append(valueSubQuery).append(")").toString()
            );

            // This ordering fixes which row comes first. The entity returned below is from the row
            // with the lowest ValueText, then ValueNumber, then EntityID.
            query.addOrderBy("DTVALUES", "ValueText");
            query.addOrderBy("DTVALUES", "ValueNumber");
            query.addOrderBy("DTVALUETOENTITYMAP", "EntityID");
            
            // run the query to get information on the entity field
            fieldValueQuery = query.getQuery();
            
            // When a counter is passed, a count query wrapping the same SQL runs first. If it
            // returns no row, the counter keeps its previous value.
            if(resultCnt != null){
                
                dbc.setQuery(
                    SqlQueryGenerator.getCountQuery(fieldValueQuery, "ResultCount")
                );

                debugOut(new StringBuffer().append("Get entity by field value COUNT query:\n")
                        .append(dbc.getQuery()).toString()
                );

                dbc.runQuery();
                if(dbc.more()){
                    resultCnt.setValue(dbc.getIntegerField("ResultCount"));
                }

                // Closed so the connector can be reused for the main query.
                dbc.close();
            }

            dbc.setQuery(fieldValueQuery);

            debugOut(new StringBuffer()
                .append("Get entity by field value query:\n").append(dbc.getQuery()).toString());

            dbc.runQuery();
            // Only the first row is used. Any other matches show up only in resultCnt.
            if(dbc.more()){

                // This overwrites the parameter with the row's type. The WHERE clause already
                // filtered on that type, so the value is the same.
                entityTypeID = dbc.getIntegerField("EntityTypeID");

                long entityID = dbc.getLongField("EntityID");

                // getEntity opens its own connection through buildEntities, separate from dbc.
                ent = getEntity(uniqueCollectionID, entityTypeID, entityID);
            }
        }
        catch(Exception exc){
            debugOut(new StringBuffer().append("Exception in getEntityByFieldValue():\n")
                .append(InsightUtilities.getStackTrace(exc)).toString()
            );
        }
        
        dbc.close();
        return ent;
    }

    //===========================================================================

    public List getEntitiesByFieldValue(Integer uniqueCollectionID,
                                        int entityTypeID,
                                        int fieldID,
                                        String value,
                                        int start,
                                        int length,
                                        MutableInteger outResultCnt)
    {
        // Stays an empty Vector when the value is empty or when a failure occurs before the
        // getEntities call.
        List					entities        = new Vector(0);
        SqlQueryGenerator		query			= null;
        DatabaseConnector		dbc				= null;
        String					valueSubQuery	= null;

        if(value == null || value.length() == 0){
            return entities;
        }

        dbc = getDatabaseConnector();
        try{
            // get the get entity by field query
            query = getQueryGenerator();
            query.addTable("DTVALUETOENTITYMAP", new String[] { "EntityTypeID", "EntityID" });
            query.addTable("DTVALUES", new String[] { "ValueText", "ValueNumber" });
            query.addJoin("DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0);
            
            // Uses the same text-or-number matching as getEntityByFieldValue.
            valueSubQuery = new StringBuffer()
                .append("DTVALUES.ValueText = ").append(prepStringForQuery(value)).toString();
            
            long	valueNumber;
            
            try{
                valueNumber = Long.parseLong(value);
                valueSubQuery = new StringBuffer().append(valueSubQuery)
                    .append(" OR DTVALUES.ValueNumber = ").append(valueNumber).toString();
            }
            catch(Exception exc){}
            
            query.appendToWhere(new StringBuffer()
                .append("DTVALUETOENTITYMAP.EntityTypeID = ").append(entityTypeID)
                .append(" AND ").append("DTVALUES").append(".UniqueCollectionID = ")
                .append(uniqueCollectionID).append(" AND ").append("DTVALUES").append(".FieldID = ")
                .append(fieldID).append(" AND ").append("DTVALUES").append(".Enabled = 1")
                .append(" AND (").append(valueSubQuery).append(")").toString()
            );

            query.addOrderBy("DTVALUES", "ValueText");
            query.addOrderBy("DTVALUES", "ValueNumber");
            query.addOrderBy("DTVALUETOENTITYMAP", "EntityID");
            
            // run the query to get information on the entity field
            dbc.setQuery(query.getQuery());

            debugOut(new StringBuffer()
                .append("Get entities by field value query:\n").append(dbc.getQuery()).toString());

            dbc.runQuerySafe();

            // Reads the rows in three passes: skip start rows, collect up to length rows (-1 means
            // no limit), then count the rest. With 10 rows, start 3 and length 4, rows 0-2 are
            // skipped, rows 3-6 are collected, rows 7-9 are counted, and resultCnt ends at 10.
            EntityKey			entityKey   = null;
            List				entityKeys  = new Vector(0);
            int					resultCnt   = 0,
                                i			= 0,
                                grabCnt		= 0;

            // Skipped rows still add to resultCnt, so the count covers every matching row.
            while(dbc.more() && i < start){

                i++;
                resultCnt++;
                
                dbc.next();
            }

            // If the first pass ran out of rows before reaching start, more() is false and nothing
            // is collected.
            while(dbc.more() && (i >= start) && (length == -1 || grabCnt < length)){

                entityKey = new EntityKeyWrapper(
                    dbc.getIntegerField("EntityTypeID"),
                    dbc.getLongField("EntityID")
                );

                ((EntityKeyWrapper) entityKey).setIgnoreCollectionKey(true);

                // A key equal to one already collected is not added again. grabCnt still counts
                // the row, so a page can hold fewer than length entities.
                if(!entityKeys.contains(entityKey)){
                    entityKeys.add(entityKey);
                }

                grabCnt++;

                i++;
                resultCnt++;
                
                dbc.next();
            }

            // These rows only add to the count. outResultCnt therefore reports matching value
            // rows, not distinct entities.
            while(dbc.more()){
                resultCnt++;
                dbc.next();
            }

            dbc.close();

            // Set only after all rows were read. On an exception, the caller's counter is left
            // unchanged.
            if(outResultCnt != null){
                outResultCnt.setValue(resultCnt);
            }

            // Loads the collected keys with addIfMissing and getParentRelations both false.
            entities = getEntities(uniqueCollectionID, entityKeys, false, false);
        }
        catch(Exception exc){
            debugOut(new StringBuffer().append("Exception in getEntitiesByFieldValue():\n")
                .append(InsightUtilities.getStackTrace(exc)).toString()
            );
        }
        catch(Error err){
            debugOut(new StringBuffer().append("Error in getEntitiesByFieldValue():\n")
                .append(InsightUtilities.getStackTrace(err)).toString()
            );
        }
        dbc.close();
        return entities;
    }

    //===========================================================================

    public int getEntityValueCount(Integer uniqueCollectionID, EntityKey entityKey){
        // Passing null makes the three-argument version open its own connection.
        return getEntityValueCount(uniqueCollectionID, entityKey, null);
    }

    /**
     * Counts the enabled values mapped to one entity key. The connector is closed at the end even
     * when the caller supplied it, so the caller must not use it afterwards.
     */
    public int getEntityValueCount(Integer uniqueCollectionID, EntityKey entityKey, DatabaseConnector dbc){

        SqlQueryGenerator		query	= null;
        int						valCnt	= 0;

        // Get a database connection if none was given
        if(dbc == null){
            dbc = getDatabaseConnector();
        }

        try{
            // build the query
            query = getQueryGenerator();
            // The only selected column is COUNT(*) AS ResultCount, which is read back below.
            query.addTable("DTVALUETOENTITYMAP", null, new Object[] {
                new SqlColumnSelection("COUNT(*) AS ResultCount", false)
            });

            query.addJoin("DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0);
            query.appendToWhere(new StringBuffer()
                .append("DTVALUETOENTITYMAP.EntityTypeID = ").append(entityKey.getEntityTypeID())
                .append(" AND ").append("DTVALUETOENTITYMAP").append(".EntityID = ").append(entityKey.getEntityID())
                .append(" AND ").append("DTVALUES").append(".Enabled = 1").toString()
            );

            // run the query to count the entity's values
            dbc.setQuery(query.getQuery());

            debugOut(new StringBuffer().append("Get entity value count query:\n")
                .append(dbc.getQuery()).toString()
            );

            dbc.runQuerySafe();
            // Returns 0 when there is no row or when the query fails, so a failure looks the same
            // as an entity with no values.
            if(dbc.more()){
                valCnt = dbc.getIntegerField("ResultCount");
            }
        }
        catch(Exception exc){
            debugOut(new StringBuffer().append("Exception in getEntityValueCount():\n")
                .append(InsightUtilities.getStackTrace(exc)).toString()
            );
        }

        // Close the connection
        dbc.close();


        return valCnt;
    }

    //===========================================================================

    public Entity getEntity(Integer uniqueCollectionID, int entityTypeID, long entityID){


        // There is no try here. Query failures are caught and logged inside buildEntities, which
        // then returns whatever it built.
        SqlQueryGenerator	query	= getQueryGenerator();
        EntityBuilder		bldr	= null;
        Entity				ent		= null;

        // Selects every mapping column plus each value's text and number, its field ID, and the
        // type code reached from IRFIELDS.FieldType to IRTYPES.TypeID.
        query.addTable("DTVALUETOENTITYMAP", "*");
        query.addTable("DTVALUES", new String[] { "ValueText", "ValueNumber" });
        query.addTable("IRFIELDS", "FieldID");
        query.addTable("IRTYPES", "TypeCode");

        query.addJoin("DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0);
        query.addJoin("DTVALUES", "IRFIELDS", "FieldID", 0);
        query.addJoin("IRFIELDS","FieldType", "IRTYPES", "TypeID", 0);

        query.appendToWhere(new StringBuffer().append("DTVALUETOENTITYMAP.EntityTypeID = ").append(entityTypeID)
                    .append(" AND ").append("DTVALUETOENTITYMAP")
                        .append(".EntityID = ").append(entityID)
                    .append(" AND ").append("DTVALUES")
                        .append(".Enabled = 1").toString());

        // Rows reach the builder in field display order, then mapping display order, then by
        // value.
        query.addOrderBy("IRFIELDS","DisplayOrder");
        query.addOrderBy("DTVALUETOENTITYMAP", "DisplayOrder");
        query.addOrderBy("DTVALUES","ValueText");
        query.addOrderBy("DTVALUES","ValueNumber");

        bldr	= buildEntities(query.getQuery());
        // Looks up this entity in the builder, which may also hold other entities created from the
        // same rows.
        ent		= bldr.getEntity(entityTypeID, entityID);

        return ent;
    }

    //===========================================================================

    public List getEntities(Integer uniqueCollectionID, List entityKeys, boolean addIfMissing, boolean getParentRelations){

        EntityBuilder			bldr				= null;
        Entity					ent					= null,
                                keyEnt				= null,
                                entParent			= null;
        SqlQueryGenerator		query				= null;
        DatabaseConnector		dbc					= null;
        List					ents				= new Vector(0),
                                entParents			= null;
        Map						entityParentsMap	= null;
        StringBuffer			inClause			= null;
        String					subClause			= null,
                                parentsQuery		= null;
        boolean					firstIndex			= true;
        // Bound by position in the same order as the placeholders, two per entity: the type as an
        // Integer, then the ID as a Long.
        List					inParams			= new ArrayList();

        try{
            // build the query
            if(entityKeys != null && entityKeys.size() > 0){
                subClause = createEntitiesSubClause(entityKeys, "DTVALUETOENTITYMAP");

                if(subClause.length() > 0){

                    query = getQueryGenerator();

                    query.addTable("DTVALUETOENTITYMAP", "*");
                    query.addTable("DTVALUES", new String[] { "ValueText", "ValueNumber" });
                    query.addTable("IRFIELDS", "FieldID");
                    query.addTable("IRTYPES", "TypeCode");

                    query.addJoin("DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0);
                    query.addJoin("DTVALUES", "IRFIELDS", "FieldID", 0);
                    query.addJoin("IRFIELDS","FieldType", "IRTYPES", "TypeID", 0);

                    query.appendToWhere(new StringBuffer()
                        .append("DTVALUES.UniqueCollectionID = ").append(uniqueCollectionID).toString());

                    query.appendToWhere(new StringBuffer()
                        .append("DTVALUES.Enabled = 1")
                        .append(" AND ").append(subClause.toString()).toString());

                    query.addOrderBy("IRFIELDS","DisplayOrder");
                    query.addOrderBy("DTVALUETOENTITYMAP", "DisplayOrder");

                    // buildEntities opens and closes its own connection. dbc stays null unless
                    // parents are requested.
                    bldr = buildEntities(query.getQuery());

                    // The result follows the order of entityKeys, not the query order. Keys for
                    // which the builder returns null are left out.
                    for(int i=0; i < entityKeys.size(); i++){
                        ent = (Entity)bldr.getEntity((EntityKey)entityKeys.get(i), addIfMissing);
                        if(ent != null){
                            ents.add(ent);
                        }
                    }

                    if(getParentRelations && ents.size() > 0){
                        for(Iterator it = ents.iterator(); it.hasNext();){
                            ent = (Entity)it.next();

                            // Each entity is matched under its own type, so parents are found for
                            // entities of every type.
                            if (inClause == null) {
                                // ents is non-empty at this point, so the clause is always created
                                // before the closing parenthesis is appended.
                                inClause = new StringBuffer("(");
                            }
                            
                            // For entities (4, 10) and (7, 22), this builds "((RelEntityTypeID = ?
                            // AND RelEntityID = ?) OR (RelEntityTypeID = ? AND RelEntityID = ?))"
                            // with parameters 4, 10, 7, 22.
                            inClause.append(firstIndex ? "" : " OR ").append("(RelEntityTypeID = ? AND RelEntityID = ?)");
                            inParams.add(new Integer(ent.getEntityTypeID()));
                            inParams.add(new Long(ent.getEntityID()));
                            firstIndex = false;
                        }
                        inClause.append(")");

                        // get the parent relationships for these entities from the database
                        parentsQuery = new StringBuffer()
                            .append("SELECT * FROM DTENTITYTOENTITYMAP")
                            .append(" WHERE UniqueCollectionID = ").append(uniqueCollectionID)
                            .append(" AND ").append(inClause).toString();

                        dbc = getDatabaseConnector();
                        // The values are passed as bound parameters that line up with the
                        // placeholders in inClause.
                        dbc.setQuery(parentsQuery, inParams.toArray());
                        dbc.runQuery();

                        // Maps each child entity to its list of parents. Whether several rows fall
                        // under one key depends on Entity's equals and hashCode.
                        entityParentsMap = new HashMap();

                        while(dbc.more()){
                            
                            try{
                                // In each row, RelEntityTypeID and RelEntityID identify the child
                                // that was matched, and EntityTypeID and EntityID identify its
                                // parent.
                                ent = new Entity(dbc.getIntegerField("RelEntityTypeID"), dbc.getLongField("RelEntityID"));

                                entParents = (List)entityParentsMap.get(ent);
                                if(entParents == null){
                                    entParents = new ArrayList();
                                    entityParentsMap.put(ent, entParents);
                                }

                                entParent = new Entity(dbc.getIntegerField("EntityTypeID"), dbc.getLongField("EntityID"));

                                entParents.add(entParent);
                            }
                            catch(Exception exc){
                                // Any failure while reading a row throws away all the entities
                                // loaded so far and returns an empty Vector. The finally block
                                // still closes dbc.
                                return new Vector();
                            }

                            dbc.next();
                        }

                        // load parent relationships into entity objects
                        for(Iterator it = entityParentsMap.keySet().iterator(); it.hasNext();){
                            
                            keyEnt = (Entity)it.next();
                            // Parents are attached to whatever entity the builder returns for the
                            // child key. A key with no entity there is skipped.
                            ent = (Entity)bldr.getEntity(keyEnt);

                            if(ent != null){
                                entParents = (List)entityParentsMap.get(keyEnt);
                                for(Iterator pit = entParents.iterator(); pit.hasNext(); ){
                                    entParent = (Entity)pit.next();
                                    ent.addParentEntity(entParent);
                                }
                            }
                        }
                    }
                }
            }
        }
        finally{
            // There is no catch, so exceptions from the main body reach the caller after the
            // parent-query connector is closed.
            if(dbc != null){
                dbc.close();
            }
        }
        return ents;
    }

    //===========================================================================

    public List getShallowEntities(Integer uniqueCollectionID, List entityKeys){

        List					entities	= new Vector(0);
        SqlQueryGenerator		query		= null;
        EntityBuilder			bldr		= null;
        String					subClause	= null;

        // build the query

        if(entityKeys != null && entityKeys.size() > 0){

            subClause = createEntitiesSubClause(entityKeys, "DTVALUETOENTITYMAP");

            if(subClause.length() > 0){

                query = getQueryGenerator();

                query.addTable("DTVALUETOENTITYMAP", "*");
                query.addTable("DTVALUES", new String[] { "ValueText", "ValueNumber" });
                query.addTable("IRFIELDS", "FieldID");
                query.addTable("IRTYPES", "TypeCode");

                query.addJoin("DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0);
                query.addJoin("DTVALUES", "IRFIELDS", "FieldID", 0);
                query.addJoin("IRFIELDS","FieldType", "IRTYPES", "TypeID", 0);

                // Only mapping rows whose RelEntityTypeID and RelEntityID are both 0 are read. The
                // sub-clause is parenthesised so any OR inside it stays within the AND chain.
                query.appendToWhere(new StringBuffer()
                    .append("DTVALUETOENTITYMAP.RelEntityTypeID = 0")
                        .append(" AND DTVALUES.UniqueCollectionID = ").append(uniqueCollectionID)
                    .append(" AND ").append("DTVALUETOENTITYMAP").append(".RelEntityID = 0")
                    .append(" AND ").append("DTVALUES").append(".Enabled = 1")
                    .append(" AND (").append(subClause.toString()).append(")").toString()
                );

                query.addOrderBy("IRFIELDS","DisplayOrder");
                query.addOrderBy("DTVALUETOENTITYMAP", "DisplayOrder");

                bldr		= buildEntities(query.getQuery());
                // Returns every entity the builder made, in the builder's order, rather than
                // matching the entries of entityKeys.
                entities	= bldr.getEntities();
            }
        }

        return entities;
    }

    //===========================================================================

    protected EntityBuilder buildEntities(String entityQuery){

        debugOut("In buildEntities().");

        DatabaseConnector		dbc				= null;
        EntityBuilder			builder			= new EntityBuilder();

        try{

            // A null query gives back an empty builder without opening a connection.
            if(entityQuery != null){

                dbc = getDatabaseConnector();
                dbc.setQuery(entityQuery);

                debugOut(new StringBuffer().append("Build entities query:\n").append(dbc.getQuery()).toString());

                dbc.runQuery();
                while(dbc.more()){
                    
                    // Every row must carry all of these columns plus whatever getFieldValue reads.
                    // Callers meet this by selecting DTVALUETOENTITYMAP.* together with FieldID
                    // and the value and type columns.
                    builder.addEntityData(
                        dbc.getIntegerField("EntityTypeID"),
                        dbc.getLongField("EntityID"),
                        dbc.getIntegerField("RelEntityTypeID"),
                        dbc.getLongField("RelEntityID"),
                        dbc.getIntegerField("ParentEntityTypeID"),
                        dbc.getLongField("ParentEntityID"),
                        dbc.getIntegerField("FieldID"),
                        getFieldValue(dbc)
                    );
                    
                    dbc.next();
                }
                
                // Closes on the normal path. The check below covers the case where an exception
                // skipped this line.
                dbc.close();
            }
        }
        catch(Exception exc){
            debugOut(new StringBuffer().append("Exception in buildEntities():\n")
                .append(InsightUtilities.getStackTrace(exc)).toString()
            );
        }

        if(dbc != null){
            dbc.close();
        }

        // Runs even after a failed query, on whatever rows were loaded before the failure.
        builder.ensureParentChildRelationships();
        return builder;
    }
}
