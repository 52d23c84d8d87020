package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.client.pcm.editor.EditorView;
import com.talrabex.insight.client.pcm.editor.SelectedEntityList;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.LateActivator;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.model.WizardTaskPaneModel;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingTemplate;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;

import java.util.List;

import javax.swing.JOptionPane;

/**
 *  <p>Description: Base model for all task panes composing the PersonalCollections wizard. </p>
 *
 * Comments: Handles common tasks such as storing the CollectionBuildingObject/Manager/Template,
 *           a list of Media Processing Elements, Entity Search Template and Selected Entity List.
 *
 */
public abstract class PersonalCollectionsBaseTaskPaneModel extends WizardTaskPaneModel implements LateActivator
{
    /** The title to use on the confirm cancel dialog */
    protected static final String CANCEL_PROMPT_TITLE = PersonalCollectionsWizard.getDisplayResource("CANCEL_CONFIRM_TITLE");

    /** the message on the confirm cancel dialog */
    protected static final String CANCEL_PROMPT = PersonalCollectionsWizard.getDisplayResource("CANCEL_CONFIRM_PROMPT");

    /** the title for the confirm apply dialog */
    protected static final String APPLY_PROMPT_TITLE = PersonalCollectionsWizard.getDisplayResource("APPLY_PROMPT_TITLE");

    /** the message to use on the confirm apply dialog */
    protected static final String APPLY_PROMPT = PersonalCollectionsWizard.getDisplayResource("APPLY_PROMPT");

    /** whether or not this pane has been modified */
    protected boolean isModified = false;

    /** the collection parameters */
    protected CollectionParameters params;


    /**
     * Constructor.
     *
     * @param uiNode the UI node representing this model
     *
     * @param params the CollectionParameters to use.
     */
    public PersonalCollectionsBaseTaskPaneModel(UINode uiNode, CollectionParameters params)
    {
        // The base model is built around the supplied node before the parameters are stored, so
        // nothing the superclass constructor triggers can read params yet.
        super(uiNode);

        // Every getter and setter below delegates to this shared object, so panes built with the
        // same params see each other's selections and queries; a null here makes those accessors
        // throw.
        this.params = params;
    }

    /**
     * Gets the CollectionParameters.
     *
     * @return CollectionParameters
     */
    public CollectionParameters getCollectionParameters() { return params; }

    /**
     * Gets the CollectionBuildingObject passed in.
     *
     * @return CollectionBuildingObject
     */
    public CollectionBuildingObject getCollectionBuildingObject() { return params.getCollectionBuildingObject(); }

    /**
     * Gets the CollectionBuildingTemplate passed in.
     *
     * @return CollectionBuildingTemplate
     */
    public CollectionBuildingTemplate getCollectionBuildingTemplate() { return params.getCollectionBuildingTemplate(); }

    /**
     * Gets the CollectionBuildingManager passed in.
     *
     * @return CollectionBuildingManager
     */
    public CollectionBuildingManager getCollectionBuildingManager() { return params.getCollectionBuildingManager(); }

    /**
     * Gets the Media Processing Elements passed in.
     *
     * @return a List containing Media Processing Elements
     */
    public List getMediaProcessingElements() { return params.getMediaProcessingElements(); }

    /**
     * Gets the SelectedEntityList
     *
     * @return a SelectedEntityList
     */
    public SelectedEntityList getSelectedEntityList() { return params.getSelectedEntityList(); }

    /**
     * Sets the selected entity list
     *
     * @param selectedEntityList the SelectedEntityList to use going forwards.
     */
    public void setSelectedEntityList(SelectedEntityList selectedEntityList) { params.setSelectedEntityList(selectedEntityList); }

    /**
     * Gets the entity search reset mode.
     *
     * @return true if the entity search should be reset
     */
    public boolean getEntitySearchResetMode() { return params.getEntitySearchResetMode(); }

    /**
     * Gets the EntitySearchQuery
     *
     * @return EntitySearchQuery
     */
    public EntitySearchQuery getEntitySearchQuery() { return params.getEntitySearchQuery(); }

    /**
     * Sets the mode for resetting the entity search.
     *
     * @param shouldReset true if the entity search should be reset.
     */
    public void setEntitySearchResetMode(boolean shouldReset) { params.setEntitySearchResetMode(shouldReset); }

    /**
     * Sets the EntitySearchQuery to use going forwards.
     *
     * @param esq the EntitySearchQuery to use going forwards.
     */
    public void setEntitySearchQuery(EntitySearchQuery esq) { params.setEntitySearchQuery(esq); }

    /**
     * Gets the EditorView for use in task panes and such.
     *
     *  @return EditorView
     */
    public EditorView getEditorView() { return params.getEditorView(); }

    /**
     * Gets the PersonalCollectionsSearchView.
     * @return PersonalCollectionsSearchView
     */
    public PersonalCollectionsSearchView getSearchView() { return params.getSearchView(); }

    /**
     *
     * @return whether or not this model has been modified
     */
    public boolean isModified() { return isModified; }

    //--- Confirm Dialogs ------------------------

    /**
     * Displays the confirm cancel dialog.
     *
     * @return true if the user chooses to cancel the wizard or if the user hasn't made any
     * changes to the CollectionBuildingObject being edited.
     */
    protected boolean confirmCancelRequest()
    {
        // Unmodified panes and temporary collections skip the prompt and always allow the cancel,
        // since there is nothing to lose.
        if (isModified() && !getCollectionBuildingObject().isTemporary()) {
            // A return code of 0 is taken as the user agreeing to cancel; any other answer keeps
            // the wizard open.
            int retCode = getUINode().getUIManager().showConfirmDialog(CANCEL_PROMPT, CANCEL_PROMPT_TITLE, JOptionPane.YES_NO_OPTION);
            return retCode == JOptionPane.YES_OPTION;
        } else
            return true;
    }

    /**
     * Displays the confirm apply dialog.
     *
     * @return true if the user chooses to accept any changes; false if the user declines or has made
     * no changes to the CollectionBuildingObject being edited.
     */
    protected boolean confirmApplyChanges()
    {
        // Same gate as the cancel prompt, but here an unmodified pane returns false, meaning
        // nothing needs applying.
        if (isModified() && !getCollectionBuildingObject().isTemporary()) {
            // Only a return code of 0 counts as accepting the changes.
            int retCode = getUINode().getUIManager().showConfirmDialog(APPLY_PROMPT, APPLY_PROMPT_TITLE, JOptionPane.YES_NO_OPTION);
            return retCode == JOptionPane.YES_OPTION;
        } else
            return isModified();
    }

    //--- superclass overrides  ---------------

    /**
     * Ensures that the cancel action can be executed.
     *
     * @return true if cancel is OK to execute.
     */
    public boolean preEventNotification(IWEventBase event)
    {
        // A veto from the superclass wins, so the cancel prompt is never shown for an event
        // already refused.
        if(!super.preEventNotification(event)) return false;

        // Only the cancel event is gated here; every other event passes once the superclass allows
        // it.
        if (event.getEventID().equals("event_cancel")) {
            if(!confirmCancelRequest()) return false;
        }
        return true;
    }

    /**
     * Does a momentary check for changes to apply.
     *
     * @param event the event propagated and associated with this issued action
     * @throws InsightWizardException if an error occurs when applying the current
     * changes
     */
    public void onNext(IWEventBase event) throws InsightWizardException
    {
        // The result of applyChanges is ignored, so moving on is never blocked by the user
        // declining.
        applyChanges();
    }

    /**
     * Applies changes currently made to the wizard on demand, prompting
     * the user using a confirmation dialog if changes should be applied.
     *
     * @return whether or not the changes currently made to the wizard
     * were applied
     */
    protected boolean applyChanges() { return confirmApplyChanges(); }

    /**
     * Applies the current changes made to the wizard and then runs the
     * post-apply processing.
     *
     * @param event the event propagated and associated with this issued action
     * @throws InsightWizardException if an error occurs when applying the current
     * changes
     */
    public void onApply(IWEventBase event) throws InsightWizardException
    {
        // processPostApply runs even when the user declines the apply prompt, so the modified flag
        // is cleared either way.
        applyChanges();

        processPostApply(event);
    }

    /**
     * Called upon completion of onApply/applyChanges, enabling the
     * abstraction of shared code.
     *
     * @param event the event propagated and associated with this issued action
     * @throws InsightWizardException if an error occurs when applying the current
     * changes
     */
    protected void processPostApply(IWEventBase event) throws InsightWizardException
    {
        // Clearing the flag stops later cancel and apply prompts until the pane is modified again;
        // subclasses that override this must keep the reset or call super.
        isModified = false;
    }

    /**
     * Default no-op so subclasses only override when they need work done after activation.
     */
    public void onLateActivate(IWEventBase event) throws InsightWizardException
    {
        // do nothing, override when necessary
    }
}
