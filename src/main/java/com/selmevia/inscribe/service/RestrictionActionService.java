/*
 * Writes restriction actions through the singleton RestrictionActionDao. Each call takes a
 * connection from the DAO and hands it back in finally, even when the call fails. Creating an
 * action commits or rolls back its own transaction, while the status update runs on the connection
 * as obtained.
 */
package com.selmevia.inscribe.service;

import com.selmevia.inscribe.dao.RestrictionActionDao;
import com.selmevia.inscribe.domain.RestrictionAction;

import java.sql.Connection;

/**
 * Stores restriction actions; each write runs in its own transaction.
 */
public class RestrictionActionService {

	/**
	 * Stores a new action and returns the id it got.
	 */
	public static long createAction(RestrictionAction action) throws Exception {
		RestrictionActionDao dao = RestrictionActionDao.getInstance();
		Connection conn = null;
		try {
			conn = dao.getConnection();
			// Turns off auto-commit so the insert is held until the commit below.
			conn.setAutoCommit(false);
			long id = dao.createAction(action, conn);
			conn.commit();
			return id;
		} catch (Exception e) {
			// conn is null when getConnection itself failed, so there is nothing to roll back; the
			// original exception is rethrown either way.
			if (conn != null)
				conn.rollback();
			throw e;
		} finally {
			dao.closeConnection(conn);
		}
	}

	public static boolean updateActionStatus(RestrictionAction action) throws Exception {
		RestrictionActionDao dao = RestrictionActionDao.getInstance();
		Connection conn = null;
		try {
			conn = dao.getConnection();
			return dao.updateRestrictionActionStatus(action, conn);
		} finally {
			dao.closeConnection(conn);
		}
	}
}
