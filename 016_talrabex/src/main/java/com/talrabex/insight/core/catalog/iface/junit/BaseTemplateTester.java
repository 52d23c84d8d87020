/*
 * JUnit 3 test case that checks CatalogTemplate's default property values, its setters, the rules
 * for choosing a primary entity type, and the sets and arrays of linked elements it reports. setUp
 * builds a fresh template before every test method, so tests share no template state. Tests that
 * need a structure call createTemplateElements and then setTemplateStructure, in that order.
 * Together they build a tree with type1 as primary, holding field1 and type2, and type2 holding
 * field2. The helpers fill the instance fields type1, type2, field1 and field2, which the
 * assertions then compare by identity or equality.
 */
package com.talrabex.insight.core.catalog.iface.junit;

import com.talrabex.insight.core.catalog.CatalogTemplate;
import com.talrabex.insight.core.catalog.TemplateEntityField;
import com.talrabex.insight.core.catalog.TemplateEntityType;
import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseEntityType;

import java.util.List;
import java.util.Set;

import junit.framework.TestCase;

public class BaseTemplateTester extends TestCase
{
	/**
	 * Replaced in setUp before each test, so a value one test sets never reaches another.
	 */
	CatalogTemplate template = null;

	BaseEntityType type1 = null, type2 = null;
	BaseEntityField field1 = null, field2 = null;

	String templateName = "Test Template.";

	protected void setUp() throws Exception {
		super.setUp();

		template = new CatalogTemplate(templateName);
	}

	/**
	 * Creates the two types and two fields bound to the template but links none of them.
	 * setTemplateStructure dereferences all four, so this must run first or it throws
	 * NullPointerException.
	 */
	private void createTemplateElements() {
		type1 = TemplateEntityType.createTemplateEntityType(template, "type1");
		field1 = TemplateEntityField.createTemplateEntityfield(template, BaseEntityField.SHORT_TEXT, "field1");
		type2 = TemplateEntityType.createTemplateEntityType(template, "type2");
		field2 = TemplateEntityField.createTemplateEntityfield(template, BaseEntityField.NUMERIC, "field2");
	}

	private void setTemplateStructure() {
		field1.setParentEntityType(type1);
		template.setPrimaryEntityType(type1);
		field2.setParentEntityType(type2);
		type2.setParentEntityType(template.getPrimaryEntityType());
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testBaseTemplate() {
		assertEquals(templateName, template.getTemplateName());
	}

	public void testGetTemplateID() {
		// A newly constructed template is expected to report ID -1 until setTemplateID is called.
		assertEquals(template.getTemplateID(), -1);
	}

	public void testSetTemplateID() {
		template.setTemplateID(20);
		assertEquals(template.getTemplateID(), 20);
	}

	public void testGetTemplateName() {
		testBaseTemplate();
	}

	public void testGetVersion() {
		// Version starts as null, while version info and description URL start as the empty
		// string.
		assertNull(template.getVersion());
	}

	public void testSetVersion() {
		template.setVersion("test");
		assertEquals(template.getVersion(), "test");
	}

	public void testGetVersionInfo() {
		assertEquals(template.getVersionInfo(), "");
	}

	public void testSetVersionInfo() {
		// Expects a null argument to be read back as "", which the reused getter test then checks.
		template.setVersionInfo(null);
		testGetVersionInfo();

		template.setVersionInfo("test");
		assertEquals(template.getVersionInfo(), "test");
	}

	public void testGetDescriptionURL() {
		assertEquals(template.getDescriptionURL(), "");
	}

	public void testSetDescriptionURL() {
		template.setDescriptionURL(null);
		testGetDescriptionURL();

		template.setDescriptionURL("test");
		assertEquals(template.getDescriptionURL(), "test");
	}

	public void testGetCreatorID() {
		assertEquals(template.getCreatorID(), 0);
	}

	public void testSetCreatorID() {
		template.setCreatorID(20);
		assertEquals(template.getCreatorID(), 20);
	}

	public void testIsPublished() {
		assertEquals(false, template.isPublished());
	}

	public void testSetPublished() {
		template.setPublished(true);
		assertEquals(true, template.isPublished());
	}

	public void testIsTemporary() {
		// A new template is expected to be temporary without any setter being called.
		assertTrue(template.isTemporary());
	}

	public void testSetPersonalCollectionTemplate() {
		template.setPersonalCollectionTemplate(true);
		assertTrue(template.isPersonalCollectionTemplate());
	}

	public void testIsPersonalCollectionTemplate() {
		assertTrue(!template.isPersonalCollectionTemplate());
	}

	public void testGetPrimaryEntityType() {
		assertNull(template.getPrimaryEntityType());
	}

	public void testSetPrimaryEntityType() {
		// Expects setPrimaryEntityType to return 1 for a null type and for a type owned by another
		// template, and 2 when a primary is already set.
		TemplateEntityType primaryType = TemplateEntityType.createTemplateEntityType(template, "test type");
		assertTrue("Failed to create primary type", primaryType != null);

		// Creating a second type with the same name in one template is expected to return null,
		// not a duplicate.
		TemplateEntityType failType = TemplateEntityType.createTemplateEntityType(template, "test type");
		assertTrue("Created duplicate error types", failType == null);

		assertEquals(1, template.setPrimaryEntityType(failType));

		CatalogTemplate otherTemplate = new CatalogTemplate("other");
		TemplateEntityType otherTemplateType = TemplateEntityType.createTemplateEntityType(otherTemplate, "other");

		assertEquals(1, template.setPrimaryEntityType(otherTemplateType));

		template.setPrimaryEntityType(primaryType);

		assertSame(template.getPrimaryEntityType(), primaryType);

		TemplateEntityType newType = TemplateEntityType.createTemplateEntityType(template, "other");

		assertEquals(2, template.setPrimaryEntityType(newType));
	}

    public void testCalculateDisplayOrders()
    {
        ;
    }

	public void testGetLinkedTypes() {
		createTemplateElements();
		setTemplateStructure();

		// Both types are expected to count as linked, because each is reachable from the primary
		// type: type1 directly and type2 as its child.
		Set types = template.getLinkedTypes();

		assertEquals(2, types.size());

		assertTrue(types.contains(type1));
		assertTrue(types.contains(type2));
	}

	public void testGetLinkedFields() {
		createTemplateElements();
		setTemplateStructure();

		Set fields = template.getLinkedFields();

		assertEquals(2, fields.size());

		assertTrue(fields.contains(field1));
		assertTrue(fields.contains(field2));
	}

	public void testGetLinkedElements() {
		createTemplateElements();
		setTemplateStructure();

		Set elements = template.getLinkedElements();

		// Four elements: the two linked types plus the two fields they hold.
		assertEquals(4, elements.size());

		assertTrue(elements.contains(type1));
		assertTrue(elements.contains(type2));
		assertTrue(elements.contains(field1));
		assertTrue(elements.contains(field2));
	}

	public void testElementStructure() {
		createTemplateElements();
		setTemplateStructure();

		List elements = template.getPrimaryEntityType().getElements();

		assertTrue(elements.get(0).equals(field1));
		assertTrue(elements.get(1).equals(type2));

		assertTrue(((BaseEntityType)elements.get(1)).getElements().get(0).equals(field2));
	}

	public void testTemplateCopy() {
		createTemplateElements();
		setTemplateStructure();

		CatalogTemplate copy = CatalogTemplate.createCatalogTemplate(template, "CopyTemplate", true);

		assertNotNull(copy);
	}

	public void testRemoveElement() {
		createTemplateElements();
		setTemplateStructure();

		// Neither type is expected to be removable while it still holds elements, and removing
		// them must leave all four elements linked.
		assertFalse(template.removeElement(type1));
		assertFalse(template.removeElement(type2));

		Set elements = template.getLinkedElements();

		assertEquals(4, elements.size());

		assertTrue(elements.contains(type1));
		assertTrue(elements.contains(type2));
		assertTrue(elements.contains(field1));
		assertTrue(elements.contains(field2));

		assertTrue(template.removeElement(field1));
		assertTrue(template.removeElement(field2));

		elements = template.getLinkedElements();

		assertEquals(2, elements.size());

		assertTrue(elements.contains(type1));
		assertTrue(elements.contains(type2));

		// Once field2 is gone, type2 is empty and is expected to be removable.
		assertTrue(template.removeElement(type2));

		elements = template.getLinkedElements();

		assertEquals(1, elements.size());

		assertTrue(elements.contains(type1));

		// type1 is still not removable even though it is now empty, so the primary type is
		// expected to stay.
		assertFalse(template.removeElement(type1));
	}

	public void testGetThumbnailOptionEntityFields() {
		createTemplateElements();
		setTemplateStructure();

		Set thumbs = template.getThumbnailOptionEntityFields();

		// Both the SHORT_TEXT and NUMERIC fields are expected to be offered as thumbnail options.
		assertEquals(2, thumbs.size());

		assertTrue(thumbs.contains(field1));
		assertTrue(thumbs.contains(field2));
	}

	public void testGetSortOptionEntityFields() {
		createTemplateElements();
		setTemplateStructure();

		Set sorts = template.getSortOptionEntityFields();

		assertEquals(2, sorts.size());

		assertTrue(sorts.contains(field1));
		assertTrue(sorts.contains(field2));
	}

	public void testGetEntityFieldByName() {
		createTemplateElements();
		setTemplateStructure();

		// Lookup by name is expected to return the same instance that was created, not a copy.
		assertSame(field1, template.getLinkedEntityFieldByName(field1.getName()));
		assertSame(field2, template.getLinkedEntityFieldByName("field2"));

	}
	public void testGetEntityFieldByDisplayName() {
		createTemplateElements();
		setTemplateStructure();

		assertSame(field1, template.getLinkedEntityFieldByDisplayName(field1.getDisplayName()));
		// The display name is expected to equal the name given at creation when no other display
		// name is set.
		assertSame(field2, template.getLinkedEntityFieldByDisplayName("field2"));
	}

	/**
	 * Serves both thumbnail and sort tests; the flag picks which getter and setter are used. The
	 * array always has four slots, here holding field1, field2 and two others.
	 */
	private void getAndSetThumbnailOrSortFields(boolean thumbs) {
		createTemplateElements();
		setTemplateStructure();

		BaseEntityField[] fields = thumbs ? template.getThumbnailFields() : template.getSortFields();

		assertEquals(4, fields.length);

		boolean found1 = false, found2 = false;

		for(int i = 0; i < fields.length; i++) {
			if(fields[i] == field1) found1 = true;
			else if(fields[i] == field2) found2 = true;
		}

		assertTrue(found1);
		assertTrue(found2);

		TemplateEntityField nonThumb = TemplateEntityField.createTemplateEntityfield(template, BaseEntityField.LONG_TEXT, "nonthumb");
		nonThumb.setParentEntityType(type2);

		fields = thumbs ? template.getThumbnailFields() : template.getSortFields();

		assertEquals(4, fields.length);

		found1 = false;
		found2 = false;
		boolean found3 = false;

		for(int i = 0; i < fields.length; i++) {
			if(fields[i] == field1) found1 = true;
			else if(fields[i] == field2) found2 = true;
			else if(fields [i] == nonThumb) found3 = true;
		}

		assertTrue(found1);
		assertTrue(found2);
		assertFalse(found3);

		// Null slots are accepted. Only slot 0 is checked afterwards, and it is checked by
		// identity.
		if(thumbs) template.setThumbnailFields(new BaseEntityField[] { field1 , null, null, null});
		else template.setSortFields(new BaseEntityField[] { field1 , null, null, null});

		fields = thumbs ? template.getThumbnailFields() : template.getSortFields();

		assertEquals(4, fields.length);

		assertSame(fields[0], field1);

		boolean caught = false;
		try
		{
			if(thumbs) template.setThumbnailFields(new BaseEntityField[] { nonThumb , null, null, null});
			else template.setSortFields(new BaseEntityField[] { nonThumb , null, null, null});
		}
		catch(IllegalArgumentException e)
		{
			caught = true;
		}

		assertTrue(caught);
	}

	public void testGetAndSetThumbnailFields() {
		// Thumbnail variant of the shared helper.
		getAndSetThumbnailOrSortFields(true);
	}

	/**
	 * Sort variant of the same helper.
	 */
	public void testGetAntSetSortFields() {
		getAndSetThumbnailOrSortFields(false);
	}
}
