/*
 * Manages labels, which are named groups of record and media entries that can be shared with
 * users, by delegating to the MediaLabelDao singleton. Each method opens its own connection,
 * passes it to every DAO call it makes, and closes it in finally. Only createLabel and
 * deleteLabelById turn off auto-commit and commit or roll back their several statements together.
 * The read methods take a LunaCollectionId, whose "inst~coll~n" string form is the collection key
 * the DAO queries by.
 */
package com.selmevia.inscribe.service;

import com.selmevia.inscribe.dao.MediaLabelDao;
import com.selmevia.inscribe.domain.Label;
import com.selmevia.inscribe.domain.Label.LabelMedia;
import com.selmevia.inscribe.domain.LunaCollectionId;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

/**
 * Labels (user named groups of records and media) over MediaLabelDao; each call runs on its own
 * connection, and the writes that touch several rows run in one transaction.
 */
public class MediaLabelService {

	/**
	 * A single shared DAO instance, which also provides and closes the connections used here.
	 */
	private final MediaLabelDao labelDao = MediaLabelDao.getInstance();

	/**
	 * The label with its media (only those of collection iid when it is given) and shared users;
	 * null when there is no such label.
	 */
	public Label getLabelById(int labelId, String iid) throws SQLException {
		Connection conn = labelDao.getConnection();
		try {
			Label label = labelDao.getLabelById(labelId, conn);
			if (label != null) {
				// A null iid loads the label's media from every collection. Otherwise only the
				// media of that collection are loaded.
				label.setMedias(iid == null ? labelDao.getLabelMediaIds(labelId, conn) : labelDao.getLabelMediaIds(labelId, iid, conn));
				// Shared users are loaded only here. getLabelByName fills in the media but leaves
				// the users as they come from the DAO.
				label.setSharedUsers(labelDao.getLabelUsers(labelId, conn));
			}
			return label;
		} finally {
			labelDao.closeConnection(conn);
		}
	}

	public Label getLabelByName(int userId, String name) throws SQLException {
		Connection conn = labelDao.getConnection();
		try {
			Label label = labelDao.getLabelByName(userId, name, conn);
			if (label != null) {
				// Loads the media by the id of the label that was found, from every collection.
				label.setMedias(labelDao.getLabelMediaIds(label.getId(), conn));
			}
			return label;
		} finally {
			labelDao.closeConnection(conn);
		}
	}

	public void createLabel(Label label) throws SQLException {
		Connection conn = labelDao.getConnection();
		try {
			// With auto-commit off, the label row and its user-sharing rows are committed
			// together. An SQLException rolls back both and is then rethrown.
			conn.setAutoCommit(false);
			labelDao.insertLabel(label, conn);
			if (label.getSharedUsers() != null && !label.getSharedUsers().isEmpty()) {
				// Uses label.getId() after insertLabel, so the sharing rows refer to whatever id
				// the label holds once it has been inserted.
				labelDao.addLabelUserMap(label.getId(), label.getSharedUsers(), conn);
			}
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			labelDao.closeConnection(conn);
		}
	}

	public boolean updateLabel(Label label) throws SQLException {
		Connection conn = labelDao.getConnection();
		try {
			// Returns whatever the DAO reports. Media and shared users are not changed here.
			return labelDao.updateLabel(label, conn);
		} finally {
			labelDao.closeConnection(conn);
		}
	}

	public void deleteLabelById(int labelId) throws SQLException {
		Connection conn = labelDao.getConnection();
		try {
			conn.setAutoCommit(false);
			// Inside one transaction, the label's media rows and user rows are removed first and
			// the label row itself last. If any step throws an SQLException, all three are rolled
			// back.
			labelDao.removeLabelMedias(labelId, conn);
			labelDao.removeLabelUsers(labelId, conn);
			labelDao.removeLabel(labelId, conn);
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			labelDao.closeConnection(conn);
		}
	}

	/**
	 * Adds the given record/media entries to the label, or removes them from it.
	 */
	public void updateLabelMedia(int labelId, List<LabelMedia> labelMedias, boolean isAdd) throws SQLException {
		Connection conn = labelDao.getConnection();
		try {
			// Each entry is added or removed on its own, on one connection, without the explicit
			// commit and rollback that createLabel uses. The isAdd flag applies to every entry in
			// the list.
			for (LabelMedia lm : labelMedias) {
				if (isAdd) {
					labelDao.addLabelMedia(labelId, lm.getCollectionIdString(), lm.getRecordId(), lm.getMediaId(), conn);
				} else {
					labelDao.removeLabelMedia(labelId, lm.getCollectionIdString(), lm.getRecordId(), lm.getMediaId(), conn);
				}
			}
		} finally {
			labelDao.closeConnection(conn);
		}
	}

	/**
	 * Sets the users the label is shared with: with append false the earlier sharing is replaced.
	 */
	public boolean updateLabelUser(int labelId, Map<String, BitSet> users, boolean append) throws SQLException {
		Connection conn = labelDao.getConnection();
		try {
			if (!append) {
				// Removes all existing sharing before any new users are added. This runs outside a
				// transaction.
				labelDao.removeLabelUsers(labelId, conn);
			}
			// A null or empty map returns true without adding anything, so append false with no
			// users simply clears the label's sharing. Otherwise the result comes from
			// addLabelUserMap.
			return users == null || users.isEmpty() || labelDao.addLabelUserMap(labelId, users, conn);
		} finally {
			labelDao.closeConnection(conn);
		}
	}

	/**
	 * Takes a record/media entry out of every label.
	 */
	public void removeFromLabel(String lunaCollectionId, String recordId, String mediaId) throws SQLException {
		Connection conn = labelDao.getConnection();
		try {
			// Removes the entry from every label that contains it, since no label id is given.
			labelDao.removeLabelMedia(lunaCollectionId, recordId, mediaId, conn);
		} finally {
			labelDao.closeConnection(conn);
		}
	}

	public List<LabelMedia> getMediasByLabelIds(List<String> labelIds, String userId, String lunaCollectionId)
			throws SQLException {
		Connection conn = labelDao.getConnection();
		try {
			return labelDao.getMediasByLabelIds(labelIds, userId, lunaCollectionId, conn);
		} finally {
			labelDao.closeConnection(conn);
		}
	}

	public List<Label> getLabelsForUser(int userId) throws SQLException {
		Connection conn = labelDao.getConnection();
		try {
			return labelDao.getLabelsForUser(userId, conn);
		} finally {
			labelDao.closeConnection(conn);
		}
	}

	public List<Label> getLabelsByUser(int userId, Label.labelType type) throws SQLException {
		Connection conn = labelDao.getConnection();
		try {
			return labelDao.getLabelsByOwner(userId, type, conn);
		} finally {
			labelDao.closeConnection(conn);
		}
	}

	public List<Label> getLabelsByType(int userId, Label.labelType type) throws SQLException {
		Connection conn = labelDao.getConnection();
		try {
			// The label type is passed to the DAO by its enum name.
			return labelDao.getLabelsForUserByType(userId, type.toString(), conn);
		} finally {
			labelDao.closeConnection(conn);
		}
	}

	public List<Label> getLabelsByType(int userId, Label.labelType type, Label.PERMISSION permissionType)
			throws SQLException {
		Connection conn = labelDao.getConnection();
		try {
			return labelDao.getLabelsForUserByType(userId, type.toString(), permissionType, conn);
		} finally {
			labelDao.closeConnection(conn);
		}
	}

	public List<Label> getLabelsByMedia(int userId, LunaCollectionId lunaCollectionId, String mediaId) throws SQLException {
		Connection conn = labelDao.getConnection();
		try {
			// The collection id is passed in string form. For example, the default collection
			// becomes "DEFAULT~0~0".
			return labelDao.getLabelsForMedia(userId, lunaCollectionId.toString(), mediaId, conn);
		} finally {
			labelDao.closeConnection(conn);
		}
	}

	public List<Label> getLabelsByRecord(int userId, LunaCollectionId lunaCollectionId, String recordId)
			throws SQLException {
		Connection conn = labelDao.getConnection();
		try {
			return labelDao.getLabelsForRecord(userId, lunaCollectionId.toString(), recordId, conn);
		} finally {
			labelDao.closeConnection(conn);
		}
	}

	public List<String> getLabelsByMediaList(int userId, List<LabelMedia> labelMedias) throws SQLException {
		Connection conn = labelDao.getConnection();
		try {
			// Returns label ids as strings rather than Label objects.
			return labelDao.getLabelIdsForMedias(userId, labelMedias, conn);
		} finally {
			labelDao.closeConnection(conn);
		}
	}
}
