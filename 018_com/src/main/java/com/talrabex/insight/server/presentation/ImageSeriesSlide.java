package com.talrabex.insight.server.presentation;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageInGroup;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * This class encapsulates information about a slide in an ImageSeries.
 * Each object of this type, once assigned to a ImageSeries, has the
 * necessary information to reference and find images that belong to the set.
 */
public class ImageSeriesSlide implements Serializable, CollectionKey
{
    static final long serialVersionUID = 9159649331185981335L;
    //domain members

    /** The ID of the ImageSeries in which this slide/image lives.*/
    protected int imageSeriesID;

    /** The display resolution of the physical image. */
    protected int resolution;

    /** The physical location on the screen of the image. */
    protected Rectangle windowRectangle;

    /** The physical resolution of the total image. */
    protected Dimension totalSize;

    /** The physical location of the image in relation to the viewport. */
    protected Point viewportPosition;

    /** A flag indicating whether the slide is enabled or disabled. */
    protected boolean enabled;

    /** How many links exist for this ImageSeriesSlide. */
    protected int linkCount;

    /** Contains the photo details. */
    protected transient ImageInGroup imageDetails;

    /** Identifies if image window is maximized */
    protected boolean imageMaximized;

    /** Identifies if image window is minimized */
    protected boolean imageMinimized;

     /** The IDV3 of the image that lives on the slide. */
    protected long imageIDV3;

    /** The IDV3 of the object that contains this slide. */
    protected long objectIDLong;

    /** The InstitutionID of the slide. */
    protected String institutionIDV3;

    /** The CollectionID of the slide.  Could be String of numerical value like '123'. */
    protected String collectionIDV3;

    /** The VC ID of the slide. */
    protected String vcID;

    // Legacy fields, kept for deserializing older serialized slides.
    /** The ID of the object that lives on the slide. */
    private int objectIDV3;

    /** The ID of the image that lives on the slide. */
    private int imageID;

    /** The ID of the collection that this slide lives in. */
    private int collectionID;


    //===================
    // ImageSeriesSlide
    //===================
    /** Constructor. Use for the creation of a default slide. */
    public ImageSeriesSlide( int seriesID, long objectIDV3, long imageIDV3, CollectionKey ck,
                             int resolution, Rectangle windowRect, Point viewportPoint,
                             Dimension totalSize, boolean enabled, int linkCount )
    {
        this(seriesID, objectIDV3, imageIDV3, ck, resolution, windowRect,
                viewportPoint, totalSize, enabled, linkCount, null, false);
    }


    //===================
    // ImageSeriesSlide
    //===================
    /** Constructor. Use for the creation of a slide with image details and maximized state. */
    public ImageSeriesSlide( int seriesID, long objectIDV3, long imageIDV3, CollectionKey ck,
                            int resolution, Rectangle windowRect, Point viewportPoint,
                            Dimension totalSize, boolean enabled, int linkCount, ImageInGroup imageDetails, boolean imageMaximized)
    {
         this(seriesID, objectIDV3, imageIDV3, ck, resolution, windowRect,
                 viewportPoint, totalSize, enabled, linkCount, imageDetails, imageMaximized, false);
    }


    //===================
    // ImageSeriesSlide
    //===================
    /** Copy Constructor. Use for the creation of a slide from another slide. */
    public ImageSeriesSlide(ImageSeriesSlide copySlide)
    {
        this(
            copySlide.getImageSeriesID(),
            copySlide.getObjectID(),
            copySlide.getImageID(),
            copySlide,
            copySlide.getResolution(),

            // deep copy the window rectangle
            (copySlide.getWindowRectangle() != null)
                ? new Rectangle(copySlide.getWindowRectangle())
                : null,

            // deep copy the viewport position
            (copySlide.getViewportPosition() != null)
                ? new Point(copySlide.getViewportPosition())
                : null,

            // deep copy the total size
            (copySlide.getTotalSize() != null)
                ? new Dimension(copySlide.getTotalSize())
                : null,

            copySlide.isEnabled(),
            copySlide.getLinkCount(),
            copySlide.getImageDetails(),
            copySlide.isMaximized(),
            copySlide.isMinimized());
    }


    //===================
    // ImageSeriesSlide
    //===================
    /** Constructor. Use for the creation of a slide with all attributes given. */
    public ImageSeriesSlide( int seriesID, long objectIDV3, long imageIDV3, CollectionKey ck,
                             int resolution, Rectangle windowRect, Point viewportPoint,
                             Dimension totalSize, boolean enabled, int linkCount, ImageInGroup imageDetails,
                             boolean imageMaximized, boolean imageMinimized)
    {
        imageSeriesID = seriesID;
        this.objectIDLong = objectIDV3;
        this.imageIDV3 = imageIDV3;
        // ck must not be null. Only its ids are copied, and no reference to ck is kept.
        this.institutionIDV3 = ck.getInstitutionID();
        this.collectionIDV3 = ck.getCollectionID();
        this.vcID = ck.getVCID();
        this.resolution = resolution;
        windowRectangle = windowRect;
        this.viewportPosition = viewportPoint;
        this.totalSize = totalSize;
        this.enabled = enabled;
        this.linkCount = linkCount;
        this.imageDetails = imageDetails;
        this.imageMaximized = imageMaximized;
        this.imageMinimized = imageMinimized;
    }


    //========
    // getter
    //========
    /** Gets the ID of the ImageSeries within which this slide lives.*/
    public int getImageSeriesID()
    {
        return imageSeriesID;
    }


    /** Gets the ID of the object on the slide.*/
    public long getObjectID()
    {
        return objectIDLong;
    }


    /** Gets the ID of the image on the slide.*/
    public long getImageID()
    {
        return imageIDV3;
    }


    /** Gets the ImageInGroup.*/
    public ImageInGroup getImageDetails()
    {
        return imageDetails;
    }


    //========
    // setter
    //========
    /** Sets the ID of the imageSeries.*/
    public void setImageSeriesID(int series)
    {
        imageSeriesID = series;
    }


    /** Sets the ID of the object on the slide.*/
    public void setObjectID(long objectID)
    {
        this.objectIDLong = objectID;
    }


    /** Sets the ID of the image on the slide.*/
    public void setImageID(long imageID)
    {
        this.imageIDV3 = imageID;
    }


    /** Sets the institutionID of the image on the slide.*/
    public void setInstitutionID(String instID)
    {
        this.institutionIDV3 = instID;
    }


    /** Sets the collectionID of the image on the slide.*/
    public void setCollectionID(String clcnID)
    {
        this.collectionIDV3 = clcnID;
    }


    /** Sets the VCID of the image on the slide.*/
    public void setVCID(String vcID)
    {
        this.vcID = vcID;
    }


    /** Sets an ImageInGroup.*/
    public void setImageDetails(ImageInGroup imageDetails)
    {
        this.imageDetails = imageDetails;
    }


    //========
    // getter
    //========
    /** Gets the display resolution of the image on the slide.*/
    public int getResolution()
    {
        return resolution;
    }


    /** Gets the physical size of the total image.*/
    public Dimension getTotalSize()
    {
        return totalSize;
    }


    /** Gets the physical position of the image on the slide. */
    public Rectangle getWindowRectangle()
    {
        return windowRectangle;
    }


    /** Gets the physical position of the image in relation to the viewport.*/
    public Point getViewportPosition()
    {
        return viewportPosition;
    }


    /** Gets the number of links this slide has.*/
    public int getLinkCount()
    {
        return linkCount;
    }


    /** Returns the status of the enabled flag for this slide.*/
    public boolean isEnabled()
    {
        return enabled;
    }


    /** Returns the status of the maximized flag for this slide.*/
    public boolean isMaximized()
    {
        return imageMaximized;
    }


    /** Returns the status of the minimized flag for this slide.*/
    public boolean isMinimized()
    {
        return imageMinimized;
    }


    /** A convenience accessor that returns if the linkCount > 0. */
    public boolean isLinked()
    {
        return linkCount > 0;
    }


    //========
    // setter
    //========
    /** Sets the display resolution of the image on the slide.*/
    public boolean setResolution(int newRes)
    {
        // Each setter returns true only when the value actually changed, so a caller can decide
        // whether to mark the series as changed.
        boolean ret = (newRes != resolution);
        resolution = newRes;
        return ret;
    }


    /** Sets the physical size of the total image. */
    public boolean setTotalSize(Dimension newSize)
    {
        // Uses equals, so a new object equal to the current value is reported as unchanged.
        // Setting null over a non-null value reports a change, because equals(null) is false.
        boolean ret = (((totalSize == null) && (newSize != null)) ||
                      ((totalSize != null) && !totalSize.equals(newSize)));

        totalSize = newSize;

        return ret;
    }


    /** Sets the physical position of the image on the slide. */
    public boolean setWindowRectangle(Rectangle newRect)
    {
        boolean ret = (((windowRectangle == null) && (newRect != null)) ||
                       ((windowRectangle != null) && !windowRectangle.equals(newRect)));

        windowRectangle = newRect;

        return ret;
    }


    /** Sets the viewport posisiton of the image on the slide. */
    public boolean setViewportPosition(Point newPosition)
    {
        boolean ret = (((viewportPosition == null) && (newPosition != null)) ||
                       ((viewportPosition != null) && !viewportPosition.equals(newPosition)));

        viewportPosition = newPosition;

        return ret;
    }


    /** Sets the number of links this object has. */
    public boolean setLinkCount(int count)
    {
        // A negative count is ignored and returns false, so the link count never goes below zero.
        // decLinkCount below keeps the same floor.
        boolean ret = (count >= 0) && (count != linkCount);

        if (count >= 0)
        {
            linkCount = count;
        }

        return ret;
    }


    //==============
    // incLinkCount
    //==============
    /** Increments by one the number of links this object has. */
    public boolean incLinkCount()
    {
        // There is no upper limit. Past Integer.MAX_VALUE the count wraps to a negative number.
        linkCount++;
        return true;
    }


    //==============
    // decLinkCount
    //==============
    /** Decrements by one the number of links this object has. */
    public boolean decLinkCount()
    {
        if (linkCount > 0)
        {
            linkCount--;
            return true;
        }
        else
        {
            return false;
        }
    }


    /** Sets the enabled state of the slide.  Returns <tt>true</tt> if the new value is different than the current one.*/
    public boolean setEnabled(boolean active)
    {
        boolean ret = active != enabled;
        enabled = active;
        return ret;
    }


    /** Sets the maximized state of the image on the slide to be the given boolean value.
     * Returns <tt>true</tt> if the new value is different than the current one.	*/
    public boolean setMaximized( boolean maximize )
    {
        boolean ret = maximize != imageMaximized;
        imageMaximized = maximize;

        return ret;
    }


    /** Sets the minimized state of the image on the slide to be the given boolean value.
     * Returns <tt>true</tt> if the new value is different than the current one.	*/
    public boolean setMinimized( boolean minimize )
    {
        boolean ret = minimize != imageMinimized;
        imageMinimized = minimize;
        return ret;
    }


    //========
    // toString
    //========
    /** Returns the image ID, with resolution and link status. */
    public String toString()
    {
        String linkedString = "not linked";
        String enabledString = "disabled";
        String maximumString = "not maximized";
        String minimumString = "not minimized";

        if ( enabled )
        {
            enabledString = "enabled";
        }

        if(isLinked())
        {
            linkedString = "link count = " + linkCount;
        }

        if ( imageMaximized )
        {
            maximumString = "maximized";
        }

        if ( imageMinimized )
        {
            minimumString = "minimized";
        }

        return ("ISS [hashCode = " + hashCode() +
                "; id=" + getImageID() +
                "; inst=" + getInstitutionID() +
                "; clcn=" + getCollectionID() +
                "; res=" + getResolution() +
                "; " + linkedString +
                "; " + enabledString +
                "; " + maximumString +
                "; " + minimumString + "]");
    }


    //==================
    // getInstitutionID
    //==================
    /** Returns the InstitutionID of this CollectionKey. */
    public String getInstitutionID()
    {
        return this.institutionIDV3;
    }


    //==================
    // getCollectionID
    //==================
    /** Returns the CollectionID of this CollectionKey. */
    public String getCollectionID()
    {
        return this.collectionIDV3;
    }


    //=========
    // getVCID
    //=========
    /** Returns the VirtualCollectionID of this CollectionKey. */
    public String getVCID()
    {
        if(this.vcID == null)
        {
            // A missing VCID becomes "NA" and is stored, which matches what ImageSeries returns
            // when it has no slides.
            this.vcID = "NA";
        }

        return this.vcID;
    }


    //==============
    // toKeyString
    //==============
    /** Returns the key string of this CollectionKey. */
    public String toKeyString()
    {
        return CollectionKeyWrapper.toKeyString(this);
    }


    //================
    // readObject
    // Fills the current ID fields from the legacy fields
    //================
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // Older serialized slides only have the int fields. A new field still at 0 or null is
        // filled from the legacy value. This also means an id that really is 0 cannot be told
        // apart from a missing one.
        if (this.objectIDLong == 0)
        {
            this.objectIDLong = this.objectIDV3;
        }

        if (this.imageIDV3 == 0)
        {
            try {this.imageIDV3 = this.imageID;}
            catch(Exception exc) {}
        }

        if (this.collectionIDV3 == null)
        {
            // A missing legacy collection id turns into "0", not null.
            try {this.collectionIDV3 = Integer.toString(this.collectionID);}
            catch(Exception exc) {}
        }

        // The legacy fields are cleared after migration, so the current fields are the only source
        // from then on. objectIDV3 is not cleared.
        this.imageID = 0;
        this.collectionID = 0;
    }


    //==========
    // debugOut
    //==========
    /** Writes out a message at debug level 2. */
    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }


    //==========
    // debugOut
    //==========
    /** Writes out the message to the specified debugLevel. */
    public static void debugOut(String message, int debugLevel)
    {
        Debug.debugOut("ImageSeriesSlide: " + message, debugLevel);
    }
}
