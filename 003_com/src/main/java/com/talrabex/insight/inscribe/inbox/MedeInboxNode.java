package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Represents a node in the inbox tree. This is the base class for all other nodes in the inbox
 * view.
 */
public abstract class MedeInboxNode
extends DefaultMutableTreeNode
implements MedeInboxTreeRenderable, ActionListener
{
	/**
	 * Action command set on the Refresh menu item and matched in actionPerformed; both sides must
	 * use this same constant.
	 */
	public static final String COMMAND_REFRESH = "command-refresh";

	public static void debugOut(String msg) { debugOut(msg, 2); }
	/**
	 * Every message is prefixed with the class name so output from different inbox classes can be
	 * told apart in the shared debug log.
	 */
	public static void debugOut(String msg, int debugLevel) { Debug.debugOut("MedeInboxNode: "+msg, debugLevel); }

	/** this node's displayable string */
	protected String name = "";

	/** color to draw the node and its label */
	protected Color textColor = null;

	/** color to draw the node's background (label only) */
	protected Color backgroundColor = null;

	/** node's context menu */
	protected JPopupMenu popup = null;

	/** flag indicating if the node's label should be bold */
	protected boolean labelBold = true;

	/** flag indicating whether the node is (a descendant of) the outbox node */
	protected boolean outboxNode = false;

	/** flag indicating whether the node is (a descendant of) the rejected node */
	protected boolean rejectedNode = false;

	/**
	 * Creates a node.
	 *
	 * @param text the displayable text for the node
	 * @param allowsChildren true if children are allowed (non leaf), otherwise false
	 */
	public MedeInboxNode(String text, boolean allowsChildren)
	{
		// Delegates to the four-argument constructor, so both the outbox and rejected flags start
		// false.
		this(text, allowsChildren, false);
	}

	/**
	 * Creates a node.
	 *
	 * @param text the displayable text for the node
	 * @param allowsChildren true if children are allowed (non leaf), otherwise false
	 * @param outboxNode true if this node is the outbox node
	 */
	public MedeInboxNode(String text, boolean allowsChildren, boolean outboxNode)
	{
		this(text, allowsChildren, outboxNode, false);
	}

	/**
	 * Creates a node.
	 *
	 * @param text the displayable text for the node
	 * @param allowsChildren true if children are allowed (non leaf), otherwise false
	 * @param outboxNode true if this node is the outbox node
	 * @param rejectedNode true if this node is the rejected node
	 */
	public MedeInboxNode(String text, boolean allowsChildren, boolean outboxNode, boolean rejectedNode)
	{
		// The text is passed as the user object as well as stored in name; setText later changes
		// only name, so the two can drift apart.
		super(text, allowsChildren); // all tree nodes are mutable
		setText(text);
		setOutboxNode(outboxNode);
		// The flags are set on this node only and are never copied to children; marking a whole
		// outbox or rejected subtree is up to whoever builds it.
		setRejectedNode(rejectedNode);
	}

	/**
	 * Refreshes the node, getting new data from the repository.
	 */
	public abstract void refresh();

	/**
	 * Refreshes the node, optionally getting new data from the repository.
	 * @param purgeCache true if the cache for this node and any children nodes should be cleared,
	 * or false to leave the inbox data unchanged in the fetch process.
	 */
	public abstract void refresh(boolean purgeCache);

	/**
	 * Gets the JComponent that should be displayed when this node is selected.
	 */
	public abstract JComponent getDisplayComponent();

	/**
	 * Creates the right-click menu for a node
	 */
	public JPopupMenu getContextMenu()
	{
		// A new menu is built on every call, so each menu item registers this node as its listener
		// only once.
		JPopupMenu contextMenu = new JPopupMenu();

		JMenuItem menuItem = new JMenuItem(MedeResources.INBOX_CONTEXT_MENU_REFRESH);
		menuItem.setActionCommand(COMMAND_REFRESH);
		// The node itself handles the click, which routes to actionPerformed below.
		menuItem.addActionListener(this);
		contextMenu.add(menuItem);

		return contextMenu;
	}

	/**
	 * Called when the node is expanded, should be overridden by derived nodes which need to
	 * perform any special processing when the node is expanded.
	 */
	public void expandNode() {}

	/**
	 * Called when the node is collapsed, should be overridden by derived nodes which need to
	 * perform any special processing when the node is collapsed.
	 */
	public void collapseNode() {}

	/**
	 * Handles inbox node actions.
	 *
	 * Subclasses may override this method in order to perform custom operations.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		debugOut("Received command: "+command);

		// An event carrying a null action command would throw here; any unrecognized command is
		// ignored.
		if (command.equals(COMMAND_REFRESH))
		{
			// A user-requested refresh always purges the cache, unlike a plain refresh().
			refresh(true);
		}
	}

// accessor methods

	/**
	 * Gets the text associated with this node.
	 *
	 * @return the node's displayable text
	 */
	public String getText() { return name; }

	/**
	 * Sets the text associated with this node.
	 *
	 * @param name the displayable text for this node
	 */
	public void setText(String name) { this.name = name; }

	/**
	 * Gets the text color for this node.
	 *
	 * @return the text color
	 */
	public Color getTextColor() { return textColor; }

	/**
	 * Sets the text color for this node.
	 *
	 * @param color the text color
	 */
	public void setTextColor(Color color) { this.textColor = color; }

	/**
	 * Gets the state of the show labels in bold option for this node
	 *
	 * @return a boolean representing the bold status
	 */
	public boolean isLabelBold() { return labelBold; }

	/**
	 * Sets the show labels in bold option for this node.  If set to true this property will override
	 * the default tree setting back to bold.
	 *
	 * @param bold a boolean representing the bold status
	 */
	public void setLabelBold(boolean bold) { labelBold = bold; }

	/**
	 * Gets the background color for this node.
	 *
	 * @return the background color
	 */
	public Color getBackgroundColor() { return backgroundColor; }

	/**
	 * Sets the background color for this node.
	 *
	 * @param color the background color
	 */
	public void setBackgroundColor(Color color) { this.backgroundColor = color; }

	/**
	 * Gets the icon for this node.
	 *
	 * @return the icon to display for this node, or null if no icon should be displayed
	 */
	public ImageIcon getIcon()
	{
		// A null icon leaves the renderer's icon label empty.
		return null; // subclasses should override this, probably
	}

	/**
	 * Returns true if this node is the outbox node or a descendant of it.
	 */
	public boolean isOutboxNode() { return outboxNode; }

	/**
	 * Sets or unsets this node as the outbox node
	 */
	public void setOutboxNode(boolean outboxNode) { this.outboxNode = outboxNode; }

	/**
	 * Returns true if this node is the rejected node or a descendant of it.
	 */
	public boolean isRejectedNode() { return rejectedNode; }

	/**
	 * Sets or unsets this node as the rejected node
	 */
	public void setRejectedNode(boolean rejectedNode) { this.rejectedNode = rejectedNode; }

} // end MedeInboxNode
