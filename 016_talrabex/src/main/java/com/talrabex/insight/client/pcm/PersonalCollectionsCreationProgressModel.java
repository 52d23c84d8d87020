/*
 * Shows the progress of writing a collection and reacts to how the write ends. The constructor
 * starts the message at the writing text. onActivate subscribes to the created and failed events
 * that the confirmation pane hands to CollectionWriter, and onDeactivate drops those
 * subscriptions. On success the message switches to the complete text and the UI is refreshed. On
 * failure the template task items are disabled and the wizard jumps to the creation_failed task,
 * carrying the event's message.
 */
package com.talrabex.insight.client.pcm;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.InsightWizardNavigationMap;
import com.talrabex.insight.core.insightwizard.gui.event.IWErrorNotificationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
  * Inscribe collection creation progress.  Sets the status message and
  * reacts to collection creation failure.
**/
public class PersonalCollectionsCreationProgressModel extends PersonalCollectionsBasePaneModel
{
    protected static final String MSG_COLLECTION_WRITING  =
    	PersonalCollectionsWizard.getDisplayResource("COLLECTION_PROGRESS_WRITING");
    protected static final String MSG_COLLECTION_COMPLETE =
		PersonalCollectionsWizard.getDisplayResource("COLLECTION_PROGRESS_COMPLETE");

	/**
	 * These are the task nodes that onCollectionCreationFailed disables once a write has failed.
	 */
	protected static final String[] TEMPLATE_ITEM_NODES = new String[] {
		"t_collection_confirm",
		"t_collection_summary" };

  	// Keep a reference to the controller.
  	protected CollectionParameters params;

  	// Current status message;
  	protected String msg;

  	public PersonalCollectionsCreationProgressModel(UINode uiNode, CollectionParameters params)
	{
		super(uiNode, params);
		this.params = params;
		// The message starts at the writing text, and only onCollectionCreated changes it.
		msg = MSG_COLLECTION_WRITING;
	}

	public void onActivate(IWEventBase event) throws InsightWizardException
	{
		super.onActivate(event);
    	// The second argument names the handler method in this class by string, so it must match
    	// the method name exactly.
    	listenOnEvent("event_collection_created", "onCollectionCreated");
    	listenOnEvent("event_collection_creation_failed", "onCollectionCreationFailed");
	}

	public void onDeactivate(IWEventBase event) throws InsightWizardException
	{
		super.onDeactivate(event);

		// Removing the listeners here stops the handlers from running after the pane is left.
		deregisterEvent("event_collection_created");
		deregisterEvent("event_collection_creation_failed");
	}

	public String getStatusMessage()
	{
    	return (msg);
	}

	public void onCollectionCreated(IWEventBase event)
	{
		msg = MSG_COLLECTION_COMPLETE;
		refreshUI();
	}

	public void onCollectionCreationFailed(IWEventBase event)
	{
		try {
	        // Disable the template items.
	        createAndFireTaskEnableEvent(TEMPLATE_ITEM_NODES, false);
	        // The cast relies on the failure event being an IWErrorNotificationEvent, as the
	        // confirmation pane creates it. Only InsightWizardException is caught below.
	        IWErrorNotificationEvent errorEvent = (IWErrorNotificationEvent) event;
	        // Go to the failure task with the error message.
	        ((InsightWizardNavigationMap)getUINode().getUIManager().getWizard().getNavigationMap())
	            	.gotoTask("creation_failed", errorEvent.getMessage(), 3);

		} catch (InsightWizardException ex) {
	    	// If the wizard cannot navigate, the error is only logged and the pane stays where it
	    	// is.
	    	logException(ex);
		}
	}
}
