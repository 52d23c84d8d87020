package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseEntityType;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.catalog.iface.IEntityFieldEdit;
import com.talrabex.insight.core.catalog.iface.ITemplateEdit;
import com.talrabex.insight.core.util.IntegerRange;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the SQL text for adding, changing and deleting template fields across irfields,
 * isentityfields, slstandardfields, slstandardsstartup and the mapping relation table; it does not
 * execute anything.
 */
public class MedeConnector extends TrinityConnector
{
	//A list of strings that are the sql statements for
	//updating the fields (including standards) that have
	//changed for the current field

	protected List getFieldChangeStatements(BaseTemplate template, IEntityFieldEdit fieldChange)
	{
		
		//---------------------------------
		//A list of strings that are the sql statements for
		//updating the fields (including standards) that have
		//changed for the current field
		//---------------------------------
		ArrayList retList = new ArrayList();
		ITemplateEdit.ITemplatePropertyChange property;
		IEntityField target = fieldChange.getTargetField();
		String fieldCommaPref = "";
		StringBuffer fieldList = new StringBuffer();
		String stdsFieldCommaPref = "";
		StringBuffer stdsFieldList = new StringBuffer();
		String entityCommaPref = "";
		StringBuffer entityList = new StringBuffer();
		String prepped;

		//---------------------------------
		//Loop through each modified
		//property on the field
		//---------------------------------
		for (Iterator changes = fieldChange.getPropertyChanges().iterator(); changes.hasNext();)
		{
			property = (ITemplateEdit.ITemplatePropertyChange)changes.next();
			
			//For each type of modification, build the
			//update strings
			switch (property.getPropertyID())
			{
				case 1:

					prepped = prepStringForQuery(property.getStringValue());
					// The same quoted value is written to both the irfields and slstandardfields
					// clauses so the two tables keep one display name for the field.
					fieldList.append(fieldCommaPref+"DisplayName = "+prepped);
					
					stdsFieldList.append(stdsFieldCommaPref+"StandardFieldDisplayName = "+prepped);
					break;

				case 2:

					prepped = prepStringForQuery(property.getStringValue());
					fieldList.append(fieldCommaPref+"FieldName = "+prepped);
					stdsFieldList.append(stdsFieldCommaPref+"StandardFieldName = "+prepped);
					// A rename also changes the value column name in isentityfields; if a later
					// change of property 121 is in the same edit, both assignments land in one
					// UPDATE and the database decides which one applies.
					entityList.append(entityCommaPref+"FieldValueColumnName = "+prepped);
					break;

				case 101:

					entityList.append(entityCommaPref+"IsRequired = "+property.getBooleanAsIntValue());
					break;

				case 102:

					// The range is sent as its string form, quoted like any other text value,
					// matching how the add path stores it.
					entityList.append(entityCommaPref+"IntegerRange = "+prepStringForQuery(property.getIntegerRange().toString()));
					break;

				case 105:
					
					fieldList.append(fieldCommaPref+"FieldType = "+property.getIntValue());
					stdsFieldList.append(stdsFieldCommaPref+"StandardFieldType = "+property.getIntValue());
					break;

 				// Property 0 is a real case (display order), not a missing value, so a zero ID
 				// must not be treated as "unset" anywhere upstream.
 				case 0:
					
					fieldList.append(fieldCommaPref+"DisplayOrder = "+property.getIntValue());
					stdsFieldList.append(stdsFieldCommaPref+"StandardFieldDisplayOrder = "+property.getIntValue());
					break;
					
 				case 103:

					entityList.append(entityCommaPref+"RepeatValuesAllowed = "+property.getBooleanAsIntValue());
					break;
					
 				case 8:

					stdsFieldList.append(stdsFieldCommaPref+"FieldDescriptionURL = "+prepStringForQuery(property.getStringValue()));
					break;
				
 				case 122:
					
					fieldList.append(fieldCommaPref+"DataFieldSearchable = "+property.getBooleanAsIntValue());
					stdsFieldList.append(stdsFieldCommaPref+"DataFieldSearchable = "+property.getBooleanAsIntValue());
					break;

 				case 107:
					
					fieldList.append(fieldCommaPref+"KeywordSearchable = "+property.getBooleanAsIntValue());
					break;
 								
 				case 104:

					entityList.append(entityCommaPref+"AlwaysValidateNewValues = "+property.getBooleanAsIntValue());
					break;
					
 				case 108:

					fieldList.append(fieldCommaPref+"DisplayedInData = "+property.getBooleanAsIntValue());
					break;
					
 				case 106:

					fieldList.append(fieldCommaPref+"LongString = "+property.getIntValue());
					stdsFieldList.append(stdsFieldCommaPref+"LongString = "+property.getIntValue());
					break;

 				case 111:

					stdsFieldList.append(stdsFieldCommaPref+"DisplayedInThumbnail = "+property.getBooleanAsIntValue());
					break;

 				case 112:

					stdsFieldList.append(stdsFieldCommaPref+"Sortable = "+property.getBooleanAsIntValue());
					break;

 				case 113:

					entityList.append(entityCommaPref+"IsValueListAllowed = "+property.getBooleanAsIntValue());
					break;
					
 				case 114:

					entityList.append(entityCommaPref+"RestrictionLevel = "+property.getIntValue());
					break;

 				case 115:

					entityList.append(entityCommaPref+"MinApprovalToAddNewValue = "+property.getIntValue());
					break;

 				case 116:

					entityList.append(entityCommaPref+"DisplayInRelatedEntities = "+property.getBooleanAsIntValue());
					break;

				case 117:
				
					fieldList.append(fieldCommaPref+"SearchPick = "+property.getBooleanAsIntValue());
					stdsFieldList.append(stdsFieldCommaPref+"StandardPickedField = "+property.getBooleanAsIntValue());
					break;

				case 118:

					fieldList.append(fieldCommaPref+"HierarchyID = "+property.getIntValue());
					break;

				case 119:

					fieldList.append(fieldCommaPref+"HierarchyMode = "+property.getIntValue());
					break;

 				case 120:

					fieldList.append(fieldCommaPref+"TableID = "+property.getIntValue());
					
					//Keep isentityfields synced up with irfields
					entityList.append(entityCommaPref+"FieldTableID = "+property.getIntValue());					
					break;

 				case 121:

					entityList.append(entityCommaPref+"FieldValueColumnName = "+prepStringForQuery(property.getStringValue()));
					break;
					
 				case 110:

					fieldList.append(fieldCommaPref+"DelimiterType = "+property.getIntValue());
					break;
					
 				case 123:

					fieldList.append(fieldCommaPref+"IsDate = "+property.getBooleanAsIntValue());
					stdsFieldList.append(stdsFieldCommaPref+"IsDate = "+property.getBooleanAsIntValue());
					break;
					
 				case 124:
					
					// Thumbnail, sort and mapping changes do not go into the column lists; they
					// add whole statements at once, so they come before the three UPDATE
					// statements in the returned list.
					retList.addAll(generateThumbFieldUpdate(template, target, property.getBooleanValue()));
					break;

 				case 125:
					
					retList.addAll(generateSortFieldUpdate(template, target, property.getBooleanValue()));
					break;

 				case 109:
					
					fieldList.append(fieldCommaPref+"SelectListBehavior = "+property.getIntValue());
					stdsFieldList.append(stdsFieldCommaPref+"SelectListBehavior = "+property.getIntValue());
					break;
					
 				case 126:
					
					retList.addAll(generateFieldMapping(template, target, true));
					break;

				default:

					// Unknown IDs are only logged; the remaining properties are still applied.
					debugOut("Unknown field edit encountered: "+property.getPropertyID());
					break;
			}
			
			// The separator flags are set only after the switch, so the first property that writes
			// to a list never gets a leading comma and every later one does; a case that appends
			// twice to the same list would produce two clauses with no comma between them.
			if (stdsFieldCommaPref.equals("") && stdsFieldList.length() > 0)
				stdsFieldCommaPref=", ";
			if (entityCommaPref.equals("") && entityList.length() > 0)
				entityCommaPref=", ";
			if (fieldCommaPref.equals("") && fieldList.length() > 0)
				fieldCommaPref=", ";
				
		}
		
		//---------------------------------
		//If anything was put in the slstandardfields update
		//string then add the sql statement to the return list
		//---------------------------------
		if (stdsFieldList.length() != 0)
			retList.add("UPDATE SLSTANDARDFIELDS SET "+stdsFieldList+" WHERE StandardFieldID = "+target.getID());

		//---------------------------------
		//If anything was put in the isentityfields update
		//string then add the sql statement to the return list
		//---------------------------------
		if (entityList.length() != 0)
			retList.add("UPDATE ISENTITYFIELDS SET "+entityList+" WHERE FieldID = "+target.getID());
			
		//---------------------------------
		//If anything was put in the irfields update
		//string then add the sql statement to the return list
		//---------------------------------
		if (fieldList.length() != 0)
			retList.add("UPDATE IRFIELDS SET "+fieldList+" WHERE FieldID = "+target.getID());
					
		//---------------------------------
		//Return the update strings
		//---------------------------------
		return(retList);
	}

	/**
	 * The template's sort slots decide which SortNFieldID column is written.
	 */
	protected List generateSortFieldUpdate(BaseTemplate template, IEntityField field, boolean isSortable)
	{
		BaseEntityField[] sortables = template.getSortFields();
		
		return(generateFieldThumbSortUpdate(sortables, template, "Sort", field, isSortable));
	}
	
	protected List generateThumbFieldUpdate(BaseTemplate template, IEntityField field, boolean isThumbable)
	{
		BaseEntityField[] thumbables = template.getThumbnailFields();
		
		return(generateFieldThumbSortUpdate(thumbables, template, "Thumbnail", field, isThumbable));
	}

	/**
	 * Slot numbers in the column names are one-based, so array index 0 maps to Thumbnail1FieldID
	 * or Sort1FieldID. When setting, only the first slot already holding the field is written, and
	 * nothing is emitted if no slot holds it. When clearing, one guarded UPDATE per slot is
	 * emitted so that any slot holding the field is reset to -1 and the rest are left untouched.
	 */
	protected List generateFieldThumbSortUpdate(BaseEntityField[] subtypes, BaseTemplate template, String type, IEntityField field, boolean isSortable)
	{
		List retList = new ArrayList();
		
		//--------------------------------------------------
		//If the field is to be set, write it into the
		//matching slot for the template
		//--------------------------------------------------
		if (isSortable)
		{
			//--------------------------------------------------
			//Loop through the slots and find the first one
			//that already holds the current field
			//--------------------------------------------------
			for (int ix=0; ix<subtypes.length; ix++)
			{
				// Empty slots are null and are skipped.
				if (subtypes[ix] != null && subtypes[ix].getID() == field.getID())
				{
					retList.add("UPDATE SLSTANDARDSSTARTUP SET "+type+(ix+1)+"FieldID = "+field.getID()+" WHERE StandardID = "+template.getTemplateID());
					break;
				}
			}
		}
		
		//--------------------------------------------------
		//Else find the current field in the slots and
		//clear it out (set value to -1)
		//--------------------------------------------------
		else
		{ 
			// For an array of three slots this yields three statements, from Thumbnail1FieldID
			// through Thumbnail3FieldID.
			for (int ix=0; ix<subtypes.length; ix++)
				retList.add("UPDATE SLSTANDARDSSTARTUP SET "+type+(ix+1)+"FieldID = -1 WHERE "+type+(ix+1)+"FieldID = "+field.getID()+" and StandardID = "+template.getTemplateID());
		}

		return(retList);
	}
	
	/**
	 * On update, every existing mapping row for this field and template is deleted first, then all
	 * current mappings are reinserted, so stale mappings disappear. The delete must stay ahead of
	 * the inserts in the list.
	 */
	protected List generateFieldMapping(BaseTemplate template, IEntityField field, boolean isUpdate)
	{
		List retList = new ArrayList();
			
		if (isUpdate)
			retList.add("DELETE FROM SLFIELDSTANDARDRELATION WHERE StandardID = "+template.getTemplateID()+" AND StandardFieldID = "+field.getID());

		SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
		int[] standardsWithMappings = field.getStandardsWithMappings();
		// A field with no mapped standards produces only the delete, or nothing at all when
		// adding.
		for (int i=0; i<standardsWithMappings.length; i++)
		{
			//Get all the mappings
			List fieldMappings = field.getFieldMappings(standardsWithMappings[i]);
			
			for (Iterator mappingsIt = fieldMappings.iterator(); mappingsIt.hasNext(); )
			{
				FieldMapping mapping = (FieldMapping)mappingsIt.next();
				StringBuffer fieldList = new StringBuffer();
				StringBuffer valueList = new StringBuffer();
				
				//The standard that this mapping is for
				sqlGenUtil.appendFieldAndValue(fieldList, "StandardID", 2, valueList, template.getTemplateID());
				sqlGenUtil.appendFieldAndValue(fieldList, "StandardName", 1, valueList, template.getTemplateName());
	
				//The ID of the current field
				sqlGenUtil.appendFieldAndValue(fieldList, "StandardFieldID", 2, valueList, field.getID());
				
				//The field on the standard that is mapped
				//to by this field
				sqlGenUtil.appendFieldAndValue(fieldList, "MappingStandardName", 1, valueList, mapping.getFieldStandardName());
				sqlGenUtil.appendFieldAndValue(fieldList, "MappingStandardFieldID", 2, valueList, mapping.getFieldID());
	
				retList.add("INSERT INTO SLFIELDSTANDARDRELATION ("+fieldList+") VALUES ("+valueList+")");
			}
		}

		return(retList);
	}

	/**
	 *	Returns a list of the sql update statements
	 * 	required to properly remove this field from
	 * 	existing collections and item records
	 *
	 *	@param	fieldDelete	The delete action that triggered this transaction
	 *
	 */
	protected List getFieldDeleteStatements(BaseTemplate template, IEntityFieldEdit fieldDelete)
	{
		List retList = new ArrayList();
		// The cast assumes the target is a BaseEntityField.
		BaseEntityField field = (BaseEntityField)fieldDelete.getTargetField();
		
		int fieldID = field.getID();
	
		//--------------------------------------------------
		//Remove the field from the thumbnail and sort slots,
		//link fields, initial search criteria and entity changes
		//--------------------------------------------------
		retList.addAll(generateThumbFieldUpdate(template, field, false));
		retList.addAll(generateSortFieldUpdate(template, field, false));
		retList.add("DELETE FROM IRLINKFIELDS WHERE FieldID = "+fieldID);
		retList.add("DELETE FROM IRINITIALSEARCHCRITERIA WHERE FieldID = "+fieldID);
		retList.add("DELETE FROM IRENTITYCHANGES WHERE FieldID = "+fieldID);		
	
		//--------------------------------------------------
		//Now remove the field from the field table
		//--------------------------------------------------
		retList.add("DELETE FROM ISENTITYFIELDS WHERE FieldID = "+fieldID);
		retList.add("DELETE FROM IRFIELDS WHERE FieldID = "+fieldID);
		
		//--------------------------------------------------
		//Now clean up the relations mappings for this field
		//on the current template
		//--------------------------------------------------
		retList.add("DELETE FROM SLFIELDSTANDARDRELATION WHERE StandardFieldID = "+fieldID+" AND StandardID = "+template.getTemplateID());
		// The standard-field row and mappings are removed only for this template.
		retList.add("DELETE FROM SLSTANDARDFIELDS WHERE StandardFieldID = "+fieldID+" AND StandardID = "+template.getTemplateID());
		
		return(retList);
	}

	/**
	 *	Called whenever a new field is added to a collection or item standard so
	 *	that the linked slstandardfields, mappings, and isentityfields/irfields entries
	 *	can be made for this field
	 *
	 *	@param	fieldAdd	The add field action that triggered this call
	 *
	 */
	protected List getFieldAddStatements(BaseTemplate template, IEntityFieldEdit fieldAdd)
	{
		List retList = new ArrayList();

		BaseEntityField newField = (BaseEntityField)fieldAdd.getTargetField();
		
		//------------------------------
		//Give the new field its ID; nothing is
		//generated if that fails
		//------------------------------
		if (setTemplateElementID(getDatabaseConnector(), newField))
		{
		
			//Now make an entry in the isentityfields for the new field
			StringBuffer fieldList = new StringBuffer();
			StringBuffer valueList = new StringBuffer();
	
			SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
	
			//------------------------------
			//Make an isentityfields entry
			//An empty integer range is written when the
			//field has none
			//------------------------------
			fieldList = new StringBuffer();
			valueList = new StringBuffer();
			BaseEntityField field = (BaseEntityField)fieldAdd.getTargetField();
			BaseEntityType type = (BaseEntityType)field.getParentEntityType();
			IntegerRange intRange = field.getIntegerRange();
		
			int primaryTypeID = template.getPrimaryEntityType().getID();
		
			//Get the entity type id for the field
			int typeID = template.isPersonalCollectionTemplate() ? primaryTypeID: type.getID();
			
			sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2, valueList, typeID);
			sqlGenUtil.appendFieldAndValue(fieldList, "FieldID", 2, valueList, field.getID());
			sqlGenUtil.appendFieldAndValue(fieldList, "JoinID", 2, valueList, 0);
			sqlGenUtil.appendFieldAndValue(fieldList, "RestrictionLevel", 2, valueList, field.getRestrictionLevel());
			sqlGenUtil.appendFieldAndValue(fieldList, "IsRequired", 2, valueList, field.isRequired());
			// A null range is stored as an empty string, not as NULL.
			sqlGenUtil.appendFieldAndValue(fieldList, "IntegerRange", 1, valueList, (intRange == null) ? "" : intRange.toString());
			sqlGenUtil.appendFieldAndValue(fieldList, "IsValueListAllowed", 2, valueList, field.isValueListAllowed());
			sqlGenUtil.appendFieldAndValue(fieldList, "MinApprovalToAddNewValue", 2, valueList, field.getMinApprovalToAddValue());
			sqlGenUtil.appendFieldAndValue(fieldList, "RepeatValuesAllowed", 2, valueList, field.isAllowRepeatingValues());
			sqlGenUtil.appendFieldAndValue(fieldList, "DisplayInRelatedEntities", 2, valueList, field.isDisplayInRelatedEntities());
			sqlGenUtil.appendFieldAndValue(fieldList, "AlwaysValidateNewValues", 2, valueList, field.isUseUniqueValues());
			sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyIDColumnName", 1, valueList, "");
			sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyNodeIDColumnName", 1, valueList, "");
			sqlGenUtil.appendFieldAndValue(fieldList, "FieldTableID", 2, valueList, type.getTableID());
			sqlGenUtil.appendFieldAndValue(fieldList, "FieldValueColumnName", 1, valueList, field.getName());
			retList.add("INSERT INTO ISENTITYFIELDS ("+fieldList+") VALUES ("+valueList+")");
		
			//------------------------------
			//Make an irfields entry
			//------------------------------
			fieldList = new StringBuffer();
			valueList = new StringBuffer();
			sqlGenUtil.appendFieldAndValue(fieldList, "FieldID", 2, valueList, field.getID());
			sqlGenUtil.appendFieldAndValue(fieldList, "FieldGroupID", 2, valueList, type.getID());
			sqlGenUtil.appendFieldAndValue(fieldList, "DisplayName", 1, valueList, field.getDisplayName());
			sqlGenUtil.appendFieldAndValue(fieldList, "FieldName", 1, valueList, field.getName());
			sqlGenUtil.appendFieldAndValue(fieldList, "FieldType", 2, valueList, field.getFieldType());
			sqlGenUtil.appendFieldAndValue(fieldList, "DelimiterType", 2, valueList, field.getDelimiterType());
			sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder", 2, valueList, field.getDisplayOrder());
			sqlGenUtil.appendFieldAndValue(fieldList, "DataFieldSearchable", 2, valueList, field.isDataFieldSearchable());
			sqlGenUtil.appendFieldAndValue(fieldList, "KeywordSearchable", 2, valueList, field.isKeywordSearchable());
			sqlGenUtil.appendFieldAndValue(fieldList, "DisplayedInData", 2, valueList, field.isDisplayedInData());
			sqlGenUtil.appendFieldAndValue(fieldList, "SearchPick", 2, valueList, field.isPickable());
			sqlGenUtil.appendFieldAndValue(fieldList, "LongString", 2, valueList, field.getDataDisplayType());
			sqlGenUtil.appendFieldAndValue(fieldList, "IsDate", 2, valueList, field.isFuzzyDate());
			sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyMode", 2, valueList, field.getHierarchyMode());
			// Hierarchy mode 0 stores hierarchy ID 0 without resolving the hierarchy.
			sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyID", 2, valueList, (field.getHierarchyMode() == 0) ? 0 : getHierarchyID(field.getHierarchy()));
			sqlGenUtil.appendFieldAndValue(fieldList, "SelectListBehavior", 2, valueList, field.getSelectListBehavior());
			sqlGenUtil.appendFieldAndValue(fieldList, "TableID", 2, valueList, type.getTableID());
			retList.add("INSERT INTO IRFIELDS ("+fieldList+") VALUES ("+valueList+")");		
	
			//-------------------------------------------------------------
			//Add to the slstandardfields for the template that this
			//field is being put into
			//-------------------------------------------------------------
			fieldList = new StringBuffer();
			valueList = new StringBuffer();
			sqlGenUtil.appendFieldAndValue(fieldList, "StandardID", 2, valueList, template.getTemplateID());
			sqlGenUtil.appendFieldAndValue(fieldList, "StandardName", 1, valueList, template.getTemplateName());
			sqlGenUtil.appendFieldAndValue(fieldList, "StandardFieldID", 2, valueList, field.getID());
			sqlGenUtil.appendFieldAndValue(fieldList, "StandardFieldName", 1, valueList, field.getName());
			sqlGenUtil.appendFieldAndValue(fieldList, "StandardFieldDisplayName", 1, valueList, field.getDisplayName());
			sqlGenUtil.appendFieldAndValue(fieldList, "StandardFieldType", 2, valueList, field.getFieldType());
			sqlGenUtil.appendFieldAndValue(fieldList, "StandardFieldDisplayOrder", 2, valueList, field.getDisplayOrder());
			sqlGenUtil.appendFieldAndValue(fieldList, "StandardPickedField", 2, valueList, field.isPickable());
			sqlGenUtil.appendFieldAndValue(fieldList, "LongString", 2, valueList, field.getDataDisplayType());
			sqlGenUtil.appendFieldAndValue(fieldList, "FieldDescriptionURL", 1, valueList, field.getDescriptionUrl());
			sqlGenUtil.appendFieldAndValue(fieldList, "DataFieldSearchable", 2, valueList, field.isDataFieldSearchable());
			sqlGenUtil.appendFieldAndValue(fieldList, "DisplayedInThumbnail", 2, valueList, field.isThumbnailOption());
			sqlGenUtil.appendFieldAndValue(fieldList, "Sortable", 2, valueList, field.isSortOption());
			sqlGenUtil.appendFieldAndValue(fieldList, "IsDate", 2, valueList, field.isFuzzyDate());
			sqlGenUtil.appendFieldAndValue(fieldList, "SelectListBehavior", 2, valueList, field.getSelectListBehavior());
			retList.add("INSERT INTO SLSTANDARDFIELDS ("+fieldList+") VALUES ("+valueList+")");
			
			//------------------------------
			//Add any mappings needed for the new field
			//------------------------------
			retList.addAll(generateFieldMapping(template, field, false));
			
			//------------------------------
			//Finally set the thumbnail and sort slots that
			//already hold the new field
			//------------------------------
			checkForThumbSortUpdate(template, field, retList);
		}
	
		//Return the list of query strings that need to be executed
		return(retList);
	}

	/**
	 *	Adds the thumbnail and sort slot updates for the specified field if
	 *	the template lists it among its thumbnail or sort fields
	 *
	 *	@param	field		The field that we're looking to place onto the template
	 *	@param	retList		The list of sql statements to add to, if the sort/thumb updates are needed
	 *
	 */
	protected void checkForThumbSortUpdate(BaseTemplate template, BaseEntityField field, List retList)
	{
		BaseEntityField[] sorts = template.getSortFields();
		BaseEntityField[] thumbs = template.getThumbnailFields();
		
		for (int ix=0; ix<thumbs.length; ix++)
		{
			if (thumbs[ix] != null && thumbs[ix].getID() == field.getID())
			{
				retList.addAll(generateThumbFieldUpdate(template, field, true));
				break;
			}
		}

		for (int ix=0; ix<sorts.length; ix++)
		{
			if (sorts[ix] != null && sorts[ix].getID() == field.getID())
			{
				retList.addAll(generateSortFieldUpdate(template, field, true));
				break;
			}
		}
	}

	/**
	 * Moves produce no statements.
	 */
	protected List getFieldMoveStatements(BaseTemplate template, IEntityFieldEdit fieldDelete)
	{
		List retList = new ArrayList();
		
		//Do nothing

		return(retList);
	}
}
