package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * This class is responsible communicating with Insight for retrieving, inserting and deleting Inscribe Entity-based objects.
 * 
 *
 * @see CollectionServerConnector
 */
public class CcMedeEntityTypeRecordHandler extends DatabaseRecordHandler
{

	/**
	 * Creates an object of this class and sets some datamembers based on the given arguments.
	 * 
	 * @param	serverConnector		a reference to the AdministeredServerConnector that holds this RecordHandler.
	 * 
	 */
	public CcMedeEntityTypeRecordHandler(AdministeredServerConnector serverConnector)
	{
		super(serverConnector);
		COMPONENT_CODE = "CcMedeEntityTypeRecordHandler";
	}


	/**
	 * Inserts an Inscribe Entity represented by the given DatabaeRecord into Insight
	 * 
	 * @param	record		the DatabaseRecord that represents the Inscribe Entity.
	 * 
	 */
	public void doInsert( DatabaseRecord record )
	{
		debugOut("in doInsert()");

		DatabaseConnector dbConnector = getDatabaseConnector();
		boolean entityTypeInserted = false;

		try
		{
			// The cast assumes every record passed here is a CcMedeEntityType; any other
			// DatabaseRecord raises ClassCastException, which the catch below only logs.
			CcMedeEntityType entityType = (CcMedeEntityType)record;
			int newEntityTypeID = entityType.entityTypeID;
			int newDisplayOrder = entityType.displayOrder;
			CcMedeEntityTypeUnmappedFieldGroup fieldGroup = null;

			// For an unsaved type, either adopt an existing field group's ID and display order, or
			// plan a new field group that shares the entity type's own ID and display order.
			if (!entityType.isSaved)
			{
				if (entityType.selectedFieldGroup != null)
				{
					newEntityTypeID = entityType.selectedFieldGroup.getId();
					newDisplayOrder = entityType.selectedFieldGroup.getDisplayOrder();
					// Written back into the record so the caller sees the ID and display order
					// that were actually inserted.
					entityType.entityTypeID = newEntityTypeID;
					entityType.displayOrder = newDisplayOrder;
				}
				else
				{
					// Only this branch sets fieldGroup, so the IRFIELDGROUPS insert further down
					// runs only for an unsaved type with no selected field group.
					fieldGroup = new CcMedeEntityTypeUnmappedFieldGroup(entityType.displayName, entityType.entityTypeID, entityType.displayOrder);
				}
			}

			// Insert into ISENTITYTYPES
			dbConnector.setQuery( new StringBuffer().append(
				"INSERT INTO ISENTITYTYPES"
							+ " (EntityTypeID, EntityTypeName, EntityTypeDisplayName, EntityTableID, EntityIDColumnName, RestrictionLevel, IsVocabulary, IsDependent, IsDupeCheckEnabled, IsRefCheckEnabled, EntityTypeDisplayOrder, IsPreferredEntity)"
							+ " VALUES (")
							.append(newEntityTypeID)
							.append(", ")
							.append(prepForInsertQuery(entityType.name))
							.append(", ")
							.append(prepForInsertQuery(entityType.displayName))
							.append(", ")
							.append(entityType.tableID)
							.append(", ")
							.append(prepForInsertQuery(entityType.columnName))
							.append(", ")
							.append(entityType.restrictionLevel)
							.append(", ")
							.append(entityType.isVocabulary ? "1" : "0")
							.append(", ")
							.append(entityType.isDependent ? "1" : "0")
							.append(", ")
							.append(entityType.isDupeCheckEnabled ? "1" : "0")
							.append(", ")
							.append(entityType.isRefCheckEnabled ? "1" : "0")
							.append(", ")
							.append(newDisplayOrder)
							.append(", ")
							.append(entityType.isPreferredEntity ? "1" : "0")
							.append(")").toString());

			debugOut("insertEntityTypeQuery query: \n" + dbConnector.getQuery(), 3);

			// Each statement runs on its own with no transaction; if a later insert fails, the
			// catch below removes the rows already written.
			if (dbConnector.runUpdateQuery() < 0)
			{
				throw new Exception("The record type row was not inserted.");
			}
			dbConnector.close();
			entityTypeInserted = true;

			// INSERT into ISTEMPLATEENTITYTYPEMAP
			dbConnector.setQuery( new StringBuffer().append(
				"INSERT INTO ISTEMPLATEENTITYTYPEMAP (TemplateID, EntityTypeID)"
                                                         + " VALUES ("
                                                         + entityType.getTemplate().getTemplateID()
                                                         + ", "
                                                         + newEntityTypeID
                                                         + ")").toString());

			debugOut("insertEntityTypeQuery query: \n" + dbConnector.getQuery(), 3);

			if (dbConnector.runUpdateQuery() < 0)
			{
				throw new Exception("The record type was not mapped to its template.");
			}
			dbConnector.close();

			// INSERT into IRFIELDGROUPS
			if (fieldGroup != null)
			{
				dbConnector.setQuery( new StringBuffer().append(
					"INSERT INTO IRFIELDGROUPS"
							+ " (FieldGroupID, DisplayName, FieldGroupType, DisplayOrder)"
							+ " VALUES ("
							+ fieldGroup.getId()
							+ ", "
							+ prepForInsertQuery(fieldGroup.getName())
							+ ", "
							+ 2
							+ ", "
							+ fieldGroup.getDisplayOrder()
							+ ")").toString());

				debugOut("insertEntityTypeQuery query: \n" + dbConnector.getQuery(), 3);

				if (dbConnector.runUpdateQuery() < 0)
				{
					throw new Exception("The record type's field group was not inserted.");
				}
				dbConnector.close();
			}
		}

		catch (Exception e)
		{
			debugOut ("Exception in doInsert(): " + e);
			// The rows this insert wrote are removed, so commitRecord's read-back finds no record
			// type, restores the backup and reports the failure.
			if (entityTypeInserted)
			{
				doDelete(record);
			}
		}

		finally
		{
			// close() is also called after each statement above, so it is run more than once on
			// the success path.
			if (dbConnector != null)
			{
				dbConnector.close();
			}
		}
	}



	/**
	 * Deletes the record (represented by the given DatabaseRecord) in Insight.
	 * 
	 * @param	record		the DatabaseRecored of the entity being deleted.
	 * 
	 */
	public void doDelete( DatabaseRecord record )
	{
		debugOut("in doDelete()");

		DatabaseConnector dbConnector = getDatabaseConnector();

		try
		{
			CcMedeEntityType entityType = (CcMedeEntityType)record;

			// Relationships and fields are removed first, by entityTypeID, only when the type is
			// not save-only.
			if (!entityType.isSaveOnly())
			{
				// Delete the entity type's relationships
				((CollectionServerConnector)serverConnector).medeEntityRelationshipHandler.doDelete(entityType.entityTypeID);

				// Delete the entity type's fields
				((CollectionServerConnector)serverConnector).entityFieldHandler.doDelete(entityType.entityTypeID);
			}

			// Delete from ISENTITYTYPES
			dbConnector.setQuery( "DELETE FROM ISENTITYTYPES WHERE EntityTypeID = " + (record.getIndex()));
			debugOut("deleteEntityTypeQuery query: \n" + dbConnector.getQuery(), 3);
			dbConnector.runUpdateQuery();
			dbConnector.close();

			// Delete from ISTEMPLATEENTITYTYPEMAP
			dbConnector.setQuery( "DELETE FROM ISTEMPLATEENTITYTYPEMAP Where EntityTypeID = " + (record.getIndex()));
			debugOut("deleteEntityTypeQuery query: \n" + dbConnector.getQuery(), 3);
			dbConnector.runUpdateQuery();
			dbConnector.close();
		}

		catch (Exception ex)
		{
			debugOut ("Exception in doDelete(): " + ex);
		}

		finally
		{
			if (dbConnector != null)
			{
				dbConnector.close();
			}
		}
	}


	/**
	 *	Always returns null.  Please use getRecords(Integer templateID)
	 */
	 public Vector getRecords()
	 {
		  // Returns null rather than an empty Vector, so callers must null-check or use
		  // getRecords(Integer).
		  return null;
	 }

	/**
	 * Retrieves the Inscribe entity types for the Template with the given templateID
	 * and returns a Vector of DatabaseRecords representing each entity type.
	 * 
	 * @param	templateID	the Template's ID being searched for
	 * 
	 * @returns a Vector of DatabaseRecords representing the Entities. Each element of the Vector is a CcMedeEntityType
	 * 
	 */
	public Vector getRecords(Integer templateID)
	{
		debugOut("in getRecords()");

		Vector result = new Vector();
		DatabaseConnector dbConnector = null;

		try
		{
			dbConnector = getDatabaseConnector();
			SqlQueryGenerator qGen = getQueryGenerator();
			qGen.addTable("ISENTITYTYPES", null, "*");

			// A null templateID selects every entity type with no join; each row is still built
			// with getCatalogTemplateNode(null), so that lookup has to accept null.
			if (templateID != null)
			{
				qGen.addJoin("ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
				qGen.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID = " + templateID);
			}

			qGen.addOrderBy( "ISENTITYTYPES", "EntityTypeID");
			dbConnector.setQuery(qGen.getQuery());

			debugOut("Record types query: \n" + dbConnector.getQuery(), 3);

			dbConnector.runQuery();

			// The inner while alone would give the same result; the outer check only skips the
			// loop on an empty result set.
			if (dbConnector.more())
			{
				while (dbConnector.more())
				{
					result.addElement(new CcMedeEntityType(
						((CollectionServer)serverConnector.getAdministeredServer()).getServerNode().getCatalogTemplateNode(templateID).getTemplate(),
						dbConnector.getIntegerFieldByName("EntityTypeID"),
						dbConnector.getFieldByName("EntityTypeName"),
						dbConnector.getFieldByName("EntityTypeDisplayName"),
						dbConnector.getIntegerField("EntityTableID", -1),
						dbConnector.getFieldByName("EntityIDColumnName"),
						dbConnector.getIntegerFieldByName("RestrictionLevel"),
						dbConnector.getIntegerFieldByName("IsVocabulary") == 1,
						dbConnector.getIntegerFieldByName("IsDependent") == 1,
						dbConnector.getIntegerFieldByName("IsDupeCheckEnabled") == 1,
						dbConnector.getIntegerFieldByName("IsRefCheckEnabled") == 1,
						dbConnector.getIntegerFieldByName("EntityTypeDisplayOrder"),
						dbConnector.getIntegerFieldByName("IsPreferredEntity") == 1
						));
					dbConnector.next();
				}
			}

			dbConnector.close();
		}

		catch (Exception e)
		{
			debugOut ("Exception in getRecords(): " + e);
		}
		// On any exception this returns whatever rows were read before the failure, possibly an
		// empty Vector, never null.
		return result;
	}


	/**
	 * Retrieves the Insight metadata information for the record represented by the given record argument.
	 * 
	 * @param	record		the DatabaseRecord containing the entityID we wish to retrieve.
	 * 
	 * @returns	a DatabaseRecord containing the Entity information retrieved.
	 * 
	 */
	public DatabaseRecord getRecord(DatabaseRecord record)
	{
		debugOut("in getRecord()");

		CcMedeEntityType entityType = null;
		DatabaseConnector dbConnector = null;

		int entityTypeID = record.getIndex();
		// The template comes from the passed record, not from the database row, because
		// ISENTITYTYPES holds no template column.
		Integer templateID = ((CcMedeEntityType)record).getTemplate().getTemplateID();

		try
		{
			dbConnector = getDatabaseConnector();
			SqlQueryGenerator qGen = getQueryGenerator();
			qGen.addTable("ISENTITYTYPES", null, "*");
			qGen.appendToWhere("EntityTypeID = " + entityTypeID);

			dbConnector.setQuery(qGen.getQuery());

			debugOut("Record type query: \n" + dbConnector.getQuery(), 3);

			dbConnector.runQuery();

			// Only the first matching row is used; null is returned when no row matches or an
			// exception occurs.
			if (dbConnector.more())
			{
				entityType = new CcMedeEntityType(
					((CollectionServer)serverConnector.getAdministeredServer()).getServerNode().getCatalogTemplateNode(templateID).getTemplate(),
					dbConnector.getIntegerFieldByName("EntityTypeID"),
					dbConnector.getFieldByName("EntityTypeName"),
					dbConnector.getFieldByName("EntityTypeDisplayName"),
					dbConnector.getIntegerField("EntityTableID", -1),
					dbConnector.getFieldByName("EntityIDColumnName"),
					dbConnector.getIntegerFieldByName("RestrictionLevel"),
					dbConnector.getIntegerFieldByName("IsVocabulary") == 1,
					dbConnector.getIntegerFieldByName("IsDependent") == 1,
					dbConnector.getIntegerFieldByName("IsDupeCheckEnabled") == 1,
					dbConnector.getIntegerFieldByName("IsRefCheckEnabled") == 1,
					dbConnector.getIntegerFieldByName("EntityTypeDisplayOrder"),
					dbConnector.getIntegerFieldByName("IsPreferredEntity") == 1
					);
				dbConnector.next();
			}

			// The connector is not closed if an exception is thrown before this line.
			dbConnector.close();
		}

		catch (Exception e)
		{
			debugOut ("Exception in getRecords(): " + e);
		}

		return entityType;
	}


	/**
	 * Returns a List of CcMedeEntityTypeUnmappedFieldGroup objects that represent
	 * Insight record types that are not mapped to any Inscribe record type.
	 * 
	 * @returns	a List of CcMedeEntityTypeUnmappedFieldGroup objects
	 * 
	 */
	public List getUnmappedFieldGroups()
	{

		DatabaseConnector dbConnector = null;
		List retVal = new ArrayList();

		try
		{
			dbConnector = getDatabaseConnector();
			// A field group counts as unmapped when no entity type shares its ID, since entity
			// types and field groups are keyed by the same number.
			dbConnector.setQuery("SELECT FieldGroupID, DisplayName, DisplayOrder FROM IRFIELDGROUPS WHERE FieldGroupID NOT IN (SELECT EntityTypeID FROM ISENTITYTYPES)");
			dbConnector.runQuery();

			while (dbConnector.more())
			{
				CcMedeEntityTypeUnmappedFieldGroup group = new CcMedeEntityTypeUnmappedFieldGroup(dbConnector.getStringField("DisplayName"), dbConnector.getIntegerField("FieldGroupID"), dbConnector.getIntegerField("DisplayOrder"));
				retVal.add(group);
				dbConnector.next();
			}

		}
		catch (Exception e)
		{
			debugOut ("Exception in getUnmappedFieldGroups(): " + e);
		}
		finally
		{
			if (dbConnector != null)
			{
				dbConnector.close();
			}
		}

		return retVal;
	}




	/**
	 * Returns the query for retrieving the Next valid ID for a FieldGroup, Field or EntityType
	 * Sort of a union between FieldGroup, Field and EntityType sql calls.
	 * 
	 * @returns	a String representing the 'Next Valid ID' query
	 * 
	 */
	public String getNextValidIDQuery()
	{
		// IDs from field groups, entity types and both field tables are merged into one ordered
		// list, so a free ID chosen from it cannot collide in any of the four tables.
		return new StringBuffer().append("SELECT ")
								 .append(AdministeredServerConnector.CANDIDATE_INDEX_NAME)
								 .append(" FROM (SELECT FieldGroupID AS ")
								 .append(AdministeredServerConnector.CANDIDATE_INDEX_NAME)
								 .append(" FROM ")
								 .append("IRFIELDGROUPS")
								 .append(" UNION SELECT EntityTypeID AS ")
								 .append(AdministeredServerConnector.CANDIDATE_INDEX_NAME)
								 .append(" FROM ")
								 .append("ISENTITYTYPES")
								 .append(" UNION SELECT FieldID AS ")
								 .append(AdministeredServerConnector.CANDIDATE_INDEX_NAME)
								 .append(" FROM ")
								 .append("IRFIELDS")
								 .append(" UNION SELECT FieldID AS ")
								 .append(AdministeredServerConnector.CANDIDATE_INDEX_NAME)
								 .append(" FROM ")
								 .append("ISENTITYFIELDS")
								 .append(") MaxUnion ORDER BY ")
								 .append(AdministeredServerConnector.CANDIDATE_INDEX_NAME)
								 .toString();
	}



	/**
	 * Queries database for the max display order.
	 * 
	 * @return	the max display order
	 * 
	 */
	public long getMaxDisplayOrder()
	{
		// Stays 0 when the table is empty or the query fails, so callers cannot tell the two cases
		// apart.
		long maxDisplayOrder = 0;

		try
		{
			DatabaseConnector dbConnector = getDatabaseConnector();
			dbConnector.setQuery("SELECT MAX(EntityTypeDisplayOrder) AS MaxID FROM ISENTITYTYPES");
			debugOut("Get max DisplayOrder query:\n" + dbConnector.getQuery(), 3);
			dbConnector.runQuery();
			if (dbConnector.more())
			{
				maxDisplayOrder = dbConnector.getLongField("MaxID");
			}
			dbConnector.close();
		}
		catch (Exception e)
		{
			debugOut ("Exception in getMaxDisplayOrder(): " + InsightUtilities.getStackTrace(e));
		}

		return maxDisplayOrder;
	}


	/**
	 * Compares the entityTypeID value of newMaxEntityTypeID and the max value stored in the database for
	 * Insight metadata.
	 * If newMaxEntityTypeID > databaseValue and the stored value is non-zero then we replace the max value.
	 * 
	 * @param	newMaxEntityTypeID	the ID to compare against what is in the database.
	 * 
	 */
	public void updateMaxIDValue(long newMaxEntityTypeID)
	{
		DatabaseConnector dbConnector = null;

		try
		{
			// Get the current max entity type ID
			dbConnector = getDatabaseConnector();
			SqlQueryGenerator qGen = getQueryGenerator();
			qGen.addTable( "IRMAXIDS", null, new String[]{ "MaxEntityTypeID"});
			dbConnector.setQuery(qGen.getQuery());
			dbConnector.runQuery();
			int curEntMaxID = 0;
			if (dbConnector.more())
			{
				// A null stored value is read as 0.
				curEntMaxID = dbConnector.getIntegerField("MaxEntityTypeID", 0);
			}
			dbConnector.close();

			// Update the value if needed.
			if (newMaxEntityTypeID > curEntMaxID && curEntMaxID != 0)
			{
				dbConnector = getDatabaseConnector();
				// The UPDATE has no WHERE clause and rewrites MaxEntityTypeID in every row of
				// IRMAXIDS.
				dbConnector.setQuery("UPDATE IRMAXIDS SET MaxEntityTypeID = " + newMaxEntityTypeID);
				dbConnector.runUpdateQuery();
				dbConnector.close();
			}
		}
		catch (Exception e)
		{
			debugOut (new StringBuffer().append("Exception in updateMaxIDValue():\n")
										.append(InsightUtilities.getStackTrace(e))
										.toString());
		}
		finally
		{
			if (dbConnector != null)
			{
				dbConnector.close();
			}
		}
	}


}
