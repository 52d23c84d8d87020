package com.selmevia.insight.core.dao.jdbc;

import com.selmevia.insight.core.domain.MediaFieldRelation;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The mappings of collection fields to the fields of metadata standards.
 */
public class JdbcMediaFieldRelationDao extends JdbcBaseDao {

	/**
	 * Replaces the relations of every source (collection) the list names by those in the list.
	 */
	public synchronized void updateOrSaveMediaFieldRelations(List<MediaFieldRelation> relations) {
		if (relations == null) {
			return;
		}
		// Each distinct source is cleared once, before any insert. Sources not in the list are
		// untouched, and an empty list changes nothing.
		Set<String> sources = new LinkedHashSet<String>();
		for (MediaFieldRelation r : relations) {
			sources.add(r.getSourceStandardId());
		}
		for (String source : sources) {
			jdbcTemplate.update("DELETE FROM " + table(MediaFieldRelation.class) + " WHERE SOURCE_STANDARD_ID = ?", source);
		}
		// Every relation is inserted as given, duplicates included.
		for (MediaFieldRelation r : relations) {
			jdbcTemplate.update("INSERT INTO " + table(MediaFieldRelation.class)
					+ " (SOURCE_STANDARD_ID, SOURCE_FIELD_NAME, DEST_STANDARD_ID, DEST_FIELD_NAME) VALUES (?, ?, ?, ?)",
					r.getSourceStandardId(), r.getSourceFieldName(), r.getDestStandardId(), r.getDestFieldName());
		}
	}
}
