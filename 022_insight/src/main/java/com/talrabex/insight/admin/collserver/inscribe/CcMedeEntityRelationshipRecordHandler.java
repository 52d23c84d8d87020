/*
 * Reads and writes rows of the ISEntityRelationships table, each row keyed by a pair of entity
 * type IDs. Every method builds its SQL, runs it through a connector from getDatabaseConnector and
 * then closes it. Exceptions are caught and only logged through debugOut, so a failed read gives
 * back an empty Vector or null and a failed write does nothing. Insert writes a record's current
 * IDs. Delete and getRecord find the row by its original IDs, while getUpdatedRecord uses the
 * current ones.
 */
package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
 * <p>Manages DatabaseRecords of type CcMedeEntityRelationship</p>
 */
public class CcMedeEntityRelationshipRecordHandler
extends DatabaseRecordHandler
{
	/**
	 * Creates a CcMedeEntityRelationshipRecordHandler object.
	 *
	 * @param serverConnector  The AdministeredServerConnector object which will be interacted with.
	 */
	public CcMedeEntityRelationshipRecordHandler(AdministeredServerConnector serverConnector) {
		super(serverConnector);
		// Assigned after the superclass constructor has run, so this value replaces whatever that
		// constructor may have set.
		COMPONENT_CODE = "CcMedeEntityRelationshipRecordHandler";
	}

	/**
	 * Saves a new entity relationship record in the database
	 *
	 * @param record  The CcMedeEntityRelationship object representing the record to insert.
	 */
	public void doInsert(DatabaseRecord record) {
		debugOut("in doInsert()");

		try {
			// A record of any other type throws ClassCastException here; the catch below only logs
			// it, so no row is inserted.
			CcMedeEntityRelationship relationship = (CcMedeEntityRelationship) record;

			DatabaseConnector connector = getDatabaseConnector();
			// The boolean is written as a number: publishRelatedMedia true gives "..., 1)" and
			// false gives "..., 0)". getRecords reads it back by comparing with 1.
			connector.setQuery("INSERT INTO ISEntityRelationships " +
							"(EntityTypeID, RelEntityTypeID, JoinID, SourceMapTableID, RelatedEntitiesAllowed, PublishRelatedMedia) VALUES (" +
							relationship.entityTypeID + ", " +
							relationship.relEntityTypeID + ", " +
							relationship.joinID + ", " +
							relationship.sourceMapTableID + ", " +
							relationship.relatedEntitiesAllowed + ", " +
							(relationship.publishRelatedMedia ? 1 : 0)+ ")");

			// The full SQL text is logged only at level 3, while entry and exception messages use
			// the default level.
			debugOut("insertEntityRelationshipQuery query: \n"+connector.getQuery(), 3);

			connector.runQuery();
			connector.close();
		}
		catch (Exception e) {
			debugOut("Exception in doInsert(): "+e);
		}
	}

	/**
	 * Deletes an entity relationship.
	 *
	 * @param record  The CcMedeEntityRelationship which represents the entity relationship to delete.
	 */
	public void doDelete(DatabaseRecord record) {
		debugOut("in doDelete()");

		try {
			DatabaseConnector dbConnector = getDatabaseConnector();
			CcMedeEntityRelationship relationship = (CcMedeEntityRelationship) record;

			// Matches on the original IDs, so a relationship loaded as 4/7 and edited to 4/9 still
			// deletes the stored 4/7 row.
			dbConnector.setQuery("DELETE FROM ISEntityRelationships WHERE EntityTypeID = "+
							relationship.originalEntityTypeID+" AND RelEntityTypeID = "+
							relationship.originalRelEntityTypeID);

			debugOut("deleteEntityRelationshipQuery query: \n"+dbConnector.getQuery(), 3);

			dbConnector.runQuery();

			dbConnector.close();

		} catch (Exception e) {
			debugOut("Exception in doDelete(): "+e);
		}
	}

	/**
	 * Deletes every entity relationship in which the given entity type takes part.
	 *
	 * @param entityTypeID  The entity type whose relationships are deleted.
	 */
	public void doDelete(int entityTypeID) {
		debugOut("in doDelete(int)");

		try {
			DatabaseConnector dbConnector = getDatabaseConnector();
			// OR matches the type on either side: for entityTypeID 5 both (5, 8) and (8, 5) are
			// removed.
			dbConnector.setQuery("DELETE FROM ISEntityRelationships WHERE EntityTypeID = "+entityTypeID+
							" OR RelEntityTypeID = "+entityTypeID);

			debugOut("deleteEntityRelationshipQuery query: \n"+dbConnector.getQuery(), 3);

			dbConnector.runQuery();

			dbConnector.close();

		} catch (Exception e) {
			debugOut("Exception in doDelete(int): "+e);
		}
	}

	/**
	 * @return A Vector of CcMedeEntityRelationship objects.
	 */
	public Vector getRecords() {
		debugOut("in getRecords()");
		Vector relationships = new Vector();

		try {
			DatabaseConnector dbConnector = getDatabaseConnector();
			SqlQueryGenerator qGen = getQueryGenerator();

			// Selects every column; each row is then read by column name, not by position.
			qGen.addTable("ISEntityRelationships", null, "*");
			// The two sort keys group the rows by entity type and then order them by related type,
			// and the Vector keeps that order.
			qGen.addOrderBy("ISEntityRelationships", "EntityTypeID");
			qGen.addOrderBy("ISEntityRelationships", "RelEntityTypeID");

			dbConnector.setQuery(qGen.getQuery());
			debugOut("Record relationships query: \n"+dbConnector.getQuery(), 3);

			dbConnector.runQuery();

			if (dbConnector.more()) {
				while (dbConnector.more()) {
					// Each row becomes a relationship bound to the administered server, cast to
					// CollectionServer. PublishRelatedMedia is true only when the stored value is
					// exactly 1, so 0 or 2 both read as false.
					relationships.addElement(new CcMedeEntityRelationship(
									(CollectionServer)serverConnector.getAdministeredServer(),
									dbConnector.getIntegerFieldByName("EntityTypeID"),
									dbConnector.getIntegerFieldByName("RelEntityTypeID"),
									dbConnector.getIntegerFieldByName("JoinID"),
									dbConnector.getIntegerFieldByName("SourceMapTableID"),
									dbConnector.getIntegerFieldByName("RelatedEntitiesAllowed"),
									(dbConnector.getIntegerFieldByName("PublishRelatedMedia")==1)));
					// Moves the cursor forward; the loop ends once more() reports no further row.
					dbConnector.next();
				}
			}
			dbConnector.close();

		} catch (Exception e) {
			debugOut("Exception in getRecords(): "+e);
		}
		// Empty when the table has no rows or when any step above threw.
		return relationships;
	}

	/**
	 * @param record  The DatabaseRecord object representing the CcMedeEntityRelationship to fetch.
	 * @return  The fetched DatabaseRecord object.
	 */
	public DatabaseRecord getRecord(DatabaseRecord record) {
		debugOut("in getRecord()");
		CcMedeEntityRelationship relationship = null;

		try {
			CcMedeEntityRelationship keyValue = (CcMedeEntityRelationship) record;
			// Uses the original key, as doDelete does, so a record whose IDs were edited in memory
			// still reads back the row it came from.
			int entityTypeID = keyValue.originalEntityTypeID;
			int relEntityTypeID = keyValue.originalRelEntityTypeID;

			DatabaseConnector dbConnector = getDatabaseConnector();
			SqlQueryGenerator qGen = getQueryGenerator();

			qGen.addTable("ISEntityRelationships", null, "*");
			qGen.appendToWhere("EntityTypeID = "+entityTypeID+
							" AND RelEntityTypeID = "+relEntityTypeID);

			dbConnector.setQuery(qGen.getQuery());
			debugOut("Record relationship query: \n"+dbConnector.getQuery(), 3);

			dbConnector.runQuery();

			// Only the first matching row is read. When no row matches, relationship stays null.
			if (dbConnector.more()) {
				relationship = new CcMedeEntityRelationship(
								(CollectionServer)serverConnector.getAdministeredServer(),
								dbConnector.getIntegerFieldByName("EntityTypeID"),
								dbConnector.getIntegerFieldByName("RelEntityTypeID"),
								dbConnector.getIntegerFieldByName("JoinID"),
								dbConnector.getIntegerFieldByName("SourceMapTableID"),
								dbConnector.getIntegerFieldByName("RelatedEntitiesAllowed"),
								(dbConnector.getIntegerFieldByName("PublishRelatedMedia")==1));
				dbConnector.next();
			}
			dbConnector.close();

		} catch (Exception e) {
			debugOut("Exception in getRecord(): "+e);
		}
		// Null when no row matched or the lookup failed, so callers must check before using the
		// result.
		return relationship;
	}

	/**
	 * @param partialRecord  A DatabaseRecord representing the CcMedeEntityRelationship to be fetched.
	 * @return  The up to date DatabaseRecord representing the CcMedeEntityRelationship.
	 */
	public DatabaseRecord getUpdatedRecord(DatabaseRecord partialRecord) {
		debugOut("in getUpdatedRecord()");
		CcMedeEntityRelationship relationship = null;

		try {
			CcMedeEntityRelationship keyValue = (CcMedeEntityRelationship)partialRecord;
			// Unlike getRecord, this uses the current IDs. After a key change from 4/7 to 4/9 has
			// been saved, it finds the row under 4/9.
			int entityTypeID = keyValue.entityTypeID;
			int relEntityTypeID = keyValue.relEntityTypeID;

			DatabaseConnector dbConnector = getDatabaseConnector();
			SqlQueryGenerator qGen = getQueryGenerator();

			qGen.addTable("ISEntityRelationships", null, "*");
			qGen.appendToWhere("EntityTypeID = "+entityTypeID+
							" AND RelEntityTypeID = "+relEntityTypeID);

			dbConnector.setQuery(qGen.getQuery());
			debugOut("Record relationship query: \n"+dbConnector.getQuery(), 3);

			dbConnector.runQuery();

			if (dbConnector.more()) {
	 			relationship = new CcMedeEntityRelationship(
	 							(CollectionServer)serverConnector.getAdministeredServer(),
								dbConnector.getIntegerFieldByName("EntityTypeID"),
								dbConnector.getIntegerFieldByName("RelEntityTypeID"),
								dbConnector.getIntegerFieldByName("JoinID"),
								dbConnector.getIntegerFieldByName("SourceMapTableID"),
								dbConnector.getIntegerFieldByName("RelatedEntitiesAllowed"),
								(dbConnector.getIntegerFieldByName("PublishRelatedMedia")==1));
				dbConnector.next();
			}
			dbConnector.close();

		} catch (Exception e) {
			debugOut("Exception in getRecord(): "+e);
		}
		return relationship;
	}

	/**
	 * @return  A query which can be used to find the next available Relationship ID.
	 */
	public String getNextValidIDQuery() {
		// Lists every existing RelEntityTypeID in ascending order, under the CANDIDATE_INDEX_NAME
		// alias. There is no DISTINCT, so a type related from several entity types appears once
		// per row.
		return "SELECT RelEntityTypeID AS "+AdministeredServerConnector.CANDIDATE_INDEX_NAME+" "+
				"FROM ISEntityRelationships "+
				"ORDER BY RelEntityTypeID";
	}
}
