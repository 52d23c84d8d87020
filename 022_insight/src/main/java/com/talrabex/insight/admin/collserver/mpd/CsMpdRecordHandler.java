package com.talrabex.insight.admin.collserver.mpd;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.admin.collserver.table.CsTableInfo;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
* This class handles the database actions performed on MPD records.
*/

public class CsMpdRecordHandler extends DatabaseRecordHandler
{
	// Private Vars
	private int documentId=0;

	protected AdministeredServerConnector serverConnector=null;

	protected Vector levelData = new Vector();
	protected Vector groupList = new Vector();
	protected Vector fieldList = new Vector();


    /**
    * Constructs a new CsMpdRecordHandler.
    *
    * @param collectionServerConnector The server connector to use.
    */

	public CsMpdRecordHandler (CollectionServerConnector collectionServerConnector)
	{
		super(collectionServerConnector);

		this.serverConnector = collectionServerConnector;
	}


    /**
    * Inserts the specified MPD record into the database.
    *
    * @param record	The MPD record to insert.
    */

	public void doInsert(DatabaseRecord record)
	{
		CsMpd mpd = (CsMpd)record;
		String[] levelNames = mpd.getLevelNames();
		int[] levelFields = mpd.getLevelFieldIds();

		DatabaseConnector databaseConnector = getDatabaseConnector();
		StringBuffer buf = new StringBuffer();

		buf.append("INSERT INTO ISDOCUMENTS ");
		buf.append("(DocumentID, ");
		buf.append("DocumentName, ");
		buf.append("LinkVisibilityMode, ");
		buf.append("GenerateDocument,");
		buf.append(" TargetGroupID, ");
		buf.append("IdentityFieldID, ");

		// IdentityValue is left out of both the column list and the values when it is null, so the
		// column and value lists stay the same length.
		if (mpd.getIdentityValue() != null)
			buf.append("IdentityValue, ");

		for (int i = 0; i < mpd.getLevelNames().length; i++)
		{
			if (levelNames[i] != null)
			{
				// A level name that is empty or the literal text "null" is left out of the insert,
				// so that column keeps its database default.
				if (!(levelNames[i].equals("") || levelNames[i].equals("null")))
					buf.append("LevelName" + (i + 1) + ", ");
			}
		}

		for (int i = 0; i < mpd.getLevelFieldIds().length; i++)
		{
			// Level field columns are gated on the name at the same index, so a LevelFieldID is
			// written only where its LevelName is, and the column count matches the value count.
			// The names array must be at least as long as the field ids array, or this throws.
			if (levelNames[i] != null)
			{
				if (!(levelNames[i].equals("") || levelNames[i].equals("null")))
					buf.append("LevelFieldID" + (i + 1) + ", ");
			}
		}

		buf.append(" MaxLevelCount) ");

		buf.append("VALUES(" + mpd.getDocumentId() + ", ");
		// String values go inside SQL literals, so their single quotes are doubled first; numeric
		// values are appended as they are.
		buf.append("'" + escapeQuotes(mpd.getDocumentName()) + "', ");
		// LinkVisibilityMode is always inserted as 0 and GenerateDocument as 1; these fields are
		// not taken from the record.
		buf.append("0, ");
		buf.append("1, ");
		buf.append("" + mpd.getTargetGroupId() + ", ");
		buf.append("" + mpd.getIdentityFieldId() + ", ");

		if (mpd.getIdentityValue() != null)
			buf.append("'" + escapeQuotes(mpd.getIdentityValue()) + "', ");

		for (int i = 0; i < ((CsMpd)record).getLevelNames().length; i++)
		{
			if (levelNames[i] != null)
			{
				if (!(levelNames[i].equals("") || levelNames[i].equals("null")))
					buf.append("'" + escapeQuotes(levelNames[i]) + "', ");
			}
		}

		for (int i = 0; i < ((CsMpd)record).getLevelFieldIds().length; i++)
		{
			// Same gate as the column list, so each level field id lines up with the LevelFieldID
			// column added for that index.
			if (levelNames[i] != null)
			{
				if (!(levelNames[i].equals("") || levelNames[i].equals("null")))
					buf.append("" + levelFields[i] + ", ");
			}
		}

		//get the amount of levels.
		int levels=0;
		String[] nameList = mpd.getLevelNames();
		for (int x = 0; x < nameList.length; x++)
		{
			if (nameList[x] != null)
			{
				if (nameList[x].length() > 0)
					levels++;
				else
					break;
			}
		}
		buf.append("" + levels +")");

		databaseConnector.setQuery(buf.toString());
		databaseConnector.runQuery();
		databaseConnector.close();
	}


    /**
    * Doubles single quotes so the value can be placed inside an SQL string literal.
    */

	private static String escapeQuotes(String value)
	{
		// A null value passes through as null; the callers either test for null first or skip null
		// and empty names.
		if (value == null)
			return null;

		return value.replace("'", "''");
	}


    /**
    * Deletes the specified MPD record from the database.
    *
    * @param record The MPD record to delete.
    */

	public void doDelete(DatabaseRecord record)
	{
		SqlQueryGenerator queryGenerator = getQueryGenerator();

		debugOut("doDelete");

		int documentID = ((CsMpd)record).getDocumentId();
		DatabaseConnector databaseConnector = getDatabaseConnector();

		queryGenerator.addTable("IRIMAGETODOCUMENTMAP", null, "ImageID");
		queryGenerator.appendToWhere("IRIMAGETODOCUMENTMAP.DocumentID = " + documentID + "");

		databaseConnector.setQuery(queryGenerator.getQuery());
		databaseConnector.runQuery();

		// Each image mapped to this document is unlinked from its MPD series group and from the
		// document before the document row itself is deleted.
		if (databaseConnector.more())
		{
			// The image IDs are read first, because the nested DELETE queries run on the same
			// connector and replace its result set.
			Vector imageIDs = new Vector();
			while (databaseConnector.more())
			{
				try
				{
					imageIDs.addElement(Integer.valueOf(databaseConnector.getIntegerFieldByName("ImageID")));
				}
				catch (Exception e){}

				databaseConnector.next();
			}

			for (int i = 0; i < imageIDs.size(); i++)
			{
				try
				{
					int imageID = ((Integer)imageIDs.elementAt(i)).intValue();

					databaseConnector.setQuery("DELETE FROM IRGROUPIMAGEMAP WHERE MpdSeries = 1 and ImageID=" + imageID);
					databaseConnector.runQuery();

					databaseConnector.setQuery("DELETE FROM IRIMAGETODOCUMENTMAP WHERE DocumentID=" + documentID + " and ImageID=" + imageID);
					databaseConnector.runQuery();
				}
				catch (Exception e){}
			}
		}

		databaseConnector.setQuery("DELETE FROM ISDOCUMENTS WHERE DocumentID = " + documentID + "");
		debugOut("MpdDeleteRecords query: \n" + databaseConnector.getQuery(), Debug.HIGH);

		databaseConnector.runQuery();
		databaseConnector.close();
	}


    /**
    * Gets the MPD record with the document ID of the specified record from the database.
    *
    * @param record The record whose document ID identifies the MPD record to load
    */

	public DatabaseRecord getRecord(DatabaseRecord record)
	{
		CsMpd mpd = null;

		try
		{
			String documentName = "";
			int documentID = 0;
			int documentLinkVisible = 0;
			int generateDoc = 0;
			int groupID = 0;
			int fieldId = 0;
			String idFieldValue = "";
			// The arrays are sized from levelData, which is filled by getRecords; if getRecords
			// has not run yet, levelData is empty and no levels are read.
			String [] levelNames = new String[levelData.size()];
			int [] levelFieldIds = new int[levelData.size()];
			DatabaseConnector databaseConnector = getDatabaseConnector();

			SqlQueryGenerator queryGenerator = getQueryGenerator();

			queryGenerator.addTable("ISDOCUMENTS", null, "*");
			queryGenerator.appendToWhere("ISDOCUMENTS.DocumentID = " + ((CsMpd)record).getDocumentId() + "");

			databaseConnector.setQuery(queryGenerator.getQuery());
			databaseConnector.runQuery();

			if (databaseConnector.more())
			{
				// If several rows match, each later row overwrites the values read from the
				// earlier one, so the last row wins. The record passed in is only replaced by a
				// newly built CsMpd.
				mpd = (CsMpd)record;

				while (databaseConnector.more())
				{
					try
					{
						documentName = databaseConnector.getFieldByName("DocumentName");
					}
					catch (Exception be){}

					try
					{
						documentID = databaseConnector.getIntegerFieldByName("documentID");
					}
					catch (Exception be){}

					try
					{
						groupID = databaseConnector.getIntegerFieldByName("TargetGroupID");
					}
					catch (Exception be){}

					try
					{
						fieldId = databaseConnector.getIntegerFieldByName("IdentityFieldId");
					}
					catch (Exception be){}

					try
					{
						idFieldValue = databaseConnector.getFieldByName("IdentityValue");
					}
					catch (Exception be){}

					for (int countLevels=0; countLevels < levelData.size(); countLevels ++)
					{
						try
						{
							levelNames[countLevels] = databaseConnector.getFieldByName("LevelName" + (countLevels+1));
							levelFieldIds[countLevels] = databaseConnector.getIntegerFieldByName("LevelFieldID" + (countLevels+1));
						}
						catch (Exception be){}
					}

					databaseConnector.next();
				}

				Integer uniqueCollectionID = ((CsMpd)record).getUniqueCollectionID();
				if (uniqueCollectionID != null)
					mpd = new CsMpd(uniqueCollectionID, getCollection(uniqueCollectionID), documentName, documentID, groupID, fieldId, idFieldValue, levelNames, levelFieldIds, levelData, groupList, fieldList);
				else
					mpd = new CsMpd((CollectionServer)serverConnector.getAdministeredServer(), documentName, documentID, groupID, fieldId, idFieldValue, levelNames, levelFieldIds, levelData, groupList, fieldList);
			}

			databaseConnector.close();
		}
		catch (Exception e){}

		return mpd;
	}


    /**
    * Gets the MPD records from the database.
    */

	public Vector getRecords()
	{
		return getRecords((Integer)null);
	}


    /**
    * Gets the MPD records of the specified collection (those whose target group belongs to it)
    * from the database; all MPD records if the collection ID is null.
    *
    * @param uniqueCollectionID The unique ID of the collection, or null
    */

	public Vector getRecords(Integer uniqueCollectionID)
	{
		Vector collection = new Vector();
		String documentName = "";
		int documentID = 0;
		int documentLinkVisible = 0;
		int generateDoc = 0;
		int groupID = 0;
		int fieldId = 0;
		String idFieldValue = "";
		DatabaseRecord[] records = null;

		// Passing -1 finds no document in the normal case, so the level count comes from the
		// number of LevelName columns in the table instead.
		Vector levels = getMpdLevelData(-1);
		Vector groups = getMpdGroupList(uniqueCollectionID);
		Vector fields = getFieldList();

		// The lookup lists are cached in fields so that a later getRecord call can size its level
		// arrays and build its records from them.
		levelData = levels;
		groupList = groups;
		fieldList = fields;

		String [] levelNames = new String[levels.size()];
		int [] levelFieldIds = new int[levels.size()];
		DatabaseConnector databaseConnector = getDatabaseConnector();

		SqlQueryGenerator queryGenerator = getQueryGenerator();

		queryGenerator.addTable("ISDOCUMENTS", null, "*");
		Collection collectionObject = null;
		if (uniqueCollectionID != null)
		{
			queryGenerator.addJoin("ISDOCUMENTS", "TargetGroupID", "IRGROUPS", "GroupID", 0);
			queryGenerator.appendToWhere("IRGROUPS.UniqueCollectionID = ?");
			collectionObject = getCollection(uniqueCollectionID);
		}

		databaseConnector.setQuery(queryGenerator.getQuery(), (uniqueCollectionID == null) ? new Object[0] : new Object[] {uniqueCollectionID});

		databaseConnector.runQuery();

		if (databaseConnector.more())
		{
			while (databaseConnector.more())
			{
				String [] levels2 = null;
				int [] ids = null;

				// New arrays are made for every row, because each CsMpd keeps its own level names
				// and ids.
				levels2 = new String[levels.size()];
				ids = new int[levels.size()];

				try
				{
					// If DocumentName cannot be read, the whole row is skipped; other columns fall
					// back to 0 or "" when they cannot be read.
					documentName = databaseConnector.getFieldByName("DocumentName");

					try
					{
						documentID = databaseConnector.getIntegerFieldByName("documentID");
					}
					catch (Exception e)
					{
						documentID = 0;
					}

					try
					{
						groupID = databaseConnector.getIntegerFieldByName("TargetGroupID");
					}
					catch (Exception e)
					{
						groupID = 0;
					}

					try
					{
						fieldId = databaseConnector.getIntegerFieldByName("IdentityFieldId");
					}
					catch (Exception e)
					{
						fieldId = 0;
					}

					try
					{
						idFieldValue = databaseConnector.getFieldByName("IdentityValue");
					}
					catch (Exception e)
					{
						idFieldValue = "";
					}

					for (int countLevels=0; countLevels < levels.size(); countLevels ++)
					{
						try
						{
							levels2[countLevels] = databaseConnector.getFieldByName("LevelName" + (countLevels+1));
							ids[countLevels] = databaseConnector.getIntegerFieldByName("LevelFieldID" + (countLevels+1));
						}
						catch (Exception e)
						{
							levels2[countLevels] = "";
							ids[countLevels] = 0;
						}
					}
					if (uniqueCollectionID != null)
						collection.addElement(new CsMpd(uniqueCollectionID, collectionObject, documentName, documentID, groupID, fieldId, idFieldValue, levels2, ids, levels, groups, fields));
					else
						collection.addElement(new CsMpd((CollectionServer)serverConnector.getAdministeredServer(), documentName, documentID, groupID, fieldId, idFieldValue, levels2, ids, levels, groups, fields));
				}
				catch (Exception be){}

				databaseConnector.next();
			}
		}

		databaseConnector.close();

		return collection;
	}


    /**
    * Gets the list of fields that can be used in an MPD record
    * from the database.
    */

	public Vector getFieldList()
	{
		Vector fields = new Vector();
		int id = 0;
		String name = "";
		CsTableInfo fieldInfo = null;

		DatabaseConnector databaseConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();

		queryGenerator.addTable("IRFIELDS", null, new String[]{"FieldID", "DisplayName"});
		queryGenerator.addOrderBy("IRFIELDS", "DisplayName");

		databaseConnector.setQuery(queryGenerator.getQuery());
		debugOut("MpdGetFieldList query: \n" + databaseConnector.getQuery(), Debug.HIGH);

		databaseConnector.runQuery();

		if (databaseConnector.more())
		{
			while (databaseConnector.more())
			{
				try
				{
					id = databaseConnector.getIntegerFieldByName("FieldID");
					name = databaseConnector.getFieldByName("DisplayName");
					fieldInfo = new CsTableInfo(id, name);
					fields.addElement(fieldInfo);

					// next() runs after every pass, so a row that throws is skipped.
				}
				catch (Exception be){}

				databaseConnector.next();
			}
		}

		databaseConnector.close();

		return fields;
	}


    /**
    * Gets the list of fields that can be used in an MPD record of the specified collection.
    * The fields are shared by all collections of the server.
    *
    * @param uniqueCollectionID The unique ID of the collection
    */

	public Vector getFieldList(Integer uniqueCollectionID)
	{
		return getFieldList();
	}


    /**
    * Gets the list of fields that can be used in MPD record levels
    * from the database.
    */

	public Vector getLevelFieldList()
	{
		Vector fields = new Vector();
		int id = 0;
		String name = "";
		CsTableInfo fieldInfo = null;

		DatabaseConnector databaseConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();

		queryGenerator.addTable("IRFIELDS", null, new String[]{"FieldID", "DisplayName"});
		// Only fields with FieldType 2 are offered for levels.
		queryGenerator.appendToWhere("IRFIELDS.FieldType = 2");
		queryGenerator.addOrderBy("IRFIELDS", "DisplayName");

		databaseConnector.setQuery(queryGenerator.getQuery());
		debugOut("MpdGetLevelFieldList query: \n" + databaseConnector.getQuery(), Debug.HIGH);

		databaseConnector.runQuery();

		if (databaseConnector.more())
		{
			while (databaseConnector.more())
			{
				try
				{
					id = databaseConnector.getIntegerFieldByName("FieldID");
					name = databaseConnector.getFieldByName("DisplayName");
					fieldInfo = new CsTableInfo(id, name);
					fields.addElement(fieldInfo);
				}
				catch (Exception be){}

				databaseConnector.next();
			}
		}

		databaseConnector.close();

		return fields;
	}


    /**
    * Gets the list of fields that can be used in the MPD record levels of the specified
    * collection. The fields are shared by all collections of the server.
    *
    * @param uniqueCollectionID The unique ID of the collection
    */

	public Vector getLevelFieldList(Integer uniqueCollectionID)
	{
		return getLevelFieldList();
	}


    /**
    * Gets the list of MPD record levels from the database.
    */

	public Vector getMpdLevelData()
	{
		return getMpdLevelData(-1);
	}


    /**
    * Gets the list of MPD record levels from the database for the
    * specified MPD record.
    *
    * @param id The database internal integer identifier for the record
    */

	public Vector getMpdLevelData(int id)
	{
		// The id is stored in documentId as a side effect of each call.
		this.documentId = id;
		int levelNumber = 1;
		Vector levels = new Vector();
		CsTableInfo levelInfo = null;
		String fieldName = "";
		int fieldId = 0;

		DatabaseConnector databaseConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();

		queryGenerator.addTable("ISDOCUMENTS", null, "*");
		queryGenerator.appendToWhere("ISDOCUMENTS.DocumentId = " + id + "");

		databaseConnector.setQuery(queryGenerator.getQuery());

		databaseConnector.runQuery();

		if (databaseConnector.more())
		{
			try
			{
				// Reads LevelName1/LevelFieldId1, LevelName2/LevelFieldId2 and so on until reading
				// a column throws, which ends the loop. All levels are read from the same row.
				while (1==1)
				{
					fieldName = databaseConnector.getFieldByName("LevelName" + levelNumber);
					fieldId = databaseConnector.getIntegerFieldByName("LevelFieldId" + levelNumber++);

					levelInfo = new CsTableInfo(fieldId, fieldName);
					levels.addElement(levelInfo);
				}
			}
			catch (Exception be){}
		}
		else
		{
			// no matching row: count the level columns of the table instead
			String [] columnNames = databaseConnector.getFieldNames();
			for (int i=0; columnNames != null && i < columnNames.length; i++)
			{
				if (columnNames[i].toUpperCase().startsWith("LEVELNAME"))
					levels.addElement(new CsTableInfo(0, ""));
			}
		}
		databaseConnector.close();

		return levels;
	}


    /**
    * Gets the list of image groups that can be used in an MPD record
    * from the database.
    */

	public Vector getMpdGroupList()
	{
		return getMpdGroupList(null);
	}


    /**
    * Gets the list of image groups of the specified collection that can be used in an MPD
    * record from the database; those of all collections if the collection ID is null.
    *
    * @param uniqueCollectionID The unique ID of the collection, or null
    */

	public Vector getMpdGroupList(Integer uniqueCollectionID)
	{
		Vector groups = new Vector();
		String groupString = "";
		CsTableInfo groupInfo = null;
		int groupID = 0;

		DatabaseConnector databaseConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();

		queryGenerator.addTable("IRGROUPS", null, new String[]{"Name", "GroupID"});
		queryGenerator.appendToWhere("IRGROUPS.GroupType = 1");
		if (uniqueCollectionID != null)
			queryGenerator.appendToWhere("IRGROUPS.UniqueCollectionID = ?");

		databaseConnector.setQuery(queryGenerator.getQuery(), (uniqueCollectionID == null) ? new Object[0] : new Object[] {uniqueCollectionID});

		databaseConnector.runQuery();

		if (databaseConnector.more())
		{
			groupString = "";
			groupID = 0;

			while (databaseConnector.more())
			{
				try
				{
					groupString = databaseConnector.getFieldByName("Name");
					groupID = databaseConnector.getIntegerFieldByName("GroupID");
				}
				catch (Exception e)
				{
					debugOut("Exception in MpdGroupList" + e);
				}

				// When reading a row fails, the values from the previous row are added again, or 0
				// and "" for the first row.
				groupInfo = new CsTableInfo(groupID, groupString);
				groups.addElement(groupInfo);

				databaseConnector.next();
			}
		}

		databaseConnector.close();

		return groups;
	}


    /**
    * Gets the group to which the specified MPD record belongs.
    *
    * @param id The database internal integer identifier for the record
    */

	public int getGroupId(int id)
	{
		int groupId = 0;

		DatabaseConnector databaseConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();

		queryGenerator.addTable("ISDOCUMENTS", null, "TargetGroupID");
		queryGenerator.appendToWhere("ISDOCUMENTS.DocumentId = " + id + "");

		databaseConnector.setQuery(queryGenerator.getQuery());

		databaseConnector.runQuery();

		if (databaseConnector.more())
		{
			// Returns 0 when no document has this id or when the column cannot be read.
			groupId = 0;

			try
			{
				groupId = databaseConnector.getIntegerFieldByName("TargetGroupId");
			}
			catch (Exception e)
			{
				debugOut("Exception in MpdGroupId" + e);
			}
		}

		databaseConnector.close();

		return groupId;
	}


    /**
    * Gets the Collection object of the specified collection from the server's tree.
    */

	protected Collection getCollection(Integer uniqueCollectionID)
	{
		return ((CollectionServer)serverConnector.getAdministeredServer()).getServerNode().getCollectionNode(uniqueCollectionID).getCollection();
	}


    /**
    * Gets the query which lists the existing document IDs in order, used to find the next valid ID.
    */

	public String getNextValidIDQuery()
	{
        StringBuffer buf = new StringBuffer();
        buf.append("SELECT ");
        buf.append("DocumentID");
        buf.append(" AS ");
        // The ID column is aliased to the connector's candidate index name so that shared code can
        // scan the ordered IDs for the next free one.
        buf.append(AdministeredServerConnector.CANDIDATE_INDEX_NAME);
        buf.append(" FROM ");
        buf.append("ISDOCUMENTS");
        buf.append(" ORDER BY ");
        buf.append("DocumentID");

        return buf.toString();
	}


    /**
    * Gets the database connector.
    */

	public DatabaseConnector getDatabaseConnector()
	{
		return serverConnector.getDatabaseConnector();
	}


    /**
    * Gets the associated query generator.
    */

	public SqlQueryGenerator getQueryGenerator()
	{
		return serverConnector.getQueryGenerator();
	}


    /**
    * Sends a diagnostic output message to the debug log file.
    *
    * @param message The message to log
    * @param level The severity level of the message
    *
    * @see com.talrabex.insight.server.Debug
    */

	protected void debugOut(String message, int level)
	{
		Debug.debugOut("MpdRecordHandler: " + message, level);
	}


    /**
    * Sends a diagnostic output message to the debug log file.  The message will
    * have a severity level of 3.
    *
    * @param message The message to log
    *
    * @see com.talrabex.insight.server.Debug
    */

	protected void debugOut(String message)
	{
		Debug.debugOut("MpdRecordHandler: " + message, Debug.HIGH);
	}

	/**
	 * The server keeps no maximum for document IDs, so there is nothing to update.
	 */
	public void updateMaxIDValue(long maxID)
	{
	}

}
