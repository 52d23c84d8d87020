package com.talrabex.insight.collectionmanager;

import static com.talrabex.insight.collectionmanager.CollectionManagerTest.*;
import static org.junit.Assert.assertEquals;

import com.talrabex.insight.client.collectionmanagement.CollectionManagementCommandNode;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.ServerTestSupport;
import com.talrabex.insight.server.usergroup.UserKey;
import com.talrabex.insight.server.usergroup.UserShareKey;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Insight Studio's access pages, opened from the Edit menu of a collection it has just made
 * (started as CollectionManagerTest starts it): the user server's users and shares
 * (AccessPermissionsSelect) and the collection's user groups on its collection server
 * (CollectionAccessDetail).  jdoe may manage users (user server privilege 0x20).
 */
public class CollectionAccessTest
{
	@BeforeClass
	public static void makeACollection() throws Exception
	{
		CollectionManagerTest.startTheServers();
		ServerTestSupport.execute(ServerTestSupport.USERS_DB, "INSERT INTO IAADMINISTRATIONACCOUNTS (AdminID, Username, Password,"
			+ " ServerAdminPermissions) VALUES (1, 'jdoe', 'secret', 32)");
		startStudio(node -> node instanceof CollectionManagementCommandNode && ((CollectionManagementCommandNode)node).getCommand() == 2);
		type("collection_name", "Lighthouse Keepers");
		click("btn_next");
		click("btn_template_new");
		type("template_name", "Keepers Template");
		click("btn_next");
		click("btn_add_field");
		type("element_name", "Keeper");
		click("btn_next");
		click("btn_next");
		click("Keeper");
		click("btn_next");
		click("btn_next");
		waitFor(() -> ServerTestSupport.query(ServerTestSupport.COLLECTION_DB, "SELECT StandardID FROM SLSTANDARDSLOOKUP"
			+ " WHERE StandardName = 'Keepers Template'").isEmpty() ? null : Boolean.TRUE);
		click("btn_next");
		click("btn_next");
		click("OK");
		click("btn_next");
	}

	@AfterClass
	public static void restore() throws Exception
	{
		new CollectionManagerTest().closeTheStudio();
		CollectionManagerTest.restore();
	}

	@Test
	public void setsAUsersShareRightsOnTheUserServer() throws Exception
	{
		menu("user_access");
		JList classes = named("entity_list", JList.class);
		edt(() -> classes.setSelectedIndex(2));

		// a new share, jdoe added to it with the right to write
		click("btn_entity_create");
		type("share_name", "Harbour Share");
		click("btn_shareuser_add");
		JTable candidates = named("member_select", JTable.class);
		edt(() -> candidates.setRowSelectionInterval(0, 0));
		click("btn_member_select_ok");
		tick("share_access_user", 2);
		click("btn_share_ok");
		click("Yes");
		JTable shares = named("member_list", JTable.class);
		int row = waitFor(() -> rowOf(shares, "Harbour Share"));
		assertEquals("jdoe true false false", rights());

		// its properties read back from the user server, jdoe given the right to delete too
		edt(() -> shares.setRowSelectionInterval(row, row));
		click("btn_entity_props");
		tick("share_access_user", 3);
		click("btn_share_ok");
		click("Yes");
		assertEquals("jdoe true true false", waitFor(() -> rights().equals("jdoe true true false") ? rights() : null));

		// a share listed from a user group (its group file folder) opens too
		int group = rowOf(shares, "Public");
		edt(() -> shares.setRowSelectionInterval(group, group));
		click("btn_entity_props");
		assertEquals("Public", ((JTextComponent)component("share_name", false)).getText());
		click("btn_share_cancel");

		// jdoe's own properties saved: the share stays one membership
		edt(() -> classes.setSelectedIndex(0));
		JTable users = named("member_list", JTable.class);
		int jdoe = waitFor(() -> rowOf(users, "jdoe"));
		edt(() -> users.setRowSelectionInterval(jdoe, jdoe));
		click("btn_entity_props");
		type("user_email", "jane@harbour.example");
		click("btn_user_ok");
		click("Yes");
		waitFor(() -> ServerTestSupport.query(ServerTestSupport.USERS_DB, "SELECT Email FROM UserList WHERE UserName = 'jdoe'")
			.contains("jane@harbour.example") ? Boolean.TRUE : null);
		InsightUserClient client = new InsightUserClient("127.0.0.1");
		List shareNames = new ArrayList();
		for (Object share : (List)client.getUserGroupsAndSharesForUser(ServerTestSupport.USER).get(1))
		{
			shareNames.add(((UserShareKey)share).getName());
		}
		client.closeConnection();
		assertEquals(1, java.util.Collections.frequency(shareNames, "Harbour Share"));
	}

	@Test
	public void givesTheCollectionAUserGroupWithAProfileAndCodeKey() throws Exception
	{
		menu("collection_access");
		// the group the collection was made with, and the collection's profiles to choose from
		JTextComponent codeKey = (JTextComponent)component("group_codekey", false);
		assertEquals("admin", waitFor(() -> codeKey.getText().isEmpty() ? null : codeKey.getText()));
		JComboBox profiles = (JComboBox)component("group_profile", false);
		assertEquals("Lighthouse Keepers-2-Admin", waitFor(() -> profiles.getSelectedItem() == null ? null : String.valueOf(profiles.getSelectedItem())));

		click("btn_group_create");
		type("group_name", "Keepers Guests");
		type("group_codekey", "tide");
		JComboBox profile = (JComboBox)component("group_profile");
		edt(() -> profile.setSelectedItem("Lighthouse Keepers-2-Editor"));
		click("btn_colaccess_apply");
		click("Yes");
		assertEquals("[tide Lighthouse Keepers-2-Editor]", ServerTestSupport.query(ServerTestSupport.COLLECTION_DB, "SELECT CONCAT(g.GroupCodeKey,"
			+ " ' ', p.DisplayName) FROM IRUSERGROUPS g JOIN IRPROFILE p ON p.ProfileID = g.ProfileID WHERE g.GroupName = 'Keepers Guests'").toString());
		// listed again from the collection server
		JList groups = named("group_list", JList.class);
		waitFor(() -> groups.getModel().getSize() == 2 ? Boolean.TRUE : null);
		assertEquals("Keepers Guests", String.valueOf(groups.getModel().getElementAt(1)));
	}

	//--------------------------------------------------------------------------------------------

	/** jdoe's rights on Harbour Share as the user server lists the share's users. */
	private static String rights()
	{
		InsightUserClient client = new InsightUserClient("127.0.0.1");
		StringBuilder listed = new StringBuilder();
		for (Object user : client.getUserKeyListByShare("Harbour Share"))
		{
			UserKey key = (UserKey)user;
			listed.append(key.getLoginName() + " " + key.isShareWritePriv() + " " + key.isShareDeletePriv() + " " + key.isShareCreatePriv());
		}
		client.closeConnection();
		return listed.toString();
	}

	/** The row of a member table whose name column shows that name, or null. */
	private static Integer rowOf(JTable table, String name)
	{
		for (int row = 0; row < table.getRowCount(); row++)
		{
			if (name.equals(table.getValueAt(row, 1))) return row;
		}
		return null;
	}

	/** Ticks a right (its column) of the first row of a share table, as a click in that cell does. */
	private static void tick(String table, int column) throws Exception
	{
		JTable rights = named(table, JTable.class);
		edt(() ->
		{
			rights.setRowSelectionInterval(0, 0);
			rights.editCellAt(0, column);
			((AbstractButton)rights.getEditorComponent()).doClick();
		});
	}

	/** The showing component of that name and type (a list or table shares its name with its scroll pane). */
	private static <T> T named(String name, Class<T> type) throws Exception
	{
		return waitFor(() ->
		{
			for (Window window : Window.getWindows())
			{
				List<Component> all = new ArrayList<Component>();
				collect(window, all);
				for (Component c : all)
				{
					if (name.equals(c.getName()) && type.isInstance(c) && c.isShowing()) return type.cast(c);
				}
			}
			return null;
		});
	}
}
