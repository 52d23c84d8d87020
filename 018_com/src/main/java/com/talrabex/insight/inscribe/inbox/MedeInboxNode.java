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

// abstract class for nodes in the MDE inbox
public abstract class MedeInboxNode
		extends DefaultMutableTreeNode
		implements MedeInboxTreeRenderable, ActionListener
{
	protected String name = "";
	protected Color textColor = null;
	protected Color backgroundColor = null;
	protected JPopupMenu popup = null;
	protected boolean labelBold = true;
	protected boolean outboxNode = false;
	protected boolean rejectedNode = false;

	public static final String COMMAND_REFRESH = "command-refresh";


	/**
	 * Shortcut for a node that is neither an outbox node nor a rejected node.
	 */
	public MedeInboxNode(
			String inLabel,
			boolean inAllowsChildren)
	{
		this(inLabel, inAllowsChildren, false);
	}


	public MedeInboxNode(
			String inLabel,
			boolean inAllowsChildren,
			boolean inIsOutboxNode)
	{
		this(inLabel, inAllowsChildren, inIsOutboxNode, false);
	}


	public MedeInboxNode(
			String inLabel,
			boolean inAllowsChildren,
			boolean inIsOutboxNode,
			boolean inIsRejectionNode)
	{
		// The label also becomes the user object, so DefaultMutableTreeNode's toString returns it;
		// getText reads the separate name field.
		super(inLabel, inAllowsChildren);

		setText(inLabel);
		setOutboxNode(inIsOutboxNode);
		setRejectedNode(inIsRejectionNode);
	}


	// creates and retrieves the context menu for the node
	// may be overriden in subclasses to create the appropriate menu
	public JPopupMenu getContextMenu()
	{
		// A new menu is built on every call, and this node is its only listener, so the refresh
		// item reaches actionPerformed below.
		JPopupMenu thePopup = new JPopupMenu();
		JMenuItem theMenuItem = new JMenuItem(MedeResources.INBOX_CONTEXT_MENU_REFRESH);
		theMenuItem.setActionCommand(COMMAND_REFRESH);
		theMenuItem.addActionListener(this);

		thePopup.add(theMenuItem);
		return thePopup;
	}


	// returns the component that displays this node's content
	public abstract JComponent getDisplayComponent();


	public void expandNode() {}


	public void collapseNode() {}

	public abstract void refresh();

	public abstract void refresh(boolean inForceRefresh);

	// handles applicable events for the node.  The actionPerformed
	// method in the base class handles any menu events if a context
	// menu has been added to this node.
	public void actionPerformed(ActionEvent inEvent)
	{
		String theCommand = inEvent.getActionCommand();
		debugOut("Received command: " + theCommand);
		// Throws NullPointerException if the event carries no action command; unknown commands are
		// ignored.
		if (theCommand.equals(COMMAND_REFRESH))
		{
			// A menu refresh is always forced.
			refresh(true);
		}
	}


	/**
	 * @return    name of this node
	 */
	@Override
    public String getText()
	{
		return name;
	}


	/**
	 * sets name of the node
	 */
	public void setText(String inName)
	{
		name = inName;
	}


	public Color getTextColor()
	{
		return textColor;
	}


	public void setTextColor(Color inColor)
	{
		textColor = inColor;
	}


	public boolean isLabelBold()
	{
		return labelBold;
	}


	public void setLabelBold(boolean inBool)
	{
		labelBold = inBool;
	}


	public Color getBackgroundColor() {
		return backgroundColor;
	}


	public void setBackgroundColor(Color inColor)
	{
		backgroundColor = inColor;
	}

	// Nodes have no icon unless a subclass provides one.
	@Override
    public ImageIcon getIcon()
	{
		// Returning null makes the renderer show no icon for this node.
		return null;
	}

	public boolean isOutboxNode()
	{
		return outboxNode;
	}


	public void setOutboxNode(boolean isOutboxNode)
	{
		outboxNode = isOutboxNode;
	}


	public boolean isRejectedNode()
	{
		return rejectedNode;
	}


	public void setRejectedNode(boolean isRejectionNode)
	{
		rejectedNode = isRejectionNode;
	}

	public static void debugOut(String s)
	{
		// Level 2 is the default debug level for messages from this class.
		debugOut(s, Debug.MEDIUM);
	}


	public static void debugOut(String s, int inDebugLevel)
	{
		Debug.debugOut("MedeInboxNode: " + s, inDebugLevel);
	}
}
