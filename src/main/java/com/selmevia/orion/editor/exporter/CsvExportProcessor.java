/*
 * Writes one CSV file for an export page: the requested field names as the header, then each found
 * record's values in the same column order, reloaded through the editor by record id.
 */
package com.selmevia.orion.editor.exporter;

import au.com.bytecode.opencsv.CSVWriter;

import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.Export;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.service.Editor;
import com.selmevia.orion.editor.importer.JDBCLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Exports records as CSV: a header with the field names, then one line per record with its
 * values (several values of a field joined with "|", as the importer reads them).
 */
public class CsvExportProcessor extends ExportProcessor {

	public CsvExportProcessor(Export export, Collection collection, User user, Editor editor, List<String> fieldList,
			List<String> sortFields) {
		super(export, collection, user, editor, fieldList, sortFields);
	}

	@Override
	protected int write(Map<String, List<InscribeMedia>> items, File file) throws Exception {
		// UTF-8 output; the writer is closed in finally so the file is closed even when reading a
		// record fails.
		CSVWriter out = new CSVWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		int count = 0;
		try {
			out.writeNext(fieldList.toArray(new String[fieldList.size()]));
			for (String recordId : items.keySet()) {
				// Blank ids, and ids for which the editor returns no record, are skipped and not
				// counted, so the count can be below the number of ids.
				if (StringUtils.isEmpty(recordId)) {
					continue;
				}
				Record record = editor.getRecord(collection.getId(), recordId, user);
				if (record == null) {
					continue;
				}
				String[] line = new String[fieldList.size()];
				for (int i = 0; i < line.length; i++) {
					// Only the record ids of items are used; their media lists play no part in the
					// CSV.
					line[i] = StringUtils.join(record.getFieldValues(fieldList.get(i)), JDBCLoader.VALUE_SEPARATOR);
				}
				out.writeNext(line);
				count++;
			}
		} finally {
			out.close();
		}
		return count;
	}
}
