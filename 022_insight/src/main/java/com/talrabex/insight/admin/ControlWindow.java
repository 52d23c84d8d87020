/*
 * Internal frame showing the control tree on the left of a split pane and the selected node's
 * display component on the right. Choosing a node, by mouse or keyboard, fires valueChanged, which
 * asks that node for a new display component and lays it out in the right-hand scroll pane. Any
 * mouse press on a row selects it first, and a right-button press then opens that node's popup
 * menu. A counter shared by all windows names the first one Main and numbers the rest.
 */
package com.talrabex.insight.admin;

import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ControlWindow extends JInternalFrame implements TreeSelectionListener, MouseListener {

    protected JTree controlTree = null;
    protected JScrollPane treeScrollPane = null;
    protected JScrollPane displayScrollPane = null;
    protected JComponent infoComponent = null;
    protected JSplitPane splitPane = null;

    protected InsightAdministrator insightAdministrator = null;

    protected ControlPanelRootNode root = null;
    protected DefaultTreeModel treeModel = null;

    protected final static String FRAME_TITLE = "Control Panel";
    protected Dimension defaultSize = new Dimension( 700, 500);

    /**
     * Shared across all instances and advanced by each constructor call.
     */
    protected static int instanceNumber = 1;


    public static void debugOut(String message) {
        debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message, int level) {
        Debug.debugOut("ControlWindow: " + message, level);
    }


    public ControlWindow(InsightAdministrator insight, DefaultTreeModel controlTreeModel, boolean resizeable) {

        // JInternalFrame takes resizable, closable, maximizable and iconifiable in that order, so
        // the frame is always resizable and the resizeable argument sets whether it is closable.
        super( ControlWindow.FRAME_TITLE, true, resizeable, true, true);

        String title = "";
        // For example, the first window is titled Control Panel - Main and the third Control Panel
        // - Instance 3.
        if( instanceNumber == 1 ) {
            title = FRAME_TITLE + " - Main";
        }
        else {
            title = FRAME_TITLE + " - Instance " + instanceNumber;
        }

        setTitle(title);
        ++instanceNumber;

        insightAdministrator = insight;

        controlTree = new JTree(controlTreeModel);
        controlTree.setCellRenderer( new ControlTreeRenderer());
        controlTree.putClientProperty("JTree.lineStyle", "Angled");
        // With single selection the last selected path component is the one selected node.
        controlTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        controlTree.addTreeSelectionListener(this);
        controlTree.addMouseListener(this);
        controlTree.setVisible(true);
        controlTree.setShowsRootHandles(false);

        treeScrollPane = new JScrollPane();
        treeScrollPane.setMinimumSize(new Dimension (50,50));
        treeScrollPane.setPreferredSize(new Dimension(200,100));
        treeScrollPane.add(controlTree);
        // setViewportView is what puts the tree in the viewport for scrolling.
        treeScrollPane.setViewportView(controlTree);

        displayScrollPane = new JScrollPane();
        displayScrollPane.setMinimumSize(new Dimension (50,50));
        displayScrollPane.setPreferredSize(new Dimension(200,100));

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScrollPane, displayScrollPane);
        splitPane.setDividerSize(5);
        getContentPane().add(splitPane);

        ImageIcon iconTemp = IconMaker.createImage("images/insight-icon.gif");
        // The icon is scaled to 16 by 16 pixels to fit the frame's title bar.
        ImageIcon scaledIconTemp = new ImageIcon(iconTemp.getImage().getScaledInstance(16, 16, Image.SCALE_SMOOTH));

        if (scaledIconTemp != null) {
            setFrameIcon(scaledIconTemp);
        }

        setPreferredSize(defaultSize);
        setSize(defaultSize);
        setVisible(true);
    }

    public JTree getControlTree() {
        return controlTree;
    }


    //Methods from TreeSelectionListener
    public void valueChanged(TreeSelectionEvent e) {

        TreePath oldPath = e.getPath();
        // The node is read from the tree's current selection; when the selection was cleared this
        // is null, the instanceof test fails and the previous display stays.
        DefaultMutableTreeNode oldSelectedNode = (DefaultMutableTreeNode) controlTree.getLastSelectedPathComponent();

        if(oldSelectedNode instanceof ControlPanelNode) {
            displayNodeInfo((ControlPanelNode)oldSelectedNode);
        }

        repaint();
    }

    protected void displayNodeInfo(ControlPanelNode node) {

        // Each selection takes a new component from the node; for a root node that is a fresh
        // JLabel each time.
        infoComponent = node.getDisplayComponent();
        displayScrollPane.setViewportView(infoComponent);

        refreshDisplayedInfo();
    }

    /**
     * Needs infoComponent to be set, which only displayNodeInfo does.
     */
    protected void refreshDisplayedInfo() {

        infoComponent.invalidate();
        infoComponent.validate();
        infoComponent.doLayout();
        infoComponent.repaint();

        displayScrollPane.validate();
        displayScrollPane.doLayout();
    }


    //Methods from MouseListener
    public void mouseEntered(MouseEvent e) { }
    public void mouseExited(MouseEvent e) { }
    public void mousePressed(MouseEvent e)
    {
        maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e) { }
    public void mouseClicked(MouseEvent e) { }


    /* Methods for this class */
    private void maybeShowPopup(MouseEvent e)
    {
        TreePath path = null;
        TreeNode node = null;
        JPopupMenu popup = null;

        path = controlTree.getPathForLocation(e.getX(), e.getY());
        if (path != null) {
            // Selecting here fires valueChanged, so the display pane already shows this node when
            // the popup opens.
            controlTree.setSelectionPath(path);

            if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {

                node = (TreeNode)path.getLastPathComponent();

                if(node instanceof ControlPanelNode) {

                    popup = ((ControlPanelNode)node).getPopup();

                    if (popup != null) {
                        popup.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            }
        }
    }
}
