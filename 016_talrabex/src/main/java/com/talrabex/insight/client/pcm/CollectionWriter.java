/*
 * Publishes a collection to the server on a background thread while a progress bar is shown, then
 * reports the outcome in a dialog on the Swing event thread. The constructor fixes the UI manager
 * and parameters. The two-argument createCollection stores optional success and error events and
 * then delegates to the no-argument form. The worker fires whichever event matches the outcome
 * after its dialog, and the result text reaches the event-thread runnables through the shared
 * message field.
 */
package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.client.collectionmanagement.TemplateViolationException;
import com.talrabex.insight.client.security.iface.AuthenticationException;
import com.talrabex.insight.client.security.iface.AuthorizationException;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWErrorNotificationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.DefaultTheme;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
	A helper class for publishing a collection to the server.
 */
public class CollectionWriter {

	/**
	 * Display strings are resolved once, when the class is loaded, and shared by every instance.
	 */
	private static final String PROGRESS_TITLE = PersonalCollectionsWizard.getDisplayResource("COLLECTION_PROGRESS_TITLE");
	private static final String PROGRESS_MSG = PersonalCollectionsWizard.getDisplayResource("COLLECTION_PROGRESS_MSG");
	private static final String FAIL_MSG = PersonalCollectionsWizard.getDisplayResource("COLLECTION_PROGRESS_FAIL");
	private static final String SUCCESS_MSG = PersonalCollectionsWizard.getDisplayResource("COLLECTION_PROGRESS_SUCCESS");


 	UIManager uiManager;
	CollectionParameters params;
	/**
	 * The worker writes this before queuing the dialog runnable, and the error runnable reads it
	 * later on the event thread.
	 */
	String message;
	/**
	 * Either event may be null, which means nothing is fired for that outcome.
	 */
	IWEventBase eventToFire;
	IWErrorNotificationEvent errorEventToFire;

	public CollectionWriter(UIManager uiManager, CollectionParameters params) {
		this.uiManager = uiManager;
		this.params = params;
		eventToFire = null;
		errorEventToFire = null;
	}

	/**
	 * Creates this Collection, and upon successful completion, fires the given event, but upon failure,
	 * it fires the given error event.
	 */
	public void createCollection(IWEventBase eventToFire, IWErrorNotificationEvent errorEventToFire) {

		// These stay set on the fields, so a later call to the no-argument createCollection fires
		// the same events again.
		this.eventToFire = eventToFire;
		this.errorEventToFire = errorEventToFire;

		createCollection();
	}

	/**
	 * Publishes this Collection to the server on a background thread and displays how successful
	 * that was.
	 *
	 * On success the edit data of the associated CollectionParameters is updated and the
	 * collection mapping standards are reset.
	 */
	public void createCollection() {
		Thread collectionSave =
			new Thread("Collection Writer") {
				public void run() {
					try {
						// Set to 1 by every handled failure; 0 selects the success dialog.
						int failed = 0;
						UIManager.ProgressReporter reporter = uiManager.showProgessBar(PROGRESS_TITLE, PROGRESS_MSG);
						CollectionBuildingManager collectionBuildingManager = params.getCollectionBuildingManager();
						CollectionBuildingObject cbo = params.getCollectionBuildingObject();
						try {
							// A theme is looked up only when the object names one; otherwise null
							// is passed as the theme.
							collectionBuildingManager.publishCollectionBuildingObject(cbo, (cbo.getCollectionTheme() == null) ? null : (DefaultTheme)DefaultTheme.getTheme(DefaultTheme.THEME_DIR, cbo.getCollectionTheme()));
							// This and the next two steps run only if publishing did not throw, so
							// the edit data and mapping standards change only on success.
							params.editData(cbo);
							params.setCollectionMappingStandards(null);
							message = SUCCESS_MSG;
						}
						catch(TemplateViolationException tve) {
							failed = 1;
							List list = tve.getViolations();
							if(list.size() > 0) {
								// Only the first violation is reported, so its entry must be an
								// Integer. An empty list falls back to the generic validation
								// message.
								message = tve.getDebugViolationString((Integer)(list.get(0)));
							}
							else {
								message = PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COLLECTION");
							}
							CoreUtilities.logException(tve);
						}
						catch(CollectionBuildingIOException cbioe) {
							failed = 1;
							// A server I/O failure is shown as a server communication message.
							message = PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_SERVER_COMM");
						}
						catch(AuthenticationException ae) {
							failed = 1;
							message = PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_USER_SERVER_UPDATE");
							CoreUtilities.logException(ae);
						}
						catch(AuthorizationException ae) {
							failed = 1;
							message = PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_USER_SERVER_UPDATE");
							CoreUtilities.logException(ae);
						}
						catch(SecurityServerConnectionException ssce) {
							failed = 1;
							message = PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_USER_SERVER_UPDATE");
							CoreUtilities.logException(ssce);
						}
						// The bar is removed before either dialog is queued, on both the failure
						// and the success paths.
						reporter.removeProgressBar();
						if(failed == 1) {
							// Dialogs and events are queued with invokeLater so they run on the
							// Swing event thread, not on this worker.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									uiManager.showMessageDialog(PROGRESS_TITLE, message, JOptionPane.ERROR_MESSAGE);

									if(errorEventToFire != null) {
										errorEventToFire.setMessage(message);
										errorEventToFire.fireEvent();
									}
								}
							});
						}
						else {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									// The success runnable shows the constant rather than reading
									// the message field.
									uiManager.showMessageDialog(PROGRESS_TITLE, SUCCESS_MSG, JOptionPane.INFORMATION_MESSAGE);

									if(eventToFire != null) {
										eventToFire.fireEvent();
									}
								}
							});
						}
					}
					catch(Throwable t) {
						// Any other error is only logged under this tag, and no dialog or event
						// follows it.
						CoreUtilities.logException("collectionsave", t);
					}
				}
			};

		// The call returns at once, and the outcome is reported asynchronously.
		collectionSave.start();
	}

}//end CollectionWriter
