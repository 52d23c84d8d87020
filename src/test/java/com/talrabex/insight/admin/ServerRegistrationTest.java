package com.talrabex.insight.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.userserver.UserServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Registering a user server and a collection server from their configuration files, keeping
 * them in the administrator's store file, and connecting to them as the store gives them back.
 */
public class ServerRegistrationTest
{
	private static final String USERS_DB = "admin_test_registration_users";
	private static final String COLLECTION_DB = "admin_test_registration_collection";

	private final File store = new File(InsightAdministrator.STORE_FILE);
	private byte[] storeBefore;

	@Before
	public void keepStoreFile() throws Exception
	{
		storeBefore = store.exists() ? Files.readAllBytes(store.toPath()) : null;
		store.delete();
	}

	@After
	public void restoreStoreFile() throws Exception
	{
		store.delete();
		if (storeBefore != null) Files.write(store.toPath(), storeBefore);
	}

	/**
	 * Fills the server's edit dialog from its configuration file, as its "load" button does, then
	 * names the test database and saves, which registers the server.
	 */
	private void register(final AdministeredServer server, final String name, final String configFile, final String database)
		throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				AdministeredServerEditComponent editComponent = (AdministeredServerEditComponent)server.getEditComponent();
				editComponent.getNameField().setText(name);
				editComponent.getConfigFileNameField().setText(configFile);
				server.loadEditComponentFromConfigFile();
				editComponent.getConnectStringField().setText(database);
				server.save();
			}
		});
	}

	@Test(timeout = 60000)
	public void registersAndConnectsToTheServers() throws Exception
	{
		AdminTestSupport.createDatabase(USERS_DB, AdminTestSupport.USERS_SCHEMA);
		AdminTestSupport.createCollectionDatabase(COLLECTION_DB, "6.1");
		InsightAdministrator administrator = AdminTestSupport.administrator();

		register(new UserServer("", administrator), "Test User Server", "src/main/resources/server/InsightUserServer.dat", USERS_DB);
		register(new CollectionServer("", administrator), "Test Collection Server",
			"src/main/resources/server/CollectionServer1.dat", COLLECTION_DB);

		Vector userServers = administrator.getRegisteredUserServers();
		assertEquals(1, userServers.size());
		UserServer users = (UserServer)userServers.firstElement();
		assertEquals("Test User Server", users.getName());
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
	}
}
