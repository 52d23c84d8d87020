/*
 * Holds one saved image group: its name, creator credentials, the ordered images in it, a list of
 * links, and three kinds of series (presentation image series, multiview series and multipage
 * document series). Each vector getter creates an empty vector on first use and returns the field
 * itself, so callers add to it directly. Each add method replaces an entry with a matching key at
 * its index and appends otherwise. Presentation series are matched by case-insensitive name and
 * stored as clones. Multiview and multipage entries are matched by numeric IDs together with
 * CollectionKeyDistributor.keysAgree and stored as given.
 */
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

public class ImageGroupFile
    implements Serializable
{
    //---------------------------------------------------------------------------------------------------
    // DEBUG / STATIC METHODS
    //---------------------------------------------------------------------------------------------------

	static final long serialVersionUID = -6288218131363794470L;
	/**
	 * Logs at level 2. Every message, whatever its level, gets the "IGF: " prefix from the
	 * two-argument form.
	 */
	public static void debugOut(String message) {
        debugOut(message, 2);
    }

    public static void debugOut(String message, int level) {
        Debug.debugOut("IGF: " + message, level);
    }

    //---------------------------------------------------------------------------------------------------
    // MEMBERS
    //---------------------------------------------------------------------------------------------------

    protected String creatorName = null;
    /**
     * Compared together with creatorName in hasSameCreator; it may be null, and then only a null
     * password matches.
     */
    protected String creatorPassword = null;
    protected String groupName = null;
    /**
     * Ordered ImageInGroup entries. This stays null until it is set, added to, or fetched through
     * getImagesInGroup.
     */
    protected Vector imagesInGroup = null;
    protected Vector imageSerieses = null;
    protected Vector mviSerieses = null;
    /**
     * Transient, so it is not written when the group is serialized and reads back as null;
     * getMpdSerieses then supplies an empty vector.
     */
    protected transient Vector mpdSerieses = null;
    /**
     * Unlike the vector fields, links has no lazy default, so getLinks returns null until setLinks
     * is called.
     */
    protected List links = null;
    /**
     * Defaults to false. Turning it off through setAbsoluteOrdered also resets every image's
     * absolute order.
     */
    protected boolean isAbsoluteOrder;
    
    protected int folderID = 0;
    
    //---------------------------------------------------------------------------------------------------
    // PUBLIC CONSTRUCTORS
    //---------------------------------------------------------------------------------------------------

    public ImageGroupFile() {}

    /**
     * Leaves both the image and series vectors null; the getters create empty ones on demand.
     */
    public ImageGroupFile(String groupName) {
        this(groupName, null, (Vector)null);
    }

    public ImageGroupFile(String groupName, Vector imagesInGroup) {
        this(groupName, imagesInGroup, (Vector)null);
    }

    public ImageGroupFile(String groupName, Vector imagesInGroup, Vector imageSerieses) {
        this.groupName = groupName;
        this.imagesInGroup = imagesInGroup;
        this.imageSerieses = imageSerieses;
    }

    /**
     * Wraps the single series in a new one-element vector; a null series still gives a vector
     * holding one null element.
     */
    public ImageGroupFile(String groupName, Vector imagesInGroup, ImageSeries imageSeries) {
        this(groupName, imagesInGroup, createSeriesVector(imageSeries));
    }

    private static Vector createSeriesVector(ImageSeries imageSeries) {
        Vector singleSeries = new Vector();
        singleSeries.addElement(imageSeries);
        return singleSeries;
    }

    
    /**
     * Trims every image and series, then shrinks the capacity of both vectors.
     * ImageInGroup.trimToSize discards each image's file list, so afterwards getMediaType on those
     * images falls back to its default of 1.
     */
    public void trimToSize() {
        if (imagesInGroup != null) {
            for (int i = 0; i < imagesInGroup.size(); ++i) {
                ((ImageInGroup) imagesInGroup.elementAt(i)).trimToSize();
            }
            imagesInGroup.trimToSize();
        }
        if (imageSerieses != null) {
            for (int i = 0; i < imageSerieses.size(); ++i) {
                ((ImageSeries) imageSerieses.elementAt(i)).trimToSize();
            }
            imageSerieses.trimToSize();
        }
    }

    public void setCreator(String creatorName, String creatorPassword) {
        this.creatorName = creatorName;
        this.creatorPassword = creatorPassword;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorPassword() {
        return creatorPassword;
    }

    public boolean hasSameCreator(ImageGroupFile imgGroupFile) {
        return imgGroupFile != null && hasSameCreator(imgGroupFile.getCreatorName(),
                imgGroupFile.getCreatorPassword());
    }

    /**
     * Both creator names must be non-null and equal, and the passwords match when both are null or
     * both are equal. For example, names "a"/"a" with passwords null/"x" give false, and a null
     * creator name on either side always gives false.
     */
    public boolean hasSameCreator(String creatorName, String creatorPassword) {
        return this.creatorName != null &&
            creatorName != null &&
            this.creatorName.equals(creatorName) &&
            (this.creatorPassword == null ? creatorPassword == null
                : this.creatorPassword.equals(creatorPassword));
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setImagesInGroup(Vector imagesInGroup) {
        this.imagesInGroup = imagesInGroup;
    }

    /**
     * Returns the field itself rather than a copy, creating it first if it is null, so elements
     * added to the result belong to this group.
     */
    public Vector getImagesInGroup() {
        if (imagesInGroup == null) {
            imagesInGroup = new Vector();
        }
        return imagesInGroup;
    }
    
    public void addImage(ImageInGroup image) {
    	if (imagesInGroup == null) {
            imagesInGroup = new Vector();
        }
    	imagesInGroup.addElement(image);
    }

    public void setImageSerieses(Vector imageSerieses) {
        this.imageSerieses = imageSerieses;
    }

    public Vector getImageSerieses() {
        if (imageSerieses == null) {
            imageSerieses = new Vector();
        }
        return imageSerieses;
    }

    /**
     * Returns the first series whose name matches ignoring case, or null if none does or no series
     * exist; a null seriesName never matches.
     */
    public ImageSeries getImageSeries(String seriesName) {
        if (imageSerieses != null) {
            for (int i = 0; i < imageSerieses.size(); ++i) {
                ImageSeries series = (ImageSeries) imageSerieses.elementAt(i);
                if (series.getSeriesName().equalsIgnoreCase(seriesName)) {
                    return series;
                }
            }
        }
        return null;
    }

    /**
     * Stores a clone of the argument, not the argument itself, with its changes flag set to false.
     * A series with the same name, ignoring case, is replaced at its index and false is returned;
     * otherwise the clone is appended and true is returned. The argument and its name must be
     * non-null.
     */
    public boolean addImageSeries(ImageSeries imageSeries) {
        if (imageSerieses == null) {
            imageSerieses = new Vector();
        }
        boolean found = false;
        int i;
        for (i = 0; i < imageSerieses.size(); ++i) {
            ImageSeries series = (ImageSeries) imageSerieses.elementAt(i);
            if (imageSeries.getSeriesName().equalsIgnoreCase(series.getSeriesName())) {
                found = true;
                break;
            }
        }
        ImageSeries newSeries = (ImageSeries) imageSeries.clone();
        newSeries.setChanges(false);
        if (found) {
            imageSerieses.setElementAt(newSeries, i);
        } else {
            imageSerieses.addElement(newSeries);
        }
        return !found;
    }

    /**
     * Removes only the first case-insensitive name match and does nothing when none matches.
     */
    public void removeImageSeries(String seriesName) {
        if (imageSerieses != null) {
            for (int i = 0; i < imageSerieses.size(); ++i) {
                ImageSeries imageSeries = (ImageSeries) imageSerieses.elementAt(i);
                if (imageSeries.getSeriesName().equalsIgnoreCase(seriesName)) {
                    imageSerieses.removeElementAt(i);
                    break;
                }
            }
        }
    }

    /**
     * Tries Untitled1, Untitled2 and so on, returning the first name getImageSeries does not find.
     * Because that lookup ignores case, existing series "untitled1" and "Untitled2" make this
     * return "Untitled3".
     */
    public String getUniqueImageSeriesName() {
        String seriesName = "Untitled";
        int count = 1;
        String uniqueName = seriesName + count;
        while (getImageSeries(uniqueName) != null) {
            count++;
            uniqueName = seriesName + count;
        }
        return uniqueName;
    }

    public Vector getMviSerieses() {
        if (mviSerieses == null) {
            mviSerieses = new Vector();
        }
        return mviSerieses;
    }

    public void setMviSerieses(Vector mviSerieses) {
        this.mviSerieses = mviSerieses;
    }

    /**
     * Returns the first multiview series whose group ID and image ID equal the arguments and whose
     * collection keys agree with customerKeys, or null when none matches or the vector was never
     * created.
     */
    public MultiviewImageSeries getMultiviewImage(int groupID, long objectID, long imageID, CollectionKey customerKeys) {
        if (mviSerieses != null) {
            for (int i = 0; i < mviSerieses.size(); i++) {
                MultiviewImageSeries series = (MultiviewImageSeries) mviSerieses.elementAt(i);
                if (series.getGroupID() == groupID &&
                        series.getImageID() == imageID &&
                        CollectionKeyDistributor.keysAgree(series, customerKeys)) {
                    return series;
                }
            }
        }
        return null;
    }

    /**
     * Matches on group, object and image IDs plus agreeing collection keys. A match is replaced in
     * place by the argument itself, otherwise the argument is appended, so adding twice with the
     * same key leaves one entry.
     */
    public void addMultiviewImage(MultiviewImageSeries imageSeries) {
        if (mviSerieses == null) {
            mviSerieses = new Vector();
        }
        boolean found = false;
        int i;
        for (i = 0; i < mviSerieses.size(); i++) {
            MultiviewImageSeries series = (MultiviewImageSeries) mviSerieses.elementAt(i);
            if (imageSeries.getGroupID() == series.getGroupID() &&
                    imageSeries.getObjectID() == series.getObjectID() &&
                    imageSeries.getImageID() == series.getImageID() &&
                    CollectionKeyDistributor.keysAgree(imageSeries, series)) {
                found = true;
                break;
            }
        }
        if (found) {
            mviSerieses.setElementAt(imageSeries, i);
        } else {
            mviSerieses.addElement(imageSeries);
        }
    }

    /**
     * Removes the first series that matches all three IDs and agrees with the keys, then returns
     * true. It returns false when nothing matches or no multiview vector exists.
     */
    public boolean removeMultiviewImage(int groupID, long objectID, long imageID, CollectionKey customerKeys) {
        if (mviSerieses == null) {
            return false;
        } else {
            boolean found = false;
            int i;
            for (i = 0; i < mviSerieses.size(); i++) {
                MultiviewImageSeries series =
                    (MultiviewImageSeries) mviSerieses.elementAt(i);
                if (groupID == series.getGroupID() &&
                    objectID == series.getObjectID() &&
                    imageID == series.getImageID() &&
                    CollectionKeyDistributor.keysAgree(series, customerKeys)) {
                    found = true;
                    break;
                }
            }
            if (found)
               mviSerieses.removeElementAt(i);
            return found;
        }
    }

    public Vector getMpdSerieses() {
        if (mpdSerieses == null) {
            mpdSerieses = new Vector();
        }
        return mpdSerieses;
    }

    public void setMpdSerieses(Vector mpdSerieses) {
        this.mpdSerieses = mpdSerieses;
    }

    /**
     * Returns the first document whose image ID equals img and whose keys agree with customerKeys,
     * or null when none matches or the vector was never created.
     */
    public MultipageDocumentSeries getMultipageDocument(long obj, long img, CollectionKey customerKeys) {
        if (mpdSerieses != null) {
            for (int i = 0; i < mpdSerieses.size(); i++) {
                MultipageDocumentSeries series = (MultipageDocumentSeries) mpdSerieses.elementAt(i);
                if (series.getImageID() == img &&
                        CollectionKeyDistributor.keysAgree(series, customerKeys)) {
                    return series;
                }
            }
        }
        return null;
    }

    /**
     * Follows the same replace-or-append rule as addMultiviewImage, keyed on object ID, image ID
     * and agreeing keys.
     */
    public void addMultipageDocument(MultipageDocumentSeries multipageDocument) {
        if (mpdSerieses == null) {
            mpdSerieses = new Vector();
        }
        boolean found = false;
        int i;
        for (i = 0; i < mpdSerieses.size(); i++) {
            MultipageDocumentSeries series = (MultipageDocumentSeries) mpdSerieses.elementAt(i);
            if (multipageDocument.getObjectID() == series.getObjectID() &&
                    multipageDocument.getImageID() == series.getImageID() &&
                    CollectionKeyDistributor.keysAgree(multipageDocument, series)) {
                found = true;
                break;
            }
        }
        if (found) {
            mpdSerieses.setElementAt(multipageDocument, i);
        } else {
            mpdSerieses.addElement(multipageDocument);
        }
    }

    /**
     * Returns true right after removing the first match, so at most one document is removed per
     * call.
     */
    public boolean removeMultipageDocument(long objectID, long imageID, CollectionKey customerKeys) {
        if (mpdSerieses == null) {
            return false;
        }
        for (int i = 0; i < mpdSerieses.size(); i++) {
            MultipageDocumentSeries series =
                    (MultipageDocumentSeries) mpdSerieses.elementAt(i);
            if (objectID == series.getObjectID() &&
                imageID == series.getImageID() &&
                CollectionKeyDistributor.keysAgree(series, customerKeys)) {
                mpdSerieses.removeElementAt(i);
                return true;
            }
        }
        return false;
    }
    
    public List getLinks() {
    	return this.links;
    }
    
    public void setLinks(List links) {
    	this.links = links;
    }

    public void convertToDesktop(Dimension dimension) {
        // Only logs the sizes. Logs nothing if no image series were ever set or added.
        if (getImageSerieses().size() > 0) {
            debugOut("Loaded ImageSeries to fit desktop" +
                     " - new: " + dimension +
                     " iss_screensize: " + ((ImageSeries)imageSerieses.elementAt(0)).getScreenSize(),
                     3);
        }
    }

    /**
     * Nine square sizes, each double the last, from 96 to 24576. adjustToDesktop gives a slide the
     * index of the first entry large enough for its image.
     */
    private static final Dimension[] s_dimensions = {new Dimension(96, 96), new Dimension(192, 192),
            new Dimension(384, 384), new Dimension(768, 768), new Dimension(1536, 1536),
            new Dimension(3072, 3072), new Dimension(6144, 6144), new Dimension(12288, 12288),
            new Dimension(24576, 24576)};

    /**
     * Rescales a series to a new desktop size. Each axis ratio is the desktop size over the
     * series' stored screen size, and the larger ratio scales each slide's total size, viewport
     * position and window origin. For a screen of 1000x800 and a desktop of 800x600 the ratios are
     * 0.8 and 0.75, so realScalar is 0.8.
     */
    private void adjustToDesktop(ImageSeries imageSeries, Dimension desktop) {
        float xScalar = 1.00f;
        float yScalar = 1.00f;
        float realScalar = 1.00f;
        int width = desktop.width;
        int height = desktop.height;
        Dimension imageSeriesScreenSize = imageSeries.getScreenSize();
        float heightScalar = new Double(1.0 * height / imageSeriesScreenSize.height).floatValue();
        float widthScalar = new Double(1.0 * width / imageSeriesScreenSize.width).floatValue();
        realScalar = heightScalar > widthScalar ? heightScalar : widthScalar;
        // makes sure that it won't convert if above limit
        float limit = .98f;
        // Leaves the series untouched when both ratios exceed 0.98. For example, a 1280x1024
        // desktop against a 1000x800 screen gives 1.28 on each axis and returns here.
        if (limit < heightScalar && limit < widthScalar) {
            return;
        }
        // The new screen size is stored before the slides are scaled, so from here on the series
        // reports the desktop size.
        imageSeries.setScreenSize(desktop);
        Vector slides = imageSeries.getSlides();
        //lets iterate through the slides and scale them right
        for (int i = 0; i < slides.size(); i++) {
            ImageSeriesSlide slide = (ImageSeriesSlide) slides.elementAt(i);
            // imageSize keeps the size from before scaling; both the window choice and the
            // resolution search below use this old size.
            Dimension imageSize = slide.getTotalSize();
            slide.setTotalSize(new Dimension((int) (imageSize.width * realScalar), (int) (imageSize.height *
                    realScalar)));
            float windowAdjust;
            // this if takes into account ratio changes
            if (heightScalar < widthScalar) {
                // windowAdjust is 1.05 plus the gap between the two ratios; with 0.8 and 0.75 it
                // is 1.10.
                windowAdjust = 1.05f + widthScalar - heightScalar;
            } else {
                windowAdjust = 1.05f + heightScalar - widthScalar;
            }
            slide.setViewportPosition(new Point((int) (slide.getViewportPosition().x * realScalar), (int) (slide.getViewportPosition().y * realScalar)));
            Rectangle window = slide.getWindowRectangle();
            Rectangle adjustedWindow = null;
            // Landscape images grow their window width and height by windowAdjust; other images
            // scale them by realScalar, like the origin.
            if (imageSize.width > imageSize.height) {
                adjustedWindow = new Rectangle((int) (window.x * realScalar), (int) (window.y * realScalar),
                        (int) (window.width * windowAdjust), (int) (window.height * windowAdjust));
            } else {
                adjustedWindow = new Rectangle((int) (window.x * realScalar), (int) (window.y * realScalar),
                        (int) (window.width * realScalar), (int) (window.height * realScalar));
            }
            slide.setWindowRectangle(adjustedWindow);
            // Picks the first size that is at least as large as the old image on both axes, so a
            // 500x300 image gets index 3 (768). An image larger than 24576 on either axis leaves
            // the resolution unchanged.
            for (int s = 0; s < s_dimensions.length; s++) {
                if (s_dimensions[s].width >= imageSize.width &&
                    s_dimensions[s].height >= imageSize.height) {
                    slide.setResolution(s);
                    break;
                }
            }
        }
    }

    public boolean isAbsoluteOrdered() {
		return isAbsoluteOrder;
	}

	/**
	 * Clearing the flag resets each image's absolute order to 0, so compare keys computed
	 * afterwards for images without sort keys no longer use it; setting the flag touches no image.
	 * This goes through getImagesInGroup, so a null image vector becomes an empty one.
	 */
	public void setAbsoluteOrdered(boolean absFlg) {
		this.isAbsoluteOrder = absFlg;
		if( ! absFlg ) {
			Vector igis = this.getImagesInGroup();
			ImageInGroup aImage = null;
			for (Iterator iter = igis.iterator(); iter.hasNext();) {
				aImage = (ImageInGroup) iter.next();
				aImage.setAbsoluteOrder(0);
			}
		}
	}
    
}
