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

public class SearchViewMainPanel extends JPanel {
    /*****************************************************************************
    * Static Fields and Constants
    ****************************************************************************/
    /** Spacing between components */
    protected static final int SPACING = 0;  
    
    /** Mimimum height of the advanced panel */
    protected static final int ADVANCED_PANEL_MIN_HEIGHT = 120;
    
    protected Entity entity;
    /*****************************************************************************
     * Method used to print debug output.
     * @param msg The debugging message.
     ****************************************************************************/    
    public static void debugOut(String msg) {
        debugOut(msg,Debug.MEDIUM);
    }
    /*****************************************************************************
     * Method used to print debug output.
     * @param msg The debugging message.
     * @param level The level of verbosity.
     ****************************************************************************/    
    public static void debugOut(String msg, int level) {
        Debug.debugOut("SearchViewMainPanel: "+msg,level);
    }
      
    /*****************************************************************************
     * Object Fields
     ****************************************************************************/    
    
    protected JScrollPane formScroller;
    protected SearchAdvancedMainPanel advancedMainPanel;
    protected SearchSimplePanel topPanel;
    protected SearchViewBottomPanel bottomPanel;
    /*****************************************************************************
     * Constructor
     ****************************************************************************/    

    public SearchViewMainPanel(SearchView searchView, SearchAdvancedMainPanel panel, SearchSimplePanel top, SearchViewBottomPanel bottom) {
        
        super(null);
        setBorder(BorderFactory.createMatteBorder(0,0,0,1,Color.black));
        
        advancedMainPanel = panel;
        bottomPanel = bottom;
        topPanel = top;
       
        add(panel);
        add(topPanel);
        add(bottomPanel); 
       
        setLayout(null);    
    }
    
    /*****************************************************************************
    * Insets-aware method which returns the preferred size of the entire
    * search form. We want to push out the width of the entire form.
    * @return A dimension object for the preferred size.
    ****************************************************************************/    
    public Dimension getPreferredSize() {
     
      Dimension prefSize = getSize();
      if (getParent() instanceof JViewport) {
        prefSize.width = ((JViewport)getParent()).getExtentSize().width;
      }
 
      Insets in = getInsets();
 
      prefSize.height = in.top + in.bottom;
 
      int tempWidth = prefSize.width - in.left - in.right;
 
      Component[] components = getComponents();
      for (int i = 0; i < components.length; i++) {
        // Each child is laid out at the available width with zero height so its height is whatever
        // it settles on, and the heights are summed.
        components[i].setSize(tempWidth,0);
        components[i].doLayout();
        prefSize.height += components[i].getHeight() + SPACING;
      }
      return prefSize;
    }    
    /*****************************************************************************
    * Insets-aware method which lays out each component within the
    * entire search form.
    ****************************************************************************/    
    public void doLayout()
    {    
      Insets in = getInsets();
 
      int xPos = in.left;
      int yPos = in.top;
 
      int usableWidth = getWidth() - in.left - in.right;
      int usableHeight = getHeight() - in.top - in.bottom;
      // The fixed top and bottom heights are taken off first; the remainder goes to the advanced
      // panel.
      usableHeight -= SearchView.TOP_PANEL_HEIGHT + SearchView.BOTTOM_PANEL_HEIGHT;
      
      topPanel.setBounds(xPos, yPos, usableWidth, SearchView.TOP_PANEL_HEIGHT);
      
      yPos += SearchView.TOP_PANEL_HEIGHT;  
      
      // Allow the advanced main panel to expand with the window
      if (usableHeight < EditorView.MIDDLE_PANEL_MIN_HEIGHT)
      {
        usableHeight = EditorView.MIDDLE_PANEL_MIN_HEIGHT;
      }
      if (usableHeight < ADVANCED_PANEL_MIN_HEIGHT)
      {
        usableHeight = ADVANCED_PANEL_MIN_HEIGHT;
      }
      
      advancedMainPanel.setBounds(xPos,yPos,usableWidth, usableHeight);
      advancedMainPanel.doLayout();
      
      // The bottom panel starts where the advanced panel actually ends, after its own layout.
      yPos = advancedMainPanel.getY() + advancedMainPanel.getHeight();     
      bottomPanel.setBounds(xPos, yPos, usableWidth, SearchView.BOTTOM_PANEL_HEIGHT); 
    }
}
