package com.talrabex.insight.admin.lunaserver.applicationconfiguration;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.lunaserver.LunaServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * This class displays all the available application configuration attributes.
 */
public class LunaServerApplicationConfigurationNode extends TableDisplayControlPanelNode {

	/** Our instance of the used LunaServerNode.**/
	protected LunaServerNode lunaServerNode = null;

	/** Orders configurations by attribute name, ignoring case. */
	private static Comparator attributeComparator = new Comparator(){
		// Casts without checking, so the vector must contain only configurations or sorting throws
		// ClassCastException.
		public int compare ( Object o1, Object o2) {
			LunaServerApplicationConfiguration a1 = (LunaServerApplicationConfiguration) o1;
			LunaServerApplicationConfiguration a2 = (LunaServerApplicationConfiguration) o2;

			// Upper-casing both names gives a case-insensitive order, for example "alpha" before
			// "Beta", while compareTo on the configuration itself would put "Beta" first.
			return a1.attribute.toUpperCase().compareTo(a2.attribute.toUpperCase());
		}
	};

	/**
	 * Creates a new LunaServerApplicationConfigurationNode for the given LunaServer node.
	 *
	 * @param node The LunaServerNode to display ApplicationConfigurations for.
	 */
	public LunaServerApplicationConfigurationNode(LunaServerNode node) {
		super(node.getLunaServer().getInsightAdministrator(),
			  "Application Configuration",
			  false);

		lunaServerNode = node;

		// Two columns; getTableData fills index 0 with the configuration object and index 1 with
		// its value string.
		columnNames = new Object[] { "Attribute", "Value" };
	}

	/**
	 * Updates the table of this Luna Servers ApplicationConfigurations.
	 */
	public void updateInformationDisplay() {
		// Rebuilds the whole table from the server's current list each time rather than patching
		// rows.
		tableModel.setDataVector(getTableData(lunaServerNode.getLunaServer().getApplicationConfigurations()),
								 columnNames);
	}

	private Object[][] getTableData(Vector applicationConfigurations) {
		// The array is sized before sorting, which is fine because sorting only reorders and never
		// changes the count.
		Object[][] data = new Object[applicationConfigurations.size()][columnNames.length];
		// Sorts the server's own vector in place, so its order changes for every other holder of
		// that vector too.
		Collections.sort(applicationConfigurations, attributeComparator);

		for (int i = 0; i < applicationConfigurations.size(); i++) {
			LunaServerApplicationConfiguration applicationConfiguration =
				(LunaServerApplicationConfiguration)applicationConfigurations.elementAt(i);

			/* attribute */	data[i][0] = applicationConfiguration;
			/* value	 */	data[i][1] = applicationConfiguration.attributeValue;
		}
		return data;
	}

	/**
	 * Gets the popup menu for this node.
	 *
	 * @return A JPopupMenu for the ApplicationConfigurations.
	 */
	public JPopupMenu getPopup() {
		JPopupMenu popup = new JPopupMenu();

		popup.add(lunaServerNode.getAdminAccount().createPermittedServerMenuItem("New...",
				  "New Application Configuration Command",
				  lunaServerNode));

		return popup;
	}

	/**
	 * Checks to see if this LunaServerApplicationConfigurationsNode has read permission.
	 *
	 * @return <CODE>true</CODE> if the admin account has server read permission.
	 */
	public boolean hasReadPermission() {
		// Permission 1 is what this node treats as server read permission.
		return lunaServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	/**
	 * Gets the icon for this LunaServerApplicationConfigurationsNode.
	 *
	 * @return The tree icon of this node.
	 */
	public ImageIcon getIcon() {
		if (treeIcon == null) {
			treeIcon = IconMaker.createImage("images/user-server-users-node-icon.gif");
		}
		return treeIcon;
	}

	/**
	 * Returns the display popup menu for the server.
	 *
	 * @param menuBarListener The MenuBarListener for the AdministratorFrame.
	 * @param mode The display mode.
	 * @return The generated popup menu.
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener menuBarListener, int mode) {
		return AdministeredServerNode.createServerNodePopupMenu(menuBarListener,
				   mode,
				   lunaServerNode.getAdminAccount(),
				   "New Application Configuration Command",
				   "Edit Application Configuration Command",
				   "Delete Application Configuration Command");
	}

	/**
	 * Performs the given action command on the currently selected configurations.
	 *
	 * @param cmd		The Action Command String.
	 * @param userVector	The Vector of the configuration objects against which to perform the action.
	 */
	public void actionPerformed(String cmd, Vector userVector) {
		if (cmd.equals("New Application Configuration Command")) {
			lunaServerNode.createNewApplicationConfiguration();
		}
		else if (cmd.equals("Delete Application Configuration Command")) {
			// Delete works on any non-empty selection, while edit below needs exactly one.
			if (userVector != null && userVector.size() > 0) {
				lunaServerNode.removeApplicationConfigurations(userVector);
			}
		}
		else if (cmd.equals("Edit Application Configuration Command")) {
			// Edit is ignored for zero or several selected rows so only a single configuration
			// opens in the editor.
			if (userVector != null && userVector.size() == 1) {
				lunaServerNode.editApplicationConfiguration((LunaServerApplicationConfiguration) userVector.firstElement());
			}
		}
	}

	/**
	  * If the base class performDefaultItemAction() method is called,
	  * we can assume the user wanted to perform an edit of the clicked object.
	  *
	  * @param userObject The ApplicationConfiguration object being edited.
	  */
	public void defaultItemAction(Object userObject) {
		// A null click target, such as empty table space, does nothing.
		if (userObject != null) {
			lunaServerNode.editApplicationConfiguration((LunaServerApplicationConfiguration) userObject);
		}
	}

	/**
	 * Facade to Debug out at BASIC debug level.
	 *
	 * @param msg The message to send to debug out.
	 */
	public static void debugOut(String msg) {
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	 * Puts debug messages to debug out.
	 *
	 * @param msg The message to display to the user.
	 * @param debugLevel The minimum debug level to display at.
	 */
	public static void debugOut(String msg, int debugLevel) {
		Debug.debugOut("LunaServerApplicationConfigurationsNode: " + msg, debugLevel);
	}
}
