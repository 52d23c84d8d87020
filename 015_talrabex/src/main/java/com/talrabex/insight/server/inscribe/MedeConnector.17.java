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
 * Builds SQL statement strings for changing, adding and deleting template fields. Each method
 * returns its statements as a list in the order they were built, and some methods combine the
 * lists of others.
 */
public class MedeConnector extends TrinityConnector
{
/**
 * Develop the list of statements necessary to modify a field definition as
 * dictated by the passed in edit.
 *
 * @param template The template that includes the field being changed.
 * @param fieldEdit The field edit specifying the field to change and the
 * property values to set.
 *
 * @return A list of statements required to make the dictated changes to the
 * specified field.
 */
protected List getFieldChangeStatements(BaseTemplate template
				, IEntityFieldEdit fieldEdit)
{
    List fieldStatements = new ArrayList();
    IEntityField targetField = fieldEdit.getTargetField();
    String irFieldFieldSeparator = "";
    StringBuffer irFieldFieldsBuf = new StringBuffer();
    String standardFieldFieldSeparator = "";
    StringBuffer standardFieldFieldsBuf = new StringBuffer();
    String entityFieldFieldSeparator = "";
    StringBuffer entityFieldFieldsBuf = new StringBuffer();

    List propertyChanges = fieldEdit.getPropertyChanges();
    // walk the changes to map them to the appropriate table field values
    for (Iterator itProps = propertyChanges.iterator(); itProps.hasNext();) {
        ITemplateEdit.ITemplatePropertyChange propertyChange = (
                        ITemplateEdit.ITemplatePropertyChange)itProps.next();
        // Property IDs not listed below fall to the default, are logged, and add nothing. String
        // values pass through prepStringForQuery, while integer and boolean values (booleans via
        // getBooleanAsIntValue) are concatenated directly.
        switch (propertyChange.getPropertyID()) {
            case 0: {
                // these fields need the new display order in each table
                irFieldFieldsBuf.append(irFieldFieldSeparator
                        + "DisplayOrder = "  + propertyChange.getIntValue());
                standardFieldFieldsBuf.append(
                        standardFieldFieldSeparator
                        + "StandardFieldDisplayOrder = "
                        + propertyChange.getIntValue());
                break;
            }
            case 1: {
                // these fields require new display names
                String tempDisplayStr
                        = prepStringForQuery(propertyChange.getStringValue());
                irFieldFieldsBuf.append(irFieldFieldSeparator
                        + "DisplayName = "  + tempDisplayStr);
                standardFieldFieldsBuf.append(standardFieldFieldSeparator
                        + "StandardFieldDisplayName = "  + tempDisplayStr);
                break;
            }
            case 2: {
                // these fields require altered names
                String tempNameStr
                        = prepStringForQuery(propertyChange.getStringValue());
                // A name change is written to all three tables, including the entity field's value
                // column name, which property 121 can also set by itself.
                irFieldFieldsBuf.append(irFieldFieldSeparator
                        + "FieldName = "  + tempNameStr);
                standardFieldFieldsBuf.append(standardFieldFieldSeparator
                        + "StandardFieldName = "
                        + tempNameStr);
                entityFieldFieldsBuf.append(entityFieldFieldSeparator
                        + "FieldValueColumnName = "
                        + tempNameStr);
                break;
            }
            case 8: {
                // this only affects the standard fields table
                standardFieldFieldsBuf.append(standardFieldFieldSeparator
                        + "FieldDescriptionURL = "
                        + prepStringForQuery(propertyChange.getStringValue()));
                break;
            }
            case 101: {
                // this only affects the entity fields table
                entityFieldFieldsBuf.append(entityFieldFieldSeparator
                        + "IsRequired = "
                        + propertyChange.getBooleanAsIntValue());
                break;
            }
            // The range is stored as its string form and passed through prepStringForQuery like
            // the other string values.
            case 102: {
                // this only affects the entity fields table
                entityFieldFieldsBuf.append(entityFieldFieldSeparator
                        + "IntegerRange = "
                        + prepStringForQuery(
                                        propertyChange.getIntegerRange()
                                        .toString()));
                break;
            }
            case 103: {
                // this only affects the entity fields table
                entityFieldFieldsBuf.append(entityFieldFieldSeparator
                        + "RepeatValuesAllowed = "
                        + propertyChange.getBooleanAsIntValue());
                break;
            }
            case 104: {
                // this only affects the entity fields table
                entityFieldFieldsBuf.append(entityFieldFieldSeparator
                        + "AlwaysValidateNewValues = "
                        + propertyChange.getBooleanAsIntValue());
                break;
            }
            case 105: {
                // these fields require the new field type
                irFieldFieldsBuf.append(irFieldFieldSeparator
                        + "FieldType = "  + propertyChange.getIntValue());
                standardFieldFieldsBuf.append(standardFieldFieldSeparator
                        + "StandardFieldType = "
                        + propertyChange.getIntValue());
                break;
            }
            case 106: {
                // these fields require the new long string value
                irFieldFieldsBuf.append(irFieldFieldSeparator
                        + "LongString = "  + propertyChange.getIntValue());
                standardFieldFieldsBuf.append(standardFieldFieldSeparator
                        + "LongString = " + propertyChange.getIntValue());
                break;
            }
            case 107: {
                // only the IR table needs this change
                irFieldFieldsBuf.append(irFieldFieldSeparator
                        + "KeywordSearchable = "
                        + propertyChange.getBooleanAsIntValue());
                break;
            }
            case 108: {
                // only the IR table needs this change
                irFieldFieldsBuf.append(irFieldFieldSeparator
                        + "DisplayedInData = "
                        + propertyChange.getBooleanAsIntValue());
                break;
            }
            case 109: {
                // these fields require the new select list behavior
                irFieldFieldsBuf.append(irFieldFieldSeparator
                        + "SelectListBehavior = "
                        + propertyChange.getIntValue());
                standardFieldFieldsBuf.append(standardFieldFieldSeparator
                        + "SelectListBehavior = "
                        + propertyChange.getIntValue());
                break;
            }
            case 110: {
                // only IR table needs this info
                irFieldFieldsBuf.append(irFieldFieldSeparator
                        + "DelimiterType = "
                        + propertyChange.getIntValue());
                break;
            }
            case 111: {
                // the standard fields table needs this info
                standardFieldFieldsBuf.append(standardFieldFieldSeparator
                        + "DisplayedInThumbnail = "
                        + propertyChange.getBooleanAsIntValue());
                break;
            }
            case 112: {
                // only the standard fields table needs this info
                standardFieldFieldsBuf.append(standardFieldFieldSeparator
                        + "Sortable = "
                        + propertyChange.getBooleanAsIntValue());
                break;
            }
            case 113: {
                // entity fields table needs this info
                entityFieldFieldsBuf.append(entityFieldFieldSeparator
                        + "IsValueListAllowed = "
                        + propertyChange.getBooleanAsIntValue());
                break;
            }
            case 114: {
                // entity fields table needs this info
                entityFieldFieldsBuf.append(entityFieldFieldSeparator
                        + "RestrictionLevel = "
                        + propertyChange.getIntValue());
                break;
            }
            case 115: {
                // entity fields table needs this info
                entityFieldFieldsBuf.append(entityFieldFieldSeparator
                        + "MinApprovalToAddNewValue = "
                        + propertyChange.getIntValue());
                break;
            }
            case 116: {
                // entity fields table needs this info
                entityFieldFieldsBuf.append(entityFieldFieldSeparator
                        + "DisplayInRelatedEntities = "
                        + propertyChange.getBooleanAsIntValue());
                break;
            }
            case 117:
                // these fields require the new search pick flag
                irFieldFieldsBuf.append(irFieldFieldSeparator
                        + "SearchPick = "
                        + propertyChange.getBooleanAsIntValue());
                standardFieldFieldsBuf.append(standardFieldFieldSeparator
                        + "StandardPickedField = "
                        + propertyChange.getBooleanAsIntValue());
                break;
            // These cases add whole statements to the result at once. The three UPDATE statements
            // are only built after the loop, so the final order is these special statements in
            // change order, then SLSTANDARDFIELDS, ISENTITYFIELDS and IRFIELDS.
            case 124:
                // this requires a special update to the database
                fieldStatements.addAll(generateThumbFieldUpdate(template
                                , targetField
                                , propertyChange.getBooleanValue()));
                break;
            case 125:
                // this requires a special update to the database
                fieldStatements.addAll(generateSortFieldUpdate(template
                                , targetField
                                , propertyChange.getBooleanValue()));
                break;
            case 118:
                // only the IR table needs the new hierarchy
                irFieldFieldsBuf.append(irFieldFieldSeparator
                        + "HierarchyID = "
                        + propertyChange.getIntValue());
                break;
            case 119:
                irFieldFieldsBuf.append(irFieldFieldSeparator
                        + "HierarchyMode = "
                        + propertyChange.getIntValue());
                break;
            case 120: {
                // these fields require the new table value
                irFieldFieldsBuf.append(irFieldFieldSeparator
                        + "TableID = "
                        + propertyChange.getIntValue());
                entityFieldFieldsBuf.append(entityFieldFieldSeparator
                        + "FieldTableID = "
                        + propertyChange.getIntValue());
                break;
            }
            case 121: {
                // only the entity fields table needs this change
                entityFieldFieldsBuf.append(entityFieldFieldSeparator
                        + "FieldValueColumnName = "
                        + prepStringForQuery(propertyChange.getStringValue()));
                break;
            }
            case 122: {
                // both the IR and standard fields tables need this change
                irFieldFieldsBuf.append(irFieldFieldSeparator
                        + "DataFieldSearchable = "
                        + propertyChange.getBooleanAsIntValue());
                standardFieldFieldsBuf.append(standardFieldFieldSeparator
                        + "DataFieldSearchable = "
                        + propertyChange.getBooleanAsIntValue());
                break;
            }
            case 123: {
                // both the IR and standard fields tables need this change
                irFieldFieldsBuf.append(irFieldFieldSeparator
                        + "IsDate = "
                        + propertyChange.getBooleanAsIntValue());
                standardFieldFieldsBuf.append(standardFieldFieldSeparator
                        + "IsDate = "
                        + propertyChange.getBooleanAsIntValue());
                break;
            }
            // Passing true deletes the field's existing relation rows for this template before its
            // current mappings are inserted again.
            case 126:
                // replace the special field standard mappings
                fieldStatements.addAll(generateFieldMapping(template
                                , targetField
                                , true));
                break;
            default: {
                debugOut("Unknown field edit encountered: "
                                        + propertyChange.getPropertyID());
                // do nothing with these
            }
        }
        // Each separator starts empty and becomes ", " only once its own buffer holds text. So the
        // first assignment in each SET list has no leading comma and every later one has one. The
        // checks run after every change, and a change that wrote nothing to a buffer leaves that
        // buffer's separator unchanged. For example, display order 3 followed by sortable true
        // gives "StandardFieldDisplayOrder = 3, Sortable = 1".
        if (standardFieldFieldSeparator.equals("")
                && standardFieldFieldsBuf.length() > 0) {
            standardFieldFieldSeparator = ", ";
        }
        if (entityFieldFieldSeparator.equals("")
                && entityFieldFieldsBuf.length() > 0) {
            entityFieldFieldSeparator = ", ";
        }
        if (irFieldFieldSeparator.equals("")
                && irFieldFieldsBuf.length() > 0) {
            irFieldFieldSeparator = ", ";
        }
    }
    // Each table gets at most one UPDATE carrying all of its changes, and only when at least one
    // change touched that table. An edit with no recognised changes returns an empty list.
    if (standardFieldFieldsBuf.length() != 0) {
        // we have some updates for the standard fields table
        fieldStatements.add(
                "UPDATE SLSTANDARDFIELDS"
                        + " SET " + standardFieldFieldsBuf.toString()
                + " WHERE StandardFieldID"
                        +  " = " + targetField.getID());
    }
    if (entityFieldFieldsBuf.length() != 0) {
        // we have some updates for the entity fields table
        fieldStatements.add(
                "UPDATE ISENTITYFIELDS"
                        + " SET " + entityFieldFieldsBuf.toString()
                + " WHERE FieldID"
                        +  " = " + targetField.getID());
    }
    if (irFieldFieldsBuf.length() != 0) {
        // we have some updates for the IR fields table
        fieldStatements.add(
                "UPDATE IRFIELDS"
                        + " SET " + irFieldFieldsBuf.toString()
                + " WHERE FieldID = "
                        + targetField.getID());
    }
    return fieldStatements;
}
//-----------------------------------------------------------------------------
/**
 * Develop the list of statements necessary to change a field being added as
 * to a sort display option.
 *
 * @param template The template that includes the field being changed.
 * @param targetField The field to add as a sort option.
 * @param shouldBeSet Whether or not we are trying to set or clear the
 * status of the field as a sort option.
 *
 * @return A list of statements required to make the dictated changes to the
 * specified field.
 */
protected List generateSortFieldUpdate(BaseTemplate template
                , IEntityField targetField, boolean shouldBeSet)
{
    // "Sort" becomes the column prefix, giving columns such as Sort1FieldID.
    return generateFieldThumbSortUpdate(template.getSortFields()
                , template
                , "Sort"
                , targetField
                , shouldBeSet);
}
//-----------------------------------------------------------------------------
/**
 * Develop the list of statements necessary to change a field being added as
 * to a thumbnail display option.
 *
 * @param template The template that includes the field being changed.
 * @param targetField The field to add as a thumbnail option.
 * @param shouldBeSet Whether or not we are trying to set or clear the
 * status of the field as a thumbnail option.
 *
 * @return A list of statements required to make the dictated changes to the
 * specified field.
 */
protected List generateThumbFieldUpdate(BaseTemplate template
                , IEntityField targetField, boolean shouldBeSet)
{
    // "Thumbnail" becomes the column prefix, giving columns such as Thumbnail1FieldID.
    return generateFieldThumbSortUpdate(template.getThumbnailFields()
                , template
                , "Thumbnail"
                , targetField
                , shouldBeSet);
}
//-----------------------------------------------------------------------------
/**
 * Develop the list of statements necessary to change a field being added as
 * to a thumbnail or sort option.
 *
 * @param fields The current list of fields that are already displayed as the
 * sort or thumbnail option fields.
 * @param template The template that includes the field.
 * @param fieldValueCode Either the value used to represent the thumb fields or
 * sort fields as columns when querying the database.
 * @param targetField The field to add or remove as a sort or thumbnail option.
 * @param shouldBeSet Whether or not we are trying to set or clear the
 * status of the field as a sort or thumbnail option.
 *
 * @return A list of statements required to make the dictated changes to the
 * specified field.
 */
protected List generateFieldThumbSortUpdate(BaseEntityField[] fields
                , BaseTemplate template
                , String fieldValueCode
                , IEntityField targetField
                , boolean shouldBeSet)
{
    // Statements target this template's SLSTANDARDSSTARTUP row. The position in fields decides the
    // numbered column, so the array order must match the slot columns.
    List statements = new ArrayList();
    if (shouldBeSet) {
        // we want to set it
        int targetFieldID = targetField.getID();
        // only the first display slot holding this field is updated
        for (int curField = 0; curField < fields.length; curField++) {
            // Null slots are skipped. If no slot already holds the target ID, no statement is
            // produced, so setting a field that is not in the array changes nothing. The column is
            // the prefix plus the one-based slot index; for example, "Thumbnail" with array index
            // 1 gives Thumbnail2FieldID.
            if (fields[curField] != null
                    && fields[curField].getID() == targetFieldID) {
                statements.add("UPDATE SLSTANDARDSSTARTUP"
                                + " SET " + fieldValueCode + (curField + 1)
                                + "FieldID = " + targetFieldID
                        + " WHERE StandardID = " + template.getTemplateID());
                break;
            }
        }
    } else {
        // we are trying to remove the field from the sort/thumb display fields
        for (int curField = 0; curField < fields.length; curField++) {
            // Clearing emits one UPDATE per slot instead of searching the array. Each statement
            // writes -1 only where that slot currently holds the target field ID. Slots holding
            // other fields are left as they are, and a field sitting in several slots is cleared
            // from all of them. Three sort slots give statements on Sort1FieldID, Sort2FieldID and
            // Sort3FieldID.
            statements.add("UPDATE SLSTANDARDSSTARTUP"
                                + " SET " + fieldValueCode + (curField + 1)
                                    + "FieldID = -1"
                        + " WHERE "
                                + fieldValueCode + (curField + 1) + "FieldID"
                                + " = " + targetField.getID()
                        + " and StandardID = " + template.getTemplateID());
        }
    }
    return statements;
}
//-----------------------------------------------------------------------------
/**
 * Develop the list of statements necessary to set up template field mappings
 * for a special field not previously existing in the template standard.
 *
 * @param template The template that includes the field being changed.
 * @param targetField The field being mapped.
 * @param shouldClear Whether or not to clear existing mappings before adding
 * the new ones.
 *
 * @return A list of statements required to make the dictated changes to the
 * specified field.
 */
protected List generateFieldMapping(BaseTemplate template
                , IEntityField targetField, boolean shouldClear)
{
    List statements = new ArrayList();
    // The delete is placed before the inserts in the same list, so rows already present for this
    // template and field are removed before the new ones are added. A caller adding a brand new
    // field passes false, since there are no rows to remove.
    if (shouldClear) {
        // clear the existing special field mapping entries
        statements.add(
                "DELETE FROM SLFIELDSTANDARDRELATION"
                    + " WHERE StandardID = "
                                       + template.getTemplateID()
                    + " AND StandardFieldID = "
                                       + targetField.getID());
    }
    // generate the insertions for adding this field
    SqlQueryGenerator queryUtil = getQueryGeneratorUtil();
    int[] mappedStandards = targetField.getStandardsWithMappings();
    FieldMapping currentMapping;
    StringBuffer currColumns;
    StringBuffer currValues;
    List mappings;
    // One INSERT is produced per mapping of each standard the field maps to. A field with no
    // mapped standards, or with empty mapping lists, yields no insertions, only the delete when
    // shouldClear is true.
    for (int currStandard = 0
                ; currStandard < mappedStandards.length; currStandard++) {
        // cycle through all the mappings for each standard to which this field
        // has mappings
        mappings = targetField.getFieldMappings(
                                            mappedStandards[currStandard]);
        for (int currMapping = 0; currMapping < mappings.size()
                    ; currMapping++) {
            // cycle through the active field mappings
            currentMapping = (FieldMapping)mappings.get(currMapping);
            // Fresh buffers for each mapping keep one INSERT's columns and values out of the next.
            currColumns = new StringBuffer();
            currValues = new StringBuffer();
            // append the mapping values (type 2 is integer, 1 is string)
            queryUtil.appendFieldAndValue(currColumns
                                    , "StandardID"
                                    , 2
                                    , currValues
                                    , template.getTemplateID());
            queryUtil.appendFieldAndValue(currColumns
                                    , "StandardName"
                                    , 1
                                    , currValues
                                    , template.getTemplateName());
            queryUtil.appendFieldAndValue(currColumns
                                    , "StandardFieldID"
                                    , 2
                                    , currValues
                                    , targetField.getID());
            queryUtil.appendFieldAndValue(currColumns
                                    , "MappingStandardName"
                                    , 1
                                    , currValues
                                    , currentMapping.getFieldStandardName());
            queryUtil.appendFieldAndValue(currColumns
                                    , "MappingStandardFieldID"
                                    , 2
                                    , currValues
                                    , currentMapping.getFieldID());
            statements.add("INSERT INTO SLFIELDSTANDARDRELATION"
                                + " (" + currColumns.toString()
                            + ") VALUES ("
                                + currValues.toString()
                            + ")");
        }
    }
    return statements;
}
//-----------------------------------------------------------------------------
/**
 * Develop the list of statements necessary to delete a field from the
 * appropriate tables.
 *
 * @param template The template from which we are copying.
 * @param fieldEdit The field edit holding the info about the field to
 * delete.
 *
 * @return A list of statements required to make the dictated change.
 */
protected List getFieldDeleteStatements(BaseTemplate template
                , IEntityFieldEdit fieldEdit) {
    List deleteStates = new ArrayList();
    // we want the more specific view of the field
    BaseEntityField targetField
                        = (BaseEntityField)fieldEdit.getTargetField();
    int fieldID = targetField.getID();
    // clear any static thumb/sort entries for this field
    deleteStates.addAll(generateThumbFieldUpdate(template, targetField, false));
    deleteStates.addAll(generateSortFieldUpdate(template, targetField, false));
    // remove the field's entries from the IRLINKFIELDS table
    deleteStates.add("DELETE FROM IRLINKFIELDS"
                            + " WHERE FieldID"
                            + " = " + fieldID);
    // remove the entries from the IRINITIALSEARCHCRITERIA table
    deleteStates.add(
                "DELETE FROM IRINITIALSEARCHCRITERIA"
                + " WHERE FieldID"
                    + " = " + fieldID);
    // remove any changes associated with the field
    deleteStates.add(
                "DELETE FROM IRENTITYCHANGES"
                + " WHERE FieldID"
                    + " = " + fieldID);
    // remove the field from the fields table
    deleteStates.add(
                "DELETE FROM ISENTITYFIELDS"
                + " WHERE FieldID = "
                        + fieldID);
    // remove the field from the IRFIELDS table
    deleteStates.add(
                "DELETE FROM IRFIELDS"
                + " WHERE FieldID = "
                        + fieldID);
    // remove the field to special field standard mappings
    deleteStates.add(
                "DELETE FROM SLFIELDSTANDARDRELATION"
                + " WHERE StandardFieldID = "
                        + fieldID
                + " AND StandardID = "
                        + template.getTemplateID());
    // Like the relation delete above, this one is limited to the current template by StandardID.
    // The ISENTITYFIELDS and IRFIELDS deletes match on FieldID alone.
    deleteStates.add(
                "DELETE FROM SLSTANDARDFIELDS"
                + " WHERE StandardFieldID"
                        + " = " + fieldID
                + " AND StandardID = "
                        + template.getTemplateID());
    return deleteStates;
}
//-----------------------------------------------------------------------------
/**
 * Develop the list of statements necessary to copy a field of the appropriate
 * type into this template.
 *
 * @param template The template to which we are adding this entity.
 * @param fieldAdd The field edit holding the info about the field to
 * add to this template.
 *
 * @return A list of statements required to make the dictated change.
 */
protected List getFieldAddStatements(BaseTemplate template
                , IEntityFieldEdit fieldAdd)
{
    List addStatements = new ArrayList();
    // we want the more specific view of the field
    BaseEntityField targetField = (BaseEntityField)fieldAdd.getTargetField();
    // set the value for the template element id from the DB
    if (!setTemplateElementID(getDatabaseConnector(), targetField)) {
        return addStatements;
    }
    StringBuffer entitiesColumns = new StringBuffer();
    StringBuffer entitiesValues = new StringBuffer();
    StringBuffer irFieldFields = new StringBuffer();
    StringBuffer irFieldValues = new StringBuffer();
    StringBuffer standardFieldColumns = new StringBuffer();
    StringBuffer standardFieldValues = new StringBuffer();
    SqlQueryGenerator queryUtil = getQueryGeneratorUtil();
    BaseEntityType currFieldGroup
                        = (BaseEntityType)targetField.getParentEntityType();
    IntegerRange intRange = targetField.getIntegerRange();
    int fieldGroupID = currFieldGroup.getID();
    // append the entity fields values and construct the appropriate statement
    // determine the appropriate entity type for entity field mappings based
    // on whether the template is a personal collection template
    int primaryEntityTypeID = template.getPrimaryEntityType().getID();
    // Personal collection templates attach the entity field row to the template's primary entity
    // type. All other templates attach it to the field's own group.
    int entityFieldEntityTypeId =
        (template.isPersonalCollectionTemplate() ?
                    primaryEntityTypeID : fieldGroupID);
    // add all of the mappings to the entity fields table
    // (type 2 is integer, 1 is string)
    queryUtil.appendFieldAndValue(entitiesColumns
                            , "EntityTypeID"
                            , 2
                            , entitiesValues
                            , entityFieldEntityTypeId);
    queryUtil.appendFieldAndValue(entitiesColumns
                            , "FieldID"
                            , 2
                            , entitiesValues
                            , targetField.getID());
    // A newly added field row always starts with JoinID 0.
    queryUtil.appendFieldAndValue(entitiesColumns
                            , "JoinID"
                            , 2
                            , entitiesValues
                            , 0);
    queryUtil.appendFieldAndValue(entitiesColumns
                            , "RestrictionLevel"
                            , 2
                            , entitiesValues
                            , targetField.getRestrictionLevel());
    queryUtil.appendFieldAndValue(entitiesColumns
                            , "IsRequired"
                            , 2
                            , entitiesValues
                            , targetField.isRequired());
    // A field without an integer range is written as an empty string.
    queryUtil.appendFieldAndValue(entitiesColumns
                            , "IntegerRange"
                            , 1
                            , entitiesValues
                            , intRange == null ? "" : intRange.toString());
    queryUtil.appendFieldAndValue(entitiesColumns
                            , "IsValueListAllowed"
                            , 2
                            , entitiesValues
                            , targetField.isValueListAllowed());
    queryUtil.appendFieldAndValue(entitiesColumns
                            , "MinApprovalToAddNewValue"
                            , 2
                            , entitiesValues
                            , targetField.getMinApprovalToAddValue());
    queryUtil.appendFieldAndValue(entitiesColumns
                            , "RepeatValuesAllowed"
                            , 2
                            , entitiesValues
                            , targetField.isAllowRepeatingValues());
    queryUtil
            .appendFieldAndValue(entitiesColumns
                            , "DisplayInRelatedEntities"
                            , 2
                            , entitiesValues
                            , targetField.isDisplayInRelatedEntities());
    queryUtil.appendFieldAndValue(entitiesColumns
                            , "AlwaysValidateNewValues"
                            , 2
                            , entitiesValues
                            , targetField.isUseUniqueValues());
    // clear the hierarchy information from the entity fields table
    queryUtil.appendFieldAndValue(entitiesColumns
                            , "HierarchyIDColumnName"
                            , 1
                            , entitiesValues, "");
    queryUtil.appendFieldAndValue(entitiesColumns
                            , "HierarchyNodeIDColumnName"
                            , 1
                            , entitiesValues, "");
    // set the field table info
    queryUtil.appendFieldAndValue(entitiesColumns
                            , "FieldTableID"
                            , 2
                            , entitiesValues
                            , currFieldGroup.getTableID());
    queryUtil.appendFieldAndValue(entitiesColumns
                            , "FieldValueColumnName"
                            , 1
                            , entitiesValues
                            , targetField.getName());
    addStatements.add("INSERT INTO ISENTITYFIELDS"
                            + " (" + entitiesColumns.toString()
                        + ") VALUES ("
                        + entitiesValues.toString()
                        + ")");
    // append all of the mappings to the ir fields table
    queryUtil.appendFieldAndValue(irFieldFields
                            , "FieldID"
                            , 2
                            , irFieldValues
                            , targetField.getID());
    queryUtil.appendFieldAndValue(irFieldFields
                            , "FieldGroupID"
                            , 2
                            , irFieldValues
                            , currFieldGroup.getID());
    queryUtil.appendFieldAndValue(irFieldFields
                            , "DisplayName"
                            , 1
                            , irFieldValues
                            , targetField.getDisplayName());
    queryUtil.appendFieldAndValue(irFieldFields
                            , "FieldName"
                            , 1
                            , irFieldValues
                            , targetField.getName());
    queryUtil.appendFieldAndValue(irFieldFields
                            , "FieldType"
                            , 2
                            , irFieldValues
                            , targetField.getFieldType());
    queryUtil.appendFieldAndValue(irFieldFields
                            , "DelimiterType"
                            , 2
                            , irFieldValues
                            , targetField.getDelimiterType());
    queryUtil.appendFieldAndValue(irFieldFields
                            , "DisplayOrder"
                            , 2
                            , irFieldValues
                            , targetField.getDisplayOrder());
    queryUtil.appendFieldAndValue(irFieldFields
                            , "DataFieldSearchable"
                            , 2
                            , irFieldValues
                            , targetField.isDataFieldSearchable());
    queryUtil.appendFieldAndValue(irFieldFields
                            , "KeywordSearchable"
                            , 2
                            , irFieldValues
                            , targetField.isKeywordSearchable());
    queryUtil.appendFieldAndValue(irFieldFields
                            , "DisplayedInData"
                            , 2
                            , irFieldValues
                            , targetField.isDisplayedInData());
    queryUtil.appendFieldAndValue(irFieldFields
                            , "SearchPick"
                            , 2
                            , irFieldValues
                            , targetField.isPickable());
    queryUtil.appendFieldAndValue(irFieldFields
                            , "LongString"
                            , 2
                            , irFieldValues
                            , targetField.getDataDisplayType());
    queryUtil.appendFieldAndValue(irFieldFields
                            , "IsDate"
                            , 2
                            , irFieldValues
                            , targetField.isFuzzyDate());
    queryUtil.appendFieldAndValue(irFieldFields
                            , "HierarchyMode"
                            , 2
                            , irFieldValues
                            , targetField.getHierarchyMode());
    int hierarchyID = 0;
    // The hierarchy is looked up only when the mode is nonzero; with mode 0 the HierarchyID column
    // is written as 0.
    if (targetField.getHierarchyMode() != 0) {
        hierarchyID = getHierarchyID(
                                targetField.getHierarchy());
    }
    queryUtil.appendFieldAndValue(irFieldFields
                            , "HierarchyID"
                            , 2
                            , irFieldValues
                            , hierarchyID);
    queryUtil.appendFieldAndValue(irFieldFields
                            , "SelectListBehavior"
                            , 2
                            , irFieldValues
                            , targetField.getSelectListBehavior());
    queryUtil.appendFieldAndValue(irFieldFields
                            , "TableID"
                            , 2
                            , irFieldValues
                            , currFieldGroup.getTableID());
    addStatements.add("INSERT INTO IRFIELDS"
                        + " (" + irFieldFields.toString()
                        + ") VALUES ("
                        + irFieldValues.toString()
                        + ")");
    // add all of the mappings to the standard fields table
    queryUtil.appendFieldAndValue(standardFieldColumns
                        , "StandardID"
                        , 2
                        , standardFieldValues
                        , template.getTemplateID());
    queryUtil.appendFieldAndValue(standardFieldColumns
                        , "StandardName"
                        , 1
                        , standardFieldValues
                        , template.getTemplateName());
    queryUtil.appendFieldAndValue(standardFieldColumns
                        , "StandardFieldID"
                        , 2
                        , standardFieldValues
                        , targetField.getID());
    queryUtil.appendFieldAndValue(standardFieldColumns
                        , "StandardFieldName"
                        , 1
                        , standardFieldValues
                        , targetField.getName());
    queryUtil.appendFieldAndValue(standardFieldColumns
                        , "StandardFieldDisplayName"
                        , 1
                        , standardFieldValues
                        , targetField.getDisplayName());
    queryUtil.appendFieldAndValue(standardFieldColumns
                        , "StandardFieldType"
                        , 2
                        , standardFieldValues
                        , targetField.getFieldType());
    queryUtil.appendFieldAndValue(standardFieldColumns
                        , "StandardFieldDisplayOrder"
                        , 2
                        , standardFieldValues
                        , targetField.getDisplayOrder());
    queryUtil.appendFieldAndValue(standardFieldColumns
                        , "StandardPickedField"
                        , 2
                        , standardFieldValues
                        , targetField.isPickable());
    queryUtil.appendFieldAndValue(standardFieldColumns
                        , "LongString"
                        , 2
                        , standardFieldValues
                        , targetField.getDataDisplayType());
    queryUtil.appendFieldAndValue(standardFieldColumns
                        , "FieldDescriptionURL"
                        , 1
                        , standardFieldValues
                        , targetField.getDescriptionUrl());
    queryUtil.appendFieldAndValue(standardFieldColumns
                        , "DataFieldSearchable"
                        , 2
                        , standardFieldValues
                        , targetField.isDataFieldSearchable());
    queryUtil.appendFieldAndValue(standardFieldColumns
                        ,
                        "DisplayedInThumbnail"
                        , 2
                        , standardFieldValues
                        , targetField.isThumbnailOption());
    queryUtil.appendFieldAndValue(standardFieldColumns
                        , "Sortable"
                        , 2
                        , standardFieldValues
                        , targetField.isSortOption());
    queryUtil.appendFieldAndValue(standardFieldColumns
                        , "IsDate"
                        , 2
                        , standardFieldValues
                        , targetField.isFuzzyDate());
    queryUtil.appendFieldAndValue(standardFieldColumns
                        , "SelectListBehavior"
                        , 2
                        , standardFieldValues
                        , targetField.getSelectListBehavior());
    // The three base rows are built in the order entity fields, IR fields, standard fields.
    // Mapping inserts and any thumb or sort slot updates are appended after them, so they follow
    // the field rows in the list.
    addStatements.add("INSERT INTO SLSTANDARDFIELDS"
                        + " (" + standardFieldColumns.toString()
                        + ") VALUES ("
                        + standardFieldValues.toString()
                        + ")");
    // add any entries for special field to standard mappings needed
    addStatements.addAll(
                generateFieldMapping(template, targetField, false));
    // add the field to thumb or sort display lists if necessary
    checkForThumbSortUpdate(template, targetField, addStatements);
    return addStatements;
}
//-----------------------------------------------------------------------------
}
