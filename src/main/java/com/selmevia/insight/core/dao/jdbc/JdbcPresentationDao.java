package com.selmevia.insight.core.dao.jdbc;

import com.selmevia.insight.core.domain.SlideMedia;

/**
 * The media shown on the slides of the presentations.
 */
public class JdbcPresentationDao extends JdbcBaseDao {

	/**
	 * Takes every media of the collection off the slides.
	 */
	public void purgeCollectionSlideMedia(String lunaCollectionId) {
		// Only the slide media rows of the collection go.
		jdbcTemplate.update("DELETE FROM " + table(SlideMedia.class) + " WHERE COLLECTION_ID = ?", lunaCollectionId);
	}
}
