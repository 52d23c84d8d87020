package com.selmevia.orion.editor.jobs;

import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.domain.service.Editor;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.context.ApplicationContext;

/**
 * Imports the data files dropped into the editor's watch folder. Each collection has a folder
 * named by its id (e.g. watchDir/inst~1~5); a data file found there is moved into the collection's
 * files and imported as records of the collection, for the collection's owner. The import log is
 * written to watchDir/logs; a file that is not a data file is moved to the "rejected" folder. The
 * imports run as background tasks (Editor.registerEvent).
 */
public class WatchJob implements Job {

	private static final Logger logger = Logger.getLogger(WatchJob.class);

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// Without the application context in the job data, or without a watch folder, the run does
		// nothing.
		ApplicationContext applicationContext = (ApplicationContext) context.getJobDetail().getJobDataMap().get(
				"applicationContext");
		Editor editor = applicationContext != null ? applicationContext.getBean(Editor.class) : null;
		if (editor == null || editor.getWatchDir() == null) {
			return;
		}
		try {
			scan(editor);
		} catch (Exception e) {
			// A failure on one file ends the scan, so the files not yet reached wait for the next
			// run.
			throw new JobExecutionException(e);
		}
	}

	/**
	 * Imports every data file of the collection folders of the watch folder.
	 */
	public static void scan(Editor editor) throws Exception {
		File watchDir = new File(editor.getWatchDir());
		File[] collectionDirs = watchDir.listFiles();
		if (collectionDirs == null) {
			return;
		}
		for (File collectionDir : collectionDirs) {
			if (!collectionDir.isDirectory()) {
				continue;
			}
			// Folders whose name is not a valid collection id are skipped; this includes "logs".
			LunaCollectionId lunaCollectionId = new LunaCollectionId(collectionDir.getName());
			if (!lunaCollectionId.isValidCollection()) {
				continue;
			}
			File[] files = collectionDir.listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				// Hidden files are skipped. Subfolders such as "rejected" are not files, so their
				// contents are never imported.
				if (file.isFile() && !file.getName().startsWith(".")) {
					importFile(editor, lunaCollectionId, file, new File(watchDir, "logs"));
				}
			}
		}
	}

	private static void importFile(Editor editor, LunaCollectionId lunaCollectionId, File file, File logDir)
			throws Exception {
		// There is one log per collection and file name, e.g. "inst~1~5_data.csv".
		LogObject logObj = new LogObject(logDir.getPath(), lunaCollectionId + "_" + file.getName(), true);
		Schema schema = editor.getSchema(lunaCollectionId);
		String ext = FilenameUtils.getExtension(file.getName());
		if (schema == null || !editor.isValidDataFileExtension(ext)) {
			logObj.log("Not imported (no schema or not a data file): " + file.getName());
			// The file is moved out of the scanned folder (the folder is made if missing) so it is
			// not picked up again on the next run.
			FileUtils.moveFileToDirectory(file, new File(file.getParentFile(), "rejected"), true);
			return;
		}
		User user = new User();
		user.setUsername(editor.getCollectionOwner(lunaCollectionId.toString()));

		// The file is saved to the collection's files before the task is queued; the task is given
		// only the file name.
		editor.getFileManager().saveFile(lunaCollectionId, file);

		ImportDataFileTask task = new ImportDataFileTask();
		task.setInscribe(editor);
		task.setLunaCollectionId(lunaCollectionId);
		task.setSchema(schema);
		task.setType(Template.entityType.Record);
		task.setUser(user);
		task.setFileName(file.getName());
		task.setLogObject(logObj);
		// The event key is built from the collection and the file name.
		editor.registerEvent("import-" + lunaCollectionId + "-" + file.getName(), task);
		logObj.log("Import of " + file.getName() + " queued");
	}
}
