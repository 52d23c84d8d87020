/*
 * Presents one entity's pending media-mapping changes for review, paging through a list of change
 * lists one entity at a time. The constructor builds two scroll panes, the top, color key and
 * bottom panels, and an EntityMapChangeViewMainPanel that arranges them. Nothing is shown until
 * initializeFields adds the main panel, fills the first page and sets isInitialized. Each page
 * swap through populateWithCurrentChangeList replaces the left pane's entity panel and the right
 * pane's EntityMediaMapChangePanel and refreshes the button states. The navigation methods only
 * move currentEntityIndex within 0 to totalRecords - 1, and they repopulate only when the index
 * actually changes.
 */
package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.SearchListController;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

//======================================================================================================================
    /**
     * Inbox view for changes to an entity's media mappings.
     *
     */
//======================================================================================================================
public class EntityMediaMapChangeView extends AbstractInboxView
{
	//==============================================================================================================
	protected static int MINIMUM_LEFT_WIDTH = 300;
	protected static int TOP_PANEL_HEIGHT = 40;
	protected static int BOTTOM_PANEL_HEIGHT = 50;
	protected static int MIDDLE_PANEL_MIN_HEIGHT = 22;
	protected static int CHANGES_PANEL_MIN_HEIGHT = 200;

	//==============================================================================================================
	public static void debugOut(String message)
	{
		// Messages without an explicit level go out at Debug.MEDIUM.
		debugOut(message, Debug.MEDIUM);
	}

    //==============================================================================================================
	public static void debugOut(String message, int level)
	{
		Debug.debugOut("EntityMediaMapChangeView: " + message, level);
	}

	//==============================================================================================================
	protected JScrollPane formScroller = null;
	protected JScrollPane changesScroller = null;
	protected EntityMapChangeViewMainPanel mainPanel = null;
	protected ChangedEntityViewTopPanel topPanel = null;
	protected EntityMapChangeColorCodePanel colorCodePanel = null;
	protected ChangedEntityViewBottomPanel bottomPanel = null;

	protected EntityMapChangePanel sourceEntityPanel = null;
	protected EntityMediaMapChangePanel mappedMediaPanel = null;

	protected EntityType entityType = null;
	protected List entityFields = null;

	protected InsightUser editor = null;
	protected Entity currentEntity = null;
	protected Vector selectedEntities = new Vector();

	/**
	 * Index into changeLists of the page on screen; the navigation methods keep it between 0 and
	 * totalRecords - 1.
	 */
	protected int currentEntityIndex = 0;
	/**
	 * Set once at construction from the size of changeLists; later changes to that list are not
	 * reflected here.
	 */
	protected int totalRecords = 0;

	// last focused search list panel
	protected SearchListController lastFocusedPanel = null;

    // Size of last layout
    protected Dimension lastSize = new Dimension();

    // entityManager reference
    protected EntityManager entityManager = null;

	//==============================================================================================================
	public EntityMediaMapChangeView(MedeInboxWindow inboxWindow, EntityChangeList currentChanges, InsightUser editor)
	{
		// A single change list becomes a one-element page list, so paging shows exactly one
		// record.
		this(inboxWindow, currentChanges, new Vector(Collections.singletonList(currentChanges)), editor);
	}


	//==============================================================================================================
	public EntityMediaMapChangeView(MedeInboxWindow inboxWindow, EntityChangeList currentChanges, List  changeLists, InsightUser editor)
	{
		// Defaults to hiding the approval, cancel and remove buttons.
		this(inboxWindow, currentChanges, changeLists, editor, false, false, false);
	}


	//==============================================================================================================
	public EntityMediaMapChangeView(MedeInboxWindow inboxWindow, EntityChangeList currentChanges, List  changeLists, InsightUser editor, boolean displayApprovalButtons, boolean displayCancelButton, boolean displayRemoveButton)
	{
		super( "");

        this.displayApproveRejectButtons = displayApprovalButtons;
		this.displayCancelButton = displayCancelButton;
		this.displayRemoveButton = displayRemoveButton;

        // update our pagination fields.
		this.changeLists = changeLists;

		if (changeLists != null)
		{
			totalRecords = changeLists.size();
		}
		else
		{
			totalRecords = 0;
		}

		this.changeList = currentChanges;

		// If this lookup returns null, reading its fields below throws NullPointerException during
		// construction.
		this.entityType = EntityManager.getInstance().getEntityType(currentChanges.getEntityTypeID());

		this.currentEntity = currentChanges.getEntity();

		this.entityFields = entityType.getEntityFields();

		this.editor = editor;

		this.inboxWindow = inboxWindow;

        this.entityManager = EntityManager.getInstance();

        setLayout(new BorderLayout());

        // Create our scrollPanes
        formScroller = new JScrollPane();
		formScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Horizontal scrolling is never offered, which fits EntityMediaMapChangePanel taking its
		// preferred width from the viewport extent.
		formScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        changesScroller = new JScrollPane();
		changesScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		changesScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		// Create our JPanels.
		topPanel = new ChangedEntityViewTopPanel(this);
		colorCodePanel = new EntityMapChangeColorCodePanel(this);

		bottomPanel = new ChangedEntityViewBottomPanel(this);

        // Create our mainPanel.
        mainPanel = new EntityMapChangeViewMainPanel(this, formScroller, topPanel, colorCodePanel, changesScroller, bottomPanel);

        // Children are laid out manually in doLayout.
        setLayout(null);

	}

	//==============================================================================================================
	public void initializeFields()
	{
		// The main panel must be a child before it is laid out; isInitialized is set only after
		// populateFields, and doLayout(boolean) does nothing until it is set.
		this.add(mainPanel);

		topPanel.setButtonStates();

		populateFields();

		isInitialized = true;
	}

	//==============================================================================================================
    public void doLayout()
    {
        doLayout(false);
    }

	//==============================================================================================================
	public void doLayout(boolean force)
	{
        // Layout runs only after initialization, and then only when forced or when the size
        // differs from lastSize; a second call at 800 x 600 returns at once, while 800 x 601 lays
        // out again.
        if (isInitialized && (force || !getSize().equals(lastSize)))
        {
			Insets insets = getInsets();
			// The main panel fills the whole area inside this view's insets.
			mainPanel.setBounds(insets.left, insets.top, getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);
			mainPanel.validate();
			mainPanel.doLayout();

			// The scroll panes are laid out after the main panel has given them their new bounds.
			formScroller.doLayout();
			changesScroller.doLayout();

			// Recorded only after a completed layout, so a skipped call leaves the previous size
			// in place.
			lastSize = getSize();
		}
	}

	//==============================================================================================================
	public void setLastFocusedPanel(SearchListController existingPanel)
	{
		// Only stored here; within this class it is read back only through the getter.
		lastFocusedPanel = existingPanel;
	}

	//==============================================================================================================
	public SearchListController getLastFocusedPanel()
	{
		return(lastFocusedPanel);
	}



	//==============================================================================================================
	protected void populateFields()
	{
		populateWithCurrentChangeList();
	}

	//==============================================================================================================
	private void populateWithCurrentChangeList()
	{

		EntityChangeList tempList = null;

			// An index past the end falls back to the last change list; an empty page list leaves
			// tempList null, and nothing on screen changes.
			if (currentEntityIndex < changeLists.size())
			{
				 tempList = (EntityChangeList)changeLists.get(currentEntityIndex);

			}
			else
			{
				if (changeLists.size() > 0)
				{
					tempList = (EntityChangeList)changeLists.get(changeLists.size() - 1);
				}
			}

			if (tempList != null)
			{
				changeList = tempList;
				currentEntity = tempList.getEntity();
				// The left pane gets a new panel for the page's entity, replacing the previous one
				// rather than updating it.
				sourceEntityPanel = new EntityMapChangePanel(currentEntity, this);
				formScroller.setViewportView(sourceEntityPanel);
				sourceEntityPanel.doLayout();

				// media map changes: deleted (2) first, then new (1)
				List entityMapChanges = tempList.getEntityChanges(3, 2);
				entityMapChanges.addAll(tempList.getEntityChanges(3, 1));

				// A new changes panel is built for every page, so its cached preferred size and
				// shared record height belong to that page alone.
				mappedMediaPanel = new EntityMediaMapChangePanel(entityMapChanges, this);
				changesScroller.setViewportView(mappedMediaPanel);
				mappedMediaPanel.doLayout();

				mappedMediaPanel.setVisible(true);
				// Button states are refreshed after changeList and currentEntity change, so they
				// reflect the new page.
				topPanel.setButtonStates();
				bottomPanel.setButtonStates();

				mainPanel.doLayout();
				doLayout();
			}
	}

	//==============================================================================================================
	public int getCurrentEntityIndex()
	{
		return(currentEntityIndex);
	}

	//==============================================================================================================
	public void getNextChangeList()
	{
		// Moves forward only while not on the last page; with 5 records at index 4 nothing
		// happens.
		if (totalRecords > 0 && currentEntityIndex < (totalRecords - 1))
		{
			currentEntityIndex++;

			populateFields();

		}

	}

	//==============================================================================================================
	public void getPreviousChangeList()
	{
		// At index 0 there is no earlier page, and nothing is repopulated.
		if (totalRecords > 0 && currentEntityIndex != 0 )
		{
			currentEntityIndex--;
			populateFields();
		}
	}


	//==============================================================================================================
	public void  getFirstChangeList()
	{
		// Already being on the first page means no repopulation.
		if (totalRecords > 0 && currentEntityIndex != 0 )
		{
			currentEntityIndex=0;

			populateFields();
		}
	}

	//==============================================================================================================
	public void getLastChangeList()
	{
		if (totalRecords > 0 && currentEntityIndex != (totalRecords - 1))
		{
			// Jumps straight to index totalRecords - 1; for 5 records that is 4.
			currentEntityIndex = totalRecords - 1;
			populateFields();
		}
}

	//==============================================================================================================
	public int getTotalRecords()
	{
		return(totalRecords);
	}

	//==============================================================================================================
	public Entity getCurrentEntity()
	{
        // Follows the page on screen, so it can differ from the entity given at construction.
        return(this.currentEntity);
	}

	//==============================================================================================================
	public InsightUser getEditor()
	{
		return editor;
	}

	//==============================================================================================================
    protected int showOptionDialog(Component parent, Object message, String title, int optionType, int messageType, Icon i, Object[] options, Object initialValue)
	{
    	// Blocks until the user picks an option, then returns that option's index or
    	// JOptionPane.CLOSED_OPTION.
    	return(JOptionPane.showOptionDialog(parent, message, title, optionType, messageType, i, options, initialValue)	);
  }


	//==============================================================================================================
    protected void showMessage(Component parent, String title, String message)
	{
		// The arguments arrive as title then message, but JOptionPane takes the message first; the
		// dialog always uses the warning icon.
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
	}

	//==============================================================================================================
    public void refreshScrollPane()
    {
		// Each scroll pane must already have a view, set by populateWithCurrentChangeList, or
		// getView returns null here.
		formScroller.getViewport().getView().doLayout();
		formScroller.invalidate();
		formScroller.validate();
		formScroller.repaint();
		formScroller.getVerticalScrollBar().repaint();
		formScroller.getHorizontalScrollBar().repaint();

		// The changes pane goes through the same layout, validate and repaint sequence.
		changesScroller.getViewport().getView().doLayout();
		changesScroller.invalidate();
		changesScroller.validate();
		changesScroller.repaint();
		changesScroller.getVerticalScrollBar().repaint();
		changesScroller.getHorizontalScrollBar().repaint();
    }


	//==============================================================================================================
	/**
	 * Returns the entity type of this view.
	 */
	public EntityType getEntityType()
	{
		return entityType;
	}


	//==============================================================================================================
	/**
	 * Returns the last change date of the current change list.
	 */
	public SimpleDate getLastModifiedDate()
	{
		// Reads from changeList, which follows the current page, so the date changes as the user
		// navigates.
		return(changeList.getLastChangeDate());
	}

}
