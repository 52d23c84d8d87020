/*
 * Builds SQL text with a query generator and runs it through a database connector to answer
 * questions about entities stored as value, term and value-to-entity map rows. Duplicate detection
 * works in stages. One INSERT per field value fills ITSEARCHRESULTS, and each stage joins on the
 * stage before it, so only entities matching every value so far remain. A final DELETE keeps just
 * the last stage; the keys are then read back, the rows are cleared, and candidates whose deep
 * value count differs from the target are dropped. Keyword clauses are built per whitespace token,
 * either as one INTERSECT chain of subselects or as ANDed IN conditions, which can be resolved to
 * literal ID lists by running each subselect first.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlColumnSelection;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.indexer.TrinityFieldProfile;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * MedeConnector contains the data access code for the entity, value and term tables.
 */
public class MedeConnector extends TrinityConnector
{
	/**
	 * Stores the result in the caller's map under the key getKey builds from its entity type ID
	 * and entity ID, so a later put with an equal key replaces it; a null map skips the store, and
	 * the same object is returned in both cases so the call can wrap an expression.
	 */
	protected EntitySearchResult registerEntitySearchResult( Map currentQueryResults, EntitySearchResult esr ) {
		if( currentQueryResults != null )
			currentQueryResults.put( getKey(esr.getEntityTypeID(), esr.getEntityID()), esr);
		return esr;
	}

    /**
     * Returns profiles for the fields.
     * @param fields a List of Field, ordered for display position.
     * @return an array of TrinityFieldProfile, in the same positions as in the input List.
     */
	protected TrinityFieldProfile[] getFieldProfiles( List fields ) {
	    debugOut("In getFieldProfiles().");
	    // The array length equals the list size so each profile keeps its display position; a null
	    // list gives an empty array, and a null element leaves a null slot at that index instead
	    // of shifting later profiles forward.
	    TrinityFieldProfile[] fieldProfiles = new TrinityFieldProfile[fields == null ? 0 : fields.size()];
	    Field aField = null;
	    TrinityFieldProfile fieldProfile = null;
	    for( int i = 0; fields != null && i < fields.size(); i++ ) {
            aField = (Field)fields.get(i);
            if( aField != null ) {
                fieldProfile = new TrinityFieldProfile();
                fieldProfile.fieldName = aField.fieldName;
                fieldProfile.fieldID = aField.fieldID;
                // The value name comes from the field's type code through the same lookup that
                // getSingleDuplicateEntityPopulationQuery uses to pick the DTVALUES column it
                // compares against.
                fieldProfile.fieldValueName = getFieldValueName(aField.typeCode);
                fieldProfiles[i] = fieldProfile;
            }
        }
	    return fieldProfiles;
	}

	/**
	 * @param value String representing the value.
	 * @param uniqueCollectionID Integer UniqueCollectionID of the user's collection.
	 * @param fieldID int of the Field that the value is for.
	 * @param entityTypeID int
	 * @return true if the input value is present in Insight's tables; otherwise, return false.
	 */
	public boolean isValueInValueList(Integer uniqueCollectionID, String value, int fieldID, int entityTypeID)
	{
		boolean foundValue = false;
		// A null or empty value answers false without opening a query.
		if( value != null && value.length() > 0 ){
			DatabaseConnector connector = getDatabaseConnector();
			try {
				SqlQueryGenerator query = getQueryGenerator();

	            query.addTable("DTVALUETOENTITYMAP", new String[]{"EntityTypeID","EntityID"});
	            query.addTable("DTVALUES", new String[]{"ValueText","ValueNumber"});
	            query.addJoin("DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0);
	            // The text column is always compared; the numeric column is added only when the
	            // whole value parses as a long, e.g. "42" tests ValueText against the prepared
	            // literal OR ValueNumber = 42, while "4.2" or "abc" test text only.
	            String valueSubQuery = "DTVALUES.ValueText = "+prepStringForQuery(value);
	            try {
	                long numericValue = Long.parseLong(value);
	                valueSubQuery += " OR DTVALUES.ValueNumber = "+numericValue;
	            }
	            catch(Exception exc) {} // catch okay, if value is not a number
	            query.appendToWhere("DTVALUES.UniqueCollectionID = "+uniqueCollectionID);
	            // The text/number alternatives are wrapped in parentheses so the OR cannot escape
	            // the ANDed type, field and enabled conditions.
	            query.appendToWhere(
	                "DTVALUETOENTITYMAP.EntityTypeID = "+entityTypeID
	                + " AND " + "DTVALUES"+".FieldID = "+fieldID
	                + " AND " + "DTVALUES"+".Enabled = 1"
	                + " AND (" + valueSubQuery + ")");

				connector.setQuery( query.getQuery() );
				debugOut("Is value in value list query:\n"+connector.getQuery());
				connector.runQuery();
				// Only existence matters, so the first row is enough to answer true and no columns
				// are read.
				if(connector.more()) {
		            foundValue = true;
					connector.close();
				}
			} 
			catch(Exception exc) { debugOut("Exception in isValueInValueList():\n" +InsightUtilities.getStackTrace(exc)); }

			// Reached on both the success and the exception path; any failure leaves foundValue
			// false.
			connector.close();
		}

		return foundValue;
	}

	/**
	 * Gets a list of keys of dupe Entities based on Entity.
	 * @return a List of EntityKey objects representing every Entity with the same
	 *         keys and values.
	 */
    public List getKeysOfDuplicateEntities( Integer uniqueCollectionID, Entity dupeEntity ) {
        // The list stays empty when dupeEntity is null or when the work fails before any key is
        // read.
        List dupeEntities = new Vector(0);
        if(dupeEntity != null) {
            DatabaseConnector connector = getDatabaseConnector();
            try {
                long time = 0;
                // A fresh search query ID keeps this run's rows apart in ITSEARCHRESULTS, and
                // clearing it first removes anything already stored under that ID before the
                // staged inserts begin.
                int searchQueryID = getNextSearchQueryID(connector);
                clearSearchResults(searchQueryID, connector);

                time = System.currentTimeMillis();
                List resultPopulationCmds = getDuplicateEntityPopulationQueries(uniqueCollectionID,searchQueryID,dupeEntity);
                // Commands must run in list order, because each INSERT after the first joins the
                // rows written by the one before it, and the trailing DELETE depends on every
                // stage having been written.
                for( int i = 0; resultPopulationCmds != null && i < resultPopulationCmds.size(); i++ ) {
                    connector.setQuery((String)resultPopulationCmds.get(i));
                    debugOut("Find dupe entities cmd["+i+"]:\n" +connector.getQuery());
                    connector.runUpdateQuerySafe();
                    connector.close();
                }
                debugOut("Duplicate entity population time: " +(System.currentTimeMillis()-time));

                // now get the records from the search results
                time = System.currentTimeMillis();
                connector.setQuery(getDuplicateEntitiesQuery(searchQueryID));
                debugOut("Get duplicate entities query:\n" +connector.getQuery());
                connector.runQuerySafe();
                while( connector.more() ) {
                    // Each key also carries the target entity alongside the candidate's type ID
                    // and entity ID read from the aliased columns.
                    dupeEntities.add(new EntityKeyWrapper(connector.getIntegerField("EntityTypeID"),connector.getLongField("EntityID"), dupeEntity));
                    connector.next();
                }
                debugOut("Get duplicate entities query time: " +(System.currentTimeMillis()-time));

                // clean out the old results
                time = System.currentTimeMillis();
                // The rows are no longer needed once the keys are held in the list.
                clearSearchResults(searchQueryID);

                // clean out the records with differing values
                if( dupeEntities.size() > 0 ) {
                    debugOut("Verify the duplicate entities.");
                    // The SQL only proves that a candidate holds every value of the target;
                    // comparing total value counts also removes candidates with extra values, e.g.
                    // a target with 3 values drops a candidate that has 4.
                    int entityValueCount = dupeEntity.getValueCountDeep();
                    debugOut("Target entity value count: " +entityValueCount);

                    // The index advances only when a candidate is kept, since remove shifts the
                    // next element into position i.
                    for( int i = 0; i < dupeEntities.size(); ) {
                        EntityKey dupeEntityKey = (EntityKey)dupeEntities.get(i);
                        int dupeEntityValueCount = getEntityValueCount(uniqueCollectionID, dupeEntityKey, connector);
                        debugOut("Dupe entity candidate: " +dupeEntityKey.getEntityKeyString()+", value count: " +dupeEntityValueCount);
                        if( dupeEntityValueCount != entityValueCount ) {
                            debugOut("Removing dupe entity candidate: " +dupeEntityKey.getEntityKeyString());
                            dupeEntities.remove(i);
                        }
                        else
                            i++;
                    }
                }
            }
            catch(Exception exc) { debugOut("Exception in getKeysOfDuplicateEntities():\n" +InsightUtilities.getStackTrace(exc)); }
            catch(Error err) { debugOut("Error in getKeysOfDuplicateEntities():\n" +InsightUtilities.getStackTrace(err)); }

            // Closed on both the normal and the failure path.
            connector.close();
        }
        return dupeEntities;
    }	

    /**
     * Generates the SQL statement to get all the dupe entities. This is just the query to reads the results from the
     *   ITSEARCHRESULTS table, which must already be populated.
     */
    protected String getDuplicateEntitiesQuery(int searchQueryID) {
        SqlQueryGenerator query = getQueryGenerator();
        // The aliases rename the generic ObjectID and MediaID columns to the EntityTypeID and
        // EntityID names that getKeysOfDuplicateEntities reads.
        query.addTable("ITSEARCHRESULTS", null, new String[]{"ObjectID AS EntityTypeID", "MediaID AS EntityID"});
        query.appendToWhere("ITSEARCHRESULTS.SearchQueryID = "+searchQueryID);
        return query.getQuery();
    }

    /**
     * Generates the commands that populate the ITSEARCHRESULTS table with the entities
     *   sharing the field values of the given entity.
     */
	protected List getDuplicateEntityPopulationQueries(Integer uniqueCollectionID, int searchQueryID, Entity dupeEntity) {
        List commands = new Vector(0);
        if( dupeEntity != null ) {
            List fieldValues = dupeEntity.getFieldValuesDeep();
            // Starts at -1 so the first value gets stage 0; it is decremented again when a value
            // yields no command, so stage numbers stay contiguous and each stage can join on
            // criteriaID-1.
            int criteriaID = -1;

            for( int i = 0; fieldValues != null && i < fieldValues.size(); i++ ) {
                EntityFieldValue entityFv = (EntityFieldValue)fieldValues.get(i);
                List values = entityFv.getValues();
                for( int j = 0; values != null && j < values.size(); j++ ) {
                    criteriaID++;
                    String cmd = getSingleDuplicateEntityPopulationQuery(uniqueCollectionID,searchQueryID,criteriaID,dupeEntity,entityFv.getField(),(String)values.get(j));
                    if( cmd != null && cmd.length() > 0 )
                        commands.add(cmd);
                    else
                        criteriaID--;
                }
            }
            
            // Trace: values A, B and C give stages 0, 1 and 2, and stage 2 rows already match all
            // three, so stages 0 and 1 are deleted and the reader sees only the final stage. With
            // one value, criteriaID is 0, no DELETE is added and stage 0 is the result; with no
            // usable values the list is empty.
            if( criteriaID > 0 ) {
                commands.add("DELETE FROM ITSEARCHRESULTS WHERE SearchQueryID = "+searchQueryID+" AND CriteriaID <> "+criteriaID);
            }
        }
        return commands;
	}

    /**
     * Generates the SQL statement to populate the ITSEARCHRESULTS table with ObjectID and
     *   MediaID pairings that match the given field value.
     *   Note: this returns an INSERT query.
     */
    protected String getSingleDuplicateEntityPopulationQuery(Integer uniqueCollectionID,
                                                             int searchQueryID,
									                         int criteriaID,
									                         EntityKey rootEntity,
									                         Field field,
									                         String value) {
	    // Null or empty input returns null, which the caller treats as skipping this value without
	    // using up a stage number.
	    if( rootEntity == null || field == null || value == null || value.length() <= 0 ) { return null; }

        try {
            SqlQueryGenerator query = getQueryGenerator();
            // When enabled, DISTINCT collapses repeated type and entity pairs within one stage
            // into a single inserted row.
            if( useDistinctKeyword ) { query.setDistinctKeyword(distinctKeyword); }

            // The search query ID and stage number are emitted as constant columns, so every
            // inserted row is tagged with the run and stage that produced it.
            query.addTable("DTVALUETOENTITYMAP", //table name
                            null, //field names to include ('null' takes all)
                            new Object[] {
                                   new SqlColumnSelection(""+searchQueryID+" AS SearchQueryID", false),
                                   new SqlColumnSelection(""+criteriaID+" AS CriteriaID", false),
                                   new SqlColumnSelection("EntityTypeID AS ObjectID", true),
                                   new SqlColumnSelection("EntityID AS MediaID", true)
                              }); //field names to exclude and their alternate names
            query.addJoin("DTVALUETOENTITYMAP", //left table
                          "DTVALUES", //right table
                          "ValueID", //field name to join on in both tables
                          0);

            String cvrtValue;
            // Field type 1 is compared as a prepared string; every other type goes through
            // toNumericLiteral, which falls back to a string literal when the value is not a
            // number.
            if( field.fieldType == 1 ) { cvrtValue = prepStringForQuery(value); }
            else { cvrtValue = toNumericLiteral(value); }

            StringBuffer whereClause = new StringBuffer();
            // Matches rows of the same entity type, collection and field with enabled values equal
            // to the target's value, while excluding the target entity itself by its ID.
            whereClause.append("DTVALUETOENTITYMAP.EntityTypeID = "+rootEntity.getEntityTypeID()
                               + " AND " + "DTVALUES"+".UniqueCollectionID = "+uniqueCollectionID
                               + " AND " + "DTVALUETOENTITYMAP"+".EntityID NOT IN ("+rootEntity.getEntityID()+")"
                               + " AND " + "DTVALUES"+".FieldID = "+field.fieldID
                               + " AND " + "DTVALUES"+".Enabled = 1"
                               + " AND " + "DTVALUES"+"."+getFieldValueName(field.typeCode)+" = "+cvrtValue);

            // From the second stage on, candidates must also have a row from the previous stage of
            // this run, so each stage narrows the set: stage 1 inserts only entities that match
            // value 1 and already matched value 0.
            if( criteriaID > 0 ) {
                query.addJoin("DTVALUETOENTITYMAP", //left table
                              new String[] {"EntityTypeID","EntityID"}, //field name to join on in both tables
                              "ITSEARCHRESULTS", //right table
                              new String[] {"ObjectID","MediaID"}, //field name to join on in both tables
                              0);
                    whereClause.append(" AND (" + "ITSEARCHRESULTS"+".CriteriaID = "+(criteriaID-1)
                                       + " AND " + "ITSEARCHRESULTS"+".SearchQueryID = "+searchQueryID+")");
            }

            query.appendToWhere( whereClause.toString() );
            // The generator yields a SELECT; prefixing INSERT INTO turns it into an INSERT ...
            // SELECT whose columns fill the table by position.
            return "INSERT INTO ITSEARCHRESULTS "+query.getQuery();
        }
        catch( Exception exc ) {
            debugOut("Exception in getSingleDuplicateEntityPopulationQuery():\n" +InsightUtilities.getStackTrace(exc));
            // Returning null makes getDuplicateEntityPopulationQueries drop this value and reuse
            // its stage number.
            return null;
        }
    }

    /**
     * Returns the value as a numeric SQL literal if it is a number; otherwise as a quoted string literal.
     */
    private String toNumericLiteral(String value) {
        // BigDecimal accepts forms such as "12", "-3.5" or "1E3", and the trimmed text is emitted
        // unquoted, e.g. " 7 " becomes 7; anything else is quoted from the untrimmed original
        // through prepStringForQuery.
        String trimmed = value.trim();
        try {
            new java.math.BigDecimal(trimmed);
            return trimmed;
        }
        catch(NumberFormatException exc) {
            return prepStringForQuery(value);
        }
    }

    /**
     * Loads an entity type's fields by joining IRFIELDS with ISENTITYFIELDS on FieldID, ordered by
     * DisplayOrder, and builds one EntityField per row; if reading fails partway, the list keeps
     * the fields built so far.
     */
    public List getEntityTypeFields( int entityTypeID ) {
        List fields = new Vector();
        DatabaseConnector connector = getDatabaseConnector();
        try {
            SqlQueryGenerator query = getQueryGenerator();

            query.addTable("IRFIELDS", "*");
            query.addTable("ISENTITYFIELDS", "*");
            query.addJoin("IRFIELDS","ISENTITYFIELDS","FieldID",0);
            query.appendToWhere("ISENTITYFIELDS.EntityTypeID = "+entityTypeID);
            query.addOrderBy("IRFIELDS", "DisplayOrder");

            connector.setQuery(query.getQuery());
            debugOut("getEntityTypeFields query:\n" +connector.getQuery());
            connector.runQuery();

            String srcHierarchyIDColumnName = null;
            String srcHierarchyNodeIDColumnName = null;
            while(connector.more()) {
                int fieldID = connector.getIntegerField("FieldID");
                int joinID = connector.getIntegerField("JoinID");
                int fieldTableID = connector.getIntegerField("TableID");
                String valueColumnName = connector.getFieldByName("DisplayName");
                String prefValueColumnName = connector.getFieldByName("PreferredFieldName"); //null ok
                // Each hierarchy column falls back to null on its own when it cannot be read, and
                // the reset stops a value from a previous row carrying over.
                try { srcHierarchyIDColumnName = connector.getStringField("HierarchyIDColumnName"); } catch(Exception exc) { srcHierarchyIDColumnName = null; } // null ok
                try { srcHierarchyNodeIDColumnName = connector.getStringField("HierarchyNodeIDColumnName"); } catch(Exception exc) { srcHierarchyNodeIDColumnName = null; } // null ok
                fields.add(new EntityField( entityTypeID, fieldID, joinID, fieldTableID, valueColumnName, prefValueColumnName, srcHierarchyIDColumnName, srcHierarchyNodeIDColumnName ));
                connector.next();
            }
        }
        catch(Exception exc) { debugOut("Exception in getEntityTypeFields():\n" +InsightUtilities.getStackTrace(exc)); }

        // Runs after success or failure, so the connector is released before the list is returned.
        connector.close();
        return fields;
    }

    /**
     * Creates a subselect entity search query which does not use the SQL keyword 'INTERSECT'.
     */
    protected void createKeywordClauseWithoutIntersect( StringBuffer keywordClause,
    												    List keywords,
														boolean useContains,
														Integer uniqueCollectionID,
														String tablePrefix,
														int entityTypeID ) {
        StringTokenizer tokenizer = null;
        for( int i = 0; keywords != null && i < keywords.size(); i++ ) {
            String aKeyword = (String)keywords.get(i);
            // perform each word separately, joined with AND
            tokenizer = new StringTokenizer(aKeyword);
            while( tokenizer.hasMoreTokens() ) {
                // Every token becomes its own parenthesised condition joined by AND, so an entity
                // must match all tokens of all keywords; since the test uses the buffer length, a
                // buffer passed in non-empty also gets a leading AND.
                if (keywordClause.length() > 0)
                    keywordClause.append(" AND ");

                String convertKeyword = null;
                // Lower-casing, when configured, is applied to the converted token, not to the raw
                // one.
                if (useLowerCaseCommand)
                    convertKeyword = convertKeyword(tokenizer.nextToken()).toLowerCase();
                else
                    convertKeyword = convertKeyword(tokenizer.nextToken());

                // In one mode the subselect is inlined into the clause; in the other it is run now
                // and its entity IDs are inlined as a literal list.
                if( !useValueFromSubQuery ) {
                    keywordClause.append("("+tablePrefix+"EntityID IN ("
                                              + "SELECT "+"DTTERMTOENTITYMAP"+".EntityID FROM "+"DTTERMTOENTITYMAP"+", "+"DTTERMS"
                                              + " WHERE "+"DTTERMTOENTITYMAP"+".TermID = "+"DTTERMS"+".TermID"
                                              + " AND "+"DTTERMTOENTITYMAP"+".EntityTypeID = "+entityTypeID
                                              + " AND "+"DTTERMTOENTITYMAP"+".UniqueCollectionID = "+uniqueCollectionID);
                    // In contains mode the token is wrapped in wildcards on both sides for
                    // substring matching; otherwise LIKE is applied to the token alone.
                    if( useContains )
                        keywordClause.append(" AND DTTERMS.Keyword LIKE "+prepStringForQuery(STRING_WILDCARD_SYMBOL+convertKeyword+STRING_WILDCARD_SYMBOL, false));
                    else
                        keywordClause.append(" AND DTTERMS.Keyword LIKE "+prepStringForQuery(convertKeyword, false));
                }
                else {
                    StringBuffer keywordQuery = new StringBuffer();
                    StringBuffer entityList = new StringBuffer();

                    keywordQuery.append("SELECT "+"DTTERMTOENTITYMAP"+".EntityID FROM "+"DTTERMTOENTITYMAP"+", "+"DTTERMS"
                                              + " WHERE "+"DTTERMTOENTITYMAP"+".TermID = "+"DTTERMS"+".TermID"
                                              + " AND "+"DTTERMTOENTITYMAP"+".EntityTypeID = "+entityTypeID
                                              + " AND "+"DTTERMTOENTITYMAP"+".UniqueCollectionID = "+uniqueCollectionID);
                    if( useContains )
                        keywordQuery.append(" AND DTTERMS.Keyword LIKE "+prepStringForQuery(STRING_WILDCARD_SYMBOL+convertKeyword+STRING_WILDCARD_SYMBOL, false));
                    else
                        keywordQuery.append(" AND DTTERMS.Keyword LIKE "+prepStringForQuery(convertKeyword, false));

                    // Each token runs its own query on a separate connector, which is closed
                    // before the next token is handled.
                    DatabaseConnector connector = getDatabaseConnector();
                    connector.setQuery(keywordQuery.toString());
                    debugOut("Entity sub search query:\n" +connector.getQuery());
                    long time = System.currentTimeMillis();
                    connector.runQuery();
                    debugOut("Entity search query time: " +(System.currentTimeMillis() - time));
                    try {
                        while( connector.more() ) {
                            if( entityList.length() > 0 )
                                entityList.append(",");
                            entityList.append(connector.getIntegerField("EntityID"));
                            connector.next();
                        }
                    }
                    catch(Exception exc) { debugOut("Exception in createKeywordClause():\n" +InsightUtilities.getStackTrace(exc)); }
                    connector.close();
                    // No matching entities: IN (NULL) is valid SQL and matches no rows.
                    if( entityList.length() == 0 )
                        entityList.append("NULL");
                    // Both branches leave an open "(prefix EntityID IN (" with its contents, which
                    // the closing append that follows completes.
                    keywordClause.append("("+tablePrefix+"EntityID IN ("+entityList.toString());
                }

                // Example: "red car" yields "(EntityID IN (...red...)) AND (EntityID IN
                // (...car...))", with each inner part being either a subselect or a literal ID
                // list.
                keywordClause.append("))");
            }
        }
    }

    /**
     * Creates a subselect entity search query which uses the SQL keyword 'INTERSECT'.
     */
    protected void createKeywordClauseWithIntersect( StringBuffer keywordClause,
    												 List keywords,
														boolean useContains,
														Integer uniqueCollectionID,
														String tablePrefix,
														int entityTypeID ) {
        StringTokenizer tokenizer = null;
        for( int i = 0; keywords != null && i < keywords.size(); i++ ) {
            String aKeyword = (String)keywords.get(i);
            // perform each word separately then perform an intersect
            tokenizer = new StringTokenizer(aKeyword);
            while( tokenizer.hasMoreTokens() ) {
                // Only the first token opens the IN clause; later tokens are chained with
                // INTERSECT, so the set holds entities matching every token, and one closing
                // append after the loops ends the clause.
                if( keywordClause.length() == 0 )
                    keywordClause.append("("+tablePrefix+"EntityID IN (");
                else
                    keywordClause.append(" INTERSECT ");

                String convertKeyword = null;
                if (useLowerCaseCommand)
                    convertKeyword = convertKeyword(tokenizer.nextToken()).toLowerCase();
                else
                    convertKeyword = convertKeyword(tokenizer.nextToken());

                keywordClause.append("SELECT "+"DTTERMTOENTITYMAP"+".EntityID FROM "+"DTTERMTOENTITYMAP"+", "+"DTTERMS"
                                      + " WHERE "+"DTTERMTOENTITYMAP"+".TermID = "+"DTTERMS"+".TermID"
                                      + " AND "+"DTTERMTOENTITYMAP"+".EntityTypeID = "+entityTypeID
                                      + " AND "+"DTTERMTOENTITYMAP"+".UniqueCollectionID = "+uniqueCollectionID);
                if( useContains )
                    keywordClause.append(" AND DTTERMS.Keyword LIKE "+prepStringForQuery(STRING_WILDCARD_SYMBOL+convertKeyword+STRING_WILDCARD_SYMBOL, false));
                else
                    keywordClause.append(" AND DTTERMS.Keyword LIKE "+prepStringForQuery(convertKeyword, false));
            }
        }
        // Example: "red car" yields "(EntityID IN (SELECT ... red INTERSECT SELECT ... car))".
        keywordClause.append("))");
    }
    
    /**
     * Qualifies EntityID with the table name when one is given, picks contains matching for the
     * listed Chinese, Japanese and Korean locales, and delegates clause building to one of the two
     * styles.
     */
    protected String createKeywordClause( Integer uniqueCollectionID, List keywords, String tableName, int entityTypeID ) {
        StringBuffer keywordClause = new StringBuffer();
        String tablePrefix = "";
        if( tableName != null && tableName.length() > 0 )
            tablePrefix = tableName+".";

		//check to see if locale is Chinese or Japanese or Korean before performing contains search
		boolean useContains = (collectionLocale.equals(Locale.TRADITIONAL_CHINESE)
								|| collectionLocale.equals(new Locale("zh", "CN"))
								|| collectionLocale.equals(Locale.JAPAN)
								|| collectionLocale.equals(Locale.KOREA));

		// The flag picks between a single INTERSECT subselect and separate ANDed IN conditions.
		if( useIntersectInKeyword )
			createKeywordClauseWithIntersect(keywordClause,keywords,useContains,uniqueCollectionID,tablePrefix,entityTypeID);
		else
			createKeywordClauseWithoutIntersect(keywordClause,keywords,useContains,uniqueCollectionID,tablePrefix,entityTypeID);

        // The clause is returned as text for the caller to insert into a larger query.
        return keywordClause.toString();
    }
}
