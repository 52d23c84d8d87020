/*
 * Builds the admin tree node for one collection and dispatches its menu commands to the collection
 * server. The constructor picks which child nodes exist. Which ones appear depends on whether the
 * collection is personal, the server's version, whether MEDE is enabled, and whether the admin
 * account has server permission 17. Each child receives this node so it can reach the collection
 * and the CollectionServerNode through the getters. actionPerformed maps command strings to calls
 * on that server node or on its CollectionServer. Most calls are keyed by the collection's unique
 * ID, while the join editors receive the whole Collection.
 */
package com.talrabex.insight.admin.collserver.collection;

import com.talrabex.insight.admin.ControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfigurationNode;
import com.talrabex.insight.admin.collserver.indexer.CsTasksInvokeIndexerNode;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeApprovalLevelsNode;
import com.talrabex.insight.admin.collserver.join.CcJoinsNode;
import com.talrabex.insight.admin.collserver.measurement.CsMeasurementToolSettingsNode;
import com.talrabex.insight.admin.collserver.mediacreation.CcMediaBatchesNode;
import com.talrabex.insight.admin.collserver.mediacreation.CsMediaGroupsNode;
import com.talrabex.insight.admin.collserver.mpd.CsMpdNode;
import com.talrabex.insight.admin.collserver.objectmediamap.CcObjectMediaMapNode;
import com.talrabex.insight.admin.collserver.table.CcTableRecordsNode;
import com.talrabex.insight.admin.collserver.task.CsTasksNode;
import com.talrabex.insight.admin.collserver.usergroup.CollectionServerUserGroupsNode;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/**
 * Child-node fields left null by the constructor stay null for this node's lifetime, so callers
 * must check them before use.
 */
public class CollectionNode extends ControlPanelNode
	implements ActionListener
{
    //- Collection Caption
    public static final String CONVERT_TO_INSTITUTIONAL_CAPTION = "Convert to institutional collection";

	//- Action Commands
    public static final String COMMAND_NEW_MEDIA_GROUP = "New Media Group Command";
    /**
     * The command strings are compared by exact equality. Only some of them are handled in
     * actionPerformed, and the rest are only logged.
     */
    public static final String COMMAND_DELETE_MEDIA_GROUP = "Delete Media Group Command";
    public static final String COMMAND_EDIT_MEDIA_GROUP = "Edit Media Group Command";

    /**
     * The conversion command's string reads as a configuration command but is distinct from
     * COMMAND_NEW_CONFIGURATION, so the two never collide.
     */
    public static final String COMMAND_CONVERT_TO_INSTITUTIONAL  = "New Configuration Conversion Command";
    public static final String COMMAND_NEW_CONFIGURATION         = "New Configuration Command";
    public static final String COMMAND_DELETE_CONFIGURATION      = "Delete Configuration Command";
    public static final String COMMAND_EDIT_CONFIGURATION        = "Edit Configuration Command";
    public static final String COMMAND_EDIT_PC_ACCESS_SETTINGS   = "Edit PC Access Settings Command";

    public static final String COMMAND_NEW_USER_GROUP = "New User Group Command";
    public static final String COMMAND_DELETE_USER_GROUP = "Delete User Group Command";
    public static final String COMMAND_EDIT_USER_GROUP = "Edit User Group Command";
    public static final String COMMAND_NEW_MPD = "New Mpd Command";
    public static final String COMMAND_DELETE_MPD = "Delete Mpd Command";
    public static final String COMMAND_EDIT_MPD = "Edit Mpd Command";
    public static final String COMMAND_NEW_MPDT = "New Mpdt Command";
    public static final String COMMAND_EDIT_MEDE_APPROVAL_LEVELS = "Edit MEDE Approval Levels Command";

    public static final String COMMAND_EDIT_TASK_SET_INDEXER = "Edit set-indexer";
    public static final String COMMAND_EDIT_TASK_INVOKE_INDEXER = "Edit invoke-indexer";

    public static final String COMMAND_NEW_MEDIA_BATCH = "New-media-batch";
    public static final String COMMAND_EDIT_MEDIA_BATCH = "Edit-media-batch";
    public static final String COMMAND_DELETE_MEDIA_BATCH = "Delete-media-batch";

    public static final String COMMAND_EDIT_TASK_OBJECT_IMAGE_MAP = "Edit-map-objects-images";

    public static final String COMMAND_EDIT_MEASUREMENT_TOOL_SETTINGS = "Edit-measurement-tool-settings";
    public static final String COMMAND_NEW_TABLE_RECORD = "New Table Record Command";
    public static final String COMMAND_DELETE_TABLE_RECORD = "Delete Table Record Command";
    public static final String COMMAND_EDIT_TABLE_RECORD = "Edit Table Record Command";

    public static final String COMMAND_EDIT_TASK_INSIGHT_JOINS = "Edit-insight-joins";
    public static final String COMMAND_EDIT_TASK_INSCRIBE_JOINS = "Edit-inscribe-joins";

	protected String labelText;
	protected Collection collection;
	
	public CsMediaGroupsNode mediaGroupsNode = null;
	public CollectionServerConfigurationNode configurationsNode = null;
	public PersonalCollectionSettingsNode pcSettingsNode = null;
	public CollectionServerUserGroupsNode userGroupsNode = null;
	public CsMpdNode mpdNode = null;
	public CcMedeApprovalLevelsNode medeApprovalLevelsNode = null;
	public CsTasksNode tasksNode = null;
	public CsTasksInvokeIndexerNode indexerNode = null;
	public CcMediaBatchesNode mediaBatchesNode = null;
	public CcObjectMediaMapNode objectImageMapNode = null;
	public CsMeasurementToolSettingsNode measurementToolSettingsNode = null;
	public CcTableRecordsNode tableRecordsNode = null;
	public CcJoinsNode joinsNode = null;

	public CollectionNode(Collection collection)
	{
		// The collection's server must be set, because the administrator, the version, the MEDE
		// flag and the server node all come from it.
		super(collection.getServer().getInsightAdministrator(), collection.getName(), true);
		this.collection = collection;
	
		// The configurations node is added for every collection, personal or not.
		configurationsNode = new CollectionServerConfigurationNode(this);
		add(configurationsNode);

		// Exactly one of pcSettingsNode and userGroupsNode is created, depending on whether the
		// collection is personal.
		if (collection.isPersonalCollection())
		{
			pcSettingsNode = new PersonalCollectionSettingsNode(this);
			add(pcSettingsNode);
		}

		if (!collection.isPersonalCollection())
		{
			userGroupsNode = new CollectionServerUserGroupsNode(this);
			add(userGroupsNode);
		}

		mediaGroupsNode = new CsMediaGroupsNode(this);
		add(mediaGroupsNode);

		// Table records and joins appear only for collections that are not personal. Joins are
		// created with a second argument of 0.
		if (!collection.isPersonalCollection())
		{
			tableRecordsNode = new CcTableRecordsNode(this);
			add(tableRecordsNode);

			joinsNode = new CcJoinsNode(this, 0);
			add(joinsNode);
		}

		// The version is compared as a float. For example, a server reporting 3.5 gets the MPD
		// node, while 3.4 leaves mpdNode null.
		if (collection.getServer().getCollectionServerVersion() >= 3.5F)
		{
			mpdNode = new CsMpdNode(this);
			add(mpdNode);
		}

		if (collection.getServer().isMedeEnabled())
		{
			medeApprovalLevelsNode = new CcMedeApprovalLevelsNode(this);
			add(medeApprovalLevelsNode);
		}

		// The measurement tool settings node is added for every collection.
		measurementToolSettingsNode = new CsMeasurementToolSettingsNode(this);
		add(measurementToolSettingsNode);

		// The && short-circuits, so the admin account's permission is never queried for a personal
		// collection.
		if (!collection.isPersonalCollection() &&
            getCollectionServerNode().getAdminAccount().hasServerPermission(17))
		{
			// The task child nodes below are added to tasksNode, not to this node, so they appear
			// one level deeper in the tree.
			tasksNode = new CsTasksNode(this);
			add(tasksNode);

			// The indexer node gets the administrator through the server node rather than directly
			// from the collection. It is labelled "Invoke Indexer" and takes 0 and false as its
			// remaining settings.
			indexerNode = new CsTasksInvokeIndexerNode(
					getCollectionServerNode().getCollectionServer().getInsightAdministrator(), this, "Invoke Indexer", 0, false);
			tasksNode.add(indexerNode);

			mediaBatchesNode = new CcMediaBatchesNode(this);
			tasksNode.add(mediaBatchesNode);

			objectImageMapNode = new CcObjectMediaMapNode(this, 0);
			tasksNode.add(objectImageMapNode);
		}
	}

	public Collection getCollection()
	{
		return collection;
	}

	public CollectionServerNode getCollectionServerNode()
	{
		return collection.getServer().getServerNode();
	}

	/**
	 * Returns a new, empty popup on each call, so this node itself contributes no menu items.
	 */
	public JPopupMenu getPopup()
	{
        return new JPopupMenu();
	}

    public JComponent getDisplayComponent()
    {
		// The label text is created once and cached. After that, each call only builds a new
		// JLabel.
		if (labelText == null)
			createInformationModel();

        return new JLabel(labelText);
	}

    protected void createInformationModel()
	{
        labelText = "";
	}

	/**
	 * The conditions form a single else-if chain, so at most one branch runs per event. A null
	 * action command would throw when equals is called on it.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		debugOut("Received action: " + command);

		if (command.equals(COMMAND_NEW_MEDIA_GROUP))
        {
            getCollectionServerNode().createNewMediaGroup(collection.getUniqueCollectionID());
		}
		else
		if (command.equals(COMMAND_NEW_CONFIGURATION))
		{
            getCollectionServerNode().createNewConfiguration(collection.getUniqueCollectionID());
		}
		else
		if (command.equals(COMMAND_NEW_USER_GROUP))
		{
			getCollectionServerNode().createNewUserGroup(collection.getUniqueCollectionID());
		}
        else
        if (command.equals(COMMAND_NEW_MPD))
        {
            getCollectionServerNode().createNewMpd(collection.getUniqueCollectionID());
        }
        else
        if (command.equals(COMMAND_NEW_MPDT))
        {
            getCollectionServerNode().createNewMpdTemplate(collection.getUniqueCollectionID());
        }
		else
		if (command.equals(COMMAND_EDIT_TASK_SET_INDEXER))
        {
            getCollectionServerNode().manageSetIndexer(collection.getUniqueCollectionID());
        }
        else
        if (command.equals(COMMAND_EDIT_TASK_INVOKE_INDEXER))
        {
            getCollectionServerNode().editInvokeIndexer(collection.getUniqueCollectionID());
        }
		else
		if (command.equals(COMMAND_NEW_MEDIA_BATCH))
		{
			getCollectionServerNode().createNewMediaBatch(collection.getUniqueCollectionID());
		}
		else
		if (command.equals(COMMAND_EDIT_TASK_OBJECT_IMAGE_MAP))
		{
			// Object-image mapping is handled by the CollectionServer itself, not by the server
			// node.
			getCollectionServerNode().getCollectionServer().manageObjectImageMappings(collection.getUniqueCollectionID());
		}
		else
		if (command.equals(COMMAND_NEW_TABLE_RECORD))
		{
			getCollectionServerNode().createNewTableRecord(collection.getUniqueCollectionID());
		}
		else
		if (command.equals(COMMAND_EDIT_TASK_INSCRIBE_JOINS))
		{
			// Both join editors receive the whole Collection object rather than an ID.
			getCollectionServerNode().getCollectionServer().editInscribeJoins(collection);
		}
		else
		if (command.equals(COMMAND_EDIT_TASK_INSIGHT_JOINS))
		{
			getCollectionServerNode().getCollectionServer().editInsightJoins(collection);
		}

	}

	/**
	 * Logs at debug level 2, prefixed with the class name.
	 */
	public static void debugOut (String string)
	{
		debugOut (string, 2);
	}

	public static void debugOut (String string, int debugLevel)
	{
		Debug.debugOut("CollectionNode: " + string, debugLevel);
	}
}
