package com.selmevia.inscribe.dao;

import com.selmevia.inscribe.domain.Label;
import com.selmevia.insight.core.utils.InsightCoreUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Database access class for media label. All database operation on media labels
 * and its different type to be done using this class methods.
 */

public class MediaLabelDao extends BaseDao {
	/**
	 * A single shared instance serves the whole program, so the static table names below apply to
	 * every caller.
	 */
	private static MediaLabelDao thisInstance = null;
	/**
	 * The table names are joined straight into the SQL text of every query. The matching setter
	 * must be called before any query runs, or the SQL will name the table "null".
	 */
	private static String mediaLabelTable;
	private static String labelUserMapTable;
	private static String labelMediaMapTable;

	/**
	 * The lazy singleton uses double-checked locking. The second null test inside the lock stops
	 * two threads that both passed the first test from each creating an instance.
	 */
	public static MediaLabelDao getInstance() {
		if (thisInstance == null) {
			synchronized (MediaLabelDao.class) {
				if (thisInstance == null) {
					thisInstance = new MediaLabelDao();
				}
			}
		}
		return thisInstance;
	}

	/**
	 * The constructor is private so the only way to get an instance is through getInstance().
	 */
	private MediaLabelDao() {
	}

	/**
	 * Inserts media label in to database and sets its new id on the label.
	 * 
	 * @param label
	 *            The label to be inserted to database.
	 * @param conn
	 *            The database connection to be used.
	 * @throws SQLException
	 *             if any error occurs while executing insert query.
	 */
	public void insertLabel(Label label, Connection conn) throws SQLException {
		// Inserts the label row and writes the new id back onto the label. Any failure, including
		// a failed id lookup, is printed and not thrown, so the caller cannot tell from an
		// exception whether the row was written.
		PreparedStatement pstmt = null;
		int labelId = -1;
		String sql = "insert into " + mediaLabelTable + " (ID, USERID, NAME, DESCRIPTION, TYPE) values(?, ?, ?, ?, ?)";
		try {
			// A label that already carries a positive id keeps that id. Any other label gets
			// MAX(ID)+1 from the table. For example, if the highest existing id is 41, the new
			// label gets 42.
			labelId = (label.getId() > 0) ? label.getId() : getNewLabelId(conn);
			pstmt = conn.prepareStatement(sql);
			int i = 1;
			pstmt.setInt(i++, labelId);
			// The user id is bound as a string, and every other query here binds USERID the same
			// way.
			pstmt.setString(i++, String.valueOf(label.getUserId()));
			pstmt.setString(i++, label.getName());
			pstmt.setString(i++, label.getDescription());
			pstmt.setString(i++, label.getType().toString());
			pstmt.execute();
			// The id is set on the label only after execute() returns. If the insert fails, the
			// label keeps its old id.
			label.setId(labelId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeResources(pstmt);
		}
	}

	/**
	 * Updates media label data in the database.
	 * 
	 * @param label
	 *            the label to be updated in the database.
	 * @param conn
	 *            The database connection to be used.
	 * @return returns true if update is success.
	 * @throws SQLException
	 *             if any error occurs while executing the update query.
	 */
	public boolean updateLabel(Label label, Connection conn) throws SQLException {

		// Returns true only when at least one row matched the id. Failures are printed and give
		// false rather than an exception. TYPE is not part of the update, so a label's type stays
		// as it was inserted.
		PreparedStatement pstmt = null;
		boolean isUpdated = false;
		String sql = "update " + mediaLabelTable + " set  USERID = ?, NAME = ?, DESCRIPTION = ? where ID = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			int i = 1;
			pstmt.setString(i++, String.valueOf(label.getUserId()));
			pstmt.setString(i++, label.getName());
			pstmt.setString(i++, label.getDescription());
			pstmt.setInt(i++, label.getId());
			if (pstmt.executeUpdate() > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeResources(pstmt);
		}
		return isUpdated;
	}

	/**
	 * Fetches and returns the label by using the label id. Returns null if
	 * label not found.
	 * 
	 * @param id
	 *            the label id.
	 * @param conn
	 *            the database connection to be used.
	 * @return returns the label corresponding to the input id.
	 * @throws SQLException
	 *             if any error occurs while fetching the record.
	 */
	public Label getLabelById(int id, Connection conn) throws SQLException {
		// Returns null when no row has this id. SQL errors are printed and then rethrown.
		Label mediaLabel = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "select USERID, NAME, DESCRIPTION, TYPE from " + mediaLabelTable + " where ID = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, id);
			rs = pstmt.executeQuery();
			if (rs != null) {
				if (rs.next()) {
					mediaLabel = new Label(id, rs.getString("NAME"), rs.getString("DESCRIPTION"), rs.getString("TYPE"),
							rs.getInt("USERID"));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeResources(pstmt, rs);
		}
		return mediaLabel;
	}

	/**
	 * Fetches and returns the label by using the owner and the label name.
	 * Returns null if label not found.
	 * 
	 * @param userId
	 *            the owner of the label.
	 * @param name
	 *            the label name.
	 * @param conn
	 *            the database connection to be used.
	 * @return returns the label corresponding to the input name.
	 * @throws SQLException
	 *             if any error occurs while fetching the record.
	 */
	public Label getLabelByName(int userId, String name, Connection conn) throws SQLException {
		// Matches on owner and exact name together. If several rows match, only the first row
		// returned is used.
		Label mediaLabel = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "select ID,  DESCRIPTION, TYPE from " + mediaLabelTable + " where  USERID = ? and NAME = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, String.valueOf(userId));
			pstmt.setString(2, name);
			rs = pstmt.executeQuery();
			if (rs != null) {
				if (rs.next()) {
					mediaLabel = new Label(rs.getInt("ID"), name, rs.getString("DESCRIPTION"), rs.getString("TYPE"),
							userId);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeResources(pstmt, rs);
		}
		return mediaLabel;
	}

	/**
	 * Fetches and returns all the user specific media labels. Returns null if
	 * user have no labels of specific type.
	 * 
	 * @param userId
	 *            the user id whose labels to be fetched.
	 * @param type
	 *            the type of label need to be fetched.
	 * @param conn
	 *            the database connection to be used.
	 * @return returns all the user specific type labels.
	 * @throws SQLException
	 *             if any error occurs while fetching the record.
	 */
	public List<Label> getLabelsByOwner(int userId, Label.labelType type, Connection conn) throws SQLException {
		// Builds each label with its media links and shared users. That costs two extra queries
		// per label on the same connection.
		List<Label> userLabels = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "select ID, NAME, DESCRIPTION from " + mediaLabelTable + " where USERID = ?  and TYPE = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, String.valueOf(userId));
			pstmt.setString(2, type.toString());
			rs = pstmt.executeQuery();
			if (rs != null) {
				userLabels = new ArrayList<Label>();
				while (rs.next()) {
					Label label = new Label(rs.getInt("ID"), rs.getString("NAME"), rs.getString("DESCRIPTION"),
							type.toString(), userId);
					// These nested calls must finish before the finally block below, because it
					// closes the connection.
					label.setMedias(getLabelMediaIds(label.getId(), conn));
					label.setSharedUsers(getLabelUsers(label.getId(), conn));
					label.setIsOwner(userId);
					userLabels.add(label);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeResources(pstmt, rs);
			// This method closes the connection it was given. The caller must not use conn again
			// after the call, even when the call succeeds.
			closeConnection(conn);
		}
		return userLabels;
	}

	/**
	 * Fetches and returns the user specific media labels. Returns null if there
	 * is no labels for this user.This method does not return containing media
	 * and sharing details.
	 * 
	 * @param userId
	 *            the user id whose labels to be fetched.
	 * @param conn
	 *            the database connection to be used.
	 * @return returns user specific labels.
	 * @throws SQLException
	 *             if any error occurs while fetching the record.
	 */
	public List<Label> getLabelsForUser(int userId, Connection conn) throws SQLException {
		// Returns labels the user owns plus labels shared with the user. Every label is built with
		// the requesting userId as its user, including labels shared by another owner. The list is
		// empty, not null, when nothing matches.
		List<Label> userLabels = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "select ID, NAME, DESCRIPTION, TYPE from " + mediaLabelTable
				+ " where USERID = ? or ID in(select LABELID from " + labelUserMapTable + " where USERID =? )";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, String.valueOf(userId));
			pstmt.setString(2, String.valueOf(userId));
			rs = pstmt.executeQuery();
			if (rs != null) {
				userLabels = new ArrayList<Label>();
				while (rs.next()) {
					Label label = new Label(rs.getInt("ID"), rs.getString("NAME"), rs.getString("DESCRIPTION"),
							rs.getString("TYPE"), userId);
					label.setIsOwner(userId);
					userLabels.add(label);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeResources(pstmt, rs);
		}
		return userLabels;
	}

	/**
	 * Fetches and returns the user specific media labels based on its type.
	 * Returns null if there is no labels for this user of specific type.
	 * 
	 * @param userId
	 *            the user id whose labels needs to be fetched.
	 * @param labelTypeStr
	 *            the type of the label to be fetched.
	 * @param conn
	 *            the database connection to be used.
	 * @return returns all the labels of specific type for this user.
	 * @throws SQLException
	 *             if any error occurs while fetching the record.
	 */
	public List<Label> getLabelsForUserByType(int userId, String labelTypeStr, Connection conn) throws SQLException {
		// Same selection as getLabelsForUser, limited to one type. Here the owner comes from the
		// USERID column, so shared labels keep their real owner.
		List<Label> userLabels = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "select ID, NAME, DESCRIPTION, USERID from " + mediaLabelTable
				+ " where (USERID = ? OR ID in(select LABELID FROM " + labelUserMapTable + " where USERID =? )) "
				+ "and TYPE = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, String.valueOf(userId));
			pstmt.setString(2, String.valueOf(userId));
			pstmt.setString(3, labelTypeStr);
			rs = pstmt.executeQuery();
			if (rs != null) {
				userLabels = new ArrayList<Label>();
				while (rs.next()) {
					Label label = new Label(rs.getInt("ID"), rs.getString("NAME"), rs.getString("DESCRIPTION"),
							labelTypeStr, rs.getInt("USERID"));
					label.setIsOwner(userId);
					userLabels.add(label);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeResources(pstmt, rs);
		}
		return userLabels;
	}

	/**
	 * Fetches and returns the user specific media labels based on its type and
	 * permission. Returns null if there is no labels for this user of specific
	 * type.
	 * 
	 * @param userId
	 *            the user id whose labels needs to be fetched.
	 * @param labelTypeStr
	 *            the type of the label to be fetched.
	 * @param permissionType
	 *            the permission on label of the user.
	 * @param conn
	 *            the database connection to be used.
	 * @return returns all the labels of specific type for this user.
	 * @throws SQLException
	 *             if any error occurs while fetching the record.
	 */
	public List<Label> getLabelsForUserByType(int userId, String labelTypeStr, Label.PERMISSION permissionType,
			Connection conn) throws SQLException {
		// The LEFT JOIN returns one row per shared user of each label, and one row with null share
		// columns for an unshared label. For example, a label owned by user 5 and shared with
		// users 7 and 9 comes back as two rows when user 5 asks.
		List<Label> userLabels = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		String sql = new StringBuilder()
				.append("select l.ID, l.NAME, l.DESCRIPTION, l.USERID, lu.VIEWALLOWED, lu.EDITALLOWED from ")
				.append(mediaLabelTable).append(" l LEFT JOIN  ").append(labelUserMapTable)
				.append(" lu ON (lu.LABELID=l.ID)WHERE ").append(" (l.USERID = ? OR lu.USERID =? ) and TYPE = ?")
				.toString();
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, String.valueOf(userId));
			pstmt.setString(2, String.valueOf(userId));
			pstmt.setString(3, labelTypeStr);
			rs = pstmt.executeQuery();
			if (rs != null) {
				// Keeps track of owned label ids already added, so an owned label that appears on
				// several joined rows goes into the result only once.
				List<String> labelIds = new ArrayList<String>();
				userLabels = new ArrayList<Label>();
				while (rs.next()) {
					int ownerId = rs.getInt("USERID");
					// The owner always gets the label, whatever permissionType is asked for.
					if (ownerId == userId) {
						Label label = new Label(rs.getInt("ID"), rs.getString("NAME"), rs.getString("DESCRIPTION"),
								labelTypeStr, ownerId);
						label.setIsOwner(userId);
						if (!labelIds.contains(String.valueOf(label.getId()))) {
							labelIds.add(String.valueOf(label.getId()));
							userLabels.add(label);
						}
					} else {
						// For a label shared with this user, EDIT needs EDITALLOWED = 1. VIEW is
						// met by either flag, because edit permission implies view permission. A
						// null flag is read by getInt as 0, which does not match.
						if (((permissionType == Label.PERMISSION.EDIT) && (rs.getInt("EDITALLOWED") == 1))
								|| ((permissionType == Label.PERMISSION.VIEW)
										&& ((rs.getInt("EDITALLOWED") == 1) || (rs.getInt("VIEWALLOWED") == 1)))) {
							Label label = new Label(rs.getInt("ID"), rs.getString("NAME"), rs.getString("DESCRIPTION"),
									labelTypeStr, ownerId);
							// Shared labels are not checked against labelIds, and setIsOwner is
							// not called for them.
							userLabels.add(label);
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeResources(pstmt, rs);
		}
		return userLabels;
	}

	/**
	 * Fetches and returns the user specific media labels on the specific media
	 * items.Returns null if there is no labels for this user on the media
	 * items.
	 * 
	 * @param userId
	 *            the user id whose labels needs to be fetched.
	 * @param collectionId
	 *            the luna collection id.
	 * @param mediaId
	 *            the mediaId.
	 * @param conn
	 *            the database connection to be used.
	 * @return returns all the labels for this user for the input media id.
	 * @throws SQLException
	 *             if any error occurs while fetching the record.
	 */
	public List<Label> getLabelsForMedia(int userId, String collectionId, String mediaId, Connection conn)
			throws SQLException {
		// Returns labels the user owns or has been shared that are linked to this collection and
		// media id. The label is built with the requesting userId, and PASSWORD is selected but
		// not read.
		List<Label> userLabels = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = new StringBuilder().append("select ID, NAME, PASSWORD, DESCRIPTION from ").append(mediaLabelTable)
				.append(" where (USERID = ? or ID in(select LABELID from ").append(labelUserMapTable)
				.append(" where USERID =? )) ").append("and ID in").append("(select LABELID from ")
				.append(labelMediaMapTable).append(" where COLLECTIONIDSTRING = ? AND MEDIAID= ?)").toString();
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, String.valueOf(userId));
			pstmt.setString(2, String.valueOf(userId));
			pstmt.setString(3, collectionId);
			pstmt.setString(4, mediaId);
			rs = pstmt.executeQuery();
			if (rs != null) {
				userLabels = new ArrayList<Label>();
				while (rs.next()) {
					Label label = new Label(rs.getInt("ID"), rs.getString("NAME"), rs.getString("DESCRIPTION"), userId);
					userLabels.add(label);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeResources(pstmt, rs);
		}
		return userLabels;
	}

	/**
	 * Fetches and returns the ids of the user specific media labels on the
	 * given media items. Returns an empty list if there is no labels for this
	 * user on the media items.
	 * 
	 * @param userId
	 *            the user id whose labels needs to be fetched.
	 * @param labelMediaList
	 *            the media items to be searched.
	 * @param conn
	 *            the database connection to be used.
	 * @return returns all the label ids for this user for the input media items.
	 * @throws SQLException
	 *             if any error occurs while fetching the record.
	 */
	public List<String> getLabelIdsForMedias(int userId, List<Label.LabelMedia> labelMediaList, Connection conn)
			throws SQLException {
		// Runs one query per media item and reuses a single prepared statement. Ids are appended
		// in order and are not deduplicated, so a label linked to two of the items appears twice.
		List<String> labelIds = new ArrayList<String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = new StringBuilder().append("select ID from ").append(mediaLabelTable)
				.append(" where (USERID = ? or ID in(select LABELID from ").append(labelUserMapTable)
				.append(" where USERID =? )) ").append("and ID in").append("(select LABELID from ")
				.append(labelMediaMapTable).append(" where COLLECTIONIDSTRING = ? AND ")
				.append(" (RECORDID= ?  OR (RECORDID IS NULL AND ? IS NULL)) AND ")
				.append("(MEDIAID = ?  OR (MEDIAID IS NULL AND ? IS NULL)))").toString();
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, String.valueOf(userId));
			pstmt.setString(2, String.valueOf(userId));
			for (Label.LabelMedia labelMedia : labelMediaList) {
				pstmt.setString(3, labelMedia.getCollectionIdString());
				// Each branch sets both copies of a parameter on every pass. Otherwise a value
				// bound for an earlier item would carry over into this one.
				if (labelMedia.getRecordId() == null) {
					pstmt.setNull(4, java.sql.Types.INTEGER);
					pstmt.setNull(5, java.sql.Types.INTEGER);
				} else {
					pstmt.setString(4, labelMedia.getRecordId());
					pstmt.setString(5, labelMedia.getRecordId());
				}
				if (labelMedia.getMediaId() == null) {
					pstmt.setNull(6, java.sql.Types.INTEGER);
					pstmt.setNull(7, java.sql.Types.INTEGER);
				} else {
					pstmt.setString(6, labelMedia.getMediaId());
					pstmt.setString(7, labelMedia.getMediaId());
				}
				try{ 
					rs = pstmt.executeQuery();
					if(rs != null){
						while(rs.next()){
							labelIds.add(String.valueOf(rs.getInt("ID")));
						}
					}
				} finally {
					// The result set is closed on every pass, before the statement runs again. The
					// statement itself is closed once, after the loop.
					closeResources(null, rs); 
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeResources(pstmt);
		}
		return labelIds;
	}

	/**
	 * Fetches and returns the user specific media labels on the specific record
	 * items.Returns null if there is no labels for this user on the record
	 * items.
	 * 
	 * @param userId
	 *            the user id whose labels needs to be fetched.
	 * @param collectionId
	 *            the luna collection id.
	 * @param recordId
	 *            the recordId.
	 * @param conn
	 *            the database connection to be used.
	 * @return returns all the labels for this user for the input record id.
	 * @throws SQLException
	 *             if any error occurs while fetching the record.
	 */
	public List<Label> getLabelsForRecord(int userId, String collectionId, String recordId, Connection conn)
			throws SQLException {
		// Record-level version of getLabelsForMedia. The media id is not used here, so any media
		// under the record counts as a match.
		List<Label> userLabels = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = new StringBuilder().append("select ID, NAME, PASSWORD, DESCRIPTION from ").append(mediaLabelTable)
				.append(" where (USERID = ? or ID in(select LABELID from ").append(labelUserMapTable)
				.append(" where USERID =? )) ").append("and ID in").append("(select LABELID from ")
				.append(labelMediaMapTable).append(" where COLLECTIONIDSTRING = ? AND ")
				.append("(RECORDID= ?  OR (RECORDID IS NULL AND ? IS NULL)))").toString();
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, String.valueOf(userId));
			pstmt.setString(2, String.valueOf(userId));
			pstmt.setString(3, collectionId);
			// A null record id is bound as NULL in both places so the "? IS NULL" branch can match
			// rows that have no record.
			if (recordId == null) {
				pstmt.setNull(4, java.sql.Types.INTEGER);
				pstmt.setNull(5, java.sql.Types.INTEGER);
			} else {
				pstmt.setString(4, recordId);
				pstmt.setString(5, recordId);
			}
			rs = pstmt.executeQuery();
			if (rs != null) {
				userLabels = new ArrayList<Label>();
				while (rs.next()) {
					Label label = new Label(rs.getInt("ID"), rs.getString("NAME"), rs.getString("DESCRIPTION"), userId);
					userLabels.add(label);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeResources(pstmt, rs);
		}
		return userLabels;
	}

	/**
	 * Fetches and returns all the media ids attached to the label. Returns null
	 * if there is no media attached to the label.
	 * 
	 * @param labelId
	 *            the label id whose linked media records to be fetched.
	 * @param conn
	 *            the database connection to be used.
	 * @return returns all the media attched to the label.
	 * @throws SQLException
	 *             if any error occurs while fetching the records.
	 */
	public List<Label.LabelMedia> getLabelMediaIds(int labelId, Connection conn) throws SQLException {
		// Returns every collection, record and media link for the label. The list is empty, not
		// null, when the label has no media. Errors are rethrown without being printed.
		List<Label.LabelMedia> mediaIds = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "select COLLECTIONIDSTRING, RECORDID, MEDIAID " + "from " + labelMediaMapTable
				+ " where LABELID =?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, labelId);
			rs = pstmt.executeQuery();
			if (rs != null) {
				mediaIds = new ArrayList<Label.LabelMedia>();
				while (rs.next()) {
					mediaIds.add(Label.constructLabelMedia(rs.getString("COLLECTIONIDSTRING"), rs.getString("RECORDID"),
							rs.getString("MEDIAID")));
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			closeResources(pstmt, rs);
		}
		return mediaIds;
	}

	/**
	 * Fetches and returns all the label media ids of the specific collection.
	 * Returns null if the query gives no result set.
	 * 
	 * @param lunaCollectionId
	 *            the collection whose linked media records to be fetched.
	 * @param conn
	 *            the database connection to be used.
	 * @return returns all the label media of the collection.
	 * @throws SQLException
	 *             if any error occurs while fetching the records.
	 */
	public List<Label.LabelMedia> getAllLabelMediaIds(String lunaCollectionId, Connection conn) throws SQLException {
		// Returns every link in the collection across all labels, with no owner or permission
		// filter. The same item appears once for each label it is linked to.
		List<Label.LabelMedia> mediaIds = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "select RECORDID, MEDIAID " + "from " + labelMediaMapTable + " where  COLLECTIONIDSTRING = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, lunaCollectionId);
			rs = pstmt.executeQuery();
			if (rs != null) {
				mediaIds = new ArrayList<Label.LabelMedia>();
				while (rs.next()) {
					mediaIds.add(Label.constructLabelMedia(lunaCollectionId, rs.getString("RECORDID"),
							rs.getString("MEDIAID")));
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			closeResources(pstmt, rs);
		}
		return mediaIds;
	}

	/**
	 * This method fetch all the medias linked to the labels.
	 * This method need user id to check permission. Here auser can view
	 * assigned labels.So all the media labels should be fetched for which user
	 * has permission.
	 * 
	 * @param labelIds
	 *            the labels to be searched.
	 * @param userId
	 *            the user of the labels to be fetched.
	 * @param lunaCollectionId
	 *            the collection id.
	 * @param conn
	 *            The database connection to be used.
	 * @return all the media labels, or null if none found.
	 * @throws SQLException
	 *             if any error occurs while fetching the record.
	 */
	public List<Label.LabelMedia> getMediasByLabelIds(List<String> labelIds, String userId, String lunaCollectionId,
			Connection conn) throws SQLException {
		// Runs one query per label id and adds the results together. GROUP BY removes repeats
		// within a label only, and the joined share rows would otherwise repeat each media row. An
		// item linked to two of the labels is still added twice.
		List<Label.LabelMedia> mediaIds = new ArrayList<Label.LabelMedia>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = new StringBuilder().append("select lm.RECORDID, lm.MEDIAID from ").append(labelMediaMapTable)
				.append(" lm, ").append(mediaLabelTable).append(" l LEFT JOIN  ").append(labelUserMapTable)
				.append(" lu ON (lu.LABELID=l.ID)WHERE ").append("l.ID=lm.LABELID AND COLLECTIONIDSTRING = ? "
						+ "AND lm.LABELID = ? AND ").append("(l.USERID = ? OR lu.USERID = ? ) group by RECORDID, MEDIAID").toString();
		try {
			for (String labelId : labelIds) {
				// A new statement is prepared on every pass, and the finally block closes only the
				// last one and its result set.
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, lunaCollectionId);
				// Label ids arrive as strings. A value that is not a number throws
				// NumberFormatException, which is not an SQLException.
				pstmt.setInt(2, Integer.parseInt(labelId));
				pstmt.setString(3, userId);
				pstmt.setString(4, userId);
				rs = pstmt.executeQuery();
				if (rs != null) {
					while (rs.next()) {
						mediaIds.add(Label.constructLabelMedia(lunaCollectionId, rs.getString("RECORDID"),
								rs.getString("MEDIAID")));
					}
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			closeResources(pstmt, rs);
		}
		// Returns null rather than an empty list when nothing is found, so callers must check for
		// null.
		return (mediaIds.size() > 0) ? mediaIds : null;
	}

	/**
	 * Fetches and returns all the media ids attached to the specific collection
	 * label. Returns null if there is no media attached to the label.
	 * 
	 * @param labelId
	 *            the label id whose linked media records to be fetched.
	 * @param iid
	 *            The collection id.
	 * @param conn
	 *            the database connection to be used.
	 * @return returns all the media attached to the label.
	 * @throws SQLException
	 *             if any error occurs while fetching the records.
	 */
	public List<Label.LabelMedia> getLabelMediaIds(int labelId, String iid, Connection conn) throws SQLException {
		// Same as the single-argument getLabelMediaIds, but limited to one collection. The
		// collection id is filled in from iid, not read back from the row.
		List<Label.LabelMedia> mediaIds = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "select RECORDID, MEDIAID " + "from " + labelMediaMapTable
				+ " where LABELID =? AND COLLECTIONIDSTRING = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, labelId);
			pstmt.setString(2, iid);
			rs = pstmt.executeQuery();
			if (rs != null) {
				mediaIds = new ArrayList<Label.LabelMedia>();
				while (rs.next()) {
					mediaIds.add(Label.constructLabelMedia(iid, rs.getString("RECORDID"), rs.getString("MEDIAID")));
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			closeResources(pstmt, rs);
		}
		return mediaIds;
	}

	/**
	 * Fetches and returns all the user and its permission shared for the label.
	 * 
	 * @param labelId
	 *            the label id whose shared users to be fetched.
	 * @param conn
	 *            the database connection to be used.
	 * @return returns all the users of this label and there permission.
	 * @throws SQLException
	 *             if any error occurs while fetching the records
	 */
	public Map<String, BitSet> getLabelUsers(int labelId, Connection conn) throws SQLException {
		// Maps each shared user id to a BitSet that has a bit set at each permission's index. If
		// the same user appears on two rows, the later row replaces the earlier one. The map is
		// empty, not null, when the label is not shared.
		Map<String, BitSet> labelUsers = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "select USERID, VIEWALLOWED, EDITALLOWED " + "from " + labelUserMapTable + " where LABELID =?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, labelId);
			rs = pstmt.executeQuery();
			if (rs != null) {
				labelUsers = new HashMap<String, BitSet>();
				while (rs.next()) {
					BitSet permissions = new BitSet();
					if (rs.getInt("VIEWALLOWED") == 1) {
						permissions.set(Label.PERMISSION.VIEW.getIndex());
					}
					if (rs.getInt("EDITALLOWED") == 1) {
						permissions.set(Label.PERMISSION.EDIT.getIndex());
					}
					labelUsers.put(rs.getString("USERID"), permissions);
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			closeResources(pstmt, rs);
		}
		return labelUsers;
	}

	/**
	 * Adds user details to the user map table to share the label with the users.
	 * 
	 * @param labelId
	 *            the labels that needs to be linked.
	 * @param sharedUsers
	 *            the user to be shared with its permission details.
	 * @param conn
	 *            The database connection to be used.
	 * @return always returns false.
	 * @throws SQLException
	 *             if any error occurs while inserting the records.
	 */
	public boolean addLabelUserMap(int labelId, Map<String, BitSet> sharedUsers, Connection conn) throws SQLException {
		// The return value stays false even when the inserts succeed, so callers cannot use it to
		// check success.
		boolean isAdded = false;
		PreparedStatement pstmt = null;
		String sql = "insert into " + labelUserMapTable
				+ " (LABELID, USERID, VIEWALLOWED, EDITALLOWED) values(?, ?, ?, ?)";
		try {
			pstmt = conn.prepareStatement(sql);
			// The label id is bound once and carries over into every batched row. Only parameters
			// 2 to 4 are set again for each user.
			pstmt.setInt(1, labelId);
			for (String user : sharedUsers.keySet()) {
				int i = 2;
				pstmt.setString(i++, user);
				BitSet userPermission = sharedUsers.get(user);
				// A permission is stored as 1 when its bit is set and as 0 otherwise. A null
				// BitSet for a user throws NullPointerException.
				pstmt.setInt(i++, (userPermission.get(Label.PERMISSION.VIEW.getIndex())) ? 1 : 0);
				pstmt.setInt(i++, (userPermission.get(Label.PERMISSION.EDIT.getIndex())) ? 1 : 0);
				pstmt.addBatch();
			}
			// With an empty map the batch is empty and no rows are written.
			pstmt.executeBatch();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeResources(pstmt);
		}
		return isAdded;
	}

	/**
	 * Adds the media details which is linked with the label. This method add
	 * media only if it is not added already otherwise does nothing. The media
	 * is having a unique combination of three fields collectionId, recordId and
	 * mediaId. So this combination should be used while adding or removing
	 * media details from the label.
	 * 
	 * @param collectionId
	 *            The media collection id.
	 * @param recordId
	 *            The media record id.
	 * @param mediaId
	 *            The media id.
	 * @param conn
	 *            The database connection to be used.
	 * @return returns true if success.
	 * @throws SQLException
	 *             if any error occurs while inserting the records.
	 */
	public boolean addLabelMedia(int labelId, String collectionId, String recordId, String mediaId, Connection conn)
			throws SQLException {
		// Returns true when the link already exists or was inserted. Returns false when any
		// exception is caught, and that exception is only printed, not thrown.
		boolean isAdded = false;
		PreparedStatement pstmtSelect = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String selectSql = "select count(LABELID) from " + labelMediaMapTable
				+ " where LABELID = ? AND COLLECTIONIDSTRING = ? AND "
				+ "(RECORDID = ? OR (RECORDID IS NULL AND ? IS NULL)) AND (MEDIAID = ? OR (MEDIAID IS NULL AND ? IS NULL))";
		String sql = "insert into " + labelMediaMapTable
				+ " ( LABELID, COLLECTIONIDSTRING, RECORDID, MEDIAID, LUNAMEDIAID ) values(?, ?, ?, ?, ?)";
		// checking the duplicate, if exists will return back without adding

		boolean isDuplicate = false;
		// Null record or media ids are passed as empty strings when building LUNAMEDIAID, while
		// the RECORDID and MEDIAID columns themselves get SQL NULL.
		String lunaMediaId = InsightCoreUtils.constructMediaId(collectionId, (recordId == null) ? "" : recordId,
				(mediaId == null) ? "" : mediaId);
		try {
			pstmtSelect = conn.prepareStatement(selectSql);
			pstmtSelect.setInt(1, labelId);
			pstmtSelect.setString(2, collectionId);
			// A null id is bound as NULL in both places so the "? IS NULL" branch can match a
			// link stored without it.
			if (recordId == null) {
				pstmtSelect.setNull(3, java.sql.Types.INTEGER);
				pstmtSelect.setNull(4, java.sql.Types.INTEGER);
			} else {
				pstmtSelect.setString(3, recordId);
				pstmtSelect.setString(4, recordId);
			}
			if (mediaId == null) {
				pstmtSelect.setNull(5, java.sql.Types.INTEGER);
				pstmtSelect.setNull(6, java.sql.Types.INTEGER);
			} else {
				pstmtSelect.setString(5, mediaId);
				pstmtSelect.setString(6, mediaId);
			}
			rs = pstmtSelect.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					// count() always returns exactly one row, so the loop body runs once.
					if (rs.getInt(1) > 0) {
						isDuplicate = true;
					}
				}
			}
			// If there is a duplicate then we can just return from here.
			if (isDuplicate)
				return true;

			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, labelId);
			pstmt.setString(2, collectionId);
			if (recordId == null) {
				pstmt.setNull(3, java.sql.Types.INTEGER);
			} else {
				pstmt.setString(3, recordId);
			}
			if (mediaId == null) {
				pstmt.setNull(4, java.sql.Types.INTEGER);
			} else {
				pstmt.setString(4, mediaId);
			}
			pstmt.setString(5, lunaMediaId);
			pstmt.executeUpdate();
			isAdded = true;
		} catch (Exception e) {
			System.err.println(e.toString());
		} finally {
			closeResources(pstmtSelect, rs);
			closeResources(pstmt);
		}
		return isAdded;
	}

	/**
	 * Removes the media details which is linked with the label.
	 * 
	 * @param collectionId
	 *            The media collection id.
	 * @param recordId
	 *            The media record id.
	 * @param mediaId
	 *            The media id.
	 * @param conn
	 *            The database connection to be used.
	 * @throws SQLException
	 *             if any error occurs while deleting the records.
	 */
	public void removeLabelMedia(int labelId, String collectionId, String recordId, String mediaId, Connection conn)
			throws SQLException {
		// Picks the delete statement that matches which ids are null. A null id needs "is null"
		// because "= NULL" matches no rows. Record id is checked first, so when both are null the
		// null-record form is used.
		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		String noNullSql = "delete from " + labelMediaMapTable
				+ " where LABELID = ? and COLLECTIONIDSTRING = ? and RECORDID =? and MEDIAID=?";
		String nullRecordSql = "delete from " + labelMediaMapTable
				+ " where LABELID = ? and COLLECTIONIDSTRING = ? and RECORDID is null and MEDIAID=?";
		String nullMediaSql = "delete from " + labelMediaMapTable
				+ " where LABELID = ? and COLLECTIONIDSTRING = ? and RECORDID = ? and MEDIAID is null";
		int i = 1;
		try {
			if (recordId == null)
				pstmt = conn.prepareStatement(nullRecordSql);
			else if (mediaId == null) {
				pstmt = conn.prepareStatement(nullMediaSql);
			} else {
				pstmt = conn.prepareStatement(noNullSql);
			}
			// The parameter order follows the statement chosen above: label, collection, then
			// whichever ids are not null.
			pstmt.setInt(i++, labelId);
			pstmt.setString(i++, collectionId);
			if (recordId == null) {
				pstmt.setString(i++, mediaId);
			} else if (mediaId == null) {
				pstmt.setString(i++, recordId);
			} else {
				pstmt.setString(i++, recordId);
				pstmt.setString(i++, mediaId);
			}
			// If nothing was deleted, retry matching the media with a null
			// record id.
			int count = pstmt.executeUpdate();
			// The fallback runs only when both ids were given and nothing was deleted. It removes
			// a link stored with a NULL record for the same media.
			if ((count < 1) && (recordId != null) && (mediaId != null)) {
				pstmt1 = conn.prepareStatement(nullRecordSql);
				pstmt1.setInt(1, labelId);
				pstmt1.setString(2, collectionId);
				pstmt1.setString(3, mediaId);
				count = pstmt1.executeUpdate();
			}
		} finally {
			closeResources(pstmt);
			closeResources(pstmt1);
		}
	}

	/**
	 * This method removes all the label media linking records for this label.
	 * 
	 * @param labelId
	 *            the label id to be removed the medias.
	 * @param conn
	 *            The database connection to be used.
	 * @throws SQLException
	 *             if any error occurs while deleting the records.
	 */
	public void removeLabelMedias(int labelId, Connection conn) throws SQLException {

		// Deletes every media link of the label in one statement. Running it on a label with no
		// links is not an error.
		PreparedStatement pstmt = null;
		String sql = "delete from " + labelMediaMapTable + " where LABELID = ? ";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, labelId);
			pstmt.execute();
		} finally {
			closeResources(pstmt);
		}
	}

	/**
	 * Same null handling as the label-specific removeLabelMedia, but with no label filter. It
	 * removes the item from every label, and there is no null-record fallback.
	 */
	public void removeLabelMedia(String collectionId, String recordId, String mediaId, Connection conn)
			throws SQLException {
		PreparedStatement pstmt = null;
		String noNullSql = "delete from " + labelMediaMapTable
				+ " where COLLECTIONIDSTRING = ? and RECORDID =? and MEDIAID=?";
		String nullRecordSql = "delete from " + labelMediaMapTable
				+ " where COLLECTIONIDSTRING = ? and RECORDID is null and MEDIAID=?";
		String nullMediaSql = "delete from " + labelMediaMapTable
				+ " where COLLECTIONIDSTRING = ? and RECORDID = ? and MEDIAID is null";
		int i = 1;
		try {
			if (recordId == null)
				pstmt = conn.prepareStatement(nullRecordSql);
			else if (mediaId == null) {
				pstmt = conn.prepareStatement(nullMediaSql);
			} else {
				pstmt = conn.prepareStatement(noNullSql);
			}
			pstmt.setString(i++, collectionId);
			if (recordId == null) {
				pstmt.setString(i++, mediaId);
			} else if (mediaId == null) {
				pstmt.setString(i++, recordId);
			} else {
				pstmt.setString(i++, recordId);
				pstmt.setString(i++, mediaId);
			}
			pstmt.execute();
		} finally {
			closeResources(pstmt);
		}
	}

	/**
	 * This method removes all the linking records to the users for this label.
	 * 
	 * @param labelId
	 *            the label id to be removed the users.
	 * @param conn
	 *            The database connection to be used.
	 * @throws SQLException
	 *             if any error occurs while deleting the records.
	 */
	public void removeLabelUsers(int labelId, Connection conn) throws SQLException {
		// Removes all sharing rows for the label. Labels that stay in the table afterwards are
		// visible only to their owner.
		PreparedStatement pstmt = null;
		String sql = "delete from " + labelUserMapTable + " where LABELID = ? ";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, labelId);
			pstmt.execute();
		} finally {
			closeResources(pstmt);
		}
	}

	/**
	 * This method deletes the label in database.
	 * 
	 * @param labelId
	 *            the label id to be deleted.
	 * @param conn
	 *            the database connection to be used.
	 * @throws SQLException
	 *             if any error occurs while deleting the record.
	 */
	public void removeLabel(int labelId, Connection conn) throws SQLException {
		// Deletes only the label row. The media and user link rows are removed by the separate
		// removeLabelMedias and removeLabelUsers calls.
		PreparedStatement pstmt = null;
		String sql = "delete from " + mediaLabelTable + " where ID = ? ";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, labelId);
			pstmt.execute();
		} finally {
			closeResources(pstmt);
		}
	}

	/**
	 * This method gets the maximum label id in database and returns the next
	 * label id to be assigned.
	 * 
	 * @param conn
	 *            The database connection to be used.
	 * @return returns the label id to be used.
	 * @throws SQLException
	 *             if any error occurs while fetching the record.
	 */
	private int getNewLabelId(Connection conn) throws SQLException {
		// Returns -1 when conn is null.
		int id = -1;
		String sql = "select MAX(ID) from " + mediaLabelTable;

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			if (conn != null) {
				stmt = conn.prepareStatement(sql);
				synchronized (MediaLabelDao.class) {
					rs = stmt.executeQuery();
					if ((rs != null) && (rs.next())) {
						// On an empty table MAX(ID) is SQL NULL and getInt returns 0, so the first
						// id handed out is 1.
						id = rs.getInt(1);
					}
					// Once the query has run, id is never -1, so this step always adds 1.
					if (id != -1) {
						id += 1;
					}
				}
			}
		} finally {
			closeResources(stmt, rs);
		}
		return id;
	}

	/**
	 * The setters are instance methods but write static fields, so calling one changes the table
	 * for every user of the singleton.
	 */
	public void setMediaLabelTable(String mediaLabelTable) {
		MediaLabelDao.mediaLabelTable = mediaLabelTable;
	}

	public void setLabelUserMapTable(String labelUserMapTable) {
		MediaLabelDao.labelUserMapTable = labelUserMapTable;
	}

	public void setLabelMediaMapTable(String labelMediaMapTable) {
		MediaLabelDao.labelMediaMapTable = labelMediaMapTable;
	}

	public String getMediaLabelTable() {
		return mediaLabelTable;
	}

	public String getLabelUserMapTable() {
		return labelUserMapTable;
	}

	public String getLabelMediaMapTable() {
		return labelMediaMapTable;
	}
}
