/*
 * Checks window layouts through the workspace's menu commands. A Person editor and the inbox are
 * opened, saved as a layout and closed, and loading the layout must bring both back. A second case
 * saves a default layout directly through WindowPrefsManager and checks that removing it stops it
 * being the default. All tests share the one Inscribe instance, so windows opened here are closed
 * again before the test ends.
 */
package com.talrabex.insight.inscribe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.inscribe.inbox.MedeInboxWindow;

import java.io.File;

import javax.swing.ListModel;

import org.junit.BeforeClass;
import org.junit.Test;

/** Saving the open windows as a named layout and loading it again. */
public class WindowPrefsManagerTest
{
	@BeforeClass
	public static void open() throws Exception
	{
		InscribeTestSupport.start();
	}

	/**
	 * The command's WindowPrefsWindow holds the panel as its first content component; if no such
	 * window opens, this throws.
	 */
	static WindowPrefsPanel panel(String command) throws Exception
	{
		WindowPrefsWindow window = InscribeTestSupport.command(command, WindowPrefsWindow.class);
		return (WindowPrefsPanel)window.getContentPane().getComponent(0);
	}

	/**
	 * Returns the first inbox window on the desktop, or null once it has been closed.
	 */
	static MedeInboxWindow inbox()
	{
		for (Object window : ((MedeDesktopPane)InscribeTestSupport.workspace.getDesktop()).getMedeWindows())
		{
			if (window instanceof MedeInboxWindow) return (MedeInboxWindow)window;
		}
		return null;
	}

	@Test
	public void savesTheOpenWindowsAsALayoutAndReopensThem() throws Exception
	{
		// Opens the Person editor that later steps find by its type name.
		InscribeTestSupport.command("command-new-editor-window-2", MedeWindow.class);
		InscribeTestSupport.command("command-inbox", MedeInboxWindow.class);
		WindowPrefsPanel save = panel("command-save-window-prefs");
		InscribeTestSupport.onEdt(() -> save.save("Cataloguing", false));
		// The layouts file existing shows that the save reached disk.
		assertTrue(new File(WindowPrefsManager.WINDOW_PREF_FILENAME).exists());

		InscribeTestSupport.close(InscribeTestSupport.editor("Person"));
		InscribeTestSupport.close(inbox());
		// Confirms the close took effect, so a Person editor found after loading can only have
		// come from the layout.
		assertNull(InscribeTestSupport.editor("Person"));

		WindowPrefsPanel load = panel("command-load-window-prefs");
		// The layout is found by name because this test does not fix the list's order;
		// layoutSelected then opens that layout's windows.
		InscribeTestSupport.onEdt(() -> {
			ListModel layouts = load.windowLayoutList.getModel();
			for (int i = 0; i < layouts.getSize(); i++)
			{
				if (((WindowLayout)layouts.getElementAt(i)).getName().equals("Cataloguing")) load.windowLayoutList.setSelectedIndex(i);
			}
			load.layoutSelected();
		});
		assertNotNull(InscribeTestSupport.editor("Person"));
		assertNotNull(inbox());
		InscribeTestSupport.close(InscribeTestSupport.editor("Person"));
		InscribeTestSupport.close(inbox());
	}

	@Test
	public void aRemovedDefaultLayoutIsNoLongerTheDefault() throws Exception
	{
		WindowPrefsManager manager = WindowPrefsManager.getInstance();
		// The true flag makes Morning the default, which the next assertion relies on.
		InscribeTestSupport.onEdt(() -> manager.saveWindowLayout(InscribeTestSupport.workspace, "Morning", true));
		WindowLayout morning = manager.getWindowLayout("Morning");
		assertSame(morning, manager.getDefaultWindowLayout());

		assertTrue(manager.removeWindowLayout(morning));
		// Uses assertNotSame rather than assertNull: after removal the default may be another
		// layout or none, but never the removed one.
		assertNotSame(morning, manager.getDefaultWindowLayout());
	}
}
