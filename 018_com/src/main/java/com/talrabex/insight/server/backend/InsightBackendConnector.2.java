package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.InsightSmartServer;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.VirtualCollectionInfo;
import com.talrabex.insight.server.usergroup.UserGroup;
import com.talrabex.insight.server.usergroup.UserGroupConnectionPool;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class InsightBackendConnector implements InsightBackend
{
	/**
	 * These are instance fields, so the tables a single connector queries can be switched.
	 */
	public String IG_TABLE_COLLECTION_INFO = "CollectionConfigurationInfo";
	public String IG_TABLE_GROUPS = "Groups";
	public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";

	protected String[] fields;

	protected int imageGroupOpen = 0;
	protected int groupID = 0;
	protected boolean readOnly = true;
	protected int baseGroupID = 0;

	protected String groupName = new String("");

	protected String LEFT_ESCAPE_DELIM = "[";//escape character for characters that have special
	protected String RIGHT_ESCAPE_DELIM = "]";//meaning for sql databases

	/**
	 * Get the session limit for the given user group.
	 *
	 * @param pool The UserGroupConnectionPool object associated with the
	 * user group you would like to query for.
	 * @return The maximum number of users allowed in the associated user
	 * group, or 0 if the pool is null or no maximum is available.
	 */
	public int getSessionLimit(UserGroupConnectionPool pool)
	{
		// Stays 0 when no row matches or the query throws. The connector is closed either way,
		// because the catch swallows the exception.
		int sessionLimit = 0;

		if (pool != null) {
			DatabaseConnector dbConnector = getDatabaseConnector();

			String sessionQuery
				= "SELECT "
				+ "IRCONNECTIONPOOLS.MaximumConnections "
				+ "FROM "
				+ "IRCONNECTIONPOOLS "
				+ "WHERE "
				+ "(ConnectionPoolID = " + pool.getPoolID() + ");";

	debugOut("Session query: " + sessionQuery);
			try {
				dbConnector.setQuery(sessionQuery);
				dbConnector.runQuery();
				if (dbConnector.more()) {
					sessionLimit = dbConnector.getIntegerFieldByName("MaximumConnections");
				}
			} catch (Exception e) { debugOut("Exception in getSessionLimit(): " + e); }
			dbConnector.close();
		}
		return sessionLimit;
	}



	/**
	 * Returns one UserGroup per IRUSERGROUPS row, ordered by GroupID. The result is empty when the
	 * query fails before the first row.
	 */
	public Vector getUserGroupList()
	{
		Vector userGroupList = new Vector();
		DatabaseConnector dbConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();
		try {
			queryGenerator.addTable("IRUSERGROUPS",null,"*");
			queryGenerator.addOrderBy("IRUSERGROUPS", "GroupID");

			dbConnector.setQuery(queryGenerator.getQuery());
	debugOut("User group list query: " + dbConnector.getQuery());
			dbConnector.runQuery();


			int groupID = 0;
			String groupName = null;
			String groupCodeKey = null;
			int profileID = 0;
			int poolID = 0;
			int reserve = 0;
			String validIPAddresses = null;
			String browserValidIPAddresses = null;
			Integer uniqueCollectionID = null;
			UserGroup userGroup = null;

			while (dbConnector.more()) {
				groupID = dbConnector.getIntegerFieldByName("GroupID");
				groupName = dbConnector.getFieldByName("GroupName");
				groupCodeKey = dbConnector.getFieldByName("GroupCodeKey");
				profileID = dbConnector.getIntegerFieldByName("ProfileID");
				poolID = dbConnector.getIntegerFieldByName("ConnectionPoolID");
				reserve = dbConnector.getIntegerFieldByName("ConnectionReserve");
				// -1 marks a group that has no UniqueCollectionID.
				uniqueCollectionID = new Integer(dbConnector.getIntegerField("UniqueCollectionID", -1));

				validIPAddresses = null;
				browserValidIPAddresses = null;
				try {
					validIPAddresses = dbConnector.getFieldByName("IPAddressRanges");
				} catch (Exception exc) {
					validIPAddresses = null;
				}

				try {
					browserValidIPAddresses = dbConnector.getFieldByName("BrowserIPAddressRanges");
				} catch (Exception exc) {
					browserValidIPAddresses = null;
				}

				// A missing column or a failed read both give null here, and null falls back to
				// allowing every IPv4 address.
				if (validIPAddresses == null) {
	debugOut("WARNING: Could not find field \"IPAddressRanges\" in table IRUSERGROUPS, using default range of all IPs.");
					validIPAddresses = "0.0.0.0-255.255.255.255";
				}

				// This must come after the default above, so the browser range inherits that
				// default when both columns are missing.
				if (browserValidIPAddresses == null) {
	debugOut("WARNING: Could not find field \"BrowserIPAddressRanges\" in table IRUSERGROUPS, using value of IPAddressRanges.");
					browserValidIPAddresses = validIPAddresses;
				}
				userGroup = new UserGroup(uniqueCollectionID, groupID, groupName, groupCodeKey,
										  profileID, poolID, reserve, validIPAddresses, browserValidIPAddresses);
				userGroupList.addElement(userGroup);
				// more() tests the current row, so next() is what ends the loop. An exception
				// stops the loop, and the groups read so far are still returned.
				dbConnector.next();
			}
		} catch (Exception e) { debugOut("Exception in getUserGroupList(): " + e); }
		dbConnector.close();

		return userGroupList;
	}


	/**
	 * Get a list of UserGroupConnectionPool objects from the database.
	 *
	 * @param serverParent The InsightSmartServer instance that owns these pools.
	 * @return A Vector of UserGroupConnectionPools.  If an error occurs, the
	 * pools read so far are returned.
	 */
	public Vector getUserGroupConnectionPoolList(InsightSmartServer serverParent)
	{
		Vector poolList = new Vector();
		DatabaseConnector dbConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();

		try {
			queryGenerator.addTable("IRCONNECTIONPOOLS",null,"*");
			queryGenerator.addOrderBy("IRCONNECTIONPOOLS","ConnectionPoolID");

			dbConnector.setQuery(queryGenerator.getQuery() );
	debugOut("Connection pool list query: " + dbConnector.getQuery());
			dbConnector.runQuery();

			int poolID = 0;
			String poolName = null;
			int maxConnects = 0;
			UserGroupConnectionPool pool = null;

			while (dbConnector.more()) {
				poolID = dbConnector.getIntegerFieldByName("ConnectionPoolID");
				poolName = dbConnector.getFieldByName("PoolName");
				maxConnects = dbConnector.getIntegerFieldByName("MaximumConnections");
				pool = new UserGroupConnectionPool(poolID, poolName, maxConnects, serverParent);
				poolList.addElement(pool);
				dbConnector.next();
			}

		} catch (Exception e) { debugOut("Exception in getConnectionPoolList(): " + InsightUtilities.getStackTrace(e)); }
		dbConnector.close();
		return poolList;
	}



	public String escapeQuotes(String s) {
		return getQueryGeneratorUtil().escapeQuotes(s);
	}

	public String prepStringForQuery(String s) {
		return getQueryGeneratorUtil().prepStringForQuery(s);
	}

	public String prepStringForQuery(String s, boolean escapeAnyQuotes) {
		return getQueryGeneratorUtil().prepStringForQuery(s, escapeAnyQuotes);
	}

	public String escapeSpecialCharacters(String s)
	{
		return escapeSpecialCharacters(s, LEFT_ESCAPE_DELIM, RIGHT_ESCAPE_DELIM);
	}

	public String escapeSpecialCharacters(String s, String leftEscapeDelim, String rightEscapeDelim)
	{
		// Quotes are always escaped, even when both delimiters are empty and nothing else is
		// changed.
		String newString = escapeQuotes(s);

		// If only one delimiter is empty, the characters are still wrapped, using just the other
		// one.
		if (InsightUtilities.isEmpty(leftEscapeDelim) &&
		    InsightUtilities.isEmpty(rightEscapeDelim))
		{
			return newString;
		}

		// "[" is escaped first because, with the default delimiters, every later replacement
		// inserts a "[". Escaping it afterwards would wrap those inserted brackets again. With the
		// defaults, "a_b%" becomes "a[_]b[%]".
		newString = InsightUtilities.replaceSubstrings(newString, "[", leftEscapeDelim
													  + "[" + rightEscapeDelim, false);
		newString = InsightUtilities.replaceSubstrings(newString, "{", leftEscapeDelim
													  + "{" + rightEscapeDelim, false);
		newString = InsightUtilities.replaceSubstrings(newString, "(", leftEscapeDelim
													  + "(" + rightEscapeDelim, false);
		newString = InsightUtilities.replaceSubstrings(newString, "_", leftEscapeDelim
													  + "_" + rightEscapeDelim, false);
		newString = InsightUtilities.replaceSubstrings(newString, "#", leftEscapeDelim
													  + "#" + rightEscapeDelim, false);
		newString = InsightUtilities.replaceSubstrings(newString, "-", leftEscapeDelim
													  + "-" + rightEscapeDelim, false);
		newString = InsightUtilities.replaceSubstrings(newString, "^", leftEscapeDelim
													  + "^" + rightEscapeDelim, false);
		newString = InsightUtilities.replaceSubstrings(newString, "%", leftEscapeDelim
													  + "%" + rightEscapeDelim, false);

		return newString;
	}

	public String underscoreFieldName(String fieldName)
	{
		if (fieldName != null) {
			return fieldName.replace(' ', '_');
		}
		return null;
	}

	/**
	 * fields must be set before this is called. Null entries stay null.
	 */
	public void underscoreFields()
	{
		for (int i = 0; i < fields.length; i++) {
			fields[i] = underscoreFieldName(fields[i]);
		}
	}

	/**
	 * Only the value 1 counts as open. Any other value, including the initial 0, means closed.
	 */
	public boolean isOpen()
	{
		return (imageGroupOpen == 1);
	}

	public int getGroupID()
	{
		return groupID;
	}

	public int getBaseGroupID()
	{
		return baseGroupID;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	/**
	 * Returns the ObjectID of the first mapping row for imageID, or -1 when there is none or the
	 * query fails.
	 */
	public long getObjectID(long imageID)
	{
		DatabaseConnector databaseConnector = getDatabaseConnector();
		long objectID = -1;
		try {
			String idQuery = "SELECT ObjectID FROM " + IG_TABLE_OBJECT_IMAGE_MAP +
			                 " WHERE (ImageID = " + imageID + ")";

			databaseConnector.setQuery(idQuery);

			databaseConnector.runQuery();
			if (databaseConnector.more())
			{
				objectID = databaseConnector.getLongField("ObjectID");
			}
		}
		catch (Exception exc) {
			debugOut("Exception in getObjectID(): " + exc);
		}
		databaseConnector.close();

		return objectID;
	}

	/**
	 * Returns the ImageID of the first mapping row for objectID, or -1 when there is none or the
	 * query fails.
	 */
	public long getImageID(long objectID)
	{
		DatabaseConnector databaseConnector = getDatabaseConnector();
		long imageID = -1;
		try {
			String idQuery = "SELECT ImageID FROM " + IG_TABLE_OBJECT_IMAGE_MAP +
			                 " WHERE (ObjectID = " + objectID + ")";

			databaseConnector.setQuery(idQuery);

			databaseConnector.runQuery();
			if (databaseConnector.more())
			{
				imageID = databaseConnector.getLongField("ImageID");
			}
		}
		catch (Exception exc) {
			debugOut("Exception in getImageID(): " + exc);
		}
		databaseConnector.close();

		return imageID;
	}

	public void getVirtualCollectionID(VirtualCollectionInfo vci)
	{

	}

	public Vector getDescriptionData(TrinityCollectionInfo info)
	{
		return getDescriptionData(info.getInstitutionID(), info.getCollectionID(), info.getVCID());
	}

	/**
	 * Returns a two-element Vector (short description, long description URL) from the first
	 * matching row. Both are empty strings if reading either one fails. Returns null when no row
	 * matches.
	 */
	public Vector getDescriptionData(String institutionID, String collectionID,
									 String vcID)
	{
		DatabaseConnector databaseConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();

		queryGenerator.addTable(IG_TABLE_COLLECTION_INFO, null,
								new String[]{"ShortDescription", "LongDescriptionURL"});

		queryGenerator.appendToWhere(IG_TABLE_COLLECTION_INFO + ".InstitutionID" +
									 "=" + prepStringForQuery(institutionID));
		queryGenerator.appendToWhere(IG_TABLE_COLLECTION_INFO + ".CollectionID" +
									 "=" + prepStringForQuery(collectionID));
		queryGenerator.appendToWhere(IG_TABLE_COLLECTION_INFO + ".VCID" +
									 "=" + prepStringForQuery(vcID));

		databaseConnector.setQuery(queryGenerator.getQuery());
debugOut("Data query: \n" + databaseConnector.getQuery());
		databaseConnector.runQuery();

		if (databaseConnector.more())
		{
			Vector dataInfo = new Vector(2);
			String shortDesc = "";
			String longDesc = "";
			try
			{
				shortDesc = databaseConnector.getFieldByName("ShortDescription");
				longDesc = databaseConnector.getFieldByName("LongDescriptionURL");
			}
			catch (Exception exc)
			{
				shortDesc = "";
				longDesc = "";
debugOut("Exception in getDescriptionData(): " + exc);
			}

			dataInfo.addElement(shortDesc);
			dataInfo.addElement(longDesc);
			databaseConnector.close();
			return dataInfo;
		}

		databaseConnector.close();
		return null;
	}

	protected DatabaseConnector collectionConfigurationConnector = null;
	//This method opens the CollectionConfiguration table based on the
	//given institution ID, collection ID and VCID, and keeps the result in
	//an open DatabaseConnector.
	//If more than one collection config is opened, only the new one will be usable.
	public void openCollectionConfiguration(String institutionID, String collectionID, String vcID)
	{
debugOut("In openCollectionConfiguration().");
		collectionConfigurationConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();

		queryGenerator.addTable(IG_TABLE_COLLECTION_INFO, null, "*");
		queryGenerator.appendToWhere(IG_TABLE_COLLECTION_INFO + ".InstitutionID" +
									 "=" + prepStringForQuery(institutionID));
		queryGenerator.appendToWhere(IG_TABLE_COLLECTION_INFO + ".CollectionID" +
									 "=" + prepStringForQuery(collectionID));
		queryGenerator.appendToWhere(IG_TABLE_COLLECTION_INFO + ".VCID" +
									 "=" + prepStringForQuery(vcID));

		collectionConfigurationConnector.setQuery(queryGenerator.getQuery());
		collectionConfigurationConnector.runQuery();

	}

	//Returns configuration data from the
	//table opened with openCollectionConfiguration() method, if available
	public String getCollectionConfigurationValue(String fieldName)
	{
		String fieldValue = null;

		if (collectionConfigurationConnector != null)
		{
			try
			{
				fieldValue = collectionConfigurationConnector.getFieldByName(fieldName);
			}
			catch (Exception exc)
			{
debugOut("Exception in InsightBackendConnector.getCollectionConfigurationValue(): " + exc);
			}
		}
		else
		{
debugOut("gCCV(): No collection configuration info available.");
		}

		return fieldValue;
	}

	/**
	 * Safe to call repeatedly: the null check makes later calls do nothing.
	 */
	public void closeCollectionConfiguration()
	{
		if (collectionConfigurationConnector != null)
		{
			collectionConfigurationConnector.close();
			collectionConfigurationConnector = null;
		}
	}

	/**
	 * Unlike the other lookups, this one does not filter on VCID, so it reads the first row for
	 * the institution and collection, whichever VC that row belongs to.
	 */
	public String getCollectionConfigurationFieldValue(String institutionID, String collectionID,
															String fieldName)
	{
debugOut("In getCollectionConfigurationFieldValue().");
		String fieldValue = null;
		DatabaseConnector databaseConnector = getDatabaseConnector();
		String configQuery = "SELECT " + IG_TABLE_COLLECTION_INFO + ".*";

		configQuery += " FROM " + IG_TABLE_COLLECTION_INFO +
		 			   " WHERE ("
					   + "(" + IG_TABLE_COLLECTION_INFO + ".InstitutionID = "
					   + prepStringForQuery(institutionID) + ") AND ("
					   + IG_TABLE_COLLECTION_INFO + ".CollectionID = "
					   + prepStringForQuery(collectionID) + "))";

		databaseConnector.setQuery(configQuery);
		databaseConnector.runQuery();

		if (databaseConnector.more())
		{
			try
			{
				fieldValue = databaseConnector.getFieldByName(fieldName);
			}
			catch (Exception exc)
			{
debugOut("Exception in InsightBackendConnector.getCollectionConfigurationFieldValue(): " + exc);
			}
		}
		else
		{
debugOut("No collection configuration info available for id ["
		 + institutionID + ", " + collectionID + "].");
		}
		databaseConnector.close();

		return fieldValue;
	}


	/**
	 * Fills info from its CollectionConfigurationInfo row, matched on institution, collection and
	 * VCID. Extra data depends on the kind of collection: a virtual collection also gets its
	 * parent's info, while a parent collection gets the group IDs of its virtual collections.
	 */
	protected void getConfigurationInfo(TrinityCollectionInfo info, boolean setCollectionName)
	{
		DatabaseConnector connector = getDatabaseConnector();
		SqlQueryGenerator query = getQueryGenerator();

		query.addTable(IG_TABLE_COLLECTION_INFO, null, "*");
		query.appendToWhere(IG_TABLE_COLLECTION_INFO + ".InstitutionID = " + prepStringForQuery(info.getInstitutionID())
			+ " AND " + IG_TABLE_COLLECTION_INFO + ".CollectionID = " + prepStringForQuery(info.getCollectionID())
			+ " AND " + IG_TABLE_COLLECTION_INFO + ".VCID = " + prepStringForQuery(info.getVCID()));

		connector.setQuery(query.getQuery());
debugOut("Config info query: \n" + connector.getQuery());
		connector.runQuery();

		if (connector.more())
		{
			try
			{
				if (setCollectionName)
					info.setCollectionName(connector.getFieldByName("CollectionName"));

				info.setPcUsrGrpMemberPrivs(connector.getIntegerField("PcUserGroupMemberPrivs"));
				info.setPcNonUsrGrpMemberPrivs(connector.getIntegerField("PcNonUserGroupMemberPrivs"));
				info.setUniqueCollectionID(new Integer(connector.getIntegerFieldByName("UniqueCollectionID")));
				info.setNativeStandardID(connector.getIntegerFieldByName("NativeStandardID"));
				info.setInitialActivity(connector.getIntegerFieldByName("InitialActivity"));
				info.setInitialGroupOpen(connector.getFieldByName("InitialGroupOpen"));
				// Integer flags are treated as true for any non-zero value.
				info.setDisplayArtistStories(connector.getIntegerFieldByName("DisplayArtistStories") != 0);
				info.setVerticalBarX(connector.getIntegerFieldByName("VerticalBarX"));
				info.setHorizontalBarY(connector.getIntegerFieldByName("HorizontalBarY"));
				// java.awt.Color throws IllegalArgumentException for any component outside 0-255,
				// which leaves the whole record incomplete.
				info.setBackgroundColor(new Color(connector.getIntegerFieldByName("BackgroundColorR"),
												  connector.getIntegerFieldByName("BackgroundColorG"),
												  connector.getIntegerFieldByName("BackgroundColorB") ));
				info.setUserCollection(connector.getIntegerFieldByName("UserCollection"));
				info.setLargeThumbnailThreshold(connector.getIntegerFieldByName("LargeThumbnailThreshold"));
				info.setDefaultViewResolution(connector.getIntegerFieldByName("DefaultViewResolution"));
				info.setGroupTopInset(connector.getIntegerFieldByName("GroupTopInset"));
				info.setGroupLeftInset(connector.getIntegerFieldByName("GroupLeftInset"));
				info.setGroupSpacingH(connector.getIntegerFieldByName("GroupSpacingH"));
				info.setGroupSpacingV(connector.getIntegerFieldByName("GroupSpacingV"));
				info.setMenuXPosition(connector.getIntegerFieldByName("MenuXPosition"));
				info.setMaximumWindows(connector.getIntegerFieldByName("MaximumWindows"));
				info.setInterWindowSpacing(connector.getIntegerFieldByName("InterWindowSpacing"));
				info.setMinImageWindowSize( new Dimension(connector.getIntegerFieldByName("MinImageWindowSizeWidth"),
														  connector.getIntegerFieldByName("MinImageWindowSizeHeight")) );
				info.setDragSpeedCoeffecient(connector.getIntegerFieldByName("DragSpeedCoeffecient"));
				info.setInitialGroupROnly(connector.getIntegerFieldByName("InitialGroupROnly") != 0);
				info.setHelpGroup(connector.getFieldByName("HelpGroup"));
				info.setHelpImage(connector.getFieldByName("HelpImage"));
				info.setSimultaneousIWLoads(connector.getIntegerFieldByName("SimultaneousIWLoads"));
				info.setSimultaneousGWLoads(connector.getIntegerFieldByName("SimultaneousGWLoads"));
				info.setMacWidthAdjustment(connector.getIntegerFieldByName("MacWidthAdjustment"));
				info.setBGURL(connector.getFieldByName("BGURL"));
				info.setScaleFast(connector.getIntegerFieldByName("FastScaling") != 0);

				// These columns are optional. A failed read falls back to an empty statement or
				// false, and the remaining setters leave info as it was, so an absent column does
				// not stop the load.
				try {
					info.setCopyrightStatement(connector.getStringField("CopyrightStatement"));
				} catch (Exception exc) { info.setCopyrightStatement(""); }

				try {
					info.setForceCollectionName(connector.getBooleanField("ForceCollectionNameDisplay"));
				} catch (Exception exc) { info.setForceCollectionName(false); }

				try {
					info.setRemoteLaunchBaseUrl(connector.getStringField("RemoteLaunchBaseURL"));
				} catch (Exception exc) {}

				try {
					info.setRemoteLaunchHyperlinkTemplate(connector.getStringField("RemoteLaunchHyperlinkTemplate"));
				} catch (Exception exc) {}

				try {
					info.setBrowserRtlUrl(connector.getStringField("BrowserRTLURL"));
				} catch (Exception exc) {}

				try {
					info.setCreatedTimestamp(connector.getStringField("CreatedTimestamp"));
				} catch (Exception exc) {}

				info.setSearchCriteria(getInitialSearchCriteria(info.getInstitutionID(), info.getCollectionID(), info.getVCID()));
				// This is reached only when every required read above succeeded. Any exception
				// jumps to the catch and leaves info incomplete, which the caller checks through
				// isInfoComplete().
				info.setInfoComplete();

				//If the current collection is a VC, also load the info of its parent
				//collection, so we don't have to make two calls
				//for this information when entering a VC
				if (!info.getVCID().equals("NA"))
				{
					TrinityCollectionInfo parentTci =
						new TrinityCollectionInfo(info.getUserID(), info.getUserName(), info.getInstitutionID(), info.getCollectionID(),
												  info.getServerID(), info.getCollectionName(), info.getServerAddress(),
												  info.getServerPort(), info.getUserGroupName(), info.getUserGroupCodeKey(),
												  info.getUserGroupProfileID());
					parentTci.setVCID("NA");
					getConfigurationInfo(parentTci, true);
					if (parentTci.isInfoComplete())
						info.setParentTci(parentTci);
				}

				//Else if the current collection is a Parent collection, get the info needed
				//to build the VirtualCollectionsPanel right now, to save round trip communication
				else
				{
					// All fields of the first result have been copied into info by now, so the
					// connector is closed and reused for the second query.
					connector.close();
					query = getQueryGenerator();
					query.addTable(IG_TABLE_COLLECTION_INFO, null, "VCID");
					query.addTable(IG_TABLE_GROUPS, null, "GroupID");

					query.appendToWhere(IG_TABLE_COLLECTION_INFO + ".UniqueCollectionID = " + info.getUniqueCollectionID());

					// Groups are matched by name: each configuration row's InitialGroupOpen value
					// is joined to Groups.Name to get that group's GroupID.
					query.addJoin(IG_TABLE_COLLECTION_INFO, "InitialGroupOpen", IG_TABLE_GROUPS, "Name", 0);

					connector.setQuery(query.getQuery());
debugOut("VC groups query: \n" + connector.getQuery());
					connector.runQuery();

					List vcGroups = new ArrayList();
					Integer id;
					while (connector.more())
					{
						// Rows with VCID "NA" are the parent collection itself, so only virtual
						// collections add a group.
						if (!connector.getFieldByName("VCID").equals("NA"))
						{
							id = new Integer(connector.getIntegerField("GroupID", -1));
							// -1 is the default from getIntegerField when GroupID is absent, so
							// those rows add nothing.
							if (id.intValue() != -1)
							{
								vcGroups.add(id);
							}
						}
						connector.next();
					}
					info.setVirtualCollectionGroups(vcGroups);
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in getConfigurationInfo(): " + InsightUtilities.getStackTrace(exc));
			}
		}
		else
		{
			debugOut("No collection configuration info available for " + info.getCollectionName());
		}
		connector.close();
	}

	/**
	 * The collection name already held by info is kept. Only the parent lookup inside the
	 * recursion overwrites it.
	 */
	public void getConfigurationInfo(TrinityCollectionInfo info)
	{
		getConfigurationInfo(info, false);
	}

}
