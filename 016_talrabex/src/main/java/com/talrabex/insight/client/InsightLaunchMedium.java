/*
 * Describes one image to open: a collection key plus an object ID, a media ID, a resolution and an
 * optional position, filled in through setters and then used as an ObjectKey. The institution,
 * collection and VC IDs and the key string all come from the wrapped key. The media type is fixed
 * at 1, and multiview and multipage are always false.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ObjectKey;

import java.awt.Point;

public class InsightLaunchMedium implements ObjectKey
{
    public static void debugOut(String msg)                   { debugOut(msg,Debug.MEDIUM); }
    public static void debugOut(String msg,int importanceLvl) { Debug.debugOut("InsightLaunchMedium: " + msg,importanceLvl); }

    protected CollectionKey key;
    protected long objectID;
    protected long mediaID;
    protected int mediaRes;
    protected boolean isMediaPosSet = false;
    protected Point mediaPos = new Point();

    public InsightLaunchMedium(CollectionKey key) {
      this.key = key;
    }

    public void setObjectID(long newObjectID) {
      objectID = newObjectID;
    }

    public void setMediaID(long newMediaID) {
      mediaID = newMediaID;
    }

    public void setMediaResolution(int newMediaRes) {
      mediaRes = newMediaRes;
    }

    public void setMediaX(int newMediaX) {
      // Setting either coordinate marks the position as set. After only setMediaX, y is still 0
      // yet isMediaPositionSet returns true.
      mediaPos.x = newMediaX;
      isMediaPosSet = true;
    }

    public void setMediaY(int newMediaY) {
      mediaPos.y = newMediaY;
      isMediaPosSet = true;
    }

    public int getMediaResolution() {
      return mediaRes;
    }

    public boolean isMediaPositionSet() {
      return isMediaPosSet;
    }

    public Point getMediaPosition() {
      // Returns the internal Point, not a copy, so changes made by the caller alter this object's
      // position.
      return mediaPos;
    }

    public long getObjectID() {
      return objectID;
    }

    public long getImageID() {
      // Returns the value given to setMediaID, or 0 if it was never set.
      return mediaID;
    }

    public int getMediaType() {
      return 1; // 1 == IMAGE type
    }

    public boolean isMultiview() {
      return false;
    }

    public boolean isMultipage() {
      return false;
    }

    public String getInstitutionID() {
      // Delegates to the key passed to the constructor; a null key makes these calls throw
      // NullPointerException.
      return key.getInstitutionID();
    }

    public String getCollectionID() {
      return key.getCollectionID();
    }

    public String getVCID() {
      return key.getVCID();
    }

    public String toKeyString()
    {
        return CollectionKeyWrapper.toKeyString(key);
    }
}
