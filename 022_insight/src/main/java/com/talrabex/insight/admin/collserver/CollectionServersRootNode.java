package com.talrabex.insight.admin.collserver;

import com.talrabex.insight.admin.ControlPanelNode;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.client.IconMaker;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 *	A node to hold an entry for each Collection Server
 */
public class CollectionServersRootNode extends ControlPanelNode {

	/**
	 *	text of the label displayed when node is selected in node tree
	 */
	protected String labelText = null;

	/**
	 *	Creates a CollectionServersRootNode.
	 *
	 *	@param iad the central class
	 *	@param name the name of the node
	 */
	public CollectionServersRootNode(InsightAdministrator iad, String name) { super(iad,name, true); }

	protected JPopupMenu createPopupMenu() {
		final JPopupMenu popup = new JPopupMenu();
		
		JMenuItem menuItem = new JMenuItem("Register new...");
		// The action command string is what the administrator listener receives, so it must match
		// the command it handles exactly.
		menuItem.setActionCommand("New Collection Server Command");
		menuItem.addActionListener(insightAdministrator);
		popup.add(menuItem);
		
		return popup;
	}

	protected void createInformationModel() {
        // An empty string rather than null marks the model as built, so later calls reuse it
        // without rebuilding.
        labelText = "";
	}

    /**
     * Returns the popup menu for this node
     */
	public JPopupMenu getPopup() {
		// The popup is built once, on first request, and the same instance is returned afterwards.
		if(popup == null) {
			popup = createPopupMenu();
		}
		return popup;
	}

    /**
     * Returns the component to be displayed in the admin's content panel for this node.
     */
	public JComponent getDisplayComponent() {
        if(labelText == null) { createInformationModel(); }
		// A new label is created on each call, while the text is computed only once.
		return new JLabel(labelText);
	}

    /**
     * Gets the icon for the node in the tree
     */
	public ImageIcon getIcon() {
        // The icon is loaded on first use and cached for later tree repaints.
        if(treeIcon == null) {
            treeIcon = IconMaker.createImage("images/collection-servers-root-node-icon.gif");
        }
		return treeIcon;
	}
}
