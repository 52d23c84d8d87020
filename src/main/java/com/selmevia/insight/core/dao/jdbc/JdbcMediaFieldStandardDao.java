/*
 * Looks up one metadata standard by name with a case-insensitive match.
 */
package com.selmevia.insight.core.dao.jdbc;

import com.selmevia.insight.core.domain.MediaFieldStandard;

import java.util.List;
import java.util.Map;

/**
 * The metadata standards.
 */
public class JdbcMediaFieldStandardDao extends JdbcBaseDao {

	/**
	 * The standard of the name (any case), null when there is none.
	 */
	public MediaFieldStandard getMediaFieldStandard(String name) {
		// UPPER on both sides lets "abc" find a row stored as "ABC".
		List<Map<String, Object>> rows = jdbcTemplate.queryForList("SELECT STANDARD_ID, STANDARD_NAME FROM "
				+ table(MediaFieldStandard.class) + " WHERE UPPER(STANDARD_NAME) = UPPER(?)", name);
		if (rows.isEmpty()) {
			return null;
		}
		MediaFieldStandard standard = new MediaFieldStandard();
		// Casting through Number accepts whatever numeric type the driver returns for the id. If
		// several names match, the first row is used, and with no ORDER BY which row that is is
		// not fixed.
		standard.setStandardId(((Number) rows.get(0).get("STANDARD_ID")).intValue());
		standard.setStandardName((String) rows.get(0).get("STANDARD_NAME"));
		return standard;
	}
}
