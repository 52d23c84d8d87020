package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.PersonalCollectionsPropertiesModel;
import com.talrabex.insight.collectionmanager.util.LASClientCommunication;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWNavigationItemEnableEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.util.CoreHelper;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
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

import javax.swing.SwingUtilities;

/**
*  Controller for the Index Requests Collection Manager Tasks.
*
*/
public class CollectionIndexRequest
   extends PersonalCollectionsPropertiesModel
   implements CollectionConstants
{
	/**
	*  This holds all the tasks that are disabled when the collection is created as a virtual.
	*/
	public static final String[] DISABLED_TASKS_WHEN_VIRTUAL =
		{"tmpl_select", "tmpl_field_props", "tmpl_set_thumbsort", "tmpl_set_quicksearch", "t_collection_confirm"};

	/**
	*  This holds all the tasks that can be run to publish a collection.
	*/
	public static final String[] PUBLISH_TASK =
		{"t_collection_confirm"};

	private static String MASTER_COLLECTION_LIT = CollectionManager.getDisplayResource("MASTER_COLLECTION_TYPE");
	private static String VIRTUAL_COLLECTION_LIT = CollectionManager.getDisplayResource("VIRTUAL_COLLECTION_TYPE");
	private static String UNKNOWN_LIT = CollectionManager.getDisplayResource("CREATION_TIME_UNKNOWN");
    private static final String LAS_PROGRESS_TITLE  = CollectionManager.getDisplayResource("LAS_PROGRESS_TITLE");
    private static final String LAS_PROGRESS  = CollectionManager.getDisplayResource("LAS_PROGRESS");

	public static String COLLECTION_TYPE_DICT_KEY = "COLL_TYPE";
	public static String COLLECTION_TYPE_MASTER_VALUE = "master";
	public static String COLLECTION_TYPE_VIRTUAL_VALUE = "virtual";

	protected String collectionURL = "";
	protected String collectionCopyright = "";

	/**
	*  Creates a new CollectionIndexRequest object.
	*
	*@param  node    The UINode representing this task request.
	*@param  params  The parameters from the Collection Manager required to do this task.
	*/
	public CollectionIndexRequest(UINode node, CollectionParameters params)
	{
		super(node, params);
	}

	/**
	*  The onLateActivate is overridden to load the collection's copyright and URL and to
	*  show either the selection lists or the plain texts for the collection type and parent.
	*  The lists are shown only for a temporary collection that has possible parents.
	*
	*@param  e  Current IWEventBase object.
	*@exception com.talrabex.insight.core.insightwizard.InsightWizardException  If there is
	*      a task specific (not component) problem, this exception is thrown.
	*@see com.talrabex.insight.core.insightwizard.InsightWizardException
	* @see  IWEventBase
	*/
	public void onLateActivate(IWEventBase e)
		throws InsightWizardException
	{
			debugOut("onLateActivate:");
			collectionCopyright = getCollectionBuildingObject().getCollectionCopyright();
			if( collectionCopyright == null )
			{
				collectionCopyright = "";
			}
			collectionURL = getCollectionBuildingObject().getCollectionURL();
			if( collectionURL == null )
			{
				collectionURL = "";
			}

			boolean isTemporary = getCollectionBuildingObject().isTemporary();

			if( isTemporary )
			{
				// Only a temporary collection with at least one possible parent shows the editable
				// type and parent lists; every other case shows plain text.
				if( getPossibleCollectionParents().size() > 0 )
				{
					createAndFireVisibilityEvent("event_ctype_enable_list", true);
					createAndFireVisibilityEvent("event_ctype_enable_text", false);
				}
				else
				{
					createAndFireVisibilityEvent("event_ctype_enable_list", false);
					createAndFireVisibilityEvent("event_ctype_enable_text", true);
				}
			}
			else
			{
				createAndFireVisibilityEvent("event_ctype_enable_list", false);
				createAndFireVisibilityEvent("event_ctype_enable_text", true);
			}

			if( isTemporary )
			{
				if( getPossibleCollectionParents().size() > 0 )
				{
					createAndFireVisibilityEvent("event_cparent_enable_list", true);
					createAndFireVisibilityEvent("event_cparent_enable_text", false);
				}
				else
				{
					createAndFireVisibilityEvent("event_cparent_enable_list", false);
					createAndFireVisibilityEvent("event_cparent_enable_text", true);
				}
			}
			else
			{
				createAndFireVisibilityEvent("event_cparent_enable_list", false);
				createAndFireVisibilityEvent("event_cparent_enable_text", true);
			}

			// The creation date panel is shown only once the collection is no longer temporary.
			createAndFireVisibilityEvent("event_cdat_show", !getCollectionBuildingObject().isTemporary());

		super.onLateActivate(e);
	}

	/**
	*  Gets the collection copyright info.
	*
	* @return                              The copyright String
	*@exception com.talrabex.insight.core.insightwizard.InsightWizardException  Gets thrown when
	*      a task specific (not component) problem has occured.
	*/
	public String getCollectionCopyright()
		throws InsightWizardException
	{
		debugOut("getCollectionCopyright():");

		setValid(isValid());

		return collectionCopyright;
	}

	/**
	*  Stores the user defined copyright until the changes are applied.
	*
	* @param  s                            The defined copyright info
	*@exception com.talrabex.insight.core.insightwizard.InsightWizardException  Thrown if
	*      the validation fails
	*/
	public void setCollectionCopyright(String s)
		throws InsightWizardException
	{
		debugOut("setCollectionCopyright(String): ");
		// The modified flag is sticky: once set, setting the old value back does not clear it.
		isModified = isModified || !collectionCopyright.equals(s);
		collectionCopyright = s;

		setValid(isValid());
	}

	/**
	*  Sets the collection's type.
	*
	* @param  s
	*@exception com.talrabex.insight.core.insightwizard.InsightWizardException  Thrown if there
	*      are any errors while setting the title.
	* @see  CollectionBuildingObject
	*/
	public void setCollectionType( Integer s )
		throws InsightWizardException
	{
		debugOut("setCollectionType(Integer)");

		getCollectionBuildingObject().setCollectionType( s );

		setTitle();
	}

	/**
	 * Gets the display name of the collection's type
	 *
	 * @return The display name of this collection's type
	 */
	public String getCollectionType()
	{
		debugOut("getCollectionType()");

		return CollectionBuildingObject.MASTER_TYPE.equals(getCollectionBuildingObject().getCollectionType()) ? MASTER_COLLECTION_LIT : VIRTUAL_COLLECTION_LIT;
	}

	public List getCollectionTypeList()
		throws InsightWizardException
	{
		debugOut("getCollectionTypeList()");

		Integer collType = getCollectionBuildingObject().getCollectionType();

		List returnVect = new ArrayList();
		returnVect.add( new SelectionItem( MASTER_COLLECTION_LIT,  collType.equals(CollectionBuildingObject.MASTER_TYPE) ) );
		returnVect.add( new SelectionItem( VIRTUAL_COLLECTION_LIT, collType.equals(CollectionBuildingObject.VIRTUAL_TYPE) ) );

		// Records the current type in the resource dictionary as "virtual" or "master"; any type
		// other than virtual is recorded as master.
		UIManager.getResourceManager().addDictionaryEntry(COLLECTION_TYPE_DICT_KEY, collType.equals(CollectionBuildingObject.VIRTUAL_TYPE) ? COLLECTION_TYPE_VIRTUAL_VALUE : COLLECTION_TYPE_MASTER_VALUE );

		return returnVect;
	}

	public void setCollectionTypeList( SelectionItem item )
		throws InsightWizardException
	{
		debugOut("setCollectionTypeList(SelectionItem):");
		String type = item.getSelectorString();
		if( type.equals(MASTER_COLLECTION_LIT) )
		{
			setCollectionType( CollectionBuildingObject.MASTER_TYPE );
			setCollectionParentList(null);
			createAndFireEnableEvent( "event_cparent_enable", false );
			createAndFireTaskEnableEvent(PUBLISH_TASK, false);
		}
		else if( type.equals(VIRTUAL_COLLECTION_LIT) )
		{
			setCollectionType( CollectionBuildingObject.VIRTUAL_TYPE );
			createAndFireEnableEvent( "event_cparent_enable", true );

			// Choosing virtual disables the template and publish tasks in the navigation bar;
			// choosing master only disables the publish task and clears any parent.
			IWNavigationItemEnableEvent evt = (IWNavigationItemEnableEvent)createEvent(22, "event_navbar_item_enable");
			evt.setEnabledState(false);
			evt.setItemList(DISABLED_TASKS_WHEN_VIRTUAL);
			evt.fireEvent();
		}
		refreshUI();
		setValid(isValid());
	}

	protected String getCollectionTitle()
	{
		debugOut("getCollectionTitle():");
		if( CollectionBuildingObject.VIRTUAL_TYPE.equals(getCollectionBuildingObject().getCollectionType()) )
		{
			return collectionName + " ( " + CollectionManager.getDisplayResource("VIRTUAL_COLLECTION_TYPE") + " )";
		}
		else
		{
			return collectionName;
		}
	}

	/**
	 * Gets the name of the collection's parent
	 *
	 * @return The name of the parent collection, or an empty String if there is none
	 */
	public String getCollectionParent()
	{
		debugOut("getCollectionParent()");

		String   parent = "";
		TrinityCollectionInfo tci = params.getCollectionBuildingObject().getCollectionParent();
		if( tci != null )
		{
			parent = tci.getCollectionName();
		}
		return parent;
	}

	/**
	*  Builds the selection list of possible parent collections.  The list starts with an
	*  empty entry, which is selected when no parent is set; otherwise the entry matching
	*  the current parent is selected.
	*
	*@return                                   A List of SelectionItems for the possible
	*      parent collections.
	*@exception  com.talrabex.insight.core.insightwizard.InsightWizardException  Thrown if
	*      there is a problem building the list of collections.
	* @see  #setCollectionParentList
	*/
	public List getCollectionParentList()
		throws InsightWizardException
	{
		debugOut("getCollectionParent()");
		List parents = new ArrayList();

		TrinityCollectionInfo parent = params.getCollectionBuildingObject().getCollectionParent();
		// The empty first entry lets the user pick no parent and is selected when none is set.
		parents.add( new SelectionItem( "", parent == null ? true : false, null ) );

		List possibleParents = getPossibleCollectionParents();

		for( Iterator it = possibleParents.iterator(); it.hasNext();  )
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)it.next();
			boolean isSelected = false;
			// Entries are matched by key agreement, not identity, and the matching entry is
			// replaced by the current parent object so the selection carries that instance.
			if( parent != null && CollectionKeyDistributor.keysAgree(tci, parent) )
			{
				tci = parent;
				isSelected = true;
			}
			if( tci.isUserServerCollectionType() )
			{
				parents.add( new SelectionItem( tci.getCollectionName(), isSelected,  tci ) );
			}
		}

		return parents;
	}

	/**
	*  Sets the parent collection chosen by the Collections Manager.
	*
	*@param  parent  The SelectionItem which contains the chosen parent collection, or null to clear it.
	* @see  SelectionItem
	*/
	public void setCollectionParentList( SelectionItem parent )
	{
		debugOut("setCollectionParentList(SelectionItem):");
		// A null item clears the parent; validation errors are then ignored because this setter
		// declares no exception.
		params.getCollectionBuildingObject().setCollectionParent( parent == null ? null : (TrinityCollectionInfo)parent.getApplicationData() );

		try
		{
			setValid(isValid());
		}
		catch( InsightWizardException iwe )
		{

		}
	}

	protected List getPossibleCollectionParents()
	{
		debugOut("getPossibleCollectionParents()");
		List collParents = new ArrayList();

		if( CollectionConfiguration.USER_COLLECTIONS != null )
		{
			TrinityCollectionInfo tci = null;

			int port = params.getCollectionBuildingObject().getTCI().getServerPort();
			InetAddress serverAddress = null;

			try
			{
				// An unresolvable host for this collection yields an empty list, so the parent
				// list is hidden.
				serverAddress = InetAddress.getByName(params.getCollectionBuildingObject().getTCI().getServerAddress());
			}
			catch( UnknownHostException uhe )
			{
				return collParents;
			}

			// only non-virtual user/server collections on the same server and port qualify
			InetAddress tciAddress = null;
			for( Iterator it = CollectionConfiguration.USER_COLLECTIONS.iterator(); it.hasNext(); )
			{
				tci = (TrinityCollectionInfo)it.next();
				if( ! (tci instanceof VirtualCollectionInfo) && tci.isUserServerCollectionType() )
				{
					try
					{
						tciAddress = InetAddress.getByName(tci.getServerAddress());
						// Addresses are compared after resolution, so a host name and its IP
						// address count as the same server; collections whose host cannot be
						// resolved are skipped.
						if( serverAddress.equals(tciAddress) && port == tci.getServerPort() )
						{
							collParents.add(tci);
						}
					}
					catch( UnknownHostException uhe )
					{
						continue;
					}
				}
			}
		}
		return collParents;
	}

	public void onItemSelected( IWEventBase e )
		throws InsightWizardException
	{
	}

	/**
	 * Gets the URL of the collection
	 *
	 * @return The URL of this collection
	 */
	public String getCollectionURL()
	{
		debugOut("getCollectionURL()");
		return collectionURL;
	}

	/**
	 * Sets the URL of the collection as entered by the user
	 *
	 * @param  s                            The URL of the collection as entered by the user.
	 *@exception com.talrabex.insight.core.insightwizard.InsightWizardException  Gets thrown if
	 *      the validation fails.
	 */
	public void setCollectionURL( String s )
		throws InsightWizardException
	{
		debugOut("setCollectionURL(String)");
		isModified = isModified || !collectionURL.equals(s);
		collectionURL = s;

		setValid(isValid());
	}

	/**
	 * Gets the number of records in the collection
	 *
	 * @return The number of records in this collection
	 */
	public String getRecordCount()
	{
		debugOut("getRecordCount()");

		String returnCount = "0";

		try
		{
			// if it's a temporary collection, set the count to be 0
			if( !params.getCollectionBuildingObject().isTemporary() )
			{
				returnCount = params.getCollectionBuildingManager().getRecordCount(params.getCollectionBuildingObject()).toString();
			}
		}
		catch( Exception e )
		{
		}

		return returnCount;
	}

	/**
	 * Gets the number of media items in the collection
	 *
	 * @return The number of media items in this collection
	 */
	public String getMediaCount()
	{
		debugOut("getMediaCount()");
		String returnCount = "0";

		try
		{
			// if it's a temporary collection, set the count to be 0
			if( !params.getCollectionBuildingObject().isTemporary() )
			{
				returnCount = params.getCollectionBuildingManager().getMediaCount(params.getCollectionBuildingObject()).toString();
			}
		}
		catch( Exception e )
		{
		}

		return returnCount;
	}

	/**
	 * Gets the creation timestamp
	 *
	 * @return The create timestamp
	 */
	public String getCreationTimestamp()
	{
		debugOut("getCreationTimestamp()");

		String timestamp = params.getCollectionBuildingObject().getTCI().getCreatedTimestamp();

		String createdTime = null;

		if( timestamp == null )
		{
			createdTime = UNKNOWN_LIT;
		}
		else
		{
			// The stored timestamp is parsed by SimpleDate and shown in the default locale's long
			// date format.
			createdTime = DateFormat.getDateInstance(DateFormat.LONG).format(new SimpleDate(timestamp).getDate());
		}

		return createdTime;
	}

	public String getCatalogTemplate()
	{
		debugOut("getCatalogTemplate()");
		return params.getCollectionBuildingObject().getFieldStandardTemplateName();
	}

	protected String indexScheduleInfo = "Nightly: 02:00AM";

	public void setIndexScheduleInfo()
	{
	}

	public String getIndexScheduleInfo()
	{
		return indexScheduleInfo;
	}

	protected boolean applyChanges()
	{
		debugOut("applyChanges(): ");
		if( super.applyChanges() )
		{
			getCollectionBuildingObject().setCollectionURL(collectionURL == null ? "" : collectionURL.trim());
			getCollectionBuildingObject().setCollectionCopyright(collectionCopyright == null ? "" : collectionCopyright.trim());

			fireMenuEnableEvent("f_save", getCollectionBuildingObject().isModified());

			return true;
		}
		return false;
	}

	protected void processPostApply( IWEventBase evt )
		throws InsightWizardException
	{
		debugOut("processPostApply(IWEventBase):");
		super.processPostApply(evt);

		getUINode().getUIManager().getWizard().getNavigationMap().gotoTask("task_switch");
	}

	public void setValid(boolean valid)
	throws InsightWizardException
	{
		debugOut("setValid(boolean):");
		super.setValid(valid);

		CollectionBuildingObject cbo = params.getCollectionBuildingObject();

		// A virtual collection with no parent is the one case isValid adds, so it gets its own
		// status hint.
		if( !valid && cbo.getCollectionType().equals(CollectionBuildingObject.VIRTUAL_TYPE) && cbo.getCollectionParent() == null )
		{
			showInfoStatus("cmm:MSG_INFO_SELECT_COLLECTION_PARENT");
		}
	}

	public boolean isValid()
	{
		debugOut("isValid()");
		CollectionBuildingObject cbo = params.getCollectionBuildingObject();
		// Master collections need no parent; any other type is valid only with a parent set.
		return super.isValid() && (cbo.getCollectionType().equals(CollectionBuildingObject.MASTER_TYPE) || cbo.getCollectionParent() != null);
	}

	/**
	 *  Starts a separate thread that gets a LAS session ID and opens the LAS schedule
	 * page for this collection in a browser.
	 *
	 * @param  e                            The IWEventBase.
	 * @see  IWEventBase
	 */
	public void onScheduleIndex(IWEventBase e)
	{
		// The LAS login and browser launch run off the calling thread so the UI stays responsive.
		LASConnectionRunner setupLAS= new LASConnectionRunner();

		// Run the LAS connection in a new thread
		Thread t = new Thread(setupLAS);
		t.start();
	}

	/**
	 * Gets a LAS session ID and opens the schedule page, showing a progress bar meanwhile
	 */
	protected class LASConnectionRunner implements Runnable{

		protected TrinityCollectionInfo tci = null;
		
		protected LASConnectionRunner()
		{
			CollectionIndexRequest.debugOut("LASConnectionRunner():");
			// Pulls the TCO object from the collection parameters
			tci = params.getCollectionBuildingObject().getTCI();
			// Writes a log message to the console
			CollectionIndexRequest.debugOut("onScheduleIndex(): institution ID: " + tci.getInstitutionID());
			CollectionIndexRequest.debugOut("onScheduleIndex(): collection ID: " + tci.getCollectionID());
			CollectionIndexRequest.debugOut("onScheduleIndex(): vcID: " + tci.getVCID());
			CollectionIndexRequest.debugOut("onScheduleIndex(): collection name: " + tci.getCollectionName());        	
        }
		
		public void run()
		{
			String LAS_URL = null;
			// Set up a progress bar.
			UIManager.ProgressReporter lasProgressBar = null;
			try
			{
				lasProgressBar = getUINode().getUIManager().showProgessBar(LAS_PROGRESS_TITLE, LAS_PROGRESS);

				// The refresh is queued on the Swing event thread because run executes on a worker
				// thread.
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						refreshUI();
					}
				});
	
				// Gets the session ID from the LAS login
				String sessionId = LASClientCommunication.getSessionIdFromLAS(InsightConstants.LAS_LOGIN_URL, tci);
	
				// Appends the session ID to the URL
	        	String sessionIdParm =  "?sessionId=" + (sessionId != null ? sessionId.trim() : "");
	
				if (InsightConstants.LAS_SCHEDULE_URL != null)
				{
					// One trailing slash is dropped so the query string follows the path directly,
					// e.g. ".../schedule/" becomes ".../schedule?sessionId=abc".
					if (InsightConstants.LAS_SCHEDULE_URL.endsWith("/"))
					{
						LAS_URL = InsightConstants.LAS_SCHEDULE_URL.substring(0, InsightConstants.LAS_SCHEDULE_URL.length() - 1);
						LAS_URL	+= sessionIdParm;
					}
					else
					{
	            		LAS_URL = InsightConstants.LAS_SCHEDULE_URL + sessionIdParm;
					}
				}
				else
				{
	         		LAS_URL = "http://www.vendor.example" ;
				}
			}
			catch (Throwable t)
			{
				logException("templatesave", t);
			}	
			finally
			{	
				// The progress bar is removed whether or not the login succeeded; the browser is
				// then launched with whatever URL was built, which may still be null after an
				// error.
				lasProgressBar.removeProgressBar();
			}
			CoreHelper.launchBrowser(LAS_URL);
		}
	}	

    /*============================= debugging ==============================*/

	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int debugLevel)
	{
		if(msg == null)	{ msg = "null"; }
		Debug.debugOut("CollectionIndexRequest: "+msg, debugLevel);
	}
}
