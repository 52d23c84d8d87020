package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.SqlTable;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;
import java.util.Vector;

/**
 * This class is the master class that controls the indexing algorithms.
 */

public class TrinityIndexer implements InsightTableNames
{
	protected boolean doValueIndex = false;
	protected TrinityIndexerField [] fields;// an array of fields to an object record to index
	protected Vector icTables;				// a vector of tables whose IC-prefixed copies are used in inner joins
	protected long startTime;				// the time at which this indexer program started
	protected long lastTime;				// the last time at which the code called to print the indexing status message
	protected String elapsedTime;			// a string which represents the amount of elapsed time the indexer has been running
	protected String remainingTime;			// a string which represents the estimated amount of time the indexer has left
	protected String primaryObjectTable = null;
	protected String primaryObjectKey = null;
	protected boolean indexCancelled = false;
	protected TrinityIndexerProgressListener progressListener = null;


	protected long getMaxValueID(boolean incSelectedFieldIDs) {
		long maxID = 0;
		StringBuffer maxIDQuery = new StringBuffer("SELECT MAX(ValueID) AS MaxID FROM DTVALUES");

		// run the query
		DatabaseConnector connector = getDatabaseConnector();
		connector.setQuery(maxIDQuery.toString());
		connector.runQuerySafe();

		if (connector.more()) {
			try {
				maxID = connector.getLongField("MaxID");
			} catch (Exception exc) {
				// A failed read leaves the maximum at 0, the same value returned for an empty
				// table.
				debugOut("Exception in getMaxValueID():\n" + InsightUtilities.getStackTrace(exc));
			}
		}
		connector.close();
		return maxID;
	}

	protected long getMaxTermID() {
		return getMaxTermID(false);
	}

	/**
	 * Returns the current maximum DTTERMS unique index.
	 */
	protected long getMaxTermID(boolean incSelectedFieldIDs)
	{
		long maxID = 0;
		StringBuffer maxIDQuery = new StringBuffer("SELECT MAX(DTTERMS.TermID) AS MaxID FROM DTTERMS");

		// run the query
		DatabaseConnector connector = getDatabaseConnector();
		connector.setQuery(maxIDQuery.toString());
		connector.runQuerySafe();

		if (connector.more()) {
			try {
				maxID = connector.getLongField("MaxID");
			} catch (Exception exc) {
				debugOut("Exception in getMaxTermID():\n" + InsightUtilities.getStackTrace(exc));
			}
		}
		connector.close();
		return maxID;
	}

	/**
	 * Displays indexing progress on the screen.
	 */
	protected void updateProgress(long msTimeSpent, long progress, long progressEnd, String progressPrefix, String progressSuffix) {

		// Output is written only on every 20th progress value, including 0, so callers that skip
		// values may print rarely or never.
		if ((progress % 20)==0) {
			Debug.debugOutStay( "  " + progressPrefix + " " + getProgressString(msTimeSpent, progress, progressEnd) + " " + progressSuffix + "\r", 3);
			// This stores wall-clock milliseconds, while the other updateProgress stores elapsed
			// milliseconds in lastTime; mixing both overloads in one run makes the two-second
			// throttle there compare different scales.
			lastTime = System.currentTimeMillis();
		}

	} // end updateProgress

	/**
	 * Builds a "(percent%, elapsed e/remaining r)" progress string.
	 */
	protected String getProgressString(long msTimeSpent, long progress, long progressEnd) {
		long timeSpent = msTimeSpent/1000;
		// Guards only against a zero or negative progressEnd; it divides by 1 then, so the percent
		// equals progress*100. Example: 40 of 200 gives 20.
		long percent = (progress * 100L) / (progressEnd>0?progressEnd:1L);
		// percent is truncated integer division, so a progress below 1% gives zero and this double
		// division yields Infinity, which the cast clamps to Long.MAX_VALUE before the int cast in
		// formatTimeString. Example: 90s spent at 30% gives 90*100/30 - 90 = 210 remaining
		// seconds.
		long remainingSeconds = (long)(timeSpent * 100.0 / percent) - timeSpent;
		String elapsedTime = formatTimeString( (int)timeSpent);
		String remainingTime = formatTimeString((int)remainingSeconds);
		return "(" + percent + "%, " + elapsedTime + "e/" +  remainingTime + "r)";
	}


	/**
	 * Displays indexing progress on the screen
	 */
	protected void updateProgress(long recordNumber, long records, int fieldPercent, int fieldImpact, int fieldsInGroup, long maxValueID, long maxTermID)
	{
		long timeSpent = System.currentTimeMillis() - startTime;
		int seconds = (int)(timeSpent / 1000);
		int percent = (int)((recordNumber * 100L) / (records > 0 ? records : 1L));
		// fieldPercent is the share already finished by earlier field groups; each field in this
		// group weighs fieldImpact percent. Example: fieldPercent 40, fieldImpact 10, 2 fields,
		// 50% of records gives 40 + 10*2*50/100 = 50.
		int totalPercent = fieldPercent + (fieldImpact * fieldsInGroup * percent / 100);

		// If we haven't updated the time in a few seconds, then update it...
		if (timeSpent > lastTime + 2000L)
		{
			double totalSeconds = 0;
			int remainingSeconds = 0;

			// Only estimate the remaining time once we're 5 seconds into the run.
			if (seconds > 5)
			{
				// Same total as above but in floating point, so the estimate is not lost to
				// integer truncation. If fieldPercent and the group term are both zero this
				// divides by zero and yields Infinity.
				totalSeconds = (seconds * 100.0) / (fieldPercent + (fieldImpact * fieldsInGroup * percent / 100.0));
				remainingSeconds = ((int) totalSeconds) - seconds;
			}

			elapsedTime = elapsedTime(timeSpent);
			remainingTime = formatTimeString(remainingSeconds);
			lastTime = timeSpent;

		} // end of if time to update timestamps

		Debug.debugOutStay("  " + recordNumber + "obj (" + percent + "%, " + totalPercent + "%)/" + maxValueID + "fv/" + maxTermID + "t/" + elapsedTime + "e/" + remainingTime + "r\r", 3);
	} // end of updateProgress

	/**
	 * Converts milliseconds to a formatted time string.
	 */
	protected String elapsedTime(long millis)
	{
		int seconds = (int)(millis / 1000);
		return formatTimeString(seconds);
	}

	/**
	 * Groups the fields in the array 'fields' by their join ID.
	 */
	protected Vector groupFieldsByJoinPath(TrinityIndexerField [] fields) {

		Vector groupings = new Vector();
		Vector aGrouping = null;
		boolean found = false;
		for (int i=0; fields!=null && i<fields.length; i++) {
			found = false;
			for (int j=0; j<groupings.size(); j++) {
				aGrouping = (Vector)groupings.elementAt(j);
				// Fields join the first existing group whose first element has the same joinID;
				// input order is kept within and across groups. Example: joinIDs 3,5,3 give groups
				// [3,3] and [5].
				if (aGrouping.size()>0 && ((TrinityIndexerField)aGrouping.firstElement()).joinID==fields[i].joinID) {
					found=true;
					break;
				}
			}
			// aGrouping is reset to null after each field, so on the first field (no groups yet)
			// this path creates the first group.
			if (!found || aGrouping==null) {
				aGrouping = new Vector(1);
				groupings.addElement(aGrouping);
			}
			aGrouping.addElement(fields[i]);
			aGrouping=null;
		}
		return groupings;
	}

	protected String constructFieldQuery(TrinityField field) {
		return constructFieldQuery(field, false);
    }

	/**
	 * This function returns a query which will access only one field among all
	 * relevant records and join paths.
	 */
	protected String constructFieldQuery(TrinityField field, boolean hierarchyMode) {

		SqlTable sourceTable;
		SqlQueryGenerator queryGenerator;

		// get a query generator to take care of the db specifics
		if (field==null)
			return null;
        queryGenerator = getQueryGenerator();

        // Value indexing and hierarchy mode read the primary table directly; otherwise the
        // ID-prefixed copy of it is read along with its Removal column.
        if (doValueIndex || hierarchyMode) {
	        if (hierarchyMode) {
		        // Hierarchy mode aliases the key to its own name so the result column keeps the
		        // bare key name even when the field table has a same-named column.
		        queryGenerator.addTable(primaryObjectTable, null, primaryObjectKey + " AS " + primaryObjectKey);
	        } else {
		        queryGenerator.addTable(primaryObjectTable, null, primaryObjectKey);
	        }
        } else {
        	queryGenerator.addTable("ID" + primaryObjectTable, null, new String [] { primaryObjectKey, "Removal" });
        }

		// select needed table columns from the database
		sourceTable = new SqlTable(field.table.name);
        if (hierarchyMode) {
        	sourceTable.addColumnSelection(field.sourceName + "ID AS " + field.sourceName + "ID");
        }
        if (field.getPreferredFieldName()!=null && (field.getPreferredFieldName()).length() > 0) {
    		sourceTable.addColumnSelection(field.getPreferredFieldName());
        }

		sourceTable.addColumnSelection(field.sourceName);
		queryGenerator.addTable(sourceTable);

		if (field.getGroupingFieldName()!=null && field.getGroupingFieldName().length()>0 && field.getGroupingTable()!=null) {
        	sourceTable = new SqlTable(field.getGroupingTable().name);
	        sourceTable.addColumnSelection(field.getGroupingFieldName());
	        queryGenerator.addTable(sourceTable);
		}

        // Order by the record number (e.g.) for the ID's
        if (doValueIndex || hierarchyMode) {
        	if (hierarchyMode) {
        		queryGenerator.addOrderBy(primaryObjectTable, primaryObjectKey);
        	} else {
	        	queryGenerator.addOrderBy(primaryObjectTable, primaryObjectKey);
	        	// A second sort on the field column is added only when it differs from the primary
	        	// key, so values of one record come out in a stable order without a duplicate
	        	// ORDER BY term.
	        	if (!primaryObjectTable.equals(field.table.name) || !primaryObjectKey.equals(field.sourceName)) {
	        		queryGenerator.addOrderBy(field.table.name, field.sourceName);
	        	}
        	}
        } else {
        	queryGenerator.addOrderBy("ID" + primaryObjectTable, primaryObjectKey);
        }


		// construct joins needed to inter-connect all relevant tables
		for (TrinityJoin join = field.join; join != null; join = join.nextJoin) {
			queryGenerator.addJoin(join.startTable.name, new String [] {join.startTableField},
					join.endTable.name, new String []{join.endTableField}, 0);
        }

        return queryGenerator.getQuery();

	} // end constructFieldQuery


	/**
	 * This function returns a query which will select one or more fields
	 * in a similar fashion to the function above, but for a group of fields
	 * which have the same join path.
	 */
	protected String constructFieldsQuery(Vector fields) {
		SqlTable sourceTable;
		SqlQueryGenerator queryGenerator;

		// An empty or null group gives null rather than a query; callers must handle that.
		if (fields==null || fields.size()<=0) {
			return null;
		}

        // get a query generator to take care of the db specifics
        queryGenerator = getQueryGenerator();
        queryGenerator.addTable(primaryObjectTable, null, primaryObjectKey);

        Vector sourceFieldNames = new Vector(fields.size());
        Vector prefFieldNames = new Vector(fields.size()); // Preferred
        TrinityField aField;
        for (int i=0; i<fields.size(); i++) {
	        aField = (TrinityField)fields.elementAt(i);
	        // Duplicate source and preferred names across the group are selected once, keeping
	        // first-seen order.
	        if (aField.sourceName!=null && aField.sourceName.length() > 0 && !sourceFieldNames.contains(aField.sourceName)) {
		        sourceFieldNames.addElement(aField.sourceName);
	        }
	        if (aField.getPreferredFieldName()!=null && aField.getPreferredFieldName().length() > 0 &&
	        		!prefFieldNames.contains(aField.getPreferredFieldName())) {
	        	prefFieldNames.addElement(aField.getPreferredFieldName());
	        }
        }

        // use the first field as a model for table/joins to use
        // select needed table columns from the database

        TrinityField field = (TrinityField)fields.firstElement();
		sourceTable = new SqlTable(field.table.name);

		for (int i=0; i<sourceFieldNames.size(); i++) {
			sourceTable.addColumnSelection((String)sourceFieldNames.elementAt(i));
		}
		for (int i=0; i<prefFieldNames.size(); i++) {
			sourceTable.addColumnSelection((String)prefFieldNames.elementAt(i));
		}

		// Order by the record number (e.g.) for the ID.
		queryGenerator.addTable(sourceTable);
		queryGenerator.addOrderBy(primaryObjectTable, primaryObjectKey);

		// construct joins needed to inter-connect all relevant tables
		for (TrinityJoin join = field.join; join != null; join = join.nextJoin) {
            queryGenerator.addJoin(join.startTable.name, new String [] { join.startTableField }, join.endTable.name, new String [] { join.endTableField }, 0);
	    }

        return queryGenerator.getQuery();

	} // end constructFieldsQuery


	/**
	 *
	 * This function returns the FROM and WHERE parts of a "SELECT ... FROM fromString WHERE whereString" clause
	 * that joins one table with any number of other tables along the field's join path.
	 */
	protected String [] constructInnerJoin(TrinityField field, boolean makeICInnerJoin) {
		StringBuffer innerJoinFrom = new StringBuffer();
		StringBuffer innerJoinWhere = new StringBuffer();
		if (field!=null) {
			// Each join adds its end table to FROM and one equality to WHERE; only the first join
			// also adds its start table, so the joins must form a chain where each start table is
			// already listed.
			for (TrinityJoin join = field.join; join != null; join = join.nextJoin) {
				String startTable = join.startTable.name;
				String endTable = join.endTable.name;
				if (makeICInnerJoin) {
					// icTables is compared against table objects, not names, and must be non-null
					// whenever makeICInnerJoin is true.
					if (icTables.contains(join.startTable)) {
						startTable = "IC" + join.startTable.name;
					}
					if (icTables.contains(join.endTable)) {
						endTable = "IC" + join.endTable.name;
					}
				}
				if (innerJoinFrom.length()==0) {
					innerJoinFrom.append(startTable).append(", ").append(endTable);
					innerJoinWhere.append("(").append(startTable).append(".").append(join.startTableField)
						.append(" = ").append(endTable).append(".").append(join.endTableField).append(")");
				} else {
					innerJoinFrom.append(", ").append(endTable);
					innerJoinWhere.append(" AND (").append(startTable).append(".").append(join.startTableField)
						.append(" = ").append(endTable).append(".").append(join.endTableField).append(")");
				}
		    }
			// With no joins the FROM part is just the (IC-prefixed) primary table and the WHERE
			// part stays empty, so callers must not append WHERE blindly.
			if (innerJoinFrom.length()==0) {
				innerJoinFrom.append((makeICInnerJoin?"IC":"") + primaryObjectTable);
			}
		}
		return new String [] {innerJoinFrom.toString(), innerJoinWhere.toString()};
	}

	/**
	 * Clears the given table of old data.
	 */
	protected void clearTable(Integer uniqueCollectionID, String tableName) {
		clearTable(uniqueCollectionID, tableName, "");
	}

	/**
	 * Clears the given table of old data matching the optional condition
	 * and collection ID.
	 */
	protected void clearTable(Integer uniqueCollectionID, String tableName, String condition) {

		String where = "";
		// The collection filter is added to whatever condition is given; with neither, every row
		// in the table is deleted.
		if (condition!=null && condition.length()>0) {
			where = " WHERE " + condition;
			if (uniqueCollectionID!=null) {
				where += " AND UniqueCollectionID = " + uniqueCollectionID;
			}
		} else if (uniqueCollectionID!=null) {
			where = " WHERE UniqueCollectionID = " + uniqueCollectionID;
		}
		debugOut("  Deleting contents of " + tableName + where + ".");
		quickUpdateQuery("DELETE FROM " + tableName + where);
	}

	/**
	 * Runs the given query as an update query.
	 */
	protected void quickQuery(String query) {

		debugOut("  Executing query: " + query);

		DatabaseConnector dbConnector = getDatabaseConnector();
		dbConnector.setQuery(query);
		dbConnector.runUpdateQuerySafe();
		dbConnector.close();

	} // end quickQuery

	/**
	 * Run a simple update query in a safe manner.
	 */
	protected void quickUpdateQuery(String query) {

		debugOut("  Executing update query: " + query);

		DatabaseConnector dbConnector = getDatabaseConnector();
		dbConnector.setQuery(query);
		// The connector is closed even when the update throws, unlike quickQuery, which leaks it
		// on an exception.
		try {
			dbConnector.runUpdateQuerySafe();
		} finally {
			if (dbConnector!=null) {
				dbConnector.close();
			}
		}
	}

	protected SqlBatchController sqlBatchController = null;

	/**
	 * Sets indexCancelled.  When true, this will cause an index operation to
	 * cancel itself as soon as it can.
	 */
	public void setIndexCancelled(boolean cancelled) {
		indexCancelled = cancelled;
		// Cancelling also tells a running batch controller it is no longer needed; clearing the
		// flag does not re-enable it.
		if (indexCancelled &&  sqlBatchController!=null) {
			sqlBatchController.setStillNeeded(false);
		}
		// This runs on every call, including when indexing is un-cancelled.
		UcbFuzzyDateMachine.setFZDebugFilename(null);
	}


	public void setProgressListener(TrinityIndexerProgressListener progressListener) {
		this.progressListener = progressListener;
	}


}
