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
 * The panel that shows one result as a result of a search.
*/
public class HierarchyFindResult extends JPanel
    implements ActionListener, MouseListener
{
    //SPACE VALUES

    /** The space between columns. */
	protected static int COL_SPACING = 20;

	/** The image used for the hierarchy button. */
    protected static ImageIcon HEIRARCHY_IMAGE = CoreUtilities.getIcon("images/heirarchy-icon.gif");
    
	/** The image used for the hierarchy button when rolled over. */
    protected static ImageIcon ROLLOVER_HEIRARCHY_IMAGE =
    	CoreUtilities.getIcon("images/rollover-heirarchy-icon.gif");

    /** Engine command that sets the search text. */
    protected static String COMMAND_SETTEXT = "command-settext";

    /** Engine command that tells the tree to be expanded to this item. */
    protected static String COMMAND_OPEN_TREE = "command-open-tree";

    /** For debug output. */
    public static void debugOut(String message){ debugOut(message , 2); }

    /** For debug output. */
    public static void debugOut(String message , int type)
    {
        Debug.debugOut("HierarchyFindResult: " + message , type);
    }

    /** Name of the node */
    protected String name = "";

    /** The parent names of this node. */
    protected Vector parents;

    /** The name of the node as a JTextArea. */
    protected JTextArea nameLabel;

    /** The parents as a JTextArea. */
    protected JTextArea parentsLabel;

    /** A button that opens the hierarchy so that the element is visible. */
    protected JButton hierarchyButton;

    /** The HierarchyNodePath that the panel represents. */
    protected HierarchyNodePath hierarchyNodePath;

    /** True if the hierarchyButton should be shown. */
    protected boolean showHierarchyButton;

    /** The main panel of the searching. */
    protected HierarchyFindMainPanel mainPanel;
    
    protected HierarchyController hierarchyController;

    /** Constructor
     * @param hierachPanel The main panel.
	 * @param hierarchyNodePath The node the panel represents.
	 * @param hierarchyController The controller which generated the request to find.
	*/
    public HierarchyFindResult(HierarchyFindMainPanel hierachPanel, HierarchyNodePath hierarchyNodePath, HierarchyController hierarchyController)
    {
        this(hierachPanel, hierarchyNodePath, true, hierarchyController);
    }

    /** Constructor
     * @param hierachPanel The main panel.
	 * @param hierarchyNodePath The node the panel represents.
	 * @param showHierarchyButton True if the tree button should be shown to show the item in the tree.
	 * @param hierarchyController The controller which generated the request to find.
	*/
    public HierarchyFindResult(HierarchyFindMainPanel hierachPanel, HierarchyNodePath hierarchyNodePath, boolean showHierarchyButton, HierarchyController hierarchyController)
	{
        // Null layout; doLayout places the name, parents and button by hand.
        super(null);

        // The node data must be non-null, since its name is read immediately.
        this.name = hierarchyNodePath.getNodeData().getNodeName();
        
        mainPanel = hierachPanel;
        this.hierarchyNodePath = hierarchyNodePath;

        this.showHierarchyButton = showHierarchyButton;
        this.hierarchyController = hierarchyController;

        setOpaque(true);
        setBackground(Color.black);
        
         
        nameLabel = SimpleComponent.createTextAreaLabel(name);
        nameLabel.setForeground(CollectionConfiguration.DATA_LINK_COLOR);
        nameLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        nameLabel.addMouseListener(this);

        hierarchyButton = SimpleComponent.createImageButton(HEIRARCHY_IMAGE,
        													ROLLOVER_HEIRARCHY_IMAGE,
        													ROLLOVER_HEIRARCHY_IMAGE,
        													COMMAND_OPEN_TREE);
        hierarchyButton.addActionListener(this);

        StringBuffer parentNames = new StringBuffer();
        parentNames.append("(");
        // This local shadows the parents field, which is never assigned, so getParents always
        // returns null.
        Vector parents = (Vector)hierarchyNodePath.getNodePath();
        // A null path gives "()" as the parents text.
        for(int i = 0; (parents != null) && (i < parents.size()); i++)
        {
            HierarchyNodeData parentHnd = (HierarchyNodeData)parents.get(i);
            parentNames.append(parentHnd.getNodeName() + ", ");
        }
        // strip the trailing ", " only when a parent was appended
        if(parentNames.length() > 1)
        {
            // Two parents "A" and "B" build "(A, B, " and trimming 2 gives "(A, B", then ")" is
            // appended.
            parentNames.setLength(parentNames.length() - 2);
        }
        parentNames.append(")");
        parentsLabel = SimpleComponent.createTextAreaLabel(parentNames.toString());

        add(nameLabel);
        add(hierarchyButton);
        add(parentsLabel);
      
        // Laid out once at construction, when width is still zero, so the labels are placed again
        // when the real size is set.
        doLayout();
	}

	/** @return The name of this result. */
	public String getName() { return name; }
	/** @return Vector of the parent names. */
	public Vector getParents() { return parents; }

    /** @return The preferred size of this panel. */
    public Dimension getPreferredSize()
    {
		Dimension size = getSize();
    	if(getParent() instanceof JViewport)
    	{
    		size.width = ((JViewport)getParent()).getExtentSize().width;
    	}

        Insets insets = getInsets();
        size.height = insets.top + insets.bottom;

        // width is computed but unused; the height is the sum of both labels' preferred heights
        // plus insets, with no gap or button height.
        int width = size.width - insets.left - insets.right;

        nameLabel.doLayout();
        parentsLabel.doLayout();

        size.height += nameLabel.getPreferredSize().height
        		 + parentsLabel.getPreferredSize().height;

        return size;
    }
    /** Layout out this panel */
    public void doLayout()
    {
		Insets insets = getInsets();
        int xPos = insets.left;
        int yPos = insets.top;

        int width = getWidth() - insets.left - insets.right;
        int height = getHeight() - insets.top - insets.bottom;


        //laying out the button
        if(showHierarchyButton)
        {
            hierarchyButton.setVisible(true);
        }
        else
        {
            hierarchyButton.setVisible(false);
        }

		// The button is positioned even when hidden, so the labels keep the same indent whether it
		// is shown or not.
		hierarchyButton.setBounds(xPos, yPos + 5, hierarchyButton.getPreferredSize().width,
        						  hierarchyButton.getPreferredSize().height);
        xPos = xPos + hierarchyButton.getWidth() + COL_SPACING;
		int spaceLeft = width - hierarchyButton.getWidth() - COL_SPACING;

		// The label's current height is used for the first placement; its height is reset to the
		// preferred height at the new width just below.
		nameLabel.setBounds(xPos, yPos, spaceLeft, nameLabel.getHeight());
		nameLabel.doLayout();
		nameLabel.setSize(nameLabel.getWidth(), nameLabel.getPreferredSize().height);

		// The parents line starts 2 pixels under the name label's height as updated on the line
		// before.
		parentsLabel.setBounds(xPos, yPos + nameLabel.getHeight() + 2, spaceLeft,
							   parentsLabel.getHeight());
		parentsLabel.doLayout();
		parentsLabel.setSize(parentsLabel.getWidth(), parentsLabel.getPreferredSize().height);
    }

    /** Engine commands from buttons etc. */
    public void actionPerformed(ActionEvent evt)
    {
        String command = evt.getActionCommand();

        if(command.equals(COMMAND_OPEN_TREE))
        {
        	mainPanel.expandToNode((Vector)hierarchyNodePath.getNodePath(),
        							hierarchyNodePath.getNodeData());
        }
    }

    // MouseListener methods

    /** A double click sets the search text; any click searches by this node. */
    public void mouseClicked(MouseEvent e)
	{
		if(e.getClickCount() == 2)
		{
        	mainPanel.setElementText(name, hierarchyNodePath.getNodeData());
		}

		// Every click, including each click of a double click, starts a search by this node; a
		// double click also passes the name and node to the controller first.
		hierarchyController.searchByHierarchyProcessNode(hierarchyNodePath.getNodeData(), false);	
	}

    /** Unused */
    public void mouseEntered(MouseEvent e){}
    /** Unused */
    public void mouseExited(MouseEvent e){}
    /** Unused */
    public void mousePressed(MouseEvent e){}
    /** Unused */
    public void mouseReleased(MouseEvent e){}

}
