package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.pcm.editor.EditorView;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.SwingViewAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.iface.WizardPane;
import com.talrabex.insight.server.Debug;

/**
 *  <p>Description: This model manages the Edit Collection Wizard pane, which hosts the
 *  collection editor.</p>
 *
 */
public class PersonalCollectionsCatalogMediaModel
    extends PersonalCollectionsBasePaneModel
    implements PersonalCollectionsConsts, WizardPane
{

    // debugging info
    /**
     * Prints a standard line header and then the supplied debug string.
     *
     * @param debug the debug string to print.
     */
    public static void debugOut(String debug) { debugOut(debug, 2); }

    /**
     * Prints a standard line header and then the supplied debug string.
     *
     * @param debug the debug string to print.
     * @param level the minimum global debug level to use when printing, see {@link Debug}.
     */
    public static void debugOut(String debug, int level)
    {
        // The class name prefix lets these lines be told apart in the shared debug output; level 2
        // is the default threshold.
        Debug.debugOut("PersonalCollectionsCatalogMediaModel: " + debug, level);
    }



    /** The actual visual editor component */
    private EditorView editor = null;

    /** Has this pane been fully initialized? This prevents initialization more than once */
    private boolean initialized = false;

    /**
     * Creates the instance of the EditorView editor and registers it
     * with the collection parameters.
     *
     * @param uiNode is the UINode object that represents this node
     * @param params the CollectionParameters Object
     */
    public PersonalCollectionsCatalogMediaModel(UINode uiNode, CollectionParameters params)
    {
        // The editor is built once per model, and registering it on the shared params is what lets
        // getEditorView in other panes return it.
        super(uiNode, params);

        editor = new EditorView(params);
        params.setEditorView(editor);
    }

    /**
     * Called on activating this pane. It will add the editor pane to itself, update the view
     * and mark the current task.
     *
     * @param event the IWEventBase event that caused this method to be called.
     * @throws InsightWizardException if an error occurrs while activating the pane.
     */
    public void onActivate(IWEventBase event) throws InsightWizardException
    {
        super.onActivate(event);

        // this will happen only once
        if(!initialized) {

            // add editor
            ((SwingViewAdapter)getUINode().getBaseViewAdapter()).getJComponent().add(editor);
            // The initialized flag stops the editor from being added to the Swing component twice
            // on repeat activations.
            editor.setEnabled(true);
            initialized = true;
        }

        // make sure ui is properly updated
        editor.formatTabbedComponent();



        //record the current task id for personal collections
        if(getCollectionBuildingObject().isPersonalCollection()) {
            // Only personal collections record the current task name, stored in the shared
            // dictionary under CURRENT_TASK_ID.
            String taskID = getUINode().getUIManager().getWizard().getNavigationMap().getCurrentTask().getName();
            UIManager.getResourceManager().addDictionaryEntry("CURRENT_TASK_ID", taskID);

        }

    }

    /**
     * For exit and proxy goto-task events, deactivates the editor and lets the
     * event proceed only if that succeeds; other events are allowed.
     *
     * @param event the IWEventBase event that caused this method to be called.
     * @return boolean true if the event should be further processed.
     */
    public boolean preEventNotification(IWEventBase event)
    {
        //allow processing by the superclass
        if (!super.preEventNotification(event)) {
            // A superclass veto ends processing before the editor is touched.
            return false;
        }

        String eventID = event.getEventID();

        // Leaving the pane by exit or by a proxy task jump must first deactivate the editor; a
        // failed deactivation vetoes the event.
        if( eventID.equals("event_exit") ||
            eventID.equals("event_proxy_goto_task"))
        {
            // A false result here keeps the user on this pane.
            return deactivate();
        }

        // allow it
        return true;

    }

    /**
     * Called when an exit or proxy goto-task event is issued.
     *
     * @param event the IWEventBase event that caused this method to be called.
     * @throws InsightWizardException if an error occurs within an event's processing communique.
     * */
    public void onExit(IWEventBase event) throws InsightWizardException {

        // Only exit and proxy goto-task events are handled here; others do nothing.
        String eventID = event.getEventID();

        if(eventID.equals("event_exit")) {
            // Relocking is skipped when the whole wizard is exiting, and before first activation,
            // since the editor was never attached then.
            if(!getExiting() &&  initialized) {
                // relock the items unless the wizard itself is exiting
                editor.relock();
            }
        }

        else if(eventID.equals("event_proxy_goto_task")) {
            // The result is ignored here; a failed deactivation was already able to veto the event
            // in preEventNotification.
            deactivate();

        }
    }

    /**
     *
     * Will deactivate the editor of currently active transfers.
     * @return true if deactivation was a success; otherwise return false
     */
    private boolean deactivate() {
         // Before the first activation the editor was never attached, so there is nothing to
         // deactivate and the event may proceed.
         if(initialized) {
              return editor.deactivate();
         }
        return true;
    }
}
