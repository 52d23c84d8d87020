/*
 * Reads and writes ISENTITYRELATIONSHIPS rows for CcMedeEntityRelationship objects by building SQL
 * text and running it through a database connector obtained on each call. Inserts use the object's
 * current ids. Deletes and getRecord locate the row by the ids the object held when it was
 * constructed, while getUpdatedRecord uses its current ids. Each row loaded becomes a new
 * relationship object bound to the connector and a catalog template. Most methods catch and log
 * exceptions and return an empty or null result; only the delete by index rethrows.
 */
package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

public class CcMedeEntityRelationshipRecordHandler extends DatabaseRecordHandler {


	public CcMedeEntityRelationshipRecordHandler(AdministeredServerConnector serverConnector) {
		super(serverConnector);
		COMPONENT_CODE = "CcMedeEntityRelationshipRecordHandler";
	}


	public void doInsert(DatabaseRecord object) {

		debugOut("in doInsert()");

		try {
			CcMedeEntityRelationship entityRelationship = (CcMedeEntityRelationship)object;
			// Every value is written straight into the SQL text; all of them are ints or the flag,
			// so no quoting is added.
			DatabaseConnector sqlConnector = getDatabaseConnector();

			// build and run the query
			StringBuffer insertQuery = new StringBuffer("INSERT INTO ");
			// Failures are only logged; commitRecord's read-back then finds no row and reports them.
			insertQuery.append("ISENTITYRELATIONSHIPS");
			insertQuery.append(" (");
			insertQuery.append("EntityTypeID, ");
			insertQuery.append("RelEntityTypeID, ");
			insertQuery.append("JoinID, ");
			insertQuery.append("SourceMapTableID, ");
			insertQuery.append("RelatedEntitiesAllowed, ");
			insertQuery.append("PublishRelatedMedia");
			insertQuery.append(") VALUES (");
			insertQuery.append(entityRelationship.entityTypeID +", ");
			insertQuery.append(entityRelationship.relEntityTypeID +", ");
			insertQuery.append(entityRelationship.joinID +", ");
			insertQuery.append(entityRelationship.sourceMapTableID +", ");
			insertQuery.append(entityRelationship.relatedEntitiesAllowed +", ");
			// The flag is stored as 1 or 0, and the readers below treat only 1 as true.
			insertQuery.append((entityRelationship.publishRelatedMedia ? 1 : 0));
			insertQuery.append(")");

			sqlConnector.setQuery(insertQuery.toString());
			debugOut("insertEntityRelationshipQuery query: \n"+ sqlConnector.getQuery(), 3);
			sqlConnector.runUpdateQuery();
			sqlConnector.close();

		} catch (Exception e) {

			debugOut("Exception in doInsert(): "+ e);
		}
	}


	public void doDelete(DatabaseRecord object) {

		debugOut("in doDelete()");

		try {
			// delete the relationship by its original ids
			DatabaseConnector sqlConnector = getDatabaseConnector();
			CcMedeEntityRelationship entityRelationship = (CcMedeEntityRelationship)object;
			StringBuffer deleteQuery = new StringBuffer("DELETE FROM ");
			deleteQuery.append("ISENTITYRELATIONSHIPS");
			deleteQuery.append(" WHERE EntityTypeID = ");
			// Uses the original key, so a relationship edited from 3-7 to 3-9 deletes the stored
			// 3-7 row.
			deleteQuery.append(entityRelationship.originalEntityTypeID);
			deleteQuery.append(" AND RelEntityTypeID = ");
			deleteQuery.append(entityRelationship.originalRelEntityTypeID);

			sqlConnector.setQuery(deleteQuery.toString());
			debugOut("deleteEntityRelationshipQuery query: \n"+ sqlConnector.getQuery(), 3);
			sqlConnector.runUpdateQuery();
			sqlConnector.close();

		} catch (Exception e) {
			debugOut("Exception in doDelete(): "+ e);
		}
	}


	public void doDelete(int indexToDelete) {

		debugOut("in doDelete(int)");

		try {
			// delete all relationships associated with the specified entity type id
			DatabaseConnector sqlConnector = getDatabaseConnector();
			StringBuffer deleteQuery = new StringBuffer("DELETE FROM ");
			deleteQuery.append("ISENTITYRELATIONSHIPS");
			deleteQuery.append(" WHERE EntityTypeID = ");
			// Removes every row that names the id on either side, so 5 deletes both 5-8 and 2-5.
			deleteQuery.append(indexToDelete);
			deleteQuery.append(" OR RelEntityTypeID = ");
			deleteQuery.append(indexToDelete);

			sqlConnector.setQuery(deleteQuery.toString());
			debugOut("deleteEntityRelationshipQuery query: \n"+ sqlConnector.getQuery(), 3);
			sqlConnector.runUpdateQuery();
			sqlConnector.close();

		} catch (Exception e) {
			debugOut("Exception in doDelete(int): "+ e);
			// Unlike the other methods, failures here are rethrown with the cause attached, so the
			// caller sees them.
			throw new RuntimeException("Exception in doDelete(int): "+ e, e);
		}
	}


	public Vector getRecords() {
		return null;
	}


	/**
	 * Returns the relationships whose entity type belongs to the template, ordered by entity type
	 * id and then by related id; on an exception, the rows collected so far are returned.
	 */
	public Vector getRecords(Integer templateID) {

		debugOut("in getRecords()");
		Vector recordRelationships = new Vector();

		try {
			// connect to the DB and run the query
			DatabaseConnector sqlConnector = getDatabaseConnector();
			SqlQueryGenerator queryGenerator = getQueryGenerator();
			queryGenerator.addTable("ISENTITYRELATIONSHIPS", null, "*");
			// The join to ISTEMPLATEENTITYTYPEMAP on EntityTypeID, together with the where clause,
			// keeps only entity types mapped to this template; the related side is not filtered.
			queryGenerator.addJoin("ISENTITYRELATIONSHIPS", "ISTEMPLATEENTITYTYPEMAP",
									"EntityTypeID", 0);
			queryGenerator.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID = "+ templateID);
			queryGenerator.addOrderBy("ISENTITYRELATIONSHIPS", "EntityTypeID");
			queryGenerator.addOrderBy("ISENTITYRELATIONSHIPS", "RelEntityTypeID");

			sqlConnector.setQuery(queryGenerator.getQuery());
			debugOut("Record relationships query: \n"+ sqlConnector.getQuery(), 3);
			sqlConnector.runQuery();

			if (sqlConnector.more()) {

				while (sqlConnector.more()) {

					// The template is looked up again through the server node for every row.
					CcMedeEntityRelationship entityRelationship =
						new CcMedeEntityRelationship(
									(CollectionServerConnector)serverConnector,
									((CollectionServer)serverConnector.getAdministeredServer()).getServerNode().
										getCatalogTemplateNode(templateID).getTemplate(),
									sqlConnector.getIntegerFieldByName("EntityTypeID"),
									sqlConnector.getIntegerFieldByName("RelEntityTypeID"),
									sqlConnector.getIntegerFieldByName("JoinID"),
									sqlConnector.getIntegerFieldByName("SourceMapTableID"),
									sqlConnector.getIntegerFieldByName("RelatedEntitiesAllowed"),
									sqlConnector.getIntegerFieldByName("PublishRelatedMedia") == 1);

					recordRelationships.addElement(entityRelationship);
					sqlConnector.next();
				}
			}
			sqlConnector.close();

		} catch (Exception e) {
			debugOut("Exception in getRecords(): "+ e);
		}

		return recordRelationships;
	}


	public DatabaseRecord getRecord(DatabaseRecord entityRelationship) {

		debugOut("in getRecord()");
		CcMedeEntityRelationship er = null;

		try {
			CcMedeEntityRelationship entityRelationship2 =
										(CcMedeEntityRelationship)entityRelationship;
			// Looks up by the original key, so an edited object still finds its stored row;
			// returns null when no row matches or an exception occurs.
			int entityTypeID = entityRelationship2.originalEntityTypeID;
			int relEntityTypeID = entityRelationship2.originalRelEntityTypeID;

			DatabaseConnector sqlConnector = getDatabaseConnector();
			SqlQueryGenerator queryGenerator = getQueryGenerator();
			queryGenerator.addTable("ISENTITYRELATIONSHIPS", null, "*");
			queryGenerator.appendToWhere("EntityTypeID = "+ entityTypeID +
										 " AND RelEntityTypeID = "+ relEntityTypeID);

			sqlConnector.setQuery(queryGenerator.getQuery());
			debugOut("Record relationship query: \n"+ sqlConnector.getQuery(), 3);
			sqlConnector.runQuery();

			if (sqlConnector.more()) {
				er = new CcMedeEntityRelationship((CollectionServerConnector)serverConnector,
													entityRelationship2.getTemplate(),
													sqlConnector.getIntegerFieldByName("EntityTypeID"),
													sqlConnector.getIntegerFieldByName("RelEntityTypeID"),
													sqlConnector.getIntegerFieldByName("JoinID"),
													sqlConnector.getIntegerFieldByName("SourceMapTableID"),
													sqlConnector.getIntegerFieldByName("RelatedEntitiesAllowed"),
													sqlConnector.getIntegerFieldByName("PublishRelatedMedia") == 1);

				sqlConnector.next();
			}
			sqlConnector.close();

		} catch (Exception e) {
			debugOut("Exception in getRecord(): "+ e);
		}
		return er;
	}


	public DatabaseRecord getUpdatedRecord(DatabaseRecord entityRelationship) {

		debugOut("in getUpdatedRecord()");
		CcMedeEntityRelationship er = null;

		try {
			CcMedeEntityRelationship entityRelationship2 =
										(CcMedeEntityRelationship)entityRelationship;
			// Uses the current ids, so after a key change this finds the row stored under the new
			// key, 3-9 rather than 3-7.
			int entityTypeID = entityRelationship2.entityTypeID;
			int relEntityTypeID = entityRelationship2.relEntityTypeID;

			DatabaseConnector sqlConnector = getDatabaseConnector();
			SqlQueryGenerator queryGenerator = getQueryGenerator();
			queryGenerator.addTable("ISENTITYRELATIONSHIPS", null, "*");
			queryGenerator.appendToWhere("EntityTypeID = "+ entityTypeID +
										 " AND RelEntityTypeID = "+ relEntityTypeID);

			sqlConnector.setQuery(queryGenerator.getQuery());
			debugOut("Record relationship query: \n"+ sqlConnector.getQuery(), 3);
			sqlConnector.runQuery();

			if (sqlConnector.more()) {
				er = new CcMedeEntityRelationship((CollectionServerConnector)serverConnector,
													entityRelationship2.getTemplate(),
													sqlConnector.getIntegerFieldByName("EntityTypeID"),
													sqlConnector.getIntegerFieldByName("RelEntityTypeID"),
													sqlConnector.getIntegerFieldByName("JoinID"),
													sqlConnector.getIntegerFieldByName("SourceMapTableID"),
													sqlConnector.getIntegerFieldByName("RelatedEntitiesAllowed"),
													sqlConnector.getIntegerFieldByName("PublishRelatedMedia") == 1);

				sqlConnector.next();
			}
			sqlConnector.close();

		} catch (Exception e) {
			debugOut("Exception in getRecord(): "+ e);
		}
		return er;
	}


	public String getNextValidIDQuery() {
		// Lists every RelEntityTypeID under the candidate index column name in ascending order,
		// duplicates included.
		return "SELECT RelEntityTypeID AS "+ AdministeredServerConnector.CANDIDATE_INDEX_NAME +
			   " FROM "+ "ISENTITYRELATIONSHIPS" +
			   " ORDER BY RelEntityTypeID";
	}


	public void updateMaxIDValue(long maxID) {
		// nothing to update for this table
	}

}
