/*
 * Keeps the workspace's group windows in a Vector, adds them as children of a transparent panel
 * with no layout manager, and tiles them side by side in doLayout. Windows are opened by asking an
 * InsightSmartClient for group information, wrapping it in MultiGroupInformation and passing it to
 * addGroupWindow, which adds, lays out, fills and activates the new window, then refreshes the
 * parent's menus. setActiveWindow marks one listed window active and every other one inactive, and
 * removeGroupWindow hands activation to the last remaining window. Caption and sort fields come
 * from the active window unless ignoreActiveWindowFields is set, in which case configuration
 * defaults are used.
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
	public static void debugOut(String msg)
	{
		debugOut(msg, 2);
	}

	public static void debugOut(String msg, int debugMode)
	{
		Debug.debugOut("GWindowManager: " + msg, debugMode);
	}

	/**
	 * Shared by all managers; it supplies the numeric suffix for new group names and rises by one
	 * each time newGroupWindow names a group, so names run "New Group 1", then "New Group 2".
	 */
	protected static int newGroupNumber = 1;

	/**
	 * Order matters: doLayout places index 0 rightmost and lets the last element fill the
	 * remaining left area, and removal activates the last element.
	 */
	protected Vector groupWindows = new Vector();

	protected GroupWorkspace parent;

	protected GroupWindow activeWindow;
	protected GroupWindow savingWindow;

	/**
	 * Set by deliverSearchToNextGroup; the next window added uses these criteria instead of
	 * populateGroup and clears this field, so they apply to one window only.
	 */
	protected List deliveryCriteria = null;

	protected boolean windowsMinimized =  false;

	/**
	 * When true, caption and sort fields come from configuration rather than the active window;
	 * addGroupWindow resets it to false.
	 */
	protected boolean ignoreActiveWindowFields =  false;

	protected GroupAttributes saveAttributes =  null;

	public GroupWindowManager(GroupWorkspace parent)
	{
		// With no layout manager, child positions are set only by this class's doLayout.
		super(null);

		setOpaque(false);

		this.parent = parent;
	}

	public GroupWindow getActiveWindow()
	{
		return(activeWindow);
	}

	public void setSavingWindow(GroupWindow window)
	{
		savingWindow = window;
	}

	public GroupWindow getSavingWindow()
	{
		return(savingWindow);
	}

	public void setSaveAttributes(GroupAttributes attrs)
	{
		saveAttributes = attrs;
	}

	public GroupAttributes getSaveAttributes()
	{
		return(saveAttributes);
	}

	/**
	 * A window not held in groupWindows is ignored, and the current active window stays as it is.
	 */
	public void setActiveWindow(GroupWindow win)
	{
		if (groupWindows.contains(win))
		{
			activeWindow = win;

			activeWindow.setActive(true);

			for (int i = 0; i < groupWindows.size(); i++)
			{
				GroupWindow gw = (GroupWindow)groupWindows.elementAt(i);

				if (gw != win)
				{
					gw.setActive(false);
				}
			}
		}
	}

	public void setIgnoreActiveWindowFields(boolean set)
	{
		ignoreActiveWindowFields = set;
	}

	/**
	 * Returns a copy of the source array, so replacing entries in the result does not alter the
	 * window's or the configuration's array. With FORCE_COLLECTION_NAME the copy's last slot is
	 * overwritten with the collection name field, so [title, date, artist] becomes [title, date,
	 * collectionName]. If neither source is available, an empty array is returned and nothing is
	 * forced.
	 */
	public FieldMapping[] getCaptionFields()
	{
		FieldMapping[] retFields = new FieldMapping[0];
		if ((ignoreActiveWindowFields == false) && (getActiveWindow() != null))
		{
			retFields = (FieldMapping[])getActiveWindow().getDataFields().clone();
		}
		else if (InsightUtilities.isNonEmpty(CollectionConfiguration.THUMBNAIL_DATA_FIELDS))
		{
			retFields = (FieldMapping[])CollectionConfiguration.THUMBNAIL_DATA_FIELDS.clone();
		}

		if (CollectionConfiguration.FORCE_COLLECTION_NAME)
		{
			if (InsightUtilities.isNonEmpty(retFields))
			{
				retFields[retFields.length - 1] = parent.getCollectionNameFM();
			}
		}

		return(retFields);
	}

	/**
	 * The active window's array is cloned, but DEFAULT_SORT_FIELDS is returned as is, so callers
	 * must not change the elements of that result.
	 */
	public FieldMapping[] getSortFields()
	{
		if ((ignoreActiveWindowFields == false) && (getActiveWindow() != null))
		{
			return((FieldMapping[])getActiveWindow().getSortFields().clone());
		}
		else
		{
			return(CollectionConfiguration.DEFAULT_SORT_FIELDS);
		}
	}

	public boolean isFull()
	{
		return(groupWindows.size() == CollectionConfiguration.MAXIMUM_WINDOWS);
	}

	public boolean areWindowsMinimized()
	{
		return(windowsMinimized);
	}

	public int getWindowCount()
	{
		return(groupWindows.size());
	}

	/**
	 * Returns the live Vector, not a copy; changes made by callers affect layout and activation.
	 */
	public Vector getGroupWindows()
	{
		return(groupWindows);
	}

	/**
	 * Returns the first window whose group info is marked as the collection group, or null; gw is
	 * reset on each pass, so a loop with no match ends with null.
	 */
	public GroupWindow getCollectionGroupWindow()
	{
		GroupWindow gw = null;
		for (int i = 0; i < groupWindows.size(); i++)
		{
			gw = (GroupWindow)groupWindows.elementAt(i);
			if ((gw != null) && (gw.getMultiGroupInfo() != null) &&	(gw.getMultiGroupInfo().isCollectionGroup()))
			{
				break;
			}
			gw = null;
		}

		return(gw);
	}

	/**
	 * Matches the name case-insensitively and the read-only flag exactly; each candidate's name
	 * and flag are also written to debug output.
	 */
	public GroupWindow getGroupWindow(String groupName, boolean readOnly)
	{
		GroupWindow retWin = null;
		GroupWindow gw;
		for (int i = 0; i < groupWindows.size(); i++)
		{
			gw = (GroupWindow)groupWindows.elementAt(i);
			debugOut("gw.getGroupName(): " + gw.getGroupName());
			debugOut("gw.isReadOnly(): " + gw.isReadOnly());
			if (gw.getGroupName().equalsIgnoreCase(groupName) && (gw.isReadOnly() == readOnly))
			{
				retWin = gw;
				break;
			}
		}

		return(retWin);
	}

	/**
	 * The text from the last ".grp" onward, found case-insensitively, is cut off before comparing,
	 * so "Summer.GRP" matches a window named "summer". Read-only state is not considered here.
	 */
	public GroupWindow getGroupWindow(String groupName)
	{
		GroupWindow retWin = null;
		String groupNameStripped = groupName.toLowerCase();
		int index = groupNameStripped.lastIndexOf(".grp");

		if (index >= 0)
		{
			groupNameStripped = groupName.substring(0, index);
		}

		GroupWindow gw;
		for (int i = 0; i < groupWindows.size(); i++)
		{
			gw = (GroupWindow)groupWindows.elementAt(i);
			debugOut("gw.getGroupName(): " + gw.getGroupName());
			if (gw.getGroupName().equalsIgnoreCase(groupNameStripped))
			{
				retWin = gw;
				break;
			}
		}

		return(retWin);
	}

	/**
	 * Finds the window whose attributes agree with attrs in group type, read-only flag and every
	 * compared string, including toKeyString. A null attrs, or a window without attributes, gives
	 * no match.
	 */
	public GroupWindow getGroupWindow(GroupAttributes attrs)
	{
		if (attrs != null)
		{
			for (int i = 0; i < groupWindows.size(); i++)
			{
				GroupWindow gw = (GroupWindow)groupWindows.get(i);
				GroupAttributes groupAttrs = gw.getGroupAttributes();
				if (groupAttrs != null)
				{
					if (!(attrs.getGroupType() != groupAttrs.getGroupType() ||
						(attrs.isReadOnly() != groupAttrs.isReadOnly()) ||
						(InsightUtilities.compareStrings(attrs.getUserGroupName(),groupAttrs.getUserGroupName()) != 0) ||
						(InsightUtilities.compareStrings(attrs.getUserGroupCodeKey(),groupAttrs.getUserGroupCodeKey()) != 0) ||
						(InsightUtilities.compareStrings(attrs.getFileName(),groupAttrs.getFileName()) != 0) ||
						(InsightUtilities.compareStrings(attrs.getFilePath(),groupAttrs.getFilePath()) != 0) ||
						(InsightUtilities.compareStrings(attrs.getCollectionName(),groupAttrs.getCollectionName()) != 0) ||
						(InsightUtilities.compareStrings(attrs.toKeyString(),groupAttrs.toKeyString()) != 0)
						)
						)
						return(gw);
				}
			}
		}

		return(null);
	}

	/**
	 * Hit-tests in this panel's coordinates: the viewer's offset inside its window is added to the
	 * window's position, and the viewer's own size is used. Edges count as inside, and the first
	 * window in list order that contains the point wins.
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

			if ((x >= bounds.x) && (y >= bounds.y) && (x <= (bounds.x + bounds.width)) && (y <= (bounds.y + bounds.height) ))
			{
				return(gv);
			}
		}

		return(null);
	}

	/**
	 * When windows are minimized, this reports the full panel bounds with the height reduced by a
	 * fixed 19 plus the inter-window spacing. Otherwise it reports a zero-size rectangle at the
	 * panel's position.
	 */
	public Rectangle getAvailableWindowArea()
	{
		Rectangle wa = null;

		if (areWindowsMinimized())
		{
			wa = getBounds();
			wa.height = (getHeight() - 19) - CollectionConfiguration.INTERWINDOW_SPACING;
		}
		else
		{
			wa = new Rectangle(getX(), getY(), 0, 0);
		}

		return(wa);
	}

	public int getModifiedWindowCount()
	{
		int total = 0;
		for (int i = 0; i < groupWindows.size(); i++)
		{
			if(((GroupWindow)groupWindows.elementAt(i)).isModified())
			{
				total++;
			}
		}
		return(total);
	}

	public GroupWindow getFirstModifiedWindow()
	{
		GroupWindow win = null;
		for (int i = 0; i < groupWindows.size(); i++)
		{
			GroupWindow gw = (GroupWindow)groupWindows.elementAt(i);
			if(gw.isModified())
			{
				win = gw;
				break;
			}
		}
		return(win);
	}

	/**
	 * Asks the server for a blank group, names it with the localized new-group text and the next
	 * counter value, and adds it as an editable window. Unlike addGroupWindow, it neither
	 * populates the window nor consumes deliveryCriteria, and it does not refresh the parent's
	 * menus.
	 */
	public void newGroupWindow()
	{
		if (groupWindows.size() < CollectionConfiguration.MAXIMUM_WINDOWS)
		{
			MultiGroupInformation info = null;
			InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
			Vector groupInfos = isc.newGroup();

			info = new MultiGroupInformation(groupInfos, false);
			info.groupName = InsightResourceBundleManager.getInstance().getResourceString("T_NEW_GROUP_UC", null, null, "New Group") + " " + newGroupNumber++;

			isc.closeConnections();

			if (info != null)
			{
				GroupWindow gw = new GroupWindow(this, parent, info, false, true);
				groupWindows.addElement(gw);
				add(gw);
				doLayout();
				setActiveWindow(gw);
			}
		}
	}

	public void deliverSearchToNextGroup(List criteria)
	{
		deliveryCriteria = criteria;
	}

	/**
	 * The existing collection window is closed through closeButtonPressed rather than by calling
	 * removeGroupWindow directly, and a fresh one is then opened.
	 */
	public GroupWindow reloadCollectionGroupWindow()
	{

		GroupWindow gw = getCollectionGroupWindow();
		if (gw != null)
		{
			gw.closeButtonPressed();
		}

		return(addCollectionGroupWindow());
	}

	/**
	 * The collection window is inserted at index 0, which doLayout places rightmost. Returns null
	 * when the window limit is reached or when the server returns no group info.
	 */
	public GroupWindow addCollectionGroupWindow()
	{

		GroupWindow gw = null;
		if(groupWindows.size() < CollectionConfiguration.MAXIMUM_WINDOWS)
		{
			MultiGroupInformation info = null;
			InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

			Vector groupInfos = isc.openInitialGroups();

			info = new MultiGroupInformation(groupInfos, true, true);

			isc.closeConnections();

			gw = addGroupWindow(info, true, 0);
		}

		return(gw);
	}

	/**
	 * Virtual collections are opened by name only, while other collections also pass groupKey. The
	 * connection is closed before the window is built.
	 */
	public GroupWindow addGroupWindow(String groupName, TrinityCollectionInfo groupCollection, String groupKey, boolean readOnly)
	{
		GroupWindow gw = null;
		if(groupWindows.size() < CollectionConfiguration.MAXIMUM_WINDOWS)
		{
			InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

			MultiGroupInformation info = null;
			Vector groupInfos = null;

			if(groupCollection instanceof VirtualCollectionInfo)
			{
				groupInfos = isc.openVirtualGroup(groupName,groupCollection, 0, readOnly);
			}
			else
			{
				groupInfos = isc.openGroup(groupName, groupCollection, groupKey, 0, readOnly);
			}

			info = new MultiGroupInformation(groupInfos, readOnly);

			isc.closeConnections();
			gw = addGroupWindow(info, readOnly);
		}
		return(gw);
	}

	public GroupWindow addGroupWindow(MultiGroupInformation groupInfos, boolean readOnly)
	{
		return(addGroupWindow(groupInfos, readOnly, -1));
	}

	/**
	 * When the info holds no groups, no window is added and null is returned, though the former
	 * active window stays deactivated and the menus are still refreshed.
	 */
	public GroupWindow addGroupWindow(MultiGroupInformation groupInfos, boolean readOnly, int index)
	{
		GroupWindow gw = null;
		if(groupWindows.size() < CollectionConfiguration.MAXIMUM_WINDOWS)
		{
			debugOut("Adding Group Window for " + groupInfos.groupName);

			if (activeWindow != null)
			{
				activeWindow.setActive(false);
			}

			if((groupInfos.getGroupInfos() != null) && (groupInfos.getGroupInfos().size() > 0))
			{
				gw = new GroupWindow(this, parent, groupInfos, readOnly, false);
				if (index < 0)
				{
					groupWindows.add(gw);
				}
				else
				{
					groupWindows.add(index, gw);
				}

				add(gw);
				doLayout();

				// Delivered criteria replace the initial population; populateGroup runs only when
				// none are pending.
				if (deliveryCriteria != null)
				{
					gw.setCriteria(deliveryCriteria);
					deliveryCriteria = null;
				}
				else
				{
					gw.populateGroup();
				}

				setActiveWindow(gw);
				setIgnoreActiveWindowFields(false);

				repaint();
			}
		}

		parent.activateMenus();

		return(gw);
	}

	/**
	 * Stops image loading and closes the window's presentations and multiview images before
	 * detaching it, then after layout makes the last remaining window active. activeWindow still
	 * points at the removed window only when the list is now empty, and only then is it cleared
	 * and the menus refreshed.
	 */
	public void removeGroupWindow(GroupWindow gw)
	{
		for (int i = 0; i < groupWindows.size(); i++)
		{
			if (((GroupWindow)groupWindows.elementAt(i)) == gw)
			{
				gw.stopLoadingImages();

				gw.closeOpenPresentations();
				gw.closeOpenMultiviewImages();

				groupWindows.removeElement(gw);
				remove(gw);

				doLayout();

				if(groupWindows.isEmpty() == false)
				{
					setActiveWindow((GroupWindow)groupWindows.lastElement());
				}

				break;
			}
		}

		if (activeWindow == gw)
		{
			activeWindow = null;
			parent.activateMenus();
		}
	}

	/**
	 * Toggles between minimized and restored, and does nothing when there are no windows.
	 */
	public void controlMinimizeWindows()
	{
		if (getWindowCount() > 0)
		{
			if (windowsMinimized)
			{
				restoreWindows();
			}
			else
			{
				minimizeWindows();
			}
		}
	}

	/**
	 * Only windows not already minimized are minimized, and the shared flag is set after the
	 * parent repaints.
	 */
	public void minimizeWindows()
	{
		if (windowsMinimized == false)
		{
			int i = 0;
			GroupWindow workingWindow;
			while (i < groupWindows.size())
			{
				workingWindow = (GroupWindow) groupWindows.elementAt(i);
				if (workingWindow.isWindowMinimized() == false)
				{
					workingWindow.minimizeWindow();
				}
				i++;
			}

			parent.repaint();

			windowsMinimized = true;
		}
	}

	public void restoreWindows()
	{
		if (windowsMinimized == true)
		{
			int i = 0;
			GroupWindow workingWindow;
			while (i < groupWindows.size())
			{
				workingWindow = (GroupWindow) groupWindows.elementAt(i);
				if (workingWindow.isWindowMinimized())
				{
					workingWindow.restoreWindow();
				}
				i++;
			}

			parent.repaint();

			windowsMinimized = false;
		}
	}

	/**
	 * All windows but the last get an equal width and are placed right to left from the inner
	 * right edge, separated by INTERWINDOW_SPACING; the last window takes whatever is left from
	 * r.x. For an inner width of 1000, spacing of 10 and three windows, the gaps total 20 and the
	 * starting width is (1000 - 20) / 3 = 326. That width is then snapped through GroupViewer to a
	 * whole number of thumbnail columns, using the largest thumbnail size among all windows but
	 * the last.
	 */
	public void doLayout()
	{
		int totalWindows = groupWindows.size();

		if(totalWindows > 0)
		{
			GroupWindow gw;

			Rectangle r = SimpleComponent.getInnerBounds(this);

			Insets in = getInsets();

			int groupWin_x, groupWin_height = r.height;

			int groupNotWin_totalWidth = CollectionConfiguration.INTERWINDOW_SPACING * (totalWindows - 1);
			int groupWin_averageWidth = (r.width - groupNotWin_totalWidth)/totalWindows;

			int maxThumbSize = 0;

			for (int i = 0; i < (totalWindows - 1); i++)
			{
				GroupViewer gViewer = ((GroupWindow)(groupWindows.elementAt(i))).getGroupViewer();
				int thumbSize = gViewer.getThumbnailSize();
				if (thumbSize > maxThumbSize)
				{
					maxThumbSize = thumbSize;
				}

				if (gViewer != null)
				{
					gViewer.refreshLayout();
				}
			}

			int cols = GroupViewer.horizontalThumbnails(groupWin_averageWidth, maxThumbSize);
			groupWin_averageWidth = GroupViewer.requiredWidth(cols, maxThumbSize);

			// Starts at the panel's inner right edge; after the loop, groupWin_x is the left edge
			// of the leftmost placed window minus one spacing, and it becomes the last window's
			// right edge.
			groupWin_x = getWidth() - in.right;

			// all but the last window are laid out right to left; the last one takes the remaining space
			if (totalWindows >= 2)
			{
				for (int i = 0; i < totalWindows - 1; i++)
				{
					gw = (GroupWindow)groupWindows.elementAt(i);
					groupWin_x -= groupWin_averageWidth;
					gw.setBounds(groupWin_x, r.y, groupWin_averageWidth, groupWin_height);
					gw.doLayout();
					groupWin_x -= CollectionConfiguration.INTERWINDOW_SPACING;
				}
			}

			gw = (GroupWindow)groupWindows.lastElement();
			gw.setBounds(r.x, r.y, groupWin_x - r.x, groupWin_height);
			gw.doLayout();
		}
	}
}
