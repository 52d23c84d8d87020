package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.MultiGroupInformation;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightSmartClient;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.Vector;

/**
 * EditMenuHandler handles the thumbnail-editing commands of the
 * GroupWorkspaceMenu: copy, cut, paste and delete thumbnails in the active
 * window, and copy the link of a selected thumbnail.
 * <p>
 * These commands act on the set of selected thumbnails in the active window.
 * Copied thumbnails are kept in the clipboard (the static variable in
 * <code>Insight</code>) as DraggableThumbnail objects.
 *
 * @see GroupViewer
 * @see GroupWorkspaceMenu
 * @see DraggableThumbnail
 */

public class EditMenuHandler implements MenuHandler{

	public static final String CMD_EDIT_COPY = "edit-copy";
	public static final String CMD_EDIT_CUT = "edit-cut";
	public static final String CMD_EDIT_DELETE = "edit-delete";
	public static final String CMD_EDIT_PASTE = "edit-paste";
	public static final String CMD_COPY_LINK = "copy-link";

	protected GroupWorkspaceMenu gMenu;

	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("EditMenuHandler: " + s, level);
	}


	/**
	 * Constructs a new EditMenuHandler for the specified GroupWorkspaceMenu.
	 *
	 * @param parentGroupMenu	The parent GroupWorkspaceMenu that owns this
	 *							handler.  This class needs a reference to the
	 *							GroupWorkspaceMenu in order to manipulate the
	 *							edit buttons and to get a reference to the
	 *							GroupWorkspace.
	 */
	public EditMenuHandler(GroupWorkspaceMenu parentGroupMenu)
	{
		gMenu = parentGroupMenu;
	}


	/**
	 * Handles commands sent to this handler.  This method is the core of the
	 * EditMenuHandler class, interpreting each command and calling the
	 * appropriate method to execute the behavior it requests.  If it is
	 * unable to perform the command, it returns false, allowing the
	 * GroupWorkspaceMenu to pass the command to other handlers.
	 *
	 * @param command	The command to be executed.
	 *
	 * @return			true if the command was understood and handled, false
	 * 					if the MenuHandler didn't know how to perform the
	 *					requested command
	 */
	public boolean handleCommand(String command)
	{
		debugOut("Received command: " + command);
		boolean successfullyHandled = true;
		if (command.equals(CMD_EDIT_COPY))
		{
			editCopy();
		}
		else if (command.equals(CMD_EDIT_CUT))
		{
			editCut();
		}
		else if (command.equals(CMD_EDIT_PASTE))
		{
			editPaste();
		}
		else if (command.equals(CMD_EDIT_DELETE))
		{
			editDelete();
		}
		else if (command.equals(CMD_COPY_LINK))
		{
			copyLink();
		}
		else
		{
			successfullyHandled = false;
		}
		return successfullyHandled;
	}


	/**
	 * Called when this menu handler is deactivated to take whatever steps are
	 * needed to "clean up".  This class does not need to do anything in such
	 * a case.
	 */
	public void handlerDeactivated()
	{
	}

	/**
	 * Copies the currently selected <code>GroupThumbnail</code> objects into
	 * the Insight clipboard, as <code>DraggableThumbnail</code> objects.  Also
	 * enables/disables the paste button in the menu, unless the window is
	 * read-only.
	 */
	protected void editCopy()
	{
		// The clipboard is emptied even when there is no active window, so a copy with nothing to
		// copy leaves it empty.
		Insight.clipboard.removeAllElements();
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
		if (gw != null){
			Vector select = gw.getSelectionVector();

			for(int i=0; i <select.size(); i++){
				GroupThumbnail thisThumbnail = (GroupThumbnail)select.elementAt(i);
				Insight.clipboard.addElement(new DraggableThumbnail(thisThumbnail));
			}
			// For read-only windows the paste button is left as it is; otherwise it tracks whether
			// anything was copied.
			if(!gw.isReadOnly())
				gMenu.getEditPasteButton().setEnabled(!Insight.clipboard.isEmpty());
		}
	}


	/**
	 * Cuts the currently-selected <code>GroupThumbnail</code> objects by
	 * copying them into the clipboard and then deleting them from the
	 * active GroupWindow.
	 */
	protected void editCut()
	{
		// Copying must come before deleting, because the deletion empties the selection the copy
		// reads.
		editCopy();
		editDelete();
	}


	/**
	  * Deletes the currently selected group thumbnails from the active window and
	  * removes their images from their groups, then updates the window's state.
	  */
	protected void editDelete()
	{
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

		if(gw != null && !gw.isReadOnly())
		{
			GroupViewer gv = gw.getGroupViewer();
			Vector select = gw.getSelectionVector();
			boolean changed = false;
			boolean audioRemoved = false;
			boolean videoRemoved = false;
			boolean qtvrRemoved = false;
			boolean mviRemoved = false;
			boolean mpdRemoved = false;
			boolean miscRemoved = false;

			CollectionKeyDistributor distributor = new CollectionKeyDistributor();

			// each deletion removes the thumbnail from the selection, so always take the first one
			for (int i = 0, n = select.size(); i < n; ++i)
			{
				GroupThumbnail thisThumbnail = (GroupThumbnail)select.firstElement();

				// Multiview thumbnails are deleted through the workspace and are not added to the
				// distributor, so they take no part in the server removal below.
				if(InsightConstants.MULTI_VIEWS_ENABLED && thisThumbnail.isMultiview())
				{
					gMenu.getGroupWorkspace().deleteMultiviewImage(thisThumbnail, false);
					mviRemoved = true;
					changed = true;
				}
				else
				{
					distributor.addCollectionKey(thisThumbnail);
					gv.removeThumbnail(thisThumbnail);

					// once a media type has been found to be removed, it stays flagged
					if(!audioRemoved) audioRemoved = (thisThumbnail.getMediaType() == ImageFile.MEDIA_TYPE_AUDIO);
					if(!videoRemoved) videoRemoved = (thisThumbnail.getMediaType() == ImageFile.MEDIA_TYPE_VIDEO);
					if(!qtvrRemoved) qtvrRemoved = (thisThumbnail.getMediaType() == ImageFile.MEDIA_TYPE_QTVR);
					if(!mpdRemoved) mpdRemoved = (thisThumbnail.isMultipage());
					if(!miscRemoved) miscRemoved = (thisThumbnail.getMediaType() == ImageFile.MEDIA_TYPE_MISC);

					changed = true;
				}
			}

			if (changed)
			{
				Vector groupInfos = new Vector();
				InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
				Vector distribution = distributor.getDistribution();
				for (int i = 0; i < distribution.size(); i++)
				{
					Vector thumbsToDelete = (Vector)distribution.elementAt(i);
					Vector imageIDs = new Vector();
					GroupThumbnail gt = null;
					int groupID = -1;
					// All thumbnails in one distribution entry are taken to share a group; only
					// the last groupID and thumbnail are passed on.
					for (int j = 0; j < thumbsToDelete.size(); j++)
					{
						gt = (GroupThumbnail)thumbsToDelete.elementAt(j);
						groupID = gt.getGroupID();
						imageIDs.addElement(new Long(gt.getImageID()));
					}
					if (!imageIDs.isEmpty())
					{
						isc.removeImages(groupID, imageIDs, gt);
						// use the last gt to get the group info for the cache
						groupInfos.addElement(gt.getGroupInfo());
					}
				}
				// One client is shared by every group's removal and closed once all are done.
				isc.closeConnections();

				// remove the thumbnail cache if possible
				if (!groupInfos.isEmpty())
				{
					MultiGroupInformation.removeThumbnailCaches(groupInfos);
				}

				// Each flag tells the window to refresh its media-type state for the removed
				// kinds.
				if (audioRemoved)
					gw.containsAudio(true);

				if (videoRemoved)
					gw.containsVideo(true);

				if (qtvrRemoved)
					gw.containsQtvr(true);

				if (mviRemoved)
					gw.hasMultiviewImages(true);

				if(mpdRemoved) {
					gw.hasMultipageDocuments(true);
				}

				if(miscRemoved) {
					gw.containsMisc(true);
				}

				gw.getMultiGroupInfo().clearThumbnailDistributions();
				gw.setChanges(true);
				gw.updateStatus();
			}
			// Re-activating the window refreshes its state after the delete, and this also runs
			// when nothing was removed.
			gMenu.getGroupWindowManager().setActiveWindow(gw);
		}
	}  // editDelete


	/**
	 * Called when the "paste" button is pressed.  Tells the active
	 * GroupWindow's GroupViewer to paste the thumbnails.
	 */
	protected void editPaste()
	{
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
		// Pasting needs a non-empty clipboard and a writable active window; otherwise nothing
		// happens.
		if(!Insight.clipboard.isEmpty() && (gw != null) && !gw.isReadOnly())
		{
			GroupViewer gv = gw.getGroupViewer();
			gv.pasteThumbnails(Insight.clipboard);
		}
	}

	/**
	Copy the URL of the currently selected <code>GroupThumbnail</code> object
	into the system clipboard.
	*/
	protected void copyLink()
	{
		debugOut("copyLink()");
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

		// We should only do something if we can obtain a valid group window
		// reference
		if((gw != null))
		{
			Vector select = gw.getSelectionVector();

			// Only a single selected thumbnail can be linked
			if (select != null && select.size() == 1)
			{
				GroupThumbnail thisThumbnail = (GroupThumbnail)select.elementAt(0);
				String urlStr = getURL(thisThumbnail);

				debugOut("copyLink(): urlStr: " + urlStr);

				// If we didn't wind up with an URL, then we shouldn't try to copy it
				if(urlStr != null)
				{
					// The system clipboard is used here, not the Insight thumbnail clipboard used
					// by copy and paste.
					Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
					StringSelection contents = new StringSelection(urlStr);
					cb.setContents(contents, null);
				}
			}
		}
	}

	/** This gets the image thumbnail URL for any image media thumbnail within the GroupWindow.
	 *
	 *	@param	thumbnail	the GroupThumbnail to get the image thumbnail URL for
	 */
	private String getImageThumbnailURL(GroupThumbnail thumbnail)
	{
		debugOut("getImageThumbnailURL(...)");

		String urlStr = null;

		ImageFile thumbFile = null;

		// Create ISC for client, passing the thumbnail info to use as the active CollectionInfo
		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, thumbnail);

		// only do this if the connections are usable
		if (isc.areConnectionsGood())
		{
			thumbFile = isc.getImageFile(thumbnail.getImageID(), thumbnail, 0);
		}

		isc.closeConnections();

		// This is the thumbnail URL
		if (thumbFile != null) urlStr = thumbFile.URL;

		debugOut("getImageThumbnailURL(...): urlStr: " + urlStr);

		return urlStr;
	}

	private String getNonImageMediaSourceFileURL(GroupThumbnail thumbnail)
	{
		debugOut("getNonImageMediaSourceFileURL(...)");

		String urlStr = null;

		long imageID = thumbnail.getImageID();

		// Create ISC for client, passing the thumbnail info to use as the active CollectionInfo
		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, thumbnail);

		// getURLs is expected to return at least 25 entries; index 24 is the last one read below.
		Object [] data = isc.getURLs(imageID, thumbnail);

		isc.closeConnections();

		String imageURLs [] = new String [9];

		// every third entry of the returned data is a URL
		for (int dataIndex = 0; dataIndex < imageURLs.length; dataIndex++)
		{
			imageURLs[dataIndex] = (String)data[dataIndex * 3];
		}

		// This is the URL to the media source file
		urlStr = imageURLs[2];

		debugOut("getNonImageMediaSourceFileURL(...): urlStr: " + urlStr);

		return urlStr;
	}

	/** This gets the proper URL for a given thumbnail. If the media type is image,
	 *	this gets the URL for the thumbnail. If it's other media, this gets the
	 *	URL for the media source file.
	 *
	 *	@param	thumbnail	the GroupThumbnail to get the URL for
	 */
	private String getURL(GroupThumbnail thumbnail)
	{
		debugOut("getURL(...): ");

		String urlStr = null;

		int mediaType = thumbnail.getMediaType();

		// Media type 1 is treated as image; every other value takes the source-file path.
		if (mediaType == ImageFile.MEDIA_TYPE_IMAGE)
		{
			urlStr = getImageThumbnailURL(thumbnail);
		}
		else
		{
			urlStr = getNonImageMediaSourceFileURL(thumbnail);
		}

		debugOut("getURL(...): urlStr: " + urlStr);

		return urlStr;
	}
}
