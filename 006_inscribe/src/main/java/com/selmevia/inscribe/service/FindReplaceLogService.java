/*
 * Manages find/replace log records through FindReplaceLogDao, opening one connection per call.
 * Reads fetch by user or by id and close the connection in a finally block. Create, status update
 * and delete each run as a single transaction with auto-commit off; they commit on success and
 * roll back on SQLException. Class loading fills a static cache of every record keyed by its id.
 */
package com.selmevia.inscribe.service;

import com.selmevia.inscribe.dao.FindReplaceLogDao;
import com.selmevia.inscribe.domain.FindReplace;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

public class FindReplaceLogService {

	/**
	 * Filled once at class load; none of the methods shown reads or writes it after that.
	 */
	private static Hashtable<Long, FindReplace> findReplaceCache = new Hashtable<Long, FindReplace>();

	static {

		FindReplaceLogDao findReplaceDao = FindReplaceLogDao.getInstance();

		// Any failure in the load, including a null connection, is printed and leaves the cache
		// empty rather than stopping class initialisation.
		Connection conn = null;

		List<FindReplace> findReplaceList = null;

		try {
			conn = findReplaceDao.getConnection();

			if (conn == null)
				throw (new Exception("Connection is null"));

			conn.setAutoCommit(false);

			findReplaceList = findReplaceDao.getAllFindReplaces(conn);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (findReplaceList != null) {

			for (FindReplace findRep : findReplaceList) {
				findReplaceCache.put(findRep.getId(), findRep);
			}
		}
	}

	/**
	 * Returns whatever list the DAO builds for the user; the connection is closed in finally even
	 * if the query throws.
	 */
	public static List<FindReplace> getFindReplaceLogByUserId(long userId) throws SQLException {

		Connection conn = null;
		List<FindReplace> findReplaceLogs = null;

		FindReplaceLogDao findReplaceDao = FindReplaceLogDao.getInstance();

		try {

			conn = findReplaceDao.getConnection();

			findReplaceLogs = FindReplaceLogDao.getInstance().getFindReplacesByUserId(userId, conn);

		} finally {
			findReplaceDao.closeConnection(conn);
		}

		return findReplaceLogs;

	}

	
	/**
	 * Returns the DAO's result for this id as is; the connection is closed afterwards in every
	 * case.
	 */
	public static FindReplace getFindReplaceLog(int findReplaceLogId) throws SQLException {

		Connection conn = null;
		FindReplace findReplaceLog = null;

		FindReplaceLogDao findReplaceLogDao = FindReplaceLogDao.getInstance();

		try {

			conn = findReplaceLogDao.getConnection();

			findReplaceLog = FindReplaceLogDao.getInstance().getFindReplaceById(findReplaceLogId, conn);

		} finally {
			findReplaceLogDao.closeConnection(conn);
		}

		return findReplaceLog;

	}

	/**
	 * Returns the id the DAO gives for the new record; the commit happens before returning, so the
	 * id refers to stored data.
	 */
	public static long createFindReplaceLog(FindReplace findReplace) throws Exception {

		FindReplaceLogDao findreplaceLogDao = FindReplaceLogDao.getInstance();
		Connection conn = null;

		long findReplaceLogId = -1;

		try {

			conn = findreplaceLogDao.getConnection();

			if (conn == null)
				throw (new Exception("Connection is null"));

			// Set auto commit to false
			conn.setAutoCommit(false);

			// Perform the work
			findReplaceLogId = findreplaceLogDao.createFindReplace(findReplace, conn);

			// Commit
			conn.commit();

		} catch (SQLException e) {
			// Attempt to roll back
			try {
				// A rollback failure is printed and dropped so that the SQLException from the
				// insert is the one rethrown.
				conn.rollback();
			} catch (Exception rollBackException) {
				rollBackException.printStackTrace();
			}
			throw e;
		} finally {
			// Close the connection
			findreplaceLogDao.closeConnection(conn);
		}

		return findReplaceLogId;

	}

	/**
	 * Only SQLException leads to the rollback and rethrow; the Exception thrown for a null
	 * connection skips the rollback but still reaches finally.
	 */
	public static boolean updateFindReplaceStatus(FindReplace findReplace) throws Exception {

		FindReplaceLogDao findReplaceLogDao = FindReplaceLogDao.getInstance();
		Connection conn = null;

		boolean isUpdateSuccesful = false;

		try {

			conn = findReplaceLogDao.getConnection();

			if (conn == null)
				throw (new Exception("Connection is null"));

			// Set auto commit to false
			conn.setAutoCommit(false);

			// Perform the work
			isUpdateSuccesful = findReplaceLogDao.updateFindReplaceStatus(findReplace, conn);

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
			findReplaceLogDao.closeConnection(conn);
		}

		return isUpdateSuccesful;

	}

	/**
	 * Returns false rather than throwing when an SQLException occurs, so callers must check the
	 * result to learn the delete failed.
	 */
	public static boolean deleteFindReplace(int findReplaceId) throws Exception {

		boolean deleted = false;
		FindReplaceLogDao findReplaceLogDao = FindReplaceLogDao.getInstance();
		Connection conn = null;

		try {

			conn = findReplaceLogDao.getConnection();

			if (conn == null)
				throw (new Exception("Connection is null"));

			// Set auto commit to false
			conn.setAutoCommit(false);

			// delete find/replace log entry
			findReplaceLogDao.deleteFindReplace(findReplaceId, conn);

			// Commit
			conn.commit();
			// Reached only after the commit, so true means the delete is committed.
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
			findReplaceLogDao.closeConnection(conn);

		}

		return deleted;

	}

}
