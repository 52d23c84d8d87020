package com.talrabex.insight.server;

import com.talrabex.insight.server.mpd.MultipageDocumentSeries;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The ImageGroupFile object associates a group of images and image series
 * with an object.  The ImageGroupFile contains a group name, a
 * <code>Vector</code> of the images in the group (including order and
 * which <code>ImageSeries</code> a regular image is associated with),
 * and a <code>Vector</code> of the saved ImageSeries.
 *
 */
public class ImageGroupFile implements Serializable
{
    /**
     * Fixed so that previously serialized group files still deserialize; changing it makes reading
     * older saved instances fail with InvalidClassException.
     */
    static final long serialVersionUID = -6288218131363794470L;

    /**
     * Defaults to MEDIUM priority.
     */
    public static void debugOut(String s){ debugOut(s, Debug.MEDIUM); }
    public static void debugOut(String s, int priority)
    {
        Debug.debugOut("IGF: " + s, priority);
    }

    protected String creatorName = null;
    protected String creatorPassword = null;
    // the user-specified name of the group of images/series
    protected String groupName = null;

    // all images in the group
    protected java.util.Vector imagesInGroup;

    protected java.util.Vector imageSerieses;
    protected java.util.Vector mviSerieses;
    /**
     * Transient, so multipage document series are never written with the file and are null after
     * deserialization until getMpdSerieses or addMultipageDocument recreates an empty vector.
     */
    protected transient java.util.Vector mpdSerieses;

    protected List links = null;
    protected boolean isAbsoluteOrder;

    protected int    folderID = 0;

    public ImageGroupFile()
    {
        // do nothing
    }

    /**
     * Creates an ImageGroupFile and sets it's name.
     * @param groupName The name of the group of images.
     */
    public ImageGroupFile(String groupName)
    {
        this(groupName, (java.util.Vector)null);
    }

    /**
     * Creates an ImageGroupFile.
     * @param groupName the name of the group of images
     * @param imagesInGroup the collection of images that is in this group
     */
    public ImageGroupFile(String groupName, java.util.Vector imagesInGroup)
    {
        // The cast selects the Vector overload; a bare null would be ambiguous with the
        // ImageSeries constructor.
        this(groupName, imagesInGroup, (java.util.Vector)null);
    }

    /**
     * Creates an ImageGroupFile.
     * @param groupName the name of the group of images
     * @param imagesInGroup the collection of images that is in this group
     * @param imageSerieses the ImageSerieses associated with this group
     */
    public ImageGroupFile(String groupName, java.util.Vector imagesInGroup, java.util.Vector imageSerieses)
    {
        this.groupName = groupName;
        // Stores the caller's vectors directly, so later changes made through those references
        // appear in this group.
        this.imagesInGroup = imagesInGroup;
        this.imageSerieses = imageSerieses;
    }

    public ImageGroupFile(String groupName, java.util.Vector imagesInGroup, ImageSeries aSeries)
    {
        this(groupName, imagesInGroup, createSeriesVector(aSeries));
    }

    private static java.util.Vector createSeriesVector(ImageSeries aSeries)
    {
        // A null aSeries still yields a one-element vector holding null.
        java.util.Vector imageSeries = new java.util.Vector();
        imageSeries.addElement(aSeries);
        return imageSeries;
    }

    /**
     * Only images and image series are trimmed. Elements must be ImageInGroup and ImageSeries
     * respectively, or the casts throw ClassCastException.
     */
    public void trimToSize()
    {
        if ( imagesInGroup != null )
        {
            for ( int i = 0; i < imagesInGroup.size(); i++ )
            {
                ((ImageInGroup)imagesInGroup.elementAt(i)).trimToSize();
            }

            imagesInGroup.trimToSize();
        }

        if ( imageSerieses != null )
        {
            for ( int i = 0; i < imageSerieses.size(); i++ )
            {
                ((ImageSeries)imageSerieses.elementAt(i)).trimToSize();
            }

            imageSerieses.trimToSize();
        }
    }


    public void setCreator(String creatorName, String creatorPassword)
    {
        this.creatorName = creatorName;
        this.creatorPassword = creatorPassword;
    }

    public String getCreatorName()
    {
        return creatorName;
    }

    public String getCreatorPassword()
    {
        return creatorPassword;
    }

    public boolean hasSameCreator(ImageGroupFile igf)
    {
        // A null file never has the same creator.
        return ((igf != null) && hasSameCreator(igf.getCreatorName(), igf.getCreatorPassword()));
    }

    public boolean hasSameCreator(String name, String pswd)
    {
        // Password is irrelevant
        return ((creatorName != null) && (name != null) && creatorName.equals(name));
    }

    /**
     * Gets the name of the group of images
     * @return String the name of the group
     */
    public String getGroupName()
    {
        return groupName;
    }

    /**
     * Sets the name of the group of images
     * @param groupName the name of the group
     */
    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    /**
     * Sets the images in the group
     * @param imagesInGroup a <code>java.util.Vector</code> containing the images in the group
     */
    public void setImagesInGroup(java.util.Vector imagesInGroup)
    {
        this.imagesInGroup = imagesInGroup;
    }

    /**
     * Gets the images in the group
     * @return java.util.Vector the collection of <code>ImageInGroup</codes> objects
     * that are in this group
     */
    public java.util.Vector getImagesInGroup()
    {
        // Created on demand so callers never get null. The returned vector is the live field, so
        // additions to it change this group.
        if ( imagesInGroup == null )
        {
            imagesInGroup = new java.util.Vector();
        }

        return imagesInGroup;
    }

    public void addImage(ImageInGroup iig)
    {
        if ( imagesInGroup == null )
        {
            imagesInGroup = new java.util.Vector();
        }

        imagesInGroup.addElement(iig);
    }


    /**
     * Sets the image series for this group.
     * @param s a <code>java.util.Vector</code> containing the <code>ImageSeries</code> groups of images
     */
    public void setImageSerieses(java.util.Vector s)
    {
        imageSerieses = s;
    }

    /**
     * Returns the image series for this group.
     * @return java.util.Vector a collection of <code>ImageSeries</code> objects
     */
    public java.util.Vector getImageSerieses()
    {
        if ( imageSerieses == null )
            imageSerieses = new java.util.Vector();
        return imageSerieses;
    }


    /**
     * Returns an ImageSeries the given serie's name or null if not found.
     * @param seriesName The series name to search for.
     * @return ImageSeries The matching ImageSeries; null if not found.
     */
    public ImageSeries getImageSeries(String seriesName)
    {
        if ( imageSerieses != null )
        {
            for ( int i = 0; i < imageSerieses.size(); i++ )
            {
                ImageSeries series = (ImageSeries) imageSerieses.elementAt(i);
                // A null seriesName matches nothing, because equalsIgnoreCase(null) is false.
                if ( series.getSeriesName().equalsIgnoreCase(seriesName) )
                {
                    return series;
                }
            }
        }
        return null;
    }


    /**
     * Adds the given ImageSeries to the collection of series.  If one
     * with the same name is found it will be replaced by this series.
     *
     * @param newSeries The series to add.
     * @return true if the series was added as a new one; false if an existing series was replaced.
     */
    public boolean addImageSeries(ImageSeries newSeries)
    {
        if ( imageSerieses == null )
            imageSerieses = new java.util.Vector();

        boolean found = false;
        int i;
        ImageSeries aSeries;
        for ( i = 0; i < imageSerieses.size(); i++ )
        {
            aSeries = (ImageSeries) imageSerieses.elementAt(i);
            // Names are matched ignoring case, and newSeries must have a non-null name or this
            // throws NullPointerException.
            if ( newSeries.getSeriesName().equalsIgnoreCase(aSeries.getSeriesName()) )
            {
                found = true;
                break;
            }
        }

        // put a copy of the ImageSeries in the file
        ImageSeries copy = (ImageSeries)newSeries.clone();
        copy.setChanges(false);

        if ( found )
        {
        	// Replacing in place keeps the existing series order.
        	imageSerieses.setElementAt( copy, i );
        }
        else
        {
			imageSerieses.addElement( copy );
        }
        return (! found);
    }


    /**
     * Removes the series with the given name from the ImageSerieses
     * collection.
     * @param seriesName The name of the series to remove.
     */
    public void removeImageSeries(String seriesName)
    {
        if ( imageSerieses != null )
        {
            for ( int i = 0; i < imageSerieses.size(); i++ )
            {
                ImageSeries series = (ImageSeries) imageSerieses.elementAt(i);
                if ( series.getSeriesName().equalsIgnoreCase(seriesName) )
                {
                    // Only the first case-insensitive match is removed. Returning at once avoids
                    // skipping the element that shifts into index i.
                    imageSerieses.removeElementAt(i);
                    return;
                }
            }
        }
    }


    /**
     * Return a unique image series name suitable for naming a new series.
     * @return String The unique image series name.
     */
    public String getUniqueImageSeriesName()
    {
        String uniqueName = "Untitled";
        // Declared outside the loop so the first unused suffix is still available after it.
        int i;
        // Finds the lowest suffix from 1 not already used, ignoring case: with Untitled1 and
        // untitled2 present this yields Untitled3.
        for( i = 1;  getImageSeries(uniqueName + i) != null; i++ );

        return uniqueName + i;
    }



// *******************************************************************************
//                  Multiview image series handling
// *******************************************************************************

    public java.util.Vector getMviSerieses()
    {
        if ( mviSerieses == null )
        {
            mviSerieses = new java.util.Vector();
        }

        return mviSerieses;
    }

    public void setMviSerieses(java.util.Vector mvis)
    {
        mviSerieses = mvis;
    }


    public MultiviewImageSeries getMultiviewImage(int groupID, long objectID, long imageID, CollectionKey key)
    {
        if ( mviSerieses != null )
        {
            for ( int i = 0; i < mviSerieses.size(); i++ )
            {
                MultiviewImageSeries series = (MultiviewImageSeries) mviSerieses.elementAt(i);

                // All three ids must be equal and the keys must agree. A series differing in any
                // of them is a distinct entry.
                if (series.getGroupID() == groupID && series.getObjectID() == objectID && series.getImageID() == imageID && CollectionKeyDistributor.keysAgree(series, key) )
                {
                    return series;
                }
            }
        }

        return null;
    }


    /**
     * Adds the given MultiviewImageSeries to the collection of series.  If one
     * with the same image id and object id is found it will be replaced by this series.
     *
     * @param newSeries The series to add.
     */
    public void addMultiviewImage(MultiviewImageSeries newSeries)
    {
        if ( mviSerieses == null )
        {
            mviSerieses = new java.util.Vector();
        }

        boolean found = false;
        int     i;

        for ( i = 0; i < mviSerieses.size(); i++ )
        {
            MultiviewImageSeries aSeries = (MultiviewImageSeries) mviSerieses.elementAt(i);

            if ( newSeries.getGroupID() == aSeries.getGroupID() && newSeries.getObjectID() == aSeries.getObjectID() && newSeries.getImageID() == aSeries.getImageID() && CollectionKeyDistributor.keysAgree(newSeries, aSeries) )
            {
                found = true;
                break;
            }
        }

        if ( found )
        {
            // Unlike addImageSeries, the caller's object itself is stored, not a clone.
            mviSerieses.setElementAt(newSeries, i);
        }
        else
        {
            mviSerieses.addElement(newSeries);
        }
    }


    /**
     * Removes the series with the given image id and object id from the MultiviewImageSerieses collection.
     * @param imageID The image ID of the series to remove.
     * @param objectID The object ID of the series to remove.
     * @return true if found and removed; false otherwise.
     */
    public boolean removeMultiviewImage(int groupID, long objectID, long imageID, CollectionKey key)
    {
        if ( mviSerieses != null )
        {
            for ( int i = 0; i < mviSerieses.size(); i++ )
            {
                MultiviewImageSeries series = (MultiviewImageSeries) mviSerieses.elementAt(i);

                if (series.getGroupID() == groupID && series.getObjectID() == objectID && series.getImageID() == imageID && CollectionKeyDistributor.keysAgree(series, key) )
                {
                    // Removes only the first match and returns before the shifted index is
                    // revisited.
                    mviSerieses.removeElementAt(i);

                    return true;
                }
            }
        }

        return false;
    }

//********************************************************************************
//          Multipage Document series handling
//********************************************************************************

    public java.util.Vector getMpdSerieses()
    {
        if ( mpdSerieses == null )
            mpdSerieses = new java.util.Vector();

        return mpdSerieses;
    }



    public void setMpdSerieses(java.util.Vector mpds)
    {
        mpdSerieses = mpds;
    }



    public MultipageDocumentSeries getMultipageDocument(long objectID, long queryImageID, CollectionKey key)
    {
        if ( mpdSerieses != null )
        {
            for ( int i = 0; i < mpdSerieses.size(); i++ )
            {
                MultipageDocumentSeries series = (MultipageDocumentSeries) mpdSerieses.elementAt(i);

                if ( series.getObjectID() == objectID && series.getImageID() == queryImageID && CollectionKeyDistributor.keysAgree(series, key) )
                {
                    return series;
                }
            }
        }

        return null;
    }



    /**
     * Adds the given MultipageDocumentSeries to the collection of series.  If one
     * with the same image id and object id is found it will be replaced by this series.
     *
     * @param newSeries The series to add.
     */
    public void addMultipageDocument(MultipageDocumentSeries newSeries)
    {
        if ( mpdSerieses == null )
            mpdSerieses = new java.util.Vector();

        boolean found = false;
        int i;
        for ( i = 0; i < mpdSerieses.size(); i++ )
        {
            MultipageDocumentSeries aSeries = (MultipageDocumentSeries) mpdSerieses.elementAt(i);

            // The group id is not part of the match here; object id, image id and key agreement
            // decide replacement.
            if ( newSeries.getObjectID() == aSeries.getObjectID() && newSeries.getImageID() == aSeries.getImageID() && CollectionKeyDistributor.keysAgree(newSeries, aSeries) )
            {
                found = true;
                break;
            }
        }

        if ( found )
            mpdSerieses.setElementAt( newSeries, i );
        else
            mpdSerieses.addElement( newSeries );
    }



    /**
     * Removes the series with the given image id and object id from the MultipageDocumentSerieses collection.
     * @param queryImageID The image ID of the series to remove.
     * @param objectID The object ID of the series to remove.
     * @return true if found and removed; false otherwise.
     */
    public boolean removeMultipageDocument(long objectID, long queryImageID, CollectionKey key)
    {
        if ( mpdSerieses != null )
        {
            for ( int i = 0; i < mpdSerieses.size(); i++ )
            {
                MultipageDocumentSeries series = (MultipageDocumentSeries) mpdSerieses.elementAt(i);

                if ( series.getObjectID() == objectID && series.getImageID() == queryImageID && CollectionKeyDistributor.keysAgree(series, key) )
                {
                    mpdSerieses.removeElementAt(i);

                    return true;
                }
            }
        }

        return false;
    }


    public List getLinks()
    {
        return links;
    }

    public void setLinks(List links)
    {
        this.links = links;
    }

    // only logs the desktop size against the screen size of the first series
    public void convertToDesktop(Dimension newDesktopSize)
    {
       if (imageSerieses != null && imageSerieses.size() > 0) {
            // Only the first series' screen size is reported; no series is modified.
            debugOut("Loaded ImageSeries to fit desktop - new: " + newDesktopSize + " iss_screensize: " + ((ImageSeries)imageSerieses.elementAt(0)).getScreenSize(), Debug.HIGH);
        }
    }


    // These dimensions are used in adjustToDesktop() method
    private final static Dimension s_dimensions[] = {
        new Dimension(96, 96),
        new Dimension(192, 192),
        new Dimension(384, 384),
        new Dimension(768, 768),
        new Dimension(1536, 1536),
        new Dimension(3072, 3072),
        new Dimension(6144, 6144),
        new Dimension(12288, 12288),
        new Dimension(24576, 24576)
    };


    // Determine scale factor of new image desktop size with respect to the old series size.
    private void adjustToDesktop(ImageSeries imageSeries, Dimension newDesktopSize) {

        float heightScaleFactor = (float)1.0;
        float widthScaleFactor = (float)1.0;
        float scaleFactor = (float)1.0;
        int desktopWidth    = newDesktopSize.width;
        int desktopHeight   = newDesktopSize.height;
        Dimension savedScreenSize = imageSeries.getScreenSize();
        heightScaleFactor = new Double((desktopHeight*(1.0)) / savedScreenSize.height).floatValue();
        widthScaleFactor = new Double((desktopWidth*(1.0)) / savedScreenSize.width).floatValue();
        // use biggest ratio diff height/width
        scaleFactor = (heightScaleFactor > widthScaleFactor) ? heightScaleFactor : widthScaleFactor;

        // Slides are rescaled only when at least one dimension of the new desktop is 98% or less
        // of the saved screen size; growth or a shrink under 2% leaves the series untouched.
        if (0.98F < heightScaleFactor && 0.98F < widthScaleFactor) {
            return;
        }

        imageSeries.setScreenSize(newDesktopSize);

        // for each slide, scale a bit using scale factor,
        // create new Dimension using scaleFactor * prior image's total size dimensions
        Vector slides = imageSeries.getSlides();
        for (int i=0; i < slides.size(); i++) {
            // modify image there
            ImageSeriesSlide slide = (ImageSeriesSlide)slides.elementAt(i);
            Dimension imageSize = slide.getTotalSize();
            // The int cast truncates, e.g. a total size of 1000x801 scaled by 0.8 becomes 800x640.
            slide.setTotalSize(new Dimension((int)(imageSize.width*scaleFactor),(int)(imageSize.height*scaleFactor)));

            // winFactor is never below 1.05, since the larger ratio minus the smaller is added;
            // with ratios 0.8 and 0.75 it is 1.10.
            float winFactor;
            if (heightScaleFactor < widthScaleFactor) {
                //  adjust by height
                winFactor = (float)1.05 + widthScaleFactor - heightScaleFactor;
            } else {
                winFactor = (float)1.05 + heightScaleFactor - widthScaleFactor;
            }

            slide.setViewportPosition(new Point((int)(slide.getViewportPosition().x*scaleFactor), (int)(slide.getViewportPosition().y*scaleFactor)));

            Rectangle w = slide.getWindowRectangle();
            // Only strictly wider-than-tall images size their window by winFactor; square and tall
            // images use scaleFactor. The window position always uses scaleFactor.
            if (imageSize.width > imageSize.height) {
                w = new Rectangle((int)(w.x*scaleFactor), (int)(w.y*scaleFactor), (int)(w.width*winFactor), (int)(w.height*winFactor));
            } else {
                w = new Rectangle((int)(w.x*scaleFactor), (int)(w.y*scaleFactor), (int)(w.width*scaleFactor), (int)(w.height*scaleFactor));
            }
            slide.setWindowRectangle(w);

            // Uses imageSize from before the rescale and picks the first, smallest level that
            // covers it, e.g. 1000x800 gives index 4 (1536). An image larger than 24576 in either
            // dimension keeps its old resolution.
            for (int j=0; j < s_dimensions.length; j++) {
                if (s_dimensions[j].width >= imageSize.width && s_dimensions[j].height >= imageSize.height) {
                    slide.setResolution(j);
                    break;
                }
            }
        }
    }


    public boolean isAbsoluteOrdered() {
        return ( isAbsoluteOrder );
    }

    public void setAbsoluteOrdered( boolean isAbsOrder ) {

        isAbsoluteOrder = isAbsOrder;

        // Clearing absolute order resets every image's order to 0, creating an empty image vector
        // if none exists. Setting it to true leaves existing orders unchanged.
        if( !isAbsOrder ) {
            Iterator iter = getImagesInGroup().iterator();
            while( iter.hasNext() ) {
                ImageInGroup iig = (ImageInGroup) iter.next();
                iig.setAbsoluteOrder( 0 );
            }
        }
    }

}
