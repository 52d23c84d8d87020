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

public class MedeConnector extends TrinityConnector {

    /**
     * Builds the INSERT statements that map a collection to its default standards:
     * the custom standard first, the catalog template second, then the bibliographic
     * standards that are set up in the lookup table.
     */
	private List generateDefaultCollectionStandardMapUpdateBatch(
			CollectionBuildingObject cbo, BaseTemplate catalogTemplate,
			int customStandardID) throws Exception {
		// The connector is used only for the lookup read; the INSERT statements are returned as
		// text for the caller to run, and the finally block closes the connector even when the
		// read throws.
		DatabaseConnector connector = getDatabaseConnector();
		try {
			List batch = new ArrayList();
			Map prefs = new HashMap();

			// Only type 3 standards are carried over; other types are never added to a new
			// collection by default.
			String query = "SELECT StandardID, Standards_Order FROM SLSTANDARDSLOOKUP "
					+ "WHERE Standard_Type = 3";
			connector.setQuery(query);
			connector.runQuerySafe();
			while (connector.more()) {
				// Rows with no order (read as -1) or a negative order are skipped, so only ordered
				// standards are copied to the new collection.
				int order = connector.getIntegerField("Standards_Order", -1);
				if (order >= 0) {
					// Keyed by order, so two lookup rows sharing one Standards_Order keep only the
					// last one read.
					prefs.put(Integer.valueOf(order), Integer
							.valueOf(connector.getIntegerField("StandardID")));
				}
				connector.next();
			}

			StringBuffer fieldList = new StringBuffer();
			StringBuffer valueList = new StringBuffer();

			SqlQueryGenerator sqlGen = getQueryGeneratorUtil();

			// add custom as first choice
			sqlGen.appendFieldAndValue(fieldList, "UniqueCollectionID",
					2, valueList, cbo.getUniqueCollectionID()
							.intValue());
			sqlGen.appendFieldAndValue(fieldList, "StandardID", 2,
					valueList, customStandardID);
			sqlGen.appendFieldAndValue(fieldList, "Standards_Order",
					2, valueList, 1);

			batch.add("INSERT INTO SLCOLLECTIONSTANDARDMAP (" + fieldList
					+ ") VALUES (" + valueList + ")");

			// add MEDE
			fieldList = new StringBuffer();
			valueList = new StringBuffer();

			sqlGen.appendFieldAndValue(fieldList, "UniqueCollectionID",
					2, valueList, cbo.getUniqueCollectionID()
							.intValue());
			sqlGen.appendFieldAndValue(fieldList, "StandardID", 2,
					valueList, catalogTemplate.getTemplateID());
			sqlGen.appendFieldAndValue(fieldList, "Standards_Order",
					2, valueList, 2);

			batch.add("INSERT INTO SLCOLLECTIONSTANDARDMAP (" + fieldList
					+ ") VALUES (" + valueList + ")");

			// add whatever was previously set up
			for (Iterator it = prefs.keySet().iterator(); it.hasNext();) {
				Integer order = (Integer) it.next();
				Integer id = (Integer) prefs.get(order);

				fieldList = new StringBuffer();
				valueList = new StringBuffer();

				sqlGen.appendFieldAndValue(fieldList, "UniqueCollectionID",
						2, valueList, cbo.getUniqueCollectionID()
								.intValue());
				sqlGen.appendFieldAndValue(fieldList, "StandardID",
						2, valueList, id.intValue());
				sqlGen.appendFieldAndValue(fieldList, "Standards_Order",
						2, valueList, order.intValue() + 3);

				batch.add("INSERT INTO SLCOLLECTIONSTANDARDMAP (" + fieldList
						+ ") VALUES (" + valueList + ")");
			}

			return batch;
		} finally {
			if (connector != null) {
				connector.close();
			}
		}
	}

    /**
     *  Assigns a database ID to all the BaseEntityFields and BaseEntityTypes linked to the specified
     * BaseTemplate
     */
    private boolean createEntityTypeAndFieldIDs (DatabaseConnector connector, BaseTemplate template)
    {
    	Set newTypes = template.getLinkedTypes();
    	Set newFields = template.getLinkedFields();

    	Iterator it = newTypes.iterator();
    	while (it.hasNext())
    	{
    		BaseEntityType type = (BaseEntityType) it.next();
    		// IDs come from the same sequence for types and fields, so the two never collide
    		// within one connector run.
    		type.setID(getNextFieldID(connector));

    		// A -1 ID means the allocation failed; returning at once leaves the earlier items with
    		// their new IDs and the rest unassigned.
    		if (type.getID() == -1)
    		{
    			return false;
    		}
    	}

    	it = newFields.iterator();
    	while (it.hasNext())
    	{
    		BaseEntityField field = (BaseEntityField) it.next();
    		field.setID(getNextFieldID(connector));

    		if (field.getID() == -1)
    		{
    			return false;
    		}
    	}

    	return true;
    }

    /**
     * Get a catalog template with the specified name.  Returns null if the template cannot be found
     * @param templateName  The name of the template
     * @return  the template, or null if not found
     */
    public BaseTemplate getCatalogTemplate(String templateName)
    {
    	Set templates = getCatalogTemplates();

    	Iterator it = templates.iterator();
    	while (it.hasNext())
    	{
    		BaseTemplate template = (BaseTemplate) it.next();

    		// Names are matched exactly and case-sensitively; with duplicate names, whichever the
    		// set yields first wins.
    		if (template.getTemplateName().equals(templateName))
    		{
    			return template;
    		}
    	}

    	return null;
    }

    /**
     * Get the catalog template with the specified ID
     * @param templateID The actual unique ID of the template
     */
    public BaseTemplate getCatalogTemplate(int templateID)
    {
    	Set templates = getCatalogTemplates();

    	Iterator it = templates.iterator();
    	while (it.hasNext())
    	{
    		BaseTemplate template = (BaseTemplate) it.next();

    		if (template.getTemplateID() == templateID)
    		{
    			return template;
    		}
    	}

    	return null;
    }

    /**
     * Get a list of all the MappingStandards in the database
     */
    public List getMappingStandards ()
    {
    	DatabaseConnector connector = getDatabaseConnector();
    	List mappingStandards = new ArrayList();

    	try
    	{
    		SqlQueryGenerator sqlGen = getQueryGenerator();
    		sqlGen.addTable("SLSTANDARDFIELDS", null, new String[] {"StandardID", "StandardName", "StandardFieldID",
    																"StandardFieldName", "StandardFieldDisplayName",
    																"StandardFieldType", "LongString"});
    		sqlGen.addTable("SLSTANDARDSLOOKUP", null, "Standard_Type");
    		sqlGen.addJoin("SLSTANDARDFIELDS", "SLSTANDARDSLOOKUP", "StandardID", 0);
    		sqlGen.appendToWhere("SLSTANDARDSLOOKUP.Standard_Type = 3 OR " +
    							 "SLSTANDARDSLOOKUP.Standard_Type = 2");
    		// Standards with a negative order are hidden here, matching the skip in the default
    		// mapping batch.
    		sqlGen.appendToWhere("SLSTANDARDSLOOKUP.Standards_Order > -1");
    		// Rows arrive sorted by Standards_Order, so the first time each StandardID is seen
    		// marks its place in the result.
    		sqlGen.addOrderBy("SLSTANDARDSLOOKUP", "Standards_Order");

    		connector.setQuery(sqlGen.getQuery());
    		connector.runQuery();

    		Map standardsMap = new HashMap();
    		Map fieldsMap = new HashMap();
    		List standardsOrder = new ArrayList();
    		List standardTypes = new ArrayList();

    		while (connector.more())
    		{
    			FieldMapping fm = new FieldMapping(connector.getFieldByName("StandardFieldName"),
    											   connector.getFieldByName("StandardFieldDisplayName"),
    											   connector.getIntegerField("StandardFieldID"),
    											   connector.getIntegerField("StandardFieldType"));

    			fm.setStringType(connector.getIntegerField("LongString"));

    			Integer standardID = Integer.valueOf(connector.getIntegerField("StandardID"));
    			String standardName = (String) standardsMap.get(standardID);

    			// The name and type are taken only from the first row of each standard; later rows
    			// for the same ID just add field mappings.
    			if (standardName == null)
    			{
    				standardName = connector.getFieldByName("StandardName");

    				standardsMap.put(standardID, standardName);
    				standardsOrder.add(standardID);
    				// Kept in a list parallel to standardsOrder, so index i of both always refers
    				// to the same standard.
    				standardTypes.add(Integer.valueOf(connector.getIntegerField("Standard_Type", 0)));
    			}

    			Set mappings = (Set) fieldsMap.get(standardID);
    			if (mappings == null)
    			{
    				mappings = new HashSet();
    				fieldsMap.put(standardID, mappings);
    			}

    			// Held in a HashSet, so a standard's field mappings come back in no fixed order
    			// and equal mappings collapse to one.
    			mappings.add(fm);

    			connector.next();
    		}

    		// The order of the list is pretty important - we'd like to keep them the same order; the structure
    		// used to guarantee this is the plain list "standardsOrder"
    		for (int i=0; i<standardsOrder.size(); i++)
    		{
    			Integer standardID = (Integer) standardsOrder.get(i);
    			String standardName = (String) standardsMap.get(standardID);
    			Set fieldMappings = (Set) fieldsMap.get(standardID);

    			mappingStandards.add(MappingStandard.createMappingStandard(standardID.intValue(),
    																	   ((Integer) standardTypes.get(i)).intValue(),
    															   	   	   standardName, fieldMappings));
    		}
    	}
    	catch (Throwable exc)
    	{
    		// Any failure is logged and swallowed; callers get whatever standards were built
    		// before the error, possibly an empty list, never an exception.
    		debugOut("Exception in getMappingStandards(): " + InsightUtilities.getStackTrace(exc));
    	}
    	finally
    	{
    		if (connector != null)
    		{
    			connector.close();
    		}
    	}
    	return mappingStandards;
    }
}
