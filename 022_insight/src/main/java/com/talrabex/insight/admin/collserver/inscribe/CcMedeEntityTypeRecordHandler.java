package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
 * Reads and writes MedeEntityType records in the ISEntityTypes table.
 */
public class CcMedeEntityTypeRecordHandler extends DatabaseRecordHandler
{

	/**
	 * Creates a CcMedeEntityTypeRecordHandler
	 * @param connector AdministeredServerConnector
	 */
	public CcMedeEntityTypeRecordHandler(AdministeredServerConnector connector)
	{
		super (connector);
		// The component code is set after the superclass constructor runs.
		COMPONENT_CODE = "CcMedeEntityTypeRecordHandler";
	}

	/**
	 * Inserts the record in the ISEntityTypes table.
	 * @param rec DatabaseRecord to save
	 */
	public void doInsert(DatabaseRecord rec)
	{
		debugOut("in doInsert()");

		try
		{
			// A record of the wrong type throws ClassCastException here. The catch below only logs
			// it, so the caller is never told the insert failed.
			CcMedeEntityType ccRec = (CcMedeEntityType)rec;

			DatabaseConnector db = getDatabaseConnector();
			// String values go through prepForInsertQuery, while numbers are concatenated
			// directly. The booleans are written as 1 or 0. The column list and the VALUES list
			// must stay in the same order.
			db.setQuery(
				"INSERT INTO ISEntityTypes "
					+ "(EntityTypeID, EntityTypeName, EntityTypeDisplayName, EntityTableID, EntityIDColumnName, "
					+ "RestrictionLevel, MaxEntityID, IsVocabulary, IsDependent, IsDupeCheckEnabled, IsRefCheckEnabled, "
					+ "EntityTypeDisplayOrder, IsPreferredEntity) "
					+ "VALUES ("
					+ ccRec.entityTypeID
					+ ", " + DatabaseRecordHandler.prepForInsertQuery(ccRec.name)
					+ ", " + DatabaseRecordHandler.prepForInsertQuery(ccRec.displayName)
					+ ", " + ccRec.tableID
					+ ", " + DatabaseRecordHandler.prepForInsertQuery(ccRec.columnName)
					+ ", " + ccRec.restrictionLevel
					+ ", " + ccRec.maxEntityID
					+ ", " + (ccRec.isVocabulary ? 1 : 0)
					+ ", " + (ccRec.isDependent ? 1 : 0)
					+ ", " + (ccRec.isDupeCheckEnabled ? 1 : 0)
					+ ", " + (ccRec.isRefCheckEnabled ? 1 : 0)
					+ ", " + ccRec.displayOrder
					+ ", " + (ccRec.isPreferredEntity ? 1 : 0)
					+ ")");
			debugOut("insertEntityTypeQuery query: \n" + db.getQuery(), 3);

			db.runQuery();
			// If runQuery throws, this close is skipped and the exception is only logged.
			db.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in doInsert(): " + e);
		}
	}

	/**
	 * Deletes the specified record from the ISEntityTypes table. Also tells the
	 * appropriate MedeEntityRelationship handler to delete any relations into or out of
	 * this type, and the appropriate MedeEntityField handler to delete any fields
	 * belonging to this type.
	 * @param rec DatabaseRecord to delete
	 */
	public void doDelete(DatabaseRecord rec)
	{
		debugOut("in doDelete()");

		try
		{
			// A non-MedeEntityType record throws here and is only logged by the catch.
			CcMedeEntityType entTypeRec = (CcMedeEntityType)rec;

			// Save-only records skip removing their relationships and fields.
			if(!entTypeRec.isSaveOnly())
			{
				((CollectionServerConnector)serverConnector).medeEntityRelationshipHandler.
					doDelete( entTypeRec.entityTypeID );

				((CollectionServerConnector)serverConnector).entityFieldHandler.
					doDelete( entTypeRec.entityTypeID );
			}

			// The dependent relationships and fields are deleted before the type row. For
			// save-only records, only the type row is removed.
			DatabaseConnector db = getDatabaseConnector();
			// The row is matched on rec.getIndex(), not on entityTypeID.
			db.setQuery("DELETE FROM ISEntityTypes WHERE EntityTypeID = " + rec.getIndex());
			debugOut("deleteEntityTypeQuery query: \n" + db.getQuery(), 3);

			db.runQuery();
			db.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in doDelete(): " + e);
		}
	}

	/**
	 * Retrieves all the MedeEntityType records.
	 * @return The MedeEntityType records
	 */
	public Vector getRecords()
	{
		debugOut("in getRecords()");

		Vector out = new Vector();

		try
		{
			DatabaseConnector db = getDatabaseConnector();
			// Rows are read in ascending EntityTypeID order.
			SqlQueryGenerator qg = getQueryGenerator();
			qg.addTable("ISEntityTypes", null, "*");
			qg.addOrderBy("ISEntityTypes", "EntityTypeID");

			db.setQuery(qg.getQuery());
			debugOut("Record types query: \n" + db.getQuery(), 3);

			db.runQuery();

			if(db.more())
			{
				while(db.more())
				{
					// The constructor takes MaxEntityID before RestrictionLevel, the reverse of
					// the insert column order. Keep the argument order matched to the constructor.
					out.addElement(new CcMedeEntityType(
						(CollectionServer)serverConnector.getAdministeredServer(),
						db.getIntegerFieldByName("EntityTypeID"),
						db.getFieldByName("EntityTypeName"),
						db.getFieldByName("EntityTypeDisplayName"),
						db.getIntegerFieldByName("EntityTableID"),
						db.getFieldByName("EntityIDColumnName"),
						db.getIntegerFieldByName("MaxEntityID"),
						db.getIntegerFieldByName("RestrictionLevel"),
						(db.getIntegerFieldByName("IsVocabulary") == 1),
						(db.getIntegerFieldByName("IsDependent") == 1),
						(db.getIntegerFieldByName("IsDupeCheckEnabled") == 1),
						(db.getIntegerFieldByName("IsRefCheckEnabled") == 1),
						db.getIntegerFieldByName("EntityTypeDisplayOrder"),
						(db.getIntegerFieldByName("IsPreferredEntity") == 1)
						));

					db.next();
				}
			}

			db.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in getRecords(): " + e);
		}

		// If an exception occurs, the records read so far are returned, which may be none.
		return out;
	}

	/**
	 * Retrieves the MedeEntityType record that has the same ID as <code>temp</code>.
	 * @param temp The temporary MedeEntityType that has the ID we are
	 * looking for.
	 * @return The MedeEntityType record that has the same ID as <code>temp</code>,
	 * or <code>null</code> if a MedeEntityType with that ID could not be found.
	 */
	public DatabaseRecord getRecord(DatabaseRecord temp)
	{
		debugOut("in getRecord()");

		CcMedeEntityType record = null;
		// The lookup uses only the ID of temp; its other fields are ignored.
		int id = temp.getIndex();

		try
		{
			DatabaseConnector db = getDatabaseConnector();
			SqlQueryGenerator qg = getQueryGenerator();
			qg.addTable("ISEntityTypes", null, "*");
			qg.appendToWhere("EntityTypeID = " + id);

			db.setQuery(qg.getQuery());
			debugOut("Record type query: \n" + db.getQuery(), 3);

			db.runQuery();

			// Only the first matching row is used. If no row matches or an exception occurs, null
			// is returned.
			if(db.more())
			{
				record = new CcMedeEntityType(
					(CollectionServer)serverConnector.getAdministeredServer(),
					db.getIntegerFieldByName("EntityTypeID"),
					db.getFieldByName("EntityTypeName"),
					db.getFieldByName("EntityTypeDisplayName"),
					db.getIntegerFieldByName("EntityTableID"),
					db.getFieldByName("EntityIDColumnName"),
					db.getIntegerFieldByName("MaxEntityID"),
					db.getIntegerFieldByName("RestrictionLevel"),
					(db.getIntegerFieldByName("IsVocabulary") == 1),
					(db.getIntegerFieldByName("IsDependent") == 1),
					(db.getIntegerFieldByName("IsDupeCheckEnabled") == 1),
					(db.getIntegerFieldByName("IsRefCheckEnabled") == 1),
					db.getIntegerFieldByName("EntityTypeDisplayOrder"),
					(db.getIntegerFieldByName("IsPreferredEntity") == 1)
					);

				db.next();
			}

			db.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in getRecords(): " + e);
		}

		return record;
	}

	/**
	 * Gets the query used to retrieve the next available record ID. The query
	 * returns a field with the key name defined in
	 * <code>AdministeredServerConnector.CANDIDATE_INDEX_NAME</code>.
	 *
	 * @return The query to get the next available index (ID).
	 *
	 * @see AdministeredServerConnector#CANDIDATE_INDEX_NAME
	 */
	public String getNextValidIDQuery()
	{
		// This query returns every existing ID in ascending order, not one new ID. The caller
		// picks an available ID from that list.
		return "SELECT EntityTypeID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME
			+ " FROM ISEntityTypes ORDER BY EntityTypeID";
	}


	/**
	 * Gets the maximum display order of any entity type.
	 *
	 * @return The maximum display order, or 0 if none could be read.
	 */
	public long getMaxDisplayOrder()
	{
		long maxDisplayOrder = 0;

		try
		{
			DatabaseConnector db = getDatabaseConnector();
			db.setQuery("SELECT MAX(EntityTypeDisplayOrder) AS MaxID FROM ISEntityTypes");
			debugOut("Get max DisplayOrder query:\n" + db.getQuery(), 3);

			db.runQuery();

			// When no row is returned or the read throws, the result stays 0.
			if(db.more())
			{
				maxDisplayOrder = db.getLongField("MaxID");
			}

			db.close();
		}
		catch(Exception e)
		{
			debugOut("Exception in getMaxDisplayOrder(): " + InsightUtilities.getStackTrace(e));
		}

		return maxDisplayOrder;
	}

}
