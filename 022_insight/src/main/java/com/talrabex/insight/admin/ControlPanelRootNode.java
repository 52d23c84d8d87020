/*
 * Root of the control tree: it always allows children, offers an empty popup menu and shows a
 * label in the display pane. It loads its tree icon on first request and then keeps it.
 */
package com.talrabex.insight.admin;

import com.talrabex.insight.client.IconMaker;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public class ControlPanelRootNode extends ControlPanelNode {

    protected String labelText = null;

    public ControlPanelRootNode(InsightAdministrator insight, String name) {
        super(insight, name, true);
    }

    protected void createInformationModel() {
        labelText = "";
    }

    public JPopupMenu getPopup() {
        return new JPopupMenu();
    }

    public JComponent getDisplayComponent() {

        // labelText stays null until first display, so createInformationModel runs once and later
        // calls reuse its text.
        if (labelText == null) {
            createInformationModel();
        }

        return new JLabel(labelText);
    }

    //Methods from ControlTreeRenderable
    public ImageIcon getIcon() {

        if (treeIcon == null) {
            treeIcon = IconMaker.createImage("images/root-node-icon.gif");
        }

        return treeIcon;
    }
}
