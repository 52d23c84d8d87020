/*
 * Seeds one publish log row that has a creation time but no modification time, then runs
 * PublishLogService.main in-process. The check is that the row's modified time now equals its
 * creation time. Only the database side of the shared test server is prepared; the web app is not
 * started.
 */
package com.selmevia.inscribe.service;

import static org.junit.Assert.assertEquals;

import com.selmevia.orion.editor.EditorTestServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * PublishLogService's main back-fills the modification time of publish log entries that have none.
 */
public class PublishLogServiceTest {

	@Test
	public void mainBackFillsMissingModificationTimes() throws Exception {
		EditorTestServer.database();
		try (Connection c = EditorTestServer.connect(); Statement st = c.createStatement()) {
			st.executeUpdate("INSERT INTO LL_PUBLISHER_LOG (USERID, ENTITYID, LUNACOLLECTIONID, CREATIONTIME, STATUS, ACTION)"
					+ " VALUES (5, 'test~1~1~7', 'test~1~1', '2024-03-01 10:00:00', 'NEW', 'ADD')");

			// The only argument is the classpath path of the DAO context that main loads.
			PublishLogService.main(new String[] { "orion/inscribe-dao.xml" });

			ResultSet rs = st.executeQuery("SELECT MODIFIEDTIME FROM LL_PUBLISHER_LOG WHERE ENTITYID = 'test~1~1~7'");
			rs.next();
			assertEquals("2024-03-01 10:00:00", rs.getString(1));
		}
	}
}
