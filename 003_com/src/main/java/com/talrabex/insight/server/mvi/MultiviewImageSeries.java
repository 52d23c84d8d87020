package com.talrabex.insight.server.mvi;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;
import java.util.Vector;

/**
 * MultiviewImageSeries is a collection of MultiviewImageSlides.  It is a group
 * of images that are related for purposes of a single multiview image.
 */
public class MultiviewImageSeries
    implements Serializable, Cloneable, CollectionKey
{
    /**
     * Fixed so that .mvi files written earlier still deserialize after compatible class changes.
     */
    static final long serialVersionUID = 1162509076581008237L;

    /**
      * This identifier indicates which Multiview Image series the instance
      * belongs to.
      */
    protected int seriesID = 0;

    /**
      * This identifier indicates which collection group the series belongs to.
      */
    protected int groupID = 0;

    /** the images in this MVI series */
    protected Vector slides = new Vector();
    /**
     * Read-only series are meant to be saved as new objects rather than overwriting the existing
     * one.
     */
    protected boolean readOnly = false;
    /**
     * Set by changed(); MultiviewImageFileManager clears it just before writing the series to
     * disk.
     */
    protected boolean changes = false;

//======================================================================
    public MultiviewImageSeries(int groupID) {
        this.groupID = groupID;
    }

//======================================================================
    public static void debugOut(String s) {
        debugOut(s, 3);
    }

//======================================================================
    public static void debugOut(String s, int level) {
        Debug.debugOut("MVISeries: " + s, level);
    }

//======================================================================
    /**
     * clones this MultiviewImageSeries and returns the clone
     * @return Object
     */
    public Object clone()
	{
		// The clone is a deep copy, so the slides and their neighbor links are duplicated, not
		// shared.
		return InsightUtilities.deepCopy(this);
	}

//======================================================================
    public int getSeriesID() {
        return seriesID;
    }

//======================================================================
    public void setSeriesID(int seriesID) {
        this.seriesID = seriesID;
    }

//======================================================================
    public int getGroupID() {
        return groupID;
    }

//======================================================================
    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

//======================================================================
    public long getObjectID() {
        // The object ID, image ID and the IDs below all come from the first slide. The series has
        // no identity of its own apart from its group and seriesID.
        MultiviewImageSlide mvis = getFirstImage();
        if (mvis != null) {
            return mvis.getObjectID();
        }
        // -1 marks an empty series.
        return -1;
    }

//======================================================================
    public long getImageID() {
        MultiviewImageSlide mvis  = getFirstImage();
        if (mvis != null) {
            return mvis.getImageID();
        }
        return -1;
    }

//======================================================================
    public Vector getSlides() {
        return slides;
    }

//======================================================================
    public void addMultiviewImageSlide(MultiviewImageSlide mivs) {
        slides.addElement(mivs);
    }

//======================================================================
    public MultiviewImageSlide getFirstImage() {
        if (slides != null && slides.size() > 0) {
            return (MultiviewImageSlide) slides.firstElement();
        }
        return null;
    }

//======================================================================
    public void setFirstImage(MultiviewImageSlide firstImage) {
        // The new first slide is inserted in front, not swapped in; the previous first slide moves
        // to index 1.
        slides.insertElementAt(firstImage, 0);
    }

//======================================================================
    /**
     * Returns whether this MVI series is "readonly", meaning that
     * any changes to it should be written out as a new object rather
     * than overwriting the existing object.
     *
     * @return flag
     */
    public boolean isReadOnly() {
        return readOnly;
    }

//======================================================================
    /**
     * Sets whether this MVI series is "readonly", meaning that
     * any changes to it should be written out as a new object rather
     * than overwriting the existing object.
     *
     * @param ro boolean flag
     */
    public void setReadOnly(boolean ro) {
        readOnly = ro;
    }

//======================================================================
    public boolean hasChanged() {
        return changes;
    }

//======================================================================
    public void changed() {
        changes = true;
    }

//======================================================================
    public void setChanges(boolean changes) { this.changes = changes; }

//======================================================================
    public void trimToSize() {
        if (slides != null) {
            slides.trimToSize();
        }
    }

//======================================================================
    public void removeSlide(MultiviewImageSlide slide) {
        // Removing a slide also clears every remaining slide's link that points at it. Comparison
        // uses ==, so only that exact instance is unlinked.
        slides.removeElement(slide);
        for (int i=0; i<slides.size(); i++) {
            MultiviewImageSlide aSlide = (MultiviewImageSlide)slides.elementAt(i);
            for (int j=0; j<MultiviewImageSlide.TOTAL_DIRECTIONS; j++) {
                if (aSlide.getSlide(j) == slide) {
                    aSlide.setSlide(null, j);
                }
            }
        }
    }

//======================================================================
    /**
     * Returns the institution id of the first image in this series,
     * or an empty string if that cannot be found.
     * @return String
     */
    public String getInstitutionID() {
        MultiviewImageSlide mvis = getFirstImage();
        if (mvis != null) {
            return mvis.getInstitutionID();
        }
        return "";

    }

//======================================================================
    /**
     * Returns the collection id of the first image in this series,
     * or an empty string if that cannot be found.
     * @return String
     */
    public String getCollectionID() {
        MultiviewImageSlide mvis = getFirstImage();
        if (mvis != null) {
            return mvis.getCollectionID();
        }
        return "";
    }

//======================================================================
    /**
     * Returns the Version Control id of the first image in this series,
     * or NA if that cannot be found.
     * @return String
     */
    public String getVCID() {
        MultiviewImageSlide mvis = getFirstImage();
        if (mvis != null) {
            return mvis.getVCID();
        }
        return "NA";
    }

//======================================================================
   /**
    * Returns a unique String representation of this object.  This allows
    * the object to act as a key for fetching and storing operations.
    *
    * @return String
    */
    public String toKeyString() {
        return CollectionKeyWrapper.toKeyString(this);
    }

}
