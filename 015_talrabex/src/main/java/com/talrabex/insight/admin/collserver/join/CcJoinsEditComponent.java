package com.talrabex.insight.admin.collserver.join;

import com.talrabex.insight.admin.ControlPanelNode;
import com.talrabex.insight.admin.ControlTreeRenderer;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.SaveCancelController;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.table.CcTableRecord;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This is a generic Joins edit component that allows users to view
 * existing joins and provides a way to create new ones.  JTree is used
 * to present the user information.  This presents the user with
 * information about a Collection and its relationship to other objects
 * in the Collection.
 */

public class CcJoinsEditComponent extends EditComponent
														implements SaveCancelController,
														TreeSelectionListener,
														MouseListener, ActionListener
{
	
	//~ Static fields/initializers ---------------------------------------------------------------------------------------------

  /** Determines the default size of this Joins Edit Component. */
  public static final Dimension DEFAULT_SIZE = new Dimension(507, 320);

	//~ Instance fields --------------------------------------------------------------------------------------------------------

	/** <code>CollectionServer</code> whose joins this edit component is editing. */
	protected CollectionServer server;

	/** <code>CcJoinManager</code> that is managing the joins edited by this component. */
	protected CcJoinManager manager;

	/** <code>JScrollPane</code> that contains the JTree join display. */
	protected JScrollPane treeScrollPane;

	/** <code>JTree</code> that displays the relationships this Collection has to other objects in the database. */
	protected JTree joinTree;

	/** <code>DefaultTreeModel</code> that holds the join data for this Collection. */
	protected DefaultTreeModel treeModel;

	/** The root <code>CcJoinSubNode</code> of this join tree. */
	protected CcJoinSubNode rootNode;

	/** <code>JScrollPane</code> used to hold the join edit panel. */
	protected JScrollPane subPanelScroller;

	/** <code>CcJoinEditPanel</code> that allows a user to edit a Join. */
	protected CcJoinEditPanel joinEditPanel;

	//~ Methods ----------------------------------------------------------------------------------------------------------------

  /**
   * Prints the passed String to System.out if Debug is turned on.
   * @param str String debug information to be printed.
   */
  public static void debugOut(String str)
  {
    debugOut(str, Debug.MEDIUM);
  }

  /**
   * Prints the passed String to System.out if Debug is turned on with the passed Debug level.
   * @param str String debug information to be printed.
   * @param debugLevel int debugging level that is required to print str.
   */
  public static void debugOut(String str, int debugLevel)
  {
    Debug.debugOut("CcJoinsEditComponent: " + str, debugLevel);
  }

  /**
   * All the individual joins should probably be stored in one place so they can be found and
   * recycled easily. A List is being used right now to store all the
   * <code>CcJoinSubNodes</code>, but they may have to be more easily found.
   */
  protected List nodes = new Vector();

	/**
	 * Creates a <code>CcJoinsEditComponent</code> object for the passed
	 * <code>CollectionServer</code>.
	 * @param collectionServer <code>CollectionServer</code> that holds the control panel.
	 * @param manager <code>CcJoinManager</code> that is managing the joins for the Collection Manager.
	 */
	public CcJoinsEditComponent(CollectionServer collectionServer, CcJoinManager manager)
  {
    this.server = collectionServer;
    this.manager = manager;

    initComponents();
  }

  /**
   * Returns the <code>CollectionServer</code> object that is having its Joins edited.
   * @return <code>CollectionServer</code> object.
   */
  public CollectionServer getCollectionServer()
  {
    return server;
  }

  /**
   * Returns the <code>CcJoinManager</code> that is managing the Collection Join objects.
   * @return <code>CcJoinManager</code> that is managing the Joins for this edit component.
   */
  public CcJoinManager getManager()
  {
    return manager;
  }

  /**
   * Returns the JTree being used by this joins edit component.
   * @return <code>JTree</code> being used by this join edit component.
   */
  public JTree getJoinTree()
  {
    return joinTree;
  }

  /**
   * Initializes the components of this joins edit component panel.
   */
  protected void initComponents()
  {
    // Null layout means the children are placed only by the doLayout override below, so the
    // BorderLayout constraint passed to add() has no effect.
    setLayout(null);

    //set this size
    setSize(DEFAULT_SIZE);

    //create the root Join Object based on the type of joins being edited (2 = record joins)
    CcJoinRecord rootJoinRecord = null;
    if(manager.getJoinsType() == 2)
    {
      // Record joins (type 2) get a root with no start or end table, because each path later hangs
      // under its own subroot table node.
      rootJoinRecord = new CcJoinRecord(manager.getCollection().getUniqueCollectionID(), -1, null, null, null, null, manager.getJoinsType());
    }
    else
    {
      // Field joins get a root that ends at the primary object table with an empty field name.
      rootJoinRecord = new CcJoinRecord(manager.getCollection().getUniqueCollectionID(), -1, null, null, manager.getPrimaryObjectTable(), "", manager.getJoinsType());
      // Start and end are both set to the primary table, so the root stands for that table alone
      // rather than a join between two tables.
      rootJoinRecord.setStartTable(rootJoinRecord.getEndTable());
    }
    // The root node is built directly and is not added to the nodes list, so getNode and
    // findNodeWithEndEquals never return it.
    rootNode = new CcJoinSubNode(rootJoinRecord, this, true);

    //create the tree model
    treeModel = new DefaultTreeModel(rootNode);

    //create the tree node
    joinTree = new JTree(treeModel);
    joinTree.setCellRenderer(new ControlTreeRenderer());
    joinTree.putClientProperty("JTree.lineStyle", "Angled");
    joinTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    joinTree.addTreeSelectionListener(this);
    joinTree.addMouseListener(this);
    joinTree.setVisible(true);
    joinTree.setShowsRootHandles(false);

    //add the existing labels
    addJoinNodes();

    //expand the neccesary nodes
    rootNode.expandNode();

    treeScrollPane = new JScrollPane();
    treeScrollPane.setViewportView(joinTree);
    add(treeScrollPane, BorderLayout.CENTER);

    // The edit panel is created after addJoinNodes and the expansion, so nothing before this line
    // may call doLayout, which reads joinEditPanel.
    joinEditPanel = new CcJoinEditPanel(this);
    subPanelScroller = new JScrollPane();
    subPanelScroller.setViewportView(joinEditPanel);
    add(subPanelScroller);
  }

  public void doLayout()
  {
    Insets insets = getInsets();

    int x = insets.left;
    int y = insets.top;
    int w = getWidth() - insets.left - insets.right;
    int h = getHeight() - insets.top - insets.bottom;

    // While a join is being edited, the tree shares the height with a fixed-height edit panel;
    // otherwise the tree fills the whole inset area.
    if(joinEditPanel.isEditingJoin())
    {
      // The edit panel band is fixed at 165 pixels. In a 320-pixel-high component with no insets,
      // the edit panel spans y 155 to 320 and the tree gets the top 155.
      int joinEditPanelHeight = 145 + 20;

      //place the join edit panel on the bottom of the dialog
      y = getHeight() - insets.bottom - joinEditPanelHeight;
      subPanelScroller.setBounds(x, y, w, joinEditPanelHeight);

      //make the join treescrollpane the remaining size
      y = insets.top;
      // The tree height is taken from the edit panel's top edge, so the edit panel's bounds must
      // be set first.
      treeScrollPane.setBounds(x, y, w, subPanelScroller.getY() - y);

      treeScrollPane.doLayout();
      subPanelScroller.doLayout();
    }
    else
    {
      treeScrollPane.setBounds(x, y, w, h);
      treeScrollPane.doLayout();
    }
  }

	/**
	 * Adds the nodes to the JTree based on the join paths of the manager.
	 */
	protected void addJoinNodes()
	{
    CcJoinSubNode previousSubNode = null;
    CcJoinSubNode nextSubNode = null;
		List topJoinPaths = manager.getJoinPaths();
    List subJoinPath = null;

    //add joins differently if we are displaying record joins because there can be alot of
    //additions that are merged with existing paths
    if(manager.getJoinsType() == 2)
    {
      CcJoinRecord subJoin = null;
      CcJoinSubNode subJoinNode = null;
      CcJoinSubNode subRootJoinNode = null;
      CcJoinRecord subRootJoin = null;

      //walk through each list of joins on that is connected to the root node
      for(int i = 0; i < topJoinPaths.size(); i++)
      {
        subJoinPath = (List)topJoinPaths.get(i);

        if(subJoinPath.size() > 0)
        {
          subJoin = (CcJoinRecord)subJoinPath.get(0);
          // The first join of a path is looked up among existing nodes, so paths that share a
          // first join merge onto the same node.
          subJoinNode = getNode(subJoin, true);

          //see if the subroot already exists
          subRootJoinNode = findNodeWithEndEquals(subJoin.getStartTable());

          //if the subroot does not exist then we have to create it along with the join node for
          //the join associated with that subroot
          if(subRootJoinNode == null)
          {
            previousSubNode = rootNode;
            subRootJoin = new CcJoinRecord(manager.getCollection().getUniqueCollectionID(), -1, null, null, subJoin.getStartTable(), subJoin.getStartFieldName(), manager.getJoinsType());
            // A fresh subroot node is always created here, never looked up, because
            // findNodeWithEndEquals has just reported that none exists.
            subRootJoinNode = getNode(subRootJoin, false);
            subRootJoinNode.setSubRoot(true);
            // The first join keeps a link to its subroot, which deleteJoin uses to drop the
            // subroot together with its last child.
            subJoinNode.setSubRootNode(subRootJoinNode);
            previousSubNode.add(subRootJoinNode);
            subRootJoinNode.add(subJoinNode);
          }
          else
          {
            subRootJoinNode.add(subJoinNode);
          }

          previousSubNode = subJoinNode;

          //walk the remaining nodes and build the join tree
          for(int j = 1; j < subJoinPath.size(); j++)
          {
            subJoinNode = getNode((CcJoinRecord)subJoinPath.get(j), true);

            previousSubNode.add(subJoinNode);
            previousSubNode = subJoinNode;
          }
        }
      }
    }
    else
    {
      //walk through all the join paths and add the appropriate nodes
      for(int i = 0; i < topJoinPaths.size(); i++)
      {
        subJoinPath = (List)topJoinPaths.get(i);
        previousSubNode = rootNode;

        //walk the path from its last join to its first and build the join tree
        for(int j = subJoinPath.size() - 1; j >= 0; j--)
        {
          // Joins that are equal to ones already shown reuse the same node. A join shared by two
          // paths is therefore moved to the later parent, because DefaultMutableTreeNode.add
          // detaches it from its earlier parent.
          CcJoinSubNode subJoinNode = getNode((CcJoinRecord)subJoinPath.get(j), true);
          previousSubNode.add(subJoinNode);
          previousSubNode = subJoinNode;
        }
      }
    }
	}

  /**
   * If a node is already out there with the given end table, then this method will return that
   * node. Otherwise it returns null. Used for extracting joins from a list of paths and adding them
   * to the tree in the correct order.
   * @param endTable The table that the returned node ends with
   * @return The <code>CcJoinSubNode</code> with the given end table. If no join exists with that table, <code>null</code> is returned.
   */
  protected CcJoinSubNode findNodeWithEndEquals(CcTableRecord endTable)
  {
    // This is a linear scan of every node created so far, including nodes whose delete already
    // removed them from the tree, since deleteJoin never trims this list.
    for(int i = 0; i < nodes.size(); i++)
    {
      CcJoinSubNode subNode = (CcJoinSubNode)nodes.get(i);
      CcTableRecord nodeEnd = subNode.getJoinRecord().getEndTable();
      if(nodeEnd != null && nodeEnd.equals(endTable))
      {
        return subNode;
      }
    }

    return null;
  }

  /**
   * Returns the <code>CcJoinSubNode</code> that has the same values as
   * <code>subJoinRecord</code>. If no such node exists, a new node is
   * created. This is used to get the correct subJoinNode when a
   * sub-tree of joins is being created.
   * @param subJoinRecord The <code>CcJoinRecord</code> that we're looking for.
   * @param searchExisting whether existing nodes are searched before a new one is created.
   * @return <code>CcJoinSubNode</code> with the same values as <code>subJoinRecord</code>.
   */
  protected CcJoinSubNode getNode(CcJoinRecord subJoinRecord, boolean searchExisting)
  {
    CcJoinSubNode subNode = null;

    if(searchExisting)
    {
      for(int i = 0; i < nodes.size(); i++)
      {
        subNode = (CcJoinSubNode)nodes.get(i);
        // equalsRecord compares values, not identity, so a new record with the same values as an
        // existing one resolves to the existing node.
        if(subNode.getJoinRecord().equalsRecord(subJoinRecord))
        {
          // The break keeps the matching node; the null reset below runs only when this candidate
          // does not match.
          break;
        }
        subNode = null;
      }
    }

    if(subNode == null)
    {
      subNode = new CcJoinSubNode(subJoinRecord, this);
      nodes.add(subNode);
    }

    return subNode;
  }

	/**
	 * Opens up a <code>CcJoinEditPanel</code> at the bottom of this
	 * component so another join can be added to the list of joins.
	 * @param parentJoin <code>CcJoinSubNode</code> that is the parent of the join being created.
	 */
	public void prependJoin(CcJoinSubNode parentJoin)
	{
    //get the next join ID
    int joinID = manager.getNextJoinID();

    //reset the join edit panel and load this join into it
    CcJoinSubNode dummyNode = null;
    switch(manager.getJoinsType())
    {
      case 2:
      {
        //make the specified record the new start table for our dumby node
        dummyNode = getNode(new CcJoinRecord(manager.getCollection().getUniqueCollectionID(), joinID, parentJoin.getJoinRecord().getEndTable(), parentJoin.getJoinRecord().getEndFieldName(), null, null, manager.getJoinsType()), false);
        // The last argument is true only when the new record join hangs directly off the root,
        // that is, when it starts a new subroot.
        joinEditPanel.setJoinToEdit(dummyNode, parentJoin, (parentJoin == rootNode));
        break;
      }

      // Any type other than 2 is treated as a field join. The new join must end where the parent
      // starts, because field joins are displayed in reverse order.
      default:
      case 1:
      {
        //make the specified record the new end table for our dumby node
        dummyNode = getNode(new CcJoinRecord(manager.getCollection().getUniqueCollectionID(), joinID, null, null, parentJoin.getJoinRecord().getStartTable(), parentJoin.getJoinRecord().getStartFieldName(), manager.getJoinsType()), false);
        joinEditPanel.setJoinToEdit(dummyNode, parentJoin, true);
        break;
      }
    }

    //let the layout manager get things correct
		doLayout();
	}

	/**
	 * Opens up a <code>CcJoinEditPanel</code> at the bottom of this
	 * component so a join can be edited by the user.
	 * @param editedJoin <code>CcJoinSubNode</code> that is being edited by the user.
	 */
	public void editJoin(CcJoinSubNode editedJoin)
	{
		// The third argument is true only for field joins. It is passed the same way in
		// cancelEditJoin.
		joinEditPanel.setJoinToEdit(editedJoin, null, (manager.getJoinsType() == 1));

		//let the layout manager get things correct
		doLayout();
	}

  /**
   * Deletes the passed join from the join tree model and removes it from
   * consideration in the <code>CcJoinManager</code>.
   * @param joinToDelete The <code>CcJoinSubNode</code> to delete
   */
  public void deleteJoin(CcJoinSubNode joinToDelete)
  {
    //if we are deleting a record join, the subroot goes too when this is its only child
    boolean deleteSubRoot = false;
    CcJoinSubNode subRootNode = null;
    if(manager.getJoinsType() == 2)
    {
      subRootNode = joinToDelete.getSubRootNode();
      // The subroot is removed only when the join being deleted is its only child, so other paths
      // under the same start table stay. The count must be read before removeFromParent changes
      // it.
      deleteSubRoot = (subRootNode != null && subRootNode.getChildCount() == 1);
    }

    //remove the join from the manager
    manager.removeJoin(joinToDelete.getJoinRecord());

    //remove the node from the joins tree
    joinToDelete.removeFromParent();
    if(deleteSubRoot)
    {
      subRootNode.removeFromParent();
    }

		//reload the tree model
		treeModel.reload();

		//hide the editor
		cancelEditJoin();
  }

  /**
	 * Applies the changes in the current edit panel to the join tree,
	 * then removes the current edit panel.
	 */
	public void applyJoinEdits()
	{
    CcJoinSubNode editedJoin = joinEditPanel.getEditedJoin();

    if(editedJoin != null)
    {
      // getNextJoin returns the node the new join is attached under, not a following join.
      CcJoinSubNode originalJoin = joinEditPanel.getNextJoin();

  		if(originalJoin != null)
  		{
        if(manager.getJoinsType() == 2)
        {
          // The new record join is linked as the successor of the parent only when the parent is a
          // real join that has no successor yet. The root and subroot nodes stand for tables, not
          // joins.
          if(originalJoin != rootNode && !originalJoin.isSubRoot() && originalJoin.getJoinRecord().getNextJoin() == null)
          {
            originalJoin.getJoinRecord().setNextJoin(editedJoin.getJoinRecord());
          }

          //connect the current record join to a new subroot tree
          if(originalJoin == rootNode)
          {
            // A record join added under the root gets a new subroot of its own, even if one
            // already exists for that start table.
            CcJoinSubNode subRootNode = getNode(new CcJoinRecord(manager.getCollection().getUniqueCollectionID(), -1, null, null, editedJoin.getJoinRecord().getStartTable(), editedJoin.getJoinRecord().getStartFieldName(), manager.getJoinsType()), false);
            subRootNode.setSubRoot(true);
            editedJoin.setSubRootNode(subRootNode);
            originalJoin.add(subRootNode);
            originalJoin = subRootNode;
          }
        }
        else if(originalJoin != rootNode)
        {
          //connect the two join objects together
          editedJoin.getJoinRecord().setNextJoin(originalJoin.getJoinRecord());
        }

        //add the new join record to the manager
        manager.addJoin(editedJoin.getJoinRecord());

        //append the new node on as the rightmost join
        originalJoin.add(editedJoin);
      }
    }

		//reload the tree model
		treeModel.reload();

		//hide the editor
		cancelEditJoin();
  }

	/**
	 * Cancels the editing process for a new join as the user does not
	 * wish to create a new join.
	 */
	public void cancelEditJoin()
	{
		joinEditPanel.setJoinToEdit(null, null, manager.getJoinsType() == 1);

		//let the layout manager get things correct
		doLayout();
	}

  ////////////////////////////////////////////////////////////////////////////////////////////
  ///
  /// Section: SaveCancelController Interface
  ///
  ////////////////////////////////////////////////////////////////////////////////////////////

  public void save()
  {
    debugOut("Save.", Debug.HIGH);

    //find out if the joins have changed
    debugOut("Changes detected? " + manager.hasChanged());
    // Nothing is sent to the server when the manager reports no changes. cancel() runs either way
    // to close the editor.
    if(manager.hasChanged())
    {
      server.getCollectionServerConnector().saveJoins(manager);
    }

    cancel();
  }

  public void cancel()
  {
    switch(manager.getJoinsType())
    {
      // Type 2 (record joins) and all other types close through separate server calls, matching
      // the two menu commands in CcJoinsNode.
      case 2:
        server.cancelEditInscribeJoins();
        break;

      case 1:
      default:
        server.cancelEditInsightJoins();
        break;
    }
  }

  public EditComponent getEditComponent()
  {
    return this;
  }

  public String getWindowTitle()
  {
    switch(manager.getJoinsType())
    {
      case 2:
        return "Edit Record Joins";

      case 1:
      default:
        return "Edit Field Joins";
    }
  }

  public ImageIcon getWindowIcon()
  {
    return IconMaker.createImage("images/collection-server-field-standards-node-icon.gif");
  }

  public String getSaveButtonText()
  {
    return "Save";
  }

  public String getCancelButtonText()
  {
    return "Cancel";
  }

  ////////////////////////////////////////////////////////////////////////////////////////////
  ///
  /// Section: TreeSelectionListener and MouseListener implementation
  ///
  ////////////////////////////////////////////////////////////////////////////////////////////

  public void valueChanged(TreeSelectionEvent event)
  {
    TreePath path = event.getPath();
    // The selection is read from the tree, not from the event path, so it reflects the current
    // selection.
    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)joinTree.getLastSelectedPathComponent();
    if(selectedNode instanceof ControlPanelNode)
    {
      displayNodeInfo((ControlPanelNode)selectedNode);
    }
    repaint();
  }

  protected void displayNodeInfo(ControlPanelNode selectedNode)
  {
  }

  /**
   * Reloads the information displayed in this component if the information is currently being
   * displayed.
   */
  protected void refreshDisplayedInfo()
  {
  }

  public void mouseEntered(MouseEvent event) {}
  public void mouseExited(MouseEvent event) {}
  public void mouseReleased(MouseEvent event) {}
  public void mouseClicked(MouseEvent event) {}

  public void mousePressed(MouseEvent event)
  {
    maybeShowPopup(event);
  }

  /**
   * Displays the correct popup based on the Object associated with the clicked tree row.
   */
  private void maybeShowPopup(MouseEvent event)
  {
    JPopupMenu popup = null;

    //figure out where on the tree the user has clicked
    TreePath path = joinTree.getPathForLocation(event.getX(), event.getY());
    if(path != null)
    {
      // Any press on a row selects it first, so the popup acts on the row under the cursor.
      joinTree.setSelectionPath(path);

      // Only a right-button press opens a popup; other buttons only change the selection.
      if((event.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK)
      {
        // The node is typed as Object so the instanceof check can skip non ControlPanelNode rows,
        // such as the join sub nodes.
        Object node = (TreeNode)path.getLastPathComponent();
        if(node instanceof ControlPanelNode)
        {
          popup = ((ControlPanelNode)node).getPopup();
          if(popup != null)
          {
            popup.show(event.getComponent(), event.getX(), event.getY());
          }
        }
      }
    }
  }

  public void actionPerformed(ActionEvent event) {}
}
