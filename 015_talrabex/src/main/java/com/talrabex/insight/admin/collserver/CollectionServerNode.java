package com.talrabex.insight.admin.collserver;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.AdminAccountsNode;
import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditDialog;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.GroupingNode;
import com.talrabex.insight.admin.SaveCancelDialog;
import com.talrabex.insight.admin.catalog.CatalogTemplate;
import com.talrabex.insight.admin.catalog.CatalogTemplateNode;
import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.admin.collserver.collection.CollectionNode;
import com.talrabex.insight.admin.collserver.collection.PersonalCollectionAccessSettingsConfiguration;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfiguration;
import com.talrabex.insight.admin.collserver.field.CollectionServerField;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldGroup;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldRecordHandler;
import com.talrabex.insight.admin.collserver.fieldstd.CsFieldStandard;
import com.talrabex.insight.admin.collserver.fieldstd.CsFieldStandardField;
import com.talrabex.insight.admin.collserver.fieldstd.CsFieldStandardNode;
import com.talrabex.insight.admin.collserver.fieldstd.CsFieldStandardsNode;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeApprovalLevels;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeEntityField;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeEntityRelationship;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeEntityType;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeNode;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeProfile;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeProfileNode;
import com.talrabex.insight.admin.collserver.lps.CcLpsData;
import com.talrabex.insight.admin.collserver.lps.CcLpsDataNode;
import com.talrabex.insight.admin.collserver.maxid.CsMaxIDs;
import com.talrabex.insight.admin.collserver.maxid.CsMaxIDsNode;
import com.talrabex.insight.admin.collserver.measurement.CsMeasurementToolSettings;
import com.talrabex.insight.admin.collserver.mediacreation.CcMediaBatch;
import com.talrabex.insight.admin.collserver.mediacreation.CsMediaGroup;
import com.talrabex.insight.admin.collserver.mpd.CsMpd;
import com.talrabex.insight.admin.collserver.mpd.CsMpdTemplate;
import com.talrabex.insight.admin.collserver.profile.CollectionServerProfile;
import com.talrabex.insight.admin.collserver.profile.CollectionServerProfileNode;
import com.talrabex.insight.admin.collserver.sps.CcSpsData;
import com.talrabex.insight.admin.collserver.sps.CcSpsDataNode;
import com.talrabex.insight.admin.collserver.stoplist.CcStopListNode;
import com.talrabex.insight.admin.collserver.stoplist.CcStopWord;
import com.talrabex.insight.admin.collserver.table.CcTableRecord;
import com.talrabex.insight.admin.collserver.usergroup.CollectionServerConnectionPool;
import com.talrabex.insight.admin.collserver.usergroup.CollectionServerConnectionPoolsNode;
import com.talrabex.insight.admin.collserver.usergroup.CollectionServerUserGroup;
import com.talrabex.insight.admin.collserver.usergroup.PersonalCollectionServerUserGroup;
import com.talrabex.insight.admin.collserver.usergroup.PersonalCollectionServerUserGroupsNode;
import com.talrabex.insight.admin.collserver.vocab.CsVocabulariesNode;
import com.talrabex.insight.admin.userserver.UserServerConnectEditComponent;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.tree.TreeNode;

/**
 * <p>
 * <code>CollectionServerNode</code> creates an Administration UI Tree node
 * for the top-level of a collection server registration.
 */
public class CollectionServerNode extends AdministeredServerNode
{

	/**
	 * Profile node command constant.
	 */
	public static final String COMMAND_NEW_PROFILE = "New Profile Command";

	/**
	 * Profile node command constant.
	 */
	public static final String COMMAND_DELETE_PROFILE = "Delete Profile Command";

	/**
	 * Profile node command constant.
	 */
	public static final String COMMAND_EDIT_PROFILE = "Edit Profile Command";

	/**
	 * Field Standard node command constant.
	 */
	public static final String COMMAND_NEW_FIELD_STANDARD = "New Field Standard Command";

	/**
	 * Field Standard node command constant.
	 */
	public static final String COMMAND_DELETE_FIELD_STANDARD = "Delete Field Standard Command";

	/**
	 * Field Standard node command constant.
	 */
	public static final String COMMAND_EDIT_FIELD_STANDARD = "Edit Field Standard Command";

	/**
	 * Field Standard Field command constant.
	 */
	public static final String COMMAND_NEW_FIELD_STANDARD_FIELD = "New-field-standard-field";

	/**
	 * Field Standard Field command constant.
	 */
	public static final String COMMAND_DELETE_FIELD_STANDARD_FIELD = "Delete-field-standard-field";

	/**
	 * Field Standard Field command constant.
	 */
	public static final String COMMAND_EDIT_FIELD_STANDARD_FIELD = "Edit-field-standard-field";

	/**
	 * Field Standard Field command constant.
	 */
	public static final String COMMAND_MAP_STANDARD_FIELDS = "Editmap-field-standard-fields";

	/**
	 * Connection Pool node command constant.
	 */
	public static final String COMMAND_NEW_CONNECTION_POOL = "New Connection Pool Command";

	/**
	 * Connection Pool node command constant.
	 */
	public static final String COMMAND_DELETE_CONNECTION_POOL = "Delete Connection Pool Command";

	/**
	 * Connection Pool node command constant.
	 */
	public static final String COMMAND_EDIT_CONNECTION_POOL = "Edit Connection Pool Command";

	/**
	 * Vocab Value node command constant.
	 */
	public static final String COMMAND_NEW_VOCAB_VALUE = "New Vocab Value Command";

	/**
	 * Vocab Value node command constant.
	 */
	public static final String COMMAND_DELETE_VOCAB_VALUE = "Delete Vocab Value Command";

	/**
	 * Vocab Value node command constant.
	 */
	public static final String COMMAND_EDIT_VOCAB_VALUE = "Edit Vocab Value Command";

	/**
	 * LPS node command constant.
	 */
	public static final String COMMAND_NEW_LPS_DATA = "New LPS Data Command";

	/**
	 * LPS node command constant.
	 */
	public static final String COMMAND_DELETE_LPS_DATA = "Delete LPS Data Command";

	/**
	 * LPS node command constant.
	 */
	public static final String COMMAND_EDIT_LPS_DATA = "Edit LPS Data Command";

	/**
	 * SPS node command constant.
	 */
	public static final String COMMAND_NEW_SPS_DATA = "New SPS Data Command";

	/**
	 * SPS node command constant.
	 */
	public static final String COMMAND_DELETE_SPS_DATA = "Delete SPS Data Command";

	/**
	 * SPS node command constant.
	 */
	public static final String COMMAND_EDIT_SPS_DATA = "Edit SPS Data Command";

	/**
	 * Stop list node command constant.
	 */
	public static final String COMMAND_NEW_STOP_WORD = "New Stop Word Command";

	/**
	 * Stop list node command constant.
	 */
	public static final String COMMAND_DELETE_STOP_WORD = "Delete Stop Word Command";

	/**
	 * Stop list node command constant.
	 */
	public static final String COMMAND_EDIT_STOP_WORD = "Edit Stop Word Command";

	/**
	 * Max IDs node command constant.
	 */
	public static final String COMMAND_EDIT_MAX_IDS = "Edit-max-ids";

	/**
	 * New PC User Group command constant.
	 */
	public static final String COMMAND_NEW_PC_USER_GROUP = "New PC User Group Command";

	/**
	 * Command to open a task.
	 */
	public static final String COMMAND_OPEN_TASK = "Open Task Command";

	/**
	 * Command to create a new task.
	 */
	public static final String COMMAND_NEW_TASK = "New Task Command";

	/**
	 * Command to delete a task.
	 */
	public static final String COMMAND_DELETE_TASK = "Delete Task Command";

	/**
	 * Command to edit a task.
	 */
	public static final String COMMAND_EDIT_TASK = "Edit Task Command";

	/**
	 * Command to differentiate an edit from collection node's new task item
	 */
	public static final String COMMAND_EDIT_TASK_IMAGE_CREATION = "Edit Task Image Creation";

	/**
	 * Command to add an Inscribe profile.
	 */
	public static final String COMMAND_NEW_PROFILE_MEDE = "New MEDE Profile Command";

	/**
	 * Command to delete an Inscribe profile.
	 */
	public static final String COMMAND_DELETE_PROFILE_MEDE = "Delete MEDE Profile Command";

	/**
	 * Command to edit an Inscribe profile.
	 */
	public static final String COMMAND_EDIT_PROFILE_MEDE = "Edit MEDE Profile Command";



//
//  Constants.
//

	/**
	 * Indicates that the collections are hooked-up to Web or Visual Insight.
	 */
	public static final int JOIN_MODE_INSIGHT = 1;

	/**
	 * Indicates that the collections are hooked-up to Visual Inscribe.
	 */
	public static final int JOIN_MODE_INSCRIBE = 2;

	/**
	 * The minimum supported MPD version.
	 */
	public static final float MIN_SERVER_VERSION_MPD = 3.5f;

	/**
	 * Vocabulary data is only displayed for servers older than this version.
	 */
	public static final float MIN_SERVER_VERSION_VOCABULARIES = 3.5f;


//
//  Attributes.
//

	/**
	 * The top-level grouping node for all collection nodes.
	 */
	protected GroupingNode collectionSettingsNode = null;

	protected GroupingNode serverSettingsNode = null;

	/**
	 * The top-level grouping node for all collection template nodes
	 */
	protected GroupingNode catalogTemplatesNode = null;


	/**
	 * Collection nodes associated with this server node.
	 */
	protected Map collectionNodes = new HashMap();

	/**
	 * CollectionServerTemplate nodes associated with this node.
	 */
	protected Map templateNodes = new HashMap();

	/**
	 * Unique collection IDs that were added more than once with a VCID
	 * of "NA".
	 */
	protected Set collectionsWithDuplicateUIDAndVCIDEntries = new HashSet();

	/**
	 * This CollectionServerNode's collection server.
	 */
	protected CollectionServer collectionServer = null;

	/**
	 * The profiles node.
	 */
	public CollectionServerProfileNode profileNode = null;

	/**
	 * The field standards node.
	 */
	public CsFieldStandardsNode fieldStandardsNode = null;

	/**
	 * The connection pools node.
	 */
	public CollectionServerConnectionPoolsNode connectionPoolsNode = null;

	/**
	 * The vocabularies node.
	 */
	public CsVocabulariesNode vocabulariesNode = null;

	/**
	 * The Inscribe node.
	 */
	public CcMedeNode medeNode = null;

	/**
	 * The profile mede node.
	 */
	public CcMedeProfileNode medeProfileNode = null;

	/**
	 * The personal collection user groups node.
	 */
	public PersonalCollectionServerUserGroupsNode personalCollectionsUserGroupsNode = null;

	/**
	 * The LPS data node.
	 */
	public CcLpsDataNode lpsDataNode = null;

	/**
	 * The SPS data node.
	 */
	public CcSpsDataNode spsDataNode = null;

	/**
	 * The stop list node.
	 */
	public CcStopListNode stopListNode = null;

	/**
	 * The max ids node.
	*/
	public CsMaxIDsNode maxIDsNode = null;

	/**
	 * The string used to represent this <code>CollectionServerNode</code>'s
	 * data.
	 */
	protected String labelText = null;

	/**
	 * The SaveCancelDialog to use for creating a new mpdt.
	 */
	protected SaveCancelDialog mpdtDialog = null;

	/**
	 * <code> true</code> if this collection server has a PC db.
	 */
	protected boolean isPersonalCollectionServer = false;

//
//  Constructors.
//

	/**
	 * Creates a <code>CollectionServerNode</code> for the passed in
	 * <code>CollectionServer</code>.
	 * @param collectionServer <code>CollectionServer</code> to create a
	 * <code>CollectionServerNode</code> for.
	 */
	public CollectionServerNode(CollectionServer collectionServer)
	{
		super(collectionServer);

		this.collectionServer = collectionServer;
		collectionServer.setNode(this);
	}

//
//  Public methods.
//

	/**
	 * Creates the <code>CollectionServerNode</code>s information model in the
	 * form of a String.
	 */
	protected void createInformationModel()
	{
		labelText = "";
	}

	/**
	 * Called when a <code>CollectionServerNode</code> detects an action event.
	 * Causes the CollectionServer to execute the event's corresponding command.
	 * @param event 'event' that occurred.
	 */
	public void actionPerformed(ActionEvent event)
	{
		// Commands not handled here fall through to the superclass. New commands must be added
		// before the final else, or they never reach this class's handler.
		String command = event.getActionCommand();

		debugOut("Received action: " + command);

		// "Remove Command" is compared as a literal string. It has no constant here, so it must
		// match the string the menu item sends.
		if (command.equals("Remove Command"))
		{
			debugOut("Remove CollectionServer.");

			if (insightAdministrator.showYesNoConfirmDialog(
				"Are you sure you want to delete this CollectionServer registration?",
				"Delete Confirmation"))
			{
				// only remove from presentation server tree if disconnect() was successful
				if (collectionServer.disconnect())
				{
					// Capture the parent before detaching, because getParent() returns null once
					// removeFromParent() has run, and the parent is still needed to reload the
					// tree.
					TreeNode parent = getParent();
					removeFromParent();

					insightAdministrator.reloadTreeModel(parent);
					// The stored registration is removed by server name, so the name must still be
					// set at this point.
					insightAdministrator.removeCollectionServerFromStore(collectionServer.getName());
				}
				else
					debugOut("Couldn't disconnect CollectionServer.");
			}
		}

		else if (command.equals(COMMAND_NEW_PC_USER_GROUP))
		{
			// -1 is the sentinel that createNewUserGroup reads as a personal collection server
			// user group with no owning collection.
			createNewUserGroup(new Integer(-1));
		}

		else if (command.equals(COMMAND_NEW_FIELD_STANDARD))
			createNewFieldStandard();

		else if (command.equals(COMMAND_MAP_STANDARD_FIELDS))
			manageStandardFieldMappings();

		else if (command.equals(COMMAND_NEW_CONNECTION_POOL))
			createNewConnectionPool();

		else if (command.equals(COMMAND_NEW_LPS_DATA))
			createNewLpsData();

		else if (command.equals(COMMAND_NEW_SPS_DATA))
			createNewSpsData();

		else if (command.equals(COMMAND_NEW_STOP_WORD))
			createNewStopWord();

		else
			super.actionPerformed(event);
	}

	/**
	 * Locates and returns a <code>CollectionNode</code> for a specified
	 * collectionID.
	 * @param uniqueCollectionID <code>Integer</code> with a uniqueCollectionID
	 * to search for.
	 * @return CollectionNode for the specified collectionID.
	 */
	public CollectionNode getCollectionNode(Integer uniqueCollectionID)
	{
		return (CollectionNode)collectionNodes.get(uniqueCollectionID);
	}

	/**
	 * Get the set of collections that have the same unique collection id but
	 * not a corresponding vc id.
	 *
	 * @return Set
	 */
	public Set getCollectionsWithDuplicateUIDAndVCIDEntries()
	{
		return collectionsWithDuplicateUIDAndVCIDEntries;
	}

	/**
	 * Adds a <code>CollectionNode</code> to this node.
	 * @param collectionNode <code>CollectionNode</code> to add.
	 */
	public void addCollectionNode(CollectionNode collectionNode)
	{
		// Collection nodes are keyed by unique collection ID. A second node with the same ID
		// replaces the first in the map, but both stay attached under collectionSettingsNode.
		Integer uniqueCollectionID = collectionNode.getCollection().getUniqueCollectionID();

		// A duplicate is recorded only when the ID is already present and the incoming
		// collection's VCID is "NA". Because fullRefresh only adds collections whose VCID is "NA",
		// any duplicate arriving from there is recorded.
		if (collectionNodes.keySet().contains(uniqueCollectionID))
			if (collectionNode.getCollection().getVCID().equals("NA"))
				collectionsWithDuplicateUIDAndVCIDEntries.add(uniqueCollectionID);

		collectionNodes.put(uniqueCollectionID, collectionNode);
		// collectionSettingsNode must already exist, so this is only valid after fullRefresh has
		// created the grouping nodes.
		collectionSettingsNode.add(collectionNode);
	}

	/**
	 * Gets a <code>CatalogTemplateNode</code> with the specified
	 * <code>CatalogTemplateID</code>
	 * @param id <code>CatalogTemplateID</code> for the
	 * <code>CatalogTemplateNode</code> to return.
	 * @return <code>CatalogTemplateNode</code> for the specified
	 * <code>CatalogTemplateID</code>.
	 */
	public CatalogTemplateNode getCatalogTemplateNode(Integer id)
	{
		return (CatalogTemplateNode) templateNodes.get(id);
	}

	/**
	 * Adds a <code>CatalogTemplateNode</code> to this node.
	 * @param templateNode <code>CatalogTemplateNode</code> to add.
	 * @param revalidate <code>boolean</code> when true do not add the node to
	 * the tree.
	 */
	public void addCatalogTemplateNode(CatalogTemplateNode templateNode, boolean revalidate)
	{
		// The template is always registered in the lookup map, even when it is not shown. This
		// lets getCatalogTemplateNode resolve IDs for task-only users.
		templateNodes.put(templateNode.getTemplate().getTemplateID(), templateNode);
		// revalidate is true for task-only users in fullRefresh. The node is then tracked but not
		// attached under catalogTemplatesNode.
		if (!revalidate)
			catalogTemplatesNode.add(templateNode);
	}

	/**
	 * Called when a 'connect' is requested. Displays a dialog where the
	 * username and password can be entered.
	 */
	public void connect()
	{
		debugOut("Connect CollectionServer.");

		EditableDataObject editObject = new EditableDataObject()
		{
			// The edit component is rebuilt on every getEditComponent call. save() reads whichever
			// instance was built last.
			private UserServerConnectEditComponent usce = null;

			public EditComponent getEditComponent()
			{
				usce = new UserServerConnectEditComponent();

				boolean remember = collectionServer.isPasswordRemembered();
				String userName = collectionServer.getAccountUsername();
				// The password field starts empty unless the server is marked to remember the
				// password. A stored password is therefore only shown when remember is on.
				String pass = "";

				if (remember)
				{
					pass = collectionServer.getAccountPassword();
				}

				usce.getUsernameField().setText(userName);
				usce.getPasswordField().setText(pass);
				usce.getRememberCheckBox().setSelected(remember);
				// Selecting the username lets the user type over it straight away.
				usce.getUsernameField().selectAll();

				return usce;
			}

			public void save()
			{
				// getPassword() returns a char array, so it is turned into a String for doConnect.
				doConnect(usce.getUsernameField().getText(),
							new String(usce.getPasswordField().getPassword()),
							usce.getRememberCheckBox().isSelected());
			}

			public void cancel()
			{
			}

			public String getSaveButtonText()
			{
				return "Login";
			}

			public String getEditWindowTitle()
			{
				return "Login";
			}

			public ImageIcon getEditWindowIcon()
			{
				return (IconMaker.createImage("images/collection-server-node-icon.gif"));
			}

		};

		// The dialog is modal (second argument true), so connect() returns only after Login or
		// cancel.
		EditDialog editDialog = new EditDialog(insightAdministrator.getFrame(),
			true, editObject);

		editDialog.show();
	}

	/**
	 * Creates Administration UI Tree nodes representing each field for this
	 * node's child collection server.
	 */
	public void fullRefresh()
	{
		// Every child is discarded first. All grouping nodes and section nodes are rebuilt from
		// the server on each refresh, and the public node fields are replaced.
		removeAllChildren();
		collectionNodes.clear();
		collectionsWithDuplicateUIDAndVCIDEntries.clear();

		/*
		 * Determine if the corresponding user account only has task permissions
		 * (permission 17 without 5, 9 or 3). If so, the regular tree branches
		 * are not filled in.
		 */
		boolean taskOnly = getAdminAccount().hasServerPermission(17) &&
								!(getAdminAccount().hasServerPermission(5)) &&
								!(getAdminAccount().hasServerPermission(9)) &&
								!(getAdminAccount().hasServerPermission(3));

		CollectionServerConnector connector = (CollectionServerConnector) collectionServer.getServerConnector();

		// taskOnly is passed into each grouping node. This must happen before the nodes are added
		// to the tree.
		collectionSettingsNode = new GroupingNode("Collection Settings", server.getInsightAdministrator(), taskOnly);
		serverSettingsNode = new GroupingNode("Server Settings", server.getInsightAdministrator(), taskOnly);

		catalogTemplatesNode = new GroupingNode("Catalog Templates", server.getInsightAdministrator(), taskOnly);

		// This flag is read from the connector on each refresh. It decides below whether the
		// personal collection user groups node is attached.
		isPersonalCollectionServer = connector.isPersonalCollectionServer();

		//
		// Load catalog templates for the collection server
		//
		List templateList = connector.getCatalogTemplates();
		// Sorting changes the list the connector returned in place, and the elements must be
		// mutually comparable. Template order in the tree follows this sort.
		Collections.sort(templateList);

		// Catalog Templates is added first, so it always appears above Collection Settings and
		// Server Settings.
		add(catalogTemplatesNode);

		Iterator iter = templateList.iterator();
		while(iter.hasNext())
		{
			CatalogTemplate template = (CatalogTemplate)iter.next();
			CatalogTemplateNode templateNode = new CatalogTemplateNode(template);
			addCatalogTemplateNode(templateNode, taskOnly);
		}

		// These two grouping nodes are added even for task-only users, but they stay empty in that
		// case.
		add(collectionSettingsNode);
		add(serverSettingsNode);

		if (!taskOnly)
		{
			// only collections with a VCID of "NA" get a node
			List collectionList = connector.getCollections();
			// Collections are sorted before insertion, so the tree order follows their natural
			// ordering.
			Collections.sort(collectionList);

			for (Iterator i = collectionList.iterator(); i.hasNext();) {
				Collection collection = (Collection) i.next();

				// Only collections with VCID "NA" get a node. Lookups for any other collection's
				// ID return null.
				if(collection.getVCID().equals("NA"))
				{
					addCollectionNode(new CollectionNode(collection));
				}
			}

			// This node is always created, even when it is not attached, so
			// personalCollectionsUserGroupsNode is non-null after any full refresh that is not
			// task-only.
			personalCollectionsUserGroupsNode = new PersonalCollectionServerUserGroupsNode(this);

			if (isPersonalCollectionServer)
				serverSettingsNode.add(personalCollectionsUserGroupsNode);

			// adminAccountsNode is inherited from the superclass and is rebuilt here.
			adminAccountsNode = new AdminAccountsNode(this);
			serverSettingsNode.add(adminAccountsNode);

			profileNode = new CollectionServerProfileNode(this);
			serverSettingsNode.add(profileNode);

			medeProfileNode = new CcMedeProfileNode(this);
			serverSettingsNode.add(medeProfileNode);

			connectionPoolsNode = new CollectionServerConnectionPoolsNode(this);
			serverSettingsNode.add(connectionPoolsNode);

			// Vocabularies are shown only for servers older than 3.5. On 3.5 or newer,
			// vocabulariesNode keeps whatever value it had before, which may be null.
			if (collectionServer.getCollectionServerVersion() < MIN_SERVER_VERSION_VOCABULARIES)
			{
				vocabulariesNode = new CsVocabulariesNode(this);
				serverSettingsNode.add(vocabulariesNode);
			}

			fieldStandardsNode = new CsFieldStandardsNode(this);
			serverSettingsNode.add(fieldStandardsNode);

			stopListNode = new CcStopListNode(this);
			serverSettingsNode.add(stopListNode);

			lpsDataNode = new CcLpsDataNode(this);
			serverSettingsNode.add(lpsDataNode);

			spsDataNode = new CcSpsDataNode(this);
			serverSettingsNode.add(spsDataNode);

			// only add max IDs to the tree if max IDs is enabled
			if (collectionServer.isMaxIDsEnabled())
			{
				maxIDsNode = new CsMaxIDsNode(this);
				serverSettingsNode.add(maxIDsNode);
			}
		}

        /*
		 * If user is task-only, force this node to refresh the AdminAccount edit, add
         * and delete permissions to true so the tree displays all of the correct options.
         * Hack course correction.
		 */
		if (taskOnly)
		{
			// The permission flags are forced to true after the tree is built. Task-only users
			// then see the edit, add and delete options on the task branches.
			debugOut("User has only Task permissions: setting server edit, add and delete permissions to true.");
			getAdminAccount().setServerEditPermission(true);
			getAdminAccount().setServerAddPermission(true);
			getAdminAccount().setServerDeletePermission(true);
		}

		// The node is expanded last so the rebuilt children are visible.
		expandNode();
	}

	/**
	 * Attempts to connect to this <code>CollectionServerNode</code>'s
	 * collection server using the passed in username and password.
	 * @param username <code>String</code> username.
	 * @param password <code>String</code> password.
	 * @param rememberPassword <code>boolean</code> remember password.
	 */
	public void doConnect(String username, String password, boolean rememberPassword)
	{
		// A second connect while connected is refused with a warning and changes no state.
		if (collectionServer.isConnected())
		{
			insightAdministrator.showWarningDialog("Already connected.  "
				+ "Disconnect first, and then try connecting again.",
				"Already Connected");
		}
		else
		{
			// The credentials are stored on the node before the attempt, whether or not it
			// succeeds.
			this.username = username;
			this.password = password;
			collectionServer.setPasswordRemembered(rememberPassword);

			// The tree is rebuilt only on a successful connect.
			if (collectionServer.connect(username, password))
			{
				fullRefresh();
			}

			// The label is refreshed whatever the outcome, so it reflects the current connection
			// state.
			refreshData();
		}
	}

	/**
	 * Called when a 'disconnect' is requested.  The collection server is
	 * disconnected and all child tree nodes are removed.
	 */
	public void disconnect()
	{
		debugOut("Disconnect CollectionServer.");
		// Unlike the Remove command, the children are cleared even if disconnect fails.
		collectionServer.disconnect();
		removeAllChildren();

		refreshData();
	}

	/**
	 * Displays a dialog allowing the user to edit the
	 * <code>CollectionServerNode</code>.
	 */
	public void edit()
	{
		debugOut("Edit CollectionServer.");
		collectionServer.edit();
	}

	/**
	 * Re-extracts information from CollectionServer within this
	 * CollectionServerNode.  Updates the node's text.
	 */
	public void refreshData()
	{
		// The username is shown in parentheses only when it is non-empty and the server is
		// connected. For example, a connected server named "A" with user "x" shows "A (x)";
		// otherwise just "A" is shown.
		if (!(collectionServer.getAccountUsername().equals(""))
				&& collectionServer.isConnected())
			setText(collectionServer.getName() + " ("
				+ collectionServer.getAccountUsername() + ")");
		else
			setText(collectionServer.getName());

		// The model is reloaded from this node so the tree repaints the new label.
		collectionServer.getInsightAdministrator().reloadTreeModel(this);
	}

	/**
	 * Gets this <code>CollectionServerNode</code>'s
	 * <code>CollectionServer</code>.
	 * @return <code>CollectionServer</code> object represented by this
	 * <code>CollectionServerNode</code>.
	 */
	public CollectionServer getCollectionServer()
	{
		return (collectionServer);
	}

	/**
	 * Gets this <code>CollectionServerNode</code>'s
	 * <code>AdminAccount</code>.
	 * @return <code>AdminAccount</code> object represented by this
	 * <code>CollectionServerNode</code>.
	 */
	public AdminAccount getAdminAccount()
	{
		return (collectionServer.getAdminAccount());
	}

	/**
	 * Gets the <code>Component</code> that displays this
	 * <code>CollectionServerNode</code>'s data.
	 * <p>
	 * If the label text hasn't been created yet, the
	 * <code>createInformationModel()</code> method is  called.
	 * @return <code>Component</code> that displays this
	 * <code>CollectionServerNode</code>'s data.
	 */
	public JComponent getDisplayComponent()
	{
		// The label is built lazily. createInformationModel sets it to "", so it runs at most once
		// per node.
		if (labelText == null)
			createInformationModel();

		return (new JLabel(labelText));
	}

	/**
	 * Gets this <code>CollectionServerNode</code>'s icon.
	 * @return <code>CollectionServerNode</code>'s icon.
	 */
	public ImageIcon getIcon()
	{
		// Each icon is loaded on first use and then cached. The connected and disconnected icons
		// are cached separately.
		if (collectionServer.isConnected())
		{
			if (treeIcon == null)
				treeIcon = IconMaker.createImage(
					"images/collection-server-node-icon.gif");

			return (treeIcon);
		}
		else
		{
			if (disconnectedIcon == null)
				disconnectedIcon = IconMaker.createImage(
					"images/disconnected-collection-server-node-icon.gif");

			return (disconnectedIcon);
		}
	}

	/**
	 * Adds a <code>CollectionServerConfiguration</code> to the
	 * <code>CollectionServer</code> for the specified collection.
	 * @param uniqueCollectionID unique ID of the collection to create a
	 * <code>CollectionServerConfiguration</code> for.
	 */
	public void createNewConfiguration(Integer uniqueCollectionID)
	{
		// The collection must have a node in collectionNodes, meaning its VCID was "NA" at the
		// last refresh. Otherwise no collection can be read.
		CollectionNode collectionNode = (CollectionNode)
			collectionNodes.get(uniqueCollectionID);
		Collection collection = collectionNode.getCollection();

		collectionServer.addDataObject(
			new CollectionServerConfiguration(collection));
	}

	/**
	 * Removes all specified <code>CollectionServerConfiguration</code>s from
	 * the <code>ServerConnect</code>.
	 * @param removeConfigurations All <code>CollectionServerConfiguration</code>s to remove.
	 */
	public void removeConfigurations(Vector removeConfigurations)
	{
		debugOut("Removing configurations: " + removeConfigurations);

		CollectionNode collectionNode;
		// A set is used so each affected collection is refreshed once, however many of its
		// configurations are removed.
		HashSet collectionNodesToRefresh = new HashSet();

		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected configurations?",
			"Delete Confirmation"))
		{
			for (int i = 0; i < removeConfigurations.size(); i++)
			{
				CollectionServerConfiguration collectionServerConfiguration =
					(CollectionServerConfiguration)
						removeConfigurations.elementAt(i);

				collectionServer.removeDataObject(
					collectionServerConfiguration);

				collectionNodesToRefresh.add(
					collectionServerConfiguration.getUniqueCollectionID());
			}

			Iterator iter = collectionNodesToRefresh.iterator();

			while (iter.hasNext())
			{
				collectionNode = getCollectionNode((Integer) iter.next());

				// An ID may have no node, for example a collection without VCID "NA", so those IDs
				// are skipped.
				if (collectionNode != null)
					collectionNode.configurationsNode.updateInformationDisplay();
			}

			// Profiles are refreshed after every confirmed removal, because they may refer to the
			// removed configurations.
			profileNode.refreshChildNodes();
		}
	}

	/**
	 * Converts a personal collection <code>serverConfig</code> to an institutional
	 * collection.
	 *
	 * @param serverConfig CollectionServerConfiguration
	 */
	public void convertPersonalToInstitutionalCollection(CollectionServerConfiguration serverConfig)
	{
		debugOut("Converting personal collection to institutional");

		// confirm convert
		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to convert this personal collection into an institutional collection?  "
				+ "This cannot be undone.",
			"Convert Confirmation"))
		{
			collectionServer.convertPersonalToInstitutionalCollection(serverConfig);
		}
	}

	/**
	 * Displays a dialog allowing the user to edit the specified
	 * <code>CollectionServerConfiguration</code>.
	 * @param serverConfig <code>CollectionServerConfiguration</code> to edit.
	 */
	public void editConfiguration(CollectionServerConfiguration serverConfig)
	{
		collectionServer.editDataObject(serverConfig);
	}

	public void editPCAccessSettings(PersonalCollectionAccessSettingsConfiguration settingsConfig)
	{
		collectionServer.editDataObject(settingsConfig);
	}

	/**
	 * Display a dialog allowing the user to edit the specified collection server
	 * <code>CollectionServerProfile</code>
	 *
	 * @param profile CollectionServerProfile
	 */
	public void editProfile(CollectionServerProfile profile)
	{
		debugOut("Editing profile: " + profile);
		collectionServer.editDataObject(profile);
	}

	/**
	 * Removes all specified profiles from the collection server <code>ServerConnect</code>.
	 *
	 * @param removeProfiles All profiles to remove.
	 */
	public void removeProfile(Vector removeProfiles)
	{
		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected profiles?",
			"Delete Confirmation"))
		{
			for (int i = 0; i < removeProfiles.size(); i++)
			{
				CollectionServerProfile profile = (CollectionServerProfile) removeProfiles.elementAt(i);
				collectionServer.removeDataObject(profile);
				// Each profile's child node is updated right after its removal, inside the loop.
				profileNode.updateNodeChild(profile);
			}
		}
	}

	/**
	 * Creates a CollectionServerField to the collection server.
	 * @param templateID <code>Integer</code> ID of the CatalogTemplate the
	 * newly created CollectionServerField will belong to.
	 */
	public void createNewField(Integer templateID)
	{
		CollectionServerFieldRecordHandler fieldHandler = ((CollectionServerConnector)collectionServer.getServerConnector()).getFieldHandler();

		// The new field takes the next valid field ID from the connector.
		int uniqueFieldID = collectionServer.getCollectionServerConnector().getNextValidFieldID();
		Vector tables = collectionServer.getCollectionServerConnector().fieldHandler.getTableNames();
		Vector hierarchies = fieldHandler.getHierarchyValues();
		// Join names are requested in Insight join mode.
		Vector joins = collectionServer.getCollectionServerConnector().fieldHandler.getJoinNames(JOIN_MODE_INSIGHT);
		Vector fieldGroups = fieldHandler.getFieldGroupNames();
		Vector recordTypes = fieldHandler.getEntityTypeNames();

		// The template ID must resolve to a registered CatalogTemplateNode.
		CollectionServerField newCollectionServerField = new CollectionServerField(
				getCatalogTemplateNode(templateID).getTemplate(),
				uniqueFieldID,
				tables,
				hierarchies,
				joins,
				fieldGroups,
				recordTypes);

		// initialize
		newCollectionServerField.setSelectListSettings(CsFieldStandardField.SELECT_LIST_NONE);

		collectionServer.addDataObject(newCollectionServerField);
	}

	/**
	 * Removes all specified <code>CollectionServerFields</code> from the
	 * collection server <code>ServerConnect</code>.
	 * @param removeFields All <code>CollectionServerFields</code> to remove.
	 */
	public void removeField(Vector removeFields)
	{
		debugOut("Removing fields ");

		Set templateSet = new HashSet();

		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected fields?",
			"Delete Confirmation"))
		{
			for (int i = 0; i < removeFields.size(); i++)
			{
				CollectionServerField field = (CollectionServerField) removeFields.elementAt(i);
				// do the actual delete of the field
				field.setDeleteMode(CollectionServerField.DELETE_MODE_DELETE);
				collectionServer.removeDataObject(field);
				// Template IDs are collected in a set, so each affected template's field node is
				// refreshed once.
				templateSet.add(field.getTemplate().getTemplateID());
			}

			// refresh the field node to match the database
			for (Iterator i = templateSet.iterator(); i.hasNext();) {
				Integer templateID = (Integer) i.next();
				getCatalogTemplateNode(templateID).fieldNode.updateInformationDisplay();
			}

			// vocabulariesNode exists only for servers older than 3.5, so it is null-checked here.
			if (vocabulariesNode != null)
				vocabulariesNode.refreshChildNodes();
		}
	}

	/**
	 * Displays a dialog allowing the user to edit the specified
	 * CollectionServerField.
	 * @param field <code>CollectionServerField</code> to edit.
	 */
	public void editField(CollectionServerField field)
	{
		debugOut("Editing Field");

		// The mode is set to edit before editing, because removal may have left it in delete mode.
		field.setDeleteMode(CollectionServerField.DELETE_MODE_EDIT);
		collectionServer.editDataObject(field);
	}

	/**
	 * Create a new field group with the next valid field group ID and a
	 * display order of 1.
	 *
	 * @param templateID Integer
	 */
	public void createNewFieldGroup(Integer templateID)
	{
		CatalogTemplate template = getCatalogTemplateNode(templateID).getTemplate();
		int index = collectionServer.getCollectionServerConnector().
				getNextValidFieldGroupID();

		CollectionServerFieldGroup data =
				new CollectionServerFieldGroup(index, template);
		// New field groups always start at display order 1.
		data.setDisplayOrder(1);
		collectionServer.addDataObject(data);
	}

	/**
	 * Removes all specified <code>CollectionServerFieldGroups</code> from
	 * the collection server <code>ServerConnect</code>.
	 * @param removeFieldGroups All <code>CollectionServerFieldGroups</code> to remove.
	 */
	public void removeFieldGroups(Vector removeFieldGroups)
	{
		debugOut("Removing FieldGroups: " + removeFieldGroups);

		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected field groups?",
			"Delete Confirmation"))
		{
			Set templateSet = new HashSet();
			CollectionServerFieldGroup fieldGroup;
			for (int i = 0; i < removeFieldGroups.size(); i++)
			{
				fieldGroup = (CollectionServerFieldGroup) removeFieldGroups.elementAt(i);

				Integer templateID = fieldGroup.getTemplate().getTemplateID();
				//Check for associated rtype - if found display warning msg to user
				List entityTypes = getCollectionServer().
					getCollectionServerConnector().getMedeEntityTypeRecords(
					templateID);

				boolean requiredByType = false;
				if (entityTypes != null)
				{
					// The loop stops at the first record type whose index equals the group's
					// index. Only one warning is shown per group.
					for (Iterator j = entityTypes.iterator(); j.hasNext() && !requiredByType; )
					{
						CcMedeEntityType entityType = (CcMedeEntityType) j.next();
						int uniqueFieldGroupID = fieldGroup.getIndex();
						if (entityType.getIndex() == uniqueFieldGroupID)
						{
							requiredByType = true;
							insightAdministrator.showWarningDialog(
								"This Field Group is required by the Record Type "
								+ "\"" + entityType.getName() + "\"" +
								" and can't be deleted.", "Can't Delete");
						}
					}
				}

				// A group required by a record type is skipped, but the other selected groups are
				// still removed.
				if (!requiredByType)
				{
					collectionServer.removeDataObject(fieldGroup);
					// Only templates that actually lost a group are refreshed.
					templateSet.add(templateID);
				}
			}
			// update the field group node of each affected template
			for (Iterator i = templateSet.iterator(); i.hasNext();) {
				Integer id = (Integer) i.next();
				getCatalogTemplateNode(id).fieldGroupsNode.updateInformationDisplay();
			}
		}
	}

	/**
	 * Displays a dialog allowing the user to edit the specified
	 * CollectionServerFieldGroup.
	 * @param fieldGroup <code>CollectionServerFieldGroup</code> to edit.
	 */
	public void editFieldGroup(CollectionServerFieldGroup fieldGroup)
	{
		debugOut("Editing FieldGroup: " + fieldGroup);
		collectionServer.editDataObject(fieldGroup);
	}

	/**
	 * Creates a CsFieldStandard within the
	 * CollectionServer.
	 */
	public void createNewFieldStandard()
	{
		// The ID and the display order both come from the connector's next valid values, so a new
		// standard sorts after the existing ones.
		CsFieldStandard fieldStandard = new CsFieldStandard(
				collectionServer.getCollectionServerConnector().getNextValidFieldStandardID(),
				collectionServer);

		fieldStandard.setDisplayOrder(collectionServer.getCollectionServerConnector().
				getNextValidFieldStandardDisplayOrder());

		collectionServer.addDataObject(fieldStandard);
	}

	/**
	 * Removes all specified <code>CsFieldStandards</code> from the collection
	 * server <code>ServerConnect</code>.
	 * @param removeFieldStandards All <code>CsFieldStandards</code> to remove.
	 */
	public void removeFieldStandards(Vector removeFieldStandards)
	{
		debugOut("Removing FieldStandards: " + removeFieldStandards);
		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected field standards?",
			"Delete Confirmation"))
		{
			for (int i = 0; i < removeFieldStandards.size(); i++)
				collectionServer.removeDataObject(
					(CsFieldStandard) removeFieldStandards.elementAt(i));

			fieldStandardsNode.updateInformationDisplay();
		}
	}

	/**
	 * Displays a dialog allowing the user to edit the specified
	 * <code>CsFieldStandard</code>.
	 * @param fieldStandard <code>CsFieldStandard</code> to edit.
	 */
	public void editFieldStandard(CsFieldStandard fieldStandard)
	{
		debugOut("Editing FieldStandard: " + fieldStandard);
		collectionServer.editDataObject(fieldStandard);
	}

	/**
	 * Creates a CsFieldStandardField to the collection server.
	 * @param fieldStandard <code>CsFieldStandard</code> to create a
	 * FieldStandardField for.
	 */
	public void createNewFieldStandardField(CsFieldStandard fieldStandard)
	{
		CsFieldStandardField newField = new CsFieldStandardField(collectionServer, fieldStandard,
			collectionServer.getCollectionServerConnector().getNextValidFieldStandardFieldID(fieldStandard));

		collectionServer.getCollectionServerConnector().getFieldStandardFieldHandler();

		// set select list Settings to none and we're done initializing
		newField.setSelectListSettings(CsFieldStandardField.SELECT_LIST_NONE);

		collectionServer.addDataObject(newField);
	}

	/**
	 * Removes all specified standard fields from the
	 * collection server <code>ServerConnect</code>.
	 * @param fieldStandardNode node to refresh afterwards.
	 * @param removeFieldStandardFields All standard fields to remove.
	 */
	public void removeFieldStandardFields(CsFieldStandardNode fieldStandardNode, Vector removeFieldStandardFields)
	{
		debugOut("Removing field standard fields.");
		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected standard fields?",
			"Delete Confirmation"))
		{
			for (int i = 0; i < removeFieldStandardFields.size(); i++)
				collectionServer.removeDataObject(
					(CsFieldStandardField) removeFieldStandardFields.elementAt(i));

			// Only the passed node is refreshed, so the caller must pass the node that owns the
			// removed fields.
			fieldStandardNode.updateInformationDisplay();
		}
	}

	/**
	 * Displays a dialog allowing the user to edit the specified
	 * CsFieldStandardField.
	 * @param fieldStandardField <code>CsFieldStandardField</code> to edit.
	 */
	public void editFieldStandardField(CsFieldStandardField fieldStandardField)
	{
		debugOut("Editing field standard field: " + fieldStandardField);
		collectionServer.editDataObject(fieldStandardField);
	}

	/**
	 * Opens the FieldStandardMapper for this CollectionServer.
	 */
	public void manageStandardFieldMappings()
	{
		collectionServer.manageStandardFieldMappings();
	}

	/**
	 * Creates a CollectionServerConnectionPool to the collection server.
	 */
	public void createNewConnectionPool()
	{
		collectionServer.addDataObject(
			new CollectionServerConnectionPool(
				collectionServer.getCollectionServerConnector().getNextValidConnectionPoolID(),
			 	collectionServer));
	}

	/**
	 * Removes all specified <code>CollectionServerConnectionPools</code> from
	 * the collection server.
	 * @param removeConnectionPools All <code>CollectionServerConnectionPools</code> to remove.
	 */
	public void removeConnectionPools(Vector removeConnectionPools)
	{
		debugOut("Removing ConnectionPools: " + removeConnectionPools);

		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected connection pools?",
			"Delete Confirmation"))
		{
			for (int i = 0; i < removeConnectionPools.size(); i++)
				collectionServer.removeDataObject(
					(CollectionServerConnectionPool) removeConnectionPools.elementAt(i));

			connectionPoolsNode.updateInformationDisplay();
		}
	}

	/**
	 * Displays a dialog allowing the user to edit the specified
	 * CollectionServerConnectionPool.
	 * @param connectionPool <code>CollectionServerConnectionPool</code> to edit.
	 */
	public void editConnectionPool(CollectionServerConnectionPool connectionPool)
	{
		debugOut("Editing ConnectionPool: " + connectionPool);
		collectionServer.editDataObject(connectionPool);
	}

	/**
	 * Creates a CollectionServerUserGroup for the specified
	 * collection within this CollectionServer.
	 * @param uniqueCollectionID ID of the collection the user group will
	 * belong to, or -1 for a personal collection server user group.
	 */
	public void createNewUserGroup(Integer uniqueCollectionID)
	{
		// -1 means a personal collection server user group, which has no owning collection. Any
		// other ID must have a collection node.
		if (uniqueCollectionID.equals(new Integer(-1)))
		{
			// it's a personal collection server user group - no collection
			collectionServer.addDataObject(
				new PersonalCollectionServerUserGroup(collectionServer.getCollectionServerConnector().getNextValidUserGroupID(),
				 									collectionServer));

		}
		else
		{
			CollectionNode collectionNode = (CollectionNode)
				collectionNodes.get(uniqueCollectionID);
			Collection collection = collectionNode.getCollection();

			collectionServer.addDataObject(
				new CollectionServerUserGroup(uniqueCollectionID,
					collectionServer.getCollectionServerConnector().
					getNextValidUserGroupID(), collection));
		}
	}

	/**
	 * Removes all specified <code>CollectionServerUserGroup</code> from the
	 * collection server or PersonalCollectionServer.
	 * @param removeUserGroups All <code>CollectionServerUserGroup</code> to remove.
	 */
	public void removeUserGroups(Vector removeUserGroups)
	{
		debugOut("Removing UserGroups: " + removeUserGroups);

		Iterator iter;
		CollectionNode collectionNode;
		HashSet collectionNodesToRefresh = new HashSet();

		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected user groups?",
			"Delete Confirmation"))
		{
			for (int i = 0; i < removeUserGroups.size(); i++)
			{
				collectionServer.removeDataObject((EditableDataObject)
					removeUserGroups.elementAt(i));

				// Collection groups refresh their collection's node. Any other type is recorded
				// under -1, which refreshes the personal collection user groups node.
				if (removeUserGroups.elementAt(i) instanceof CollectionServerUserGroup)
					collectionNodesToRefresh.add(((CollectionServerUserGroup)
											removeUserGroups.elementAt(i)).getUniqueCollectionID());
				else
					collectionNodesToRefresh.add(new Integer(-1));
			}

			iter = collectionNodesToRefresh.iterator();

			while (iter.hasNext())
			{
				Integer uniqueCollectionID = (Integer) iter.next();
				// -1 is routed to personalCollectionsUserGroupsNode, which fullRefresh creates
				// whether or not it is attached.
				if(!uniqueCollectionID.equals(new Integer(-1)))
				{
					collectionNode = getCollectionNode(uniqueCollectionID);

					if (collectionNode != null)
						collectionNode.userGroupsNode.updateInformationDisplay();
				}
				else
					personalCollectionsUserGroupsNode.updateInformationDisplay();
			}
		}
	}

	/**
	 * Displays a dialog allowing the user to edit the specified
	 * CollectionServerUserGroup.
	 * @param userGroup <code>CollectionServerUserGroup</code> to edit.
	 */
	public void editUserGroup(CollectionServerUserGroup userGroup)
	{
		debugOut("Editing UserGroup: " + userGroup);
		collectionServer.editDataObject(userGroup);
	}

	/**
	 * Displays a dialog allowing the user to edit the specified
	 * PersonalCollectionServerUserGroup.
	 * @param userGroup <code>PersonalCollectionServerUserGroup</code> to edit.
	 */
	public void editPersonalCollectionUserGroup(PersonalCollectionServerUserGroup userGroup)
	{
		debugOut("Editing UserGroup: " + userGroup);
		collectionServer.editDataObject(userGroup);
	}

	/**
	 * Creates a CsMediaGroup for the specified collectionID with this
	 * CollectionServer.
	 * @param uniqueCollectionID ID of the collection the MediaGroup will belong to.
	 */
	public void createNewMediaGroup(Integer uniqueCollectionID)
	{
		collectionServer.addDataObject(
			new CsMediaGroup(uniqueCollectionID,
				collectionServer.getCollectionServerConnector().getNextValidMediaGroupID(),
				collectionServer));
	}

	/**
	 * Removes all specified <code>CsMediaGroup</code> from the collection
	 * server <code>ServerConnect</code>.
	 * @param uniqueCollectionID id of the media group's owner
	 * @param removeMediaGroups All <code>CsMediaGroup</code> to remove.
	 */
	public void removeMediaGroups(Integer uniqueCollectionID, Vector removeMediaGroups)
	{
		debugOut("Removing MediaGroups: " + removeMediaGroups);
		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected groups?",
			"Delete Confirmation"))
		{
			for (int i = 0; i < removeMediaGroups.size(); i++)
				collectionServer.removeDataObject(
					(CsMediaGroup) removeMediaGroups.elementAt(i));

			// All removed groups are assumed to belong to uniqueCollectionID, and that collection
			// must have a node.
			CollectionNode collectionNode = (CollectionNode) collectionNodes.get(uniqueCollectionID);
			collectionNode.mediaGroupsNode.updateInformationDisplay();
		}
	}

	/**
	 * Displays a dialog allowing the user to edit the specified
	 * CsMediaGroup.
	 * @param mediaGroup <code>CsMediaGroup</code> to edit.
	 */
	public void editMediaGroup(CsMediaGroup mediaGroup)
	{
		debugOut("Editing MediaGroup: " + mediaGroup);

		// The server's copy of the media group is edited, not the object that was passed in.
		CsMediaGroup mgroup = collectionServer.getMediaGroup(mediaGroup);
		collectionServer.editDataObject(mgroup);
	}

	/**
	 * Opens the SetIndexer management for the specified collection.
	 * @param uniqueCollectionID <code>Integer</code> ID of the collection.
	 */
	public void manageSetIndexer(Integer uniqueCollectionID)
	{
		collectionServer.manageSetIndexer(uniqueCollectionID);
	}

	/**
	 * Displays a dialog allowing the user to edit SetIndexer configuration data.
	 * @param uniqueCollectionID <code>Integer</code> ID of the collection whose
	 *        SetIndexer configuration to edit.
	 */
	public void editInvokeIndexer(Integer uniqueCollectionID)
	{
		collectionServer.editInvokeIndexer(uniqueCollectionID);
	}

	/**
	 * Creates a CcLpsData within the
	 * CollectionServer.
	 */
	public void createNewLpsData()
	{
		CcLpsData lpsData = new CcLpsData(
				collectionServer,
				collectionServer.getCollectionServerConnector().getNextValidLpsDataID());
		collectionServer.addDataObject(lpsData);
	}

	/**
	 * Removes all specified <code>CcLpsData</code> from the collection
	 * server <code>ServerConnect</code>.
	 * @param removeLpsData All <code>CcLpsData</code> to remove.
	 */
	public void removeLpsData(Vector removeLpsData)
	{
		debugOut("Removing LPS Data: " + removeLpsData);
		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected LPS data entries?",
			"Delete Confirmation"))
		{
			for (int i = 0; i < removeLpsData.size(); i++)
				collectionServer.removeDataObject(
					(CcLpsData) removeLpsData.elementAt(i));

			lpsDataNode.updateInformationDisplay();
		}
	}

	/**
	 * Displays a dialog allowing the user to edit the specified
	 * <code>CcLpsData</code>.
	 * @param lpsData <code>CcLpsData</code> to edit.
	 */
	public void editLpsData(CcLpsData lpsData)
	{
		debugOut("Editing LPS Data: " + lpsData);
		collectionServer.editDataObject(lpsData);
	}

	/**
	 * Creates a CcSpsData within the
	 * CollectionServer.
	 */
	public void createNewSpsData()
	{
		CcSpsData spsData = new CcSpsData(
				collectionServer.getCollectionServerConnector().getValidSpsNumber(),
				collectionServer);
		collectionServer.addDataObject(spsData);
	}

	/**
	 * Removes all specified <code>CcSpsData</code> from the collection
	 * server <code>ServerConnect</code>.
	 * @param removeSpsData All <code>CcSpsData</code> to remove.
	 */
	public void removeSpsData(Vector removeSpsData)
	{
		debugOut("Removing SPS Data: " + removeSpsData);
		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected SPS data entries?",
			"Delete Confirmation"))
		{
			for (int i = 0; i < removeSpsData.size(); i++)
				collectionServer.removeDataObject(
					(CcSpsData) removeSpsData.elementAt(i));

			spsDataNode.updateInformationDisplay();
		}
	}

	/**
	 * Displays a dialog allowing the user to edit the specified
	 * <code>CcSpsData</code>.
	 * @param spsData <code>CcSpsData</code> to edit.
	 */
	public void editSpsData(CcSpsData spsData)
	{
		debugOut("Editing SPS Data: " + spsData);
		collectionServer.editDataObject(spsData);
	}

	/**
	 * Creates a CcStopWord within the
	 * CollectionServer.
	 */
	public void createNewStopWord()
	{
		CcStopWord stopWord = new CcStopWord(
				collectionServer.getCollectionServerConnector().getNextValidStopWordID(),
				collectionServer);
		collectionServer.addDataObject(stopWord);
	}

	/**
	 * Removes all specified <code>CcStopWord</code> from the collection
	 * server <code>ServerConnect</code>.
	 * @param removeStopWords All <code>CcStopWord</code> to remove.
	 */
	public void removeStopWords(Vector removeStopWords)
	{
		debugOut("Removing stop words: " + removeStopWords);
		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected stop words?",
			"Delete Confirmation"))
		{
			for (int i = 0; i < removeStopWords.size(); i++)
				collectionServer.removeDataObject(
					(CcStopWord) removeStopWords.elementAt(i));

			stopListNode.updateInformationDisplay();
		}
	}

	/**
	 * Displays a dialog allowing the user to edit the specified
	 * <code>CcStopWord</code>.
	 * @param stopWord <code>CcStopWord</code> to edit.
	 */
	public void editStopWord(CcStopWord stopWord)
	{
		debugOut("Editing stop word: " + stopWord);
		collectionServer.editDataObject(stopWord);
	}

	/**
	 * Creates a CcTableRecord for the specified collectionID
	 * @param uniqueCollectionID ID of the collection the TableRecord will belong to.
	 */
	public void createNewTableRecord(Integer uniqueCollectionID)
	{
		// The collection must have a node, so its VCID must have been "NA" at the last refresh.
		Collection collection = getCollectionNode(uniqueCollectionID).
			getCollection();
		collectionServer.addDataObject(
			new CcTableRecord(
				collection,
				collectionServer.getCollectionServerConnector().getNextValidTableRecordID()));
	}

	/**
	 * Removes all specified <code>CcTableRecord</code> from the collection
	 * server <code>ServerConnect</code>.
	 * @param removeTableRecords All <code>CcTableRecord</code> to remove.
	 */
	public void removeTableRecords(Vector removeTableRecords)
	{
		debugOut("Removing table records: " + removeTableRecords);

		CcTableRecord tableRecord;
		HashSet collectionNodesToRefresh = new HashSet();

		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected table records?",
			"Delete Confirmation"))
		{
			for (int i = 0; i < removeTableRecords.size(); i++)
			{
				tableRecord = (CcTableRecord) removeTableRecords.elementAt(i);
				collectionServer.removeDataObject(tableRecord);

				collectionNodesToRefresh.add(
					tableRecord.getCollection().getUniqueCollectionID());
			}

			Iterator iter = collectionNodesToRefresh.iterator();

			while (iter.hasNext())
			{
				Integer uniqueCollectionID = (Integer) iter.next();
				// Each removed record's collection must still have a node, or the refresh cannot
				// proceed.
				CollectionNode collectionNode = getCollectionNode(uniqueCollectionID);

				collectionNode.tableRecordsNode.updateInformationDisplay();
			}
		}
	}

	/**
	 * Displays a dialog allowing the user to edit the specified
	 * <code>CcTableRecord</code>.
	 * @param tableRecord <code>CcTableRecord</code> to edit.
	 */
	public void editTableRecord(CcTableRecord tableRecord)
	{
		debugOut("Editing table record: " + tableRecord);
		collectionServer.editDataObject(tableRecord);
	}

	/**
	 *  Create a new MPD data object for the server.
	 *
	 * @param uniqueCollectionID Integer
	 */
	public void createNewMpd(Integer uniqueCollectionID)
	{
		// The level data is fetched with argument -1, while groups, fields and level fields are
		// fetched per collection.
		Vector mpdLevels = ((CollectionServerConnector) collectionServer.
				getServerConnector()).getMpdLevelData( -1);
		Vector mpdGroups = ((CollectionServerConnector) collectionServer.
				getServerConnector()).getMpdGroupList(uniqueCollectionID);
		Vector mpdFields = ((CollectionServerConnector) collectionServer.
				getServerConnector()).getMpdFieldList(uniqueCollectionID);
		Vector mpdLevelFields = ((CollectionServerConnector) collectionServer.
				getServerConnector()).getMpdLevelFieldList(uniqueCollectionID);

		CollectionNode collectionNode = (CollectionNode) collectionNodes.get(
				uniqueCollectionID);

		// The MPD ID comes from the connector's next valid MPD ID.
		CsMpd data = new CsMpd(
				uniqueCollectionID,
				((CollectionServerConnector) collectionServer.
				getServerConnector()).getNextValidMpdId(),
				collectionNode.getCollection(),
				mpdLevels,
				mpdGroups,
				mpdFields,
				mpdLevelFields);

		collectionServer.addDataObject(data);
		// The collection's MPD node is refreshed right after adding the MPD, so its count updates.
		collectionNode.mpdNode.updateInformationDisplay();
	}

	/**
	 * Removes all selected MPD data objects.
	 *
	 * @param removeMpds All Mpd data objects.
	 */
	public void removeMpd(Vector removeMpds)
	{
		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected mpd records?",
			"Delete Confirmation"))
		{
			Set collectionNodesToRefresh = new HashSet();
			for (int i = 0; i < removeMpds.size(); i++)
			{
				collectionServer.removeDataObject( (CsMpd) removeMpds.elementAt(
					i));
				collectionNodesToRefresh.add(
					((CsMpd) removeMpds.elementAt(i)).getUniqueCollectionID());
			}

			Iterator iter = collectionNodesToRefresh.iterator();

			while (iter.hasNext())
			{
				// Each removed MPD's collection must have a node.
				CollectionNode collectionNode = (CollectionNode)
					collectionNodes.get( (Integer) iter.next());

				collectionNode.mpdNode.updateInformationDisplay();
			}
		}

	}

	/**
	 * Display the edit dialog for the passed in CsMpd.
	 *
	 * @param mpd CsMpd
	 */
	public void editMpd(CsMpd mpd)
	{
		// The edit dialog runs first, then the MPD node count is refreshed.
		collectionServer.editDataObject(mpd);
		CollectionNode collectionNode = (CollectionNode) collectionNodes.get(
			mpd.getUniqueCollectionID());
		// update the count on the mpd main node
		collectionNode.mpdNode.updateInformationDisplay();
	}

	/**
	 * Create a new CsMpdTemplate (aka mpdt) and hand it to the
	 * collection server.
	 *
	 * @param uniqueCollectionID Integer
	 */
	public void createNewMpdTemplate(Integer uniqueCollectionID)
	{
		Vector mpdLevels = ((CollectionServerConnector) collectionServer.
				getServerConnector()).getMpdLevelData( -1);
		Vector mpdGroups = ((CollectionServerConnector) collectionServer.
				getServerConnector()).getMpdGroupList(uniqueCollectionID);
		Vector mpdFields = ((CollectionServerConnector) collectionServer.
				getServerConnector()).getMpdFieldList(uniqueCollectionID);
		Vector mpdLevelFields = ((CollectionServerConnector) collectionServer.
				getServerConnector()).getMpdLevelFieldList(uniqueCollectionID);

		CollectionNode collectionNode = (CollectionNode) collectionNodes.get(
				uniqueCollectionID);

		// Templates share the MPD ID sequence with MPD records.
		CsMpdTemplate data = new CsMpdTemplate(
				uniqueCollectionID,
				((CollectionServerConnector) collectionServer.
				getServerConnector()).getNextValidMpdId(),
				collectionNode.getCollection(),
				mpdLevels,
				mpdGroups,
				mpdFields,
				mpdLevelFields);

		// Templates go through addmpdtDataObject rather than addDataObject.
		collectionServer.addmpdtDataObject(data);
		collectionNode.mpdNode.updateInformationDisplay();
	}

	/**
	 * Create a new media batch for the collection.
	 *
	 * @param uniqueCollectionID Integer
	 */
	public void createNewMediaBatch(Integer uniqueCollectionID)
	{
		Collection collection = getCollectionNode(uniqueCollectionID).
			getCollection();

		collectionServer.addDataObject(
			new CcMediaBatch(
				uniqueCollectionID,
				collectionServer.getCollectionServerConnector().getNextMediaBatchID(),
				collection));
	}

	/**
	 * delete all of the selected CcMediaBatches
	 *
	 * @param removeBatches All selected mediabatches to delete.
	 */
	public void deleteMediaBatches(Vector removeBatches)
	{
		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected media batches?",
			"Delete Confirmation"))
		{
			Set collectionNodesToRefresh = new HashSet();
			for (int i = 0; i < removeBatches.size(); i++)
			{
				CcMediaBatch mediaBatch = (CcMediaBatch) removeBatches.get(i);
				collectionServer.removeDataObject(mediaBatch);
				collectionNodesToRefresh.add(
					mediaBatch.getUniqueCollectionID());
			}

			Iterator iter = collectionNodesToRefresh.iterator();

			while (iter.hasNext())
			{
				CollectionNode collectionNode = getCollectionNode( (
					Integer) iter.next());

				// Each removed batch's collection must have a node.
				collectionNode.mediaBatchesNode.updateInformationDisplay();
			}
		}
	}

	/**
	 * Creates a CcMedeEntityField for the CatalogTemplate with the specified
	 * CatalogTemplateID.
	 * @param templateID <code>Integer</code> ID of the CatalogTemplate the
	 * newly created CcMedeEntityField will belong to.
	 */
	public void createNewEntityField(Integer templateID)
	{
		// New entity fields start with both numeric arguments set to 0.
		CcMedeEntityField field = new CcMedeEntityField(0, 0,
			getCatalogTemplateNode(templateID).getTemplate());
		collectionServer.addDataObject(field);
	}

	/**
	 * Removes all specified <code>CcMedeEntityFields</code> from the
	 * collection server.
	 * @param removeFields All <code>CcMedeEntityFields</code> to remove.
	 */
	public void removeEntityFields(Vector removeFields) {
		debugOut("Removing Record fields: " + removeFields);

		Set templateSet = new HashSet();
		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected record fields?",
			"Delete Confirmation"))
		{
			for (int i = 0; i < removeFields.size(); i++)
			{
				CcMedeEntityField field = (CcMedeEntityField) removeFields.
						elementAt(i);
				collectionServer.removeDataObject(field);
				templateSet.add(field.getTemplate().getTemplateID());
			}

			for (Iterator i = templateSet.iterator(); i.hasNext(); ) {
				Integer templateID = (Integer) i.next();
				getCatalogTemplateNode(templateID).entityFieldsNode.
						updateInformationDisplay();
			}
		}
	}

	/**
	 * Displays a dialog allowing the user to edit the specified
	 * <code>CcMedeEntityField</code>.
	 * @param field <code>CcMedeEntityField</code> to edit.
	 */
	public void editEntityField(CcMedeEntityField field)
	{
		debugOut("Editing Record Field: " + field);
		collectionServer.editDataObject(field);
	}

	/**
	 * Display's a dialog allowing the user to edit the specified
	 * <code>CsMeasurementToolSettings</code>.
	 *
	 * @param settings CsMeasurementToolSettings
	 */
	public void editMeasurementToolSettings(CsMeasurementToolSettings settings) {
		debugOut("Editing Measurement Tool Settings: " + settings);
		collectionServer.editDataObject(settings);
	}

	/**
	 * Display's a dialog allowing the user to edit the specified
	 * <code>CsMaxIDs</code>.
	 *
	 * @param maxIDs CsMaxIDs
	 */
	public void editMaxIDs(CsMaxIDs maxIDs) {
		debugOut("Editing Max IDs: " + maxIDs);
		collectionServer.editDataObject(maxIDs);
	}

	/**
	 * Display a dialog allowing the user to edit the specified <code>CcMedeProfile</code>
	 *
	 * @param profile CcMedeProfile
	 */
	public void editProfileMede(CcMedeProfile profile) {
		debugOut("Editing profile (Inscribe): " + profile);
		collectionServer.editDataObject(profile);
	}

	/**
	 * Displays a dialog allowing the user to edit the specified
	 * <code>CcMedeApprovalLevels</code>.
	 * @param levels <code>CcMedeApprovalLevels</code> to edit.
	 */
	public void editMedeApprovalLevels(CcMedeApprovalLevels levels) {
		debugOut("Editing Inscribe approval levels: " + levels);
		collectionServer.editDataObject(levels);
	}

	/**
	 * Creates a CcMedeEntityType for the CatalogTemplate with the specified
	 * CatalogTemplateID.
	 * @param templateID <code>Integer</code> ID of the CatalogTemplate the
	 * newly created CcMedeEntityType will belong to.
	 */
	public void createNewMedeEntityType(Integer templateID)
	{
		CatalogTemplate template = getCatalogTemplateNode(templateID).getTemplate();
		CollectionServerConnector connector = collectionServer.getCollectionServerConnector();
		// The new record type receives the connector's currently unmapped field groups.
		CcMedeEntityType medeType =
				new CcMedeEntityType(connector.getNextValidMedeEntityTypeID(),
					template,
					connector.getUnmappedFieldGroups());

		collectionServer.addDataObject(medeType);
	}

	/**
	 * Removes all specified <code>CcMedeEntityTypes</code> from the
	 * collection server.
	 * @param removeTypes All <code>CcMedeEntityTypes</code> to remove.
	 */
	public void removeEntityTypes(Vector removeTypes) {
		debugOut("Removing Record Types: " + removeTypes);

		Set templateSet = new HashSet();
		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected record types?",
			"Delete Confirmation"))
		{
			for (int i = 0; i < removeTypes.size(); i++) {
				CcMedeEntityType type = (CcMedeEntityType) removeTypes.elementAt(i);
				collectionServer.removeDataObject(type);
				templateSet.add(type.getTemplate().getTemplateID());
			}

			for (Iterator i = templateSet.iterator(); i.hasNext(); ) {
				Integer templateID = (Integer) i.next();
				getCatalogTemplateNode(templateID).medeEntityTypesNode.
						updateInformationDisplay();
			}
		}
	}

	/**
	 * Displays a dialog allowing the user to edit the specified
	 * <code>CcMedeEntityType</code>.
	 * @param type <code>CcMedeEntityType</code> to edit.
	 */
	public void editEntityType(CcMedeEntityType type) {
		debugOut("Editing Record Type: " + type);
		collectionServer.editDataObject(type);
	}

	/**
	 * Creates a CcMedeEntityRelationship for the CatalogTemplate with the specified
	 * CatalogTemplateID.
	 * @param templateID <code>Integer</code> ID of the CatalogTemplate the
	 * newly created CcMedeEntityRelationship will belong to.
	 */
	public void createNewMedeEntityRelationship(Integer templateID)
	{
		CatalogTemplate template = getCatalogTemplateNode(templateID).getTemplate();
		// New relationships start with both numeric arguments set to 0 and hold the connector.
		CcMedeEntityRelationship relationship =
				new CcMedeEntityRelationship(collectionServer.getCollectionServerConnector(),
					0, 0, template);

		collectionServer.addDataObject(relationship);
	}

	/**
	 * Removes all specified <code>CcMedeEntityRelationships</code> from the
	 * collection server.
	 * @param removeRelationships All <code>CcMedeEntityRelationships</code> to remove.
	 */
	public void removeEntityRelationships(Vector removeRelationships)
	{
		debugOut("Removing Record Relationships: " + removeRelationships);
		Set templateSet = new HashSet();
		if (insightAdministrator.showYesNoConfirmDialog(
			"Are you sure you want to delete the selected record relationships?",
			"Delete Confirmation"))
		{
			for (int i = 0; i < removeRelationships.size(); i++)
			{
				CcMedeEntityRelationship relationship =
						(CcMedeEntityRelationship) removeRelationships.elementAt(i);
				collectionServer.removeDataObject(relationship);
				templateSet.add(relationship.getTemplate().getTemplateID());
			}

			for (Iterator i = templateSet.iterator(); i.hasNext(); )
			{
				Integer templateID = (Integer) i.next();
				getCatalogTemplateNode(templateID).medeEntityRelationshipsNode.
						updateInformationDisplay();
			}
		}
	}

	/**
	 * Displays a dialog allowing the user to edit the specified
	 * <code>CcMedeEntityRelationship</code>.
	 * @param relationship <code>CcMedeEntityRelationship</code> to edit.
	 */
	public void editEntityRelationship(CcMedeEntityRelationship relationship)
	{
		debugOut("Editing Record Relationship: " + relationship);
		collectionServer.editDataObject(relationship);
	}

	/**
	 * Check if a collection server is a PC collection server or not.
	 *
	 * @return boolean
	 */
	public boolean isPersonalCollectionServer()
		{
			return isPersonalCollectionServer;
		}

//
//  Debug methods.
//

	/**
	 * Sends the passed in debug message to Debug.debugOut(),
	 * prepended with "CollectionServerNode: ".
	 * @param message <code>String</code> debug message.
	 */
	public static void debugOut(String message)
	{
		// Messages without an explicit level are logged at level 2.
		debugOut(message, Debug.MEDIUM);
	}

	/**
	 * Sends the passed in debug message to Debug.debugOut() at the passed in
	 * debug level, prepended with "CollectionServerNode: ".
	 * @param message <code>String</code> debug message.
	 * @param level <code>int</code> debug level.
	 */
	public static void debugOut(String message, int level)
	{
		Debug.debugOut("CollectionServerNode: " + message, level);
	}
}
