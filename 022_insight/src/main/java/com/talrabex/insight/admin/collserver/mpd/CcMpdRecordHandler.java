package com.talrabex.insight.admin.collserver.mpd;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.table.CsTableInfo;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
*  Reads Multi-page document data from the Insight database
*  @see com.talrabex.insight.admin.collserver.mpd.CsMpd
*/
public class CcMpdRecordHandler
{
	/**
	 * Remembers the id of the last getMpdLevelData call; nothing shown reads it back.
	 */
	private int documentId=0;
	AdministeredServerConnector serverConnector = null;

	/**
	*  Constructor for the CcMpdRecordHandler object
	*
	*@param  serverConnector  the Collection Server connector
	*/
	CcMpdRecordHandler(CollectionServerConnector serverConnector)
	{
		this.serverConnector=serverConnector;
	}

	/**
	*Returns Vector LevelInfo's from the database.
	*@return Vector Table Level information
	*/
	public Vector getMpdLevelData()
	{
		// -1 is used as a document id no row should have, so the call takes the empty-result
		// branch and returns one blank level per LevelName column.
		int documentId=-1;
		return getMpdLevelData(documentId);
	}

	/**
	*Returns Vector LevelInfo's from the database.
	*@param documentId Table General Identifier
	*@return Vector Table Level information
	*/
	public Vector getMpdLevelData(int documentId)
	{
		this.documentId=documentId;
		int levelNumber=1;

		//An empty vector to store the level infos
		Vector levelsInfo=new Vector();
		CsTableInfo level=null;

		String levelName=null;
		String candidateName="";
		int totalFilenames=0;

		//retrieve database connector
		DatabaseConnector db= getDatabaseConnector();
		SqlQueryGenerator query = getQueryGenerator();
		
		//Query the ISDocuments table
		query.addTable("ISDocuments", null, "*");
		// The id is concatenated straight into the SQL text.
		query.appendToWhere("ISDocuments.DocumentId = "+documentId);

		db.setQuery(query.getQuery());
		debugOut("MpdLevelData query: \n" + db.getQuery(), 3);
		db.runQuery();

		if (db.more())
		{
			try
			{
				String tableName;
				int tableIndex;
				//read LevelNameN/LevelFieldIdN columns until a missing column throws
				while (true)
				{
					tableName=db.getFieldByName("LevelName"+levelNumber);
					// levelNumber is advanced here, after both columns for this level have been
					// named.
					tableIndex=db.getIntegerFieldByName("LevelFieldId"+(levelNumber++));
					level = new CsTableInfo(tableIndex, tableName);
					levelsInfo.addElement(level);
				}
			}
			catch (Exception e) {}
		}
		else
		{
			// No row matched: one placeholder (id 0, empty name) per LevelName column, so the
			// editor still shows every level slot.
			String[] fieldNames = db.getFieldNames();
			for (int ii = 0; fieldNames != null && ii < fieldNames.length; ii++)
			{
				if (fieldNames[ii].startsWith("LevelName"))
				{
					levelsInfo.addElement(new CsTableInfo(0, ""));
				}
			}
		}
		db.close();
		return levelsInfo;
	}

	/**
	*Returns Vector Group Lists from the database.
	*@return Vector list of all the groups
	*/
	public Vector getMpdGroupList()
	{
		Vector groupList = new Vector();

		DatabaseConnector db= getDatabaseConnector();
		SqlQueryGenerator query = getQueryGenerator();
		
		query.addTable("IRGroups", null, new String[] {"Name", "GroupID"});
		query.appendToWhere("IRGroups.GroupType = 1");

		//Query the IRGroups table
		db.setQuery(query.getQuery());
		debugOut("MpdGroupList query: \n" + db.getQuery(), 3);
		db.runQuery();
		if (db.more())
		{
			CsTableInfo group=null;

			//These objects store the value for the
			//field Name, GroupID for each record found
			String cName="";
			int cId=0;

			// If reading a field throws, the values from the previous row are reused (Name "" and
			// id 0 for the first row), so a group entry is still added.
			while (db.more())
			{
				try
				{
					cName=db.getFieldByName("Name");
					cId= db.getIntegerFieldByName("GroupID");
				}
				catch (Exception e)
				{
					debugOut("Exception in MpdGroupList"+e);
				}
				group = new CsTableInfo(cId, cName);
				groupList.addElement(group);
				db.next();
			}
		}
		db.close();
		return groupList;
	}

	/**
	*Returns the TargetGroupId of the Document from the database.
	*@param documentId Table ID to get GroupID
	*@return int TargetGroupID
	*/
	public int getGroupId(int documentId)
	{
		// Returns 0 when no row matches or the field cannot be read.
		int mdGroupId=0;

		DatabaseConnector db= getDatabaseConnector();
		SqlQueryGenerator query = getQueryGenerator();
		
		query.addTable("ISDocuments", null, "TargetGroupID");
		query.appendToWhere("ISDocuments.DocumentId = "+documentId);

		db.setQuery(query.getQuery());
		debugOut("MpdGroupId query: \n" + db.getQuery(), 3);
		db.runQuery();
		if (db.more())
		{
			int targetGroupId=0;
			try
			{
				// The column is selected as TargetGroupID but read as TargetGroupId; this relies
				// on the connector matching names regardless of case.
				targetGroupId=db.getIntegerFieldByName("TargetGroupId");
				mdGroupId=targetGroupId;
			}
			catch (Exception e)
			{
				debugOut("Exception in MpdGroupId"+e);
			}
		}
		db.close();
		return mdGroupId;
	}

	public DatabaseConnector getDatabaseConnector()
	{
		return serverConnector.getDatabaseConnector();
	}

	public SqlQueryGenerator getQueryGenerator()
	{
		return serverConnector.getQueryGenerator();
	}

	//Debug methods
	protected void debugOut(String s, int debugLevel)
	{
		Debug.debugOut("MpdRecordHandler: " + s, debugLevel);
	}

	protected void debugOut(String s)
	{
		Debug.debugOut("MpdRecordHandler: " + s, 3);
	}


}
