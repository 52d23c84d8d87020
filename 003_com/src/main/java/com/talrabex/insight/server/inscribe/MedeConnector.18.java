/*
 * Turns edits to one template field, or its deletion, into an ordered list of SQL statement
 * strings; none of the methods runs them. getFieldChangeStatements walks the field's property
 * changes and collects SET clauses for three tables in separate buffers. For some properties it
 * instead calls helpers that return finished statements. The thumbnail and sort helpers share one
 * slot writer over numbered columns of SLSTANDARDSSTARTUP. generateFieldMapping rebuilds relation
 * rows, and getFieldDeleteStatements clears slots before removing the field's rows.
 */
package com.talrabex.insight.server.inscribe;
import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.catalog.iface.IEntityFieldEdit;
import com.talrabex.insight.core.catalog.iface.ITemplateEdit;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MedeConnector extends TrinityConnector
{

	/**
	 * Each property ID maps to assignments in SLSTANDARDFIELDS (stdsFieldList), ISENTITYFIELDS
	 * (entityList) and IRFIELDS (fieldList). Helper output for IDs 124, 125 and 126 is added to
	 * retList during the loop. The UPDATEs built from the buffers are added after the loop, so
	 * helper statements always come first.
	 */
	protected List getFieldChangeStatements(BaseTemplate template, IEntityFieldEdit fieldChange)
	{
		ArrayList retList = new ArrayList();
		// Each prefix starts empty and becomes ", " once its buffer holds a clause, so clauses
		// join as "DisplayOrder = 3, DisplayName = ...".
		String entityCommaPref = "";
		StringBuffer entityList = new StringBuffer();
		String stdsFieldCommaPref = "";
		StringBuffer stdsFieldList = new StringBuffer();
		String fieldCommaPref = "";
		StringBuffer fieldList = new StringBuffer();
		IEntityField target = fieldChange.getTargetField();
		String prepped = "";

		Iterator changes = fieldChange.getPropertyChanges().iterator();
		while(changes.hasNext())
		{
			ITemplateEdit.ITemplatePropertyChange change = (ITemplateEdit.ITemplatePropertyChange)changes.next();
			switch(change.getPropertyID())
			{
				case 0:
					fieldList.append(fieldCommaPref + "DisplayOrder = " + change.getIntValue());
					stdsFieldList.append(stdsFieldCommaPref + "StandardFieldDisplayOrder = " + change.getIntValue());
					break;

				case 1:
					// The one prepared string goes to both tables, so the display name stays the
					// same in IRFIELDS and SLSTANDARDFIELDS.
					prepped = prepStringForQuery(change.getStringValue());
					fieldList.append(fieldCommaPref + "DisplayName = " + prepped);
					stdsFieldList.append(stdsFieldCommaPref + "StandardFieldDisplayName = " + prepped);
					break;

				case 2:
					prepped = prepStringForQuery(change.getStringValue());
					fieldList.append(fieldCommaPref + "FieldName = " + prepped);
					stdsFieldList.append(stdsFieldCommaPref +
										 "StandardFieldName = " + prepped);
					entityList.append(entityCommaPref + "FieldValueColumnName = " + prepped);
					break;

				case 101:
					entityList.append(entityCommaPref + "IsRequired = "
									 + change.getBooleanAsIntValue());
					break;

				case 102:
					entityList.append(entityCommaPref + "IntegerRange = " +
							  prepStringForQuery(change.getIntegerRange().toString()));
					break;

				case 103:
					entityList.append(entityCommaPref + "RepeatValuesAllowed = " + change.getBooleanAsIntValue());
					break;

				case 104:
					entityList.append(entityCommaPref + "AlwaysValidateNewValues = " + change.getBooleanAsIntValue());
					break;

				case 106:
					fieldList.append(fieldCommaPref + "LongString = " + change.getIntValue());
					stdsFieldList.append(stdsFieldCommaPref + "LongString = " +
										 change.getIntValue());
					break;

				case 105:
					fieldList.append(fieldCommaPref + "FieldType = " + change.getIntValue());
					stdsFieldList.append(stdsFieldCommaPref + "StandardFieldType = " +
										 change.getIntValue());
					break;

				case 110:
					fieldList.append(fieldCommaPref + "DelimiterType = " + change.getIntValue());
					break;

				case 107:
					fieldList.append(fieldCommaPref + "KeywordSearchable = " + change.getBooleanAsIntValue());
					break;

				case 108:
					fieldList.append(fieldCommaPref + "DisplayedInData = " + change.getBooleanAsIntValue());
					break;

				case 111:
					stdsFieldList.append(stdsFieldCommaPref + "DisplayedInThumbnail = " +
										 change.getBooleanAsIntValue());
					break;

				case 112:
					stdsFieldList.append(stdsFieldCommaPref + "Sortable = " +
										 change.getBooleanAsIntValue());
					break;

				case 117:
					fieldList.append(fieldCommaPref + "SearchPick = " + change.getBooleanAsIntValue());
					stdsFieldList.append(stdsFieldCommaPref + "StandardPickedField = " +
										 change.getBooleanAsIntValue());
					break;

				case 109:
					fieldList.append(fieldCommaPref + "SelectListBehavior = " +
									 change.getIntValue());
					stdsFieldList.append(stdsFieldCommaPref + "SelectListBehavior = " +
										 change.getIntValue());
					break;

				case 113:
					entityList.append(entityCommaPref + "IsValueListAllowed = " +
									  change.getBooleanAsIntValue());
					break;

				case 114:
					entityList.append(entityCommaPref + "RestrictionLevel = " + change.getIntValue());
					break;

				case 115:
					entityList.append(entityCommaPref + "MinApprovalToAddNewValue = " + change.getIntValue());
					break;

				case 116:
					entityList.append(entityCommaPref + "DisplayInRelatedEntities = " + change.getBooleanAsIntValue());
					break;

				case 123:
					fieldList.append(fieldCommaPref + "IsDate = " +
									 change.getBooleanAsIntValue());
					stdsFieldList.append(stdsFieldCommaPref +
										 "IsDate = " +
										 change.getBooleanAsIntValue());
					break;

				case 124:
					// The thumbnail and sort toggles write no clause to any buffer; they add their
					// slot statements straight to retList.
					retList.addAll(generateThumbFieldUpdate(template, target,
														change.getBooleanValue()));
					break;

				case 125:
					retList.addAll(generateSortFieldUpdate(template, target,
														change.getBooleanValue()));
					break;

				case 122:
					fieldList.append(fieldCommaPref + "DataFieldSearchable = " +
									 change.getBooleanAsIntValue());
					stdsFieldList.append(stdsFieldCommaPref +
										 "DataFieldSearchable = " +
										 change.getBooleanAsIntValue());
					break;


				case 126:
					// The change's own value is not read; every mapping currently held by the
					// field is written again, with isUpdate true so the old rows are deleted
					// first.
					retList.addAll(generateFieldMapping(template, target, true));
					break;

				case 119:
					fieldList.append(fieldCommaPref + "HierarchyMode = " + change.getIntValue());
					break;

				case 118:
					fieldList.append(fieldCommaPref + "HierarchyID = " + change.getIntValue());
					break;

				case 120:
					fieldList.append(fieldCommaPref + "TableID = "
							+ change.getIntValue());
					entityList.append(entityCommaPref + "FieldTableID = "
							+ change.getIntValue());
					break;

				case 121:
					entityList.append(entityCommaPref + "FieldValueColumnName = "
							+ prepStringForQuery(change.getStringValue()));
					break;	

				case 8:
					stdsFieldList.append(stdsFieldCommaPref + "FieldDescriptionURL = "
							+ prepStringForQuery(change.getStringValue()));
					break;
														
				default:
					// An unknown ID is only logged; no buffer grows, so the comma prefixes stay as
					// they were.
					debugOut("Unknown field edit encountered: " + change.getPropertyID());
			}

			// These checks run after every change. Buffers only grow, so once a prefix becomes ",
			// " it stays that way. Example: if the first change is 0, fieldList and stdsFieldList
			// get prefixes while entityCommaPref stays "" until an entity clause appears.
			if(stdsFieldCommaPref.equals("") && stdsFieldList.length() > 0)
				stdsFieldCommaPref = ", ";

			if(entityCommaPref.equals("") && entityList.length() > 0)
				entityCommaPref = ", ";

			if(fieldCommaPref.equals("") && fieldList.length() > 0)
				fieldCommaPref = ", ";

		} // while(changes)

		// Only buffers that are not empty produce an UPDATE, emitted in the order standards,
		// entity, fields. All three use the target's ID, as StandardFieldID or FieldID. An empty
		// change list returns an empty list.
		if(stdsFieldList.length() != 0)
			retList.add("UPDATE SLSTANDARDFIELDS SET " + stdsFieldList + " WHERE StandardFieldID = " + target.getID());

		if(entityList.length() != 0)
			retList.add("UPDATE ISENTITYFIELDS SET " + entityList + " WHERE FieldID = " + target.getID());

		if(fieldList.length() != 0)
			retList.add("UPDATE IRFIELDS SET " + fieldList + " WHERE FieldID = " + target.getID());

		return retList;
	}

	/**
	 * Takes the template's sort slots and passes "Sort" as the column prefix for the shared slot
	 * writer.
	 */
	protected List generateSortFieldUpdate(BaseTemplate template, IEntityField field, boolean isSortable)
	{
		BaseEntityField fields[] = template.getSortFields();

		return generateFieldThumbSortUpdate(fields, template, "Sort", field, isSortable);
	}

	/**
	 * Takes the template's thumbnail slots and passes "Thumbnail" as the column prefix for the
	 * shared slot writer.
	 */
	protected List generateThumbFieldUpdate(BaseTemplate template, IEntityField field, boolean isThumbable)
	{
		BaseEntityField fields[] = template.getThumbnailFields();

		return generateFieldThumbSortUpdate(fields, template, "Thumbnail", field, isThumbable);
	}

	/**
	 * type plus the slot number, counted from 1, names the column: index 0 with "Sort" is
	 * Sort1FieldID. isSortable means "add" for thumbnails as well. When adding, only a slot that
	 * already holds this field's ID is rewritten, and only the first such slot. If no slot
	 * matches, the list comes back empty.
	 */
	protected List generateFieldThumbSortUpdate(BaseEntityField fields[], BaseTemplate template, String type, IEntityField field, boolean isSortable)
	{
		List retList = new ArrayList();

		// Add it as sortable
		if(isSortable)
		{
			// Rewrite the slot that already holds this field
			for(int i = 0; i < fields.length; i++)
			{
				// Null slots are skipped, so empty positions in the array cannot match.
				if(fields[i] != null && fields[i].getID() == field.getID())
				{
					retList.add("UPDATE SLSTANDARDSSTARTUP SET " + type + (i + 1) +
							   "FieldID = " + field.getID() +
							   " WHERE StandardID = " + template.getTemplateID());
					return retList;
				}
			}
		}
		else
		{
			// remove it if it exists
			for(int i = 0; i < fields.length; i++)
			{
				// One statement per slot, whatever the array holds; with three slots this gives
				// three UPDATEs. The WHERE clause leaves unchanged any slot that does not hold
				// this field, resetting only matching ones to -1.
				retList.add("UPDATE SLSTANDARDSSTARTUP SET " + type + (i + 1) +
						   "FieldID = -1" +
						   " WHERE " + type + (i +1) + "FieldID = " +
						   field.getID() + " and StandardID = " + template.getTemplateID());
			}
		}

		return retList;
	}

	/**
	* Handles change in mapping.
	*/
	protected List generateFieldMapping(BaseTemplate template, IEntityField field, boolean isUpdate)
	{
		List retList = new ArrayList();

		// On update, the field's existing relation rows for this template are deleted first, so
		// the inserts that follow replace the old rows rather than adding to them.
		if(isUpdate)
		{
			retList.add("DELETE FROM SLFIELDSTANDARDRELATION WHERE " +
					"StandardID = " + template.getTemplateID() +
					" AND StandardFieldID = " + field.getID());
		}

		SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

		// Build the INSERT.

		int standardIDs[] = field.getStandardsWithMappings();

		// Builds one INSERT for each mapping under each standard the field reports. A field with
		// no mappings yields only the optional DELETE.
		for(int i = 0; i < standardIDs.length; i++)
		{
			List mappings = field.getFieldMappings(standardIDs[i]);
			Iterator j = mappings.iterator();
			while(j.hasNext())
			{
				FieldMapping cur = (FieldMapping)j.next();
				// New buffers for each mapping keep every INSERT to its own five columns. Each
				// append adds to both buffers, so column names and values stay in the same order.
				StringBuffer fields = new StringBuffer();
				StringBuffer values = new StringBuffer();
				sqlGenUtil.appendFieldAndValue(fields, "StandardID", 2, values, template.getTemplateID());
				sqlGenUtil.appendFieldAndValue(fields, "StandardName", 1, values, template.getTemplateName());
				sqlGenUtil.appendFieldAndValue(fields, "StandardFieldID", 2, values, field.getID());
				sqlGenUtil.appendFieldAndValue(fields, "MappingStandardName", 1, values,
												  cur.getFieldStandardName());
				sqlGenUtil.appendFieldAndValue(fields, "MappingStandardFieldID", 2, values,
												  cur.getFieldID());
				retList.add("INSERT INTO SLFIELDSTANDARDRELATION (" +
								fields + ") VALUES (" + values + ")");
			}
		}

		return retList;
	}

	protected List getFieldDeleteStatements(BaseTemplate template, IEntityFieldEdit fieldDelete)
	{
		List retList = new ArrayList();
		// The cast throws ClassCastException if the target field is some other IEntityField type.
		BaseEntityField field = (BaseEntityField)fieldDelete.getTargetField();
		int fieldID = field.getID();

		// Remove from thumbnails list and sort list
		retList.addAll(generateThumbFieldUpdate(template, field, false));
		// The slot resets go in before any row is deleted. They need only the field ID and the
		// template ID.
		retList.addAll(generateSortFieldUpdate(template, field, false));

		// Rows keyed only by FieldID are removed from the link, initial-search and change tables
		// before ISENTITYFIELDS and IRFIELDS. The last two deletes are also limited to this
		// template's StandardID.
		retList.add("DELETE FROM IRLINKFIELDS WHERE FieldID = " + fieldID);
		retList.add("DELETE FROM IRINITIALSEARCHCRITERIA WHERE FieldID = " + fieldID);
		retList.add("DELETE FROM IRENTITYCHANGES WHERE FieldID = " + fieldID);
		retList.add("DELETE FROM ISENTITYFIELDS WHERE FieldID = " + fieldID);
		retList.add("DELETE FROM IRFIELDS WHERE FieldID = " + fieldID);
		retList.add("DELETE FROM SLFIELDSTANDARDRELATION WHERE StandardFieldID = " + fieldID + " AND " +
				   "StandardID = " + template.getTemplateID());
		retList.add("DELETE FROM SLSTANDARDFIELDS WHERE StandardFieldID = " + fieldID + " AND " +
				   "StandardID = " + template.getTemplateID());

		return retList;
	}
}
