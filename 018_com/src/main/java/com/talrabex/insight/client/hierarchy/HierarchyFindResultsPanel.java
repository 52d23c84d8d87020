package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;
import com.talrabex.insight.server.hierarchy.HierarchyNodePath;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;

/**
 *  A JPanel which displays the list of HierarchyFindResult components
 *  as well as any header text
 **/
public class HierarchyFindResultsPanel extends JPanel 
{		
    /** Spacing between header and element text */
    protected static int HEADER_SPACING = 10;


    /** Spacing between elements */
    protected static int RESULT_SPACING = 20;

    /**
     * The main find hierarchy panel parent
     */
    protected HierarchyFindMainPanel mainPanel = null;
    
    /**
     * The top level nodes of the hierarchy
     */
    protected Vector topLevelNodes = null;
    
    protected HierarchyController hierarchyController = null;
    
    /**
     *  Pass on debugging messages using the default level
     **/
    public static void debugOut(String message){
	// Default verbosity is 2.
	debugOut(message, Debug.MEDIUM);
    }

    /**
     *  Pass on debugging messages with a given priority.
     **/
    public static void debugOut(String message, int verbosity){
	Debug.debugOut("HierarchyFindResultsPanel: " + message, verbosity);
    }

	/**
	 * topLevelNodes must not be null when there are results, because populate iterates it for each
	 * result.
	 */
	public HierarchyFindResultsPanel(HierarchyFindMainPanel mainPanel, String searchTerm, Vector searchResults, int numResultsPerPage, Vector topLevelNodes, HierarchyController hierarchyController) 
	{
		super(null);
		
		this.mainPanel = mainPanel;	  		
		this.topLevelNodes = topLevelNodes;
		this.hierarchyController = hierarchyController;
    
		// add a bit of padding around the border
		setBorder(BorderFactory.createEmptyBorder(15, 10, 10, 10));

		setOpaque(true);
		setBackground(Color.black);

		populate(searchResults, searchTerm, numResultsPerPage);
    }

    
    /**
     * Does the work for repopulating the panel. Looks for exact matches and similar matches
     * and adds headers as necessary
     */
    public void populate(Vector searchResults, String searchTerm, int numResultsPerPage)  
    {
    	// Clears the previous results so the panel can be refilled with another page.
    	removeAll();

    	String exactHeaderText = null;
    	String additiionalHeaderText  = null;

    	JComponent exactHeader = null;
    	JComponent additionalHeader = null;

    	// Headers are only built when there are results, a search term and a positive page size.
    	// Otherwise the results are still added, just without headers.
    	if(searchResults != null && searchResults.size() > 0 && searchTerm != null && numResultsPerPage > 0)
    	{
    		int numExactMatches = 0;
    		int numAdditionalMatches = 0;
    		
    		for(int i = 0; searchResults != null && i < searchResults.size(); i ++)
    		{
    			// A result is an exact match when its node name equals the search term, ignoring
    			// case.
    			if(searchTerm.equalsIgnoreCase(((HierarchyNodePath)searchResults.get(i)).getNodeData().getNodeName()))
    			{
    				numExactMatches ++;
    			}
    			else
    			{
    				numAdditionalMatches ++;
    			}
    		}
    		
    		// now handle the exact matches stuff
	    	if(numExactMatches == 0)
	    	{
	    		// only display the "no exact matches" message for a single page, if there were no results
	    		// found for the entire search
	    		if(numResultsPerPage == 1)
	    		{
	    			// This header is used only when numResultsPerPage is exactly 1.
	    			exactHeaderText = InsightResourceBundleManager.getInstance().getResourceString("T_HIERARCHY_FIND_NO_EXACT_MATCHES", null, null, "No exact matches found.");
	    		}
	    	}
	    	else if(numExactMatches == 1)
	    	{
	    		exactHeaderText = InsightResourceBundleManager.getInstance().getResourceString("T_HIERARCHY_FIND_EXACT_MATCH", null, null, "Exact match:");
	    		
	    	}
	    	else if(numExactMatches > 0)
	    	{
	    		exactHeaderText = InsightResourceBundleManager.getInstance().getResourceString("T_HIERARCHY_FIND_EXACT_MATCHES", null, null, "Exact matches:");
	    		
	    	}
	    
	    	// now handle the aditional matches stuff
	    	if(numAdditionalMatches == 0)
	    	{
	    	}
	    	else if(numAdditionalMatches == 1)
	    	{
	    		additiionalHeaderText = InsightResourceBundleManager.getInstance().getResourceString("T_HIERARCHY_FIND_ADDITIONAL_MATCH", null, null, "Additional match:");
	    	}
	    	else if(numAdditionalMatches > 0)
	    	{
	    		additiionalHeaderText = InsightResourceBundleManager.getInstance().getResourceString("T_HIERARCHY_FIND_ADDITIONAL_MATCHES", null, null, "Additional matches:");
	    	}

	    	if(exactHeaderText != null)
	    	{
	    		exactHeader = SimpleComponent.createTextAreaLabel(exactHeaderText);
	    		exactHeader.setBorder(new EmptyBorder(2, 0, 2, 0));
	    		exactHeader.setBackground(Color.black);
	    		exactHeader.setOpaque(true);
	    		exactHeader.setForeground(Color.white);
	    		exactHeader.setFont(CollectionConfiguration.TITLE_FONT);
	    	}

	    	if(additiionalHeaderText != null)
	    	{
	    		additionalHeader = SimpleComponent.createTextAreaLabel(additiionalHeaderText);
	    		additionalHeader.setBorder(new EmptyBorder(2, 0, 2, 0));
	    		additionalHeader.setBackground(Color.black);
	    		additionalHeader.setOpaque(true);
	    		additionalHeader.setForeground(Color.white);
	    		additionalHeader.setFont(CollectionConfiguration.TITLE_FONT);
	    	}
    	}

    	boolean exactHeaderAdded = false;
    	boolean additionalHeaderAdded = false;

    	// add the headers and a result component for each search result
    	for(int i = 0; searchResults != null && i < searchResults.size(); i ++)
    	{
    		boolean topLevelExpanded = false;
    			
    		HierarchyNodePath hNodePath = (HierarchyNodePath)searchResults.get(i);
    			
    		// Runs once per top-level node. A null node path never sets the flag, and an empty
    		// path throws on firstElement.
    		for(int j = 0; j < topLevelNodes.size(); j ++)
    		{
    			HierarchyNodeData topLevelData = (HierarchyNodeData)topLevelNodes.elementAt(j);
    				
    			Vector nodePath = (Vector)hNodePath.getNodePath();
    			
    			if(nodePath != null)
    			{
	    			HierarchyNodeData topSearchResult = (HierarchyNodeData)nodePath.firstElement();
	    			
	    			// Node IDs are compared with ==, so they must be primitives for this test to
	    			// compare values.
	    			if(topLevelData.getNodeID() == topSearchResult.getNodeID())
	    			{
	    				topLevelExpanded = true;
	    			}
    			}
    		}
    		
    		// The i == 0 condition makes the exact header come first even when the first result is
    		// not an exact match.
    		if(!exactHeaderAdded && exactHeader != null && (searchTerm.equalsIgnoreCase(hNodePath.getNodeData().getNodeName()) || i == 0))
    		{
    			add(exactHeader);
    			
    			exactHeaderAdded = true;
    		}
    		
    		// The additional header goes in just before the first result that is not an exact
    		// match.
    		if(!additionalHeaderAdded && additionalHeader != null && !searchTerm.equalsIgnoreCase(hNodePath.getNodeData().getNodeName()))
    		{
    			add(additionalHeader);
    			
    			additionalHeaderAdded = true;
    		}
    		
    		// The tree button is shown only when the result's root is one of the given top-level
    		// nodes.
    		HierarchyFindResult hResult = new HierarchyFindResult(mainPanel, hNodePath, topLevelExpanded, hierarchyController);
    	
	    	add(hResult);
    	}
    }



	public Dimension getPreferredSize()
	{
		Dimension size = getSize();
		
		if (getParent() instanceof JViewport)
		{
			// add in the width of the parent's view port if possible
			size.width = ((JViewport)getParent()).getExtentSize().width;
		}
	
		// add the insets to the height
		Insets insets = getInsets();
		size.height = insets.top + insets.bottom;
		
		// subtract the insets from the width
		int width = size.width - insets.left - insets.right;
		
		// go through all components and add their heights into the overall height
		Component [] components = getComponents();
		
		for (int i=0; i<components.length; i++)
		{
			//calculate the current required height of each label
			if(components[i] instanceof HierarchyFindResult)
			{
				// Gives the row its final width with a height of 0, so that doLayout wraps the
				// text and reports a matching preferred height.
				components[i].setSize(width, 0);
				components[i].doLayout();
			}
			
			// add the heights to the overall height
			size.height += components[i].getPreferredSize().height;        
			
			
			// needs to be added to the height, except if it's the last component
			if(i < components.length -1)
			{
				// The spacing depends on the kind of component that comes before the gap: 20 after
				// a result, 10 after a header.
				if(components[i] instanceof HierarchyFindResult)
				{
					size.height += RESULT_SPACING;
				}
				else
				{
					size.height += HEADER_SPACING;
				}
			}
		}
		
		return(size);
	}

    /**
     *  Lays out the header and result components based upon the
     *  current size of this panel.
     **/
    public void doLayout(){
	// get the insets
	Insets insets = getInsets();

	// calculate the starting bounds positions
	int x = insets.left;

	int y = insets.top;

	int w = getWidth() - insets.left - insets.right;

	int h = getHeight() - insets.top - insets.bottom;

	Component [] components = getComponents();

	for (int i=0; i<components.length; i++)
	{
	    // setup the current component's bounds using its preferred height
	    components[i].setBounds(x, y, w, components[i].getPreferredSize().height);
	    // Uses the same spacing rules as getPreferredSize, so the laid-out height matches the one
	    // reported.
	    y += components[i].getHeight();

	    // move the y position down by the spacing amount, except if it's the last component
	    if(i < components.length -1)
	    {
	    	if(components[i] instanceof HierarchyFindResult)
			{
	    		y += RESULT_SPACING;
			}
			else
			{
				y += HEADER_SPACING;
			}
	    }
	}
    }
}
