package com.selmevia.inscribe.dao;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Base of the inscribe DAOs: hands out JDBC connections and closes statements, result sets and
 * connections. The data source is shared by every DAO; it is set once (Spring sets it on a
 * BaseDao bean before the DAO singletons are created). Without one, the JDBC settings are read
 * from the classpath file inscribe-jdbc.properties (driver, url, user, password).
 */
public class BaseDao {

	private static final Logger logger = Logger.getLogger(BaseDao.class);

	/**
	 * Static, so the data source set on one DAO serves every DAO.
	 */
	private static DataSource dataSource = null;

	private static Properties jdbcProperties = null;

	public void setDataSource(DataSource dataSource) {
		BaseDao.dataSource = dataSource;
	}

	public Connection getConnection() throws SQLException {
		if (dataSource != null) {
			return dataSource.getConnection();
		}
		Properties props = getJdbcProperties();
		return DriverManager.getConnection(props.getProperty("url"), props.getProperty("user"),
				props.getProperty("password"));
	}

	/**
	 * Synchronized so the file is read once; only a successful read is cached, so a failure is
	 * retried on the next call.
	 */
	private static synchronized Properties getJdbcProperties() throws SQLException {
		if (jdbcProperties == null) {
			Properties props = new Properties();
			InputStream in = BaseDao.class.getResourceAsStream("/inscribe-jdbc.properties");
			if (in == null) {
				throw new SQLException("No data source set and no inscribe-jdbc.properties on the classpath");
			}
			try {
				props.load(in);
				in.close();
				// The driver class is loaded only when named; drivers that register themselves
				// need no entry.
				if (props.getProperty("driver") != null) {
					Class.forName(props.getProperty("driver"));
				}
			} catch (Exception e) {
				throw new SQLException("Could not read inscribe-jdbc.properties", e);
			}
			jdbcProperties = props;
		}
		return jdbcProperties;
	}

	/**
	 * Close errors are logged, not thrown, so they cannot hide an exception already in flight.
	 */
	public void closeConnection(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				logger.error("Error while closing the connection", e);
			}
		}
	}

	public void closeResources(PreparedStatement pstmt) {
		closeResources(pstmt, null);
	}

	public void closeResources(PreparedStatement pstmt, ResultSet rs) {
		// The result set is closed before its statement.
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				logger.error("Error while closing the result set", e);
			}
		}
		if (pstmt != null) {
			try {
				pstmt.close();
			} catch (SQLException e) {
				logger.error("Error while closing the statement", e);
			}
		}
	}
}
