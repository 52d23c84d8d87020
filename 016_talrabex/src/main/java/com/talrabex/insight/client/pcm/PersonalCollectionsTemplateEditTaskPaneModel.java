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
 * The PersonalCollectionsTemplateEditTaskPaneModel is the model for the Template Edit
 * task wizard page.
 */
public class PersonalCollectionsTemplateEditTaskPaneModel extends PersonalCollectionsBaseTaskPaneModel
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

    protected BaseTemplate selectedTemplate = null;


    //***************************************************************************
    //Constructor
    //***************************************************************************

    /**
     * Constructs the <code>PersonalCollectionsTemplateEditTaskPaneModel</code> object
     */
    public PersonalCollectionsTemplateEditTaskPaneModel(UINode uinode, CollectionParameters params) {
        // Model for the task page of the template edit wizard; same goto guard and temporary save
        // as the base pane, but a save exception is not caught here.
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

        // The template is captured once per activation and read by every check below.
        selectedTemplate = getCollectionBuildingObject().getCollectionTemplate();

        // These registrations send goto, next and previous through preEventNotification so this
        // pane can veto them.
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
        {
            return false;
        }

        //handle goto task navigation
        if (event.getEventID().equals("event_proxy_goto_task")
            && new Boolean(((IWNavigationEvent)event).getDestination().getElement().searchAttributeList("id").equals("select_catalog_template")) //$NON-NLS-1$
            && !confirmCancelRequest())
        {
            //Do not allow the GoTo event to travel past this page.
            return false;
        }

        // Since this model controls the temporary save for new templates, we handle that here.

        if (event.getEventType() == 8)
        {
            // Unlike the base pane, there is no try/catch around this call, so a runtime exception
            // from the save reaches the caller instead of being logged and ignored.
            return saveTemporaryTemplate();
        }

	    return true;
	}


    /****
     * saveTemporaryTemplate
     *  Is responsible for saving and managing any modifications the user makes to a newly created  template.
     *  We must ensure that if the user moves beyond the main template screen, that the changes they've made
     *  to their template are recorded and held server side.
     * @return false when the user aborts, true otherwise.
     */
    protected boolean saveTemporaryTemplate()
    {
        // Only a modified new template is saved temporarily; existing templates rely on the cancel
        // confirmation.
        if (isTemplateChanged() && isNewTemplate())
        {
            if (!TemplateManager.saveUnpublishedTemplate(selectedTemplate))
            {
                // A return code of 0 lets the event continue even though the save failed, and the
                // template stays marked as modified.
                int retCode = getUINode().getUIManager().showConfirmDialog(TEMPLATE_SAVE_ERROR_PROMPT, TEMPLATE_SAVE_ERROR_TITLE, JOptionPane.YES_NO_OPTION);

                //If the user aborts we return false and the event is blocked.
                return (retCode == JOptionPane.YES_OPTION);
            }

            // Resetting the flag only after a successful save makes the next navigation retry a
            // failed save.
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
            // This prompt is shown only for an existing, modified template about to be abandoned
            // through goto.
            int retCode = getUINode().getUIManager().showYesNoConfirmDialog(
                CANCEL_EDIT_PROMPT_TITLE,
                getCancelPrompt(),
                JOptionPane.WARNING_MESSAGE,
                0);

            //If the user aborts we return false and the event is blocked.
            return (retCode == JOptionPane.YES_OPTION);
        }

        return true;
    }//end confirmCancelRequest(...)



    /**
     * Expands the cancel prompt macro with the quoted name of the selected template.
     */
    protected String getCancelPrompt()
    {
        // When no template is selected, the macro receives the literal 'Template'.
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
        // All three events registered in onActivate are deregistered here; the order does not
        // matter.
        super.onDeactivate(event);

        //clean up events registered in onActivate(...)
        deregisterEvent("event_proxy_goto_task");
        deregisterEvent("event_proxy_prev");
        deregisterEvent("event_proxy_next");
    }


    //***************************************************************************
    //Public/other Methods...
    //***************************************************************************

    /**
     * Returns whether the currently edited <code>Template</code> has been changed.
     */
    public boolean isTemplateChanged()
    {
        // Throws a NullPointerException if called before onActivate has set selectedTemplate.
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
    public void setTemplateChanged(boolean templateChanged)
    {
        selectedTemplate.setModified(templateChanged);
    }

}//end PersonalCollectionsTemplateEditTaskPaneModel
