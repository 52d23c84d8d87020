/*
 * Provides an abstract base for a thumbnail panel that holds caption strings and identifies its
 * object through ObjectKey. Captions enter through setCaptionData and setCaption, which store an
 * empty string for empty input and otherwise the result of InsightDataAnchor.getPlainText.
 * getThumbnailInfo joins the captions into one slash-separated summary. Subclasses supply the IDs
 * and the image, and the fetch methods use those IDs to query the selected collections through a
 * client that is opened and closed within each call.
 */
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

public abstract class Thumbnail extends JPanel implements ObjectKey
{	
	/**
	 * Holds one entry per caption slot and is written only through setCaption; index 0 is what
	 * getBriefInfo returns.
	 */
	protected String[] captionData;
	
	/** Keeps track of the Client's Locale given to it at runtime */
	protected Locale thumbLocale;

	/**
	 *	Create a thumbnail panel with the given caption information.
	 *
	 *	@param info		Array containing the thumbnail captions.
	 */
	public Thumbnail(String[] info){
		setCaptionData(info);
	}
	
	public abstract long getObjectID();
	
	public abstract long getImageID();
	
	public abstract int getMediaType();
	
	public abstract boolean isMultiview();
	
	public abstract boolean isMultipage();
	
	/**
	 * Gets the Locale that this thumbnail was initialized with.
	 */
	public Locale getThumbnailLocale(){
		return thumbLocale;
	}
	
	public String[] getInformation(){ 
		return getCaptions();
	}
	
	public String[] getCaptions() {
		return captionData;
	}
	
	/**
	 * Sets information to be associated with this thumbnail.
	 *
	 * @param 	info	An array of caption strings.
	 */
	public void setImageInformation(String[] info){
		setCaptionData(info);
	}
	
	public void setCaptionData(String[] info) {
		// Sized to info, or to four slots when info is null; an empty info array gives zero slots,
		// which makes getBriefInfo throw ArrayIndexOutOfBoundsException.
		captionData = new String[ (info == null) ? 4 : info.length];
		for (int i = 0; i < captionData.length; i++) {
			// Every slot goes through setCaption, so the empty-or-plain-text rule applies; with
			// null info each of the four slots gets setCaption(null, i).
			if (info == null || i >= info.length) setCaption(null, i);
			else setCaption(info[i], i);
		}
	}
	
	public String setCaption(String info, int idx) {
		// Creates the default four slots if no array exists yet.
		if (captionData == null) captionData = new String[4];
		// An index outside the array is ignored rather than growing it, so setCaption("x", 5) on
		// four slots stores nothing.
		if (idx >= 0 && idx < captionData.length) {
			if (InsightUtilities.isEmpty(info))
				captionData[idx] = "";
			else captionData[idx] = InsightDataAnchor.getPlainText(info);
		}
		// Returns the argument as given, not the stored text.
		return info;
	}
	
	abstract public String getInstitutionID();
	
	abstract public String getCollectionID();
	
	abstract public String getVCID();
	
	abstract public String toKeyString();
	
	/** Returns a reference to the thumbnail image of this thumbnail */
	public abstract ImageIcon getThumbnailImage();

	/** Returns a brief summary of this thumbnail's title */
	public String getBriefInfo(){
		return captionData[0];
	}

	/** Returns a detailed summary of this thumbnail */
	public String getThumbnailInfo(){
		return getThumbnailInfo(captionData);
	}
	
	public static String getThumbnailInfo(Vector infoVec) {
		String[] infoArr = new String[infoVec.size()];
		// copyInto needs every element to be a String, otherwise it throws ArrayStoreException.
		infoVec.copyInto(infoArr);
		return getThumbnailInfo(infoArr);
	}
	
	public static String getThumbnailInfo(String[] captionArr) {
		String returnString = new String("");
		boolean first = true;
		for (int i = 0; i < captionArr.length; i++)
		{
			// Only null entries are skipped, and empty strings still get a separator, so {"A",
			// null, "B"} gives "A / B" but {"A", "", "B"} gives "A /  / B"; an all-null array
			// gives "".
			if (captionArr[i] != null)
			{
				if (first == false)
					returnString = returnString + " / " + captionArr[i];
				else
				{
					returnString = captionArr[i];
					first = false;
				}
			}
		}
		return returnString;
	}
	
	public ObjectDataRecord getFullObjectData() {
		// Each fetch builds its own client for the selected collections, keyed by this thumbnail,
		// and closes its connections before returning the result.
		InsightSmartClient smartie =
			new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, this);
		ObjectDataRecord ret = smartie.getFullObjectData(getObjectID(), this);
		smartie.closeConnections();
		return ret;
	}
	
	public MediaMetaData getFullMediaData(int mediaType) {
		// Looks up by image ID rather than object ID.
		InsightSmartClient smartie =
			new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, this);
		MediaMetaData ret = smartie.getFullMediaData(getImageID(), this, mediaType);
		smartie.closeConnections();
		return ret;
	}
	
	public Vector getFullInfo() {
		InsightSmartClient smartie =
			new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, this);
		Vector ret = smartie.getFullInformation(getObjectID(), this);
		smartie.closeConnections();
		return ret;
	}

	public Vector getFullInfo(String fillFields) {
		InsightSmartClient smartie =
			new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, this);
		Vector ret = smartie.getFullInformation(getObjectID(), this, fillFields);
		smartie.closeConnections();
		return ret;
	}
	
	/**
	 * The static variants do the same for an object known only by its ID and collection key.
	 */
	public static Vector getFullInfo(long objectID, CollectionKey key) {
		InsightSmartClient smartie =
			new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, key);
		Vector ret = smartie.getFullInformation(objectID, key);
		smartie.closeConnections();
		return ret;
	}
	
	public static Vector getFullInfo(long objectID, CollectionKey key, String fillFields) {
		InsightSmartClient smartie =
			new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, key);
		Vector ret = smartie.getFullInformation(objectID, key, fillFields);
		smartie.closeConnections();
		return ret;
	}
	
	public static MediaMetaData getFullMediaData(long imageID, CollectionKey key, int mediaType) {
		InsightSmartClient smartie =
			new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, key);
		MediaMetaData ret = smartie.getFullMediaData(imageID, key, mediaType);
		smartie.closeConnections();
		return ret;
	}
}
