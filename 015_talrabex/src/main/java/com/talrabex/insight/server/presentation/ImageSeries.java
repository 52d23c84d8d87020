package com.talrabex.insight.server.presentation;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Vector;

/**
 * Serializable presentation series; slide geometry is stored in a virtual coordinate space scaled
 * to the real screen.
 */
public class ImageSeries implements Serializable, Cloneable, CollectionKey
{
	static final long serialVersionUID = 3572169942303942419L;

	public final static String NO_SERIES_NAME = "Untitled";

	public static final int LINK_MODE_HIDE = 1;
	public static final int LINK_MODE_SHOW = 2;

	public static final int LINK_MODE_OPEN = 3;


	/**
	 * Virtual extent of a screen axis; with a 1600-pixel screen, 800 screen pixels map to 4000
	 * virtual units.
	 */
	public static final int VIRTUAL_MAXIMUM = 8000;

	public static void debugOut(String x) { debugOut(x, 2); }
	public static void debugOut(String x, int level) { Debug.debugOut("ImageSeries: " + x, level); }

	protected String seriesName = null;
	protected int groupID = 0;
	protected int imageSeriesID = 0;

	protected boolean changes = false;
	protected boolean readOnly = true;

	// a vector of image series slides holding the images that appear in this group
	protected Vector slides = null;

	// a value describing how to link Imageseries
	protected int linkVisibilityMode = LINK_MODE_HIDE;

	// The dimensions of the presentation that this series was created in
	protected Dimension screenSize = null;


	/**
	 * False when any size is null. windowSize is in virtual units and totalSize in screen pixels;
	 * the window is converted before comparison.
	 */
	public static boolean isSlideFullyVisible(Dimension totalSize,
												Dimension windowSize,
												Dimension screenSize)
	{
		if (totalSize == null || windowSize == null ||
				screenSize == null)
		{
			return false;
		}

		return (totalSize.width <= translateToScreen(windowSize.width, screenSize.width) &&
				totalSize.height <= translateToScreen(windowSize.height, screenSize.height));
	}

	/**
	 * Translates a length given in actual screen pixels to a virtual length,
	 * using the maximum virtual screen size.
	 *
	 * @param	screenPxLength	an int representing the number of screen pixels to be
	 * translated to virtual pixels
	 * @param	screenLength	the length of the screen, in screen pixels
	 *
	 * @return	the number of virtual pixels representing the same number of screen pixels in actual
	 * size.
	 */
	public static int translateToVirtual(int screenPxLength, int screenLength)
	{
		// A screenLength of 0 gives Infinity or NaN in float, which Math.round turns into
		// Integer.MAX_VALUE or 0.
		return Math.round(((float)screenPxLength * (float)VIRTUAL_MAXIMUM) / (float)screenLength);
	}

	/**
	 * Translates a length given in virtual pixels to a number of actual screen pixels.
	 *
	 * @param	virtualPxLength	an int representing virtual pixels to translate to actual
	 * screen pixels
	 * @param	screenLength	the length of the screen, in screen pixels
	 *
	 * @return	the number of actual screen pixels representing the same number of virtual pixels
	 * in actual size.
	 */
	public static int translateToScreen(int virtualPxLength, int screenLength)
	{
		// Example: 4000 virtual units on a 1024-pixel axis gives round(4000*1024/8000) = 512.
		return Math.round(((float)virtualPxLength * (float)screenLength) / (float)VIRTUAL_MAXIMUM);
	}

	/**
	 * Translates the size of a rectangle of pixels representing a region on a screen to virtual
	 * pixels, using the maximum virtual screen size.
	 *
	 * @param	screenRect	the rect of pixels representing an area on a screen to be translated
	 * @param	actualWidth	an integer representing the width of the screen, in pixels, for which the
	 * screenRect was created.
	 * @param	actualHeight an integer value representing the height of the screen, in pixels, for
	 * which the screenRect was created.
	 *
	 * @return	a rect of virtual pixels that represents the same proportion of the virtual screen
	 * as the supplied screenRect represents of the screen with the provided width and height.
	 */
	public static Rectangle translateToVirtual(Rectangle screenRect,
												int actualWidth, int actualHeight)
	{
		// x and width scale by the screen width, y and height by the screen height.
		return new Rectangle(
				translateToVirtual(screenRect.x, actualWidth),
				translateToVirtual(screenRect.y, actualHeight),
				translateToVirtual(screenRect.width, actualWidth),
				translateToVirtual(screenRect.height, actualHeight));
	}

	/**
	 * Translates the size of a rectangle of virtual pixels representing a region on a screen to
	 * actual onscreen pixels, using the maximum virtual screen size.
	 *
	 * @param	virtualRect	a rect of virtual pixels to translate to a rect of screen pixels.
	 * @param	actualWidth	an integer representing the width of the screen, in pixels, for which the
	 * virtualRect is to represent.
	 * @param	actualHeight an integer value representing the height of the screen, in pixels, for
	 * which the virtualRect is to represent.
	 *
	 * @return	a rect of screen pixels that represents the same proportion of the screen with the
	 * provided width and height as the supplied virtualRect represents of the virtual screen.
	 */
	public static Rectangle translateToScreen(Rectangle virtualRect,
												int actualWidth, int actualHeight)
	{
		return new Rectangle(
				translateToScreen(virtualRect.x, actualWidth),
				translateToScreen(virtualRect.y, actualHeight),
				translateToScreen(virtualRect.width, actualWidth),
				translateToScreen(virtualRect.height, actualHeight));
	}

	/**
	 * New series start unchanged and read-only.
	 */
	public ImageSeries(String seriesName, int imageSeriesID)
	{
		this.seriesName = seriesName;
		this.imageSeriesID = imageSeriesID;

		slides = new Vector();

		changes = false;
		readOnly = true;
	}

	public ImageSeries(String seriesName)
	{
		this (seriesName, 1);
	}

	public void setGroupID(int groupID)
	{
		this.groupID = groupID;
	}

	public void setImageSeriesID(int imageSeriesID)
	{
		this.imageSeriesID = imageSeriesID;
	}

	public void setSeriesName(String seriesName)
	{
		this.seriesName = seriesName;
	}

	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	public void setLinkVisibilityMode(int linkVisibilityMode)
	{
		this.linkVisibilityMode = linkVisibilityMode;
	}

	public void setChanges(boolean changes)
	{
		this.changes = changes;
	}

	public void changed()
	{
		this.changes = true;
	}

	public void setScreenSize(Dimension screenSize)
	{
		this.screenSize = screenSize;
	}

	public int getGroupID()
	{
		return groupID;
	}

	public int getImageSeriesID()
	{
		return imageSeriesID;
	}

	public Vector getSlideVector()
	{
		return getSlides();
	}

	public Vector getSlides()
	{
		return slides;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public int getLinkVisibilityMode()
	{
		return linkVisibilityMode;
	}

	public boolean hasChanged()
	{
		return changes;
	}

	public Dimension getScreenSize()
	{
		return getScreenSize (null);
	}

	/**
	 * Adopts the requested size only when none is stored yet and keeps it afterwards; with null it
	 * just reads the stored value.
	 */
	public Dimension getScreenSize(Dimension requestedScreenSize)
	{
		if (screenSize == null)
		{
			screenSize = requestedScreenSize;
		}

		return screenSize;
	}

	/**
	 * Stores "Untitled" on first read when the name is null.
	 */
	public String getSeriesName()
	{
		if (seriesName == null)
		{
			seriesName = NO_SERIES_NAME;
		}

		return seriesName;
	}

	public ImageSeriesSlide getFirstSlide()
	{
		if (slides != null && slides.size() > 0)
		{
			return (ImageSeriesSlide) slides.firstElement();
		}

		return null;
	}

	public void trimToSize()
	{
		if (slides != null)
		{
			slides.trimToSize();
		}
	}

	public String toString()
	{
		return getSeriesName();
	}

	/**
	 * Deep copy, so the returned series shares no slides with this one.
	 */
	public Object clone()
	{
		return InsightUtilities.deepCopy(this);
	}

	public String getInstitutionID()
	{
		ImageSeriesSlide slide = getFirstSlide();
		if (slide != null)
		{
			return slide.getInstitutionID();
		}

		return "";
	}

	public String getCollectionID()
	{
		ImageSeriesSlide slide = getFirstSlide();
		if (slide != null)
		{
			return slide.getCollectionID();
		}

		return "";
	}

	/**
	 * Empty series gives "NA", the others give "".
	 */
	public String getVCID()
	{
		ImageSeriesSlide slide = getFirstSlide();
		if (slide != null)
		{
			return slide.getVCID();
		}

		return "NA";
	}

	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}
}
