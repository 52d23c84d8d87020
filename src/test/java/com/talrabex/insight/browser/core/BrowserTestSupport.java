package com.talrabex.insight.browser.core;

import com.talrabex.insight.browser.BrowserInsightHost;
import com.talrabex.insight.server.ServerTestSupport;
import com.techempower.EnhancedProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * Runs BrowserInsight (the shipped web folder, in the embedded Jetty of BrowserInsightHost) on
 * 127.0.0.1 against the test user and collection servers of ServerTestSupport, once per test
 * run.  The servlet reads the shipped BrowserInsight.conf; its customConfigure stops at the
 * licence check (no licence key exists), so the settings that follow the check are applied
 * here from the same file, pointed at the test databases.
 */
public class BrowserTestSupport
{
	public static final String REDIRECTOR_DB = "insight_test_redirector";
	public static final String WEB_FOLDER = "src/main/webapp-browser";
	public static final String FIREFOX = "Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0";

	static Server server;
	static String servletURL;

	/** Starts everything (once) and returns the servlet's URL. */
	public static synchronized String start() throws Exception
	{
		// Later calls only return the URL. Every test of the run shares one server and one load of
		// the databases.
		if (server != null) return servletURL;
		ServerTestSupport.startUserServer();
		// The sample records go into the collection database before collection 1 is indexed.
		ServerTestSupport.execute(ServerTestSupport.COLLECTION_DB, sql("com/talrabex/insight/browser/sample-browser.sql"));
		ServerTestSupport.indexCollection(1);
		ServerTestSupport.loadDatabase(REDIRECTOR_DB, "browser/sql/insight-redirector-mariadb.sql",
			"com/talrabex/insight/browser/sample-redirector.sql");
		// Port 0 lets the system pick a free port; the real port is read back from the connector.
		server = BrowserInsightHost.start(0, WEB_FOLDER, null);
		servletURL = "http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort()
			+ BrowserInsightHost.CONTEXT_PATH + "/browserinsight";
		// This runs after start(), since it sets fields on the infrastructure of the application
		// the servlet has started.
		configureBehindLicenceCheck();
		return servletURL;
	}

	/**
	 * The part of BrowserInsightInfrastructure.customConfigure after its licence check, for the
	 * settings the jobs use: user server, log folder, redirector database, collections.
	 */
	static void configureBehindLicenceCheck() throws Exception
	{
		EnhancedProperties properties = new EnhancedProperties();
		try (InputStream in = new FileInputStream(WEB_FOLDER + "/WEB-INF/BrowserInsight.conf"))
		{
			properties.load(in);
		}
		// These two settings are overridden before anything is read from the file, so collection 1
		// and the redirector use the test databases.
		properties.setProperty("Collection.1.connectString", ServerTestSupport.COLLECTION_DB);
		properties.setProperty("redirectorDbName", REDIRECTOR_DB);

		BrowserInsightInfrastructure inf = (BrowserInsightInfrastructure)BrowserInsightApplication.getInstance().getInfrastructure();
		// --- the licence check of customConfigure stands here ---
		inf.logDirectory = Files.createTempDirectory("browser-insight-test").toString() + File.separator;
		inf.insightUserAddress = properties.getProperty("InsightUserAddress");
		inf.redirectorDbJdbcUrlprefix = properties.getProperty("redirectorDbJdbcUrlprefix");
		inf.redirectorDbName = properties.getProperty("redirectorDbName");
		inf.redirectorDbUsername = properties.getProperty("redirectorDbUsername");
		inf.redirectorDbPassword = properties.getProperty("redirectorDbPassword");
		inf.customConfigureCollectionDrivers(properties);
		inf.customConfigureCollection(properties);
		BrowserInsightInfrastructure.customConfigureCollectionSecurity();
	}

	static String[] sql(String resource) throws Exception
	{
		try (InputStream in = BrowserTestSupport.class.getClassLoader().getResourceAsStream(resource))
		{
			// Comment lines are removed first, so a ';' in a comment splits nothing. Statements
			// are split only at a ';' that ends its line: "a;\nb;\n" gives "a" and "b".
			return new String(in.readAllBytes(), "UTF-8").replaceAll("(?m)^--.*$", "").split(";\\s*\n");
		}
	}

	/** A web browser of its own (its own session), which does not follow redirects. */
	public static HttpClient browser()
	{
		// Each client has its own CookieManager, which keeps its session cookie apart from the
		// others'. HttpClient does not follow redirects by default, so the tests see the 302s.
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	/** GETs the servlet with the query (e.g. "cmd=login"). */
	public static HttpResponse<String> get(HttpClient browser, String query) throws Exception
	{
		// Every request goes through start(), so the first request of the run starts everything.
		return browser.send(HttpRequest.newBuilder(URI.create(start() + "?" + query)).header("User-Agent", FIREFOX).build(),
			HttpResponse.BodyHandlers.ofString());
	}

	/** POSTs the form to the servlet with the query, as the login page does. */
	public static HttpResponse<String> post(HttpClient browser, String query, String form) throws Exception
	{
		return browser.send(HttpRequest.newBuilder(URI.create(start() + "?" + query)).header("User-Agent", FIREFOX)
			.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build(),
			HttpResponse.BodyHandlers.ofString());
	}

	/** A browser whose user has logged in (the sample collection, cid 1, is authorized for the session). */
	public static HttpClient loggedIn() throws Exception
	{
		HttpClient browser = browser();
		// The response is ignored; the pages requested later show whether the login held.
		post(browser, "cmd=process-login&language=0",
			"loginusername=" + ServerTestSupport.USER + "&loginpassword=" + ServerTestSupport.PASSWORD);
		return browser;
	}
}
