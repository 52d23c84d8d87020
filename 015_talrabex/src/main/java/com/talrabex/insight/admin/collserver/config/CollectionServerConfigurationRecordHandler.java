package com.talrabex.insight.admin.collserver.config;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.admin.collserver.profile.CollectionServerProfile;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * edit/view handler for Configuration entries
 */

public class CollectionServerConfigurationRecordHandler extends DatabaseRecordHandler
{
    /** flag to enable locale editing support */
	protected boolean localeEditingEnabled = false;

	protected boolean copyrightStatementExists 		= false;
	/**
	 * Set once by the constructor's column probe. When true, doInsert writes
	 * ForceCollectionNameDisplay as 1 or 0, and both read paths add the ForceCollectionNameEnabled
	 * and ForceCollectionNameDisplay keys.
	 */
	protected boolean forceCollectionNameExists 	= false;

    /**
     * constructor for this record handler
     */
    public CollectionServerConfigurationRecordHandler(AdministeredServerConnector asc) {
    	// The three column probes below must finish before any insert or read runs, because the
    	// flags they set decide the shape of every later query.
    	super(asc);

        // COMPONENT_CODE is inherited from DatabaseRecordHandler and is assigned per handler
        // instance here.
        COMPONENT_CODE = "CollectionServerConfigurationRecordHandler";

        // One connector serves all three probes and is not closed between them;
        // setLocaleEditingEnabled closes it at the end.
        DatabaseConnector dbc = getDatabaseConnector();
    	// check which optional db columns are present
    	try{
    		// Any exception from the probe counts as "column absent", so the handler still works
    		// against a table that lacks the column instead of failing to construct.
    		copyrightStatementExists = SqlQueryGenerator.doesColumnExist(dbc, "CopyrightStatement", "IRCOLLECTIONCONFIGURATIONINFO", true);
    	}
    	catch(Exception ecx){
    		// This assignment matters only if doesColumnExist threw partway through, because the
    		// field already starts as false.
    		copyrightStatementExists = false;
    	}
    	try{
    		forceCollectionNameExists = SqlQueryGenerator.doesColumnExist(dbc, "ForceCollectionNameDisplay", "IRCOLLECTIONCONFIGURATIONINFO", true);
    	}
    	catch(Exception ecx){
    		forceCollectionNameExists = false;
    	}
        // The locale probe must run before any insert or read, since both consult
        // localeEditingEnabled to decide whether LanguageCode and CountryCode appear in the SQL.
        // It runs last because it closes the connector it is given.
        setLocaleEditingEnabled(dbc);
    } // end CollectionServerConfigurationRecordHandler

    /**
     * Inserts a new configuration row in two phases. First it builds and runs one INSERT from the
     * record's values. Then, only if that succeeded, it moves profiles from collection 0 to the
     * record's new collection ID. The record must be a CollectionServerConfiguration; a wrong type
     * raises a ClassCastException inside the try, which is logged and ends the method.
     */
    public void doInsert(DatabaseRecord record) {
    	try{

            CollectionServerConfiguration configRecord = (CollectionServerConfiguration) record;

            DatabaseConnector dbc = getDatabaseConnector();

            // fields and values must stay in step. Each appendFieldAndValue call adds one column
            // name to fields and its literal to values, so the Nth column in the INSERT lines up
            // with the Nth value.
            StringBuffer fields = new StringBuffer();
            StringBuffer values = new StringBuffer();
            SqlQueryGenerator sqg = getQueryGeneratorUtil();

            // getUniqueCollectionID returns an Integer, and intValue() throws NullPointerException
            // when it is unset. The catch below logs that, and nothing is inserted.
            sqg.appendFieldAndValue(fields,"UniqueCollectionID",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.getUniqueCollectionID().intValue());
            sqg.appendFieldAndValue(fields,"InstitutionID",SqlQueryGenerator.VALUE_TYPE_STRING,values,configRecord.institutionID);
            sqg.appendFieldAndValue(fields,"CollectionID",SqlQueryGenerator.VALUE_TYPE_STRING,values,configRecord.collectionID);
            sqg.appendFieldAndValue(fields,"VCID",SqlQueryGenerator.VALUE_TYPE_STRING,values,configRecord.vcID);
            sqg.appendFieldAndValue(fields,"CollectionName",SqlQueryGenerator.VALUE_TYPE_STRING,values,configRecord.collectionName);
            sqg.appendFieldAndValue(fields,"InitialActivity",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.initialActivity);
            sqg.appendFieldAndValue(fields,"InitialGroupOpen",SqlQueryGenerator.VALUE_TYPE_STRING,values,configRecord.initialGroupOpen);
            sqg.appendFieldAndValue(fields,"NativeStandardID",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.nativeStandardID);
            sqg.appendFieldAndValue(fields,"DisplayArtistStories",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.displayArtistStories);
            sqg.appendFieldAndValue(fields,"VerticalBarX",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.getVerticalBarX());
            sqg.appendFieldAndValue(fields,"HorizontalBarY",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.getHorizontalBarY());
            sqg.appendFieldAndValue(fields,"BackgroundColorR",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.getBackgroundColorR());
            sqg.appendFieldAndValue(fields,"BackgroundColorG",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.getBackgroundColorG());
            sqg.appendFieldAndValue(fields,"BackgroundColorB",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.getBackgroundColorB());
            sqg.appendFieldAndValue(fields,"UserCollection",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.getUserCollection());
            sqg.appendFieldAndValue(fields,"LargeThumbnailThreshold",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.largeThumbnailThreshold);
            sqg.appendFieldAndValue(fields,"DefaultViewResolution",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.getDefaultViewResolution());
            sqg.appendFieldAndValue(fields,"GroupTopInset",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.getGroupTopInset());
            sqg.appendFieldAndValue(fields,"GroupLeftInset",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.getGroupLeftInset());
            sqg.appendFieldAndValue(fields,"GroupSpacingH",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.getGroupSpacingH());
            sqg.appendFieldAndValue(fields,"GroupSpacingV",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.getGroupSpacingV());
            sqg.appendFieldAndValue(fields,"MenuXPosition",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.getMenuXPosition());
            sqg.appendFieldAndValue(fields,"MaximumWindows",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.getMaximumWindows());
            sqg.appendFieldAndValue(fields,"InterWindowSpacing",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.getInterWindowSpacing());
            sqg.appendFieldAndValue(fields,"MinImageWindowSizeWidth",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.getMinImageWindowSizeWidth());
            sqg.appendFieldAndValue(fields,"MinImageWindowSizeHeight",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.getMinImageWindowSizeHeight());
            // The column name is spelled DragSpeedCoeffecient. getRecords and getTheRecord read
            // the same spelling, so all three must change together if the column is renamed.
            sqg.appendFieldAndValue(fields,"DragSpeedCoeffecient",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.dragSpeedCoefficient);
            // The four sort field IDs and the four thumbnail field IDs are written with
            // VALUE_TYPE_STRING. Both read paths read them back with getIntegerFieldByName and
            // store them as Integers.
            sqg.appendFieldAndValue(fields,"DefaultSortField1",SqlQueryGenerator.VALUE_TYPE_STRING,values,configRecord.getSort1FieldID());
            sqg.appendFieldAndValue(fields,"DefaultSortField2",SqlQueryGenerator.VALUE_TYPE_STRING,values,configRecord.getSort2FieldID());
            sqg.appendFieldAndValue(fields,"DefaultSortField3",SqlQueryGenerator.VALUE_TYPE_STRING,values,configRecord.getSort3FieldID());
            sqg.appendFieldAndValue(fields,"DefaultSortField4",SqlQueryGenerator.VALUE_TYPE_STRING,values,configRecord.getSort4FieldID());
            sqg.appendFieldAndValue(fields,"InitialGroupROnly",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.initialGroupROnly);
            sqg.appendFieldAndValue(fields,"HelpGroup",SqlQueryGenerator.VALUE_TYPE_STRING,values,configRecord.helpGroup);
            sqg.appendFieldAndValue(fields,"HelpImage",SqlQueryGenerator.VALUE_TYPE_STRING,values,configRecord.helpImage);

            sqg.appendFieldAndValue(fields,"SimultaneousIWLoads",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.simultaneousIWLoads);
            sqg.appendFieldAndValue(fields,"SimultaneousGWLoads",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.simultaneousGWLoads);
            sqg.appendFieldAndValue(fields,"RemoteLaunchBaseURL",SqlQueryGenerator.VALUE_TYPE_STRING,values,configRecord.remoteLaunchBaseURL);
            sqg.appendFieldAndValue(fields,"RemoteLaunchHyperlinkTemplate",SqlQueryGenerator.VALUE_TYPE_STRING,values,configRecord.remoteLaunchHyperlinkTemplate);

            sqg.appendFieldAndValue(fields,"MacWidthAdjustment",SqlQueryGenerator.VALUE_TYPE_NUMBER,values,configRecord.getMacWidthAdjustment());
            sqg.appendFieldAndValue(fields,"ThumbnailDataField1",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.getThumbnail1FieldID());
            sqg.appendFieldAndValue(fields,"ThumbnailDataField2",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.getThumbnail2FieldID());
            sqg.appendFieldAndValue(fields,"ThumbnailDataField3",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.getThumbnail3FieldID());
            sqg.appendFieldAndValue(fields,"ThumbnailDataField4",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.getThumbnail4FieldID());
            sqg.appendFieldAndValue(fields,"BGURL",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.getBgUrl());
            sqg.appendFieldAndValue(fields,"FastScaling",SqlQueryGenerator.VALUE_TYPE_NUMBER,values, configRecord.fastScaling);
            sqg.appendFieldAndValue(fields,"ShortDescription",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.shortDescription);
            sqg.appendFieldAndValue(fields,"LongDescriptionURL",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.longDescriptionUrl);

            sqg.appendFieldAndValue(fields,"BrowserRTLURL",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.getRtlUrl());
            sqg.appendFieldAndValue(fields,"BrowserRTLImage",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.getRtlImage());
            sqg.appendFieldAndValue(fields,"ThumbCacheProfileID",SqlQueryGenerator.VALUE_TYPE_NUMBER,values, configRecord.getThumbCacheProfileId());
            sqg.appendFieldAndValue(fields,"BrowserBGLoading",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.getBgLoading());
            sqg.appendFieldAndValue(fields,"BrowserBGMenu",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.getBgMenu());
            sqg.appendFieldAndValue(fields,"BrowserBGProgressOn",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.getBgProgressOn());
            sqg.appendFieldAndValue(fields,"BrowserBGProgressOff",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.getBgProgressOff());
            sqg.appendFieldAndValue(fields,"BrowserBGGroupLeft",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.getBgGroupLeft());
            sqg.appendFieldAndValue(fields,"BrowserBGGroupLeftNS",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.getBgGroupLeftNS());
            sqg.appendFieldAndValue(fields,"BrowserBGGroupRight",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.getBgGroupRight());
            sqg.appendFieldAndValue(fields,"BrowserBGGWBottom",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.getBgGWBottom());
            sqg.appendFieldAndValue(fields,"BrowserBGGWTop",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.getBgGWTop());
            sqg.appendFieldAndValue(fields,"BrowserBGGroupLeftHtml",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.getBgGroupLeftHtml());
            // Booleans go in as the strings "1" and "0" with the NUMBER type. On read,
            // BrowserSecurity is true only when the stored value equals 1.
            sqg.appendFieldAndValue(fields,"BrowserSecurity",SqlQueryGenerator.VALUE_TYPE_NUMBER,values, configRecord.getBrowserSecurity()?"1":"0");

            // IsPersonalCollection is written as 1 or 0. getRecords filters on
            // IsPersonalCollection = 0 when only real collections are wanted, so the 0 must be
            // kept for ordinary collections.
            sqg.appendFieldAndValue(fields, "IsPersonalCollection", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, configRecord.isPersonalCollection()?"1":"0");
            sqg.appendFieldAndValue(fields, "PcOwnerID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, configRecord.getPcOwnerID());
            sqg.appendFieldAndValue(fields, "PcOwnerUserGroupID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, configRecord.getPcOwnerUserGroupID());
            sqg.appendFieldAndValue(fields, "PcUserGroupMemberPrivs", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, configRecord.getPcUserGroupMemberPrivs());
            sqg.appendFieldAndValue(fields, "PcNonUserGroupMemberPrivs", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, configRecord.getPcNonUserGroupMemberPrivs());

            // The locale columns are named only when the constructor's probe succeeded; otherwise
            // the INSERT would name columns the table does not have.
            if (localeEditingEnabled) {
                sqg.appendFieldAndValue(fields,"LanguageCode",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.languageCode);
                sqg.appendFieldAndValue(fields,"CountryCode",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.countryCode);
            }

            // add the two optional fields.
            if (copyrightStatementExists){
            	sqg.appendFieldAndValue(fields,"CopyrightStatement",SqlQueryGenerator.VALUE_TYPE_STRING,values, configRecord.getCopyrightStmt());
            }
            if (forceCollectionNameExists){
            	// Stored as 1 or 0 from forceCollectionName(), and read back with getBooleanField.
            	sqg.appendFieldAndValue(fields,"ForceCollectionNameDisplay",SqlQueryGenerator.VALUE_TYPE_NUMBER,values, configRecord.forceCollectionName()?"1":"0");
            }

            // createdTimestamp is inserted as a quoted string literal, so its text must already be
            // in a form the database accepts for this column.
            sqg.appendFieldAndValue(fields,"CreatedTimestamp", SqlQueryGenerator.VALUE_TYPE_STRING, values, configRecord.createdTimestamp);

            // The finished statement has the form INSERT INTO IRCOLLECTIONCONFIGURATIONINFO
            // (UniqueCollectionID, InstitutionID, ...) VALUES (v1, 'v2', ...), with one value per
            // column added above.
            dbc.setQuery("INSERT INTO IRCOLLECTIONCONFIGURATIONINFO (" + fields.toString() + ")" +
                                        " VALUES (" + values.toString() + ")");
            debugOut("Insert config query query: \n" + dbc.getQuery(), 3);
            // A negative row count becomes an exception so that it takes the same logged,
            // early-return path as a driver error. The profile move below then never runs.
            if (dbc.runUpdateQuery() < 0)
                throw new Exception("The configuration row was not inserted.");
            dbc.close();
        }catch (Exception e) {
        	// A failed insert is logged and is not rethrown, and the profile move below is
        	// skipped.
        	debugOut("Exception in doInsert(): " + e);
        	return;
        }

        // if the collection ID changed from 0 to a generated value, move the profiles that belong to
        // collection 0 over to the new collection ID and delete the old copies

        try {
            // The record is cast again because the earlier variable lives only in the first try
            // block. A null originalCollectionID throws NullPointerException here, which is caught
            // below.
            CollectionServerConfiguration configRecord = (CollectionServerConfiguration) record;
	        // Worked case: originalCollectionID is "0" and collectionID is now "42". Every profile
	        // of collection 0 is committed with collectionId 42, then set back to 0 and deleted,
	        // so only the copies under 42 remain. If both values are "0", or the original was not
	        // "0", nothing moves.
	        if ( 	configRecord.originalCollectionID.equals("0") &&
	        		!configRecord.collectionID.equals("0") ) {
	            // parseInt throws NumberFormatException for a non-numeric ID. That exception is
	            // logged by the catch below, and no profile is moved.
	            int oldCollID = Integer.parseInt(configRecord.originalCollectionID);
	            int newCollID = Integer.parseInt(configRecord.collectionID);
	            // serverConnector is inherited. The cast assumes this handler was built with a
	            // CollectionServerConnector, and a different connector type ends up in the catch
	            // below.
	            List profileRecords = ((CollectionServerConnector) serverConnector).getProfileRecords(oldCollID);
	            CollectionServerProfile profileRecord = null;
	            for (int i = 0; i < profileRecords.size(); i++) {
	            	profileRecord = (CollectionServerProfile) profileRecords.get(i);
	            	// The same profile object is used for both the commit and the delete. The
	            	// commit must run while collectionId holds the new ID, and only afterwards is
	            	// the ID reset for the delete.
	            	profileRecord.collectionId = newCollID;
	        		((CollectionServerConnector) serverConnector).commitRecord(profileRecord);
		            // The ID is reset to the old value so that deleteRecord targets the row under
		            // collection 0. After the loop, the in-memory profile objects still carry the
		            // old ID.
		            profileRecord.collectionId = oldCollID;
		        	((CollectionServerConnector) serverConnector).deleteRecord(profileRecord);
	            }
	        }
        } catch (Exception e) {
			// If an exception stops the loop partway, profiles handled before it stay under the
			// new ID and the rest stay under 0.
			debugOut("doInsert(): caught exception trying to update collection ID for new profile: \n" + InsightUtilities.getStackTrace(e));
        }

    } // end doInsert

    /**
     * Deletes the row by the original identifier triple, which is the keys the record was loaded
     * with. A record whose identifiers were edited therefore still removes its own stored row and
     * not a row under the new keys.
     */
    public void doDelete(DatabaseRecord record) {
    	try{
            String newInstId = ((CollectionServerConfiguration) record).institutionID;
            String newCollId = ((CollectionServerConfiguration) record).collectionID;
            String newVcId   = ((CollectionServerConfiguration) record).vcID;

            String instId = ((CollectionServerConfiguration) record).originalInstitutionID;
            String collId = ((CollectionServerConfiguration) record).originalCollectionID;
            String vcId   = ((CollectionServerConfiguration) record).originalVcID;
            DatabaseConnector dbc = getDatabaseConnector();

            // Each identifier is passed through escapeSql so that a quote inside a value cannot
            // end the SQL literal early. For example, a'b is sent as 'a''b'.
            dbc.setQuery("DELETE FROM IRCOLLECTIONCONFIGURATIONINFO WHERE " +
                         "(InstitutionID = '" + escapeSql(instId) + "' AND CollectionID = '" + escapeSql(collId) + "' AND VCID = '" + escapeSql(vcId) + "')");
            debugOut("deleteConfigurationQuery query: \n" + dbc.getQuery(), 3);
            // The row count is not checked, so a delete that matches no row finishes without any
            // log message.
            dbc.runUpdateQuery();
            dbc.close();
        }catch (Exception e) {
        	// Failures, including a wrong record type, are only logged; the caller gets no sign
        	// that the delete did not happen.
        	debugOut("Exception in doDelete(): " + e );
        }
    } // end doDelete

    /**
     * Lists every configuration row, personal collections included, with no unique-ID filter.
     */
    public Vector getRecords() {
        return getRecords(null, false);
    }

    /** get a vector of CollectionServerConfiguration objects.  if uniqueCollID is set, then only the config record
     *  for that uniqueCollID will be returned.  if true is passed in for bRealCollsOnly, then personal collections
     *  are left out and a single 'Personal Collections' entry is added instead */
    public Vector getRecords(Integer uniqueCollId, boolean bRealCollsOnly) {

    	debugOut("in getRecords()");

        // Records are copied into this vector only after all rows are read. An exception anywhere
        // in the loop therefore leaves it empty, and the empty vector is what the caller receives.
        Vector returnVector = new Vector();

       	try{

        	Hashtable hash;
        	CollectionServerConfiguration newRecord;

            // use a Hashtable to filter out duplicate records.
            Hashtable allRecords = new Hashtable();


        	DatabaseConnector 	dbc    		= getDatabaseConnector();
        	SqlQueryGenerator	p_sqg  		= getQueryGenerator();

            // Selecting * brings back the optional columns whenever they exist, so the flag checks
            // below only decide whether to read them.
            p_sqg.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, "*");
            // uniqueCollId is an Integer, so it is concatenated without quotes. A null value adds
            // no filter.
            if (uniqueCollId != null) p_sqg.appendToWhere("UniqueCollectionID = " + uniqueCollId);
            // This excludes personal collections at the SQL level. A single pseudo-entry named
            // Personal Collections is added after the loop instead.
            if (bRealCollsOnly) p_sqg.appendToWhere("IsPersonalCollection = 0");
            // Rows arrive sorted by InstitutionID. The returned vector follows the enumeration
            // order of the Hashtable, not this sort.
            p_sqg.addOrderBy("IRCOLLECTIONCONFIGURATIONINFO", "InstitutionID");

            dbc.setQuery(p_sqg.getQuery());

            debugOut("Configurations query: \n" + dbc.getQuery(), 3);
            dbc.runQuery();

            if (dbc.more()) {

                while (dbc.more()) {

                    // The unique ID is read before the other fields because it is needed later to
                    // look up the Collection node and to build the record.
                    Integer uniqueId = new Integer(dbc.getIntegerFieldByName("UniqueCollectionID"));
					// Each row gets a new hashtable. A column that is NULL produces no key at all,
					// because putInHashTable drops null values.
					hash = new Hashtable();

					putInHashTable(hash,"institutionID",dbc.getFieldByName("InstitutionID"));
					putInHashTable(hash,"collectionID",dbc.getFieldByName("CollectionID"));
					putInHashTable(hash,"vcID",dbc.getFieldByName("VCID"));
					putInHashTable(hash,"collectionName",dbc.getFieldByName("CollectionName"));
					putInHashTable(hash,"initialActivity",new Integer(dbc.getIntegerFieldByName("InitialActivity")));
					putInHashTable(hash,"initialGroupOpen",dbc.getFieldByName("InitialGroupOpen"));
					putInHashTable(hash,"nativeStandardID",new Integer(dbc.getIntegerFieldByName("NativeStandardID")));
					putInHashTable(hash,"displayArtistStories", new Integer(dbc.getIntegerFieldByName("DisplayArtistStories")));
					putInHashTable(hash,"verticalBarX",new Integer(dbc.getIntegerFieldByName("VerticalBarX")));
					putInHashTable(hash,"horizontalBarY",new Integer(dbc.getIntegerFieldByName("HorizontalBarY")));
					putInHashTable(hash,"backgroundColorR",new Integer(dbc.getIntegerFieldByName("BackgroundColorR")));
					putInHashTable(hash,"backgroundColorG",new Integer(dbc.getIntegerFieldByName("BackgroundColorG")));
					putInHashTable(hash,"backgroundColorB",new Integer(dbc.getIntegerFieldByName("BackgroundColorB")));
					putInHashTable(hash,"userCollection",new Integer(dbc.getIntegerFieldByName("UserCollection")));
					putInHashTable(hash,"largeThumbnailThreshold",new Integer(dbc.getIntegerFieldByName("LargeThumbnailThreshold")));
					putInHashTable(hash,"defaultViewResolution",new Integer(dbc.getIntegerFieldByName("DefaultViewResolution")));
					putInHashTable(hash,"groupTopInset",new Integer(dbc.getIntegerFieldByName("GroupTopInset")));
					putInHashTable(hash,"groupLeftInset",new Integer(dbc.getIntegerFieldByName("GroupLeftInset")));
					putInHashTable(hash,"groupSpacingH",new Integer(dbc.getIntegerFieldByName("GroupSpacingH")));
					putInHashTable(hash,"groupSpacingV",new Integer(dbc.getIntegerFieldByName("GroupSpacingV")));
					putInHashTable(hash,"menuXPosition",new Integer(dbc.getIntegerFieldByName("MenuXPosition")));
					putInHashTable(hash,"maximumWindows",new Integer(dbc.getIntegerFieldByName("MaximumWindows")));
					putInHashTable(hash,"interWindowSpacing",new Integer(dbc.getIntegerFieldByName("InterWindowSpacing")));
					putInHashTable(hash,"minImageWindowSizeWidth",new Integer(dbc.getIntegerFieldByName("MinImageWindowSizeWidth")));
					putInHashTable(hash,"minImageWindowSizeHeight",new Integer(dbc.getIntegerFieldByName("MinImageWindowSizeHeight")));
					// The column name spelling must match the one written in doInsert; the
					// hashtable key uses the spelling dragSpeedCoefficient.
					putInHashTable(hash,"dragSpeedCoefficient",new Integer(dbc.getIntegerFieldByName("DragSpeedCoeffecient")));
					putInHashTable(hash,"initialGroupROnly",new Integer(dbc.getIntegerFieldByName("InitialGroupROnly")));
					putInHashTable(hash,"helpGroup",dbc.getFieldByName("HelpGroup"));
					putInHashTable(hash,"helpImage",dbc.getFieldByName("HelpImage"));
					putInHashTable(hash,"simultaneousIWLoads",new Integer(dbc.getIntegerFieldByName("SimultaneousIWLoads")));
					putInHashTable(hash,"simultaneousGWLoads",new Integer(dbc.getIntegerFieldByName("SimultaneousGWLoads")));
					putInHashTable(hash,"remoteLaunchBaseURL",dbc.getFieldByName("RemoteLaunchBaseURL"));
					putInHashTable(hash,"remoteLaunchHyperlinkTemplate",dbc.getFieldByName("RemoteLaunchHyperlinkTemplate"));
					putInHashTable(hash,"macWidthAdjustment",new Integer(dbc.getIntegerFieldByName("MacWidthAdjustment")));
					putInHashTable(hash,"bgUrl",dbc.getFieldByName("BGURL"));
					putInHashTable(hash,"fastScaling", new Integer(dbc.getIntegerFieldByName("FastScaling")));
					putInHashTable(hash,"shortDescription",dbc.getFieldByName("ShortDescription"));
					putInHashTable(hash,"longDescriptionUrl",dbc.getFieldByName("LongDescriptionURL"));

					putInHashTable(hash,"thumbCacheProfileId",new Integer(dbc.getIntegerFieldByName("ThumbCacheProfileID")));

					// The thumbnail and sort field IDs are stored as Integers here, although
					// doInsert writes them as strings.
					putInHashTable(hash,"thumbnail1FieldID",new Integer(dbc.getIntegerFieldByName("ThumbnailDataField1")));
					putInHashTable(hash,"thumbnail2FieldID",new Integer(dbc.getIntegerFieldByName("ThumbnailDataField2")));
					putInHashTable(hash,"thumbnail3FieldID",new Integer(dbc.getIntegerFieldByName("ThumbnailDataField3")));
					putInHashTable(hash,"thumbnail4FieldID",new Integer(dbc.getIntegerFieldByName("ThumbnailDataField4")));

					putInHashTable(hash,"sort1FieldID",new Integer(dbc.getIntegerFieldByName("DefaultSortField1")));
					putInHashTable(hash,"sort2FieldID",new Integer(dbc.getIntegerFieldByName("DefaultSortField2")));
					putInHashTable(hash,"sort3FieldID",new Integer(dbc.getIntegerFieldByName("DefaultSortField3")));
					putInHashTable(hash,"sort4FieldID",new Integer(dbc.getIntegerFieldByName("DefaultSortField4")));

					putInHashTable(hash,"rtlUrl",dbc.getFieldByName("BrowserRTLURL"));
					putInHashTable(hash,"rtlImage",dbc.getFieldByName("BrowserRTLImage"));
					putInHashTable(hash,"bgLoading",dbc.getFieldByName("BrowserBGLoading"));
					putInHashTable(hash,"bgMenu",dbc.getFieldByName("BrowserBGMenu"));
					putInHashTable(hash,"bgProgressOn",dbc.getFieldByName("BrowserBGProgressOn"));
					putInHashTable(hash,"bgProgressOff",dbc.getFieldByName("BrowserBGProgressOff"));
					putInHashTable(hash,"bgGroupLeft",dbc.getFieldByName("BrowserBGGroupLeft"));
					putInHashTable(hash,"bgGroupLeftNS",dbc.getFieldByName("BrowserBGGroupLeftNS"));
					putInHashTable(hash,"bgGroupRight",dbc.getFieldByName("BrowserBGGroupRight"));
					putInHashTable(hash,"bgGWBottom",dbc.getFieldByName("BrowserBGGWBottom"));
					putInHashTable(hash,"bgGWTop",dbc.getFieldByName("BrowserBGGWTop"));
					putInHashTable(hash,"bgGroupLeftHtml",dbc.getFieldByName("BrowserBGGroupLeftHtml"));
					// True only when the stored value is exactly 1. Any other value, including 2,
					// reads as false.
					putInHashTable(hash,"browserSecurity",new Boolean(dbc.getIntegerFieldByName("BrowserSecurity")==1));

                    // IsPersonalCollection is read with getBooleanField, unlike BrowserSecurity,
                    // which is compared against 1.
                    putInHashTable(hash, "isPersonalCollection", new Boolean(dbc.getBooleanField("IsPersonalCollection")));
                    putInHashTable(hash, "pcOwnerID", new Integer(dbc.getIntegerFieldByName("PcOwnerID")));
                    putInHashTable(hash, "pcOwnerUserGroupID", new Integer(dbc.getIntegerFieldByName("PcOwnerUserGroupID")));
                    putInHashTable(hash, "pcUserGroupMemberPrivs", new Integer(dbc.getIntegerFieldByName("PcUserGroupMemberPrivs")));
                    putInHashTable(hash, "pcNonUserGroupMemberPrivs", new Integer(dbc.getIntegerFieldByName("PcNonUserGroupMemberPrivs")));

                    putInHashTable(hash, "createdTimestamp",dbc.getFieldByName("CreatedTimestamp"));

                    // add locale editing support, if available
                    if (localeEditingEnabled) {
                        // The localeEditingEnabled key is added only when the locale columns
                        // exist. When they do not, the key is missing rather than set to false.
                        putInHashTable(hash,"localeEditingEnabled",new Boolean(true));
                        putInHashTable(hash,"languageCode",dbc.getFieldByName("LanguageCode"));
                        putInHashTable(hash,"countryCode",dbc.getFieldByName("CountryCode"));
                    }

                    // does the 'CopyrightStatement' column exist
                    if (copyrightStatementExists){
                        // The enabled keys follow the same pattern: present and true when the
                        // column exists, and missing otherwise.
                        putInHashTable(hash,"CopyrightStmtEnabled",new Boolean(true));
                        putInHashTable(hash,"CopyrightStatement",dbc.getStringField("CopyrightStatement"));
                    }
                    if (forceCollectionNameExists){
                        putInHashTable(hash,"ForceCollectionNameEnabled",new Boolean(true));
                        putInHashTable(hash,"ForceCollectionNameDisplay",new Boolean(dbc.getBooleanField("ForceCollectionNameDisplay")));
                    }

					// The Collection comes from the administered server's node tree, keyed by the
					// row's unique ID. Any exception thrown by this lookup ends the loop, and the
					// method returns an empty vector.
					Collection coll = ((CollectionServer) serverConnector.getAdministeredServer()).getServerNode().getCollectionNode(uniqueId).getCollection();
					newRecord = new CollectionServerConfiguration(uniqueId, coll, hash);
					// Records are keyed by institution, collection and VC joined with dashes, for
					// example "A-5-1". When two rows produce the same key, the later row replaces
					// the earlier one.
					allRecords.put(newRecord.institutionID + "-" + newRecord.collectionID + "-" + newRecord.vcID, newRecord);

                    // This advances the cursor. Without it, more() would stay true on the same row
                    // and the loop would not end.
                    dbc.next();
				} // end while
            }

            // The connector is closed before the pseudo-entry is added and the table is copied,
            // since neither of those steps uses the database.
            dbc.close();

            // add the 'personal collections' pseudo-coll...
            if (bRealCollsOnly) allRecords.put("personalcollections", new CollectionServerConfiguration("Personal Collections", 0));

            // convert the table of all records to a vector of all records...
            Enumeration all = allRecords.elements();
            while (all.hasMoreElements()) returnVector.addElement(all.nextElement());

            dbc.close();

        }catch (Exception ecx) {
        	// The exception is logged, and the partly read records are dropped; the method still
        	// returns a vector, which is empty in that case.
        	debugOut("Exception in getRecords(): " + ecx + "NOT necessarily a problem.");
        }

        return returnVector;
    } // end getRecords


    /**
     * Looks up the row by the record's original identifiers, which is the row as it was when
     * loaded, before any edits to its keys.
     */
    public DatabaseRecord getRecord(DatabaseRecord record) {

    	debugOut("in getRecord()");

        return getTheRecord(((CollectionServerConfiguration) record).originalInstitutionID,
                            ((CollectionServerConfiguration) record).originalCollectionID,
                            ((CollectionServerConfiguration) record).originalVcID);
    } // end getRecord

    /**
     * Looks up the row by the record's current identifiers. After an insert or a key change, this
     * finds the row under its new institution, collection and VC values.
     */
    public DatabaseRecord getUpdatedRecord(DatabaseRecord record) {

    	debugOut("in getUpdatedRecord()");

        return getTheRecord(((CollectionServerConfiguration) record).institutionID,
                            ((CollectionServerConfiguration) record).collectionID,
                            ((CollectionServerConfiguration) record).vcID);
    } // end getUpdatedRecord

    /**
     * Returns the configuration for one identifier triple, or null when no row matches or any step
     * throws. Only the first matching row is used, even if the query returns more than one.
     */
    protected DatabaseRecord getTheRecord(String instId, String collId, String vcId){

    	CollectionServerConfiguration newRecord 	= null;

        try{

        	Hashtable hash;
			Collection coll;

            DatabaseConnector 	dbc    		= getDatabaseConnector();
            SqlQueryGenerator	p_sqg  		= getQueryGenerator();

             p_sqg.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, "*");
             // All three identifiers are escaped and quoted. A null identifier is not escaped,
             // because escapeSql returns null unchanged.
             p_sqg.appendToWhere("InstitutionID = '" + escapeSql(instId) + "' AND CollectionID = '" + escapeSql(collId) + "' AND VCID = '" + escapeSql(vcId) + "'");

             dbc.setQuery(p_sqg.getQuery());
             debugOut("Configuration query: \n" + dbc.getQuery(), 3);
            dbc.runQuery();
            // An if is used here rather than a while, so at most one record is built.
            if (dbc.more()) {
            	// The unique ID is read with getIntegerField here, while getRecords reads it with
            	// getIntegerFieldByName.
            	Integer uniqueId = new Integer(dbc.getIntegerField("UniqueCollectionID"));
                hash = new Hashtable();

				putInHashTable(hash,"institutionID",dbc.getFieldByName("InstitutionID"));
				putInHashTable(hash,"collectionID",dbc.getFieldByName("CollectionID"));
				putInHashTable(hash,"vcID",dbc.getFieldByName("VCID"));
				putInHashTable(hash,"collectionName",dbc.getFieldByName("CollectionName"));
				putInHashTable(hash,"initialActivity",new Integer(dbc.getIntegerFieldByName("InitialActivity")));
				putInHashTable(hash,"initialGroupOpen",dbc.getFieldByName("InitialGroupOpen"));
				putInHashTable(hash,"nativeStandardID",new Integer(dbc.getIntegerFieldByName("NativeStandardID")));
				putInHashTable(hash,"displayArtistStories", new Integer(dbc.getIntegerFieldByName("DisplayArtistStories")));
				putInHashTable(hash,"verticalBarX",new Integer(dbc.getIntegerFieldByName("VerticalBarX")));
				putInHashTable(hash,"horizontalBarY",new Integer(dbc.getIntegerFieldByName("HorizontalBarY")));
				putInHashTable(hash,"backgroundColorR",new Integer(dbc.getIntegerFieldByName("BackgroundColorR")));
				putInHashTable(hash,"backgroundColorG",new Integer(dbc.getIntegerFieldByName("BackgroundColorG")));
				putInHashTable(hash,"backgroundColorB",new Integer(dbc.getIntegerFieldByName("BackgroundColorB")));
				putInHashTable(hash,"userCollection",new Integer(dbc.getIntegerFieldByName("UserCollection")));
				putInHashTable(hash,"largeThumbnailThreshold",new Integer(dbc.getIntegerFieldByName("LargeThumbnailThreshold")));
                putInHashTable(hash,"defaultViewResolution",new Integer(dbc.getIntegerFieldByName("DefaultViewResolution")));
				putInHashTable(hash,"groupTopInset",new Integer(dbc.getIntegerFieldByName("GroupTopInset")));
				putInHashTable(hash,"groupLeftInset",new Integer(dbc.getIntegerFieldByName("GroupLeftInset")));
				putInHashTable(hash,"groupSpacingH",new Integer(dbc.getIntegerFieldByName("GroupSpacingH")));
				putInHashTable(hash,"groupSpacingV",new Integer(dbc.getIntegerFieldByName("GroupSpacingV")));
				putInHashTable(hash,"menuXPosition",new Integer(dbc.getIntegerFieldByName("MenuXPosition")));
				putInHashTable(hash,"maximumWindows",new Integer(dbc.getIntegerFieldByName("MaximumWindows")));
				putInHashTable(hash,"interWindowSpacing",new Integer(dbc.getIntegerFieldByName("InterWindowSpacing")));
				putInHashTable(hash,"minImageWindowSizeWidth",new Integer(dbc.getIntegerFieldByName("MinImageWindowSizeWidth")));
				putInHashTable(hash,"minImageWindowSizeHeight",new Integer(dbc.getIntegerFieldByName("MinImageWindowSizeHeight")));
				putInHashTable(hash,"dragSpeedCoefficient",new Integer(dbc.getIntegerFieldByName("DragSpeedCoeffecient")));
				putInHashTable(hash,"initialGroupROnly",new Integer(dbc.getIntegerFieldByName("InitialGroupROnly")));
				putInHashTable(hash,"helpGroup",dbc.getFieldByName("HelpGroup"));
				putInHashTable(hash,"helpImage",dbc.getFieldByName("HelpImage"));
				putInHashTable(hash,"simultaneousIWLoads",new Integer(dbc.getIntegerFieldByName("SimultaneousIWLoads")));
				putInHashTable(hash,"simultaneousGWLoads",new Integer(dbc.getIntegerFieldByName("SimultaneousGWLoads")));
				putInHashTable(hash,"remoteLaunchBaseURL",dbc.getFieldByName("RemoteLaunchBaseURL"));
				putInHashTable(hash,"remoteLaunchHyperlinkTemplate",dbc.getFieldByName("RemoteLaunchHyperlinkTemplate"));
				putInHashTable(hash,"macWidthAdjustment",new Integer(dbc.getIntegerFieldByName("MacWidthAdjustment")));
				putInHashTable(hash,"bgUrl",dbc.getFieldByName("BGURL"));
				putInHashTable(hash,"fastScaling", new Integer(dbc.getIntegerFieldByName("FastScaling")));
				putInHashTable(hash,"shortDescription",dbc.getFieldByName("ShortDescription"));
				putInHashTable(hash,"longDescriptionUrl",dbc.getFieldByName("LongDescriptionURL"));

				putInHashTable(hash,"thumbCacheProfileId",new Integer(dbc.getIntegerFieldByName("ThumbCacheProfileID")));

				putInHashTable(hash,"thumbnail1FieldID",new Integer(dbc.getIntegerFieldByName("ThumbnailDataField1")));
				putInHashTable(hash,"thumbnail2FieldID",new Integer(dbc.getIntegerFieldByName("ThumbnailDataField2")));
				putInHashTable(hash,"thumbnail3FieldID",new Integer(dbc.getIntegerFieldByName("ThumbnailDataField3")));
				putInHashTable(hash,"thumbnail4FieldID",new Integer(dbc.getIntegerFieldByName("ThumbnailDataField4")));

				putInHashTable(hash,"sort1FieldID",new Integer(dbc.getIntegerFieldByName("DefaultSortField1")));
				putInHashTable(hash,"sort2FieldID",new Integer(dbc.getIntegerFieldByName("DefaultSortField2")));
				putInHashTable(hash,"sort3FieldID",new Integer(dbc.getIntegerFieldByName("DefaultSortField3")));
				putInHashTable(hash,"sort4FieldID",new Integer(dbc.getIntegerFieldByName("DefaultSortField4")));

					putInHashTable(hash,"rtlUrl",dbc.getFieldByName("BrowserRTLURL"));
					putInHashTable(hash,"rtlImage",dbc.getFieldByName("BrowserRTLImage"));
					putInHashTable(hash,"bgLoading",dbc.getFieldByName("BrowserBGLoading"));
					putInHashTable(hash,"bgMenu",dbc.getFieldByName("BrowserBGMenu"));
					putInHashTable(hash,"bgProgressOn",dbc.getFieldByName("BrowserBGProgressOn"));
					putInHashTable(hash,"bgProgressOff",dbc.getFieldByName("BrowserBGProgressOff"));
					putInHashTable(hash,"bgGroupLeft",dbc.getFieldByName("BrowserBGGroupLeft"));
					putInHashTable(hash,"bgGroupLeftNS",dbc.getFieldByName("BrowserBGGroupLeftNS"));
					putInHashTable(hash,"bgGroupRight",dbc.getFieldByName("BrowserBGGroupRight"));
					putInHashTable(hash,"bgGWBottom",dbc.getFieldByName("BrowserBGGWBottom"));
					putInHashTable(hash,"bgGWTop",dbc.getFieldByName("BrowserBGGWTop"));
					putInHashTable(hash,"bgGroupLeftHtml",dbc.getFieldByName("BrowserBGGroupLeftHtml"));
					// True only when the stored value equals 1, the same rule as in getRecords.
					putInHashTable(hash,"browserSecurity",new Boolean(dbc.getIntegerFieldByName("BrowserSecurity")==1));

                    putInHashTable(hash, "isPersonalCollection", new Boolean(dbc.getBooleanField("IsPersonalCollection")));
                    putInHashTable(hash, "pcOwnerID", new Integer(dbc.getIntegerFieldByName("PcOwnerID")));
                    putInHashTable(hash, "pcOwnerUserGroupID", new Integer(dbc.getIntegerFieldByName("PcOwnerUserGroupID")));
                    putInHashTable(hash, "pcUserGroupMemberPrivs", new Integer(dbc.getIntegerFieldByName("PcUserGroupMemberPrivs")));
                    putInHashTable(hash, "pcNonUserGroupMemberPrivs", new Integer(dbc.getIntegerFieldByName("PcNonUserGroupMemberPrivs")));

                    putInHashTable(hash, "createdTimestamp",dbc.getFieldByName("CreatedTimestamp"));

                    // add support for locale editing, if available...
                    if (localeEditingEnabled) {
                        // The same conditional keys as in getRecords, so records from both read
                        // paths have the same shape.
                        putInHashTable(hash,"localeEditingEnabled",new Boolean(true));
                        putInHashTable(hash,"languageCode",dbc.getFieldByName("LanguageCode"));
                        putInHashTable(hash,"countryCode",dbc.getFieldByName("CountryCode"));
                    }

                    // add support for the two optional fields: Copyright and ForceCollectionNameField
                    if (copyrightStatementExists){
                        putInHashTable(hash,"CopyrightStmtEnabled",new Boolean(true));
                        putInHashTable(hash,"CopyrightStatement",dbc.getStringField("CopyrightStatement"));
                    }

                    if (forceCollectionNameExists){
                        putInHashTable(hash,"ForceCollectionNameEnabled",new Boolean(true));
                        putInHashTable(hash,"ForceCollectionNameDisplay",new Boolean(dbc.getBooleanField("ForceCollectionNameDisplay")));
                    }

					// If the node lookup throws, newRecord stays null and the caller receives
					// null, the same result as when no row matches.
					coll = ((CollectionServer) serverConnector.getAdministeredServer()).getServerNode().getCollectionNode(uniqueId).getCollection();
					newRecord = new CollectionServerConfiguration(uniqueId, coll, hash);

                // This advance has no effect on the result, because only the first row is read.
                dbc.next();
            } // end if there's a record...

            // Reached only when no exception was thrown; the catch below does not close the
            // connector.
            dbc.close();

        } catch (Exception e) {
        	// The log message names getRecord, but this path is also used by getUpdatedRecord.
        	debugOut("Exception in getRecord(): " + e);
        }

        // The caller must handle null, which means either no matching row or a failure that was
        // logged.
        return newRecord;

    } // end getTheRecord


    public String getNextValidIDQuery() { return "";}

    public void updateMaxIDValue(long maxUniqId) {}

    /** helper method - adds a name-value pair to a hashtable, assuming the value is not null*/
    protected void putInHashTable(Hashtable ht, String key, Object val) {

        // Hashtable.put throws NullPointerException for a null key or value. This guard instead
        // leaves the key out, so a NULL column becomes a missing entry in the record's hashtable.
        if (val != null && key != null) ht.put(key,val);
    }

    /** doubles single quotes so a value can sit inside a quoted SQL literal */
    private static String escapeSql(String value) {
        // Doubles each single quote, so "a'b" becomes "a''b" and stays one SQL literal when placed
        // between quotes. Null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

   /**
    * checks to see if the current connected database is capable of support for locales-related
    * fields in the Configuration records.  if so, set the localeEditingEnabled flag to true
    * before it is used in getRecords
    */
    protected void setLocaleEditingEnabled(DatabaseConnector dbConn) {

        // When the caller passes null, this method gets its own connector. Either way, the
        // connector is closed at the end of the method.
        DatabaseConnector dbc;
        if (dbConn == null) dbc = getDatabaseConnector();
        else dbc = dbConn;

        try {

            SqlQueryGenerator sqg = getQueryGenerator();
            // The probe selects only the two locale columns. If either column is missing, the
            // query fails and the flag is cleared.
            sqg.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, new String[] {"LanguageCode","CountryCode"} );
            dbc.setQuery(sqg.getQuery());
            debugOut("Locale editing support query: " + dbc.getQuery());
            // The flag is set to true before the query runs, so only a thrown exception from
            // running the query or reading either field turns it back to false.
            localeEditingEnabled = true;

            try {

                dbc.runQuery();
                // The values read are thrown away; these calls only test that both columns can be
                // read from the result.
                dbc.getFieldByName("LanguageCode");
                dbc.getFieldByName("CountryCode");

            } catch (Exception ee) {

                // problem running the query or one of the fields would indicate no support...
                debugOut("setLocaleEditingEnabled(): database query failed, so setting localeEditingEnabled=false.");
                // Clearing the flag removes LanguageCode and CountryCode from later inserts and
                // drops the locale keys from records that are read.
                localeEditingEnabled = false;
            }

        } catch (Exception e) {  localeEditingEnabled = false;}

        // This close runs after both try blocks, so it is reached however the probe ended.
        dbc.close();

    } // end setLocaleEditingEnabled
}
