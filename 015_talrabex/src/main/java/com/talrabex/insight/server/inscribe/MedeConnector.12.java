/*
 * Extends the Trinity backend connector with steps for building collections against catalog
 * templates and standards. It builds INSERT statements that link a new collection to its
 * standards. It assigns primary keys to a template's linked entity types and fields, and finds
 * catalog templates by name or by ID. It also loads type 2 and type 3 standards, with their field
 * mappings, as MappingStandard objects. The two methods that open their own DatabaseConnector
 * close it in a finally block, while createEntityTypeAndFieldIDs uses the connector its caller
 * passes in.
 */
package com.talrabex.insight.server.inscribe;
import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseEntityType;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.collectionmanagement.MappingStandard;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extension of TrinityConnector that provides support for MedeX
 * specific details.
 */
public class MedeConnector extends TrinityConnector
{
    /**
     * Builds the INSERT statements for the default Collection Standard-to-Map rows
     * of the newly inserted collection: the given default standard, the template's
     * standard and every type 3 standard on the system.
     */
    private List generateDefaultCollectionStandardMapUpdateBatch(CollectionBuildingObject cc, BaseTemplate template,
                                                                 int insertedDefaultStandardID)
            throws Exception
    {
        // The connector is opened here and closed in the finally block, even if the query throws;
        // the returned INSERT strings are only built here and are left for the caller to run.
        DatabaseConnector dbc = this.getDatabaseConnector();

        try
        {
            List ret = new ArrayList();

            // read in all of the type 3 standard IDs on the system
            Map initialIDsMap = new HashMap();  // Integer (Standards_Order) -> Integer (StandardID)
            dbc.setQuery("SELECT StandardID, Standards_Order FROM SLSTANDARDSLOOKUP WHERE Standard_Type = 3");
            dbc.runQuerySafe();

            while(dbc.more())
            {
                // A row whose Standards_Order reads below zero (-1 is passed as the fallback) is
                // skipped. If two rows share an order, the later one overwrites the earlier in the
                // map, so only one standard is kept for that order.
                int key = dbc.getIntegerField("Standards_Order", -1);
                if (key >= 0)
                    initialIDsMap.put(new Integer(key), new Integer(dbc.getIntegerField("StandardID")));
                dbc.next();
            }

            // add the inserted default standard to this collection
            StringBuffer tmpColumns = new StringBuffer();
            StringBuffer tmpValues  = new StringBuffer();

            SqlQueryGenerator sqg = getQueryGeneratorUtil();

            sqg.appendFieldAndValue(tmpColumns, "UniqueCollectionID", 2, tmpValues,
                                    cc.getUniqueCollectionID().intValue());
            sqg.appendFieldAndValue(tmpColumns, "StandardID", 2, tmpValues,
                                    insertedDefaultStandardID);
            // The inserted default standard always takes slot 1 in this collection's standard
            // order.
            sqg.appendFieldAndValue(tmpColumns, "Standards_Order", 2, tmpValues, 1);

            String query = "INSERT INTO SLCOLLECTIONSTANDARDMAP ("+tmpColumns+") VALUES ("+tmpValues+")";
            ret.add(query);

            // default MappingStandard
            tmpColumns = new StringBuffer();
            tmpValues  = new StringBuffer();

            sqg.appendFieldAndValue(tmpColumns, "UniqueCollectionID", 2, tmpValues,
                                    cc.getUniqueCollectionID().intValue());
            // The template's own ID is stored as a StandardID in slot 2, the same ID that
            // getCatalogTemplate(int) matches against.
            sqg.appendFieldAndValue(tmpColumns, "StandardID", 2, tmpValues,
                                    template.getTemplateID());
            sqg.appendFieldAndValue(tmpColumns, "Standards_Order", 2, tmpValues, 2);

            query = "INSERT INTO SLCOLLECTIONSTANDARDMAP ("+tmpColumns+") VALUES ("+tmpValues+")";
            ret.add(query);

            Integer standardIDKey = null;
            Integer realID        = null;

            // Each type 3 standard's slot is 3 plus its Standards_Order, so order 0 becomes 3 and
            // order 4 becomes 7.
            int realOrder = 3; // offset after the two standards added above

            // HashMap iteration order is unspecified, so these statements are not added in
            // Standards_Order order; each row's order value comes from its key, not from its place
            // in the list.
            Iterator iter = initialIDsMap.keySet().iterator();
            while(iter.hasNext())
            {
                standardIDKey = (Integer)iter.next();
                realID = (Integer)initialIDsMap.get(standardIDKey);

                tmpColumns = new StringBuffer();
                tmpValues  = new StringBuffer();

                sqg.appendFieldAndValue(tmpColumns, "UniqueCollectionID", 2, tmpValues,
                                        cc.getUniqueCollectionID().intValue());
                sqg.appendFieldAndValue(tmpColumns, "StandardID", 2, tmpValues,
                                        realID.intValue());
                sqg.appendFieldAndValue(tmpColumns, "Standards_Order", 2, tmpValues,
                                        realOrder + standardIDKey.intValue() );

                query = "INSERT INTO SLCOLLECTIONSTANDARDMAP ("+tmpColumns+") VALUES ("+tmpValues+")";
                ret.add(query);

            }

            // The list always holds at least the two fixed statements, plus one per type 3
            // standard kept above.
            return ret;

        }
        finally
        {
            if (dbc != null)
                dbc.close();
        }
    }

    /**
     * Used to create the primary keys for the EntityType and EntityField
     * objects linked to the template.
     *
     * @param dbc - the DatabaseConnector used to obtain the keys
     * @param template - the template whose linked types and fields get keys
     * @return true if this succeeded, false otherwise.
     *
     */
    private boolean createEntityTypeAndFieldIDs(DatabaseConnector dbc, BaseTemplate template)
    {
        Set entityTypes = template.getLinkedTypes();
        Set entityFields = template.getLinkedFields();

        // create EntityTypes and their primary keys
        for (Iterator iter = entityTypes.iterator(); iter.hasNext();)
        {
            BaseEntityType type = (BaseEntityType) iter.next();
            // All types are numbered before any field, and each key is drawn from the caller's
            // connector. A -1 from getNextFieldID stops the method at once; IDs set before the
            // failure stay on their objects.
            type.setID(getNextFieldID(dbc));
            if (type.getID() == -1)
                return false;
        }

        // create EntityFields and their primary keys
        for (Iterator iter = entityFields.iterator(); iter.hasNext();)
        {
            BaseEntityField field = (BaseEntityField) iter.next();
            field.setID(getNextFieldID(dbc));
            if (field.getID() == -1)
                return false;
        }

        // success
        return true;
    }


    /**
     * Finds the catalog template with the given name.
     *
     * @return the matching template, or null if there is none
     */
    public BaseTemplate getCatalogTemplate(String name)
    {
        Set templates = getCatalogTemplates();
        BaseTemplate temp = null;
        for (Iterator iter = templates.iterator(); iter.hasNext(); )
        {
            temp = (BaseTemplate) iter.next();
            // The first template whose name equals the argument is returned; a null name never
            // matches, so the result is then null.
            if (temp.getTemplateName().equals(name))
            {
                return temp;
            }
        }
        return null;
    }

    /**
     * Finds the catalog template with the given ID.
     *
     * @return the matching template, or null if there is none
     */
    public BaseTemplate getCatalogTemplate(int standardId)
    {
        Set templates = getCatalogTemplates();
         BaseTemplate temp = null;
         for (Iterator iter = templates.iterator(); iter.hasNext(); )
         {
             temp = (BaseTemplate) iter.next();
             // Matching is by template ID, which serves as the StandardID in the collection
             // standard map.
             if (temp.getTemplateID() == standardId)
             {
                 return temp;
             }
         }
         return null;
    }

    /**
     * Stores all the MappingStandards for the collection building process in a List objects.
     */
    public List getMappingStandards()
    {
        DatabaseConnector dbc = getDatabaseConnector();
        List mappingStandards = new ArrayList();

        try
        {
            SqlQueryGenerator queryGenerator = getQueryGenerator();
            // Each result row pairs one standard field with the data of its standard, so a
            // standard with several fields appears in several rows.
            queryGenerator.addTable("SLSTANDARDFIELDS", null, new String[]
                                    {"StandardID", "StandardName", "StandardFieldID", "StandardFieldName",
                                     "StandardFieldDisplayName", "StandardFieldType", "LongString"});
            queryGenerator.addTable("SLSTANDARDSLOOKUP", null, "Standard_Type");
            queryGenerator.addJoin("SLSTANDARDFIELDS", "SLSTANDARDSLOOKUP", "StandardID", 0);
            // These conditions limit the result to standards of type 3 or type 2 whose
            // Standards_Order is above -1.
            queryGenerator.appendToWhere("SLSTANDARDSLOOKUP.Standard_Type = 3 OR SLSTANDARDSLOOKUP.Standard_Type = 2");
            queryGenerator.appendToWhere("SLSTANDARDSLOOKUP.Standards_Order > -1");
            // Sorting by Standards_Order sets the order in which standardIdList records standards,
            // and so the order of the returned list.
            queryGenerator.addOrderBy("SLSTANDARDSLOOKUP", "Standards_Order");

            dbc.setQuery(queryGenerator.getQuery());
            dbc.runQuery();
            Map<Integer, String> standardNames = new HashMap<Integer, String>();
            Map<Integer, Set<FieldMapping>> tempStandardFields = new HashMap<Integer, Set<FieldMapping>>();
            Set<FieldMapping> fieldMappings = null;
            List<Integer> standardIdList = new ArrayList<Integer>();
            List<Integer> standardTypeList = new ArrayList<Integer>();

            while (dbc.more())
            {
                FieldMapping mapping = new FieldMapping(dbc.getFieldByName("StandardFieldName"),
                    			  dbc.getFieldByName("StandardFieldDisplayName"),
                    			  dbc.getIntegerField("StandardFieldID"),
                    			  dbc.getIntegerField("StandardFieldType"));

				// The LongString column is copied onto the mapping as its string type.
				mapping.setStringType(dbc.getIntegerField("LongString"));

                Integer key = new Integer(dbc.getIntegerField("StandardID")); // key for the standardNames and tempStandardFields
                // Only the first row for a standard records its name, ID and type. This keeps
                // standardIdList and standardTypeList aligned by index, with one entry per
                // standard.
                if (standardNames.get(key) == null)
                {
                    standardNames.put(key, dbc.getFieldByName("StandardName"));
                    standardIdList.add(key);
                    // A missing Standard_Type reads as 0.
                    standardTypeList.add(new Integer(dbc.getIntegerField("Standard_Type", 0)));
                }
                fieldMappings = tempStandardFields.get(key);
                if (fieldMappings == null)
                {
                    fieldMappings = new HashSet<FieldMapping>();
                    tempStandardFields.put(key, fieldMappings);
                }
                // Mappings are gathered in a HashSet, so duplicates by FieldMapping equality
                // collapse into one entry per standard.
                fieldMappings.add(mapping);
                dbc.next();
            }

            MappingStandard ms = null;
            Integer key = null;
            // The loop walks standardIdList instead of the maps, so standards are built in query
            // order and index i gives the matching type.
            for (int i = 0; i < standardIdList.size(); i++)
			{
                key = standardIdList.get(i);
				String value = standardNames.get(key);
                fieldMappings = tempStandardFields.get(key);
                ms = MappingStandard.createMappingStandard(key.intValue(), standardTypeList.get(i).intValue(), value, fieldMappings);
                mappingStandards.add(ms);
            }
		}
        catch (Throwable t)
        {
            // Any Throwable is logged rather than thrown. If the query fails, the caller gets an
            // empty list; if building fails partway, the caller gets the standards built up to
            // that point.
            debugOut("Exception in getMappingStandards(): " + InsightUtilities.getStackTrace(t));
        }
        finally
        {
            if (dbc != null)
            {
                dbc.close();
            }
        }

        // The result is never null; an empty list means no standards matched or an error occurred.
        return mappingStandards;
	}

}
