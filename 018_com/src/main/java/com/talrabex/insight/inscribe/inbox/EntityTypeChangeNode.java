package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityType;

import java.util.List;

import javax.swing.JComponent;

/**
 * Class to create the tree node that holds the EntityChangeListNode nodes
 */
public class EntityTypeChangeNode extends MedeInboxNode {

	/**
	 * Write debug messages to the logs
	 *
	 * @param message the string message to write
	 * @param level The debug level
	 */
	public static void debugOut(String message) {debugOut(message, Debug.MEDIUM);}
	public static void debugOut(String message, int level) {
		Debug.debugOut("EntityTypeChangeNode: " + message, level);
	}

	//the view we'll pass stuff to
	protected MedeInboxWindow window = null;

	//the entity type of the change
	protected EntityType entityType = null;

	//the user
	protected InsightUser user;

	//the change status
	protected int changeStatus;

	//the change categories
	protected List changeCategories;

	//the approvalMode
	protected int approvalMode;

	//the includeEditor ID
	protected boolean includeEditorID;

	//the entity change lists
	protected List changeLists = null;

	/**
	 * Create a new node for the specified EntityType
	 *
	 * @param window The inbox window
	 * @param entityType The entity type of the entity changes
	 * @param user The user viewing the inbox
	 * @param changeStatus The status of the list of entity changes
	 */
	public EntityTypeChangeNode(MedeInboxWindow window, EntityType entityType, InsightUser user, int changeStatus, List changeCategories, int approvalMode, boolean includeEditorID) {
		// Delegates with outboxNode false, so nodes built through this constructor are never
		// outbox nodes.
		this(window, entityType, user, changeStatus, changeCategories, approvalMode, includeEditorID, false);
	}

	/**
	 * Create a new node for the specified EntityType
	 *
	 * @param window The inbox window
	 * @param entityType The entity type of the entity changes
	 * @param user The user viewing the inbox
	 * @param changeStatus The status of the list of entity changes
	 * @param outboxNode Whether this node belongs to the outbox
 	 */
	public EntityTypeChangeNode(MedeInboxWindow window, EntityType entityType, InsightUser user, int changeStatus, List changeCategories, int approvalMode, boolean includeEditorID, boolean outboxNode) {
		// The label starts as the bare display name; a count is appended only after the first
		// refresh.
		super(entityType.getDisplayName(), true);

		this.window = window;
		this.entityType = entityType;
		this.user = user;
		this.changeStatus = changeStatus;
		this.changeCategories = changeCategories;
		this.approvalMode = approvalMode;
		this.includeEditorID = includeEditorID;
		this.outboxNode = outboxNode;
	}

	/**
	 * Call for refreshing this node's nodes
	 */
	public void refresh() {refresh(false);}

	/**
	 * Call for refreshing this node's nodes
	 *
	 * @param refreshMe If true then the change lists will be refreshed
	 * from the entity manager.
	 * If false, then the most recently retrieved set of data will
	 * be used.
	 */
	public void refresh(boolean refreshMe) {
		refresh(refreshMe, true);
	}

	/**
	 * Call for refreshing this node's nodes
	 *
	 * @param refreshMe If true then the change lists will be refreshed
	 * from the entity manager.
	 * If false, then the most recently retrieved set of data will
	 * be used.
	 * @param showProgressAnimation, If true, a progress indicator
	 * will be shown for the duration of the tree refresh.
	 */
	public void refresh(boolean refreshMe, boolean showProgressAnimation) {
		if (showProgressAnimation) {
			refreshWithProgressIndicator(refreshMe);
		} else {
			refreshWithoutProgressIndicator(refreshMe);
		}
	}

	protected void refreshWithProgressIndicator(boolean refreshMe) {
		// A null changeLists means nothing has been fetched yet, so the first call always loads
		// even when refreshMe is false.
		if (changeLists == null || refreshMe) {
			window.showProgressIndicator();

			Runnable uiUpdateTask = new Runnable() {
				public void run() {
					window.animateProgressPanel();
				}
			};
			// The animation runs on its own thread so it keeps moving while the fetch below
			// blocks.
			new Thread(uiUpdateTask).start();

			Runnable dataUpdateTask = new Runnable() {
				public void run() {
					// Runs on a background thread, not the Swing event thread, so the tree is
					// changed off the event thread while the animation thread runs.
					removeAllChildren();
					changeLists = window.getEntityManager().getEntityChangeLists(
						entityType,
						user.getUserID(),
						changeStatus,
						changeCategories,
						approvalMode,
						includeEditorID
					);
					for (int i = 0; changeLists != null && i < changeLists.size(); i++) {
						EntityChangeList ecl = (EntityChangeList)changeLists.get(i);
						add(new EntityChangeListNode(window, ecl, isOutboxNode()));
					}
					// A null result skips the loop and is counted as zero here.
					setText(entityType.getDisplayName() + " ( " + (changeLists == null ? 0 : changeLists.size()) + " )");
					window.treeModelStructureChanged(EntityTypeChangeNode.this);
					// Hidden only on the success path; any exception above leaves the indicator
					// showing.
					window.hideProgressIndicator();
				}
			};
			new Thread(dataUpdateTask).start();
		}
	}

	protected void refreshWithoutProgressIndicator(boolean refreshMe) {
		if (changeLists == null || refreshMe) {
			// Same steps as the animated path, done synchronously on the calling thread.
			removeAllChildren();
			changeLists = window.getEntityManager().getEntityChangeLists(
				entityType,
				user.getUserID(),
				changeStatus,
				changeCategories,
				approvalMode,
				includeEditorID
			);
			for (int i = 0; changeLists != null && i < changeLists.size(); i++) {
				EntityChangeList ecl = (EntityChangeList)changeLists.get(i);
				add(new EntityChangeListNode(window, ecl, isOutboxNode()));
			}
			// Label shows the count, e.g. "Works ( 3 )" for three change lists; a null result
			// counts as zero.
			setText(entityType.getDisplayName() + " ( " + (changeLists == null ? 0 : changeLists.size()) + " )");
			// The tree model must be told after the children are replaced, or the tree keeps
			// showing the old child nodes.
			window.treeModelStructureChanged(EntityTypeChangeNode.this);
		}
	}

	/**
	 * Get the component to display in the mainview panels, but none in this case
	 *
	 * @return the appropriate component to display in the mainview, null in this case
	 */
	public javax.swing.JComponent getDisplayComponent() {return null;}

	public List getChangeCategories() {
		return changeCategories;
	}

}
