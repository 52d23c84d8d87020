package com.selmevia.orion.editor.exporter;

import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.Export;
import com.selmevia.inscribe.service.ExportService;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.InscribeMedia;
import com.selmevia.orion.editor.domain.service.Editor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Writes an export: the records and media of one page of the export's search go into a file in
 * the collection's export directory. The export's status (1 running, 2 done, 3 failed) and count
 * are stored as it goes.
 */
public abstract class ExportProcessor implements Runnable {

	private static final Logger logger = Logger.getLogger(ExportProcessor.class);

	protected final Export export;
	protected final Collection collection;
	protected final User user;
	protected final Editor editor;
	protected final List<String> fieldList;
	protected final List<String> sortFields;

	public ExportProcessor(Export export, Collection collection, User user, Editor editor, List<String> fieldList,
			List<String> sortFields) {
		this.export = export;
		this.collection = collection;
		this.user = user;
		this.editor = editor;
		this.fieldList = fieldList;
		this.sortFields = sortFields;
	}

	/**
	 * The export file name: the collection name and the time, e.g. "Maps_20240105-101500.csv".
	 */
	public static String generateFilename(Collection collection, String extension) {
		// Each run of non-word characters becomes one underscore, e.g. "Old Maps (1900)" becomes
		// "Old_Maps_1900_". The time uses the default time zone.
		String name = collection.getCollectionName() == null ? "export" : collection.getCollectionName().replaceAll("\\W+", "_");
		return name + "_" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + extension;
	}

	/**
	 * Writes the records (by record id, each with its media) into the file; returns how many
	 * were written.
	 */
	protected abstract int write(Map<String, List<InscribeMedia>> items, File file) throws Exception;

	@Override
	public void run() {
		try {
			// Status 1 is stored before the search starts, so the export shows as running while it
			// works.
			export.setStatus(1);
			ExportService.updateExportStatus(export);
			Map<String, Object> found = editor.getRecordAndMediaIds(user, export.getQuery(), collection,
					export.getSearchType(), export.getPageSize(), export.getOffset(), sortFields);
			// A LinkedHashMap keeps the records in search order.
			Map<String, List<InscribeMedia>> items = new java.util.LinkedHashMap<String, List<InscribeMedia>>();
			for (Map.Entry<String, Object> entry : found.entrySet()) {
				List<InscribeMedia> medias = new ArrayList<InscribeMedia>();
				// A record's value may be a list of media, a single media or null. Each becomes a
				// list, which is empty for null.
				if (entry.getValue() instanceof List) {
					medias.addAll((List<InscribeMedia>) entry.getValue());
				} else if (entry.getValue() != null) {
					medias.add((InscribeMedia) entry.getValue());
				}
				items.put(entry.getKey(), medias);
			}
			File file = editor.getRepository().getExportFile(collection.getId(), export.getId(), export.getFilename());
			// Creates the collection's export directory when it does not exist yet.
			file.getParentFile().mkdirs();
			// The count is set only when write completes.
			export.count = write(items, file);
			export.setStatus(2);
		} catch (Exception e) {
			logger.error("Export " + export.getId() + " failed", e);
			export.setStatus(3);
		}
		// The final status is stored in its own try, so a failed export still records status 3. A
		// failure here is only logged.
		try {
			ExportService.updateExportStatus(export);
		} catch (Exception e) {
			logger.error("Could not store the status of export " + export.getId(), e);
		}
	}
}
