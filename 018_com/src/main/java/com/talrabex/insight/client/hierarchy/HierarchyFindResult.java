package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;
import com.talrabex.insight.server.hierarchy.HierarchyNodePath;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;

/**
 *  An individual Hierarchy Search result, appearing as a part of a list in
 *  HierarchyFindResultsPanel
 **/
public class HierarchyFindResult extends JPanel implements ActionListener, MouseListener 
{			
    /** Image for the hierarchy image button **/
    protected static ImageIcon HEIRARCHY_IMAGE = CoreUtilities.getIcon("images/heirarchy-icon.gif");

    /** Image for the rollover state of the hierarchy image button **/
    protected static ImageIcon ROLLOVER_HEIRARCHY_IMAGE = CoreUtilities.getIcon("images/rollover-heirarchy-icon.gif");

    /** Spacing between the leftmost components **/
    protected static int COL_SPACING = 20;
    
    /**
     *  The command to set the editor text value
     **/
    protected static String COMMAND_SETTEXT = "command-settext";
    
    /**
     *  The command to expand the hierarchy tree to this result's node
     **/
    protected static String COMMAND_OPEN_TREE = "command-open-tree";
    
    /** The name of the field value this result represents **/
    protected String name = "";
    
    /**
     * The parents of the result
     */
    protected Vector parents = null;

    /** The text representing the result element's name **/
    protected JTextArea nameLabel;
    
    /** The text representing the hierarchy parents for this element **/
    protected JTextArea parentsLabel;
    
    /** Button allowing the lookup of the element **/
    protected JButton hierarchyButton;

    /**
     * The node represented by this find result (as returned from search results)
     */
    protected HierarchyNodePath hierarchyNodePath = null;

    /**
     * Whether or not to show the expand tree button next to this result
     */
    protected boolean showHierarchyButton = true;
		    
  	protected HierarchyFindMainPanel mainPanel = null;
  	
  	protected HierarchyController hierarchyController = null;

    /**
    * Constructor with the element to represent & a link to the
    * main panel for processing clickables
    * @param hierarchyNodePath the node path of the element to represent
    */
    public HierarchyFindResult(HierarchyFindMainPanel mainPanel, HierarchyNodePath hierarchyNodePath, HierarchyController hierarchyController) 
    {
    	// Shows the expand-tree button by default; the results panel uses the four-argument form
    	// to hide it.
    	this(mainPanel, hierarchyNodePath, true, hierarchyController);
    }

    /**
     * Builds the row from hierarchyNodePath, whose node data must be non-null because the name is
     * read from it immediately.
     */
    public HierarchyFindResult(HierarchyFindMainPanel mainPanel, HierarchyNodePath hierarchyNodePath, boolean showHierarchyButton, HierarchyController hierarchyController) 
    {
      // A null layout manager means the components are placed only by doLayout below.
      super(null);

      this.name = hierarchyNodePath.getNodeData().getNodeName();
      this.mainPanel = mainPanel;
      this.hierarchyNodePath = hierarchyNodePath;
      this.showHierarchyButton = showHierarchyButton;
      this.hierarchyController = hierarchyController;

      setOpaque(true);
      setBackground(Color.black);
      
      nameLabel = SimpleComponent.createTextAreaLabel(name);
      nameLabel.setForeground(CollectionConfiguration.DATA_LINK_COLOR);
      nameLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
      nameLabel.addMouseListener(this);
      
      // The rollover image is also used for the pressed state.
      hierarchyButton = SimpleComponent.createImageButton(HEIRARCHY_IMAGE, ROLLOVER_HEIRARCHY_IMAGE, ROLLOVER_HEIRARCHY_IMAGE, COMMAND_OPEN_TREE);
      hierarchyButton.addActionListener(this);
      
      StringBuffer sb = new StringBuffer();
      
      sb.append("(");
      
      // The node path holds the parents of this node, ordered from the top of the tree down. A
      // null path yields "()".
      final Vector nodePath = (Vector)hierarchyNodePath.getNodePath();
      
      for(int i = 0; nodePath != null && i < nodePath.size(); i++)
      {
      	final HierarchyNodeData hnd = (HierarchyNodeData)nodePath.get(i);
      	
      	// Every name is followed by ", ", so parents A and B build "(A, B, " before trimming.
      	sb.append(hnd.getNodeName()+", ");
      }
      
      // strip off the trailing separator, if any parents were added
      if(sb.length() > 1)
      {
      	// Removes the final ", " separator, so "(A, B, " becomes "(A, B". When no parents were
      	// added the length stays 1 and nothing is cut.
      	sb.setLength(sb.length()-2);
      }
      sb.append(")");
      
      parentsLabel = SimpleComponent.createTextAreaLabel(sb.toString());
      
      add(nameLabel);
      add(hierarchyButton);
      add(parentsLabel);
      
      // Runs before this panel has been given a size, so the labels are placed against a zero or
      // negative width until the parent lays the row out again.
      doLayout();
    }

    public String getName()
    {
    	return name;
    }
    
    /**
     * Nothing in this class assigns parents, so this returns null unless a subclass sets it.
     */
    public Vector getParents()
    {
    	return parents;
    }

    /**
     *  Returns the preferred size of this panel, with the space for the text
     *  being calculated based upon the currently available size
     **/
    public Dimension getPreferredSize(){
	// Uses the current width, or the viewport width when inside a scroll pane, so the text wraps
	// to the space that is visible.
	Dimension size = getSize();
	if (getParent() instanceof JViewport){
	    // add in the width of the parent's view port if possible
	    size.width = ((JViewport)getParent()).getExtentSize().width;
	}

	// add the insets to the height
	Insets insets = getInsets();
	// Only the insets and the two label heights count towards the height. The button height and
	// the 2-pixel gap are not included.
	size.height = insets.top + insets.bottom;

	// subtract the insets from the width
	int width = size.width - insets.left - insets.right;

	// calculate the label's current required height
	nameLabel.doLayout();
	// The labels are laid out first so that their preferred heights reflect the width they already
	// have.
	parentsLabel.doLayout();

	// add the heights to the overall height
	size.height += nameLabel.getPreferredSize().height + parentsLabel.getPreferredSize().height;

	return(size);
    }


    /**
     *  Handles the layout & position of the container elements
     **/
    public void doLayout(){

	Insets insets = getInsets();

	int x = insets.left;

	int y = insets.top;

	int w = getWidth() - insets.left - insets.right;

	int h = getHeight() - insets.top - insets.bottom;

	// The button is always given bounds, even when hidden, so the label column starts to its right
	// in either case.
	if(showHierarchyButton)
	{
		hierarchyButton.setVisible(true);
	}
	else
	{
		hierarchyButton.setVisible(false);
	}

	// Moves the button 5 pixels down from the top inset.
	hierarchyButton.setBounds(x, (y + 5), hierarchyButton.getPreferredSize().width, hierarchyButton.getPreferredSize().height);
	
	// The labels start after the button width plus COL_SPACING. For a 16-pixel button that gives x
	// = left inset + 36.
	x = x + (hierarchyButton.getWidth() + COL_SPACING);
	
	w = w - hierarchyButton.getWidth() - COL_SPACING;

	// set the width first, as the height depends on the with in order to calculate the correct preferred height
	nameLabel.setBounds(x, y, w, nameLabel.getHeight());
	nameLabel.doLayout();

	// set the size to the preferred size so that everything else is completely visible
	nameLabel.setSize(nameLabel.getWidth(), nameLabel.getPreferredSize().height);
	
	// The parents label sits 2 pixels below the name label, after the name label's height has been
	// adjusted.
	parentsLabel.setBounds(x, (y + nameLabel.getHeight() + 2), w, parentsLabel.getHeight());
	parentsLabel.doLayout();
	
	parentsLabel.setSize(parentsLabel.getWidth(), parentsLabel.getPreferredSize().height);

    }

    /**
     *  Notification that the open tree button has been clicked.
     **/
    public void actionPerformed(ActionEvent evt)
    {
    	// Expands the tree along this result's own path to its node.
    	if(evt.getActionCommand().equals(COMMAND_OPEN_TREE))
    	{
    		mainPanel.expandToNode((Vector)hierarchyNodePath.getNodePath(), hierarchyNodePath.getNodeData());
    	}
    }

    /**
     *  Notification that the mouse has been clicked on the name area. 
     **/
    public void mouseClicked(MouseEvent evt)
    {
    	// A double click also sets the element text. Every click, including the first of a double
    	// click, runs the node search below.
    	if(evt.getClickCount() == 2)
    	{
    		mainPanel.setElementText(name, hierarchyNodePath.getNodeData());
    	}
    	
    	// Runs on every click, so a double click runs the search twice.
    	hierarchyController.searchByHierarchyProcessNode(hierarchyNodePath.getNodeData(), false);
    }

    /**
     * Notification that the mouse has been entered on the name area.
     * This is a no-op.
     **/
    public void mouseEntered(MouseEvent evt)
    {
    }
    
    /**
     * Notification that the mouse has been exited from the name area. 
     * This is a no-op.
     **/
    public void mouseExited(MouseEvent evt)
    {
    }
    
    /**
     *  Notification that the mouse has been pressed on the name area. 
     *  This is a no-op.
     **/
    public void mousePressed(MouseEvent evt){}
    
    /**
     * Notification that the mouse has been released from the name area.
     * This is a no-op.
     **/
    public void mouseReleased(MouseEvent evt){}
    
    
    /** Pass on debugging messages - the default debug priority is 2 */
    public static void debugOut(String message) { debugOut(message, Debug.MEDIUM); }
    
    /** Pass on debugging messages with a given priority. */
    public static void debugOut(String message, int verbosity) { Debug.debugOut("HierarchyFindResult: " + message, verbosity); }
}
