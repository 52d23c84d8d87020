package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.Entity;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;

/**
 * Stacks the top panel, the scrolling form and the bottom panel vertically with absolute
 * positions.
 */
public class SearchAdvancedMainPanel extends JPanel{

    protected static final int TOP_PANEL_HEIGHT = 28;

    protected static final int SPACING = 0;

    protected Entity entity;

    protected JScrollPane formScroller;

    protected SearchAdvancedTopPanel topPanel;

    protected SearchAdvancedBottomPanel bottomPanel;

    //############################################

    public static void debugOut(String s){
        debugOut(s, Debug.MEDIUM);
    }

    //############################################

    public static void debugOut(String s, int verboseLevel){
        // The log prefix is SearchViewMainPanel, not this class name.
        Debug.debugOut("SearchViewMainPanel: " + s, verboseLevel);
    }

    //############################################

    public SearchAdvancedMainPanel(SearchView searchView, JScrollPane formScroller, SearchAdvancedTopPanel topPanel, SearchAdvancedBottomPanel bottomPanel) {
        // Children are placed by hand in doLayout; the later setLayout(null) repeats this.
        super(null);

        setBorder(BorderFactory.createCompoundBorder(new EmptyBorder(5, 5, 5, 5), BorderFactory.createMatteBorder(1, 1, 1, 1, Color.white)));

        this.formScroller = formScroller;
        this.bottomPanel = bottomPanel;
        this.topPanel = topPanel;

        //Add components to panel
        add(formScroller);
        add(topPanel);
        add(bottomPanel);

        //Use absolute positioning
        setLayout(null);
    }

    //############################################

    /** Computes the preferred size from the heights of the components. */
    public Dimension getPreferredSize()
    {
        // Width comes from the current size, or from the viewport extent when inside a viewport;
        // height is rebuilt from the children.
        Dimension d = getSize();

        //If in a viewport, use visible width
        if(getParent() instanceof JViewport)
            d.width = ((JViewport)getParent()).getExtentSize().width;

        //Add insets
        Insets insets = getInsets();
        d.height = insets.top + insets.bottom;
        int innerWidth = d.width-insets.left-insets.right;

        //Add on dimension of each component
        Component[] components = getComponents();
        for(int i=0; i<components.length; i++) {

            //Constrain component
            components[i].setSize(innerWidth,0);

            //Have component update it's height
            components[i].doLayout();

            //Add height
            d.height += components[i].getHeight() + SPACING;
        }

        return d;
    }

    //############################################

    /** Lays out the top panel, form scroller and bottom panel. */
    public void doLayout() {
        Insets insets = getInsets();
        int x = insets.left;
        int y = insets.top;
        int width = getWidth()-insets.left-insets.right;
        // Height is what remains for the form after the fixed top and bottom strips.
        int height = getHeight()-insets.top-insets.bottom-TOP_PANEL_HEIGHT-SearchView.BOTTOM_PANEL_HEIGHT;

        //Size and locate the mainTopPanel
        topPanel.setBounds(x, y, width, TOP_PANEL_HEIGHT);
        x = insets.left;
        y = insets.top+TOP_PANEL_HEIGHT;

        //size and locate the formScroller
        if(height < EditorView.MIDDLE_PANEL_MIN_HEIGHT)
            height = EditorView.MIDDLE_PANEL_MIN_HEIGHT;
        formScroller.setBounds(x, y, width, height);
        // Lays out the scroller right away so its new viewport size applies before painting.
        formScroller.doLayout();

        //set the y coordinate for the bottom panel
        y = y+formScroller.getHeight();

        //size and locate the bottomPanel
        bottomPanel.setBounds(x, y, width, SearchView.BOTTOM_PANEL_HEIGHT);
    }
}
