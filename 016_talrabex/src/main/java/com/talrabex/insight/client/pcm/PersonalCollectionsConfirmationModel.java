package com.talrabex.insight.client.pcm;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWErrorNotificationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
  * Gui model for collection confirmation.
  *
**/
public class PersonalCollectionsConfirmationModel extends PersonalCollectionsBaseHTMLPaneModel
		implements PersonalCollectionsConsts
{
	public PersonalCollectionsConfirmationModel(UINode uiNode, CollectionParameters params)
			throws InsightWizardException
	{
		super(uiNode, params);
	}

	public String getHTMLText()
	{
    	CatalogTemplateHTMLFormatter formatter = new CatalogTemplateHTMLFormatter(getCollectionBuildingObject(),
					    	getCollectionBuildingManager(), false);
    	return (formatter.getCBOHTMLText(params.getCollectionBuildingObject()));
	}

	public boolean preEventNotification(IWEventBase event)
	{
		if (!super.preEventNotification(event)) {
			return false;
		}

		if (event.getEventID().equals("event_next")) {
			/*------------------------------------------------
			**  This event writes the collection through
			**  the CollectionWriter, which fires the
			**  created or failed event when done.
			------------------------------------------------*/
      		try {
		        // The created and failed events are built here and handed to the writer; the
		        // progress pane listens for these same IDs, so renaming one side breaks the link.
		        IWEventBase fireAfter = createEvent(7,
						                            "event_collection_created");
				IWErrorNotificationEvent fireIfError = (IWErrorNotificationEvent)
				        createEvent(23,
				                    "event_collection_creation_failed");

      			new CollectionWriter(getUINode().getUIManager(), params)
      		    	.createCollection(fireAfter, fireIfError);

	      	} catch (Exception e) {
				// Any failure to start the write is logged, and the wizard stays on this
				// pane.
				logException("collwriter", e);
				return false;
	      	}
		}

		// Returning true lets navigation go ahead once the write has been started.
		return true;
	}
}
