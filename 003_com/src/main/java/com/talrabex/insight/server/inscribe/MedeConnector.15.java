package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.ArrayList;
import java.util.List;

/**
 * Connector that removes a catalog template and the rows tied to it in a single batch of delete
 * statements.
 */
public class MedeConnector extends TrinityConnector {
	/**
	*   Deletes a catalog template (aka EI standard).  Will not delete a temporary template and it will not delete a
	*   standard that has dependents.  Checks for dependent collections. If none exist, or the first one has an empty
	*   collection key (a public view collection), then it is deletable.
	*
	*   @param template The catalog template (EI standard).
	*   @return True if deleted successfully.
	*/
	public boolean deleteCatalogTemplate(BaseTemplate template) {
		// A null template throws here, outside the try, so the exception reaches the caller
		// instead of returning false.
		int templateID = template.getTemplateID();
		debugOut("deleteCatalogTemplate("+templateID+") entered");

		// The connection is taken before the try so the finally block closes it on every path,
		// including the early returns.
		DatabaseConnector db = getDatabaseConnector();

		try {
			// a temporary template is not in the database, so it can't be deleted
			if(template.isTemporary()) {
				return false;
			}

			// determine if ok to delete, return false if not
			List dependentCollections = null;

			// if there are dependent collections, check whether the first one is a public view collection
			if((dependentCollections = getDependentCollections(templateID)).size() > 0) {
			    // Only the first dependent row is examined; if its key is all empty, any later
			    // rows are not checked.
			    Object[] collectionRow = (Object[])dependentCollections.get(0);
			    CollectionKey key = (CollectionKey)collectionRow[1]; // index 1 is the collectionKey

			    // if it isn't the old pub view collection then cannot delete
			    if(!key.getInstitutionID().equals("") ||
			        !key.getCollectionID().equals("") ||
			        !key.getVCID().equals("")) {
				    return false;
			    }
			}

			SqlQueryGenerator query = null;
			getQueryGeneratorUtil();

			// Statement order matters: rows found through a subquery must be deleted before the
			// tables that subquery reads from.
			List templateStatementBatch = new ArrayList();

			// delete all entries from SLFIELDSTANDARDRELATION where STANDARDID = standard
			String stmt = "delete from SLFIELDSTANDARDRELATION where "+
				"STANDARDID = "+templateID;
			debugOut("deleteCatalogTemplate: "+stmt);
			templateStatementBatch.add(stmt);

				// delete all entries from SLSTANDARDFIELDS where STANDARDID = standard
			stmt = "delete from SLSTANDARDFIELDS where "+
				"STANDARDID = "+templateID;
			debugOut("deleteCatalogTemplate: "+stmt);
			templateStatementBatch.add(stmt);

			// delete all entries from IRFIELDGROUPS resulting from the following query:
			// select FIELDGROUPID from IRFIELDS, ISENTITYFIELDS, ISTEMPLATEENTITYTYPEMAP where
			//  ISTEMPLATEENTITYTYPEMAP.TEMPLATEID = standard and
			//  ISTEMPLATEENTITYTYPEMAP.ENTITYTYPEID = ISENTITYFIELDS.ENTITYTYPEID and
			//  ISENTITYFIELDS.FIELDID = IRFIELDS.FIELDID
			query = getQueryGenerator();
			query.addTable("IRFIELDS", "FIELDGROUPID");
			query.addJoin("IRFIELDS", "ISENTITYFIELDS", "FIELDID", 0);
			query.addJoin("ISENTITYFIELDS", "ISTEMPLATEENTITYTYPEMAP", "ENTITYTYPEID", 0);
			query.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TEMPLATEID = "+templateID);

			// This must run before the IRFIELDS, ISENTITYFIELDS and ISTEMPLATEENTITYTYPEMAP
			// deletes, because the subquery joins all three.
			stmt = "delete from IRFIELDGROUPS where FIELDGROUPID in ("+query.getQuery()+")";
			debugOut("deleteCatalogTemplate: "+stmt);
			templateStatementBatch.add(stmt);

			// delete from standard the result from the following query:
			// delete from IRFIELDS  where FIELDID in (select FIELDID from ISENTITYFIELDS, ISTEMPLATEENTITYTYPEMAP where
			//  ISTEMPLATEENTITYTYPEMAP.TEMPLATEID = standard and
			//	ISTEMPLATEENTITYTYPEMAP.ENTITYTYPEID = ISENTITYFIELDS.ENTITYTYPEID)
			query = getQueryGenerator();
			query.addTable("ISENTITYFIELDS", "FIELDID");
			query.addJoin("ISENTITYFIELDS", "ISTEMPLATEENTITYTYPEMAP", "ENTITYTYPEID", 0);
			query.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TEMPLATEID = "+templateID);

			// This must run before the ISENTITYFIELDS and map deletes, which its subquery reads.
			stmt = "delete from IRFIELDS where FIELDID in ("+query.getQuery()+")";
			debugOut("deleteCatalogTemplate: "+stmt);
			templateStatementBatch.add(stmt);

			// delete from standard the result from the following query:
			// delete from ISENTITYFIELDS where ENTITYTYPEID in (select ENTITYTYPEID from ISTEMPLATEENTITYTYPEMAP where
			//	TEMPLATEID = standard)
			stmt = "delete from ISENTITYFIELDS where "+
				"ENTITYTYPEID in (select ENTITYTYPEID from ISTEMPLATEENTITYTYPEMAP where TEMPLATEID = "+templateID+")";

			debugOut("deleteCatalogTemplate: "+stmt);
			templateStatementBatch.add(stmt);
			
			// delete from standard the result from this query:
			// delete from ISENTITYRELATIONSHIPS where ENTITYTYPEID in (select ENTITYTYPEID from ISTEMPLATEENTITYTYPEMAP where
			//	TEMPLATEID = standard)

			stmt = "delete from ISENTITYRELATIONSHIPS where "+ 
			    "ENTITYTYPEID in (select ENTITYTYPEID from ISTEMPLATEENTITYTYPEMAP where TEMPLATEID = "+templateID+")";
			debugOut("deleteCatalogTemplate: "+stmt);
			templateStatementBatch.add(stmt);

			// delete from standard the result from this query:
			// delete from ISENTITYTYPES where ENTITYTYPEID in (select ENTITYTYPEID from ISTEMPLATEENTITYTYPEMAP where
			//	TEMPLATEID = standard)

			stmt = "delete from ISENTITYTYPES where "+
			    "ENTITYTYPEID in (select ENTITYTYPEID from ISTEMPLATEENTITYTYPEMAP where TEMPLATEID = "+templateID+")";
			debugOut("deleteCatalogTemplate: "+stmt);
			templateStatementBatch.add(stmt);

			// delete from standard where:
			// delete from ISTEMPLATEENTITYTYPEMAP where TEMPLATEID = standard
			stmt = "delete from ISTEMPLATEENTITYTYPEMAP where "+
			    "TEMPLATEID = "+templateID;

			// The map is deleted only after the three statements above, which use it to find
			// entity types.
			debugOut("deleteCatalogTemplate: "+stmt);
			templateStatementBatch.add(stmt);

			// delete from standard the result from this query:
			// delete from SLSTANDARDSSTARTUP where STANDARDID = standard
			stmt = "delete from SLSTANDARDSSTARTUP where "+
				"STANDARDID = "+templateID;

			debugOut("deleteCatalogTemplate: "+stmt);
			templateStatementBatch.add(stmt);

			// delete from standard all standard records where:
			// delete from SLSTANDARDSSTARTUP where 
			//	STANDARDID in (select standardid from SLSTANDARDSLOOKUP WHERE ParentStandardID = standard)
			stmt = "delete from SLSTANDARDSSTARTUP where "+
			    "STANDARDID in (select standardid from SLSTANDARDSLOOKUP WHERE ParentStandardID = "+templateID+")";

			// Child standards are found through SLSTANDARDSLOOKUP.ParentStandardID, so this must
			// come before the PARENTSTANDARDID delete.
			debugOut("deleteCatalogTemplate: "+stmt);
			templateStatementBatch.add(stmt);


			// delete from standard the result from this query:
			// delete from SLSTANDARDSLOOKUP where STANDARDID = standard
			stmt = "delete from SLSTANDARDSLOOKUP where "+
				"STANDARDID = "+templateID;

			debugOut("deleteCatalogTemplate: "+stmt);
			templateStatementBatch.add(stmt);

			// delete from standard the result from this query:
			// delete from SLSTANDARDSLOOKUP where PARENTSTANDARDID = standard
			stmt = "delete from SLSTANDARDSLOOKUP where "+
				"PARENTSTANDARDID = "+templateID;

			debugOut("deleteCatalogTemplate: "+stmt);
			templateStatementBatch.add(stmt);

			// execute all the statements
			db.executeBatch(templateStatementBatch, true);

			debugOut("deleteCatalogTemplate("+templateID+") completed normally");
			// Reached only if executeBatch returned without throwing.
			return true;
		} catch (Throwable exc) {
			// Any failure, including casts and null IDs above, is logged and reported as false.
			debugOut("Exception deleting catalog template: "+ InsightUtilities.getStackTrace(exc));
			return false;
		} finally {
			if (db != null) db.close();
		}
	}
}
