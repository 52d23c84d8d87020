package com.talrabex.insight.admin;

import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.admin.userserver.UserServer;
import com.talrabex.insight.server.Debug;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Test databases for the administrator, made from the shipped schema files, and administered
 * servers pointed at them as the administrator's store file does.
 */
public class AdminTestSupport
{
	public static final String URL_PREFIX = "jdbc:mariadb://127.0.0.1:3306/";
	public static final String COLLECTION_SCHEMA = "server/sql/insight-collection-mariadb.sql";
	public static final String USERS_SCHEMA = "server/sql/insight-users-mariadb.sql";
	public static final String LUNA_SCHEMA = "admin/sql/insight-luna-mariadb.sql";
	public static final String ADMIN = "admin";
	public static final String ADMIN_PASSWORD = "secret";

	/** Makes an empty database, runs the SQL resources in it and adds an administrator account. */
	public static void createDatabase(String database, String... resources) throws Exception
	{
		Debug.setDebugLevel(0);
		// An empty database name connects without selecting a database, as DROP and CREATE need.
		execute("", "DROP DATABASE IF EXISTS " + database, "CREATE DATABASE " + database + " CHARACTER SET utf8mb4");
		for (String resource : resources)
		{
			// A missing resource gives a null stream and a NullPointerException at readAllBytes.
			try (InputStream in = AdminTestSupport.class.getClassLoader().getResourceAsStream(resource))
			{
				StringBuilder sql = new StringBuilder();
				for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"))
				{
					// Only lines whose first non-blank text is -- are dropped; a -- comment after
					// SQL on the same line stays.
					if (!line.trim().startsWith("--")) sql.append(line).append('\n');
				}
				// Statements end at a ';' that ends a line, so a ';' inside a line does not split,
				// but one ending a line inside a literal or routine body would.
				execute(database, sql.toString().split(";\\s*\n"));
			}
		}
		// The administrator account has id 1 and 15 in both permission columns; the password is
		// stored as given.
		try (Connection connection = connect(database); PreparedStatement insert = connection.prepareStatement(
			"INSERT INTO IAADMINISTRATIONACCOUNTS (AdminID, Username, Password, ServerAdminPermissions, "
			+ "AccountAdminPermissions, CreatedTimestamp) VALUES (1, ?, ?, 15, 15, '2024-01-01 00:00:00')"))
		{
			insert.setString(1, ADMIN);
			insert.setString(2, ADMIN_PASSWORD);
			insert.executeUpdate();
		}
	}

	/** A collection server database of the given version, with the administrator account. */
	public static void createCollectionDatabase(String database, String version, String... resources) throws Exception
	{
		// The collection schema runs first, so the extra resources can use its tables.
		String[] all = new String[resources.length + 1];
		all[0] = COLLECTION_SCHEMA;
		System.arraycopy(resources, 0, all, 1, resources.length);
		createDatabase(database, all);
		// IRVERSION gets one row holding the given version.
		try (Connection connection = connect(database);
			PreparedStatement insert = connection.prepareStatement("INSERT INTO IRVERSION (Version) VALUES (?)"))
		{
			insert.setString(1, version);
			insert.executeUpdate();
		}
	}

	/** Points an administered server at a test database, as a line of the store file does. */
	public static <T extends AdministeredServer> T configure(T server, String database)
	{
		server.setConnectString(database);
		server.setDatabaseConnector("JDBC");
		server.setJdbcDriverName("org.mariadb.jdbc.Driver");
		server.setJdbcUrlPrefix(URL_PREFIX);
		server.setDatabaseUsername("insight");
		server.setDatabasePassword("insight");
		server.setQueryMode(1);
		return server;
	}

	private static InsightAdministrator administrator;

	/**
	 * The administrator the server nodes work in, started once (under Xvfb) as its main() starts
	 * it: its licence check refuses the JPEG 2000 encoder, as no licence key exists.
	 */
	public static synchronized InsightAdministrator administrator() throws Exception
	{
		if (administrator == null)
		{
			// Made on the Swing event thread; invokeAndWait means the field is set before this
			// returns, and a display is needed (Xvfb when headless).
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					administrator = new InsightAdministrator();
				}
			});
			// Set after construction, so whatever level the constructor leaves is overridden.
			Debug.setDebugLevel(0);
		}
		return administrator;
	}

	/** A collection server node of the administrator, logged in to a test database. */
	public static CollectionServerNode connectedCollectionServer(String database) throws Exception
	{
		// Unlike collectionServer(), this server belongs to the administrator and is logged in as
		// the seeded account; a failed login shows as isConnected() false and throws here.
		CollectionServer server = configure(new CollectionServer(database, administrator()), database);
		CollectionServerNode node = new CollectionServerNode(server);
		node.doConnect(ADMIN, ADMIN_PASSWORD, false);
		if (!server.isConnected()) throw new IllegalStateException("not connected to " + database);
		return node;
	}

	public static CollectionServer collectionServer(String database)
	{
		// Not connected and with no administrator.
		return configure(new CollectionServer(database, null), database);
	}

	public static UserServer userServer(String database)
	{
		return configure(new UserServer(database, null), database);
	}

	public static LunaServer lunaServer(String database)
	{
		return configure(new LunaServer(database, null), database);
	}

	/** Hands a server its configuration file's properties, as refreshConfigurationFileProperties() does. */
	public static void setConfigurationFileProperties(AdministeredServer server,
		AdministeredServerConfigurationFileProperties properties)
	{
		// Sets the field directly instead of reading a configuration file.
		server.configFileProperties = properties;
	}

	public static Connection connect(String database) throws Exception
	{
		return DriverManager.getConnection(URL_PREFIX + database, "insight", "insight");
	}

	public static void execute(String database, String... statements) throws Exception
	{
		try (Connection connection = connect(database); Statement statement = connection.createStatement())
		{
			for (String sql : statements)
			{
				// Blank pieces of a split, such as the text after the last ';', are skipped.
				if (sql.trim().length() > 0) statement.execute(sql);
			}
		}
	}

	/** The first column of each row of a query. */
	public static List<String> query(String database, String sql) throws Exception
	{
		List<String> values = new ArrayList<String>();
		try (Connection connection = connect(database); Statement statement = connection.createStatement();
			ResultSet rows = statement.executeQuery(sql))
		{
			while (rows.next()) values.add(rows.getString(1));
		}
		return values;
	}
}
