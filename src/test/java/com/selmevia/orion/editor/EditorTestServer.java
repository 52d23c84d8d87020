package com.selmevia.orion.editor;

import com.selmevia.inscribe.service.UploaderSecurityService;
import com.selmevia.insight.core.utils.PasswordEncryptUtils;
import com.selmevia.orion.editor.domain.service.Editor;
import com.selmevia.orion.editor.web.EditorServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;

/**
 * Test support: the editor web app (EditorServer) on a free port of 127.0.0.1 over a new data folder
 * and its database (the shipped schema plus seed.sql: collection test~1~1, its SPS rows, user alice),
 * started once per JVM; and small HTTP helpers.
 */
public class EditorTestServer {

	public static final String COLLECTION = "test~1~1";
	public static final String USER = "alice";

	private static String baseUrl;
	private static int port;
	private static Server server;
	private static File dataDir;

	public static synchronized String start() throws Exception {
		if (server == null) {
			// The database and the system properties must exist before the web app starts.
			database();
			server = EditorServer.start("127.0.0.1", port, "src/main/webapp/orion");
		}
		return baseUrl;
	}

	/**
	 * Only the database and settings (system properties) of the server, made once per JVM.
	 */
	public static synchronized void database() throws Exception {
		// baseUrl is set last, so it marks a finished setup; a setup that failed part way runs
		// again with a new port and folder.
		if (baseUrl != null) {
			return;
		}
		// log4j is configured only if nothing has configured it yet, keeping warnings and hiding
		// the HTTP client's lower-level logging.
		if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
			BasicConfigurator.configure();
			Logger.getRootLogger().setLevel(Level.WARN);
			Logger.getLogger("org.apache.commons.httpclient").setLevel(Level.ERROR);
		}
		// Port 0 asks the OS for a free port; the socket is closed again so the server can bind
		// it.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = s.getLocalPort();
		}
		dataDir = Files.createTempDirectory("orion-test").toFile();
		String url = "http://127.0.0.1:" + port + "/orion";
		File repo = new File(dataDir, "repo");
		// the shipped settings' database (H2 in orion.data, its tables made as it opens)
		System.setProperty("orion.data", dataDir.getPath());
		// connect() reads the JDBC URL from the settings, so orion.data must be set before this.
		try (Connection c = connect(); Statement st = c.createStatement()) {
			// @REPO@ and @URL@ in seed.sql become this run's repository folder and media URL.
			String sql = resource("/com/selmevia/orion/editor/seed.sql").replace("@REPO@", repo.getPath())
					.replace("@URL@", url + "/media");
			// Statements are split at every ';', so no statement in seed.sql may hold a semicolon
			// inside a literal.
			for (String statement : sql.split(";")) {
				if (statement.trim().length() > 0) {
					st.execute(statement);
				}
			}
		}
		// The template goes where the seeded repository expects it:
		// repo/test~1~1/Schema/test~1~1-collection-template.xml.
		FileUtils.writeStringToFile(new File(repo, COLLECTION + "/Schema/" + COLLECTION + "-collection-template.xml"),
				resource("/com/selmevia/orion/editor/test-collection-template.xml"), "UTF-8");
		// the Solr index (solrconfig.xml: ${solr.data.dir:./data}) goes into the data folder, not the working folder
		System.setProperty("solr.data.dir", new File(dataDir, "solr/data").getPath());
		System.setProperty("orion.base.url", url);
		baseUrl = url;
	}

	public static File dataDir() {
		return dataDir;
	}

	public static Editor editor() {
		return Editor.getApplicationContext().getBean(Editor.class);
	}

	public static Connection connect() throws Exception {
		// The web app's own JDBC URL, so tests read and write the same database the server uses.
		return DriverManager.getConnection(EditorServer.setting("orion.jdbc.url"), "insight", "insight");
	}

	static String resource(String name) throws Exception {
		try (InputStream in = EditorTestServer.class.getResourceAsStream(name)) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}

	/**
	 * An upload ticket of the user, got the way the uploader client gets it: a private key for the
	 * user name encrypted with the shared secret, then the user name encrypted with that key.
	 */
	public static String ticket(String username) throws Exception {
		Properties props = new Properties();
		props.load(EditorTestServer.class.getResourceAsStream("/orion/orion.properties"));
		// The shared secret comes from the same orion.properties the server loads, so the server
		// can read the key request.
		String request = PasswordEncryptUtils.encrypt(username, props.getProperty("orion.sharedSecretKey"), null);
		// getPrivateKey is posted with no ticket.
		String privateKey = post("/service/uploaderwebservice/getPrivateKey", "requestString", request, "algorithm", "");
		return UploaderSecurityService.generateTicket(username, privateKey, null);
	}

	/**
	 * Posts a multipart form (name/value pairs; a File value is sent as a file) and answers the
	 * body; throws on a status other than 2xx.
	 */
	public static String post(String path, Object... form) throws Exception {
		// A new HttpClient per call, so no cookies or session carry over between requests.
		return send(new HttpClient(), postMethod(path, form));
	}

	public static PostMethod postMethod(String path, Object... form) throws Exception {
		// start() here means any helper starts the server if no test has yet.
		PostMethod post = new PostMethod(start() + path);
		List<Part> parts = new ArrayList<Part>();
		// form alternates names and values; an odd length throws ArrayIndexOutOfBoundsException,
		// and non-File values are sent as String.valueOf, so a null is sent as "null".
		for (int i = 0; i < form.length; i += 2) {
			String name = (String) form[i];
			parts.add(form[i + 1] instanceof File ? new FilePart(name, (File) form[i + 1])
					: new StringPart(name, String.valueOf(form[i + 1]), "UTF-8"));
		}
		post.setRequestEntity(new MultipartRequestEntity(parts.toArray(new Part[0]), post.getParams()));
		return post;
	}

	public static String get(String pathAndQuery) throws Exception {
		return send(new HttpClient(), new GetMethod(start() + pathAndQuery));
	}

	public static String send(HttpClient client, HttpMethod method) throws Exception {
		try {
			int status = client.executeMethod(method);
			String body = method.getResponseBodyAsString();
			// Any status outside 2xx, redirects included, throws with the status, URI and body;
			// tests catch IllegalStateException to check a refusal.
			if (status / 100 != 2) {
				throw new IllegalStateException(status + " " + method.getURI() + ": " + body);
			}
			return body;
		} finally {
			// The connection is released even when the status check throws.
			method.releaseConnection();
		}
	}
}
