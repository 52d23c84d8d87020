package com.talrabex.insight.client.pcm;

import com.talrabex.insight.core.catalog.TemplateManager;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWNavigationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import javax.swing.JOptionPane;

/**
 * The PersonalCollectionsTemplateEditBasePaneModel is the model for the
 * Template Edit base wizard page.
 */
public class PersonalCollectionsTemplateEditBasePaneModel extends PersonalCollectionsBasePaneModel
{
    //***************************************************************************
    //Protected Static Constants
    //***************************************************************************

    /** String prompt title for confirmation to cancel the template edit operation. */
    protected static final String CANCEL_EDIT_PROMPT_TITLE = PersonalCollectionsWizard.getDisplayResource("CANCEL_TEMPLATE_EDIT_CONFIRM_TITLE"); //$NON-NLS-1$

    /** String prompt to display to the user as a confirmation to cancel a template edit operation. */
    protected static final String CANCEL_EDIT_PROMPT = PersonalCollectionsWizard.getDisplayResource("CANCEL_TEMPLATE_EDIT_CONFIRM_PROMPT"); //$NON-NLS-1$

    /** String title for the confirmation box displayed when there is a temporary template save error. **/
    protected static final String TEMPLATE_SAVE_ERROR_TITLE = PersonalCollectionsWizard.getDisplayResource("TEMPLATE_SAVE_ERROR_TITLE");

    /** String prompt to display to the user when there is a template save error. **/
    protected static final String TEMPLATE_SAVE_ERROR_PROMPT = PersonalCollectionsWizard.getDisplayResource("TEMPLATE_SAVE_ERROR_PROMPT");


    //***************************************************************************
    //Protected members
    //***************************************************************************

    /** The currently selected <code>Template</code> */
    protected BaseTemplate selectedTemplate = null;


    //***************************************************************************
    //Constructor
    //***************************************************************************

    /**
     * Constructs the <code>PersonalCollectionsTemplateEditBasePaneModel</code> object
     */
    public PersonalCollectionsTemplateEditBasePaneModel(UINode uinode, CollectionParameters params)
    {
        super(uinode, params);
    }


    //***************************************************************************
    //Interface UIPaneModel Implementation
    //***************************************************************************

    /**
     * Stores the currently selected template and registers the navigation events.
     *
     * @throws InsightWizardException from super.onActivate(...)
     */
    public void onActivate(IWEventBase event)
        throws InsightWizardException
    {
        super.onActivate(event);

        // The template is captured once per activation; every check below reads this field, so a
        // template swapped on the building object after activation is not seen until the pane is
        // activated again.
        selectedTemplate = getCollectionBuildingObject().getCollectionTemplate();

        // Listening on the proxy navigation events is what routes goto, next and previous through
        // preEventNotification so they can be vetoed here.
        listenOnEvent("event_proxy_goto_task", "onGoto");
        listenOnEvent("event_proxy_next", "onNext");
        listenOnEvent("event_proxy_prev", "onPrevious");
    }


    /**
     * Notification before a UI event is processed.  Methods may consume
     *  this event so as to not allow the UI to continue the event process.
     *
     *@param event - {@link IWNavigationEvent}
     *@return True if the event can continue, False if to stopped here.
     */
    public boolean preEventNotification(IWEventBase event)
    {
        //let super handle it's own stuff
        if (!super.preEventNotification(event))
            return false;

        //handle goto task navigation
        if (event.getEventID().equals("event_proxy_goto_task") &&
            new Boolean(((IWNavigationEvent)event).getDestination().getElement().searchAttributeList("id").equals("select_catalog_template")) &&   //$NON-NLS-1$
            !confirmCancelRequest())
        {
            //Do not allow the GoTo event to travel past this page.
            return false;
        }

        // Since this model controls the temporary save for new templates, we handle that here.

        if (event.getEventType() == 8)
        {
            // Any exception from the save is logged and the event is let through, so a thrown save
            // error never blocks navigation; only a failed save the user declines does.
            try
            {
                return saveTemporaryTemplate();
            }
            catch (Exception e)
            {
                logException(e);
            }
        }

        // Events other than a vetoed goto or a type 8 event always continue.
        return true;
    }//end preEventNotification(...)


    /****
     * saveTemporaryTemplate
     *  Is responsible for saving and managing any modifications the user makes to a newly created  template.
     *  We must ensure that if the user moves beyond the main template screen, that the changes they've made
     *  to their template are recorded and held server side.
     * @return false when the user aborts, true otherwise.
     */
    protected boolean saveTemporaryTemplate()
        throws InsightWizardException
    {
        // Only a new template that has been modified is saved; an existing template's edits are
        // left for the cancel confirmation instead.
        if (isTemplateChanged() && isNewTemplate())
        {
            if (!TemplateManager.saveUnpublishedTemplate(selectedTemplate))
            {
                // The save failed, so the user chooses whether to continue; a return code of 0
                // lets the event proceed with the unsaved changes still marked as modified.
                int retCode = getUINode().getUIManager().showConfirmDialog(TEMPLATE_SAVE_ERROR_PROMPT, TEMPLATE_SAVE_ERROR_TITLE, JOptionPane.YES_NO_OPTION);

                //If the user aborts we return false and the event is blocked.
                return (retCode == JOptionPane.YES_OPTION);
            }

            // Clearing the modified flag only after a successful save means a later navigation
            // retries the save, and the goto check does not prompt for changes already held.
            setTemplateChanged(false);
        }

        return true;
    }


    /**
     * Show a confirmation that indicates that the changes to the current template will be lost if the
     * current process is cancelled.
     *
     * @return true if the event may continue, false if the user aborts.
     */
    protected boolean confirmCancelRequest()
    {
        //If the template is not new, and has been modified since it was last
        //saved, prompt the user to confirm loss of data
        if (!isNewTemplate() && isTemplateChanged())
        {
            // The prompt appears only for an existing template with unsaved edits; new templates
            // are kept by the temporary save instead, so they never prompt here.
            int retCode = getUINode().getUIManager().showYesNoConfirmDialog(
                CANCEL_EDIT_PROMPT_TITLE,
                getCancelPrompt(),
                JOptionPane.WARNING_MESSAGE,
                0);

            //If the user aborts we return false and the event is blocked.
            return (retCode == JOptionPane.YES_OPTION);
        }

        // Nothing would be lost, so navigation continues without asking.
        return true;
    }//end confirmCancelRequest(...)



    /**
     * Expands the cancel prompt macro with the quoted name of the selected template.
     */
    protected String getCancelPrompt()
    {
        // With no selected template the macro gets the fallback 'Template'; for a template named
        // Foo the argument is 'Foo', quotes included.
        return UIManager.expandMacro(CANCEL_EDIT_PROMPT, new Object[] {
            (selectedTemplate != null ? new StringBuffer("'")
                .append(selectedTemplate.getTemplateName()).append("'").toString() : "'Template'")}); //$NON-NLS-1$
    }


    /**
     * Called as this pane becomes inactive. Deregisters the events registered in onActivate(...).
     *
     * @param event object.
     */
    public void onDeactivate(IWEventBase event)
        throws InsightWizardException
    {
        // Each event registered in onActivate must be deregistered here, or the handlers stay
        // attached after the pane is left.
        super.onDeactivate(event);

        //clean up events registered in onActivate(...)
        deregisterEvent("event_proxy_goto_task");
        deregisterEvent("event_proxy_next");
        deregisterEvent("event_proxy_prev");
    }


    //***************************************************************************
    //Public/other Methods...
    //***************************************************************************

    /**
     * Returns whether the currently edited <code>Template</code> has been changed.
     */
    public boolean isTemplateChanged()
    {
        // Assumes onActivate has already set selectedTemplate; before that this throws a
        // NullPointerException.
        return selectedTemplate.isModified();
    }

    /**
     * Returns whether the currently edited <code>Template</code> is new.
     */
    public boolean isNewTemplate()
    {
        return selectedTemplate.isNewTemplate();
    }


    /**
     * Sets whether the currently edited <code>Template</code> has been changed.
     */
    public void setTemplateChanged(boolean templateChanged) throws InsightWizardException
    {
        // Passing false marks the template as saved, which suppresses both the temporary save and
        // the cancel prompt until the next edit.
        selectedTemplate.setModified(templateChanged);
    }


}//end PersonalCollectionsTemplateEditBasePaneModel
