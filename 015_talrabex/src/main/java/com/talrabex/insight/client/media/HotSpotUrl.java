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

public class HotSpotUrl implements CollectionKey
{
    public static final String INSIGHT_URL_PREFIX = "";
    public static final String DEFAULT_INFO_KEY = "";

    //A Character representing the start of value, start of key, value shouldn't contain key start chars must be less than 256
    protected static final char START_OF_KEY = '\u0005'; //ASCII ENQUIRY
    protected static final char START_OF_VALUE = '\u0002'; //ASCII START_OF_TEXT

    //A String key representing the start of Object
    protected static final String INSTITUTION_KEY = "";
    protected static final String COLLECTION_KEY = "";
    protected static final String VC_KEY = "";
    protected static final String OBJECT_KEY = "";
    protected static final String IMAGE_KEY = "";
    protected static final String MEDIA_TYPE_KEY = "";
    protected static final String IMAGE_INFO_KEY = "";
    protected static final String RESOLUTION_KEY = "";

    // These values define where in the workarea the media viewer should appear

    // x position of mediaviewer window in desktop
    protected static final String WINDOW_X_KEY = "";
    // y position of mediaviewer window in desktop
    protected static final String WINDOW_Y_KEY = "";
    // width of mediaviewer window in desktop
    protected static final String WINDOW_W_KEY = "";
    // height of mediaviewer window in desktop
    protected static final String WINDOW_H_KEY = "";

    // the total image width for this image (at current zoom)
    protected static final String IMG_DIM_W_KEY = "";
    // the total image height for this image (at current zoom)
    protected static final String IMG_DIM_H_KEY = "";

    protected static final String VIEW_POS_X_KEY = "";
    protected static final String VIEW_POS_Y_KEY = "";

    // Some id's to identify this basic binary component of the collection
    protected String institutionID = null;
    protected String collectionID = null;
    protected String vcID = null;
    protected String objectID = null;
    protected String imageID = null;

    // the type of media, as used by the Thumbnail class
    protected int mediaType = 1;

    // Information saved, i.e. a thumbnail title, author, etc
    protected String[] imageInformation = null;

    protected int resolution = CollectionConfiguration.DEFAULT_VIEW_RESOLUTION;

    // Fields for mediaviewer position information
    // Null when no window position information is present.
    protected Rectangle windowRectangle = null;
    protected Dimension totalImageSize = null;
    protected Point     viewportPosition = null;

    protected int hotSpotID = -1;

    /**
     * Constructor to build a basic Collection Key from the data of a Thumbnail.
     *
     * @param        thumbnail        Thumbnail to build key from.
     */
    public HotSpotUrl(Thumbnail thumbnail)
    {
        loadThumbnailData(thumbnail);
    }

    /**
     * Constructor that creates a CollectionKey from the contents of a MediaViewer. ie: the information about the current object.
     *
     * @param        viewer        MediaViewer to build key from.
     */
    public HotSpotUrl(MediaViewer viewer)
    {
        if (viewer != null)
        {
            loadThumbnailData(viewer.getThumbnail());

            try
            {
                resolution = viewer.getResolution();

                // The size of the mediaworkspace
                Dimension clientSize = InsightConstants.main.getMediaWorkspace().getDesktop().getSize();

                // place the window rectangle
                windowRectangle = Link.translateToVirtual(viewer.getBounds(), clientSize.width, clientSize.height);

                totalImageSize = viewer.getTotalImageSize();
                Rectangle viewport = viewer.getViewportRectangle();
                viewportPosition = new Point(viewport.x, viewport.y);
            }
            catch (Exception exc)
            {
                // if anything goes wrong, this page will just have to load without half the information
                windowRectangle = null;
                totalImageSize = null;
                viewportPosition = null;
            }
        }
    }

    /**
     * Constructor that parses a URL to build a CollectionKey from whatever values it contains.
     */
    public HotSpotUrl(String fullUrl)
    {
        if (fullUrl != null)
        {
            if (fullUrl.startsWith(INSIGHT_URL_PREFIX))
            {
                institutionID = parseStringParameter(fullUrl, INSTITUTION_KEY);
                collectionID = parseStringParameter(fullUrl, COLLECTION_KEY);
                vcID = parseStringParameter(fullUrl, VC_KEY);
                objectID = parseStringParameter(fullUrl, OBJECT_KEY);
                imageID = parseStringParameter(fullUrl, IMAGE_KEY);

                // up to 50 info field selections from the url
                Vector infoVector = new Vector(4);
                String imageInfo = DEFAULT_INFO_KEY;

                for (int infoNum = 0; infoNum < 50; infoNum++)
                {
                    imageInfo = parseStringParameter(fullUrl, IMAGE_INFO_KEY + infoNum);
                    if (imageInfo == null)
                    {
                        break;
                    }
                    infoVector.addElement(imageInfo);
                }

                if (infoVector.size() > 0)
                {
                    if (infoVector.size() == 1 &&
                        DEFAULT_INFO_KEY.equals(infoVector.firstElement()))
                    {
                        // If It's got the default value, then ask the resource bundle for the text
                        imageInformation = new String[] { InsightResourceBundleManager.getInstance().getInsightResourceBundle().get(DEFAULT_INFO_KEY) };
                    }
                    else
                    {
                        imageInformation = new String[infoVector.size()];
                        infoVector.copyInto(imageInformation);
                    }
                }

                try
                {
                    mediaType = Integer.parseInt(parseStringParameter(fullUrl, MEDIA_TYPE_KEY));
                }
                catch (NumberFormatException nfe)
                {
                    mediaType = 1;
                }

                try
                {
                    resolution = Integer.parseInt(parseStringParameter(fullUrl, RESOLUTION_KEY));
                }
                catch (NumberFormatException nfe)
                {
                    resolution = CollectionConfiguration.DEFAULT_VIEW_RESOLUTION;
                }

                try
                {
                    windowRectangle = new Rectangle(Integer.parseInt(parseStringParameter(fullUrl, WINDOW_X_KEY)),
                                                    Integer.parseInt(parseStringParameter(fullUrl, WINDOW_Y_KEY)),
                                                    Integer.parseInt(parseStringParameter(fullUrl, WINDOW_W_KEY)),
                                                    Integer.parseInt(parseStringParameter(fullUrl, WINDOW_H_KEY)));

                    totalImageSize = new Dimension(Integer.parseInt(parseStringParameter(fullUrl, IMG_DIM_W_KEY)),
                                                   Integer.parseInt(parseStringParameter(fullUrl, IMG_DIM_H_KEY)));

                    viewportPosition = new Point(Integer.parseInt(parseStringParameter(fullUrl, VIEW_POS_X_KEY)),
                                                 Integer.parseInt(parseStringParameter(fullUrl, VIEW_POS_Y_KEY)));
                }
                catch (Exception exc)
                {
                    // if anything goes wrong, this page will just have to load without the information
                    windowRectangle = null;
                    viewportPosition = null;
                    totalImageSize = null;
                    debugOut("" + exc, 3);
                }
                return;
            }
        }
    }

    /**
     * Pulls the information out of a thumbnail and saves it as it's members.
     */
    protected void loadThumbnailData(Thumbnail thumbnail)
    {
        if (thumbnail != null)
        {
            // get the location information so we can tell someone who wants to know where they came from
            institutionID = thumbnail.getInstitutionID();
            collectionID = thumbnail.getCollectionID();
            vcID = thumbnail.getVCID();
            objectID = "" + thumbnail.getObjectID();
            imageID = "" + thumbnail.getImageID();
            mediaType = thumbnail.getMediaType();

            imageInformation = thumbnail.getInformation();
            if (imageInformation == null)
            {
                // Make an empty array, always ask for 0 if there isn't any information
                imageInformation = new String[0];
            }

            // Test the strings, if any has a character above 255, throw it all out
            boolean outOfRangeChars = false;

            for (int index = 0; index < imageInformation.length; index++)
            {
                if (imageInformation[index] == null) //If one of the strings is null, change it to be an empty string
                {
                    imageInformation[index] = "";
                }
                outOfRangeChars = (allCharactersAreBaseAscii(imageInformation[index]) ? outOfRangeChars : true);
                if (outOfRangeChars)
                {
                    // Got an out of bounds character, so throw it all out
                    imageInformation = new String[] { "" };
                    break;
                }
            }
        }
    }

    /**
     * Parses a given String representing a URL, and finds the String
     * parameter for the given key.
     *
     * @param fullUrl   The String to be parsed.
     * @param key       The String key we are looking for.
     * @return The String parameter representing the value of the key.
     */
    protected String parseStringParameter(String fullUrl, String key)
    {
        int valueOffset = 0;
        int valueEnd = 0;

        try
        {
            if (fullUrl != null && key != null && fullUrl.indexOf(key) >= 0) //Check for key present and in fullUrl
            {
                valueOffset = fullUrl.indexOf(START_OF_VALUE, fullUrl.indexOf(key)); //Find ASCII char representing the start of the value offset
                valueEnd = fullUrl.indexOf(START_OF_KEY, valueOffset); //Find the ASCII char representing the start of the next key
            }
            else //The key wasn't found
            {
                return null;
            }

            if (valueOffset >= 0) //Check for valueOffset not being -1 (or negative)
            {
                valueOffset = valueOffset + 1; //Increment the starting position until after the Start of Text char
            }
            else
            {
                return null; //There wasn't a START_OF_VALUE after the key
            }

            if (valueEnd == -1) //next key wasn't found in the fullUrl
            {
                return fullUrl.substring(valueOffset); //If there is no next key just return everything else in the String
            }
            else
            {
                return fullUrl.substring(valueOffset, valueEnd); //return the enclosed string
            }
        }
        catch (Exception exc)
        {
            debugOut("" + exc, 3);
            return null;
        }
    }

//------------------------------------------------------------------------------
// Accessors
//------------------------------------------------------------------------------

    public String getInstitutionID()
    {
        return institutionID;
    }

    public String getCollectionID()
    {
        return collectionID;
    }

    public String getVCID()
    {
        return vcID;
    }

    public String toKeyString()
    {
        return CollectionKeyWrapper.toKeyString(this);
    }

    public long getObjectID()
    {
        try
        {
            return Long.parseLong(objectID);
        }
        catch (NumberFormatException e)
        {
            // if the objectID is null, or if for some other reason
            // we can't parse it, just return 0
            return 0;
        }
    }

    public long getImageID()
    {
        try
        {
            return Long.parseLong(imageID);
        }
        catch (NumberFormatException e)
        {
            // if the imageID is null, or if for some other reason
            // we can't parse it, just return 0
            return 0;
        }
    }

    /**
     * @return This HotSpot's imageInformation.
     */
    public String[] getInformation()
    {
        return imageInformation;
    }

    public int getMediaType()
    {
        return mediaType;
    }

    public int getResolution()
    {
        return resolution;
    }

    public boolean hasMediaViewerPositionInfo()
    {
        return (windowRectangle != null && totalImageSize != null && viewportPosition != null);
    }

    public Rectangle getWindowRectangle()
    {
            return windowRectangle;
    }

    public Dimension getTotalImageSize()
    {
            return totalImageSize;
    }

    public Point getViewportPosition()
    {
            return viewportPosition;
    }

    public void setHotSpotID(int id)
    {
        hotSpotID = id;
    }

    public int getHotSpotID()
    {
        return hotSpotID;
    }

//------------------------------------------------------------------------------
// ToString generators - Creates a HotSpotUrl String, parseble by the constructor
//------------------------------------------------------------------------------

    /**
     * @return a String representing the HotSpotURL
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(INSIGHT_URL_PREFIX);

        if (institutionID != null && institutionID.length() > 0)
        {
            sb.append(INSTITUTION_KEY + institutionID);
        }

        if (collectionID != null && collectionID.length() > 0)
        {
            sb.append(COLLECTION_KEY + collectionID);
        }

        if (vcID != null && vcID.length() > 0)
        {
            sb.append(VC_KEY + vcID);
        }

        if (objectID != null && objectID.length() > 0)
        {
            sb.append(OBJECT_KEY + objectID);
        }

        if (imageID != null && imageID.length() > 0)
        {
            sb.append(IMAGE_KEY + imageID);
        }

        sb.append(MEDIA_TYPE_KEY + mediaType);
        sb.append(RESOLUTION_KEY + resolution);

        if (hasMediaViewerPositionInfo())
        {
            sb.append(WINDOW_X_KEY + windowRectangle.x);
            sb.append(WINDOW_Y_KEY + windowRectangle.y);
            sb.append(WINDOW_W_KEY + windowRectangle.width);
            sb.append(WINDOW_H_KEY + windowRectangle.height);

            sb.append(IMG_DIM_W_KEY + totalImageSize.width);
            sb.append(IMG_DIM_H_KEY + totalImageSize.height);

            sb.append(VIEW_POS_X_KEY + viewportPosition.x);
            sb.append(VIEW_POS_Y_KEY + viewportPosition.y);
        }

        if (imageInformation != null && imageInformation.length > 0)
        {
            int keyValueLength = Math.max(0, (sb.length() - getImageInfoStringOverhead(imageInformation.length)) / imageInformation.length);

            for (int index = 0; index < imageInformation.length; index++)
            {
                //Split the key and value limiting the value length enough for all of the values to fit in the sb buffer

                String value = imageInformation[index];
                if (value != null && value.length() > keyValueLength) //Trim the information value length to be the type of key value (enough for all to fit in buffer)
                {
                    value = value.substring(0, keyValueLength);
                }

                sb.append(IMAGE_INFO_KEY + index + START_OF_VALUE + value);
            }
        }

        return sb.toString();
    }

    /**
     * Returns the length of the Key and value 'overhead' for HotSpotUrl's imageInformation of size infoLength.
     * Used to figure out how much room values have to keep the String under a max Buffer length.
     */
    protected int getImageInfoStringOverhead(int infoLength)
    {
        return infoLength * (IMAGE_INFO_KEY.length() + 1 + 1);
    }

//------------------------------------------------------------------------------
// Main testing class
//------------------------------------------------------------------------------

    public static void main(String[] args)
    {
        Debug.setDebugLevel(3);

        if (args != null && args.length == 1)
        {
            HotSpotUrl hotSpotURL = new HotSpotUrl(args[0]);
            System.out.println(hotSpotURL); // Shouldn't be on debug, this information should be printed out no matter what it is
        }
        else
        {
            debugOut("");
        }
        System.exit(0);
    }

//------------------------------------------------------------------------------
// Static Utility Methods
//------------------------------------------------------------------------------

    /**
     * Sees if all of the characters in a String are from the ascii base character range.
     *
     * @param        key        String to check.
     */
    public static boolean allCharactersAreBaseAscii(String key)
    {
        if (key == null) //if the key is null then just create an emtpy String
        {
            key = "";
        }
        for (int index = 0; index < key.length(); index++)
        {
            if (key.charAt(index) > 255) // characters above 255 are rejected
            {
                return false;
            }
        }
        return true;
    }

    public static void debugOut(String message)
    {
        debugOut(message, 2);
    }

    public static void debugOut(String message, int level)
    {
        Debug.debugOut("" + message, level);
    }
}
