package com.talrabex.insight.client;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.InsightDataAnchor;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MediaMetaData;
import com.talrabex.insight.server.ObjectDataRecord;
import com.talrabex.insight.server.ObjectKey;

import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Abstract panel for one object's thumbnail; it keeps plain-text captions and fetches fuller data
 * from the server on demand.
 */
public abstract class Thumbnail extends JPanel implements ObjectKey
{
	protected String[] captionData;
	protected Locale thumbLocale;


	public Thumbnail(String[] info)
	{
		setCaptionData(info);
	}

	/**
	 * Abstract methods for obtaining information about this thumbnail
	 *
	 * @return Object ID of parent object
	 */
	public abstract long getObjectID();

	/**
	 * Abstract method for obtaining information about this thumbnail.
	 *
	 * @return Image ID of the image
	 */
	public abstract long getImageID();

	/**
	 * Abstract method for obtaining information about this thumbnail.
	 *
	 * @return Media type ID of this thumbnail
	 */
	public abstract int getMediaType();

	/**
	 * Abstract method for determining whether or not this thumbnail is a
	 * multimedia object.
	 *
	 * @return true if this thumbnail is multiview
	 */
	public abstract boolean isMultiview();

	/**
	 * Abstract method for determining whether or not this thumbnail is a
	 * multipage object.
	 *
	 * @return true if this thumbnail is multipage
	 */
	 public abstract boolean isMultipage();

	 /**
	  * Returns the custom defined locale, if any.
	  *
	  * @return <code>Locale</code> the set locale.
	  */
	 public Locale getThumbnailLocale()
	 {
	 	return thumbLocale;
	 }

	/**
	 * Retrieves information about the image represented by this thumbnail
	 *
	 * @return The thumbnail's information
	 */
	public String[] getInformation()
	{
		return getCaptions();
	}

	/**
	 * Returns the caption data of this thumbnail.
	 */
	public String[] getCaptions()
	{
		return captionData;
	}

	/**
	 * Sets information about the image represented by this thumbnail.
	 *
	 * @param info Information to set as this thumbnail's information
	 */
	public void setImageInformation(String[] info)
	{
		setCaptionData(info);
	}

	/**
	 * Sets information about the image represented by this thumbnail. 
	 *
	 * @param newCaptionData Captions Information.
	 */
	public void setCaptionData(String[] newCaptionData)
	{
		// A null input still yields four captions, so getBriefInfo can read index 0; an empty
		// array yields none, and index 0 then throws.
		captionData = new String[(newCaptionData == null ? 4 : newCaptionData.length)];
		for (int i = 0; i < captionData.length; i++)
			if (newCaptionData != null && i < newCaptionData.length)
				setCaption(newCaptionData[i], i);
			else
				setCaption(null, i);
	}

	/**
	 * Stores an empty or missing caption as an empty string and any other as plain text.
	 * Out-of-range IDs are ignored, and the argument comes back unchanged.
	 */
	public String setCaption(String newCaption, int captionID)
	{
		if (captionData == null)
			captionData = new String[4];

		if (captionID >= 0 && captionID < captionData.length)
		{
			if (InsightUtilities.isEmpty(newCaption))
				captionData[captionID] = "";
			else
				captionData[captionID] = InsightDataAnchor.getPlainText(newCaption);
		}

		return newCaption;
	}

	/**
	 * Retrieves the Id of the institution that this object is from.
	 *
	 * @return institution id associated with this object.
	 */
	public abstract String getInstitutionID();

	/**
	 * Retrieves the Id of the collection that this object is from.
	 *
	 * @return the collection id associated with this object
	 */
	public abstract String getCollectionID();

	/**
	 * Retrieves the Id of the vc file this object is from
	 *
	 * @return the vcid associated with this object
	 */
	public abstract String getVCID();

	/**
	 * Retrieves the key string of this object.
	 *
	 * @return the key string associated with this object
	 */
	public abstract String toKeyString();

	/**
	 * Retrieves thumbnail image represented by this thumbnail
	 *
	 * @return The thumbnail image
	 */
	public abstract ImageIcon getThumbnailImage();


	/**
	 * Gets brief info that will be displayed as part of the default
	 * thumbnail information.
	 * @return The brief info for this thumbnail.
	 */
	public String getBriefInfo()
	{
		// Throws if captionData has length zero.
		return captionData[0];
	}

	/**
	 * Retrieves information about this thumbnail
	 *
	 * @return String representation of this thumbnail's information
	 */
	public String getThumbnailInfo()
	{
		return getThumbnailInfo(captionData);
	}

	/**
	 * Retrieves information about this thumbnail from a vector of information
	 *
	 * @param theInfo The Vector to obtain information from
	 * @return String representation of this thumbnail's information
	 */
	public static String getThumbnailInfo(Vector theInfo)
	{
		String[] arrayInfo = new String[theInfo.size()];
		theInfo.copyInto(arrayInfo);
		return getThumbnailInfo(arrayInfo);
	}

	/**
	 * Retrieves information about this thumbnail from an array of information
	 *
	 * @param theInfo The array to obtain information from
	 * @return String representation of this thumbnail's information
	 */
	public static String getThumbnailInfo(String[] theInfo)
	{
		// Joins the non-null entries with " / ", so {"A", null, "B"} gives "A / B". Empty strings
		// are still joined, giving "A /  / B" for {"A", "", "B"}.
		String info = new String("");

		boolean first = true;

		for (int i = 0; i < theInfo.length; i++)
		{
			if (theInfo[i] != null)
			{
				if (!first)
					info += (" / " + theInfo[i]);
				else
				{
					info = theInfo[i];
					first = false;
				}
			}
		}

		return info;
	}

	/**
	 * Gets the full object data from the server about this particular object.
	 * @return The full data about this object.
	 */
	public ObjectDataRecord getFullObjectData()
	{
		// Each fetch opens its own client and closes it after one request, so no connection
		// outlives the call; an exception from the request skips the close.
		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, this);
		ObjectDataRecord buffer = isc.getFullObjectData(getObjectID(), this);
		isc.closeConnections();

		return buffer;
	}

	/**
	 * Gets the full media data from the server about this particular object.
	 * @param resolutionID the resolution ID for the desired media data.
	 * @return the full data about this object.
	 */
	public MediaMetaData getFullMediaData(int resolutionID)
	{
		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, this);
		MediaMetaData buffer = isc.getFullMediaData(getImageID(), this, resolutionID);
		isc.closeConnections();

		return buffer;
	}

	public Vector getFullInfo()
	{
		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, this);
		Vector buffer = isc.getFullInformation(getObjectID(), this);
		isc.closeConnections();
		return buffer;
	}

	public Vector getFullInfo(String installationHash)
	{
		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, this);
		Vector buffer = isc.getFullInformation(getObjectID(), this, installationHash);
		isc.closeConnections();
		return buffer;
	}

	public static Vector getFullInfo(long objectID, CollectionKey keyCollection)
	{
		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, keyCollection);
		Vector buffer = isc.getFullInformation(objectID, keyCollection);
		isc.closeConnections();
		return buffer;
	}

	public static Vector getFullInfo(long objectID,
				CollectionKey keyCollection, String installationHash)
	{
		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, keyCollection);
		Vector buffer = isc.getFullInformation(objectID, keyCollection, installationHash);
		isc.closeConnections();
		return buffer;
	}

	public static MediaMetaData getFullMediaData(long imageID,
		CollectionKey keyCollection, int resolutionType)
	{
		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, keyCollection);
		MediaMetaData buffer = isc.getFullMediaData(imageID, keyCollection, resolutionType);
		isc.closeConnections();

		return buffer;
	}
}
