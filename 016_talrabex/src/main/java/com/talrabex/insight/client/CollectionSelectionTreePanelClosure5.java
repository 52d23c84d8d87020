package com.talrabex.insight.client;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

/**
 * This class listens for mouse events in the Collection Selection Tree.
 * <p>
 * It calls CollectionSelectionTreePanel.done()
 * when a double click occurs on a non-header node.
 */
class CollectionSelectionTreePanelClosure5 extends MouseAdapter
{
    CollectionSelectionTreePanelClosure5(CollectionSelectionTreePanel treePanel_) {
        treePanel = treePanel_;
    }

    private final CollectionSelectionTreePanel treePanel;

    public void mouseClicked(MouseEvent event) {
        //need to check registration/mouse location
        Point clickPoint = event.getPoint();
        // getClosestRowForLocation returns the nearest row even when the click is below the last
        // row, so the bounds check confirms the click is actually on that row. An empty tree gives
        // -1 and null bounds.
        int row = treePanel.collectionTree.getClosestRowForLocation(clickPoint.x, clickPoint.y);
        Rectangle rowBounds = treePanel.collectionTree.getRowBounds(row);

        // Only an exact double click counts; a triple click does not re-submit.
        if( (event.getClickCount() == 2) && rowBounds.contains(clickPoint) )
        {
            TreePath rowPath = treePanel.collectionTree.getPathForRow(row);

            if(rowPath != null) {
                Object selectedNodeObj = rowPath.getLastPathComponent();

                if(selectedNodeObj instanceof CollectionSelectionTreeNode)
                {
                    boolean selectedIsHeader =
                        ((CollectionSelectionTreeNode)selectedNodeObj).isHeader();

                    if(!selectedIsHeader)
                    {//only call done if we're not a header node
                        treePanel.done();
                    }
                }
            }
        }
    }
}
