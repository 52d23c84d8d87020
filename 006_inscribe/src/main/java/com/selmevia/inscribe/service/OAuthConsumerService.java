/*
 * Wraps OAuthConsumerDao for reading, creating, listing and deleting OAuth consumer records. Each
 * method opens a connection from the DAO and closes it in a finally block. The two write methods
 * turn off auto-commit, make one DAO call and commit, and roll back on SQLException.
 */
package com.selmevia.inscribe.service;

import com.selmevia.inscribe.dao.OAuthConsumerDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import net.oauth.OAuthConsumer;

public class OAuthConsumerService {
	
	/**
	 * Get an OAuthConsumer by ConsumerKey 
	 * @param consumerKey
	 * @return
	 * @throws SQLException
	 */
	public OAuthConsumer getOAuthConsumer(String consumerKey) throws SQLException {
		// Read-only: no transaction is opened, and the DAO's result is returned unchanged.
		Connection conn = null;
		OAuthConsumer oAuthConsumer = null;
		OAuthConsumerDao oAuthConsumerDao = OAuthConsumerDao.getInstance();
		try {
			conn = oAuthConsumerDao.getConnection();
			
			oAuthConsumer = OAuthConsumerDao
				.getInstance().getOAuthConsumer(consumerKey, conn);		
		} finally {
			oAuthConsumerDao.closeConnection(conn);
		}
		return oAuthConsumer;
	}
	
	/**
	 * Create a consumer record in the database
	 * @param consumer
	 * @throws Exception
	 */
	public void createOAuthConsumer(OAuthConsumer consumer) throws Exception {
		
		OAuthConsumerDao oAuthConsumerDao = OAuthConsumerDao.getInstance();		
		Connection conn = null;
		try {
			conn = oAuthConsumerDao.getConnection();
			if (conn == null) {
				throw new Exception("Connection is null");
			}
			conn.setAutoCommit(false);				
			
			oAuthConsumerDao.createOAuthConsumer(consumer, conn);
						
			conn.commit();			
		} catch (SQLException e) {
			try { 
				conn.rollback();
			} 
			catch (Exception rollBackException) { 
				// The rollback failure is printed, and the original SQLException is still rethrown
				// below.
				rollBackException.printStackTrace();
			}
			throw e;
		} finally {			
			oAuthConsumerDao.closeConnection(conn);
		}		
	}
	
	
	/**
	 * Delete an oAuthConsumer by particular ConsumerKey. 
	 * @param consumerKey
	 * @return
	 * @throws Exception
	 */
	public boolean deleteConsumer(String consumerKey) throws Exception {
		// Reports the outcome through the return value: true only after the commit succeeds, false
		// when a SQLException is caught. That exception is logged, not rethrown, while other
		// exceptions, such as the null-connection one, still propagate.
		boolean isBatchDeleted = false;
		
		OAuthConsumerDao oAuthConsumerDao =  OAuthConsumerDao.getInstance();
		Connection conn = null;
		
		try {
			conn = oAuthConsumerDao.getConnection();
			
			if (conn == null) {
				throw new Exception("Connection is null");
			}
			
			conn.setAutoCommit(false);
			
			oAuthConsumerDao.deleteConsumerByKey(consumerKey, conn);			
			
			conn.commit();
			// Set only after the commit, so a failed commit leaves the result false.
			isBatchDeleted = true;
		} catch (SQLException e) { 
			conn.rollback();
			e.printStackTrace();
			System.out.println("Error while deleting consumer " + e.toString());
			try {
				conn.rollback();
			} catch (Exception rollbackException) {
				//ignore
			}
		} finally {
			oAuthConsumerDao.closeConnection(conn);
		}
		
		return isBatchDeleted;
	}

	/**
	 * Get list of all oAuthConsumers in the database. 
	 * @return
	 * @throws SQLException
	 */
	public List<OAuthConsumer> getOAuthConsumers() throws SQLException {
		Connection conn = null;		
		
		List<OAuthConsumer> oAuthConsumers = null;
		
		OAuthConsumerDao oAuthConsumerDao = OAuthConsumerDao.getInstance();
		
		try {
			conn = oAuthConsumerDao.getConnection();
			oAuthConsumers = OAuthConsumerDao.getInstance().getOAuthConsumers(conn);		
		} finally {
			oAuthConsumerDao.closeConnection(conn);
		}
		return oAuthConsumers;
	}
	
	/**
	 * Get list of all oAuthConsumers related to a particular user id.
	 * @return
	 * @throws SQLException
	 */
	public List<OAuthConsumer> getOAuthConsumersByUserId(int userId) throws SQLException {
		Connection conn = null;		
		
		List<OAuthConsumer> oAuthConsumers = null;
		
		OAuthConsumerDao oAuthConsumerDao = OAuthConsumerDao.getInstance();
		
		try {
			conn = oAuthConsumerDao.getConnection();
			// This DAO method takes the connection first and the user id second, the reverse of
			// getOAuthConsumer.
			oAuthConsumers = OAuthConsumerDao.getInstance().getOAuthConsumersByUserId(conn, userId);		
		} finally {
			oAuthConsumerDao.closeConnection(conn);
		}
		return oAuthConsumers;
	}
}
