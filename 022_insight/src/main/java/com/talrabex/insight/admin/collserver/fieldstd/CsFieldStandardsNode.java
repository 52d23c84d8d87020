package com.talrabex.insight.admin.collserver.fieldstd;

import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * <code>CsFieldStandardsNode</code> is the gateway node for Field Standards
 * in the CollectionServer tree. From this node one is able to add, edit and
 * delete field standards.
 */
public class CsFieldStandardsNode extends TableDisplayControlPanelNode
{

	// Members
    protected CollectionServerNode serverNode = null;

    // Child nodes of the main node
    protected Hashtable childNodes = new Hashtable();

    /**
     * Creates a <code>CsFieldStandardsNode</code> and sets the display
     * text to "Field Standards".
     * 
     * @param parentNode the collection server this node refers to
     */
	public CsFieldStandardsNode(CollectionServerNode parentNode)
	{
		super(parentNode.getCollectionServer().getInsightAdministrator(),
			  "Field Standards",true);
		serverNode = parentNode;

		// Create column names array
 		columnNames = new Object []
 			{"Standard Name",
 			 "Order",
			 "Standard Type",
 			 "Description URL",
 			 "Published"};
	}

	/**
	 * Retrieves the appropriate list of FieldStandards from the
	 * CollectionServer object. <code>CsFieldStandardNode</code>s
	 * are then created and added on to this node as a child.
	 *
	 */
	public void updateInformationDisplay()
	{
		Vector fieldStandards = serverNode.getCollectionServer().getFieldStandards();
		// Rows and child nodes come from the same vector, so table row x and child x describe the
		// same field standard.
		tableModel.setDataVector(getTableData(fieldStandards),columnNames);
		// Runs after the table is filled; with a null vector the table is emptied but the existing
		// children are left in place.
		addFieldStandardChildren(fieldStandards);
	}

        public void updateFieldStandardParentNode(CsFieldStandardField updatedField)
        {
          try
          {
            // Lookup is by the CsFieldStandard object itself, so it only finds a node if the
            // field's fieldStandard is a key stored by addFieldStandardChildren.
            CsFieldStandardNode fieldStandardNode = (CsFieldStandardNode)childNodes.get(updatedField.fieldStandard);
            // A missing node yields null here; the resulting exception is caught below and only
            // logged, so a field whose standard has no child node is silently not refreshed.
            fieldStandardNode.updateInformationDisplay();
          }
          catch(Exception e1)
          {
            debugOut("Exception occurred updating Field Standard Parent Node: " + e1);
          }
        }

	/**
	 * Takes a <code>Vector</code> of <code>FieldStandard</code>s to
	 * populate the Node's table with.
	 * 
	 * @param standards  the <code>FieldStandard</code>s to display
	 * @return the table object array, <code>tableData</code>
	 */
    private Object[][] getTableData(Vector standards)
    {
		// A null vector gives a zero-row table rather than an exception; each row has one cell per
		// column name.
		Object [][] tableData = new Object[standards == null ? 0 : standards.size()][columnNames.length];
        for(int x = 0;(standards != null) && (x < standards.size());x++) {
			CsFieldStandard n = (CsFieldStandard)standards.elementAt(x);
            // The standard object itself fills the first column so that selections hand back
            // CsFieldStandard instances, which actionPerformed and defaultItemAction cast
            // directly.
            tableData[x][0] = n;
            tableData[x][1] = new Integer(n.orderPosition);
			// An order or type code absent from TypeCodeConverter yields a null cell rather than
			// an error.
			tableData[x][2] = TypeCodeConverter.convertFieldStandardType(n.type);
            tableData[x][3] = n.descriptionUrl;
			tableData[x][4] = new Boolean(n.isPublished);
        }
		return tableData;
    }

	/**
	 * Calls <code>addFieldStandardChildren(Vector)</code>.
	 */
	public void addFieldStandardChildren()
	{
		addFieldStandardChildren(serverNode.getCollectionServer().getFieldStandards());
	}

	/**
	 * Adds each <code>FieldStandard</code> to the <code>FieldStandardNode</code>.
	 *
	 * @param fieldStandards the <code>FieldStandard</code> to create nodes from
	 *
	 * @see CsFieldStandardNode
	 */
	private void addFieldStandardChildren(Vector fieldStandards)
	{
		debugOut("in addFieldStandardChildren(" + fieldStandards + ")");
		if(fieldStandards != null)
		{
			// Old children and the lookup table are discarded before rebuilding, so a standard
			// removed on the server drops out of the tree.
			this.removeAllChildren();
			childNodes = new Hashtable();

			// For each field standard create a child node (CsFieldStandardNode)
			for(Iterator i = fieldStandards.iterator();i.hasNext();)
			{
				CsFieldStandardNode fieldStandardNode = new CsFieldStandardNode(serverNode,
						(CsFieldStandard)i.next());
				debugOut("Adding node: " + fieldStandardNode.fieldStandard);
				// Two equal standards in the vector would leave one key pointing at the last node
				// while both nodes stay in the tree.
				childNodes.put(fieldStandardNode.fieldStandard,fieldStandardNode);
				this.add(fieldStandardNode);
			}

			// Notify the the model that the structures been altered.
			serverNode.getCollectionServer().getInsightAdministrator().treeModelStructureChanged(this);
		}
	}

	/**
	 * Gets the popup menu specific to the <code>FieldStandardsNode</code>.
	 * 
	 * @return the popup menu 
	 */
	public JPopupMenu getPopup()
	{
		JPopupMenu popup = new JPopupMenu();
		popup.add(
		    serverNode.getAdminAccount().createPermittedServerMenuItem(
		        "New field standard",
		        "New Field Standard Command",
		        serverNode));
		popup.add(
		    serverNode.getAdminAccount().createPermittedServerMenuItem(
		        "Manage field standard relations",
		        "Editmap-field-standard-fields",
		        serverNode));
		return popup;
	}

	/**
	 * Returns whether a user has permission to access this resource. 
	 *
	 * @return whether the user has permission
	 */
	public boolean hasReadPermission()
	{
	    // Read access hinges on server permission code 1 of the administered server's account.
	    return serverNode.getAdministeredServer()
	        .getAdminAccount().hasServerPermission(1);
	}

	/**
     * Loads the Node's treeIcon.
     */
    public javax.swing.ImageIcon getIcon()
    {
        if(treeIcon == null)
        {
            treeIcon = IconMaker.createImage(
                "images/collection-server-field-standards-node-icon.gif");
        }
        return treeIcon;
    }
    
	/**
	 * This method creates the popup menu to display for the
	 * <code>FieldStandardsNode</code>s.
	 *
	 * @param listener a listener for the each button
	 * @param selectedObjectCount the number of selected objects
	 */
	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int selectedObjectCount)
	{
		// The delete label becomes plural when more than one row is selected, e.g. 3 rows gives
		// "Delete field standards".
		return CollectionServerNode.createServerNodePopupMenu(
			listener, selectedObjectCount, serverNode.getAdminAccount(),
			"New field standard","New Field Standard Command",
			"Edit field standard","Edit Field Standard Command",
			"Delete field standard"+(selectedObjectCount>1?"s":""),"Delete Field Standard Command");
	}

    /**
     * Performs the necessary actions for the Node's popup menu button. <ol>
	 * <li>Receives the command. <li>Perform the appropriate action for
	 * that command.</ol>
	 *
     * @param command the name of the popup menu item's action command to
	 * perform
     * @param selected a <code>Vector</code> of objects to perform the
	 * specified command on
     */
    public void actionPerformed(String command, Vector selected)
    {
		debugOut("Received action: "+command);
        if (command.equals("New Field Standard Command"))
        {
            serverNode.createNewFieldStandard();
        }
		else if(command.equals("Delete Field Standard Command"))
		{
            // Empty or null selections are ignored so no removal request is sent.
            if(selected != null && selected.size() > 0)
            {
				serverNode.removeFieldStandards(selected);
            }
		}
        else if(command.equals("Edit Field Standard Command"))
        {
            // Edit acts only on exactly one selection; multi-selection edits are ignored.
            if(selected != null && selected.size() == 1)
            {
                serverNode.editFieldStandard((CsFieldStandard)selected.firstElement());
            }
        }
    }

	/**
	 * Calls the function <code>editFieldStandard(CsFieldStandard)</code> of the
	 * <code>CollectionServerNode</code>.
	 *
	 * @param selection the field standard to edit
	 */
    public void defaultItemAction(Object selection)
    {
        // The cast assumes selections come from the table's first column, which holds
        // CsFieldStandard objects.
        if(selection != null) {
			serverNode.editFieldStandard((CsFieldStandard)selection);
        }
    }

	/** Default debug output method. Calls debugOut(String,Debug.MEDIUM). */
	public static void debugOut(String msg){debugOut(msg, Debug.MEDIUM);}

	/** Debug output method. Just appends object name and dispatches to {@link com.talrabex.insight.server.Debug}. */
	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("CsFieldStandardsNode: " + msg, level);
	}
}
