/*
 * Writes and reads the ISDOCUMENTS rows behind multi-page templates. doInsert turns a
 * CsMpdTemplate's current document id, identity value, target group, identity field and named
 * levels into a single INSERT statement. getRecord reads back the row with a template's document
 * id and wraps it in a CsMpd. Both take a new connector and query generator from the server
 * connector given to the constructor. doDelete does nothing and getRecords returns null.
 */
package com.talrabex.insight.admin.collserver.mpd;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Map;
import java.util.Vector;

/**
 *  This class handles the database records of multi-page templates.
 */

public class CsMpdtRecordHandler extends DatabaseRecordHandler {

	private int documentId = 0;
	/**
	 * The template passed to the most recent doInsert or getRecord call.
	 */
	private CsMpdTemplate mpdt = null;
	private Vector mpdocs = new Vector();
	private Map docmap;
	protected AdministeredServerConnector serverConnector = null;
	/**
	 * Its size sets how many LevelName and LevelFieldID column pairs getRecord reads; when it is
	 * empty, none are read.
	 */
	protected Vector levelData = new Vector();

	protected Vector groupList = new Vector();
	protected Vector fieldList = new Vector();

	//-------------------------------------------------------------------------------------

	/**
	 *  Creates a new CsMpdtRecordHandler.
	 *
	 *@param  serverConnector  the server connecter
	 */
	public CsMpdtRecordHandler(CollectionServerConnector serverConnector) {
		super(serverConnector);
		this.serverConnector = serverConnector;
	}

	//-------------------------------------------------------------------------------------

	/** Inserts a row for the template's current document into ISDOCUMENTS. */

	public void doInsert(DatabaseRecord rec) {

		StringBuffer sb = new StringBuffer();

		mpdt = (CsMpdTemplate)rec;

		// The identity value fills both DocumentName and IdentityValue, and the document id is
		// whatever the template holds at the moment of the call.
		String valueName = mpdt.getIdValue();
		String[] levelnames = mpdt.getLevelNames();
		int[] fieldids = mpdt.getLevelFieldIds();
		int docId = mpdt.getDocumentId();
		int targetGroupId = mpdt.getTargetGroupId();
		int fieldId = mpdt.getIdentityFieldId();

		this.getDatabaseConnector();
		DatabaseConnector dbAddToDoc  = getDatabaseConnector();
		SqlQueryGenerator qb = getQueryGenerator();

		sb.append("INSERT INTO ISDOCUMENTS ");

		sb.append("(DocumentID, DocumentName, LinkVisibilityMode, GenerateDocument," +
			" TargetGroupID, IdentityFieldID, IdentityValue,");

		// A level gets columns only when its name is non-null, non-empty and not the text "null".
		// The column loops here and the value loops below use the same test in the same order,
		// which keeps names and values aligned; the field-id loops also test levelnames[i], so
		// both arrays must have the same length.
		for (int i=0; i<levelnames.length; i++){
			if (levelnames[i] != null && !levelnames[i].equals("") && !levelnames[i].equals("null")) {
				sb.append("LevelName"+(i+1)+", ");
			}
		}

		for (int i=0; i<fieldids.length; i++){
			if (levelnames[i] != null && !levelnames[i].equals("") && !levelnames[i].equals("null")) {
				sb.append("LevelFieldID"+(i+1)+", ");
			}
		}

		// Example: levels "Book", "Chapter" and null give the columns LevelName1, LevelName2,
		// LevelFieldID1 and LevelFieldID2 before MaxLevelCount.
		sb.append(" MaxLevelCount) " );

		sb.append("VALUES("  + "" + docId + ", ") ;

		sb.append(""+ prepForInsertQuery(valueName) +", ");

		// LinkVisibilityMode and GenerateDocument are written as 0.
		sb.append("0, ");

		sb.append("0, ");

		sb.append("" + targetGroupId + ", ");

		sb.append("" + fieldId + ", ");

		sb.append(""+ prepForInsertQuery(valueName) +", ");

		for (int i=0; i<levelnames.length; i++){
			if (levelnames[i] != null && !levelnames[i].equals("") && !levelnames[i].equals("null")) {
				// Single quotes inside a level name are doubled so the quoted SQL literal stays
				// intact, so O'Neil becomes 'O''Neil'.
				sb.append("\'" + levelnames[i].replace("'", "''") + "\', ");
			}
		}

		for (int i=0; i<fieldids.length; i++){
			if (levelnames[i] != null && !levelnames[i].equals("") && !levelnames[i].equals("null")) {
				sb.append("" + fieldids[i] + ", ");
			}
		}

		// MaxLevelCount counts non-null, non-empty names, skipping nulls and stopping at the first
		// empty string; "Book", null, "Part" gives 2.
		int intlevel = 0;
		for (int i=0; i<levelnames.length; i++){
			if (levelnames[i] != null) {
				if (levelnames[i].length() > 0) {
					intlevel++;
				} else {
					break;
				}
			}
		}
		sb.append("" + intlevel + ")");

		dbAddToDoc.setQuery(sb.toString());
		dbAddToDoc.runUpdateQuery();
		dbAddToDoc.close();

	} // end of doInsert()

	//-------------------------------------------------------------------------------------

	public void doDelete(DatabaseRecord rec) {

	} // end of doDelete()

	//-------------------------------------------------------------------------------------

	public DatabaseRecord getRecord(DatabaseRecord key){

		CsMpd csmpd = null;

		Integer uniqueCollectionID = ((CsMpdTemplate)(key)).getUniqueCollectionID();
		// The collection is found from the template's unique collection id through the server
		// node.
		Collection collection = ((CollectionServer)serverConnector.getAdministeredServer()).getServerNode().getCollectionNode(uniqueCollectionID).getCollection();

		try {
			String documentName = "";
			int documentID = 0;
			int levelFieldId1 = 0;
			int levelFieldId2 = 0;
			int targetGroupId = 0;
			int identityFieldId = 0;
			String identityValue = "";
			// The level arrays are sized by levelData, so only that many level columns are read.
			String[] tempMapLevelNames = new String[levelData.size()];
			int[] tempMapLevelIds = new int[levelData.size()];

			mpdt = (CsMpdTemplate)key;

			DatabaseConnector dbToQueryDocuments = getDatabaseConnector();
			SqlQueryGenerator qb = getQueryGenerator();

			qb.addTable("ISDOCUMENTS", null, "*");

			qb.appendToWhere("ISDOCUMENTS.DocumentID = " + mpdt.getDocumentId() + "");

			dbToQueryDocuments.setQuery(qb.getQuery());
			dbToQueryDocuments.runQuery();

			if (dbToQueryDocuments.more()) {
				while (dbToQueryDocuments.more()) {

					try {
						// Each column is read in its own try, so a missing or unreadable column
						// keeps its default; if several rows matched, the values of the last row
						// win.
						documentName = dbToQueryDocuments.getFieldByName("DocumentName");

					} catch (Exception e) {}

					try {
						documentID = dbToQueryDocuments.getIntegerFieldByName("documentID");

					} catch (Exception e) {}

					try {
						targetGroupId = dbToQueryDocuments.getIntegerFieldByName("TargetGroupID");

					} catch (Exception e) {}

					try {
						identityFieldId = dbToQueryDocuments.getIntegerFieldByName("IdentityFieldId");

					} catch (Exception e) {}

					try {
						identityValue = dbToQueryDocuments.getFieldByName("IdentityValue");

					} catch (Exception e) {}


					for (int i=0; i<levelData.size(); i++) {
						try {
							tempMapLevelNames[i] = dbToQueryDocuments.getFieldByName("LevelName"+(i+1));
							tempMapLevelIds[i] = dbToQueryDocuments.getIntegerFieldByName("LevelFieldID"+(i+1));
						} catch (Exception ignored) {}
					}
					dbToQueryDocuments.next();
				} // end of while()

				// A CsMpd is built only when a row was found; otherwise, or after any error
				// outside the per-column tries, the method returns null.
				csmpd = new CsMpd(uniqueCollectionID, collection, documentName, documentID, targetGroupId, identityFieldId, identityValue,
					tempMapLevelNames, tempMapLevelIds, levelData, groupList, fieldList);
			}
			dbToQueryDocuments.close();
		} catch (Exception e) {
		}
		return csmpd;

	} // end of getRecord()

	//-------------------------------------------------------------------------------------

	/**
	 * Not supported for templates.
	 *
	 *@return    null
	 */
	public Vector getRecords() {

		return null;

	} // end of getRecords()

	//-------------------------------------------------------------------------------------

	/** Does nothing. */

	public void updateMaxIDValue(long max) {
	}

	//-------------------------------------------------------------------------------------

	public String getNextValidIDQuery() {
		// Lists every DocumentID in ascending order under the connector's candidate-index alias.
		return "SELECT " + "DocumentID" + " AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME
			+ " FROM " + "ISDOCUMENTS" + " ORDER BY " + "DocumentID";
	} // end of getNextValidIDQuery()

	//-------------------------------------------------------------------------------------

	/**
	 * Gets a DatabaseConnector from the server connector.
	 */

	public DatabaseConnector getDatabaseConnector() {

		// Each call returns a connector that doInsert and getRecord close after use.
		return serverConnector.getDatabaseConnector();

	} // end of getDatabaseConnector()

	//--------------------------------------------------------------------------

	/**

	 * Gets the default <code>SqlQueryGenerator</code> from the server connector. This is a convience method that exposes the AdministeredServerConnector's <code>getQueryGenerator()</code> method.
	 */
	public SqlQueryGenerator getQueryGenerator() {
		return serverConnector.getQueryGenerator();
	} // END getQueryGenerator()

	//-------------------------------------------------------------------------------------

	/**
	 * Outputs a debugging message at the given debug level
	 *
	 *@param  s      The message to output
	 *@param  level  the debug level to use
	 */
	protected void debugOut(String s, int level) {
		Debug.debugOut("MpdtRecordHandler: " + s, level);
	}

	//-------------------------------------------------------------------------------------

	/**
	 *  Outputs a debugging message at debug level 3
	 *
	 *@param  s  The message to output
	 */
	protected void debugOut(String s) {
		Debug.debugOut("MpdtRecordHandler: " + s, Debug.HIGH);
	}

} // end of class CsMpdtRecordHandler
