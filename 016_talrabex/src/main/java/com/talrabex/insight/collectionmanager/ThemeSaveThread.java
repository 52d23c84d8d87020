/*
 * Saves the details' theme on this background thread while a progress bar shows, then hands the
 * outcome to the Swing event thread: ThemeSaveCompletion on success, or
 * CollectionThemeDetailsClosure3 with the caught Throwable on failure.
 */
package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.collectionmanager.util.CollectionTheme;
import com.talrabex.insight.core.insightwizard.gui.UIManager;

import javax.swing.SwingUtilities;

class ThemeSaveThread extends Thread
{
	final CollectionThemeDetails details;

	ThemeSaveThread(CollectionThemeDetails details, String name)
	{
		super(name);
		this.details = details;
	}

	public void run()
	{
		try
		{
			final UIManager.ProgressReporter reporter = details.getUINode().getUIManager().showProgessBar(CollectionThemeDetails.THEME_PROGRESS_TITLE, CollectionThemeDetails.THEME_PROGRESS_MSG);
			CollectionTheme.saveTheme(details.theme.getName(), details.theme);
			reporter.removeProgressBar();
			// Queued only after the progress bar is removed, so the success dialog follows it.
			SwingUtilities.invokeLater(new ThemeSaveCompletion(this));
		}
		catch (final Throwable exp)
		{
			SwingUtilities.invokeLater(new CollectionThemeDetailsClosure3(this, exp));
		}

	}
}
