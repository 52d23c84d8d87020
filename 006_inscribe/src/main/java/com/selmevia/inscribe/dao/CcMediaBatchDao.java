/*
 * Stores and reads media batch rows in one configurable table through JDBC, matching rows by a
 * collection's unique id, institution id and numeric collection id, plus a batch id. Callers get
 * the shared instance from getInstance, and the table name lives in a static field set through
 * setMediaBatchTable; every SQL string is built from that field, so it must be set before any
 * statement runs. New batch ids come from a process-wide counter that is seeded from the table's
 * largest stored id and advanced under a lock; createNewBatch writes the id into both the inserted
 * row and the passed batch. Callers supply and keep ownership of the Connection, except for the
 * seeding query, which opens and closes its own. Most lookups skip rows with a negative
 * batchStatus, but the lookup by batch id does not.
 */
package com.selmevia.inscribe.dao;

import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.Lps;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.MediaBatch;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CcMediaBatchDao extends BaseDao {

    /**
     * The one instance, created lazily inside getInstance; the constructor is private, so
     * getInstance is the only way to reach it.
     */
    private static CcMediaBatchDao thisInstance = null;

    /**
     * Shared by all callers. It holds the highest id read from the table or handed out so far, and
     * -1 means not yet seeded; getNewBatchId increments it and then returns it.
     */
    private static long lastBatchId = -1;

    private static final Logger log = Logger.getLogger(CcMediaBatchDao.class);

    /**
     * Concatenated directly into every SQL statement in this class. Because the field is static, a
     * value set through any reference applies to all of them, and it stays null until
     * setMediaBatchTable is called.
     */
    private static String mediaBatchTable;

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test, run under the class lock, keeps two threads from both constructing and seeding.
     */
    public static CcMediaBatchDao getInstance() {

        if (thisInstance == null) {
            synchronized (CcMediaBatchDao.class) {
                if (thisInstance == null) {
                    thisInstance = new CcMediaBatchDao();
                    // The counter is seeded from the table's current MAX(batchId), so ids handed
                    // out later continue from the highest stored id. If the table name is not yet
                    // set here, or the query fails, seeding happens on the first new id request.
                    lastBatchId = mediaBatchTable != null ? thisInstance.getLastBatchId() : -1;
                }
            }
        }
        return thisInstance;
    }

    private CcMediaBatchDao() {
    }

    /**
     * Always allocates a fresh id from the counter and ignores any id already set on the batch.
     */
    public long createNewBatch(MediaBatch mediaBatch, Connection conn) throws SQLException {
        return createNewBatch(mediaBatch, conn, true);
    }

    /**
     * Creates a new media batch for a collection
     *
     * @param mediaBatch
     * @param conn
     * @param isCreateNewId
     * @return
     * @throws SQLException
     */
    public long createNewBatch(MediaBatch mediaBatch, Connection conn, boolean isCreateNewId) throws SQLException {

        // Stays -1 only until an id is chosen. With isCreateNewId false, the batch's own id is
        // inserted as given, with no check that it is unused or positive.
        long newBatchId = -1;

        PreparedStatement pstmt = null;
	// Inserts fourteen columns. startingMediaId is the literal -1, so there are thirteen
	// placeholders, bound below in column order from 1 to 13.
	String query = new StringBuilder().append("INSERT INTO ").append(mediaBatchTable)
		.append("(uniqueCollectionId, institutionid, collectionid, batchId, batchName,")
		.append(" batchStatus, resolutionProfileId, destDir, lpsDir, mappingFieldId, urlPrefix, startingMediaId,")
		.append(" batchType, userId) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, -1, ?, ? )").toString();

        try {

            pstmt = conn.prepareStatement(query);

            // An id taken from the counter here is not given back if a later step or the insert
            // fails, so stored ids can have gaps; for example, a failed insert after taking 42
            // makes the next call use 43.
            if (isCreateNewId) {
                newBatchId = getNewBatchId();
                if (newBatchId < 0) {
                    throw new SQLException("Could not determine the next batch id");
                }
            } else {
                newBatchId = mediaBatch.getBatchId();
            }

            int i = 1;
            pstmt.setInt(i++, mediaBatch.getCollection().getId().getUniqueCollectionId());
            pstmt.setString(i++, mediaBatch.getCollection().getId().getInstitutionId());
            // The collection id is held as a string and parsed here. A non-numeric value throws an
            // unchecked NumberFormatException before the insert runs, and it passes through the
            // SQLException contract.
            pstmt.setInt(i++, Integer.parseInt(mediaBatch.getCollection().getId().getCollectionId()));
            pstmt.setLong(i++, newBatchId);
            pstmt.setString(i++, mediaBatch.getBatchName());
            pstmt.setInt(i++, mediaBatch.getBatchStatus());
            pstmt.setInt(i++, mediaBatch.getResolutionProfileId());
            pstmt.setString(i++, mediaBatch.getDestDir());

            // With no lps supplied, one is set on the batch from the new batch id. This changes
            // the caller's object before the insert, so the change stays even if the insert later
            // fails.
            if (mediaBatch.getLps() == null || mediaBatch.getLps().getLpsValue() == null) {
                mediaBatch.setLps(newBatchId);
            }

            // Checked again because the value set above may still be null. A null value is stored
            // as SQL NULL rather than passed to setString.
            if (mediaBatch.getLps().getLpsValue() != null) {
                pstmt.setString(i++, mediaBatch.getLps().getLpsValue());
            } else {
                pstmt.setNull(i++, Types.VARCHAR);
            }
            pstmt.setLong(i++, mediaBatch.getMappingFieldId());
            pstmt.setString(i++, mediaBatch.getUrlPrefix());
            pstmt.setInt(i++, mediaBatch.getBatchType());

            // A userId of zero or less is stored as NULL. When the row is read back, getLong turns
            // that NULL into 0, so the value survives the round trip as 0.
            if (mediaBatch.getUserId() > 0) {
                pstmt.setLong(i++, mediaBatch.getUserId());
            } else {
                pstmt.setNull(i++, Types.BIGINT);
            }

            pstmt.execute();
            // Set only after execute returns normally. On an exception the batch keeps its
            // previous id, although the lps change above stays.
            mediaBatch.setBatchId(newBatchId);
        }
        finally {
            closeResources(pstmt);
        }

        // Equals newBatchId, because it was written into the batch just above.
        return mediaBatch.getBatchId();
    }

    /**
     * Changes only batchStatus. A batch id of zero or less skips the database entirely and returns
     * false.
     */
    public boolean updateBatch(MediaBatch mediaBatch, Connection conn) throws SQLException {

        boolean isUpdateSuccessful = false;

        if (mediaBatch.getBatchId() > 0) {

	    StringBuffer updateSql = new StringBuffer("UPDATE ");
	    updateSql.append(mediaBatchTable);
	    // Matches on all four key columns, so if the batch's collection differs from the stored
	    // row, nothing is updated and the method returns false.
	    updateSql.append(" SET batchStatus = ? ")
		.append("WHERE uniqueCollectionId = ? AND institutionid = ? ")
		.append("AND collectionid = ? AND batchId = ?");
            PreparedStatement pstmt = null;

            try {
                pstmt = conn.prepareStatement(updateSql.toString());
                int i = 1;
                pstmt.setInt(i++, mediaBatch.getBatchStatus());
                pstmt.setLong(i++, mediaBatch.getCollection().getId().getUniqueCollectionId());
                pstmt.setString(i++, mediaBatch.getCollection().getId().getInstitutionId());
                pstmt.setInt(i++, Integer.parseInt(mediaBatch.getCollection().getId().getCollectionId()));
                pstmt.setLong(i++, mediaBatch.getBatchId());
		// True when at least one row changed, so a missing row reads the same as a skipped update.
		if (pstmt.executeUpdate() > 0) {
		    isUpdateSuccessful = true;
		}
	    }
            finally {
                closeResources(pstmt);
            }
        }


        return isUpdateSuccessful;
    }

    /**
     * Same guard and matching as updateBatch, but it rewrites the batch name instead of the
     * status.
     */
    public boolean updateBatchName(MediaBatch mediaBatch, Connection conn) throws SQLException {

	boolean isUpdateSuccessful = false;

	if (mediaBatch.getBatchId() > 0) {

	    StringBuffer updateSql = new StringBuffer("UPDATE " + mediaBatchTable + " SET batchname = ? ");
	    updateSql.append("WHERE uniqueCollectionId = ? AND institutionid = ? ")
		.append("AND collectionid = ? AND batchId = ?");
            PreparedStatement pstmt = null;
	    try {
		pstmt = conn.prepareStatement(updateSql.toString());
                int i = 1;
                pstmt.setString(i++, mediaBatch.getBatchName());
                pstmt.setLong(i++, mediaBatch.getCollection().getId().getUniqueCollectionId());
                pstmt.setString(i++, mediaBatch.getCollection().getId().getInstitutionId());
                pstmt.setInt(i++, Integer.parseInt(mediaBatch.getCollection().getId().getCollectionId()));
                pstmt.setLong(i++, mediaBatch.getBatchId());

                if (pstmt.executeUpdate() > 0) {
		    isUpdateSuccessful = true;
		}
	    }
	    finally {
                closeResources(pstmt);
            }
        }

	return isUpdateSuccessful;
    }


    /**
     * Matches on batchId alone, so every row with that id is removed, whatever collection it
     * belongs to. Returns false when no row matched.
     */
    public boolean deleteMediaBatchById(long batchId, Connection conn) throws SQLException {

        boolean isMediaBatchDeleted = false;

        String deleteSql = "DELETE FROM " + mediaBatchTable + " WHERE batchId = ?";
        PreparedStatement pstmt = null;

        try {
            pstmt = conn.prepareStatement(deleteSql);
            pstmt.setLong(1, batchId);
            if (pstmt.executeUpdate() > 0) {
                isMediaBatchDeleted = true;
            }
        }
        finally {
            closeResources(pstmt);
        }

        return isMediaBatchDeleted;
    }

    /**
     * Deletes all media batches for a lunaCollectionId
     *
     * @param lunaCollectionId
     * @param conn
     */
    public void deleteAllByCollection(LunaCollectionId lunaCollectionId, Connection conn) throws SQLException {

	// Removes every batch of the collection, whatever its status or type. The row count is not
	// returned, so callers cannot tell whether anything was deleted.
	StringBuilder deleteSql = new StringBuilder("DELETE  FROM ").append(mediaBatchTable);
	deleteSql.append(" WHERE  uniqueCollectionId = ?  AND institutionid = ? and collectionid = ?");

	PreparedStatement pstmt = null;

        try {
	    pstmt = conn.prepareStatement(deleteSql.toString());

            pstmt.setInt(1, lunaCollectionId.getUniqueCollectionId());
            pstmt.setString(2, lunaCollectionId.getInstitutionId());
            pstmt.setInt(3, Integer.parseInt(lunaCollectionId.getCollectionId()));
            pstmt.executeUpdate();
        }
        catch (SQLException e) {
            // Rethrown unchanged. The finally block still closes the statement first.
            throw e;
        }
        finally {
            closeResources(pstmt);
        }
    }

    /**
     * Retrieve the media batch for this unique collection id using the id
     *
     * @param id
     * @param collection
     * @param conn
     * @return
     * @throws SQLException
     */
    public MediaBatch getMediaBatchByBatchId(long id,
                                             Collection collection,
                                             Connection conn) throws SQLException {

	// mappingFieldId is selected but never copied into the batch. There is also no batchStatus
	// filter, so rows with a negative status are returned here, unlike the other lookups.
	StringBuilder selectSql = new StringBuilder("SELECT a.batchName, a.batchStatus, a.userId, a.resolutionProfileId, ");
	selectSql.append(" a.destDir, a.lpsDir, a.mappingFieldId, a.batchType FROM ");
	selectSql.append(mediaBatchTable).append(" a  WHERE batchId=? AND ");
	selectSql.append(" a.INSTITUTIONID = ? AND a.COLLECTIONID = ? AND  a.UNIQUECOLLECTIONID = ?  ");
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        MediaBatch mediaBatch = null;

        try {
            pstmt = conn.prepareStatement(selectSql.toString());
            int i = 1;

            pstmt.setLong(i++, id);
            pstmt.setString(i++, collection.getId().getInstitutionId());
            pstmt.setInt(i++, Integer.parseInt(collection.getId().getCollectionId()));
            pstmt.setLong(i++, collection.getId().getUniqueCollectionId());
            rs = pstmt.executeQuery();
            // Only the first row is used. The result is built with a null last constructor
            // argument, and the batch id comes from the parameter, not the row.
            if (rs != null && rs.next()) {
                mediaBatch = new MediaBatch(collection,
                                            rs.getString("batchName"),
                                            rs.getInt("batchStatus"),
                                            rs.getLong("userId"),
                                            rs.getInt("resolutionProfileId"),
                                            new Lps(rs.getString("lpsDir")),
                                            rs.getString("destDir"),
                                            rs.getInt("batchType"),
                                            null);
                mediaBatch.setBatchId(id);
            }

        }
        catch (Exception e) {
            log.error("Error in getMediaBatchByBatchId()");
            e.printStackTrace();
        }
        finally {
            closeResources(pstmt, rs);
        }
        return mediaBatch;
    }

    /**
     * Retrieve the media batch for this unique collection id using the name of
     * the default batch type.
     *
     * @param name
     * @param collection
     * @param conn
     * @return
     * @throws SQLException
     */
    public MediaBatch getMediaBatchByName(String name, Collection collection,
	    Connection conn) throws SQLException {
	// Uses batch type 0 as the default type.
	return getMediaBatchByName(name, 0, collection, conn);
    }

    /**
     * Retrieve the media batch for this unique collection id using the name and
     * batch type
     *
     * @param name
     * @param batchType
     * @param collection
     * @param conn
     * @return
     * @throws SQLException
     */
    public MediaBatch getMediaBatchByName(String name, int batchType, Collection collection,
	    Connection conn) throws SQLException {

	StringBuilder selectSql = new StringBuilder("SELECT a.batchId, a.batchStatus, a.userId, a.resolutionProfileId, ");
	selectSql.append(" a.destDir, a.lpsDir, a.mappingFieldId, a.batchType FROM ");
	selectSql.append(mediaBatchTable).append(" a  WHERE batchName=? AND a.uniqueCollectionId = ?");
	// batchStatus >= 0 hides rows with a negative status. When several rows match, only the first
	// one read is returned.
	selectSql.append(" AND a.institutionid = ? and a.collectionid = ? AND batchType = ? AND batchStatus >= 0");

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        MediaBatch mediaBatch = null;

        try {
            pstmt = conn.prepareStatement(selectSql.toString());
            int i = 1;
            pstmt.setString(i++, name);
            pstmt.setInt(i++, collection.getId().getUniqueCollectionId());
	    pstmt.setString(i++, collection.getId().getInstitutionId());
            pstmt.setInt(i++, Integer.parseInt(collection.getId().getCollectionId()));
	    pstmt.setInt(i++, batchType);

            rs = pstmt.executeQuery();
            if (rs != null && rs.next()) {
                mediaBatch = new MediaBatch(collection,
                                            name,
                                            rs.getInt("batchStatus"),
                                            rs.getLong("userId"),
                                            rs.getInt("resolutionProfileId"),
                                            new Lps(rs.getString("lpsDir")),
                                            rs.getString("destDir"),
                                            rs.getInt("batchType"),
                                            null);
                // batchId is read from the row, and the name comes from the argument.
                mediaBatch.setBatchId(rs.getLong("batchId"));
            }
        }
        catch (Exception e) {
            log.error("Error in getMediaBatchByBatchId()");
            e.printStackTrace();
        }
        finally {
            closeResources(pstmt, rs);
        }
        return mediaBatch;
    }

    /**
     * Selects all media batches from a unique collection id and database
     * connection
     *
     * @param collection
     * @param batchType
     * @param conn
     * @return
     * @throws SQLException
     */
    public List<MediaBatch> getMediaBatchesByCollection(Collection collection, int batchType, Connection conn)
            throws SQLException {

	StringBuilder selectSql = new StringBuilder("SELECT batchId, batchName, batchStatus, userId, resolutionProfileId, ");
	selectSql.append("destDir, lpsDir, batchType FROM ").append(mediaBatchTable);
	selectSql.append(" WHERE uniqueCollectionId = ?  AND institutionid = ? and collectionid = ? AND batchStatus >= 0 ");
	// BATCH_TYPE_ALL drops both the type filter and its placeholder. The test here and the one
	// below must stay the same, or the bound parameter count will not match the SQL.
	if (batchType != MediaBatch.BATCH_TYPE_ALL) {
	    selectSql.append("AND batchType = ?");
	}

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        List<MediaBatch> mediaBatchList = null;
        MediaBatch mediaBatch = null;

        try {
            pstmt = conn.prepareStatement(selectSql.toString());
            int i = 1;
            pstmt.setInt(i++, collection.getId().getUniqueCollectionId());
            pstmt.setString(i++, collection.getId().getInstitutionId());
            pstmt.setInt(i++, Integer.parseInt(collection.getId().getCollectionId()));

	    if (batchType != MediaBatch.BATCH_TYPE_ALL) {
		pstmt.setInt(i++, batchType);
	    }

	    rs = pstmt.executeQuery();
	    // Returns an empty list, not null, when no rows match. Unlike the single-row lookups,
	    // errors propagate to the caller.
	    if (rs != null) {
		mediaBatchList = new ArrayList<MediaBatch>();
		while (rs.next()) {
		    String lpsDir = rs.getString("lpsDir");

		    mediaBatch = new MediaBatch(collection,
			    rs.getString("batchName"),
			    rs.getInt("batchStatus"),
			    rs.getLong("userId"),
			    rs.getInt("resolutionProfileId"),
			    new Lps(lpsDir),
			    rs.getString("destDir"),
			    rs.getInt("batchType"), null);

		    mediaBatch.setBatchId(rs.getLong("batchId"));
		    mediaBatchList.add(mediaBatch);
		}
	    }
	}
	finally {
	    closeResources(pstmt, rs);
	}
	return mediaBatchList;
    }

    /**
     * Returns only batches of type 0 with a non-negative status. userId is not selected; each
     * batch gets the argument value instead.
     */
    public List<MediaBatch> getMediaBatchesByUser(Collection collection, long userId, Connection conn) throws SQLException {

	StringBuilder selectSql = new StringBuilder("SELECT batchId, batchName, batchStatus,  resolutionProfileId, ");
	selectSql.append("destDir, lpsDir, batchType FROM ").append(mediaBatchTable);
	selectSql.append(" WHERE uniqueCollectionId = ?  AND institutionid = ? and collectionid = ? AND batchStatus >= 0 ");
	selectSql.append(" AND userId = ? AND batchType = 0");

        PreparedStatement pstmt = null;
        ResultSet rs = null;
	List<MediaBatch> mediaBatchList = null;
        MediaBatch mediaBatch = null;

        try {
	    int i = 1;
            pstmt = conn.prepareStatement(selectSql.toString());
            pstmt.setInt(i++, collection.getId().getUniqueCollectionId());
	    pstmt.setString(i++, collection.getId().getInstitutionId());
	    pstmt.setInt(i++, Integer.parseInt(collection.getId().getCollectionId()));
	    pstmt.setLong(i++, userId);
	    rs = pstmt.executeQuery();
	    if (rs != null) {
		mediaBatchList = new ArrayList<MediaBatch>();
		while (rs.next()) {
		    mediaBatch = new MediaBatch(collection,
			    rs.getString("batchName"),
			    rs.getInt("batchStatus"),
			    userId,
			    rs.getInt("resolutionProfileId"),
			    new Lps(rs.getString("lpsDir")),
			    rs.getString("destDir"),
			    rs.getInt("batchType"), null);

		    mediaBatch.setBatchId(rs.getLong("batchId"));
		    mediaBatchList.add(mediaBatch);
		}
	    }
	}
	finally {
	    closeResources(pstmt, rs);
	}
	return mediaBatchList;
    }

    /**
     * Returns the first non-negative-status batch whose lpsDir equals the argument, or null. The
     * Lps is built from the argument, and errors propagate.
     */
    public MediaBatch getMediaBatchByLpsDir(Collection collection, String lpsDir, Connection conn) throws SQLException {

	StringBuilder selectSql = new StringBuilder("SELECT batchId, batchName, batchStatus,  resolutionProfileId, ");
	selectSql.append("destDir, userId, batchType FROM ").append(mediaBatchTable);
	selectSql.append(" a WHERE uniqueCollectionId = ?  AND a.institutionid = ? and a.collectionid = ? AND batchStatus >= 0 ");
	selectSql.append(" AND a.lpsDir = ? ");

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        MediaBatch mediaBatch = null;

	try {
	    pstmt = conn.prepareStatement(selectSql.toString());
            pstmt.setInt(1, collection.getId().getUniqueCollectionId());
	    pstmt.setString(2, collection.getId().getInstitutionId());
	    pstmt.setInt(3, Integer.parseInt(collection.getId().getCollectionId()));
            pstmt.setString(4, lpsDir);
	    rs = pstmt.executeQuery();
	    if (rs != null && rs.next()) {
                mediaBatch = new MediaBatch(collection,
                                            rs.getString("batchName"),
                                            rs.getInt("batchStatus"),
                                            rs.getLong("userId"),
                                            rs.getInt("resolutionProfileId"),
                                            new Lps(lpsDir),
                                            rs.getString("destDir"),
                                            rs.getInt("batchType"),
                                            null);

                mediaBatch.setBatchId(rs.getLong("batchId"));
	    }
        }
        finally {
            closeResources(pstmt, rs);
        }
        return mediaBatch;
    }


    /**
     * Selects all media batches from an authority name and database connection
     *
     * @param collection
     * @param authorityName
     * @param conn
     * @return
     * @throws SQLException
     */
    public List<MediaBatch> getBatchesByAuthorityName(Collection collection, String authorityName, Connection conn)
            throws SQLException {

		// Restricted to batchType 2 and rows whose urlPrefix equals authorityName. Each batch gets
		// a null Lps, and its urlPrefix is copied from the argument because the column is not
		// selected.
		StringBuilder selectSql = new StringBuilder("SELECT batchId, batchName, batchStatus, userId, resolutionProfileId, ");
		selectSql.append("destDir, lpsDir, batchType FROM ").append(mediaBatchTable);
		selectSql.append(" WHERE uniqueCollectionId = ?  AND institutionid = ? and collectionid = ? ");
		selectSql.append(" AND batchType = 2 AND batchStatus >= 0 AND urlPrefix = ?");

        PreparedStatement pstmt = null;
        ResultSet rs = null;
	List<MediaBatch> mediaBatchList = null;
        MediaBatch mediaBatch = null;

        try {
	    int i = 1;
            pstmt = conn.prepareStatement(selectSql.toString());
            pstmt.setInt(i++, collection.getId().getUniqueCollectionId());
	    pstmt.setString(i++, collection.getId().getInstitutionId());
	    pstmt.setInt(i++, Integer.parseInt(collection.getId().getCollectionId()));
	    pstmt.setString(i++, authorityName);
            rs = pstmt.executeQuery();
            if (rs != null) {
                mediaBatchList = new ArrayList<MediaBatch>();
                while (rs.next()) {
		    mediaBatch = new MediaBatch(collection,
			    rs.getString("batchName"),
			    rs.getInt("batchStatus"),
			    rs.getLong("userId"),
			    rs.getInt("resolutionProfileId"),
			    null,
			    rs.getString("destDir"),
			    rs.getInt("batchType"),
			    null);

		    mediaBatch.setBatchId(rs.getLong("batchId"));
		    mediaBatch.setUrlPrefix(authorityName);
		    mediaBatchList.add(mediaBatch);
                }

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            closeResources(pstmt, rs);
        }
        return mediaBatchList;
    }
    
    /**
     * Uses a connection from getConnection rather than a caller's. It writes the static counter
     * directly as well as returning it, so a table whose largest id is 41 sets the counter to 41.
     * If no connection is available, the counter is left unchanged.
     */
    private long getLastBatchId() {

        String sql = "SELECT MAX(batchId) FROM " + mediaBatchTable;

        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;
        try {
            conn = getConnection();

            if (conn != null) {

                stmt = conn.prepareStatement(sql);
                rs = stmt.executeQuery();
                if (rs != null && rs.next()) {
                    lastBatchId = rs.getLong(1);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            System.err.println("Error while getting the max batch id "
                    + e.toString());
        } finally {

            // A failed query leaves the counter negative, so seeding is tried again later. An
            // empty table gives MAX as SQL NULL, which getLong reads as 0, so the first new id is 1.
            closeResources(stmt, rs);
            closeConnection(conn);
        }

        return lastBatchId;
    }

    /**
     * Synchronized on the single instance, so concurrent inserts through this class get distinct
     * ids. With a counter of 41, the call returns 42 and the next returns 43. If seeding fails
     * again it returns -1, which createNewBatch turns into an SQLException.
     */
    private synchronized long getNewBatchId() {

        if (lastBatchId < 0) {
            lastBatchId = getLastBatchId();
        }
        if (lastBatchId < 0) {
            return -1;
        }
        lastBatchId++;
        return lastBatchId;
    }

    /**
     * Declared on the instance but writes the static field, so it affects every later statement.
     * If it is called after getInstance, seeding waits until the first new id is requested.
     */
    public void setMediaBatchTable(String mediaBatchTable) {
        CcMediaBatchDao.mediaBatchTable = mediaBatchTable;
    }

    public String getMediaBatchTable() {
        return mediaBatchTable;
    }
}
