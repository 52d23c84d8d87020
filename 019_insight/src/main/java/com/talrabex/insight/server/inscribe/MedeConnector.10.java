/*
 * Loads catalog templates and mapping standards from the database through the connector inherited
 * from TrinityConnector. getCatalogTemplates runs a fixed chain of queries: template rows, then
 * entity types, then fields, then per-template thumbnail and sort settings. Along the way it links
 * types and fields to their parent types through display-ordered sets, and it drops templates that
 * have bad records or no primary type. Both getCatalogTemplate overloads reload that whole set on
 * each call and search it. getMappingStandards groups standard-field rows by standard ID into
 * MappingStandard objects.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.catalog.CatalogTemplate;
import com.talrabex.insight.core.catalog.TemplateEntityField;
import com.talrabex.insight.core.catalog.TemplateEntityType;
import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseEntityType;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.BaseTemplateElement;
import com.talrabex.insight.core.util.IntegerRange;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.collectionmanagement.MappingStandard;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The database connector, query generator, debug output, ID sequence and hierarchy names used
 * below all come from inherited methods, and each public method acquires its own connector.
 */
public class MedeConnector extends TrinityConnector {

    /**
     * Gives each linked entity type, then each linked field, a fresh ID from getNextFieldID, so
     * types and fields draw from one sequence. It returns false at the first -1 result: IDs set
     * before that point stay set and the remaining elements keep their old IDs. It returns true
     * only when every element got an ID.
     */
    private boolean createEntityTypeAndFieldIDs(DatabaseConnector databaseConnector, BaseTemplate template)
    {
        Set entityTypes = template.getLinkedTypes();
        Set entityFields = template.getLinkedFields();

        for (Iterator iter = entityTypes.iterator(); iter.hasNext();)
        {
            BaseEntityType type = (BaseEntityType) iter.next();
            type.setID(getNextFieldID(databaseConnector));

            if (type.getID() == -1)
            {
                return false;
            }
        }

        for (Iterator iter = entityFields.iterator(); iter.hasNext();)
        {
            BaseEntityField field = (BaseEntityField) iter.next();
            field.setID(getNextFieldID(databaseConnector));

            if (field.getID() == -1)
            {
                return false;
            }
        }

        return true;
    }


    /**
     * Linear search by exact, case-sensitive name; returns the first match or null. Each call
     * reloads all templates from the database. If getCatalogTemplates returns null after an error,
     * this returns null.
     */
    public BaseTemplate getCatalogTemplate(String name) {
        Set templates = getCatalogTemplates();
        if (templates == null)
            return null;
        for (Iterator itr = templates.iterator(); itr.hasNext();) {
            BaseTemplate current = (BaseTemplate)itr.next();
            if (current.getTemplateName().equals(name))
                return current;
        }
        return null;
    }

    /**
     * Works like the name lookup but matches the numeric template ID. Every call reloads all
     * templates, and it returns null when no template matches or when loading failed.
     */
    public BaseTemplate getCatalogTemplate(int templateID) {
        Set templates = getCatalogTemplates();
        if (templates == null)
            return null;
        for (Iterator itr = templates.iterator(); itr.hasNext();) {
            BaseTemplate current = (BaseTemplate)itr.next();
            if (current.getTemplateID() == templateID)
                return current;
        }
        return null;
    }

    /**
     * Reads every standard field of qualifying standards in one query, groups the rows by
     * StandardID and builds one MappingStandard per ID. The result is never null; on failure it is
     * whatever was built so far.
     */
    public Set getMappingStandards() {
        DatabaseConnector db = getDatabaseConnector();
        Set result = new HashSet();
        try {
            SqlQueryGenerator queryGenerator = getQueryGenerator();
            queryGenerator.addTable("SLStandardFields", null, new String[] {
                "StandardID", "StandardName", "StandardFieldID", "StandardFieldName", "StandardFieldDisplayName", "StandardFieldType"
            });
            queryGenerator.addJoin("SLStandardFields", "SLStandardsLookup", "StandardID", 0);
            // Only standards whose lookup row has Standard_Type 3 qualify; the join makes the
            // SLStandardsLookup columns available to this filter.
            queryGenerator.appendToWhere("SLStandardsLookup.Standard_Type = 3");
            db.setQuery(queryGenerator.getQuery());
            db.runQuery();
            // Both maps are keyed by StandardID. For rows (1,"A",f1), (1,"A",f2), (2,"B",f3),
            // names becomes {1:"A", 2:"B"} and fields becomes {1:{f1,f2}, 2:{f3}}.
            Map names = new HashMap();
            Map fields = new HashMap();
            while(db.more()) {
                FieldMapping field = new FieldMapping(db.getFieldByName("StandardFieldName"), db.getFieldByName("StandardFieldDisplayName"), db.getIntegerField("StandardFieldID"), db.getIntegerField("StandardFieldType"));
                Integer standardNumber = new Integer(db.getIntegerField("StandardID"));
                // Keeps the first StandardName seen for an ID, so later rows of the same standard
                // never replace it.
                if((String)names.get(standardNumber) == null)
                    names.put(standardNumber, db.getFieldByName("StandardName"));
                Set aStandard = (Set)fields.get(standardNumber);
                if(aStandard == null) {
                    aStandard = new HashSet();
                    fields.put(standardNumber, aStandard);
                }
                aStandard.add(field);
                // Advancing stays last in the loop body; without it, more() would keep seeing the
                // same row.
                db.next();
            }
            // Every key in names also has a set in fields, because both maps are filled for the
            // same ID in the same row pass, so aStandard is never null here.
            for(Iterator iter1 = names.keySet().iterator(); iter1.hasNext();) {
                Integer standardNumber = (Integer)iter1.next();
                String name = (String)names.get(standardNumber);
                Set aStandard = (Set)fields.get(standardNumber);
                result.add(MappingStandard.createMappingStandard(standardNumber, name, aStandard));
            }

        } catch(Throwable t) {
            // result is filled only after the row loop, so a failure while reading rows returns an
            // empty set, while a failure inside createMappingStandard keeps the standards already
            // added.
            debugOut((new StringBuffer()).append("Exception in getMappingStandards(): ").append(InsightUtilities.getStackTrace(t)).toString());
            return result;
        } finally {
            // Runs on both the normal and the exception path, so the connector is closed however
            // the method ends.
            if(db != null)
                db.close();
        }
        return result;
    }

    /**
     * Builds every template in four passes over one connector, closing it after each query and
     * reusing it for the next. Template, type and field rows that fail are logged and their
     * template IDs are remembered so the template is removed at the end. Any other failure returns
     * null rather than a partial set.
     */
    public Set getCatalogTemplates() {
    DatabaseConnector db = getDatabaseConnector();
    Set returnSet = null;

    try {
      //Now get the templates so I can put them into a hashmap
      Map idToTemplateMap = new HashMap();
      SqlQueryGenerator queryGenerator = getQueryGenerator();
      queryGenerator.addTable("SLStandardsLookup", "*");
      queryGenerator.appendToWhere("IsTemplate = 1");
      db.setQuery(queryGenerator.getQuery());
      db.runQuerySafe();
      // Collects the IDs of templates whose template, type or field rows failed in any pass. Such
      // templates stay in the maps while later passes run and are only removed from the final set.
      Set badTemplateIDs = new HashSet();

      while(db.more()) {
        CatalogTemplate newTemp = null;
        // -1 marks a row without a StandardID; failures on such rows are not recorded, since there
        // is no template to drop.
        int curTempID = db.getIntegerField("StandardID", -1);
        try
        {
          newTemp = new CatalogTemplate(curTempID, db.getStringField("StandardName"));
          if (newTemp == null) throw new Exception();
          newTemp.setVersion(db.getStringField("Version"));
          newTemp.setVersionInfo(db.getStringField("Version_Info"));
          newTemp.setDescriptionURL(db.getStringField("StandardDescriptionURL"));
          newTemp.setCreatorID(db.getIntegerField("StandardCreatorID", 0));
          newTemp.setPersonalCollectionTemplate(db.getBooleanField("IsPCTemplate"));
          newTemp.setPublished(db.getBooleanField("IsPublishedTemplate"));
          // A template enters the map only after all its setters succeed, so a row that fails
          // midway leaves no entry. Later passes then find nothing for that ID.
          idToTemplateMap.put(new Integer(newTemp.getTemplateID()), newTemp);
        }
        catch (Exception e)
        {
          if (curTempID != -1)
          {
            badTemplateIDs.add(new Integer(curTempID));
            debugOut(("Exception reading database record for template id = " + curTempID));
          }
        }
        // next() sits outside the try so a failing row is skipped rather than reread forever.
        db.next();
      } // while(db.more())

      // Closing ends this query only; the same connector object runs the type query next.
      db.close();

      // A local class may only read effectively final locals, so the counter lives in a
      // one-element array that the constructor can increment. Each element thus gets a unique
      // creation number across all sets built in this call.
      final int[] nextSequence = {0};
      // Template element paired with its display order, sorted by that order
      class ComparableElement implements Comparable
      {
        private int order = 0;
        private int sequence = 0;
        private BaseTemplateElement data = null;

        public ComparableElement(int order, BaseTemplateElement data)
        {
          this.order = order;
          this.data = data;
          this.sequence = nextSequence[0]++;
        }

        /**
         * Orders by display order, then by creation sequence, and returns 0 only for equal
         * sequences. A TreeSet therefore keeps elements that share a display order instead of
         * treating them as duplicates. Example: orders 2, 1, 2 created with sequences 0, 1, 2 sort
         * as (1,1), (2,0), (2,2).
         */
        public int compareTo(Object o)
        {
          if (((ComparableElement) o).order == order)
          {
            if (((ComparableElement) o).sequence == sequence)
            {
              return 0;
            }
            return ((ComparableElement) o).sequence < sequence ? 1 : -1;
          }
          return ((ComparableElement) o).order < order ? 1 : -1;
        }

        public BaseTemplateElement getData()
        {
          return data;
        }
      }

      //Now get all of the types...hope we don't run out of memory!
      queryGenerator = getQueryGenerator();
      // lookForType maps type ID to type across all templates, and a repeated ID replaces the
      // earlier type. lookForTypeChildren maps a parent type ID to a TreeSet of ComparableElement
      // holding child types from this pass and fields from the next.
      Map lookForType = new HashMap(); //for adding child entities
      Map lookForTypeChildren = new HashMap();
      queryGenerator.addTable("ISTemplateEntityTypeMap", "*");
      // The parent's ID comes from the relationship row, renamed ParentTypeID so it doesn't clash
      // with the type's own EntityTypeID.
      queryGenerator.addTable("ISEntityRelationships", "EntityTypeID As ParentTypeID");
      queryGenerator.addTable("ISEntityTypes",
                                                      new String[]{"EntityTypeName",
                                                                               "EntityTypeDisplayName",
                                                                               "RestrictionLevel",
                                                                               "IsVocabulary",
                                                                               "IsDependent",
                                                                               "IsDupeCheckEnabled",
                                                                               "IsRefCheckEnabled",
                                                                               "IsPreferredEntity",
                                                                               "EntityTypeDisplayOrder",
                                                                               "EntityTableID",
                                                                               "EntityIDColumnName"});
      queryGenerator.addTable("IRFieldGroups", "FieldGroupType");
      queryGenerator.addJoin("ISTemplateEntityTypeMap", "ISEntityTypes", "EntityTypeID", 0);
      queryGenerator.addJoin("ISEntityTypes", "EntityTypeID", "IRFieldGroups", "FieldGroupID", 0);
      queryGenerator.addJoin("ISEntityTypes", "EntityTypeID", "ISEntityRelationships", "RelEntityTypeID", 1 );
      db.setQuery(queryGenerator.getQuery());
      db.runQuerySafe();

      while (db.more())
      {
        int curTempID = db.getIntegerField("TemplateID", -1);
        // curTemp is null when the row's TemplateID was not loaded in the first pass.
        CatalogTemplate curTemp = (CatalogTemplate)idToTemplateMap.get(new Integer(curTempID));
        try
        {
          TemplateEntityType type = TemplateEntityType.createTemplateEntityType(
                                                                     curTemp,
                                                                     db.getIntegerField("EntityTypeID"),
                                                                     db.getStringField("EntityTypeName"),
                                                                     db.getStringField("EntityTypeDisplayName"));
          if (type == null) throw new Exception();
          lookForType.put(new Integer(type.getID()), type);
          type.setUnvalidatedAttribute(0, new Boolean( db.getBooleanField("IsDependent")));
          type.setDupeCheckEnabled(db.getBooleanField("IsDupeCheckEnabled"));
          type.setFieldGroupType(db.getIntegerField("FieldGroupType"));
          type.setRefCheckEnabled(db.getBooleanField("IsRefCheckEnabled"));
          type.setRestrictionLevel(db.getIntegerField("RestrictionLevel"));
          type.setUnvalidatedAttribute(1, new Boolean(db.getBooleanField("IsVocabulary")));
          type.setTableID(db.getIntegerField("EntityTableID", -1));
          type.setEntityIDColumnName(db.getField("EntityIDColumnName"));

          // Only the entity root type has its IsPreferredEntity = 1
          if (db.getBooleanField("IsPreferredEntity"))
          {
            curTemp.setPrimaryEntityType(type);
          }

          // If type has a parent, store it in Map with parent's ID as key.
          int parentID = -1;
          // The -1 default means the row has no parent relationship, so that type is not put into
          // any children set. A type with a parent is filed under the parent's ID and ordered by
          // EntityTypeDisplayOrder.
          if (-1 != (parentID = db.getIntegerField("ParentTypeID", -1)) )
          {
            Integer parentIDInt = new Integer(parentID);
            AbstractSet children = (TreeSet)lookForTypeChildren.get(parentIDInt);
            if (children == null)
            {
              children = new TreeSet();
              lookForTypeChildren.put(parentIDInt, children);
            }

            children.add(new ComparableElement(db.getIntegerField("EntityTypeDisplayOrder"), type));
          }
        } //try
        catch (Exception e)
        {
          if (curTempID != -1)
          {
            badTemplateIDs.add(new Integer(curTempID));
            debugOut(("Exception reading type record for template with id = " + curTempID));
          }
        } //catch
        db.next();
      } //while(db.more())

      db.close();

      //
      //  Now get fields!
      //
      queryGenerator = getQueryGenerator();
      // The third pass reads fields, joined from template type map through entity types and field
      // rows to the standard field row that carries each field's template.
      queryGenerator.addTable("ISEntityFields", "*");
      queryGenerator.addTable("IRFields",
                                                      new String[]{"DisplayName",
                                                                               "FieldName",
                                                                               "FieldType",
                                                                               "DelimiterType",
                                                                               "DisplayOrder",
                                                                               "DataFieldSearchable",
                                                                               "KeywordSearchable",
                                                                               "DisplayedInData",
                                                                               "SearchPick",
                                                                               "LongString",
                                                                               "IsDate",
                                                                               "HierarchyMode",
                                                                               "HierarchyID",
                                                                               "SelectListBehavior"});
      queryGenerator.addTable("SLStandardFields",
                                                      new String[]{"StandardID AS TemplateID",
                                                                               "FieldDescriptionURL",
                                                                               "DisplayedInThumbnail",
                                                                               "Sortable"} );
      queryGenerator.addJoin("ISTemplateEntityTypeMap", "ISEntityTypes", "EntityTypeID", 0);
      queryGenerator.addJoin("ISEntityTypes", "ISEntityFields", "EntityTypeID", 0);
      queryGenerator.addJoin("ISEntityFields", "IRFields", "FieldID", 0);
      queryGenerator.addJoin("IRFields", "FieldID", "SLStandardFields", "StandardFieldID", 0);
      // Builds a comma-separated list of the templates loaded in the first pass; IDs 3, 7 and 12
      // give "3, 7, 12", in HashMap key order. Fields of other templates are therefore never read.
      StringBuffer validTempIDs = new StringBuffer();
      for (Iterator iter = idToTemplateMap.keySet().iterator(); iter.hasNext();)
      {
        validTempIDs.append(iter.next());
        if (iter.hasNext() == true)
        {
          validTempIDs.append(", ");
        }
      }
      queryGenerator.appendToWhere("SLStandardFields.StandardID IN (" + validTempIDs + ")");
      db.setQuery(queryGenerator.getQuery());
      db.runQuerySafe();

      while (db.more())
      {
        int curTempID = db.getIntegerField("TemplateID", -1);
        try
        {
          // Every field starts as SHORT_TEXT; its real type is set later from the FieldType
          // column.
          TemplateEntityField field = TemplateEntityField.createTemplateEntityField(
                                                                        (CatalogTemplate)idToTemplateMap.get(new Integer(curTempID)),
                                                                        TemplateEntityField.SHORT_TEXT,
                                                                        db.getIntegerField("FieldID"),
                                                                        db.getStringField("FieldName"),
                                                                        db.getStringField("DisplayName") );

          if (field == null) throw new Exception();

          Integer entityTypeID = new Integer(db.getIntegerField("EntityTypeID"));

          // Fields are filed under their own EntityTypeID in the same sets that hold child types.
          // Each type's set therefore mixes child types and fields, sorted by their display
          // orders.
          AbstractSet children = (TreeSet)lookForTypeChildren.get(entityTypeID);
          if (children == null)
          {
            children = new TreeSet();
            lookForTypeChildren.put(entityTypeID, children);
          }

          // The element is added before the setters run, so a field whose row fails later still
          // gets a parent below, even though its template is marked bad.
          children.add(new ComparableElement(db.getIntegerField("DisplayOrder"), field));

          field.setAllowRepeatingValues(db.getBooleanField("RepeatValuesAllowed"));
          field.setDataDisplayType(db.getIntegerField("LongString"));
          field.setDataFieldSearchable(db.getBooleanField("DataFieldSearchable"));
          field.setDelimiterType(db.getIntegerField("DelimiterType"));
          field.setDescriptionUrl(db.getStringField("FieldDescriptionURL"));
          field.setDisplayedInData(db.getBooleanField("DisplayedInData"));
          field.setDisplayInRelatedEntities(db.getBooleanField("DisplayInRelatedEntities"));
          field.setFieldType(db.getIntegerField("FieldType"));
          field.setFuzzyDate(db.getBooleanField("IsDate"));
          // A HierarchyID of 0 means no hierarchy. A nonzero ID costs one getHierarchyName call
          // per field.
          int id = db.getIntegerField("HierarchyID", 0);
          if (id != 0)
            field.setHierarchy(getHierarchyName(id));
          field.setHierarchyMode(db.getIntegerField("HierarchyMode"));
          field.setFieldValueColumnName(db.getStringField("FieldValueColumnName"));
          String integerRangeText = db.getStringField("IntegerRange");
          // When the parser returns null for the text, the field's range is left unset.
          IntegerRange range = IntegerRange.getIntegerRange(integerRangeText);
          if (range != null)
            field.setIntegerRange(range);
          field.setKeywordSearchable(db.getBooleanField("KeywordSearchable"));
          field.setMinApprovalToAddValue(db.getIntegerField("MinApprovalToAddNewValue"));
          field.setPickable(db.getBooleanField("SearchPick"));
          field.setRequired(db.getBooleanField("IsRequired"));
          field.setRestrictionLevel(db.getIntegerField("RestrictionLevel"));
          field.setSelectListBehavior(db.getIntegerField("SelectListBehavior"));
          field.setSortOption(db.getBooleanField("Sortable"));
          field.setThumbnailOption(db.getBooleanField("DisplayedInThumbnail"));
          field.setUseUniqueValues(db.getBooleanField("AlwaysValidateNewValues"));
          field.setValueListAllowed(db.getBooleanField("IsValueListAllowed"));
        } //try
        catch (Exception e)
        {
          if (curTempID != -1)
          {
            badTemplateIDs.add(new Integer(curTempID));
            debugOut(("Exception reading type record for template with id = " + curTempID));
          }
        } //catch
        db.next();
      } //while(db.more())

      db.close();

      // The fourth step links each collected child to its parent type. It uses no query, only the
      // two maps built above.
      TemplateEntityType lastFoundParent = null;
      ComparableElement curField = null;
      BaseTemplateElement child = null;
      for (Iterator iter = lookForTypeChildren.keySet().iterator(); iter.hasNext();)
      {
        // Keys with no loaded type are skipped; for example, fields whose type row failed, or
        // types whose parent belongs to no loaded template.
        lastFoundParent = (TemplateEntityType)lookForType.get((Integer)iter.next());
        if (lastFoundParent == null)
        {
          // This shouldn't ever happen.
          continue;
        }
        // Same set as the key just read, since lookForType is keyed by each type's own ID.
        AbstractSet fields = (TreeSet)lookForTypeChildren.get(new Integer(lastFoundParent.getID()));
        for (Iterator iter2 = fields.iterator(); iter2.hasNext();)
        {
          curField = (ComparableElement)iter2.next();
          child = curField.getData();
          // This shouldn't ever happen.
          if (child == null)
          {
            continue;
          }
          // Children are visited in ascending display order, with ties in row order.
          child.setParentEntityType(lastFoundParent);
        }
      }

      // A copy of the map's values, so the removals below leave idToTemplateMap unchanged.
      Set templatesSet = new HashSet(idToTemplateMap.values());

      //Drop templates without a primary type or with bad records,
      //and calculate the display orders of the rest

      Iterator it = templatesSet.iterator();
      // Display orders are computed only after every parent link is set, and only for templates
      // that are kept.
      while (it.hasNext())
      {
        CatalogTemplate temp = (CatalogTemplate)it.next();
        if (temp.getPrimaryEntityType() == null)
        {
          it.remove();
        }
        else if (badTemplateIDs.contains(new Integer(temp.getTemplateID())))
        {
          it.remove();
        }
        else
          temp.calculateDisplayOrders();
      }

      //Now write out the thumbnails and sorts
      CatalogTemplate temp = null;
      it = templatesSet.iterator();

      while (it.hasNext())
      {
        // Fresh arrays for each template, so no two templates share the same thumbnail or sort
        // arrays.
        BaseEntityField[] tFields = new BaseEntityField[4];
        BaseEntityField[] sFields = new BaseEntityField[4];
        temp = (CatalogTemplate) it.next();
        SqlQueryGenerator qGen = getQueryGenerator();
        // One query per kept template. Only its first SLStandardsStartup row is used.
        qGen.addTable("SLStandardsStartup", null, "*");
        qGen.appendToWhere("StandardID = " + temp.getTemplateID());
        db.setQuery(qGen.getQuery());
        db.runQuery();
        // With no startup row the template keeps whatever thumbnail and sort fields it already
        // has.
        if (db.more())
        {
          // A missing column gives -1. An ID that names no field of this template leaves a null
          // slot in the array.
          int tf1IntID = db.getIntegerField("Thumbnail1FieldID", -1);
          int tf2IntID = db.getIntegerField("Thumbnail2FieldID", -1);
          int tf3IntID = db.getIntegerField("Thumbnail3FieldID", -1);
          int tf4IntID = db.getIntegerField("Thumbnail4FieldID", -1);

          int s1IntID = db.getIntegerField("Sort1FieldID", -1);
          int s2IntID = db.getIntegerField("Sort2FieldID", -1);
          int s3IntID = db.getIntegerField("Sort3FieldID", -1);
          int s4IntID = db.getIntegerField("Sort4FieldID", -1);

          tFields[0] = (temp.getEntityFieldByID(tf1IntID) == null
                              ? null
                              : temp.getEntityFieldByID(tf1IntID));
          tFields[1] = (temp.getEntityFieldByID(tf2IntID) == null
                              ? null
                              : temp.getEntityFieldByID(tf2IntID));
          tFields[2] = (temp.getEntityFieldByID(tf3IntID) == null
                              ? null
                              : temp.getEntityFieldByID(tf3IntID));
          tFields[3] = (temp.getEntityFieldByID(tf4IntID) == null
                              ? null
                              : temp.getEntityFieldByID(tf4IntID));

          sFields[0] = (temp.getEntityFieldByID(s1IntID) == null
                              ? null
                              : temp.getEntityFieldByID(s1IntID));
          sFields[1] = (temp.getEntityFieldByID(s2IntID) == null
                              ? null
                              : temp.getEntityFieldByID(s2IntID));
          sFields[2] = (temp.getEntityFieldByID(s3IntID) == null
                              ? null
                              : temp.getEntityFieldByID(s3IntID));
          sFields[3] = (temp.getEntityFieldByID(s4IntID) == null
                              ? null
                              : temp.getEntityFieldByID(s4IntID));

          // A setter's IllegalArgumentException is ignored and the template is still returned. If
          // setThumbnailFields throws, setSortFields is not called.
          try
          {
            temp.setThumbnailFields(tFields);
            temp.setSortFields(sFields);
          }
          catch (IllegalArgumentException e) {}
        }
        db.close();
      }
      // The set is assigned only after every pass has finished.
      returnSet = templatesSet;
    } //try
    catch(Throwable t) {
      // Any failure not caught per row returns null, which both getCatalogTemplate overloads pass
      // on as null.
      debugOut("Exception getting catalog template: " + InsightUtilities.getStackTrace(t));
      return null;
    }
    finally  {
    // Closes again on every exit, including after the per-pass closes and when an exception
    // skipped them.
    if(db != null)
      db.close();
    }

    return returnSet;
    }
}
