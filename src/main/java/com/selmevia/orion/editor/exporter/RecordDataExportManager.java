/*
 * Queues export processors on one background thread, so exports run in submission order and never
 * in parallel; shutdown attempts to stop the running export and drops the queued ones.
 * clearDatabaseTables deletes every stored export row through one connection.
 */
package com.selmevia.orion.editor.exporter;

import com.selmevia.inscribe.dao.ExportDao;
import com.selmevia.inscribe.domain.Export;

import java.sql.Connection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * Runs the queued exports one after the other in the background.
 */
public class RecordDataExportManager {

	private static final Logger logger = Logger.getLogger(RecordDataExportManager.class);

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public void add(ExportProcessor processor) {
		executor.execute(processor);
	}

	/**
	 * Forgets every export request (their files stay in the export directories).
	 */
	public void clearDatabaseTables() {
		ExportDao dao = ExportDao.getInstance();
		Connection conn = null;
		try {
			conn = dao.getConnection();
			List<Export> exports = dao.getAllExports(conn);
			if (exports != null) {
				for (Export export : exports) {
					// Rows are deleted one by one on the shared connection; a failure ends the
					// loop, is logged, and leaves the remaining rows.
					dao.deleteExport((int) export.getId(), conn);
				}
			}
		} catch (Exception e) {
			logger.error("Could not clear the export table", e);
		} finally {
			dao.closeConnection(conn);
		}
	}

	public void shutdown() {
		executor.shutdownNow();
	}
}
