/*
 * Shows the MEDE profiles of one collection as table rows and sends edit requests for them back to
 * the parent's collection server node. Each call to updateInformationDisplay fetches the profile
 * list for collectionId again and rebuilds every row. Edits reach editProfileMede in one of two
 * ways: the popup's edit command with exactly one row selected, or the default item action. The
 * class also keeps the highest profile id it has parsed across all updates.
 */
package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.NodeChild;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class CcMedeProfileNodeChild
	extends TableDisplayControlPanelNode
	implements ActionListener, NodeChild {
	protected CollectionServerNode collectionServerNode = null;
	/**
	 * Only grows across updates; starts at 0, so it never drops below zero.
	 */
	protected int highestProfileId = 0;
	protected int collectionId = -1;
	protected boolean supportsMpd = true;
	protected boolean supportsMede = true;

	public CcMedeProfileNodeChild(InsightAdministrator insightAdmin, CcMedeProfileNode parent, int inCollectionId, String inName, boolean inReadOnly) {
		super(insightAdmin, inName, inReadOnly);
		collectionId = inCollectionId;
		name = inName;
		// The parent must be non-null; the server node cached here serves every later fetch,
		// permission check and edit.
		collectionServerNode = parent.getCollectionServerNode();

		columnNames =
			new Object[] {
				"ProfileID",
				"Profile Name",
				"Approval Level",
				"Read",
				"Edit",
				"Add",
				"Delete",
				"Record Mapping",
				"Media Mapping" };
	}

	public int getDeterminantIndex() {
		return collectionId;
	}

	public void updateInformationDisplay() {
		// Creates the model only on the first update, so setDataVector below always has a target.
		if (tableModel == null) {
			createInformationModel();
		}
		Vector profiles = collectionServerNode.getCollectionServer().getMedeProfiles(collectionId);
		tableModel.setDataVector(getTableData(profiles), columnNames);
	}

	private Object[][] getTableData(Vector profileVector) {
		// With no profiles, the connector supplies the flag; otherwise each row overwrites it, so
		// the last profile's value wins.
		if (profileVector.size() == 0) {
			supportsMpd = collectionServerNode.getCollectionServer().getCollectionServerConnector().getSupportsMpd();
		}
		CcMedeProfile profile = null;
		Object[][] tableData = new Object[profileVector.size()][columnNames.length];
		for (int i = 0; i < profileVector.size(); i++) {
			profile = (CcMedeProfile) profileVector.elementAt(i);
			supportsMpd = profile.getSupportsMpd();
			tableData[i][0] = profile;
			// The profile's string form must parse as an int or the whole update fails; e.g. ids 4
			// then 7 leave the value at 7.
			highestProfileId = Math.max(highestProfileId, Integer.parseInt(profile.toString()));
			tableData[i][1] = profile.getDisplayName();
			tableData[i][2] = profile.getApprovalLevel() + "";
			// permission flags: read, edit, add, delete, record mapping, media mapping
			tableData[i][3] = new Boolean(profile.hasMedePermission(1));
			tableData[i][4] = new Boolean(profile.hasMedePermission(3));
			tableData[i][5] = new Boolean(profile.hasMedePermission(5));
			tableData[i][6] = new Boolean(profile.hasMedePermission(9));
			tableData[i][7] = new Boolean(profile.hasMedePermission(17));
			tableData[i][8] = new Boolean(profile.hasMedePermission(33));
		}
		return tableData;
	}

	public JPopupMenu getPopup() {
		return null;
	}

	public boolean hasReadPermission() {
		// Read access comes from the admin account's server permission, not from anything about
		// this collection.
		return (collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1));
	}

	public ImageIcon getIcon() {
		if (treeIcon == null) {
			// Loaded once and cached in treeIcon for later calls.
			treeIcon = IconMaker.createImage("images/collection-server-profiles-node-child-icon.gif");
		}
		return treeIcon;
	}

	public JPopupMenu getDisplayPopupMenu(ActionListener handler, int accessLevel) {
		JPopupMenu displayPopup = new JPopupMenu();
		JMenuItem edit = new JMenuItem("Edit");
		edit.setActionCommand("Edit MEDE Profile Command");
		edit.addActionListener(handler);
		// editing is only enabled for edit access
		if (accessLevel != 1) {
			edit.setEnabled(false);
		}
		displayPopup.add(edit);
		return displayPopup;
	}

	public void actionPerformed(ActionEvent e) {

	}

	public void actionPerformed(String command, Vector selected) {
		if (command.equals("Edit MEDE Profile Command")) {
			debugOut("in actionPerformed, CollectionServerNode.COMMAND_EDIT_PROFILE_MEDE");
			// A null, empty or multi-row selection is ignored; the editor opens only for exactly
			// one profile.
			if (selected != null && selected.size() == 1) {
				collectionServerNode.editProfileMede((CcMedeProfile) selected.firstElement());
			}
		}

	}

	public void defaultItemAction(Object selected) {
		// Row items in column 0 are the profile objects themselves, so a selected data object is
		// cast straight to a profile.
		if (selected != null && selected instanceof EditableDataObject) {
			collectionServerNode.editProfileMede((CcMedeProfile) selected);
		}
	}

	public String toString() {
		return name;
	}

	public static void debugOut(String msg) {
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	 * Prefixes the class name so messages from this node can be told apart in shared debug output.
	 */
	public static void debugOut(String msg, int v) {
		Debug.debugOut("CcMedeProfileNodeChild: " + msg, v);
	}
}
