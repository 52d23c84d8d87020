/*
 * Sets up a client base for running without a user interface. The constructor replaces the shared
 * static InsightConstants.main with an anonymous LunaClientBase, then points its collection
 * management settings at a local directory. Almost every stub method returns null or false, or
 * does nothing. The exceptions are getInsightUsername, which returns USERNAME, and
 * getCollectionManagementSettings, which lazily builds one in-memory settings object kept in a
 * static field. The session, record and utility service getters are inherited unchanged from the
 * parent factory.
 */
package com.talrabex.insight.sdk.service.local;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.LunaClientBase;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.collectionmanagement.CollectionManagementSettings;
import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.usergroup.UserGroupShell;

import java.io.File;
import java.util.Vector;

import javax.swing.JFrame;

/**
* A local services factory that installs a minimal stub client base, with in-memory
* collection management settings, so client code can run without a user interface.
*/

public class LunaServicesFactoryLocalImplClientSkeleton extends LunaServicesFactoryLocalImpl
{
	/**
	 * Each construction overwrites InsightConstants.main, so the most recently built skeleton is
	 * the one client code sees. The static settings object survives across instances, but its
	 * directory is reset every time.
	 */
	public LunaServicesFactoryLocalImplClientSkeleton()
	{
		// Install a stub client base that reports no user interface and no server features
        InsightConstants.main = new LunaClientBase()
        {
            public InsightUserManager getInsightLoginManager()     { return null; }
            public JFrame getActiveFrame()                         { return null; }
            public MediaWorkspace getMediaWorkspace()              { return null; }
            public boolean canEditLinks()                          { return false; }
            public void showResourceBundleLoadFailureMessage(String s1, String s2) {}
            public void showWaitCursor(boolean waitCursorOn)       {}
            public void helpMenu()                                 {}
            public void goToGroupWorkspace()                       {}
            public boolean launchCollection(TrinityCollectionInfo ti)  { return false; }
            public boolean serverSupportsObjectEditing()           { return false; }
            public boolean serverSupportsCollectionConfiguration(InsightSmartClient client) { return false; }
            public boolean isUcbServer()                           { return false; }
            public boolean serverSupportsFuzzyDates()              { return false; }
            public boolean serverSupportsUcbLexiconTrees()         { return false; }
            public boolean serverSupportsJtips()              { return false; }
            public void exitProgram()                       {}
            public void exitProgramFromSplash()             {}
            public void repaintApplication()                {}
            public String getUserServerAddress()            { return null; }
            // The constructor passes this value as the first argument to
            // setCollectionManagementDirectory, which the in-memory settings ignore.
            public String getInsightUsername()              { return USERNAME; }
            public String getInsightPassword()              { return null; }
            public boolean createMediaWorkspace()           { return false; }
            public GroupWorkspace getGroupWorkspace()            { return null; }
            public void goToMediaWorkspace()                {}
            public void uploadLocalLinks()                  {}
            public UserGroupShell getUserGroupShell(String a1, String a2) { return null; }
            public UserGroupShell[] getUserGroupShells()    { return null; }
            public Vector getUserGroupShellsVector()        { return null; }
            public Vector getLinks(CollectionKey clickedKey, long clickedId)   { return null; }
            public void generateInsightUrl(MediaViewer mv)  {}
            public void generateInsightUrl(Thumbnail t)     {}
            public boolean saveLink(LinkData ld)            { return false; }
            public boolean deleteLink(LinkData ld)          { return false; }
            public CollectionManagementSettings getCollectionManagementSettings()
            {
				// The settings object is created on the first call only; later calls, from any
				// instance, get the same object back.
				if (STUDIO_SETTINGS == null)
				{
					STUDIO_SETTINGS = new CollectionManagementSettings()
					{
						String collectionManagementDirectory;
						// The first argument is ignored, so only one directory is stored for all
						// users. For example, set("Luna SDK", "/work/derivates") followed by
						// get("other") returns "/work/derivates".
						public void setCollectionManagementDirectory(String val1, String val2)
						{
							collectionManagementDirectory  = val2;
						}
						public String getCollectionManagementDirectory(String val)
						{
							// Returns null until a directory has been set.
							return collectionManagementDirectory;
						}
					};
				}
				return STUDIO_SETTINGS;
			}
            // Saving does nothing, so the directory lives only in memory for the life of the JVM.
            public void saveCollectionManagementSettings()  {}
        };
        
        CollectionManagementSettings cms = InsightConstants.main.getCollectionManagementSettings();
        // The stub above never returns null, so with this client base the branch is always taken.
        if (cms != null)
        {
			// The relative path is resolved against the current working directory; a process
			// started in /home/app stores /home/app/derivates. The directory itself is not created
			// here.
			cms.setCollectionManagementDirectory(InsightConstants.main.getInsightUsername(), new File("derivates").getAbsolutePath());
		}
	}
	/**
	 * Shared by every skeleton instance and thread, and filled lazily by the stub's settings
	 * getter.
	 */
	private static CollectionManagementSettings STUDIO_SETTINGS = null;
    public static final String USERNAME = "Luna SDK";
}
