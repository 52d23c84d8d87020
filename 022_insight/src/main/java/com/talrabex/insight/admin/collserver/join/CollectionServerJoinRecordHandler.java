package com.talrabex.insight.admin.collserver.join;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;

import java.util.Vector;

/**
 * <p> Title: CollectionServerJoinRecordHandler </p>
 * <p> Description: This class provides access to the joins on the Insight-tm- database. </p>
 **/
public class CollectionServerJoinRecordHandler extends DatabaseRecordHandler
{

	/**
	 * Constructor for CollectionServerJoinRecordHandler
	 * @param serverConnector the Server connector associated with this record handler
	 */
	public CollectionServerJoinRecordHandler(AdministeredServerConnector serverConnector)
	{

		super(serverConnector);

		/////

		COMPONENT_CODE = "CollectionServerJoinRecordHandler";
	}

	/**
	 * doInsert is provided to implement the DatabaseRecordHandler interface; does nothing.
	 * @param rec - DatabaseRecord containing the desired join record to insert
	 */
	public void doInsert(DatabaseRecord rec)
	{
	}

	/**
	 * doDelete is provided in the implementation of the DatabaseRecordHandler interface; does nothing.
	 * @param rec - DatabaseRecordHandler containing the desired join record to delete
	 */
	public void doDelete(DatabaseRecord rec)
	{
	}

	/**
	 * Returns a Vector of CollectionServerJoins
	 * @return Vector of CollectionServerJoins existing on the database
	 */
	public Vector getRecords()
	{

		// -1 means no filter, so joins of every type are returned.
		return getRecords(-1);
	}

	/**
	 * Returns a Vector of CollectionServerJoins, limited to the given join type unless it is -1
	 * @return Vector of CollectionServerJoins existing on the database
	 */
	public Vector getRecords(int joinType)
	{

		debugOut("in getRecords()");

		/////

		Vector records = new Vector();

		try
		{
			DatabaseConnector conn = getDatabaseConnector();
			// The two aliases of ISTables give the start and end table names. Only joins whose
			// start and end table IDs both match a row in ISTables are returned.
			String joinQuery = "SELECT J.*, T1.TableName AS StartTableName, T2.TableName AS EndTableName " +
					"FROM ISJoins J, ISTables T1, ISTables T2 " +
					"WHERE (J.StartTableID = T1.TableID AND J.EndTableID=T2.TableID";

			/////

			if (joinType != -1)
			{
				// The type is an int, so only digits are added to the query text, and the closing
				// parenthesis is required by the open WHERE clause.
				joinQuery += " AND JoinType=" + joinType + ")";
			}
			else
			{
				joinQuery += ")";
			}

			/////

			conn.setQuery(joinQuery);

			/////

			debugOut("Joins query is:\n" + conn.getQuery());

			/////

			conn.runQuery();

			// Rows are read by moving the cursor with next; the outer check adds nothing beyond
			// what the loop already does.
			if (conn.more())
			{
				while (conn.more())
				{
					records.addElement(new CollectionServerJoin((CollectionServer)serverConnector.getAdministeredServer(),
					                                            conn.getIntegerFieldByName("JoinID"),
					                                            conn.getIntegerFieldByName("StartTableID"),
					                                            conn.getFieldByName("StartTableName"),
					                                            conn.getFieldByName("StartFieldName"),
					                                            conn.getIntegerFieldByName("EndTableID"),
					                                            conn.getFieldByName("EndTableName"),
					                                            conn.getFieldByName("EndFieldName"),
					                                            conn.getIntegerFieldByName("NextJoin"),
					                                            conn.getIntegerFieldByName("JoinType")));

					conn.next();
				}
			}

			// close is skipped when an exception is thrown earlier.
			conn.close();
		}
		catch (Exception e)
		{
			// Errors are only logged, so callers get the rows read so far, or an empty Vector, and
			// cannot tell this apart from having no joins.
			debugOut("Exception in getRecords(): " + e);
		}

		return records;
	}

	/**
	 * Not supported for joins.
	 * @param record A DatabaseRecord
	 * @return null
	 */
	public DatabaseRecord getRecord(DatabaseRecord record)
	{

		debugOut("in getRecord()");

		/////

		return null;
	}

	/**
	 * getNextValidIDQuery is provided to implement the DatabaseRecordHandler interface.
	 * @return an empty String
	 */
	public String getNextValidIDQuery()
	{

		// Returns an empty string.
		return "";
	}
}
