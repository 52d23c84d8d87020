package com.talrabex.insight.server;

import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.indexer.TrinityIndexer;
import com.talrabex.insight.server.links.LinkFileManager;
import com.talrabex.insight.server.mvi.MultiviewImageFileManager;
import com.talrabex.insight.server.presentation.PresentationFileManager;
import com.talrabex.insight.server.security.MediaSecurityHandler;
import com.talrabex.insight.server.theme.ThemeFileManager;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Properties;

/**
 * Starts the user server (port 2840) and a collection server (a free port) on 127.0.0.1 over
 * test databases made from the shipped schemas and the sample data, once per test run.  The
 * servers' licence checks refuse (no licence key exists), so each server is set up here with
 * the same calls its run() makes before the check, and each connection is handed to a servicer
 * as run() does after it.
 */
public class ServerTestSupport
{
	/**
	 * Appended to the test database names (system property insight.test.dbsuffix, default none),
	 * so that test runs going on side by side on one MariaDB keep apart.
	 */
	public static final String DB_SUFFIX = System.getProperty("insight.test.dbsuffix", "");
	/**
	 * Both names carry DB_SUFFIX, so every helper here must go through these constants.
	 */
	public static final String COLLECTION_DB = "insight_test_collection" + DB_SUFFIX;
	public static final String USERS_DB = "insight_test_users" + DB_SUFFIX;
	public static final String USER = "jdoe";
	public static final String PASSWORD = "secret";

	/**
	 * The server fields are set once and shared by all test classes in the JVM.
	 */
	static InsightSmartServer collectionServer;
	static InsightUserServer userServer;
	static int collectionPort;
	static File workDir;

	/** Starts the collection server (once), over the indexed sample collection. */
	public static synchronized void startCollectionServer() throws Exception
	{
		// Synchronized with the null check, so test classes starting together start one server.
		if (collectionServer != null) return;
		Debug.setDebugLevel(0);
		// workDir must be set before collectionSettings() and the user server's loadProperties(),
		// which resolve their paths under it.
		workDir = Files.createTempDirectory("insight-server-test").toFile();
		loadDatabase(COLLECTION_DB, "server/sql/insight-collection-mariadb.sql", "com/talrabex/insight/server/sample-collection.sql");
		indexCollection(1);
		// Port 0 lets the system pick a free port, and the socket accepts only 127.0.0.1.
		ServerSocket listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		collectionPort = listener.getLocalPort();
		collectionServer = setUpCollectionServer();
		accept(listener, true);
		// Set again after the setup, so the level is 0 whatever the setup left.
		Debug.setDebugLevel(0);
	}

	/** Starts the user server (once) on its port, 2840, and the collection server it lists. */
	public static synchronized void startUserServer() throws Exception
	{
		// This comes first because it sets workDir and collectionPort, which the lines below use.
		startCollectionServer();
		if (userServer != null) return;
		loadDatabase(USERS_DB, "server/sql/insight-users-mariadb.sql", "com/talrabex/insight/server/sample-users.sql");
		// Every listed collection points at the collection server's free port.
		execute(USERS_DB, "UPDATE Collections SET ServerPort = " + collectionPort);
		// A fixed port, so this throws if another process already holds it.
		ServerSocket listener = new ServerSocket(InsightUserClient.DEFAULT_PORT_NUMBER, 50, InetAddress.getByName("127.0.0.1"));
		// the user server reads InsightUserServer.dat from the folder it runs in; here, the shipped one
		userServer = new InsightUserServer(USERS_DB, null, false)
		{
			protected Properties loadProperties()
			{
				try
				{
					Properties properties = settings("server/InsightUserServer.dat");
					// The log goes under workDir, not the folder the test runs in.
					properties.setProperty("LogFilename", new File(workDir, properties.getProperty("LogFilename")).getPath());
					return properties;
				}
				catch (Exception exc)
				{
					throw new IllegalStateException(exc);
				}
			}
		};
		userServer.getImageGroupFileManager().setGroupFilePath(new File(workDir, "Image-Group-Files").getPath(), true);
		accept(listener, false);
		Debug.setDebugLevel(0);
	}

	/** The running collection server (null before startCollectionServer), e.g. to have it re-read its settings. */
	public static InsightSmartServer collectionServer()
	{
		return collectionServer;
	}

	/**
	 * Turns the running collection server's media security on with the given settings (as its
	 * constructor does for MediaSecurityEnabled), or off again for null.
	 */
	public static void setMediaSecurity(EnhancedProperties settings)
	{
		// The old handler is always dropped, and a new one is made and configured for non-null
		// settings.
		collectionServer.mediaSecurityHandler = null;
		if (settings != null)
		{
			collectionServer.mediaSecurityHandler = new MediaSecurityHandler();
			collectionServer.mediaSecurityHandler.configure(settings);
		}
		// The flag follows the handler: true only while one is set.
		collectionServer.MEDIA_SECURITY_ENABLED = (settings != null);
	}

	/** The port the collection server listens on (127.0.0.1). */
	public static int collectionPort()
	{
		return collectionPort;
	}

	/** The sample collection as a user of group "Public" finds it on the collection server. */
	public static TrinityCollectionInfo sampleCollection()
	{
		TrinityCollectionInfo collection = new TrinityCollectionInfo(1, USER, "TEST", "1", 1, "Sample Collection",
			"127.0.0.1", collectionPort, "Public", "public", 1);
		collection.setSessionGroupName("Public");
		collection.setSessionCodeKey("public");
		return collection;
	}

	/** The shipped settings of a server (a classpath resource). */
	public static Properties settings(String resource) throws Exception
	{
		EnhancedProperties properties = new EnhancedProperties();
		// A missing resource gives load a null stream, which throws a NullPointerException rather
		// than runSql's FileNotFoundException.
		try (InputStream in = ServerTestSupport.class.getClassLoader().getResourceAsStream(resource))
		{
			properties.load(in);
		}
		return properties;
	}

	/** The shipped collection server settings, pointed at the test database and folders. */
	public static EnhancedProperties collectionSettings() throws Exception
	{
		// The cast holds because settings() always loads into EnhancedProperties.
		EnhancedProperties properties = (EnhancedProperties)settings("server/CollectionServer1.dat");
		properties.setProperty("DatabaseConnect", COLLECTION_DB);
		for (String key : new String[] { "LogFilename", "SearchQueryLogFilename", "ExportLogFilename", "PresFilePath",
			"MVIFilePath", "LinkFilePath", "ThemeFilePath", "LicenseFilePath" })
		{
			// Each of these keys must be in the shipped file; the relative paths then land under
			// workDir.
			properties.setProperty(key, new File(workDir, properties.getProperty(key)).getPath());
		}
		return properties;
	}

	/** The JDBC connect string of a test database. */
	public static String jdbcUrl(String database) throws Exception
	{
		Properties properties = settings("server/CollectionServer1.dat");
		// Database, user name and password all come from the collection server's shipped settings.
		return properties.getProperty("JDBCUrlPrefix") + database + "?user=" + properties.getProperty("DefaultUsername")
			+ "&password=" + properties.getProperty("DefaultPassword");
	}

	/** Makes an empty database and runs the SQL resources in it. */
	public static void loadDatabase(String database, String... resources) throws Exception
	{
		// The empty database name lets DROP and CREATE run before the database exists, and
		// dropping first leaves only the schema and the given data.
		execute("", "DROP DATABASE IF EXISTS " + database, "CREATE DATABASE " + database + " CHARACTER SET utf8mb4");
		for (String resource : resources)
		{
			runSql(database, resource);
		}
	}

	/** Runs the statements of an SQL resource (";" at a line end ends one; "--" lines are comments) in a database. */
	public static void runSql(String database, String resource) throws Exception
	{
		try (InputStream in = ServerTestSupport.class.getClassLoader().getResourceAsStream(resource))
		{
			if (in == null) throw new java.io.FileNotFoundException(resource);
			StringBuilder sql = new StringBuilder();
			// A line is dropped only when it starts with "--"; a "--" after code on the same line
			// stays.
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"))
			{
				if (!line.trim().startsWith("--")) sql.append(line).append('\n');
			}
			// A statement ends at ";" followed by whitespace up to a newline, so "a;\nb;\n" gives
			// "a", "b" and an empty piece that execute skips. A ";" inside a line does not split.
			execute(database, sql.toString().split(";\\s*\n"));
		}
	}

	/** The first column of each row of a query. */
	public static java.util.List query(String database, String sql) throws Exception
	{
		java.util.List values = new java.util.ArrayList();
		// getString(1) gives numbers as strings, so a list of them prints as "[93, 93]".
		try (Connection connection = DriverManager.getConnection(jdbcUrl(database)); Statement statement = connection.createStatement();
			java.sql.ResultSet rows = statement.executeQuery(sql))
		{
			while (rows.next()) values.add(rows.getString(1));
		}
		return values;
	}

	public static void execute(String database, String... statements) throws Exception
	{
		// One connection per call runs the statements in order. The first failing one throws and
		// the rest do not run, while those before it keep their effect.
		try (Connection connection = DriverManager.getConnection(jdbcUrl(database)); Statement statement = connection.createStatement())
		{
			for (String sql : statements)
			{
				if (sql.trim().length() > 0) statement.execute(sql);
			}
		}
	}

	/** Indexes the values and terms of a collection as the administrator's indexing task does. */
	public static void indexCollection(int uniqueCollectionID) throws Exception
	{
		indexCollection(COLLECTION_DB, uniqueCollectionID);
	}

	/** Indexes a collection of a database as the administrator's indexing task does. */
	public static void indexCollection(String database, int uniqueCollectionID) throws Exception
	{
		Properties properties = settings("server/CollectionServer1.dat");
		// The connector generator comes from the collection server's shipped settings.
		new TrinityIndexer(Integer.valueOf(uniqueCollectionID), null, true, true, false, false, null, false, 30, false, false, false,
			false, "127.0.0.1", 0, 100, 1, null, null, "yyyy-MM-dd", null, true, false, true, 0, database,
			DatabaseConnectorGenerator.getCustomGenerator(properties)).go();
		Debug.setDebugLevel(0);
	}

	/**
	 * The setup of InsightSmartServer.run() before its licence check, and the part after it that
	 * prepares the collections.
	 */
	static InsightSmartServer setUpCollectionServer() throws Exception
	{
		InsightSmartServer server = new InsightSmartServer(collectionSettings(), new String[0]);
		InsightSmartServer.primaryServerInstance = server;   // as main() does for its first server
		InsightBackendConnector ig = new InsightBackendConnector(server.getBackendParameters(true));
		server.presFileManager = new PresentationFileManager(server.presFilePath);
		server.mviFileManager = new MultiviewImageFileManager(server.mviFilePath);
		server.linkFileManager = new LinkFileManager(server.linkFilePath);
		server.themeFileManager = new ThemeFileManager(server.themeFilePath, server.themeFileURL);
		server.installUserGroups(ig.getUserGroupConnectionPoolList(server), ig.getUserGroupList());
		server.setDbVersion(ig);
		// From here on ig is a TrinityConnector, which the casts below rely on.
		ig = new TrinityConnector(server.getBackendParameters());
		server.COLLECTION_LOCALE = ig.getCollectionLanguage();
		server.OBJECTS_EDITABLE = ig.canEditObjects();
		// setPrimaryObjectsNameAndKey(): the object table of the shipped InsightTrinityIndexer.dat
		Properties indexer = settings("server/InsightTrinityIndexer.dat");
		server.primaryObjectTable = indexer.getProperty("PrimaryObjectTable");
		server.primaryObjectKey = indexer.getProperty("PrimaryObjectKey");
		ig.removeAllLinkData();
		server.FUZZY_DATES = ig.getFuzzyDateSupport();
		server.getBackendParameters(true);
		server.setMedeEnabled(ig);
		server.setUniqueCollectionIDs(ig);
		server.PERSONAL_COLLECTIONS_ENABLED = ((TrinityConnector)ig).isPersonalCollectionServer();
		server.licenseManager = new com.talrabex.insight.core.license.InsightLicenseManager(InsightSmartServer.licenseFilePath);
		// --- the licence check of run() stands here ---
		server.assembleFSM(null, ig);
		for (Iterator it = server.fieldStandardsManagers.values().iterator(); it.hasNext();)
		{
			server.assembleDefaultThumbnailQueries(((FieldStandardsManager)it.next()).getUniqueCollectionID());
		}
		((TrinityConnector)ig).clearAllSearchResults();
		return server;
	}

	/** Hands each connection to a servicer thread, as the servers' accept loops do. */
	static void accept(final ServerSocket listener, final boolean collection)
	{
		Thread acceptor = new Thread("test acceptor")
		{
			public void run()
			{
				// The listener is never closed here, so this loop lasts as long as the JVM.
				while (!listener.isClosed())
				{
					try
					{
						Socket socket = listener.accept();
						// Each connection gets its own servicer thread over the shared server
						// object.
						Runnable servicer = collection ? (Runnable)new InsightSmartServicer(socket, collectionServer)
							: new InsightUserServicer(socket, USERS_DB, userServer);
						Thread thread = new Thread(servicer);
						// Daemon threads keep an open connection from holding the JVM at the end
						// of the run.
						thread.setDaemon(true);
						thread.start();
					}
					catch (Throwable exc)
					{
						// A failed accept or servicer start is printed, and the loop goes on
						// accepting.
						exc.printStackTrace();
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}
}
