package com.talrabex.insight.inscribe.entitygraph;

import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeInternalFrame;
import com.talrabex.insight.inscribe.MedeWindowBoundsManager;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityFieldValue;
import com.talrabex.insight.server.inscribe.EntityKey;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Represents an Entity and associated data with a container on the EntityGraph.
 * Draws a visual box with Entity data fields in it and manages the moving of
 * said box around the EntityGraph.
 */
public class EntityGraphNode extends JPanel implements EntityKey, MedeInternalFrame
{
	//**************************************************************************
	// Properties
	//**************************************************************************

	/** The max length for data strings */
	protected static final int MAX_LENGTH = 20;

	/** The entity this node represents on the map */
	protected Entity entity;

	/** The edges on this node */
	protected List graphEdges = new Vector(0);

	/** The background color for this node */
	protected Color nodeColor;

	/**
	 * Height in pixels; nothing in this class reads it, so any use is by code outside it.
	 */
	protected static final int AVE_NODE_HEIGHT = 168;

	//**************************************************************************
	// Debug
	//**************************************************************************

	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int i)
	{
		Debug.debugOut("EntityGraphNode: " + s, i);
	}

	//**************************************************************************
	// Constructors
	//**************************************************************************

	/**
	 * Constructor for EntityGraphNode.
	 * Load node data
	 * @param	entity		the Entity this node represents
	 * @param	nodeColor	the bkg color for this node
	 */
	public EntityGraphNode(Entity entity, Color nodeColor)
	{
		// A null layout lets the labels be added with no layout manager; the real GridLayout is
		// set only once the label count is known.
		super(null);
		setBackground(MedeMetalTheme.MEDE_WORKSPACE_BACKGROUND);

		this.entity = entity;
		this.nodeColor = nodeColor;

		//add control for node moving
		MedeWindowBoundsManager nodeMover = new MedeWindowBoundsManager(this);
		// The same bounds manager handles both press/release and drag events, so both listeners
		// must be registered or dragging the node does nothing.
		addMouseListener(nodeMover);
		addMouseMotionListener(nodeMover);

		JLabel label;

		//add entity type and id
		label = MedeComponentFactory.createLabel(entity.getEntityType().getDisplayName() + " - " + entity.getEntityID());
		label.setOpaque(true);
		label.setBackground(nodeColor);
		add(label);

		//add first 4 data values
		List fieldValues = entity.getFieldValues();
		// At most 4 fields are shown, so the node holds at most 9 labels: 1 header plus a name and
		// value label per field. A null field list leaves only the header.
		for (int i = 0; i < 4 && fieldValues != null && i < fieldValues.size(); i++)
		{
			EntityFieldValue fValue = (EntityFieldValue)fieldValues.get(i);
			// Names and values are cut to MAX_LENGTH (20) characters plus an ellipsis so one long
			// value cannot widen the whole column.
			label = MedeComponentFactory.createLabel(InsightUtilities.truncateWithElipsis(fValue.getField().fieldDisplayName, MAX_LENGTH) + ":");
			// A top line in the node color separates each field name from the value label above
			// it.
			label.setBorder(BorderFactory.createMatteBorder(1,0,0,0, nodeColor));
			add(label);

			label = MedeComponentFactory.createLabel(InsightUtilities.truncateWithElipsis(fValue.getValue(), MAX_LENGTH));
			add(label);
		}

		setBorder(BorderFactory.createLineBorder(nodeColor));
		// One row per label: a node with 4 fields gets 9 rows, one with no fields gets 1. This
		// must run after every add, since the row count is read here.
		setLayout(new GridLayout(getComponentCount(), 1, 0, 0));
		// The node sits in a container with absolute positions, so it must size itself; without
		// this it would have zero size.
		setSize(getPreferredSize());
	}

	//**************************************************************************
	// Getters
	//**************************************************************************

	/**
	 * Return the Entity represented by this node.
	 */
	public Entity getEntity()
	{
		return entity;
	}

	/**
	 * Returns the nodeColor for this node.
	 */
	public Color getNodeColor()
	{
		return nodeColor;
	}

	//**************************************************************************
	// Public Methods
	//**************************************************************************

	/**
	 * Add the specified EntityGraphEdge to this node.
	 * @param	edge	the edge to add
	 */
	public void addEdge(EntityGraphEdge edge)
	{
		// Duplicates are ignored so the same edge is not redrawn twice when the node moves.
		if (!graphEdges.contains(edge))
		{
			graphEdges.add(edge);
		}
	}

	/**
	 * Returns the edge on this node from anchorNode to targetNode if one exists.
	 * @param	anchorNode the anchor node of the edge
	 * @param	targetNode the target node of the edge
	 */
	public EntityGraphEdge getEdge(EntityGraphNode anchorNode, EntityGraphNode targetNode)
	{
		//go through edges and return the one between anchorNode and targetNode
		for (int i=0; graphEdges != null && i<graphEdges.size(); i++)
		{
			EntityGraphEdge cEdge = (EntityGraphEdge)graphEdges.get(i);
			// Matching uses identity and direction: an edge from B to A does not match a lookup of
			// A to B.
			if (cEdge.getAnchorNode() == anchorNode &&
				cEdge.getTargetNode() == targetNode)
			{
				return cEdge;
			}
		}

		return null;
	}

	/**
	 * Alert edges that our bounds have changed.
	 */
	protected void notifyEdgesBoundsAdjusted()
	{
		//notify edges that bounds were adjusted
		for (int i=0; graphEdges != null && i<graphEdges.size(); i++)
		{
			((EntityGraphEdge)graphEdges.get(i)).redrawEdge();
		}
	}

    /**
     * Sets the bounds and has our edges notified that our bounds have been
     * adjusted.
     */
    public void setBounds(int x, int y, int width, int height)
    {
    	// Every move or resize, including drags from the bounds manager, goes through here, so
    	// attached edges stay connected to the node.
    	super.setBounds(x, y, width, height);

    	//update edges
    	notifyEdgesBoundsAdjusted();
    }

	//==============================================
	// MedeInternalFrame implementation
	//==============================================

	public void toFront()
	{
		//may need to override
		if (getParent() != null)
		{
			// Adding at index 0 moves the node to the top of the parent's z-order; Swing removes
			// it from its old position first.
			getParent().add(this, 0);
			getParent().repaint();
		}
	}

	public void toBack()
	{
		//may need to override
	}

	public boolean isMaximizable()
	{
		return false;
	}

	public boolean isMinimizable()
	{
		return false;
	}

	public boolean isResizable()
	{
		return true;
	}

	public boolean isMaximized()
	{
		return false;
	}

	public boolean isMinimized()
	{
		return false;
	}

	public JComponent getComponent()
	{
		return this;
	}

	//==============================================
	// EntityKey method implementation
	//==============================================
	//***********************************************
	// methods relegated to the Entity instance
	//***********************************************
	public int getEntityTypeID() { return entity.getEntityTypeID(); }
	/**
	 * The EntityKey methods all delegate to the wrapped entity, so the node is keyed exactly like
	 * that entity.
	 */
	public long getEntityID() { return entity.getEntityID(); }
	public String getInstitutionID() { return entity.getInstitutionID(); }
	public String getCollectionID() { return entity.getCollectionID(); }
	public String getVCID() { return entity.getVCID(); }

	public String getEntityKeyString() { return entity.getEntityKeyString(); }
	public String toKeyString() { return entity.toKeyString(); }
}
