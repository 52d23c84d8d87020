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

public class MedeConnector extends TrinityConnector
{

	/**
	 * Returns a List of INSERT Strings, each of which will create a record for
	 * this newly-created collection in the SLCOLLECTIONSTANDARDMAP table.
	 *
	 * @param	cbo					a CollectionBuildingObject to provide with default collection standards.
	 * @param	catalogTemplate		a BaseTemplate whose ID is mapped as the catalog standard.
	 * @param	customStandardID	an int containing the standard ID of this collection's standard.
	 * @return	a List of "INSERT ..." Strings.
	 * @throws	Exception if any problem occurs while generating these SQL queries.
	 */

	private List generateDefaultCollectionStandardMapUpdateBatch(CollectionBuildingObject cbo, BaseTemplate catalogTemplate, int customStandardID) throws Exception
	{
		// This connector is closed in the finally block, even when building the batch throws.
		DatabaseConnector connector = getDatabaseConnector();

		try
		{

			// make our list and map

			List batch = new ArrayList();
			Map prefs = new HashMap();

			// get standard prefs

			connector.setQuery(

				"SELECT StandardID, Standards_Order " +
				"FROM SLSTANDARDSLOOKUP " +
				"WHERE Standard_Type = 3");

			connector.runQuerySafe();

			while (connector.more())
			{

				int order = connector.getIntegerField("Standards_Order", -1);

				// Rows with a negative order, or a missing one (read as -1), are left out of the
				// collection's preferences.
				if (order >= 0)
				{

					// If two lookup rows share an order, the later row replaces the earlier one,
					// so only one standard is kept per order.
					prefs.put(new Integer(order), new Integer(connector.getIntegerField("StandardID")));

				}		

				connector.next();

			}

			// make update strings (field type 2 is an integer value)

			StringBuffer fieldList = new StringBuffer();
			StringBuffer valueList = new StringBuffer();

			SqlQueryGenerator sqlGen = getQueryGeneratorUtil();

			sqlGen.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, cbo.getUniqueCollectionID().intValue());
			sqlGen.appendFieldAndValue(fieldList, "StandardID", 2, valueList, customStandardID);
			sqlGen.appendFieldAndValue(fieldList, "Standards_Order", 2, valueList, 1);

			// The collection's own standard always comes first, with order 1.
			batch.add(

				new StringBuffer().
				append("INSERT INTO SLCOLLECTIONSTANDARDMAP (").
				append(fieldList).
				append(") VALUES (").
				append(valueList).
				append(")").toString()

			);

			// catalog standard

			fieldList = new StringBuffer();
			valueList = new StringBuffer();

			sqlGen.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, cbo.getUniqueCollectionID().intValue());
			sqlGen.appendFieldAndValue(fieldList, "StandardID", 2, valueList, catalogTemplate.getTemplateID());
			sqlGen.appendFieldAndValue(fieldList, "Standards_Order", 2, valueList, 2);

			batch.add(

				new StringBuffer().
				append("INSERT INTO SLCOLLECTIONSTANDARDMAP (").
				append(fieldList).
				append(") VALUES (").
				append(valueList).
				append(")").toString()

			);

			// insert our prefs
	
			Iterator it = prefs.keySet().iterator();

			// HashMap iteration order is unspecified, so these INSERTs come out in no set order;
			// only the Standards_Order values carry the sequence.
			while (it.hasNext())
			{

				Integer order = (Integer)it.next();
				Integer id = (Integer)prefs.get(order);

				fieldList = new StringBuffer();
				valueList = new StringBuffer();

				sqlGen.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, cbo.getUniqueCollectionID().intValue());
				sqlGen.appendFieldAndValue(fieldList, "StandardID", 2, valueList, id.intValue());
				// Preference orders are shifted past the two fixed rows, so a lookup order of 0 is
				// stored as 3 and an order of 2 as 5; orders 1 and 2 stay reserved for the custom
				// and catalog standards.
				sqlGen.appendFieldAndValue(fieldList, "Standards_Order", 2, valueList, (3 + order.intValue()));
	
				batch.add(
		
					new StringBuffer().
					append("INSERT INTO SLCOLLECTIONSTANDARDMAP (").
					append(fieldList).
					append(") VALUES (").
					append(valueList).
					append(")").toString()
		
				);

			}

			// Returning from inside try still runs the finally block, so the connector is closed
			// before the caller runs the batch.
			return batch;

		}

		finally
		{

			if (connector != null)
			{

				connector.close();

			}

		}

	}	

	/**
	 * Iterates through the BaseEntityTypes and BaseEntityFields from the provided
	 * BaseTemplate and assigns each of its elements a new field ID.
	 *
	 * @param	connector		a DatabaseConnector for generating these ids.
	 * @param	template		a template to assign fieldIDs to.
	 * @return	true if everything was assigned successfully, false otherwise.
	 */

	private boolean createEntityTypeAndFieldIDs(DatabaseConnector connector, BaseTemplate template)
	{

		// we will need some storage

		Set newTypes = template.getLinkedTypes();
		Set newFields = template.getLinkedFields();

		// assign values

		Iterator it = newTypes.iterator();

		while (it.hasNext())
		{

			BaseEntityType type = (BaseEntityType)it.next();
			type.setID(this.getNextFieldID(connector));

			// Stops at the first failed ID. Types already given IDs keep them, and no field gets a
			// new ID.
			if (type.getID() == -1) { return false; }

		}

		// fields

		it = newFields.iterator();

		while (it.hasNext())
		{

			BaseEntityField field = (BaseEntityField)it.next();
			// Fields draw from the same ID sequence as the types, after all the types.
			field.setID(this.getNextFieldID(connector));

			if (field.getID() == -1) { return false; }

		}

		// all done

		return true;

	}

	/**
	 * Retrieves a catalog template from the catalog templates
	 * based on its name.
	 *
	 * @param templateName name of needed template.
	 * @return The specified template if found, null otherwise.
	 */

	public BaseTemplate getCatalogTemplate(String templateName)
	{
	
		// look it up

		Set templates = getCatalogTemplates();
		Iterator it = templates.iterator();

		// return the match

		while (it.hasNext())
		{

			BaseTemplate template = (BaseTemplate)it.next();

			// Returns the first match in the set's iteration order. A null templateName never
			// matches, but a template with a null name throws here.
			if (template.getTemplateName().equals(templateName)) { return template; }

		}

		// nothing found

		return null;
	
	}

	/**
	 * Retrieves a catalog template from the catalog templates
	 * based on its ID.
	 *
	 * @param templateID ID of needed template.
	 * @return The specified template if found, null otherwise.
	 */

	public BaseTemplate getCatalogTemplate(int templateID)
	{
	
		// look it up

		Set templates = getCatalogTemplates();
		Iterator it = templates.iterator();

		// return the match

		while (it.hasNext())
		{

			BaseTemplate template = (BaseTemplate)it.next();

			if (template.getTemplateID() == templateID) { return template; }

		}

		// nothing found

		return null;
	
	}

	/***
	 * Creates a List of MappingStandards which register mapping attributes for
	 * all collection standards and their corresponding LC fields.
	 *
	 * @return List of mapping standards
	 */

	public List getMappingStandards()
	{

		// get a database connection and a place to keep our mappings

		DatabaseConnector connector = getDatabaseConnector();
		List mappingStandards = new ArrayList();

		try
		{

			// collect, filter, and sort our info

			SqlQueryGenerator sqlGen = getQueryGenerator();
			sqlGen.addTable("SLSTANDARDFIELDS", null, new String[] { "StandardID", "StandardName", "StandardFieldID", "StandardFieldName", "StandardFieldDisplayName", "StandardFieldType", "LongString" });
			sqlGen.addTable("SLSTANDARDSLOOKUP", null, "Standard_Type");
			sqlGen.addJoin("SLSTANDARDFIELDS", "SLSTANDARDSLOOKUP", "StandardID", 0);
			sqlGen.appendToWhere("SLSTANDARDSLOOKUP.Standard_Type = 3 OR SLSTANDARDSLOOKUP.Standard_Type = 2");
			sqlGen.appendToWhere("SLSTANDARDSLOOKUP.Standards_Order > -1");
			sqlGen.addOrderBy("SLSTANDARDSLOOKUP", "Standards_Order");
	
			connector.setQuery(sqlGen.getQuery());
			connector.runQuery();

			// set up our bottom layer of maps

			Map standardsMap = new HashMap();
			Map fieldsMap = new HashMap();
			List standardsOrder = new ArrayList();
			List standardTypes = new ArrayList();

			// load up the maps

			while (connector.more())
			{

				// get a mapping

				FieldMapping fm = new FieldMapping(connector.getFieldByName("StandardFieldName"), connector.getFieldByName("StandardFieldDisplayName"), connector.getIntegerField("StandardFieldID"), connector.getIntegerField("StandardFieldType"));
				fm.setStringType(connector.getIntegerField("LongString"));

				// store it in the maps

				Integer standardID = new Integer(connector.getIntegerField("StandardID"));

				// add new standards

				String standardName = (String)standardsMap.get(standardID);

				// Only a standard's first row records its name and type, so standardsOrder follows
				// the query's Standards_Order sorting.
				if (standardName == null)
				{

					// add the new standard 

					standardName = connector.getFieldByName("StandardName");
					standardsMap.put(standardID, standardName);
					standardsOrder.add(standardID);
					// standardTypes is filled in step with standardsOrder, so index i in both
					// refers to the same standard. A missing type is read as 0.
					standardTypes.add(new Integer(connector.getIntegerField("Standard_Type", 0)));

				}

				// save the mapping (or create a new one, if necessary)

				Set mappings = (Set)fieldsMap.get(standardID);

				if (mappings == null)
				{

					mappings = new HashSet();
					fieldsMap.put(standardID, mappings);

				}

				// Several rows for one standard are gathered under its ID, so each MappingStandard
				// gets all of its fields.
				mappings.add(fm);

				connector.next();

			}

			// create the MappingStandards from their components

			for (int i = 0; i < standardsOrder.size(); i++)
			{

				// get the ID

				Integer standardID = (Integer)standardsOrder.get(i);

				// get the name

				String standardName = (String)standardsMap.get(standardID);

				// get the field mappings

				Set fieldMappings = (Set)fieldsMap.get(standardID);

				// add the mapping standard to the list

				mappingStandards.add(MappingStandard.createMappingStandard(standardID.intValue(), ((Integer)standardTypes.get(i)).intValue(), standardName, fieldMappings));			

			}

		}

		catch (Throwable exc)
		{

			// Any failure is only logged. The caller gets whatever standards were already added,
			// which is an empty list if the query or row loop failed.
			debugOut("Exception in getMappingStandards(): " + InsightUtilities.getStackTrace(exc));

		}

		finally
		{

			// close the database connection

			if (connector != null)
			{

				connector.close();

			}

		}

		return mappingStandards;

	}

}
