/*
 * Starts the user server before each test and connects a new client to it, closing that client
 * afterwards. The tests drive the server's jobs through the client: logins, collection lists,
 * server rights, resource bundles, registering and deleting collections, managing users, groups
 * and shares through the user manager, and saving, reading and deleting group files. Tests that
 * add rows remove them in finally blocks, mostly by IDs above 1, so later tests meet the sample
 * data again.
 */
package com.talrabex.insight.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.admin.AdminTestSupport;
import com.talrabex.insight.admin.userserver.UserServer;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUser;
import com.talrabex.insight.client.security.DefaultAuthorizationHandler;
import com.talrabex.insight.client.security.DefaultCallbackHandler;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.client.security.ManagedInsightAuthorizationEntityKey;
import com.talrabex.insight.client.security.ManagedInsightUser;
import com.talrabex.insight.client.security.ManagedShare;
import com.talrabex.insight.client.security.iface.AuthorizationException;
import com.talrabex.insight.client.security.iface.IAuthorizationEntityKey;
import com.talrabex.insight.client.security.iface.IAuthorizationGroup;
import com.talrabex.insight.client.security.iface.IShareAuthorizationKey;
import com.talrabex.insight.client.security.iface.SecurityCallbackHandler;
import com.talrabex.insight.core.util.BaseResourceBundle;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.usergroup.UserGroupKey;
import com.talrabex.insight.server.usergroup.UserKey;
import com.talrabex.insight.server.usergroup.UserShareKey;

import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.talrabex.insight.server.usergroup.IGFLocator;

/**
 * The user server's jobs over its socket protocol, through InsightUserClient on 127.0.0.1.
 */
public class InsightUserServerTest
{
	private InsightUserClient client;

	@Before
	public void connect() throws Exception
	{
		ServerTestSupport.startUserServer();
		client = new InsightUserClient("127.0.0.1");
		// Stops the test before any job is tried if the connection did not come up.
		assertTrue(client.isConnectionGood());
	}

	@After
	public void close()
	{
		client.close();
	}

	@Test
	public void logsInAndListsTheUsersCollections()
	{
		assertTrue(client.authenticateUsernameAndPassword(ServerTestSupport.USER, ServerTestSupport.PASSWORD));
		assertNotNull(client.getInsightSecuritySettings());

		Vector collections = client.getAvailableCollections(ServerTestSupport.USER, ServerTestSupport.PASSWORD);
		assertEquals(1, collections.size());
		TrinityCollectionInfo collection = (TrinityCollectionInfo)collections.firstElement();
		assertEquals("Sample Collection", collection.getCollectionName());
		// The entry's public serverPort field must be the port of the test collection server.
		assertEquals(ServerTestSupport.collectionPort, collection.serverPort);
		assertEquals("Public", collection.getUserGroupName());
	}

	@Test
	public void givesTheUsersServerRights() throws Exception
	{
		// an administration account of the user's name holds them (the LAS and Studio ask for SERVER_STUDIO_AUTHENTICATE)
		ServerTestSupport.execute(ServerTestSupport.USERS_DB, "INSERT INTO IAADMINISTRATIONACCOUNTS (AdminID, Username, "
			+ "ServerAdminPermissions) VALUES (7, 'jdoe', " + InsightUser.SERVER_STUDIO_AUTHENTICATE + ")");
		try
		{
			// The privileges come from the administration account row whose user name matches, so
			// the inserted value is expected back unchanged.
			assertEquals(InsightUser.SERVER_STUDIO_AUTHENTICATE, client.getInsightUser(ServerTestSupport.USER).getUserServerPrivs());
		}
		finally
		{
			// Removed in finally, so a failed assertion does not leave the account behind for
			// later tests.
			ServerTestSupport.execute(ServerTestSupport.USERS_DB, "DELETE FROM IAADMINISTRATIONACCOUNTS WHERE AdminID = 7");
		}
	}

	@Test
	public void givesAnApplicationsResourceBundleInItsLocaleOrInEnglish()
	{
		// the personal collections wizard's texts (src/main/resources/server/PCMWizard_en_US.conf); no French ones ship
		BaseResourceBundle bundle = client.getBaseResourceBundle("PCMWizard", "fr", "FR", -1);
		// The request asks for French in France, and the bundle that comes back reports English as
		// its language code.
		assertEquals("en", bundle.languageCode);
	}

	@Test
	public void registersANewCollectionItsUserGroupAndTheUser() throws Exception
	{
		// as Studio does when it saves a new collection on a master server
		ServerTestSupport.execute(ServerTestSupport.USERS_DB, "INSERT INTO Collections (ServerID, InstitutionID, CollectionID, "
			+ "CollectionName, ServerAddress, ServerPort, Type) VALUES (90, 'TEST', 'MASTER', 'Master', '127.0.0.1', 2845, 2)");
		// The collection is built with -1 as its server ID; addCollection assigns an ID, which the
		// assertion below requires to be above 1.
		TrinityCollectionInfo added = new TrinityCollectionInfo(1, ServerTestSupport.USER, "TEST", "NEW", -1, "New Collection",
			"127.0.0.1", 2846, null, null, -1);
		try
		{
			InsightUser user = client.getInsightUser(ServerTestSupport.USER);
			// The master list's first entry is the row inserted above.
			assertEquals("Master", ((TrinityCollectionInfo)client.getMasterServerList(user).get(0)).getCollectionName());
			assertTrue(client.addCollection(added));
			assertTrue(added.getServerID() > 1);
			assertTrue(client.addAuthorizationEntity(1, java.util.Arrays.asList("Reader's Group", "new")));
			// A second add of the same group name is refused, so the group exists only once.
			assertFalse(client.addAuthorizationEntity(1, java.util.Arrays.asList("Reader's Group", "new")));
			assertTrue(client.addCollectionToGroup(added, "127.0.0.1", 2846, "Reader's Group"));
			assertTrue(client.addUserToGroup(ServerTestSupport.USER, "Reader's Group"));
			Vector collections = client.getAvailableCollections(ServerTestSupport.USER, ServerTestSupport.PASSWORD);
			// The user's new group lists the new collection, so the list grows from one collection
			// to two.
			assertEquals(2, collections.size());
		}
		finally
		{
			ServerTestSupport.execute(ServerTestSupport.USERS_DB, "DELETE FROM Collections WHERE ServerID > 1",
				"DELETE FROM UserGroupServerMap WHERE GroupID > 1", "DELETE FROM UserGroupProfileMap WHERE UserGroupLoginID > 1",
				"DELETE FROM UserGroups WHERE GroupID > 1");
		}
	}

	@Test
	public void deletesACollectionAndTheRowsOfItsServerID() throws Exception
	{
		// as the Studio does once the collection server has deleted the collection (File > Delete Collection); another
		// collection server (port 2847) has a collection of the same IDs, listed for the same group, which stays
		ServerTestSupport.execute(ServerTestSupport.USERS_DB, "INSERT INTO Collections (ServerID, InstitutionID, CollectionID, "
			+ "CollectionName, ServerAddress, ServerPort) VALUES (91, 'TEST', 'TIDES', 'Tide Tables', '127.0.0.1', 2846)",
			"INSERT INTO UserGroupServerMap (GroupID, ServerID) VALUES (1, 91)", "INSERT INTO UserAssignment (UserID, ServerID) VALUES (1, 91)",
			"INSERT INTO VirtualCollectionMap (VirtualCollectionServerID, CollectionServerID) VALUES (92, 91)",
			"INSERT INTO Collections (ServerID, InstitutionID, CollectionID, CollectionName, ServerAddress, ServerPort) VALUES "
			+ "(93, 'TEST', 'TIDES', 'Tide Gauges', '127.0.0.1', 2847)", "INSERT INTO UserGroupServerMap (GroupID, ServerID) VALUES (1, 93)");
		try
		{
			// The collection is deleted by server ID 91, while the row with ID 93 shares its
			// institution and collection IDs.
			assertTrue(client.deleteCollection(new TrinityCollectionInfo(1, ServerTestSupport.USER, "TEST", "TIDES", 91, "Tide Tables",
				"127.0.0.1", 2846, null, null, -1)));
			// Two collections remain: the sample one and the same-ID collection on port 2847.
			assertEquals(2, client.getAvailableCollections(ServerTestSupport.USER, ServerTestSupport.PASSWORD).size());
			// The union must be empty, so no group map or assignment row of server 91 remains and
			// the virtual collection map is emptied.
			assertEquals("[]", ServerTestSupport.query(ServerTestSupport.USERS_DB, "SELECT ServerID FROM UserGroupServerMap WHERE ServerID = 91"
				+ " UNION ALL SELECT ServerID FROM UserAssignment WHERE ServerID = 91 UNION ALL SELECT CollectionServerID FROM VirtualCollectionMap").toString());
			// One Collections row and one group map row, both for server 93, show that the rows on
			// the other server were kept.
			assertEquals("[93, 93]", ServerTestSupport.query(ServerTestSupport.USERS_DB, "SELECT ServerID FROM Collections WHERE CollectionID = 'TIDES'"
				+ " UNION ALL SELECT ServerID FROM UserGroupServerMap WHERE ServerID IN (91, 93)").toString());
		}
		finally
		{
			ServerTestSupport.execute(ServerTestSupport.USERS_DB, "DELETE FROM Collections WHERE ServerID IN (91, 93)", "DELETE FROM UserGroupServerMap"
				+ " WHERE ServerID IN (91, 93)", "DELETE FROM UserAssignment WHERE ServerID = 91", "DELETE FROM VirtualCollectionMap");
		}
	}

	@Test
	public void managesUsersGroupsAndSharesThroughTheAuthorizationHandler() throws Exception
	{
		// as the Studio's access pages do, through the user manager and its default authorization handler
		InsightUserManager.configure("127.0.0.1", client.getInsightSecuritySettings());
		InsightUserManager manager = InsightUserManager.getInstance();
		assertTrue(manager.getAuthorizationHandler() instanceof DefaultAuthorizationHandler);
		// Carries the sample user's credentials and is passed to every manager call below.
		SecurityCallbackHandler callback = new DefaultCallbackHandler(ServerTestSupport.USER, ServerTestSupport.PASSWORD);
		try
		{
			IAuthorizationEntityKey user = manager.addUser(callback, "mkerr");
			ManagedInsightUser managedUser = (ManagedInsightUser)manager.getUser(callback, user);
			managedUser.setFirstName("Mara");
			managedUser.setLastName("Kerr");
			managedUser.setPassword("Tide42");
			// The names and password set above are sent together by saveUser, and the login below
			// proves the password was stored.
			manager.saveUser(callback, managedUser);
			assertTrue(client.authenticateUsernameAndPassword("mkerr", "Tide42"));
			// Index 1 is read because the sample user's key is expected first; the presentation
			// name joins the login and the full name in parentheses.
			assertEquals("mkerr (Mara Kerr)", ((IAuthorizationEntityKey)manager.getUserKeys(callback).get(1)).getPresentationName());

			IAuthorizationEntityKey group = manager.addUserGroup(callback, "Harbour Guild", "guild");
			IAuthorizationGroup managedGroup = manager.getAuthorizationGroup(callback, group);
			assertEquals("guild", managedGroup.getCodeKey());
			managedGroup.setDisplayName("The Guild");
			manager.saveAuthorizationGroup(callback, managedGroup);
			IAuthorizationEntityKey share = manager.addShare(callback, "Harbour Prints");

			assertTrue(manager.addUserToGroup(callback, user, group));
			// The user is added with only the first of three flags set, and the key read back
			// reports write without delete.
			assertTrue(manager.addUserToShare(callback, user, share, true, false, false));
			assertEquals("mkerr", ((UserKey)client.getUserKeyListByGroup("Harbour Guild").get(0)).getLoginName());
			// Re-read after saving, so the display name and member list are the ones the server
			// returns.
			managedGroup = manager.getAuthorizationGroup(callback, group);
			assertEquals("The Guild", managedGroup.getDisplayName());
			assertEquals("mkerr", ((IAuthorizationEntityKey)managedGroup.getUserKeys().get(0)).getUniqueIdentifier());
			IShareAuthorizationKey rights = (IShareAuthorizationKey)manager.getShare(callback, share).getShareAuthorizationKeys().get(0);
			assertTrue(rights.isWrite() && !rights.isDelete());
			rights.setDelete(true);
			// The rights key is changed locally and then sent back; the re-read user below must
			// show write and delete but not create.
			assertTrue(manager.setUserShareRights(callback, rights));

			managedUser = (ManagedInsightUser)manager.getUser(callback, user);
			assertEquals("Kerr", managedUser.getLastName());
			assertEquals("Harbour Guild", ((IAuthorizationEntityKey)managedUser.getAuthorizationGroupKeys().get(0)).getUniqueIdentifier());
			rights = (IShareAuthorizationKey)managedUser.getShareAuthorizationKeys().get(1);
			assertEquals("Harbour Prints", rights.getUniqueIdentifier());
			assertTrue(rights.isWrite() && rights.isDelete() && !rights.isCreate());

			// Everything is undone in reverse order of creation, memberships first and then the
			// share, the group and the user, after which the server's lists are empty again.
			assertTrue(manager.removeUserFromShare(callback, user, share));
			assertTrue(manager.removeUserFromGroup(callback, user, group));
			assertTrue(client.getUserKeyListByShare("Harbour Prints").isEmpty());
			assertTrue(client.getUserKeyListByGroup("Harbour Guild").isEmpty());
			assertTrue(manager.removeShare(callback, share));
			assertTrue(manager.removeUserGroup(callback, group));
			assertTrue(manager.removeUser(callback, user));
			assertEquals(null, client.getAuthorizationEntityInfo(2, "Harbour Prints"));
			// Only the sample user is left in the key list.
			assertEquals(1, client.getUserKeyList().size());
		}
		finally
		{
			ServerTestSupport.execute(ServerTestSupport.USERS_DB, "DELETE FROM UserList WHERE UserID > 1", "DELETE FROM UserGroups WHERE GroupID > 1",
				"DELETE FROM UserGroupProfileMap WHERE UserID > 1", "DELETE FROM USERSHARES", "DELETE FROM USERSHAREMAP");
		}
	}

	@Test(expected = AuthorizationException.class)
	public void refusesAShareTheServerDoesNotKnow() throws Exception
	{
		InsightUserManager.configure("127.0.0.1", client.getInsightSecuritySettings());
		SecurityCallbackHandler callback = new DefaultCallbackHandler(ServerTestSupport.USER, ServerTestSupport.PASSWORD);
		// A locally built key for a share name the server never stored makes getShare throw
		// AuthorizationException, the exception the annotation expects.
		InsightUserManager.getInstance().getShare(callback, new ManagedInsightAuthorizationEntityKey("Estuary Charts", ManagedShare.class));
	}

	@Test
	public void logsInAUserTheAdministratorPutInAGroup() throws Exception
	{
		// as the Administrator's Users > New... commits one, in group "Public" (its first profile: 1)
		UserServer server = AdminTestSupport.userServer(ServerTestSupport.USERS_DB);
		UserServerUser user = new UserServerUser(server, server.getUserServerConnector().getNextValidUserID(), "mfinlay", "Pilot7",
			"", "", "", "", "", "", "", "", "Mae", "Finlay", null);
		user.addAuthenticationGroupIndex(1);
		try
		{
			server.getUserServerConnector().commitRecord(user);
			TrinityCollectionInfo collection = (TrinityCollectionInfo)client.getAvailableCollections("mfinlay", "Pilot7").firstElement();
			// Name, group and profile ID are joined into one string, so a single assertion checks
			// all three.
			assertEquals("Sample Collection Public 1", collection.getCollectionName() + " " + collection.getUserGroupName() + " "
				+ collection.getUserGroupProfileID());
			assertEquals("mfinlay", ((UserKey)client.getUserKeyListByGroup("Public").get(1)).getLoginName());
		}
		finally
		{
			ServerTestSupport.execute(ServerTestSupport.USERS_DB, "DELETE FROM UserList WHERE UserID > 1", "DELETE FROM UserGroupProfileMap WHERE UserID > 1");
		}
	}

	@Test
	public void refusesAnUnknownUserAndABadPassword()
	{
		assertFalse(client.authenticateUsernameAndPassword("nobody", ServerTestSupport.PASSWORD));
		assertFalse(client.authenticateUsernameAndPassword(ServerTestSupport.USER, "wrong"));
		// user names and passwords match as written
		assertFalse(client.authenticateUsernameAndPassword(ServerTestSupport.USER, ServerTestSupport.PASSWORD.toUpperCase()));
		assertFalse(client.authenticateUsernameAndPassword(ServerTestSupport.USER.toUpperCase(), ServerTestSupport.PASSWORD));
		assertTrue(client.getAvailableCollections("nobody", ServerTestSupport.PASSWORD).isEmpty());
		// A password containing quotes and an always-true clause is also matched as written and
		// finds no collections.
		assertTrue(client.getAvailableCollections(ServerTestSupport.USER, "wrong' OR '1'='1").isEmpty());
	}

	@Test
	public void listsUserGroupsAndSharesWithTheProfilesRights()
	{
		List groupsAndShares = client.getUserGroupsAndSharesForUser(ServerTestSupport.USER);
		List groups = (List)groupsAndShares.get(0);
		List shares = (List)groupsAndShares.get(1);
		assertEquals("Public", ((UserGroupKey)groups.get(0)).getName());
		UserShareKey share = (UserShareKey)shares.get(0);
		assertEquals("public", share.getCodeKey());
		assertTrue(share.isWritePriv() && share.isDeletePriv());
		assertEquals(1, client.getUserGroupKeyList().size());
		assertTrue(client.getUserGroupsAndSharesForUser("nobody").get(0) instanceof List);
		// An unknown user still gets a list whose first element is an empty list, not null.
		assertTrue(((List)client.getUserGroupsAndSharesForUser("nobody").get(0)).isEmpty());
	}

	@Test
	public void savesReadsAndDeletesAPresentationInAGroupFile()
	{
		ImageGroupFile file = new ImageGroupFile("Harbours");
		file.setCreator(ServerTestSupport.USER, ServerTestSupport.PASSWORD);
		file.addImageSeries(new ImageSeries("Morning"));
		// The third argument is the folder ID: 0 here, while the share tree test uses folder 7.
		assertTrue(client.saveImageGroupFile("Public", "public", 0, file, false));

		assertTrue(client.doesImageGroupFileExist("Public", "public", "Harbours", 0));
		// Only the size of the returned list is checked; the MutableObject argument is not read
		// afterwards.
		assertEquals(1, client.getImageGroupFileList("Public", "public", 0, new MutableObject()).size());
		assertEquals(1, client.getPresentationNames("Public", "public", 0, "Harbours").size());
		ImageSeries presentation = client.getPresentation("Public", "public", 0, "Harbours", "Morning");
		assertEquals("Morning", presentation.getSeriesName());

		// Other credentials than the creator's are refused and the file stays, and the creator's
		// own credentials then delete it.
		assertFalse(client.deleteImageGroupFile("someone", "else", "Public", "public", 0, "Harbours", false));
		assertTrue(client.deleteImageGroupFile(ServerTestSupport.USER, ServerTestSupport.PASSWORD, "Public", "public", 0, "Harbours", false));
		assertFalse(client.doesImageGroupFileExist("Public", "public", "Harbours", 0));
	}

	@Test
	public void keepsAPresentationNameOutsideLatin1()
	{
		ImageGroupFile file = new ImageGroupFile("Riga");
		file.setCreator(ServerTestSupport.USER, ServerTestSupport.PASSWORD);
		// The escape is a character above U+00FF, so it has no ISO-8859-1 form and must survive
		// the server's encoding in both directions.
		file.addImageSeries(new ImageSeries("R\u012Bga harbour"));
		assertTrue(client.saveImageGroupFile("Public", "public", 0, file, false));
		try
		{
			assertEquals("R\u012Bga harbour", client.getPresentationNames("Public", "public", 0, "Riga").get(0));
		}
		finally
		{
			// The file is deleted in finally, so this runs even when the comparison fails.
			client.deleteImageGroupFile(ServerTestSupport.USER, ServerTestSupport.PASSWORD, "Public", "public", 0, "Riga", false);
		}
	}

	@Test
	public void aGroupFileWhoseNewVersionFailsToBeWrittenIsKept()
	{
		// Uses the user server's file manager directly instead of going through the client.
		ImageGroupFileManager manager = ServerTestSupport.userServer.getImageGroupFileManager();
		assertTrue(manager.saveImageGroupFile("Scratch", "scratch", 0, new ImageGroupFile("Kept"), true));
		ImageGroupFile unwritable = new ImageGroupFile("Kept");
		// A plain Object in the links list makes the new version fail to save, and the earlier
		// file is still read back afterwards.
		unwritable.setLinks(new java.util.ArrayList(java.util.Arrays.asList(new Object())));
		assertFalse(manager.saveImageGroupFile("Scratch", "scratch", 0, unwritable, true));
		assertNotNull(manager.getImageGroupFile("Scratch", "scratch", 0, "Kept"));
		manager.deleteImageGroupFile(null, null, "Scratch", "scratch", 0, "Kept", true);
	}

	@Test
	public void givesAShareTreeOverItsFolders()
	{
		ImageGroupFile top = new ImageGroupFile("Boats");
		top.setCreator(ServerTestSupport.USER, ServerTestSupport.PASSWORD);
		ImageGroupFile inFolder = new ImageGroupFile("Fields");
		inFolder.setCreator(ServerTestSupport.USER, ServerTestSupport.PASSWORD);
		assertTrue(client.saveImageGroupFile("Public", "public", 0, top, false));
		// Saving into folder 7 gives the tree one file at the share's top level and one inside a
		// folder.
		assertTrue(client.saveImageGroupFile("Public", "public", 7, inFolder, false));
		try
		{
			List tree = client.getShareTree("Public", "public");
			assertEquals(2, tree.size());
			IGFLocator first = (IGFLocator)tree.get(0);
			IGFLocator second = (IGFLocator)tree.get(1);
			// Tree entries carry lower-cased names with a .grp suffix, and the entry in folder 7
			// sits at nesting level 1.
			assertEquals("boats.grp", first.getName());
			assertEquals(0, first.getFolderID());
			assertEquals(0, first.getNestingLevel());
			assertEquals("fields.grp", second.getName());
			assertEquals(7, second.getFolderID());
			assertEquals(1, second.getNestingLevel());
			assertEquals("Public", second.getShareName());
			// The count covers both levels, two files in all.
			assertEquals(2, client.getShareGroupCount("Public", "public"));
		}
		finally
		{
			client.deleteImageGroupFile(ServerTestSupport.USER, ServerTestSupport.PASSWORD, "Public", "public", 0, "Boats", false);
			client.deleteImageGroupFile(ServerTestSupport.USER, ServerTestSupport.PASSWORD, "Public", "public", 7, "Fields", false);
		}
	}
}
