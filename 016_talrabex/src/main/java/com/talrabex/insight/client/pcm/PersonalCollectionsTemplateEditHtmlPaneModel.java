package com.talrabex.insight.client.pcm;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWNavigationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import javax.swing.JOptionPane;

/**
 * Model for the HTML page of the template edit wizard; unlike the base and task panes it only
 * guards goto navigation and does no temporary save.
 */
public class PersonalCollectionsTemplateEditHtmlPaneModel extends PersonalCollectionsBaseHTMLPaneModel
{
    //***************************************************************************
    //Protected Static Constants
    //***************************************************************************

    /** String prompt title for confirmation to cancel the template edit operation. */
    protected static final String CANCEL_EDIT_PROMPT_TITLE = PersonalCollectionsWizard.getDisplayResource("CANCEL_TEMPLATE_EDIT_CONFIRM_TITLE"); //$NON-NLS-1$

    /** String prompt to display to the user as a confirmation to cancel a template edit operation. */
    protected static final String CANCEL_EDIT_PROMPT = PersonalCollectionsWizard.getDisplayResource("CANCEL_TEMPLATE_EDIT_CONFIRM_PROMPT"); //$NON-NLS-1$


    //***************************************************************************
    //Protected members
    //***************************************************************************

    /** The currently selected <code>Template</code> */
    protected BaseTemplate selectedTemplate = null;


    //***************************************************************************
    //Constructor
    //***************************************************************************

    public PersonalCollectionsTemplateEditHtmlPaneModel(UINode uiNode, CollectionParameters params)
        throws InsightWizardException
    {
        super(uiNode, params);
    }


    //***************************************************************************
    //Interface UIPaneModel Implementation
    //***************************************************************************

    /**
     * Stores the currently selected template and registers the goto task event.
     *
     * @throws InsightWizardException from super.onActivate(...)
     */
    public void onActivate(IWEventBase event)
        throws InsightWizardException
    {
        super.onActivate(event);

        selectedTemplate = getCollectionBuildingObject().getCollectionTemplate();

        // Only goto is intercepted here; next and previous pass straight through this pane.
        listenOnEvent("event_proxy_goto_task", "onGoto");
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
            // A veto from the superclass stops the event before the goto check runs.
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
        // If the template is not new, and has been modified since it was last
        // saved, prompt the user to confirm loss of data
        if (!getCollectionBuildingObject().getCollectionTemplate().isNewTemplate() && isTemplateChanged()) {
            // The newness test reads the building object's current template, while the modified
            // test uses the template captured at activation; both are the same object only if it
            // was not replaced in between.
            int retCode = getUINode().getUIManager().showYesNoConfirmDialog(CANCEL_EDIT_PROMPT_TITLE,
                    getCancelPrompt(), JOptionPane.WARNING_MESSAGE, 0);
            
            // If the user aborts we return false and the event is blocked.
            return (retCode == JOptionPane.YES_OPTION);
        }
        
        return true;
    }//end confirmCancelRequest(...)



    /**
     * Expands the cancel prompt macro with the quoted name of the selected template.
     */
    protected String getCancelPrompt()
    {
        // With no selected template the macro gets the fallback 'Template'; otherwise it gets the
        // name wrapped in single quotes.
        return UIManager.expandMacro(CANCEL_EDIT_PROMPT, new Object[] {
            (selectedTemplate != null ? new StringBuffer("'")
                .append(selectedTemplate.getTemplateName()).append("'").toString() : "'Template'")}); //$NON-NLS-1$
    }


    /**
     * Called as this pane becomes inactive. Deregisters the event registered in onActivate(...).
     *
     * @param event object.
     */
    public void onDeactivate(IWEventBase event)
        throws InsightWizardException
    {
        // Only the goto event is deregistered, matching the single registration in onActivate.
        super.onDeactivate(event);

        //clean up events registered in onActivate(...)
        deregisterEvent("event_proxy_goto_task");
    }


    //***************************************************************************
    //Public/other Methods...
    //***************************************************************************

    /**
     * Returns whether the currently edited <code>Template</code> has been changed.
     */
    public boolean isTemplateChanged()
    {
        // Requires onActivate to have run first; selectedTemplate is null before that.
        return selectedTemplate.isModified();
    }


    /**
     * Sets whether the currently edited <code>Template</code> has been changed.
     */
    public void setTemplateChanged(boolean templateChanged)
    {
        selectedTemplate.setModified(templateChanged);
    }

}
