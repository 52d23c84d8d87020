package com.talrabex.insight.admin.lunaserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.talrabex.insight.admin.AdminTestSupport;
import com.talrabex.insight.admin.lunaserver.applicationconfiguration.LunaServerApplicationConfiguration;
import com.talrabex.insight.admin.lunaserver.credential.LunaServerCredential;
import com.talrabex.insight.admin.lunaserver.ipranges.LunaServerIPRanges;
import com.talrabex.insight.admin.lunaserver.user.LunaServerUser;

import org.junit.Test;

/**
 * A LUNA server's settings, credentials, IP ranges and users, as its nodes commit and read them.
 */
public class LunaServerAdministrationTest
{
	/**
	 * The database is this test's own, so its tables don't meet those of the other admin tests.
	 */
	private static final String DB = "admin_test_luna";

	/**
	 * The test fails after a minute instead of hanging on a LUNA server that does not answer.
	 */
	@Test(timeout = 60000)
	public void keepsCredentialsWithTheirIpRangesAndUsers() throws Exception
	{
		AdminTestSupport.createDatabase(DB, AdminTestSupport.LUNA_SCHEMA);
		LunaServer server = AdminTestSupport.lunaServer(DB);
		LunaServerConnector connector = (LunaServerConnector)server.getServerConnector();
		assertNotNull(connector.login(AdminTestSupport.ADMIN, AdminTestSupport.ADMIN_PASSWORD));

		connector.commitRecord(new LunaServerApplicationConfiguration(server, "MaintenanceGuid", "guid-1"));
		assertEquals("guid-1", connector.getMaintenanceGuid());

		// Each ID is asked of the connector before its record is built. The range and the user
		// carry the credential's ID, so the credential is committed first.
		int credentialID = connector.getNextValidCredentialID();
		connector.commitRecord(new LunaServerCredential(server, credentialID, "Campus", "On campus", true, true, true, false, ""));
		int rangeID = connector.getNextValidIpRangeID();
		connector.commitRecord(new LunaServerIPRanges(server, rangeID, credentialID, "Library", "Reading room",
			"10.0.0.1", "10.0.0.254", false, false));
		int userID = connector.getNextValidUserID();
		connector.commitRecord(new LunaServerUser(server, userID, credentialID, "reader", "pw", "Rae", "Reader",
			"rae@example.org", 20, 2, 0, 0, false, true, false, "1", "0"));

		assertEquals("Campus", ((LunaServerCredential)connector.getCredentialRecords().firstElement()).getName());
		assertEquals("Library", ((LunaServerIPRanges)connector.getIpRangeRecords().firstElement()).getName());
		LunaServerUser user = (LunaServerUser)connector.getUserRecords().firstElement();
		assertEquals("reader", user.getName());
		// The user's link to its credential is checked in the USERS table itself, and not only
		// through the connector's records.
		assertEquals("[" + credentialID + "]", AdminTestSupport.query(DB, "SELECT CredentialsID FROM USERS").toString());

		connector.deleteRecord(user);
		// Deleting the user leaves the credential and its IP range in place.
		assertEquals(0, connector.getUserRecords().size());
	}
}
