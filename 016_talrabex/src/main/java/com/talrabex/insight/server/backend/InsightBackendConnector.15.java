package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldStandardsManager;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MediaMetaData;
import com.talrabex.insight.server.ObjectDataRecord;
import com.talrabex.insight.server.links.AnnotationLinkData;
import com.talrabex.insight.server.links.LinkAuthorshipInfo;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.links.LinkFieldMapping;
import com.talrabex.insight.server.links.LinkFieldStandard;
import com.talrabex.insight.server.links.WebLinkData;
import com.talrabex.insight.server.ucb.FuzzyDateJulianRange;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Backend connector for the Insight database.
 */
public class InsightBackendConnector implements InsightBackend
{
  /**
   * The code used to identify this component when outputting debug statements.
   */
  public String COMPONENT_CODE = "InsightBackendConnector";

   /**
   * The generator used to create new connections to the database.
   */
  protected DatabaseConnectorGenerator dbConnectorGenerator;

   /**
   * Table name constant.  The name of the table which contains info
   * about fields in the system.
   */
  public String IG_TABLE_FIELDS = "Fields";

   /**
   * Table name constant.  The name of the table which contains info
   * about objects in the system.
   */
  public String IG_TABLE_OBJECTS = "Objects";

   /**
   * The connect string used for new database connections.
   */
  protected String connectString = "";

   /**
   * The query mode passed to new SqlQueryGenerator instances.
   */
  protected int queryMode = 0;

  /**
   * The escape delimiter passed to new SqlQueryGenerator instances.
   */
  protected String globalEscapeDelimiter = null;

  /**
   * The unicode field prefix passed to new SqlQueryGenerator instances.
   */
  protected String unicodeFieldPrefix = null;

  /**
   * The shared SqlQueryGenerator utility instance.
   */
  protected SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGenerator();

  /**
   * Reports whether every field flagged IsDate in Fields has its _Start and _End columns in
   * Objects. Returns false when no date fields exist or on any exception or error.
   */
  public boolean getFuzzyDateSupport()
   {
     boolean isDefined = false;
     String message = "";

     Vector fuzzyFields = null;
     DatabaseConnector dateConnector = getDatabaseConnector();
     // A second connector runs the column check while dateConnector still holds the date field
     // list.
     DatabaseConnector tester = getDatabaseConnector();

     try
     {

         ///////////////////////////////
        // Get connector with identifier list of all fuzzy date fields

        String query = "SELECT * FROM " + IG_TABLE_FIELDS + " WHERE IsDate = 1;";
        dateConnector.setQuery(query);
        dateConnector.runQuery();

         // No fuzzy date fields: Don't support fuzzy dates
        
        if (!dateConnector.more())
         {
            isDefined = false;
           message = "No date fields founds.";
         }
        else        // Has at least one fuzzy date field
        {
            String dateField = null;
           fuzzyFields = new Vector();
           
            while (dateConnector.more())
            {
               dateField = dateConnector.getFieldByName("FieldName");

               // Each date field needs two columns, with spaces turned into underscores; for
               // example "Creation Date" expects Creation_Date_Start and Creation_Date_End.
               fuzzyFields.addElement(dateField.replace(' ', '_') + "_Start");
               fuzzyFields.addElement(dateField.replace(' ', '_') + "_End");

               dateConnector.next();
            }

            ////////////////////////////////
           // Check that all fuzzy date fields exist

           isDefined = SqlQueryGenerator.doesColumnExist(tester, fuzzyFields, IG_TABLE_OBJECTS);
        }
     }
      catch (Exception exc)
     {
        debugOut("Exception in getFuzzyDateSupport(), exc:\n" + InsightUtilities.convertStackTraceToString(exc));
        isDefined = false;
     }
      catch (Error err)
     {
        debugOut("Error in getFuzzyDateSupport(), err: " + InsightUtilities.convertStackTraceToString(err));
        isDefined = false;
     }

      // Both catches swallow their throwable, so these closes run after success and failure alike.
      dateConnector.close();
     tester.close();

      if (isDefined)
     {
        debugOut("Fuzzy dates supported.");
     }
      else
     {
         // The list names every expected column, not only the missing ones, because
         // doesColumnExist returns a single boolean. With two columns A_Start and A_End the text
         // is "Field(s) Objects.A_Start, or Objects.A_End are not defined."
         if (fuzzyFields != null && fuzzyFields.size() > 0)
        {
           for (int i = 0; i < fuzzyFields.size(); ++i)
           {
              if (message.length() == 0)
              {
                 message += "Field(s) ";
              }
              else
              {
                 message += ", ";
                 // Only the last entry gets "or " after its comma.
                 message += (i == fuzzyFields.size()-1) ? "or " : "";
              }
              message += IG_TABLE_OBJECTS + "." + fuzzyFields.elementAt(i);
           }
           message += " are not defined.";
        }

         debugOut("Fuzzy dates not supported: " + message);
     }

      return isDefined;
  }

   //////////////////////////////////////////////////////////////////////////////
  // LINK DATA METHODS
  //////////////////////////////////////////////////////////////////////////////

   /**
   * Checks if the insight database contains link data with this code in the
   * LINKCODE field.
   * @param linkCode the code used to specify which link type to use.
   * @return true if link data uses this code, false otherwise.
   */
  public boolean containsLinkData(String linkCode)
   {
     boolean contains = false;

      // A null or empty code returns false without querying.
      if (linkCode != null && linkCode.length() > 0)
     {
       DatabaseConnector connector = getDatabaseConnector();
       SqlQueryGenerator queryGenerator = getQueryGenerator();

        try
        {
           queryGenerator.addTable("IRLINKREPOSITORY", null, new String[] {
                                                            "COUNT(*) AS LinkCount" });

           // LIKE is used, so wildcard characters in linkCode act as a pattern.
           queryGenerator.appendToWhere("IRLINKREPOSITORY.LinkCode LIKE "
                                       + prepStringForQuery(linkCode));

           connector.setQuery(queryGenerator.getQuery());
           debugOut("Link data contains query:\n" + connector.getQuery());
           connector.runQuery();

           // COUNT(*) always yields one row, so the field is read without checking more().
           contains = connector.getIntegerFieldByName("LinkCount") > 0;

        }
        catch (Exception exc)
        {
           debugOut("Exception in containsLinkData():\n" + InsightUtilities.convertStackTraceToString(exc));
        }
  
        // Closed outside the try so the connector is released after an exception too.
        connector.close();
     }

      return contains;
  }

   /**
   * Adds multiple links to the Insight database.
   * @param links the LinkData objects to be saved.
   * @param linkCode the code used to specify which link type to use.
   * @param linkStandard the link field mapping standard used to save link data to the database.
   */
  public void addMultipleLinkData(Vector links, String linkCode, LinkFieldStandard linkStandard)
  {
      DatabaseConnector connector = null;

      // A null list or null code adds nothing. The connector is opened only once the first element
      // is reached, so an empty list opens no connection.
      for (int i = 0; links != null && linkCode != null && i < links.size(); ++i)
      {
          if (connector == null)
          {
              connector = getDatabaseConnector();
          }

          LinkData linkData = (LinkData)links.elementAt(i);

          addLinkData(linkData, linkCode, linkStandard, connector);
      }
  }

   /**
   * Adds link info to the database for the given LinkData object.  The fields
   * that correspond to the fields in LinkData are determined by the given
   * LinkFieldStandard.
   * @param linkData a LinkData object.
   * @param linkCode the code used to specify which link type to use.
   * @param linkStandard the LinkFieldStandard which defines the fields being used.
   * @return true if the query executed successfully, false otherwise.
   */
  public boolean addLinkData(LinkData linkData, String linkCode, LinkFieldStandard linkStandard)
   {
     return addLinkData(linkData, linkCode, linkStandard, null);
  }

   /**
   * Adds link info to the database for the given LinkData object.  The fields
   * that correspond to the fields in LinkData are determined by the given
   * LinkFieldStandard.
   * @param linkData a LinkData object.
   * @param linkCode the code used to specify which link type to use.
   * @param linkStandard the LinkFieldStandard which defines the fields being used.
   * @param connector a pre-existing DatabaseConnector instance.
   * @return true if the query executed successfully, false otherwise.
   */
  public boolean addLinkData(LinkData linkData, String linkCode, LinkFieldStandard linkStandard, DatabaseConnector connector)
   {
     boolean success = false;

      // Without a non-empty code, link data and authorship info, nothing runs and false is
      // returned. A caller-supplied connector is then left open.
      if (linkCode != null && linkCode.length() > 0 &&
         linkData != null && linkData.getAuthorshipInfo() != null)
     {
        if (connector == null)
        {
           connector = getDatabaseConnector();
        }

         try
        {
           // Any row with the same code, region and image is deleted first, so saving a link
           // replaces it instead of adding a duplicate row.
           removeSpecificLinkData(connector, linkCode, linkData.getRegion(), linkData.getImageID());

           StringBuffer fieldList = new StringBuffer();
           StringBuffer valueList = new StringBuffer();
            SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

           // Field type 1 is a string value, 2 a numeric value
           sqlGenUtil.appendFieldAndValue(fieldList, "LinkCode", 1, valueList, linkCode);
           // The millisecond timestamp is stored with the string field type.
           sqlGenUtil.appendFieldAndValue(fieldList, "LinkTimeStamp", 1, valueList, System.currentTimeMillis() + "");
           sqlGenUtil.appendFieldAndValue(fieldList, "LinkRegion", 1, valueList, InsightUtilities.convertRectToCleanString(linkData.getRegion()));
           sqlGenUtil.appendFieldAndValue(fieldList, "ImageID", 2, valueList, linkData.getImageID() + "");
           sqlGenUtil.appendFieldAndValue(fieldList, "ObjectID", 2, valueList, linkData.getObjectID() + "");

           LinkAuthorshipInfo authorInfo = linkData.getAuthorshipInfo();

           evaluateLinkField(linkStandard.getFieldMapping("Author"), fieldList, valueList, authorInfo.getAuthor(), null);
           evaluateLinkField(linkStandard.getFieldMapping("Subject"), fieldList, valueList, authorInfo.getSubject(), null);
           evaluateLinkField(linkStandard.getFieldMapping("Category"), fieldList, valueList, authorInfo.getCategory(), null);
           evaluateLinkField(linkStandard.getFieldMapping("Organization"), fieldList, valueList, authorInfo.getOrganization(), null);
           evaluateLinkField(linkStandard.getFieldMapping("Email"), fieldList, valueList, authorInfo.getEmail(), null);
           evaluateLinkField(linkStandard.getFieldMapping("Username"), fieldList, valueList, authorInfo.getUsername(), null);
           // DateStamp is passed as a Long so evaluateLinkField can format it and derive fuzzy
           // date ranges.
           evaluateLinkField(linkStandard.getFieldMapping("DateStamp"), fieldList, valueList, null, new Long(authorInfo.getDateStamp()));

            // These checks are independent rather than else-if, so data matching both types writes
            // both fields.
            if (linkData instanceof AnnotationLinkData)
           {
              evaluateLinkField(linkStandard.getFieldMapping("AnnotationText"), fieldList, valueList, ((AnnotationLinkData)linkData).getText(), null);
           }

           if (linkData instanceof WebLinkData)
           {
              evaluateLinkField(linkStandard.getFieldMapping("WebAddress"), fieldList, valueList, ((WebLinkData)linkData).getWebAddress(), null);
           }

           String query = "INSERT INTO IRLINKREPOSITORY (" + fieldList.toString() + ")";
           query += " VALUES (" + valueList.toString() + ")";

           connector.setQuery(query);
           debugOut("Link data insert query:\n" + connector.getQuery());
           connector.runUpdateQuery();

           success = true;
        }
        catch (Exception exc)
        {
           debugOut("Exception in addLinkData():\n" + InsightUtilities.convertStackTraceToString(exc));
        }

         // The connector is closed here even when the caller supplied it.
         connector.close();
     }
       return success;
  }

   /**
   * Remove multiple links from the Insight database.
   * @param links the LinkData objects to be removed.
   * @param linkCode the code used to specify which link type to use.
   */
  public void removeMultipleLinkData(Vector links, String linkCode)
  {
      DatabaseConnector connector = null;

      // A null list or null code removes nothing. The connector is opened only for the first
      // element.
      for (int i = 0; links != null && linkCode != null && i < links.size(); ++i)
      {
          if (connector == null)
          {
              connector = getDatabaseConnector();
          }

          LinkData linkData = (LinkData)links.elementAt(i);

          removeSpecificLinkData(connector, linkCode, linkData.getRegion(), linkData.getImageID());
      }
  }

   /**
   * Removes the link data at the given region and for the given LinkCode.
   * @param linkCode the code used to specify which link type to remove.
   * @param region the specific region whose link data should be removed.
   * @param imageID the specific image ID whose link data should be removed.
   * @return true if successful, false otherwise.
   */
  public boolean removeSpecificLinkData(String linkCode, Rectangle region, long imageID)
   {
     return removeSpecificLinkData(null, linkCode, region, imageID);
  }

   /**
   * Removes the link data at the given region and for the given LinkCode.
   * @param connector an existing DatabaseConnector instance.
   * @param linkCode the code used to specify which link type to remove.
   * @param region the specific region whose link data should be removed.
   * @param imageID the specific image ID whose link data should be removed.
   * @return true if successful, false otherwise.
   */
  public boolean removeSpecificLinkData(DatabaseConnector connector, String linkCode, Rectangle region, long imageID)
   {
     // With no region the code is replaced by an empty string, so removeLinkData builds no query
     // and returns false. A null region therefore can never widen this into deleting every link
     // for the code.
     return removeLinkData(connector, (region == null) ? "" : linkCode, region, imageID);
  }

   /**
   * Removes link data whose link code contains the given fragment.
   * @param linkCodeFragment the fragment to use in the LIKE clause.
   * @return true if successful, false otherwise.
   */
  public boolean removeLinkDataWithFragment(String linkCodeFragment)
   {
     // A null fragment becomes an empty string, which removes nothing and returns false.
     return removeLinkData(null, (linkCodeFragment == null) ? "" : linkCodeFragment, null, 0, true);
  }

  /**
   * Removes all link data for the given link code.
   * @param linkCode the link code used to specify which link data should be removed.
   * @return true if successful, false otherwise.
   */
  public boolean removeLinkDataWithLinkCode(String linkCode)
   {
     // A null code becomes an empty string, which removes nothing and returns false.
     return removeLinkData(null, (linkCode == null) ? "" : linkCode, null, 0);
  }

   /**
   * Removes all link data from the database.
   * @return true if successful, false otherwise.
   */
  public boolean removeAllLinkData()
   {
     // Null code and null region select the DELETE without a WHERE clause.
     return removeLinkData(null, null, null, 0);
  }

   /**
   * Private removal method.
   * @param linkCode the code used to specify which link data to remove.
   * @param region the region for a specific link.
   * @param imageID the image ID the link region belongs to.
   * @return true if successful, false otherwise.
   */
  private boolean removeLinkData(DatabaseConnector connector, String linkCode, Rectangle region, long imageID)
   {
     return removeLinkData(connector, linkCode, region, imageID, false);
  }

   /**
   * Private removal method.
   * @param linkCode the code used to specify which link data to remove.
   * @param region the region for a specific link.
   * @param imageID the image ID the link region belongs to.
   * @param contains whether the link code should be evaluated as link code fragment.
   * @return true if successful, false otherwise.
   */
  private boolean removeLinkData(DatabaseConnector connector, String linkCode, Rectangle region, long imageID, boolean contains)
   {
     boolean success = false;
     String query = "DELETE FROM IRLINKREPOSITORY";
     String queryToUse = "";

      // Only a null code together with a null region produces the unconditional DELETE of every
      // row. An empty code, or a null code with a region, builds no query.
      if (linkCode == null && region == null)
     {
        queryToUse = query;
     }
      else if (linkCode != null && linkCode.length() > 0)
     {
        if (contains)
        {
           // The fragment is wrapped for a contains match; for example "abc" becomes "*abc*".
           query += " WHERE LinkCode LIKE " + prepStringForQuery("*" + linkCode + "*");
        }
         else
        {
           query += " WHERE LinkCode LIKE " + prepStringForQuery(linkCode);
        }

         if (region != null)
        {
           // The region must be rendered the same way as on insert, through
           // convertRectToCleanString, or the LIKE will not match the stored LinkRegion.
           query += " AND LinkRegion LIKE " + prepStringForQuery(InsightUtilities.convertRectToCleanString(region));
           query += " AND ImageID = " + imageID;
        }

         queryToUse = query;
     }

      // When no query was built, no connector is opened or closed and false is returned.
      if (queryToUse.length() > 0)
     {
        if (connector == null)
        {
           connector = getDatabaseConnector();
        }

         try
        {
           connector.setQuery(queryToUse);
           debugOut("Remove link data query:\n" + connector.getQuery());
           connector.runUpdateQuery();

           success = true;
        }
         catch (Exception exc)
        {
           debugOut("Exception in removeLinkData():\n" + InsightUtilities.convertStackTraceToString(exc));
        }

         connector.close();
     }

      return success;
  }

   /**
   * Checks the given field mapping and adds the given value to the field
   * lists for an insert statement.
   * @param fm the FieldMapping for the field to check for mapping.
   * @param fieldList the StringBuffer to add fields to.
   * @param valueList the StringBuffer to add values to.
   * @param value the value to add to the value list.
   * @param longValue a long value to be added instead of a String value.
   */
  private void evaluateLinkField(FieldMapping fm, StringBuffer fieldList, StringBuffer valueList, String value, Long longValue)
   {
     // Nothing is appended unless the mapping is a LinkFieldMapping; a null mapping fails the
     // instanceof test. The link standard thereby decides which authorship fields are written.
     if (fm != null && fm instanceof LinkFieldMapping)
     {
        // Populate the parent field
        
        String newValue = value;

         // For date mappings the long is formatted as a date. Otherwise the String value is used,
         // which is null for the DateStamp call.
         if (fm.isDate() && longValue != null)
        {
           newValue = InsightUtilities.formatDate(longValue.longValue());
        }

         SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
        
        // The parent field is always written with field type 1, the string type.
        sqlGenUtil.appendFieldAndValue(fieldList, fm.fieldName, 1, valueList, newValue);
        
        // Fuzzy-searchable dates also get numeric Julian bounds in <field>_Start and <field>_End,
        // the column pairs getFuzzyDateSupport looks for. If no range can be derived, both columns
        // are left out of the insert.
        if (fm.isFuzzyDateSearchable() && longValue != null)
        {
           newValue = InsightUtilities.formatDate(longValue.longValue(), 1);
           
            FuzzyDateJulianRange range = UcbFuzzyDateMachine.getFuzzyDateJulianRange(newValue);

            if (range != null)
           {
              sqlGenUtil.appendFieldAndValue(fieldList, fm.fieldName + "_Start", 2, valueList, range.getStartJulian()+"");
              sqlGenUtil.appendFieldAndValue(fieldList, fm.fieldName + "_End", 2, valueList, range.getEndJulian()+"");
           }
        }
     }
  }

  //////////////////////////////////////////////////////////////////////////////
  // OTHER USEFUL UTILITY METHODS
  //////////////////////////////////////////////////////////////////////////////

   /**
   * Gets a DatabaseConnector with forwardOnly set to true.
   * @return A DatabaseConnector.
   */
  public DatabaseConnector getDatabaseConnector()
   {
     // Forward-only connectors are the default for every query in this class.
     return getDatabaseConnector(true);
  }

   /**
   * Gets a DatabaseConnector from the connector generator.
   * @return A DatabaseConnector.
   */
  public DatabaseConnector getDatabaseConnector(boolean forwardOnly)
  {
     return  dbConnectorGenerator.getConnector(connectString, forwardOnly);
  }

  /**
   * Instantiates a new SqlQueryGenerator.
   * @return A new SqlQueryGenerator instance.
   */
  public SqlQueryGenerator getQueryGenerator()
  {
     // Each call builds a new generator from the current queryMode, delimiter and prefix.
     return new SqlQueryGenerator(queryMode, globalEscapeDelimiter, unicodeFieldPrefix);
  }

  /**
   * The shared SqlQueryGenerator utility instance.
   * @return A SqlQueryGenerator instance.
   */
  public SqlQueryGenerator getQueryGeneratorUtil()
  {
     // This shared instance is built during field initialization, so it uses the initial queryMode
     // 0 and null delimiter and prefix. Later changes to those fields reach only instances from
     // getQueryGenerator().
     return sqlQueryGeneratorUtil;
  }

   /**
   * Executes the given query, logging errors to the debug output.
   * @param query a query to execute.
   */
  protected void quickQuery(String query)
   {
     // Failures are only logged with the exception text, so callers cannot tell that the query
     // failed.
     debugOut("Quick-query:\n" + query);
     DatabaseConnector databaseConnector = getDatabaseConnector();

      try
     {
        databaseConnector.setQuery(query);
        databaseConnector.runQuery();
     }
      catch (Exception exc)
     {
        debugOut("Exception in quickQuery: " + exc);
     }
  
     databaseConnector.close();
  }

   /**
   * Executes the given update query, logging errors to the debug output.
   * @param query a query to execute.
   */
  protected void quickUpdate(String query)
   {
     // Failures are only logged with the exception text, so callers cannot tell that the update
     // failed.
     debugOut("Quick-update:\n" + query);
     DatabaseConnector databaseConnector = getDatabaseConnector();

      try
     {
        databaseConnector.setQuery(query);
        databaseConnector.runUpdateQuery();
     }
      catch (Exception exc)
     {
        debugOut("Exception in quickUpdate: " + exc);
     }
  
     databaseConnector.close();
  }

   /**
   * Prints a debug line at debug level 3.
   * @param str the string to print.
   */
  protected void debugOut(String str)
   {
     // Every message is prefixed with COMPONENT_CODE and logged at level 3.
     Debug.debugOut(COMPONENT_CODE + ": " + str, 3);
  }

   /**
   * Prints an empty debug line at debug level 3.
   */
  protected void newLine()
   {
     Debug.debugOut("", 3);
  }

  public ObjectDataRecord getFullObjectData(long objectID, FieldStandardsManager fieldStandardsManager,
                                            String locationStandard)
  {
      return null;
  }

  public MediaMetaData getFullMediaData(long mediaID, int resolution)
  {
      return null;
  }

  /**
   *
   * @param imageID the ID of the image to be measured
   * @return the max resolution setting found. -1 if problem.
   */
  public int getMaxResolutionSize(long imageID)
  {
      return -1;
  }

  /**
   * A missing map or a missing key triggers a reload from the database. The result is still null
   * when the ID is absent from the table.
   */
  protected Integer getCollectionTemplateID(Integer uniqueCollectionID)
  {
      Map idMap = FieldStandardsManager.getCollectionTemplateMap();

      if (idMap == null || idMap.get(uniqueCollectionID) == null)
      {
          idMap = setCollectionTemplateMap();
      }

      return (Integer)idMap.get(uniqueCollectionID);
  }

  protected Map setCollectionTemplateMap()
  {
      Map tempIdMap;

      // The reload holds the same lock FieldStandardsManager exposes as FIELD_POOL_LOCK, so
      // reloads from this class run one at a time.
      synchronized (FieldStandardsManager.FIELD_POOL_LOCK)
      {
          tempIdMap = new HashMap();
          DatabaseConnector connector = getDatabaseConnector();

          try
          {
              SqlQueryGenerator sqlGen = getQueryGenerator();
              sqlGen.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, new String[]{"UniqueCollectionID", "NativeStandardID"});

              connector.setQuery(sqlGen.getQuery());
              connector.runQuery();

              while (connector.more())
              {
                  Integer key = new Integer(connector.getIntegerField("UniqueCollectionID"));
                  Integer value = new Integer(connector.getIntegerField("NativeStandardID"));

                  tempIdMap.put(key, value);
                  connector.next();
              }

              // The map is stored only when caching is enabled. Otherwise every lookup that misses
              // queries the table again.
              if (FieldStandardsManager.isCacheCollectionTemplateMap())
              {
                  FieldStandardsManager.setCollectionTemplateMap(tempIdMap);
              }
          }
          catch (Exception exc)
          {
              // On an exception the rows read so far are still returned.
              debugOut("Exception in setCollectionTemplateMap():\n" + InsightUtilities.getStackTrace(exc));
          }
          finally
          {
              if (connector != null)
              {
                  connector.close();
              }
          }
      }

      return tempIdMap;
  }
}
