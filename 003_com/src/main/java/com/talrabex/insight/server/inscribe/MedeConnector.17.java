/*
 * Turns edits to a catalog template into SQL statements and runs them as one batch.
 * updateCatalogTemplate loads the stored template and first checks it against the caller's base
 * copy; if they differ, it stops and returns false. Otherwise it takes the update's changes
 * against the stored copy, sorts them by change type, and hands each one to the generator method
 * for its type. All generated strings go into a single list, which goes to executeBatch only after
 * every edit has been turned into SQL. The generators build statements by joining column
 * assignments, and IDs come from the edited entity or template.
 */
package com.talrabex.insight.server.inscribe;
import com.talrabex.insight.core.catalog.TemplateEntityType;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.ICatalogEdit;
import com.talrabex.insight.core.catalog.iface.IEntityFieldEdit;
import com.talrabex.insight.core.catalog.iface.IEntityType;
import com.talrabex.insight.core.catalog.iface.IEntityTypeEdit;
import com.talrabex.insight.core.catalog.iface.ITemplate;
import com.talrabex.insight.core.catalog.iface.ITemplateEdit;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.JdbcConnectorError;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MedeConnector extends TrinityConnector
{
	/**
	 * Returns true when the batch ran or there was nothing to run. It returns false when the
	 * primary entity type is null, the template is temporary, the base differs from the stored
	 * template, or any Throwable is caught, because every exception is printed and not rethrown.
	 */
	public boolean updateCatalogTemplate(BaseTemplate update, BaseTemplate base)
	{

		boolean		retVal	= false;
		int			templateID;
		List		statements;

		if(update.getPrimaryEntityType() == null || update.isTemporary())
			return retVal;

		List		changes;
		BaseTemplate	checkMe;
		ArrayList	templateStatementBatch	= new ArrayList();
		// Obtained before the try so the finally block can close it on every exit, including the
		// early return when the base check fails.
		DatabaseConnector	connector		= getDatabaseConnector();

		try {

			templateID	= update.getTemplateID();

			checkMe		= getCatalogTemplate(templateID);

			// first make sure the changes being replayed match up with
			// db changes.  If not, we can't safely replay the changes.
			changes		= base.getChangedValues(checkMe, false);
			// A non-empty list means the stored template has changed since the base copy was
			// taken, so replaying the update could overwrite those changes; the method returns
			// false and nothing is executed.
			if(changes.size() != 0)
				return retVal;

			// These are the changes from the stored template to the update, and they are the edits
			// that get replayed.
			changes		= update.getChangedValues(checkMe, true);

			// sort the changes by change type so they are applied in
			// ascending change type order
			Collections.sort(changes, new Comparator()
			{
				// Orders edits by the difference of their change-type codes. For example, types 4
				// and 1 give 3, so the field delete (1) runs before the field add (4).
				// Collections.sort is stable, so edits with the same type keep their list order.
				public int compare(Object o1, Object o2)
				{
					return (((ITemplateEdit)o1).getChangeType() - ((ITemplateEdit)o2).getChangeType());
				}
			});

			// create the sql for each change...
			for(Iterator changeListIter = changes.iterator(); changeListIter.hasNext(); )
			{
				ITemplateEdit edit	= (ITemplateEdit)changeListIter.next();
				// Each case casts the edit to the interface matching its code. A mismatched edit
				// throws ClassCastException, and an unknown code reaches the default throw. Either
				// way the Throwable handler returns false before anything has been executed.
				switch(edit.getChangeType()) {
					case 1:	// field delete
						statements	= getFieldDeleteStatements(update, (IEntityFieldEdit)edit);
						break;
					case 2:	// entity delete
						statements	= getEntityDeleteStatements(update, (IEntityTypeEdit)edit);
						break;
					case 3:	// entity add
						statements	= getEntityAddStatements(update, (IEntityTypeEdit)edit);
						break;
					case 4:	// field add
						statements	= getFieldAddStatements(update, (IEntityFieldEdit)edit);
						break;
					case 5:	// field move
						statements	= getFieldMoveStatements(update, (IEntityFieldEdit)edit);
						break;
					case 6:	// entity move
						statements	= getEntityMoveStatements(update, (IEntityTypeEdit)edit);
						break;
					case 7:	// field change
						statements	= getFieldChangeStatements(update, (IEntityFieldEdit)edit);
						break;
					case 8:	// entity change
						statements	= getEntityChangeStatements(update, (IEntityTypeEdit)edit);
						break;
					case 9:	// template change
						statements	= getTemplateChangeStatements((ICatalogEdit)edit);
						break;
					default:
						throw new Exception("unsupported change type: " + edit.getChangeType());
				}
				// Statements only accumulate here. An error in any later generator therefore
				// leaves the database untouched.
				templateStatementBatch.addAll(statements);
			}

			// An empty batch still counts as success, for example when every edit is an entity
			// move.
			if(templateStatementBatch.size() > 0) {
				executeBatch(connector, templateStatementBatch);
				retVal	= true;
				debugOut("updateCatalogTemplate(" + templateID + ") completed normally");
			} else {
				retVal	= true;
				debugOut("updateCatalogTemplate(" + templateID + ") completed normally, no updates generated");
	    	}

    	} catch(JdbcConnectorError exc) {

			// The JDBC failure is reported through the wrapped cause's message, followed by the
			// wrapper's stack trace.
			Throwable cause = exc.getCause();
			System.out.println("JDBC Exception when updating catalog template: "+ cause.getMessage());
			exc.printStackTrace();

    	} catch(Throwable exc) {

			System.out.println("Exception updating catalog template: "  + InsightUtilities.getStackTrace(exc));

    	} finally {
			// Closes the connector whether the batch ran, was skipped, or failed.
			if (connector != null)
				connector.close();
		}

	    return retVal;

	}	// end of public boolean updateCatalogTemplate(BaseTemplate update, BaseTemplate base)



	/**
	 * Passes the whole list to the connector in one call. Because the method is protected, a
	 * subclass can override how the batch is executed.
	 */
	protected int[] executeBatch(DatabaseConnector con, List templateStatementBatch) throws Throwable
	{
		return con.executeBatch(templateStatementBatch, true);
	}



	/**
	 * Produces a list of SQL statements which execute the appropriate updates.
	 * @return a list of SQL statements in the form of Strings
	 */
	protected List getEntityChangeStatements(BaseTemplate template, IEntityTypeEdit entityChange)
	{
		// Builds up to two UPDATEs keyed by the target's ID: one for ISENTITYTYPES and one for
		// IRFIELDGROUPS. Display name and display order go to both lists, field group type goes
		// only to the field-group list, and the other known properties go only to the entity list.
		// Property 6 adds nothing, and unknown IDs are only logged.
		ArrayList	retList		= new ArrayList();
		StringBuffer	fgList		= new StringBuffer();
		StringBuffer	updtList	= new StringBuffer();

		IEntityType	target		= entityChange.getTargetEntityType();

		String	commaPref	= "";
		String	fgCommaPref	= "";
		ITemplateEdit.ITemplatePropertyChange change;
		for(Iterator changes = entityChange.getPropertyChanges().iterator(); changes.hasNext(); )
		{
			change	= (ITemplateEdit.ITemplatePropertyChange)changes.next();
			switch(change.getPropertyID()) {
				case 1:	// display name
					updtList.append(commaPref +
							"EntityTypeDisplayName = " +
							prepStringForQuery(change.getStringValue()));
					fgList.append(fgCommaPref +
							"DisplayName = " +
							prepStringForQuery(change.getStringValue()));
					break;
				case 2:	// name
					updtList.append(commaPref +
							"EntityTypeName = " +
							prepStringForQuery(change.getStringValue()));
					break;
				case 0:	// display order
					updtList.append(commaPref +
							"EntityTypeDisplayOrder = " +
							change.getIntValue());
					fgList.append(fgCommaPref +
							"DisplayOrder = " +
							change.getIntValue());
					break;
				case 202:	// restriction level
					updtList.append(commaPref +
							"RestrictionLevel = " +
							change.getIntValue());
					break;
				case 203:	// vocabulary flag
					updtList.append(commaPref +
							"IsVocabulary = " +
							change.getBooleanAsIntValue());
					break;
				case 204:	// dependent flag
					updtList.append(commaPref +
							"IsDependent = " +
							change.getBooleanAsIntValue());
					break;
				case 205:	// duplicate check flag
					updtList.append(commaPref +
							"IsDupCheckEnabled = " +
							change.getBooleanAsIntValue());
					break;
				case 206:	// reference check flag
					updtList.append(commaPref +
							"IsRefCheckEnabled = " +
							change.getBooleanAsIntValue());
					break;
				case 207:	// entity table ID
					updtList.append(commaPref +
							"EntityTableID = " +
							change.getIntValue());
					break;
				case 6:	// ignored
					break;
				case 208:	// entity ID column name
					updtList.append(commaPref +
							"EntityIDColumnName = " +
							prepStringForQuery(change.getStringValue()));
					break;
				case 201:	// field group type
					fgList.append(fgCommaPref +
							"FieldGroupType = " +
							change.getIntValue());
					break;
				default:
					debugOut("Unknown entity edit encountered: " + change.getPropertyID());
			}
			// A separator is set only after its list has content, so ignored or unknown properties
			// never leave a leading comma. For example, a display name followed by restriction
			// level 3 gives "EntityTypeDisplayName = <prepared name>, RestrictionLevel = 3".
			if(commaPref.equals("") && updtList.length() > 0) {
				commaPref	= ", ";
			}
			if(fgCommaPref.equals("") && fgList.length() > 0) {
				fgCommaPref	= ", ";
			}
		}

		// A statement is added only for a non-empty list, so the result holds zero, one or two
		// statements.
		if(updtList.length() > 0) {
			retList.add("UPDATE ISENTITYTYPES " +
				"SET " + updtList +
				" WHERE EntityTypeID = " + target.getID());
		}
		if(fgList.length() > 0) {
			retList.add("UPDATE IRFIELDGROUPS " +
				"SET " + fgList +
				" WHERE FieldGroupID = " + target.getID());
		}

		return retList;
	}	// end of protected List getEntityChangeStatements(BaseTemplate, IEntityTypeEdit)

	/**
	 * Produces a list of SQL statements which execute the appropriate deletes.
	 * @return a list of SQL statements in the form of Strings
	 */
	protected List getEntityDeleteStatements(BaseTemplate template, IEntityTypeEdit entityDelete)
	{
		// Always returns the same sixteen DELETEs, keyed by the entity type ID. Field groups and
		// fields use that same ID as FieldGroupID, matching the key used when the entity is added.
		// Relationship rows are removed only where this type is the related side.
		List retList = new ArrayList();
		int entityTypeID = entityDelete.getTargetEntityType().getID();

		retList.add("DELETE FROM IRENTITYMEDIAMAP " +
		 				"WHERE EntityTypeID = " + entityTypeID);
		retList.add("DELETE FROM ISCOLLECTIONENTITYMAP " +
							"WHERE EntityTypeID = " + entityTypeID);
		retList.add("DELETE FROM ISTEMPLATEENTITYTYPEMAP " +
						 		"WHERE EntityTypeID = " + entityTypeID);
		retList.add("DELETE FROM IRFIELDS " +
								"WHERE FieldGroupID = " + entityTypeID);
		retList.add("DELETE FROM IRFIELDGROUPS " +
								"WHERE FieldGroupID = " + entityTypeID);
		retList.add("DELETE FROM ISENTITYTYPES " +
								"WHERE EntityTypeID = " + entityTypeID);
		retList.add("DELETE FROM ISENTITYRELATIONSHIPS " +
								"WHERE RelEntityTypeID = " + entityTypeID);
		retList.add("DELETE FROM ISENTITYFIELDS " +
								"WHERE EntityTypeID = " + entityTypeID);
		retList.add("DELETE FROM IRENTITYLOCKS " +
								"WHERE EntityTypeID = " + entityTypeID);
		retList.add("DELETE FROM IRENTITYCHANGES " +
								"WHERE EntityTypeID = " + entityTypeID);
		retList.add("DELETE FROM DTENTITYTOENTITYMAP " +
								"WHERE EntityTypeID = " + entityTypeID);
		retList.add("DELETE FROM DTTERMTOENTITYMAP " +
								"WHERE EntityTypeID = " + entityTypeID);
		retList.add("DELETE FROM DTVALUETOENTITYMAP " +
								"WHERE EntityTypeID = " + entityTypeID);
		retList.add("DELETE FROM ITENTITYTOENTITYMAP " +
								"WHERE EntityTypeID = " + entityTypeID);
		retList.add("DELETE FROM ITTERMTOENTITYMAP " +
								"WHERE EntityTypeID = " + entityTypeID);
		retList.add("DELETE FROM ITVALUETOENTITYMAP " +
								"WHERE EntityTypeID = " + entityTypeID);

		return retList;
	}

	/**
	 * Produces a list of SQL statements which execute the appropriate insert.
	 * @return a list of SQL statements in the form of Strings which will do
	 * 			the appropriate inserts
	 */
	protected List getEntityAddStatements(BaseTemplate template, IEntityTypeEdit entityAdd)
	{
		List				retList		= new ArrayList();
		int	tableID;

		StringBuffer				fieldList, valueList;
		TemplateEntityType			newEntity	= (TemplateEntityType)entityAdd.getTargetEntityType();
		TemplateEntityType			relType;
		SqlQueryGenerator	sqlGenUtil;

		// Uses its own connector, which is closed right away. When setTemplateElementID returns
		// false, no statements are built and this add contributes nothing to the batch.
		DatabaseConnector	elementConnector	= getDatabaseConnector();
		try {
			if(!setTemplateElementID(elementConnector, newEntity))
				return retList;  // element ID could not be set
		} finally {
			if (elementConnector != null)
				elementConnector.close();
		}

		tableID		= newEntity.getTableID();

		fieldList	= new StringBuffer();
		valueList	= new StringBuffer();
		sqlGenUtil	= getQueryGeneratorUtil();

		// A table ID of -1 is replaced with the value from getNextTableID(), and that value is the
		// one written to EntityTableID.
		if(tableID == -1) {
			tableID	= getNextTableID();
		}

		// Personal-collection templates get only the IRFIELDGROUPS row. Other templates also get
		// the template map row, the entity type row and the parent relationship row, which makes
		// four INSERTs in total.
		if(!template.isPersonalCollectionTemplate()) {

			// template entity type map
			sqlGenUtil.appendFieldAndValue(fieldList, "TemplateID", 2, valueList, template.getTemplateID());
			sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2, valueList, newEntity.getID());
			retList.add("INSERT INTO ISTEMPLATEENTITYTYPEMAP "
					+"(" + fieldList  + ")"
					+" VALUES "
					+"(" + valueList + ")");

			fieldList	= new StringBuffer();
			valueList	= new StringBuffer();

			// entity type descriptor
			sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2, valueList, newEntity.getID());
			sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeName", 1, valueList, newEntity.getName());
			sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeDisplayName", 1, valueList, newEntity.getDisplayName());
			sqlGenUtil.appendFieldAndValue(fieldList, "RestrictionLevel",  2, valueList, newEntity.getRestrictionLevel());

			sqlGenUtil.appendFieldAndValue(fieldList, "IsVocabulary",  2, valueList, newEntity.isVocabulary());
			sqlGenUtil.appendFieldAndValue(fieldList, "IsDependent",  2, valueList, newEntity.isDependent());
			sqlGenUtil.appendFieldAndValue(fieldList, "IsDupeCheckEnabled", 2, valueList, newEntity.isDupeCheckEnabled());
			sqlGenUtil.appendFieldAndValue(fieldList, "IsRefCheckEnabled", 2, valueList, newEntity.isRefCheckEnabled());
			sqlGenUtil.appendFieldAndValue(fieldList, "IsPreferredEntity", 2, valueList, newEntity.isPrimaryType());

			sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeDisplayOrder", 2, valueList, newEntity.getDisplayOrder());
			sqlGenUtil.appendFieldAndValue(fieldList, "EntityTableID", 2, valueList, tableID);

			sqlGenUtil.appendFieldAndValue(fieldList, "EntityIDColumnName", 1, valueList, newEntity.getEntityIDColumnName());
			retList.add("INSERT INTO ISENTITYTYPES "
					+"(" + fieldList  + ")"
					+" VALUES "
					+"(" + valueList + ")");

			// The parent type becomes EntityTypeID and the new entity becomes RelEntityTypeID.
			// Every other relationship column is written as 0.
			relType			= (TemplateEntityType)newEntity.getParentEntityType();
			fieldList		= new StringBuffer();
			valueList		= new StringBuffer();

			// parent-relation mapping:
			sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2, valueList, relType.getID());
			sqlGenUtil.appendFieldAndValue(fieldList, "RelEntityTypeID", 2, valueList, newEntity.getID());
			sqlGenUtil.appendFieldAndValue(fieldList, "JoinID", 2, valueList, 0);
			sqlGenUtil.appendFieldAndValue(fieldList, "SourceMapTableID", 2, valueList, 0);
			sqlGenUtil.appendFieldAndValue(fieldList, "RelatedEntitiesAllowed", 2, valueList, 0);
			sqlGenUtil.appendFieldAndValue(fieldList, "PublishRelatedMedia", 2, valueList, 0);
			retList.add("INSERT INTO ISENTITYRELATIONSHIPS "
					+"(" + fieldList + ")"
					+" VALUES "
					+"(" + valueList  + ")");
		}

		fieldList		= new StringBuffer();
		valueList		= new StringBuffer();

		// The field group row reuses the entity's ID as FieldGroupID, which is the key that the
		// change and delete statements look up.
		sqlGenUtil.appendFieldAndValue(fieldList, "FieldGroupID", 2, valueList, newEntity.getID());
		sqlGenUtil.appendFieldAndValue(fieldList, "DisplayName", 1, valueList, newEntity.getDisplayName());
		sqlGenUtil.appendFieldAndValue(fieldList, "FieldGroupType", 2, valueList, newEntity.getFieldGroupType());
		sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder", 2, valueList, newEntity.getDisplayOrder());
		retList.add("INSERT INTO IRFIELDGROUPS "
					+"(" + fieldList + ")"
					+" VALUES "
					+"(" + valueList + ")");

		return retList;
	}	// end of protected List getEntityAddStatements(BaseTemplate, IEntityTypeEdit)


	/**
	 * Entity moves generate no statements; returns an empty list.
	 */
	protected List getEntityMoveStatements(BaseTemplate update, IEntityTypeEdit entityMove)
	{
		// Always empty, so moves add nothing to the batch.
		List retList = new ArrayList();

		return retList;
	}


	/**
	 * Produces a list of SQL statements which execute the appropriate updates.
	 * @param catalogEdit The template edit whose property changes are to be
	*	committed to the database.
	 * @return a list of SQL statements in the form of Strings
	 */
	protected List getTemplateChangeStatements(ICatalogEdit catalogEdit)
	{
		// Collects the lookup-table assignments in one SET list. A name change also adds two
		// UPDATEs immediately, so those come ahead of the lookup update. For example, a name and a
		// published flag give the SLFIELDSTANDARDRELATION update, then the SLSTANDARDFIELDS
		// update, then "UPDATE SLSTANDARDSLOOKUP SET StandardName = <prepared name>,
		// IsPublishedTemplate = <flag> WHERE StandardID = <id>". Unknown property IDs add nothing
		// and, unlike in the entity method, are not logged.
		ArrayList	retList		= new ArrayList();
		StringBuffer	updtList	= new StringBuffer();

		ITemplate	target		= catalogEdit.getTargetTemplate();
		target.getTemplateID();

		String	commaPref	= "";
		ITemplateEdit.ITemplatePropertyChange change;
		for(Iterator changes = catalogEdit.getPropertyChanges().iterator(); changes.hasNext(); )
		{
			change	= (ITemplateEdit.ITemplatePropertyChange)changes.next();
			switch(change.getPropertyID()) {
				// the name is also updated in the SLFIELDSTANDARDRELATION and SLSTANDARDFIELDS tables
				case 1:	// template name
					updtList.append(commaPref +
							"StandardName = " +
							prepStringForQuery(change.getStringValue()));
					retList.add("UPDATE SLFIELDSTANDARDRELATION " +
							"SET StandardName = " + prepStringForQuery(change.getStringValue()) +
							" WHERE StandardID = " + target.getTemplateID());
					retList.add("UPDATE SLSTANDARDFIELDS " +
							"SET StandardName = " + prepStringForQuery(change.getStringValue()) +
							" WHERE StandardID = " + target.getTemplateID());
					break;
				case 7:	// creator ID
					updtList.append(commaPref +
							"StandardCreatorID = " +
							prepStringForQuery(change.getStringValue()));
					break;
				case 8:	// description URL
					updtList.append(commaPref +
							"StandardDescriptionURL = " +
							prepStringForQuery(change.getStringValue()));
					break;
				case 5:	// published flag
					updtList.append(commaPref +
							"IsPublishedTemplate = " +
							change.getBooleanAsIntValue());
					break;
				case 6:	// personal collection flag
					updtList.append(commaPref +
							"IsPCTemplate = " +
							change.getBooleanAsIntValue());
					break;
				case 3:	// version
					updtList.append(commaPref +
							"Version = " +
							prepStringForQuery(change.getStringValue()));
					break;
				case 4:	// version info
					updtList.append(commaPref +
							"Version_Info = " +
							prepStringForQuery(change.getStringValue()));
					break;
			}
			// As in the entity version, the separator is set only once the list has content.
			if(commaPref.equals("") && updtList.length() > 0) {
				commaPref	= ", ";
			}
		}

		// The lookup UPDATE is appended last and only when at least one column was set. With no
		// known properties the list is empty.
		if(updtList.length() > 0) {
			retList.add("UPDATE SLSTANDARDSLOOKUP " +
					"SET " + updtList +
					" WHERE StandardID = " + target.getTemplateID());
		}

		return retList;
	}	// end of protected List getTemplateChangeStatements(ICatalogEdit)
}
