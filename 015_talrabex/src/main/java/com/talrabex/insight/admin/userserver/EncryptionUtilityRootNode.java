/*
 * A tree node for the administrator that shows a text label as its display and a popup with a
 * single "Show" item. labelText stays null until getDisplayComponent first needs it, then
 * createInformationModel fills it; the tree icon is loaded once and cached.
 */
package com.talrabex.insight.admin.userserver;

import com.talrabex.insight.admin.ControlPanelNode;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A node to look at encryption key generators.
 */


public class EncryptionUtilityRootNode extends ControlPanelNode
{

    /**
     * Null means the information model has not been built yet; getDisplayComponent uses this to
     * call createInformationModel on first display.
     */
    protected String labelText=null;

    public EncryptionUtilityRootNode(InsightAdministrator insightAdministrator, String label)
    {
        super(insightAdministrator,label, true);
    }


    /**
     * Creates the appropriate information model.
     */
    protected void createInformationModel()
    {
        labelText = "";
    }

    public JPopupMenu getPopup()
    {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem m;

        m = new JMenuItem("Show");
        m.setActionCommand("New Encryption");
        // The administrator itself receives the "New Encryption" command, so its handling lives
        // outside this node.
        m.addActionListener(insightAdministrator);
        popup.add(m);
        


        return popup;
    }

    public JComponent getDisplayComponent()
    {
        if (labelText == null)
        {
            createInformationModel();
        }


        // A new label is built on each call, so separate displays never share one component.
        return new JLabel(labelText);
    }


    public ImageIcon getIcon()
    {
       // The icon image is loaded on first request and reused afterwards.
       if(treeIcon == null)
           treeIcon = IconMaker.createImage("images/encryption-root-node-icon.gif");
     
       return treeIcon;
    }


    public static void debugOut(String msg) { debugOut(msg, Debug.MEDIUM); }
    public static void debugOut(String msg, int msgCode) { Debug.debugOut("EncryptionUtilityRootNode: " + msg, msgCode); }
}
