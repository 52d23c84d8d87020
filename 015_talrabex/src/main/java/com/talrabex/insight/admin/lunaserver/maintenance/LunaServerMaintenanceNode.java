package com.talrabex.insight.admin.lunaserver.maintenance;

import com.talrabex.insight.admin.ControlPanelNode;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.lunaserver.LunaServerNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/**
 *  A node in the control panel used to send a maintenance mode
 *  request to a Luna server.
 *
 */

public class LunaServerMaintenanceNode extends ControlPanelNode
    implements ActionListener
{
    protected LunaServerNode lunaServerNode;

    protected LunaServerMaintenanceDisplay maintenanceDisplay;

    public LunaServerMaintenanceNode(LunaServerNode lunaServerNode)
    {
        // The node passes false to the superclass constructor.
        super(lunaServerNode.getLunaServer().getInsightAdministrator(), "Server Maintenance Mode", false);

        // Nulling these fields before assigning them has no effect on the result.
        this.lunaServerNode = null;
        this.maintenanceDisplay = null;

        this.lunaServerNode = lunaServerNode;
    }

    /**
     *  Gets the DisplayComponent to show when the node is selected, if any.
     *  (If this method return null, control panel will keep showing the last
     *  non-null component.)
     */

    public JComponent getDisplayComponent()
    {
       // Returns an empty label instead of null, so the panel clears the previous component when
       // this node is selected.
       return new JLabel();
    }

    /**
     *  Gets the GUI popup menu shown with right-clicks (Mac: ctrl-clicks) on this node, or
     *  null if this node should have no popup menu.
     */

    public JPopupMenu getPopup()
    {
        JPopupMenu pop = new JPopupMenu();

        // The popup item is made by the admin account, which decides from its server permissions
        // whether the item is enabled; its action goes to the server node, not to this node.
        pop.add(lunaServerNode.getAdminAccount().createPermittedServerMenuItem(
            "Run...", 		// name
            "Open Maintenance Command",  // tool tip text
            lunaServerNode));

        return pop;
    }

    /**
     * Test this account's server permission,
     * to see if it can display the Maintenance Mode node in the panel.
     */
    public boolean hasReadPermission()
    {
        // Permission level 1 on the server is required for this node to be shown.
        return lunaServerNode.getAdministeredServer().getAdminAccount().hasServerPermission(1);
    }

    /**
     *  Gets the Icon that should be used to identify this node in the Control Panel.
     *
     */

    public ImageIcon getIcon()
    {
        if (treeIcon == null)
        {
            treeIcon = IconMaker.createImage("images/collection-creation-indexer-icon.gif");
        }

        return treeIcon;
    }

    /**
     * Invoked when an action occurs.
     */

    public void actionPerformed(ActionEvent e)
    {
        // maintenanceDisplay must be non-null here; this method is only registered as a listener
        // after the display is created.
        if (e.getSource() == maintenanceDisplay.getStartButton())
        {
            runMaintenance();
        }
    }

    /**
     * Invoked on a double-click (Mac: ctrl-click) of this node in the Control Panel;
     * if a node object is given, runs the maintenance request when a display is open,
     * otherwise opens the maintenance frame.
     *
     * @param 	obj		the object node represented by control panel tree node
     * 			     affected by double-click (Mac: ctrl-click)
     */
    public void defaultItemAction(Object obj)
    {
        // Double-click runs the request directly, so it needs an open display; if none exists,
        // the maintenance frame is opened instead.
        if (obj != null)
        {
            if (maintenanceDisplay == null || maintenanceDisplay.isClosed())
            {
                launchMaintenanceSetup();
            }
            else
            {
                runMaintenance();
            }
        }
    }

    public void launchMaintenanceSetup()
    {
        // Only one maintenance frame per node: an open one is brought to front instead of creating
        // a second one.
        if (maintenanceDisplay != null && !maintenanceDisplay.isClosed())
        {
            InsightAdministrator.getInsightAdministrator().setSelectedFrame(maintenanceDisplay);
        }
        else
        {
            // create the maintenance display, fill in the server address and port, and show it
            maintenanceDisplay = new LunaServerMaintenanceDisplay(insightAdministrator);
            maintenanceDisplay.setFrameIcon(getIcon());

            maintenanceDisplay.getServerHost().setText(lunaServerNode.getLunaServer().getLunaServerAddress());
            maintenanceDisplay.getServerPort().setText(lunaServerNode.getLunaServer().getLunaServerPort());

            // Registered once per new frame, so a single click never sends the request twice.
            maintenanceDisplay.getStartButton().addActionListener(this);

            maintenanceDisplay.show();
        }
    }

    public void runMaintenance()
    {
           // The host and port typed in the frame override the server's stored address; the GUID
           // still comes from the server.
           LunaServerMaintenance maintenance = new LunaServerMaintenance(lunaServerNode.getLunaServer(),
                                                                         maintenanceDisplay.getServerHost().getText(),
                                                                         maintenanceDisplay.getServerPort().getText());
           maintenance.sendRequest();
           // The frame closes after one request, even when the request failed.
           maintenanceDisplay.dispose();
    }

    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }

    public static void debugOut(String msg, int tabExtra)
    {
        Debug.debugOut("LunaServerMaintenanceNode: " + msg, tabExtra);
    }
}
