/*
 * Builds a sample collection database marked Inscribe-compliant, with two JPEG media registered
 * for collection 1 and mapped to no object. It runs the indexer so the object records exist, loads
 * the mapping manager, maps one medium to one object, saves through the connector and reloads,
 * checking that both orphan lists shrink by one and the map table holds the pair. A second test
 * checks which field the field selector offers first when the list holds a single field.
 */
package com.talrabex.insight.admin.collserver.objectmediamap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.admin.AdminTestSupport;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.indexer.CsTasksInvokeIndexer;
import com.talrabex.insight.server.Field;

import java.util.Collections;

import org.junit.Test;

/**
 * Mapping media to the objects of an Inscribe-indexed collection, as the object–media mapping
 * tool does with its manager.
 */
public class ObjectMediaMapTest
{
	private static final String DB = "admin_test_object_media_map";
	private static final Integer COLLECTION = Integer.valueOf(1);

	/**
	 * Each call builds a new manager for collection 1 and gives it the fields the selector picks
	 * from the connector's field list. Calling it again after saving is how the test sees what the
	 * database now holds rather than the earlier manager's state.
	 */
	private CcObjectMediaMappingManager load(CollectionServerConnector connector, CollectionServer server)
	{
		CcObjectMediaMappingManager manager = new CcObjectMediaMappingManager(COLLECTION, server);
		// the fields the tool's field selector offers first
		manager.setFields(new CcObjectRecordFieldsSelector(connector.getFieldList(COLLECTION)).getSelectedFields());
		return manager;
	}

	@Test(timeout = 120000)
	public void mapsAMediumToAnObject() throws Exception
	{
		AdminTestSupport.createCollectionDatabase(DB, "6.1", "com/talrabex/insight/admin/sample-collection.sql");
		// two media of the collection (smallest resolution), not yet mapped
		AdminTestSupport.execute(DB, "UPDATE IRVERSION SET IsInscribeCompliant = 1",
			"INSERT INTO IRLPS (LPSid, LPS) VALUES (1, 'D0001')",
			"INSERT INTO IRSPS (SPSNum, ResolutionSize, CollectionID, MediaType, Format, URL) "
				+ "VALUES (1, 0, 1, 1, 'JPEG', 'http://127.0.0.1/media/Size0/')",
			"INSERT INTO IRIMAGEFILES (ImageID, ResolutionSize, Format, MediaType, FileName, Width, Height, LPSid) "
				+ "VALUES (1, 0, 'JPEG', 1, 'harbour.jpg', 96, 64, 1), (2, 0, 'JPEG', 1, 'market.jpg', 96, 64, 1)",
			"INSERT INTO IRCOLLECTIONMEDIAMAP (UniqueCollectionID, MediaID) VALUES (1, 1), (1, 2)");
		CollectionServer server = AdminTestSupport.connectedCollectionServer(DB).getCollectionServer();
		CollectionServerConnector connector = server.getCollectionServerConnector();
		// in Inscribe mode the record (entity) indexer runs as well: the tool lists its records
		new CsTasksInvokeIndexer(COLLECTION, server.getInsightAdministrator(), null, null, true, true, false, false,
			null, false, 30, false, false, false, false, "127.0.0.1", 0, null, true, false, server).run();

		CcObjectMediaMappingManager manager = load(connector, server);
		// Before any mapping the manager reports three orphaned object records and both inserted
		// media as orphaned.
		assertEquals(3, manager.getOrphanedObjectRecords().size());
		assertEquals(2, manager.getOrphanedImageRecords().size());

		// Mapping object 1 to image 1 and saving should leave, after a reload, 3 − 1 = 2 orphaned
		// objects and 2 − 1 = 1 orphaned image, with ImageID 1 as the only row for ObjectID 1.
		manager.addObjectImageMapping(1, 1);
		assertTrue(connector.saveObjectImageMappings(manager));

		manager = load(connector, server);
		assertEquals(2, manager.getOrphanedObjectRecords().size());
		assertEquals(1, manager.getOrphanedImageRecords().size());
		assertEquals("[1]", AdminTestSupport.query(DB, "SELECT ImageID FROM IROBJECTIMAGEMAP WHERE ObjectID = 1").toString());
	}

	@Test(timeout = 60000)
	public void offersTheOnlyFieldOfATemplate() throws Exception
	{
		// With a one-element field list, the selector's first selected field must equal that one
		// field.
		Field title = new Field(1, "Title", 1);
		assertEquals(title, new CcObjectRecordFieldsSelector(Collections.singletonList(title)).getSelectedFields()[0]);
	}
}
