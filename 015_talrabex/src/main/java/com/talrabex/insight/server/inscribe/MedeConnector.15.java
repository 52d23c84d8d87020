/*
 * Saves a new catalog template (a standard) by building a list of SQL INSERT statements for the
 * template, its linked entity types, their fields and their field mappings, then running them in
 * one batch. Before any SQL is built, the save checks that the template is still temporary, has a
 * primary entity type and has a name not already in use, and then obtains permanent IDs. Each
 * public method gets its own database connector and closes it before returning. Two read methods
 * list the existing standard names and the collections whose native standard is a given template
 * ID.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseEntityType;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.BaseTemplateElement;
import com.talrabex.insight.core.util.IntegerRange;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/** A backend connector interface for collection builder and editor data.
 */
public class MedeConnector extends TrinityConnector {
    /** Save a Standard to the database.
    */
    public boolean saveCatalogTemplate(BaseTemplate template) {
        // The connector is used for ID assignment and the final batch, and the finally block
        // closes it on every path, including the early false returns.
        DatabaseConnector dbConnector = getDatabaseConnector();

        try {
            // A template that is no longer temporary is treated as already saved, and one without
            // a primary entity type cannot be saved because the loop below reads that type's ID.
            if (!template.isTemporary() || template.getPrimaryEntityType() == null) {
                // The template is already saved or isn't ready to be saved.
                return false;
            }

            // The name check runs against every row of SLSTANDARDSLOOKUP, so a match is exact and
            // case-sensitive as far as the Set lookup goes; any failure inside getAllStandardNames
            // makes this call throw and lands in the catch block.
            if (getAllStandardNames().contains(template.getTemplateName())) {
                // The standard name already exists.
                return false;
            }

            // Get an new ID for the template.
            template.setTemplateID(getNextFieldStandardID());

            // isTemporary is checked again here because a new ID that could not be obtained leaves
            // the template in the same temporary state that the first check looked for.
            if (template.isTemporary()) {
                // There was an error getting the new ID.  It's still
                // set to it's temporary value.
                return false;
            }

            // If we're at this point the template has a non-temporary
            // ID but might not have all temporary ID's.

            int templateID = template.getTemplateID();
            // Entity types and fields need permanent IDs before the INSERT rows are built, since
            // those IDs are written into several tables and used as foreign keys between them.
            if (!createEntityTypeAndFieldIDs(dbConnector, template)) {
                // There was an error getting new ID's.
                // Let's reset the Standard ID back to -1.
                template.setTemplateID(-1);
                // Putting the template ID back to -1 leaves the template temporary again, so the
                // first check lets a later call try the save once more.
                return false;
            }

            // Display orders are computed before the rows are built, because the entity type,
            // field group, field and standard-field rows all read getDisplayOrder.
            template.calculateDisplayOrders();

            // All statements are collected and run as one batch.
            List sqlStatements = new ArrayList();
            // colBuf holds the comma-joined column list and valBuf the matching values; the code
            // replaces both with new buffers for each INSERT so that columns from different tables
            // never mix.
            StringBuffer colBuf;
            StringBuffer valBuf;

            colBuf = new StringBuffer();
            valBuf = new StringBuffer();
            SqlQueryGenerator qgUtil = getQueryGeneratorUtil();
            qgUtil.appendFieldAndValue(colBuf, "StandardID", 2, valBuf, templateID);
            qgUtil.appendFieldAndValue(colBuf, "Standard_Type", 2, valBuf, 1);
            qgUtil.appendFieldAndValue(colBuf, "StandardName", 1, valBuf, template.getTemplateName());
            // The parent standard is the template itself, so a new template is written as its own
            // parent.
            qgUtil.appendFieldAndValue(colBuf, "ParentStandardID", 2, valBuf, templateID);
            qgUtil.appendFieldAndValue(colBuf, "Version", 1, valBuf, template.getVersion());
            qgUtil.appendFieldAndValue(colBuf, "Version_Info", 1, valBuf, template.getVersionInfo());
            qgUtil.appendFieldAndValue(colBuf, "StandardDescriptionURL", 1, valBuf, template.getDescriptionURL());
            qgUtil.appendFieldAndValue(colBuf, "IsTemplate", 2, valBuf, true);
            qgUtil.appendFieldAndValue(colBuf, "IsPCTemplate", 2, valBuf, template.isPersonalCollectionTemplate());
            qgUtil.appendFieldAndValue(colBuf, "IsPublishedTemplate", 2, valBuf, template.isPublished());
            // The creation time is taken when the row is built, not when the batch runs.
            qgUtil.appendFieldAndValue(colBuf, "CreatedTimestamp", 1, valBuf, (new SimpleDate().get()));

            // The lookup row is added first, so in the batch the template's standard row comes
            // before every row that refers to its StandardID.
            sqlStatements.add("INSERT INTO SLSTANDARDSLOOKUP (" + colBuf + ") VALUES (" + valBuf + ")");

            colBuf = new StringBuffer();
            valBuf = new StringBuffer();
            qgUtil.appendFieldAndValue(colBuf, "StandardID", 2, valBuf, templateID);
            qgUtil.appendFieldAndValue(colBuf, "CreateThumbCache", 2, valBuf, 1);
            BaseEntityField[] thumbFields = template.getThumbnailFields();
            BaseEntityField[] sortFields = template.getSortFields();
            // The loop reads four slots from each array, so both getThumbnailFields and
            // getSortFields must return at least four elements; an empty slot becomes -1. For
            // example, thumbnail fields {field 12, null, null, null} give Thumbnail1FieldID 12 and
            // Thumbnail2FieldID to Thumbnail4FieldID all -1.
            for (int i = 0; i < 4; i++) {
                qgUtil.appendFieldAndValue(colBuf, "Thumbnail" + (i + 1) + "FieldID", 2, valBuf,
                                           (thumbFields[i] == null) ? -1 : thumbFields[i].getID());
                qgUtil.appendFieldAndValue(colBuf, "Sort" + (i + 1) + "FieldID", 2, valBuf,
                                           (sortFields[i] == null) ? -1 : sortFields[i].getID());
            }

            sqlStatements.add("INSERT INTO SLSTANDARDSSTARTUP (" + colBuf + ") VALUES (" + valBuf + ")");

            // Each linked entity type adds its own group of rows, and the statements come out in
            // the order the set's iterator returns the types.
            for (BaseEntityType entityType : (Set<BaseEntityType>) template.getLinkedTypes()) {
                int tableID = entityType.getTableID();

                // A type with no table yet (-1) gets a new table ID here, and that one value goes
                // into its ISENTITYTYPES, ISENTITYFIELDS and IRFIELDS rows, so they all point at
                // the same table.
                if (tableID == -1) {
                    tableID = getNextTableID();
                }

                // The primary type's ID is used below as the owning entity type for fields of
                // personal collection templates.
                int primaryType = template.getPrimaryEntityType().getID();

                // A normal template maps and defines every linked type, while a personal
                // collection template does so only for its primary type; the field group and field
                // rows further down are written for every linked type either way.
                if ( (!template.isPersonalCollectionTemplate()) ||
                     entityType.isPrimaryType()) {
                    colBuf = new StringBuffer();
                    valBuf = new StringBuffer();
                    qgUtil.appendFieldAndValue(colBuf, "TemplateID", 2, valBuf, templateID);
                    qgUtil.appendFieldAndValue(colBuf, "EntityTypeID", 2, valBuf, entityType.getID());

                    sqlStatements.add("INSERT INTO ISTEMPLATEENTITYTYPEMAP (" + colBuf + ") VALUES (" + valBuf + ")");

                    colBuf = new StringBuffer();
                    valBuf = new StringBuffer();
                    qgUtil.appendFieldAndValue(colBuf, "EntityTypeID", 2, valBuf, entityType.getID());
                    qgUtil.appendFieldAndValue(colBuf, "EntityTypeName", 1, valBuf, entityType.getName());
                    qgUtil.appendFieldAndValue(colBuf, "EntityTypeDisplayName", 1, valBuf, entityType.getDisplayName());
                    qgUtil.appendFieldAndValue(colBuf, "RestrictionLevel", 2, valBuf, entityType.getRestrictionLevel());
                    qgUtil.appendFieldAndValue(colBuf, "IsVocabulary", 2, valBuf, entityType.isVocabulary());
                    qgUtil.appendFieldAndValue(colBuf, "IsDependent", 2, valBuf, entityType.isDependent());
                    qgUtil.appendFieldAndValue(colBuf, "IsDupeCheckEnabled", 2, valBuf, entityType.isDupeCheckEnabled());
                    qgUtil.appendFieldAndValue(colBuf, "IsRefCheckEnabled", 2, valBuf, entityType.isRefCheckEnabled());
                    qgUtil.appendFieldAndValue(colBuf, "IsPreferredEntity", 2, valBuf, entityType.isPrimaryType());

                    qgUtil.appendFieldAndValue(colBuf, "EntityTypeDisplayOrder", 2, valBuf, entityType.getDisplayOrder());
                    qgUtil.appendFieldAndValue(colBuf, "EntityTableID", 2, valBuf, tableID);
                    qgUtil.appendFieldAndValue(colBuf, "EntityIDColumnName", 1, valBuf, entityType.getEntityIDColumnName());

                    sqlStatements.add("INSERT INTO ISENTITYTYPES (" + colBuf + ") VALUES (" + valBuf + ")");

                    // Relationship rows are written only for non-personal templates, one per
                    // related type, with the join, source map, allowance and publish columns all
                    // set to 0.
                    if (!template.isPersonalCollectionTemplate()) {
                        List<BaseEntityType> relatedTypes = entityType.getRelatedEntityTypes();
                        for (BaseEntityType relatedType : relatedTypes) {
                            colBuf = new StringBuffer();
                            valBuf = new StringBuffer();
                            qgUtil.appendFieldAndValue(colBuf, "EntityTypeID", 2, valBuf, entityType.getID());
                            qgUtil.appendFieldAndValue(colBuf, "RelEntityTypeID", 2, valBuf, relatedType.getID());
                            qgUtil.appendFieldAndValue(colBuf, "JoinID", 2, valBuf, 0);
                            qgUtil.appendFieldAndValue(colBuf, "SourceMapTableID", 2, valBuf, 0);
                            qgUtil.appendFieldAndValue(colBuf, "RelatedEntitiesAllowed", 2, valBuf, 0);
                            qgUtil.appendFieldAndValue(colBuf, "PublishRelatedMedia", 2, valBuf, 0);

                            sqlStatements.add("INSERT INTO ISENTITYRELATIONSHIPS (" + colBuf + ") VALUES (" + valBuf + ")");
                        }
                    }
                }

                colBuf = new StringBuffer();
                valBuf = new StringBuffer();
                // The entity type ID is reused as the field group ID, and each field's IRFIELDS
                // row below points back to the group through the same value.
                qgUtil.appendFieldAndValue(colBuf, "FieldGroupID", 2, valBuf, entityType.getID());
                qgUtil.appendFieldAndValue(colBuf, "DisplayName", 1, valBuf, entityType.getDisplayName());
                qgUtil.appendFieldAndValue(colBuf, "FieldGroupType", 2, valBuf, entityType.getFieldGroupType());
                qgUtil.appendFieldAndValue(colBuf, "DisplayOrder", 2, valBuf, entityType.getDisplayOrder());

                sqlStatements.add("INSERT INTO IRFIELDGROUPS (" + colBuf + ") VALUES (" + valBuf + ")");

                // Every field of the type adds three rows (ISENTITYFIELDS, IRFIELDS,
                // SLSTANDARDFIELDS), plus one SLFIELDSTANDARDRELATION row for each of its
                // mappings.
                List catalogFields = entityType.getEntityFields();
                Iterator fits = catalogFields.iterator();
                while (fits.hasNext()) {
                    StringBuffer baseSqlCol = new StringBuffer();
                    StringBuffer baseSqlVal = new StringBuffer();
                    BaseEntityField cbEntityField = (BaseEntityField) fits.next();
                    IntegerRange iRange = cbEntityField.getIntegerRange();
                    // In a personal collection template all fields are attached to the primary
                    // type, so a field of a secondary type still gets the primary type's ID here,
                    // though its group and table stay those of its own type.
                    qgUtil.appendFieldAndValue(baseSqlCol, "EntityTypeID", 2, baseSqlVal,
                                               (template.isPersonalCollectionTemplate()) ? primaryType : entityType.getID());
                    qgUtil.appendFieldAndValue(baseSqlCol, "FieldID", 2, baseSqlVal, cbEntityField.getID());
                    qgUtil.appendFieldAndValue(baseSqlCol, "JoinID", 2, baseSqlVal, 0);
                    qgUtil.appendFieldAndValue(baseSqlCol, "RestrictionLevel", 2, baseSqlVal,
                                               cbEntityField.getRestrictionLevel());
                    qgUtil.appendFieldAndValue(baseSqlCol, "IsRequired", 2, baseSqlVal, cbEntityField.isRequired());
                    // A field with no integer range gets an empty string, never null.
                    qgUtil.appendFieldAndValue(baseSqlCol, "IntegerRange", 1, baseSqlVal, iRange == null ? "" : iRange.toString());
                    qgUtil.appendFieldAndValue(baseSqlCol, "IsValueListAllowed", 2, baseSqlVal, cbEntityField.isValueListAllowed());
                    qgUtil.appendFieldAndValue(baseSqlCol, "MinApprovalToAddNewValue", 2, baseSqlVal,
                                               cbEntityField.getMinApprovalToAddValue());
                    qgUtil.appendFieldAndValue(baseSqlCol, "RepeatValuesAllowed", 2, baseSqlVal,
                                               cbEntityField.isAllowRepeatingValues());
                    qgUtil.appendFieldAndValue(baseSqlCol, "DisplayInRelatedEntities", 2, baseSqlVal, cbEntityField.isDisplayInRelatedEntities());
                    qgUtil.appendFieldAndValue(baseSqlCol, "AlwaysValidateNewValues", 2, baseSqlVal, cbEntityField.isUseUniqueValues());
                    qgUtil.appendFieldAndValue(baseSqlCol, "HierarchyIDColumnName", 1, baseSqlVal, "");
                    qgUtil.appendFieldAndValue(baseSqlCol, "HierarchyNodeIDColumnName", 1, baseSqlVal, "");
                    qgUtil.appendFieldAndValue(baseSqlCol, "FieldTableID", 2, baseSqlVal, tableID);
                    qgUtil.appendFieldAndValue(baseSqlCol, "FieldValueColumnName", 1, baseSqlVal, cbEntityField.getFieldValueColumnName());

                    sqlStatements.add("INSERT INTO ISENTITYFIELDS (" + baseSqlCol + ") VALUES (" + baseSqlVal + ")");

                    baseSqlCol = new StringBuffer();
                    baseSqlVal = new StringBuffer();
                    qgUtil.appendFieldAndValue(baseSqlCol, "FieldID", 2, baseSqlVal, cbEntityField.getID());
                    qgUtil.appendFieldAndValue(baseSqlCol, "FieldGroupID", 2, baseSqlVal, entityType.getID());
                    qgUtil.appendFieldAndValue(baseSqlCol, "DisplayName", 1, baseSqlVal, cbEntityField.getDisplayName());
                    qgUtil.appendFieldAndValue(baseSqlCol, "FieldName", 1, baseSqlVal, cbEntityField.getName());
                    qgUtil.appendFieldAndValue(baseSqlCol, "FieldType", 2, baseSqlVal, cbEntityField.getFieldType());
                    qgUtil.appendFieldAndValue(baseSqlCol, "DelimiterType", 2, baseSqlVal, cbEntityField.getDelimiterType());
                    qgUtil.appendFieldAndValue(baseSqlCol, "DisplayOrder", 2, baseSqlVal, cbEntityField.getDisplayOrder());
                    qgUtil.appendFieldAndValue(baseSqlCol, "DataFieldSearchable", 2, baseSqlVal, cbEntityField.isDataFieldSearchable());
                    qgUtil.appendFieldAndValue(baseSqlCol, "KeywordSearchable", 2, baseSqlVal, cbEntityField.isKeywordSearchable());
                    qgUtil.appendFieldAndValue(baseSqlCol, "DisplayedInData", 2, baseSqlVal, cbEntityField.isDisplayedInData());
                    qgUtil.appendFieldAndValue(baseSqlCol, "SearchPick", 2, baseSqlVal, cbEntityField.isPickable());
                    qgUtil.appendFieldAndValue(baseSqlCol, "LongString", 2, baseSqlVal, cbEntityField.getDataDisplayType());
                    qgUtil.appendFieldAndValue(baseSqlCol, "IsDate", 2, baseSqlVal, cbEntityField.isFuzzyDate());

                    // Set the hierarchy fields.
                    qgUtil.appendFieldAndValue(baseSqlCol, "HierarchyMode", 2, baseSqlVal, cbEntityField.getHierarchyMode());
                    // Hierarchy mode 0 writes HierarchyID 0 without a lookup; any other mode
                    // resolves the field's hierarchy through getHierarchyID while the row is being
                    // built.
                    qgUtil.appendFieldAndValue(baseSqlCol, "HierarchyID", 2, baseSqlVal,
                                               (cbEntityField.getHierarchyMode() == 0) ? 0 : getHierarchyID(cbEntityField.getHierarchy()));
                    qgUtil.appendFieldAndValue(baseSqlCol, "SelectListBehavior", 2, baseSqlVal, cbEntityField.getSelectListBehavior());

                    qgUtil.appendFieldAndValue(baseSqlCol, "TableID", 2, baseSqlVal, tableID);

                    sqlStatements.add("INSERT INTO IRFIELDS (" + baseSqlCol + ") VALUES (" + baseSqlVal + ")");

                    baseSqlCol = new StringBuffer();
                    baseSqlVal = new StringBuffer();
                    // The standard-field row repeats the template name next to its ID, so the name
                    // is written for each field.
                    qgUtil.appendFieldAndValue(baseSqlCol, "StandardID", 2, baseSqlVal, templateID);
                    qgUtil.appendFieldAndValue(baseSqlCol, "StandardName", 1, baseSqlVal, template.getTemplateName());
                    qgUtil.appendFieldAndValue(baseSqlCol, "StandardFieldID", 2, baseSqlVal, cbEntityField.getID());
                    qgUtil.appendFieldAndValue(baseSqlCol, "StandardFieldName", 1, baseSqlVal, cbEntityField.getName());
                    qgUtil.appendFieldAndValue(baseSqlCol, "StandardFieldDisplayName", 1, baseSqlVal, cbEntityField.getDisplayName());
                    qgUtil.appendFieldAndValue(baseSqlCol, "StandardFieldType", 2, baseSqlVal, cbEntityField.getFieldType());
                    qgUtil.appendFieldAndValue(baseSqlCol, "StandardFieldDisplayOrder", 2, baseSqlVal, cbEntityField.getDisplayOrder());
                    qgUtil.appendFieldAndValue(baseSqlCol, "StandardPickedField", 2, baseSqlVal, cbEntityField.isPickable());
                    qgUtil.appendFieldAndValue(baseSqlCol, "LongString", 2, baseSqlVal, cbEntityField.getDataDisplayType());
                    qgUtil.appendFieldAndValue(baseSqlCol, "FieldDescriptionURL", 1, baseSqlVal, cbEntityField.getDescriptionUrl());
                    qgUtil.appendFieldAndValue(baseSqlCol, "DataFieldSearchable", 2, baseSqlVal, cbEntityField.isDataFieldSearchable());
                    qgUtil.appendFieldAndValue(baseSqlCol, "DisplayedInThumbnail", 2, baseSqlVal, cbEntityField.isThumbnailOption());
                    qgUtil.appendFieldAndValue(baseSqlCol, "Sortable", 2, baseSqlVal, cbEntityField.isSortOption());
                    qgUtil.appendFieldAndValue(baseSqlCol, "IsDate", 2, baseSqlVal, cbEntityField.isFuzzyDate());
                    qgUtil.appendFieldAndValue(baseSqlCol, "SelectListBehavior", 2, baseSqlVal, cbEntityField.getSelectListBehavior());

                    sqlStatements.add("INSERT INTO SLSTANDARDFIELDS (" + baseSqlCol + ") VALUES (" + baseSqlVal + ")");

                    // getStandardsWithMappings lists the other standards this field maps to; for
                    // each one, every FieldMapping becomes a relation row naming that standard and
                    // the mapped field ID. An empty array adds no relation rows.
                    int[] standards = cbEntityField.getStandardsWithMappings();
                    for (int standardIndex = 0; standardIndex < standards.length; standardIndex++) {
                        List mappings = cbEntityField.getFieldMappings(standards[standardIndex]);
                        Iterator mappingsIt = mappings.iterator();

                        while (mappingsIt.hasNext()) {
                            FieldMapping mapping = (FieldMapping) mappingsIt.next();

                            baseSqlCol = new StringBuffer();
                            baseSqlVal = new StringBuffer();
                            qgUtil.appendFieldAndValue(baseSqlCol, "StandardID", 2, baseSqlVal, templateID);
                            qgUtil.appendFieldAndValue(baseSqlCol, "StandardName", 1, baseSqlVal, template.getTemplateName());
                            qgUtil.appendFieldAndValue(baseSqlCol, "StandardFieldID", 2, baseSqlVal, cbEntityField.getID());
                            qgUtil.appendFieldAndValue(baseSqlCol, "MappingStandardName", 1, baseSqlVal, mapping.getFieldStandardName());
                            qgUtil.appendFieldAndValue(baseSqlCol, "MappingStandardFieldID", 2, baseSqlVal, mapping.getFieldID());

                            sqlStatements.add("INSERT INTO SLFIELDSTANDARDRELATION (" + baseSqlCol + ") VALUES (" + baseSqlVal + ")");
                        }
                    }
                }
            }

            // Add to the database.
            dbConnector.executeBatch(sqlStatements, true);
            // true is returned once executeBatch finishes without throwing; any exception raised
            // by the batch goes to the catch block instead.
            return true;
        } catch (Throwable t) {
            // Any Throwable, including errors raised while building the statements, is caught,
            // logged with its stack trace and turned into a false return.
            debugOut("Exception saving catalog template: " + InsightUtilities.getStackTrace(t));
            // Let's reset the Standard ID back to -1 so a later save can try again.
            if (template != null) {
                // As with the earlier ID failure, the template ID is set back to -1 so the
                // template counts as temporary again.
                template.setTemplateID(-1);
            }
        } finally {
            if (dbConnector != null) {
                dbConnector.close();
            }
        }

        // Only the catch path reaches here; every successful or rejected save returns from inside
        // the try block.
        return false;
    }

    /** Returns a set of all standard names currently in the system.
     */
    public Set getAllStandardNames() {
        // The connector is closed in the finally block whether the query works or fails.
        DatabaseConnector dbConnector = getDatabaseConnector();

        try {
            Set names = new HashSet();
            SqlQueryGenerator qg = getQueryGenerator();
            // The query reads only the StandardName column of SLSTANDARDSLOOKUP with no filter, so
            // it returns every standard and template name.
            qg.addTable("SLSTANDARDSLOOKUP", null, "StandardName");

            dbConnector.setQuery(qg.getQuery());
            dbConnector.runQuery();

            // The cursor is moved forward by hand with next() after each row; without that call
            // more() would keep seeing the same row.
            while (dbConnector.more()) {
                // Names are collected in a HashSet, so duplicates in the table collapse to a
                // single entry.
                names.add(dbConnector.getFieldByName("StandardName"));
                dbConnector.next();
            }

            return names;
        }
        catch (Throwable t) {
            debugOut("Exception getting standard names: " + InsightUtilities.getStackTrace(t));
        }
        finally {
            if (dbConnector != null) {
                dbConnector.close();
            }
        }

        // When the query fails the method returns null instead of an empty set, so a caller has to
        // tell a failure apart from an empty result.
        return null;
    }

    /** Returns the collections whose native standard is the given template,
        each as {name, CollectionKeyWrapper, unique collection ID}.
    */
    public List getDependentCollections(int templateID) {
        // The result is a Vector of Object arrays in the order the query returns rows; when there
        // are no matches, or the query fails, it stays empty.
        List dependents = new Vector();
        DatabaseConnector dbConnector = getDatabaseConnector();

        try {
            SqlQueryGenerator queryGen = getQueryGenerator();

            queryGen.addTable("IRCOLLECTIONCONFIGURATIONINFO", null,
                              new String[] {
                              "CollectionName", "CollectionID", "VCID",
                              "UniqueCollectionID", "InstitutionID"
                              });
            // The integer template ID is placed straight into the WHERE clause, which limits the
            // rows to collections whose NATIVESTANDARDID equals it.
            queryGen.appendToWhere("IRCOLLECTIONCONFIGURATIONINFO.NATIVESTANDARDID = " + templateID);
            dbConnector.setQuery(queryGen.getQuery());
            debugOut("getDependentCollections query:\n" + dbConnector.getQuery());

            dbConnector.runQuery();
            String name = null;
            String insuid = null;
            String colid = null;
            String vcid = null;
            CollectionKeyWrapper ckw = null;
            Integer ucid = null;
            // Each loop pass reads one row and then calls next(); the locals declared above are
            // overwritten on every pass, so each row gets a new CollectionKeyWrapper.
            while (dbConnector.more()) {
                name = dbConnector.getFieldByName("CollectionName");
                insuid = dbConnector.getFieldByName("InstitutionID");
                colid = dbConnector.getFieldByName("CollectionID");
                vcid = dbConnector.getFieldByName("VCID");
                // The wrapper is built from the institution, collection and VCID strings in that
                // order.
                ckw = new CollectionKeyWrapper(insuid, colid, vcid);
                // The unique collection ID is read as an int and boxed, so the third element of
                // each array is an Integer.
                ucid = new Integer(dbConnector.getIntegerField("UniqueCollectionID"));
                Object[] data = new Object[] {
                                name, ckw, ucid
                                };
                dependents.add(data);
                dbConnector.next();
            }
        }
        catch (Exception ex) {
            // On an exception the rows already read stay in the list, and the method still returns
            // them.
            debugOut("Exception in getDependentCollections():\n" +
                     InsightUtilities.getStackTrace(ex));
        }

        // The connector is closed here, after the try/catch, so the path through the catch block
        // also reaches it.
        dbConnector.close();

        return dependents;
    }

    /**
     * Returns true only when this call assigned a new ID; it returns false both when the element
     * already had a permanent ID and when getNextFieldID gave back -1. For example, an element
     * with ID 57 is left as it is and gives false, while an element with ID -1 that receives 58
     * gives true.
     */
    private boolean setTemplateElementID(DatabaseConnector dbConnector, BaseTemplateElement templateElement) {

        // If the ID isn't temporary (-1), we don't need to set it.
        if (templateElement.getID() != -1) {
            return false;
        }

        templateElement.setID(getNextFieldID(dbConnector));

        // The result is taken from the element after setID rather than from the value returned by
        // getNextFieldID, so it reflects whatever ID the element actually holds.
        return (templateElement.getID() != -1);
    }
}
