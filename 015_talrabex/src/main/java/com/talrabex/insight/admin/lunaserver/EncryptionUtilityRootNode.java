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
 * This class is the root node for the encryption utility.  It provides a pop-up menu for showing the encryption
 * utility.
 */
public class EncryptionUtilityRootNode
    extends ControlPanelNode
{
	/** The text inside the label. */
	protected String labelText = null;

	public EncryptionUtilityRootNode(InsightAdministrator insightAdmin, String name)
	{
		super(insightAdmin, name, true);
	}

	/**
	 * Creates the data that the node will display.
	 */
	protected void createInformationModel()
	{
		// An empty label is enough; this node only exists to offer the Show action.
		labelText = "";
	}

	/**
	 * Accessor method for the pop-up menu for this node.
	 *
	 * @return JPopupMenu containing the "Show" item
	 */
	public JPopupMenu getPopup()
	{
		JPopupMenu menu = new JPopupMenu();
		JMenuItem newEncrypt = new JMenuItem("Show");

		// The action command is what the administrator listener dispatches on, so it must match
		// the text it expects, not the menu label.
		newEncrypt.setActionCommand("New Encryption");
		newEncrypt.addActionListener(insightAdministrator);
		menu.add(newEncrypt);

		return menu;
	}

	/**
	 * Accessor method for the component that displays this node's information in the right pane.
	 *
	 * @return JLabel containing the label text of this node
	 */
	public JComponent getDisplayComponent()
	{
		// The model is built lazily on first display, so the label never receives null.
		if(labelText == null)
		{
			createInformationModel();
		}

		return new JLabel(labelText);
	}

	public ImageIcon getIcon()
	{
		if(treeIcon == null)
		{
			// Loaded once and cached in the shared tree icon field.
			treeIcon = IconMaker.createImage("images/encryption-root-node-icon.gif");
		}

		return treeIcon;
	}

	public static void debugOut(String out)
	{
		debugOut(out, Debug.MEDIUM);
	}

	public static void debugOut(String out, int level)
	{
		Debug.debugOut("EncryptionUtilityRootNode: " + out, level);
	}
}
