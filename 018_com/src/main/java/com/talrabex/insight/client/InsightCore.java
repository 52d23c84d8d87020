/*
 * Declares the contract the main application object fulfils; InsightConstants keeps the live
 * instance in its static main field, so client classes call these methods through that field
 * rather than holding their own references. It groups window access (active frame, wait cursor,
 * repaint), navigation between the group and media workspaces, login credentials and server
 * address, checks of which features the connected server supports, user-group and link storage,
 * and collection-management settings.
 */
package com.talrabex.insight.client;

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

import java.util.Vector;

import javax.swing.JFrame;

public interface InsightCore
{
    /**
     * Overloaded with the Thumbnail version below, so a link can be built from an open viewer or
     * from a thumbnail.
     */
    public void generateInsightUrl(MediaViewer viewer);
    
	public InsightUserManager getInsightLoginManager();

	public JFrame getActiveFrame();

	public MediaWorkspace getMediaWorkspace();

    public boolean canEditLinks();

    public void showResourceBundleLoadFailureMessage(String filename, String locale);

	public void showWaitCursor(boolean waitCursor);

    public void helpMenu();

    public void goToGroupWorkspace();

    public boolean launchCollection(TrinityCollectionInfo tci);

    public boolean serverSupportsObjectEditing();

    /**
     * The only server check that takes a client argument; the other checks take none.
     */
    public boolean serverSupportsCollectionConfiguration(InsightSmartClient smartClient);

    public boolean isUcbServer();

    public boolean serverSupportsFuzzyDates();

    public boolean serverSupportsUcbLexiconTrees();

    public boolean serverSupportsJtips();

    public void exitProgram();

    public void exitProgramFromSplash();

    public void repaintApplication();

    public String getUserServerAddress();

	public String getInsightUsername();

	public String getInsightPassword();

	public boolean createMediaWorkspace();

    public GroupWorkspace getGroupWorkspace();

	public void goToMediaWorkspace();

    public void uploadLocalLinks();

    public UserGroupShell getUserGroupShell(String groupFilepath, String username);

    public UserGroupShell[] getUserGroupShells();

    /**
     * Raw Vector, so callers must cast its elements.
     */
    public Vector getUserGroupShellsVector();

    /**
     * Links are looked up by both the collection key and the object id within that collection.
     */
    public Vector getLinks(CollectionKey collectionKey, long wisdomObjectId);

	public void generateInsightUrl(Thumbnail thumbnail);

	public boolean saveLink(LinkData data);

    public boolean deleteLink(LinkData data);

    public CollectionManagementSettings getCollectionManagementSettings();

    public void saveCollectionManagementSettings();
    
}
