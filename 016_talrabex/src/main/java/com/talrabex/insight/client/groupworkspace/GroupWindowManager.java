/*
 * Keeps the group windows of a workspace in one ordered Vector, lays them out side by side and
 * tracks which one is active. Each open method builds an InsightSmartClient, fetches group
 * information with it and closes its connections; most of them then pass that information to
 * addGroupWindow with a position, which inserts the window, lays out, fills it and makes it
 * active. Search criteria stored by deliverSearchToNextGroup are used up by the next window added
 * there. Caption and sort fields follow the active window unless a flag selects the configured
 * defaults, and minimise and restore act on every window at once.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.GroupAttributes;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.MultiGroupInformation;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.VirtualCollectionInfo;

import java.awt.Insets;
import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

public class GroupWindowManager extends JPanel
{
/**
 * Both overloads prefix messages with the manager's tag; the one-argument form logs at
 * Debug.MEDIUM.
 */
public static void debugOut(String toOut) { debugOut(toOut, Debug.MEDIUM); }//debugOut

public static void debugOut(String toOut, int dl) { Debug.debugOut("GWindowManager: " + toOut, dl); }//debugOut

/**
 * Order matters: doLayout places every window but the last from the right edge leftward, and the
 * last one fills what remains.
 */
protected Vector groupWindows            = new Vector();
protected GroupWorkspace parent;
protected GroupWindow activeWindow;
protected GroupWindow savingWindow;
/**
 * Set back to null once handed to a window in addGroupWindow, so a stored search reaches only one
 * window.
 */
protected List deliveryCriteria          = null;// used to store criteria of searches that are being delivered to new GroupWindows
protected boolean windowsMinimized       = false;
/**
 * When true, getCaptionFields and getSortFields use the configured defaults; addGroupWindow sets
 * it back to false.
 */
protected boolean ignoreActiveWindowFields = false;
/**
 * Static, so the counter is shared by every manager and only grows: the first new group gets 1,
 * the next 2.
 */
protected static int newGroupNumber		 = 1;// used in creating default new group names
protected GroupAttributes saveAttributes = null;

public GroupWindowManager(GroupWorkspace parentObject)
{
	// No layout manager; positions come only from the overridden doLayout.
	super(null);
	setOpaque(false);
	parent           = parentObject;
}//end GroupWindowManager()

public GroupWindow getActiveWindow() { return activeWindow; }//getActiveWindow

public void setSavingWindow(GroupWindow saving) {savingWindow = saving;}//setSavingWindow

public GroupWindow getSavingWindow() { return savingWindow; }//getSavingWindow

public void setSaveAttributes(GroupAttributes ga) {saveAttributes = ga;}//setSaveAttributes

public GroupAttributes getSaveAttributes() { return saveAttributes; }//getSaveAttributes

/**
 * Does nothing for a window not held here; otherwise that window becomes active and every other
 * one is marked inactive.
 */
public void setActiveWindow(GroupWindow gw)
{
	if (groupWindows.contains(gw))
	{
		activeWindow = gw;
		gw.setActive(true);

		for (int i = 0; i < groupWindows.size(); i++)
		{
			GroupWindow aGroupWindow = (GroupWindow)groupWindows.elementAt(i);
			if (aGroupWindow != gw)
				aGroupWindow.setActive(false);
		}//end for... unset all the other windows
	}//end if...
}// end setActiveWindow()

public void setIgnoreActiveWindowFields(boolean ignore) { ignoreActiveWindowFields = ignore; }//setIgnoreActiveWindowFields

/**
 * Starts empty; copies the active window's data fields when allowed, else the configured thumbnail
 * fields if any. Cloning keeps the overwrite below from changing those source arrays.
 */
public FieldMapping[] getCaptionFields()
{
	FieldMapping[] captionFields = new FieldMapping[0];

	if (!ignoreActiveWindowFields && getActiveWindow() != null)
		captionFields = getActiveWindow().getDataFields().clone();
	else if (InsightUtilities.isNonEmpty(CollectionConfiguration.THUMBNAIL_DATA_FIELDS))
		captionFields = CollectionConfiguration.THUMBNAIL_DATA_FIELDS.clone();

	// The last slot is replaced by the collection name field, not appended, so a three-field
	// caption stays three entries long.
	if (CollectionConfiguration.FORCE_COLLECTION_NAME && InsightUtilities.isNonEmpty(captionFields))
		captionFields[captionFields.length - 1] = parent.getCollectionNameFM();

	return captionFields;
}//end getCaptionFields

public FieldMapping[] getSortFields()
{
	// Uses the active window's sort fields as a copy; the default array below is returned as is.
	if (!ignoreActiveWindowFields && getActiveWindow() != null)
		return getActiveWindow().getSortFields().clone();

	return CollectionConfiguration.DEFAULT_SORT_FIELDS;
}//end getSortFields()

/**
 * Tests equality with the limit; the add methods themselves check size < MAXIMUM_WINDOWS.
 */
public boolean isFull() { return (groupWindows.size() == CollectionConfiguration.MAXIMUM_WINDOWS); }//end isFull()

public boolean areWindowsMinimized() { return windowsMinimized; }//areWindowsMinimized()

public int getWindowCount() { return groupWindows.size(); }//end getWindowCount()

public Vector getGroupWindows() {return groupWindows;}//getGroupWindows

/**
 * Returns the first window whose group information marks it as the collection group, or null.
 */
public GroupWindow getCollectionGroupWindow()
{
	for (int i = 0; i < groupWindows.size(); i++)
	{
		GroupWindow gw = (GroupWindow)groupWindows.elementAt(i);
		if (gw != null && gw.getMultiGroupInfo() != null
		    && gw.getMultiGroupInfo().isCollectionGroup())
			return gw;
	}

	return null;
}//end getCollectionGroupWindow()

/**
 * A match needs the name, ignoring case, and the same read-only flag; each window's name and flag
 * are logged while searching.
 */
public GroupWindow getGroupWindow(String groupName, boolean isReadOnly)
{
	for (int i = 0; i < groupWindows.size(); i++)
	{
		GroupWindow gw = (GroupWindow)groupWindows.elementAt(i);
		debugOut("gw.getGroupName(): " + gw.getGroupName());
		debugOut("gw.isReadOnly(): " + gw.isReadOnly());
		if (gw.getGroupName().equalsIgnoreCase(groupName) && (gw.isReadOnly() == isReadOnly))
			return gw;
	}//end for... loop through windows
	return null;
}// end getGroupWindow()

/**
 * The last '.grp', in any case, and all after it are cut before comparing, so 'Trip.GRP' matches a
 * window named 'trip'. Read-only state is not checked, so the first name match wins.
 */
public GroupWindow getGroupWindow(String groupName)
{
	int index = groupName.toLowerCase().lastIndexOf(".grp");
	if (index >= 0)
		groupName = groupName.substring(0, index);

	for (int i = 0; i < groupWindows.size(); i++)
	{
		GroupWindow gw = (GroupWindow)groupWindows.elementAt(i);
		debugOut("gw.getGroupName(): " + gw.getGroupName());
		if (groupName.equalsIgnoreCase(gw.getGroupName()))
			return gw;
	}

	return null;
}//end getGroupWindow

/**
 * Windows match only when group type, read-only flag and all six string attributes compare equal
 * through compareStrings; windows without attributes are skipped, and a null argument gives null.
 */
public GroupWindow getGroupWindow(GroupAttributes ga)
{
	if (ga != null)
	{
		for (int i = 0; i < groupWindows.size(); i++)
		{
			GroupWindow gw = (GroupWindow)groupWindows.get(i);
			GroupAttributes otherGa = gw.getGroupAttributes();

			if (otherGa != null)
			{
				// first check non-string attributes
				if (ga.getGroupType() == otherGa.getGroupType()
				    && ga.isReadOnly() == otherGa.isReadOnly())
					// now check string attributes
					if (InsightUtilities.compareStrings(ga.getUserGroupName(), otherGa.getUserGroupName()) == 0
					    && InsightUtilities.compareStrings(ga.getUserGroupCodeKey(), otherGa.getUserGroupCodeKey()) == 0
					    && InsightUtilities.compareStrings(ga.getFileName(), otherGa.getFileName()) == 0
					    && InsightUtilities.compareStrings(ga.getFilePath(), otherGa.getFilePath()) == 0
					    && InsightUtilities.compareStrings(ga.getCollectionName(), otherGa.getCollectionName()) == 0
					    && InsightUtilities.compareStrings(ga.toKeyString(), otherGa.toKeyString()) == 0)
						return gw;
			}
		}
	}

	return null;
}//end getGroupWindow

/**
 * Tests the point against each window's viewer area: the window's origin moved by the viewer's
 * position inside it, sized as the viewer. Edges count as inside, and the first window in list
 * order wins.
 */
public GroupViewer getGroupViewerAtPoint(int x, int y)
{
	for (int i = 0; i < groupWindows.size(); i++)
	{
		GroupWindow gw = (GroupWindow)groupWindows.elementAt(i);
		Rectangle bounds = gw.getBounds();
		GroupViewer gv = gw.getGroupViewer();
		bounds.x += gv.getX();
		bounds.y += gv.getY();
		bounds.width = gv.getWidth();
		bounds.height = gv.getHeight();
		if ((x >= bounds.x) && (y >= bounds.y) && (x <= bounds.x + bounds.width) && (y <= bounds.y + bounds.height))
			return gv;
	}
	return null; // none found
}// end getGroupViewerAtPoint

/**
 * Only while minimised does this give an area: this panel's bounds with the height cut by 19 plus
 * the inter-window spacing. Otherwise a zero-size rectangle at this panel's origin is returned.
 */
public Rectangle getAvailableWindowArea()
{
	if (areWindowsMinimized())
	{
		Rectangle windowArea = getBounds();
		windowArea.height = getHeight() - 19 - CollectionConfiguration.INTERWINDOW_SPACING;
		return windowArea;
	}//end if ... minimized...

	return new Rectangle(getX(), getY(), 0, 0);
}//end getAvailableWindowArea

public int getModifiedWindowCount()
{
	int modifiedCount = 0;

	for (int i = 0; i < groupWindows.size(); i++)
	{
		GroupWindow gw = (GroupWindow)groupWindows.elementAt(i);

		if (gw.isModified())
			modifiedCount++;
	}//end for...
	return modifiedCount;
}//end getModifiedWindowCount

/**
 * Returns the first modified window in list order, or null when none is modified.
 */
public GroupWindow getFirstModifiedWindow()
{
	GroupWindow gw = null;

	for (int i = 0; i < groupWindows.size(); i++)
	{
		GroupWindow thisGroup = (GroupWindow)groupWindows.elementAt(i);
		if (thisGroup.isModified())
		{
			 gw = thisGroup;
			 break;
		}// end if (isModified)
	}//end for...
	return gw;
}//end getFirstModifiedWindow

/**
 * Creates an empty group and names it from the resource string plus the running number, such as
 * 'New Group 3'. Unlike addGroupWindow it appends, does not populate the window or use delivery
 * criteria, skips activateMenus and passes true as the last constructor argument.
 */
public void newGroupWindow()
{
	if (groupWindows.size() < CollectionConfiguration.MAXIMUM_WINDOWS)
	{
		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
		MultiGroupInformation multiGI = new MultiGroupInformation(isc.newGroup(), false);
		multiGI.groupName = InsightResourceBundleManager.getInstance().getResourceString("T_NEW_GROUP_UC", null, null, "New Group") + " " + newGroupNumber++;
		isc.closeConnections();

		if (multiGI != null)
		{
			GroupWindow newGroupWindow = new GroupWindow(this, parent, multiGI, false, true);
			groupWindows.addElement(newGroupWindow);
			add(newGroupWindow);
			doLayout();

			setActiveWindow(newGroupWindow);
		}// end if multiGI...
	}// end if can add another window
}// end newGroupWindow()

public void deliverSearchToNextGroup(List searchCriteria) { deliveryCriteria = searchCriteria; }//end deliverSearchToNextGroup()

/**
 * Asks any existing collection window to close through its close-button handler, then opens a new
 * one.
 */
public GroupWindow reloadCollectionGroupWindow()
{
	GroupWindow collectionGrp = getCollectionGroupWindow();
	if (collectionGrp != null)
		collectionGrp.closeButtonPressed();

	return addCollectionGroupWindow();
}//end reloadCollectionGroupWindow()

/**
 * Opens the selected collections' initial groups and inserts their window at index 0, which
 * doLayout places rightmost. Returns null when full or when no group information comes back.
 */
public GroupWindow addCollectionGroupWindow()
{
	GroupWindow newGroupWindow = null;

	if (groupWindows.size() < CollectionConfiguration.MAXIMUM_WINDOWS)
	{
		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
		Vector groupInfos = isc.openInitialGroups();

		MultiGroupInformation multiGroupInfo = new MultiGroupInformation(groupInfos, true, true);
		isc.closeConnections();

		newGroupWindow = addGroupWindow(multiGroupInfo, true, 0);
	}// end if can add another window

	return newGroupWindow;
}//end addCollectionGroupWindow()

/**
 * Virtual collections open through openVirtualGroup, which takes no VC id; others through
 * openGroup with vcGroupVCID. Both start at offset 0, and the window is appended.
 */
public GroupWindow addGroupWindow(String groupName, TrinityCollectionInfo info,
                                  String vcGroupVCID, boolean readOnly)
{
	GroupWindow newGroupWindow = null;

	if (groupWindows.size() < CollectionConfiguration.MAXIMUM_WINDOWS)
	{
		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

		Vector infos = null;
		if (info instanceof VirtualCollectionInfo)
			infos = isc.openVirtualGroup(groupName, info, 0, readOnly);
		else
			infos = isc.openGroup(groupName, info, vcGroupVCID, 0, readOnly);

		MultiGroupInformation multiGroupInfo = new MultiGroupInformation(infos, readOnly);
		isc.closeConnections();

		newGroupWindow = addGroupWindow(multiGroupInfo, readOnly);
	}// end if can add another window

	return newGroupWindow;
}//end addGroupWindow(String, TrinityCollectionInfo, String, boolean)

public GroupWindow addGroupWindow(MultiGroupInformation multiGroupInfo, boolean readOnly)
{
	// by default, don't insert newly created groups at the front
	return addGroupWindow(multiGroupInfo, readOnly, -1);
}//end addGroupWindow

/**
 * A negative position appends; otherwise the window is inserted there and later windows shift. The
 * result is null when full or when the information holds no groups, yet activateMenus runs every
 * time, and the active window is deactivated before the group check.
 */
public GroupWindow addGroupWindow(MultiGroupInformation multiGroupInfo, boolean readOnly, int position)
{
	GroupWindow newGroupWindow = null;

	if (groupWindows.size() < CollectionConfiguration.MAXIMUM_WINDOWS)
	{
		debugOut("Adding Group Window for " + multiGroupInfo.groupName);

		if (activeWindow != null)
			activeWindow.setActive(false);

		if (multiGroupInfo.getGroupInfos() != null
		    && multiGroupInfo.getGroupInfos().size() > 0)
		{
			newGroupWindow = new GroupWindow(this, parent, multiGroupInfo, readOnly, false);
			if (position < 0)
				groupWindows.add(newGroupWindow);
			else
				groupWindows.add(position, newGroupWindow);
			add(newGroupWindow);
			doLayout();
			// Pending criteria take the place of populateGroup and are cleared so only this window
			// gets them.
			if (deliveryCriteria != null)
			{
				newGroupWindow.setCriteria(deliveryCriteria);
				deliveryCriteria = null;
			}// end if delivery criteria...
			else
				newGroupWindow.populateGroup();
			setActiveWindow(newGroupWindow);

			// Cleared so caption and sort fields follow the new active window.
			setIgnoreActiveWindowFields(false);

			repaint();
		}// end if multigroup info parms...
	}// end if can add another window

	parent.activateMenus();

	return newGroupWindow;
}//end addGroupWindow(MultiGroupInformation, boolean, int)

/**
 * Looks for this exact instance; when found, image loading, presentations and multiview images are
 * stopped or closed before detaching, then layout runs and the last remaining window becomes
 * active.
 */
public void removeGroupWindow(GroupWindow gw)
{
	int i = 0;
	while (i < groupWindows.size())
	{
		GroupWindow aGroupWindow = (GroupWindow)groupWindows.elementAt(i);
		if (aGroupWindow == gw)
		{
			gw.stopLoadingImages();
			gw.closeOpenPresentations();
			gw.closeOpenMultiviewImages();

			groupWindows.removeElement(gw);
			remove(gw);
			doLayout();

			if (!groupWindows.isEmpty())
				setActiveWindow((GroupWindow)groupWindows.lastElement());
			break;
		}// end if (aGroupWindow == gw)
		else
			i++;
	}// end while i < groupWindows.size()

	// When the removed window was the last one, setActiveWindow was not called, so the field still
	// points at it and is cleared here with a menu refresh.
	if (activeWindow == gw)
	{
		activeWindow = null;
		parent.activateMenus();
	}//end if activeWindow...
}// end removeGroupWindow()

/**
 * Toggles all windows between minimised and restored; with no windows nothing happens and the flag
 * stays as it was.
 */
public void controlMinimizeWindows()
{
	if (getWindowCount() > 0)
	{
		if (windowsMinimized)
			restoreWindows();
		else
			minimizeWindows();
	}
}//end controlMinimizeWindows()

/**
 * Skips windows already minimised and sets the shared flag after repainting the workspace;
 * restoreWindows mirrors this.
 */
public void minimizeWindows()
{
	if(!windowsMinimized)
	{
		for (int i = 0; i < groupWindows.size(); i++)
		{
			GroupWindow gw = (GroupWindow)groupWindows.elementAt(i);
			if (!gw.isWindowMinimized())
				gw.minimizeWindow();
		}//end for...

		parent.repaint();
		windowsMinimized = true;
	}//end if not windowMinimized...
}//end minimizeWindows

public void restoreWindows()
{
	if (windowsMinimized)
	{
		for (int i = 0; i < groupWindows.size(); i++)
		{
			GroupWindow gw = (GroupWindow)groupWindows.elementAt(i);
			if (gw.isWindowMinimized())
				gw.restoreWindow();
		}//end for...

		parent.repaint();
		windowsMinimized = false;
	}//end if windowMinimized...
}//end restoreWindows

	  /**
 	 * Causes this container to lay out its components.
 	 *
 	 */

  public void doLayout()
  {
  	// Even share per window is inner width less the gaps, divided by the count: 1000 wide, spacing
  	// 10, three windows gives (1000 - 20) / 3 = 326.
  	int componentCount = groupWindows.size();

		if (componentCount > 0)
		{
            Rectangle iBounds = SimpleComponent.getInnerBounds(this);// innerBounds
            Insets insets = getInsets();
			int widthEach = ((iBounds.width - (CollectionConfiguration.INTERWINDOW_SPACING * (componentCount - 1))) / componentCount);
			int largestThumbnailSize = 0;

			// The largest thumbnail size is taken from all but the last window, so with one window
			// it stays 0.
			for (int i = 0; i < componentCount - 1; i++)// leave off the last group to get largest
			{
				GroupWindow gw = (GroupWindow)groupWindows.elementAt(i);
				GroupViewer gv = gw.getGroupViewer();
				if (gv.getThumbnailSize() > largestThumbnailSize)
					largestThumbnailSize = gv.getThumbnailSize();
				if (gv != null)
					gv.refreshLayout();
			}//end for...to get largestThumbnailSize

			// Every window but the last gets the same width: the width needed for as many
			// thumbnails as fit across the even share.
			int horizontalThumbnails = GroupViewer.horizontalThumbnails(widthEach, largestThumbnailSize);
			int minimumWidth  = GroupViewer.requiredWidth(horizontalThumbnails, largestThumbnailSize);
			// Placement runs right to left from the right inner edge, so index 0 ends up
			// rightmost.
			int xPos   = getWidth() - insets.right;

			if (componentCount >= 2)
				for (int i = 0; i < componentCount - 1; i++)
				{
					GroupWindow gw = (GroupWindow)groupWindows.elementAt(i);
					xPos -= minimumWidth;
					gw.setBounds(xPos, iBounds.y, minimumWidth, iBounds.height);
					gw.doLayout();
					xPos -= CollectionConfiguration.INTERWINDOW_SPACING;
				}//end for ...
			// The last window spans from the inner left edge to xPos, absorbing rounding and
			// surplus; with one window xPos is still the right inner edge, so it fills the whole
			// width.
			GroupWindow gw = (GroupWindow)groupWindows.lastElement();
			gw.setBounds(iBounds.x, iBounds.y, xPos - iBounds.x, iBounds.height);
			gw.doLayout();
		}// end if...
  }// end doLayout()

}// end class GroupWindowManager
