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
import java.awt.event.InputEvent;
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
 * <p>Title: CcJoinsEditComponent</p>
 * <p>Description: CcJoinsEditComponent is a panel which contains a JTree that displays all existing joins
 *                 between various tables.  In addition, this class allows editing of new/existing joins.
 *
 *                 CcJoinEditPanel - UI for adding/editing a single join.
 *                 <br>
 *                 CcJoinManager - Adds/edits/deletes joins.
 *                 <br>
 *                 CcJoinSubNode - The tree node which represents a single join
 *                 <br>
 *                 CcJoinRecord - A record for a single join.</p>
 **/
public class CcJoinsEditComponent extends EditComponent implements SaveCancelController, TreeSelectionListener, MouseListener, ActionListener
{
	/** DEFAULT_SIZE is the default size for this display **/
	public static final Dimension DEFAULT_SIZE = new Dimension(507, 320);

	/** Reference to the CollectionServer that owns the join that is being edited */
	protected CollectionServer server;

	/** Manages the editing/saving/removing of all joins **/
	protected CcJoinManager manager;

	/** Scroller for the main tree */
	protected JScrollPane treeScrollPane;

	/** The tree used to display the join information. **/
	protected JTree joinTree;

	/** Model for the joinTree **/
	protected DefaultTreeModel treeModel;

	/** Root node for the tree **/
	protected CcJoinSubNode rootNode;

	/** The scroller that holds the join edit panel */
	protected JScrollPane subPanelScroller;

	/**
	 * Panel which is displayed on this component when users edit a join.  It
	 * allows users to modify the join's properties, such as the tables and the fields to
	 * join on.
	 **/
	protected CcJoinEditPanel joinEditPanel;

	/** All logging goes through this method */
	public static void debugOut(String msg)
	{

		// Messages logged without a type use type 2.
		debugOut(msg, 2);
	}

	/** All logging goes through this method */
	public static void debugOut(String msg, int type)
	{

		Debug.debugOut(new StringBuffer().append("CcJoinsEditComponent: ")
		                                 .append(msg).toString(), type);
	}

	/** A list of all previously created nodes. */
	protected List nodes = new Vector();

	/**
	 * Constructs a CcJoinsEditComponent and builds its interface.
	 **/
	public CcJoinsEditComponent(CollectionServer server, CcJoinManager manager)
	{

		this.server = server;
		this.manager = manager;

		/////

		initComponents();
	}

	/** Returns the CollectionServer that owns the join which is being edited */
	public CollectionServer getCollectionServer()
	{

		return server;
	}

	/** Returns the manager used during editing for changing the join. **/
	public CcJoinManager getManager()
	{

		return manager;
	}

	/** Returns the tree used to display the joins. **/
	public JTree getJoinTree()
	{

		return joinTree;
	}

	/** Lays out the interface */
	protected void initComponents()
	{

		// The root record depends on the joins type: type 2 gets a root with no tables, any other
		// type gets a root whose start and end are the primary object table.
		CcJoinRecord rootRec = null;

		/////

		setLayout(null);
		// With a null layout nothing is placed automatically; doLayout sets every child's bounds,
		// so the BorderLayout constraint passed to add below has no effect.
		setSize(DEFAULT_SIZE);

		// Create the tree, it's root node, etc...

		if (manager.getJoinsType() == 2) // InScribe root node
		{
			rootRec = new CcJoinRecord(-1,    // Join ID
				                        null,  // Start Table
				                        null,  // Start Field
				                        null,  // End Table
				                        null,  // End Field
				                        manager.getJoinsType());
		}
		else // Insight root node
		{
			rootRec = new CcJoinRecord( -1,
			                            null,
			                            null,
			                            manager.getPrimaryObjectTable(), // The root node's dummy end table is always the primary object table.
			                            "",    // Ends don't have field names.
			                            manager.getJoinsType());
			// Copying the end table into the start table lets prependJoin read a start table and
			// field from the root the same way it does from any other node.
			rootRec.setStartTable(rootRec.getEndTable()); // The root node's dummy start table is the same as it's end table
		}

		// The root record has join ID -1, which no real join uses, so it never matches a record
		// passed to getNode.
		rootNode = new CcJoinSubNode(rootRec, this, true); // true == isRoot.

		treeModel = new DefaultTreeModel(rootNode);
		joinTree = new JTree(treeModel);

		// Setup the tree

		joinTree.setCellRenderer(new ControlTreeRenderer());

		joinTree.putClientProperty("JTree.lineStyle", "Angled");
		// Single selection keeps the popup and the edit panel working on exactly one node.
		joinTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		joinTree.addTreeSelectionListener(this);
		joinTree.addMouseListener(this);
		joinTree.setVisible(true);
		joinTree.setShowsRootHandles(false);

		// Nodes must be added before expandNode, or the root opens with no children.
		addJoinNodes();
		rootNode.expandNode();

		/////

		treeScrollPane = new JScrollPane();
		treeScrollPane.setViewportView(joinTree);

		/////

		add(treeScrollPane, BorderLayout.CENTER);

		// Create the panel used to edit a single join
		joinEditPanel = new CcJoinEditPanel(this);

		subPanelScroller = new JScrollPane();
		subPanelScroller.setViewportView(joinEditPanel);
		// The edit panel is always added; doLayout decides whether it gets bounds, by checking
		// isEditingJoin.
		add(subPanelScroller);
	}

	/**
	 * Override for layout.  When a join is being edited the edit panel is placed at the
	 * bottom and the tree takes the remaining space.
	 **/
	public void doLayout()
	{

		Insets compInsets = getInsets();

		int startX = compInsets.left;
		int startY = compInsets.top;
		int totalWidth = getWidth() - compInsets.left - compInsets.right;
		int totalHeight = getHeight() - compInsets.top - compInsets.bottom;

		int treeHeight = totalHeight;

		// Are we displaying the joinEditPanel or not?  If we are layout accordingly.

		if (joinEditPanel.isEditingJoin())
		{
			// First layout the scroller for the joinEditPanel
			int scrollerHeight = 165;
			// The edit scroller is a fixed 165 pixels tall and is pinned to the bottom inset. For
			// example, a 320-high panel with zero insets puts it at y 155 and gives the tree the
			// top 155 pixels.
			int scrollerY = getHeight() - compInsets.bottom - scrollerHeight;

			subPanelScroller.setBounds(startX, scrollerY, totalWidth, scrollerHeight);

			// The tree's heigh is scroller's Y - tree's starting Y
			int treeY = compInsets.top;
			// The tree height comes from the scroller's Y, so the scroller's bounds must be set
			// first.
			treeScrollPane.setBounds(startX, treeY, totalWidth, subPanelScroller.getY() - treeY);

			treeScrollPane.doLayout();
			subPanelScroller.doLayout();
		}
		else
		{
			treeScrollPane.setBounds(startX, startY, totalWidth, treeHeight);
			treeScrollPane.doLayout();
		}
	}

	/**
	 * Add the join nodes represented by joinPaths to our tree only if
	 * they have never been added, otherwise reuse the nodes that already exist.
	 **/
	protected void addJoinNodes()
	{

		// Go through all join paths and add them to the tree.
		List<List> joinPaths = (List<List>)manager.getJoinPaths();

		// InScribe is different and needs a second root node.
		if (manager.getJoinsType() == 2)
		{
			/*
			 * For each join path, find the node whose end table is the starting record's start table;
			 * if there is none, create a sub root node for that table under the root node.
			 */
			CcJoinSubNode endJoinNode;
			// In type 2 each path hangs under a sub root for the first record's start table, and
			// the first record comes directly below that sub root. Later records in the path
			// follow it in the order they appear.
			CcJoinSubNode prevNode;
			for (int x = 0; x < joinPaths.size(); x++)
			{
				List<CcJoinRecord> path = (List<CcJoinRecord>)joinPaths.get(x);
				// An empty path adds nothing; without this check, path.get(0) below would throw.
				if (path.size() <= 0)
				{
					continue;
				}

				prevNode = (CcJoinSubNode)rootNode;

				// Special case the first join
				CcJoinRecord startRecord = (CcJoinRecord)path.get(0);
				// getNode with true reuses a node already created for an equal record, so a join
				// shared by several paths appears once, and the last add moves it under the last
				// parent.
				endJoinNode = getNode(startRecord, true);

				// Does the start record table appear as an end table somewhere?
				CcJoinSubNode fieldRootNode = findNodeWithEndEquals(startRecord.getStartTable());
				if (fieldRootNode == null) // Never appeared, so create it
				{
					CcJoinRecord fakeRecord = new CcJoinRecord(-1,                                              // Dummy join record.
					                                           null,
					                                           null,
					                                           startRecord.getStartTable(), // Only end table is real
					                                           startRecord.getStartFieldName(),   // The start field name is same as the first node's start field name
					                                           manager.getJoinsType());

					// Passing false always creates a fresh sub root, because the dummy record has
					// ID -1 and would otherwise match other dummies.
					fieldRootNode = getNode(fakeRecord, false); // Don't search for this table in the shared list of nodes cuz it's unique to this table.
					fieldRootNode.setSubRoot(true);             // The starting join link needs to know about this table node.
					// The first join keeps a link to its sub root so deleteJoin can remove the sub
					// root once it is empty.
					endJoinNode.setSubRootNode(fieldRootNode);
					prevNode.add(fieldRootNode);
					prevNode = fieldRootNode;
				}
				else // Found it, so attach to it
				{
					// If a node already ends at this start table, the path is attached under it
					// instead of under a new sub root.
					prevNode = fieldRootNode;
				}

				prevNode.add(endJoinNode);
				prevNode = endJoinNode;

				for (int i = 1; i < path.size(); i++)
				{
					CcJoinRecord rec = (CcJoinRecord)path.get(i);
					endJoinNode = getNode(rec, true);
					prevNode.add(endJoinNode);
					prevNode = endJoinNode;
				}
			}
		}
		else // User joins are much simpler
		{
			for (int x = 0; x < joinPaths.size(); x++)
			{
				List path = (List)joinPaths.get(x);
				CcJoinSubNode prevNode = rootNode;
				CcJoinSubNode curNode = null;

				// Other join types store each path from the leaf back to the root, so it is walked
				// from the last element to the first to build the tree top down.
				for (int i = path.size() - 1; i >= 0; i--)
				{
					curNode = getNode((CcJoinRecord)path.get(i), true);
					prevNode.add(curNode);
					prevNode = curNode;
				}
			}
		}
	}

	/**
	 * Searches for an existing node with an end table that equals
	 * <tt>rec</tt> and returns it if possible.  Returns null if
	 * no node could be found.
	 **/
	protected CcJoinSubNode findNodeWithEndEquals(CcTableRecord rec)
	{

		// A linear scan of every node created so far; the first node whose end table matches is
		// returned.
		for (int i = 0; i < nodes.size(); i++)
		{
			CcJoinSubNode node = (CcJoinSubNode)nodes.get(i);
			CcTableRecord endTable = node.getJoinRecord().getEndTable();

			// The end table is checked for null because type 2 records leave the end table null.
			if (endTable != null && endTable.equals(rec))
			{
				return node;
			}
		}

		return null;
	}

	/**
	 * Searches for an existing node that represents <tt>rec</tt> and returns it
	 * if possible.  If no such node exists one will be created and returned.
	 **/
	protected CcJoinSubNode getNode(CcJoinRecord rec, boolean needsProxyIcon)
	{

		// When needsProxyIcon is false a new node is always made, even if an equal record exists.
		// Either way the node is added to nodes.
		CcJoinSubNode foundNode = null;

		if (needsProxyIcon) // Only reuse existing nodes when asked to
		{
			// See if this node already exists.
			for (int i = 0; i < nodes.size(); i++)
			{
				CcJoinSubNode existingNode = (CcJoinSubNode)nodes.get(i);

				// Matching uses equalsRecord on the join record, not node identity.
				if (existingNode.getJoinRecord().equalsRecord(rec))
				{
					foundNode = existingNode;
					break;
				}
			}
		}

		if (foundNode == null)
		{
			foundNode = new CcJoinSubNode(rec, this);
			nodes.add(foundNode);
		}

		return foundNode;
	}

	/**
	 * Prepends a new join to subNode.  In other words this adds a new parent
	 * node to the selected join.
	 **/
	public void prependJoin(CcJoinSubNode subNode)
	{

		// An ID is taken from the manager even if the edit is later cancelled.
		int newID = manager.getNextJoinID();

		/////

		CcJoinRecord rec = null;
		CcJoinSubNode newSubNode = null;

		switch (manager.getJoinsType())
		{
			case 2: // InScribe: joining onto a dummy join

				// In type 2 the new join starts where the selected node ends, so it becomes a
				// child of that node.
				rec = new CcJoinRecord( newID,
				                        subNode.getJoinRecord().getEndTable(),
				                        subNode.getJoinRecord().getEndFieldName(),
				                        null,  // InScribe is a tail end join
				                        null,
				                        manager.getJoinsType());

				newSubNode = getNode(rec, false);

				joinEditPanel.setJoinToEdit(newSubNode, subNode, subNode == rootNode);
				break;

			default: // Insight joins

				// For other types the new join ends where the selected node starts, so it becomes
				// the new parent of that node.
				rec = new CcJoinRecord( newID,
				                        null,
				                        null,
				                        subNode.getJoinRecord().getStartTable(),
				                        subNode.getJoinRecord().getStartFieldName(),
				                        manager.getJoinsType());

				// Passing false always creates a new node, because the new ID has no existing
				// match.
				newSubNode = getNode(rec, false);

				joinEditPanel.setJoinToEdit(newSubNode, subNode, true);
				break;
		}

		// A layout pass is needed so the edit panel gets bounds now that a join is being edited.
		doLayout();
	}

	/**
	 * Opens the editing panel for subNode's join.
	 **/
	public void editJoin(CcJoinSubNode subNode)
	{

		// The third argument is true only for join type 1.
		joinEditPanel.setJoinToEdit(subNode, null, manager.getJoinsType() == 1);

		// Bring up the editing panel
		doLayout();
	}

	/**
	 * Remove the join link from the tree and the manager.  If
	 * this is InScribe it also removes the dummy subnode once it becomes empty.
	 **/
	public void deleteJoin(CcJoinSubNode subNode)
	{

		boolean removeSubRoot = false;
		CcJoinSubNode subRoot = null;

		if (manager.getJoinsType() == 2) // Does this table link have a sub root?
		{
			subRoot = subNode.getSubRootNode();
			// A child count of 1 means the node being deleted is the sub root's last child, so the
			// sub root would be left empty.
			if (subRoot != null && subRoot.getChildCount() == 1) // Only remove it if it becomes empty
			{
				removeSubRoot = true;
			}
		}

		// Remove it's join information
		manager.removeJoin(subNode.getJoinRecord());

		// Remove it's link from it's parent
		subNode.removeFromParent();

		if (removeSubRoot)
		{
			subRoot.removeFromParent();
		}

		// Reload the tree
		treeModel.reload();

		// Remove the editing panel
		cancelEditJoin();
	}

	/**
	 * Take the information in the join currently being edited and make the edits public
	 **/
	public void applyJoinEdits()
	{

		// A null edited join means nothing is added; the tree is still reloaded and the panel
		// closed.
		CcJoinSubNode editedJoin = joinEditPanel.getEditedJoin();

		if (editedJoin != null)
		{
			// We are going to add editedJoin as a child of nextJoin
			CcJoinSubNode nextJoin = joinEditPanel.getNextJoin();

			if (nextJoin != null)
			{
				if (manager.getJoinsType() == 2) // Have to do special things for InScribe
				{
					// In type 2 the parent record links forward to the new record, but only when
					// the parent is a real join without a next join already set.
					if (nextJoin != rootNode && !nextJoin.isSubRoot() && nextJoin.getJoinRecord().getNextJoin() == null)
					{
						nextJoin.getJoinRecord().setNextJoin(editedJoin.getJoinRecord());
					}

					// Joins added directly under the root get their own sub root node
					if (nextJoin == rootNode)
					{
						CcJoinRecord curRec = editedJoin.getJoinRecord();
						CcTableRecord startTable = curRec.getStartTable();
						String startField = curRec.getStartFieldName();

						CcJoinRecord fakeRecord = new CcJoinRecord(-1,                     // Dummy join record.
						                                           null,
						                                           null,
						                                           startTable,             // Only end table is real
						                                           startField,   // The start field name is same as the first node's start field name
						                                           manager.getJoinsType());

						// A fresh sub root is made for every join added directly under the root,
						// even if one for the same start table already exists.
						CcJoinSubNode fieldRootNode = getNode(fakeRecord, false); // Don't search for this table in the shared list of nodes cuz it's unique to this table.
						fieldRootNode.setSubRoot(true);

						editedJoin.setSubRootNode(fieldRootNode);
						nextJoin.add(fieldRootNode);
						// The edited join is added under the new sub root instead of the root.
						nextJoin = fieldRootNode;
					}
				}
				else if (nextJoin != rootNode) // The Insight root node is a dummy one.
				{
					// For other types the link points the other way: the new record's next join is
					// its parent, because the tree is built from leaf to root.
					editedJoin.getJoinRecord().setNextJoin(nextJoin.getJoinRecord());
				}

				// Add the change to the manager
				manager.addJoin(editedJoin.getJoinRecord());

				// Add it as a child of nextJoin
				nextJoin.add(editedJoin);
			}
		}

		// Reload the tree
		treeModel.reload();

		// Remove the editing panel
		cancelEditJoin();
	}

	/**
	 * Cancels the current edit, remove the joinEditPanel
	 **/
	public void cancelEditJoin()
	{

		// Clear the join being edited.
		joinEditPanel.setJoinToEdit(null, null, manager.getJoinsType() == 1);

		// Layout the UI
		doLayout();
	}

	/**
	 * SaveCancelController interface implementation for saving the join information.
	 **/
	public void save()
	{

		debugOut("Save.", 3);
		debugOut("Changes detected? " + manager.hasChanged());

		// Only bother to save if they made changes to the joins
		if (manager.hasChanged())
		{
			// Sends the manager to the server to change the join records
			server.getCollectionServerConnector().saveJoins(manager);
		}

		cancel();
	}


	/**
	 * Tell the server we are done editing the joins.
	 **/
	public void cancel()
	{

		// Join type 2 ends an InScribe edit; every other type ends an Insight edit.
		switch (manager.getJoinsType())
		{
			case 2:
				server.cancelEditInscribeJoins();
				break;

			default:
				server.cancelEditInsightJoins();
		}
	}

	/** getEditComponent() implementation of EditComponent */
	public EditComponent getEditComponent()
	{

		return this;
	}

	/** getWindowTitle() implementation of EditComponent */
	public String getWindowTitle()
	{

		switch (manager.getJoinsType())
		{
			case 2:
				return "Edit InScribe Joins";

			default:
				return "Edit Insight Joins";
		}
	}

	/** getWindowIcon() implementation of EditComponent */
	public ImageIcon getWindowIcon()
	{

		return IconMaker.createImage("images/collection-server-field-standards-node-icon.gif");
	}

	/** getSaveButtonText() implementation of EditComponent */
	public String getSaveButtonText()
	{

		return "Save";
	}

	/** getCancelButtonText() implementation of EditComponent */
	public String getCancelButtonText()
	{

		return "Cancel";
	}

// /////////////////////////////////////////////////////////////////////////////////////
//
// Tree Selection Interface
//
// /////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Passes the selected node to displayNodeInfo and repaints.
	 * @param e tree selection event that tells us what happened.
	 */
	public void valueChanged(TreeSelectionEvent e)
	{

		DefaultMutableTreeNode node = null;

		/////

		e.getPath();

		node = (DefaultMutableTreeNode)joinTree.getLastSelectedPathComponent();

		if (node instanceof ControlPanelNode)
		{
			displayNodeInfo((ControlPanelNode)node);
		}

		repaint();
	}


// /////////////////////////////////////////////////////////////////////////////////////
//
// Information Display Section
//
// /////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Displays information for the given node; does nothing here.
	 * @param node node to display information for
	 */
	protected void displayNodeInfo(ControlPanelNode node)
	{
	}

	/**
	 * Refreshes the information currently displayed; does nothing here.
	 */
	protected void refreshDisplayedInfo()
	{
	}

// /////////////////////////////////////////////////////////////////////////////////////
//
// Mouse Methods
//
// /////////////////////////////////////////////////////////////////////////////////////

	public void mouseEntered(MouseEvent me) {}

	public void mouseExited(MouseEvent me) {}

	public void mouseReleased(MouseEvent me) {}

	public void mouseClicked(MouseEvent me) {}

	public void mousePressed(MouseEvent me)
	{

		// Popups are checked only on press.
		maybeShowPopup(me);
	}

	private void maybeShowPopup(MouseEvent e)
	{

		// The path is null when the click is not on a row, and then nothing is selected or shown.
		TreePath tree_path = joinTree.getPathForLocation(e.getX(), e.getY());

		/////

		// Tell the tree to select this node.  If JTree is asked to pop up a menu for
		// a right click and the node we are over isn't selected it will pop up a
		// menu for the last selected node.
		if (tree_path != null)
		{
			joinTree.setSelectionPath(tree_path);

			// Show the popup if it is a right mouse click.
			if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
			{

				TreeNode node = (TreeNode)tree_path.getLastPathComponent();
				JPopupMenu pop = null;

				/////

				// If this is a ControlPanelNode cast it and ask it for the appropiate popup menu.
				if (node instanceof ControlPanelNode)
				{
					pop = ((ControlPanelNode)node).getPopup();

					// If it is a valid popup then show it at the mouse coordinates where the event occured.
					if (pop != null)
					{
						pop.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}
		}
	}

// /////////////////////////////////////////////////////////////////////////////////////
//
// Action Events Section
//
// /////////////////////////////////////////////////////////////////////////////////////

	/** Receives action events; does nothing here. */
	public void actionPerformed(ActionEvent e)
	{
	}
}
