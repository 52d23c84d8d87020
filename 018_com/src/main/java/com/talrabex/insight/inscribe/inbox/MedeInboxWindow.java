/*
 * Builds and shows a two-pane inbox window. The left pane is a single-selection tree with an inbox
 * branch and an outbox branch of change nodes for the logged-in user. The right pane shows
 * whatever component the selected node returns. Selecting a node refreshes it and puts its display
 * component on the right. A mouse press on a node selects it, and a right press also shows that
 * node's own context menu. Nodes call back into the window to get the EntityManager, to report
 * structure changes, and to show, animate and hide the progress panel held by the tree view.
 */
package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeWindow;
import com.talrabex.insight.inscribe.MedeWorkspace;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.inscribe.EntityChange;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Insight : com.talrabex.insight.inscribe.inbox
 */

public class MedeInboxWindow extends MedeWindow implements TreeSelectionListener
{
    /** The minimum window size */
    protected static Dimension MINIMUM_SIZE = new Dimension(448, 367);


/**
 * Both helpers prefix the message with the class name; the one-argument form logs at Debug.MEDIUM.
 */
public static void debugOut(String s) { debugOut(s, Debug.MEDIUM); }
public static void debugOut(String s, int level) { Debug.debugOut("MedeInboxWindow: " + s, level); }

/** The EntityManager instance. */
protected EntityManager manager = null;

/** The currently logged in user. */
protected InsightUser theUser = null;

protected JSplitPane splitPane = null;

/**
 * Holds both the inbox and outbox branches. It stays null until getInboxTree runs, and that null
 * check is what makes the tree get built only once.
 */
protected JTree inBoxOutBoxTree = null;

/**
 * Wraps root. It is null until getInboxTree builds it, so treeModelStructureChanged checks it
 * first.
 */
protected DefaultTreeModel treeModel = null;

protected JScrollPane treeScrollPane = null;

/**
 * Right-hand pane. Its viewport holds infoComponent, or nothing.
 */
protected JScrollPane displayScrollPane = null;

// root node for all inbox items.
protected MedeInboxRootNode root;
/**
 * Component of the last selected node. It is null when nothing is shown or when that node returned
 * none.
 */
protected JComponent infoComponent = null;
/**
 * Wraps the tree in the left pane and owns the progress panel that the three progress methods
 * drive.
 */
protected MedeInboxTreeView treeView = null;
/**
 * The two visible top-level branches. Both are children of root, which itself is hidden.
 */
protected MedeInboxRootNode inboxInboxRootNode;
protected MedeInboxRootNode outboxRootNode;

public static final ImageIcon DEFAULT_NODE_ICON = IconMaker.createImage("images/root-node-icon.gif");

/**
 * Constructor does main initialization work.
 */
public MedeInboxWindow(MedeWorkspace workspace, InsightUser inUser)
{
	// inUser must be non-null because its full name goes into the title before any other setup
	// runs.
	super(workspace, MedeResources.get(MedeResources.INBOX_WND_TITLE, inUser.getFullName()), true);

	// manager and theUser must be set before getInboxTree, because each UserChangesNode built
	// there reads this window's EntityManager and receives theUser.
	manager = EntityManager.getInstance();
	theUser = inUser;

	getContentPane().setLayout(new BorderLayout());

	getInboxTree();

	// Create the tree scroll pane.

	treeScrollPane = new JScrollPane();
	// Both panes get a 50x50 minimum and a 200x100 preferred size, so the divider starts about
	// midway and can shrink either side only down to 50 pixels.
	treeScrollPane.setMinimumSize(new Dimension(50, 50));
	treeScrollPane.setPreferredSize(new Dimension(200, 100));
	treeScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
	treeView = new MedeInboxTreeView(inBoxOutBoxTree);
	treeScrollPane.setViewportView(treeView);

	displayScrollPane = new JScrollPane();
	displayScrollPane.setMinimumSize(new Dimension(50, 50));
	displayScrollPane.setPreferredSize(new Dimension(200, 100));
	displayScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));

	splitPane = new JSplitPane();

	// Setup split pane
	splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScrollPane, displayScrollPane);
	splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
	// Thin 5-pixel divider between the tree and the display pane.
	splitPane.setDividerSize(5);

	getContentPane().add(splitPane, BorderLayout.CENTER);

	// Keeps the window at least 448 by 367.
	setMinimumSize(MINIMUM_SIZE);
	doLayout();

}

/**
 * Child nodes call this from their constructors to list the entity types.
 */
public EntityManager getEntityManager()
{
	return manager;
}

/**
 * Builds the inbox/outbox tree on first call and returns it.
 */
public JTree getInboxTree()
{
	EntityChangeCategoryNode categoryNode;
	UserChangesNode userNode;

	// Only the first call builds; later calls return the same tree, so nodes are never added
	// twice.
	if(inBoxOutBoxTree == null)
	{
		root = new MedeInboxRootNode(MedeResources.INBOX_ROOT_NODE_TITLE);

		/* 
		 * Inbox
		 */
		inboxInboxRootNode = new MedeInboxRootNode(MedeResources.INBOX_NODE_TITLE);
		// The pending group holds four category nodes for pending changes at APPROVAL_LEVEL_LOWER,
		// one each for field, entity map, entity media map and delete changes.
		DefaultMedeInboxNode pendingNode = new DefaultMedeInboxNode(MedeResources.INBOX_CHANGES_PENDING_APPROVAL_NODE_TITLE);
		pendingNode.setPendingApproval(true);

		// Changed Entities node
		categoryNode = new EntityChangeCategoryNode(MedeResources.INBOX_CHANGED_ENTITIES_NODE_TITLE, this, EntityChange.CHANGE_STATUS_PENDING, EntityChange.CATEGORY_FIELD_CHANGE, EntityChange.APPROVAL_LEVEL_LOWER, false);
		pendingNode.add(categoryNode);

		// Entity Maps
		categoryNode = new EntityChangeCategoryNode(MedeResources.INBOX_ENTITY_MAP_CHANGES, this, EntityChange.CHANGE_STATUS_PENDING, EntityChange.CATEGORY_ENTITY_MAP_CHANGE, EntityChange.APPROVAL_LEVEL_LOWER, false);
		pendingNode.add(categoryNode);

		// Entity Media Maps
		categoryNode = new EntityChangeCategoryNode(MedeResources.INBOX_ENTITY_MEDIA_MAP_CHANGES, this, EntityChange.CHANGE_STATUS_PENDING, EntityChange.CATEGORY_ENTITY_MEDIA_MAP_CHANGE, EntityChange.APPROVAL_LEVEL_LOWER, false);
		pendingNode.add(categoryNode);

		// Deleted Entities
		categoryNode = new EntityChangeCategoryNode(MedeResources.INBOX_DELETED_ENTITIES, this, EntityChange.CHANGE_STATUS_PENDING, EntityChange.CATEGORY_ENTITY_DELETE, EntityChange.APPROVAL_LEVEL_LOWER, false);
		pendingNode.add(categoryNode);
		inboxInboxRootNode.add(pendingNode);

		// The rejected group holds four UserChangesNodes for theUser's rejected changes. The
		// trailing flags false, false, true mean no editor ID, not outbox, and dependent entity
		// types skipped. setRejectedNode makes each of them show the remove-rejected view.
		DefaultMedeInboxNode rejectedNode = new DefaultMedeInboxNode(MedeResources.INBOX_REJECTED_CHANGES_NODE_TITLE);

		// Changed Entities node
		userNode = new UserChangesNode(MedeResources.INBOX_CHANGED_ENTITIES_NODE_TITLE, this, theUser, EntityChange.CHANGE_STATUS_REJECTED, EntityChange.CATEGORY_FIELD_CHANGE, EntityChange.APPROVAL_LEVEL_IGNORE, false, false, true);
		userNode.setRejectedNode(true);
		rejectedNode.add(userNode);

		// Entity Maps
		userNode = new UserChangesNode(MedeResources.INBOX_ENTITY_MAP_CHANGES, this, theUser, EntityChange.CHANGE_STATUS_REJECTED, EntityChange.CATEGORY_ENTITY_MAP_CHANGE, EntityChange.APPROVAL_LEVEL_IGNORE, false, false, true);
		userNode.setRejectedNode(true);
		rejectedNode.add(userNode);

		// Entity Media Maps
		userNode = new UserChangesNode(MedeResources.INBOX_ENTITY_MEDIA_MAP_CHANGES, this, theUser, EntityChange.CHANGE_STATUS_REJECTED, EntityChange.CATEGORY_ENTITY_MEDIA_MAP_CHANGE, EntityChange.APPROVAL_LEVEL_IGNORE, false, false, true);
		userNode.setRejectedNode(true);
		rejectedNode.add(userNode);

		// Deleted Entities
		userNode = new UserChangesNode(MedeResources.INBOX_DELETED_ENTITIES, this, theUser, EntityChange.CHANGE_STATUS_REJECTED, EntityChange.CATEGORY_ENTITY_DELETE, EntityChange.APPROVAL_LEVEL_IGNORE, false, false, true);
		userNode.setRejectedNode(true);
		rejectedNode.add(userNode);
		inboxInboxRootNode.add(rejectedNode);

		/* 
		 * Outbox
		 */
		outboxRootNode = new MedeInboxRootNode(MedeResources.OUTBOX_NODE_TITLE);
		// The outbox flag is set on this branch, on both group nodes and, through the constructor
		// argument, on the submitted UserChangesNodes. Those nodes therefore return no display
		// component.
		outboxRootNode.setOutboxNode(true);
	
		// Submitted group: theUser's own pending changes at APPROVAL_LEVEL_EQUAL, again one node
		// per change category.
		DefaultMedeInboxNode submittedNode = new DefaultMedeInboxNode(MedeResources.INBOX_CHANGES_SUBMITTED_TITLE);
		submittedNode.setOutboxNode(true);

		// Changed Entities node
		userNode = new UserChangesNode(MedeResources.INBOX_CHANGED_ENTITIES_NODE_TITLE, this, theUser, EntityChange.CHANGE_STATUS_PENDING, EntityChange.CATEGORY_FIELD_CHANGE, EntityChange.APPROVAL_LEVEL_EQUAL, false, true, true);
		submittedNode.add(userNode);

		// Entity Maps
		userNode = new UserChangesNode(MedeResources.INBOX_ENTITY_MAP_CHANGES, this, theUser, EntityChange.CHANGE_STATUS_PENDING, EntityChange.CATEGORY_ENTITY_MAP_CHANGE, EntityChange.APPROVAL_LEVEL_EQUAL, false, true, true);
		submittedNode.add(userNode);

		// Entity Media Maps
		userNode = new UserChangesNode(MedeResources.INBOX_ENTITY_MEDIA_MAP_CHANGES, this, theUser, EntityChange.CHANGE_STATUS_PENDING, EntityChange.CATEGORY_ENTITY_MEDIA_MAP_CHANGE, EntityChange.APPROVAL_LEVEL_EQUAL, false, true, true);
		submittedNode.add(userNode);

		// Deleted Entities
		userNode = new UserChangesNode(MedeResources.INBOX_DELETED_ENTITIES, this, theUser, EntityChange.CHANGE_STATUS_PENDING, EntityChange.CATEGORY_ENTITY_DELETE, EntityChange.APPROVAL_LEVEL_EQUAL, false, true, true);
		submittedNode.add(userNode);
		outboxRootNode.add(submittedNode);

		DefaultMedeInboxNode reviewedNode = new DefaultMedeInboxNode(MedeResources.INBOX_REVIEWED_ENTITIES_NODE_TITLE);
		reviewedNode.setOutboxNode(true);

		// Changed Entities node
		categoryNode = new EntityChangeCategoryNode(MedeResources.INBOX_CHANGED_ENTITIES_NODE_TITLE, this, EntityChange.CHANGE_STATUS_PENDING, EntityChange.CATEGORY_FIELD_CHANGE, EntityChange.APPROVAL_LEVEL_IGNORE, true, true);
		reviewedNode.add(categoryNode);

		// Entity Maps
		categoryNode = new EntityChangeCategoryNode(MedeResources.INBOX_ENTITY_MAP_CHANGES, this, EntityChange.CHANGE_STATUS_PENDING, EntityChange.CATEGORY_ENTITY_MAP_CHANGE, EntityChange.APPROVAL_LEVEL_IGNORE, true, true);
		reviewedNode.add(categoryNode);

		// Entity Media Maps
		categoryNode = new EntityChangeCategoryNode(MedeResources.INBOX_ENTITY_MEDIA_MAP_CHANGES, this, EntityChange.CHANGE_STATUS_PENDING, EntityChange.CATEGORY_ENTITY_MEDIA_MAP_CHANGE, EntityChange.APPROVAL_LEVEL_IGNORE, true, true);
		reviewedNode.add(categoryNode);

		// Deleted Entities
		categoryNode = new EntityChangeCategoryNode(MedeResources.INBOX_DELETED_ENTITIES, this, EntityChange.CHANGE_STATUS_PENDING, EntityChange.CATEGORY_ENTITY_DELETE, EntityChange.APPROVAL_LEVEL_IGNORE, true, true);
		reviewedNode.add(categoryNode);
		outboxRootNode.add(reviewedNode);

		// The order of these adds puts the inbox above the outbox.
		root.add(inboxInboxRootNode);
		root.add(outboxRootNode);

		// The model is built after all nodes exist, so the initial structure needs no change
		// events.
		treeModel = new DefaultTreeModel(root);

		// now that we have the nodes
		inBoxOutBoxTree = new JTree(treeModel);

		inBoxOutBoxTree.setCellRenderer(new MedeInboxTreeRenderer());
		inBoxOutBoxTree.putClientProperty("JTree.lineStyle", "Angled");
		// With single selection, valueChanged only has to look at the last selected component.
		inBoxOutBoxTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		inBoxOutBoxTree.addTreeSelectionListener(this);
		// Selections reach valueChanged, and mouse presses reach mousePressed.
		inBoxOutBoxTree.addMouseListener(this);

		inBoxOutBoxTree.setVisible(true);

		inBoxOutBoxTree.setShowsRootHandles( true );
		// The root stays hidden while its handles show, so Inbox and Outbox appear as expandable
		// top-level entries.
		inBoxOutBoxTree.setRootVisible( false );
	}

	return inBoxOutBoxTree;
}

/**
 * Returns a new empty Vector each time; the tree selection is not read.
 */
public List getSelectedChangedEntities()
{
	return new Vector();
}

/**
 * Nodes call this after changing their own children. It does nothing before the model exists.
 */
public void treeModelStructureChanged( TreeNode node )
{
	if( treeModel != null )
		treeModel.nodeStructureChanged( node );
}

public void valueChanged(TreeSelectionEvent event)
{
	Object lastPathComponent;
	event.getPath();
	// When the selection is cleared this yields null, the instanceof test fails, and only the
	// repaint runs.
	lastPathComponent = (DefaultMutableTreeNode) inBoxOutBoxTree.getLastSelectedPathComponent(); // only supports the last path component
	Object temp;

	// Selecting a node that is not a MedeInboxNode leaves the right pane unchanged.
	if( lastPathComponent instanceof MedeInboxNode )
	{
		temp = lastPathComponent;
		displayNodeInfo( (MedeInboxNode)temp );
	}
	repaint();
}

protected void displayNodeInfo( MedeInboxNode node )
{
	// refresh runs before getDisplayComponent. A null component, such as an outbox UserChangesNode
	// returns, empties the right pane. A null node skips the swap but still relays out the pane.
	if( node != null )
	{
		node.refresh();
		infoComponent = node.getDisplayComponent();
		displayScrollPane.setViewportView(infoComponent);
	}
	refreshDisplayedInfo();
}

/**
 * Revalidates the shown component and then the scroll pane, so a viewport change becomes visible.
 */
protected void refreshDisplayedInfo()
{
	if (infoComponent != null)
	{
		infoComponent.invalidate();
		infoComponent.validate();
		infoComponent.doLayout();
		infoComponent.repaint();
	}
	displayScrollPane.validate();
	displayScrollPane.doLayout();
}

/**
 * Empties the right pane by giving the viewport a null view.
 */
protected void clearDisplayInfo()
{
	infoComponent = null;
	displayScrollPane.setViewportView(infoComponent);

	refreshDisplayedInfo();
}

public void mousePressed( MouseEvent event )
{
	maybeShowContextMenu( event );
}

private void maybeShowContextMenu( MouseEvent event )
{
	// A press on empty space has no path and does nothing, so the current selection is kept.
	TreePath treePath = inBoxOutBoxTree.getPathForLocation( event.getX(), event.getY());
	if ( treePath != null )
	{
		// Selection happens before the button test, so a press with any button fires valueChanged
		// and refreshes the node. The menu then acts on the node just selected.
		inBoxOutBoxTree.setSelectionPath(treePath);
		// BUTTON3_MASK is the right mouse button.
		if ( (event.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK )
		{
			TreeNode treeNode = (TreeNode)treePath.getLastPathComponent();
			JPopupMenu contextMenu = null;

			if( treeNode instanceof MedeInboxNode )
			{
				// Each node supplies its own menu, or null for none; UserChangesNode returns null
				// unless it is pending at the lower approval level.
				contextMenu = ((MedeInboxNode)treeNode).getContextMenu();
				if ( contextMenu != null )
				{
					contextMenu.show( event.getComponent(), event.getX(), event.getY() );
				}
			}
		}
	}
}

/**
 * Both toggles relay out the window after changing the panel. UserChangesNode.refresh calls hide
 * from its worker thread.
 */
public void showProgressIndicator()
{
	treeView.showProgressPanel();
	doLayout();
}

public void hideProgressIndicator()
{
	treeView.hideProgressPanel();
	doLayout();
}

public void animateProgressPanel()
{
	treeView.animateProgressPanel();
}

}
