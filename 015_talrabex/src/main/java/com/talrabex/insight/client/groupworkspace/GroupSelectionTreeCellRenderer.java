/*
 * Draws each cell of the group selection tree: the label comes from the tree's convertValueToText,
 * the colours follow the selection state, and the icon depends on the node kind. Header nodes get
 * the open or closed folder icon according to expansion, presentation nodes get the look-and-feel
 * icon "Tree.presentationIcon", and other GroupSelectionTreeNodes get no icon.
 */
package com.talrabex.insight.client.groupworkspace;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

public class GroupSelectionTreeCellRenderer extends DefaultTreeCellRenderer {
        /**
         * Looked up once per renderer; UIManager.getIcon returns null when the look and feel has
         * no such key, and the cell then has no icon.
         */
        protected Icon presentationNodeIcon = UIManager.getIcon("Tree.presentationIcon");

        public GroupSelectionTreeCellRenderer() {
            super();
        }

        public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value,
                                                      boolean sel,
 	                                                  boolean expanded,
 	                                                  boolean leaf,
                                                      int row,
                                                      boolean hasFocus)
        {
            String stringValue = tree.convertValueToText(value, sel, expanded,
 	                                                        leaf, row, hasFocus);
 	        // DefaultTreeCellRenderer reads the hasFocus and selected fields while painting, so
 	        // both are set here before this component is returned.
 	        this.hasFocus = hasFocus;
 	        setText(stringValue);
 	        if (sel)
 	            setForeground(getTextSelectionColor());
 	        else
 	            setForeground(getTextNonSelectionColor());

 	        setEnabled(tree.isEnabled());

 	        // The one renderer component is reused for every cell, so a value that is not a
 	        // GroupSelectionTreeNode keeps the icon set for the cell drawn before it.
 	        if (value instanceof GroupSelectionTreeNode)
 	        {
 	            GroupSelectionTreeNode node = (GroupSelectionTreeNode)value;

 	            if (node.isHeaderNode())
 	            {
                    if (expanded)
                        setIcon(getOpenIcon());
 	                else
                        setIcon(getClosedIcon());
 	            }
 	            else
 	            if (node.isPresentationNode())
 	            {
 	                setIcon(presentationNodeIcon);
 	            }
 	            else
 	                setIcon(null);
 	        }

 	        setComponentOrientation(tree.getComponentOrientation());

 	        selected = sel;

 	        // The same instance is returned for every cell, configured for the cell being drawn.
 	        return this;
        }
    }
