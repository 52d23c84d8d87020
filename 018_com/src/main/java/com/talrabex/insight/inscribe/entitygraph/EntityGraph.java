/*
 * Draws a graph of entities as node components joined by edge components on a panel with no layout
 * manager. Construction shows a wait label and defers populateGraph to the event thread, which
 * walks the manager's top-level entities depth-first through addEntity. Each entity key gets one
 * reused node, placed in a row for its depth and linked to each related entity by an edge. Node
 * colors come from a static per-type table shared by all graphs. A double-click on a node re-lays
 * its descendants in rows beneath it, and highlightComponents lifts chosen nodes and edges onto a
 * translucent overlay.
 */
package com.talrabex.insight.inscribe.entitygraph;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.Entity;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class EntityGraph extends JPanel
    implements MouseListener
{

	/**
	 * Pixel gaps: H_SPACING separates nodes in a row (both in getNextNodeLocation and
	 * positionNodeDescendants), V_SPACING separates a parent's bottom edge from its children's
	 * row.
	 */
	protected static final int V_SPACING = 10;
	protected static final int H_SPACING = 10;

	/**
	 * Maps an Integer entity type ID to its Color; being static, an assignment made by one graph
	 * holds for every graph in the process.
	 */
	protected static final Map ENTITY_TYPES_COLOR = new Hashtable();
	protected static final List GRAPH_COLORS = new Vector(0);
	/**
	 * Next index into GRAPH_COLORS, advanced by getNextColor and shared by all graphs.
	 */
	protected static int GRAPH_COLOR_IDX = 0;

	static
	{
		GRAPH_COLORS.add(Color.gray);
		GRAPH_COLORS.add(Color.blue);
		GRAPH_COLORS.add(Color.red);
		GRAPH_COLORS.add(Color.green);
		GRAPH_COLORS.add(Color.magenta);
		GRAPH_COLORS.add(Color.cyan);
		GRAPH_COLORS.add(MedeMetalTheme.HIGHLIGHT_COLOR);
	}

    /**
     *  Prints a message to the Debug outlet at the default level.
     *  Message includes name of this class.
     */
    public static void debugOut(String s)
    {

        debugOut(s, Debug.MEDIUM);
    }


    /**
     *  Prints a message to the Debug outlet if debug is turned on at the
     *  specified level.  Message includes name of this class.
     */
    public static void debugOut(String s, int level)
    {

        Debug.debugOut("EntityGraph: " + s, level);
    }

	/**
	 * Hands out the seven colors in round-robin order; the index is wrapped before it is read, so
	 * the eighth call returns gray again.
	 */
	public static Color getNextColor()
	{
		if(GRAPH_COLOR_IDX >= GRAPH_COLORS.size())
			GRAPH_COLOR_IDX = 0;

		Color newColor = (Color)GRAPH_COLORS.get(GRAPH_COLOR_IDX);

		GRAPH_COLOR_IDX++;

		return newColor;
	}

	/**
	 * Assigns a color the first time a type ID is seen and reuses it afterwards, e.g. types 5, 9,
	 * 5 on a fresh table get gray, blue, gray.
	 */
	public static Color getEntityColor(int entityTypeID)
	{
		Integer entityTypeIDInst = new Integer(entityTypeID);
		Color entityColor = (Color)ENTITY_TYPES_COLOR.get(entityTypeIDInst);

		if(entityColor == null)
		{
			entityColor = getNextColor();
			ENTITY_TYPES_COLOR.put(entityTypeIDInst, entityColor);
		}

		return entityColor;
	}

	protected JPanel inactivePanel = null;
	protected EntityGraphWindow graphWindow;
	protected JLabel messageLabel;

	protected EntityManager manager;

	/**
	 * entityGraphNodes caches one node per entity key string so repeated entities share a node;
	 * nodeLocations holds, per Integer level, the Point cursor where the next node in that row
	 * goes.
	 */
	protected Map entityGraphNodes = new Hashtable();
	protected Map nodeLocations = new Hashtable();

	/**
	 * Switches doLayout and getPreferredSize from the BorderLayout behaviour to the free placement
	 * used once nodes exist.
	 */
	protected boolean isPopulated = false;

    public EntityGraph(EntityGraphWindow graphWindow, EntityManager manager)
    {
		// BorderLayout is used only to center the wait label; populateGraph replaces it with a
		// null layout.
		super(new BorderLayout(0, 0));

		setBackground(MedeMetalTheme.MEDE_WORKSPACE_BACKGROUND);

		this.graphWindow = graphWindow;
		this.manager = manager;

		messageLabel = MedeComponentFactory.createLabel("Please wait...");
		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);

		inactivePanel = new JPanel(null);
		inactivePanel.setOpaque(true);
		// Alpha 100 makes the overlay dim whatever lies under it while its own children are
		// painted on top at full strength.
		inactivePanel.setBackground(new Color(0, 0, 0, 100));

		add(messageLabel, BorderLayout.CENTER);

		doLayout();

		// populate the graph on the event thread once construction is done
		Runnable populator = new Runnable()
		{
			public void run()
			{
				populateGraph();
			}
		};

		// Deferring keeps the graph-building work out of the constructor so the wait label can be
		// shown first.
		SwingUtilities.invokeLater(populator);
	}

	protected void populateGraph()
	{
		List topLevelEntities = manager.getTopLevelEntities();

		if(topLevelEntities != null && topLevelEntities.size() > 0)
		{
			// Removes the wait label; with a null layout each component keeps the bounds set by
			// setLocation or redrawEdge. If no top-level entities exist, the label stays and
			// isPopulated stays false.
			removeAll();
			setLayout(null);
			isPopulated = true;

			// add top level entities
			for(int tmpIdx = 0; topLevelEntities != null && tmpIdx < topLevelEntities.size(); tmpIdx++)
			{
				Entity currEntity = (Entity)topLevelEntities.get(tmpIdx);

				addEntity(currEntity, 0);
			}
		}
		else
		{
			messageLabel.setText(MedeResources.NO_ENTITIES_IN_CACHE);
		}
	}

	/**
	 * Adds the node for an entity and, recursively at level+1, every related entity, with one edge
	 * from this node to each. Returns the node, or null for a null entity.
	 */
	protected EntityGraphNode addEntity(Entity entity, int level)
	{
		if(entity != null)
		{
			EntityGraphNode entityNode = getEntityGraphNode(entity);

			// A node that already has a parent was added earlier; returning it here stops the
			// recursion from revisiting it and keeps cyclic relations finite, while the caller
			// still draws its edge.
			if(entityNode.getParent() != null)
				return entityNode;

			Point entityLocation = new Point(entityNode.getX(), entityNode.getY());

			// A node at (0,0) counts as not yet placed and takes the next slot in its level's row.
			if(entityLocation.x == 0 && entityLocation.y == 0)
			{
				entityLocation = getNextNodeLocation(level, entityNode.getWidth());
				entityNode.setLocation(entityLocation);
			}

			// Index 0 puts the node first in z-order so it paints over the edges appended later.
			add(entityNode, 0);

			graphWindow.refreshLayout();

			// for each related entity, add it to the graph
			List entities = entity.getRelatedEntities();

			for(int tmpIdx = 0; entities != null && tmpIdx < entities.size(); tmpIdx++)
			{
				Entity relatedEntity = (Entity)entities.get(tmpIdx);

				// add the entity to the graph
				EntityGraphNode relatedNode = addEntity(relatedEntity, level+1);

				// add edge between entityNode and relatedNode
				EntityGraphEdge edge = new EntityGraphEdge(entityNode, relatedNode, entityNode.getNodeColor());

				entityNode.addEdge(edge);
				relatedNode.addEdge(edge);

				// The edge goes after both nodes are placed so redrawEdge can use their final
				// bounds.
				add(edge);

				edge.redrawEdge();
			}

			return entityNode;
		}

		return null;
	}

	protected EntityGraphNode getEntityGraphNode(Entity entity)
	{
		if(entity != null)
		{
			EntityGraphNode entityNode = (EntityGraphNode)entityGraphNodes.get(entity.getEntityKeyString());

			if(entityNode == null)
			{
				entityNode = new EntityGraphNode(entity, getEntityColor(entity.getEntityTypeID()));
				entityNode.addMouseListener(this);

				entityGraphNodes.put(entity.getEntityKeyString(), entityNode);
			}

			return entityNode;
		}

		return null;
	}

	/**
	 * The first call for a level creates its cursor at the left inset; each later call moves the
	 * same Point right by the width passed in plus H_SPACING. With zero insets, level 1 starts at
	 * (0,178) and a following node of width 80 gets (90,178). setLocation copies x and y, so
	 * moving the cursor does not move earlier nodes.
	 */
	protected Point getNextNodeLocation(int level, int nodeWidth)
	{
		Integer levelInst = new Integer(level);
		Point location = (Point)nodeLocations.get(levelInst);

		if(location == null)
		{
			Insets insets = getInsets();
			int x = insets.left;
			// each level is placed 178 pixels below the previous one
			int y = insets.top + level * 178;
			location = new Point(x, y);

			nodeLocations.put(levelInst, location);
		}
		else
		{
			location.x += H_SPACING + nodeWidth;
		}

		return location;
	}

	/**
	 * Places each related node in a row V_SPACING below the active node, starting at its x and
	 * stepping right by node width plus H_SPACING, then does the same below each child.
	 */
	protected void positionNodeDescendants(EntityGraphNode activeNode)
	{
		if(activeNode != null)
		{
			Entity entity = activeNode.getEntity();
			int x = activeNode.getX();
			int y = activeNode.getY() + activeNode.getHeight() + V_SPACING;

			List entities = entity.getRelatedEntities();

			for(int tmpIdx = 0; entities != null && tmpIdx < entities.size(); tmpIdx++)
			{
				Entity relatedEntity = (Entity)entities.get(tmpIdx);
				EntityGraphNode relatedNode = getEntityGraphNode(relatedEntity);

				if(relatedNode != null)
				{
					relatedNode.setLocation(x, y);
					x += relatedNode.getWidth() + H_SPACING;

					positionNodeDescendants(relatedNode);
				}
			}
		}
	}

	protected List getNodeDescendantComponents(EntityGraphNode activeNode)
	{
		Vector comps = new Vector(0);

		getNodeDescendantComponents(activeNode, comps);

		return comps;
	}

	/**
	 * Appends the node, then for each related node the edge between them (when one is found)
	 * followed by that node's own descendants, depth-first; returns the same list it was given.
	 */
	protected List getNodeDescendantComponents(EntityGraphNode node, List comps)
	{
		if(node != null && comps != null)
		{
			comps.add(node);

			Entity entity = node.getEntity();
			List entities = entity.getRelatedEntities();

			for(int tmpIdx = 0; entities != null && tmpIdx < entities.size(); tmpIdx++)
			{
				Entity relatedEntity = (Entity)entities.get(tmpIdx);
				EntityGraphNode relatedNode = getEntityGraphNode(relatedEntity);

				if(relatedNode != null)
				{
					EntityGraphEdge edge = node.getEdge(node, relatedNode);

					if(edge != null)
						comps.add(edge);

					getNodeDescendantComponents(relatedNode, comps);
				}
			}
		}

		return comps;
	}

	/**
	 * With highlight true and a non-empty list, first returns any previous set to the graph, then
	 * moves the given nodes and edges onto the overlay; with highlight false, moves everything
	 * back and removes the overlay. Adding a component to a new container takes it out of its old
	 * one.
	 */
	protected void highlightComponents(List comps, boolean highlight)
	{
		if(highlight)
		{
			if(comps != null && comps.size() > 0)
			{
				// remove highlighting first
				highlightComponents(null, false);

				for(int tmpIdx = 0; tmpIdx < comps.size(); tmpIdx++)
				{
					JComponent currComp = (JComponent)comps.get(tmpIdx);

					// Nodes go in front of edges on the overlay, matching their order on the
					// graph.
					if(currComp instanceof EntityGraphNode)
						inactivePanel.add(currComp, 0);
					else
						inactivePanel.add(currComp);
				}

				// Index 0 puts the overlay above every other component on the graph.
				add(inactivePanel, 0);
			}
		}
		else
		{
			Component[] activeComps = inactivePanel.getComponents();

			for(int tmpIdx = 0; tmpIdx < activeComps.length; tmpIdx++)
			{
				JComponent currComp = (JComponent)activeComps[tmpIdx];

				if(currComp instanceof EntityGraphNode)
					add(currComp, 0);
				else
					add(currComp);
			}

			inactivePanel.removeAll();
			remove(inactivePanel);
		}

		repaint();
	}

	/**
	 * Once populated there is no layout manager, so the only layout work is stretching the overlay
	 * over the whole graph.
	 */
	public void doLayout()
	{
		if(isPopulated)
			inactivePanel.setBounds(0, 0, getWidth(), getHeight());
		else
			super.doLayout();
	}

	/**
	 * Sizes the populated graph to the bounding box of its nodes only, edges ignored, plus insets;
	 * nodes spanning x 10 to 210 give a width of 200 plus left and right insets.
	 */
	public Dimension getPreferredSize()
	{
		Dimension prefDim = null;

		if(isPopulated)
		{
			int minX = Integer.MAX_VALUE;
			int minY = Integer.MAX_VALUE;
			int maxX = 0;
			int maxY = 0;

			Component[] comps = getComponents();

			for(int tmpIdx = 0; comps != null && tmpIdx < comps.length; tmpIdx++)
			{
				JComponent currComp = (JComponent)comps[tmpIdx];

				if(currComp instanceof EntityGraphNode)
				{
					if(currComp.getX() < minX)
						minX = currComp.getX();

					if(currComp.getX() + currComp.getWidth() > maxX)
						maxX = currComp.getX() + currComp.getWidth();

					if(currComp.getY() < minY)
						minY = currComp.getY();

					if(currComp.getY() + currComp.getHeight() > maxY)
						maxY = currComp.getY() + currComp.getHeight();
				}
			}

			Insets insets = getInsets();

			int width = insets.left + insets.right + (maxX - minX);
			int height = insets.top + insets.bottom + (maxY - minY);

			prefDim = new Dimension(width, height);
		}
		else
		{
			prefDim = super.getPreferredSize();
		}

		return prefDim;
	}

	/**
	 * Only a double-click on a node reacts: its descendants are re-laid beneath it and the window
	 * refreshes its layout.
	 */
	public void mouseClicked(MouseEvent e)
	{
		if(e.getClickCount() == 2 && e.getSource() instanceof EntityGraphNode)
		{
			EntityGraphNode activeNode = (EntityGraphNode)e.getSource();

			positionNodeDescendants(activeNode);

			graphWindow.refreshLayout();
		}
	}

	/**
	 * The remaining MouseListener methods have nothing to do.
	 */
	public void mousePressed(MouseEvent e)
	{

	}

	public void mouseEntered(MouseEvent e)
	{

	}

	public void mouseReleased(MouseEvent e)
	{

	}

	public void mouseExited(MouseEvent e)
	{

	}
}
