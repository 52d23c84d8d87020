/*
 * An admin tree node that lists a collection server's configurations as a table, one row per
 * configuration, and sends new, edit and delete commands to the owning CollectionServerNode.
 * updateInformationDisplay rebuilds the table from the server's configuration vector through
 * getTableData. getTableData also turns the sort and thumbnail field IDs into field names by
 * looking them up in the server's field list. The command strings used by the popup menus are the
 * same strings that actionPerformed compares against.
 */
package com.talrabex.insight.admin.collserver.config;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.admin.collserver.field.CollectionServerField;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class CollectionServerConfigurationNode extends TableDisplayControlPanelNode {
	/**
	 * Set once by the constructor; every data lookup, permission check and command goes through
	 * this node.
	 */
	protected CollectionServerNode collectionServerNode = null;

	public CollectionServerConfigurationNode(CollectionServerNode collectionServerNode) {
		// The argument is dereferenced before the field is assigned, so passing null throws a
		// NullPointerException here.
		super(collectionServerNode.getCollectionServer().getInsightAdministrator(), "Collection Configuration", false);
		this.collectionServerNode = collectionServerNode;
		// The order of these 48 names must match the column indices 0 to 47 written in
		// getTableData; inserting a name shifts every later column.
		columnNames = new Object[] { "Institution ID", "Collection ID", "VC ID", "Collection Name",
				"Initial Activity", "Initial Group Open", "Display Artist Stories", "Vertical Bar X",
				"Horizontal Bar Y", "BG Color R", "BG Color G", "BG Color B", "User Collection",
				"Large Thumbnail Threshold", "Default View Resolution", "Group Top Inset", "Group Left Inset",
				"Group Spacing H", "Group Spacing V", "Menu X Position", "Max Windows", "Interwindow Spacing",
				"Min Image Window Width", "Min Image Window Height", "Drag Speed Coefficient", "Default Sort Field 1",
				"Default Sort Field 2", "Default Sort Field 3", "Default Sort Field 4", "Iniital Group ROnly",
				"Help Group", "Help Image", "Simultaneous IW Loads", "Simultaneous GW Loads", "Mac Width Adjustment",
				"Thumb Data Field 1", "Thumb Data Field 2", "Thumb Data Field 3", "Thumb Data Field 4", "BG URL",
				"Fast Scaling", "Short Description", "Long Description URL", "Browser RTL URL", "Browser RTL Image",
				"Web Initiated JVA URL", "Web Initiated JVA HTML Template", "Thumb Cache Profile ID" };
	}

	public void updateInformationDisplay() {
		// setDataVector replaces both rows and headers, so each call fully rebuilds the table
		// rather than merging into it.
		tableModel.setDataVector(getTableData(collectionServerNode.getCollectionServer().getConfigurations()), columnNames);
		// Failures while refreshing the profile node are swallowed, so they cannot undo or block
		// the table update above.
		try {
			collectionServerNode.profileNode.refreshChildNodes();
		} catch (Exception e) {}
	}

	private Object[][] getTableData(Vector configurations) {
		// An empty configuration vector produces a table with zero rows.
		Object[][] tableData = new Object[configurations.size()][columnNames.length];
		Vector fields = collectionServerNode.getCollectionServer().getFields();
		for (int i = 0; i < configurations.size(); i++) {
			CollectionServerConfiguration configuration = (CollectionServerConfiguration) configurations.elementAt(i);
			// Column 0 holds the configuration object itself, which is the type actionPerformed
			// and defaultItemAction cast selected items to.
			tableData[i][0] = configuration;
			tableData[i][1] = configuration.collectionID;
			tableData[i][2] = configuration.vcID;
			tableData[i][3] = configuration.collectionName;
			tableData[i][4] = configuration.initialActivity + "";
			tableData[i][5] = configuration.initialGroupOpen;
			// Only the stored value 1 maps to true; any other value, including 0 or -1, shows as
			// false.
			tableData[i][6] = (configuration.displayArtistStories == 1) ? new Boolean(true) : new Boolean(false);
			// Appending "" converts the numeric values to strings for display.
			tableData[i][7] = configuration.getVerticalBarX() + "";
			tableData[i][8] = configuration.getHorizontalBarY() + "";
			tableData[i][9] = configuration.getBackgroundColorR() + "";
			tableData[i][10] = configuration.getBackgroundColorG() + "";
			tableData[i][11] = configuration.getBackgroundColorB() + "";
			tableData[i][12] = "" + configuration.userCollection;
			tableData[i][13] = configuration.largeThumbnailThreshold + "";
			tableData[i][14] = configuration.getDefaultViewResolution() + "";
			tableData[i][15] = configuration.getGroupTopInset() + "";
			tableData[i][16] = configuration.getGroupLeftInset() + "";
			tableData[i][17] = configuration.getGroupSpacingH() + "";
			tableData[i][18] = configuration.getGroupSpacingV() + "";
			tableData[i][19] = configuration.getMenuXPosition() + "";
			tableData[i][20] = configuration.getMaximumWindows() + "";
			tableData[i][21] = configuration.getInterWindowSpacing() + "";
			tableData[i][22] = configuration.getMinImageWindowSizeWidth() + "";
			tableData[i][23] = configuration.getMinImageWindowSizeHeight() + "";
			tableData[i][24] = configuration.dragSpeedCoefficient + "";
			// Sort and thumbnail columns start as blank strings, so an ID that matches no field
			// shows as empty instead of null.
			tableData[i][25] = "";
			tableData[i][26] = "";
			tableData[i][27] = "";
			tableData[i][28] = "";
			tableData[i][35] = "";
			tableData[i][36] = "";
			tableData[i][37] = "";
			tableData[i][38] = "";
			// Every field is checked against all eight IDs, so one field can fill several columns.
			// For example, if sort 1 and thumbnail 2 both use ID 7 and field 7 is named Title,
			// columns 25 and 36 both read Title. If two fields share an ID, the later one wins.
			for (int j = 0; j < fields.size(); j++) {
				CollectionServerField field = (CollectionServerField) fields.elementAt(j);
				int fieldId = field.getFieldId();
				String fieldName = field.getFieldName();
				if (configuration.getSort1FieldID() == fieldId) {
					tableData[i][25] = fieldName;
				}
				if (configuration.getSort2FieldID() == fieldId) {
					tableData[i][26] = fieldName;
				}
				if (configuration.getSort3FieldID() == fieldId) {
					tableData[i][27] = fieldName;
				}
				if (configuration.getSort4FieldID() == fieldId) {
					tableData[i][28] = fieldName;
				}
				if (configuration.getThumbnail1FieldID() == fieldId) {
					tableData[i][35] = fieldName;
				}
				if (configuration.getThumbnail2FieldID() == fieldId) {
					tableData[i][36] = fieldName;
				}
				if (configuration.getThumbnail3FieldID() == fieldId) {
					tableData[i][37] = fieldName;
				}
				if (configuration.getThumbnail4FieldID() == fieldId) {
					tableData[i][38] = fieldName;
				}
			}
			// Uses the same rule as column 6: only 1 maps to true.
			tableData[i][29] = (configuration.initialGroupROnly == 1) ? new Boolean(true) : new Boolean(false);
			tableData[i][30] = configuration.helpGroup;
			tableData[i][31] = configuration.helpImage;
			tableData[i][32] = configuration.simultaneousIWLoads + "";
			tableData[i][33] = configuration.simultaneousGWLoads + "";
			tableData[i][34] = configuration.getMacWidthAdjustment() + "";
			// String concatenation turns a null reference into the text "null", so a missing value
			// shows as that word, not a blank.
			tableData[i][39] = configuration.getBgUrl() + "";
			tableData[i][40] = (configuration.fastScaling == 1) ? new Boolean(true) : new Boolean(false);
			tableData[i][41] = configuration.shortDescription;
			tableData[i][42] = configuration.longDescriptionUrl;
			tableData[i][43] = configuration.getRtlUrl();
			tableData[i][44] = configuration.getRtlImage();
			tableData[i][45] = configuration.remoteLaunchBaseURL + "";
			tableData[i][46] = configuration.remoteLaunchHyperlinkTemplate + "";
			tableData[i][47] = configuration.thumbCacheProfileId + "";
		}
		return tableData;
	}

	public JPopupMenu getPopup() {
		JPopupMenu menu = new JPopupMenu();
		// The command string matches the first branch of actionPerformed.
		menu.add(collectionServerNode.getAdminAccount().createPermittedServerMenuItem("New...", "New Configuration Command", collectionServerNode));
		return menu;
	}

	public boolean hasReadPermission() {
		return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	public ImageIcon getIcon() {
		// The icon is loaded on first use and then reused from treeIcon.
		if (treeIcon == null) {
			treeIcon = IconMaker.createImage("images/collection-server-configurations-node-icon.gif");
		}
		return treeIcon;
	}

	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int index) {
		// These three command strings must stay identical to the ones tested in actionPerformed,
		// or the menu items will do nothing.
		return CollectionServerNode.createServerNodePopupMenu(listener,
					index, collectionServerNode.getAdminAccount(),
					"New Configuration Command", "Edit Configuration Command", "Delete Configuration Command");
	}

	public void actionPerformed(String command, Vector selection) {
		if (command.equals("New Configuration Command")) {
			collectionServerNode.createNewConfiguration();
		} else if (command.equals("Delete Configuration Command")) {
			// Delete needs at least one selected row. Edit, below, needs exactly one, so a
			// multi-row selection is ignored for edit.
			if ((selection != null) && (selection.size() > 0)) {
				collectionServerNode.removeConfigurations(selection);
			}
		} else if (command.equals("Edit Configuration Command")) {
			if ((selection != null) && (selection.size() == 1)) {
				collectionServerNode.editConfiguration((CollectionServerConfiguration)selection.firstElement());
			}
		}
	}

	public void defaultItemAction(Object item) {
		// A null item is ignored. A non-null item that is not a CollectionServerConfiguration
		// throws a ClassCastException.
		if (item != null) {
			collectionServerNode.editConfiguration((CollectionServerConfiguration)item);
		}
	}

	public static void debugOut(String message) {
		// Uses level 2 when no level is given.
		debugOut(message, 2);
	}

	public static void debugOut(String message, int level) {
		// Adds the class name in front of the message so its origin shows in the shared debug
		// output.
		Debug.debugOut("CollectionServerConfigurationNode: " + message, level);
	}
}
