/*
 * Zips the XML of the found records: a copy of each record document's root goes into a records
 * element, and each full batch is written as one pretty-printed UTF-8 entry, with a last entry for
 * any remainder.
 */
package com.selmevia.orion.editor.exporter;

import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.Export;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.Record;
import com.selmevia.orion.editor.domain.service.Editor;
import com.selmevia.orion.editor.support.BaseXMLDoc;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Exports records as XML in a zip file: each entry holds up to batchSize records under a
 * &lt;records&gt; element.
 */
public class XmlExportProcessor extends ExportProcessor {

	private int batchSize = 100;

	public XmlExportProcessor(Export export, Collection collection, User user, Editor editor, List<String> fieldList,
			List<String> sortFields) {
		super(export, collection, user, editor, fieldList, sortFields);
	}

	public void setBatchSize(int batchSize) {
		// Zero or negative sizes fall back to 100, which keeps the count % batchSize test below
		// from dividing by zero.
		this.batchSize = batchSize > 0 ? batchSize : 100;
	}

	@Override
	protected int write(Map<String, List<InscribeMedia>> items, File file) throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		int count = 0;
		try {
			Document batch = null;
			for (String recordId : items.keySet()) {
				if (StringUtils.isEmpty(recordId)) {
					continue;
				}
				Record record = editor.getRecord(collection.getId(), recordId, user);
				if (record == null) {
					continue;
				}
				if (batch == null) {
					batch = DocumentHelper.createDocument();
					batch.addElement("records");
				}
				// A copy is added because a dom4j element can have only one parent; the record's
				// own document is left intact.
				Element copy = record.getDocument().getRootElement().createCopy();
				batch.getRootElement().add(copy);
				count++;
				if (count % batchSize == 0) {
					// Full batches are numbered count / batchSize, e.g. with size 100 the 100th
					// and 200th records close records-1.xml and records-2.xml.
					addEntry(zip, "records-" + (count / batchSize) + ".xml", batch);
					batch = null;
				}
			}
			if (batch != null) {
				// The partial last batch takes the next number, e.g. 250 records give
				// records-3.xml holding the last 50.
				addEntry(zip, "records-" + (count / batchSize + 1) + ".xml", batch);
			}
		} finally {
			zip.close();
		}
		return count;
	}

	private static void addEntry(ZipOutputStream zip, String name, Document doc) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(BaseXMLDoc.prettyPrintXML(doc).getBytes("UTF-8"));
		zip.closeEntry();
	}
}
