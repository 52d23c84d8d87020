/*
 * Drives the archiving tasks of the LAS end to end as one ordered scenario. The class-level start
 * brings up the Insight servers and the LAS and logs one shared Browser in. The tests run in name
 * order and share the task id and name that a_archiveAndIndex reads from LAS_TASK. Each later step
 * reschedules, re-runs, indexes, publishes and finally deletes that same task, checking the pages'
 * replies, the scheduler and task-log rows, and the files left under the LAS data directory. By
 * name order, e_loader runs before e_publishToLibrary, and every step depends on the state the
 * earlier ones leave.
 */
package com.talrabex.las;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrabex.las.LasTestSupport.Browser;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The archiving jobs of the LAS over HTTP on 127.0.0.1, reading the sample collection from the
 * Insight servers of LasInsightServers: an administrator logs in as Studio does, schedules
 * "archive and index" to run now (the collection goes to a zip of XML records and into the
 * publisher's media index and a Lucene index), reschedules it, re-archives, runs "index" alone,
 * publishes the archive to the library, and deletes the task.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LasArchiverTest {

	/**
	 * Key of the collection as the archive and library name it: it appears in the zip's file name,
	 * in its entry names and in the collId of the publish form.
	 */
	static final String ARCHIVE_KEY = "TEST-1-NA";
	/**
	 * Id under which the publisher and the index keep the collection; used for the record-count
	 * URL, the index folder and the LUNA_MEDIA_COLLECTION row.
	 */
	static final String COLLECTION = "TEST~1~1";
	/**
	 * One logged-in session shared by every test, so the cookies set at start carry across the
	 * ordered steps.
	 */
	static Browser browser;
	/**
	 * Set by a_archiveAndIndex from the newest LAS_TASK row and used by the reschedule, re-archive
	 * and delete steps; it stays null until that test has run.
	 */
	static String taskId;
	/**
	 * The task's scheduler name: the trigger and job rows are looked up by it, and the reschedule
	 * form must send it back.
	 */
	static String taskName;

	@BeforeClass
	public static void start() throws Exception {
		LasInsightServers.start();
		LasTestSupport.startLas();
		browser = new Browser();
		// First the LAS admin login, then the Insight login, which ties the session to the
		// collection that publishing is later checked against.
		browser.login();
		browser.insightLogin();
	}

	/**
	 * Path the archiver writes for ARCHIVE_KEY, e.g. archive/las-TEST-1-NA.xml.zip; the LAS
	 * creates it and these tests only read or copy it.
	 */
	static File archive() {
		return new File(LasTestSupport.dataDir(), "archive/las-" + ARCHIVE_KEY + ".xml.zip");
	}

	@Test
	public void a_archiveAndIndex() throws Exception {
		HttpResponse<String> form = browser.get("/admin/schedule.htm");
		assertEquals(form.body(), 200, form.statusCode());
		// The form must already list the sample collection and its WorkYear field, which shows the
		// LAS reads the Insight servers before anything is scheduled.
		assertTrue(form.body(), form.body().contains("Sample Collection") && form.body().contains("WorkYear"));

		// Minute 20 at hour 2, run now; b_reschedule later checks that 20 comes back preselected.
		HttpResponse<String> scheduled = browser.post("/admin/schedule.htm", scheduleForm("archiver-collection-index-creator", "20"));
		assertTrue(scheduled.body(), scheduled.body().contains("Task scheduled: true"));
		// The newest task row is taken as the one just scheduled.
		taskId = LasTestSupport.value("SELECT MAX(TASK_ID) FROM LAS_TASK");
		taskName = LasTestSupport.value("SELECT NAME FROM LAS_TASK WHERE TASK_ID = " + taskId);
		// Blocks until the first result other than "scheduled" appears, which must be
		// run-immediately-completed, before the archive is inspected.
		waitForResult(1);

		// the archive: the template and one XML record per entity
		assertTrue(archive().exists());
		List<String> entries = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(archive())) {
			zip.stream().forEach(e -> entries.add(e.getName()));
		}
		// Sorted so that a failure message lists the entries in a stable order.
		Collections.sort(entries);
		assertTrue(entries.toString(), entries.contains("template-" + ARCHIVE_KEY + ".xml"));
		// Ids 1 to 3 give the entries TEST-1-NA-1.xml to TEST-1-NA-3.xml.
		for (String id : new String[] { "1", "2", "3" }) {
			assertTrue(entries.toString(), entries.contains(ARCHIVE_KEY + "-" + id + ".xml"));
		}
		// each media indexed (status 10) in the publisher's index and the collection's Lucene index
		assertEquals("3", LasTestSupport.value("SELECT COUNT(*) FROM LAS_ANCILLARY_INDEX WHERE status = 10 AND active = 1"));
		// The publisher's count endpoint answers a bare number, hence the trim().
		assertEquals("3", browser.get("/publisher/media/collection/records/" + COLLECTION).body().trim());
		File index = new File(LasTestSupport.dataDir(), "index/" + COLLECTION);
		// Only a non-empty folder is checked of the collection's index.
		assertTrue(index.isDirectory() && index.list().length > 0);
		assertEquals("Sample Collection", LasTestSupport.value("SELECT COLLECTION_NAME FROM LUNA_MEDIA_COLLECTION WHERE ID = '" + COLLECTION + "'"));
	}

	@Test
	public void b_reschedule() throws Exception {
		HttpResponse<String> form = browser.get("/admin/reschedule.htm?taskId=" + taskId);
		// The reschedule form is prefilled from the existing task, so minute 20 is selected.
		assertTrue(form.body(), form.body().contains("<option value=\"20\" selected=\"selected\">"));
		// Copied into an ArrayList because List.of is immutable and the next lines set and append
		// entries.
		List<String> params = new ArrayList<String>(List.of(scheduleForm("archiver-collection-index-creator", "50")));
		// not run now this time
		int run = params.indexOf("runScheduledTaskImmediately");
		// indexOf finds the name, so run + 1 is its value; replacing the pair with the underscore
		// marker field leaves the box unticked, so this time the task is not run now.
		params.set(run, "_runScheduledTaskImmediately");
		params.set(run + 1, "on");
		// taskId and taskName tell the page which task and trigger to change.
		Collections.addAll(params, "taskId", taskId, "taskName", taskName);
		HttpResponse<String> done = browser.post("/admin/reschedule.htm", params.toArray(new String[0]));
		// Hour 2 and minute 50 give 0 50 2 * * ?: seconds, minutes and hours, then any day and
		// month.
		assertTrue(done.body(), done.body().contains("0 50 2 * * ?"));
		assertEquals("0 50 2 * * ?", LasTestSupport.value("SELECT CRON_EXPRESSION FROM QRTZ_CRON_TRIGGERS WHERE TRIGGER_NAME = '" + taskName + "'"));
		// The newest log row by id must record the reschedule.
		assertEquals("rescheduled", LasTestSupport.value("SELECT RESULT FROM LAS_TASK_LOG WHERE task_id = " + taskId + " ORDER BY id DESC LIMIT 1"));
	}

	@Test
	public void c_reArchive() throws Exception {
		HttpResponse<String> retry = browser.get("/admin/reArchiveIndex.htm?taskId=" + taskId);
		assertTrue(retry.body(), retry.body().contains("Re-archive started: true"));
		// Re-archiving runs in the background, so the completed row is awaited for up to 180
		// seconds.
		assertEquals("retry-archive-index-completed", LasTestSupport.waitForValue("SELECT RESULT FROM LAS_TASK_LOG WHERE task_id = "
				+ taskId + " AND RESULT = 'retry-archive-index-completed'", 180));
		assertTrue(archive().exists());
		// The count stays at three, so re-archiving leaves no extra active rows.
		assertEquals("3", LasTestSupport.value("SELECT COUNT(*) FROM LAS_ANCILLARY_INDEX WHERE status = 10 AND active = 1"));
	}

	@Test
	public void d_indexOnly() throws Exception {
		// Every index row is first moved off status 10, so the count of status 10 below can only
		// come from this index-only run.
		LasTestSupport.execute("UPDATE LAS_ANCILLARY_INDEX SET status = 5");
		HttpResponse<String> scheduled = browser.post("/admin/schedule.htm", scheduleForm("collection-index-creator", "30"));
		assertTrue(scheduled.body(), scheduled.body().contains("Task scheduled: true"));
		String id = LasTestSupport.value("SELECT MAX(TASK_ID) FROM LAS_TASK");
		// A different id proves a second task was created rather than the archive task reused.
		assertFalse(id.equals(taskId));
		// The filter skips the "scheduled" row so the first real result is read, waiting up to 120
		// seconds.
		assertEquals("run-immediately-completed", LasTestSupport.waitForValue("SELECT RESULT FROM LAS_TASK_LOG WHERE task_id = "
				+ id + " AND RESULT IS NOT NULL AND RESULT <> 'scheduled'", 120));
		assertEquals("3", LasTestSupport.value("SELECT COUNT(*) FROM LAS_ANCILLARY_INDEX WHERE status = 10"));
	}

	@Test
	public void e_publishToLibrary() throws Exception {
		HttpResponse<String> published = browser.post("/admin/publishToLibrary.htm", "collId", ARCHIVE_KEY);
		assertTrue(published.body(), published.body().contains("published to the library: true"));
		String template = null;
		String collection = null;
		String records = null;
		for (String key : LasTestSupport.libraryRequests.keySet()) {
			if (key.startsWith("POST /editor/e/template/distribution")) template = key;
			if (key.startsWith("POST /editor/e/collection/distribution")) collection = key;
			if (key.startsWith("POST /editor/e/record/distribution?collectionId=LIB~5~5")) records = key;
		}
		assertNotNull(LasTestSupport.libraryRequests.keySet().toString(), template);
		assertTrue(new String(LasTestSupport.libraryRequests.get(template).get(0)).contains("<template>"));
		assertNotNull(LasTestSupport.libraryRequests.keySet().toString(), collection);
		assertTrue(new String(LasTestSupport.libraryRequests.get(collection).get(0)).contains("Sample Collection"));
		assertNotNull(LasTestSupport.libraryRequests.keySet().toString(), records);
		// Only the size of the records upload is checked: more than 1000 bytes.
		assertTrue(LasTestSupport.libraryRequests.get(records).get(0).length > 1000);
		// a collection with no archive is not published, and the page says so
		assertTrue(browser.post("/admin/publishToLibrary.htm", "collId", "NONE").body().contains("Publishing to the library failed"));
		// nor is the archive of a collection other than the one logged in to
		Files.copy(archive().toPath(), new File(archive().getParentFile(), "las-OTHER-2-NA.xml.zip").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// The copy is a valid archive under another key, so this failure comes from the collection
		// check and not from a missing file.
		assertTrue(browser.post("/admin/publishToLibrary.htm", "collId", "OTHER-2-NA").body().contains("Publishing to the library failed"));
	}

	/**
	 * The loader merges the collection indexes and uploads them to the LAS at its target (this one),
	 * logging in as the administrator who rescheduled it. Both need a user who may administer the user
	 * server.
	 */
	@Test
	public void e_loader() throws Exception {
		// The Loader task is looked up by name; these tests never schedule it.
		String loaderId = LasTestSupport.value("SELECT TASK_ID FROM LAS_TASK WHERE NAME = 'Loader'");
		// targetURL is this same LAS's loginFromStudio.htm, so the loader uploads back to the
		// server under test.
		HttpResponse<String> done = browser.post("/admin/rescheduleLoader.htm", "taskName", "Loader", "taskId", loaderId,
				"taskType", "loader", "description", "loader", "targetURL", LasTestSupport.baseUrl() + "/loginFromStudio.htm",
				"seconds", "0", "hours", "3", "minutes", "0", "month", "*", "dayOfMonth", "*", "_weekly", "on",
				"status", "active", "runScheduledTaskImmediately", "true");
		assertTrue(done.body(), done.body().contains("Task Loader"));
		// NOT IN skips the bookkeeping rows; newest first, the latest real result must be the
		// completed one.
		assertEquals("run-immediately-completed", LasTestSupport.waitForValue("SELECT RESULT FROM LAS_TASK_LOG WHERE task_id = "
				+ loaderId + " AND RESULT NOT IN ('scheduled', 'rescheduled') ORDER BY id DESC LIMIT 1", 120));
		File merged = new File(LasTestSupport.dataDir(), "merged-index");
		// Only non-empty merged-index and upload folders are checked.
		assertTrue(merged.isDirectory() && merged.list().length > 0);
		File uploaded = new File(LasTestSupport.dataDir(), "upload");
		assertTrue(uploaded.isDirectory() && uploaded.list().length > 0);
	}

	@Test
	public void f_delete() throws Exception {
		HttpResponse<String> deleted = browser.get("/admin/deleteSchedule.htm?taskId=" + taskId);
		assertTrue(deleted.body(), deleted.body().contains("Task deleted: true"));
		// The LAS_TASK row remains with status deleted, while its job row in the scheduler's table
		// is removed.
		assertEquals("deleted", LasTestSupport.value("SELECT STATUS FROM LAS_TASK WHERE TASK_ID = " + taskId));
		assertEquals("0", LasTestSupport.value("SELECT COUNT(*) FROM QRTZ_JOB_DETAILS WHERE JOB_NAME = '" + taskName + "'"));
	}

	@Test
	public void g_sessionLoginRenewsSession() throws Exception {
		// A second Insight login must replace the session cookie, and the new session must still
		// open the admin page.
		String before = cookies(browser);
		browser.insightLogin();
		assertFalse(before, before.equals(cookies(browser)));
		assertEquals(200, browser.get("/admin/schedule.htm").statusCode());
	}

	/**
	 * The cast requires the Browser's client to use a CookieManager; the store's text is compared
	 * as a whole.
	 */
	static String cookies(Browser b) {
		return ((java.net.CookieManager) b.client.cookieHandler().get()).getCookieStore().getCookies().toString();
	}

	/**
	 * Builds the flat name/value pairs that Browser.post takes, shared by the archive and
	 * index-only schedules, which differ only in task type and minute; the field entries map
	 * record roles to the sample collection's fields, and hour 2 with the given minute sets the
	 * daily time.
	 */
	static String[] scheduleForm(String taskType, String minutes) {
		return new String[] { "taskType", taskType, "description", "sample", "titleFields", "Title", "summaryFields",
				"Description", "whoFields", "Creator", "whatFields", "Title", "whenFields", "WorkYear", "whereFields",
				"Nationality", "accessLevel", "public", "userGroup", "Public", "theme", "default", "headerGraphicURL",
				LasTestSupport.baseUrl() + "/themes/default/header.gif", "seconds", "0", "hours", "2", "minutes", minutes,
				"month", "*", "dayOfMonth", "*", "_weekly", "on", "status", "active", "runScheduledTaskImmediately", "true" };
	}

	/** Waits (up to 3 minutes) for the n-th result of the task other than "scheduled". */
	static void waitForResult(int n) throws Exception {
		// LIMIT n-1, 1 picks the n-th row in id order; for example, n = 1 gives LIMIT 0, 1, the
		// first result after scheduling.
		String result = LasTestSupport.waitForValue("SELECT RESULT FROM LAS_TASK_LOG WHERE task_id = " + taskId
				+ " AND RESULT IS NOT NULL AND RESULT <> 'scheduled' ORDER BY id LIMIT " + (n - 1) + ", 1", 180);
		assertEquals("run-immediately-completed", result);
	}
}
