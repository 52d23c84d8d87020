/*
 * Applies an edited catalog template to the database as one batch of SQL statements.
 * updateCatalogTemplate first compares the caller's original copy with a fresh catalog fetch and
 * refuses the update if they differ. It then diffs the edited template against that catalog copy
 * and sorts the edits by target entity type ID and renumber order. Each edit is dispatched by
 * change type to a builder that returns SQL strings. The collected strings go to executeBatch in a
 * single call, and the connection taken at the start is closed in the finally block whatever the
 * outcome.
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

/**
 * Extends TrinityConnector with the batch update path for catalog templates and the per-edit
 * statement builders it dispatches to.
 */
public class MedeConnector extends TrinityConnector
{
   /**
    * Updates a catalog Template with all changes stored in the specificed updated template.
    * Checks for out of date catalog, then defines and executes a batch update based on
    * changes made to the template.
    *
    * @param updTemplate, the new template containing all modified values.
    * @param origTemplate, the original template from the catalog.
    *
    * @return boolean, true = update successful.
    *                  false = catalog out of date or update contained errors.
    */
   public boolean updateCatalogTemplate(BaseTemplate updTemplate, BaseTemplate origTemplate)
   {
      // sanity check
      if ((updTemplate.getPrimaryEntityType() == null) || updTemplate.isTemporary())
      {
         // A template without a primary entity type, or one marked temporary, is rejected before
         // any connection is obtained, so nothing needs closing on this path.
         return(false);
      }

      // Obtained before the try so the finally block can close it whether the update succeeds,
      // fails, or returns early because the catalog is out of date.
      DatabaseConnector conn = getDatabaseConnector();

      try
      {
         int updateTemplateID = updTemplate.getTemplateID();

         // Raw list of SQL strings that every builder appends to; none of them is executed until
         // the whole edit loop has finished, so an exception in any builder means this batch never
         // runs.
         List batchStatements = new ArrayList();

         // get the BaseTemplate for the original template
         BaseTemplate catTemplate = getCatalogTemplate(updateTemplateID);

         // check for out of date
         List changes = origTemplate.getChangedValues(catTemplate, false);
         // Optimistic concurrency check: any difference between the caller's original copy and the
         // current catalog means the template changed since it was fetched, so the update is
         // refused and the method returns false.
         if (changes.size() != 0)
         {
            // template was modified since last fetch.
            return(false);
         }

         // changes made in the updated template, sorted by entity type and renumber order
         changes = updTemplate.getChangedValues(catTemplate, true);

        // Builders append in loop order, so this sort fixes the order of the statements. Edits are
        // grouped by target entity type, and the renumber value decides order within a type.
        // Example: edits (type 12, renumber 3), (type 5, renumber 9) and (type 12, renumber 1)
        // sort to 5/9, then 12/1, then 12/3.
        Collections.sort(changes, new Comparator()
        {
           public int compare(Object key1, Object key2)
           {
              ICatalogEdit edit1 = (ICatalogEdit)key1;
              ICatalogEdit edit2 = (ICatalogEdit)key2;

              int eTypeID1 = edit1.getTargetEntityTypeID();
              int eTypeID2 = edit2.getTargetEntityTypeID();

              if( eTypeID1 != eTypeID2 )
              {
               // An explicit comparison rather than subtracting the IDs, so very large or negative
               // IDs cannot overflow the sign of the result.
               return( eTypeID1 < eTypeID2 ? -1 : 1 );
              }

              Integer order1 = (edit1).getRenumber();
              Integer order2 = (edit2).getRenumber();

              return (order1.compareTo(order2));
           }
        });


         // Each edit yields zero or more statements, kept in sorted edit order by addAll. Each
         // cast relies on the change type code matching the edit's interface: field codes use
         // IEntityFieldEdit and entity type codes use IEntityTypeEdit.
         for (Iterator cItr = changes.iterator(); cItr.hasNext(); )
         {
            // iterate change list and build an update per change
            ITemplateEdit change = (ITemplateEdit)cItr.next();

            switch (change.getChangeType())
            {
               case 7 : // field changed
                  batchStatements.addAll(getFieldChangeStatements( updTemplate, (IEntityFieldEdit)change));
                  break;
               case 4 : // field added
                  batchStatements.addAll(getFieldAddStatements(updTemplate, (IEntityFieldEdit)change));
                  break;
               case 1 : // field deleted
                  batchStatements.addAll(getFieldDeleteStatements(updTemplate, (IEntityFieldEdit)change));
                  break;
               case 5 : // field moved
                  batchStatements.addAll(getFieldMoveStatements(updTemplate, (IEntityFieldEdit)change));
                  break;
               case 8 : // entity type changed
                  batchStatements.addAll(getEntityChangeStatements(updTemplate, (IEntityTypeEdit)change));
                  break;
               case 3 : // entity type added
                  batchStatements.addAll(getEntityAddStatements(updTemplate, (IEntityTypeEdit)change));
                  break;
               case 2 : // entity type deleted
                  batchStatements.addAll(getEntityDeleteStatements(updTemplate, (IEntityTypeEdit)change));
                  break;
               case 6 : // entity type moved
                  batchStatements.addAll(getEntityMoveStatements(updTemplate, (IEntityTypeEdit)change));
                  break;
               case 9 : // template properties changed
                  batchStatements.addAll(getTemplateChangeStatements((ICatalogEdit)change));
                  break;
               default :
                  // Any other code aborts the whole update: the Throwable handler below catches
                  // this exception, no statements run, and the method returns false.
                  throw new Exception("unsupported change type: "+change.getChangeType());
            }
         }

         // perform the batch only if statements were generated
         if (batchStatements.size() > 0)
         {
            // All collected statements are passed to the connection in one call. The per-statement
            // counts returned by executeBatch are not used here.
            executeBatch(conn, batchStatements);
            debugOut("updateCatalogTemplate("+updateTemplateID+") completed normally");
         }
         else
         {
            // An empty diff still counts as success, and the database is left untouched.
            debugOut("updateCatalogTemplate("+updateTemplateID+") completed normally, no updates generated");
         }
         // True is returned both when statements ran and when the diff produced none.
         return(true);
      }
      catch (JdbcConnectorError err)
      {
         // JDBC failures arrive wrapped in JdbcConnectorError, and the message is taken from the
         // wrapped cause.
         Throwable ex = err.getCause();
         System.out.println("JDBC Exception when updating catalog template: " + ex.getMessage());
         err.printStackTrace();
      }
      catch (Throwable errr)
      {
         // Catches the unsupported-change exception and any other failure, logs the full stack
         // trace as text, and falls through to return false.
         System.out.println("Exception updating catalog template: "+InsightUtilities.getStackTrace(errr));
      }
      finally
      {
         if (conn != null)
         {
            // Because this sits in finally, every path through the try releases the connection,
            // including the out-of-date return.
            conn.close();
         }
      }

      // Reached only after one of the catch blocks has handled a failure.
      return(false);
   }

   /**
    * Forwards the batch to the given connection unchanged. Because it is protected, a subclass can
    * override how the batch is executed while the statement building stays the same.
    */
   protected int[] executeBatch(DatabaseConnector conn, List batchStatements) throws Throwable
   {
     return conn.executeBatch(batchStatements, true);
   }
   
   /**
    * Get a Sql statement which will update an entity type which already
    * is in the Target BaseTemplate.
    */
   protected List getEntityChangeStatements(BaseTemplate tempInput, IEntityTypeEdit changedEntity)
   {
      List retnStatements = new ArrayList();

      // One entity edit can touch two tables. ISENTITYTYPES holds the entity type's own columns,
      // and IRFIELDGROUPS holds the matching field group row under the same ID. Each property
      // change is routed to one or both of these SET lists.
      StringBuffer updIsVals = new StringBuffer();
      StringBuffer updIrVals = new StringBuffer();
      IEntityType origEntity = changedEntity.getTargetEntityType();

      // Each SET list keeps its own separator, because a property may land in only one table.
      // Example: changes to property 1 and then 202 give ISENTITYTYPES "EntityTypeDisplayName =
      // ..., RestrictionLevel = n", while IRFIELDGROUPS gets only "DisplayName = ...".
      String separator = "";
      String irSeparator = "";
      for (Iterator cItr = changedEntity.getPropertyChanges().iterator(); cItr.hasNext(); )
      {
         ITemplateEdit.ITemplatePropertyChange change = (ITemplateEdit.ITemplatePropertyChange)cItr.next();
         switch (change.getPropertyID())
         {
            case 1 :
               // String values pass through prepStringForQuery before being concatenated into the
               // SQL text; integer values are appended directly.
               updIsVals.append(separator+"EntityTypeDisplayName = "+prepStringForQuery(change.getStringValue()));
               updIrVals.append(irSeparator+"DisplayName = "+prepStringForQuery(change.getStringValue()));
               break;
            case 0 :
               updIsVals.append(separator+"EntityTypeDisplayOrder = "+change.getIntValue());
               updIrVals.append(irSeparator+"DisplayOrder = "+change.getIntValue());
               break;
            case 2 :
               updIsVals.append(separator+"EntityTypeName = "+prepStringForQuery(change.getStringValue()));
               break;
            case 6 :
               // ignored, not written to the catalog tables
               break;
            // Field group type lives only on the field group row, so only the IRFIELDGROUPS list
            // grows.
            case 201 :
               updIrVals.append(irSeparator+"FieldGroupType = "+change.getIntValue());
               break;
            case 202 :
               updIsVals.append(separator+"RestrictionLevel = "+change.getIntValue());
               break;
            case 203 :
               // Flags are written as integers through getBooleanAsIntValue.
               updIsVals.append(separator+"IsVocabulary = "+change.getBooleanAsIntValue());
               break;
            case 204 :
               updIsVals.append(separator+"IsDependent = "+change.getBooleanAsIntValue());
               break;
            case 205 :
               updIsVals.append(separator+"IsDupCheckEnabled = "+change.getBooleanAsIntValue());
               break;
            case 206 :
               updIsVals.append(separator+"IsRefCheckEnabled = "+change.getBooleanAsIntValue());
               break;
            case 207 :
               updIsVals.append(separator+"EntityTableID = "+change.getIntValue());
               break;
            case 208 :
               updIsVals.append(separator+"EntityIDColumnName = "+prepStringForQuery(change.getStringValue()));
               break;
           default :
               // Unknown property IDs are logged and skipped, so they add no column.
               debugOut("Unknown entity edit encountered: "+change.getPropertyID());
         }

         // Checked after every change, not just after an append. This works because the buffers
         // only grow, so the comma is switched on exactly once, after the first column lands in
         // that list.
         if (separator.equals("") && (updIsVals.length() > 0))
         {
            separator = ", ";
         }

         if (irSeparator.equals("") && (updIrVals.length() > 0))
         {
            irSeparator = ", ";
         }

      }

      if (updIsVals.length() > 0)
      {
         // Both updates target the ID of the entity type as it stood in the catalog. A table whose
         // list stayed empty gets no statement, so the returned list can be empty.
         retnStatements.add("UPDATE ISENTITYTYPES SET "+updIsVals+" WHERE EntityTypeID = "+origEntity.getID());
      }

      if (updIrVals.length() > 0)
      {
         retnStatements.add("UPDATE IRFIELDGROUPS SET "+updIrVals+" WHERE FieldGroupID = "+origEntity.getID());
      }


      return(retnStatements);
   }

   protected List getEntityDeleteStatements(BaseTemplate tempInput, IEntityTypeEdit deletedEntity)
   {
      List retnStatements = new ArrayList();

      // Every delete below is keyed on this one ID. These are plain DELETEs with no existence
      // check, so absent rows simply match nothing.
      int delEntityID = deletedEntity.getTargetEntityType().getID();

      // remove rows for the entity type from the related tables
      retnStatements.add("DELETE FROM IRENTITYMEDIAMAP WHERE EntityTypeID = "+delEntityID);
      retnStatements.add("DELETE FROM ISCOLLECTIONENTITYMAP WHERE EntityTypeID = "+delEntityID);
      retnStatements.add("DELETE FROM ISTEMPLATEENTITYTYPEMAP WHERE EntityTypeID = "+delEntityID);

      // Field rows are removed before their field group row, and the entity type row is deleted
      // after the template, collection and media maps that reference it.
      retnStatements.add("DELETE FROM IRFIELDS WHERE FieldGroupID = "+delEntityID);
      retnStatements.add("DELETE FROM IRFIELDGROUPS WHERE FieldGroupID = "+delEntityID);

      retnStatements.add("DELETE FROM ISENTITYTYPES WHERE EntityTypeID = "+delEntityID);
      // Relationships are matched only where the deleted type is the related side, through
      // RelEntityTypeID.
      retnStatements.add("DELETE FROM ISENTITYRELATIONSHIPS WHERE RelEntityTypeID = "+delEntityID);

      retnStatements.add("DELETE FROM ISENTITYFIELDS WHERE EntityTypeID = "+delEntityID);

      retnStatements.add("DELETE FROM IRENTITYLOCKS WHERE EntityTypeID = "+delEntityID);

      retnStatements.add("DELETE FROM IRENTITYCHANGES WHERE EntityTypeID = "+delEntityID);

      // The three DT map tables and the three IT map tables are all cleared for the same entity
      // type ID.
      retnStatements.add("DELETE FROM DTENTITYTOENTITYMAP WHERE EntityTypeID = "+delEntityID);
      retnStatements.add("DELETE FROM DTTERMTOENTITYMAP WHERE EntityTypeID = "+delEntityID);
      retnStatements.add("DELETE FROM DTVALUETOENTITYMAP WHERE EntityTypeID = "+delEntityID);
      retnStatements.add("DELETE FROM ITENTITYTOENTITYMAP WHERE EntityTypeID = "+delEntityID);
      retnStatements.add("DELETE FROM ITTERMTOENTITYMAP WHERE EntityTypeID = "+delEntityID);
      retnStatements.add("DELETE FROM ITVALUETOENTITYMAP WHERE EntityTypeID = "+delEntityID);

      return(retnStatements);
   }

   protected List getEntityAddStatements(BaseTemplate tempInput, IEntityTypeEdit addedEntity)
   {
      List retnStatements = new ArrayList();

      // assign the IDs of the new entity type first
      TemplateEntityType addEType = (TemplateEntityType)addedEntity.getTargetEntityType();

      // ID assignment must succeed before addEType's ID is used in any statement. If it fails,
      // this edit contributes nothing, and the rest of the update still proceeds and can return
      // true.
      if (setTemplateElementID( getDatabaseConnector(), addEType) == false)
         // no ID could be assigned, so no statements are generated
         return(retnStatements);

      int addEntityTableID = addEType.getTableID();
      StringBuffer colNames = new StringBuffer();
      StringBuffer colValues = new StringBuffer();
      SqlQueryGenerator qUtil = getQueryGeneratorUtil();

      // allocate a table ID when the entity type has none yet
      if (addEntityTableID == -1)
      {
         // A table ID of -1 gets a freshly allocated one. The new value is kept in this local only
         // and is used solely in the ISENTITYTYPES insert, not stored back on addEType.
         addEntityTableID = getNextTableID();
      }

      // column type codes below: 1 = string column, 2 = numeric column
      if( tempInput.isPersonalCollectionTemplate() == false )
      {
         // Personal collection templates skip all three inserts in this block. Their added entity
         // type therefore gets no template mapping, no ISENTITYTYPES row and no parent
         // relationship, only the field group row further down.
         qUtil.appendFieldAndValue(colNames, "TemplateID", 2, colValues, tempInput.getTemplateID());
         qUtil.appendFieldAndValue(colNames, "EntityTypeID", 2, colValues, addEType.getID());

         retnStatements.add("INSERT INTO ISTEMPLATEENTITYTYPEMAP (" + colNames + ") VALUES (" + colValues + ")");

         // Fresh buffers are needed for each INSERT, because appendFieldAndValue appends to
         // whatever buffers it is given.
         colNames = new StringBuffer();
         colValues = new StringBuffer();


         qUtil.appendFieldAndValue(colNames, "EntityTypeID", 2, colValues, addEType.getID());
         qUtil.appendFieldAndValue(colNames, "EntityTypeName", 1, colValues, addEType.getName());
         qUtil.appendFieldAndValue(colNames, "EntityTypeDisplayName", 1, colValues, addEType.getDisplayName());
         qUtil.appendFieldAndValue(colNames, "RestrictionLevel", 2, colValues, addEType.getRestrictionLevel());
         qUtil.appendFieldAndValue(colNames, "IsVocabulary", 2, colValues, addEType.isVocabulary());
         qUtil.appendFieldAndValue(colNames, "IsDependent", 2, colValues, addEType.isDependent());
         qUtil.appendFieldAndValue(colNames, "IsDupeCheckEnabled", 2, colValues, addEType.isDupeCheckEnabled());
         qUtil.appendFieldAndValue(colNames, "IsRefCheckEnabled", 2, colValues, addEType.isRefCheckEnabled());
         qUtil.appendFieldAndValue(colNames, "IsPreferredEntity", 2, colValues, addEType.isPrimaryType());
         qUtil.appendFieldAndValue(colNames, "EntityTypeDisplayOrder", 2, colValues, addEType.getDisplayOrder());
         qUtil.appendFieldAndValue(colNames, "EntityTableID", 2, colValues, addEntityTableID);
         qUtil.appendFieldAndValue(colNames, "EntityIDColumnName", 1, colValues, addEType.getEntityIDColumnName());

         retnStatements.add("INSERT INTO ISENTITYTYPES (" + colNames + ") VALUES (" + colValues + ")");

         // Requires the added type to have a parent. The relationship row links the parent
         // (EntityTypeID) to the new type (RelEntityTypeID), with zero in its join, source map and
         // two flag columns.
         TemplateEntityType parentEntity = (TemplateEntityType) addEType.getParentEntityType();
         colNames = new StringBuffer();
         colValues = new StringBuffer();

         qUtil.appendFieldAndValue(colNames, "EntityTypeID", 2, colValues, parentEntity.getID());
         qUtil.appendFieldAndValue(colNames, "RelEntityTypeID", 2, colValues, addEType.getID());
         qUtil.appendFieldAndValue(colNames, "JoinID", 2, colValues, 0);
         qUtil.appendFieldAndValue(colNames, "SourceMapTableID", 2, colValues, 0);
         qUtil.appendFieldAndValue(colNames, "RelatedEntitiesAllowed", 2, colValues, 0);
         qUtil.appendFieldAndValue(colNames, "PublishRelatedMedia", 2, colValues, 0);

         retnStatements.add("INSERT INTO ISENTITYRELATIONSHIPS (" + colNames + ") VALUES (" + colValues + ")");
      }

      // add field group regardless of personal or not
      StringBuffer irColNames = new StringBuffer();
      StringBuffer irColValues = new StringBuffer();

      // The field group reuses the entity type ID as its FieldGroupID, which is how the change and
      // delete builders also address IRFIELDGROUPS.
      qUtil.appendFieldAndValue(irColNames, "FieldGroupID", 2, irColValues, addEType.getID());
      qUtil.appendFieldAndValue(irColNames, "DisplayName", 1, irColValues, addEType.getDisplayName());
      qUtil.appendFieldAndValue(irColNames, "FieldGroupType", 2, irColValues, addEType.getFieldGroupType());
      qUtil.appendFieldAndValue(irColNames, "DisplayOrder", 2, irColValues, addEType.getDisplayOrder());

      retnStatements.add("INSERT INTO IRFIELDGROUPS (" + irColNames + ") VALUES (" + irColValues + ")");

      return( retnStatements );
   }

   protected List getEntityMoveStatements(BaseTemplate tempInput, IEntityTypeEdit movedEntity)
   {
      // moving an entity type generates no statements
      List retnStatements = new ArrayList();

      // Neither the template nor the move edit is read, so a move has no effect on the batch.
      return( retnStatements );
    }

   /**
    * Get a Sql statements which will change a template.
    */
   protected List getTemplateChangeStatements(ICatalogEdit changedTemplate)
   {
      List retnStatements = new ArrayList();

      StringBuffer updIsVals = new StringBuffer();
      ITemplate origEntity = changedTemplate.getTargetTemplate();
      // The template ID is read once for the trailing SLSTANDARDSLOOKUP update; the name-change
      // statements read the same value again from origEntity.
      int tempID = origEntity.getTemplateID();

      String separator = "";
      for (Iterator cItr = changedTemplate.getPropertyChanges().iterator(); cItr.hasNext(); )
      {
         ITemplateEdit.ITemplatePropertyChange change = (ITemplateEdit.ITemplatePropertyChange)cItr.next();
         switch (change.getPropertyID())
         {
            case 1 :
               updIsVals.append(separator + "StandardName = " + prepStringForQuery(change.getStringValue()));
               // A name change also yields two immediate UPDATEs for the field-standard tables.
               // They are appended inside the loop, ahead of the SLSTANDARDSLOOKUP update added
               // after it, so they come first in the list.
               retnStatements.add("UPDATE SLFIELDSTANDARDRELATION SET StandardName = " +
                                  prepStringForQuery(change.getStringValue()) + " WHERE StandardID = " +
                                  origEntity.getTemplateID());
               retnStatements.add("UPDATE SLSTANDARDFIELDS SET StandardName = " +
                                  prepStringForQuery(change.getStringValue()) + " WHERE StandardID = " +
                                  origEntity.getTemplateID());
               break;
            case 3 :
               updIsVals.append(separator+"Version = "+prepStringForQuery(change.getStringValue()));
               break;
            case 4 :
               updIsVals.append(separator+"Version_Info = "+prepStringForQuery(change.getStringValue()));
               break;
            case 5 :
               updIsVals.append(separator+"IsPublishedTemplate = "+change.getBooleanAsIntValue());
               break;
            case 6 :
               updIsVals.append(separator+"IsPCTemplate = "+change.getBooleanAsIntValue());
               break;
            case 7 :
               updIsVals.append(separator+"StandardCreatorID = "+prepStringForQuery(change.getStringValue()));
               break;
            case 8 :
               updIsVals.append(separator+"StandardDescriptionURL = "+prepStringForQuery(change.getStringValue()));
               break;
            // Property 2 and any unlisted ID are dropped here without logging, unlike in the
            // entity builder.
            default :
               break;
         }

         if (separator.equals("") && (updIsVals.length() > 0))
         {
            // Same comma rule as the entity builder. Example: changes to property 3 and then 5
            // build "Version = ..., IsPublishedTemplate = 1".
            separator = ", ";
         }
      }

      // This SLSTANDARDSLOOKUP update is added only when at least one of its columns changed.
      if (updIsVals.length() > 0)
      {
         retnStatements.add("UPDATE SLSTANDARDSLOOKUP SET "+updIsVals+" WHERE StandardID = "+tempID);
      }

      return(retnStatements);
   }
}
