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

/**
 * <p>Methods to provide access to cataloging functions.</p>
 */
public class MedeConnector extends TrinityConnector {

	/**
	 *  Store all of the relevant settings to the tables. IDs are assigned to the
	 *  template's entity types and fields before the statements are built.
	 *  @param template BaseTemplate
	 *  @return boolean
	 */
	public boolean saveCatalogTemplate(BaseTemplate template) {
	    DatabaseConnector connector = getDatabaseConnector();
	    SqlQueryGenerator query = null;

        try {
            //only temporary templates with a primary entity type can be saved
            if(!(template.isTemporary())
                || template.getPrimaryEntityType() == null)
                return (false);

            //make sure the standard is not already being used
            if((getAllStandardNames()).contains(template.getTemplateName()))
                return (false);

            template.setTemplateID(getNextFieldStandardID());
            // Assigning the ID is expected to take the template out of the temporary state. If it
            // still reports itself temporary, nothing is written and the save fails, even though
            // the template now carries a new ID.
            if(template.isTemporary())
                return (false);
            int templateID = template.getTemplateID();

            //assign all the IDs
            if (!createEntityTypeAndFieldIDs(connector, template)) {
                //there was a problem...
                template.setTemplateID(-1);
                return false;
            }
            // Display orders are computed here so the entity type and field rows below read final
            // values.
            template.calculateDisplayOrders();  //set all the display orders

            List templateStatementBatch = new ArrayList();  //initialize the statement string
            StringBuffer fieldList = new StringBuffer();
            StringBuffer valueList = new StringBuffer();
            String stmt;

            SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
            sqlGenUtil.appendFieldAndValue(fieldList, "StandardID", 2, valueList, templateID);
            sqlGenUtil.appendFieldAndValue(fieldList, "Standard_Type", 2, valueList, 1);
            sqlGenUtil.appendFieldAndValue(fieldList, "StandardName", 1, valueList,template.getTemplateName());
            // A new template is recorded as its own parent.
            sqlGenUtil.appendFieldAndValue(fieldList, "ParentStandardID", 2, valueList, templateID);
            sqlGenUtil.appendFieldAndValue(fieldList, "Version", 1, valueList, template.getVersion());
            sqlGenUtil.appendFieldAndValue(fieldList, "Version_Info", 1, valueList, template.getVersionInfo());
            sqlGenUtil.appendFieldAndValue(fieldList, "StandardDescriptionURL", 1,valueList,template.getDescriptionURL());
            sqlGenUtil.appendFieldAndValue(fieldList, "IsTemplate", 2, valueList, true);
            sqlGenUtil.appendFieldAndValue(fieldList, "IsPCTemplate", 2, valueList, template.isPersonalCollectionTemplate());
            sqlGenUtil.appendFieldAndValue(fieldList, "IsPublishedTemplate", 2, valueList, template.isPublished());
            sqlGenUtil. appendFieldAndValue(fieldList, "CreatedTimestamp", 1, valueList, new SimpleDate().get());
            stmt = "INSERT INTO " + "SLSTANDARDSLOOKUP" + " "
                + "(" + fieldList + ")" + " "
                + "VALUES"
                + " " + "(" + valueList + ")";
            templateStatementBatch.add(stmt);

            fieldList = new StringBuffer();
            valueList = new StringBuffer();
            sqlGenUtil.appendFieldAndValue(fieldList, "StandardID", 2, valueList, templateID);
            sqlGenUtil.appendFieldAndValue(fieldList, "CreateThumbCache", 2, valueList, 1);
            BaseEntityField thumbs[] = template.getThumbnailFields();
            BaseEntityField sorts[] = template.getSortFields();
            // Both the thumbnail and the sort arrays must hold at least four entries. An empty
            // slot is stored as -1 rather than skipped, so all eight columns are always written.
            for(int i = 0; i < 4; i++) {
                sqlGenUtil.appendFieldAndValue(fieldList, "Thumbnail"+(i+1)+"FieldID", 2, valueList, (thumbs[i] == null) ? -1 : thumbs[i].getID());
                sqlGenUtil.appendFieldAndValue(fieldList, "Sort"+(i+1)+"FieldID", 2, valueList, (sorts[i] == null) ? -1 : sorts[i].getID());
            }
            stmt = "INSERT INTO " + "SLSTANDARDSSTARTUP" + " "
                + "(" + fieldList + ")" + " "
                + "VALUES" + " "
                + "(" + valueList + ")";
            templateStatementBatch.add(stmt);

            //iterate through the entity types and make statements for each one
            for(Iterator it = template.getLinkedTypes().iterator(); it.hasNext(); ) {
                BaseEntityType type = (BaseEntityType)it.next();
                // A type with no table yet (-1) gets a fresh table ID for this save only. The new
                // ID is not stored back on the type. It is used for the entity type row and for
                // every field row of that type.
                int tableID = type.getTableID();
                if (tableID == -1) {
                    tableID = getNextTableID();
                }
                // This is never null here, because the first check rejects templates without a
                // primary entity type.
                int primaryTypeID = template.getPrimaryEntityType().getID();

                //make sure this entity type is going to be put in the DB
                if(!(template.isPersonalCollectionTemplate() && !type.isPrimaryType())) {
                    fieldList = new StringBuffer();
                    valueList = new StringBuffer();
                    sqlGenUtil.appendFieldAndValue(fieldList, "TemplateID", 2, valueList, templateID);
                    sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2, valueList, type.getID());
                    stmt = "INSERT INTO " + "ISTEMPLATEENTITYTYPEMAP" + " (" + fieldList + ") VALUES"
                        + " (" + valueList + ")";
                    templateStatementBatch.add(stmt);

                    fieldList = new StringBuffer();
                    valueList = new StringBuffer();
                    sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2, valueList, type.getID());
                    sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeName", 1, valueList, type.getName());
                    sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeDisplayName", 1, valueList, type.getDisplayName());
                    sqlGenUtil.appendFieldAndValue(fieldList, "RestrictionLevel", 2, valueList, type.getRestrictionLevel());
                    sqlGenUtil.appendFieldAndValue(fieldList, "IsVocabulary", 2, valueList, type.isVocabulary());
                    sqlGenUtil.appendFieldAndValue(fieldList, "IsDependent", 2, valueList, type.isDependent());
                    sqlGenUtil.appendFieldAndValue(fieldList, "IsDupeCheckEnabled", 2, valueList, type.isDupeCheckEnabled());
                    sqlGenUtil.appendFieldAndValue(fieldList, "IsRefCheckEnabled", 2, valueList, type.isRefCheckEnabled());
                    sqlGenUtil.appendFieldAndValue(fieldList, "IsPreferredEntity", 2, valueList, type.isPrimaryType());
                    sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeDisplayOrder", 2, valueList, type.getDisplayOrder());
                    sqlGenUtil.appendFieldAndValue(fieldList, "EntityTableID", 2, valueList, tableID);
                    sqlGenUtil.appendFieldAndValue(fieldList, "EntityIDColumnName", 1, valueList, type.getEntityIDColumnName());
                    stmt = "INSERT INTO " + "ISENTITYTYPES" + " (" + fieldList + ") VALUES"
                        + " (" + valueList + ")";
                    templateStatementBatch.add(stmt);

                    //relationships are only stored for non-personal-collection templates
                    if(!template.isPersonalCollectionTemplate()) {
                        for(Iterator it2 = type.getRelatedEntityTypes().iterator(); it2.hasNext(); ) {
                            BaseEntityType relType = (BaseEntityType)it2.next();
                            fieldList = new StringBuffer();
                            valueList = new StringBuffer();
                            sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2, valueList, type.getID());
                            sqlGenUtil.appendFieldAndValue(fieldList, "RelEntityTypeID", 2, valueList, relType.getID());
                            // Join, source map, allowed and publish values are always written as 0
                            // for new relationships.
                            sqlGenUtil.appendFieldAndValue(fieldList, "JoinID", 2, valueList, 0);
                            sqlGenUtil.appendFieldAndValue(fieldList, "SourceMapTableID", 2, valueList, 0);
                            sqlGenUtil.appendFieldAndValue(fieldList, "RelatedEntitiesAllowed", 2, valueList, 0);
                            sqlGenUtil.appendFieldAndValue(fieldList, "PublishRelatedMedia", 2, valueList, 0);  //assuming false by default
                            stmt = "INSERT INTO " + "ISENTITYRELATIONSHIPS" + " (" + fieldList + ") VALUES"
                                + " (" + valueList + ")";
                            templateStatementBatch.add(stmt);
                        }
                    }

                }

                //Group
                fieldList = new StringBuffer();
                valueList = new StringBuffer();
                sqlGenUtil.appendFieldAndValue(fieldList, "FieldGroupID", 2, valueList, type.getID());
                sqlGenUtil.appendFieldAndValue(fieldList, "DisplayName", 1, valueList, type.getDisplayName());
                sqlGenUtil.appendFieldAndValue(fieldList, "FieldGroupType", 2, valueList, type.getFieldGroupType());
                sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder", 2, valueList, type.getDisplayOrder());
                stmt = "INSERT INTO " + "IRFIELDGROUPS" + " (" + fieldList + ") VALUES"
                    + " (" + valueList + ")";
                templateStatementBatch.add(stmt);

                //iterate through all the fields and add a statement for them
                for(Iterator it2 = type.getEntityFields().iterator(); it2.hasNext(); ) {
                    fieldList = new StringBuffer();
                    valueList = new StringBuffer();
                    BaseEntityField field = (BaseEntityField)(it2.next());
                    IntegerRange intRange = field.getIntegerRange();

                    //check to see if the type should be PC's primary one
                    int typeID = (template.isPersonalCollectionTemplate()) ? primaryTypeID : type.getID();

                    sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2, valueList, typeID);
                    sqlGenUtil.appendFieldAndValue(fieldList, "FieldID", 2, valueList, field.getID());
                    sqlGenUtil.appendFieldAndValue(fieldList, "JoinID", 2, valueList, 0);
                    sqlGenUtil.appendFieldAndValue(fieldList, "RestrictionLevel", 2, valueList, field.getRestrictionLevel());
                    sqlGenUtil.appendFieldAndValue(fieldList, "IsRequired", 2, valueList, field.isRequired());
                    // A field without an integer range stores an empty string instead of null.
                    sqlGenUtil.appendFieldAndValue(fieldList, "IntegerRange", 1, valueList, (intRange == null) ? "" : intRange.toString());
                    sqlGenUtil.appendFieldAndValue(fieldList, "IsValueListAllowed", 2, valueList, field.isValueListAllowed());
                    sqlGenUtil.appendFieldAndValue(fieldList, "MinApprovalToAddNewValue", 2, valueList, field.getMinApprovalToAddValue());
                    sqlGenUtil.appendFieldAndValue(fieldList, "RepeatValuesAllowed", 2, valueList, field.isAllowRepeatingValues());
                    sqlGenUtil.appendFieldAndValue(fieldList, "DisplayInRelatedEntities", 2, valueList, field.isDisplayInRelatedEntities());
                    sqlGenUtil.appendFieldAndValue(fieldList, "AlwaysValidateNewValues", 2, valueList, field.isUseUniqueValues());
                    sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyIDColumnName", 1, valueList, "");
                    sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyNodeIDColumnName", 1, valueList, "");
                    // This is the same table ID chosen for the owning type, so all fields of a
                    // type share its table.
                    sqlGenUtil.appendFieldAndValue(fieldList, "FieldTableID", 2, valueList, tableID);
                    sqlGenUtil.appendFieldAndValue(fieldList, "FieldValueColumnName", 1, valueList, field.getFieldValueColumnName());
                    stmt = "INSERT INTO " + "ISENTITYFIELDS" + " (" + fieldList + ") VALUES"
                        + " (" + valueList + ")";
                    templateStatementBatch.add(stmt);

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
                    // The hierarchy is looked up only when the hierarchy mode is not 0. Otherwise
                    // 0 is stored without a query.
                    sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyID", 2, valueList, (field.getHierarchyMode() == 0) ? 0 : getHierarchyID(field.getHierarchy()));
                    sqlGenUtil.appendFieldAndValue(fieldList, "SelectListBehavior", 2, valueList, field.getSelectListBehavior());
                    sqlGenUtil.appendFieldAndValue(fieldList, "TableID", 2, valueList, tableID);
                    stmt = "INSERT INTO " + "IRFIELDS" + " (" + fieldList + ") VALUES"
                        + " (" + valueList + ")";
                    templateStatementBatch.add(stmt);

                    //Standard Field
                    fieldList = new StringBuffer();
                    valueList = new StringBuffer();
                    sqlGenUtil.appendFieldAndValue(fieldList, "StandardID", 2, valueList, templateID);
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
                    stmt = "INSERT INTO " + "SLSTANDARDFIELDS" + " (" + fieldList + ") VALUES"
                        + " (" + valueList + ")";
                    templateStatementBatch.add(stmt);

                    //Field Mappings
                    int standardsWithMappings[] = field.getStandardsWithMappings();
                    // One relation row is written per mapping, per standard that has mappings. A
                    // field with no mappings adds no rows.
                    for(int i = 0; i < standardsWithMappings.length; i++) {
                        List fieldMappings = field.getFieldMappings(standardsWithMappings[i]);
                        for(Iterator it3 = fieldMappings.iterator(); it3.hasNext(); ) {
                            FieldMapping mapping = (FieldMapping)it3.next();
                            fieldList = new StringBuffer();
                            valueList = new StringBuffer();
                            sqlGenUtil.appendFieldAndValue(fieldList, "StandardID", 2, valueList, templateID);
                            sqlGenUtil.appendFieldAndValue(fieldList, "StandardName", 1, valueList, template.getTemplateName());
                            sqlGenUtil.appendFieldAndValue(fieldList, "StandardFieldID", 2, valueList, field.getID());
                            sqlGenUtil.appendFieldAndValue(fieldList, "MappingStandardName", 1, valueList, mapping.getFieldStandardName());
                            sqlGenUtil.appendFieldAndValue(fieldList, "MappingStandardFieldID", 2, valueList, mapping.getFieldID());
                            stmt = "INSERT INTO " + "SLFIELDSTANDARDRELATION" + " (" + fieldList + ") VALUES"
                                + " (" + valueList + ")";
                            templateStatementBatch.add(stmt);
                        }
                    }
                }
            }

            // Every statement goes into one list and is run here in a single batch call. An
            // exception while building statements therefore writes nothing, because no statement
            // has been run yet.
            connector.executeBatch(templateStatementBatch, true);
            return (true);
        } catch(Throwable exc) {
            debugOut("Exception saving catalog template: " + InsightUtilities.getStackTrace(exc));
        } finally {
            // The connector is closed on every path, including the early returns inside the try.
            if (connector != null) {
                connector.close();
            }
        }

        return (false);
	}

    /**
     * Get a set of all the standard names.
     * @return The set, or null if an error occurred.
     */
    public Set getAllStandardNames() {
        // The connector is closed in the finally block, so the early return still releases it.
        DatabaseConnector connector = getDatabaseConnector();
        try {
            Set rc = new HashSet();
            SqlQueryGenerator sqlGen = getQueryGenerator();
            sqlGen.addTable("SLSTANDARDSLOOKUP", null, "StandardName");
            connector.setQuery(sqlGen.getQuery());
            connector.runQuery();
            while(connector.more()) {
                rc.add(connector.getFieldByName("StandardName"));
                connector.next();
            }
            return rc;
        } catch (Throwable exc) {
            debugOut("Exception getting standard names: " + InsightUtilities.getStackTrace(exc));
        } finally {
            if (connector != null) {
                connector.close();
            }
        }
        // Reached only after an exception, so null means the lookup failed, not that no names
        // exist.
        return null;
    }

    /**
     * Gets a List of Object arrays signifying the collections that source a particular standard. The arrays will
     * have three elements:
     *      0 - The collection name
     *      1 - CollectionKeyWrapper built from the institution ID, collection ID and VCID
     *      2 - The UniqueCollectionID for the collection
     *
     * @param baseTemplateID The id of the standard to retrieve collections from
     * @return The list, empty if there are none.
     */
    public List getDependentCollections(int baseTemplateID) {
        List fields = new Vector();
        DatabaseConnector connector = getDatabaseConnector();
        try
        {
            SqlQueryGenerator query = getQueryGenerator();
            query.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, new String [] {
                                                                    "CollectionName",
                                                                    "CollectionID",
                                                                    "VCID",
                                                                    "UniqueCollectionID",
                                                                    "InstitutionID"
                                                                    });
            // The ID is an int, so it can be joined straight into the where clause.
            query.appendToWhere("IRCOLLECTIONCONFIGURATIONINFO.NATIVESTANDARDID = " + baseTemplateID);
            connector.setQuery(query.getQuery());
            debugOut("getDependentCollections query:\n" + connector.getQuery());
            connector.runQuery();
            Integer uniqCollID;
            String collectionName = null;
            String institutionID = null;
            String vcid;
            while(connector.more())
            {
                collectionName = connector.getFieldByName("CollectionName");
                institutionID = connector.getFieldByName("InstitutionID");
                String collectionID = connector.getFieldByName("CollectionID");
                vcid = connector.getFieldByName("VCID");
                CollectionKeyWrapper key = new CollectionKeyWrapper(institutionID, collectionID, vcid);
                // The unique collection ID is boxed so it can sit in the Object array next to the
                // name and key.
                uniqCollID = new Integer(connector.getIntegerField("UniqueCollectionID"));

                // Each entry has three elements in the order given above. Callers index into it by
                // position.
                fields.add(new Object[] {collectionName, key, uniqCollID});
                connector.next();
            }
        } catch(Exception exc) {
            debugOut("Exception in getDependentCollections():\n" + InsightUtilities.getStackTrace(exc));
        }

        // This close sits after the try rather than in a finally. It runs after a normal loop and
        // after a caught exception. On an exception the list holds only the rows read so far.
        connector.close();
        return fields;
    }

    // Assigns a new ID only to an element that has none yet; true if one was assigned.
    private boolean setTemplateElementID(DatabaseConnector connector, BaseTemplateElement element) {
        // An element that already has an ID keeps it. False here means nothing was assigned, not
        // that an error happened.
        if (element.getID() != -1) {
            return false;
        }
        element.setID(getNextFieldID(connector));
        // False is also returned when the generator hands back -1. Callers cannot tell this apart
        // from an element that already had an ID.
        return element.getID() != -1;
    }

}
