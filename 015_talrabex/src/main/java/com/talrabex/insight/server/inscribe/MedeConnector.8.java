package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlColumnSelection;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.indexer.TrinityFieldProfile;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class MedeConnector extends TrinityConnector {

   protected TrinityFieldProfile[] getFieldProfiles(List fields) {
      debugOut("In getFieldProfiles().");

      // The array has one slot per input element, and null fields leave a null slot, so indices
      // stay aligned with the input list.
      TrinityFieldProfile[] fieldProfiles = new TrinityFieldProfile[fields == null ? 0 : fields.size()];

      if (fields != null) {
         for (int i = 0; i < fields.size(); i++) {
            Field curField = (Field)fields.get(i);

            if (curField == null) {
               continue;
            }

            TrinityFieldProfile curFieldProfile = new TrinityFieldProfile();

            curFieldProfile.fieldName = curField.fieldName;

            curFieldProfile.fieldID = curField.fieldID;

            curFieldProfile.fieldValueName = getFieldValueName(curField.typeCode);

            fieldProfiles[i] = curFieldProfile;
         }
      }

      return fieldProfiles;
   }

   /**
    * Determines if the given String value is in the correct value list for the associated
    * Field and EntityType.
    * @param   collectionId Id of the collection that the given value is in.
    * @param   value Value to look for.
    * @param   fieldID Field that the value is associated with.
    * @param   typeID EntityType that the value is associated with.
    * @return  Returns true if there is at least one enabled matching value,
    * false otherwise.
    */
   public boolean isValueInValueList(Integer collectionId, String value,
                                       int fieldID, int typeID) {
      boolean inList = false;

      // Null or empty values return false without querying. Any query failure also returns false.
      if (value != null && value.length() > 0) {
         DatabaseConnector db = getDatabaseConnector();

         try {
            SqlQueryGenerator queryGenerator = getQueryGenerator();

            queryGenerator.addTable("DTVALUETOENTITYMAP", new String[] {"EntityTypeID", "EntityID"});
            queryGenerator.addTable("DTVALUES", new String[] {"ValueText", "ValueNumber"});
            queryGenerator.addJoin("DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0);

            String valueCompare = "DTVALUES.ValueText = " + prepStringForQuery(value);
            // If Entities do NOT have value number support, will this break?
            try {
               long numValue = Long.parseLong(value);
               valueCompare += " OR DTVALUES.ValueNumber = " + numValue;
            }
            catch (Exception exc) {
               // Do nothing, the value was not a number.
            }

            queryGenerator.appendToWhere("DTVALUES.UniqueCollectionID = " + collectionId);
            queryGenerator.appendToWhere("DTVALUETOENTITYMAP.EntityTypeID = " + typeID + " AND "
               + "DTVALUES.FieldID = " + fieldID + " AND DTVALUES.Enabled = 1 AND (" + valueCompare + ")");

            db.setQuery(queryGenerator.getQuery());

            debugOut("Is value in value list query:\n" + db.getQuery());

            db.runQuery();

            if (db.more()) {
               inList = true;
               db.close();
            }
         }
         catch (Exception exc) {
            debugOut("Exception in isValueInValueList():\n" + InsightUtilities.getStackTrace(exc));
         }

         db.close();
      }

      return inList;
   }

   /**
    * Returns the List of EntityKeys associated with the duplicate Entities that match the
    * given Entity.
    *  @param  collectionId Id of the collection that the given Entity is in.
    *  @param  entity The Entity to search on.
    *  @return the keys of the duplicate Entities; empty if there are none.
    */
   public List getKeysOfDuplicateEntities(Integer collectionId, Entity entity) {
      List dupeEntities = new Vector(0);

      if (entity != null) {
         DatabaseConnector db = getDatabaseConnector();

         try {
            int searchID = getNextSearchQueryID(db);

            // The search ID's rows are cleared before population because the chained queries read
            // back rows under this ID. Leftover rows would leak into the criteria.
            clearSearchResults(searchID, db);

            long popTime = System.currentTimeMillis();

            List popCmds = getDuplicateEntityPopulationQueries(collectionId, searchID, entity);

            // Each population command is run and closed in order, because every criterion reads
            // the rows inserted by the one before it.
            for (int i = 0; popCmds != null && i < popCmds.size(); i++) {
               String curCmd = (String)popCmds.get(i);

               db.setQuery(curCmd);

               debugOut("Find dupe entities cmd[" + i + "]:\n" + db.getQuery());

               db.runUpdateQuerySafe();

               db.close();
            }

            debugOut("Duplicate entity population time: " + (System.currentTimeMillis() - popTime));

            long dupeTime = System.currentTimeMillis();

            db.setQuery(getDuplicateEntitiesQuery(searchID));

            debugOut("Get duplicate entities query:\n" + db.getQuery());

            db.runQuerySafe();

            while (db.more()) {
               int curType = db.getIntegerField("EntityTypeID");
               long curID = db.getLongField("EntityID");

               dupeEntities.add(new EntityKeyWrapper(curType, curID, entity));

               db.next();
            }

            debugOut("Get duplicate entities query time: "
                     + (System.currentTimeMillis() - dupeTime));

            long clearTime = System.currentTimeMillis();

            // Results are read into memory by now, so the temporary rows for this search ID can
            // go.
            clearSearchResults(searchID);

            // Let's make sure that the dupes are really dupes.
            if (dupeEntities.size() > 0) {
               debugOut("Verify the duplicate entities.");

               int entValCount = entity.getValueCountDeep();

               debugOut("Target entity value count: " + entValCount);

               // The index advances only when nothing was removed. Removing an element shifts the
               // next one into position i.
               for (int i = 0; i < dupeEntities.size(); ) {
                  EntityKey curKey = (EntityKey)dupeEntities.get(i);

                  int curCnt = getEntityValueCount(collectionId, curKey, db);

                  debugOut("Dupe entity candidate: " + curKey.getEntityKeyString()
                           + ", value count: " + curCnt);

                  if (curCnt != entValCount) {
                     debugOut("Removing dupe entity candidate: " + curKey.getEntityKeyString());
                     dupeEntities.remove(i);
                  }
                  else {
                     i++;
                  }
               }
            }
         }
         catch (Exception exc) {
            debugOut("Exception in getKeysOfDuplicateEntities():\n" + InsightUtilities.getStackTrace(exc));
         }
         catch (Error err) {
            debugOut("Error in getKeysOfDuplicateEntities():\n" + InsightUtilities.getStackTrace(err));
         }

         db.close();
      }

      return dupeEntities;
   }

   /**
    * Returns the query to get the duplicate Entity keys in the given query ID.
    */
   protected String getDuplicateEntitiesQuery(int queryID) {
      SqlQueryGenerator queryGenerator = getQueryGenerator();

      queryGenerator.addTable("ITSEARCHRESULTS", null, new String[] {
                                         "ObjectID AS EntityTypeID",
                                         "MediaID AS EntityID"});

      queryGenerator.appendToWhere("ITSEARCHRESULTS.SearchQueryID = " + queryID);

      return queryGenerator.getQuery();
   }

   /**
    * Returns the List of SQL queries to populate the search results table with the dupes.
    */
   protected List getDuplicateEntityPopulationQueries(Integer collectionId, int searchID, Entity entity) {
      List queries = new Vector(0);

      if (entity != null) {
         // One population query per value; criteria IDs count up from 0.
         int critID = -1;
         List fvals = entity.getFieldValuesDeep();

         for (int i = 0; fvals != null && i < fvals.size(); i++) {
            EntityFieldValue curFval = (EntityFieldValue)fvals.get(i);
            List curVals = curFval.getValues();

            for (int j = 0; curVals != null && j < curVals.size(); j++) {
               // Each value's criterion ID is one past the previous one. Its population query
               // inserts only entities that also matched the criterion before it, so the final set
               // holds entities having every value.
               critID++;

               String curQuery = getSingleDuplicateEntityPopulationQuery(collectionId, searchID, critID,
                                                      entity, curFval.getField(), (String)curVals.get(j));

               if (curQuery != null && curQuery.length() > 0) {
                  queries.add(curQuery);
               }
               else {
                  // Give back the ID when no query was built, so the criterion IDs stay
                  // contiguous. Each query filters on CriteriaID critID - 1, so a gap would leave
                  // the next criterion with no rows to match.
                  critID--;
               }
            }
         }

         // The closing delete runs only when at least two criteria were built. With one value
         // every row already has CriteriaID 0, and with none nothing was inserted. For three
         // values the IDs are 0, 1 and 2, so rows not tagged 2 are deleted.
         if (critID > 0) {
            // Keep only the rows that matched the last criterion.
            queries.add("DELETE FROM ITSEARCHRESULTS"
                        + " WHERE SearchQueryID = " + searchID
                        + " AND CriteriaID <> " + critID);
         }
      }

      return queries;
   }

   /**
    * Gets the SQL query to populate the search results table with a single dupe candidate.
    */
   protected String getSingleDuplicateEntityPopulationQuery(Integer collectionId, int searchID,
                                          int critID, EntityKey key, Field field, String value) {
      try {
         // A null return tells the caller to reuse this criterion ID.
         if (key == null || field == null || value == null || value.length() <= 0) {
            return null;
         }

         SqlQueryGenerator queryGenerator = getQueryGenerator();

         if (useDistinctKeyword) {
            queryGenerator.setDistinctKeyword(distinctKeyword);
         }

         queryGenerator.addTable("DTVALUETOENTITYMAP", null,
                                 new Object[] {new SqlColumnSelection(searchID + " AS SearchQueryID", false),
                                               new SqlColumnSelection(critID + " AS CriteriaID", false),
                                               new SqlColumnSelection("EntityTypeID AS ObjectID", true),
                                               new SqlColumnSelection("EntityID AS MediaID", true)});

         queryGenerator.addJoin("DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0);

         // String values, and any other value that is not a plain number, are quoted.
         String prepVal = value;

         // Field type 1 is always quoted. Other values stay unquoted only if they parse as a
         // number: "12.5" goes in as is, "12a" is quoted.
         if (field.fieldType == 1 || !isNumericLiteral(value)) {
            prepVal = prepStringForQuery(value);
         }

         StringBuffer whereBuf = new StringBuffer();

         // Match the entity type, excluding the source entity itself.
         whereBuf.append("DTVALUETOENTITYMAP.EntityTypeID = " + key.getEntityTypeID()
                                + " AND DTVALUES.UniqueCollectionID = " + collectionId
                                + " AND DTVALUETOENTITYMAP.EntityID NOT IN ("
                                + key.getEntityID() + ")");

         whereBuf.append(" AND DTVALUES.FieldID = " + field.fieldID
                                + " AND DTVALUES.Enabled = 1"
                                + " AND DTVALUES."
                                + getFieldValueName(field.typeCode) + " = " + prepVal);

         // Restrict to the rows found by the previous criterion.
         if (critID > 0) {
            queryGenerator.addJoin("DTVALUETOENTITYMAP", new String[] {"EntityTypeID", "EntityID"},
                                   "ITSEARCHRESULTS", new String[] {"ObjectID", "MediaID"},
                                           0);

            whereBuf.append(" AND (ITSEARCHRESULTS.CriteriaID = " + (critID - 1)
                                      + " AND ITSEARCHRESULTS.SearchQueryID = "
                                      + searchID + ")");
         }

         queryGenerator.appendToWhere(whereBuf.toString());

         return "INSERT INTO ITSEARCHRESULTS " + queryGenerator.getQuery();
      }
      catch (Exception exc) {
         debugOut("Exception in getSingleDuplicateEntityPopulationQuery():\n" + InsightUtilities.getStackTrace(exc));
      }

      return null;
   }

   /**
    * Returns true if the given value is a plain decimal number literal.
    */
   private static boolean isNumericLiteral(String value) {
      try {
         new BigDecimal(value);
         return true;
      }
      catch (NumberFormatException exc) {
         return false;
      }
   }

   /**
    * Gets a List of EntityFields associated with the given EntityType ID.
    * @param  typeID ID of the EntityType to get the EntityFields for.
    * @return the EntityFields for the given EntityType.
    */
   public List getEntityTypeFields(int typeID) {
      List entityFields = new Vector();

      DatabaseConnector db = getDatabaseConnector();

      try {
         SqlQueryGenerator queryGenerator = getQueryGenerator();

         queryGenerator.addTable("IRFIELDS", "*");
         queryGenerator.addTable("ISENTITYFIELDS", "*");
         queryGenerator.addJoin("IRFIELDS", "ISENTITYFIELDS",
                                "FieldID", 0);

         queryGenerator.appendToWhere("ISENTITYFIELDS.EntityTypeID = " + typeID);

         // Fields come back in display order, and callers get them in that order.
         queryGenerator.addOrderBy("IRFIELDS", "DisplayOrder");

         db.setQuery(queryGenerator.getQuery());

         debugOut("getEntityTypeFields query:\n" + db.getQuery());

         db.runQuery();

         String dispField = null;
         String prefField = null;

         while (db.more()) {
            int fieldID = db.getIntegerField("FieldID");
            int joinID  = db.getIntegerField("JoinID");
            int tableID = db.getIntegerField("TableID");

            dispField = db.getFieldByName("DisplayName");
            prefField = db.getFieldByName("PreferredFieldName");

            String hierarchyIDColumnName = null;
            String hierarchyNodeIDColumnName = null;

            // The hierarchy columns are optional. If reading one fails, its name stays null and
            // the field is still added.
            try {
               hierarchyIDColumnName = db.getStringField("HierarchyIDColumnName");
            }
            catch (Exception exc) {
               // Do nothing.
            }

            try {
               hierarchyNodeIDColumnName = db.getStringField("HierarchyNodeIDColumnName");
            }
            catch (Exception exc) {
               // Do nothing.
            }

            EntityField curField = new EntityField(typeID, fieldID, joinID, tableID,
                                                   dispField, prefField, hierarchyIDColumnName,
                                                   hierarchyNodeIDColumnName);

            entityFields.add(curField);

            db.next();
         }
      }
      catch (Exception exc) {
         // On failure the fields read so far are returned.
         debugOut("Exception in getEntityTypeFields():\n" + InsightUtilities.getStackTrace(exc));
      }

      db.close();

      return entityFields;
   }

   /**
    * Generates the search filter keyword condition for one or more keywords by joining
    * one "EntityID IN" condition per keyword with AND.
    * @param    sb A StringBuffer -- the where condition built by this method will appended
    *           to this buffer.
    * @param    keyList List of keywords to be searched on.
    * @param    wildcard if true, include a wildcard both to the front and back of the keyword.
    * @param   collectionId Restrict the query to this collection.
    * @param    tablePrefix table prefix to be used for the "EntityID" column.
    * @param    entTypeID The type of entity to be searched for.
    */
   protected void createKeywordClauseWithoutIntersect(StringBuffer sb, List keyList,
                                                      boolean wildcard, Integer collectionId,
                                                      String tablePrefix, int entTypeID) {

      String curTok = null;

      for (int i = 0; keyList != null && i < keyList.size(); i++) {
         String curKey = (String)keyList.get(i);

         // Each keyword string is split on whitespace, and every token becomes its own condition.
         // "red car" needs both terms.
         StringTokenizer tok = new StringTokenizer(curKey);

         while (tok.hasMoreTokens()) {
            // Every token, including the first, is joined with AND when the buffer already holds a
            // condition.
            if (sb.length() > 0) {
               sb.append(" AND ");
            }

            if (useLowerCaseCommand) {
               curTok = convertKeyword(tok.nextToken()).toLowerCase();
            }
            else {
               curTok = convertKeyword(tok.nextToken());
            }

            if (!useValueFromSubQuery) {
               // The IN subquery is left open here. The closing "))" after the branch closes both
               // it and the outer parenthesis.
               sb.append("(" + tablePrefix + "EntityID IN (" + "SELECT DTTERMTOENTITYMAP"
                         + ".EntityID FROM DTTERMTOENTITYMAP, "
                         + "DTTERMS WHERE DTTERMTOENTITYMAP"
                         + ".TermID = DTTERMS.TermID AND "
                         + "DTTERMTOENTITYMAP.EntityTypeID = "
                         + entTypeID + " AND DTTERMTOENTITYMAP"
                         + ".UniqueCollectionID = " + collectionId);

               if (wildcard) {
                  sb.append(" AND DTTERMS.Keyword LIKE " +
                            prepStringForQuery(STRING_WILDCARD_SYMBOL + curTok + STRING_WILDCARD_SYMBOL, false));
               }
               else {
                  sb.append(" AND DTTERMS.Keyword LIKE " +
                            prepStringForQuery(curTok, false));
               }

            }
            else {
               StringBuffer querySB = new StringBuffer();
               StringBuffer idSB = new StringBuffer();

               querySB.append("SELECT DTTERMTOENTITYMAP"
                                 + ".EntityID FROM DTTERMTOENTITYMAP, "
                                 + "DTTERMS WHERE DTTERMTOENTITYMAP"
                                 + ".TermID = DTTERMS.TermID AND "
                                 + "DTTERMTOENTITYMAP.EntityTypeID = "
                                 + entTypeID + " AND DTTERMTOENTITYMAP"
                                 + ".UniqueCollectionID = " + collectionId);

               if (wildcard) {
                  querySB.append(" AND DTTERMS.Keyword LIKE " +
                                 prepStringForQuery(STRING_WILDCARD_SYMBOL + curTok + STRING_WILDCARD_SYMBOL, false));
               }
               else {
                  querySB.append(" AND DTTERMS.Keyword LIKE " +
                                 prepStringForQuery(curTok, false));
               }

               DatabaseConnector curDB = getDatabaseConnector();
               long startTime = 0;

               curDB.setQuery(querySB.toString());

               debugOut("Entity sub search query:\n" + curDB.getQuery());

               startTime = System.currentTimeMillis();

               curDB.runQuery();

               debugOut("Entity search query time: " + (System.currentTimeMillis() - startTime));

               // Put the matching entity IDs directly into the clause.
               try {
                  // Matching entity IDs are inlined as a comma-separated list instead of a nested
                  // subquery.
                  while (curDB.more()) {
                     if (idSB.length() > 0) {
                        idSB.append(",");
                     }

                     idSB.append(curDB.getIntegerField("EntityID"));

                     curDB.next();
                  }
               }
               catch (Exception exc) {
                  debugOut("Exception in createKeywordClause():\n" + InsightUtilities.getStackTrace(exc));
               }

               curDB.close();

               // With no matching IDs the list holds NULL, which matches no entity.
               sb.append("(" + tablePrefix + "EntityID IN (" + (idSB.length() > 0 ? idSB.toString() : "NULL"));
            }

            sb.append("))");
         }
      }
   }

   /**
    * Generates the search filter keyword condition for one or more keywords using method
    * of intersection of searching for each keyword individually.
    * @param    sb A StringBuffer -- the where condition built by this method will appended
    *           to this buffer.
    * @param    keyList List of keywords to be searched on.
    * @param    wildcard if true, include a wildcard both to the front and back of the keyword.
    * @param   collectionId Restrict the query to this collection.
    * @param    tablePrefix table prefix to be used for the "EntityID" column.
    * @param    entTypeID The type of entity to be searched for.
    */
   protected void createKeywordClauseWithIntersect(StringBuffer sb, List keyList,
                                                   boolean wildcard, Integer collectionId,
                                                   String tablePrefix, int entTypeID) {

      String curTok = null;

      for (int i = 0; keyList != null && i < keyList.size(); i++) {
         String curKey = (String)keyList.get(i);

         StringTokenizer tok = new StringTokenizer(curKey);

         while (tok.hasMoreTokens()) {
            // The opening "EntityID IN (" is written only while the buffer is empty, so this
            // method expects an empty buffer. Tokens after the first are INTERSECTed into the same
            // subquery.
            if (sb.length() == 0) {
               sb.append("(" + tablePrefix + "EntityID IN (");
            }
            else {
               sb.append(" INTERSECT ");
            }

            if (useLowerCaseCommand) {
               curTok = convertKeyword(tok.nextToken()).toLowerCase();
            }
            else {
               curTok = convertKeyword(tok.nextToken());
            }

            sb.append("SELECT DTTERMTOENTITYMAP"
                      + ".EntityID FROM DTTERMTOENTITYMAP, "
                      + "DTTERMS WHERE DTTERMTOENTITYMAP"
                      + ".TermID = DTTERMS.TermID AND "
                      + "DTTERMTOENTITYMAP.EntityTypeID = "
                      + entTypeID + " AND DTTERMTOENTITYMAP"
                      + ".UniqueCollectionID = " + collectionId);

            if (wildcard) {
               sb.append(" AND DTTERMS.Keyword LIKE " +
                         prepStringForQuery(STRING_WILDCARD_SYMBOL + curTok + STRING_WILDCARD_SYMBOL, false));
            }
            else {
               sb.append(" AND DTTERMS.Keyword LIKE " +
                         prepStringForQuery(curTok, false));
            }
         }
      }

      // A single pair of parentheses closes the whole intersected subquery opened by the first
      // token.
      sb.append("))");
   }

   /**
    * Builds the keyword filter condition of an entity keyword search.
    *
    * @param   collectionId    Collection the search is restricted to.
    * @param   keywordList     List of Strings holding the keywords; each is split into tokens.
    * @param   prefix          Table name used to prefix the "EntityID" column; may be null or empty.
    * @param   typeID          The type of entity being searched for.
    * @return  the keyword condition.
    */
   protected String createKeywordClause(Integer collectionId, List keywordList, String prefix, int typeID) {
      StringBuffer wherePartBuf = new StringBuffer();

      // A non-empty prefix gets a dot, so "T" yields "T.EntityID". A null or empty prefix leaves
      // the column unqualified.
      if (prefix == null || prefix.length() <= 0) {
         prefix = "";
      }
      else {
         prefix += ".";
      }

      // Chinese, Japanese and Korean keywords are matched as substrings.
      boolean wildcard = collectionLocale.equals(Locale.TRADITIONAL_CHINESE)
                         || collectionLocale.equals(new Locale("zh", "CN"))
                         || collectionLocale.equals(Locale.JAPAN)
                         || collectionLocale.equals(Locale.KOREA);

      // The intersect form builds one IN list from all tokens. The other form ANDs one IN
      // condition per token.
      if (useIntersectInKeyword) {
         createKeywordClauseWithIntersect(wherePartBuf, keywordList, wildcard, collectionId, prefix, typeID);
      }
      else {
         createKeywordClauseWithoutIntersect(wherePartBuf, keywordList, wildcard, collectionId, prefix, typeID);
      }

      return wherePartBuf.toString();
   }

}
