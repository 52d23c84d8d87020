/*
 * Mouse listener that tells single clicks on the collection tree from double clicks. A single
 * click on a row schedules a CollectionSelectionTreePanel$4 task to run after 250 ms. A double
 * click cancels that pending task and may instead finish the panel with a launch command or one
 * chosen collection.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.client.collectionmanagement.CollectionManagementCommandNode;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Timer;
import java.util.Vector;

import javax.swing.tree.TreePath;

class CollectionSelectionTreePanelClosure3 extends MouseAdapter
{
	Timer timer;
	final CollectionSelectionTreePanel panel;

	CollectionSelectionTreePanelClosure3(CollectionSelectionTreePanel panel)
	{
		this.panel = panel;
		this.timer = new Timer();
	}

	public void mouseClicked(MouseEvent e)
	{ 	
	    Point loc = e.getPoint();
		// The closest row is returned even for clicks beside or below the rows, so the
		// bounds.contains checks decide whether a row was really hit.
		int row = panel.collectionTree.getClosestRowForLocation(loc.x, loc.y);
		Rectangle bounds = panel.collectionTree.getRowBounds(row);
		TreePath path = panel.collectionTree.getPathForRow(row);
		
		if ((e.getClickCount() == 1)
		        && (bounds != null)
		        && (bounds.contains(loc))
		        && (path != null))
		{
			// single click is delayed so a following double click can cancel it
			CollectionSelectionTreePanel$4 tt = new CollectionSelectionTreePanel$4(this, path);
			timer.schedule(tt, 250);
		}
		else if (e.getClickCount() == 2)
		{
			// Cancelling drops the pending single click, and a cancelled Timer takes no more
			// tasks, so a fresh one is made. If the second click comes after 250 ms, the toggle
			// has already run.
			timer.cancel();
			timer = new Timer();

			// While this flag is set, a double click only clears it.
			if (panel.expandedSinceLastDoubleClick)
			{
				panel.expandedSinceLastDoubleClick = false;
			}
			else if ((bounds != null)
			            && (bounds.contains(loc))
			            && (path != null))
			{
				Object obj = path.getLastPathComponent();

				if (obj instanceof CollectionManagementCommandNode)
				{
				    CollectionManagementCommandNode cmdNode =
						(CollectionManagementCommandNode)obj;
					CollectionSelectionTreePanel.debugOut("Excuting launch command");
					panel.commandExecuted = cmdNode;
					panel.done();
				}
				else if (obj instanceof CollectionSelectionTreeNode)
				{
				    CollectionSelectionTreeNode nodeClicked = null;

					if (!((CollectionSelectionTreeNode)obj).isHeader())
					{
						nodeClicked = (CollectionSelectionTreeNode)obj;
						Vector selectedCollections = new Vector();
						selectedCollections.add(nodeClicked.getTci());
						panel.setSelectedCollections(selectedCollections);
						panel.done();
					}
				}
			}
		}
	}
}
