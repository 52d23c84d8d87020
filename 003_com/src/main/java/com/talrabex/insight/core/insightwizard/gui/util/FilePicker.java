/*
 * Shows a modal Swing file chooser under the system look and feel and returns the chosen files,
 * putting the previous look and feel back before a normal return. The shorter overload passes no
 * default file name. The parent directory of the last chosen file is kept in a static field shared
 * by every call, so the next chooser opens there. Any exception is logged and yields the empty
 * file array.
 */
package com.talrabex.insight.core.insightwizard.gui.util;

import com.talrabex.insight.client.ExtensionFileFilter;
import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardIF;
import com.talrabex.insight.core.util.CoreConstants;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.Color;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public class FilePicker implements CoreConsts
{
  /**
   * Null until a selection is first approved; setCurrentDirectory with null makes the chooser use
   * its default directory.
   */
  private static File lastDir = null;

	public static File[] createAndShowPicker(InsightWizardIF wizard, String title, String instructions, String[] suffixList, String description, boolean isMultiple, boolean isSaveMode)
	{
		return createAndShowPicker(wizard, title, instructions, suffixList, description, null, isMultiple, isSaveMode);
	}

	public static File[] createAndShowPicker(InsightWizardIF wizard, String title, String instructions, String[] suffixList, String description, String defaultName, boolean isMultiple, boolean isSaveMode)
	{
		try
		{
			// Use the system look and feel while the chooser is shown
			LookAndFeel oldLnf = UIManager.getLookAndFeel();
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			if(CoreConstants.EXECUTING_ON_MAC_OS_X)
			{
				UIManager.put("Table.background", Color.white);
				UIManager.put("Table.focusCellBackground", Color.darkGray);
				UIManager.put("Table.focusCellForeground", Color.white);
				UIManager.put("Table.foreground", Color.black);
			}

			JFileChooser filechooser = new JFileChooser(new File(CoreUtilities.getUserHomeDirFilepath()));

			if(filechooser == null)
			{
				UIManager.setLookAndFeel(oldLnf);
				return EMPTY_FILE_ARRAY;
			}
			else
			{
				filechooser.setDialogTitle(title);
				filechooser.setDialogType(isSaveMode ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);
				// This replaces the home directory passed to the constructor whenever an earlier
				// call recorded a directory.
				filechooser.setCurrentDirectory(lastDir);

				if(defaultName != null && !defaultName.trim().equals(""))
				{
					filechooser.setSelectedFile(new File(defaultName));
				}

				// Only open dialogs allow directories and multiple selection; save dialogs keep
				// the chooser's files-only, single-file mode.
				if(!isSaveMode)
				{
					filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
					filechooser.setMultiSelectionEnabled(isMultiple);
				}

				// Suffixes take precedence over the description; a description alone yields a
				// filter built with the single suffix "*", and with neither no filter is set.
				if(suffixList != null && suffixList.length > 0)
					filechooser.setFileFilter(createFileFilter(suffixList, description));
				else if(description != null && !description.equals(""))
					filechooser.setFileFilter(createFileFilter(new String[] { "*" }, description));

				boolean cancelled = false;
				File[] files = EMPTY_FILE_ARRAY;
				try
				{
					// Any result other than approve, such as cancel or closing the window, counts
					// as cancelled.
					cancelled = isSaveMode
						? (filechooser.showSaveDialog(wizard.getMainWizardWindow()) != JFileChooser.APPROVE_OPTION)
						: (filechooser.showOpenDialog(wizard.getMainWizardWindow()) != JFileChooser.APPROVE_OPTION);
				}
				catch(Throwable e){
					CoreUtilities.logException("Exception when opening file dialo", e);
				}

				if(!cancelled)
				{
					files = isMultiple ? filechooser.getSelectedFiles() : new File[] {filechooser.getSelectedFile()};
					// A multi-select approved with no listed files falls back to the single selected file.
					if(files.length == 0)
						files = new File[] {filechooser.getSelectedFile()};
					// For example, choosing /home/u/a.txt stores /home/u, so the next picker
					// starts in that folder.
					lastDir = files[0].getParentFile();
				}

				UIManager.setLookAndFeel(oldLnf);

				return files;
			}
		}
		catch(Throwable ex){
			CoreUtilities.logException("filepicker", ex);
			return EMPTY_FILE_ARRAY;
		}
	}

	/**
	 * With no description the filter builds its own; with one, the extension list is not appended
	 * to that description.
	 */
	protected static FileFilter createFileFilter(String[] suffixList, String description)
	{
		ExtensionFileFilter filter = (description == null) ?
			new ExtensionFileFilter(suffixList) :
			new ExtensionFileFilter(suffixList, description);

		if(description != null)
			filter.setExtensionListInDescription(false);

		return filter;
	}
}
