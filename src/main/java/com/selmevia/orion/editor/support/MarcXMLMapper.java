package com.selmevia.orion.editor.support;

import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Turns a file of MARC records (ISO 2709) into the editor's import XML: one &lt;record&gt; per MARC
 * record, with the template fields that have a MARC mapping (&lt;marc_mapping&gt;245a&lt;/marc_mapping&gt;:
 * tag and subfield codes, or a tag alone for the whole field, or a control field tag) filled from
 * the record.
 */
public class MarcXMLMapper {

	/**
	 * ISO 2709 delimiters: field terminator, record terminator and subfield delimiter.
	 */
	private static final char FIELD_END = 0x1E;
	private static final char RECORD_END = 0x1D;
	private static final char SUBFIELD = 0x1F;

	public static Document marc2ImportXml(File marcFile, Schema schema) throws Exception {
		// read byte for byte: the directory of a MARC record counts bytes
		String data = FileUtils.readFileToString(marcFile, StandardCharsets.ISO_8859_1.name());
		Template template = schema.getTemplate();
		List<String[]> mappings = new ArrayList<String[]>();
		for (String field : template.getFieldList()) {
			Element fieldEl = template.getFieldElement(field);
			String mapping = fieldEl == null ? null : fieldEl.elementTextTrim(Template.MARC_MAPPING);
			if (StringUtils.isNotEmpty(mapping)) {
				// A field may list several mappings, split on commas, semicolons or white space.
				// Each one adds its own field element to the record, so one name can appear more
				// than once.
				for (String m : mapping.split("[,;\\s]+")) {
					mappings.add(new String[] { field, m });
				}
			}
		}
		Document doc = DocumentHelper.createDocument();
		Element records = doc.addElement("records");
		for (String marc : StringUtils.split(data, RECORD_END)) {
			// This drops line breaks that some files put between records.
			marc = StringUtils.stripStart(marc, "\r\n");
			// The leader alone takes 24 characters. Shorter pieces, such as what follows the last
			// record terminator, are skipped.
			if (marc.trim().length() < 24) {
				continue;
			}
			Element record = records.addElement(Template.entityType.Record.toString());
			for (String[] mapping : mappings) {
				List<String> values = values(marc, mapping[1]);
				if (!values.isEmpty()) {
					Element fieldEl = record.addElement("field").addAttribute("name", mapping[0]);
					for (String value : values) {
						// The file was read as ISO-8859-1, one char per byte, so this turns the
						// bytes back into UTF-8 text. For example, the bytes C3 A9 read as "Ã©"
						// become "é".
						fieldEl.addElement("value").setText(new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
					}
				}
			}
		}
		return doc;
	}

	/**
	 * The values of one mapping ("245a", "245ab", "100" or "001") in a MARC record.
	 */
	private static List<String> values(String marc, String mapping) {
		List<String> values = new ArrayList<String>();
		String tag = mapping.substring(0, Math.min(3, mapping.length()));
		String codes = mapping.length() > 3 ? mapping.substring(3) : "";
		// Leader positions 12-16 hold the base address of the data. Directory entries of 12 chars
		// start at 24: tag (3), length (4) and start (5). For example, "245002000123" is tag 245,
		// 20 chars long, at base + 123.
		int base = Integer.parseInt(marc.substring(12, 17).trim());
		for (int d = 24; d + 12 <= base - 1 && marc.charAt(d) != FIELD_END; d += 12) {
			String entryTag = marc.substring(d, d + 3);
			if (!entryTag.equals(tag)) {
				continue;
			}
			int length = Integer.parseInt(marc.substring(d + 3, d + 7));
			int start = Integer.parseInt(marc.substring(d + 7, d + 12));
			// Cut at the record end when the entry's length runs past it.
			String field = marc.substring(base + start, Math.min(marc.length(), base + start + length));
			if (field.length() > 0 && field.charAt(field.length() - 1) == FIELD_END) {
				field = field.substring(0, field.length() - 1);
			}
			// Tags below 010 are control fields, with no indicators or subfields, so the value is
			// taken whole.
			if (tag.compareTo("010") < 0) {
				values.add(field);
				continue;
			}
			StringBuilder value = new StringBuilder();
			// The first piece holds the indicators. It is skipped because no delimiter comes
			// before it, and empty subfields are skipped too. The chosen subfields, or all of them
			// when no codes are given, are joined with spaces.
			for (String sub : StringUtils.split(field, SUBFIELD)) {
				if (sub.length() > 1 && field.indexOf(SUBFIELD + sub) >= 0
						&& (codes.isEmpty() || codes.indexOf(sub.charAt(0)) >= 0)) {
					if (value.length() > 0)
						value.append(' ');
					value.append(sub.substring(1).trim());
				}
			}
			if (value.length() > 0) {
				values.add(value.toString());
			}
		}
		return values;
	}
}
