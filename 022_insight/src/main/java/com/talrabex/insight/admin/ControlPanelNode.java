/*
 * Base node for the admin control tree. It holds the label text and the optional colors and icon
 * that ControlTreeRenderer reads through ControlTreeRenderable. Subclasses supply the right-click
 * menu and the right-hand display component. expandNode and collapseNode act on the tree of
 * whatever window InsightAdministrator reports as topmost, and do nothing when it reports none.
 */
package com.talrabex.insight.admin;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public abstract class ControlPanelNode extends DefaultMutableTreeNode implements ControlTreeRenderable {

    protected String name = "";
    /**
     * Null colors tell ControlTreeRenderer to keep the tree's default text color and background.
     */
    protected Color textColor = null;
    protected Color backgroundColor = null;
    protected ImageIcon treeIcon = null;
    protected InsightAdministrator insightAdministrator = null;

    protected JPopupMenu popup = null;


    public ControlPanelNode(InsightAdministrator insight, String name, boolean allowsChildren) {
        // The name also becomes the DefaultMutableTreeNode user object, so toString returns it;
        // setText later changes only the name field, not the user object.
        super(name, allowsChildren);
        this.name = name;
        insightAdministrator = insight;
    }


    public abstract JPopupMenu getPopup();

    public abstract JComponent getDisplayComponent();

    /**
     * Whether the current admin account may read this node. A node is readable unless a subclass
     * ties it to a server permission.
     */
    public boolean hasReadPermission() {
        return true;
    }


    //Methods from ControlTreeRenderable
    public String getText() {
        return name;
    }

    public void setText(String text) {
        name = text;
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color text_color) {
        textColor = text_color;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color background_color) {
        backgroundColor = background_color;
    }

    public ImageIcon getIcon() {
        return treeIcon;
    }


    /*
    ** Methods for this class
    */
    public void expandNode() {

        ControlWindow topControlWindow = insightAdministrator.getTopmostControlWindow();

        if (topControlWindow != null) {
            // getPath lists the nodes from the root down to this one, which is the form expandPath
            // and collapsePath take.
            topControlWindow.getControlTree().expandPath(new TreePath(getPath()));
        }
    }

    public void collapseNode() {

        ControlWindow topControlWindow = insightAdministrator.getTopmostControlWindow();

        if (topControlWindow != null) {
            topControlWindow.getControlTree().collapsePath(new TreePath(getPath()));
        }
    }
}
