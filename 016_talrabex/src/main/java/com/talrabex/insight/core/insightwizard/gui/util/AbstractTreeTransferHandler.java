package com.talrabex.insight.core.insightwizard.gui.util;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Utility class to handle drag and drop on a JTree. It supports two
 * sorts of operations: node move's and node copy's within the same
 * JTree.
 * Subclasses preform the call-back functions that do the actual moving
 * or copying depending on their needs.
 */
public abstract class AbstractTreeTransferHandler implements DragGestureListener, DragSourceListener, DropTargetListener {
    private JTree tree;
    private DragSource dragSource;
    private DropTarget dropTarget;

    /**
     * Node being dragged, set when a drag gesture starts
     */
    private static DefaultMutableTreeNode draggedNode;
    /**
     * Remembered at gesture time so dragDropEnd can refresh the old parent after a move; it is
     * null when the dragged node is the root.
     */
    private DefaultMutableTreeNode draggedNodeParent;

    /** Creates a deep copy of a tree node and all of its children. */
    public static DefaultMutableTreeNode makeDeepCopy(DefaultMutableTreeNode node) {
        DefaultMutableTreeNode copy = new DefaultMutableTreeNode(node.getUserObject());
        Enumeration enumeration = node.children();
        while (enumeration.hasMoreElements()) {
            copy.add(makeDeepCopy((DefaultMutableTreeNode) enumeration.nextElement()));
        }
        return copy;
    }

    /**
     * Static and only assigned when drawImage is true, so a handler created with drawImage false
     * passes whatever image an earlier handler left behind, or null, to startDrag.
     */
    private static BufferedImage image = null;
    /**
     * Area last covered by the ghost image; it is repainted before each new draw so the old image
     * is erased.
     */
    private Rectangle rect2D = new Rectangle();
    private boolean drawImage;

    /** Ctor */
    protected AbstractTreeTransferHandler(JTree tree, int dropActions, boolean drawImage) {
        this.tree = tree;
        this.drawImage = drawImage;
        dragSource = new DragSource();
        // The same action mask gates both ends: the gesture recogniser here and the DropTarget on
        // the next line.
        dragSource.createDefaultDragGestureRecognizer(tree, dropActions, this);
        dropTarget = new DropTarget(tree, dropActions, this);
    }

//----- DragSourceListener interface

    /**
     * This message goes to DragSourceListener, informing it that the dragging
     * has ended.
     *
     * @param event the event that characterized the drag end.
     */
    public void dragDropEnd(DragSourceDropEvent event) {
        // Only a successful move refreshes the old parent; copies leave the source untouched and
        // failed drops change nothing.
        if (event.getDropSuccess()) {
            if (event.getDropAction() == DnDConstants.ACTION_MOVE) {
                if (draggedNodeParent != null) {
                    ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(draggedNodeParent);
                }
            }
        }
    }

    /**
     * This message goes to DragSourceListener, informing it that the dragging
     * has entered the DropSite.
     *
     * @param event the event that characterized the drag enter.
     */
    public final void dragEnter(DragSourceDragEvent event) {
        // The cursor shows copy or move for exactly these two actions; any other action, including
        // NONE, shows the no-drop cursor.
        int dropAction = event.getDropAction();

        if ((dropAction) == DnDConstants.ACTION_COPY) {
            event.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
        }
        else if ((dropAction) == DnDConstants.ACTION_MOVE) {
            event.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
        }
        else {
            event.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
        }
    }

    /**
     * This message goes to DragSourceListener, informing it that the dragging
     * is currently ok.
     *
     * @param event the event that characterized the drag over.
     */
    public final void dragOver(DragSourceDragEvent event) {
        int dropAction = event.getDropAction();

        if ((dropAction) == DnDConstants.ACTION_COPY) {
            event.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
        }
        else if ((dropAction) == DnDConstants.ACTION_MOVE) {
            event.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
        }
        else {
            event.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
        }
    }

    /**
     * This message goes to DragSourceListener, informing it that the user
     * has changed the drop action.
     *
     * @param event the event that characterized the action change.
     */
    public final void dropActionChanged(DragSourceDragEvent event) {
        int dropAction = event.getDropAction();

        if ((dropAction) == DnDConstants.ACTION_COPY) {
            event.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
        }
        else if ((dropAction) == DnDConstants.ACTION_MOVE) {
            event.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
        }
        else {
            event.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
        }
    }

    /**
     * This message goes to DragSourceListener, informing it that the dragging
     * has exited the DropSite.
     *
     * @param event the event that characterized the drag exit.
     */
    public final void dragExit(DragSourceEvent event) {
        event.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
    }

//----- DragGestureListener interface

    /**
     * a Drag gesture has been recognized
     */
    public final void dragGestureRecognized(DragGestureEvent dge) {
        // The drag always carries the selected node, not necessarily the row under the gesture
        // point; with no selection no drag starts.
        TreePath path = tree.getSelectionPath();
        if(path != null) {
            // Get the selected node
            draggedNode = (DefaultMutableTreeNode) path.getLastPathComponent();
            draggedNodeParent = (DefaultMutableTreeNode) draggedNode.getParent();

            // Get the Node's Bounds
            if (drawImage) {
                Rectangle raPath = tree.getPathBounds(path);

                // Get the cell renderer for the path being dragged
                JComponent lbl = (JComponent) tree.getCellRenderer().
                        getTreeCellRendererComponent
                        (tree,
                        draggedNode,
                        false,
                        tree.isExpanded(path),
                        ((DefaultTreeModel) tree.getModel()).isLeaf(path.getLastPathComponent()),
                        0,
                        false);
                // The renderer component has no size of its own, so it takes the row bounds before
                // painting; the image size below comes from it.
                lbl.setBounds(raPath);

                // Get a buffered image of the selection for dragging
                // a ghost image
                image = new BufferedImage(lbl.getWidth(), lbl.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
                Graphics2D g2 = image.createGraphics();

                // Make the component transparent with a 50% alpha blend,
                // so the image looks like a ghost.
                AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
                g2.setComposite(composite);
                // Not opaque, so the renderer background stays transparent in the ghost image.
                lbl.setOpaque(false);
                lbl.paint(g2);
                g2.dispose();
            }
            // The offset of 0,0 puts the image's top left corner at the cursor.
            dragSource.startDrag(dge, DragSource.DefaultMoveNoDrop, image, new Point(0, 0),
                                 new TransferableNode(draggedNode), this);
        }
    }

    /**
     * called when your drag enters a drop target
     */
    public final void dragEnter(DropTargetDragEvent dtde) {
        Point ptDragOrigin = dtde.getLocation();
        int   dropAction = dtde.getDropAction();
        if (drawImage) {
            // Draw the image.
            paintImage(ptDragOrigin);
        }

        // Accept or reject is re-evaluated on every enter, over and action-change event, because
        // the verdict depends on the node under the cursor.
        if (canPerformAction(tree, draggedNode, dropAction, ptDragOrigin)) {
            dtde.acceptDrag(dropAction);
        }
        else {
            dtde.rejectDrag();
        }
    }

    /**
     * called when your drag exits a drop target
     */
    public final void dragExit(DropTargetEvent dte) {
        if (drawImage) {
            clearImage();
        }
    }

    /**
     * called while your drag moves over a drop target
     */
    public final void dragOver(DropTargetDragEvent dtde) {
        Point ptDragOrigin = dtde.getLocation();
        int   dropAction = dtde.getDropAction();

        // Scroll the tree if we are drawing off the edge of it
        autoscroll(ptDragOrigin);

        if (drawImage) {
            // Draw the ghost image
            paintImage(ptDragOrigin);
        }

        if (canPerformAction(tree, draggedNode, dropAction, ptDragOrigin)) {
            dtde.acceptDrag(dropAction);
        }
        else {
            dtde.rejectDrag();
        }
    }

    /** Convenience method for scrollRectToVisible */
    public void autoscroll(Point cursorLocn) {
        // A 20 pixel band inside each visible edge triggers scrolling. For a visible rect of
        // 0,0,200x300, only the inner rect 20,20,160x260 stays still.
        Insets autoscrollInsets = new Insets(20, 20, 20, 20); // insets

        // Get the canvas pane size
        Rectangle outerRect = tree.getVisibleRect();

        /* Adjust the rectangle to
        take into account the autoscroll
        insets.*/
        Rectangle scrollRect = new Rectangle(outerRect.x + autoscrollInsets.left, outerRect.y + autoscrollInsets.top,
                                             outerRect.width - (autoscrollInsets.left + autoscrollInsets.right),
                                             outerRect.height - (autoscrollInsets.top + autoscrollInsets.bottom));

        // We now have two rectangles.

        /* If the outer rectangle no longer
           encloses the cursor, then scroll
           the picture towards the cursor,
           thereby automatically bringing new regions
           of the picture into view. */
        if (!scrollRect.contains(cursorLocn)) {
            /* Create a rectangle centred at the cursor
                   location. */
            Rectangle r = new Rectangle(cursorLocn.x - autoscrollInsets.left, cursorLocn.y - autoscrollInsets.top,
                                        autoscrollInsets.left + autoscrollInsets.right,
                                        autoscrollInsets.top + autoscrollInsets.bottom);

            tree.scrollRectToVisible(r);
        }
    }

    /**
     * called when your drop operation is modified by the user
     */
    public final void dropActionChanged(DropTargetDragEvent dtde) {
        Point ptDragOrigin = dtde.getLocation();
        int   dropAction = dtde.getDropAction();

        if (drawImage) {
            // Draw the ghost image
            paintImage(ptDragOrigin);
        }

        if (canPerformAction(tree, draggedNode, dropAction, ptDragOrigin)) {
            dtde.acceptDrag(dropAction);
        }
        else {
            dtde.rejectDrag();
        }
    }

    /**
     * a drop has occurred
     * <p/>
     * called when the user is done.
     */
    public final void drop(DropTargetDropEvent dtde) {
        try {
            if (drawImage) {
                clearImage();
            }

            int    dropAction = dtde.getDropAction();
            Transferable transferable = dtde.getTransferable();
            Point  pt = dtde.getLocation();

            // flavor not supported, reject drop
            if (!transferable.isDataFlavorSupported(TransferableNode.NODE_FLAVOR) ||
                !canPerformAction(tree, draggedNode, dropAction, pt)) {
                dtde.rejectDrop();
                dtde.dropComplete(false);
                return;
            }

            // canPerformAction returned true only when a path exists at this point, so
            // dropParentPath is not null here.
            TreePath dropParentPath = tree.getPathForLocation(pt.x, pt.y);
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)transferable.getTransferData(TransferableNode.NODE_FLAVOR);
            DefaultMutableTreeNode dropNode = (DefaultMutableTreeNode)dropParentPath.getLastPathComponent();

            if (!executeDrop(tree, treeNode, dropNode, dropAction)) {
                dtde.rejectDrop();
                dtde.dropComplete(false);
                return;
            }

            // The model has already been changed by executeDrop before the drop is accepted.
            dtde.acceptDrop(dropAction);
            dtde.dropComplete(true);
        }
        catch (Exception e) {
            System.out.println(e);
            dtde.rejectDrop();
            dtde.dropComplete(false);
        }
    }

    private final void paintImage(Point pt) {
        if (image == null) {
            return;
        }
        // Repaint the previous ghost area first; otherwise the old image stays on screen.
        tree.paintImmediately(rect2D.getBounds());
        rect2D.setRect( (int) pt.getX(), (int) pt.getY(), image.getWidth(), image.getHeight() );
        // Draws straight onto the tree's graphics, outside normal painting, so the next repaint of
        // the tree removes it.
        tree.getGraphics().drawImage(image, (int)pt.getX(), (int)pt.getY(), tree);
    }

    private final void clearImage() {
        // Repainting the last ghost rectangle erases the image; rect2D is not reset here.
        tree.paintImmediately(rect2D.getBounds());
    }

//**********************************************************************************
// Abstract methods
//----------------------------------------------------------------------------------

    /**
     * Called to check if an action can be accepted on this tree, at this node.
     *
     * @param dropAction DnDconstant, cpy, move, etc.
     * @return True if action can be performed at this location on the tree.
     */
    public abstract boolean canPerformAction(JTree s, DefaultMutableTreeNode draggedNode, int dropAction, Point location);

    /**
     * Called to perform actual move, or copy action.
     *
     * @param sourceNode The node that was moved, or copied.
     * @param destinationNode	The node at the drop location.
     * @return true if successful.
     */
    public abstract boolean executeDrop(JTree tree, DefaultMutableTreeNode sourceNode, DefaultMutableTreeNode destinationNode, int action);
}
