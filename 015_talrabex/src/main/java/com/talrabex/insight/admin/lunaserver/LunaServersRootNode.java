package com.talrabex.insight.admin.lunaserver;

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
 * Top tree node that holds the registered Luna servers. It offers only the command to register a
 * new server.
 */
public class LunaServersRootNode extends ControlPanelNode
{

	protected String labelText = null;

	/**
	 * Creates a new instance of LunaServersRootNode, and sets the name.
	 */
	public LunaServersRootNode(InsightAdministrator insightAdministrator, String name)
	{
		super(insightAdministrator, name, true);
	}

	/**
	 * Sets up an empty information label.
	 */
	protected void createInformationModel()
	{
		labelText = "";
	}

	/**
	 * Sets up the popup menu relative to this node.
	 *
	 * @return The popup menu which appears when a Node is selected.
	 */
	public JPopupMenu getPopup()
	{
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item = new JMenuItem("Register new...");
		// This command string is handled by the administrator, which is registered as the item's
		// listener.
		item.setActionCommand("New Luna Server Command");
		item.addActionListener(insightAdministrator);
		menu.add(item);

		return menu;
	}

	/**
	 * Return the information display.
	 *
	 * @return The JComponent object containing information about this node.
	 */
	public JComponent getDisplayComponent()
	{
		// The label text is built on first use. This field hides any labelText field of the
		// superclass.
		if(labelText == null)
			createInformationModel();

		return new JLabel(labelText);
	}

	/**
	 * Returns the appropriate ImageIcon.
	 *
	 * @return The Icon for the tree node.
	 */
	public ImageIcon getIcon()
	{
		// The icon is loaded once and cached in treeIcon.
		if(treeIcon == null)
			treeIcon = IconMaker.createImage("images/LUNA-Windows-Icon-16x16.gif");

		return treeIcon;
	}

	/**
	 * Standard method for reporting debug messages
	 */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	/**
	 * Standard method for reporting debug messages
	 */
	public static void debugOut(String s, int debugLevel)
	{
		Debug.debugOut("LunaServersRootNode: " + s, debugLevel);
	}

}
