/*
 * Exercises XML export and import through their real dialogs. One helper thread picks the file in
 * the file dialog, and another presses the first option of the result message and captures its
 * text for the assertions. One case exports a Person record and imports it again, then after
 * publishing expects two rows with that name. Two cases import hand-written XML with a Birthplace
 * field and expect the field-matching failure; one of them puts a comment before the root element.
 */
package com.talrabex.insight.inscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

/** Exporting records to an XML file and importing them back as new records. */
public class XMLManagerTest
{
	@BeforeClass
	public static void open() throws Exception
	{
		InscribeTestSupport.start();
	}

	@Test
	public void exportsRecordsAndImportsThemAsNewRecords() throws Exception
	{
		// Each test uses a fresh temporary file; the export writes into it because the file dialog
		// is answered with it.
		File file = File.createTempFile("people", ".xml");
		InscribeTestSupport.answerFileDialog(file);
		// Both answering threads are started before the call, because the call shows its dialogs
		// itself and the test thread cannot press them from inside it.
		Future<Object> message = InscribeTestSupport.answerOptionPane(0);
		XMLManager.exportEntitesToXML(Arrays.asList(EntityManager.getInstance().getEntity(2, 202)), InscribeTestSupport.editor("Work"));
		// message.get waits for the helper thread: it yields the dialog's message, or null if no
		// dialog showed within about 30 s.
		assertEquals(MedeResources.XML_EXPORT_GOOD, message.get());
		// The exported file must carry John Penn, the name value of the record fetched with (2,
		// 202).
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("<value>John Penn</value>"));

		InscribeTestSupport.answerFileDialog(file);
		message = InscribeTestSupport.answerOptionPane(0);
		// Imports the file the export just wrote; the record arrives as a new record alongside the
		// original.
		XMLManager.importEntitesToXML(InscribeTestSupport.workspace.getFrame());
		assertEquals(MedeResources.XML_IMPORT_GOOD, message.get());
		// The count is taken after publishing, since imported records reach PEOPLE through
		// publication.
		InscribeTestSupport.publish();
		// query gives each row's value as a string, so a count of two compares as the list ["2"].
		assertEquals(Arrays.asList("2"), InscribeTestSupport.query("SELECT COUNT(*) FROM PEOPLE WHERE PersonName = 'John Penn'"));
	}

	@Test
	public void refusesAFieldTheRecordTypeDoesNotHave() throws Exception
	{
		File file = File.createTempFile("people", ".xml");
		// The entity header fields are given as an export writes them, so the only thing the
		// import can refuse is Birthplace.
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<entityList>\n<entity>\n"
			+ "<entityTypeName>Person</entityTypeName><entityID>1</entityID><institutionID>TEST</institutionID>"
			+ "<collectionID>1</collectionID><vcID>NA</vcID>\n<entityFieldValues>\n<entityFieldValue>"
			+ "<fieldName>Birthplace</fieldName><values><value>Leeds</value></values></entityFieldValue>\n"
			+ "</entityFieldValues>\n</entity>\n</entityList>\n").getBytes(StandardCharsets.UTF_8));
		InscribeTestSupport.answerFileDialog(file);
		Future<Object> message = InscribeTestSupport.answerOptionPane(0);
		XMLManager.importEntitesToXML(InscribeTestSupport.workspace.getFrame());
		// The expected text is the failure message followed directly by the field-matching detail.
		assertEquals(MedeResources.XML_IMPORT_FAILURE + MedeResources.XML_IMPORT_FIELD_MATCHING_ERROR, message.get());
	}

	@Test
	public void readsTheRootElementAfterALeadingComment() throws Exception
	{
		File file = File.createTempFile("people", ".xml");
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- people -->\n<entityList>\n<entity>\n"
			+ "<entityTypeName>Person</entityTypeName><entityID>1</entityID><institutionID>TEST</institutionID>"
			+ "<collectionID>1</collectionID><vcID>NA</vcID>\n<entityFieldValues>\n<entityFieldValue>"
			+ "<fieldName>Birthplace</fieldName><values><value>Leeds</value></values></entityFieldValue>\n"
			+ "</entityFieldValues>\n</entity>\n</entityList>\n").getBytes(StandardCharsets.UTF_8));
		InscribeTestSupport.answerFileDialog(file);
		Future<Object> message = InscribeTestSupport.answerOptionPane(0);
		XMLManager.importEntitesToXML(InscribeTestSupport.workspace.getFrame());
		// the entity is read (and refused for its unknown field), not taken for an empty file
		assertEquals(MedeResources.XML_IMPORT_FAILURE + MedeResources.XML_IMPORT_FIELD_MATCHING_ERROR, message.get());
	}
}
