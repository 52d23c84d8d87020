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
 * Represents an Entity in the graph of related entities.
 */
public class EntityGraphNode  extends JPanel implements EntityKey, MedeInternalFrame {

    public static void debugOut(String s) {
        debugOut(s, 2);
    }

    public static void debugOut(String s, int i) {
        Debug.debugOut("EntityGraphNode: " + s, i);
    }

    /** The max length a label can be before its truncated. */
    protected final static int MAX_LENGTH = 20;

    /** The average height of a node in pixels. */
    protected final static int AVE_NODE_HEIGHT = 168;

    protected Entity entity;
    protected Color nodeColor;

    /** List of edges connecting this node to other nodes. */
    protected List graphEdges = new Vector(0);

    public EntityGraphNode(Entity e, Color aNodeColor) {
        // Starts with no layout manager; the grid layout is set only after all labels are added,
        // once the row count is known.
        super(null);

        setBackground(MedeMetalTheme.MEDE_WORKSPACE_BACKGROUND);
        this.entity = e;
        this.nodeColor = aNodeColor;

        // add all the mouse stuff to this component
        MedeWindowBoundsManager mwbm = new MedeWindowBoundsManager(this);
        // The same bounds manager handles both press and drag events so the node can be moved and
        // resized.
        addMouseListener(mwbm);
        addMouseMotionListener(mwbm);

        // add the label that contains the entity type and entity id.(the node title)
        JLabel nodeTitle = MedeComponentFactory.createLabel(e.getEntityType().getDisplayName() + " - " + e.getEntityID());
        // we need to paint this background ourselves
        nodeTitle.setOpaque(true);
        // The title band takes the node color, matching the outer line border and the field
        // separators.
        nodeTitle.setBackground(aNodeColor);
        this.add(nodeTitle);

        // now do the field name-value pairs
        List fieldValues = e.getFieldValues();

        // 4 is max # field-value pairs
        for (int a = 0; (a < 4) && (fieldValues != null) && (a < fieldValues.size()); a++) {

            // get the field value at a
            EntityFieldValue fValue = (EntityFieldValue)fieldValues.get(a);

            // display the name
            JLabel fieldLabel = MedeComponentFactory.createLabel(InsightUtilities.truncateWithElipsis(
              fValue.getField().fieldDisplayName, MAX_LENGTH) + ":");

            // create a border with a line on the top
            fieldLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,  nodeColor));
            this.add(fieldLabel);

            // add the value
            JLabel valueLabel = MedeComponentFactory.createLabel(InsightUtilities.truncateWithElipsis(
              fValue.getValue(), MAX_LENGTH));
            this.add(valueLabel);
        }

        setBorder(BorderFactory.createLineBorder(aNodeColor));
        // One grid row per added label: the title plus two per field, so 4 fields give 9 rows of
        // equal height.
        setLayout(new GridLayout(getComponentCount(), 1, 0, 0));
        // Sized to the preferred size here because the null layout of the parent never sizes the
        // node itself.
        setSize(getPreferredSize());
    }

    /**
     * Get the <code>Entity</code> this node represents.
     */
    public Entity getEntity() {
        return entity;
    }

    public Color getNodeColor() {
        return nodeColor;
    }

    /**
     * Add the <code>EntityGraphEdge</code> if is doesn't already exists
     * @param e
     */
    public void addEdge(EntityGraphEdge e){
        // Duplicates are ignored, so repeated calls with one edge still redraw it once per move.
        if (!graphEdges.contains(e))
            graphEdges.add(e);
    }

    /**
     * Get the <code>EntityGraphEdge</code> that connects anchorNodes and targetNode
     * @param anchorNode
     * @param targetNode
     * @return EntityGraphEdge if found, null otherwise
     */
    public EntityGraphEdge getEdge(EntityGraphNode anchorNode, EntityGraphNode targetNode) {
        // Matches by identity and direction: an edge stored from B to A is not returned for A, B.
        for (int a = 0; (graphEdges != null) && (a < graphEdges.size()); a++) {
            EntityGraphEdge currEdge = (EntityGraphEdge)graphEdges.get(a);
            if ((currEdge.getAnchorNode() == anchorNode) && (currEdge.getTargetNode() == targetNode))
                return currEdge;
        }

        // no edge was found
        return null;
    }

    /*
     * Called whenever the bounds of this component are set.
     * Notifies all attached edges that the bounds have been adjusted and that they
     * will need to be redrawn for correct placement.
     */
    protected void notifyEdgesBoundsAdjusted() {

        // tell each of the node's edges that it has moved
        for (int i = 0; (graphEdges != null) && (i < graphEdges.size()); i++) {
            EntityGraphEdge eage = (EntityGraphEdge)graphEdges.get(i);
            // Each edge recomputes its placement from the node's new bounds.
            eage.redrawEdge();
        }
    }

////////////////////////////////////////////////////////////////////////////////
/////////////////////////  GRAPH COMPONENT METHODS  ////////////////////////////
////////////////////////////////////////////////////////////////////////////////


    /**
     * When the bounds of this <code>EntityGraphNode</code> have been set
     * tell its edges to redraw themselves
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void setBounds(int x, int y, int width, int height) {
        // Bounds are set first so edges read the new position when they redraw.
        super.setBounds(x, y, width, height);
        notifyEdgesBoundsAdjusted();
    }


    /**
     * Bring this <code>EntityGraphNode</code> to the front, above all
     * other nodes and edges
     */
    public void toFront() {
        // If the parent component is null, don't do anything
        if (getParent() != null) {
            // Re-adding at index 0 moves the node to the top of the parent's paint order.
            getParent().add(this, 0);
            // The whole parent is repainted because the old stacking may have hidden edges or
            // other nodes.
            getParent().repaint();
        }
    }

    /**
     * Does nothing; nodes are not sent to the back.
     */
    public void toBack() {
    }


////////////////////////////////////////////////////////////////////////////////
///////////////////  ME DE INTERNAL FRAME INTERFACE  ///////////////////////////
////////////////////////////////////////////////////////////////////////////////


    /**
     * @return false always.
     */
    public boolean isMaximizable() { return false; }

    /**
     * @return false always.
     */
    public boolean isMinimizable() { return false; }

    /**
     * @return true always.
     */
    public boolean isResizable() { return true; }

    /**
     * @return false always.
     */
    public boolean isMaximized() { return false; }

    /**
     * @return false always.
     */
    public boolean isMinimized() { return false; }

    /**
     * @return <code>this</code>.
     */
    public JComponent getComponent() { return this; }


////////////////////////////////////////////////////////////////////////////////
//////////////////////////  ENTITY KEY INTERFACE  ///////////////////////////////
////////////////////////////////////////////////////////////////////////////////


    public int getEntityTypeID() { return entity.getEntityTypeID(); }
    /**
     * Key methods all delegate to the entity, so a node answers as the entity it shows.
     */
    public long getEntityID() { return entity.getEntityID(); }
    public String getInstitutionID() { return entity.getInstitutionID(); }
    public String getCollectionID() { return entity.getCollectionID(); }
    public String getVCID() { return entity.getVCID(); }
    public String getEntityKeyString() { return entity.getEntityKeyString(); }
    public String toKeyString() { return entity.toKeyString(); }
}
