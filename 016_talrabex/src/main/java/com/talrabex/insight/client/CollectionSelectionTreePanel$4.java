/*
 * Carries out a delayed single click on the collection tree. The Timer thread runs this task,
 * which only posts the real work to the Swing event thread, so the tree and its nodes are changed
 * there. What the click does depends on the panel's clientApp mode.
 */
package com.talrabex.insight.client;

import java.util.TimerTask;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Delayed single-click action; the Timer thread hands it to the Swing event thread.
 */
class CollectionSelectionTreePanel$4 extends TimerTask
{
	private final CollectionSelectionTreePanelClosure3 outer;
	private final TreePath path;

	CollectionSelectionTreePanel$4(CollectionSelectionTreePanelClosure3 outer, TreePath path)
	{
		this.outer = outer;
		this.path = path;
	}

	public void run()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				Object obj = path.getLastPathComponent();

				if (obj instanceof CollectionSelectionTreeNode)
				{
					CollectionSelectionTreeNode node = (CollectionSelectionTreeNode)
						path.getLastPathComponent();

					// Mode 0 toggles the clicked node. A header of type 1 gets its personal
					// collections loaded first, and a node that becomes selected is also expanded
					// before the tree is redrawn and listeners are told.
					if (outer.panel.clientApp == 0)
					{
						if ((node.isHeader())
							&& (node.getType() == 1))
						{
							outer.panel.loadPersonalCollections(node);
						}

						boolean selected = !(node).isSelected();
						(node).
								setSelected(selected);

						if (selected)
						{
							outer.panel.collectionTree.expandPath(path);
						}

						outer.panel.collectionTree.revalidate();
						outer.panel.collectionTree.repaint();
						outer.panel.selectionChanged();
					}
					else if ((outer.panel.clientApp == 1)
							&& (!node.isHeader()))
					{
						// Mode 1 ignores headers and replaces the whole selection with just this
						// node's tci; any other mode does nothing.
						Vector selectedCollections = new Vector();
						selectedCollections.add(node.getTci());
						outer.panel.setSelectedCollections(selectedCollections);
					}
				}
			}
		});
	}
}
