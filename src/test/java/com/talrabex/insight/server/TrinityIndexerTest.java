package com.talrabex.insight.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Collection indexing as the administrator starts it: the values and the words of the source
 * records become the inverted data the collection server searches.
 */
public class TrinityIndexerTest
{
	private static final String DB = "insight_test_indexer" + ServerTestSupport.DB_SUFFIX;

	/**
	 * Callers append the keyword as a quoted SQL literal. The words are looked up in lower case,
	 * even where the title has them capitalised.
	 */
	private static final String OBJECTS_WITH_WORD = "SELECT DISTINCT DTTERMOBJECTMAP.ObjectID FROM DTTERMOBJECTMAP"
		+ " INNER JOIN DTTERMS ON DTTERMS.TermID = DTTERMOBJECTMAP.TermID WHERE DTTERMS.Keyword = ";

	@Test
	public void indexesValuesAndWordsAndReplacesThemOnTheNextRun() throws Exception
	{
		Debug.setDebugLevel(0);
		ServerTestSupport.loadDatabase(DB, "server/sql/insight-collection-mariadb.sql", "com/talrabex/insight/server/sample-collection.sql");
		ServerTestSupport.indexCollection(DB, 1);

		// one value per different field value: "Mary Rowe" is one value of two records
		assertEquals("11", ServerTestSupport.query(DB, "SELECT COUNT(*) FROM DTVALUES").get(0));
		assertEquals(Arrays.asList("1", "3"), ServerTestSupport.query(DB, "SELECT ObjectID FROM DTVALUETOOBJECT INNER JOIN DTVALUES"
			+ " ON DTVALUES.ValueID = DTVALUETOOBJECT.ValueID WHERE ValueText = 'Mary Rowe' ORDER BY ObjectID"));
		assertEquals("1890", ServerTestSupport.query(DB, "SELECT CAST(ValueNumber AS INT) FROM DTVALUES WHERE FieldID = 3"
			+ " AND ValueNumber > 1888").get(0));
		assertEquals(Arrays.asList("3"), ServerTestSupport.query(DB, OBJECTS_WITH_WORD + "'fisherman'"));
		assertTrue(ServerTestSupport.query(DB, OBJECTS_WITH_WORD + "'year'").isEmpty());

		// Only the title of object 3 changes, so the second run must add "boatman" while the value
		// count stays at 11.
		ServerTestSupport.execute(DB, "UPDATE OBJECTS SET Title = 'Portrait of a Boatman' WHERE ObjectID = 3");
		ServerTestSupport.indexCollection(DB, 1);
		assertEquals(Arrays.asList("3"), ServerTestSupport.query(DB, OBJECTS_WITH_WORD + "'boatman'"));
		// After the re-run the earlier word still maps to object 3.
		assertEquals(Arrays.asList("3"), ServerTestSupport.query(DB, OBJECTS_WITH_WORD + "'fisherman'"));
		assertEquals("11", ServerTestSupport.query(DB, "SELECT COUNT(*) FROM DTVALUES").get(0));
	}
}
