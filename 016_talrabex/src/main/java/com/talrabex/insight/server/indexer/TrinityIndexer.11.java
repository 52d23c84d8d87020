package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.SqlTable;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Date;
import java.util.Properties;
import java.util.Vector;

public class TrinityIndexer implements InsightTableNames
{
	/**
	 * These statics must stay declared above sqlQueryGeneratorUtil. Static initializers run in
	 * textual order, so the generator is built from these values as they stand at that point.
	 */
	protected static int queryMode = DEFAULT_QUERY_MODE;
	protected static String globalEscapeDelimiter = null;
	protected static String unicodeFieldPrefix = null;

	/**
	 * Built once when the class loads. Later changes to the query settings affect only generators
	 * made later through getQueryGenerator().
	 */
	protected static SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGenerator();

	/**
	 * When false, field queries read the "ID"-prefixed copy of the primary table, not the table
	 * itself.
	 */
	protected boolean doValueIndex = false;

	protected long startTime;
	protected long timeSpent = -1;
	protected long lastTime;
	protected String connectString;
	protected TrinityIndexerField[] fields;
	protected String primaryObjectTable = null;
	protected String primaryObjectKey = null;
	protected String elapsedTime;
	protected String remainingTime;
	protected Vector icTables;
	protected DatabaseConnectorGenerator dbConnectorGenerator;
	protected SqlBatchController sqlBatchController = null;
	protected TrinityIndexerProgressListener progressListener = null;
	protected boolean indexCancelled = false;

	/**
	 * Flat output streams. exitError closes them and sets them to null.
	 */
	protected DataOutputStream dos_VALUES = null;
	protected DataOutputStream dos_VTO = null;
	protected DataOutputStream dos_TERMS = null;
	protected DataOutputStream dos_TOM = null;

	/**
	*  Update the flat file progress - only access details and no writes are occurring.
	*/
	protected void updateFlatObjectReadProgress(long current, long max)
	{
		// Only bother to do anything if we're going to print a new progress line.
		if ((current % 20L) != 0)
		{
			return;
		}

		long curTime = System.currentTimeMillis() - startTime;
		int elapsed = (int) (curTime / 1000L);
		double scale = 100.0;
		// A max of 0 or less is treated as 1 so the division cannot throw.
		int percentDouble = (int) (current * 100L / ((max > 0)?max:1));

		// Recompute the elapsed and remaining strings at most once every 2 seconds; calls in
		// between reprint the cached strings.
		if (curTime > (lastTime + 2000))
		{
			double divisor = 0.0;
			int remaining = 0;
			// Skip the estimate for the first 5 seconds, when it would swing too widely; remaining
			// then shows 0.
			if (elapsed > 5)
			{
				// The estimate assumes a linear rate: total = elapsed / percent * 100. For
				// example, 30 s at 25% gives a total of 120 s and 90 s remaining. When percent is
				// 0 the division gives Infinity, and the int cast clamps it to Integer.MAX_VALUE.
				divisor = ((double) elapsed / percentDouble) * scale;
				remaining = ((int) divisor) - elapsed;
			}
			elapsedTime = this.elapsedTime(curTime);
			remainingTime = this.formatTimeString(remaining);
			lastTime = curTime;
		}

		// The trailing carriage return lets the next progress line overwrite this one in place.
		Debug.debugOutStay
		(
			"  " + "Reading object values "+ (current) + "val (" + percentDouble+"%)" + "/" +
			elapsedTime + "e" + "/" + remainingTime + "r" + "\r",
			3
		);
	}


	/**
	*  Update the flat file write progress.
	*/
	protected void updateFlatObjectWriteProgress(long current, long max)
	{
		// Only bother to do anything if we're going to print a new progress line.
		if ((current % 20L) != 0)
		{
			return;
		}

		long curTime = System.currentTimeMillis() - startTime;
		int elapsed = (int) (curTime / 1000L);
		double scale = 100.0;
		int percentDouble = (int) (current * 100L / ((max > 0)?max:1));

		if (curTime > (lastTime + 2000))
		{
			double divisor = 0.0;
			int remaining = 0;
			if (elapsed > 5)
			{
				divisor = ((double) elapsed / percentDouble) * scale;
				remaining = ((int) divisor) - elapsed;
			}
			elapsedTime = this.elapsedTime(curTime);
			remainingTime = this.formatTimeString(remaining);
			lastTime = curTime;
		}

		Debug.debugOutStay
		(
			"  " + "Writing object records "+ (current) + "rec (" + percentDouble+"%)" + "/" +
			elapsedTime + "e" + "/" + remainingTime + "r" + "\r",
			3
		);
	}

	/**
	*  Get the connector that this facility binds to.
	*/
	protected DatabaseConnector getDatabaseConnector()
	{
		return dbConnectorGenerator.getConnector(connectString);
	}

	/**
	*  Generate a new SQL query building tool.
	*/
	protected static SqlQueryGenerator getQueryGenerator()
	{
		return new SqlQueryGenerator(queryMode, globalEscapeDelimiter, unicodeFieldPrefix);
	}

	/**
	*  Return the global sqlQueryGeneratorUtil.
	*/
	protected static SqlQueryGenerator getQueryGeneratorUtil() {
		return sqlQueryGeneratorUtil;
	}

	/**
	 * Returns the field as a string. On failure exitError runs and null is returned. Execution
	 * reaches that return only when a progress listener is set, because otherwise the process
	 * exits.
	 */
	protected String getStringField(DatabaseConnector dbCon, String fieldName)
	{
		String result = null;

		try
		{
			result = dbCon.getFieldByName(fieldName);
		}
		catch (Exception exception)
		{
			exitError
			(
				"Could not find field \"" + fieldName + "\" in query:\n" +
				dbCon.getQuery() + "Exception:\n" +
				InsightUtilities.convertStackTraceToString(exception)
			);
		}
		return result;
	}

	/**
	 * Returns 0 when the lookup fails and a progress listener keeps the process alive.
	 */
	protected int getIntegerField(DatabaseConnector dbCon, String fieldName)
	{
		int result = 0;

		try
		{
			result = dbCon.getIntegerFieldByName(fieldName);
		}
		catch (Exception exception)
		{
			exitError
			(
				"Could not find field \"" + fieldName + "\" in query:\n" +
				dbCon.getQuery() + "Exception:\n" +
				InsightUtilities.convertStackTraceToString(exception)
			);
		}
		return result;
	}

	/**
	 * Returns 0 when the lookup fails and a progress listener keeps the process alive.
	 */
	protected long getLongField(DatabaseConnector dbCon, String fieldName)
	{
		long result = 0;

		try
		{
			result = dbCon.getLongField(fieldName);
		}
		catch (Exception exception)
		{
			exitError
			(
				"Could not find field \"" + fieldName + "\" in query:\n" +
				dbCon.getQuery() + "\nException:\n" +
				InsightUtilities.convertStackTraceToString(exception)
			);
		}
		return result;
	}

	/**
	 * Returns null when the lookup fails and a progress listener keeps the process alive.
	 */
	protected Date getDateField(DatabaseConnector dbCon, String fieldName)
	{
		Date result = null;

		try
		{
			result = dbCon.getDateFieldByName(fieldName);
		}
		catch (Exception exception)
		{
			exitError
			(
				"Could not find field \"" + fieldName + "\" in query:\n" +
				dbCon.getQuery() + "Exception:\n" +
				InsightUtilities.convertStackTraceToString(exception)
			);
		}
		return result;
	}

	/**
	*  Empty the temporary tables.
	*/
	protected void clearTemporaryTables(Integer collectionId)
	{
		if (progressListener != null)
		{
			progressListener.setBorderTitle("Clearing Temporary Tables");
		}

		clearTable(null, "ITTERMOBJECTMAP");
		clearTable(null, "ITTERMS");
		clearTable(null, "ITVALUES");
		clearTable(null, "ITVALUETOOBJECT");
		clearTable(null, "ITHIERARCHYNODES");
		clearTable(null, "ITHIERARCHYNODERELATIONS");
		clearTable(null, "ITHIERARCHYTOOBJECT");
		clearTable(null, "IDTEMPOLD");
		clearTable(null, "IDTEMPNEW");
	}

	/**
	*  Report the error, close the output streams, then notify the listener or exit.
	*/
	protected void exitError(String error)
	{
		debugOut("");
		debugOut("");
		debugOut(error);
		debugOut("");
		// Keeps a duration already recorded by the normal path. It is computed here only if none
		// exists.
		if (timeSpent == -1)
		{
			timeSpent = System.currentTimeMillis() - startTime;
		}
		debugOut("Time spent indexing: " + formatTimeString((int) (timeSpent / 1000)));
		try
		{
			// Clean up the DataOutputStreams.
			if (dos_VALUES != null)
			{
				dos_VALUES.close();
				dos_VALUES = null;
			}
			if (dos_VTO != null)
			{
				dos_VTO.close();
				dos_VTO = null;
			}
			if (dos_TERMS != null)
			{
				dos_TERMS.close();
				dos_TERMS = null;
			}
			if (dos_TOM != null)
			{
				dos_TOM.close();
				dos_TOM = null;
			}
		}
		catch (IOException ioE) {}

		// With a listener, the job is cancelled and the failure is reported, and the caller
		// continues. Without one, the whole JVM ends with status -1.
		if (progressListener != null)
		{
			setIndexCancelled(true);
			progressListener.indexerFailure(error);
		}
		else
		{
			System.exit(-1);
		}
	}

	/**
	 *  This method loads configuration properties from a file and
	 *  returns them in a Properties object.
	 *
	 *  @param propsFile The name of the file to read configuration properties from.
	 *  @return The Properties that were loaded from the file.
	 */
	protected Properties loadProperties(File propsFile)
	{
		Properties props = new Properties();
		try
		{
			this.debugOut("Configuration file is " + propsFile + ".");
			FileInputStream fis = new FileInputStream(propsFile);
			props.load(fis);
			fis.close();
		}
		catch (Exception e)
		{
			System.out.println("IDX: Cannot read configuration file: " + propsFile);
			System.out.println("IDX: Server terminating due to configuration file problems.");
			System.out.println("IDX: Exception in loadProperties():\n" + InsightUtilities.convertStackTraceToString(e));
			System.exit(0);
		}

		return props;
	}

	/**
	 *  This method loads configuration properties from InsightTrinityIndexer.dat and
	 *  returns them in a Properties object.
	 *
	 *  @return The Properties that were loaded from the file.
	 */
	protected Properties loadProperties()
	{
		Properties props = new Properties();
		try
		{
			this.debugOut("Configuration file is " + "InsightTrinityIndexer.dat" + ".");
			FileInputStream fis = new FileInputStream("InsightTrinityIndexer.dat");
			props.load(fis);
			fis.close();
		}
		catch (Exception e)
		{
			System.out.println("IDX: Cannot read configuration file: " + "InsightTrinityIndexer.dat");
			System.out.println("IDX: Server terminating due to configuration file problems.");
			System.out.println("IDX: Exception in loadProperties():\n" + InsightUtilities.convertStackTraceToString(e));
			System.exit(0);
		}

		return props;
	}

	protected long getMaxValueID()
	{
		return getMaxValueID(false);
	}

	/**
	 * isTempDb does not change the query. If the table is empty, MAX yields no usable value and 0
	 * is returned; a read error also returns 0.
	 */
	protected long getMaxValueID(boolean isTempDb)
	{
		long maxID = 0;
		StringBuffer query = new StringBuffer("SELECT MAX(ValueID) AS MaxID FROM DTVALUES");

		DatabaseConnector dbCon = getDatabaseConnector();
		dbCon.setQuery(query.toString());
		dbCon.runQuerySafe();

		if (dbCon.more())
		{
			try
			{
				maxID = dbCon.getLongField("MaxID");
			}
			catch (Exception e)
			{
				debugOut("Exception in getMaxValueID():\n" + InsightUtilities.getStackTrace(e));
			}
		}
		dbCon.close();

		return maxID;
	}

	protected long getMaxTermID()
	{
		return getMaxTermID(false);
	}

	/**
	 * Same as getMaxValueID: isTempDb is not used, and a read error returns 0.
	 */
	protected long getMaxTermID(boolean isTempDb)
	{
		long maxID = 0;
		StringBuffer query = new StringBuffer("SELECT MAX(DTTERMS.TermID) AS MaxID FROM DTTERMS");

		DatabaseConnector dbCon = getDatabaseConnector();
		dbCon.setQuery(query.toString());
		dbCon.runQuerySafe();
		if (dbCon.more())
		{
			try
			{
				maxID = dbCon.getLongField("MaxID");
			}
			catch (Exception e)
			{
				debugOut("Exception in getMaxTermID():\n" + InsightUtilities.getStackTrace(e));
			}
		}
		dbCon.close();

		return maxID;
	}

	/**
	*  Update the progress - all details are provided.
	*/
	protected void updateProgress(long curTime, long current, long max, String action, String detail)
	{
		// Only bother to do anything if we're going to print a new progress line.
		if ((current % 20L) != 0)
		{
			return;
		}

		Debug.debugOutStay
		(
			"  " + action + " " + getProgressString(curTime, current, max) + " " +
			detail + "\r",
			3
		);
		// Stores an absolute clock time, while the other progress methods store time relative to
		// startTime. A later 2-second check in those methods compares the two.
		lastTime = System.currentTimeMillis();
	}

	/**
	*  Return a formatted progress string.
	*/
	protected String getProgressString(long curTime, long current, long max)
	{
		long elapsed = curTime / 1000L;
		long percent = current * 100L / ((max > 0)?max:1);
		// No elapsed guard here. When percent is 0 and elapsed is greater than 0, the double
		// division gives Infinity and the cast clamps it to Long.MAX_VALUE. When both are 0 it
		// gives NaN, which casts to 0.
		long remaining = (long) (elapsed * 100.0 / percent) - elapsed;

		String elapsedTime = formatTimeString((int) elapsed);
		String remainingTime = formatTimeString((int) remaining);

		return "(" + percent + "%, " + elapsedTime + "e" + "/" + remainingTime + "r" + ")";
	}

	protected void updateProgress
	(
		long current,
		long max,
		int barStartPercent,
		int barSizePercent,
		int barScale,
		long numValues,
		long numettings
	)
	{
		long curTime = System.currentTimeMillis() - startTime;
		int elapsed = (int) (curTime / 1000L);
		double scale = 100.0;
		int percentSingle = (int) (current * 100L / ((max > 0)?max:1));
		// Maps this phase's own percentage onto its slice of the whole job. For example, start 40,
		// size 20, scale 1 and single 50 give 40 + 20*1*50/100 = 50%. The integer division
		// truncates.
		int percentDouble = barStartPercent + ((barSizePercent * barScale * percentSingle) / 100);

		if (curTime > (lastTime + 2000))
		{
			double divisor = 0.0;
			int remaining = 0;
			if (elapsed > 5)
			{
				// Computed again in floating point so the estimate keeps the fraction that the int
				// percentDouble drops.
				divisor = (barStartPercent + ((barSizePercent * barScale * percentSingle) / 100.0));
				divisor = (elapsed * scale) / divisor;
				remaining = ((int) divisor) - elapsed;
			}
			elapsedTime = this.elapsedTime(curTime);
			remainingTime = this.formatTimeString(remaining);
			lastTime = curTime;
		}

		Debug.debugOutStay(
			"  " + current + "obj (" + percentSingle + "%, " + percentDouble +
			"%)" + "/" + numValues + "fv" + "/" + numettings + "t" + "/" +
			elapsedTime + "e" + "/" + remainingTime + "r" + "\r", 3);
	}

	/**
	*  Return the formatted elapsed time.
	*/
	protected String elapsedTime(long timeDiff)
	{
		int time = (int) (timeDiff / 1000L);

		return formatTimeString(time);
	}

	/**
	*  This method groups a list of TrinityIndexerFields into a list of lists
	*  of fields that share the same join.
	*  @param tiFields The list of fields being grouped.
	*  @return The list of lists.
	*/
	protected Vector groupFieldsByJoinPath(TrinityIndexerField[] tiFields)
	{
		Vector fieldsGrouped = new Vector();
		Vector curGroup = null;
		int curGroupNew = 0;

		for (int fieldIx = 0; ((tiFields != null) && (fieldIx < tiFields.length)); fieldIx += 1)
		{
			curGroupNew = 0;
			for (int groupIx = 0; groupIx < fieldsGrouped.size(); groupIx += 1)
			{
				curGroup = (Vector) fieldsGrouped.elementAt(groupIx);
				if (curGroup.size() > 0)
				{
					if (((TrinityIndexerField) curGroup.firstElement()).joinID == tiFields[fieldIx].joinID)
					{
						curGroupNew = 1;
						break;
					}
				}
			}
			// curGroupNew is 1 only after a match. After a full scan without a match, curGroup
			// holds the last group inspected, so a new group must be created here.
			if (curGroupNew == 0 || curGroup == null)
			{
				curGroup = new Vector(1);
				fieldsGrouped.addElement(curGroup);
			}
			curGroup.addElement(tiFields[fieldIx]);
			// Reset so that a leftover group cannot be reused for the next field.
			curGroup = null;
		}

		return fieldsGrouped;
	}

	/**
	*  Construct a field query that is not a direct values query.
	*/
	protected String constructFieldQuery(TrinityField tFld)
	{
		return constructFieldQuery(tFld, false);
	}

	/**
	*  This method constructs a query against the object table containing
	*  (innerjoining to) a single field and the object key. The field
	*  is linked to the object table along its join path.
	*  @param direct_values_qry When true the primary table is queried directly
	*         and the field's ID column is selected as well.
	*/
	protected String constructFieldQuery(TrinityField fld, boolean direct_values_qry)
	{
		if (fld != null)
		{
			SqlQueryGenerator sql = getQueryGenerator();
			if ((! doValueIndex) && (! direct_values_qry))
			{
				sql.addTable("ID" + primaryObjectTable, null, new String[] { primaryObjectKey, "Removal" });
			}
			else if (direct_values_qry) // Do not use IDx table copies when doing a direct query.
			{
				sql.addTable(primaryObjectTable, null, primaryObjectKey + " AS " + primaryObjectKey);
			}
			else
			{
				sql.addTable(primaryObjectTable, null, primaryObjectKey);
			}
			SqlTable tbl = new SqlTable(fld.table.name);
			if (direct_values_qry)
			{
				// Also select the field's ID column.
				tbl.addColumnSelection(fld.sourceName + "ID" + " AS " + fld.sourceName + "ID");
			}
			if (fld.getPreferredFieldName() != null && fld.getPreferredFieldName().length() >0)
			{
				tbl.addColumnSelection(fld.getPreferredFieldName());
			}
			tbl.addColumnSelection(fld.sourceName);
			sql.addTable(tbl);
			if (fld.getGroupingFieldName() != null && fld.getGroupingFieldName().length() >0)
			{
				if (fld.getGroupingTable() != null)
				{
					SqlTable g_tbl = new SqlTable(fld.getGroupingTable().name);
					g_tbl.addColumnSelection(fld.getGroupingFieldName());
					sql.addTable(g_tbl);
				}
			}
			if ((! doValueIndex) && (! direct_values_qry))
			{
				// Order by the key of the ID copy of the primary table.
				sql.addOrderBy("ID" + primaryObjectTable, primaryObjectKey);
			}
			else if (direct_values_qry)
			{
				// Do not use IDx table copies when doing a direct query.
				sql.addOrderBy(primaryObjectTable, primaryObjectKey);
			}
			else
			{
				sql.addOrderBy(primaryObjectTable, primaryObjectKey);
				// Adds the field as a second sort key unless it is the primary key column itself,
				// where it would be a duplicate.
				if (! ((primaryObjectTable.equals(fld.table.name)) && (primaryObjectKey.equals(fld.sourceName))))
				{
					sql.addOrderBy(fld.table.name, fld.sourceName);
				}
			}
			// Each link of the join chain becomes an inner join (type 0) between the two tables it
			// connects.
			for (TrinityJoin curJoin = fld.join; curJoin != null; curJoin = curJoin.nextJoin)
			{
				sql.addJoin
				(
					curJoin.startTable.name,
					new String[] { curJoin.startTableField },
					curJoin.endTable.name,
					new String[] { curJoin.endTableField },
					0
				);
			}
			return sql.getQuery();
		}
		return null;
	}

	/**
	*  This method constructs a query against the object table containing
	*  (innerjoining to) multiple fields from a common table and the object key.
	*  @param groupedFields The vector of fields used in the query.
	*  @return The query (or null if groupedFields was null or empty).
	*/
	protected String constructFieldsQuery(Vector groupedFields)
	{
		TrinityField tFld;

		if (groupedFields != null && groupedFields.size() > 0)
		{
			SqlQueryGenerator sql = getQueryGenerator();
			sql.addTable(primaryObjectTable, null, primaryObjectKey);
			Vector sourceFieldNames = new Vector(groupedFields.size()),
    	          preferredFieldNames = new Vector(groupedFields.size());
			for (int i_fld = 0; i_fld < groupedFields.size(); i_fld++)
			{
				tFld = (TrinityField)groupedFields.elementAt(i_fld);
				// Blank names and names already seen are skipped so that no column is selected
				// twice.
				if ((tFld.sourceName != null) && (tFld.sourceName.length() > 0) && (! sourceFieldNames.contains(tFld.sourceName)))
				{
					sourceFieldNames.addElement(tFld.sourceName);
				}
				// Some Tables do not have a Name, Title or Preferred Field,
				if (tFld.getPreferredFieldName() != null && tFld.getPreferredFieldName().length() > 0 && (! preferredFieldNames.contains(tFld.getPreferredFieldName())))
				{
					preferredFieldNames.addElement(tFld.getPreferredFieldName());
				}
			}
			// All fields in the group are assumed to share one table and one join path, so the
			// first field stands for the whole group.
			tFld = (TrinityField) groupedFields.firstElement(); // Just select the table from the join of one of the fields
			SqlTable tbl = new SqlTable(tFld.table.name);
			for (int ix_flds = 0; ix_flds < sourceFieldNames.size(); ix_flds++)
			{
				tbl.addColumnSelection((String)sourceFieldNames.elementAt(ix_flds));
			}
			for (int ix_flds = 0; ix_flds < preferredFieldNames.size(); ix_flds++)
			{
				tbl.addColumnSelection((String)preferredFieldNames.elementAt(ix_flds));
			}
			sql.addTable(tbl);
			// Order by the primary object key.
			sql.addOrderBy(primaryObjectTable, primaryObjectKey);
			for (TrinityJoin curJoin = tFld.join; curJoin != null; curJoin = curJoin.nextJoin)
			{
				sql.addJoin(curJoin.startTable.name, new String[] { curJoin.startTableField },
				            curJoin.endTable.name,   new String[] { curJoin.endTableField },
				            0);
			}
			return sql.getQuery();
		}
		return null;
	}

	/**
	*  Constructs the from and where fragments of an inner join along the
	*  field's join path, optionally using the IC copies of the tables.
	*  @param tbl The field whose joins are included.
	*  @param isICflds True if IC tables should be used.
	*  @return The from and where fragments of the query.
	*/
	protected String[] constructInnerJoin(TrinityField tbl, boolean isICflds)
	{
		String startName, endName;
		StringBuffer fromClause = new StringBuffer();
		StringBuffer whereClause = new StringBuffer();
		if (tbl != null)
		{
			for (TrinityJoin curJoin = tbl.join; curJoin != null; curJoin = curJoin.nextJoin)
			{
				startName = curJoin.startTable.name;
				endName = curJoin.endTable.name;
				if (isICflds)
				{
					// Only tables listed in icTables get the IC-prefixed name. icTables must be
					// non-null when isICflds is true.
					if (icTables.contains(curJoin.startTable))
					{
						startName = "IC" + curJoin.startTable.name;
					}
					if (icTables.contains(curJoin.endTable))
					{
						endName = "IC" + curJoin.endTable.name;
					}
				}
				if (fromClause.length() == 0)
				{
					fromClause.append
					(
						startName + ", " +
						endName
					);
					whereClause.append
					(
						"(" +
						startName + "." + curJoin.startTableField + " = " +
						endName + "." + curJoin.endTableField + ")"
					);
				}
				else
				{
					// Each link after the first adds only its end table. This assumes each link
					// starts at the previous link's end table.
					fromClause.append
					(
						    ", " + endName
					);
					whereClause.append
					(
						" AND (" +
						startName + "." + curJoin.startTableField + " = " +
						endName + "." + curJoin.endTableField + ")"
					);
				}
			}
			if (fromClause.length() == 0)
			{
				fromClause.append
				(
					((isICflds)?"IC":"") + primaryObjectTable
				);
			}
		}

		return new String[] { fromClause.toString(), whereClause.toString() };
	}

	/**
	*  Clear the specified table.
	*
	*  @param collectionId Used to clear a particular collection from the table.
	*  @param table The table to clear.
	*/
	protected void clearTable(Integer collectionId, String table)
	{
		clearTable(collectionId, table, "");
	}

	/**
	*  Clear the specified table.
	*
	*  @param collectionId Used to clear a particular collection from the table.
	*  @param table The table to clear.
	*  @param optionalWhere An extra condition for the rows to delete.
	*/
	protected void clearTable(Integer collectionId, String table, String optionalWhere)
	{
		String whereClause = "";

		if (optionalWhere != null && optionalWhere.length() > 0)
		{
			whereClause = " WHERE " + optionalWhere;
			if (collectionId != null)
			{
				whereClause = whereClause + " AND UniqueCollectionID = " + collectionId;
			}
		}
		else if (collectionId != null)
		{
			whereClause = " WHERE UniqueCollectionID = " + collectionId;
		}

		debugOut("  Deleting contents of " + table + whereClause + ".");
		quickUpdateQuery("DELETE FROM " + table + whereClause);
	}

	/**
	*  Send a query to the database.
	*
	*  @param query The query to execute.
	*/
	protected void quickQuery(String query)
	{
		debugOut("  Executing query: " + query);
		DatabaseConnector dbCon = getDatabaseConnector();
		dbCon.setQuery(query);
		dbCon.runUpdateQuerySafe();
		dbCon.close();
	}

	/**
	*  Send a query to the database.
	*
	*  @param query The query to execute.
	*/
	protected void quickUpdateQuery(String query)
	{
		debugOut("  Executing update query: " + query);
		DatabaseConnector dbCon = getDatabaseConnector();
		dbCon.setQuery(query);
		try
		{
			dbCon.runUpdateQuerySafe();
		}
		finally
		{
			if (dbCon != null)
			{
				dbCon.close();
			}
		}
	}

	/**
	*  Set indexCancelled to true to make the indexer stop and exit indexing.
	*  @param indexCancelled Indication of intent to cancel or not cancel the indexing job.
	*/
	public void setIndexCancelled(boolean indexCancelled)
	{
		this.indexCancelled = indexCancelled;
		// On cancel, the batch controller is told it is no longer needed so that pending batches
		// can stop.
		if (this.indexCancelled && sqlBatchController != null) { sqlBatchController.setStillNeeded(false); }
		// Stop the fuzzy date machine's debug file output.
		UcbFuzzyDateMachine.setFZDebugFilename(null);
	}

	/**
	*  Replace the progress listener.
	*  @param progressListener The listener for progress and messages.
	*/
	public void setProgressListener(TrinityIndexerProgressListener progressListener)
	{
		this.progressListener = progressListener;
	}
}
