/*
 * Stores and reads restriction action rows in one table over JDBC, through a single shared
 * instance from getInstance. Callers pass in the connection for each create, update, read or
 * delete, and the public methods hand only their own statement and result set to closeResources.
 * createAction gives each new row an id one higher than the table's current highest id, which
 * getLastId reads over a separate connection it opens and closes itself. createAction is
 * synchronized so two inserts through this instance cannot read the same maximum. The read methods
 * turn each row into a RestrictionAction from the same column list, and they log any failure and
 * rethrow it as an SQLException.
 */
package com.selmevia.inscribe.dao;

import com.selmevia.inscribe.domain.RestrictionAction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Data access object for restriction actions.
 *
 */
public class RestrictionActionDao extends BaseDao
{
	private static final Logger log = Logger.getLogger(RestrictionActionDao.class);
	
	private static RestrictionActionDao thisInstance = null;
	
	/**
	 * Longest query text written to the table; createAction cuts longer text down to this many
	 * characters before the insert.
	 */
	private static int MAX_COLUMN_SIZE=5000;
	
	/**
	 * Table name joined into every SQL string in this class.
	 */
	private String actionTable = "LL_RESTRICTIONACTIONS";
	
	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private RestrictionActionDao()
	{
	}
	
	public static RestrictionActionDao getInstance()
	{
		if(thisInstance == null)
		{
			// A thread that passed the first null check waits here, and the second check stops it
			// from building another instance once the first thread has set one.
			synchronized(RestrictionActionDao.class)
			{
				if(thisInstance == null)
				{
					thisInstance = new RestrictionActionDao();
				}
			}
		}

		return thisInstance;
	}
	
	/**
	 * Returns the new id and also sets it on the passed action. For example, if the table's
	 * highest id is 41, the action gets id 42 and 42 is returned.
	 */
	public synchronized long createAction(RestrictionAction action, Connection conn) throws SQLException
	{
		long maxId = getLastId();
		action.setId(++maxId);
		PreparedStatement pstmt = null;
		
		// This changes the caller's object, so after the call getQuery returns the shortened text.
		// A 6000-character query is stored and left as its first 5000 characters.
		if(action.getQuery().length()>MAX_COLUMN_SIZE) {
			action.setQuery(action.getQuery().substring(0, MAX_COLUMN_SIZE));
		}

		String query = "INSERT INTO " + actionTable + "( id, query, collectionId, userId, requestTimestamp, status, count, pageSize, offset, modificationName, description, permittedUserList, restrictionType ) "+
		 " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
						 	
		try
		{
			pstmt = conn.prepareStatement(query);

			int i = 1;
			pstmt.setLong(i++, action.getId());
			pstmt.setString(i++, action.getQuery());
			pstmt.setString(i++, action.getCollectionId());
			pstmt.setLong(i++, action.getUserId());
			pstmt.setLong(i++, action.getRequestTimestamp());
			pstmt.setInt(i++, action.getStatus());
			pstmt.setLong(i++, action.count);
			pstmt.setInt(i++, action.getPageSize());
			pstmt.setInt(i++, action.getOffset());
			pstmt.setString(i++, action.getModificationName());
			pstmt.setString(i++, action.getDescription());
			// The permitted users are stored as one comma-joined string, so a list of "a" and "b"
			// is written as "a,b".
			pstmt.setString(i++, String.join(",", action.getPermittedUserList()));
			// The restrictionType column is filled from getOption.
			pstmt.setInt(i++, action.getOption());

			pstmt.execute();
		}
		finally
		{
			closeResources(pstmt);
		}
		
		return maxId;
	}
	
	/**
	 * Writes only status and count. It returns false when no row has the action's id.
	 */
	public boolean updateRestrictionActionStatus (RestrictionAction action, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		boolean isUpdateSuccessful=false;
		String query = "UPDATE "+actionTable+ " SET status = ?, count = ? WHERE ID = ?";
		
		try {
			pstmt = conn.prepareStatement(query);
			int i=1;
			pstmt.setLong(i++,action.getStatus());
			pstmt.setLong(i++,action.count);
			pstmt.setLong(i++, action.getId());
			
			if(pstmt.executeUpdate()>0) {
				isUpdateSuccessful=true;
			}	
		}
		finally
		{
			closeResources(pstmt);
		}
		return isUpdateSuccessful;
	}
	
	/**
	 * Returns an empty list when the user has no rows. Any exception during the read, SQL or not,
	 * is logged and rethrown as an SQLException.
	 */
	public List<RestrictionAction> getActionsByUserId(long userId, Connection conn) throws SQLException 
	{
		String selectSql = "SELECT id, query, collectionId, userId, requestTimestamp, status, count, pageSize, offset, modificationName, description, permittedUserList, restrictionType "
				+ "FROM " + actionTable + " WHERE userId=?";
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<RestrictionAction> actions = new ArrayList<RestrictionAction>();

		try {
			pstmt = conn.prepareStatement(selectSql);
			int i = 1;
			pstmt.setLong(i++, userId);
			rs = pstmt.executeQuery();

			RestrictionAction action;
			while (rs.next()) {
				// The stored long id is read back with getInt. The tenth constructor argument is
				// always null, and permittedUserList is passed as the raw comma-joined string.
				action = new RestrictionAction(rs.getInt("id"), rs.getString("query"),
						rs.getString("collectionId"), rs.getLong("userId"), rs.getLong("requestTimestamp"),
						rs.getInt("status"), rs.getInt("count"), rs.getInt("pageSize"), rs.getInt("offset"),
						null, rs.getString("modificationName"),
						rs.getString("description"), rs.getString("permittedUserList"), rs.getInt("restrictionType"));
				actions.add(action);
			}

		}catch (Exception e)
		{
			log.error("Error in getActionsByUserId()",e);
			throw new SQLException("Error in getActionsByUserId()", e);
		}
		finally {
			closeResources(pstmt, rs);
		}
		
		return actions;
	}
	
	/**
	 * Reads every row in the table with no filter or ordering, using the same row mapping as
	 * getActionsByUserId.
	 */
	public List<RestrictionAction> getAllActions(Connection conn) throws SQLException
	{
		String selectSql = "SELECT id, query, collectionId, userId, requestTimestamp, status, count, pageSize, offset, modificationName, description, permittedUserList, restrictionType FROM " + actionTable;
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<RestrictionAction> actions = new ArrayList<RestrictionAction>();

		try {
			pstmt = conn.prepareStatement(selectSql);
			rs = pstmt.executeQuery();

			RestrictionAction action;
			while (rs.next()) {
				action = new RestrictionAction(rs.getInt("id"), rs.getString("query"),
						rs.getString("collectionId"), rs.getLong("userId"), rs.getLong("requestTimestamp"),
						rs.getInt("status"), rs.getInt("count"), rs.getInt("pageSize"), rs.getInt("offset"),
						null, rs.getString("modificationName"),
						rs.getString("description"), rs.getString("permittedUserList"), rs.getInt("restrictionType"));
				actions.add(action);
			}

		}catch (Exception e)
		{
			log.error("Error in getAllExports()");
			e.printStackTrace();
			throw new SQLException("Error in getAllActions()", e);
		}
		finally {
			closeResources(pstmt, rs);
		}
		
		return actions;
	}
	
	/**
	 * Gives back at most one action; if more rows share the id, only the first one returned is
	 * used.
	 */
	public RestrictionAction getActionById(int actionId, Connection conn) throws SQLException
	{
		String selectSql = "SELECT id, query, collectionId, userId, requestTimestamp, status, count, pageSize, offset, modificationName, description, permittedUserList, restrictionType FROM " 
				+ actionTable + " WHERE id=?";
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		RestrictionAction action = null;
		
		try {
			pstmt = conn.prepareStatement(selectSql);
			pstmt.setInt(1, actionId);
			rs = pstmt.executeQuery();
		
			// Returns null when no row has this id; a failed read is logged and rethrown.
			if (rs != null)
			{
				if (rs.next()) {
					action = new RestrictionAction(rs.getInt("id"), rs.getString("query"),
							rs.getString("collectionId"), rs.getLong("userId"), rs.getLong("requestTimestamp"),
							rs.getInt("status"), rs.getInt("count"), rs.getInt("pageSize"), rs.getInt("offset"),
							null, rs.getString("modificationName"),
							rs.getString("description"), rs.getString("permittedUserList"), rs.getInt("restrictionType"));
				}
			}
		}
		catch (Exception e)
		{
			log.error("Error in getActionById()",e);
			throw new SQLException("Error in getActionById()", e);
		}
		finally {
			closeResources(pstmt, rs);
		}
		
		return action;
	}
	
	
	/**
	 * Returns true only if a row was removed. The caller's connection is left open for the caller
	 * to manage.
	 */
	public boolean deleteAction(int id, Connection conn) throws SQLException {
		
		boolean deleted = false;
		String deleteSql = "DELETE FROM " + actionTable + " WHERE id = ?";
		
		PreparedStatement pstmt = null;
		
		try	{
			pstmt = conn.prepareStatement(deleteSql);
			pstmt.setInt(1, id);
			deleted = pstmt.executeUpdate() > 0;
		}
		finally {
			closeResources(pstmt);
		}
		
		return deleted;
	}
	
	/**
	 * Runs on its own connection from getConnection, not the caller's, so the maximum it reads may
	 * not include uncommitted rows from the connection passed to createAction.
	 */
	private long getLastId()
	{
		long maxId = -1;
		String sql = "SELECT MAX(id) FROM " + actionTable;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = getConnection();
			if(conn != null) {
				stmt = conn.prepareStatement(sql);
				rs = stmt.executeQuery();
				if(rs != null && rs.next())
				{
					maxId = rs.getLong(1);
				}
			}
		}catch(SQLException e) {
			e.printStackTrace();
			System.err.println("Error while getting the max batch id "+e.toString());
			throw new IllegalStateException("Error while getting the max batch id", e);
		}finally {
			// A null MAX(id) on an empty table reads back as 0 through getLong, and a lookup
			// without a connection leaves -1; both are clamped so the first id handed out is 1.
			if (maxId < 0)
			{
				maxId = 0;
			}
			closeResources(stmt, rs);
			closeConnection(conn);
		}
		return maxId;
	}
}
