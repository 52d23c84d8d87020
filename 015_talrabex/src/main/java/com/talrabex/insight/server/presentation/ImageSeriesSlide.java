/*
 * Stores how one image is shown within a presentation image series: its window rectangle, viewport
 * position, total size, resolution, enabled state, link count, and maximized and minimized flags.
 * It also carries the object, image, institution, collection and VC ids that make it a collection
 * key. Every constructor ends in the thirteen-argument one; the shorter ones default image details
 * to null and the flags to false. Most setters return whether the stored value differed, so
 * callers can tell whether a call altered anything. Deserialization fills the long and String id
 * fields from int fields when the stream left them zero or null.
 */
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

public class ImageSeriesSlide implements Serializable, CollectionKey
{
	static final long serialVersionUID = 9159649331185981335L;

	protected int imageSeriesID = 0;
	protected int resolution = 0;
	protected Rectangle windowRectangle = null;
	protected Dimension totalSize = null;
	protected Point viewportPosition = null;
	protected boolean enabled = true;
	protected int linkCount = 0;

	/**
	 * Transient, so it is null after deserialization until setImageDetails is called.
	 */
	protected transient ImageInGroup imageDetails = null;	 // details on this slide's image

	protected boolean imageMaximized = false;
	protected boolean imageMinimized = false;

	protected long imageIDV3 = 0L;
	protected long objectIDLong = 0L;
	protected String institutionIDV3;
	protected String collectionIDV3;
	protected String vcID;

	// old properties of older version class
	private int objectIDV3 = 0;
	/**
	 * Read only by readObject, which copies these into imageIDV3 and collectionIDV3 and then
	 * zeroes them.
	 */
	private int imageID = 0;
	private int collectionID = 0;

	public static void debugOut(String x)
	{
		debugOut(x, 2);
	}

	public static void debugOut(String x, int level)
	{
		Debug.debugOut("ImageSeriesSlide: " + x, level);
	}

	/*
	 * Constructor for a presentation image slide without image details,
	 * neither maximized nor minimized.
	 */
	public ImageSeriesSlide (
				int								imageSeriesID,
				long							objectIDLong,
				long							imageIDV3,
				CollectionKey					colKey,
				int 							resolution,
                Rectangle 						windowRectangle,
				Point 							viewportPosition,
				Dimension 						totalSize,
				boolean 						enabled,
				int 							linkCount)
	{
		// Delegates with no image details and with both maximized and minimized false.
		this (imageSeriesID, objectIDLong, imageIDV3, colKey, resolution,
				windowRectangle, viewportPosition, totalSize, enabled, linkCount, null, false, false);
	}

	public ImageSeriesSlide(
				int imageSeriesID,
				long objectIDLong,
				long imageIDV3,
				CollectionKey colKey,
				int resolution,
				Rectangle windowRectangle,
				Point viewportPosition,
				Dimension totalSize,
				boolean enabled,
				int linkCount,
				ImageInGroup imgDetails,
				boolean imageMaximized)
	{
		this(imageSeriesID, objectIDLong, imageIDV3, colKey, resolution, windowRectangle, viewportPosition, totalSize, enabled, linkCount, imgDetails, imageMaximized, false);
	}

	public ImageSeriesSlide(ImageSeriesSlide sourceSlide)
	{
		// The source slide is passed as the CollectionKey, so its id getters supply the key
		// fields; its getVCID also stores "NA" into the source when its vcID was null. Window,
		// viewport and size get new AWT objects, so later edits to the copy's geometry leave the
		// source untouched, while image details are shared.
		this (		sourceSlide.getImageSeriesID(),
					sourceSlide.getObjectID(),
					sourceSlide.getImageID(),
					sourceSlide,
					sourceSlide.getResolution(),
					sourceSlide.getWindowRectangle() != null ? new Rectangle(sourceSlide.getWindowRectangle()) : null,
					sourceSlide.getViewportPosition() != null ? new Point(sourceSlide.getViewportPosition()) : null,
					sourceSlide.getTotalSize() != null ? new Dimension(sourceSlide.getTotalSize()) : null,
					sourceSlide.isEnabled(),
					sourceSlide.getLinkCount(),
					sourceSlide.getImageDetails(),
					sourceSlide.isMaximized(),
					sourceSlide.isMinimized());
	}

	public ImageSeriesSlide(
				int 							imageSeriesID,
				long							objectIDLong,
				long							imageIDV3,
				CollectionKey					colKey,
				int 							resolution,
				Rectangle 						windowRectangle,
				Point 							viewportPosition,
				Dimension 						totalSize,
				boolean 						enabled,
				int 							linkCount,
				ImageInGroup 					imgDetails,
				boolean	 						imageMaximized,
				boolean							imageMinimized)
	{
		this.imageSeriesID = imageSeriesID;
		this.objectIDLong = objectIDLong;
		this.imageIDV3 = imageIDV3;
		// colKey is dereferenced here, so it must be non-null; only its three id values are kept,
		// not the key object.
		this.institutionIDV3 = colKey.getInstitutionID();
		this.collectionIDV3 = colKey.getCollectionID();
		this.vcID = colKey.getVCID();

		this.resolution = resolution;
		this.windowRectangle = windowRectangle;
		this.viewportPosition = viewportPosition;
		this.totalSize = totalSize;
		this.enabled = enabled;
		this.linkCount = linkCount;
		this.imageDetails = imgDetails;

		this.imageMaximized = imageMaximized;
		this.imageMinimized = imageMinimized;
	}

	public int getImageSeriesID()
	{
		return imageSeriesID;
	}

	public long getObjectID()
	{
		return objectIDLong;
	};

	public long getImageID()
	{
		return imageIDV3;
	}

	public ImageInGroup getImageDetails()
	{
		return imageDetails;
	}

	public void setImageSeriesID(int imageSeriesID)
	{
		this.imageSeriesID = imageSeriesID;
	}

	public void setObjectID(long objectIDLong)
	{
		this.objectIDLong = objectIDLong;
	}

	public void setImageID(long imageIDV3)
	{
		this.imageIDV3 = imageIDV3;
	}

	public void setInstitutionID(String institutionIDV3)
	{
		this.institutionIDV3 = institutionIDV3;
	}

	public void setCollectionID(String collectionIDV3)
	{
		this.collectionIDV3 = collectionIDV3;
	}

	public void setVCID(String vcID)
	{
		this.vcID = vcID;
	}

	public void setImageDetails(ImageInGroup imageDetails)
	{
		this.imageDetails = imageDetails;
	}

	public int getResolution()
	{
		return resolution;
	}

	public Dimension getTotalSize()
	{
		return totalSize;
	}

	public Rectangle getWindowRectangle()
	{
		return windowRectangle;
	}

	public Point getViewportPosition()
	{
		return viewportPosition;
	}

	public int getLinkCount()
	{
		return linkCount;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public boolean isMaximized()
	{
		return imageMaximized;
	}

	public boolean isMinimized()
	{
		return imageMinimized;
	}

	/**
	 *	A slide is considered linked if its link count is positive.
	 */
	public boolean isLinked()
	{
		return (linkCount > 0);
	}

	/**
	 * returns true if anything changed.
	 */
	public boolean setResolution(int res)
	{
		boolean modified = (res != resolution);
		resolution = res;
		return modified;
	}

	/**
	 * returns true if anything changed.
	 */
	public boolean setTotalSize(Dimension s)
	{
		// Reports a change when a null size becomes non-null, or when a set size is replaced by an
		// unequal one or by null. Null to null and equal dimensions, for example 640x480 to a new
		// 640x480, report false.
		boolean modified = ((totalSize == null && s != null) ||
							(totalSize != null && !totalSize.equals(s)));
		totalSize = s;
		return modified;
	}

	/**
	 * returns true if anything changed.
	 */
	public boolean setWindowRectangle(Rectangle r)
	{
		// Same change test as setTotalSize, using Rectangle.equals on position and size.
		boolean modified = ((windowRectangle == null && r != null) ||
							(windowRectangle != null && !windowRectangle.equals(r)));
		windowRectangle = r;
		return modified;
	}

	/**
	 * returns true if anything changed.
	 */
	public boolean setViewportPosition(Point p)
	{
		boolean modified = ((viewportPosition == null && p != null) ||
							(viewportPosition != null && !viewportPosition.equals(p)));
		viewportPosition = p;
		return modified;
	}

	/**
	 * returns true if anything changed.
	 */
	public boolean setLinkCount(int c)
	{
		// A negative count is rejected: the field keeps its value and false is returned, just as
		// when the count is unchanged.
		if (c >= 0)
		{
			boolean modified = (c != linkCount);
			linkCount = c;
			return modified;
		}
		return false;
	}


	/**
	* Increments the link count for this ImageSeries Slide by
	* one. This class is not immune to concurrent calls to this method.
	*
	* @return	true if the link count was modified, or false if not.
	*
	*/
	public boolean incLinkCount()
	{
		// Reports true on every call, unlike the setters, which compare old and new values.
		linkCount++;
		return true;
	}

	/**
		* Decrements the link count for this ImageSeries Slide by
		* one. This class is not immune to concurrent calls to this
		* method. This method will prevent the link count from
		* going negative.
		*
		* @return	true if the link count was successfully
		*			decremented.
		*/
	public boolean decLinkCount()
	{
		// Stops at zero, so isLinked turns false exactly when the count returns to 0; at 0 the
		// call does nothing and returns false.
		if (linkCount > 0)
		{
			linkCount--;
			return true;
		}
		return false;
	}

	/**
	 * returns true if anything changed.
	 */
	public boolean setEnabled(boolean enable)
	{
		boolean modified = (enable != enabled);
		enabled = enable;
		return modified;
	}

	public boolean setMaximized(boolean status)
	{
		// Maximized and minimized are independent flags; setting one does not clear the other.
		boolean changed = status != imageMaximized;
		imageMaximized = status;

		return changed;
	}

	public boolean setMinimized(boolean status)
	{
		boolean changed = status != imageMinimized;
		imageMinimized = status;

		return changed;
	}

	public String toString()
	{
		String enabledStr = "disabled";
		if (enabled)
		{
			enabledStr = "enabled";
		}

		String linkedStr = "not linked";
		if (isLinked())
		{
			linkedStr = "link count = " + linkCount;
		}

		String maximizedStr = "not maximized";
		if (imageMaximized)
		{
			maximizedStr = "maximized";
		}

		String minimizedStr = "not minimized";
		if (imageMinimized)
		{
			minimizedStr = "minimized";
		}

		// hashCode is not overridden in this class, so the printed value comes from Object and
		// tells instances apart.
		return	"ISS [hashCode = " + this.hashCode() +
				"; id=" + getImageID() + "; inst=" + getInstitutionID() + "; clcn=" + getCollectionID() + "; res=" + getResolution() +
				"; " + linkedStr + "; " + enabledStr + "; " + maximizedStr + "; " + minimizedStr + "]";
	}

	public String getInstitutionID()
	{
		return institutionIDV3;
	}

	public String getCollectionID()
	{
		return collectionIDV3;
	}

	public String getVCID()
	{
		// A null vcID is replaced by "NA" and stored, so the first call mutates the field.
		if (vcID == null)
			vcID = "NA";
		return vcID;
	}

	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();

		// the properties contain either null or zero for non imageseries v3 objects
		if (objectIDLong == 0)
			objectIDLong = objectIDV3;
		if (imageIDV3 == 0)
		{
			// The int is widened directly to long; for example, 42 becomes 42L.
			try { imageIDV3 = imageID; } catch(Exception e) {}
	    }
		if (collectionIDV3 == null)
		{
			// Converts the int to its decimal text; for example, 17 becomes "17", and a stream
			// with collectionID 0 yields "0", not null.
			try { collectionIDV3 = Integer.toString(collectionID); } catch(Exception e) {}
		}

		// Zeroing the int fields keeps them from carrying values forward into later serialization;
		// objectIDV3 is left as read.
		imageID = 0;
		collectionID = 0;
	}
}
