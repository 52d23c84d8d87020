/*
 * Saves a temporary catalog template to the backend database and answers two lookups about
 * existing standards and collections. saveCatalogTemplate checks the template name against
 * getAllStandardNames and gets a new standard ID. It has createEntityTypeAndFieldIDs give IDs to
 * the types and fields, then builds one INSERT per row for the lookup, startup, entity-type,
 * relationship, field-group, field and mapping tables and runs them all in one batch. Each public
 * method opens its own connector from getDatabaseConnector and closes it before returning. Errors
 * are written through debugOut and turned into a false, null or partial result instead of being
 * thrown.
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

/**
 * Adds template saving and collection lookups to TrinityConnector; the connectors, query
 * generators and next free IDs used below come from inherited helpers.
 */
public class MedeConnector extends TrinityConnector {

  /**
   * Returns true only after the whole batch of inserts has been run; any rejected precondition or
   * thrown error gives false.
   */
  public boolean saveCatalogTemplate(BaseTemplate template) {
    DatabaseConnector connector = getDatabaseConnector();
    SqlQueryGenerator query = null;
    try {
      // Only templates that are still temporary and have a primary entity type can be saved; the
      // primary type's ID is read later for every linked type.
      if (!template.isTemporary() || template.getPrimaryEntityType() == null) {
        return false;
      }
      String templateName = template.getTemplateName();
      // If this lookup failed it returns null, so the contains call throws and the catch below
      // turns that into false.
      Set stds = getAllStandardNames();
      // Template names must be unique among existing standards, so a name already in
      // SLSTANDARDSLOOKUP is rejected before any ID is taken.
      if (stds.contains(templateName)) {
        return false;
      }
      template.setTemplateID(getNextFieldStandardID());
      // Saving goes on only if giving the template an ID made isTemporary() false; otherwise it
      // returns false and nothing is inserted.
      if (template.isTemporary()) {
        return false;
      }
      int templateID = template.getTemplateID();
      if (!createEntityTypeAndFieldIDs(connector, template)) {
        // Puts the template ID back to -1 when its types and fields could not all get IDs, so the
        // template is not left holding a half-assigned ID.
        template.setTemplateID(-1);
        return false;
      }
      // Display orders must be worked out before the rows below read getDisplayOrder from the
      // types and fields.
      template.calculateDisplayOrders();
      // Every INSERT is collected here in order, and none of them reach the database until the
      // single executeBatch call at the end.
      List templateStatementBatch = new ArrayList();
      String stmt;
      StringBuffer fieldList = new StringBuffer();
      StringBuffer valueList = new StringBuffer();
      SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
      // Each appendFieldAndValue call adds a column name to fieldList and its value to valueList
      // at matching positions, so the two buffers always list the same number of items in the same
      // order.
      sqlGenUtil.appendFieldAndValue(fieldList, "StandardID", 2, valueList, templateID);
      sqlGenUtil.appendFieldAndValue(fieldList, "Standard_Type", 2, valueList, 1);
      sqlGenUtil.appendFieldAndValue(fieldList, "StandardName", 1, valueList, template.getTemplateName());
      // A template is its own parent, so ParentStandardID repeats the new standard ID.
      sqlGenUtil.appendFieldAndValue(fieldList, "ParentStandardID", 2, valueList, templateID);
      sqlGenUtil.appendFieldAndValue(fieldList, "Version", 1, valueList, template.getVersion());
      sqlGenUtil.appendFieldAndValue(fieldList, "Version_Info", 1, valueList, template.getVersionInfo());
      sqlGenUtil.appendFieldAndValue(fieldList, "StandardDescriptionURL", 1, valueList, template.getDescriptionURL());
      sqlGenUtil.appendFieldAndValue(fieldList, "IsTemplate", 2, valueList, true);
      sqlGenUtil.appendFieldAndValue(fieldList, "IsPCTemplate", 2,
          valueList, template.isPersonalCollectionTemplate());
      sqlGenUtil.appendFieldAndValue(fieldList, "IsPublishedTemplate", 2, valueList, template.isPublished());
      sqlGenUtil.appendFieldAndValue(fieldList, "CreatedTimestamp", 1, valueList, new SimpleDate().get());
      stmt = (new StringBuffer()).append("INSERT INTO SLSTANDARDSLOOKUP (").append(fieldList).append(") VALUES (").append(valueList).append(")").toString();
      templateStatementBatch.add(stmt);
      // New buffers are needed for each statement, because the generator appends to whatever the
      // buffers already hold.
      fieldList = new StringBuffer();
      valueList = new StringBuffer();
      sqlGenUtil.appendFieldAndValue(fieldList, "StandardID", 2, valueList, templateID);
      sqlGenUtil.appendFieldAndValue(fieldList, "CreateThumbCache", 2, valueList, 1);
      BaseEntityField thumbs[] = template.getThumbnailFields();
      BaseEntityField sorts[] = template.getSortFields();
      // Reads four slots from each array, so both arrays must have at least four entries; an empty
      // slot is stored as -1. For example, thumbs = {field 12, null, …} gives Thumbnail1FieldID =
      // 12 and Thumbnail2FieldID = -1.
      for (int i = 0; i < 4; i++) {
        sqlGenUtil.appendFieldAndValue(fieldList, (new StringBuffer()).append("Thumbnail").append(i + 1).append("FieldID").toString(), 2, valueList, thumbs[i] != null ? thumbs[i].getID() : -1);
        sqlGenUtil.appendFieldAndValue(fieldList, (new StringBuffer()).append("Sort").append(i + 1).append("FieldID").toString(), 2, valueList, sorts[i] != null ? sorts[i].getID() : -1);
      }
      stmt = (new StringBuffer()).append("INSERT INTO SLSTANDARDSSTARTUP (").append(fieldList).append(") VALUES (").append(valueList).append(")").toString();
      templateStatementBatch.add(stmt);
      BaseEntityType type;
      int tableID;
      for (Iterator it = template.getLinkedTypes().iterator(); it.hasNext();) {
        type = (BaseEntityType) it.next();
        tableID = type.getTableID();
        // A type with no table yet (-1) gets the next free table ID, which is then used for its
        // EntityTableID, FieldTableID and TableID columns.
        if (tableID == -1) {
          tableID = getNextTableID();
        }
        int primaryTypeID = template.getPrimaryEntityType().getID();
        // Personal collection templates only register the primary type
        if (!template.isPersonalCollectionTemplate() || type.isPrimaryType()) {
          fieldList = new StringBuffer();
          valueList = new StringBuffer();
          sqlGenUtil.appendFieldAndValue(fieldList, "TemplateID", 2, valueList, templateID);
          sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2, valueList, type.getID());
          stmt = (new StringBuffer()).append("INSERT INTO ISTEMPLATEENTITYTYPEMAP (").append(fieldList).append(") VALUES (").append(valueList).append(")").toString();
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
          stmt = (new StringBuffer()).append("INSERT INTO ISENTITYTYPES (").append(fieldList).append(") VALUES (").append(valueList).append(")").toString();
          templateStatementBatch.add(stmt);
          if (!template.isPersonalCollectionTemplate()) {
            // The update clause adds stmt after each pass of the body, so every related type adds
            // exactly one ISENTITYRELATIONSHIPS insert; a type with no related types adds none.
            for (Iterator relIt = type.getRelatedEntityTypes().iterator(); relIt.hasNext(); templateStatementBatch.add(stmt)) {
              BaseEntityType relType = (BaseEntityType) relIt.next();
              fieldList = new StringBuffer();
              valueList = new StringBuffer();
              sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2, valueList, type.getID());
              sqlGenUtil.appendFieldAndValue(fieldList, "RelEntityTypeID", 2, valueList, relType.getID());
              // Relationship rows are created with zero for the join, source map table, allowed
              // and publish columns.
              sqlGenUtil.appendFieldAndValue(fieldList, "JoinID", 2, valueList, 0);
              sqlGenUtil.appendFieldAndValue(fieldList, "SourceMapTableID", 2, valueList, 0);
              sqlGenUtil.appendFieldAndValue(fieldList, "RelatedEntitiesAllowed", 2, valueList, 0);
              sqlGenUtil.appendFieldAndValue(fieldList, "PublishRelatedMedia", 2, valueList, 0);
              stmt = (new StringBuffer()).append("INSERT INTO ISENTITYRELATIONSHIPS (").append(fieldList).append(") VALUES (").append(valueList).append(")").toString();
            }
          }
        }

        // Every linked type becomes a field group whose FieldGroupID is the type's own ID, whether
        // or not the template is a personal collection template.
        fieldList = new StringBuffer();
        valueList = new StringBuffer();
        sqlGenUtil.appendFieldAndValue(fieldList, "FieldGroupID", 2, valueList, type.getID());
        sqlGenUtil.appendFieldAndValue(fieldList, "DisplayName", 1, valueList, type.getDisplayName());
        sqlGenUtil.appendFieldAndValue(fieldList, "FieldGroupType", 2, valueList, type.getFieldGroupType());
        sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder", 2, valueList, type.getDisplayOrder());
        stmt = (new StringBuffer()).append("INSERT INTO IRFIELDGROUPS (").append(fieldList).append(") VALUES (").append(valueList).append(")").toString();
        templateStatementBatch.add(stmt);
        for (Iterator fieldsIt = type.getEntityFields().iterator(); fieldsIt.hasNext();) {
          fieldList = new StringBuffer();
          valueList = new StringBuffer();
          BaseEntityField field = (BaseEntityField) fieldsIt.next();
          IntegerRange intRange = field.getIntegerRange();
          // In personal collection templates every field is attached to the primary type. For
          // example, with primary type 5 and linked type 7 holding field 40, the ISENTITYFIELDS
          // row gets EntityTypeID 5 while the IRFIELDS row below still gets FieldGroupID 7.
          int typeID = template.isPersonalCollectionTemplate() ? primaryTypeID : type.getID();
          sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2, valueList, typeID);
          sqlGenUtil.appendFieldAndValue(fieldList, "FieldID", 2, valueList, field.getID());
          sqlGenUtil.appendFieldAndValue(fieldList, "JoinID", 2, valueList, 0);
          sqlGenUtil.appendFieldAndValue(fieldList, "RestrictionLevel", 2, valueList, field.getRestrictionLevel());
          sqlGenUtil.appendFieldAndValue(fieldList, "IsRequired", 2, valueList, field.isRequired());
          // A field without an integer range is stored as an empty string instead of its toString
          // form.
          sqlGenUtil.appendFieldAndValue(fieldList, "IntegerRange", 1, valueList, intRange != null ? intRange.toString() : "");
          sqlGenUtil.appendFieldAndValue(fieldList, "IsValueListAllowed", 2, valueList, field.isValueListAllowed());
          sqlGenUtil.appendFieldAndValue(fieldList, "MinApprovalToAddNewValue", 2, valueList, field.getMinApprovalToAddValue());
          sqlGenUtil.appendFieldAndValue(fieldList, "RepeatValuesAllowed", 2, valueList, field.isAllowRepeatingValues());
          sqlGenUtil.appendFieldAndValue(fieldList, "DisplayInRelatedEntities", 2, valueList, field.isDisplayInRelatedEntities());
          sqlGenUtil.appendFieldAndValue(fieldList, "AlwaysValidateNewValues", 2, valueList, field.isUseUniqueValues());
          // Hierarchy column names are always written empty for new template fields.
          sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyIDColumnName", 1, valueList, "");
          sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyNodeIDColumnName", 1, valueList, "");
          sqlGenUtil.appendFieldAndValue(fieldList, "FieldTableID", 2, valueList, tableID);
          sqlGenUtil.appendFieldAndValue(fieldList, "FieldValueColumnName", 1, valueList, field.getFieldValueColumnName());
          stmt = (new StringBuffer()).append("INSERT INTO ISENTITYFIELDS (").append(fieldList).append(") VALUES (").append(valueList).append(")").toString();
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
          // The hierarchy ID is looked up only when the hierarchy mode is non-zero; mode 0 stores
          // 0 without calling getHierarchyID.
          sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyID", 2, valueList, field.getHierarchyMode() != 0 ? getHierarchyID(field.getHierarchy()) : 0);
          sqlGenUtil.appendFieldAndValue(fieldList, "SelectListBehavior", 2, valueList, field.getSelectListBehavior());
          sqlGenUtil.appendFieldAndValue(fieldList, "TableID", 2, valueList, tableID);
          stmt = (new StringBuffer()).append("INSERT INTO IRFIELDS (").append(fieldList).append(") VALUES (").append(valueList).append(")").toString();
          templateStatementBatch.add(stmt);
          fieldList = new StringBuffer();
          valueList = new StringBuffer();
          // Each field is also recorded as a standard field of this template, repeating the
          // template name on every row.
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
          stmt = (new StringBuffer()).append("INSERT INTO SLSTANDARDFIELDS (").append(fieldList).append(") VALUES (").append(valueList).append(")").toString();
          templateStatementBatch.add(stmt);
          // Writes one SLFIELDSTANDARDRELATION row for each mapping of each standard the field
          // lists; a field with no mapped standards adds no rows.
          int standardsWithMappings[] = field.getStandardsWithMappings();
          for (int i = 0; i < standardsWithMappings.length; i++) {
            List fieldMappings = field.getFieldMappings(standardsWithMappings[i]);
            for (Iterator mappingsIt = fieldMappings.iterator(); mappingsIt.hasNext();) {
              FieldMapping mapping = (FieldMapping) mappingsIt.next();
              fieldList = new StringBuffer();
              valueList = new StringBuffer();
              sqlGenUtil.appendFieldAndValue(fieldList, "StandardID", 2, valueList, templateID);
              sqlGenUtil.appendFieldAndValue(fieldList, "StandardName", 1, valueList, template.getTemplateName());
              sqlGenUtil.appendFieldAndValue(fieldList, "StandardFieldID", 2, valueList, field.getID());
              sqlGenUtil.appendFieldAndValue(fieldList, "MappingStandardName", 1, valueList, mapping.getFieldStandardName());
              sqlGenUtil.appendFieldAndValue(fieldList, "MappingStandardFieldID", 2, valueList, mapping.getFieldID());
              stmt = (new StringBuffer()).append("INSERT INTO SLFIELDSTANDARDRELATION (").append(fieldList).append(") VALUES (").append(valueList).append(")").toString();
              templateStatementBatch.add(stmt);
            }

          }

        }

      }

      // Runs all collected statements in one call, in the order they were added: lookup, startup,
      // then per type its map, type, relationship, group, field and mapping rows.
      connector.executeBatch(templateStatementBatch, true);
      return true;
    }
    catch (Throwable exc) {
      // Any error, including one from the batch itself, is only logged; the method then reaches
      // the final return false.
      debugOut((new StringBuffer()).append("Exception saving catalog template: ").append(InsightUtilities.getStackTrace(exc)).toString());
    }
    finally {
      // Closing happens on every path, including the early returns above.
      if (connector != null) {
        connector.close();
      }
    }
    return false;
  }

  /**
   * Returns the set of every StandardName in SLSTANDARDSLOOKUP, with repeated names appearing
   * once; it returns null if the query throws.
   */
  public Set getAllStandardNames() {
    DatabaseConnector connector = getDatabaseConnector();
    try {
      Set rc = new HashSet();
      SqlQueryGenerator sqlGen = getQueryGenerator();
      sqlGen.addTable("SLSTANDARDSLOOKUP", null, "StandardName");
      connector.setQuery(sqlGen.getQuery());
      connector.runQuery();
      // Moves through the result rows with more() and next(), adding each row's StandardName
      // before moving on.
      for (; connector.more(); connector.next()) {
        rc.add(connector.getFieldByName("StandardName"));
      }
      return rc;
    }
    catch (Throwable exc) {
      debugOut((new StringBuffer()).append("Exception getting standard names: ").append(InsightUtilities.getStackTrace(exc)).toString());
    }
    finally {
      if (connector != null) {
        connector.close();
      }
    }
    return null;
  }

  /**
   * Lists the collections whose native standard ID equals baseTemplateID; each entry is an
   * Object[] holding the collection name, a CollectionKeyWrapper and the unique collection ID as
   * an Integer.
   */
  public List getDependentCollections(int baseTemplateID) {
    List fields = new Vector();
    DatabaseConnector connector = getDatabaseConnector();
    try {
      SqlQueryGenerator query = getQueryGenerator();
      query.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, new String[] { "CollectionName", "CollectionID", "VCID", "UniqueCollectionID", "InstitutionID" });
      // The int ID is added directly to the WHERE text, so only rows with that exact
      // NATIVESTANDARDID are returned.
      query.appendToWhere((new StringBuffer()).append("IRCOLLECTIONCONFIGURATIONINFO.NATIVESTANDARDID = ").append(baseTemplateID).toString());
      connector.setQuery(query.getQuery());
      debugOut((new StringBuffer()).append("getDependentCollections query:\n").append(connector.getQuery()).toString());
      connector.runQuery();
      String collectionName = null;
      String institutionID = null;
      while (connector.more()) {
        collectionName = connector.getFieldByName("CollectionName");
        institutionID = connector.getFieldByName("InstitutionID");
        String collectionID = connector.getFieldByName("CollectionID");
        String vcid = connector.getFieldByName("VCID");
        // The key is built from institution, collection and VCID in that order, taken from the
        // same row.
        CollectionKeyWrapper key = new CollectionKeyWrapper(institutionID, collectionID, vcid);
        Integer uniqCollID = new Integer(connector.getIntegerField("UniqueCollectionID"));
        Object row[] = { collectionName, key, uniqCollID };
        // Rows are added in the order the query returns them.
        fields.add(row);
        connector.next();
      }
    }
    catch (Exception exc) {
      debugOut((new StringBuffer()).append("Exception in getDependentCollections():\n").append(InsightUtilities.getStackTrace(exc)).toString());
    }
    connector.close();
    return fields;
  }

  /**
   * Gives an element the next free field ID using the caller's connector, which it leaves open. It
   * returns false when the element already has an ID, or when the new ID comes back as -1.
   */
  private boolean setTemplateElementID(DatabaseConnector connector, BaseTemplateElement element) {
    if (element.getID() != -1) {
      return false;
    }
    element.setID(getNextFieldID(connector));
    return element.getID() != -1;
  }

}
