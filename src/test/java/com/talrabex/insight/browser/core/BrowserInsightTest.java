/*
 * Exercises the BrowserInsight servlet over HTTP with two kinds of client: an HttpClient driven by
 * query strings through BrowserTestSupport's get and post, and HtmlUnit WebClients that run the
 * pages' scripts and move between frames. Most tests log in, open collection 1 with cmd=start, and
 * then build each next request from the previous page by extracting a link's query. This way the
 * page markup and the servlet's commands are checked together. The static helpers link, frames and
 * frame carry that navigation, and userServerConnections counts the user server servicer threads.
 */
package com.talrabex.insight.browser.core;

import static com.talrabex.insight.browser.core.BrowserTestSupport.get;
import static com.talrabex.insight.browser.core.BrowserTestSupport.loggedIn;
import static com.talrabex.insight.browser.core.BrowserTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.server.InsightUserServicer;
import com.talrabex.insight.server.ServerTestSupport;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.BrowserInsightTrinityProxy;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlAnchor;
import org.htmlunit.html.HtmlForm;
import org.htmlunit.html.HtmlPage;
import org.junit.Test;

/**
 * The browser's jobs over HTTP on 127.0.0.1 (BrowserTestSupport): each test is a user with a
 * browser of its own who follows the links of the pages.
 */
public class BrowserInsightTest
{
	/**
	 * Query of a group window for collection 1 showing the first 23 records, with Title and
	 * Creator, sorted by Title. Tests append the group name and type and sometimes a search
	 * string.
	 */
	static final String GROUP_WINDOW = "cmd=group-window&cid=1&start=0&max=23&newgroup=true&fieldlist=Title,Creator"
		+ "&sortfields=Title&language=0";

	/** The query of the link with the given text on the page. */
	static String link(String page, String text)
	{
		// The pattern matches an anchor whose href begins with browserinsight? and whose text is
		// exactly the given text, quoted so that characters such as a dot are literal. Group 1 is
		// the query, and &amp; is turned back into & so it can be sent again. Only the first match
		// is used, and no match fails with the text in the message.
		Matcher m = Pattern.compile("href=\"browserinsight\\?([^\"]*)\"[^>]*>" + Pattern.quote(text) + "</a>").matcher(page);
		assertTrue("no link " + text, m.find());
		return m.group(1).replace("&amp;", "&");
	}

	/** The frames of the collection in a browser that runs their scripts (HtmlUnit), its user logged in. */
	static HtmlPage frames(WebClient browser) throws Exception
	{
		// Without a session the start page's first form is the login form. Clicking Log in returns
		// the page that follows the login, which callers use as the frameset.
		HtmlForm login = ((HtmlPage)browser.getPage(BrowserTestSupport.start() + "?cmd=start&cid=1&language=0")).getForms().get(0);
		login.getInputByName("loginusername").setValue(ServerTestSupport.USER);
		login.getInputByName("loginpassword").setValue(ServerTestSupport.PASSWORD);
		return login.getInputByValue("Log in").click();
	}

	/** The page in the frame of that name. */
	static HtmlPage frame(HtmlPage frames, String name)
	{
		// Reads the frame's current page on each call, so after a click inside a frame callers
		// must call this again instead of reusing an earlier HtmlPage.
		return (HtmlPage)frames.getFrameByName(name).getEnclosedPage();
	}

	@Test
	public void logsInAndChoosesTheCollectionBehindTheSessionGuard() throws Exception
	{
		HttpClient browser = BrowserTestSupport.browser();
		// no session: the start page asks for a login, and keeps the start request for after it
		assertTrue(get(browser, "cmd=start&cid=1&language=0").body().contains("name=\"loginusername\""));
		// A wrong password answers with a page carrying the AUTHENTICATION_ERROR key, not a
		// redirect.
		HttpResponse<String> page = post(browser, "cmd=process-login&language=0", "loginusername=jdoe&loginpassword=wrong");
		assertTrue(page.body().contains("AUTHENTICATION_ERROR"));

		page = post(browser, "cmd=process-login&language=0", "loginusername=jdoe&loginpassword=secret");
		// The right password answers 302 to the start request kept before the login, with its cmd
		// and cid.
		assertEquals(302, page.statusCode());
		String start = page.headers().firstValue("Location").get();
		assertTrue(start.contains("/browserinsight/browserinsight?") && start.contains("cmd=start") && start.contains("cid=1"));
		page = get(browser, "cmd=select-collection&hold=true&language=0");
		assertTrue(page.body().contains("authorize_collection=1&amp;language=0\">Sample Collection</a>"));
		// The collection list links each collection to an authorize request, and following that
		// link answers with a redirect.
		assertEquals(302, get(browser, link(page.body(), "Sample Collection")).statusCode());
	}

	@Test
	public void answersAnAuthorizeRequestForACollectionNotOffered() throws Exception
	{
		HttpClient browser = loggedIn();
		get(browser, "cmd=select-collection&hold=true&language=0");
		// Collection 7 is not offered, yet the answer is still 200, now with the error paragraph
		// in place of a redirect.
		HttpResponse<String> page = get(browser, "cmd=authorize-collection&authorize_collection=7&language=0");
		assertEquals(200, page.statusCode());
		assertTrue(page.body().contains("<p id=\"error\">Could not access collection.</p>"));
	}

	@Test
	public void showsTheFramesAndHomePagesOfTheCollection() throws Exception
	{
		HttpClient browser = loggedIn();
		String frames = get(browser, "cmd=start&cid=1&language=0").body();
		assertTrue(frames.contains("<title>BrowserInsight - Sample Collection</title>"));
		// The global frame's src holds the home page's query; its &amp; entities are unescaped
		// before it is requested.
		Matcher global = Pattern.compile("name=\"global\" src=\"browserinsight\\?([^\"]*)\"").matcher(frames);
		assertTrue(global.find());
		String home = get(browser, global.group(1).replace("&amp;", "&")).body();
		assertTrue(home.contains("<h1>Sample Collection</h1>"));
		assertTrue(home.contains(">All Images</a>"));
		assertTrue(get(browser, "cmd=group-workspace-top&img=images/gwtop.gif&language=0").body().contains("background=\"images/gwtop.gif\""));
	}

	@Test
	public void searchesByDataFieldAndByPickableList() throws Exception
	{
		HttpClient browser = loggedIn();
		get(browser, "cmd=start&cid=1&language=0");
		String home = get(browser, "cmd=global&cid=1&language=0").body();
		// The Year link is switched to search-by-data-field-3 and given letter=188. The list must
		// then hold only values beginning with 188, so 1885 and 1887 appear but 1890 does not.
		String values = get(browser, link(home, "Year").replace("search-by-data-field", "search-by-data-field-3") + "&letter=188").body();
		assertTrue(values.contains(">1885</a>") && values.contains(">1887</a>") && !values.contains(">1890</a>"));

		// Taking the substring from "Search by list" makes link pick that section's Creator link
		// rather than an earlier link with the same text.
		values = get(browser, link(home.substring(home.indexOf("Search by list")), "Creator")).body();
		String found = get(browser, link(values, "Mary Rowe")).body();
		assertTrue(found.contains("<p id=\"count\">2 records"));
		// in the collection's default sort order: by year
		assertTrue(found.indexOf(">Portrait of a Fisherman</a>") < found.indexOf(">Harbour at Dawn</a>"));
		assertFalse(found.contains("Wheat Field"));
	}

	@Test
	public void showsTheDataOfARecord() throws Exception
	{
		HttpClient browser = loggedIn();
		String frames = get(browser, "cmd=data&cid=1&ir=102&id=2&longstrings=&language=0").body();
		assertTrue(frames.contains("cmd=detailed-info&amp;cid=1&amp;id=2"));
		assertTrue(frames.contains("cmd=data-image&amp;cid=1&amp;ir=102"));
		String data = get(browser, "cmd=detailed-info&cid=1&id=2&longstrings=&language=0").body();
		assertTrue(data.contains("<tr><th>Creator</th><td>John Penn</td></tr>"));
		assertTrue(get(browser, "cmd=data-image&cid=1&ir=102&language=0").body().contains("src=\"http://127.0.0.1:8080/media/full/sample/wheat.jpg\""));
	}

	@Test
	public void retrievesAThumbnailThroughTheServlet() throws Exception
	{
		HttpClient browser = loggedIn();
		get(browser, "cmd=start&cid=1&language=0");
		String group = get(browser, GROUP_WINDOW + "&groupname=All%20Images&grouptype=3").body();
		// The All Images group (type 3) shows thumbnails whose src points back at the servlet.
		// Requesting one must redirect to the media server's thumbnail with a userid parameter
		// added.
		Matcher thumbnail = Pattern.compile("<img src=\"/browserinsight/browserinsight\\?([^\"]*)\"").matcher(group);
		assertTrue(thumbnail.find());
		HttpResponse<String> image = get(browser, thumbnail.group(1).replace("&amp;", "&"));
		assertEquals(302, image.statusCode());
		assertTrue(image.headers().firstValue("Location").get().startsWith(
			"http://127.0.0.1:8080/media/thumbs/sample/harbour.jpg?userid="));
	}

	@Test
	public void makesAGroupCopiesAnImageToItAndRemovesIt() throws Exception
	{
		HttpClient browser = loggedIn();
		get(browser, "cmd=start&cid=1&language=0");
		assertTrue(get(browser, "cmd=new-group&cid=1&language=0").body().contains("In Sample Collection:"));
		assertTrue(post(browser, "cmd=submit-new-group", "cid=1&grouptype=2&groupname=Marine&language=0").body()
			.contains("Group Marine created."));
		// Submitting the same group name a second time is refused with an already-exists message.
		assertTrue(post(browser, "cmd=submit-new-group", "cid=1&grouptype=2&groupname=Marine&language=0").body()
			.contains("already exists"));

		String targets = get(browser, "cmd=copy-to-menu&cid=1&ir=101&id=1&language=0").body();
		// The copy-to menu lists groups as links, and following Marine adds record 1 to it. The
		// group list is fetched once, and its Marine link is reused to see one record before the
		// removal and zero after it.
		assertTrue(get(browser, link(targets, "Marine")).body().contains("GROUP_IMAGE_ADDED_SUCCESS"));
		String groups = get(browser, "cmd=group-list&cid=1&fieldlist=Title,Creator&sortfields=Title&language=0").body();
		String group = get(browser, link(groups, "Marine")).body();
		assertTrue(group.contains("<p id=\"count\">1 records"));
		assertTrue(get(browser, link(group, "Remove")).body().contains("IMAGE_REMOVE_FROM_GROUP_SUCCESS"));
		assertTrue(get(browser, link(groups, "Marine")).body().contains("<p id=\"count\">0 records"));
	}

	@Test
	public void printsTheImageAndItsData() throws Exception
	{
		HttpClient browser = loggedIn();
		String print = get(browser, "cmd=image-data-print&cid=1&ir=103&id=3&language=0").body();
		assertTrue(print.contains("<h1>Sample Collection</h1>"));
		assertTrue(print.contains("src=\"http://127.0.0.1:8080/media/full/sample/fisherman.jpg\""));
		assertTrue(print.contains("Portrait of a Fisherman"));
		assertTrue(print.contains("<p class=\"copyright\">Sample Museum</p>"));
		assertTrue(get(browser, "cmd=group-workspace-print-gw&cid=1&language=0").body().contains("<p class=\"copyright\">Sample Museum</p>"));
	}

	@Test
	public void redirectsToTheStartPageOfACollection() throws Exception
	{
		HttpClient browser = loggedIn();
		String page = get(browser, "cmd=redirector&cid=1&iia=0&gwia=1&ir=-1&language=0").body();
		// The redirector answers with a page whose refresh URL is the start command carrying iia,
		// gwia and cid. An unknown collection (7) or a non-numeric id gives the error element
		// instead.
		assertTrue(page.contains("url=http://127.0.0.1:8080/browserinsight/browserinsight?cmd=start&amp;iia=0&amp;gwia=1"));
		assertTrue(page.contains("&amp;cid=1&amp;"));
		assertTrue(get(browser, "cmd=redirector&cid=7&iia=0&gwia=1&ir=-1").body().contains("id=\"error\""));
		assertTrue(get(browser, "cmd=redirector&cid=x&iia=0&gwia=1&ir=-1").body().contains("id=\"error\""));
	}

	@Test
	public void searchesByKeywordsAndBySpeedSearchFromTheCollectionPage() throws Exception
	{
		try (WebClient browser = new WebClient())
		{
			HtmlPage frames = frames(browser);
			HtmlPage global = frame(frames, "global");
			// Clicking in the global frame loads a search form into the group frame. The frame is
			// fetched again after every click because the old page object no longer shows its
			// content.
			global.getAnchorByText("Keywords").click();
			HtmlForm search = frame(frames, "group").getForms().get(0);
			search.getInputByName("words").setValue("windmill fog");
			search.getInputByValue("Search").click();
			HtmlPage group = frame(frames, "group");
			assertTrue(group.getElementById("count").asNormalizedText().startsWith("1 records"));
			// A string() XPath makes getFirstByXPath return the text of the first title link as a
			// String, so it compares directly with the expected title.
			assertEquals("Windmill at Dusk", group.getFirstByXPath("string(//a[@class='title'])"));

			// the speed search of a data field finds the values beginning with what is typed
			((HtmlAnchor)global.getFirstByXPath("//li[a='Title']/a[.='speed search']")).click();
			search = frame(frames, "group").getForms().get(0);
			search.getInputByName("words").setValue("Tid");
			search.getInputByValue("Search").click();
			assertTrue(frame(frames, "group").getElementById("count").asNormalizedText().startsWith("1 records"));
			assertEquals("Tidal Flats", frame(frames, "group").getFirstByXPath("string(//a[@class='title'])"));
		}
	}

	@Test
	public void showsTheHandlersMessagesAtTheBottomOfTheGroupWorkspace() throws Exception
	{
		try (WebClient browser = new WebClient())
		{
			HtmlPage frames = frames(browser);
			HtmlPage global = frame(frames, "global");
			global.getAnchorByText("All Images").click();
			frame(frames, "group").getAnchorByText("New group").click();
			HtmlForm form = frame(frames, "group").getForms().get(0);
			form.getInputByName("groupname").setValue("Mills");
			form.getInputByValue("Create").click();
			assertTrue(frame(frames, "group").asNormalizedText().contains("Group Mills created."));

			// The same image is copied to Mills twice. The bottom frame's label first reports the
			// addition and then reports that the group already held the image.
			for (String message : new String[] { "Image added to the group.", "The group already contained the image." })
			{
				global.getAnchorByText("All Images").click();
				((HtmlAnchor)frame(frames, "group").getFirstByXPath("//tr[.//a='Windmill at Dusk']//a[.='Copy to']")).click();
				frame(frames, "group").getAnchorByText("Mills").click();
				assertEquals(message, frame(frames, "bottom").getElementById("label").asNormalizedText());
			}
		}
	}

	@Test
	public void opensASharedGroupWithExactlyItsRecords() throws Exception
	{
		HttpClient browser = loggedIn();
		get(browser, "cmd=start&cid=1&language=0");
		assertTrue(post(browser, "cmd=submit-new-group", "cid=1&grouptype=1&groupname=Dunes&folder=Public&ckey=public&folderid=0&language=0")
			.body().contains("Group Dunes created."));
		String groups = get(browser, "cmd=group-list&cid=1&fieldlist=Title,Creator&sortfields=Title&language=0").body();
		// A shared group (type 1, public folder) is listed under the name dunes.grp rather than
		// its display name. It opens with 0 records and, once record 21 is copied into it, with
		// exactly 1 record and 1 image.
		assertTrue(get(browser, link(groups, "dunes.grp")).body().contains("<p id=\"count\">0 records, 0 images"));

		String targets = get(browser, "cmd=copy-to-menu&cid=1&ir=221&id=21&language=0").body();
		assertTrue(get(browser, link(targets, "dunes.grp")).body().contains("GROUP_IMAGE_ADDED_SUCCESS"));
		String group = get(browser, link(groups, "dunes.grp")).body();
		assertTrue(group.contains("<p id=\"count\">1 records, 1 images"));
		assertTrue(group.contains(">Windmill at Dusk</a>"));
	}

	@Test
	public void printsTheOpenGroupsRecords() throws Exception
	{
		HttpClient browser = loggedIn();
		get(browser, "cmd=start&cid=1&language=0");
		// The search string separates its parts with %7C and encodes spaces as %20; it narrows All
		// Images to the records of one creator.
		String group = get(browser, GROUP_WINDOW + "&groupname=All%20Images&grouptype=3&searchstr=1%7CCreator%7CCreator%7C1%7CIda%20Holm%7C1").body();
		String print = get(browser, link(group, "Print")).body();
		// Splitting on the image-row marker yields one piece more than there are rows, so two rows
		// give three pieces. The whole page is the failure message.
		assertEquals(print, 2, print.split("<tr class=\"image\">").length - 1);
		assertTrue(print, print.contains("<td>Tidal Flats<br>\nIda Holm<br>\n\n</td>") && print.contains("<td>Windmill at Dusk<br>\nIda Holm<br>"));
		assertTrue(print, print.contains("<img src=\"/browserinsight/browserinsight?cmd=image-retrieve"));
	}

	@Test
	public void printsAnImageWithTheDataOfTheGroupWindow() throws Exception
	{
		HttpClient browser = loggedIn();
		get(browser, "cmd=start&cid=1&language=0");
		String group = get(browser, GROUP_WINDOW + "&groupname=All%20Images&grouptype=3&searchstr=1%7CTitle%7CTitle%7C1%7CTidal%20Flats%7C1").body();
		String print = get(browser, link(group, "Print image")).body();
		assertTrue(print, print.contains("<img src=\"http://127.0.0.1:8080/media/print/sample/tidal.jpg\""));
		assertTrue(print, print.contains("<tr><th>Title</th><td>Tidal Flats</td></tr>") && print.contains("<tr><th>Creator</th><td>Ida Holm</td></tr>"));
	}

	/** The user server connections still served once at most that many remain (or 3 seconds pass). */
	static int userServerConnections(int atMost) throws Exception
	{
		// Counts live threads whose stack holds a frame of InsightUserServicer, at most once per
		// thread because of the break. It polls up to 30 times at 100 ms and stops early once the
		// count is at most atMost. The last count is returned either way, so it may still exceed
		// atMost.
		int open = 0;
		for (int i = 0; i < 30; i++)
		{
			open = 0;
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
				for (StackTraceElement frame : stack)
					if (frame.getClassName().equals(InsightUserServicer.class.getName()))
					{
						open++;
						break;
					}
			if (open <= atMost) break;
			Thread.sleep(100);
		}
		return open;
	}

	@Test
	public void closesTheUserServerConnectionWhenTheSharedGroupExists() throws Exception
	{
		HttpClient browser = loggedIn();
		get(browser, "cmd=start&cid=1&language=0");
		String form = "cid=1&grouptype=1&groupname=Cliffs&folder=Public&ckey=public&folderid=0&language=0";
		assertTrue(post(browser, "cmd=submit-new-group", form).body().contains("Group Cliffs created."));
		// After the first create, the count is taken once it drops to 0 or the wait ends. The
		// refused duplicate must leave that number unchanged.
		int open = userServerConnections(0);
		assertTrue(post(browser, "cmd=submit-new-group", form).body().contains("already exists"));
		assertEquals(open, userServerConnections(open));
	}

	@Test
	public void countsAnImageAddedToAGroupAtOnce() throws Exception
	{
		HttpClient browser = loggedIn();
		get(browser, "cmd=start&cid=1&language=0");
		assertTrue(post(browser, "cmd=submit-new-group", "cid=1&grouptype=2&groupname=Bays&language=0").body()
			.contains("Group Bays created."));
		TrinityCollectionInfo collection = ServerTestSupport.sampleCollection();
		// Goes around the servlet: the group's id is looked up by name through the proxy, and its
		// image count must go from 0 to 1 as soon as addImage returns true.
		BrowserInsightTrinityProxy proxy = BrowserInsightHelper.constructTrinityProxy("1");
		int group = proxy.getGroupID(collection.getUniqueCollectionID(), "Bays", collection.getVCID());
		assertEquals(0, proxy.getImageCountOfGroup(group));
		assertTrue(proxy.addImage(group, "101"));
		assertEquals(1, proxy.getImageCountOfGroup(group));
	}
}
