/*
 * An AWT event whose source is a GroupWindow, carrying a thumbnail selection kind and, if set
 * after construction, the thumbnail concerned.
 */
package com.talrabex.insight.client.groupworkspace;

import java.awt.AWTEvent;

public class GroupWindowEvent extends AWTEvent
{
public static final int EVENT_TYPE_UNKNOWN = 0;
public static final int EVENT_TYPE_THUMB_SELECTED = 1;
public static final int EVENT_TYPE_THUMB_DESELECTED = 2;

protected int eventType = EVENT_TYPE_UNKNOWN;
protected GroupThumbnail groupThumbnail;

public GroupWindowEvent(GroupWindow gw, int type)
{
	// The AWT event id is the window's hash code, so listeners read the selection kind from
	// getEventType rather than getID.
	super( gw, gw.hashCode());
	eventType = type;

}// end GroupWindowEvent()

public int getEventType() { return eventType; }

public GroupWindow getGroupWindow() { return (GroupWindow)getSource(); }//getGroupWindow

public GroupThumbnail getGroupThumbnail() { return groupThumbnail; }//getGroupThumbnail

public void setGroupThumbnail(GroupThumbnail thumb) { groupThumbnail = thumb; }//setGroupThumbnail

}// end class GroupWindowEvent
