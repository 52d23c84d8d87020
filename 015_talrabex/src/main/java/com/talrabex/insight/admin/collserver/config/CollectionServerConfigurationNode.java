/*
 * A tree node in the admin console that lists every configuration of one collection as table rows
 * and sends menu commands to the collection server node. updateInformationDisplay fetches the
 * configurations by the collection's unique ID, getTableData turns each one into a 49-cell row,
 * and the table model's rows are replaced. The first cell of each row holds the configuration
 * object itself, which matches the casts applied to the items that actionPerformed and
 * defaultItemAction receive. Personal collections get no popup from getPopup, and their display
 * menu offers conversion in place of New.
 */
package com.talrabex.insight.admin.collserver.config;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.collection.CollectionNode;
import com.talrabex.insight.admin.collserver.field.CollectionServerField;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.SimpleDate;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class CollectionServerConfigurationNode extends TableDisplayControlPanelNode
{

	protected CollectionNode collectionNode;

	public CollectionServerConfigurationNode(CollectionNode aCollectionNode)
	{
		// The administrator handed to the superclass is reached through the collection's server
		// node, so aCollectionNode and that chain must be non-null.
		super( aCollectionNode.getCollectionServerNode().getCollectionServer().getInsightAdministrator(), "Collection Configuration", false );

		// The order of the column names fixes the cell indices used in getTableData, so adding or
		// moving a column means changing both places.
		collectionNode = aCollectionNode;

		// Establish column names.
		columnNames = new Object[] {"Institution ID", "Collection ID", "VC ID", "Collection Name", "Initial Activity",
			"Initial Group Open", "Display Artist Stories", "Vertical Bar X", "Horizontal Bar Y", "BG Color R",
			"BG Color G", "BG Color B", "User Collection", "Large Thumbnail Threshold", "Default View Resolution",
			"Group Top Inset", "Group Left Inset", "Group Spacing H", "Group Spacing V", "Menu X Position",
			"Max Windows", "Interwindow Spacing", "Min Image Window Width", "Min Image Window Height",
			"Drag Speed Coefficient", "Default Sort Field 1", "Default Sort Field 2", "Default Sort Field 3",
			"Default Sort Field 4", "Iniital Group ROnly", "Help Group", "Help Image", "Simultaneous IW Loads",
			"Simultaneous GW Loads", "Mac Width Adjustment", "Thumb Data Field 1", "Thumb Data Field 2",
			"Thumb Data Field 3", "Thumb Data Field 4", "BG URL", "Fast Scaling", "Short Description",
			"Long Description URL", "Browser RTL URL", "Browser RTL Image", "Web Initiated JVA URL",
			"Web Initiated JVA HTML Template", "Thumb Cache Profile ID", "Created"};
	}

	public void updateInformationDisplay()
	{
		// Get the unique ID of this collection
		Integer uniqueCollectionID = collectionNode.getCollection().getUniqueCollectionID();

		// Fill the table with this collection's configurations
        tableModel.setDataVector(getTableData(collectionNode.getCollectionServerNode().getCollectionServer().getConfigurations(uniqueCollectionID, false)), columnNames );

		// Refresh the profile nodes
                try{
                        // Any exception from refreshing the profile nodes is caught and ignored,
                        // so the table update made above stays in place.
                        collectionNode.getCollectionServerNode().profileNode.refreshChildNodes();
                }
                catch(Exception ex)
                {
                }
	}

	/**
	 * Builds one row per configuration with columnNames.length cells, so an empty vector gives a
	 * zero-row array. The field list is fetched once per call by the collection's template ID and
	 * is used to turn sort and thumbnail field IDs into names.
	 */
	private Object[][] getTableData(Vector configs)
	{
		Object[][] data = new Object[ configs.size() ][ columnNames.length ];
        Vector fields = collectionNode.getCollectionServerNode().getCollectionServer().getFields(collectionNode.getCollection().getTemplateID());
        
		for (int i = 0; i < configs.size(); i++)
		{
			CollectionServerConfiguration config = (CollectionServerConfiguration) configs.elementAt(i);

			// Cell 0 stores the configuration object, not a copied value, so the row keeps a link
			// to its source.
			data[i][0] = config;
			data[i][1] = config.collectionID;
			data[i][2] = config.vcID;
			data[i][3] = config.collectionName;
			// Concatenating with "" turns numbers into text, so an activity of 3 shows as "3".
			data[i][4] = "" + config.initialActivity;
			data[i][5] = config.initialGroupOpen;
			// A flag value of 1 becomes Boolean true, and 0 or any other value becomes false.
			data[i][6] = config.displayArtistStories == 1 ? new Boolean(true) : new Boolean(false);
			data[i][7] = "" + config.getVerticalBarX();
			data[i][8] = "" + config.getHorizontalBarY();
			data[i][9] = "" + config.getBackgroundColorR();
			data[i][10] = "" + config.getBackgroundColorG();
			data[i][11] = "" + config.getBackgroundColorB();
			data[i][12] = "" + config.getUserCollection();
			data[i][13] = "" + config.largeThumbnailThreshold;
			data[i][14] = "" + config.getDefaultViewResolution();
			data[i][15] = "" + config.getGroupTopInset();
			data[i][16] = "" + config.getGroupLeftInset();
			data[i][17] = "" + config.getGroupSpacingH();
			data[i][18] = "" + config.getGroupSpacingV();
            data[i][19] = "" + config.getMenuXPosition();
			data[i][20] = "" + config.getMaximumWindows();
			data[i][21] = "" + config.getInterWindowSpacing();
			data[i][22] = "" + config.getMinImageWindowSizeWidth();
			data[i][23] = "" + config.getMinImageWindowSizeHeight();
			data[i][24] = "" + config.dragSpeedCoefficient;

			// Blank defaults are set first so that an ID with no matching field shows as an empty
			// cell rather than null.
			data[i][25] = "";
			data[i][26] = "";
			data[i][27] = "";
			data[i][28] = "";
            data[i][35] = "";
            data[i][36] = "";
            data[i][37] = "";
            data[i][38] = "";
                
            // Each field is checked against all eight IDs. For example, if sort 1 holds ID 7 and
            // field 7 is named Title, cell 25 becomes Title. If two fields share an ID, the later
            // one in the list wins.
            for (int j=0;j<fields.size();j++) {
                CollectionServerField field = (CollectionServerField)fields.elementAt(j);
                int fieldId = field.getFieldId();
                String fieldName = field.getFieldName();
                
                if (config.getSort1FieldID() == fieldId) { 
                    data[i][25] = fieldName; 
                }
                
                if (config.getSort2FieldID() == fieldId) { 
                    data[i][26] = fieldName; 
                }
                
                if (config.getSort3FieldID() == fieldId) { 
                    data[i][27] = fieldName; 
                }
                
                if (config.getSort4FieldID() == fieldId) { 
                    data[i][28] = fieldName; 
                }
                
                if (config.getThumbnail1FieldID() == fieldId) {
                    data[i][35] = fieldName;
                }
                
                if (config.getThumbnail2FieldID() == fieldId) {
                    data[i][36] = fieldName;
                }
                
                if (config.getThumbnail3FieldID() == fieldId) {
                    data[i][37] = fieldName;
                }
                
                if (config.getThumbnail4FieldID() == fieldId) {
                    data[i][38] = fieldName;
                }
            }
            
			data[i][29] = config.initialGroupROnly == 1 ? new Boolean(true) : new Boolean(false);
			data[i][30] = config.helpGroup;
			data[i][31] = config.helpImage;
			data[i][32] = "" + config.simultaneousIWLoads;
			data[i][33] = "" + config.simultaneousGWLoads;
			data[i][34] = "" + config.getMacWidthAdjustment();

			// Because of the string concatenation, a null URL shows as the text "null". Cells 41
			// to 44 below store their values as they are and may hold null.
			data[i][39] = "" + config.getBgUrl();
			data[i][40] = config.fastScaling == 1 ? new Boolean(true) : new Boolean(false);

			data[i][41] = config.shortDescription;
			data[i][42] = config.longDescriptionUrl;
			data[i][43] = config.getRtlUrl();
			data[i][44] = config.getRtlImage();
			data[i][45] = "" + config.remoteLaunchBaseURL;
            data[i][46] = "" + config.remoteLaunchHyperlinkTemplate;
			data[i][47] = "" + config.getThumbCacheProfileId();

			// The creation timestamp is formatted through SimpleDate's full form for the last
			// column.
			data[i][48] = new SimpleDate( config.createdTimestamp ).getFull();
		}

		return data;
	}
	/** Controller methods **/
	public JPopupMenu getPopup()
	{
		// Create permitted menu items.
		if(collectionNode.getCollection().isPersonalCollection())
			return null;

		// This point is reached only for non-personal collections, since personal ones already
		// returned null. The single item is built through the admin account's permitted-item
		// helper and targets collectionNode.
		JPopupMenu menu = new JPopupMenu();

		menu.add( collectionNode.getCollectionServerNode().getAdminAccount().createPermittedServerMenuItem("New...", 
			"New Configuration Command", collectionNode ));

		return menu;
	}

	/** Controller methods **/
	public boolean hasReadPermission()
	{
		// Read access depends on the admin account's server permission check with code 1.
		return collectionNode.getCollectionServerNode().getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}

	public ImageIcon getIcon()
	{
		// The icon is loaded on first use and cached in treeIcon for later calls.
		if (treeIcon == null)
			treeIcon = IconMaker.createImage("images/collection-server-configurations-node-icon.gif");

		return treeIcon;
	}

	public JPopupMenu getDisplayPopupMenu(ActionListener listener, int level)
	{
		boolean isPersonalCollection = collectionNode.getCollection().isPersonalCollection();
		// Personal collections get the conversion label and command in place of New. The Edit and
		// Delete pairs are the same in both cases.
		return AdministeredServerNode.createServerNodePopupMenu(listener, level, collectionNode.getCollectionServerNode().getAdminAccount(),
		 isPersonalCollection?("Convert to institutional collection"):"New", isPersonalCollection?"New Configuration Conversion Command":"New Configuration Command", 
		"Edit", "Edit Configuration Command", "Delete", "Delete Configuration Command");

	}

	/**
	 * Commands are matched by their exact strings, which must equal those given to the popup
	 * builders. New ignores the selection, Delete needs at least one item, and Edit and Conversion
	 * need exactly one. Any other case or unknown command does nothing.
	 */
	public void actionPerformed(String commandText, Vector servers)
	{
		if (commandText.equals("New Configuration Command"))
		{
			collectionNode.getCollectionServerNode().createNewConfiguration(collectionNode.getCollection().getUniqueCollectionID());
		}
		else if (commandText.equals("Delete Configuration Command"))
		{
			if (servers != null && servers.size() > 0)
			{
				collectionNode.getCollectionServerNode().removeConfigurations(servers);
			}
		}
		else if (commandText.equals("Edit Configuration Command"))
		{
			if (servers != null && servers.size() == 1)
			{
				// Edit.
				collectionNode.getCollectionServerNode().editConfiguration((CollectionServerConfiguration) servers.firstElement());
			}
		}
		else if (commandText.equals("New Configuration Conversion Command"))
		{
			if (servers != null && servers.size() == 1)
			{
				// Convert to an institutional collection.
				collectionNode.getCollectionServerNode().convertPersonalToInstitutionalCollection(
					(CollectionServerConfiguration) servers.firstElement());
			}
		}
	}

	public void defaultItemAction(Object server)
	{
		if (server != null)
		{
			// A non-null item must be a CollectionServerConfiguration, or the cast throws
			// ClassCastException.
			collectionNode.getCollectionServerNode().editConfiguration((CollectionServerConfiguration) server);
		}
	}

	/** Console output methods **/
	public static void debugOut(String msg)
	{
		// Messages logged without an explicit level use level 2.
		CollectionServerConfigurationNode.debugOut(msg, 2);
	}

	public static void debugOut(String msg, int msgDebugLevel)
	{
		// The class name is added as a prefix so these lines can be told apart in the shared debug
		// output.
		Debug.debugOut("CollectionServerConfigurationNode: " + msg, msgDebugLevel);
	}
}
