package com.talrabex.insight.client.links;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.media.ImageChangeListener;
import com.talrabex.insight.client.media.ImageChanger;
import com.talrabex.insight.client.media.ImageUpdater;
import com.talrabex.insight.client.media.JtipImageUpdater;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * This class is meant to encapsulate an image served from a linked image (for the purposes of this
 * class, a "linked image" can mean an image, video, audio or multipage object).
 */

public class ImageLinkThumbnail extends Thumbnail implements ImageChangeListener
{

  protected long objectID;
  protected long imageID;

  protected String institutionID;
  protected String collectionID;
  protected String vcID;

  protected int mediaType = ImageFile.MEDIA_TYPE_IMAGE;

  protected ImageFile thumbFile = null;
  protected int thumbFormat;
  protected String thumbURL;
  protected Dimension thumbSize;

  protected JLabel thumbnailHolder;

  protected ImageUpdater imageUpdater = null;

  protected boolean startedLoading = false;

  protected boolean stoppedLoading = false;

  protected CollectionKey collectionKey;

  /**
   * Creates a ImageLinkThumbnail whose image data is loaded later from the given image file.
   *
   * @param objectID the ID of the linked object
   * @param imageID the ID of the actual image data of the linked object
   * @param key the collection the object resides in
   * @param caption the caption for the thumbnail
   * @param mediaType the media type
   * @param imageFile the image file used for retrieving the thumbnail data; if <code>null</code>
   *          it is fetched when loading starts
   */

  public ImageLinkThumbnail(long objectID, long imageID, CollectionKey key, String caption[], int mediaType, ImageFile imageFile)
  {
    super(caption);
    this.objectID = objectID;
    this.imageID = imageID;
    institutionID = key.getInstitutionID();
    collectionID = key.getCollectionID();
    vcID = key.getVCID();
    this.mediaType = mediaType;
    thumbFile = imageFile;
    collectionKey = key;
    thumbnailHolder = new JLabel();
  }

  /**
   * Creates a ImageLinkThumbnail with an image that has already been loaded.
   *
   * @param objectID the ID of the linked object
   * @param imageID the ID of the actual image data of the linked object
   * @param key the collection the object resides in
   * @param caption the caption for the thumbnail
   * @param mediaType the media type
   * @param thumbnailImage the thumbnail image
   */

  public ImageLinkThumbnail(long objectID, long imageID, CollectionKey key, String caption[], int mediaType, ImageIcon thumbnailImage)
  {
    super(caption);
    this.objectID = objectID;
    this.imageID = imageID;
    institutionID = key.getInstitutionID();
    collectionID = key.getCollectionID();
    vcID = key.getVCID();
    this.mediaType = mediaType;
    collectionKey = key;
    thumbnailHolder = new JLabel(thumbnailImage);
    // The image is already present, so both flags are set; startLoading then does nothing and
    // waiting returns at once.
    startedLoading = true;
    stoppedLoading = true;
  }

  /**
   * Checks whether the process of loading the thumbnail data has been initiated.
   *
   * @return whether the loading process has been initiated.
   */

  public boolean isLoadStarted()
  {
    return startedLoading;
  }

  /**
   * Checks whether the process of loading the thumbnail data has been stopped.
   *
   * @return whether the loading process has been stopped.
   */

  public boolean isLoadStopped()
  {
    return stoppedLoading;
  }

  /**
   * Starts loading the thumbnail image data and blocks until the image is ready
   * or loading has been stopped.
   */


  public void startLoadingAndWait()
  {
    startLoading();

    // Polls every 100 ms on the calling thread; the loop only ends once the holder has an icon or
    // stopLoading has run, for example through imageChangeFailed.
    while(!thumbnailImageReady() && !isLoadStopped())
    {
      try
      {
        Thread.sleep(100);
      }
      catch(Exception e)
      {
        // don't worry about it
      }
    }
  }

  /**
   * Kicks off the process of loading data from the image file associated with this ImageLinkThumbnail and the appropriate image.
   */

  public void startLoading()
  {
    // The started flag makes this a one-shot call: after the first call, including one made by
    // stopLoading, later calls do nothing.
    if(!isLoadStarted())
    {
      startedLoading = true;

      if(thumbFile == null)
      {
        // The connection is closed whether or not the fetch succeeded; if the connection is bad,
        // thumbFile stays null and loading stops below.
        InsightSmartClient isc = new InsightSmartClient(TrinityCollectionInfo.getTci(CollectionConfiguration.USER_COLLECTIONS, this));
        if(isc.areConnectionsGood())
          thumbFile = isc.getImageFile(getImageID(), this, 0);
        isc.closeConnections();
      }

      if(thumbFile != null)
      {

        // Values from the image file replace the media type passed to the constructor.
        mediaType = thumbFile.mediaType;
        thumbFormat = thumbFile.format;
        thumbURL = thumbFile.URL;
        thumbSize = thumbFile.imageSize;

        debugOut("mediaType: " + mediaType);
        debugOut("thumbFormat: " + thumbFormat);
        debugOut("thumbURL: " + thumbURL);
        debugOut("thumbSize: " + thumbSize);

        // scale down to at most 64 pixels on the longer side, keeping the aspect ratio
        int thumbnailWidth = 0;
        int thumbnailHeight = 0;
        // thumbSize is read here without a null check, so an ImageFile with no imageSize throws at
        // this point.
        if(thumbSize.width > 64 || thumbSize.height > 64)
        {
          if(thumbSize.width > thumbSize.height)
          {
            thumbnailWidth = 64;
            // Integer arithmetic truncates toward zero, so a 200x50 image becomes 64x16 and a
            // 1000x10 image becomes 64x0; a thumbnail already within 64x64 keeps width and height
            // 0.
            thumbnailHeight = thumbSize.height * thumbnailWidth / thumbSize.width;
          }
          else
          {
            thumbnailHeight = 64;
            thumbnailWidth = thumbSize.width * thumbnailHeight / thumbSize.height;
          }
        }

        // A non-empty URL takes precedence over the format 2 path; any failure to build the
        // updater is logged and stops loading, so startLoadingAndWait returns.
        if(thumbURL != null && thumbURL.length() > 0)
        {
          try
          {
            imageUpdater = new ImageUpdater(thumbnailHolder, InsightUtilities.getUrl(thumbURL), null, thumbnailWidth, thumbnailHeight, collectionKey);
            imageUpdater.setImageUpdateListener(this);
          }
          catch(Exception e)
          {
            debugOut("Exception in startLoading(): " + e);
            stopLoading();
          }
        }
        else if(thumbFormat == ImageFile.IMAGE_TYPE_JTIP)
        {
          // This path asks for a 64 pixel size directly instead of using the computed width and
          // height.
          imageUpdater = new JtipImageUpdater(thumbnailHolder, getImageID(), this, 0, null, 64);
        }
        else
        {
          debugOut("Image-to-load was empty in ImageLinkThumbnail.");
          // Stopping here ends any wait in startLoadingAndWait, and the thumbnail keeps showing
          // NO_IMAGE.
          stopLoading();
        }
      }
      else
      {
        stopLoading();
      }
    }
  }

  /**
   * Marks loading as started and stopped, and tells a running image updater
   * that its image is no longer needed.
   */

  public void stopLoading()
  {
    // Setting started as well keeps a later startLoading call from restarting the load.
    startedLoading = true;
    stoppedLoading = true;
    if(imageUpdater != null)
      imageUpdater.setStillNeeded(false);
  }


  /**
   * Used to determine if the image data of this thumbnail has been successfully loaded.
   *
   * @return <code>true</code> if the thumbnail image is ready, <code>false</code> otherwise.
   * @see #startLoading
   */

  public boolean thumbnailImageReady()
  {
    // Readiness is judged only by whether the label holds an icon, so it turns false again after
    // flush.
    return (thumbnailHolder.getIcon() != null);
  }


  /**
   * Get the image data associated with this thumbnail.  If it is not ready then
   * just return the <code>NO_IMAGE</code>.
   *
   * @return a ImageIcon that contains the correct thumbnail image
   * @see #startLoading
   */

  public ImageIcon getThumbnailImage()
  {
    return (thumbnailHolder.getIcon() == null) ? InsightConstants.NO_IMAGE : (ImageIcon)thumbnailHolder.getIcon();
  }

  /**
   * Release all resources used by this ImageLinkThumbnail right now, make it of no use anymore.
   */

  public void flush()
  {
    if(thumbnailImageReady())
    {
      // Only media type 1 has its underlying image flushed; for every type the icon is removed
      // from the label.
      if(mediaType == ImageFile.MEDIA_TYPE_IMAGE)
        getThumbnailImage().getImage().flush();
      thumbnailHolder.setIcon(null);
    }
  }

  /**
   * The internal ID of the object or this one
   * @return the internal ID of the object or this one
   */

  public long getObjectID()
  {
    return objectID;
  }

  /**
   * Returns the ID of the image or this one
   * @return the ID of the image or this one
   */

  public long getImageID()
  {
    return imageID;
  }

  /**
   * Returns the media type for this object
   * @return the media type for this object
   */

  public int getMediaType()
  {
    return mediaType;
  }

  /**
   * Returns whether the object is a multiview object
   * @return whether the object is a multiview object
   */

  public boolean isMultiview()
  {
    return false;
  }

  /**
   * Returns whether the object is a multipage object
   * @return whether the object is a multipage object
   */

  public boolean isMultipage()
  {
    return false;
  }

  /**
   * Returns the institutionID for the collection this object resides in.
   * @return the institutionID for the collection this object resides in.
   */

  public String getInstitutionID()
  {
    return institutionID;
  }

  /**
   * Returns the collectionID for the collection this object resides in.
   * @return the collectionID for the collection this object resides in.
   */

  public String getCollectionID()
  {
    return collectionID;
  }

  /**
   * Returns the vcID for the collection this object resides in.
   * @return the vcID for the collection this object resides in.
   */

  public String getVCID()
  {
    // A null VCID is replaced by "NA" once and stored, so later calls return the same value.
    if(vcID == null)
      vcID = "NA";

    return vcID;
  }


  /**
   * Prints the list of ids that identifies this object and its collection to a string.
   *
   * @return the list of ids that identifies this object and its collection to a string.
   */

  public String toKeyString()
  {
    return CollectionKeyWrapper.toKeyString(this);
  }


  /**
   * Called to signify to the ImageChangeListener that the changer has successfully
   * finished changing the image that was passed to it.
   *
   * @param changer the image changer doing the work
   */

  public void imageChangeFinished(ImageChanger changer)
  {
  }

  /**
   * Called to signify to the ImageChangeListener that the changer has
   * failed to change the image that was passed to it.
   *
   * @param changer the image changer that failed
   */

  public void imageChangeFailed(ImageChanger changer)
  {
    // Failures from any changer other than the current updater are ignored.
    if(changer == imageUpdater)
      stopLoading();
  }

  public static void debugOut(String message)
  {
    debugOut(message, Debug.MEDIUM);
  }

  public static void debugOut(String message, int debugLevel)
  {
    Debug.debugOut("ImageLinkThumbnail: " + message, debugLevel);
  }

}
