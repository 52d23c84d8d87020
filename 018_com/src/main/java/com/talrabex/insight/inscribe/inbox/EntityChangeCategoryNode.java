package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUser;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Basic node for gathering edits in the inbox based on category.  Serves as a holder for the
 * editors of changed entities matching a given set of criteria.
 */
public class EntityChangeCategoryNode extends MedeInboxNode
{
	
	/**
	 * Convenience method for debugging.
	 */
	public static void debugOut(String message) {	debugOut(message, Debug.MEDIUM);	}
	
	
	/**
	 * Convenience method for debugging.
	 */
	public static void debugOut(String message, int priority)
	{
		Debug.debugOut("EntityChangeCategoryNode: " + message, priority);
	}
	
	
	/**
	 * The MedeInboxWindow associated with this node.
	 */
	protected MedeInboxWindow window = null;
	
	/**
	 * The status of the entity changes to retrieve.
	 */
	protected int changeStatus;
	
	/**
	 * The category of entity changes to retrieve.
	 */
	protected int changeCategory;
	
	/**
	 * The approval mode to use when retrieving changes.
	 */
	protected int approvalMode;
	
	
	/**
	 * Whether or not to include the editorID info when retrieving changes.
	 */
	protected boolean includeEditorID;
	
	/**
	 * The editors to display in this node
	 */
	protected List users = null;
	
	
	/**
	 * Same as calling the long constructor with isOutboxNode == false.
	 */
	public EntityChangeCategoryNode(String label, MedeInboxWindow viewWindow, int changeStatus, int changeCategory, int approvalMode, boolean includeEditorID)
	{
		this(label, viewWindow, changeStatus, changeCategory, approvalMode, includeEditorID, false);
	}
	
	
	/**
	 * Creates a node for displaying and refreshing changes in the give viewWindow.
	 */
	public EntityChangeCategoryNode(String label, MedeInboxWindow viewWindow, int changeStatus, int changeCategory, int approvalMode, boolean includeEditorID, boolean isOutboxNode)
	{
		// The second argument to the superclass is always true for category nodes.
		super(label, true, isOutboxNode);
		
		window = viewWindow;
		
		this.changeStatus = changeStatus;
		this.changeCategory = changeCategory;
		this.approvalMode = approvalMode;
		this.includeEditorID = includeEditorID;
	}
	
	
	/**
	 * Same as calling refresh(false).
	 */
	public void refresh() { refresh(false); }
	
	
	/**
	 * Refresh this node and all of its children from the entity manager.
	 */
	public void refresh(boolean forceRefresh)
	{
		// Loads the children only on the first call or when forced; later plain refreshes keep the
		// cached users.
		if(users == null || forceRefresh)
		{
			window.showProgressIndicator();
			
			Runnable progressIndicatorHelper = new Runnable()
			{
				public void run()
				{
					window.animateProgressPanel();
				}
			};
			
			// The progress animation runs on its own thread, alongside the load below.
			new Thread(progressIndicatorHelper).start();
			
			
			Runnable refreshHelper = new Runnable()
			{
				public void run()
				{
					final List fetchedUsers = window.getEntityManager().getEntityChangeUsers(
							changeStatus, changeCategory, approvalMode, includeEditorID);
					
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							// Children are cleared and rebuilt on the Swing event thread after the
							// fetch completes.
							removeAllChildren();
							
							users = fetchedUsers;
							
							// A null result from the entity manager leaves the node with no children.
							for(int index = 0; users != null && index < users.size(); index++)
							{
								InsightUser user = (InsightUser)users.get(index);
								// Falls back to the login name when the full name is null or empty.
								String userName = (user.getFullName() != null && user.getFullName().length() > 0)
										? user.getFullName() : user.getLoginName();
								
								UserChangesNode userChangesNode = new UserChangesNode(userName, window,
										user, changeStatus, changeCategory, approvalMode, includeEditorID,
										isOutboxNode(), true);
								
								add(userChangesNode);
							}
							
							// The window is told about the new structure before the progress indicator is
							// hidden; both happen on the Swing event thread.
							window.treeModelStructureChanged(EntityChangeCategoryNode.this);
							window.hideProgressIndicator();
						}
					});
				}
			};
			
			new Thread(refreshHelper).start();
		}
	}
	
	
	/**
	 * This type of node has no display, so just return null.
	 */
	public JComponent getDisplayComponent() { return null; }
	
}
