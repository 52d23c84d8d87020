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

/**
 *	<B>Description:</B> A NodeChild which represents a Profile.
 */
public class CollectionServerProfileNodeChild extends TableDisplayControlPanelNode implements ActionListener, NodeChild
{
	//**********************
	//* Member Variables
	//**********************

	/** A reference to the CollectionServerNode which owns this node. */
	protected CollectionServerNode collectionServerNode = null;

	/**
	 * An int which holds the highest ProfileID seen in the displayed profiles.
	 */ 	
	protected int highestProfileId = 0;
	
	/**
	 * An int which holds the current work collection ID. If it is less than 0,
	 * work collection is not applicable so all profiles will be displayed. 
	 */ 	
	protected int collectionId = -1; 
	
	/** 
	 * Whether profiles on this server support MPD.
	 */
	protected boolean supportsMpd = true;
	
	/** 
	 * Whether new profiles support MEDE.
	 */
	protected boolean supportsMede = true;


	//**********************
	//* Public Methods
	//**********************

	/**
	 *	<B>Description:</B> A construct which sets a reference for the CollectionServerNode.
	 *
	 *	@param insightAdministrator a reference to the InsightAdministrator class running this Insight Administrator.
	 *	@param collectionServerProfileNode a reference to the CollectionServerProfileNode which will own this node.
	 *	@param collectionId The workcollection ID number for this workcollection.
	 *	@param name The display name for this workcollection.
	 *	@param isEditable An boolean which indicates if this node is editable.
	 */
	public CollectionServerProfileNodeChild(InsightAdministrator insightAdministrator, CollectionServerProfileNode collectionServerProfileNode,
																					int collectionId, String name, boolean isEditable)
	{
		super(insightAdministrator, name, isEditable);
		this.collectionId = collectionId;
		this.name = name;
		this.collectionServerNode = collectionServerProfileNode.getCollectionServerNode();

		// The "Personal Collections" node gets a fifteenth column; getTableData fills index 14
		// under the same name test, so the two checks must stay in step.
		if (name.equals("Personal Collections"))
		{
			columnNames = new Object[]
			{"ProfileID", "Display Name", "Save Groups", "Delete Groups", "SPSNum", "Export", "Export Presentation",
			 "Edit Virtual Collections", "Max Size", "Source Export", "HTML Eport", "EditLink", "EditMvi", "EditMpd",
			 "Edit Personal Collections"};
		}
		else
		{
			columnNames = new Object[]
			{"ProfileID", "Display Name", "Save Groups", "Delete Groups", "SPSNum", "Export", "Export Presentation",
			 "Edit Virtual Collections", "Max Size", "Source Export", "HTML Eport", "EditLink", "EditMvi", "EditMpd"};
		}
	}
	

	/**
	 *	<B>Description:</B> Gets the determinant index for this node. This index is then passed to 
	 *	CollectionServer.getProfiles() to get the profiles for this node.
	 *	
	 *	@return the determinant index for this node.
	 */
	public int getDeterminantIndex()
	{
		return collectionId;
	}


	/**
	 *	<B>Description:</B> Inserts the working collection information into the display table model.
	 */
	public void updateInformationDisplay()
	{
		if(tableModel == null)
		{
			createInformationModel();
		}

		// The model is created on first use, then its data is replaced on every refresh using the
		// profiles for this node's collection ID.
		tableModel.setDataVector(getTableData(collectionServerNode.getCollectionServer().getProfiles(collectionId)), columnNames);
	}
	

	/**
	 *	<B>Description:</B> Converts the Vector of profiles into a two-dimensional array representing
	 *	the table's data.
	 *	
	 *	@return the converted Profile data to be used by the DefaultTableModel in 
	 *	updateInformationDisplay().
	 */
	private Object[][] getTableData(Vector profiles)
	{
		// With no profiles to copy the flag from, MPD support is asked of the connector instead,
		// so a later "New" still gets a value.
		if (profiles.size() == 0)
		{
			supportsMpd = collectionServerNode.getCollectionServer().getCollectionServerConnector().getSupportsMpd();
		}
		
		// Get the Profiles and create a multiarrays to set in the table model 
		Object tableData[][] = new Object[profiles.size()][columnNames.length]; 
		for(int i = 0; i < profiles.size(); i++)
		{
			CollectionServerProfile nextProfile = (CollectionServerProfile)profiles.elementAt(i);
			
			// The flag is overwritten on each row, so the last profile decides what new profiles
			// are created with.
			supportsMpd = nextProfile.getSupportsMpd();
			
			tableData[i][0] = nextProfile; 
			// Relies on the profile's toString() being its numeric ID; anything else throws
			// NumberFormatException. The highest ID only ever grows across refreshes.
			highestProfileId = Math.max(highestProfileId, Integer.parseInt(nextProfile.toString()));
			tableData[i][1] = nextProfile.getDisplayName();
			tableData[i][2] = new Boolean(nextProfile.getSaveGroups());
			tableData[i][3] = new Boolean(nextProfile.getDeleteGroups());
			tableData[i][4] = new Integer(nextProfile.getSpsNum());
			tableData[i][5] = convertExportPriv(nextProfile.getExportPriv());
			tableData[i][6] = convertExportPresentationPriv(nextProfile.getExportPresentationPriv());
			tableData[i][7] = new Boolean(nextProfile.isEditVC());
			// The max viewable size goes through the same converter as the export privilege, so it
			// shows as a pixel range.
			tableData[i][8] = convertExportPriv(nextProfile.getEditMaxViewableSize());
			tableData[i][9] = new Boolean(nextProfile.isExportSource());
			tableData[i][10] = new Boolean(nextProfile.getHtmlExport());
			tableData[i][11] = new Boolean(nextProfile.getEditLinkPriv());
			tableData[i][12] = new Boolean(nextProfile.getEditMviPriv());
			tableData[i][13] = new Boolean(nextProfile.getEditMpdPriv());
			// Column 14 exists only for the Personal Collections node; writing it on any other
			// node would overrun the 14-wide row.
			if (name.equals("Personal Collections"))
			{ 
				tableData[i][14] = new Boolean(nextProfile.editPersonalCollections);
			}
		}
		
		return tableData;
	}


	/**
	 *	<B>Description:</B> The popup menu to be displayed when the user right-clicks on
	 *	this node. Selecting the "New..." menu item adds a new profile.
	 *
	 *	@return a JPopupMenu to be displayed on selection of this node.
	 */
	public JPopupMenu getPopup()
	{
		JPopupMenu popup = new JPopupMenu();

		// The "New..." item is made through the admin account, which decides if it is offered, and
		// it reports back to this node's actionPerformed(ActionEvent).
		popup.add(collectionServerNode.getAdminAccount().createPermittedServerMenuItem("New...", "New Profile Command", this));

		return popup;
	}


	/**
	 *	<B>Description:</B> Returns boolean to indicate if the administrator has read permission.
	 *	Inherits permission of parent.
	 *
	 *	@return a boolean which indicates if the administrator has read permission for this node.
	 */
	public boolean hasReadPermission()
	{
		return collectionServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}
	

	/**
	 *	<B>Description:</B> Gets and caches the icon image for a tree child.
	 *
	 *	@return the icon image.
	 */
	public ImageIcon getIcon()
	{
		if(treeIcon == null)
		{
			treeIcon = IconMaker.createImage("images/collection-server-profiles-node-child-icon.gif");
		}

		return treeIcon;
	}


	/**
	 *	<B>Description:</B> Constructs the popup for the display component. This popup should
	 *	be a sub-set of the popup returned by getPopup().
	 *
	 *	@param listener the ActionListener to listen for selections in the popup.
	 *	@param accessLevel the access level that indicates what access
	 *	the AdminAccount has on this server.
	 *
	 *	@return a JPopupMenu for right-clicking on the display component.
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int accessLevel)
	{
		JPopupMenu popup = new JPopupMenu();
		JMenuItem item;

		item = new JMenuItem("New");
		item.setActionCommand("New Profile Command");
		item.addActionListener(listener);
		popup.add(item);
	
		item = new JMenuItem("Edit");
		item.setActionCommand("Edit Profile Command");
		item.addActionListener(listener);
		// Edit is enabled only at access level 1, while Delete below is disabled only at level 0,
		// so any other level may delete but not edit.
		if(accessLevel != 1)
		{
			item.setEnabled(false);
		}
		popup.add(item);

		item = new JMenuItem("Delete");
		item.setActionCommand("Delete Profile Command");
		item.addActionListener(listener);
		if(accessLevel == 0)
		{
			item.setEnabled(false);
		}
		popup.add(item);

		return popup;
	}


	//****************************
	//* ActionListener method
	//****************************

	/**
	 * <B>Description:</B> Called when a command on a Node or a Node's child has been selected. 
	 *
	 * @param command The string which indicates what command is to be processed.
	 * @param selection A Vector of EditableDataObject that are selected.
	 */	
	public void actionPerformed(String command, Vector selection)
	{
		if (command.equals("New Profile Command"))
		{
			debugOut("in actionPerformed, CollectionServerNode.COMMAND_NEW_PROFILE");
			// Create a new profile with the next valid ID
			int nextValidProfileId = collectionServerNode.getCollectionServer().getCollectionServerConnector().getNextValidProfileID();
			collectionServerNode.getCollectionServer().addDataObject(
														new CollectionServerProfile(collectionServerNode.getCollectionServer(),
														nextValidProfileId, collectionId, supportsMpd, supportsMede));
		}
		else if (command.equals("Delete Profile Command"))
		{
			debugOut("in actionPerformed, CollectionServerNode.COMMAND_DELETE_PROFILE");
			
			// Remove the selected profiles.
			if (selection != null && selection.size() > 0)
			{
				// Deletion is handed on for the whole selection; an empty or null selection does
				// nothing.
				collectionServerNode.removeProfile(selection);
			}
		}
		else if (command.equals("Edit Profile Command"))
		{
			debugOut("in actionPerformed, CollectionServerNode.COMMAND_EDIT_PROFILE");

			// Only edit a single selection
			if (selection != null && selection.size() == 1)
			{ 
  			collectionServerNode.editProfile((CollectionServerProfile)selection.firstElement());
			}
		}
	}

		
	//****************************
	//* ActionListener method
	//****************************

	/**
	 * <B>Description:</B> Called when a command has been selected. 
	 *
	 * @param e The ActionEvent which makes this method called.
	 */	
	public void actionPerformed(ActionEvent e)
	{
		// Only the "New" command arrives by this route; it goes to the generic handler with an
		// empty selection.
		if (e.getActionCommand().equals("New Profile Command"))
		{
			// Call generic handler 
			this.actionPerformed("New Profile Command", new Vector());
		}
	}


	/**
	 *	<B>Description:</B> Called when the use double-clicks (action by default) on an item
	 *	in the profile list.
	 *
	 * @param selectedObject The object which defines what action to perform.  In this we look
	 *        for an EditableDataObject.
	 */	
	public void defaultItemAction(Object selectedObject)
	{
		if(selectedObject != null)
		{
			if(selectedObject instanceof EditableDataObject)
			{
				// Any EditableDataObject is cast to CollectionServerProfile, so another kind of
				// editable object here throws ClassCastException.
				collectionServerNode.editProfile((CollectionServerProfile)selectedObject);
			}
		}
	}
	

	//****************************
	//* Private Methods
	//****************************
	
	/** 
	 *  <B>Description:</B> Converts a the export privileges int into an String.
	 *
	 *  @param ep the ep_priv int to convert..
	 */
	private String convertExportPriv (int ep)
	{
		// Codes outside 0 to 8 show as an empty string. Each step doubles the limit, for example
		// code 3 gives 96 × 2³ = 768 pixels.
		String exportPriv = "";
		
		if (ep == 0) 
		{
			exportPriv = "up to 96 pixels";	    
		}
		else if (ep == 1) 
		{
			exportPriv = "up to 192 pixels";
		}
		else if (ep == 2) 
		{
			exportPriv = "up to 384 pixels";
		}
		else if (ep == 3) 
		{
			exportPriv = "up to 768 pixels";
		}
		else if (ep == 4) 
		{
			exportPriv = "up to 1536 pixels";
		}
		else if (ep == 5) 
		{
			exportPriv = "up to 3072 pixels";
		}
		else if (ep == 6) 
		{
			exportPriv = "up to 6144 pixels";
		}
		else if (ep == 7) 
		{
			exportPriv = "up to 12288 pixels";
		}
		else if (ep == 8) 
		{
			exportPriv = "up to 24576 pixels";
		}
	
		return exportPriv; 
	}


	/** 
	 *  <B>Description:</B> Converts the export presentation privileges int into a String.
	 *
	 *  @param epp the export presentation privilege int to convert.
	 */
	private String convertExportPresentationPriv (int epp)
	{
		// Codes outside 0 to 8 show as an empty string.
		String exportPresPriv = "";

		if (epp == 0)
		{
			exportPresPriv = "None";
		}
		else if (epp == 1)
		{
			exportPresPriv = "640 X 480";
		}
		else if (epp == 2)
		{
			exportPresPriv = "800 X 600";
		}
		else if (epp == 3)
		{
			exportPresPriv = "1024 X 768";
		}
		else if (epp == 4)
		{
			exportPresPriv = "1152 X 864";
		}
		else if (epp == 5)
		{
			exportPresPriv = "1280 X 960";
		}
		else if (epp == 6)
		{
			exportPresPriv = "1280 X 1024";
		}
		else if (epp == 7)
		{
			exportPresPriv = "1600 X 1024";
		}
		else if (epp == 8)
		{
			exportPresPriv = "1600 X 1200";
		} 

		return exportPresPriv;
	}


	//****************************
	//* Testing methods
	//****************************

	/**
	 * <B>Description:</B> A an override to supply a name for this node instead of the
	 * default returned from the toString() method of Object.
	 * 
	 * @return The name of this node.
	 */
	public String toString()
	{
		return name;
	}
	

	//*****************************
	//* Debug Stuff
	//*****************************

	/**
	 *	<B>Description:</B> A convenience method for sending output to standard out. Using this
	 *	method ensures the name of this class is inserted in front of the outputted message. Output
	 *	is set to level 2.
	 *
	 *	@param out the message to be outputted.
	 */
	public static void debugOut(String out)
	{
		debugOut(out, Debug.MEDIUM);
	}
	

	/**
	 *	<B>Description:</B> A convenience method for sending output to standard out. Using this
	 *	method ensures the name of this class is inserted in front of the outputted message.
	 *
	 *	@param out the message to be outputted.
	 *	@param level the level to print the message.
	 */
	public static void debugOut(String out, int level)
	{
		Debug.debugOut("CollectionServerProfileNodeChild: " + out, level);
	}
}
