package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.SearchListController;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class EntityMapChangeView extends AbstractInboxView
{
	//colors for our color coding stuff
	public static Color COLOR_DELETED_FIELD = new Color(0x01, 0x01, 0x01);
	public static Color COLOR_NEW_FIELD     = new Color(0x17, 0x2b, 0x82);

	//pixel minimums for splitpanel
	protected static int MINIMUM_LEFT_WIDTH = 300;
	protected static int TOP_PANEL_HEIGHT = 40;
	protected static int BOTTOM_PANEL_HEIGHT = 50;
	protected static int MIDDLE_PANEL_MIN_HEIGHT = 22;
	protected static int CHANGES_PANEL_MIN_HEIGHT = 200;

public static void debugOut(String msg)
{
	debugOut(msg, Debug.MEDIUM);
}

public static void debugOut(String msg, int debugLevel)
{
	Debug.debugOut("EntityMapChangeView: " + msg, debugLevel);
}

	protected JScrollPane formScroller = null;
	protected JScrollPane changesScroller = null;
	protected EntityMapChangeViewMainPanel mainPanel = null;
	protected ChangedEntityViewTopPanel topPanel = null;
	protected EntityMapChangeColorCodePanel colorCodePanel = null;
	protected ChangedEntityViewBottomPanel bottomPanel = null;

	protected EntityMapChangePanel sourceEntityPanel = null;
	protected EntityMapChangePanel mappedEntitiesPanel = null;

	protected EntityType entityType = null;
	protected List entityFields = null;

	protected InsightUser editor = null;
	protected Entity currentEntity = null;
	protected Vector selectedEntities = new Vector();

	protected int currentEntityIndex = 0;
	protected int totalRecords = 0;


	//the panel which has focus -- used for setting the selection area...
	protected SearchListController lastFocusedPanel = null;

	//the last size we were -- just used to keep track for laying out purposes
	protected Dimension lastSize = new Dimension();


	//	Reference to the entity manager for later use when getting entities
	protected EntityManager entityManager = null;

public EntityMapChangeView(
	MedeInboxWindow inboxWindow,
	EntityChangeList entityList,
	InsightUser editor)
{
	this(inboxWindow, entityList, new Vector(Collections.singletonList(entityList)), editor);
}

public EntityMapChangeView(
	MedeInboxWindow inboxWindow,
	EntityChangeList entityList,
	List changeLists,
	InsightUser editor)
{
	this (inboxWindow, entityList, changeLists, editor, false, false, false);
}

public EntityMapChangeView(
	MedeInboxWindow inboxWindow,
	EntityChangeList entityList,
	List changeLists,
	InsightUser editor,
	boolean approveRejectButtonsOn,
	boolean cancelButtonOn,
	boolean removeButtonOn)
{
	super(MedeResources.EDITOR_VIEW_TITLE);

	displayApproveRejectButtons = approveRejectButtonsOn;
	displayCancelButton = cancelButtonOn;
	displayRemoveButton = removeButtonOn;

	//hold onto the edit data...
	this.changeLists = changeLists;

	//initialize list navigation data...
	if(changeLists != null)
	{
		// A null change list set leaves zero records, which disables all navigation.
		totalRecords = changeLists.size();
	}
	else
	{
		totalRecords=0;
	}


	this.changeList = entityList;

	//	Store some of the items that are used regularly for this view
	entityType = EntityManager.getInstance().getEntityType(entityList.getEntityTypeID());
	// entityList and the type it names must not be null; both are dereferenced here.
	currentEntity = entityList.getEntity();
	entityFields = entityType.getEntityFields();

	this.editor = editor;

	this.inboxWindow = inboxWindow;

	entityManager = EntityManager.getInstance();

	setLayout(new BorderLayout());

	//create the scrollers...
	formScroller = new JScrollPane();
	formScroller.setVerticalScrollBarPolicy(
		JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	formScroller.setHorizontalScrollBarPolicy(
		JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

	changesScroller = new JScrollPane();
	changesScroller.setVerticalScrollBarPolicy(
		JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	changesScroller.setHorizontalScrollBarPolicy(
		JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

	//create the panels...
	topPanel = new ChangedEntityViewTopPanel(this);
	colorCodePanel = new EntityMapChangeColorCodePanel(this);
	bottomPanel = new ChangedEntityViewBottomPanel(this);


	mainPanel = new EntityMapChangeViewMainPanel(
		this,
		formScroller,
		topPanel,
		colorCodePanel,
		changesScroller,
		bottomPanel);

	// Replaces the BorderLayout set above so doLayout alone positions the main panel.
	setLayout(null);
}

/**
 * Adds the main panel and fills it with the current change list.
 */
public void initializeFields()
{
	add(mainPanel);

	//set button states
	topPanel.setButtonStates();

	populateFields();

	isInitialized = true;
}

public void doLayout()
{
	doLayout(false);
}

/**
 * Lays out the main panel when initialized and either forced or resized.
 */
public void doLayout(boolean forceLayout)
{
	// Skips work before initializeFields and when the size is unchanged, unless forced.
	if((!isInitialized) || (!forceLayout && (getSize().equals(lastSize))))
	{
		return;
	}

	Insets insets = getInsets();
	mainPanel.setBounds(
		insets.left,
		insets.top,
		getWidth() - insets.left - insets.right,
		getHeight() - insets.top - insets.bottom);

	mainPanel.validate();
	mainPanel.doLayout();

	formScroller.doLayout();
	changesScroller.doLayout();

	// Recorded last so a failed layout is retried on the next call.
	lastSize = getSize();
}

/**
 * Convenience method for setting the last focused panel.
 */
public void setLastFocusedPanel(SearchListController panel)
{
	lastFocusedPanel = panel;
}


/**
 * Returns the last focused panel
 */
public SearchListController getLastFocusedPanel()
{
	return lastFocusedPanel;
}

/**
 * Populates the panels in the view with data from the current
 * <code>EntityChangeList</code> (determined by the <code>currentEntityIndex</code>).
 *
 */
protected void populateFields()
{
	populateWithCurrentChangeList();
}

private void populateWithCurrentChangeList()
{
	EntityChangeList entityChangeList = null;

	// An index past the end falls back to the last list; an empty set leaves the view unchanged.
	if((changeLists != null) && (currentEntityIndex < changeLists.size()))
	{
		entityChangeList = (EntityChangeList)changeLists.get(currentEntityIndex);
	}
	else if((changeLists != null) && (changeLists.size() > 0))
	{
		entityChangeList = (EntityChangeList)
			changeLists.get(changeLists.size() - 1);
	}



	if(entityChangeList != null)
	{
		changeList = entityChangeList;

		//hold on to the entity -- it may not be loaded, however.
		currentEntity = entityChangeList.getEntity();

		//grab the changes of this change list...

		List currentEntityPreChanges = new Vector(0);

		// Pre changes come from this list and post changes from its related lists, both with the
		// same (2, 2) then (2, 1) arguments.
		currentEntityPreChanges.addAll(entityChangeList.getEntityChanges(2, 2));

		currentEntityPreChanges.addAll(entityChangeList.getEntityChanges(2, 1));

		List currentEntityPostChanges = new Vector(0);

		List otherChangeLists = entityChangeList.getRelatedChangeLists();

		for(int index = 0; (otherChangeLists != null) && (index < otherChangeLists.size()); index++)
		{
			EntityChangeList currentChangeList = (EntityChangeList)otherChangeLists.get(index);

			currentEntityPostChanges.addAll(currentChangeList.getEntityChanges(2, 2));

			currentEntityPostChanges.addAll(currentChangeList.getEntityChanges(2, 1));
		}

		// A blank entity stands in so the source panel can still show the change; if creating it
		// fails, the panel is built with a null entity.
		if(currentEntity == null)
		{
			try
			{
				currentEntity = EntityManager.getInstance().getNewEntity(
					entityChangeList.getEntityTypeID());
				currentEntity.setEntityID(entityChangeList.getEntityID());
			}
			catch(Exception e)
			{
				debugOut("Exception trying to create new placeholder entity for "+
					"entity mapping change view: " + e);
			}
		}

		//create cell group panel for the top of the changes panel...
		sourceEntityPanel = new EntityMapChangePanel(currentEntity, this);

		//set view of the scroller
		formScroller.setViewportView(sourceEntityPanel);
		//set initial panel height
		sourceEntityPanel.doLayout();

		//create cell group panel for the top of the entity panel
		mappedEntitiesPanel = new EntityMapChangePanel(
			currentEntityPreChanges,
			currentEntityPostChanges,
			this);

		//set view of the scroller
		changesScroller.setViewportView(mappedEntitiesPanel);
		//set initial panel height
		mappedEntitiesPanel.doLayout();

		mappedEntitiesPanel.setVisible(true);

		topPanel.setButtonStates();
		bottomPanel.setButtonStates();

		mainPanel.doLayout();
		// Only lays out if the size changed, since forceLayout is false here.
		doLayout();
	}
}

/////////////////////////////
///
///  NAVIGATION METHODS -- rather than operating directly on field values, the
///   navigation methods populate the fields based on new values set here.
////
/////////////////////////////


/**
 * Returns this index of the entity this object is editing within the (possible)
 * list of entities being edited by the editor.
 *
 * @return The current index within the entity list.
 */
public int getCurrentEntityIndex()
{
	return currentEntityIndex;
}

/**
 * Figures out which <code>EntityChangeList</code> is next and displays it.
 */
public void getNextChangeList()
{
	// Stops at the last record; an index already past the end stays unchanged.
	if((totalRecords > 0) && (currentEntityIndex < (totalRecords - 1)))
	{
		currentEntityIndex++;
		populateFields();
	}
}

/**
 * Figures out which <code>EntityChangeList</code> is prev.
 */
public void getPreviousChangeList()
{
	if((totalRecords > 0) && (currentEntityIndex != 0))
	{
		currentEntityIndex--;
		populateFields();
	}
}


/**
 * Figures out which <code>EntityChangeList</code> is first and displays it.
 */
public void getFirstChangeList()
{
	if((totalRecords > 0) && (currentEntityIndex != 0))
	{
		currentEntityIndex = 0;
		populateFields();
	}
}

/**
 * Figures out which <code>EntityChangeList</code> is last and displays it.
 */
public void getLastChangeList()
{
	if((totalRecords > 0) && (currentEntityIndex != (totalRecords - 1)))
	{
		currentEntityIndex = totalRecords - 1;
		populateFields();
	}
}


/////////////////////////////
///
///  Accessors (mostly just for the benefit of child components)
///
/////////////////////////////


/**
 * Returns the total number of <code>Entities</code> that this object is editing.
 *
 * @return The total number of entities for this object.
 */
public int getTotalRecords()
{
	return totalRecords;
}

/**
 * Returns the <code>Entity</code> object that this object is editing.
 *
 * @return The current <code>Entity</code> object.
 */
public Entity getCurrentEntity()
{
	return currentEntity;
}

/**
 * Returns the <code>InsightUser</code> editing the changes.
 *
 * @return The current editor.
 */
public InsightUser getEditor()
{
	return editor;
}


/**
 * Convenience wrapper around <code>JOptionPane.showOptionDialog</code>.
 */
protected int showOptionDialog(
	Component parent,
	Object message,
	String title,
	int optionType,
	int messageType,
	Icon icon,
	Object[] options,
	Object initialValue)
{
	return (JOptionPane.showOptionDialog(
		parent, message, title, optionType, messageType, icon, options, initialValue));
}

/**
 * Convenience wrapper showing a warning message dialog.
 */
protected void showMessage(
	Component parent,
	String title,
	String message)
{
	JOptionPane.showMessageDialog(
		parent, message, title, JOptionPane.WARNING_MESSAGE);
}


/**
 * Re-lays out and repaints both scroll panes.
 */
public void refreshScrollPane()
{
	// Each view is laid out before the scroller revalidates, so the heights it sums are current.
	formScroller.getViewport().getView().doLayout();
	formScroller.invalidate();
	formScroller.validate();
	formScroller.repaint();
	formScroller.getVerticalScrollBar().repaint();
	formScroller.getHorizontalScrollBar().repaint();

	changesScroller.getViewport().getView().doLayout();
	changesScroller.invalidate();
	changesScroller.validate();
	changesScroller.repaint();
	changesScroller.getVerticalScrollBar().repaint();
	changesScroller.getHorizontalScrollBar().repaint();
}

public EntityType getEntityType()
{
	return entityType;
}

public SimpleDate getLastModifiedDate()
{
	return changeList.getLastChangeDate();
}


}
