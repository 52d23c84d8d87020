/*
 * Schedules LAS jobs through the admin pages and checks what they did at the far end. Two local
 * HTTP servers are started once: one records each request it receives, and the other serves IIIF
 * JSON documents read from test resources. The URL requester test waits on the shared requests
 * list, which the handler threads fill and signal. The harvest tests go through harvest, which
 * schedules and runs a task and returns the collection id; the rerun tests then change the served
 * documents in place and call rerun to run the same task again.
 */
package com.talrabex.las;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.talrabex.las.LasTestSupport.Browser;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The LAS jobs that need no Insight server, scheduled and run over HTTP on 127.0.0.1 against the
 * test database: the URL requester (a GET and a POST with parameters to a small server here) and
 * the IIIF harvest of a version 3 collection and a version 2 activity stream served here (the V3
 * and V2 manifest mappers), whose records land in the publisher's media index.
 */
public class LasJobsTest {

	/**
	 * Records every request; port 0 lets the system pick a free port, which is read back through
	 * getAddress.
	 */
	static HttpServer target;
	/**
	 * Filled by the server's handler threads and read by the test; additions and waits synchronize
	 * on the list itself, which is also the monitor that waitForRequests waits on.
	 */
	static final List<String> requests = new ArrayList<String>();
	static HttpServer iiif;
	/**
	 * Root URL of the shared IIIF server, used by the two first harvest tests.
	 */
	static String iiifBase;

	@BeforeClass
	public static void start() throws Exception {
		LasTestSupport.startLas();
		target = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
		target.createContext("/", exchange -> {
			// The body is read before replying so that POST parameters can be checked; each entry
			// reads method, URI and body, e.g. GET /ping followed by an empty body.
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (requests) {
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
				// notifyAll wakes waitForRequests so it can recount.
				requests.notifyAll();
			}
			// The length 2 matches the two bytes of "ok".
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		target.start();

		// Documents are keyed by path, e.g. /collection3.json.
		iiif = LasTestSupport.serve(docs("collection3", "manifest3", "activity", "page1", "manifest2"));
		iiifBase = "http://127.0.0.1:" + iiif.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		// stop(0) closes at once without waiting for exchanges to finish.
		target.stop(0);
		iiif.stop(0);
	}

	String targetUrl(String path) {
		return "http://127.0.0.1:" + target.getAddress().getPort() + path;
	}

	@Test
	public void urlRequester() throws Exception {
		Browser b = new Browser();
		b.login();
		// Hour 3 and minute 5 give the cron expression 0 5 3 * * ? checked below.
		HttpResponse<String> get = b.post("/admin/scheduleURLRequester.htm", "taskType", "url-requester",
				"description", "ping", "targetURL", targetUrl("/ping"), "urlRequesterMethod", "GET", "seconds", "0",
				"hours", "3", "minutes", "5", "month", "*", "dayOfMonth", "*", "status", "active", "_weekly", "on",
				"runScheduledTaskImmediately", "true");
		assertTrue(get.body(), get.body().contains("Task scheduled: true"));
		// names and values repeat as parallel lists: the first name pairs with the first value,
		// giving a=1 and b=2.
		HttpResponse<String> post = b.post("/admin/scheduleURLRequester.htm", "taskType", "url-requester",
				"description", "post", "targetURL", targetUrl("/post"), "urlRequesterMethod", "POST", "names", "a", "values", "1",
				"names", "b", "values", "2", "seconds", "0", "hours", "3", "minutes", "10", "month", "*", "dayOfMonth", "*",
				"status", "active", "_weekly", "on", "runScheduledTaskImmediately", "true");
		assertTrue(post.body(), post.body().contains("Task scheduled: true"));

		// Both runs are immediate but asynchronous; the wait returns at two requests or after 15
		// seconds, and the assertions then show what arrived.
		waitForRequests(2);
		String all = String.join("\n", requests);
		assertTrue(all, all.contains("GET /ping"));
		assertTrue(all, all.contains("POST /post") && all.contains("a=1") && all.contains("b=2"));

		// A URL task is named by its target URL, so its id and its trigger are found by that URL.
		String id = LasTestSupport.value("SELECT TASK_ID FROM LAS_TASK WHERE NAME = '" + targetUrl("/ping") + "'");
		assertNotNull(id);
		assertEquals("run-immediately-completed", LasTestSupport.waitForValue(
				"SELECT RESULT FROM LAS_TASK_LOG WHERE task_id = " + id + " AND RESULT = 'run-immediately-completed'", 10));
		assertEquals("0 5 3 * * ?", LasTestSupport.value(
				"SELECT CRON_EXPRESSION FROM QRTZ_CRON_TRIGGERS WHERE TRIGGER_NAME = '" + targetUrl("/ping") + "'"));
		HttpResponse<String> logs = b.get("/admin/taskLogList.htm?taskId=" + id);
		assertTrue(logs.body(), logs.body().contains("run-immediately-completed"));

		// a failing request is logged with its error
		b.post("/admin/scheduleURLRequester.htm", "taskType", "url-requester", "description", "broken", "targetURL",
				"http://127.0.0.1:1/nothing", "urlRequesterMethod", "GET", "seconds", "0", "hours", "3", "minutes", "15",
				"month", "*", "dayOfMonth", "*", "status", "active", "_weekly", "on", "runScheduledTaskImmediately", "true");
		// The request to port 1 is expected to fail; its task is likewise found by URL, and its
		// logged result must read error.url-task.
		String broken = LasTestSupport.value("SELECT TASK_ID FROM LAS_TASK WHERE NAME = 'http://127.0.0.1:1/nothing'");
		assertEquals("error.url-task", LasTestSupport.waitForValue(
				"SELECT RESULT FROM LAS_TASK_LOG WHERE task_id = " + broken + " AND RESULT LIKE 'error%'", 10));

		// a blank value stays with its own name
		b.post("/admin/scheduleURLRequester.htm", "taskType", "url-requester", "description", "blank", "targetURL",
				targetUrl("/blank"), "urlRequesterMethod", "POST", "names", "a", "values", "", "names", "b", "values", "2",
				"seconds", "0", "hours", "3", "minutes", "20", "month", "*", "dayOfMonth", "*", "status", "active",
				"_weekly", "on", "runScheduledTaskImmediately", "true");
		// Three requests in all: ping, post and blank, since the broken request never reaches this
		// server.
		waitForRequests(3);
		String blank = null;
		synchronized (requests) {
			for (String r : requests) {
				if (r.startsWith("POST /blank")) blank = r;
			}
		}
		// With a blank value for a, b must still get 2 and a must not take b's value, so the pairs
		// are not shifted.
		assertTrue(String.join("\n", requests), blank != null && blank.contains("b=2") && !blank.contains("a=2"));
	}

	/**
	 * Waits in 500 ms slices, rechecking the size until it reaches n or 15 seconds pass; on
	 * timeout it returns silently and leaves the failure to the caller's assertions.
	 */
	void waitForRequests(int n) throws InterruptedException {
		synchronized (requests) {
			long end = System.currentTimeMillis() + 15000;
			while (requests.size() < n && System.currentTimeMillis() < end) requests.wait(500);
		}
	}

	@Test
	public void iiifHarvestV3Collection() throws Exception {
		String collectionId = harvest(iiifBase + "/collection3.json", "Shared3");
		// One map row for the manifest's URI shows the manifest listed in the collection was
		// harvested.
		assertEquals("1", LasTestSupport.value("SELECT COUNT(*) FROM LUNA_MANIFEST_ID_MAP WHERE URI = '" + iiifBase
				+ "/manifest3.json'"));
		// A fresh Browser with no login reads the publisher's record count.
		assertEquals("1", new Browser().get("/publisher/media/collection/records/" + collectionId).body().trim());
	}

	@Test
	public void iiifHarvestV2ActivityStream() throws Exception {
		String collectionId = harvest(iiifBase + "/activity.json", "Shared2");
		assertEquals("1", LasTestSupport.value("SELECT COUNT(*) FROM LUNA_MANIFEST_ID_MAP WHERE URI = '" + iiifBase
				+ "/manifest2.json'"));
		assertEquals("1", new Browser().get("/publisher/media/collection/records/" + collectionId).body().trim());
	}

	@Test
	public void iiifHarvestV3CollectionRefetched() throws Exception {
		// A private server and document map, so the edits below leave the shared IIIF server
		// untouched.
		Map<String, String> docs = docs("collection3", "manifest3");
		HttpServer http = LasTestSupport.serve(docs);
		try {
			String uri = "http://127.0.0.1:" + http.getAddress().getPort() + "/collection3.json";
			String collectionId = harvest(uri, "Shared3ref");
			// the collection now comes without its items: they are read from its id
			docs.put("/full3.json", docs.get("/collection3.json").replace("collection3.json", "full3.json"));
			docs.put("/collection3.json", "{\"id\":\"${base}/full3.json\",\"type\":\"Collection\"}");
			rerun(uri, 2);
			// Still one record: the item is found again and not added twice.
			assertEquals("1", new Browser().get("/publisher/media/collection/records/" + collectionId).body().trim());
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void iiifHarvestV2ChangesSinceLastCrawl() throws Exception {
		Map<String, String> docs = docs("activity", "page1", "manifest2");
		HttpServer http = LasTestSupport.serve(docs);
		try {
			String uri = "http://127.0.0.1:" + http.getAddress().getPort() + "/activity.json";
			String collectionId = harvest(uri, "Shared2new");
			// the last crawl completed after the last item it processed; then a manifest is added
			LasTestSupport.execute("UPDATE LUNA_MEDIA_COLLECTION SET LAST_PROCESSED = '2020-01-01 00:00:00' WHERE ID = '"
					+ collectionId + "'");
			docs.put("/manifest4.json", docs.get("/manifest2.json").replace("manifest2.json", "manifest4.json"));
			// Appends a Create activity for manifest4 to the end of the page's list by replacing
			// the final }]}.
			docs.put("/page1.json", docs.get("/page1.json").replace("}]}", "},{\"type\":\"Create\",\"object\":"
					+ "{\"id\":\"${base}/manifest4.json\",\"type\":\"Manifest\"},\"endTime\":\"2099-01-01T00:00:00Z\"}]}"));
			rerun(uri, 2);
			// Two records: the original manifest and the new one.
			assertEquals("2", new Browser().get("/publisher/media/collection/records/" + collectionId).body().trim());
		} finally {
			http.stop(0);
		}
	}

	/** Runs the task of the uri again now and waits for its n-th completed run. */
	void rerun(String uri, int n) throws Exception {
		// HAVING COUNT(*) = n yields a row only once exactly n completed runs exist, so
		// waitForValue keeps polling until then.
		String id = LasTestSupport.value("SELECT id FROM IIIF_TASK WHERE URI = '" + uri + "'");
		Browser b = new Browser();
		b.login();
		assertEquals(200, b.get("/admin/iiif/run.htm?id=" + id).statusCode());
		assertNotNull(LasTestSupport.waitForValue("SELECT COUNT(*) FROM IIIF_TASK_LOG WHERE iiif_task_id = " + id
				+ " AND RESULT = 'run-immediately-completed' HAVING COUNT(*) = " + n, 30));
	}

	static Map<String, String> docs(String... names) throws Exception {
		// A mutable HashMap, so tests can change documents while a server serves them.
		Map<String, String> docs = new HashMap<String, String>();
		for (String name : names) {
			try (InputStream in = LasJobsTest.class.getResourceAsStream("iiif/" + name + ".json")) {
				docs.put("/" + name + ".json", new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return docs;
	}

	/** Schedules a shared collection task for the uri, runs it now and waits for it; gives the collection id. */
	String harvest(String uri, String name) throws Exception {
		Browser b = new Browser();
		b.login();
		// The cron time given here is not awaited; run.htm starts the task at once.
		HttpResponse<String> scheduled = b.post("/admin/iiif/schedule.htm", "uri", uri, "cronExp", "0 0 4 * * ?",
				"colName", name, "institution", "Test", "taskType", "ResourceDiscovery");
		assertEquals(scheduled.body(), 200, scheduled.statusCode());
		String id = LasTestSupport.value("SELECT id FROM IIIF_TASK WHERE URI = '" + uri + "'");
		assertNotNull(id);
		HttpResponse<String> run = b.get("/admin/iiif/run.htm?id=" + id);
		assertEquals(run.body(), 200, run.statusCode());
		// Waits up to 30 seconds for the completed row.
		assertEquals("run-immediately-completed", LasTestSupport.waitForValue("SELECT RESULT FROM IIIF_TASK_LOG WHERE iiif_task_id = "
				+ id + " AND RESULT = 'run-immediately-completed'", 30));
		// the progress logs of the run are stored with it
		assertNotNull(LasTestSupport.value("SELECT id FROM IIIF_TASK_LOG WHERE iiif_task_id = " + id + " AND RESULT = 'in-progress'"));
		HttpResponse<String> tasks = b.get("/admin/iiif/tasks.htm");
		assertTrue(tasks.body(), tasks.body().contains(uri));
		// The collection is found by the name given, so each test passes a name of its own.
		String collectionId = LasTestSupport.value("SELECT ID FROM LUNA_MEDIA_COLLECTION WHERE COLLECTION_NAME = '" + name + "'");
		assertNotNull(collectionId);
		return collectionId;
	}
}
