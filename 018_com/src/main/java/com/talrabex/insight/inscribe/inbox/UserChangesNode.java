/*
 * A tree node for one user and one change category. Its constructor adds an EntityTypeChangeNode
 * child for each entity type, and every child shares the node's status, category list, approval
 * mode and flags. What it displays depends on the outbox and rejected flags. Approve, reject and
 * remove-rejected commands arrive through actionPerformed, are confirmed with a Yes/No dialog, and
 * then go to EntityManager with the user's ID and the category list. Every refresh runs the
 * children's refreshes on a new thread while a second thread animates the window's progress panel.
 */
package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.inscribe.EntityChange;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Insight : com.talrabex.insight.inscribe.inbox
 */

public class UserChangesNode extends DefaultMedeInboxNode implements ActionListener
{

public static void debugOut(String s) { debugOut(s, Debug.MEDIUM); }
public static void debugOut(String s, int level) { Debug.debugOut("UserChangesNode: " + s, level); }

/**
 * These command strings are shared by the menu items, the RemoveRejectedChangesView button and
 * actionPerformed.
 */
protected static final String COMMAND_APPROVE = "command-approve";
protected static final String COMMAND_REJECT = "command-reject";
protected static final String COMMAND_REMOVE_REJECTED = "command-remove-rejected";

// fields
protected MedeInboxWindow window;
protected InsightUser user;
protected int changeStatus;
protected int changeCategory;
/**
 * A one-element list holding changeCategory. It is passed both to the children and to the
 * EntityManager calls.
 */
protected List changeCategories;
protected int approvalMode;
protected boolean includeEditorID;
/**
 * Carries the purge flag to the refresh worker thread, which reads it when that thread runs.
 */
protected boolean purgingCache = false;

/**
 * Constructor
 */
public UserChangesNode(String title, MedeInboxWindow inWindow, InsightUser inUser, int inStatus, int inChangeCategory, int inApprovalMode, boolean inIncludeEditorID)
{
	// The shorter overloads default to not outbox and to keeping dependent entity types.
	this(title, inWindow, inUser, inStatus, inChangeCategory, inApprovalMode, inIncludeEditorID, false);
}

public UserChangesNode(String title, MedeInboxWindow inWindow, InsightUser inUser, int inStatus, int inChangeCategory, int inApprovalMode, boolean inIncludeEditorID, boolean isOutboxNode)
{
	this(title, inWindow, inUser, inStatus, inChangeCategory, inApprovalMode, inIncludeEditorID, isOutboxNode, false);
}

/** Constructor */
public UserChangesNode(String title, MedeInboxWindow inWindow, InsightUser inUser, int inStatus, int inChangeCategory, int inApprovalMode, boolean inIncludeEditorID, boolean isOutboxNode, boolean skipDependentTypes)
{
	super(title);

	window = inWindow;
	user = inUser;
	changeStatus = inStatus;
	changeCategory = inChangeCategory;
	approvalMode = inApprovalMode;
	includeEditorID = inIncludeEditorID;
	// Set before the loop so that each child receives the outbox flag.
	outboxNode = isOutboxNode;

	changeCategories = new Vector(1);
	changeCategories.add(new Integer(changeCategory));

	// A null type list leaves the node with no children.
	List entityTypeList = window.getEntityManager().getEntityTypes();
	EntityType entityType;

	for(int i = 0; (entityTypeList != null && i < entityTypeList.size()); i++)
	{
		entityType = (EntityType)entityTypeList.get(i);

		// Leave out dependent entity types when asked to
		if (!skipDependentTypes || !entityType.isDependent())
		{
			add(new EntityTypeChangeNode(inWindow, entityType, user, changeStatus, changeCategories, approvalMode, includeEditorID, outboxNode));
		}
	}
}

public JPopupMenu getContextMenu()
{
	// The menu exists only for pending changes at APPROVAL_LEVEL_LOWER; none of the rejected or
	// submitted nodes that getInboxTree builds meets that test.
	if (changeStatus != EntityChange.CHANGE_STATUS_PENDING || approvalMode != EntityChange.APPROVAL_LEVEL_LOWER)
	{
		return null;
	}

	JPopupMenu menu = new JPopupMenu();
	JMenuItem miApprove = new JMenuItem(MedeResources.INBOX_POPUP_MENU_APPROVE_CHANGES);
	miApprove.setActionCommand(COMMAND_APPROVE);
	miApprove.addActionListener(this);
	menu.add(miApprove);
	JMenuItem miReject = new JMenuItem(MedeResources.INBOX_POPUP_MENU_REJECT_CHANGES);
	miReject.setActionCommand(COMMAND_REJECT);
	miReject.addActionListener(this);
	menu.add(miReject);

	return menu;
}

public void refresh()
{
	refresh(false);
}

public void refresh(boolean purgeCache)
{
	// The progress indicator is shown on the caller's thread. This method returns before the
	// animation thread or the worker thread finishes.
	purgingCache = purgeCache;
	window.showProgressIndicator();

	Runnable animateProgressRunnable = new Runnable()
	{
		public void run()
		{
			window.animateProgressPanel();
		}
	};

	Thread animateProgressThread = new Thread(animateProgressRunnable);
	animateProgressThread.start();

	Runnable runnable = new Runnable()
	{
		public void run()
		{
			EntityTypeChangeNode child;
			Enumeration e = children();
			while(e != null && e.hasMoreElements())
			{
				// The cast relies on the constructor adding only EntityTypeChangeNode children.
				child = (EntityTypeChangeNode)e.nextElement();
				if (child != null)
				{
					child.refresh(purgingCache, false);
				}
			}

			// The worker hides the progress indicator only after every child has refreshed.
			window.hideProgressIndicator();
		}
	};

	Thread thread = new Thread(runnable);
	thread.start();
}

public JComponent getDisplayComponent()
{
	// if this node is in the outbox, then there is nothing to display
	if (isOutboxNode())
		return null;
	// if this node is part of the rejected group, then display the RemoveRejectedChangesView
	else if(isRejectedNode())
		return new RemoveRejectedChangesView(changeCategory, this);
	// default is to display the ApproveUsersChangesView
	else
	{
		// When no user is set, the approve view gets a default name instead.
		String userName = MedeResources.INBOX_APPROVE_ALL_USER_NAME_DEFAULT;
		if (user != null)
			userName = user.getFullName();
		return new ApproveUsersChangesView(userName, this);
	}
}

public void actionPerformed(ActionEvent event)
{
	// command was fired by one of our buttons or the popup context menu
	String command = event.getActionCommand();
	debugOut("Received command: " + command);
	// Commands other than the three known ones are ignored.
	if (command.equals(COMMAND_APPROVE))
	{
		approve();
	}
	else if (command.equals(COMMAND_REJECT))
	{
		reject();
	}
	else if (command.equals(COMMAND_REMOVE_REJECTED))
	{
		removeRejected();
	}

}

public void approve()
{
	String userName = MedeResources.INBOX_APPROVE_ALL_USER_NAME_DEFAULT;
	if (user != null)
		userName = user.getFullName();

	int responce = approveWarnDialog(userName);

	// showOptionDialog returns the index of the chosen option, so 0 means "Yes". "No" (1) or
	// closing the dialog (-1) does nothing. options[1] makes "No" the initial choice.
	if (responce == 0)
	{
		// user may be null when the name is chosen above; a null user passes -1, which names no user.
		EntityManager.getInstance().approveEntityChanges(user == null ? -1 : user.getUserID(), changeCategories);
		refresh(true); // purge the cache
	}	
}

public void reject()
{
	String userName = MedeResources.INBOX_APPROVE_ALL_USER_NAME_DEFAULT;
	if (user != null)
		userName = user.getFullName();

	int responce = rejectWarnDialog(userName);

	if (responce == 0)
	{
		EntityManager.getInstance().rejectEntityChanges(user == null ? -1 : user.getUserID(), changeCategories);
		refresh(true); // purge the cache
	}
}

public void removeRejected()
{
	int responce = removeRejectedWarnDialog(changeCategory);

	if (responce == 0)
	{
		// Sends only this node's single category for the user. refresh(true) then reloads every
		// child.
		EntityManager.getInstance().removeRejectedEntityChanges(user.getUserID(), changeCategories);
		refresh(true); // purge the cache
	}
}

private int approveWarnDialog(String user)
{
	Object[] options = { "Yes", "No" };
	String message =  MedeResources.get(MedeResources.INBOX_APPROVE_ALL_BY_USER_WARNING, user);
	return showOptionDialog( window, message, MedeResources.INBOX_APPROVE_ALL_BY_USER_TITLE, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
}

private int rejectWarnDialog(String user)
{
	Object[] options = { "Yes", "No" };
	String message =  MedeResources.get(MedeResources.INBOX_REJECT_ALL_BY_USER_WARNING, user);
	return showOptionDialog( window, message, MedeResources.INBOX_REJECT_ALL_BY_USER_TITLE, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
}

private int removeRejectedWarnDialog(int changeCategory)
{
	Object[] options = { "Yes", "No" };
	String message =  MedeResources.INBOX_CANCEL_ALL_REJECTED_WARNING;

	return showOptionDialog( window, message, MedeResources.INBOX_CANCEL_ALL_REJECTED_TITLE, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
}

/**
 * A wrapper method for JOptionPane.showOptionDialog().
 */
protected int showOptionDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon, Object[] options, Object initialValue)
{
	return JOptionPane.showOptionDialog(parentComponent, message, title, optionType, messageType, icon, options, initialValue);
}

}
