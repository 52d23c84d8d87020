package com.talrabex.insight.core.insightwizard.gui.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Carries a dragged tree node from the drag source to the drop target of the same tree.  The
 * node itself is handed on (a JVM local flavor), so the drop can move it within its tree.
 */
public class TransferableNode implements Transferable
{
	/** The flavor of a tree node dragged within this virtual machine. */
	public static final DataFlavor NODE_FLAVOR =
		new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + DefaultMutableTreeNode.class.getName(), "Tree Node");

	private static final DataFlavor[] FLAVORS = { NODE_FLAVOR };

	private DefaultMutableTreeNode node;

	public TransferableNode(DefaultMutableTreeNode node)
	{
		this.node = node;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		// A clone, so callers cannot change the shared array.
		return FLAVORS.clone();
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return NODE_FLAVOR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		if(!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);

		// This is the same node object the drag started with, not a copy.
		return node;
	}
}
