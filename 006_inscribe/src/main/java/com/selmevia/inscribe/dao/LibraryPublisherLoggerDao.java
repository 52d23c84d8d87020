package com.selmevia.inscribe.dao;

import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.PublishEntity;
import com.selmevia.inscribe.service.CollectionService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Keeps the publish status of entities per collection in the publisher log table.
 */
public class LibraryPublisherLoggerDao extends BaseDao {
	
	private static  LibraryPublisherLoggerDao thisInstance = null;
	private final Logger logger = Logger
			.getLogger(LibraryPublisherLoggerDao.class);
	
	/**
	 * TOTALRETRY always starts at 0.
	 */
	private String insertSql() { return "INSERT INTO "+publisherLogTable+" (USERID, ENTITYID, LUNACOLLECTIONID, CREATIONTIME, STATUS, ACTION, TOTALRETRY) VALUES(?, ?, ?, ?, ?, ?, 0)"; }
	private static String publisherLogTable;

	/**
	 * Singleton pattern - useful in multithreaded environment
	 * @return {@link LibraryPublisherLoggerDao}
	 */
	public static LibraryPublisherLoggerDao getInstance() {
		if (thisInstance == null) {
			synchronized (LibraryPublisherLoggerDao.class) {
				if (thisInstance == null) {
					thisInstance = new LibraryPublisherLoggerDao();
				}
			}
		}
		return thisInstance;
	}

	/**
	 * Insert data into table for each entityId
	 * @param publishEntity object containing Collection information, publish status type and set of entity Ids
	 * @param conn
	 * @return true unless setting up the insert failed
	 */
	public boolean create(PublishEntity publishEntity, Connection conn) {
		 // Each id is inserted separately; a failing id is logged and skipped, so the result can
		 // be true with only some rows written.
		 boolean  isCreated = false;
		 PreparedStatement stmt = null;
		
		 try {
			stmt = conn.prepareStatement(insertSql());
			// Autocommit is turned off on the caller's connection and left off after the method
			// returns.
			conn.setAutoCommit(false);
			// Timestamps are stored as Date.toString text, in the JVM's default time zone, not as
			// a database time type.
			String currentTime = new Date().toString();
			int n = publishEntity.getIds().size();			
			for(int i=0; i<n; i++){
					try{					    
						stmt.setLong(1, publishEntity.getUserId());			
						stmt.setString(2,String.valueOf(publishEntity.getIds().get(i)));
						stmt.setString(3,publishEntity.getCollection().getId().toString());
						stmt.setString(4, currentTime);
						stmt.setString(5,publishEntity.getStatus());
						stmt.setString(6,publishEntity.getAction().toString());
						stmt.execute(); 
					}
					catch (Exception e) {
						logger.error("Publisher log table create entry failed for "+publishEntity.getIds().get(i),e);					
					}				
			}						
			isCreated = true;
		} catch (Exception e) {
			logger.error("Publisher log table create failed",e);

		}
		finally{
			try {
				// Commits in finally, so rows that succeeded are kept even if a later step threw.
				conn.commit();
			} catch (SQLException e) {
				logger.error("Publisher log  create failed during commit",e);													
			}
			closeResources(stmt);		
		}
		return isCreated;
	}	
	
	/**
	 * Update entry in the table for failed/under_process publish records
	 * @param publishEntity object containing Collection information, publish status type and set of entity Ids 
	 * @param conn
	 * @return true unless setting up the update failed
	 */
	public boolean update(PublishEntity publishEntity, Connection conn){	
		boolean isUpdated = false;
		// Rows already PROCESSED are skipped, so their status and retry count never change. Each
		// call adds one to TOTALRETRY on every matching row.
		String updateSql = "UPDATE "+publisherLogTable+" SET STATUS=?, MODIFIEDTIME=?, TOTALRETRY = TOTALRETRY+1 WHERE LUNACOLLECTIONID=? AND ENTITYID=? AND STATUS!='"+PublishEntity.statusType.PROCESSED+"'";
		PreparedStatement stmt = null;
		String currentTime = new Date().toString();			
		try {
			conn.setAutoCommit(false);						
			stmt = conn.prepareStatement(updateSql);
			int n = publishEntity.getIds().size();
			// Per-id failures are logged and skipped; true still means only that the loop ran.
			for(int i=0; i<n; i++){
				try{
					stmt.setString(1, publishEntity.getStatus());
					stmt.setString(2,currentTime);
					stmt.setString(3,publishEntity.getCollection().getId().toString());
					stmt.setString(4,String.valueOf(publishEntity.getIds().get(i)));	
					stmt.execute(); 
				}
				catch (Exception e) {
					logger.error("Publisher log update failed for "+publishEntity.getIds().get(i),e);					
				}							
			}									
			isUpdated = true;
		} catch (Exception e) {
			logger.error("Publisher log update failed  ",e);
		}
		finally{
			try {
				// Commits whatever succeeded, including after a failure partway through.
				conn.commit();
			} catch (SQLException e) {
				logger.error("Publisher log  update  failed during commit",e);						
			}	
			closeResources(stmt);		
		}
		return isUpdated;
	}	
	
	/**
	 * Delete records depends on specified publishEntity status value
	 * @param collId {@link LunaCollectionId} containing lunaCollectionId
	 * @param status status value
	 * @param conn {@link Connection}
	 */
	public void deleteByStatus( LunaCollectionId collId , String status, Connection conn){
		// Runs under the connection's current autocommit setting; no commit is issued here.
		String deleteSql = "DELETE FROM "+publisherLogTable+" WHERE STATUS=? AND LUNACOLLECTIONID=?";
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(deleteSql);			
			stmt.setString(1, status);
			stmt.setString(2,collId.toString());
			stmt.execute(); 					
					
			} catch (Exception e) {
				logger.error("Delete failed for collId="+collId.toString(),e);				
			}
			finally{									
					closeResources(stmt);		
			}		
		
	}
	/**
	 * Fills in the modification time of the entries that have none with their creation time.
	 */
	public void addTimeStamp(Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement("UPDATE " + publisherLogTable + " SET MODIFIEDTIME = CREATIONTIME WHERE MODIFIEDTIME IS NULL");
			int n = stmt.executeUpdate();
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
			logger.info("Publisher log: modification time filled in for " + n + " entries");
		} finally {
			closeResources(stmt);
		}
	}

	/**
	 * The number of entries of the collections with that status (every status when null).
	 */
	public int getCountByStatus(List<String> cids, String status, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(conn, "SELECT COUNT(*) FROM " + publisherLogTable, cids, status, null, "");
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} finally {
			closeResources(stmt, rs);
		}
	}

	/**
	 * One page (pages count from 0) of the entries of the collections with that status, oldest
	 * first.
	 */
	public List<PublishEntity> getByStatus(List<String> cids, String status, int pageNo, int pageSize, Connection conn)
			throws SQLException {
		return select(conn, cids, status, null, " ORDER BY ID LIMIT ? OFFSET ?", Math.max(pageSize, 0),
				Math.max(pageNo, 0) * Math.max(pageSize, 0));
	}

	/**
	 * Up to pageSize entries of the collections with that status whose id is below lastId, newest
	 * first.
	 */
	public List<PublishEntity> getByStatusBeforeLastId(List<String> cids, String status, int pageSize, int lastId,
			Connection conn) throws SQLException {
		return select(conn, cids, status, lastId, " ORDER BY ID DESC LIMIT ?", Math.max(pageSize, 0));
	}

	private List<PublishEntity> select(Connection conn, List<String> cids, String status, Integer lastId, String tail,
			int... tailParams) throws SQLException {
		List<PublishEntity> entities = new ArrayList<PublishEntity>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(conn, "SELECT ID, USERID, ENTITYID, LUNACOLLECTIONID, CREATIONTIME, MODIFIEDTIME, STATUS, ACTION, TOTALRETRY FROM "
					+ publisherLogTable, cids, status, lastId, tail, tailParams);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PublishEntity entity = new PublishEntity(rs.getLong("USERID"),
						CollectionService.getCollectionByLunaCollectionId(rs.getString("LUNACOLLECTIONID")),
						rs.getString("ENTITYID"), PublishEntity.statusType.valueOf(rs.getString("STATUS")),
						PublishEntity.actionType.valueOf(rs.getString("ACTION")));
				entity.setLogId(rs.getLong("ID"));
				entity.setCreationTime(rs.getString("CREATIONTIME"));
				entity.setModifiedTime(rs.getString("MODIFIEDTIME"));
				entity.setTotalRetry(rs.getInt("TOTALRETRY"));
				entities.add(entity);
			}
		} finally {
			closeResources(stmt, rs);
		}
		return entities;
	}

	private PreparedStatement prepare(Connection conn, String select, List<String> cids, String status, Integer lastId,
			String tail, int... tailParams) throws SQLException {
		StringBuilder sql = new StringBuilder(select).append(" WHERE 1 = 1");
		if (cids != null && !cids.isEmpty()) {
			sql.append(" AND LUNACOLLECTIONID IN (");
			for (int i = 0; i < cids.size(); i++) {
				sql.append(i > 0 ? ", ?" : "?");
			}
			sql.append(")");
		}
		if (status != null) {
			sql.append(" AND STATUS = ?");
		}
		if (lastId != null) {
			sql.append(" AND ID < ?");
		}
		PreparedStatement stmt = conn.prepareStatement(sql.append(tail).toString());
		int i = 1;
		if (cids != null) {
			for (String cid : cids) {
				stmt.setString(i++, cid);
			}
		}
		if (status != null) {
			stmt.setString(i++, status);
		}
		if (lastId != null) {
			stmt.setInt(i++, lastId);
		}
		for (int param : tailParams) {
			stmt.setInt(i++, param);
		}
		return stmt;
	}

	public String getPublisherLogTable() {
		return publisherLogTable;
	}
	/**
	 * Writes a static field, so it applies to every user of the class.
	 */
	public void setPublisherLogTable(String publisherLogTable) {
		LibraryPublisherLoggerDao.publisherLogTable = publisherLogTable;
	}
	
	

}
