/*
 * Groups a collection's uploaded media by user. It reads the collection's batches that carry a
 * user id from the media batch table, then fetches each batch's media through ImageFileDao and
 * merges them per user.
 */
package com.selmevia.inscribe.dao;

import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.Media;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The media users uploaded into a collection through their own batches, grouped by user.
 */
public class ExternalMediaDao extends BaseDao {

	private static ExternalMediaDao thisInstance = null;

	public static ExternalMediaDao getInstance() {
		if (thisInstance == null) {
			synchronized (ExternalMediaDao.class) {
				if (thisInstance == null) {
					thisInstance = new ExternalMediaDao();
				}
			}
		}
		return thisInstance;
	}

	private ExternalMediaDao() {
	}

	/**
	 * Maps each uploading user id to the media of that user's batches in the collection; the
	 * connection is closed when done.
	 */
	public Map<String, List<Media>> getMyUploadsMedia(Collection collection, Connection conn) throws SQLException {
		Map<String, List<Media>> uploads = new LinkedHashMap<String, List<Media>>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement("SELECT batchId, userId FROM " + CcMediaBatchDao.getInstance().getMediaBatchTable()
					+ " WHERE uniqueCollectionId = ? AND institutionId = ? AND collectionId = ? AND userId IS NOT NULL ORDER BY batchId");
			pstmt.setInt(1, collection.getId().getUniqueCollectionId());
			pstmt.setString(2, collection.getId().getInstitutionId());
			pstmt.setString(3, collection.getId().getCollectionId());
			rs = pstmt.executeQuery();
			// All batch rows are read into memory before any media lookup; each pair holds the
			// batch id, then the user id.
			List<long[]> batches = new ArrayList<long[]>();
			while (rs.next()) {
				batches.add(new long[] { rs.getLong(1), rs.getLong(2) });
			}
			for (long[] batch : batches) {
				List<Media> medias = ImageFileDao.getInstance().getMediaByBatch(collection.getId(), batch[0], conn);
				// Batches without media add nothing, so a user whose batches are all empty gets no
				// key.
				if (medias != null && !medias.isEmpty()) {
					String userId = String.valueOf(batch[1]);
					// Batches arrive sorted by id, so the map keeps users in order of their lowest
					// batch id. For example, batches 3 (user 7), 5 (user 2) and 9 (user 7) give
					// the keys "7" then "2", and "7" holds the media of batches 3 and 9.
					if (!uploads.containsKey(userId)) {
						uploads.put(userId, new ArrayList<Media>());
					}
					uploads.get(userId).addAll(medias);
				}
			}
		} finally {
			closeResources(pstmt, rs);
			// The caller's connection is closed here even on failure, so it must not be used after
			// this call.
			closeConnection(conn);
		}
		return uploads;
	}
}
