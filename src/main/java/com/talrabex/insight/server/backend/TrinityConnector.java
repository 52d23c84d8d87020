package com.talrabex.insight.server.backend;

import com.talrabex.insight.core.license.InsightLicenseNamedUsers;
import com.talrabex.insight.core.util.DefaultTheme;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldMappingGroup;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.FieldStandardsManager;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.FieldValueGroup;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightDataAnchor;
import com.talrabex.insight.server.InsightSmartClientResults;
import com.talrabex.insight.server.InsightSmartServicer;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.IscrMap;
import com.talrabex.insight.server.KeywordsFieldCriterion;
import com.talrabex.insight.server.MediaField;
import com.talrabex.insight.server.MediaMetaData;
import com.talrabex.insight.server.MutableInteger;
import com.talrabex.insight.server.MutableLong;
import com.talrabex.insight.server.ObjectDataRecord;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.SpsRecord;
import com.talrabex.insight.server.StringCriterionValue;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.hierarchy.HierarchyAncillaryData;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;
import com.talrabex.insight.server.hierarchy.ThesaurusRelationType;
import com.talrabex.insight.server.indexer.TrinityField;
import com.talrabex.insight.server.indexer.TrinityFieldProfile;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.links.LinkFieldMapping;
import com.talrabex.insight.server.links.LinkFieldStandard;
import com.talrabex.insight.server.mediacreation.IMediaBatchElement;
import com.talrabex.insight.server.mediacreation.IMediaBatchProfile;
import com.talrabex.insight.server.mediacreation.MediaBatch;
import com.talrabex.insight.server.mediacreation.MediaBatchElement;
import com.talrabex.insight.server.personalcollections.PersonalCollection;
import com.talrabex.insight.server.profile.CollectionProfileKey;
import com.talrabex.insight.server.usergroup.CollectionUserGroupKey;
import com.talrabex.insight.server.usergroup.UserGroup;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The backend of a collection database in the Trinity layout (database version 3 and
 * up): the values of each record's fields stand in DTVALUES, mapped to the records by
 * DTVALUETOOBJECT; the words of the keyword-searchable values stand in DTTERMS, mapped
 * by DTTERMOBJECTMAP (both written by the indexer).  The fields are described by
 * IRFIELDS / IRTYPES and the field standards by the SL tables; groups, media files and
 * their locations by the IR tables this class names in its constructor.
 * <p>
 * The searches, field lists and unique lists of the version 2 backend are done here
 * over those tables; the group, image series and media file methods of
 * <code>InsightBackendConnector</code> run unchanged on the IR tables.
 */
public class TrinityConnector extends InsightBackendConnector implements InsightTableNames
{
	/** The first database version in the Trinity layout. */
	public static final float TRINITY_VERSION = 3.0F;

	/** The DTVALUES column of text (and date) values. */
	public static final String VALUE_NAME_TEXT = "ValueText";

	/** The DTVALUES column of number values. */
	public static final String VALUE_NAME_NUMBER = "ValueNumber";

	/** The width of one sort value in a sort string. */
	public static final int DEFAULT_SORT_VALUE_LENGTH = 30;

	/** Lock for the static field pool. */
	protected static final Object FIELD_POOL_BUILD_LOCK = new Object();

	/** The unique list counts and records shared by all connectors. */
	protected static UniqueListCache uniqueListCache = new UniqueListCache(DEBUG_LEVEL);

	/** The connect settings of the last connector built, for the static field pool rebuild. */
	protected static Hashtable lastParameters = null;

	//------------------------------------------------------------------------------------------------------------------
	// Static utilities
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Returns the DTVALUES column that holds the values of fields of the given type code.
	 */
	public static String getFieldValueName(String typeCode)
	{
		// Only the integer type reads ValueNumber. Dates and every other type read ValueText.
		return (TrinityField.getType(typeCode) == TrinityField.TYPE_INTEGER) ? VALUE_NAME_NUMBER : VALUE_NAME_TEXT;
	}

	/**
	 * Returns the value of the current row: the column named by the row's TypeCode.
	 */
	public static String getFieldValue(DatabaseConnector connector) throws Exception
	{
		return getFieldValue(connector, getFieldValueName(connector.getFieldByName("TypeCode")));
	}

	/**
	 * Returns the value of the current row in the given value column; a number is given
	 * without a fraction when it has none.
	 */
	public static String getFieldValue(DatabaseConnector connector, String valueName) throws Exception
	{
		String value = connector.getFieldByName(valueName);
		if (value != null && VALUE_NAME_NUMBER.equalsIgnoreCase(valueName))
		{
			try
			{
				double d = Double.parseDouble(value);
				// Example: "12.0" gives "12" and "12.5" stays as it is. Text that is not a number
				// stays through the catch. NaN fails the equality test and infinity is excluded,
				// so neither is cast to a long.
				if (d == Math.rint(d) && !Double.isInfinite(d))
				{
					value = Long.toString((long)d);
				}
			}
			catch (NumberFormatException exc) {}
		}
		return value;
	}

	/**
	 * Returns a sort value of the default width.
	 */
	public static String convertSortValue(String value)
	{
		return convertSortValue(value, DEFAULT_SORT_VALUE_LENGTH);
	}

	/**
	 * Turns a value into a fixed width sort value, so that the sort values of several
	 * fields can be joined into one sort string: the value is trimmed and upper-cased
	 * (letter case does not order); a number is right aligned with zeros so that numbers
	 * order by size; the result is cut or padded with blanks to <code>length</code>.
	 */
	public static String convertSortValue(String value, int length)
	{
		// A width of 0 or less falls back to 30 rather than giving an empty sort value.
		if (length <= 0) length = DEFAULT_SORT_VALUE_LENGTH;
		String sortValue = (value == null) ? "" : InsightDataAnchor.getPlainText(value);
		sortValue = (sortValue == null) ? "" : sortValue.trim().toUpperCase();

		// Only plain runs of digits are zero-padded. "-5" or "3.2" are not, and they order as
		// text. Example at width 30: "42" becomes 28 zeros followed by 42, and "abc" becomes ABC
		// followed by 27 blanks.
		if (sortValue.length() > 0 && sortValue.length() < length && sortValue.matches("\\d+"))
		{
			StringBuffer padded = new StringBuffer();
			for (int i = sortValue.length(); i < length; i++) padded.append('0');
			sortValue = padded.append(sortValue).toString();
		}

		// A longer value is cut to the width, so in a sort string of several fields each field
		// stays on its own width boundary.
		if (sortValue.length() > length)
		{
			return sortValue.substring(0, length);
		}
		StringBuffer buffer = new StringBuffer(sortValue);
		while (buffer.length() < length) buffer.append(' ');
		return buffer.toString();
	}

	/**
	 * Returns the clause that keeps the rows of the given fields:
	 * <code>(table.FieldID IN (...))</code>.
	 */
	public static String createFieldIDClause(String tableName, Field[] fields)
	{
		// TreeSet sorts the IDs and drops duplicates. Example: fields with IDs 7, 3 and 7 give the
		// IDs 3 and 7, once each and in that order.
		Set ids = new TreeSet();
		for (int i = 0; fields != null && i < fields.length; i++)
		{
			if (fields[i] != null) ids.add(new Integer(fields[i].getFieldID()));
		}
		return createFieldIDClause(tableName, ids);
	}

	/**
	 * Returns the clause that keeps the rows of the fields of both lists (field
	 * profiles, fields or field IDs).
	 */
	public static String createFieldIDClause(Vector thumbFields, Vector sortFields, String tableName)
	{
		Set ids = new TreeSet();
		addFieldIDs(ids, thumbFields);
		addFieldIDs(ids, sortFields);
		return createFieldIDClause(tableName, ids);
	}

	protected static void addFieldIDs(Set ids, Collection fields)
	{
		// A null collection adds nothing. Elements that are none of the three kinds are ignored.
		for (Iterator it = (fields == null) ? Collections.EMPTY_LIST.iterator() : fields.iterator(); it.hasNext();)
		{
			Object f = it.next();
			if (f instanceof TrinityFieldProfile) ids.add(new Integer(((TrinityFieldProfile)f).fieldID));
			else if (f instanceof Field) ids.add(new Integer(((Field)f).getFieldID()));
			else if (f instanceof Integer) ids.add(f);
		}
	}

	protected static String createFieldIDClause(String tableName, Set ids)
	{
		// An empty set gives a clause that matches no row, where "IN ()" would not be valid SQL.
		if (ids.isEmpty())
		{
			return "(1 = 0)";
		}
		return "(" + tableName + ".FieldID IN (" + InsightUtilities.getListString(new ArrayList(ids)) + "))";
	}

	/**
	 * Returns the "preferred" entity type of the collection: the entity type of its
	 * catalog template marked IsPreferredEntity, else
	 * <code>EntityIndexer.DEFAULT_OBJ_ENTITY_TYPE_ID</code>.
	 */
	public static int getPreferredEntityTypeID(Integer uniqueCollectionID, DatabaseConnector connector, SqlQueryGenerator query) throws Exception
	{
		// This default is kept when no template of the collection has a preferred entity type.
		int entityTypeID = com.talrabex.insight.server.inscribe.EntityIndexer.DEFAULT_OBJ_ENTITY_TYPE_ID;
		// The tables, joins and clauses are added to the generator passed in, so it should be
		// empty when given.
		query.addTable("ISENTITYTYPES", null, "EntityTypeID");
		query.addTable("ISTEMPLATEENTITYTYPEMAP", null, new String[0]);
		query.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, new String[0]);
		query.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
		query.addJoin("ISTEMPLATEENTITYTYPEMAP", "TemplateID", "IRCOLLECTIONCONFIGURATIONINFO", "NativeStandardID", 0);
		query.appendToWhere("ISENTITYTYPES.IsPreferredEntity = 1");
		if (uniqueCollectionID != null)
		{
			query.appendToWhere("IRCOLLECTIONCONFIGURATIONINFO.UniqueCollectionID = ?");
		}
		// The placeholder exists only when an ID is given, so the parameter array follows the same
		// test.
		connector.setQuery(query.getQuery(), (uniqueCollectionID == null) ? new Object[0] : new Object[] { uniqueCollectionID });
		connector.runQuery();
		if (connector.more())
		{
			entityTypeID = connector.getIntegerField("EntityTypeID");
		}
		connector.close();
		return entityTypeID;
	}

	/**
	 * Empties the unique list cache.
	 */
	public static void clearuniqueListCache()
	{
		uniqueListCache.clearCache();
	}

	/**
	 * Reads all fields of the database into the field pool of
	 * <code>FieldStandardsManager</code>.
	 *
	 * @param connector the backend to read with; null for one made from the settings of
	 *                  the last backend built.
	 */
	public static void rebuildFieldPool(TrinityConnector connector)
	{
		// Two rebuilds never overlap. The pool is replaced by a single setFieldPool call at the
		// end.
		synchronized (FIELD_POOL_BUILD_LOCK)
		{
			if (connector == null)
			{
				// With no connector and no connector ever built, the pool stays as it was.
				if (lastParameters == null)
				{
					Debug.debugOut("TrinityConnector: no backend settings to rebuild the field pool with.", Debug.MEDIUM);
					return;
				}
				connector = new TrinityConnector(lastParameters);
			}
			// All fields are read, pickable or not. After an error readFields returns the fields
			// read before it, so the pool holds only those.
			Field[] fields = connector.readFields(null, false);
			Set pool = new HashSet();
			for (int i = 0; i < fields.length; i++) pool.add(fields[i]);
			FieldStandardsManager.setFieldPool(pool);
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	// Construction
	//------------------------------------------------------------------------------------------------------------------

	public TrinityConnector(Hashtable parameters)
	{
		super(parameters);
		// This is static and overwritten by every construction, so rebuildFieldPool(null) uses the
		// settings of the most recently built connector.
		lastParameters = parameters;
		setComponentCode("TRINITY");
		// Points the inherited table names at the Trinity tables, so the base class's group,
		// series and media methods query them. The keyword and reverse lookup names go to the
		// values table and the value-to-object table.
		IG_TABLE_COLLECTION_INFO = TABLE_COLLECTION_INFO;
		IG_TABLE_FIELDS = TABLE_FIELDS;
		IG_TABLE_GROUP_IMAGE_MAP = TABLE_GROUP_IMAGE_MAP;
		IG_TABLE_GROUPS = TABLE_GROUPS;
		IG_TABLE_IMAGE_FILES = TABLE_IMAGE_FILES;
		IG_TABLE_IMAGE_SERIES = TABLE_IMAGE_SERIES;
		IG_TABLE_IMAGE_SERIES_SLIDES = TABLE_IMAGE_SERIES_SLIDES;
		IG_TABLE_INITIAL_SEARCH = TABLE_INITIAL_SEARCH;
		IG_TABLE_LPS = TABLE_LPS;
		IG_TABLE_MAX_IDS = TABLE_MAX_IDS;
		IG_TABLE_OBJECT_IMAGE_MAP = TABLE_OBJECT_IMAGE_MAP;
		IG_TABLE_PROFILE = TABLE_PROFILE;
		IG_TABLE_SPS = TABLE_SPS;
		IG_TABLE_VOCABULARY = TABLE_VOCABULARY;
		IG_TABLE_KEYWORDS = TABLE_DEST_VALUES;
		IG_TABLE_REVERSE_LOOKUP = TABLE_DEST_VTO;
	}

	public String getImplementationName()
	{
		return "TrinityConnector";
	}

	//------------------------------------------------------------------------------------------------------------------
	// Small database helpers
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Runs an update, the values of its ? placeholders bound; returns the rows changed or -1.
	 */
	protected int update(String sql, Object... params)
	{
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			// The ? placeholders are bound in order. Nothing is caught here, so a connector
			// exception reaches the caller after the finally has closed the connector.
			connector.setQuery(sql, params);
			debugOut("Update:\n" + sql);
			return connector.runUpdateQuery();
		}
		finally
		{
			connector.close();
		}
	}

	/**
	 * Inserts a row: its columns and their values in pairs, the values bound as parameters.
	 */
	protected int insert(String table, Object... columnsAndValues)
	{
		StringBuffer columns = new StringBuffer();
		// Arguments alternate column and value, and an odd trailing element is dropped by the
		// halving. Example: insert("T", "A", a, "B", b) runs INSERT INTO T (A, B) VALUES (?, ?)
		// with a and b bound.
		Object[] values = new Object[columnsAndValues.length / 2];
		for (int i = 0; i < values.length; i++)
		{
			columns.append((i == 0) ? "" : ", ").append(columnsAndValues[2 * i]);
			values[i] = columnsAndValues[2 * i + 1];
		}
		return update("INSERT INTO " + table + " (" + columns + ") VALUES (" + placeholders(values.length) + ")", values);
	}

	/**
	 * Returns n ? placeholders separated by commas.
	 */
	protected static String placeholders(int n)
	{
		// An n of 0 gives an empty string. Callers check for empty sets first because "IN ()" is
		// not valid SQL.
		StringBuffer marks = new StringBuffer();
		for (int i = 0; i < n; i++) marks.append((i == 0) ? "?" : ", ?");
		return marks.toString();
	}

	/**
	 * Runs a query (the values of its ? placeholders bound) and returns the integer column
	 * of its first row, or the default.
	 */
	protected long queryLong(String sql, String column, long defaultValue, Object... params)
	{
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			connector.setQuery(sql, params);
			connector.runQuery();
			if (connector.more())
			{
				String value = connector.getFieldByName(column);
				// The value is parsed as a double and truncated, so "3.0" and "3.7" both read as
				// 3. The default is returned for no row, a NULL value, or any exception (which is
				// logged).
				if (value != null) return (long)Double.parseDouble(value);
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in queryLong():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}
		return defaultValue;
	}

	/**
	 * Runs a query (the values of its ? placeholders bound) and returns the string column
	 * of every row.
	 */
	protected List queryStrings(String sql, String column, Object... params)
	{
		List values = new ArrayList();
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			connector.setQuery(sql, params);
			connector.runQuery();
			while (connector.more())
			{
				// A NULL column value is added as null. After a failed query the values read so
				// far are returned, possibly none.
				values.add(connector.getFieldByName(column));
				connector.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in queryStrings():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}
		return values;
	}

	/**
	 * Reserves <code>count</code> IDs in a column of IRMAXIDS and returns the first.
	 */
	protected long getNextMaxID(String column, int count, DatabaseConnector connector)
	{
		// A count below 1 reserves one ID.
		if (count < 1) count = 1;
		// The read and the write run under one lock, so threads of this server never hand out the
		// same IDs.
		synchronized (MAX_IDS_LOCK_OBJ)
		{
			boolean own = (connector == null);
			if (own) connector = getDatabaseConnector();
			long next = 1;
			try
			{
				connector.setQuery("SELECT " + column + " FROM " + TABLE_MAX_IDS);
				connector.runQuerySafe();
				if (connector.more())
				{
					String value = connector.getFieldByName(column);
					// Example: with 41 stored and a count of 3, next is 42, 44 is written back,
					// and 42, 43 and 44 belong to the caller. With no row, a row is inserted and
					// the IDs start at 1.
					next = ((value == null) ? 0 : Long.parseLong(value.trim())) + 1;
					// The read result is closed before the same connector is reused for the write.
					connector.close();
					connector.setQuery("UPDATE " + TABLE_MAX_IDS + " SET " + column + " = ?", new Long(next + count - 1));
				}
				else
				{
					connector.close();
					connector.setQuery("INSERT INTO " + TABLE_MAX_IDS + " (" + column + ") VALUES (?)", new Long(next + count - 1));
				}
				if (connector.runUpdateQuery() < 0)
				{
					// A negative row count means the write failed. It is rethrown below as a
					// RuntimeException, so a caller never receives IDs that were not stored.
					throw new IllegalStateException("The IDs in " + column + " could not be reserved.");
				}
			}
			catch (Exception | JdbcConnectorError exc)
			{
				debugOut("Exception in getNextMaxID(" + column + "):\n" + InsightUtilities.getStackTrace(exc));
				throw new RuntimeException(exc);
			}
			finally
			{
				// A connector passed in by the caller is left open.
				if (own) connector.close();
			}
			return next;
		}
	}

	public int getNextFieldID(DatabaseConnector connector) { return (int)getNextMaxID("MaxFieldID", 1, connector); }
	public int getNextFieldStandardID() { return (int)getNextMaxID("MaxStandardID", 1, null); }
	public int getNextProfileID() { return (int)getNextMaxID("MaxProfileID", 1, null); }
	public int getNextSearchQueryID(DatabaseConnector connector) { return (int)getNextMaxID("MaxSearchQueryID", 1, connector); }
	public int getNextTableID() { return (int)getNextMaxID("MaxTableID", 1, null); }
	public int getNextUserGroupID() { return (int)getNextMaxID("MaxUserGroupID", 1, null); }
	public long getNextEntityID() { return getNextEntityID(1); }
	public long getNextEntityID(int count) { return getNextMaxID("MaxEntityID", count, null); }
	public long getNextEntityChangeID(DatabaseConnector connector) { return getNextEntityChangeID(connector, 1); }
	public long getNextEntityChangeID(DatabaseConnector connector, int count) { return getNextMaxID("MaxEntityChangeID", count, connector); }

	/**
	 * Reserves a collection ID and a unique collection ID.
	 *
	 * @return { collection ID, unique collection ID }
	 */
	public int[] getNextCollectionID(DatabaseConnector connector)
	{
		// These are two separate reservations, each taken under the lock on its own.
		return new int[] { (int)getNextMaxID("MaxCollectionID", 1, connector),
			(int)getNextMaxID("MaxUniqueCollectionID", 1, connector) };
	}

	/**
	 * Returns the highest entity change ID given out so far.
	 */
	public long getMaxEntityChangeID()
	{
		return queryLong("SELECT MaxEntityChangeID FROM " + TABLE_MAX_IDS, "MaxEntityChangeID", 0);
	}

	public static boolean intExistsInVector(Vector vector, int value)
	{
		return (vector != null) && vector.contains(new Integer(value));
	}

	/**
	 * Returns the IDs in the first column of the table rows whose second column holds one
	 * of the given IDs.
	 *
	 * @param connector a connector to use, or null for a new one.
	 */
	public Set getLongIDSet(DatabaseConnector connector, String tableName, String idColumn, String keyColumn, Set keys)
	{
		Set ids = new HashSet();
		// Null or empty keys return an empty set without running a query.
		if (keys == null || keys.isEmpty()) return ids;
		boolean own = (connector == null);
		if (own) connector = getDatabaseConnector();
		try
		{
			// One placeholder per key, bound in the set's iteration order.
			connector.setQuery("SELECT DISTINCT " + idColumn + " FROM " + tableName + " WHERE " + keyColumn
				+ " IN (" + placeholders(keys.size()) + ")", keys.toArray());
			connector.runQuery();
			while (connector.more())
			{
				ids.add(new Long(connector.getLongField(idColumn)));
				connector.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getLongIDSet():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			if (own) connector.close();
		}
		return ids;
	}

	/**
	 * Returns the field indexes in the profile array whose field is the given field.
	 */
	public List getFieldIndices(TrinityFieldProfile[] profiles, int fieldID)
	{
		List indices = new ArrayList();
		for (int i = 0; profiles != null && i < profiles.length; i++)
		{
			if (profiles[i] != null && profiles[i].fieldID == fieldID) indices.add(new Integer(i));
		}
		return indices;
	}

	//------------------------------------------------------------------------------------------------------------------
	// Server settings
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Returns true when IRVERSION marks this database as a personal collection server.
	 */
	public boolean isPersonalCollectionServer()
	{
		// Any row with a non-zero flag makes this a personal collection server.
		return queryLong("SELECT COUNT(*) AS PCCount FROM " + TABLE_VERSION + " WHERE IsPersonalCollectionServer <> 0", "PCCount", 0) > 0;
	}

	/**
	 * Returns the number of media (images of resolution 0) in the database.
	 */
	public int getCollectionMediaCount()
	{
		// Each ImageID is counted once, however many resolution files it has.
		return (int)queryLong("SELECT COUNT(DISTINCT ImageID) AS MediaCount FROM " + TABLE_IMAGE_FILES, "MediaCount", 0);
	}

	/**
	 * Returns the IRUSERS user of the current row.
	 */
	public InsightUser getInsightUser(DatabaseConnector connector) throws Exception
	{
		return new InsightUser(connector.getIntegerField("UserID"), connector.getFieldByName("LoginName"),
			connector.getFieldByName("FirstName"), connector.getFieldByName("LastName"),
			connector.getFieldByName("Organization"), connector.getFieldByName("Email"),
			connector.getFieldByName("Address"), connector.getFieldByName("City"),
			connector.getFieldByName("State"), connector.getFieldByName("PostalCode"),
			connector.getFieldByName("Country"), connector.getFieldByName("Phone"),
			connector.getFieldByName("CreatedTimestamp"));
	}

	public int getInsightUserID(InsightUser user)
	{
		return getInsightUserID(user, false, null);
	}

	/**
	 * Returns the IRUSERS ID of the user with the user's login name, or -1.
	 *
	 * @param addIfNeeded whether a user not in IRUSERS is added.
	 */
	public int getInsightUserID(InsightUser user, boolean addIfNeeded, DatabaseConnector connector)
	{
		// A null user gives -1 without a query.
		if (user == null) return -1;
		boolean own = (connector == null);
		if (own) connector = getDatabaseConnector();
		int userID = -1;
		try
		{
			connector.setQuery("SELECT UserID FROM " + TABLE_USERS + " WHERE LoginName = ?", user.getLoginName());
			connector.runQuery();
			if (connector.more())
			{
				userID = connector.getIntegerField("UserID");
			}
			// Closed after the lookup so the same connector can run the insert. The finally closes
			// it only when it was made here.
			connector.close();
			if (userID < 0 && addIfNeeded)
			{
				// The new ID is one past the highest UserID, so an empty table gives 1.
				userID = (int)queryLong("SELECT MAX(UserID) AS MaxID FROM " + TABLE_USERS, "MaxID", 0) + 1;
				connector.setQuery("INSERT INTO " + TABLE_USERS + " (UserID, LoginName, FirstName, LastName, Organization, Email,"
					+ " CreatedTimestamp) VALUES (?, ?, ?, ?, ?, ?, ?)", new Integer(userID), user.getLoginName(), user.getFirstName(),
					user.getLastName(), user.getOrganization(), user.getEmail(), new SimpleDate().get());
				connector.runUpdateQuery();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getInsightUserID():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			if (own) connector.close();
		}
		return userID;
	}

	/**
	 * Returns the server privileges (<code>InsightUser.SERVER_*</code> bits) of the IRUSERS
	 * user of that login name; 0 for an unknown user.
	 */
	public int getCollectionServerPrivs(String userName)
	{
		// An unknown login gives SERVER_ADMIN_NONE.
		return (int)queryLong("SELECT ServerPrivileges FROM " + TABLE_USERS + " WHERE LoginName = ?",
			"ServerPrivileges", InsightUser.SERVER_ADMIN_NONE, userName);
	}

	/**
	 * Returns true when the user may use Insight Studio on this server.
	 */
	public boolean authenticateStudioUser(String userName)
	{
		int privs = getCollectionServerPrivs(userName);
		// Every bit of SERVER_STUDIO_AUTHENTICATE must be set.
		return (privs & InsightUser.SERVER_STUDIO_AUTHENTICATE) == InsightUser.SERVER_STUDIO_AUTHENTICATE;
	}

	//------------------------------------------------------------------------------------------------------------------
	// Collections
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Returns the names of the collections of this server.
	 */
	public List getCollectionNames()
	{
		return queryStrings("SELECT DISTINCT CollectionName FROM " + TABLE_COLLECTION_INFO
			+ " ORDER BY CollectionName", "CollectionName");
	}

	/**
	 * Returns true when a collection of this server has that name.
	 */
	public boolean isCollectionNameInUse(String collectionName)
	{
		return queryLong("SELECT COUNT(*) AS NameCount FROM " + TABLE_COLLECTION_INFO + " WHERE CollectionName = ?",
			"NameCount", 0, collectionName) > 0;
	}

	/**
	 * Returns the collection information of every collection (and virtual collection)
	 * of this server.
	 */
	public List getTrinityList()
	{
		List list = new ArrayList();
		DatabaseConnector connector = getDatabaseConnector();
		List keys = new ArrayList();
		try
		{
			// Ordered by unique collection and then VCID, so a collection's virtual collections
			// follow it in the list.
			connector.setQuery("SELECT InstitutionID, CollectionID, VCID FROM " + TABLE_COLLECTION_INFO
				+ " ORDER BY UniqueCollectionID, VCID");
			connector.runQuery();
			while (connector.more())
			{
				keys.add(new String[] { connector.getFieldByName("InstitutionID"),
					connector.getFieldByName("CollectionID"), connector.getFieldByName("VCID") });
				connector.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getTrinityList():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}
		// The keys are read and the connector closed before getConfigurationInfo runs for each, so
		// no result is open during those reads.
		for (int i = 0; i < keys.size(); i++)
		{
			String[] key = (String[])keys.get(i);
			TrinityCollectionInfo info = newCollectionInfo(key);
			getConfigurationInfo(info);
			list.add(info);
		}
		return list;
	}

	/**
	 * Returns the information object of a collection key {institution, collection, VC}.
	 */
	protected static TrinityCollectionInfo newCollectionInfo(String[] key)
	{
		TrinityCollectionInfo info = new TrinityCollectionInfo();
		// key must have at least three entries: institution, collection and VCID.
		info.setInstitutionID(key[0]);
		info.setCollectionID(key[1]);
		info.setVCID(key[2]);
		return info;
	}

	/**
	 * Returns the number of entities of a type in a collection.
	 */
	public long getEntityCount(Integer uniqueCollectionID, int entityTypeID)
	{
		return queryLong("SELECT COUNT(DISTINCT EntityID) AS EntityCount FROM " + TABLE_COLLECTION_ENTITY_MAP
			+ " WHERE EntityTypeID = ? AND UniqueCollectionID = ?", "EntityCount", 0, new Integer(entityTypeID), uniqueCollectionID);
	}

	/**
	 * Removes a virtual collection: its configuration row and its groups.
	 */
	public boolean deleteVirtualCollection(Integer uniqueCollectionID, CollectionKey key)
	{
		String where = " WHERE UniqueCollectionID = ? AND VCID = ?";
		// The group-image rows are deleted first because the subquery finds them through the
		// groups that the next statement deletes. Only the last statement's result decides the
		// return value.
		update("DELETE FROM " + TABLE_GROUP_IMAGE_MAP + " WHERE GroupID IN (SELECT GroupID FROM " + TABLE_GROUPS + where + ")",
			uniqueCollectionID, key.getVCID());
		update("DELETE FROM " + TABLE_GROUPS + where, uniqueCollectionID, key.getVCID());
		return update("DELETE FROM " + TABLE_COLLECTION_INFO + where, uniqueCollectionID, key.getVCID()) >= 0;
	}

	/**
	 * Removes a collection: its data, its groups and its configuration.
	 */
	public boolean deleteCollection(Integer uniqueCollectionID)
	{
		String where = " WHERE UniqueCollectionID = ?";
		// Data and mappings go first and the configuration last. The group-image delete must come
		// before the groups delete, as in deleteVirtualCollection. The return value reflects only
		// the configuration delete.
		update("DELETE FROM " + TABLE_DEST_VTO + where, uniqueCollectionID);
		update("DELETE FROM " + TABLE_DEST_VALUES + where, uniqueCollectionID);
		update("DELETE FROM " + TABLE_DEST_TOM + where, uniqueCollectionID);
		update("DELETE FROM " + TABLE_GROUP_IMAGE_MAP + " WHERE GroupID IN (SELECT GroupID FROM " + TABLE_GROUPS + where + ")", uniqueCollectionID);
		update("DELETE FROM " + TABLE_GROUPS + where, uniqueCollectionID);
		update("DELETE FROM " + TABLE_COLLECTION_MEDIA_MAP + where, uniqueCollectionID);
		update("DELETE FROM " + TABLE_COLLECTION_ENTITY_MAP + where, uniqueCollectionID);
		update("DELETE FROM " + TABLE_USER_GROUPS + where, uniqueCollectionID);
		return update("DELETE FROM " + TABLE_COLLECTION_INFO + where, uniqueCollectionID) >= 0;
	}

	/**
	 * Stores the theme of a collection: its URL in the configuration of the collection.
	 */
	public boolean updateThemeInfo(Integer uniqueCollectionID, CollectionKey key, String themeURL, DefaultTheme theme)
	{
		// Returns true only when a configuration row was changed.
		return update("UPDATE " + TABLE_COLLECTION_INFO + " SET ThemeURL = ? WHERE UniqueCollectionID = ? AND VCID = ?",
			themeURL, uniqueCollectionID, key.getVCID()) > 0;
	}

	/**
	 * Returns true when no field standard has that name.
	 */
	public boolean isFieldStandardNameUnique(String standardName)
	{
		return queryLong("SELECT COUNT(*) AS NameCount FROM " + TABLE_STANDARDS_LOOKUP + " WHERE StandardName = ?",
			"NameCount", 0, standardName) == 0;
	}

	//------------------------------------------------------------------------------------------------------------------
	// Personal collections
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Returns true when the members of that user group may make personal collections
	 * (the group's CanCreatePersonalCollections flag).
	 */
	public boolean canCreatePersonalCollections(UserGroup userGroup)
	{
		// Only a flag of exactly 1 counts. An unknown group reads 0.
		return queryLong("SELECT CanCreatePersonalCollections FROM " + TABLE_USER_GROUPS + " WHERE GroupID = ?",
			"CanCreatePersonalCollections", 0, new Integer(userGroup.getGroupID())) == 1;
	}

	/**
	 * Returns the personal collections the user may open: the user's own, and those that
	 * give the user's group or everyone read rights.
	 */
	public List getPersonalCollections(InsightLicenseNamedUsers namedUsers, InsightUser user, int userGroupID)
	{
		List collections = new ArrayList();
		// -1 when the user is not in IRUSERS.
		int userID = getInsightUserID(user);
		List keys = new ArrayList();
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			// the owner's login name and user group (the one the collection was saved under) come along
			connector.setQuery("SELECT c.InstitutionID, c.CollectionID, c.VCID, c.PcOwnerID, c.PcOwnerUserGroupID, c.PcUserGroupMemberPrivs,"
				+ " c.PcNonUserGroupMemberPrivs, u.LoginName, g.GroupName, g.GroupCodeKey FROM " + TABLE_COLLECTION_INFO + " c"
				+ " LEFT JOIN " + TABLE_USERS + " u ON u.UserID = c.PcOwnerID LEFT JOIN " + TABLE_USER_GROUPS
				+ " g ON g.GroupID = c.PcOwnerUserGroupID WHERE c.IsPersonalCollection = 1");
			connector.runQuery();
			while (connector.more())
			{
				// A missing owner or group reads -1, and missing privileges read 0, which grants
				// no rights.
				int owner = connector.getIntegerField("PcOwnerID", -1);
				int group = connector.getIntegerField("PcOwnerUserGroupID", -1);
				int groupPrivs = connector.getIntegerField("PcUserGroupMemberPrivs", 0);
				int otherPrivs = connector.getIntegerField("PcNonUserGroupMemberPrivs", 0);
				// The userID >= 0 test keeps an unknown user (-1) from matching every collection
				// whose owner is missing (also -1). The group grant applies only when the asker's
				// group is the owner's group. otherPrivs applies to everyone.
				boolean readable = (userID >= 0 && owner == userID)
					|| (group == userGroupID && PersonalCollection.hasPermissionSetting(groupPrivs, PersonalCollection.PRIV_READ))
					|| PersonalCollection.hasPermissionSetting(otherPrivs, PersonalCollection.PRIV_READ);
				if (readable)
				{
					// Key layout: entries 0 to 2 are the collection key, 3 the owner ID, 4 the
					// owner's login, 5 the group name and 6 the group code key. newCollectionInfo
					// reads only 0 to 2.
					keys.add(new String[] { connector.getFieldByName("InstitutionID"),
						connector.getFieldByName("CollectionID"), connector.getFieldByName("VCID"), String.valueOf(owner),
						connector.getFieldByName("LoginName"), connector.getFieldByName("GroupName"), connector.getFieldByName("GroupCodeKey") });
				}
				connector.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getPersonalCollections():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}
		for (int i = 0; i < keys.size(); i++)
		{
			String[] key = (String[])keys.get(i);
			TrinityCollectionInfo info = newCollectionInfo(key);
			getConfigurationInfo(info, true);
			// a personal collection, of its owner (the asking user for the user's own) and the owner's group
			info.setPersonalCollection(true);
			InsightUser pcOwner = new InsightUser();
			// key[3] came from String.valueOf(int), so it always parses. It is -1 when the
			// collection has no owner.
			pcOwner.setUserID(Integer.parseInt(key[3]));
			pcOwner.setLoginName(key[4]);
			// The asking user's own object is used for their own collections. Other collections
			// get an owner that has only an ID and a login name.
			info.setPcOwner(key[3].equals(String.valueOf(userID)) ? user : pcOwner);
			info.setPcOwnerSessionGroupName(key[5]);
			info.setPcOwnerSessionCodeKey(key[6]);
			collections.add(info);
		}
		return collections;
	}

	//------------------------------------------------------------------------------------------------------------------
	// Profiles and user groups of a collection
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Returns the media profiles of a collection.
	 */
	public List getCollectionProfileKeyList(int userCollection)
	{
		List keys = new ArrayList();
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			connector.setQuery("SELECT DISTINCT ProfileID, CollectionID, DisplayName FROM " + TABLE_PROFILE
				+ " WHERE CollectionID = ? ORDER BY ProfileID", new Integer(userCollection));
			connector.runQuery();
			while (connector.more())
			{
				keys.add(new CollectionProfileKey(connector.getIntegerField("ProfileID"),
					connector.getIntegerField("CollectionID"), connector.getFieldByName("DisplayName")));
				connector.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getCollectionProfileKeyList():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}
		return keys;
	}

	/**
	 * Returns the user groups of a collection, each with its profile.
	 */
	public List getCollectionUserGroupKeyList(Integer uniqueCollectionID, int userCollection)
	{
		// Profiles are keyed by ID. A group whose ProfileID is not among the collection's profiles
		// gets a null profile.
		Map profiles = new HashMap();
		for (Iterator it = getCollectionProfileKeyList(userCollection).iterator(); it.hasNext();)
		{
			CollectionProfileKey profile = (CollectionProfileKey)it.next();
			profiles.put(new Integer(profile.getProfileID()), profile);
		}
		List keys = new ArrayList();
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			connector.setQuery("SELECT GroupID, GroupName, GroupCodeKey, ProfileID FROM " + TABLE_USER_GROUPS
				+ " WHERE UniqueCollectionID = ? ORDER BY GroupID", uniqueCollectionID);
			connector.runQuery();
			while (connector.more())
			{
				CollectionUserGroupKey key = new CollectionUserGroupKey(uniqueCollectionID, connector.getFieldByName("GroupName"),
					connector.getFieldByName("GroupCodeKey"), connector.getIntegerField("GroupID"));
				key.setProfile((CollectionProfileKey)profiles.get(new Integer(connector.getIntegerField("ProfileID"))));
				keys.add(key);
				connector.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getCollectionUserGroupKeyList():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}
		return keys;
	}

	/**
	 * Saves a user group of a collection; a new group gets its ID here.
	 *
	 * @return <code>CollectionUserGroupKey.COMMIT_SUCCESS</code> or an error code.
	 */
	public int saveCollectionUserGroupKey(CollectionUserGroupKey key)
	{
		// A name and a collection must be present before any query is run.
		if (key == null || !InsightUtilities.isNonEmpty(key.getName()) || key.getUniqueCollectionID() == null)
		{
			return CollectionUserGroupKey.ERROR_MISSING_DATA;
		}
		try
		{
			// The name must be free among all user groups with the same code key, across every
			// collection. The group's own ID is excluded, so saving a group under its current name
			// passes.
			long sameName = queryLong("SELECT COUNT(*) AS NameCount FROM " + TABLE_USER_GROUPS + " WHERE GroupName = ?"
				+ " AND GroupCodeKey = ? AND GroupID <> ?", "NameCount", 0, key.getName(), key.getCodeKey(), new Integer(key.getGroupID()));
			if (sameName > 0)
			{
				return CollectionUserGroupKey.ERROR_NAME_IN_USE;
			}
			// A key without a profile is saved with DEFAULT_PROFILE.
			int profileID = (key.getProfile() != null) ? key.getProfile().getProfileID() : DEFAULT_PROFILE;
			int rows;
			if (key.isTemporary())
			{
				// A temporary key gets its permanent ID before the insert and keeps it even if the
				// insert fails.
				key.setGroupID(getNextUserGroupID());
				rows = insert(TABLE_USER_GROUPS, "GroupID", new Integer(key.getGroupID()), "UniqueCollectionID", key.getUniqueCollectionID(),
					"GroupName", key.getName(), "GroupCodeKey", key.getCodeKey(), "ProfileID", new Integer(profileID),
					"ConnectionPoolID", new Integer(CollectionUserGroupKey.DEFAULT_CONNECTION_POOL_ID),
					"ConnectionReserve", new Integer(CollectionUserGroupKey.DEFAULT_CONNECTION_RESERVE),
					"IPAddressRanges", CollectionUserGroupKey.DEFAULT_IP_ADDRESS_RANGES,
					"BrowserIPAddressRanges", CollectionUserGroupKey.DEFAULT_BROWSER_IP_ADDRESS_RANGES);
			}
			else
			{
				rows = update("UPDATE " + TABLE_USER_GROUPS + " SET GroupName = ?, GroupCodeKey = ?, ProfileID = ? WHERE GroupID = ?",
					key.getName(), key.getCodeKey(), new Integer(profileID), new Integer(key.getGroupID()));
			}
			// Success means at least one row was written. Updating a GroupID that is not in the
			// table is an error.
			return (rows > 0) ? CollectionUserGroupKey.COMMIT_SUCCESS : CollectionUserGroupKey.ERROR_COMMIT_ERROR;
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveCollectionUserGroupKey():\n" + InsightUtilities.getStackTrace(exc));
			return CollectionUserGroupKey.ERROR_EXCEPTION;
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	// Fields and field standards
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Reads fields from IRFIELDS.
	 *
	 * @param fieldIDs the fields to read; null for all.
	 * @param pickableOnly whether only the fields marked SearchPick are read.
	 */
	protected Field[] readFields(Collection fieldIDs, boolean pickableOnly)
	{
		// The hierarchy names are read first, on their own connector, before this one is used.
		Map hierarchies = getHierarchyNameMap();
		List fields = new ArrayList();
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			SqlQueryGenerator query = getQueryGenerator();
			// "*" selects every IRFIELDS column. TypeCode comes from IRTYPES through FieldType.
			query.addTable(TABLE_FIELDS, null, "*");
			query.addTable(TABLE_TYPES, null, "TypeCode");
			query.addJoin(TABLE_FIELDS, "FieldType", TABLE_TYPES, "TypeID", 0);
			if (fieldIDs != null)
			{
				// An empty ID collection matches nothing and binds no values. The IDs are bound in
				// the collection's iteration order.
				query.appendToWhere(fieldIDs.isEmpty() ? "1 = 0"
					: TABLE_FIELDS + ".FieldID IN (" + placeholders(fieldIDs.size()) + ")");
			}
			if (pickableOnly)
			{
				query.appendToWhere(TABLE_FIELDS + ".SearchPick = 1");
			}
			query.addOrderBy(TABLE_FIELDS, "DisplayOrder");
			query.addOrderBy(TABLE_FIELDS, "FieldID");
			connector.setQuery(query.getQuery(), (fieldIDs == null) ? new Object[0] : fieldIDs.toArray());
			connector.runQuery();
			while (connector.more())
			{
				Field field = new Field();
				field.fieldID = connector.getIntegerField("FieldID");
				field.fieldName = connector.getFieldByName("FieldName");
				field.fieldDisplayName = connector.getFieldByName("DisplayName");
				// The display name falls back to the field name.
				if (field.fieldDisplayName == null) field.fieldDisplayName = field.fieldName;
				field.fieldDisplayOrder = connector.getIntegerField("DisplayOrder", 0);
				field.fieldGroupID = connector.getIntegerField("FieldGroupID", 0);
				field.typeCode = connector.getFieldByName("TypeCode");
				field.fieldType = TrinityField.getType(field.typeCode);
				field.tableName = TABLE_DEST_VALUES;
				field.stringType = connector.getIntegerField("LongString", 0);
				field.pickable = (connector.getIntegerField("SearchPick", 0) == 1);
				field.vocabulary = (connector.getIntegerField("VocabField", 0) == 1);
				field.multiValue = (connector.getIntegerField("MultiValue", 0) == 1);
				// A field is a date when IsDate is set or when its type code is the date type.
				field.date = (connector.getIntegerField("IsDate", 0) == 1) || (field.fieldType == TrinityField.TYPE_DATE);
				field.keywordSearchable = (connector.getIntegerField("KeywordSearchable", 0) == 1);
				field.hierarchyMode = connector.getIntegerField("HierarchyMode", Field.HIERARCHY_MODE_NONE);
				String hierarchyName = (String)hierarchies.get(new Integer(connector.getIntegerField("HierarchyID", 0)));
				// An unknown HierarchyID gives an empty name, never null.
				field.hierarchyName = (hierarchyName == null) ? "" : hierarchyName;
				fields.add(field);
				connector.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in readFields():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}
		return (Field[])fields.toArray(new Field[fields.size()]);
	}

	/**
	 * Returns the IDs of the fields of a collection: the fields of its native field
	 * standard; all fields when it names none.
	 */
	protected Set getCollectionFieldIDs(Integer uniqueCollectionID)
	{
		// TreeSet keeps the IDs sorted, so readFields binds them in ascending order.
		Set ids = new TreeSet();
		if (uniqueCollectionID != null)
		{
			DatabaseConnector connector = getDatabaseConnector();
			try
			{
				connector.setQuery("SELECT DISTINCT " + TABLE_STANDARD_FIELDS + ".StandardFieldID FROM " + TABLE_STANDARD_FIELDS
					+ " INNER JOIN " + TABLE_COLLECTION_INFO + " ON " + TABLE_STANDARD_FIELDS + ".StandardID = "
					+ TABLE_COLLECTION_INFO + ".NativeStandardID WHERE " + TABLE_COLLECTION_INFO + ".UniqueCollectionID = ?",
					uniqueCollectionID);
				connector.runQuery();
				while (connector.more())
				{
					ids.add(new Integer(connector.getIntegerField("StandardFieldID")));
					connector.next();
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in getCollectionFieldIDs():\n" + InsightUtilities.getStackTrace(exc));
			}
			finally
			{
				connector.close();
			}
		}
		// A null ID, no native standard, a standard without fields or a failed query all fall back
		// to every field in the database.
		if (ids.isEmpty())
		{
			Field[] all = readFields(null, false);
			for (int i = 0; i < all.length; i++) ids.add(new Integer(all[i].fieldID));
		}
		return ids;
	}

	/**
	 * Returns the fields of a collection (all fields for a null ID).
	 */
	public Field[] getFieldList(Integer uniqueCollectionID)
	{
		return getFieldList(uniqueCollectionID, false);
	}

	/**
	 * Returns the fields of a collection (all fields for a null ID).
	 *
	 * @param searchableOnly whether only the fields that can be searched (of a known type)
	 *                       are returned.
	 */
	public Field[] getFieldList(Integer uniqueCollectionID, boolean searchableOnly)
	{
		// A null ID skips getCollectionFieldIDs and reads all fields.
		Field[] fields = readFields((uniqueCollectionID == null) ? null : getCollectionFieldIDs(uniqueCollectionID), false);
		if (!searchableOnly) return fields;
		List searchable = new ArrayList();
		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i].fieldType != Field.TYPE_UNSEARCHABLE) searchable.add(fields[i]);
		}
		return (Field[])searchable.toArray(new Field[searchable.size()]);
	}

	public Field[] getSearchableFieldList(Integer uniqueCollectionID)
	{
		return getFieldList(uniqueCollectionID, true);
	}

	public Field[] getPickableFieldList(Integer uniqueCollectionID)
	{
		List pickable = new ArrayList();
		// Pickable fields are taken only from the searchable ones.
		Field[] fields = getFieldList(uniqueCollectionID, true);
		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i].pickable) pickable.add(fields[i]);
		}
		return (Field[])pickable.toArray(new Field[pickable.size()]);
	}

	/**
	 * Builds the field standards manager of a collection: its fields, the field
	 * standards it uses (its native standard and those SLCOLLECTIONSTANDARDMAP gives it)
	 * with their fields, the mappings between them, their startup fields and the link
	 * standard.
	 *
	 * @param rebuildFieldPool whether the field pool is read anew first.
	 */
	public FieldStandardsManager assembleFSM(Integer uniqueCollectionID, boolean rebuildFieldPool)
	{
		// The pool must be current before the standards are built from it.
		if (rebuildFieldPool || !FieldStandardsManager.isFieldPoolUpToDate())
		{
			rebuildFieldPool(this);
		}
		// The mapping groups are set before any FieldStandard is made, since each constructor
		// below is given FieldStandardsManager.getFieldMappingGroups().
		FieldStandardsManager.setFieldMappingGroups(readFieldMappingGroups());

		FieldStandardsManager fsm = new FieldStandardsManager(uniqueCollectionID);
		fsm.setFieldList(getCollectionFieldIDs(uniqueCollectionID));

		// 0 when the collection has no row or no native standard. The query below then looks up
		// StandardID 0 alongside the mapped standards.
		int nativeStandardID = (int)queryLong("SELECT NativeStandardID FROM " + TABLE_COLLECTION_INFO
			+ " WHERE UniqueCollectionID = ?", "NativeStandardID", 0, uniqueCollectionID);

		// LinkedHashMap keeps the query order (Standards_Order, then StandardID), which is the
		// order the standards are added to fsm.
		Map standards = new LinkedHashMap();
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			// There is one row per standard field. LookupStandardID names the lookup table's
			// StandardID so it cannot be confused with the other StandardID column of the join.
			connector.setQuery("SELECT " + TABLE_STANDARDS_LOOKUP + ".*, " + TABLE_STANDARD_FIELDS + ".*, "
				+ TABLE_STANDARDS_LOOKUP + ".StandardID AS LookupStandardID FROM " + TABLE_STANDARDS_LOOKUP
				+ " INNER JOIN " + TABLE_STANDARD_FIELDS + " ON " + TABLE_STANDARD_FIELDS + ".StandardID = "
				+ TABLE_STANDARDS_LOOKUP + ".StandardID WHERE " + TABLE_STANDARDS_LOOKUP + ".StandardID = ?"
				+ " OR " + TABLE_STANDARDS_LOOKUP + ".StandardID IN (SELECT StandardID FROM " + TABLE_COLLECTION_STANDARD_MAP
				+ " WHERE UniqueCollectionID = ?)"
				+ " ORDER BY " + TABLE_STANDARDS_LOOKUP + ".Standards_Order, " + TABLE_STANDARDS_LOOKUP + ".StandardID, "
				+ TABLE_STANDARD_FIELDS + ".StandardFieldDisplayOrder, " + TABLE_STANDARD_FIELDS + ".StandardFieldID",
				new Integer(nativeStandardID), uniqueCollectionID);
			debugOut("Field standards query:\n" + connector.getQuery());
			connector.runQuery();
			while (connector.more())
			{
				Integer standardID = new Integer(connector.getIntegerField("LookupStandardID"));
				FieldStandard standard = (FieldStandard)standards.get(standardID);
				if (standard == null)
				{
					// A missing ParentStandardID, or a parent of 0 or less, makes the standard its
					// own parent.
					int parentID = connector.getIntegerField("ParentStandardID", standardID.intValue());
					standard = new FieldStandard(connector.getFieldByName("StandardName"), standardID.intValue(),
						(parentID > 0) ? parentID : standardID.intValue(), connector.getIntegerField("Standard_Type", 0),
						connector.getFieldByName("Version"), connector.getFieldByName("Version_Info"),
						connector.getIntegerField("Standards_Order", 0), connector.getFieldByName("StandardDescriptionURL"),
						connector.getIntegerField("IsMappingStandard", 0) == 1, true,
						connector.getIntegerField("IsTemplate", 0) == 1, connector.getIntegerField("IsPCTemplate", 0) == 1,
						connector.getIntegerField("IsPublishedTemplate", 0) == 1, FieldStandardsManager.getFieldMappingGroups());
					standards.put(standardID, standard);
				}
				standard.addFieldMapping(new FieldMapping(connector.getFieldByName("StandardFieldName"),
					connector.getFieldByName("StandardFieldDisplayName"), connector.getIntegerField("StandardFieldID"),
					connector.getIntegerField("StandardFieldType", Field.TYPE_STRING), connector.getIntegerField("StandardPickedField", 0) == 1,
					standard, connector.getIntegerField("StandardFieldDisplayOrder", 0), connector.getFieldByName("FieldDescriptionURL"),
					connector.getIntegerField("LongString", 0), connector.getIntegerField("IsDate", 0) == 1,
					connector.getIntegerField("DataFieldSearchable", 1) == 1, connector.getIntegerField("DisplayedInThumbnail", 1) == 1,
					connector.getIntegerField("Sortable", 1) == 1, connector.getIntegerField("SelectListBehavior", Field.LIST_ALL)));
				connector.next();
			}
			// Closed before the connector is reused for the next query. The same holds for each
			// close below.
			connector.close();

			for (Iterator it = standards.values().iterator(); it.hasNext();)
			{
				fsm.addFieldStandard((FieldStandard)it.next(), true);
			}
			// Parent relations are set only once all the standards are in fsm.
			fsm.setParentRelations();

			connector.setQuery("SELECT * FROM " + TABLE_STANDARD_RELATION + " ORDER BY StandardID, StandardFieldID, MappingStandardFieldID");
			connector.runQuery();
			while (connector.more())
			{
				String name1 = connector.getFieldByName("StandardName");
				String name2 = connector.getFieldByName("MappingStandardName");
				// Mappings that involve a standard this collection does not use are skipped.
				if (fsm.getFieldStandard(name1) != null && fsm.getFieldStandard(name2) != null)
				{
					fsm.setFieldMapping(name1, connector.getIntegerField("StandardFieldID"),
						name2, connector.getIntegerField("MappingStandardFieldID"));
				}
				connector.next();
			}
			connector.close();

			// This must be set before getCollectionStandard is read below.
			fsm.setCollectionStandard(nativeStandardID);

			connector.setQuery("SELECT " + TABLE_STANDARDS_STARTUP + ".*, " + TABLE_STANDARDS_LOOKUP + ".StandardName FROM "
				+ TABLE_STANDARDS_STARTUP + " INNER JOIN " + TABLE_STANDARDS_LOOKUP + " ON " + TABLE_STANDARDS_LOOKUP + ".StandardID = "
				+ TABLE_STANDARDS_STARTUP + ".StandardID");
			connector.runQuery();
			while (connector.more())
			{
				fsm.setStartupFields(connector.getFieldByName("StandardName"), connector.getIntegerField("CreateThumbCache", 0) == 1,
					connector.getIntegerField("Thumbnail1FieldID", 0), connector.getIntegerField("Thumbnail2FieldID", 0),
					connector.getIntegerField("Thumbnail3FieldID", 0), connector.getIntegerField("Thumbnail4FieldID", 0),
					connector.getIntegerField("Sort1FieldID", 0), connector.getIntegerField("Sort2FieldID", 0),
					connector.getIntegerField("Sort3FieldID", 0), connector.getIntegerField("Sort4FieldID", 0));
				connector.next();
			}
			connector.close();

			// the collection standard starts with the caption and sort fields of the collection
			FieldStandard collectionStandard = fsm.getCollectionStandard();
			connector.setQuery("SELECT * FROM " + TABLE_COLLECTION_INFO + " WHERE UniqueCollectionID = ?", uniqueCollectionID);
			connector.runQuery();
			// The collection's caption and sort fields are set after the startup table's rows for
			// the same standard. With no collection standard or no configuration row, only the
			// startup table applies.
			if (collectionStandard != null && connector.more())
			{
				fsm.setStartupFields(collectionStandard.getStandardName(), true,
					connector.getIntegerField("ThumbnailDataField1", 0), connector.getIntegerField("ThumbnailDataField2", 0),
					connector.getIntegerField("ThumbnailDataField3", 0), connector.getIntegerField("ThumbnailDataField4", 0),
					connector.getIntegerField("DefaultSortField1", 0), connector.getIntegerField("DefaultSortField2", 0),
					connector.getIntegerField("DefaultSortField3", 0), connector.getIntegerField("DefaultSortField4", 0));
			}
			connector.close();

			fsm.setMappingStandard();
			if (collectionStandard != null)
			{
				// Final fields are matched only when the collection has a standard.
				fsm.matchToFinalFields();
			}
			fsm.matchToHierarchies();
			fsm.matchToDates();
			fsm.setLinkStandard(readLinkStandard());
		}
		catch (Exception exc)
		{
			debugOut("Exception in assembleFSM():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}
		return fsm;
	}

	/**
	 * Reads the field groups (IRFIELDGROUPS).
	 */
	protected Vector readFieldMappingGroups()
	{
		Vector groups = new Vector();
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			connector.setQuery("SELECT * FROM " + TABLE_FIELD_GROUPS + " ORDER BY DisplayOrder, FieldGroupID");
			connector.runQuery();
			while (connector.more())
			{
				groups.add(new FieldMappingGroup(connector.getIntegerField("FieldGroupID"), connector.getFieldByName("DisplayName"),
					connector.getIntegerField("FieldGroupType", 0), connector.getIntegerField("DisplayOrder", 0)));
				connector.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in readFieldMappingGroups():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}
		return groups;
	}

	/**
	 * Reads the link search fields (IRLINKFIELDS) into the link standard.
	 */
	protected LinkFieldStandard readLinkStandard()
	{
		LinkFieldStandard standard = new LinkFieldStandard();
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			connector.setQuery("SELECT " + TABLE_FIELDS + ".*, " + TABLE_TYPES + ".TypeCode FROM " + TABLE_LINK_FIELDS
				+ " INNER JOIN " + TABLE_FIELDS + " ON " + TABLE_LINK_FIELDS + ".FieldID = " + TABLE_FIELDS + ".FieldID"
				+ " INNER JOIN " + TABLE_TYPES + " ON " + TABLE_FIELDS + ".FieldType = " + TABLE_TYPES + ".TypeID"
				+ " ORDER BY " + TABLE_FIELDS + ".DisplayOrder");
			connector.runQuery();
			while (connector.more())
			{
				// A link field is a date when its type code is the date type.
				int type = TrinityField.getType(connector.getFieldByName("TypeCode"));
				standard.addFieldMapping(new LinkFieldMapping(type, connector.getFieldByName("FieldName"),
					connector.getFieldByName("DisplayName"), connector.getIntegerField("DisplayOrder", 0),
					type == TrinityField.TYPE_DATE));
				connector.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in readLinkStandard():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}
		return standard;
	}

	//------------------------------------------------------------------------------------------------------------------
	// Searches
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Finds the media of a group that meet the criteria and returns one result per
	 * media: its caption values, sort string, thumbnail file and object.
	 *
	 * @param criteria           <code>FieldCriterion</code>s, or the words of a free text
	 *                           search.
	 * @param singleSortMode     whether only <code>length</code> results from
	 *                           <code>start</code> are returned.
	 */
	public Vector performThumbnailQuery(int groupID, FieldMapping[] thumbFields, FieldMapping[] sortFields,
		Object[] criteria, boolean freeTextSearch, int thumbnailSize, int profileID, int userCollection,
		boolean singleSortMode, int start, int length, IscrMap iscrMap, boolean isBrowserQuery)
	{
		long time = System.currentTimeMillis();
		Vector results = new Vector();
		// The search and the value lookup both use the resolved group, so a fresh temporary group
		// searches its collection's initial group.
		groupID = getSearchGroupID(groupID);
		if (thumbFields == null) thumbFields = new FieldMapping[0];
		if (sortFields == null) sortFields = new FieldMapping[0];

		// params[0] is the thumbnail resolution. Its placeholder comes before the criteria clause
		// in the SQL, and the criteria append their values after it in clause order.
		List params = new ArrayList(Collections.singletonList(new Integer(thumbnailSize)));
		String criteriaClause = freeTextSearch ? createFreeTextClause(toWords(criteria), params) : createTrinityCriteriaClause(criteria, params);
		Map urls = getSpsUrls(profileID, userCollection);

		// the media of the group that meet the criteria, with their thumbnail file
		List rows = new ArrayList();
		Set objectIDs = new TreeSet();
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			StringBuffer query = new StringBuffer("SELECT DISTINCT " + TABLE_OBJECT_IMAGE_MAP + ".ObjectID, "
				+ TABLE_GROUP_IMAGE_MAP + ".ImageID, " + TABLE_GROUP_IMAGE_MAP + ".AbsoluteOrder, "
				+ TABLE_GROUP_IMAGE_MAP + ".MviSeries, " + TABLE_GROUP_IMAGE_MAP + ".MpdSeries, "
				+ TABLE_IMAGE_FILES + ".FileName, " + TABLE_IMAGE_FILES + ".Format, " + TABLE_IMAGE_FILES + ".MediaType, "
				+ TABLE_IMAGE_FILES + ".Width, " + TABLE_IMAGE_FILES + ".Height, " + TABLE_IMAGE_FILES + ".ResolutionSize, "
				+ TABLE_LPS + ".LPS FROM " + TABLE_GROUP_IMAGE_MAP
				+ " INNER JOIN " + TABLE_OBJECT_IMAGE_MAP + " ON " + TABLE_OBJECT_IMAGE_MAP + ".ImageID = " + TABLE_GROUP_IMAGE_MAP + ".ImageID"
				+ " INNER JOIN " + TABLE_IMAGE_FILES + " ON " + TABLE_IMAGE_FILES + ".ImageID = " + TABLE_GROUP_IMAGE_MAP + ".ImageID"
				+ " LEFT OUTER JOIN " + TABLE_LPS + " ON " + TABLE_LPS + ".LPSid = " + TABLE_IMAGE_FILES + ".LPSid"
				+ " WHERE " + constructVirtualGroupQuery(TABLE_GROUP_IMAGE_MAP, groupID)
				+ " AND " + TABLE_IMAGE_FILES + ".ResolutionSize = ?");
			// With an empty criteria clause every media of the group at that resolution is found.
			if (criteriaClause.length() > 0)
			{
				query.append(" AND (" + criteriaClause + ")");
			}
			connector.setQuery(query.toString(), params.toArray());
			debugOut("Thumbnail query:\n" + connector.getQuery());
			connector.runQuery();
			while (connector.more())
			{
				InsightSmartClientResults iscr = new InsightSmartClientResults();
				iscr.objectID = connector.getLongField("ObjectID");
				iscr.imageID = connector.getLongField("ImageID");
				iscr.absoluteOrder = connector.getIntegerField("AbsoluteOrder", 0);
				iscr.hasMviSeries = connector.getIntegerField("MviSeries", 0) == 1;
				iscr.hasMpdSeries = connector.getIntegerField("MpdSeries", 0) == 1;
				iscr.mediaType = connector.getIntegerField("MediaType", 1);
				iscr.thumbDimension = new Dimension(connector.getIntegerField("Width", 0), connector.getIntegerField("Height", 0));
				// The key has the form "format/resolution/media type", the same form getSpsUrls
				// builds.
				String url = (String)urls.get(connector.getFieldByName("Format") + "/" + connector.getIntegerField("ResolutionSize", 0)
					+ "/" + iscr.mediaType);
				String lps = connector.getFieldByName("LPS");
				String fileName = connector.getFieldByName("FileName");
				// When the profile has no URL for that key, only the bare file name is given.
				iscr.thumbnailURL = InsightUtilities.isNonEmpty(url) ? (url + "/" + lps + "/" + fileName) : fileName;
				iscr.iscrLocale = collectionLocale;
				rows.add(iscr);
				// An object with several media appears in several rows, but its values are fetched
				// only once.
				objectIDs.add(new Long(iscr.objectID));
				connector.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in performThumbnailQuery():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}

		// the caption and sort values of those objects
		Set fieldIDs = new TreeSet();
		addMappingFieldIDs(fieldIDs, thumbFields);
		addMappingFieldIDs(fieldIDs, sortFields);
		// The values of every caption and sort field for the whole group are fetched in one query.
		Map values = getObjectFieldValues(groupID, fieldIDs);

		for (int r = 0; r < rows.size(); r++)
		{
			InsightSmartClientResults iscr = (InsightSmartClientResults)rows.get(r);
			Map objectValues = (Map)values.get(new Long(iscr.objectID));
			iscr.fieldData = new String[thumbFields.length];
			for (int i = 0; i < thumbFields.length; i++)
			{
				String value = InsightDataAnchor.getPlainText(getMappingValue(objectValues, thumbFields[i]));
				// Captions are converted to plain text and cut to MAXIMUM_THUMBNAIL_FIELD_LENGTH.
				if (value != null && value.length() > InsightSmartServicer.MAXIMUM_THUMBNAIL_FIELD_LENGTH)
				{
					value = value.substring(0, InsightSmartServicer.MAXIMUM_THUMBNAIL_FIELD_LENGTH);
				}
				iscr.fieldData[i] = value;
			}
			StringBuffer sortString = new StringBuffer();
			// Each sort field adds 30 characters. With two sort fields the string is 60 long and
			// compares field by field.
			for (int i = 0; i < sortFields.length; i++)
			{
				sortString.append(convertSortValue(getMappingValue(objectValues, sortFields[i])));
			}
			iscr.sortString = sortString.toString();
			// Results equal to one already kept are dropped.
			if (!results.contains(iscr))
			{
				results.addElement(iscr);
			}
		}
		Collections.sort(results);
		// totalRecords counts every result before paging.
		totalRecords = results.size();

		if (singleSortMode)
		{
			// Example: with 25 results, start 20 and length 10 give entries 20 to 25, five
			// results. A start past the end gives none, and a length of 0 or less gives the rest.
			int from = Math.min(Math.max(start, 0), results.size());
			int to = (length > 0) ? Math.min(from + length, results.size()) : results.size();
			results = new Vector(results.subList(from, to));
		}
		debugOut("Version 3 time for query: " + (System.currentTimeMillis() - time) + ", " + results.size() + " result(s).");
		return results;
	}

	protected static void addMappingFieldIDs(Set ids, FieldMapping[] mappings)
	{
		for (int i = 0; mappings != null && i < mappings.length; i++)
		{
			// Null mappings and mappings without final fields add nothing.
			Vector finalFields = (mappings[i] == null) ? null : mappings[i].getFinalFields();
			for (int j = 0; finalFields != null && j < finalFields.size(); j++)
			{
				ids.add(new Integer(((Field)finalFields.elementAt(j)).getFieldID()));
			}
		}
	}

	/**
	 * Returns the value of the first final field of the mapping that the object has.
	 */
	protected static String getMappingValue(Map objectValues, FieldMapping mapping)
	{
		Vector finalFields = (mapping == null) ? null : mapping.getFinalFields();
		// Final fields are tried in order and the first that has a value wins. With no value the
		// result is "", which sorts as blanks.
		for (int j = 0; objectValues != null && finalFields != null && j < finalFields.size(); j++)
		{
			String value = (String)objectValues.get(new Integer(((Field)finalFields.elementAt(j)).getFieldID()));
			if (value != null) return value;
		}
		return "";
	}

	/**
	 * Returns the values of the given fields for the objects of a group: object ID -> (field
	 * ID -> value), the preferred value of a field first.
	 */
	protected Map getObjectFieldValues(int groupID, Set fieldIDs)
	{
		Map values = new HashMap();
		// With no fields there is no query and the map is empty, so every caption and sort value
		// becomes "".
		if (fieldIDs.isEmpty()) return values;
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			// Preferred DESC and then DisplayOrder put each object's preferred value of a field
			// first.
			connector.setQuery("SELECT DISTINCT " + TABLE_DEST_VTO + ".ObjectID, " + TABLE_DEST_VTO + ".Preferred, "
				+ TABLE_DEST_VTO + ".DisplayOrder, " + TABLE_DEST_VALUES + ".FieldID, " + TABLE_DEST_VALUES + ".ValueText, "
				+ TABLE_DEST_VALUES + ".ValueNumber, " + TABLE_TYPES + ".TypeCode FROM " + TABLE_DEST_VTO
				+ " INNER JOIN " + TABLE_DEST_VALUES + " ON " + TABLE_DEST_VALUES + ".ValueID = " + TABLE_DEST_VTO + ".ValueID"
				+ " INNER JOIN " + TABLE_FIELDS + " ON " + TABLE_FIELDS + ".FieldID = " + TABLE_DEST_VALUES + ".FieldID"
				+ " INNER JOIN " + TABLE_TYPES + " ON " + TABLE_TYPES + ".TypeID = " + TABLE_FIELDS + ".FieldType"
				+ " INNER JOIN " + TABLE_OBJECT_IMAGE_MAP + " ON " + TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " + TABLE_DEST_VTO + ".ObjectID"
				+ " INNER JOIN " + TABLE_GROUP_IMAGE_MAP + " ON " + TABLE_GROUP_IMAGE_MAP + ".ImageID = " + TABLE_OBJECT_IMAGE_MAP + ".ImageID"
				+ " WHERE " + constructVirtualGroupQuery(TABLE_GROUP_IMAGE_MAP, groupID)
				+ " AND " + createFieldIDClause(TABLE_DEST_VALUES, fieldIDs)
				+ " AND " + TABLE_DEST_VALUES + ".Enabled = 1"
				+ " ORDER BY " + TABLE_DEST_VTO + ".ObjectID, " + TABLE_DEST_VTO + ".Preferred DESC, " + TABLE_DEST_VTO + ".DisplayOrder");
			debugOut("Object values query:\n" + connector.getQuery());
			connector.runQuery();
			while (connector.more())
			{
				Long objectID = new Long(connector.getLongField("ObjectID"));
				Map objectValues = (Map)values.get(objectID);
				if (objectValues == null)
				{
					objectValues = new HashMap();
					values.put(objectID, objectValues);
				}
				Integer fieldID = new Integer(connector.getIntegerField("FieldID"));
				// Only the first row for each object and field is kept, which the ORDER BY makes
				// the preferred one. Later values are ignored.
				if (!objectValues.containsKey(fieldID))
				{
					// The value is read from the column that the row's TypeCode names.
					objectValues.put(fieldID, getFieldValue(connector));
				}
				connector.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getObjectFieldValues():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}
		return values;
	}

	/**
	 * Returns the URL prefixes of a media profile: "format/resolution/media type" -> URL.
	 */
	protected Map getSpsUrls(int profileID, int userCollection)
	{
		Map urls = new HashMap();
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			connector.setQuery("SELECT " + TABLE_SPS + ".* FROM " + TABLE_SPS + " INNER JOIN " + TABLE_PROFILE + " ON "
				+ TABLE_PROFILE + ".SPSNum = " + TABLE_SPS + ".SPSNum WHERE " + TABLE_PROFILE + ".ProfileID = ?"
				+ " AND " + TABLE_PROFILE + ".CollectionID = ?", new Integer(profileID), new Integer(userCollection));
			connector.runQuery();
			while (connector.more())
			{
				// A later row with the same key overwrites the earlier URL.
				urls.put(connector.getFieldByName("Format") + "/" + connector.getIntegerField("ResolutionSize", 0) + "/"
					+ connector.getIntegerField("MediaType", 1), connector.getFieldByName("URL"));
				connector.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getSpsUrls():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}
		return urls;
	}

	/**
	 * Returns the clause that keeps the objects whose keyword-searchable values hold all
	 * the words (a trailing * or ? is a wildcard).
	 */
	/** The words of a free text search, whatever array the client sent them in (String[] or Object[]). */
	protected static String[] toWords(Object[] criteria)
	{
		// Null gives no words and a String[] is used as it is. For other arrays the non-null
		// elements are turned into strings.
		if (criteria == null) return new String[0];
		if (criteria instanceof String[]) return (String[])criteria;
		List words = new ArrayList();
		for (int i = 0; i < criteria.length; i++)
		{
			if (criteria[i] != null) words.add(criteria[i].toString());
		}
		return (String[])words.toArray(new String[words.size()]);
	}

	/**
	 * @param params receives the values of the clause's ? placeholders, in order.
	 */
	protected String createFreeTextClause(String[] words, List params)
	{
		StringBuffer clause = new StringBuffer();
		for (int i = 0; words != null && i < words.length; i++)
		{
			// Each word is split on whitespace, and every token becomes its own clause, all joined
			// with AND. Example: {"red car", "blue"} gives three clauses and three bound values,
			// in that order.
			StringTokenizer tokenizer = new StringTokenizer(words[i] == null ? "" : words[i]);
			while (tokenizer.hasMoreTokens())
			{
				if (clause.length() > 0) clause.append(" AND ");
				clause.append(createTermClause(tokenizer.nextToken(), params));
			}
		}
		return clause.toString();
	}

	/**
	 * Returns the clause that keeps the objects that have the word among their terms.
	 */
	protected String createTermClause(String word, List params)
	{
		// The keyword is lower-cased and prepared by convertKeyword. literalValue then undoes the
		// literal escaping because the value is bound, not written into the SQL; otherwise a quote
		// would be searched for doubled.
		params.add(literalValue(convertKeyword(word.toLowerCase())));
		return "(" + TABLE_OBJECT_IMAGE_MAP + ".ObjectID IN (SELECT " + TABLE_DEST_TOM + ".ObjectID FROM " + TABLE_DEST_TOM
			+ " INNER JOIN " + TABLE_DEST_TERMS + " ON " + TABLE_DEST_TERMS + ".TermID = " + TABLE_DEST_TOM + ".TermID"
			+ " WHERE " + TABLE_DEST_TERMS + ".Keyword LIKE ?))";
	}

	/**
	 * Returns the value of a string that escapeQuotes made ready for an SQL literal (as
	 * convertKeyword and escapeSpecialCharacters do): its doubled quotes and backslashes
	 * single again, to be bound as a parameter.
	 */
	protected static String literalValue(String escaped)
	{
		StringBuffer value = new StringBuffer();
		for (int i = 0; i < escaped.length(); i++)
		{
			char c = escaped.charAt(i);
			value.append(c);
			// Only a pair of the same character collapses: "O''Brien" gives "O'Brien", and a
			// doubled backslash gives one backslash. A lone quote or backslash is kept, and a
			// delimiter other than ' is not undone.
			if ((c == '\'' || c == '\\') && i + 1 < escaped.length() && escaped.charAt(i + 1) == c) i++;
		}
		return value.toString();
	}

	/**
	 * Returns the where clause of field criteria over the Trinity tables: a criterion on
	 * a field keeps the objects with a value of one of its final fields that meets the
	 * criterion; the media kind, object, multiview and multipage criteria keep the media
	 * as the version 2 backend does.
	 */
	protected String createTrinityCriteriaClause(Object[] criteria, List params)
	{
		StringBuffer clause = new StringBuffer();
		for (int i = 0; criteria != null && i < criteria.length; i++)
		{
			// Entries that are not a FieldCriterion are skipped.
			if (!(criteria[i] instanceof FieldCriterion)) continue;
			FieldCriterion fc = (FieldCriterion)criteria[i];
			String part = null;

			if (fc instanceof KeywordsFieldCriterion)
			{
				String words = (fc.equivalence == null) ? null : fc.equivalence.getSearchValue();
				part = createFreeTextClause(new String[] { words }, params);
			}
			else if (fc.fcType == FieldCriterion.BASIC_FC && fc.fieldMapping != null && fc.relationship != FieldCriterion.NO_RELATIONSHIP)
			{
				part = createValueClause(fc, params);
			}
			else if (fc.fcType != FieldCriterion.BASIC_FC)
			{
				part = createCriteriaClause(new FieldCriterion[] { fc });
			}
			// A criterion that yields no clause writes neither its operator nor its parenthesis.
			if (part == null || part.length() == 0) continue;

			if (clause.length() > 0)
			{
				// A criterion's operator joins it to the part before it, so the operator of the
				// first written part is not used.
				clause.append(fc.booleanOperator == FieldCriterion.AND ? " AND " : " OR ");
			}
			if (fc.paren == FieldCriterion.LEFT_PAREN) clause.append("(");
			clause.append("(" + part + ")");
			if (fc.paren == FieldCriterion.RIGHT_PAREN) clause.append(")");
		}
		return clause.toString();
	}

	/**
	 * Returns the clause of one field criterion over DTVALUES.
	 */
	protected String createValueClause(FieldCriterion fc, List params)
	{
		Vector finalFields = fc.fieldMapping.getFinalFields();
		StringBuffer conditions = new StringBuffer();
		Set fieldIDs = new TreeSet();
		for (int j = 0; finalFields != null && j < finalFields.size(); j++)
		{
			Field field = (Field)finalFields.elementAt(j);
			// Unsearchable fields are left out. When all of them are, the criterion adds nothing.
			if (field == null || field.fieldType == Field.TYPE_UNSEARCHABLE) continue;
			fieldIDs.add(new Integer(field.getFieldID()));
			// The empty and non-empty tests need only the field IDs, not a value comparison.
			if (fc.relationship == FieldCriterion.EMPTY_FIELD || fc.relationship == FieldCriterion.NONEMPTY_FIELD) continue;
			String column = TABLE_DEST_VALUES + "." + ((field.fieldType == Field.TYPE_INTEGER) ? VALUE_NAME_NUMBER : VALUE_NAME_TEXT);
			String searchValue = (fc.equivalence == null) ? "" : escapeSpecialCharacters(fc.equivalence.getSearchValue());
			// The negative relations are searched in their positive form, and the IN below becomes
			// NOT IN. Example: DOES_NOT_CONTAIN "red" keeps the objects with no enabled value
			// containing "red" in any of these fields.
			int relationship = (fc.relationship == FieldCriterion.DOES_NOT_CONTAIN) ? FieldCriterion.CONTAINS
				: (fc.relationship == FieldCriterion.NOT_EQUAL_TO) ? FieldCriterion.EQUALTO : fc.relationship;
			if (conditions.length() > 0) conditions.append(" OR ");
			// One FieldID value is bound per condition, in the order the conditions are written.
			params.add(new Integer(field.getFieldID()));
			conditions.append("(" + TABLE_DEST_VALUES + ".FieldID = ? AND "
				+ createEquivalenceRelationshipClause(column, field.fieldType, relationship, searchValue, false) + ")");
		}
		if (fieldIDs.isEmpty()) return null;

		// EMPTY_FIELD keeps the objects with no enabled value in these fields, and NONEMPTY_FIELD
		// keeps those with at least one. The IDs are written into the clause, so no values are
		// bound.
		String condition = (conditions.length() > 0) ? conditions.toString() : createFieldIDClause(TABLE_DEST_VALUES, fieldIDs);
		boolean negate = (fc.relationship == FieldCriterion.EMPTY_FIELD) || (fc.relationship == FieldCriterion.DOES_NOT_CONTAIN)
			|| (fc.relationship == FieldCriterion.NOT_EQUAL_TO);
		return TABLE_OBJECT_IMAGE_MAP + ".ObjectID " + (negate ? "NOT IN" : "IN") + " (SELECT " + TABLE_DEST_VTO + ".ObjectID FROM "
			+ TABLE_DEST_VTO + " INNER JOIN " + TABLE_DEST_VALUES + " ON " + TABLE_DEST_VALUES + ".ValueID = "
			+ TABLE_DEST_VTO + ".ValueID WHERE " + TABLE_DEST_VALUES + ".Enabled = 1 AND (" + condition + "))";
	}

	//------------------------------------------------------------------------------------------------------------------
	// Unique lists
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Returns the different values of the mapping's final fields among the objects of a
	 * group, or null when there are more than <code>threshold</code> (-1: no limit).
	 */
	public CriterionValue[] getUniqueList(FieldMapping fm, int groupID, int relationship, String searchText, int threshold,
		boolean keepInCache, Vector linkCodes)
	{
		if (fm instanceof LinkFieldMapping)
		{
			// Link field mappings are listed by the base class.
			return super.getUniqueList(fm, groupID, relationship, searchText, threshold, keepInCache, linkCodes);
		}
		Integer uniqueCollectionID = getGroupCollectionID(groupID);
		TreeSet values = new TreeSet();
		Vector fields = (fm == null) ? null : fm.getFinalFields();
		for (int i = 0; fields != null && i < fields.size(); i++)
		{
			Field f = (Field)fields.elementAt(i);
			// A null collection ID is passed as 0.
			CriterionValue[] list = getUniqueList((uniqueCollectionID == null) ? 0 : uniqueCollectionID.intValue(), f.getFieldID(),
				groupID, relationship, searchText, threshold, keepInCache, linkCodes);
			// A single field over the threshold makes the whole list null.
			if (list == null) return null;
			// TreeSet merges and sorts the values of all final fields, so equal values from two
			// fields appear once.
			for (int j = 0; j < list.length; j++) values.add(list[j]);
		}
		// The merged list is checked against the threshold again.
		if (threshold > -1 && values.size() > threshold) return null;
		return (CriterionValue[])values.toArray(new CriterionValue[values.size()]);
	}

	/**
	 * Returns the different values of one field among the objects of a group, filtered
	 * by the relationship to the search text, or null when there are more than
	 * <code>threshold</code> (-1: no limit).  With <code>keepInCache</code> the full lists
	 * and counts are kept in the unique list cache.
	 */
	public CriterionValue[] getUniqueList(int uniqueCollectionID, int fieldID, int groupID, int relationship, String searchText,
		int threshold, boolean keepInCache, Vector linkCodes)
	{
		// A field that is not in the pool is searched as a string field, in ValueText.
		Field field = (Field)FieldStandardsManager.getFieldPool().get(new Integer(fieldID));
		int fieldType = (field == null) ? Field.TYPE_STRING : field.fieldType;
		String valueField = (fieldType == Field.TYPE_INTEGER) ? VALUE_NAME_NUMBER : VALUE_NAME_TEXT;

		if (threshold > -1)
		{
			// A cached count below 0 means none is cached, so the count is taken from the
			// database.
			int count = keepInCache
				? uniqueListCache.getCount(this, uniqueCollectionID, fieldID, valueField, fieldType, groupID, relationship, searchText)
				: -1;
			if (count < 0) count = getUniqueListCount(fieldID, valueField, fieldType, groupID, relationship, searchText);
			if (count > threshold) return null;
		}

		Vector records = keepInCache ? uniqueListCache.getRecords(uniqueCollectionID, fieldID, groupID, relationship, searchText,
			caseInsensitiveComparison, STRING_WILDCARD_SYMBOL) : null;
		if (records == null)
		{
			records = new Vector();
			DatabaseConnector connector = getDatabaseConnector();
			try
			{
				// The only placeholder is the FieldID. The search text is written into the SQL
				// through escapeSpecialCharacters.
				connector.setQuery(getUniqueListQuery(fieldID, valueField, fieldType, groupID, relationship, searchText, false),
					new Integer(fieldID));
				debugOut("Unique list query:\n" + connector.getQuery());
				connector.runQuery();
				while (connector.more())
				{
					String value = getFieldValue(connector, valueField);
					CriterionValue criterionValue = new StringCriterionValue(value);
					// NULL and empty values are left out of the list.
					if (value != null && !criterionValue.isEmpty()) records.add(criterionValue);
					connector.next();
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in getUniqueList():\n" + InsightUtilities.getStackTrace(exc));
			}
			finally
			{
				connector.close();
			}
			if (keepInCache)
			{
				uniqueListCache.addRecords(uniqueCollectionID, fieldID, groupID, relationship, searchText, records);
			}
		}
		// The threshold is checked again on the records themselves. A threshold of -1 skips both
		// checks.
		if (threshold > -1 && records.size() > threshold) return null;
		return (CriterionValue[])records.toArray(new CriterionValue[records.size()]);
	}

	/**
	 * Returns the number of different values of one field among the objects of a group.
	 */
	public int getUniqueListCount(int fieldID, String valueField, int fieldType, int groupID, int relationship, String searchText)
	{
		// The list query without its ORDER BY is wrapped in the count query, and its FieldID
		// placeholder keeps its place.
		return (int)queryLong(SqlQueryGenerator.getCountQuery(getUniqueListQuery(fieldID, valueField, fieldType, groupID,
			relationship, searchText, true), "ResultCount"), "ResultCount", 0, new Integer(fieldID));
	}

	/**
	 * Returns the number of different values of one field in the whole database.
	 */
	public int getUniqueListFieldCount(int fieldID, String valueField)
	{
		// Counts over every collection and group. NULL values are not counted by COUNT(DISTINCT).
		return (int)queryLong("SELECT COUNT(DISTINCT " + valueField + ") AS ResultCount FROM " + TABLE_DEST_VALUES
			+ " WHERE FieldID = ? AND Enabled = 1", "ResultCount", 0, new Integer(fieldID));
	}

	protected String getUniqueListQuery(int fieldID, String valueField, int fieldType, int groupID, int relationship,
		String searchText, boolean forCount)
	{
		StringBuffer query = new StringBuffer("SELECT DISTINCT " + TABLE_DEST_VALUES + "." + valueField + " FROM " + TABLE_DEST_VALUES
			+ " INNER JOIN " + TABLE_DEST_VTO + " ON " + TABLE_DEST_VTO + ".ValueID = " + TABLE_DEST_VALUES + ".ValueID");
		// A groupID of 0 or less searches the whole database, without the group joins.
		if (groupID > 0)
		{
			query.append(" INNER JOIN " + TABLE_OBJECT_IMAGE_MAP + " ON " + TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " + TABLE_DEST_VTO + ".ObjectID"
				+ " INNER JOIN " + TABLE_GROUP_IMAGE_MAP + " ON " + TABLE_GROUP_IMAGE_MAP + ".ImageID = " + TABLE_OBJECT_IMAGE_MAP + ".ImageID");
		}
		query.append(" WHERE " + TABLE_DEST_VALUES + ".FieldID = ? AND " + TABLE_DEST_VALUES + ".Enabled = 1");
		if (groupID > 0)
		{
			// The group is resolved the same way searches resolve it.
			query.append(" AND " + constructVirtualGroupQuery(TABLE_GROUP_IMAGE_MAP, getSearchGroupID(groupID)));
		}
		// A relationship of 0 or a null search text adds no filter.
		if (relationship != 0 && searchText != null)
		{
			query.append(" AND " + createEquivalenceRelationshipClause(TABLE_DEST_VALUES + "." + valueField, fieldType,
				relationship, escapeSpecialCharacters(searchText), false));
		}
		// The count form leaves out ORDER BY, which several databases reject inside a derived
		// table.
		if (!forCount)
		{
			query.append(" ORDER BY " + TABLE_DEST_VALUES + "." + valueField);
		}
		return query.toString();
	}

	/**
	 * Makes a temporary group of the given media (an image group file's, e.g. a shared group's):
	 * it holds just those, none for an empty file, so it is based on no saved group (Base 0) and
	 * getSearchGroupID does not take it for a fresh group of the whole collection.
	 */
	public GroupInformation openGroup(Integer collectionID, Vector images, String sessionID)
	{
		GroupInformation info = super.openGroup(collectionID, images, sessionID);
		if (info != null)
		{
			// Base is written as the string "0", which is non-empty, and that is what
			// getSearchGroupID tests.
			update("UPDATE " + TABLE_GROUPS + " SET Base = ? WHERE GroupID = ?", "0", new Integer(info.getGroupID()));
		}
		return info;
	}

	/**
	 * The group whose media a search of the given group looks at. A fresh temporary group (type
	 * 3, made by newGroup(uniqueCollectionID, vcID) with no base group and no media yet) stands
	 * for its whole virtual collection, as the client's collection window uses it: its searches
	 * look at the collection's initial group (InitialGroupOpen of that VCID). Any other group is
	 * searched as it is.
	 */
	protected int getSearchGroupID(int groupID)
	{
		// IDs of 0 or less are returned unchanged without a query.
		if (groupID <= 0) return groupID;
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			connector.setQuery("SELECT GroupType, Base, VCID, UniqueCollectionID FROM " + TABLE_GROUPS + " WHERE GroupID = ?", new Integer(groupID));
			connector.runQuery();
			// An unknown group is searched as given.
			if (!connector.more()) return groupID;
			int type = connector.getIntegerField("GroupType", 0);
			String base = connector.getFieldByName("Base");
			String vcID = connector.getFieldByName("VCID");
			int uniqueCollectionID = connector.getIntegerField("UniqueCollectionID", -1);
			// Closed before queryLong and queryStrings open their own connectors. The finally
			// closes it again.
			connector.close();
			// Any group other than a type 3 group with no base in a known collection is searched
			// as it is.
			if (type != 3 || InsightUtilities.isNonEmpty(base) || uniqueCollectionID < 0) return groupID;
			// A type 3 group that already holds media is searched as it is.
			if (queryLong("SELECT COUNT(*) AS InGroup FROM " + TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = ?", "InGroup", 0, new Integer(groupID)) > 0)
				return groupID;
			// with no VCID the clause keeps every row (NULL IS NULL)
			String vcClause = InsightUtilities.isNonEmpty(vcID) ? " AND VCID = ?" : " AND ? IS NULL";
			// An empty VCID is bound as NULL, so both forms of the clause take the same number of
			// values.
			if (!InsightUtilities.isNonEmpty(vcID)) vcID = null;
			List names = queryStrings("SELECT InitialGroupOpen FROM " + TABLE_COLLECTION_INFO + " WHERE UniqueCollectionID = ?"
				+ vcClause, "InitialGroupOpen", new Integer(uniqueCollectionID), vcID);
			if (names.isEmpty() || !InsightUtilities.isNonEmpty((String)names.get(0))) return groupID;
			// Only saved groups (not type 3) with that name are considered. ORDER BY GroupType
			// takes the lowest type when several match.
			long initial = queryLong("SELECT GroupID FROM " + TABLE_GROUPS + " WHERE Name = ? AND UniqueCollectionID = ?" + vcClause
				+ " AND GroupType <> 3 ORDER BY GroupType", "GroupID", -1, names.get(0), new Integer(uniqueCollectionID), vcID);
			// When no such group exists, the given group is searched.
			return initial > 0 ? (int)initial : groupID;
		}
		catch (Exception exc)
		{
			debugOut("Exception in getSearchGroupID():\n" + InsightUtilities.getStackTrace(exc));
			return groupID;
		}
		finally
		{
			connector.close();
		}
	}

	/**
	 * The number of media of a group; for a fresh temporary group, of its virtual collection
	 * (see getSearchGroupID).
	 */
	public int getImageCountOfGroup(int groupID)
	{
		return super.getImageCountOfGroup(getSearchGroupID(groupID));
	}

	/**
	 * Returns the collection of a group.
	 */
	protected Integer getGroupCollectionID(int groupID)
	{
		// -1 for an unknown group, returned as null.
		long id = queryLong("SELECT UniqueCollectionID FROM " + TABLE_GROUPS + " WHERE GroupID = ?", "UniqueCollectionID", -1, new Integer(groupID));
		return (id < 0) ? null : new Integer((int)id);
	}

	//------------------------------------------------------------------------------------------------------------------
	// Records
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Returns all values of a record, in field order, each under its field's display name.
	 */
	public FieldValue[] getFullInformation(long objectID)
	{
		List values = new ArrayList();
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			connector.setQuery("SELECT " + TABLE_DEST_VALUES + ".ValueText, " + TABLE_DEST_VALUES + ".ValueNumber, "
				+ TABLE_FIELDS + ".FieldID, " + TABLE_FIELDS + ".DisplayName, " + TABLE_TYPES + ".TypeCode FROM " + TABLE_DEST_VTO
				+ " INNER JOIN " + TABLE_DEST_VALUES + " ON " + TABLE_DEST_VALUES + ".ValueID = " + TABLE_DEST_VTO + ".ValueID"
				+ " INNER JOIN " + TABLE_FIELDS + " ON " + TABLE_FIELDS + ".FieldID = " + TABLE_DEST_VALUES + ".FieldID"
				+ " INNER JOIN " + TABLE_TYPES + " ON " + TABLE_TYPES + ".TypeID = " + TABLE_FIELDS + ".FieldType"
				+ " WHERE " + TABLE_DEST_VTO + ".ObjectID = ? AND " + TABLE_DEST_VALUES + ".Enabled = 1"
				+ " ORDER BY " + TABLE_FIELDS + ".DisplayOrder, " + TABLE_FIELDS + ".FieldID, " + TABLE_DEST_VTO + ".Preferred DESC, "
				+ TABLE_DEST_VTO + ".DisplayOrder", new Long(objectID));
			debugOut("Full information query:\n" + connector.getQuery());
			connector.runQuery();
			while (connector.more())
			{
				// Every row, including further values of the same field, becomes its own
				// FieldValue.
				values.add(new FieldValue(connector.getIntegerField("FieldID"), connector.getFieldByName("DisplayName"),
					getFieldValue(connector), false));
				connector.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getFullInformation():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}
		return (FieldValue[])values.toArray(new FieldValue[values.size()]);
	}

	/**
	 * Returns the values of a record: a field in no field group gives one FieldValue (all its
	 * values), the fields of a field group a FieldValueGroup for each grouping of the record.
	 * Each value has the record's field ID, and its field and field mapping in the named standard
	 * when one is given (values of fields it does not map are left out), else in the collection's.
	 */
	public ObjectDataRecord getFullObjectData(long objectID, FieldStandardsManager fsm, String standardName)
	{
		ObjectDataRecord record = new ObjectDataRecord();
		record.setObjectID(objectID);
		// Without a standard name, fsm must have a collection standard.
		String mappingStandard = (standardName != null) ? standardName : fsm.getCollectionStandard().getStandardName();
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			connector.setQuery("SELECT " + TABLE_DEST_VALUES + ".ValueText, " + TABLE_DEST_VALUES + ".ValueNumber, " + TABLE_TYPES
				+ ".TypeCode, " + TABLE_FIELDS + ".FieldID, " + TABLE_FIELDS + ".FieldGroupID, " + TABLE_DEST_VTO + ".Grouping, "
				+ TABLE_FIELD_GROUPS + ".DisplayName AS GroupName, " + TABLE_FIELD_GROUPS + ".FieldGroupType, " + TABLE_FIELD_GROUPS
				+ ".DisplayOrder AS GroupOrder FROM " + TABLE_DEST_VTO
				+ " INNER JOIN " + TABLE_DEST_VALUES + " ON " + TABLE_DEST_VALUES + ".ValueID = " + TABLE_DEST_VTO + ".ValueID"
				+ " INNER JOIN " + TABLE_FIELDS + " ON " + TABLE_FIELDS + ".FieldID = " + TABLE_DEST_VALUES + ".FieldID"
				+ " INNER JOIN " + TABLE_TYPES + " ON " + TABLE_TYPES + ".TypeID = " + TABLE_FIELDS + ".FieldType"
				+ " LEFT OUTER JOIN " + TABLE_FIELD_GROUPS + " ON " + TABLE_FIELD_GROUPS + ".FieldGroupID = " + TABLE_FIELDS + ".FieldGroupID"
				+ " WHERE " + TABLE_DEST_VTO + ".ObjectID = ? AND " + TABLE_DEST_VALUES + ".Enabled = 1"
				+ " ORDER BY " + TABLE_FIELDS + ".DisplayOrder, " + TABLE_FIELDS + ".FieldID, " + TABLE_DEST_VTO + ".Grouping, "
				+ TABLE_DEST_VTO + ".Preferred DESC, " + TABLE_DEST_VTO + ".DisplayOrder", new Long(objectID));
			debugOut("Full object data query:\n" + connector.getQuery());
			connector.runQuery();
			while (connector.more())
			{
				int fieldID = connector.getIntegerField("FieldID");
				// Values of fields that are not in the chosen standard are left out.
				Field field = (standardName != null) ? fsm.getFieldInStandardByID(standardName, fieldID) : fsm.getFieldByID(fieldID);
				if (field != null)
				{
					int fieldGroupID = connector.getIntegerField("FieldGroupID", 0);
					FieldValueGroup group = null;
					if (fieldGroupID != 0)
					{
						// Values of a field group that share a Grouping number go into one
						// FieldValueGroup. A new number opens a new group.
						int grouping = connector.getIntegerField("Grouping", 0);
						Vector groups = record.getFieldGroupsByID(fieldGroupID);
						for (int i = 0; group == null && i < groups.size(); i++)
						{
							if (((FieldValueGroup)groups.get(i)).getGrouping() == grouping) group = (FieldValueGroup)groups.get(i);
						}
						if (group == null)
						{
							group = new FieldValueGroup(fieldGroupID, connector.getFieldByName("GroupName"),
								connector.getIntegerField("FieldGroupType", 0), connector.getIntegerField("GroupOrder", 0), grouping);
							record.addFieldValueGroup(group);
						}
					}
					// A further value of a field already met in the same place is added to that
					// field's FieldValue.
					FieldValue value = (group == null) ? record.getFieldValueByID(fieldID) : group.getFieldValueByID(fieldID);
					if (value != null)
					{
						value.addValue(getFieldValue(connector));
					}
					else
					{
						value = new FieldValue(fieldID, field.fieldDisplayName, getFieldValue(connector), false);
						value.field = field;
						// The mapping comes from the named standard, or from the collection
						// standard when none is named.
						value.setFieldMapping(fsm.getFieldMappingInStandardByID(mappingStandard, fieldID));
						if (group == null) record.addFieldValue(value);
						else group.addFieldValue(value);
					}
				}
				connector.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getFullObjectData():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}
		return record;
	}

	/**
	 * Returns the information on a piece of media: the name / value rows of the media
	 * information table (IRMEDIAINFO, or the one the settings name) for the media.  The rows
	 * describe the media at every resolution.
	 */
	public MediaMetaData getFullMediaData(long mediaID, int resolution)
	{
		MediaMetaData data = new MediaMetaData((int)mediaID);
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			connector.setQuery("SELECT InfoName, InfoValue FROM " + IG_MEDIA_INFO + " WHERE MediaID = ?", new Long(mediaID));
			connector.runQuery();
			while (connector.more())
			{
				data.addMediaField(new MediaField(connector.getFieldByName("InfoName"), connector.getFieldByName("InfoValue")));
				connector.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getFullMediaData():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}
		return data;
	}

	/**
	 * Saves the values of a record: its old values are disabled and the given values of
	 * the fields of the collection's standard are added.  A new record (object ID below 1)
	 * gets its ID here.
	 */
	public boolean saveObjectDataRecord(Integer uniqueCollectionID, ObjectDataRecord record, FieldStandardsManager fsm)
	{
		try
		{
			long objectID = record.getObjectID();
			// An ID below 1 marks a new record, whose ID is taken from MaxEntityID.
			if (objectID < 1)
			{
				objectID = getNextEntityID();
				record.setObjectID(objectID);
			}
			// Only the record's mapping rows in this collection are removed. The DTVALUES rows
			// they pointed to are left in place.
			update("DELETE FROM " + TABLE_DEST_VTO + " WHERE ObjectID = ? AND UniqueCollectionID = ?", new Long(objectID), uniqueCollectionID);
			List fieldValues = record.getFieldValues();
			for (int i = 0; fieldValues != null && i < fieldValues.size(); i++)
			{
				FieldValue value = (FieldValue)fieldValues.get(i);
				Field field = (fsm == null) ? null : fsm.getFieldByID(value.getFieldID());
				// Fields outside fsm, null values, and every value when fsm is null are skipped.
				if (field == null || value.getValue() == null) continue;
				// One ValueID is reserved per value, each under the ID lock.
				long valueID = getNextMaxID("MaxValueID", 1, null);
				// a number is stored trimmed, an empty one as NULL
				String number = value.getValue().trim();
				// Values of non-integer fields are stored as given, in ValueText.
				insert(TABLE_DEST_VALUES, "ValueID", new Long(valueID), "UniqueCollectionID", uniqueCollectionID,
					"FieldID", new Integer(field.getFieldID()), "Enabled", new Integer(1),
					(field.fieldType == Field.TYPE_INTEGER) ? VALUE_NAME_NUMBER : VALUE_NAME_TEXT,
					(field.fieldType != Field.TYPE_INTEGER) ? value.getValue() : (number.length() == 0) ? null : number);
				// DisplayOrder is the value's index in the list, skipped values included. Every
				// value is written as preferred and in grouping 0.
				update("INSERT INTO " + TABLE_DEST_VTO + " (UniqueCollectionID, ValueID, ObjectID, DisplayOrder, Grouping, Preferred)"
					+ " VALUES (?, ?, ?, ?, 0, 1)", uniqueCollectionID, new Long(valueID), new Long(objectID), new Integer(i));
			}
			// The cache is cleared because the unique lists may have lost or gained values.
			clearuniqueListCache();
			return true;
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveObjectDataRecord():\n" + InsightUtilities.getStackTrace(exc));
			return false;
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	// Media
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Returns the ID of a location path (IRLPS), adding it when asked; -1 when unknown.
	 */
	public int getLpsID(String lpsPath, boolean addIfNeeded)
	{
		// The lookup and the insert run under the ID lock, so two threads of this server cannot
		// add the same path or take the same new ID.
		synchronized (MAX_IDS_LOCK_OBJ)
		{
			int id = (int)queryLong("SELECT LPSid FROM " + TABLE_LPS + " WHERE LPS = ?", "LPSid", -1, lpsPath);
			if (id < 0 && addIfNeeded)
			{
				// One past the highest LPSid, so an empty table gives 1.
				id = (int)queryLong("SELECT MAX(LPSid) AS MaxID FROM " + TABLE_LPS, "MaxID", 0) + 1;
				update("INSERT INTO " + TABLE_LPS + " (LPSid, LPS) VALUES (?, ?)", new Integer(id), lpsPath);
			}
			return id;
		}
	}

	/**
	 * Returns the media server paths (IRSPS).
	 */
	public List getSpsRecords()
	{
		List records = new Vector();
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			connector.setQuery("SELECT * FROM " + TABLE_SPS + " ORDER BY SPSNum, ResolutionSize");
			connector.runQuery();
			while (connector.more())
			{
				records.add(new SpsRecord(connector.getIntegerField("SPSNum"), connector.getIntegerField("ResolutionSize", 0),
					connector.getIntegerField("CollectionID", 0), connector.getIntegerField("MediaType", 1),
					connector.getFieldByName("Format"), connector.getFieldByName("URL")));
				connector.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getSpsRecords():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}
		return records;
	}

	/**
	 * Adds media server paths under a new SPS number.
	 *
	 * @return the new SPS number, or -1.
	 */
	public int addNewSpsRecords(List spsRecords)
	{
		synchronized (MAX_IDS_LOCK_OBJ)
		{
			// One past the highest SPSNum. All the given records share this number and have it set
			// on them.
			int spsNumber = (int)queryLong("SELECT MAX(SPSNum) AS MaxNum FROM " + TABLE_SPS, "MaxNum", 0) + 1;
			for (int i = 0; spsRecords != null && i < spsRecords.size(); i++)
			{
				SpsRecord record = (SpsRecord)spsRecords.get(i);
				record.spsNumber = spsNumber;
				if (update("INSERT INTO " + TABLE_SPS + " (SPSNum, ResolutionSize, CollectionID, MediaType, Format, URL)"
					+ " VALUES (?, ?, ?, ?, ?, ?)", new Integer(spsNumber), new Integer(record.resolutionSize),
					new Integer(record.collectionID), new Integer(record.mediaType), record.format, record.url) < 0)
				{
					// A failed insert returns -1, and the rows inserted before it stay.
					return -1;
				}
			}
			return spsNumber;
		}
	}

	/**
	 * Adds the files of new media (<code>ImageFile</code>s, one per resolution, of one
	 * media) to a collection: the media, its record and its place in the collection's
	 * initial group.
	 *
	 * @return the new media ID, or -1.
	 */
	public long importMediaFiles(Integer uniqueCollectionID, List mediaFiles, int lpsID)
	{
		if (mediaFiles == null || mediaFiles.isEmpty()) return -1;
		// The media ID comes from MaxEntityID, and the record uses the same number as its object
		// ID.
		long mediaID = getNextEntityID();
		if (!insertMediaFiles(uniqueCollectionID, mediaID, mediaFiles, lpsID)) return -1;
		update("INSERT INTO " + TABLE_OBJECT_IMAGE_MAP + " (ObjectID, ImageID) VALUES (?, ?)", new Long(mediaID), new Long(mediaID));
		// When no initial group is found, the media is put in no group.
		int groupID = getInitialGroupID(uniqueCollectionID, null);
		if (groupID > 0)
		{
			addImage(groupID, mediaID);
		}
		return mediaID;
	}

	/**
	 * Adds new media to a personal collection, mapped to the given record.
	 *
	 * @return the new media ID, or -1.
	 */
	public long savePersonalCollectionMediaFiles(Integer uniqueCollectionID, List mediaFiles, String vcID, String initialGroup,
		Entity entity, int lpsID)
	{
		if (mediaFiles == null || mediaFiles.isEmpty()) return -1;
		long mediaID = getNextEntityID();
		if (!insertMediaFiles(uniqueCollectionID, mediaID, mediaFiles, lpsID)) return -1;
		// An entity with a positive ID becomes the media's object. Otherwise the media is its own
		// object.
		long objectID = (entity != null && entity.getEntityID() > 0) ? entity.getEntityID() : mediaID;
		update("INSERT INTO " + TABLE_OBJECT_IMAGE_MAP + " (ObjectID, ImageID) VALUES (?, ?)", new Long(objectID), new Long(mediaID));
		if (entity != null)
		{
			update("INSERT INTO " + TABLE_ENTITY_MEDIA_MAP + " (EntityTypeID, EntityID, MediaID) VALUES (?, ?, ?)",
				new Integer(entity.getEntityTypeID()), new Long(objectID), new Long(mediaID));
		}
		int groupID = getInitialGroupID(uniqueCollectionID, initialGroup);
		if (groupID > 0)
		{
			addImage(groupID, mediaID);
		}
		return mediaID;
	}

	/**
	 * Adds media imported by the cataloguing editor.
	 *
	 * @param newMediaID receives the new media ID.
	 */
	public boolean saveInscribeImportedMediaFiles(Integer uniqueCollectionID, Vector mediaFiles, String vcID, String initialGroup,
		int lpsID, long mediaID, MutableLong newMediaID)
	{
		if (mediaFiles == null || mediaFiles.isEmpty()) return false;
		// A media ID of 1 or more given by the caller is used. Otherwise a new one is reserved.
		if (mediaID < 1) mediaID = getNextEntityID();
		if (!insertMediaFiles(uniqueCollectionID, mediaID, mediaFiles, lpsID)) return false;
		update("INSERT INTO " + TABLE_OBJECT_IMAGE_MAP + " (ObjectID, ImageID) VALUES (?, ?)", new Long(mediaID), new Long(mediaID));
		int groupID = getInitialGroupID(uniqueCollectionID, initialGroup);
		if (groupID > 0)
		{
			addImage(groupID, mediaID);
		}
		if (newMediaID != null) newMediaID.setValue(mediaID);
		return true;
	}

	protected boolean insertMediaFiles(Integer uniqueCollectionID, long mediaID, List mediaFiles, int lpsID)
	{
		for (int i = 0; i < mediaFiles.size(); i++)
		{
			ImageFile file = (ImageFile)mediaFiles.get(i);
			// The file name is used, else the URL, and the path is cut at the last / or \.
			// Example: a/b\c.jpg gives c.jpg.
			String fileName = InsightUtilities.isNonEmpty(file.filename) ? file.filename : file.URL;
			int slash = (fileName == null) ? -1 : Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
			if (slash >= 0) fileName = fileName.substring(slash + 1);
			// A file with no size is stored as 0 by 0.
			Dimension size = (file.imageSize == null) ? new Dimension(0, 0) : file.imageSize;
			if (update("INSERT INTO " + TABLE_IMAGE_FILES + " (ImageID, ResolutionSize, Format, MediaType, FileName, Width, Height, LPSid)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Long(mediaID), new Integer(file.resolution),
				ImageFile.getFormatTypeToString(file.format), new Integer(file.mediaType), fileName, new Integer(size.width),
				new Integer(size.height), new Integer(lpsID)) < 0)
			{
				// The first failed file returns false. Files inserted before it stay, and the
				// media is not mapped to the collection.
				return false;
			}
		}
		update("INSERT INTO " + TABLE_COLLECTION_MEDIA_MAP + " (UniqueCollectionID, MediaID) VALUES (?, ?)", uniqueCollectionID, new Long(mediaID));
		return true;
	}

	/**
	 * Returns the ID of the named group of a collection, or of its initial group.
	 */
	protected int getInitialGroupID(Integer uniqueCollectionID, String groupName)
	{
		// An empty name means the collection's InitialGroupOpen, taken from the first
		// configuration row of any VCID.
		if (!InsightUtilities.isNonEmpty(groupName))
		{
			List names = queryStrings("SELECT InitialGroupOpen FROM " + TABLE_COLLECTION_INFO + " WHERE UniqueCollectionID = ?",
				"InitialGroupOpen", uniqueCollectionID);
			groupName = names.isEmpty() ? null : (String)names.get(0);
		}
		// With no name the result is -1, and the callers then add the media to no group.
		if (groupName == null) return -1;
		return (int)queryLong("SELECT GroupID FROM " + TABLE_GROUPS + " WHERE Name = ? AND UniqueCollectionID = ?", "GroupID", -1,
			groupName, uniqueCollectionID);
	}

	/**
	 * Puts media into a group (publish) or takes them out of it.
	 *
	 * @return the IDs of the objects of those media, or null on failure.
	 */
	public List publishMediaFiles(Integer uniqueCollectionID, int groupID, List mediaIDs, boolean publish)
	{
		if (mediaIDs == null) return null;
		List objectIDs = new ArrayList();
		for (int i = 0; i < mediaIDs.size(); i++)
		{
			long mediaID = ((Number)mediaIDs.get(i)).longValue();
			if (publish)
			{
				// Media already in the group are not added a second time.
				if (queryLong("SELECT COUNT(*) AS InGroup FROM " + TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = ? AND ImageID = ?",
					"InGroup", 0, new Integer(groupID), new Long(mediaID)) == 0)
				{
					addImage(groupID, mediaID);
				}
			}
			else
			{
				removeImage(groupID, mediaID);
			}
			// An object ID is listed for every media, whether it was added or removed.
			objectIDs.add(new Long(getObjectID(mediaID)));
		}
		return objectIDs;
	}

	/**
	 * Removes media: their files, their groups and their record mappings.
	 */
	public void deleteMediaRecords(Set mediaIDs)
	{
		if (mediaIDs == null || mediaIDs.isEmpty()) return;
		// The same placeholder list and value array serve all five deletes. The files are deleted
		// last, after every mapping to them.
		String ids = placeholders(mediaIDs.size());
		Object[] idValues = mediaIDs.toArray();
		update("DELETE FROM " + TABLE_GROUP_IMAGE_MAP + " WHERE ImageID IN (" + ids + ")", idValues);
		update("DELETE FROM " + TABLE_OBJECT_IMAGE_MAP + " WHERE ImageID IN (" + ids + ")", idValues);
		update("DELETE FROM " + TABLE_ENTITY_MEDIA_MAP + " WHERE MediaID IN (" + ids + ")", idValues);
		update("DELETE FROM " + TABLE_COLLECTION_MEDIA_MAP + " WHERE MediaID IN (" + ids + ")", idValues);
		update("DELETE FROM " + TABLE_IMAGE_FILES + " WHERE ImageID IN (" + ids + ")", idValues);
	}

	//------------------------------------------------------------------------------------------------------------------
	// Media batches
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Returns the media batches of a collection, without their elements.
	 */
	public List getMediaBatches(Integer uniqueCollectionID)
	{
		List batches = new ArrayList();
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			connector.setQuery("SELECT * FROM " + TABLE_MEDIA_BATCHES + " WHERE UniqueCollectionID = ? ORDER BY BatchID",
				uniqueCollectionID);
			connector.runQuery();
			while (connector.more())
			{
				// A missing profile reads as the JP2 profile, and any ID other than the personal
				// collections profile maps to JP2.
				int profileID = connector.getIntegerField("ResolutionProfileID", IMediaBatchProfile.INSIGHT_JP2_BATCH_PROFILE.getProfileId());
				IMediaBatchProfile profile = (profileID == IMediaBatchProfile.INSIGHT_PERSONAL_COLLECTIONS_BATCH_PROFILE.getProfileId())
					? IMediaBatchProfile.INSIGHT_PERSONAL_COLLECTIONS_BATCH_PROFILE : IMediaBatchProfile.INSIGHT_JP2_BATCH_PROFILE;
				batches.add(new MediaBatch(uniqueCollectionID, connector.getIntegerField("BatchID"), connector.getFieldByName("BatchName"),
					connector.getIntegerField("BatchStatus", 0), profile, connector.getFieldByName("DestDir"),
					connector.getFieldByName("LPSDir"), connector.getIntegerField("LPSid", -1), connector.getFieldByName("LogFilepath"),
					connector.getFieldByName("MappingFilepath"), connector.getIntegerField("MappingFieldID", 0),
					connector.getLongField("StartingMediaID"), connector.getIntegerField("BookBatch", 0) == 1));
				connector.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getMediaBatches():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}
		return batches;
	}

	/**
	 * Returns the elements of a media batch.
	 */
	public List getMediaBatchElements(int mediaBatchID)
	{
		List elements = new ArrayList();
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			connector.setQuery("SELECT * FROM " + TABLE_MEDIA_BATCH_ELEMENTS + " WHERE BatchID = ? ORDER BY BatchElementID",
				new Integer(mediaBatchID));
			connector.runQuery();
			while (connector.more())
			{
				String processed = connector.getFieldByName("ProcessedTimestamp");
				String published = connector.getFieldByName("LastPublishedTimestamp");
				elements.add(new MediaBatchElement(connector.getLongField("BatchElementID"), connector.getIntegerField("ElementStatus", 0),
					connector.getFieldByName("SrcFilepath"), connector.getFieldByName("SrcFilename"), connector.getLongField("DestMediaID"),
					connector.getIntegerField("ObjectKeyFieldID", 0), connector.getFieldByName("ObjectKey"),
					InsightUtilities.isNonEmpty(processed) ? new SimpleDate(processed) : null,
					InsightUtilities.isNonEmpty(published) ? new SimpleDate(published) : null));
				connector.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getMediaBatchElements():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}
		return elements;
	}

	/**
	 * Saves a media batch and its elements; a new batch gets its ID here, a batch that names
	 * no location (IRLPS) a location of its collection.
	 *
	 * @return the IDs of the objects whose media changed, or null on failure.
	 */
	public List saveMediaBatch(MediaBatch batch)
	{
		try
		{
			if (!batch.hasBeenSaved())
			{
				// A new batch takes one past the highest BatchID, so an empty table gives 1.
				batch.setBatchID((int)queryLong("SELECT MAX(BatchID) AS MaxID FROM " + TABLE_MEDIA_BATCHES, "MaxID", 0) + 1);
			}
			if (batch.getLpsDir() == null)
			{
				// a batch that names no location (a personal collection's) puts its media in the collection's own folder
				batch.setLpsDir("pc" + batch.getUniqueCollectionID());
				batch.setLpsId(getLpsID(batch.getLpsDir(), true));
			}
			// A save replaces the batch row and all its elements: delete, then insert.
			update("DELETE FROM " + TABLE_MEDIA_BATCHES + " WHERE BatchID = ?", new Integer(batch.getBatchID()));
			if (insert(TABLE_MEDIA_BATCHES, "UniqueCollectionID", batch.getUniqueCollectionID(), "BatchID", new Integer(batch.getBatchID()),
				"BatchName", batch.getBatchName(), "BatchStatus", new Integer(batch.getBatchStatus()),
				"ResolutionProfileID", new Integer(batch.getBatchProfileID()), "DestDir", batch.getDestDir(), "LPSDir", batch.getLpsDir(),
				"LPSid", new Integer(batch.getLpsId()), "LogFilepath", batch.getLogFilepath(), "MappingFilepath", batch.getMappingFilepath(),
				"MappingFieldID", new Integer(batch.getMappingFieldID()), "StartingMediaID", new Long(batch.getStartingMediaID()),
				"BookBatch", new Integer(batch.isBookBatch() ? 1 : 0)) < 0) return null;

			Set changedMedia = new HashSet();
			update("DELETE FROM " + TABLE_MEDIA_BATCH_ELEMENTS + " WHERE BatchID = ?", new Integer(batch.getBatchID()));
			List elements = batch.getBatchElements();
			for (int i = 0; elements != null && i < elements.size(); i++)
			{
				IMediaBatchElement element = (IMediaBatchElement)elements.get(i);
				// Element IDs are renumbered 1 to n by list position on every save.
				insert(TABLE_MEDIA_BATCH_ELEMENTS, "BatchElementID", new Long(i + 1), "BatchID", new Integer(batch.getBatchID()),
					"ElementStatus", new Integer(element.getStatus()), "SrcFilepath", element.getSourceDirectory(),
					"SrcFilename", element.getSourceFilename(), "DestMediaID", new Long(element.getDestMediaID()),
					"ObjectKeyFieldID", new Integer(element.getObjectKeyFieldID()), "ObjectKey", element.getLinkIdentifier(),
					"ProcessedTimestamp", (element.getProcessedTimestamp() == null) ? null : element.getProcessedTimestamp().get(),
					"LastPublishedTimestamp", (element.getLastPublishedTimestamp() == null) ? null : element.getLastPublishedTimestamp().get());
				// Only elements with a media ID above 0 report changed objects.
				if (element.getDestMediaID() > 0) changedMedia.add(new Long(element.getDestMediaID()));
			}
			// The flags change only after everything was written. An exception returns null before
			// this point.
			batch.setHasBeenSaved(true);
			batch.setModifiedSinceLastCommit(false);
			return new ArrayList(getLongIDSet(null, TABLE_OBJECT_IMAGE_MAP, "ObjectID", "ImageID", changedMedia));
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveMediaBatch():\n" + InsightUtilities.getStackTrace(exc));
			return null;
		}
	}

	/**
	 * Removes a media batch and its elements.
	 *
	 * @param modifiedEntityIDs receives the IDs of the objects of the batch's media.
	 */
	public boolean deleteMediaBatch(int mediaBatchID, Set modifiedEntityIDs)
	{
		Set media = new HashSet();
		// The object IDs are gathered from the elements before the element rows are deleted.
		for (Iterator it = getMediaBatchElements(mediaBatchID).iterator(); it.hasNext();)
		{
			long mediaID = ((IMediaBatchElement)it.next()).getDestMediaID();
			if (mediaID > 0) media.add(new Long(mediaID));
		}
		if (modifiedEntityIDs != null)
		{
			modifiedEntityIDs.addAll(getLongIDSet(null, TABLE_OBJECT_IMAGE_MAP, "ObjectID", "ImageID", media));
		}
		update("DELETE FROM " + TABLE_MEDIA_BATCH_ELEMENTS + " WHERE BatchID = ?", new Integer(mediaBatchID));
		return update("DELETE FROM " + TABLE_MEDIA_BATCHES + " WHERE BatchID = ?", new Integer(mediaBatchID)) >= 0;
	}

	//------------------------------------------------------------------------------------------------------------------
	// Search results of the cataloguing editor
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Removes all stored search results.
	 */
	public void clearAllSearchResults()
	{
		update("DELETE FROM " + TABLE_TEMP_SEARCH_RESULTS);
	}

	public void clearSearchResults(int searchQueryID)
	{
		clearSearchResults(searchQueryID, null);
	}

	/**
	 * Removes the stored results of one search.
	 */
	public void clearSearchResults(int searchQueryID, DatabaseConnector connector)
	{
		String sql = "DELETE FROM " + TABLE_TEMP_SEARCH_RESULTS + " WHERE SearchQueryID = ?";
		if (connector == null)
		{
			update(sql, new Integer(searchQueryID));
		}
		else
		{
			// A connector passed in is closed here after the delete.
			connector.setQuery(sql, new Integer(searchQueryID));
			connector.runUpdateQuery();
			connector.close();
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	// Hierarchies
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Returns hierarchy ID -> hierarchy name.
	 */
	protected Map getHierarchyNameMap()
	{
		Map names = new HashMap();
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			connector.setQuery("SELECT HierarchyID, HierarchyName FROM " + TABLE_HIERARCHIES);
			connector.runQuery();
			while (connector.more())
			{
				names.put(new Integer(connector.getIntegerField("HierarchyID")), connector.getFieldByName("HierarchyName"));
				connector.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getHierarchyNameMap():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}
		return names;
	}

	public List getHierarchyNames()
	{
		return queryStrings("SELECT HierarchyName FROM " + TABLE_HIERARCHIES + " ORDER BY HierarchyName", "HierarchyName");
	}

	public int getHierarchyID(String hierarchyName)
	{
		return getHierarchyID(hierarchyName, null);
	}

	public int getHierarchyID(String hierarchyName, DatabaseConnector connector)
	{
		// 0 when the hierarchy is unknown. addLocalNodePath tests for that value.
		return (int)queryLong("SELECT HierarchyID FROM " + TABLE_HIERARCHIES + " WHERE HierarchyName = ?", "HierarchyID", 0,
			hierarchyName);
	}

	public String getHierarchyName(int hierarchyID)
	{
		return (String)getHierarchyNameMap().get(new Integer(hierarchyID));
	}

	/**
	 * Reads hierarchy nodes (DTHIERARCHYNODES) with the number of their children.
	 */
	protected Vector readNodes(String hierarchyName, String where, String orderBy, int start, int length, MutableInteger count,
		Object... whereParams)
	{
		Vector nodes = new Vector();
		int hierarchyID = getHierarchyID(hierarchyName);
		// params[0] is the hierarchy ID and the where clause's own values follow it, so the
		// clause's placeholders must come after HierarchyID = ?.
		Object[] params = new Object[whereParams.length + 1];
		params[0] = new Integer(hierarchyID);
		System.arraycopy(whereParams, 0, params, 1, whereParams.length);
		String from = " FROM " + TABLE_DEST_HIERARCHY_NODES + " WHERE HierarchyID = ? AND " + where;
		if (count != null)
		{
			// The count uses the same FROM and WHERE, so it counts all matching nodes, not just
			// the page.
			count.setValue((int)queryLong("SELECT COUNT(*) AS NodeCount" + from, "NodeCount", 0, params));
		}
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			connector.setQuery("SELECT *" + from + " ORDER BY " + orderBy, params);
			connector.runQuery();
			int row = 0;
			// Paging is done while reading: the first start rows are skipped and at most length
			// nodes are kept (all of them when length is 0 or less).
			while (connector.more() && (length <= 0 || nodes.size() < length))
			{
				if (row++ >= start)
				{
					int index = connector.getIntegerField("HierarchyIndex");
					// Missing child bounds fall back to the node's own index, which gives 0
					// children. Example: StartOfChildren 10 and EndOfChildren 14 give 4.
					int startOfChildren = connector.getIntegerField("StartOfChildren", index);
					int endOfChildren = connector.getIntegerField("EndOfChildren", index);
					HierarchyNodeData node = new HierarchyNodeData(hierarchyName, connector.getFieldByName("ValueText"), index,
						connector.getIntegerField("Parent", -1), endOfChildren - startOfChildren, connector.getFieldByName("ValueID"));
					node.hierarchyID = hierarchyID;
					node.startID = startOfChildren;
					node.endID = endOfChildren;
					nodes.add(node);
				}
				connector.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in readNodes():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}
		return nodes;
	}

	/** The nodes with no parent. */
	public Vector getTopLevelNodes(String hierarchyName)
	{
		return readNodes(hierarchyName, "Parent < 0", "ValueText", 0, 0, null);
	}

	/** The children of a node. */
	public Vector doTreeChildSearch(HierarchyNodeData node)
	{
		return readNodes(node.hierarchyName, "Parent = ?", "ValueText", 0, 0, null, new Integer(node.nodeID));
	}

	/** The nodes from the top down to the node. */
	public Vector doTreePathSearch(HierarchyNodeData node)
	{
		Vector path = new Vector();
		// nodeID is the node's HierarchyIndex.
		Vector current = readNodes(node.hierarchyName, "HierarchyIndex = ?", "HierarchyIndex", 0, 0, null, new Integer(node.nodeID));
		while (!current.isEmpty())
		{
			HierarchyNodeData n = (HierarchyNodeData)current.firstElement();
			// Each parent is inserted first, so the path runs from the top down.
			path.add(0, n);
			// Stops at a node with no parent or one that is its own parent.
			if (n.parentNodeID < 0 || n.parentNodeID == n.nodeID) break;
			current = readNodes(node.hierarchyName, "HierarchyIndex = ?", "HierarchyIndex", 0, 0, null, new Integer(n.parentNodeID));
		}
		return path;
	}

	/** The nodes whose term begins with the text, a page of them. */
	public Vector doTermSearch(String hierarchyName, String term, int start, int length, MutableInteger resultCount)
	{
		// The term is bound, so its literal escaping is undone. The wildcard appended to it makes
		// this a prefix search.
		return readNodes(hierarchyName, "ValueText LIKE ?", "ValueText", start, length, resultCount,
			literalValue(escapeSpecialCharacters(term)) + STRING_WILDCARD_SYMBOL);
	}

	/** The terms of a hierarchy. */
	public Vector getTermsInHierarchy(String hierarchyName)
	{
		return new Vector(queryStrings("SELECT DISTINCT ValueText FROM " + TABLE_DEST_HIERARCHY_NODES + " WHERE HierarchyID = ?"
			+ " ORDER BY ValueText", "ValueText", new Integer(getHierarchyID(hierarchyName))));
	}

	public boolean isTermInHierarchy(String hierarchyName, String term)
	{
		return queryLong("SELECT COUNT(*) AS TermCount FROM " + TABLE_DEST_HIERARCHY_NODES + " WHERE HierarchyID = ?"
			+ " AND ValueText = ?", "TermCount", 0, new Integer(getHierarchyID(hierarchyName)), term) > 0;
	}

	/**
	 * Returns the nodes related to a node, by relation type.
	 */
	public HierarchyAncillaryData doAncillarySearch(HierarchyNodeData node)
	{
		HierarchyAncillaryData data = new HierarchyAncillaryData();
		data.setSourceNodeID(node.nodeID);
		data.setSourceNodeName(node.nodeName);
		int hierarchyID = getHierarchyID(node.hierarchyName);
		List relations = new ArrayList();
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			connector.setQuery("SELECT " + TABLE_DEST_HIERARCHY_NODE_RELS + ".RelHierarchyIndex, " + TABLE_THESAURUS_RELATION_TYPES + ".* FROM "
				+ TABLE_DEST_HIERARCHY_NODE_RELS + " INNER JOIN " + TABLE_THESAURUS_RELATION_TYPES + " ON "
				+ TABLE_THESAURUS_RELATION_TYPES + ".RelationTypeID = " + TABLE_DEST_HIERARCHY_NODE_RELS + ".RelationTypeID WHERE "
				+ TABLE_DEST_HIERARCHY_NODE_RELS + ".HierarchyID = ? AND " + TABLE_DEST_HIERARCHY_NODE_RELS + ".HierarchyIndex = ?",
				new Integer(hierarchyID), new Integer(node.nodeID));
			connector.runQuery();
			while (connector.more())
			{
				relations.add(new Object[] { new Integer(connector.getIntegerField("RelHierarchyIndex")),
					new ThesaurusRelationType(connector.getIntegerField("RelationTypeID"), connector.getFieldByName("RelationTypeName"),
						connector.getFieldByName("Abbreviation"), connector.getFieldByName("Description")) });
				connector.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in doAncillarySearch():\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			connector.close();
		}
		// Related nodes are read after the connector is closed, each with its own query. A
		// relation to a missing node is skipped.
		for (int i = 0; i < relations.size(); i++)
		{
			Object[] relation = (Object[])relations.get(i);
			Vector related = readNodes(node.hierarchyName, "HierarchyIndex = ?", "HierarchyIndex", 0, 0, null, relation[0]);
			if (!related.isEmpty()) data.addAncillaryNode((HierarchyNodeData)related.firstElement(), (ThesaurusRelationType)relation[1]);
		}
		return data;
	}

	/**
	 * Adds a term to a hierarchy under its local vocabulary root (which is added when
	 * missing).
	 */
	public boolean addLocalNodePath(String hierarchyName, String localVocabularyRootName, Field field, String term)
	{
		int hierarchyID = getHierarchyID(hierarchyName);
		// With an unknown hierarchy or a null term nothing is added.
		if (hierarchyID == 0 || term == null) return false;
		// A term already anywhere in the hierarchy counts as added, whatever its parent.
		if (isTermInHierarchy(hierarchyName, term)) return true;
		synchronized (MAX_IDS_LOCK_OBJ)
		{
			String nodes = " FROM " + TABLE_DEST_HIERARCHY_NODES + " WHERE HierarchyID = ?";
			Integer id = new Integer(hierarchyID);
			int rootIndex = (int)queryLong("SELECT HierarchyIndex" + nodes + " AND Parent < 0 AND ValueText = ?", "HierarchyIndex", -1,
				id, localVocabularyRootName);
			// One past the highest index. An empty hierarchy starts at 0, the -1 default plus 1.
			int nextIndex = (int)queryLong("SELECT MAX(HierarchyIndex) AS MaxIndex" + nodes, "MaxIndex", -1, id) + 1;
			String insertNode = "INSERT INTO " + TABLE_DEST_HIERARCHY_NODES + " (HierarchyID, HierarchyIndex, ValueID, ValueText, Parent,"
				+ " StartOfChildren, EndOfChildren) VALUES (?, ?, 0, ?, ?, ?, ?)";
			if (rootIndex < 0)
			{
				rootIndex = nextIndex++;
				// A new root has no parent (-1), and both child bounds are set to its own index.
				// Example: with 7 as the highest index the root gets 8 and the term 9.
				update(insertNode, id, new Integer(rootIndex), localVocabularyRootName, new Integer(-1), new Integer(rootIndex),
					new Integer(rootIndex));
			}
			return update(insertNode, id, new Integer(nextIndex), term, new Integer(rootIndex), new Integer(nextIndex),
				new Integer(nextIndex)) > 0;
		}
	}
}
