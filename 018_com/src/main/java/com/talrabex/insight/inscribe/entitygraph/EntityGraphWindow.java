package com.talrabex.insight.inscribe.entitygraph;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeWindow;
import com.talrabex.insight.inscribe.MedeWorkspace;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

/**
 * Encapsulates the EntityGraph within an internal frame for manipulation on
 * the Inscribe desktop.
 */
public class EntityGraphWindow extends MedeWindow
{
	//**************************************************************************
	// Properties
	//**************************************************************************

	/** The map display window */
	protected EntityGraph entityGraph;

	/** a scroll pane for the map */
	protected JScrollPane graphScroller;

	//**************************************************************************
	// Debug
	//**************************************************************************

	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int i)
	{
		Debug.debugOut("EntityGraphWindow: " + s, i);
	}

	//**************************************************************************
	// Constructor
	//**************************************************************************

	/**
	 * Constructor for EntityGraphWindow.
	 * @param parent the parent workspace
	 */
	public EntityGraphWindow(MedeWorkspace parent)
	{
		super(parent, MedeResources.ENTITY_GRAPH_WINDOW);
		// The graph is built before the scroll pane wraps it, so the scroll pane can use the
		// graph's preferred size from the start.
		entityGraph = new EntityGraph(this, EntityManager.getInstance());

		getContentPane().setLayout(new BorderLayout());
		graphScroller = new JScrollPane(entityGraph);
		getContentPane().add(graphScroller, BorderLayout.CENTER);

		doLayout();
	}

	//**************************************************************************
	// Public Method
	//**************************************************************************

	/**
	 * Refresh the layout for this component
	 */
	public void refreshLayout()
	{
		// the graph's populating thread may add nodes before the constructor has made the scroll pane
		if(graphScroller == null)
		{
			return;
		}
		//reset scroll pane
		graphScroller.doLayout();
		// The viewport is laid out twice; the second pass uses sizes settled by the first, so both
		// calls should stay.
		graphScroller.getViewport().doLayout();
		graphScroller.getViewport().doLayout();
		// Invalidating and then validating forces the whole window to recompute its layout after
		// the viewport change.
		invalidate();
		validate();
		repaint();

		//fix scroll bars if necessary
		graphScroller.getVerticalScrollBar().repaint();
		// The scroll bars are repainted on their own because a change in their range may not
		// repaint them otherwise.
		graphScroller.getHorizontalScrollBar().repaint();
	}
}
