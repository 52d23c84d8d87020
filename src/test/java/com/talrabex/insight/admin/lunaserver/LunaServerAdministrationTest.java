/*
 * Exercises a LUNA server's connector against a newly created test database: it logs in as the
 * administrator, commits a configuration value, a credential, an IP range and a user that both
 * name that credential, reads each back, and deletes the user. Two further tests open a record's
 * edit dialog on the Swing event thread, type a non-numeric value into one field and check that
 * verification refuses it. openEditDialog calls AdminTestSupport.administrator() before it builds
 * the dialog. verifyAnsweringItsWarning runs the check and keeps answering OK on any option pane
 * found in that administrator's desktop frames until the check returns.
 */
package com.talrabex.insight.admin.lunaserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.talrabex.insight.admin.AdminTestSupport;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditDialog;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.lunaserver.applicationconfiguration.LunaServerApplicationConfiguration;
import com.talrabex.insight.admin.lunaserver.credential.LunaServerCredential;
import com.talrabex.insight.admin.lunaserver.ipranges.LunaServerIPRanges;
import com.talrabex.insight.admin.lunaserver.mediacollection.LunaServerCredentialCollectionMap;
import com.talrabex.insight.admin.lunaserver.mediagroup.LunaServerMediaGroup;
import com.talrabex.insight.admin.lunaserver.user.LunaServerUser;

import java.awt.Component;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A LUNA server's settings, credentials, IP ranges and users, as its nodes commit and read them.
 */
public class LunaServerAdministrationTest
{
	/**
	 * Only the first test creates this database; the two dialog tests also pass this name to
	 * AdminTestSupport.lunaServer.
	 */
	private static final String DB = "admin_test_luna";

	/**
	 * The test fails if it runs for more than 60000 ms, for example if a login or database call
	 * hangs.
	 */
	@Test(timeout = 60000)
	public void keepsCredentialsWithTheirIpRangesAndUsers() throws Exception
	{
		AdminTestSupport.createDatabase(DB, AdminTestSupport.LUNA_SCHEMA);
		LunaServer server = AdminTestSupport.lunaServer(DB);
		// The cast gives access to the LUNA-specific calls below, such as login,
		// getMaintenanceGuid and the next-ID methods; it throws ClassCastException if the server
		// hands back another connector type.
		LunaServerConnector connector = (LunaServerConnector)server.getServerConnector();
		assertNotNull(connector.login(AdminTestSupport.ADMIN, AdminTestSupport.ADMIN_PASSWORD));

		// The value is committed as a name and value pair and then read back through its own
		// getter, so both paths must agree on the name.
		connector.commitRecord(new LunaServerApplicationConfiguration(server, "MaintenanceGuid", "guid-1"));
		assertEquals("guid-1", connector.getMaintenanceGuid());

		// The credential's ID is drawn first and committed before the range and the user, because
		// both of those carry it as their credential reference.
		int credentialID = connector.getNextValidCredentialID();
		connector.commitRecord(new LunaServerCredential(server, credentialID, "Campus", "On campus", true, true, true, false, ""));
		int rangeID = connector.getNextValidIpRangeID();
		connector.commitRecord(new LunaServerIPRanges(server, rangeID, credentialID, "Library", "Reading room",
			"10.0.0.1", "10.0.0.254", false, false));
		int userID = connector.getNextValidUserID();
		connector.commitRecord(new LunaServerUser(server, userID, credentialID, "reader", "pw", "Rae", "Reader",
			"rae@example.org", 20, 2, 0, 0, false, true, false, "1", "0"));

		assertEquals("Campus", ((LunaServerCredential)connector.getCredentialRecords().firstElement()).getName());
		assertEquals("Library", ((LunaServerIPRanges)connector.getIpRangeRecords().firstElement()).getName());
		LunaServerUser user = (LunaServerUser)connector.getUserRecords().firstElement();
		assertEquals("reader", user.getName());
		// The query's list prints as one bracketed value: with credentialID 1 the expected text is
		// "[1]". This also shows that USERS holds exactly one row and that the row points at the
		// credential.
		assertEquals("[" + credentialID + "]", AdminTestSupport.query(DB, "SELECT CredentialsID FROM USERS").toString());

		// An empty list afterwards shows that the one user committed above was removed.
		connector.deleteRecord(user);
		assertEquals(0, connector.getUserRecords().size());
	}

	@Test(timeout = 60000)
	public void aResolutionThatIsNoNumberIsRefusedBeforeTheMapIsSaved() throws Exception
	{
		// Index 3 of the edit component is taken to be the resolution field; if the form's
		// component order changes, the cast or the test's meaning breaks.
		EditComponent edit = openEditDialog(new LunaServerCredentialCollectionMap(AdminTestSupport.lunaServer(DB), 1, "1", 5, 4,
			"Campus", "Maps", false));
		((JTextField)edit.getComponent(3)).setText("high");
		assertFalse(verifyAnsweringItsWarning(edit));
	}

	@Test(timeout = 60000)
	public void anOwnerIdThatIsNoNumberIsRefusedBeforeTheMediaGroupIsSaved() throws Exception
	{
		// Index 1 is taken to be the owner ID field of the media group form.
		EditComponent edit = openEditDialog(new LunaServerMediaGroup(AdminTestSupport.lunaServer(DB), 1, 7, "Maps", "", "", 0,
			false, "maps"));
		((JTextField)edit.getComponent(1)).setText("seven");
		assertFalse(verifyAnsweringItsWarning(edit));
	}

	/** Opens the record's edit dialog in the administrator's desktop, as its node's edit command does. */
	private static EditComponent openEditDialog(final EditableDataObject record) throws Exception
	{
		AdminTestSupport.administrator();
		// The reference carries the dialog out of the Runnable, because locals captured by an
		// anonymous class must be final.
		final AtomicReference<EditDialog> dialog = new AtomicReference<EditDialog>();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				dialog.set(new EditDialog(null, true, record));
				dialog.get().show();
			}
		});
		// This is read on the test thread once invokeAndWait has returned, so the dialog has been
		// built and shown.
		return dialog.get().getEditComponent();
	}

	/** Checks the form as the dialog's save button does, answering the warning it may show. */
	private static boolean verifyAnsweringItsWarning(final EditComponent edit) throws Exception
	{
		// The value stays null until verify has finished, which makes it the loop's done flag.
		final AtomicReference<Boolean> verified = new AtomicReference<Boolean>();
		// invokeLater is used rather than invokeAndWait, so the test thread is not held while
		// verify runs and can go on to answer any warning it shows.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				verified.set(Boolean.valueOf(edit.verify()));
			}
		});
		// The loop polls every 100 ms and, on each pass, answers every option pane it finds. The
		// test's timeout bounds the loop if verify never returns.
		while (verified.get() == null)
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					for (JInternalFrame frame : InsightAdministrator.getInsightAdministrator().getDesktop().getAllFrames())
					{
						for (Component pane : frame.getContentPane().getComponents())
						{
							// Setting an option pane's value is what a click on its OK button
							// does, and that is how the pane's waiting caller receives the answer.
							if (pane instanceof JOptionPane) ((JOptionPane)pane).setValue(Integer.valueOf(JOptionPane.OK_OPTION));
						}
					}
				}
			});
			Thread.sleep(100);
		}
		return verified.get().booleanValue();
	}
}
