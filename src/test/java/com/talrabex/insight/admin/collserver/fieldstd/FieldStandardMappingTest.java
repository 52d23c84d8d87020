package com.talrabex.insight.admin.collserver.fieldstd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.talrabex.insight.admin.AdminTestSupport;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.manytomanymap.ManyToManyMap;

import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Mapping the fields of the collection's standard to the fields of a mapping standard (here a
 * Dublin Core one), as the field standard mapping tool saves them.
 */
public class FieldStandardMappingTest
{
	private static final String DB = "admin_test_field_standards";

	private CsStandardFieldMappingEditComponent editor;

	/** The mapping tool's manager, opened in the tool's editor as the server opens it. */
	private CsFieldStandardsManager edit(CollectionServerConnector connector) throws Exception
	{
		final CsFieldStandardsManager manager = connector.getFieldStandardsManager();
		// The editor is built on the event dispatch thread. invokeAndWait returns only once the
		// editor field is set, so save() below finds it.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				editor = new CsStandardFieldMappingEditComponent(manager);
			}
		});
		return manager;
	}

	@Test(timeout = 60000)
	public void mapsAndUnmapsStandardFields() throws Exception
	{
		AdminTestSupport.createCollectionDatabase(DB, "6.1", "com/talrabex/insight/admin/sample-collection.sql");
		// Dublin Core is added as a mapping standard (IsMappingStandard 1) with field ids 1 and 2,
		// next to the sample's Objects standard.
		AdminTestSupport.execute(DB,
			"INSERT INTO SLSTANDARDSLOOKUP (StandardID, StandardName, Standard_Type, Standards_Order, ParentStandardID, "
				+ "IsMappingStandard) VALUES (2, 'Dublin Core', 2, 2, 2, 1)",
			"INSERT INTO SLSTANDARDFIELDS (StandardID, StandardName, StandardFieldID, StandardFieldName, "
				+ "StandardFieldDisplayName, StandardFieldDisplayOrder, StandardFieldType) "
				+ "VALUES (2, 'Dublin Core', 1, 'dc.title', 'Title', 1, 1), (2, 'Dublin Core', 2, 'dc.creator', 'Creator', 2, 1)");
		CollectionServer server = AdminTestSupport.connectedCollectionServer(DB).getCollectionServer();
		CollectionServerConnector connector = server.getCollectionServerConnector();

		CsFieldStandardsManager manager = edit(connector);
		CsFieldStandard objects = manager.getFieldStandard("Objects");
		CsFieldStandard dublinCore = manager.getFieldStandard("Dublin Core");
		manager.mapFields(objects.getField(1), dublinCore.getField(1));
		manager.mapFields(objects.getField(2), dublinCore.getField(2));
		editor.save();

		// A new manager, so the mappings are read back from the database rather than from memory.
		manager = edit(connector);
		objects = manager.getFieldStandard("Objects");
		dublinCore = manager.getFieldStandard("Dublin Core");
		List mapped = manager.getMappedFields(objects.getField(1), dublinCore);
		assertEquals(1, mapped.size());
		assertEquals("dc.title", ((CsFieldStandardField)mapped.get(0)).getFieldName());

		// saving again after an unmapping removes that mapping only, and no mapping is written twice
		manager.unmapFields(objects.getField(2), dublinCore.getField(2));
		editor.save();
		// One row is left: field 2's mapping is gone, and field 1's was not written a second time
		// by this save.
		assertEquals("[1]", AdminTestSupport.query(DB, "SELECT MappingStandardFieldID FROM SLFIELDSTANDARDRELATION").toString());
	}

	@Test
	public void unmapsAFieldThatIsMappedFromBothSides()
	{
		// title is mapped to dc.title, and then another standard's field is mapped to title
		ManyToManyMap map = new ManyToManyMap();
		map.map("title", "dc.title");
		map.map("vra.title", "title");
		map.unmap("title", "dc.title");
		assertFalse(map.isMapped("title", "dc.title"));
		assertEquals(1, map.size());
	}
}
