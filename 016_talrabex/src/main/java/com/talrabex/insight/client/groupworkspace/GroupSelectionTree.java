/*
 * Drives a tree for picking a group or presentation, in which only group and presentation nodes
 * can be chosen. The button panel shows select and cancel, and builds hidden new and delete
 * buttons. Whenever the tree selection changes, filterSelectedTreeNode sets each button's enabled
 * state from the kind of node selected, and actionPerformed routes each button command to a
 * base-class action. The mouse listener moves the selection to the node under the pointer before
 * showing that node's popup menu, and treats a double click like the select button with a
 * different flag.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.GroupAttributes;
import com.talrabex.insight.client.InsightConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Group tree used for selecting a group or presentation.
 */
public class GroupSelectionTree extends BaseGroupSelectionTree implements ActionListener
{
	private static final long serialVersionUID = 4977003841406876598L;

	// Tree button commands
	private static final String CMD_NEW = "CMD_T_NEW";
	private static final String CMD_DELETE = "CMD_T_DELETE";
	private static final String CMD_SELECT = "CMD_T_SELECT";
	private static final String CMD_CANCEL = "CMD_T_CANCEL";

	/**
	*  Creates the panel with the select and cancel buttons; the new and delete buttons are hidden.
	*/
	protected JPanel createButtonPanel() {
		JPanel buttonPane = new JPanel(new BorderLayout());
		Color paneColor = Color.black;
		buttonPane.setBackground(paneColor);
		buttonPane.setPreferredSize(new Dimension(100, 20));

		// North
		JPanel topPane = new JPanel();
		topPane.setBackground(paneColor);
		// The new and delete buttons are built with commands that actionPerformed handles, but
		// they are hidden, so users cannot click them from this panel.
		JButton tButton = createMenuButton("new", "T_NEW", CMD_NEW, this, new Dimension(72, 20));
		tButton.setVisible(false);
		topPane.setLayout(new BoxLayout(topPane, BoxLayout.LINE_AXIS));
		topPane.add(tButton);
		topPane.add(Box.createRigidArea(new Dimension(5, 0)));
		tButton = createMenuButton("delete", "T_DELETE", CMD_DELETE, this, new Dimension(72, 20));
		tButton.setVisible(false);
		topPane.add(tButton);
		buttonPane.add(topPane, BorderLayout.NORTH);

		// South
		JPanel btmPane = new JPanel();
		btmPane.setBackground(paneColor);
		btmPane.setLayout(new BoxLayout(btmPane, BoxLayout.LINE_AXIS));
		btmPane.add(createMenuButton("select", "T_SELECT", CMD_SELECT, this, new Dimension(72, 20)));
		btmPane.add(Box.createRigidArea(new Dimension(5, 0)));
		btmPane.add(createMenuButton("cancel", "T_CANCEL", CMD_CANCEL, this, new Dimension(72, 20), true));
		buttonPane.add(btmPane, BorderLayout.SOUTH);

		return buttonPane;
	}

	// Protected Methods ///////

	/**
	 * Set the appropriate button enabled states based on current state.
	 */
	protected void filterSelectedTreeNode(GroupSelectionTreeNode selectedNode) {
		if (selectedNode != null) {
			// For a folder, new is enabled only below the maximum folder depth and with create
			// permission. Delete is enabled only for an empty folder with delete permission; a
			// folder with 2 children keeps delete off. Select stays off because folders are not
			// valid choices.
			if (selectedNode.isFolderNode()) {  // enable appropriate buttons for this folder
				enableMenuButton(CMD_NEW, (getFolderDepth(selectedNode) < InsightConstants.MAX_GROUP_FOLDER_DEPTH &&
										   canCreateFolders(selectedNode.getShareFolder())));
				enableMenuButton(CMD_DELETE, selectedNode.getShareFolder().getChildCount() == 0 &&
								 canDeleteFolders(selectedNode.getShareFolder()));
				enableMenuButton(CMD_SELECT, false);
			}
			else if (selectedNode.isGroupNode() || selectedNode.isPresentationNode()) {
				enableMenuButton(CMD_NEW, false);
				enableMenuButton(CMD_DELETE, false);
				enableMenuButton(CMD_SELECT, true);
			}
			// Top Level Node
			else if (selectedNode.getGroupType() == GroupAttributes.USER_SERVER_GROUP) {
				enableMenuButton(CMD_NEW, (getFolderDepth(selectedNode) < InsightConstants.MAX_GROUP_FOLDER_DEPTH &&
										   selectedNode.getUserGroupShell().isCreateFolderPriv()));
				enableMenuButton(CMD_DELETE, false);
				enableMenuButton(CMD_SELECT, false);
			}
			else {
				enableMenuButton(CMD_NEW, false);
				enableMenuButton(CMD_DELETE, false);
				enableMenuButton(CMD_SELECT, false);
			}
		}
		else { // Nothing Selected
			enableMenuButton(CMD_NEW, false);
			enableMenuButton(CMD_DELETE, false);
			enableMenuButton(CMD_SELECT, false);
		}
	}

	/**
	 * Empty shares are never shown.
	 * @see BaseGroupSelectionTree
	 */
	protected boolean canShowEmptyShares() {
		return false;
	}

	// Event Handling Methods //////////

	/**
	 * Button event listener.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(CMD_SELECT)) {
			// The button path passes false, while a double click passes true.
			verifyValidNodeSelected(false);
		}
		else if (e.getActionCommand().equals(CMD_NEW)) {
			addNewSubFolder();
		}
		else if (e.getActionCommand().equals(CMD_DELETE)) {
			deleteGroupNode();
		}
		else if (e.getActionCommand().equals(CMD_CANCEL)) {
			InsightConstants.main.getGroupWorkspace().gMenu.deselectMenus();
		}
	}

	/**
	 * Returns a MouseListener used for this JTree.<br><br>
	 * Overrides the default to handle popup triggers differently.  The node under the mouse is
	 * selected first, and the popup menu comes from the selected node.
	 */
	protected MouseListener getMouseListener() {
		return new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			private void showPopup(MouseEvent e) {
				// The popup trigger is checked on both press and release because platforms differ
				// on which of the two events carries it.
				if (e.isPopupTrigger()) {
					TreePath path = groupTree.getPathForLocation(e.getX(), e.getY());

					if (path != null) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
						// The selection is moved to the clicked node first, so the menu belongs to
						// that node. A trigger over empty space keeps the previous selection and
						// may show that node's menu.
						groupTree.setSelectionPath(path);
					}

					if (groupTree.getLastSelectedPathComponent() instanceof GroupSelectionTreeNode) {
						JPopupMenu menu = ((GroupSelectionTreeNode)
										   groupTree.getLastSelectedPathComponent()).getPopupMenu();
						// getPopupMenu returns null for browse, folder, header and presentation
						// nodes, and for groups that get no delete item, so nothing appears for
						// them.
						if (menu != null) {
							menu.show(e.getComponent(), e.getX(), e.getY());
						}
					}
				}
			}

			public void mouseClicked(MouseEvent e) {
				// Only the second click of a double click acts; single clicks are left to the
				// tree's own selection handling.
				if (e.getClickCount() == 2) {
					verifyValidNodeSelected(true);
				}
			}

		};
	}

}
