package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeTabFocusManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUser;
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

public class DeletedEntityView extends AbstractInboxView
{
	//------------------------------------------------------------------------------------------
    // Instance Fields
    //------------------------------------------------------------------------------------------

	/** The metadata for the form used to view and change the selected entity */
	protected EntityType entityType = null;

	/** The List of form fields */
	protected List entityFields = null;

	/** The <code>User</code> currently editing the entity */
	protected InsightUser editor = null;

	/** The current entity being edited */
	protected Entity currentEntity = null;

	/** Vector of Entitys */
	protected Vector selectedEntities = new Vector();

	/**
	 *  Static reference to the EntityManager - only used for looking up entity types
	 */
	protected EntityManager entityManager = null;

	//--------------------------------------------------------------------------------------
	//used to constrain DeletedEntityView's panels to smaller sizes than their normal
	//preferred sizes when the interface resizes.
	/** The absolute minimum width permitted to remove the shrinking (in pixels). */
	protected static int MINIMUM_LEFT_WIDTH = 300;

	/** The absolute height of the top panel (in pixels). */
	protected static int TOP_PANEL_HEIGHT = 40;

	/** The absolute height of the header panel (in pixels). */
	protected static int HEADER_PANEL_HEIGHT = 30;

	/** The absolute height of the bottom panel (in pixels). */
	protected static int BOTTOM_PANEL_HEIGHT = 50;

	/** The minimum height of the middle panel (in pixels). */
	protected static int MIDDLE_PANEL_MIN_HEIGHT = 22;

	protected JScrollPane formScroller = null;

	protected DeletedEntityViewMainPanel mainPanel = null;

	protected ChangedEntityViewTopPanel topPanel = null;

	protected DeletedEntityViewHeaderPanel headerPanel = null;

	protected ChangedEntityViewBottomPanel bottomPanel = null;

	protected InboxEntityFormPanel formPanel = null;


	//** Used to limit relayout calls */
	protected Dimension lastSize = new Dimension();

	//----------------------------------------------------------------------------------------------
	// Constructor(s) & Initialization
	//----------------------------------------------------------------------------------------------

	/**
	 * Creates a view of a deleted entity with a list holding only the given change list.
	 *
	 * @param MedeInboxWindow inboxWindow
	 * @param EntityChangeList changeList
	 * @param InsightUser user
	 */
	public DeletedEntityView (MedeInboxWindow inboxWindow, EntityChangeList changeList, InsightUser user)
	{
		// A one-element list means totalRecords is 1, so every navigation method does nothing.
		this(inboxWindow, changeList, new Vector(Collections.singletonList(changeList)), user);
	}

	/**
	 * @param MedeInboxWindow inboxWindow
	 * @param EntityChangeList changeList
	 * @param List changeLists
	 * @param InsightUser user
	 */
	public DeletedEntityView (MedeInboxWindow inboxWindow, EntityChangeList changeList, List changeLists, InsightUser user)
	{
		this(inboxWindow, changeList, changeLists, user, false, false, false);
	}

	/**
	 * @param MedeInboxWindow	inboxWindow
	 * @param EntityChangeList	changeList
	 * @param List 				changeLists
	 * @param InsightUser		editor
	 */
	public DeletedEntityView (MedeInboxWindow inboxWindow, EntityChangeList changeList, List changeLists,
							  InsightUser editor, boolean displayApproveRejectButtons, boolean displayCancelButton,
							  boolean displayRemoveButton)
	{
		super(MedeResources.EDITOR_VIEW_TITLE);

        this.displayApproveRejectButtons = displayApproveRejectButtons;
        this.displayCancelButton = displayCancelButton;
        this.displayRemoveButton = displayRemoveButton;

		this.changeLists = changeLists;

		// A null list leaves totalRecords at 0, but populateWithCurrentChangeList still calls
		// changeLists.size(), so initializeFields needs a non-null list.
		if (changeLists != null)
		{
			totalRecords = changeLists.size();
		}
		else
		{
			totalRecords = 0;
		}

		// initialize
		this.changeList = changeList;
		// The type is looked up from the first change list; the constructor requires changeList to
		// be non-null.
		entityType = EntityManager.getInstance().getEntityType(changeList.getEntityTypeID());
		currentEntity = changeList.getEntity();
		entityFields = entityType.getEntityFields();
		this.editor = editor;

		this.inboxWindow = inboxWindow;

		// static reference
		entityManager = EntityManager.getInstance();

		setLayout(new BorderLayout());

		//initialize but don't fill formscroller
		formScroller = new JScrollPane();

		formScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		// No horizontal scrolling, so the form panel must fit the viewport width.
		formScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		topPanel = new ChangedEntityViewTopPanel(this);
		headerPanel = new DeletedEntityViewHeaderPanel(this);
		bottomPanel = new ChangedEntityViewBottomPanel(this);

		// The main panel adds the children but is only added to this view later, in
		// initializeFields.
		mainPanel = new DeletedEntityViewMainPanel(this, formScroller, topPanel, headerPanel, bottomPanel);

		// Null layout again after the earlier BorderLayout; doLayout(boolean) positions the main
		// panel by hand.
		setLayout(null);
	}

	//------------------------------------------------------------------------------------------
    // Public Methods
    //------------------------------------------------------------------------------------------
	
	/**
	 * Adds the main panel and fills in the fields for the current change list.
	 */
    public void initializeFields ()
    {
		// Before this call isInitialized is false, so doLayout does nothing.
		add(mainPanel);
		topPanel.setButtonStates();

		populateFields();

		// Set last, so the doLayout calls during populateFields still skip laying out the view.
		isInitialized = true;
    }

	/**
	 * Resizes the layout.
	 */
	public void doLayout ()
	{
		doLayout(false);
	}

	/**
	 * Resizes the layout.
	 * @param boolean force
	 */
	public void doLayout (boolean force)
	{

		if (isInitialized)
		{
			// Skips relayout when the size has not changed since the last pass, unless forced.
			if (force || !(getSize().equals(lastSize)))
			{
				Insets mainInsets = getInsets();
				int lowerBound = mainInsets.left;					//start from left
				int upperBound = mainInsets.top;					//start from top
				int availableWidth = getWidth() - mainInsets.left - mainInsets.right;
			    int availableHeight = getHeight() - mainInsets.top - mainInsets.bottom;

				mainPanel.setBounds(lowerBound, upperBound, availableWidth, availableHeight);
				// validate comes before the explicit doLayout so the child layouts are refreshed
				// before the main panel positions them.
				mainPanel.validate();
				mainPanel.doLayout();

				formScroller.doLayout();

				// Recorded after layout so the next call with the same size returns early.
				lastSize = getSize();
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	// Protected & Private Helper Methods
	//----------------------------------------------------------------------------------------------

	protected void populateFields()
	{
		populateWithCurrentChangeList();
	}

	private void populateWithCurrentChangeList()
	{
		EntityChangeList changeList = null;

		// An index past the end falls back to the last change list; with an empty list nothing is
		// shown.
		if (currentEntityIndex < changeLists.size())
		{
			changeList = (EntityChangeList)changeLists.get(currentEntityIndex);
		}
		else if (changeLists.size() > 0)
		{
			changeList = (EntityChangeList)changeLists.get(changeLists.size() - 1);
		}

		if (changeList != null)
		{
			this.changeList = changeList;
			currentEntity = changeList.getEntity();

			//build a new form panel for the entity with a fresh tab focus manager
			formPanel = new InboxEntityFormPanel(changeList.getEntity(), this, new MedeTabFocusManager());
			if (changeList != null)
			{
				formScroller.setViewportView(formPanel);
			}

			formPanel.doLayout();

			// Buttons are refreshed after the index change so the first/last limits reflect the
			// new position.
			topPanel.setButtonStates();
			bottomPanel.setButtonStates();

			mainPanel.doLayout();

			// Ends the refresh with the size-checked layout, which does nothing if the size is
			// unchanged and the view is initialized.
			doLayout();
		}
	}

	//----------------------------------------------------------------------------------------------
	// Navigation buttons action methods
	//----------------------------------------------------------------------------------------------

	/**
	 * Gets the next EntityChangeList from the change lists
	 */
	public void getNextChangeList()
	{
		if (totalRecords > 0)
		{
			// Stops at the last index; beyond that, nothing happens.
			if (currentEntityIndex < totalRecords - 1 )
			{
				currentEntityIndex++;
				populateFields();
			}
		}
	}

	/**
	 * Gets the previous EntityChangeList from the change lists
	 */
	public void getPreviousChangeList()
	{
		if (totalRecords > 0)
		{
			// Already at the first record means no repopulation.
			if (currentEntityIndex != 0)
			{
				currentEntityIndex--;
				populateFields();
			}
		}
	}

	/**
	 * Gets the first EntityChangeList from the change lists
	 */
	public void getFirstChangeList()
	{
		if (totalRecords > 0)
		{
			if (currentEntityIndex != 0)
			{
				currentEntityIndex = 0;
				populateFields();
			}
		}
	}

	/**
	 * Gets the last EntityChangeList from the change lists
	 */
	public void getLastChangeList()
	{
		if (totalRecords > 0)
		{
			// Repopulates only when not already on the last record.
			if (currentEntityIndex != totalRecords - 1 )
			{
				currentEntityIndex = totalRecords - 1 ;
				populateFields();
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	// Accessor Methods
	//----------------------------------------------------------------------------------------------

	/**
     * Fetch the corresponding entity
     *
     * @return Entity
     */
    public Entity getCurrentEntity ()
    {
        return(currentEntity);
    }

	/**
	 * Get the editor
	 *
	 * @return The current User
	 *
	 */
	public InsightUser getEditor ()
	{
		return(editor);
	}

    /**
     * Get the <code>EntityType</code> associated with this
     * <code>DeletedEntityView</code>.
     *
     * @return EntityType
     */
    public EntityType getEntityType ()
    {
        return(entityType);
    }

	/**
	 * Displays an option dialog
	 *
	 * @param parentComponent Parent <code>Component</code>
	 * @param message Message to display (<code>Object</code>)
	 * @param title Title to display (<code>String</code>)
	 * @param optionType Option type (<code>int</code>)
	 * @param messageType Message type (<code>int</code>)
	 * @param Icon Icon type (<code>Icon</code>)
	 * @param options Options (<code>Object[]</code>)
	 * @param initialValue Initial value (<code>Object</code>)
	 * @return int <pre>
	 *         OK_OPTION
	 *             Yes, ok, or retry
	 *         YES_OPTION
	 *             Yes, ok, or retry
	 *         NO_OPTION
	 *             No, cancel, or ignore
	 *         CANCEL_OPTION
	 *             Cancel
	 *         CLOSED_OPTION
	 *             Window closed</pre>
	 * @see JOptionPane
	 */
	protected int showOptionDialog (Component parentComponent,
									Object message,
									String title,
									int optionType,
									int messageType,
									Icon icon,
									Object[] options,
									Object initialValue)
	{
		return(JOptionPane.showOptionDialog(parentComponent,
											message,
											title,
											optionType,
											messageType,
											icon,
											options,
											initialValue));
	}

	/**
	 * Displays a message dialog
	 *
	 * @param parentComponent Parent <code>Component</code>,
	 * @param title Title to display (<code>String</code>)
	 * @param message Message to display (<code>String</code>)
	 * @see JOptionPane
	 */
	protected void showMessage (Component parentComponent,
								String title,
								String message)
	{
		JOptionPane.showMessageDialog(parentComponent,
									  message,
									  title,
									  JOptionPane.WARNING_MESSAGE);
	}

	/**
	* Re-lays out and repaints the form scroller.
	*/
	public void refreshScrollPane()
	{
		// Throws if the viewport is still empty, which is the case before populateFields has set a
		// form panel.
		formScroller.getViewport().getView().doLayout();
		formScroller.invalidate();
		formScroller.validate();
		formScroller.repaint();
		formScroller.getVerticalScrollBar().repaint();
		formScroller.getHorizontalScrollBar().repaint();
	}

	//----------------------------------------------------------------------------------------------
	// Debugging
	//----------------------------------------------------------------------------------------------

	public static void debugOut (String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut (String s, int debugLevel)
	{
		Debug.debugOut("DeletedEntityView: " + s, debugLevel);
	}

} // END public class DeletedEntityView extends AbstractInboxView
