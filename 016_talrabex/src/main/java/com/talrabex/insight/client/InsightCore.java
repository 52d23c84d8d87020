/*
 * Declares what the client's central application object offers to the rest of the client: the
 * active frame and wait cursor, moving between the group and media workspaces, checks on which
 * features the connected server supports, the user's server address and credentials, user group
 * lookups, link fetching and storage, URL generation for viewed media, and program exit.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.usergroup.UserGroupShell;

import java.util.Vector;

import javax.swing.JFrame;

public interface InsightCore
{

	public JFrame getActiveFrame();

	public MediaWorkspace getMediaWorkspace();

	public boolean canEditLinks();

	public void showResourceBundleLoadFailureMessage(String insightTitle, String titleAppendix);

	public void showWaitCursor(boolean isShow);

	public void helpMenu();

	public void goToGroupWorkspace();

	public boolean serverSupportsObjectEditing();

	/**
	 * Unlike the other server checks, this one takes a smart client argument.
	 */
	public boolean serverSupportsCollectionConfiguration(InsightSmartClient smartClient);

	public boolean isUcbServer();

	public boolean serverSupportsFuzzyDates();

	public boolean serverSupportsUcbLexiconTrees();

	public boolean serverSupportsJtips();

	public void exitProgram();

	/**
	 * A second exit path, used when leaving from the splash screen.
	 */
	public void exitProgramFromSplash();

	public void repaintApplication();

	public String getUserServerAddress();

	public String getInsightUsername();

	public String getInsightPassword();

	public boolean createMediaWorkspace();

	public GroupWorkspace getGroupWorkspace();

	public void goToMediaWorkspace();

	public void uploadLocalLinks();

	/**
	 * Finds one shell by user name and code key, while the next two return all shells as an array
	 * or a raw Vector.
	 */
	public UserGroupShell getUserGroupShell(String userName, String codeKey);
	public UserGroupShell[] getUserGroupShells();
	public Vector getUserGroupShellsVector();

	/**
	 * Takes a collection key and a last-modified time, and returns a raw Vector, so callers must
	 * cast each element.
	 */
	public Vector getLinks(CollectionKey ckey, long lastModified);

	public void generateInsightUrl(MediaViewer mv);

	public void generateInsightUrl(Thumbnail tn);

	/**
	 * Saving and deleting both report their outcome as a boolean.
	 */
	public boolean saveLink(LinkData link);

	public boolean deleteLink(LinkData link);

} // end interface InsightCore
