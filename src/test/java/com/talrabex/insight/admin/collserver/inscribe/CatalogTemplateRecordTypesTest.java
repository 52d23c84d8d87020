package com.talrabex.insight.admin.collserver.inscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.talrabex.insight.admin.AdminTestSupport;
import com.talrabex.insight.admin.RecordCommitFailedException;
import com.talrabex.insight.admin.catalog.CatalogTemplate;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldGroup;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * A catalog template's record types and their relationships (the Inscribe administration), as
 * the template's nodes create them.
 */
public class CatalogTemplateRecordTypesTest
{
	private static final String DB = "admin_test_record_types";
	private static final Integer TEMPLATE = Integer.valueOf(1);

	private CollectionServer server;
	private CollectionServerConnector connector;
	private CatalogTemplate template;

	@Before
	public void connect() throws Exception
	{
		AdminTestSupport.createCollectionDatabase(DB, "6.1", "com/talrabex/insight/admin/sample-collection.sql");
		// an Insight field group that no record type uses yet
		AdminTestSupport.execute(DB, "INSERT INTO IRFIELDGROUPS (FieldGroupID, DisplayName, DisplayOrder, FieldGroupType) "
			+ "VALUES (5, 'Places', 4, 0)");
		CollectionServerNode node = AdminTestSupport.connectedCollectionServer(DB);
		server = node.getCollectionServer();
		connector = server.getCollectionServerConnector();
		template = node.getCatalogTemplateNode(TEMPLATE).getTemplate();
	}

	private CcMedeEntityType newRecordType(String name, CcMedeEntityTypeUnmappedFieldGroup fieldGroup)
	{
		CcMedeEntityType type = new CcMedeEntityType(connector.getNextValidMedeEntityTypeID(), template,
			connector.getUnmappedFieldGroups());
		type.name = name;
		type.displayName = name;
		type.tableID = 1;
		type.columnName = name + "ID";
		type.displayOrder = 2;
		type.selectedFieldGroup = fieldGroup;
		return type;
	}

	private CcMedeEntityType storedType(String name)
	{
		for (Object type : server.getMedeEntityTypes(TEMPLATE))
		{
			if (((CcMedeEntityType)type).getName().equals(name)) return (CcMedeEntityType)type;
		}
		return null;
	}

	@Test(timeout = 60000)
	public void addsRecordTypesWithTheirFieldGroups() throws Exception
	{
		// a new record type gets the first ID no field, field group or record type has (fields 1
		// and 2 exist), and a field group of its own with that ID and its name
		server.commitDataObject(newRecordType("Creator", null));
		CcMedeEntityType creator = storedType("Creator");
		assertEquals(3, creator.entityTypeID);
		assertEquals("[Creator]", AdminTestSupport.query(DB, "SELECT DisplayName FROM IRFIELDGROUPS WHERE FieldGroupID = 3").toString());

		// one made from an unmapped field group takes over its ID and display order
		List unmapped = connector.getUnmappedFieldGroups();
		assertEquals(1, unmapped.size());
		CcMedeEntityTypeUnmappedFieldGroup places = (CcMedeEntityTypeUnmappedFieldGroup)unmapped.get(0);
		assertEquals("Places", places.toString());
		server.commitDataObject(newRecordType("Place", places));
		CcMedeEntityType place = storedType("Place");
		assertEquals(5, place.entityTypeID);
		assertEquals(4, place.displayOrder);
		assertEquals(0, connector.getUnmappedFieldGroups().size());
	}

	@Test(timeout = 60000)
	public void relatesRecordTypes() throws Exception
	{
		server.commitDataObject(newRecordType("Creator", null));
		server.commitDataObject(new CcMedeEntityRelationship(connector, template, 1, 3, 0, 1, 1, true));
		List relationships = server.getMedeEntityRelationships(TEMPLATE);
		assertEquals(1, relationships.size());
		CcMedeEntityRelationship relationship = (CcMedeEntityRelationship)relationships.get(0);
		assertEquals(3, relationship.relEntityTypeID);
		assertNotNull(storedType("Creator"));
	}

	@Test(timeout = 60000)
	public void aRecordTypeWhoseFieldGroupCannotBeWrittenIsReportedAndLeavesNoRecordType() throws Exception
	{
		// the new record type holds ID 3; a field group added while it is being edited takes ID 3 first
		CcMedeEntityType creator = newRecordType("Creator", null);
		connector.commitRecord(new CollectionServerFieldGroup(template, connector.getNextValidFieldGroupID(), "Dates", 0, 6));
		try
		{
			connector.commitRecord(creator);
			fail("commit accepted");
		}
		catch (RecordCommitFailedException expected)
		{
		}
		assertNull(storedType("Creator"));
		assertEquals("[Dates]", AdminTestSupport.query(DB, "SELECT DisplayName FROM IRFIELDGROUPS WHERE FieldGroupID = 3").toString());
	}
}
