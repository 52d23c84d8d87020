/*
 * Validates the writer's collection-building object on a background thread and publishes it to the
 * server, with or without a theme, while a progress bar is shown. On success it stores the object
 * back into the params, clears the mapping-standard information and records a success message.
 * Each caught failure kind records its own display message instead. The progress bar is then
 * removed and control passes to the Swing event thread: CollectionWriterClosure2 after a failure,
 * CollectionWriterClosure3 after success, each given this thread.
 */
package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.client.collectionmanagement.TemplateViolationException;
import com.talrabex.insight.client.security.iface.AuthenticationException;
import com.talrabex.insight.client.security.iface.AuthorizationException;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.DefaultTheme;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 *	A thread which runs to publish the collection to the server.
 */
class CollectionWriterClosure extends Thread
{

	/**
	 * Shared with the follow-up runnables, which receive this thread; its message field is set
	 * here before either runnable is queued.
	 */
	final CollectionWriter collectionWriter;

	CollectionWriterClosure(CollectionWriter writer, String threadName)
	{
		super(threadName);

		collectionWriter = writer;
	}

	public void run()
	{
		try
		{
			//Vars:

			boolean failed = false;

			UIManager.ProgressReporter reporter =
				collectionWriter.uiManager.showProgessBar(
					CollectionWriter.PROGRESS_TITLE,
					CollectionWriter.PROGRESS_MSG);

			CollectionBuildingManager manager = collectionWriter.params.getCollectionBuildingManager();
			CollectionBuildingObject collData = collectionWriter.params.getCollectionBuildingObject();

			//Save collection to server...
			try
			{
				manager.validate(collData);
				boolean wasTempBeforeSave = (collData.isTemporary() && (!collData.isPersonalCollection()));

				// With no theme name the plain publish call is used; otherwise the named theme is
				// looked up and cast to DefaultTheme before publishing with it.
				if(collData.getCollectionTheme() == null)
					manager.publishCollectionBuildingObject(collData);
				else
				{
					DefaultTheme theTheme = (DefaultTheme)DefaultTheme.getTheme(collData.getCollectionTheme());
					manager.publishCollectionBuildingObject(collData, theTheme);
				}

				// Reached only when validate and publish both returned without throwing, so the
				// params only ever take an object that was published.
				collectionWriter.params.editData(collData);

				//Clean up 'mapping standard' workspace information
				collectionWriter.params.setCollectionMappingStandards(null);

				collectionWriter.message = CollectionWriter.SUCCESS_MSG;
			}
			catch(TemplateViolationException ex)
			{
				failed = true;
				List violations = ex.getViolations();
				// Only the first violation code, cast to Integer, becomes the message; an empty
				// list falls back to the generic validation message.
				if (violations.size() > 0)
					collectionWriter.message = ex.getDebugViolationString(((Integer)violations.get(0)));
				else
					collectionWriter.message = PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COLLECTION");

				CoreUtilities.logException(ex);
			}
			catch(CollectionBuildingIOException ex)
			{
				// Unlike the other failure cases, this one is not logged.
				failed = true;
				collectionWriter.message = PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_SERVER_COMM");
			}
			catch(AuthenticationException ex)
			{
				failed = true;
				collectionWriter.message = PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_USER_SERVER_UPDATE");
				CoreUtilities.logException(ex);
			}
			catch(AuthorizationException ex)
			{
				failed = true;
				collectionWriter.message = PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_USER_SERVER_UPDATE");
				CoreUtilities.logException(ex);
			}
			catch(SecurityServerConnectionException ex)
			{
				failed = true;
				collectionWriter.message = PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_USER_SERVER_UPDATE");
				CoreUtilities.logException(ex);
			}

			reporter.removeProgressBar();

			// invokeLater is used because this method runs off the Swing event thread.
			if(failed)
				SwingUtilities.invokeLater(new CollectionWriterClosure2(this));

			else
				SwingUtilities.invokeLater(new CollectionWriterClosure3(this));

		}
		catch(Throwable err)
		{
			// Runtime exceptions from validation, publishing or the theme cast end up here. They
			// are only logged, so the progress bar stays up and no follow-up runnable is queued.
			CoreUtilities.logException("collectionsave", err);
		}
	}
}
