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
 * Submits catalog template edits made in MEDE to the TRINITY catalog. Every edit is turned into
 * SQL text first, and the statements run in a single batch only after the whole change list has
 * been translated.
 */
public class MedeConnector extends TrinityConnector
{
    /**
     * Updates the catalog template in TRINITY
     *
     * @param template the new template definition to submit to TRINITY
     * @param origTemplate the original template before anything was changed (used for sanity checking)
     * @return success status; true if everything went ok; false otherwise
     */
    public boolean updateCatalogTemplate(final BaseTemplate template, BaseTemplate origTemplate)
    {
        if(template.getPrimaryEntityType() == null)
        {
            return false;
        }

        if(template.isTemporary())
        {
            return false;
        }

        DatabaseConnector connector = this.getDatabaseConnector();

        try
        {
            int templateID = template.getTemplateID();
            ArrayList templateStatementBatch = new ArrayList();
            // The catalog is re-read here so the edits are compared with what TRINITY holds now,
            // not with what MEDE loaded earlier.
            BaseTemplate checkTemplate = this.getCatalogTemplate(templateID);
            // Diffing the original template against the fresh copy finds changes made in TRINITY
            // since MEDE loaded it. Any such difference stops the save, so neither side's edits
            // get overwritten.
            List changeList = origTemplate.getChangedValues(checkTemplate, false);

            if(changeList.size() != 0)
            {
                // The TRINITY catalog includes changes that MEDE doesn't know anything about.
                // Return false to indicate that changes cannot be saved.
                return(false);
            }

            // This diff runs the other way, from the submitted template against the current
            // catalog, and it yields the edits to apply.
            changeList = template.getChangedValues(checkTemplate, true);

            // sort the edits by change type
            Collections.sort(changeList, new Comparator()
            {
                public int compare(Object o1, Object o2)
                {
                    // Subtracting is safe here only while change types stay small. A gap larger
                    // than the int range would overflow and reverse the comparison.
                    return(((ITemplateEdit)o1).getChangeType() - ((ITemplateEdit)o2).getChangeType());
                }
            });

            Iterator changeListIter = changeList.iterator();

            while(changeListIter.hasNext())
            {
                ITemplateEdit edit = (ITemplateEdit)changeListIter.next();

                switch(edit.getChangeType())
                {
                    case 2: // entity delete
                        templateStatementBatch.addAll(this.getEntityDeleteStatements(template, (IEntityTypeEdit)edit));
                        break;

                    case 3: // entity add
                        templateStatementBatch.addAll(this.getEntityAddStatements(template, (IEntityTypeEdit)edit));
                        break;

                    case 8: // entity change
                        templateStatementBatch.addAll(this.getEntityChangeStatements(template, (IEntityTypeEdit)edit));
                        break;

                    case 6: // entity move
                        templateStatementBatch.addAll(this.getEntityMoveStatements(template, (IEntityTypeEdit)edit));
                        break;

                    case 4: // field add
                        templateStatementBatch.addAll(this.getFieldAddStatements(template, (IEntityFieldEdit)edit));
                        break;

                    case 1: // field delete
                        templateStatementBatch.addAll(this.getFieldDeleteStatements(template, (IEntityFieldEdit)edit));
                        break;

                    case 7: // field change
                        templateStatementBatch.addAll(this.getFieldChangeStatements(template, (IEntityFieldEdit)edit));
                        break;

                    case 5: // field move
                        templateStatementBatch.addAll(this.getFieldMoveStatements(template, (IEntityFieldEdit)edit));
                        break;

                    case 9: // template change
                        templateStatementBatch.addAll(this.getTemplateChangeStatements((ICatalogEdit)edit));
                        break;

                    default:
                        // A change type that isn't handled fails the whole update before anything
                        // is executed. The catch below turns it into a false return.
                        throw new Exception("unsupported change type: " + edit.getChangeType());
                }
            }

            // An empty batch still counts as success. This happens, for example, when every edit
            // yields no statements, as entity moves do.
            if(templateStatementBatch.size() > 0)
            {
                this.executeBatch(connector, templateStatementBatch);
                this.debugOut("updateCatalogTemplate(" + templateID + ") completed normally");
            }
            else
            {
                this.debugOut("updateCatalogTemplate(" + templateID + ") completed normally, no updates generated");
            }

            return(true);
        }
        catch(JdbcConnectorError exc)
        {
            Throwable cause = exc.getCause();

            // The message comes from the wrapped cause, so a JdbcConnectorError with no cause
            // would throw here instead.
            System.out.println("JDBC Exception when updating catalog template: " + cause.getMessage());
            exc.printStackTrace();
        }
        catch(Throwable exc)
        {
            System.out.println("Exception updating catalog template: " + InsightUtilities.getStackTrace(exc));

            return(false);
        }
        finally
        {
            if(connector != null)
            {
                connector.close();
            }
        }

        return(false);
    }

    /**
     * executes the batch of statements on the connection
     *
     * @param connector the connection
     * @param stmtBatch the list of statements
     *
     * @return the results of the execution
     */
    protected int[] executeBatch(DatabaseConnector connector, List stmtBatch)
        throws Throwable
    {
        // The second argument is passed through as-is to the connector's batch execution.
        return(connector.executeBatch(stmtBatch, true));
    }

    /**
     * get-method to record changes in the entity type properties
     */
    protected List getEntityChangeStatements(BaseTemplate template, IEntityTypeEdit entityChange)
    {
        ArrayList retList = new ArrayList();

        StringBuffer fgList = new StringBuffer();
        StringBuffer updtList = new StringBuffer();
        IEntityType target = entityChange.getTargetEntityType();

        // Each SET list keeps its own separator, because a property may touch one table, the
        // other, or both. For example, display order writes to both tables, while table ID writes
        // only to ISENTITYTYPES.
        String commaPref = "";
        String fgCommaPref = "";

        Iterator changes = entityChange.getPropertyChanges().iterator();

        while(changes.hasNext())
        {
            ITemplateEdit.ITemplatePropertyChange change = (ITemplateEdit.ITemplatePropertyChange)changes.next();

            switch(change.getPropertyID())
            {
                case 1: // display name
                    // String values go through prepStringForQuery. Integer and boolean values are
                    // concatenated directly into the SQL.
                    updtList.append(commaPref + "EntityTypeDisplayName = " + this.prepStringForQuery(change.getStringValue()));
                    fgList.append(fgCommaPref + "DisplayName = " + this.prepStringForQuery(change.getStringValue()));
                    break;

                case 2: // name
                    updtList.append(commaPref + "EntityTypeName = " + this.prepStringForQuery(change.getStringValue()));
                    break;

                case 0: // display order
                    updtList.append(commaPref + "EntityTypeDisplayOrder = " + change.getIntValue());
                    fgList.append(fgCommaPref + "DisplayOrder = " + change.getIntValue());
                    break;

                case 207: // table ID
                    updtList.append(commaPref + "EntityTableID = " + change.getIntValue());
                    break;

                case 208: // ID column name
                    updtList.append(commaPref + "EntityIDColumnName = " + this.prepStringForQuery(change.getStringValue()));
                    break;

                case 202: // restriction level
                    updtList.append(commaPref + "RestrictionLevel = " + change.getIntValue());
                    break;

                case 203: // vocabulary flag
                    updtList.append(commaPref + "IsVocabulary = " + change.getBooleanAsIntValue());
                    break;

                case 204: // dependent flag
                    updtList.append(commaPref + "IsDependent = " + change.getBooleanAsIntValue());
                    break;

                case 205: // duplicate check flag
                    updtList.append(commaPref + "IsDupCheckEnabled = " + change.getBooleanAsIntValue());
                    break;

                case 206: // reference check flag
                    updtList.append(commaPref + "IsRefCheckEnabled = " + change.getBooleanAsIntValue());
                    break;

                case 6:
                    // NO-OP
                    continue;

                case 201: // field group type
                    fgList.append(fgCommaPref + "FieldGroupType = " + change.getIntValue());
                    break;

                default:
                    this.debugOut("Unknown entity edit encountered: " + change.getPropertyID());
                    continue;
            }

            // The separator switches to ", " only after the first fragment lands in its own list.
            // A property that writes to only one table leaves the other list's separator empty.
            if(commaPref.equals("") && updtList.length() > 0)
            {
                commaPref = ", ";
            }

            if(fgCommaPref.equals("") && fgList.length() > 0)
            {
                fgCommaPref = ", ";
            }
        }

        if(updtList.length() > 0)
        {
            retList.add("UPDATE ISENTITYTYPES SET " + updtList + " WHERE EntityTypeID = " + target.getID());
        }

        if(fgList.length() > 0)
        {
            retList.add("UPDATE IRFIELDGROUPS SET " + fgList + " WHERE FieldGroupID = " + target.getID());
        }

        return(retList);
    }

    /**
     * get-method to record when an entity type is deleted
     */
    protected List getEntityDeleteStatements(BaseTemplate template, IEntityTypeEdit entityDelete)
    {
        List retList = new ArrayList();

        int entityTypeID = entityDelete.getTargetEntityType().getID();

        retList.add("DELETE FROM IRENTITYMEDIAMAP WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM ISCOLLECTIONENTITYMAP WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM ISTEMPLATEENTITYTYPEMAP WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM IRFIELDS WHERE FieldGroupID = " + entityTypeID);
        retList.add("DELETE FROM IRFIELDGROUPS WHERE FieldGroupID = " + entityTypeID);
        retList.add("DELETE FROM ISENTITYTYPES WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM ISENTITYRELATIONSHIPS WHERE RelEntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM ISENTITYFIELDS WHERE EntityTypeID = " + entityTypeID);

        retList.add("DELETE FROM IRENTITYLOCKS WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM IRENTITYCHANGES WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM DTENTITYTOENTITYMAP WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM DTTERMTOENTITYMAP WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM DTVALUETOENTITYMAP WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM ITENTITYTOENTITYMAP WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM ITTERMTOENTITYMAP WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM ITVALUETOENTITYMAP WHERE EntityTypeID = " + entityTypeID);


        /*
         * - We don't touch the following tables:
         *       IRMEDIA
         *       IRMEDIAFILES
         *       IRROLEMEDIAMAP
         *       IRCOLLECTIONMEDIAMAP
         *       IRROLETERMMAP
         *       ISMEDIACONTENT
         *       ISMEDIASERVERS
         *       IREDITMEDIA
         */
        return(retList);
    }

    /**
     * get-method to record all changes that should happen when an entity type is added
     */
    protected List getEntityAddStatements(BaseTemplate template, IEntityTypeEdit entityAdd)
    {
        List retList = new ArrayList();

        TemplateEntityType newEntity = (TemplateEntityType)entityAdd.getTargetEntityType();

        // nothing is generated unless the entity got its ID
        if(this.setTemplateElementID(this.getDatabaseConnector(), newEntity))
        {
            int tableID = newEntity.getTableID();

            StringBuffer fieldList = new StringBuffer();
            StringBuffer valueList = new StringBuffer();

            // use our connector's util for generic dml
            SqlQueryGenerator sqlGenUtil = this.getQueryGeneratorUtil();

            // -1 marks an entity that has no table yet, and a fresh table ID is taken for it.
            if(tableID == -1)
            {
                // no table assigned yet
                tableID = this.getNextTableID();
            }

            // Personal collection templates get only the IRFIELDGROUPS row. The template map,
            // entity type and relationship rows are written only for other templates.
            if(!template.isPersonalCollectionTemplate())
            {
                // add to template map
                sqlGenUtil.appendFieldAndValue(fieldList, "TemplateID", 2, valueList, template.getTemplateID());
                sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2, valueList, newEntity.getID());
                retList.add("INSERT INTO ISTEMPLATEENTITYTYPEMAP (" + fieldList + ") VALUES (" + valueList + ")");
                fieldList = new StringBuffer();
                valueList = new StringBuffer();

                // add as entity
                sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2, valueList, newEntity.getID());
                sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeName", 1, valueList, newEntity.getName());
                sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeDisplayName", 1, valueList, newEntity.getDisplayName());
                sqlGenUtil.appendFieldAndValue(fieldList, "RestrictionLevel", 2, valueList, newEntity.getRestrictionLevel());
                sqlGenUtil.appendFieldAndValue(fieldList, "IsVocabulary", 2, valueList, newEntity.isVocabulary());
                sqlGenUtil.appendFieldAndValue(fieldList, "IsDependent", 2, valueList, newEntity.isDependent());
                sqlGenUtil.appendFieldAndValue(fieldList, "IsDupeCheckEnabled", 2, valueList, newEntity.isDupeCheckEnabled());
                sqlGenUtil.appendFieldAndValue(fieldList, "IsRefCheckEnabled", 2, valueList, newEntity.isRefCheckEnabled());
                sqlGenUtil.appendFieldAndValue(fieldList, "IsPreferredEntity", 2, valueList, newEntity.isPrimaryType());
                sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeDisplayOrder", 2, valueList, newEntity.getDisplayOrder());
                sqlGenUtil.appendFieldAndValue(fieldList, "EntityTableID", 2, valueList, tableID);
                sqlGenUtil.appendFieldAndValue(fieldList, "EntityIDColumnName", 1, valueList, newEntity.getEntityIDColumnName());
                retList.add("INSERT INTO ISENTITYTYPES (" + fieldList + ") VALUES (" + valueList + ")");

                // add as entity relation
                TemplateEntityType relType = (TemplateEntityType)newEntity.getParentEntityType();
                fieldList = new StringBuffer();
                valueList = new StringBuffer();
                sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2, valueList, relType.getID());
                sqlGenUtil.appendFieldAndValue(fieldList, "RelEntityTypeID", 2, valueList, newEntity.getID());
                sqlGenUtil.appendFieldAndValue(fieldList, "JoinID", 2, valueList, 0);
                sqlGenUtil.appendFieldAndValue(fieldList, "SourceMapTableID", 2, valueList, 0);
                sqlGenUtil.appendFieldAndValue(fieldList, "RelatedEntitiesAllowed", 2, valueList, 0);
                sqlGenUtil.appendFieldAndValue(fieldList, "PublishRelatedMedia", 2, valueList, 0);
                retList.add("INSERT INTO ISENTITYRELATIONSHIPS (" + fieldList + ") VALUES (" + valueList + ")");
            }

            // add as field group
            fieldList = new StringBuffer();
            valueList = new StringBuffer();

            sqlGenUtil.appendFieldAndValue(fieldList, "FieldGroupID", 2, valueList, newEntity.getID());
            sqlGenUtil.appendFieldAndValue(fieldList, "DisplayName", 1, valueList, newEntity.getDisplayName());
            sqlGenUtil.appendFieldAndValue(fieldList, "FieldGroupType", 2, valueList, newEntity.getFieldGroupType());
            sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder", 2, valueList, newEntity.getDisplayOrder());
            retList.add("INSERT INTO IRFIELDGROUPS (" + fieldList + ") VALUES (" + valueList + ")");
        }

        return(retList);
    }

    /**
     * get-method to record all changes that should happen when an entity type is moved
     */
    protected List getEntityMoveStatements(BaseTemplate template, IEntityTypeEdit entityMove)
    {
        List retList = new ArrayList();
        return(retList);
    }

    /**
     * gets the sql statements required to change template properties
     *
     * @param templateChange the change in the template entity
     * @return the update statements
     */
    protected List getTemplateChangeStatements(ICatalogEdit templateChange)
    {
        ArrayList retList = new ArrayList();

        StringBuffer updtList = new StringBuffer();
        ITemplate target = templateChange.getTargetTemplate();

        target.getTemplateID();

        String commaPref = "";

        Iterator changes = templateChange.getPropertyChanges().iterator();

        while(changes.hasNext())
        {
            ITemplateEdit.ITemplatePropertyChange change = (ITemplateEdit.ITemplatePropertyChange)changes.next();

            switch(change.getPropertyID())
            {
                case 7: // creator ID
                    updtList.append(commaPref + "StandardCreatorID = " + this.prepStringForQuery(change.getStringValue()));
                    break;

                case 8: // description URL
                    updtList.append(commaPref + "StandardDescriptionURL = " + this.prepStringForQuery(change.getStringValue()));
                    break;

                case 1: // name
                    updtList.append(commaPref + "StandardName = " + this.prepStringForQuery(change.getStringValue()));
                    // A name change also updates the StandardName copies kept in
                    // SLFIELDSTANDARDRELATION and SLSTANDARDFIELDS. Those statements are added
                    // before the lookup UPDATE, which is appended last.
                    retList.add("UPDATE SLFIELDSTANDARDRELATION SET StandardName = " + this.prepStringForQuery(change.getStringValue()) + " WHERE StandardID = " + target.getTemplateID());
                    retList.add("UPDATE SLSTANDARDFIELDS SET StandardName = " + this.prepStringForQuery(change.getStringValue()) + " WHERE StandardID = " + target.getTemplateID());
                    break;

                case 3: // version
                    updtList.append(commaPref + "Version = " + this.prepStringForQuery(change.getStringValue()));
                    break;

                case 4: // version info
                    updtList.append(commaPref + "Version_Info = " + this.prepStringForQuery(change.getStringValue()));
                    break;

                case 5: // published flag
                    updtList.append(commaPref + "IsPublishedTemplate = " + change.getBooleanAsIntValue());
                    break;

                case 6: // personal collection flag
                    updtList.append(commaPref + "IsPCTemplate = " + change.getBooleanAsIntValue());
                    break;

                default:
                    // Unknown property IDs append nothing, yet the separator below still becomes
                    // ", ". An unknown property that comes first would therefore leave a leading
                    // comma in the SET list.
                    break;
            }

            // Unlike the entity version, the separator is set after every property, whether or not
            // anything was appended.
            commaPref = ", ";
        }

        // This UPDATE is always emitted, even when no recognised property changed and the SET list
        // is empty.
        retList.add("UPDATE SLSTANDARDSLOOKUP SET " + updtList + " WHERE StandardID = " + target.getTemplateID());

        return(retList);
    }

}
