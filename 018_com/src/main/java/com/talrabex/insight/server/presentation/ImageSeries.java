package com.talrabex.insight.server.presentation;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Vector;

//*****************
// ImageSeries
//*****************
public class ImageSeries implements Serializable, Cloneable, CollectionKey
{
    static final long serialVersionUID = 3572169942303942419L;

    /** A default name for ImageSeries that have no SeriesName. */
    public static final String NO_SERIES_NAME = "Untitled";

    /** LinkVisibilityMode setting that means that the slides are to be HIDDEN if linked */
    public static final int LINK_MODE_HIDE = 1;

    /** LinkVisibilityMode setting that means that the slides are to be SHOWN if linked */
    public static final int LINK_MODE_SHOW = 2;

    /** LinkVisibilityMode setting that means that the slides are to be OPEN if linked */
    public static final int LINK_MODE_OPEN = 3;

    /**
     * The size of a "virtual-image"; used to scale a "normal/viewable" image to this single
     * size that can be used in other methods that need to know the 'rules'.
     */
    public static final int VIRTUAL_MAXIMUM = 8000;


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
    /** Writes out the message to the 'user' specified debugLevel. */
    public static void debugOut(String message, int debugLevel)
    {
        Debug.debugOut("ImageSeries: " + message, debugLevel);
    }

    //=======================
    // isSlideFullyVisible
    //=======================
    /**
     * Given the image size of a slide, its virtual size and the screen size, determines
     * if the slide fits completely within the visible area.  Returns false if any of the
     * arguments is null.
     */
    public static boolean isSlideFullyVisible(Dimension slideImageSize, Dimension slideVirtualSize, Dimension screenSize)
    {
        if ((slideImageSize == null) || (slideVirtualSize == null) || (screenSize == null))
        {
            return false;
        }

        // look at width requirements
        return (slideImageSize.width <= translateToScreen(slideVirtualSize.width, screenSize.width)) &&

               // look at height requirements
               (slideImageSize.height <= translateToScreen(slideVirtualSize.height, screenSize.height));
    }

    //=====================
    // translateToVirtual
    //=====================
    /**
     * Given a screen value to translate, as well as the max value for the screen
     * (width or height), translates the screen value to a virtual dimension value.
     */
    public static int translateToVirtual(int screen, int maximum)
    {
        // For example, with a 1000-pixel wide screen, 250 maps to round(250*8000/1000) = 2000. A
        // maximum of 0 gives an infinite or NaN float, which Math.round clamps to
        // Integer.MAX_VALUE, or 0 for NaN.
        return Math.round(screen * (float)VIRTUAL_MAXIMUM / maximum);
    }


    //=================
    // translateToScreen
    //=================
    /**
     * Given a virtual value to translate, as well as the max value for the screen
     * (width or height), translates the virtual value to a screen dimension value.
     */
    public static int translateToScreen(int virtual, int maximum)
    {
        // For example, virtual 2000 on a 1000-pixel screen maps to round(2000*1000/8000) = 250.
        // The calculation is done in float, so very large values can lose precision before
        // rounding.
        return Math.round((float)virtual * (float)maximum / (float)VIRTUAL_MAXIMUM);
    }


    //=================
    // translateToVirtual
    //=================
    /**
     * Given a screen rectangle value to translate, as well as the max width and height for
     * the screen, translates the rectangle as though it was represented 'virtually', i.e.
     * (x => 0 - VIRTUAL_MAXIMUM, y => 0 - VIRTUAL_MAXIMUM).
     */
    public static Rectangle translateToVirtual(Rectangle screenRect, int maxWidth, int maxHeight)
    {
        // A null rectangle throws. Each axis is scaled against its own maximum, so the aspect
        // ratio follows the screen, not the image.
        return new Rectangle(
                    translateToVirtual(screenRect.x, maxWidth), translateToVirtual(screenRect.y, maxHeight),
                    translateToVirtual(screenRect.width, maxWidth), translateToVirtual(screenRect.height, maxHeight));
    }


    //=================
    // translateToScreen
    //=================
    /**
     * Given a virtual rectangle value to translate, as well as the max width and height for
     * the screen, translates the rectangle onto the 'actual' screen using the given
     * max width and height values.
     */
    public static Rectangle translateToScreen(Rectangle virtualRect, int maxWidth, int maxHeight)
    {
        return new Rectangle(
                    translateToScreen(virtualRect.x, maxWidth), translateToScreen(virtualRect.y, maxHeight),
                    translateToScreen(virtualRect.width, maxWidth), translateToScreen(virtualRect.height, maxHeight));
    }


    //domain members

    /** The name of this ImageSeries.*/
    protected String seriesName;

    /** An int containing the ID of the ImageSeriesGroup in which this ImageSeries lives.*/
    protected int groupID;

    /** An int containing the ID of this ImageSeries.*/
    protected int imageSeriesID;

    /** A boolean holding whether the ImageSeries has unsaved changes or not. */
    protected boolean changes;

    /** A boolean holding whether this ImageSeries is readOnly or not.*/
    protected boolean readOnly;

    /** The list of images in the series that make up this ImageSeries. */
    protected Vector slides;

    /** An int holding the ID for the way links are shown. */
    protected int linkVisibilityMode;

    /** Used to track the 'size' of the screen on which this set was viewed last. */
    protected Dimension screenSize;


    //===============
    // ImageSeries
    //===============
    /** Constructor.  Sets the name and ImageSeries id; the group id defaults to 0. */
    public ImageSeries(String name, int id)
    {
        this.groupID = 0;

        this.seriesName = name;
        this.imageSeriesID = id;

        this.slides = new Vector();

        changes = false;
        // New series start read-only and unchanged, with linked slides hidden.
        readOnly = true;

        this.linkVisibilityMode = LINK_MODE_HIDE;
        this.screenSize = null;
    }


    //===============
    // ImageSeries
    //===============
    /** Constructor.  Sets the seriesName to the name and the ImageSeries id to 1. */
    public ImageSeries(String name)
    {
        this(name, 1);
    }

    //=========
    // setters
    //=========

    /** Sets the groupID. */
    public void setGroupID(int groups)
    {
        groupID = groups;
    }


    /** Sets the imageSeriesID. */
    public void setImageSeriesID(int seriesID)
    {
        imageSeriesID = seriesID;
    }


    /** Sets the seriesName. */
    public void setSeriesName(String name)
    {
        seriesName = name;
    }


    /** Public accessor method that will set if the ImageSeries is read-only. */
    public void setReadOnly(boolean readOnlyFlag)
    {
        readOnly = readOnlyFlag;
    }


    /** Accessor method for the int determining how links are shown or hidden. */
    public void setLinkVisibilityMode(int visibility)
    {
        linkVisibilityMode = visibility;
    }



    //============
    //	setChanges
    //============
    /**
    * Public accessor method that will set the flag indicating whether there have been changes made to the slides.
    * Set changes to true if there are changes to be reported.
    */
    public void setChanges(boolean changed)
    {
        changes = changed;
    }

    /** Accessor that sets that there have been changes to the slides. */
    public void changed()
    {
        changes = true;
    }


    //============
    //	setScreenSize
    //============
    /** Accessor method for the dimension of the screen on which this set was created/viewed. */
    public void setScreenSize(Dimension screenSize)
    {
        this.screenSize = screenSize;
    }

    //=========
    // getters
    //=========

    /** Gets the groupID of the ImageSeriesGroup in which the Image Series lives. */
    public int getGroupID()
    {
        return groupID;
    }


    /** Gets the imageSeriesID of the ImageSeries within the ImageSeriesGroup. */
    public int getImageSeriesID()
    {
        return imageSeriesID;
    }


    //===================
    // getSlideVector
    //===================
    /** Gets the vector holding the slides of this ImageSeries. */
    public Vector getSlideVector()
    {
        return getSlides();
    }


    /** Gets the vector holding the slides of this ImageSeries. */
    public Vector getSlides()
    {
        return slides;
    }


    /** Public accessor method that will get the read-only flag. */
    public boolean isReadOnly()
    {
        return this.readOnly;
    }


    /** Accessor method for <code>linkVisibilityMode</code>.*/
    public int getLinkVisibilityMode()
    {
        return linkVisibilityMode;
    }


    /**
    * Public accessor method that will get the changes flag indicating whether there have been changes made to the slides.
    * @return boolean True if there are changes to be reported, false otherwise.
    */
   public boolean hasChanged()
   {
       return this.changes;
   }


    //============
    // getScreenSize
    //============
    /** Accessor method for the dimension of the screen on which this set was created/viewed. */
    public Dimension getScreenSize()
    {
        return getScreenSize(null);
    }


    //============
    // getScreenSize
    //============
    /**
     * Accessor method for the dimension of the screen on which this set was created/viewed
     * with a default size parameter for when it has not been set.
     */
    public Dimension getScreenSize(Dimension defaultSize)
    {
        if (this.screenSize == null)
        {
            // The default is stored, not just returned, so the first default passed in becomes the
            // screen size from then on. A null default leaves the size unset.
            this.screenSize = defaultSize;
        }

        return this.screenSize;
    }


    /** Gets the ImageSeries name. */
    public String getSeriesName()
    {
        if (this.seriesName == null)
        {
            // A null name is replaced for good with "Untitled", which also affects later
            // serialization.
            this.seriesName = NO_SERIES_NAME;
        }

        return seriesName;
    }


    //====================
    // getFirstSlide
    //====================
    /** Returns the slide at the first position in the slide vector.  If no slides, returns null. */
    public ImageSeriesSlide getFirstSlide()
    {
        if ((slides != null) && (slides.size() > 0))
        {
            return (ImageSeriesSlide)slides.firstElement();
        }

        return null;
    }


    //=========
    // trimToSize
    //=========
    /** Trims the capacity of the slide vector to its size. */
    public void trimToSize()
    {
        if (slides != null)
        {
            slides.trimToSize();
        }
    }


    //========
    // toString
    //========
    /** Returns the seriesName of the ImageSeries. */
    public String toString()
    {
        return getSeriesName();
    }


    //=========
    // clone
    //=========
    /** Returns a deep copy of this ImageSeries. */
    public Object clone()
    {
        // deepCopy is used so the copy does not share the slides or the screen size with this
        // series.
        return InsightUtilities.deepCopy(this);
    }


    //==================
    // getInstitutionID
    //==================
    /**
     * Grabs the InstitutionID from the first ImageSeriesSlide.  Returns "" if no Slides in
     * ImageSeries.
     */
    public String getInstitutionID()
    {
        // The collection keys for the whole series come from the first slide only. This assumes
        // all slides belong to one collection. An empty series gives "" for the ids and "NA" for
        // the VCID.
        ImageSeriesSlide iss = getFirstSlide();
        if (iss != null)
        {
            return iss.getInstitutionID();
        }

        return "";
    }


    //================
    // getCollectionID
    //================
    /**
     * Grabs the CollectionID for the first ImageSeriesSlide.  Returns "" if no Slides in
     * ImageSeries.
     */
    public String getCollectionID()
    {
        ImageSeriesSlide iss = getFirstSlide();
        if (iss != null)
        {
            return iss.getCollectionID();
        }

        return "";
    }


    //=========
    // getVCID
    //=========
    /**
     * Grabs the VCID for the first ImageSeriesSlide.  Returns "NA" if no slides in ImageSeries.
     */
    public String getVCID()
    {
        ImageSeriesSlide iss = getFirstSlide();
        if (iss != null)
        {
            return iss.getVCID();
        }

        return "NA";
    }

    //==============
    // toKeyString
    //==============
    /** Returns the key string of this CollectionKey. */
    public String toKeyString()
    {
        return CollectionKeyWrapper.toKeyString(this);
    }
}
