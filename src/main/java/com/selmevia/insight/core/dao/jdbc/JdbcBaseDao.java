package com.selmevia.insight.core.dao.jdbc;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Base of the JDBC DAOs of the Insight core: the data source, the table of each domain class
 * (set by the tableNames map, simple class name to table; else LUNA_ and the class name in upper
 * case) and helpers running SQL.
 */
public abstract class JdbcBaseDao implements InitializingBean {

	protected final Log log = LogFactory.getLog(getClass());

	protected DataSource dataSource = null;
	protected JdbcTemplate jdbcTemplate = null;
	protected Map<String, String> tableNames = new HashMap<String, String>();

	/**
	 * The table a domain class is stored in.
	 */
	public static class MetadataBean {
		protected String tableName;

		public MetadataBean(String tableName) {
			this.tableName = tableName;
		}

		public String getTableName() {
			return tableName;
		}
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		// The template is rebuilt whenever the data source is set. The query helpers need this
		// setter to have run first.
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setTableNames(Map<String, String> tableNames) {
		// Entries are merged into the map, never replaced as a whole, so a later call only
		// overrides the names it carries.
		this.tableNames.putAll(tableNames);
	}

	/**
	 * Spring calls this after all setters have run, so initialize sees the data source and the
	 * table names.
	 */
	public void afterPropertiesSet() {
		initialize();
	}

	/**
	 * Runs once the data source is set; subclasses load what they keep in memory.
	 */
	protected void initialize() {
	}

	protected MetadataBean getMetadataBean(Class<?> domainClass) {
		String name = tableNames.get(domainClass.getSimpleName());
		if (name == null) {
			// An underscore goes between a lower-case letter and the upper-case letter after it:
			// MediaBatchElement gives LUNA_MEDIA_BATCH_ELEMENT. A run of capitals is not split, so
			// URLMap gives LUNA_URLMAP.
			name = "LUNA_" + domainClass.getSimpleName().replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase();
		}
		return new MetadataBean(name);
	}

	protected String table(Class<?> domainClass) {
		return getMetadataBean(domainClass).getTableName();
	}

	/**
	 * The rows the query gives, each a map of column name (any case) to value.
	 */
	protected Object constructObject(String query) {
		return jdbcTemplate.queryForList(query);
	}

	protected int doUpdateOrSimpleInsert(String sql) {
		return jdbcTemplate.update(sql);
	}

	/**
	 * The value as an SQL string literal (NULL for null).
	 */
	protected String convertInput(String value) {
		if (value == null) {
			return "NULL";
		}
		// Backslashes and single quotes are doubled inside the quotes: O'Brien gives 'O''Brien',
		// and a\b gives 'a\\b'.
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}
}
