package com.zerog.ia.customcode.installpanels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Before;
import org.junit.Test;

public class DBFileProcessorTest
{
	private static final String DRIVER = "org.mariadb.jdbc.Driver";
	private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
	private static final String URL = SERVER + "installer_test";
	private static final String SCRIPTS = "com/zerog/ia/customcode/installpanels/";

	@Before
	public void createDatabase() throws Exception
	{
		// This connects without naming a database because installer_test may not exist yet.
		// Dropping it first gives each test an empty database.
		try (Connection con = DriverManager.getConnection(SERVER, "insight", "insight"); Statement st = con.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS installer_test");
			st.execute("CREATE DATABASE installer_test");
		}
	}

	/**
	 * Each row becomes "first|second;", for example "O'Brien|/opt/Insight;" for one row. Columns
	 * past the second are not read.
	 */
	private static String rows() throws Exception
	{
		StringBuilder sb = new StringBuilder();
		try (Connection con = DriverManager.getConnection(URL, "insight", "insight"); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT * FROM accounts")) {
			while (rs.next()) sb.append(rs.getString(1)).append('|').append(rs.getString(2)).append(';');
		}
		return sb.toString();
	}

	private static DBFileProcessor panel(String script, CustomCodePanelProxy ccpp, DatabaseProgressPanel dbpp)
	{
		// The apostrophe in O'Brien checks that a quote inside a substituted value is still stored
		// as plain text.
		ccpp.setVariable("VREPLACE_LIST", "ADMIN_NAME,INSTALL_DIR");
		ccpp.setVariable("ADMIN_NAME", "O'Brien");
		ccpp.setVariable("INSTALL_DIR", "/opt/Insight");
		return new DBFileProcessor(DRIVER, URL, "insight", "insight", SCRIPTS + script, "1", dbpp, ccpp);
	}

	/** The panel's "Run Script" runs the script with the listed variables put in, keeps the log and lets the installer go on. */
	@Test
	public void panelRunsScriptWithVariables() throws Exception
	{
		CustomCodePanelProxy ccpp = new CustomCodePanelProxy();
		DatabaseProgressPanel dbpp = new DatabaseProgressPanel();
		// A null event is passed, so the handler must not read its event.
		panel("accounts.sql", ccpp, dbpp).actionPerformed(null);
		assertEquals("O'Brien|/opt/Insight;", rows());
		assertTrue(dbpp.isContinue());
		String log = ccpp.substitute("$DB_LOG$");
		assertTrue(log, log.contains("-- Insight admin accounts") && log.contains("SQL Executed Successfully"));
		assertFalse(log, log.contains("dropping"));
	}

	/** A failing statement ends the file: the statements after it do not run and the installer may not go on. */
	@Test
	public void panelStopsAtFailingStatement() throws Exception
	{
		CustomCodePanelProxy ccpp = new CustomCodePanelProxy();
		DatabaseProgressPanel dbpp = new DatabaseProgressPanel();
		panel("failing.sql", ccpp, dbpp).actionPerformed(null);
		// The query only works if accounts exists, so the table was made before the failing
		// statement, yet no row was stored.
		assertEquals("", rows());
		assertFalse(dbpp.isContinue());
		String log = ccpp.substitute("$DB_LOG$");
		assertTrue(log, log.contains("no_such_table") && !log.contains("SQL Executed Successfully"));
	}

	/** From the command line a missing script file is skipped and the next one in the list still runs. */
	@Test
	public void mainSkipsMissingScript() throws Exception
	{
		DBFileProcessor.main(new String[] { DRIVER, URL, "insight", "insight", "no/such/script.sql;" + SCRIPTS + "accounts.sql", "1" });
		// Without the panel no variables are set, so the placeholders are stored as written.
		assertEquals("$ADMIN_NAME$|$INSTALL_DIR$;", rows());
	}

	/** A comment line inside a statement that spans several lines is left out of the statement. */
	@Test
	public void panelSkipsCommentInsideStatement() throws Exception
	{
		CustomCodePanelProxy ccpp = new CustomCodePanelProxy();
		DatabaseProgressPanel dbpp = new DatabaseProgressPanel();
		panel("commented.sql", ccpp, dbpp).actionPerformed(null);
		assertEquals("O'Brien|/opt/Insight;", rows());
		assertTrue(dbpp.isContinue());
	}
}
