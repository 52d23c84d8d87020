package com.talrabex.insight.client.groupworkspace;

import static org.junit.Assert.assertEquals;

import com.talrabex.insight.client.ClientTestSupport;
import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.Insight;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The group workspace's Help command opens the collection's help page in the browser
 * (InsightHelper.launchBrowser; on Linux through xdg-open, here through a stand-in opener named
 * by the system property insight.browser that writes down what it was given).
 */
public class HelpTest
{
	@After
	public void forgetOpener()
	{
		// Cleared after each test so that later tests do not launch the script.
		System.clearProperty("insight.browser");
	}

	@Test
	public void helpOpensTheCollectionsHelpPageInTheBrowser() throws Exception
	{
		Insight insight = ClientTestSupport.start();
		File folder = Files.createTempDirectory("insight-browser").toFile();
		final File opened = new File(folder, "opened.txt");
		File opener = new File(folder, "browser.sh");
		// printf '%s' writes the first argument with no newline added; the exact equality checked
		// below depends on that.
		Files.write(opener.toPath(), ("#!/bin/sh\nprintf '%s' \"$1\" > '" + opened.getPath() + "'\n").getBytes(StandardCharsets.UTF_8));
		// Without execute permission the launch fails and the wait below runs out.
		opener.setExecutable(true);
		System.setProperty("insight.browser", opener.getPath());
		// the collection's help page (IRCOLLECTIONCONFIGURATIONINFO.HelpGroup)
		CollectionConfiguration.HELP_GROUP = "http://127.0.0.1:" + ClientTestSupport.MEDIA_PORT + "/help/insight/index.html";

		SwingUtilities.invokeAndWait(() -> insight.getGroupWorkspace().getGroupWorkspaceMenu().respondToAction(GroupWorkspaceMenu.CMD_HELP));

		// The browser runs in a process of its own, so the file is waited for instead of being
		// read right after respondToAction.
		ClientTestSupport.waitFor("the browser to be started", () -> opened.length() > 0);
		assertEquals(CollectionConfiguration.HELP_GROUP, new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8));
	}
}
