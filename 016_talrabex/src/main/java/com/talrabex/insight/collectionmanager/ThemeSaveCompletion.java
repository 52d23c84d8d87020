/*
 * Runs on the Swing event thread after a theme save succeeds: shows a success dialog, re-enables
 * the save button, then selects the saved theme by name and fires a select event carrying that one
 * item.
 */
package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;

import java.util.Arrays;

class ThemeSaveCompletion implements Runnable
{
	private final ThemeSaveThread saver;

	ThemeSaveCompletion(ThemeSaveThread saver)
	{
		this.saver = saver;
	}

	public void run()
	{
		saver.details.getUINode().getUIManager().showMessageDialog(CollectionThemeDetails.THEME_PROGRESS_TITLE, CollectionThemeDetails.THEME_SUCCESS_MSG, 1);
		saver.details.fireEnableSaveButtonEvent();
		saver.details.selectTheme(saver.details.theme.getName());
		try
		{
			// Any InsightWizardException from building or firing the select event is swallowed, so
			// the dialog and re-enabled button stand either way.
			IWSelectEvent evt = (IWSelectEvent)saver.details.createEvent(15, "event_select");
			evt.setSelectedObjects(Arrays.asList(new Object[] {
				new SelectionItem(saver.details.theme.getName(), true)
			}));
			evt.fireEvent();
		}
		catch (InsightWizardException ignored)
		{
		}
	}
}
