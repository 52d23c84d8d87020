/*
 * Writes a collection's field rows through the helpers of JdbcCollectionDao, so saving drops the
 * old rows, deduplicates by field id and uses the same table naming.
 */
package com.selmevia.insight.core.dao.jdbc;

import com.selmevia.insight.core.dao.MediaFieldDao;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;

import java.util.List;

/**
 * The media fields of the published collections, in the field table of JdbcCollectionDao.
 */
public class JdbcMediaFieldDao extends JdbcCollectionDao implements MediaFieldDao {

	public synchronized void saveMediaFields(List<MediaField> mediaFields, MediaCollection mc) {
		saveFields(mc.getId(), mediaFields);
	}

	/**
	 * Leaves the collection row alone; only the field rows for its id are deleted.
	 */
	public synchronized void deleteMediaFields(MediaCollection mc) {
		jdbcTemplate.update("DELETE FROM " + table(MediaField.class) + " WHERE COLLECTION_ID = ?", mc.getId());
	}
}
