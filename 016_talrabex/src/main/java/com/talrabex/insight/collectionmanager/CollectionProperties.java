package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.PersonalCollectionsPropertiesModel;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWNavigationItemEnableEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.VirtualCollectionInfo;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles the properties panel for a PersonalCollection.
 */
public class CollectionProperties extends PersonalCollectionsPropertiesModel
	implements CollectionConstants
{
	/**
	 * Tasks that have to be disabled if the created collection
	 * is a virtual collection.
	 */
	public static final String[] DISABLED_TASKS_WHEN_VIRTUAL = {
				"tmpl_select",
				"tmpl_field_props",
				"tmpl_set_thumbsort",
				"tmpl_set_quicksearch",
				"t_collection_confirm"
			};

	/** If this task is not enabled, then the user should not be allowed to publish */
	public static final String[] PUBLISH_TASK = { "t_collection_confirm" };

	/** Master collection literal */
	private static String MASTER_COLLECTION_LIT = CollectionManager.getDisplayResource("MASTER_COLLECTION_TYPE");

	/** Virtual collection literal */
	private static String VIRTUAL_COLLECTION_LIT = CollectionManager.getDisplayResource("VIRTUAL_COLLECTION_TYPE");

	/** String literal for the creation timestamp, AS UNKNOWN */
	private static String UNKNOWN_LIT = CollectionManager.getDisplayResource("CREATION_TIME_UNKNOWN");

	/** Dictionary key for the collection type */
	public static String COLLECTION_TYPE_DICT_KEY = "COLL_TYPE";

	/** Dictionary value for the master collection type */
	public static String COLLECTION_TYPE_MASTER_VALUE = "master";

	/** Dictionary value for the virtual collection type */
	public static String COLLECTION_TYPE_VIRTUAL_VALUE = "virtual";


	/**
	 * The collection URL
	 * Copy of collection name is already maintained by the super class
	 */
	protected String collectionURL = "";

	/**
	 * Copy of the collection copyright information */
	protected String collectionCopyright = "";

	/**
	 * Constructor.
	 *
	 * @param inUINode UINode that this business object is assigned to handle.
	 * @param inParams CollectionParameters containing the collection being built,
	 * 				   a TCI object for the collection being appended to, the
	 * 				   logged in username and sessionId.
	 */
	public CollectionProperties(UINode inUINode, CollectionParameters inParams)
	{
		super(inUINode, inParams);
	}

	/**
	 * Initializes the UI after creating it.
	 *
	 * @param e IWEventBase with event data that caused this method to be called.
	 */
	public void onLateActivate(IWEventBase e)
			throws InsightWizardException
	{
		// set the collection copyright (already set the name)
		collectionCopyright = getCollectionBuildingObject().getCollectionCopyright();
		if (collectionCopyright == null) {
			collectionCopyright = "";
		}

		// set the collection URL
		collectionURL = getCollectionBuildingObject().getCollectionURL();
		if (collectionURL == null) {
			collectionURL = "";
		}

		// A temporary building object means a collection still being inserted. Only then can the
		// type and parent be chosen from a list.
		boolean inserting = getCollectionBuildingObject().isTemporary();

		// enable the correct create type list or textbox
		if( inserting ){
			// With no candidate parents on this server, a list would offer only the blank entry,
			// so a text box is shown instead.
			if( getPossibleCollectionParents().size() > 0 ){
				createAndFireVisibilityEvent( "event_ctype_enable_list", true );
				createAndFireVisibilityEvent( "event_ctype_enable_text", false );
			}
			else{
				createAndFireVisibilityEvent( "event_ctype_enable_list", false );
				createAndFireVisibilityEvent( "event_ctype_enable_text", true );
			}
		}else{
			createAndFireVisibilityEvent( "event_ctype_enable_list", false );
			createAndFireVisibilityEvent( "event_ctype_enable_text", true );
		}

		// enable the correct collection parent list or textbox
		if( inserting ){
			// Parent controls follow the same rule as the type controls: a list only while
			// inserting and only when at least one parent is possible.
			if( getPossibleCollectionParents().size() > 0 ){
				createAndFireVisibilityEvent( "event_cparent_enable_list", true );
				createAndFireVisibilityEvent( "event_cparent_enable_text", false );
			}
			else{
				createAndFireVisibilityEvent( "event_cparent_enable_list", false );
				createAndFireVisibilityEvent( "event_cparent_enable_text", true );
			}
		}else{
			createAndFireVisibilityEvent( "event_cparent_enable_list", false );
			createAndFireVisibilityEvent( "event_cparent_enable_text", true );
		}

		// show creation date only if it's NOT a temporary collection
		createAndFireVisibilityEvent( "event_cdat_show", !getCollectionBuildingObject().isTemporary());

		// Tell the super class.
		super.onLateActivate(e);
	}

/******************************************************************************
 * Methods for user interface events
 ******************************************************************************/

	/**
	 * Returns the collection copyright
	 *
	 * @return String the collection copyright
	 */
	public String getCollectionCopyright()
		throws InsightWizardException
	{
		setValid( isValid() );
		return collectionCopyright;
	}

	/**
	 * Sets the collection copyright and detects if new data was entered.
	 *
	 * @param inValue String containing the new value for the property.
	 */
	public void setCollectionCopyright( String inValue )
		throws InsightWizardException
	{
		// The modified flag is sticky. Once set, typing the old value back does not clear it. A
		// null inValue would be stored and would make the next equals call throw.
		isModified = isModified || !(collectionCopyright.equals(inValue));
		collectionCopyright = inValue;

		setValid( isValid() );
	}


	/**
	 * Sets the collection type for the newly built collection
	 * Can be either master or virtual
	 *
	 * @param theCollectionType can be either CollectionBuildingObject.MASTER_TYPE
	 * 			or CollectionBuildingObject.VIRTUAL_TYPE
	 * @throws InsightWizardException
	 */
	public void setCollectionType(Integer theCollectionType)
		throws InsightWizardException
	{
		getCollectionBuildingObject().setCollectionType(theCollectionType);
		setTitle();
	}
	
	/**
	 * Returns if the current collection is either a master or a virtual collection
	 *
	 * @return String
	 */
	public String getCollectionType()
	{
		Integer type = getCollectionBuildingObject().getCollectionType();
		// This compares Integer values. Any value other than MASTER_TYPE reads as virtual.
		return
			CollectionBuildingObject.MASTER_TYPE.equals(type) ?
				MASTER_COLLECTION_LIT : VIRTUAL_COLLECTION_LIT;
	}


	/**
	 * Returns list of strings that are the current list of possible types of collections
	 * (master or virtual) and sets its number value in the dictionary
	 * for future use of the task list.
	 *
	 * @return List
	 * @throws InsightWizardException
	 */
	public List getCollectionTypeList()
		throws InsightWizardException
	{
		Integer type = getCollectionBuildingObject().getCollectionType();
		List list = new ArrayList();

		list.add( new SelectionItem( MASTER_COLLECTION_LIT,
					 type.equals(CollectionBuildingObject.MASTER_TYPE) ) );

        // Exactly one of the two items is marked selected, taken from the current type.
        list.add(new SelectionItem(VIRTUAL_COLLECTION_LIT,
					 type.equals(CollectionBuildingObject.VIRTUAL_TYPE) ));

		// add the dictionary entry with the value
		UIManager.getResourceManager().addDictionaryEntry
					( COLLECTION_TYPE_DICT_KEY,
					  (type.equals(
							CollectionBuildingObject.VIRTUAL_TYPE) ?
					  		COLLECTION_TYPE_VIRTUAL_VALUE : COLLECTION_TYPE_MASTER_VALUE));

		return list;
	}

	/**
	 * Calls setCollectionType with either MASTER_TYPE or
	 * VIRTUAL_TYPE, then fires the events to enable or disable the
	 * collection parent selection and the affected tasks.
	 *
	 * @param item
	 * @throws InsightWizardException
	 */
	public void setCollectionTypeList(SelectionItem item)
		throws InsightWizardException
	{
		// Matching is done on the localized display literal, so the selector strings must equal
		// the resource values for MASTER_COLLECTION_TYPE and VIRTUAL_COLLECTION_TYPE. Any other
		// string changes nothing but still refreshes the UI.
		String selected = item.getSelectorString();
		if (selected.equals(MASTER_COLLECTION_LIT)) {
			setCollectionType(CollectionBuildingObject.MASTER_TYPE);
			// A master collection has no parent, so any earlier parent choice is cleared before
			// the parent control is disabled.
			setCollectionParentList(null);
			// disable the collection parent ui selection
			createAndFireEnableEvent(
						"event_cparent_enable", false);

			// disable the publish task
			createAndFireTaskEnableEvent(
					PUBLISH_TASK, false);

		} else if (selected.equals(VIRTUAL_COLLECTION_LIT)) {
			// The parent is left as it was, and validity then depends on it being non-null.
			setCollectionType(CollectionBuildingObject.VIRTUAL_TYPE);
			// enable the collection parent ui selection
			createAndFireEnableEvent(
						"event_cparent_enable", true);

			// disable the tasks that do not have behavior in a virtual collection
			IWNavigationItemEnableEvent ievt = (IWNavigationItemEnableEvent)
            				createEvent(22,
                                       	"event_navbar_item_enable");

        	// Disables every task in DISABLED_TASKS_WHEN_VIRTUAL, which includes the publish task.
        	// Switching back to master leaves them disabled; the navigation bar enables each one again
        	// when the user reaches it.
        	ievt.setEnabledState(false);
        	ievt.setItemList(DISABLED_TASKS_WHEN_VIRTUAL);
        	ievt.fireEvent();
		}
		// Refresh runs before validation so the title shows the new type, including the virtual
		// suffix.
		refreshUI();
		setValid( isValid() );
	}

	/**
 	 * String that is actually body of the collection name box and title bar.
	 * It may be that the user chose a virtual collection, in which case
	 * we add the information next to the name and return the correct string
	 * to display.
	 */
	protected String getCollectionTitle()
	{
		String title = "";
		// The suffix is appended only when the stored type equals VIRTUAL_TYPE. For example, a
		// collection named "Maps" becomes "Maps ( " plus the virtual literal plus " )".
		if (CollectionBuildingObject.VIRTUAL_TYPE.equals(getCollectionBuildingObject().getCollectionType())) {
			title =
				new StringBuffer()
					.append(collectionName)
					.append(" ( ")
					.append(CollectionManager.getDisplayResource("VIRTUAL_COLLECTION_TYPE"))
					.append(" )")
					.toString();
		} else {
			title = collectionName;
		}
		return title;
	}

	/**
	 * Returns the current collection parent name
	 *
	 * @return String
	 */
	public String getCollectionParent()
	{
		// Returns an empty string rather than null when no parent is chosen.
		String parentName = "";
		TrinityCollectionInfo parent =
				params.getCollectionBuildingObject().getCollectionParent();

		if (parent != null) {
			parentName = parent.getCollectionName();
		}
		return parentName;
	}

	/**
	 * Returns the list of possible collection parents, with the currently
	 * selected collection parent marked as selected
	 *
	 * @return List of SelectionItem
	 * @throws InsightWizardException
	 */
	public List getCollectionParentList()
		throws InsightWizardException
	{
		List list = new ArrayList();

		TrinityCollectionInfo selected =
				params.getCollectionBuildingObject().getCollectionParent();

		// need this additional blank parent for the first item
		list.add(new SelectionItem("", (selected == null), null));

		// loop through all the collections to which the user may be able to choose from
		Iterator it = getPossibleCollectionParents().iterator();
		while (it.hasNext()) {
			boolean isSelected = false;
			TrinityCollectionInfo current = (TrinityCollectionInfo)it.next();

            // Matching is done by collection key, not by identity. The stored parent object
            // replaces the list entry so the selection keeps the same instance.
            if ( selected != null && CollectionKeyDistributor.keysAgree(current, selected)) {
				current = selected;
				isSelected = true;
			}
			if (current.isUserServerCollectionType()) {
				list.add(new SelectionItem(current.getCollectionName(), isSelected, current));
			}
		}
		return list;
	}
	/**
	 * Sets the currently selected TCI object
	 *
	 * @param item SelectionItem
	 */
	public void setCollectionParentList(SelectionItem item)
	{
		params.getCollectionBuildingObject().setCollectionParent(
										item == null ?
										null :
										(TrinityCollectionInfo)item.getApplicationData()
										);
		// isValid and setValid are declared to throw, but this setter cannot. A failure only
		// leaves the shown validity state out of date.
		try {
			setValid( isValid() );
		} catch (InsightWizardException wizex) {
			// ignored
		}
	}

	/**
	 * Returns list of possible collections (TrinityCollectionInfo)
	 * to which this virtual collection may be tied to.
	 * Makes sure that only user server collections are shown,
	 * excludes virtual collections, and valid collections
	 * need to be on the same server address and port.
	 *
	 * @return List
	 */
	protected List getPossibleCollectionParents()
	{
		List possible = new ArrayList();

		// With no user collections configured, the result is an empty list, which switches the
		// panel to text boxes.
		if (CollectionConfiguration.USER_COLLECTIONS != null) {
			TrinityCollectionInfo current = null;
			InetAddress desiredAddr = null;
			int desiredPort =
				params.getCollectionBuildingObject().getTCI().getServerPort();

			// The current server's host name is resolved once. If that fails, no parent can be
			// offered.
			try {
				// get the address for the server that we're on now
				desiredAddr =
					InetAddress.getByName(
						params.getCollectionBuildingObject().getTCI().getServerAddress());
			} catch (UnknownHostException uhe) {
				// something is hosed, return just an empty list
				return possible;
			}

			Iterator it = CollectionConfiguration.USER_COLLECTIONS.iterator();
			while (it.hasNext()) {
				current = (TrinityCollectionInfo)it.next();
				if (!(current instanceof VirtualCollectionInfo) &&
					current.isUserServerCollectionType()) {
					try {
						// Hosts are compared by resolved address, so different names for one host
						// still match. The port must match exactly.
						if (desiredAddr.equals(InetAddress.getByName(current.getServerAddress()))
							 && desiredPort == current.getServerPort()) {
						 	possible.add(current);
						}
					} catch (UnknownHostException uhe2) {}
				}
			}
		}
		return possible;
	}

	/**
	 * Nothing to do when an item is selected.
	 */
	public void onItemSelected( IWEventBase e ) throws InsightWizardException {}

	/**
 	 * Returns the current collection URL
 	 * @return String
 	 */
	public String getCollectionURL()
	{
		return collectionURL;
	}

	/**
	 * Sets the collection's URL and detects if new data was entered.
	 *
	 * @param inValue String containing the new value for the property.
	 */
	public void setCollectionURL(String inValue)
		throws InsightWizardException
	{
		isModified = isModified || !(collectionURL.equals(inValue));
		collectionURL = inValue;
		setValid( isValid() );
	}

	/**
	 * Returns the current record count.
	 *
	 * @return String the record count for this collection
	 */
	public String getRecordCount()
	{
		// Temporary collections have no server-side records yet, so "0" is shown without querying.
		// Any failure while fetching also shows "0".
		try {
			if (params.getCollectionBuildingObject().isTemporary()) {
				return "0";
			}
			return params.getCollectionBuildingManager()
					.getRecordCount(params.getCollectionBuildingObject()).toString();
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * Returns the current media count.
	 *
	 * @return String the media count for this collection
	 */
	public String getMediaCount()
	{
		try {
			if (params.getCollectionBuildingObject().isTemporary()) {
				return "0";
			}
			return params.getCollectionBuildingManager()
					.getMediaCount(params.getCollectionBuildingObject()).toString();
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * Returns the date, human readable style, of when this collection was created.
	 * Returns the unknown literal if we don't have any information on when
	 * the collection was created.
	 *
	 * @return String a human readable timestamp
	 *
	 */
	public String getCreationTimestamp()
	{
		String timestamp =
					params.getCollectionBuildingObject().getTCI().getCreatedTimestamp();
		String fulldate = UNKNOWN_LIT;
		// A missing timestamp shows the unknown literal. Otherwise the date is shown in the
		// default locale's long date format.
		if (timestamp != null) {
			fulldate =
				DateFormat.getDateInstance(DateFormat.LONG).format(
					(new SimpleDate(timestamp)).getDate()
				);
		}
		return fulldate;
	}

	/**
	 * Returns a name of the standard template for this collection
	 */
	public String getCatalogTemplate()
	{
		return params.getCollectionBuildingObject().getFieldStandardTemplateName();
	}

/******************************************************************************
 * Methods to keep this client-side instance of the collection configuration
 * object in sync with everything else.
 ******************************************************************************/

	/**
	 * Applies changes to the control data then resyncs all properties of the property model.
	 *
	 * @return boolean true if data was copied, false if not
	 */
	protected boolean applyChanges() {

		if (super.applyChanges()) {
			// Trimmed copies are written to the building object only after the superclass accepts
			// the apply. Null fields are stored as empty strings.
			getCollectionBuildingObject().setCollectionURL(collectionURL == null ? "" : collectionURL.trim());
			getCollectionBuildingObject().setCollectionCopyright(collectionCopyright == null ? "" : collectionCopyright.trim());
			// The save menu item follows the building object's own modified flag, not this
			// panel's.
			fireMenuEnableEvent("f_save", getCollectionBuildingObject().isModified());

			return true;
		}
		return false;
	}

	/**
	 * When the collection data is being applied to the server, we automatically switch
	 * to the "task_switch" task.
	 *
	 * @param e IWEventBase
	 */
	protected void processPostApply(IWEventBase e)
			throws InsightWizardException
	{
		// do the general post apply work
		super.processPostApply(e);

		// navigate to the switch task
		getUINode().getUIManager().getWizard().getNavigationMap().gotoTask("task_switch");
	}

	/**
	 * Sets whether or not the values in this object are valid.  This modifies
	 * visible error messages in the UI.  Can be overridden by subclasses to
	 * provide their own functionality.
	 *
	 * @param	inIsValid Set the object's integrity.
	 */
	public void setValid(boolean inIsValid)
			throws InsightWizardException
	{
		super.setValid(inIsValid);

		// get the collection parent and type
		CollectionBuildingObject cbo = params.getCollectionBuildingObject();

		// do we have a collection parent chosen
		if ( !inIsValid && cbo.getCollectionType().equals(CollectionBuildingObject.VIRTUAL_TYPE) &&
			 	(cbo.getCollectionParent() == null)) {

			showInfoStatus("cmm:MSG_INFO_SELECT_COLLECTION_PARENT");
		}
	}

	/**
	 * Checks if the collection parent and type may be set, in addition
	 * to the super class's isValid()
	 *
	 * @return boolean
	 */
	public boolean isValid()
	{
		boolean ret = super.isValid();

		// get the collection parent and type
		CollectionBuildingObject cbo = params.getCollectionBuildingObject();

		// must specify that it will be a master collection
		// or have chosen a collection parent
		return ret &&
			(cbo.getCollectionType().equals(CollectionBuildingObject.MASTER_TYPE) ||
			 cbo.getCollectionParent() != null);
	}
}
