package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
 * Stores CcMedeApprovalLevels in IRAPPROVALLEVELS. Each row holds one level plus flags for commit
 * to inverted data and commit to source data, so one object can span one or two rows.
 */
public class CcMedeApprovalLevelsRecordHandler extends DatabaseRecordHandler
{

	public CcMedeApprovalLevelsRecordHandler(AdministeredServerConnector connector)
	{
		super(connector);
		COMPONENT_CODE = "CcMedeApprovalLevelsRecordHandler";
	}

	/**
	 * This method adds the MEDE Approval Levels fields to the database.
	 *
	 * @param record The approval levels to add to the database.
	**/
	public void doInsert(DatabaseRecord record)
	{
		debugOut("in doInsert()");
		try
		{
			CcMedeApprovalLevels approvalLevelsRecord = ((CcMedeApprovalLevels)record);
			DatabaseConnector dbConnector = getDatabaseConnector();
			String sqlQuery = "";

			// see if the commit to inverted data approval level == the commit to source data level
			if ((((CcMedeApprovalLevels)record).invertedDataApprovalLevel == ((CcMedeApprovalLevels)record).sourceDataApprovalLevel) &&
				(((CcMedeApprovalLevels)record).invertedDataApprovalLevel > -1))
			{
				// if they're equal, insert them together
				sqlQuery = "INSERT INTO IRAPPROVALLEVELS (UniqueCollectionID, ApprovalLevel, CommitToInvertedData, CommitToSourceData) VALUES ("
						+ approvalLevelsRecord.getUniqueCollectionID() + ", "
						+ approvalLevelsRecord.invertedDataApprovalLevel
						+ ", 1, 1)";
				dbConnector.setQuery(sqlQuery);
				debugOut("insertApprovalLevelsQuery query: \n" + dbConnector.getQuery(), 3);
				dbConnector.runUpdateQuery();
			}
			// they're not equal, so insert them as separate records
			else
			{
				// insert the inverted data entry first
				if (approvalLevelsRecord.invertedDataApprovalLevel > -1)
				{
					sqlQuery = "INSERT INTO IRAPPROVALLEVELS (UniqueCollectionID, ApprovalLevel, CommitToInvertedData, CommitToSourceData) VALUES ("
							+ approvalLevelsRecord.getUniqueCollectionID() + ", "
							+ approvalLevelsRecord.invertedDataApprovalLevel
							+ ", 1, 0)";
					dbConnector.setQuery(sqlQuery);
					debugOut("insertApprovalLevelsQuery query: \n" + dbConnector.getQuery(), 3);
					dbConnector.runUpdateQuery();
				}

				// insert the source data record, if set
				if (approvalLevelsRecord.sourceDataApprovalLevel > -1)
				{
					sqlQuery = "INSERT INTO IRAPPROVALLEVELS (UniqueCollectionID, ApprovalLevel, CommitToInvertedData, CommitToSourceData) VALUES ("
							+ approvalLevelsRecord.getUniqueCollectionID() + ", "
							+ approvalLevelsRecord.sourceDataApprovalLevel
							+ ", 0, 1)";
					dbConnector.setQuery(sqlQuery);
					debugOut("insertApprovalLevelsQuery query: \n" + dbConnector.getQuery(), 3);
					dbConnector.runUpdateQuery();
				}
			}

			// If any query throws, close is skipped and the exception is only logged, so the
			// caller is not told that the insert failed.
			dbConnector.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in doInsert(): " + e);
		}
	}

	/**
	 * This method deletes the approval levels of a particular collection from the database.
	 *
	 * @param record The approval levels to delete.
	**/
	public void doDelete(DatabaseRecord record)
	{
		debugOut("in doDelete()");
		try
		{
			DatabaseConnector dbConnector = getDatabaseConnector();

			// This removes every row for the collection, both the inverted and the source levels
			// at once.
			dbConnector.setQuery("DELETE FROM IRAPPROVALLEVELS WHERE UniqueCollectionID = " + ((CcMedeApprovalLevels)record).getUniqueCollectionID());
			debugOut("deleteApprovalLevelsQuery query: \n" + dbConnector.getQuery(), 3);
			dbConnector.runUpdateQuery();
			dbConnector.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in doDelete(): " + e);
		}
	}

	/**
	 * Currently obsolete.
	 *
	 * @return null.
	**/
	public Vector getRecords()
	{
		return (null);
	}

	/**
	 * This method returns all of the approval levels for a particular collection.
	 *
	 * @param uniqueCollID The collection with which the approval levels are associated.
	 * @return A vector containg all of the approval levels that were found.
	**/
	public Vector getRecords(Integer uniqueCollID)
	{
		debugOut("in getRecords()");
		Vector returnVec = new Vector();
		try
		{
			// database connection
			DatabaseConnector dbConnector = getDatabaseConnector();

			SqlQueryGenerator queryGenerator = getQueryGenerator();
			queryGenerator.addTable("IRAPPROVALLEVELS", null, "*");
			queryGenerator.appendToWhere("UniqueCollectionID = " + uniqueCollID);

			dbConnector.setQuery(queryGenerator.getQuery());
			debugOut("Approval levels query: \n" + dbConnector.getQuery(), 3);
			dbConnector.runQuery();

			CcMedeApprovalLevels approvalLevelsObject = null;

			boolean first = dbConnector.more();

			// All rows are folded into one object. A later row with the same flag overwrites the
			// earlier level, and a flag that appears in no row leaves that level at -1.
			while (dbConnector.more())
			{
				// retrieve all relevant data from current record
				int approvalLevel = dbConnector.getIntegerFieldByName("ApprovalLevel");
				int invertedData = dbConnector.getIntegerFieldByName("CommitToInvertedData");
				int sourceData = dbConnector.getIntegerFieldByName("CommitToSourceData");

				// if this is the first record...
				if (approvalLevelsObject == null)
				{
					Integer uniqueCollectionID = new Integer(dbConnector.getIntegerFieldByName("UniqueCollectionID"));
					// The collection is looked up through the uniqueCollID argument, not the value
					// read from the row.
					Collection collection = ((CollectionServer)(serverConnector.getAdministeredServer())).getServerNode().
												getCollectionNode(uniqueCollID).getCollection();

					approvalLevelsObject = new CcMedeApprovalLevels(uniqueCollectionID, collection);
				}

				// if there is an inverted data record, capture the value; capture it too if there's a source data record
				// ( should only be one or the other, but it could be both for the same approval level, if both
				// inverted and source data are committed at the same time of the same approval level)
				if (invertedData == 1)
				{
					approvalLevelsObject.invertedDataApprovalLevel = approvalLevel;
				}
				if (sourceData == 1)
				{
					approvalLevelsObject.sourceDataApprovalLevel = approvalLevel;
				}

				dbConnector.next();
			}

			// if we've got records, add it to the vector
			if (approvalLevelsObject != null)
			{
				// An empty result gives an empty vector, not null. If an exception is thrown, the
				// object is never added, so the vector is also empty.
				returnVec.addElement(approvalLevelsObject);
			}

			dbConnector.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in getRecords(): " + e);
		}

		return(returnVec);
	}

	/**
	 * This method retrieves the value represented by the unique identifier of this object in the
	 * database.
	 *
	 * @param record The approval levels that we are looking for.
	 * @return The approval levels that was found.
	**/
	public DatabaseRecord getRecord(DatabaseRecord record)
	{
		debugOut("in getRecord()");
		// getRecord matches on the levels as first loaded. getUpdatedRecord below matches on the
		// current levels.
		int invertedDataApprovalLevel = (((CcMedeApprovalLevels)record).originalInvertedDataApprovalLevel);
		int sourceDataApprovalLevel = (((CcMedeApprovalLevels)record).originalSourceDataApprovalLevel);
		return (getTheRecord(((CcMedeApprovalLevels)record).getUniqueCollectionID(),
							invertedDataApprovalLevel,
							sourceDataApprovalLevel));
	}

	/**
	 * This method retrieves the updated object from the database, matching the current approval levels.
	 *
	 * @param record The approval levels that we are looking for.
	 * @return The approval levels that was found.
	**/
	public DatabaseRecord getUpdatedRecord (DatabaseRecord record)
	{
		debugOut("in getUpdatedRecord()");
		int invertedDataApprovalLevel = (((CcMedeApprovalLevels)record).invertedDataApprovalLevel);
		int sourceDataApprovalLevel = (((CcMedeApprovalLevels)record).sourceDataApprovalLevel);
		return (getTheRecord(((CcMedeApprovalLevels)record).getUniqueCollectionID(),
							invertedDataApprovalLevel,
							sourceDataApprovalLevel));
	}

	/**
	 * This method performs the work for the <b>getRecord()</b> and <b>getUpdatedRecord()</b> methods.
	 *
	 * @param uniqueCollectionID The collection to which the approval levels are associated.
	 * @param invertedDataApprovalLevel The inverted data approval level that is being searched for.
	 * @param sourceDataApprovalLevel The source data approval level that is being searched for.
	 * @return The approval levels that was found.
	**/
	protected DatabaseRecord getTheRecord(Integer uniqueCollectionID, int invertedDataApprovalLevel, int sourceDataApprovalLevel)
	{
		debugOut("in getTheRecord()");
		try
		{
			Vector records = getRecords(uniqueCollectionID);

			CcMedeApprovalLevels approvalLevel = null;

			// Only the first element is used; getRecords returns at most one object.
			if ((records != null) && (records.size() > 0))
			{
				approvalLevel = (CcMedeApprovalLevels)(records.get(0));
			}

			// null will be returned if the record wasn't found (e.g., a new approvalLevels record)
			if ((approvalLevel != null) && ((approvalLevel.invertedDataApprovalLevel == invertedDataApprovalLevel) &&
					(approvalLevel.sourceDataApprovalLevel == sourceDataApprovalLevel)))
			{
				// Both levels must match. For example, stored levels of 2 and 4 searched as 2 and
				// -1 give null.
				return (approvalLevel);
			}
			else
			{
				return (null);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getTheRecord(): " + e);
			return (null);
		}
	}

	/**
	 * Currently obsolete.
	 *
	 * @return an empty string.
	**/
	public String getNextValidIDQuery()
	{
		return ("");
	}

	/**
	 * Currently obsolete.
	**/
	public void updateMaxIDValue(long maxID)
	{}

}
