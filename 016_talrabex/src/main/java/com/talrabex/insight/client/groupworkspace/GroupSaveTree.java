package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.GroupAttributes;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.InsightVersion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

/**
 * Group tree used for choosing where to save a group.
 */
public class GroupSaveTree extends BaseGroupSelectionTree implements ActionListener, DocumentListener
{
	private static final long serialVersionUID = 4977003841406876598L;

	// Tree button commands
	private static final String CMD_NEW = "CMD_T_NEW";
	private static final String CMD_DELETE = "CMD_T_DELETE";
	private static final String CMD_SAVE_AS = "CMD_T_SAVE_LC";
	private static final String CMD_CANCEL = "CMD_T_CANCEL";

	// Vars
	protected boolean enableSave = false;
	protected boolean enableSubFolders = false;
	protected JTextComponent monitorField = null;

	// Constructor

	/**
	 * Create a new GroupSaveTree instance.
	 */
	public GroupSaveTree(JTextComponent monitorField) {
		this.monitorField = monitorField;
		// Registering before the first check keeps the save button in step with every later edit
		// of the field.
		monitorField.getDocument().addDocumentListener(this);
		// Runs the text check once so the save button starts in the right state; selectedNode is
		// still null here, so it starts disabled.
		processDocumentEvent(null);
	}

	// Button Panel

	/**
	 * Creates the panel with the folder, save and cancel buttons.
	 */
	protected JPanel createButtonPanel() {
		try {
			// Sub-folder buttons are offered only when the user server version passes this
			// comparison against 5.10.0; any failure to reach the server leaves them off.
			enableSubFolders = InsightVersion.compareVersions(
					InsightUserManager.getInstance().getInsightUserServerVersion(null),
					new InsightVersion(5, 10, 0), 7);
		}
		catch (SecurityServerConnectionException exc) {
			debugOut("Exception connecting to User Server: " + CoreUtilities.getStackTrace(exc));
			enableSubFolders = false;
		}

		final Dimension buttonDimension = new Dimension(116, 20);
		final Dimension newButtonDimension = new Dimension(120, 20);

		JPanel buttonPane = new JPanel(new BorderLayout());
		Color paneColor = Color.black;
		buttonPane.setBackground(paneColor);
		buttonPane.setPreferredSize(new Dimension(100, 40));

		// North
		JPanel topPane = new JPanel();
		topPane.setBackground(paneColor);
		topPane.setLayout(new BoxLayout(topPane, BoxLayout.LINE_AXIS));
		topPane.add(createMenuButton("new folder", "T_NEW_FOLDER", CMD_NEW, this, newButtonDimension));
		topPane.add(Box.createRigidArea(new Dimension(5, 0)));
		topPane.add(createMenuButton("delete folder", "T_DELETE_FOLDER", CMD_DELETE, this, newButtonDimension));
		buttonPane.add(topPane, BorderLayout.NORTH);

		// South
		JPanel btmPane = new JPanel();
		btmPane.setBackground(paneColor);
		btmPane.setLayout(new BoxLayout(btmPane, BoxLayout.LINE_AXIS));
		// The save button starts in whatever state the text field check last left in enableSave.
		btmPane.add(createMenuButton("save as", "T_SAVE_AS_LC", CMD_SAVE_AS, this, buttonDimension, enableSave));
		btmPane.add(Box.createRigidArea(new Dimension(5, 0)));
		btmPane.add(createMenuButton("cancel", "T_CANCEL", CMD_CANCEL, this, newButtonDimension, true));
		buttonPane.add(btmPane, BorderLayout.SOUTH);

		return buttonPane;
	}

	// Protected Methods ///////

	/**
	* Set the appropriate button enabled states based on current state.
	*/
	protected void filterSelectedTreeNode(GroupSelectionTreeNode selectedNode ) {
		this.selectedNode = selectedNode;
		if (selectedNode != null) {
			// The text check runs before the branches below, so a branch that sets the save button
			// afterwards overrides its result.
			processDocumentEvent(null);  // check enableSave based on text field
			if (selectedNode.isFolderNode()) {
				// Folder Node
				enableMenuButton(CMD_NEW, enableSubFolders &&
								 getFolderDepth(selectedNode) < InsightConstants.MAX_GROUP_FOLDER_DEPTH &&
								 canCreateFolders(selectedNode.getShareFolder()));
				enableMenuButton(CMD_DELETE, enableSubFolders &&
								 selectedNode.getShareFolder().getChildCount() == 0 &&
								 canDeleteFolders(selectedNode.getShareFolder()));
				// Still need to tell file menu that a folder node has been selected.
				enableMenuButton(CMD_SAVE_AS, true);  // enable saving groups to other nodes
				// The file menu handler saves into this node, so it must see the same selection as
				// the tree.
				InsightConstants.main.getGroupWorkspace().gMenu.fileMenuHandler.selectedNode = selectedNode;
			}
			else if (selectedNode.isGroupNode()) {
				// Group Node
				if (!selectedNode.getNodeName().equals(BROWSE_STRING))
				{
					// A trailing ".grp" is stripped so the field shows the bare name, e.g.
					// "trip.grp" becomes "trip"; names without it are copied unchanged.
					String name = (selectedNode.nodeName.endsWith(".grp") ?
								   selectedNode.nodeName.substring(0 ,
					(selectedNode.nodeName.length() - 4)) : selectedNode.nodeName);
					// Setting the text fires the document listener, which re-runs the save check
					// before the buttons below are disabled.
					monitorField.setText(name);
				}
				enableMenuButton(CMD_NEW, false);
				enableMenuButton(CMD_DELETE, false);
				enableMenuButton(CMD_SAVE_AS, false);
			}
			// Top Level Node
			else if (selectedNode.getGroupType() == GroupAttributes.USER_SERVER_GROUP) {
				enableMenuButton(CMD_NEW, enableSubFolders &&
								 getFolderDepth(selectedNode) < InsightConstants.MAX_GROUP_FOLDER_DEPTH &&
								 selectedNode.getUserGroupShell().isCreateFolderPriv());
				enableMenuButton(CMD_DELETE, false);
				enableMenuButton(CMD_SAVE_AS, true);
				InsightConstants.main.getGroupWorkspace().gMenu.fileMenuHandler.selectedNode = selectedNode;
			}
			// Selected region must still be save-able
			else {
				enableMenuButton(CMD_NEW, false);
				enableMenuButton(CMD_DELETE, false);
				enableMenuButton(CMD_SAVE_AS, true);
				InsightConstants.main.getGroupWorkspace().gMenu.fileMenuHandler.selectedNode = selectedNode;
			}
		}
		else { // Nothing Selected
			enableMenuButton(CMD_NEW, false);
			enableMenuButton(CMD_DELETE, false);
			enableMenuButton(CMD_SAVE_AS, false);
		}
	}

	
	/**
	 * Gets the selected node from the group tree.<br><br>
	 * 
	 * This method overrides the method in the base class because it treats the selected node
	 * differently than the base class.  Only header nodes and the local "(browse)" node are
	 * returned.
	 */
	public GroupSelectionTreeNode getSelectedNode()
	{
		if (groupTree != null)
		{
			TreePath path = groupTree.getSelectionPath();

			if (path != null)
			{
				Object pathObj = path.getLastPathComponent();

				if (pathObj instanceof GroupSelectionTreeNode)
				{
					GroupSelectionTreeNode theNode = (GroupSelectionTreeNode)pathObj;
					String nodeName = theNode.getNodeName();

					if ( theNode.isHeaderNode() || 
						 ((theNode.groupType == GroupAttributes.LOCAL_DISK_GROUP) && nodeName.equals("(browse)")) )
					{
						return (GroupSelectionTreeNode)pathObj;
					}
				}
			}
		}

		return null;
	}
	
	
	/**
	 * Event handler for options on the GroupSaveTree dialog.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(CMD_SAVE_AS)) {
			saveAsIntoFolder();
		}
		else if (e.getActionCommand().equals(CMD_NEW)) {
			addNewSubFolder();
		}
		else if (e.getActionCommand().equals(CMD_DELETE)) {
			deleteFolderNode();
		}
		else if (e.getActionCommand().equals(CMD_CANCEL)) {
			InsightConstants.main.getGroupWorkspace().gMenu.deselectMenus();
		}
	}

	// Protected Methods ///////

	/**
	 * Hands the save command matching the selected node's type to the group menu's file menu handler.
	 */
	protected void saveAsIntoFolder()
	{
		FileMenuHandler fm = InsightConstants.main.getGroupWorkspace().gMenu.fileMenuHandler;
		String cmd = "";

		// Folder nodes take the user server command whatever their group type, so this test must
		// come before the type 2 test.
		if (selectedNode.getGroupType() == GroupAttributes.USER_SERVER_GROUP || selectedNode.isUGSFolder)
		{
			cmd = fm.toUserServerCmd;
		}
		else if (selectedNode.getGroupType() == GroupAttributes.COLLECTION_SERVER_GROUP)
		{
			cmd = fm.toCollectionServerCmd;
		}
		else // local
		{	
			cmd = fm.toLocalDiskCmd;
		}

		fm.handleCommand(cmd, selectedNode);
	}

	// Event Handlers ///////

	/**
	 * DocumentListener methods - enable/disable save to folder button based on filename.
	 */
	protected void processDocumentEvent(DocumentEvent e) {
		try {
			Document doc = monitorField.getDocument();
			// enableSave is assigned only when a header node is selected, because &&
			// short-circuits; otherwise it keeps its old value. Blank or whitespace-only text
			// counts as empty.
			enableMenuButton(CMD_SAVE_AS, (((selectedNode != null) &&
											(selectedNode.isHeaderNode())) &&
										   (enableSave = !(doc.getText(0, doc.getLength()).trim().equals("")))));
		}
		catch (Exception ex) {
		}
	}

	public void changedUpdate(DocumentEvent e) {
		processDocumentEvent(e);
	}

	public void insertUpdate(DocumentEvent e) {
		processDocumentEvent(e);
	}

	public void removeUpdate(DocumentEvent e) {
		processDocumentEvent(e);
	}

}
