package com.selmevia.insight.core.dao.jdbc;

import com.selmevia.insight.core.domain.MediaGroup;

/**
 * The media of the groups (featured groups) of the collections.
 */
public class JdbcMediaGroupsDao extends JdbcBaseDao {

	/**
	 * Takes every media of the collection out of the groups.
	 */
	public void purgeCollectionMedia(String lunaCollectionId) {
		// Only the group rows of the collection go. The collection itself stays.
		jdbcTemplate.update("DELETE FROM " + table(MediaGroup.class) + " WHERE COLLECTION_ID = ?", lunaCollectionId);
	}
}
