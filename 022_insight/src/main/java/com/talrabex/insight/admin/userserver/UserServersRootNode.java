package com.talrabex.insight.admin.userserver;

import com.talrabex.insight.admin.ControlPanelNode;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * This is a Tree node representing the root of the "UserServers" branch of the Administrator Tree.
 * <p>
 */
public class UserServersRootNode extends ControlPanelNode
{



	// Members
	protected String labelText;


	//--------------------------------------------------------------------------------------------------------------


	/**
	 * The public constructor that sets the parent administrator and node-name.
	 */
	public UserServersRootNode(InsightAdministrator insightAdministrator, String nodeName)
	{
		// The third argument is passed to ControlPanelNode as true.
		super(insightAdministrator, nodeName, true);
	}

	//--------------------------------------------------------------------------------------------------------------


	protected void createInformationModel()
	{
		labelText = "";
	}

	//--------------------------------------------------------------------------------------------------------------


	/**
	 * Returns the Popup menu for the "UserServers" branch of the tree.
	 * The menu contains only a "Register new..." command.
	 */
	public JPopupMenu getPopup()
	{
		JPopupMenu popup = new JPopupMenu();
		JMenuItem newUserServer = new JMenuItem("Register new...");
		// The command string is handled by the administrator, which is registered as the listener
		// on the next line, not by this node.
		newUserServer.setActionCommand("New User Server Command");
		newUserServer.addActionListener(insightAdministrator);
		popup.add(newUserServer);
		return popup;
	}

	//--------------------------------------------------------------------------------------------------------------


	/**
	 * Returns a label showing the label text, creating the text if it is null.
	 */
	public JComponent getDisplayComponent()
	{
		if (labelText == null)
		{
			// createInformationModel sets the text to "", so this check builds it at most once.
			createInformationModel();
		}
		return new JLabel(labelText);
	}

	//--------------------------------------------------------------------------------------------------------------


	/**
	 * Returns the Icon for this node's image on the Administrator Tree.
	 */
	public ImageIcon getIcon()
	{
		// The icon is loaded on first use and cached, and it does not depend on any state.
		if(treeIcon == null)
		{
			treeIcon = IconMaker.createImage("images/user-servers-root-node-icon.gif");
		}
		return treeIcon;
	}


	/**
	 *	Prints the given debug text at level 2.
	 */
	public static void debugOut(String text)
	{
		// Messages without an explicit level are logged at level 2.
		debugOut(text, Debug.MEDIUM);
	}


	/**
	 *	Prints the given debug text, prefixed with the class name, at the given level.
	 */
	public static void debugOut(String text, int atLevel)
	{
		Debug.debugOut("UserServersRootNode: " + text, atLevel);
	}


}
