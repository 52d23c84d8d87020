package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

/**
 *  The main display panel of the Hierarchy Manager
 **/
public class HierarchyMainPanel extends JPanel 
{	
	/** The height of the visible thesaurus section */
	protected static int THESAURUS_HEIGHT = 75;

    /** The panel which displays the text entered into the Hierarchy window */
    protected ThesaurusPanel thesaurusPanel = null;

    protected EditorHierarchyPanel editorHierarchyPanel = null;
    
    /** The splitpane containing the two panels used in the editor*/
    protected JSplitPane splitPane = null;
    
    /** The scroller for the thesaurus panel */
    protected JScrollPane thesaurusScroller = null;
    
    /** The hierarchy window controlling this panel
     */
    protected HierarchyController hierarchyWindow = null;

  	/**
  	 *  Pass on debugging messages with the default level of 2.
  	 */
  	public static void debugOut(String message)
  	{
  			debugOut(message, Debug.MEDIUM);
  	}

  	/**
  	 *  Pass on debugging messages with a varying debug level.
  	 */
  	public static void debugOut(String message, int debugLevel)
  	{
  			Debug.debugOut("HierarchyMainPanel: " + message, debugLevel);
  	}



    /**
    *  Constructor for the Panel to display the hierarchies
    **/
    public HierarchyMainPanel(HierarchyController hierarchyWindow, EditorHierarchyPanel editorHierarchyPanel, ThesaurusPanel thesaurusPanel) 
    {
      super(null);
      
      this.thesaurusPanel = thesaurusPanel;
      this.editorHierarchyPanel = editorHierarchyPanel;
      this.hierarchyWindow = hierarchyWindow;
      
      thesaurusScroller = new JScrollPane(thesaurusPanel);
      thesaurusScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      thesaurusScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      
      splitPane = new JSplitPane();
      
      // The earlier JSplitPane is replaced here, so only this one is used.
      splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, editorHierarchyPanel, thesaurusScroller);
      splitPane.setDividerSize(2);
      // Disables the split pane, so the user cannot drag the divider; its position is fixed in
      // doLayout.
      splitPane.enable(false);
      
      // The BorderLayout constraint has no effect, because the layout is set to null on the next
      // call.
      add(splitPane, BorderLayout.CENTER);
      
      // go to custom layout so that the split pane can get its preferred size before it's positioned
      setLayout(null);
      
    }


    public Dimension getPreferredSize(){
	// get the current preferred size of this panel
	Dimension size = getSize();

	if (getParent() instanceof JViewport){
	    // add in the width of the parent's view port if possible
	    size.width = ((JViewport)getParent()).getExtentSize().width;
	}

	// add the insets to the height
	Insets insets = getInsets();
	size.height = insets.top + insets.bottom;

	// subtract the insets from the width
	int width = size.width - insets.left - insets.right;

	Component [] components = getComponents();

	for (int i=0; i<components.length; i++)
	{
		components[i].setSize(width, 0);
    	components[i].doLayout();
	    // Sums the heights each component has after doLayout, rather than their preferred heights.
	    size.height += components[i].getHeight();
	}

	return(size);
    }


    /**
     *  Lays out all the components of this component's container based upon the
     *  current size of this component.
     **/
    public void doLayout()
    {
    	Insets insets = getInsets();
    	
    	// calculate the starting position of every component
    	int x = insets.left;
    	
		int y = insets.top;
	
		int w = getWidth() - insets.left - insets.right;
		
		int h = getHeight() - insets.top - insets.bottom;
    	
    	// The split pane fills the whole inset area.
    	splitPane.setBounds(x, y, w, h);
    	splitPane.doLayout();
    	y += splitPane.getHeight();
    	
    	if(hierarchyWindow.getShowThesaurus())
    	{
    		// Leaves THESAURUS_HEIGHT (75) pixels for the thesaurus. For example, h = 500 puts the
    		// divider at 425.
    		splitPane.setDividerLocation(h - THESAURUS_HEIGHT);
    		
    		splitPane.setDividerSize(2);
    	}
    	else
    	{
    		// When the thesaurus is hidden, the divider goes to the bottom and has zero size, so
    		// only the editor panel shows.
    		splitPane.setDividerLocation(h);
    		
    		splitPane.setDividerSize(0);
    	}
    }
    
    /**
     * A reference to the JSplitPane inside the manager
     */
    public JSplitPane getSplitPane()
    {
    	return splitPane;
    }
    
    /**
     *  A reference to this panel's thesaurus scroller pane
     */
    public JScrollPane getThesaurusScroller()
    {
    	return thesaurusScroller;
    }
}
