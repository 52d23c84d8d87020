package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.StringCriterionValue;
import com.talrabex.insight.server.links.LinkFieldMapping;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

public class InsightBackendConnector implements InsightBackend
{
	public String	IG_TABLE_ARTIST_STORY = "ArtistStory";
	public String	IG_TABLE_COLLECTION_INFO = "CollectionConfigurationInfo";
	public String	IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";
	public String	IG_TABLE_GROUPS = "Groups";
	public String	IG_TABLE_OBJECTS = "Objects";
	public String	IG_TABLE_VOCABULARY = "Vocabulary";

	/**#cn 1 while an image group is open for editing (writing), 0 if none is open.
	 */
	protected int		imageGroupOpen	= 0;


	/**#cn The groupID of any group currently open for reading, or if one is open for writing
	 *#cn if one isn't open the currently editable temporary group id
	 */
	protected int		groupID		=	0;

	/**#cn Returns whether the currently open image group is read only.
	*/
	protected boolean	readOnly	=	true;

	/**#cn Returns the ID of the group the current group is based on (one level up).
	*/
	protected int		baseGroupID	=	0;

	/**#cn Type of the currently open group.
	*/
	protected int		groupType	=	1;

	/**#cn boolean indicating if SQL should be used to determine if getUniqueList() will be
	*#cn above the specified threshold.  Defaulted to yes.
	*/
	protected boolean	useSqlCountForThreshold = true;

	// The locale of the collection as found via a database query.
	protected Locale collectionLocale = InsightBackendConnector.DEFAULT_LOCALE;

	/**
	 * Returns null when the number of distinct values exceeds threshold, and an empty array when
	 * nothing matches. A threshold of -1 turns the limit off. Callers must tell null apart from an
	 * empty array.
	 */
	public CriterionValue[] getUniqueList( String fieldName, int groupID, int relationship,
										   String comparator, int threshold, boolean keepInCache,
										   Vector linkCodes ){

		//Result columns use underscores in place of spaces, as in "career_start"
		String underscoredFieldName = fieldName.replace( ' ', '_');
		Vector recordsVector	=	new Vector();
		String query;

		boolean threshViolated = false;

		debugOut( "in getUniqueList() with fieldName (underscored) = " + underscoredFieldName );

		DatabaseConnector databaseConnector	= getDatabaseConnector();

		try{
						//setup query for number of rows and run.
			threshViolated = false;
			// The SQL count runs first so that an oversized list is never fetched row by row. It
			// is skipped when the threshold is -1 or useSqlCountForThreshold is false.
			if( threshold > -1 && useSqlCountForThreshold ){
				int records = getUniqueListCount( fieldName, groupID, relationship, comparator );

				//If the records are greater than the threshold
				if( records > threshold  ){
					threshViolated	=	true;
				}
			}

			//If the threshold hasn't been violated, match against the query.
			//No need to pull it if it's over the specified threshold.
			if( !threshViolated ){

				//setup the query and run.
				query	=	getUniqueListQuery( fieldName, groupID, relationship, comparator );
				databaseConnector.setQuery( query );

				debugOut( "getUniqueList query is:\n" + databaseConnector.getQuery() );
				databaseConnector.runQuery();

				if( databaseConnector.more() ){
					int		recordCount	=	0;
					CriterionValue		value		=	null;

					//add each value in to teh vector for returning. check for null and check for dupe
					while( databaseConnector.more() ){
						value = new StringCriterionValue( databaseConnector.getFieldByName(underscoredFieldName) );

						// Empty values are dropped, so they never count toward the threshold.
						if( value != null  && !value.isEmpty() ){
							//Check for dupes.
							if( !recordsVector.contains(value) ){
								recordsVector.addElement( value );
								recordCount++;
							}
						}

						databaseConnector.next();
					}

					debugOut( recordCount + " elements found." );
				}
			}
		} catch( Exception exc) {
			debugOut( "Exception in getUniqueList(): " + exc);
		}

		// Runs after the catch, so the connector is closed even when the count or the fetch throws
		// an Exception.
		databaseConnector.close();

		//If the threshold was not violated AND the records were somehow greater than the threshold
		//then the threshold has been violated.
		if( !threshViolated && threshold > -1 && recordsVector.size() > threshold ){
			threshViolated = true;
		}

		//If after all this, the threshold has still not surpassed the threshold, then it's safe
		//to convert into a CriterionValue array
		CriterionValue[] toReturn	=	null;
		if(!threshViolated){
			toReturn = new CriterionValue[recordsVector.size()];
			recordsVector.copyInto( toReturn );
		}

		return toReturn;

	}//getUniqueList( String, int, int, String, int, boolean, Vector)


	/**#cn Same as below, without link codes.
	*/
	public CriterionValue[] getUniqueList( FieldMapping fm, int groupID,
										   int relationship, String comparator, int threshold ){

	 	return getUniqueList( fm, groupID, relationship, comparator, threshold, null );

	}

	/**#cn Same as below, without the cache flag.
	*/
	public CriterionValue[] getUniqueList( FieldMapping fm, int groupID,
										   int relationship, String comparator, int threshold
										   , Vector linkCodes ){

	 	return getUniqueList( fm, groupID, relationship, comparator, threshold, false, linkCodes );

	}

	//Get count and then get list.
	public CriterionValue[] getUniqueList(FieldMapping fm, int groupID,
										  int relationship, String comparator,
										  int threshold, boolean keepInCache, Vector linkCodes ){

		Vector		totalResults	=	new Vector();
		//For every thing in the field mapping
		Vector		fields			=	fm.getFinalFields();
		Field		f				=	null;
		CriterionValue[]		results			=	null;
		boolean 			thresholdViolated = false;

		//Take care of Link Field Mappings
		if( fm instanceof LinkFieldMapping ){

			//If the threshold has not been violated by the SQL record count, then
			//go through with the query to populate the CVs.
			thresholdViolated = threshold > -1 && useSqlCountForThreshold && getUniqueListCount( fm, groupID
							, relationship, comparator,linkCodes) > threshold;

			//As long as the threshold hasn't been violated, populate the CVs.  Skip if so.
			if( !thresholdViolated ){

				//Just get the list w/ one query.
				DatabaseConnector dbConnector = getDatabaseConnector();
				dbConnector.setQuery( getUniqueListQuery( fm, groupID, relationship, comparator, linkCodes ));
				debugOut( "Unique Link List Query:\n" + dbConnector.getQuery() );

				dbConnector.runQuery();

				//Var used for checking for repeat values.
				CriterionValue value = null;
				// A TreeMap with natural ordering throws NullPointerException on a null key. A
				// null column value therefore lands in the per-row catch, is logged, and that row
				// is skipped.
				Map dupeValueChecker = new TreeMap();
				while( dbConnector.more() ){
					try{
						//Add only if not already in the results
						String fieldValue = dbConnector.getFieldByName( fm.fieldName );

						// Deduplication is on the raw string before the empty check, so an empty
						// value is looked at only once.
						if( !dupeValueChecker.containsKey(fieldValue) ){
							dupeValueChecker.put( fieldValue, fieldValue );

							//check for null and empty
							value = new StringCriterionValue( fieldValue );

							if( value != null  && !value.isEmpty() ){
								totalResults.addElement( value );
							}
						}
					} catch( Exception exc ){
						debugOut( "Caught exception while retrieving results"
								+ " in getUniqueList():\n"
								+ InsightUtilities.convertStackTraceToString( exc ) );
					}

					//Advance to next Record.
					dbConnector.next();
				}

				debugOut( totalResults.size() + " elements found.");

				dbConnector.close();
			}
		} else { //Take care of regular Field Mappings
			// Each final field is queried separately with the same threshold. The results are
			// concatenated without removing values that repeat across fields.
			if( fields != null ){
				//for every field get the unique list and then add it
				//into the Vector
				for( int i = 0; i < fields.size(); i++){

					f	= (Field) fields.elementAt(i);

					//If the field was retrieved
					if( f != null ){
						//Get the array of results
						results	=	getUniqueList( f.fieldName, groupID, relationship, comparator, threshold, null);
						// A null from any one field means that field alone passed the threshold.
						// The loop stops and the whole call returns null.
						if( results == null ){
							thresholdViolated = true;
							break;
						}

						//Cycle through and add to master vector.
						for( int j = 0; j < results.length; j++){
							totalResults.addElement( results[j] );
						}
					}
				}
			}
		}

		//If the threshold was not violated AND the total results surpass the threshold
		//then the treshold is violated.
		if( !thresholdViolated && threshold > -1  && totalResults.size() > threshold  ){
			thresholdViolated = true;
		}

		//If after all this, the threshold has still not surpassed the threshold, then it's safe
		//to convert into a CriterionValue array
		CriterionValue[] toReturn	=	null;
		if(!thresholdViolated){
			toReturn = new CriterionValue[ totalResults.size() ];
			totalResults.copyInto( toReturn );
		}

		return toReturn;

	}//getUniqueList( FieldMapping )

	/**#cn Gets all artists in the current group; null if no group is set.
	 */
	public CriterionValue[] getArtistList(){
		// A groupID of 0 means no group is set. Only this method checks it; getCategoryList passes
		// 0 through.
		if( groupID != 0 )
			return getUniqueList( "Artist", groupID );
		else
			return null;
	}

	/**#cn Wrapper for getUniqueList( fieldName, groupID ).  Gets all categories.
	 */
	public CriterionValue[] getCategoryList(){
		return getUniqueList( "Category", groupID );
	}

	/**#cn Takes an artist name and returns that artist's information.
	 *#cn Reads the story from the artist story table.
	 */
	public String getArtistInformation( String artistName ){

		debugOut("in getArtistInformation() for " + artistName);

		String					story			=	null;
		DatabaseConnector		databaseConnector	= getDatabaseConnector();
		SqlQueryGenerator		queryGenerator	=	getQueryGenerator();

		try{
			// Story comes from ArtistStory joined to Objects on ArtistID, filtered by the
			// Objects.Artist name. Only the first matching row is read.
			queryGenerator.addTable( IG_TABLE_ARTIST_STORY, null, "Story" );
			queryGenerator.addTable( IG_TABLE_OBJECTS, null, new String[0] );
			queryGenerator.addJoin( IG_TABLE_ARTIST_STORY, IG_TABLE_OBJECTS,
								new String[]{"ArtistID"}, 0 );

			queryGenerator.appendToWhere( IG_TABLE_OBJECTS + ".Artist"
						+ " = " + prepStringForQuery( artistName ) );

			databaseConnector.setQuery( queryGenerator.getQuery() );
			databaseConnector.runQuery();

			if ( databaseConnector.more() ){
				story = databaseConnector.getFieldByName( "Story" );
			}

		} catch( Exception exc) {
			debugOut("Exception in getArtistInformation(): " + exc);
		}

		databaseConnector.close();

		// Never returns null, so getArtistInformationWrap can always tokenize the result.
		if( story == null )
			return "No information available for " + artistName + ".";
		else
			return story;
	}

	/**#cn Returns the artist information with each line
	 *#cn wrapped in an html paragraph, <p>
	 */
	public String getArtistInformationWrap( String artistName ){

		String artistInfo = getArtistInformation( artistName );

		StringBuffer returnedInfo = new StringBuffer();
		// StringTokenizer merges runs of delimiters, so "\r\n" and blank lines do not produce
		// empty paragraphs. A story made only of line breaks yields an empty string.
		StringTokenizer st = new StringTokenizer( artistInfo, "\n\f\r" );

		while( st.hasMoreTokens() ){

			returnedInfo.append( "<p>" + escapeHtml( st.nextToken() ) + "</p>" );
		}

		return returnedInfo.toString();

	}

	/**#cn Replaces HTML special characters with their entities.
	 */
	private static String escapeHtml( String text ){
		StringBuffer sb = new StringBuffer( text.length() );
		for( int i = 0; i < text.length(); i++ ){
			char c = text.charAt( i );
			switch( c ){
				case '&': sb.append( "&amp;" ); break;
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				case '"': sb.append( "&quot;" ); break;
				case '\'': sb.append( "&#39;" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}

	//SETTING VOCABULARY//SETTING VOCABULARY//SETTING VOCABULARY//SETTING VOCABULARY//SETTING VOCABULARY
	//SETTING VOCABULARY//SETTING VOCABULARY//SETTING VOCABULARY//SETTING VOCABULARY//SETTING VOCABULARY
	//SETTING VOCABULARY//SETTING VOCABULARY//SETTING VOCABULARY//SETTING VOCABULARY//SETTING VOCABULARY
	//SETTING VOCABULARY//SETTING VOCABULARY//SETTING VOCABULARY//SETTING VOCABULARY//SETTING VOCABULARY
	//SETTING VOCABULARY//SETTING VOCABULARY//SETTING VOCABULARY//SETTING VOCABULARY//SETTING VOCABULARY

	/**#cn Gets vocabulary for a table and field.
	 */
	public Vector getVocabulary( String tableName, String fieldName ){

		DatabaseConnector			databaseConnector		=	getDatabaseConnector();
		getQueryGenerator();
		Vector			resultsVector    =   new Vector();


		try{

			// Values come back sorted by VocabValue and are added in that order.
			String vocabQuery = "SELECT VocabValue FROM " + IG_TABLE_VOCABULARY
				+ " WHERE ((FieldName = " + prepStringForQuery( fieldName ) + ")"
				+ " AND (TableName = " + prepStringForQuery( tableName ) + "))"
				+ " ORDER BY VocabValue";

			databaseConnector.setQuery( vocabQuery );

			debugOut( IG_TABLE_VOCABULARY + " query is\n"
					+ databaseConnector.getQuery() );

			databaseConnector.runQuery();

			while( databaseConnector.more() ){

				resultsVector.addElement( databaseConnector.getFieldByName( "VocabValue" ) );
				databaseConnector.next();

			}
		} catch ( Exception exc ){
			debugOut( "Exception in getVocabulary(): " + exc );
		}

		databaseConnector.close();

		return resultsVector;
	}

	/**#cn Add table, field, value into the database.
	 */
	public void addVocabulary( String tableName, String fieldName, String value ){

		DatabaseConnector databaseConnector	=	getDatabaseConnector();

		try{

			databaseConnector.setQuery( "INSERT INTO " + IG_TABLE_VOCABULARY
					+ " (TableName, FieldName, VocabValue)"
					+ " VALUES (" + prepStringForQuery( tableName )
					+ ", " + prepStringForQuery( fieldName )
					+ ", " + prepStringForQuery( value )
					+ ");");

			debugOut( "Adding vocabulary with the following query:\n"
					+ databaseConnector.getQuery() );

			// Failures are only logged, so the caller cannot tell whether the row was inserted.
			databaseConnector.runUpdateQuery();

		} catch( Exception exc ){
			debugOut("Exception in addVocabulary(): " + exc);
		}

		databaseConnector.close();
	}

	/**#cn Removes table, field, value from the database.
	 */
	public void removeVocabulary( String tableName, String fieldName, String value ){

		DatabaseConnector 	databaseConnector	= 	getDatabaseConnector();

		try{

			databaseConnector.setQuery( "DELETE FROM " + IG_TABLE_VOCABULARY
										+ " WHERE ((FieldName = " + prepStringForQuery( fieldName ) + ")"
										+ " AND (TableName = " + prepStringForQuery( tableName ) + ")"
										+ " AND (VocabValue = " + prepStringForQuery( value ) + "))"
										+ ";");

			debugOut( "Removing vocabulary with the following query:\n"
					+ databaseConnector.getQuery() );

			// Deletes every row matching all three columns, which includes duplicates.
			databaseConnector.runUpdateQuery();
		} catch( Exception exc ){
			debugOut( "Exception in removeVocabulary(): " + exc);
		}

		databaseConnector.close();
	}

	/**#cn Given a key, returns the UniqueCollectionID for the set of unique key items.
	*/
	public Integer getUniqueCollectionID( CollectionKey key ){

		DatabaseConnector connector = getDatabaseConnector();
		SqlQueryGenerator query = getQueryGenerator();
		Integer uniqueCollectionID	= null;

		try{

			String cID	= key.getCollectionID();
			String iID	= key.getInstitutionID();
			String vcID	= key.getVCID();

			query.addTable( "IRCOLLECTIONCONFIGURATIONINFO", null, "UniqueCollectionID" );
			query.appendToWhere( "CollectionID = " + prepStringForQuery(cID)
				+ " AND InstitutionID = " + prepStringForQuery(iID)
				+ " AND VCID = " + prepStringForQuery( vcID ));

			connector.setQuery( query.getQuery() );
			connector.runQuery();

			// If several rows match the key, the last one read wins. If none match, the result
			// stays null.
			while( connector.more() ){

				uniqueCollectionID	= new Integer( connector.getIntegerFieldByName("UniqueCollectionID") );
				connector.next();

			}

		} catch( Exception exc ){
			debugOut("Exception in getUniqueCollectionID():\n"
					  + InsightUtilities.getStackTrace( exc ) );
		} finally {
			if( connector != null ){
				connector.close();
			}
		}

		return uniqueCollectionID;
	}

	/**#cn  Returns the locale of the collection as found in the database.
	*/
	public Locale getCollectionLanguage(){

		DatabaseConnector databaseConnector = getDatabaseConnector();

		SqlQueryGenerator queryGenerator = getQueryGenerator();
		Locale theLocale = null;

		try{

			debugOut( "in getCollectionLanguage()." );

			//Add these values, in this order.
			queryGenerator.addTable( IG_TABLE_COLLECTION_INFO, null, new String[]{
									"LanguageCode",
									"CountryCode"
									} );

			databaseConnector.setQuery( queryGenerator.getQuery() );
			debugOut( "Get collection language query:\n" + databaseConnector.getQuery() );

			databaseConnector.runQuery();

			// Only the first row of the configuration table is used, and it also updates
			// collectionLocale.
			if( databaseConnector.more() ){
				theLocale = new Locale( databaseConnector.getFieldByName("LanguageCode"),
										databaseConnector.getFieldByName("CountryCode") );
				collectionLocale = theLocale;
			}
			else{
				// Set to get system default if not found.
				String countryCode = System.getProperty("user.region") != null
					? System.getProperty("user.region")
					: System.getProperty("user.country","US");
				theLocale = new Locale( System.getProperty("user.language","en"), countryCode );
				collectionLocale = theLocale;
			}

		} catch( Exception exc ){
			// An exception falls back to the same system-property locale, so this method never
			// returns null.
			debugOut("Exception in getCollectionLanguage(): " + exc);
			// Set to get system default if exception occured.
			String countryCode = System.getProperty("user.region") != null
					? System.getProperty("user.region")
					: System.getProperty("user.country","US");
			theLocale = new Locale( System.getProperty("user.language","en"), countryCode );
			collectionLocale = theLocale;
		}

		debugOut( "Collection Server Locale is:  " + theLocale );
		databaseConnector.close();

		return theLocale;
	}

	/**#cn   Given the name of a standard, returns
	 * #cn the description URL for that standard.
	*/
	public String getStandardDescription( String standardName ){

		DatabaseConnector databaseConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator	=	getQueryGenerator();
		// An empty string means the standard was not found, and null means the query threw.
		// Callers can distinguish the two.
		String toReturn = new String();


		try {

			debugOut( "in getStandardDescription()." );
			String table = "SLSTANDARDSLOOKUP";

			queryGenerator.addTable( table
					, null, "StandardDescriptionURL" );

			//Appending these appends with AND
			queryGenerator.appendToWhere( "StandardName = "
									+ prepStringForQuery(standardName) );

			//Run the query
			databaseConnector.setQuery( queryGenerator.getQuery() );
			debugOut( "getStandardDescription query is:\n"
					+ databaseConnector.getQuery() );

			//if a description URL is found, place it in the toReturn String.
			databaseConnector.runQuery();
			if( databaseConnector.more() ){

				toReturn = databaseConnector.getFieldByName("StandardDescriptionURL");

			}

		} catch( Exception exc ){
			debugOut("Exception in getStandardDescription(): " + exc);
			toReturn = null;
		}

		databaseConnector.close();

		return toReturn;
	}


	/**
	 * Returns a list of virtual collections available, based upon
	 * an optional UniqueCollectionID
	 **/
	public List getVirtualCollectionList(Integer uniqueCollectionID) {
		List groups = new Vector(0);
		DatabaseConnector connector = getDatabaseConnector();
		try {
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable( IG_TABLE_GROUPS,
							null,
							new String[]{ "GroupID", "Name", "VCID"} );
			// Type-1 groups whose VCID is "NA" are the collections that getCollectionList returns.
			// They are excluded below, so only virtual collections remain.
			query.appendToWhere( "GroupType = 1" );
			if(uniqueCollectionID != null) {
				query.appendToWhere( "UniqueCollectionID = "
									+ uniqueCollectionID );
			}

			query.addOrderBy(IG_TABLE_GROUPS, "Name");
			connector.setQuery(query.getQuery());
			connector.runQuery();

			if (connector.more()) {
				while(connector.more()) {
					String strGroupName = connector.getStringField("Name");
					String vcID = connector.getStringField("VCID");

					if(
					(strGroupName != null)
					&& !vcID.equals("NA")
					) {
						GroupInformation gi = new GroupInformation();
						gi.setGroupName(strGroupName);
						gi.setGroupID(connector.getIntegerField("GroupID"));
						gi.setVcID(vcID);
						// add the group name to the list
						groups.add(gi);
					}
					connector.next();
				}
			}
		} catch (Exception e) {
			debugOut("Exception in getAbstractGroupList():\n"
					+ InsightUtilities.getStackTrace(e));
		}
		connector.close();
		return groups;
	} // getVirtualCollectionList()
	
	/**
	 * Returns a list of groups available, based upon an optional UniqueCollectionID
	 **/
	public List getGroupList(Integer uniqueCollectionID, String vcID) {
		// Type 2 is the group type listed here, always limited to the given VCID.
		return getAbstractGroupList(2, vcID, uniqueCollectionID);
	}

	/**
	 * Returns a list of collections available, NO CONSTRAINT ON UNIQUECOLLECTIONID OR VCID!
	 * List is ordered by group name.
	 **/
	public List getCollectionList() {
		// VCID "NA" together with type 1 selects collections. No UniqueCollectionID filter is
		// applied.
		return getAbstractGroupList(1, "NA", null);
	}

	/**
	 * Returns a list of groups based upon GroupType and VCID,
	 * based upon an optional unique collection ID
	 **/
	protected List getAbstractGroupList(int type, String vcID, Integer uniqueCollectionID) {
		List groups = new Vector(0);
		DatabaseConnector connector = getDatabaseConnector();
		try {
			SqlQueryGenerator query = getQueryGenerator();

			query.addTable( IG_TABLE_GROUPS,
				null,
				new String[]{ "GroupID", "Name"} );

			// Every condition appended here is ANDed. uniqueCollectionID is added only when it is
			// non-null.
			query.appendToWhere("GroupType = " + type);
			query.appendToWhere("VCID = " + prepStringForQuery(vcID));

			if(uniqueCollectionID != null)
			{
				query.appendToWhere("UniqueCollectionID = "
									+ uniqueCollectionID);
			}
			query.addOrderBy(IG_TABLE_GROUPS, "Name");
			connector.setQuery(query.getQuery());
			connector.runQuery();

			if (connector.more()) {
				while(connector.more()) {
					String strGroupName = connector.getStringField("Name");
					if(strGroupName != null) {
						GroupInformation gi = new GroupInformation();
						gi.setGroupName(strGroupName);
						gi.setGroupID(connector.getIntegerField("GroupID"));

						// add the group name to the list
						groups.add(gi);
					}
					connector.next();
				}
			}
		} catch (Exception e) {
			debugOut("Exception in getAbstractGroupList():\n"
					+ InsightUtilities.getStackTrace(e));
		}
		connector.close();
		return groups;
	} // getAbstractGroupList()

	/**#cn Attempts to open a new group for writing from scratch.
	 * #cn returns == -1 - new group opened untitled.
	 * #cn return   -4 - unable to get a new group id from the DB.
	 * #cn returns  -6 - failed because another image group is already open for writing.
	 */

	public int newGroup(Integer uniqueCollectionID, String vcID ) {

		debugOut("creating new group");

		//Do not attempt to open a group for editing
		//if another group is open for editing.
		if( imageGroupOpen == 0 ){

			// An ID of 0 or less is treated as failure, and -4 is returned without touching any
			// state.
			int newID = getNextGroupId();


			debugOut("new group ID = " + newID);

			if (newID >0)
			{
				// The created and last-modified timestamps start with the same value.
				String timestamp = new SimpleDate().get();

				//Now attempt to insert this row into the groups table
				quickUpdate(	"INSERT INTO " + IG_TABLE_GROUPS
							+ " (GroupID, Name, GroupType, VCID, UniqueCollectionID,"
							+ " CreatedTimestamp, LastModifiedTimestamp)"
							+ " VALUES ("
							+ newID
							+ ", 'temp3599 new temporary "
							+ newID + "', "
							+ 3
							+ ", "
							+ prepStringForQuery(vcID)
							+ ", "
							+ uniqueCollectionID
							+ ", '"
							+ timestamp
							+ "', '"
							+ timestamp + "')");

				//Indicate the group is not read only since it's new.
				//WRITING
				this.readOnly	=	false;

				//Set group type
				groupType	=	3;

				//Mark an image group as open
				imageGroupOpen	=	1;

				//Set the editable group ID to the new ID
				groupID = newID;

				// -1 means success here, not failure. The code is shared with the other newGroup
				// overload.
				return -1;

			}else{
				return -4;
			}
		}else{
			return -6;
		}
	}//newGroup()


	/**#cn Creates and opens a new group for writing.
	 * #cn Sets the base to whatever group it's passed, and stores
	 * #cn that group ID in baseGroupID.
	 * #cn
	 * #cn Returns -1 on success, -4 if no new group id could be
	 * #cn obtained, -6 if another group is already open for writing.
	 */
	protected int newGroup(Integer uniqueCollectionID, int oldGroupID, String vcID) {
		debugOut("creating new group from existing group " +
				oldGroupID + ", VCID: " + vcID);

		//Store the group that will be used as the base group for this open group.
		baseGroupID	=	oldGroupID;

		//Do not attempt to open a group for editing
		//if another group is open for editing.
		if( imageGroupOpen == 0 ){

			int newID = getNextGroupId();


			debugOut("new group ID = " + newID);

			if (newID >0)
			{
				String timestamp = new SimpleDate().get();

				//Now attempt to insert this row into the groups table
				quickUpdate( "INSERT INTO " + IG_TABLE_GROUPS
							+ " (GroupID, Name, GroupType, Base, VCID, UniqueCollectionID, "
							+ "CreatedTimestamp, LastModifiedTimestamp)"
							+ " VALUES ("
							+ newID
							+ ", 'temp3599 open temporary "
							+ newID + "', "
							+ 3
							+ ", "
							+ prepStringForQuery( baseGroupID + "" )
							+ ", "
							+ prepStringForQuery( vcID )
							+ ", "
							+ uniqueCollectionID + ", '"
							+ timestamp + "', '"
							+ timestamp + "')");

				//Set to write.
				this.readOnly	= false;

				//Set group type
				groupType	=	3;

				//Indicate an open group.
				imageGroupOpen 	=	1;

				//Set the editable group ID to this one.
				groupID			=	newID;

				//All done.
				return -1;

			}else{
				return -4;
			}
		}else{
			return -6;
		}
	}//newGroup(int)



	/**#cn Add a specific image to be part of a group.
	 *#cn Calls addImage( int, long, boolean, boolean, int )
	 */
	public boolean addImage( int groupAddingTo, long imageID ){
		// Defaults to no multiview, no multipage, and order 0.
		return addImage( groupAddingTo, imageID, false, false, 0 );
	}

	/**
	 * Add a specific image to be part of a group by inserting a row into the
	 * imagegroupmap table.
	 * @param groupAddingTo - int groupID.
	 * @param imageID - long ID of image.
	 * @param hasMultiview - boolean as to whether image has multiview.
	 * @param hasMultipage - boolean as to whether image has multipage.
	 * @param absoluteOrder - int order of where to place this object.
	 * @return Boolean indicating success.
	 */
	public boolean addImage( int groupAddingTo, long imageID,
							boolean hasMultiview, boolean hasMultipage, int absoluteOrder ){

		boolean success = false;

		debugOut("Add image to specific group: " + imageID + " to group " + groupAddingTo + ", hasMultiview: " + hasMultiview);
		DatabaseConnector addDatabaseConnector	= getDatabaseConnector();

		try{

			//First check if it exists
			addDatabaseConnector.setQuery( "SELECT ImageID FROM " + IG_TABLE_GROUP_IMAGE_MAP
										+ " WHERE ((GroupID = " + groupAddingTo + ")"
									    + " AND (ImageID = " + imageID + ")"
									    + " AND (MviSeries = " + (hasMultiview?1:0) + ")"
									    + " AND (MpdSeries = " + (hasMultipage?1:0) + "))");

			addDatabaseConnector.runQuery();

			//Entry already exists
			if( addDatabaseConnector.more() ){
				// false is returned both for an existing entry and for an exception, so callers
				// cannot tell the two apart.
				success = false;
			}
			else{

				// ObjectID is always inserted as 0.
				quickUpdate("INSERT INTO " + IG_TABLE_GROUP_IMAGE_MAP
							+ " (GroupID, ImageID, MviSeries, MpdSeries, ObjectID) "
							+ "VALUES (" + groupAddingTo + ", " + imageID + ", "
							+ (hasMultiview?1:0) + ", "+ (hasMultipage?1:0) +", 0)");
				success = true;
			}

		} catch( Exception exc ){
			debugOut( "Exception in addImage(): " + exc);
			success = false;
		}

		addDatabaseConnector.close();

		return success;
	}//addImage( int, long, boolean, boolean, int )
}
