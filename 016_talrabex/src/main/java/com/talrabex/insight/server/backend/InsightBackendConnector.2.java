package com.talrabex.insight.server.backend;
import com.talrabex.insight.server.InsightSmartServer;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.VirtualCollectionInfo;
import com.talrabex.insight.server.usergroup.UserGroup;
import com.talrabex.insight.server.usergroup.UserGroupConnectionPool;
import java.util.Vector;

/**
 * A partial implementation of the InsightBackend interface.  For a more complete implementation, override or extend
 * this class.
 */
public class InsightBackendConnector
implements InsightBackend
{
	/**The collection configuration table.*/
	public String IG_TABLE_COLLECTION_INFO = "CollectionConfigurationInfo";

	/**The table of relationships between objects and images.*/
	public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";

	/**
	 * Field names that underscoreFields() rewrites in place.
	 */
	protected String[] fields;

	// Gallery navigation state.
	protected int imageGroupOpen = GROUP_CLOSED;
	protected int groupID = 0;
	protected boolean readOnly = true;
	protected int baseGroupID = 0;
	protected String groupName = new String("");

	/**
	 * These are the default wrapping characters used by escapeSpecialCharacters(String).
	 */
	protected String LEFT_ESCAPE_DELIM = "[";
	protected String RIGHT_ESCAPE_DELIM = "]";


	protected DatabaseConnector collectionConfigurationConnector = null;


	/**
	 * If a usergroup is provided as a parameter, the query for connection pool limit
	 * information will be performed for each invocation.
	 *
	 * @param pool The UserGroupConnectionPool  you wish to get the session limit for.
	 * @return The maximum number of connections for the pool, 0 if unknown.
	 */
	public int getSessionLimit(UserGroupConnectionPool pool)
	{
		// The limit stays 0 when pool is null, when no row matches, or when the query throws.
		int sessionLimit = 0;		// Default value.

		if (pool != null)
		{
			DatabaseConnector dbConnector = getDatabaseConnector();
			String sessionQuery = new StringBuffer().append("SELECT IRCONNECTIONPOOLS.MaximumConnections ").append("FROM IRCONNECTIONPOOLS WHERE ").append("(ConnectionPoolID = ").append(pool.getPoolID()).append(");").toString();

			debugOut(new StringBuffer().append("Session query: ").append(sessionQuery).toString());

			// Get the session limit for this user group.
			try
			{
				dbConnector.setQuery(sessionQuery);
				dbConnector.runQuery();

				if (dbConnector.more())
					sessionLimit = dbConnector.getIntegerFieldByName("MaximumConnections");
			}
			catch (Exception e)
			{
				debugOut(new StringBuffer().append("Exception in getSessionLimit(): ").append(e).toString());
			}

			// Reached on both success and failure, since the exception is caught above.
			dbConnector.close();
		}

		return sessionLimit;
	}

	/**
	 * Returns all valid user group records in the Insight user group database table IRUSERGROUPS in a Vector
	 * of UserGroup instances.
	 *
	 * @return Vector a Vector of all of the user groups in the Insight user group table, (empty if no records exists).
	 */
	public Vector getUserGroupList()
	{
		Vector userGroupList = new Vector();
		DatabaseConnector dbConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();

		try
		{
			queryGenerator.addTable("IRUSERGROUPS", null, "*");
			// The list comes back ordered by GroupID.
			queryGenerator.addOrderBy("IRUSERGROUPS", "GroupID");
			dbConnector.setQuery(queryGenerator.getQuery());
			debugOut(new StringBuffer().append("User group list query: ").append(dbConnector.getQuery()).toString());
			dbConnector.runQuery();

			// local vars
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

			// Build the UserGroup list.
			while (dbConnector.more())
			{
				groupID = dbConnector.getIntegerFieldByName("GroupID");
				groupName = dbConnector.getFieldByName("GroupName");
				groupCodeKey = dbConnector.getFieldByName("GroupCodeKey");
				profileID =  dbConnector.getIntegerFieldByName("ProfileID");
				poolID = dbConnector.getIntegerFieldByName("ConnectionPoolID");
				reserve = dbConnector.getIntegerFieldByName("ConnectionReserve");

				// This is boxed because UserGroup takes the collection ID as an Integer.
				uniqueCollectionID = new Integer(dbConnector.getIntegerField("UniqueCollectionID", -1));

				// The IP range fields may be missing from the table; fall back to defaults below.
				validIPAddresses = null;
				browserValidIPAddresses = null;

				// Each column is read in its own try, so a missing browser column cannot discard
				// an IPAddressRanges value that was read.
				try { validIPAddresses = dbConnector.getFieldByName("IPAddressRanges"); }
				catch (Exception exc) { validIPAddresses = null; }

				try { browserValidIPAddresses = dbConnector.getFieldByName("BrowserIPAddressRanges"); }
				catch (Exception exc) { browserValidIPAddresses = null; }

				if (validIPAddresses == null)
				{
					debugOut("WARNING: Could not find field \"IPAddressRanges\" in table IRUSERGROUPS, using default range of all IPs.");
					// This covers the whole IPv4 range, so a group without this column admits
					// every client address.
					validIPAddresses = "0.0.0.0-255.255.255.255";
				}
				if (browserValidIPAddresses == null)
				{
					debugOut("WARNING: Could not find field \"BrowserIPAddressRanges\" in table IRUSERGROUPS, using value of IPAddressRanges.");
					// This runs after the IPAddressRanges default has been applied. When both
					// columns are missing, the browser range therefore also covers every address.
					browserValidIPAddresses = validIPAddresses;
				}

				userGroup = new UserGroup(uniqueCollectionID, groupID, groupName, groupCodeKey, profileID, poolID, reserve, validIPAddresses, browserValidIPAddresses);
				userGroupList.addElement(userGroup);

				// The cursor advances only after the group is stored. If a field read fails,
				// control jumps to the catch and ends the list, keeping the groups already added.
				dbConnector.next();
			}
		}
		catch (Exception e)
		{
			debugOut(new StringBuffer().append("Exception in getUserGroupList(): ").append(e).toString());
		}
		// This close is reached on both success and failure, because every exception is caught
		// above.
		dbConnector.close();

		return userGroupList;
	}

	/**
	 * Gets the list of connection pool objects from the database.
	 *
	 * @param serverParent A reference to the parent server, passed to each pool.
	 *
	 * @return Vector List of connection pool objects, empty if none found.
	 */
	public Vector getUserGroupConnectionPoolList(InsightSmartServer serverParent)
	{
		Vector poolList = new Vector();
		DatabaseConnector dbConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();

		try
		{
			queryGenerator.addTable("IRCONNECTIONPOOLS", null, "*");
			queryGenerator.addOrderBy("IRCONNECTIONPOOLS", "ConnectionPoolID");
			dbConnector.setQuery(queryGenerator.getQuery());
			debugOut(new StringBuffer().append("Connection pool list query: ").append(dbConnector.getQuery()).toString());
			dbConnector.runQuery();

			// locals
			int poolID = 0;
			String poolName = null;
			int maxConnects = 0;
			UserGroupConnectionPool pool = null;

			// Build the UserGroupConnectionPool list.
			while (dbConnector.more())
			{
				poolID = dbConnector.getIntegerFieldByName("ConnectionPoolID");
				poolName = dbConnector.getFieldByName("PoolName");
				maxConnects = dbConnector.getIntegerFieldByName("MaximumConnections");
				// Each pool gets the parent server reference passed in by the caller.
				pool = new UserGroupConnectionPool(poolID, poolName, maxConnects, serverParent);
				poolList.addElement(pool);

				dbConnector.next();
			}
		}
		catch (Exception e)
		{
			// This logs the full stack trace, whereas the other lookups log only the exception
			// text.
			debugOut(new StringBuffer().append("Exception in getConnectionPoolList(): ").append(InsightUtilities.getStackTrace(e)).toString());
		}
		dbConnector.close();

		return poolList;
	}


	/**
	 * Escapes any ''s that exist in a string.
	 *
	 * @param s The non-escaped string.
	 */
	public String escapeQuotes(String s)
	{

		return(getQueryGeneratorUtil().escapeQuotes(s));
	}

	/**
	 * Prepares a string for use in a query.
	 *
	 * @param str The string to prepare.
	 *
	 * @return The string prepared for the query.
	 */
	public String prepStringForQuery(String str)
	{
		return(getQueryGeneratorUtil().prepStringForQuery(str));
	}
	public String prepStringForQuery(String str, boolean escapeAnyQuotes)
	{
		return(getQueryGeneratorUtil().prepStringForQuery(str, escapeAnyQuotes));
	}

	/**
	 * Escapes SQL special characters in a string and returns the modified string.
	 *
	 * @param s the String to be searched
	 * @return original string with any special characters escaped
	 */
	public String escapeSpecialCharacters(String s)
	{
		// This uses the class defaults "[" and "]".
		return(escapeSpecialCharacters(s,
		                               LEFT_ESCAPE_DELIM, RIGHT_ESCAPE_DELIM));
	}

	/**
	 * Escapes SQL special characters in a string and returns the modified
	 * string.
	 *
	 * @param s the String to be searched
	 * @param leftEscapeDelim the left character to enclose the special char with
	 * @param rightEscapeDelim the right character to enclose the special char with
	 * @return original string with any special characters escaped
	 */
	public String escapeSpecialCharacters(String s, String leftEscapeDelim,
	                                      String rightEscapeDelim)
	{
		// Quotes are escaped first, then each special character is wrapped in the delimiters. "["
		// goes first so the "[" that the later passes add is not wrapped again. With the default
		// delimiters, "50%_off" becomes "50[%][_]off": the "_" pass gives "50%[_]off", then the
		// "%" pass wraps the "%".
		String newString = escapeQuotes(s);  // First escape quotes

		// Don't escape the string if the delimeters are null or 0
		// length strings
		if (!InsightUtilities.isEmpty(leftEscapeDelim) ||
				!InsightUtilities.isEmpty(rightEscapeDelim))
		{
			// The delimiters must not contain "{", "(", "_", "#", "-", "^" or "%", because a later
			// pass would wrap the delimiter text added by an earlier one.
			newString = InsightUtilities.replaceSubstrings(newString, "[",
			                                               new StringBuffer().append(leftEscapeDelim).append("[").append(rightEscapeDelim).toString(),
			                                               false);
			newString = InsightUtilities.replaceSubstrings(newString, "{",
			                                               new StringBuffer().append(leftEscapeDelim).append("{").append(rightEscapeDelim).toString(),
			                                               false);
			newString = InsightUtilities.replaceSubstrings(newString, "(",
			                                               new StringBuffer().append(leftEscapeDelim).append("(").append(rightEscapeDelim).toString(),
			                                               false);
			newString = InsightUtilities.replaceSubstrings(newString, "_",
			                                               new StringBuffer().append(leftEscapeDelim).append("_").append(rightEscapeDelim).toString(),
			                                               false);
			newString = InsightUtilities.replaceSubstrings(newString, "#",
			                                               new StringBuffer().append(leftEscapeDelim).append("#").append(rightEscapeDelim).toString(),
			                                               false);
			newString = InsightUtilities.replaceSubstrings(newString, "-",
			                                               new StringBuffer().append(leftEscapeDelim).append("-").append(rightEscapeDelim).toString(),
			                                               false);
			newString = InsightUtilities.replaceSubstrings(newString, "^",
			                                               new StringBuffer().append(leftEscapeDelim).append("^").append(rightEscapeDelim).toString(),
			                                               false);
			newString = InsightUtilities.replaceSubstrings(newString, "%",
			                                               new StringBuffer().append(leftEscapeDelim).append("%").append(rightEscapeDelim).toString(),
			                                               false);

		}

		return(newString);
	}

	/**
	 * Example: this field name: CLASS A is changed to this: CLASS_A
	 */
	public String underscoreFieldName(String name)
	{
		// Null passes through unchanged, so underscoreFields can map every array entry without
		// checking. Only spaces change; other whitespace stays.
		if (name != null)
		{
			return(name.replace(' ', '_'));
		}
		else
		{
			return(null);
		}
	}

	/**
	 * Replaces spaces in field names with underscores.
	 */
	public void underscoreFields()
	{
		// "fields" must be set before this is called. The entries are replaced in place, so every
		// holder of the array sees the new names.
		for(int x = 0; x < fields.length; x++)
		{
			fields[x] = underscoreFieldName(fields[x]);
		}
	}

	/**
	 * Is there an image group currently open?
	 *
	 * @return True if an image group is open.
	 */
	public boolean isOpen()
	{
		// A group is open only when the flag is exactly 1; the initial 0 and any other value count
		// as closed.
		return(imageGroupOpen == 1);
	}

	/**
	 * Gets the group ID for the current open image group.
	 *
	 * @return The image group ID.
	 */
	public int getGroupID()
	{
		return(groupID);
	}

	/**
	 * Gets the group ID for the base image group.
	 *
	 * @return The base image group ID.
	 */
	public int getBaseGroupID()
	{
		return(baseGroupID);
	}

	/**
	 * Is the current image group read only?
	 *
	 * @return True if the current image group is unchangable.
	 */
	public boolean isReadOnly()
	{
		return(readOnly);
	}

	/**
	 * Get the object ID that this image ID comes from.
	 *
	 * @param imageID the image ID to look up
	 * @return the object ID, or -1 if not found
	 */
	public long getObjectID(long imageID)
	{
		DatabaseConnector databaseConnector = getDatabaseConnector();

		// The ID stays -1 when no mapping row exists or when the query fails. Only the first
		// matching row is read.
		long objectID = -1;

		try
		{
			String idQuery = new StringBuffer().append("SELECT ObjectID FROM ").append(IG_TABLE_OBJECT_IMAGE_MAP).append(" WHERE (ImageID = ").append(imageID).append(")").toString();

			databaseConnector.setQuery(idQuery);
			databaseConnector.runQuery();

			if (databaseConnector.more())
			{
				objectID = databaseConnector.getLongField("ObjectID");
			}
		}
		catch(Exception exc)
		{
			debugOut(new StringBuffer().append("Exception in getObjectID(): ").append(exc).toString());
		}

		databaseConnector.close();
		return(objectID);
	}

	/**
	 * Get the Image ID that this object ID comes from.
	 *
	 * @param objectID the object ID to look up
	 * @return the image ID, or -1 if not found
	 */
	public long getImageID(long objectID)
	{
		DatabaseConnector databaseConnector = getDatabaseConnector();

		// The ID stays -1 when no mapping row exists or when the query fails. Only the first
		// matching row is read.
		long imageID = -1;

		try
		{
			String idQuery = new StringBuffer().append("SELECT ImageID FROM ").append(IG_TABLE_OBJECT_IMAGE_MAP).append(" WHERE (ObjectID = ").append(objectID).append(")").toString();

			databaseConnector.setQuery(idQuery);
			databaseConnector.runQuery();

			if (databaseConnector.more())
			{
				imageID = databaseConnector.getLongField("ImageID");
			}
		}
		catch(Exception exc)
		{
			debugOut(new StringBuffer().append("Exception in getImageID(): ").append(exc).toString());
		}

		databaseConnector.close();
		return(imageID);
	}

	/**
	 * Does nothing in this implementation.
	 *
	 * @param vci VirtualCollectionInfo
	 */
	public void getVirtualCollectionID(VirtualCollectionInfo vci)
	{
	}

	/**
	 * Gets the fields "ShortDescription" and "LongDescriptionURL" from the
	 * table CollectionConfigurationInfo.
	 *
	 * @return data Vector of information, descriptor String (may be empty) first, and image URL String second,
	 * or null if no record was found
	 */
	public Vector getDescriptionData(TrinityCollectionInfo info)
	{
		// The three IDs must identify one CollectionConfigurationInfo row; only its first match is
		// read.
		return(getDescriptionData(info.getInstitutionID(), info.getCollectionID(), info.getVCID()));
	}

	/**
	 * see getDescriptionData(TrinityCollectionInfo)
	 */
	public Vector getDescriptionData(String institutionID, String collectionID, String vcID)
	{
		DatabaseConnector databaseConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();

		// This local array hides the member "fields", which stays untouched.
		String fields[] = new String[] { "ShortDescription", "LongDescriptionURL" };

		queryGenerator.addTable(IG_TABLE_COLLECTION_INFO, null, fields);
		queryGenerator.appendToWhere(new StringBuffer().append(IG_TABLE_COLLECTION_INFO).append(".InstitutionID=").append(prepStringForQuery(institutionID)).toString());
		queryGenerator.appendToWhere(new StringBuffer().append(IG_TABLE_COLLECTION_INFO).append(".CollectionID=").append(prepStringForQuery(collectionID)).toString());
		queryGenerator.appendToWhere(new StringBuffer().append(IG_TABLE_COLLECTION_INFO).append(".VCID=").append(prepStringForQuery(vcID)).toString());

		databaseConnector.setQuery(queryGenerator.getQuery());
		debugOut(new StringBuffer().append("Data query: \n").append(databaseConnector.getQuery()).toString());

		databaseConnector.runQuery();

		if (databaseConnector.more() == true)
		{
			// The Vector always holds two entries in this order: short description, then URL. If
			// either read fails, both become empty, so callers never get one real value paired
			// with a stale one.
			Vector dataInfo = new Vector(2);
			String shortDesc = "";
			String longDesc = "";

			try
			{
				shortDesc = databaseConnector.getFieldByName("ShortDescription");
				longDesc = databaseConnector.getFieldByName("LongDescriptionURL");
			}
			catch(Exception exc)
			{
				shortDesc = "";
				longDesc = "";
				debugOut(new StringBuffer().append("Exception in getDescriptionData(): ").append(exc).toString());
			}

			dataInfo.addElement(shortDesc);
			dataInfo.addElement(longDesc);

			databaseConnector.close();
			return(dataInfo);
		}

		databaseConnector.close();
		// No matching row gives null rather than an empty Vector, so callers must check for null
		// before reading the two entries.
		return(null);
	}

	// methods for dealing with entire CollectionConfigurationInfo

	/**
	 * Opens the collection configuration record so that several fields can be read from it;
	 * close it with closeCollectionConfiguration().
	 */
	public void openCollectionConfiguration(String institutionID, String collectionID, String vcID)
	{
		debugOut("In openCollectionConfiguration().");

		// The connector is kept open in the field so that getCollectionConfigurationValue can read
		// several columns from the same row. It stays open until closeCollectionConfiguration() is
		// called.
		collectionConfigurationConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();

		queryGenerator.addTable(IG_TABLE_COLLECTION_INFO, null, "*");
		queryGenerator.appendToWhere(new StringBuffer().append(IG_TABLE_COLLECTION_INFO).append(".InstitutionID=").append(prepStringForQuery(institutionID)).toString());
		queryGenerator.appendToWhere(new StringBuffer().append(IG_TABLE_COLLECTION_INFO).append(".CollectionID=").append(prepStringForQuery(collectionID)).toString());
		queryGenerator.appendToWhere(new StringBuffer().append(IG_TABLE_COLLECTION_INFO).append(".VCID=").append(prepStringForQuery(vcID)).toString());

		collectionConfigurationConnector.setQuery(queryGenerator.getQuery());
		collectionConfigurationConnector.runQuery();
	}

	public String getCollectionConfigurationValue(String fieldName)
	{
		String fieldValue = null;

		if (collectionConfigurationConnector != null)
		{
			try
			{
				// This reads the row the connector is on after openCollectionConfiguration(); it
				// returns null if the read throws.
				fieldValue = collectionConfigurationConnector.getFieldByName(fieldName);
			}
			catch(Exception exc) { debugOut(new StringBuffer().append("Exception in InsightBackendConnector.getCollectionConfigurationValue(): ").append(exc).toString()); }
		}
		else { debugOut("gCCV(): No collection configuration info available."); }

		return(fieldValue);
	}

	public void closeCollectionConfiguration()
	{
		if (collectionConfigurationConnector != null)
		{
			collectionConfigurationConnector.close();
			// Clearing the field makes later reads log and return null instead of using a closed
			// connector, and makes a second close do nothing.
			collectionConfigurationConnector = null;
		}
	}

	// a way to pull fields one at a time
	public String getCollectionConfigurationFieldValue(String institutionID, String collectionID, String fieldName)
	{
		debugOut("In getCollectionConfigurationFieldValue().");
		String fieldValue = null;
		DatabaseConnector databaseConnector = getDatabaseConnector();

		// Unlike openCollectionConfiguration(), this does not filter on VCID, so the first row
		// matching the institution and collection is used whatever its VCID. The connector is
		// opened and closed within this call.
		String configQuery = new StringBuffer().append("SELECT ").append(IG_TABLE_COLLECTION_INFO).append(".*").append(" FROM ").append(IG_TABLE_COLLECTION_INFO).append(" WHERE ")
			.append("((").append(IG_TABLE_COLLECTION_INFO).append(".InstitutionID = ").append(prepStringForQuery(institutionID)).append(")")
			.append(" AND (").append(IG_TABLE_COLLECTION_INFO).append(".CollectionID = ").append(prepStringForQuery(collectionID)).append("))").toString();

		databaseConnector.setQuery(configQuery);
		databaseConnector.runQuery();

		if (databaseConnector.more())
		{
			try
			{
				fieldValue = databaseConnector.getFieldByName(fieldName);
			}
			catch(Exception exc) { debugOut(new StringBuffer().append("Exception in InsightBackendConnector.getCollectionConfigurationFieldValue(): ").append(exc).toString()); }
		}
		else
			debugOut(new StringBuffer().append("No collection configuration info available for id [").append(institutionID).append(", ").append(collectionID).append("].").toString());

		databaseConnector.close();

		return(fieldValue);
	}

}
