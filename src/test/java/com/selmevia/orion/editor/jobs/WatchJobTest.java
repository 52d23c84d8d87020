package com.selmevia.orion.editor.jobs;

import static com.selmevia.orion.editor.EditorTestServer.COLLECTION;
import static com.selmevia.orion.editor.EditorTestServer.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.EditorTestServer;
import com.selmevia.orion.editor.domain.Template;
import com.selmevia.orion.editor.domain.service.Editor;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * The watch-folder job: a data file dropped into a collection's folder is imported as records of
 * the collection by a background ImportDataFileTask.
 */
public class WatchJobTest {

	@Test
	public void aDroppedDataFileIsImportedInTheBackground() throws Exception {
		EditorTestServer.start();
		Editor editor = EditorTestServer.editor();
		File dropped = new File(editor.getWatchDir(), COLLECTION + "/lighthouses.csv");
		FileUtils.writeStringToFile(dropped, "title,filename\nLighthouse at dusk,lighthouse.jpg\n", "UTF-8");

		editor.getScheduler().triggerJob("watchJob", "watchGroup");

		User user = new User();
		user.setUsername(USER);
		int found = 0;
		for (int i = 0; i < 60 && found == 0; i++) {
			Thread.sleep(500);
			found = editor.findRecords(new LunaCollectionId(COLLECTION), Template.entityType.Record, null, "dusk", null,
					null, null, user).size();
		}
		assertEquals(1, found);
		assertFalse(dropped.exists());
	}
}
