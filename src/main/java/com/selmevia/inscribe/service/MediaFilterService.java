/*
 * Reads and writes users' saved filters in one table through JDBC. Every read goes through the
 * private query method, which appends a WHERE clause and binds one integer parameter. Each call
 * gets its own connection and closes it in a finally block. Ids are not generated by the database:
 * createFilter computes the next id itself.
 */
package com.selmevia.inscribe.service;

import com.selmevia.inscribe.dao.BaseDao;
import com.selmevia.inscribe.domain.Filter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saved searches (filters) of the users, stored in the filter table (set through setFilterTable).
 */
public class MediaFilterService extends BaseDao {

	/**
	 * Static, so calling setFilterTable on any instance changes the table used by every instance.
	 */
	private static String filterTable = "LL_MEDIA_FILTERS";

	private static final String COLUMNS = "id, ownerId, name, query, isPublic, isQuickList";

	public void setFilterTable(String filterTable) {
		MediaFilterService.filterTable = filterTable;
	}

	/**
	 * The user's own filters and the public ones.
	 */
	public List<Filter> getAllFiltersForUser(int userId) throws SQLException {
		// Returns the user's own filters together with every public filter, including those other
		// users own, ordered by name.
		return query(" WHERE ownerId = ? OR isPublic = 1 ORDER BY name", userId);
	}

	public List<Filter> getFilterQuickListForUser(int userId) throws SQLException {
		// Only filters the user owns. Another user's public filter never appears in this quick
		// list.
		return query(" WHERE ownerId = ? AND isQuickList = 1 ORDER BY name", userId);
	}

	public Filter getFilter(int filterId) throws SQLException {
		List<Filter> filters = query(" WHERE id = ?", filterId);
		// Returns the first match, or null when no row has that id.
		return filters.isEmpty() ? null : filters.get(0);
	}

	/**
	 * synchronized only serializes calls made on this same instance, around the read of the
	 * maximum id and the insert that follows.
	 */
	public synchronized void createFilter(Filter filter) throws SQLException {
		Connection conn = getConnection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement("SELECT MAX(id) FROM " + filterTable);
			rs = pstmt.executeQuery();
			// The next id is the highest existing id plus one. For example, a maximum of 7 gives
			// 8. On an empty table MAX returns one row holding NULL, getInt reads that as 0, and
			// the first id becomes 1.
			int id = rs.next() ? rs.getInt(1) + 1 : 1;
			// Closes the SELECT's statement and result set before pstmt is reused for the INSERT.
			// The finally block then closes only the INSERT statement.
			closeResources(pstmt, rs);
			pstmt = conn.prepareStatement("INSERT INTO " + filterTable + " (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?)");
			pstmt.setInt(1, id);
			pstmt.setInt(2, filter.getOwnerId());
			pstmt.setString(3, filter.getName());
			pstmt.setString(4, filter.getQuery());
			pstmt.setBoolean(5, filter.isPublic());
			pstmt.setBoolean(6, filter.isQuickList());
			pstmt.execute();
			// The id is copied into the Filter only after the insert has executed, so a failed
			// insert leaves the Filter at id -1.
			filter.setId(id);
		} finally {
			closeResources(pstmt);
			closeConnection(conn);
		}
	}

	public void updateFilter(Filter filter) throws SQLException {
		Connection conn = getConnection();
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("UPDATE " + filterTable
					+ " SET name = ?, query = ?, isPublic = ?, isQuickList = ? WHERE id = ?");
			pstmt.setString(1, filter.getName());
			pstmt.setString(2, filter.getQuery());
			pstmt.setBoolean(3, filter.isPublic());
			pstmt.setBoolean(4, filter.isQuickList());
			pstmt.setInt(5, filter.getId());
			pstmt.executeUpdate();
		} finally {
			closeResources(pstmt);
			closeConnection(conn);
		}
	}

	/**
	 * The where text is appended directly after the table name, so it must begin with a space. It
	 * must contain exactly one "?", which is bound at position 1.
	 */
	private List<Filter> query(String where, int param) throws SQLException {
		List<Filter> filters = new ArrayList<Filter>();
		Connection conn = getConnection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement("SELECT " + COLUMNS + " FROM " + filterTable + where);
			pstmt.setInt(1, param);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				filters.add(new Filter(rs.getInt("id"), rs.getInt("ownerId"), rs.getString("name"), rs.getString("query"),
						rs.getBoolean("isPublic"), rs.getBoolean("isQuickList")));
			}
		} finally {
			closeResources(pstmt, rs);
			closeConnection(conn);
		}
		return filters;
	}
}
