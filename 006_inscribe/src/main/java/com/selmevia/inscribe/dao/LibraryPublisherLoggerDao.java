package com.selmevia.inscribe.dao;

import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.PublishEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Keeps the publish status of entities per collection in the publisher log table.
 */
public class LibraryPublisherLoggerDao extends BaseDao {
	
	private static  LibraryPublisherLoggerDao thisInstance = null;
	private final Logger logger = Logger
			.getLogger(LibraryPublisherLoggerDao.class);
	
	/**
	 * Built when the instance is created, so it holds whatever publisherLogTable was at that
	 * moment; setting the table name afterwards does not change this statement. TOTALRETRY always
	 * starts at 0.
	 */
	private final String insertSql = "INSERT INTO "+publisherLogTable+" (USERID, ENTITYID, LUNACOLLECTIONID, CREATIONTIME, STATUS, ACTION, TOTALRETRY) VALUES(?, ?, ?, ?, ?, ?, 0)";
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
			stmt = conn.prepareStatement(insertSql);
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
	public String getPublisherLogTable() {
		return publisherLogTable;
	}
	/**
	 * Writes a static field, so it applies to every user of the class, but insertSql on an
	 * existing instance keeps its old value.
	 */
	public void setPublisherLogTable(String publisherLogTable) {
		LibraryPublisherLoggerDao.publisherLogTable = publisherLogTable;
	}
	
	

}
