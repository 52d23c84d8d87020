/*
 * Shows the profiles of one collection as a table node in the admin tree and turns menu commands
 * into profile creation, editing and deletion. updateInformationDisplay fetches the collection's
 * profiles from the collection server, and getTableData flattens each one into a row whose cell
 * order follows columnNames. Both popup menus send action command strings that
 * actionPerformed(String, Vector) dispatches to the collection server node. Building rows also
 * records the highest profile id and the MPD flag, and later New commands pass that flag on to
 * each new profile.
 */
package com.talrabex.insight.admin.collserver.profile;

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

public class CollectionServerProfileNodeChild
	extends TableDisplayControlPanelNode
	implements ActionListener, NodeChild
{
	/**
	 * Taken from the parent node in the constructor; every fetch, permission check and command is
	 * routed through it.
	 */
	protected CollectionServerNode collectionServerNode = null;
	/**
	 * Largest numeric profile id seen while building rows and never reset, so after rows with ids
	 * 3 and 7 it stays 7 even if a later refresh shows only 3.
	 */
	protected int highestProfileId = 0;
	/**
	 * Key of the collection whose profiles are listed; it is also returned as the determinant
	 * index and stamped on new profiles.
	 */
	protected int collectionId = -1;
	/**
	 * Passed to each profile made by the New command; getTableData sets it from the last rendered
	 * profile, or from the connector when there are none.
	 */
	protected boolean supportsMpd = true;
	/**
	 * Never changed in this class, so new profiles always get true.
	 */
	protected boolean supportsMede = true;

	public CollectionServerProfileNodeChild(InsightAdministrator admin, CollectionServerProfileNode parent, int collectionId, String name, boolean childIsLeaf) {
		super(admin, name, childIsLeaf);
		this.collectionId = collectionId;
		this.name = name;
		collectionServerNode = parent.getCollectionServerNode();
		// The order here must match the cell indices 0 to 13 filled in getTableData.
		columnNames = new Object[] { "ProfileID","Display Name", "Save Groups", "Delete Groups",
			"SPSNum", "Export", "Export Presentation", "Edit", "Edit Vocab", "Max Size",
			"HTML Eport", "EditLink", "EditMvi", "EditMpd" };
	}//end constructor

	public int getDeterminantIndex() {
		return collectionId;
	}//end getDeterminantIndex

	public void updateInformationDisplay() {
		// The model is built on the first refresh and reused after that, while the profiles are
		// fetched again from the server on every call.
		if (tableModel == null) {
			createInformationModel();
		}//end if null
		tableModel.setDataVector(getTableData(collectionServerNode.getCollectionServer()
                                    .getProfiles(collectionId)), columnNames);
	}//end updateInformationDisplay()

	private Object[][] getTableData(Vector profiles){
		// With no rows to read the flag from, the connector's answer is used instead.
		if (profiles.size() == 0) {
			supportsMpd = collectionServerNode.getCollectionServer().getCollectionServerConnector().getSupportsMpd();
		}
		Object[][] data = new Object[profiles.size()][columnNames.length];
	  	for (int i = 0; i < profiles.size(); i++) {
	  		CollectionServerProfile prof = (CollectionServerProfile)profiles.elementAt(i);
	  		// Overwritten for each row, so the last profile decides the flag given to new
	  		// profiles.
	  		supportsMpd = prof.getSupportsMpd();
	  		data[i][0] = prof;
	  		// The profile's string form must parse as an integer; for example ids 2, 9 and 4 leave
	  		// highestProfileId at 9 or more.
	  		highestProfileId = Math.max(highestProfileId, Integer.parseInt(prof.toString()));
	  		data[i][1] = prof.getDisplayName();
	  		data[i][2] = new Boolean(prof.getSaveGroups());
	  		data[i][3] = new Boolean(prof.getDeleteGroups());
	  		data[i][4] = new Integer(prof.getSpsNum());
	  		// Privilege codes are shown as text: export code 2 becomes "up to 384 pixels" and
	  		// presentation code 3 becomes "1024 X 768".
	  		data[i][5] = convertExportPriv(prof.getExportPriv());
	  		data[i][6] = convertExportPresentationPriv(prof.getExportPresentationPriv());
	  		data[i][7] = new Boolean(prof.getEditPriv());
	  		data[i][8] = new Boolean(prof.getEditVocabPriv());
	  		// The maximum viewable size is shown on the same pixel scale as the export privilege.
	  		data[i][9] = convertExportPriv(prof.getEditMaxViewableSize());
	  		data[i][10] = new Boolean(prof.getHtmlExport());
	  		data[i][11] = new Boolean(prof.getEditLinkPriv());
	  		data[i][12] = new Boolean(prof.getEditMviPriv());
	  		data[i][13] = new Boolean(prof.getEditMpdPriv());
	  	}//end for profiles
	  	return data;
    }//end getTableData

	public JPopupMenu getPopup(){
    	JPopupMenu menu = new JPopupMenu();
		// The item is built by the admin account and reports back to this node's
		// actionPerformed(ActionEvent).
		menu.add(collectionServerNode.getAdminAccount().createPermittedServerMenuItem("New...", "New Profile Command", this));
		return menu;
	}//end getPopup

	public boolean hasReadPermission() {
		// Delegates to the server's admin account with permission code 1.
		return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}//end hasReadPermission

	public ImageIcon getIcon() {
	    // Loaded on the first call and cached in treeIcon for later calls.
	    if (treeIcon == null) {
            treeIcon = IconMaker.createImage("images/collection-server-profiles-node-child-icon.gif");
        }
        return treeIcon;
	}//end getIcon

    public JPopupMenu getDisplayPopupMenu(ActionListener l, int nSelected) {
        JPopupMenu menu = new JPopupMenu();

        JMenuItem mi = new JMenuItem("New");
        mi.setActionCommand("New Profile Command");
        mi.addActionListener(l);
        menu.add(mi);

        mi = new JMenuItem("Edit");
        mi.setActionCommand("Edit Profile Command");
        mi.addActionListener(l);

        // Edit works on one profile, so it is disabled when zero or several rows are selected.
        if (nSelected != 1) {
            mi.setEnabled(false);
        }

        menu.add(mi);

        mi = new JMenuItem("Delete");
        mi.setActionCommand("Delete Profile Command");
        mi.addActionListener(l);
        // Delete accepts any non-empty selection.
        if (nSelected == 0) {
            mi.setEnabled(false);
        }

        menu.add(mi);

        return menu;
    }//end getDisplayPopupMenu

	public void actionPerformed(String command, Vector selectedObjects){
		if (command.equals("New Profile Command")) {
			debugOut("in actionPerformed, CollectionServerNode.COMMAND_NEW_PROFILE");
			// The id comes from the connector, not from highestProfileId; the new profile takes
			// this node's collection id and its MPD and MEDE flags.
			int newProfileID = collectionServerNode.getCollectionServer().getCollectionServerConnector().getNextValidProfileID();
			CollectionServerProfile newProfile = new  CollectionServerProfile(collectionServerNode.getCollectionServer(), newProfileID, collectionId, supportsMpd, supportsMede);
			collectionServerNode.getCollectionServer().addDataObject(newProfile);
		}else if(command.equals("Delete Profile Command")){
			debugOut("in actionPerformed, CollectionServerNode.COMMAND_DELETE_PROFILE");
			// A null or empty selection is ignored, so removeProfile gets at least one profile.
			if (selectedObjects != null && selectedObjects.size() > 0) {
				collectionServerNode.removeProfile(selectedObjects);
			}//end if selectedObjects != null
		}else if(command.equals("Edit Profile Command")){
			debugOut("in actionPerformed, CollectionServerNode.COMMAND_EDIT_PROFILE");
			// Same rule as the Edit menu item: exactly one selected object, cast to
			// CollectionServerProfile.
			if (selectedObjects != null && selectedObjects.size() == 1) {
                collectionServerNode.editProfile((CollectionServerProfile)selectedObjects.firstElement());
            }
		}//end if delete ... else if edit
	}//end actionPerformed

    public void actionPerformed(ActionEvent ae) {
        if (ae.getActionCommand().equals("New Profile Command")) {
            // Only New is handled here; it is forwarded with an empty selection because creating a
            // profile needs none.
            actionPerformed("New Profile Command", new Vector());
        }
    }//end actionPerformed

    public void defaultItemAction(Object selectedObject) {
        // Null and objects that are not EditableDataObject are ignored; any other object opens the
        // profile editor.
        if (selectedObject != null && selectedObject instanceof EditableDataObject) {
            //default action is to edit profile
            collectionServerNode.editProfile((CollectionServerProfile)selectedObject);
        }
    }//end defaultItemAction


	/**
	 * Maps codes 0 to 8 to a pixel limit that doubles at each step from 96, so code 4 gives 1536;
	 * any other code yields an empty string.
	 */
	private String convertExportPriv(int privInt){
		String privStr = "";
		if(privInt == 0){
			privStr = "up to 96 pixels";
		}else if(privInt == 1){
			privStr = "up to 192 pixels";
		}else if(privInt == 2){
			privStr = "up to 384 pixels";
		}else if(privInt == 3){
			privStr = "up to 768 pixels";
		}else if(privInt == 4){
			privStr = "up to 1536 pixels";
		}else if(privInt == 5){
			privStr = "up to 3072 pixels";
		}else if(privInt == 6){
			privStr = "up to 6144 pixels";
		}else if(privInt == 7){
			privStr = "up to 12288 pixels";
		}else if(privInt == 8){
			privStr = "up to 24576 pixels";
		}
		return privStr;
	}//end convertExportPriv

	/**
	 * Maps codes 0 to 8 to a screen size, with 0 shown as "None"; any other code yields an empty
	 * string.
	 */
	private String convertExportPresentationPriv(int privInt){
		String privStr = "";
		if(privInt == 0){
			privStr = "None";
		}else if(privInt == 1){
			privStr = "640 X 480";
		}else if(privInt == 2){
			privStr = "800 X 600";
		}else if(privInt == 3){
			privStr = "1024 X 768";
		}else if(privInt == 4){
			privStr = "1152 X 864";
		}else if(privInt == 5){
			privStr = "1280 X 960";
		}else if(privInt == 6){
			privStr = "1280 X 1024";
		}else if(privInt == 7){
			privStr = "1600 X 1024";
		}else if(privInt == 8){
			privStr = "1600 X 1200";
		}
		return privStr;
	}//end convertExportPresentationPriv

	public String toString(){
		return name;
	}//end toString

	/**
	* prints debugging info using common syntax
	*/
	public static void debugOut(String message){
		// Uses priority 2 when the caller gives none.
		debugOut(message, 2);
	}//end debugOut

	/**
	* prints debugging info using common syntax
	*/
	public static void debugOut(String message, int priority){
		// Prefixes the class name so each log line shows where it came from.
		Debug.debugOut("CollectionServerProfileNodeChild: " + message, priority);
	}//end debugOut
}//end CollectionServerProfileNodeChild
