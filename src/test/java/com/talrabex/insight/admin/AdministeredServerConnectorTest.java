/*
 * Tests the admin-account connector against MariaDB databases built by AdminTestSupport: a users
 * database, a 6.1 and a 4.1 collection database, and a second users database. The failed-commit
 * test has its own users database because it and the add-and-delete test both write account id 2.
 * Each database is dropped, recreated and seeded once per class with administrator account id 1.
 * Failed logins surface as LoginFailedException.
 */
package com.talrabex.insight.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.userserver.UserServer;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Logging in to a user server's and a collection server's database, and the admin accounts
 * kept there.
 */
public class AdministeredServerConnectorTest
{
	private static final String USERS_DB = "admin_test_login_users";
	private static final String COLLECTION_DB = "admin_test_login_collection";
	private static final String OLD_COLLECTION_DB = "admin_test_login_old";
	private static final String RESTORE_DB = "admin_test_commit_restore";

	@BeforeClass
	public static void createDatabases() throws Exception
	{
		AdminTestSupport.createDatabase(USERS_DB, AdminTestSupport.USERS_SCHEMA);
		// The version string is stored in IRVERSION; getCollectionServerVersion later reads 6.1
		// back as a float.
		AdminTestSupport.createCollectionDatabase(COLLECTION_DB, "6.1");
		AdminTestSupport.createCollectionDatabase(OLD_COLLECTION_DB, "4.1");
		AdminTestSupport.createDatabase(RESTORE_DB, AdminTestSupport.USERS_SCHEMA);
	}

	@Test
	public void logsInWithAnAdminAccount() throws Exception
	{
		UserServer users = AdminTestSupport.userServer(USERS_DB);
		AdminAccount account = users.getServerConnector().login(AdminTestSupport.ADMIN, AdminTestSupport.ADMIN_PASSWORD);
		assertEquals(AdminTestSupport.ADMIN, account.getName());
		// The seeded account was stored with server permissions 15, and permission 9 is accepted
		// under that value.
		assertTrue(account.hasServerPermission(9));

		CollectionServer collections = AdminTestSupport.collectionServer(COLLECTION_DB);
		assertNotNull(collections.getServerConnector().login(AdminTestSupport.ADMIN, AdminTestSupport.ADMIN_PASSWORD));
		assertEquals(6.1f, collections.getCollectionServerVersion(), 0.001f);
	}

	@Test
	public void refusesAWrongPasswordAndAnOldCollectionServer() throws Exception
	{
		assertLoginFails(AdminTestSupport.userServer(USERS_DB), "wrong");
		// The upper-cased password is refused as well, so the check is case-sensitive.
		assertLoginFails(AdminTestSupport.userServer(USERS_DB), AdminTestSupport.ADMIN_PASSWORD.toUpperCase());
		// The credentials are correct here; the login fails because the database reports
		// collection server version 4.1.
		assertLoginFails(AdminTestSupport.collectionServer(OLD_COLLECTION_DB), AdminTestSupport.ADMIN_PASSWORD);
	}

	private void assertLoginFails(AdministeredServer server, String password)
	{
		try
		{
			server.getServerConnector().login(AdminTestSupport.ADMIN, password);
			fail("login accepted");
		}
		catch (LoginFailedException expected)
		{
		}
	}

	@Test
	public void addsChangesAndDeletesAdminAccounts() throws Exception
	{
		AdministeredServerConnector connector = AdminTestSupport.userServer(USERS_DB).getServerConnector();
		// The seeded administrator holds id 1, so the next valid id is 2.
		int id = connector.getNextValidAdminAccountID();
		assertEquals(2, id);

		connector.commitRecord(new AdminAccount(null, id, "editor", "pw", 3, 1, "2024-02-01 10:00:00"));
		AdminAccount editor = connector.getAdminAccount(id);
		assertEquals("editor", editor.getName());
		// The account is stored with server permissions 3: permission 3 passes and 5 does not.
		assertTrue(editor.hasServerPermission(3));
		assertTrue(!editor.hasServerPermission(5));

		// Committing again under the same id updates the account rather than adding one, so the
		// count is two: the seeded account plus this one.
		connector.commitRecord(new AdminAccount(null, id, "editor", "pw", 15, 1, "2024-02-01 10:00:00"));
		assertTrue(connector.getAdminAccount(id).hasServerPermission(9));
		assertEquals(2, connector.getAdminAccountRecords().size());

		// Deleting uses the record read back earlier; afterwards the id lookup answers null and
		// only the seeded account remains.
		connector.deleteRecord(editor);
		assertNull(connector.getAdminAccount(id));
		Vector accounts = connector.getAdminAccountRecords();
		assertEquals(1, accounts.size());
	}

	@Test
	public void aCommitWhoseReadBackDiffersLeavesTheOldAccountStored() throws Exception
	{
		AdministeredServerConnector connector = AdminTestSupport.userServer(RESTORE_DB).getServerConnector();
		// The first commit stores the password that the final assertion expects to survive.
		connector.commitRecord(new AdminAccount(null, 2, "viewer", "pw", 1, 1, "2024-03-01 10:00:00"));
		// the new values are stored, but read back differently, so the commit fails
		AdminAccountRecordHandler handler = new AdminAccountRecordHandler(connector)
		{
			// Overriding getUpdatedRecord makes the read-back after the commit report a password
			// different from the one committed, and the handler answers that mismatch with
			// RecordCommitFailedException.
			public DatabaseRecord getUpdatedRecord(DatabaseRecord record)
			{
				return new AdminAccount(null, 2, "viewer", "other", 1, 1, "2024-03-01 10:00:00");
			}
		};
		try
		{
			handler.commitRecord(new AdminAccount(null, 2, "viewer", "changed", 1, 1, "2024-03-01 10:00:00"));
			fail("commit accepted");
		}
		catch (RecordCommitFailedException expected)
		{
		}
		// After the failed commit, the account still has the password from the first commit.
		assertEquals("pw", connector.getAdminAccount(2).password);
	}
}
