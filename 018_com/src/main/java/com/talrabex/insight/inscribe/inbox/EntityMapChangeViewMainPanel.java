/*
 * Lays out one change-review screen by hand inside a null-layout panel: a top panel, two equal
 * scroll panes side by side, a color key strip, a thin separator and a bottom panel, stacked from
 * top to bottom. The owning view hands in every child already built, and this panel only places
 * them. doLayout sizes the fixed-height rows first and gives the remaining height to the
 * side-by-side scroll panes. getPreferredSize sums child heights so the panel can also sit inside
 * a scroll viewport.
 */
package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.inscribe.editor.Form;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.Entity;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JViewport;

//=============================================================================================================================================================================
public class EntityMapChangeViewMainPanel extends JPanel 
{
    //=========================================================================================================================================================================
    protected final static int SPACING = 0;
    /**
     * Pixel gap between the two scroll panes in the middle row.
     */
    protected final static int SPLIT_PANE_SPACING = 4;
    /**
     * Fixed height of the color key row; the middle row gets whatever height is left after this
     * row and the top and bottom rows.
     */
    protected final static int COLOR_KEY_PANEL_HEIGHT = 90;

    //=========================================================================================================================================================================
    protected Entity entity;
    protected Form form;
    protected JScrollPane formScroller;
    protected JScrollPane changesScroller;
    protected ChangedEntityViewTopPanel topPanel;
    protected EntityMapChangeColorCodePanel colorCodePanel;
    protected ChangedEntityViewBottomPanel bottomPanel;
    
    //=========================================================================================================================================================================
    protected AbstractInboxView changeView;

    //=========================================================================================================================================================================
    protected JSeparator bottomSeparator;

    //=========================================================================================================================================================================
    public static void debugOut(String message)
    {
        // Messages without an explicit level are logged at Debug.MEDIUM.
        debugOut(message, Debug.MEDIUM);
    }

    //=========================================================================================================================================================================
    public static void debugOut(String message, int level)
    {
        // Every message is prefixed with the class name before it goes to Debug.
        Debug.debugOut("EntityMapChangeViewMainPanel: " + message, level);
    }


    //=========================================================================================================================================================================
    public EntityMapChangeViewMainPanel(AbstractInboxView changeView, JScrollPane formScroller, ChangedEntityViewTopPanel topPanel, 
        EntityMapChangeColorCodePanel colorCodePanel, JScrollPane changesScroller, ChangedEntityViewBottomPanel bottomPanel)
    {

        super(null);
        
        // Only the right edge gets a border, a one-pixel black line down that side.
        setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.black));
        
        bottomSeparator = new JSeparator();

        this.formScroller = formScroller;
        this.changesScroller = changesScroller;

        this.topPanel = topPanel;
        this.colorCodePanel = colorCodePanel;
        this.bottomPanel = bottomPanel;
        
        this.changeView = changeView;

        // Children are only added here; none has bounds until doLayout runs, since the null layout
        // never positions them.
        add(topPanel);
        add(bottomPanel);

        add(formScroller);
        add(changesScroller);
        add(colorCodePanel);
        add(bottomSeparator);
        
        setLayout(null);
    }

    //=========================================================================================================================================================================
    public Dimension getPreferredSize()
    {
        // Starts from the current size; inside a JViewport the width is replaced by the visible
        // extent, so the panel follows the viewport's width instead of growing sideways.
        Dimension size = getSize();

        if (getParent() instanceof JViewport)
        {
            size.width = ((JViewport)getParent()).getExtentSize().width;
        }

        Insets insets = getInsets();
        // Height is rebuilt from scratch: the insets plus each child's height plus SPACING, which
        // is 0 here.
        size.height = insets.top + insets.bottom;
        
        int panelWidth = size.width - insets.left - insets.right;

        Component[] components = getComponents();

        for (int i = 0; i < components.length; i++)
        {
            //get preferred height based on our width
            components[i].setSize(panelWidth, 0);
            // Each child is given the inner width and zero height and laid out before its height
            // is read; this resizes every child as a side effect, so doLayout must run again
            // afterward to restore their bounds.
            components[i].doLayout();
            
            size.height += components[i].getHeight() + SPACING;
        }

        return size;
    }

    //=========================================================================================================================================================================
    public void doLayout()
    {
        //get all the things we need to do this...
        Insets insets = getInsets();
        int panelX = insets.left;
        int panelY = insets.top;
        
        // Inner width and height exclude the insets; every row spans the full inner width except
        // the middle row, which is split in two.
        int width = getWidth() - insets.left - insets.right;
        int height = getHeight() - insets.top - insets.bottom;
        
        // The top row always sits at the top inset with ChangedEntityView.TOP_PANEL_HEIGHT,
        // whatever the panel's height.
        topPanel.setBounds(panelX, panelY, width, ChangedEntityView.TOP_PANEL_HEIGHT);
        
        //move to next element
        panelY += ChangedEntityView.TOP_PANEL_HEIGHT;
        
        //get the height we should be for the middle panel
        int middlePanelHeight = height - ChangedEntityView.TOP_PANEL_HEIGHT - 
            COLOR_KEY_PANEL_HEIGHT - ChangedEntityView.BOTTOM_PANEL_HEIGHT;

        //check our height...
        if (middlePanelHeight < ChangedEntityView.MIDDLE_PANEL_MIN_HEIGHT)
        {
	    	// When the panel is shorter than the fixed rows need, the middle row is held at its
	    	// minimum height, so the color key, separator and bottom rows run past the bottom edge
	    	// instead of overlapping.
	    	middlePanelHeight = ChangedEntityView.MIDDLE_PANEL_MIN_HEIGHT;
        }

        // Integer division splits the width in half; for an inner width of 805 each pane gets (805
        // - 4) / 2 = 400, and the odd pixel is left unused at the right.
        int splitPaneWidth = (width - SPLIT_PANE_SPACING) / 2;

        //add our entity form view side of things...
        formScroller.setBounds(panelX, panelY, splitPaneWidth, middlePanelHeight);
        // Laying out the scroll pane right after setting its bounds lets its viewport and
        // scrollbars take the new size.
        formScroller.doLayout();
        
        //now add our changes panel..
        panelX += formScroller.getWidth() + SPLIT_PANE_SPACING;
    
        // The changes pane starts just past the form pane plus the gap; with a left inset of 0 and
        // panes of 400 it starts at x = 404.
        changesScroller.setBounds(panelX, panelY, splitPaneWidth, middlePanelHeight);
        changesScroller.doLayout();

        //good to go. now add color panel...
        panelX = insets.left;
        
        //move where we need to be next...
        panelY += changesScroller.getHeight();
        
        // panelY is now the top inset plus the top row plus the middle height, so the color key
        // always sits directly under the scroll panes.
        colorCodePanel.setBounds(panelX, panelY, width, COLOR_KEY_PANEL_HEIGHT);
        
        //get our next position...
        panelY += COLOR_KEY_PANEL_HEIGHT;
        
        //now add the separator...
        bottomSeparator.setBounds(panelX, panelY, width, 2);
        
        // Two pixels for the separator row, matching the height it was given just above.
        panelY += 2;
        
        //and finally, the bottom!
        bottomPanel.setBounds(panelX, panelY, width, ChangedEntityView.BOTTOM_PANEL_HEIGHT);
    }



}
