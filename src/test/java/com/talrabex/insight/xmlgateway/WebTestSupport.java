package com.talrabex.insight.xmlgateway;

import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.ServerTestSupport;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts, once per test run, the user and collection servers with the sample collection
 * (ServerTestSupport) and then the web apps as GatewayWebServer hosts them, on a free port of
 * 127.0.0.1.  The media web app is pointed at the test's folders by an override descriptor (its
 * settings file: the shipped one with the test's media root), and a /static context serves the
 * static repositories of the tests.
 */
public class WebTestSupport
{
	public static File workDir;
	public static File mediaRoot;
	public static File jp2Source;
	public static File jp2Out;
	public static EnhancedProperties mediaSettings;
	public static String baseUrl;
	static Server server;

	/**
	 * Synchronized, and it returns early once the server exists, so every test class in the run
	 * shares one server and one set of folders.
	 */
	public static synchronized String start() throws Exception
	{
		if (server != null) return baseUrl;
		ServerTestSupport.startUserServer();
		// Canonical, so the resolved paths are the ones written into the settings and the
		// descriptor.
		workDir = Files.createTempDirectory("insight-web-test").toFile().getCanonicalFile();
		mediaRoot = new File(workDir, "media");
		jp2Source = new File(workDir, "jp2");
		jp2Out = new File(workDir, "temp");
		mediaRoot.mkdirs();
		jp2Source.mkdirs();
		jp2Out.mkdirs();
		// Set before the server starts, so the web apps can see it when they initialise.
		System.setProperty("soai.registry.path", new File(workDir, "soai/registry").getPath());

		mediaSettings = new EnhancedProperties();
		try (InputStream in = WebTestSupport.class.getClassLoader().getResourceAsStream("MediaSecurityServlet.conf"))
		{
			mediaSettings.load(in);
		}
		// Only the media root changes. MediaServletsTest encrypts with these same settings, so its
		// keys stay equal to the servlet's.
		mediaSettings.setProperty("MediaFileRootDir", mediaRoot.getPath());
		File settings = new File(workDir, "MediaSecurityServlet.conf");
		try (OutputStream out = new FileOutputStream(settings))
		{
			mediaSettings.store(out, null);
		}
		File override = new File(workDir, "media-override.xml");
		// The JPEG2KExtractServlet needs both sourceDir and outDir, and servlet() writes only one
		// parameter. The replace inserts outDir before the closing tag.
		Files.write(override.toPath(), ("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\">"
			+ servlet("MediaSecurityServlet", "ConfigurationFile", settings.getPath())
			+ servlet("JPEG2KExtractServlet", "sourceDir", jp2Source.getPath()).replace("</servlet>",
				"<init-param><param-name>outDir</param-name><param-value>" + jp2Out.getPath() + "</param-value></init-param></servlet>")
			+ "</web-app>").getBytes(StandardCharsets.UTF_8));

		// Port 0 takes a free port, which is read after start. The webapp path is relative, so the
		// tests must run from the project root.
		server = GatewayWebServer.createServer(0, new File("src/main/webapp-gateway"));
		// While /static has not yet been added, every handler in the collection is a
		// WebAppContext, which the cast in the loop relies on.
		ContextHandlerCollection contexts = (ContextHandlerCollection)server.getHandler();
		for (int i = 0; i < contexts.getHandlers().length; i++)
		{
			WebAppContext webApp = (WebAppContext)contexts.getHandlers()[i];
			if (webApp.getContextPath().equals("/media"))
				webApp.setOverrideDescriptor(override.getPath());
		}
		ResourceHandler statics = new ResourceHandler();
		statics.setResourceBase("src/test/resources/com/talrabex/insight/oai");
		ContextHandler staticContext = new ContextHandler("/static");
		staticContext.setHandler(statics);
		contexts.addHandler(staticContext);
		server.start();
		baseUrl = "http://127.0.0.1:" + GatewayWebServer.getPort(server);
		return baseUrl;
	}

	/** The key of the sample collection in gateway requests (collection::institution::VC). */
	public static String collectionKey()
	{
		TrinityCollectionInfo collection = ServerTestSupport.sampleCollection();
		return collection.getCollectionID() + "::" + collection.getInstitutionID() + "::" + collection.getVCID();
	}

	private static String servlet(String name, String param, String value)
	{
		return "<servlet><servlet-name>" + name + "</servlet-name><init-param><param-name>" + param + "</param-name><param-value>"
			+ value + "</param-value></init-param></servlet>";
	}

	/** GETs the path (below the server's address); returns the status and the body. */
	public static String[] get(String path) throws Exception
	{
		return read((HttpURLConnection)new URL(baseUrl + path).openConnection());
	}

	/** POSTs the text to the path; returns the status and the body. */
	public static String[] post(String path, String body) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection)new URL(baseUrl + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		try (OutputStream out = connection.getOutputStream())
		{
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return read(connection);
	}

	private static String[] read(HttpURLConnection connection) throws Exception
	{
		int status = connection.getResponseCode();
		// The error stream can be null when there is no body; the body is then empty.
		InputStream in = (status < 400 ? connection.getInputStream() : connection.getErrorStream());
		String body = (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
		return new String[] { Integer.toString(status), body };
	}
}
