/*
 * Runs DataImportModule over a comma-delimited file and checks the entities it builds or the
 * errors it raises. The template has a primary type Work with title and year, and a type Place
 * with city nested under Work. importFile writes the CSV text to a temporary file, sets a file
 * driver profile with "," as the delimiter, and passes the module's own field mappings back into
 * processImport. A successful import returns SourceImportEntity objects in which each primary
 * entity is linked to its related entities. Bad rows raise a DataImportSourceException that lists
 * each rejected line, and a column order the module cannot use raises a
 * DataImportMappingException.
 */
package com.talrabex.insight.core.dataimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talrabex.insight.core.catalog.CatalogTemplate;
import com.talrabex.insight.core.catalog.TemplateEntityField;
import com.talrabex.insight.core.catalog.TemplateEntityType;
import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.IEntityField;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataImportModuleTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A new template is built for each import, so one import cannot affect the next.
	 */
	private CatalogTemplate template()
	{
		CatalogTemplate template = CatalogTemplate.createCatalogTemplate("Maps");
		TemplateEntityType work = TemplateEntityType.createTemplateEntityType(template, "Work");
		template.setPrimaryEntityType(work);
		TemplateEntityField.createTemplateEntityField(template, BaseEntityField.SHORT_TEXT, "title", "Title").setParentEntityType(work);
		TemplateEntityField.createTemplateEntityField(template, BaseEntityField.NUMERIC, "year", "Year").setParentEntityType(work);
		TemplateEntityType place = TemplateEntityType.createTemplateEntityType(template, "Place");
		place.setParentEntityType(work);
		TemplateEntityField.createTemplateEntityField(template, BaseEntityField.SHORT_TEXT, "city", "City").setParentEntityType(place);
		return template;
	}

	private List importFile(String content) throws Exception
	{
		File file = new File(folder.getRoot(), "maps.csv");
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		DataImportParams params = DataImportFactory.getDataImportParams();
		params.setFileDriverProfile(file, ",");
		DataImportModule module = new DataImportModule(template(), params);
		// The mappings come from getFieldMappings, so what is tested is the module's own reading
		// of the header row.
		return module.processImport(module.getFieldMappings(), false, "inst", "coll", "vc");
	}

	@Test
	public void delimitedFileBecomesRecordsWithRelatedEntities() throws Exception
	{
		List entities = importFile("Title,year,City\nMap of Rome,1650,Rome\nSea chart,1701,Genoa\n");

		List works = new ArrayList();
		for (Iterator it = entities.iterator(); it.hasNext();)
		{
			SourceImportEntity entity = (SourceImportEntity)it.next();
			// Only primary Work entities are kept, and each one's first related entity supplies
			// the city, giving for example "Map of Rome 1650 -> Rome".
			if (entity.isPrimaryType())
				works.add(values(entity) + " -> " + values((SourceImportEntity)entity.getRelatedSourceEntities().get(0)));
		}
		// The list is sorted before comparing, so the test does not depend on the order in which
		// entities come back.
		java.util.Collections.sort(works);
		assertEquals("[Map of Rome 1650 -> Rome, Sea chart 1701 -> Genoa]", works.toString());
	}

	@Test
	public void badRowsAndUnusableMappingsAreReported() throws Exception
	{
		try
		{
			importFile("Title,Year,City\nGood,1650,Rome\nBad year,16x0,Genoa\n,,Oslo\n");
			fail("bad rows were imported");
		}
		catch (DataImportSourceException e)
		{
			// Of the three data rows, only two are reported: "16x0" fails as a non-integral year,
			// and ",,Oslo" has no title or year and so has no primary type.
			assertEquals(2, e.getLines().size());
			assertEquals(DataImportSourceException.NON_INTEGRAL_VALUE, ((DataImportSourceException.Line)e.getLines().get(0)).getCode());
			// Each reported line keeps its source text exactly as it appears in the file.
			assertEquals("Bad year,16x0,Genoa", ((DataImportSourceException.Line)e.getLines().get(0)).getSourceLine());
			assertEquals(DataImportSourceException.NO_PRIMARY_TYPE, ((DataImportSourceException.Line)e.getLines().get(1)).getCode());
		}
		try
		{
			// the fields of the primary type must come first, side by side
			importFile("Title,City,Year\nMap,Rome,1650\n");
			fail("unusable mapping was accepted");
		}
		catch (DataImportMappingException e)
		{
			// Here a Place column sits between the Work columns, and the module rejects the
			// mapping with code 4.
			assertEquals(4, e.getCode());
		}
	}

	private static String values(SourceImportEntity entity)
	{
		StringBuffer text = new StringBuffer();
		for (Iterator it = entity.getEntityFieldValues().iterator(); it.hasNext();)
		{
			Object[] value = (Object[])it.next();
			// Each field value is an Object array whose element 1 holds the value; values are
			// joined with single spaces, for example "Map of Rome 1650".
			text.append(text.length() == 0 ? "" : " ").append(value[1]);
		}
		return text.toString();
	}
}
