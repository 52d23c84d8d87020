package com.talrabex.insight.inscribe.inbox;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/**
 * This class represents the root node in the inbox tree
 */
public class MedeInboxRootNode
extends MedeInboxNode
{
	public MedeInboxRootNode(String name)
	{
		// The root always allows children and is neither an outbox nor a rejected node.
		super(name, true);
	}

	/**
	 * The root node has no context menu. Always returns null.
	 */
	 public JPopupMenu getContextMenu()
	 {
		// Returning null overrides the base Refresh menu, so callers must handle a null menu.
		return null;
	 }

// mandatory MedeInboxNode abstract methods (stubbed out here)
	public void refresh() {}
	/**
	 * Both refresh variants are no-ops, so choosing Refresh on the root does nothing.
	 */
	public void refresh(boolean purgeCache) { }
	/**
	 * A new label is created on every call, showing the current text.
	 */
	public JComponent getDisplayComponent() { return new JLabel(getText()); }
	public ImageIcon getIcon() { return MedeInboxWindow.DEFAULT_NODE_ICON; }

} // end MedeInboxRootNode
