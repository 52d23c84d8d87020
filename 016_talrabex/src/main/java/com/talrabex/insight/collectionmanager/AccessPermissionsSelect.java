package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.PersonalCollectionsBasePaneModel;
import com.talrabex.insight.client.security.DefaultCallbackHandler;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.client.security.ManagedInsightAuthorizationEntityKey;
import com.talrabex.insight.client.security.ManagedInsightUser;
import com.talrabex.insight.client.security.ManagedShare;
import com.talrabex.insight.client.security.ManagedUserGroup;
import com.talrabex.insight.client.security.ShareAuthorizationKey;
import com.talrabex.insight.client.security.iface.IAuthorizationEntityKey;
import com.talrabex.insight.client.security.iface.IShareAuthorizationKey;
import com.talrabex.insight.client.security.iface.InsightSecurityException;
import com.talrabex.insight.client.security.iface.SecurityCallbackHandler;
import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.DialogPane;
import com.talrabex.insight.core.insightwizard.gui.iface.LateActivator;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.DefaultTableElement;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.util.CoreUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * The Personal Collections model that handles the access_permissions_select event.
 */
public class AccessPermissionsSelect extends PersonalCollectionsBasePaneModel implements CollectionConstants, LateActivator,
                                                                                        DialogPane.Prompter
{

	// Icons and display strings
	private static final ImageIcon ACCESS_USER_ICO = CoreUtilities.getIcon("com/talrabex/insight/collectionmanager/icons/collectionaccess-user.gif");
	private static final ImageIcon ACCESS_GROUP_ICO = CoreUtilities.getIcon("com/talrabex/insight/collectionmanager/icons/collectionaccess-group.gif");
	private static final ImageIcon ACCESS_SHARE_ICO = CoreUtilities.getIcon("com/talrabex/insight/collectionmanager/icons/collectionaccess-share.gif");
	private static final String USER_LIT = CollectionManager.getDisplayResource("ACCP_USERS");
	private static final String USER_COL_LIT = CollectionManager.getDisplayResource("ACCP_USERS_COL");
	private static final String USER_NAME_DEFAULT = CollectionManager.getDisplayResource("ACCP_USERS_NAME_DEFAULT");
	private static final String USER_UPDATE_OK =  CollectionManager.getDisplayResource("ACCP_USERS_UPDATE_OK");
	private static final String USER_UPDATE_CANCEL = CollectionManager.getDisplayResource("ACCP_USERS_UPDATE_CANCEL");
	private static final String USER_CREATE_OK = CollectionManager.getDisplayResource("ACCP_USERS_CREATE_OK");
	private static final String USER_CREATE_CANCEL = CollectionManager.getDisplayResource("ACCP_USERS_CREATE_CANCEL");
	private static final String USER_CREATE_FAILED = CollectionManager.getDisplayResource("ACCP_USERS_CREATE_FAILED");
	private static final String USER_UPDATE_FAILED = CollectionManager.getDisplayResource("ACCP_USERS_UPDATE_FAILED");
	private static final String USER_SELECT_PROMPT = CollectionManager.getDisplayResource("UGM_USER_SELECT_PROMPT");
	private static final String USER_NAME_TITLE = CollectionManager.getDisplayResource("ACCP_USERS_COL");
	private static final String GROUP_LIT = CollectionManager.getDisplayResource("ACCP_GROUPS");
	private static final String GROUP_COL_LIT = CollectionManager.getDisplayResource("ACCP_GROUPS_COL");
	private static final String GROUP_NAME_DEFAULT = CollectionManager.getDisplayResource("ACCP_GROUPS_NAME_DEFAULT");
	private static final String GROUP_UPDATE_OK = CollectionManager.getDisplayResource("ACCP_GROUPS_UPDATE_OK");
	private static final String GROUP_UPDATE_CANCEL = CollectionManager.getDisplayResource("ACCP_GROUPS_UPDATE_CANCEL");
	private static final String GROUP_CREATE_OK = CollectionManager.getDisplayResource("ACCP_GROUPS_CREATE_OK");
	private static final String GROUP_CREATE_CANCEL = CollectionManager.getDisplayResource("ACCP_GROUPS_CREATE_CANCEL");
	private static final String GROUP_CREATE_FAILED = CollectionManager.getDisplayResource("ACCP_GROUPS_CREATE_FAILED");
	private static final String GROUP_UPDATE_FAILED = CollectionManager.getDisplayResource("ACCP_GROUPS_UPDATE_FAILED");
	private static final String GROUP_SELECT_PROMPT = CollectionManager.getDisplayResource("UGM_GROUP_SELECT_PROMPT");
	private static final String GROUP_SELECT_GROUPNAME = CollectionManager.getDisplayResource("UGM_GROUP_SELECT_GROUPNAME");
	private static final String GROUP_SELECT_DESCRIPTION = CollectionManager.getDisplayResource("UGM_GROUP_SELECT_DESCRIPTION");
	private static final String SHARES_LIT = CollectionManager.getDisplayResource("ACCP_SHARES");
	private static final String SHARES_COL_LIT = CollectionManager.getDisplayResource("ACCP_SHARES_COL");
	private static final String SHARES_NAME_DEFAULT = CollectionManager.getDisplayResource("ACCP_SHARES_NAME_DEFAULT");
	private static final String SHARES_UPDATE_OK = CollectionManager.getDisplayResource("ACCP_SHARES_UPDATE_OK");
	private static final String SHARES_UPDATE_CANCEL = CollectionManager.getDisplayResource("ACCP_SHARES_UPDATE_CANCEL");
	private static final String SHARES_CREATE_OK = CollectionManager.getDisplayResource("ACCP_SHARES_CREATE_OK");
	private static final String SHARES_CREATE_CANCEL = CollectionManager.getDisplayResource("ACCP_SHARES_CREATE_CANCEL");
	private static final String SHARES_CREATE_FAILED = CollectionManager.getDisplayResource("ACCP_SHARES_CREATE_FAILED");
	private static final String SHARES_UPDATE_FAILED = CollectionManager.getDisplayResource("ACCP_SHARES_UPDATE_FAILED");
	private static final String SHARES_SELECT_PROMPT = CollectionManager.getDisplayResource("UGM_SHARE_SELECT_PROMPT");
	private static final String CUSTOM_PROP_KEY = "ACCP_KEY";

	// Primitive types and arrays
	private static final boolean[] DEFAULT_SHARE_PRIVILEDGES = {false, false, false, false};

	// Object arrays
	private static final IAuthorizationEntityKey[] EMPTY_AUTH_KEY_ARRAY = new IAuthorizationEntityKey[0];
	/**
	 * The order must match USER_CLASS, GROUP_CLASS and SHARE_CLASS, which serve as indices into
	 * this array.
	 */
	private static final String[] CLASS_ARRAY = {USER_LIT, GROUP_LIT, SHARES_LIT};

	// Numerics
	private static final int NO_CLASS = -1;
	private static final int USER_CLASS = 0;
	private static final int GROUP_CLASS = 1;
	private static final int SHARE_CLASS = 2;
	/**
	 * Slot positions inside every share rights array; the fourth slot marks rights changed on an
	 * existing key.
	 */
	private static final int WRITE_INDEX = 0;
	private static final int DELETE_INDEX = 1;
	private static final int CREATE_INDEX = 2;
	private static final int UPDATE_INDEX = 3;

	// instance variables for main fields
	protected int elementType = USER_CLASS;
	protected String selectedElement = USER_LIT;
	protected IAuthorizationEntityKey selectedMember = null;
	protected IAuthorizationEntityKey[] accessMembers = EMPTY_AUTH_KEY_ARRAY;
	protected IAuthorizationEntityKey[] selectedGroups = EMPTY_AUTH_KEY_ARRAY;
	protected IAuthorizationEntityKey[] selectedUsers = EMPTY_AUTH_KEY_ARRAY;
	protected IAuthorizationEntityKey[] selectedShares = EMPTY_AUTH_KEY_ARRAY;
	protected EntityEditor editingMember = null;
	protected InsightUserManager userMgr = InsightUserManager.getInstance();

	// instance variables for the member list
	protected List memberList = CoreConsts.EMPTY_LIST;
	/**
	 * Rebuilt each time an add dialog opens, holding only candidates not yet members.
	 */
	protected List accessMemberList = CoreConsts.EMPTY_LIST;	// holds users that need to be selected

	// instance variables for security stuff
	protected SecurityCallbackHandler secCH = new DefaultCallbackHandler(null, null);

	// instance variables for display values
	protected ImageIcon memberIcon = ACCESS_USER_ICO;
	protected String elementSelectPrompt = "element prompt";
	protected String elementSelectNameCol = "element name";
	protected String elementSelectDescCol = "description";
	protected String okPrompt = null;
	protected String dlgTitle = null;
	protected boolean shouldSaveEdit = false;


	/**
	 * Constructor, also populates the member list
	 */
	public AccessPermissionsSelect(UINode inNode, CollectionParameters inParams)
	{
		super(inNode, inParams);
		populateMemberList();
	}


	/**
	 * Gets the current list of members.
	 */
	public List getMemberList()
	{
		return memberList;
	}


	/**
	 * Gets the static list of access classes.
	 */
	public List getEntityList()
	{
		return convertArrayToListElements(CLASS_ARRAY, selectedElement);
	}


	/**
	 * Gets the column name for the member list.
	 */
	public String getMemberColumnName()
	{
		switch (elementType)
		{
			case USER_CLASS:
				return USER_COL_LIT;

			case GROUP_CLASS:
				return GROUP_COL_LIT;

			case SHARE_CLASS:
				return SHARES_COL_LIT;

			default:
				// shouldn't get here
				return "";
		}
	}


	/**
	 * Records the class of main element that was selected and
	 * updates the button states.
	 */
	public void onEntityChanged(IWEventBase inEvent) throws InsightWizardException
	{
		// don't do anything if the adjusting flag is set
		if (((IWSelectEvent)inEvent).getValueIsAdjusting())
		{
			return;
		}

		// get the name of the selected element
		SelectionItem[] selections = (SelectionItem[])((IWSelectEvent)inEvent).getSelectedObjects().toArray(CoreConsts.EMPTY_SELECTION_ARRAY);
		// An empty selection gives an empty name, which matches no class and sets elementType to
		// NO_CLASS, so the member list becomes empty.
		selectedElement = (selections == null || selections.length == 0) ? "" : (String)selections[0].getListObject();

		if(selectedElement.equals(USER_LIT))
		{
			elementType = USER_CLASS;
			memberIcon = ACCESS_USER_ICO;
		}
		else if(selectedElement.equals(GROUP_LIT))
		{
			elementType = GROUP_CLASS;
			memberIcon = ACCESS_GROUP_ICO;
		}
		else if(selectedElement.equals(SHARES_LIT))
		{
			elementType = SHARE_CLASS;
			memberIcon = ACCESS_SHARE_ICO;
		}
		else
		{
			// shouldn't get here
			elementType = NO_CLASS;
		}

		// update the member list
		populateMemberList();

		// update the button states
		updateAccessButtonStates();
	}


	/**
	 * Called to create and populate the member list.
	 */
	protected void populateMemberList()
	{
		try
		{
			List elementList = CoreConsts.EMPTY_LIST;
			// The selection is cleared on every rebuild because the old key may not be in the new
			// list.
			selectedMember = null;

			// populate a list with the appropriate class
			switch (elementType)
			{
				case NO_CLASS:
					// shouldn't get here
					elementList = CoreConsts.EMPTY_LIST;
					break;

				case USER_CLASS:
					elementList = userMgr.getUserKeys(secCH);
					break;

				case GROUP_CLASS:
					elementList = userMgr.getAuthorizationGroupKeys(secCH);
					break;

				case SHARE_CLASS:
					elementList = userMgr.getShareKeys(secCH);
					break;

				default:
					// shouldn't get here
					break;
			}
			// now populate the members list
			memberList = buildMemberList(elementList, memberIcon);
		}
		catch (Exception exp)
		{
			logException("aps", exp);
		}
	}


	/**
	 * Takes in a list and builds and returns an array list with DefaultTableElements.
	 */
	protected List buildMemberList(List inList, ImageIcon inIcon)
	{
		// The cast requires every entry in the list to be a ManagedInsightAuthorizationEntityKey;
		// each table row keeps its key as application data so selection handlers can read it back.
		ManagedInsightAuthorizationEntityKey[] keys = (ManagedInsightAuthorizationEntityKey[])inList.toArray(new ManagedInsightAuthorizationEntityKey[0]);
		DefaultTableElement[] tableElements = new DefaultTableElement[keys.length];

		for (int i = 0; i < tableElements.length; i++)
		{
			tableElements[i] = new DefaultTableElement(new Object[]{inIcon, keys[i].getPresentationName()});
			tableElements[i].setApplicationData(keys[i]);
		}

		// The returned list has a fixed size; adding or removing elements throws
		// UnsupportedOperationException.
		return Arrays.asList(tableElements);
	}


	/**
	 * Builds the full descriptions of group/users using the input
	 * array of Keys and returns the information as a List of
	 * DefaultTableElements.
	 */
	protected List buildMemberDescriptionList(List inMemberKeys, ImageIcon inIcon)
	{
		ManagedInsightAuthorizationEntityKey[] keys = (ManagedInsightAuthorizationEntityKey[])inMemberKeys.toArray(new ManagedInsightAuthorizationEntityKey[0]);
		DefaultTableElement[] tableElements = new DefaultTableElement[keys.length];

		for (int i = 0; i < tableElements.length; i++)
		{
			tableElements[i] = new DefaultTableElement(new Object[]{inIcon, keys[i].getPresentationName()});
			tableElements[i].setApplicationData(keys[i]);
		}

		return Arrays.asList(tableElements);
	}


	/**
	 * Records the member that was selected and updates the button states.
	 */
	public void onMemberChanged(IWEventBase inEvent) throws InsightWizardException
	{
		// don't do anything if the adjusting flag is set
		if (((IWSelectEvent)inEvent).getValueIsAdjusting())
		{
			return;
		}

		// if this is a double click event then surface the user properties edit pane
		IWSelectEvent selEvent = (IWSelectEvent)inEvent;
		if(selEvent.isDoubleClick())
		{
			// show the selected user's dialog
			synchronized(this)
			{
				onEntityProperties(inEvent);
			}
		}
		else
		{
			SelectionItem[] selections = (SelectionItem[])selEvent.getSelectedObjects().toArray(CoreConsts.EMPTY_SELECTION_ARRAY);
			// Each selected item must wrap a DefaultTableElement whose application data is a key,
			// as built by buildMemberList.
			DefaultTableElement member = (selections.length == 0) ? null : (DefaultTableElement)selections[0].getListObject();

			// get the member
			selectedMember = (member == null) ? null : (ManagedInsightAuthorizationEntityKey)member.getApplicationData();

			// update the button states
			updateAccessButtonStates();
		}
	}


	/**
	 * Called when the user clicks on the Delete button to delete the currently selected user.
	 */
	public void onEntityDelete(IWEventBase inEvent) throws InsightWizardException
	{
		// confirm the delete
		int response;
		String dialogMsg = "";

		switch(elementType)
		{
			case USER_CLASS:
				dialogMsg = CollectionManager.getDisplayResource("ACCP_REMOVE_USER_PROMPT");
				break;

			case GROUP_CLASS:
				dialogMsg = CollectionManager.getDisplayResource("ACCP_REMOVE_GROUP_PROMPT");
				break;

			case SHARE_CLASS:
				dialogMsg = CollectionManager.getDisplayResource("ACCP_REMOVE_SHARE_PROMPT");
				break;

			default:
				// shouldn't get here
		}

		response = getUINode().getUIManager().showConfirmDialog( (dialogMsg),
														CollectionManager.getDisplayResource("ACCP_REMOVE_ACCESS_TITLE"),
														JOptionPane.YES_NO_OPTION);
		// remove the entity
		if (response == JOptionPane.YES_OPTION)
		{
			removeClassMember();
		}
	}


	/**
	 * Takes the currently selected user and remove it from the system.
	 */
	private void removeClassMember() throws InsightWizardException
	{
		// If elementType matches no class, success stays false and the error dialog shows an empty
		// message.
		boolean success = false;
		String errorMessage = "";

		try
		{
			switch(elementType)
			{
				case USER_CLASS:
					success = userMgr.removeUser(secCH, selectedMember);
					break;

				case GROUP_CLASS:
					success = userMgr.removeUserGroup(secCH, selectedMember);
					break;

				case SHARE_CLASS:
					success = userMgr.removeShare(secCH, selectedMember);
					break;

				default:
					// shouldn't get here
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorMessage = e.getMessage();
		}

		if(!success)
		{
			getUINode().getUIManager().showMessageDialog(CollectionManager.getDisplayResource("ACCP_REMOVE_ACCESS_ERROR_TITLE"),
														 errorMessage,
														 JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			getUINode().getUIManager().showMessageDialog(CollectionManager.getDisplayResource("ACCP_REMOVE_ACCESS_SUCCESS_TITLE"),
														 CollectionManager.getDisplayResource("ACCP_REMOVE_ACCESS_SUCCESS_PROMPT"),
														 JOptionPane.INFORMATION_MESSAGE);

			// re-populate member list
			selectedMember = null;
			populateMemberList();

			// update the button states
			updateAccessButtonStates();
		}
	}


	/**
	 * Called when the user clicks on the Create button to create a new user.
	 */
	public void onEntityCreate(IWEventBase inEvent) throws InsightWizardException
	{
		// nullify the currently selected user
		selectedMember = null;

		// show the properties dialog and update the buttons
		showPropertiesDialog();
		updateAccessButtonStates();
	}


	public String getEntitySelectPrompt()
	{
		return elementSelectPrompt;
	}


	public List getAccessMemberList()
	{
		return accessMemberList;
	}


	public String getEntitySelectNameColumn()
	{
		return elementSelectNameCol;
	}


	public String getEntitySelectDescriptionColumn()
	{
		return elementSelectDescCol;
	}


	protected void showEntitySelectionDialog() throws InsightWizardException
	{
		int response = getUINode().getUIManager().createAndShowDialog(getUINode(),
												  "${PANEL_DIR}/access_permissions_member_select",
												  CollectionManager.getDisplayResource("ACCP_ADD_MEMBERS"),
												  null,
												  null,
												  true,
												  false,
												  450, 500);

		if (response == JOptionPane.CANCEL_OPTION)
		{
			// A cancelled dialog drops any members picked in it, so the caller's add loop adds
			// nothing.
			accessMembers = EMPTY_AUTH_KEY_ARRAY;
		}
	}


	public String getUserFirstName()
	{
		return ((UserEditor)editingMember).getFirstName();
	}


	public void setUserFirstName(String inFirstName)
	{
		((UserEditor)editingMember).setFirstName(inFirstName);
	}


	public String getUserLastName()
	{
		return ((UserEditor)editingMember).getLastName();
	}


	public void setUserLastName(String inLastName)
	{
		((UserEditor)editingMember).setLastName(inLastName);
	}


	public String getUserLoginName()
	{
		// Reading the login field also sets whether it can be edited: it is enabled only for a new
		// user.
		fireEntityIDEnableButton();
		return ((UserEditor)editingMember).getLoginName();
	}


	public void setUserLoginName(String inLoginName)
	{
		((UserEditor)editingMember).setLoginName(inLoginName);
		refreshUI();
	}


	public String getUserPassword1()
	{
		// The password fields are enabled only while a new user is being edited.
		firePasswordEnableButton();
		return ((UserEditor)editingMember).getPassword();
	}


	public void setUserPassword1(String inPassword)
	{
		((UserEditor)editingMember).setPassword(inPassword);
		refreshUI();
	}


	public String getUserPassword2()
	{
		firePasswordEnableButton();
		return ((UserEditor)editingMember).getValidationPassword();
	}


	public void setUserPassword2(String inPassword)
	{
		((UserEditor)editingMember).setValidationPassword(inPassword);
		refreshUI();
	}


	public String getUserValidationMessage()
	{
		return ((UserEditor)editingMember).getValidationMessage();
	}


	public String getUserOrganization()
	{
		return ((UserEditor)editingMember).getOrganization();
	}


	public void setUserOrganization(String inOrganization)
	{
		((UserEditor)editingMember).setOrganization(inOrganization);
	}


	public String getUserEmail()
	{
		return ((UserEditor)editingMember).getEmail();
	}


	public void setUserEmail(String inEmail)
	{
		((UserEditor)editingMember).setEmail(inEmail);
	}


	public String getUserTelephone()
	{
		return ((UserEditor)editingMember).getPhone();
	}


	public void setUserTelephone(String inTelephone)
	{
		((UserEditor)editingMember).setPhone(inTelephone);
	}


	public String getUserAddress()
	{
		return ((UserEditor)editingMember).getAddress();
	}


	public void setUserAddress(String inAddress)
	{
		((UserEditor)editingMember).setAddress(inAddress);
	}


	public String getUserCity()
	{
		return ((UserEditor)editingMember).getCity();
	}


	public void setUserCity(String inCity)
	{
		((UserEditor)editingMember).setCity(inCity);
	}

	public String getUserState()
	{
		return ((UserEditor)editingMember).getState();
	}


	public void setUserState(String inState)
	{
		((UserEditor)editingMember).setState(inState);
	}


	public String getUserPostalCode()
	{
		return ((UserEditor)editingMember).getPostalCode();
	}


	public void setUserPostalCode(String inPostalCode)
	{
		((UserEditor)editingMember).setPostalCode(inPostalCode);
	}


	public String getUserCountry()
	{
		return ((UserEditor)editingMember).getCountry();
	}


	public void setUserCountry(String inCountry)
	{
		((UserEditor)editingMember).setCountry(inCountry);
	}


	public List getUserGroupList()
	{
		updateUserButtonStates();
		return buildMemberList(((UserEditor)editingMember).getGroupKeys(), ACCESS_GROUP_ICO);
	}


	public List getUserShareList()
	{
		updateUserButtonStates();
		return buildUserShareList(((UserEditor)editingMember).getShareKeys(), ACCESS_SHARE_ICO);
	}


	protected List buildUserShareList(List inList, ImageIcon inIcon)
	{
		UserEditor me = (UserEditor)editingMember;
		ManagedInsightAuthorizationEntityKey[] keys = (ManagedInsightAuthorizationEntityKey[])inList.toArray(new ManagedInsightAuthorizationEntityKey[0]);
		DefaultTableElement[] tableElements = new DefaultTableElement[keys.length];

		for (int i = 0; i < tableElements.length; i++)
		{
			IAuthorizationEntityKey currKey = keys[i];
			Boolean write;
			Boolean delete;
			Boolean create;

			// Keys that carry their own rights are read directly, the others
			// use the rights cached in the editor.
			if (currKey instanceof ShareAuthorizationKey)
			{
				ShareAuthorizationKey shrKey = (ShareAuthorizationKey)currKey;
				write = new Boolean(shrKey.isWrite());
				delete = new Boolean(shrKey.isDelete());
				create = new Boolean(shrKey.isCreate());
			}
			else
			{
				boolean[] access = me.getShareAccess(currKey);
				write = new Boolean(access[0]);
				delete = new Boolean(access[1]);
				create = new Boolean(access[2]);
			}

			tableElements[i] = new DefaultTableElement(new Object[]{inIcon, keys[i].getPresentationName(), write, delete, create});
			tableElements[i].setApplicationData(keys[i]);
		}

		return Arrays.asList(tableElements);
	}


	public void onMemberAccessSelected(IWEventBase inEvent) throws InsightWizardException
	{
		// get the accessMembers array
		SelectionItem[] selections = (SelectionItem[])((IWSelectEvent)inEvent).getSelectedObjects().toArray(CoreConsts.EMPTY_SELECTION_ARRAY);
		// Replaces, rather than extends, the pick from the selection dialog; the caller reads this
		// array after the dialog closes.
		accessMembers = new IAuthorizationEntityKey[selections.length];

		for (int i = 0; i < accessMembers.length; i++)
		{
			DefaultTableElement element = (DefaultTableElement)selections[i].getListObject();
			accessMembers[i] = (IAuthorizationEntityKey)element.getApplicationData();
		}
	}


	/**
	 * The Add... button in the group list control pane was clicked. Build
	 * and display the pane to allow the user to select the groups.
	 */
	public void onAddUserToGroup(IWEventBase inEvent) throws InsightWizardException
	{
		elementSelectPrompt = GROUP_SELECT_PROMPT;
		elementSelectNameCol = GROUP_SELECT_GROUPNAME;
		elementSelectDescCol = GROUP_SELECT_DESCRIPTION;
		UserEditor userEdit = (UserEditor)editingMember;

		try
		{
			// populate a list with the appropriate class
			List groupKeyList = new ArrayList(userMgr.getAuthorizationGroupKeys(secCH));

			// remove the selected keys from the list so it doesn't list it twice
			Iterator iter = userEdit.getGroupKeys().iterator();
			while (iter.hasNext()) groupKeyList.remove(iter.next());

			accessMemberList = buildMemberDescriptionList(groupKeyList, ACCESS_GROUP_ICO);
		}
		catch (InsightSecurityException exp)
		{
			throw new InsightWizardException(exp);
		}
		showEntitySelectionDialog();

		// add the new set of selected groups
		for (int i = 0; i < accessMembers.length; i++)
		{
			userEdit.addUserToGroup(accessMembers[i]);
		}

		// refresh the display table
		accessMembers = EMPTY_AUTH_KEY_ARRAY;
		refreshUI();
	}


	/**
	 * The Remove... button in the group list control pane was clicked. Remove the
	 * currently selected groups from the user.
	 */
	public void onRemoveUserFromGroup(IWEventBase inEvent) throws InsightWizardException
	{
		// remove the selected keys from the list
		for (int i = 0; i < selectedGroups.length; i++)
		{
			IAuthorizationEntityKey keys = selectedGroups[i];
			((UserEditor)editingMember).removeUserFromGroup(keys);
		}

		// refresh the display table and update the button states
		selectedGroups = EMPTY_AUTH_KEY_ARRAY;
		updateGroupButtonStates();
		refreshUI();
	}


	/**
	 * Caches a list of the groups that were selected by the user
	 */
	public void onSelectGroupForUser(IWEventBase inEvent) throws InsightWizardException
	{
		SelectionItem[] selections = (SelectionItem[])((IWSelectEvent)inEvent).getSelectedObjects().toArray(CoreConsts.EMPTY_SELECTION_ARRAY);

		selectedGroups = new IAuthorizationEntityKey[selections.length];
		for (int i = 0; i < selectedGroups.length; i++)
		{
			DefaultTableElement element = (DefaultTableElement)selections[i].getListObject();
			selectedGroups[i] = (IAuthorizationEntityKey)element.getApplicationData();
		}

		// refresh the button states
		updateUserButtonStates();
	}


	/**
	 * The Add... button on the share list control pane for a user was clicked. Surfaces the 'select
	 * share for user' dialog and add the selected shares (if any) to the list
	 */
	public void onAddUserToShare(IWEventBase inEvent) throws InsightWizardException
	{
		elementSelectPrompt = SHARES_SELECT_PROMPT;
		elementSelectNameCol = SHARES_COL_LIT;
		elementSelectDescCol = GROUP_SELECT_DESCRIPTION;
		UserEditor userEdit = (UserEditor)editingMember;

		try
		{
			// populate a list with the appropriate class
			List shareKeyList = new ArrayList(userMgr.getShareKeys(secCH));

			// remove the selected keys from the list so it doesn't list it twice
			Iterator iter = userEdit.getShareKeys().iterator();
			while (iter.hasNext())
			{
				IAuthorizationEntityKey currKey = (IAuthorizationEntityKey)iter.next();
				boolean foundKey = false;
				Iterator shrIter = shareKeyList.iterator();
				// Stops at the first match, so the list is not changed while its iterator is still
				// in use.
				while (shrIter.hasNext() && !foundKey)
				{
					ManagedInsightAuthorizationEntityKey entityKey = (ManagedInsightAuthorizationEntityKey)shrIter.next();
					if (entityKey.getUniqueIdentifier().equals(currKey.getUniqueIdentifier()))
					{
						shareKeyList.remove(entityKey);
						foundKey = true;
					}
				}
			}

			accessMemberList = buildMemberDescriptionList(shareKeyList, ACCESS_SHARE_ICO);
		}
		catch (InsightSecurityException exp)
		{
			throw new InsightWizardException(exp);
		}
		showEntitySelectionDialog();

		// add the new set of selected shares
		for (int i = 0; i < accessMembers.length; i++)
		{
			userEdit.addUserToShare(accessMembers[i]);
		}

		// refresh the display table
		accessMembers = EMPTY_AUTH_KEY_ARRAY;
		refreshUI();
	}


	/**
	 * The remove... button on the share list control panel for a user was clicked. Remove
	 * the user from the shares that were selected in the shares list table
	 */
	public void onRemoveUserFromShare(IWEventBase inEvent) throws InsightWizardException
	{
		// remove the selected keys from the list
		for (int i = 0; i < selectedShares.length; i++)
		{
			IAuthorizationEntityKey keys = selectedShares[i];
			((UserEditor)editingMember).removeUserFromShare(keys);
		}

		// refresh the display table and update the button states
		selectedShares = EMPTY_AUTH_KEY_ARRAY;
		updateUserButtonStates();
		refreshUI();
	}


	/**
	 * The share list for the currently selected user was changed. Update the button states
	 * for the shares panel
	 */
	public void onSelectShareForUser(IWEventBase inEvent) throws InsightWizardException
	{
		// get the selected shares and then update the button states
		SelectionItem[] selections = (SelectionItem[])((IWSelectEvent)inEvent).getSelectedObjects().toArray(CoreConsts.EMPTY_SELECTION_ARRAY);

		selectedShares = new IAuthorizationEntityKey[selections.length];
		// repopulate the array
		for (int i = 0; i < selectedShares.length; i++)
		{
			DefaultTableElement element = (DefaultTableElement)selections[i].getListObject();
			selectedShares[i] = (IAuthorizationEntityKey)element.getApplicationData();
		}

		// update the button states
		updateUserButtonStates();
	}


	/**
	 * Returns a checkbox cell editor for the user_access_share table's check boxes.
	 */
	public Object getUserShareCellEditor() throws InsightWizardException
	{
		JCheckBox box = new JCheckBox();
		// need the name and handler for get/set value to work
		box.setName(getMethodCaller("getUserShareCellEditor").getParserTreeElement().getElementId());
		box.addActionListener(new AccessPermissionsSelectClosure(this));

		return box;
	}


	public String getGroupName()
	{
		return ((GroupEditor)editingMember).getGroupName();
	}


	public void setGroupName(String inGroupName)
	{
		((GroupEditor)editingMember).setGroupName(inGroupName);
		refreshUI();
	}


	public String getGroupValidationMessage()
	{
		return ((GroupEditor)editingMember).getValidationMessage();
	}


	public String getGroupDisplayName()
	{
		// The group name field is enabled only while a new group is being edited.
		fireEntityIDEnableButton();
		return ((GroupEditor)editingMember).getDisplayName();
	}


	public void setGroupDisplayName(String inDisplayName)
	{
		((GroupEditor)editingMember).setDisplayName(inDisplayName);
	}


	public String getGroupAccessKey()
	{
		return ((GroupEditor)editingMember).getAccessKey();
	}


	public void setGroupAccessKey(String inAccessKey)
	{
		((GroupEditor)editingMember).setAccessKey(inAccessKey);
		refreshUI();
	}


	public String getGroupDescription()
	{
		return ((GroupEditor)editingMember).getDescription();
	}


	public void setGroupDescription(String inDescription)
	{
		((GroupEditor)editingMember).setDescription(inDescription);
	}


	public List getGroupUserList()
	{
		updateGroupButtonStates();
		return  buildMemberList(((GroupEditor)editingMember).getUserKeys(), ACCESS_USER_ICO);
	}


	public void onAddGroupUser(IWEventBase inEvent) throws InsightWizardException
	{
		elementSelectPrompt = USER_SELECT_PROMPT;
		elementSelectNameCol = USER_NAME_TITLE;
		elementSelectDescCol = GROUP_SELECT_DESCRIPTION;
		GroupEditor groupEdit = (GroupEditor)editingMember;

		try
		{
			// populate a list with the appropriate class
			List userKeyList = new ArrayList(userMgr.getUserKeys(secCH));

			// remove the selected keys from the list so it doesn't list it twice
			Iterator iter = groupEdit.getUserKeys().iterator();
			while (iter.hasNext()) userKeyList.remove(iter.next());

			accessMemberList = buildMemberDescriptionList(userKeyList, ACCESS_USER_ICO);
		}
		catch (InsightSecurityException exp)
		{
			throw new InsightWizardException(exp);
		}
		showEntitySelectionDialog();

		// add the new set of selected users
		for (int i = 0; i < accessMembers.length; i++)
		{
			groupEdit.addUserToGroup(accessMembers[i]);
		}

		// refresh the display table
		accessMembers = EMPTY_AUTH_KEY_ARRAY;
		refreshUI();
	}


	public void onSelectUserForGroup(IWEventBase inEvent) throws InsightWizardException
	{
		SelectionItem[] selections = (SelectionItem[])((IWSelectEvent)inEvent).getSelectedObjects().toArray(CoreConsts.EMPTY_SELECTION_ARRAY);

		// map the selected keys
		selectedUsers = new IAuthorizationEntityKey[selections.length];
		for (int i = 0; i < selectedUsers.length; i++)
		{
			DefaultTableElement element = (DefaultTableElement)selections[i].getListObject();
			selectedUsers[i] = (IAuthorizationEntityKey)element.getApplicationData();
		}

		updateGroupButtonStates();
	}


	public void onRemoveGroupUser(IWEventBase inEvent) throws InsightWizardException
	{
		// remove the selected keys from the list
		for (int i = 0; i < selectedUsers.length; i++)
		{
			IAuthorizationEntityKey keys = selectedUsers[i];
			((GroupEditor)editingMember).removeUserFromGroup(keys);
		}

		// refresh the display table
		selectedUsers = EMPTY_AUTH_KEY_ARRAY;
		refreshUI();
	}


	public String getShareName()
	{
		// The share name field is enabled only while a new share is being edited.
		fireEntityIDEnableButton();
		return ((ShareEditor)editingMember).getShareName();
	}


	public void setShareName(String inShareName)
	{
		((ShareEditor)editingMember).setShareName(inShareName);
		refreshUI();
	}


	public String getShareValidationMessage()
	{
		return ((ShareEditor)editingMember).getValidationMessage();
	}


	public List getShareUserList()
	{
		updateShareButtonStates();
		return buildShareMemberList(((ShareEditor)editingMember).getUserKeys(), ACCESS_USER_ICO);
	}


	protected List buildShareMemberList(List inList, ImageIcon inIcon)
	{
		ShareEditor me = (ShareEditor)editingMember;
		ManagedInsightAuthorizationEntityKey[] keys = (ManagedInsightAuthorizationEntityKey[])inList.toArray(new ManagedInsightAuthorizationEntityKey[0]);
		DefaultTableElement[] tableElements = new DefaultTableElement[keys.length];

		for (int i = 0; i < tableElements.length; i++)
		{
			IAuthorizationEntityKey currKey = keys[i];
			Boolean write;
			Boolean delete;
			Boolean create;
			// Keys that carry their own rights are read directly, the others
			// use the rights cached in the editor.
			if (currKey instanceof ShareAuthorizationKey)
			{
				ShareAuthorizationKey shrKey = (ShareAuthorizationKey)currKey;
				write = new Boolean(shrKey.isWrite());
				delete = new Boolean(shrKey.isDelete());
				create = new Boolean(shrKey.isCreate());
			}
			else
			{
				boolean[] access = me.getShareAccess(currKey);
				write = new Boolean(access[0]);
				delete = new Boolean(access[1]);
				create = new Boolean(access[2]);
			}

			tableElements[i] = new DefaultTableElement(new Object[]{inIcon, keys[i].getPresentationName(), write, delete, create});
			tableElements[i].setApplicationData(keys[i]);
		}

		return Arrays.asList(tableElements);
	}


	/**
	 * Returns a checkbox cell editor for the share user table's check boxes.
	 */
	public Object getAccessCellEditor() throws InsightWizardException
	{
		JCheckBox box = new JCheckBox();
		// need the name and handler for get/set value to work
		box.setName(getMethodCaller("getAccessCellEditor").getParserTreeElement().getElementId());
		box.addActionListener(new AccessPermissionsSelectClosure2(this));

		return box;
	}


	public void onAddShareUser(IWEventBase inEvent) throws InsightWizardException
	{
		elementSelectPrompt = USER_SELECT_PROMPT;
		elementSelectNameCol = USER_NAME_TITLE;
		elementSelectDescCol = GROUP_SELECT_DESCRIPTION;
		ShareEditor groupEdit = (ShareEditor)editingMember;

		try
		{
			// populate a list with the appropriate class
			List userKeyList = new ArrayList(userMgr.getUserKeys(secCH));

			// remove the selected keys from the list so it doesn't list it twice
			Iterator iter = groupEdit.getUserKeys().iterator();
			while (iter.hasNext())
			{
				IAuthorizationEntityKey currKey = (IAuthorizationEntityKey)iter.next();
				Iterator sIter = userKeyList.iterator();
				while (sIter.hasNext())
				{
					IAuthorizationEntityKey entityKey = (IAuthorizationEntityKey)sIter.next();
					if (entityKey.getUniqueIdentifier().equals(currKey.getUniqueIdentifier()))
					{
						userKeyList.remove(entityKey);
						// The break leaves the inner loop right after removing, before the
						// iterator would see the change to the list.
						break;
					}
				}
			}

			accessMemberList = buildMemberDescriptionList(userKeyList, ACCESS_USER_ICO);
		}
		catch (InsightSecurityException exp)
		{
			throw new InsightWizardException(exp);
		}
		showEntitySelectionDialog();

		// add the new set of selected users
		for (int i = 0; i < accessMembers.length; i++)
		{
			groupEdit.addUserToShare(accessMembers[i]);
		}

		// refresh the display table
		accessMembers = EMPTY_AUTH_KEY_ARRAY;
		refreshUI();
	}


	public void onSelectUserForShare(IWEventBase inEvent) throws InsightWizardException
	{
		SelectionItem[] selections = (SelectionItem[])((IWSelectEvent)inEvent).getSelectedObjects().toArray(CoreConsts.EMPTY_SELECTION_ARRAY);

		// map the selected keys
		selectedUsers = new IAuthorizationEntityKey[selections.length];
		for (int i = 0; i < selectedUsers.length; i++)
		{
			DefaultTableElement element = (DefaultTableElement)selections[i].getListObject();
			selectedUsers[i] = (IAuthorizationEntityKey)element.getApplicationData();
		}

		updateShareButtonStates();
	}


	public void onRemoveShareUser(IWEventBase inEvent) throws InsightWizardException
	{
		// remove the selected keys from the list
		for (int i = 0; i < selectedUsers.length; i++)
		{
			IAuthorizationEntityKey keys = selectedUsers[i];
			((ShareEditor)editingMember).removeUserFromShare(keys);
		}

		// refresh the display table
		selectedUsers = EMPTY_AUTH_KEY_ARRAY;
		refreshUI();
	}


	/**
	 * Show the properties dialog for the selected entity
	 */
	public void onEntityProperties(IWEventBase inEvent) throws InsightWizardException
	{
		// show the properties dialog
		showPropertiesDialog();
	
		// update the button panel
		updateAccessButtonStates();
	}


	/**
	 * Put up the properties dialog for the currently selected entity, if no selected,  then dump
	 * a default version to the screen. If the save button is clicked then save, otherwise, just
	 * clean up the temp objects and return
	 */
	private void showPropertiesDialog() throws InsightWizardException
	{
		String dialogPath = null;
		String defaultName = null;
		String failedMessage = null;
		// The sub-list selections are cleared so the remove buttons in the new dialog start
		// disabled.
		selectedUsers = EMPTY_AUTH_KEY_ARRAY;
		selectedGroups = EMPTY_AUTH_KEY_ARRAY;
		selectedShares = EMPTY_AUTH_KEY_ARRAY;
		// Properties of an existing member are shown when a member is selected; with no selection
		// the dialog creates a new one.
		boolean createNew = (selectedMember == null);

		switch(elementType)
		{
			case USER_CLASS:
				defaultName = (createNew) ? USER_NAME_DEFAULT : selectedMember.getPresentationName();
				editingMember = getUserEditor(selectedMember);
				dialogPath = "${PANEL_DIR}/access_permissions_user_properties";
				dlgTitle = CollectionManager.getDisplayResource("UGM_USER_TITLE") + " " + defaultName;
				okPrompt = (selectedMember == null) ? USER_CREATE_OK : USER_UPDATE_OK;
				failedMessage = (selectedMember == null) ? USER_CREATE_FAILED : USER_UPDATE_FAILED;
				break;

			case GROUP_CLASS:
				defaultName = (createNew) ? GROUP_NAME_DEFAULT : selectedMember.getPresentationName();
				editingMember =getGroupEditor(selectedMember);
				dialogPath = "${PANEL_DIR}/access_permissions_group_properties";
				dlgTitle = CollectionManager.getDisplayResource("UGM_GROUP_TITLE") + " " + defaultName;
				okPrompt = (selectedMember == null) ? GROUP_CREATE_OK : GROUP_UPDATE_OK;
				failedMessage = (selectedMember == null) ? GROUP_CREATE_FAILED : GROUP_UPDATE_FAILED;
				break;

			case SHARE_CLASS:
				defaultName = (createNew) ? SHARES_NAME_DEFAULT : selectedMember.getPresentationName();
				editingMember = getShareEditor(selectedMember);
				dialogPath = "${PANEL_DIR}/access_permissions_share_properties";
				dlgTitle = CollectionManager.getDisplayResource("UGM_SHARE_TITLE") + " " + defaultName;
				okPrompt = (selectedMember == null) ? SHARES_CREATE_OK : SHARES_UPDATE_OK;
				failedMessage = (selectedMember == null) ? SHARES_CREATE_FAILED : SHARES_UPDATE_FAILED;
				break;

			default:
				// shouldn't get here
				throw new InsightWizardException("logic error - invalid access class: " + elementType);
		}

		// Reset before the modal dialog; canDialogExit sets it to true only when the user confirms
		// saving valid edits.
		shouldSaveEdit = false;
		// This call blocks until the dialog closes, so shouldSaveEdit and editingMember are read
		// only after canDialogExit has run.
		getUINode().getUIManager().createAndShowDialog(getUINode(),
													   dialogPath,
													   dlgTitle,
													   this,
													   true,
													   false,
													   450, 500);

		// create the actual user/group if saved
		if(shouldSaveEdit)
		{
			try
			{
				commitMemberChanges();

				refreshUI();
			}
			catch (InsightSecurityException exp)
			{
				getUINode().getUIManager().showMessageDialog(	failedMessage,
																exp.getMessage(),
																JOptionPane.ERROR_MESSAGE);
			}
		}

		// remove the edit user object
		editingMember.terminate();
		editingMember = null;
	}


	/**
	 * Gets the edited user member, if any, and passes it to the user, group, or share
	 * handler to persist any new changes to the users or group list.
	 */
	private void commitMemberChanges() throws InsightWizardException, InsightSecurityException
	{
		// An editor with no edits skips all server calls; canDialogExit only sets shouldSaveEdit
		// when there were edits.
		if (!editingMember.isModified())
		{
			return;		// nothing to do
		}

		// Depending on what type of entity this is a call the appropriate save method.
		// Note: Share Keys in the shareKeys list may have had their associated access
		// rights modified. So this needs to be done here as well.
		if (editingMember instanceof UserEditor)
		{
			commitUser();
		}
		else if (editingMember instanceof GroupEditor)
		{
			commitGroup();
		}
		else if (editingMember instanceof ShareEditor)
		{
			commitShare();
		}
		else
		{
			throw new InsightWizardException("logic error: invalid editing member type");
		}
	}


	/**
	 * Commits a User into the database and persists the changes that have been
	 * made to the User object.
	 */
	protected void commitUser() throws InsightSecurityException
	{
		ManagedInsightUser mgrUser = null;
		UserEditor usrEdit = (UserEditor)editingMember;

		// fix address to replace the first line break with a space
		String origAddress = usrEdit.getAddress();
		// Only the first newline is replaced; for "12 Main St\nApt 4\nTown" the result is "12 Main
		// St Apt 4\nTown". The result is then trimmed, and the setter marks the editor modified.
		if (origAddress != null && ((origAddress.indexOf('\n')) != -1))
		{
			int crPos = origAddress.indexOf('\n');
			origAddress = 	origAddress.substring(0,crPos) + ' ' +
							origAddress.substring(crPos+1);
			// need to update the field
			origAddress = origAddress.trim();
			usrEdit.setAddress(origAddress);
		}

		if (usrEdit.isNew())
		{
			// A new user is created from its login name first, then fetched back so the remaining
			// fields can be copied onto it and saved.
			IAuthorizationEntityKey newKey = userMgr.addUser(secCH, usrEdit.getLoginName());
			mgrUser = (ManagedInsightUser)userMgr.getUser(secCH, newKey);
			usrEdit.updateManagedUser(mgrUser);
			userMgr.saveUser(secCH, mgrUser);
		}
		else	// existing user, just get it and update it
		{
			mgrUser = usrEdit.getManagedUser();
			usrEdit.updateManagedUser(mgrUser);
			userMgr.saveUser(secCH, mgrUser);
		}

		// For each Share Authorization, update or add the user's privileges
		Iterator iter = usrEdit.getShareKeys().iterator();
		while (iter.hasNext())
		{

			IAuthorizationEntityKey currKey = (IAuthorizationEntityKey)iter.next();
			boolean[] access = usrEdit.getShareAccess(currKey);

			// Only modify the privilege settings if this a pre existing key and the privilieges where changed.
			if ( usrEdit.originalShareKeys.contains(currKey) && access[UPDATE_INDEX] )
			{
				// This cast requires every pre-existing share key to implement
				// IShareAuthorizationKey; setShareKeys already casts each original key to
				// ShareAuthorizationKey when the editor is built.
				IShareAuthorizationKey shareKey = (IShareAuthorizationKey)currKey;
				shareKey.setWrite(access[WRITE_INDEX]);
				shareKey.setDelete(access[DELETE_INDEX]);
				shareKey.setCreate(access[CREATE_INDEX]);
				userMgr.setUserShareRights(secCH, shareKey);
			}
			else if (!usrEdit.originalShareKeys.contains(currKey))
			{
				// Add the new share association
				userMgr.addUserToShare(	secCH, mgrUser.getKey(), currKey,
										access[WRITE_INDEX], access[DELETE_INDEX], access[CREATE_INDEX]);
			}
		}

		// remove any shares that were deleted.
		iter = usrEdit.getDeletedShareKeys().iterator();
		while (iter.hasNext())
		{
			IAuthorizationEntityKey currKey = (IAuthorizationEntityKey)iter.next();
			// Only keys that were in the original list are in the deleted list, so a share added
			// and removed in the same session makes no server call.
			userMgr.removeUserFromShare(secCH, mgrUser.getKey(), currKey);
		}

		// add any new group associations
		iter = usrEdit.getGroupKeys().iterator();
		while (iter.hasNext())
		{
			IAuthorizationEntityKey currKey = (IAuthorizationEntityKey)iter.next();

			// only add if it's new
			if (!usrEdit.originalGroupKeys.contains(currKey))
			{
				userMgr.addUserToGroup(secCH, mgrUser.getKey(), currKey);
			}
		}

		// remove any group associations
		iter = usrEdit.getDeletedGroupKeys().iterator();
		while (iter.hasNext())
		{
			IAuthorizationEntityKey currKey = (IAuthorizationEntityKey)iter.next();
			userMgr.removeUserFromGroup(secCH, mgrUser.getKey(), currKey);
		}

		// refresh the member list
		populateMemberList();
	}


	/**
	 * Commits a Group into the database and persists the changes that have been
	 * made to the Group object.
	 */
	protected void commitGroup() throws InsightSecurityException
	{
		ManagedUserGroup mgrGroup = null;
		GroupEditor grpEdit = (GroupEditor)editingMember;

		if (grpEdit.isNew())
		{
			// create the group
			IAuthorizationEntityKey newKey = userMgr.addUserGroup(secCH, grpEdit.getGroupName(), grpEdit.getAccessKey());
			mgrGroup = (ManagedUserGroup)userMgr.getAuthorizationGroup(secCH, newKey);
			grpEdit.updateManagedGroup(mgrGroup);
			userMgr.saveAuthorizationGroup(secCH, mgrGroup);

			// add the currently active collection to the group
			String address = params.getCollectionBuildingObject().getTCI().getServerAddress();
			int port = params.getCollectionBuildingObject().getTCI().getServerPort();
			userMgr.addCollectionToGroup(	secCH, params.getCollectionBuildingObject(),
											address, port, newKey);
		}
		else	// existing group, just get it and update it
		{
			// update the managed group
			mgrGroup = grpEdit.getManagedUserGroup();
			grpEdit.updateManagedGroup(mgrGroup);
			userMgr.saveAuthorizationGroup(secCH, mgrGroup);
		}

		// add the new user authorizations
		Iterator iter = grpEdit.getUserKeys().iterator();
		while (iter.hasNext())
		{
			IAuthorizationEntityKey currKey = (IAuthorizationEntityKey)iter.next();

			// skip the save if this is a pre existing entry
			if (!grpEdit.originalUserKeys.contains(currKey))
			{
				userMgr.addUserToGroup(secCH, currKey, mgrGroup.getKey());
			}
		}

		// remove any deleted user authorizations
		iter = grpEdit.getDeletedUserKeys().iterator();
		while (iter.hasNext())
		{
			IAuthorizationEntityKey currKey = (IAuthorizationEntityKey)iter.next();
			userMgr.removeUserFromGroup(secCH, currKey, mgrGroup.getKey());
		}

		// refresh the member list
		populateMemberList();
	}


	/**
	 * Commits a Share into the database and persists the changes that have been
	 * made to the Share object.
	 */
	protected void commitShare() throws InsightSecurityException
	{
		ManagedShare mgrShare = null;
		ShareEditor shareEdit = (ShareEditor)editingMember;

		if (shareEdit.isNew())
		{
			IAuthorizationEntityKey newKey = userMgr.addShare(secCH, shareEdit.getShareName());
			mgrShare = (ManagedShare)userMgr.getShare(secCH, newKey);
			// For a new share only the name reaches the server through addShare;
			// updateManagedShare copies nothing, and no save call is made for shares here.
			shareEdit.updateManagedShare(mgrShare);
		}
		else	// existing share, just get it
		{
			mgrShare = shareEdit.getManagedShare();
		}

		// For each User Authorization, update the Privileges for the user
		Iterator iter = shareEdit.getUserKeys().iterator();
		while (iter.hasNext())
		{
			IAuthorizationEntityKey currKey = (IAuthorizationEntityKey)iter.next();
			boolean[] access = shareEdit.getShareAccess(currKey);

			// Only modify the privilege settings if this a pre existing key and the privilieges where changed.
			if ( shareEdit.originalUserKeys.contains(currKey) && access[UPDATE_INDEX] )
			{
				IShareAuthorizationKey shareKey = (IShareAuthorizationKey)currKey;
				shareKey.setWrite(access[WRITE_INDEX]);
				shareKey.setDelete(access[DELETE_INDEX]);
				shareKey.setCreate(access[CREATE_INDEX]);
				userMgr.setUserShareRights(secCH, shareKey);
			}
			else if (!shareEdit.originalUserKeys.contains(currKey))
			{
				// Add the new user association
				userMgr.addUserToShare(	secCH, currKey, mgrShare.getKey(),
										access[WRITE_INDEX], access[DELETE_INDEX], access[CREATE_INDEX]);
			}
		}

		// remove any deleted user authorizations
		iter = shareEdit.getDeletedUserKeys().iterator();
		while (iter.hasNext())
		{
			IAuthorizationEntityKey currKey = (IAuthorizationEntityKey)iter.next();
			userMgr.removeUserFromShare(secCH, currKey, mgrShare.getKey());
		}

		// refresh the member list
		populateMemberList();
	}


	/**
	 * Gets a User object corresponding to the key passed in and returns a UserEditor object
	 */
	protected UserEditor getUserEditor( IAuthorizationEntityKey inKey) throws InsightWizardException
	{
		// gets a user then passes it to a User editor object
		try
		{
			return new UserEditor(	(inKey == null) ? null :
								    (ManagedInsightUser)userMgr.getUser(secCH, inKey));
		}
		catch (InsightSecurityException exp)
		{
			throw new InsightWizardException(exp);
		}
	}


	/**
	 * Get a Group object corresponding to the that key passed in and returns a GroupEditor object
	 */
	protected GroupEditor getGroupEditor(IAuthorizationEntityKey inKey) throws InsightWizardException
	{
		// gets a group then passes it to a Group editor object
		try
		{
			return new GroupEditor( (inKey == null) ? null :
								    (ManagedUserGroup)userMgr.getAuthorizationGroup(secCH, inKey));
		}
		catch (InsightSecurityException exp)
		{
			throw new InsightWizardException(exp);
		}
	}


	/**
	 * Get a Share object corresponding to the key passed in and returns a ShareEditor object
	 */
	protected ShareEditor getShareEditor(IAuthorizationEntityKey inKey) throws InsightWizardException
	{
		// gets a share then passes it to a Share editor object
		try
		{
			return new ShareEditor( (inKey == null) ? null :
								    (ManagedShare)userMgr.getShare(secCH, inKey));
		}
		catch (InsightSecurityException exp)
		{
			throw new InsightWizardException(exp);
		}
	}


	/**
	 * Updates the button states for the access permissions panel
	 */
	protected void updateAccessButtonStates() throws InsightWizardException
	{
		// update the delete, add & properties buttons
		fireEnableCreateButton();
		fireEnableDeleteButton();
		fireEnablePropertiesButton();
		refreshUI();
	}


	/**
	 * Updates the button states for the shares list panel
	 */
	protected void updateShareButtonStates()
	{
		// update the add & remove buttons
		createAndFireEnableEvent("event_btn_shareuser_add", true);
		// Remove is enabled only while users are selected in the share's table.
		createAndFireEnableEvent("event_btn_shareuser_remove", (selectedUsers.length != 0));

	}


	/**
	 * Updates the button states for the group users list panel
	 */
	protected void updateGroupButtonStates()
	{
		// update the add & remove buttons
		createAndFireEnableEvent("event_btn_groupuser_add", true);
		// Remove is enabled only while users are selected in the group's table.
		createAndFireEnableEvent("event_btn_groupuser_remove", (selectedUsers.length != 0));

	}


	/**
	 * Updates the button states for the user group and shares list panels
	 */
	protected void updateUserButtonStates()
	{
		// update the add & remove buttons
		createAndFireEnableEvent("event_btn_usergroup_add", true);
		// Each remove button depends on its own selection array; the add buttons are always
		// enabled.
		createAndFireEnableEvent("event_btn_usergroup_remove", (selectedGroups.length != 0));
		createAndFireEnableEvent("event_btn_usershare_add", true);
		createAndFireEnableEvent("event_btn_usershare_remove", (selectedShares.length != 0));
	}


	/**
	 * Activates or deactivates the entity create button.
	 */
	protected void fireEnableCreateButton()
	{
		createAndFireEnableEvent("event_btn_entity_create", true);
	}


	/**
	 * Determines whether the User ID field should be active or not.
	 */
	protected void fireEntityIDEnableButton()
	{
		// Only allow the use of the id field if we are working with a new
		// entity. In all other cases the id can't be edited.
		createAndFireEnableEvent("event_access_id_enable", editingMember.isNew());
	}


	/**
	 * Determines whether the User Paswword fields should be active or not.
	 */
	protected void firePasswordEnableButton()
	{
		// Only allow the use of the password fields if we are working with a new
		// User. In all other cases the password can't be edited.
		createAndFireEnableEvent("event_password_enable", editingMember.isNew());
	}


	/**
	 * Activates or deactivates the entity delete button depending if the currently selected user is valid
	 */
	protected void fireEnableDeleteButton()
	{
		// Delete and properties both need a selected member; create is always enabled.
		createAndFireEnableEvent("event_btn_entity_delete", (selectedMember != null));
	}


	/**
	 * Activates or deactivates the entity properties button depending if the currently selected user is valid
	 */
	protected void fireEnablePropertiesButton()
	{
		createAndFireEnableEvent("event_btn_entity_props", (selectedMember != null));
	}


	/**
	 * Updates the access button states when the pane is activated
	 */
	public void onLateActivate(IWEventBase inIWE) throws InsightWizardException
	{
		updateAccessButtonStates();
	}

	
	/**
	 * Called by the PostApply method, returns from a modal context, 
	 * allow switching out to another part of the application
	 */
	protected void processPostApply(IWEventBase inIWE) throws InsightWizardException
	{
		super.processPostApply(inIWE);

		// navigate out of the modal context onto another task
		getUINode().getUIManager().getWizard().getNavigationMap().gotoTask("task_switch");
	}
	

	/**
	 * Decides whether the properties dialog may close and whether the edits should be saved
	 */
	public boolean canDialogExit(int inResultCode)
	{
		// check for edits and validate them
		if (editingMember.isModified())
		{
			// validate the model
			if (!editingMember.isValid())
			{
				// show the validation failed message, the dialog closes only if the user confirms
				int messageResponse = getUINode().getUIManager().showConfirmDialog(CollectionManager.getDisplayResource("ACCP_VALIDATION_ERROR"),
														dlgTitle, JOptionPane.YES_NO_OPTION);
				return (messageResponse == JOptionPane.YES_OPTION);
			}
			else
			{
				//  throw-up a save prompt if there are actual changes to be saved
				int response = getUINode().getUIManager().showConfirmDialog(okPrompt, dlgTitle, JOptionPane.YES_NO_OPTION);
				// update the value for save
				shouldSaveEdit = (response == JOptionPane.YES_OPTION);
			}
		}

		// An unmodified editor always lets the dialog close, and nothing is saved.
		return true;
	}



	// inner classes

	/**
	 * This is the inner class that is used to hold editable information for the
	 * users. it also supports validation and will be used in the chain to save
	 * validated information back
	 */
	class UserEditor extends EntityEditor
	{
		int userId;
		String loginName;
		String password;
		String validationPassword;
		String firstName;
		String lastName;
		String fullName;
		String organization;
		String email;
		String address;
		String city;
		String state;
		String postalCode;
		String country;
		String telephone;
		List groupKeys;
		List originalGroupKeys;
		List deletedGroupKeys;
		List shareKeys;
		List originalShareKeys;
		List deletedShareKeys;
		ManagedInsightUser user;
		Hashtable shareAccess = new Hashtable();


		/**
		 * Takes a user and extract information from it to create a editable
		 * User object. It will also build default privileges for the
		 * user/group that was passed in.
		 */
		UserEditor(ManagedInsightUser inUser) throws InsightSecurityException
		{
			// create the superclass
			super((inUser == null));

			// create the pertinent info
			deletedGroupKeys = new ArrayList();
			deletedShareKeys = new ArrayList();
			if (inUser != null)
			{
				updateFromManagedUser(inUser);
			}
			else
			{
				setGroupKeys(new ArrayList());
				setShareKeys(new ArrayList());
				// empty out the password boxes
				password = "";
				validationPassword = "";
			}
			// Every setter marks the editor modified, including the ones used while loading;
			// clearing the flag here means isModified reports only edits made in the dialog.
			setModified(false);	// make sure it stays in default state
		}


		/**
		 * Fetches the individual fields that will be used to transfer
		 * information
		 */
		private void updateFromManagedUser(ManagedInsightUser inUser) throws InsightSecurityException
		{
			user = inUser;

			// update the sub fields
			setLoginName(user.getLoginName());
			setPassword(user.getPassword());
			// Both fields get the stored password so an unchanged existing user passes the match
			// check.
			setValidationPassword(user.getPassword());
			setFullName(user.getFullName());
			setFirstName(user.getFirstName());
			setLastName(user.getLastName());
			setOrganization(user.getOrganization());
			setEmail(user.getEmail());
			setAddress(user.getAddress());
			setCity(user.getCity());
			setState(user.getState());
			setPostalCode(user.getPostalCode());
			setCountry(user.getCountry());
			setPhone(user.getPhone());

			// get the list of keys for each type of object
			setShareKeys(user.getShareAuthorizationKeys());
			setGroupKeys(user.getAuthorizationGroupKeys());
		}


		/**
		 * Called to update a managed user with the edited contents
		 * from this object.
		 */
		void updateManagedUser(ManagedInsightUser inUser)
		{
			inUser.setLoginName(getLoginName());
			// An empty password is passed on as null rather than as an empty string.
			inUser.setPassword(getPassword().equals("") ? null : getPassword());
			inUser.setFullName(getFullName());
			inUser.setFirstName(getFirstName());
			inUser.setLastName(getLastName());
			inUser.setOrganization(getOrganization());
			inUser.setEmail(getEmail());
			inUser.setAddress(getAddress());
			inUser.setCity(getCity());
			inUser.setState(getState());
			inUser.setPostalCode(getPostalCode());
			inUser.setCountry(getCountry());
			inUser.setPhone(getPhone());
		}


		/**
		 * Returns the validation message for the currently
		 * edited object, if any.
		 */
		public String getValidationMessage()
		{
			String validString = "";

			// do string validation
			if (loginName == null || loginName.trim().equals(""))
			{
				validString = CollectionManager.getDisplayResource("ACCP_VALIDATION_ERROR_LOGIN_BLANK");
			}
			else if (!isPasswordValid())
			{
				validString = CollectionManager.getDisplayResource("ACCP_VALIDATION_ERROR_PWD_VALIDATION");
			}

			return validString;
		}


		/**
		 * Executes internal validation rules
		 */
		public boolean isValid()
		{
			boolean valid = true;

			// do string validation
			if (loginName == null || loginName.trim().equals(""))
			{
				valid = false;
			}
			else
			{
				valid = isPasswordValid();
			}

			return valid;
		}


		/**
		 * Checks that the passwords entered in the two fields match
		 */
		public boolean isPasswordValid()
		{
			// check against both the entry boxes
			boolean valid = true;

			// the setters never store null, so both values can be compared directly
			valid = password.equals(validationPassword);

			return valid;
		}


		// setter methods
		public void setUserID(int inUserID)
		{
			userId = inUserID;
			setModified(true);
		}


		public void setLoginName(String inLoginName)
		{
			loginName = inLoginName;
			setModified(true);
		}


		public void setFullName(String inFullName)
		{
			fullName = inFullName;
			setModified(true);
		}


		public void setFirstName(String inFirstName)
		{
			firstName = inFirstName;
			setModified(true);
		}


		public void setLastName(String inLastName)
		{
			lastName = inLastName;
			setModified(true);
		}


		public void setOrganization(String inOrganization)
		{
			organization = inOrganization;
			setModified(true);
		}


		public void setEmail(String inEmail)
		{
			email = inEmail;
			setModified(true);
		}


		public void setAddress(String inAddress)
		{
			address = inAddress;
			setModified(true);
		}


		public void setCity(String inCity)
		{
			city = inCity;
			setModified(true);
		}


		public void setState(String inState)
		{
			state = inState;
			setModified(true);
		}


		public void setPostalCode(String inPostalCode)
		{
			postalCode = inPostalCode;
			setModified(true);
		}


		public void setCountry(String inCountry)
		{
			country = inCountry;
			setModified(true);
		}


		public void setPhone(String inTelephone)
		{
			telephone = inTelephone;
			setModified(true);
		}


		public void setPassword(String inPassword)
		{
			// Null is stored as an empty string; isPasswordValid relies on password never being
			// null.
			if (inPassword == null)
			{
				inPassword = "";
			}
			password = inPassword;
			setModified(true);
		}


		public void setValidationPassword(String inPassword)
		{
			// Null is stored as an empty string; isPasswordValid relies on validationPassword
			// never being null.
			if (inPassword == null)
			{
				inPassword = "";
			}
			validationPassword = inPassword;
			setModified(true);
		}


		private void setShareKeys(List inKeys) throws InsightSecurityException
		{
			// The copy must be made before setShareAccess so the rights map is filled from the
			// same keys that will be shown and edited.
			shareKeys = new ArrayList(inKeys);
			// record the access rights of the share keys
			setShareAccess(shareKeys);
			// originalShareKeys keeps the caller's list, while shareKeys is a copy, so adds and
			// removes on shareKeys never change the original snapshot used to tell new keys from
			// old ones at commit time.
			originalShareKeys = inKeys;
		}


		private void setGroupKeys(List inKeys)
		{
			groupKeys = new ArrayList(inKeys);
			originalGroupKeys = inKeys;
		}


		// getter methods
		public ManagedInsightUser getManagedUser()
		{
			return user;
		}

		public int getUserID()
		{
			return userId;
		}


		public String getLoginName()
		{
			return loginName;
		}


		public String getFullName()
		{
			return fullName;
		}


		public String getFirstName()
		{
			return firstName;
		}


		public String getLastName()
		{
			return lastName;
		}


		public String getOrganization()
		{
			return organization;
		}


		public String getEmail()
		{
			return email;
		}


		public String getAddress()
		{
			return address;
		}


		public String getCity()
		{
			return city;
		}


		public String getState()
		{
			return state;
		}


		public String getPostalCode()
		{
			return postalCode;
		}


		public String getCountry()
		{
			return country;
		}


		public String getPhone()
		{
			return telephone;
		}


		public List getShareKeys()
		{
			return shareKeys;
		}


		public String getPassword()
		{
			return password;
		}


		public String getValidationPassword()
		{
			return validationPassword;
		}


		// management functions
		public void removeUserFromShare(IAuthorizationEntityKey inKey)
		{
			// remove it from the keylist
			if (shareKeys.contains(inKey))
			{
				shareKeys.remove(inKey);

				// add it to the delete list if it was one of the
				// original members
				if (originalShareKeys.contains(inKey))
				{
					deletedShareKeys.add(inKey);
				}

				// fire flag
				setModified(true);
			}
		}


		public void addUserToShare(IAuthorizationEntityKey inKey)
		{
			shareKeys.add(inKey);
			// A clone is stored so that later edits through the returned array never change the
			// shared static default.
			setShareAccess(inKey, DEFAULT_SHARE_PRIVILEDGES.clone());

			// fire flag
			setModified(true);

		}


		public List getDeletedShareKeys()
		{
			return deletedShareKeys;
		}


		public List getGroupKeys()
		{
			return groupKeys;
		}


		public void removeUserFromGroup(IAuthorizationEntityKey inKey)
		{
			// remove it from the keylist
			if (groupKeys.contains(inKey))
			{
				groupKeys.remove(inKey);

				// add it to the delete list if it was one of the
				// original members
				if (originalGroupKeys.contains(inKey))
				{
					deletedGroupKeys.add(inKey);
				}

				// fire flag
				setModified(true);
			}
		}


		public void addUserToGroup(IAuthorizationEntityKey inKey)
		{
			groupKeys.add(inKey);
			setModified(true);
		}


		public List getDeletedGroupKeys()
		{
			return deletedGroupKeys;
		}


		public boolean[] getShareAccess(IAuthorizationEntityKey inKey)
		{
			boolean[] access = (boolean[])shareAccess.get(inKey);
			// create a blank entry an return it
			if (access == null)
			{
				// A key with no recorded rights gets a fresh all-false copy, which is not stored;
				// changes made to it are lost unless setShareAccess is called with it.
				access = DEFAULT_SHARE_PRIVILEDGES.clone();
			}

			return access;
		}


		public void setShareAccess(IAuthorizationEntityKey inKey, boolean[] inAccessValues)
		{
			shareAccess.put(inKey, inAccessValues);
		}


		void setShareAccess(List inKeys) throws InsightSecurityException
		{
			// enumerate the share keys and associate their privileges with the entry
			Iterator iter = inKeys.iterator();
			while (iter.hasNext())
			{
				// Every key passed here must be a ShareAuthorizationKey or a ClassCastException is
				// thrown; a new user passes an empty list, so the loop does nothing.
				ShareAuthorizationKey currKey = (ShareAuthorizationKey)iter.next();
				// Only the first three slots are filled; slot UPDATE_INDEX stays false, matching
				// the layout of DEFAULT_SHARE_PRIVILEDGES.
				boolean[] access = new boolean[4];
				access[WRITE_INDEX] = currKey.isWrite();
				access[DELETE_INDEX] = currKey.isDelete();
				access[CREATE_INDEX] = currKey.isCreate();
				setShareAccess(currKey, access);
			}
		}


		public void terminate()
		{
			// clear the entry lists and nullify all other objects
			loginName = null;
			password = null;
			firstName = null;
			lastName = null;
			fullName = null;
			organization = null;
			email = null;
			address = null;
			city = null;
			state = null;
			postalCode = null;
			country = null;
			telephone = null;
			groupKeys.clear();
			groupKeys = null;
			originalGroupKeys = null;
			deletedGroupKeys.clear();
			deletedGroupKeys = null;
			shareKeys.clear();
			shareKeys = null;
			originalShareKeys = null;
			deletedShareKeys.clear();
			deletedShareKeys = null;
			user = null;
			shareAccess.clear();
			shareAccess = null;
		}

	}


	/**
	 * This is the inner class that is used to hold editable information for the
	 * groups. it also supports validation and will be used in the chain to save
	 * validated information back
	 */
	class GroupEditor extends EntityEditor
	{
		ManagedUserGroup group;
		String groupName;
		String displayName;
		String accessKey;
		String description;
		List userKeys;
		List deletedUserKeys;
		List originalUserKeys;


		GroupEditor(ManagedUserGroup inGroup)
		{
			// create a superclass
			super((inGroup == null));

			// sub elements for now
			if (inGroup != null)
			{
				updateFromManagedGroup(inGroup);
			}
			else
			{
				setUserKeys(new ArrayList());
				originalUserKeys = new ArrayList();
			}
			deletedUserKeys = new ArrayList();
			// Cleared after loading so the setter calls above are not treated as edits.
			setModified(false);	// make sure it stays in default state
		}


		public ManagedUserGroup getManagedUserGroup()
		{
			return group;
		}


		public String getValidationMessage()
		{
			String message = "";

			if (groupName == null || groupName.trim().equals(""))
			{
				message = CollectionManager.getDisplayResource("ACCP_VALIDATION_ERROR_GROUPNAME_BLANK");
			}
			else if (accessKey == null || accessKey.trim().equals(""))
			{
				message = CollectionManager.getDisplayResource("ACCP_VALIDATION_ERROR_ACCESSKEY_BLANK");
			}

			return message;
		}


		public boolean isValid()
		{
			return ( groupName != null && !groupName.trim().equals("") &&
					accessKey != null && !accessKey.trim().equals("") );
		}


		/**
		 * Fetches the individual fields that will be used to transfer
		 * information
		 */
		private void updateFromManagedGroup(ManagedUserGroup group)
		{
			this.group = group;
			setGroupName(group.getName());
			setAccessKey(group.getCodeKey());
			setDisplayName(group.getDisplayName());
			setDescription(group.getDescription());
			setUserKeys(group.getUserKeys());
			// Loading calls setters that each mark the editor modified, so the flag is cleared
			// once everything is copied in.
			setModified(false);	// make sure it stays in default state
		}


		void updateManagedGroup(ManagedUserGroup inGroup)
		{
			inGroup.setCodeKey(getAccessKey());
			inGroup.setDisplayName(getDisplayName());
			inGroup.setDescription(getDescription());
		}


		public String getAccessKey()
		{
			return accessKey;
		}


		public void setAccessKey(String inAccessKey)
		{
			accessKey = inAccessKey;
			setModified(true);
		}


		public String getDescription()
		{
			return description;
		}


		public void setDescription(String inDescription)
		{
			description = inDescription;
			setModified(true);
		}


		public String getDisplayName()
		{
			return displayName;
		}


		public void setDisplayName(String inDisplayName)
		{
			displayName = inDisplayName;
			setModified(true);
		}


		public String getGroupName()
		{
			return groupName;
		}


		public void setGroupName(String inGroupName)
		{
			groupName = inGroupName;
			setModified(true);
		}


		public List getUserKeys()
		{
			return userKeys;
		}


		public void setUserKeys(List inKeys)
		{
			// create internal arraylist
			userKeys = new ArrayList(inKeys);
			// As with shares, the original list is kept and a copy is edited so that added and
			// removed users can be found at commit time.
			originalUserKeys = inKeys;
			setModified(true);
		}


		public List getDeletedUserKeys()
		{
			return deletedUserKeys;
		}


		public void addUserToGroup(IAuthorizationEntityKey inKey)
		{
			userKeys.add(inKey);
			setModified(true);
		}


		public void removeUserFromGroup(IAuthorizationEntityKey inKey)
		{
			// remove it from the keylist
			if (userKeys.contains(inKey))
			{
				userKeys.remove(inKey);

				// add it to the delete list if it was one of the
				// original members
				if (originalUserKeys.contains(inKey))
				{
					deletedUserKeys.add(inKey);
				}

				// fire flag
				setModified(true);
			}
		}


		public void terminate()
		{
			groupName = null;
			displayName = null;
			accessKey = null;
			description = null;
			// Only the editable fields are cleared; the managed group and the original and deleted
			// lists are left as they are.
			userKeys.clear();
			userKeys = null;
		}
	}


	/**
	 * This is the inner class that is used to hold editable information for the
	 * shares. it also supports validation and will be used in the chain to save
	 * validated information back
	 */
	class ShareEditor extends EntityEditor
	{
		ManagedShare share;
		String shareName;
		List userKeys;
		List deletedUserKeys;
		List originalUserKeys;
		Hashtable shareAccess = new Hashtable();


		ShareEditor(ManagedShare inShare)
		{
			super((inShare == null));

			// populate sub objects
			if (inShare != null)
			{
				updateFromManagedShare(inShare);
			}
			else
			{
				userKeys = new ArrayList();
				// A new share has no original users, so every user added is sent as a new
				// association at commit.
				originalUserKeys = CoreConsts.EMPTY_LIST;
			}
			deletedUserKeys = new ArrayList();
			// Cleared after loading so the setter calls above are not treated as edits.
			setModified(false);	// make sure it stays in default state
		}


		public String getValidationMessage()
		{
			String message = "";
			if (!isValid())
			{
				message = CollectionManager.getDisplayResource("ACCP_VALIDATION_ERROR_SHARENAME_BLANK");
			}

			return message;
		}


		public boolean isValid()
		{
			return ( shareName != null && !shareName.trim().equals("") );
		}


		/**
		 * Fetches the individual fields that will be used to transfer
		 * information
		 */
		private void updateFromManagedShare(ManagedShare inShare)
		{
			share = inShare;
			setUserKeys(share.getShareAuthorizationKeys());
			setShareName(share.getShareName());
		}


		void updateManagedShare(ManagedShare inShare)
		{
			// no edited share fields are transferred back
		}


		public ManagedShare getManagedShare()
		{
			return share;
		}


		public List getUserKeys()
		{
			return userKeys;
		}


		public void setUserKeys(List inKeys)
		{
			// create internal arraylist
			userKeys = new ArrayList(inKeys);
			// originalUserKeys keeps the caller's list while userKeys is a private copy, so commit
			// can still tell which keys were present at load time.
			originalUserKeys = inKeys;

			// record the access rights carried by each key
			Iterator iter = inKeys.iterator();
			while (iter.hasNext())
			{
				// Every key passed here must be a ShareAuthorizationKey or the cast fails.
				ShareAuthorizationKey currKey = (ShareAuthorizationKey)iter.next();
				boolean[] access = new boolean[4];
				access[WRITE_INDEX] = currKey.isWrite();
				access[DELETE_INDEX] = currKey.isDelete();
				access[CREATE_INDEX] = currKey.isCreate();
				setShareAccess(currKey, access);
			}
			// The constructor resets this flag to false after loading, so only later edits count
			// as changes.
			setModified(true);
		}


		public void setShareName(String inShareName)
		{
			shareName = inShareName;
			setModified(true);
		}


		public String getShareName()
		{
			return shareName;
		}


		public List getDeletedUserKeys()
		{
			return deletedUserKeys;
		}


		public void addUserToShare(IAuthorizationEntityKey inKey)
		{
			userKeys.add(inKey);
			// need to add the selected access for the user that was added
			boolean[] access = new boolean[4];
			// Fills the three rights from the defaults by position; slot UPDATE_INDEX keeps Java's
			// default false.
			access[WRITE_INDEX] = DEFAULT_SHARE_PRIVILEDGES[0];
			access[DELETE_INDEX] = DEFAULT_SHARE_PRIVILEDGES[1];
			access[CREATE_INDEX] = DEFAULT_SHARE_PRIVILEDGES[2];
			setShareAccess(inKey, access);
			setModified(true);
		}


		public void removeUserFromShare(IAuthorizationEntityKey inKey)
		{
			// remove it from the keylist
			if (userKeys.contains(inKey))
			{
				userKeys.remove(inKey);
				shareAccess.remove(inKey);

				// add it to the delete list if it was one of the
				// original members
				if (originalUserKeys.contains(inKey))
				{
					deletedUserKeys.add(inKey);
				}

				setModified(true);
			}
		}


		public boolean[] getShareAccess(IAuthorizationEntityKey inKey)
		{
			boolean[] access = (boolean[])shareAccess.get(inKey);
			// create a blank entry an return it
			if (access == null)
			{
				// A key with no recorded rights gets a fresh all-false copy, which is not stored;
				// changes made to it are lost unless setShareAccess is called with it.
				access = DEFAULT_SHARE_PRIVILEDGES.clone();
			}

			return access;
		}


		public void setShareAccess(IAuthorizationEntityKey inKey, boolean[] inAccessValues)
		{
			shareAccess.put(inKey, inAccessValues);
		}


		void setShareAccess(List inKeys) throws InsightSecurityException
		{
			// enumerate the keys and associate the priviledges of their share with the entry
			Iterator iter = inKeys.iterator();
			while (iter.hasNext())
			{
				IAuthorizationEntityKey currKey = (IAuthorizationEntityKey)iter.next();
				// get the share using the key
				ManagedShare share = (ManagedShare)userMgr.getShare(secCH, currKey);

				// only the first ShareAuthorizationKey is used
				Iterator shrIter = share.getShareAuthorizationKeys().iterator();
				// Only the first ShareAuthorizationKey of the share is read; a share with no keys
				// leaves no entry, and getShareAccess then answers all false.
				if (shrIter.hasNext())
				{
					IShareAuthorizationKey shrKey = (IShareAuthorizationKey)shrIter.next();

					boolean[] access = new boolean[4];
					access[WRITE_INDEX] = shrKey.isWrite();
					access[DELETE_INDEX] = shrKey.isDelete();
					access[CREATE_INDEX] = shrKey.isCreate();
					setShareAccess(currKey, access);
				}
			}
		}


		public void terminate()
		{
			userKeys.clear();
			userKeys = null;
		}

	}


	/**
	 * Abstract class that serves as a base for User/ Group/ Share Editors
	 */
	abstract class EntityEditor
	{
		boolean isNew;
		boolean isModified;


		/**
		 * isNew is fixed at construction: true when no existing entity was given.
		 */
		EntityEditor(boolean inNew)
		{
			isNew = inNew;
			isModified = false;
		}


		public boolean isModified()
		{
			return isModified;
		}


		public void setModified(boolean inModified)
		{
			isModified = inModified;
		}


		public boolean isNew()
		{
			return isNew;
		}


		abstract public String getValidationMessage();


		abstract public boolean isValid();


		abstract public void terminate();
    }

}
