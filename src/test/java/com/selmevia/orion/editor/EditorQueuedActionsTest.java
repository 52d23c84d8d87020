/*
 * Drives the editor service of a started test server through its actions and checks what each
 * leaves behind. A class-level setup starts the server once and caches the editor, the collection
 * and the user that all tests share. Most tests first upload their own rows as a new batch through
 * the uploader endpoints, find a record by a word of its title, then call one editor action.
 * Queued actions are checked by polling their table until the status column reaches 2, and direct
 * ones by reading the record back; the database is shared, so rows from earlier tests stay in it.
 */
package com.selmevia.orion.editor;

import static com.selmevia.orion.editor.EditorTestServer.COLLECTION;
import static com.selmevia.orion.editor.EditorTestServer.USER;
import static com.selmevia.orion.editor.EditorTestServer.post;
import static com.selmevia.orion.editor.EditorTestServer.ticket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.Label;
import com.selmevia.inscribe.service.CollectionService;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.service.Editor;
import com.selmevia.orion.editor.domain.service.UserService;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The editor's queued actions, called on the editor of the running web app (an anonymous Shiro
 * subject, no super admin): an export, a find/replace and a restriction over the records a search
 * finds, each stored in its table of the shipped database and run in the background; and a deleted
 * record restored.
 */
public class EditorQueuedActionsTest {

	/**
	 * An empty list passed as the sort fields of every search-based call.
	 */
	private static final List<String> NO_SORT = new ArrayList<String>();

	private static Editor editor;
	private static Collection collection;
	private static User user;

	@BeforeClass
	public static void startServer() throws Exception {
		// The editor and the user are looked up only after the server has started.
		EditorTestServer.start();
		editor = EditorTestServer.editor();
		collection = CollectionService.getCollectionByLunaCollectionId(COLLECTION);
		user = Editor.getApplicationContext().getBean(UserService.class).getUser(USER);
	}

	/**
	 * Uploads the rows (title,filename) as records of a new batch, the way the uploader sends them.
	 */
	private static void records(String rows) throws Exception {
		// One ticket is fetched and sent with both posts, so the batch creation and the upload act
		// as the same user.
		String ticket = ticket(USER);
		// The answer is the new batch's ID, which names the CSV file and ends the upload path.
		String batchId = post("/service/uploaderwebservice/createMediaBatch", "collectionId", COLLECTION, "ticket", ticket);
		File csv = new File(EditorTestServer.dataDir(), "records-" + batchId + ".csv");
		// The header row is added here, so callers pass only data rows, each ending in a newline.
		FileUtils.writeStringToFile(csv, "title,filename\n" + rows, "UTF-8");
		post("/service/uploaderfilereceiver/file/data/upload/" + batchId, "collectionId", COLLECTION, "batchId", batchId,
				"recordAutoEnabled", "true", "ticket", ticket, "dataFile", csv);
	}

	private static String recordFound(String query) throws Exception {
		// Searches with page size 10 from offset 0 and answers a key of the result map; with no
		// hit, next() on the empty key set throws NoSuchElementException and the test fails.
		return editor.getRecordAndMediaIds(user, query, collection, "qs", 10, 0, NO_SORT).keySet().iterator().next();
	}

	/**
	 * Waits until the action of that table ends and answers its row's value of the column.
	 */
	private static String finished(String table, String column) throws Exception {
		// Table and column are concatenated into the SQL, so only fixed names are passed; the same
		// statement is re-run on every poll.
		try (Connection c = EditorTestServer.connect();
				PreparedStatement st = c.prepareStatement("SELECT status, " + column + " FROM " + table)) {
			// 60 polls with 500 ms between them give the action about 30 seconds before the
			// AssertionError below.
			for (int i = 0; i < 60; i++) {
				ResultSet rs = st.executeQuery();
				// Only the first row is read; a status of 2 or more ends the wait, and
				// assertEquals then lets only 2 pass, so a status of 3 fails with expected 2.
				if (rs.next() && rs.getInt(1) >= 2) {
					assertEquals(2, rs.getInt(1));
					return rs.getString(2);
				}
				Thread.sleep(500);
			}
		}
		throw new AssertionError("no finished row in " + table);
	}

	@Test
	public void anExportWritesTheRecordsTheSearchFinds() throws Exception {
		// Two records are uploaded but only the first has "lantern" in its title, which the two
		// asserts below tell apart.
		records("Lantern on the quay,lantern.jpg\nFishing nets,nets.jpg\n");

		editor.exportRecords("lantern", collection, user, Arrays.asList("title", "filename"), NO_SORT, 1, "qs", 0, 0, 10, 0);

		String filename = finished("LL_EXPORTS", "filename");
		// The export's file name comes from its finished row; the 1 here is the same 1 passed to
		// exportRecords.
		String csv = FileUtils.readFileToString(editor.getRepository().getExportFile(collection.getId(), 1, filename), "UTF-8");
		assertTrue(csv, csv.contains("\"Lantern on the quay\",\"lantern.jpg\""));
		assertFalse(csv, csv.contains("Fishing nets"));
	}

	@Test
	public void aFindReplaceIsLoggedAndApplied() throws Exception {
		records("Windmill at Kinderdijk,windmill.jpg\n");
		String id = recordFound("kinderdijk");

		editor.findReplaceRecords("kinderdijk", "title", "Windmill", "Mill", collection, user, NO_SORT, "qs", 0, 0, 10, 0);

		// The log row's query column holds "ln_find_replace_id:1" rather than the search text,
		// which assumes this is the first find-replace in the database.
		assertEquals("ln_find_replace_id:1", finished("LL_FINDREPLACELOG", "query"));
		assertEquals(Collections.singletonList("Mill at Kinderdijk"),
				editor.getRecord(collection.getId(), id, user).getFieldValues("title"));
	}

	@Test
	public void aReplaceWithAnEmptyFindValueLeavesTheValues() throws Exception {
		records("Dunes at Texel,dunes.jpg\n");
		Record record = editor.getRecord(collection.getId(), recordFound("texel"), user);

		// An empty find value must leave the title as it was instead of putting "x" into it.
		record.replaceValue("title", "", "x");

		assertEquals(Collections.singletonList("Dunes at Texel"), record.getFieldValues("title"));
	}

	@Test
	public void aDeletedRecordIsRestored() throws Exception {
		records("Lighthouse at dusk,lighthouse.jpg\n");
		String id = recordFound("lighthouse");

		editor.deleteRecord(collection.getId(), id, user);
		// The title read after the undelete shows the record is back.
		editor.unDeleteRecord(collection.getId(), id, user);

		assertEquals(Collections.singletonList("Lighthouse at dusk"),
				editor.getRecord(collection.getId(), id, user).getFieldValues("title"));
	}

	@Test
	public void aRestrictionIsStoredAndApplied() throws Exception {
		records("Tulip fields,tulips.jpg\n");
		String id = recordFound("tulip");

		// The record is restricted to the single user "bob".
		editor.updateRestrictions("tulip", collection, user, NO_SORT, "qs", 10, 0, new String[] { "bob" }, "bob only",
				"for bob", 2);

		// The count column is read as text; "1" is the one record that "tulip" finds.
		assertEquals("1", finished("LL_RESTRICTIONACTIONS", "count"));
		assertEquals(Collections.singletonList("bob"), editor.getRecord(collection.getId(), id, user).getRestrictedTo());
	}

	@Test
	public void aRecordAddedTwiceToALabelIsLinkedOnce() throws Exception {
		// The media ID is built from the collection and "7" directly, so this test uploads
		// nothing.
		List<String> ids = Collections.singletonList(InscribeMedia.constructId(COLLECTION, "7", null));
		// Label ID -1 with a name creates the label "Harbour" and answers its new ID.
		int labelId = editor.updateMediaLabel(user, ids, -1, "Harbour", Label.labelType.DEFAULT, true);

		// The second call passes the returned ID and no name, adding the same media to that label
		// again.
		editor.updateMediaLabel(user, ids, labelId, null, Label.labelType.DEFAULT, true);

		try (Connection c = EditorTestServer.connect();
				PreparedStatement st = c.prepareStatement("SELECT COUNT(*) FROM LL_LABEL_MEDIA_MAP WHERE LABELID = ?")) {
			st.setInt(1, labelId);
			ResultSet rs = st.executeQuery();
			rs.next();
			// Exactly one map row for the label shows the repeated add did not link the media
			// twice.
			assertEquals(1, rs.getInt(1));
		}
	}
}
