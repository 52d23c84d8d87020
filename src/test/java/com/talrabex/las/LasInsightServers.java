package com.talrabex.las;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.InsightSmartServer;
import com.talrabex.insight.server.InsightSmartServicer;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.InsightUserServer;
import com.talrabex.insight.server.InsightUserServicer;
import com.talrabex.insight.server.ServerTestSupport;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.FieldStandardsManager;
import com.talrabex.insight.server.inscribe.EntityIndexer;
import com.talrabex.insight.server.links.LinkFileManager;
import com.talrabex.insight.server.mvi.MultiviewImageFileManager;
import com.talrabex.insight.server.presentation.PresentationFileManager;
import com.talrabex.insight.server.theme.ThemeFileManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Properties;

/**
 * The Insight user and collection servers the LAS jobs read, on an address of their own
 * (127.0.0.2, user server on its fixed port 2840) over databases of their own, so they run beside
 * the servers of ServerTestSupport. The data is the server tests' sample collection made
 * Inscribe-enabled (entity types Work and Person, as the Inscribe tests set it up; its standard is
 * its catalog template), listed under a numeric collection id ("1"): the LAS keeps collection ids
 * as numbers. The user jdoe / secret may
 * administer the user server (the LAS asks this before it schedules URL requests and uploads).
 */
public class LasInsightServers {

	public static final String ADDRESS = "127.0.0.2";
	public static final String COLLECTION_DB = "las_test_insight_collection";
	public static final String USERS_DB = "las_test_insight_users";
	public static final String INSTITUTION_ID = "TEST";
	/**
	 * Written into both databases as the quoted string '1'.
	 */
	public static final long COLLECTION_ID = 1;
	public static final String VC_ID = "NA";
	public static final String USER = ServerTestSupport.USER;
	public static final String PASSWORD = ServerTestSupport.PASSWORD;

	static CollectionServer collectionServer;
	static InsightUserServer userServer;
	static int collectionPort;
	static File workDir;

	/** Starts both servers (once). */
	public static synchronized void start() throws Exception {
		// userServer is assigned only after the collection server is listening, so it serves as
		// the started flag. The method is synchronized so two callers cannot start the servers
		// twice.
		if (userServer != null) return;
		Debug.setDebugLevel(0);
		// Logs and file folders of both servers go under this folder. collectionSettings() reads
		// it, so it must be set first.
		workDir = Files.createTempDirectory("las-insight").toFile();

		ServerTestSupport.loadDatabase(COLLECTION_DB, "server/sql/insight-collection-mariadb.sql",
				"com/talrabex/insight/server/sample-collection.sql", "com/talrabex/insight/inscribe/sample-inscribe.sql");
		ServerTestSupport.execute(COLLECTION_DB,
				"UPDATE IRCOLLECTIONCONFIGURATIONINFO SET CollectionID = '" + COLLECTION_ID + "'",
				// the collection's native standard is its catalog template (entity types Work, Person)
				"UPDATE SLSTANDARDSLOOKUP SET IsTemplate = 1 WHERE StandardID = 1");
		// The collection is indexed before the EntityIndexer runs over collection 1.
		ServerTestSupport.indexCollection(COLLECTION_DB, 1);
		new EntityIndexer(Integer.valueOf(1), true, true, false, null, 100, 1, null, null, "yyyy-MM-dd", null, true,
				false, 0, COLLECTION_DB, DatabaseConnectorGenerator.getCustomGenerator(
						ServerTestSupport.settings("server/CollectionServer1.dat"))).go();
		// Set again after indexing, so the servers start at level 0 whatever level indexing leaves
		// behind.
		Debug.setDebugLevel(0);

		ServerSocket collectionListener = new ServerSocket(0, 50, InetAddress.getByName(ADDRESS));
		collectionPort = collectionListener.getLocalPort();
		collectionServer = new CollectionServer(collectionSettings());
		collectionServer.setUp();
		// The collection server must be set up before its acceptor runs: servicers are built with
		// collectionServer.
		accept(collectionListener, true);

		ServerTestSupport.loadDatabase(USERS_DB, "server/sql/insight-users-mariadb.sql",
				"com/talrabex/insight/server/sample-users.sql");
		ServerTestSupport.execute(USERS_DB, "UPDATE Collections SET CollectionID = '" + COLLECTION_ID
				+ "', ServerAddress = '" + ADDRESS + "', ServerPort = " + collectionPort + ", MedeEnabled = 1");
		// jdoe may administer the user server (SERVER_ADMIN_READ | SERVER_STUDIO_AUTHENTICATE): the LAS asks
		// this (CollectionAccess.userCanManageUsers) before it lets a user reschedule the loader or upload
		ServerTestSupport.execute(USERS_DB,
				"INSERT INTO IAADMINISTRATIONACCOUNTS (AdminID, Username, ServerAdminPermissions) VALUES (1, '" + USER + "', 33)");
		// Fixed port: the bind fails if another process already holds it on this address.
		ServerSocket userListener = new ServerSocket(InsightUserClient.DEFAULT_PORT_NUMBER, 50,
				InetAddress.getByName(ADDRESS));
		userServer = new InsightUserServer(USERS_DB, null, false) {
			// Rebases the relative log file name under workDir. A checked failure is wrapped
			// because this override declares none.
			protected Properties loadProperties() {
				try {
					Properties properties = ServerTestSupport.settings("server/InsightUserServer.dat");
					properties.setProperty("LogFilename", new File(workDir, properties.getProperty("LogFilename")).getPath());
					return properties;
				} catch (Exception exc) {
					throw new IllegalStateException(exc);
				}
			}
		};
		userServer.getImageGroupFileManager().setGroupFilePath(new File(workDir, "Image-Group-Files").getPath(), true);
		accept(userListener, false);
		Debug.setDebugLevel(0);
	}

	/** The collection server settings, pointed at the LAS test database and folders. */
	static EnhancedProperties collectionSettings() throws Exception {
		// The cast fails unless ServerTestSupport.settings gives an EnhancedProperties.
		EnhancedProperties properties = (EnhancedProperties) ServerTestSupport.settings("server/CollectionServer1.dat");
		properties.setProperty("DatabaseConnect", COLLECTION_DB);
		for (String key : new String[] { "LogFilename", "SearchQueryLogFilename", "ExportLogFilename", "PresFilePath",
				"MVIFilePath", "LinkFilePath", "ThemeFilePath", "LicenseFilePath" }) {
			// Every listed key must be present in the settings file: a missing one gives null, and
			// new File(workDir, null) throws NullPointerException.
			properties.setProperty(key, new File(workDir, properties.getProperty(key)).getPath());
		}
		return properties;
	}

	/**
	 * A collection server set up as InsightSmartServer.run() does before its licence check (which
	 * refuses: no licence key exists), and prepared as it does after it.
	 */
	static class CollectionServer extends InsightSmartServer {
		CollectionServer(EnhancedProperties properties) {
			super(properties, new String[0]);
		}

		void setUp() throws Exception {
			InsightBackendConnector ig = new InsightBackendConnector(getBackendParameters(true));
			presFileManager = new PresentationFileManager(presFilePath);
			mviFileManager = new MultiviewImageFileManager(mviFilePath);
			linkFileManager = new LinkFileManager(linkFilePath);
			themeFileManager = new ThemeFileManager(themeFilePath, themeFileURL);
			installUserGroups(ig.getUserGroupConnectionPoolList(this), ig.getUserGroupList());
			setDbVersion(ig);
			// From here ig is a TrinityConnector, which the casts below rely on.
			ig = new TrinityConnector(getBackendParameters());
			COLLECTION_LOCALE = ig.getCollectionLanguage();
			OBJECTS_EDITABLE = ig.canEditObjects();
			ig.removeAllLinkData();
			FUZZY_DATES = ig.getFuzzyDateSupport();
			getBackendParameters(true);
			setMedeEnabled(ig);
			setUniqueCollectionIDs(ig);
			PERSONAL_COLLECTIONS_ENABLED = ((TrinityConnector) ig).isPersonalCollectionServer();
			assembleFSM(null, ig);
			// One default thumbnail query for each field standards manager, keyed by its unique
			// collection id.
			for (Iterator<?> it = fieldStandardsManagers.values().iterator(); it.hasNext();) {
				assembleDefaultThumbnailQueries(((FieldStandardsManager) it.next()).getUniqueCollectionID());
			}
			((TrinityConnector) ig).clearAllSearchResults();
		}
	}

	/** Hands each connection to a servicer thread, as the servers' accept loops do. */
	static void accept(final ServerSocket listener, final boolean collection) {
		Thread acceptor = new Thread("las insight acceptor") {
			public void run() {
				// Nothing here closes the listener, so the loop runs until the JVM exits. A
				// failure is printed and the next connection is still accepted.
				while (!listener.isClosed()) {
					try {
						Socket socket = listener.accept();
						// The cast gives the conditional the type Runnable for both servicer
						// kinds.
						Runnable servicer = collection ? (Runnable) new InsightSmartServicer(socket, collectionServer)
								: new InsightUserServicer(socket, USERS_DB, userServer);
						Thread thread = new Thread(servicer);
						// Daemon threads, so open connections do not keep the test JVM alive.
						thread.setDaemon(true);
						thread.start();
					} catch (Throwable exc) {
						exc.printStackTrace();
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}
}
