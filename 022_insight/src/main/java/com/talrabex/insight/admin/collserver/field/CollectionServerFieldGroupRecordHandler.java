package com.talrabex.insight.admin.collserver.field;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An CollectionServerFieldGroupRecordHandler implements the DatabaseRecordHandler.
 */
public class CollectionServerFieldGroupRecordHandler extends DatabaseRecordHandler
{
	//constructors
	/**
	 * Constructs an CollectionServerFieldGroupRecordHandler with an AdministeredServerConnector reference.
	 * @param serverConnector an AdministeredServerConnector
	 */
	public CollectionServerFieldGroupRecordHandler(AdministeredServerConnector serverConnector)
	{
		super(serverConnector);
		COMPONENT_CODE = "CollectionServerFieldGroupRecordHandler";
	}
	
	/**
	 * Insert all the fields of a CollectionServerFieldGroup into the database.
	 * @param record an CollectionServerFieldGroup to be commited to the database.
	 */
	public void doInsert(DatabaseRecord record)
	{		
		debugOut("in doInsert()");
		try
		{
			// A record of any other class throws ClassCastException here, which the catch below
			// only logs, so nothing is written.
			CollectionServerFieldGroup fieldGroup = (CollectionServerFieldGroup)record;
			DatabaseConnector db = getDatabaseConnector();
			
			// write the new field group to the db
			StringBuffer query = new StringBuffer();
			query.append("INSERT INTO ");
			query.append("IRFieldGroups");
			query.append(" (");
			query.append("FieldGroupID");
			query.append(", ");
			query.append("DisplayName");
			query.append(", ");
			query.append("FieldGroupType");
			query.append(", ");
			query.append("DisplayOrder");
			query.append(") VALUES (");
			// Numeric columns are appended as plain numbers; only the display name goes through
			// prepForInsertQuery before it is placed in the SQL text.
			query.append( fieldGroup.fieldGroupID );
			query.append(", ");
			query.append( prepForInsertQuery(fieldGroup.displayName) );
			query.append(", ");
			query.append( fieldGroup.fieldGroupType );
			query.append(", ");
			query.append( fieldGroup.displayOrder );
			query.append(")");
			
			db.setQuery( query.toString() );
			debugOut("insertFieldGroupQuery query: \n"+db.getQuery(),3);
			db.runQuery();
			// The same connector is closed and then reused for each of the UPDATE queries below.
			db.close();
			
			// update all the db fields to have this as their group
			Enumeration e = fieldGroup.fields.elements();
			while( e.hasMoreElements() )
			{
				Integer fieldId = (Integer)e.nextElement();
				query = new StringBuffer();
				query.append("UPDATE IRFields");
				query.append(" SET FieldGroupID=");
				query.append( fieldGroup.fieldGroupID );
				query.append(" WHERE ");
				query.append("(FieldID=").append(fieldId).append(")");
				db.setQuery( query.toString() );
				db.runQuery();
				db.close();
			}
		}
		catch( Exception err )
		{
			debugOut("Exception in doInsert(): "+err);
		}
	}
	
	/**
	 * Delete a CollectionServerFieldGroup from the database.
	 * @param record a DatabaseRecord containing the index of the field group to delete
	 */
	public void doDelete(DatabaseRecord record)
	{		
		debugOut("in doDelete()");
		try
		{
			DatabaseConnector db = getDatabaseConnector();
			
			// The group row is removed first; the UPDATE below then sets FieldGroupID to 0 on
			// every field that still pointed at it, so no field keeps the deleted ID.
			StringBuffer query = new StringBuffer();
			query.append("DELETE FROM IRFieldGroups");
			query.append(" WHERE ");
			query.append("FieldGroupID");
			query.append(" = ").append(record.getIndex());

			db.setQuery( query.toString() );
			debugOut("deleteFieldGroupQuery query: \n"+db.getQuery(),3);
			db.runQuery();
			db.close();

			query = new StringBuffer();
			query.append("UPDATE IRFields");
			query.append(" SET FieldGroupID=0");
			query.append(" WHERE ");
			query.append("(FieldGroupID=").append(record.getIndex()).append(")");
			db.setQuery( query.toString() );
			db.runQuery();
			db.close();
		}
		catch( Exception err )
		{
			// If the DELETE succeeds and the UPDATE fails, the exception is only logged and those
			// fields keep the removed group's ID.
			debugOut("Exception in doDelete(): "+err);
		}
	}
  
	/**
	 * Get the CollectionServerFieldGroup information from the current collection server's database.
	 * @return a Vector of the JDBC CollectionServerFieldGroup
	 */
	public Vector getRecords()
	{
		debugOut("in getRecords()");
		// Returned even on failure, holding whatever groups were read before the exception; an
		// empty table gives an empty vector.
		Vector fieldGroups = new Vector();
		try
		{
			DatabaseConnector db = getDatabaseConnector();
			SqlQueryGenerator query = getQueryGenerator();
			
			query.addTable("IRFieldGroups" ,null,"*");
			query.addOrderBy("IRFieldGroups", "FieldGroupID");
			db.setQuery( query.getQuery() );
			debugOut("Field groups query: \n"+db.getQuery(),3);
			
			db.runQuery();
			if (db.more())
			{
				while (db.more())
				{
					CollectionServerFieldGroup fieldGroup =
						new CollectionServerFieldGroup((CollectionServer)serverConnector.getAdministeredServer(),
							db.getIntegerFieldByName("FieldGroupID"),
							db.getFieldByName("DisplayName"),
							db.getIntegerFieldByName("FieldGroupType"),
							db.getIntegerFieldByName("DisplayOrder"));
					// Each group's member field IDs are loaded with a separate query, one per row
					// read here.
					fieldGroup.setFields( getFieldIdsInGroup(fieldGroup) );
					fieldGroups.addElement(fieldGroup);
					db.next();
				}
			}
			db.close();
		}
		catch( Exception err )
		{
			debugOut("Exception in getRecords(): "+err);
		}
		return fieldGroups;
	}
  
	/**
	 * Get the specified CollectionServerFieldGroup information from the current collection server's database.
	 * @param record a DatabaseRecord containing the index of the field group requested.
	 * @return a DatabaseRecord of the CollectionServerFieldGroup.
	 */
	public DatabaseRecord getRecord(DatabaseRecord record)
	{
		debugOut("in getRecord()");
		CollectionServerFieldGroup fieldGroup = null;
		int index = record.getIndex();
		
		try
		{
			DatabaseConnector db = getDatabaseConnector();
			SqlQueryGenerator query = getQueryGenerator();
			
			query.addTable("IRFieldGroups" ,null,"*");
			query.appendToWhere( "FieldGroupID = " + index );
			db.setQuery( query.getQuery() );
			debugOut("FieldGroup query: \n"+db.getQuery(), 3);
			
			db.runQuery();
			if (db.more())
			{
				fieldGroup = new CollectionServerFieldGroup((CollectionServer)serverConnector.getAdministeredServer(),
					db.getIntegerFieldByName("FieldGroupID"),
					db.getFieldByName("DisplayName"),
					db.getIntegerFieldByName("FieldGroupType"),
					db.getIntegerFieldByName("DisplayOrder"));
				// Only the first matching row is used.
				db.next();
			}
			db.close();
			// When no row matched, fieldGroup is still null: getFieldIdsInGroup returns an empty
			// vector, then this call throws NullPointerException, which is caught, so the method
			// returns null.
			fieldGroup.setFields( getFieldIdsInGroup(fieldGroup) );
		}
		catch( Exception err)
		{
			debugOut("Exception in getRecords(): "+err);
		}
		return (DatabaseRecord)fieldGroup;
	}
	
	/**
	 * Gets a query that will yield valid field group IDs.
	 *
	 * @return a query that will yield valid field group IDs.
	 */
	public String getNextValidIDQuery()
	{
		// The query only lists existing IDs in ascending order under CANDIDATE_INDEX_NAME;
		// choosing an unused ID from them is left to the code that runs it.
		StringBuffer query = new StringBuffer();
		query.append("SELECT ");
		query.append("FieldGroupID");
		query.append(" AS ").append(AdministeredServerConnector.CANDIDATE_INDEX_NAME).append(" FROM ");
		query.append("IRFieldGroups");
		query.append(" ORDER BY ");
		query.append("FieldGroupID");
		
		return query.toString();
	}
	
	// utility functions
	/**
	 * Gets the IDs of all the fields in a specified field group.
	 * @param fieldGroup the field group.
	 * @return a Vector of Integer field IDs.
	 */
	protected Vector getFieldIdsInGroup(CollectionServerFieldGroup fieldGroup)
			throws Exception
	{
		// getRecord passes null when no row matched; this returns an empty vector without
		// querying.
		if (fieldGroup == null)
		{
			return new Vector();
		}
	
		Vector fields = new Vector();
		DatabaseConnector db = getDatabaseConnector();
		SqlQueryGenerator query = getQueryGenerator();
		
		query.addTable("IRFields" ,null,"*");
		query.addOrderBy("IRFields", "FieldID");
		// Only fields whose FieldGroupID equals this group's ID are returned, in FieldID order.
		query.appendToWhere( "FieldGroupID = " + fieldGroup.fieldGroupID );
		db.setQuery( query.getQuery() );

		int fieldId;
		db.runQuery();
		
		if (db.more())
		{
			while (db.more())
			{
				fieldId = db.getIntegerFieldByName("FieldID");
				db.getFieldByName("FieldName"); 
				db.getFieldByName("DisplayName");
				// Only the field's index is kept; the other constructor arguments are left null.
				CollectionServerField newField = new CollectionServerField((CollectionServer)serverConnector.getAdministeredServer(), fieldId, null,null,null,null);
				fields.addElement( new Integer(newField.getIndex()) );
				db.next();
			}
		}
		db.close();
		return fields;
	}
	
	/**
	 * Gets the next valid display order number for the current administered server.
	 * @return a valid display order number
	 */
	public final int getNextValidDisplayOrder() 
	{
		debugOut("in getNextValidDisplayOrder()");
		// Stays 0 if any step below throws.
		int index = 0;
		try
		{
			DatabaseConnector dbc = this.getDatabaseConnector();
			String query = new StringBuffer("SELECT DisplayOrder FROM IRFieldGroups ORDER BY DisplayOrder").toString();
			
			dbc.setQuery(query);
			dbc.runQuery();
			
			Vector displayOrders = new Vector();
			if (dbc.more()) {
				while (dbc.more()) {
					// The list is ascending because the query orders by DisplayOrder; duplicate
					// values are kept.
					displayOrders.addElement(new Integer(dbc.getIntegerFieldByName("DisplayOrder")));
					dbc.next();
				}
			}

			dbc.close();

			index = serverConnector.findFirstAvailableIndex(displayOrders);
		}
		catch (Exception err)
		{
			debugOut("Exception in getNextValidDisplayOrder(): "+err);
		}
		return index;
	}
}
