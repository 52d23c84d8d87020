package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.LateActivator;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.iface.WizardPane;
import com.talrabex.insight.core.insightwizard.gui.swing.InsightWizardMainWindow;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardIF;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;

import java.util.Set;

/**
  * Gui model for the properties table and the collection name/description text fields.
  *
**/

public class PersonalCollectionsPropertiesModel extends PersonalCollectionsBasePaneModel
		implements PersonalCollectionsConsts, WizardPane, LateActivator
{


    protected String collectionName = "";
	protected String collectionDescription = "";
	protected String collectionGroup = "";

	protected int publicPerms = 0;
	protected int groupPerms = 0;

	// Event that enables collection name when in creation mode,
	// dislables otherwise.
	private static final String COLLNAME_ENABLE_EVENT = "event_cname_enable";

	/**
	 * Bit flags for the group and public permission masks; for example 3 means read plus write.
	 */
	protected static final int PC_PRIV_READ   = 1;
	protected static final int PC_PRIV_WRITE  = 2;
	protected static final int PC_PRIV_DELETE = 4;

  	public PersonalCollectionsPropertiesModel(UINode uiNode, CollectionParameters params)
	{
		super(uiNode, params);
	}

	/**
	  *	Return the collection name.
	**/
	public String getCollectionName()
		throws InsightWizardException
	{
		return (collectionName);
	}

    public void onLateActivate(IWEventBase event) throws InsightWizardException {
        // Resets the dirty flag so that loading stored values does not count as an edit.
        isModified = false;

        // Get the last saved permissions
        CollectionBuildingObject cbo = getCollectionBuildingObject();
        TrinityCollectionInfo tci = cbo.getTCI();
        if (tci != null) {
            // With no collection info, the previous field values are kept, which start as zero
            // (owner only).
            publicPerms = tci.getPcNonUsrGrpMemberPrivs();
            groupPerms = tci.getPcUsrGrpMemberPrivs();
            // A group name is kept only for personal collections; otherwise it is blank.
            collectionGroup = tci.isPersonalCollection() ? tci.getPcOwnerSessionGroupName() : "";
        }

        // Null name and description become empty strings, because later code calls equals and trim
        // on them.
        collectionName = getCollectionBuildingObject().getCollectionName();
        if (collectionName == null) {
            collectionName = "";
        }

        collectionDescription = getCollectionBuildingObject().getDescription();
        if (collectionDescription == null){
            collectionDescription = "";
        }

        // Enable/disable the save menu item.
        setValid(isValid());
        // Save is offered only for modified collections that are not temporary.
        fireMenuEnableEvent("f_save",
            getCollectionBuildingObject().isModified() && !getCollectionBuildingObject().isTemporary());

        // Enable/disable the name-field, it should be enabled only if creating a new collection.
        createAndFireEnableEvent(COLLNAME_ENABLE_EVENT, !getCollectionParameters().isEditMode());

        // Must run after the permissions are loaded, since it reads groupPerms and publicPerms.
        setCollectionAccessStates();
    }

    /**
     * Register for the next and previous events.
     */
    public void onActivate(IWEventBase event) throws InsightWizardException {
        super.onActivate(event);
        listenOnEvent("event_proxy_next", "onNext");
        listenOnEvent("event_proxy_prev", "onPrevious");

        // Reloads the permissions on every activation, overwriting any unsaved radio choices.
        TrinityCollectionInfo tci = getCollectionBuildingObject().getTCI();
        if (tci != null) {
            groupPerms = tci.getPcUsrGrpMemberPrivs();
            publicPerms = tci.getPcNonUsrGrpMemberPrivs();
        }

    }

    public void onDeactivate(IWEventBase event) throws InsightWizardException {
        super.onDeactivate(event);
        deregisterEvent("event_proxy_next");
        deregisterEvent("event_proxy_prev");
    }

    /**
     * Enables or disables access rights components according to the selected radio buttons.
     */
    protected void setCollectionAccessStates() {
        CollectionBuildingObject cbo = getCollectionBuildingObject();
        TrinityCollectionInfo tci = cbo.getTCI();
        if ( tci != null) {
            boolean groupRead = (groupPerms & PC_PRIV_READ) == PC_PRIV_READ;
            boolean worldRead = (publicPerms & PC_PRIV_READ) == PC_PRIV_READ;

            if ( tci.isPersonalCollection() ) {
                // Only enable these if the user is the owner
                boolean pcEditable = (tci.getPcOwner().getUserID() == Insight.getInsightUser().getUserID());
                createAndFireEnableEvent("event_ena_perms", pcEditable);

                // A non-owner gets the edit controls disabled whatever the read bits say.
                if ( pcEditable == false ) {
                    worldRead = false;
                    groupRead = false;
                }
            }

            createAndFireEnableEvent("event_ena_group_edit", groupRead);
            createAndFireEnableEvent("event_ena_world_edit", worldRead);
            refreshUI();
        }
    }

    /*
     * Save the collection name when it changes.
     */
 	public void setCollectionName(String name)
		throws InsightWizardException
	{
		// The name is stored trimmed, so whitespace alone leaves it empty and therefore invalid. A
		// null name throws here.
		isModified = isModified || !collectionName.equals(name.trim());
		collectionName = name.trim();
		// Update the wizard title to mirror changes
		setTitle();

		// This will fire an enable next button as the session is valid.
		setValid(isValid());
	}

	/*
	 * Update the wizards title to reflect the collection name.
	 */
    protected void setTitle()
    	throws InsightWizardException
	{
		InsightWizardIF wizard = getUINode().getUIManager().getWizard();
		InsightWizardMainWindow mainWin = wizard.getMainWizardWindow();

		mainWin.setTitlePrefix(getCollectionTitle());
		String template = "";
		if (getCollectionBuildingObject().getCollectionTemplate() != null) {
			template = getCollectionBuildingObject().getCollectionTemplate().getTemplateName();
		}
		mainWin.setTitle(wizard.getApplicationTitle(), template);
	}


	/*
	 * Return the collection title to update the wizards title bar.
	 */
	protected String getCollectionTitle()
	{
		return (collectionName);
	}

    /**
     * @return the collection description.
     */
	public String getCollectionDescription()
	{
		return collectionDescription;
	}

    /**
     * @return the collection group.
     */
	public String getCollectionGroup() {
		return collectionGroup;
	}


    /*
     * Save the collection description when it changes.
     */
	public void setCollectionDescription(String desc)
		throws InsightWizardException
	{
		// The description is compared and stored untrimmed; it is trimmed only in applyChanges.
		isModified = isModified || !collectionDescription.equals(desc);
		collectionDescription = desc;

		// This will fire an enable next button as the session is valid.
		setValid(isValid());
	}

	/**
	  * The properties are valid once a collection name has been
	  * entered.
	**/
	public boolean isValid()
	{
		return (!collectionName.equals(""));
	}

	/**
	 * Adds a message describing the problem to the status bar if session is not valid.
	 */
	public void setValid(boolean valid)
		throws InsightWizardException
	{
        super.setValid(valid);
        // When invalid, a blank name shows a hint; any other name is reported as already used.
        boolean origValid = valid;

        // Only enable next button in create mode.
        if (!getCollectionParameters().isEditMode())
        {
            // In edit mode the next button is left as it is.
            fireNextButtonEnableEvent(valid);
        }

        if (!origValid)
        {
            if (collectionName.equals("")) {
                // never entered name
                showInfoStatus("pcm:MSG_INFO_ENTER_COLLECTION_NAME");
            } else {
                // name must be unique
                showErrorStatus("pcm:MSG_ERROR_COLLECTION_NAME_USED");
            }
        } else {
            clearStatus();
        }
	}

	public Boolean getOwnerRead() {
		boolean groupRead = isSet(groupPerms, PC_PRIV_READ);
		boolean worldRead = isSet(publicPerms, PC_PRIV_READ);
		// Owner-only read means neither the group nor the public has read.
		boolean z = !groupRead && !worldRead;
		return (new Boolean(z));
	}

	public void setOwnerRead(Boolean read) {
		// Only a true value acts, so the Boolean unboxing throws on null. A false does nothing,
		// because a radio group deselects by selecting another button.
		if (read) {
			isModified = true;

			// Clear down the flags
			groupPerms = clearBit(groupPerms, PC_PRIV_READ);
			// Clearing read also clears write, so no one can write without being able to read.
			groupPerms = clearBit(groupPerms, PC_PRIV_WRITE);

			publicPerms = clearBit(publicPerms, PC_PRIV_READ);
			publicPerms = clearBit(publicPerms, PC_PRIV_WRITE);
			setCollectionAccessStates();
		}
	}

    protected int setBit(int flag, int bit) {
    	return flag | bit;
	}

    protected boolean isSet(int flag, int bit) {
    	return ((flag & bit) == bit);
	}

    protected int clearBit(int flag, int bit) {
    	return flag & ~bit;
	}

    public Boolean getGroupRead() {
        return new Boolean(isSet(groupPerms, PC_PRIV_READ));
	}
	public void setGroupRead(Boolean read) {
		if (read) {
			isModified = true;
			groupPerms = setBit(groupPerms, PC_PRIV_READ);
			// Group read withdraws every public permission, so access stays nested: public is a
			// subset of group.
			publicPerms = clearBit(publicPerms, PC_PRIV_READ);
			publicPerms = clearBit(publicPerms, PC_PRIV_WRITE);
			setCollectionAccessStates();
		}
	}

	public Boolean getWorldRead() {
		return (new Boolean(isSet(publicPerms, PC_PRIV_READ)));
	}
	public void setWorldRead(Boolean read) {
		if (read) {
			isModified = true;
			// Public read implies group read; for example group 0 and public 0 become 1 and 1.
			groupPerms = setBit(groupPerms, PC_PRIV_READ);
			publicPerms = setBit(publicPerms, PC_PRIV_READ);
			setCollectionAccessStates();
		}
	}

	public Boolean getOwnerEdit() {
		Boolean grp   = getGroupEdit();
		Boolean world = getWorldEdit();
		boolean eval  = !grp.booleanValue() && !world.booleanValue();
		return (new Boolean(eval));
	}
	public void setOwnerEdit(Boolean edit) {
		if (edit) {
			isModified = true;
			// Only write is removed here; the read bits stay.
			groupPerms = clearBit(groupPerms, PC_PRIV_WRITE);
			publicPerms = clearBit(publicPerms, PC_PRIV_WRITE);
			setCollectionAccessStates();
		}
	}

	public Boolean getGroupEdit() {
		return (new Boolean(isSet(groupPerms, PC_PRIV_WRITE)));
	}
	public void setGroupEdit(Boolean edit) {
		if (edit) {
			isModified = true;

			// Grant write to the group
			groupPerms = setBit(groupPerms, PC_PRIV_WRITE);

			// Clear write from world
			publicPerms = clearBit(publicPerms, PC_PRIV_WRITE);
			setCollectionAccessStates();
		}
	}

	public Boolean getWorldEdit() {
		return (new Boolean(isSet(publicPerms, PC_PRIV_WRITE)));
	}
	public void setWorldEdit(Boolean edit) {
		if (edit) {
			isModified = true;
			// Public write also grants group write, keeping the public mask a subset of the group
			// mask.
			groupPerms = setBit(groupPerms, PC_PRIV_WRITE);

			// Grant write to the world
			publicPerms = setBit(publicPerms, PC_PRIV_WRITE);
			setCollectionAccessStates();
		}
	}

  	/**
	  * Performs validation of collection name prior to
	  * propogating the wizard forward.
	**/
    public boolean preEventNotification(IWEventBase event)
    {
		// Check super model for custom validation
		if (!super.preEventNotification(event)) {
			return (false);
		}

		// only a new collection is named here (the field is off in edit mode)
		if (event.getEventID().equals("event_next") && getCollectionBuildingObject().isTemporary()) {
			// Verify that the name is not already being used
	    	CollectionBuildingManager cbm = params.getCollectionBuildingManager();
	    	String errorMessage = null;
			try{
				// Two checks: the name must be unique among collections and must not match a
				// server standard name. The standard-name check is a lowercase comparison, so it
				// is not case sensitive.
				if (cbm.isCollectionNameUnique(collectionName)) {
					// Check against all existing standard names
					Set names = cbm.getServerStandardNames(params.getCollectionBuildingObject(), false, true);
					if (!names.contains(collectionName.toLowerCase())) {
						// Collection name is unique, move on
						applyChanges();
						return (true);
					} else {
						// Collection name conflicts
						errorMessage = "pcm:MSG_ERROR_COLLECTION_STANDARDS_LOOKUP_CONFLICT";
					}
				} else {
					//  User defined collection name is not unique
					errorMessage = "pcm:MSG_ERROR_COLLECTION_NAME_USED";
				}
			} catch (Exception exc){
				// A server error blocks navigation just like a name conflict.
				errorMessage = "pcm:MSG_ERROR_SERVER_COMM_VALIDATE";
			}

			// prevent wizard forward movement
			try {
				// super.setValid is used so the overriding setValid does not replace this error
				// with its own status message.
				super.setValid(false);
				fireNextButtonEnableEvent(false);
				showErrorStatus(errorMessage);
			} catch (InsightWizardException exc) {
			}

			return (false);
		}

		return (true);
 	}

	/**
	  * Override the default applyChanges() method to grab the name,
	  * permissions and description from the wizard-generated GUI and
	  * apply them to the collection building object.
	**/
	protected boolean applyChanges()
	{
		if (super.applyChanges()) {
			CollectionBuildingObject cbo = getCollectionBuildingObject();
			// Only temporary collections take the name; an existing collection keeps its stored
			// name.
			if (cbo.isTemporary()) {
				// Temporary collections take the chosen collection name.
				cbo.setCollectionName(collectionName);
			}

  			cbo.setPCPublicReadable(isSet(publicPerms, PC_PRIV_READ));
  			cbo.setPCPublicWritable(isSet(publicPerms, PC_PRIV_WRITE));

            // Set group privileges for group members
            cbo.setUserGroupReadable(isSet(groupPerms, PC_PRIV_READ));
            cbo.setUserGroupWritable(isSet(groupPerms, PC_PRIV_WRITE));

			cbo.setDescription(collectionDescription == null ? "" : collectionDescription.trim());
			// Must run before isModified is reset, since the save state depends on it.
			fireMenuEnableEvent("f_save", isModified && !cbo.isTemporary());

			isModified = false;

			return (true);
		}

		return (false);
	}

	protected void processPostApply(IWEventBase event)
			throws InsightWizardException
	{
		super.processPostApply(event);
	}
}
