/*
 * Against a freshly created user database, commits a collection, a group with access to it, a
 * share, and a user in that group with rights on the share. Each record is then read back through
 * the connector, and the mapping tables are checked directly with SQL. The test also checks that a
 * group profile changed directly in the database survives re-saving the user and then the group.
 * Finally it checks that deleting the user clears both its group and its share memberships.
 */
package com.talrabex.insight.admin.userserver.usergroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.admin.AdminTestSupport;
import com.talrabex.insight.admin.userserver.UserServer;
import com.talrabex.insight.admin.userserver.UserServerConnector;
import com.talrabex.insight.admin.userserver.collection.UserServerCollection;
import com.talrabex.insight.admin.userserver.share.UserServerShare;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * A user server's users, user groups, shares and collections, as the user manager nodes commit
 * and read them.
 */
public class UserManagerDataTest
{
	private static final String DB = "admin_test_user_manager";

	private UserServer server;
	private UserServerConnector connector;

	/**
	 * Runs before each test, so the test starts from a newly created database with a server and
	 * connector bound to it.
	 */
	@Before
	public void createDatabase() throws Exception
	{
		AdminTestSupport.createDatabase(DB, AdminTestSupport.USERS_SCHEMA);
		server = AdminTestSupport.userServer(DB);
		connector = server.getUserServerConnector();
	}

	@Test
	public void keepsUsersInGroupsWithSharesAndCollections() throws Exception
	{
		// Each ID is taken from the connector just before its record is built and committed. Later
		// records refer to these IDs: the group to the collection, and the user to the group and
		// the share.
		int collectionID = connector.getNextValidCollectionID();
		UserServerCollection collection = new UserServerCollection(server, collectionID, "TEST", "SAMPLE", "1",
			"Sample Collection", "127.0.0.1", 2845, false, false, "NA", "en", "US", 0);
		connector.commitRecord(collection);

		int groupID = connector.getNextValidUserGroupID();
		UserServerUserGroup group = new UserServerUserGroup(server, groupID, "Staff", "staff", "Staff", null, null);
		group.addCollectionIndex(collectionID);
		connector.commitRecord(group);
		// Two profiles, 21 and 22, are inserted for the group; the check further down shows that a
		// new member gets 21, the first of them.
		AdminTestSupport.execute(DB, "INSERT INTO UserGroupProfiles (UserGroupProfileID, UserGroupProfileName, UserGroupID) "
			+ "VALUES (21, 'Reader', " + groupID + "), (22, 'Editor', " + groupID + ")");

		int shareID = connector.getNextValidShareID();
		UserServerShare share = new UserServerShare(server, shareID, 0, "Projects", "projects", null, null);
		connector.commitRecord(share);

		int userID = connector.getNextValidUserID();
		UserServerUser user = new UserServerUser(server, userID, "jdoe", "pw", "Museum", "jdoe@example.org", "",
			"", "", "", "", "", "Jane", "Doe", null);
		user.addAuthenticationGroupIndex(groupID);
		user.addShareInUser(new ShareInUser(shareID, true, false, true));
		// The group and share links are set on the user object before it is committed. Reading
		// back then shows the group's users list containing the user, so the membership is visible
		// from both sides.
		connector.commitRecord(user);

		UserServerUser stored = (UserServerUser)connector.getUserRecords().firstElement();
		assertEquals("jdoe", stored.getName());
		assertEquals("Doe", stored.lastName);
		assertEquals(Integer.valueOf(groupID), stored.authGroups.firstElement());
		assertTrue(((ShareInUser)stored.shares.firstElement()).createPriv);

		UserServerUserGroup storedGroup = (UserServerUserGroup)connector.getUserGroupRecords().firstElement();
		assertEquals("staff", storedGroup.getCodeKey());
		assertTrue(storedGroup.users.contains(Integer.valueOf(userID)));
		assertTrue(storedGroup.collections.contains(Integer.valueOf(collectionID)));

		UserServerShare storedShare = (UserServerShare)connector.getUserShareRecords().firstElement();
		assertEquals("Projects", storedShare.getName());
		assertEquals("[" + userID + "]", AdminTestSupport.query(DB, "SELECT UserID FROM USERSHAREMAP WHERE ShareID = " + shareID).toString());

		UserServerCollection storedCollection = (UserServerCollection)connector.getCollectionRecords(true).firstElement();
		assertEquals("Sample Collection", storedCollection.toString());

		// a new member gets the group's first profile; one the Studio gave another keeps it when the
		// Administrator saves him or his group
		String profile = "SELECT UserGroupProfileID FROM UserGroupProfileMap WHERE UserID = " + userID;
		assertEquals("[21]", AdminTestSupport.query(DB, profile).toString());
		// The profile is changed directly in the database, then the user and afterwards its group
		// are committed again. Each time the mapping must stay 22 rather than be reset to the
		// group's first profile, 21.
		AdminTestSupport.execute(DB, "UPDATE UserGroupProfileMap SET UserGroupProfileID = 22 WHERE UserID = " + userID);
		stored.organization = "Archive";
		connector.commitRecord(stored);
		assertEquals("[22]", AdminTestSupport.query(DB, profile).toString());
		storedGroup.displayName = "Staff Room";
		connector.commitRecord(storedGroup);
		assertEquals("[22]", AdminTestSupport.query(DB, profile).toString());

		// a deleted user leaves no group or share membership behind
		connector.deleteRecord(stored);
		// After deletion, the user list is empty, the remaining group has no users and
		// USERSHAREMAP has no rows.
		assertEquals(0, connector.getUserRecords().size());
		assertEquals(0, ((UserServerUserGroup)connector.getUserGroupRecords().firstElement()).users.size());
		assertEquals(0, AdminTestSupport.query(DB, "SELECT UserID FROM USERSHAREMAP").size());
	}
}
