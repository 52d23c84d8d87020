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
 * An implementation of menu handler to handle edit menu commands.
 */
public class EditMenuHandler
	implements MenuHandler
{
	//////  Constants  //////

	/** Action command to cut selected Thumbnails this EditMenuHandler handles. */
	public static final String CMD_EDIT_CUT = "edit-cut";

	/** Action command to copy selected Thumbnails this EditMenuHandler handles. */
	public static final String CMD_EDIT_COPY = "edit-copy";

	/** Action command to paste Thumbnails into this EditMenuHandler handles. */
	public static final String CMD_EDIT_PASTE = "edit-paste";

	/** Action command to delete selected Thumbnails this EditMenuHandler handles. */
	public static final String CMD_EDIT_DELETE = "edit-delete";

	/** Action command to copy the link of the selected Thumbnail this EditMenuHandler handles. */
	public static final String CMD_COPY_LINK = "copy-link";

	////// Fields //////

	protected GroupWorkspaceMenu gMenu;

	//////  Constructors  //////

	/** Create a new EditMenuHandler. */
	public EditMenuHandler(GroupWorkspaceMenu gMenu)
	{
		this.gMenu = gMenu;
	}

	//////  Interface Methods  //////

	/** MenuHandler method to handle Menu selections. */
	public boolean handleCommand(String command)
	{
		debugOut("Received command: " + command);

		if (command.equals(CMD_EDIT_COPY))
		{
			editCopy();
			return true;
		}
		else if (command.equals(CMD_EDIT_CUT))
		{
			editCut();
			return true;
		}
		else if (command.equals(CMD_EDIT_PASTE))
		{
			editPaste();
			return true;
		}
		else if (command.equals(CMD_EDIT_DELETE))
		{
			editDelete();
			return true;
		}
		else if (command.equals(CMD_COPY_LINK))
		{
			copyLink();
			return true;
		}

		// False means the command is none of the five handled here.
		return false;
	}

	/**
	 * Handle deselection of this MenuHandler, since no changes are necessary, does nothing.
	 */
	public void handlerDeactivated()
	{
	}

	//////  Instance Methods  //////

	/** Copies the selected Thumbnails to the clipboard. */
	protected void editCopy()
	{
		// The clipboard is emptied even when no window is active, so a copy then leaves it empty.
		Insight.clipboard.removeAllElements();

		GroupWindow gWindow = gMenu.getGroupWindowManager().getActiveWindow();

		if (gWindow != null)
		{
			Vector selections = gWindow.getSelectionVector();

			for (int i = 0; i < selections.size(); i++)
			{
				GroupThumbnail gThumb = (GroupThumbnail) selections.elementAt(i);
				Insight.clipboard.addElement(new DraggableThumbnail(gThumb));
			}

			// The paste button is only updated for a writable window. A read-only window leaves it
			// as it was.
			if (!gWindow.isReadOnly())
			{
				// Pasting is possible whenever something was copied
				gMenu.getEditPasteButton().setEnabled(!Insight.clipboard.isEmpty());
			}
		}
	}

	/** Cuts the selected Thumbnails removing them and adding them to the clipboard. */
	protected void editCut()
	{
		// Copy must run before delete, because deleting drops the thumbnails from the selection
		// that the copy reads.
		editCopy();
		editDelete();
	}

	/** Deletes the selected thumbnails. */
	protected void editDelete()
	{
		GroupWindow gWindow = gMenu.getGroupWindowManager().getActiveWindow();

		if (gWindow != null && !gWindow.isReadOnly())
		{
			GroupViewer gViewer = gWindow.getGroupViewer();
			Vector selections = gWindow.getSelectionVector();
			boolean remove = false;
			Vector imageIDs;
			GroupThumbnail selection = null;
			int groupID = -1;
			boolean hasAudio = false;
			boolean hasVideo = false;
			boolean hasQtvr = false;
			boolean hasMultiviews = false;
			boolean hasMultipageDocuments = false;
			boolean hasMiscMedia = false;
			Vector groupInfos = new Vector();
			CollectionKeyDistributor ckd = new CollectionKeyDistributor();

			// Removing a thumbnail drops it from the selection, so always take the first one
			for (int i = 0, n = selections.size(); i < n; i++)
			{
				selection = (GroupThumbnail) selections.firstElement();

				// Multiview thumbnails are deleted through the workspace and never added to the
				// key distributor, so the server removal below covers only the other thumbnails.
				if (InsightConstants.MULTI_VIEWS_ENABLED && selection.isMultiview())
				{
					gMenu.getGroupWorkspace().deleteMultiviewImage(selection, false);

					hasMultiviews = true;
					remove = true;
				}
				else
				{
					ckd.addCollectionKey(selection);

					gViewer.removeThumbnail(selection);

					if (!hasAudio)
					{
						// Each flag stays true once set. Media types 2, 3, 4 and 5 set hasAudio,
						// hasVideo, hasQtvr and hasMiscMedia.
						hasAudio = (selection.getMediaType() == 2);
					}

					if (!hasVideo)
					{
						hasVideo = (selection.getMediaType() == 3);
					}

					if (!hasQtvr)
					{
						hasQtvr = (selection.getMediaType() == 4);
					}

					if (!hasMultipageDocuments)
					{
						hasMultipageDocuments = selection.isMultipage();
					}

					if (!hasMiscMedia)
					{
						hasMiscMedia = (selection.getMediaType() == 5);
					}

					remove = true;
				}
			}

			// This is true whenever the selection held at least one thumbnail. An empty selection
			// skips every server call and status update.
			if (remove)
			{
				InsightSmartClient client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
				Vector images = ckd.getDistribution();

				for (int i = 0; i < images.size(); i++)
				{
					Vector imageList = (Vector) images.elementAt(i);

					imageIDs = new Vector();
					selection = null;
					groupID = -1;

					for (int j = 0; j < imageList.size(); j++)
					{
						selection = (GroupThumbnail) imageList.elementAt(j);
						// The group ID and thumbnail passed to removeImages come from the last
						// element of each list.
						groupID = selection.getGroupID();
						imageIDs.addElement(new Long(selection.getImageID()));
					}

					// Only collection groups that actually hold images are removed
					if (!imageIDs.isEmpty())
					{
						client.removeImages(groupID, imageIDs, selection);
						groupInfos.addElement(selection.getGroupInfo());
					}

				}

				// One client serves every list and is closed once, after all removals.
				client.closeConnections();

				if (!groupInfos.isEmpty())
				{
					MultiGroupInformation.removeThumbnailCaches(groupInfos);
				}

				if (hasAudio)
				{
					gWindow.containsAudio(true);
				}

				if (hasVideo)
				{
					gWindow.containsVideo(true);
				}

				if (hasQtvr)
				{
					gWindow.containsQtvr(true);
				}

				if (hasMultiviews)
				{
					gWindow.hasMultiviewImages(true);
				}

				if (hasMultipageDocuments)
				{
					gWindow.hasMultipageDocuments(true);
				}

				if (hasMiscMedia)
				{
					gWindow.containsMisc(true);
				}

				gWindow.getMultiGroupInfo().clearThumbnailDistributions();
				gWindow.setChanges(true);
				gWindow.updateStatus();
			}

			// This runs even when nothing was removed, re-activating the same window.
			gMenu.getGroupWindowManager().setActiveWindow(gWindow);
		}
	}

	/** Pastes Thumbnails on the clipboard into the selected GroupWindow. */
	protected void editPaste()
	{
		GroupWindow gWindow = gMenu.getGroupWindowManager().getActiveWindow();

		if (!Insight.clipboard.isEmpty() && gWindow != null && !gWindow.isReadOnly())
		{
			GroupViewer gViewer = gWindow.getGroupViewer();

			gViewer.pasteThumbnails(Insight.clipboard);
		}
	}

	/**
	 * Copies the URL of the single selected thumbnail to the system clipboard.
	 */
	protected void copyLink()
	{
		debugOut("copyLink()");
		String urlStr = null;
		GroupWindow gWindow = gMenu.getGroupWindowManager().getActiveWindow();

		if (gWindow != null)
		{
			Vector groupThumbnails = gWindow.getSelectionVector();

            // Only a selection of exactly one thumbnail is copied. No selection or several
            // selected thumbnails do nothing.
            if(groupThumbnails != null && groupThumbnails.size() == 1)//use the first thumbnail
            {
			    urlStr = getURL( (GroupThumbnail) groupThumbnails.elementAt(0));
			    debugOut("copyLink(): urlStr: " + urlStr);

			    // A null URL leaves the system clipboard unchanged.
			    if(urlStr != null)
			    {
				    Clipboard systemBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
				    StringSelection stringSelection = new StringSelection( urlStr);
				    systemBoard.setContents(stringSelection, null);
			    }
            }
		}
	} //copyLink

	private String getImageThumbnailURL(GroupThumbnail aThumb)
	{
	 	debugOut("getImageThumbnailURL(...)");
		String urlStr = null;
		ImageFile image = null;
		InsightSmartClient client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, aThumb);

		if (client.areConnectionsGood())
		{
			image = client.getImageFile(aThumb.getImageID(), aThumb, 0);
		}

		// Connections are closed even when they were not good. The image then stays null and null
		// is returned.
		client.closeConnections();
		if(image != null) urlStr =  image.URL;
	 	debugOut("getImageThumbnailURL(...): urlStr: " + urlStr);

		return urlStr;
	}

	/**
	 * Returns the source file URL of a non-image thumbnail.
	 */
	private String getNonImageMediaSourceFileURL(GroupThumbnail aThumb)
	{
	 	debugOut("getNonImageMediaSourceFileURL(...)");
		String urlStr = null;

		// get source file urls for aThumb
		long imageKey = aThumb.getImageID();
		InsightSmartClient smartClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, aThumb);
		Object[] urls = smartClient.getURLs(imageKey, aThumb);
		smartClient.closeConnections();

		// every third entry of the result is a url
		String[] urlsLabels = new String[9];

		for (int i = 0; i < urlsLabels.length; i++)
		{
			urlsLabels[i] = (String) urls[i * 3];
		}

		urlStr = urlsLabels[2];
	 	debugOut("getNonImageMediaSourceFileURL(...): urlStr: " + urlStr);

		return urlStr;
	}

	/**
	 * Returns the URL to copy for the given thumbnail.
	 */
	private String getURL(GroupThumbnail aThumb)
	{
	 	debugOut("getURL(...): ");
		String urlStr = null;

		// media type 1 is an image
		if(aThumb.getMediaType() == 1)
		{
			urlStr = getImageThumbnailURL(aThumb);
		}
		else
		{
			// Any media type other than 1 takes the source file route.
			urlStr = getNonImageMediaSourceFileURL(aThumb);
		}

	 	debugOut("getURL(...): urlStr: " + urlStr);
		return urlStr;
	}

	//////  Utility Methods  //////

	public static void debugOut(String aMsg)
	{
		debugOut(aMsg, 2);
	}

	public static void debugOut(String aMsg, int aLevel)
	{
		Debug.debugOut("EditMenuHandler: " + aMsg, aLevel);
	}

}
