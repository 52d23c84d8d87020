package com.talrabex.insight.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.admin.userserver.UserServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * Registering a user server and a collection server from their configuration files, keeping
 * them in the administrator's store file, and connecting to them as the store gives them back.
 * The administrator keeps its store file in its working folder: the registration runs in a JVM
 * of its own started in a temporary folder (main below).
 */
public class ServerRegistrationTest
{
	private static final String USERS_DB = "admin_test_registration_users";
	private static final String COLLECTION_DB = "admin_test_registration_collection";

	/**
	 * Fills the server's edit dialog from its configuration file, as its "load" button does, then
	 * names the test database and saves, which registers the server.
	 */
	private static void register(final AdministeredServer server, final String name, final String configFile, final String database)
		throws Exception
	{
		// The edit component is a Swing component, so it is filled on the event dispatch thread.
		// invokeAndWait makes the assertions wait until the save has run.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				AdministeredServerEditComponent editComponent = (AdministeredServerEditComponent)server.getEditComponent();
				editComponent.getNameField().setText(name);
				editComponent.getConfigFileNameField().setText(configFile);
				// The connect string is set after loading, so the values read from the file cannot
				// replace the test database name.
				server.loadEditComponentFromConfigFile();
				editComponent.getConnectStringField().setText(database);
				server.save();
			}
		});
	}

	@Test(timeout = 120000)
	public void registersAndConnectsToTheServers() throws Exception
	{
		AdminTestSupport.createDatabase(USERS_DB, AdminTestSupport.USERS_SCHEMA);
		AdminTestSupport.createCollectionDatabase(COLLECTION_DB, "6.1");
		// A fresh folder, so no store file from an earlier run is read, and the file checked below
		// can only come from this run.
		File folder = Files.createTempDirectory("insight-admin").toFile();
		File output = new File(folder, "output.txt");
		// Same java binary and classpath, running main below. The config folder is passed as an
		// absolute path because the child's working folder is the temporary one.
		Process administrator = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), ServerRegistrationTest.class.getName(),
			new File("src/main/resources/server").getAbsolutePath())
			.directory(folder).redirectErrorStream(true).redirectOutput(output).start();
		// Kept under the 120 s test timeout, so a hung child is killed and its output still
		// reported.
		boolean ended = administrator.waitFor(100, TimeUnit.SECONDS);
		if (!ended) administrator.destroyForcibly();
		// Stdout and stderr are merged into the file, so the failure message shows the child's
		// stack trace.
		assertTrue(new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8), ended && administrator.exitValue() == 0);
		assertTrue(new File(folder, InsightAdministrator.STORE_FILE).isFile());
		// Reached only on success; a failed run leaves its folder for inspection.
		FileUtils.deleteDirectory(folder);
	}

	/** The administrator's part, in its working folder; args[0]: the folder of the servers' configuration files. */
	public static void main(String[] args)
	{
		try
		{
			registersAndConnects(args[0]);
		}
		catch (Throwable failure)
		{
			failure.printStackTrace();
			// The exit code is the parent's only signal. Once Swing has run, the JVM may not end
			// by itself, so both paths exit explicitly.
			System.exit(1);
		}
		System.exit(0);
	}

	private static void registersAndConnects(String configFolder) throws Exception
	{
		InsightAdministrator administrator = AdminTestSupport.administrator();

		register(new UserServer("", administrator), "Test User Server", configFolder + "/InsightUserServer.dat", USERS_DB);
		register(new CollectionServer("", administrator), "Test Collection Server",
			configFolder + "/CollectionServer1.dat", COLLECTION_DB);

		Vector userServers = administrator.getRegisteredUserServers();
		assertEquals(1, userServers.size());
		UserServer users = (UserServer)userServers.firstElement();
		assertEquals("Test User Server", users.getName());
		// Prefix and username come from InsightUserServer.dat, not from the test.
		assertEquals("jdbc:mariadb://127.0.0.1:3306/", users.getJdbcUrlPrefix());
		assertEquals("insight", users.getDatabaseUsername());
		assertTrue(users.connect(AdminTestSupport.ADMIN, AdminTestSupport.ADMIN_PASSWORD));

		CollectionServer collections = (CollectionServer)administrator.getRegisteredCollectionServers().firstElement();
		assertEquals(COLLECTION_DB, collections.getConnectString());
		assertEquals("org.mariadb.jdbc.Driver", collections.getJdbcDriverName());
		assertEquals(1, collections.getQueryMode());
		assertTrue(collections.connect(AdminTestSupport.ADMIN, AdminTestSupport.ADMIN_PASSWORD));
		// connecting keeps the account name with the server in the store, not the password
		assertEquals(AdminTestSupport.ADMIN,
			((CollectionServer)administrator.getRegisteredCollectionServers().firstElement()).getAccountUsername());
		assertEquals("", ((CollectionServer)administrator.getRegisteredCollectionServers().firstElement()).getAccountPassword());

		// a LUNA server's escape delimiter and Unicode field prefix come back from the store as written
		LunaServer luna = AdminTestSupport.configure(new LunaServer("Test LUNA Server", administrator), "insight_luna");
		luna.setGlobalEscapeDelimiter("\\");
		luna.setUnicodeFieldPrefix("N");
		administrator.writeNewLunaServerToDisc(luna);
		// Read back from the store, not the object just written, so the assertions test what was
		// persisted.
		luna = (LunaServer)administrator.getRegisteredLunaServers().firstElement();
		assertEquals("\\", luna.getGlobalEscapeDelimiter());
		assertEquals("N", luna.getUnicodeFieldPrefix());
	}
}
