/*
 * Shows an entity graph in a workspace window, inside a scroll pane so a graph larger than the
 * window can be scrolled. The graph is created by a field initializer from this window and
 * EntityManager.getInstance(), so it already exists when the constructor puts it in the scroller.
 * refreshLayout lays out the scroller and viewport again, then revalidates and repaints the window
 * and both scroll bars.
 */
package com.talrabex.insight.inscribe.entitygraph;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeWindow;
import com.talrabex.insight.inscribe.MedeWorkspace;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

/**
 * Internal window that displays the graph of related entities.
 */
public class EntityGraphWindow extends MedeWindow {

    public static void debugOut(String s) {
        debugOut(s, 2);
    }

    public static void debugOut(String s, int i) {
        Debug.debugOut("EntityGraphWindow: " + s, i);
    }


    // the graph that will allow drawing entityNodes and relating them with edges
    protected EntityGraph entityGraph = new EntityGraph(this, EntityManager.getInstance());

    // scrollPane that contains the graph
    protected JScrollPane graphScroller;

////////////////////////////////////////////////////////////////////////////////
////////////////////////////  CONSTRUCTORS  ////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

    public EntityGraphWindow(MedeWorkspace contentMwks) {
        super(contentMwks, MedeResources.ENTITY_GRAPH_WINDOW);

        // add the graph to a scroller
        getContentPane().setLayout(new BorderLayout());
        // The graph becomes the viewport's view, so its preferred size sets how far the window can
        // scroll.
        graphScroller = new JScrollPane(entityGraph);
        getContentPane().add(graphScroller, BorderLayout.CENTER);
        doLayout();
    }

////////////////////////////////////////////////////////////////////////////////
///////////////////////////  INTERFACE METHODS  ////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

    public void refreshLayout() {
        // The scroller is laid out before its viewport, so the viewport's bounds are current when
        // it places the graph.
        graphScroller.doLayout();
        graphScroller.getViewport().doLayout();
        graphScroller.getViewport().doLayout();
        // Invalidating first makes validate recompute the window's layout even if nothing had
        // marked it invalid.
        invalidate();
        validate();
        repaint();
        graphScroller.getVerticalScrollBar().repaint();
        graphScroller.getHorizontalScrollBar().repaint();
    }


}
