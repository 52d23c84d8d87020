package com.talrabex.insight.admin.collserver.indexer;

import static org.junit.Assert.assertEquals;

import com.talrabex.insight.admin.AdminTestSupport;
import com.talrabex.insight.admin.collserver.CollectionServer;

import org.junit.Test;

/**
 * Building a collection: the administrator invokes the indexer on the collection's source table,
 * as its "Invoke Indexer" task does.
 */
public class CollectionBuildingTest
{
	private static final String DB = "admin_test_collection_building";

	@Test(timeout = 120000)
	public void indexesTheValuesAndTermsOfTheSourceRecords() throws Exception
	{
		AdminTestSupport.createCollectionDatabase(DB, "6.1", "com/talrabex/insight/admin/sample-collection.sql");
		CollectionServer server = AdminTestSupport.connectedCollectionServer(DB).getCollectionServer();

		// value and term indexing, not incremental, with the indexer's default field width
		new CsTasksInvokeIndexer(Integer.valueOf(1), server.getInsightAdministrator(), null, null, true, true, false, false,
			null, false, 30, false, false, false, false, "127.0.0.1", 0, null, true, false, server).run();

		assertEquals("[1]", AdminTestSupport.query(DB, "SELECT O.ObjectID FROM DTVALUES V, DTVALUETOOBJECT O "
			+ "WHERE V.ValueID = O.ValueID AND V.FieldID = 1 AND V.ValueText = 'Harbour at Dawn'").toString());
		// one creator value, shared by the two objects that have it
		assertEquals("[1, 3]", AdminTestSupport.query(DB, "SELECT O.ObjectID FROM DTVALUES V, DTVALUETOOBJECT O "
			+ "WHERE V.ValueID = O.ValueID AND V.ValueText = 'A. Painter' ORDER BY O.ObjectID").toString());
		assertEquals("[1]", AdminTestSupport.query(DB, "SELECT COUNT(*) FROM DTTERMS WHERE Keyword = 'harbour'").toString());
	}
}
