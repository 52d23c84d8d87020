package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.client.pcm.editor.EditorView;
import com.talrabex.insight.client.pcm.editor.SelectedEntityList;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWFilePickEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.LateActivator;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.model.PaneModel;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingTemplate;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;

import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

public abstract class PersonalCollectionsBasePaneModel extends PaneModel
	implements PersonalCollectionsConsts, LateActivator
{
    /**
     * Unused within this class.
     */
    private static final String COLLPROPS_APPLY_EVENT = "event_btn_collprops_apply";

    protected static final String CANCEL_PROMPT_TITLE = PersonalCollectionsWizard.getDisplayResource("CANCEL_CONFIRM_TITLE");
    protected static final String CANCEL_PROMPT = PersonalCollectionsWizard.getDisplayResource("CANCEL_CONFIRM_PROMPT");
    protected static final String CANCEL_EDIT_ABANDON = PersonalCollectionsWizard.getDisplayResource("CANCEL_CONFIRM_ABANDON");
    protected static final String APPLY_PROMPT_TITLE = PersonalCollectionsWizard.getDisplayResource("APPLY_PROMPT_TITLE");
    protected static final String APPLY_PROMPT = PersonalCollectionsWizard.getDisplayResource("APPLY_PROMPT");

    protected CollectionParameters params;
	protected boolean firingRefreshEvent = false;
    /**
     * Set by subclasses on edits and cleared in processPostApply; drives the cancel and apply
     * prompts.
     */
    protected boolean isModified = false;

	public PersonalCollectionsBasePaneModel(UINode uiNode, CollectionParameters params)
	{
		super(uiNode);
		this.params = params;
	}

    public CollectionParameters getCollectionParameters()
    {
        return params;
    }

	public CollectionBuildingObject getCollectionBuildingObject()
	{
	    return params.getCollectionBuildingObject();
	}

	public CollectionBuildingTemplate getCollectionBuildingTemplate()
	{
	    return params.getCollectionBuildingTemplate();
	}

	public CollectionBuildingManager getCollectionBuildingManager()
	{
	    return params.getCollectionBuildingManager();
	}

    public List getMediaProcessingElements()
    {
        return params.getMediaProcessingElements();
    }

    public SelectedEntityList getSelectedEntityList()
    {
        return params.getSelectedEntityList();
    }

    public void setSelectedEntityList(SelectedEntityList selectedEntities)
    {
        params.setSelectedEntityList(selectedEntities);
    }

    public boolean getEntitySearchResetMode()
    {
        return params.getEntitySearchResetMode();
    }

    public EntitySearchQuery getEntitySearchQuery()
    {
        return params.getEntitySearchQuery();
    }

    public void setEntitySearchResetMode(boolean resetMode)
    {
        params.setEntitySearchResetMode(resetMode);
    }

    public void setEntitySearchQuery(EntitySearchQuery esq)
    {
        params.setEntitySearchQuery(esq);
    }

    public EditorView getEditorView()
    {
        return params.getEditorView();
    }

    public boolean getExiting()
    {
        return params.getExiting();
    }

    public PersonalCollectionsSearchView getSearchView()
    {
        return params.getSearchView();
    }

    /** Create a new array 1 element larger than {@code array}, with changeOldTo as the new element 0. */
    protected List append(Object[] array, String changeOldTo)
    {
        // A null array is treated as empty, giving a one-element list of changeOldTo.
        if (array == null)
            array = EMPTY_OBJECT_ARRAY;

        String[] newArray = new String[array.length+1];
        newArray[0] = changeOldTo;
        if (array.length>0)
            System.arraycopy(array,0,newArray,1,array.length);
        // The list is fixed-size because it is backed by the array; add or remove on it throws.
        return Arrays.asList(newArray);
    }

	public boolean isModified()
	{
	    return isModified;
	}

    /**
     * Confirms a request to cancel.
     *
     * @return true if the operation is confirmed, and the method should continue;
     * false if the operation is not confirmed and not to continue.
     */
    protected boolean confirmCancelRequest()
    {
        //  check if any changes were made, and prompt to save them or not
        if (isModified() && !getCollectionBuildingObject().isTemporary())
        {
            int retCode = getUINode().getUIManager().showConfirmDialog(CANCEL_PROMPT, CANCEL_PROMPT_TITLE, JOptionPane.YES_NO_OPTION);
            // Only a return code of 0 from the dialog counts as confirmation.
            return (retCode == JOptionPane.YES_OPTION);
        }
        // Unmodified or temporary collections cancel without asking.
        return true;
    }

    /**
     * Confirms a request to apply changes .
     *
     * @return true if the operation is confirmed, and the method should continue;
     * false if the operation is not confirmed and not to continue.
     */
    protected boolean confirmApplyChanges()
    {
        //  check if any changes were made, and prompt to save them or not, but don't confirm for a temporary collection
        if (isModified() && !getCollectionBuildingObject().isTemporary())
        {
            int retCode = getUINode().getUIManager().showConfirmDialog(APPLY_PROMPT, APPLY_PROMPT_TITLE, JOptionPane.YES_NO_OPTION);
            return (retCode == JOptionPane.YES_OPTION);
        }
        // A temporary collection applies without a prompt when modified; an unmodified pane
        // reports false, with nothing to apply.
        return isModified();
    }

	/**
	 * Checks for specific events before broadcast. A cancel event is only let through once it is confirmed.
	 */
	public boolean preEventNotification(IWEventBase event)
	{
		if (!super.preEventNotification(event))
			return false;

		// Confirm cancel
        if (event.getEventID().equals("event_cancel"))
        {
            // Returning false stops the cancel event from being broadcast.
            if (!confirmCancelRequest())
                return false;
        }

		return true;
	}

    /**
     * Apply any changes made to this editor. This is called from onNext and onPrevious by default.
     */
    protected boolean applyChanges()
    {
        //  check if any changes were made, and prompt to save them or not
        return confirmApplyChanges();
    }

    /**
     * Acts on the apply event.
     */
    public void onApply(IWEventBase event) throws InsightWizardException
    {
        // The result of applyChanges is ignored here, so processPostApply still clears isModified
        // even when the user declines the prompt.
        applyChanges();
        processPostApply(event);

        //  jump back to the current task to re-draw it
        if (getCollectionBuildingObject().isPersonalCollection() && !getCollectionBuildingObject().isTemporary())
        {
            // Only persistent personal collections are redrawn; the jump is skipped when no
            // CURRENT_TASK_ID entry exists.
            String gotoTask = UIManager.getResourceManager().getDictionaryEntry("CURRENT_TASK_ID");
            if (gotoTask != null)
            {
    		    // jump to the task
                getUINode().getUIManager().getWizard().getNavigationMap().gotoTask(gotoTask);
            }
        }
    }

    /**
     * Hook for subclasses to process after an apply is being executed.  Called from {@linkplain #onApply}.
     */
    protected void processPostApply(IWEventBase event) throws InsightWizardException
    {
        isModified = false;
    }

    public void onEditSaveTemplate(IWEventBase event) throws InsightWizardException
    {
        IWFilePickEvent fpe = (IWFilePickEvent)event;
        // Assumes the event is a file pick event with at least one pick; otherwise the cast or
        // index throws.
        System.out.println("onEditSaveTemplate - save template to file: " + fpe.getFilePicks()[0].getAbsolutePath());
    }

    /**
     * Acts on the next event.
     */
    public void onNext(IWEventBase event) throws InsightWizardException
    {
        // Navigation proceeds whatever applyChanges returns.
        applyChanges();
    }

    /**
     * Acts on the previous event.
     */
    public void onPrevious(IWEventBase event) throws InsightWizardException
    {
        applyChanges();
    }

	public void onCancel(IWEventBase event) throws InsightWizardException {
		
	}

    public void onLateActivate(IWEventBase event) throws InsightWizardException
    {
    }
}
