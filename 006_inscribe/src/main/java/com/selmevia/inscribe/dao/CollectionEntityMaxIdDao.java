package com.selmevia.inscribe.dao;

import com.selmevia.inscribe.domain.LunaCollectionId;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * <p>Title: CollectionEntityMaxIdDao.java</p>
 * <p>Description: This layer provides facilities to get the next available Id
 * for making collection entity objects like image file object etc.. </p>
 *
 */
public class CollectionEntityMaxIdDao extends BaseDao {

	/**
	 * The queries are built once, inside getInstance, from collectionEntityMaxIdTable. The table
	 * name must therefore be set before the first getInstance call; setting it later has no effect
	 * on the SQL.
	 */
	private static volatile CollectionEntityMaxIdDao thisInstance = null;

	private static final Logger logger = Logger.getLogger(CollectionEntityMaxIdDao.class);

	private static String collectionEntityMaxIdTable = null;

	private static String getMaxIdQuery = null;

	private static String setMaxIdQuery = null;

	private static String addMaxIdQuery = null;

	private static String deleteMaxIdQuery = null;

	/**
	 * Restricting the instantiation from other classes
	 */
	private CollectionEntityMaxIdDao() {
	}

	/**
	 * getInstance() is the method to get a singleton object of the
	 * CollectionEntityMaxIdDao This instance will be used by the other classes
	 * to call the other methods in this class. The queries are built from the
	 * table name configured at the time of the first call.
	 * 
	 * @param none
	 * @return CollectionEntityMaxIdDao
	 * @exception none
	 */
	public static CollectionEntityMaxIdDao getInstance() {
		if (thisInstance == null) {
			// Locks on ImageFileDao.class rather than on this class, so it shares that monitor
			// with any other code that synchronizes on ImageFileDao.class.
			synchronized (ImageFileDao.class) {
				if (thisInstance == null) {
					getMaxIdQuery = "SELECT entityid FROM " + collectionEntityMaxIdTable + " WHERE "
							+ "institutionId = ? AND collectionId = ? AND uniquecollectionId = ? AND entityType = ?";
					setMaxIdQuery = "UPDATE " + collectionEntityMaxIdTable + " SET entityId = ? "
							+ " WHERE institutionId = ? AND collectionId = ? AND uniquecollectionId = ? AND entityType = ?";
					addMaxIdQuery = "INSERT INTO " + collectionEntityMaxIdTable + " ( institutionId, "
							+ "collectionId, uniquecollectionId, entityType, entityId ) VALUES(?, ?, ?, ?, ?)";
					deleteMaxIdQuery = "DELETE FROM " + collectionEntityMaxIdTable + " WHERE institutionId = ? AND collectionId = ? AND uniquecollectionId = ?";
					thisInstance = new CollectionEntityMaxIdDao();
				}
			}
		}
		return thisInstance;
	}

	/**
	 * Returns the stored max id of the given entity type for the collection,
	 * or -1 if none is stored or an error occurs.
	 * 
	 * @param lunaCollectionId
	 * @param entityType
	 */
	public long getEntityMaxId(LunaCollectionId lunaCollectionId, String entityType) {
		// -1 stands for both "no row stored" and "query failed", since SQLException is logged and
		// not rethrown.
		long maxId = -1;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = this.getConnection();
			pstmt = conn.prepareStatement(getMaxIdQuery);
			pstmt.setString(1, lunaCollectionId.getInstitutionId());
			pstmt.setString(2, lunaCollectionId.getCollectionId());
			pstmt.setInt(3, lunaCollectionId.getUniqueCollectionId());
			pstmt.setString(4, entityType);
			rs = pstmt.executeQuery();
			// If more than one row matches, only the first is read.
			if (rs != null && rs.next()) {
				maxId = rs.getLong("entityId");
			}

		} catch (SQLException e) {
			logger.error("Error while getting the maxId for collection " + lunaCollectionId.toString(), e);
		} finally {
			this.closeResources(pstmt, rs);
			this.closeConnection(conn);
		}
		return maxId;
	}

	/**
	 * Sets the maxId for the collection. This value is returned when the
	 * getEntityMaxId method is called next time for the collection
	 * 
	 * @param lunaCollectionId
	 * @param entityType
	 * @param entityId
	 * @return true if the value was updated or inserted
	 */
	public boolean setEntityMaxId(LunaCollectionId lunaCollectionId, String entityType, long entityId) {

		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;

		try {
			conn = this.getConnection();
			pstmt = conn.prepareStatement(setMaxIdQuery);
			pstmt.setLong(1, entityId);
			pstmt.setString(2, lunaCollectionId.getInstitutionId());
			pstmt.setString(3, lunaCollectionId.getCollectionId());
			pstmt.setInt(4, lunaCollectionId.getUniqueCollectionId());
			pstmt.setString(5, entityType);
			// Returns right away when the update hits a row; the finally block still closes the
			// statement and connection, and closeResources is given a null pstmt1.
			if (pstmt.executeUpdate() >= 1) {
				return true;
			} else {
				pstmt1 = conn.prepareStatement(addMaxIdQuery);
				pstmt1.setString(1, lunaCollectionId.getInstitutionId());
				pstmt1.setString(2, lunaCollectionId.getCollectionId());
				pstmt1.setInt(3, lunaCollectionId.getUniqueCollectionId());
				pstmt1.setString(4, entityType);
				pstmt1.setLong(5, entityId);
				if (pstmt1.executeUpdate() >= 1) {
					return true;
				}
			}

		} catch (SQLException e) {
			logger.error("Error while setting the maxId for collection " + lunaCollectionId.toString(), e);
		} finally {
			this.closeResources(pstmt);
			this.closeResources(pstmt1);
			this.closeConnection(conn);
		}
		return false;
	}

	/**
	 * Removes the stored max ids of every entity type for the collection. Returns false both when
	 * no rows exist and on error.
	 */
	public boolean deleteEntityMaxId(LunaCollectionId lunaCollectionId) {

		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = this.getConnection();
			pstmt = conn.prepareStatement(deleteMaxIdQuery);
			pstmt.setString(1, lunaCollectionId.getInstitutionId());
			pstmt.setString(2, lunaCollectionId.getCollectionId());
			pstmt.setInt(3, lunaCollectionId.getUniqueCollectionId());

			if (pstmt.executeUpdate() >= 1) {
				return true;
			}

		} catch (SQLException e) {
			// The message says "setting" although this path deletes, so use the method name when
			// searching logs.
			logger.error("Error while setting the maxId for collection " + lunaCollectionId.toString(), e);
		} finally {
			this.closeResources(pstmt);
			this.closeConnection(conn);
		}
		return false;
	}

	public String getCollectionEntityMaxIdTable() {
		return collectionEntityMaxIdTable;
	}

	/**
	 * Has effect only if called before the first getInstance call, as the queries are fixed then.
	 */
	public void setCollectionEntityMaxIdTable(String collectionEntityMaxIdTable) {
		CollectionEntityMaxIdDao.collectionEntityMaxIdTable = collectionEntityMaxIdTable;
	}

}
