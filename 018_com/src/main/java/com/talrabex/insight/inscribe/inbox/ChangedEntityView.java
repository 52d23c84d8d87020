/*
 * Shows one entity change list at a time in an inbox view, with a form for the entity and a second
 * form listing its field changes, and lets the user step through a list of change lists. The
 * constructor builds the scroll panes and the top, changes-header, bottom and main panels, and
 * initializeFields must be called before any layout happens. Each move to another change list goes
 * through populateFields, which rebuilds both forms and then asks every sub-panel to refresh its
 * buttons or labels. The sub-panels read the current entity, editor and date back from this view
 * through its getters.
 */
package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeTabFocusManager;
import com.talrabex.insight.inscribe.SearchListController;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChange;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityFieldChange;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class ChangedEntityView extends AbstractInboxView
{
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	public static void debugOut(String message, int level)
	{
		Debug.debugOut("ChangedEntityView: " + message, level);
	}

	protected static int MINIMUM_LEFT_WIDTH            = 300;
	protected static int TOP_PANEL_HEIGHT              =  40;
	protected static int CHANGES_HEADER_PANEL_HEIGHT   =  30;
	protected static int BOTTOM_PANEL_HEIGHT           =  50;
	protected static int MIDDLE_PANEL_MIN_HEIGHT	   =  22;
	protected static int CHANGES_PANEL_MIN_HEIGHT      = 200;

	protected JScrollPane formScroller          =  null; //  editor form scroller panel
	protected JScrollPane changesScroller       =  null; //  changes form scroller panel
	protected ChangedEntityViewMainPanel mainPanel = null;
	protected ChangedEntityViewTopPanel topPanel = null;
	protected ChangedEntityViewChangesHeaderPanel changesHeaderPanel = null;
	protected ChangedEntityViewBottomPanel bottomPanel = null;

	protected InboxEntityFormPanel formPanel = null;
	protected InboxEntityFormPanel changesFormPanel = null;

	protected EntityType entityType = null;
	protected List entityFields = null; //  all of this entity's fields

	protected InsightUser editor = null;
	protected Entity currentEntity = null;

	protected Vector selectedEntities          = new Vector();
	protected SearchListController lastFocusedPanel = null;

	/**
	 * Size at the last real layout; doLayout compares against it so repeated calls at an unchanged
	 * size do no work.
	 */
	protected Dimension lastSize = new Dimension();
	protected EntityManager entityManager = null;

	public ChangedEntityView(MedeInboxWindow inboxWindow, EntityChangeList changeList, InsightUser editor)
	{
		// Wraps the single change list in a one-element Vector, so navigation has exactly one
		// record.
		this(inboxWindow, changeList, new Vector(Collections.singletonList(changeList)), editor);
	}

	public ChangedEntityView(MedeInboxWindow inboxWindow,
							 EntityChangeList changeList,
							 List changeLists,
							 InsightUser editor)
	{
		// All three button flags default to false, so the bottom panel creates no buttons.
		this(inboxWindow, changeList, changeLists, editor, false, false, false);
	}

	public ChangedEntityView(MedeInboxWindow inboxWindow,
			 				 EntityChangeList changeList,
			 				 List changeLists,
			 				 InsightUser editor,
			 				 boolean displayApproveRejectButtons,
			 				 boolean displayCancelButton,
			 				 boolean displayRemoveButton)
	{
		super(MedeResources.EDITOR_VIEW_TITLE);
		this.displayApproveRejectButtons = displayApproveRejectButtons;
		this.displayCancelButton = displayCancelButton;
		this.displayRemoveButton = displayRemoveButton;
		this.changeLists = changeLists;
		// totalRecords is fixed here from the list size, and the navigation methods use it as the
		// bound rather than re-reading the list.
		if (changeLists != null )
			totalRecords = changeLists.size();
		else
			totalRecords = 0;
		this.changeList = changeList;
		// changeList is dereferenced here, so it must not be null even when changeLists is.
		entityType = EntityManager.getInstance().getEntityType(changeList.getEntityTypeID());
		currentEntity = changeList.getEntity();
		entityFields = entityType.getEntityFields();
		this.editor = editor;
		this.inboxWindow = inboxWindow;
		entityManager = EntityManager.getInstance();
		setLayout(new BorderLayout());

		// With no entity there is no form scroller at all, and every later use of formScroller
		// checks for null; the changes scroller is always built.
		if (changeList.getEntity() == null)
		{
			formScroller = null;
		}
		else
		{
			//  initialize the scroller panels for changed and unchanged fields
			formScroller = new JScrollPane();
			formScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			formScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		}
		changesScroller = new JScrollPane();
		changesScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		changesScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		topPanel = new ChangedEntityViewTopPanel(this);
		changesHeaderPanel = new ChangedEntityViewChangesHeaderPanel(this);
		bottomPanel = new ChangedEntityViewBottomPanel(this);
		mainPanel = new ChangedEntityViewMainPanel(this, formScroller, topPanel, changesHeaderPanel, changesScroller, bottomPanel);

		// The BorderLayout set earlier is replaced by a null layout, so mainPanel is only
		// positioned by the explicit setBounds in doLayout.
		setLayout(null);
	}

	//  Adds the main panel and fills in the fields; layout is skipped
	//  until this has been called.
	public void initializeFields()
	{
		// isInitialized is set last, so the doLayout call made at the end of populateFields does
		// nothing on this first fill.
		add(mainPanel);
		topPanel.setButtonStates();
		changesHeaderPanel.setLabelStates();
		populateFields();
		isInitialized = true;
	}

	public void doLayout()
	{
		doLayout(false);
	}

	public void doLayout(boolean forceit)
	{
		//  Don't do anything until initializeFields has been called.
		if(isInitialized)
		{
			// When not forced, layout only runs if the size differs from lastSize; for example two
			// calls at 800x600 lay out once.
			if(forceit || !getSize().equals(lastSize))
			{
				Insets insets = getInsets();
				mainPanel.setBounds(insets.left, insets.top,
					getWidth() - insets.left - insets.right,
					getHeight() - insets.top - insets.bottom);

				mainPanel.validate();
				mainPanel.doLayout();

				if(formScroller != null)
					formScroller.doLayout();

				changesScroller.doLayout();
				lastSize = getSize();
			}
		}
	}

	public void setLastFocusedPanel(SearchListController controller)
	{
		lastFocusedPanel = controller;
	}

	public SearchListController getLastFocusedPanel()
	{
		return lastFocusedPanel;
	}

    protected void populateFields()
    {
    	// Every navigation method reaches the display through this one method.
    	populateWithCurrentChangeList();
	}

	private void populateWithCurrentChangeList()
	{
		EntityChangeList list = null;
		// An index past the end falls back to the last list, and an empty list of change lists
		// leaves the display untouched.
		if(currentEntityIndex < changeLists.size())
		{
			list = (EntityChangeList) changeLists.get(currentEntityIndex);
		}
		else if(changeLists.size() > 0)
		{
			list = (EntityChangeList) changeLists.get(changeLists.size()-1);
		}

		if (list != null)
		{
			//  set up the current entity
			changeList = list;
			currentEntity = list.getEntity();

			//  update the changed fields display
			List changes = EntityFieldChange.groupByField(list.getEntityChangesDeep(1, 2));
			changes.addAll(EntityFieldChange.groupByField(list.getEntityChangesDeep(1, 1)));

			// strip out duplicate changes
			List uniqueChanges = new Vector(0);
			// Changes are de-duplicated by their string form: the first one with a given toString
			// is kept, later ones are dropped, and order is preserved.
			Hashtable ht = new Hashtable();
			for (int i=0; i<changes.size(); i++)
			{
				if (!ht.containsKey(((EntityChange)changes.get(i)) + ""))
				{
					uniqueChanges.add((EntityChange) changes.get(i));
					ht.put(((EntityChange)changes.get(i)) + "", "");
				}
			}

			if (currentEntity == null)
			{
				//  this change list has no entity, so create a placeholder
				//  "entity" with the same entity ID to display
				try
				{
					// If there are no changes, get(0) throws, the exception is only logged, and
					// currentEntity stays null, which later disables the approve and reject
					// buttons.
					EntityChange firstChange = (EntityChange)uniqueChanges.get(0);
					currentEntity = EntityManager.getInstance().getNewEntity(firstChange.getEntityTypeID());
					currentEntity.setEntityID(firstChange.getEntityID());
				}
				catch(Exception e)
				{
					debugOut("Exception trying to create new placeholder entity for entity " +
							"change view: " + e);
				}
			}

			//  update the form panel
			List relatedEntities = new Vector(0);

			//  collect the entities of the related change lists
			List relatedChangeLists = list.getRelatedChangeLists();
			// A null list of related change lists, null entries and entries without an entity are
			// all skipped.
			for (int i=0; relatedChangeLists != null && i<relatedChangeLists.size(); i++)
			{
				EntityChangeList activeChangeList = (EntityChangeList)relatedChangeLists.get(i);
				if (activeChangeList != null)
				{
					Entity relatedActiveEntity = activeChangeList.getEntity();
					if (relatedActiveEntity != null)
						relatedEntities.add(relatedActiveEntity);
				}
			}

			// Both form panels are created fresh on every population, each with its own focus
			// manager, and replace the previous viewport views.
			formPanel = new InboxEntityFormPanel(currentEntity, relatedEntities, this, new MedeTabFocusManager());
			if(formScroller != null)
				formScroller.setViewportView(formPanel);

			formPanel.doLayout();

			changesFormPanel = new InboxEntityFormPanel(uniqueChanges, this, new MedeTabFocusManager());

			changesScroller.setViewportView(changesFormPanel);
			changesFormPanel.doLayout();

			//  update the buttons' enabled/disabled states
			topPanel.setButtonStates();
			changesHeaderPanel.setLabelStates();
			bottomPanel.setButtonStates();

			mainPanel.doLayout();
			// This unforced call lays out only if the view's size has changed since the last
			// layout.
			doLayout();
		}
	}

	public void getNextChangeList()
	{
		// Stops at the last record, so calling next at index totalRecords-1 does nothing and does
		// not repopulate.
		if (totalRecords > 0 && currentEntityIndex < totalRecords-1)
		{
			currentEntityIndex++;
			populateFields();
		}
	}

	public void getPreviousChangeList()
	{
		// At index 0 nothing happens; otherwise the index moves back one and the display is
		// rebuilt.
		if (totalRecords > 0 && currentEntityIndex != 0)
		{
			currentEntityIndex--;
			populateFields();
		}
	}

	public void getFirstChangeList()
	{
		if (totalRecords > 0 && currentEntityIndex != 0)
		{
			currentEntityIndex = 0;
			populateFields();
		}
	}

	public void getLastChangeList()
	{
		// Jumps to totalRecords-1; with three records and the index at 2 this is a no-op.
		if (totalRecords > 0 && currentEntityIndex != totalRecords-1)
		{
			currentEntityIndex = totalRecords-1;
			populateFields();
		}
	}

	public Entity getCurrentEntity()
	{
		return currentEntity;
	}

	public InsightUser getEditor()
	{
		return editor;
	}

	protected int showOptionDialog(Component parentComponent,
								   Object message,
								   String title,
								   int optionType,
								   int messageType,
								   Icon icon,
								   Object[] options,
								   Object initialValue) {
        // Passes every argument straight through and returns JOptionPane's result, which is the
        // chosen option's index or CLOSED_OPTION.
        return JOptionPane.showOptionDialog(
		parentComponent,
		message,
		title,
		optionType,
		messageType,
		icon,
		options,
		initialValue);
	}

	protected void showMessage(Component parentComponent, String title, String message) {
		// The title and message arguments come in a different order from JOptionPane's, and the
		// dialog always uses the warning icon.
		JOptionPane.showMessageDialog(parentComponent, message, title, JOptionPane.WARNING_MESSAGE);
	}

	public void refreshScrollPane() {
		if(formScroller != null) {
			// Relies on the viewport views set by populateFields; the form part is skipped when
			// the change list had no entity.
			formScroller.getViewport().getView().doLayout();
			formScroller.invalidate();
			formScroller.validate();
			formScroller.repaint();
			formScroller.getVerticalScrollBar().repaint();
			formScroller.getHorizontalScrollBar().repaint();
		}

		changesScroller.getViewport().getView().doLayout();
		changesScroller.invalidate();
		changesScroller.validate();
		changesScroller.repaint();
		changesScroller.getVerticalScrollBar().repaint();
		changesScroller.getHorizontalScrollBar().repaint();
	}

	public EntityType getEntityType()
	{
		return this.entityType;
	}

	public SimpleDate getLastModifiedDate()
	{
		// Comes from the current change list, which populateWithCurrentChangeList replaces, so the
		// header date follows navigation.
		return changeList.getLastChangeDate();
	}
}
