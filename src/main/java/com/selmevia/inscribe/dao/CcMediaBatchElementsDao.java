/*
 * Stores and reads media batch element rows in a configurable table through one shared instance.
 * Inserts take a new id from the table's current maximum and fill the columns through
 * setElementValues, whose order matches COLUMNS. Every read goes through query, which turns rows
 * back into MediaBatchElement objects and attaches a Media when a destination media id is set.
 * Callers supply and own the connection; only statements and result sets are closed here.
 */
package com.selmevia.inscribe.dao;

import com.talrabex.insight.server.SimpleDate;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.Media;
import com.selmevia.inscribe.domain.MediaBatchElement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The elements of the media batches: one row per source file (its batchElementId equals its
 * parentElementId) or supplemental file (parentElementId is the source element's id), with the
 * id of the media made from it (destMediaId). Element ids are unique over the table.
 */
public class CcMediaBatchElementsDao extends BaseDao {

	/**
	 * Created lazily by getInstance with double-checked locking on the class.
	 */
	private static CcMediaBatchElementsDao thisInstance = null;

	private static final Logger log = Logger.getLogger(CcMediaBatchElementsDao.class);

	/**
	 * Static, so one table name is shared by every user of the DAO; it is concatenated into every
	 * statement and must be set before the first call.
	 */
	private static String mediaBatchElementTable;

	/**
	 * Order matters: the INSERT binds batchId and batchElementId at 1 and 2, and setElementValues
	 * binds the other fifteen columns from 3 in exactly this order.
	 */
	private static final String COLUMNS = "batchId, batchElementId, parentElementId, destMediaId, srcFilePath, srcFileName, "
			+ "elementStatus, objectKeyFieldId, objectKey, processedTime, lastPublishedTime, elementType, thumbnailUrl, "
			+ "crc32c, googleCloudUploadTime, googleCloudLastCheckTime, googleCloudStatus";

	public static CcMediaBatchElementsDao getInstance() {
		if (thisInstance == null) {
			synchronized (CcMediaBatchElementsDao.class) {
				if (thisInstance == null) {
					thisInstance = new CcMediaBatchElementsDao();
				}
			}
		}
		return thisInstance;
	}

	private CcMediaBatchElementsDao() {
	}

	public void setMediaBatchElementTable(String mediaBatchElementTable) {
		CcMediaBatchElementsDao.mediaBatchElementTable = mediaBatchElementTable;
	}

	public String getMediaBatchElementTable() {
		return mediaBatchElementTable;
	}

	/**
	 * Returns the largest element id over the whole table plus one. On an empty table MAX yields
	 * SQL NULL, which getLong reads as 0, so the first id is 1; with a maximum of 41 the next id
	 * is 42.
	 */
	private synchronized long getNewElementId(Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement("SELECT MAX(batchElementId) FROM " + mediaBatchElementTable);
			rs = pstmt.executeQuery();
			long max = 0;
			if (rs.next()) {
				max = rs.getLong(1);
			}
			return max + 1;
		} finally {
			closeResources(pstmt, rs);
		}
	}

	/**
	 * Inserts the element; it gets a new id, and an element without a parent becomes its own
	 * parent (a source element).
	 */
	public synchronized long addCcMediaBatchElement(long batchId, MediaBatchElement element, Connection conn)
			throws SQLException {
		// The id is set on the element before the insert so the caller's object matches the stored
		// row.
		long elementId = getNewElementId(conn);
		element.setBatchElementId(elementId);
		// A negative parent marks a source element, which gets its own id as parent; a
		// supplemental element keeps the parent it was given.
		if (element.getParentElementId() < 0) {
			element.setParentElementId((int) elementId);
		}
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("INSERT INTO " + mediaBatchElementTable + " (" + COLUMNS
					+ ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			pstmt.setLong(1, batchId);
			pstmt.setLong(2, elementId);
			// Fills parameters 3 to 17.
			setElementValues(pstmt, 3, element);
			pstmt.execute();
		} finally {
			closeResources(pstmt);
		}
		return elementId;
	}

	/**
	 * Returns true when at least one row matched; the element's own batchElementId selects the
	 * row, and batchId and batchElementId themselves are never changed.
	 */
	public boolean updateMediaBatchElement(long batchId, MediaBatchElement element, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("UPDATE " + mediaBatchElementTable + " SET parentElementId = ?, destMediaId = ?, "
					+ "srcFilePath = ?, srcFileName = ?, elementStatus = ?, objectKeyFieldId = ?, objectKey = ?, processedTime = ?, "
					+ "lastPublishedTime = ?, elementType = ?, thumbnailUrl = ?, crc32c = ?, googleCloudUploadTime = ?, "
					+ "googleCloudLastCheckTime = ?, googleCloudStatus = ? WHERE batchId = ? AND batchElementId = ?");
			// The fifteen SET values take parameters 1 to 15, so i is 16 here for the batch id and
			// 17 for the element id.
			int i = setElementValues(pstmt, 1, element);
			pstmt.setLong(i++, batchId);
			pstmt.setLong(i++, element.getBatchElementId());
			return pstmt.executeUpdate() > 0;
		} finally {
			closeResources(pstmt);
		}
	}

	/**
	 * Binds the fifteen element columns that follow batchId and batchElementId, starting at index
	 * i, and returns the next free index, i plus 15.
	 */
	private int setElementValues(PreparedStatement pstmt, int i, MediaBatchElement element) throws SQLException {
		pstmt.setLong(i++, element.getParentElementId());
		// A media id of 0 or less is stored as SQL NULL, which query reads back as 0, leaving the
		// element without a Media.
		if (element.getMediaId() > 0) {
			pstmt.setLong(i++, element.getMediaId());
		} else {
			pstmt.setNull(i++, Types.BIGINT);
		}
		pstmt.setString(i++, element.getSrcFilePath());
		pstmt.setString(i++, element.getSrcFileName());
		pstmt.setInt(i++, element.getElementStatus());
		pstmt.setInt(i++, element.getObjectKeyFieldId());
		pstmt.setString(i++, element.getObjectKey());
		// Dates are stored as the strings SimpleDate.get returns and are parsed back with new
		// SimpleDate in query; null stays null.
		pstmt.setString(i++, element.getProcessedTime() == null ? null : element.getProcessedTime().get());
		pstmt.setString(i++, element.getLastPublishedTime() == null ? null : element.getLastPublishedTime().get());
		// A missing element type is stored as SOURCE.
		pstmt.setString(i++, element.getElementType() == null ? "SOURCE" : element.getElementType());
		pstmt.setString(i++, element.getThumbnailUrl());
		pstmt.setString(i++, element.getCrc32c());
		pstmt.setString(i++, element.getGoogleCloudUploadTime());
		pstmt.setString(i++, element.getGoogleCloudLastCheckTime());
		pstmt.setInt(i++, element.getGoogleCloudStatus());
		return i;
	}

	/**
	 * Every element of the batch, supplemental ones included, in id order.
	 */
	public List<MediaBatchElement> getAllBatchElements(long batchId, LunaCollectionId lunaCollectionId, Connection conn)
			throws SQLException {
		return query(" WHERE batchId = ? ORDER BY batchElementId", lunaCollectionId, conn, batchId);
	}

	/**
	 * The source elements of the batch (those that are their own parent), in id order.
	 */
	public List<MediaBatchElement> getBatchElements(long batchId, LunaCollectionId lunaCollectionId, Connection conn)
			throws SQLException {
		return query(" WHERE batchId = ? AND batchElementId = parentElementId ORDER BY batchElementId", lunaCollectionId,
				conn, batchId);
	}

	/**
	 * The elements whose parent is the given element; with includeParent the parent itself is in
	 * the list too. At most maxCount elements are returned.
	 */
	public List<MediaBatchElement> getSupplBatchElementsByParent(long batchId, long parentElementId,
			LunaCollectionId lunaCollectionId, Connection conn, boolean includeParent, int maxCount) throws SQLException {
		// Without includeParent, the parent row is left out by excluding the row that is its own
		// parent.
		List<MediaBatchElement> elements = query(" WHERE batchId = ? AND parentElementId = ?"
				+ (includeParent ? "" : " AND batchElementId <> parentElementId") + " ORDER BY batchElementId",
				lunaCollectionId, conn, batchId, parentElementId);
		// Trimming happens after the id ordering, so the lowest ids are kept: five matches with
		// maxCount 3 keep the first three, and maxCount 0 gives an empty list.
		while (elements.size() > maxCount) {
			elements.remove(elements.size() - 1);
		}
		return elements;
	}

	/**
	 * The element of the batch made from the named file, a source element before a supplemental
	 * one; null when there is none.
	 */
	public MediaBatchElement getBatchElementByFilename(String filename, long batchId, LunaCollectionId lunaCollectionId,
			Connection conn) throws SQLException {
		List<MediaBatchElement> elements = query(" WHERE batchId = ? AND srcFileName = ? ORDER BY batchElementId",
				lunaCollectionId, conn, batchId, filename);
		// A source row wins even when a supplemental row with the same name has a lower id;
		// without a source row, the lowest id is returned.
		for (MediaBatchElement element : elements) {
			if (element.getBatchElementId() == element.getParentElementId()) {
				return element;
			}
		}
		return elements.isEmpty() ? null : elements.get(0);
	}

	/**
	 * The source element of the batch the media was made from; null when there is none.
	 */
	public MediaBatchElement getRawBatchElement(long batchId, long mediaId, LunaCollectionId lunaCollectionId,
			Connection conn) throws SQLException {
		// Only source rows qualify; when there are several, the lowest id is returned.
		List<MediaBatchElement> elements = query(
				" WHERE batchId = ? AND destMediaId = ? AND batchElementId = parentElementId ORDER BY batchElementId",
				lunaCollectionId, conn, batchId, mediaId);
		return elements.isEmpty() ? null : elements.get(0);
	}

	public void deleteMediaBatchElementById(long batchId, long batchElementId, Connection conn) throws SQLException {
		update("DELETE FROM " + mediaBatchElementTable + " WHERE batchId = ? AND batchElementId = ?", conn, batchId,
				batchElementId);
	}

	public void deleteMediaBatchElementByBatchId(long batchId, Connection conn) throws SQLException {
		update("DELETE FROM " + mediaBatchElementTable + " WHERE batchId = ?", conn, batchId);
	}

	public void deleteMediaBatchElementByMediaId(long mediaId, Connection conn) throws SQLException {
		update("DELETE FROM " + mediaBatchElementTable + " WHERE destMediaId = ?", conn, mediaId);
	}

	/**
	 * Deletes the elements of every batch of the collection.
	 */
	public void deleteAllByCollection(LunaCollectionId lunaCollectionId, Connection conn) throws SQLException {
		// Matches batches by all three parts of the collection id in the batch table named by
		// CcMediaBatchDao, so that table name must be set as well.
		update("DELETE FROM " + mediaBatchElementTable + " WHERE batchId IN (SELECT batchId FROM "
				+ CcMediaBatchDao.getInstance().getMediaBatchTable()
				+ " WHERE uniqueCollectionId = ? AND institutionId = ? AND collectionId = ?)", conn,
				lunaCollectionId.getUniqueCollectionId(), lunaCollectionId.getInstitutionId(),
				lunaCollectionId.getCollectionId());
	}

	/**
	 * Runs one statement with its parameters bound by position from 1 through setObject.
	 */
	private void update(String sql, Connection conn, Object... params) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				pstmt.setObject(i + 1, params[i]);
			}
			pstmt.executeUpdate();
		} finally {
			closeResources(pstmt);
		}
	}

	/**
	 * where is appended right after the table name, so it must start with a space; params fill its
	 * placeholders in order, and each row becomes one element.
	 */
	private List<MediaBatchElement> query(String where, LunaCollectionId lunaCollectionId, Connection conn,
			Object... params) throws SQLException {
		List<MediaBatchElement> elements = new ArrayList<MediaBatchElement>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement("SELECT " + COLUMNS + " FROM " + mediaBatchElementTable + where);
			for (int i = 0; i < params.length; i++) {
				pstmt.setObject(i + 1, params[i]);
			}
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String processed = rs.getString("processedTime");
				String published = rs.getString("lastPublishedTime");
				MediaBatchElement element = new MediaBatchElement(rs.getLong("batchElementId"), rs.getString("elementType"),
						rs.getInt("elementStatus"), rs.getString("srcFilePath"), rs.getString("srcFileName"),
						rs.getInt("parentElementId"), rs.getInt("objectKeyFieldId"), rs.getString("objectKey"),
						processed == null ? null : new SimpleDate(processed), published == null ? null : new SimpleDate(published));
				// A NULL destMediaId reads as 0, so only a positive id attaches a Media, built
				// from the collection id passed in, the media id and the source file name.
				long mediaId = rs.getLong("destMediaId");
				if (mediaId > 0) {
					element.setMedia(new Media(lunaCollectionId, mediaId, 0, null, element.getSrcFileName()));
				}
				element.setThumbnailUrl(rs.getString("thumbnailUrl"));
				element.setCrc32c(rs.getString("crc32c"));
				element.setGoogleCloudUploadTime(rs.getString("googleCloudUploadTime"));
				element.setGoogleCloudLastCheckTime(rs.getString("googleCloudLastCheckTime"));
				element.setGoogleCloudStatus(rs.getInt("googleCloudStatus"));
				elements.add(element);
			}
		} catch (SQLException e) {
			log.error("Error while reading batch elements", e);
			throw e;
		} finally {
			closeResources(pstmt, rs);
		}
		return elements;
	}
}
