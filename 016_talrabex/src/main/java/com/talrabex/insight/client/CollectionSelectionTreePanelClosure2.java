/*
 * Tree selection model that turns every add into a full replace. The current selection plus the
 * new paths, where a null array adds nothing, is filtered through the panel's getValidSelections
 * and then set as the whole selection.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.InsightUtilities;

import java.util.List;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

class CollectionSelectionTreePanelClosure2 extends DefaultTreeSelectionModel
{
	private final CollectionSelectionTreePanel panel;

	CollectionSelectionTreePanelClosure2(CollectionSelectionTreePanel panel)
	{
		this.panel = panel;
	}

	public void addSelectionPaths(TreePath[] paths)
	{
		List newPaths = InsightUtilities.toVector(getSelectionPaths());
		
		for (int i=0; ((paths != null) && (i < paths.length)); i++)
		{
			newPaths.add(paths[i]);
		}

		super.setSelectionPaths(
		    (TreePath[]) panel.getValidSelections(newPaths).toArray(new TreePath[0]));
	}
}
