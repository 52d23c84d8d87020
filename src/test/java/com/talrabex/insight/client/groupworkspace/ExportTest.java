package com.talrabex.insight.client.groupworkspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.client.ClientTestSupport;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.XMLManager;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Exporting a selected image of a group: the image file, and an XML file with its record.
 */
public class ExportTest
{
	@Test
	public void exportsAnImageWithItsRecord() throws Exception
	{
		Insight insight = ClientTestSupport.start();
		GroupWindow window = ClientTestSupport.openGroup("All Images", 3);
		// Waits until the group shows all three thumbnails before one is picked.
		GroupWorkspaceTest.populated(window, 3);
		// The third thumbnail is the wheat image, which is checked below as wheat.jpg and
		// wheat.xml.
		GroupThumbnail wheat = window.getGroupViewer().getImageAt(2);

		// the export menu's choices: the largest resolution, named after the source file, into a folder
		File folder = Files.createTempDirectory("export").toFile();
		// The handler at index 6 of the menu is the print/export handler.
		PrintExportHandler handler = (PrintExportHandler)insight.getGroupWorkspace().getGroupWorkspaceMenu().menuHandlers.get(6);
		// The trailing separator is needed because file names are appended to this path directly.
		handler.exportPath = folder.getPath() + File.separator;
		handler.exportResolution = 8;
		// what exportSelected does for each selected image once the folder is chosen
		handler.populateInstructionsAndCountLabelForExportSelected(true);
		handler.updateInstructionsForExportSelected(wheat, 1, 1);
		handler.exportImageWithResolution(wheat, true);

		File image = new File(folder, "wheat.jpg");
		assertTrue(image.isFile());
		assertTrue(ImageIO.read(image).getWidth() > 0);
		// The record is read as UTF-8.
		String record = new String(Files.readAllBytes(new File(folder, "wheat.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(record, record.contains("Wheat Field") && record.contains("John Penn"));
	}

	@Test
	public void writesARecordWhoseNamesHoldAnAmpersand() throws Exception
	{
		// Both names contain &, so the XML parses only if the ampersands are escaped, and the text
		// must come back unchanged.
		String xml = XMLManager.convertObject(102L, "1", "TEST", "NA", null, null, "Penn & Sons", "Maps & Charts", new Vector());
		assertEquals("Maps & Charts", DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new InputSource(new StringReader(xml))).getElementsByTagName("collectionName").item(0).getTextContent());
	}
}
