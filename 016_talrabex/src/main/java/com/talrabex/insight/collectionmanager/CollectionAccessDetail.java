/*
 * Backs a wizard pane that lists a collection's user groups and edits each group's name, code key
 * and profile. Activation resets the pane, loads group and profile keys from the server and
 * selects the first group. Selection, creation and the field setters share one set of fields and
 * warning ids, and each ends by firing enable events so fields match that state. Saving runs
 * through the overridden hooks confirmApplyChanges, applyChanges and processPostApply.
 * applyChanges stores the group through a short-lived InsightSmartClient connection and reloads
 * the lists, and processPostApply may move the wizard to task_switch.
 */
package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.PersonalCollectionsBasePaneModel;
import com.talrabex.insight.client.security.DefaultCallbackHandler;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.client.security.iface.SecurityCallbackHandler;
import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.LateActivator;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.model.PaneModel;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.profile.CollectionProfileKey;
import com.talrabex.insight.server.usergroup.CollectionUserGroupKey;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class CollectionAccessDetail extends PersonalCollectionsBasePaneModel
    implements CollectionConstants, LateActivator, PaneModel.MessageManager {

    /**
     * Message texts are read once, when the class loads, from the collection manager's display
     * resources.
     */
    private static final String ERROR_NAME_IN_USE = CollectionManager.getDisplayResource("COLL_ACCESS_ERROR_NAME_IN_USE");
    private static final String ERROR_MISSING_DATA = CollectionManager.getDisplayResource("COLL_ACCESS_ERROR_MISSING_DATA");
    private static final String ERROR_COMMIT_ERROR = CollectionManager.getDisplayResource("COLL_ACCESS_ERROR_COMMIT_ERROR");
    private static final String ERROR_EXCEPTION = CollectionManager.getDisplayResource("COLL_ACCESS_ERROR_EXCEPTION");
    private static final String ERROR_PROTOCOL = CollectionManager.getDisplayResource("COLL_ACCESS_ERROR_PROTOCOL");

	private static final String ACCESS_COMMIT_CHANGES = CollectionManager.getDisplayResource("COLL_ACCESS_COMMIT_CHANGES");

    //-----------------------------------------------------------------------//
	private static final String GROUP_STATE_ERROR = CollectionManager.getDisplayResource("COLL_ACCESS_GROUP_STATE");
	private static final String GROUP_STATE_ERROR_TITLE = CollectionManager.getDisplayResource("COLL_ACCESS_GROUP_STATE_TITLE");
	private static final String GROUP_SAVE_ERROR = CollectionManager.getDisplayResource("COLL_ACCESS_GROUP_SAVE_ERROR");

    //-----------------------------------------------------------------------//
	private static final String GROUP_NAME_BLANK = CollectionManager.getDisplayResource("COLL_ACCESS_GROUP_NAME_BLANK");
	private static final String GROUP_NAME_CONFLICT = CollectionManager.getDisplayResource("COLL_ACCESS_GROUP_NAME_CONFLICT");
	private static final String CODE_KEY_BLANK = CollectionManager.getDisplayResource("COLL_ACCESS_GROUP_CODEKEY_BLANK");

	private static final String COLL_ACCESS_GROUP = CollectionManager.getDisplayResource("COLL_ACCESS_GROUP");

    //-----------------------------------------------------------------------//
    protected SelectionItem[] selectedGroups = CoreConsts.EMPTY_SELECTION_ARRAY;

    /**
     * These hold the shown field values and are reset to empty strings rather than null, because
     * isModified and the setters call equals and trim on them directly.
     */
    protected String codeKey = "";
    protected String profileName = "";
    protected String groupName = "";

    //-----------------------------------------------------------------------//
    protected boolean isEditing = false;
    /**
     * isNewGroup marks a group being created that has no server key yet; resetState does not clear
     * it, and processPostApply does.
     */
    protected boolean isNewGroup = false;

    /**
     * selectedGroup is the server key of the group being edited, or null for a new group until
     * applyChanges builds one.
     */
    protected CollectionUserGroupKey selectedGroup = null;
    protected CollectionProfileKey selectedProfile = null;

    //-----------------------------------------------------------------------//
    protected List groupList = CoreConsts.EMPTY_LIST;
    protected List profileList = CoreConsts.EMPTY_LIST;

    protected String[] groupNames = CoreConsts.EMPTY_STRING_ARRAY;
    protected String[] profileNames = CoreConsts.EMPTY_STRING_ARRAY;
    /**
     * This is what the profile combo shows: empty until a group is selected or created, then
     * profileNames.
     */
    protected String[] profileDisplayList = CoreConsts.EMPTY_STRING_ARRAY;

    //-----------------------------------------------------------------------//
    protected int collectionID = -1;
    protected InsightUserManager userMgr = InsightUserManager.getInstance();
    protected SecurityCallbackHandler secCH = new DefaultCallbackHandler(null, null);

    //-----------------------------------------------------------------------//
    protected int codeKeyMsg = Integer.MIN_VALUE;
    protected int groupNameMsg = Integer.MIN_VALUE;
    protected int groupConflictMsg = Integer.MIN_VALUE;

    /**
     * abandonChanges records a yes to the abandon prompt and applyChange a yes to the commit
     * prompt, and processPostApply reads and clears both. showPrompt is false only while
     * onGroupSelected applies changes it has already confirmed.
     */
    protected boolean abandonChanges = false;
    protected boolean showPrompt = true;
    protected boolean applyChange = false;

    //-----------------------------------------------------------------------//
    /**
    *
    * Constructor CollectionAccessDetail ...
    *
    * @param uiNode - UINode
    * @param params - CollectionParameters
    *
    */
    public CollectionAccessDetail(UINode uiNode, CollectionParameters params)
    {
        super(uiNode, params);
    }

    //					OPERATIONS
    //-----------------------------------------------------------------------//
    /**
    *
    */
    protected void buildGroupList()
    {
        // Group names are copied by position, then the profile list is rebuilt so both stay
        // current after a save.
        groupList = constructGroupList();

        groupNames = new String[groupList.size()];

        Iterator it = groupList.iterator();

        // The loop is bounded by the list size and advances the iterator once per pass, keeping
        // the index and the element in step.
        for(int i = 0; i < groupList.size(); i++)
        {
            CollectionUserGroupKey ckey = (CollectionUserGroupKey)it.next();
            groupNames[i] = ckey.getName();
        }

        buildProfileList();
    }

    /**
    *
    */
    protected void buildProfileList()
    {
       profileList = getProfileList();
       profileNames = new String[profileList.size()];

       Iterator pIt = profileList.iterator();
       for(int j = 0; j < profileList.size(); j++)
       {
           CollectionProfileKey profileKey = (CollectionProfileKey)pIt.next();
           profileNames[j] = profileKey.getDisplayName();
       }
    }

    /**
    *
    * Method hasEditError ...
    *
    * @return boolean
    *
    */
    protected boolean hasEditError()
    {
        // Any posted warning (blank code key, blank name or name conflict) counts as an error and
        // keeps the apply button disabled.
        if(codeKeyMsg != Integer.MIN_VALUE
						|| groupNameMsg != Integer.MIN_VALUE
				    || groupConflictMsg != Integer.MIN_VALUE)
        {
            return true;
        }
        else
        {
            return false;
        }

	}

    //						IW EVENTS
    //-----------------------------------------------------------------------//
    /**
    *
    * Method onGroupSelected ...
    *
    * @param base - IWEventBase
    *
    * @throws InsightWizardException
    *
    */
    public void onGroupSelected(IWEventBase base) throws InsightWizardException
    {
        // Don't commit anything on a list adjusting event. Catch the final event when the user takes final action.
        if(((IWSelectEvent)base).getValueIsAdjusting()) {
						return;
			}

        if (isModified())
        {
            int answer;

						boolean hasCodeKey = codeKey != null && !codeKey.trim().equals("");

						// If no code key has been entered, any changes in this pane have been 
						// unintentional. Warn the user and abandon them.
						if(!hasCodeKey) {
							getUINode().getUIManager().showMessageDialog(CANCEL_EDIT_ABANDON, CANCEL_PROMPT_TITLE, JOptionPane.ERROR_MESSAGE);

							answer = JOptionPane.CANCEL_OPTION;
						// Otherwise, the user is trying to reconcile the state of an existing
						// group with changes made here - ask whether they want to commit.
						} else {
	            answer = getUINode().getUIManager().showConfirmDialog(ACCESS_COMMIT_CHANGES, CANCEL_PROMPT_TITLE
	                  , JOptionPane.YES_NO_OPTION);
						}

            if (answer == JOptionPane.YES_OPTION)
            {

								// Prompting is turned off around this call because the user has
								// just said yes, so confirmApplyChanges returns true without
								// asking again.
								showPrompt = false;
                applyChanges();
								showPrompt = true;
								applyChange = true;
            }
        }

        // The event's selection replaces the old one; an empty selection gives a blank group name,
        // which ends editing and resets the pane.
        selectedGroups = (SelectionItem[])((IWSelectEvent)base).getSelectedObjects().toArray(CoreConsts.EMPTY_SELECTION_ARRAY);

        groupName = selectedGroups.length == 0 ? "" : (String)(selectedGroups[0]).getListObject();

        isEditing = !groupName.equals("");
        // Cleared after any commit, so the group loaded next starts unmodified.
        isModified = false;

        if(isEditing)
        {
            // A linear search by exact name; a match loads its profile and code key into the
            // fields, and when nothing matches these fields are left as they were.
            Iterator groupIt = groupList.iterator();
            while(groupIt.hasNext())
            {
                CollectionUserGroupKey gKey = (CollectionUserGroupKey)groupIt.next();
                if(gKey.getName().equals(groupName))
                {
                    isNewGroup = false;
                    selectedGroup = gKey;
                    selectedProfile = gKey.getProfile();
                    profileName = gKey.getProfile().getDisplayName();
                    codeKey = gKey.getCodeKey();

                    // starting with a clean slate
                    codeKeyMsg = clearMessage(codeKeyMsg);
                    groupNameMsg = clearMessage(groupNameMsg);
                    groupConflictMsg = clearMessage(groupConflictMsg);

                    // The combo gets its entries only once a group is loaded, so it stays empty
                    // while nothing is selected.
                    profileDisplayList = profileNames;

                    break;
                }
            }
        }
        else
        {
            resetState();
        }

        updateGroupButtonStates();
		}

    /**
    *
    * Method onGroupCreate ...
    *
    * @param base - IWEventBase
    *
    * @throws InsightWizardException
    *
    */
    public void onGroupCreate(IWEventBase base) throws InsightWizardException
    {
				if(isModified()){
						// Pending edits go through the normal apply path before the fields are
						// cleared for the new group.
						onApply(base);
				}
        resetState();

        isEditing = true;
        isNewGroup = true;
				// setCodeKey below recomputes this field from isModified(), which is false while
				// the new group's name and code key are both blank.
				isModified = true;

        profileDisplayList = profileNames;

        // Going through the setters rather than the fields lets them post the blank code key and
        // blank name warnings, which hold apply disabled until both are filled.
        setCodeKey("");
        setGroupName("");

        // The first profile is the default; profileNames and profileList share their order, so
        // index 0 matches in both. With no profiles this throws ArrayIndexOutOfBoundsException.
        profileName = profileNames[0];
        selectedProfile = (CollectionProfileKey)profileList.get(0);

        updateGroupButtonStates();
    }

		protected boolean confirmApplyChanges() {
			if(showPrompt) {
				if(isModified() && codeKey == null || codeKey.trim().equals("")) {
					// A yes to abandoning is stored for processPostApply and also returned as the
					// confirmation.
					abandonChanges = getUINode().getUIManager().showConfirmDialog(CANCEL_EDIT_ABANDON, COLL_ACCESS_GROUP
						, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;

					return abandonChanges;
				} else {
					// Otherwise the base-class prompt decides, and its answer is kept in
					// applyChange for processPostApply.
					applyChange = super.confirmApplyChanges();
					return applyChange;
				}

			} else {

				// With prompting off, the caller has already confirmed.
				return true;
			}
		}

		public void onApply(IWEventBase base) throws InsightWizardException {
			super.onApply(base);
			// Enable states are refreshed after the apply hooks have reset or restored the fields.
			updateGroupButtonStates();
		}

		protected void processPostApply(IWEventBase base) throws InsightWizardException {
			super.processPostApply(base);

			// For an existing group, the wizard moves to task_switch when the user abandoned or
			// declined and nothing is still modified; for a new group only an abandon moves it.
			// Both flags are cleared whenever it moves.
			if(!isNewGroup) {
					if((abandonChanges || !applyChange) && !isModified()) {
							abandonChanges = false;
							applyChange = false;
							getUINode().getUIManager().getWizard().getNavigationMap().gotoTask("task_switch");
					}

			} else {
					if(abandonChanges) {
							abandonChanges = false;
							applyChange = false;

							getUINode().getUIManager().getWizard().getNavigationMap().gotoTask("task_switch");
					}
			}

			// Cleared on every path, so after any apply the pane treats its group as existing.
			isNewGroup = false;
		}

		protected boolean applyChanges() {
        // Returns false when the base class refuses or the code key is blank; otherwise it returns
        // true even when the save fails, since that failure is shown in a dialog instead.
        if(!super.applyChanges()) {
						isNewGroup = false;
            return false;

				} else if(codeKey != null && !codeKey.equals("")) {

            if(selectedGroup == null) {
                // A new group has no key yet, so one is made from the collection's unique ID, the
                // trimmed name and the code key.
                selectedGroup = new CollectionUserGroupKey(
                    getCollectionBuildingObject().getTCI().getUniqueCollectionID()
                    , groupName.trim(), codeKey);
            }

            //specifying the update profile structure...
            if(selectedGroup.getProfile() == null
                || (selectedGroup.getProfile().getProfileID() != selectedProfile.getProfileID()))
            {
                // The profile is replaced only when it is missing or its profile ID differs, so
                // profiles are compared by ID, not by object.
                selectedGroup.setProfile(selectedProfile);
            }

            if((selectedGroup.getCodeKey() == null) || (!selectedGroup.getCodeKey().equals(codeKey)))
            {
                // The code key is set only when it is missing or differs from the typed value.
                selectedGroup.setCodeKey(codeKey);
            }

            if(selectedGroup.isSaveable()) {
								// Name, code key and profile are captured before resetState clears
								// the fields, so a successful save can put them back.
								String name = selectedGroup.getName();
								String key = selectedGroup.getCodeKey();
								CollectionProfileKey profile = selectedGroup.getProfile();

                int result = saveGroup(selectedGroup);
                String msgStr = "";

								// 0 and any code not listed leave msgStr empty and are handled as
								// success; -1 when there is no connection is reported as a failed commit.
								switch(result)
								{
								case -1://NO CONNECTION
									msgStr = ERROR_COMMIT_ERROR;
									break;
								case 1://NAME IN USE
									msgStr = ERROR_NAME_IN_USE;
									break;
								case 2://MISSING DATA

									msgStr = ERROR_MISSING_DATA;
									break;
								case 3://COMMIT FAILED
									msgStr = ERROR_COMMIT_ERROR;
									break;
								case 4://EXCEPTION

									msgStr = ERROR_EXCEPTION;
									break;
								case 5://PROTOCOL
									msgStr = ERROR_PROTOCOL;
									break;
								}

								// After the save the pane is reset; on success (empty msgStr) the
								// saved values are restored so the pane keeps showing the group,
								// while selectedGroup stays null.
								resetState();
								if(msgStr.equals("")) {
										groupName = name;
										codeKey = key;
										profileName = profile.getDisplayName();
										selectedProfile = profile;

										profileDisplayList = profileNames;
							  }

                // Reloading refreshes groupNames from the server for the conflict check and the
                // list.
                buildGroupList();

								if(!msgStr.equals("")) {
									  // A failed save still leaves the pane reset, with the lists
									  // reloaded.
									  getUINode().getUIManager().showMessageDialog(GROUP_SAVE_ERROR, msgStr, JOptionPane.ERROR_MESSAGE);
								}
								return true;
            } else {
								// An unsaveable key is reported, yet true is returned, so the
								// apply is treated as handled.
								getUINode().getUIManager().showMessageDialog(GROUP_STATE_ERROR, GROUP_STATE_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);

								return true;
						}

        } else {
            return false;
				}
    }

    //						PROPERTY RETURN METHODS
    //-----------------------------------------------------------------------//
    /**
    *
    * Method getGroupList ...
    *
    * @return List
    *
    */
    public List getGroupList()
    {
        // Builds the list from the loaded names, passing the trimmed current name along with them.
        return convertArrayToListElements(groupNames, (groupName.trim()));
    }

    /**
    * Returns a value to set in the field
    */
    public String getGroupName() throws InsightWizardException
    {
        return groupName;
    }

    /**
    *
    * Method setGroupName ...
    *
    * @param name - String
    *
    * @throws InsightWizardException
    *
    */
    public void setGroupName(String name) throws InsightWizardException
    {
        groupName = name;

        // Each warning is posted only if it is not already shown. A blank name leaves a conflict
        // warning in place and a conflict leaves a blank warning in place; only a valid name
        // clears both.
        if(groupName.trim().equals("")) // if name is blank
        {
            if(groupNameMsg == Integer.MIN_VALUE)
            {
                groupNameMsg = showWarningStatus(GROUP_NAME_BLANK);
            }
        }
        else if(checkNameForConflict(name))
        {
            if(groupConflictMsg == Integer.MIN_VALUE)
            {
                groupConflictMsg = showWarningStatus(GROUP_NAME_CONFLICT);
            }
        }
        else // it's good
        {
            groupNameMsg = clearMessage(groupNameMsg);
            groupConflictMsg = clearMessage(groupConflictMsg);
        }

        updateGroupButtonStates();
    }

    protected boolean checkNameForConflict(String name)
    {
        // Compares the trimmed name exactly against each loaded name, so " Staff " conflicts with
        // "Staff" but "staff" does not.
        for(int i = 0; i < groupNames.length; i++)
        {
            if(name.trim().equals(groupNames[i]))
            {
                return true;
            }
        }

        return false;
    }

    public boolean isModified()
    {
        // A new group counts as modified once its name or code key is non-empty. An existing group
        // counts as modified when its profile display name or code key differs from the stored
        // key, and its name is not compared because the name field is enabled only while
        // selectedGroup is null.
        if(isNewGroup)
        {
            return (!groupName.equals("") || !codeKey.equals(""));
        }
        else if(selectedGroup != null)
        {
            return (!selectedGroup.getProfile().getDisplayName().equals(profileName) || !selectedGroup.getCodeKey().equals(codeKey));
        }
        else
        {
            return false;
        }
    }

    /**
    *
    * Method getProfileName ...
    *
    * @return List
    *
    */
    public List getProfileName()
    {
        return convertArrayToListElements(profileDisplayList, profileName);
    }

    /**
    *
    * Method setProfileName ...
    *
    * @param item - SelectionItem
    *
    * @throws InsightWizardException
    *
    */
    public void setProfileName(SelectionItem item) throws InsightWizardException
    {
        // The chosen display name is matched back to a profile key; the first key with that name
        // wins, and with no match selectedProfile keeps its previous value.
        profileName = (String)item.getListObject();

        Iterator it = profileList.iterator();
        while(it.hasNext())
        {
            CollectionProfileKey ckey = (CollectionProfileKey)it.next();
            if(ckey.getDisplayName().equals(profileName))
            {
                selectedProfile = ckey;
                break;
            }
        }

    	// The field mirrors the computed state, so choosing the original profile again clears the
    	// modified flag.
    	isModified = isModified();

        updateGroupButtonStates();
    }

    protected void updateGroupButtonStates() throws InsightWizardException
    {
        // This runs at the end of the event handlers and of the name, profile and code key
        // setters, then refreshes the UI.
        fireEnableEditFields();
        fireEnableGroupNameField();

        refreshUI();
    }

    protected void fireEnableEditFields()
    {
        // Edit fields are open while a group is selected or one is being created.
        createAndFireEnableEvent(
            "event_enable_edit_fields"
            , (isEditing || isNewGroup));
    }

    protected void fireEnableGroupNameField()
    {
        // Only a group with no server key yet, meaning a new one, can have its name typed.
        createAndFireEnableEvent("event_field_group_name", selectedGroup == null && isEditing);
    }

    protected void fireEnableCreateButton()
    {
        createAndFireEnableEvent("event_btn_group_create", (selectedGroups.length == 0));
    }

    protected void fireEnableApplyButton()
    {
        // Apply needs a change and no posted warning.
        createAndFireEnableEvent("event_btn_apply", (isModified && !hasEditError()));
    }

    /**
    *
    * Method getCodeKey ...
    *
    * @return String
    *
    */
    public String getCodeKey()
    {
        return codeKey;
    }

    /**
    *
    * Method setCodeKey ...
    *
    * @param code - String
    *
    * @throws InsightWizardException
    *
    */
    public void setCodeKey(String code) throws InsightWizardException
    {
        codeKey = code;
        // isModified is recomputed before the warning check. A key that is blank after trimming
        // posts CODE_KEY_BLANK once, and a non-blank key clears it.
        isModified = isModified();

        if(codeKey.trim().equals(""))
        {
            if(codeKeyMsg == Integer.MIN_VALUE)
            {
                codeKeyMsg = showWarningStatus(CODE_KEY_BLANK);
            }
        }
        else
        {
            codeKeyMsg = clearMessage(codeKeyMsg);
        }

        updateGroupButtonStates();
    }

    /**
    *
    * Method getSelectedGroups ...
    *
    * @return SelectionItem[]
    *
    */
    public SelectionItem[] getSelectedGroups()
    {
        return selectedGroups;
    }

    /**
    *
    * Method setSelectedGroups ...
    *
    * @param groups - SelectionItem[]
    *
    */
    public void setSelectedGroups(SelectionItem[] groups)
    {
        selectedGroups = groups;
    }

    //						ACTIVATOR OPERATIONS
    //-----------------------------------------------------------------------//
    /**
    *
    * Method onActivate ...
    *
    * @param base - IWEventBase
    *
    * @throws InsightWizardException
    *
    */
    public void onActivate(IWEventBase base) throws InsightWizardException
    {
				// Each activation starts from a reset pane and freshly fetched server lists.
				super.onActivate(base);

        resetState();
        buildGroupList();

        // resetState has just blanked groupName, so this runs whenever at least one group exists
        // and selects the first one through a select event built here.
        if((groupName == null || groupName.trim().equals("")) && groupNames.length > 0)
        {
            groupName = groupNames[0];

            try
            {
                IWSelectEvent e = (IWSelectEvent)createEvent(15,"event_group_select");
                e.setSelectedObjects(Arrays.asList(new SelectionItem[] {new SelectionItem(groupName, true)}));

                onGroupSelected(e);
            }
            catch(InsightWizardException ex)
            {
                // A failure while selecting is logged rather than rethrown, so activation still
                // finishes updating the buttons.
                logException("cmm_access", ex);
            }
        }
        updateGroupButtonStates();
    }

    /**
    *
    * Method resetState ...
    *
    */
    protected void resetState()
    {
        // Returns the pane to its no-selection state, leaving isNewGroup, selectedGroups and the
        // loaded lists as they are.
        codeKey = "";
        profileName = "";
        groupName = "";

        isEditing = false;
        isModified = false;

        selectedGroup = null;
        selectedProfile = null;

        profileDisplayList = CoreConsts.EMPTY_STRING_ARRAY;

        codeKeyMsg = clearMessage(codeKeyMsg);
        groupNameMsg = clearMessage(groupNameMsg);
        groupConflictMsg = clearMessage(groupConflictMsg);

        clearStatus();
    }

    public void onLateActivate(IWEventBase base) throws InsightWizardException
    {
        updateGroupButtonStates();
    }


    //						CONSTRUCTION
    //-----------------------------------------------------------------------//
    /**
    *
    * Method constructGroupList ...
    *
    * @return List
    *
    */
    protected List constructGroupList()
    {
        // A client is opened for each call and closed after the fetch; with no collection info or
        // a bad connection the shared empty list is returned.
        TrinityCollectionInfo tci = getCollectionBuildingObject().getTCI();

        if(tci != null)
        {
            InsightSmartClient client = new InsightSmartClient(tci);
            if(client.isConnectionGood(tci))
            {
                List list = client.getCollectionUserGroupKeyList(tci.getUserCollection());
                client.closeConnections();

                return list;
            }
        }

        return CoreConsts.EMPTY_LIST;
    }

    /**
    *
    * Method getProfileList ...
    *
    * @return List
    *
    */
    protected List getProfileList()
    {
        // This works the same way as constructGroupList, but for the collection's profile keys.
        TrinityCollectionInfo tci = getCollectionBuildingObject().getTCI();

        if(tci != null)
        {
            InsightSmartClient client = new InsightSmartClient(tci);
            if(client.isConnectionGood(tci))
            {
                List list = client.getCollectionProfileKeyList(tci.getUserCollection());

                client.closeConnections();

                return list;
            }
        }

        return CoreConsts.EMPTY_LIST;
    }

	protected int saveGroup(CollectionUserGroupKey key)
	{
		// Returns the server's status code, or -1 when there is no collection info or no good
		// connection, and applyChanges maps these codes to messages.
		TrinityCollectionInfo tci = getCollectionBuildingObject().getTCI();

		if(tci != null) {
				InsightSmartClient client = new InsightSmartClient(tci);

				if(client.isConnectionGood(tci)) {
						int success = client.saveCollectionUserGroupKey(key);

						client.closeConnections();

						return success;
				}
		}

		return -1;
	}

}
