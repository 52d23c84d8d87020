package com.talrabex.insight.client.media;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.links.Link;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/******************************************************************************
 * This class represents a URL for a Hot Spot that is stored in an IMS QTVR
 * file.  The URL is actually a Hot Spot ID encoded in a String.  This class
 * provides some fields to help encode what is normally the IMS Link info
 * for an Insight hot spot.
 *
 ******************************************************************************
 */
public class HotSpotUrl implements CollectionKey
{
	/**
	 * The URL prefix used to identify which software is suppose to handle this
	 * URL.
	 */
	public static final String INSIGHT_URL_PREFIX = "";

	/**
	 * The default key used when only image information is to be added to HotSpot
	 * URL.
	 */
	public static final String DEFAULT_INFO_KEY = "";

	/** The start of key character. */
	protected static final char START_OF_KEY = 5;

	/** The start of value character. */
	protected static final char START_OF_VALUE = 2;

	/** The key/value for Institution ID. */
	protected static final String INSTITUTION_KEY = "";

	/** The key/value for Collection ID. */
	protected static final String COLLECTION_KEY = "";

	/** The key/value for VC ID. */
	protected static final String VC_KEY = "";

	/** The key/value for Object ID. */
	protected static final String OBJECT_KEY = "";

	/** The key/value for Image ID. */
	protected static final String IMAGE_KEY = "";

	/** The key/value for the media type. */
	protected static final String MEDIA_TYPE_KEY = "";

	/** The key/value for the image info strings. */
	protected static final String IMAGE_INFO_KEY = "";

	/** The key/value for the view resolution. */
	protected static final String RESOLUTION_KEY = "";

	/** The key/value for the Medias Viewer's x location. */
	protected static final String WINDOW_X_KEY = "";

	/** The key/value for the Medias Viewer's y location. */
	protected static final String WINDOW_Y_KEY = "";

	/** The key/value for the Medias Viewer's width location. */
	protected static final String WINDOW_W_KEY = "";

	/** The key/value for the Medias Viewer's height location. */
	protected static final String WINDOW_H_KEY = "";

	/** The key/value for the image view's total width. */
	protected static final String IMG_DIM_W_KEY = "";

	/** The key/value for the image view's total height. */
	protected static final String IMG_DIM_H_KEY = "";

	/** The key/value for the Medias Viewer's x position. */
	protected static final String VIEW_POS_X_KEY = "";

	/** The key/value for the Medias Viewer's y position. */
	protected static final String VIEW_POS_Y_KEY = "";

	/** The PID of the institution. */
	protected String institutionID = null;

	/** The PID of the collection. */
	protected String collectionID = null;

	/** The PID of the virtual collection. */
	protected String vcID = null;

	/** The object id of the image. */
	protected String objectID = null;

	/** The image id of the image. */
	protected String imageID = null;

	/** The media type of the image. */
	protected int mediaType = 1;

	/** An array of Strings with information on the image. */
	protected String[] imageInformation = null;

	/** The resolution to view the image at. */
	protected int resolution = CollectionConfiguration.DEFAULT_VIEW_RESOLUTION;

	/** The Medias Viewer's window components location and size */
	protected Rectangle windowRectangle = null;

	/** The Medias Viewer's view components location and size */
	protected Dimension totalImageSize = null;

	/** The Medias Viewer's position within the view component */
	protected Point viewportPosition = null;

	/** The id of this hot spot associated with this url. No real value. */
	protected int hotSpotID = -1;


	/**************************************************************************
	 * Creates an object for the given Thumbnail.
	 *
	 * @param thumb The Thumbnail to get the information from.
	 */
	public HotSpotUrl(Thumbnail thumb)
	{
		loadThumbnailData(thumb);
	}

	/**************************************************************************
	 * Creates an object for the given MediaViewer.
	 *
	 * @param mv The MedaViewer to get the information from.
	 */
	public HotSpotUrl(MediaViewer mv)
	{
		if (mv != null) {
			loadThumbnailData(mv.getThumbnail());

			try{
				resolution = mv.getResolution();

				// Calculate the % of screen width/height that the MeadiaViewer.
				Dimension desktopSize =
					InsightConstants.main.getMediaWorkspace().getDesktop().getSize();
				windowRectangle = Link.translateToVirtual(mv.getBounds(),
					desktopSize.width, desktopSize.height);
				totalImageSize = mv.getTotalImageSize();

				Rectangle viewRect = mv.getViewportRectangle();
				viewportPosition = new Point(viewRect.x, viewRect.y);
			}
			catch (Exception exc) {
				windowRectangle = null;
				totalImageSize = null;
				viewportPosition = null;
			}
		}
	}

	/**************************************************************************
	 * Creates a HotSpotUrl object from a URL string.
	 *
	 * @param url The type of URL to parse.
	 */
	public HotSpotUrl(String url)
	{
		if ((url != null) && url.startsWith(INSIGHT_URL_PREFIX))
		{
			institutionID = parseStringParameter(url, INSTITUTION_KEY);

			collectionID = parseStringParameter(url, COLLECTION_KEY);

			vcID = parseStringParameter(url, VC_KEY);

			objectID = parseStringParameter(url, OBJECT_KEY);

			imageID = parseStringParameter(url, IMAGE_KEY);

			Vector imgInfo = new Vector(4);
			String value = "";

			// Find the info strings.
			for (int index = 0; index < 50; index++)
			{
				value = parseStringParameter(url, IMAGE_INFO_KEY + index);

				if (value == null)
					break;

				imgInfo.addElement(value);
			}

			if (imgInfo.size() > 0)
			{
				if ((imgInfo.size() == 1) &&
					DEFAULT_INFO_KEY.equals(imgInfo.firstElement()))
				{
					imageInformation = new String[]{InsightResourceBundleManager.
						getInstance().getInsightResourceBundle().get(DEFAULT_INFO_KEY)};

				}
				else
				{
					imageInformation = new String[imgInfo.size()];
					imgInfo.copyInto(imageInformation);
				}
			}

			try
			{
				mediaType = Integer.parseInt(parseStringParameter(url,
					MEDIA_TYPE_KEY));
			}
			catch (NumberFormatException exc)
			{
				mediaType = 1;
			}

			try
			{
				resolution = Integer.parseInt(parseStringParameter(url,
					RESOLUTION_KEY));
			}
			catch (NumberFormatException exc)
			{
				resolution = CollectionConfiguration.DEFAULT_VIEW_RESOLUTION;
			}

			try
			{
				windowRectangle = new Rectangle(
					Integer.parseInt(parseStringParameter(url, WINDOW_X_KEY)),
					Integer.parseInt(parseStringParameter(url, WINDOW_Y_KEY)),
					Integer.parseInt(parseStringParameter(url, WINDOW_W_KEY)),
					Integer.parseInt(parseStringParameter(url, WINDOW_H_KEY)));
				totalImageSize =
					new Dimension(
						Integer.parseInt(parseStringParameter(url, IMG_DIM_W_KEY)),
						Integer.parseInt(parseStringParameter(url, IMG_DIM_H_KEY)));
				viewportPosition =
					new Point(
						Integer.parseInt(parseStringParameter(url, VIEW_POS_X_KEY)),
						Integer.parseInt(parseStringParameter(url, VIEW_POS_Y_KEY)));
			}
			catch (Exception exc)
			{
				windowRectangle = null;
				viewportPosition = null;
				totalImageSize = null;

				debugOut(exc + "", Debug.HIGH);
			}
		}
	}

	/**************************************************************************
	 * Loads the class members with all the thumbnail information.
	 *
	 * @param thumb the Thumbnail to get all the information from.
	 */
	protected void loadThumbnailData(Thumbnail thumb)
	{
		if (thumb != null)
		{
			institutionID = thumb.getInstitutionID();
			collectionID = thumb.getCollectionID();
			vcID = thumb.getVCID();
			objectID = "" + thumb.getObjectID();
			imageID = "" + thumb.getImageID();

			mediaType = thumb.getMediaType();

			imageInformation = thumb.getInformation();

			// Make sure all the strings are created (not null).
			if (imageInformation == null)
				imageInformation = new String[0];

			boolean noInfo = false;

			// Convert all null values to blank strings.
			for (int i = 0; i < imageInformation.length; i++)
			{
				if (imageInformation[i] == null)
					imageInformation[i] = "";

				// If characters above one byte are found then clear the
				// metadata.
				if (!allCharactersAreBaseAscii(imageInformation[i]))
				{
					noInfo = true;
					break;
				}
			}

			if (noInfo)
			{
				imageInformation = new String[]{""};
			}
		}
	}

	/**************************************************************************
	 * Parses the key field out of the given url.
	 *
	 * @param url The URL to parse out the field.
	 * @param key The key to find the field for.
	 * @return The field value for the given key.
	 */
	protected String parseStringParameter(String url, String key)
	{
		try
		{
			if ((url == null) || (key == null) || (url.indexOf(key) < 0))
				return null;

			// Attempt to find the value of the requested field.
			int startIndex = url.indexOf(START_OF_VALUE, url.indexOf(key));
			int endIndex = url.indexOf(START_OF_KEY, startIndex);

			if (startIndex < 0)
				return null;

			startIndex ++;

			if (endIndex == -1)
				return url.substring(startIndex);

			return url.substring(startIndex, endIndex);
		}
		catch (Exception exc)
		{
			debugOut(exc + "", Debug.HIGH);

			return null;
		}
	}

	/**************************************************************************
	 * Returns the Institution ID.
	 *
	 * @return String The Institution ID.
	 */
	public String getInstitutionID()
	{
		return institutionID;
	}

	/**************************************************************************
	 * Returns the Collection ID.
	 *
	 * @return String The Collection ID.
	 */
	public String getCollectionID()
	{
		return collectionID;
	}

	/**************************************************************************
	 * Returns the ID of the virtual collection the was searched to generate
	 * the image the source link references.
	 *
	 * @return String The ID of the virtual collection.
	 */
	public String getVCID()
	{
		return vcID;
	}

	/**************************************************************************
	 * Returns this object wrapped in a key String.
	 *
	 * @return This object wrapped in a String.
	 */
	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}

	/**************************************************************************
	 * Returns the objectID for this collection.
	 *
	 * @return The objectID of an image, or 0 if it isn't a number.
	 */
	public long getObjectID()
	{
		try
		{
			return Long.parseLong(objectID);
		}
		catch (NumberFormatException exc)
		{
			return 0;
		}
	}

	/**************************************************************************
	 * Returns the imageID for this collection.
	 *
	 * @return The imageID of an image, or 0 if it isn't a number.
	 */
	public long getImageID()
	{
		try
		{
			return Long.parseLong(imageID);
		}
		catch (NumberFormatException exc)
		{
			return 0;
		}
	}

	/**************************************************************************
	 * Returns the array of information strings.
	 *
	 * @return An array of information strings.
	 */
	public String[] getInformation()
	{
		return imageInformation;
	}

	/**************************************************************************
	 * Returns the media type of this link.
	 *
	 * @return The media type, value can be: MEDIA_TYPE_IMAGE,
	 *   MEDIA_TYPE_AUDIO, MEDIA_TYPE_MOVIE.
	 */
	public int getMediaType()
	{
		return mediaType;
	}

	/**************************************************************************
	 * Returns the resolution of the requested media item.
	 *
	 * @return The resolution to display the image at.
	 */
	public int getResolution()
	{
		return resolution;
	}

	/**************************************************************************
	 * Tells whether the position info is available in the url.
	 *
	 * @return true if the url has the Medias Viewer's position info.
	 */
	public boolean hasMediaViewerPositionInfo()
	{
		return (!((windowRectangle == null) ||
				  (totalImageSize == null) ||
				  (viewportPosition == null)));
	}

	/**************************************************************************
	 * Returns the window's position and size when the url was made.
	 *
	 * @return The window component's position/size info.
	 */
	public Rectangle getWindowRectangle()
	{
		return windowRectangle;
	}

	/**************************************************************************
	 * Returns the media view component's total size.
	 *
	 * @return The media view component's total size.
	 */
	public Dimension getTotalImageSize()
	{
		return totalImageSize;
	}

	/**************************************************************************
	 * Returns the Medias Viewer's position in the view component.
	 *
	 * @return The Medias Viewer's position in the view component.
	 */
	public Point getViewportPosition()
	{
		return viewportPosition;
	}

	/**************************************************************************
	 * Sets the hotSpotId that this hot spot url is assigned to.
	 *
	 * @param hotSpotID the hot spot id.
	 */
	public void setHotSpotID(int hotSpotID)
	{
		this.hotSpotID = hotSpotID;
	}

	/**************************************************************************
	 * Gets the hotSpotId that this hot spot url is assigned to.
	 *
	 * @return the hot spot id.
	 */
	public int getHotSpotID()
	{
		return hotSpotID;
	}

	/**************************************************************************
	 * Returns a String with all the information encoded in it.
	 *
	 * @return A String with all the information encoded in it.
	 */
	public String toString()
	{
		StringBuffer toReturn = new StringBuffer(INSIGHT_URL_PREFIX);

		if ((institutionID != null) && (institutionID.length() > 0))
			toReturn.append(INSTITUTION_KEY + institutionID);

		if ((collectionID != null) && (collectionID.length() > 0))
			toReturn.append(COLLECTION_KEY + collectionID);

		if ((vcID != null) && (vcID.length() > 0))
			toReturn.append(VC_KEY + vcID);

		if ((objectID != null) && (objectID.length() > 0))
			toReturn.append(OBJECT_KEY + objectID);

		if ((imageID != null) && (imageID.length() > 0))
			toReturn.append(IMAGE_KEY + imageID);

		// Always append the media type and resolution.
		toReturn.append(MEDIA_TYPE_KEY + mediaType);
		toReturn.append(RESOLUTION_KEY + resolution);

		if (hasMediaViewerPositionInfo())
		{
			toReturn.append(WINDOW_X_KEY + windowRectangle.x);
			toReturn.append(WINDOW_Y_KEY + windowRectangle.y);
			toReturn.append(WINDOW_W_KEY + windowRectangle.width);
			toReturn.append(WINDOW_H_KEY + windowRectangle.height);
			toReturn.append(IMG_DIM_W_KEY + totalImageSize.width);
			toReturn.append(IMG_DIM_H_KEY + totalImageSize.height);
			toReturn.append(VIEW_POS_X_KEY + viewportPosition.x);
			toReturn.append(VIEW_POS_Y_KEY + viewportPosition.y);
		}

		// Append any image information strings to the end.
		if ((imageInformation != null) && (imageInformation.length > 0))
		{
			int spacePerElement = Math.max(0,
				(toReturn.length() - getImageInfoStringOverhead(imageInformation.length)) /
				imageInformation.length);

			for (int i = 0; i < imageInformation.length; i++)
			{
				String infoLine = imageInformation[i];

				// Truncate the strings to fit them into the URL.
				if ((infoLine != null) && (infoLine.length() > spacePerElement))
					infoLine = infoLine.substring(0, spacePerElement);

				toReturn.append(IMAGE_INFO_KEY + i + START_OF_VALUE + infoLine);
			}
		}

		return toReturn.toString();
	}

	/**************************************************************************
	 * Returns the overhead required to add additional strings to the URL to
	 * determine how much space is available to add image information.
	 */
	protected int getImageInfoStringOverhead(int infoStrings)
	{
		return infoStrings * (IMAGE_INFO_KEY.length() + 1 + 1);
	}

	/**************************************************************************
	 * Testing.  Pass in a valid IMS URL for processing.  If an argument is not
	 * found on the command line then a debug message is written.
	 *
	 * @param args The array of arguments passed to the application.
	 */
	public static void main(String[] args)
	{
		Debug.setDebugLevel(3);

		if ((args != null) && (args.length == 1))
		{
			HotSpotUrl hsu = new HotSpotUrl(args[0]);

			System.out.println(hsu);
		}
		else
		{
			debugOut("");
		}

		System.exit (0);
	}

	/**************************************************************************
	 * Returns true if all the characters in the String are BASE (one byte)
	 * ASCII based character, else it returns false if a two byte character is
	 * found.
	 *
	 * @param s the String to search for two byte characters.
	 * @return true if all the characters and one byte.
	 */
	public static boolean allCharactersAreBaseAscii(String s)
	{
		if (s == null)
			s = "";

		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) > 255)
				return false;
		}

		return true;
	}

	/**************************************************************************
	 * Sends the given string to Debug.
	 *
	 * @param s The String to send to Debug.
	 */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	/**************************************************************************
	 * Sends the given string and debug level value to the debug object.
	 *
	 * @param s The String to send to Debug.
	 * @param level the Debug level of the message.  The higher the level
	 *   the more relevant the message.
	 * @see com.talrabex.insight.server.Debug
	 */
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("" + s, level);
	}
}
