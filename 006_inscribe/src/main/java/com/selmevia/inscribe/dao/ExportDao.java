/*
 * Stores export requests as rows of the LL_EXPORTS table, and reads, updates and deletes them
 * through one shared instance. Each public method runs on the connection the caller passes in and
 * leaves it open, closing only the statement and result set it opened. The private id lookup
 * borrows its own connection from getConnection and closes it again. A new row gets the table's
 * current maximum id plus one; createExport is synchronized, so two calls through the shared
 * instance cannot both read the same maximum before either inserts.
 */
package com.selmevia.inscribe.dao;

import com.selmevia.inscribe.domain.Export;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ExportDao extends BaseDao{

	private static final Logger log = Logger.getLogger(ExportDao.class);
	private static ExportDao thisInstance = null;
	/**
	 * Query text longer than this many characters is cut to its first 5000 before it is inserted.
	 */
	private static int MAX_COLUMN_SIZE = 5000;
	private String exportTable = "LL_EXPORTS";
	
	private ExportDao() {}
	
	/**
	 * Lazily creates the single instance; the second null check inside the lock stops two threads
	 * that both saw null from each creating one.
	 */
	public static ExportDao getInstance() {
		if(thisInstance == null) {
			synchronized(ExportDao.class) {
				if(thisInstance == null) {
					thisInstance = new ExportDao();
				}
			}
		}
		return thisInstance;
	}
	
	public synchronized long createExport(Export exp, Connection conn) throws SQLException {
		// Example: if the largest stored id is 41, the new export gets id 42, which is also set on
		// exp and returned. A negative value means the lookup failed, and nothing is inserted.
		long maxId = getLastId();
		if (maxId < 0) {
			throw new SQLException("Could not read the max id from " + exportTable);
		}
		exp.setId(++maxId);
		PreparedStatement pstmt = null;
		//truncate large queries to fit the column
		if(exp.getQuery().length() > MAX_COLUMN_SIZE) {
			exp.setQuery(exp.getQuery().substring(0, MAX_COLUMN_SIZE));
		}

		String query = "INSERT INTO "+exportTable
				+"( id, query, collectionId, userId, requestTimestamp, status, filename, count, pageSize, offset ) "
				+" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		try {
			pstmt = conn.prepareStatement(query);
			// The index advances once per setter, so the setters must stay in the same order as
			// the column list above.
			int i = 1;
						
			pstmt.setLong(i++, exp.getId());
			pstmt.setString(i++, exp.getQuery());
			pstmt.setString(i++, exp.getCollectionId());
			pstmt.setLong(i++, exp.getUserId());
			pstmt.setLong(i++, exp.getRequestTimestamp());
			pstmt.setInt(i++, exp.getStatus());
			pstmt.setString(i++, exp.getFilename());
			pstmt.setLong(i++, exp.count);
			pstmt.setInt(i++, exp.getPageSize());
			pstmt.setInt(i++, exp.getOffset());
					
			pstmt.execute();
		}
		finally {
			closeResources(pstmt);
		}
		return maxId;
	}
	
	/**
	 * Writes exp's status and count to the row with exp's id, and returns true when at least one
	 * row matched. When no row matches, nothing changes and false is returned.
	 */
	public boolean updateExportStatus(Export exp, Connection conn) throws SQLException {
		    PreparedStatement pstmt = null;
			boolean isUpdateSuccessful = false;
			String query = "UPDATE " + exportTable + " SET status = ?, count = ? WHERE ID = ?";
			try {
				pstmt = conn.prepareStatement(query);
				int i = 1;
				pstmt.setLong(i++, exp.getStatus());
				pstmt.setLong(i++, exp.count);
				pstmt.setLong(i++, exp.getId());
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
	 * Returns every export of that user in a new list, which is empty when none match. A failure
	 * while querying or mapping is logged, and the rows read up to that point are returned instead
	 * of the error being thrown.
	 */
	public List<Export> getExportsByUserId(long userId, Connection conn) throws SQLException {
		
		String selectSql = "SELECT id, query, collectionId, userId, requestTimestamp, status, filename, count, pageSize, offset "
				+ "FROM " + exportTable + " "
				+ "WHERE userId=?";
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<Export> exports = new ArrayList<Export>();

		try {
			pstmt = conn.prepareStatement(selectSql);

			int i = 1;
			pstmt.setLong(i++, userId);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				Export export = new Export(
						rs.getInt("id"),
						rs.getString("query"),
						rs.getString("collectionId"),
						rs.getLong("userId"),
						rs.getLong("requestTimestamp"),
						rs.getInt("status"),
						rs.getString("filename"),
						rs.getInt("count"),
						rs.getInt("pageSize"),
						rs.getInt("offset"));
				exports.add(export);
			}
		} catch (Exception e) {
			log.error("Error in getExportsByUserId()");
			e.printStackTrace();
		}
		finally {
			closeResources(pstmt, rs);
		}
		return exports;
	}
	
	public List<Export> getAllExports(Connection conn) throws SQLException {
		
		String selectSql = "SELECT id, query, collectionId, userId, requestTimestamp, status, filename, count, pageSize, offset "
				+ "FROM " + exportTable;
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<Export> exports = new ArrayList<Export>();

		try {
			pstmt = conn.prepareStatement(selectSql);

			rs = pstmt.executeQuery();
			while (rs.next()) {
				Export export = new Export(
						rs.getInt("id"),
						rs.getString("query"),
						rs.getString("collectionId"),
						rs.getLong("userId"),
						rs.getLong("requestTimestamp"),
						rs.getInt("status"),
						rs.getString("filename"),
						rs.getInt("count"),
						rs.getInt("pageSize"),
						rs.getInt("offset"));
				exports.add(export);
			}
		} catch (Exception e) {
			log.error("Error in getAllExports()");
			e.printStackTrace();
		}
		finally {
			closeResources(pstmt, rs);
		}
		return exports;
	}
	
	/**
	 * Returns null both when no row has that id and when the query fails. The id column is not
	 * selected, so the argument is reused as the export's id.
	 */
	public Export getExportById(int exportId, Connection conn) throws SQLException {
		
		String selectSql = "SELECT query, collectionId, userId, requestTimestamp, status, filename, count, pageSize, offset "
				+ "FROM " + exportTable + " "
				+ "WHERE id=?";
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Export export = null;

		try {
			pstmt = conn.prepareStatement(selectSql);
			pstmt.setInt(1, exportId);
			rs = pstmt.executeQuery();
			if (rs != null && rs.next()) {
				export = new Export(
							exportId,
							rs.getString("query"),
							rs.getString("collectionId"),
							rs.getLong("userId"),
							rs.getLong("requestTimestamp"),
							rs.getInt("status"),
							rs.getString("filename"),
							rs.getInt("count"),
							rs.getInt("pageSize"),
							rs.getInt("offset"));
			}
		} catch (Exception e) {
			log.error("Error in getExportsById()");
			e.printStackTrace();
		}
		finally {
			closeResources(pstmt, rs);
		}
		return export;
	}

	/**
	 * Removes the row with that id, if any, on the caller's connection.
	 */
	public boolean deleteExport(int id, Connection conn) throws SQLException {

	    boolean deleted = false;
	    String deleteSql = "DELETE FROM " + exportTable + " WHERE id = ?";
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
	 * Yields 0 when the table is empty, so the next id becomes 1, and -1 when no connection is
	 * available or the query fails.
	 */
	private long getLastId() {
		long maxId = -1;
		String sql = "SELECT MAX(id) FROM " + exportTable;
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
	
}
