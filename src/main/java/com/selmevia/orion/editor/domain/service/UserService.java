package com.selmevia.orion.editor.domain.service;

import com.selmevia.inscribe.dao.BaseDao;
import com.selmevia.insight.core.domain.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * The editor's users (user table set through setUserTable): their ids, credential ids and the
 * file extensions each may upload.
 */
public class UserService extends BaseDao {

	private static final Logger logger = Logger.getLogger(UserService.class);

	private String userTable = "LL_EDITOR_USERS";

	public void setUserTable(String userTable) {
		this.userTable = userTable;
	}

	/**
	 * The user of that name; null when there is none.
	 */
	public User getUser(String username) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			// Only the first matching row is used.
			pstmt = conn.prepareStatement("SELECT userId, credentialsId FROM " + userTable + " WHERE username = ?");
			pstmt.setString(1, username);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				User user = new User();
				user.setId(rs.getInt("userId"));
				user.setCredentialsId(rs.getInt("credentialsId"));
				user.setUsername(username);
				return user;
			}
		} catch (SQLException e) {
			logger.error("Could not read user " + username, e);
		} finally {
			// The statement and result set are closed before the connection, on success and on
			// error alike.
			closeResources(pstmt, rs);
			closeConnection(conn);
		}
		return null;
	}

	/**
	 * The file extensions the user may upload, comma separated; "" when none are set.
	 */
	public String getAllowedFileExtensions(String username) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement("SELECT allowedFileExtensions FROM " + userTable + " WHERE username = ?");
			pstmt.setString(1, username);
			rs = pstmt.executeQuery();
			// A missing row, a null column and a database error all return "".
			if (rs.next() && rs.getString(1) != null) {
				return rs.getString(1);
			}
		} catch (SQLException e) {
			logger.error("Could not read the file extensions of " + username, e);
		} finally {
			closeResources(pstmt, rs);
			closeConnection(conn);
		}
		return "";
	}
}
