package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.PersonalCollectionsMediaProcessingModel;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.model.TabModel;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.server.mediacreation.IMediaBatch;

import java.awt.Cursor;

public class CollectionMediaProcessing extends CollectionMediaBase implements CollectionConstants {

	// Constructors -----------------

	protected void newBatch(IMediaBatch batch) {
	}

	public CollectionMediaProcessing (UINode thisNodeArg, CollectionParameters paramsArg) {
		super(thisNodeArg, paramsArg);
	}

	public void onTabSelect(IWEventBase uiEvent) throws InsightWizardException {

		IWSelectEvent e = (IWSelectEvent) uiEvent;
        // Uses the first selected tab; its "id" attribute must be present or the comparison
        // throws.
        TabModel tabModel = (TabModel) ((SelectionItem) e.getSelectedObjects().toArray()[0]).getListObject();

        // Check to see if this is the entered tab
        // Only display the instructions if there has been a new batch since the tab was last displayed
        if (tabModel.getAttribute("id").equals("process_list")) {
        	// Set before the status update, because updateStatus in subclasses such as
        	// CollectionMediaLinking checks the current tab model.
        	currentTabModel = this;
        	if (PersonalCollectionsMediaProcessingModel.isNewBatchSinceProcessTabDisplayed())
        		displayInstructionsMessage();
        	else
        		updateStatus();

        	// The flag is cleared after the check, so the instructions appear only once per new
        	// batch.
        	CollectionMediaBase.setNewBatchSinceProcessTabDisplayed(false);
        }

	}

	public void onReturnToSwitcher(IWEventBase uiEvent) throws InsightWizardException {
		getUINode().getUIManager().getWizard().getNavigationMap().gotoTask("task_switch");
	}

	protected String getOwnerTabName() {
		return "process_list";
	}

	public void onLateActivate(IWEventBase uiEvent)
			throws InsightWizardException {
		super.onLateActivate(uiEvent);
		displayInstructionsMessage();
		updateProcessButtons();

	}
	/**
	 * Creates a media batch first if there is none, and shows a wait cursor while processing the drop.
	 */
	public void processDrops(Object droppedObj) {
		try {
			// If there is no current batch then we need to create a new batch
			if (params.getCurrentMediaBatch() == null)
				CollectionMediaSessions.getInstance().onCreateMediaBatch(null);
            // The wait cursor is set only after batch creation succeeds; the finally block
            // restores the cursor on every path.
            setCursor(Cursor.WAIT_CURSOR);
			super.processDrops(droppedObj);
		} catch(InsightWizardException ie) {
			logException("Exception creating new media batch.", ie);
			return;
		} finally {
            setCursor(Cursor.DEFAULT_CURSOR);
		}
	}
	
	/**
	 * When this event is called we should start a thread that sleeps until
	 * we are not processing/importing anymore
	 */
	public void onProcess(IWEventBase uiEvent) {
		//Disable the session list that we are in when we start processing
		CollectionMediaSessions.getInstance().fireDisableSessionList();
		super.onProcess(uiEvent);
		
		//Start a thread to do the enabling of the sessions list when we are done with processing
		Runnable r = new Runnable() {
			public void run() {
				 // Polls every 100 ms until both importing and processing end; the session list is
				 // re-enabled only after that, and interrupts are ignored.
				 while (importing || params.isProcessing()) {
					 try {
						Thread.sleep(100);
					} catch (InterruptedException ie) {}
				 } 
				 CollectionMediaSessions.getInstance().fireEnableSessionsList();
			}
		}; 
		// Runs on its own thread so that the event thread is not blocked while waiting.
		new Thread(r).start();
	}

	public void setUploadSourceImage(Boolean b) throws InsightWizardException {
	    params.setUploadSourceImage(b);
	}
	
	public Boolean getUploadSourceImage() {
	    return new Boolean(params.getUploadSourceImage());
	}

}
