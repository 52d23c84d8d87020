package com.talrabex.insight.admin.collserver;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.AdminAccountsNode;
import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditDialog;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.SaveCancelDialog;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfiguration;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfigurationNode;
import com.talrabex.insight.admin.collserver.field.CollectionServerField;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldGroup;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldGroupsNode;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldNode;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldRecordHandler;
import com.talrabex.insight.admin.collserver.fieldstd.CsFieldStandard;
import com.talrabex.insight.admin.collserver.fieldstd.CsFieldStandardField;
import com.talrabex.insight.admin.collserver.fieldstd.CsFieldStandardNode;
import com.talrabex.insight.admin.collserver.fieldstd.CsFieldStandardsNode;
import com.talrabex.insight.admin.collserver.indexer.CsTasksInvokeIndexerNode;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeApprovalLevels;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeApprovalLevelsNode;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeEntityField;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeEntityFieldsNode;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeEntityRelationship;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeEntityRelationshipsNode;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeEntityType;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeEntityTypesNode;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeNode;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeProfile;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeProfileNode;
import com.talrabex.insight.admin.collserver.join.CcJoinsNode;
import com.talrabex.insight.admin.collserver.lps.CcLpsData;
import com.talrabex.insight.admin.collserver.lps.CcLpsDataNode;
import com.talrabex.insight.admin.collserver.maxid.CsMaxIDs;
import com.talrabex.insight.admin.collserver.maxid.CsMaxIDsNode;
import com.talrabex.insight.admin.collserver.measurement.CsMeasurementToolSettings;
import com.talrabex.insight.admin.collserver.measurement.CsMeasurementToolSettingsNode;
import com.talrabex.insight.admin.collserver.mediacreation.CcMediaBatch;
import com.talrabex.insight.admin.collserver.mediacreation.CcMediaBatchesNode;
import com.talrabex.insight.admin.collserver.mediacreation.CsMediaGroup;
import com.talrabex.insight.admin.collserver.mediacreation.CsMediaGroupsNode;
import com.talrabex.insight.admin.collserver.mpd.CsMpd;
import com.talrabex.insight.admin.collserver.mpd.CsMpdNode;
import com.talrabex.insight.admin.collserver.mpd.CsMpdTemplate;
import com.talrabex.insight.admin.collserver.objectmediamap.CcObjectMediaMapNode;
import com.talrabex.insight.admin.collserver.profile.CollectionServerProfile;
import com.talrabex.insight.admin.collserver.profile.CollectionServerProfileNode;
import com.talrabex.insight.admin.collserver.sps.CcSpsData;
import com.talrabex.insight.admin.collserver.sps.CcSpsDataNode;
import com.talrabex.insight.admin.collserver.stoplist.CcStopListNode;
import com.talrabex.insight.admin.collserver.stoplist.CcStopWord;
import com.talrabex.insight.admin.collserver.table.CcTableRecord;
import com.talrabex.insight.admin.collserver.table.CcTableRecordsNode;
import com.talrabex.insight.admin.collserver.task.CsTasksNode;
import com.talrabex.insight.admin.collserver.usergroup.CollectionServerConnectionPool;
import com.talrabex.insight.admin.collserver.usergroup.CollectionServerConnectionPoolsNode;
import com.talrabex.insight.admin.collserver.usergroup.CollectionServerUserGroup;
import com.talrabex.insight.admin.collserver.usergroup.CollectionServerUserGroupsNode;
import com.talrabex.insight.admin.collserver.vocab.CsVocabulariesNode;
import com.talrabex.insight.admin.userserver.UserServerConnectEditComponent;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.tree.TreeNode;

/**
 * Client-side class that represents the 'Collection Server' node.  Also provides overall control to
 * the Collection Server's node tree.
 */
public class CollectionServerNode extends AdministeredServerNode
{
	/** Command string for creating a new configuration. */
	public static final String COMMAND_NEW_CONFIGURATION = "New Configuration Command";
	/** Command string for deleting a configuration. */
	public static final String COMMAND_DELETE_CONFIGURATION = "Delete Configuration Command";
	/** Command string for editing a configuration. */
	public static final String COMMAND_EDIT_CONFIGURATION = "Edit Configuration Command";

	/** Command string for creating a new profile. */
	public static final String COMMAND_NEW_PROFILE = "New Profile Command";
	/** Command string for deleting a profile. */
	public static final String COMMAND_DELETE_PROFILE = "Delete Profile Command";
	/** Command string for editing a profile. */
	public static final String COMMAND_EDIT_PROFILE = "Edit Profile Command";

	/** Command string for creating a new field standard. */
	public static final String COMMAND_NEW_FIELD_STANDARD = "New Field Standard Command";
	/** Command string for deleting a field standard. */
	public static final String COMMAND_DELETE_FIELD_STANDARD = "Delete Field Standard Command";
	/** Command string for editing a field standard. */
	public static final String COMMAND_EDIT_FIELD_STANDARD = "Edit Field Standard Command";

	/** Command string for creating a new field standard field. */
	public static final String COMMAND_NEW_FIELD_STANDARD_FIELD = "New-field-standard-field";
	/** Command string for deleting a field standard field. */
	public static final String COMMAND_DELETE_FIELD_STANDARD_FIELD = "Delete-field-standard-field";
	/** Command string for editing a field standard field. */
	public static final String COMMAND_EDIT_FIELD_STANDARD_FIELD = "Edit-field-standard-field";

	/** Command string for mapping standard fields. */
	public static final String COMMAND_MAP_STANDARD_FIELDS = "Editmap-field-standard-fields";

	/** Command string for creating a new connection pool. */
	public static final String COMMAND_NEW_CONNECTION_POOL = "New Connection Pool Command";
	/** Command string for deleting a connection pool. */
	public static final String COMMAND_DELETE_CONNECTION_POOL = "Delete Connection Pool Command";
	/** Command string for editing a connection pool. */
	public static final String COMMAND_EDIT_CONNECTION_POOL = "Edit Connection Pool Command";

	/** Command string for creating a new user group. */
	public static final String COMMAND_NEW_USER_GROUP = "New User Group Command";
	/** Command string for deleting a user group. */
	public static final String COMMAND_DELETE_USER_GROUP = "Delete User Group Command";
	/** Command string for editing a user group. */
	public static final String COMMAND_EDIT_USER_GROUP = "Edit User Group Command";

	/** Command string for creating a new media group. */
	public static final String COMMAND_NEW_MEDIA_GROUP = "New Media Group Command";
	/** Command string for deleting a media group. */
	public static final String COMMAND_DELETE_MEDIA_GROUP = "Delete Media Group Command";
	/** Command string for editing a media group. */
	public static final String COMMAND_EDIT_MEDIA_GROUP = "Edit Media Group Command";

	/** Command string for creating a new field. */
	public static final String COMMAND_NEW_FIELD = "New Field Command";
	/** Command string for deleting a field. */
	public static final String COMMAND_DELETE_FIELD = "Delete Field Command";
	/** Command string for editing a field. */
	public static final String COMMAND_EDIT_FIELD = "Edit Field Command";

	/** Command string for creating a new field group. */
	public static final String COMMAND_NEW_FIELD_GROUP = "New Field Group Command";
	/** Command string for deleting a field group. */
	public static final String COMMAND_DELETE_FIELD_GROUP = "Delete Field Group Command";
	/** Command string for editing a field group. */
	public static final String COMMAND_EDIT_FIELD_GROUP = "Edit Field Group Command";

	/** Command string for creating a new vocabulary value. */
	public static final String COMMAND_NEW_VOCAB_VALUE = "New Vocab Value Command";
	/** Command string for deleting a vocabulary value. */
	public static final String COMMAND_DELETE_VOCAB_VALUE = "Delete Vocab Value Command";
	/** Command string for editing a vocabulary value. */
	public static final String COMMAND_EDIT_VOCAB_VALUE = "Edit Vocab Value Command";

	/** Command string for creating a new LPS data entry. */
	public static final String COMMAND_NEW_LPS_DATA = "New LPS Data Command";
	/** Command string for deleting a LPS data entry. */
	public static final String COMMAND_DELETE_LPS_DATA = "Delete LPS Data Command";
	/** Command string for editing a LPS data entry. */
	public static final String COMMAND_EDIT_LPS_DATA = "Edit LPS Data Command";

	/** Command string for creating a new SPS data entry. */
	public static final String COMMAND_NEW_SPS_DATA = "New SPS Data Command";
	/** Command string for deleting a SPS data entry. */
	public static final String COMMAND_DELETE_SPS_DATA = "Delete SPS Data Command";
	/** Command string for editing a SPS data entry. */
	public static final String COMMAND_EDIT_SPS_DATA = "Edit SPS Data Command";

	/** Command string for creating a new stop word. */
	public static final String COMMAND_NEW_STOP_WORD = "New Stop Word Command";
	/** Command string for deleting a stop word. */
	public static final String COMMAND_DELETE_STOP_WORD = "Delete Stop Word Command";
	/** Command string for editing a stop word. */
	public static final String COMMAND_EDIT_STOP_WORD = "Edit Stop Word Command";

	/** Command string for creating a new table record. */
	public static final String COMMAND_NEW_TABLE_RECORD = "New Table Record Command";
	/** Command string for deleting a table record. */
	public static final String COMMAND_DELETE_TABLE_RECORD = "Delete Table Record Command";
	/** Command string for editing a table record. */
	public static final String COMMAND_EDIT_TABLE_RECORD = "Edit Table Record Command";

	/** Command string for creating a new mpd record. */
	public static final String COMMAND_NEW_MPD = "New Mpd Command";
	/** Command string for deleting a mpd record. */
	public static final String COMMAND_DELETE_MPD = "Delete Mpd Command";
	/** Command string for editing a mpd record. */
	public static final String COMMAND_EDIT_MPD = "Edit Mpd Command";

	/** Command string for creating a new mpdt record. */
	public static final String COMMAND_NEW_MPDT = "New Mpdt Command";

	/** Command string for creating a new media batch task. */
	public static final String COMMAND_NEW_MEDIA_BATCH = "New-media-batch";

	/** Command string for editing a media batch task. */
	public static final String COMMAND_EDIT_MEDIA_BATCH = "Edit-media-batch";

	/** Command string for deleting a media batch task. */
	public static final String COMMAND_DELETE_MEDIA_BATCH = "Delete-media-batch";

	/** Command string for editing a measurement tool setting. */
	public static final String COMMAND_EDIT_MEASUREMENT_TOOL_SETTINGS = "Edit-measurement-tool-settings";

	/** Command string for editing max ids. */
	public static final String COMMAND_EDIT_MAX_IDS = "Edit-max-ids";

	/** Command string for opening a task. */
	public static final String COMMAND_OPEN_TASK = "Open Task Command";
	/** Command string for creating a new task. */
	public static final String COMMAND_NEW_TASK = "New Task Command";
	/** Command string for deleting a task. */
	public static final String COMMAND_DELETE_TASK = "Delete Task Command";
	/** Command string for editing a task. */
	public static final String COMMAND_EDIT_TASK = "Edit Task Command";

	/** Command string for editing a Set Indexer task. */
	public static final String COMMAND_EDIT_TASK_SET_INDEXER = "Edit set-indexer";

	/** Command string for editing an Invoke Indexer task. */
	public static final String COMMAND_EDIT_TASK_INVOKE_INDEXER = "Edit invoke-indexer";

	/** Command string for editing an Image Creation task. */
	public static final String COMMAND_EDIT_TASK_IMAGE_CREATION = "Edit Task Image Creation";

	/** Command string for editing a Map Objects Images task. */
	public static final String COMMAND_EDIT_TASK_OBJECT_IMAGE_MAP = "Edit-map-objects-images";

	/** Command string for editing an Insight Joins task. */
	public static final String COMMAND_EDIT_TASK_INSIGHT_JOINS = "Edit-insight-joins";

	/** Command string for editing an InScribe Joins task. */
	public static final String COMMAND_EDIT_TASK_INSCRIBE_JOINS = "Edit-inscribe-joins";

	/** Command string for creating new InScribe entity field. */
	public static final String COMMAND_NEW_ENTITY_FIELD = "New Entity Field Command";

	/** Command string for deleting a InScribe entity field. */
	public static final String COMMAND_DELETE_ENTITY_FIELD = "Delete Entity Field Command";

	/** Command string for editing InScribe entity field. */
	public static final String COMMAND_EDIT_ENTITY_FIELD = "Edit Entity Field Command";

	/** Command string for creating a new InScribe profile. */
	public static final String COMMAND_NEW_PROFILE_MEDE = "New MEDE Profile Command";
	/** Command string for deleting a InScribe profile. */
	public static final String COMMAND_DELETE_PROFILE_MEDE = "Delete MEDE Profile Command";
	/** Command string for editing a InScribe profile. */
	public static final String COMMAND_EDIT_PROFILE_MEDE = "Edit MEDE Profile Command";

	/** Command string for editing InScribe approval levels. */
	public static final String COMMAND_EDIT_MEDE_APPROVAL_LEVELS =
		"Edit MEDE Approval Levels Command";

	/** Command string for creating a new InScribe entity type. */
	public static final String COMMAND_NEW_ENTITY_TYPE = "New Entity Type Command";
	/** Command string for deleting a InScribe entity type. */
	public static final String COMMAND_DELETE_ENTITY_TYPE = "Delete Entity Type Command";
	/** Command string for editing a InScribe entity type. */
	public static final String COMMAND_EDIT_ENTITY_TYPE = "Edit Entity Type Command";

	/** Command string for creating a new InScribe entity relationship. */
	public static final String COMMAND_NEW_ENTITY_RELATIONSHIP = "New Entity Relationship Command";
	/** Command string for deleting a InScribe entity relationship. */
	public static final String COMMAND_DELETE_ENTITY_RELATIONSHIP =
		"Delete Entity Relationship Command";
	/** Command string for editing a InScribe entity relationship. */
	public static final String COMMAND_EDIT_ENTITY_RELATIONSHIP = "Edit Entity Relationship Command";

	/** Mode for editing Insight joins. */
	public static final int JOIN_MODE_INSIGHT = 1;

	/** Mode for editing InScribe joins. */
	public static final int JOIN_MODE_INSCRIBE = 2;

	/** Server version where mpd functionality was added. */
	public static final float MIN_SERVER_VERSION_MPD = 3.5f;

	/** Server version where vocabularies node was removed from server. */
	public static final float MIN_SERVER_VERSION_VOCABULARIES = 3.5f;

	/**
	 * This is set once in the constructor and used for every server call this node makes.
	 */
	protected CollectionServer collectionServer = null;

	/** CollectionServerConfiguration node child. */
	public CollectionServerConfigurationNode configurationsNode = null;
	/** CollectionServerProfile node child. */
	public CollectionServerProfileNode profileNode = null;
	/** CsFieldStandard node child. */
	public CsFieldStandardsNode fieldStandardsNode = null;
	/** CollectionServerConnectionPool node child. */
	public CollectionServerConnectionPoolsNode connectionPoolsNode = null;
	/** CollectionServerUserGroups node child. */
	public CollectionServerUserGroupsNode userGroupsNode = null;
	/** MediaGroup node child. */
	public CsMediaGroupsNode mediaGroupsNode = null;
	/** CollectionServerField node child. */
	public CollectionServerFieldNode fieldNode = null;
	/** CollectionServerFieldGroup node child. */
	public CollectionServerFieldGroupsNode fieldGroupsNode = null;
	/** CsVocabulary node child. */
	public CsVocabulariesNode vocabulariesNode = null;
	/** CsTasks node child. */
	public CsTasksNode tasksNode = null;
	/** CsMpd child. */
	public CsMpdNode mpdNode = null;
	/** CMede node child. */
	public CcMedeNode medeNode = null;
	/** CMedeEntityField node child. */
	public CcMedeEntityFieldsNode entityFieldsNode = null;

	/** CcMedeProfileNode node child. */
	public CcMedeProfileNode medeProfileNode = null;
	/** CMedeApprovalLevels node child. */
	public CcMedeApprovalLevelsNode medeApprovalLevelsNode = null;

	/** CMedeEntityType node child. */
	public CcMedeEntityTypesNode medeEntityTypesNode = null;
	/** CsMedeEntityRelationship node child. */
	public CcMedeEntityRelationshipsNode medeEntityRelationshipsNode = null;

	/** CcJoins node child. */
	public CcJoinsNode joinsNode = null;

	/** CsTasksInvokeIndexer node child. */
	public CsTasksInvokeIndexerNode indexerNode = null;

	/** CcMediaBatch node child. */
	public CcMediaBatchesNode mediaBatchesNode = null;

	/** CcLpsData node child. */
	public CcLpsDataNode lpsDataNode = null;

	/** CcSpsData node child. */
	public CcSpsDataNode spsDataNode = null;

	/** CcObjectMediaMapNode node child. */
	public CcObjectMediaMapNode objectImageMapNode = null;

	/** CcStopListNode child. */
	public CcStopListNode stopListNode = null;

	/** CcTableRecordsNode child. */
	public CcTableRecordsNode tableRecordsNode = null;

	/** CsMeasurementToolSettingsNode child. */
	public CsMeasurementToolSettingsNode measurementToolSettingsNode = null;

	/** CsMaxIDsNode child. */
	public CsMaxIDsNode maxIDsNode =  null;

	/**  String for label text. */
	protected String labelText = null;

	/** Mpdt specified dialog. */
	protected SaveCancelDialog mpdtDialog = null;

	/**
	 *  Construct a node. Construct a CollectionServerNode based on a particular CollectionServer.
	 */
	public CollectionServerNode(CollectionServer collectionServer)
	{
		// The node and the server are linked both ways: the server keeps this node through
		// setNode, and this node keeps the server.
		super(collectionServer);
		this.collectionServer = collectionServer;
		collectionServer.setNode(this);
	}

	/**
	 * This is called from getDisplayComponent when labelText is still null. It sets the text to
	 * empty, so the call happens only once.
	 */
	protected void createInformationModel()
	{
		labelText = "";
	}

	/**
	 * Handles the action triggered when a user selects a command from a node context (or popup ) menu.
	 * @param e The ActionEvent that spawned this method.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();

		debugOut("Received action: " + command);

		// "Remove Command" is matched as a literal here; it is not one of the constants in this
		// class. Any command not matched in this chain goes to the superclass.
		if (command.equals("Remove Command"))
		{
			debugOut("Remove CollectionServer.");
			if (insightAdministrator.showYesNoConfirmDialog(
					"Are you sure you want to delete this CollectionServer registration?", "Delete Confirmation"))
			{
				// The registration is removed from the tree and from the stored list only when
				// disconnect succeeds. Otherwise the node stays in place and the failure is only
				// logged. The parent is captured before removeFromParent, because afterwards
				// getParent no longer leads to it and the tree model needs it for the reload.
				if (collectionServer.disconnect())
				{
					TreeNode parent = getParent();
					removeFromParent();
					insightAdministrator.reloadTreeModel(parent);
					insightAdministrator.removeCollectionServerFromStore(collectionServer.getName());
				}
				else
				{
					debugOut("Couldn't disconnect CollectionServer.");
				}
			}
		}
		//========================================================================
		// Configurations nodes
		else if (command.equals(COMMAND_NEW_CONFIGURATION))
		{
			createNewConfiguration();
		}
		//========================================================================
		// Field Standards nodes
		else if (command.equals(COMMAND_NEW_FIELD_STANDARD))
		{
			createNewFieldStandard();
		}
		else if (command.equals(COMMAND_MAP_STANDARD_FIELDS))
		{
			manageStandardFieldMappings();
		}
		//========================================================================
		// Connection pool + user group nodes
		else if (command.equals(COMMAND_NEW_CONNECTION_POOL))
		{
			createNewConnectionPool();
		}
		else if (command.equals(COMMAND_NEW_USER_GROUP))
		{
			createNewUserGroup();
		}
		//========================================================================
		// Media group nodes
		else if (command.equals(COMMAND_NEW_MEDIA_GROUP))
		{
			createNewMediaGroup();
		}
		//========================================================================
		// Field nodes
		else if (command.equals(COMMAND_NEW_FIELD))
		{
			createNewField();
		}
		else if (command.equals(COMMAND_NEW_FIELD_GROUP))
		{
			createNewFieldGroup();
		}
		//========================================================================
		// Task nodes
		else if (command.equals(COMMAND_EDIT_TASK_SET_INDEXER))
		{
			manageSetIndexer();
		}
		else if (command.equals(COMMAND_EDIT_TASK_INVOKE_INDEXER))
		{
			editInvokeIndexer();
		}
		else if (command.equals(COMMAND_EDIT_TASK_OBJECT_IMAGE_MAP))
		{
			// These three task commands go straight to the collection server and have no wrapper
			// method on this node.
			getCollectionServer().manageObjectImageMappings();
		}
		else if (command.equals(COMMAND_EDIT_TASK_INSIGHT_JOINS))
		{
			getCollectionServer().editInsightJoins();
		}
		else if (command.equals(COMMAND_EDIT_TASK_INSCRIBE_JOINS))
		{
			getCollectionServer().editInscribeJoins();
		}
		else if (command.equals(COMMAND_NEW_MEDIA_BATCH))
		{
			createNewMediaBatch();
		}

	// LPS Data
		else if (command.equals(COMMAND_NEW_LPS_DATA))
		{
			createNewLpsData();
		}

	// SPS Data
		else if (command.equals(COMMAND_NEW_SPS_DATA))
		{
			createNewSpsData();
		}

	// Stop List / Stop Words
		else if (command.equals(COMMAND_NEW_STOP_WORD))
		{
			createNewStopWord();
		}

	// Table Records
		else if (command.equals(COMMAND_NEW_TABLE_RECORD))
		{
			createNewTableRecord();
		}

	// MPD related
		else if (command.equals(COMMAND_NEW_MPD))
		{
			createNewMpd();
		}
		else if (command.equals(COMMAND_NEW_MPDT))
		{
			createNewMpdTemplate();
		}
		else if (command.equals(COMMAND_NEW_ENTITY_TYPE))
		{
			createNewMedeEntityType();
		}
		else if (command.equals(COMMAND_NEW_ENTITY_FIELD))
		{
			createNewEntityField();
		}
		else if (command.equals(COMMAND_NEW_ENTITY_RELATIONSHIP))
		{
			createNewMedeEntityRelationship();
		}
		else
		{ // passing to super class to handle
			super.actionPerformed(e);
		}
	}

	/**
	 * Connect command.
	 */
	public void connect()
	{
		debugOut("Connect CollectionServer.");

		// create username/password dialog
		EditableDataObject o = new EditableDataObject()
		{
			private UserServerConnectEditComponent usce = null;

			public EditComponent getEditComponent()
			{
				usce = new UserServerConnectEditComponent();

				// A stored password is shown only when the remember flag is set. Otherwise the
				// field starts empty while the username is still filled in.
				boolean remember = collectionServer.isPasswordRemembered();
				String username = collectionServer.getAccountUsername();
				String password = "";

				if (remember)
				{ // only get remember password if remember is flagged
					password = collectionServer.getAccountPassword();
				}

				// initialze the logon dialog
				usce.getUsernameField().setText(username);
				usce.getPasswordField().setText(password);
				usce.getRememberCheckBox().setSelected(remember);
				// The username is selected so that typing replaces it straight away.
				usce.getUsernameField().selectAll();

				return usce;
			}

			public void save()
			{
				// attempt to log onto collection server
				doConnect(
					usce.getUsernameField().getText(), new String(usce.getPasswordField().getPassword()),
					usce.getRememberCheckBox().isSelected());
			}

			public void cancel()
			{
				// do nothing / cancel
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
				return IconMaker.createImage("images/collection-server-node-icon.gif");
			}
		};

		// The second argument makes the dialog modal, so connect returns only after the user logs
		// in or cancels.
		EditDialog dialog = new EditDialog(insightAdministrator.getFrame(), true, o);
		dialog.show();
	}

	/**
	 * Does the connection after the username and password is typed in.
	 */
	public void doConnect(String username, String password, boolean rememberPassword)
	{
		// A second connect while connected is refused with a warning. Returning here skips
		// refreshData, because nothing has changed.
		if (collectionServer.isConnected())
		{
			insightAdministrator.showWarningDialog(
					"Already connected.  Disconnect first, and then try connecting again.",
					"Already Connected");
			return;
		}

		// The typed credentials are stored on the node before the connect attempt, so they are
		// kept even if the connect fails. The remember flag is also written first; the connect
		// dialog reads it the next time it opens.
		this.username = username;
		this.password = password;
		collectionServer.setPasswordRemembered(rememberPassword);

		// A successful connect populates the child nodes. A failed connect falls through to
		// refreshData only.
		if (collectionServer.connect(username, password)) // populate child nodes
		{
			// Old children are dropped only after the connect call succeeds, so a failed login
			// keeps the previous tree. The fields below are then rebuilt from scratch on every
			// successful connect.
			removeAllChildren();
			// task permission without any of the other server permissions
			boolean taskOnly = getAdminAccount().hasServerPermission(17) &&
							   !getAdminAccount().hasServerPermission(5) &&
							   !getAdminAccount().hasServerPermission(9) &&
							   !getAdminAccount().hasServerPermission(3);

			// Permission 17 alone gives a reduced tree: only the Tasks branch is built. The admin
			// accounts, configurations, profiles and other data nodes are created only when the
			// account also holds at least one of permissions 5, 9 or 3. In that reduced tree the
			// node fields created in this block keep their previous values, or null if never set.
			if (!taskOnly)
			{
				adminAccountsNode = new AdminAccountsNode(this);
				add(adminAccountsNode);

				configurationsNode = new CollectionServerConfigurationNode(this);
				add(configurationsNode);

				profileNode = new CollectionServerProfileNode(this);
				add(profileNode);

				connectionPoolsNode = new CollectionServerConnectionPoolsNode(this);
				add(connectionPoolsNode);

				userGroupsNode = new CollectionServerUserGroupsNode(this);
				add(userGroupsNode);

				mediaGroupsNode = new CsMediaGroupsNode(this);
				add(mediaGroupsNode);

				// The vocabularies node appears only for servers older than
				// MIN_SERVER_VERSION_VOCABULARIES. For example, version 3.4 gets the node and 3.5
				// does not. removeField checks vocabulariesNode for null because of this branch.
				if (collectionServer.getCollectionServerVersion() < MIN_SERVER_VERSION_VOCABULARIES)
				{
					vocabulariesNode = new CsVocabulariesNode(this);
					add(vocabulariesNode);
				}

				fieldNode = new CollectionServerFieldNode(this);
				add(fieldNode);

				fieldGroupsNode = new CollectionServerFieldGroupsNode(this);
				add(fieldGroupsNode);

				fieldStandardsNode = new CsFieldStandardsNode(this);
				add(fieldStandardsNode);

				// This is the inverse of the vocabularies check. MPD nodes exist only from
				// MIN_SERVER_VERSION_MPD upward, so 3.5 gets the node and 3.4 does not. Both
				// limits are 3.5, so a server has exactly one of the two nodes.
				if (collectionServer.getCollectionServerVersion() >= MIN_SERVER_VERSION_MPD)
				{
					mpdNode = new CsMpdNode(this);
					add(mpdNode);
				}

				tableRecordsNode = new CcTableRecordsNode(this);
				add(tableRecordsNode);

				joinsNode = new CcJoinsNode(this, 0);
				add(joinsNode);

				stopListNode = new CcStopListNode(this);
				add(stopListNode);

				lpsDataNode = new CcLpsDataNode(this);
				add(lpsDataNode);

				spsDataNode = new CcSpsDataNode(this);
				add(spsDataNode);

				if (collectionServer.isMeasurementToolSettingEnabled())
				{
					measurementToolSettingsNode = new CsMeasurementToolSettingsNode(this);
					add(measurementToolSettingsNode);
				}

				if (collectionServer.isMaxIDsEnabled())
				{
					maxIDsNode = new CsMaxIDsNode(this);
					add(maxIDsNode);
				}

				// The InScribe branch is a single child whose five nodes hang under medeNode
				// rather than directly under this node. Those five fields stay unset when the
				// server does not report InScribe as enabled.
				if (collectionServer.isMedeEnabled())
				{
					medeNode = new CcMedeNode(this);
					add(medeNode);

					medeEntityTypesNode = new CcMedeEntityTypesNode(this);
					medeNode.add(medeEntityTypesNode);

					entityFieldsNode = new CcMedeEntityFieldsNode(this);
					medeNode.add(entityFieldsNode);

					medeEntityRelationshipsNode = new CcMedeEntityRelationshipsNode(this);
					medeNode.add(medeEntityRelationshipsNode);

					medeProfileNode = new CcMedeProfileNode(this);
					medeNode.add(medeProfileNode);

					medeApprovalLevelsNode = new CcMedeApprovalLevelsNode(this);
					medeNode.add(medeApprovalLevelsNode);
				}
			}

	// anyone with Task type permission will see the Tasks node
			if (getAdminAccount().hasServerPermission(17))
			{
				tasksNode = new CsTasksNode(this);
				add(tasksNode);

				indexerNode =
					new CsTasksInvokeIndexerNode(
						getCollectionServer().getInsightAdministrator(), this, "Invoke Indexer",
						0, false);
				tasksNode.add(indexerNode);

				mediaBatchesNode = new CcMediaBatchesNode(this);
				tasksNode.add(mediaBatchesNode);

				objectImageMapNode = new CcObjectMediaMapNode(this, 0);
				tasksNode.add(objectImageMapNode);
			}

			// This runs after the Tasks branch is built. For a task-only account it switches on
			// server edit, add and delete, so the task nodes offer those actions even though the
			// account lacks the other server permissions. It changes the shared AdminAccount
			// object returned by the collection server, not a copy made here.
			if (taskOnly)
			{
				debugOut(
					"User has only Task permissions: setting server edit, add and delete permissions to true.");
				getAdminAccount().setServerEditPermission(true);
				getAdminAccount().setServerAddPermission(true);
				getAdminAccount().setServerDeletePermission(true);
			}

			expandNode();
		}

		// The label is refreshed on every path, including an early failed connect, so the node
		// text and icon always follow the current connection state.
		refreshData();
	}

	/**
	 * Disconnect command.
	 */
	public void disconnect()
	{
		debugOut("Disconnect CollectionServer.");
		// Children are removed whether or not the disconnect call succeeds, so the tree never
		// shows data for a closed connection.
		collectionServer.disconnect();
		removeAllChildren();
		refreshData();
	}

	/**
	 * Edit command.
	 */
	public void edit()
	{
		debugOut("Edit CollectionServer.");
		collectionServer.edit();
	}

	/**
	 * Refresh this node's data.
	 */
	public void refreshData()
	{
		// The username is appended only while connected and non-empty. For example, "Main (admin)"
		// when connected and "Main" otherwise.
		if (collectionServer.getAccountUsername().equals("") || !collectionServer.isConnected())
		{
			setText(collectionServer.getName());
		}
		else
		{
			setText(collectionServer.getName() + " (" + collectionServer.getAccountUsername() + ")");
		}

		// The reload goes through the collection server's administrator and covers this node's
		// subtree, so the new label and icon become visible.
		collectionServer.getInsightAdministrator().reloadTreeModel(this);
	}

	/**
	 * Get the Collection Server object that is bound to this node.
	 */
	public CollectionServer getCollectionServer()
	{
		return collectionServer;
	}

	/**
	 * Convenience method to get the AdminAccount that is being used to log onto the Collection Server.
	 */
	public AdminAccount getAdminAccount()
	{
		return collectionServer.getAdminAccount();
	}

	/**
	 * Returns the display component for this node.
	 * @return The display component for this node (may be a panel, or a simple string, etc.)
	 */
	public JComponent getDisplayComponent()
	{
		// The label text is built lazily on first display. createInformationModel sets it to an
		// empty string, so the label shows no text.
		if (labelText == null)
		{
			createInformationModel();
		}

		JComponent c = new JLabel(labelText);

		return c;
	}

	/**
	 * Returns the icon to represent this tree node.
	 */
	public ImageIcon getIcon()
	{
		// Each of the two icons is loaded once and cached. Which one is returned depends on the
		// live connection state at each call.
		if (collectionServer.isConnected())
		{
			if (treeIcon == null)
			{
				treeIcon = IconMaker.createImage("images/collection-server-node-icon.gif");
			}

			return treeIcon;
		}
		else
		{
			if (disconnectedIcon == null)
			{
				disconnectedIcon = IconMaker.createImage("images/disconnected-collection-server-node-icon.gif");
			}

			return disconnectedIcon;
		}
	}

	/**
	 * Create a new configuration for this collection server.  Show it.
	 */
	public void createNewConfiguration()
	{
		collectionServer.addDataObject(new CollectionServerConfiguration(collectionServer));
	}

	/**
	 * Remove one or more configurations for this collectionServer.
	 * @param configurations A vector of CollectionServerConfiguration objects.
	 */
	public void removeConfigurations(Vector configurations)
	{
		debugOut("Removing configurations: " + configurations);

		// Nothing is removed unless the user confirms. The same confirm, then remove each item,
		// then refresh pattern is used by every remove method below. An empty vector still shows
		// the prompt and then only refreshes.
		if (insightAdministrator.showYesNoConfirmDialog(
				"Are you sure you want to delete the selected configurations?", "Delete Confirmation"))
		{
			for (int i = 0; i < configurations.size(); i++)
			{
				collectionServer.
					removeDataObject((CollectionServerConfiguration) configurations.elementAt(
									 i));
			}

			// Profiles are refreshed as well because they depend on configurations. This line
			// assumes profileNode was built, which happens only for accounts that are not
			// task-only.
			configurationsNode.updateInformationDisplay();
			profileNode.refreshChildNodes();
		}
	}

	/**
	 * Edit a specific configuration dialog.
	 * @param configuration A CollectionServerConfiguration object
	 */
	public void editConfiguration(CollectionServerConfiguration configuration)
	{
		collectionServer.editDataObject(configuration);
	}

	/**
	 * Edit the profile.  Show it.
	 * @param profile A CollectionServerProfile object.
	 */
	public void editProfile(CollectionServerProfile profile)
	{
		debugOut("Editing profile: " + profile);
		collectionServer.editDataObject(profile);
	}

	/**
	 * Remove one or more profiles for this collectionServer.
	 * @param profiles A vector of CollectionServerProfile objects.
	 */
	public void removeProfile(Vector profiles)
	{
		if (insightAdministrator.showYesNoConfirmDialog(
				"Are you sure you want to delete the selected profiles?", "Delete Confirmation"))
		{
			for (int i = 0; i < profiles.size(); i++)
			{
				CollectionServerProfile profile = (CollectionServerProfile) profiles.elementAt(i);
				collectionServer.removeDataObject(profile);
				// Each profile's tree child is updated inside the loop, one by one, instead of a
				// single display refresh after the loop.
				profileNode.updateNodeChild(profile);
			}
		}
	}

	/**
	 * Create a new field and then edit.
	 */
	public void createNewField()
	{
		// The field handler comes through getServerConnector, while the ID comes through
		// getCollectionServerConnector. Both results are cast to CollectionServerConnector.
		CollectionServerFieldRecordHandler handler =
			(CollectionServerFieldRecordHandler) ((CollectionServerConnector) collectionServer.
												  getServerConnector()).
				getFieldHandler();
		// The ID is taken from the connector before the object exists, so every new record starts
		// with the next ID the server considers valid. The same pattern is used for groups,
		// standards, pools and the other records below.
		int newFieldId =
			((CollectionServerConnector) collectionServer.getCollectionServerConnector()).
				getNextValidFieldID();
		// These lists fill the choices offered in the new field's editor. They are read fresh each
		// time a field is created.
		Vector tables = handler.getTableNames();
		Vector dataTypes = handler.getHierarchyValues();
		Vector joins = handler.getJoinNames();
		Vector fieldGroups = handler.getFieldGroupNames();

		CollectionServerField field =
			new CollectionServerField(
							collectionServer, newFieldId, tables, dataTypes, joins, fieldGroups);
		// New fields start with no select list, whatever the handler's defaults are.
		field.setSelectListSettings(CsFieldStandardField.SELECT_LIST_NONE);
		collectionServer.addDataObject(field);
	}

	/**
	 * Remove one or more fields for this collectionServer.
	 * @param fields A vector of CollectionServerField objects.
	 */
	public void removeField(Vector fields)
	{
		debugOut("Removing fields ");
		if (insightAdministrator.showYesNoConfirmDialog(
				"Are you sure you want to delete the selected fields?", "Delete Confirmation"))
		{
			for (int i = 0; i < fields.size(); i++)
			{
				collectionServer.removeDataObject((CollectionServerField) fields.elementAt(i));
			}

			fieldNode.updateInformationDisplay();
			// The vocabularies node exists only on older servers, hence the null check before
			// refreshing it.
			if (vocabulariesNode != null)
			{
				vocabulariesNode.refreshChildNodes();
			}
		}
	}

	/**
	 * Edit a specific fields dialog
	 * @param field A CollectionServerField object
	 */
	public void editField(CollectionServerField field)
	{
		debugOut("Editing Field");
		collectionServer.editDataObject(field);
	}

	/**
	 * Create a new field group, and then edit it.
	 */
	public void createNewFieldGroup()
	{
		// A new group gets both a fresh ID and the next display order, so it sorts after the
		// existing groups.
		CollectionServerFieldGroup group =
			new CollectionServerFieldGroup(
							((CollectionServerConnector) collectionServer.
								getCollectionServerConnector()).getNextValidFieldGroupID(),
							collectionServer);
		int displayOrder =
			((CollectionServerConnector) collectionServer.getCollectionServerConnector()).
		getNextValidFieldGroupDisplayOrder();
		group.setDisplayOrder(displayOrder);
		collectionServer.addDataObject(group);
	}

	/**
	 * Remove one or more field groups for this collectionServer.
	 * @param fieldGroups A vector of CollectionServerFieldGroup objects.
	 */
	public void removeFieldGroups(Vector fieldGroups)
	{
		debugOut("Removing FieldGroups: " + fieldGroups);

		if (insightAdministrator.showYesNoConfirmDialog(
				"Are you sure you want to delete the selected field groups?", "Delete Confirmation"))
		{
			for (int i = 0; i < fieldGroups.size(); i++)
			{
				collectionServer.removeDataObject(
					(CollectionServerFieldGroup) fieldGroups.elementAt(i));
			}

			fieldGroupsNode.updateInformationDisplay();
		}
	}

	/**
	 * Edit a specific field group dialog, and then show it.
	 * @param fieldGroup A CollectionServerFieldGroup object
	 */
	public void editFieldGroup(CollectionServerFieldGroup fieldGroup)
	{
		debugOut("Editing FieldGroup: " + fieldGroup);
		collectionServer.editDataObject(fieldGroup);
	}

	/**
	 * Create a new field standard.  Show it.
	 */
	public void createNewFieldStandard()
	{
		// Field standards follow the same scheme: a new ID plus the next display order.
		int newFieldStandardId =
			((CollectionServerConnector) collectionServer.getCollectionServerConnector()).
		getNextValidFieldStandardID();
		CsFieldStandard fieldStandard = new CsFieldStandard(newFieldStandardId, collectionServer);
		int displayOrder =
			((CollectionServerConnector) collectionServer.getCollectionServerConnector()).
		getNextValidFieldStandardDisplayOrder();
		fieldStandard.setDisplayOrder(displayOrder);
		collectionServer.addDataObject(fieldStandard);
	}

	/**
	 * Remove one or more field standards for this collectionServer.
	 * @param fieldStandards A vector of CsFieldStandard objects.
	 */
	public void removeFieldStandards(Vector fieldStandards)
	{
		debugOut("Removing FieldStandards: " + fieldStandards);

		if (insightAdministrator.showYesNoConfirmDialog(
				"Are you sure you want to delete the selected field standards?", "Delete Confirmation"))
		{
			for (int i = 0; i < fieldStandards.size(); i++)
			{
				collectionServer.removeDataObject((CsFieldStandard) fieldStandards.elementAt(i));
			}

			fieldStandardsNode.updateInformationDisplay();
		}
	}

	/**
	 * Edit a specific field standard dialog. Show it.
	 * @param fieldStandard A CsFieldStandard object
	 */
	public void editFieldStandard(CsFieldStandard fieldStandard)
	{
		debugOut("Editing FieldStandard: " + fieldStandard);
		collectionServer.editDataObject(fieldStandard);
	}

	/**
	 * Create a new field standard field.  Show it.
	 */
	public void createNewFieldStandardField(CsFieldStandard fieldStandard)
	{
		// The ID is asked for per standard, because field IDs are scoped to the given
		// CsFieldStandard.
		int newFieldStandardFieldId =
			((CollectionServerConnector) collectionServer.getCollectionServerConnector()).
		getNextValidFieldStandardFieldID(fieldStandard);
		CsFieldStandardField field =
			new CsFieldStandardField(collectionServer, fieldStandard, newFieldStandardFieldId);
		collectionServer.getCollectionServerConnector().getFieldStandardFieldHandler();

		field.setSelectListSettings(CsFieldStandardField.SELECT_LIST_NONE);

		collectionServer.addDataObject(field);
	}

	/**
	 * Remove one or more field standard fields for this field standard.
	 * @param fieldStandardFields A vector of CsFieldStandardField objects.
	 */
	public void removeFieldStandardFields(CsFieldStandardNode fieldStandardNode,
										  Vector fieldStandardFields)
	{
		debugOut("Removing field standard fields.");

		if (insightAdministrator.showYesNoConfirmDialog(
				"Are you sure you want to delete the selected standard fields?", "Delete Confirmation"))
		{
			for (int i = 0; i < fieldStandardFields.size(); i++)
			{
				collectionServer.
					removeDataObject((CsFieldStandardField) fieldStandardFields.elementAt(
									 i));
			}

			// The caller passes the standard's own node, because several standard nodes can exist.
			// Only that node is refreshed.
			fieldStandardNode.updateInformationDisplay();
		}
	}

	/**
	 * Edit a specific field standard dialog. Show it.
	 * @param field A CsFieldStandardField object
	 */
	public void editFieldStandardField(CsFieldStandardField field)
	{
		debugOut("Editing field standard field: " + field);
		collectionServer.editDataObject(field);
	}

	/**
	 * Deal with requests to manage standard field mappings.
	 */
	public void manageStandardFieldMappings()
	{
		collectionServer.manageStandardFieldMappings();
	}

	/**
	 * Create new connection pool.
	 */
	public void createNewConnectionPool()
	{
		collectionServer.addDataObject(
			new CollectionServerConnectionPool(
							((CollectionServerConnector) collectionServer.
								getCollectionServerConnector()).
							getNextValidConnectionPoolID(), collectionServer));
	}

	/**
	 * Remove one or more connection pools for this collectionServer.
	 * @param connectionPools A vector of CollectionServerConnectionPool objects.
	 */
	public void removeConnectionPools(Vector connectionPools)
	{
		debugOut("Removing ConnectionPools: " + connectionPools);

		if (insightAdministrator.showYesNoConfirmDialog(
				"Are you sure you want to delete the selected connection pools?",
				"Delete Confirmation"))
		{
			for (int i = 0; i < connectionPools.size(); i++)
			{
				collectionServer.
					removeDataObject((CollectionServerConnectionPool) connectionPools.elementAt(
									 i));
			}

			connectionPoolsNode.updateInformationDisplay();
		}
	}

	/**
	 * Edit a specific connectionPool dialog
	 * @param connectionPool A CollectionServerConnectionPool object
	 */
	public void editConnectionPool(CollectionServerConnectionPool connectionPool)
	{
		debugOut("Editing ConnectionPool: " + connectionPool);
		collectionServer.editDataObject(connectionPool);
	}

	/**
	 * Create new user Group.
	 */
	public void createNewUserGroup()
	{
		collectionServer.addDataObject(
			new CollectionServerUserGroup(
							((CollectionServerConnector) collectionServer.
								getCollectionServerConnector()).
							getNextValidUserGroupID(), collectionServer));
	}

	/**
	 * Remove one or more user groups for this collectionServer.
	 * @param userGroups A vector of CollectionServerUserGroup objects.
	 */
	public void removeUserGroups(Vector userGroups)
	{
		debugOut("Removing UserGroups: " + userGroups);

		if (insightAdministrator.showYesNoConfirmDialog(
				"Are you sure you want to delete the selected user groups?",
				"Delete Confirmation"))
		{
			for (int i = 0; i < userGroups.size(); i++)
			{
				collectionServer.
					removeDataObject((CollectionServerUserGroup) userGroups.elementAt(i));
			}

			userGroupsNode.updateInformationDisplay();
		}
	}

	/**
	 * Edit a specific userGroup dialog
	 * @param userGroup A CollectionServerUserGroup object
	 */
	public void editUserGroup(CollectionServerUserGroup userGroup)
	{
		debugOut("Editing UserGroup: " + userGroup);
		collectionServer.editDataObject(userGroup);
	}

	/**
	 * Create new Media Group.
	 */
	public void createNewMediaGroup()
	{
		collectionServer.addDataObject(
			new CsMediaGroup(
							((CollectionServerConnector) collectionServer.
								getCollectionServerConnector()).getNextValidMediaGroupID(),
							collectionServer));
	}

	/**
	 * Remove one or more MediaGroups from this collectionServer.
	 * @param mediaGroups A vector of CsMediaGroup objects.
	 */
	public void removeMediaGroups(Vector mediaGroups)
	{
		debugOut("Removing MediaGroups: " + mediaGroups);

		if (insightAdministrator.showYesNoConfirmDialog(
				"Are you sure you want to delete the selected groups?", "Delete Confirmation"))
		{
			for (int i = 0; i < mediaGroups.size(); i++)
			{
				collectionServer.removeDataObject((CsMediaGroup) mediaGroups.elementAt(i));
			}
			mediaGroupsNode.updateInformationDisplay();
		}
	}

	/**
	 * Edit a specific MediaGroup dialog
	 * @param mediaGroup A CsMediaGroup object
	 */
	public void editMediaGroup(CsMediaGroup mediaGroup)
	{
		debugOut("Editing MediaGroup: " + mediaGroup);
		// The group is looked up through the collection server, and the result is what gets
		// edited, not the passed object itself.
		CsMediaGroup mGroup = collectionServer.getMediaGroup(mediaGroup);
		collectionServer.editDataObject(mGroup);
	}

	/**
	 * Edit the set-indexer task.
	 */
	public void manageSetIndexer()
	{
		collectionServer.manageSetIndexer();
	}

	/**
	 * Edit the invoke-indexer task.
	 */
	public void editInvokeIndexer()
	{
		collectionServer.editInvokeIndexer();
	}

	/**
	 * Create a new Lps Data entry for this collection server.
	 */
	public void createNewLpsData()
	{
		int id = ((CollectionServerConnector) collectionServer.
				  getCollectionServerConnector()).getNextValidLpsDataID();
		collectionServer.addDataObject(new CcLpsData(collectionServer, id));
	}

	/**
	 * Remove one or more LpsData entries for this collectionServer.
	 * @param lpsDataObjs A vector of CcLpsData objects.
	 */
	public void removeLpsData(Vector lpsDataObjs)
	{
		debugOut("Removing LPS Data: " + lpsDataObjs);

		if (insightAdministrator.showYesNoConfirmDialog(
				"Are you sure you want to delete the selected LPS data entries?",
				"Delete Confirmation"))
		{
			for (int i = 0; i < lpsDataObjs.size(); i++)
			{
				collectionServer.removeDataObject((CcLpsData) lpsDataObjs.elementAt(i));
			}

			lpsDataNode.updateInformationDisplay();
		}
	}

	/**
	 * Edit a specific LpsData entry dialog
	 * @param lpsData A CcLpsData object
	 */
	public void editLpsData(CcLpsData lpsData)
	{
		debugOut("Editing LPS Data: " + lpsData);
		collectionServer.editDataObject(lpsData);
	}

	/**
	 * Create a new SpsData entry for this collection server.
	 */
	public void createNewSpsData()
	{
		// SPS entries are keyed by a number from getValidSpsNumber rather than by a next-ID call.
		int nSpsNumber = ((CollectionServerConnector) collectionServer.
						  getCollectionServerConnector()).getValidSpsNumber();
		collectionServer.addDataObject(new CcSpsData(nSpsNumber, collectionServer));
	}

	/**
	 * Remove one or more SpsData entries for this collectionServer.
	 * @param spsDataObjs A vector of CcSpsData objects.
	 */
	public void removeSpsData(Vector spsDataObjs)
	{
		debugOut("Removing SPS Data: " + spsDataObjs);

		if (insightAdministrator.showYesNoConfirmDialog(
				"Are you sure you want to delete the selected SPS data entries?",
				"Delete Confirmation"))
		{
			for (int i = 0; i < spsDataObjs.size(); i++)
			{
				collectionServer.removeDataObject((CcSpsData) spsDataObjs.elementAt(i));
			}

			spsDataNode.updateInformationDisplay();
		}
	}

	/**
	 * Edit a specific SpsData entry dialog
	 * @param spsData A CcSpsData object
	 */
	public void editSpsData(CcSpsData spsData)
	{
		debugOut("Editing SPS Data: " + spsData);
		collectionServer.editDataObject(spsData);
	}

	/**
	 * Create a new stop word for this collection server.
	 */
	public void createNewStopWord()
	{
		int nStopID = ((CollectionServerConnector) collectionServer.
					   getCollectionServerConnector()).getNextValidStopWordID();

		collectionServer.addDataObject(new CcStopWord(nStopID, collectionServer));
	}

	/**
	 * Remove one or more stop list entries for this collectionServer.
	 * @param stopWords A vector of CcStopWord objects.
	 */
	public void removeStopWords(Vector stopWords)
	{
		debugOut("Removing stop words: " + stopWords);

		if (insightAdministrator.showYesNoConfirmDialog(
				"Are you sure you want to delete the selected stop words?", "Delete Confirmation"))
		{
			for (int i = 0; i < stopWords.size(); i++)
			{
				collectionServer.removeDataObject((CcStopWord) stopWords.elementAt(i));
			}

			stopListNode.updateInformationDisplay();
		}
	}

	/**
	 * Edit a specific stop word dialog
	 * @param stopWord A CcStopWord object
	 */
	public void editStopWord(CcStopWord stopWord)
	{
		debugOut("Editing stop word: " + stopWord);
		collectionServer.editDataObject(stopWord);
	}

	/**
	 * Create a new Table Record for this collection server.
	 */
	public void createNewTableRecord()
	{
		int id = ((CollectionServerConnector) collectionServer.
				  getCollectionServerConnector()).getNextValidTableRecordID();

		collectionServer.addDataObject(new CcTableRecord(collectionServer, id));
	}

	/**
	 * Remove one or more Table Record entries for this collectionServer.
	 * @param tableRecords A vector of CcTableRecord objects.
	 */
	public void removeTableRecords(Vector tableRecords)
	{
		debugOut("Removing table records: " + tableRecords);

		if (insightAdministrator.showYesNoConfirmDialog(
				"Are you sure you want to delete the selected table records?",
				"Delete Confirmation"))
		{
			for (int i = 0; i < tableRecords.size(); i++)
			{
				collectionServer.removeDataObject((CcTableRecord) tableRecords.elementAt(i));
			}

			tableRecordsNode.updateInformationDisplay();
		}
	}

	/**
	 * Edit a specific table record dialog
	 * @param tableRecord A CcTableRecord object
	 */
	public void editTableRecord(CcTableRecord tableRecord)
	{
		debugOut("Editing table record: " + tableRecord);
		collectionServer.editDataObject(tableRecord);
	}

	/**
	 * Create a new Mpd Entry.
	 */
	public void createNewMpd()
	{
		// Passing -1 asks for the level data used by a new record. These four lists are fetched
		// fresh for each new MPD.
		Vector refreshLevels = ((CollectionServerConnector) collectionServer.getServerConnector()).
			getMpdLevelData(-1);
		Vector refreshGroups =
			((CollectionServerConnector) collectionServer.getServerConnector()).getMpdGroupList();
		Vector refreshFields =
			((CollectionServerConnector) collectionServer.getServerConnector()).getMpdFieldList();
		Vector refreshLevelField =
			((CollectionServerConnector) collectionServer.getServerConnector()).
				getMpdLevelFieldList();

		collectionServer.addDataObject(
			new CsMpd(
						((CollectionServerConnector) collectionServer.getServerConnector()).getNextValidMpdId(),
						collectionServer, refreshLevels, refreshGroups, refreshFields, refreshLevelField));
		// A new MPD triggers an explicit display refresh, unlike most of the create methods. This
		// call assumes mpdNode exists, which it does only on servers at or above
		// MIN_SERVER_VERSION_MPD.
		mpdNode.updateInformationDisplay();
	}

	/**
	 * Remove one or more MPD entries.
	 * @param mpds A vector of CsMpd objects.
	 */
	public void removeMpd(Vector mpds)
	{
		if (insightAdministrator.showYesNoConfirmDialog(
				"Are you sure you want to delete the selected mpd records?", "Delete Confirmation"))
		{
			for (int i = 0; i < mpds.size(); i++)
			{
				collectionServer.removeDataObject((CsMpd) mpds.elementAt(i));
			}

			mpdNode.updateInformationDisplay();
		}
	}

	/**
	 * Edit a specific MPD dialog
	 * @param mpd A CsMpd object
	 */
	public void editMpd(CsMpd mpd)
	{
		collectionServer.editDataObject(mpd);
		// The MPD display is refreshed after every edit call.
		mpdNode.updateInformationDisplay();
	}

	/**
	 * Create a new Mpdt Entry.
	 */
	public void createNewMpdTemplate()
	{
		Vector refreshLevels = ((CollectionServerConnector) collectionServer.getServerConnector()).
			getMpdLevelData(-1);
		Vector refreshGroups =
			((CollectionServerConnector) collectionServer.getServerConnector()).getMpdGroupList();
		Vector refreshFields =
			((CollectionServerConnector) collectionServer.getServerConnector()).getMpdFieldList();
		Vector refreshLevelField =
			((CollectionServerConnector) collectionServer.getServerConnector()).
				getMpdLevelFieldList();

		// The template takes its ID from the same getNextValidMpdId sequence as MPD records. It is
		// added through addmpdtDataObject, not addDataObject.
		CsMpdTemplate mpdt =
			new CsMpdTemplate(
							((CollectionServerConnector) collectionServer.getServerConnector()).
							getNextValidMpdId(), collectionServer, refreshLevels, refreshGroups,
							refreshFields, refreshLevelField);
		collectionServer.addmpdtDataObject(mpdt);
		mpdNode.updateInformationDisplay();
	}

	/**
	 * Create a new media batch entry.
	 */
	public void createNewMediaBatch()
	{
		collectionServer.addDataObject(
			new CcMediaBatch(
							((CollectionServerConnector) collectionServer.
							getCollectionServerConnector()).getNextMediaBatchID(), collectionServer));
	}

	/**
	 * Delete one or more media batches
	 * @param mediaBatches A Vector of CcMediaBatch objects
	 */
	public void deleteMediaBatches(Vector mediaBatches)
	{
		if (insightAdministrator.showYesNoConfirmDialog(
				"Are you sure you want to delete the selected media batches?", "Delete Confirmation"))
		{
			for (int i = 0; i < mediaBatches.size(); i++)
			{
				// This loop uses get rather than elementAt. On a Vector the two behave the same.
				collectionServer.removeDataObject((CcMediaBatch) mediaBatches.get(i));
			}

			mediaBatchesNode.updateInformationDisplay();
		}
	}

	/**
	 * Create a new InScribe entity field entry.
	 */
	public void createNewEntityField()
	{
		// Entity fields and relationships are created with both numbers as zero; no ID is
		// requested from the connector.
		collectionServer.addDataObject(new CcMedeEntityField(0, 0, collectionServer));
	}

	/**
	 * Remove one or more InScribe field entries.
	 * @param entityfields A vector of CcMedeEntityField objects.
	 */
	public void removeEntityFields(Vector entityfields)
	{
		debugOut("Removing Record fields: " + entityfields);

		if (insightAdministrator.showYesNoConfirmDialog(
				"Are you sure you want to delete the selected record fields?", "Delete Confirmation"))
		{
			for (int i = 0; i < entityfields.size(); i++)
			{
				collectionServer.removeDataObject((CcMedeEntityField) entityfields.elementAt(i));
			}

			entityFieldsNode.updateInformationDisplay();
		}
	}

	/**
	 * Edit a specific InScribe field dialog
	 * @param entityfield A CcMedeEntityField object
	 */
	public void editEntityField(CcMedeEntityField entityfield)
	{
		debugOut("Editing Record Field: " + entityfield);
		collectionServer.editDataObject(entityfield);
	}

	/**
	 * Edit the measurement tool settings.
	 */
	public void editMeasurementToolSettings(CsMeasurementToolSettings settings)
	{
		debugOut("Editing Measurement Tool Settings: " + settings);
		collectionServer.editDataObject(settings);
	}

	/**
	 * Edit the max IDs.
	 */
	public void editMaxIDs(CsMaxIDs maxIDs)
	{
		debugOut("Editing Max IDs: " + maxIDs);
		collectionServer.editDataObject(maxIDs);
	}

	/**
	 * Edit a InScribe profile.
	 * @param profile A CcMedeProfile object.
	 */
	public void editProfileMede(CcMedeProfile profile)
	{
		debugOut("Editing profile (InScribe): " + profile);
		collectionServer.editDataObject(profile);
	}

	/**
	 * Edit the InScribe Approval Levels
	 */
	public void editMedeApprovalLevels(CcMedeApprovalLevels levels)
	{
		debugOut("Editing InScribe approval levels: " + levels);
		collectionServer.editDataObject(levels);
	}

	/**
	 * Create a new InScribe entity type entry.
	 */
	public void createNewMedeEntityType()
	{
		// Entity types, unlike entity fields and relationships, take an ID from the connector.
		collectionServer.addDataObject(new CcMedeEntityType(((CollectionServerConnector)
															 collectionServer.
																 getCollectionServerConnector()).
				getNextValidMedeEntityTypeID(), collectionServer));
	}

	/**
	 * Remove one or more InScribe entity type entries.
	 * @param entitytypes A vector of CcMedeEntityType objects.
	 */
	public void removeEntityTypes(Vector entitytypes)
	{
		debugOut("Removing Record Types: " + entitytypes);

		if (insightAdministrator.showYesNoConfirmDialog(
				"Are you sure you want to delete the selected record types?",
				"Delete Confirmation"))
		{
			for (int i = 0; i < entitytypes.size(); i++)
			{
				collectionServer.
					removeDataObject((CcMedeEntityType) entitytypes.elementAt(i));
			}

			medeEntityTypesNode.updateInformationDisplay();
		}
	}

	/**
	 * Edit a specific InScribe entity type dialog
	 * @param entityType A CcMedeEntityType object
	 */
	public void editEntityType(CcMedeEntityType entityType)
	{
		debugOut("Editing Record Type: " + entityType);
		collectionServer.editDataObject(entityType);
	}

	/**
	 * Create a new InScribe entity relationship entry.
	 */
	public void createNewMedeEntityRelationship()
	{
		collectionServer.addDataObject(
			new CcMedeEntityRelationship(0, 0, collectionServer));
	}

	/**
	 * Remove one or more InScribe entity relationship entries.
	 * @param entitiesrel A vector of CcMedeEntityRelationship objects.
	 */
	public void removeEntityRelationships(Vector entitiesrel)
	{
		debugOut("Removing Record Relationships: " + entitiesrel);

		if (insightAdministrator.showYesNoConfirmDialog(
				"Are you sure you want to delete the selected record relationships?",
				"Delete Confirmation"))
		{
			for (int i = 0; i < entitiesrel.size(); i++)
			{
				collectionServer.removeDataObject(
					(CcMedeEntityRelationship) entitiesrel.elementAt(i));
			}

			medeEntityRelationshipsNode.updateInformationDisplay();
		}
	}

	/**
	 * Edit a specific InScribe entity relationship dialog
	 * @param entitiesrel A CcMedeEntityRelationship object
	 */
	public void editEntityRelationship(CcMedeEntityRelationship entitiesrel)
	{
		debugOut("Editing Record Relationship: " + entitiesrel);
		collectionServer.editDataObject(entitiesrel);
	}

	/**
	 * Print out a debug string.  Convenience method.
	 */
	public static void debugOut(String o)
	{
		// Level 2 is the default debug level for this class's messages.
		debugOut(o, 2);
	}

	/**
	 * Print out a debug string.  Convenience method.
	 */
	public static void debugOut(String o, int level)
	{
		// Every message is prefixed with the class name so it can be picked out in the shared
		// debug output.
		Debug.debugOut("CollectionServerNode: " + o, level);
	}
}
