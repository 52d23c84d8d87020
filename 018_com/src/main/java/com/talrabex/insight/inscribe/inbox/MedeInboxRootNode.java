/*
 * Top-level tree node that allows children, offers no context menu or refresh behaviour, and shows
 * its label text and the default node icon.
 */
package com.talrabex.insight.inscribe.inbox;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

// top level node for the MDE tree
public class MedeInboxRootNode
		extends MedeInboxNode
{
	public MedeInboxRootNode(String inLabel)
	{
		super(inLabel, true);
	}


	/**
	 * Returning null overrides the base Refresh menu, so the root gets no popup.
	 */
	public JPopupMenu getContextMenu()
	{
		return null;
	}

	public void refresh() {}

	public void refresh(boolean inForceRefresh) {}

	public JComponent getDisplayComponent()
	{
		return new JLabel(getText());
	}

	public ImageIcon getIcon()
	{
		return MedeInboxWindow.DEFAULT_NODE_ICON;
	}
}
