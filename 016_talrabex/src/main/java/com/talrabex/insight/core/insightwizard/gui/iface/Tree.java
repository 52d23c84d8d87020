package com.talrabex.insight.core.insightwizard.gui.iface;

import java.util.Map;

import javax.swing.Icon;
import javax.swing.tree.MutableTreeNode;

/**
 *  Declares the interface for all tree type components.  This interface is
 *  either implemented by Trees alone or in conjunction with the TreeModelImpl
 *  class.  The TreeModelImpl provides a very basic tree implementation but
 *  subclasses usually supplement their own implementation of this interface
 *  and the TreeListener interface.
 */
public interface Tree extends TreeListener
{
	/**
	 * These values match javax.swing.tree.TreeSelectionModel: single is 1, contiguous is 2 and
	 * discontiguous is 4, so they can be passed straight to a Swing tree.
	 */
	public static final int SINGLE_SELECTION = 1;
	public static final int MULTIPLE_DISCONTIGUOUS_SELECTION = 4;
	public static final int MULTIPLE_CONTIGUOUS_SELECTION = 2;

	public int getSelectionMode();
	public Map getDisabledLeafMap();
	public Map getEnabledLeafMap();
	public Icon getOpenIcon();
	public Icon getDefaultLeafIcon();
	public Icon getClosedIcon();
	public Icon getExpandedIcon();
	public Icon getCollapsedIcon();

	/**
	 * These methods mirror javax.swing.tree.TreeModel, so one implementation can act as the model
	 * behind a JTree.
	 */
	public Object getRoot();
	public Object getChild(Object parent, int index);
	public int getChildCount(Object parent);
	public boolean isLeaf(Object node);
	public int getIndexOfChild(Object parent, Object child);

	public MutableTreeNode getTreeRoot();

}
