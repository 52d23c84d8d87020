/*
 * Wraps a MediaThumbnail and a CollectionKey as a Thumbnail for the inbox. The image ID, media
 * type and thumbnail image come from the wrapped object, and the institution, collection and VC
 * IDs are copied from the key. Each getter that reads the wrapped object catches any exception and
 * returns a fixed fallback instead.
 */
package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.inscribe.MedeConstants;
import com.talrabex.insight.inscribe.entitymediamap.MediaThumbnail;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

public class InboxMediaMapThumbnail extends Thumbnail
{
    public static void debugOut(String out) { debugOut(out, 2); }
    public static void debugOut(String out, int code) { Debug.debugOut("InboxMediaMapThumbnail: " + out, code); }

    protected String institutionID = "";
    protected String collectionID = "";
    protected String vcID = "";

    protected MediaThumbnail mt = null;

    public InboxMediaMapThumbnail(MediaThumbnail mediaThumbnail, CollectionKey key)
    {
        // The superclass gets an empty String array, because the data this class reports comes
        // from mt and the key.
        super(new String[0]);
        mt = mediaThumbnail;
        setCollectionKey(key);
    } // end constructor()


    public long getObjectID() { return 0L; }
    /**
     * A null mt, or any exception from its call, gives -1 instead of an ID.
     */
    public long getImageID() { try { return mt.getImageID(); } catch(Exception e){ return -1L; } }
    public int getMediaType() { try { return mt.getMediaType(); } catch(Exception e){ return 1; } }
    public boolean isMultiview() { return false; }
    public boolean isMultipage() { return false; }

    public String getInstitutionID() { return institutionID; }
    public String getCollectionID() { return collectionID; }
    public String getVCID() { return vcID; }

    public String toKeyString() { return CollectionKeyWrapper.toKeyString(this); }


    public void setCollectionKey(CollectionKey key)
    {
        // A null key leaves the previous IDs in place, and these start as empty strings.
        if(key != null)
        {
            institutionID = key.getInstitutionID();
            collectionID = key.getCollectionID();
            vcID = key.getVCID();
        }
    } // end setCollectionKey()


    /**
     * On any exception, including one from a null mt, the shared no-image icon is returned.
     */
    public ImageIcon getThumbnailImage() { try { return mt.getThumbnailImage(); } catch(Exception e){ return MedeConstants.NO_IMAGE; } }

} // end class InboxMediaMapThumbnail
