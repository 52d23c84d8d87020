package com.selmevia.insight.core.dao.jdbc;

import com.selmevia.insight.core.domain.MediaFieldRelation;

/**
 * The collections distributed to this library (saved with their fields, or purged).
 */
public class JdbcContentDistributionDao extends JdbcCollectionDao {

	/**
	 * Deletes the collection, its fields and its field relations.
	 */
	public synchronized void purgeCollection(String lunaCollectionId) {
		// Relations are keyed by the collection id as their source. They are removed before the
		// collection and its fields.
		jdbcTemplate.update("DELETE FROM " + table(MediaFieldRelation.class) + " WHERE SOURCE_STANDARD_ID = ?", lunaCollectionId);
		purge(lunaCollectionId);
	}
}
