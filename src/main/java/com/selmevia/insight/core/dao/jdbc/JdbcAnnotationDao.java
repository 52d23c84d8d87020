package com.selmevia.insight.core.dao.jdbc;

import com.selmevia.insight.core.domain.Annotation;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/**
 * The annotations on the media, keyed by the media id
 * (institutionId~collectionId~uniqueCollectionId~objectId~mediaId).
 */
public class JdbcAnnotationDao extends JdbcBaseDao {

	protected static final String COLUMNS = "ID, MEDIA_ID, X_POS, Y_POS, WIDTH, HEIGHT, TEXT";

	/**
	 * The annotations of the media at the position (width and height 0 match any size).
	 */
	public List<Annotation> getAnnotations(String mediaId, int width, int height, int xPos, int yPos) {
		// The arguments follow the placeholders in order: mediaId, xPos, yPos, then width twice
		// and height twice. Each size is bound once for the "= 0" test and once for the match.
		return jdbcTemplate.query("SELECT " + COLUMNS + " FROM " + table(Annotation.class)
				+ " WHERE MEDIA_ID = ? AND X_POS = ? AND Y_POS = ? AND (? = 0 OR WIDTH = ?) AND (? = 0 OR HEIGHT = ?) ORDER BY ID",
				new RowMapper<Annotation>() {
					public Annotation mapRow(ResultSet rs, int rowNum) throws SQLException {
						Annotation a = new Annotation();
						a.setId(rs.getInt("ID"));
						a.setMediaId(rs.getString("MEDIA_ID"));
						a.setXPos(rs.getInt("X_POS"));
						a.setYPos(rs.getInt("Y_POS"));
						a.setWidth(rs.getInt("WIDTH"));
						a.setHeight(rs.getInt("HEIGHT"));
						a.setText(rs.getString("TEXT"));
						return a;
					}
				}, mediaId, xPos, yPos, width, width, height, height);
	}

	/**
	 * Saves the annotation: replaces the one of its id, or adds it when its id is 0.
	 */
	public synchronized void saveAnnotation(Annotation a) {
		// An existing annotation is replaced by delete then insert, so the row keeps its id. The
		// method is synchronized so two saves of one id in this instance don't interleave.
		if (a.getId() > 0) {
			jdbcTemplate.update("DELETE FROM " + table(Annotation.class) + " WHERE ID = ?", a.getId());
			jdbcTemplate.update("INSERT INTO " + table(Annotation.class) + " (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?)",
					a.getId(), a.getMediaId(), a.getXPos(), a.getYPos(), a.getWidth(), a.getHeight(), a.getText());
		} else {
			// ID is left out so that the database assigns it.
			jdbcTemplate.update("INSERT INTO " + table(Annotation.class) + " (MEDIA_ID, X_POS, Y_POS, WIDTH, HEIGHT, TEXT) VALUES (?, ?, ?, ?, ?, ?)",
					a.getMediaId(), a.getXPos(), a.getYPos(), a.getWidth(), a.getHeight(), a.getText());
		}
	}

	/**
	 * Deletes the annotations of every media of the collection.
	 */
	public void purgeCollectionAnnotation(String lunaCollectionId) {
		// The trailing "~" limits the match to ids of this collection. With "abc~%", ids of a
		// collection named "abc1" do not match.
		jdbcTemplate.update("DELETE FROM " + table(Annotation.class) + " WHERE MEDIA_ID LIKE ?", lunaCollectionId + "~%");
	}
}
