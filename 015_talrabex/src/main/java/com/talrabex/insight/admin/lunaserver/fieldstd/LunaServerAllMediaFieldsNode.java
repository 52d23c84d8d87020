/*
 * Shows all media fields of a server as a five-column table and keeps one child node for each
 * media collection under this node. updateInformationDisplay fetches both lists from the server,
 * refills the table model and rebuilds the children. A rebuild sorts the collections by
 * upper-cased name, records each child in childNodes and then tells the tree model that its
 * structure changed. The popup offers one permission-checked menu item.
 */
package com.talrabex.insight.admin.lunaserver.fieldstd;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.lunaserver.LunaServerNode;
import com.talrabex.insight.admin.lunaserver.mediacollection.LunaServerMediaCollection;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class LunaServerAllMediaFieldsNode extends TableDisplayControlPanelNode
{
	protected LunaServerNode serverNode;
	/**
	 * This map is replaced on every rebuild, keyed by each child's id.
	 */
	protected Hashtable childNodes = new Hashtable();

  /**
     * Comparator for sorting the collections by their name
     */
    private static Comparator collectionNameComparator = new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            // Comparing the upper-cased names ignores case. For example, "alpha" sorts before
            // "Beta" because "ALPHA" is compared with "BETA". A collection with a null name throws
            // NullPointerException.
            return (( (LunaServerMediaCollection)o1).getName().toUpperCase()).
            		compareTo(( (LunaServerMediaCollection)o2).getName().toUpperCase());
        }
    };


	public LunaServerAllMediaFieldsNode(LunaServerNode parentNode)
	{
		super(parentNode.getLunaServer().getInsightAdministrator(), "Media Fields", true);
		serverNode = parentNode;
		// The order of these columns matches the indices 0 to 4 that getTableData fills in.
		columnNames = new Object[]{"Institution ID", "Unique Collection ID", "Collection ID", "Display Name", "Field Name"};
	}


	public void updateInformationDisplay()
	{
		Vector allFields = serverNode.getLunaServer().getMediaFields();
		Vector allCollections = serverNode.getLunaServer().getMediaCollections();
		tableModel.setDataVector(getTableData(allFields), columnNames);
		addCollectionFieldsChildren(allCollections);
	}

	public void updateFieldStandardParentNode(LunaServerMediaField field)
	{
	}

	private Object[][] getTableData(Vector fields)
	{
		// A null vector throws NullPointerException here on size(), before the loop's own null
		// test is reached.
		Object data[][] = new Object[fields.size()][columnNames.length];
		LunaServerMediaField field;
		for(int i=0; fields !=null && i < fields.size(); i++)
		{
			field = (LunaServerMediaField)fields.elementAt(i);
			data[i][0] = field.getInstitutionId();
			data[i][1] = new Integer(field.getUniqueCollectionId());
			data[i][2] = new Integer(field.getCollectionId());
			// The field object itself sits in the Display Name column, so the table shows its
			// toString and a selected row still carries the field.
			data[i][3] = field;
			data[i][4] = field.getFieldName();
		}
		return data;
	}

	public void addCollectionFieldsChildren()
	{
		addCollectionFieldsChildren(serverNode.getLunaServer().getMediaCollections());

	}


	private void addCollectionFieldsChildren(Vector mediaCollections)
	{
		debugOut("in addCollectionFieldsChildren(" + mediaCollections + ")");

		// With a null list the current children and childNodes are left as they are.
		if(mediaCollections != null)
		{
			removeAllChildren();
			childNodes = new Hashtable();
			// The vector passed in is sorted in place, so its element order changes for whoever
			// else holds it.
			Collections.sort(mediaCollections, collectionNameComparator);

			for (Iterator i = mediaCollections.iterator(); i.hasNext(); )
			{
				LunaServerMediaCollection coll = (LunaServerMediaCollection) i.next();

				LunaServerMediaFieldsNode childNode = new LunaServerMediaFieldsNode(serverNode, coll.getID());
				childNode.setText(coll.getName());

				debugOut("Adding node: " + childNode);

				childNodes.put(childNode.id, childNode);
				add(childNode);
			}
			// The tree is notified once, after all children have been added.
			serverNode.getLunaServer().getInsightAdministrator().treeModelStructureChanged(this);
		}
	}

	public JPopupMenu getPopup()
	{
		JPopupMenu menu = new JPopupMenu();
		menu.add(serverNode.getAdminAccount().createPermittedServerMenuItem("Manage media field relations", "Editmap-field-standard-fields", serverNode));
		return menu;
	}


	public boolean hasReadPermission()
	{
		return (serverNode.getAdministeredServer().getAdminAccount().hasServerPermission(1) );
	}

	public ImageIcon getIcon()
	{
		if(treeIcon == null)
		{
			treeIcon = IconMaker.createImage("images/collection-server-field-standards-node-icon.gif");
		}
		return treeIcon;
	}

	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int selectedRows)
	{
		  return AdministeredServerNode.createServerNodePopupMenu(listener, selectedRows,serverNode.getAdminAccount(), null, null, null);
	}

    public void actionPerformed(String command, Vector selections)
	{
		debugOut("Received action: " + command);
	}

    public void defaultItemAction(Object userObject){}


    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }
    public static void debugOut(String message, int level)
    {
        Debug.debugOut("LunaServerMediaFieldsNode: " + message, level);
    }


}
