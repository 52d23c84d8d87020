/*
 * Records find-and-replace requests as rows of a log table, by default LL_FINDREPLACELOG, and
 * reads, updates and deletes them through one shared instance. The public methods work on the
 * caller's connection and close only the statements and result sets they opened. The private id
 * lookup borrows its own connection from getConnection and closes it. createFindReplace gives the
 * new row the table's highest id plus one, and is synchronized so that calls through the shared
 * instance cannot hand out the same id. Every statement builds its SQL from the table-name field
 * at call time.
 */
package com.selmevia.inscribe.dao;

import com.selmevia.inscribe.domain.FindReplace;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class FindReplaceLogDao extends BaseDao{

	private static final Logger log = Logger.getLogger(FindReplaceLogDao.class);
	private static FindReplaceLogDao thisInstance = null;
	/**
	 * Queries longer than this are cut to their first 5000 characters on insert.
	 */
	private static int MAX_COLUMN_SIZE = 5000;
	private String findReplaceTable = "LL_FINDREPLACELOG";
	
	private FindReplaceLogDao() {}
	
	/**
	 * Lazily creates the single instance; re-checking null inside the lock keeps two racing
	 * threads from each building one.
	 */
	public static FindReplaceLogDao getInstance() {
		if(thisInstance == null) {
			synchronized(FindReplaceLogDao.class) {
				if(thisInstance == null) {
					thisInstance = new FindReplaceLogDao();
				}
			}
		}
		return thisInstance;
	}
	
	public synchronized long createFindReplace(FindReplace findRep, Connection conn) throws SQLException {
		// Example: an existing maximum of 7 gives the new record id 8, which is stored on findRep
		// and returned. A negative result means the lookup failed, and the insert is not
		// attempted.
		long maxId = getLastId();
		if (maxId < 0) {
			throw new SQLException("Could not read the max id from " + findReplaceTable);
		}
		findRep.setId(++maxId);
		PreparedStatement pstmt = null;
		//truncate large queries to fit the column
		if(findRep.getQuery().length() > MAX_COLUMN_SIZE) {
			findRep.setQuery(findRep.getQuery().substring(0, MAX_COLUMN_SIZE));
		}

		String query = "INSERT INTO "+findReplaceTable+
				"( id, query, findField, findValue, replaceValue, entityType, collectionId, userId, requestTimestamp, status, count, pageSize, offset ) "
				+" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		try {
			pstmt = conn.prepareStatement(query);
			// The index moves on once per setter, so the thirteen setters must follow the column
			// list in the same order.
			int i = 1;
									
			pstmt.setLong(i++, findRep.getId());
			pstmt.setString(i++, findRep.getQuery());
			pstmt.setString(i++, findRep.getFindField());
			pstmt.setString(i++, findRep.getFindValue());
			pstmt.setString(i++, findRep.getReplaceValue());
			pstmt.setString(i++, findRep.getEntityType());
			pstmt.setString(i++, findRep.getCollectionId());
			pstmt.setLong(i++, findRep.getUserId());
			pstmt.setLong(i++, findRep.getRequestTimestamp());
			pstmt.setInt(i++, findRep.getStatus());
			pstmt.setLong(i++, findRep.count);
			pstmt.setInt(i++, findRep.getPageSize());
			pstmt.setInt(i++, findRep.getOffset());
				
			pstmt.execute();
		}
		finally {
			closeResources(pstmt);
		}
		return maxId;
	}
	
	/**
	 * Sets status, query and count on the row with findRep's id, and returns true when at least
	 * one row was updated. The query is written as findRep holds it; the 5000-character cut is
	 * applied only in createFindReplace.
	 */
	public boolean updateFindReplaceStatus(FindReplace findRep, Connection conn) throws SQLException {
		    PreparedStatement pstmt = null;
			boolean isUpdateSuccessful = false;
			String query = "UPDATE " + findReplaceTable + " SET status = ?, query = ?, count = ? WHERE ID = ?";
			try {
				pstmt = conn.prepareStatement(query);
				int i = 1;
				pstmt.setLong(i++, findRep.getStatus());
				pstmt.setString(i++, findRep.getQuery());
				pstmt.setLong(i++, findRep.count);
				pstmt.setLong(i++, findRep.getId());
				int updateCount = pstmt.executeUpdate();			
				if(updateCount > 0) {
					isUpdateSuccessful = true;
				}
			}
			finally {
				closeResources(pstmt);
			}
			
			return isUpdateSuccessful;

	}
	
	/**
	 * Collects every record of the user in a new list, which is empty when none match. A failure
	 * is logged, and whatever was read before it is returned instead of being thrown.
	 */
	public List<FindReplace> getFindReplacesByUserId(long userId, Connection conn) throws SQLException {
		
		String selectSql = "SELECT id, query, findField, findValue, replaceValue, entityType, collectionId, userId, requestTimestamp, status, count, pageSize, offset "
				+ "FROM " + findReplaceTable + " "
				+ "WHERE userId=?";
				
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<FindReplace> findReplaceList = new ArrayList<FindReplace>();

		try {
			pstmt = conn.prepareStatement(selectSql);

			int i = 1;
			pstmt.setLong(i++, userId);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				FindReplace findRep = new FindReplace(
						rs.getInt("id"),
						rs.getString("query"),
						rs.getString("findField"),
						rs.getString("findValue"),
						rs.getString("replaceValue"),
						rs.getString("entityType"),
						rs.getString("collectionId"),
						rs.getLong("userId"),
						rs.getLong("requestTimestamp"),
						rs.getInt("status"),
						rs.getInt("count"),
						rs.getInt("pageSize"),
						rs.getInt("offset"));
				findReplaceList.add(findRep);
			}
		} catch (Exception e) {
			log.error("Error in getFindReplacesByUserId()");
			e.printStackTrace();
		}
		finally {
			closeResources(pstmt, rs);
		}
		return findReplaceList;
	}
	
	/**
	 * Uses the same row mapping as the per-user read, but over the whole table with no filter.
	 */
	public List<FindReplace> getAllFindReplaces(Connection conn) throws SQLException {
		
		String selectSql = "SELECT id, query, findField, findValue, replaceValue, entityType, collectionId, userId, requestTimestamp, status, count, pageSize, offset "
				+ "FROM " + findReplaceTable;
				
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<FindReplace> findReplaceList = new ArrayList<FindReplace>();

		try {
			pstmt = conn.prepareStatement(selectSql);

			rs = pstmt.executeQuery();
			while (rs.next()) {
				FindReplace findRep = new FindReplace(
						rs.getInt("id"),
						rs.getString("query"),
						rs.getString("findField"),
						rs.getString("findValue"),
						rs.getString("replaceValue"),
						rs.getString("entityType"),
						rs.getString("collectionId"),
						rs.getLong("userId"),
						rs.getLong("requestTimestamp"),
						rs.getInt("status"),
						rs.getInt("count"),
						rs.getInt("pageSize"),
						rs.getInt("offset"));
				findReplaceList.add(findRep);
			}
		} catch (Exception e) {
			log.error("Error in getAllfindReplaces()");
			e.printStackTrace();
		}
		finally {
			closeResources(pstmt, rs);
		}
		return findReplaceList;
	}
	
	/**
	 * Yields null when no record has the id or when the query fails. The id is not selected, so
	 * the argument becomes the record's id.
	 */
	public FindReplace getFindReplaceById(int findReplaceId, Connection conn) throws SQLException {
		
		String selectSql = "SELECT query, findField, findValue, replaceValue, entityType, collectionId, userId, requestTimestamp, status, count, pageSize, offset "
				+ "FROM " + findReplaceTable + " "
				+ "WHERE id=?";
				
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		FindReplace findRep = null;

		try {
			pstmt = conn.prepareStatement(selectSql);
			pstmt.setInt(1, findReplaceId);
			rs = pstmt.executeQuery();
			if (rs != null && rs.next()) {
				findRep = new FindReplace(
							findReplaceId,
							rs.getString("query"),
							rs.getString("findField"),
							rs.getString("findValue"),
							rs.getString("replaceValue"),
							rs.getString("entityType"),
							rs.getString("collectionId"),
							rs.getLong("userId"),
							rs.getLong("requestTimestamp"),
							rs.getInt("status"),
							rs.getInt("count"),
							rs.getInt("pageSize"),
							rs.getInt("offset"));
			}
		} catch (Exception e) {
			log.error("Error in getfindReplaceById()");
			e.printStackTrace();
		}
		finally {
			closeResources(pstmt, rs);
		}
		return findRep;
	}	

	/**
	 * Deletes the record with that id on the caller's connection; an unknown id deletes nothing.
	 */
	public boolean deleteFindReplace(int id, Connection conn) throws SQLException {

	    boolean deleted = false;
	    String deleteSql = "DELETE FROM " + findReplaceTable + " WHERE id = ?";
	    PreparedStatement pstmt = null;
	    try {
		pstmt = conn.prepareStatement(deleteSql);
		pstmt.setInt(1, id);
		pstmt.executeUpdate();
	    }
	    finally {
		closeResources(pstmt);
	    }
	    return deleted;
	}

	/**
	 * An empty table yields 0, so ids start at 1; a failure yields -1.
	 */
	private long getLastId() {
		long maxId = -1;
		String sql = "SELECT MAX(id) FROM " + findReplaceTable;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = getConnection();
			if (conn != null) {
				stmt = conn.prepareStatement(sql);
				rs = stmt.executeQuery();
				if (rs != null && rs.next()) {
					maxId = rs.getLong(1);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			System.err.println("Error while getting the max batch id " + e.toString());
		} finally {
			closeResources(stmt, rs);
			closeConnection(conn);
		}
		return maxId;
	}

	public String getFindReplaceTable() {
		return findReplaceTable;
	}

	/**
	 * Changes the table for all later calls on this shared instance, including the id lookup,
	 * since each statement reads this field when it builds its SQL.
	 */
	public void setFindReplaceTable(String findReplaceTable) {
		this.findReplaceTable = findReplaceTable;
	}
}
