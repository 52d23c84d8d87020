/*
 * Drops a data file into the collection's subfolder of the editor's watch folder. It fires the
 * scheduler's watchJob at once instead of waiting for its schedule, then polls the record search
 * until the rows show up. The import runs in the background, so the tests wait rather than assert
 * right after the trigger. The CSV test also checks that the dropped file is removed after the
 * import.
 */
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
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/**
 * The watch-folder job: a data file (CSV or XLS) dropped into a collection's folder is imported as
 * records of the collection by a background ImportDataFileTask.
 */
public class WatchJobTest {

	@Test
	public void aDroppedDataFileIsImportedInTheBackground() throws Exception {
		EditorTestServer.start();
		Editor editor = EditorTestServer.editor();
		// FileUtils.writeStringToFile creates missing parent folders, so unlike the XLS test this
		// one needs no mkdirs.
		File dropped = new File(editor.getWatchDir(), COLLECTION + "/lighthouses.csv");
		FileUtils.writeStringToFile(dropped, "title,filename\nLighthouse at dusk,lighthouse.jpg\n", "UTF-8");

		editor.getScheduler().triggerJob("watchJob", "watchGroup");

		assertEquals(1, waitForRecords(editor, "dusk", 1));
		assertFalse(dropped.exists());
	}

	@Test
	public void aDroppedXlsFileIsImported() throws Exception {
		EditorTestServer.start();
		Editor editor = EditorTestServer.editor();
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		// The first row is the header; each row becomes two text cells, title then filename.
		String[][] rows = { { "title", "filename" }, { "Orchard in bloom", "orchard.jpg" }, { "Orchard in snow", "snow.jpg" } };
		for (int r = 0; r < rows.length; r++) {
			sheet.createRow(r).createCell(0).setCellValue(new HSSFRichTextString(rows[r][0]));
			sheet.getRow(r).createCell(1).setCellValue(new HSSFRichTextString(rows[r][1]));
		}
		File dropped = new File(editor.getWatchDir(), COLLECTION + "/orchards.xls");
		// FileOutputStream does not create folders, so the collection subfolder is made first.
		dropped.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(dropped)) {
			workbook.write(out);
		}

		editor.getScheduler().triggerJob("watchJob", "watchGroup");

		// The query "orchard" must match both imported rows, so two records are expected.
		assertEquals(2, waitForRecords(editor, "orchard", 2));
	}

	/**
	 * Searches as the seeded user, up to 60 times at 500 ms apart (about 30 seconds), and stops
	 * once the count reaches expected. It returns the last count, so a timeout shows up as a
	 * failed count assertion rather than an exception.
	 */
	private static int waitForRecords(Editor editor, String query, int expected) throws Exception {
		User user = new User();
		user.setUsername(USER);
		int found = 0;
		for (int i = 0; i < 60 && found < expected; i++) {
			Thread.sleep(500);
			found = editor.findRecords(new LunaCollectionId(COLLECTION), Template.entityType.Record, null, query, null,
					null, null, user).size();
		}
		return found;
	}
}
