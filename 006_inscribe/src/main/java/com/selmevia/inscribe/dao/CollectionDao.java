package com.selmevia.inscribe.dao;

import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.Sps;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * Title: CollectionDao.java
 * </p>
 * <p>
 * Description: This layer provides facilities for add/update/delete Collections
 * in/from data source.
 * </p>
 * 
 */
public class CollectionDao extends BaseDao {

	/**
	 * Lazily created once per class loader through the double-checked block in getInstance; the
	 * field is not volatile.
	 */
	private static CollectionDao thisInstance = null;
	/**
	 * Cached on first use and shared by every collection that has no SPS rows of its own; it is
	 * never refreshed, so later changes to the default rows in the database are not seen until
	 * restart.
	 */
	private static List<Sps> defaultSps = null;
	/**
	 * The table names are static and set through instance setters, so they apply to every caller
	 * and must be set before the first query; the SQL strings are built with them at call time.
	 */
	private static String collectionTable;
	private static String spsTable;

	/**
	 * getInstance() is the method to get a singleton object of the
	 * CollectionDao This instance will be used by the other classes to call the
	 * other methods in this class.
	 * 
	 * @param none
	 * @return CollectionDao
	 * @exception none
	 */
	public static CollectionDao getInstance() {
		if (thisInstance == null) {
			synchronized (CollectionDao.class) {
				if (thisInstance == null) {
					thisInstance = new CollectionDao();
				}
			}
		}
		return (thisInstance);
	}

	private CollectionDao() {

	}

	/**
	 * Looks up a collection by its composite Luna id string, parsed by LunaCollectionId. Returns
	 * null when no row matches. SPS rows are loaded on the same connection, and the default SPS
	 * list is used when the collection has none.
	 */
	public Collection getCollectionByLunaCollectionId(String lunaCollectionId)
			throws SQLException {
		Collection collection = null;

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		String getCollSql = "SELECT institutionId, collectionid, vcId, collectionName, repositoryBasePath, shortDescription FROM "
				+ collectionTable + " WHERE institutionId = ? AND collectionId = ?"
				+ " AND uniquecollectionId = ?";

		try {
			LunaCollectionId lcid = new LunaCollectionId(lunaCollectionId);
			conn = this.getConnection();
			pstmt = conn.prepareStatement(getCollSql);
			pstmt.setString(1, lcid.getInstitutionId());
			pstmt.setString(2, lcid.getCollectionId());
			// Only the first matching row is used; the three key columns are expected to identify
			// one collection.
			pstmt.setInt(3, lcid.getUniqueCollectionId());

			rs = pstmt.executeQuery();

			if (rs != null && rs.next()) {
				collection = new Collection(rs.getString("collectionId"),
						rs.getString("institutionId"),
						lcid.getUniqueCollectionId(), rs.getString("vcId"),
						rs.getString("collectionName"),
						rs.getString("repositoryBasePath"));
				collection.setShortDescription(rs.getString("shortDescription"));
				// Must run before the connection is closed in the finally block, because
				// getSpsByCollection borrows this connection.
				List<Sps> spsList = getSpsByCollection(lcid, conn);

				if (spsList == null || spsList.size() == 0) {
					spsList = getDefaultSpsList(conn);
				}
				// Set the SPS data
				if (spsList != null && spsList.size() > 0) {
					for (Sps sps : spsList) {
						collection.addSps(sps);
					}
				}

			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			this.closeResources(pstmt, rs);
			this.closeConnection(conn);
		}

		return collection;
	}

	/**
	 * getCollectionById() is the method to retrieve the Collection based on
	 * given unique Collection ID. If the given ID don't match with any of the
	 * Collections, it returns null.
	 * 
	 * @param int
	 * @return Collection
	 * @exception SQLException
	 */
	public Collection getCollectionById(int uniqueCollectionId)
			throws SQLException {
		Collection collection = null;

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		String getCollSql = "SELECT institutionId, collectionid, vcId, collectionName, repositoryBasePath, shortDescription FROM "
				+ collectionTable + " WHERE uniquecollectionId = ?";

		try {

			conn = this.getConnection();
			pstmt = conn.prepareStatement(getCollSql);
			pstmt.setInt(1, uniqueCollectionId);

			rs = pstmt.executeQuery();

			if (rs != null && rs.next()) {

				collection = new Collection(rs.getString("collectionId"),
						rs.getString("institutionId"), uniqueCollectionId,
						rs.getString("vcId"), rs.getString("collectionName"),
						rs.getString("repositoryBasePath"));
				collection.setShortDescription(rs.getString("shortDescription"));
				// The id is taken from the built Collection, so the SPS lookup uses the
				// institution and collection ids read from the row.
				List<Sps> spsList = getSpsByCollection(collection.getId(), conn);

				if (spsList == null || spsList.size() == 0) {
					spsList = getDefaultSpsList(conn);
				}
				// Set the SPS data
				if (spsList != null && spsList.size() > 0) {
					for (Sps sps : spsList) {
						collection.addSps(sps);
					}
				}

			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			this.closeResources(pstmt, rs);
			this.closeConnection(conn);
		}

		return collection;
	}

	/**
	 * The null check is unsynchronized, so concurrent first calls may each query the default rows;
	 * the last result assigned is kept. An empty result is cached as an empty list and is not
	 * re-queried.
	 */
	private List<Sps> getDefaultSpsList(Connection conn) throws SQLException {
		if (defaultSps == null) {
			// We have a special Collection object in the tables representing
			// the default SPSs
			LunaCollectionId defaults = Collection.DEFAULT_LCID;
			// Uses Collection.DEFAULT_LCID, the special collection whose SPS rows act as the
			// defaults.
			defaultSps = getSpsByCollection(defaults, conn);
		}

		return defaultSps;
	}

	/**
	 * This method returns all the configured SPSs for the given Collection.
	 * NOTE: The caller will have to supply an open connection and is
	 * responsible for closing the connection.
	 * 
	 * @param lcid
	 * @param conn
	 * @throws SQLException
	 */
	private List<Sps> getSpsByCollection(LunaCollectionId lcid, Connection conn)
			throws SQLException {
		List<Sps> spsList = null;
		String sql = "SELECT resolutionSize, mediaType, format, url, spsnum FROM " + spsTable
				+ " WHERE "
				+ "institutionId = ? AND collectionId = ? AND uniquecollectionId = ?";

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, lcid.getInstitutionId());
			pstmt.setString(2, lcid.getCollectionId());
			pstmt.setInt(3, lcid.getUniqueCollectionId());
			rs = pstmt.executeQuery();

			if (rs != null) {
				spsList = new ArrayList<Sps>();
				while (rs.next()) {
					Sps sps = new Sps(rs.getInt("resolutionSize"),
							rs.getInt("mediaType"), rs.getString("format"),
							rs.getString("url"), rs.getInt("spsNum"));
					spsList.add(sps);
				}
			}

		} finally {
			this.closeResources(pstmt, rs);
		}

		return spsList;
	}

	/**
	 * This method returns all the Collections objects from data source
	 * 
	 * @param none
	 * @return Collection List
	 * @exception SQLException
	 */
	public List<Collection> getAllCollections() throws SQLException {
		List<Collection> collectionList = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		ResultSet rs = null;

		try {
			conn = this.getConnection();
			try {
				stmt = conn
						.prepareStatement("SELECT institutionId, uniqueCollectionId, vcId, collectionName, "
								+ "collectionId, repositoryBasePath, shortDescription FROM "
								+ collectionTable);
				rs = stmt.executeQuery();
				if (rs != null) {
					collectionList = new ArrayList<Collection>();
					while (rs.next()) {
						Collection collection = new Collection(
								rs.getString("collectionId"),
								rs.getString("institutionId"),
								rs.getInt("uniqueCollectionId"),
								rs.getString("vcid"),
								rs.getString("collectionName"),
								rs.getString("repositoryBasePath"));
						collection.setShortDescription(rs
								.getString("shortDescription"));
						collectionList.add(collection);
					}
				}
			} finally {
				this.closeResources(stmt, rs);
			}

			// Set the SPS info for each collection
			if (collectionList != null && collectionList.size() > 0) {
				for (Collection coll : collectionList) {
					// This runs one SPS query per collection on the shared connection; collections
					// with no SPS rows get the cached defaults.
					List<Sps> spsList = getSpsByCollection(coll.getId(), conn);

					if (spsList == null || spsList.size() == 0) {
						spsList = getDefaultSpsList(conn);
					}
					// Set the SPS data
					if (spsList != null && spsList.size() > 0) {
						for (Sps sps : spsList) {
							coll.addSps(sps);
						}
					}

				}

			}
		} finally {
			this.closeConnection(conn);
		}

		return collectionList;
	}

	/**
	 * This method adds a new Collection into data source. If connection is
	 * closed, then it throws SQLException.
	 * 
	 * @param collection
	 * @throws SQLException
	 * @return none
	 */
	public void createNewCollection(Collection collection) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		String query = "INSERT INTO " + collectionTable + "(institutionId, collectionId, vcid,"
				+ "uniqueCollectionId, collectionName, shortDescription, repositoryBasePath)"
				+ " values (?, ?, ?, ?, ?, ?, ?)";

		try {
			conn = this.getConnection();
			try {
				pstmt = conn.prepareStatement(query);
				int i = 1;
				pstmt.setString(i++, collection.getId().getInstitutionId());
				pstmt.setString(i++, collection.getId().getCollectionId());
				// VCID is always written as "NA"; updateCollection and deleteCollection match on
				// that same literal.
				pstmt.setString(i++, "NA"); // We don't use VC, but the values
											// are needed in the database
				pstmt.setInt(i++, collection.getId().getUniqueCollectionId());
				pstmt.setString(i++, collection.getCollectionName());

				// The description is cut to its first 1000 characters. StringUtils.length treats
				// null as 0, so a null description is stored as null.
				if (StringUtils.length(collection.getShortDescription()) > 1000) {
					pstmt.setString(i++, collection.getShortDescription()
							.substring(0, 1000));
				} else {
					pstmt.setString(i++, collection.getShortDescription());
				}
				pstmt.setString(i++, collection.getRepositoryBasePath());

				pstmt.execute();

			} finally {
				this.closeResources(pstmt);
			}
			createNewSps(collection, conn);
		} finally {
			this.closeConnection(conn);
		}

	}

	/**
	 * When the collection carries no SPS entries, the defaults are first added to the collection
	 * object itself, so the caller's object is changed. Then one row is inserted per entry in the
	 * SPS map.
	 */
	private void createNewSps(Collection collection, Connection conn)
			throws SQLException {
		PreparedStatement pstmt = null;

		// Let's make sure we have a valid SPS object
		if (collection.getSpsMap() == null || collection.getSpsMap().isEmpty()) {
			// Get the default SPS values
			List<Sps> defaultSps = getDefaultSpsList(conn);

			for (Sps sps : defaultSps) {
				collection.addSps(sps);
			}

		}

		for (Sps sps : collection.getSpsMap().values()) {

			String query = "INSERT INTO "
					+ spsTable
					+ "(SPSNUM, RESOLUTIONSIZE, MEDIATYPE,"
					+ "INSTITUTIONID, COLLECTIONID, UNIQUECOLLECTIONID, FORMAT, URL) values "
					+ "(?, ?, ?, ?, ?, ?, ?, ?)";
			try {
				pstmt = conn.prepareStatement(query);

				int i = 1;
				pstmt.setInt(i++, sps.getSpsNum());
				pstmt.setInt(i++, sps.getResolutionSize());
				pstmt.setInt(i++, sps.getMediaType());
				pstmt.setString(i++, collection.getId().getInstitutionId());
				// The collection id is bound as an int here but as a string in the other
				// statements, so it must be numeric or Integer.valueOf throws
				// NumberFormatException.
				pstmt.setInt(i++,
						Integer.valueOf(collection.getId().getCollectionId()));
				pstmt.setInt(i++, Integer.valueOf(collection.getId()
						.getUniqueCollectionId()));
				pstmt.setString(i++, sps.getFormat());

				// A null URL is stored as an empty string.
				if (sps.getUrl() == null) {
					pstmt.setString(i++, "");
				} else {
					pstmt.setString(i++, sps.getUrl());
				}

				pstmt.execute();
			} finally {
				this.closeResources(pstmt);
			}

		}

	}

	/**
	 * Replaces the SPS rows by deleting them and inserting them again on one connection. If the
	 * collection has no SPS entries, it ends up with the default SPS rows.
	 */
	public void updateSps(Collection collection) throws SQLException {
		Connection conn = null;

		try {
			conn = this.getConnection();
			deleteSps(collection, conn);

			createNewSps(collection, conn);
		} finally {
			this.closeConnection(conn);
		}

	}

	/**
	 * This method updates the Collection attributes like collectionName or
	 * shortDescription based on given ID.
	 * 
	 * @param collection
	 * @throws SQLException
	 * @return none
	 */
	public void updateCollection(Collection collection) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;

		String query = "UPDATE "
				+ collectionTable
				+ " SET "
				+ "collectionName=?, "
				+ "shortDescription=? "
				+ "WHERE UNIQUECOLLECTIONID=? AND INSTITUTIONID=? AND COLLECTIONID=? AND VCID=?";

		try {
			conn = this.getConnection();
			pstmt = conn.prepareStatement(query);

			int i = 1;
			pstmt.setString(i++, collection.getCollectionName());
			pstmt.setString(i++, collection.getShortDescription());
			pstmt.setInt(i++, collection.getId().getUniqueCollectionId());
			pstmt.setString(i++, collection.getId().getInstitutionId());
			pstmt.setString(i++, collection.getId().getCollectionId());
			pstmt.setString(i++, "NA");

			pstmt.execute();
		} finally {
			this.closeResources(pstmt);
			this.closeConnection(conn);
		}
	}

	/**
	 * This method removes the collection from data source based on given ID
	 * 
	 * @param collection
	 * @throws SQLException
	 * @return none
	 */

	public void deleteCollection(Collection collection) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt1 = null;

		String deleteCollectionSql = "DELETE FROM " + collectionTable
				+ " WHERE UNIQUECOLLECTIONID=? AND INSTITUTIONID=? AND COLLECTIONID=?"
				+ " AND VCID=?";
		try {
			conn = this.getConnection();

			int i = 1;

			try {
				pstmt1 = conn.prepareStatement(deleteCollectionSql);
				pstmt1.setInt(i++, collection.getId().getUniqueCollectionId());

				pstmt1.setString(i++, collection.getId().getInstitutionId());
				pstmt1.setString(i++, collection.getId().getCollectionId());
				pstmt1.setString(i++, "NA");

				pstmt1.execute();

			} finally {
				this.closeResources(pstmt1);
			}

			deleteSps(collection, conn);

		} finally {
			this.closeConnection(conn);
		}
	}

	/**
	 * Removes every SPS row for the collection. Failures are passed on to the caller.
	 */
	private void deleteSps(Collection collection, Connection conn)
			throws SQLException {
		PreparedStatement pstmt2 = null;
		int i = 1;

		String deleteSpsSql = "DELETE FROM " + spsTable
				+ " WHERE UNIQUECOLLECTIONID=? AND INSTITUTIONID=? AND COLLECTIONID=?";
		try {
			pstmt2 = conn.prepareStatement(deleteSpsSql);

			i = 1;
			pstmt2.setInt(i++, collection.getId().getUniqueCollectionId());
			pstmt2.setString(i++, collection.getId().getInstitutionId());
			pstmt2.setString(i++, collection.getId().getCollectionId());
			pstmt2.execute();
		} finally {
			this.closeResources(pstmt2);
		}
	}

	public void setCollectionTable(String collectionTable) {
		CollectionDao.collectionTable = collectionTable;
	}

	public void setSpsTable(String spsTable) {
		CollectionDao.spsTable = spsTable;
	}

	public String getCollectionTable() {
		return collectionTable;
	}

	public String getSpsTable() {
		return spsTable;
	}

}
