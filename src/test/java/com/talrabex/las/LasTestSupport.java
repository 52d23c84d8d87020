package com.talrabex.las;

import com.talrabex.las.web.LASServer;

import java.io.File;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Server;

/**
 * Starts, once per test run, the LAS web application in an embedded Jetty on 127.0.0.1 over a
 * test database (las_test, made from the shipped schema, with the account admin / secret) and a
 * data folder of its own. The Insight servers the jobs read: LasInsightServers.
 */
public class LasTestSupport {

	public static final String DB = "las_test";
	public static final String ADMIN = "admin";
	public static final String ADMIN_PASSWORD = "secret";

	static Server server;
	static int port;
	static File dataDir;

	/** The LAS database settings and data folder, set before any LAS class reads them. */
	public static synchronized void setUpDatabase() throws Exception {
		// dataDir is set last, so it marks a finished setup. The database is dropped and made
		// again on each first call.
		if (dataDir != null) return;
		String url = "jdbc:mariadb://127.0.0.1:3306/" + DB;
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "insight", "insight");
				Statement s = c.createStatement()) {
			s.execute("DROP DATABASE IF EXISTS " + DB);
			s.execute("CREATE DATABASE " + DB + " CHARACTER SET utf8mb4");
		}
		String schema = new String(Files.readAllBytes(new File("src/main/resources/las/sql/las-schema.sql").toPath()),
				StandardCharsets.UTF_8);
		StringBuilder sql = new StringBuilder();
		// Only whole comment lines are dropped; a "--" after SQL on the same line stays.
		for (String line : schema.split("\n")) {
			if (!line.trim().startsWith("--")) sql.append(line).append('\n');
		}
		List<String> statements = new ArrayList<String>();
		// Splits at a semicolon that ends a line, e.g. "A;\nB;\n" gives "A", "B" and a trailing
		// blank piece, which execute() skips.
		for (String st : sql.toString().split(";\\s*\n")) statements.add(st);
		// The password is stored as the SHA-256 hex of its text.
		statements.add("INSERT INTO users VALUES ('" + ADMIN + "', SHA2('" + ADMIN_PASSWORD + "', 256))");
		statements.add("INSERT INTO user_roles VALUES ('" + ADMIN + "', 'publisherAdmin')");
		execute(statements.toArray(new String[0]));
		dataDir = Files.createTempDirectory("lasdata").toFile();
		// Set after the schema exists and before LASServer.start, which is the first LAS code to
		// read them.
		System.setProperty("las.db.url", url);
		System.setProperty("hibernate.connection.url", url);
		System.setProperty("las.data", dataDir.getPath());
	}

	/** Starts the LAS web application (once); gives its base URL, http://127.0.0.1:port/las. */
	public static synchronized String startLas() throws Exception {
		if (server == null) {
			// the LAS logs its warnings and errors to the console
			org.apache.log4j.BasicConfigurator.configure();
			org.apache.log4j.Logger.getRootLogger().setLevel(org.apache.log4j.Level.WARN);
			setUpDatabase();
			// The socket is closed before Jetty binds the same port.
			try (ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
				port = free.getLocalPort();
			}
			System.setProperty("las.url", "http://127.0.0.1:" + port + "/las");
			// The library runs on a free port, so las.editor.url can only be set after it starts,
			// and before the LAS starts.
			startLibrary();
			System.setProperty("las.editor.url", "http://127.0.0.1:" + library.getAddress().getPort() + "/editor");
			server = LASServer.start("127.0.0.1", port, "src/main/webapp/las");
		}
		return baseUrl();
	}

	public static String baseUrl() {
		return "http://127.0.0.1:" + port + "/las";
	}

	public static File dataDir() {
		return dataDir;
	}

	/** Runs statements on the LAS test database. */
	public static void execute(String... statements) throws Exception {
		try (Connection c = connection(); Statement s = c.createStatement()) {
			for (String st : statements) {
				// Blank statements are skipped, such as the piece after the schema's last
				// semicolon.
				if (st.trim().length() > 0) s.execute(st);
			}
		}
	}

	/** The rows of a query on the LAS test database, each a list of its column values as strings. */
	public static List<List<String>> query(String sql) throws Exception {
		List<List<String>> rows = new ArrayList<List<String>>();
		try (Connection c = connection(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				List<String> row = new ArrayList<String>();
				for (int i = 1; i <= n; i++) row.add(rs.getString(i));
				rows.add(row);
			}
		}
		return rows;
	}

	/** The first column of the first row, or null. */
	public static String value(String sql) throws Exception {
		List<List<String>> rows = query(sql);
		// Also null when the first column holds SQL NULL.
		return rows.isEmpty() ? null : rows.get(0).get(0);
	}

	static Connection connection() throws Exception {
		return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + DB, "insight", "insight");
	}

	/** Waits (up to the given seconds) until the query gives a value; gives it (or null). */
	public static String waitForValue(String sql, int seconds) throws Exception {
		// Polls every 200 ms: 10 seconds gives 50 polls, plus the time each query takes.
		for (int i = 0; i < seconds * 5; i++) {
			String v = value(sql);
			if (v != null) return v;
			Thread.sleep(200);
		}
		return null;
	}

	/** A browser: keeps the session cookie, does not follow redirects. */
	public static class Browser {
		/**
		 * Each Browser has its own cookies, so a new one is not logged in. Redirects are returned
		 * as they are, so tests see the 302 itself.
		 */
		final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
				.followRedirects(HttpClient.Redirect.NEVER).build();

		public HttpResponse<String> get(String path) throws Exception {
			return client.send(HttpRequest.newBuilder(URI.create(url(path))).GET().build(),
					HttpResponse.BodyHandlers.ofString());
		}

		/** A form POST; the parameters are name, value pairs. */
		public HttpResponse<String> post(String path, String... params) throws Exception {
			return client.send(HttpRequest.newBuilder(URI.create(url(path)))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(form(params))).build(), HttpResponse.BodyHandlers.ofString());
		}

		public HttpResponse<String> send(String method, String path, String contentType, String body) throws Exception {
			HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url(path)));
			if (contentType != null) b.header("Content-Type", contentType);
			b.header("Accept", "application/json");
			b.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
			return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
		}

		/** Logs in to the LAS pages (Shiro) as the administrator. */
		public HttpResponse<String> login() throws Exception {
			return post("/login.htm", "username", ADMIN, "password", ADMIN_PASSWORD);
		}

		/**
		 * Logs in to the sample collection on the Insight user server (LasInsightServers) as Studio does (loginFromStudio,
		 * then sessionLogin with the session id it gave); gives the session id.
		 */
		public String insightLogin() throws Exception {
			HttpResponse<String> r = post("/loginFromStudio.htm", "userName", LasInsightServers.USER, "password",
					LasInsightServers.PASSWORD, "userServerAddress", LasInsightServers.ADDRESS, "institutionId",
					LasInsightServers.INSTITUTION_ID, "collectionId", String.valueOf(LasInsightServers.COLLECTION_ID),
					"vcId", LasInsightServers.VC_ID);
			// the answer is the session id alone (las-session-id.jsp)
			String sessionId = r.body().trim();
			// 36 hex digits and hyphens, the length of a UUID in its 8-4-4-4-12 form.
			if (!sessionId.matches("[0-9a-f-]{36}")) throw new IllegalStateException("no session id: " + r.body());
			get("/sessionLogin.htm?sessionId=" + sessionId);
			return sessionId;
		}

		static String url(String path) {
			// Absolute URLs pass through unchanged, such as those of the test servers.
			return path.startsWith("http") ? path : baseUrl() + path;
		}

		static String form(String... params) {
			StringBuilder sb = new StringBuilder();
			// Pairs are kept in order and repeated names stay, as the names/values lists need. A
			// trailing name without a value is dropped.
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(params[i], StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
			}
			return sb.toString();
		}
	}

	static com.sun.net.httpserver.HttpServer library;
	/** What the library received: "METHOD path?query" -> the request bodies. */
	public static final java.util.Map<String, List<byte[]>> libraryRequests = new java.util.concurrent.ConcurrentHashMap<String, List<byte[]>>();

	/**
	 * The LUNA library the LAS publishes to (las.editor.url): it keeps what it is sent and answers
	 * a new collection with its ids (institution LIB, collection 5, unique id 5).
	 */
	static void startLibrary() throws Exception {
		library = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
		library.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			// The key keeps the query string. Bodies under one key are appended in arrival order
			// to a thread-safe list.
			String key = exchange.getRequestMethod() + " " + exchange.getRequestURI();
			libraryRequests.computeIfAbsent(key, k -> new java.util.concurrent.CopyOnWriteArrayList<byte[]>()).add(body);
			byte[] answer;
			// Only collection distribution gets the XML with ids; every other request gets "ok".
			if (exchange.getRequestURI().getPath().endsWith("/collection/distribution")) {
				answer = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><mediaCollection><id>LIB~5~5</id>"
						+ "<institutionId>LIB</institutionId><collectionId>5</collectionId><uniqueCollectionId>5</uniqueCollectionId>"
						+ "<collectionName>Published</collectionName></mediaCollection>").getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().add("Content-Type", "application/xml");
			} else {
				answer = "ok".getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().add("Content-Type", "text/plain");
			}
			// The length is taken from the encoded bytes, not from the characters.
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		library.start();
	}

	/** A small HTTP server on 127.0.0.1 serving fixed documents (IIIF manifests, pages). */
	public static com.sun.net.httpserver.HttpServer serve(final java.util.Map<String, String> documents)
			throws Exception {
		com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer
				.create(new InetSocketAddress("127.0.0.1", 0), 10);
		http.createContext("/", exchange -> {
			String doc = documents.get(exchange.getRequestURI().getPath());
			// ${base} becomes this server's own address. An unknown path gets 404 with "not
			// found", still labelled application/json.
			byte[] body = (doc == null ? "not found" : doc.replace("${base}",
					"http://127.0.0.1:" + exchange.getLocalAddress().getPort())).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(doc == null ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		return http;
	}
}
