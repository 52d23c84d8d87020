package com.talrabex.insight.core.catalog.utils;

import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.catalog.iface.IEntityType;
import com.talrabex.insight.core.catalog.iface.ITemplate;
import com.talrabex.insight.core.util.CSVLogger;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

/**
 * <p>Utility for writing Catalog Templates into different formats.</p>
 *
 */
@SuppressWarnings({"unchecked"})
public class CatalogTemplateWriter
{
    /**
     * Write the template as a CSV file.
     */
    public static final int WRITE_CSV = 0;

	/**
	 * CSV separator String option - tab by default.
	 */
	public static final String CSV_SEPARATOR = "csv_sep";

	// Platform line separator, so the end-of-record marker differs between operating systems.
	protected static final String EOL = System.getProperty("line.separator");
	protected static final String DEFAULT_CSV_SEPARATOR = "\t";

    /**
     * Write mode - the template will be written in this format.
     * It can be e.g. one of those available: WRITE_CSV
     */
    protected int writeMode;

	// Set only in WRITE_CSV mode; stays null for any other write mode.
	protected String csvSeparator;
	// Instance state shared across the recursive calls of one write, so a single writer must not
	// be used by two threads at once.
	protected boolean firstField;

    /**
     * Generates and returns a new catalog template writer for the
     * given write mode.
     *
	 * @param writeMode The format to write in, e.g. WRITE_CSV.
	 * @param options Map of different options for the writer implementation.
     *
	 * @return The newly created CatalogTemplateWriter.
     */
    public static CatalogTemplateWriter getInstance(int writeMode, Map options)
    {
		// Options must not be null in WRITE_CSV mode, because the constructor reads from the map
		// without a check.
		return new CatalogTemplateWriter(writeMode, options);
    }

    /**
     * Generates a new catalog template writer.
     */
    protected CatalogTemplateWriter(int writeMode, Map options)
    {
        this.writeMode = writeMode;

		// Unknown modes are accepted silently and leave the writer unconfigured.
		switch (writeMode)
		{
    		case WRITE_CSV:
				csvSeparator = (options.get(CSV_SEPARATOR) == null ? DEFAULT_CSV_SEPARATOR :
					(String) options.get(CSV_SEPARATOR));
        		break;

			default:
		}
    }

	/**
	 * Writes the given Catalog Template.
	 *
	 * @param writer Writer to write into.
	 * @param tmpl ITemplate base class to write.
	 *
	 * @throws IOException If something goes wrong while writing.
	 */

	public void write(Writer writer, ITemplate tmpl) throws IOException
	{
		// Any mode other than WRITE_CSV writes nothing and raises no error.
		switch(writeMode)
		{
			case WRITE_CSV:
				writeCSV(writer, tmpl);
				break;
		}
	}

	/**
	 * Writes a CSV file containing all the fields of the given
	 * CatalogTemplate.
	 *
	 * @param writer Writer to write into.
	 * @param template ITemplate to write.
	 *
	 * @throws IOException If something goes wrong while writing.
	 */
	protected void writeCSV(Writer writer, ITemplate template) throws IOException
	{
		// Set the separator in the CSV logger to write out the fields to a proper CSV.
		CSVLogger.setSeparator(csvSeparator);
		// Reset before each write so the first name of the new record is written as the first
		// field, with no leading separator.
		firstField = true;

		// Write the primary type and, recursively, its related types.
		writeCSVEntityType(writer, template.getPrimaryEntityType());
		// The whole template becomes one header record: every field name is on a single line,
		// ended once here.
		CSVLogger.writeEndOfRecord(writer, EOL);
	}

	/**
	 * Writing an entity and then all of its child Types in the stack.
	 *
	 * @param writer Writer to write into.
	 * @param type EntityType to write.
	 *
	 * @throws IOException If something goes wrong while writing.
	 */
	protected void writeCSVEntityType(Writer writer, IEntityType type) throws IOException
	{
		// A template with no primary type still gets its end-of-record written by writeCSV, so the
		// output is a single empty line.
		if (type == null) return;

		// First, writing the fields.
		List<IEntityField> entityFields = type.getEntityFields();
		// Fields of this type come before any field of a related type, giving a depth-first,
		// pre-order column order.
		for (IEntityField field :entityFields)
		{
			if (field != null)
			{
				String fieldName = field.getName();
				// Null and empty names are skipped, so they never produce an empty column.
				if (fieldName != null && !fieldName.equals(""))
				{
					if (firstField)
					{
						CSVLogger.writeFirstRecord(writer, fieldName);
						firstField = false;
					}
					else
					{
						CSVLogger.write(writer, fieldName);
					}
				}
			}
		}

		// Next - related types.
		List<IEntityType> relatedTypes = type.getRelatedEntityTypes();
		for (IEntityType relType :relatedTypes)
		{
			// There is no guard against cycles; a type that relates back to itself would recurse
			// until the stack overflows.
			writeCSVEntityType(writer, relType);
		}
	}
}
