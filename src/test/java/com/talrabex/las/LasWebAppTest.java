/*
 * Drives the running LAS web application over HTTP with LasTestSupport.Browser clients, checking
 * status codes and bodies and cross-checking rows with LasTestSupport.value. Each test builds its
 * own Browser, so no session cookie carries over between tests, and because Browser never follows
 * redirects the 302 after login stays visible. loginMenuLogout relies on order: the pages are
 * refused, then open after login, then refused again after logout. The publisher tests post,
 * commit with PUT, delete, and read counts through /publisher/media without logging in.
 */
package com.talrabex.las;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrabex.las.LasTestSupport.Browser;

import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The LAS web application over HTTP on 127.0.0.1: login and logout (Shiro, AuthenticationAspect),
 * the admin menu and task lists, and the publisher's /media services (CollectionServiceController).
 */
public class LasWebAppTest {

	@BeforeClass
	public static void start() throws Exception {
		LasTestSupport.startLas();
	}

	@Test
	public void loginMenuLogout() throws Exception {
		Browser b = new Browser();
		// not logged in: the admin pages answer 401
		assertEquals(401, b.get("/admin/menu.htm").statusCode());

		// A wrong password gets 401 directly, not a redirect back to the login page.
		HttpResponse<String> wrong = b.post("/login.htm", "username", "admin", "password", "wrong");
		assertEquals(401, wrong.statusCode());

		HttpResponse<String> login = b.login();
		assertEquals(302, login.statusCode());
		// firstValue returns an Optional, so a missing Location header fails here with
		// NoSuchElementException.
		assertTrue(login.headers().firstValue("Location").get().contains("menu"));

		HttpResponse<String> menu = b.get("/admin/menu.htm");
		assertEquals(200, menu.statusCode());
		assertTrue(menu.body(), menu.body().contains("taskList.htm"));

		HttpResponse<String> tasks = b.get("/admin/taskList.htm");
		assertEquals(200, tasks.statusCode());
		// the standard tasks RefreshListener schedules at start
		assertTrue(tasks.body(), tasks.body().contains("Loader") && tasks.body().contains("GetPublic"));
		// The task id comes straight from LAS_TASK; if no Loader row exists, value gives null and
		// the request carries taskId=null.
		String loaderId = LasTestSupport.value("SELECT TASK_ID FROM LAS_TASK WHERE NAME = 'Loader'");
		HttpResponse<String> logs = b.get("/admin/taskLogList.htm?taskId=" + loaderId);
		assertEquals(200, logs.statusCode());
		assertTrue(logs.body(), logs.body().contains("scheduled"));
		// and Quartz keeps them in the database
		assertEquals("1", LasTestSupport.value("SELECT COUNT(*) FROM QRTZ_JOB_DETAILS WHERE JOB_NAME = 'Loader'"));

		// The logout response is ignored; the check that follows is that the same cookie no longer
		// opens the menu.
		b.get("/logout.htm");
		assertEquals(401, b.get("/admin/menu.htm").statusCode());
	}

	@Test
	public void publisherRecords() throws Exception {
		Browser b = new Browser();
		// Both record ids extend this collection id (WEB~7~7~1~1 and ~1~2), and count reads the
		// collection's records by it.
		String collection = "WEB~7~7";
		HttpResponse<String> json = b.send("POST", "/publisher/media/record", "application/json",
				"{\"fields\":[{\"name\":\"id\",\"values\":[\"WEB~7~7~1~1\"]},"
						+ "{\"name\":\"mediaCollectionId\",\"values\":[\"" + collection + "\"]},"
						+ "{\"name\":\"title\",\"values\":[\"First\"]}]}");
		assertEquals(json.body(), 201, json.statusCode());
		// The same record shape in XML, so both request content types go through the one endpoint.
		HttpResponse<String> xml = b.send("POST", "/publisher/media/record", "application/xml",
				"<publisherMedia><field name=\"id\"><value>WEB~7~7~1~2</value></field>"
						+ "<field name=\"mediaCollectionId\"><value>" + collection + "</value></field>"
						+ "<field name=\"title\"><value>Second</value></field></publisherMedia>");
		assertEquals(xml.body(), 201, xml.statusCode());
		assertTrue(xml.body(), xml.body().contains("Second"));
		// PUT commits
		assertEquals(200, b.send("PUT", "/publisher/media/record", "application/json", "{}").statusCode());
		// count returns the trimmed response body, so the expected value is the text "2", not a
		// number.
		assertEquals("2", count(b, collection));

		assertEquals(200, b.send("DELETE", "/publisher/media/record/WEB~7~7~1~1", null, null).statusCode());
		// As after the two additions, a PUT follows the delete before the count is read; its
		// status is not checked here.
		b.send("PUT", "/publisher/media/record", "application/json", "{}");
		assertEquals("1", count(b, collection));

		// deleting a collection's records is accepted (202) and done at once
		assertEquals(202, b.send("DELETE", "/publisher/media/collection/records/" + collection, null, null)
				.statusCode());
		// The count is read right after the 202 answer and must already be 0.
		assertEquals("0", count(b, collection));
	}

	@Test
	public void publisherTemplate() throws Exception {
		Browser b = new Browser();
		HttpResponse<String> saved = b.send("POST", "/publisher/media/template", "application/json",
				"{\"id\":\"WEB~8~8\",\"institutionId\":\"WEB\",\"collectionId\":\"8\",\"uniqueCollectionId\":8,"
						+ "\"collectionName\":\"Eight\",\"extendedCollectionProperties\":{}}");
		assertEquals(saved.body(), 201, saved.statusCode());
		// The saved template appears as a LUNA_MEDIA_COLLECTION row whose COLLECTION_NAME is taken
		// from collectionName.
		assertEquals("Eight", LasTestSupport.value("SELECT COLLECTION_NAME FROM LUNA_MEDIA_COLLECTION WHERE ID = 'WEB~8~8'"));
		assertEquals(200, b.send("GET", "/publisher/media/template", null, null).statusCode());
		HttpResponse<String> renewed = b.send("PUT", "/publisher/media/template", "application/json",
				"{\"collectionName\":\"Eight\"}");
		// The renewal answer is only checked for the text "PUT:" in its body, not for a status
		// code.
		assertTrue(renewed.body(), renewed.body().contains("PUT:"));
		assertEquals(200, b.send("DELETE", "/publisher/media/template/WEB~8~8", null, null).statusCode());
		// value returns null when there is no row, so asserting null shows the DELETE removed the
		// row.
		assertEquals(null, LasTestSupport.value("SELECT ID FROM LUNA_MEDIA_COLLECTION WHERE ID = 'WEB~8~8'"));
	}

	static String count(Browser b, String collection) throws Exception {
		return b.get("/publisher/media/collection/records/" + collection).body().trim();
	}
}
