package com.talrabex.insight.inscribe.entitymerge;

import com.talrabex.insight.inscribe.editor.TableViewTablePanel;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.Entity;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 *  Main panel of the entity merge panel, stacking the top panel, the table and the bottom panel.
 */
public class EntityMergeMainPanel extends JPanel
{

    protected static final int SPACING = 0;

    protected Entity entity;
    protected JScrollPane tableScroller;
    protected EntityMergeBottomPanel bottomPanel;
    protected EntityMergeTopPanel topPanel;
    protected TableViewTablePanel tablePanel;
    protected EntityMergePanel mergePanel;

    /**
     *  Debugging method.
     */
    public static void debugOut(String s)
    {
        debugOut(s, Debug.MEDIUM);
    }

    /**
     *  Debugging method.
     */
    public static void debugOut(String s, int level)
    {
        Debug.debugOut("TableViewMainPanel: " + s, level);
    }
    
    public boolean initialized = false;

    /**
     *  Constructor.
     */
    public EntityMergeMainPanel( 
        EntityMergePanel mergePanel,
        EntityMergeTopPanel topPanel,
        EntityMergeBottomPanel bottomPanel, 
        JScrollPane tableScroller )
    {
        // Null layout: the children are placed only by doLayout below.
        super(null);

        // Add to the right edge of the component a black border
        setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.black));

        // assign
        this.bottomPanel = bottomPanel;
        this.topPanel = topPanel;
        this.mergePanel = mergePanel;
        this.tableScroller = tableScroller;

        add(topPanel);
        // The BorderLayout constraint has no effect because the layout is null.
        add(tableScroller, BorderLayout.CENTER);
        add(bottomPanel);

        setLayout(null);

    }

    /**
     *  Returns what the size of this panel should be based on its components.
     */
    public Dimension getPreferredSize()
    {
        Dimension out = getSize();

        if (getParent() instanceof JViewport)
        {
            out.width = ((JViewport)getParent()).getExtentSize().width;
        }

        Insets insets = getInsets();

        out.height = insets.top + insets.bottom;

        int interiorWidth = out.width - insets.left - insets.right;

        Component[] children = getComponents();
        Dimension childDim = null;

        for (int i = 0; i < children.length; i++)
        {
            childDim = children[i].getPreferredSize();
            out.height += childDim.height + SPACING;
        }

        return out;
    }

    /**
     * Lays out each of the components.
     */
    public void doLayout()
    {

        Insets insets = getInsets();
        int x = insets.left;
        int y = insets.top;
        int interiorWidth = getWidth() - insets.left - insets.right;
        int interiorHeight = getHeight() - insets.top - insets.bottom;

        topPanel.setBounds(x, y, interiorWidth, 60);

        // the table gets whatever is left, but never less than its minimum height
        int tableHeight = interiorHeight - 60 - 60;
        if( tableHeight < 22 ) tableHeight = 22;

        y += 60;
        tableScroller.setBounds(x, y, interiorWidth, tableHeight);
        tableScroller.doLayout();

        // The bottom panel follows the table's actual height, so with the 22 pixel floor the
        // bottom panel can extend past the panel's lower edge.
        y += tableScroller.getHeight();
        bottomPanel.setBounds(x, y, interiorWidth, 60);
        
        // Set only after the first full layout pass; it stays true from then on.
        initialized = true;
    }

    /**
     *  Updates the button states and flashes() texts as necessary according to the application state.
     */
    public void setUIState(int uiState)
    {
        topPanel.setUIState(uiState);
        bottomPanel.setUIState(uiState);

        // disable scrolling entirely when the UI is busy
		boolean newScrolledState = (uiState == 0) ? true : false;
        tableScroller.setEnabled(newScrolledState);
    }
}
