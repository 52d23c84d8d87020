/*
 * Runs ExportDao operations over a fresh connection per call. Reads open a connection, query, and
 * close it in a finally block. Writes turn off auto-commit, do one DAO call and commit; on an
 * SQLException they roll back, and the connection is closed in finally whatever happens. Class
 * loading also fills a static cache of all exports keyed by export id.
 */
package com.selmevia.inscribe.service;

import com.selmevia.inscribe.dao.ExportDao;
import com.selmevia.inscribe.domain.Export;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

public class ExportService {

	private static Hashtable<Long, Export> exportCache = new Hashtable<Long, Export>();

	static {

		ExportDao exportDao = ExportDao.getInstance();

		// The load runs with auto-commit off; any failure, including a null connection, is printed
		// and leaves the cache empty.
		Connection conn = null;

		List<Export> exports = null;

		try {
			conn = exportDao.getConnection();

			if (conn == null)
				throw (new Exception("Connection is null"));

			conn.setAutoCommit(false);

			exports = exportDao.getAllExports(conn);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (exports != null) {

			for (Export exp : exports) {
				exportCache.put(exp.getId(), exp);
			}
		}

	}

	/**
	 * Reads leave auto-commit as it is; the finally block closes the connection even when the
	 * query throws, and passes null if no connection was obtained.
	 */
	public static List<Export> getExportsByUserId(long userId) throws SQLException {

		Connection conn = null;
		List<Export> exports = null;

		ExportDao exportDao = ExportDao.getInstance();

		try {

			conn = exportDao.getConnection();

			exports = ExportDao.getInstance().getExportsByUserId(userId, conn);

		} finally {
			exportDao.closeConnection(conn);
		}

		return exports;

	}

	
	public static Export getExport(int exportId) throws SQLException {

		Connection conn = null;
		Export export = null;

		ExportDao exportDao = ExportDao.getInstance();

		try {

			conn = exportDao.getConnection();

			export = ExportDao.getInstance().getExportById(exportId, conn);

		} finally {
			exportDao.closeConnection(conn);
		}

		return export;

	}

	/**
	 * Only SQLException triggers the rollback; other failures, such as the null-connection check,
	 * go straight to the caller, and the connection is closed in finally either way.
	 */
	public static long createExport(Export export) throws Exception {

		ExportDao exportDao = ExportDao.getInstance();
		Connection conn = null;

		long exportId = -1;

		try {

			conn = exportDao.getConnection();

			if (conn == null)
				throw (new Exception("Connection is null"));

			// Set auto commit to false
			conn.setAutoCommit(false);

			// Perform the work
			exportId = exportDao.createExport(export, conn);

			// Commit
			conn.commit();

		} catch (SQLException e) {
			// Attempt to roll back
			try {
				// A failing rollback is printed and swallowed, so the caller still receives the
				// original SQLException.
				conn.rollback();
			} catch (Exception rollBackException) {
				rollBackException.printStackTrace();
			}
			throw e;
		} finally {
			// Close the connection
			exportDao.closeConnection(conn);
		}

		return exportId;

	}

	/**
	 * Returns the DAO's success flag, which becomes final only once the commit succeeds.
	 */
	public static boolean updateExportStatus(Export export) throws Exception {

		ExportDao exportDao = ExportDao.getInstance();
		Connection conn = null;

		boolean isUpdateSuccesful = false;

		try {

			conn = exportDao.getConnection();

			if (conn == null)
				throw (new Exception("Connection is null"));

			// Set auto commit to false
			conn.setAutoCommit(false);

			// Perform the work
			isUpdateSuccesful = exportDao.updateExportStatus(export, conn);

			// Commit
			conn.commit();

		} catch (SQLException e) {
			// Attempt to roll back
			try {
				conn.rollback();
			} catch (Exception rollBackException) {
				rollBackException.printStackTrace();
			}
			throw e;
		} finally {
			// Close the connection
			exportDao.closeConnection(conn);
		}

		return isUpdateSuccesful;

	}

	/**
	 * Unlike create and update, an SQLException here is not rethrown; the method returns false
	 * instead.
	 */
	public static boolean deleteExport(int exportId) throws Exception {

		boolean deleted = false;
		ExportDao exportDao = ExportDao.getInstance();
		Connection conn = null;

		try {

			conn = exportDao.getConnection();

			if (conn == null)
				throw (new Exception("Connection is null"));

			// Set auto commit to false
			conn.setAutoCommit(false);

			// delete export
			exportDao.deleteExport(exportId, conn);

			// Commit
			conn.commit();
			// Set only after the commit returns, so true means the delete was committed.
			deleted = true;

		} catch (SQLException e) {

			conn.rollback();
			e.printStackTrace();

			// Attempt to roll back
			try {
				conn.rollback();
			} catch (Exception e1) {
			}

		} finally {

			// Close the connection
			exportDao.closeConnection(conn);

		}

		return deleted;

	}

}
