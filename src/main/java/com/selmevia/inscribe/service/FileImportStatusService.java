package com.selmevia.inscribe.service;

import com.selmevia.inscribe.domain.FileImportStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the status of the data file imports of the running editor, per batch and file name, so
 * the uploader can follow an import while it runs and read how it ended.
 */
public class FileImportStatusService {

	/**
	 * ConcurrentHashMap rejects nulls, so a null status passed to addStatus throws
	 * NullPointerException.
	 */
	private final Map<String, FileImportStatus> statusMap = new ConcurrentHashMap<String, FileImportStatus>();

	/**
	 * For example, batch 12 and "a.csv" give the key "12/a.csv".
	 */
	private static String key(long batchId, String fileName) {
		return batchId + "/" + fileName;
	}

	public void addStatus(long batchId, String fileName, FileImportStatus status) {
		statusMap.put(key(batchId, fileName), status);
	}

	/**
	 * The status of an import; an unknown import gets a status of 0.
	 */
	public FileImportStatus getStatus(long batchId, String fileName) {
		FileImportStatus status = statusMap.get(key(batchId, fileName));
		if (status == null) {
			// Not stored, so later calls still find nothing for this import.
			status = new FileImportStatus(batchId, fileName);
		}
		return status;
	}

	/**
	 * Ends an import: one that met errors (2) ends with errors (3), any other ends successfully (4).
	 */
	public void finalizeStatus(long batchId, String fileName) {
		// An unknown import is ignored. Entries stay in the map after they end, since nothing here
		// removes them.
		FileImportStatus status = statusMap.get(key(batchId, fileName));
		if (status != null) {
			if (status.getStatus() == FileImportStatus.STATUS_IMPORTING_WITH_ERRORS) {
				status.setStatus(FileImportStatus.STATUS_ENDED_WITH_ERRORS);
			} else {
				status.setStatus(FileImportStatus.STATUS_ENDED);
			}
		}
	}
}
