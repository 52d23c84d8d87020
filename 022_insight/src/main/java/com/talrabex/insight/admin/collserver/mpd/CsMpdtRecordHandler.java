/*
 * Inserts and reads document-template rows in the ISDocuments table. doInsert builds a single
 * INSERT from a CsMpdTemplate and writes numbered level columns only for levels with a usable
 * name. getRecord selects the row with the template's document ID and builds a CsMpd from it, plus
 * the levelData, groupList and fieldList vectors held here. Both reach the database through
 * serverConnector, which the constructor sets.
 */
package com.talrabex.insight.admin.collserver.mpd;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Map;
import java.util.Vector;

public class CsMpdtRecordHandler
	extends DatabaseRecordHandler
{

	private int documentId = 0;
	/**
	 * Each doInsert or getRecord call overwrites this with the record passed in.
	 */
	private CsMpdTemplate mpdt = null;
	private Vector mpdocs = new Vector();
	private Map docmap;
	protected AdministeredServerConnector serverConnector = null;
	/**
	 * Its size sets how many LevelNameN/LevelFieldIDN pairs getRecord reads, and it is also handed
	 * to the CsMpd that getRecord builds.
	 */
	protected Vector levelData = new Vector();
	protected Vector groupList = new Vector();
	protected Vector fieldList = new Vector();


	public CsMpdtRecordHandler(CollectionServerConnector connector)
	{
		super (connector);
		serverConnector = connector;
	}

	public void doInsert(DatabaseRecord record)
	{
		// Throws ClassCastException when the record is not a CsMpdTemplate.
		mpdt = (CsMpdTemplate)record;

		String id = mpdt.getIdValue();
		String[] levels = mpdt.getLevelNames();
		int[] levelFields = mpdt.getLevelFieldIds();
		int docId = mpdt.getDocumentId();
		int groupId = mpdt.getTargetGroupId();
		int defId = mpdt.getIdentityFieldId();

		DatabaseConnector dbc = getDatabaseConnector();

		StringBuffer insertQ = new StringBuffer();

		dbc = getDatabaseConnector();
		SqlQueryGenerator gen = getQueryGenerator();

		insertQ.append("INSERT INTO ISDocuments ");
		insertQ.append("(DocumentID, DocumentName, LinkVisibilityMode, GenerateDocument,");
		insertQ.append(" TargetGroupID, IdentityFieldID, IdentityValue,");

		// Columns are numbered by array position, so names {"A", "", "C"} give LevelName1 and
		// LevelName3; the VALUES loops below use the same test, which keeps columns and values in
		// step.
		for (int i=0; i<levels.length; i++)
		{
			if (levels[i] != null && !levels[i].equals("") && !levels[i].equals("null"))
			{
				insertQ.append("LevelName" + (i+1) + ", ");
			}
		}

		// The level name, not the field ID, decides whether LevelFieldIDn is written, so each
		// field ID goes in only beside its name.
		for (int i = 0; i < levelFields.length; i++)
		{
			if (levels[i] != null && !levels[i].equals("") && !levels[i].equals("null"))
			{
				insertQ.append("LevelFieldID" + (i+1) + ", ");
			}
		}

		// Every column above ends in a comma, so MaxLevelCount closes the list.
		insertQ.append(" MaxLevelCount) ");

		insertQ.append("VALUES(" + docId + ", ");
		// The template ID fills both DocumentName and, below, IdentityValue.
		insertQ.append("'" + DatabaseRecordHandler.escapeQuotes(id) + "', ");
		insertQ.append("0, ");
		insertQ.append("0, ");
		insertQ.append("" + groupId + ", ");
		insertQ.append("" + defId + ", ");
		insertQ.append("'" + DatabaseRecordHandler.escapeQuotes(id) + "', ");

		for (int i=0; i<levels.length; i++)
		{
			if (levels[i] != null && !levels[i].equals("") && !levels[i].equals("null"))
			{
				insertQ.append("'" + DatabaseRecordHandler.escapeQuotes(levels[i]) + "', ");
			}
		}

		for (int i=0; i<levelFields.length; i++)
		{
			if (levels[i] != null && !levels[i].equals("") && !levels[i].equals("null"))
			{
				insertQ.append("" + levelFields[i] + ", ");
			}
		}

		// count the leading non-empty level names, stopping at the first empty one
		int validLevels = 0;
		// Null entries are skipped without stopping the count, so {null, "A", "B", "", "C"} gives
		// 2.
		for (int i=0; i<levels.length; i++)
		{
			if (levels[i] != null)
			{
				if (levels[i].length() > 0)
				{
					validLevels++;
				}
				else {break;}
			}
		}

		insertQ.append("" + validLevels + ")");

		dbc.setQuery(insertQ.toString());
		dbc.runQuery();
		dbc.close();


	}

	public void doDelete(DatabaseRecord record)
	{

	}

	public DatabaseRecord getRecord(DatabaseRecord record)
	{
		CsMpd returnDoc = null;
		try
		{
			String docName = "";
			int docId = 0;
			int linkMode = 0;
			int genDoc = 0;
			int groupId = 0;
			int defId = 0;
			String id = "";
			// Both arrays get one slot per levelData entry, so that vector, not the row, decides
			// how many level columns are read.
			String[] levelNames = new String[levelData.size()];
			int[] levelFieldIds = new int[levelData.size()];

			mpdt = (CsMpdTemplate)record;

			// fetch the fields to build Document object
			DatabaseConnector dbc = getDatabaseConnector();
			SqlQueryGenerator gen = getQueryGenerator();

			gen.addTable("ISDocuments", null, "*");

			gen.appendToWhere("ISDocuments.DocumentID = " + mpdt.getDocumentId() + "");

			dbc.setQuery(gen.getQuery());
			dbc.runQuery();

			if (dbc.more())
			{
				// When several rows match, each one overwrites the locals, so the last row wins.
				while(dbc.more())
				{
					// Each read has its own catch, so a missing or unreadable column keeps its
					// default of an empty string or 0 and the other reads still run.
					try{docName = dbc.getFieldByName("DocumentName");} catch (Exception ex){}
					try{docId = dbc.getIntegerFieldByName("documentID");} catch (Exception ex){}
					try{groupId = dbc.getIntegerFieldByName("TargetGroupID");} catch (Exception ex){}
					try{defId = dbc.getIntegerFieldByName("IdentityFieldId");} catch (Exception ex){}
					try{id = dbc.getFieldByName("IdentityValue");} catch (Exception ex){}

					for (int i=0; i<levelData.size(); i++)
					{
						try
						{
							levelNames[i] = dbc.getFieldByName("LevelName" + (i+1));
							// This shares a try with the name read, so a failed name also skips
							// this level's field ID.
							levelFieldIds[i] = dbc.getIntegerFieldByName("LevelFieldID" + (i+1));
						}
						catch (Exception ex){}
					}
					dbc.next();
				}

				returnDoc = new CsMpd((CollectionServer)serverConnector.getAdministeredServer(), docName, docId, groupId, defId, id, levelNames, levelFieldIds, levelData, groupList, fieldList);
			}

			dbc.close();

		}
		catch (Exception ex)
		{

		}

		// Returns null when no row matched or when an exception escaped the inner reads, such as
		// one from running the query.
		return returnDoc;
	}

	public Vector getRecords()
	{

		return null;
	}

	public String getNextValidIDQuery()
	{

		// Lists every existing DocumentID in ascending order under the column alias
		// CANDIDATE_INDEX_NAME.
		return "SELECT DocumentID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
					" FROM " + "ISDocuments" +
					" ORDER BY DocumentID";
	}

	public DatabaseConnector getDatabaseConnector()
	{
		return serverConnector.getDatabaseConnector();
	}

	public SqlQueryGenerator getQueryGenerator()
	{
		return serverConnector.getQueryGenerator();
	}

	protected void debugOut(String mess, int level)
	{
		Debug.debugOut("MpdtRecordHandler: " + mess, level);
	}

	protected void debugOut(String mess)
	{
		debugOut(mess, 3);
	}
}
