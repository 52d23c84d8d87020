package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.PersonalCollectionsBasePaneModel;
import com.talrabex.insight.core.catalog.TemplateManager;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 * This is the screen that shows the status of the template writer thread.  The text
 * would indicate that the template is being saved or if there was an error saving the
 * template.
 */
public class TemplateCreationProgress extends PersonalCollectionsBasePaneModel {
	static final String PROGRESS_MSG = CollectionManager.getDisplayResource("TEMPLATE_PROGRESS");
	static final String SUCCESS_MSG = CollectionManager.getDisplayResource("TEMPLATE_SUCCESS");
	static final String SUCCESS_UPDT_MSG = CollectionManager.getDisplayResource("TEMPLATE_SUCCESS_UPDATE");
	static final String FAIL_MSG = CollectionManager.getDisplayResource("TEMPLATE_FAILURE");

	static final String PROGRESS_TITLE = CollectionManager.getDisplayResource("TEMPLATE_PROGRESS_TITLE");
	
    /**
     * Starts as the progress text and is replaced by the success or failure text only after the
     * writer thread finishes; getStatusString reads it from another thread with no
     * synchronization.
     */
    protected String msg = PROGRESS_MSG;
	protected CollectionParameters params;
	protected boolean saveError;
    
	public TemplateCreationProgress(UINode node, CollectionParameters params) {
		super(node, params);
		this.params = params;
	}

	/**
	 * Defines the thread that will write the template to the database.
	 */
	public void onLateActivate(IWEventBase event) throws InsightWizardException {
		
		super.onLateActivate(event);
		// Cleared on every activation so a failure from an earlier save doesn't show on this run.
		saveError = false;
		
		// The save, the dependent-collection rebuilds and the cache updates all run off the event
		// thread so the progress bar can repaint; the screen is refreshed afterwards through
		// invokeLater.
		Thread writerThread = new Thread("Template Writer") {
			public void run() {
				UIManager.ProgressReporter reporter = null;
				try {
					reporter =
							getUINode().getUIManager().showProgessBar(
																								PROGRESS_TITLE,
																								PROGRESS_MSG);
					BaseTemplate template =
							getCollectionBuildingObject().getCollectionTemplate();
					
					// Chosen before the save because a successful save of a new template clears
					// its new flag further down.
					String successMessage = (template.isNewTemplate() ? SUCCESS_MSG : SUCCESS_UPDT_MSG);

					//If updating a template then we should pass the original template
					//so we can compare numer of new/edit/deleted facets, etc.
					BaseTemplate originalTemplate = null;
					if(!template.isNewTemplate()) {
						// The catalog copy is taken before the update so the manager can compare
						// old and new facets.
						originalTemplate = params.getCollectionBuildingTemplate().getCatalogTemplate(template.getTemplateID());
					}

					//If adding, then use saveTemplate otherwise use updateTemplate
					BaseTemplate res = (template.isNewTemplate() ?
							getCollectionBuildingManager().saveCatalogTemplate(template) :
							getCollectionBuildingManager().updateCatalogTemplate(template, originalTemplate));

					//If updating a template, then rebuild the FSM's cache if any collections  are dependant on the template.
					//Setting rebuildThumbs to true will also rebuild the thumbcache files.
					if (!template.isNewTemplate()) {
						// Each entry is read by position: index 0 is the collection name and index
						// 2 is its ID as text, which must parse as an int or the whole save ends
						// in the catch block.
						List<Object[]> collections = getCollectionBuildingManager().getDependentCollections(template);
						if (collections.size() > 0) {
							//Get a new TCI to update and copy all the values from the one that's currently being modified
							TrinityCollectionInfo updateTci = (TrinityCollectionInfo)InsightUtilities.deepCopy(getCollectionBuildingObject().getTCI());
							for (int i=0; i<collections.size(); i++) {
								Object[] colInfo = collections.get(i);
								Integer collectionID = new Integer(Integer.parseInt(colInfo[2].toString()));

								updateTci.setCollectionName(colInfo[0].toString());
								updateTci.setUniqueCollectionID(collectionID);

								//Update the collection's FSMs to include any new/deleted facets/types. Also
								//update the thumbcache
								InsightSmartClient updateClient = new InsightSmartClient(updateTci); 		
								// True also rebuilds the thumbcache files along with the FSMs.
								updateClient.rebuildFsmAndThumbCache(true, null);
								
								// Not in a finally block, so if the rebuild throws, this
								// connection stays open and the remaining collections are skipped.
								updateClient.closeConnections();
							}
						}					

					}
					
					//If a template was returned then the save to db went fine.
					saveError = (res == null) ;
		
					//If there was no error, then add the template to the collection builing object
					if (!saveError) {
						// The new flag is still set here, so this branch only runs for first
						// saves.
						if (template.isNewTemplate()) {
							template.setNewTemplate(false);
							//Delete the unpublished copy of the new template
							TemplateManager.deleteUnpublishedTemplate(res);
						} else {
							//Remove the old catalog template
							getCollectionBuildingTemplate().removeCollectionTemplate(
									getCollectionBuildingTemplate().getCatalogTemplate(template.getTemplateID()));
						}
						// On an update the old catalog entry is removed just before this, so the
						// builder keeps one entry per template ID.
						getCollectionBuildingTemplate().addCollectionTemplate(res);
						
						// Editing goes on in a copy, as Edit Template does, so the catalog entry stays
						// the saved template that the next update is compared with.
						BaseTemplate edited = (BaseTemplate)InsightUtilities.deepCopy(res);
						edited.setModified(false);
						getCollectionBuildingObject().setTemplate(edited, res.getTemplateName());
					}
		
					// If anything above throws, this line is never reached; the catch block removes
					// the bar and sets the failure text.
					reporter.removeProgressBar();
								
					msg = (saveError ? FAIL_MSG : successMessage);
					
					// safely invoke the refreshUI method in the ui dispatch thread
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							refreshUI();
						}
					});
				} catch(Throwable ex) {
					// Catches everything so a failure ends the thread; the bar is removed, the
					// failure message is set and the UI is refreshed.
					logException("templatesave", ex);
					if (reporter != null) {
						reporter.removeProgressBar();
					}
					saveError = true;
					msg = FAIL_MSG;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							refreshUI();
						}
					});
				}
			}
		};
		
		writerThread.start();
		
	}

    /**
     * returns the message for the current state
     * @return String
     */
    public String getStatusString()
    {
        return msg;
        
    }

}
