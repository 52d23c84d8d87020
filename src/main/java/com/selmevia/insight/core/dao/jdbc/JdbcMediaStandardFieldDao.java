/*
 * Lists the fields of one metadata standard by its id.
 */
package com.selmevia.insight.core.dao.jdbc;

import com.selmevia.insight.core.domain.MediaStandardField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The fields of the metadata standards.
 */
public class JdbcMediaStandardFieldDao extends JdbcBaseDao {

	/**
	 * Returns an empty list, not null, when the standard has no fields or does not exist; fields
	 * come in name order.
	 */
	public List<MediaStandardField> getAllMediaStandardFields(int standardId) {
		List<MediaStandardField> fields = new ArrayList<MediaStandardField>();
		for (Map<String, Object> row : jdbcTemplate.queryForList("SELECT STANDARD_ID, STANDARD_FIELD_NAME FROM "
				+ table(MediaStandardField.class) + " WHERE STANDARD_ID = ? ORDER BY STANDARD_FIELD_NAME", standardId)) {
			MediaStandardField f = new MediaStandardField();
			// Casting through Number turns whatever numeric type the driver returns for the id
			// into an int.
			f.setStandardId(((Number) row.get("STANDARD_ID")).intValue());
			f.setStandardFieldName((String) row.get("STANDARD_FIELD_NAME"));
			fields.add(f);
		}
		return fields;
	}
}
