/*
 * Checks that a catalogue template built in memory survives being written to XML, parsed into a
 * DOM document and loaded as a PersistentCatalogTemplate, and that edits to the loaded copy
 * survive a save and reload through TemplateManager. Types and fields are tied together only by
 * setParentEntityType, so each test builds its tree by creating objects and then assigning
 * parents. Other tests cover reserved field names, reassigning a field to its own parent, changing
 * a loaded type's display name, a template with no primary type, and the default thumbnail slot
 * reference. The round-trip test points the static TemplateManager.TEMPLATE_WORK_PATH at a
 * temporary folder and puts the old value back in a finally block.
 */
package com.talrabex.insight.core.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.util.XMLDomBuilderFactory;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CatalogTemplateRoundTripTest
{
	/**
	 * JUnit gives each test a new directory and deletes it afterwards; the round-trip test uses it
	 * as the template work path.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void templateIsLoadedEditedSavedAndWrittenBack() throws Exception
	{
		CatalogTemplate template = CatalogTemplate.createCatalogTemplate("Maps");
		TemplateEntityType work = TemplateEntityType.createTemplateEntityType(template, "Work");
		template.setPrimaryEntityType(work);
		TemplateEntityField title = TemplateEntityField.createTemplateEntityField(template, BaseEntityField.SHORT_TEXT, "title", "Title");
		title.setParentEntityType(work);
		TemplateEntityType place = TemplateEntityType.createTemplateEntityType(template, "Place");
		place.setParentEntityType(work);
		TemplateEntityField city = TemplateEntityField.createTemplateEntityField(template, BaseEntityField.SHORT_TEXT, "city", "City");
		city.setParentEntityType(place);
		template.setVersion("1");

		String xml = toXML(template);
		// The XML is parsed from its UTF-8 bytes, the same way a stored template file would be
		// read back.
		Document document = XMLDomBuilderFactory.getDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		PersistentCatalogTemplate loaded = new PersistentCatalogTemplate(document, new HashMap());

		assertEquals("Maps", loaded.getTemplateName());
		assertEquals("Work", loaded.getPrimaryEntityType().getDisplayName());
		// Names are compared rather than objects, because the loaded template is made of new
		// instances.
		assertEquals(place.getName(), loaded.getEntityFieldByName("city").getParentEntityType().getName());

		loaded.getEntityFieldByName("title").setDisplayName("Map title");
		loaded.setVersion("2");
		String workPath = TemplateManager.TEMPLATE_WORK_PATH;
		// TEMPLATE_WORK_PATH is static and shared by every caller, so it is redirected for this
		// block only and restored in the finally block, even if an assertion fails.
		TemplateManager.TEMPLATE_WORK_PATH = folder.getRoot().getPath();
		try
		{
			assertTrue(TemplateManager.saveUnpublishedTemplate(loaded));
			assertTrue(TemplateManager.getUnpublishedTemplates().containsKey("Maps"));

			// Reading the template back from the folder shows that the edits made after loading
			// (display name "Map title", version "2") were written to disk and not only kept in
			// memory.
			PersistentCatalogTemplate reloaded = TemplateManager.loadUnpublishedTemplate("Maps");
			assertNotNull(reloaded);
			assertEquals("2", reloaded.getVersion());
			assertEquals("Map title", reloaded.getEntityFieldByName("title").getDisplayName());
			assertTrue(toXML(reloaded).contains("Map title"));
		}
		finally
		{
			TemplateManager.TEMPLATE_WORK_PATH = workPath;
		}
	}

	@Test
	public void fieldsWithReservedNamesAreRenamed()
	{
		CatalogTemplate template = CatalogTemplate.createCatalogTemplate("Maps");
		TemplateEntityType work = TemplateEntityType.createTemplateEntityType(template, "Work");
		template.setPrimaryEntityType(work);
		TemplateEntityField.createTemplateEntityField(template, BaseEntityField.SHORT_TEXT, "title", "Title").setParentEntityType(work);
		// A template whose only field is "title" has nothing to rename, so fixReservedFields
		// returns false.
		assertEquals(false, template.fixReservedFields());

		TemplateEntityField.createTemplateEntityField(template, BaseEntityField.SHORT_TEXT, "id", "Identifier").setParentEntityType(work);
		TemplateEntityField.createTemplateEntityField(template, BaseEntityField.SHORT_TEXT, "uri", "Link").setParentEntityType(work);
		assertTrue(template.fixReservedFields());
		// The fields are looked up by display name because their names change: "id" and "uri"
		// become "id_1" and "uri_2", while "title" keeps its name.
		assertEquals("id_1", template.getEntityFieldByDisplayName("Identifier").getName());
		assertEquals("uri_2", template.getEntityFieldByDisplayName("Link").getName());
		assertEquals("title", template.getEntityFieldByDisplayName("Title").getName());
	}

	@Test
	public void aFieldSetUnderItsOwnParentAgainMovesToTheEnd()
	{
		CatalogTemplate template = CatalogTemplate.createCatalogTemplate("Maps");
		TemplateEntityType work = TemplateEntityType.createTemplateEntityType(template, "Work");
		template.setPrimaryEntityType(work);
		TemplateEntityField title = TemplateEntityField.createTemplateEntityField(template, BaseEntityField.SHORT_TEXT, "title", "Title");
		title.setParentEntityType(work);
		TemplateEntityField year = TemplateEntityField.createTemplateEntityField(template, BaseEntityField.NUMERIC, "year", "Year");
		year.setParentEntityType(work);

		// Assigning title to the parent it already has returns 0 and moves it behind year, so the
		// element order goes from [title, year] to [year, title].
		assertEquals(0, title.setParentEntityType(work));
		assertEquals(Arrays.asList(new Object[] {year, title}), work.getElements());
	}

	@Test
	public void aLoadedTypeKeepsItsNameWhenItsDisplayNameChanges() throws Exception
	{
		CatalogTemplate template = CatalogTemplate.createCatalogTemplate("Maps");
		TemplateEntityType work = TemplateEntityType.createTemplateEntityType(template, "Work");
		template.setPrimaryEntityType(work);
		TemplateEntityField.createTemplateEntityField(template, BaseEntityField.SHORT_TEXT, "title", "Title").setParentEntityType(work);
		Document document = XMLDomBuilderFactory.getDocumentBuilder().parse(new ByteArrayInputStream(toXML(template).getBytes("UTF-8")));
		TemplateEntityType loaded = (TemplateEntityType)new PersistentCatalogTemplate(document, new HashMap()).getPrimaryEntityType();

		// On a loaded type, setDisplayName changes only the display name; getName still returns
		// "Work", and setting the display name back to "Work" is also accepted.
		assertTrue(loaded.setDisplayName("Map sheet"));
		assertEquals("Work", loaded.getName());
		assertEquals("Map sheet", loaded.getDisplayName());
		assertTrue(loaded.setDisplayName("Work"));
		assertEquals("Work", loaded.getDisplayName());
	}

	@Test
	public void aTemplateWithoutAPrimaryTypeIsExported() throws Exception
	{
		CatalogTemplate template = CatalogTemplate.createCatalogTemplate("Maps");
		Document document = XMLDomBuilderFactory.getDocumentBuilder().parse(new ByteArrayInputStream(toXML(template).getBytes("UTF-8")));
		PersistentCatalogTemplate loaded = new PersistentCatalogTemplate(document, new HashMap());

		assertEquals("Maps", loaded.getTemplateName());
		// A template with no primary type still serialises and loads, and the loaded copy reports
		// null as its primary type.
		assertNull(loaded.getPrimaryEntityType());
	}

	@Test
	public void emptyThumbnailSlotsGetTheFallbackFieldReference() throws Exception
	{
		CatalogTemplate template = CatalogTemplate.createCatalogTemplate("Maps");
		template.setPrimaryEntityType(TemplateEntityType.createTemplateEntityType(template, "Work"));
		Document document = XMLDomBuilderFactory.getDocumentBuilder().parse(new ByteArrayInputStream(toXML(template).getBytes("UTF-8")));

		Element thumbFields = (Element)document.getElementsByTagName("thumb_fields").item(0);
		// With a primary type but no fields, the field1 slot under thumb_fields is written with
		// the ref value "f00000000".
		assertEquals("f00000000", ((Element)thumbFields.getElementsByTagName("field1").item(0)).getAttribute("ref"));
	}

	private static String toXML(CatalogTemplate template) throws Exception
	{
		StringWriter out = new StringWriter();
		// flush is called on the value that toXML returns, so the StringWriter holds the whole
		// text before it is read.
		template.toXML(out).flush();
		return out.toString();
	}
}
