package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.ArrayList;
import java.util.List;

public class MedeConnector extends TrinityConnector {

    /**
     * Deletes a catalog template and its related rows in one batch.
     * Returns false for temporary templates, templates still used by a real collection, or on error.
     */
    public boolean deleteCatalogTemplate( BaseTemplate deletedTemplate ) {
        int templateID = deletedTemplate.getTemplateID();
        debugOut("deleteCatalogTemplate(" + templateID + ") entered");
        DatabaseConnector conn = getDatabaseConnector();

        try {
            // Temporary templates are not deleted here
            if (deletedTemplate.isTemporary()) {
                return(false);
            }

            // Refuse if any dependent collection has any non-empty key part
            List collectionList = getDependentCollections(templateID);
            for (int i = 0; i < collectionList.size(); i++) {
                // Every dependent collection is checked. Each entry is an Object[] whose
                // element 1 is its CollectionKey.
                CollectionKey key = (CollectionKey) ((Object[]) collectionList.get(i))[1];
                // A collection whose institution, collection and VC IDs are all empty does not
                // block deletion. A null key part throws here and ends in false through the catch.
                if (!key.getInstitutionID().equals("") || !key.getCollectionID().equals("") || !key.getVCID().equals("")) {
                    return(false);
                }
            }

            getQueryGeneratorUtil();

            // Get statement to remove template mapping to field groups
            List updateBatch = new ArrayList();
            String sql = "delete from SLFIELDSTANDARDRELATION where STANDARDID = " + templateID;
            debugOut("deleteCatalogTemplate: " + sql);
            updateBatch.add(sql);

            // Get statement to remove all the standards fields in this template
            sql =  "delete from SLSTANDARDFIELDS where STANDARDID = " + templateID;
            debugOut("deleteCatalogTemplate: " + sql);
            updateBatch.add(sql);

            // Get the SQL query generator
            SqlQueryGenerator qg = getQueryGenerator();

            // Prepare code to remove the field group entries defined by the deleted template
            qg.addTable("IRFIELDS", "FIELDGROUPID");
            qg.addJoin("IRFIELDS", "ISENTITYFIELDS", "FIELDID", 0);
            qg.addJoin("ISENTITYFIELDS", "ISTEMPLATEENTITYTYPEMAP", "ENTITYTYPEID", 0);
            qg.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TEMPLATEID = " + templateID);
            // Must run before ISENTITYFIELDS and ISTEMPLATEENTITYTYPEMAP are cleared below, since
            // this subquery finds the field groups through them.
            sql = "delete from IRFIELDGROUPS where FIELDGROUPID in (" + qg.getQuery() + ")";
            debugOut("deleteCatalogTemplate: " + sql);
            updateBatch.add(sql);

            // Prepare code to remove the field entries defined by the deleted template
            qg = getQueryGenerator();
            qg.addTable("ISENTITYFIELDS", "FIELDID");
            qg.addJoin("ISENTITYFIELDS", "ISTEMPLATEENTITYTYPEMAP", "ENTITYTYPEID", 0);
            qg.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TEMPLATEID = " + templateID);
            // Also needs ISENTITYFIELDS and the map, so it too precedes their deletes.
            sql = "delete from IRFIELDS where FIELDID in (" + qg.getQuery() + ")";
            debugOut("deleteCatalogTemplate: " + sql);
            updateBatch.add(sql);

            // Begin removing the template data entities periphial entries
            sql = "delete from ISENTITYFIELDS where ENTITYTYPEID " +
                    "in (select ENTITYTYPEID from ISTEMPLATEENTITYTYPEMAP where TEMPLATEID = " + templateID + ")";
            debugOut("deleteCatalogTemplate: " + sql);
            updateBatch.add(sql);

            sql = "delete from ISENTITYRELATIONSHIPS where ENTITYTYPEID " +
                    "in (select ENTITYTYPEID from ISTEMPLATEENTITYTYPEMAP where TEMPLATEID = " + templateID + ")";
            debugOut("deleteCatalogTemplate: " + sql);
            updateBatch.add(sql);

            sql = "delete from ISENTITYTYPES where ENTITYTYPEID " +
                    "in (select ENTITYTYPEID from ISTEMPLATEENTITYTYPEMAP where TEMPLATEID = " + templateID + ")";
            debugOut("deleteCatalogTemplate: " + sql);
            updateBatch.add(sql);

            // Deleted only after the three entity deletes above, which select their ENTITYTYPEIDs
            // from this map.
            sql = "delete from ISTEMPLATEENTITYTYPEMAP where TEMPLATEID = " + templateID;
            debugOut("deleteCatalogTemplate: " + sql);
            updateBatch.add(sql);

            // Get statement to remove standards startup info
            sql = "delete from SLSTANDARDSSTARTUP where STANDARDID = " + templateID;
            debugOut("deleteCatalogTemplate: " + sql);
            updateBatch.add(sql);
            // Must run before the PARENTSTANDARDID delete further down, which removes the lookup
            // rows this subquery reads.
            sql = "delete from SLSTANDARDSSTARTUP where STANDARDID in (select standardid from SLSTANDARDSLOOKUP WHERE ParentStandardID = " + templateID + ")";
            debugOut("deleteCatalogTemplate: " + sql);
            updateBatch.add(sql);

            // Get statement to remove standard from lookup table as PK
            sql = "delete from SLSTANDARDSLOOKUP where STANDARDID = " + templateID;
            debugOut("deleteCatalogTemplate: " + sql);
            updateBatch.add(sql);

            // And also remove standard from lookup table as FK
            sql = "delete from SLSTANDARDSLOOKUP where PARENTSTANDARDID = " + templateID;
            debugOut("deleteCatalogTemplate: " + sql);
            updateBatch.add(sql);

            // Zap the bits
            conn.executeBatch(updateBatch, true);

            // Operation is complete
            debugOut("deleteCatalogTemplate(" + templateID + ") completed normally");
        }
        catch (Throwable t) {
            // Any Throwable, errors included, is logged and reported as false.
            debugOut("Exception deleting catalog template: " + InsightUtilities.getStackTrace(t));
            return(false);
        }
        finally {
            // Runs on every exit, including the early false returns, because the connection is
            // taken before the try.
            if (conn != null) {
                conn.close();
            }
        }

        return(true);
    }

}
