package com.talrabex.insight.core.catalog.iface.junit;

import com.talrabex.insight.core.catalog.CatalogTemplate;
import com.talrabex.insight.core.catalog.TemplateEntityField;
import com.talrabex.insight.core.catalog.TemplateEntityType;
import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseEntityType;

import java.util.List;
import java.util.Set;

import junit.framework.TestCase;

/**
 * Mini project to test the Client Templates -- please
 * add new tests as needins and do not remove existing
 * tests unless all functionality tested by that test has been
 * transferred to another test
 */

public class BaseTemplateTester extends TestCase
{
    // Test globals
    CatalogTemplate template = null;
    /**
     * The four element fields start null and are only filled by createTemplateElements(), so any
     * test that uses them must call it first.
     */
    BaseEntityType type1 = null;
    BaseEntityType type2 = null;
    BaseEntityField field1 = null;
    BaseEntityField field2 = null;
    
    String templateName = "Test Template.";

    public BaseTemplateTester()
    {
        super();
    }
    
    protected void setUp() throws Exception
    {
        super.setUp();
        // setUp runs before every test method, so each test gets a fresh template and no state
        // carries over between tests.
        template = new CatalogTemplate(templateName);
    }

    /**
     * Helper method to create template "parts" or
     * entity types and entity fields, but to not
     * set them up yet
     */
    private void createTemplateElements()
    {
    	// Add some entity types
    	type1 = TemplateEntityType.createTemplateEntityType(template, "type1");
        // field1 is created between the two types, but its position under type1 comes from
        // setTemplateStructure(), not from creation order.
        field1 = 
        TemplateEntityField.createTemplateEntityfield(
        	template, BaseEntityField.SHORT_TEXT, "field1");
        type2 = TemplateEntityType.createTemplateEntityType(template, "type2");
        
        // Add some entity fields
        field2 = 
            TemplateEntityField.createTemplateEntityfield(
                template, BaseEntityField.NUMERIC, "field2");
    }
    
    /**
     * Helper method to link template elements 
     * together so that by the end of this function
     * template has the following structure:
     * 
     * 1. Primary EntityType: 'type1'
     *  2. EntityField: 'field1'
     *  3. EntityType: 'type2'
     *   4. EntityField: 'field2'
     *  
     */
    private void setTemplateStructure()
    {
    	// inserting field1 into type1 
    	field1.setParentEntityType(type1);
    	// create type1 primary
        template.setPrimaryEntityType(type1);
        
        // inserting type2 into type1
        field2.setParentEntityType(type2);
        // type2 is linked through getPrimaryEntityType(), so setPrimaryEntityType(type1) must
        // already have run or type2 gets a null parent.
        type2.setParentEntityType(template.getPrimaryEntityType());
    }
    
    
    protected void tearDown() throws Exception
    {
        super.tearDown();
    }

    public void testBaseTemplate()
    {
        assertEquals(templateName, template.getTemplateName());
    }

    public void testGetTemplateID()
    {
        // A template that has not been given an ID reports -1.
        assertEquals(template.getTemplateID(), -1);
    }

    public void testSetTemplateID()
    {
        int newTemplateID = 20;
        
        template.setTemplateID(newTemplateID);
        
        assertEquals(template.getTemplateID(), newTemplateID);
    }

    public void testGetTemplateName()
    {
        // Delegates to testBaseTemplate(), so both tests check the name passed to the constructor.
        testBaseTemplate();
    }

    public void testGetVersion()
    {
        assertNull(template.getVersion());
    }

    public void testSetVersion()
    {
        String newVersion = "test";
        
        template.setVersion(newVersion);
        
        assertEquals(template.getVersion(), newVersion);
    }

    public void testGetVersionInfo()
    {
        // The default version info is the empty string, not null, unlike getVersion().
        assertEquals(template.getVersionInfo(), "");
    }

    public void testSetVersionInfo()
    {
        // With a null parameter
        template.setVersionInfo(null);
        // Reuses the default check, so setting null must leave the version info reading as "".
        testGetVersionInfo();
        
        // Add some info
        String versionInfo = "test";
        template.setVersionInfo(versionInfo);
        assertEquals(template.getVersionInfo(), versionInfo);
    }

    public void testGetDescriptionURL()
    {
        assertEquals(template.getDescriptionURL(), "");
    }

    public void testSetDescriptionURL()
    {
        // With a null parameter
        template.setDescriptionURL(null);
        // Reuses the default check, so a null description URL must read back as "".
        testGetDescriptionURL();
        
        // Add some info
        String descriptionURL = "test";
        template.setDescriptionURL(descriptionURL);
        assertEquals(template.getDescriptionURL(), descriptionURL);
    }

    public void testGetCreatorID()
    {
        assertEquals(template.getCreatorID(), 0);
    }

    public void testSetCreatorID()
    {
        int newID = 20;
        
        template.setCreatorID(newID);
        
        assertEquals(template.getCreatorID(), newID);
    }

    public void testIsPublished()
    {
        assertEquals(false, template.isPublished());
    }

    public void testSetPublished()
    {
        boolean published = true;
        
        template.setPublished(published);
        
        assertEquals(published, template.isPublished());
    }

    public void testIsTemporary()
    {
        // A newly constructed template counts as temporary.
        assertTrue(template.isTemporary());
    }
    
    public void testSetPersonalCollectionTemplate()
    {
        template.setPersonalCollectionTemplate(true);
        
        assertTrue(template.isPersonalCollectionTemplate());
    }

    public void testIsPersonalCollectionTemplate()
    {
    	// check against template's default value
        assertTrue(! template.isPersonalCollectionTemplate());
    }
    
    public void testGetPrimaryEntityType()
    {
        assertNull(template.getPrimaryEntityType());
    }

    public void testSetPrimaryEntityType()
    {
        // Create an entity type
        String name = "test type";
        TemplateEntityType primType = TemplateEntityType.createTemplateEntityType(template, name);
        // A name that is new within the template yields a type.
        assertTrue("Failed to create primary type", primType != null);
        
        // Create a duplicate type
        TemplateEntityType errorType = TemplateEntityType.createTemplateEntityType(template, name);
        // A second type with the same name in the same template is refused with null rather than
        // an exception.
        assertTrue("Created duplicate error types", errorType == null);

        // Dupe type
        assertEquals(1, template.setPrimaryEntityType(errorType));
        
        // Type attached to another template
        CatalogTemplate otherTemplate = new CatalogTemplate("other");
        TemplateEntityType otherTemplateType = TemplateEntityType.createTemplateEntityType(otherTemplate, "other");
        // Return code 1 covers both a null type and a type owned by another template.
        assertEquals(1, template.setPrimaryEntityType(otherTemplateType));
        
        // Now set the type to this template
        template.setPrimaryEntityType(primType);
        assertSame(template.getPrimaryEntityType(), primType);
        
        // Try and set another prim type
        TemplateEntityType secondaryType = TemplateEntityType.createTemplateEntityType(template, "other");
        // Return code 2 means a primary type is already set; the first one stays in place.
        assertEquals(2, template.setPrimaryEntityType(secondaryType));
    }

    public void testCalculateDisplayOrders()
    {
    }

    /**
     * Test that type1 is primary type and contains field1;
     * and that type2 is linked to type1 so it should appear
     * in the list
     */
    public void testGetLinkedTypes()
    {
    	createTemplateElements();
    	setTemplateStructure();
    	
    	Set linkedTypes = template.getLinkedTypes();
    	
    	// The set must be size 2
    	assertEquals(2, linkedTypes.size());
    	// Check the content of the set
    	assertTrue(linkedTypes.contains(type1));
    	assertTrue(linkedTypes.contains(type2));
    }
    
    /**
     * Test that the field set is attached to type1 
     * (and therefore template) while field2 is attached
     * to type2 which is attached to type1, so both should
     * appear in the set 
     *
     */
    public void testGetLinkedFields()
    {
    	createTemplateElements();
    	setTemplateStructure();
    	
    	Set fields = template.getLinkedFields();
    	
    	// the set must be size 2
    	assertEquals(2, fields.size());
    	// check set content
    	assertTrue(fields.contains(field1));
    	assertTrue(fields.contains(field2));
    }
    
    /**
     * Using combination of getLinkedTypes()
     * and getLinkedFields(), confirm that
     * set fully describes template
     *
     */
    public void testGetLinkedElements()
    {
    	createTemplateElements();
    	setTemplateStructure();
    	
    	Set elements = template.getLinkedElements();
    	
    	// the set should now have four elements
    	assertEquals(4, elements.size());
    	// check such elements
    	assertTrue(elements.contains(type1));
    	assertTrue(elements.contains(type2));
    	assertTrue(elements.contains(field1));
    	assertTrue(elements.contains(field2));
    }
    
    /**
     * Tests positional hierarchy of linked elements
     *
     */
    public void testElementStructure()
    {
    	createTemplateElements();
    	setTemplateStructure();
    	
    	// getElements() keeps the order in which children were attached: field1 before type2.
    	List elements = template.getPrimaryEntityType().getElements();
    	
    	// first element should be field1
    	assertTrue(elements.get(0).equals(field1));
    	// second element should be type2
    	assertTrue(elements.get(1).equals(type2));
    	// and its leads to field2
    	assertTrue(
    			((BaseEntityType)(elements.get(1))).
    			getElements().get(0).equals(field2));
    }
    
    /**
     * Test the actual creation of copies
     * It makes sure that the Template copies
     * and that all elements were joined correctly
     *
     */
    public void testTemplateCopy()
    {
    	createTemplateElements();
    	setTemplateStructure();
    	
    	// Only checks that a copy is returned; the copied structure itself is not compared here.
    	CatalogTemplate copy = CatalogTemplate.createCatalogTemplate(template, "CopyTemplate", true);
    	assertNotNull(copy);
    }
    
    public void testRemoveElement()
    {
    	createTemplateElements();
    	setTemplateStructure();
    	
    	// try to remove primary element -- it should fail
    	assertFalse(template.removeElement(type1));
    	// try to remove type2 -- it should fail too
    	assertFalse(template.removeElement(type2));
    	
    	// Check to make sure all elements still linked
    	Set linkedElements = template.getLinkedElements();
    	
    	// What you see here is exactly the same as what you
    	// saw in testLinkedElements() -- there's no change 
    	// in the layout yet
    	assertEquals(4, linkedElements.size());
    	// Types that still hold elements cannot be removed, so the linked set stays at four.
    	assertTrue(linkedElements.contains(type1));
    	assertTrue(linkedElements.contains(type2));
    	assertTrue(linkedElements.contains(field1));
    	assertTrue(linkedElements.contains(field2));
    	
    	// Now remove the fields -- they should go through
    	assertTrue(template.removeElement(field1));
    	// Fields are leaves, so removing them always succeeds here.
    	assertTrue(template.removeElement(field2));
    	
    	// Check to make sure we only have type1 and type2
    	linkedElements = template.getLinkedElements();
    	
    	// Now we only see two elements
    	assertEquals(2, linkedElements.size());
    	assertTrue(linkedElements.contains(type1));
    	assertTrue(linkedElements.contains(type2));
    	
    	// Removing type2, which originally refused
    	// to be removed, should be successful now
    	// that we've removed the elements it contains
    	assertTrue(template.removeElement(type2));
    	
    	// check to make sure only type1 remains now
    	linkedElements = template.getLinkedElements();
    	// type2 can be removed once it is empty, leaving only the primary type.
    	assertEquals(1, linkedElements.size());
    	assertTrue(linkedElements.contains(type1));
    	
    	// One last push -- maybe we can remove
    	// primary type now...
    	assertFalse(template.removeElement(type1));
    }

    /**
     * Test getting a thumbnail options entity field list
     */
    public void testGetThumbnailOptionEntityFields()
    {
        // Add data
        createTemplateElements();
        setTemplateStructure();
        
        // content should be the same
        Set thumbOptionSet = template.getThumbnailOptionEntityFields();
        // Both SHORT_TEXT and NUMERIC fields count as thumbnail options in this structure.
        assertEquals(2, thumbOptionSet.size());
        assertTrue(thumbOptionSet.contains(field1));
        assertTrue(thumbOptionSet.contains(field2));
    }

    /**
     * Test getting a sort options entity field list
     */
    public void testGetSortOptionEntityFields()
    {
        // Add data
        createTemplateElements();
        setTemplateStructure();
        
        // content should be the same
        Set sortOptionSet = template.getSortOptionEntityFields();
        assertEquals(2, sortOptionSet.size());
        assertTrue(sortOptionSet.contains(field1));
        assertTrue(sortOptionSet.contains(field2));
    }

    /**
     * Test getting of a field by name
     *
     */
    public void testGetEntityFieldByName()
    {
        // Add data
        createTemplateElements();
        setTemplateStructure();

        // Looks up by the field's own name, so the test still passes if the name given at creation
        // changes.
        assertSame(field1, template.getLinkedEntityFieldByName(field1.getName()));
        assertSame(field2, template.getLinkedEntityFieldByName("field2"));
    }

    /**
     * Similar to testGetEntityFieldByName()
     *
     */
    public void testGetEntityFieldByDisplayName()
    {
        // Add data
        createTemplateElements();
        setTemplateStructure();

        assertSame(field1, template.getLinkedEntityFieldByDisplayName(field1.getDisplayName()));
        assertSame(field2, template.getLinkedEntityFieldByDisplayName("field2"));
    }
    
    /**
     * Test getting and setting of thumbnail and sort fields linked
     * with template
     *
     */
    private void getAndSetThumbnailOrSortFields(boolean isThumbnail)
    {
        // Add data
        createTemplateElements();
        setTemplateStructure();
        
        // Get all the fields
        BaseEntityField[] fields = isThumbnail ? template.getThumbnailFields(): template.getSortFields();
        
        // Check for this fields
        assertEquals(4, fields.length);
        // The array has a fixed length of 4, with unused slots present; a match is tested by
        // reference, not by position.
        boolean field1Passed = false;
        boolean field2Passed = false;
        for(int i = 0; i < fields.length; i++)
        {
            if(fields[i] == field1)
            {
                field1Passed = true;
            }
            else if(fields[i] == field2)
            {
                field2Passed = true;
            }
        }
        
        assertTrue(field1Passed);
        assertTrue(field2Passed);

        // Check that non thumbnail option and unrelated fields don't work
        // Add a non thumb option field
        TemplateEntityField nonThumbField = TemplateEntityField.createTemplateEntityfield(template, BaseEntityField.LONG_TEXT, "nonthumb");
        // Set it to belong to the template
        nonThumbField.setParentEntityType(type2);
        
        // Fetch all the fields
        fields = isThumbnail ? template.getThumbnailFields(): template.getSortFields();
        
        // Check that this new field was declinted and everything else is still there
        assertEquals(4, fields.length);
        field1Passed = false;
        field2Passed = false;
        boolean nonThumbPassed = false;
        for(int i = 0; i < fields.length; i++)
        {
            if(fields[i] == field1)
            {
                field1Passed = true;
            }
            else if(fields[i] == field2)
            {
                field2Passed = true;
            }
            else if(fields[i] == nonThumbField)
            {
                // The LONG_TEXT field is attached under type2 but must still be left out of
                // thumbnail and sort fields.
                nonThumbPassed = true;
            }
        }
        
        assertTrue(field1Passed);
        assertTrue(field2Passed);
        assertFalse(nonThumbPassed);
        
        
        // Test setting
        if(isThumbnail)
        {
            // Remove field2
            template.setThumbnailFields(new BaseEntityField[] {field1, null, null, null});
        }
        else
        {
        	// Slots that are not used are passed as null, keeping the length at four.
        	template.setSortFields(new BaseEntityField[] {field1, null, null, null});
        }
        
        // Fetch the fields
        fields = isThumbnail ? template.getThumbnailFields(): template.getSortFields();
        assertEquals(4, fields.length);
        assertSame(fields[0], field1);
        
        // Try setting with a field that is not a thumbnail or sort option
        // Should throw an exception
        boolean exceptionHappened = false;
        try
        {
            if(isThumbnail)
            {
            	template.setThumbnailFields(new BaseEntityField[] {nonThumbField, null, null, null});
            }
            else
            {
            	template.setSortFields(new BaseEntityField[] {nonThumbField, null, null, null});
            }
        }
        catch(IllegalArgumentException e)
        {
            exceptionHappened = true;
        }
        // A field that is not a valid option must make the setter throw IllegalArgumentException.
        assertTrue(exceptionHappened);
    }

    /**
     * Test getting and setting of thumbnail fields
     *
     */
    public void testGetAndSetThumbnailFields()
    {
    	getAndSetThumbnailOrSortFields(true);
    }

    /**
     * Test getting and setting of sort fields
     *
     */
    public void testGetAntSetSortFields()
    {
    	getAndSetThumbnailOrSortFields(false);
    }
}
