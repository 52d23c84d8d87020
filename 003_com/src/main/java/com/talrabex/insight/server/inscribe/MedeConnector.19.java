package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseEntityType;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.IEntityFieldEdit;
import com.talrabex.insight.core.util.IntegerRange;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns template field edits into SQL INSERT statements for the ISEntityFields, IRFields and
 * SLStandardFields tables.
 */
public class MedeConnector extends TrinityConnector
{
	/**
	 * Builds the SQL statements for the field that was added to the template.
	 * Inserts a record in the ISEntityFields, IRFields and SLStandardFields
	 * tables based on the given field, and checks to see if the field is
	 * also a thumnail or a sort field on the template.
	 *
	 * @param template   the BaseTemplate the field is being added to
	 * @param fieldAdd   an IEntityFieldEdit containing information about the
	 *                   field that was added
	 *
	 * @return  a List of SQL statements to execute
	 */
	protected List getFieldAddStatements(BaseTemplate template, IEntityFieldEdit fieldAdd)
	{
		// create the List to be returned
		List retList = new ArrayList();

		// get the field that was added
		BaseEntityField newField = (BaseEntityField) fieldAdd.getTargetField();

		// assign a constant temp ID to the field
		if (setTemplateElementID(getDatabaseConnector(), newField))  // if field assigned constant temp ID
		{
			// create the Strings to hold the fieldList and the valueList
			StringBuffer fieldList = new StringBuffer();
			StringBuffer valueList = new StringBuffer();

			// get the SqlQueryGenerator utility for convenience
			SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

			// append an insert statement into the ISEntityFields table for this field
			fieldList = new StringBuffer();
			valueList = new StringBuffer();

			// get the field & type & range, and the type ID to use
			BaseEntityField field = (BaseEntityField) fieldAdd.getTargetField();
			BaseEntityType type = (BaseEntityType) field.getParentEntityType();
			IntegerRange intRange = field.getIntegerRange();

			// personal collection templates use the primary entity type's ID instead of the field's type ID
			int primaryTypeID = template.getPrimaryEntityType().getID();
			// Only EntityTypeID switches to the primary entity type for personal collection
			// templates. FieldGroupID and both table IDs below still come from the field's own
			// parent type.
			int typeID = template.isPersonalCollectionTemplate()? primaryTypeID : type.getID();

			// add the standard field info (value type 2 for numeric values, 1 for string values)
			sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2, valueList, typeID);
			// All three inserts use this same field ID, and checkForThumbSortUpdate matches
			// thumbnail and sort entries on it, so the values must stay in step.
			sqlGenUtil.appendFieldAndValue(fieldList, "FieldID", 2, valueList, field.getID());
			sqlGenUtil.appendFieldAndValue(fieldList, "JoinID", 2, valueList, 0);
			sqlGenUtil.appendFieldAndValue(fieldList, "RestrictionLevel", 2, valueList, field.getRestrictionLevel());
			sqlGenUtil.appendFieldAndValue(fieldList, "IsRequired", 2, valueList, field.isRequired());
			// A field with no integer range is stored as an empty string rather than a null column
			// value.
			sqlGenUtil.appendFieldAndValue(fieldList, "IntegerRange", 1, valueList, intRange == null? "" : intRange.toString());
			sqlGenUtil.appendFieldAndValue(fieldList, "IsValueListAllowed", 2, valueList, field.isValueListAllowed());
			sqlGenUtil.appendFieldAndValue(fieldList, "MinApprovalToAddNewValue", 2, valueList, field.getMinApprovalToAddValue());
			sqlGenUtil.appendFieldAndValue(fieldList, "RepeatValuesAllowed", 2, valueList, field.isAllowRepeatingValues());
			sqlGenUtil.appendFieldAndValue(fieldList, "DisplayInRelatedEntities", 2, valueList, field.isDisplayInRelatedEntities());
			sqlGenUtil.appendFieldAndValue(fieldList, "AlwaysValidateNewValues", 2, valueList, field.isUseUniqueValues());
			sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyIDColumnName", 1, valueList, "");
			sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyNodeIDColumnName", 1, valueList, "");
			sqlGenUtil.appendFieldAndValue(fieldList, "FieldTableID", 2, valueList, type.getTableID());
			sqlGenUtil.appendFieldAndValue(fieldList, "FieldValueColumnName", 1, valueList, field.getName());

			// add the full statement for insertion into the ISEntityFields table
			retList.add("INSERT INTO ISENTITYFIELDS (" + fieldList + ") VALUES (" + valueList + ")");

			// append an insert statement into the IRFields table for this field
			fieldList = new StringBuffer();
			valueList = new StringBuffer();

			sqlGenUtil.appendFieldAndValue(fieldList, "FieldID", 2, valueList, field.getID());
			// This is the field's own parent type ID even when the template is a personal
			// collection template.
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
			// getHierarchyID is only called when HierarchyMode is non-zero. With mode 0,
			// getHierarchy() is never read and HierarchyID is stored as 0.
			sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyID", 2, valueList, field.getHierarchyMode() == 0? 0 : getHierarchyID(field.getHierarchy()));
			sqlGenUtil.appendFieldAndValue(fieldList, "SelectListBehavior", 2, valueList, field.getSelectListBehavior());
			sqlGenUtil.appendFieldAndValue(fieldList, "TableID", 2, valueList, type.getTableID());

			// add the full statement for insertion into the IRFields table
			retList.add("INSERT INTO IRFIELDS (" + fieldList + ") VALUES (" + valueList + ")");

			// append an insert statement into the SLStandardFields table for this field
			fieldList = new StringBuffer();
			valueList = new StringBuffer();

			// insert all appropriate field info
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
			// These two columns record the field's own thumbnail and sort options. Membership in
			// the template's thumbnail and sort lists is handled separately by
			// checkForThumbSortUpdate.
			sqlGenUtil.appendFieldAndValue(fieldList, "DisplayedInThumbnail", 2, valueList, field.isThumbnailOption());
			sqlGenUtil.appendFieldAndValue(fieldList, "Sortable", 2, valueList, field.isSortOption());
			sqlGenUtil.appendFieldAndValue(fieldList, "IsDate", 2, valueList, field.isFuzzyDate());
			sqlGenUtil.appendFieldAndValue(fieldList, "SelectListBehavior", 2, valueList, field.getSelectListBehavior());

			// add the full statement for insertion into the SLStandardFields table
			retList.add("INSERT INTO SLSTANDARDFIELDS (" + fieldList + ") VALUES (" + valueList + ")");

			// also save any mappings for the marked subfields
			List mapList = generateFieldMapping(template, field, false);

			// add the SL parent/child mapping statements if necessary
			retList.addAll(mapList);

			// check if this field is now also a thumbnail or sort field for this template
			checkForThumbSortUpdate(template, field, retList);

		}   // end if field assigned constant temp ID

		// return the results
		return retList;

	}   // end getFieldAddStatements()

	/**
	* Checks to see if the given field should be added to the
	* ISThumbField or ISSortField tables for the given template.
	*
	* @param template  the BaseTemplate the field is being added to
	* @param field     the BaseEntityField containing information about the
	*                  field that was added
	* @param retList   a List of SQL statements to add the update statements to
	*/
	protected void checkForThumbSortUpdate(BaseTemplate template, BaseEntityField field, List retList)
	{
		// Both arrays may hold null entries, which are skipped. The field is matched by ID, not by
		// object identity.
		BaseEntityField sorts[] = template.getSortFields();
		BaseEntityField thumbs[] = template.getThumbnailFields();

		// see if the most recent field is also in the array of thumbs
		for (int ix = 0; ix < thumbs.length; ix++)
		{
			if ((thumbs[ix] != null) && (thumbs[ix].getID() == field.getID()))
			{
				// The added field is passed, not the array entry. The break means at most one
				// thumbnail update is added even if the ID appears more than once.
				retList.addAll(generateThumbFieldUpdate(template, field, true));
				break;
			}
		}

		// see if the most recent field is also in the array of sorts
		for (int ix = 0; ix < sorts.length; ix++)
		{
			if ((sorts[ix] != null) && (sorts[ix].getID() == field.getID()))
			{
				// Sort statements always follow any thumbnail statements in retList, and at most
				// one sort update is added per call.
				retList.addAll(generateSortFieldUpdate(template, field, true));
				break;
			}
		}

	}   // end checkForThumbSortUpdate()

	protected List getFieldMoveStatements(BaseTemplate template, IEntityFieldEdit fieldMove)
	{
		List retList = new ArrayList();
		return retList;
	}
}
